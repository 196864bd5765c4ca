import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class SoundTest {

    private static void play(int track) throws Exception {
        Emulator.call("GameCanvas", "playSound", new Class<?>[] {int.class}, track);
    }

    private static void stop() throws Exception {
        Emulator.call("GameCanvas", "stopSound", new Class<?>[0]);
    }

    /** With sound on, a track starts its own player and stop ends it; with sound off nothing starts. */
    @Test
    public void tracksStartAndStopOnlyWithSoundOn() throws Exception {
        Emulator.start();
        StartTest.awaitInt("GameCanvas", "screenState", 9);
        Player[] players = (Player[]) Emulator.get("GameCanvas", "soundPlayers");
        // The players already exist while the sound question is still showing.
        assertNotNull(players[12]);

        // The sound question answered No: the menu music does not start.
        Emulator.press(-6);
        StartTest.awaitInt("GameCanvas", "screenState", 8);
        play(12);
        // -1 means no track is playing.
        assertEquals(-1, Emulator.getInt("GameCanvas", "currentTrack"));

        // Sound is switched on directly, not through a menu.
        Emulator.set("GameCanvas", "soundOn", Boolean.TRUE);
        play(12);
        assertEquals(12, Emulator.getInt("GameCanvas", "currentTrack"));
        // Playing a new track replaces the current one without a stop in between.
        play(6);
        assertEquals(6, Emulator.getInt("GameCanvas", "currentTrack"));
        stop();
        assertEquals(-1, Emulator.getInt("GameCanvas", "currentTrack"));
        // The stopped player has given up its resources.
        assertEquals(Player.REALIZED, players[6].getState());
    }
}
