import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The referee's rules, staged in a real match: while play waits for a restart the ball is put
 * past a line with a given last touch, play is let go on, and the restart that follows is read.
 * In the first half the home team attacks the goal at +x.
 */
public class MatchRulesTest {

    /**
     * The goal lines are at ±GOAL_X, the touch lines at ±TOUCH_Y and the posts at ±POST_Y. A ball
     * 2048 past a line is out.
     */
    private static final int GOAL_X = 135168;
    private static final int TOUCH_Y = 85248;
    private static final int POST_Y = 9216;

    // The ball at (x, y) at rest, last touched by player index of side; then open play, and the
    // phase the referee turns it into.
    private static int stage(int side, int index, int x, int y) throws Exception {
        Object ball = Emulator.get("GameApp", "ball");
        // Zero velocity and height keep the ball where it is put until the referee judges it.
        QuickMatch.set(ball, "velX", 0);
        QuickMatch.set(ball, "velY", 0);
        QuickMatch.set(ball, "velZ", 0);
        QuickMatch.set(ball, "worldZ", 0);
        QuickMatch.set(ball, "worldX", x);
        QuickMatch.set(ball, "worldY", y);
        // The last touch decides which side gets the restart.
        Emulator.set("Slot", "lastTouch", QuickMatch.player(side, index));
        Emulator.set("GameState", "phase", 0);
        // The first phase other than open play (0) is the referee's call.
        Emulator.await("a restart", 10, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.getInt("GameState", "phase") != 0;
            }
        });
        return Emulator.getInt("GameState", "phase");
    }

    private static int score(int side) throws Exception {
        return QuickMatch.getInt(QuickMatch.team(side), "score");
    }

    // From a goal, past its banner and crowd view to the replay, then back to the kick-off.
    private static void toKickOffAfterGoal() throws Exception {
        Emulator.press('5');
        // State 2 comes after the banner and crowd view; -7 then skips the replay.
        QuickMatch.awaitInt("GameCanvas", "screenState", 2);
        Emulator.press(-7);
        QuickMatch.awaitInt("GameState", "phase", 2);
    }

    @Test
    public void goalsOutsAndTheirRestarts() throws Exception {
        // the stadium intro and the presentations watched through their pages, the line-ups skipped
        QuickMatch.toLesson(true);
        // -7 skips the line-ups; the presentations (phase 16) are then paged with 5.
        Emulator.press(-7);
        QuickMatch.awaitInt("GameState", "phase", 16);
        while (Emulator.getInt("GameState", "phase") == 16) {
            Emulator.press('5');
        }
        QuickMatch.awaitInt("GameState", "phase", 2);
        Object ball = Emulator.get("GameApp", "ball");

        // between the posts at +x: a goal for home, recorded, and away kicks off
        assertEquals(1, stage(0, 10, GOAL_X + 2048, POST_Y - 1024));
        assertEquals(1, score(0));
        assertEquals(0, score(1));
        assertEquals(1, Emulator.getInt("GameCanvas", "goalCount"));
        byte[] records = (byte[]) Emulator.get("GameCanvas", "goalRecords");
        assertEquals(0, records[0]);
        assertEquals(0, records[2]);
        // The away team (1) kicks off after a home goal.
        assertEquals(1, Emulator.getInt("GameState", "activeTeam"));
        toKickOffAfterGoal();

        // over a touch line off a home player: away's throw-in on the line
        assertEquals(3, stage(0, 5, 20480, TOUCH_Y + 2048));
        assertEquals(1, Emulator.getInt("GameState", "activeTeam"));
        assertEquals(TOUCH_Y, QuickMatch.getInt(ball, "worldY"));

        // wide of the +x post off a defender (away): home's corner
        assertEquals(5, stage(1, 3, GOAL_X + 2048, POST_Y + 8192));
        assertEquals(0, Emulator.getInt("GameState", "activeTeam"));
        assertEquals(134400, QuickMatch.getInt(ball, "worldX"));
        assertEquals(TOUCH_Y, QuickMatch.getInt(ball, "worldY"));

        // wide of the +x post off an attacker (home): away's goal kick from its keeper
        assertEquals(4, stage(0, 9, GOAL_X + 2048, -POST_Y - 8192));
        assertEquals(1, Emulator.getInt("GameState", "activeTeam"));
        assertEquals(119296, QuickMatch.getInt(ball, "worldX"));
        assertEquals(-10240, QuickMatch.getInt(ball, "worldY"));
        assertEquals(QuickMatch.player(1, 0), Emulator.get("Slot", "selected"));

        // between the posts at -x: a goal for away
        assertEquals(1, stage(1, 9, -GOAL_X - 2048, 0));
        assertEquals(1, score(0));
        assertEquals(1, score(1));
        assertEquals(2, Emulator.getInt("GameCanvas", "goalCount"));
        assertEquals(0, Emulator.getInt("GameState", "activeTeam"));
        toKickOffAfterGoal();
    }
}
