import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TeamSetupTest {

    static int[] ids() throws Exception {
        return (int[]) Emulator.get("GameCanvas", "currentIds");
    }

    /**
     * A quick match set up from main menu entry 0: team selection (103) refuses a locked team,
     * then the kit (104), the settings (102) with a ball picked, a formation change in the tactics
     * (105) that reaches the team, a swap with the bench in the line-up (51), and the kits picked
     * on 104 worn at kick-off.
     */
    @Test
    public void quickMatchSetUp() throws Exception {
        Emulator.openEntry(0, 103);
        assertEquals(95, Emulator.getInt("GameCanvas", "colEnd"));
        // Page 5 holds the locked teams 77..85: the pick is refused.
        for (int i = 0; i < 5; i++) {
            // Five presses of 3 page forward to page 5. Later, one press of 1 goes back to page 4.
            Emulator.press('3');
        }
        assertEquals(77, ids()[0]);
        Emulator.press(-5);
        // After a locked pick the screen stays on 103, with the home side (0) still picking.
        assertEquals(103, Emulator.getInt("GameCanvas", "currentScreen"));
        assertEquals(0, Emulator.getInt("GameCanvas", "activeSide"));
        // Page 4 starts with team 64: both sides pick, the opponent next to it.
        Emulator.press('1');
        Emulator.press(-5);
        assertEquals(1, Emulator.getInt("GameCanvas", "activeSide"));
        Emulator.press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", 104);
        assertEquals(64, ids()[0]);
        assertEquals(65, ids()[1]);
        Emulator.press(-4);
        // Right on the kits screen sets kitSelection to 1.
        assertEquals(1, Emulator.getInt("GameCanvas", "kitSelection"));
        Emulator.press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", 102);
        // The ball picked on row 8 is kept while the cursor goes back up past the weather (row 4).
        for (int i = 0; i < 8; i++) {
            Emulator.press(-2);
        }
        // Left on row 8 sets ballType to 0.
        Emulator.press(-4);
        assertEquals(0, Emulator.getInt("GameCanvas", "ballType"));
        for (int i = 0; i < 8; i++) {
            Emulator.press(-1);
        }
        assertEquals(0, Emulator.getInt("GameCanvas", "ballType"));
        Emulator.press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", 105);
        // 102 built the kits picked on 104 again in the match's light: players' slots 6 and 28.
        int[] homeKit = pals()[6].clone();
        int[] awayKit = pals()[28].clone();

        // Team 64 plays formation 0 (4-4-2); Right takes formation 1 (4-3-3).
        Emulator.press(-4);
        Object home = Emulator.get("GameState", "homeTeam");
        assertEquals(1, home.getClass().getField("position").getInt(home));
        assertEquals("4-3-3", ((String[]) Emulator.get("GameCanvas", "formationNames"))[0]);
        Object[] players = (Object[]) home.getClass().getField("players").get(home);
        // Roles rise through the line-up: 0, 1, 2 and 3 for players 0, 4, 5 and 10. posX rises the
        // same way.
        assertEquals(0, role(players[0]));
        assertEquals(1, role(players[4]));
        assertEquals(2, role(players[5]));
        assertEquals(3, role(players[10]));
        assertTrue(pos(players[0]) < pos(players[4]) && pos(players[4]) < pos(players[10]));

        Emulator.press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", 51);
        String[] names = ((String[][]) Emulator.get("GameCanvas", "slotNames"))[0];
        String starter = names[1];
        String bench = names[12];
        // The first key wakes the cursor on row 0; 5 picks row 1, then 5 on row 12 swaps.
        Emulator.press(-2);
        Emulator.press(-2);
        Emulator.press(-5);
        for (int i = 0; i < 11; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        // slotNames is read live, so the swap shows in the same array.
        assertEquals(bench, names[1]);
        assertEquals(starter, names[12]);

        // The line-up is already open, so only its play step and the lesson remain.
        QuickMatch.lineUpToLesson();
        QuickMatch.lessonToKickOff();
        assertArrayEquals(homeKit, pals()[6]);
        assertArrayEquals(awayKit, pals()[28]);
    }

    static int[][] pals() throws Exception {
        return (int[][]) QuickMatch.get(Emulator.get("Hud", "playerSprite"), "pals");
    }

    static int role(Object slot) throws Exception {
        return slot.getClass().getField("role").getInt(slot);
    }

    static int pos(Object slot) throws Exception {
        return slot.getClass().getField("posX").getInt(slot);
    }
}
