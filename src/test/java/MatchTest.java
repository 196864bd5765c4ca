import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * A whole quick match of the shortest length (2 minutes of play) without extra time, played by
 * its keys: in open play the user's player runs at the opponent goal and shoots (0 held), every
 * restart, goal sequence and break is taken or moved on with 5. The report must show the goals the engine recorded.
 */
public class MatchTest {

    @Test
    public void aQuickMatchIsPlayedToTheReport() throws Exception {
        // false means no extra time, so the match ends after the second half.
        QuickMatch.toKickOff(false);
        Object home = QuickMatch.team(0);
        Object away = QuickMatch.team(1);
        // In the first half the home team attacks +x.
        assertTrue((Boolean) QuickMatch.get(home, "mirrored"));
        assertEquals(1, Emulator.getInt("GameCanvas", "matchPeriod"));
        boolean secondHalfSeen = false;
        // Eight minutes of wall time bound the whole match.
        long end = System.currentTimeMillis() + 8 * 60000L;
        while (Emulator.getInt("GameCanvas", "currentScreen") != 106) {
            assertTrue("the match ends", System.currentTimeMillis() < end);
            int state = Emulator.getInt("GameCanvas", "screenState");
            int phase = Emulator.getInt("GameState", "phase");
            // In open play, keys are held with key() rather than press(): the run lasts 500 ms and
            // the shot is held on 0 for 600 ms.
            if (state == 4 && phase == 0) {
                // toward +x is up-right (3), toward -x down-left (7)
                int run = (Boolean) QuickMatch.get(home, "mirrored") ? '3' : '7';
                Emulator.key("keyPressed", run);
                Thread.sleep(500);
                Emulator.key("keyPressed", '0');
                Thread.sleep(600);
                Emulator.key("keyReleased", '0');
                // Keys are released in the reverse order of pressing.
                Emulator.key("keyReleased", run);
                Thread.sleep(200);
            } else {
                if (state == 4 && phase == 2 && Emulator.getInt("GameCanvas", "matchPeriod") == 2 && !secondHalfSeen) {
                    // half time swapped the ends; the away team kicks off the second half
                    secondHalfSeen = true;
                    // Gives the second half's kick-off a moment before the ends are read.
                    Thread.sleep(300);
                    assertFalse((Boolean) QuickMatch.get(home, "mirrored"));
                    assertTrue((Boolean) QuickMatch.get(away, "mirrored"));
                    assertEquals(1, Emulator.getInt("GameState", "activeTeam"));
                    assertEquals(45, Emulator.getInt("GameCanvas", "minutes"));
                }
                Emulator.press('5');
            }
        }
        assertTrue(secondHalfSeen);
        assertEquals(2, Emulator.getInt("GameCanvas", "matchPeriod"));

        // the report's score is the goals recorded: one 6-byte record per goal, byte 0 its side
        int homeGoals = QuickMatch.getInt(home, "score");
        int awayGoals = QuickMatch.getInt(away, "score");
        byte[] records = (byte[]) Emulator.get("GameCanvas", "goalRecords");
        int[] counted = new int[2];
        for (int i = 0; i < Emulator.getInt("GameCanvas", "goalCount"); i++) {
            // Byte 0 of each record, its side, indexes the count directly: 0 home, 1 away.
            counted[records[i * 6]]++;
        }
        assertEquals(homeGoals, counted[0]);
        assertEquals(awayGoals, counted[1]);
        short[][] stats = (short[][]) Emulator.get("GameCanvas", "matchStatCounts");
        assertTrue("the user's team shot", stats[0][0] > 0);
        // the report's away column reads the away team's flag and stats
        assertEquals(1, Emulator.getInt("GameState", "awaySide"));

        // back to the menu, the home team's record counted
        byte[] history = (byte[]) Emulator.get("GameCanvas", "teamResultCounts");
        // Three cells per team: win, draw, loss. For example, team 4 drawing is cell 3 × 4 + 1 =
        // 13.
        int cell = 3 * ((int[]) Emulator.get("GameCanvas", "currentIds"))[0] + (homeGoals > awayGoals ? 0 : homeGoals == awayGoals ? 1 : 2);
        // This is the game's own array, read before the report is left, so the same array shows
        // the count added on return.
        int before = history[cell];
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 106);
        Emulator.press('5');
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 101);
        assertEquals(before + 1, history[cell]);
    }
}
