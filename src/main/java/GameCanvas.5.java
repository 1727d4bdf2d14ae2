import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas {

	static SmsPayment currentScreen;

	protected static final Font fontNormal = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_SMALL);

	protected static final Font defaultFont = Font.getFont(Font.FACE_SYSTEM,
			Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

	/**
	 * Measured once from the small font; positions built on it do not change when paint switches
	 * to defaultFont.
	 */
	public static int fontHeight = fontNormal.getHeight();

	protected final static byte ICON_SWORD = -5;
	protected final static byte MODE_MENU_OFF = -4;
	protected final static byte stateHelp = 3;
	protected final static byte MODE_TABS = 4;
	protected final static byte MENU_TOP = 6;
	protected final static byte ICON_SHIELD = 7;
	protected final static byte ICON_BOOTS = 23;
	protected final static byte keySpace = 32;
	protected final static byte ICON_RING = 35;
	protected final static byte keyQuote = 39;
	protected final static byte MENU_ENTER = 40;
	protected final static byte keyPlus = 43;
	protected final static byte ICON_HELM = 49;
	protected final static byte ICON_SCROLL = 69;
	protected final static byte ICON_POTION = 70;

	/**
	 * Starts at -4, the same value as MODE_MENU_OFF.
	 */
	static byte screenState = -4;

	public static int blinkTick = 0;

	static byte flashTimer;

	GameData game;
	DebugMenu renderer;

	byte baseMode = 6;

	String[] menuLabels = { "帮助说明", "菜单背景", "游戏音乐", "存档", "返回主菜单" };

	static int[] panelColors = { -1431594921, -1436116583, -1436116634,
			-1432774247 };
	static int colorIndex = 0;

	byte coins;
	short[] equipSlots = new short[8];
	byte selectedIndex4;
	int scrollOffset2;
	byte[] filteredIndices;

	public static final byte MODE_NONE = 0;

	public final static byte VERSION_CODE = 5;

	static short[] slotValues = new short[8];

	byte slotCount;

	short[] currentValues;

	int equippedSlot;
	int panelMode;

	static Hero currentHero;

	boolean isExpanded;

	static byte activeSlot = 0;

	byte pendingCode;

	static int baseX;

	static String[] hintTexts;
	int flashCounter;
	byte[] archiveIds;

	boolean blinkOn;
	boolean blinkAlt;

	public static boolean paused2 = false;

	public static final int LEVEL_LIMIT = 11;

	static char[][] footerText = new char[2][];
	byte[] icons;
	short[] fontOffsets;

	public static final byte MODE_BAG = 112;

	public void drawToggleButton(int frameIndex, int selected, int focused,
			int alpha, int variant) {
		// Variant 0 takes frame frameIndex + 1 from the 16 pixel sheet, so sheet frame 0 is never
		// used here. Variants other than 0 and 1 draw nothing.
		if (variant == 0) {
			Painter.drawRegion(262, selected, focused, 62, 0, 62, 18, 20,
					(byte) 0, alpha);
			Painter.drawRegion(299, selected + 22, focused,
					16 * (frameIndex + 1), 0, 16, 15, 20, (byte) 0, alpha);
			Painter.drawImage(263, selected + 22 + 18, focused + 2, 20,
					(byte) 0, alpha);
		}
		if (variant == 1) {
			Painter.drawNumber(frameIndex, 293, 0, selected - 5,
					focused + 11 + 7, 7, 11, 0, 1, alpha);
			Painter.drawImage(263, selected + 5, focused + 7, 20, (byte) 0,
					alpha);
		}
	}

	/**
	 * The fill width is energy/maxHp as a whole percentage, then scaled to 62 pixels. Energy 30 of
	 * maxHp 120 gives 25 percent, and 25*62/100 = 15 pixels. maxHp must not be 0, and the fill
	 * stays within the 62 pixel frame only while energy does not exceed maxHp.
	 */
	public void drawStatusBar(int layout, int x, int y, int alpha) {

		Painter.drawRegion(262, x, y, 0, 0, 62, 18, 20, (byte) 0, alpha);

		// filled part of the bar, scaled to 62 pixels
		Painter.drawRegion(262, x, y, 62, 0, currentHero.energy * 100
				/ currentHero.maxHp * 62 / 100, 18, 20, (byte) 0, alpha);
		Painter.drawNumber(currentHero.energy, 294, 0, x, y, 8, 7, 0, 3,
				alpha);
		Painter.drawNumber(currentHero.maxHp, 294, 0, x + 50, y, 8, 7, 0, 3,
				alpha);
		Painter.drawNumber(layout, 293, 0, x + 16 + 18, y + 11, 7, 11, 2, 1,
				alpha);
		Painter.drawImage(263, x + 16 + 27, y, 20, (byte) 0, alpha);

	}

	public void drawStatRows(int baseX, int baseY, int parent, Hero hero) {

		byte w = 34;
		byte h = 11;

		for (int i = 0; i < 3; i++) {
			Painter.drawRegion(304, baseX, baseY + i * 16, 0, i * 11, w, h,
					20, (byte) 0, parent);
			Painter.drawNumber(slotValues[i + 5], 294, 0, baseX + 40, baseY
					+ 7 + 2 + i * 16, 8, 7, 0, 3, parent);

		}

	}

	/**
	 * All eight entries are cleared first, so the four equipment rows whose flag is not set stay
	 * 0; drawSlotList shows those as a placeholder bar instead of a number. Entries 4 to 7 are
	 * always written, and level, mana and gold are cut to short.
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
		slotValues[5] = (short) hero.level;
		slotValues[6] = (short) hero.mana;
		slotValues[7] = (short) hero.gold;

	}

	public void drawSlotList(int baseX, int baseY, int parent, Hero hero) {

		int i = 0;

		byte w = 16;
		byte h = 16;

		// slotCount must not exceed 8, the size of slotValues. Each row is 19 pixels below the
		// last and takes the next 16 pixel icon from the sheet.
		for (i = 0; i < slotCount; i++) {
			Painter.drawImage(281, baseX, baseY + i * 19, 20, (byte) 0, parent);
			Painter.drawRegion(303, baseX, baseY + i * 19, i * 16, 0, w, h,
					20, (byte) 0, parent);

			// A value of 0 or less draws the placeholder bar instead of a number.
			if (slotValues[i] > 0) {
				Painter.drawNumber(slotValues[i], 297, 0, baseX + 20,
						baseY + 7 + i * 19 + 4, 8, 7, 0, 3, parent);
			} else {

				Painter.drawRect((byte) 1, baseX + 20, baseY + 7 + i * 19, 30,
						2, true, 20, 16777215, parent);

				Painter.drawRect((byte) 1, baseX + 34, baseY + 7 + i * 19, 2,
						2, true, 20, 0, parent);
			}

		}
	}

	public void drawSlotCompare(int baseX, int baseY, int parent, Hero hero) {

		int i = 0;

		byte w = 16;
		byte h = 16;

		for (i = 0; i < slotCount; i++) {
			Painter.drawImage(281, baseX, baseY + i * 19, 20, (byte) 0, parent);
			Painter.drawRegion(303, baseX, baseY + i * 19, i * 16, 0, w, h,
					20, (byte) 0, parent);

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
						+ 7 + i * 19 + 4, 8, 7, 0, 3, parent);
			} else {

				Painter.drawRect((byte) 1, baseX + 20, baseY + 7 + i * 19, 30,
						2, true, 20, 16777215, parent);

				Painter.drawRect((byte) 1, baseX + 34, baseY + 7 + i * 19, 2,
						2, true, 20, 0, parent);
			}

		}
		Painter.drawRegion(304, baseX, baseY + 7 + slotCount * 19, 0, 33, 34,
				11, 20, (byte) 0, parent);

		// The extra row below the list compares entry 5 of both arrays the same way.
		int col = 297;

		if (currentValues[5] > slotValues[5]) {
			col = 295;
		}

		if (currentValues[5] < slotValues[5]) {
			col = 294;
		}

		Painter.drawNumber(currentValues[5], col, 0, baseX + 40, baseY + 7
				+ 2 + 7 + slotCount * 19, 8, 7, 0, 3, parent);

	}

	/**
	 * This changes the hero itself to preview the highlighted choice. A set already in equipSlots
	 * (first entry above 0) is applied first. Then row 0 of the filtered list clears slot coins,
	 * and any other row equips that item set. currentValues needs at least six entries, and
	 * selectedIndex4 + scrollOffset2 must index filteredIndices.
	 */
	public void loadCurrentValues(Hero hero) {

		int i = 0;

		for (i = 0; i < currentValues.length; i++) {
			currentValues[i] = 0;
		}

		if (equipSlots[0] > 0) {
			hero.equip(equipSlots, coins);
		}

		int id = filteredIndices[selectedIndex4 + scrollOffset2];

		if (selectedIndex4 + scrollOffset2 == 0) {
			hero.clearSlot(coins);
		} else {
			hero.equip((short[]) GameData.itemSets.elementAt(id), coins);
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
		currentValues[5] = (short) hero.exp;

	}

	public static void drawHealthBar(int baseX, int baseY, int parent, Hero hero) {

		int w = 128;
		int h = 13;

		int lvExp = hero.exp;
		int lvHp = hero.hp;

		Painter.drawRegion(252, baseX, baseY, 0, 13, w, h, 20, (byte) 0,
				parent);
		// The fill is 104 pixels when hp equals exp; hp 50 of exp 200 gives 104*50/200 = 26. exp
		// must not be 0.
		Painter.drawRegion(252, baseX + 20, baseY + 2, 20, 2, 104 * lvHp
				/ lvExp, 7, 20, (byte) 0, parent);
		int widthExp = Painter.digitCount(lvExp) * 8;
		int barWidth = 128;

		// Centres the number in the 128 pixel bar at 8 pixels per digit, so three digits start at
		// (128-24)/2 = 52.
		Painter.drawNumber(lvHp, 294, 0, baseX
				+ (w - Painter.digitCount(lvHp) * 8) / 2, baseY + 6, 8, 7, 0,
				3, parent);

		Painter.drawRegion(304, baseX + 5, baseY - 2, 0, 33, 34, 11, 20,
				(byte) 0, parent);

	}

	public void drawTabs(int baseX, int tabY, int parent, int index) {

		int i = 0;
		byte w = 34;
		byte h = 12;

		if (screenState == 50) {
			drawPageDots(baseX - 3, tabY - 8, parent, index, 50, 3);
		}
		// Four tabs 50 pixels apart. The selected tab takes sprite column 0, the others the column
		// 34 pixels over.
		for (i = 0; i < 4; i++) {
			Painter.drawRegion(405, baseX + i * 50, tabY, i == index ? 0 : w,
					i * h, w, h, 20, (byte) 0, parent);
		}

	}

	public void drawEquipPanel(int baseX, int baseY, int parent) {

		int i = 0;

		byte w = 32;

		// The cursor and the white label for row coins appear only on screen 30.
		if (screenState == 30) {
			Painter.drawImage(160, baseX + 64, baseY + 38 + coins * w, 20,
					(byte) 0, parent);
		}

		for (i = 0; i < 3; i++) {
			drawButtonImage(baseX + 4, baseY + 38 + 6 + i * w, 0, parent);

			if (currentHero == null) {
				continue;
			}

			// A negative skill id marks an empty row; the shown level is the stored index 2 plus
			// one.
			if (currentHero.skills[i][0] >= 0) {
				String name = GameData.skillDefs[currentHero.skills[i][0]].name
						+ "+" + (currentHero.skills[i][2] + 1);

				drawIcon(baseX + 10 + 6, baseY + 38 + 6 + 2 + i * w, 20,
						parent,
						GameData.skillDefs[currentHero.skills[i][0]].iconId);

				Painter.drawText((byte) 4, name, baseX + 37, baseY + 38
						+ (w - fontHeight) / 2 + i * w, 0,
						i == coins && screenState == 30 ? 16777215 : 0, parent);
			} else {
				Painter.drawText((byte) 4, "未装备", baseX + 64, baseY + 38
						+ (w - fontHeight) / 2 + i * w, 20,
						i == coins && screenState == 30 ? 16777215 : 0, parent);
			}

		}

		drawSlotList(baseX + 157, baseY + 40, parent, currentHero);

	}

	public void drawDetailPanel2(int baseX, int baseY, int parent) {

		byte stepX = 25;

		int i = 0;

		drawFramedPanel(baseX, baseY + 36, 240, 3, parent, true, false);

		if (currentHero != null && currentHero.equipment != null) {

			// At most three rows are drawn, and only on screen 50.
			int count = Math.min(3, currentHero.equipment.length);
			for (i = 0; i < count; i++) {

				if (screenState == 50 && currentHero.equipment[i][0] >= 0) {

					String title = GameData.heroDefs[currentHero.equipment[i][0]].name;

					drawIcon(
							baseX + 5,
							baseY + 36 + 11 + 3 + i * stepX,
							20,
							parent,
							(short) GameData.heroDefs[currentHero.equipment[i][0]].iconId);

					Painter.drawText((byte) 4, title, baseX + 40, baseY + 36
							+ 11 + (22 - fontHeight) / 2 + i * stepX, 20, 0,
							parent);
				}

			}

		}

		Painter.drawRoundRect((byte) 0, baseX + 93, baseY + 122, 54, 13, 3, 3,
				true, 20, 3552822, parent);

		Painter.drawRoundRect((byte) 1, baseX + 93 + 2, baseY + 122 + 1, 50,
				11, 3, 3, true, 20, 0, parent);

		Painter.drawNumber(currentHero.equipment != null ? currentHero.equipment.length
				: 0, 297, 0, baseX + 93 + 15, baseY + 122 + 3 + 7, 8, 7, 0, 1,
				parent);

		Painter.drawRegion(255, baseX + 93 + 15 + 8, baseY + 122 + 3, 48, 0,
				8, 7, 20, (byte) 0, parent);

		Painter.drawNumber(currentHero.rank / 10, 297, 0, baseX + 93 + 15 + 16,
				baseY + 122 + 3 + 7, 8, 7, 0, 20, parent);

	}

	public void drawListPanel(int baseX, int baseY, int parent) {

		int i = 0;

		byte x = 18;
		byte y = 42;

		byte w = 114;
		byte h = 11;

		for (i = 0; i < 5; i++) {
			Painter.drawRegion(301, baseX + x, baseY + y + i * 19, 0, i * h,
					w, h, 20, (byte) 0, parent);

		}

		drawSlotList(baseX + 157, baseY + 40, parent, currentHero);

	}

	public void drawInfoPanel(int baseX, int baseY, int parent) {

		int currentId = 0;

		// headId 20 draws no portrait.
		if (currentHero.headId != 20) {

			short imageId = GameData.findImageId("head" + currentHero.headId);

			// portrait centred in an 87 pixel wide column
			Painter.drawImage(imageId, baseX
					+ (byte) ((87 - Painter.imageFor(imageId).getWidth()) / 2),
					baseY + 36, 20, (byte) 0, parent);

		}
		drawHealthBar(baseX, baseY + 32 + 85, parent, currentHero);

		drawStatusBar(currentHero.classId, baseX + 85, baseY + 40, parent);

		drawStatRows(baseX + 85, baseY + 65, parent, currentHero);

		drawSlotList(baseX + 157, baseY + 40, parent, currentHero);

	}

	public void resetSelection() {
		equippedSlot = 0;
		panelMode = 0;

	}

	public void drawMainWindow(int baseX, int baseY, int alpha) {

		drawBackground(WorldMap.cameraX, WorldMap.cameraY);

		int left = baseX + 0;
		int top = baseY + 0;

		Painter.drawImage(278, left + 35, top + 5 + 7, 20, (byte) 0, alpha);

		drawTradePanelHeader(left + 2, top + 5, 0, alpha);

		String name = currentHero.name;
		String title = currentHero.title;

		Painter.drawText((byte) 4, name, left + 97, top + 8, 20, 16777215,
				alpha);

		Painter.drawText((byte) 4, title, left + 173, top + 8, 20, 16777215,
				alpha);

		// panelMode 1 to 3 select a panel; any other value, including the 0 set by resetSelection,
		// shows the info panel.
		switch (panelMode) {

		case 1:
			drawEquipPanel(left, top, alpha);
			break;
		case 2:
			drawDetailPanel2(left, top, alpha);
			break;
		case 3:
			drawListPanel(left, top, alpha);
			break;
		default:
			drawInfoPanel(left, top, alpha);
			break;
		}

		drawFrameCorners(left, top + 134, 240, alpha, 0);

		// colorIndex must stay within the four entries of panelColors.
		Painter.fillArea(left, top + 134 + 11, 240, 159,
				panelColors[colorIndex], alpha);

		drawTabs(left + 30, top + 149, alpha, panelMode);

		if (screenState == 50) {
			drawSkillSlots(left, top);
		}

		drawFooter(left, top, alpha);

	}

	public void drawSkillSlots(int baseX, int baseY) {
		int i = 0;
		byte ay = 20;

		short iconLocations[][] = { { 96, 198 }, { 79, 230 }, { 96, 265 },
				{ 96 + 55, 198 }, { 79 + 94, 230 }, { 96 + 55, 265 } };
		// iconLocations has six positions, so GameData.shopSlots must not hold more than six
		// entries. -1 marks an empty slot, and the slot at equippedSlot is drawn highlighted.
		for (i = 0; i < GameData.shopSlots.length; i++) {

			int dx = iconLocations[i][0];
			int dy = iconLocations[i][1];

			GameData.drawBox(baseX + dx, baseY + dy + ay, 28, 8, 2039583, 999);

			if (GameData.shopSlots[i] != -1) {

				drawItemSlot(GameData.shopSlots[i], 999, baseX + dx, baseY
						+ dy + ay, i == equippedSlot, 0, i);

			}

		}

	}

	public void drawConfirmDialog() {

		int x = WorldMap.cameraX;
		int y = WorldMap.cameraY;

		drawBackground(WorldMap.cameraX, WorldMap.cameraY);

		// When isExpanded is false the image sits 22 pixels lower.
		Painter.drawImage(281, x + 120 - 38 + 5, y + 160 - 22
				+ (isExpanded ? 0 : 22) + 4 - 30, 20, (byte) 0, 0);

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
		if (blinkOn || blinkAlt) {
			flashCounter++;
			if (flashCounter > 15) {
				flashCounter = 0;
				blinkAlt = blinkOn = false;
			}
		}
		drawAnimation(WorldMap.cameraX, WorldMap.cameraY);

		// The debug menu returns before the countdowns, blinkTick and the world updates, so the
		// game is frozen while it is shown.
		if (DebugMenu.menuActive) {
			renderer.drawPage(g, WorldMap.cameraX, WorldMap.cameraY, 9999);
			paintSprites(g);
			return;
		}

		renderer.drawDebugOverlay(WorldMap.cameraX, WorldMap.cameraY, 9999);
		// flashTimer and activeSlot are per-frame countdowns that stop at 0.
		if (flashTimer > 0) {
			flashTimer--;
		}
		if (GameData.useSerif) {
			g.setFont(defaultFont);
		} else {
			g.setFont(fontNormal);
		}

		if (activeSlot > 0) {
			activeSlot--;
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
			clearScreen(g);
			break;
		case 1:
			fillScreen(g, 0);
			drawHelpPage(g);
			break;
		case 2:
			fillScreen(g, 0);
			drawOpeningScreen(g);
			break;
		case 3:
			drawMainMenu(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 4:
			drawVolumePage(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 5:
			drawCreditsPage(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 6:
			drawInfoPanel2(WorldMap.cameraX, WorldMap.cameraY, 1);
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
			drawMenuList(WorldMap.cameraX, WorldMap.cameraY, 5000);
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
			GameData.activeScene.update();
			GameData.activeScene.draw(g);
			break;
		case 20:
			this.game.paintScene(g);
			drawSplashScreen();
			break;
		case 21:
			GameData.activeScene.draw(g);
			drawDialogText(WorldMap.cameraX, WorldMap.cameraY, 5000);
			break;
		case 22:
			GameData.activeScene.update();
			GameData.activeScene.draw(g);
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
			drawEquipPanel2(WorldMap.cameraX, WorldMap.cameraY, 1);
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
			drawShopList(WorldMap.cameraX, WorldMap.cameraY, 10, false);
			break;
		case 33:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 10);
			drawStatsTab(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 34:
			paintItemPanel(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 38:
			drawBackground(WorldMap.cameraX, WorldMap.cameraY);
			drawListPage(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 39:
			drawItemPanel(WorldMap.cameraX, WorldMap.cameraY, 10, 100);
			break;
		case 40:
			drawQuestPanel(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 43:
			drawTabbedPage(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 47:
			drawTabbedPage(WorldMap.cameraX, WorldMap.cameraY, 2);
			drawItemList2(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 49:
			drawBackground(WorldMap.cameraX, WorldMap.cameraY);
			drawListPage(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 50:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 50);
			break;
		case 52:
			paintItemPanel(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 53:
			drawMainWindow(WorldMap.cameraX, WorldMap.cameraY, 10);
			drawSlotGrid(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		case 55:
			drawItemPanel(WorldMap.cameraX, WorldMap.cameraY, 10, 50);
			break;
		case 60:
			drawGridPage(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 61:
			drawDetailPanel(WorldMap.cameraX, WorldMap.cameraY, 2);
			break;
		case 62:
			drawDetailPanel3(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 63:
			drawChapterPanel(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 64:
			drawTradePanel(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 65:
			drawItemList(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 66:
			drawConfirmDialog();
			break;
		case 68:
			drawBagScreen(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 69:
			drawMenu(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 70:
			drawSkillPanel(WorldMap.cameraX, WorldMap.cameraY, 1);
			break;
		case 71:
			fillScreen(g, 0);
			drawResultPage();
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
			drawStageBackground(WorldMap.cameraX, WorldMap.cameraY, 1);
			GameData.actors[GameData.currentActor].animate();
			GameData.actors[GameData.currentActor].render();
			drawStageInfo();
			break;
		case 82:
			drawStageBackground(WorldMap.cameraX, WorldMap.cameraY, 1);
			drawShortcutPrompt(WorldMap.cameraX, WorldMap.cameraY, 5000);
			break;
		case 83:
			drawStageBackground(WorldMap.cameraX, WorldMap.cameraY, 1);
			drawConfirmPrompt(WorldMap.cameraX, WorldMap.cameraY, 5000,
					"\u662f\u5426\u82b1\u8d395000\u4e24\u76f4\u63a5\u8fc7\u5173");
			break;
		case 84:
			drawStageBackground(WorldMap.cameraX, WorldMap.cameraY, 1);
			drawConfirmPrompt(WorldMap.cameraX, WorldMap.cameraY, 5000,
					"\u662f\u5426\u7ee7\u7eed");
			break;
		case 110:
			currentScreen.draw(g, WorldMap.cameraX, WorldMap.cameraY);
			break;
		case 115:
			drawPageFrame(WorldMap.cameraX, WorldMap.cameraY, 10);
			break;
		default:
			break;
		}

		// The pause screen skips the menu layer and the paused2 text, so only its own two lines
		// show.
		if (screenState != 9) {
			MenuController.drawMenuLayer(WorldMap.cameraX, WorldMap.cameraY,
					9999);
			if (paused2) {
				paintText(g);
			}

		}

		paintSprites(g);
	}

	/**
	 * Switches to screen 7 in the same frame the scene is painted; activeSlot then counts down
	 * from 3 over the next frames.
	 */
	private void enterPauseState(Graphics g) {
		setScreen((byte) 7);
		activeSlot = 3;
		game.confirmPending = 0;

		// skipIntro is consumed once: it is cleared here, and showTitle is set only when skipIntro
		// was not set.
		if (GameState.skipIntro) {
			GameState.skipIntro = false;

		} else {
			game.showTitle = true;
		}

	}

}
