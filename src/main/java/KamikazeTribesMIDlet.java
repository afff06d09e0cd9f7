import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The game's MIDlet: sets up what every screen shares and shows the menu at its loading splash.
 */
public class KamikazeTribesMIDlet extends MIDlet {

    public static KamikazeTribesMIDlet instance;
    public static Display display;
    public static TextRenderer font;
    public static GameState game;
    public static TransitionScreen transitionScreen;

    // The player's fields, replaced by the saved ones when MenuScreen finds any
    public static String username;
    public static String userId;
    public static String soundVolume;

    public SaveData saveData;

    protected void startApp() {
        instance = this;
        display = Display.getDisplay(this);
        font = new TextRenderer();
        game = new GameState();
        transitionScreen = new TransitionScreen();
        username = "Player";
        userId = "";
        soundVolume = "5";

        MenuScreen menu = new MenuScreen();
        menu.loadMenuImages();
        transitionScreen.menu = menu;
        saveData = new SaveData();
        ScreenManager.show(menu, false, true, false);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
