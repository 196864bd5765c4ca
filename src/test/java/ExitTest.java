import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ExitTest {

    /** Main menu entry 8 asks Yes/No: No goes back to the menu, Yes ends the MIDlet. */
    @Test
    public void exitAsksThenEndsTheMidlet() throws Exception {
        Emulator.openEntry(8, 124);
        // The dialog opens on its second choice (slot 1), No, so pressing -5 right away returns to
        // the menu.
        assertEquals(1, Emulator.getInt("GameCanvas", "activeSlot"));
        Emulator.press(-5);
        StartTest.awaitInt("GameCanvas", "currentScreen", 101);
        assertFalse(Emulator.ended());

        Emulator.openEntry(8, 124);
        // -1 moves to Yes before it is taken.
        Emulator.press(-1);
        Emulator.press(-5);
        Emulator.await("the MIDlet to end", 10, Emulator::ended);
        assertFalse((Boolean) Emulator.get("GameCanvas", "isRunning"));
    }

    /** Main menu entry 5 opens the promotion panel; its close (right soft key) returns to the menu. */
    @Test
    public void moreGamesClosesBackToTheMenu() throws Exception {
        Emulator.openEntry(5, 132);
        assertTrue((Boolean) Emulator.get("GameCanvas", "blinkDisabled"));
        // Pressing -5 leaves the panel open; only the right soft key closes it.
        Emulator.press(-5);
        assertEquals(132, Emulator.getInt("GameCanvas", "currentScreen"));
        Emulator.press(-7);
        StartTest.awaitInt("GameCanvas", "currentScreen", 101);
    }
}
