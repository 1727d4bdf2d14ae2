/*
 * Implements an in-game debug menu as a small state machine: state selects which page drawPage
 * renders each frame and how onKeyPressed and onKeyReleased read keys, and setState switches pages
 * while resetting the shared cursor and setting the static menuActive flag. Pages read and edit
 * live game data through GameData, WorldMap and ResourceLoader, such as event flags, sprite
 * positions and visibility, gold, experience and the start level. The map pages first call
 * saveOffset, which builds a wrap-around tile buffer and moves the camera to the origin; renderMap
 * then draws tiles from that buffer, and leaving those pages restores the saved camera. Direction
 * presses set hold flags, the draw methods keep moving the cursor once repeatDelay counts down,
 * and releases clear the flag and reset the delay.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 内置调试器。
 */
public final class DebugMenu {
	/** 游戏的基础数据。 */
	GameData game;
	/** 地图对象。 */
	WorldMap map;
	/** 动画帧计数器，用来控制字符闪烁。 */
	private int frameCounter;

	/** 调试器的各个状态。 */
	private static final byte STATE_MAIN = 0;
	private static final byte STATE_EVENTS = 1;
	private static final byte STATE_MAP_INFO = 2;
	private static final byte STATE_SPRITES = 3;
	private static final byte STATE_MONITOR = 4;
	private static final byte STATE_SPRITE_DETAIL = 5;
	private static final byte STATE_SYSTEM_INFO = 6;
	private static final byte STATE_START_LEVEL = 7;
	private static final byte STATE_MAP_VIEW = 8;
	private static final byte STATE_MAP_PLACE = 9;

	/** 按键码。 */
	private static final int KEY_UP = -1;
	/**
	 * Negative codes are the direction, fire and soft keys; the positive ones are the character
	 * codes of '#', '*' and the digits, so KEY_NUM0 is 48 ('0') and KEY_NUM8 is 56 ('8'). Digit
	 * keys 2, 4, 6 and 8 mirror up, left, right and down, and 5 mirrors fire.
	 */
	private static final int KEY_DOWN = -2;
	private static final int KEY_LEFT = -3;
	private static final int KEY_RIGHT = -4;
	private static final int KEY_FIRE = -5;
	private static final int KEY_SOFT1 = -6;
	private static final int KEY_SOFT2 = -7;
	private static final int KEY_POUND = 35;
	private static final int KEY_STAR = 42;
	private static final int KEY_NUM0 = 48;
	private static final int KEY_NUM1 = 49;
	private static final int KEY_NUM2 = 50;
	private static final int KEY_NUM3 = 51;
	private static final int KEY_NUM4 = 52;
	private static final int KEY_NUM5 = 53;
	private static final int KEY_NUM6 = 54;
	private static final int KEY_NUM8 = 56;

	/** 字体行高。 */
	private int lineHeight = GameCanvas.fontNormal.getHeight();
	/** 调试器版本。 */
	private static final String VERSION = "[#] 1.0";

	/** 游标指向当前选择的ID 或 mainMenuItems列表索引。 */
	private int cursor;

	/** 调试器的当前状态。 */
	private int state;

	/** 菜单激活状态。 */
	public static boolean menuActive;
	/**
	 * 主菜单的选项。 0、事件列表。 1、关卡调整。 2、地图信息。 3、精灵。 4、系统信息。 5、监控。 6、增加一万金钱。 7、增加一万经验。
	 */
	private String[] mainMenuItems = { "脚本事件", "设置关卡", "地图属性", "精灵属性", "系统信息", "常用功能", "增加金钱", "增加经验" };

	/** 起始关卡的三位数字。 */
	private int[] digits = { 0, 0, 0 };
	/** 调试地图时需要暂时保存原来相机(camera)的偏移值，退出时需要恢复。 */
	int savedX, savedY;
	/** 地图调试的当前配置。 */
	boolean showDecor = true;
	/**
	 * The three overlays start on and are flipped by '#' (decor), '0' (blocked tiles) and '*'
	 * (grid) on the map view page; the placement page draws them whatever these flags say.
	 */
	boolean showBlocked = true;
	boolean showGrid = true;
	/** 地图调试的当前光标位置。 */
	int cursorX, cursorY;

	/** 事件标志列表每页显示的事件数。 */
	private int linesPerPage = 15;
	/** 十字键是否处于长按状态。 */
	private boolean holdUp, holdDown, holdLeft, holdRight;
	/** 当前选择的GameData.elements元素的序号。 */
	byte selectedSprite;
	/** 监控菜单的各个监控项。 */
	String[] monitorLabels = { "内存监视", "精灵标记", "游戏速度", "地图网格", "触雷开关" };
	/**
	 * monitorHints and monitorEnabled run in parallel with monitorLabels, and drawMonitor reads
	 * monitorHints[cursor], so all three arrays must keep the same length. Index 0 drives the
	 * memory readout, 1 the sprite ID tags, 2 the speed keys and 3 the grid; index 4 only toggles
	 * its flag in this class.
	 */
	String[] monitorHints = { "打印内存使用情况和绘图次数", "在每个精灵身上标记出精灵的ID", "可以按1，3键改变游戏速度", "显示地图网格", "关闭/开启地图上的明雷" };
	boolean[] monitorEnabled = new boolean[monitorLabels.length];
	/** 游戏速度档位对应的数值。 */
	private short[] speedSteps = { 30, 60, 90, 120, 300, 500, 1000 };
	/** 游戏速度档位，和speedSteps对应。 */
	private byte speedIndex = 1;
	/** 长按键的重复触发间隔。 */
	int repeatDelay = 8;
	/** 地图瓦片的离屏缓冲及其已渲染的网格范围。 */
	Image mapBuffer;
	/**
	 * bufferWidth and bufferHeight are set by createBuffer and are the moduli for every buffer
	 * coordinate; bufferDirty makes renderMap repaint the whole visible grid range once, after
	 * which only newly exposed columns or rows are drawn.
	 */
	int bufferWidth, bufferHeight;
	boolean bufferDirty;
	/**
	 * The inclusive range of tile columns and rows that the buffer currently holds; renderMap
	 * compares it with the camera's range on each call.
	 */
	int cachedLeft, cachedTop, cachedRight, cachedBottom;

	/**
	 * The map is taken from the static GameData.worldMap once, here; the drawing and key methods
	 * all read this stored reference.
	 */
	public DebugMenu(GameData game) {
		this.game = game;
		this.map = GameData.worldMap;
	}

