/*
 * Runs the game's front end on one canvas: a loading splash, a sound prompt, an intro picture, the
 * main menu, the story, legend and instructions shown before play, the information pages, a
 * top-score table, the pause menu and a submit-score prompt. render draws whichever screen the
 * integer currentScreen selects, once per frame. handleKey only changes state: it moves
 * selectedItem and page, picks a target in nextState and raises needsUpdate or one of two deferred
 * flags. The next render acts on these flags and shows the shared transition screen with this menu
 * attached. The images, the looping background MIDI player and the top-five scores parsed from
 * SaveData are all set up in the constructor, and loadMenuImages has to supply the menu background
 * and buttons before the main menu is drawn.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Screen codes used in currentScreen and nextState are 0 splash, 11 sound prompt, 1 intro, 2 main
 * menu, 97 story, 30 colony legend, 31 pre-game instructions, 98 start game, 22 how to play, 24
 * top score, 26 about, 5 scorecard notice, 4 pause and 13 submit score.
 */
public final class MenuScreen extends GameCanvasBase {

    // ========== Timing / input fields ==========

    // Music is started on the sound prompt screen while this is set
    private boolean soundEnabled = false;

    /**
     * Advanced once per render and wrapped from 2000 back to 0.
     */
    private int frameCounter = 0;

    // ========== Resources ==========

    private Image imgLoading;                 // initial loading banner
    private Image imgSoundPrompt;             // sound prompt screen
    private Image imgVolumeOff;               // empty volume bar
    private Image imgVolumeOn;                // filled volume bar
    private Image imgIntro;                   // intro picture
    public  Image imgMenuBackground;          // menu background
    private Image imgMenuButtonSelected, imgMenuButton;      // menu buttons: highlighted, normal
    Image imgMyColony, imgEnemyColony, imgNeutralColony; // colonies
    /**
     * Only indices 1 to 4 are loaded, and index 0 stays null. The legend screen draws indices 1, 2
     * and 3.
     */
    Image[] colonyFrames;             // numbered colony sprites
    Image[] colonyIcons;              // colony backgrounds

    // Background music
    private Player player;
    /**
     * Fetched again from the player on each volume key press before the level is set.
     */
    private VolumeControl volumeControl;

    // ========== Menu items ==========

    private String[] pauseMenuItems = { "Continue", "New Game", "Main Menu", "Exit" };                // pause menu
    /**
     * The order matches the selectedItem cases in handleKey, 0 to 6. handleKey rewrites index 2 to
     * "Sound On" or "Sound Off", and render checks that label to decide whether the volume bar is
     * drawn.
     */
    private String[] mainMenuItems = {
            "Start Game","Instructions","Sound On","Top Score",
            "Global Scorecard","About Acme Games","Exit"
    };

    /**
     * Seventeen lines, so drawPagedText with 7 lines per page shows pages of 7, 7 and 3 on screen
     * 97.
     */
    private String[] storyText = {              // story
            "A long time ago in", " a world far far", "away lived the Kamikaze ",
            "tribesmen.Their aim was ", " to kill and colonize.", " In the pursuit of", " a tribal order of ",
            "total dominance, they ", "would sacrifice their ", "men to kill more", " and more men till ",
            " all enemy tribes ", "are obliterated. Play", " this game of strategy,", " wits and courage. Survive",
            " and Win the battle ", "of Kamikaze Tribesmen! "
    };
    /**
     * Drawn on screen 22, which the Instructions main-menu item opens, paged 7 lines at a time.
     */
    private String[] howToPlay = {            // instructions page reached from the main menu
            "Click on your tribal", "colonyand then click on ", "the enemy/neutral colony", " to attack.",
            "Every attack sends half ", "the tribal population ", "from that specific colony",
            " to the attacked colony.", "As time passes, tribal ", "population will keep ",
            "multiplying in each colony.", "HINT: Channel your  ", "tribesmen from the internal",
            " colonies towards the ", "peripheral colonies near", " the enemy territory."
    };

    /**
     * Drawn line by line on screen 5, 20 px apart from y 120, with no paging.
     */
    private String[] scorecardNoticeText = {        // global scorecard notice
            "Retrieval of International",
            "Scorecard depends on", "carrier network and",
            "handset compatibility"
    };

    /**
     * Nine lines, which page as 7 and then 2 on screen 26.
     */
    private String[] aboutUsText = {              // about us page
            "Did you know that Fugu", "is a fatal delicacy?",
            "Now experience the", "same heart pounding ",
            "yet deliciously prepared", "menu of games @",
            "www.acmegames.example.", "What r u waiting for?",
            "Get Hooked!"
    };
    /**
     * Drawn unpaged on screen 13, one line every 20 px from y 100.
     */
    private String[] submitScoreText = {         // submit score page
            "Submit your score to", "compete with gamers all", "around World.(This",
            "feature will depend on", "carrier networks and", "handset compatibility)"
    };

