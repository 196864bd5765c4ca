import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * Fouls, staged in a real match: the referee is held (GameState.transitioning) while a foul is
 * called, then lets the restart run. In the first half the home team defends the goal at -x.
 */
public class FoulTest {

    @Test
    public void aFoulInTheAreaIsAPenaltyAndASecondYellowSendsOff() throws Exception {
        QuickMatch.toKickOff();
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
        // Holding the referee keeps the staged position from being judged as play. The pause lets
        // a frame pass while it is held.
        Emulator.set("GameState", "transitioning", true);
        Thread.sleep(300);
        // This is the game's own array, so reads after the foul see the counts it added: index 4
        // fouls, 6 red cards.
        short[] stats = ((short[][]) Emulator.get("GameCanvas", "matchStatCounts"))[0];
        int fouls = stats[4];
        int reds = stats[6];

        // a home defender, on a yellow card, fouls in his own penalty area
        Object ball = Emulator.get("GameApp", "ball");
        Object fouler = QuickMatch.player(0, 3);
        Emulator.set("Slot", "grabbed", null);
        // -135168 + 20480 = -114688, inside the home team's own area at -x.
        QuickMatch.set(ball, "worldX", -135168 + 20480);
        QuickMatch.set(ball, "worldY", 4096);
        // He is already on one yellow, so this foul's card makes two.
        QuickMatch.set(fouler, "cards", 1);
        Emulator.call("GameState", "foul", new Class<?>[] {Emulator.game("Slot")}, fouler);
        assertEquals(8, Emulator.getInt("GameState", "phase"));
        assertEquals(1, Emulator.getInt("GameState", "activeTeam"));
        // The ball is moved to the penalty spot, and the away team (1) takes the kick.
        assertEquals(-103680, QuickMatch.getInt(ball, "worldX"));
        assertEquals(256, QuickMatch.getInt(ball, "worldY"));

        // his card, shown once the penalty's caption is over, is a second yellow
        QuickMatch.set(fouler, "foulState", 1);
        QuickMatch.set(fouler, "cardState", 1);
        Emulator.set("GameState", "transitioning", false);
        QuickMatch.awaitInt("GameState", "subPhase", 2);
        String text = (String) Emulator.get("GameCanvas", "currentText");
        // The caption's '^' is read as a space to match string 359.
        assertEquals(((String[]) Emulator.get("GameCanvas", "strings"))[359], text.replace('^', ' '));
        assertEquals(2, QuickMatch.getInt(fouler, "cards"));
        assertEquals(1, QuickMatch.getInt(fouler, "status"));
        assertFalse("the player sent off is not drawn", (Boolean) QuickMatch.get(fouler, "visible"));
        assertEquals(fouls + 1, stats[4]);
        assertEquals(reds + 1, stats[6]);
    }
}
