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
    // a fighter in battle
    int hp;
    int maxHp;
    boolean alive = true;

    int getX() {
        return x;
    }

    int getY() {
        return y;
    }

    void refresh() {
    }

    void applyAction(int key) {
    }

    void setState(byte s) {
        state = s;
    }

    void animate() {
    }

    void render() {
    }
}
