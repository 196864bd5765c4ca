import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A title unlocks the first locked team (77), announced on 113 and kept after a restart. */
public class UnlockTest {

    static boolean locked(int team) throws Exception {
        return (Boolean) Emulator.call("GameCanvas", "isTeamLocked", new Class<?>[] {int.class}, team);
    }

    /** The Star Cup won: every match of the user played and won 3-0, three groups rounds and three ties. */
    @Test
    public void starCupTitleUnlocksATeam() throws Exception {
        Competition.open(0, 1, 110);
        Competition.startNew();
        assertTrue(locked(77));
        int matches = 0;
        // The loop goes on while playUntil returns 0 and the line-up (51) is showing. It ends at
        // the trophy (113) or at any other screen.
        while (Competition.playUntil(51, 113) == 0 && Competition.screen() == 51) {
            Competition.playMatch(true);
            matches++;
        }
        // Six matches: three group rounds and three ties.
        assertEquals(6, matches);
        assertEquals(-1, Competition.stage());

        // The trophy, then the new team's message, then the main menu.
        assertTrue((Boolean) Emulator.get("GameCanvas", "confirmPending"));
        assertEquals(77, Emulator.getInt("GameCanvas", "unlockedTeam"));
        Competition.press(-5, "the new team's message", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) Emulator.get("GameCanvas", "confirmDone");
            }
        });
        Competition.go(-5, 101);
        assertFalse(locked(77));
        // Only the first locked team opens; 78 stays locked.
        assertTrue(locked(78));
        int team = ((short[]) Emulator.get("GameCanvas", "slotTeams"))[Emulator.getInt("GameCanvas", "userSlot")];

        // Kept by lockinfo and game_sav: the team stays unlocked, the cup in its trophy slot (1).
        Emulator.restart();
        Competition.openEntry(3, 137);
        assertFalse(locked(77));
        byte[] trophies = (byte[]) Emulator.get("GameCanvas", "trophySlots");
        assertEquals(1, trophies[3]);
        // The team id is stored low byte first. Masking with 0xff stops bytes above 127 from going
        // negative. For example, 4 and 1 give 4 | 1 << 8 = 260.
        assertEquals(team, (trophies[4] & 0xff) | (trophies[5] & 0xff) << 8);
    }
}
