import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{

    public static int      fontHeight = fontNormal.getHeight();

    /**
     * One full-width glyph's width. The wrap routines treat every character as this wide.
     */
    public static int      charWidth = fontNormal.stringWidth("猪");

    protected static final byte ICON_SWORD = -5;

    protected static final byte stateHelp = 3;

    protected static final byte ICON_BOOTS = 23;

    protected static final byte ICON_RING = 35;

    protected static final byte ICON_SCROLL = 69;

    protected static final byte ICON_POTION = 70;

    static byte   screenState = -4;

    static int      cursorIndex2 = 0;

    public static  int      blinkTick = 0;

    GameData    game;

    Config      optionsMenu = new Config();

    DebugMenu   renderer;

    String[]    menuLabels = new String[] { "帮助说明", "菜单背景", "游戏音乐", "存档", "返回主菜单" };

    static     int[]       panelColors = new int[] { -1431594921, -1436116583, -1436116634, -1432774247 };

    static     int         colorIndex = 0;

    public static final byte VERSION_CODE = 5;

    boolean     increasePressed;

    boolean     decreasePressed;

    byte           pendingCode;

    String[]    labels;

    String         messageText;

    static  String    dialogTitle;

    static  int     baseX;

    static  String    subtitleText;

    static  String[]   hintTexts;

    static  char[][]   dialogChars = new char[2][];

    static  int      dialogScrollStart;

    static  int      dialogScrollEnd;

    static  int      dialogScrollSaved;

    static  int      headIconIndex;

    static  int      headIconAlign;

    static  boolean    dialogScrollPending;

    /**
     * 240/15+1 = 17 columns and 320/15+1 = 22 rows. The extra cell covers the partial edge.
     */
    static  byte    transitionCellSize = 15;

    static  byte    transitionStep;

    int            animDx;

    int            animDy;

    static  int     animStartX = 130;

    static  int     animStartY = 145;

    int            animTick;

    static  boolean    animActive = false;

    int            flashCounter;

    String[][] creditLines;

    static  int    charOffset;

    static byte    scrollDelta = 0;

    static  char[][]   diaryChars = new char[2][];

    int            creditPage;

    static  boolean    keyHandled;

    public static  boolean    keyPressed = false;

    byte[]         cellFlags;

    boolean        blinkOn;

    boolean        blinkAlt;

    public static final int      LEVEL_LIMIT = 11;

    byte         level;

    byte[]         archiveIds;

    short[]         fontOffsets;

    /**
     * 绘制游戏“失败”画面。
     * 显示 "游戏失败" 字样及返回提示。
     *
     * @param x 屏幕绘制基准 X 坐标
     * @param y 屏幕绘制基准 Y 坐标
     */
    private void drawGameLostScreen(int x, int y) {
        // 绘制背景
        drawBackground(WorldMap.baseX, WorldMap.cameraY);

        int zoomLevel = 80;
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
    private void drawHelpPage(Graphics graphics) {
        if (game.loadStep()) {
            setScreen((byte) 13);
            // The camera sits 8 px right of and 8 px above the player, clamped to the map edges.
            WorldMap.baseX = GameData.map.clampX(GameData.actors[GameData.playerIndex].screenX + 8);
            WorldMap.cameraY = GameData.map.clampY(GameData.actors[GameData.playerIndex].screenY - 8);
        } else {
            WorldMap.setCamera(0, 0);
            // The hint is picked only while loadProgress equals 1, and it is shown on every other
            // frame. drawFadeOut resets loadProgress to 0 so each load picks a fresh hint.
            if (game.loadProgress != 1) {
                // 按每行 11 个字符绘制当前提示文本
                String[] lines = splitText(messageText, 11);

                for (int i = 0; i < lines.length; i++) {
                    Painter.drawText((byte) 4, lines[i], 120, 30 + i * 20, 33, 0xFFF8A9, 3);
                }
            } else {
                // 随机挑选一条提示文本
                messageText = labels[GameData.random(labels.length - 1)];
            }

            // 绘制进度条底图及当前进度
            Painter.drawImageRegion(264,  WorldMap.baseX + 240 - 90, 300, 0, 56, 74, 56, 36, (byte) 0, 3);
            // Fill width is loadProgress*74/40. For example, progress 20 gives 37 px and 40 gives
            // the full 74 px.
            Painter.drawImageRegion(264,  WorldMap.baseX + 240 - 90, 300, 0, 0, game.loadProgress * 74 / 40, 56, 36, (byte) 0, 3);
        }
    }

    /**
     * 将文本按固定宽度自动换行并绘制到屏幕上。
     *
     * @param text 要绘制的文本内容
     * @param x 文本起始X坐标
     * @param y 文本起始Y坐标（首行）
     * @param color1 文本颜色
     * @param layer 绘制层级
     * @param width 每行最多显示的字符数
     * @param anchor 文本锚点
     */
    public static void drawWrappedText(String text, int x, int y, int color1, int layer, int width, int anchor) {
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
            Painter.drawText((byte) 4, text.substring(start, end), x, y + line * 21, anchor, color1, layer);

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
                                              int color1, int color2, int color3, int color4, int color5, int color6,
                                              int width, int anchor) {
        int start = 0;
        int end;
        int line = 0;
        int length = text.length();

        // Same wrapping rule as drawWrappedText: at least one line, 21 px apart, and width must be
        // positive.
        do {
            end = Math.min(start + width, length);
            Painter.drawStyledText((byte) 6, text.substring(start, end), x, y + line * 21,
                    color1, color2, color3, color4, anchor, color5, color6);
            start = end;
            line++;
        } while (end < length);
    }

    /**
     * 绘制带有选择框和背景的菜单列表。
     */
    public void drawMenuList(int xBase, int yBase, int alpha) {
        int menuWidth = charWidth * 7 + 4;
        int menuHeight = hintTexts.length * fontHeight + 4;
        int startX = xBase + (240 - menuWidth) / 2;
        // Centres a block of hintTexts.length*fontHeight+4 px, while rows are placed 25 px apart
        // from startY.
        int startY = yBase + (320 - menuHeight) / 2;

        // 遍历绘制每条菜单文字
        for (int i = 0; i < hintTexts.length; i++) {
            // 绘制选项背景
            Painter.drawImage(280, xBase + 63, startY + 2 + i * 25,
                    20, (byte)0, alpha);

            // 绘制选项文本，当前选中项为红色
            Painter.drawText((byte)4, hintTexts[i],
                    xBase + 63 + 25,
                    startY + (25 - fontHeight) / 2 + i * 25,
                    Graphics.TOP | Graphics.LEFT,
                    (i == baseX) ? 0xff0000 : 0x656565,
                    alpha);
        }

        // 绘制选择框
        Painter.drawImageRegion(305, xBase + 63 + 1, startY + 3 + baseX * 25,
                20 * (GameMIDlet.tick % 15 / 3), 0, 20, 17,
                20, (byte)0, alpha);

        // 如果有字幕内容则绘制底部信息栏和说明
        if (!subtitleText.equals("null")) {
            drawBottomBar(xBase, yBase + 320, alpha);

            drawWrappedText(subtitleText, xBase + 10,
                    yBase + 320 - 54 + fontHeight / 2,
                    0xFFFF90, alpha, 10,
                    Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * 绘制底部提示框。
     *
     * @param x 屏幕基准X
     * @param y 屏幕基准Y（底部框的下边缘）
     * @param alpha 绘制层级
     */
    void drawBottomBar(int x, int y, int alpha) {
        // 绘制底部框上边缘
        drawFrameCorners(x, y - 66 - 11, 240, alpha + 999, 0);

        // 绘制底部实际区域（半透明背景）
        Painter.fillPanel(x, y - 66, 240, 66, panelColors[colorIndex], alpha);

        // 绘制底部框下边缘
        drawFrameCorners(x, y, 240, alpha + 999, 1);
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
    public void drawDialogText(int xBase, int yTop, int alpha) {
        int total = dialogChars[0].length;

        // 如果等待翻页，处理是否到下一段
        if (dialogScrollPending) {
            dialogScrollPending = false;

            // 如果已经显示到最后，结束对话
            if (dialogScrollEnd >= total) {
                exitToMenu();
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
            Painter.drawShadowText((byte) 4, dialogTitle, textX, textY - 20,
                    Graphics.BOTTOM | Graphics.LEFT,
                    3091200, 0xFFFF90, alpha + 1);
        }

        // 绘制头像（如果有）
        if (headIconIndex != 0) {
            short headImg = GameData.findImage("head" + (headIconIndex - 1));
            // Index 1 loads "head0". Indices above 19 are never drawn, even when the image exists.
            if (headImg != -1 && headIconIndex <= 19) {
                Painter.drawImage(headImg, xBase + (headIconAlign == 0 ? 0 : 240 - Painter.getImage(headImg).getWidth()),
                        yTop + 320 - 66, 36, headIconAlign == 1 ? (byte) 0 : (byte) 1, alpha);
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
                    Painter.drawShadowText((byte) 4, "" + dialogChars[0][j],
                            textX + (j - i) * fontHeight,
                            textY + 20 * lineIndex,
                            Graphics.BOTTOM | Graphics.LEFT,
                            0, brightColorForChar(dialogChars[1][j]), alpha);
                } else {
                    // 字符 'A'：直接以白色绘制
                    Painter.drawText((byte) 4, "" + dialogChars[0][j],
                            textX + (j - i) * fontHeight,
                            textY + 20 * lineIndex,
                            Graphics.BOTTOM | Graphics.LEFT,
                            brightColorForChar('A'), alpha);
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
    public static void exitToMenu() {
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
        if (cursorIndex2 <= 8) {
            // 每个格子中央绘制逐帧扩大的遮罩块
            for (int row = 0; row < ((320 / transitionCellSize) + 1); row++) {
                for (int col = 0; col < ((240 / transitionCellSize) + 1); col++) {
                    Painter.drawBox((byte) 1, WorldMap.baseX + col * transitionCellSize + (transitionCellSize / 2) - cursorIndex2,
                            WorldMap.cameraY + row * transitionCellSize + (transitionCellSize / 2) - cursorIndex2,
                            cursorIndex2 * 2, cursorIndex2 * 2, true, 20, 0, 9999);
                }
            }
        } else {
            // 转场结束，绘制完全黑色遮罩
            Painter.drawBox((byte) 1, WorldMap.baseX, WorldMap.cameraY, 240, 320, true, 20, 0, 9999);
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
        cursorIndex2++;
    }

    /**
     * 绘制启动时的 Logo 画面（Splash Screen），第 4 帧时切换到状态 22。
     */
    private void drawSplashScreen() {
        // 第一帧时初始化游戏资源
        if (cursorIndex2 == 0) {
            WorldMap.setCamera(0, 0);
            game.initResources();
        }

        // At frame 4 the state switches, but the logo is still drawn on this frame. Resources load
        // on frame 0 only.
        if (cursorIndex2 == 4) {
            setScreen((byte) 22);
        }

        // 绘制 Logo 图
        GameData.drawLogo(0, 9000);

        // 绘制 Logo 下方文字
        Painter.drawText((byte) 4,
                "apo642BT",
                WorldMap.baseX + 240 / 2,
                WorldMap.cameraY + 320 - 50,
                Graphics.HCENTER | Graphics.BOTTOM,
                16777215, 9000);

        cursorIndex2++;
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
        GameData.actors[GameData.playerIndex].active = true;

        // 镜头对准玩家角色
        GameData.map.centerOn(
                GameData.actors[GameData.playerIndex].posX + WorldMap.tileWidth / 2,
                GameData.actors[GameData.playerIndex].posY - WorldMap.tileWidth / 2
        );

        optionsMenu.playMusic(GameData.map.musicId, -1);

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
                    Painter.drawBox((byte) 1,
                            WorldMap.baseX + (transitionStep - col) * stepWidth + col * transitionCellSize,
                            WorldMap.cameraY,
                            Math.max(0, 12 - (transitionStep - col) * stepWidth),
                            320,
                            true, 20, 0xffffff, 9000);
                } else {
                    // 尚未开始收窄的完整竖条
                    Painter.drawBox((byte) 1,
                            WorldMap.baseX + col * transitionCellSize,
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

        for (int i = 0; i < 24; i++) {
            for (int j = 0; j < 4; j++) {
                int dy = (j < 2) ? -animTick : animTick;
            }
        }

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
            EffectPlayer.spawn(startX + animStartX - 5, startY + animStartX + 40, 26, 0, 9999, 1, 1);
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
     * @param alpha     绘制层级
     */
    private void drawInfoPanel2(int x, int y, int alpha) {
        drawBackground(WorldMap.baseX, WorldMap.cameraY);
        int topX = x + 0;
        int topY = y + 0;

        // Source row 80 of sheet 282 selects this page's header; the credits and volume pages use
        // rows 64 and 48.
        Painter.drawImageRegion(282, topX + 2, topY + 28, 0, 80, 70, 16,
                36, (byte)0, 10);

        // 绘制顶部装饰边框
        drawFrameCorners(topX, topY + 35, 240, alpha, 0);

        // 绘制底部装饰边框
        drawFrameCorners(topX, topY + 320 - 47, 240, alpha, 1);

        // 绘制信息框背景色块，颜色可变
        Painter.fillPanel(topX, topY + 35 + 11, 240, 227, panelColors[colorIndex], alpha);

        // 绘制可滚动文本
        drawScrollableText(aboutLines, x + 10, y + 50, 220, 200, 25, 9999);
        // 绘制底部
        drawFooter(topX, topY, alpha);
    }

    /**
     * 绘制左右两侧的箭头提示图标。
     * 对应软键按下后带闪烁效果，否则静态显示。
     *
     * @param x              基准X坐标
     * @param y              基准Y坐标
     * @param w              为 -1 时不绘制左侧箭头
     * @param h              为 -1 时不绘制右侧箭头
     * @param shadowVisible  未使用
     */
    public void drawScrollIndicators(int x, int y, int w, int h, boolean shadowVisible) {
        byte[][] arrowFrames = {{0, 0, 21, 17}, {21, 0, 21, 17}};

        // 左侧箭头
        if (w != -1) {
            if (blinkOn) {
                // 带闪烁动画：根据帧数切换帧
                Painter.drawImageRegion(305,
                        x + 5,
                        y - 1,
                        20 * (flashCounter % 15 / 3),
                        0, 20, 17, 36, (byte) 0, 9999);
            } else {
                // 静态显示：固定一帧图像
                Painter.drawImageRegion(305,
                        x + 5,
                        y - 1,
                        60,
                        0, 20, 17, 36, (byte) 0, 9999);
            }
        }

        // 右侧箭头
        if (h != -1) {
            if (blinkAlt) {
                // The right arrow uses the row at y 17 of the same sheet.
                Painter.drawImageRegion(305,
                        x + 240 - 21 - 5,
                        y - 1,
                        20 * (flashCounter % 15 / 3),
                        17, 20, 17, 36, (byte) 0, 9999);
            } else {
                Painter.drawImageRegion(305,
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
        String[][] tempArray = new String[pageCount][2];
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
        int drawY = y - charOffset;
        int currentLineY = 0;

        // 绘制每一行文本
        for (int i = 0; i < lines.length; i++) {
            currentLineY += drawWrappedLines(lines[i], x,
                    drawY + currentLineY * lineHeight, lineHeight,
                    0, layer, charsPerLine, 20);
        }

        // 恢复全屏绘制区域
        Painter.setClip(WorldMap.baseX, WorldMap.cameraY, 240, 320, layer);

        // 绘制滚动条
        int totalHeight = currentLineY * 25;
        drawScrollBar(x + availableWidth, y, h, h, totalHeight, charOffset, layer);

        // 更新滚动偏移
        charOffset += (scrollDelta * 5);
        charOffset = Math.max(0, charOffset);
        charOffset = Math.min(totalHeight, charOffset);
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
    private void drawCreditsPage(int x, int y, int alpha) {
        drawBackground(WorldMap.baseX, WorldMap.cameraY);

        int leftX = x + 0;
        int topY = y + 0;

        Painter.drawImageRegion(282, leftX + 2, topY + 28, 0, 64, 70, 16,
                36, (byte)0, 10);

        drawFrameCorners(leftX, topY + 35, 240, alpha, 0);

        drawFrameCorners(leftX, topY + 320 - 47, 240, alpha, 1);

        // 绘制详情框背景
        Painter.fillPanel(leftX, topY + 35 + 11, 240, 227,
                panelColors[colorIndex], alpha);

        drawScrollableText(creditLines[creditPage], x + 10,
                y + 50, 240 - 20, 200, 25, 9999);

        // 绘制左右翻页箭头动画（根据当前帧切换图形）
        Painter.drawImageRegion(416, x + 50, y + 268, 0, 11 * (GameMIDlet.tick % 9 / 3),
                25, 11, 36, (byte)1, 10);
        Painter.drawImageRegion(416, x + 240 - 50 - 25, y + 268, 0, 11 * (GameMIDlet.tick % 9 / 3),
                25, 11, 36, (byte)0, 10);

        // 绘制页码信息 (如 1/N)
        int pageCount = creditLines.length;
        // Page numbers are shown 1-based. creditPage must index creditLines.
        Painter.drawText((byte) 4, "" + (creditPage + 1) + "/" + pageCount, x + 240 / 2,
                y + 265, Graphics.BOTTOM | Graphics.HCENTER, 7284483, 10);

        // 绘制底部
        drawFooter(leftX, topY, alpha);
    }

    /**
     * 绘制音量调节页面（含条形图），显示当前音量。
     */
    private void drawVolumePage(int x, int y, int alpha) {
        drawBackground(WorldMap.baseX, WorldMap.cameraY);

        int leftX = x + 0;
        int topY = y + 0;

        Painter.drawImageRegion(282, leftX + 2, topY + 28, 0, 48, 70, 16,
                36, (byte)0,10);

        drawFrameCorners(leftX, topY + 35, 240, alpha, 0);

        drawFrameCorners(leftX, topY + 320 - 47, 240, alpha, 1);

        Painter.fillPanel(leftX, topY + 35 + 11, 240, 227, panelColors[colorIndex], alpha);

        int barX = x + 240 / 2 - 10 * 7;
        int barY = topY + 100 - 5;
        int barWidth = 140;
        int barHeight = 10;
        Painter.drawText((byte) 4, "音量", x + 240 / 2, barY - 10, Graphics.BOTTOM | Graphics.HCENTER, 0x9B4516, alpha);
        // Fill width is 140*volume/100, so volume 50 gives 70 px. volume is expected in 0 to 100.
        Painter.drawShape((byte) 0, barX, barY, barWidth * Config.volume / 100, barHeight, 2, 2, true, 20, 0xB37521, alpha);
        // The outline is drawn after the fill so it sits on top. It is 1 px smaller to stay inside
        // the 140x10 box.
        Painter.drawShape((byte) 0, barX, barY, barWidth - 1, barHeight - 1, 2, 2, false, 20, 0x9B4516, alpha);
        Painter.drawText((byte) 4, "小", barX, barY + 10, Graphics.TOP | Graphics.HCENTER, 0x9B4516, alpha);
        Painter.drawText((byte) 4, "大", barX + barWidth, barY + 10, Graphics.TOP | Graphics.HCENTER, 0x9B4516, alpha);
        drawFooter(leftX, topY, alpha);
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
            screenState = level;
            Config.resume();
            return;
        }

        // 左软键按下
        if (key == -6) {
            blinkOn = true;
        }

        // 右软键按下
        if (key == -7) {
            blinkAlt = true;
        }

        // 菜单控制器激活时由它处理按键
        if (MenuController.active && screenState != 9) {
            MenuController.onKey(key);
            return;
        }

        // 将按键交由当前状态的处理器
        handleKey(key);
    }

    /**
     * MIDP 自动调用此方法处理按键松开事件。
     */
    public void keyReleased(int key) {
        // Held-key flags are cleared on every release, whatever the state.
        renderer.releaseKey(key);

        // 状态重置
        keyHandled = false;
        increasePressed = false;
        decreasePressed = false;
        keyPressed = false;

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


}
