import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The left soft key pauses the match in the pause menu and its first entry resumes it; a phone
 * call (hideNotify) pauses it too, and after it (showNotify) the right soft key resumes. The
 * clock stands still while paused.
 */
public class PauseTest {

    private static long clock() throws Exception {
        return ((Long) Emulator.get("GameCanvas", "periodElapsed")).longValue();
    }

    private static void notify(String method) throws Exception {
        // hideNotify and showNotify are protected in Canvas. They are called directly, as the
        // system would around a call.
        Method m = Canvas.class.getDeclaredMethod(method);
        m.setAccessible(true);
        m.invoke(Emulator.current());
    }

    // Paused: the pause menu over the match, the clock standing.
    private static long assertPaused() throws Exception {
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 3);
        assertEquals(2, Emulator.getInt("GameCanvas", "screenState"));
        long stopped = clock();
        // 800 ms is several frames, so a running clock would have moved.
        Thread.sleep(800);
        assertEquals(stopped, clock());
        return stopped;
    }

    private static void assertRunsOnFrom(final long stopped) throws Exception {
        QuickMatch.awaitInt("GameCanvas", "screenState", 4);
        assertEquals(0, Emulator.getInt("GameState", "phase"));
        // The match counts as resumed only once the clock passes where it stopped.
        Emulator.await("the clock to run on", 10, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return clock() > stopped;
            }
        });
    }

    @Test
    public void pauseAndAPhoneCallStopTheMatchAndItResumes() throws Exception {
        QuickMatch.toKickOff();
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
        // The clock runs for a second first, so one that never started can't pass for a paused
        // one.
        Thread.sleep(1000);
        Object home = QuickMatch.team(0);

        Emulator.press(-6);
        long stopped = assertPaused();
        assertEquals(7, ((byte[]) Emulator.get("GameCanvas", "pauseMenuScreens")).length);
        Emulator.press(-5);
        assertRunsOnFrom(stopped);

        notify("hideNotify");
        assertTrue((Boolean) Emulator.get("GameCanvas", "matchPaused"));
        stopped = assertPaused();
        notify("showNotify");
        // Gives the canvas time after showNotify before the key.
        Thread.sleep(600);
        Emulator.press(-7);
        assertRunsOnFrom(stopped);
        // The same team object shows that resuming does not rebuild the match.
        assertEquals(home, QuickMatch.team(0));
        assertEquals(1, Emulator.getInt("GameCanvas", "matchPeriod"));
    }
}
