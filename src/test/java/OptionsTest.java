import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {

    static boolean flag(String name) throws Exception {
        return (Boolean) Emulator.get("GameCanvas", name);
    }

    /**
     * Toggles changed in Options (120) are saved on leaving and loaded again after a restart (row
     * 0 is also a match setting, which the boot resets, and the sound is asked at each launch).
     */
    @Test
    public void togglesAreKeptAfterARestart() throws Exception {
        Emulator.openEntry(6, 120);
        boolean aim = flag("aimGuideOn");
        boolean radar = flag("radarOn");
        // Goes down to row 1 and toggles it with -4, then to row 2 and toggles it with -3. Row 0
        // is left alone, as the boot resets it.
        Emulator.press(-2);
        Emulator.press(-4);
        Emulator.press(-2);
        Emulator.press(-3);
        assertEquals(!aim, flag("aimGuideOn"));
        assertEquals(!radar, flag("radarOn"));
        // Row 4 opens the help (121), which goes back to the options.
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", 121);
        Emulator.press(-7);
        StartTest.awaitInt("GameCanvas", "currentScreen", 120);
        Emulator.press(-7);
        StartTest.awaitInt("GameCanvas", "currentScreen", 101);

        // The toggles must come back from the record stores, since the restart reloads every
        // class.
        Emulator.restart();
        Emulator.openEntry(6, 120);
        assertEquals(!aim, flag("aimGuideOn"));
        assertEquals(!radar, flag("radarOn"));
    }

    /** The trophy room (125) browses ten trophies both ways; a won one shows its winner. */
    @Test
    public void trophyRoomShowsTheWinners() throws Exception {
        Emulator.openEntry(6, 120);
        // Trophy 9 (the World Cup) won by team 5.
        byte[] won = (byte[]) Emulator.get("GameCanvas", "trophySlots");
        // Trophy 9's entry starts at 9 × 3 = 27: byte 27 marks it won, and byte 28 holds the
        // winner.
        won[27] = 1;
        won[28] = 5;
        // Row 5 opens the trophy room.
        for (int i = 0; i < 5; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", 125);
        // -4 steps forward to 1. -3 twice steps back to 0, then wraps to 9 across the ten
        // trophies.
        Emulator.press(-4);
        assertEquals(1, Emulator.getInt("GameCanvas", "trophyCursor"));
        Emulator.press(-3);
        Emulator.press(-3);
        assertEquals(9, Emulator.getInt("GameCanvas", "trophyCursor"));
        Thread.sleep(300);
        assertEquals("Daganor", ((String[]) Emulator.get("GameCanvas", "teamNames"))[0]);
        Emulator.press(-7);
        StartTest.awaitInt("GameCanvas", "currentScreen", 120);
        Emulator.press(-7);
        StartTest.awaitInt("GameCanvas", "currentScreen", 101);
    }
}
