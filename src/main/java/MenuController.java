/**
 * The more-games menu: the download page (screen 115) lists the three games, and choosing one asks
 * the phone to open its page, whose address comes from the JAD (MoreGame-URL-1..3).
 */
public class MenuController {
    /** Set while a menu layer takes the keys. */
    static boolean active;

    void openMenu() {
        GameCanvas.setScreen((byte) 115);
    }

    /** Hands the host the page of game i. */
    void select(int i) {
        String url = GameMIDlet.instance.getAppProperty("MoreGame-URL-" + (i + 1));
        if (url == null)
            return;
        try {
            GameMIDlet.instance.platformRequest(url);
        } catch (Exception e) {
        }
    }

    static void onKey(int key) {
    }

    static void drawMenuLayer(int x, int y, int layer) {
    }
}
