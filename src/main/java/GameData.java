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
    static Team battle;
    static Random rand = new Random();

    // party: the hero ids per formation slot (-1 = empty), the built heroes, the wagon
    static byte[] partySlots = { -1, -1, -1, -1, -1, -1 };
    static Hero[] party = new Hero[0];
    static byte[] wagonIds;
    static Hero[] reserves;
    static byte[] recruitPool;
    static String[] heroNames = new String[0];
    /** Per hero: name#title#maxHp#mp#strength#constitution#insight#head#level. */
    static String[][] heroRows = new String[0][];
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
    static int previousElement;
    static int map;
    static int mapX;
    static int mapY;
    static int currentMap;
    static int travelMode;
    static Vector activeEvents = new Vector();
    /** The hero (always elements[0]), the key that walks elements[currentElement], the running event. */
    static ElementState hero;
    static int heldKey;
    /** Steps left of a walking effect (item 22). */
    static int fastSteps;
    static int playFrames;
    static StringUtil script;
    static String[] mapHeaders = new String[0];
    static String[][] npcRows = new String[0][];
    static Vector events = new Vector();
    static String[][] shops = new String[0][];
    static String[][] enemyRows = new String[0][];
    static int encounterSteps = 10;
    /** Where a new game starts: map, x, y. */
    static final int[] START = { 1, 144, 192 };
    static final int[] DX = { 0, 1, 0, -1 };
    static final int[] DY = { -1, 0, 1, 0 };
    static byte[] cityPath;
    static boolean paused;
    static int stepCount;
    static boolean incenseLit;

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
    /** The debugger's start level for a new game; -1 when none was chosen. */
    static byte startLevel = -1;
    static int pickedIndex;
    static int pickedRow;
    static int pickedCol;

    // what a save keeps
    static byte chapter;
    static byte section;
    static byte stage;
    static short placeX;
    static short placeY;
    static short placeDirection;
    static boolean autoSave;
    static byte currentScene;
    static short placeMap;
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
    static byte[] flags;

    public GameData() {
        worldMap = new WorldMap(this, Painter.SCREEN_WIDTH, Painter.SCREEN_HEIGHT);
    }

    /** A random value in 0..n, both ends included. */
    static int randomInt(int n) {
        return (rand.nextInt() >>> 1) % (n + 1);
    }

    /** Fills the whole visible screen with one colour at the given layer. */
    static void clearScreen(int color, int layer) {
        Painter.drawRect((byte) 1, WorldMap.cameraX, WorldMap.cameraY, Painter.SCREEN_WIDTH, Painter.SCREEN_HEIGHT, true, 20, color, layer);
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
        Painter.drawOutlinedText((byte) 4, text, x + 120, y + 160, 3, 0, 0xFFFFFF, 9000);
    }

    // ---- loading

    /** Reads the heroes (/heroes.txt) and makes their figures. */
    static void loadItems() {
        heroRows = rows("/heroes.txt");
        heroNames = new String[heroRows.length];
        for (int i = 0; i < heroRows.length; i++)
            heroNames[i] = heroRows[i][0];
        SpriteBank.load(heroRows.length);
        String[][] r = rows("/party.txt");
        partyDefs = new ItemDef[r.length];
        for (int i = 0; i < r.length; i++) {
            ItemDef d = partyDefs[i] = def(r[i][0], r[i][1], r[i][5], r[i][7]);
            d.maxCount = StringUtil.parseInt(r[i][2]);
            d.useType = (byte) StringUtil.parseInt(r[i][3]);
            d.amount = StringUtil.parseInt(r[i][4]);
            d.value = (short) StringUtil.parseInt(r[i][6]);
            if (r[i].length > 10) { // a crafted item names its three parts
                d.slotA = (byte) StringUtil.parseInt(r[i][8]);
                d.slotB = (byte) StringUtil.parseInt(r[i][9]);
                d.slotC = (byte) StringUtil.parseInt(r[i][10]);
            }
        }
        r = rows("/equip.txt");
        itemDefs = new ItemDef[r.length];
        for (int i = 0; i < r.length; i++) {
            ItemDef d = itemDefs[i] = def(r[i][0], r[i][1], r[i][3], r[i][9]);
            d.setId = (short) StringUtil.parseInt(r[i][2]);
            d.typeIndex = (short) StringUtil.parseInt(r[i][10]);
            for (int k = 0; k < 5; k++)
                d.bonus[k] = (short) StringUtil.parseInt(r[i][4 + k]);
        }
        r = rows("/scrolls.txt");
        scrollDefs = new ItemDef[r.length];
        for (int i = 0; i < r.length; i++) {
            scrollDefs[i] = def(r[i][0], r[i][1], r[i][3], r[i][4]);
            scrollDefs[i].skillId = (short) StringUtil.parseInt(r[i][2]);
        }
        toolDefs = defs("/tools.txt");
        treasures = defs("/treasures.txt");
        descs = rows("/descs.txt");
        descs2 = rows("/descs2.txt");
        descs3 = rows("/descs3.txt");
    }

    /** A table of name#price#icon#description rows. */
    static ItemDef[] defs(String path) {
        String[][] r = rows(path);
        ItemDef[] out = new ItemDef[r.length];
        for (int i = 0; i < r.length; i++)
            out[i] = def(r[i][0], r[i][1], r[i][2], r[i][3]);
        return out;
    }

    static ItemDef def(String name, String price, String icon, String description) {
        ItemDef d = new ItemDef();
        d.name = name;
        d.price = StringUtil.parseInt(price);
        d.iconId = (byte) StringUtil.parseInt(icon);
        d.description = description;
        d.maxCount = 99;
        return d;
    }

    static short[] numbers(String list) {
        String[] p = StringUtil.split(list, ",");
        short[] out = new short[p.length];
        for (int i = 0; i < p.length; i++)
            out[i] = (short) StringUtil.parseInt(p[i]);
        return out;
    }

    /** Reads the skills of /skills.txt. */
    static void loadSkills() {
        String[][] r = rows("/skills.txt");
        skillDefs = new ItemDef[r.length];
        for (int i = 0; i < r.length; i++) {
            ItemDef d = skillDefs[i] = def(r[i][0], r[i][10], r[i][1], r[i][9]);
            d.effectType = (byte) StringUtil.parseInt(r[i][2]);
            d.valueType = (byte) StringUtil.parseInt(r[i][3]);
            d.baseValues = numbers(r[i][4]);
            d.levelBonus = (short) StringUtil.parseInt(r[i][5]);
            d.baseBonus = (short) StringUtil.parseInt(r[i][6]);
            d.defValues = numbers(r[i][7]);
            d.atkValues = numbers(r[i][8]);
        }
    }

    /** Reads the map header blocks of /maps.txt (blank-line separated, "key value" lines). */
    static void loadMaps() {
        mapHeaders = StringUtil.split(ResourceLoader.readText("/maps.txt"), "\n\n");
    }

    /** Reads the people and doors of /npcs.txt: map#x#y#direction#kind#name#image#event. */
    static void loadNpcs() {
        npcRows = rows("/npcs.txt");
    }

    /** The non-empty, non-comment rows of a text resource, split at '#'. */
    static String[][] rows(String path) {
        String[] lines = StringUtil.split(ResourceLoader.readText(path), "\n");
        Vector out = new Vector();
        for (int i = 0; i < lines.length; i++)
            if (lines[i].length() > 0 && !lines[i].startsWith("//"))
                out.addElement(StringUtil.split(lines[i], "#"));
        String[][] a = new String[out.size()][];
        out.copyInto(a);
        return a;
    }

    /** Reads the enemies of /enemies.txt: name#hp#attack#defense#gold#exp (for level 1). */
    static void loadEnemies() {
        enemyRows = rows("/enemies.txt");
    }

    /** A battle against enemies ids at level: the splash (20), the wipe (22), then the fight (19). */
    static void startBattle(byte[] ids, int level) {
        heldKey = 0;
        hero.stepLeft = 0;
        battle = new Team(ids, level);
        WorldMap.inBattle = true;
        loadPending = true;
        gameState.slotIndex = -1;
        GameCanvas.setScreen((byte) 20);
    }

    /** A step on a map with enemies counts down to the next encounter, unless incense burns or the debugger's mine switch is on. */
    static void countEncounter() {
        if (worldMap.enemyIds == null || incenseLit || GameCanvas.instance.debugMenu.monitorEnabled[4])
            return;
        if (--encounterSteps > 0)
            return;
        encounterSteps = 8 + randomInt(8);
        byte[] ids = worldMap.enemyIds;
        int level = worldMap.enemyLevelMin + randomInt(Math.max(0, worldMap.enemyLevelMax - worldMap.enemyLevelMin));
        startBattle(new byte[] { ids[randomInt(ids.length - 1)] }, Math.max(1, level));
    }

    /** Reads the task board of /quests.txt: title#description#type#difficulty#reputation#reward type#value. */
    static void loadQuests() {
        String[][] r = rows("/quests.txt");
        Archive.questTexts = new String[r.length][];
        Archive.questData = new byte[r.length][10];
        Archive.indexMap = new int[r.length];
        for (int i = 0; i < r.length; i++) {
            Archive.questTexts[i] = new String[] { r[i][0], r[i][1] };
            Archive.questData[i][0] = (byte) StringUtil.parseInt(r[i][2]);
            Archive.questData[i][5] = (byte) StringUtil.parseInt(r[i][3]);
            Archive.questData[i][7] = (byte) StringUtil.parseInt(r[i][4]);
            Archive.questData[i][8] = (byte) StringUtil.parseInt(r[i][5]);
            Archive.questData[i][9] = (byte) StringUtil.parseInt(r[i][6]);
            Archive.indexMap[i] = i;
        }
    }

    /** Reads the shops of /shops.txt: id#list (party, equip, scrolls, tools, treasures)#item ids. */
    static void loadShops() {
        shops = rows("/shops.txt");
    }

    /** The table of a shop's list name. */
    static ItemDef[] table(String list) {
        if (list.equals("equip"))
            return itemDefs;
        if (list.equals("scrolls"))
            return scrollDefs;
        if (list.equals("tools"))
            return toolDefs;
        if (list.equals("treasures"))
            return treasures;
        return partyDefs;
    }

    /** Reads the events of /events.txt: blocks that start with "@name", one command a line. */
    static void loadEvents() {
        String[] blocks = StringUtil.split(ResourceLoader.readText("/events.txt"), "@");
        events = new Vector();
        for (int i = 0; i < blocks.length; i++)
            if (blocks[i].trim().length() > 0)
                events.addElement(StringUtil.split(blocks[i].trim(), "\n"));
    }

    /** The commands of the event with this name, or null. */
    static String[] event(String name) {
        for (int i = 0; i < events.size(); i++) {
            String[] e = (String[]) events.elementAt(i);
            if (e[0].equals(name))
                return e;
        }
        return null;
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

    /** Empties the five lists and puts in what a new game starts with. */
    static void initInventory() {
        partyItems.removeAllElements();
        bagItems.removeAllElements();
        scrolls.removeAllElements();
        tools.removeAllElements();
        ownedItems.removeAllElements();
        if (partyDefs.length == 0)
            return;
        addItem(partyItems, partyDefs, 0, 5, false);
        addItem(partyItems, partyDefs, 3, 1, false);
        addItem(partyItems, partyDefs, 23, 1, false);
        addItem(partyItems, partyDefs, 33, 1, false);
        addEquipment(0, false, false);
        addEquipment(2, false, false);
        addEquipment(4, false, false);
        addItem(scrolls, scrollDefs, 0, 1, false);
        addItem(scrolls, scrollDefs, 1, 1, false);
        addItem(tools, toolDefs, 0, 3, false);
    }

    static void initResources() {
    }

    /** The objects of map mapNo from /objects.txt (mapNo#type#x#y#transform): rows {type, x, y, transform}. */
    static short[][] loadMapObjects(String mapNo, int kind) {
        String[][] all = rows("/objects.txt");
        Vector out = new Vector();
        for (int i = 0; i < all.length; i++)
            if (all[i][0].equals(mapNo))
                out.addElement(new short[] { (short) StringUtil.parseInt(all[i][1]), (short) StringUtil.parseInt(all[i][2]),
                        (short) StringUtil.parseInt(all[i][3]), (short) StringUtil.parseInt(all[i][4]) });
        short[][] a = new short[out.size()][];
        out.copyInto(a);
        return a;
    }

    /**
     * One step of loading the map for a new or loaded game; true when the map is ready. The first
     * step enters the map the game stands on, the others fill the progress bar.
     */
    static boolean loadStep() {
        if (loadProgress == 0) {
            if (phase == 1) { // a loaded game: the hero where the save remembered him
                phase = 0;
                if (hero == null)
                    hero = new ElementState();
                map = placeMap;
                hero.x = placeX;
                hero.y = placeY;
                hero.direction = placeDirection;
                hero.stepLeft = 0;
                currentElement = 0;
                StringUtil.reset();
            }
            enterMap(map);
        }
        if (++loadProgress < 40)
            return false;
        return true;
    }

    /** Makes a new game: the hero at the start of the town (or of the debugger's start level), money, flags and events cleared. */
    static void newGame() {
        resetState();
        hero = new ElementState();
        hero.name = "hero";
        hero.imageId = 0;
        map = START[0];
        hero.x = START[1];
        hero.y = START[2];
        hero.direction = 2;
        int[] start = startLevel < 0 ? null : mapStart(startLevel);
        if (start != null) {
            map = startLevel;
            hero.x = start[0];
            hero.y = start[1];
        }
        currentElement = 0;
        phase = 0;
        chapter = section = stage = 1;
        gold = 500;
        partySlots = new byte[] { 0, 1, -1, -1, -1, -1 };
        party = new Hero[0];
        wagonIds = null;
        reserves = null;
        cityPath = null;
        WorldMap.inBattle = false;
        battle = null;
        recruitPool = new byte[] { 2, 3, 4, 5 };
        Archive.entries.removeAllElements();
        Archive.refreshNames();
        GameCanvas.syncParty(true);
        initInventory();
        StringUtil.reset();
    }

    /** A dialogue page closed: the running event goes on. */
    static void resumeScript() {
        if (script != null)
            script.waiting = false;
    }

    static void restoreSave() {
    }

    static void startChapter(int chapterNo) {
    }

    /** The debugger's start level: the hero goes to the start of map level; on the title a new game is made first. */
    static void goToLevel(int level) {
        int[] start = mapStart(level);
        if (start == null) {
            GameCanvas.queueText("没有这个关卡");
            return;
        }
        if (hero == null || GameCanvas.screenState == 2)
            newGame();
        currentElement = 0;
        StringUtil.reset();
        enterMap(level);
        moveTo(start[0], start[1], 2, true);
        GameCanvas.setScreen((byte) 7);
    }

    /** The start x, y of map level from the "start" line of its header, or null. */
    static int[] mapStart(int level) {
        for (int i = 0; i < mapHeaders.length; i++) {
            String[] lines = StringUtil.split(mapHeaders[i].trim(), "\n");
            if (StringUtil.parseInt(StringUtil.split(lines[0], " ")[1]) != level)
                continue;
            for (int j = 0; j < lines.length; j++)
                if (lines[j].startsWith("start ")) {
                    String[] xy = StringUtil.split(StringUtil.split(lines[j], " ")[1], ",");
                    return new int[] { StringUtil.parseInt(xy[0]), StringUtil.parseInt(xy[1]) };
                }
        }
        return null;
    }

    // ---- per frame

    /** Per frame: the running event goes on while the map shows, and the hero walks. */
    static void updateWorld() {
        if (elements == null || GameCanvas.screenState != 7)
            return;
        if (++playFrames % 1000 == 0) // about a minute
            playTime++;
        ResourceLoader.scriptIdle = script == null;
        if (script != null) {
            script.step();
            return;
        }
        ElementState e = elements[currentElement];
        if (e.stepLeft > 0) {
            int speed = fastSteps > 0 ? 8 : 4; // item 22 makes the walk faster for a while
            e.x += DX[e.direction] * speed;
            e.y += DY[e.direction] * speed;
            e.stepLeft -= speed;
            if (e.stepLeft == 0)
                arrive();
        } else if (heldKey != 0)
            walk(heldKey);
    }

    /** Per frame: the camera follows the element the player controls. */
    static void updateScene() {
        if (elements != null && GameCanvas.screenState == 7)
            worldMap.centerCamera(elements[currentElement].x + 8, elements[currentElement].y - 8);
    }

    /** Queues the map's people and the hero, deepest last, over the map. */
    static void prepareScene() {
        prepareDraw();
        if (showTitle) {
            showTitle = false;
            GameCanvas.queueText(worldMap.mapName);
        }
    }

    static void prepareDraw() {
        if (elements == null)
            return;
        for (int i = 0; i < elements.length; i++) {
            ElementState e = elements[i];
            if (e.visible && e.kind == 0)
                e.render();
        }
    }

    /** The map is set up again behind the fade-in; back from the puzzle, the hero stands where he left. */
    static void resetScene() {
        if (GameCanvas.returnState >= 80 && GameCanvas.returnState <= 84)
            moveTo(placeX, placeY, placeDirection, true);
        prepareDraw();
    }

    static void paintScene(Graphics g) {
        if (worldMap != null)
            worldMap.paint(g);
    }

    static void paintBattle(int x, int y) {
        if (battle != null)
            battle.paint(x, y);
    }

    /** A key on the map: arrows walk, fire talks to the one in front. */
    static void handleKey(int key) {
        if (elements == null || script != null || GameCanvas.screenState != 7)
            return;
        if (key == -5 || key == 53) {
            ElementState other = elementAt(hero.x + DX[hero.direction] * 16, hero.y + DY[hero.direction] * 16);
            if (other != null && other.kind == 0 && other.event != null) {
                other.direction = (hero.direction + 2) % 4;
                runEvent(other.event);
            }
        } else if (dirOf(key) >= 0) {
            heldKey = key;
            if (elements[currentElement].stepLeft == 0)
                walk(key);
        }
    }

    static void handleKeyRelease(int key) {
        if (key == heldKey)
            heldKey = 0;
    }

    /** The direction of an arrow or digit key (0 up, 1 right, 2 down, 3 left), or -1. */
    static int dirOf(int key) {
        switch (key) {
        case -1: case 50: return 0;
        case -4: case 54: return 1;
        case -2: case 56: return 2;
        case -3: case 52: return 3;
        }
        return -1;
    }

    /** The controlled element faces the key's direction and starts a step when the tile there is free. */
    static void walk(int key) {
        ElementState e = elements[currentElement];
        int d = dirOf(key);
        e.direction = d;
        int nx = e.x + DX[d] * 16;
        int ny = e.y + DY[d] * 16;
        ElementState other = elementAt(nx, ny);
        if (worldMap.isWalkable(nx, ny - 1) && (other == null || other.kind != 0)) {
            e.stepLeft = 16;
            stepCount++;
            if (fastSteps > 0)
                fastSteps--;
        }
    }

    /** The hero stands on a new tile: a door there runs its event. */
    static void arrive() {
        hero.refresh();
        countEncounter();
        ElementState door = elementAt(hero.x, hero.y);
        if (door != null && door.kind == 1)
            runEvent(door.event);
    }

    /** The element other than the hero that stands on the tile at x, y, or null. */
    static ElementState elementAt(int x, int y) {
        for (int i = 1; i < elements.length; i++)
            if (elements[i].active && elements[i].x == x && elements[i].y == y)
                return elements[i];
        return null;
    }

    /** Starts the named event. */
    static void runEvent(String name) {
        heldKey = 0;
        script = new StringUtil();
        script.runCommand(name);
    }

    /** Puts the hero at x, y facing direction; center moves the camera there at once. */
    static void moveTo(int x, int y, int direction, boolean center) {
        hero.x = x;
        hero.y = y;
        hero.direction = direction;
        hero.stepLeft = 0;
        if (center)
            worldMap.centerCamera(x + 8, y - 8);
    }

    /** Loads map mapNo: its header, tiles and objects, then its people behind the hero. */
    static void enterMap(int mapNo) {
        map = mapNo;
        currentMap = mapNo;
        for (int i = 0; i < mapHeaders.length; i++) {
            String[] lines = StringUtil.split(mapHeaders[i].trim(), "\n");
            if (StringUtil.parseInt(StringUtil.split(lines[0], " ")[1]) == mapNo)
                for (int j = 0; j < lines.length; j++)
                    worldMap.parseLine(lines[j]);
        }
        worldMap.initView();
        Vector v = new Vector();
        v.addElement(hero);
        for (int i = 0; i < npcRows.length; i++) {
            String[] r = npcRows[i];
            if (StringUtil.parseInt(r[0]) != mapNo)
                continue;
            ElementState e = new ElementState();
            e.x = StringUtil.parseInt(r[1]);
            e.y = StringUtil.parseInt(r[2]);
            e.direction = StringUtil.parseInt(r[3]);
            e.kind = StringUtil.parseInt(r[4]);
            e.name = r[5];
            e.imageId = StringUtil.parseInt(r[6]);
            e.event = r[7];
            e.index = v.size();
            e.serial = i;
            v.addElement(e);
        }
        elements = new ElementState[v.size()];
        v.copyInto(elements);
        leader.tag = mapNo;
        incenseLit = false;
        showTitle = true;
        if (mapNo < descs.length && indexOf(cityPath, (byte) mapNo) < 0)
            cityPath = appendByte(cityPath, (byte) mapNo);
    }

    /** Remembers where an element stands on which map, so that a load or a puzzle's end puts it back there. */
    static void rememberPlace(int x, int y, int direction, int power) {
        placeX = (short) x;
        placeY = (short) y;
        placeDirection = (short) direction;
        bestScore = (short) power;
        placeMap = (short) map;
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

    static int indexOf(byte[] list, byte id) {
        for (int i = 0; list != null && i < list.length; i++)
            if (list[i] == id)
                return i;
        return -1;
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

    /** Swaps party slot and wagon row; the wagon's empty last row takes the slot's hero out. */
    static void setActive(byte slot, byte row) {
        byte out = partySlots[slot];
        int n = wagonIds == null ? 0 : wagonIds.length;
        Hero[] all = new Hero[party.length + (reserves == null ? 0 : reserves.length)];
        System.arraycopy(party, 0, all, 0, party.length);
        if (reserves != null)
            System.arraycopy(reserves, 0, all, party.length, reserves.length);
        if (row < n) {
            partySlots[slot] = wagonIds[row];
            if (out == -1)
                wagonIds = removeEntry(wagonIds, wagonIds[row]);
            else
                wagonIds[row] = out;
        } else if (out != -1 && countParty(partySlots) > 1) {
            partySlots[slot] = -1;
            wagonIds = appendByte(wagonIds, out);
        }
        party = new Hero[countParty(partySlots)];
        for (int i = 0, k = 0; i < partySlots.length; i++)
            if (partySlots[i] != -1)
                party[k++] = all[indexOfHero(partySlots[i], all)];
        reserves = all;
        buildReserves();
    }

    /** The wagon changed: its heroes are built at once. */
    static void saveState() {
        buildReserves();
    }

    /** Builds the wagon's heroes for wagonIds, keeping those already built. */
    static void buildReserves() {
        Hero[] old = reserves;
        reserves = new Hero[wagonIds == null ? 0 : wagonIds.length];
        for (int i = 0; i < reserves.length; i++) {
            int at = indexOfHero(wagonIds[i], old);
            if (at >= 0) {
                reserves[i] = old[at];
            } else {
                reserves[i] = new Hero();
                reserves[i].init(wagonIds[i], false, false, (byte) 0);
            }
        }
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

    /** The count of treasure id. */
    static int countTreasure(int id) {
        return countItem(ownedItems, treasures, id);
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
    static boolean removeItem(Vector list, ItemDef[] defs, int id, int n, boolean announce) {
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

    /** Adds a new piece of equipment id to the armoury. */
    static void addEquipment(int id, boolean announce, boolean random) {
        addEquipment(newPiece(id), announce);
    }

    /** A new piece of equipment id: {def, type, level 0, its five bonuses}. */
    static short[] newPiece(int id) {
        short[] row = new short[8];
        row[0] = (short) id;
        row[1] = itemDefs[id].setId;
        for (int k = 0; k < 5; k++)
            row[3 + k] = itemDefs[id].bonus[k];
        return row;
    }

    static void startFastWalk(int hundreds) {
        fastSteps = hundreds * 100;
    }

    /** Every party member gets back percent of his hp. */
    static void heal(int percent) {
        for (int i = 0; i < party.length; i++)
            party[i].hp = (short) Math.min(party[i].maxHp, party[i].hp + party[i].maxHp * percent / 100);
    }

    static void restParty() {
        heal(100);
        for (int i = 0; i < party.length; i++)
            party[i].alive = true;
    }

    /** Whether hero can still learn skillId (he does not know it yet). */
    static boolean canLearn(Hero hero, int skillId) {
        for (int i = 0; hero.skills != null && i < hero.skills.length; i++)
            if (hero.skills[i][0] == skillId)
                return false;
        return true;
    }

    /** What a skill at level adds to the stat it works on: attack for effect 1, defense for effect 2. */
    static short statDelta(Hero hero, ItemDef skill, byte level) {
        short[] values = skill.effectType == 2 ? skill.defValues : skill.atkValues;
        return values[Math.max(0, Math.min(level, values.length) - 1)];
    }
}
