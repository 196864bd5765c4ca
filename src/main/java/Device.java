/**
 * What the game asks of the phone: whether memory is short, and a URL to open when the game ends.
 */
public class Device {

    public static boolean lowMemory;
    /** When set, the game loop stops and the MIDlet opens this URL. */
    public static String pendingUrl;

    /** A heap under 1 MB counts as low on memory. */
    public static void init() {
        // totalMemory is the heap the VM holds now, not the memory still free.
        lowMemory = Runtime.getRuntime().totalMemory() < 1000000L;
    }
}
