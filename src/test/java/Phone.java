import java.lang.reflect.Field;
import java.net.Socket;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator without a window, as the README starts it in a window, presses
 * the phone's keys and starts the score server's stand-in.
 */
final class Phone {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, STAR = 42, POUND = 35;

    /** Starts a new MIDlet and answers its menu once the splash has given way to the sound prompt. */
    static MenuScreen start() {
        KamikazeTribesMIDlet before = KamikazeTribesMIDlet.instance;
        Headless.main(new String[] { "--appclassloader", "system", "--propertiesjad", "game.jad",
                "KamikazeTribesMIDlet" });
        waitFor(() -> KamikazeTribesMIDlet.instance != before);
        MenuScreen menu = KamikazeTribesMIDlet.transitionScreen.menu;
        assertScreen(menu, 0);
        waitFor(() -> menu.currentScreen == 11);
        return menu;
    }

    /** Starts a new MIDlet and goes through the sound prompt (no sound) and the intro. */
    static MenuScreen mainMenu() {
        MenuScreen menu = start();
        press(POUND, FIRE);
        waitFor(() -> menu.currentScreen == 2);
        return menu;
    }

    /** From the main menu through the story, the colony legend and the instructions into a new game. */
    static GameState newGame(MenuScreen menu) {
        press(FIRE, FIRE, FIRE, FIRE);
        waitFor(() -> shown(KamikazeTribesMIDlet.game));
        return KamikazeTribesMIDlet.game;
    }

    static void press(int... keys) {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
            pause(200);
        }
    }

    static boolean shown(Object screen) {
        return KamikazeTribesMIDlet.display.getCurrent() == screen;
    }

    static void assertScreen(MenuScreen menu, int screen) {
        waitFor(() -> shown(menu) && menu.currentScreen == screen);
    }

    static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) pause(50);
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    static void pause(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** Starts the score server's stand-in on the port game.jad names and waits until it listens. */
    static Process scoreServer() throws Exception {
        Process server = new ProcessBuilder("java", "stubs/ScoreServer.java", "8642").inheritIO().start();
        for (int i = 0; i < 200; i++) {
            try (Socket s = new Socket("localhost", 8642)) {
                return server;
            } catch (java.io.IOException notYet) {
                pause(100);
            }
        }
        throw new AssertionError("score server did not start");
    }
}
