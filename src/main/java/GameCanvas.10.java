import javax.microedition.lcdui.Canvas;

/**
 * Canvas for the download page, item target list, scroll bar, scrolling text, a single pending
 * callback and the numbered layouts 0 to 32. Most state is static and shared by every caller.
 */
public final class GameCanvas extends Canvas {
    public static int fontHeight = fontNormal.getHeight(); // 字符高度，含行距
    public static int charWidth = fontNormal.stringWidth("猪"); // 单个中文字符宽度
    protected static final byte FLAG_P = 35;
    protected static final byte FLAG_W = 40;
    protected static final byte FLAG_A = 70;
    static int cursorIndex2 = 0; //当前选中项的下标
    GameData game;
    byte maxRows = 6;
    static int[] borderColors = {0x572E0B, 0x304D61, 0x36603C, 0x694660};
    static int[] fillColors = {0xCD975A, 0xAEF1F3, 0xE7F3AE, 0xE4D9E2};
    static int colorIndex = 0;
    public static final byte MODE_NONE = 0;
    static String[] hintTexts;
    static boolean scrollEnabled = false;
    byte[] cellFlags;
    public static final int LEVEL_LIMIT = 11;
    byte[] archiveIds;
    String[] bannerNames;
    short[] fontOffsets;
    static byte pauseTimer = 15; //滚动开始前和到底后的停顿帧数
    static int scrollOffset3;//滚动文字 页面 偏移量 y轴方向有效
    static int scrollCounter;
    static StringUtil callback;
    static String callbackArg;
    static int pendingAction;
    static int pendingCount;
    static int selectedCharIndex;
    static int pendingRoute = 0;
    int baseX2;
    int baseY;
    static boolean hasLevel = false;
    static boolean pendingRedraw = false;
    short[][] boxes;
    short[] player;
    short[][] cells;
    static boolean isPaused = false;
    static boolean gameOver = false;


    public void drawPageFrame(int x, int y, int alpha) {
        GameData game = this.game;
        GameData.drawBackground(0, alpha);
        byte banner = 4;
        // cursorIndex2 indexes both bannerNames and fontOffsets, so the two arrays need the same
        // length.
        String title = bannerNames[cursorIndex2];
        int bannerX = x + 120;
        int bannerY = y + 15;
        Painter.drawString(banner, title, bannerX, bannerY, 33, 16777215, alpha);
        Painter.drawImage(fontOffsets[cursorIndex2], x + 32, y + 30, 20, (byte) 0, alpha);
        //-------------------------------------------------所有文字
        String[] lines = {"免费下载（不含通信费）","游戏过程中会收取部分功能费","具体资费游戏中会提示确定"};

        for (int i = 0; i < lines.length; i++) {
            // Width assumes every character is charWidth wide, so the centring holds only for
            // full-width text. Example: 11 characters at 12 px give 132, placed at x + 54 inside
            // the 240 px page.
            short textWidth = (short) (lines[i].length() * charWidth);
            byte banner4banners = 4;
            String banner4 = lines[i];
            Painter.drawString(banner4banners, banner4, x + (240 - textWidth) / 2, y + 30 + 120 + i * 25, 20, 16777215, alpha);
        }
        //左右翻页箭头
        byte X_index = 4;
        // An arrow is shown only when another page exists in that direction.
        if (cursorIndex2 != bannerNames.length - 1) {
            Painter.drawString(X_index, ">>", x + 240 - 2, y + 160 - 10, 24, 16777215, alpha);
        }

        if (cursorIndex2 != 0) {
            Painter.drawString(X_index, "<<", x + 2, y + 160 - 10, 20, 16777215, alpha);
        }
        showMessages("立即下载", "返回菜单");
    }

    static void drawScrollBar(int x, int y, int height, int visible, int total, int position, int alpha) {
        //visible 可显示数量，total 总数，position 当前选中下标
        if (visible >= total) {
            scrollEnabled = false;
        } else {
            scrollEnabled = true;
            // colorIndex selects from borderColors, fillColors and the thumb colours below. Each
            // has four entries, so colorIndex must stay in 0..3.
            Painter.fillRect((byte) 1, x, y, 8, height, true, 20, borderColors[colorIndex], alpha);
            Painter.fillRect((byte) 1, x + 1, y + 1, 6, height - 2, true, 20, fillColors[colorIndex], alpha);
            int[] thumbColors = {0x5A5A5A, 0x547A9F, 0x847137, 0x4D4E7C}; //滑块颜色
            //画滑块
            int scrollTop = y + (height - 22) * position / (total - 1);
            Painter.fillRect((byte) 1, x + 1, scrollTop, 6, 22, true, 20, thumbColors[colorIndex], alpha);
            Painter.fillRect((byte) 1, x + 2, scrollTop + 2, 4, 18, true, 20, 0, alpha);
        }
    }

