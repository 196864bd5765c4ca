import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Cheat mode: Up, Left, Left, Right, Up on the main menu turns it on; then in open play the right
 * soft key opens the debug menu, whose 4 forces a 3-0 win and ends the match to its report.
 */
public class CheatTest {

    @Test
    public void theSequenceTurnsCheatModeOnAndA30EndsTheMatch() throws Exception {
        Emulator.start();
        StartTest.awaitInt("GameCanvas", "screenState", 9);
        Emulator.press(-6);
        StartTest.awaitInt("GameCanvas", "screenState", 8);
        Emulator.press('7');
        StartTest.awaitInt("GameCanvas", "currentScreen", 101);
        // Key codes -1, -3 and -4 are Up, Left and Right, in the order of the sequence above.
        for (int key : new int[] {-1, -3, -3, -4, -1}) {
            Emulator.press(key);
        }
        assertTrue((Boolean) Emulator.get("GameCanvas", "cheatActive"));

        QuickMatch.toKickOff();
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
        // -7 is the right soft key; it opens the debug menu only in open play, hence waiting for
        // phase 0.
        Emulator.press(-7);
        assertTrue((Boolean) Emulator.get("GameCanvas", "debugMenuOpen"));
        Emulator.press('4');
        QuickMatch.awaitInt("GameState", "phase", 9);
        // 5 moves through the end-of-match screens until the report, 106.
        while (Emulator.getInt("GameCanvas", "currentScreen") != 106) {
            Emulator.press('5');
        }
        assertEquals(3, QuickMatch.getInt(QuickMatch.team(0), "score"));
        assertEquals(0, QuickMatch.getInt(QuickMatch.team(1), "score"));
    }
}
