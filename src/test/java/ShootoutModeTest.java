/*
 * Plays a penalty shoot-out through the real MIDlet's keys and checks its result. A cup is opened
 * and left for the main menu (101); screen 137 then leads through the team picker (103) and kits
 * (104) straight into a match that starts at period 99 and phase 8. The user's kicks are pressed
 * until phase 9, and the score, kick count and per-kick record must agree.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The penalty shoot-out mode (Competitions entry 2), after a cup's draw: teams picked, the
 * shoot-out alone, a winner.
 */
public class ShootoutModeTest {

    @Test
    public void theShootoutModeEndsWithAWinnerOnTheReport() throws Exception {
        Competition.open(0, 1, 110);
        Competition.startNew();
        Competition.go(-7, 101);
        Emulator.openEntry(3, 137);
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 103);
        assertFalse("the team picker, not the draw", (Boolean) Emulator.get("GameCanvas", "showingDraw"));
        Emulator.press(-5);                      // home team
        Emulator.press(-5);                      // away team
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 104);
        Emulator.press(-5);                      // kits; no settings, tactics or line-up
        QuickMatch.awaitInt("GameCanvas", "screenState", 10);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 4);
        assertEquals(99, Emulator.getInt("GameCanvas", "matchPeriod"));
        assertEquals(8, Emulator.getInt("GameState", "phase"));

        // the user's team kicks with 5, the other by itself, until one side cannot be caught
        Emulator.await("the shoot-out's end", 300, new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Presses 5 only while phase 8 waits at sub-phase 5; the other kicks run without
                // keys.
                if (Emulator.getInt("GameState", "phase") == 8 && Emulator.getInt("GameState", "subPhase") == 5) {
                    Emulator.press('5');
                }
                return Emulator.getInt("GameState", "phase") == 9;
            }
        });
        int home = QuickMatch.getInt(QuickMatch.team(0), "score");
        int away = QuickMatch.getInt(QuickMatch.team(1), "score");
        int kicks = Emulator.getInt("GameState", "penaltyCount");
        assertNotEquals(home, away);
        assertTrue(kicks >= 6);
        boolean[] scored = (boolean[]) Emulator.get("GameState", "penaltyScored");
        int goals = 0;
        // Only the first penaltyCount flags count. For example, home 3 of 4 and away 1 of 3 give 7
        // kicks and 4 goals, which must equal 3 + 1, so the team scores hold shoot-out goals
        // alone.
        for (int i = 0; i < kicks; i++) {
            goals += scored[i] ? 1 : 0;
        }
        assertEquals(home + away, goals);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 106);
        // The report screen (106) leaves the home score as it was at phase 9.
        assertEquals(home, QuickMatch.getInt(QuickMatch.team(0), "score"));
    }
}
