/**
 * Short image effects drawn over the screen for a number of frames.
 */
public class EffectPlayer {
    static void spawn(int x, int y, int effectId, int frame, int layer, int dx, int dy) {
    }

    static void update() {
    }
}
