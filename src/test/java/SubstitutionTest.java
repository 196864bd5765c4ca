import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * Substitutions in a match, made from the pause menu's line-up: three bench players come on when
 * the line-up is left, a fourth is refused.
 */
public class SubstitutionTest {

    // Moves the line-up's cursor to row and presses 5 there.
    private static void pick(int row) throws Exception {
        // Steps Down (-2) or Up (-1) toward row, reading activeSlot again each time. A row the
        // cursor can never reach would loop forever.
        while (Emulator.getInt("GameCanvas", "activeSlot") != row) {
            Emulator.press(Emulator.getInt("GameCanvas", "activeSlot") < row ? -2 : -1);
        }
        Emulator.press(-5);
    }

    private static void openLineUp() throws Exception {
        // Expects the pause menu (3). One row down and 5 open its line-up (51).
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 3);
        Emulator.press(-2);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 51);
    }

    @Test
    public void threeSubstitutionsComeOnAndAFourthIsRefused() throws Exception {
        QuickMatch.toKickOff();
        String[] names = ((String[][]) Emulator.get("GameCanvas", "slotNames"))[0];
        // The bench's String objects are kept before any swap, so assertSame can check that the
        // same names moved.
        String[] bench = {names[15], names[16], names[17]};
        String eighth = names[8];
        // The left soft key pauses the match.
        Emulator.press(-6);
        openLineUp();
        // starters 5, 6 and 7 for bench players 15, 16 and 17, then 8 for 18: one too many
        for (int k = 0; k < 4; k++) {
            pick(5 + k);
            pick(15 + k);
        }
        byte[] links = (byte[]) Emulator.get("GameCanvas", "lineupOrder");
        // Slot 5 now links to 15. Slot 8 still links to itself after the fourth swap was refused.
        assertEquals(15, links[5]);
        assertEquals(8, links[8]);

        // back to the pause menu: they come on in their starters' places on the pitch
        Emulator.press(-7);
        openLineUp();
        assertEquals(0, ((byte[]) Emulator.get("GameCanvas", "substitutionsLeft"))[0]);
        byte[] records = (byte[]) Emulator.get("GameCanvas", "squadRecords");
        String[] scorers = (String[]) Emulator.get("GameCanvas", "homePlaceNames");
        for (int k = 0; k < 3; k++) {
            Object p = QuickMatch.player(0, 5 + k);
            assertEquals(0, QuickMatch.getInt(p, "status"));
            assertSame(bench[k], names[QuickMatch.getInt(p, "nameIndex")]);
            assertSame(bench[k], scorers[5 + k]);
            // Palettes come from 14-byte squad records, byte 9. For slot 5 that is records[5 * 14
            // + 9] = records[79].
            assertEquals(records[(5 + k) * 14 + 9], QuickMatch.getInt(p, "palette"));
        }
        // the fourth, tried again, is refused
        pick(8);
        pick(18);
        Emulator.press(-7);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 3);
        assertSame(eighth, names[8]);
        assertEquals(8, ((byte[]) Emulator.get("GameCanvas", "lineupOrder"))[8]);

        // resume: the match goes on
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 4);
    }
}
