import static org.junit.Assert.assertEquals;

/**
 * Plays competitions through the real MIDlet: menus, the draw on 103, and each round with its
 * screens. The user's matches go through the kit, tactics and line-up screens and are forfeited
 * on 139; every other match of a round is computed by the game.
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

    static void awaitScreen(final int target) throws Exception {
        Emulator.await("screen " + target, 20, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screen() == target;
            }
        });
        Thread.sleep(150);
    }

    /** Presses a key and waits for the screen it opens. */
    static void go(int key, int target) throws Exception {
        Emulator.press(key);
        awaitScreen(target);
    }

    /** Competitions (137) → Cup or League (129) → the entry kind, then 110 or 138. */
    static void open(int type, int kind, int target) throws Exception {
        Emulator.openEntry(3, 137);
        for (int i = 0; i < type; i++) {
            Emulator.press(-2);
        }
        go(-5, 129);
        for (int i = 0; i < kind; i++) {
            Emulator.press(-2);
        }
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
        Emulator.press(-5);
        if (Emulator.getInt("GameCanvas", "stageIndex") < 6) {
            Emulator.press(-6);
            Emulator.press(-6);
        }
        awaitScreen(114);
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
                if (s == end && presses > 0) {
                    return matches;
                }
            }
            if (s == 139) {
                matches++;
            }
            Emulator.press(s == 51 ? -7 : -5);
            Emulator.await("a screen after " + s, 20, new Emulator.Condition() {
                public boolean holds() throws Exception {
                    return screen() != s;
                }
            });
        }
    }

    static byte[][] cells() throws Exception {
        return (byte[][]) Emulator.get("GameCanvas", "boardCells");
    }

    /** Every team of cells from..to-1 has played the given number of matches (won, drawn, lost). */
    static void assertPlayed(int from, int to, int matches) throws Exception {
        byte[][] cells = cells();
        for (int i = from; i < to; i++) {
            assertEquals("matches of cell " + i, matches, cells[i][2] + cells[i][3] + cells[i][4]);
        }
    }
}