	/** 绘制主菜单。 */
	private void drawMainMenu(int xx, int yy, int layer) {
		drawPanel(0, layer);
		// The hints are indexed by cursor, so this array must stay as long as mainMenuItems.
		String[] s = { "查看、设置、脚本事件", "设置开始游戏的关卡，跳关", "查看地图属性，装饰，切片属性等", "查看、设置精灵属性", "查看常见的系统变量值", "常用功能合集", "每次点击增加一万金钱", "每次点击增加一万经验" };
		// Rows are lineHeight + 2 pixels apart, e.g. with lineHeight 16, h is 18 and item 3 is
		// drawn at yy + 84.
		int h = lineHeight + 2;
		int color = 0;

		for (int i = 0; i < mainMenuItems.length; i++) {
			// The sprite entry is greyed out when the map has no elements, and the fire key ignores it
			// in that case.
			color = (i == 3 && !hasSprites()) ? 0x999999 : (i == cursor ? 0xffff33 : 0xffffff);
			Painter.drawText((byte) 4, mainMenuItems[i], xx + 20, yy + 30 + i * h, 36, color, layer);
		}

		// The hint for the highlighted item is printed near the bottom, at yy + 240.
		Painter.drawText((byte) 4, s[cursor], xx + 20, yy + 320 - 80, 36, 0xFFF8A9, layer);
		// The underline is sized as lineHeight pixels per character, e.g. a 4-character label with
		// lineHeight 16 gets a 64-pixel line.
		Painter.drawRect((byte) 1, xx + 18, yy + 32 + cursor * h, lineHeight * mainMenuItems[cursor].length(), 1, true, 36, 0xffffff, layer);

		drawSoftKeys("确定", "退出", layer);
	}

	/**
	 * Sprite pages index game.elements, so when it is null the sprite entry is drawn grey and the
	 * fire key does not open it.
	 */
	private boolean hasSprites() {
		return game.elements != null;
	}

	/** 选择起始关卡，由三位数字组成。 */
	private void drawStartLevel(int xx, int yy, int layer) {
		drawPanel(0, layer);

		String[] s = { "请选择初始化关卡" };
		for (int i = 0; i < s.length; i++)
			Painter.drawText((byte) 4, s[i], xx + 120, yy + 30 + i * 15, 33, 0xFFF8A9, layer);

		for (int i = 0; i < digits.length; i++)
			Painter.drawText((byte) 4, digits[i] + "", xx + 90 + i * 20, yy + 100, 36, 0xffffff, layer);

		// The two '*' marks above and below the selected digit shift by one pixel on alternate
		// frames, as frameCounter's parity flips on each drawPage call.
		Painter.drawText((byte) 4, "*", xx + 90 + cursor * 20, yy + 80 + (frameCounter % 2 == 0 ? -1 : 0), 36, 0xffffff, layer);
		Painter.drawText((byte) 4, "*", xx + 90 + cursor * 20, yy + 105 + (frameCounter % 2 == 0 ? 1 : 0), 20, 0xffffff, layer);

		// Shows the jump label only while GameCanvas.screenState is positive.
		drawSoftKeys(GameCanvas.screenState > 0 ? "跳至此关" : "", "更改", layer);
	}

	/**
	 * Reads the array as decimal digits, most significant first: {1, 2, 3} gives 1*100 + 2*10 +
	 * 3*1 = 123, so three digits give at most 999.
	 */
	private int digitsToInt(int[] a) {
		int n = 0;

		for (int i = 0; i < a.length; i++)
			n += a[i] * power(10, a.length - 1 - i);

		return n;
	}

	/**
	 * Returns 1 when exponent is 0 or negative.
	 */
	static int power(int base, int exponent) {
		// Multiplies base into p once per loop, e.g. power(10, 2) loops twice to give 100.
		int p = 1;
		for (int i = 0; i < exponent; i++)
			p *= base;
		return p;
	}

	private void drawMapInfo(int xx, int yy, int layer) {
		// The file entry prints dataFile with "a.dat" appended, or "null" when it is unset;
		// enemyIds is shown through bytesToString as a comma list.
		String[] s = { "地图序号 ： " + map.mapId, "地图名称 ： " + map.mapName, "地图文件 ： " + (game.worldMap.dataFile == null ? "null" : map.dataFile + "a.dat"), "背景音乐 ： " + map.bgmId, "战斗背景 ： " + map.battleBackground, "敌人等级 ： " + map.enemyLevelMin, "敌人类型 ： " + bytesToString(map.enemyIds), };
		drawPanel(0, layer);

		for (int i = 0; i < s.length; i++)
			Painter.drawText((byte) 4, s[i], xx + 20, yy + 30 + i * 15, 36, 0xffffff, layer);

		// Offers the whole-map view only when the first tile layer exists, the same check
		// onKeyPressed makes before calling saveOffset.
		drawSoftKeys(map.tileLayers[0] == null ? "" : "全局地图", "返回", layer);
	}

	/**
	 * Returns null for a null array, which string concatenation then prints as "null"; otherwise
	 * every value is followed by a comma, e.g. {3, 5} gives "3,5,".
	 */
	private String bytesToString(byte[] b) {
		String s = null;

		if (b != null) {
			s = new String("");

			for (int i = 0; i < b.length; i++)
				s += b[i] + ",";
		}

		return s;
	}

	/**
	 * The buffer is rebuilt first and marked dirty so the next renderMap repaints it for the new
	 * camera position. The camera offsets are kept in savedX and savedY and put back with
	 * map.setCamera when the map view or placement page is left.
	 */
	private void saveOffset() {
		createBuffer();
		savedX = map.cameraX;
		savedY = map.cameraY;
		/* 把相机和光标都放到地图原点上。 */
		map.cameraX = 0;
		map.cameraY = 0;
		cursorX = 0;
		cursorY = 0;
	}

	/** 光标坐标和网格坐标。 */
	private void drawCoords(int layer) {
		// Labels are pinned to the camera's corners so they stay on screen as it scrolls; the cell
		// is the pixel coordinate divided by the tile size, e.g. cursorX 48 with 16-pixel tiles is
		// column 3.
		Painter.drawOutlinedText((byte) 4, "坐标 (" + cursorX + "," + cursorY + ")", map.cameraX + 2, map.cameraY + 2, 20, 0, 0xe5d56f, layer);
		Painter.drawOutlinedText((byte) 4, "格子 (" + cursorX / map.tileWidth + "," + cursorY / map.tileHeight + ")", map.cameraX + map.screenWidth - 2, map.cameraY + 2, 24, 0, 0xe5d56f, layer);

		// The legend lists the keys that toggle decor, blocked tiles and grid, stacked upward 15
		// pixels per line from the bottom edge.
		String[] ss = { "[#] 装饰", "[0] 阻挡", "[*] 网格" };
		for (int i = 0; i < ss.length; i++)
			Painter.drawOutlinedText((byte) 4, ss[i], map.cameraX + 2, map.cameraY + map.screenHeight - 2 - 15 * i, 36, 0, 0xe5d56f, layer);
	}

