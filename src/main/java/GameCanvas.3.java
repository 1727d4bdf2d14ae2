import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameCanvas extends Canvas
{
  // Line height of the normal font
  public static int fontHeight = GameCanvas.fontNormal.getHeight();

  public static final byte MODE_ROSTER = 48;

  // Shared item icon constants
  protected static final byte ICON_SWORD  = -5;
  protected static final byte ICON_BELT   = 3;
  protected static final byte ICON_SHIELD = 7;
  protected static final byte ICON_BOOTS  = 23;
  protected static final byte ICON_RING   = 35;
  protected static final byte ICON_HELM   = 49;
  protected static final byte ICON_GEM    = 62;
  protected static final byte ICON_SCROLL = 69;
  protected static final byte ICON_POTION = 70;

  // Arrows of the page tabs are hidden while this is 32
  static byte animPhase = -4;

  /** Reference to the game data. */
  GameData game;

  byte maxRows = 6;

  // Main menu labels
  String[] menuLabels = {"\u5e2e\u52a9\u8bf4\u660e", "\u83dc\u5355\u80cc\u666f", "\u6e38\u620f\u97f3\u4e50", "\u5b58\u6863",
      "\u8fd4\u56de\u4e3b\u83dc\u5355"};

  // Background colours of the info panels, picked by colorIndex
  static int[]  panelColors = {-1431594921, -1436116583, -1436116634, -1432774247};

  // Per-slot animation frame and tick counters
  static byte[] animFrames = new byte[20];
  static byte[] animTicks = new byte[20];

  // Selected row of the party overview
  static byte selectedRow2;

  static int colorIndex = 0;

  /** Slot position index of the selected party slot. */
  int frameTick = 0;

  /** Selected equipment slot of the current hero. */
  byte coins;
  /** Selected row in the equip list. */
  byte selectedIndex4;
  int scrollOffset2;
  /** Number of visible rows in the equip list. */
  byte defaultTab = 6;

  private byte[]   filteredIndices;
  Vector   messages    = new Vector();

  // Generic scrolling list
  int cursorIndex;
  Vector         displayList;
  ItemDef[]      displayTable;

  Vector comboStates = new Vector();
  Vector buyItems    = new Vector();

  public static final byte MODE_NONE = 0;

  int equippedSlot;
  // Current hero
  static Hero currentHero;

  int position;
  static byte activeSlot = 0;
  String[] statLabels;
  static int baseX;
  boolean needsRepaint;

  public static final byte MODE_BAG = 112;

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
    int state = GameMIDlet.frameCounter % 9 / 3;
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
    int state = GameMIDlet.frameCounter % 9 / 3;
    if (state < 2)
    {
      // The up arrow moves 1 px up and left in state 1; the down arrow moves only left.
      if (up)
        Painter.drawRegionRect(255, xPos + offsets[state], yPos + offsets[state], arrowFrames[state], 20, (byte)0, layer);
      else
        Painter.drawRegionRect(255, xPos + offsets[state], yPos, arrowFrames[state + 2], 20, (byte)0, layer);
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
    // An empty slot returns before itemFrames is indexed.
    if (itemId == -1)
      return;
    short spriteId = SpriteBank.itemFrames[itemId][1];
    short frame = GameData.lookupSprite("f" + spriteId);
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
    byte d4 = SpriteBank.animations[spriteId][0][animFrames[animIndex]][0];
    byte d5 = SpriteBank.animations[spriteId][0][animFrames[animIndex]][1];

    Painter.drawFrame(frame, SpriteBank.images[spriteId], SpriteBank.modules[spriteId], xPos + ox, yPos + oy - slotY, d4, d5 == 0, layer);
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
  private void drawEquipPanel2(int xPos, int yPos, int layer)
  {
    this.drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    int baseXPos = xPos + 0;
    int baseYPos = yPos + 0;
    // The marker moves 25 px for each selected row.
    Painter.drawImage(281, baseXPos + 82 + 4, baseYPos + 46 + selectedRow2 * 25 + 3, 20, (byte)0, 0);
    for (int i = 0; i < 4; i++)
      Painter.drawRegion(265, baseXPos + 98, baseYPos + 46 + i * 25, 0, i * 21, 44, 21, 20, (byte)0, 0);
    short[][] slotPositions = new short[][] {{96, 198}, {79, 230},  {96, 265}, {151, 198}, {173, 230}, {151, 265}};
    // slotPositions holds six entries, so partySlots must not be longer than six.
    for (int i = 0; i < GameData.partySlots.length; i++)
    {
      // The shadow is drawn even for an empty slot.
      GameData.fillRect(baseXPos + slotPositions[i][0], baseYPos + slotPositions[i][1] + 20, 28, 8, 2039583, 999);
      if (GameData.partySlots[i] != -1)
        this.drawItemSlot(GameData.partySlots[i], 999, baseXPos + slotPositions[i][0], baseYPos + slotPositions[i][1] + 20, false, 0, i);
    }
    this.drawFooter(baseXPos, baseYPos, layer);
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
      if (GameData.partySlots[i] != -1 && i != this.equippedSlot)
        this.drawItemSlot(GameData.partySlots[i], 999, xPos + slotPositions[i][0], yPos + slotPositions[i][1] + 20, false, 0, i);
    }

    // Blink the selected slot
    if (GameMIDlet.frameCounter % 6 != 0)
      this.drawItemSlot(GameData.partySlots[this.equippedSlot], 999, xPos + slotPositions[this.frameTick][0], yPos + slotPositions[this.frameTick][1] + 20, true, 5, this.equippedSlot);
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
    int baseXPos = xPos + 0;
    int baseYPos = yPos + 0;
    int[] stats = new int[4];
    stats[0] = currentHero.critValue;
    stats[1] = currentHero.dodgeValue;
    // Only the first three equipment slots are counted, and only those whose item id is 0 or more.
    for (int i = 0; i < 3; i++)
      if (currentHero.equipSlots[i][0] >= 0)
        ++stats[2];
    // A hero without skills shows 0.
    stats[3] = currentHero.skills == null ? 0 : currentHero.skills.length;
    String[] statLabels = new String[] {"暴击", "闪避", "装备", "武功"};
    // Label + value
    for (int i = 0; i < 4; i++)
    {
      Painter.drawString((byte)4, statLabels[i], baseXPos + 20, baseYPos + 178 + 25 * i, 20, 0, layer);
      // Lowers the 7 px digits inside the text line. For example, fontHeight 15 gives an offset of
      // 4 + 7 = 11.
      Painter.drawNumber(stats[i], 297, 0, baseXPos + 65, baseYPos + (fontHeight - 7) / 2 + 7 + 178 + 25 * i, 8, 7, 0, 3, layer);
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
    if (currentHero.equipSlots == null || currentHero.equipSlots[this.coins][0] < 0)
      return;

    this.drawItemDetail(currentHero.equipSlots[this.coins], x, y + 230, layer);
  }

  /**
   * Equip screen: hero header, list of bag items that fit the selected slot
   * (row 0 unequips) and the detail panel of the selected item.
   *
   * @param xPos  base X origin
   * @param yPos  base Y origin
   * @param layer draw layer
   */
  private void drawDetailPanel(int xPos, int yPos, int layer)
  {
    this.drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    int baseXPos = xPos + 0;
    int baseYPos = yPos + 0;
    Painter.drawImage(278, baseXPos + 35, baseYPos + 5 + 7, 20, (byte)0, layer);
    this.drawTabIcon(baseXPos + 2, baseYPos + 5, 0, layer);
    String nameStr = currentHero.name;
    String roleStr = currentHero.title;
    Painter.drawString((byte)4, nameStr, baseXPos + 97, baseYPos + 8, 20, 16777215, layer);
    Painter.drawString((byte)4, roleStr, baseXPos + 173, baseYPos + 8, 20, 16777215, layer);
    this.drawSlotCompare(baseXPos + 157, baseYPos + 40, layer, currentHero);
    drawFramedPanel(baseXPos, baseYPos + 35, 153, 6, layer, true, true);
    // Two bars 1 px apart make the highlight: a 22 px bar behind a 20 px one. Rows are 25 px
    // apart.
    Painter.fillBar((byte)1, baseXPos, baseYPos + 35 + 11 + this.selectedIndex4 * 25, 153, 22, true, 20, 16777164, layer);
    Painter.fillBar((byte)1, baseXPos, baseYPos + 35 + 12 + this.selectedIndex4 * 25, 153, 20, true, 20, 13421721, layer);
    Painter.drawImage(280, baseXPos + 17, baseYPos + 35 + 12 + this.selectedIndex4 * 25, 20, (byte)0, layer);
    String itemName = "";
    String itemDescription = "";

    // Draw visible rows of the list
    if (this.filteredIndices != null)
      for (int i = 0; i < this.defaultTab; i++)
        if (i + this.scrollOffset2 < this.filteredIndices.length)
        {
          byte featureId = -1;
          String rowLabel;
          // Absolute row 0 is the unequip row. Rows from 1 on map through filteredIndices to bag
          // entries.
          if (i + this.scrollOffset2 == 0)
          {
            rowLabel = "卸下";
            if (this.selectedIndex4 == i)
            {
              itemName = "";
              itemDescription = "";
            }
          }
          else
          {
            short[] equipRow = (short[])GameData.bagItems.elementAt(this.filteredIndices[i + this.scrollOffset2]);
            // The stored level starts at 0, so a stored 0 is shown as "+1".
            rowLabel = GameData.itemDefs[equipRow[0]].name + "+" + (equipRow[2] + 1);
            featureId = GameData.itemDefs[equipRow[0]].iconId;
            if (this.selectedIndex4 == i)
            {
              itemName = rowLabel;
              itemDescription = GameData.itemDefs[equipRow[0]].description;
            }
          }
          if (featureId >= 0)
            this.drawIcon(baseXPos + 8, baseYPos + 35 + 11 + 3 + i * 25, 20, layer, featureId);

          // Centres the text in the 22 px row.
          Painter.drawString((byte)4, rowLabel, baseXPos + 34, baseYPos + 35 + 11 + (22 - fontHeight) / 2 + i * 25, 20, this.selectedIndex4 == i ? 16777215 : 0, layer);
        }

    // Scrollbar on the right edge of the list
    this.drawScrollBar(baseXPos + 153 - 8, baseYPos + 35 + 10, this.defaultTab * 25 - 2, this.defaultTab, this.filteredIndices.length, this.selectedIndex4 + this.scrollOffset2, layer);
    int detailBarY = baseYPos + 220;
    int detailBarH = 84;
    // Detail panel background
    Painter.fillPanel(baseXPos, detailBarY, 240, detailBarH, panelColors[colorIndex], layer - 1);
    // The detail panel is skipped on the unequip row because it has no bag entry.
    if (this.selectedIndex4 + this.scrollOffset2 > 0)
      this.drawItemDetail((short[])GameData.bagItems.elementAt(this.filteredIndices[this.selectedIndex4 + this.scrollOffset2]), baseXPos, detailBarY + 10, layer);
    this.drawFooter(baseXPos, baseYPos, layer);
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
   * Fills messages with shop items whose iconId is not in excluded.
   */
  private void filterBagItems(byte[] excluded)
  {
    // The list is cleared first, so repeated calls do not pile up entries. The shop arrays are
    // added themselves, not copied.
    this.messages.removeAllElements();
    for (int i = 0; i < GameData.shopItems.size(); i++)
    {
      short[] entry = (short[])GameData.shopItems.elementAt(i);
      boolean ok = true;
      for (int j = 0; j < excluded.length; j++)
        if (GameData.shopItemDefs[entry[0]].iconId == excluded[j])
          ok = false;

      if (ok)
        messages.addElement(entry);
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
    for (int i = 0; i < currentHero.equipSlots.length; i++)
    {
      choiceList[i] = currentHero.equipSlots[i][1];
      if (currentHero.equipSlots[i][0] < 0)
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
    for (int i = 0; i < currentHero.slotLocks.length; i++)
      if (currentHero.slotLocks[i] <= 0)
        ++lockCount;

    byte[] unlockKeys = new byte[lockCount];
    byte lockIndex = 0;
    for (int i = 0; i < currentHero.slotLocks.length; i++)
      if (currentHero.slotLocks[i] <= 0)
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
    this.scrollOffset2 = 0;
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
    if (GameCanvas.animPhase != 32)
    {
      // Arrows appear only where there is another page. The expression frameCounter % 4 / 2 gives
      // 0,0,1,1, so they bob 1 px every two frames.
      if (currentPage != 0)
        Painter.drawRegion(255, xPos + currentPage * tabSpacing - 9 - GameMIDlet.frameCounter % 4 / 2, yPos + 9, 0, 0, 8, 11, 20, (byte)0, layer + 100);
      if (currentPage != lastPage)
        Painter.drawRegion(255, xPos + currentPage * tabSpacing + 41 + GameMIDlet.frameCounter % 4 / 2, yPos + 9, 0, 0, 8, 11, 20, (byte)1, layer + 100);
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
    this.scrollOffset2 = 0;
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
   * Builds comboStates: for each skill in displayList, which of its three
   * required sets are active (-1 where not).
   */
  public void updateSetBonus()
  {
    // An empty or missing list returns before clearing, so comboStates keeps its earlier contents.
    if (this.displayList == null)
      return;
    if (this.displayList.size() <= 0)
      return;
    this.comboStates.removeAllElements();
    for (int i = 0; i < this.displayList.size(); i++)
    {
      short[] skillEntry = (short[])this.displayList.elementAt(i);
      short slotA = (short)GameData.skillDefs[skillEntry[0]].slotA;
      short slotB = (short)GameData.skillDefs[skillEntry[0]].slotB;
      short slotC = (short)GameData.skillDefs[skillEntry[0]].slotC;
      if (GameData.activeSets.size() > 0)
      {
        short combo0 = -1;
        short combo1 = -1;
        short combo2 = -1;

        // Determine the required set count for repeated types
        int req01 = 1;
        int req12 = 1;
        if (slotA == slotB)
          req01 = 2;
        if (slotA == slotC)
          req12 = 2;
        if (slotB == slotC)
          req12 = 2;
        if (slotA == slotB && slotA == slotC)
          req12 = 3;

        // Check whether the player has each set
        for (int k = 0; k < GameData.activeSets.size(); k++)
        {
          short[] owned = (short[])GameData.activeSets.elementAt(k);
          if (owned[0] == slotA)
            combo0 = slotA;
          if (owned[0] == slotB && owned[1] >= req01)
            combo1 = slotA;
          if (owned[0] == slotC && owned[1] >= req12)
            combo2 = slotC;
        }
        comboStates.addElement(new short[] {combo0, combo1, combo2});
      }
      else
        comboStates.addElement(new short[] {-1, -1, -1});
    }
  }

  /**
   * Builds buyItems: for each bag item, its linked id if that id is among
   * the active sets; -1 otherwise.
   */
  public void updateLinkedItems()
  {
    // An empty bag returns before clearing, so buyItems keeps its earlier contents. Otherwise it
    // holds one entry per bag item, in bag order.
    if (GameData.bagItems.size() <= 0)
      return;
    this.buyItems.removeAllElements();
    for (int i = 0; i < GameData.bagItems.size(); i++)
    {
      short[] bagItem = (short[])GameData.bagItems.elementAt(i);
      short setId = GameData.itemDefs[bagItem[0]].linkedId;
      if (GameData.activeSets.size() > 0)
      {
        short result = -1;
        for (int j = 0; j < GameData.activeSets.size(); j++)
        {
          short[] owned = (short[])GameData.activeSets.elementAt(j);
          if (owned[0] == setId)
            result = setId;
        }
        buyItems.addElement(new short[] {result});
      }
      else
        buyItems.addElement(new short[] {-1});
    }
  }

  public void drawBagScreen(int xPos, int y, int layer)
  {
    this.drawBackground(WorldMap.cameraX, WorldMap.cameraY);
    int baseXPos = xPos + 0;
    int baseYPos = y + 0;
    this.drawTabIcon(baseXPos + 2, baseYPos + 8, 6, layer);
    drawTabIcon2(0, baseXPos + 34, baseYPos + 43, layer);
    drawFramedPanel(baseXPos, baseYPos + 58, 240, 6, layer, true, true);
    // The highlight bar is drawn only when the list has entries. cursorIndex is the screen row,
    // and cursorIndex + scrollOffset2 is the list index.
    if (this.displayList.size() > 0)
    {
      Painter.fillBar((byte)1, baseXPos, baseYPos + 58 + 11 + this.cursorIndex * 25, 240, 22, true, 20, 16777164, layer);
      Painter.fillBar((byte)1, baseXPos, baseYPos + 58 + 12 + this.cursorIndex * 25, 240, 20, true, 20, 13421721, layer);
      Painter.drawImage(278, baseXPos + 17, baseYPos + 58 + 12 + this.cursorIndex * 25, 20, (byte)0, layer);
    }
    for (int i = 0; i < 6; i++)
      if (i + this.scrollOffset2 < this.displayList.size())
      {
        short[] entry = (short[])this.displayList.elementAt(i + this.scrollOffset2);
        this.drawIcon(baseXPos + 5, baseYPos + 58 + 11 + 3 + 25 * i, 20, layer, this.displayTable[entry[0]].iconId);
        Painter.drawString((byte)4, this.displayTable[entry[0]].name, baseXPos + 5 + 16 + 5, baseYPos + 58 + 11 + (22 - fontHeight) / 2 + 25 * i, 20, i == this.cursorIndex ? 16777215 : 0, layer);
        // comboStates must run parallel to displayList, so updateSetBonus has to run after the
        // list is set and before this draws.
        short[] comboSkill = (short[])this.comboStates.elementAt(i + this.scrollOffset2);
        // The three set icons always come from skillDefs, so every row is read as a skill,
        // whatever displayTable holds.
        short[] iconIds = new short[] {(short)GameData.iconDefs[GameData.skillDefs[entry[0]].slotA].iconId, (short)GameData.iconDefs[GameData.skillDefs[entry[0]].slotB].iconId, (short)GameData.iconDefs[GameData.skillDefs[entry[0]].slotC].iconId};
        for (int k = 0; k < 3; k++)
        {
          // An inactive set slot gets an overlay at the fixed layer 9999, so it covers the icon
          // whatever layer is passed in.
          if (comboSkill[k] == -1)
            Painter.drawRegion(305, baseXPos + 145 - 1 + k * 26, baseYPos + 58 + 11 + 3 + 25 * i - 1, 60, 17, 20, 17, 20, (byte)0, 9999);
          this.drawIcon(baseXPos + 145 + k * 26, baseYPos + 58 + 11 + 3 + 25 * i, 20, layer, iconIds[k]);

          // Connectors are drawn only between icons, so two per row.
          if (k != 2)
            Painter.drawRegion(7, baseXPos + 145 + 17 + k * 26, baseYPos + 58 + 11 + 7 + 25 * i, 0, 0, 8, 7, 20, (byte)0, layer);
        }
      }
    // The height of 148 equals 6 rows * 25 - 2.
    this.drawScrollBar(baseXPos + 240 - 8, baseYPos + 58 + 10, 148, 6, this.displayList.size(), this.cursorIndex + this.scrollOffset2, layer);
    Painter.fillPanel(baseXPos, baseYPos + 225, 240, 100, panelColors[colorIndex], layer - 1);
    if (this.displayList.size() > 0)
    {
      short[] selected = (short[])this.displayList.elementAt(this.cursorIndex + this.scrollOffset2);
      drawScrollingText(this.displayTable[selected[0]].name, baseXPos + 15, baseYPos + 230, 100, 42, 16772203, layer);
      drawScrollingText(this.displayTable[selected[0]].description, baseXPos + 20, baseYPos + 250, 206, 42, 16777215, layer);
    }
    this.drawFooter(baseXPos, baseYPos, layer);
  }
}
