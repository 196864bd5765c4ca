/*
 * Opens screen 103 through main-menu entry 0, checks that the ends of the team range start locked,
 * types the four digits, then asks the running game whether each team from 77 to 85 is still
 * locked.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The key combination 0, 1, 3, 0 on the team screen unlocks the locked teams 77 to 85. */
public class ComboUnlockTest {

    /**
     * Calls GameCanvas.isTeamLocked inside the running game, passing the team number as its single
     * int argument.
     */
    private static boolean locked(int team) throws Exception {
        return (Boolean) Emulator.call("GameCanvas", "isTeamLocked", new Class<?>[] {int.class}, team);
    }

    @Test
    public void theCombinationUnlocksTeams77To85() throws Exception {
        Emulator.openEntry(0, 103);
        // Both ends start locked, so the loop below shows that the keys changed the lock rather
        // than finding it already off.
        assertEquals(true, locked(77));
        assertEquals(true, locked(85));
        for (int key : new int[] {'0', '1', '3', '0'}) {
            Emulator.press(key);
        }
        for (int team = 77; team <= 85; team++) {
            assertEquals("team " + team, false, locked(team));
        }
    }
}
