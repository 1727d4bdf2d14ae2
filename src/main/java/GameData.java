import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The game's state and rules: the party and its heroes, the five item lists, money, the world map
 * and its elements, the event flags and values that a save keeps.
 *
 * Every field is static, so the canvas reaches the same state through GameData.x and game.x.
 */
public class GameData {
    static WorldMap worldMap;
    static GameState gameState = new GameState();
    static Team activeScene;
    static Random rand = new Random();

    // party: the hero ids per formation slot (-1 = empty), the built heroes, the wagon
    static byte[] partySlots = { -1, -1, -1, -1, -1, -1 };
    static Hero[] party = new Hero[0];
    static byte[] wagonIds;
    static Hero[] reserves;
    static byte[] recruitPool;
    static String[] heroNames = new String[0];
    static int partySlot;

    // the five item lists: a Vector of short[] rows {id, count} (equipment rows: {def, type, level, stats...})
    static Vector partyItems = new Vector();
    static ItemDef[] partyDefs = new ItemDef[0];
    static Vector bagItems = new Vector();
    static ItemDef[] itemDefs = new ItemDef[0];
    static Vector scrolls = new Vector();
    static ItemDef[] scrollDefs = new ItemDef[0];
    static Vector tools = new Vector();
    static ItemDef[] toolDefs = new ItemDef[0];
    static Vector ownedItems = new Vector();
    static ItemDef[] treasures = new ItemDef[0];
    static ItemDef[] skillDefs = new ItemDef[0];
    static String[][] descs = new String[0][];
    static String[][] descs2 = new String[0][];
    static String[][] descs3 = new String[0][];
    static int gold;
    static short reputation;

    // the map and its elements
    static ElementState[] elements;
    static ElementState leader = new ElementState();
    static int currentElement;
    static int previousChar;
    static byte focusedId;
    static int map;
    static int mapX;
    static int mapY;
    static int currentMap;
    static int travelMode;
    static Vector activeEvents = new Vector();
    static byte[] cityPath;
    static boolean paused;
    static int stepCount;
    static boolean ritualUsed;

    // loading, start and end
    static int loadProgress;
    static boolean loadPending;
    static boolean savedFlag;
    static boolean endFlag;
    static boolean showTitle;
    static boolean useSerif;
    static int confirmPending;
    static int phase;
    static byte[][] mapData;
    static byte seedIndex;
    static int pickedIndex;
    static int pickedRow;
    static int pickedCol;

    // what a save keeps
    static byte chapter;
    static byte section;
    static byte stage;
    static short equipLimit;
    static short stockLimit;
    static short formation;
    static boolean autoSave;
    static byte currentScene;
    static short scoreValue;
    static short bestScore;
    static byte menuCursor;
    static byte menuPage;
    static byte selectedTab;
    static byte selectedRow;
    static byte sortMode;
    static byte pageIndex;
    static short playTime;
    static byte[] nameBytes = new byte[8];
    static byte[] extraData;
    static byte[] statusBytes;
    static Vector pendingPoints = new Vector();
    static Vector pendingItems = new Vector();
    static Vector pendingBoxes = new Vector();
    static Vector pendingTrades = new Vector();
    static Vector pendingSkills = new Vector();
    static byte[] flags;

    public GameData() {
        worldMap = new WorldMap(this, 240, 320);
    }

    /** A random value in 0..n, both ends included. */
    static int randomInt(int n) {
        return (rand.nextInt() >>> 1) % (n + 1);
    }

    /** Fills the whole visible screen with one colour at the given layer. */
    static void clearScreen(int color, int layer) {
        Painter.drawRect((byte) 1, WorldMap.cameraX, WorldMap.cameraY, 240, 320, true, 20, color, layer);
    }

    /** A filled rectangle with a dark shadow below it. */
    static void fillRect(int x, int y, int w, int h, int color, int layer) {
        Painter.drawRect((byte) 1, x + 2, y + 2, w, h, true, 20, 0x1F1F1F, layer);
        Painter.drawRect((byte) 1, x, y, w, h, true, 20, color, layer);
    }

    /** The image id named by a resource name such as "head3" or "f12"; -1 when there is none. */
    static short findImageId(String name) {
        int n = 0;
        int i = name.length();
        while (i > 0 && Character.isDigit(name.charAt(i - 1)))
            i--;
        if (i == name.length())
            return -1;
        n = StringUtil.parseInt(name.substring(i));
        if (name.startsWith("head"))
            return (short) (100 + n);
        return (short) (330 + n);
    }

    static void drawCaption(int x, int y, String text) {
        Painter.draw((byte) 4, text, x + 120, y + 160, 3, 0, 0xFFFFFF, 9000);
    }

    // ---- loading

    static void loadItems() {
    }

    static void loadSkills() {
    }

    static void loadMaps() {
    }

    static void loadNpcs() {
    }

    static void loadEnemies() {
    }

    static void loadQuests() {
    }

    static void loadShops() {
    }

    static void loadDialogs() {
    }

    static void loadResource(int part) {
    }

    static void resetState() {
        gold = 0;
        reputation = 0;
        playTime = 0;
        endFlag = false;
        loadPending = false;
        ResourceLoader.progress = new byte[300];
    }

    static void initInventory() {
        partyItems.removeAllElements();
        bagItems.removeAllElements();
        scrolls.removeAllElements();
        tools.removeAllElements();
        ownedItems.removeAllElements();
    }

    static void initResources() {
    }

    static short[][] loadMapObjects(String mapNo, int kind) {
        return new short[0][];
    }

