import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the game canvas and runs its thread.
 */
public class GloftRF08 extends MIDlet {

    public static GloftRF08 instance;
    private GameCanvas canvas;

    protected void startApp() {
        // startApp runs again after every pause; only the first call creates the canvas and starts
        // its thread, later calls only show it again.
        if (canvas == null) {
            instance = this;
            canvas = new GameCanvas();
            Display.getDisplay(this).setCurrent(canvas);
            new Thread(canvas).start();
        } else {
            Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    /** Ends the MIDlet; the game loop calls it when it stops. */
    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }
}
