/**
 * Shows one screen at a time and keeps its frames coming: one thread repaints the screen shown
 * last every FRAME_MS milliseconds, so each render moves that screen on by one step.
 */
public final class ScreenManager implements Runnable {

    static final int FRAME_MS = 50;

    private static GameCanvasBase current;
    private static Thread frames;

    /**
     * Makes screen the one drawn and keyed. Every caller passes false as the first flag, which
     * changes nothing here. fullScreen hides the phone's title and soft key bar, and
     * cleanupPrevious frees what the screen being left holds.
     */
    public static void show(GameCanvasBase screen, boolean unused, boolean fullScreen,
                            boolean cleanupPrevious) {
        if (cleanupPrevious && current != null && current != screen) current.cleanup();
        screen.setFullScreenMode(fullScreen);
        current = screen;
        KamikazeTribesMIDlet.display.setCurrent(screen);
        if (frames == null) {
            frames = new Thread(new ScreenManager());
            frames.start();
        }
    }

    /**
     * Shows the menu at the given screen code, with the images its cleanup dropped loaded again.
     */
    static void showMenu(MenuScreen menu, int screen) {
        menu.reloadMenuImages();
        menu.currentScreen = screen;
        show(menu, false, true, false);
    }

    public void run() {
        while (true) {
            current.repaint();
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
