import javax.microedition.lcdui.Graphics;

/**
 * A battle: the fighters on both sides, whose turn it is, and whether the party fell.
 */
public class Team {
    static ElementState[] members = new ElementState[0];
    static int turn;
    static boolean defeated;

    void update() {
    }

    void draw(Graphics g) {
    }

    void handleKey(int key) {
    }

    void prepare(byte[] choice) {
    }
}