    static void resetScroll() {
        scrollCounter = 0;
        // Restarts with a 10-frame pause, shorter than the 15 used at the end of each pass.
        pauseTimer = 10;
        scrollOffset3 = 0;
    }

    /**
     * The scroll offset, counter and pause are static, so only one scrolling text animates at a
     * time. Call resetScroll when the text changes so it starts from the top.
     */
    public static void drawScrollingText(String text, int x, int y, int width, int height, int lineHeight, int alpha) {

        int charsPerLine = width / charWidth; // 每行可显示的字数
        // Row height is fixed at 21 here whatever lineHeight is passed. The scroll limits below
        // use the same 21, so these must change together.
        int linesPerView = height / 21; // 可显示的行数
        // Ceiling division. Example: 25 characters at 10 per line give (25 + 9) / 10 = 3 lines.
        int lineCount = (text.length() + charsPerLine - 1) / charsPerLine; // 计算总行数

        if (lineCount <= linesPerView) {
            drawTextBlock(text, x, y, lineHeight, alpha, charsPerLine, 20); //正常显示文字
        } else {
            drawWrappedTextColored(text, x, y - scrollOffset3, x, y, width, height, lineHeight, alpha, charsPerLine, 20);//进行文字滚动
            if (pauseTimer > 0) {
                pauseTimer--;
                // The jump back to the top happens only when this pause runs out at the bottom.
                // The pause at the top is this same counter counting down before scrolling starts.
                if (pauseTimer == 0 && scrollOffset3 >= 21 * (lineCount - linesPerView)) {
                    pauseTimer = 15;
                    scrollCounter = 0;
                    scrollOffset3 = 0;
                }
            } else {
                scrollCounter++;
                // Moves one pixel per call. The end offset is 21 px per hidden line. Example: 8
                // lines with 5 visible stop at 63, after 63 calls.
                scrollOffset3 = 1 * scrollCounter;
                if (scrollOffset3 >= 21 * (lineCount - linesPerView)) {
                    pauseTimer = 15;
                }
            }
        }
    }

    public static void setCallback(StringUtil cb, String msg) {
        // A callback still pending runs with its own argument before it is replaced, so setting a
        // new one never drops the old one.
        flushDialog();
        callback = cb;
        callbackArg = msg;
    }

    public static void flushDialog() {
        if (callback == null) {
            return;
        }
        // The fields are cleared after invoke returns, so a callback stored from inside invoke is
        // wiped by the next two lines.
        callback.invoke(callbackArg);
        callback = null;
        callbackArg = null;
    }

    public static void selectItem(int itemIndex) {
        // useType 2 is for battle only and 0 is never usable. Any other value stores the item
        // index and amount, resets the choice to the first hero, and switches screen.
        if (GameData.items[itemIndex].useType == 2) {
            queueText("只能在战斗使用");
        } else if (GameData.items[itemIndex].useType == 0) {
            queueText("不可使用");
        } else {
            pendingAction = itemIndex;
            pendingCount = GameData.items[itemIndex].amount;
            selectedCharIndex = 0;
            setScreen((byte) 47);
        }
    }

    public void drawItemList2(int x, int y, int alpha) {
        int x2 = x + 0;
        int y2 = y + 0;
        // 选中背景
        Painter.fillRect((byte) 1, x2, y2 + 58 + 11 + selectedCharIndex * 25, 240, 22, true, 20, 0xFFFFCC, alpha);
        Painter.fillRect((byte) 1, x2, y2 + 58 + 12 + selectedCharIndex * 25, 240, 20, true, 20, 0xCCCC99, alpha);
        byte idx = 0;
        for (int i = 0; i < GameData.heroes.length; i++) {
            GameData game = this.game;
            Hero hero = GameData.heroes[i];
            // (22 - fontHeight) / 2 centres the name vertically in the 22 px row.
            Painter.drawString((byte) 4, hero.name, x2 + 10, y2 + 58 + 11 + (22 - fontHeight) / 2 + 25 * idx, 20, 0, alpha);
            drawHealthBar(x2 + 100, y2 + 58 + 11 + 4 + 25 * idx, alpha, hero);
            idx++;
        }
    }

