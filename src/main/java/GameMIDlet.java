import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game: it creates the canvas, shows it full screen and runs the frame
 * loop, which repaints every gameSpeed milliseconds and counts the frames.
 */
public class GameMIDlet extends MIDlet implements Runnable {
    static GameMIDlet instance;
    static Display display;
    static GameCanvas canvas;
    static MenuController menu;
    /** Frames drawn since the start. */
    static int frameCount;
    /** Milliseconds per frame. */
    static int gameSpeed = 60;
    Object lock = new Object();
    boolean running;
    Thread loop;

    public GameMIDlet() {
        instance = this;
    }

    protected void startApp() {
        display = Display.getDisplay(this);
        if (canvas == null) {
            canvas = new GameCanvas();
            menu = new MenuController();
        }
        display.setCurrent(canvas);
        if (loop == null) {
            running = true;
            loop = new Thread(this);
            loop.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    /**
     * A pay point that the game selected (SmsPayment.busy) is carried on to the pay screen, 110,
     * which remembers the screen to go back to.
     */
    static void tick() {
        if (SmsPayment.busy) {
            SmsPayment.busy = false;
            GameCanvas.setScreen((byte) 110);
        }
    }

    /** One frame: the pay point is carried on, then the canvas is drawn. */
    static void step() {
        tick();
        canvas.repaint();
        canvas.serviceRepaints();
        frameCount++;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            step();
            long rest = gameSpeed - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}
