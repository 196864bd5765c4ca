import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet under MicroEmulator without a display, once per test JVM, and reaches the
 * game's classes through the MIDlet's class loader.
 */
final class Emulator {

    /**
     * The running game MIDlet. It is replaced on each restart, and all reflection goes through it
     * to reach the current classes.
     */
    private static MIDlet midlet;

    private Emulator() {
    }

    static synchronized MIDlet start() throws Exception {
        if (midlet == null) {
            // Headless.main does not return while the emulator runs, so it gets its own thread.
            // The thread is a daemon so it does not keep the test JVM alive.
            Thread t = new Thread(new Runnable() {
                public void run() {
                    // In-memory record stores last as long as this JVM, across restarts, and start
                    // empty on each test run.
                    Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "GloftRF08"});
                }
            });
            t.setDaemon(true);
            t.start();
            awaitNew();
        }
        return midlet;
    }

    /** Waits for a MIDlet of the game other than the current one to show its canvas. */
    private static void awaitNew() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        MIDlet m;
        // Skips the instance that just ended and the emulator's launcher. It also waits for the
        // canvas, so key presses have somewhere to go.
        while ((m = MIDletBridge.getCurrentMIDlet()) == null || m == midlet
                || !m.getClass().getName().equals("GloftRF08") || !(current() instanceof Canvas)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the MIDlet did not start");
            }
            Thread.sleep(50);
        }
        midlet = m;
    }

    /**
     * Whether the MIDlet has ended: notifyDestroyed under Headless (no --quit) leaves the JVM
     * running and shows the emulator's launcher instead.
     */
    static boolean ended() throws Exception {
        // Goes through start(), so the first call launches the game.
        return MIDletBridge.getCurrentMIDlet() != start();
    }

    /**
     * Ends the MIDlet as the game ends itself (its loop stops, then destroyApp) unless it has
     * ended already, and launches it again, as a phone would: new classes, so fresh statics, and
     * the same in-memory record stores.
     */
    static synchronized MIDlet restart() throws Exception {
        if (!ended()) {
            set("GameCanvas", "isRunning", false);
            await("the MIDlet to end", 10, Emulator::ended);
        }
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        awaitNew();
        return midlet;
    }

    /**
     * Brings the game to its main menu, from launch (the sound question answered No) or after
     * it ended, then opens main menu entry (0..8) and waits for its screen.
     */
    static void openEntry(int entry, int screen) throws Exception {
        if (ended()) {
            restart();
        }
        // If the main menu is already up, the launch screens are skipped. Otherwise the sound
        // question (9) is answered, then state 8 is left with '7' until the menu (101) shows.
        if (getInt("GameCanvas", "screenState") != 2 || getInt("GameCanvas", "currentScreen") != 101) {
            StartTest.awaitInt("GameCanvas", "screenState", 9);
            press(-6);
            StartTest.awaitInt("GameCanvas", "screenState", 8);
            press('7');
            StartTest.awaitInt("GameCanvas", "currentScreen", 101);
        }
        // The menu cursor is taken to start at entry 0, with one press of -2 per entry.
        for (int i = 0; i < entry; i++) {
            press(-2);
        }
        press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", screen);
    }

    /**
     * The MIDlet's current screen. Display.getDisplay is not used: called before the MIDlet's own
     * first call, it would race it and could leave the MIDlet's Display unregistered.
     */
    static Object current() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        DisplayAccess d = m == null ? null : MIDletBridge.getMIDletAccess(m).getDisplayAccess();
        return d == null ? null : d.getDisplay().getCurrent();
    }

    static Class<?> game(String name) throws Exception {
        // Looked up on every call, never cached: after a restart the same name is a different
        // class with fresh statics.
        return Class.forName(name, true, start().getClass().getClassLoader());
    }

    static Field field(String cls, String name) throws Exception {
        Field f = game(cls).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static Object get(String cls, String name) throws Exception {
        return field(cls, name).get(null);
    }

    static int getInt(String cls, String name) throws Exception {
        // Number covers byte, short, int and long fields alike.
        return ((Number) get(cls, name)).intValue();
    }

    static void set(String cls, String name, Object value) throws Exception {
        field(cls, name).set(null, value);
    }

    static Object call(String cls, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = game(cls).getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(null, args);
    }

    /** Waits until the condition holds, for at most the given number of seconds. */
    static void await(String what, int seconds, Condition c) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Presses and releases a key on the current canvas, a frame apart. */
    static void press(int code) throws Exception {
        key("keyPressed", code);
        // The 120 ms between press and release lets the game loop see the key down in at least one
        // frame.
        Thread.sleep(120);
        key("keyReleased", code);
        Thread.sleep(120);
    }

    static void key(String method, int code) throws Exception {
        // keyPressed and keyReleased are protected in Canvas, hence reflection. current() must be
        // a Canvas or the call fails.
        Method m = Canvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(current(), code);
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
