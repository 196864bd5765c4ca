/**
 * A football player on the pitch: an animated actor with a team, a formation role and place, cards,
 * and the per-frame AI or key control in think(). The statics point at the players the match and the
 * HUD follow (ball holder, selected player, last touches, scorer) and hold the shot bar.
 */
public class Slot extends GameApp {

    /** Player holding the ball, frames since the grab, and the player the keys move. */
    public static Slot grabbed;
    public static int grabTime;
    public static Slot selected;
    /** Player driving the shot bar. */
    public static Slot current;
    /** Player whose name label is shown at a kick-off. */
    public static Slot highlighted;
    /** Goal credit: the last two touches, the scorer and the assist. */
    public static Slot lastTouch;
    public static Slot previousTouch;
    public static Slot scorer;
    public static Slot assist;
    /** Player a challenge's set piece starts from. */
    public static Slot focusPlayer;
    /** Shooter and second player, for the ball trail effects. */
    public static Slot activeActor;
    public static Slot otherActor;
    public static boolean bobbing;
    public static int throwStartY;
    public static int throwEndY;
    /** Shot and pass power bar: mode, value, marker, and the frame until which it stays shown. */
    public static int barMode;
    public static int barValue;
    public static int barMarker;
    public static long barUntil;
    public static int markerFrame;
    /** Range of the aiming slide panel, and what freezes its marker. */
    public static int scrollStart;
    public static int scrollEnd;
    public static Slot view;
    public static int actionKind;
    public static int activeAction;
    public static int counter;

    public GameState team;
    /** Formation role 0 goalkeeper, 1 defender, 2 midfielder, 3 forward. */
    public int role;
    /** Place on the formation board. */
    public int posX;
    public int posY;
    public int cards;
    public int cardState;
    public int foulState;
    /** Tiredness. */
    public int score;
    public int value;
    public int ticks;
    /** Squad index 0..20 into the name tables. */
    public int nameIndex;
    public int effectSlot;
    public boolean labelVisible;
    /** Facing direction 0..7. */
    public int direction;
    public int action;
    public int powerFlags;
    public boolean active;
    public int turnFlag;
    public int mode;
    public Slot board;
    public int count;

    public static void updateAll() {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    public boolean isReady() {
        // TODO: Play a match: quick match from kick-off to the match report
        return false;
    }

    public void think() {
        // TODO: Play a match: quick match from kick-off to the match report
    }

    public void resetSlot() {
        // TODO: Pause menu, substitutions, tactics in a match, instant replay and phone interruptions
    }

    public void refreshStats(int minute) {
        // TODO: Pause menu, substitutions, tactics in a match, instant replay and phone interruptions
    }

    public void refreshTurn(int minute) {
        // TODO: Pause menu, substitutions, tactics in a match, instant replay and phone interruptions
    }
}
