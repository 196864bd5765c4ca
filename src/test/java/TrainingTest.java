import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The attack lesson of the training (131), step by step to its end and back to the training
 * menu; then the first quick match's lesson, whose end starts the match and is kept; then free
 * training after a lesson left with the right soft key.
 */
public class TrainingTest {

    /**
     * Waits for message text, leaves it up 1 s, then closes it with the left soft key. The wait
     * ends when the message is hidden or replaced, since the next message can follow at once.
     */
    static void closeMessage(final int text) throws Exception {
        QuickMatch.awaitInt("GameState", "messageId", text);
        Thread.sleep(1000);
        Emulator.press(-6);
        Emulator.await("message " + text + " to close", 10, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) Emulator.get("GameState", "messageShown") || Emulator.getInt("GameState", "messageId") != text;
            }
        });
    }

    static Object controlled() throws Exception {
        return Emulator.get("GameState", "controlled");
    }

    // The ball is put at the feet of the player under the keys.
    static void ballToControlled() throws Exception {
        Object ball = Emulator.get("GameApp", "ball");
        QuickMatch.set(ball, "velX", 0);
        QuickMatch.set(ball, "velY", 0);
        // Only x and y are copied; worldZ and the player are left as they were.
        QuickMatch.set(ball, "worldY", QuickMatch.getInt(controlled(), "worldY"));
        QuickMatch.set(ball, "worldX", QuickMatch.getInt(controlled(), "worldX"));
    }

    @Test
    public void theAttackLessonEndsBackAtTheTrainingMenu() throws Exception {
        Emulator.openEntry(4, 131);
        Emulator.press(-5);                      // Attack lesson
        QuickMatch.awaitInt("GameCanvas", "screenState", 10);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 4);
        assertEquals(6, Emulator.getInt("GameCanvas", "trainingMode"));
        closeMessage(403);
        QuickMatch.awaitInt("GameState", "messageId", 404);   // the view is on the ball put down
        assertTrue((Boolean) QuickMatch.get(Emulator.get("GameApp", "ball"), "visible"));
        closeMessage(404);                       // run to the ball
        ballToControlled();
        closeMessage(405);                       // pass it with 5
        // The passer is taken before the pass, because controlled may change once the pass is
        // made.
        Object passer = controlled();
        Emulator.await("a team-mate to take the pass", 30, new Emulator.Condition() {
            public boolean holds() throws Exception {
                // 5 is pressed only while message 405 shows and the passer still holds the ball.
                // subPhase 3 ends the wait.
                if (Emulator.getInt("GameState", "messageId") == 405 && Emulator.get("Slot", "grabbed") == passer) {
                    Emulator.press('5');
                }
                return Emulator.getInt("GameState", "subPhase") == 3;
            }
        });
        closeMessage(407);                       // run toward goal
        // 135168 / 2 + 8192 = 67584 + 8192 = 75776.
        QuickMatch.set(controlled(), "worldX", 135168 / 2 + 8192);
        ballToControlled();
        closeMessage(408);                       // shoot
        assertEquals(11, Emulator.getInt("GameState", "screenId"));
        Object ball = Emulator.get("GameApp", "ball");
        QuickMatch.set(ball, "worldY", 0);
        // The ball is put 2048 past 135168 on x, the same place as the goal in ReplayTest.
        QuickMatch.set(ball, "worldX", 135168 + 2048);
        closeMessage(410);
        closeMessage(413);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 131);
        QuickMatch.awaitInt("GameCanvas", "screenState", 2);

        // The first quick match begins with the lesson of nextLesson (0: attack); its end starts the
        // match, and the next quick match's lesson is the defence one.
        Emulator.press(-7);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 101);
        QuickMatch.toLesson(true);
        assertEquals(0, Emulator.getInt("GameState", "opponentType"));
        closeMessage(403);
        closeMessage(404);
        // Both values are set by hand to skip the rest of the lesson. Message 413 then closes it
        // as at the attack lesson's end.
        Emulator.set("GameState", "subPhase", 98);
        Emulator.set("GameState", "phase", 10);
        closeMessage(413);
        QuickMatch.awaitInt("GameCanvas", "trainingMode", 0);
        QuickMatch.awaitInt("GameState", "phase", 11);
        assertEquals(1, Emulator.getInt("GameCanvas", "nextLesson"));
        // nextLesson is still 1 after a restart, so it is stored.
        Emulator.restart();
        Emulator.openEntry(4, 131);
        assertEquals(1, Emulator.getInt("GameCanvas", "nextLesson"));

        // A lesson left with the right soft key, then free training: in play, no message shown.
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 10);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameState", "messageId", 403);
        // The right soft key leaves the lesson for the training menu (screenState 2).
        Emulator.press(-7);
        QuickMatch.awaitInt("GameCanvas", "screenState", 2);
        // Two rows down is free training, which runs with trainingMode 2.
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 10);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 4);
        assertEquals(2, Emulator.getInt("GameCanvas", "trainingMode"));
        assertFalse((Boolean) Emulator.get("GameState", "messageShown"));
    }
}
