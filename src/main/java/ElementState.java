/**
 * One element of the map: the hero, a person or an object, with its place, facing and figure.
 */
public class ElementState {
    int x;
    int y;
    int serial;
    int index;
    String name = "";
    boolean visible = true;
    boolean active = true;
    int direction;
    int state;
    int stepSize = 16;
    int action;
    int imageId;
    int kind;
    int power;
    int tag;
    int mapId;
    int entryX;
    int entryY;
    int mapGroup;
    boolean menuAllowed = true;
    boolean healed;
    /** The event a person runs when spoken to, or a door when stepped on. */
    String event;
    /** Pixels left of the step under way. */
    int stepLeft;
    /** Placeholder figure colours by imageId. */
    static final int[] COLORS = { 0x3060E0, 0xE0A020, 0xC03030, 0x30A050, 0x9040C0, 0x808080 };
    // a fighter in battle
    int hp;
    int maxHp;
    int defense;
    boolean alive = true;

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    void refresh() {
    }

    /** On the puzzle board: an arrow turns the figure and walks it one cell onto a free one. */
    void applyAction(int key) {
        int d = GameData.dirOf(key);
        if (d < 0)
            return;
        direction = d;
        GameCanvas c = GameCanvas.instance;
        int nx = x + GameData.DX[d] * 16;
        int ny = y + GameData.DY[d] * 16;
        int bx = nx - c.boardX;
        int by = ny - c.boardY;
        if (c.isInsideArea(nx, ny) && c.findBoxAt(-1, bx, by) == -1 && !c.isPlayerAt(bx, by) && c.findBlockIndex(bx, by) == -1) {
            x = nx;
            y = ny;
        }
    }

    void setState(byte s) {
        state = s;
    }

    void animate() {
    }

    /** Queues the figure: a plain coloured block standing on (x, y), with a mark on the side it faces. */
    void render() {
        int c = COLORS[imageId % COLORS.length];
        Painter.drawRect((byte) 1, x + 2, y - 15, 12, 14, true, 20, c, y);
        Painter.drawRect((byte) 1, x + 6 + 5 * GameData.DX[direction], y - 10 + 5 * GameData.DY[direction], 4, 4, true, 20,
                0xFFFFFF, y);
    }
}