	/** 在不可通过的格子上画出提示框。 */
	private void drawBlockedTiles(int layer) {
		/* 把地图像素坐标转换成网格坐标。 */
		int sx = map.cameraX / map.tileWidth;
		// Tiles are indexed column by column, index = column * mapSize[1] + row, so sy is the
		// index of the top-left visible tile, e.g. camera at column 4, row 2 of a 30-row map gives
		// 4 * 30 + 2 = 122.
		int sy = sx * map.mapSize[1] + map.cameraY / map.tileHeight;
		// Two more columns and rows than fit on screen are scanned, so partly visible tiles at the
		// edges are covered too.
		int w = map.screenWidth / map.tileWidth + 2;
		int h = map.screenHeight / map.tileHeight + 2;

		// Each outer step moves one column, a stride of mapSize[1] indexes; the inner loop walks h
		// rows down that column, and indexes outside the first tile layer are skipped.
		for (int y = 0; y < w; y++) {
			// Walkability is tested at the tile's centre, and each blocked tile gets an outline
			// that switches colour every five frames.
			for (int x = sy + y * map.mapSize[1]; x < sy + y * map.mapSize[1] + h; x++)
				if (x < map.tileLayers[0].length && x >= 0)
					if (!map.isWalkable(x / map.mapSize[1] * map.tileHeight + map.tileWidth / 2, x % map.mapSize[1] * map.tileWidth + map.tileHeight / 2))
						Painter.drawRect((byte) 1, x / map.mapSize[1] * map.tileHeight, x % map.mapSize[1] * map.tileWidth, map.tileWidth, map.tileHeight, false, 20, frameCounter % 10 < 5 ? 0xff0000 : 0xffff99, layer);

		}
	}

	/** 地图装饰。 */
	private void drawDecor() {
	}

	/** 浏览地图。 */
	private void drawMapView(Graphics graphics) {
		/* 绘制地图。 */
		renderMap(graphics, map.cameraX, map.cameraY);
		/* 当前地图浏览的坐标和格子信息。 */
		drawCoords(9999);
		/* 网格。 */
		if (showGrid)
			drawGrid(30);
		/* 不可通过区域。 */
		if (showBlocked)
			drawBlockedTiles(30);
		/* 装饰。 */
		if (showDecor)
			drawDecor();
		/* 光标。 */
		drawCursor(9999);
		/* 光标移动。 */
		map.scrollTo(cursorX, cursorY);

		// Held directions move the cursor one tile per frame once repeatDelay has counted down
		// from 8, giving a short pause before auto-repeat; the press itself already moved one tile
		// in onKeyPressed. Every held direction decrements the same counter, and the move comes
		// after this frame was drawn and scrolled, so it shows on the next call.
		if (holdUp) {
			if (--repeatDelay <= 0)
				cursorY -= map.tileHeight;

			cursorY = Math.max(0, cursorY);
		}

		if (holdDown) {
			if (--repeatDelay <= 0)
				cursorY += map.tileHeight;

			// The lowest cursor position is row mapSize[1] - 1, e.g. 20 rows of 16 pixels cap
			// cursorY at 304; mapSize[0] bounds the columns the same way.
			cursorY = Math.min(cursorY, (map.mapSize[1] - 1) * map.tileHeight);
		}

		if (holdLeft) {
			if (--repeatDelay <= 0)
				cursorX -= map.tileWidth;

			cursorX = Math.max(0, cursorX);
		}

		if (holdRight) {
			if (--repeatDelay <= 0)
				cursorX += map.tileWidth;

			cursorX = Math.min(cursorX, (map.mapSize[0] - 1) * map.tileWidth);
		}

		// No left label, as this page has no confirm action; the right soft key returns to the map
		// info page.
		drawSoftKeys("", "返回", 9999);
	}

	/** 当前光标位置。 */
	private void drawCursor(int layer) {
		// Draws an 8 by 8 shape spanning 0 to 360 at (cursorX + 4, cursorY + 4), switching colour
		// every two frames.
		Painter.drawShape((byte) 2, cursorX + 4, cursorY + 4, 8, 8, 0, 360, true, 20, (frameCounter % 4 < 2) ? 0xff0000 : 0xffff99, layer);
	}

	/** 事件列表（布尔值）。 */
	private void drawEventList(int xx, int yy, int layer) {
		drawPanel(0, layer);

		String[] s = { "事件ID", "事件值" };
		// Rows are 15 pixels apart, and linesPerPage rows make one page.
		int h = 15;
		for (int i = 0; i < s.length; i++)
			Painter.drawText((byte) 4, s[i], xx + 60 + i * 240 / 2, yy + 30, 33, 0xe5d56f, layer);

		int i = 0;
		// The page shown is the one holding cursor: its first index is cursor rounded down to a
		// multiple of linesPerPage, e.g. cursor 37 with 15 per page shows 30 to 44, or fewer if
		// progress ends sooner.
		for (i = cursor / linesPerPage * linesPerPage; i < Math.min(cursor / linesPerPage * linesPerPage + linesPerPage, ResourceLoader.progress.length); i++) {
			Painter.drawText((byte) 4, "event[" + i + "] : ", xx + 60, yy + 50 + i % linesPerPage * h, 33, 0xffffff, layer);
			// Non-zero flag values are shown in green.
			Painter.drawText((byte) 4, ResourceLoader.progress[i] + "", xx + 180, yy + 50 + i % linesPerPage * h, 33, ResourceLoader.progress[i] == 0 ? 0xffffff : 0x33ff33, layer);
		}

		// The marker line sits at the cursor's row within its page, cursor % linesPerPage.
		Painter.drawRect((byte) 1, xx + 10, yy + 58 + cursor % linesPerPage * h, 200, 1, true, 36, 0xffffff, layer);
		// The counter shows the zero-based cursor against the total, so the last of 100 flags
		// reads 99 / 100.
		Painter.drawText((byte) 4, cursor + " / " + ResourceLoader.progress.length, xx + 120, yy + 320 - 10, 33, 0xffffff, layer);

		// The "<<" marker appears on every page after the first.
		if (cursor >= linesPerPage)
			Painter.drawText((byte) 4, "<<", xx + 60, yy + 320 - 10, 33, frameCounter % 3 == 0 ? 0xffffff : 0xff0000, layer);

		// The ">>" marker is shown while a page follows the cursor's page.
		if (cursor / linesPerPage * linesPerPage + linesPerPage < ResourceLoader.progress.length)
			Painter.drawText((byte) 4, ">>", xx + 180, yy + 320 - 10, 33, frameCounter % 3 == 0 ? 0xffffff : 0xff0000, layer);

		// Held up and down keys step the cursor one flag per frame after the repeat delay, clamped
		// to 0 and progress.length - 1.
		if (holdUp) {
			if (--repeatDelay <= 0)
				cursor--;

			cursor = Math.max(0, cursor);
		}

		if (holdDown) {
			if (--repeatDelay <= 0)
				cursor++;

			cursor = Math.min(cursor, ResourceLoader.progress.length - 1);
		}

		drawSoftKeys("修改", "返回", layer);
	}

