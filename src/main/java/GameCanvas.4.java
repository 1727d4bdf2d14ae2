import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {
    static SmsPayment currentScreen;
    public static final int canvasHeight = 0x140;
    public static int fontHeight = font.getHeight();
    protected static final byte smallGap = 0x05;
    protected static final byte ICON_RING = 0x23;
    protected static final byte MENU_ENTER = 0x28;
    protected static final byte ICON_POTION = 0x46;
    /**
     * Frame counter used by drawStep.
     */
    static int cursorIndex2 = 0;
    GameData game;
    byte[][] mapData = new byte[mapTiles.length][mapTiles[0].length];
    byte bubbleDelay = 6;
    int[][] coords = new int[coordCount][2];

    // ===== main menu =====
    String[] menuLabels = {
        "\u5E2E\u52A9\u8BF4\u660E", "\u83DC\u5355\u80CC\u666F", "\u6E38\u620F\u97F3\u4E50", "\u5B58\u6863", "\u8FD4\u56DE\u4E3B\u83DC\u5355"
    };
    static int[] borderColors = {5713419, 3165537, 3563580, 6899296};
    Vector pendingList = new Vector<>();
    Vector displayList;
    ItemDef[] displayTable;

    // ===== shop state =====
    // price factor in percent
    int animSpeed = 0x64;
    byte quantity;
    boolean increasePressed;
    boolean decreasePressed;
    int selectedIndex2;
    int unitPrice;
    int maxQuantity;

    // ===== menu state =====
    byte cursorRow;
    byte scrollOffset;
    boolean rowEnabled;
    byte menuPage;
    boolean recordLocked;

    // ===== gameplay state =====
    int score;
    static Hero currentHero;
    int counter;
    static boolean paused;
    public static final int LEVEL_LIMIT = 0x000B;
    byte level;
    static char[][] footerText = new char[2][];
    byte[] slotFlags;

    /**
     * Per-slot record data. Columns 0 to 2 are drawn as numbers, with 0 in column 2 meaning empty,
     * and column 3 drives the toggle button.
     */
    static byte[][] slotData = new byte[recordCount][4];
    static short[] recordScores = new short[recordCount];
    byte saveProgress;

    static boolean gameOver = false;
    static byte levelIndex = 0x00;

    void purchase() {
        short[] entry = (short[]) displayList.elementAt(selectedIndex2);
        // The price factor is a percent, and quantity is multiplied in before dividing. For
        // example, 2 items at price 50 and factor 100 cost 100. Each step of entry[2] then adds
        // 20%, so a step of 3 makes it 100 * 160 / 100 = 160.
        int total = (quantity * displayTable[entry[0]].price) * animSpeed / 0x64;
        if (entry.length > 2) {
        	total = total * (100 + entry[2] * 0x14) / 100;
        }
        // The money check comes before the full-stock check, so a player short of money gets
        // buyItem(3) even when the item is already at its cap.
        if (GameData.money < total) {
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
        GameData.money -= total;
        // Arrays compare by reference here, so displayTable must be the very same array object
        // held in GameData for a branch to match. Any other table falls through to the equipment
        // path.
        if (displayTable.equals(GameData.goods)) {
            GameData.addItem(GameData.goodsStock, GameData.goods, entry[0], quantity, true);
            return;
        }
        if (displayTable.equals(GameData.potions)) {
            GameData.addItem(GameData.potionStock, GameData.potions, entry[0], quantity, true);
            return;
        }
        if (displayTable.equals(GameData.materials)) {
            GameData.addItem(GameData.materialStock, GameData.materials, entry[0], quantity, true);
            return;
        }
        if (displayTable.equals(GameData.treasures)) {
            GameData.addItem(GameData.treasureStock, GameData.treasures, entry[0], quantity, true);
            return;
        }
        // The entry is copied before it is handed on, so the stored equipment does not share its
        // array with displayList.
        short[] tmp = new short[entry.length];
        System.arraycopy(entry, 0, tmp, 0, entry.length);
        GameData.addEquipment(tmp, true);
    }

    /**
     * unitPrice holds the count already owned, and maxQuantity is the room left under the cap. For
     * example, 40 potions owned gives 99 - 40 = 59. Tables not listed below keep the defaults of 1
     * and 1.
     */
    void selectItem2(int idx) {
        quantity = 1;
        unitPrice = 0;
        maxQuantity = 1;
        selectedIndex2 = idx;
        short[] entry = (short[]) displayList.elementAt(idx);
        if (displayTable.equals(GameData.goods)) {
            unitPrice = GameData.countItem(GameData.goodsStock, GameData.goods, entry[0]);
            int total = GameData.goods[entry[0]].maxCount;
            // Goods 14 and 15 both get the extra capacity reported for 14.
            if (entry[0] == 14 || entry[0] == 15) {
                total += GameData.extraCapacity(14);
            }
            maxQuantity = total - unitPrice;
        } else if (displayTable.equals(GameData.potions)) {
            unitPrice = GameData.countItem(GameData.potionStock, GameData.potions, entry[0]);
            maxQuantity = 99 - unitPrice;
        } else if (displayTable.equals(GameData.materials)) {
            unitPrice = GameData.countItem(GameData.materialStock, GameData.materials, entry[0]);
            maxQuantity = 99 - unitPrice;
        } else if (displayTable.equals(GameData.treasures)) {
            unitPrice = GameData.countItem(GameData.treasureStock, GameData.treasures, entry[0]);
            maxQuantity = GameData.treasures[entry[0]].maxCount - unitPrice;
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
        unitPrice = 1;
        maxQuantity = 1;
        short[] entry = (short[]) displayList.elementAt(idx);
        selectedIndex2 = idx;
        if (displayTable.equals(GameData.goods)) {
            unitPrice = GameData.countItem(GameData.goodsStock, GameData.goods, entry[0]);
            maxQuantity = unitPrice;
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
            Painter.drawRoundRect((byte) 0, sx, sy + textGap * row, 0x88, 0x17, 6, 6, true,
                    20, 11294731, layer);
        }

		short[] entry = (short[]) displayList.elementAt(selectedIndex2);
		String name = displayTable[entry[0]].name;

		Painter.drawString((byte) 4, new StringBuffer().append(name)
				.append("(").append(unitPrice).append(")")
				.toString(), panelX + 0x58, sy + 12 - fontHeight / 2, 0x11, 16774805, layer);

		// sy + 12 - fontHeight / 2 centres the text in a 23-pixel row, and rows sit textGap (28)
		// pixels apart.
		Painter.drawString((byte) 4, "\u5355\u4EF7:", sx + 5, sy + 12
				- fontHeight / 2 + textGap, 0x14, 16774805, layer);

		int subtotal = (displayTable[entry[0]].price * animSpeed) / 0x64;

		if (entry.length > 2) {
        	subtotal = (subtotal
					* (100 + entry[2] * 0x14) / 100);
		}

		Painter.drawString((byte) 4, new StringBuffer().append(subtotal).append("")
				.toString(), sx + 0x88 - 5, sy + 12 - fontHeight / 2 + textGap, 0x18,
				16774805, layer);

		Painter.drawString((byte) 4, "\u6570\u91CF:", sx + 5, sy + 12 - fontHeight / 2
				+ textGap * 2, 0x14, 16774805, layer);

		Painter.drawString((byte) 4, new StringBuffer().append(quantity).append("/")
				.append(maxQuantity).toString(),
				sx + 0x88 - 0x14, sy + 12 - fontHeight / 2 + textGap * 2, 0x18,
				16774805, layer);

		// Both arrows come from one sheet: source x 0 is increase and 13 is decrease. Source y 9
		// shows the pressed frame.
		Painter.drawRegion(0, sx + 0x88 - 0x12, sy + 1 + textGap * 2, 0,
				increasePressed ? 9 : 0, 13, 9, 0x14, (byte) 0, layer);

		Painter.drawRegion(0, sx + 0x88 - 0x12, sy + 13 + textGap * 2, 13,
				decreasePressed ? 9 : 0, 13, 9, 0x14, (byte) 0, layer);

		Painter.drawString((byte) 4, "\u603B\u4EF7:", sx + 5, sy + 12 - fontHeight / 2
				+ textGap * 3, 0x14,
				16774805, layer);

		Painter.drawString((byte) 4, new StringBuffer()
				.append(quantity * subtotal).append("").toString(), sx
				+ 0x88 - 5, sy + 12 - fontHeight / 2 + textGap * 3, 0x18,
				16774805, layer);

		Painter.drawString((byte) 4, "\u91D1\u94B1:", sx + 5, sy + 12 - fontHeight / 2
				+ textGap * 4, 0x14,
				16774805, layer);

		Painter.drawString(
				(byte) 4,
				new StringBuffer().append(GameData.money).append("")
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

    void drawShopList(int x, int y, int layer, boolean drawSelection) {
		int listX = x + 0;
		int listY = y + 0;
		// The 22-pixel bar drawn under the 20-pixel one leaves a 2-pixel edge below the cursor
		// row.
		Painter.drawRect((byte) 1, listX,
				listY + 0x24 + 11 + cursorRow * 25, 240, 22,
				true, 20, 16777164, layer);
		Painter.drawRect((byte) 1, listX,
				listY + 0x24 + 11 + cursorRow * 25, 240, 20,
				true, 20, 13421721, layer);
		Painter.drawImage(0x116, listX + 17,
				listY + 0x24 + 11 + cursorRow * 25, 20, (byte) 0, layer);
		if (currentHero.skills != null) {
			for (int t = 0; t < 3; t++) {
				// Three rows are shown from scrollOffset, 25 pixels apart. Rows past the end of
				// skills are left blank.
				if (t + scrollOffset < currentHero.skills.length) {
					String name = GameData.characterDefs[currentHero.skills[t + scrollOffset][0]].name;
					short quality = (short) GameData.characterDefs[currentHero.skills[t + scrollOffset][0]].iconId;
					if (GameData.characterDefs[currentHero.skills[t + scrollOffset][0]].effectType == 0) {
						rowEnabled = true;
					} else {
						rowEnabled = false;
					}
					drawIcon(listX + 5, listY + 0x24 + 11 + 3 + t * 25, 20,
							layer, quality);
					// Rows with effectType 0 keep one colour whether or not the cursor is on them.
					// Only rows with other effect types mark the cursor row with a different
					// colour.
					Painter.drawString((byte) 4, name, listX + 40, listY + 0x24 + 11
							+ (22 - fontHeight) / 2 + t * 25,
							20,
							t == cursorRow ? rowEnabled ? 6974058
									: 16700939 : rowEnabled
									? 6974058 : 16777215, layer);
					CharacterDef content = GameData.characterDefs[currentHero.skills[t + scrollOffset][0]];
					byte skillLevel = currentHero.skills[t + scrollOffset][1];
					if (content.effectType != 0) {
						short change = game.statDelta(currentHero, content, skillLevel);
						// The sign of statDelta picks the arrow frame, and the number beside it is
						// the absolute value.
						Painter.drawRegion(7, listX + 160,
								listY + 0x24 + 11 + 7 + t * 25, change < 0 ? 0 : 8, 0, 8, 7, 20,
								(byte) 0, layer);
						Painter.drawNumber(Math.abs(change), 294,
								0,
								listX + 178,
								listY + 0x24 + 11 + 7 + t * 25 + 7, 8, 7, 0, 3, layer);
					}
				}
			}
			Painter.drawImage(0x1A3, listX + 160 + 2, listY + 0x24 + 11 - 15, 20,
					(byte) 0, layer + 100);
			drawScrollBar(listX + 240 - 8, listY + 0x24 + 10,
					73, 3, currentHero.skillTotal / 10, cursorRow + scrollOffset, layer);
			if (currentHero.skills != null
					&& cursorRow + scrollOffset < currentHero.skills.length) {
				CharacterDef def = GameData.characterDefs[currentHero.skills[cursorRow
						+ scrollOffset][0]];
				int iconW = 20;
				drawScrollingText(def.name, listX + 0x1E, listY + 0xAC
						+ iconW, 0x8E, 25, 16777215, layer);

				byte content = currentHero.skills[cursorRow + scrollOffset][1];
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
						val = val / count + def.levelBonus * content;
					}
					val += def.baseBonus;
					break;
				}
				case 1: {
					short maxDef = def.defValues != null ? def.defValues[1] : (short) 0;
					short maxAtk = def.atkValues != null ? def.atkValues[1] : (short) 0;
					if (maxDef > 0) {
						val = (short) (maxDef + def.levelBonus * content + def.baseBonus);
					}
					// When both the atk and def values are positive, the atk value wins because it
					// is assigned last.
					if (maxAtk > 0) {
						val = (short) (maxAtk + def.levelBonus * content + def.baseBonus);
					}
					break;
				}
				case 2: {
					short minDef = def.defValues != null ? def.defValues[2] : (short) 0;
					short minAtk = def.atkValues != null ? def.atkValues[2] : (short) 0;
					if (minDef > 0) {
						val = (short) (minDef + def.levelBonus * content + def.baseBonus);
					}
					if (minAtk > 0) {
						val = (short) (minAtk + def.levelBonus * content + def.baseBonus);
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
						listX + 0x1E,
						listY + 197 + iconW, 200, 44, 0, layer);
				short expAmt = currentHero.skillExp[cursorRow
						+ scrollOffset];
				// The experience needed grows with level: 0 needs 400, 1 needs 1000 and 2 needs
				// 1600. The bar fill is 62 * exp / expReq pixels, so it is full at expReq.
				int expReq = 500 * (content + 1) * 120
						/ 100 - 200;
				Painter.drawRegion(0x106, listX + 0xF0 - 80, listY + 174 + iconW,
						0, 0, 62, 18, 20, (byte) 0, layer);
				Painter.drawRegion(0x106, listX + 0xF0 - 80, listY + 174 + iconW,
						62, 0, 62 * expAmt / expReq, 18, 20,
						(byte) 0, layer);
				Painter.drawRegion(0x12B, listX + 240 - 80 + 23, listY + 174 + iconW,
						(content + 1) * 16, 0,
						16, 15, 20, (byte) 0, layer);
				Painter.drawRegion(0x12B, listX + 240 - 80 + 23 + 17,
						listY + 174 + iconW, 0, 0, 16, 15, 20,
						(byte) 0, layer);
			}
		}
		drawFooter(listX, listY, layer);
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
        g.fillRect(0, 0, 240, 320);
    }

    public void drawRecordList(int x, int y, int layer) {
        drawBackground(WorldMap.cameraX, WorldMap.cameraY);
        int baseX = x + 0;
        int baseY = y + 0;
        int startX = baseX + 0;
        int startY = baseY + 0x43;
        int colW = 0xF0;

        byte[][] leftTabs = {
                {0x3C, 0, 0x14, 0x11},
                {0x3C, 0x11, 0x14, 0x11}
        };

        for (int i = 0; i < 2; i++) {
            if (menuPage == i) {
                Painter.fillAlphaRect(startX, startY + i * 0x6C, 0xF0, 0x46, -2006886080, layer);
                Painter.drawImagePart(0x131, startX + 7, startY + 0x46 - 0x1A
                        + 0x6C * i, leftTabs[0], 0x24, (byte) 0, 9999);
                Painter.drawImagePart(0x131, startX + 240 - 0x15 - 7, startY + 0x46
                        - 0x1A + 0x6C * i, leftTabs[1], 0x24,
                        (byte) 0, 9999);
            }
            // A zero in column 2 marks an empty slot, which shows a no-record label in place of
            // the details.
            if (slotData[i][2] == 0) {
                Painter.drawString((byte) 4, "\u65e0\u8bb0\u5f55", startX + colW / 2, startY + 0x6C * i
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
                    Painter.drawRegion(7, baseX + 135 + 25, startY + 0x46 + i * 0x6C - 30 - 1, 8, 0, 8, 7,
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
        Painter.drawString((byte) 4, "\u4fdd\u5b58\u4e2d", x + boxX + 50, y + boxY + 14, 33, 0, layer);
        // progress bar, eight steps wide
        Painter.drawRect((byte) 1, x + boxX + 10, y + boxY + 40 - 6, 80 * saveProgress / 8, 3, true, 20, 16711680,
                layer);
        Painter.drawRect((byte) 1, x + boxX + 10, y + boxY + 40 - 6, 80, 3, false, 20, 0, layer);
        // saveRecord is called on every frame while the record is locked. Only a true result
        // resets the progress and unlocks it.
        if (saveRecord(menuPage)) {
            saveProgress = 0;
            recordLocked = false;
        }
    }

    private void clearScreen() {
        WorldMap.setCamera(0, 0);

        Painter.drawRect((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);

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
        game.drawCenteredText(0, -60, titles[nickIdx]);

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

        Painter.drawRect((byte) 1, 0, 0, 240, 320, true, 20, 0, 0);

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

        int cx = 240 / 2;
        int titleY = 20;
        drawShadowedText(resultStrs[endId], cx, titleY, 0x11, 16773120, 16711680, 20);

        String[] keys = {"\u5434\u8fea\u6700\u7ec8\u6210\u5c31", "\u58f0\u671b", "\u7b49\u7ea7", "\u6c14\u8840",
                "\u529b\u91cf", "\u6839\u9aa8", "\u609f\u6027"};
        int startY = titleY + 30;
        int padX = 40;

        // keys[0] is a heading with no value, so values[i - 1] pairs with keys[i].
        int[] values = new int[keys.length - 1];
        Hero wd = GameData.getHero((byte) 0);
        values[0] = GameData.reputation;
        values[1] = wd.level;
        values[2] = wd.hp;
        values[3] = wd.strength;
        values[4] = wd.constitution;
        values[5] = wd.insight;

        int i = 0;
        for (; i < keys.length; i++) {
            if (i == 0) {
                Painter.drawString((byte) 4, keys[i], padX, startY, 20, 36567, 20);
            } else {
                Painter.drawString((byte) 4, new StringBuffer().append(keys[i]).append(" = ")
                        .append(values[i - 1]).toString(), padX, startY + i * 25, 20, 36567, 20);
            }
        }
    }

    private void fillScreen(Graphics g) {
        fillScreen(g, 0);
    }

    /**
     * cursorIndex2 counts frames within each loading step. Loading runs only on the frame where it
     * equals 1, so the splash shows before and after the work. Key code 48 is the MIDP code for
     * the 0 key, fed in to move past the step.
     */
    private void drawStep(Graphics g, int step) {
        switch (step) {
            case -4:
                // The screen is cleared before loading, so the image drawn afterwards is never
                // left on top of stale content.
                fillScreen(g, 0);
                if (cursorIndex2 == 1) {
                    currentScreen = new SmsPayment();
                    game.loadItems();
                    game.loadSkills();
                    game.loadMaps();
                    game.loadNpcs();
                    game.loadEnemies();
                    game.loadQuests();
                    game.loadShops();
                    game.loadDialogs();
                    GameData.resetState();
                    GameData.initInventory();
                    loadCreditLines();
                }
                cursorIndex2++;
                if (cursorIndex2 < 20) {
                    // Anchor 1 | 2 is HCENTER | VCENTER, which centres the image on 120,160, the
                    // middle of a 240x320 screen.
                    g.drawImage(Painter.getImage(390), 120,
                            160, 1 | 2);
                } else {
                    keyPressed(48);
                }
                break;

            case -3:
                if (cursorIndex2 == 1) {
                    game.loadResource(1);
                    game.loadResource(2);
                }
                cursorIndex2++;
                if (cursorIndex2 < 30) {
                    fillScreen(g, 0);
                    g.drawImage(Painter.getImage(35), 120,
                            160, 1 | 2);
                } else {
                    keyPressed(48);
                }
                break;

            case -1:
                // The work is split across frames 1 and 2 so the splash is drawn between the two
                // loads.
                if (cursorIndex2 == 1) {
                    game.loadResource(3);
                    mapData[0][0] = 1;
                    mapData[0][1] = 1;
                }
                if (cursorIndex2 == 2) {
                    ensureRecords();
                    loadRecord(0, false);
                    loadRecord(1, false);
                    readSaveData();
                    idleUpdate();
                }
                cursorIndex2++;
                if (cursorIndex2 < 15) {
                    fillScreen(g, 0);
                    Painter.drawString((byte) 4, "apo642BT", 120,
                            160, 0x20 | 1, 16777215, 10);
                } else {
                    keyPressed(48);
                }
                break;

            default:
                break;
        }
    }
}
