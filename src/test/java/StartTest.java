import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /**
     * Same wait as QuickMatch.awaitInt: poll to the value, then always 600 ms more.
     */
    static void awaitInt(final String cls, final String field, final int value) throws Exception {
        Emulator.await(cls + "." + field + " == " + value, 60, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.getInt(cls, field) == value;
            }
        });
        // Keys are read once the new state has run a few frames.
        Thread.sleep(600);
    }

    /** From launch to the main menu: sound question, title, then the menu cursor. */
    @Test
    public void launchReachesTheMainMenu() throws Exception {
        Emulator.start();
        awaitInt("GameCanvas", "screenState", 9);
        // The cursor starts on No; Up moves it to Yes and the left soft key answers.
        assertEquals(1, Emulator.getInt("GameCanvas", "activeSlot"));
        Emulator.press(-1);
        Emulator.press(-6);
        awaitInt("GameCanvas", "screenState", 8);
        assertTrue((Boolean) Emulator.get("GameCanvas", "soundOn"));
        // 7 leaves the title (screenState 8) for the menu.
        Emulator.press('7');
        awaitInt("GameCanvas", "screenState", 2);
        awaitInt("GameCanvas", "currentScreen", 101);

        // Nine entries, seven shown: the window follows the cursor down and back up.
        for (int i = 0; i < 8; i++) {
            Emulator.press(-2);
        }
        // Eight presses from entry 0 reach the last entry (8). With seven rows shown, the top row
        // is 8 - 6 = 2.
        assertEquals(8, Emulator.getInt("GameCanvas", "activeSlot"));
        assertEquals(2, Emulator.getInt("GameCanvas", "mainMenuTopRow"));
        // Down on the last entry does not wrap.
        Emulator.press(-2);
        assertEquals(8, Emulator.getInt("GameCanvas", "activeSlot"));
        for (int i = 0; i < 8; i++) {
            Emulator.press(-1);
        }
        assertEquals(0, Emulator.getInt("GameCanvas", "activeSlot"));
        assertEquals(0, Emulator.getInt("GameCanvas", "mainMenuTopRow"));

        // Confirming lets the menu footballer shoot before the entry (About) opens.
        for (int i = 0; i < 7; i++) {
            Emulator.press(-2);
        }
        Emulator.press(-5);
        assertTrue((Boolean) Emulator.get("GameCanvas", "choiceConfirmed"));
        // Right after confirming, the menu (101) stays while the footballer shoots. Opening 119
        // then clears choiceConfirmed.
        assertEquals(101, Emulator.getInt("GameCanvas", "currentScreen"));
        awaitInt("GameCanvas", "currentScreen", 119);
        assertFalse((Boolean) Emulator.get("GameCanvas", "choiceConfirmed"));
    }
}
