import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Challenges from the list (134) through their briefing (135) to their match, judged and graded
 * on their result screen (136); the best grade is kept in game_sav.
 */
public class ChallengeTest {

    // From the challenge list: the challenge's briefing, then its match, its first restart taken.
    static void start(int challenge) throws Exception {
        open(challenge);
        QuickMatch.awaitInt("GameState", "subPhase", 4);
        // 5 takes the first restart; phase 0 is open play, where the tests change the match state.
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
    }

    // From the challenge list: the challenge's briefing, then its match.
    static void open(int challenge) throws Exception {
        // Each -4 steps the list's cursor once, so challenge n takes n presses from where the list
        // opens.
        for (int i = 0; i < challenge; i++) {
            Emulator.press(-4);
        }
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 135);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 10);
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "screenState", 4);
    }

    static int grade(int challenge) throws Exception {
        // bestRanks holds one grade per challenge; below, 5 follows the loss and 4 the 3-0 win
        // (grade D).
        return ((int[]) Emulator.get("GameCanvas", "bestRanks"))[challenge];
    }

    @Test
    public void aChallengeLostAtFullTimeAndOneWonByAGoalAreGradedAndKept() throws Exception {
        Emulator.openEntry(2, 134);

        // Challenge 1: win from 0-1 down at 80 minutes; full time comes at 0-1.
        start(1);
        assertEquals(80, Emulator.getInt("GameCanvas", "minutes"));
        assertEquals(1, QuickMatch.getInt(QuickMatch.team(1), "score"));
        Emulator.set("GameCanvas", "periodLength", 45);
        // With the period at 45 and half the match length elapsed, full time falls due at once at
        // 0-1.
        Emulator.set("GameCanvas", "periodElapsed", (long) Emulator.getInt("GameCanvas", "matchLengthMillis") / 2);
        QuickMatch.awaitInt("GameState", "phase", 9);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 136);
        // -1 is a lost challenge; the win further down reads 1.
        assertEquals(-1, Emulator.getInt("GameCanvas", "challengeResult"));
        assertEquals(5, grade(1));
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 134);

        // Challenge 3: score 3 before the other team scores. Half time at 1-0 goes on to the second
        // half, score and minute kept; there the third goal (at -x now) wins it at once.
        start(3);
        QuickMatch.set(QuickMatch.team(0), "score", 1);
        // Far past any period length, so the half ends; 5 is then pressed through half time until
        // phase 2.
        Emulator.set("GameCanvas", "periodElapsed", 10000000L);
        while (Emulator.getInt("GameState", "phase") != 2) {
            Emulator.press('5');
        }
        assertEquals(2, Emulator.getInt("GameCanvas", "matchPeriod"));
        QuickMatch.awaitInt("GameState", "subPhase", 4);
        assertEquals(45, Emulator.getInt("GameCanvas", "minutes"));
        assertEquals(1, QuickMatch.getInt(QuickMatch.team(0), "score"));
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "phase", 0);
        QuickMatch.set(QuickMatch.team(0), "score", 2);
        Object ball = Emulator.get("GameApp", "ball");
        QuickMatch.set(ball, "worldY", 0);
        QuickMatch.set(ball, "worldZ", 0);
        Emulator.set("Slot", "lastTouch", QuickMatch.player(0, 10));
        // 2048 past -135168, beyond the goal line at -x in the second half; side 0's player 10 as
        // last touch gives team 0 its third goal.
        QuickMatch.set(ball, "worldX", -135168 - 2048);
        QuickMatch.awaitInt("GameState", "phase", 1);
        assertEquals(1, Emulator.getInt("GameCanvas", "challengeResult"));
        Emulator.press('5');
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 50);
        Emulator.press(-7);                      // the replay closes
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 136);
        assertEquals(4, Emulator.getInt("GameCanvas", "rankLevel"));  // 3-0: grade D
        assertEquals(4, grade(3));

        // Challenge 2 starts in the shoot-out at 1-3 after six kicks: the clock does not end it,
        // and the user's kick decides whether it goes on (2-3) or is lost (1-3).
        Emulator.press(-5);
        QuickMatch.awaitInt("GameCanvas", "currentScreen", 134);
        open(2);
        assertEquals(99, Emulator.getInt("GameCanvas", "matchPeriod"));
        QuickMatch.awaitInt("GameState", "subPhase", 5);
        Emulator.press('5');
        QuickMatch.awaitInt("GameState", "penaltyCount", 7);
        int home = QuickMatch.getInt(QuickMatch.team(0), "score");
        // After the seventh kick, a home score still at 1 means the kick missed and the challenge
        // is lost (phase 9); 2 means it goes on (phase 8).
        assertEquals(home == 1 ? 9 : 8, Emulator.getInt("GameState", "phase"));

        // The restart reloads from game_sav, so grades still present were saved, not only held in
        // memory.
        Emulator.restart();
        Emulator.openEntry(2, 134);
        assertEquals(4, grade(3));
        assertEquals(5, grade(1));
    }
}
