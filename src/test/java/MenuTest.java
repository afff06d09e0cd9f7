/*
 * Checks the menu by pressing keys on the emulated phone and asserting its screen code: the sound
 * prompt, the main menu highlight, the instructions and about pages, sound and volume, the global
 * scorecard and exit. Private state such as the player, the page, the item labels and the volume
 * step is read by reflection through Phone.field. The volume bar is measured by drawing the menu
 * into an offscreen image and counting its fill pixels. The scorecard tests start a local score
 * server process and then stop it to see the failure text.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {

    @Test
    public void startShowsTheSplashThenTheSoundPrompt() {
        // The test passes once Phone.start has brought up the splash and the sound prompt.
        Phone.start();
    }

    @Test
    public void soundPromptYesStartsTheMusicAndNoLeavesItOff() throws Exception {
        MenuScreen menu = Phone.start();
        // STAR answers yes and POUND no; either way the menu moves on to screen 1.
        Phone.press(Phone.STAR);
        Phone.assertScreen(menu, 1);
        assertEquals(Player.STARTED, ((Player) Phone.field(menu, "player")).getState());

        menu = Phone.start();
        Phone.press(Phone.POUND);
        Phone.assertScreen(menu, 1);
        assertNotEquals(Player.STARTED, ((Player) Phone.field(menu, "player")).getState());
    }

    @Test
    public void introLeadsToTheMainMenuWhoseHighlightWrapsDownward() {
        MenuScreen menu = Phone.mainMenu();
        // UP on the first item stays there, while DOWN past item 6 wraps to 0, so the list holds
        // seven items.
        Phone.press(Phone.UP);
        assertEquals(0, menu.selectedItem);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(6, menu.selectedItem);
        Phone.press(Phone.DOWN);
        assertEquals(0, menu.selectedItem);
    }

    @Test
    public void instructionsAndAboutTurnTheirPagesAndGoBack() throws Exception {
        MenuScreen menu = Phone.mainMenu();
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(menu, 22);
        // Four presses down stop at page 3, the last one.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(3, Phone.field(menu, "page"));       // 16 lines make three pages
        Phone.press(Phone.UP);
        assertEquals(2, Phone.field(menu, "page"));
        Phone.press(Phone.POUND);
        Phone.assertScreen(menu, 2);

        // After BACK the highlight is still on the instructions item, so four more presses reach
        // the item that opens screen 26.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(menu, 26);
        Phone.press(Phone.POUND);
        Phone.assertScreen(menu, 2);
    }

    @Test
    public void soundItemTogglesLabelAndMusicAndArrowsChangeTheVolumeBar() throws Exception {
        MenuScreen menu = Phone.mainMenu();                   // NO on the sound prompt
        Player player = (Player) Phone.field(menu, "player");
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals("Sound Off", ((String[]) Phone.field(menu, "mainMenuItems"))[2]);
        // With sound off no bar is filled; turning it on fills 25 pixels at the starting volume.
        assertEquals(0, volumeBar(menu));
        Phone.press(Phone.FIRE);
        assertEquals("Sound On", ((String[]) Phone.field(menu, "mainMenuItems"))[2]);
        assertEquals(Player.STARTED, player.getState());

        assertEquals(25, volumeBar(menu));
        // Each volume step is 5 pixels: two LEFTs give 15, and three RIGHTs stop at 25, the top.
        Phone.press(Phone.LEFT, Phone.LEFT);
        assertEquals(15, volumeBar(menu));
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals(25, volumeBar(menu));

        Phone.press(Phone.FIRE);
        assertEquals("Sound Off", ((String[]) Phone.field(menu, "mainMenuItems"))[2]);
        assertNotEquals(Player.STARTED, player.getState());

        // A phone that could not create the player still takes the volume keys
        java.lang.reflect.Field field = MenuScreen.class.getDeclaredField("player");
        field.setAccessible(true);
        // Without a player, RIGHT stays at the top step 5 and two LEFTs leave 3.
        field.set(menu, null);
        Phone.press(Phone.RIGHT, Phone.LEFT, Phone.LEFT);
        assertEquals(3, Phone.field(menu, "volumeStep"));
    }

    // Width of the filled part of the volume bar on the main menu, in pixels
    private static int volumeBar(MenuScreen menu) {
        // Draws one frame into an offscreen 240 by 320 image, then scans row 150 from x 140 to 199
        // for the bar's green.
        Image screen = Image.createImage(240, 320);
        menu.render(screen.getGraphics());
        int[] row = new int[240];
        screen.getRGB(row, 0, 240, 0, 150, 240, 1);
        int filled = 0;
        for (int x = 140; x < 200; x++) if (row[x] == 0xFF40C040) filled++;
        return filled;
    }

    @Test
    public void globalScorecardListsTheServersScoresOrSaysItCannot() throws Exception {
        MenuScreen menu = Phone.mainMenu();
        // From item 0 four presses reach item 4, which opens screen 5.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.assertScreen(menu, 5);
        Phone.press(Phone.POUND);
        Phone.assertScreen(menu, 2);
        Process server = Phone.scoreServer();
        try {
            // Both submits carry an empty user id, and the scorecard lists the higher score first.
            SaveData.request("/submit", "Bob\n\n300");
            SaveData.request("/submit", "Cy\n\n500");
            assertEquals("Cy 500\nBob 300\n", scorecard(menu));
        } finally {
            server.destroy();
            server.waitFor();
        }
        // Once the server process is gone, LoadingScreen's run catches the failure and shows this
        // line.
        assertEquals("Scorecard could not be retrieved", scorecard(menu));
    }

    // CONTINUE on the notice, then BACK once the scorecard is there; answers what it showed
    private static String scorecard(MenuScreen menu) throws Exception {
        Phone.press(Phone.FIRE);
        Phone.assertScreen(menu, 5);
        Phone.press(Phone.STAR);
        // STAR opens the LoadingScreen, whose own thread sets scorecard.
        Phone.waitFor(() -> KamikazeTribesMIDlet.display.getCurrent() instanceof LoadingScreen);
        LoadingScreen loading = (LoadingScreen) KamikazeTribesMIDlet.display.getCurrent();
        Phone.waitFor(() -> loading.scorecard != null);
        Phone.press(Phone.POUND);
        Phone.assertScreen(menu, 2);
        // BACK goes through showMenu, which loads the menu's images again.
        assertNotNull(menu.imgMenuBackground);
        return loading.scorecard;
    }

    @Test
    public void exitEndsTheMidlet() {
        Phone.mainMenu();
        KamikazeTribesMIDlet midlet = KamikazeTribesMIDlet.instance;
        // The seventh item, index 6, ends the MIDlet.
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }
}