    // Local top-5 table (mirrored from persisted gameData string)
    public String[] topNames = { "A", "B", "C", "D", "E" };
    /**
     * Filled by loadSavedHighScores. The top-score screen shows a zero entry as "---".
     */
    public int[]    topScores = new int[5];

    // Sound state
    private int  soundChoice;                             // 0: sound on, 1: sound off
    /**
     * Ranges from 0 to 5. The player level is volumeStep * 20 (0 to 100), and the filled bar is
     * revealed volumeStep * 5 px wide, so step 3 gives level 60 and 15 px.
     */
    private int  volumeStep = 5;

    /**
     * Set to 999 when Main Menu is chosen from the pause menu.
     */
    int menuReturnCode;

    /**
     * Same lines as howToPlay, shown on screen 31 as the last page before a new game starts.
     */
    private String[] instructionsText = {        // instructions shown before a new game
            "Click on your tribal", "colonyand then click on ", "the enemy/neutral colony", " to attack.",
            "Every attack sends half ", "the tribal population ", "from that specific colony",
            " to the attacked colony.", "As time passes, tribal ", "population will keep ",
            "multiplying in each colony.", "HINT: Channel your  ", "tribesmen from the internal",
            " colonies towards the ", "peripheral colonies near", " the enemy territory."
    };
    /**
     * Indexes mainMenuItems on screen 2 and pauseMenuItems on screen 4.
     */
    public int selectedItem;
	/**
	 * While it is set, each render passes this menu to the transition screen and shows that screen
	 * before drawing anything.
	 */
	boolean needsUpdate=false;
	/**
	 * Starts at 0, so the loading splash is the first screen drawn.
	 */
	public int currentScreen=0;
	/**
	 * FIRE on the pause screen only sets this flag. The chosen item is carried out during the next
	 * render of screen 4, which then clears it.
	 */
	private boolean pauseSelectPending=false;
	int nextState;
	/**
	 * Set by BACK or FIRE on the information pages. The matching render case turns it into
	 * nextState = 2 and clears it.
	 */
	private boolean backRequested=false;
    /**
     * Created with mode 1 when CONTINUE is pressed on the scorecard notice, and shown directly
     * rather than through needsUpdate.
     */
    private static LoadingScreen pendingTask;

    // ========== Constructor ==========

    public MenuScreen() {
        // The MIDI player loops forever (loop count -1). If creation fails, player stays null, and
        // startMusic, stopMusic and the volume keys check for that.
        InputStream in = getClass().getResourceAsStream("/sound/bg.mid");
        try {
            player = Manager.createPlayer(in, "audio/midi");
            player.prefetch();
            player.realize();
            player.setLoopCount(-1);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }

        // The splash, prompt and intro images loaded here are set to null by render as soon as the
        // following screen is drawn, so those screens cannot be drawn again with their pictures.
        imgMyColony  = ImageLoader.load("/myhouse.png");
        imgEnemyColony  = ImageLoader.load("/enemyhouse.png");
        imgNeutralColony  = ImageLoader.load("/nullhouse.png");
        imgLoading  = ImageLoader.load("/loading.png");
        imgSoundPrompt  = ImageLoader.load("/sound.png");
        imgVolumeOff  = ImageLoader.load("/vol0.png");
        imgVolumeOn  = ImageLoader.load("/vol1.png");
        imgIntro  = ImageLoader.load("/intro.png");
        
        colonyFrames = new Image[5];
        for (int i = 1; i < 5; i++)
            colonyFrames[i] = ImageLoader.load("/vestin/" + i + ".png");

        // background sprites

        colonyIcons = new Image[3];
        // The legend draws bg0 behind your colony, bg2 behind the enemy colony and bg1 behind the
        // neutral colony.
        for (int i = 0; i < 3; i++)
            colonyIcons[i] = ImageLoader.load("/vestin/bg" + i + ".png");


        // The scores are read during construction, so the top-score table already holds saved
        // values when it is first opened.
        loadSavedHighScores();
    }

