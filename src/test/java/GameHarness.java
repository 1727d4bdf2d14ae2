import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * Boots the real GameMIDlet inside MicroEmulator (headless, record store in memory) and lets a
 * test drive it as a player would: keys into the canvas, frames painted on an offscreen image.
 */
public class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
    static GameCanvas canvas;
    static Graphics g;
    /** The addresses the game handed the host, and whether it asked to end. */
    static Vector requests = new Vector();
    static boolean destroyed;

    /** Starts the MIDlet once for this JVM and stops its own frame loop, so the test steps the frames. */
    static void boot() throws Exception {
        if (canvas != null)
            return;
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "--propertiesjad", "src/main/jad/game.jad", "--device", "org/microemu/device/large/device.xml", "GameMIDlet" });
        for (int i = 0; i < 200 && (GameMIDlet.canvas == null || GameMIDlet.instance.loop == null); i++)
            Thread.sleep(50);
        GameMIDlet.instance.running = false;
        GameMIDlet.instance.loop.join(2000);
        Thread.sleep(300); // a repaint the loop asked for may still be drawn by the emulator
        final MicroEmulator host = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(GameHarness.class.getClassLoader(),
                new Class[] { MicroEmulator.class }, new InvocationHandler() {
                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                        if (m.getName().equals("platformRequest")) {
                            requests.addElement(a[0]);
                            return Boolean.FALSE;
                        }
                        if (m.getName().equals("notifyDestroyed")) {
                            destroyed = true;
                            return null;
                        }
                        return m.invoke(host, a);
                    }
                }));
        canvas = GameMIDlet.canvas;
        g = Image.createImage(240, 320).getGraphics();
    }

    /** One frame, as the MIDlet's loop runs it, painted on the offscreen image. */
    static void frame() {
        GameMIDlet.tick();
        canvas.paint(g);
        GameMIDlet.frameCount++;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++)
            frame();
    }

    /** Presses and releases a key, then runs a frame. */
    static void key(int code) {
        canvas.keyPressed(code);
        canvas.keyReleased(code);
        frame();
    }

    /** Holds a key down for n frames (the shop's quantity steps once a frame while held). */
    static void hold(int code, int n) {
        canvas.keyPressed(code);
        frames(n);
        canvas.keyReleased(code);
        frame();
    }

    /** Runs frames until the screen is state, at most max frames; returns whether it got there. */
    static boolean until(int state, int max) {
        for (int i = 0; i < max && GameCanvas.screenState != state; i++)
            frame();
        return GameCanvas.screenState == state;
    }

    /** Walks one tile with an arrow key and lets the step finish. */
    static void step(int arrow) {
        key(arrow);
        frames(4);
    }

    /** From the title, "new game" through the loading page into the town. */
    static void newGame() throws Exception {
        toTitle(SOFT1);
        startNewGame();
    }

    /** On the title: "new game" through the loading page into the town. */
    static void startNewGame() {
        key(RIGHT);
        key(FIRE);
        if (!until(7, 300))
            throw new AssertionError("no map, screen " + GameCanvas.screenState);
        dismiss();
    }

    /** From the map: the party menu (left soft key), then its last entry, the system menu. */
    static void openSystemMenu() {
        key(SOFT1);
        until(29, 10);
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(FIRE);
    }

    /** From the map: the system menu's last entry, confirmed, back to the title. */
    static void quitToTitle() {
        openSystemMenu();
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(FIRE);
        key(FIRE);
        if (!until(2, 20))
            throw new AssertionError("no title, screen " + GameCanvas.screenState);
    }

    /** Fire on the one in front, then through his dialogue pages until the screen changes from 10. */
    static void talk() {
        key(FIRE);
        while (GameCanvas.screenState == 10) {
            frames(30);
            key(FIRE);
        }
        frames(2);
    }

    /** Walks from the start up the road n tiles and turns to face arrow (the one standing there). */
    static void upTheRoad(int n, int arrow) {
        for (int i = 0; i < n; i++)
            step(UP);
        step(arrow);
    }

    /** How many of party item id the bag holds. */
    static int held(int id) {
        return GameData.countItem(GameData.partyItems, GameData.partyDefs, id);
    }

    /** Lets the message boxes that show (such as a map's name) slide out. */
    static void dismiss() {
        frames(3);
        while (GameCanvas.messageShowing)
            key(FIRE);
        frames(10);
    }

    /** From a fresh start to the title menu, answering the sound prompt with soft key soundKey. */
    static void toTitle(int soundKey) throws Exception {
        boot();
        if (!until(-2, 400))
            throw new AssertionError("no sound prompt, screen " + GameCanvas.screenState);
        key(soundKey);
        if (!until(2, 400))
            throw new AssertionError("no title, screen " + GameCanvas.screenState);
    }
}
