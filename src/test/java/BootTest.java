import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BootTest {

    @Test
    public void theCanvasPaintsTheBootFrames() throws Exception {
        Emulator.start();
        // State 1 is the boot: the logo animation, then one boot step per frame until state 5.
        Emulator.await("the boot to reach the load steps", 60, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.getInt("GameCanvas", "screenState") != 1;
            }
        });
        // Once state 1 is left the boot has loaded its strings; null here means it never got that
        // far.
        assertTrue(Emulator.get("GameCanvas", "strings") != null);
    }
}