    /**
     * Parses the single SaveData.gameData string, where each field is ended by its own marker
     * character:
     * name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%username&userId$volume+.
     * For example, "A@120/B*80~..." gives topNames[0] = "A", topScores[0] = 120 and topNames[1] =
     * "B". Each marker is located by its first occurrence. If a marker is missing (indexOf gives
     * -1) or a score is not a number, the exception is caught; entries parsed before the failure
     * keep their new values and later ones keep their defaults.
     */
    private void loadSavedHighScores() {
        SaveData.load();
        String savedData = SaveData.gameData;
        // With nothing saved, the defaults "A" to "E" and zero scores stay in place.
        if (savedData == null || savedData.equals("")) return;

        try {
            int at = savedData.indexOf('@');  int slash = savedData.indexOf('/');  int star = savedData.indexOf('*');
            int tilde = savedData.indexOf('~');  int caret = savedData.indexOf('^');  int openParen = savedData.indexOf('(');
            int closeParen = savedData.indexOf(')');int bang = savedData.indexOf('!');   int hash = savedData.indexOf('#');
            int percent = savedData.indexOf('%');  int amp = savedData.indexOf('&');int dollar = savedData.indexOf('$');
            int plus = savedData.indexOf('+');

            topNames[0] = savedData.substring(0, at); topScores[0] = Integer.parseInt(savedData.substring(at + 1, slash));
            topNames[1] = savedData.substring(slash + 1, star); topScores[1] = Integer.parseInt(savedData.substring(star + 1, tilde));
            topNames[2] = savedData.substring(tilde + 1, caret); topScores[2] = Integer.parseInt(savedData.substring(caret + 1, openParen));
            topNames[3] = savedData.substring(openParen + 1, closeParen); topScores[3] = Integer.parseInt(savedData.substring(closeParen + 1, bang));
            topNames[4] = savedData.substring(bang + 1, hash); topScores[4] = Integer.parseInt(savedData.substring(hash + 1, percent));

            // These three values are stored as strings in static fields of the MIDlet. soundVolume
            // is not copied into volumeStep here.
            KamikazeTribesMIDlet.username = savedData.substring(percent + 1, amp);
            KamikazeTribesMIDlet.userId      = savedData.substring(amp + 1, dollar);
            KamikazeTribesMIDlet.soundVolume = savedData.substring(dollar + 1, plus);

            System.out.println("gameData:" + savedData);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Kept out of the constructor and loaded on demand. Screen 2 and every later screen draw these
     * images, so this has to run before any of them is rendered.
     */
    public final void loadMenuImages() {
        imgMenuBackground = ImageLoader.load("/menu.png");
        imgMenuButtonSelected = ImageLoader.load("/btn.png");
        imgMenuButton = ImageLoader.load("/btn0.png");
    }

    /**
     * Drops the three menu images and requests garbage collection. cleanup calls this, and
     * reloadMenuImages simply loads them again.
     */
    public final void unloadMenuImages() {
    	imgMenuBackground = null;
    	imgMenuButtonSelected = null;
    	imgMenuButton = null;
        System.gc();
    }

    public final void reloadMenuImages() {
        loadMenuImages();
    }
    /**
     * Counts splash frames from 0 to 21 before the sound prompt takes over.
     */
    private int loadingStep;


    // ========== Rendering ==========

    public final void render(Graphics g) {

        // The clip is reset to the whole 240 x 350 area each frame because the volume bar and
        // several pages narrow it, and a narrowed clip would otherwise carry into the next frame.
        g.setClip(0, 0, 240, 350);

        // Clear the strip below the play area
        g.setColor(0);
        // Starts at y 320; the height of 350 reaches past the bottom edge and is cut off by the
        // clip.
        g.fillRect(0, 320, 240, 350);

        frameCounter = (frameCounter < 2000) ? frameCounter + 1 : 0;

        // This runs before the screen switch, so a flag raised by a key press takes effect on the
        // very next frame.
        if (needsUpdate) {
            KamikazeTribesMIDlet.transitionScreen.menu = this;
            ScreenManager.show(KamikazeTribesMIDlet.transitionScreen, false, true, false); // force screen switch
        }

        switch (currentScreen) {

            // LOADING SPLASH
            case 0: {
                // White background, with the loading banner centred using anchor 3 (HCENTER |
                // VCENTER).
                g.setColor(16777215);
                g.fillRect(0, 0, 240, 350);
                g.drawImage(imgLoading, 120, 160, 3);

                // Screen 11 is selected and the counter reset once it passes 20, so the bar below
                // is drawn at most 21 steps wide.
                if (loadingStep <= 20) loadingStep++;
                else { currentScreen = 11; loadingStep = 0; }

                g.setColor(0);
                g.drawRect(66, 240, 106, 8);
                g.setColor(16711680);
                // loadingStep runs from 0 to 21, so the red fill grows in 5 px steps up to 105 px
                // and stays inside the 106 px frame drawn above. That is 22 frames before the sound
                // prompt appears.
                g.fillRect(67, 241, loadingStep * 5, 7);
                break;
            }

            // SOUND PROMPT
            case 11: {
                // The splash image is released the first time the prompt is drawn.
                if (imgLoading != null) { imgLoading = null; System.gc(); }
                g.drawImage(imgSoundPrompt, 120, 160, 3);
                // Once YES has set soundEnabled, this calls player.start on every frame the prompt
                // is still drawn.
                if (soundEnabled) {
                    startMusic();
                }

                // The two labels tell the user which key answers: * for yes and # for no.
                KamikazeTribesMIDlet.font.setStyle(1);
                KamikazeTribesMIDlet.font.drawString(g, "YES(*)", 5, 310, 20);
                KamikazeTribesMIDlet.font.drawString(g, "NO(#)", 210, 310, 20);
                break;
            }

            // INTRO PICTURE
            case 1: {
                // The prompt image is released once the intro picture is shown.
                if (imgSoundPrompt != null) { imgSoundPrompt = null; System.gc(); }
                g.drawImage(imgIntro, 120, 160, 3);
				
                break;
            }

            // MAIN MENU
            case 2: {
                // The intro image is released when the main menu first appears.
                if (imgIntro != null) { imgIntro = null; System.gc(); }
                g.drawImage(imgMenuBackground, 120, 160, 3);

                // Buttons are drawn at top-left (anchor 20) at y = 100 + item * 21, and the labels
                // are centred at x 110, y = 110 + item * 21. Item 3, for example, has its button
                // at y 163 and its label centred at y 173.
                for (int item = 0; item < mainMenuItems.length; item++) {
                    if (selectedItem == item) { // selected
                        KamikazeTribesMIDlet.font.setStyle(2);
                        g.drawImage(imgMenuButtonSelected, 30, 100 + item * 21, 20);
                        KamikazeTribesMIDlet.font.drawString(g, mainMenuItems[item], 110, 110 + item * 21, 3);
                    } else {
                        KamikazeTribesMIDlet.font.setStyle(2);
                        g.drawImage(imgMenuButton, 30, 100 + item * 21, 20);
                        KamikazeTribesMIDlet.font.drawString(g, mainMenuItems[item], 110, 110 + item * 21, 3);
                    }
                }

                // Volume bar is shown only while sound is on
                if (mainMenuItems[2] == "Sound On") {
                    g.drawImage(imgVolumeOff, 140, 143, 20);
                    // Narrowing the clip to volumeStep * 5 px shows only that much of the filled
                    // bar over the empty one. Step 5 shows 25 px and step 0 shows nothing.
                    g.setClip(149, 143, volumeStep * 5, 20);
                    g.drawImage(imgVolumeOn, 149, 144, 20);
                }
                break;
            }

            // STORY
            case 97: {
                // Clipping to 320 px keeps the black strip at the bottom clear.
                g.setClip(0, 0, 240, 320);
                g.drawImage(imgMenuBackground, 0, 0, 20);
                KamikazeTribesMIDlet.font.setStyle(1);
                // The page shown comes from the page field, which the UP and DOWN keys change: 7
                // lines, 20 px apart, centred from y 100.
                drawPagedText(g, storyText, 120, 100, 7, 20);
                break;
            }

            // COLONY LEGEND
            case 30: {
                // Each row stacks a house image, a colony background icon and a numbered sprite a
                // few pixels apart, next to its label.
                g.drawImage(imgMenuBackground, 0, 0, 20);
                KamikazeTribesMIDlet.font.drawString(g, "Your Colony:", 60, 110, 20);
                g.drawImage(imgMyColony, 140, 90, 20);
                g.drawImage(colonyIcons[0],155, 98, 20);
                g.drawImage(colonyFrames[1],162, 102, 20);

                KamikazeTribesMIDlet.font.drawString(g, "Enemy Colony:", 60, 150, 20);
                g.drawImage(imgEnemyColony, 145, 135, 20);
                g.drawImage(colonyIcons[2], 157, 143, 20);
                g.drawImage(colonyFrames[2], 164, 147, 20);

                KamikazeTribesMIDlet.font.drawString(g, "Neutral Colony:", 60, 190, 20);
                g.drawImage(imgNeutralColony, 150, 180, 20);
                g.drawImage(colonyIcons[1], 154, 184, 20);
                g.drawImage(colonyFrames[3], 161, 188, 20);
                            break;
            }

            // INSTRUCTIONS
            case 31: {
                g.setClip(0, 0, 240, 320);
                g.drawImage(imgMenuBackground, 0, 0, 20);
                KamikazeTribesMIDlet.font.setStyle(1);
                drawPagedText(g, instructionsText, 120, 100, 7, 20);
                break;
            }

            // START GAME -> hand off to next state
            case 98: {
                // This case has no drawing. It resets the game, starts level 1 with zero score,
                // timer and selections, and shows the game screen.
                KamikazeTribesMIDlet.game.reset();
                GameState.level = 1;
                KamikazeTribesMIDlet.game.score = 0;
                KamikazeTribesMIDlet.game.timer = 0;
                KamikazeTribesMIDlet.game.selectedColony = 0;
                KamikazeTribesMIDlet.game.targetColony = 0;
                KamikazeTribesMIDlet.game.startLevel(GameState.level);
                ScreenManager.show(KamikazeTribesMIDlet.game, false, true, true);
                break;
            }

            // INSTRUCTIONS / TOP SCORE / ABOUT
             case 22: {
                g.drawImage(imgMenuBackground, 0, 0, 20);
                // No style is set here, so the font keeps whatever style was last set.
                drawPagedText(g, howToPlay, 120, 100, 7, 20);
                // This bar (y 290 to 320) sits behind the BACK label, which uses anchor 40 (BOTTOM
                // | RIGHT).
                g.fillRect(0, 290, 240, 30);
                KamikazeTribesMIDlet.font.setStyle(2);
                KamikazeTribesMIDlet.font.drawString(g, "BACK(#)", 235, 315, 40);

                // needsUpdate was already raised by the key press, and this sets where the
                // transition leads: the main menu.
                if (backRequested) {
                    nextState = 2;
                    backRequested = false;
                }
                break;
            }
            case 24: {
                g.setClip(0, 0, 240, 320);
                g.drawImage(imgMenuBackground, 0, 0, 20);

                // Table frame and row stripes
                g.setColor(16777215);
                // The table's white frame starts at (26, 87) and measures 185 x 127. A black
                // header row sits at y 88, and five 18 px rows follow.
                g.drawRect(26, 87, 185, 127);
                g.setColor(0);
                g.fillRect(27, 88, 184, 18);
                g.setColor(4079166);
                // Rows start at y 106 + 36i, which gives 106, 142 and 178.
                for (int i = 0; i < 3; i++) g.fillRect(27, 86 + i * 18 * 2 + 20, 184, 18);
                g.setColor(2763306);
                // These rows start at y 124 + 36i, which gives 124, 160 and 196. They alternate
                // with the rows above to give a striped table.
                for (int i = 0; i < 3; i++) g.fillRect(27, 104 + i * 18 * 2 + 20, 184, 18);

                KamikazeTribesMIDlet.font.drawString(g, "TOP SCORE", 120, 70, 17);
                KamikazeTribesMIDlet.font.drawString(g, "Rank", 35, 96, 20);
                KamikazeTribesMIDlet.font.drawString(g, "Score", 110, 96, 20);

                g.setColor(16777215);
                // Three adjacent lines at x 88 to 90 form a thick divider between the Rank and
                // Score columns.
                g.drawLine(89, 87, 89, 214);
                g.drawLine(90, 87, 90, 214);
                g.drawLine(88, 87, 88, 214);

                for (int i = 0; i < 5; i++) {
                    // Ranks 1 to 5 are drawn 18 px apart from y 110, in the same order as
                    // topScores.
                    String scoreStr = (topScores[i] == 0) ? "---" : String.valueOf(topScores[i]);
                    KamikazeTribesMIDlet.font.drawString(g, (i+1)+"", 42, 110 + i * 18, 20);
                    KamikazeTribesMIDlet.font.drawString(g, scoreStr, 113, 110 + i * 18, 20);
                }

                g.setColor(0);
                g.fillRect(0, 290, 240, 30);
                KamikazeTribesMIDlet.font.setStyle(2);
                KamikazeTribesMIDlet.font.drawString(g, "BACK(#)", 235, 315, 40);

                if (backRequested) {
                    nextState = 2;
                    backRequested = false;
                }
                break;
            }
            case 26: {
                g.drawImage(imgMenuBackground, 0, 0, 20);
                KamikazeTribesMIDlet.font.setStyle(1);
                drawPagedText(g, aboutUsText, 120, 100, 7, 20);
                g.setColor(0);
                g.fillRect(0, 290, 240, 30);
                KamikazeTribesMIDlet.font.setStyle(2);
                KamikazeTribesMIDlet.font.drawString(g, "BACK(#)", 235, 315, 40);

                if (backRequested) {
                    nextState = 2;
                    backRequested = false;
                }
                break;
            }

            // GLOBAL SCORECARD NOTICE
            case 5:{
            	  // The notice lines are centred at x 120 with anchor 17 (TOP | HCENTER).
            	  g.drawImage(imgMenuBackground, 0, 0, 20);
                  for(int i=0;i<scorecardNoticeText.length;i++){
                  KamikazeTribesMIDlet.font.setStyle(1);
                  KamikazeTribesMIDlet.font.drawString(g, scorecardNoticeText[i], 120, 120+i*20, 17);
                  }
                  KamikazeTribesMIDlet.font.setStyle(2);
                  g.fillRect(0, 290, 240, 30);
                  KamikazeTribesMIDlet.font.drawString(g, "BACK(#)", 235, 315, 40);
                  // CONTINUE uses anchor 36 (BOTTOM | LEFT), so the two labels sit in opposite
                  // bottom corners.
                  KamikazeTribesMIDlet.font.drawString(g, "CONTINUE(*)", 5, 315, 36);

            	break;
            }
            
            
            // PAUSE MENU
            case 4: {
                g.drawImage(imgMenuBackground, 0, 0, 20);

                for (int item = 0; item < pauseMenuItems.length; item++) {
                    // The selected item is drawn with font style 0 and the others with style 2.
                    if (item == selectedItem) { // selected
                        g.drawImage(imgMenuButtonSelected, 30, 100 + item * 21, 20);
                        KamikazeTribesMIDlet.font.setStyle(0);
                        KamikazeTribesMIDlet.font.drawString(g, pauseMenuItems[item], 110, 110 + item * 21, 3);
                    } else {
                        g.drawImage(imgMenuButton, 30, 100 + item * 21, 20);
                        KamikazeTribesMIDlet.font.setStyle(2);
                        KamikazeTribesMIDlet.font.drawString(g, pauseMenuItems[item], 110, 110 + item * 21, 3);
                    }
                }

                // The choice made by FIRE is carried out here, one frame later.
                if (pauseSelectPending) {
                    switch (selectedItem) {
                        case 0: // Continue
                            ScreenManager.show(KamikazeTribesMIDlet.game,false, true, true);
                            break;
                        case 1: // New Game
                            // Sending the transition to screen 98 reuses the start-game case,
                            // which resets the game before play starts.
                            needsUpdate = true;
                            nextState = 98;
                            break;
                        case 2: // Main Menu
                            // Only this item sets menuReturnCode.
                            menuReturnCode = 999;
                            nextState = 2;
                            needsUpdate = true;
                            break;
                        case 3: // Exit
                            // The music is stopped after notifyDestroyed has been called.
                            KamikazeTribesMIDlet.instance.notifyDestroyed();
                            stopMusic();
                            break;
                    }
                    pauseSelectPending = false;
                }


                break;
            }

            // SUBMIT SCORE PROMPT
            case 13: {
                g.drawImage(imgMenuBackground, 0, 0, 20);
                KamikazeTribesMIDlet.font.setStyle(1);
                for(int i=0;i<submitScoreText.length;i++)
                KamikazeTribesMIDlet.font.drawString(g,submitScoreText[i], 120, 100+i*20, 17);
                g.fillRect(0, 290, 240, 30);
                KamikazeTribesMIDlet.font.setStyle(2);
                KamikazeTribesMIDlet.font.drawString(g, "YES(*)", 5, 300, 20);
                KamikazeTribesMIDlet.font.drawString(g, "NO(#)", 235, 300, 24);
				// gameOver is cleared on every frame the prompt is shown.
				KamikazeTribesMIDlet.game.gameOver=false;

                break;
            }
        }
    }

    // ========== Input ==========

    private int page;

    /**
     * Accepts both negative device key codes and the character codes that match Canvas KEY_NUM0 to
     * KEY_NUM9 (48 to 57), KEY_STAR (42) and KEY_POUND (35). Each branch acts only on the screens
     * it tests for; on any other screen a key changes nothing except page.
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {

            // DOWN / 8
            case -2:
            case 56: {
                if (currentScreen == 2) {
                    // The main menu wraps from the last item, index 6, back to 0.
                    selectedItem = (selectedItem < 6) ? selectedItem + 1 : 0;
                }
                if (currentScreen == 4) {
                    // The pause menu stops at its last item instead of wrapping.
                    selectedItem = (selectedItem < pauseMenuItems.length - 1) ? selectedItem + 1 : pauseMenuItems.length - 1;
                }
                // page changes on every DOWN press, whatever the screen, and drawPagedText clamps
                // it to the page count. For example, page 5 on the 3-page story is shown as page
                // 3.
                page++;
                break;
            }

            // UP / 2
            case -1:
            case 50: {
                if (currentScreen == 2 || currentScreen == 4 || currentScreen == 40 || currentScreen == 50) {
                    // UP stops at item 0 and does not wrap.
                    selectedItem = (selectedItem > 0) ? selectedItem - 1 : 0;
                }
                if (currentScreen == 7) {
                    selectedItem = (selectedItem > 0) ? selectedItem - 1 : 0;
                }
                // A page below 1 is clamped back to 1 when it is drawn.
                page--;
                break;
            }

            // RIGHT SOFT KEY / # : BACK / NO
            case -7:
            case 35: {
                // NO at the sound prompt marks sound off before the intro, so the main menu starts
                // with "Sound Off" and no volume bar.
                if (currentScreen == 11) {
                    soundEnabled = false;
                    soundChoice = 1; mainMenuItems[2] = "Sound Off";
                    nextState = 1;
                    needsUpdate = true;
                }

                if (currentScreen == 5) {
                    nextState = 2;
                    needsUpdate = true;
                }

                // Each information page only requests a transition here. Its render case supplies
                // nextState = 2.
                if (currentScreen == 26) { backRequested = true; needsUpdate = true; }
                if (currentScreen == 22)   { backRequested = true; needsUpdate = true; }
                if (currentScreen == 24)   { backRequested = true; needsUpdate = true; }
                if (currentScreen == 7)    { backRequested = true; needsUpdate = true; }

                // NO at the submit prompt saves through the existing saveData object and returns
                // to the main menu.
                if (currentScreen == 13) {
                    KamikazeTribesMIDlet.instance.saveData.saveScore();
                    nextState = 2;
                    needsUpdate = true;
                    break;
                }
                break;
            }

            // LEFT SOFT KEY / * : CONTINUE / YES
            case -6:
            case 42: {
                // soundChoice stays 0, so the label remains "Sound On". The music itself starts on
                // the prompt's next render.
                if (currentScreen == 11) {
                    soundEnabled = true;
                    page = 0;
                    nextState = 1;
                    needsUpdate = true;
                }

                if (currentScreen == 5) {
                    // mode is set before the screen is shown.
                    pendingTask = new LoadingScreen(this);
                    pendingTask.mode = 1;
                    ScreenManager.show(pendingTask, false, true, true);
                }

                if (currentScreen == 13) {
                    // A new SaveData is built, the game score is copied into the static
                    // SaveData.score, and it is made the current display directly, outside
                    // ScreenManager.
                    KamikazeTribesMIDlet.instance.saveData = new SaveData();
                    SaveData.score = KamikazeTribesMIDlet.game.score;
                    KamikazeTribesMIDlet.display.setCurrent(KamikazeTribesMIDlet.instance.saveData);
                }
                break;
            }

            // FIRE / 5 : SELECT / CONFIRM
            case -5:
            case 53: {
                if (currentScreen == 4) {
                    // The action is left for the render of screen 4.
                    pauseSelectPending = true;
                }

                if (currentScreen == 26) { backRequested = true; needsUpdate = true; }
                if (currentScreen == 22)   { backRequested = true; needsUpdate = true; }
                if (currentScreen == 24)   { backRequested = true; needsUpdate = true; }
                if (currentScreen == 7)    { backRequested = true; needsUpdate = true; }

                // FIRE walks through story (97), legend (30), instructions (31) and start game
                // (98). page is reset each time so the next text opens on its first page.
                if (currentScreen == 97) { page = 0; needsUpdate = true; nextState = 30; }
                if (currentScreen == 30) { page = 0; needsUpdate = true; nextState = 31; }
                if (currentScreen == 31) { page = 0; needsUpdate = true; nextState = 98; }

                if (currentScreen == 2) {
                    switch (selectedItem) {
                        case 0: { // Start
                            // The music is stopped before the story starts, and the selection is
                            // reset for when the menu is shown again.
                            stopMusic();
                            selectedItem = 0;
                            nextState = 97;
                            needsUpdate = true;
                            break;
                        }
                        case 1: { // Instructions
                            nextState = 22;
                            page = 0;
                            needsUpdate = true;
                            break;
                        }
                        case 2: { // Sound toggle

                            // Flips between 0 and 1, so each press toggles the label, soundEnabled
                            // and the music together.
                            soundChoice = (soundChoice == 0) ? (soundChoice + 1) : (soundChoice - 1);
                            switch (soundChoice) {
                                case 0: // turn sound on
                                    mainMenuItems[2] = "Sound On";
                                    startMusic();
                                    soundEnabled = true;
                                    System.out.println("play");
                                    break;

                                case 1: // turn sound off
                                    mainMenuItems[2] = "Sound Off";
                                    soundEnabled = false;
                                    stopMusic();
                                    System.out.println("stop");
                                    break;

                                default:
                                    break;
                            }
                            break;
                        }
                        case 3: { // Top Score
                            nextState = 24;
                            needsUpdate = true;
                            break;
                        }
                        case 4: { // Global Scorecard
                            nextState = 5;
                            needsUpdate = true;
                            break;
                        }
                        case 5: { // about
                            nextState = 26;
                            page = 0;
                            needsUpdate = true;
                            break;
                        }
                        case 6: { // Exit
                            // notifyDestroyed is called first, then the player is closed if it was
                            // created.
                            KamikazeTribesMIDlet.instance.notifyDestroyed();
                            System.out.println("null,nullnullnull");
                            if (player != null) player.close();
                            break;
                        }
                    }
                }

                // FIRE on the intro goes straight to the main menu.
                if (currentScreen == 1) {
                    nextState = 2; // skip intro
                    needsUpdate = true;
                }
                break;
            }

            // RIGHT / 6 : VOLUME UP (only on the sound item)
            case -4:
            case 54: {
                if (currentScreen == 2) {
                    if (selectedItem == 2) {
                        // The step is capped at 5, and pressing at the cap still sets level 100
                        // again. The bar is drawn at the new width even when no player exists.
                        if (volumeStep < 5) volumeStep++;

                        if (player == null) break;
                        volumeControl = (VolumeControl) player.getControl("VolumeControl");
                        volumeControl.setLevel(volumeStep * 20);
                        System.out.println("volsound11==" + volumeStep);
                    }
                }
                break;
            }

            // LEFT / 4 : VOLUME DOWN (only on the sound item)
            case -3:
            case 52: {
                if (currentScreen == 2) {
                    // Lowering stops at step 0, so the lowest level set is 0.
                    if (selectedItem == 2 && volumeStep > 0) {
                        volumeStep--;
                        if (player == null) break;
                        volumeControl = (VolumeControl) player.getControl("VolumeControl");
                        volumeControl.setLevel(volumeStep * 20);
                        System.out.println("volsound==" + volumeStep);
                    }
                }
                break;
            }

            // 0: no action
            case 48: {
                // The 0 key is matched explicitly so that it does nothing.
                break;
            }
        }
    }

    // ========== Helpers ==========

    public final void cleanup() {
        unloadMenuImages();
    }

    /**
     * Does nothing if the player was never created. A MediaException is printed and otherwise
     * ignored.
     */
    public final void stopMusic() {
        try {
            if (player == null) return;
            player.stop();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Like stopMusic, this does nothing without a player and only prints a MediaException.
     */
    public final void startMusic() {
        try {
            if (player == null) return;
            player.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the current page (linesPerPage lines each) of the given text,
     * plus a scroll arrow on the first and last page when there is more than one page.
     */
    private void drawPagedText(Graphics g,
                       String[] lines,
                       int x, int y,
                       int linesPerPage,
                       int lineHeight) {
        // The page count is lines.length / linesPerPage, rounded up. 17 lines at 7 per page gives
        // 17 / 7 + 1 = 3 pages, and 14 lines gives exactly 2.
        if (page < 1 ) page = 1;
        if (page > (lines.length % linesPerPage == 0 ? lines.length/linesPerPage : lines.length/linesPerPage+1)) {
            page = (lines.length % linesPerPage == 0 ? lines.length/linesPerPage : lines.length/linesPerPage+1);
        }

        // The page covers indices (page - 1) * linesPerPage up to page * linesPerPage - 1. On page
        // 2 with 7 lines per page, index 7 is drawn at y and index 13 at y + 6 * lineHeight.
        for (int i = page*linesPerPage-linesPerPage; i < page*linesPerPage; i++ ) {
            if (lines[i] != null) {
                KamikazeTribesMIDlet.font.setStyle(1);
                KamikazeTribesMIDlet.font.drawString(g, lines[i], x, y + (i - page*linesPerPage+linesPerPage) * lineHeight, 3);
            }
            // Setting i past page*linesPerPage ends the loop after the last line, so a short last
            // page never indexes past the array. Sixteen lines make pages of 7, 7 and 2, and page 3
            // draws only indices 14 and 15.
            if (i == lines.length - 1) {
                i = 100;
            }
        }

        // The "{" glyph goes at y 228 on the first page and the "}" glyph at y 92 on the last
        // page. A middle page, or text that fits on one page, gets neither.
        if (page == 1 && (lines.length % linesPerPage == 0 ? lines.length/linesPerPage : lines.length/linesPerPage+1) != 1) {
            TextRenderer.drawWithFont(g, "{", 120, 228, 20, TextRenderer.defaultFont);
        } else if (page == (lines.length % linesPerPage == 0 ? lines.length/linesPerPage : lines.length/linesPerPage+1) && (lines.length % linesPerPage == 0 ? lines.length/linesPerPage : lines.length/linesPerPage+1) != 1) {
            TextRenderer.drawWithFont(g, "}", 120, 228-136, 20, TextRenderer.defaultFont);
        }
    }

}
