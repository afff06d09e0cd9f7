import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: twelve colonies on a 3 by 4 grid, each the player's, the enemy's or neutral, each
 * with its tribal population. The arrow keys move between colonies; fire on one of the player's
 * colonies picks it and fire on another sends half of the picked colony's population there. As
 * time passes the populations of both sides grow, and the enemy's colonies attack on their own.
 * A level is won when no enemy colony is left and lost when the player has none.
 */
public final class GameState extends GameCanvasBase {

    static final int PLAYER = 0, ENEMY = 1, NEUTRAL = 2;

    // Colonies are numbered 1 to 12 and slot 0 is left unused, so 0 means no colony picked.
    static final int COLONIES = 12;

    static final int FRAMES_PER_SECOND = 1000 / ScreenManager.FRAME_MS;

    // Background icon and numbered sprite of each kind of colony, as the colony legend shows them
    private static final int[] ICON = { 0, 2, 1 };
    private static final int[] FRAME = { 1, 2, 3 };

    public static int level;

    public int score;
    public int timer;                 // frames played
    public int selectedColony;
    public int targetColony;
    public boolean gameOver;

    int[] owner = new int[COLONIES + 1];
    int[] population = new int[COLONIES + 1];
    int cursor;

    public void reset() {
        gameOver = false;
    }

    /**
     * Builds level n: the player's colony at the bottom, n enemy colonies (four at most) from the
     * top left, neutral ones in the rest, all of them stronger as n grows.
     */
    public void startLevel(int n) {
        for (int c = 1; c <= COLONIES; c++) {
            owner[c] = (c <= n && c <= 4) ? ENEMY : NEUTRAL;
            population[c] = (owner[c] == ENEMY) ? 10 + 5 * n : 5 + 2 * n;
        }
        cursor = 11;
        owner[cursor] = PLAYER;
        population[cursor] = 20;
        selectedColony = 0;
        targetColony = 0;
    }

    // ========== Rules ==========

    /**
     * Sends half of from's population to to: it joins a colony of the same side and fights any
     * other, which changes hands when the attackers outnumber it.
     */
    void send(int from, int to) {
        int half = population[from] / 2;
        population[from] -= half;
        if (owner[to] == owner[from]) {
            population[to] += half;
        } else if (half > population[to]) {
            if (owner[from] == PLAYER) score += 10 * level;
            owner[to] = owner[from];
            population[to] = half - population[to];
        } else {
            population[to] -= half;
        }
    }

    /**
     * One frame of play: the player's and the enemy's colonies grow every second and the enemy
     * attacks every few seconds, sooner on later levels; then the level is won or lost when one
     * side has no colony left.
     */
    void step() {
        timer++;
        if (timer % FRAMES_PER_SECOND == 0) {
            for (int c = 1; c <= COLONIES; c++) if (owner[c] != NEUTRAL) population[c]++;
        }
        if (timer % (FRAMES_PER_SECOND * (level < 4 ? 6 - level : 2)) == 0) enemyAttack();

        if (count(ENEMY) == 0) {
            score += 100 * level;
            level++;
            startLevel(level);
        } else if (count(PLAYER) == 0) {
            gameOver = true;
            SaveData.score = score;
            ScreenManager.showMenu(KamikazeTribesMIDlet.transitionScreen.menu, 13);
        }
    }

    // The enemy's strongest colony attacks the weakest colony that is not the enemy's.
    private void enemyAttack() {
        int from = 0, to = 0;
        for (int c = 1; c <= COLONIES; c++) {
            if (owner[c] == ENEMY) {
                if (from == 0 || population[c] > population[from]) from = c;
            } else if (to == 0 || population[c] < population[to]) {
                to = c;
            }
        }
        if (from != 0 && to != 0) send(from, to);
    }

    private int count(int side) {
        int n = 0;
        for (int c = 1; c <= COLONIES; c++) if (owner[c] == side) n++;
        return n;
    }

    // ========== Rendering ==========

    public void render(Graphics g) {
        step();
        if (gameOver) return;

        MenuScreen menu = KamikazeTribesMIDlet.transitionScreen.menu;
        TextRenderer font = KamikazeTribesMIDlet.font;
        g.setClip(0, 0, 240, 320);
        g.setColor(0x1E3214);
        g.fillRect(0, 0, 240, 320);

        font.setStyle(1);
        font.drawString(g, "Level " + level, 5, 5, 20);
        font.drawString(g, "Score " + score, 120, 5, 17);
        font.drawString(g, "Time " + timer / FRAMES_PER_SECOND, 235, 5, 24);

        for (int c = 1; c <= COLONIES; c++) {
            int x = 20 + (c - 1) % 3 * 80, y = 32 + (c - 1) / 3 * 62;
            Image house = (owner[c] == PLAYER) ? menu.imgMyColony
                    : (owner[c] == ENEMY) ? menu.imgEnemyColony : menu.imgNeutralColony;
            g.drawImage(house, x, y, 20);
            g.drawImage(menu.colonyIcons[ICON[owner[c]]], x + 12, y + 8, 20);
            g.drawImage(menu.colonyFrames[FRAME[owner[c]]], x + 19, y + 12, 20);
            font.setStyle(owner[c] == PLAYER ? 0 : 1);
            font.drawString(g, String.valueOf(population[c]), x + 20, y + 36, 17);

            if (c == selectedColony) {
                g.setColor(0x00FF00);
                g.drawRect(x - 6, y - 4, 51, 57);
            }
            if (c == cursor) {
                g.setColor(0xFFFF00);
                g.drawRect(x - 8, y - 6, 55, 61);
            }
        }

        font.setStyle(2);
        font.drawString(g, "PAUSE", 5, 315, 36);
    }

    // ========== Input ==========

    public void handleKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                if (cursor > 3) cursor -= 3;
                break;
            case -2:
            case 56:
                if (cursor <= COLONIES - 3) cursor += 3;
                break;
            case -3:
            case 52:
                if ((cursor - 1) % 3 > 0) cursor--;
                break;
            case -4:
            case 54:
                if ((cursor - 1) % 3 < 2) cursor++;
                break;
            case -5:
            case 53:
                if (selectedColony != 0 && owner[selectedColony] == PLAYER) {
                    targetColony = cursor;
                    send(selectedColony, targetColony);
                    selectedColony = 0;
                } else if (owner[cursor] == PLAYER) {
                    selectedColony = cursor;
                }
                break;
            case -6:
            case -7:
                ScreenManager.showMenu(KamikazeTribesMIDlet.transitionScreen.menu, 4);
                break;
        }
    }
}