	/** 精灵列表。 */
	private void drawSpriteList(int xx, int yy, int layer) {
		// Without elements nothing is drawn, not even the panel; the main menu does not enter this
		// page in that case.
		if (game.elements == null)
			return;

		drawPanel(0, layer);

		String[] s = { "精灵ID", "名称", "可见", "整格" };
		int h = 15;
		for (int i = 0; i < s.length; i++)
			Painter.drawText((byte) 4, s[i], xx + 50 + i * 50, yy + 30, 33, 0xe5d56f, layer);

		// Every element gets a 15-pixel row with no paging, and the last column shows in red those
		// not aligned to the tile grid.
		for (int i = 0; i < game.elements.length; i++) {
			Painter.drawText((byte) 4, i + "", xx + 50, yy + 50 + i * h, 33, 0xffffff, layer);
			Painter.drawText((byte) 4, game.elements[i].name, xx + 100, yy + 50 + i * h, 33, 0xffffff, layer);
			Painter.drawText((byte) 4, game.elements[i].visible + "", xx + 150, yy + 50 + i * h, 33, 0xffffff, layer);
			Painter.drawText((byte) 4, isTileAligned(game.elements[i]) + "", xx + 200, yy + 50 + i * h, 33, isTileAligned(game.elements[i]) ? 0xffffff : 0xff0000, layer);
		}

		// Key 0 makes the highlighted element the controlled one; the blinking '*' marks
		// game.currentElement.
		Painter.drawText((byte) 4, "[0]设置当前控制精灵", xx + 120, yy + 320 - lineHeight / 2 - 2, 33, 0xffffff, layer);
		Painter.drawText((byte) 4, "*", xx + 30, yy + 50 + game.currentElement * h, 33, (frameCounter % 2 == 0) ? 0xffffff : 0xff0000, layer);
		// Here cursor is an element index, wrapped between 0 and elements.length - 1 by
		// onKeyPressed.
		Painter.drawRect((byte) 1, xx + 10, yy + 58 + cursor * h, 220, 1, true, 36, 0xffffff, layer);
		drawSoftKeys("查看", "返回", layer);
	}

	/** 检查精灵是否是整格对齐。 */
	boolean isTileAligned(ElementState s) {
		// True only when both coordinates are exact multiples of the tile size, e.g. (32, 48) with
		// 16-pixel tiles is aligned and (33, 48) is not.
		return s.x % map.tileWidth == 0 && s.y % map.tileHeight == 0;
	}

	/** 显示精灵属性。 */
	private void drawSpriteDetail(ElementState sp, int xx, int yy, int layer) {
		String[] directionNames = { "上", "右", "下", "左", };
		// direction indexes directionNames, where 0 to 3 means up, right, down and left. A step size of at
		// least one tile width is flagged.
		String[] s = { "序号 ： " + sp.serial, "坐标 ： (" + sp.x + " , " + sp.y + ")(" + (sp.x / map.tileWidth) + " , " + (sp.y / map.tileHeight) + ")", "面向 ： " + directionNames[sp.direction], "状态 ： " + sp.state, "步长 ： " + sp.stepSize + " 像素" + (sp.stepSize >= map.tileWidth ? "（值过大）" : ""), "行动 ： " + sp.action, "图片 ： s" + sp.imageId + ".png", "索引 ： " + sp.index, };
		drawPanel(0, layer);

		for (int i = 0; i < s.length; i++)
			Painter.drawText((byte) 4, s[i], xx + 20, yy + 30 + i * 15, 36, 0xffffff, layer);

		// The left soft key opens the placement page with the cursor aligned to this sprite.
		drawSoftKeys("设置", "返回", layer);
	}

	/** 选择精灵放置的位置。 */
	private void drawMapPlace(Graphics graphics) {
		/* 绘制地图。 */
		renderMap(graphics, map.cameraX, map.cameraY);
		/* 当前浏览的坐标和格子信息。 */
		Painter.drawOutlinedText((byte) 4, "坐标 (" + cursorX + "," + cursorY + ")", map.cameraX + 2, map.cameraY + 2, 20, 0, 0xe5d56f, 9999);
		Painter.drawOutlinedText((byte) 4, "格子 (" + cursorX / map.tileWidth + "," + cursorY / map.tileHeight + ")", map.cameraX + map.screenWidth - 2, map.cameraY + 2, 24, 0, 0xe5d56f, 9999);
		// Shows that key 0 toggles the selected sprite's visible flag, together with its current
		// value.
		Painter.drawOutlinedText((byte) 4, "[0] " + (game.elements[selectedSprite].visible ? "可见" : "隐藏"), map.cameraX + map.screenWidth / 2, map.cameraY + map.screenHeight - lineHeight / 2 - 2, 33, 0, 0xe5d56f, 9999);
		/* 网格。 */
		drawGrid(30);
		/* 不可通过区域。 */
		drawBlockedTiles(30);
		/* 装饰。 */
		drawDecor();
		/* 光标。 */
		drawCursor(9999);
		/* 光标移动。 */
		map.scrollTo(cursorX, cursorY);

		// Cursor movement uses the same held-key repeat and bounds as drawMapView.
		if (holdUp) {
			if (--repeatDelay <= 0)
				cursorY -= map.tileHeight;

			cursorY = Math.max(0, cursorY);
		}

		if (holdDown) {
			if (--repeatDelay <= 0)
				cursorY += map.tileHeight;

			cursorY = Math.min(cursorY, (map.mapSize[1] - 1) * map.tileHeight);
		}

		if (holdLeft) {
			if (--repeatDelay <= 0)
				cursorX -= map.tileWidth;

			cursorX = Math.max(0, cursorX);
		}

		if (holdRight) {
			if (--repeatDelay <= 0)
				cursorX += map.tileWidth;

			cursorX = Math.min(cursorX, (map.mapSize[0] - 1) * map.tileWidth);
		}

		// Confirming writes the cursor position, moved down one tile, back to the sprite.
		drawSoftKeys("确定放置", "返回", 9999);
	}

