import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the publisher's "more games" promotion panel, which is not part of this game: it
 * shows the text it is given and hands the close back to the game.
 */
public class HelpPanel {

    private static String text;

    public static void show(String message) {
        text = message;
    }

    /** Returns true when the panel is closed (code 26, the right soft key). */
    public static boolean handleKey(int code) {
        return code == 26;
    }

    /** The text in the middle of a black screen, and the right soft key's label. */
    public static void draw(Graphics g) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xFFFFFF);
        g.setFont(Font.getDefaultFont());
        g.drawString(text, 88, 110, Graphics.HCENTER | Graphics.BASELINE);
        g.drawString(GameCanvas.strings[279], 172, 216, Graphics.RIGHT | Graphics.BASELINE);
    }
}
