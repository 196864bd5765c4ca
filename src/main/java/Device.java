/**
 * What the game asks of the phone: whether memory is short, and a URL to open when the game ends.
 */
public class Device {

    public static boolean lowMemory;
    /** When set, the game loop stops and the MIDlet opens this URL. */
    public static String pendingUrl;

    public static void init() {
        // TODO: Start: from launch to the main menu
    }
}
