import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Plays competitions through the real MIDlet: menus, the draw on 103, and each round with its
 * screens. The user's matches go through the kit, tactics and line-up screens, then are played
 * (the match's debug menu ends them with a result) or forfeited on 139; every other match of a
 * round is computed by the game.
 */
final class Competition {

    private Competition() {
    }

    static int screen() throws Exception {
        return Emulator.getInt("GameCanvas", "currentScreen");
    }

    static int stage() throws Exception {
        return Emulator.getInt("GameCanvas", "stage");
    }

    /**
     * Presses a key until the condition holds. The game reads a press only if a frame runs while
     * the key is down, which a slow frame can miss; a missed press changes nothing, so it is
     * pressed again.
     */
    static void press(int key, String what, Emulator.Condition done) throws Exception {
        // Up to 8 presses with 3 s each, about 24 s in all, before the wait fails.
        for (int tries = 0; tries < 8; tries++) {
            Emulator.press(key);
            long end = System.currentTimeMillis() + 3000;
            while (System.currentTimeMillis() < end) {
                if (done.holds()) {
                    return;
                }
                Thread.sleep(20);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Presses a key and waits for the screen it opens. */
    static void go(int key, final int target) throws Exception {
        press(key, "screen " + target, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screen() == target;
            }
        });
        // A new screen may not read keys in its first frames; the pause keeps the next press from
        // being lost.
        Thread.sleep(150);
    }

    /**
     * To the main menu (from launch, a restart or a screen of the menus), types the cheat code
     * 2-4-4-6-2 there (the match's debug menu then ends a match with a result), and opens an
     * entry: 1 World Cup (110), 3 Competitions (137).
     */
    static void openEntry(int entry, int target) throws Exception {
        if (Emulator.ended()) {
            Emulator.restart();
        }
        // Already on the main menu (state 2, screen 101) skips the launch path; otherwise the boot
        // is waited out first.
        if (Emulator.getInt("GameCanvas", "screenState") != 2 || screen() != 101) {
            StartTest.awaitInt("GameCanvas", "screenState", 9);
            Emulator.press(-6);
            StartTest.awaitInt("GameCanvas", "screenState", 8);
            Emulator.press('7');
            StartTest.awaitInt("GameCanvas", "currentScreen", 101);
        }
        // A missed key restarts the code: # (no part of it) puts it back to its start.
        while (!(Boolean) Emulator.get("GameCanvas", "cheatActive")) {
            Emulator.press('#');
            for (char key : "24462".toCharArray()) {
                Emulator.press(key);
            }
        }
        down(entry);
        go(-5, target);
    }

    /** Moves a menu's cursor down to the given entry. */
    static void down(int entry) throws Exception {
        for (int i = 0; i < entry; i++) {
            // activeSlot counts from 0 at the top, so after the i-th press the cursor should be on
            // i + 1.
            final int slot = i + 1;
            press(-2, "entry " + slot, new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return Emulator.getInt("GameCanvas", "activeSlot") == slot;
                }
            });
        }
    }

    /** Competitions (137) → Cup or League (129) → the entry kind, then 110 or 138. */
    static void open(int type, int kind, int target) throws Exception {
        openEntry(3, 137);
        down(type);
        go(-5, 129);
        down(kind);
        go(-5, target);
    }

    /**
     * 110 New → rules 123 → settings 102 → 103, where the user takes the first team of the grid
     * and the game draws the rest; ends on the first round's overview 114.
     */
    static void startNew() throws Exception {
        go(-5, 123);
        go(-5, 102);
        go(-5, 103);
        // Competitions from id 6 on go from 103 straight to the overview, with no draw.
        if (Emulator.getInt("GameCanvas", "competitionId") >= 6) {
            go(-5, 114);
            return;
        }
        // -5 takes the first team; -6 then runs the draw until every entrant is placed.
        press(-5, "a team in hand", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return (Boolean) Emulator.get("GameCanvas", "showingDraw");
            }
        });
        press(-6, "the draw", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.getInt("GameCanvas", "placedCount") == Emulator.getInt("GameCanvas", "entrantCount");
            }
        });
        go(-6, 114);
    }

    /**
     * The user's match from the line-up screen 51: loaded, its intro skipped and kicked off with
     * 5; in open play the debug menu (right soft key) ends it 3-0 (key 4) or 0-3 (key 6). Returns
     * on the match report 106.
     */
    static void playMatch(boolean win) throws Exception {
        press(-6, "the match", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // Leaving state 2 means the match is loading; state 10 is its intro.
                return Emulator.getInt("GameCanvas", "screenState") != 2;
            }
        });
        StartTest.awaitInt("GameCanvas", "screenState", 10);
        press(-5, "the match to start", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.getInt("GameCanvas", "screenState") != 10;
            }
        });
        // One 90 s budget covers both reaching open play and reaching the report.
        long end = System.currentTimeMillis() + 90000;
        while (!(Boolean) Emulator.get("GameCanvas", "debugMenuOpen")) {
            assertTrue("open play", System.currentTimeMillis() < end);
            // -7 opens the debug menu only in open play (state 4, phase 0); anywhere else 5 moves
            // the match on.
            boolean open = Emulator.getInt("GameCanvas", "screenState") == 4 && Emulator.getInt("GameState", "phase") == 0;
            Emulator.press(open ? -7 : '5');
        }
        Emulator.press(win ? '4' : '6');
        while (screen() != 106 || Emulator.getInt("GameCanvas", "screenState") != 2) {
            assertTrue("the report", System.currentTimeMillis() < end);
            if (Emulator.getInt("GameCanvas", "screenState") == 4) {
                // A missed result key leaves the menu open, so it is sent again; other state-4
                // screens are passed with 5.
                Emulator.press((Boolean) Emulator.get("GameCanvas", "debugMenuOpen") ? (win ? '4' : '6') : '5');
            }
            Thread.sleep(100);
        }
        assertEquals(win ? 3 : 0, score(0));
        assertEquals(win ? 0 : 3, score(1));
        // keys are read once the menus have run a few frames
        Thread.sleep(600);
    }

    static int score(int side) throws Exception {
        // Read as Number so the check does not depend on the score field's exact integer type.
        return ((Number) QuickMatch.get(QuickMatch.team(side), "score")).intValue();
    }

    /**
     * Plays on from the screen shown until one of the given screens: the user's matches are
     * forfeited (Back on the line-up screen 51, then Yes on 139), every other screen is
     * confirmed. Returns the number of matches forfeited.
     */
    static int playUntil(int... ends) throws Exception {
        int matches = 0;
        for (int presses = 0;; presses++) {
            final int s = screen();
            for (int end : ends) {
                // presses > 0 lets the call start on one of the end screens and still move past
                // it.
                if (s == end && presses > 0) {
                    return matches;
                }
            }
            // 139 is the forfeit confirmation, reached only from a user's match, so each visit
            // counts one match.
            if (s == 139) {
                matches++;
            }
            // On the line-up screen 51 Back (-7) leads to the forfeit; every other screen is
            // confirmed with -5.
            press(s == 51 ? -7 : -5, "a screen after " + s, new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return screen() != s;
                }
            });
        }
    }

    static byte[][] cells() throws Exception {
        return (byte[][]) Emulator.get("GameCanvas", "teamStats");
    }

    /** Every team of cells from..to-1 has played the given number of matches (won, drawn, lost). */
    static void assertPlayed(int from, int to, int matches) throws Exception {
        byte[][] cells = cells();
        for (int i = from; i < to; i++) {
            // Columns 2, 3 and 4 hold won, drawn and lost; their sum is the matches played.
            assertEquals("matches of cell " + i, matches, cells[i][2] + cells[i][3] + cells[i][4]);
        }
    }

    /** Side 1 holds the fixture's opponent: its first eleven names, read from the team's data. */
    static void assertOpponentLoaded() throws Exception {
        // currentIds[1] is side 1's cell; slotTeams maps that cell to the team whose names are
        // read.
        int cell = ((int[]) Emulator.get("GameCanvas", "currentIds"))[1];
        int opponent = ((short[]) Emulator.get("GameCanvas", "slotTeams"))[cell];
        String[] squad = ((String[][]) Emulator.get("GameCanvas", "slotNames"))[1];
        for (int s = 0; s < 11; s++) {
            assertEquals(Emulator.call("GameCanvas", "readPlayerName", new Class<?>[] {int.class, int.class}, opponent, s),
                    squad[s]);
        }
    }
}
