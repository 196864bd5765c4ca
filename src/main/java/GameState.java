/**
 * A team in a match (its players, score, side and tactics), and in its statics the match itself:
 * both teams, the phase machine run by advance(), messages, set pieces and the penalty shoot-out.
 */
public class GameState {

    public Slot[] players;
    public Slot spare;
    public int score;
    /** 0 home, 1 away. */
    public int side;
    /** The team attacks toward negative x. */
    public boolean mirrored;
    /** Formation index into /f7. */
    public int position;
    public int power;
    public int attackShift;
    public int defenseShift;
    public int role;
    public int cooldown;
    public int[] entries;

    public static GameState homeTeam;
    public static GameState awayTeam;
    public static GameState[] teams;
    /** The user's team and its opponent. */
    public static GameState player;
    public static GameState opponent;
    /** The player the keys control, and others the debug menu and the shoot-out point at. */
    public static Slot controlled;
    public static Slot selectedPlayer;
    public static Slot shooter;
    public static Slot pendingTarget;
    public static Slot overlayLayer;
    public static GameState levelData;

    /** Match phase (0 open play, 1 kick-off or goal, 2-8 set pieces, 9 break, 11-17 intro, 18 replay). */
    public static int phase;
    public static int subPhase;
    public static int phaseTimer;
    public static int nextState;
    public static int matchType;
    public static int screenId;
    public static int hudHidden;
    public static int eventCode;
    public static boolean messageShown;
    public static int messageId;
    public static long messageUntil;
    public static long messageClosedAt;
    public static int messageIndex;
    public static boolean pendingAlert;
    public static int pendingIndex;
    public static boolean showHints;
    public static int homeSide;
    public static int awaySide;
    public static int kickoffSide;
    public static int activeTeam;
    public static int attackDirection;
    public static int activePlayer;
    public static int leftPlayer;
    public static int rightPlayer;
    public static int currentPlayer;
    public static int selectedA;
    public static int selectedB;
    public static int controlMode;
    public static int opponentType;
    public static boolean inPlay;
    public static int shotCount;
    public static boolean[] shotResults;
    public static int penaltyCount;
    public static boolean[] penaltyScored;
    public static int pendingAction;
    public static int ringRadius;
    public static int ringAngle;
    public static boolean aimDirty;
    public static boolean transitioning;
    public static int transitionTimer;
    public static boolean showingSummary;
    public static boolean replayDone;
    public static boolean demoRunning;
    public static boolean showAmbient;
    public static boolean devMode;
    public static boolean flagX;
    public static boolean reduced;
    public static int shadowFrame;
    public static int teamCount;
    public static boolean started;
    public static boolean ended;
    public static boolean ready;
    public static boolean interrupted;
    public static boolean completed;

    /**
     * Takes the team's formation from /f7 record number formation (after its id byte, 11 x role,
     * defending x and y, attacking x and y, spare; x 0..100 from the own goal line, y -50..50):
     * each player's role and board place, halfway between its two places in 32-pixel pitch units
     * from the centre spot (own goal line -16), and the formation's name such as "4-4-2" from the
     * role counts.
     */
    public void setFormation(int formation) {
        byte[] data = GameCanvas.recordData;
        int[] lines = new int[4];
        position = formation;
        for (int i = 0, at = formation * 67 + 1; i < 11; i++, at += 6) {
            Slot p = players[i];
            p.role = data[at];
            p.posX = (data[at + 1] + data[at + 3]) * 16 / 100 - 16;
            p.posY = (data[at + 2] + data[at + 4]) / 10;
            lines[p.role]++;
        }
        GameCanvas.labels[side] = lines[1] + "-" + lines[2] + "-" + lines[3];
    }

    public void setRating(int rating) {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    /** Per-frame team step. */
    public void refresh() {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    /** The match referee, once per frame. */
    public static void advance() {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    public static void startSetPiece(int type, int side, int x, int y) {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    public static void placePlayers() {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    public static void refreshTeams() {
        // TODO: Challenges, training and the penalty shoot-out mode
    }

    public static boolean isHalted() {
        // TODO: Play a match: quick match from kick-off to the match report
        return false;
    }

    public static boolean isAiming() {
        // TODO: Match rules: fouls and cards, free kicks and penalties, corners, extra time, golden goal and the penalty shoot-out
        return false;
    }

    public static int distance() {
        // TODO: Match rules: fouls and cards, free kicks and penalties, corners, extra time, golden goal and the penalty shoot-out
        return 0;
    }

    public static boolean showDistance() {
        // TODO: Match rules: fouls and cards, free kicks and penalties, corners, extra time, golden goal and the penalty shoot-out
        return false;
    }

    public static void updateOverlay() {
        // TODO: Match rules: fouls and cards, free kicks and penalties, corners, extra time, golden goal and the penalty shoot-out
    }

    public static void advanceTransition() {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    public static void closeDialog(int page) {
        // TODO: Challenges, training and the penalty shoot-out mode
    }

    public static void startDemo(int challenge) {
        // TODO: Challenges, training and the penalty shoot-out mode
    }

    public static void swap(Slot a, Slot b) {
        // TODO: Pause menu, substitutions, tactics in a match, instant replay and phone interruptions
    }

    public static boolean isPaid() {
        // TODO: Challenges, training and the penalty shoot-out mode
        return false;
    }
}
