import javax.microedition.lcdui.Graphics;

/**
 * Retrieves the international scorecard from the score server: a loading bar while the request
 * runs off the drawing thread, then the lines the server sent, or a line saying it could not be
 * retrieved. BACK(#) returns to the main menu.
 */
public final class LoadingScreen extends GameCanvasBase implements Runnable {

    // 1: retrieve the scorecard, cleared once the retrieval has started
    public int mode;

    private final MenuScreen menu;
    String scorecard;                 // null while it is retrieved
    private int step;

    public LoadingScreen(MenuScreen menu) {
        this.menu = menu;
    }

    public void render(Graphics g) {
        if (mode == 1) {
            mode = 0;
            new Thread(this).start();
        }
        TextRenderer font = KamikazeTribesMIDlet.font;
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        font.setStyle(1);
        if (scorecard == null) {
            font.drawString(g, "Retrieving scorecard", 120, 215, 17);
            step = (step < 21) ? step + 1 : 0;
            g.setColor(16777215);
            g.drawRect(66, 240, 106, 8);
            g.setColor(16711680);
            g.fillRect(67, 241, step * 5, 7);
        } else {
            font.drawString(g, "INTERNATIONAL SCORECARD", 120, 30, 17);
            int y = 60;
            for (int start = 0, end; start < scorecard.length(); start = end + 1, y += 20) {
                end = scorecard.indexOf('\n', start);
                if (end < 0) end = scorecard.length();
                font.drawString(g, scorecard.substring(start, end), 120, y, 17);
            }
        }
        font.setStyle(2);
        font.drawString(g, "BACK(#)", 235, 315, 40);
    }

    public void handleKey(int keyCode) {
        if (keyCode == -7 || keyCode == 35) ScreenManager.showMenu(menu, 2);
    }

    public void run() {
        try {
            scorecard = SaveData.request("/scores", null);
        } catch (Exception e) {
            scorecard = "Scorecard could not be retrieved";
        }
    }
}
