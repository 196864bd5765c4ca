import java.lang.reflect.Field;

/**
 * Plays the real MIDlet by its keys from launch to a quick match of the shortest length, waiting
 * at its first kick-off (the home team, the user's, to kick), and reads the match's objects.
 */
final class QuickMatch {

    private QuickMatch() {
    }

    /**
     * Same as toKickOff(true): Extra time is left at its default Yes.
     */
    static void toKickOff() throws Exception {
        toKickOff(true);
    }

    /** From launch, or from the main menu, with the settings' Extra time Yes (its default) or No. */
    static void toKickOff(boolean extraTime) throws Exception {
        toLesson(extraTime);
        lessonToKickOff();
    }

    /** From the training lesson that opens a quick match, skipped, to its first kick-off. */
    static void lessonToKickOff() throws Exception {
        Emulator.press(-7);                      // skip the training lesson
        awaitInt("GameCanvas", "trainingMode", 0);
        // the stadium intro and the team presentations, each skipped with 5
        while (Emulator.getInt("GameState", "phase") != 2) {
            Emulator.press('5');
        }
        awaitInt("GameState", "subPhase", 4);
    }

    /** The quick match's set-up, to the training lesson that opens it. */
    static void toLesson(boolean extraTime) throws Exception {
        Emulator.openEntry(0, 103);              // quick match
        Emulator.press(-5);                      // home team
        Emulator.press(-5);                      // away team
        awaitInt("GameCanvas", "currentScreen", 104);
        Emulator.press(-5);                      // kits
        awaitInt("GameCanvas", "currentScreen", 102);
        // Left on the length row gives the shortest match length.
        Emulator.press(-3);                      // the shortest match length
        if (!extraTime) {
            // Two rows down, then Right, sets Extra time to No. This depends on the settings' row
            // order.
            Emulator.press(-2);
            Emulator.press(-2);
            Emulator.press(-4);
        }
        Emulator.press(-5);
        awaitInt("GameCanvas", "currentScreen", 105);
        Emulator.press(-5);                      // tactics
        awaitInt("GameCanvas", "currentScreen", 51);
        lineUpToLesson();
    }

    /** From the line-up (51), played, to the training lesson that opens the quick match. */
    static void lineUpToLesson() throws Exception {
        Emulator.press(-6);                      // line-up: play
        awaitInt("GameCanvas", "screenState", 10);
        Emulator.press(-5);
        awaitInt("GameCanvas", "trainingMode", 6);
    }

    /**
     * Polls until the static int equals value, with a limit of 60 given to Emulator.await. It then
     * always sleeps 600 ms, so each call costs at least that.
     */
    static void awaitInt(final String cls, final String field, final int value) throws Exception {
        Emulator.await(cls + "." + field + " == " + value, 60, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return Emulator.getInt(cls, field) == value;
            }
        });
        // keys are read once the new state has run a few frames
        Thread.sleep(600);
    }

    /**
     * Finds the field on the object's class or the nearest superclass that declares it, private
     * fields included. If no class declares it, getSuperclass passes Object to null and the next
     * lookup throws NullPointerException.
     */
    static Object get(Object object, String name) throws Exception {
        Class<?> c = object.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(object);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /**
     * Field.get boxes a primitive. The field must therefore hold a Number: a char or boolean field
     * throws ClassCastException, and a long is truncated to int.
     */
    static int getInt(Object object, String name) throws Exception {
        return ((Number) get(object, name)).intValue();
    }

    /**
     * setInt only widens. A byte, short or char field refuses the int with
     * IllegalArgumentException.
     */
    static void set(Object object, String name, int value) throws Exception {
        Class<?> c = object.getClass();
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                f.setInt(object, value);
                return;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    /**
     * Side 0 is the home team and side 1 the away team. An index outside the teams array throws
     * ArrayIndexOutOfBoundsException.
     */
    static Object team(int side) throws Exception {
        return ((Object[]) Emulator.get("GameState", "teams"))[side];
    }

    static Object player(int side, int index) throws Exception {
        return ((Object[]) get(team(side), "players"))[index];
    }
}