    /** One step of loading the map for a new or loaded game; true when the map is ready. */
    static boolean loadStep() {
        if (++loadProgress < 40)
            return false;
        return true;
    }

    static void flushDialog() {
    }

    static void resumeScript() {
    }

    static void restoreSave() {
    }

    static void startChapter(int chapterNo) {
    }

    static void setSeed(int level) {
    }

    // ---- per frame

    static void updateWorld() {
    }

    static void updateScene() {
    }

    static void prepareScene() {
    }

    static void prepareDraw() {
    }

    static void resetScene() {
    }

    static void paintScene(Graphics g) {
        if (worldMap != null)
            worldMap.paint(g);
    }

    static void paintBattle(int x, int y) {
    }

    static void handleKey(int key) {
    }

    static void handleKeyRelease(int key) {
    }

    static void moveTo(int x, int y, int direction, boolean center) {
    }

    static void enterMap(int mapNo) {
    }

    static void restoreElement(int x, int y, int kind, int power) {
    }

    static int actorIndex(int id) {
        return indexOfHero(id);
    }

    // ---- party and items

    static Hero findHero(byte id) {
        int i = indexOfHero(id);
        return i < 0 ? null : party[i];
    }

    /** The party index of the hero with this id, or -1. */
    static int indexOfHero(int id) {
        return indexOfHero(id, party);
    }

    static int indexOfHero(int id, Hero[] list) {
        if (list != null)
            for (int i = 0; i < list.length; i++)
                if (list[i] != null && list[i].id == id)
                    return i;
        return -1;
    }

    /** The number of entries that are not -1. */
    static byte countParty(byte[] slots) {
        byte n = 0;
        if (slots != null)
            for (int i = 0; i < slots.length; i++)
                if (slots[i] != -1)
                    n++;
        return n;
    }

    static byte[] removeEntry(byte[] list, byte id) {
        if (list == null)
            return null;
        int at = -1;
        for (int i = 0; i < list.length; i++)
            if (list[i] == id)
                at = i;
        if (at < 0)
            return list;
        if (list.length == 1)
            return null;
        byte[] out = new byte[list.length - 1];
        System.arraycopy(list, 0, out, 0, at);
        System.arraycopy(list, at + 1, out, at, list.length - at - 1);
        return out;
    }

    static byte[] appendByte(byte[] list, byte id) {
        int n = list == null ? 0 : list.length;
        byte[] out = new byte[n + 1];
        if (n > 0)
            System.arraycopy(list, 0, out, 0, n);
        out[n] = id;
        return out;
    }

    static void swapMember(byte from, byte to) {
        byte id = partySlots[from];
        partySlots[from] = partySlots[to];
        partySlots[to] = id;
    }

    static void setActive(byte slot, byte wagonIndex) {
    }

    static void saveState() {
    }

    static void exitToMenu() {
    }

    static void addGold(int n) {
        gold += n;
    }

    /** How many of item id the list holds. */
    static int countItem(Vector list, ItemDef[] defs, int id) {
        for (int i = 0; i < list.size(); i++) {
            short[] row = (short[]) list.elementAt(i);
            if (row[0] == id)
                return row[1];
        }
        return 0;
    }

    /** The count of party item id. */
    static int countOf(int id) {
        return countItem(partyItems, partyDefs, id);
    }

    static int extraCapacity(int id) {
        return 0;
    }

    /** Adds n of item id to the list, up to the item's cap; says so when announce is set. */
    static void addItem(Vector list, ItemDef[] defs, int id, int n, boolean announce) {
        short[] row = null;
        for (int i = 0; i < list.size() && row == null; i++)
            if (((short[]) list.elementAt(i))[0] == id)
                row = (short[]) list.elementAt(i);
        if (row == null) {
            row = new short[] { (short) id, 0 };
            list.addElement(row);
        }
        int cap = defs != null && id < defs.length && defs[id] != null && defs[id].maxCount > 0 ? defs[id].maxCount : 99;
        row[1] = (short) Math.min(cap, row[1] + n);
        if (announce && defs != null && id < defs.length && defs[id] != null)
            GameCanvas.queueText("获得#B" + defs[id].name + "#Ax" + n);
    }

    /** Takes n of item id from the list; true when the stack is used up. */
    static boolean changeItem(Vector list, ItemDef[] defs, int id, int n, boolean announce) {
        for (int i = 0; i < list.size(); i++) {
            short[] row = (short[]) list.elementAt(i);
            if (row[0] == id) {
                row[1] = (short) Math.max(0, row[1] - n);
                if (announce && defs != null && id < defs.length && defs[id] != null)
                    GameCanvas.queueText("失去#B" + defs[id].name + "#Ax" + n);
                if (row[1] == 0) {
                    list.removeElementAt(i);
                    return true;
                }
                return false;
            }
        }
        return true;
    }

    static void addEquipment(short[] row, boolean announce) {
        bagItems.addElement(row);
        if (announce && row[0] < itemDefs.length)
            GameCanvas.queueText("获得#B" + itemDefs[row[0]].name);
    }

    static void addEquipment(int id, boolean announce, boolean random) {
        short[] row = new short[8];
        row[0] = (short) id;
        addEquipment(row, announce);
    }

    static void applyEffect(int kind) {
    }

    static void heal(int amount) {
    }

    static void restParty() {
    }

    static boolean canLearn(Hero hero, int skillId) {
        return true;
    }

    static short statDelta(Hero hero, ItemDef skill, byte level) {
        return 0;
    }
}