    public void enterState(int state){
        // The layout is built before the flags change, so hasLevel and pendingRedraw are set only
        // once boxes, cells and the player element are in place.
        setLayoutIndex(state);
        hasLevel=true;
        pendingRedraw=true;
        isPaused=false;
        gameOver=false;
    }

    public void setLayoutIndex(int idx) {
        int offsetX = 0;
        int offsetY = 0;
        int startX;
        int startY;
        // Each case sets the start point relative to baseX2 and baseY and replaces player through
        // setPosition. It rebuilds boxes as {kind, x, y} and cells as {x, y}. cells is null in
        // several cases, so readers must check for null.
        switch (idx) {
            case 0:
                startX = baseX2 + 32;
                startY = baseY + 112;
                setPosition(4, 64, 112);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 64, 48},
                        {0, 32, 80}, {0, 64, 80}
                };
                cells = new short[][]{{128, 16}, {128, 48}, {128, 80}, {128, 112}};
                break;
            case 1:
                startX = baseX2 + 64;
                startY = baseY + 32;
                setPosition(4, 64, 48);
                boxes = new short[][]{
                        {0, 64, 64},
                        {0, 48, 80}, {0, 80, 80},
                        {0, 64, 96}
                };
                cells = new short[][]{
                        {32, 32}, {96, 32},
                        {32, 128}, {96, 128},
                        {16, 48}, {16, 64}, {16, 80}, {16, 96}, {16, 112},
                        {112, 48}, {112, 64}, {112, 80}, {112, 96}, {112, 112}
                };
                break;
            case 2:
                startX = baseX2;
                startY = baseY + 64;
                setPosition(4, 48, 64);
                boxes = new short[][]{
                        {0, 16, 64}, {0, 80, 64},
                        {0, 48, 32},
                        {0, 48, 96}
                };
                cells = new short[][]{
                        {0, 16}, {0, 112},
                        {96, 16}, {96, 112}
                };
                break;
            case 3:
                startX = baseX2 + 80;
                startY = baseY + 48;
                setPosition(4, 64, 48);
                boxes = new short[][]{
                        {0, 48, 48},
                        {0, 32, 80}, {0, 80, 64},
                        {0, 64, 96}
                };
                cells = new short[][]{
                        {0, 32},
                        {16, 16}, {0, 112},
                        {16, 128}, {96, 16},
                        {112, 32}, {93, 128}, {112, 112}
                };
                break;
            case 4:
                startX = baseX2 + 32;
                startY = baseY + 112;
                setPosition(4, 16, 96);
                boxes = new short[][]{
                        {0, 32, 96}, {0, 32, 48},
                        {0, 80, 48}, {0, 80, 96}
                };
                cells = new short[][]{
                        {0, 16}, {0, 128},
                        {112, 16}, {112, 128}
                };
                break;
            case 5:
                startX = baseX2 + 32;
                startY = baseY + 112;
                setPosition(4, 48, 80);
                boxes = new short[][]{
                        {0, 32, 96}, {0, 32, 48},
                        {0, 80, 48}, {0, 80, 96}
                };
                cells = new short[][]{
                        {0, 16}, {0, 128},
                        {112, 16}, {112, 128}
                };
                break;
            case 6:
                startX = baseX2 + 32;
                startY = baseY + 48;
                setPosition(4, 16, 48);
                boxes = new short[][]{
                        {0, 16, 64}, {0, 48, 64},
                        {0, 80, 64}, {0, 112, 64}
                };
                cells = new short[][]{
                        {0, 16}, {0, 32}, {0, 48},
                        {64, 32}, {32, 96}, {96, 96}
                };
                break;
            case 7:
                startX = baseX2 + 16;
                startY = baseY + 96;
                setPosition(4, 48, 80);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 32, 64}, {0, 32, 80},
                        {0, 64, 48}, {0, 64, 64}, {0, 64, 80}
                };
                cells = new short[][]{
                        {0, 128}, {16, 128}, {32, 128}, {48, 128},
                        {64, 128}, {80, 128}, {96, 128}, {112, 128}
                };
                break;
            case 8:
                startX = baseX2 + 32;
                startY = baseY + 96;
                setPosition(4, 16, 96);
                boxes = new short[][]{
                        {0, 16, 80}, {0, 32, 64},
                        {0, 48, 48}, {0, 64, 48},
                        {0, 80, 64}, {0, 96, 80}
                };
                cells = new short[][]{
                        {0, 16}, {112, 16}, {0, 128}, {112, 128}, {112, 80}
                };
                break;
            case 9:
                startX = baseX2 + 32;
                startY = baseY + 48;
                setPosition(4, 48, 48);
                boxes = new short[][]{
                        {0, 48, 80}, {0, 80, 80},
                        {0, 64, 112}, {0, 96, 112}
                };
                cells = new short[][]{
                        {0, 16}, {112, 16}, {0, 128}, {112, 112}
                };
                break;
            case 10:
                startX = baseX2 + 80;
                startY = baseY + 48;
                setPosition(4, 32, 96);
                boxes = new short[][]{
                        {0, 32, 48},
                        {0, 48, 48},
                        {0, 64, 48},
                        {0, 80, 64},
                        {0, 80, 80},
                        {0, 80, 96}
                };
                cells = new short[][]{
                        {0, 16}, {0, 32}, {16, 16}, {16, 32},
                        {0, 112}, {0, 128}, {16, 112}, {16, 128},
                        {96, 16}, {96, 32}, {112, 16}, {112, 32},
                        {96, 112}, {96, 128}, {112, 112}, {112, 128}
                };
                break;
            case 11:
                startX = baseX2 + 64;
                startY = baseY + 112;
                setPosition(4, 48, 96);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 48, 64}, {0, 64, 64},
                        {0, 80, 48},
                        {0, 32, 96}, {0, 48, 80}, {0, 64, 80},
                        {0, 80, 96}
                };
                cells = null;
                break;
            case 12:
                startX = baseX2 + 80;
                startY = baseY + 112;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {0, 16, 64}, {0, 32, 64}, {0, 48, 64}, {0, 64, 64}, {0, 80, 64},
                        {0, 48, 32}, {0, 48, 48}, {0, 48, 80}, {0, 48, 96}
                };
                cells = null;
                break;
            case 13:
                startX = baseX2 + 64;
                startY = baseY + 32;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {0, 32, 48}, {0, 48, 64}, {0, 32, 112}, {0, 48, 96},
                        {0, 80, 64}, {0, 96, 48}, {0, 80, 96}, {0, 96, 112}
                };
                cells = new short[][]{
                        {16, 32}, {112, 32}, {16, 128}, {112, 128},
                        {32, 16}, {48, 16}, {64, 16}, {80, 16}, {96, 16},
                        {0, 48}, {0, 64}, {0, 80}, {0, 96}, {0, 112}
                };
                break;
            case 14:
                startX = baseX2 + 96;
                startY = baseY + 112;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {0, 64, 48}, {0, 48, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 96, 80},
                        {0, 48, 96}, {0, 80, 96},
                        {0, 64, 112}
                };
                cells = new short[][]{
                        {0, 16}, {16, 16}, {32, 16}, {0, 32}, {16, 32},
                        {0, 48},
                        {0, 112}, {0, 128}, {16, 128},
                        {96, 16}, {112, 16}, {112, 32}, {112, 128}
                };
                break;
            case 15:
                startX = baseX2;
                startY = baseY + 64;
                setPosition(4, 16, 64);
                boxes = new short[][]{
                        {0, 48, 48}, {0, 64, 48},
                        {0, 32, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 80, 80},
                        {0, 48, 96}, {0, 64, 96}
                };
                cells = null;
                break;
            case 16:
                startX = baseX2 + 112;
                startY = baseY + 64;
                setPosition(4, 96, 64);
                boxes = new short[][]{
                        {0, 16, 32}, {0, 96, 32},
                        {0, 64, 48}, {0, 80, 48},
                        {0, 64, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 48, 80},
                        {0, 32, 96}, {0, 48, 96},
                        {0, 16, 112}, {0, 96, 112}
                };
                cells = null;
                break;
            case 17:
                startX = baseX2 + 0;
                startY = baseY + 16;
                setPosition(4, 96, 112);
                boxes = new short[][]{
                        {0, 32, 32}, {0, 80, 32},
                        {0, 16, 48}, {0, 32, 48}, {0, 48, 48}, {0, 64, 48}, {0, 80, 48}, {0, 96, 48},
                        {0, 32, 64}, {0, 48, 64}, {0, 64, 64}, {0, 80, 64},
                        {0, 32, 80}, {0, 48, 80}, {0, 64, 80}, {0, 80, 80},
                        {0, 16, 96}, {0, 32, 96}, {0, 48, 96}, {0, 64, 96}, {0, 80, 96}, {0, 96, 96},
                        {0, 32, 112}, {0, 80, 112}
                };
                cells = null;
                break;
            case 18:
                startX = baseX2 + 80;
                startY = baseY + 32;
                setPosition(4, 96, 48);
                boxes = new short[][]{
                        {0, 16, 48}, {0, 32, 48}, {0, 48, 48}, {0, 64, 48}, {0, 80, 48},
                        {0, 16, 64}, {0, 80, 64},
                        {0, 16, 80}, {0, 48, 80}, {0, 80, 80},
                        {0, 16, 96}, {0, 80, 96},
                        {0, 16, 112}, {0, 32, 112}, {0, 48, 112}, {0, 64, 112}, {0, 80, 112}
                };
                cells = null;
                break;
            case 19:
                startX = baseX2 + 64;
                startY = baseY + 32;
                setPosition(4, 96, 32);
                boxes = new short[][]{
                        {0, 16, 32},
                        {0, 48, 64}, {0, 64, 64},
                        {0, 48, 80}, {0, 64, 80},
                        {0, 16, 112}, {0, 96, 112}
                };
                cells = new short[][]{
                        {80, 16}, {32, 32},
                        {0, 48}, {96, 48},
                        {16, 96}, {112, 96},
                        {80, 112}, {32, 128}
                };
                break;
            case 20:
                startX = baseX2 + 96;
                startY = baseY + 48;
                setPosition(4, 96, 64);
                boxes = new short[][]{
                        {2, 48, 48}, {2, 80, 64},
                        {2, 32, 80},
                        {2, 64, 96}
                };
                cells = new short[][]{
                        {0, 16}, {16, 16}, {0, 32}, {96, 16}, {112, 16}, {112, 32},
                        {0, 112}, {0, 128}, {16, 128}, {112, 112}, {96, 128}, {112, 128}
                };
                break;
            case 21:
                startX = baseX2 + 16;
                startY = baseY + 64;
                setPosition(4, 48, 64);
                boxes = new short[][]{
                        {2, 32, 48}, {2, 64, 48},
                        {2, 32, 80}, {2, 64, 80}
                };
                cells = null;
                break;
            case 22:
                startX = baseX2 + 80;
                startY = baseY + 80;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {2, 48, 32}, {2, 64, 32},
                        {2, 32, 48},
                        {2, 16, 64},
                        {2, 16, 80}
                };
                cells = new short[][]{
                        {112, 80}, {112, 96},
                        {96, 112},
                        {64, 128}, {80, 128}
                };
                break;
            case 23:
                startX = baseX2 + 96;
                startY = baseY + 96;
                setPosition(4, 80, 96);
                boxes = new short[][]{
                        {2, 64, 48},
                        {2, 64, 64},
                        {2, 48, 80}, {2, 64, 80}, {2, 80, 80}
                };
                cells = null;
                break;
            case 24:
                startX = baseX2 + 16;
                startY = baseY + 32;
                setPosition(4, 16, 48);
                boxes = new short[][]{
                        {2, 32, 48}, {2, 64, 48},
                        {2, 48, 64}, {2, 32, 80}, {2, 64, 80}
                };
                cells = new short[][]{
                        {80, 80}
                };
                break;
            case 25:
                startX = baseX2 + 16;
                startY = baseY + 96;
                setPosition(4, 32, 96);
                boxes = new short[][]{
                        {2, 48, 48}, {2, 64, 48},
                        {2, 32, 64}, {2, 80, 80},
                        {2, 48, 96}, {2, 64, 96}
                };
                cells = new short[][]{
                        {0, 16}, {16, 16}, {0, 32}, {96, 16}, {112, 16}, {112, 32},
                        {0, 112}, {0, 128}, {16, 128}, {112, 112}, {96, 128}, {112, 128}
                };
                break;
            case 26:
                startX = baseX2 + 80;
                startY = baseY + 80;
                setPosition(4, 64, 80);
                boxes = new short[][]{
                        {2, 64, 32},
                        {2, 48, 48}, {2, 32, 64}, {2, 64, 64}, {2, 16, 80}, {2, 48, 80}
                };
                cells = new short[][]{
                        {0, 16}, {16, 16}, {0, 32}, {112, 16}, {112, 32},
                        {0, 112}, {0, 128}, {16, 128}, {112, 112}, {96, 128}, {112, 128}
                };
                break;
            case 27:
                startX = baseX2 + 48;
                startY = baseY + 112;
                setPosition(4, 64, 112);
                boxes = new short[][]{
                        {2, 32, 32}, {2, 80, 32},
                        {2, 16, 48}, {2, 48, 48}, {2, 64, 48}, {2, 96, 48},
                        {2, 16, 64}, {2, 48, 64}, {2, 64, 64}, {2, 96, 64},
                        {2, 16, 80}, {2, 48, 80}, {2, 64, 80}, {2, 96, 80},
                        {2, 16, 96}, {2, 48, 96}, {2, 64, 96}, {2, 96, 96},
                        {2, 32, 112}, {2, 80, 112}
                };
                cells = new short[][]{
                        {32, 48}, {80, 48}, {32, 96}, {80, 96}
                };
                break;
            case 28:
                startX = baseX2 + 48;
                startY = baseY + 112;
                setPosition(4, 64, 112);
                boxes = new short[][]{
                        {2, 32, 32}, {2, 80, 32},
                        {2, 16, 48}, {2, 48, 48}, {2, 64, 48}, {2, 96, 48},
                        {2, 16, 64}, {3, 48, 64}, {3, 64, 64}, {2, 96, 64},
                        {2, 16, 80}, {3, 48, 80}, {3, 64, 80}, {2, 96, 80},
                        {2, 16, 96}, {2, 48, 96}, {2, 64, 96}, {2, 96, 96},
                        {2, 32, 112}, {2, 80, 112}
                };
                cells = new short[][]{
                        {32, 48}, {80, 48}, {32, 96}, {80, 96}
                };
                break;
            case 29:
                startX = baseX2 + 16;
                startY = baseY + 32;
                setPosition(4, 32, 32);
                boxes = new short[][]{
                        {2, 64, 32},{2, 64, 48},
                        {2, 32, 64}, {2, 48, 64}, {2, 64, 64},{2, 64, 80},{2, 64, 96}
                };
                cells = null;
                break;
            case 30:
                startX = baseX2 + 16;
                startY = baseY + 32;
                setPosition(4, 16, 48);
                boxes = new short[][]{
                        {2, 32, 48},{2, 80, 48},
                        {2, 48, 64}, {2, 64, 64},{2, 48, 80},{2, 64, 80},{2, 32, 96},{2, 80, 96}
                };
                cells = null;
                break;
            case 31:
                startX = baseX2 + 64;
                startY = baseY + 80;
                setPosition(4, 16, 32);
                boxes = new short[][]{
                        {2, 112, 48},
                        {3, 0, 16},{3, 0, 32},
                        {3, 16, 48},{3, 32, 48},{3, 48, 48},{3, 64, 48},{3, 80, 48},{3, 96, 48}
                };
                cells = new short[][]{
                        {32, 96}, {96, 96},{0, 128}, {16, 128}, {32, 128}, {48, 128}, {64, 128}, {80, 128}, {96, 128}, {112, 128}
                };
                break;
            case 32:
                startX = baseX2 + 32;
                startY = baseY + 32;
                setPosition(4, 48, 32);
                boxes = new short[][]{
                        {2, 48, 48},{2,80,48}, {2,112,64},{2, 96, 96},
                        {3, 48, 80},{3, 48, 96},{3, 64, 80},{3, 64, 96}
                };
                cells = new short[][]{
                        {0, 16}, {0, 32},{0, 48}, {0, 64}, {0, 80}, {0, 96}, {0, 112}, {0, 128},
                        {16, 16},{112, 16}, {16, 128}, {112, 128}
                };
                break;
            default:
                // Indices outside 0 to 32 load layout 0 and clear pendingRoute. The return skips
                // applyElement because the recursive call already ran it.
                setLayoutIndex(0); //未知布局按第0个处理
                pendingRoute = 0;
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
        Camera.setCamera(0, 0);
        GameData game = this.game;
        ElementState[] elements = GameData.elements;
        GameData game1 = this.game;
        elements[GameData.playerIndex].x = elementX;
        GameData game2 = this.game;
        ElementState[] elements1 = GameData.elements;
        GameData game3 = this.game;
        elements1[GameData.playerIndex].y = elementY;
        GameData game4 = this.game;
        ElementState[] elements2 = GameData.elements;
        GameData game5 = this.game;
        // Runs after both x and y are written, so refresh sees the complete new position.
        elements2[GameData.playerIndex].refresh();
    }

}
