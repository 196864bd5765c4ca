import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet under MicroEmulator without a display, once per test JVM, and reaches the
 * game's classes through the MIDlet's class loader.
 */
final class Emulator {

    private static MIDlet midlet;

    private Emulator() {
    }

    static synchronized MIDlet start() throws Exception {
        if (midlet == null) {
            Thread t = new Thread(new Runnable() {
                public void run() {
                    Headless.main(new String[] {"--rms", "memory", "--appclasspath", "target/classes", "GloftRF08"});
                }
            });
            t.setDaemon(true);
            t.start();
            long end = System.currentTimeMillis() + 30000;
            while (MIDletBridge.getCurrentMIDlet() == null || !(current() instanceof Canvas)) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("the MIDlet did not start");
                }
                Thread.sleep(50);
            }
            midlet = MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /**
     * Ends the game loop, which destroys the MIDlet as an exit would, and starts the MIDlet again
     * with fresh classes; the record stores are kept. Returns once its canvas shows.
     */
    static synchronized MIDlet restart() throws Exception {
        final MIDlet old = start();
        set("GameCanvas", "isRunning", Boolean.FALSE);
        await("the MIDlet to end", 30, new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != old;
            }
        });
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        await("the MIDlet to start again", 30, new Condition() {
            public boolean holds() {
                MIDlet m = MIDletBridge.getCurrentMIDlet();
                return m != null && m != old && m.getClass().getName().equals("GloftRF08") && current() instanceof Canvas;
            }
        });
        midlet = MIDletBridge.getCurrentMIDlet();
        return midlet;
    }

    static Object current() {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return m == null ? null : Display.getDisplay(m).getCurrent();
    }

    static Class<?> game(String name) throws Exception {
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
        Thread.sleep(120);
        key("keyReleased", code);
        Thread.sleep(120);
    }

    static void key(String method, int code) throws Exception {
        Method m = Canvas.class.getDeclaredMethod(method, int.class);
        m.setAccessible(true);
        m.invoke(current(), code);
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
