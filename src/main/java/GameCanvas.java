import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas {
    static SmsPayment currentScreen;
    public static byte keyLatch;
    public static final int SCREEN_WIDTH = 240;
    public static final int canvasHeight = 320;

    /**
     * MIDP Font.getFont(face, style, size) with 0 = SYSTEM face and PLAIN style; size 8 is
     * SIZE_SMALL.
     */
    protected static final Font fontNormal = Font.getFont(0, 0, 8);

    /**
     * Size 0 is SIZE_MEDIUM.
     */
    protected static final Font defaultFont = Font.getFont(0, 0, 0);

    /**
     * Size 16 is SIZE_LARGE.
     */
    protected static final Font largeFont = Font.getFont(0, 0, 16);

    public static int fontHeight;

    public static int charWidth;

    /**
     * Negative values are device-specific key codes that Canvas reports for non-numeric keys.
     * Several of them share values with the byte constants further down (KEY_HOME and
     * KEY_SOFT_RIGHT are both -3), so do not compare a key code against the wrong group.
     */
    public static final int KEY_BACK = -1;
    public static final int KEY_CLEAR = -2;
    public static final int KEY_HOME = -3;
    public static final int KEY_LEFT = -4;
    public static final int KEY_RIGHT = -6;
    public static final int KEY_FIRE = -7;
    public static final int KEY_DOWN = -5;
    public static final int KEY_MENU = -11;
    /**
     * These equal MIDP Canvas.KEY_NUM0..KEY_NUM9, the character codes of '0'..'9'.
     */
    public static final byte KEY_0 = 48;
    public static final byte KEY_1 = 49;
    public static final byte KEY_2 = 50;
    public static final byte KEY_3 = 51;
    public static final byte KEY_4 = 52;
    public static final byte KEY_5 = 53;
    public static final byte KEY_6 = 54;
    public static final byte KEY_7 = 55;
    public static final byte KEY_8 = 56;
    public static final byte KEY_9 = 57;
    /**
     * Canvas.KEY_STAR ('*') and Canvas.KEY_POUND ('#').
     */
    public static final byte KEY_STAR = 42;
    public static final byte KEY_POUND = 35;
    protected static final byte ICON_SWORD = -5;
    protected static final byte MODE_MENU_OFF = -4;
    protected static final byte KEY_SOFT_RIGHT = -3;
    protected static final byte KEY_SOFT_LEFT = -2;
    protected static final byte KEY_NONE = -1;
    protected static final byte ID_0 = 0;
    protected static final byte ID_1 = 1;
    protected static final byte ID_2 = 2;
    protected static final byte stateHelp = 3;
    protected static final byte MODE_TABS = 4;
    protected static final byte smallGap = 5;
    protected static final byte MENU_TOP = 6;
    protected static final byte ICON_SHIELD = 7;
    protected static final byte ID_8 = 8;
    protected static final byte ID_9 = 9;
    protected static final byte ID_10 = 10;
    protected static final byte ID_11 = 11;
    protected static final byte ID_12 = 12;
    protected static final byte ID_13 = 13;
    protected static final byte ID_14 = 14;
    protected static final byte ID_15 = 15;
    protected static final byte ID_16 = 16;
    protected static final byte ID_17 = 17;
    protected static final byte ID_18 = 18;
    protected static final byte ID_19 = 19;
    protected static final byte ROW_HEIGHT_ITEM = 20;
    protected static final byte ID_21 = 21;
    protected static final byte ID_22 = 22;
    protected static final byte ICON_BOOTS = 23;
    protected static final byte ID_24 = 24;
    protected static final byte ID_25 = 25;
    protected static final byte ID_27 = 27;
    protected static final byte ID_28 = 28;
    protected static final byte ID_29 = 29;
    protected static final byte ID_30 = 30;
    protected static final byte ID_31 = 31;
    protected static final byte ID_32 = 32;
    protected static final byte ID_33 = 33;
    protected static final byte ID_34 = 34;
    protected static final byte ICON_RING = 35;
    protected static final byte ID_36 = 36;
    protected static final byte ID_37 = 37;
    protected static final byte ID_38 = 38;
    protected static final byte keyQuote = 39;
    protected static final byte MENU_ENTER = 40;
    protected static final byte keyPlus = 43;
    protected static final byte ID_44 = 44;
    protected static final byte ID_45 = 45;
    protected static final byte ID_46 = 46;
    protected static final byte ID_47 = 47;
    protected static final byte ID_48 = 48;
    protected static final byte ICON_HELM = 49;
    protected static final byte ID_50 = 50;
    protected static final byte SCENE_SHOP = 52;
    protected static final byte ID_53 = 53;
    protected static final byte ID_54 = 54;
    protected static final byte ID_55 = 55;
    protected static final byte ID_60 = 60;
    protected static final byte ID_61 = 61;
    protected static final byte ICON_GEM = 62;
    protected static final byte ID_63 = 63;
    protected static final byte ID_64 = 64;
    protected static final byte ID_65 = 65;
    protected static final byte ID_66 = 66;
    protected static final byte ID_67 = 67;
    protected static final byte ID_68 = 68;
    protected static final byte ICON_SCROLL = 69;
    protected static final byte ICON_POTION = 70;
    protected static final byte ID_71 = 71;
    protected static final byte ID_72 = 72;
    protected static final byte MODE_TEAM = 80;
    protected static final byte ID_81 = 81;
    protected static final byte ID_82 = 82;
    protected static final byte ID_83 = 83;
    protected static final byte MODE_FORMATION = 84;
    public static final byte ID_110 = 110;
    public static final byte ID_111 = 111;
    public static final byte MODE_BAG = 112;

    protected static final byte ID_115 = 115;

    static {
        keyLatch = 0;
        // The static block runs in textual order after the font fields, so fontNormal already
        // exists here. Moving this block above line 14 would make fontNormal still null and fail
        // class initialization.
        fontHeight = fontNormal.getHeight();
        // charWidth is the pixel width of this one sample character in fontNormal; it is measured
        // once at class load.
        charWidth = fontNormal.stringWidth("\u732a");
    }

    /**
     * -4 is the same value as MODE_MENU_OFF.
     */
    static byte screenState = -4;
    static byte prevScreenState = -4;
    static int cursorIndex2 = 0;
    static int scrollTick = 0;

    public static int blinkTick = 0;
    static byte flashTimer;

    GameData game;
    static GameCanvas instance;
    Config optionsMenu = new Config();
    DebugMenu renderer;

    /**
     * Three pages with 25, 15 and 10 rows. Every row is 8 entries long, and unused trailing
     * positions are filled with -1.
     */
    short[][][] tileTable = {
            {
                    { 3, 3, 4, 5, 6, 7, -1, -1 },
                    { 12, 12, 13, 14, 1, -1, -1, -1 },
                    { 118, 118, -1, -1, -1, -1, -1, -1 },
                    { 119, 119, -1, -1, -1, -1, -1, -1 },
                    { 122, 122, -1, -1, -1, -1, -1, -1 },
                    { 21, 21, 23, 24, 110, -1, -1, -1 },
                    { 28, 28, 29, 30, 120, -1, -1, -1 },
                    { 31, 31, 109, -1, -1, -1, -1, -1 },
                    { 32, 32, 33, 34, -1, -1, -1, -1 },
                    { 35, 111, 35, 36, 37, 38, 39, 40 },
                    { 41, 41, 42, 43, 44, -1, -1, -1 },
                    { 46, 46, 47, 48, 49, 50, -1, -1 },
                    { 56, 56, 57, 58, 59, 105, -1, -1 },
                    { 60, 60, 61, 63, 64, 65, 66, 112 },
                    { 67, 67, 68, 69, 112, -1, -1, -1 },
                    { 71, 70, 71, 74, 102, 103, 114, -1 },
                    { 72, 70, 72, 73, 75, 105, 113, -1 },
                    { 76, 76, 77, 78, 79, 80, 81, 115 },
                    { 88, 85, 86, 87, 88, 89, -1, -1 },
                    { 95, 95, 96, -1, -1, -1, -1, -1 },
                    { 97, 97, 98, 99, -1, -1, -1, -1 },
                    { 106, 106, 107, -1, -1, -1, -1, -1 },
                    { 116, 116, 117, -1, -1, -1, -1, -1 },
                    { 124, 124, -1, -1, -1, -1, -1, -1 },
                    { 100, 100, 53, 54, 55, -1, -1, -1 }
            },
            {
                    { 0, 0, 1, 2, 3, 4, -1, -1 },
                    { 5, 5, 6, 7, 8, 9, -1, -1 },
                    { 10, 10, 11, 12, 13, -1, -1, -1 },
                    { 14, 14, 15, 16, -1, -1, -1, -1 },
                    { 17, 17, 18, 19, 20, 21, 22, -1 },
                    { 23, 23, 24, 25, 26, 27, -1, -1 },
                    { 28, 28, 29, 30, -1, -1, -1, -1 },
                    { 31, 31, 32, 33, 34, 35, 36, -1 },
                    { 37, 37, 38, 39, 40, -1, -1, -1 },
                    { 41, 41, 42, 43, -1, -1, -1, -1 },
                    { 44, 44, 45, 46, 47, -1, -1, -1 },
                    { 48, 48, 49, 50, 51, -1, -1, -1 },
                    { 52, 52, 53, 54, 55, 56, 57, -1 },
                    { 58, 58, 59, 60, 61, -1, -1, -1 },
                    { 62, 62, 63, 64, 65, 66, 67, -1 }
            },
            {
                    { 0, 1, -1, -1, -1, -1, -1, -1 },
                    { 2, 3, 4, 5, -1, -1, -1, -1 },
                    { 6, 7, 8, 9, -1, -1, -1, -1 },
                    { 10, 11, -1, -1, -1, -1, -1, -1 },
                    { 12, 13, 14, 15, 20, -1, -1, -1 },
                    { 16, 17, 18, 19, -1, -1, -1, -1 },
                    { 21, 22, -1, -1, -1, -1, -1, -1 },
                    { 23, 24, 25, -1, -1, -1, -1, -1 },
                    { 26, 27, -1, -1, -1, -1, -1, -1 },
                    { 28, 29, 30, -1, -1, -1, -1, -1 }
            } };

    public int selectedIndex3 = 0;

    /**
     * Sized 3 x 25 from page 0, the longest page. Pages 1 and 2 have fewer rows, so indexing
     * mapData by row number never goes past the array for them.
     */
    byte[][] mapData = new byte[tileTable.length][tileTable[0].length];
    /**
     * Equals tileTable.length.
     */
    public static final int PAGE_COUNT = 3;
    char[][][] chapterEntries;
    byte leftCursor = 0;
    byte rightCursor = 0;
    boolean leftPaneFocus = true;
    byte maxRows = 6;
    byte nextState;
    byte archiveState;
    public static String creditsText;
    short[][] rects = { { 0, 0, 107, 30 }, { 0, 31, 114, 24 }, { 119, 43, 23, 13 }, { 0, 56, 143, 15 }, { 107, 11, 43, 13 }, { 114, 23, 36, 12 }, { 116, 35, 34, 7 }, { 108, 0, 42, 12 } };

    short[][] slotTable = {
            { 0, 23, -2, 156, 0, 1, 130, -2, 42, 0, 2, 0, -10, 263, 0, 7, 244, 0, 0, 0 },
            { 3, 43, 0, 70, 0, 4, 0, 0, 213, 0, 5, 186, -1, 34, 0, 6, 222, -3, 0, 0 }
    };
    int scrollX1 = 0;
    int scrollX2 = 0;
    int scrollX3 = 0;
    int scrollX4 = 0;
    int[][] boxRects = { { 0, 0, 11, 7 }, { 12, 0, 11, 9 }, { 0, 7, 6, 5 }, { 7, 7, 6, 5 } };
    int cloudCount = 2;
    /**
     * Instance field initializers run in declaration order, so cloudCount (2) must be declared
     * above this line. Changing cloudCount later does not resize the array.
     */
    int[][] cloudPos = new int[cloudCount][2];
    byte[] menuIndices = { 0, 1, 2, 3 };
    String[] menuLabels = { "帮助说明", "菜单背景", "游戏音乐", "存档", "返回主菜单" };
    byte menuState = 0;
    public static final byte MAX_SLOTS = 25;

    static int[] borderColors = { 5713419, 3165537, 3563580, 6899296 };

    static int[] fillColors = { 13473626, 11465203, 15201198, 14997986 };

    /**
     * These values are negative because bit 31 is set. They use all 32 bits, unlike the entries in
     * borderColors and fillColors, which all fit in 24 bits.
     */
    static int[] panelColors = { -1431594921, -1436116583, -1436116634, -1432774247 };

    static byte[] animFrames = new byte[20];
    static byte[] animTicks = new byte[20];
    static byte selectedRow2;
    byte[] submenuOrder = { 0, 1, 2, 3 };
    static int colorIndex = 0;
    int frameTick = 0;
    int tickOffset = 0;

    byte coins;

    short[] equipSlots = new short[8];
    byte selectedIndex4;

    int scrollOffset2;
    byte defaultTab = 6;

    byte[] filteredIndices;
    Vector messages = new Vector();
    byte listMode;

    int cursorIndex;

    Vector displayList;

    ItemDef[] displayTable;

    static final byte PARTY_SIZE = 6;

    Vector comboStates = new Vector();

    Vector buyItems = new Vector();
    byte priceOffset = 0;
    byte memberOffset = 0;
    byte maxVisible = 4;
    public static final int MAX_PAGE_ROWS = 6;
    public static final byte MODE_NONE = 0;
    public static final byte MODE_ITEM = 1;
    public static final byte MODE_STATUS = 2;
    public static final byte MODE_SKILL = 3;
    public static final byte MODE_EQUIP = 4;
    public static final byte VERSION_CODE = 5;
    public static final byte MODE_SAVE = 6;
    public static final byte MODE_OPTIONS = 7;
    byte listRows2 = 6;
    int animSpeed = 100;
    byte actionMode = 0;
    byte quantity;
    boolean increasePressed;
    boolean decreasePressed;
    int selectedIndex2;
    int unitPrice;
    int maxQuantity;
    byte cursorRow;
    byte scrollOffset;
    byte scrollCursor;
    boolean redrawNeeded;
    final int viewCount = 3;
    boolean confirmPending = false;
    boolean isBusy;
    byte menuPage;
    boolean recordLocked;
    int score = 0;
    int rowOffset;
    static short[] slotValues = new short[8];
    byte slotCount = 5;
    short[] currentValues = new short[8];
    int equippedSlot = 0;
    int pendingRows = 0;
    static Hero currentHero;
    int counter = 0;
    boolean isExpanded = true;
    static byte activeSlot = 0;
    byte pendingCode = 0;
    String[] labels = {
            "\u88c5\u5907\u5fc5\u987b\u88c5\u5728\u8eab\u4e0a\u624d\u80fd\u53d1\u6325\u4f5c\u7528\uff0c\u6cd5\u5b9d\u53ea\u8981\u83b7\u5f97\u5c31\u6709\u4f5c\u7528",
            "\u5f53\u4f60\u5fd8\u4e86\u8981\u505a\u4ec0\u4e48\u7684\u65f6\u5019\uff0c\u522b\u5fd8\u4e86\u6309\u6570\u5b579\u952e\u67e5\u770b\u65e5\u8bb0",
            "\u91ce\u5916\u7a7f\u9ed1\u8863\u7684\u901a\u7f09\u72af\u7b49\u7ea7\u5f88\u9ad8\u3002\u901a\u5e38\u4e0d\u4f1a\u51fa\u73b0\u5728\u4ece\u4e16\u754c\u5730\u56fe\u8fdb\u5165\u7684\u7b2c\u4e00\u4e2a\u573a\u666f\u4e2d",
            "\u6218\u6597\u65f6\u9632\u5fa1\u4f4e\u4f53\u529b\u5c11\u7684\u89d2\u8272\u5c3d\u91cf\u653e\u5728\u540e\u6392\uff0c\u9664\u4e86\u6697\u5668\u5916\u666e\u901a\u7684\u6b66\u529f\u65e0\u6cd5\u653b\u51fb\u540e\u6392",
            "\u51fa\u57ce\u524d\u6062\u590d\u9053\u5177\u4e00\u5b9a\u8981\u591a\u4e70\uff0c\u533b\u5e08\u9700\u8981\u6062\u590d\u7c7b\u9053\u5177\u624d\u80fd\u53d1\u6325\u4f5c\u7528",
            "\u5b54\u660e\u706f\u5c40\u4e00\u5171\u670933\u79cd\u5e03\u5c40\uff0c\u6e38\u620f\u4e2d\u627e\u5230\u5e76\u7834\u89e3\u4ed6\u4eec\u4f1a\u6709\u610f\u60f3\u4e0d\u5230\u7684\u5956\u52b1",
            "\u745b\u59d1\u52a0\u5165\u540e\u53ef\u4ee5\u67e5\u770b\u6e38\u620f\u76f8\u5173\u8d44\u6599\uff0c\u7ec3\u7ea7\u91c7\u96c6\u505a\u4efb\u52a1\u4e4b\u524d\u522b\u5fd8\u4e86\u67e5\u770b",
            "\u6e38\u620f\u4e2d\u602a\u7269\u7684\u7b49\u7ea7\u968f\u7740\u961f\u4f0d\u7b49\u7ea7\u7684\u4e0a\u5347\u4f1a\u6709\u6240\u63d0\u5347",
            "\u6218\u6597\u4e2d\u5bf9\u654c\u4eba\u6253\u51fa\u9ad8\u4f24\u5bb3\uff0c\u662f\u83b7\u5f97\u91d1\u94b1\u9053\u5177\u7684\u6700\u4f73\u65b9\u6cd5" };
    String messageText;
    static byte dialogDepth;
    static String dialogTitle;
    static boolean soundOn = false;
    static int baseX;
    static String subtitleText;
    static String[] hintTexts;
    static boolean paused;
    public static final int MAX_VISIBLE_ROWS = 7;
    static char[][] dialogChars = new char[2][];
    static final byte MAX_TEXT_LINES = 10;
    static final byte LINE_SPACING = 2;
    static int dialogScrollStart;
    static int dialogScrollEnd;
    static int dialogScrollSaved;
    static int headIconIndex;
    static int headIconAlign;
    static boolean dialogScrollPending;
    static byte fontSpacing = 15;
    static byte transitionStep;
    int animDx = 0;
    int animDy = 0;
    static int anchorX = 130;
    static int anchorY = 145;
    int animTick = 0;
    static boolean animActive = false;
    private static final String[] developerInfo = { "开发：", "示例游戏工作室", "示例部门", "客服电话：", "000-00000000", "E-mail：",
            "contact@", "mail.example" };
    int flashCounter = 0;
    String[][] chapterTexts;
    static int charOffset;
    static final byte SCROLL_STEP = 5;
    static byte menuDepth = 0;
    static boolean scrollEnabled = false;
    static char[][] diaryChars = new char[2][];
    int creditPage = 0;
    static boolean creditsDone;

    public static boolean keyPressed = false;
    /**
     * Six entries, one per PARTY_SIZE.
     */
    byte[] defaultSlots = { 33, 33, 33, 33, 33, 33 };
    byte slotLimit = 72;
    byte slotIndex = 0;
    boolean slotSelected = false;
    boolean moveMode = false;
    boolean swapMode = false;
    /**
     * 23 distinct values in the range 2..26; none repeats.
     */
    byte[] itemOrder = { 2, 5, 10, 11, 14, 16, 17, 19, 21, 22, 23, 9, 3, 20, 13, 26, 6, 15, 7, 18, 4, 12, 24 };
    int orderIndex = 0;
    static char[][] hintChars = new char[2][];
    public static boolean hintVisible = false;
    public static byte hintType;
    public static Vector pendingEvents = new Vector();
    public static final int LIST_SIZE = 11;
    static int eventIndex;
    byte page;
    byte pageCount;
    int pageOffset;
    static char[][] noteChars = new char[2][];
    byte[] noteOrder;
    int noteRows = 6;
    boolean noteOpen = false;
    static int visibleRows = 6;
    static int firstRow = 0;
    static int rowCursor = 0;
    boolean loaded = false;
    static RecordStore recordStore;
    static byte saveSlotCount = 2;
    /**
     * Both arrays get their size from saveSlotCount at class load. saveSlotCount must stay
     * declared above them, and later changes to it do not resize either array.
     */
    static byte[][] saveHeaders = new byte[saveSlotCount][4];
    static short[] saveLevels = new short[saveSlotCount];
    byte saveCursor;
    boolean saveConfirm = false;
    String[] moreGames = { "\u7bee\u7403\u9ad8\u624b-\u5927\u704c\u7bee", "\u62f3\u738b2009-\u5357\u62f3\u5317\u817f",
            "\u53f0\u7403\u9ad8\u624b-\u82b1\u5f0f\u9526\u6807\u8d5b" };
    short[] moreGameIcons = { 161, 162, 163 };
    static byte stepCount = 15;
    static int viewX;
    static int viewY;
    static final byte CELL_SIZE = 21;
    static final byte STEP = 1;
    static Assets assets;
    static String statusText;
    static int statusX;
    static int statusY;
    static int statusWidth;
    static int statusHeight;
    int gameIndex = 0;
    static int tickCount = 0;
    int gridX = 48;
    int gridY = 80;
    int gridColumns = 8;
    int gridRows = 8;
    static boolean gridActive = false;
    static boolean gridSolved = false;
    short[][] gridCells;
    short[] gridState;
    short[][] gridTargets;
    static boolean puzzleOpen = false;
    byte puzzleIndex = -1;
    boolean puzzleDone = false;
    static boolean puzzleLocked = false;
    /**
     * One flag per index 0..32.
     */
    static boolean[] puzzlesSolved = new boolean[33];
    short markX = -1;
    short markY = -1;
    boolean marked = false;
    static byte effectType = 0;
    static byte effectFrame = 0;

    public GameCanvas() {
        // instance is assigned before GameData is built, so anything that reads
        // GameCanvas.instance during construction finds this object.
        setFullScreenMode(true);
        instance = this;
        game = new GameData();
        // DebugMenu receives game, so game has to be created first; swapping these two lines would
        // pass null.
        renderer = new DebugMenu(game);
    }

    // Three-entry info menu with the selected entry's description in the bottom bar.
    public void drawMenu(int x, int y, int layer) {
        drawBackground(x, y);
        String[] names = { "武林群侠", "场景信息", "各地特产" };
        // Rows start 100 px below y and are spaced 25 px apart. Row i's panel is at y + 102 +
        // 25*i.
        int listOffset = 100;
        for (int index = 0; index < names.length; index++) {
            Painter.drawPanel(280, x + 63, y + 2 + index * 25 + listOffset, 20, (byte) 0, layer);
            // The text is centered inside its 25 px row. For example, with fontHeight 16, row 1 is
            // drawn at y + 4 + 25 + 100 = y + 129. Text sits 25 px right of the panel, at x + 88.
            Painter.drawText((byte) 4, names[index], x + 63 + 25, y + (25 - fontHeight) / 2 + index * 25 + listOffset, 20, index == selectedIndex3 ? 16711680 : 6645093, layer);
        }
        // With headIconAlign 0 the icon is placed at the left edge; any other value right-aligns
        // it using the icon's own width (240 is SCREEN_WIDTH). The icon's top is 66 px above the
        // bottom of the 320-px screen.
        Painter.drawPanel(241, x + (headIconAlign == 0 ? 0 : 240 - Painter.getIcon(241).getWidth()), y + 320 - 66, 36, headIconAlign == 1 ? (byte) 0 : (byte) 1, layer);
        // Parallel to names: same length and same order.
        String[] descriptions = { "查看所有大侠的相关任务及加入方法", "查看所有地图的怪物等级", "查看所有地图可采集的药草和矿物" };
        drawBottomBar(x, y + 320, layer);
        // The description starts 54 px above the bottom, plus half a line, so it falls inside the
        // bottom bar.
        drawWrappedText(descriptions[selectedIndex3], x + 10, y + 320 - 54 + fontHeight / 2, 16777104, layer, 10, 36);
    }

}
