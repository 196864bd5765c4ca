import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The leagues from Competitions → League, each season played to its end: the user's first match
 * is played (and lost 0-3), the others forfeited.
 */
public class LeagueTest {

    /** Plays rounds until the overview after the given round. */
    static void playRounds(int rounds) throws Exception {
        Competition.playUntil(51);
        Competition.playMatch(false);
        // stage() counts rounds played; each pass reaches the next overview (114).
        while (Competition.stage() < rounds) {
            Competition.playUntil(114);
        }
    }

    /**
     * Two divisions of 16, one round robin each. The last placed user ends the season in
     * division B (relegated from A or last in B), and the next season starts.
     */
    @Test
    public void clubLeagueSeason() throws Exception {
        Competition.open(1, 0, 110);
        Competition.startNew();
        assertEquals(4, Emulator.getInt("GameCanvas", "competitionId"));
        // 15 rounds: each of 16 teams meets the other 15 once.
        playRounds(15);
        Competition.assertPlayed(0, 32, 15);
        Competition.go(-5, 123);
        int home = Emulator.getInt("GameCanvas", "userSlot");
        // Slots 16..31 of the 32 form division B.
        assertTrue("division B", home >= 16);
        Competition.go(-5, 114);
        // A new season starts with the stage and the table back at 0.
        assertEquals(0, Competition.stage());
        Competition.assertPlayed(0, 32, 0);
        Competition.go(-7, 101);
    }

    /** The 18-team national league: home and away over 34 rounds. */
    @Test
    public void islandLeagueSeason() throws Exception {
        Competition.open(1, 1, 138);
        Competition.down(4);
        Competition.go(-5, 110);
        Competition.startNew();
        assertEquals(18, Emulator.getInt("GameCanvas", "entrantCount"));
        // 34 rounds = 17 opponents × 2.
        playRounds(34);
        Competition.assertPlayed(0, 18, 34);
        byte[] own = Competition.cells()[Emulator.getInt("GameCanvas", "userSlot")];
        assertEquals("all lost", 34, own[4]);
        Competition.go(-5, 123);
        // Last of 18, counted from 0.
        assertEquals(17, Emulator.getInt("GameCanvas", "userRank"));
        Competition.go(-5, 114);
        assertEquals(0, Competition.stage());
        Competition.go(-7, 101);
    }
}