	/** 系统信息。 */
	private void drawSystemInfo(int xx, int yy, int layer) {
		drawPanel(0, layer);

		// Each line reads a live field at draw time, so values update on every frame while the
		// page is open.
		String[] s = { "系统暂停时间: " + GameCanvas.inputDelay, "玩家控制权: " + ResourceLoader.playerControl, "提示信息中: " + GameCanvas.messageShowing, "当前运行的事件: " + ResourceLoader.currentEvent, "temp : " + ResourceLoader.tempValue, "焦点精灵ID: " + game.currentElement, "其他1: ", };
		for (int i = 0; i < s.length; i++)
			Painter.drawText((byte) 4, s[i], xx + 20, yy + 30 + i * 15, 36, 0xffffff, layer);

		drawSoftKeys("", "返回", layer);
	}

	/** 监控信息。 */
	private void drawMonitor(int xx, int yy, int layer) {
		drawPanel(0, layer);

		int h = 15;
		for (int i = 0; i < monitorLabels.length; i++) {
			Painter.drawText((byte) 4, monitorLabels[i], xx + 80, yy + 50 + i * h, 33, 0xffffff, layer);
			Painter.drawText((byte) 4, monitorEnabled[i] ? "开启" : "关闭", xx + 160, yy + 50 + i * h, 33, 0xffffff, layer);
		}

		Painter.drawRect((byte) 1, xx + 10, yy + 58 + cursor * h, 220, 1, true, 36, 0xffffff, layer);
		// The hint comes from monitorHints at the same index as the highlighted label.
		Painter.drawText((byte) 4, monitorHints[cursor], xx + 20, yy + 240, 36, 0xFFF8A9, layer);

		drawSoftKeys("确定", "返回", layer);
	}

	/** 绘制调试信息。 */
	public void drawDebugOverlay(int xx, int yy, int layer) {
		// This counter is shared with drawPage, so if both run in a frame it advances by two. The
		// sprite ID tags and the grid are drawn only while GameCanvas.screenState is 7.
		frameCounter++;

		/* 打印内存使用情况。 */
		if (monitorEnabled[0]) {
			// Memory figures are read from Runtime anew on every call.
			Painter.drawText((byte) 4, "总内存: " + Runtime.getRuntime().totalMemory(), xx + 5, yy + 10, 20, 0xff0000, layer);
			Painter.drawText((byte) 4, "剩余内存: " + Runtime.getRuntime().freeMemory(), xx + 5, yy + 30, 20, 0xff0000, layer);
			Painter.drawText((byte) 4, "绘图次数: " + GameCanvas.drawnCount, xx + 5, yy + 50, 20, 0xff0000, layer);
		}
		/* 精灵信息。 */
		if (monitorEnabled[1] && game.elements != null && GameCanvas.screenState == 7)
			for (int i = 0; i < game.elements.length; i++)
				Painter.drawOutlinedText((byte) 4, i + "", game.elements[i].x + 4, game.elements[i].y, 36, 0, frameCounter % 4 < 2 ? 0xff0000 : 0xffff99, layer);
		/* 修改游戏速度。 */
		if (monitorEnabled[2])
			Painter.drawText((byte) 4, "线程: " + GameMIDlet.gameSpeed, xx + 240 - 3, yy + 10, 24, 0xff0000, layer);
		/* 地图上的网格。 */
		if (monitorEnabled[3] && GameCanvas.screenState == 7)
			drawGrid(30);

	}

	/** 绘制网格。 */
	private void drawGrid(int layer) {
		// Outlines every second column and row as a one-tile-wide strip spanning the map; the
		// edges of alternate strips fall on every tile boundary, e.g. strips at columns 0, 2 and 4
		// with 16-pixel tiles put lines at x = 0, 16, 32, 48, 64 and 80.
		for (int x = 0; x < map.mapSize[0]; x += 2) {
			Painter.drawRect((byte) 1, x * map.tileWidth, 0, map.tileWidth, map.mapSize[1] * map.tileHeight, false, 20, 255, layer);
		}

		for (int y = 0; y < map.mapSize[1]; y += 2) {
			Painter.drawRect((byte) 1, 0, y * map.tileHeight, map.mapSize[0] * map.tileWidth, map.tileHeight, false, 20, 255, layer);
		}
	}

	/** 改变游戏速度。 */
	public void changeSpeed(int keyCode) {
		// Keys 1 and 3 step speedIndex down or up only while the speed monitor is on, clamped to 0
		// and speedSteps.length - 1; gameSpeed is written on every call, e.g. index 1 gives 60 and
		// key 3 then gives 90.
		if (monitorEnabled[2]) {
			if (keyCode == KEY_NUM1)
				speedIndex = (byte) (speedIndex == 0 ? 0 : speedIndex - 1);
			else if (keyCode == KEY_NUM3)
				speedIndex = (byte) (speedIndex == speedSteps.length - 1 ? speedSteps.length - 1 : speedIndex + 1);
		}

		GameMIDlet.gameSpeed = speedSteps[speedIndex];
	}

	/** 绘制菜单。 */
	public void drawPage(Graphics graphics, int xx, int yy, int layer) {
		// Only the current state's page is drawn; the map pages need graphics for renderMap, while
		// the others draw through Painter at the given origin and layer.
		frameCounter++;

		switch (state) {
		case STATE_MAIN:
			drawMainMenu(xx, yy, layer);
			break;
		case STATE_EVENTS:
			drawEventList(xx, yy, layer);
			break;
		case STATE_MAP_INFO:
			drawMapInfo(xx, yy, layer);
			break;
		case STATE_SPRITES:
			drawSpriteList(xx, yy, layer);
			break;
		case STATE_MONITOR:
			drawMonitor(xx, yy, layer);
			break;
		case STATE_SPRITE_DETAIL:
			// Reads the element at selectedSprite, which the sprite list sets before switching
			// here.
			drawSpriteDetail(game.elements[selectedSprite], xx, yy, layer);
			break;
		case STATE_SYSTEM_INFO:
			drawSystemInfo(xx, yy, layer);
			break;
		case STATE_START_LEVEL:
			drawStartLevel(xx, yy, layer);
			break;
		case STATE_MAP_VIEW:
			drawMapView(graphics);
			break;
		case STATE_MAP_PLACE:
			drawMapPlace(graphics);
			break;
		default:
			break;
		}
	}

