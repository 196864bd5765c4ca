import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A drawn quick match with extra time chosen in the settings (Yes, the default): the second half
 * and the extra time are ended by setting their clock past the end with the score level; the
 * shoot-out that follows alternates its kicks, and is taken on to a kick that decides it.
 */
public class ExtraTimeTest {

    // The period now played ends level: its clock is set past its end.
    private static void endLevel() throws Exception {
        QuickMatch.set(QuickMatch.team(0), "score", 1);
        QuickMatch.set(QuickMatch.team(1), "score", 1);
        // This is far past any period's length, so the next frame ends the period and the break
        // (phase 9) follows.
        Emulator.set("GameCanvas", "periodElapsed", 10000000L);
        QuickMatch.awaitInt("GameState", "phase", 9);
    }

    // From the break panel through the interval to the kick-off of period, taken.
    private static void nextPeriod(int period) throws Exception {
        // 5 is pressed through the break panel and the interval until the kick-off phase (2).
        while (Emulator.getInt("GameState", "phase") != 2) {
            Emulator.press('5');
        }
        assertEquals(period, Emulator.getInt("GameCanvas", "matchPeriod"));
        QuickMatch.awaitInt("GameState", "subPhase", 4);
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
    }

    @Test
    public void aDrawGoesToExtraTimeAndThenToAShootOutWithAWinner() throws Exception {
        QuickMatch.toKickOff();
        assertTrue((Boolean) Emulator.get("GameCanvas", "shootoutOnDraw"));
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
        // The match starts as the second half, so the first break leads into extra time (period
        // 3).
        Emulator.set("GameCanvas", "matchPeriod", 2);
        endLevel();
        nextPeriod(3);
        // on to the second half of extra time
        Emulator.set("GameCanvas", "matchPeriod", 4);
        endLevel();

        // the shoot-out: the home team kicks first, then the away team
        while (Emulator.getInt("GameState", "phase") != 8) {
            Emulator.press('5');
        }
        // Period 99 marks the shoot-out, and the home team (0) takes the first kick.
        assertEquals(99, Emulator.getInt("GameCanvas", "matchPeriod"));
        assertEquals(0, Emulator.getInt("GameState", "activeTeam"));
        // After one kick the away team is up and the count is 1.
        while (Emulator.getInt("GameState", "activeTeam") != 1) {
            Emulator.press('5');
        }
        assertEquals(1, Emulator.getInt("GameState", "penaltyCount"));

        // on to the away team's fifth kick with the home team 4-2 up (its goals count in the
        // scores: 5-3): whatever the kick does, the home team wins
        Emulator.set("GameState", "penaltyCount", 9);
        // With nine kicks counted, the next (the tenth) is the away team's fifth; 3 + 1 cannot
        // reach 5.
        QuickMatch.set(QuickMatch.team(0), "score", 5);
        QuickMatch.set(QuickMatch.team(1), "score", 3);
        // Allows a minute for the last kick and the report (106).
        long end = System.currentTimeMillis() + 60000L;
        while (Emulator.getInt("GameCanvas", "currentScreen") != 106) {
            assertTrue("the shoot-out ends", System.currentTimeMillis() < end);
            Emulator.press('5');
        }
        assertEquals(10, Emulator.getInt("GameState", "penaltyCount"));
        assertEquals(5, QuickMatch.getInt(QuickMatch.team(0), "score"));
        if (QuickMatch.getInt(QuickMatch.team(1), "score") == 4) {
            // the kick scored: its goal record has minute -1, shown as "Penalty" in the report
            byte[] records = (byte[]) Emulator.get("GameCanvas", "goalRecords");
            // Record 8 starts at byte 8 × 6 = 48. Byte 0 is its side (away) and byte 3 its minute.
            assertEquals(1, records[8 * 6]);
            assertEquals(-1, records[8 * 6 + 3]);
        } else {
            assertEquals(3, QuickMatch.getInt(QuickMatch.team(1), "score"));
        }
    }
}
