import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The instant replay after a goal: the frames recorded in play are played back on screen 50
 * (on their own, then stepped with 4 and 6), and the right soft key returns to the match, whose
 * kick-off follows.
 */
public class ReplayTest {

    /**
     * Reads one of GameCanvas's int replay marks: replayStart, replayPos or replayEnd.
     */
    private static int mark(String name) throws Exception {
        return Emulator.getInt("GameCanvas", name);
    }

    @Test
    public void aGoalIsReplayedFromItsRecordingAndPlayGoesOn() throws Exception {
        QuickMatch.toKickOff();
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
        // Lets play run after the kick-off so frames are recorded before the goal.
        Thread.sleep(1500);

        // a goal for home at +x, last touched by its number 10
        Object ball = Emulator.get("GameApp", "ball");
        // The scorer is set before the ball is moved, so it is already in place when the goal is
        // seen.
        Emulator.set("Slot", "lastTouch", QuickMatch.player(0, 10));
        // The same writes run twice. The second pass puts every coordinate back and clears grabbed
        // again.
        for (int i = 0; i < 2; i++) {
            QuickMatch.set(ball, "velX", 0);
            QuickMatch.set(ball, "velY", 0);
            QuickMatch.set(ball, "worldX", 135168 + 2048);
            QuickMatch.set(ball, "worldY", 0);
            QuickMatch.set(ball, "worldZ", 0);
            Emulator.set("Slot", "grabbed", null);
        }
        // Phase 1 means the goal has been counted.
        QuickMatch.awaitInt("GameState", "phase", 1);
        Emulator.press('5');                     // past the goal banner
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 50);

        // recorded packets: [0] length, cursor, 4 shorts per sprite drawn, the length again
        short[] ring = (short[]) Emulator.get("GameCanvas", "replayRing");
        int first = mark("replayStart");
        // A packet is 1 + 1 + 4 per sprite + 1 shorts long, so one sprite gives 7 and two give 11.
        // A length above 4 means at least one sprite.
        int length = ring[first];
        assertTrue("sprites in the first frame", length > 4);
        // Offsets wrap at 2580, the ring's length as the test takes it, because a packet may run
        // past the end of the ring. The last short repeats the length.
        assertEquals(length, ring[(first + length - 1) % 2580]);
        // ring[first + 3] lies in the first sprite's four shorts. Its high byte must be 0.
        assertEquals("a player's sprite", 0, ring[(first + 3) % 2580] >> 8);

        // played on its own to the last frame
        Emulator.await("the replay's end", 30, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) Emulator.get("GameCanvas", "replayPlaying");
            }
        });
        int last = mark("replayPos");
        // When playback stops on its own, the position rests on replayEnd.
        assertEquals(mark("replayEnd"), last);
        // 4 is held for 400 ms with a separate press and release. The position must then move off
        // the last frame.
        Emulator.key("keyPressed", '4');
        Thread.sleep(400);
        Emulator.key("keyReleased", '4');
        assertTrue("stepped back", mark("replayPos") != last);
        Emulator.press('6');
        // Stepping with 6 leaves playback paused.
        assertFalse((Boolean) Emulator.get("GameCanvas", "replayPlaying"));

        Emulator.press(-7);
        QuickMatch.awaitInt("GameCanvas", "screenState", 4);
        QuickMatch.awaitInt("GameState", "phase", 2);
        // After the home goal, the away side (1) kicks off.
        assertEquals(1, Emulator.getInt("GameState", "activeTeam"));
    }
}
