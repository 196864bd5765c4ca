import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The World Cup from main menu entry 1: its qualifying group lost, the first match played, the
 * second continued after a restart.
 */
public class WorldCupTest {

    /**
     * The fixed draw puts the first nation in a qualifying group of seven, home and away over 14
     * rounds (two of them byes); the final table (126) then puts the user out.
     */
    @Test
    public void qualifyingGroupLost() throws Exception {
        Competition.openEntry(1, 110);
        Competition.startNew();
        assertEquals(6, Emulator.getInt("GameCanvas", "competitionId"));
        // the table scrolled, left for the fixtures and opened again is drawn again
        Competition.press(-1, "the table scrolled", () -> Emulator.getInt("GameCanvas", "rowOffset") != 0);
        Competition.go(-5, 116);
        Competition.go(-7, 114);
        // screenFrame above 2 shows that 114 has run frames since it was opened again.
        Emulator.await("114 drawn again", 10, () -> Emulator.getInt("GameCanvas", "screenFrame") > 2);
        Competition.playUntil(51);
        Competition.playMatch(false);
        assertEquals(0, Competition.playUntil(114));

        // Continue after a restart: the next match is against the fixture's opponent, its starters
        Emulator.restart();
        Competition.openEntry(1, 110);
        // One row down picks the saved World Cup instead of a new one.
        Competition.down(1);
        Competition.go(-5, 114);
        Competition.playUntil(51);
        Competition.assertOpponentLoaded();
        assertEquals(11, Competition.playUntil(126));
        assertEquals(14, Competition.stage());
        // Group A has eight teams, groups B to G seven; cells 56 and 57 are the two seeded teams.
        Competition.assertPlayed(0, 8, 14);
        for (int group = 1; group < 7; group++) {
            Competition.assertPlayed(group * 8, group * 8 + 7, 12);
        }
        Competition.assertPlayed(56, 58, 0);
        Competition.go(-5, 112);
        Competition.go(-5, 101);
    }

    /**
     * The round's stat lists: list 1 scores each team from its own cell, also past the user's; the
     * finals (stage 15) start the user's squad's lists from zero.
     */
    @Test
    public void statListsScoreTheirOwnTeams() throws Exception {
        Competition.openEntry(1, 110);
        Competition.startNew();
        byte[][] cells = Competition.cells();
        for (int u = 0; u < 56; u++) {
            // Unit u gets u % 20 * 6, at most 19 * 6 = 114, which fits in a byte. List 1 must show
            // u % 20; for example, u = 23 stores 18 and expects 3.
            cells[u][7] = (byte) (u % 20 * 6);
        }
        Emulator.call("GameCanvas", "buildStatLists", new Class<?>[0]);
        int home = Emulator.getInt("GameCanvas", "userSlot");
        for (short[] entry : ((short[][][]) Emulator.get("GameCanvas", "statLists"))[1]) {
            // The unit is the high byte of entry[1]. The user's own entry is not checked.
            int unit = (entry[1] & 0xff00) >> 8;
            if (unit != home) {
                assertEquals("unit " + unit, unit % 20, entry[0]);
            }
        }
        short[] assists = (short[]) Emulator.get("GameCanvas", "squadAssists");
        assists[0] = 2;
        // Stage 15, the finals, clears the user's squad assists on the next build.
        Emulator.set("GameCanvas", "stage", 15);
        Emulator.call("GameCanvas", "buildStatLists", new Class<?>[0]);
        assertEquals(0, assists[0]);
        Emulator.restart();
    }
}
