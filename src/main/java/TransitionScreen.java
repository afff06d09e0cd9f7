import javax.microedition.lcdui.Graphics;

/**
 * Switches the menu to the screen its keys asked for. MenuScreen shows this screen from the
 * render that saw needsUpdate; on its own frame, after that render has set nextState, it moves
 * nextState into currentScreen and shows the menu again.
 */
public final class TransitionScreen extends GameCanvasBase {

    public MenuScreen menu;

    public void render(Graphics g) {
        menu.currentScreen = menu.nextState;
        menu.needsUpdate = false;
        ScreenManager.show(menu, false, true, false);
    }

    public void handleKey(int keyCode) {
    }
}
