// Stand-in for the game's score server, which is not part of this project: it keeps the
// submitted scores in memory, the best one of each user, until it is stopped.
// Start: java stubs/ScoreServer.java PORT (the port in game.jad's Score-Server).
//   POST /submit  body "name\nuserId\nscore": keeps the score, answers the user's id (a new one
//                 when userId is empty)
//   GET  /scores  answers "name score" lines, highest first

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

    private static final Map<String, String> names = new HashMap<>();
    private static final Map<String, Integer> best = new HashMap<>();

    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/submit", ScoreServer::submit);
        server.createContext("/scores", ScoreServer::scores);
        server.start();
    }

    private static synchronized void submit(HttpExchange ex) throws IOException {
        String[] fields = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("\n", -1);
        String id = fields[1].isEmpty() ? String.valueOf(names.size() + 1) : fields[1];
        names.put(id, fields[0]);
        best.merge(id, Integer.parseInt(fields[2].trim()), Math::max);
        answer(ex, id);
    }

    private static synchronized void scores(HttpExchange ex) throws IOException {
        List<String> ids = new ArrayList<>(best.keySet());
        ids.sort((a, b) -> best.get(b) - best.get(a));
        StringBuilder list = new StringBuilder();
        for (String id : ids) list.append(names.get(id)).append(' ').append(best.get(id)).append('\n');
        answer(ex, list.toString());
    }

    private static void answer(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
