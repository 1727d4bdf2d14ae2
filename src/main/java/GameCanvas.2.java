import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas
{
  public static int fontHeight = fontNormal.getHeight();
  /**
   * This is the width of a single CJK glyph, used as a fixed per-character advance wherever text
   * is drawn one character at a time.
   */
  public static int charWidth = fontNormal.stringWidth("\u732a");
  protected static final byte MAX_VISIBLE_ROWS = 3;
  protected static final byte keySpace = 32;
  protected static final byte keyQuote = 39;
  protected static final byte keyPlus = 43;
  protected static final byte ICON_SWORD = -5;
  protected static final byte ICON_RING = 35;
  protected static final byte ICON_HELM = 49;
  protected static final byte ICON_SCROLL = 69;
  protected static final byte ICON_POTION = 70;
  protected static final byte MENU_ENTER = 40;
  protected static final byte MODE_FORMATION = 84;
  static byte screenState = -4;
  static byte prevScreenState = -4;
  static int cursorIndex2 = 0;
  GameData game;
  public int selectedIndex3 = 0;
  /**
   * This holds one flag per table entry. Every row gets the width of entryTable[0].
   */
  byte[][] mapData = new byte[entryTable.length][entryTable[0].length];
  char[][][] chapterEntries;
  byte leftCursor = 0;
  byte rightCursor = 0;
  boolean leftPaneFocus = true;
  byte maxRows = 6;
  byte nextState;
  public static String creditsText;
  int scrollX1 = 0;
  int scrollX2 = 0;
  int scrollX3 = 0;
  int scrollX4 = 0;
  int[][] cloudSprites = {
    {0, 0, 11, 7}, {12, 0, 11, 9}, {0, 7, 6, 5}, {7, 7, 6, 5}};
  /**
   * cloudPos is sized from this value when the object is built. Changing cloudCount later does not
   * resize the array.
   */
  int cloudCount = 2;
  int[][] cloudPos = new int[cloudCount][2];
  String[] menuLabels = {"帮助说明", "菜单背景", "游戏音乐", "存档", "返回主菜单"};
  public static final int MAX_VISIBLE_ROWS_VALUE = 7;
  public static boolean keyPressed = false;
  static int[] borderColors = {5713419, 3165537, 3563580, 6899296};
  static int[] fillColors = {13473626, 11465203, 15201198, 14997986};
  static int[] panelColors = {-1431594921, -1436116583, -1436116634, -1432774247};
  /**
   * This indexes every four-entry colour and sprite table (borders, fills, panels, backgrounds,
   * frame sprites), so it must stay in 0..3.
   */
  static int colorIndex = 0;
  int frameTick = 0;
  byte coins;
  int selectedRow;
  int scrollOffset2;
  byte defaultTab = 6;
  Vector messages = new Vector();
  static byte activeSlot = 0;
  byte[] archiveIds;
  int visibleRows;
  byte pendingCode;
  static int baseX;
  static boolean paused;
  static boolean gameOver = false;

  public void drawDetailPanel3(int x, int y, int pass) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    final int mx = x;
    final int my = y;
    drawTabIcon2(0, mx + 34, my + 43, pass);
    drawTabIcon2(2, mx + 240 - 55, my + 43, pass);
    drawFramedPanel(mx, my + 58, 240, visibleRows, pass, true, true);
    Painter.drawRect((byte) 1, mx, my + 58 + 11 + selectedRow * 25, 240, 22, true, 20, 16777164, pass);
    Painter.drawRect((byte) 1, mx, my + 58 + 12 + selectedRow * 25, 240, 20, true, 20, 13421721, pass);
    Painter.drawImage(278, mx + 17, my + 58 + 12 + selectedRow * 25, 20, (byte) 0, pass);
    Painter.fillAlphaRect(mx, my + 225, 240, 100, panelColors[colorIndex], pass - 1);
    for (int row = 0; row < visibleRows; row++) {
      // Rows past the end of the selected table stay empty, and the scroll offset shifts which
      // entry each row shows.
      if (row + scrollOffset2 < entryTable[selectedIndex3].length) {
        String name;
        final short id = entryTable[selectedIndex3][row + scrollOffset2][0];
        switch (selectedIndex3) {
          case 1:
            name = ItemTables.sceneInfo[id][0];
            break;
          case 2:
            name = ItemTables.resourceInfo[id][0];
            break;
          default:
            name = ItemTables.characterInfo[id][0];
        }
        if (selectedIndex3 == 0) {
          char[][] parsed = new char[2][];
          // parsed[0] receives the characters and parsed[1] the per-character colour codes.
          // Drawing one glyph at a time lets each one take its own colour.
          parseColoredText(name, parsed);
          for (int c = 0; c < parsed[0].length; c++) {
            Painter.drawString((byte) 4, "" + parsed[0][c], mx + 25 + c * charWidth,
                my + 58 + 11 + (22 - fontHeight) / 2 + row * 25, 20,
                colorForChar(parsed[1][c]), pass);
          }
        } else {
          Painter.drawString((byte) 4, name, mx + 25, my + 58 + 11 + (22 - fontHeight) / 2 + row * 25, 20,
              selectedRow == row ? 16777215 : 0, pass);
        }
        // An entry flagged 1 in mapData shows "查看". Otherwise the row shows its price: 500 for
        // table 0 and 100 for the others. The price is replaced by "银两不足" while silver is below
        // it.
        String v = mapData[selectedIndex3][row + scrollOffset2] == 1 ? "查看"
            : (selectedIndex3 == 0 ? (GameData.silver < 500 ? "银两不足" : "500")
                : (GameData.silver < 100 ? "银两不足" : "100"));
        Painter.drawString((byte) 4, v, mx + 240 - 20,
            my + 58 + 11 + (22 - fontHeight) / 2 + 25 * row, 24, row == selectedRow ? 16777215 : 0,
            pass);
      }
    }
    drawScrollBar(mx + 240 - 8, my + 58 + 10, visibleRows * 25 - 2, visibleRows,
        entryTable[selectedIndex3].length, selectedRow + scrollOffset2, pass);
    // These are indexed by selectedIndex3, which is therefore limited to 0..2 here, as in the
    // switch above.
    String[] tips = {"购买后可以查看人物的相关事件及加入方法", "购买后可以查看场景等级及怪物信息，红色为通缉犯",
        "购买后可以查看该场景的药材和矿石资料"};
    drawScrollingText(tips[selectedIndex3], mx + 5, my + 320 - 80, 230, 50, 0, pass);
    drawFooter(mx, my, pass);
  }

  public void drawChapterPanel(int x, int y, int pass) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    final int mx = x;
    final int my = y;
    // At most 3 chapter entries are shown, each in its own 88 px block, starting at cursorIndex2.
    for (int row = 0; row + cursorIndex2 < chapterEntries.length && row < 3; row++) {
      int offset = row * 88;
      for (int c = 0; c < chapterEntries[row + cursorIndex2][0].length; c++) {
        // This is the number of glyphs per wrapped line. Example: a charWidth of 12 gives 220/12 =
        // 18.
        int perRow = 220 / charWidth;
        Painter.drawString((byte) 4, "" + chapterEntries[row + cursorIndex2][0][c], mx + 10 + (c % perRow) * charWidth,
            my + 10 + (c / perRow) * fontHeight + offset, 20, chapterCharColor(chapterEntries[row + cursorIndex2][1][c]), pass);
      }
    }
    // The total is the number of top positions when 3 entries are shown at once. Example: 5
    // entries give 3 positions (0..2).
    drawScrollBar(mx + 240 - 8, my, 293, 1, chapterEntries.length - 3 + 1, cursorIndex2, pass);
    drawFooter(mx, my, pass);
  }

  public void drawTradePanel(int x, int y, int pass) {
    drawBackground(x, y);
    final int mx = x;
    final int my = y;
    Painter.drawImage(279, x + 2, y + 5, 20, (byte) 0, pass);
    Painter.drawRegion(415, x + 10, y + 2, 0, 0, 45, 22, 20, (byte) 0, pass);
    Painter.drawImage(279, x + 2 + 240 - 2 - 83, y + 5, 20, (byte) 1, pass);
    Painter.drawRegion(415, x + 30 + 240 - 2 - 83, y + 2, 0, 22, 45, 22, 20, (byte) 0, pass);
    // This cycles 0, 11, 22, advancing every 3 frames, to pick one of three 11 px-high strips.
    int offset = GameMIDlet.frameCount % 9 / 3 * 11;
    Painter.drawRegion(416, x + 107, y + 16, 0, offset, 25, 11, 20, leftPaneFocus ? (byte) 0 : (byte) 1,
        pass);
    drawFramedPanel(mx, my + 35, 110, maxRows, pass, true, true);
    Painter.drawRect((byte) 1, mx, my + 35 + 11 + leftCursor * 25, 110, 22, true, 20, 16777164, pass);
    Painter.drawRect((byte) 1, mx, my + 35 + 12 + leftCursor * 25, 110, 20, true, 20, 13421721, pass);
    if (leftPaneFocus) {
      Painter.drawImage(280, mx, my + 35 + 12 + leftCursor * 25 + 1, 20, (byte) 0, pass);
    }
    for (int i = 0; i < GameData.partySlots.length; i++) {
      if (leftPaneFocus) {
        Painter.drawRect((byte) 1, mx, my + 35 + 11 + i * 25, 110, 22, true, 20, 0x000000, pass - 1);
      }
      // -1 marks an empty slot, which draws no name or toggle.
      if (GameData.partySlots[i] == -1) continue;
      Painter.drawString((byte) 4, ItemTables.heroNames[GameData.partySlots[i]], mx + 1,
          my + 35 + 11 + (25 - fontHeight) / 2 + i * 25, 20,
          i == leftCursor ? 16777215 : 0x4C4C4C, pass);
      int gameIndex = GameData.indexOfPartyHero(GameData.partySlots[i]);
      // The toggle is drawn only when the id has a hero object; -1 means none was found.
      if (gameIndex != -1) {
        drawToggleButton(GameData.partyHeroes[gameIndex].status, mx + 87, my + 35 + 11 + i * 25, pass, 1);
      }
    }
    drawFramedPanel(mx + 120, my + 35, 120, maxRows, pass, true, true);
    Painter.drawRect((byte) 1, mx + 120, my + 35 + 11 + rightCursor * 25, 120, 22, true, 20, 16777164, pass);
    Painter.drawRect((byte) 1, mx + 120, my + 35 + 12 + rightCursor * 25, 120, 20, true, 20, 13421721, pass);
    if (!leftPaneFocus) {
      Painter.drawImage(280, mx + 120, my + 35 + 12 + rightCursor * 25 + 1, 20, (byte) 0, pass);
    }
    for (int i = 0; i < maxRows; i++) {
      if (!leftPaneFocus) {
        Painter.drawRect((byte) 1, mx + 120, my + 35 + 11 + i * 25, 120, 22, true, 20, 0x000000, pass - 1);
      }
    }
    if (GameData.wagonIds != null) {
      for (int row = 0; row + scrollOffset2 < GameData.wagonIds.length && row < maxRows; row++) {
        Painter.drawString((byte) 4, ItemTables.heroNames[GameData.wagonIds[row + scrollOffset2]], mx + 120 + 1,
            my + 35 + 11 + (25 - fontHeight) / 2 + row * 25, 20,
            row == rightCursor ? 16777215 : 0x4C4C4C, pass);
        int gameIndex = GameData.indexOfHero(GameData.wagonIds[row + scrollOffset2], GameData.wagonHeroes);
        if (gameIndex != -1) {
          drawToggleButton(GameData.wagonHeroes[gameIndex].status, mx + 121 + 87, my + 35 + 11 + row * 25,
              pass, 1);
        }
      }
    }
    drawScrollBar(mx + 240 - 8, my + 35 + 10, maxRows * 25 - 2, maxRows,
        GameData.wagonIds != null ? GameData.wagonIds.length + 1 : maxRows, rightCursor + scrollOffset2,
        pass + 5);
    drawFrameCorners(mx, my + 230, 240, pass, 0);
    Painter.fillAlphaRect(mx, my + 230 + 11, 240, 80, panelColors[colorIndex], pass);
    drawScrollingText("左右选择队伍，马车选项。上下选空位进行交换", mx + 15, my + 230 + 11 + 5, 200, 45, 0,
        pass);
    drawFooter(mx, my, pass);
  }

  // Rebuilds the party from the slot table; unless freshHeroes is set,
  // heroes already in the party are carried over.
  public static void syncParty(boolean freshHeroes) {
    // The size comes from the non-empty slots, and tmp follows slot order with the -1 slots left
    // out.
    Hero[] tmp = new Hero[GameData.countMembers(GameData.partySlots)];
    int nextIdx = 0;
    for (int i = 0; i < GameData.partySlots.length; i++) {
      if (GameData.partySlots[i] != -1) {
        tmp[nextIdx] = new Hero();
        tmp[nextIdx].init(GameData.partySlots[i], false, false, (byte) 0);
        nextIdx++;
      }
    }
    // Any hero already in the party replaces the freshly built one with the same id, so its
    // current state survives. Heroes that are new to the slot table keep the fresh init.
    if (!freshHeroes) {
      int oSize = GameData.partyHeroes.length;
      for (int i = 0; i < oSize; i++) {
        for (int j = 0; j < tmp.length; j++) {
          if (tmp[j].id == GameData.partyHeroes[i].id) {
            tmp[j] = GameData.partyHeroes[i];
          }
        }
      }
    }
    GameData.partyHeroes = new Hero[tmp.length];
    GameData.partyHeroes = tmp;
  }

  void tickSplash() {
    GameData.clearScreen(0, 10);
    Painter.drawString((byte) 4, "apo642BT", WorldMap.cameraX + 240 / 2,
        WorldMap.cameraY + 320 / 2, 33, 0xFFFFFF, 10);
    if (cursorIndex2 == 1) {
      Painter.loadImages(new int[0]);
    }
    // The splash lasts two ticks. The load runs on the second tick, after the first frame has been
    // drawn, and then control moves to nextState.
    if (++cursorIndex2 >= 2) {
      setScreen(nextState);
    }
  }

  public static void setScreen(byte screen) {
    // cursorIndex2 is shared by every screen: it is the menu cursor and also the tick counter for
    // the splash, the credits and the opening frames. It has to start at 0 on each switch.
    cursorIndex2 = 0;
    prevScreenState = screenState;
    screenState = screen;
    // This is cleared so that a key already pressed does not carry over into the new screen.
    keyPressed = false;
  }

  public void drawBackground(int x, int y) {
    GameData.clearScreen(0, 0);
    short[] bgImages = {269, 270, 271, 272};
    final int step = 240 / 2;
    // This tiles two 120 px columns by two 160 px rows, which covers the 240x320 area.
    for (int cx = 0; cx < 240 / step; cx++) {
      for (int cy = 0; cy < 320; cy += 160) {
        Painter.drawImage(bgImages[colorIndex], x + step * cx, y + cy, 20, (byte) 0, 0);
      }
    }
  }

  private void drawCredits(int x, int y) {
    Painter.drawRect((byte) 1, x, y, 240, 320, true, 20, 0x000000, 0);
    Painter.drawRect((byte) 1, x, y, 240, 30, true, 20, 0x000000, 10);
    Painter.drawRect((byte) 1, x, y + 320 - 30, 240, 30, true, 20, 0x000000, 10);
    // The credits start 20 px below the screen and rise 2 px per tick, so after midY ticks they
    // have moved lines*19+340 px and every line is above the top. Example: 10 lines give midY
    // (190+340)/2 = 265 ticks, a 530 px shift.
    int midY = (splitText(creditsText, 11).length * 19 + 320 + 20) / 2;
    for (int i = 0; i < splitText(creditsText, 11).length; i++) {
      Painter.drawString((byte) 4, splitText(creditsText, 11)[i], WorldMap.cameraX + 240 / 2,
          WorldMap.cameraY + 320 + 20 + i * 19 - 2 * cursorIndex2, 33, 0xFFF8A9,
          2);
    }
    if (++cursorIndex2 >= midY) {
      setScreen((byte) 7);
    }
    Painter.drawString((byte) 4, "跳过", x + 12, y + 320 - 10 + fontHeight / 2, 36,
        0xFFFFFF, 20);
  }

  private void drawSoundPrompt(Graphics g) {
    fillScreen(g, 0);
    String[] options = {"要打开声音吗？"};
    Painter.drawString((byte) 4, options[0], WorldMap.cameraX + 240 / 2,
        WorldMap.cameraY + 320 / 2, 0x20 | 1, 0xFFFFFF, 50);
    showMessages("确定", "取消");
  }

  public void drawProgressBar(int x, int y, int w, int h, int pass) {
    Painter.drawRect((byte) 1, x, y + h / 2, w, h, true, 36, 0x4C1400, pass);
    Painter.drawRect((byte) 1, x, y + h / 2, w, h, false, 36, 0, pass);
  }

  // Advances the scroll offsets, wrapping each one once it has left the screen.
  public void scrollClouds() {
    int cx = WorldMap.cameraX;
    int cy = WorldMap.cameraY + 320;
    // scrollX1 advances 2 px per tick and the other offsets advance 1 px.
    scrollX1 += 2;
    if (cx - scrollX1 < -280) scrollX1 = -250;
    scrollX2++;
    if (cx - 150 - scrollX2 < -280) scrollX2 = -400;
    scrollX3++;
    if (cx - 212 - scrollX2 < -280) scrollX3 = -462;
    scrollX4++;
    if (cx - 150 - scrollX4 < -280) scrollX4 = -400;
  }

  public void initClouds() {
    for (int i = 0; i < cloudCount; i++) {
      // Each cloud i starts within its own 150 px horizontal band, and its height is offset by 5
      // px per index.
      cloudPos[i][0] = GameData.randomInt(150) + i * 150;
      cloudPos[i][1] = GameData.randomInt(240 / 24) + i * (320 / 60);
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
        cloudPos[i][0] = 0 + (GameData.randomInt(100) + 25);
        cloudPos[i][1] = 0 + (GameData.randomInt(30) - 15);
      }
    }
  }

  private void drawOpeningScreen(Graphics g) {
    WorldMap.setCamera(0, 0);
    GameData.clearScreen(0, 0);
    Painter.drawImage(300, WorldMap.cameraX, WorldMap.cameraY, 20, (byte) 0, 0);
    scrollClouds();
    drawClouds(WorldMap.cameraX, WorldMap.cameraY);
    // This is indexed by cursorIndex2, so the counter must stay in 0..7.
    byte[] frames = {1, 0, 3, 4, 5, 6, 7, 7};
    Painter.drawRegion(282, 87, 301, 0, frames[cursorIndex2] * 16, 70, 16, 36,
        (byte) 0, 10);
    int archOffset = GameMIDlet.frameCount % 9 / 3 * 11;
    Painter.drawRegion(416, 60, 299, 0, archOffset, 25, 11, 36, (byte) 1, 10);
    Painter.drawRegion(416, 155, 299, 0, archOffset, 25, 11, 36, (byte) 0, 10);
  }

  private void drawExitConfirm(int x, int y) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    Painter.drawString((byte) 4, "是否退出游戏", x + 50 + 70,
        y + 148 + 12, 33, 0, 2);
    drawFooter(WorldMap.cameraX, WorldMap.cameraY, 2);
  }

  private void drawMainMenu(int baseX, int baseY, int pass) {
    drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    int x = baseX;
    int y = baseY;
    drawTabIcon(x + 2, y + 8, 3, pass);
    drawFramedPanel(x, y + 58, 240, 6, pass, true, true);
    Painter.drawRect((byte) 1, x, y + 58 + 11 + cursorIndex2 * 25, 240, 22, true, 20, 16777164, pass);
    Painter.drawRect((byte) 1, x, y + 58 + 12 + cursorIndex2 * 25, 240, 20, true, 20, 13421721, pass);
    Painter.drawImage(278, x + 17, y + 58 + 12 + cursorIndex2 * 25, 20, (byte) 0, pass);
    int labelX = 30;
    for (int i = 0; i < 5; i++) {
      Painter.drawString((byte) 4, menuLabels[i], x + labelX,
          y + 58 + 11 + (22 - fontHeight) / 2 + i * 25, 20,
          cursorIndex2 == i ? 16777215 : 0, pass);
    }
    int[] colors = {16764006, 3381708, 3368499, 6710937};
    // The white square is 1 px larger than a swatch and sits behind the swatch for colorIndex, 23
    // px per step.
    Painter.drawRect((byte) 1, x + 240 / 2 - 1 + colorIndex * 23,
        y + 74 - 1 + 25, 12, 12, true, 20, 0xFFFFFF, pass);
    for (int j = 0; j < 3; j++) {
      Painter.drawRect((byte) 1, x + 240 / 2 + j * 23,
          y + 74 + 25, 10, 10, true, 20, colors[j], pass);
    }
    // One bar is drawn per 10 volume units. Example: a volume of 50 draws 5 bars spaced 7 px
    // apart.
    int sections = Config.volume / 10;
    for (int k = 0; k < sections; k++) {
      Painter.drawRect((byte) 1, x + 240 / 2 + 7 * k,
          y + 74 + 50, 5, 11, true, 20, 0x663366, pass);
    }
    drawFooter(x, y, pass);
  }

  public static void drawFramedPanel(int x, int y, int w, int rows, int pass, boolean topLine, boolean bottomLine) {
    // Each row is 25 px: three 1 px rules followed by a 22 px translucent band. Example: 6 rows
    // give 10+150+1+8 = 169 px.
    int panelH = 10 + rows * 25 + 1 + 8;
    // The side borders are 3 px wide and sit just outside x and x+w.
    Painter.drawRect((byte) 1, x - 3, y, 3, panelH, true, 20, borderColors[colorIndex], pass);
    Painter.drawRect((byte) 1, x - 2, y + 1, 1, panelH - 2, true, 20, fillColors[colorIndex], pass);
    Painter.drawRect((byte) 1, x + w, y, 3, panelH, true, 20, borderColors[colorIndex], pass);
    Painter.drawRect((byte) 1, x + w + 1, y + 1, 1, panelH - 2, true, 20, fillColors[colorIndex], pass);
    if (topLine) {
      drawFrameCorners(x, y, w, pass, 0);
    }
    for (int i = 0; i < rows; i++) {
      Painter.drawRect((byte) 1, x, y + 8 + i * 25, w, 1, true, 20, borderColors[colorIndex], pass);
      Painter.drawRect((byte) 1, x, y + 8 + 1 + i * 25, w, 1, true, 20, fillColors[colorIndex], pass);
      Painter.drawRect((byte) 1, x, y + 8 + 2 + i * 25, w, 1, true, 20, borderColors[colorIndex], pass);
      Painter.fillAlphaRect(x, y + 8 + 3 + i * 25, w, 22, panelColors[colorIndex], pass);
    }
    if (bottomLine) {
      drawFrameCorners(x, y + 8 + rows * 25, w, pass, 1);
    } else {
      Painter.drawRect((byte) 1, x, y + 8 + rows * 25, w, 1, true, 20, borderColors[colorIndex], pass);
      Painter.drawRect((byte) 1, x, y + 8 + 1 + rows * 25, w, 1, true, 20, fillColors[colorIndex], pass);
      Painter.drawRect((byte) 1, x, y + 8 + 2 + rows * 25, w, 1, true, 20, borderColors[colorIndex], pass);
    }
  }

  public void drawButtonImage(int x, int y, int type, int pass) {
    final short[] sprites = {273, 274, 275, 276};
    final int[][] regions = {{0, 23, 29, 20}, {30, 23, 38, 26}};
    Painter.drawSubImage(sprites[colorIndex], x, y, regions[type], 20, (byte) 0, pass);
  }

  public static void drawFrameCorners(int x, int y, int w, int pass, int type) {
    final short[] sprites = {273, 274, 275, 276};
    final int[][] regions = {{0, 0, 24, 11}, {0, 11, 24, 11}};
    Painter.drawSubImage(sprites[colorIndex], x, y, regions[type], 20, (byte) 0, pass);
    // The right corner reuses the same 24 px region with flag 1, at x+w-24.
    Painter.drawSubImage(sprites[colorIndex], x + w - 24, y, regions[type], 20, (byte) 1, pass);
    // Type 1 pulls the rules up 2 px.
    final int[] offsets = {0, 2};
    // The loop runs for row 0 and row 6, which draws two triple rules between the corners, each
    // w-44 px long.
    for (int row = 0; row < 7; row += 6) {
      Painter.drawRect((byte) 1, x + 24 - 2, y + 2 - offsets[type] + row, w - 2 * (24 - 2), 1, true, 20, borderColors[colorIndex], pass);
      Painter.drawRect((byte) 1, x + 24 - 2, y + 2 - offsets[type] + row + 1, w - 2 * (24 - 2), 1, true, 20, fillColors[colorIndex], pass);
      Painter.drawRect((byte) 1, x + 24 - 2, y + 2 - offsets[type] + row + 2, w - 2 * (24 - 2), 1, true, 20, borderColors[colorIndex], pass);
    }
  }

  public void showDialog(String message, boolean leftAlign) {
    Painter.fillAlphaRect(WorldMap.cameraX, WorldMap.cameraY, 240, 25, panelColors[colorIndex], 200);
    drawFrameCorners(WorldMap.cameraX, WorldMap.cameraY + 25, 240, 200, 1);
    int pass = leftAlign ? 20 : 17;
    // This local baseX shadows the static field of the same name.
    int baseX = leftAlign ? 1 : 240 / 2;
    Painter.drawString((byte) 4, message, WorldMap.cameraX + baseX + 1, WorldMap.cameraY + 1, pass, 0xFFFFFF, 999);
  }
}
