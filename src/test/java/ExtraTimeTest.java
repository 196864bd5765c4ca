import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A drawn quick match with extra time chosen in the settings (Yes, the default): the second half
 * and the extra time are ended by setting their clock past the end with the score level, then the
 * shoot-out is played by its keys (the user's kicks taken with 5) until it has a winner.
 */
public class ExtraTimeTest {

    // The period now played ends level: its clock is set past its end.
    private static void endLevel() throws Exception {
        QuickMatch.set(QuickMatch.team(0), "score", 1);
        QuickMatch.set(QuickMatch.team(1), "score", 1);
        Emulator.set("GameCanvas", "phaseElapsed", 10000000L);
        QuickMatch.awaitInt("GameState", "phase", 9);
    }

    // From the break panel through the interval to the kick-off of period, taken.
    private static void nextPeriod(int period) throws Exception {
        while (Emulator.getInt("GameState", "phase") != 2) {
            Emulator.press('5');
        }
        assertEquals(period, Emulator.getInt("GameCanvas", "difficulty"));
        QuickMatch.awaitInt("GameState", "subPhase", 4);
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
    }

    @Test
    public void aDrawGoesToExtraTimeAndThenToAShootOutWithAWinner() throws Exception {
        QuickMatch.toKickOff();
        assertTrue((Boolean) Emulator.get("GameCanvas", "bonusFlag"));
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
        Emulator.set("GameCanvas", "difficulty", 2);
        endLevel();
        nextPeriod(3);
        // on to the second half of extra time
        Emulator.set("GameCanvas", "difficulty", 4);
        endLevel();

        // the shoot-out: the teams' scores count its goals; each goal is recorded at minute -1
        while (Emulator.getInt("GameState", "phase") != 8) {
            Emulator.press('5');
        }
        assertEquals(99, Emulator.getInt("GameCanvas", "difficulty"));
        long end = System.currentTimeMillis() + 3 * 60000L;
        while (Emulator.getInt("GameCanvas", "currentScreen") != 106) {
            assertTrue("the shoot-out ends", System.currentTimeMillis() < end);
            Emulator.press('5');
        }
        int home = QuickMatch.getInt(QuickMatch.team(0), "score");
        int away = QuickMatch.getInt(QuickMatch.team(1), "score");
        assertNotEquals(home, away);
        int kicks = Emulator.getInt("GameState", "penaltyCount");
        assertTrue(kicks >= 6);
        assertEquals(home + away - 2, Emulator.getInt("GameCanvas", "callCount"));
        byte[] records = (byte[]) Emulator.get("GameCanvas", "cardStates");
        assertEquals(-1, records[(home + away - 1) * 6 + 3]);
    }
}
