import java.util.Vector;

/**
 * Short image effects drawn over the screen: each shows image effectId at x, y, moving dx, dy a
 * frame, for frames frames.
 */
public class EffectPlayer {
    /** The running effects: {x, y, effectId, frames left, layer, dx, dy}. */
    static Vector effects = new Vector();

    static void spawn(int x, int y, int effectId, int frames, int layer, int dx, int dy) {
        effects.addElement(new int[] { x, y, effectId, frames > 0 ? frames : 15, layer, dx, dy });
    }

    /** Per frame: every effect is drawn and moved, and the spent ones are dropped. */
    static void update() {
        for (int i = effects.size() - 1; i >= 0; i--) {
            int[] e = (int[]) effects.elementAt(i);
            Painter.drawImage(e[2], e[0], e[1], 3, (byte) 0, e[4]);
            e[0] += e[5];
            e[1] += e[6];
            if (--e[3] <= 0)
                effects.removeElementAt(i);
        }
    }
}
