import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * The saved game data and the submit score form. gameData is the string MenuScreen parses, kept
 * as the only record of the phone's record store. The form asks the player's name, sends it with
 * userId and the finished game's score to the score server, whose address is the Score-Server
 * attribute of the game's JAD, and saves the score on the phone.
 */
public class SaveData extends Form implements CommandListener, Runnable {

    private static final String STORE = "KamikazeTribes";

    public static String gameData;
    public static int score;

    private final TextField name = new TextField("Name", KamikazeTribesMIDlet.username, 20, TextField.ANY);
    private final Command ok = new Command("OK", Command.OK, 1);

    public SaveData() {
        super("Submit Score");
        append(name);
        addCommand(ok);
        addCommand(new Command("Back", Command.BACK, 1));
        setCommandListener(this);
    }

    public static void load() {
        gameData = null;
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) gameData = new String(store.getRecord(1));
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts score under username into the menu's top five, highest first (a score too low for a
     * place changes nothing), and stores the table and the user fields in MenuScreen's format.
     */
    public void saveScore() {
        MenuScreen menu = KamikazeTribesMIDlet.transitionScreen.menu;
        String[] names = menu.topNames;
        int[] scores = menu.topScores;
        int place = 0;
        while (place < 5 && scores[place] >= score) place++;
        for (int i = 4; i > place; i--) {
            names[i] = names[i - 1];
            scores[i] = scores[i - 1];
        }
        if (place < 5) {
            names[place] = KamikazeTribesMIDlet.username;
            scores[place] = score;
        }

        gameData = names[0] + "@" + scores[0] + "/" + names[1] + "*" + scores[1] + "~" + names[2] + "^"
                + scores[2] + "(" + names[3] + ")" + scores[3] + "!" + names[4] + "#" + scores[4] + "%"
                + KamikazeTribesMIDlet.username + "&" + KamikazeTribesMIDlet.userId + "$"
                + KamikazeTribesMIDlet.soundVolume + "+";
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            byte[] data = gameData.getBytes();
            if (store.getNumRecords() > 0) store.setRecord(1, data, 0, data.length);
            else store.addRecord(data, 0, data.length);
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * OK sends the score from a thread of its own; the back command returns to the submit prompt.
     * The form is shown over the menu, which stays the screen ScreenManager draws.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == ok) {
            KamikazeTribesMIDlet.username = name.getString();
            new Thread(this).start();
        } else {
            KamikazeTribesMIDlet.display.setCurrent(KamikazeTribesMIDlet.transitionScreen.menu);
        }
    }

    public void run() {
        boolean sent = true;
        try {
            KamikazeTribesMIDlet.userId = request("/submit",
                    KamikazeTribesMIDlet.username + "\n" + KamikazeTribesMIDlet.userId + "\n" + score).trim();
        } catch (Exception e) {
            sent = false;
        }
        saveScore();
        MenuScreen menu = KamikazeTribesMIDlet.transitionScreen.menu;
        menu.currentScreen = 2;
        KamikazeTribesMIDlet.display.setCurrent(menu);
        if (!sent) {
            // Follows the menu, which it returns to once dismissed
            KamikazeTribesMIDlet.display.setCurrent(new Alert("Score", "The score server could not be reached."
                    + " Your score is saved on the phone.", null, AlertType.INFO));
        }
    }

    /**
     * Sends body to the score server's path (a POST, or a GET when body is null) and answers the
     * text of its reply.
     */
    static String request(String path, String body) throws IOException {
        HttpConnection c = (HttpConnection) Connector.open(
                KamikazeTribesMIDlet.instance.getAppProperty("Score-Server") + path);
        try {
            if (body != null) {
                c.setRequestMethod(HttpConnection.POST);
                OutputStream out = c.openOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new IOException("score server answered " + c.getResponseCode());
            }
            InputStream in = c.openInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            for (int b = in.read(); b != -1; b = in.read()) reply.write(b);
            in.close();
            return new String(reply.toByteArray(), "UTF-8");
        } finally {
            c.close();
        }
    }
}
