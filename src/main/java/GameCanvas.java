import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class GameCanvas extends Canvas {
    static SmsPayment currentScreen;
    public static byte keyLatch;
    public static final int SCREEN_WIDTH = 240;
    public static final int SCREEN_HEIGHT = 320;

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

    /**
     * Line height of the normal font.
     * Measured once from the small font; positions built on it do not change when paint switches
     * to defaultFont.
     */
    public static int fontHeight;

    /**
     * This is the width of a single CJK glyph, used as a fixed per-character advance wherever text
     * is drawn one character at a time.
     */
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
        // exists here. Moving this block above the font fields would make fontNormal still null and fail
        // class initialization.
        fontHeight = fontNormal.getHeight();
        // charWidth is the pixel width of this one sample character in fontNormal; it is measured
        // once at class load.
        charWidth = fontNormal.stringWidth("\u732a");
    }

    /**
     * Starts at -4, the first state of the chain -4, -3, -2, -1, 2 that processKey walks on key
     * presses.
     * -4 is the same value as MODE_MENU_OFF.
     */
    static byte screenState = -4;
    /**
     * Target of the back key in states 4, 5, 6, 12, 18 and 27, and of leaving the scroll pick in
     * state 31.
     * Arrows of the page tabs are hidden while this is 32
     */
    static byte returnState = -4;
    /**
     * Frame counter used by drawStep; the other screens use it as their menu cursor.
     */
    static int screenCounter = 0;
    static int scrollTick = 0;

    public static int blinkTick = 0;
    static byte flashTimer;

    /** Reference to the game data. */
    GameData game;
    static GameCanvas instance;
    Config soundSettings = new Config();
    DebugMenu debugMenu;

    /**
     * Three pages with 25, 15 and 10 rows. Every row is 8 entries long, and unused trailing
     * positions are filled with -1.
     */
    short[][][] infoTable = {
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

    public int infoList = 0;

    /**
     * Sized 3 x 25 from page 0, the longest page. Pages 1 and 2 have fewer rows, so indexing
     * infoPaid by row number never goes past the array for them.
     */
    byte[][] infoPaid = new byte[infoTable.length][infoTable[0].length];
    /**
     * Equals infoTable.length.
     */
    public static final int PAGE_COUNT = 3;
    char[][][] chapterEntries;
    byte teamSlot = 0;
    byte reserveCursor = 0;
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
    /**
     * cloudPos is sized from this value when the object is built. Changing cloudCount later does not
     * resize the array.
     */
    int cloudCount = 2;
    /**
     * Instance field initializers run in declaration order, so cloudCount (2) must be declared
     * above this line. Changing cloudCount later does not resize the array.
     */
    int[][] cloudPos = new int[cloudCount][2];
    byte[] menuIndices = { 0, 1, 2, 3 };
    // Main menu labels
    String[] menuLabels = { "帮助说明", "菜单背景", "游戏音乐", "存档", "返回主菜单" };
    byte menuState = 0;
    public static final byte MAX_SLOTS = 25;

    static int[] borderColors = { 5713419, 3165537, 3563580, 6899296 };

    static int[] fillColors = { 13473626, 11465203, 15201198, 14997986 };

    /**
     * Background colours of the info panels, picked by colorIndex
     * These values are negative because bit 31 is set. They use all 32 bits, unlike the entries in
     * borderColors and fillColors, which all fit in 24 bits.
     */
    static int[] panelColors = { -1431594921, -1436116583, -1436116634, -1432774247 };

    // Per-slot animation frame and tick counters
    static byte[] animFrames = new byte[20];
    static byte[] animTicks = new byte[20];
    // Selected row of the party overview
    static byte submenuIndex;
    byte[] submenuOrder = { 0, 1, 2, 3 };
    /**
     * This indexes every four-entry colour and sprite table (borders, fills, panels, backgrounds,
     * frame sprites), so it must stay in 0..3.
     */
    static int colorIndex = 0;
    /** Slot position index of the selected party slot. */
    int swapSlot = 0;
    int tickOffset = 0;

    /** Selected equipment slot of the current hero. */
    byte equipSlot;

    /**
     * Eight entries until state 30 replaces it with the hero's own equipment row.
     */
    short[] equipSlots = new short[8];
    /** Selected row in the equip list. */
    byte equipCursor;

    int topRow;
    /** Number of visible rows in the equip list. */
    byte equipListRows = 6;

    /**
     * Row 0 means unequip. Every other entry is an index into game.bagItems.
     */
    byte[] filteredIndices;
    Vector scrollList = new Vector();
    byte listMode;

    // Generic scrolling list
    int cursorIndex;

    Vector displayList;

    ItemDef[] displayTable;

    static final byte PARTY_SIZE = 6;

    /**
     * Runs parallel to displayList in state 65 and holds one part-state array per entry.
     */
    Vector craftParts = new Vector();

    /**
     * Runs parallel to game.bagItems in state 64. A first entry of -1 marks a missing tool.
     */
    Vector upgradeTools = new Vector();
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
    // price factor in percent
    int pricePercent = 100;
    byte actionMode = 0;
    byte quantity;
    boolean increasePressed;
    boolean decreasePressed;
    int chosenIndex;
    int ownedCount;
    int maxQuantity;
    byte cursorRow;
    byte scrollOffset;
    byte scrollCursor;
    boolean redrawNeeded;
    final int viewCount = 3;
    boolean confirmPending = false;
    boolean isBusy;
    byte recordSlot;
    boolean recordLocked;
    int score = 0;
    int rowOffset;
    static short[] slotValues = new short[8];
    byte slotCount = 5;
    short[] currentValues = new short[8];
    int heroSlot = 0;
    int pendingRows = 0;
    /**
     * The hero that screens 30 to 53 act on. Leaving those screens reloads it from
     * partySlots[heroSlot].
     */
    static Hero currentHero;
    int answerScreen = 0;
    boolean firstAnswer = true;
    static byte inputDelay = 0;
    byte pendingCode = 0;
    String[] loadingTips = {
            "\u88c5\u5907\u5fc5\u987b\u88c5\u5728\u8eab\u4e0a\u624d\u80fd\u53d1\u6325\u4f5c\u7528\uff0c\u6cd5\u5b9d\u53ea\u8981\u83b7\u5f97\u5c31\u6709\u4f5c\u7528",
            "\u5f53\u4f60\u5fd8\u4e86\u8981\u505a\u4ec0\u4e48\u7684\u65f6\u5019\uff0c\u522b\u5fd8\u4e86\u6309\u6570\u5b579\u952e\u67e5\u770b\u65e5\u8bb0",
            "\u91ce\u5916\u7a7f\u9ed1\u8863\u7684\u901a\u7f09\u72af\u7b49\u7ea7\u5f88\u9ad8\u3002\u901a\u5e38\u4e0d\u4f1a\u51fa\u73b0\u5728\u4ece\u4e16\u754c\u5730\u56fe\u8fdb\u5165\u7684\u7b2c\u4e00\u4e2a\u573a\u666f\u4e2d",
            "\u6218\u6597\u65f6\u9632\u5fa1\u4f4e\u4f53\u529b\u5c11\u7684\u89d2\u8272\u5c3d\u91cf\u653e\u5728\u540e\u6392\uff0c\u9664\u4e86\u6697\u5668\u5916\u666e\u901a\u7684\u6b66\u529f\u65e0\u6cd5\u653b\u51fb\u540e\u6392",
            "\u51fa\u57ce\u524d\u6062\u590d\u9053\u5177\u4e00\u5b9a\u8981\u591a\u4e70\uff0c\u533b\u5e08\u9700\u8981\u6062\u590d\u7c7b\u9053\u5177\u624d\u80fd\u53d1\u6325\u4f5c\u7528",
            "\u5b54\u660e\u706f\u5c40\u4e00\u5171\u670933\u79cd\u5e03\u5c40\uff0c\u6e38\u620f\u4e2d\u627e\u5230\u5e76\u7834\u89e3\u4ed6\u4eec\u4f1a\u6709\u610f\u60f3\u4e0d\u5230\u7684\u5956\u52b1",
            "\u745b\u59d1\u52a0\u5165\u540e\u53ef\u4ee5\u67e5\u770b\u6e38\u620f\u76f8\u5173\u8d44\u6599\uff0c\u7ec3\u7ea7\u91c7\u96c6\u505a\u4efb\u52a1\u4e4b\u524d\u522b\u5fd8\u4e86\u67e5\u770b",
            "\u6e38\u620f\u4e2d\u602a\u7269\u7684\u7b49\u7ea7\u968f\u7740\u961f\u4f0d\u7b49\u7ea7\u7684\u4e0a\u5347\u4f1a\u6709\u6240\u63d0\u5347",
            "\u6218\u6597\u4e2d\u5bf9\u654c\u4eba\u6253\u51fa\u9ad8\u4f24\u5bb3\uff0c\u662f\u83b7\u5f97\u91d1\u94b1\u9053\u5177\u7684\u6700\u4f73\u65b9\u6cd5" };
    String currentTip;
    static byte dialogDepth;
    static String dialogTitle;
    static boolean soundOn = false;
    static int baseX;
    static String choicePrompt;
    static String[] choiceTexts;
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
    private static final String[] aboutLines = { "开发：", "示例游戏工作室", "示例部门", "客服电话：", "000-00000000", "E-mail：",
            "contact@", "mail.example" };
    int flashCounter = 0;
    String[][] chapterTexts;
    static int textScroll;
    static final byte SCROLL_STEP = 5;
    static byte menuDepth = 0;
    static boolean scrollEnabled = false;
    /**
     * Two-entry holder that parseColoredText fills with the current page text.
     */
    static char[][] diaryChars = new char[2][];
    int creditPage = 0;
    static boolean creditsDone;

    public static boolean selectHeld = false;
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
    String[] bannerNames = { "\u7bee\u7403\u9ad8\u624b-\u5927\u704c\u7bee", "\u62f3\u738b2009-\u5357\u62f3\u5317\u817f",
            "\u53f0\u7403\u9ad8\u624b-\u82b1\u5f0f\u9526\u6807\u8d5b" };
    short[] bannerImageIds = { 161, 162, 163 };
    static byte stepCount = 15;
    static int viewX;
    static int viewY;
    static final byte CELL_SIZE = 21;
    static final byte STEP = 1;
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
        debugMenu = new DebugMenu(game);
    }

    // Three-entry info menu with the selected entry's description in the bottom bar.
    public void drawInfoMenu(int x, int y, int layer) {
        drawBackground(x, y);
        String[] names = { "武林群侠", "场景信息", "各地特产" };
        // Rows start 100 px below y and are spaced 25 px apart. Row i's panel is at y + 102 +
        // 25*i.
        int listOffset = 100;
        for (int index = 0; index < names.length; index++) {
            Painter.drawImage(280, x + 63, y + 2 + index * 25 + listOffset, 20, (byte) 0, layer);
            // The text is centered inside its 25 px row. For example, with fontHeight 16, row 1 is
            // drawn at y + 4 + 25 + 100 = y + 129. Text sits 25 px right of the panel, at x + 88.
            Painter.drawText((byte) 4, names[index], x + 63 + 25, y + (25 - fontHeight) / 2 + index * 25 + listOffset, 20, index == infoList ? 16711680 : 6645093, layer);
        }
        // With headIconAlign 0 the icon is placed at the left edge; any other value right-aligns
        // it using the icon's own width (240 is SCREEN_WIDTH). The icon's top is 66 px above the
        // bottom of the 320-px screen.
        Painter.drawImage(241, x + (headIconAlign == 0 ? 0 : 240 - Painter.getImage(241).getWidth()), y + 320 - 66, 36, headIconAlign == 1 ? (byte) 0 : (byte) 1, layer);
        // Parallel to names: same length and same order.
        String[] descriptions = { "查看所有大侠的相关任务及加入方法", "查看所有地图的怪物等级", "查看所有地图可采集的药草和矿物" };
        drawBottomBar(x, y + 320, layer);
        // The description starts 54 px above the bottom, plus half a line, so it falls inside the
        // bottom bar.
        drawWrappedText(descriptions[infoList], x + 10, y + 320 - 54 + fontHeight / 2, 16777104, layer, 10, 36);
    }

  protected static final byte keySpace = 32;
  int[][] cloudSprites = {
    {0, 0, 11, 7}, {12, 0, 11, 9}, {0, 7, 6, 5}, {7, 7, 6, 5}};
  public static final int MAX_VISIBLE_ROWS_VALUE = 7;
  int listRow;
  byte[] journalIds;
  static boolean gameOver = false;

  public void drawInfoList(int x, int y, int layer) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    drawColumnHeader(0, x + 34, y + 43, layer);
    drawColumnHeader(2, x + 240 - 55, y + 43, layer);
    drawFramedPanel(x, y + 58, 240, visibleRows, layer, true, true);
    Painter.drawRect((byte) 1, x, y + 58 + 11 + listRow * 25, 240, 22, true, 20, 16777164, layer);
    Painter.drawRect((byte) 1, x, y + 58 + 12 + listRow * 25, 240, 20, true, 20, 13421721, layer);
    Painter.drawImage(278, x + 17, y + 58 + 12 + listRow * 25, 20, (byte) 0, layer);
    Painter.fillPanel(x, y + 225, 240, 100, panelColors[colorIndex], layer - 1);
    for (int row = 0; row < visibleRows; row++) {
      // Rows past the end of the selected table stay empty, and the scroll offset shifts which
      // entry each row shows.
      if (row + topRow < infoTable[infoList].length) {
        String name;
        final short id = infoTable[infoList][row + topRow][0];
        switch (infoList) {
          case 1:
            name = GameData.descs2[id][0];
            break;
          case 2:
            name = GameData.descs3[id][0];
            break;
          default:
            name = GameData.descs[id][0];
        }
        if (infoList == 0) {
          char[][] parsed = new char[2][];
          // parsed[0] receives the characters and parsed[1] the per-character colour codes.
          // Drawing one glyph at a time lets each one take its own colour.
          parseColoredText(name, parsed);
          for (int c = 0; c < parsed[0].length; c++) {
            Painter.drawText((byte) 4, "" + parsed[0][c], x + 25 + c * charWidth,
                y + 58 + 11 + (22 - fontHeight) / 2 + row * 25, 20,
                colorForChar(parsed[1][c]), layer);
          }
        } else {
          Painter.drawText((byte) 4, name, x + 25, y + 58 + 11 + (22 - fontHeight) / 2 + row * 25, 20,
              listRow == row ? 16777215 : 0, layer);
        }
        // An entry flagged 1 in infoPaid shows "查看". Otherwise the row shows its price: 500 for
        // table 0 and 100 for the others. The price is replaced by "银两不足" while silver is below
        // it.
        String priceText = infoPaid[infoList][row + topRow] == 1 ? "查看"
            : (infoList == 0 ? (GameData.gold < 500 ? "银两不足" : "500")
                : (GameData.gold < 100 ? "银两不足" : "100"));
        Painter.drawText((byte) 4, priceText, x + 240 - 20,
            y + 58 + 11 + (22 - fontHeight) / 2 + 25 * row, 24, row == listRow ? 16777215 : 0,
            layer);
      }
    }
    drawScrollBar(x + 240 - 8, y + 58 + 10, visibleRows * 25 - 2, visibleRows,
        infoTable[infoList].length, listRow + topRow, layer);
    // These are indexed by infoList, which is therefore limited to 0..2 here, as in the
    // switch above.
    String[] tips = {"购买后可以查看人物的相关事件及加入方法", "购买后可以查看场景等级及怪物信息，红色为通缉犯",
        "购买后可以查看该场景的药材和矿石资料"};
    drawScrollingText(tips[infoList], x + 5, y + 320 - 80, 230, 50, 0, layer);
    drawFooter(x, y, layer);
  }

  public void drawInfoEntry(int x, int y, int layer) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    // At most 3 chapter entries are shown, each in its own 88 px block, starting at screenCounter.
    for (int row = 0; row + screenCounter < chapterEntries.length && row < 3; row++) {
      int offset = row * 88;
      for (int c = 0; c < chapterEntries[row + screenCounter][0].length; c++) {
        // This is the number of glyphs per wrapped line. Example: a charWidth of 12 gives 220/12 =
        // 18.
        int perRow = 220 / charWidth;
        Painter.drawText((byte) 4, "" + chapterEntries[row + screenCounter][0][c], x + 10 + (c % perRow) * charWidth,
            y + 10 + (c / perRow) * fontHeight + offset, 20, colorForChar(chapterEntries[row + screenCounter][1][c]), layer);
      }
    }
    // The total is the number of top positions when 3 entries are shown at once. Example: 5
    // entries give 3 positions (0..2).
    drawScrollBar(x + 240 - 8, y, 293, 1, chapterEntries.length - 3 + 1, screenCounter, layer);
    drawFooter(x, y, layer);
  }

  public void drawTeamPanel(int x, int y, int layer) {
    drawBackground(x, y);
    Painter.drawImage(279, x + 2, y + 5, 20, (byte) 0, layer);
    Painter.drawRegion(415, x + 10, y + 2, 0, 0, 45, 22, 20, (byte) 0, layer);
    Painter.drawImage(279, x + 2 + 240 - 2 - 83, y + 5, 20, (byte) 1, layer);
    Painter.drawRegion(415, x + 30 + 240 - 2 - 83, y + 2, 0, 22, 45, 22, 20, (byte) 0, layer);
    // This cycles 0, 11, 22, advancing every 3 frames, to pick one of three 11 px-high strips.
    int offset = GameMIDlet.frameCount % 9 / 3 * 11;
    Painter.drawRegion(416, x + 107, y + 16, 0, offset, 25, 11, 20, leftPaneFocus ? (byte) 0 : (byte) 1,
        layer);
    drawFramedPanel(x, y + 35, 110, maxRows, layer, true, true);
    Painter.drawRect((byte) 1, x, y + 35 + 11 + teamSlot * 25, 110, 22, true, 20, 16777164, layer);
    Painter.drawRect((byte) 1, x, y + 35 + 12 + teamSlot * 25, 110, 20, true, 20, 13421721, layer);
    if (leftPaneFocus) {
      Painter.drawImage(280, x, y + 35 + 12 + teamSlot * 25 + 1, 20, (byte) 0, layer);
    }
    for (int i = 0; i < GameData.partySlots.length; i++) {
      if (leftPaneFocus) {
        Painter.drawRect((byte) 1, x, y + 35 + 11 + i * 25, 110, 22, true, 20, 0x000000, layer - 1);
      }
      // -1 marks an empty slot, which draws no name or toggle.
      if (GameData.partySlots[i] == -1) continue;
      Painter.drawText((byte) 4, GameData.heroNames[GameData.partySlots[i]], x + 1,
          y + 35 + 11 + (25 - fontHeight) / 2 + i * 25, 20,
          i == teamSlot ? 16777215 : 0x4C4C4C, layer);
      int heroIndex = GameData.indexOfHero(GameData.partySlots[i]);
      // The toggle is drawn only when the id has a hero object; -1 means none was found.
      if (heroIndex != -1) {
        drawToggleButton(GameData.party[heroIndex].status, x + 87, y + 35 + 11 + i * 25, layer, 1);
      }
    }
    drawFramedPanel(x + 120, y + 35, 120, maxRows, layer, true, true);
    Painter.drawRect((byte) 1, x + 120, y + 35 + 11 + reserveCursor * 25, 120, 22, true, 20, 16777164, layer);
    Painter.drawRect((byte) 1, x + 120, y + 35 + 12 + reserveCursor * 25, 120, 20, true, 20, 13421721, layer);
    if (!leftPaneFocus) {
      Painter.drawImage(280, x + 120, y + 35 + 12 + reserveCursor * 25 + 1, 20, (byte) 0, layer);
    }
    for (int i = 0; i < maxRows; i++) {
      if (!leftPaneFocus) {
        Painter.drawRect((byte) 1, x + 120, y + 35 + 11 + i * 25, 120, 22, true, 20, 0x000000, layer - 1);
      }
    }
    if (GameData.wagonIds != null) {
      for (int row = 0; row + topRow < GameData.wagonIds.length && row < maxRows; row++) {
        Painter.drawText((byte) 4, GameData.heroNames[GameData.wagonIds[row + topRow]], x + 120 + 1,
            y + 35 + 11 + (25 - fontHeight) / 2 + row * 25, 20,
            row == reserveCursor ? 16777215 : 0x4C4C4C, layer);
        int heroIndex = GameData.indexOfHero(GameData.wagonIds[row + topRow], GameData.reserves);
        if (heroIndex != -1) {
          drawToggleButton(GameData.reserves[heroIndex].status, x + 121 + 87, y + 35 + 11 + row * 25,
              layer, 1);
        }
      }
    }
    drawScrollBar(x + 240 - 8, y + 35 + 10, maxRows * 25 - 2, maxRows,
        GameData.wagonIds != null ? GameData.wagonIds.length + 1 : maxRows, reserveCursor + topRow,
        layer + 5);
    drawFrameCorners(x, y + 230, 240, layer, 0);
    Painter.fillPanel(x, y + 230 + 11, 240, 80, panelColors[colorIndex], layer);
    drawScrollingText("左右选择队伍，马车选项。上下选空位进行交换", x + 15, y + 230 + 11 + 5, 200, 45, 0,
        layer);
    drawFooter(x, y, layer);
  }

  // Rebuilds the party from the slot table; unless freshHeroes is set,
  // heroes already in the party are carried over.
  public static void syncParty(boolean freshHeroes) {
    // The size comes from the non-empty slots, and newParty follows slot order with the -1 slots left
    // out.
    Hero[] newParty = new Hero[GameData.countParty(GameData.partySlots)];
    int nextIdx = 0;
    for (int i = 0; i < GameData.partySlots.length; i++) {
      if (GameData.partySlots[i] != -1) {
        newParty[nextIdx] = new Hero();
        newParty[nextIdx].init(GameData.partySlots[i], false, false, (byte) 0);
        nextIdx++;
      }
    }
    // Any hero already in the party replaces the freshly built one with the same id, so its
    // current state survives. Heroes that are new to the slot table keep the fresh init.
    if (!freshHeroes) {
      int oSize = GameData.party.length;
      for (int i = 0; i < oSize; i++) {
        for (int j = 0; j < newParty.length; j++) {
          if (newParty[j].id == GameData.party[i].id) {
            newParty[j] = GameData.party[i];
          }
        }
      }
    }
    GameData.party = newParty;
  }

  void tickSplash() {
    GameData.clearScreen(0, 10);
    Painter.drawText((byte) 4, "apo642BT", WorldMap.cameraX + SCREEN_WIDTH / 2,
        WorldMap.cameraY + SCREEN_HEIGHT / 2, 33, 0xFFFFFF, 10);
    if (screenCounter == 1) {
      Painter.loadImages(new int[0]);
    }
    // The splash lasts two ticks. The load runs on the second tick, after the first frame has been
    // drawn, and then control moves to nextState.
    if (++screenCounter >= 2) {
      setScreen(nextState);
    }
  }

  public static void setScreen(byte screen) {
    // screenCounter is shared by every screen: it is the menu cursor and also the tick counter for
    // the splash, the credits and the opening frames. It has to start at 0 on each switch.
    screenCounter = 0;
    returnState = screenState;
    screenState = screen;
    // This is cleared so that a key already pressed does not carry over into the new screen.
    selectHeld = false;
  }

  public void drawBackground(int x, int y) {
    GameData.clearScreen(0, 0);
    short[] bgImages = {269, 270, 271, 272};
    final int step = SCREEN_WIDTH / 2;
    // This tiles two 120 px columns by two 160 px rows, which covers the 240x320 area.
    for (int cx = 0; cx < 240 / step; cx++) {
      for (int cy = 0; cy < 320; cy += 160) {
        Painter.drawImage(bgImages[colorIndex], x + step * cx, y + cy, 20, (byte) 0, 0);
      }
    }
  }

  private void drawCredits(int x, int y) {
    Painter.drawRect((byte) 1, x, y, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0x000000, 0);
    Painter.drawRect((byte) 1, x, y, 240, 30, true, 20, 0x000000, 10);
    Painter.drawRect((byte) 1, x, y + 320 - 30, 240, 30, true, 20, 0x000000, 10);
    // The credits start 20 px below the screen and rise 2 px per tick, so after midY ticks they
    // have moved lines*19+340 px and every line is above the top. Example: 10 lines give midY
    // (190+340)/2 = 265 ticks, a 530 px shift.
    int midY = (splitText(creditsText, 11).length * 19 + 320 + 20) / 2;
    for (int i = 0; i < splitText(creditsText, 11).length; i++) {
      Painter.drawText((byte) 4, splitText(creditsText, 11)[i], WorldMap.cameraX + SCREEN_WIDTH / 2,
          WorldMap.cameraY + 320 + 20 + i * 19 - 2 * screenCounter, 33, 0xFFF8A9,
          2);
    }
    if (++screenCounter >= midY) {
      setScreen((byte) 7);
    }
    Painter.drawText((byte) 4, "跳过", x + 12, y + 320 - 10 + fontHeight / 2, 36,
        0xFFFFFF, 20);
  }

  private void drawSoundPrompt(Graphics g) {
    fillScreen(g, 0);
    String[] options = {"要打开声音吗？"};
    Painter.drawText((byte) 4, options[0], WorldMap.cameraX + SCREEN_WIDTH / 2,
        WorldMap.cameraY + SCREEN_HEIGHT / 2, Graphics.BOTTOM | Graphics.HCENTER, 0xFFFFFF, 50);
    showMessages("确定", "取消");
  }

  public void drawProgressBar(int x, int y, int w, int h, int layer) {
    Painter.drawRect((byte) 1, x, y + h / 2, w, h, true, 36, 0x4C1400, layer);
    Painter.drawRect((byte) 1, x, y + h / 2, w, h, false, 36, 0, layer);
  }

  // Advances the scroll offsets, wrapping each one once it has left the screen.
  public void scrollClouds() {
    int cx = WorldMap.cameraX;
    // scrollX1 advances 2 px per tick and the other offsets advance 1 px.
    scrollX1 += 2;
    if (cx - scrollX1 < -280) scrollX1 = -250;
    scrollX2++;
    if (cx - 150 - scrollX2 < -280) scrollX2 = -400;
    scrollX3++;
    if (cx - 212 - scrollX3 < -280) scrollX3 = -462;
    scrollX4++;
    if (cx - 150 - scrollX4 < -280) scrollX4 = -400;
  }

  public void initClouds() {
    for (int i = 0; i < cloudCount; i++) {
      // Each cloud i starts within its own 150 px horizontal band, and its height is offset by 5
      // px per index.
      cloudPos[i][0] = GameData.randomInt(150) + i * 150;
      cloudPos[i][1] = GameData.randomInt(SCREEN_WIDTH / 24) + i * (320 / 60);
    }
  }

  public void drawClouds(int x, int y) {
    for (int i = 0; i < cloudCount; i++) {
      // frameCount % 4 / 2 gives 0,0,1,1. This alternates between the first two sprite regions,
      // and frame 0 is also lowered 4 px.
      Painter.drawSubImage(292, x + cloudPos[i][0] + (240 - 20), y + cloudPos[i][1] + (320 - 56)
          + (GameMIDlet.frameCount % 4 / 2 == 0 ? 4 : 0), cloudSprites[GameMIDlet.frameCount % 4 / 2], 20,
          (byte) 0, 10);
      // Clouds drift left 2 px each frame and rise 1 px every fourth frame.
      cloudPos[i][0] -= 2;
      if (GameMIDlet.frameCount % 4 == 0) cloudPos[i][1] -= 1;
      // Once a cloud is more than 300 px off the left edge, it is given a new random position.
      if (cloudPos[i][0] < -(240 + 60)) {
        cloudPos[i][0] = GameData.randomInt(100) + 25;
        cloudPos[i][1] = GameData.randomInt(30) - 15;
      }
    }
  }

  private void drawTitleMenu(Graphics g) {
    WorldMap.setCamera(0, 0);
    GameData.clearScreen(0, 0);
    Painter.drawImage(300, WorldMap.cameraX, WorldMap.cameraY, 20, (byte) 0, 0);
    scrollClouds();
    drawClouds(WorldMap.cameraX, WorldMap.cameraY);
    // This is indexed by screenCounter, so the counter must stay in 0..7.
    byte[] frames = {1, 0, 3, 4, 5, 6, 7, 7};
    Painter.drawRegion(282, 87, 301, 0, frames[screenCounter] * 16, 70, 16, 36,
        (byte) 0, 10);
    int archOffset = GameMIDlet.frameCount % 9 / 3 * 11;
    Painter.drawRegion(416, 60, 299, 0, archOffset, 25, 11, 36, (byte) 1, 10);
    Painter.drawRegion(416, 155, 299, 0, archOffset, 25, 11, 36, (byte) 0, 10);
  }

  private void drawExitConfirm(int x, int y) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    Painter.drawText((byte) 4, "是否退出游戏", x + 50 + 70,
        y + 148 + 12, 33, 0, 2);
    drawFooter(WorldMap.cameraX, WorldMap.cameraY, 2);
  }

  private void drawSystemMenu(int baseX, int baseY, int layer) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    drawTabIcon(baseX + 2, baseY + 8, 3, layer);
    drawFramedPanel(baseX, baseY + 58, 240, 6, layer, true, true);
    Painter.drawRect((byte) 1, baseX, baseY + 58 + 11 + screenCounter * 25, 240, 22, true, 20, 16777164, layer);
    Painter.drawRect((byte) 1, baseX, baseY + 58 + 12 + screenCounter * 25, 240, 20, true, 20, 13421721, layer);
    Painter.drawImage(278, baseX + 17, baseY + 58 + 12 + screenCounter * 25, 20, (byte) 0, layer);
    int labelX = 30;
    for (int i = 0; i < 5; i++) {
      Painter.drawText((byte) 4, menuLabels[i], baseX + labelX,
          baseY + 58 + 11 + (22 - fontHeight) / 2 + i * 25, 20,
          screenCounter == i ? 16777215 : 0, layer);
    }
    int[] colors = {16764006, 3381708, 3368499, 6710937};
    // The white square is 1 px larger than a swatch and sits behind the swatch for colorIndex, 23
    // px per step.
    Painter.drawRect((byte) 1, baseX + SCREEN_WIDTH / 2 - 1 + colorIndex * 23,
        baseY + 74 - 1 + 25, 12, 12, true, 20, 0xFFFFFF, layer);
    for (int j = 0; j < 3; j++) {
      Painter.drawRect((byte) 1, baseX + SCREEN_WIDTH / 2 + j * 23,
          baseY + 74 + 25, 10, 10, true, 20, colors[j], layer);
    }
    // One bar is drawn per 10 volume units. Example: a volume of 50 draws 5 bars spaced 7 px
    // apart.
    int sections = Config.volume / 10;
    for (int k = 0; k < sections; k++) {
      Painter.drawRect((byte) 1, baseX + SCREEN_WIDTH / 2 + 7 * k,
          baseY + 74 + 50, 5, 11, true, 20, 0x663366, layer);
    }
    drawFooter(baseX, baseY, layer);
  }

  public static void drawFramedPanel(int x, int y, int w, int rows, int layer, boolean topLine, boolean bottomLine) {
    // Each row is 25 px: three 1 px rules followed by a 22 px translucent band. Example: 6 rows
    // give 10+150+1+8 = 169 px.
    int panelH = 10 + rows * 25 + 1 + 8;
    // The side borders are 3 px wide and sit just outside x and x+w.
    Painter.drawRect((byte) 1, x - 3, y, 3, panelH, true, 20, borderColors[colorIndex], layer);
    Painter.drawRect((byte) 1, x - 2, y + 1, 1, panelH - 2, true, 20, fillColors[colorIndex], layer);
    Painter.drawRect((byte) 1, x + w, y, 3, panelH, true, 20, borderColors[colorIndex], layer);
    Painter.drawRect((byte) 1, x + w + 1, y + 1, 1, panelH - 2, true, 20, fillColors[colorIndex], layer);
    if (topLine) {
      drawFrameCorners(x, y, w, layer, 0);
    }
    for (int i = 0; i < rows; i++) {
      Painter.drawRect((byte) 1, x, y + 8 + i * 25, w, 1, true, 20, borderColors[colorIndex], layer);
      Painter.drawRect((byte) 1, x, y + 8 + 1 + i * 25, w, 1, true, 20, fillColors[colorIndex], layer);
      Painter.drawRect((byte) 1, x, y + 8 + 2 + i * 25, w, 1, true, 20, borderColors[colorIndex], layer);
      Painter.fillPanel(x, y + 8 + 3 + i * 25, w, 22, panelColors[colorIndex], layer);
    }
    if (bottomLine) {
      drawFrameCorners(x, y + 8 + rows * 25, w, layer, 1);
    } else {
      Painter.drawRect((byte) 1, x, y + 8 + rows * 25, w, 1, true, 20, borderColors[colorIndex], layer);
      Painter.drawRect((byte) 1, x, y + 8 + 1 + rows * 25, w, 1, true, 20, fillColors[colorIndex], layer);
      Painter.drawRect((byte) 1, x, y + 8 + 2 + rows * 25, w, 1, true, 20, borderColors[colorIndex], layer);
    }
  }

  public void drawButtonImage(int x, int y, int type, int layer) {
    final short[] sprites = {273, 274, 275, 276};
    final int[][] regions = {{0, 23, 29, 20}, {30, 23, 38, 26}};
    Painter.drawSubImage(sprites[colorIndex], x, y, regions[type], 20, (byte) 0, layer);
  }

  public static void drawFrameCorners(int x, int y, int w, int layer, int type) {
    final short[] sprites = {273, 274, 275, 276};
    final int[][] regions = {{0, 0, 24, 11}, {0, 11, 24, 11}};
    Painter.drawSubImage(sprites[colorIndex], x, y, regions[type], 20, (byte) 0, layer);
    // The right corner reuses the same 24 px region with flag 1, at x+w-24.
    Painter.drawSubImage(sprites[colorIndex], x + w - 24, y, regions[type], 20, (byte) 1, layer);
    // Type 1 pulls the rules up 2 px.
    final int[] offsets = {0, 2};
    // The loop runs for row 0 and row 6, which draws two triple rules between the corners, each
    // w-44 px long.
    for (int row = 0; row < 7; row += 6) {
      Painter.drawRect((byte) 1, x + 24 - 2, y + 2 - offsets[type] + row, w - 2 * (24 - 2), 1, true, 20, borderColors[colorIndex], layer);
      Painter.drawRect((byte) 1, x + 24 - 2, y + 2 - offsets[type] + row + 1, w - 2 * (24 - 2), 1, true, 20, fillColors[colorIndex], layer);
      Painter.drawRect((byte) 1, x + 24 - 2, y + 2 - offsets[type] + row + 2, w - 2 * (24 - 2), 1, true, 20, borderColors[colorIndex], layer);
    }
  }

  public void showDialog(String message, boolean leftAlign) {
    Painter.fillPanel(WorldMap.cameraX, WorldMap.cameraY, 240, 25, panelColors[colorIndex], 200);
    drawFrameCorners(WorldMap.cameraX, WorldMap.cameraY + 25, 240, 200, 1);
    int anchor = leftAlign ? 20 : 17;
    int textX = leftAlign ? 1 : SCREEN_WIDTH / 2;
    Painter.drawText((byte) 4, message, WorldMap.cameraX + textX + 1, WorldMap.cameraY + 1, anchor, 0xFFFFFF, 999);
  }

  public static final byte MODE_ROSTER = 48;

  // Shared item icon constants
  protected static final byte ICON_BELT   = 3;

  int position;
  String[] statLabels;
  boolean needsRepaint;


  // ==========================================================================
  //  Drawing helpers
  // ==========================================================================

  /**
   * Draws four animated corner marks around a box.
   *
   * @param xPos   left X of the box
   * @param yPos   bottom Y of the box
   * @param layer  draw layer
   * @param width  box width
   * @param height box height
   */
  public void drawCornerMarks(int xPos, int yPos, int layer, int width, int height)
  {
    byte[] offsets = {0, 1, 3};
    // Steps through 0,1,2, holding each value for 3 frames. The marks move 0, 1, then 3 px inward
    // horizontally, and the source column moves 11 px per step.
    int state = GameMIDlet.frameCount % 9 / 3;
    Painter.drawRegion(388, xPos + offsets[state], yPos, state * 11, 13, 11, 13, 36, (byte)0, 999 + layer);
    Painter.drawRegion(388, xPos + width - 11 - offsets[state], yPos, state * 11, 13, 11, 13, 36, (byte)1, 999 + layer);
    // yPos is the bottom edge. With height 55, the top marks start 42 px above it.
    Painter.drawRegion(388, xPos + offsets[state], yPos - height + 13, state * 11, 0, 11, 13, 36, (byte)0, 999 + layer);
    Painter.drawRegion(388, xPos + width - 11 - offsets[state], yPos - height + 13, state * 11, 0, 11, 13, 36, (byte)1, 999 + layer);
  }

  /**
   * Draws a blinking arrow sprite at (x,y).
   *
   * @param xPos  base X
   * @param yPos  base Y
   * @param layer draw layer
   * @param up    selects the upper or the lower arrow frames
   */
  public void drawArrow(int xPos, int yPos, int layer, boolean up)
  {
    int[][] arrowFrames = new int[][] {{0, 15, 6, 3}, {0, 21, 8, 4}, {0, 18, 6, 3}, {0, 25, 8, 4}};
    int[] offsets = new int[] {0, -1};
    // offsets has only two entries. The state < 2 guard keeps the index in range and hides the
    // arrow for one third of each 9-frame cycle.
    int state = GameMIDlet.frameCount % 9 / 3;
    if (state < 2)
    {
      // The up arrow moves 1 px up and left in state 1; the down arrow moves only left.
      if (up)
        Painter.drawSubImage(255, xPos + offsets[state], yPos + offsets[state], arrowFrames[state], 20, (byte)0, layer);
      else
        Painter.drawSubImage(255, xPos + offsets[state], yPos, arrowFrames[state + 2], 20, (byte)0, layer);
    }
  }

  /**
   * Draws an animated item sprite with its shadow.
   * When highlighted: draws corner marks and blinking arrows above/below.
   * Also advances the per-slot animation timer.
   *
   * @param itemId    item index; -1 = empty
   * @param layer     draw layer
   * @param xPos      sprite X
   * @param yPos      sprite Y
   * @param highlight true = cursor is on this item
   * @param slotY     extra upward offset of the sprite
   * @param animIndex index into animFrames[] for this slot's animation
   */
  public void drawItemSlot(int itemId, int layer, int xPos, int yPos, boolean highlight, int slotY, int animIndex)
  {
    // An empty slot returns before heroSprites is indexed.
    if (itemId == -1)
      return;
    short spriteId = SpriteBank.heroSprites[itemId][1];
    short frame = GameData.findImageId("f" + spriteId);
    // Some frames share the image of another one
    if (frame == 210)
      frame = 199;
    if (frame == 221)
      frame = 320;
    if (frame == 225)
      frame = 224;
    if (frame == 168)
      frame = 226;
    if (frame == 170)
      frame = 169;
    if (frame == 172)
      frame = 171;
    if (frame == 174)
      frame = 173;
    if (frame == 176)
      frame = 175;
    if (frame == 180)
      frame = 179;
    if (frame == 182)
      frame = 181;
    if (frame == 184)
      frame = 183;
    if (frame == 192)
      frame = 326;
    if (frame == 196 || frame == 195)
      frame = 194;
    if (frame == 198 || frame == 200)
      frame = 197;
    if (frame == 202 || frame == 203)
      frame = 201;
    if (frame == 206 || frame == 205)
      frame = 204;
    if (frame == 208 || frame == 209)
      frame = 207;
    if (frame == 212 || frame == 213)
      frame = 211;
    if (frame == 215 || frame == 216)
      frame = 214;
    if (frame == 218 || frame == 219)
      frame = 217;
    if (frame == 222 || frame == 223)
      frame = 220;
    if (frame == 422)
      frame = 332;

    // The frame index is advanced after drawing and can run past the end of animation 0, so it is
    // wrapped here, before it is used as an index.
    if (animFrames[animIndex] >= SpriteBank.animations[spriteId][0].length)
      animFrames[animIndex] = 0;

    // The frame offsets are negated, so the frame's offset point lands on (xPos, yPos).
    int ox = SpriteBank.animations[spriteId][0][animFrames[animIndex]][4] * -1;
    int oy = SpriteBank.animations[spriteId][0][animFrames[animIndex]][5] * -1;
    byte module = SpriteBank.animations[spriteId][0][animFrames[animIndex]][0];
    byte d5 = SpriteBank.animations[spriteId][0][animFrames[animIndex]][1];

    Painter.drawFrame(frame, SpriteBank.images[spriteId], SpriteBank.modules[spriteId], xPos + ox, yPos + oy - slotY, module, d5 == 0, layer);
    if (highlight)
    {
      // The box is 40 by 55 and starts 20 px left of the sprite. The up arrow sits at yPos - 50
      // and the down arrow at yPos + 6.
      drawCornerMarks(xPos - 14 - 6, yPos - 4 + 10, layer, 40, 55);
      drawArrow(xPos - 14 - 6 + 20 - 3, yPos - 4 + 10 + 2 - 55 - 3, layer, true);
      drawArrow(xPos - 14 - 6 + 20 - 3, yPos - 4 + 10, layer, false);
    }
    // The shadow is drawn ten layers below the sprite's layer.
    GameData.fillRect(xPos, yPos, 28, 8, 2039583, layer - 10);
    // The counter starts at 0, so the first call drops it to -1 and advances at once; after that
    // the frame advances every fifth call.
    if (--animTicks[animIndex] < 0)
    {
      animTicks[animIndex] = 4;
      ++animFrames[animIndex];
    }
  }

  // ==========================================================================
  //  Equipment screen
  // ==========================================================================

  /**
   * Party overview: selection marker, four tab labels and the six party slots.
   *
   * @param xPos  left X
   * @param yPos  top Y
   * @param layer draw layer
   */
  private void drawPartyOverview(int xPos, int yPos, int layer)
  {
    this.drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    // The marker moves 25 px for each selected row.
    Painter.drawImage(281, xPos + 82 + 4, yPos + 46 + submenuIndex * 25 + 3, 20, (byte)0, 0);
    for (int i = 0; i < 4; i++)
      Painter.drawRegion(265, xPos + 98, yPos + 46 + i * 25, 0, i * 21, 44, 21, 20, (byte)0, 0);
    short[][] slotPositions = new short[][] {{96, 198}, {79, 230},  {96, 265}, {151, 198}, {173, 230}, {151, 265}};
    // slotPositions holds six entries, so partySlots must not be longer than six.
    for (int i = 0; i < GameData.partySlots.length; i++)
    {
      // The shadow is drawn even for an empty slot.
      GameData.fillRect(xPos + slotPositions[i][0], yPos + slotPositions[i][1] + 20, 28, 8, 2039583, 999);
      if (GameData.partySlots[i] != -1)
        this.drawItemSlot(GameData.partySlots[i], 999, xPos + slotPositions[i][0], yPos + slotPositions[i][1] + 20, false, 0, i);
    }
    this.drawFooter(xPos, yPos, layer);
  }

  /**
   * Tab header.  Tabs 0-3 use labels from sprite 265, tab 4 shows the quest
   * list title, tabs 5 and 6 use labels from sprite 415.
   *
   * @param xPos     left X of the tab
   * @param yPos     top Y
   * @param tabIndex which tab
   * @param layer    draw layer
   */
  void drawTabIcon(int xPos, int yPos, int tabIndex, int layer)
  {
    switch (tabIndex)
    {
      case 0:
        Painter.drawImage(279, xPos, yPos, 20, (byte)0, layer);
        // The label row is tabIndex * 21 in image 265.
        Painter.drawRegion(265, xPos + 8, yPos - 3, 0, tabIndex * 21, 44, 21, 20, (byte)0, layer);
        break;
      case 1:
        Painter.drawImage(279, xPos, yPos, 20, (byte)0, layer);
        Painter.drawRegion(265, xPos + 8, yPos - 3, 0, tabIndex * 21, 44, 21, 20, (byte)0, layer);
        break;
      case 2:
        Painter.drawImage(279, xPos, yPos, 20, (byte)0, layer);
        Painter.drawRegion(265, xPos + 8, yPos - 3, 0, tabIndex * 21, 44, 21, 20, (byte)0, layer);
        break;
      case 3:
        Painter.drawImage(279, xPos, yPos, 20, (byte)0, layer);
        Painter.drawRegion(265, xPos + 8, yPos - 3, 0, tabIndex * 21, 44, 21, 20, (byte)0, layer);
        break;
      case 4:
        Painter.drawImage(280, xPos, yPos + 5, 20, (byte)0, layer);
        Painter.drawImage(279, xPos, yPos, 20, (byte)0, layer);
        drawShadowedText("任务列表", xPos, yPos, 20, 16777215, 16711680, layer);
        break;
      case 5:
        Painter.drawImage(279, xPos, yPos, 20, (byte)0, layer);
        // Tabs 5 and 6 take 22 px rows at 88 and 110 of image 415. Any other tab index draws
        // nothing.
        Painter.drawRegion(415, xPos + 8, yPos - 3, 0, 88, 45, 22, 20, (byte)0, layer);
        break;
      case 6:
        Painter.drawImage(279, xPos, yPos, 20, (byte)0, layer);
        Painter.drawRegion(415, xPos + 8, yPos - 3, 0, 110, 45, 22, 20, (byte)0, layer);
        break;
      default:
        break;
    }
  }

  /**
   * Draws the six party slots.
   * The selected slot is drawn highlighted and blinks every 6 frames.
   *
   * @param xPos  left X of the grid
   * @param yPos  top Y
   * @param layer draw layer
   */
  private void drawSlotGrid(int xPos, int yPos, int layer)
  {
    short[][] slotPositions = {{96, 198}, {79, 230}, {96, 265}, {151, 198}, {173, 230}, {151, 265}};
    for (int i = 0; i < GameData.partySlots.length; i++)
    {
      GameData.fillRect(xPos + slotPositions[i][0], yPos + slotPositions[i][1] + 20, 28, 8, 2039583, 999);
      // The selected slot is left out here so that it is drawn only by the blinking call below,
      // which lifts it 5 px and highlights it.
      if (GameData.partySlots[i] != -1 && i != this.heroSlot)
        this.drawItemSlot(GameData.partySlots[i], 999, xPos + slotPositions[i][0], yPos + slotPositions[i][1] + 20, false, 0, i);
    }

    // Blink the selected slot
    if (GameMIDlet.frameCount % 6 != 0)
      this.drawItemSlot(GameData.partySlots[this.heroSlot], 999, xPos + slotPositions[this.swapSlot][0], yPos + slotPositions[this.swapSlot][1] + 20, true, 5, this.heroSlot);
  }

  /**
   * Draws the four secondary stats (crit, dodge, equip count, skill count)
   * with their values.
   *
   * @param xPos  left X
   * @param yPos  top Y
   * @param layer draw layer
   */
  private void drawStatsTab(int xPos, int yPos, int layer)
  {
    int[] stats = new int[4];
    stats[0] = currentHero.critValue;
    stats[1] = currentHero.dodgeValue;
    // Only the first three equipment slots are counted, and only those whose item id is 0 or more.
    for (int i = 0; i < 3; i++)
      if (currentHero.equipment[i][0] >= 0)
        ++stats[2];
    // A hero without skills shows 0.
    stats[3] = currentHero.skills == null ? 0 : currentHero.skills.length;
    String[] statLabels = new String[] {"暴击", "闪避", "装备", "武功"};
    // Label + value
    for (int i = 0; i < 4; i++)
    {
      Painter.drawText((byte)4, statLabels[i], xPos + 20, yPos + 178 + 25 * i, 20, 0, layer);
      // Lowers the 7 px digits inside the text line. For example, fontHeight 15 gives an offset of
      // 4 + 7 = 11.
      Painter.drawNumber(stats[i], 297, 0, xPos + 65, yPos + (fontHeight - 7) / 2 + 7 + 178 + 25 * i, 8, 7, 0, 3, layer);
    }
  }

  /**
   * Draws the item detail panel for the selected equipment slot.
   * If the slot is empty, nothing is drawn.
   *
   * @param x     left X
   * @param y     top Y
   * @param layer draw layer
   */
  private void drawEquippedItem(int x, int y, int layer)
  {
    // An empty slot, with a negative item id, draws nothing.
    if (currentHero.equipment == null || currentHero.equipment[this.equipSlot][0] < 0)
      return;

    this.drawItemDetail(currentHero.equipment[this.equipSlot], x, y + 230, layer);
  }

  /**
   * Equip screen: hero header, list of bag items that fit the selected slot
   * (row 0 unequips) and the detail panel of the selected item.
   *
   * @param xPos  base X origin
   * @param yPos  base Y origin
   * @param layer draw layer
   */
  private void drawEquipList(int xPos, int yPos, int layer)
  {
    this.drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    Painter.drawImage(278, xPos + 35, yPos + 5 + 7, 20, (byte)0, layer);
    this.drawTabIcon(xPos + 2, yPos + 5, 0, layer);
    String nameStr = currentHero.name;
    String roleStr = currentHero.title;
    Painter.drawText((byte)4, nameStr, xPos + 97, yPos + 8, 20, 16777215, layer);
    Painter.drawText((byte)4, roleStr, xPos + 173, yPos + 8, 20, 16777215, layer);
    this.drawSlotCompare(xPos + 157, yPos + 40, layer, currentHero);
    drawFramedPanel(xPos, yPos + 35, 153, 6, layer, true, true);
    // Two bars 1 px apart make the highlight: a 22 px bar behind a 20 px one. Rows are 25 px
    // apart.
    Painter.drawRect((byte)1, xPos, yPos + 35 + 11 + this.equipCursor * 25, 153, 22, true, 20, 16777164, layer);
    Painter.drawRect((byte)1, xPos, yPos + 35 + 12 + this.equipCursor * 25, 153, 20, true, 20, 13421721, layer);
    Painter.drawImage(280, xPos + 17, yPos + 35 + 12 + this.equipCursor * 25, 20, (byte)0, layer);
    String itemName = "";
    String itemDescription = "";

    // Draw visible rows of the list
    if (this.filteredIndices != null)
      for (int i = 0; i < this.equipListRows; i++)
        if (i + this.topRow < this.filteredIndices.length)
        {
          byte featureId = -1;
          String rowLabel;
          // Absolute row 0 is the unequip row. Rows from 1 on map through filteredIndices to bag
          // entries.
          if (i + this.topRow == 0)
          {
            rowLabel = "卸下";
            if (this.equipCursor == i)
            {
              itemName = "";
              itemDescription = "";
            }
          }
          else
          {
            short[] equipRow = (short[])GameData.bagItems.elementAt(this.filteredIndices[i + this.topRow]);
            // The stored level starts at 0, so a stored 0 is shown as "+1".
            rowLabel = GameData.itemDefs[equipRow[0]].name + "+" + (equipRow[2] + 1);
            featureId = GameData.itemDefs[equipRow[0]].iconId;
            if (this.equipCursor == i)
            {
              itemName = rowLabel;
              itemDescription = GameData.itemDefs[equipRow[0]].description;
            }
          }
          if (featureId >= 0)
            this.drawIcon(xPos + 8, yPos + 35 + 11 + 3 + i * 25, 20, layer, featureId);

          // Centres the text in the 22 px row.
          Painter.drawText((byte)4, rowLabel, xPos + 34, yPos + 35 + 11 + (22 - fontHeight) / 2 + i * 25, 20, this.equipCursor == i ? 16777215 : 0, layer);
        }

    // Scrollbar on the right edge of the list
    this.drawScrollBar(xPos + 153 - 8, yPos + 35 + 10, this.equipListRows * 25 - 2, this.equipListRows, this.filteredIndices.length, this.equipCursor + this.topRow, layer);
    int detailBarY = yPos + 220;
    int detailBarH = 84;
    // Detail panel background
    Painter.fillPanel(xPos, detailBarY, 240, detailBarH, panelColors[colorIndex], layer - 1);
    // The detail panel is skipped on the unequip row because it has no bag entry.
    if (this.equipCursor + this.topRow > 0)
      this.drawItemDetail((short[])GameData.bagItems.elementAt(this.filteredIndices[this.equipCursor + this.topRow]), xPos, detailBarY + 10, layer);
    this.drawFooter(xPos, yPos, layer);
  }

  /**
   * Builds filteredIndices[] containing only bag entries whose setId is not
   * in the excluded set.  Index 0 is the "remove" entry.
   *
   * @param excludedSetIds  set IDs that must NOT appear in the filtered list
   */
  private void filterItemIndices(int[] excludedSetIds)
  {
    // First pass: count candidates
    int count = 1;
    // Both passes test the same rule, so the count always equals the number of writes. An empty
    // bag gives an array holding only the remove entry.
    for (int i = 0; i < GameData.bagItems.size(); i++)
    {
      short[] entry = (short[])GameData.bagItems.elementAt(i);
      boolean ok = true;
      for (int j = 0; j < excludedSetIds.length; j++)
        if (GameData.itemDefs[entry[0]].setId == excludedSetIds[j])
          ok = false;

      if (ok)
        ++count;
    }
    // Second pass: fill index array (index 0 = "remove" sentinel)
    this.filteredIndices = new byte[count];
    // Entry 0 is the "remove" row and is never looked up in bagItems, so the sentinel -1 is never
    // used as an index.
    this.filteredIndices[0] = -1;
    int writePos = 1;
    for (int i = 0; i < GameData.bagItems.size(); i++)
    {
      short[] entry = (short[])GameData.bagItems.elementAt(i);
      boolean ok = true;
      for (int j = 0; j < excludedSetIds.length; j++)
        if (GameData.itemDefs[entry[0]].setId == excludedSetIds[j])
          ok = false;

      if (ok)
        this.filteredIndices[writePos++] = (byte)i;
    }
  }

  /**
   * Fills scrollList with the scrolls whose iconId is not in excluded.
   */
  private void filterScrolls(byte[] excluded)
  {
    // The list is cleared first, so repeated calls do not pile up entries. The scroll rows are
    // added themselves, not copied.
    this.scrollList.removeAllElements();
    for (int i = 0; i < GameData.scrolls.size(); i++)
    {
      short[] entry = (short[])GameData.scrolls.elementAt(i);
      boolean ok = true;
      for (int j = 0; j < excluded.length; j++)
        if (GameData.scrollDefs[entry[0]].iconId == excluded[j])
          ok = false;

      if (ok)
        scrollList.addElement(entry);
    }
  }

  /**
   * Builds a choice list: item type codes of the hero's occupied equipment
   * slots (-1 where not applicable), followed by the indices of empty slots.
   *
   * @return the combined array
   */
  private int[] buildChoiceList()
  {
    int maxCount = 1;
    int equipped = 1;
    int[] choiceList = new int[3];
    // choiceList has room for only three entries, so the hero must have at most three equipment
    // slots. Type codes above 3 count as not applicable.
    for (int i = 0; i < currentHero.equipment.length; i++)
    {
      choiceList[i] = currentHero.equipment[i][1];
      if (currentHero.equipment[i][0] < 0)
        choiceList[i] = -1;
      if (choiceList[i] > 3)
        choiceList[i] = -1;
      if (choiceList[i] == 1 && maxCount < equipped)
      {
        choiceList[i] = -1;
        maxCount = 2;
      }
    }
    byte lockCount = 0;
    for (int i = 0; i < currentHero.equipFlags.length; i++)
      if (currentHero.equipFlags[i] <= 0)
        ++lockCount;

    byte[] unlockKeys = new byte[lockCount];
    byte lockIndex = 0;
    for (int i = 0; i < currentHero.equipFlags.length; i++)
      if (currentHero.equipFlags[i] <= 0)
      {
        // Lock 3 is reported as key 4. For example, locks {0,5,0,0} give keys {0,2,4}, so the
        // result has 6 entries.
        if (i == 3)
          unlockKeys[lockIndex] = 4;
        else
          unlockKeys[lockIndex] = (byte)i;

        ++lockIndex;
      }
    int[] result = new int[choiceList.length + unlockKeys.length];
    for (int i = 0; i < choiceList.length; i++)
      result[i] = choiceList[i];
    for (int i = 0; i < unlockKeys.length; i++)
      result[i + choiceList.length] = unlockKeys[i];
    return result;
  }

  // -------------------------------------------------------------------------
  //  List helpers
  // -------------------------------------------------------------------------

  /**
   * Sets the active display list and table and resets cursor and scrolling.
   *
   * @param list  the Vector of entries to display
   * @param table the definition array to resolve names
   */
  void setDisplayData(Vector list, ItemDef[] table)
  {
    this.displayList = list;
    this.displayTable = table;
    // Resets cursor and scroll so that earlier positions cannot index past the end of a shorter
    // new list.
    this.cursorIndex = 0;
    this.topRow = 0;
  }

  /**
   * Draws the current page tab with blinking left/right arrows.
   *
   * @param xPos        left X of the first tab
   * @param yPos        top Y
   * @param layer       draw layer
   * @param currentPage selected page
   * @param tabSpacing  horizontal distance between tabs
   * @param lastPage    index of the last page
   */
  public void drawPageDots(int xPos, int yPos, int layer, int currentPage, int tabSpacing, int lastPage)
  {
    // Left/right navigation arrows (bobbing)
    if (GameCanvas.returnState != 32)
    {
      // Arrows appear only where there is another page. The expression GameMIDlet.frameCount % 4 / 2 gives
      // 0,0,1,1, so they bob 1 px every two frames.
      if (currentPage != 0)
        Painter.drawRegion(255, xPos + currentPage * tabSpacing - 9 - GameMIDlet.frameCount % 4 / 2, yPos + 9, 0, 0, 8, 11, 20, (byte)0, layer + 100);
      if (currentPage != lastPage)
        Painter.drawRegion(255, xPos + currentPage * tabSpacing + 41 + GameMIDlet.frameCount % 4 / 2, yPos + 9, 0, 0, 8, 11, 20, (byte)1, layer + 100);
    }
    // Current page tab
    Painter.drawRegion(255, xPos + currentPage * tabSpacing, yPos, 9, 0, 40, 29, 20, (byte)0, layer);
  }

  /**
   * Populates displayList/displayTable from the given indices or from bagItems.
   *
   * @param indices  array of skill indices (ignored when mode == 1)
   * @param mode     1 = read from bagItems; otherwise use indices[]
   */
  public void setItems(short[] indices, int mode)
  {
    this.displayList = new Vector();
    // In mode 1 the bag arrays themselves are added. In the other modes each index is wrapped in a
    // one-element array, so that [0] is always the definition index.
    if (mode != 1)
    {
      for (int i = 0; i < indices.length; i++)
        this.displayList.addElement(new short[] {indices[i]});
    }
    else
      for (int i = 0; i < GameData.bagItems.size(); i++)
      {
        short[] bagItem = (short[])GameData.bagItems.elementAt(i);
        this.displayList.addElement(bagItem);
      }
    this.cursorIndex = 0;
    this.topRow = 0;
    // For any mode other than 0 or 1, the previous displayTable is kept.
    switch (mode)
    {
      case 0:
        this.displayTable = GameData.skillDefs;
        break;
      case 1:
        this.displayTable = GameData.itemDefs;
        break;
      default:
        break;
    }
  }

  /**
   * Builds craftParts: for each skill in displayList, which of its three
   * required sets are active (-1 where not).
   */
  public void updateCraftParts()
  {
    // An empty or missing list returns before clearing, so craftParts keeps its earlier contents.
    if (this.displayList == null)
      return;
    if (this.displayList.size() <= 0)
      return;
    this.craftParts.removeAllElements();
    for (int i = 0; i < this.displayList.size(); i++)
    {
      short[] skillEntry = (short[])this.displayList.elementAt(i);
      short slotA = GameData.partyDefs[skillEntry[0]].slotA;
      short slotB = GameData.partyDefs[skillEntry[0]].slotB;
      short slotC = GameData.partyDefs[skillEntry[0]].slotC;
      if (GameData.tools.size() > 0)
      {
        short heldA = -1;
        short heldB = -1;
        short heldC = -1;

        // Determine the required set count for repeated types
        int needB = 1;
        int needC = 1;
        if (slotA == slotB)
          needB = 2;
        if (slotA == slotC)
          needC = 2;
        if (slotB == slotC)
          needC = 2;
        if (slotA == slotB && slotA == slotC)
          needC = 3;

        // Check whether the player has each set
        for (int k = 0; k < GameData.tools.size(); k++)
        {
          short[] owned = (short[])GameData.tools.elementAt(k);
          if (owned[0] == slotA)
            heldA = slotA;
          if (owned[0] == slotB && owned[1] >= needB)
            heldB = slotB;
          if (owned[0] == slotC && owned[1] >= needC)
            heldC = slotC;
        }
        craftParts.addElement(new short[] {heldA, heldB, heldC});
      }
      else
        craftParts.addElement(new short[] {-1, -1, -1});
    }
  }

  /**
   * Builds upgradeTools: for each bag item, its linked id if that id is among
   * the active sets; -1 otherwise.
   */
  public void updateUpgradeTools()
  {
    // An empty bag returns before clearing, so upgradeTools keeps its earlier contents. Otherwise it
    // holds one entry per bag item, in bag order.
    if (GameData.bagItems.size() <= 0)
      return;
    this.upgradeTools.removeAllElements();
    for (int i = 0; i < GameData.bagItems.size(); i++)
    {
      short[] bagItem = (short[])GameData.bagItems.elementAt(i);
      short toolId = GameData.itemDefs[bagItem[0]].typeIndex;
      if (GameData.tools.size() > 0)
      {
        short result = -1;
        for (int j = 0; j < GameData.tools.size(); j++)
        {
          short[] owned = (short[])GameData.tools.elementAt(j);
          if (owned[0] == toolId)
            result = toolId;
        }
        upgradeTools.addElement(new short[] {result});
      }
      else
        upgradeTools.addElement(new short[] {-1});
    }
  }

  public void drawCraftScreen(int xPos, int y, int layer)
  {
    this.drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    this.drawTabIcon(xPos + 2, y + 8, 6, layer);
    drawColumnHeader(0, xPos + 34, y + 43, layer);
    drawFramedPanel(xPos, y + 58, 240, 6, layer, true, true);
    // The highlight bar is drawn only when the list has entries. cursorIndex is the screen row,
    // and cursorIndex + topRow is the list index.
    if (this.displayList.size() > 0)
    {
      Painter.drawRect((byte)1, xPos, y + 58 + 11 + this.cursorIndex * 25, 240, 22, true, 20, 16777164, layer);
      Painter.drawRect((byte)1, xPos, y + 58 + 12 + this.cursorIndex * 25, 240, 20, true, 20, 13421721, layer);
      Painter.drawImage(278, xPos + 17, y + 58 + 12 + this.cursorIndex * 25, 20, (byte)0, layer);
    }
    for (int i = 0; i < 6; i++)
      if (i + this.topRow < this.displayList.size())
      {
        short[] entry = (short[])this.displayList.elementAt(i + this.topRow);
        this.drawIcon(xPos + 5, y + 58 + 11 + 3 + 25 * i, 20, layer, this.displayTable[entry[0]].iconId);
        Painter.drawText((byte)4, this.displayTable[entry[0]].name, xPos + 5 + 16 + 5, y + 58 + 11 + (22 - fontHeight) / 2 + 25 * i, 20, i == this.cursorIndex ? 16777215 : 0, layer);
        // craftParts must run parallel to displayList, so updateCraftParts has to run after the
        // list is set and before this draws.
        short[] comboSkill = (short[])this.craftParts.elementAt(i + this.topRow);
        // The three set icons always come from skillDefs, so every row is read as a skill,
        // whatever displayTable holds.
        short[] iconIds = new short[] {GameData.toolDefs[GameData.partyDefs[entry[0]].slotA].iconId, GameData.toolDefs[GameData.partyDefs[entry[0]].slotB].iconId, GameData.toolDefs[GameData.partyDefs[entry[0]].slotC].iconId};
        for (int k = 0; k < 3; k++)
        {
          // An inactive set slot gets an overlay at the fixed layer 9999, so it covers the icon
          // whatever layer is passed in.
          if (comboSkill[k] == -1)
            Painter.drawRegion(305, xPos + 145 - 1 + k * 26, y + 58 + 11 + 3 + 25 * i - 1, 60, 17, 20, 17, 20, (byte)0, 9999);
          this.drawIcon(xPos + 145 + k * 26, y + 58 + 11 + 3 + 25 * i, 20, layer, iconIds[k]);

          // Connectors are drawn only between icons, so two per row.
          if (k != 2)
            Painter.drawRegion(7, xPos + 145 + 17 + k * 26, y + 58 + 11 + 7 + 25 * i, 0, 0, 8, 7, 20, (byte)0, layer);
        }
      }
    // The height of 148 equals 6 rows * 25 - 2.
    this.drawScrollBar(xPos + 240 - 8, y + 58 + 10, 148, 6, this.displayList.size(), this.cursorIndex + this.topRow, layer);
    Painter.fillPanel(xPos, y + 225, 240, 100, panelColors[colorIndex], layer - 1);
    if (this.displayList.size() > 0)
    {
      short[] selected = (short[])this.displayList.elementAt(this.cursorIndex + this.topRow);
      drawScrollingText(this.displayTable[selected[0]].name, xPos + 15, y + 230, 100, 42, 16772203, layer);
      drawScrollingText(this.displayTable[selected[0]].description, xPos + 20, y + 250, 206, 42, 16777215, layer);
    }
    this.drawFooter(xPos, y, layer);
  }
    byte bubbleDelay = 6;
    int[][] coords = new int[cloudCount][2];

    Vector pendingList = new Vector<>();

    boolean rowGreyed;

    public static final int LEVEL_LIMIT = 0x000B;
    byte pausedState;
    /**
     * Two-entry holder for the footer of the selected journal, archive or log row.
     */
    static char[][] footerText = new char[2][];
    byte[] slotFlags;

    /**
     * Per-slot record data. Columns 0 to 2 are drawn as numbers, with 0 in column 2 meaning empty,
     * and column 3 drives the toggle button.
     */
    static byte[][] slotData = new byte[saveSlotCount][4];
    static short[] recordScores = new short[saveSlotCount];
    byte saveProgress;

    static byte lastPuzzleLevel = 0x00;

    void applyPurchase() {
        short[] entry = (short[]) displayList.elementAt(chosenIndex);
        // The price factor is a percent, and quantity is multiplied in before dividing. For
        // example, 2 items at price 50 and factor 100 cost 100. Each step of entry[2] then adds
        // 20%, so a step of 3 makes it 100 * 160 / 100 = 160.
        int total = (quantity * displayTable[entry[0]].price) * pricePercent / 0x64;
        if (entry.length > 2) {
        	total = total * (100 + entry[2] * 0x14) / 100;
        }
        // The money check comes before the full-stock check, so a player short of money gets
        // buyItem(3) even when the item is already at its cap.
        if (GameData.gold < total) {
            buyItem(3);
            return;
        }
        if (maxQuantity == 0) {
            queueText("\u8BE5\u7269\u54C1\u5DF2\u6EE1\uFF01");
            return;
        }
        // This runs after both checks and before any money is taken, so a zero quantity costs
        // nothing and adds nothing.
        if (quantity == 0) {
            return;
        }
        GameData.gold -= total;
        // Arrays compare by reference here, so displayTable must be the very same array object
        // held in GameData for a branch to match. Any other table falls through to the equipment
        // path.
        if (displayTable.equals(GameData.partyDefs)) {
            GameData.addItem(GameData.partyItems, GameData.partyDefs, entry[0], quantity, true);
            return;
        }
        if (displayTable.equals(GameData.scrollDefs)) {
            GameData.addItem(GameData.scrolls, GameData.scrollDefs, entry[0], quantity, true);
            return;
        }
        if (displayTable.equals(GameData.toolDefs)) {
            GameData.addItem(GameData.tools, GameData.toolDefs, entry[0], quantity, true);
            return;
        }
        if (displayTable.equals(GameData.treasures)) {
            GameData.addItem(GameData.ownedItems, GameData.treasures, entry[0], quantity, true);
            return;
        }
        // The entry is copied before it is handed on, so the stored equipment does not share its
        // array with displayList.
        short[] copy = new short[entry.length];
        System.arraycopy(entry, 0, copy, 0, entry.length);
        GameData.addEquipment(copy, true);
    }

    /**
     * ownedCount holds the count already owned, and maxQuantity is the room left under the cap. For
     * example, 40 potions owned gives 99 - 40 = 59. Tables not listed below keep the defaults of 1
     * and 1.
     */
    void selectShopItem(int idx) {
        quantity = 1;
        ownedCount = 0;
        maxQuantity = 1;
        chosenIndex = idx;
        short[] entry = (short[]) displayList.elementAt(idx);
        if (displayTable.equals(GameData.partyDefs)) {
            ownedCount = GameData.countItem(GameData.partyItems, GameData.partyDefs, entry[0]);
            int total = GameData.partyDefs[entry[0]].maxCount;
            // Goods 14 and 15 both get the extra capacity reported for 14.
            if (entry[0] == 14 || entry[0] == 15) {
                total += GameData.extraCapacity(14);
            }
            maxQuantity = total - ownedCount;
        } else if (displayTable.equals(GameData.scrollDefs)) {
            ownedCount = GameData.countItem(GameData.scrolls, GameData.scrollDefs, entry[0]);
            maxQuantity = 99 - ownedCount;
        } else if (displayTable.equals(GameData.toolDefs)) {
            ownedCount = GameData.countItem(GameData.tools, GameData.toolDefs, entry[0]);
            maxQuantity = 99 - ownedCount;
        } else if (displayTable.equals(GameData.treasures)) {
            ownedCount = GameData.countItem(GameData.ownedItems, GameData.treasures, entry[0]);
            maxQuantity = GameData.treasures[entry[0]].maxCount - ownedCount;
        }
        // A full slot starts at quantity 0, so the panel shows 0/0 and purchase reports it as
        // full.
        if (maxQuantity == 0) {
            quantity = 0;
        }
    }

    /**
     * For goods the quantity limit is the owned count, so at most what is held can be chosen.
     * Every other table stays at 1/1.
     */
    void prepareSelection(int idx) {
        quantity = 1;
        ownedCount = 1;
        maxQuantity = 1;
        short[] entry = (short[]) displayList.elementAt(idx);
        chosenIndex = idx;
        if (displayTable.equals(GameData.partyDefs)) {
            ownedCount = GameData.countItem(GameData.partyItems, GameData.partyDefs, entry[0]);
            maxQuantity = ownedCount;
        }
    }

    public void drawItemPanel(int x, int y, int layer, int depth) {
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);
        int panelX = x + 0x20;
        int panelY = y + 0x3A;
        int sx = panelX + 0x14;
        int sy = panelY + 0x23;
        int textGap = 0x1C;

        for (int row = 0; row < 5; row++) {
            Painter.drawShape((byte) 0, sx, sy + textGap * row, 0x88, 0x17, 6, 6, true,
                    20, 11294731, layer);
        }

		short[] entry = (short[]) displayList.elementAt(chosenIndex);
		String name = displayTable[entry[0]].name;

		Painter.drawText((byte) 4, new StringBuffer().append(name)
				.append("(").append(ownedCount).append(")")
				.toString(), panelX + 0x58, sy + 12 - fontHeight / 2, 0x11, 16774805, layer);

		// sy + 12 - fontHeight / 2 centres the text in a 23-pixel row, and rows sit textGap (28)
		// pixels apart.
		Painter.drawText((byte) 4, "\u5355\u4EF7:", sx + 5, sy + 12
				- fontHeight / 2 + textGap, 0x14, 16774805, layer);

		int subtotal = (displayTable[entry[0]].price * pricePercent) / 0x64;

		if (entry.length > 2) {
        	subtotal = (subtotal
					* (100 + entry[2] * 0x14) / 100);
		}

		Painter.drawText((byte) 4, new StringBuffer().append(subtotal).append("")
				.toString(), sx + 0x88 - 5, sy + 12 - fontHeight / 2 + textGap, 0x18,
				16774805, layer);

		Painter.drawText((byte) 4, "\u6570\u91CF:", sx + 5, sy + 12 - fontHeight / 2
				+ textGap * 2, 0x14, 16774805, layer);

		Painter.drawText((byte) 4, new StringBuffer().append(quantity).append("/")
				.append(maxQuantity).toString(),
				sx + 0x88 - 0x14, sy + 12 - fontHeight / 2 + textGap * 2, 0x18,
				16774805, layer);

		// Both arrows come from one sheet: source x 0 is increase and 13 is decrease. Source y 9
		// shows the pressed frame.
		Painter.drawRegion(0, sx + 0x88 - 0x12, sy + 1 + textGap * 2, 0,
				increasePressed ? 9 : 0, 13, 9, 0x14, (byte) 0, layer);

		Painter.drawRegion(0, sx + 0x88 - 0x12, sy + 13 + textGap * 2, 13,
				decreasePressed ? 9 : 0, 13, 9, 0x14, (byte) 0, layer);

		Painter.drawText((byte) 4, "\u603B\u4EF7:", sx + 5, sy + 12 - fontHeight / 2
				+ textGap * 3, 0x14,
				16774805, layer);

		Painter.drawText((byte) 4, new StringBuffer()
				.append(quantity * subtotal).append("").toString(), sx
				+ 0x88 - 5, sy + 12 - fontHeight / 2 + textGap * 3, 0x18,
				16774805, layer);

		Painter.drawText((byte) 4, "\u91D1\u94B1:", sx + 5, sy + 12 - fontHeight / 2
				+ textGap * 4, 0x14,
				16774805, layer);

		Painter.drawText(
				(byte) 4,
				new StringBuffer().append(GameData.gold).append("")
						.toString(), sx + 0x88 - 5, sy + 12 - fontHeight / 2
						+ textGap * 4, 0x18, 16774805, layer);

		drawScrollIndicators(x, y, 0, 1, true);

		// Quantity changes only after the panel is drawn, so the new value appears on the next
		// frame. A held button steps it once per frame, kept within 0 to maxQuantity.
		if (increasePressed) {
			quantity = (byte) Math.min(maxQuantity, quantity + 1);
		} else if (decreasePressed) {
			quantity = (byte) Math.max(0, quantity - 1);
		}
	}

    public void drawPanelFrame(int x, int y, int w, int h, int tile, boolean drawFrame) {
        byte[] frameMap;
        if (drawFrame) {
            frameMap = new byte[]{0, 0, 1, 1, 2, 2, 1, 1};
        } else {
            frameMap = new byte[]{1, 1, 1, 1, 1, 1, 1, 1};
        }
    }

    void drawSkillList(int x, int y, int layer, boolean drawSelection) {
		// The 22-pixel bar drawn under the 20-pixel one leaves a 2-pixel edge below the cursor
		// row.
		Painter.drawRect((byte) 1, x,
				y + 0x24 + 11 + cursorRow * 25, 240, 22,
				true, 20, 16777164, layer);
		Painter.drawRect((byte) 1, x,
				y + 0x24 + 11 + cursorRow * 25, 240, 20,
				true, 20, 13421721, layer);
		Painter.drawImage(0x116, x + 17,
				y + 0x24 + 11 + cursorRow * 25, 20, (byte) 0, layer);
		if (currentHero.skills != null) {
			for (int t = 0; t < 3; t++) {
				// Three rows are shown from scrollOffset, 25 pixels apart. Rows past the end of
				// skills are left blank.
				if (t + scrollOffset < currentHero.skills.length) {
					String name = GameData.skillDefs[currentHero.skills[t + scrollOffset][0]].name;
					short iconId = GameData.skillDefs[currentHero.skills[t + scrollOffset][0]].iconId;
					if (GameData.skillDefs[currentHero.skills[t + scrollOffset][0]].effectType == 0) {
						rowGreyed = true;
					} else {
						rowGreyed = false;
					}
					drawIcon(x + 5, y + 0x24 + 11 + 3 + t * 25, 20,
							layer, iconId);
					// Rows with effectType 0 keep one colour whether or not the cursor is on them.
					// Only rows with other effect types mark the cursor row with a different
					// colour.
					Painter.drawText((byte) 4, name, x + 40, y + 0x24 + 11
							+ (22 - fontHeight) / 2 + t * 25,
							20,
							t == cursorRow ? rowGreyed ? 6974058
									: 16700939 : rowGreyed
									? 6974058 : 16777215, layer);
					ItemDef skill = GameData.skillDefs[currentHero.skills[t + scrollOffset][0]];
					byte skillLevel = currentHero.skills[t + scrollOffset][1];
					if (skill.effectType != 0) {
						short change = game.statDelta(currentHero, skill, skillLevel);
						// The sign of statDelta picks the arrow frame, and the number beside it is
						// the absolute value.
						Painter.drawRegion(7, x + 160,
								y + 0x24 + 11 + 7 + t * 25, change < 0 ? 0 : 8, 0, 8, 7, 20,
								(byte) 0, layer);
						Painter.drawNumber(Math.abs(change), 294,
								0,
								x + 178,
								y + 0x24 + 11 + 7 + t * 25 + 7, 8, 7, 0, 3, layer);
					}
				}
			}
			Painter.drawImage(0x1A3, x + 160 + 2, y + 0x24 + 11 - 15, 20,
					(byte) 0, layer + 100);
			drawScrollBar(x + 240 - 8, y + 0x24 + 10,
					73, 3, currentHero.insight / 10, cursorRow + scrollOffset, layer);
			if (currentHero.skills != null
					&& cursorRow + scrollOffset < currentHero.skills.length) {
				ItemDef def = GameData.skillDefs[currentHero.skills[cursorRow
						+ scrollOffset][0]];
				int iconW = 20;
				drawScrollingText(def.name, x + 0x1E, y + 0xAC
						+ iconW, 0x8E, 25, 16777215, layer);

				byte skillLevel = currentHero.skills[cursorRow + scrollOffset][1];
				int val = 0;
				switch (def.valueType) {
				// Mean of baseValues plus levelBonus per level, with baseBonus always added. For
				// example, {10,20,30} with bonus 5 at level 2 and baseBonus 3 gives 20 + 10 + 3 =
				// 33. Empty baseValues yields baseBonus alone, with no level bonus.
				case 0: {
					short count = 0;
					for (int idx = 0; idx < def.baseValues.length; idx++) {
						val += def.baseValues[idx];
						count++;
					}
					if (count > 0) {
						val = val / count + def.levelBonus * skillLevel;
					}
					val += def.baseBonus;
					break;
				}
				case 1: {
					short maxDef = def.defValues != null ? def.defValues[1] : 0;
					short maxAtk = def.atkValues != null ? def.atkValues[1] : 0;
					if (maxDef > 0) {
						val = (short) (maxDef + def.levelBonus * skillLevel + def.baseBonus);
					}
					// When both the atk and def values are positive, the atk value wins because it
					// is assigned last.
					if (maxAtk > 0) {
						val = (short) (maxAtk + def.levelBonus * skillLevel + def.baseBonus);
					}
					break;
				}
				case 2: {
					short minDef = def.defValues != null ? def.defValues[2] : 0;
					short minAtk = def.atkValues != null ? def.atkValues[2] : 0;
					if (minDef > 0) {
						val = (short) (minDef + def.levelBonus * skillLevel + def.baseBonus);
					}
					if (minAtk > 0) {
						val = (short) (minAtk + def.levelBonus * skillLevel + def.baseBonus);
					}
					break;
				}
				default:
					break;
				}
				// The percent suffix is added only when levelBonus is positive.
				drawScrollingText(new StringBuffer().append(def.description)
						.append(
						def.levelBonus > 0 ? new StringBuffer()
						.append("").append(val).append("%")
						.toString() : "")
						.toString(),
						x + 0x1E,
						y + 197 + iconW, 200, 44, 0, layer);
				short expAmt = currentHero.skillExp[cursorRow
						+ scrollOffset];
				// The experience needed grows with level: 0 needs 400, 1 needs 1000 and 2 needs
				// 1600. The bar fill is 62 * exp / expReq pixels, so it is full at expReq.
				int expReq = 500 * (skillLevel + 1) * 120
						/ 100 - 200;
				Painter.drawRegion(0x106, x + 0xF0 - 80, y + 174 + iconW,
						0, 0, 62, 18, 20, (byte) 0, layer);
				Painter.drawRegion(0x106, x + 0xF0 - 80, y + 174 + iconW,
						62, 0, 62 * expAmt / expReq, 18, 20,
						(byte) 0, layer);
				Painter.drawRegion(0x12B, x + 240 - 80 + 23, y + 174 + iconW,
						(skillLevel + 1) * 16, 0,
						16, 15, 20, (byte) 0, layer);
				Painter.drawRegion(0x12B, x + 240 - 80 + 23 + 17,
						y + 174 + iconW, 0, 0, 16, 15, 20,
						(byte) 0, layer);
			}
		}
		drawFooter(x, y, layer);
	}

    public static String[] splitText(String input, int pageWidth) {
        byte pages;
        // This is ceiling division. For example, length 25 at width 10 gives 3 pages of 10, 10 and
        // 5. Empty input gives an empty array, and a pageWidth of 0 throws ArithmeticException.
        // The page count is a byte, so more than 127 pages wraps.
        pages = (byte) (input.length() / pageWidth + (input.length() % pageWidth == 0 ? 0 : 1));
        String[] result = new String[pages];
        byte i = 0;
        for (; i < pages; i++) {
            result[i] = input.substring(i * pageWidth, Math.min(i * pageWidth + pageWidth, input.length()));
        }
        return result;
    }

    public void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT);
    }

    public void drawRecordList(int x, int y, int layer) {
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);
        int startX = x;
        int startY = y + 0x43;
        int colW = 0xF0;

        byte[][] leftTabs = {
                {0x3C, 0, 0x14, 0x11},
                {0x3C, 0x11, 0x14, 0x11}
        };

        for (int i = 0; i < 2; i++) {
            if (recordSlot == i) {
                Painter.fillPanel(startX, startY + i * 0x6C, 0xF0, 0x46, -2006886080, layer);
                Painter.drawSubImage(0x131, startX + 7, startY + 0x46 - 0x1A
                        + 0x6C * i, leftTabs[0], 0x24, (byte) 0, 9999);
                Painter.drawSubImage(0x131, startX + 240 - 0x15 - 7, startY + 0x46
                        - 0x1A + 0x6C * i, leftTabs[1], 0x24,
                        (byte) 0, 9999);
            }
            // A zero in column 2 marks an empty slot, which shows a no-record label in place of
            // the details.
            if (slotData[i][2] == 0) {
                Painter.drawText((byte) 4, "\u65e0\u8bb0\u5f55", startX + colW / 2, startY + 0x6C * i
                        + (0x46 - fontHeight) / 2 + 2, 17, 16777215, layer);
            } else {
                Painter.drawImage(233, startX + 0x24, startY + 0x46 - 3 + 0x6C * i, 36, (byte) 0, layer);
                Painter.drawRegion(0x106, startX + 137, startY + 0x46 - 20 + i * 0x6C, 62, 0, 62, 18, 20,
                        (byte) 0, layer);
                drawToggleButton(slotData[i][3], startX + 165, startY + 0x46 - 20 + i * 0x6C - 10, layer, 1);
                Painter.drawRegion(0x1A2, startX + 135, startY + 0x46 + i * 0x6C - 30, 0, 0, 25, 13, 36,
                        (byte) 0, layer);
                // Negative scores get a separate minus glyph and use digit sheet 22 in place of
                // 23, with the magnitude drawn.
                if (recordScores[i] < 0) {
                    Painter.drawRegion(7, x + 135 + 25, startY + 0x46 + i * 0x6C - 30 - 1, 8, 0, 8, 7,
                            36, (byte) 0, layer);
                }
                Painter.drawNumber(Math.abs(recordScores[i]), recordScores[i] < 0 ? 22 : 23, 0,
                        startX + 135 + 25 + 10, startY + 0x46 + i * 0x6C - 30 - 1, 8, 7, 0, 36, layer);

                int mapX = startX + 132;
                int mapY = startY + 0x46 + i * 0x6C - 52;
                Painter.drawNumber(slotData[i][0], 0x129, 0, mapX, mapY, 8, 7, 0, 36, layer);
                Painter.drawRegion(0x1A2, mapX + 10, mapY, 25, 0, 13, 13, 36, (byte) 0, layer);
                Painter.drawNumber(slotData[i][1], 0x129, 0, mapX + 30, mapY, 8, 7, 0, 36, layer);
                Painter.drawRegion(0x128, mapX + 48, mapY, 85, 0, 7, 9, 36, (byte) 0, layer);
                Painter.drawNumber(slotData[i][2], 0x129, 0, mapX + 56, mapY, 8, 7, 0, 36, layer);
            }
        }

        if (recordLocked) {
            drawSaving(x, y, layer);
        }
    }

    void drawSaving(int x, int y, int layer) {
        int boxX = 70;
        int boxY = 140;
        Painter.drawText((byte) 4, "\u4fdd\u5b58\u4e2d", x + boxX + 50, y + boxY + 14, 33, 0, layer);
        // progress bar, eight steps wide
        Painter.drawRect((byte) 1, x + boxX + 10, y + boxY + 40 - 6, 80 * saveProgress / 8, 3, true, 20, 16711680,
                layer);
        Painter.drawRect((byte) 1, x + boxX + 10, y + boxY + 40 - 6, 80, 3, false, 20, 0, layer);
        // saveRecord is called on every frame while the record is locked. Only a true result
        // resets the progress and unlocks it.
        if (saveRecord(recordSlot)) {
            saveProgress = 0;
            recordLocked = false;
        }
    }

    private void drawRatingScreen() {
        WorldMap.setCamera(0, 0);

        Painter.drawRect((byte) 1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 0);

        int lineX = 40;
        int lineY = 50;
        drawShadowedText("\u6C5F\u6E56\u4EBA\u79F0\uFF1A", 50, 50, 20, 16773120, 16711680, 20);

        // Score bands: above 450 gives 0, 401 to 450 gives 1, 301 to 400 gives 2, 201 to 300 gives
        // 3, and 200 or less gives 4. titles, lines1 and lines2 are all indexed by this value, so
        // they must keep five entries in the same order.
        byte nickIdx = 0;
        if (score > 450) {
            nickIdx = 0;
        } else if (score > 400 && score <= 450) {
            nickIdx = 1;
        } else if (score > 300 && score <= 400) {
            nickIdx = 2;
        } else if (score > 200 && score <= 300) {
            nickIdx = 3;
        } else if (score <= 200) {
            nickIdx = 4;
        }

        String[] titles = {
                "\u4F20\u8BF4\u54E5", "\u7EAF\u7237\u4EEC", " \u529B\u91CF\u54E5", "\u5E9F\u6750\u5144", "\u9F99\u867E\u4EBA"
        };
        game.drawCaption(0, -60, titles[nickIdx]);

        String[] lines1 = {
                "\u4E0D\u8981\u819C\u62DC\u54E5\uFF0C", "\u76F8\u4FE1\u8036\u7A23\uFF0C\u6B7B\u540E\u5929\u5802",
                "\u8D70\u522B\u4EBA\u7684\u8DEF\uFF0C", "\u6211\u8EAB\u5728\u6C5F\u6E56\uFF0C\u6C5F\u6E56\u5374",
                "\u4F60\u8FD8\u662F\u56DE\u706B\u661F\u53BB\u5427\uFF0C"
        };
        String[] lines2 = {
                "\u54E5\u53EA\u662F\u4E2A\u4F20\u8BF4\uFF01", "\u76F8\u4FE1\u54E5\uFF0C\u539F\u5730\u590D\u6D3B\uFF01",
                "\u8BA9\u522B\u4EBA\u65E0\u8DEF\u53EF\u8D70\u3002", "\u6CA1\u6709\u5173\u4E8E\u6211\u7684\u4F20\u8BF4\u2026\u2026",
                "\u5730\u7403\u662F\u5F88\u5371\u9669\u7684\u2026\u2026"
        };

        drawShadowedText(lines1[nickIdx], lineX, lineY + 85, 20, 16773120, 16711680, 20);
        drawShadowedText(lines2[nickIdx], lineX, lineY + 110, 20, 16773120, 16711680, 20);
    }

    private void drawEndingResult() {
        WorldMap.setCamera(0, 0);

        Painter.drawRect((byte) 1, 0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 0);

        short reputation = GameData.reputation;
        String[] resultStrs = {
                "\u5b8c\u7f8e\u7ed3\u5c40", "\u6b63\u4e49\u7ed3\u5c40", "\u5e73\u5eb8\u7ed3\u5c40",
                "\u90aa\u6076\u7ed3\u5c40", "\u9ed1\u6697\u7ed3\u5c40"
        };
        int endId = 2;

        if (reputation >= 900) {
            endId = 0;
        } else if (reputation > 300 && reputation < 900) {
            endId = 1;
        } else if (reputation > -299 && reputation <= 300) {
            endId = 2;
        } else if (reputation > -900 && reputation <= -299) {
            endId = 3;
        } else if (reputation <= 900) {
            endId = 4;
        }

        int cx = SCREEN_WIDTH / 2;
        int titleY = 20;
        drawShadowedText(resultStrs[endId], cx, titleY, 0x11, 16773120, 16711680, 20);

        String[] keys = {"\u5434\u8fea\u6700\u7ec8\u6210\u5c31", "\u58f0\u671b", "\u7b49\u7ea7", "\u6c14\u8840",
                "\u529b\u91cf", "\u6839\u9aa8", "\u609f\u6027"};
        int startY = titleY + 30;
        int padX = 40;

        // keys[0] is a heading with no value, so values[i - 1] pairs with keys[i].
        int[] values = new int[keys.length - 1];
        Hero wd = GameData.findHero((byte) 0);
        values[0] = GameData.reputation;
        values[1] = wd.level;
        values[2] = wd.hp;
        values[3] = wd.strength;
        values[4] = wd.constitution;
        values[5] = wd.insight;

        int i = 0;
        for (; i < keys.length; i++) {
            if (i == 0) {
                Painter.drawText((byte) 4, keys[i], padX, startY, 20, 36567, 20);
            } else {
                Painter.drawText((byte) 4, new StringBuffer().append(keys[i]).append(" = ")
                        .append(values[i - 1]).toString(), padX, startY + i * 25, 20, 36567, 20);
            }
        }
    }

    private void fillScreen(Graphics g) {
        fillScreen(g, 0);
    }

    /**
     * screenCounter counts frames within each loading step. Loading runs only on the frame where it
     * equals 1, so the splash shows before and after the work. Key code 48 is the MIDP code for
     * the 0 key, fed in to move past the step.
     */
    private void drawStep(Graphics g, int step) {
        switch (step) {
            case -4:
                // The screen is cleared before loading, so the image drawn afterwards is never
                // left on top of stale content.
                fillScreen(g, 0);
                if (screenCounter == 1) {
                    currentScreen = new SmsPayment();
                    game.loadItems();
                    game.loadSkills();
                    game.loadMaps();
                    game.loadNpcs();
                    game.loadEnemies();
                    game.loadQuests();
                    game.loadShops();
                    game.loadEvents();
                    GameData.resetState();
                    GameData.initInventory();
                    loadCreditLines();
                }
                screenCounter++;
                if (screenCounter < 20) {
                    // The image is centred on 120,160, the middle of a 240x320 screen.
                    g.drawImage(Painter.getImage(390), 120,
                            160, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    keyPressed(KEY_0);
                }
                break;

            case -3:
                if (screenCounter == 1) {
                    game.loadResource(1);
                    game.loadResource(2);
                }
                screenCounter++;
                if (screenCounter < 30) {
                    fillScreen(g, 0);
                    g.drawImage(Painter.getImage(35), 120,
                            160, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    keyPressed(KEY_0);
                }
                break;

            case -1:
                // The work is split across frames 1 and 2 so the splash is drawn between the two
                // loads.
                if (screenCounter == 1) {
                    game.loadResource(3);
                    infoPaid[0][0] = 1;
                    infoPaid[0][1] = 1;
                }
                if (screenCounter == 2) {
                    ensureRecords();
                    loadRecord(0, false);
                    loadRecord(1, false);
                    readSaveData();
                    idleUpdate();
                }
                screenCounter++;
                if (screenCounter < 15) {
                    fillScreen(g, 0);
                    Painter.drawText((byte) 4, "apo642BT", 120,
                            160, Graphics.BOTTOM | Graphics.HCENTER, 16777215, 10);
                } else {
                    keyPressed(KEY_0);
                }
                break;

            default:
                break;
        }
    }

	byte baseMode = 6;

	int panelMode;

	boolean leftArrowFlash;
	boolean rightArrowFlash;

	public static boolean messageShowing = false;


	byte[] icons;


	public void drawToggleButton(int frameIndex, int x, int y,
			int layer, int variant) {
		// Variant 0 takes frame frameIndex + 1 from the 16 pixel sheet, so sheet frame 0 is never
		// used here. Variants other than 0 and 1 draw nothing.
		if (variant == 0) {
			Painter.drawRegion(262, x, y, 62, 0, 62, 18, 20,
					(byte) 0, layer);
			Painter.drawRegion(299, x + 22, y,
					16 * (frameIndex + 1), 0, 16, 15, 20, (byte) 0, layer);
			Painter.drawImage(263, x + 22 + 18, y + 2, 20,
					(byte) 0, layer);
		}
		if (variant == 1) {
			Painter.drawNumber(frameIndex, 293, 0, x - 5,
					y + 11 + 7, 7, 11, 0, 1, layer);
			Painter.drawImage(263, x + 5, y + 7, 20, (byte) 0,
					layer);
		}
	}

	/**
	 * The fill width is energy/maxHp as a whole percentage, then scaled to 62 pixels. Energy 30 of
	 * maxHp 120 gives 25 percent, and 25*62/100 = 15 pixels. maxHp must not be 0, and the fill
	 * stays within the 62 pixel frame only while energy does not exceed maxHp.
	 */
	public void drawStatusBar(int layout, int x, int y, int layer) {

		Painter.drawRegion(262, x, y, 0, 0, 62, 18, 20, (byte) 0, layer);

		// filled part of the bar, scaled to 62 pixels
		Painter.drawRegion(262, x, y, 62, 0, currentHero.energy * 100
				/ currentHero.maxHp * 62 / 100, 18, 20, (byte) 0, layer);
		Painter.drawNumber(currentHero.energy, 294, 0, x, y, 8, 7, 0, 3,
				layer);
		Painter.drawNumber(currentHero.maxHp, 294, 0, x + 50, y, 8, 7, 0, 3,
				layer);
		Painter.drawNumber(layout, 293, 0, x + 16 + 18, y + 11, 7, 11, 2, 1,
				layer);
		Painter.drawImage(263, x + 16 + 27, y, 20, (byte) 0, layer);

	}

	public void drawStatRows(int baseX, int baseY, int layer, Hero hero) {

		byte w = 34;
		byte h = 11;

		for (int i = 0; i < 3; i++) {
			Painter.drawRegion(304, baseX, baseY + i * 16, 0, i * 11, w, h,
					20, (byte) 0, layer);
			Painter.drawNumber(slotValues[i + 5], 294, 0, baseX + 40, baseY
					+ 7 + 2 + i * 16, 8, 7, 0, 3, layer);

		}

	}

	/**
	 * All eight entries are cleared first, so the four equipment rows whose flag is not set stay
	 * 0; drawSlotList shows those as a placeholder bar instead of a number. Entries 4 to 7 are
	 * always written.
	 */
	public static void snapshotStats(Hero hero) {
		if (hero == null) {
			return;
		}
		int i = 0;

		for (i = 0; i < slotValues.length; i++) {
			slotValues[i] = 0;
		}

		if (hero.equipFlags[0] > 0) {
			slotValues[0] = hero.attackBonus;
		}
		if (hero.equipFlags[1] > 0) {
			slotValues[1] = hero.defenseBonus;
		}
		if (hero.equipFlags[2] > 0) {
			slotValues[2] = hero.speedBonus;
		}
		if (hero.equipFlags[3] > 0) {
			slotValues[3] = hero.luckBonus;
		}

		slotValues[4] = hero.magicBonus;
		slotValues[5] = hero.level;
		slotValues[6] = hero.mp;
		slotValues[7] = hero.gold;

	}

	public void drawSlotList(int baseX, int baseY, int layer, Hero hero) {

		int i = 0;

		byte w = 16;
		byte h = 16;

		// slotCount must not exceed 8, the size of slotValues. Each row is 19 pixels below the
		// last and takes the next 16 pixel icon from the sheet.
		for (i = 0; i < slotCount; i++) {
			Painter.drawImage(281, baseX, baseY + i * 19, 20, (byte) 0, layer);
			Painter.drawRegion(303, baseX, baseY + i * 19, i * 16, 0, w, h,
					20, (byte) 0, layer);

			// A value of 0 or less draws the placeholder bar instead of a number.
			if (slotValues[i] > 0) {
				Painter.drawNumber(slotValues[i], 297, 0, baseX + 20,
						baseY + 7 + i * 19 + 4, 8, 7, 0, 3, layer);
			} else {

				Painter.drawRect((byte) 1, baseX + 20, baseY + 7 + i * 19, 30,
						2, true, 20, 16777215, layer);

				Painter.drawRect((byte) 1, baseX + 34, baseY + 7 + i * 19, 2,
						2, true, 20, 0, layer);
			}

		}
	}

	public void drawSlotCompare(int baseX, int baseY, int layer, Hero hero) {

		int i = 0;

		byte w = 16;
		byte h = 16;

		for (i = 0; i < slotCount; i++) {
			Painter.drawImage(281, baseX, baseY + i * 19, 20, (byte) 0, layer);
			Painter.drawRegion(303, baseX, baseY + i * 19, i * 16, 0, w, h,
					20, (byte) 0, layer);

			if (currentValues[i] > 0) {

				// digit sheet: unchanged, higher or lower than the current value
				int col = 297;

				// Colour sheet 295 when the preview value is above the snapshot in slotValues, 294
				// when below, 297 when equal. snapshotStats must have run for the comparison to
				// mean anything.
				if (currentValues[i] > slotValues[i]) {
					col = 295;
				}

				if (currentValues[i] < slotValues[i]) {
					col = 294;
				}

				Painter.drawNumber(currentValues[i], col, 0, baseX + 20, baseY
						+ 7 + i * 19 + 4, 8, 7, 0, 3, layer);
			} else {

				Painter.drawRect((byte) 1, baseX + 20, baseY + 7 + i * 19, 30,
						2, true, 20, 16777215, layer);

				Painter.drawRect((byte) 1, baseX + 34, baseY + 7 + i * 19, 2,
						2, true, 20, 0, layer);
			}

		}
		Painter.drawRegion(304, baseX, baseY + 7 + slotCount * 19, 0, 33, 34,
				11, 20, (byte) 0, layer);

		// The extra row below the list compares entry 5 of both arrays the same way.
		int col = 297;

		if (currentValues[5] > slotValues[5]) {
			col = 295;
		}

		if (currentValues[5] < slotValues[5]) {
			col = 294;
		}

		Painter.drawNumber(currentValues[5], col, 0, baseX + 40, baseY + 7
				+ 2 + 7 + slotCount * 19, 8, 7, 0, 3, layer);

	}

	/**
	 * This changes the hero itself to preview the highlighted choice. A set already in equipSlots
	 * (first entry above 0) is applied first. Then row 0 of the filtered list clears slot equipSlot,
	 * and any other row equips that item set. currentValues needs at least six entries, and
	 * equipCursor + topRow must index filteredIndices.
	 */
	public void loadCurrentValues(Hero hero) {

		int i = 0;

		for (i = 0; i < currentValues.length; i++) {
			currentValues[i] = 0;
		}

		if (equipSlots[0] > 0) {
			hero.equip(equipSlots, equipSlot);
		}

		int id = filteredIndices[equipCursor + topRow];

		if (equipCursor + topRow == 0) {
			hero.clearSlot(equipSlot);
		} else {
			hero.equip((short[]) GameData.bagItems.elementAt(id), equipSlot);
		}

		if (hero.equipFlags[0] > 0) {
			currentValues[0] = hero.attackBonus;
		}
		if (hero.equipFlags[1] > 0) {
			currentValues[1] = hero.defenseBonus;
		}
		if (hero.equipFlags[2] > 0) {
			currentValues[2] = hero.speedBonus;
		}
		if (hero.equipFlags[3] > 0) {
			currentValues[3] = hero.luckBonus;
		}

		currentValues[4] = hero.magicBonus;
		currentValues[5] = hero.level;

	}

	public static void drawHealthBar(int baseX, int baseY, int layer, Hero hero) {

		int w = 128;
		int h = 13;

		int maxHp = hero.maxHp;
		int hp = hero.hp;

		Painter.drawRegion(252, baseX, baseY, 0, 13, w, h, 20, (byte) 0,
				layer);
		// The fill is 104 pixels when hp equals maxHp; hp 50 of maxHp 200 gives 104*50/200 = 26. maxHp
		// must not be 0.
		Painter.drawRegion(252, baseX + 20, baseY + 2, 20, 2, 104 * hp
				/ maxHp, 7, 20, (byte) 0, layer);

		// Centres the number in the 128 pixel bar at 8 pixels per digit, so three digits start at
		// (128-24)/2 = 52.
		Painter.drawNumber(hp, 294, 0, baseX
				+ (w - Painter.digitCount(hp) * 8) / 2, baseY + 6, 8, 7, 0,
				3, layer);

		Painter.drawRegion(304, baseX + 5, baseY - 2, 0, 33, 34, 11, 20,
				(byte) 0, layer);

	}

	public void drawTabs(int baseX, int tabY, int layer, int index) {

		int i = 0;
		byte w = 34;
		byte h = 12;

		if (screenState == 50) {
			drawPageDots(baseX - 3, tabY - 8, layer, index, 50, 3);
		}
		// Four tabs 50 pixels apart. The selected tab takes sprite column 0, the others the column
		// 34 pixels over.
		for (i = 0; i < 4; i++) {
			Painter.drawRegion(405, baseX + i * 50, tabY, i == index ? 0 : w,
					i * h, w, h, 20, (byte) 0, layer);
		}

	}

	public void drawEquipPanel(int baseX, int baseY, int layer) {

		int i = 0;

		byte rowHeight = 32;

		// The cursor and the white label for row equipSlot appear only on screen 30.
		if (screenState == 30) {
			Painter.drawImage(160, baseX + 64, baseY + 38 + equipSlot * rowHeight, 20,
					(byte) 0, layer);
		}

		for (i = 0; i < 3; i++) {
			drawButtonImage(baseX + 4, baseY + 38 + 6 + i * rowHeight, 0, layer);

			if (currentHero == null) {
				continue;
			}

			// A negative skill id marks an empty row; the shown level is the stored index 2 plus
			// one.
			if (currentHero.equipment[i][0] >= 0) {
				String name = GameData.itemDefs[currentHero.equipment[i][0]].name
						+ "+" + (currentHero.equipment[i][2] + 1);

				drawIcon(baseX + 10 + 6, baseY + 38 + 6 + 2 + i * rowHeight, 20,
						layer,
						GameData.itemDefs[currentHero.equipment[i][0]].iconId);

				Painter.drawText((byte) 4, name, baseX + 37, baseY + 38
						+ (rowHeight - fontHeight) / 2 + i * rowHeight, 0,
						i == equipSlot && screenState == 30 ? 16777215 : 0, layer);
			} else {
				Painter.drawText((byte) 4, "未装备", baseX + 64, baseY + 38
						+ (rowHeight - fontHeight) / 2 + i * rowHeight, 20,
						i == equipSlot && screenState == 30 ? 16777215 : 0, layer);
			}

		}

		drawSlotList(baseX + 157, baseY + 40, layer, currentHero);

	}

	public void drawSkillPanel(int baseX, int baseY, int layer) {

		byte rowStep = 25;

		int i = 0;

		drawFramedPanel(baseX, baseY + 36, 240, 3, layer, true, false);

		if (currentHero != null && currentHero.skills != null) {

			// At most three rows are drawn, and only on screen 50.
			int count = Math.min(3, currentHero.skills.length);
			for (i = 0; i < count; i++) {

				if (screenState == 50 && currentHero.skills[i][0] >= 0) {

					String title = GameData.skillDefs[currentHero.skills[i][0]].name;

					drawIcon(
							baseX + 5,
							baseY + 36 + 11 + 3 + i * rowStep,
							20,
							layer,
							GameData.skillDefs[currentHero.skills[i][0]].iconId);

					Painter.drawText((byte) 4, title, baseX + 40, baseY + 36
							+ 11 + (22 - fontHeight) / 2 + i * rowStep, 20, 0,
							layer);
				}

			}

		}

		Painter.drawShape((byte) 0, baseX + 93, baseY + 122, 54, 13, 3, 3,
				true, 20, 3552822, layer);

		Painter.drawShape((byte) 1, baseX + 93 + 2, baseY + 122 + 1, 50,
				11, 3, 3, true, 20, 0, layer);

		Painter.drawNumber(currentHero.skills != null ? currentHero.skills.length
				: 0, 297, 0, baseX + 93 + 15, baseY + 122 + 3 + 7, 8, 7, 0, 1,
				layer);

		Painter.drawRegion(255, baseX + 93 + 15 + 8, baseY + 122 + 3, 48, 0,
				8, 7, 20, (byte) 0, layer);

		Painter.drawNumber(currentHero.insight / 10, 297, 0, baseX + 93 + 15 + 16,
				baseY + 122 + 3 + 7, 8, 7, 0, 20, layer);

	}

	public void drawListPanel(int baseX, int baseY, int layer) {

		int i = 0;

		byte x = 18;
		byte y = 42;

		byte w = 114;
		byte h = 11;

		for (i = 0; i < 5; i++) {
			Painter.drawRegion(301, baseX + x, baseY + y + i * 19, 0, i * h,
					w, h, 20, (byte) 0, layer);

		}

		drawSlotList(baseX + 157, baseY + 40, layer, currentHero);

	}

	public void drawInfoPanel(int baseX, int baseY, int layer) {

		// headId 20 draws no portrait.
		if (currentHero.headId != 20) {

			short imageId = GameData.findImageId("head" + currentHero.headId);

			// portrait centred in an 87 pixel wide column
			Painter.drawImage(imageId, baseX
					+ (byte) ((87 - Painter.getImage(imageId).getWidth()) / 2),
					baseY + 36, 20, (byte) 0, layer);

		}
		drawHealthBar(baseX, baseY + 32 + 85, layer, currentHero);

		drawStatusBar(currentHero.classId, baseX + 85, baseY + 40, layer);

		drawStatRows(baseX + 85, baseY + 65, layer, currentHero);

		drawSlotList(baseX + 157, baseY + 40, layer, currentHero);

	}

	public void resetSelection() {
		heroSlot = 0;
		panelMode = 0;

	}

	public void drawMainWindow(int baseX, int baseY, int layer) {

		drawBackground(WorldMap.cameraX, WorldMap.cameraY);

		int left = baseX + 0;
		int top = baseY + 0;

		Painter.drawImage(278, left + 35, top + 5 + 7, 20, (byte) 0, layer);

		drawTabIcon(left + 2, top + 5, 0, layer);

		String name = currentHero.name;
		String title = currentHero.title;

		Painter.drawText((byte) 4, name, left + 97, top + 8, 20, 16777215,
				layer);

		Painter.drawText((byte) 4, title, left + 173, top + 8, 20, 16777215,
				layer);

		// panelMode 1 to 3 select a panel; any other value, including the 0 set by resetSelection,
		// shows the info panel.
		switch (panelMode) {

		case 1:
			drawEquipPanel(left, top, layer);
			break;
		case 2:
			drawSkillPanel(left, top, layer);
			break;
		case 3:
			drawListPanel(left, top, layer);
			break;
		default:
			drawInfoPanel(left, top, layer);
			break;
		}

		drawFrameCorners(left, top + 134, 240, layer, 0);

		// colorIndex must stay within the four entries of panelColors.
		Painter.fillPanel(left, top + 134 + 11, 240, 159,
				panelColors[colorIndex], layer);

		drawTabs(left + 30, top + 149, layer, panelMode);

		if (screenState == 50) {
			drawPartySlots(left, top);
		}

		drawFooter(left, top, layer);

	}

	public void drawPartySlots(int baseX, int baseY) {
		int i = 0;
		byte ay = 20;

		short iconLocations[][] = { { 96, 198 }, { 79, 230 }, { 96, 265 },
				{ 96 + 55, 198 }, { 79 + 94, 230 }, { 96 + 55, 265 } };
		// iconLocations has six positions, so GameData.partySlots must not hold more than six
		// entries. -1 marks an empty slot, and the slot at heroSlot is drawn highlighted.
		for (i = 0; i < GameData.partySlots.length; i++) {

			int dx = iconLocations[i][0];
			int dy = iconLocations[i][1];

			GameData.fillRect(baseX + dx, baseY + dy + ay, 28, 8, 2039583, 999);

			if (GameData.partySlots[i] != -1) {

				drawItemSlot(GameData.partySlots[i], 999, baseX + dx, baseY
						+ dy + ay, i == heroSlot, 0, i);

			}

		}

	}

	public void drawConfirmDialog() {

		int x = WorldMap.cameraX;
		int y = WorldMap.cameraY;

		drawBackground(WorldMap.cameraX, WorldMap.cameraY);

		// When firstAnswer is false the image sits 22 pixels lower.
		Painter.drawImage(281, x + 120 - 38 + 5, y + 160 - 22
				+ (firstAnswer ? 0 : 22) + 4 - 30, 20, (byte) 0, 0);

		Painter.drawRegion(415, WorldMap.cameraX + 120 - 22, WorldMap.cameraY
				+ 160 - 22 - 30, 0, 44, 45, 44, 20, (byte) 0, 2000);

		drawFooter(WorldMap.cameraX, WorldMap.cameraY, 2000);

	}

	/**
	 * Game logic runs here, once per painted frame. The world and scene updates come before the
	 * screen switch, so each screen draws this frame's state. Nothing advances while
	 * SmsPayment.busy is set, because the method returns before any counter or update.
	 */
	protected void paint(Graphics g) {
		if (SmsPayment.busy) {
			return;
		}
		// The blink flags stay set for 16 painted frames; once the counter passes 15 it resets and
		// clears both.
		if (leftArrowFlash || rightArrowFlash) {
			flashCounter++;
			if (flashCounter > 15) {
				flashCounter = 0;
				rightArrowFlash = leftArrowFlash = false;
			}
		}
		drawAnimation(WorldMap.cameraX, WorldMap.cameraY);

		// The debug menu returns before the countdowns, blinkTick and the world updates, so the
		// game is frozen while it is shown.
		if (DebugMenu.menuActive) {
			debugMenu.drawPage(g, WorldMap.cameraX, WorldMap.cameraY, 9999);
			paintSprites(g);
			return;
		}

		debugMenu.drawDebugOverlay(WorldMap.cameraX, WorldMap.cameraY, 9999);
		// flashTimer and inputDelay are per-frame countdowns that stop at 0.
		if (flashTimer > 0) {
			flashTimer--;
		}
		if (GameData.useSerif) {
			g.setFont(defaultFont);
		} else {
			g.setFont(fontNormal);
		}

		if (inputDelay > 0) {
			inputDelay--;
		}
		blinkTick++;

		this.game.updateWorld();
		EffectPlayer.update();
		this.game.updateScene();

		switch (screenState) {

		case -5:
			drawStep(g, -5);
			break;
		case -4:
			drawStep(g, -4);
			break;
		case -3:
			drawStep(g, -3);
			break;
		case -2:
			drawSoundPrompt(g);
			break;
		case -1:
			drawStep(g, -1);
			break;
		case 0:
			fillScreen(g, 0);
			drawRatingScreen();
			break;
		case 1:
			fillScreen(g, 0);
			drawLoadingPage(g);
			break;
		case 2:
			fillScreen(g, 0);
			drawTitleMenu(g);
			break;
		case 3:
			drawSystemMenu(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 4:
			drawVolumePage(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 5:
			drawCreditsPage(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 6:
			drawAboutPage(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 7:
			this.game.prepareScene();
			this.game.paintScene(g);
			break;
		case 8:
			fillScreen(g, 0);
			drawGameLostScreen(WorldMap.cameraX, WorldMap.cameraY);
			break;
		case 9:
			// Red on every third frame (blinkTick divisible by 3), white otherwise.
			g.setColor(blinkTick % 3 == 0 ? 0xff0000 : 0xffffff);

			g.drawString("暂 停", 120, 160, Graphics.TOP | Graphics.HCENTER);
			g.drawString("按右软键返回", 120, 180, Graphics.TOP | Graphics.HCENTER);
			break;
		case 10:
			this.game.prepareDraw();
			this.game.paintScene(g);
			drawDialogText(WorldMap.cameraX, WorldMap.cameraY, 5000);
			break;
		case 11:
			this.game.prepareDraw();
			this.game.paintScene(g);
			drawChoiceMenu(WorldMap.cameraX, WorldMap.cameraY, 5000);
			break;
		case 12:
		case 27:
			drawRecordList(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 13:
			this.game.paintScene(g);
			this.game.resetScene();
			drawFadeOut(g);
			break;
		case 14:
			drawIntroTransition(g);
			break;
		case 15:
			enterPauseState(g);
			this.game.paintScene(g);
			break;
		case 16:
			fillScreen(g, 0);
			drawEndingResult();
			break;
		case 17:
			fillScreen(g, 0);
			drawExitConfirm(WorldMap.cameraX, WorldMap.cameraY);
			break;
		case 18:
			fillScreen(g, 0);
			drawReturnPrompt(WorldMap.cameraX, WorldMap.cameraY);
			break;
		case 19:
			GameData.battle.update();
			GameData.battle.draw(g);
			break;
		case 20:
			this.game.paintScene(g);
			drawSplashScreen();
			break;
		case 21:
			GameData.battle.draw(g);
			drawDialogText(WorldMap.cameraX, WorldMap.cameraY, 5000);
			break;
		case 22:
			GameData.battle.update();
			GameData.battle.draw(g);
			updateTransition();
			break;
		case 23:
			prepareGameStart();
			break;
		case 25:
			drawCredits(WorldMap.cameraX, WorldMap.cameraY);
			break;
		case 28:
			tickSplash();
			break;
		case 29:
			drawPartyOverview(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 30:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 10);
			drawEquippedItem(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 31:
			drawTabbedPage(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 32:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 10);
			drawSkillList(WorldMap.cameraX, WorldMap.cameraY, 10, false);
			break;
		case 33:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 10);
			drawStatsTab(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 34:
			paintJournal(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 38:
			drawBackground(WorldMap.cameraX, WorldMap.cameraY);
			drawListPage(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 39:
			drawItemPanel(WorldMap.cameraX, WorldMap.cameraY, 10, 100);
			break;
		case 40:
			drawEquipList(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 43:
			drawTabbedPage(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 47:
			drawTabbedPage(WorldMap.cameraX, WorldMap.cameraY, 2);
			drawTargetList(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 49:
			drawBackground(WorldMap.cameraX, WorldMap.cameraY);
			drawListPage(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 50:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 50);
			break;
		case 52:
			paintJournal(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 53:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 10);
			drawSlotGrid(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 55:
			drawItemPanel(WorldMap.cameraX, WorldMap.cameraY, 10, 50);
			break;
		case 60:
			paintTaskBoard(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 61:
			paintTaskDetail(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 62:
			drawRecruitPage(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 63:
			drawTeamPanel(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 64:
			drawUpgradePage(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 65:
			drawCraftScreen(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 66:
			drawConfirmDialog();
			break;
		case 68:
			drawInfoMenu(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 69:
			drawInfoList(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 70:
			drawInfoEntry(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 71:
			fillScreen(g, 0);
			drawRatingScreen();
			break;
		case 72:
			drawBackground(WorldMap.cameraX, WorldMap.cameraY);
			drawConfirmPrompt(WorldMap.cameraX, WorldMap.cameraY, 5000,
					"\u662f\u5426\u6d88\u8017\u8bb0\u5fc6\u8349\u8fdb\u5165\u5b58\u6863\u754c\u9762");
			break;
		case 80:
			GameData.worldMap.setCamera(0, 0);
			drawStartHint(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 81:
			drawPuzzleBoard(WorldMap.cameraX, WorldMap.cameraY, 1);
			GameData.elements[GameData.currentElement].animate();
			GameData.elements[GameData.currentElement].render();
			checkLevelComplete();
			break;
		case 82:
			drawPuzzleBoard(WorldMap.cameraX, WorldMap.cameraY, 1);
			drawPuzzleMenu(WorldMap.cameraX, WorldMap.cameraY, 5000);
			break;
		case 83:
			drawPuzzleBoard(WorldMap.cameraX, WorldMap.cameraY, 1);
			drawConfirmPrompt(WorldMap.cameraX, WorldMap.cameraY, 5000,
					"\u662f\u5426\u82b1\u8d395000\u4e24\u76f4\u63a5\u8fc7\u5173");
			break;
		case 84:
			drawPuzzleBoard(WorldMap.cameraX, WorldMap.cameraY, 1);
			drawConfirmPrompt(WorldMap.cameraX, WorldMap.cameraY, 5000,
					"\u662f\u5426\u7ee7\u7eed");
			break;
		case 110:
			currentScreen.paint(g, WorldMap.cameraX, WorldMap.cameraY);
			break;
		case 115:
			drawMoreGamesPage(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		default:
			break;
		}

		// The pause screen skips the menu layer and the messageShowing text, so only its own two lines
		// show.
		if (screenState != 9) {
			MenuController.drawMenuLayer(WorldMap.cameraX, WorldMap.cameraY,
					9999);
			if (messageShowing) {
				paintText(g);
			}

		}

		paintSprites(g);
	}

	/**
	 * Switches to screen 7 in the same frame the scene is painted; inputDelay then counts down
	 * from 3 over the next frames.
	 */
	private void enterPauseState(Graphics g) {
		setScreen((byte) 7);
		inputDelay = 3;
		game.confirmPending = 0;

		// skipIntro is consumed once: it is cleared here, and showTitle is set only when skipIntro
		// was not set.
		if (GameState.skipIntro) {
			GameState.skipIntro = false;

		} else {
			game.showTitle = true;
		}

	}

    /**
     * 240/15+1 = 17 columns and 320/15+1 = 22 rows. The extra cell covers the partial edge.
     */
    static  byte    transitionCellSize = 15;

    static  int     animStartX = 130;

    static  int     animStartY = 145;

    String[][] creditLines;


    static byte    scrollDelta = 0;

    static  boolean    keyHandled;


    byte[]         cellFlags;

    /**
     * 绘制游戏“失败”画面。
     * 显示 "游戏失败" 字样及返回提示。
     *
     * @param x 屏幕绘制基准 X 坐标
     * @param y 屏幕绘制基准 Y 坐标
     */
    private void drawGameLostScreen(int x, int y) {
        // 绘制背景
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);

        int drawX = x + 120;
        int drawY = y + 148 + 12;
        int lostColor = 7208956;
        int remainingY = 320 - 30;

        // 绘制 “游戏失败” 文本
        Painter.drawText((byte) 4, "游戏失败", drawX, drawY, Graphics.BOTTOM | Graphics.HCENTER, lostColor, 2);

        // 绘制底部提示（闪烁）
        int pressColor = (blinkTick % 3 == 0 ? 0xFFFFFF : 0xBBB4B5);
        Painter.drawText((byte) 4, "按任意键回主菜单", drawX, y + remainingY, Graphics.BOTTOM | Graphics.HCENTER, pressColor, 2);
    }

    /**
     * 绘制等待画面：game.loadStep() 返回 true 时切换到状态 13 并把镜头对准玩家角色；
     * 否则绘制提示文本和进度条。
     *
     * @param graphics Canvas 的 Graphics 上下文
     */
    private void drawLoadingPage(Graphics graphics) {
        if (game.loadStep()) {
            setScreen((byte) 13);
            // The camera sits 8 px right of and 8 px above the player, clamped to the map edges.
            WorldMap.cameraX = GameData.worldMap.clampX(GameData.elements[GameData.currentElement].x + 8);
            WorldMap.cameraY = GameData.worldMap.clampY(GameData.elements[GameData.currentElement].y - 8);
        } else {
            WorldMap.setCamera(0, 0);
            // The hint is picked only while loadProgress equals 1, and it is shown on every other
            // frame. drawFadeOut resets loadProgress to 0 so each load picks a fresh hint.
            if (game.loadProgress != 1) {
                // 按每行 11 个字符绘制当前提示文本
                String[] lines = splitText(currentTip, 11);

                for (int i = 0; i < lines.length; i++) {
                    Painter.drawText((byte) 4, lines[i], 120, 30 + i * 20, 33, 0xFFF8A9, 3);
                }
            } else {
                // 随机挑选一条提示文本
                currentTip = loadingTips[GameData.randomInt(loadingTips.length - 1)];
            }

            // 绘制进度条底图及当前进度
            Painter.drawRegion(264,  WorldMap.cameraX + 240 - 90, 300, 0, 56, 74, 56, 36, (byte) 0, 3);
            // Fill width is loadProgress*74/40. For example, progress 20 gives 37 px and 40 gives
            // the full 74 px.
            Painter.drawRegion(264,  WorldMap.cameraX + 240 - 90, 300, 0, 0, game.loadProgress * 74 / 40, 56, 36, (byte) 0, 3);
        }
    }

    /**
     * 将文本按固定宽度自动换行并绘制到屏幕上。
     *
     * @param text 要绘制的文本内容
     * @param x 文本起始X坐标
     * @param y 文本起始Y坐标（首行）
     * @param color 文本颜色
     * @param layer 绘制层级
     * @param width 每行最多显示的字符数
     * @param anchor 文本锚点
     */
    public static void drawWrappedText(String text, int x, int y, int color, int layer, int width, int anchor) {
        int start = 0;
        int end;
        int line = 0;
        int length = text.length();

        // The do-while draws one line even for empty text. width must be positive, or start never
        // advances and the loop never ends. For example, 25 characters at width 10 give lines
        // 0–10, 10–20 and 20–25, each 21 px apart.
        do {
            // 计算当前行的结束位置（不能超过字符串末尾）
            end = Math.min(start + width, length);

            // 绘制当前行文本
            Painter.drawText((byte) 4, text.substring(start, end), x, y + line * 21, anchor, color, layer);

            start = end;
            line++;
        } while (end < length); // 文本未绘制完时继续换行
    }

    /**
     * 将文本按指定宽度自动换行，并以类型 6 的样式绘制到屏幕上。
     *
     * @param text 要绘制的文本
     * @param x 绘制起始 X 坐标
     * @param y 绘制起始 Y 坐标（首行）
     * @param width 每行最大字符数
     * @param anchor 文本锚点
     */
    public static void drawWrappedTextColored(String text, int x, int y,
                                              int clipX, int clipY, int clipW, int clipH, int color, int layer,
                                              int width, int anchor) {
        int start = 0;
        int end;
        int line = 0;
        int length = text.length();

        // Same wrapping rule as drawWrappedText: at least one line, 21 px apart, and width must be
        // positive.
        do {
            end = Math.min(start + width, length);
            Painter.drawClippedText((byte) 6, text.substring(start, end), x, y + line * 21,
                    clipX, clipY, clipW, clipH, anchor, color, layer);
            start = end;
            line++;
        } while (end < length);
    }

    /**
     * 绘制带有选择框和背景的菜单列表。
     */
    public void drawChoiceMenu(int xBase, int yBase, int layer) {
        int menuHeight = choiceTexts.length * fontHeight + 4;
        // Centres a block of choiceTexts.length*fontHeight+4 px, while rows are placed 25 px apart
        // from startY.
        int startY = yBase + (320 - menuHeight) / 2;

        // 遍历绘制每条菜单文字
        for (int i = 0; i < choiceTexts.length; i++) {
            // 绘制选项背景
            Painter.drawImage(280, xBase + 63, startY + 2 + i * 25,
                    20, (byte)0, layer);

            // 绘制选项文本，当前选中项为红色
            Painter.drawText((byte)4, choiceTexts[i],
                    xBase + 63 + 25,
                    startY + (25 - fontHeight) / 2 + i * 25,
                    Graphics.TOP | Graphics.LEFT,
                    (i == choiceIndex) ? 0xff0000 : 0x656565,
                    layer);
        }

        // 绘制选择框
        Painter.drawRegion(305, xBase + 63 + 1, startY + 3 + choiceIndex * 25,
                20 * (GameMIDlet.frameCount % 15 / 3), 0, 20, 17,
                20, (byte)0, layer);

        // 如果有字幕内容则绘制底部信息栏和说明
        if (!choicePrompt.equals("null")) {
            drawBottomBar(xBase, yBase + 320, layer);

            drawWrappedText(choicePrompt, xBase + 10,
                    yBase + 320 - 54 + fontHeight / 2,
                    0xFFFF90, layer, 10,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * 绘制底部提示框。
     *
     * @param x 屏幕基准X
     * @param y 屏幕基准Y（底部框的下边缘）
     * @param layer 绘制层级
     */
    void drawBottomBar(int x, int y, int layer) {
        // 绘制底部框上边缘
        drawFrameCorners(x, y - 66 - 11, 240, layer + 999, 0);

        // 绘制底部实际区域（半透明背景）
        Painter.fillPanel(x, y - 66, 240, 66, panelColors[colorIndex], layer);

        // 绘制底部框下边缘
        drawFrameCorners(x, y, 240, layer + 999, 1);
    }

    /**
     * 根据颜色标志字符返回对话文本使用的颜色，'A' 为白色。
     *
     * @param flagChar 颜色标志字符（A、B、C、G、W、Y）
     * @return 对应的 RGB 颜色值，未知标志返回 0
     */
    public static int brightColorForChar(char flagChar) {
        // The same flags as colorForChar, except 'A' is white and unknown flags give 0.
        switch (flagChar) {
            case 'A':
                return 0xffffff;
            case 'B':
                return 0xff0000;
            case 'C':
                return 0xff6f18;
            case 'G':
                return 0x00ff00;
            case 'W':
                return 0xe6e8fa;
            case 'Y':
                return 0xf6e09d;
            default:
                return 0;
        }
    }

    /**
     * 根据颜色标志字符返回帮助文本使用的颜色，'A' 为黑色。
     *
     * @param flagChar 颜色标志字符（A、B、C、G、W、Y）
     * @return 对应的 RGB 颜色值，未知标志返回默认色
     */
    public static int colorForChar(char flagChar) {
        switch (flagChar) {
            case 'A': return 0x000000;
            case 'B': return 0xff0000;
            case 'C': return 0xff6f18;
            case 'G': return 0x00ff00;
            case 'W': return 0xe6e8fa;
            case 'Y': return 0xf6e09d;
            // Unknown flags fall back to cyan here, and 'A' is black rather than white.
            default:  return 0x6dfffc;
        }
    }

    /**
     * 显示对话框，设置头像、标题、内容，并切换到相应页面。
     *
     * @param headIndex   头像索引（0 = 无图标）
     * @param alignFlag   头像位置：0=左，其他=右
     * @param name        名字，如果为 "null" 则不显示
     * @param message     对话内容文本，支持颜色标记
     * @param fromState2  为 true 时切换到状态 21，否则切换到状态 10
     */
    public static void showDialog(int headIndex, int alignFlag, String name, String message, boolean fromState2) {
        // 1. 设置头像和对齐方式
        headIconIndex = headIndex;
        headIconAlign = alignFlag;

        // 2. 初始化对话滚动状态
        dialogScrollStart = 0;
        dialogScrollEnd = 0;

        // 3. 设置标题（如果有）
        dialogTitle = name;
        // A name of "null" hides the title. Otherwise a full-width colon is appended.
        if (!dialogTitle.equals("null")) {
            dialogTitle = dialogTitle + "：";
        }

        // 4. 保存对话起始位置
        dialogScrollSaved = dialogScrollStart;

        // 5. 解析消息，拆分为带颜色字符数组
        parseColoredText(message, dialogChars);

        // 6. 切换对话页面
        setScreen(fromState2 ? (byte) 21 : (byte) 10);
    }

    /**
     * 绘制对话文字内容，并处理对话滚动逻辑。
     * 每页最多 20 个字符，每行 10 个字符，文字逐帧逐字显示。
     */
    public void drawDialogText(int xBase, int yTop, int layer) {
        int total = dialogChars[0].length;

        // 如果等待翻页，处理是否到下一段
        if (dialogScrollPending) {
            dialogScrollPending = false;

            // 如果已经显示到最后，结束对话
            if (dialogScrollEnd >= total) {
                endDialog();
                return;
            }

            // 当前页未显示完则立即显示完整，否则翻到下一页
            if (dialogScrollEnd < dialogScrollStart + 20) {
                dialogScrollEnd = Math.min(dialogScrollStart + 20, total);
            } else {
                dialogScrollStart = dialogScrollEnd;
            }
        }

        // 绘制底部文本框（层级 5000）
        drawBottomBar(xBase, yTop + 320, 5000);

        // 绘制标题【如果有】
        int textX = xBase + 6;
        int textY = yTop + 320 - 34 + fontHeight / 2;
        if (!dialogTitle.equals("null")) {
            Painter.drawOutlinedText((byte) 4, dialogTitle, textX, textY - 20,
                    Graphics.BOTTOM | Graphics.LEFT,
                    3091200, 0xFFFF90, layer + 1);
        }

        // 绘制头像（如果有）
        if (headIconIndex != 0) {
            short headImg = GameData.findImageId("head" + (headIconIndex - 1));
            // Index 1 loads "head0". Indices above 19 are never drawn, even when the image exists.
            if (headImg != -1 && headIconIndex <= 19) {
                Painter.drawImage(headImg, xBase + (headIconAlign == 0 ? 0 : 240 - Painter.getImage(headImg).getWidth()),
                        yTop + 320 - 66, 36, headIconAlign == 1 ? (byte) 0 : (byte) 1, layer);
            }
        }

        // 从 dialogScrollStart 开始绘制对话内容（每行 10 个字符）
        for (int i = dialogScrollStart, lineIndex = 0;; lineIndex++) {
            int end = Math.min(i + 10, dialogScrollEnd);

            for (int j = i; j < end; j++) {
                // This tests the character itself, not its colour flag. A literal 'A' is drawn in
                // plain white with no shadow.
                if (dialogChars[0][j] != 'A') {
                    // 正常文字：按照颜色标志着色
                    Painter.drawOutlinedText((byte) 4, "" + dialogChars[0][j],
                            textX + (j - i) * fontHeight,
                            textY + 20 * lineIndex,
                            Graphics.BOTTOM | Graphics.LEFT,
                            0, brightColorForChar(dialogChars[1][j]), layer);
                } else {
                    // 字符 'A'：直接以白色绘制
                    Painter.drawText((byte) 4, "" + dialogChars[0][j],
                            textX + (j - i) * fontHeight,
                            textY + 20 * lineIndex,
                            Graphics.BOTTOM | Graphics.LEFT,
                            brightColorForChar('A'), layer);
                }
            }

            i = end;

            if (i >= dialogScrollEnd) break;
        }

        // 逐字显示进度（如果当前页尚未显示完）
        if (dialogScrollEnd < Math.min(dialogScrollStart + 20, total)) {
            dialogScrollEnd++;
        }
    }

    /**
     * 对话结束：通知 GameData 后切换到状态 7。
     */
    public static void endDialog() {
        GameData.resumeScript();

        // GameData is resumed before the state changes to 7.
        setScreen((byte) 7);
    }

    /**
     * 绘制格子遮罩逐帧扩大的转场画面。
     * 转场结束后根据游戏数据的状态切换到下一个界面。
     */
    private void drawIntroTransition(Graphics graphics) {
        // Frames 0 to 8 grow a square of side 2*n in the centre of each 15 px cell. At n = 8 the
        // side is 16, which covers the whole cell, so from frame 9 a single solid fill replaces
        // the grid.
        if (screenCounter <= 8) {
            // 每个格子中央绘制逐帧扩大的遮罩块
            for (int row = 0; row < ((320 / transitionCellSize) + 1); row++) {
                for (int col = 0; col < ((240 / transitionCellSize) + 1); col++) {
                    Painter.drawRect((byte) 1, WorldMap.cameraX + col * transitionCellSize + (transitionCellSize / 2) - screenCounter,
                            WorldMap.cameraY + row * transitionCellSize + (transitionCellSize / 2) - screenCounter,
                            screenCounter * 2, screenCounter * 2, true, 20, 0, 9999);
                }
            }
        } else {
            // 转场结束，绘制完全黑色遮罩
            Painter.drawRect((byte) 1, WorldMap.cameraX, WorldMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT, true, 20, 0, 9999);
            // 跳转至下一个界面
            if (GameData.endFlag) {
                setScreen((byte) 16);
            } else if (GameData.loadPending) {
                if (GameState.continueFlag) {
                    GameData.restoreSave();
                    setScreen((byte) 23);
                }
                else if (GameData.gameState.slotIndex == -1) {
                    setScreen((byte) 8);
                } else {
                    GameData.startChapter(10);
                    setScreen((byte) 23);
                }
            } else {
                setScreen((byte) 1);
            }
        }
        screenCounter++;
    }

    /**
     * 绘制启动时的 Logo 画面（Splash Screen），第 4 帧时切换到状态 22。
     */
    private void drawSplashScreen() {
        // 第一帧时初始化游戏资源
        if (screenCounter == 0) {
            WorldMap.setCamera(0, 0);
            game.initResources();
        }

        // At frame 4 the state switches, but the logo is still drawn on this frame. Resources load
        // on frame 0 only.
        if (screenCounter == 4) {
            setScreen((byte) 22);
        }

        // 绘制 Logo 图
        GameData.clearScreen(0, 9000);

        // 绘制 Logo 下方文字
        Painter.drawText((byte) 4,
                "apo642BT",
                WorldMap.cameraX + SCREEN_WIDTH / 2,
                WorldMap.cameraY + 320 - 50,
                Graphics.HCENTER | Graphics.BOTTOM,
                16777215, 9000);

        screenCounter++;
    }

    /**
    * 开始游戏时的初始化操作，包括：
    * - 重置游戏状态、释放图片资源
    * - 激活玩家角色并让镜头对准它
    * - 播放当前地图的音乐
    * - 切换屏幕状态至 13
    */
    private void prepareGameStart() {
        // Order matters: reset and free images, then clear the pending-load flag and map data,
        // then activate and frame the player before music and state 13.
        GameData.gameState.reset();

        // 释放图片资源（传入空数组）
        Painter.releaseImages(new int[0]);

        // 执行垃圾回收
        System.gc();

        GameData.loadPending = false;

        // 清空 mapData
        GameData.mapData = null;

        // 激活当前玩家角色
        GameData.elements[GameData.currentElement].active = true;

        // 镜头对准玩家角色
        GameData.worldMap.centerCamera(
                GameData.elements[GameData.currentElement].x + WorldMap.tileWidth / 2,
                GameData.elements[GameData.currentElement].y - WorldMap.tileWidth / 2
        );

        soundSettings.playMusic(GameData.worldMap.bgmId, -1);

        setScreen((byte) 13);
    }

    /**
     * 播放擦除转场，结束后切换到状态 19。
     */
    private void updateTransition() {
    if (runWipeTransition()) {
        setScreen((byte) 19);
        GameData.gameState.setMode((byte) 0);
    }
}

    /**
     * 绘制由多列白色竖条逐列收窄组成的擦除转场效果。
     * @return 如果转场完成，返回 true；否则返回 false。
     */
    static boolean runWipeTransition() {
        byte totalCols = (byte) (240 / transitionCellSize + 1);
        final int stepWidth = 3;

        // Both wipe callers share the static transitionStep. With 17 columns and a 15/3 tail,
        // steps 0 to 22 draw and return false, and the 24th call resets the step to 0 and returns
        // true. The two callers should not run in the same frames.
        if (transitionStep <= totalCols + transitionCellSize / stepWidth) {
            for (int col = 0; col < totalCols; col++) {
                if (transitionStep >= col) {
                    // 逐渐收窄的竖条（过渡中）
                    Painter.drawRect((byte) 1,
                            WorldMap.cameraX + (transitionStep - col) * stepWidth + col * transitionCellSize,
                            WorldMap.cameraY,
                            Math.max(0, 12 - (transitionStep - col) * stepWidth),
                            320,
                            true, 20, 0xffffff, 9000);
                } else {
                    // 尚未开始收窄的完整竖条
                    Painter.drawRect((byte) 1,
                            WorldMap.cameraX + col * transitionCellSize,
                            WorldMap.cameraY,
                            transitionCellSize,
                            320,
                            true, 20, 0xffffff, 9000);
                }
            }
            transitionStep++;
            return false;
        }

        // 重置动画进度，供下次使用
        transitionStep = 0;
        return true;
    }

    /**
     * 播放擦除转场，结束后切换到状态 15。
     */
    private void drawFadeOut(Graphics graphics) {
        if (runWipeTransition()) {
            setScreen((byte) 15);
            // Starting the next load at 0 lets the loading screen pick a new hint at progress 1.
            game.loadProgress = 0;
        }
    }

    /**
     * 绘制并更新一段基于帧计数的动画效果（收缩的圆形和两次特效）。
     * @param startX 动画基准X坐标
     * @param startY 动画基准Y坐标
     */
    public void drawAnimation(int startX, int startY) {
        if (!animActive) return;

        // 动画初始化阶段：计算每帧的偏移量
        if (animTick == 1) {
            // Integer division truncates toward zero, so with the defaults animDx = 119/20 = 5 and
            // animDy = |-111/20| = 5. These are fixed at tick 1 and reused for ticks 11 to 30.
            animDx = Math.abs((animStartX - 11) / 20);
            animDy = Math.abs((animStartY - 256) / 20);
        }

        // 主动画阶段：根据 animTick 控制圆形大小与位置
        if (animTick > 10 && animTick <= 30) {
            // The diameter shrinks 11 px per tick, from 224 at tick 11 to 15 at tick 30, while the
            // centre moves right and up by 5 px per tick.
            Painter.drawShape((byte) 2,
                    startX + 11 + animDx * (animTick - 10),
                    startY + 256 - animDy * (animTick - 10),
                    235 - 11 * (animTick - 10),
                    235 - 11 * (animTick - 10),
                    0, 360, true, 20, 0xffffff, 3);
        }

        // 在 animTick == 30 和 44 时播放特效
        if (animTick == 30) {
            EffectPlayer.spawn(startX + animStartX - 5, startY + animStartY + 40, 26, 0, 9999, 1, 1);
        }

        if (animTick == 44) {
            EffectPlayer.spawn(startX + animStartX - 5, startY + animStartY + 40, 27, 0, 9999, 1, 1);
        }

        // 动画结束判断
        if (++animTick > 80) {
            animTick = 0;
            animActive = false;
        }
    }

    /**
     * 绘制信息页面：背景、顶部标题、可滚动的文本以及底部。
     * @param x         基础X坐标偏移
     * @param y         基础Y坐标偏移
     * @param layer     绘制层级
     */
    private void drawAboutPage(int x, int y, int layer) {
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);

        // Source row 80 of sheet 282 selects this page's header; the credits and volume pages use
        // rows 64 and 48.
        Painter.drawRegion(282, x + 2, y + 28, 0, 80, 70, 16,
                36, (byte)0, 10);

        // 绘制顶部装饰边框
        drawFrameCorners(x, y + 35, 240, layer, 0);

        // 绘制底部装饰边框
        drawFrameCorners(x, y + 320 - 47, 240, layer, 1);

        // 绘制信息框背景色块，颜色可变
        Painter.fillPanel(x, y + 35 + 11, 240, 227, panelColors[colorIndex], layer);

        // 绘制可滚动文本
        drawScrollableText(aboutLines, x + 10, y + 50, 220, 200, 25, 9999);
        // 绘制底部
        drawFooter(x, y, layer);
    }

    /**
     * 绘制左右两侧的箭头提示图标。
     * 对应软键按下后带闪烁效果，否则静态显示。
     *
     * @param x              基准X坐标
     * @param y              基准Y坐标
     * @param leftArrow      为 -1 时不绘制左侧箭头
     * @param rightArrow     为 -1 时不绘制右侧箭头
     * @param shadowVisible  未使用
     */
    public void drawScrollIndicators(int x, int y, int leftArrow, int rightArrow, boolean shadowVisible) {

        // 左侧箭头
        if (leftArrow != -1) {
            if (leftArrowFlash) {
                // 带闪烁动画：根据帧数切换帧
                Painter.drawRegion(305,
                        x + 5,
                        y - 1,
                        20 * (flashCounter % 15 / 3),
                        0, 20, 17, 36, (byte) 0, 9999);
            } else {
                // 静态显示：固定一帧图像
                Painter.drawRegion(305,
                        x + 5,
                        y - 1,
                        60,
                        0, 20, 17, 36, (byte) 0, 9999);
            }
        }

        // 右侧箭头
        if (rightArrow != -1) {
            if (rightArrowFlash) {
                // The right arrow uses the row at y 17 of the same sheet.
                Painter.drawRegion(305,
                        x + 240 - 21 - 5,
                        y - 1,
                        20 * (flashCounter % 15 / 3),
                        17, 20, 17, 36, (byte) 0, 9999);
            } else {
                Painter.drawRegion(305,
                        x + 240 - 21 - 5,
                        y - 1,
                        60,
                        17, 20, 17, 36, (byte) 0, 9999);
            }
        }
    }

    /**
     * 加载帮助文本内容
     * 该方法会读取资源文件 "/help.txt"，并将其中的内容按页和行分割，存储到 creditLines 数组中。
     * 每个页面内容都是一个字符串数组，包含了该页的所有行内容。
     */
    public void loadCreditLines() {
        // 从资源文件中读取内容，并按照 "p" 分页分隔
        String[] pageContents = StringUtil.split(ResourceLoader.readText("/help.txt"), "p");
        int pageCount = pageContents.length;
        creditLines = new String[pageCount][2];
        // 遍历每个页面内容，按照 "\n" 分隔成行数组，并存储到 creditLines 中
        for (int i = 0; i < pageCount; i++) {
            creditLines[i] = StringUtil.split(pageContents[i], "\n");
        }
    }

    /**
     * 在指定矩形区域内绘制带滚动和换行功能的文本。
     *
     * @param lines          要显示的文本行数组
     * @param x              区域左上角X坐标
     * @param y              区域左上角Y坐标
     * @param availableWidth 区域宽度（像素）
     * @param h              区域高度（像素）
     * @param lineHeight     每行文字高度（像素）
     * @param layer          绘制层级
     */
    private static void drawScrollableText(String[] lines, int x,
                                           int y, int availableWidth, int h,
                                           int lineHeight, int layer) {
        // Every character is assumed to be charWidth wide. For example, with a 12 px glyph, (220 -
        // 4)/12 = 18 characters per line.
        int charsPerLine = (availableWidth - 4) / charWidth;  // 留出边距

        // 限制绘制区域为文本框
        Painter.setClip(x, y, availableWidth, h, layer);

        // 计算实际起始Y坐标（考虑滚动）
        int drawY = y - textScroll;
        int linesDrawn = 0;

        // 绘制每一行文本
        for (int i = 0; i < lines.length; i++) {
            linesDrawn += drawWrappedLines(lines[i], x,
                    drawY + linesDrawn * lineHeight, lineHeight,
                    0, layer, charsPerLine, 20);
        }

        // 恢复全屏绘制区域
        Painter.setClip(WorldMap.cameraX, WorldMap.cameraY, SCREEN_WIDTH, SCREEN_HEIGHT, layer);

        // 绘制滚动条
        int totalHeight = linesDrawn * 25;
        drawScrollBar(x + availableWidth, y, h, h, totalHeight, textScroll, layer);

        // 更新滚动偏移
        textScroll += (scrollDelta * SCROLL_STEP);
        textScroll = Math.max(0, textScroll);
        textScroll = Math.min(totalHeight, textScroll);
    }

    /**
     * 绘制一段文字，自动换行显示，每行字符数可调，并为每个字符应用颜色。
     *
     * @param text       要绘制的完整文本内容
     * @param x          起始绘制的X坐标
     * @param y          起始绘制的Y坐标（第一行）
     * @param lineHeight 行高（像素）
     * @param offset     未使用
     * @param layer      未使用，字符固定绘制在层级 9999
     * @param maxChars   每行最多显示字符数
     * @param anchor     文本锚点
     * @return 实际绘制的总行数
     */
    public static int drawWrappedLines(String text, int x, int y, int lineHeight, int offset,
                                       int layer, int maxChars, int anchor) {
        int start = 0;  // 当前行起始字符索引
        int line = 0;   // 行号计数
        // This fills the shared diaryChars arrays: [0] holds characters and [1] holds colour
        // flags. A nested call would overwrite a caller's text.
        parseColoredText(text, diaryChars);
        int totalChars = diaryChars[0].length;

        // Returns at least 1 even for empty text. The caller stacks the next paragraph using this
        // count, and maxChars must be positive.
        while (true) {
            int end = Math.min(start + maxChars, totalChars);
            // 绘制每一行字，根据颜色标志设置颜色
            for (int i = start; i < diaryChars[0].length && i < end; i++) {
                Painter.drawText((byte) 4,
                        diaryChars[0][i] + "",            // 当前字符
                        x + (i - start) * charWidth,  // x 坐标递进
                        y + line * lineHeight,        // y 坐标为行距乘行号
                        anchor,                          // 锚点
                        colorForChar(diaryChars[1][i]),           // 颜色标志映射为 RGB
                        9999                            // 绘制层级
                );
            }

            // 跳到下一行
            start = end;
            line++;

            // 若已经处理完全部文本，中止循环
            if (end >= totalChars) break;
        }
        return line;
    }

    /**
     * 绘制帮助说明页面背景及滚动文本，并配有翻页箭头和页码。
     */
    private void drawCreditsPage(int x, int y, int layer) {
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);


        Painter.drawRegion(282, x + 2, y + 28, 0, 64, 70, 16,
                36, (byte)0, 10);

        drawFrameCorners(x, y + 35, 240, layer, 0);

        drawFrameCorners(x, y + 320 - 47, 240, layer, 1);

        // 绘制详情框背景
        Painter.fillPanel(x, y + 35 + 11, 240, 227,
                panelColors[colorIndex], layer);

        drawScrollableText(creditLines[creditPage], x + 10,
                y + 50, 240 - 20, 200, 25, 9999);

        // 绘制左右翻页箭头动画（根据当前帧切换图形）
        Painter.drawRegion(416, x + 50, y + 268, 0, 11 * (GameMIDlet.frameCount % 9 / 3),
                25, 11, 36, (byte)1, 10);
        Painter.drawRegion(416, x + 240 - 50 - 25, y + 268, 0, 11 * (GameMIDlet.frameCount % 9 / 3),
                25, 11, 36, (byte)0, 10);

        // 绘制页码信息 (如 1/N)
        int pageCount = creditLines.length;
        // Page numbers are shown 1-based. creditPage must index creditLines.
        Painter.drawText((byte) 4, "" + (creditPage + 1) + "/" + pageCount, x + SCREEN_WIDTH / 2,
                y + 265, Graphics.BOTTOM | Graphics.HCENTER, 7284483, 10);

        // 绘制底部
        drawFooter(x, y, layer);
    }

    /**
     * 绘制音量调节页面（含条形图），显示当前音量。
     */
    private void drawVolumePage(int x, int y, int layer) {
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);


        Painter.drawRegion(282, x + 2, y + 28, 0, 48, 70, 16,
                36, (byte)0,10);

        drawFrameCorners(x, y + 35, 240, layer, 0);

        drawFrameCorners(x, y + 320 - 47, 240, layer, 1);

        Painter.fillPanel(x, y + 35 + 11, 240, 227, panelColors[colorIndex], layer);

        int barX = x + SCREEN_WIDTH / 2 - 10 * 7;
        int barY = y + 100 - 5;
        int barWidth = 140;
        int barHeight = 10;
        Painter.drawText((byte) 4, "音量", x + SCREEN_WIDTH / 2, barY - 10, Graphics.BOTTOM | Graphics.HCENTER, 0x9B4516, layer);
        // Fill width is 140*volume/100, so volume 50 gives 70 px. volume is expected in 0 to 100.
        Painter.drawShape((byte) 0, barX, barY, barWidth * Config.volume / 100, barHeight, 2, 2, true, 20, 0xB37521, layer);
        // The outline is drawn after the fill so it sits on top. It is 1 px smaller to stay inside
        // the 140x10 box.
        Painter.drawShape((byte) 0, barX, barY, barWidth - 1, barHeight - 1, 2, 2, false, 20, 0x9B4516, layer);
        Painter.drawText((byte) 4, "小", barX, barY + 10, Graphics.TOP | Graphics.HCENTER, 0x9B4516, layer);
        Painter.drawText((byte) 4, "大", barX + barWidth, barY + 10, Graphics.TOP | Graphics.HCENTER, 0x9B4516, layer);
        drawFooter(x, y, layer);
    }

    /**
     * 限制滚动范围，防止越出最大或最小值。
     */
    public void clampScrollBounds(int[] r) {
        // r[0] is pulled back under r[2], and r[1] is moved so that r[1]+r[3] does not pass r[2].
        // For example, {7,5,6,4} becomes {5,2,6,4}, and r[2] = 0 sets both to 0.
        if (r[0] >= r[2]) {
            r[0] = Math.max(0, r[2] - 1);
        }

        if (r[1] + r[3] > r[2]) {
            r[1] = Math.max(0, r[2] - r[3]);
        }
    }

    /**
     * MIDP 自动调用此方法处理按键按下事件。
     * 会根据当前状态处理特殊按键或转发给菜单系统。
     */
    public void keyPressed(int key) {
        // 状态 9 下按右软键：回到之前的界面并恢复，跳过后续处理
        if (screenState == 9 && key == -7) {
            screenState = pausedState;
            Config.resume();
            return;
        }

        // 左软键按下
        if (key == -6) {
            leftArrowFlash = true;
        }

        // 右软键按下
        if (key == -7) {
            rightArrowFlash = true;
        }

        // 菜单控制器激活时由它处理按键
        if (MenuController.active && screenState != 9) {
            MenuController.onKey(key);
            return;
        }

        // 将按键交由当前状态的处理器
        processKey(key);
    }

    /**
     * MIDP 自动调用此方法处理按键松开事件。
     */
    public void keyReleased(int key) {
        // Held-key flags are cleared on every release, whatever the state.
        debugMenu.onKeyReleased(key);

        // 状态重置
        keyHandled = false;
        increasePressed = false;
        decreasePressed = false;
        selectHeld = false;

        // 根据当前状态处理特定按键释放逻辑
        switch (screenState) {
            case 5:
            case 6:
                // 清空滚动偏移量，恢复默认状态
                scrollDelta = 0;
                break;

            case 7:
                game.handleKeyRelease(key);
                break;

            case 81:
                routeKey(key);
                break;

            default:
                break;
        }
    }


    byte journalOrigin;
    byte recruitCursor = 0;
    byte recruitOffset = 0;
    byte recruitRows = 4;
    public static final byte DEFAULT_MODE = 0;
    byte visibleItems = 6;
    byte skillMenuMode = 0;
    static int choiceIndex;
    static boolean choiceSkippable;
    public static byte messagePhase;
    public static final int PANEL_COUNT = 11;
    byte journalTab;
    static int pageRows = 6;
    static int logRow = 0;
    static int logOffset = 0;
    static int usedItemId;
    /**
     * 1 targets the single hero at targetIndex. 2 targets every occupied party slot.
     */
    static int targetMode;
    static int targetIndex;
    static int puzzleLevel = 0;
    static boolean stateFlag = false;

    // Dispatches a key press to the handler of the current screen.
    public void processKey(int keyCode) {
        // While the debug menu is active it takes every key, ahead of the timer and pause checks.
        if (DebugMenu.menuActive) {
            debugMenu.onKeyPressed(keyCode);
            return;
        }
        // Every key reaches the debugger's speed keys, even when the timers or the pause below
        // drop it.
        debugMenu.changeSpeed(keyCode);
        if (keyCode == KEY_POUND) {
            debugMenu.setState((byte) 0);
        }
        // Keys arriving while either flashTimer or inputDelay is positive do nothing past the debug
        // recording.
        if (flashTimer <= 0 && inputDelay <= 0) {
            // While paused, a key only moves messagePhase from 3 to 4, and keyHandled is not set.
            if (messageShowing) {
                if (messagePhase == 3)
                    messagePhase = 4;
                return;
            }
            // selectHeld is only ever set by the select group (-5, 53, -6). It is not cleared in
            // this method.
            if (keyCode == -5 || keyCode == 53 || keyCode == -6) {
                selectHeld = true;
            }
            // Set for every key that reaches the screen switch, including keys no case uses.
            keyHandled = true;
            switch (screenState) {
                case -5:
                    setScreen((byte) -4);
                    break;
                case -4:
                    // This handler never changes screenCounter in this state, so presses are
                    // ignored until it exceeds 10.
                    if (screenCounter > 10) {
                        setScreen((byte) -3);
                        Sound.playSound(390);
                    }
                    break;
                case -3:
                    if (screenCounter > 10) {
                        setScreen((byte) -2);
                    }
                    break;
                case -2:
                    switch (keyCode) {
                        case -5:
                        case -6:
                        case 53:
                            // Select keys store volume 50. The -7 key stores 0 and is the only
                            // path that also assigns Config.volume here. Both then apply the
                            // settings and move on to state -1.
                            soundSettings.setVolume(50);
                            soundSettings.playMusic(0, -1);
                            setScreen((byte) -1);
                            break;
                        case -7:
                            soundSettings.setVolume(0);
                            Config.volume = 0;
                            soundSettings.playMusic(0, -1);
                            setScreen((byte) -1);
                            break;
                    }
                    break;
                case -1:
                    // Presses are ignored until screenCounter reaches 5. The clouds are initialised
                    // before the main menu opens.
                    if (screenCounter >= 5) {
                        initClouds();
                        setScreen((byte) 2);
                    }
                    break;
                case 0:
                    switch (keyCode) {
                        case -6:
                            setScreen((byte) 2);
                            break;
                    }
                    break;
                case 2:
                    switch (keyCode) {
                        case 52:
                        case -3:
                            // The left and right groups wrap screenCounter over seven entries, 0 to
                            // 6, matching the cases below.
                            screenCounter = screenCounter == 0 ? 6 : screenCounter - 1;
                            break;
                        case 54:
                        case -4:
                            screenCounter = screenCounter == 6 ? 0 : screenCounter + 1;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (screenCounter) {
                                case 0:
                                    recordSlot = 0;
                                    setScreen((byte) 27);
                                    break;
                                case 1:
                                    game.newGame();
                                    // setScreen(1) runs before savedFlag is set, so it sees the
                                    // previous value.
                                    setScreen((byte) 1);
                                    game.savedFlag = true;
                                    break;
                                case 2:
                                    setScreen((byte) 4);
                                    break;
                                case 3:
                                    creditPage = 0;
                                    // The first page is parsed before entering state 5. Paging in
                                    // states 5 and 6 only moves creditPage and resets textScroll,
                                    // and does not parse again.
                                    parseColoredText(creditLines[creditPage][1], diaryChars);
                                    setScreen((byte) 5);
                                    break;
                                case 4:
                                    setScreen((byte) 6);
                                    break;
                                case 5:
                                    setScreen((byte) 17);
                                    break;
                                case 6:
                                    GameMIDlet.menu.openMenu();
                                    break;
                            }
                            break;
                    }
                    break;
                case 3:
                    switch (keyCode) {
                        case -11:
                        case -7:
                            setScreen((byte) 29);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (screenCounter) {
                                case 0:
                                    creditPage = 0;
                                    parseColoredText(creditLines[creditPage][1], diaryChars);
                                    setScreen((byte) 5);
                                    break;
                                case 3:
                                    // The save screen opens when the leader's tag is 0 or owned
                                    // item 0 is held. Otherwise party item 34 leads to state 72,
                                    // and if none of these hold only a message is shown.
                                    if (game.leader.tag == 0) {
                                        recordSlot = 0;
                                        setScreen((byte) 12);
                                    } else if (game.countItem(game.ownedItems, game.treasures, 0) > 0) {
                                        recordSlot = 0;
                                        setScreen((byte) 12);
                                    } else if (game.countItem(game.partyItems, game.partyDefs, 34) > 0) {
                                        setScreen((byte) 72);
                                    } else {
                                        queueText("\u53ea\u6709\u5728\u4e16\u754c\u5730\u56fe\u624d\u53ef\u4ee5\u5b58\u6863");
                                    }
                                    break;
                                case 4:
                                    setScreen((byte) 18);
                                    initClouds();
                                    soundSettings.playMusic(0, -1);
                                    break;
                            }
                            break;
                        case 54:
                        case -4:
                            switch (screenCounter) {
                                case 1:
                                    // colorIndex wraps over three values, 0 to 2.
                                    colorIndex = colorIndex == 2 ? 0 : colorIndex + 1;
                                    break;
                                case 2:
                                    // The cast to byte is safe because the value stays within 0 to
                                    // 100. Stepping by 20 only stops on an exact 100 or 0, so that
                                    // range holds while the volume is a multiple of 20.
                                    Config.volume = (byte) (Config.volume == 100 ? 100 : Config.volume + 20);
                                    soundSettings.setVolume(Config.volume);
                                    break;
                            }
                            break;
                        case 52:
                        case -3:
                            switch (screenCounter) {
                                case 1:
                                    colorIndex = colorIndex == 0 ? 2 : colorIndex - 1;
                                    break;
                                case 2:
                                    Config.volume = (byte) (Config.volume == 0 ? 0 : Config.volume - 20);
                                    soundSettings.setVolume(Config.volume);
                                    break;
                            }
                            break;
                        case -1:
                        case 50:
                            // The menu wraps over menuLabels.length entries, indexed 0 to length -
                            // 1.
                            screenCounter = screenCounter == 0 ? menuLabels.length - 1 : screenCounter - 1;
                            break;
                        case -2:
                        case 56:
                            screenCounter = screenCounter == menuLabels.length - 1 ? 0 : screenCounter + 1;
                            break;
                    }
                    break;
                case 4:
                    switch (keyCode) {
                        case 54:
                        case -4:
                            Config.volume = (byte) (Config.volume == 100 ? 100 : Config.volume + 20);
                            soundSettings.setVolume(Config.volume);
                            break;
                        case 52:
                        case -3:
                            Config.volume = (byte) (Config.volume == 0 ? 0 : Config.volume - 20);
                            soundSettings.setVolume(Config.volume);
                            break;
                        case -7:
                        case -11:
                            setScreen(returnState);
                            break;
                    }
                    break;
                case 5:
                case 6:
                    switch (keyCode) {
                        case 54:
                        case -4: {
                            creditPage++;
                            // Paging wraps. With three pages, right on page 2 goes to 0 and left
                            // on page 0 goes to 2.
                            if (creditPage > creditLines.length - 1) {
                                creditPage = 0;
                            }
                            textScroll = 0;
                            break;
                        }
                        case 52:
                        case -3: {
                            creditPage--;
                            if (creditPage < 0) {
                                creditPage = creditLines.length - 1;
                            }
                            textScroll = 0;
                            break;
                        }
                        case 56:
                        case -2:
                            // Vertical keys only request a scroll step when scrolling is enabled.
                            if (scrollEnabled)
                                scrollDelta = 1;
                            break;
                        case 50:
                        case -1:
                            if (scrollEnabled)
                                scrollDelta = -1;
                            break;
                        case -7:
                            textScroll = 0;
                            setScreen(returnState);
                            break;
                    }
                    break;
                case 7:
                    // The game handler always sees the key first. The extra keys below only apply
                    // while no event is running.
                    game.handleKey(keyCode);
                    if (ResourceLoader.scriptIdle) {
                        switch (keyCode) {
                            case 55:
                                // Without treasure 1 the ritual needs party item 33 and uses one
                                // up. Otherwise it works without using anything.
                                if (game.countTreasure(1) <= 0) {
                                    if (game.countItem(game.partyItems, game.partyDefs, 33) > 0) {
                                        game.incenseLit = true;
                                        queueText("\u70b9\u71c3\u4e86\u9a71\u9b54\u9999\u6b64\u5730\u56fe\u6e05\u9664\u6240\u6709\u654c\u4eba\uff0c\u901a\u7f09\u72af\u548c\u91d1\u94b1\u87f9\u65e0\u6548");
                                        game.removeItem(game.partyItems, game.partyDefs, 33, 1, false);
                                    } else {
                                        queueText("\u6ca1\u6709\u9a71\u9b54\u9999");
                                    }
                                } else {
                                    game.incenseLit = true;
                                    queueText("\u70b9\u71c3\u4e86\u9a71\u9b54\u9999\u6b64\u5730\u56fe\u6e05\u9664\u6240\u6709\u654c\u4eba\uff0c\u901a\u7f09\u72af\u548c\u91d1\u94b1\u87f9\u65e0\u6548");
                                }
                                break;
                            case -7:
                                if (game.leader.tag == 0) {
                                    // Only when the leader's tag is 0 and character 1 is selected.
                                    // previousElement is saved before currentElement is reset to 0.
                                    if (game.currentElement == 1) {
                                        StringUtil.reset();
                                        game.map = game.elements[1].mapId;
                                        game.mapX = game.elements[1].entryX;
                                        game.mapY = game.elements[1].mapGroup;
                                        game.previousElement = game.currentElement;
                                        game.currentElement = 0;
                                        game.moveTo(112, 272, 0, true);
                                        game.enterMap(1);
                                    }
                                }
                                break;
                            case 57:
                                // The journal needs flag 9. Without it only a message is shown.
                                if (ResourceLoader.progress[9] == 0) {
                                    queueText("\u65e5\u8bb0\u529f\u80fd\u672a\u6253\u5f00");
                                    return;
                                }
                                // Every entry to state 28 in this method sets nextState with it.
                                if (game.elements[game.currentElement].menuAllowed) {
                                    setScreen((byte) 28);
                                    // journalIds refers to game.cityPath. null skips the footer,
                                    // and a non-null array must have at least one entry for index
                                    // 0.
                                    journalIds = game.cityPath;
                                    journalTab = 0;
                                    listRow = 0;
                                    topRow = 0;
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + topRow]][1], footerText);
                                    // Marks the journal as opened from state 7, so back in state
                                    // 34 returns there.
                                    journalOrigin = 7;
                                    nextState = 34;
                                }
                                break;
                            case -6:
                                if (game.elements[game.currentElement].menuAllowed) {
                                    setScreen((byte) 28);
                                    nextState = 29;
                                    submenuIndex = 0;
                                }
                                break;
                        }
                    }
                    break;
                case 8:
                    setScreen((byte) 18);
                    break;
                case 11:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // choiceIndex is clamped to 0 through choiceTexts.length - 1, with no
                            // wrap.
                            choiceIndex = Math.min(choiceIndex + 1, choiceTexts.length - 1);
                            break;
                        case 50:
                        case -1:
                            choiceIndex = Math.max(choiceIndex - 1, 0);
                            break;
                        case -7:
                            // Back only leaves a skippable choice, and it clears choiceIndex to -1.
                            // The select group leaves without resetting it.
                            if (choiceSkippable) {
                                setScreen((byte) 7);
                                choiceIndex = -1;
                            }
                            break;
                        case -5:
                        case -6:
                        case 53:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 10:
                case 21:
                    switch (keyCode) {
                        case -5:
                        case 53:
                            dialogScrollPending = true;
                            break;
                    }
                    break;
                case 12:
                case 27:
                    switch (keyCode) {
                        case -2:
                        case 56:
                        case -1:
                        case 50:
                            // The page toggles between two record slots, 0 and 1, unless the
                            // choice is locked.
                            if (!recordLocked)
                                recordSlot = (byte) (recordSlot == 0 ? 1 : 0);
                            break;
                        case -5:
                        case 53:
                        case -6:
                            // Confirm on state 12 only locks the page choice. Only state 27 loads
                            // a record.
                            if (screenState == 12) {
                                recordLocked = true;
                            } else if (screenState == 27) {
                                if (loadRecord(recordSlot, true)) {
                                    // savedFlag is set before setScreen(1) here. The main menu
                                    // path sets it after.
                                    game.savedFlag = true;
                                    setScreen((byte) 1);
                                } else {
                                    queueText("\u6ca1\u6709\u8bb0\u5f55");
                                }
                            }
                            break;
                        case -7:
                            // Back is ignored while a record choice is locked.
                            if (!recordLocked)
                                setScreen(returnState);
                            break;
                    }
                    break;
                case 16: {
                    Hero hero = game.findHero((byte) 0);
                    // findHero(0) must return a hero, because its four stats are summed into
                    // score.
                    score = hero.level + hero.hp + hero.mp + hero.spirit;
                    setScreen((byte) 71);
                    break;
                }
                case 17:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6:
                            GameMIDlet.exitApp();
                            break;
                        case -7:
                            setScreen((byte) 2);
                            break;
                    }
                    break;
                case 18:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6:
                            soundSettings.playMusic(0, -1);
                            setScreen((byte) 28);
                            nextState = 2;
                            break;
                        case -7:
                            setScreen(returnState);
                            break;
                    }
                    break;
                case 19:
                    game.battle.handleKey(keyCode);
                    break;
                case 25:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // Here the 56 group decreases screenCounter and the 50 group increases
                            // it. No bound is applied in this handler.
                            screenCounter--;
                            break;
                        case 50:
                        case -1:
                            screenCounter++;
                            break;
                        case -6:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 29:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // submenuIndex wraps over submenuOrder.length entries, which matches
                            // the four cases below.
                            submenuIndex = (byte) (submenuIndex == submenuOrder.length - 1 ? 0 : submenuIndex + 1);
                            break;
                        case 50:
                        case -1:
                            submenuIndex = (byte) (submenuIndex == 0 ? submenuOrder.length - 1 : submenuIndex - 1);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (submenuIndex) {
                                case 0:
                                    resetSelection();
                                    currentHero = game.findHero(game.partySlots[heroSlot]);
                                    if (currentHero == null) {
                                        // The loop has no break, so the last slot holding id 0 is
                                        // the one selected.
                                        for (int i = 0; i < game.partySlots.length; ++i) {
                                            if (game.partySlots[i] == 0) {
                                                heroSlot = i;
                                            }
                                        }
                                        currentHero = game.findHero(game.partySlots[heroSlot]);
                                    }
                                    snapshotStats(currentHero);
                                    setScreen((byte) 50);
                                    break;
                                case 1:
                                    setDisplayData(game.partyItems, game.partyDefs);
                                    listMode = 0;
                                    setScreen((byte) 31);
                                    break;
                                case 2:
                                    if (ResourceLoader.progress[9] == 0) {
                                        queueText("\u65e5\u8bb0\u529f\u80fd\u672a\u6253\u5f00");
                                        return;
                                    }
                                    setScreen((byte) 34);
                                    journalIds = game.cityPath;
                                    journalTab = 0;
                                    listRow = 0;
                                    topRow = 0;
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + topRow]][1], footerText);
                                    break;
                                case 3:
                                    setScreen((byte) 3);
                                    break;
                            }
                            break;
                        case -7:
                            setScreen((byte) 28);
                            nextState = 7;
                            break;
                    }
                    break;
                case 30:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            equipSlot = (byte) (equipSlot == 2 ? 0 : equipSlot + 1);
                            break;
                        case 50:
                        case -1:
                            equipSlot = (byte) (equipSlot == 0 ? 2 : equipSlot - 1);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // equipSlots now refers to the hero's own equipment row, not a copy of
                            // it.
                            equipSlots = currentHero.equipment[equipSlot];
                            // buildChoiceList gives the types the hero may equip, and
                            // filterItemIndices builds the list that state 40 shows.
                            filterItemIndices(buildChoiceList());
                            setScreen((byte) 40);
                            equipCursor = 0;
                            topRow = 0;
                            loadCurrentValues(currentHero);
                            break;
                        case -7:
                        case -11:
                            equipCursor = 0;
                            topRow = 0;
                            equipSlot = 0;
                            currentHero = (game.findHero(game.partySlots[heroSlot]));
                            setScreen((byte) 50);
                            break;
                    }
                    break;
                case 31:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            // Moving clears any pending overwrite confirmation, so both presses of
                            // the scroll-learning confirm must land on the same entry.
                            confirmPending = false;
                            if (displayList.size() <= 0)
                                return;
                            // Six rows are visible, so the cursor stops at row 5 and topRow
                            // then scrolls the window. With 10 entries the cursor reaches 5,
                            // topRow reaches 10 - 1 - 5 = 4, and the next press wraps to the
                            // top.
                            int listCap = Math.min(displayList.size() - 1, 5);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (topRow < displayList.size() - 1 - cursorIndex) {
                                ++topRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                topRow = 0;
                                cursorIndex = 0;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            confirmPending = false;
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (topRow > 0) {
                                --topRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                cursorIndex = 5;
                                topRow = displayList.size() - 6;
                            }
                            break;
                        case 54:
                        case -4:
                            // Switching lists is disabled while picking a scroll for state 32.
                            if (returnState == 32)
                                return;
                            // Five lists wrap over 0 to 4, each bound to its own item vector and
                            // definition table.
                            listMode = (byte) (listMode + 1 < 5 ? listMode + 1 : 0);
                            switch (listMode) {
                                case 0:
                                    setDisplayData(game.partyItems, game.partyDefs);
                                    break;
                                case 1:
                                    setDisplayData(game.bagItems, game.itemDefs);
                                    break;
                                case 2:
                                    setDisplayData(game.scrolls, game.scrollDefs);
                                    break;
                                case 3:
                                    setDisplayData(game.tools, game.toolDefs);
                                    break;
                                case 4:
                                    setDisplayData(game.ownedItems, game.treasures);
                                    break;
                            }
                            break;
                        case 52:
                        case -3:
                            if (returnState == 32)
                                return;
                            listMode = (byte) (listMode - 1 >= 0 ? listMode - 1 : 4);
                            switch (listMode) {
                                case 0:
                                    setDisplayData(game.partyItems, game.partyDefs);
                                    break;
                                case 1:
                                    setDisplayData(game.bagItems, game.itemDefs);
                                    break;
                                case 2:
                                    setDisplayData(game.scrolls, game.scrollDefs);
                                    break;
                                case 3:
                                    setDisplayData(game.tools, game.toolDefs);
                                    break;
                                case 4:
                                    setDisplayData(game.ownedItems, game.treasures);
                                    break;
                            }
                            break;
                        case -5:
                        case 53:
                        case -6:
                            switch (listMode) {
                                // Only lists 0 and 2 act on confirm. The other lists ignore it.
                                case 0: {
                                    if (game.partyItems.size() <= 0)
                                        return;
                                    // Rebinds the display to the party list before an entry is
                                    // read from it.
                                    displayList = game.partyItems;
                                    displayTable = game.partyDefs;
                                    short[] entry = (short[]) game.partyItems
                                            .elementAt((cursorIndex + topRow));
                                    switch (entry[0]) {
                                        case 17: {
                                            randomTeleport();
                                            game.removeItem(game.partyItems, game.partyDefs, 17, 1, true);
                                            break;
                                        }
                                        case 21: {
                                            giveRandomItem();
                                            game.removeItem(game.partyItems, game.partyDefs, 21, 1, true);
                                            // Using the item can shrink the party list, so the
                                            // cursor and offset are clamped to the new size.
                                            int[] indices = { cursorIndex, topRow, game.partyItems.size(), 6 };
                                            clampScrollBounds(indices);
                                            cursorIndex = indices[0];
                                            topRow = indices[1];
                                            break;
                                        }
                                        case 22: {
                                            game.startFastWalk(1);
                                            game.removeItem(game.partyItems, game.partyDefs, 22, 1, true);
                                            int[] indices = { cursorIndex, topRow, game.partyItems.size(), 6 };
                                            clampScrollBounds(indices);
                                            cursorIndex = indices[0];
                                            topRow = indices[1];
                                            break;
                                        }
                                        case 30: {
                                            short[] tags = { 4, 5, 7, 8, 13, 10, 37, 38, 20, 26, 28, 30, 31, 34, 33, 17, 36 };
                                            // Skills cost 200 % of their price, halved to 100 %
                                            // when treasure 16 is held.
                                            instance.pricePercent = 200;
                                            if (game.countTreasure(16) > 0)
                                                instance.pricePercent = 100;
                                            instance.setItems(tags, 0);
                                            // Mode 0 makes back on state 38 return to state 7
                                            // instead of the battle.
                                            instance.skillMenuMode = 0;
                                            setScreen((byte) 38);
                                            game.removeItem(game.partyItems, game.partyDefs, 30, 1, true);
                                            break;
                                        }
                                        case 33:
                                            game.incenseLit = true;
                                            queueText("\u70b9\u71c3\u4e86\u9a71\u9b54\u9999\u6b64\u5730\u56fe\u6e05\u9664\u6240\u6709\u654c\u4eba\uff0c\u901a\u7f09\u72af\u548c\u91d1\u94b1\u87f9\u65e0\u6548");
                                            // The same rule as key 55 in state 7 applies: item 33
                                            // is only used up when treasure 1 is not held.
                                            if (game.countTreasure(1) <= 0)
                                                game.removeItem(game.partyItems, game.partyDefs, 33, 1, false);
                                            setScreen((byte) 7);
                                            break;
                                        case 34:
                                            if (game.countTreasure(0) <= 0)
                                                setScreen((byte) 72);
                                            else
                                                setScreen((byte) 12);
                                            break;
                                        case 35:
                                            queueText("\u4f11\u606f3\u5929\u5168\u5458\u6062\u590d100%\u6c14\u8840");
                                            game.removeItem(game.partyItems, game.partyDefs, 35, 1, false);
                                            // This item advances stepCount by 3, and item 36
                                            // advances it by 1. Both mark the current element as
                                            // healed.
                                            game.heal(100);
                                            game.elements[game.currentElement].healed = true;
                                            game.stepCount += 3;
                                            setScreen((byte) 13);
                                            break;
                                        case 36:
                                            queueText("\u4f11\u606f1\u5929\u5168\u5458\u6062\u590d100%\u6c14\u8840");
                                            game.removeItem(game.partyItems, game.partyDefs, 36, 1, false);
                                            game.restParty();
                                            game.elements[game.currentElement].healed = true;
                                            game.stepCount++;
                                            setScreen((byte) 13);
                                            break;
                                        default:
                                            selectItem(entry[0]);
                                            break;
                                    }
                                    break;
                                }
                                case 2: {
                                    // Learning from a scroll is only allowed when this list was
                                    // opened from state 32.
                                    if (returnState != 32)
                                        return;
                                    if (game.scrolls.size() <= 0)
                                        return;
                                    short[] entry = (short[]) displayList.elementAt((cursorIndex + topRow));
                                    final int skillScrollId = game.scrollDefs[entry[0]].skillId;
                                    // canLearn returning false is treated as the skill already
                                    // being known. That case only shows a message and consumes
                                    // nothing.
                                    boolean alreadyLearned = !game.canLearn(currentHero, skillScrollId);
                                    // A hero with no skill array learns straight into the chosen
                                    // slot without confirmation.
                                    if (currentHero.skills == null) {
                                        currentHero.learnSkill((byte) skillScrollId, (cursorRow + scrollOffset),
                                                true);
                                        game.removeItem(game.scrolls, game.scrollDefs, entry[0], 1, true);
                                        setScreen(returnState);
                                    } else if (alreadyLearned) {
                                        queueText("\u5df2\u638c\u63e1" + game.skillDefs[skillScrollId].name);
                                    } else if ((cursorRow + scrollOffset) < currentHero.skills.length) {
                                        if (!confirmPending) {
                                            final String learnedName = game.skillDefs[skillScrollId].name;
                                            final String knownName = game.skillDefs[currentHero.skills[(cursorRow
                                                    + scrollOffset)][0]].name;
                                            queueText("\u4fee\u7ec3" + learnedName + "\u4f1a\u9057\u5fd8" + knownName
                                                    + "\u5982\u4fee\u7ec3\u8bf7\u518d\u6b21\u70b9\u51fb?");
                                            confirmPending = true;
                                        } else {
                                            confirmPending = false;
                                            currentHero.learnSkill((byte) skillScrollId, (cursorRow + scrollOffset),
                                                    true);
                                            // The replaced slot's skill experience starts again at
                                            // 0. The other branches leave skillExp untouched.
                                            currentHero.skillExp[cursorRow + scrollOffset] = 0;
                                            game.removeItem(game.scrolls, game.scrollDefs, entry[0], 1, true);
                                            setScreen(returnState);
                                        }
                                    } else {
                                        currentHero.learnSkill((byte) skillScrollId, (cursorRow + scrollOffset),
                                                true);
                                        game.removeItem(game.scrolls, game.scrollDefs, entry[0], 1, true);
                                        setScreen(returnState);
                                    }
                                    break;
                                }
                            }
                            break;
                        case -7:
                        case -11:
                            confirmPending = false;
                            // Backing out of the scroll pick returns to state 32. Every other list
                            // returns to state 29.
                            if (listMode == 2 && returnState == 32) {
                                setScreen(returnState);
                                break;
                            }
                            setScreen((byte) 29);
                            break;
                    }
                    break;
                case 32: {
                    // Skill slots come from insight in steps of 10, and three rows are visible.
                    // For example insight 57 gives 5 slots, so cursorRow runs 0 to 2 and
                    // scrollOffset runs 0 to 2.
                    final int skillSlotCount = (currentHero.insight / 10);
                    switch (keyCode) {
                        case 56:
                        case -2:
                            if (cursorRow < 2) {
                                cursorRow++;
                            } else if (scrollOffset < skillSlotCount - 3) {
                                scrollOffset++;
                            }
                            break;
                        case 50:
                        case -1:
                            if (cursorRow > 0) {
                                cursorRow--;
                            } else if (scrollOffset > 0) {
                                scrollOffset--;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6: {
                            listMode = 2;
                            // Types 36 to 39 go into the filter only for equip positions 0 to 3
                            // that hold 0. The other filter entries stay 0.
                            final byte[] typeFilter = new byte[4];
                            if (currentHero.equipFlags[0] == 0)
                                typeFilter[0] = 36;
                            if (currentHero.equipFlags[1] == 0)
                                typeFilter[1] = 37;
                            if (currentHero.equipFlags[2] == 0)
                                typeFilter[2] = 38;
                            if (currentHero.equipFlags[3] == 0)
                                typeFilter[3] = 39;
                            // listMode 2 together with returnState 32 sends a confirm on screen 31
                            // down the scroll-learning path.
                            filterScrolls(typeFilter);
                            setDisplayData(scrollList, game.scrollDefs);
                            setScreen((byte) 31);
                            break;
                        }
                        case -7:
                        case -11:
                            currentHero = (game.findHero(game.partySlots[heroSlot]));
                            setScreen((byte) 50);
                            cursorRow = 0;
                            scrollOffset = 0;
                            break;
                    }
                    break;
                }
                case 33:
                    switch (keyCode) {
                        case -7:
                            currentHero = (game.findHero(game.partySlots[heroSlot]));
                            setScreen((byte) 50);
                            break;
                    }
                    break;
                case 34:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // Tab 0 lists journalIds, described by GameData.descs, and tab 1 lists
                            // Archive.entries, described by Archive.entryTexts.
                            if (journalTab == 0) {
                                if (journalIds == null)
                                    return;
                                // With six visible rows and 10 ids, listRow reaches 5 and
                                // topRow reaches 4, so the last entry shown is index 9.
                                final int listCap = Math.min(visibleRows - 1, journalIds.length - 1);
                                if (listRow < listCap) {
                                    ++listRow;
                                } else if (topRow < journalIds.length - 1 - listRow) {
                                    ++topRow;
                                }
                                if (GameData.descs != null) {
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + topRow]][1], footerText);
                                }
                            } else if (journalTab == 1) {
                                if (Archive.entries.size() <= 0)
                                    return;
                                final int listCap = Math.min(visibleRows - 1, Archive.entries.size() - 1);
                                if (listRow < listCap) {
                                    ++listRow;
                                } else if (topRow < Archive.entries.size() - visibleRows) {
                                    ++topRow;
                                }
                                if (Archive.entryTexts != null)
                                    parseColoredText(Archive.entryTexts[listRow + topRow][1], footerText);
                            }
                            break;
                        case 50:
                        case -1:
                            if (listRow > 0) {
                                --listRow;
                            } else if (topRow > 0) {
                                --topRow;
                            }
                            if (journalTab == 0) {
                                if (GameData.descs != null) {
                                    if (journalIds != null)
                                        parseColoredText(GameData.descs[journalIds[listRow + topRow]][1], footerText);
                                }
                            } else if (journalTab == 1) {
                                if (Archive.entryTexts != null)
                                    parseColoredText(Archive.entryTexts[listRow + topRow][1], footerText);
                            }
                            break;
                        case 54:
                        case -4:
                            // Two tabs: journalTab stays at 0 or 1. Switching tabs resets the
                            // position and parses the first entry's footer.
                            if (journalTab < 1)
                                ++journalTab;
                            listRow = 0;
                            topRow = 0;
                            if (Archive.entryTexts != null)
                                parseColoredText(Archive.entryTexts[listRow + topRow][1], footerText);
                            break;
                        case 52:
                        case -3:
                            if (journalTab > 0)
                                --journalTab;
                            listRow = 0;
                            topRow = 0;
                            if (GameData.descs != null) {
                                if (journalIds != null)
                                    parseColoredText(GameData.descs[journalIds[listRow + topRow]][1], footerText);
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // Abandoning is only offered on tab 1 and only when there is an entry
                            // to abandon.
                            if (journalTab > 0) {
                                if (Archive.entries.size() > 0) {
                                    queueText("\u662f\u5426\u653e\u5f03\u6b64\u4efb\u52a1");
                                    setScreen((byte) 52);
                                }
                            }
                            break;
                        case -7:
                            // journalOrigin is cleared on the way back to state 7, so a later
                            // journal opened from the menu returns to state 29.
                            if (journalOrigin == 7) {
                                setScreen((byte) 7);
                                journalOrigin = 0;
                            } else {
                                setScreen((byte) 29);
                            }
                            break;
                    }
                    break;
                case 38:
                    switch (keyCode) {
                        case -7:
                            // Mode 1 goes back into battle through state 19. Mode 0 returns to
                            // state 7.
                            switch (skillMenuMode) {
                                case 0:
                                    setScreen((byte) 7);
                                    break;
                                case 1:
                                    game.battle.useChosenSkill(new byte[] { 0, 1 });
                                    setScreen((byte) 19);
                                    break;
                            }
                            break;
                        case -6:
                        case -5:
                        case 53:
                            selectSkill(cursorIndex + topRow);
                            setScreen((byte) 39);
                            break;
                        case -2:
                        case 56: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, visibleItems - 1);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (topRow < displayList.size() - 1 - cursorIndex) {
                                ++topRow;
                            }
                            break;
                        }
                        case -1:
                        case 50:
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (topRow > 0) {
                                --topRow;
                            }
                            break;
                    }
                    break;
                case 39:
                    switch (keyCode) {
                        case -7:
                            setScreen((byte) 38);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            learnSelectedSkill();
                            // learnSelectedSkill may itself switch to state 110. Only then is the
                            // return to state 38 skipped.
                            if (screenState != 110)
                                setScreen((byte) 38);
                            break;
                        case -2:
                        case 56:
                            // Sets request flags only. No value changes in this handler.
                            increasePressed = true;
                            break;
                        case -1:
                        case 50:
                            decreasePressed = true;
                            break;
                    }
                    break;
                case 40:
                    switch (keyCode) {
                        case -7:
                            // Backing out writes equipSlots back into the hero's set before the
                            // stats snapshot is refreshed.
                            currentHero.setEquipment(equipSlots, equipSlot);
                            snapshotStats(currentHero);
                            setScreen((byte) 30);
                            break;
                        case -6:
                        case -5:
                        case 53: {
                            byte itemIndex = filteredIndices[equipCursor + topRow];
                            // List row 0 is the unequip entry. Every other row maps through
                            // filteredIndices into game.bagItems.
                            if (equipCursor + topRow == 0) {
                                currentHero.clearSlot(equipSlot);
                                // A first entry other than -1 means the slot held something, and
                                // that equipment is stored back.
                                if (equipSlots[0] != -1)
                                    game.addEquipment(equipSlots, false);
                            } else {
                                currentHero.equip((short[]) game.bagItems.elementAt(itemIndex), equipSlot);
                                game.bagItems.removeElementAt(itemIndex);
                                if (equipSlots[0] != -1)
                                    game.addEquipment(equipSlots, false);
                            }
                            snapshotStats(currentHero);
                            setScreen((byte) 30);
                            break;
                        }
                        case -2:
                        case 56: {
                            if (filteredIndices == null)
                                return;
                            int listCap = Math.min(filteredIndices.length - 1, equipListRows - 1);
                            if (equipCursor < listCap) {
                                equipCursor++;
                            } else if (topRow < filteredIndices.length - equipListRows) {
                                topRow++;
                            }
                            // Preview values are reloaded after every move, even when the cursor
                            // did not change.
                            loadCurrentValues(currentHero);
                            break;
                        }
                        case -1:
                        case 50:
                            if (equipCursor > 0) {
                                equipCursor--;
                            } else if (topRow > 0) {
                                topRow--;
                            }
                            loadCurrentValues(currentHero);
                            break;
                    }
                    break;
                case 47:
                    switch (keyCode) {
                        case -7:
                            setScreen((byte) 31);
                            break;
                        case -6:
                        case -5:
                        case 53: {
                            switch (targetMode) {
                                case 1: {
                                    // targetIndex is used directly as an index into game.heroes.
                                    // Only mode 2 maps party slots through indexOfHero.
                                    int heroIndex = targetIndex;
                                    boolean canUse = true;
                                    switch (usedItemId) {
                                        case 23:
                                            // Strength, constitution and insight refuse the item
                                            // above 119, and level refuses it at 120 or more. All
                                            // four stats therefore stop at 120.
                                            if (game.party[heroIndex].strength > 119) {
                                                queueText(game.party[heroIndex].name
                                                        + "\u529b\u91cf\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 24:
                                            if (game.party[heroIndex].constitution > 119) {
                                                queueText(game.party[heroIndex].name
                                                        + "\u6839\u9aa8\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 25:
                                            if (game.party[heroIndex].insight > 119) {
                                                queueText(game.party[heroIndex].name
                                                        + "\u609f\u6027\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 26:
                                        case 27:
                                            if (game.party[heroIndex].level >= 120) {
                                                queueText(game.party[heroIndex].name
                                                        + "\u7b49\u7ea7\u5df2\u5230\u4e0a\u9650");
                                                canUse = false;
                                            }
                                            break;
                                        case 28:
                                        case 29: {
                                            boolean allMaxed = true;
                                            // A hero with no skill array counts as fully levelled
                                            // here, because the loop never runs and allMaxed stays
                                            // true.
                                            for (int i = 0; game.party[heroIndex].skills != null
                                                    && i < game.party[heroIndex].skills.length; i++) {
                                                if (game.party[heroIndex].skills[i][1] < 9)
                                                    allMaxed = false;
                                            }
                                            if (allMaxed) {
                                                queueText("\u6ca1\u6709\u6280\u80fd\u53ef\u4ee5\u5347\u7ea7");
                                                canUse = false;
                                            }
                                            break;
                                        }
                                    }
                                    // A refused use returns before anything is consumed or the
                                    // list is clamped.
                                    if (!canUse)
                                        return;
                                    if (heroIndex != -1)
                                        game.party[heroIndex].applyItem(usedItemId);
                                    break;
                                }
                                case 2:
                                    // The whole-party mode skips every stat cap check and applies
                                    // the item to each occupied slot that has a hero.
                                    for (int i = 0; i < game.partySlots.length; i++) {
                                        if (game.partySlots[i] != -1) {
                                            int heroIndex = game.indexOfHero(game.partySlots[i]);
                                            if (heroIndex >= 0)
                                                game.party[heroIndex].applyItem(usedItemId);
                                        }
                                    }
                                    break;
                            }
                            // Exactly one unit is consumed per confirm, even when mode 2 applied
                            // it to several heroes. The screen only returns to the list when
                            // removeItem reports true.
                            boolean removed = game.removeItem(game.partyItems, game.partyDefs, usedItemId, 1, false);
                            // The array packs cursor, offset, list size and six visible rows. The
                            // adjusted cursor and offset are read back from slots 0 and 1 so the
                            // selection stays inside the shrunk list.
                            int[] indices = { cursorIndex, topRow, game.partyItems.size(), 6 };
                            clampScrollBounds(indices);
                            cursorIndex = indices[0];
                            topRow = indices[1];
                            if (removed)
                                setScreen((byte) 31);
                            break;
                        }
                        case -2:
                        case 56: {
                            byte partySize = game.countParty(game.partySlots);
                            // Target moves only apply to single-hero mode and are bounded by the
                            // occupied party count.
                            if (targetMode == 1 && targetIndex < partySize - 1)
                                targetIndex++;
                            break;
                        }
                        case -1:
                        case 50:
                            if (targetMode == 1 && targetIndex > 0)
                                targetIndex--;
                            break;
                    }
                    break;
                case 49:
                    switch (keyCode) {
                        case -7:
                            setScreen((byte) 7);
                            break;
                        case -6:
                        case -5:
                        case 53:
                            if (displayList != null && displayList.size() > 0) {
                                selectShopItem(cursorIndex + topRow);
                                setScreen((byte) 55);
                                break;
                            }
                            return;
                        case -2:
                        case 56: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, visibleItems - 1);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (topRow < displayList.size() - 1 - cursorIndex) {
                                ++topRow;
                            }
                            break;
                        }
                        case -1:
                        case 50:
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (topRow > 0) {
                                --topRow;
                            }
                            break;
                    }
                    break;
                case 50:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            int length = game.partySlots.length;
                            for (int i = 1; i < length; i++) {
                                // The search starts at the next slot and wraps with modulo,
                                // skipping empty (-1) slots. If no other slot is occupied, the
                                // selection stays put.
                                byte slot = (byte) ((heroSlot + i) % length);
                                if (game.partySlots[slot] != -1) {
                                    heroSlot = slot;
                                    currentHero = game.findHero(game.partySlots[heroSlot]);
                                    snapshotStats(currentHero);
                                    break;
                                }
                            }
                            break;
                        }
                        case 50:
                        case -1: {
                            int length = game.partySlots.length;
                            for (int i = 1; i < length; i++) {
                                // Adding length before the modulo keeps the index non-negative.
                                // For example, with six slots at slot 0 the search tries 5, 4, 3
                                // and so on.
                                byte slot = (byte) ((heroSlot + length - i) % length);
                                if (game.partySlots[slot] != -1) {
                                    heroSlot = slot;
                                    currentHero = game.findHero(game.partySlots[heroSlot]);
                                    snapshotStats(currentHero);
                                    break;
                                }
                            }
                            break;
                        }
                        case 54:
                        case -4:
                            // Four panels wrap over 0 to 3. Switching resets the skill cursor used
                            // by state 32.
                            panelMode = panelMode == 3 ? 0 : panelMode + 1;
                            cursorRow = 0;
                            scrollOffset = 0;
                            break;
                        case 52:
                        case -3:
                            panelMode = panelMode == 0 ? 3 : panelMode - 1;
                            cursorRow = 0;
                            scrollOffset = 0;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            switch (panelMode) {
                                case 0:
                                    setScreen((byte) 33);
                                    break;
                                case 1: {
                                    // Temporary members can open neither the equipment panel nor
                                    // the skills panel.
                                    if (currentHero.tempMember) {
                                        queueText("\u4e34\u65f6\u52a0\u5165\u7684\u89d2\u8272\u4e0d\u80fd\u88c5\u5907");
                                        break;
                                    }
                                    setScreen((byte) 30);
                                    break;
                                }
                                case 2: {
                                    if (currentHero.tempMember) {
                                        queueText("\u4e34\u65f6\u52a0\u5165\u7684\u89d2\u8272\u4e0d\u80fd\u5b66\u4e60\u6b66\u529f");
                                        break;
                                    }
                                    setScreen((byte) 32);
                                    break;
                                }
                                case 3:
                                    // The swap target starts on the hero's own slot.
                                    swapSlot = heroSlot;
                                    setScreen((byte) 53);
                                    break;
                            }
                            break;
                        case -7:
                            // Leaving the status screen always resets the selection to slot 0.
                            heroSlot = 0;
                            currentHero = (game.findHero(game.partySlots[heroSlot]));
                            setScreen((byte) 29);
                            break;
                    }
                    break;
                case 52:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6: {
                            if (Archive.entries == null)
                                return;
                            byte[] task = (byte[]) Archive.entries.elementAt((listRow + topRow));
                            // Entries whose first byte is 1 are released through Archive.abandon
                            // before removal.
                            if (task[0] == 1) {
                                Archive.abandon(task[1], 0);
                            }
                            // The entry is removed and the archive saved before the cursor resets
                            // to the first row.
                            Archive.entries.removeElementAt((listRow + topRow));
                            Archive.refreshNames();
                            listRow = 0;
                            topRow = 0;
                            if (Archive.entryTexts != null)
                                parseColoredText(Archive.entryTexts[listRow + topRow][1], footerText);
                            setScreen((byte) 34);
                            break;
                        }
                        case -7:
                            setScreen((byte) 34);
                            break;
                    }
                    break;
                case 53:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // swapSlot wraps over six slots, 0 to 5.
                            swapSlot = swapSlot == 5 ? 0 : swapSlot + 1;
                            break;
                        case 50:
                        case -1:
                            swapSlot = swapSlot == 0 ? 5 : swapSlot - 1;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // After the swap the selection follows the moved hero to its new slot
                            // before the party is synced.
                            game.swapMember((byte) heroSlot, (byte) swapSlot);
                            heroSlot = swapSlot;
                            currentHero = game.findHero(game.partySlots[heroSlot]);
                            syncParty(false);
                            setScreen((byte) 50);
                            break;
                        case -11:
                        case -7:
                            currentHero = game.findHero(game.partySlots[heroSlot]);
                            setScreen((byte) 50);
                            break;
                    }
                    break;
                case 55:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            increasePressed = true;
                            break;
                        case -1:
                        case 50:
                            decreasePressed = true;
                            break;
                        case 53:
                        case -5:
                        case -6:
                            applyPurchase();
                            break;
                        case -7:
                            setScreen((byte) 49);
                            break;
                    }
                    break;
                case 60:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            if (Archive.questTexts == null)
                                return;
                            // The offset stops at Archive.questTexts.length - pageRows. The footer is
                            // parsed again after every press, even when nothing moved.
                            if (logRow < Math.min(Archive.questTexts.length, pageRows) - 1) {
                                ++logRow;
                            } else if (logOffset < Archive.questTexts.length - pageRows) {
                                ++logOffset;
                            }
                            parseColoredText(Archive.questTexts[logRow + logOffset][1], footerText);
                            break;
                        case 50:
                        case -1:
                            if (Archive.questTexts == null)
                                return;
                            if (logRow > 0) {
                                --logRow;
                            } else if (logOffset > 0) {
                                --logOffset;
                            }
                            parseColoredText(Archive.questTexts[logRow + logOffset][1], footerText);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            setScreen((byte) 61);
                            break;
                        case -7:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 61:
                    switch (keyCode) {
                        case 53:
                        case -5:
                        case -6:
                            // indexMap turns the visible row plus offset into the index passed to
                            // Archive.accept.
                            Archive.accept(Archive.indexMap[logRow + logOffset]);
                            break;
                        case -7:
                            setScreen((byte) 60);
                            break;
                    }

                    break;
                case 62:
                    switch (keyCode) {
                        case 54:
                        case -4: {
                            if (game.recruitPool == null)
                                return;
                            final int recruitCap = Math.min((game.recruitPool.length - 1), (recruitRows - 1));
                            if (recruitCursor < recruitCap) {
                                ++recruitCursor;
                            } else if (recruitOffset < game.recruitPool.length - 1 - recruitCursor) {
                                ++recruitOffset;
                            }
                            // Every move refreshes the dialog for the recruit now under the
                            // cursor.
                            previewRecruit(game.recruitPool[recruitCursor + recruitOffset]);
                            break;
                        }
                        case 52:
                        case -3:
                            if (recruitCursor > 0) {
                                --recruitCursor;
                            } else if (recruitOffset > 0) {
                                --recruitOffset;
                            }
                            previewRecruit(game.recruitPool[recruitCursor + recruitOffset]);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // The break at the end of this block leaves the switch. Reaching the
                            // lines after it means the gold check failed.
                            if (currentHero != null && game.gold > currentHero.level * 50) {
                                game.gold -= currentHero.level * 50;
                                final byte partySize = game.countParty(game.partySlots);
                                final byte recruitHeroId = game.recruitPool[recruitCursor + recruitOffset];
                                final String recruitName = GameData.heroNames[recruitHeroId];
                                // Fewer than five members puts the recruit in the first empty
                                // slot. Otherwise the recruit is appended to wagonIds and the
                                // state is saved right away.
                                if (partySize < 5) {
                                    for (int j = 0; j < game.partySlots.length; ++j) {
                                        if (game.partySlots[j] == -1) {
                                            game.partySlots[j] = recruitHeroId;
                                            break;
                                        }
                                    }
                                    syncParty(false);
                                    // recruitPool is reassigned from removeEntry's result, which
                                    // is why the cursor and offset are reset below.
                                    game.recruitPool = game.removeEntry(game.recruitPool, recruitHeroId);
                                    queueText(recruitName + "\u5df2\u8fdb\u5165\u961f\u4f0d");
                                } else {
                                    game.wagonIds = game.appendByte(game.wagonIds, recruitHeroId);
                                    game.saveState();
                                    game.recruitPool = game.removeEntry(game.recruitPool, recruitHeroId);
                                    queueText(recruitName
                                            + "\u5df2\u8fdb\u5165\u9a6c\u8f66\u7b49\u5f85");
                                }
                                recruitOffset = (recruitCursor = 0);
                                setScreen((byte) 7);
                                break;
                            }
                            queueText("\u94f6\u4e24\u4e0d\u8db3");
                            return;
                        case -11:
                        case -7:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 63:
                    switch (keyCode) {
                        case 54:
                        case -4:
                            leftPaneFocus = false;
                            break;
                        case 52:
                        case -3:
                            leftPaneFocus = true;
                            break;
                        case 56:
                        case -2:
                            if (leftPaneFocus) {
                                // The team pane wraps over six slots, 0 to 5. The reserve pane
                                // scrolls without wrapping.
                                teamSlot = (teamSlot == 5 ? (byte) 0 : (byte) (teamSlot + 1));
                                break;
                            }
                            if (reserveCursor < maxRows - 1) {
                                ++reserveCursor;
                            } else if (game.wagonIds != null
                                    && topRow < game.wagonIds.length - reserveCursor) {
                                ++topRow;
                            }
                            break;
                        case 50:
                        case -1:
                            if (leftPaneFocus) {
                                teamSlot = (teamSlot == 0 ? (byte) 5 : (byte) (teamSlot - 1));
                                break;
                            }
                            if (reserveCursor > 0) {
                                --reserveCursor;
                            } else if (topRow > 0) {
                                --topRow;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            // Filling an empty team slot is refused once five members are active.
                            // Replacing an occupied slot is still allowed.
                            if (game.countParty(game.partySlots) >= 5
                                    && game.partySlots[teamSlot] == -1) {
                                queueText("\u6218\u6597\u961f\u4f0d\u6700\u591a\u51fa\u573a5\u4eba");
                                return;
                            } else {
                                // The reserve index is the visible row plus the scroll offset.
                                game.setActive(teamSlot, (byte) (reserveCursor + topRow));
                            }
                            break;
                        case -11:
                        case -7:
                            topRow = 0;
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 64:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, 5);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (topRow < displayList.size() - 1 - cursorIndex) {
                                ++topRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                topRow = 0;
                                cursorIndex = 0;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (topRow > 0) {
                                --topRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                cursorIndex = 5;
                                topRow = displayList.size() - 6;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            if (game.bagItems.size() > 0) {
                                short[] entry = (short[]) game.bagItems.elementAt((cursorIndex + topRow));
                                // Upgrade cost is 10% of the base price for each level step,
                                // truncated. For example price 300 at level 2 costs 300 * 3 * 10 /
                                // 100 = 90, and price 15 at level 0 costs 1.
                                int upgradeCost = ((game.itemDefs[entry[0]].price * (entry[2] + 1)) * 10) / 100;
                                if (game.gold < upgradeCost) {
                                    buyItem(3);
                                    return;
                                }
                                final short toolId = game.itemDefs[entry[0]].typeIndex;
                                // upgradeTools runs parallel to bagItems. A first entry of -1 means
                                // the required tool is not held, and no gold or tool is spent.
                                if (((short[]) upgradeTools.elementAt((cursorIndex + topRow)))[0] == -1) {
                                    queueText("\u6ca1\u6709" + game.toolDefs[toolId].name);
                                    return;
                                }
                                // Level 9 is the cap. The gold check above runs first, so at the
                                // cap a short purse still gets the buyItem(3) path instead of the
                                // cap message.
                                if (entry[2] < 9) {
                                    ++entry[2];
                                    // Entries 3 to 7 each grow by 10% with truncation, for example
                                    // 25 becomes 27. The product is computed as int and cast back,
                                    // so a result above 32767 does not fit the short.
                                    for (int i = 3; i <= 7; ++i) {
                                        entry[i] = (short) ((entry[i] * 110) / 100);
                                    }
                                    game.bagItems.setElementAt(entry, (cursorIndex + topRow));
                                    game.removeItem(game.tools, game.toolDefs, toolId, 1, true);
                                    game.gold -= upgradeCost;
                                    instance.updateUpgradeTools();
                                    queueText("\u5347\u7ea7\u6210\u529f");
                                    break;
                                }
                                queueText("\u5df2\u5230\u6700\u9ad8\u7ea7");
                                break;
                            }
                            break;
                        case -7:
                        case -11:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 65:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            if (displayList.size() <= 0)
                                return;
                            int listCap = Math.min(displayList.size() - 1, 5);
                            if (cursorIndex < listCap) {
                                ++cursorIndex;
                            } else if (topRow < displayList.size() - 1 - cursorIndex) {
                                ++topRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                topRow = 0;
                                cursorIndex = 0;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            confirmPending = false;
                            if (cursorIndex > 0) {
                                --cursorIndex;
                            } else if (topRow > 0) {
                                --topRow;
                            } else if (displayList.size() >= 0 && displayList.size() > 6) {
                                cursorIndex = 5;
                                topRow = displayList.size() - 6;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6:
                            if (displayList.size() > 0) {
                                short[] partsHeld;
                                final short[] recipe = (short[]) displayList
                                        .elementAt((cursorIndex + topRow));
                                final byte partA = game.partyDefs[recipe[0]].slotA;
                                final byte partB = game.partyDefs[recipe[0]].slotB;
                                final byte partC = game.partyDefs[recipe[0]].slotC;
                                // craftParts runs parallel to displayList. Each of its first
                                // three entries is -1 when that part is not held.
                                partsHeld = (short[]) craftParts.elementAt((cursorIndex + topRow));
                                boolean setReady = true;
                                if (partsHeld[0] == -1) {
                                    setReady = false;
                                    queueText("\u6ca1\u6709" + game.toolDefs[partA].name);
                                }
                                if (partsHeld[1] == -1) {
                                    setReady = false;
                                    queueText("\u6ca1\u6709" + game.toolDefs[partB].name);
                                }
                                if (partsHeld[2] == -1) {
                                    setReady = false;
                                    queueText("\u6ca1\u6709" + game.toolDefs[partC].name);
                                }
                                // Parts are only consumed when all three are held. None are taken
                                // on a partial set.
                                if (setReady) {
                                    game.removeItem(game.tools, game.toolDefs, partA, 1, true);
                                    game.removeItem(game.tools, game.toolDefs, partB, 1, true);
                                    game.removeItem(game.tools, game.toolDefs, partC, 1, true);
                                    updateCraftParts();
                                    game.addItem(game.partyItems, game.partyDefs, recipe[0], 1, true);
                                }
                            }
                            break;
                        case -7:
                        case -11:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 66:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            firstAnswer = !firstAnswer;
                            break;
                        case 50:
                        case -1:
                            firstAnswer = !firstAnswer;
                            break;
                        case -5:
                        case 53:
                        case -6:
                            // An expanded menu opens state 38. Every confirm or back leaves
                            // firstAnswer true.
                            if (firstAnswer) {
                                setScreen((byte) 38);
                                firstAnswer = true;
                                break;
                            }
                            // answerScreen 1 shows the team list. Any other value is passed to
                            // openScreen.
                            switch (answerScreen) {
                                case 1:
                                    showTeamList();
                                    firstAnswer = true;
                                    break;
                                default:
                                    openScreen(answerScreen);
                                    firstAnswer = true;
                                    break;
                            }
                            break;
                        case -7:
                        case -11:
                            firstAnswer = true;
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 68:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // infoList wraps over three lists, 0 to 2. It chooses both the
                            // infoTable row and the descs table used in state 69.
                            infoList = (infoList == 2 ? 0 : infoList + 1);
                            break;
                        case 50:
                        case -1:
                            infoList = (infoList == 0 ? 2 : infoList - 1);
                            break;
                        case 53:
                        case -5:
                        case -6:
                            setScreen((byte) 69);
                            break;
                        case -7:
                            setScreen((byte) 7);
                            break;
                    }
                    break;
                case 69:
                    switch (keyCode) {
                        case 56:
                        case -2: {
                            // The list bound comes from the chosen infoTable row, with no wrap at
                            // either end.
                            final int listCap = Math.min(visibleRows - 1, infoTable[infoList].length - 1);
                            if (listRow < listCap) {
                                ++listRow;
                            } else if (topRow < infoTable[infoList].length - 1 - listRow) {
                                ++topRow;
                            }
                            break;
                        }
                        case 50:
                        case -1:
                            if (listRow > 0) {
                                --listRow;
                            } else if (topRow > 0) {
                                --topRow;
                            }
                            break;
                        case 53:
                        case -5:
                        case -6: {
                            // Rows not yet paid cost 500 for list 0 and 100 for lists 1 and 2. The
                            // price is paid once, and infoPaid then marks the row so later views
                            // are free.
                            if ((infoPaid[infoList][listRow + topRow]) == 0)
                                if (game.gold < ((infoList == 0) ? 500 : 100)) {
                                    buyItem(3);
                                    return;
                                }
                            if ((infoPaid[infoList][listRow + topRow]) == 0) {
                                game.gold -= ((infoList == 0) ? 500 : 100);
                                infoPaid[infoList][listRow + topRow] = 1;
                            }
                            short[] entryIds = infoTable[infoList][listRow + topRow];
                            int count = 0;
                            // Index 0 of each infoTable row is skipped. Only non-negative entries
                            // from index 1 on are counted and parsed.
                            for (int i = 1; i < entryIds.length; i++)
                                if (entryIds[i] >= 0)
                                    count++;
                            chapterEntries = new char[count][2][];

                            switch (infoList) {
                                case 0:
                                    // Lines are stored at i - 1, so every negative entry must come
                                    // after all non-negative ones. For example {x, 4, 9, -1} gives
                                    // count 2 and fills lines 0 and 1.
                                    for (int i = 1; i < entryIds.length; i++)
                                        if (entryIds[i] >= 0)
                                            parseColoredText(
                                                    "#B" + GameData.descs[entryIds[i]][0] + ":#A" + GameData.descs[entryIds[i]][1],
                                                    chapterEntries[i - 1]);
                                    break;
                                case 1:
                                    for (int i = 1; i < entryIds.length; i++)
                                        if (entryIds[i] >= 0)
                                            parseColoredText(
                                                    "#B" + GameData.descs2[entryIds[i]][0] + ":#A" + GameData.descs2[entryIds[i]][1],
                                                    chapterEntries[i - 1]);
                                    break;
                                case 2:
                                    for (int i = 1; i < entryIds.length; i++)
                                        if (entryIds[i] >= 0)
                                            parseColoredText(
                                                    "#B" + GameData.descs3[entryIds[i]][0] + ":#A" + GameData.descs3[entryIds[i]][1],
                                                    chapterEntries[i - 1]);
                                    break;
                                default:
                                    break;
                            }
                            setScreen((byte) 70);
                            break;
                        }
                        case -7:
                            listRow = 0;
                            topRow = 0;
                            setScreen((byte) 68);
                            break;
                    }
                    break;
                case 70:
                    switch (keyCode) {
                        case 56:
                        case -2:
                            // The top line stops at chapterEntries.length - 3.
                            if (screenCounter < chapterEntries.length - 3)
                                screenCounter++;
                            break;
                        case 50:
                        case -1:
                            if (screenCounter > 0)
                                screenCounter--;
                            break;
                        case -7:
                            setScreen((byte) 69);
                            break;
                    }
                    break;
                case 71:
                    setScreen((byte) 18);
                    break;
                case 72:
                    handleSavePromptKey(keyCode);
                    break;
                case 80:
                    // Any key starts level puzzleLevel and then hands later keys to state 81.
                    enterState(puzzleLevel);
                    setScreen((byte) 81);
                    break;
                case 81:
                    handlePuzzleKey(keyCode);
                    break;
                case 82:
                    handlePuzzleMenuKey(keyCode);
                    break;
                case 83:
                    handleSkipLevelKey(keyCode);
                    break;
                case 84:
                    handleContinueKey(keyCode);
                    break;
                case 110:
                    // In state 110 the key goes to currentScreen.
                    currentScreen.handleKey(keyCode);
                    break;
                case 115:
                    switch (keyCode) {
                        case 54:
                        case -4:
                            // screenCounter runs 0 through bannerNames.length - 1, with no wrap.
                            if (screenCounter < bannerNames.length - 1)
                                ++screenCounter;
                            break;
                        case -3:
                        case 52:
                            if (screenCounter > 0)
                                --screenCounter;
                            break;
                        case -6:
                            GameMIDlet.menu.select(screenCounter);
                            break;
                        case -7:
                            // Backing out deletes the save store before returning to the main
                            // menu.
                            deleteSaveStore();
                            setScreen((byte) 2);
                            break;
                    }
                    break;
            }
            return;
        }
    }

    Config config = new Config();
    String[] optionItems = {"帮助说明", "菜单背景", "游戏音乐", "存档", "返回主菜单"};
    String[] textLines;
    static char[][] textBuffer = new char[2][];
    public static Vector textQueue = new Vector();
    /**
     * Characters on one line of a message box (paintText).
     */
    public static final int LINE_CHARS = 11;
    static int drawnCount;

    private void drawReturnPrompt(int x, int y) {
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);
        Painter.drawText((byte)4, "是否返回主界面", x + 50 + 70, y + 148 + 12, 33, 0, 2);
        drawFooter(WorldMap.cameraX, WorldMap.cameraY, 2);
    }

    // Splits text into characters and their colour codes; "#x" sets the colour code for the following characters.
    public static void parseColoredText(String text, char[][] out) {
        int length;
        int i;
        int j;
        int pos;
        char ch;
        int colorCode;
        // On null input, out is left exactly as it was, so the caller keeps drawing its previous
        // text.
        if (text == null) {
            System.out.println("getChangeString null");
        } else {
            length = text.length();
           int shownLength = length;

            for(i = 0; i < length; ++i) {
                ch = text.charAt(i);
                if (ch == '#') {
                    // Each "#" and the code character after it are not drawn, so both arrays are
                    // two shorter per "#". For example, "ab#Bcd" (6 chars) gives arrays of length
                    // 4.
                    shownLength += -2;
                }
            }

            out[0] = new char[shownLength];
            out[1] = new char[shownLength];

            pos = 0;
            // Each character takes the colour code most recently set by a "#x" pair, or 'A' (65)
            // before any such pair. For example, "ab#Bcd" gives the characters a,b,c,d with codes
            // A,A,B,B.
            colorCode = 65;

            for(j = 0; j < length; ++j) {
                ch = text.charAt(j);
                if (ch == '#') {
                    ++j;
                    colorCode = text.charAt(j);
                } else {
                    out[0][pos] = ch;
                    out[1][pos] = (char)colorCode;
                    ++pos;
                }
            }

        }
    }

    /**
     * Only one message shows at a time. Messages that arrive while one is showing wait in
     * textQueue in arrival order, and paintText starts them one by one.
     */
    public static void queueText(String text) {
        if (!messageShowing) {
            messagePhase = 0;
            parseColoredText(text, textBuffer);
            messageShowing = true;
        } else {
            textQueue.addElement(text);
        }
    }


    public void paintText(Graphics g) {
        if (textBuffer == null) {
            return;
        }

        int length = textBuffer[0].length;
        // Number of 11-character lines, rounded up. For example, 25 characters gives 3 lines and a
        // box height of 4 + 3*20 = 64.
        int lineCount = length / LINE_CHARS + (length % LINE_CHARS == 0 ? 0 : 1);
        int boxHeight = 4 + 20 * lineCount;
        // horizontal slide offset for each animation phase
        int[] slideOffsets ={ 120, 60, 30, 0, -30, -60, -120, -240  } ;
        int centerY = WorldMap.cameraY + 160;
        // A multi-line box centres the full 11-character width about x=120. A single line centres
        // on its own width.
        int textX = WorldMap.cameraX + (120 - charWidth * (lineCount > 1 ? LINE_CHARS : length) / 2);
        int textY = centerY - boxHeight / 2 + 12 - fontHeight / 2;

        drawFrameCorners(WorldMap.cameraX+slideOffsets[messagePhase],centerY - boxHeight/2-11,240,9999,0);
        Painter.fillPanel(WorldMap.cameraX+slideOffsets[messagePhase],centerY - boxHeight/2, 240, boxHeight,panelColors[colorIndex] , 9999);
        drawFrameCorners(WorldMap.cameraX+slideOffsets[messagePhase],centerY - boxHeight/2+boxHeight,240,9999,1);
        for(int line = 0; line < lineCount; ++line) {
            for(int col = 0; line * LINE_CHARS + col < length && col < LINE_CHARS; ++col) {

                // The same glyph is drawn twice, first in colour 0 one pixel lower as a shadow,
                // then in its own colour on top.
                Painter.drawText((byte)4, textBuffer[0][line * LINE_CHARS + col] + "",
                textX + col * charWidth+slideOffsets[messagePhase], textY + line * 20+1, 20, 0, 9999);
                Painter.drawText((byte)4, textBuffer[0][line * LINE_CHARS + col] + "",
                        textX + col * charWidth+slideOffsets[messagePhase], textY + line * 20, 20,brightColorForChar(textBuffer[1][line * LINE_CHARS + col]), 9999);
            }
        }
        // Increments stop at 3, so the box holds centred there. It only continues to slide out
        // once messagePhase is set above 3.
        if(messagePhase!=3){
            messagePhase++;

        }
        // This must run in the same frame as the increment to 8, because the next draw would index
        // slideOffsets[8] out of range. The oldest queued message then starts at messagePhase 0.
        if(messagePhase==slideOffsets.length){
            runPendingCallback();
            messageShowing = false;
            if(textQueue.size()>0){
                String str=(String) textQueue.elementAt(0);
                textQueue.removeElementAt(0);
                messagePhase = 0;
                parseColoredText(str, textBuffer);
                messageShowing = true;
            }
        }

    }

    private void paintSprites(Graphics g) {
        sortSprites();
        drawnCount = Painter.queueSize;

        for(int i = 0; i < Painter.queueSize; ++i) {
            Painter.render(g, Painter.drawOrder[i]);
        }


        // The queue is emptied after rendering, so every frame must queue its sprites again.
        // drawnCount keeps the size of the frame just drawn.
        Painter.queueSize = 0;
    }

    private void sortSprites() {
        // This is an insertion sort of drawOrder by ascending depth, so lower depths are rendered
        // first and end up underneath. Because the comparison is strict, equal depths keep the
        // order they were queued in.
        for(int i = 1; i < Painter.queueSize; ++i) {
            if (Painter.depth[Painter.drawOrder[i]] < Painter.depth[Painter.drawOrder[i - 1]]) {
                int key = Painter.drawOrder[i];
                int j = i - 1;

                do {
                    Painter.drawOrder[j + 1] = Painter.drawOrder[j];
                } while(--j >= 0 && Painter.depth[key] < Painter.depth[Painter.drawOrder[j]]);

                Painter.drawOrder[j + 1] = key;
            }
        }

    }

    public void showNotify() {
        // The current state is remembered in pausedState before switching to 9. State 9 is excluded so a
        // second notify cannot overwrite pausedState with 9. States at or below 0 and state 110 are
        // never redirected.
        if (screenState > 0 && screenState != 9 && screenState != 110) {
            Config.suspend();
            pausedState = screenState;
            screenState = 9;
        }

        // State 110 is not redirected to 9; it calls Config.interrupt instead.
        if (screenState == 110) {
            Config.interrupt();
        }

        repaint();
    }

    public void hideNotify() {
         if (screenState > 0 && screenState != 9 && screenState != 110) {
            Config.suspend();
            pausedState = screenState;
            screenState = 9;
        }

        if (screenState == 110) {

            Config.interrupt();
        }

        repaint();
    }

    void giveRandomItem() {
        int itemId;
        switch (GameData.randomInt(3)) {
            case 0:
                  itemId = GameData.randomInt(GameData.partyDefs.length-1);
                // Excluded indices are replaced with 0, so they are never given by this roll and
                // index 0 gets their chance instead. Cases 1–3 follow the same rule.
                if( itemId==32 ){ itemId =0;}
                GameData.addItem(GameData.partyItems,GameData.partyDefs,itemId,1,true);
                break;
            case 1:
                itemId = GameData.randomInt(GameData.itemDefs.length-1);
                if( itemId==46||itemId==45||itemId==44 ){ itemId =0;}
                GameData.addEquipment(itemId, true,true);
                break;
            case 2:

                  itemId = GameData.randomInt(GameData.toolDefs.length-1);
                if( itemId==76  ){ itemId =0;}
                GameData.addItem(GameData.tools,GameData.toolDefs,itemId,1,true);

                break;
            case 3:

                  itemId = GameData.randomInt(GameData.treasures.length-1);
                if( itemId==7||itemId==20 ){ itemId =0;}
                GameData.addItem(GameData.ownedItems,GameData.treasures,itemId,1,true);

                break;
        }
    }
    void randomTeleport() {
        StringUtil.reset();
        int spot = GameData.randomInt(1);
        // The roll picks one of two fixed start positions, either (528, 400) or (400, 176).
        GameData.moveTo(spot == 0 ? 528 : 400, spot == 0 ? 400 : 176, 3, true);
        GameData.enterMap(0);
    }
    void drawColumnHeader(int index, int x, int y,int layer) {
        Painter.drawRegion(277, x , y , 0, 14 * index, 55, 14, 20, (byte)0, layer);
    }
    void paintJournal(
            int x,
            int y,
            int layer
    ){
        drawBackground(WorldMap.cameraX,WorldMap.cameraY);
        drawTabIcon(x+2,y+8,2,layer);
        Painter.drawImage(403,x+92,y+10,20, (byte)0,layer);
        int boxRect[][]={{0,0,32,17},{0,17,32,15},{32,0,32,17},{32,17,32,15}};
        // The clip is chosen by journalTab, so the active tab and the inactive one use different
        // regions of image 404.
        Painter.drawSubImage(404,x+92+60,y+10,boxRect[journalTab==0?0:1],20, (byte)0,layer);
        Painter.drawSubImage(404,x+92+60+45,y+10,boxRect[journalTab==0?3:2],20, (byte)0,layer);
        if(this.journalTab==0) Painter.drawRegion(255,x+92+60+32,y+10+2,0, 0, 8, 11, 20, (byte)1,layer);
        if(this.journalTab==1) Painter.drawRegion(255,x+92+60+32+4,y+10+2,0, 0, 8, 11, 20, (byte)0,layer);
        int barHeight=4;
    Painter.drawRect((byte)1,x+15*2,y+8+17,240,barHeight,true,20,0x000000,layer-1);
        drawColumnHeader(0,x+32+2,y+43,layer);
        drawFramedPanel(x,y+8+50,240,visibleRows,layer,true,true);

        // List rows are 25 px apart with a 22 px highlight. Row text adds (22 - fontHeight)/2 so
        // that it sits vertically centred in the highlight.
        Painter.drawRect((byte)1,x,y+8+50+11+listRow*25,240,22,true,20,0xffffcc,layer);
        Painter.drawRect((byte)1,x,y+8+50+12+listRow*25,240,20,true,20,0xcccc99,layer);
        Painter.drawImage(278,x+17,y+8+50+12+listRow*25,20, (byte)0,layer);
        Painter.fillPanel(x,y+167+50+8,240,100,panelColors[colorIndex],layer-1);
      
        switch(journalTab){
            case 0:
                if(journalIds!=null) {
                    for(int row = 0; row < visibleRows; ++row) {
                        if (row+topRow < journalIds.length) {
                            char[][] chars = new char[2][];
                            parseColoredText(GameData.descs[journalIds[row+topRow]][0], chars);

                            for(int c = 0; c < chars[0].length; ++c) {
                                Painter.drawText((byte) 4, chars[0][c]+"",
                                x+34+ c * charWidth, y+8+50+ 11 + (22  - fontHeight) / 2 + row * 25, 20,
                                brightColorForChar(chars[1][c]), layer);
                            }
                        }
                    }
                    // The scroll bar receives the absolute index (listRow + topRow),
                    // not the row's position on screen.
                    drawScrollBar(x+240-8,y+8+50+10,visibleRows*25-2,visibleRows,journalIds.length,listRow+topRow,layer);

                }
                if(journalIds!=null) {
                    // The footer wraps every 220/charWidth characters, treating every glyph as the
                    // same width as charWidth.
                    int perLine = 220 / charWidth;
                    for(int c = 0; c < footerText[0].length; ++c) {
                        Painter.drawText((byte)4,footerText[0][c]+"",
                                x+10 + (c % perLine) * charWidth, y+8+167+50+ (c / perLine) * fontHeight, 20,colorForChar(footerText[1][c]), layer);
                    }
                }
            break;
            case 1:
                if(Archive.entries.size()>0) {
                    for(int row = 0; row < visibleRows; ++row) {
                        if (row+topRow < Archive.entries.size()) {
                            Painter.drawText((byte)4, Archive.entryTexts[row+topRow][0],
                            x+34, y+8+50+ 11 + (22  - fontHeight) / 2 + row * 25, 20,
                            (listRow==row)?0xffffff:0, layer);
                            Painter.drawText((byte)4,Archive.entryTexts[row+topRow][2]+Archive.entryTexts[row+topRow][3],x+240-30, y+8+50+ 11 + (22  - fontHeight) / 2 + row * 25, 24,(listRow==row)?0xffffff:0,layer);

                        }
                    }
                    drawScrollBar(x+240-8,y+8+50+10,visibleRows*25-2,visibleRows,Archive.entries.size(),listRow+topRow,layer);

                    int perLine = 220 / charWidth;
                    for(int c = 0; c < footerText[0].length; ++c) {
                        Painter.drawText((byte)4,footerText[0][c]+"",
                        x+10 + (c % perLine) * charWidth, y+8+167+50+ (c / perLine) * fontHeight, 20,colorForChar(footerText[1][c]), layer);
                    }
                }

            break;
        }
        drawFooter(x,y,layer);

    }

    public static void drawShadowedText(String text, int x, int y, int anchor, int textColor, int shadowColor, int layer) {
        // Draw shadow/outline by drawing offset copies in the shadow color
        Painter.drawText((byte)4, text, x + 1, y + 1, anchor, shadowColor, layer); // right-down
        Painter.drawText((byte)4, text, x - 1, y + 1, anchor, shadowColor, layer); // left-down
        Painter.drawText((byte)4, text, x + 1, y - 1, anchor, shadowColor, layer); // right-up
        Painter.drawText((byte)4, text, x - 1, y - 1, anchor, shadowColor, layer); // left-up

        // Finally, draw the text itself
        Painter.drawText((byte)4, text, x, y, anchor, textColor, layer);
    }
    void paintTaskBoard(
            int x,
            int y,
            int layer
    ){

        drawBackground(WorldMap.cameraX,WorldMap.cameraY);
        drawTabIcon(x+2,y+8,4,layer);
        int barHeight=4;
        Painter.drawRect((byte)1,x+15*2,y+8+17,240,barHeight,true,20,0x000000,layer-1);
        drawColumnHeader(0,x+32+2,y+43,layer);
        drawColumnHeader(1,x+172,y+43,layer);
        drawFramedPanel(x,y+8+50,240,visibleRows,layer,true,true);

        if(Archive.questTexts!=null) {
            Painter.drawRect((byte) 1, x, y + 8 + 50 + 11 + logRow * 25, 240, 22, true, 20, 0xffffcc, layer);
            Painter.drawRect((byte) 1, x, y + 8 + 50 + 12 + logRow * 25, 240, 20, true, 20, 0xcccc99, layer);
            Painter.drawImage(278, x + 17, y + 8 + 50 + 12 + logRow * 25, 20, (byte)0, layer);


            for (int row = 0; row < pageRows; ++row) {
                if (row + logOffset < Archive.questTexts.length) {
                    Painter.drawText((byte)4, Archive.questTexts[row + logOffset][0],
                            x + 34, y + 8 + 50 + 11 + (22 - fontHeight) / 2 + row * 25, 20,
                            (logRow == row) ? 0xffffff : 0, layer);
                    byte diff=Archive.questData[row + logOffset][5] ;
                    // Quest types 1 and 4 count as one level harder. After this bump diff must
                    // stay within 0..6, the range of levels and levelColor.
                    if(Archive.questData[row + logOffset][0]==1||Archive.questData[row + logOffset][0]==4) diff++;
                    String[] levels={"轻轻松松","比较简单","稍有挑战","有点难度","困难重重","历尽艰险","九死一生"};
                    int[] levelColor={0x19D002, 0x85C2E9, 0x007CD2, 0x007CD2, 0xFF6767, 0xFE0000, 0xFE0000};
                    Painter.drawText((byte)4, levels[diff],
                            x + 240 - 8 - 12,y + 8 + 50 + 11 + (22 - fontHeight) / 2 + row * 25, 24,levelColor[diff], layer);
                }
            }
            drawScrollBar(x+240-8,y+8+50+10,pageRows*25-2,pageRows,Archive.questTexts.length,logRow+logOffset,layer);

        }

        Painter.fillPanel(x,y+167+50+8,240,100,panelColors[colorIndex],layer-1);
        drawShadowedText("报酬",x+12,y+230,20,0xffffff, 0, layer);
        byte id=Archive.questData[logRow+logOffset][8 ];
        // id indexes this three-entry array, so it must be 0, 1 or 2.
        String[] types={"银两","道具","装备"};
         drawShadowedText(types[id],x+12+45,y+230, 20,0xffffff, 0, layer);
        int value=Archive.questData[logRow+logOffset][9 ];
        // A type-0 reward (silver) is stored in units of 100. Types 1 and 2 store an index into
        // items or equipment instead.
        if(id==0)value*=100;
        String str="";
        switch(id){
            case 1:
                str=GameData.partyDefs[  value].name;

                break;
            case 2:
                str=GameData.itemDefs[  value].name;

                break;
            default:
                str=value+"";
        }
        drawShadowedText(str,x+12+85,y+230, 20,0xffffff, 0, layer);
        drawShadowedText("声望",x+12+45,y+250,20, 0xffffff, 0, layer);
       drawShadowedText(Archive.questData[logRow+logOffset][7]+"",x+12+85,y+250,20, 0xffffff, 0, layer);
        drawFooter(x,y,layer);
    }


    public void paintTaskDetail(
            int x,
            int y,
            int layer
    ){
        drawBackground(WorldMap.cameraX,WorldMap.cameraY);
        drawTabIcon(x+2,y+8,2,layer);
        int boxHeight=47;
        drawFrameCorners(x,y+35,240,layer,0);
        drawFrameCorners(x,y+320-boxHeight,240,layer,1);
        Painter.fillPanel(x,y+35+11,240,320-boxHeight-46,panelColors[colorIndex],layer);
        drawButtonImage(x+3,y+35+11+4,1,layer);
        int stringLength = Archive.questTexts[logRow+logOffset][0].length();
        Painter.drawText((byte)4, Archive.questTexts[logRow+logOffset][0],
                x + (240 - stringLength * charWidth) / 2,
                y + 52, 20, 0x710100 ,layer);
        if (Archive.questData!=null){
            int perLine = 160 / charWidth;
            for(int c = 0; c < footerText[0].length; ++c) {
                Painter.drawText((byte)4,footerText[0][c]+"",
                x+20+20 + (c % perLine) * charWidth, y+ 82 + (c / perLine) * fontHeight, 20,brightColorForChar(footerText[1][c]), layer);
            }
        }

        drawFooter(x,y,layer);

    }
    public void deleteSaveStore() {


        try {
            // Any failure, such as the store not existing, is printed and ignored.
            RecordStore.deleteRecordStore("sg_sntmj");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private static void openRecordStore() {
        try {
            // The store is created if it is missing. If opening fails, the exception is swallowed
            // and recordStore keeps its previous value.
            recordStore = RecordStore.openRecordStore("sg_qunxia", true);
        }catch(Exception ex){}
    }

    /**
     * RMS counts opens, so the store really closes only after one close for every open.
     */
    private static void closeRecordStore() {
        try {
            recordStore.closeRecordStore();
        }catch(Exception ex){}
    }


    public void ensureRecords() {
        openRecordStore();
        try {
            // A new store numbers its records from 1, so adding three records makes the payment
            // data record 3. writeSaveData and readSaveData both depend on that ID.
            if (recordStore.getNumRecords() < 1) {
                byte[] null4 = new byte[] {0,0,0};
                recordStore.addRecord(null4, 0, null4.length);
                recordStore.addRecord(null4, 0, null4.length);
                recordStore.addRecord(SmsPayment.remaining, 0, SmsPayment.remaining.length);
                recordStore.closeRecordStore();
            }
        } catch (Exception e4) {
        }
    }


    public static void writeSaveData() {
        openRecordStore();
        ByteArrayOutputStream outputStream= new ByteArrayOutputStream();
        DataOutputStream dataOutputStream=new DataOutputStream(outputStream);
        try {
            dataOutputStream.write(SmsPayment.remaining);
            byte data[] = outputStream.toByteArray();
            // If record 3 does not exist, the data is appended instead of overwriting it.
            recordStore.setRecord(3, data, 0, data.length);
            outputStream.close();
            dataOutputStream.close();
        } catch (InvalidRecordIDException e) {
            try {
            recordStore.addRecord(SmsPayment.remaining, 0, SmsPayment.remaining.length);
            } catch (RecordStoreException e1) {
                System.out.println("writeSmsDB addRecord error!");
            }
        } catch (Exception e6) {

        } finally {
            closeRecordStore();
        }
    }

    public void readSaveData() {
        openRecordStore();

        try {
            byte data[] = recordStore.getRecord(3);
            DataInputStream dinputStream = new DataInputStream(new ByteArrayInputStream(data));
            // The data is read into the existing array in place. If the record is shorter, the
            // bytes it does not cover keep their current values.
            dinputStream.read(SmsPayment.remaining);
            dinputStream.close();
        } catch (InvalidRecordIDException e) {
            // If record 3 is missing, the current in-memory data is stored as a new record.
            try {
                recordStore.addRecord(SmsPayment.remaining, 0, SmsPayment.remaining.length);
            } catch (RecordStoreException e1) {
                System.out.println("readSmsDB addRecord error!");
            }
        } catch (Exception e8) {

        } finally {
            closeRecordStore();
        }
    }
    public void idleUpdate(){
    }


    void fillSlot(int index) {
        byte[] slot = slotData[index];
        // Slot layout is [chapter, section, stage, lead actor level], with the play time kept
        // separately in recordScores at the same index.
        slot[0] = game.chapter;
        slot[1] = game.section;
        slot[2] = game.stage;
        slot[3] = (byte) GameData.party[ game.actorIndex(0)].level;
        recordScores[index] = GameData.playTime;
    }

    public short[][] toShortMatrix(Vector list) {
        int size = list.size();
        if (size == 0) {
            // An empty vector returns null, not an empty array, so callers must check for it.
            // Every element must be a short[], or the cast throws.
            return null;
        } else {
            short[][] rows = new short[size][];

            for(int i = 0; i < size; ++i) {
                rows[i] = (short[])list.elementAt(i);
            }

            return rows;
        }
    }

    public byte[][] toByteMatrix(Vector list) {
        int size = list.size();
        if (size == 0) {
            return null;
        } else {
            byte[][] rows = new byte[size][];

            for(int i = 0; i < size; ++i) {
                // The rows are the same array objects held by the vector, so writing through the
                // returned matrix also changes them.
                rows[i] = (byte[])list.elementAt(i);
            }

            return rows;
        }
    }
	protected final static byte ICON_HERB = 35;
	protected final static byte ICON_UNIVERSE = 70;


	byte[] tileIds;


	boolean flagSet;

	/**
	 * Runs one step of saving per call and returns true only once the step counter reaches 8.
	 * Steps 0, 1 and 5 to 7 do nothing but advance the counter. Step 8 returns without advancing,
	 * so it keeps returning true until saveProgress is reset elsewhere. Any exception in step 4
	 * closes the store, sets the counter back to 0, clears recordLocked, queues an error message
	 * and returns false.
	 */
	public boolean saveRecord (int slot) {
		switch (saveProgress) {
			case 2:{
				game.rememberPlace((game.elements)[GameData.currentScene].getX(), (game.elements)[GameData.currentScene].getY(), (game.elements)[GameData.currentScene].kind, (game.elements)[GameData.currentScene].power);
			}
			break;
			case 3:
				openRecordStore();
			break;
			case 4:{
				try {
					ByteArrayOutputStream bas = new ByteArrayOutputStream();
					DataOutputStream das = new DataOutputStream(bas);
					fillSlot (slot);
					for (int i = 0; i < slotData [slot].length; i++) {
						das.writeByte(slotData [slot] [i]);
					}
					das.writeShort(recordScores[slot]);
					das.writeBoolean(flagSet);
				// From here on, every field's type and order must match the reads in loadRecord
				// exactly. A field added, dropped or resized on only one side shifts every later
				// read.
				for (int i=0; i < infoPaid.length; i++) for(int j=0; j < infoPaid[i].length; j++) das.writeByte(infoPaid[i][j]);
				for (int i = 0; i < 300; i++) das.writeByte(ResourceLoader.progress[i]);
				das.writeShort(game.placeX);
				das.writeShort(game.placeY);
				das.writeShort(game.placeDirection);
				das.writeBoolean(game.autoSave);
				das.writeByte(GameData.currentScene);
				das.writeShort(game.placeMap);
				das.writeShort(game.bestScore);
				das.writeByte(game.menuCursor);
				das.writeByte(GameData.menuPage);
				das.writeByte(game.selectedTab);
				das.writeByte(game.selectedRow);
				das.writeByte(game.sortMode);	
				das.writeByte(game.pageIndex);
				das.writeShort(game.playTime);
				// Written without a length prefix. loadRecord fills the existing nameBytes array,
				// so its length must be the same on both sides.
				das.write(game.nameBytes);
				das.writeInt(game.gold);
				if (game.extraData == null) {
					das.writeShort(0);
				} else {
					das.writeShort(game.extraData.length);
					das.write(game.extraData);
				}
				if (game.statusBytes == null) {
					das.writeShort(0);
				} else {
					das.writeShort(game.statusBytes.length);
					das.write(game.statusBytes);						
				}
				// Each row is written at its own length, but loadRecord reads rows of exactly 10
				// bytes. Archive rows (the accepted tasks) must stay 10 bytes wide.
				byte[][] bArray = toByteMatrix(Archive.entries);
				if (bArray != null) {				       
					das.writeShort(bArray.length);
					for (int i = 0; i < bArray.length; i++) {
						for (int j = 0; j < bArray[i].length; j++) {
							das.writeByte(bArray[i][j]);
						}
					}
				} else {
					das.writeShort(0);
				}
				// The four lists below are read back as 2 shorts per row. bagItems is read
				// back as 8 shorts per row.
				short[][] sArray = toShortMatrix(game.partyItems);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.scrolls);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.tools);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.ownedItems);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}
				sArray = toShortMatrix(game.bagItems);
				if (sArray != null) {				       
					das.writeShort(sArray.length);
					for (int i = 0; i < sArray.length; i++) {
						for (int j = 0; j < sArray[i].length; j++) {
							das.writeShort(sArray[i][j]);
						}	
					}
				} else {
					das.writeShort(0);
				}

				if (game.flags != null) {
					// The length goes out as one byte and is read back signed. Only 1 to 127 flags
					// round-trip; a larger count reads as zero or negative and the flags are not
					// read.
					das.writeByte(game.flags.length);
					for (int i = 0; i < game.flags.length; i ++) {
						das.writeByte(game.flags [i]);
					}
				} else {
					das.writeByte(0);
				}
				for (int i = 0; i < 6; i++) {
					das.writeByte(GameData.partySlots [i]);
				}
				byte count = (byte)game.party.length;
				das.writeByte(count);
				for (int i = 0; i < count; i++) {
					das.writeByte(game.party[i].classId);					
					das.writeShort(game.party[i].level);
					das.writeShort(game.party[i].exp);
					das.writeShort(game.party[i].maxHp);
					das.writeShort(game.party[i].hp);
					das.writeShort(game.party[i].mp);
					das.writeShort(game.party[i].attack);
					das.writeBoolean(game.party[i].alive);
					// The equipment and stats arrays carry no length prefix. loadRecord reads them
					// into the member's existing arrays, whose shapes must match the ones saved
					// here.
					for (int j = 0; j < game.party[i].equipment.length; j++) {
						for (int k = 0; k < game.party[i].equipment[j].length; k++) {
							das.writeShort(game.party[i].equipment[j][k]);
						}
					}
					if (game.party[i].skills == null) {
						das.writeByte(0);
					} else {
						// Skill rows are read back as 4 bytes each, so rows of any other width
						// misalign the rest of the record.
						das.writeByte(game.party[i].skills.length);
						for (int j = 0; j < game.party[i].skills.length; j++) {
							for (int k = 0; k < game.party[i].skills[j].length; k++) {
								das.writeByte(game.party[i].skills[j][k]);
							}
						}
					}
					for (int j = 0; j < game.party[i].stats.length; j++) {
						das.writeShort(game.party[i].stats[j]);
					}
				}
				if (game.wagonIds != null) {
					count = (byte)game.wagonIds.length;
					// The reserve count is written even when reserves is null. loadRecord reads
					// that many reserve blocks whenever the count is positive. Reserve blocks
					// carry no alive flag, unlike party blocks.
					das.writeByte(count);
					for (int i = 0; i < count; i++) {
						das.writeByte(game.wagonIds[i]);
					}
					if (game.reserves != null) {
						for (int i = 0; i < count; i++) {
							das.writeByte(game.reserves[i].classId);					
							das.writeShort(game.reserves[i].level);
							das.writeShort(game.reserves[i].exp);
							das.writeShort(game.reserves[i].maxHp);
							das.writeShort(game.reserves[i].hp);
							das.writeShort(game.reserves[i].mp);
							das.writeShort(game.reserves[i].attack);
							for (int j = 0; j < game.reserves[i].equipment.length; j++) {
								for (int k = 0; k < game.reserves[i].equipment[j].length; k++) {
									das.writeShort(game.reserves[i].equipment[j][k]);
								}
							}
							if (game.reserves[i].skills == null) {
								das.writeByte(0);
							} else {
								das.writeByte(game.reserves[i].skills.length);
								for (int j = 0; j < game.reserves[i].skills.length; j++) {
									for (int k = 0; k < game.reserves[i].skills[j].length; k++) {
										das.writeByte(game.reserves[i].skills[j][k]);
									}
								}
							}
							for (int j = 0; j < game.reserves[i].stats.length; j++) {
								das.writeShort(game.reserves[i].stats[j]);
							}
						}
					}
				} else {
					das.writeByte(0);
				}
				das.writeInt(WorldMap.selectedMarker);
				das.writeInt(WorldMap.markerX);
				das.writeInt(WorldMap.markerY);
				byte [] data = bas.toByteArray();
				bas.close();
				das.close();
				try {
					// Record ids in a RecordStore start at 1, so slot 0 is record 1. setRecord
					// throws when that id does not exist yet, and the record is then appended
					// instead.
					recordStore.setRecord(slot + 1, data, 0, data.length);
				} catch (Exception e) {
					// the record does not exist yet
					recordStore.addRecord(data, 0, data.length);
				}
				recordStore.closeRecordStore();
				} catch (Exception e) {
					closeRecordStore();
					saveProgress = 0;
					recordLocked = false;
					queueText("保存出错！");
					return false;
				}
			}
			break;
			case 8:{
				return true;
			}
			default:{
			}
		}
		saveProgress ++;
		return false;
	}
	
	/**
	 * Always reads the slot header: slotData, the score and flagSet. With loadMap false it stops
	 * there and returns true. Returns false on any exception or when the slot is marked empty.
	 */
	public boolean loadRecord (int slot, boolean loadMap) {
		openRecordStore();
		try {
			ByteArrayInputStream bas = new ByteArrayInputStream (recordStore.getRecord (slot + 1));
			DataInputStream das = new DataInputStream (bas);
			for (int i = 0; i < slotData [slot].length; i++) {
				slotData [slot] [i] = das.readByte();
			}
			recordScores[slot] = das.readShort();
			flagSet = das.readBoolean();
			if (loadMap) {
				// A zero in byte 1 of the slot header marks a slot with no game stored.
				if (slotData [slot] [1] == 0) {
					game.newGame();
					bas.close();
					das.close();
					recordStore.closeRecordStore();
					return false;
				} else {
					GameData.phase = 1;
					game.chapter = slotData [slot] [0];
					game.section = slotData [slot] [1];
					game.stage = slotData [slot] [2];
					for (int i = 0; i < infoPaid.length; i++) {
						for(int j = 0; j < infoPaid[i].length; j++) {
							infoPaid[i][j] = das.readByte();
						}
					}
					ResourceLoader.progress = new byte [300];
					for (int i = 0; i < 300; i++) {
						ResourceLoader.progress[i] = das.readByte();
					}
					game.placeX = das.readShort();
					game.placeY = das.readShort();
					game.placeDirection = das.readShort();
					game.autoSave = das.readBoolean();
					GameData.currentScene = das.readByte();
					game.placeMap = das.readShort();
					game.bestScore = das.readShort();
					game.menuCursor  = das.readByte();
					GameData.menuPage  = das.readByte();
					game.selectedTab  = das.readByte();
					game.selectedRow  = das.readByte();
					game.sortMode  = das.readByte();
					game.pageIndex  = das.readByte();
					game.playTime = das.readShort();
					das.read(game.nameBytes);
					game.gold = das.readInt();
					short count = das.readShort();
					if (count == 0) {
						game.extraData = null;
					} else {
						game.extraData = new byte [count];
						das.read (game.extraData);
					}
					count = das.readShort();
					if (count == 0) {
						game.statusBytes = null;
					} else {
						game.statusBytes = new byte [count];
						das.read (game.statusBytes);
					}
					// The list is cleared before reading, so a stored count of 0 leaves it empty
					// rather than keeping the old rows.
					Archive.entries.removeAllElements();
					count = das.readShort();
					if (count > 0) {
						byte [][] rows  = new byte [count][10];
						for (int i = 0; i < rows.length; i++) {
							for (int j = 0; j < rows[i].length; j++) {
								rows[i][j] = das.readByte();
							}
							Archive.entries.addElement(rows[i]);
						}
					}
					// Rebuilt only after every entry is back in the list.
					Archive.refreshNames();
					game.partyItems.removeAllElements();
					count = das.readShort();
					if (count > 0) {
						short[][] rows  = new short[count][2];
						for (int i = 0; i < rows.length; i++) {
							for (int j = 0; j < rows[i].length; j++) {
								rows[i][j] = das.readShort();
							}
							game.partyItems.addElement(rows[i]);
						}
					}
					game.scrolls.removeAllElements();
					count = das.readShort();
					if (count > 0) {
						short[][] rows  = new short[count][2];
						for (int i = 0; i < rows.length; i++) {
							for (int j = 0; j < rows[i].length; j++) {
								rows[i][j] = das.readShort();
							}
							game.scrolls.addElement(rows[i]);
						}
					}
					game.tools.removeAllElements();
					count = das.readShort();
					if (count > 0) {
						short[][] rows  = new short[count][2];
						for (int i = 0; i < rows.length; i++) {
							for (int j = 0; j < rows[i].length; j++) {
								rows[i][j] = das.readShort();
							}
							game.tools.addElement(rows[i]);
						}
					}
					game.ownedItems.removeAllElements();
					count = das.readShort();
					if (count > 0) {
						short[][] rows  = new short[count][2];
						for (int i = 0; i < rows.length; i++) {
							for (int j = 0; j < rows[i].length; j++) {
								rows[i][j] = das.readShort();
							}
							game.ownedItems.addElement(rows[i]);
						}
					}
					game.bagItems.removeAllElements();
					count = das.readShort();
					if (count > 0) {
						short[][] rows  = new short[count][8];
						for (int i = 0; i < rows.length; i++) {
							for (int j = 0; j < rows[i].length; j++) {
								rows[i][j] = das.readShort();
							}
							game.bagItems.addElement(rows[i]);
						}
					}

					count = das.readByte();
					if (count > 0) {
						game.flags = new byte [count];
						for (int i = 0; i < game.flags.length; i++) {
							game.flags[i] = das.readByte();
						}
					}
					game.partySlots = new byte [6];
					for (int i = 0; i < game.partySlots.length; i++) {
						game.partySlots[i] = das.readByte();
					}
					count = das.readByte();
					// Must run before the loop, which writes into existing party entries rather
					// than creating them.
					syncParty (true);
					for (int i = 0; i < count; i++) {
						game.party[i].classId = das.readByte();
						game.party[i].level = das.readShort();
						game.party[i].exp = das.readShort();
						game.party[i].maxHp = das.readShort();
						game.party[i].hp = das.readShort();
						game.party[i].mp = das.readShort();
						game.party[i].attack = das.readShort();
						game.party[i].alive = das.readBoolean();
						for (int j = 0; j < game.party[i].equipment.length; j++) {
							for (int k = 0; k < game.party[i].equipment[j].length; k++) {
								game.party[i].equipment[j][k] = das.readShort();
							}
						}
						byte skillCount = das.readByte();
						// A count of 0 leaves the member's current skills untouched rather
						// than setting them to null.
						if (skillCount != 0) {
							game.party[i].skills = new byte [skillCount][4];
							for (int j = 0; j < game.party[i].skills.length; j++) {
								for (int k = 0; k < game.party[i].skills[j].length; k++) {
									game.party[i].skills[j][k] = das.readByte();
								}
							}
						}
						for (int j = 0; j < game.party[i].stats.length; j++) {
							game.party[i].stats[j] = das.readShort();
						}
						// Runs after stats are read, so it works from the loaded values.
						game.party[i].recalculate();
					}
					count = das.readByte();
					if (count > 0) {
						game.wagonIds = new byte [count];
						for (int i = 0; i < count; i++) {
							game.wagonIds[i] = das.readByte();
						}
						// The reserve loop below writes into game.reserves entries, which must
						// exist once this call returns.
						game.buildReserves();
						for (int i = 0; i < count; i++) {
							game.reserves[i].classId = das.readByte();
							game.reserves[i].level = das.readShort();
							game.reserves[i].exp = das.readShort();
							game.reserves[i].maxHp = das.readShort();
							game.reserves[i].hp = das.readShort();
							game.reserves[i].mp = das.readShort();
							game.reserves[i].attack = das.readShort();
							for (int j = 0; j < game.reserves[i].equipment.length; j++) {
								for (int k = 0; k < game.reserves[i].equipment[j].length; k++) {
										game.reserves[i].equipment[j][k] = das.readShort();
								}
							}
							byte skillCount = das.readByte();
							if (skillCount != 0) {
								game.reserves[i].skills = new byte [skillCount][4];
								for (int j = 0; j < game.reserves[i].skills.length; j++) {
									for (int k = 0; k < game.reserves[i].skills[j].length; k++) {
										game.reserves[i].skills[j][k] = das.readByte();
									}
								}
							}
							for (int j = 0; j < game.reserves[i].stats.length; j++) {
								game.reserves[i].stats[j] = das.readShort();
							}
							game.reserves[i].recalculate();
						}
					}
					WorldMap.selectedMarker = das.readInt();
					WorldMap.markerX = das.readInt();
					WorldMap.markerY = das.readInt();
				}
			}
			bas.close();
			das.close();
			recordStore.closeRecordStore();
			return true;
		} catch (Exception e) {
			closeRecordStore();
			return false;
		}
	}

	
	/**
	 * Draws each non-null message 2 px in from the bottom-left or bottom-right corner of a 240 by
	 * 320 view placed at the camera position.
	 */
	public void showMessages(String messageLeft, String messageRight) {
		if (messageLeft != null) {
			Painter.drawText( (byte) 4, messageLeft, WorldMap.cameraX + 2,
							 WorldMap.cameraY + 320 - 2, 36,
							 16775337, 500);
		}
		if (messageRight != null) {
			Painter.drawText( (byte) 4, messageRight,
							 WorldMap.cameraX + 240 - 2,
							 WorldMap.cameraY + 320 - 2, 40,
							 16775337,
							 500);
		}

	}


	private void createSprites() {
		for (int i = 0; i < bannerImageIds.length; i ++) {
			Painter.selectFont (bannerImageIds [i]);
		}
	}
    protected static final byte FLAG_P = 35;
    protected static final byte FLAG_W = 40;
    protected static final byte FLAG_A = 70;
    static byte pauseTimer = 15; //滚动开始前和到底后的停顿帧数
    static int textScrollOffset;//滚动文字 页面 偏移量 y轴方向有效
    static int scrollCounter;
    static StringUtil callback;
    static String callbackArg;
    int boardX;
    int boardY;
    static boolean hasLevel = false;
    static boolean pendingRedraw = false;
    short[][] boxes;
    short[] player;
    short[][] blocks;
    static boolean levelSolved = false;


    public void drawMoreGamesPage(int x, int y, int layer) {
        GameData.clearScreen(0, layer);
        // screenCounter indexes both bannerNames and bannerImageIds, so the two arrays need the same
        // length.
        Painter.drawText((byte) 4, bannerNames[screenCounter], x + 120, y + 15, 33, 16777215, layer);
        Painter.drawImage(bannerImageIds[screenCounter], x + 32, y + 30, 20, (byte) 0, layer);
        //-------------------------------------------------所有文字
        String[] lines = {"免费下载（不含通信费）","游戏过程中会收取部分功能费","具体资费游戏中会提示确定"};

        for (int i = 0; i < lines.length; i++) {
            // Width assumes every character is charWidth wide, so the centring holds only for
            // full-width text. Example: 11 characters at 12 px give 132, placed at x + 54 inside
            // the 240 px page.
            short textWidth = (short) (lines[i].length() * charWidth);
            Painter.drawText((byte) 4, lines[i], x + (240 - textWidth) / 2, y + 30 + 120 + i * 25, 20, 16777215, layer);
        }
        //左右翻页箭头
        // An arrow is shown only when another page exists in that direction.
        if (screenCounter != bannerNames.length - 1) {
            Painter.drawText((byte) 4, ">>", x + 240 - 2, y + 160 - 10, 24, 16777215, layer);
        }

        if (screenCounter != 0) {
            Painter.drawText((byte) 4, "<<", x + 2, y + 160 - 10, 20, 16777215, layer);
        }
        showMessages("立即下载", "返回菜单");
    }

    static void drawScrollBar(int x, int y, int height, int visible, int total, int position, int layer) {
        //visible 可显示数量，total 总数，position 当前选中下标
        if (visible >= total) {
            scrollEnabled = false;
        } else {
            scrollEnabled = true;
            // colorIndex selects from borderColors, fillColors and the thumb colours below. Each
            // has four entries, so colorIndex must stay in 0..3.
            Painter.drawRect((byte) 1, x, y, 8, height, true, 20, borderColors[colorIndex], layer);
            Painter.drawRect((byte) 1, x + 1, y + 1, 6, height - 2, true, 20, fillColors[colorIndex], layer);
            int[] thumbColors = {0x5A5A5A, 0x547A9F, 0x847137, 0x4D4E7C}; //滑块颜色
            //画滑块
            int scrollTop = y + (height - 22) * position / (total - 1);
            Painter.drawRect((byte) 1, x + 1, scrollTop, 6, 22, true, 20, thumbColors[colorIndex], layer);
            Painter.drawRect((byte) 1, x + 2, scrollTop + 2, 4, 18, true, 20, 0, layer);
        }
    }

    static void resetScroll() {
        scrollCounter = 0;
        // Restarts with a 10-frame pause, shorter than the 15 used at the end of each pass.
        pauseTimer = 10;
        textScrollOffset = 0;
    }

    /**
     * The scroll offset, counter and pause are static, so only one scrolling text animates at a
     * time. Call resetScroll when the text changes so it starts from the top.
     */
    public static void drawScrollingText(String text, int x, int y, int width, int height, int color, int layer) {

        int charsPerLine = width / charWidth; // 每行可显示的字数
        // Row height is fixed at 21 here whatever lineHeight is passed. The scroll limits below
        // use the same 21, so these must change together.
        int linesPerView = height / 21; // 可显示的行数
        // Ceiling division. Example: 25 characters at 10 per line give (25 + 9) / 10 = 3 lines.
        int lineCount = (text.length() + charsPerLine - 1) / charsPerLine; // 计算总行数

        if (lineCount <= linesPerView) {
            drawWrappedText(text, x, y, color, layer, charsPerLine, 20); //正常显示文字
        } else {
            drawWrappedTextColored(text, x, y - textScrollOffset, x, y, width, height, color, layer, charsPerLine, 20);//进行文字滚动
            if (pauseTimer > 0) {
                pauseTimer--;
                // The jump back to the top happens only when this pause runs out at the bottom.
                // The pause at the top is this same counter counting down before scrolling starts.
                if (pauseTimer == 0 && textScrollOffset >= 21 * (lineCount - linesPerView)) {
                    pauseTimer = 15;
                    scrollCounter = 0;
                    textScrollOffset = 0;
                }
            } else {
                scrollCounter++;
                // Moves one pixel per call. The end offset is 21 px per hidden line. Example: 8
                // lines with 5 visible stop at 63, after 63 calls.
                textScrollOffset = scrollCounter;
                if (textScrollOffset >= 21 * (lineCount - linesPerView)) {
                    pauseTimer = 15;
                }
            }
        }
    }

    public static void setCallback(StringUtil cb, String msg) {
        // A callback still pending runs with its own argument before it is replaced, so setting a
        // new one never drops the old one.
        runPendingCallback();
        callback = cb;
        callbackArg = msg;
    }

    public static void runPendingCallback() {
        if (callback == null) {
            return;
        }
        // The fields are cleared after invoke returns, so a callback stored from inside invoke is
        // wiped by the next two lines.
        callback.runCommand(callbackArg);
        callback = null;
        callbackArg = null;
    }

    public static void selectItem(int itemIndex) {
        // useType 2 is for battle only and 0 is never usable. Any other value stores the item
        // index and amount, resets the choice to the first hero, and switches screen.
        if (GameData.partyDefs[itemIndex].useType == 2) {
            queueText("只能在战斗使用");
        } else if (GameData.partyDefs[itemIndex].useType == 0) {
            queueText("不可使用");
        } else {
            usedItemId = itemIndex;
            targetMode = GameData.partyDefs[itemIndex].amount;
            targetIndex = 0;
            setScreen((byte) 47);
        }
    }

    public void drawTargetList(int x, int y, int layer) {
        // 选中背景
        Painter.drawRect((byte) 1, x, y + 58 + 11 + targetIndex * 25, 240, 22, true, 20, 0xFFFFCC, layer);
        Painter.drawRect((byte) 1, x, y + 58 + 12 + targetIndex * 25, 240, 20, true, 20, 0xCCCC99, layer);
        for (int i = 0; i < GameData.party.length; i++) {
            Hero hero = GameData.party[i];
            // (22 - fontHeight) / 2 centres the name vertically in the 22 px row.
            Painter.drawText((byte) 4, hero.name, x + 10, y + 58 + 11 + (22 - fontHeight) / 2 + 25 * i, 20, 0, layer);
            drawHealthBar(x + 100, y + 58 + 11 + 4 + 25 * i, layer, hero);
        }
    }

    public void enterState(int state){
        // The layout is built before the flags change, so hasLevel and pendingRedraw are set only
        // once boxes, blocks and the player element are in place.
        setLayoutIndex(state);
        hasLevel=true;
        pendingRedraw=true;
        levelSolved=false;
        gameOver=false;
    }

    public void setLayoutIndex(int idx) {
        rowCount = colCount = 8; // an 8 x 8 board in the middle of the screen
        boardX = 48;
        boardY = 80;
        int startX;
        int startY;
        // Each case sets the start point relative to boardX and boardY and replaces player through
        // setPosition. It rebuilds boxes as {kind, x, y} and blocks as {x, y}. blocks is null in
        // several cases, so readers must check for null.
        switch (idx) {
            case 0:
                startX = boardX + 32;
                startY = boardY + 112;
                setPosition(4, 64, 112);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 64, 48},
                        {0, 32, 80}, {0, 64, 80}
                };
                blocks = new short[][]{{128, 16}, {128, 48}, {128, 80}, {128, 112}};
                break;
            case 1:
                startX = boardX + 64;
                startY = boardY + 32;
                setPosition(4, 64, 48);
                boxes = new short[][]{
                        {0, 64, 64},
                        {0, 48, 80}, {0, 80, 80},
                        {0, 64, 96}
                };
                blocks = new short[][]{
                        {32, 32}, {96, 32},
                        {32, 128}, {96, 128},
                        {16, 48}, {16, 64}, {16, 80}, {16, 96}, {16, 112},
                        {112, 48}, {112, 64}, {112, 80}, {112, 96}, {112, 112}
                };
                break;
            case 2:
                startX = boardX;
                startY = boardY + 64;
                setPosition(4, 48, 64);
                boxes = new short[][]{
                        {0, 16, 64}, {0, 80, 64},
                        {0, 48, 32},
                        {0, 48, 96}
                };
                blocks = new short[][]{
                        {0, 16}, {0, 112},
                        {96, 16}, {96, 112}
                };
                break;
            case 3:
                startX = boardX + 80;
                startY = boardY + 48;
                setPosition(4, 64, 48);
                boxes = new short[][]{
                        {0, 48, 48},
                        {0, 32, 80}, {0, 80, 64},
                        {0, 64, 96}
                };
                blocks = new short[][]{
                        {0, 32},
                        {16, 16}, {0, 112},
                        {16, 128}, {96, 16},
                        {112, 32}, {96, 128}, {112, 112}
                };
                break;
            case 4:
                startX = boardX + 32;
                startY = boardY + 112;
                setPosition(4, 16, 96);
                boxes = new short[][]{
                        {0, 32, 96}, {0, 32, 48},
                        {0, 80, 48}, {0, 80, 96}
                };
                blocks = new short[][]{
                        {0, 16}, {0, 128},
                        {112, 16}, {112, 128}
                };
                break;
            case 5:
                startX = boardX + 32;
                startY = boardY + 112;
                setPosition(4, 48, 80);
                boxes = new short[][]{
                        {0, 32, 96}, {0, 32, 48},
                        {0, 80, 48}, {0, 80, 96}
                };
                blocks = new short[][]{
                        {0, 16}, {0, 128},
                        {112, 16}, {112, 128}
                };
                break;
            case 6:
                startX = boardX + 32;
                startY = boardY + 48;
                setPosition(4, 16, 48);
                boxes = new short[][]{
                        {0, 16, 64}, {0, 48, 64},
                        {0, 80, 64}, {0, 112, 64}
                };
                blocks = new short[][]{
                        {0, 16}, {0, 32}, {0, 48},
                        {64, 32}, {32, 96}, {96, 96}
                };
                break;
            case 7:
                startX = boardX + 16;
                startY = boardY + 96;
                setPosition(4, 48, 80);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 32, 64}, {0, 32, 80},
                        {0, 64, 48}, {0, 64, 64}, {0, 64, 80}
                };
                blocks = new short[][]{
                        {0, 128}, {16, 128}, {32, 128}, {48, 128},
                        {64, 128}, {80, 128}, {96, 128}, {112, 128}
                };
                break;
            case 8:
                startX = boardX + 32;
                startY = boardY + 96;
                setPosition(4, 16, 96);
                boxes = new short[][]{
                        {0, 16, 80}, {0, 32, 64},
                        {0, 48, 48}, {0, 64, 48},
                        {0, 80, 64}, {0, 96, 80}
                };
                blocks = new short[][]{
                        {0, 16}, {112, 16}, {0, 128}, {112, 128}, {112, 80}
                };
                break;
            case 9:
                startX = boardX + 32;
                startY = boardY + 48;
                setPosition(4, 48, 48);
                boxes = new short[][]{
                        {0, 48, 80}, {0, 80, 80},
                        {0, 64, 112}, {0, 96, 112}
                };
                blocks = new short[][]{
                        {0, 16}, {112, 16}, {0, 128}, {112, 112}
                };
                break;
            case 10:
                startX = boardX + 80;
                startY = boardY + 48;
                setPosition(4, 32, 96);
                boxes = new short[][]{
                        {0, 32, 48},
                        {0, 48, 48},
                        {0, 64, 48},
                        {0, 80, 64},
                        {0, 80, 80},
                        {0, 80, 96}
                };
                blocks = new short[][]{
                        {0, 16}, {0, 32}, {16, 16}, {16, 32},
                        {0, 112}, {0, 128}, {16, 112}, {16, 128},
                        {96, 16}, {96, 32}, {112, 16}, {112, 32},
                        {96, 112}, {96, 128}, {112, 112}, {112, 128}
                };
                break;
            case 11:
                startX = boardX + 64;
                startY = boardY + 112;
                setPosition(4, 48, 96);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 48, 64}, {0, 64, 64},
                        {0, 80, 48},
                        {0, 32, 96}, {0, 48, 80}, {0, 64, 80},
                        {0, 80, 96}
                };
                blocks = null;
                break;
            case 12:
                startX = boardX + 80;
                startY = boardY + 112;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {0, 16, 64}, {0, 32, 64}, {0, 48, 64}, {0, 64, 64}, {0, 80, 64},
                        {0, 48, 32}, {0, 48, 48}, {0, 48, 80}, {0, 48, 96}
                };
                blocks = null;
                break;
            case 13:
                startX = boardX + 64;
                startY = boardY + 32;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 48, 64}, {0, 32, 112}, {0, 48, 96},
                        {0, 80, 64}, {0, 96, 48}, {0, 80, 96}, {0, 96, 112}
                };
                blocks = new short[][]{
                        {16, 32}, {112, 32}, {16, 128}, {112, 128},
                        {32, 16}, {48, 16}, {64, 16}, {80, 16}, {96, 16},
                        {0, 48}, {0, 64}, {0, 80}, {0, 96}, {0, 112}
                };
                break;
            case 14:
                startX = boardX + 96;
                startY = boardY + 112;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {0, 64, 48}, {0, 48, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 96, 80},
                        {0, 48, 96}, {0, 80, 96},
                        {0, 64, 112}
                };
                blocks = new short[][]{
                        {0, 16}, {16, 16}, {32, 16}, {0, 32}, {16, 32},
                        {0, 48},
                        {0, 112}, {0, 128}, {16, 128},
                        {96, 16}, {112, 16}, {112, 32}, {112, 128}
                };
                break;
            case 15:
                startX = boardX;
                startY = boardY + 64;
                setPosition(4, 16, 64);
                boxes = new short[][]{
                        {0, 48, 48}, {0, 64, 48},
                        {0, 32, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 80, 80},
                        {0, 48, 96}, {0, 64, 96}
                };
                blocks = null;
                break;
            case 16:
                startX = boardX + 112;
                startY = boardY + 64;
                setPosition(4, 96, 64);
                boxes = new short[][]{
                        {0, 16, 32}, {0, 96, 32},
                        {0, 64, 48}, {0, 80, 48},
                        {0, 64, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 48, 80},
                        {0, 32, 96}, {0, 48, 96},
                        {0, 16, 112}, {0, 96, 112}
                };
                blocks = null;
                break;
            case 17:
                startX = boardX;
                startY = boardY + 16;
                setPosition(4, 96, 112);
                boxes = new short[][]{
                        {0, 32, 32}, {0, 80, 32},
                        {0, 16, 48}, {0, 32, 48}, {0, 48, 48}, {0, 64, 48}, {0, 80, 48}, {0, 96, 48},
                        {0, 32, 64}, {0, 48, 64}, {0, 64, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 48, 80}, {0, 64, 80}, {0, 80, 80},
                        {0, 16, 96}, {0, 32, 96}, {0, 48, 96}, {0, 64, 96}, {0, 80, 96}, {0, 96, 96},
                        {0, 32, 112}, {0, 80, 112}
                };
                blocks = null;
                break;
            case 18:
                startX = boardX + 80;
                startY = boardY + 32;
                setPosition(4, 96, 48);
                boxes = new short[][]{
                        {0, 16, 48}, {0, 32, 48}, {0, 48, 48}, {0, 64, 48}, {0, 80, 48},
                        {0, 16, 64}, {0, 80, 64},
                        {0, 16, 80}, {0, 48, 80}, {0, 80, 80},
                        {0, 16, 96}, {0, 80, 96},
                        {0, 16, 112}, {0, 32, 112}, {0, 48, 112}, {0, 64, 112}, {0, 80, 112}
                };
                blocks = null;
                break;
            case 19:
                startX = boardX + 64;
                startY = boardY + 32;
                setPosition(4, 96, 32);
                boxes = new short[][]{
                        {0, 16, 32},
                        {0, 48, 64}, {0, 64, 64},
                        {0, 48, 80}, {0, 64, 80},
                        {0, 16, 112}, {0, 96, 112}
                };
                blocks = new short[][]{
                        {80, 16}, {32, 32},
                        {0, 48}, {96, 48},
                        {16, 96}, {112, 96},
                        {80, 112}, {32, 128}
                };
                break;
            case 20:
                startX = boardX + 96;
                startY = boardY + 48;
                setPosition(4, 96, 64);
                boxes = new short[][]{
                        {2, 48, 48}, {2, 80, 64},
                        {2, 32, 80},
                        {2, 64, 96}
                };
                blocks = new short[][]{
                        {0, 16}, {16, 16}, {0, 32}, {96, 16}, {112, 16}, {112, 32},
                        {0, 112}, {0, 128}, {16, 128}, {112, 112}, {96, 128}, {112, 128}
                };
                break;
            case 21:
                startX = boardX + 16;
                startY = boardY + 64;
                setPosition(4, 48, 64);
                boxes = new short[][]{
                        {2, 32, 48}, {2, 64, 48},
                        {2, 32, 80}, {2, 64, 80}
                };
                blocks = null;
                break;
            case 22:
                startX = boardX + 80;
                startY = boardY + 80;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {2, 48, 32}, {2, 64, 32},
                        {2, 32, 48},
                        {2, 16, 64},
                        {2, 16, 80}
                };
                blocks = new short[][]{
                        {112, 80}, {112, 96},
                        {96, 112},
                        {64, 128}, {80, 128}
                };
                break;
            case 23:
                startX = boardX + 96;
                startY = boardY + 96;
                setPosition(4, 80, 96);
                boxes = new short[][]{
                        {2, 64, 48},
                        {2, 64, 64},
                        {2, 48, 80}, {2, 64, 80}, {2, 80, 80}
                };
                blocks = null;
                break;
            case 24:
                startX = boardX + 16;
                startY = boardY + 32;
                setPosition(4, 16, 48);
                boxes = new short[][]{
                        {2, 32, 48}, {2, 64, 48},
                        {2, 48, 64}, {2, 32, 80}, {2, 64, 80}
                };
                blocks = new short[][]{
                        {80, 80}
                };
                break;
            case 25:
                startX = boardX + 16;
                startY = boardY + 96;
                setPosition(4, 32, 96);
                boxes = new short[][]{
                        {2, 48, 48}, {2, 64, 48},
                        {2, 32, 64}, {2, 80, 80},
                        {2, 48, 96}, {2, 64, 96}
                };
                blocks = new short[][]{
                        {0, 16}, {16, 16}, {0, 32}, {96, 16}, {112, 16}, {112, 32},
                        {0, 112}, {0, 128}, {16, 128}, {112, 112}, {96, 128}, {112, 128}
                };
                break;
            case 26:
                startX = boardX + 80;
                startY = boardY + 80;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {2, 64, 32},
                        {2, 48, 48}, {2, 32, 64}, {2, 64, 64}, {2, 16, 80}, {2, 48, 80}
                };
                blocks = new short[][]{
                        {0, 16}, {16, 16}, {0, 32}, {112, 16}, {112, 32},
                        {0, 112}, {0, 128}, {16, 128}, {112, 112}, {96, 128}, {112, 128}
                };
                break;
            case 27:
                startX = boardX + 48;
                startY = boardY + 112;
                setPosition(4, 64, 112);
                boxes = new short[][]{
                        {2, 32, 32}, {2, 80, 32},
                        {2, 16, 48}, {2, 48, 48}, {2, 64, 48}, {2, 96, 48},
                        {2, 16, 64}, {2, 48, 64}, {2, 64, 64}, {2, 96, 64},
                        {2, 16, 80}, {2, 48, 80}, {2, 64, 80}, {2, 96, 80},
                        {2, 16, 96}, {2, 48, 96}, {2, 64, 96}, {2, 96, 96},
                        {2, 32, 112}, {2, 80, 112}
                };
                blocks = new short[][]{
                        {32, 48}, {80, 48}, {32, 96}, {80, 96}
                };
                break;
            case 28:
                startX = boardX + 48;
                startY = boardY + 112;
                setPosition(4, 64, 112);
                boxes = new short[][]{
                        {2, 32, 32}, {2, 80, 32},
                        {2, 16, 48}, {2, 48, 48}, {2, 64, 48}, {2, 96, 48},
                        {2, 16, 64}, {3, 48, 64}, {3, 64, 64}, {2, 96, 64},
                        {2, 16, 80}, {3, 48, 80}, {3, 64, 80}, {2, 96, 80},
                        {2, 16, 96}, {2, 48, 96}, {2, 64, 96}, {2, 96, 96},
                        {2, 32, 112}, {2, 80, 112}
                };
                blocks = new short[][]{
                        {32, 48}, {80, 48}, {32, 96}, {80, 96}
                };
                break;
            case 29:
                startX = boardX + 16;
                startY = boardY + 32;
                setPosition(4, 32, 32);
                boxes = new short[][]{
                        {2, 64, 32},{2, 64, 48},
                        {2, 32, 64}, {2, 48, 64}, {2, 64, 64},{2, 64, 80},{2, 64, 96}
                };
                blocks = null;
                break;
            case 30:
                startX = boardX + 16;
                startY = boardY + 32;
                setPosition(4, 16, 48);
                boxes = new short[][]{
                        {2, 32, 48},{2, 80, 48},
                        {2, 48, 64}, {2, 64, 64},{2, 48, 80},{2, 64, 80},{2, 32, 96},{2, 80, 96}
                };
                blocks = null;
                break;
            case 31:
                startX = boardX + 64;
                startY = boardY + 80;
                setPosition(4, 16, 32);
                boxes = new short[][]{
                        {2, 112, 48},
                        {3, 0, 16},{3, 0, 32},
                        {3, 16, 48},{3, 32, 48},{3, 48, 48},{3, 64, 48},{3, 80, 48},{3, 96, 48}
                };
                blocks = new short[][]{
                        {32, 96}, {96, 96},{0, 128}, {16, 128}, {32, 128}, {48, 128}, {64, 128}, {80, 128}, {96, 128}, {112, 128}
                };
                break;
            case 32:
                startX = boardX + 32;
                startY = boardY + 32;
                setPosition(4, 48, 32);
                boxes = new short[][]{
                        {2, 48, 48},{2,80,48}, {2,112,64},{2, 96, 96},
                        {3, 48, 80},{3, 48, 96},{3, 64, 80},{3, 64, 96}
                };
                blocks = new short[][]{
                        {0, 16}, {0, 32},{0, 48}, {0, 64}, {0, 80}, {0, 96}, {0, 112}, {0, 128},
                        {16, 16},{112, 16}, {16, 128}, {112, 128}
                };
                break;
            default:
                // Indices outside 0 to 32 load layout 0 and clear puzzleLevel. The return skips
                // applyElement because the recursive call already ran it.
                setLayoutIndex(0); //未知布局按第0个处理
                puzzleLevel = 0;
                return;
        }
        // Reached only after a case has assigned startX and startY.
        applyElement(startX, startY);
    }

    public void setPosition(int type, int x, int y) {
        // A new array on each call, so a reference held to the old player array keeps the old
        // values.
        player = new short[]{(short) type, (short) x, (short) y};
    }

    public void applyElement(int elementX, int elementY) {
        WorldMap.setCamera(0, 0);
        GameData.elements[GameData.currentElement].x = elementX;
        GameData.elements[GameData.currentElement].y = elementY;
        // Runs after both x and y are written, so refresh sees the complete new position.
        GameData.elements[GameData.currentElement].refresh();
    }

    byte opt;
    byte selectedPiece;
    byte pageSize = 6;
    boolean isDragging;

    public void drawStartHint(int cameraX, int cameraY, int layer) {
        drawBackdrop(cameraX, cameraY, layer);
        // SCREEN_WIDTH >> 1 is 120, the horizontal centre used by all these rows.
        Painter.drawText((byte) 4, "按任意键即可开始",
                cameraX + (SCREEN_WIDTH >> 1), cameraY + 160, 33, 0x00FF0000, layer);
    }

    public void drawPuzzleMenu(int cameraX, int cameraY, int layer) {
        String[] labels = {"继续", "重置", "作弊", "弃权"};
        for (int i = 0; i < labels.length; i++) {
            Painter.drawImage(280,
                    cameraX + 63,
                    cameraY + 107 + 25 * i,
                    20, (byte) 0, layer);
            Painter.drawText((byte) 4, labels[i],
                    cameraX + (SCREEN_WIDTH >> 1) - 20,
                    cameraY + 107 + 25 * i + (ROW_HEIGHT_ITEM - fontHeight) / 2,
                    20, screenCounter == i ? 0x00FFFFFF : 0x00656565, layer);
        }
    }

    public void handleSavePromptKey(int keyCode) {
        switch (keyCode) {
            // Up is -1 or the '2' key (50) and down is -2 or '8' (56). The cursor stays within
            // 0..1.
            case -1:
            case 50:
                screenCounter = Math.max(0, screenCounter - 1);
                break;
            case -2:
            case 56:
                screenCounter = Math.min(1, screenCounter + 1);
                break;
            // -5, -6 or the '5' key (53) confirms the row under the cursor.
            case -5:
            case -6:
            case 53:
                if (screenCounter == 0) {
                    GameData.removeItem(GameData.partyItems, GameData.partyDefs, 34, 1, true);
                    recordSlot = 0;
                    screenCounter = 0;
                    screenState = 12;
                    selectHeld = false;
                } else if (screenCounter == 1) {
                    setScreen(returnState);
                }
                break;
        }
    }

    public void drawConfirmPrompt(int cameraX, int cameraY, int layer, String message) {
        String[] labels = {"是", "否"};
        for (int i = 0; i < labels.length; i++) {
            Painter.drawImage(280,
                    cameraX + 63,
                    cameraY + 107 + 25 * i,
                    20, (byte) 0, layer);
            Painter.drawText((byte) 4, labels[i],
                    cameraX + (SCREEN_WIDTH >> 1) - 20,
                    cameraY + 107 + 25 * i + (ROW_HEIGHT_ITEM - fontHeight) / 2,
                    20, screenCounter == i ? 0x00FFFFFF : 0x00656565, layer);
        }
        // The bar sits at y + 320, and the 200 x 45 message box sits 50 px above it.
        drawBottomBar(cameraX, cameraY + 320, 5000);
        drawScrollingText(message, cameraX + 20, cameraY + 320 - 50, 200, 45, 0, layer);
    }

    static byte firstPuzzleLevel = 0;

    public void checkLevelComplete() {
        // Each call either advances a running slide or re-aims at the cell the element faces,
        // using e.direction as the direction.
        ElementState e = GameData.elements[GameData.currentElement];
        movePlayer(e.direction);

        // The level counts as solved only when no box is in state 0 or 2, that is, when every box
        // is in state 1 or 3.
        for (int i = 0; i < boxes.length; i++) {
            if (boxes[i][0] == 0 || boxes[i][0] == 2) {
                return;
            }
        }
        levelSolved = true;
        gameOver = true;
        GameData.paused = false;
        GameData.currentElement = 0;
        WorldMap.hasPendingMove = true;
        StringUtil.reset();
    }

    int rowCount;
    int colCount;

    public void movePlayer(int dir) {
        if (isDragging) {
            updateDrag();
            return;
        }
        // Directions are 0 up, 1 right, 2 down and 3 left, and any other value gives no offset.
        // Cells are 16 px.
        int dx = (dir == 1) ? 1 : (dir == 3) ? -1 : 0;
        int dy = (dir == 2) ? 1 : (dir == 0) ? -1 : 0;
        ElementState e = GameData.elements[GameData.currentElement];
        int nx = e.x + dx * 16 - boardX;
        int ny = e.y + dy * 16 - boardY;
        int boxIndex = findBoxAt(-1, nx, ny);
        if (boxIndex != -1) {
            pushBox(boxIndex, dir);
            // selectedPiece holds the box index, 99 for the player piece or -1 for nothing, so box
            // indices must stay below 99.
            selectedPiece = (byte) boxIndex;
        } else if (isPlayerAt(nx, ny)) {
            slidePlayer(dir);
            selectedPiece = 99;
        } else {
            selectedPiece = -1;
            slideToX = -1;
            slideToY = -1;
        }
    }

    short slideToX;
    short slideToY;

    public void updateDrag() {
        // Each call moves the selected piece 8 px toward slideToX/slideToY, so one 16 px cell takes two
        // calls. Slides are straight lines, so only the axis that still differs changes.
        if (selectedPiece == 99) {
            if (player[1] == slideToX && player[2] == slideToY) {
                isDragging = false;
                clearSelection();
            } else {
                // 移动
                if (slideToX == player[1]) {
                    player[2] += (slideToY - player[2] > 0) ? 8 : -8;
                } else {
                    player[1] += (slideToX - player[1] > 0) ? 8 : -8;
                }
                // Only whole-cell positions match a box exactly, so each box the player piece
                // passes over is hit once.
                toggleBoxState(findBoxAt(-1, player[1], player[2]));
            }
        } else {
            if (boxes[selectedPiece][1] == slideToX && boxes[selectedPiece][2] == slideToY) {
                isDragging = false;
                clearSelection();
            } else {
                if (slideToX == boxes[selectedPiece][1]) {
                    boxes[selectedPiece][2] += (slideToY - boxes[selectedPiece][2] > 0) ? 8 : -8;
                } else {
                    boxes[selectedPiece][1] += (slideToX - boxes[selectedPiece][1] > 0) ? 8 : -8;
                }
            }
        }
    }

    public void pushBox(int i, int dir) {
        int dx = (dir == 1) ? 1 : (dir == 3) ? -1 : 0;
        int dy = (dir == 2) ? 1 : (dir == 0) ? -1 : 0;
        slideToX = boxes[i][1];
        slideToY = boxes[i][2];

        // The box keeps sliding one cell at a time until the next cell is outside the area or
        // holds another box, the player piece or a blocks entry.
        while (isInsideArea(boardX + boxes[i][1] + dx * 16, boardY + boxes[i][2] + dy * 16)) {
            if (canBoxMove(i, dx, dy)) {
                boxes[i][1] += dx * 16;
                boxes[i][2] += dy * 16;
            } else {
                break;
            }
        }
        // The box is put back on its start cell and slideToX/slideToY keep the cell where it will stop,
        // so updateDrag can animate toward that cell. If nothing moved, prev equals the current
        // spot and the drag ends on its first step.
        if (!(slideToX == boxes[i][1] && slideToY == boxes[i][2])) {
            short tx = slideToX;
            slideToX = boxes[i][1];
            boxes[i][1] = tx;
            short ty = slideToY;
            slideToY = boxes[i][2];
            boxes[i][2] = ty;
        }
    }

    public void slidePlayer(int dir) {
        int dx = (dir == 1) ? 1 : (dir == 3) ? -1 : 0;
        int dy = (dir == 2) ? 1 : (dir == 0) ? -1 : 0;
        slideToX = player[1];
        slideToY = player[2];
        boolean jumped = false;
        // step over every occupied cell in the way
        while (!isCellFree(dx, dy)) {
            jumped = true;
            player[1] += dx * 16;
            player[2] += dy * 16;
        }

        // A jump needs one more cell inside the area to land on, and without room the piece
        // returns to its start. With no occupied neighbour, jumped stays false and the piece does not
        // move.
        if (jumped) {
            if (isInsideArea(boardX + player[1] + dx * 16, boardY + player[2] + dy * 16)) {
                player[1] += dx * 16;
                player[2] += dy * 16;
            } else {
                player[1] = slideToX;
                player[2] = slideToY;
            }
        }
        // This is the same swap as in pushBox: the piece stays put and prev holds where the slide
        // ends.
        if (!(slideToX == player[1] && slideToY == player[2])) {
            short tx = slideToX;
            slideToX = player[1];
            player[1] = tx;
            short ty = slideToY;
            slideToY = player[2];
            player[2] = ty;
        }
    }

    public void clearSelection() {
        slideToX = -1;
        slideToY = -1;
        selectedPiece = -1;
    }

    void toggleBoxState(int i) {
        if (i == -1)
            return;
        // State 0 or 1 ends as 1, 2 flips to 3 and 3 flips back to 2, and any other value is left
        // alone.
        if (boxes[i][0] == 0 || boxes[i][0] == 1) {
            boxes[i][0] = 1;
        }
        else if (boxes[i][0] == 2 || boxes[i][0] == 3) {
            boxes[i][0] = (short) ((boxes[i][0] == 2) ? 3 : 2);
        }
    }

    public void drawPuzzleBoard(int cameraX, int cameraY, int layer) {
        drawBackdrop(cameraX, cameraY, layer);
        drawBoxes(cameraX, cameraY, layer);
        drawPlayer(cameraX, cameraY, layer);
        drawBlocks(cameraX, cameraY, layer);
        drawWalls(cameraX, cameraY, layer);
        // The caption is not shown on screen 84.
        if (levelSolved && screenState != 84) {
            game.drawCaption(cameraX, cameraY, "顺利过关");
        }
    }

    public void drawBackdrop(int cameraX, int cameraY, int layer) {
        Painter.drawImage(284, cameraX, cameraY, 20, (byte) 0, layer);
    }

    public void drawBoxes(int cameraX, int cameraY, int layer) {
        if (boxes == null)
            return;
        for (int i = 0; i < boxes.length; i++) {
            int bx = boxes[i][1] + boardX;
            int by = boxes[i][2] + boardY;
            short mode = boxes[i][0];
            // Modes 1 and 3 alternate source x between 16 and 32 every two frames, and modes 0 and
            // 2 use x 0. Modes 0 and 1 read source row 0, modes 2 and 3 row 24.
            int frame = (mode == 1 || mode == 3) ? ((GameMIDlet.frameCount % 4) / 2 + 1) * 16 : 0;
            Painter.drawRegion(76, cameraX + bx, cameraY + by, frame, mode / 2 * 24, 16, 24, 36,
                    (byte) 0, layer + by + 30);
        }
    }

    public void drawPlayer(int cameraX, int cameraY, int layer) {
        if (player == null)
            return;
        // There are four frames 12 px apart (0, 12, 24, 36), each held for two ticks.
        int frame = (GameMIDlet.frameCount % 8) / 2 * 12;
        Painter.drawRegion(73, cameraX + player[1] + boardX + 3, cameraY + player[2] + boardY - 3, frame, 0, 12, 37, 36,
                (byte) 0, layer + player[2] + boardY + 30);
    }

    public void drawBlocks(int cameraX, int cameraY, int layer) {
        if (blocks == null)
            return;
        for (int i = 0; i < blocks.length; i++) {
            Painter.drawImage(231, cameraX + blocks[i][0] + boardX, cameraY + blocks[i][1] + boardY, 36,
                    (byte) 0, layer + blocks[i][1] + boardY + 30);
        }
    }

    public void drawWalls(int cameraX, int cameraY, int layer) {
        int rx = boardX + colCount * 16;
        for (int i = 0; i < rowCount; i++) {
            int ry = boardY + i * 16 + 16;
            Painter.drawImage(231, cameraX + rx, cameraY + ry, 36,
                    (byte) 0, layer + ry + 30);
        }
    }

    /**
     * Y values mark a cell's bottom edge, so y runs from 15 to rowCount*16 and x from 0 to
     * colCount*16 - 16, both on top of the base and camera.
     */
    public boolean isInsideArea(int rx, int ry) {
        if (rx < boardX + WorldMap.cameraX || rx > boardX + WorldMap.cameraX + colCount * 16 - 16)
            return false;
        if (ry < boardY + WorldMap.cameraY + 16 - 1 || ry > boardY + WorldMap.cameraY + rowCount * 16)
            return false;
        return true;
    }

    public boolean isFree(int rx, int ry) {
        return (findBoxAtPoint(rx, ry) == -1)
                && (findPlayerAt(rx, ry) == -1)
                && (findBlockAt(rx, ry) == -1);
    }

    public int findBoxAtPoint(int rx, int ry) {
        if (boxes == null)
            return -1;
        for (int i = 0; i < boxes.length; i++) {
            int bx = boxes[i][1] + boardX;
            int by = boxes[i][2] + boardY;
            // A point hits when x is in [left, left+16) and y lies strictly between bottom-16 and
            // bottom, because the stored y is the bottom edge.
            if (rx >= bx && rx < bx + 16 && ry < by && ry > by - 16)
                return i;
        }
        return -1;
    }

    public int findPlayerAt(int rx, int ry) {
        if (player == null)
            return -1;
        int px = player[1] + boardX;
        int py = player[2] + boardY;
        if (rx >= px && rx < px + 16 && ry < py && ry > py - 16)
            return 0;
        return -1;
    }

    public int findBlockAt(int rx, int ry) {
        if (blocks == null)
            return -1;
        for (int i = 0; i < blocks.length; i++) {
            int tx = blocks[i][0] + boardX;
            int ty = blocks[i][1] + boardY;
            // This returns 0 for any hit, not the entry index. findBlockIndex gives the index.
            if (rx >= tx && rx < tx + 16 && ry < ty && ry > ty - 16)
                return 0;
        }
        return -1;
    }

    /** ========= 工具方法 ========= **/
    boolean isCellFree(int dx, int dy) {
        int nx = player[1] + dx * 16;
        int ny = player[2] + dy * 16;
        if (findBlockIndex(nx, ny) != -1)
            return false;
        if (findBoxAt(-1, nx, ny) != -1)
            return false;
        return true;
    }

    boolean canBoxMove(int i, int dx, int dy) {
        int nx = boxes[i][1] + dx * 16;
        int ny = boxes[i][2] + dy * 16;
        return (findBoxAt(i, nx, ny) == -1) && !isPlayerAt(nx, ny) && (findBlockIndex(nx, ny) == -1);
    }

    int findBoxAt(int exclude, int rx, int ry) {
        for (int i = 0; i < boxes.length; i++) {
            if (exclude == i)
                continue;
            if (rx == boxes[i][1] && ry == boxes[i][2])
                return i;
        }
        return -1;
    }

    boolean isPlayerAt(int rx, int ry) {
        return (rx == player[1] && ry == player[2]);
    }

    int findBlockIndex(int rx, int ry) {
        if (blocks == null)
            return -1;
        for (int i = 0; i < blocks.length; i++)
            if (rx == blocks[i][0] && ry == blocks[i][1])
                return i;
        return -1;
    }

    public void clearLevel() {
        boxes = null;
        player = null;
        blocks = null;
        isDragging = false;
        hasLevel = false;
    }

    public void centerView() {
        game.updateScene();
        // The +8 and -8 aim at the middle of the element's 16 px cell, whose y is its bottom edge.
        WorldMap.cameraX = GameData.worldMap.clampX(GameData.elements[GameData.currentElement].x + 8);
        WorldMap.cameraY = GameData.worldMap.clampY(GameData.elements[GameData.currentElement].y - 8);
    }

    public void armDrag() {
        // A slide starts only after movePlayer picked a piece and stored a target. slideToX and slideToY
        // both at -1 mean there is no target.
        if (selectedPiece != -1 && (slideToX != -1 || slideToY != -1)) {
            isDragging = true;
        }
    }

    public void handlePuzzleKey(int keyCode) {
        // After a solve, any key leaves the puzzle.
        if (levelSolved) {
            centerView();
            clearLevel();
            // This uses puzzleLevel before finishPuzzleLevel raises it. finishPuzzleLevel needs
            // levelSolved, which clearLevel leaves set. If more levels are left in the range, play
            // goes to screen 84, otherwise to 13.
            if (lastPuzzleLevel > puzzleLevel) {
                setScreen((byte) 84);
            } else {
                setScreen((byte) 13);
            }
            finishPuzzleLevel();
            return;
        }

        ElementState e = GameData.elements[GameData.currentElement];
        e.applyAction(keyCode);

        switch (keyCode) {
            case -6:
            case -5:
            case 53:
                armDrag();
                break;
            case -7:
                setScreen((byte) 82);
                break;
        }
    }

    public void handleSkipLevelKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                screenCounter = Math.max(0, screenCounter - 1);
                break;
            case -2:
            case 56:
                screenCounter = Math.min(1, screenCounter + 1);
                break;
            case -5:
            case -6:
            case 53:
                if (screenCounter == 0) {
                    // Skipping costs 5000 coins and counts as a solve. levelSolved must be set before
                    // finishPuzzleLevel, which returns early otherwise.
                    GameData.gold -= 5000;
                    queueText("#B失去#A5000两");
                    levelSolved = true;
                    gameOver = true;
                    centerView();
                    clearLevel();
                    setScreen((byte) 84);
                    finishPuzzleLevel();
                } else if (screenCounter == 1) {
                    setScreen((byte) 82);
                }
                break;
        }
    }

    public void handleContinueKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                screenCounter = Math.max(0, screenCounter - 1);
                break;

            case -2:
            case 56:
                screenCounter = Math.min(1, screenCounter + 1);
                break;

            case -5:
            case -6:
            case 53:
                if (screenCounter == 0) {
                    if (lastPuzzleLevel > puzzleLevel) {
                        setScreen((byte) 80);
                    } else {
                        setScreen((byte) 13);
                    }
                } else if (screenCounter == 1) {
                    setScreen((byte) 13);
                }
                break;
        }
    }

    public void finishPuzzleLevel() {
        if (!levelSolved)
            return;
        // reward per level: {list kind, entry id}
        byte[][] routes = new byte[][] {{0, 0}, {6, 0}, {1, 36},
                {1, 26}, {1, 28}, {1, 30},
                {1, 23},
                {1, 24},
                {1, 25}, {5, 15}, {3, 6}, {5, 14},
                {6, 0}, {1, 22}, {3, 72},
                {5, 14}, {3, 37}, {5, 15},
                {5, 14},
                {5, 15},
                {1, 19},
                {6, 0}, {6, 0}, {5, 15},
                {5, 14},
                {5, 15},
                {5, 14},
                {3, 47}, {5, 15},
                {5, 14},
                {5, 15},
                {5, 14}, {6, 0}};
        byte action = routes[puzzleLevel][0];
        byte index = routes[puzzleLevel][1];
        switch (action) {
            case 1:
                GameData.addItem(GameData.partyItems, GameData.partyDefs, index, 1, true);
                break;
            case 3:
                GameData.addItem(GameData.tools, GameData.toolDefs, index, 1, true);
                break;
            case 5:
                GameData.addItem(GameData.ownedItems, GameData.treasures, index, 1, true);
                break;
        }
        // The ranges 2..11, 13..22 and 24..33 each have their own counter in progress, capped at
        // 9. A solve raises that counter and puzzleLevel together, so the reward above belongs to
        // the level just solved.
        if (puzzleLevel >= 2 && puzzleLevel <= 11 && ResourceLoader.progress[0xB6] < 9) {
            ++ResourceLoader.progress[0xB6];
            puzzleLevel += 1;
        } else if (puzzleLevel <= 22 && puzzleLevel >= 13 && ResourceLoader.progress[0xB7] < 9) {
            ResourceLoader.progress[0xB7] += 1;
            puzzleLevel += 1;
        }

        if (puzzleLevel >= 24 && puzzleLevel <= 33 && ResourceLoader.progress[0xB8] < 9) {
            ResourceLoader.progress[0xB8] += 1;
            puzzleLevel += 1;
        }

    }

    public void handlePuzzleMenuKey(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                screenCounter = Math.max(0, screenCounter - 1);
                break;
            case -2:
            case 56:
                // This menu has four options, so the cursor runs 0..3.
                screenCounter = Math.min(3, screenCounter + 1);
                break;
            case -7:
                setScreen((byte) 81);
                break;
            case -5:
            case -6:
            case 53:
                if (screenCounter == 0) {
                    setScreen((byte) 81);
                } else if (screenCounter == 1) {
                    clearLevel();
                    setScreen((byte) 80);
                } else if (screenCounter == 2) {
                    // 5000 coins or more open the confirmation screen.
                    if (GameData.gold >= 5000) {
                        setScreen((byte) 83);
                        return;
                    }
                    // Below that amount, a nonzero SmsPayment.remaining entry for kind 1 shows the
                    // shortage, and otherwise item kind 3 is bought.
                    if (SmsPayment.remaining[currentScreen.indexOfKind(1)] != 0) {
                        queueText("金钱不足5000");
                        return;
                    }
                    buyItem(3);
                } else {
                    centerView();
                    clearLevel();
                    setScreen((byte) 13);
                    levelSolved = false;
                }
                break;
        }
    }

    public void routeKey(int keycode) {
        game.handleKey(keycode);
    }

    public static void usePair(int start, int end) {
        firstPuzzleLevel = (byte) start;
        lastPuzzleLevel = (byte) end;
        // Ranged pairs resume at start plus the saved counter, so start 2 with progress[0xB6] at 3
        // gives route 5.
        if (start == 2 && end == 11) {
            puzzleLevel = ResourceLoader.progress[0xB6] + start;
        }
        if (start == 13 && end == 22) {
            puzzleLevel = ResourceLoader.progress[0xB7] + start;
        }
        if (start == 24 && end == 33) {
            puzzleLevel = ResourceLoader.progress[0xB8] + start;
        }
        // A single-level pair always uses its own route.
        if (end == start) {
            puzzleLevel = start;
        }
        GameData.rememberPlace(GameData.elements[GameData.currentElement].x,
                GameData.elements[GameData.currentElement].y,
                GameData.elements[GameData.currentElement].direction,
                GameData.elements[GameData.currentElement].kind);
        setScreen((byte) 80);
    }

    static void buyItem(int variant) {
        currentScreen.selectIndex(currentScreen.indexOfKind(variant));
    }

    /** The bottom edge of a full-screen panel whose top-left is x, y. */
    void drawFooter(int x, int y, int layer) {
        Painter.drawRect((byte) 1, x, y + 320 - 4, 240, 4, true, 20, borderColors[colorIndex], layer);
    }

    /** A 16 px item or skill icon from the icon sheet. */
    void drawIcon(int x, int y, int anchor, int layer, int iconId) {
        Painter.drawRegion(303, x, y, iconId * 16, 0, 16, 16, anchor, (byte) 0, layer);
    }

    /** The name, level and description of an equipment row {def, type, level, ...} in the bar below a list. */
    void drawItemDetail(short[] entry, int x, int y, int layer) {
        if (entry == null || entry[0] < 0 || entry[0] >= GameData.itemDefs.length)
            return;
        ItemDef def = GameData.itemDefs[entry[0]];
        Painter.drawText((byte) 4, def.name + "+" + (entry[2] + 1), x + 8, y + 8, 20, 0xFFFFFF, layer);
        drawWrappedText(def.description, x + 8, y + 8 + fontHeight + 4, 0xFFFFFF, layer, 13, 20);
    }

    /** The bag (states 31, 43, 47): the list of listMode, six rows from topRow, and the chosen item's text. */
    void drawTabbedPage(int x, int y, int layer) {
        drawBackground(x, y);
        String[] tabs = { "物品", "装备", "秘籍", "材料", "宝物" };
        for (int i = 0; i < tabs.length; i++)
            Painter.drawText((byte) 4, tabs[i], x + 24 + i * 48, y + 20, 17, i == listMode ? 0xFF0000 : 0xFFFFFF, layer);
        drawFramedPanel(x, y + 35, 240, 6, layer, true, true);
        Painter.drawRect((byte) 1, x, y + 35 + 11 + cursorIndex * 25, 240, 22, true, 20, 16777164, layer);
        String text = "";
        for (int i = 0; displayList != null && i < 6 && i + topRow < displayList.size(); i++) {
            short[] row = (short[]) displayList.elementAt(i + topRow);
            ItemDef def = displayTable[row[0]];
            drawIcon(x + 8, y + 35 + 14 + 25 * i, 20, layer, def.iconId);
            String count = displayTable == GameData.itemDefs ? "+" + (row[2] + 1) : "x" + row[1];
            Painter.drawText((byte) 4, def.name, x + 30, y + 35 + 11 + (22 - fontHeight) / 2 + 25 * i, 20, 0, layer);
            Painter.drawText((byte) 4, count, x + 225, y + 35 + 11 + (22 - fontHeight) / 2 + 25 * i, 24, 0, layer);
            if (i == cursorIndex)
                text = def.description;
        }
        if (displayList != null)
            drawScrollBar(x + 240 - 8, y + 35 + 10, 6 * 25 - 2, 6, displayList.size(), cursorIndex + topRow, layer);
        drawBottomBar(x, y + 320 - 11, layer);
        drawWrappedText(text, x + 8, y + 320 - 11 - 66 + 6, 0xFFFFFF, layer, 13, 20);
        drawFooter(x, y, layer);
    }

    /** The priced list of a master or a shop (states 38, 49): six rows from topRow, prices at pricePercent percent. */
    void drawListPage(int x, int y, int layer) {
        drawFramedPanel(x, y + 35, 240, 6, layer, true, true);
        Painter.drawRect((byte) 1, x, y + 35 + 11 + cursorIndex * 25, 240, 22, true, 20, 16777164, layer);
        String text = "";
        for (int i = 0; i < 6 && i + topRow < displayList.size(); i++) {
            short[] row = (short[]) displayList.elementAt(i + topRow);
            ItemDef def = displayTable[row[0]];
            int price = def.price * pricePercent / 100;
            if (row.length > 2)
                price = price * (100 + row[2] * 20) / 100;
            int textY = y + 35 + 11 + (22 - fontHeight) / 2 + 25 * i;
            drawIcon(x + 8, textY - 2, 20, layer, def.iconId);
            Painter.drawText((byte) 4, def.name, x + 30, textY, 20, 0, layer);
            Painter.drawText((byte) 4, price + "两", x + 225, textY, 24, 0, layer);
            if (i == cursorIndex)
                text = def.description;
        }
        Painter.drawText((byte) 4, "金钱:" + GameData.gold, x + 120, y + 20, 17, 0xFFFFFF, layer);
        drawBottomBar(x, y + 320 - 11, layer);
        drawWrappedText(text, x + 8, y + 320 - 11 - 66 + 6, 0xFFFFFF, layer, 13, 20);
        drawFooter(x, y, layer);
    }

    /** Sets up the price panel (39) for skill row i of the list: one skill, nothing owned yet. */
    void selectSkill(int i) {
        selectShopItem(i);
    }

    /**
     * The leader learns the chosen skill for the listed price. Short of money, the money pay point
     * takes over (screen 110, which returns here).
     */
    void learnSelectedSkill() {
        short[] entry = (short[]) displayList.elementAt(chosenIndex);
        int price = displayTable[entry[0]].price * pricePercent / 100;
        Hero learner = GameData.party[0];
        if (!GameData.canLearn(learner, entry[0])) {
            queueText("已掌握" + displayTable[entry[0]].name);
        } else if (GameData.gold < price) {
            SmsPayment.currentIndex = currentScreen.indexOfKind(3);
            setScreen((byte) 110);
        } else if (learner.skills != null && learner.skills.length >= learner.insight / 10) {
            queueText(learner.name + "的武功已满");
        } else {
            GameData.gold -= price;
            learner.learnSkill((byte) entry[0], learner.skills == null ? 0 : learner.skills.length, false);
            queueText(learner.name + "学会了#B" + displayTable[entry[0]].name);
        }
    }

    /** Shows the recruit under the cursor: he is built, so that his level gives his price. */
    void previewRecruit(byte heroId) {
        currentHero = new Hero();
        currentHero.init(heroId, false, false, (byte) 0);
    }

    /** The recruit list (62): the heroes who would join, their price, and the one under the cursor. */
    void drawRecruitPage(int x, int y, int layer) {
        drawBackground(x, y);
        drawFramedPanel(x, y + 35, 240, 4, layer, true, true);
        Painter.drawRect((byte) 1, x, y + 35 + 11 + recruitCursor * 25, 240, 22, true, 20, 16777164, layer);
        for (int i = 0; GameData.recruitPool != null && i < recruitRows && i + recruitOffset < GameData.recruitPool.length; i++) {
            int id = GameData.recruitPool[i + recruitOffset];
            int textY = y + 35 + 11 + (22 - fontHeight) / 2 + 25 * i;
            Painter.drawText((byte) 4, GameData.heroNames[id], x + 20, textY, 20, 0, layer);
            Painter.drawText((byte) 4, StringUtil.parseInt(GameData.heroRows[id][8]) * 50 + "两", x + 225, textY, 24, 0, layer);
        }
        if (currentHero != null)
            Painter.drawText((byte) 4, currentHero.name + " " + currentHero.title + " 气血" + currentHero.maxHp + " 力量" + currentHero.strength,
                    x + 8, y + 200, 20, 0xFFFFFF, layer);
        Painter.drawText((byte) 4, "金钱:" + GameData.gold, x + 120, y + 20, 17, 0xFFFFFF, layer);
        drawFooter(x, y, layer);
    }

    /** The upgrade list (64): each piece with its level, the price of the next level and the tool it needs. */
    void drawUpgradePage(int x, int y, int layer) {
        drawBackground(x, y);
        drawFramedPanel(x, y + 35, 240, 6, layer, true, true);
        Painter.drawRect((byte) 1, x, y + 35 + 11 + cursorIndex * 25, 240, 22, true, 20, 16777164, layer);
        for (int i = 0; i < 6 && i + topRow < displayList.size(); i++) {
            short[] row = (short[]) displayList.elementAt(i + topRow);
            ItemDef def = GameData.itemDefs[row[0]];
            int textY = y + 35 + 11 + (22 - fontHeight) / 2 + 25 * i;
            boolean hasTool = ((short[]) upgradeTools.elementAt(i + topRow))[0] != -1;
            Painter.drawText((byte) 4, def.name + "+" + (row[2] + 1), x + 8, textY, 20, 0, layer);
            Painter.drawText((byte) 4, GameData.toolDefs[def.typeIndex].name, x + 120, textY, 20, hasTool ? 0 : 0xC00000, layer);
            Painter.drawText((byte) 4, def.price * (row[2] + 1) * 10 / 100 + "两", x + 232, textY, 24, 0, layer);
        }
        Painter.drawText((byte) 4, "金钱:" + GameData.gold, x + 120, y + 20, 17, 0xFFFFFF, layer);
        drawFooter(x, y, layer);
    }

    /** The two-choice box's second answer: the team and wagon (63). */
    void showTeamList() {
        setScreen((byte) 63);
    }

    /** The two-choice box's second answer: the screen an event named. */
    void openScreen(int tab) {
        setScreen((byte) tab);
    }
}
