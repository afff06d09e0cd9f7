/*
 * Drives the game through the emulated phone and, for the rules, through GameState objects that
 * are never shown, so only the test calls send and step. Phone presses keys, waits, and checks
 * which menu screen code is current. The level 1 numbers used throughout are: enemy colony 1 at
 * 15, neutral colonies at 7, and the player's colony 11 at 20. With 50 ms frames, a second is 20
 * steps. The tests share static state such as GameState.level, SaveData.score and the MIDlet's
 * fields, and read the menu's top five after each game.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class GameTest {

    @Test
    public void startGameWalksThroughThreeScreensIntoLevelOne() {
        MenuScreen menu = Phone.mainMenu();
        Phone.press(Phone.FIRE);
        Phone.assertScreen(menu, 97);
        Phone.press(Phone.FIRE);
        Phone.assertScreen(menu, 30);
        Phone.press(Phone.FIRE);
        Phone.assertScreen(menu, 31);
        GameState game = Phone.newGame(menu);
        assertEquals(1, GameState.level);
        assertEquals(GameState.PLAYER, game.owner[11]);
        // Leaving the menu for the game ran its cleanup, which dropped the background image; lose
        // checks that showMenu loads it again.
        assertNull(menu.imgMenuBackground);
    }

    @Test
    public void fireOnYourColonyThenAnotherSendsHalfThere() {
        GameState game = Phone.newGame(Phone.mainMenu());
        Phone.press(Phone.FIRE);
        // The cursor starts on colony 11, the player's only colony, so the first fire picks it.
        assertEquals(11, game.selectedColony);
        Phone.press(Phone.UP, Phone.FIRE);            // to the neutral colony 8, 7 strong
        assertEquals(GameState.PLAYER, game.owner[8]);
        assertEquals(0, game.selectedColony);
        // send pays 10 times the level for a colony taken from another side, and this is level 1.
        assertEquals(10, game.score);
    }

    @Test
    public void sendingJoinsOwnColoniesAndTakesOthersOnlyWhenOutnumbered() {
        GameState game = level(1);
        game.population[11] = 20;
        game.send(11, 8);                               // 10 against 7
        assertEquals(10, game.population[11]);
        assertEquals(GameState.PLAYER, game.owner[8]);
        assertEquals(3, game.population[8]);

        game.send(11, 8);                               // 5 join 3
        assertEquals(8, game.population[8]);

        game.population[11] = 14;
        game.send(11, 7);                               // 7 against 7 take nothing
        assertEquals(GameState.NEUTRAL, game.owner[7]);
        // A tie leaves the defender at zero but still its owner's, since taking a colony needs
        // strictly more attackers.
        assertEquals(0, game.population[7]);
    }

    @Test
    public void timeGrowsBothSidesAndTheEnemyAttacksOnItsOwn() {
        GameState game = level(1);
        for (int i = 0; i < GameState.FRAMES_PER_SECOND; i++) game.step();
        // Twenty steps make one second, so every colony of either side grows by one while neutral
        // ones keep their 7.
        assertEquals(21, game.population[11]);
        assertEquals(16, game.population[1]);
        assertEquals(7, game.population[5]);

        // At level 1 the enemy attacks every 6 - 1 = 5 seconds, at step 100. By then colony 1 has
        // grown to 20 and sends 10, and colony 2, the first of the equally weak colonies at 7,
        // falls with 3 left.
        for (int i = 0; i < 4 * GameState.FRAMES_PER_SECOND; i++) game.step();
        assertEquals(10, game.population[1]);           // the enemy sent half of its 20
        assertEquals(GameState.ENEMY, game.owner[2]);   // to the weakest colony, 7 strong
        assertEquals(3, game.population[2]);
    }

    @Test
    public void takingTheLastEnemyColonyOpensTheNextLevel() {
        GameState game = level(1);
        game.population[11] = 40;
        game.send(11, 1);                               // 20 against 15
        // One step finds no enemy colony left: 10 for the capture plus 100 for level 1, and level
        // 2 puts enemies in colonies 1 and 2.
        game.step();
        assertEquals(2, GameState.level);
        assertEquals(10 + 100, game.score);
        assertEquals(GameState.ENEMY, game.owner[2]);
        assertEquals(GameState.PLAYER, game.owner[11]);
    }

    @Test
    public void softKeyPausesAndThePauseMenuDoesWhatItSays() {
        MenuScreen menu = Phone.mainMenu();
        GameState game = Phone.newGame(menu);
        // RIGHT moves the cursor from 11 to 12 before the soft key shows pause screen 4; the same
        // game object keeps that cursor through the pause.
        Phone.press(Phone.RIGHT, Phone.SOFT1);
        Phone.assertScreen(menu, 4);
        Phone.pause(300);
        Phone.assertScreen(menu, 4);                    // nothing is chosen before fire
        Phone.press(Phone.FIRE);                        // Continue
        Phone.waitFor(() -> Phone.shown(game));
        assertEquals(12, game.cursor);

        // A level other than 1 shows that New Game starts over at level 1.
        GameState.level = 3;
        Phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);  // New Game
        Phone.waitFor(() -> Phone.shown(game) && GameState.level == 1);
        Phone.press(Phone.SOFT1, Phone.DOWN, Phone.FIRE);  // Main Menu
        Phone.assertScreen(menu, 2);

        Phone.press(Phone.UP, Phone.UP);
        Phone.newGame(menu);
        KamikazeTribesMIDlet midlet = KamikazeTribesMIDlet.instance;
        // The fourth item of the pause menu ends the MIDlet, which the emulator shows by dropping
        // its context.
        Phone.press(Phone.SOFT1, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void losingOffersTheScoreAndNoKeepsItInTheTopFive() throws Exception {
        MenuScreen menu = Phone.mainMenu();
        // A lost game copies its score into SaveData.score and shows screen 13, the submit prompt.
        lose(menu, 70);
        assertEquals(70, SaveData.score);
        // NO on the prompt still puts the score into the top five, and a restart reads it back
        // from the record store.
        Phone.press(Phone.POUND);
        Phone.assertScreen(menu, 2);
        assertArrayEquals(new int[] { 70, 0, 0, 0, 0 }, menu.topScores);

        KamikazeTribesMIDlet.instance.startApp();       // the saved table comes back on start
        MenuScreen started = KamikazeTribesMIDlet.transitionScreen.menu;
        assertNotSame(menu, started);
        assertArrayEquals(new int[] { 70, 0, 0, 0, 0 }, started.topScores);
        assertEquals("Player", started.topNames[0]);
    }

    @Test
    public void aScoreTakesItsPlaceInTheTopFiveOrNone() {
        MenuScreen menu = Phone.mainMenu();
        System.arraycopy(new int[] { 50, 40, 30, 20, 10 }, 0, menu.topScores, 0, 5);
        SaveData.score = 5;
        // 5 is lower than every score, so place reaches 5 and nothing moves.
        KamikazeTribesMIDlet.instance.saveData.saveScore();
        assertArrayEquals(new int[] { 50, 40, 30, 20, 10 }, menu.topScores);

        SaveData.score = 35;
        // 35 passes below 50 and 40 but above 30, so place is 2; 30 and 20 shift down one and 10
        // drops out.
        KamikazeTribesMIDlet.instance.saveData.saveScore();
        assertArrayEquals(new int[] { 50, 40, 35, 30, 20 }, menu.topScores);
        assertEquals("Player", menu.topNames[2]);
        // The name that held third place moves down with its score.
        assertEquals("C", menu.topNames[3]);
    }

    @Test
    public void submittingSendsTheScoreAndSavesItEvenWithoutTheServer() throws Exception {
        MenuScreen menu = Phone.mainMenu();
        Process server = Phone.scoreServer();
        try {
            // The server answers the submit with the player's id, here 1, and afterwards lists the
            // score it received.
            submit(menu, 80, "Ann Lee");
            Phone.assertScreen(menu, 2);
            assertEquals("1", KamikazeTribesMIDlet.userId);
            assertEquals("Ann Lee 80\n", SaveData.request("/scores", null));
        } finally {
            server.destroy();
            server.waitFor();
        }
        // With the server gone the request fails, yet run still saves the score and puts an alert
        // over the menu; the name is Ann Lee from the form.
        submit(menu, 60, "Ann Lee");
        Phone.waitFor(() -> KamikazeTribesMIDlet.display.getCurrent() instanceof Alert);
        assertArrayEquals(new int[] { 80, 60, 0, 0, 0 }, menu.topScores);
        assertEquals("Ann Lee", menu.topNames[1]);
    }

    // YES on the submit prompt after a game lost with score, then OK on the form with name
    private static void submit(MenuScreen menu, int score, String name) throws Exception {
        lose(menu, score);
        Phone.press(Phone.STAR);
        SaveData form = KamikazeTribesMIDlet.instance.saveData;
        Phone.waitFor(() -> Phone.shown(form));
        ((TextField) form.get(0)).setString(name);
        // Fires the form's private OK command through the emulator, as a soft key press would.
        MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction((Command) Phone.field(form, "ok"), form);
    }

    // Starts a game from the main menu and loses it with the given score
    private static void lose(MenuScreen menu, int score) {
        GameState game = Phone.newGame(menu);
        game.score = score;
        // Giving the enemy the player's only colony makes the next step end the game; the score is
        // set first so that step copies it.
        game.owner[11] = GameState.ENEMY;
        Phone.assertScreen(menu, 13);
        assertNotNull(menu.imgMenuBackground);
    }

    // A game of its own at level n, not shown; a canvas needs the emulator running
    private static GameState level(int n) {
        // Images and canvases need a running emulator even though this game is never shown.
        if (KamikazeTribesMIDlet.instance == null) Phone.start();
        GameState game = new GameState();
        game.reset();
        // send and step read the static level, so it must match the level built.
        GameState.level = n;
        game.startLevel(n);
        return game;
    }
}