	/** 按键弹起。 */
	public void onKeyReleased(int key) {
		// Only the event list and the two map pages track held keys; releasing a direction clears
		// its hold flag and resets repeatDelay to 8 so the next hold waits again.
		switch (state) {

		case STATE_EVENTS:
			switch (key) {
			case KEY_NUM2:
			case KEY_UP:
				holdUp = false;
				repeatDelay = 8;
				break;
			case KEY_NUM8:
			case KEY_DOWN:
				holdDown = false;
				repeatDelay = 8;
				break;
			default:
				break;
			}
			break;

		case STATE_MAP_VIEW:
		case STATE_MAP_PLACE:
			switch (key) {
			case KEY_NUM8:
			case KEY_DOWN:
				holdDown = false;
				repeatDelay = 8;
				break;
			case KEY_NUM2:
			case KEY_UP:
				holdUp = false;
				repeatDelay = 8;
				break;
			case KEY_NUM6:
			case KEY_RIGHT:
				holdRight = false;
				repeatDelay = 8;
				break;
			case KEY_NUM4:
			case KEY_LEFT:
				holdLeft = false;
				repeatDelay = 8;
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
	}

	/** 按键按下。 */
	public void onKeyPressed(int key) {
		// Each state has its own key switch; state changes only through setState, which zeroes
		// cursor, so a page always opens at its first entry.
		switch (state) {

		case STATE_MAIN:
			switch (key) {
			case KEY_NUM2:
			case KEY_UP:
				// Up and down wrap around the eight entries.
				cursor = (cursor == 0) ? (mainMenuItems.length - 1) : cursor - 1;
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				cursor = (cursor == mainMenuItems.length - 1) ? 0 : cursor + 1;
				break;
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_NUM5:
				// Entries 0 to 5 open a page, entry 3 only when hasSprites is true.
				switch (cursor) {
				case 0:
					setState(STATE_EVENTS);
					break;
				case 1:
					setState(STATE_START_LEVEL);
					break;
				case 2:
					setState(STATE_MAP_INFO);
					break;
				case 3:
					if (hasSprites()) {
						setState(STATE_SPRITES);
					}
					break;
				case 4:
					setState(STATE_SYSTEM_INFO);
					break;
				case 5:
					setState(STATE_MONITOR);
					break;
				case 6:
					// Entries 6 and 7 act at once: each draws a white panel on layer 10000 and
					// adds 10000 gold, or 10000 experience to every party member when party is not
					// null.
					drawPanel(0xffffff, 10000);
					game.addGold(10000);
					break;
				case 7:
					if (game.party != null) {
						drawPanel(0xffffff, 10000);
						for (int i = 0; i < game.party.length; i++)
							game.party[i].exp += 10000;
					}
					break;
				}
				break;
			case KEY_SOFT2:
				// Leaving only clears menuActive; state stays STATE_MAIN.
				menuActive = false;
			default:
				break;
			}
			break;

		case STATE_EVENTS:
			switch (key) {
			case KEY_NUM2:
			case KEY_UP:
				holdUp = true;
				// A press moves one row at once unless repeatDelay is exactly 0; holdUp then lets
				// drawEventList go on after the delay.
				if (repeatDelay != 0)
					cursor = cursor == 0 ? 0 : cursor - 1;
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				holdDown = true;
				if (repeatDelay != 0)
					cursor = cursor == ResourceLoader.progress.length - 1 ? ResourceLoader.progress.length - 1 : cursor + 1;
				break;
			case KEY_NUM4:
			case KEY_LEFT:
				// Left and right jump a full page, clamped to the list, e.g. from 7 right goes to
				// 22 and left goes to 0.
				cursor -= linesPerPage;
				cursor = Math.max(0, cursor);
				break;
			case KEY_NUM6:
			case KEY_RIGHT:
				cursor += linesPerPage;
				cursor = Math.min(ResourceLoader.progress.length - 1, cursor);
				break;
			case KEY_FIRE:
			case KEY_NUM5:
				// Fire toggles the flag between 0 and 1; any non-zero value becomes 0.
				ResourceLoader.progress[cursor] = (byte) ((ResourceLoader.progress[cursor] == 0) ? 1 : 0);
				break;
			case KEY_SOFT2:
				setState(STATE_MAIN);
				break;
			default:
				break;
			}
			break;

		case STATE_MAP_INFO:
			switch (key) {
			case KEY_SOFT2:
				setState(STATE_MAIN);
				break;
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_NUM5:
				// The map view needs the first tile layer, the same test drawMapInfo uses for its
				// label.
				if (map.tileLayers[0] != null) {
					saveOffset();
					setState(STATE_MAP_VIEW);
				}
			default:
				break;
			}
			break;

		case STATE_MAP_VIEW:
			switch (key) {
			case KEY_STAR:
				showGrid = !showGrid;
				break;
			case KEY_POUND:
				showDecor = !showDecor;
				break;
			case KEY_NUM0:
				showBlocked = !showBlocked;
				break;
			case KEY_NUM8:
			case KEY_DOWN:
				holdDown = true;
				// Each press moves one tile and stops at the last row or column.
				if (repeatDelay != 0)
					cursorY = cursorY == (map.mapSize[1] - 1) * map.tileHeight ? ((map.mapSize[1] - 1) * map.tileHeight) : cursorY + map.tileHeight;
				break;
			case KEY_NUM2:
			case KEY_UP:
				holdUp = true;
				if (repeatDelay != 0)
					cursorY = cursorY == 0 ? 0 : cursorY - map.tileHeight;
				break;
			case KEY_NUM6:
			case KEY_RIGHT:
				holdRight = true;
				if (repeatDelay != 0)
					cursorX = cursorX == (map.mapSize[0] - 1) * map.tileWidth ? ((map.mapSize[0] - 1) * map.tileWidth) : cursorX + map.tileWidth;
				break;
			case KEY_NUM4:
			case KEY_LEFT:
				holdLeft = true;
				if (repeatDelay != 0)
					cursorX = cursorX == 0 ? 0 : cursorX - map.tileWidth;
				break;
			case KEY_SOFT2:
				setState(STATE_MAP_INFO);
				// Returning puts back the camera that saveOffset stored before the map view was
				// entered.
				map.setCamera(savedX, savedY);
				break;
			default:
				break;
			}
			break;

		case STATE_SPRITES:
			switch (key) {
			case KEY_NUM2:
			case KEY_UP:
				// Up and down wrap around game.elements.
				cursor = (cursor == 0) ? game.elements.length - 1 : cursor - 1;
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				cursor = (cursor == game.elements.length - 1) ? 0 : cursor + 1;
				break;
			case KEY_NUM0:
				// Key 0 hands control to the highlighted element by setting game.currentElement.
				game.currentElement = cursor;
				break;
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_NUM5:
				// The index is stored as a byte, so indexes above 127 would wrap to negative
				// values.
				selectedSprite = (byte) cursor;
				setState(STATE_SPRITE_DETAIL);
				break;
			case KEY_SOFT2:
				setState(STATE_MAIN);
				break;
			default:
				break;
			}
			break;

		case STATE_SPRITE_DETAIL:
			switch (key) {
			case KEY_SOFT2:
				setState(STATE_SPRITES);
				break;
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_NUM5:
				saveOffset();
				/* 把光标对齐到精灵所在的网格，并上移一格。 */
				cursorX = game.elements[selectedSprite].x / map.tileWidth * map.tileWidth;
				// E.g. with 16-pixel tiles a sprite at y 50 gives row start 48, so cursorY is 32;
				// confirming later writes 32 + 16 = 48, so the cursor marks the tile above the
				// sprite's own.
				cursorY = game.elements[selectedSprite].y / map.tileHeight * map.tileHeight - map.tileHeight;
				setState(STATE_MAP_PLACE);
				break;
			default:
				break;
			}
			break;

		case STATE_MAP_PLACE:
			switch (key) {
			case KEY_NUM0:
				// Key 0 flips the sprite's visibility directly, without leaving the page.
				game.elements[selectedSprite].visible = !game.elements[selectedSprite].visible;
				break;
			case KEY_NUM8:
			case KEY_DOWN:
				holdDown = true;
				if (repeatDelay != 0)
					cursorY = cursorY == (map.mapSize[1] - 1) * map.tileHeight ? ((map.mapSize[1] - 1) * map.tileHeight) : cursorY + map.tileHeight;
				break;
			case KEY_NUM2:
			case KEY_UP:
				holdUp = true;
				if (repeatDelay != 0)
					cursorY = cursorY == 0 ? 0 : cursorY - map.tileHeight;
				break;
			case KEY_NUM6:
			case KEY_RIGHT:
				holdRight = true;
				if (repeatDelay != 0)
					cursorX = cursorX == (map.mapSize[0] - 1) * map.tileWidth ? ((map.mapSize[0] - 1) * map.tileWidth) : cursorX + map.tileWidth;
				break;
			case KEY_NUM4:
			case KEY_LEFT:
				holdLeft = true;
				if (repeatDelay != 0)
					cursorX = cursorX == 0 ? 0 : cursorX - map.tileWidth;
				break;
			case KEY_SOFT2:
				setState(STATE_SPRITES);
				map.setCamera(savedX, savedY);
				break;
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_NUM5:
				// The sprite is snapped to the cursor's column and the row below the cursor, then
				// refresh is called before the list and camera are restored.
				game.elements[selectedSprite].x = cursorX;
				game.elements[selectedSprite].y = cursorY + map.tileHeight;
				game.elements[selectedSprite].refresh();
				setState(STATE_SPRITES);
				map.setCamera(savedX, savedY);
				break;
			default:
				break;
			}
			break;

		case STATE_SYSTEM_INFO:
			switch (key) {
			case KEY_SOFT2:
				setState(STATE_MAIN);
				break;
			default:
				break;
			}
			break;

		case STATE_MONITOR:
			switch (key) {
			case KEY_NUM2:
			case KEY_UP:
				cursor = (cursor == 0) ? monitorLabels.length - 1 : cursor - 1;
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				cursor = (cursor == monitorLabels.length - 1) ? 0 : cursor + 1;
				break;
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_NUM5:
				// Fire flips the highlighted monitor flag, which drawDebugOverlay and changeSpeed
				// read.
				monitorEnabled[cursor] = !monitorEnabled[cursor];
				break;
			case KEY_SOFT2:
				setState(STATE_MAIN);
				break;
			default:
				break;
			}
			break;

		case STATE_START_LEVEL:
			switch (key) {
			case KEY_NUM2:
			case KEY_UP:
				// Up and down cycle the selected digit through 0 to 9 with wrap-around; left and
				// right move among the three digits, also wrapping.
				digits[cursor] = (digits[cursor] == 9) ? 0 : digits[cursor] + 1;
				break;
			case KEY_DOWN:
			case KEY_NUM8:
				digits[cursor] = (digits[cursor] == 0) ? 9 : digits[cursor] - 1;
				break;
			case KEY_NUM6:
			case KEY_RIGHT:
				cursor = (cursor == digits.length - 1) ? 0 : cursor + 1;
				break;
			case KEY_NUM4:
			case KEY_LEFT:
				cursor = (cursor == 0) ? digits.length - 1 : cursor - 1;
				break;
			case KEY_SOFT1:
			case KEY_FIRE:
			case KEY_NUM5:
				// The picked index, row and column are cleared before goToLevel receives the chosen
				// level.
				GameData.pickedIndex = -1;
				GameData.pickedRow = -1;
				GameData.pickedCol = -1;
				GameData.goToLevel(digitsToInt(digits));
				// Jumping closes the menu.
				menuActive = false;
				break;
			case KEY_SOFT2:
				// The right soft key keeps the number as game.startLevel instead of jumping; the
				// cast to byte keeps the low 8 bits, so 200 is stored as -56.
				game.startLevel = (byte) digitsToInt(digits);
				setState(STATE_MAIN);
				break;
			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/** 切换调试器的状态。 */
	public void setState(byte s) {
		// Every page switch reopens the menu and zeroes cursor, since cursor is a different index
		// on each page.
		menuActive = true;
		state = s;
		cursor = 0;
	}

	/** 绘制背景面板。 */
	private void drawPanel(int color, int layer) {
		// The panel reaches 20 pixels above and below the camera's screen area.
		Painter.drawRect((byte) 1, map.cameraX, map.cameraY - 20, map.screenWidth, map.screenHeight + 40, true, 20, color, layer);
	}

	/** 绘制底部的软键提示。 */
	private void drawSoftKeys(String left, String right, int layer) {
		// Labels sit at the bottom corners of a 240 by 320 area from the camera origin; a null
		// label is skipped.
		if (left != null)
			Painter.drawText((byte) 4, left, map.cameraX + 2, map.cameraY + 320 - 2, 36, 0xFFF8A9, layer);

		if (right != null)
			Painter.drawText((byte) 4, right, map.cameraX + 240 - 2, map.cameraY + 320 - 2, 40, 0xFFF8A9, layer);
	}

	/** 创建地图缓冲区，尺寸为按网格对齐的屏幕大小再加两格。 */
	void createBuffer() {
		// The old image is dropped before the new one is allocated, and bufferDirty makes
		// renderMap fill it from scratch.
		mapBuffer = null;
		bufferDirty = true;
		// Rounds the screen size down to whole tiles and adds two tiles, e.g. a 250-pixel width
		// with 16-pixel tiles gives 250 - 10 + 32 = 272.
		bufferWidth = map.screenWidth - (map.screenWidth % map.tileWidth) + map.tileWidth * 2;
		bufferHeight = map.screenHeight - (map.screenHeight % map.tileHeight) + map.tileHeight * 2;
		mapBuffer = Image.createImage(bufferWidth, bufferHeight);
	}

	/** 把mapBuffer中以(x, y)为左上角、宽width高height的区域画到目标的(tx, ty)处。 */
	void drawBufferRegion(Graphics g, int x, int y, int width, int height, int tx, int ty) {
		// Clips to the target rectangle and draws the whole buffer shifted by (tx - x, ty - y), so
		// buffer point (x, y) lands on (tx, ty); the clip is then reset to the full screen.
		g.setClip(tx, ty, width, height);
		g.drawImage(mapBuffer, tx - x, ty - y, Graphics.TOP | Graphics.LEFT);
		g.setClip(0, 0, map.screenWidth, map.screenHeight);
	}

	/** 渲染地图。 */
	void renderMap(Graphics g, int x, int y) {
		Graphics bufferGraphics = mapBuffer.getGraphics();
		// The visible range spans screenWidth / tileWidth + 1 columns past left, e.g. camera x 100
		// with 16-pixel tiles and a 240-pixel screen gives columns 6 to 22.
		int left = x / map.tileWidth;
		int right = left + map.screenWidth / map.tileWidth + 1;
		int top = y / map.tileHeight;
		int bottom = top + map.screenHeight / map.tileHeight + 1;

		// A dirty buffer gets the whole range painted once, and the cached bounds are set to it.
		if (bufferDirty) {
			bufferDirty = false;
			drawBufferTiles(bufferGraphics, left, top, right, bottom);
			cachedLeft = left;
			cachedTop = top;
			cachedRight = right;
			cachedBottom = bottom;
		}

		// After a horizontal scroll only the newly exposed columns are drawn, cachedRight + 1 to
		// right when moving right or left to cachedLeft - 1 when moving left; the ring layout lets
		// them overwrite columns that scrolled out.
		if (cachedLeft != left) {
			if (cachedLeft < left)
				drawBufferTiles(bufferGraphics, cachedRight + 1, top, right, bottom);
			else
				drawBufferTiles(bufferGraphics, left, top, cachedLeft - 1, bottom);

			cachedLeft = left;
			cachedRight = right;
		}

		// Vertical scrolling works the same way with rows, using the column range already updated
		// above.
		if (cachedTop != top) {
			if (cachedTop < top)
				drawBufferTiles(bufferGraphics, left, cachedBottom + 1, right, bottom);
			else
				drawBufferTiles(bufferGraphics, left, top, right, cachedTop - 1);

			cachedTop = top;
			cachedBottom = bottom;
		}
		/* mapBuffer是环形缓冲，坐标按其尺寸取模。 */
		int endX = (x + map.screenWidth) % bufferWidth;
		int endY = (y + map.screenHeight) % bufferHeight;
		x %= bufferWidth;
		y %= bufferHeight;

		// Up to four pieces are copied, depending on whether the view wraps horizontally,
		// vertically or both.
		if (endX > x) {
			if (endY > y) {
				drawBufferRegion(g, x, y, map.screenWidth, map.screenHeight, 0, 0);
			} else {
				drawBufferRegion(g, x, y, map.screenWidth, map.screenHeight - endY, 0, 0);
				drawBufferRegion(g, x, 0, map.screenWidth, endY, 0, map.screenHeight - endY);
			}
		} else {
			if (endY > y) {
				drawBufferRegion(g, x, y, map.screenWidth - endX, map.screenHeight, 0, 0);
				drawBufferRegion(g, 0, y, endX, map.screenHeight, map.screenWidth - endX, 0);
			} else {
				drawBufferRegion(g, x, y, map.screenWidth - endX, map.screenHeight - endY, 0, 0);
				drawBufferRegion(g, x, 0, map.screenWidth - endX, endY, 0, map.screenHeight - endY);
				drawBufferRegion(g, 0, y, endX, map.screenHeight - endY, map.screenWidth - endX, 0);
				drawBufferRegion(g, 0, 0, endX, endY, map.screenWidth - endX, map.screenHeight - endY);
			}
		}
	}

	/** 把指定网格范围内的瓦片画到缓冲区。 */
	void drawBufferTiles(Graphics g, int left, int top, int right, int bottom) {
		// Start positions are the tile's pixel coordinates modulo the buffer size, so each grid
		// cell maps to a fixed buffer slot, and x and y wrap back by one buffer width or height as
		// the loops advance; the bounds are inclusive.
		int y = top * map.tileHeight % bufferHeight;

		for (int i = top; i <= bottom; i++) {
			int x = left * map.tileWidth % bufferWidth;

			for (int j = left; j <= right; j++) {
				// Layers are drawn in order from 0 to layerCount - 1, so higher layers land on top
				// of lower ones.
				for (int k = 0; k < map.layerCount; k++) {
					/* 第一层地图可能会有空切片，这样会导致缺少部分地图，需要手动填补。 */
					byte tile = map.getTile(j * map.tileWidth, i * map.tileHeight, k);
					int imgID = map.getSpriteIndex(tile);
					int rotation = map.getTileRotation(tile);

					if (tile != -1) {
						g.setClip(x, y, map.tileWidth, map.tileHeight);
						// Each layer's image id is offset by 500 * (k + 1), e.g. tile image 3 on
						// layer 1 uses 1003; the clip keeps the draw inside one tile cell.
						Painter.drawRegionTo(g, imgID + 500 * (k + 1), x, y, 0, 0, map.tileWidth, map.tileHeight, 20, rotation);
						g.setClip(0, 0, bufferWidth, bufferHeight);
					} else if (k == 0) {
						// An empty cell on layer 0 is filled with black so an earlier tile in this
						// ring slot does not show through.
						g.setClip(x, y, map.tileWidth, map.tileHeight);
						g.setColor(0);
						g.fillRect(x, y, map.tileWidth, map.tileHeight);
						g.setClip(0, 0, bufferWidth, bufferHeight);
					}
				}

				x += map.tileWidth;
				if (x >= bufferWidth)
					x -= bufferWidth;
			}

			y += map.tileHeight;
			if (y >= bufferHeight)
				y -= bufferHeight;
		}
	}
}
