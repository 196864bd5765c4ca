import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The three cups from Competitions → Cup, each lost in its group stage: the user's first match is
 * played (and lost 0-3), the others forfeited.
 */
public class CupTest {

    /** Plays the group stage to the final table (126), then out (112) and back to 101. */
    static void loseGroupStage(int forfeits, int teams, int matches) throws Exception {
        // Only the first match is played, so the forfeits on the way to 126 are the matches after
        // it: 2 of 3, or 5 of 6.
        assertEquals(forfeits, Competition.playUntil(126));
        Competition.assertPlayed(0, teams, matches);
        byte[] own = Competition.cells()[Emulator.getInt("GameCanvas", "userSlot")];
        // Row of the user's slot: cell 1 holds points and cell 4 losses, so losing every match
        // leaves 0 and all the matches.
        assertEquals("no points", 0, own[1]);
        assertEquals("all lost", matches, own[4]);
        Competition.go(-5, 112);
        Competition.go(-5, 101);
    }

    /** 32 teams in 8 groups of four: three rounds, then the user is out. */
    @Test
    public void grandCupGroupStage() throws Exception {
        Competition.open(0, 0, 110);
        Competition.startNew();
        assertEquals(1, Emulator.getInt("GameCanvas", "competitionId"));
        assertEquals(32, Emulator.getInt("GameCanvas", "entrantCount"));
        // The user's first fixture is played here; every later one is forfeited.
        Competition.playUntil(51);
        Competition.playMatch(false);
        loseGroupStage(2, 32, 3);
    }

    /** Home and away groups: six rounds before the two-legged ties. */
    @Test
    public void eliteCupGroupStageHomeAndAway() throws Exception {
        Competition.open(0, 2, 110);
        Competition.startNew();
        assertEquals(3, Emulator.getInt("GameCanvas", "competitionId"));
        Competition.playUntil(51);
        Competition.playMatch(false);
        loseGroupStage(5, 32, 6);
    }

    /**
     * 16 teams: after one round the phone ends the game; on the next launch the cup continues
     * from 110 where it stood, its next match against the fixture's opponent, and its groups end.
     */
    @Test
    public void starCupContinuesAfterARestart() throws Exception {
        Competition.open(0, 1, 110);
        Competition.startNew();
        assertEquals(16, Emulator.getInt("GameCanvas", "entrantCount"));
        Competition.playUntil(51);
        Competition.playMatch(false);
        // No forfeit comes before the first round's overview (114), and the stage count stands at
        // one round.
        assertEquals(0, Competition.playUntil(114));
        assertEquals(1, Competition.stage());
        Competition.assertPlayed(0, 16, 1);
        int home = Emulator.getInt("GameCanvas", "userSlot");
        // Copies are taken now, so the checks after the restart compare with the cup as it stood
        // before it.
        short[] teams = ((short[]) Emulator.get("GameCanvas", "slotTeams")).clone();
        byte[] table = Competition.cells()[home].clone();

        Emulator.restart();
        Competition.open(0, 1, 110);
        // The in-memory record stores outlast the restart, so the saved cup can be continued.
        assertTrue((Boolean) Emulator.get("GameCanvas", "canContinue"));
        Competition.down(1);
        Competition.go(-5, 114);
        assertEquals(1, Competition.stage());
        assertEquals(home, Emulator.getInt("GameCanvas", "userSlot"));
        assertArrayEquals(teams, (short[]) Emulator.get("GameCanvas", "slotTeams"));
        assertArrayEquals(table, Competition.cells()[home]);
        // the next match is against the fixture's opponent, its starters
        Competition.playUntil(51);
        Competition.assertOpponentLoaded();
        loseGroupStage(2, 16, 3);
    }
}
