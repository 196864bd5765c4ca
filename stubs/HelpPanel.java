import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the publisher's "more games" promotion panel, which is not part of this game: it
 * shows the text it is given and hands the close back to the game.
 */
public class HelpPanel {

    public static void show(String text) {
        // TODO: Menus: options, settings, team and kit choice, tactics, line-up, help, about, trophy room, more games and exit
    }

    /** Returns true when the panel is closed. */
    public static boolean handleKey(int code) {
        // TODO: Menus: options, settings, team and kit choice, tactics, line-up, help, about, trophy room, more games and exit
        return code == 26;
    }

    public static void draw(Graphics g) {
        // TODO: Menus: options, settings, team and kit choice, tactics, line-up, help, about, trophy room, more games and exit
    }
}
