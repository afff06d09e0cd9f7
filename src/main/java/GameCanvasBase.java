import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The base of every screen: a canvas that draws through render and hands each key press to
 * handleKey. ScreenManager shows one screen at a time and asks for its frames.
 */
public abstract class GameCanvasBase extends Canvas {

    protected final void paint(Graphics g) {
        render(g);
    }

    protected final void keyPressed(int keyCode) {
        handleKey(keyCode);
    }

    public abstract void render(Graphics g);

    public abstract void handleKey(int keyCode);

    /**
     * Frees what the screen holds when ScreenManager leaves it. Holds nothing by default.
     */
    public void cleanup() {
    }
}
