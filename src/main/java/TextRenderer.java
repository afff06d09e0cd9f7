import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws the game's text in the phone's small bold font, in the color of the chosen style, and
 * leaves the color the caller had set, so a strip filled after the text keeps its own color.
 */
public final class TextRenderer {

    // Style 0 highlighted, 1 plain text, 2 menu labels
    private static final int[] STYLE_COLORS = { 0xFFFF00, 0xFFFFFF, 0xFFD890 };

    public static final TextRenderer defaultFont = new TextRenderer();

    private final Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private int style;

    public void setStyle(int style) {
        this.style = style;
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        // Graphics.drawString takes no VCENTER, so the text is centred on its height here.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() / 2;
            anchor = anchor - Graphics.VCENTER + Graphics.TOP;
        }
        int color = g.getColor();
        g.setFont(font);
        g.setColor(STYLE_COLORS[style]);
        g.drawString(s, x, y, anchor);
        g.setColor(color);
    }

    public static void drawWithFont(Graphics g, String s, int x, int y, int anchor, TextRenderer font) {
        font.drawString(g, s, x, y, anchor);
    }
}
