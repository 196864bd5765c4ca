import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The golden goal of challenge 11 (goal type 1024), staged in a quick match: in the first half of
 * extra time at 1-1 the ball is put in the net at +x off a home forward while play waits for the
 * kick-off, and play is let go on.
 */
public class GoldenGoalTest {

    @Test
    public void aGoldenGoalEndsThePeriodAndTheMatch() throws Exception {
        QuickMatch.toKickOff();
        Emulator.set("GameCanvas", "challengeMode", true);
        Emulator.set("GameCanvas", "challengeIndex", 11);
        // Period 3 is the first half of extra time, where the goal is golden.
        Emulator.set("GameCanvas", "matchPeriod", 3);
        QuickMatch.set(QuickMatch.team(0), "score", 1);
        QuickMatch.set(QuickMatch.team(1), "score", 1);
        Object ball = Emulator.get("GameApp", "ball");
        // The ball is just past the +x goal line, centred between the posts, and last touched by
        // home player 10.
        QuickMatch.set(ball, "worldX", 135168 + 2048);
        QuickMatch.set(ball, "worldY", 0);
        Emulator.set("Slot", "lastTouch", QuickMatch.player(0, 10));
        // Open play lets the referee see the goal.
        Emulator.set("GameState", "phase", 0);
        QuickMatch.awaitInt("GameState", "phase", 9);
        assertEquals(2, QuickMatch.getInt(QuickMatch.team(0), "score"));
        // The period stays 3 and is the final one: the golden goal ends the match there.
        assertEquals(3, Emulator.getInt("GameCanvas", "matchPeriod"));
        assertEquals(((String[]) Emulator.get("GameCanvas", "strings"))[350], Emulator.get("GameCanvas", "currentText"));
        assertTrue((Boolean) Emulator.call("GameCanvas", "isFinalPeriod", new Class<?>[0]));
    }
}
