/*
 * Loads a layered tile map from a binary resource, keeps its tiles and per-image attribute words
 * in static arrays, and draws the map, its animated objects, place labels and a marker each frame.
 * A map description is fed in line by line through parseLine. Then initView clears the old data,
 * builds a wrap-around tile buffer sized to the screen, reads the data file named by the dat line
 * and loads the placed objects. paint draws nothing until tileLayers has been filled. The camera
 * position is static: centerCamera sets it directly, and scrollTo moves it step by step and can
 * run a stored command once the camera stops. Walkability queries read the same static tile arrays
 * and attribute bits, so they always reflect the last map loaded.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WorldMap
{
	public static final short ANCHOR_TOP_LEFT = 20;
	public static final short SPRITE_OFFSET = 30;
	public static final short DEPTH_BASE = 31;
	public static final short DEPTH_TOP = 2000;
	public static final short DEPTH_FAR = 5000;
	public static final short DEPTH_OVERLAY = 9000;
	public static final short CHUNK_SIZE = 10;
	public static final short DRAW_ANCHOR = 20;
	public static final short DEPTH_MID = 350;
	public static final short HUD_MARGIN = 40;
	public static final short DEPTH_BACKGROUND = 3000;
	public static final short FADE_TIME = 100;
	/**
	 * Static, so the last constructed WorldMap sets the screen size that every instance uses for
	 * buffer sizing and camera clamping.
	 */
	static int screenWidth;
	static int screenHeight;
	/**
	 * Tile size in pixels. createBuffer sets both values to 16, then loadMapData overwrites them
	 * with each layer's header, so the last layer read wins.
	 */
	static byte tileWidth;
	static byte tileHeight;
	/**
	 * Map width and height in tiles, columns first; each layer header rewrites both, so the last
	 * layer's values are the ones used.
	 */
	static int mapSize[] = new int[2];
	public static final byte STATE_IDLE = 0;
	public static final byte STATE_MOVING = 1;
	public static final byte STATE_BATTLE = 2;
	public static final byte STATE_DEAD = 3;
	/**
	 * One row per object type: type id, image id, x and y draw offsets, then the hit width and hit
	 * height read by findEntityAt. Rows are found by a linear search on the first column.
	 */
	short spriteTable[][] = 
	{
		{ 1, 44, -32, 0, 48, 16 }, { 2, 72, 0, 0, 0, 0 }, { 3, 46, -48, 0, 16, 16 }, { 4, 47, -32, 0, 48, 16 }, { 5, 48, -3, 0, 0, 0 }, 
		{ 6, 50, -16, 0, 32, 16 }, { 8, 368, 0, 0, 0, 0 }, { 9, 52, 0, 0, 128, 32 }, { 10, 72, 0, 0, 0, 0 }, { 11, 72, 0, 0, 0, 0 }, 
		{ 12, 72, 0, 0, 0, 0 }, { 13, 72, 0, 0, 32, 32 }, { 14, 57, 0, 0, 32, 16 }, { 15, 58, 0, 0, 32, 16 }, { 16, 72, 0, 0, 16, 16 }, 
		{ 17, 72, 0, 0, 48, 32 }, { 18, 72, 0, 0, 16, 16 }, { 19, 62, 0, 16, 32, 48 }, { 20, 63, 0, 16, 32, 48 }, { 21, 64, 0, 0, 0, 0 }, 
		{ 22, 65, 0, 0, 0, 0 }, { 23, 66, 0, 0, 0, 0 }, { 24, 67, 0, 0, 16, 16 }, { 25, 68, 0, 0, 16, 16 }, { 26, 69, 0, 0, 16, 16 }, 
		{ 27, 70, 0, 0, 16, 16 }, { 28, 71, 0, 0, 0, 0 }, { 29, 72, 0, 0, 0, 0 }, { 30, 73, 0, 0, 0, 0 }, { 31, 74, 0, 0, 128, 96 }, 
		{ 32, 75, 0, 0, 0, 0 }, { 33, 76, 0, 0, 0, 0 }, { 34, 77, 0, 0, 0, 0 }, { 35, 78, 0, 0, 0, 0 }, { 36, 79, 0, 0, 0, 0 }, 
		{ 37, 80, 0, 0, 0, 0 }, { 38, 81, 0, 0, 0, 0 }, { 39, 82, 0, 0, 0, 0 }, { 40, 83, 0, 0, 0, 0 }
	};
	/**
	 * Placed objects filled by loadEntities; drawEntities and findEntityAt read each row as type
	 * id, x, y and transform, in that order.
	 */
	static short entities[][];
	/**
	 * Label anchor points: x, y and a one-based index into cityNames.
	 */
	short locations[][] = 
	{
		{ 208, 288, 1 }, { 112, 384, 2 }, { 560, 368, 3 }, { 592, 432, 4 }, { 368, 416, 5 }, { 368, 512, 6 }, { 688, 432, 7 }, 
		{ 576, 592, 8 }, { 128, 592, 9 }, { 640, 272, 10 }, { 320, 224, 11 }, { 400, 128, 12 }, { 464, 32, 13 }, { 288, 96, 14 }, 
		{ 208, 48, 15 }, { 112, 128, 16 }, { 48, 272, 17 }, { 800, 432, 18 }, { 410, 298, 19 }
	};
	/**
	 * Read by drawLabels through the one-based index in locations, so this order must match the
	 * third column there.
	 */
	String cityNames[] = 
	{
		"\u534e\u5c71", "\u9ed1\u9f99\u6f6d", "\u5357\u4eac\u57ce\u5317", "\u5357\u4eac\u57ce\u5357", "\u6076\u4eba\u8c37", "\u5c11\u6797\u5bfa", 
		"\u6c5f\u5357\u6885\u5e84", "\u836f\u738b\u8c37", "\u4e94\u6bd2\u6559", "\u4e1c\u6d77\u6d77\u6ee8", "\u4e94\u5cb3\u6d3e", "\u5317\u4eac\u57ce", 
		"\u767d\u4e91\u57ce", "\u6d1b\u9633\u6c99\u6f20", "\u9f99\u95e8\u5ba2\u6808", "\u6606\u4ed1\u5c71", "\u9ed1\u6728\u5d16", "\u6843\u82b1\u5c9b", 
		"\u9ec4\u6cb3\u96a7\u9053"
	};
	/**
	 * Top-left corner of the view in map pixels; static and shared by every instance.
	 */
	static int cameraX;
	static int cameraY;
	/**
	 * Pixels the camera may move per scrollTo call on each axis.
	 */
	public static byte scrollSpeed = 10;
	static GameData game;
	/**
	 * Screen point where a followed target is kept; initView places it at the horizontal middle
	 * and 20 pixels below the vertical middle.
	 */
	int viewCenterX;
	int viewCenterY;
	static boolean inBattle;
	/**
	 * One-shot command that setCallback stores and fireCallback runs.
	 */
	StringUtil callback;
	String pendingTarget;
	static int layerCount;
	int dragStartX;
	int dragStartY;
	/**
	 * Enemy ids from the enemys line, or null when that line reads null.
	 */
	byte enemyIds[];
	/**
	 * Off-screen image that holds tiles at wrapped positions. It is two tiles larger than the
	 * screen rounded down to whole tiles, so the view plus partly shown edge tiles fits inside it.
	 */
	Image mapBuffer;
	int bufferWidth;
	int bufferHeight;
	Graphics bufferGraphics;
	/**
	 * When set, drawMap repaints the whole visible tile range into the buffer before copying from
	 * it.
	 */
	boolean bufferDirty;
	/**
	 * Tile range the buffer currently holds, inclusive at both ends; drawMap compares it with the
	 * new range to find newly exposed columns and rows.
	 */
	int cachedCol;
	int cachedRow;
	int cachedColEnd;
	int cachedRowEnd;
	public static final byte KIND_NONE = 0;
	public static final byte KIND_WALKABLE = 1;
	public static final byte KIND_BLOCKED = 2;
	public static final byte KIND_WATER = 3;
	public static final byte KIND_FOREST = 4;
	public static final byte KIND_ROCK = 5;
	public static final byte KIND_TOWN = 6;
	/**
	 * One byte array per layer, stored column by column; -1 marks a cell with no tile.
	 */
	static byte tileLayers[][];
	/**
	 * Attribute word for each tile image of each layer, indexed by the low 6 bits of a raw tile;
	 * isPassable and getTileKind test bits 11 to 15.
	 */
	static short tileAttributes[][];
	static String tileNames[][];
	/**
	 * Map number the marker belongs to; -1 hides the marker.
	 */
	static int selectedMarker = -1;
	static int markerX;
	static int markerY;
	byte mapId;
	String mapName;
	String dataFile;
	int bgmId;
	int enemyLevelMin;
	int enemyLevelMax;
	static short battleBackground;
	static boolean showLabels = true;
	/**
	 * When set, scrollTo runs the stored command once the camera reaches its target, then clears
	 * this flag.
	 */
	static boolean hasPendingMove;

	/**
	 * Stores the screen size and game data in statics and puts the camera at the origin.
	 */
	public WorldMap(GameData gameData, int screenW, int screenH)
	{
		screenWidth = screenW;
		screenHeight = screenH;
		setCamera(0, 0);
		game = gameData;
	}

	/**
	 * Drops the static tile arrays so the previous map can be collected before a new one is read;
	 * paint then draws nothing until loadMapData fills them again.
	 */
	public void clearCache()
	{
		tileAttributes = null;
		tileNames = null;
		tileLayers = null;
		System.gc();
	}

	/**
	 * Handles one space-separated key and value line of a map description. Only segments[1] is
	 * read as the value, and an unknown key is ignored. For example "enemys 3,7" gives enemyIds
	 * {3, 7}, and "enemyLevel 5" sets only the minimum.
	 */
	public void parseLine(String line)
	{
		String segments[] = StringUtil.split(line, " ");
		if(segments[0].equals("id"))
		{
			// The id is cut to a byte; drawLabels tests it against 0 and 82, and loadEntities
			// turns it into a two-digit file key.
			mapId = (byte)StringUtil.parseInt(segments[1]);
		} else
		if(segments[0].equals("name"))
		{
			mapName = segments[1];
		} else
		if(segments[0].equals("dat"))
		{
			dataFile = segments[1];
		} else
		if(segments[0].equals("weather"))
		{
			// weather entries are ignored
		} else
		if(segments[0].equals("BGM"))
		{
			bgmId = StringUtil.parseInt(segments[1]);
		} else
		if(segments[0].equals("enemys"))
		{
			if(!segments[1].equals("null"))
			{
				String enemies[] = StringUtil.split(segments[1], ",");
				enemyIds = new byte[enemies.length];
				for(int i = 0; i < enemyIds.length; i++)
					enemyIds[i] = (byte)StringUtil.parseInt(enemies[i]);

			} else
			{
				enemyIds = null;
			}
		} else
		if(segments[0].equals("enemyLevel"))
		{
			String levels[] = StringUtil.split(segments[1], ",");
			if(levels.length > 0)
			{
				// The value passes through byte before it is stored, so 200 is stored as -56.
				enemyLevelMin = (byte)StringUtil.parseInt(levels[0]);
				if(levels.length > 1)
					enemyLevelMax = (byte)StringUtil.parseInt(levels[1]);
			}
		} else
		if(segments[0].equals("battleBg"))
			battleBackground = (short)StringUtil.parseInt(segments[1]);
	}

	public static void setCamera(int x, int y)
	{
		cameraX = x;
		cameraY = y;
	}

	/**
	 * Queues each placed object with Painter and picks its animation frame from
	 * GameMIDlet.frameCount; types missing from spriteTable are skipped. Most animated types pick
	 * their cell with (frame % period) / step. For type 34 at frame 7 this gives 7 % 12 / 3 = 2,
	 * so the strip is read at x 50.
	 */
	public void drawEntities()
	{
		if(entities == null)
			return;
		int frame = GameMIDlet.frameCount;
		for(int i = 0; i < entities.length; i++)
		{
			short typeId = entities[i][0];
			short x = entities[i][1];
			short y = entities[i][2];
			byte transform = (byte)entities[i][3];
			int idx = findSpriteIndex(typeId);
			if(idx != -1)
			{
				short offsetX = spriteTable[idx][2];
				short offsetY = spriteTable[idx][3];
				short imageId = spriteTable[idx][1];
				// layer starts at 0, so the case 0 branch sets the depth to y + 22; an object at y
				// 100 draws at depth 122.
				int layer = 0;
				switch(layer)
				{
				case -1: 
					layer = 20;
					break;

				case 0: 
					layer = (short)(y + 30 - 8);
					break;

				case 1: 
					layer = 2000;
					break;
				}
				// The switch chooses the animation by type id.
				switch(spriteTable[idx][0])
				{
				// Five frames over a ten-tick cycle, two ticks each. One index picks both an x
				// shift from BLINK_FRAMES and a source rectangle from blinks: frame 7 gives index
				// 3, shift 9 and rectangle {17, 0, 6, 13}.
				case 27: 
					int BLINK_FRAMES[] = {
						0, 2, 4, 9, 13
					};
					int blinks[][] = {
						{
							0, 0, 4, 13
						}, {
							4, 0, 5, 13
						}, {
							9, 0, 8, 13
						}, {
							17, 0, 6, 13
						}, {
							23, 0, 2, 13
						}
					};
					Painter.drawSubImage(imageId, x + offsetX + BLINK_FRAMES[(frame % 10) / 2], y + offsetY + -3, 
						blinks[(frame % 10) / 2], 36, transform, layer);
					break;

				// Draws three 16-pixel pieces stacked 16 pixels apart, all at depth 2000. The
				// three sequences are rotations of one another, so at frame 4 (index 1) the pieces
				// use source rows 32, 0 and 16.
				case 35: 
					byte SEQ_A[] = {
						0, 2, 1
					};
					byte SEQ_B[] = {
						1, 0, 2
					};
					byte SEQ_C[] = {
						2, 1, 0
					};
					Painter.drawRegion(imageId, x + offsetX, y + offsetY + -32, 0, 16 * SEQ_A[(frame % 9) / 3], 16, 16, 36, transform, 2000);
					Painter.drawRegion(imageId, x + offsetX, y + offsetY + -16, 0, 16 * SEQ_B[(frame % 9) / 3], 16, 16, 36, transform, 2000);
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, 0, 16 * SEQ_C[(frame % 9) / 3], 16, 16, 36, transform, 2000);
					break;

				case 5: 
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, (frame % 4) / 2 * 26, 0, 26, 46, 36, transform, layer);
					break;

				// The upper 116-pixel part drops one pixel for four of every eight frames, and the
				// 21-pixel strip below it stays at a fixed 5-pixel drop.
				case 8: 
					Painter.drawRegion(imageId, x + offsetX, y + offsetY + (frame % 8) / 4, 0, 0, 124, 116, 36, transform, layer);
					Painter.drawRegion(imageId, x + offsetX, y + offsetY + 5, 0, 116, 124, 21, 36, transform, layer);
					break;

				// Five rectangles over a fifteen-tick cycle, three ticks each.
				case 28: 
					int CAULDRON_ANIM[][] = {
						{
							0, 0, 12, 13
						}, {
							0, 13, 14, 15
						}, {
							13, 0, 16, 11
						}, {
							14, 12, 16, 9
						}, {
							14, 23, 16, 5
						}
					};
					Painter.drawSubImage(imageId, x + offsetX, y + offsetY, CAULDRON_ANIM[(frame % 15) / 3], 36, transform, layer);
					break;

				case 34: 
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, 25 * ((frame % 12) / 3), 0, 25, 16, 36, transform, layer);
					break;

				case 36: 
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, 16 * ((frame % 9) / 3), 0, 16, 16, 36, transform, layer);
					break;

				case 32: 
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, 32 * ((frame % 9) / 3), 0, 32, 32, 36, transform, layer);
					break;

				case 37: 
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, 7 * ((frame % 9) / 3), 0, 7, 16, 36, transform, layer);
					break;

				case 30: 
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, 12 * ((frame % 16) / 4), 0, 12, 37, 36, transform, layer);
					break;

				case 33: 
					// Alternates between cells 1 and 2 every two frames and never shows cell 0;
					// frame 2 gives 16 * (1 + 1) = 32.
					Painter.drawRegion(imageId, x + offsetX, y + offsetY, 16 * (1 + (frame % 4) / 2), 0, 16, 24, 36, transform, layer);
					break;

				// Draws the whole image plus a cell from image 82 above it, both 30 below the
				// depth the object would otherwise use.
				case 38: 
					Painter.drawImage(imageId, x + offsetX, y + offsetY, 36, transform, layer - 30);
					Painter.drawRegion(82, x + offsetX + 11, y + offsetY - 25, 26 * ((frame % 9) / 3), 0, 26, 17, 36, transform, layer - 30);
					break;

				case 29: 
					int TWINKLE_ANIM[][] = {
						{
							0, 0, 3, 2
						}, {
							4, 0, 5, 3
						}, {
							10, 0, 5, 5
						}, {
							0, 3, 5, 5
						}, {
							6, 5, 7, 5
						}
					};
					Painter.drawSubImage(imageId, x + offsetX, y + offsetY, TWINKLE_ANIM[(frame % 15) / 3], 36, transform, layer);
					break;

				default: Painter.drawImage(imageId, x + offsetX, y + offsetY, 36, transform, layer);
				break;
				}
			}
		}

	}

	/**
	 * Draws place names only when labels are on and the map id is 0 or 82, in white, 25 pixels
	 * above each location point.
	 */
	public void drawLabels()
	{
		if(!showLabels)
			return;
		if(mapId != 0 && mapId != 82)
			return;
		for(int i = 0; i < locations.length; i++)
		{
			int cityIndex = locations[i][2] - 1;
			short cityX = locations[i][0];
			int cityY = locations[i][1] - 25;
			GameCanvas.drawShadowedText(cityNames[cityIndex], cityX, cityY, 17, 0xffffff, 0, 4990);
		}

	}

	/**
	 * Builds the object-file key from mapId padded to two digits, so map 7 becomes "07" and map 12
	 * stays "12".
	 */
	void loadEntities()
	{
		entities = null;
		entities = game.loadMapObjects((mapId < 10 ? "0" : "") + mapId, 1);
	}

	/**
	 * Reads the data file, then loads each layer's tile images under layer number i + 1. drawTiles
	 * later draws layer l's tiles from image ids 500 * (l + 1) + index.
	 */
	void loadLevel()
	{
		loadMapData(dataFile);
		for(int i = 0; i < layerCount; i++)
			Painter.loadTileImages(tileNames[i], i + 1);

	}

	/**
	 * The order matters: clearCache drops the old arrays, createBuffer resets the tile size to 16
	 * and marks the buffer dirty, and only then does loadLevel read the new map over that tile
	 * size.
	 */
	public void initView()
	{
		clearCache();
		createBuffer();
		viewCenterX = screenWidth / 2;
		viewCenterY = screenHeight / 2 + 20;
		loadLevel();
		loadEntities();
	}

	/**
	 * Fills a black rectangle of screen size at the camera position, in map coordinates.
	 */
	public void clearScreen(Graphics g)
	{
		g.setColor(0);
		g.fillRect(cameraX, cameraY, Painter.SCREEN_WIDTH, Painter.SCREEN_HEIGHT);
	}

	public void drawSprites()
	{
		drawEntities();
	}

	/**
	 * Places the point (cx, cy) at the view centre, then clamps so the screen stays inside the
	 * map. With viewCenterX 120, a 640-pixel map and a 240-pixel screen, cx 600 gives 480, which
	 * is capped at 400. Y is capped from above before it is capped from below, so on a map shorter
	 * than the screen cameraY ends at 0.
	 */
	public void centerCamera(int cx, int cy)
	{
		cameraX = cx - viewCenterX;
		cameraX = Math.max(cameraX, 0);
		cameraX = Math.min(cameraX, mapSize[0] * tileWidth - screenWidth);
		cameraY = (short)(cy - viewCenterY);
		cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - screenHeight);
		cameraY = (short)Math.max(cameraY, 0);
	}

	/**
	 * Draws map tiles to the screen first, then overlay tiles when there are at least three
	 * layers, then the marker, the objects and the labels. The last four are queued through
	 * Painter or GameCanvas rather than drawn on g.
	 */
	public void paint(Graphics g)
	{
		if(tileLayers == null)
			return;
		if(inBattle)
		{
			game.paintBattle(0, 0);
		} else
		{
			drawMap(g, cameraX, cameraY);
			if(layerCount >= 3)
				drawOverlay(g);
			if(ResourceLoader.status == -1)
				drawMarker(1000);
			drawSprites();
			drawLabels();
		}
	}

	/**
	 * Returns the camera x that would centre x, clamped like centerCamera; each step passes
	 * through short, so values outside -32768..32767 wrap.
	 */
	public int clampX(int x)
	{
		return (short)Math.min((short)Math.max((short)(x - viewCenterX), 0), mapSize[0] * tileWidth - screenWidth);
	}

	public int clampY(int y)
	{
		return (short)Math.min((short)Math.max((short)(y - viewCenterY), 0), mapSize[1] * tileHeight - screenHeight);
	}

	/**
	 * Moves the camera at most scrollSpeed pixels per axis toward centring the target, and snaps
	 * to it when within that distance. With speed 10, a gap of 25 is closed by steps of 10 and 10,
	 * then a snap of 5. When both axes match clampX and clampY of the target and a move is
	 * pending, the stored command runs once.
	 */
	public void scrollTo(int targetX, int targetY)
	{
		if(Math.abs(targetX - cameraX - viewCenterX) > scrollSpeed)
			if(targetX - cameraX - viewCenterX >= scrollSpeed)
				cameraX += scrollSpeed;
			else
				cameraX -= scrollSpeed;
		else
			cameraX = (short)(targetX - viewCenterX);
		cameraX = (short)Math.max(cameraX, 0);
		cameraX = (short)Math.min(cameraX, mapSize[0] * tileWidth - screenWidth);
		if(Math.abs(targetY - cameraY - viewCenterY) > scrollSpeed)
			if(targetY - cameraY - viewCenterY >= scrollSpeed)
				cameraY += scrollSpeed;
			else
				cameraY -= scrollSpeed;
		else
			cameraY = (short)(targetY - viewCenterY);
		cameraY = (short)Math.max(cameraY, 0);
		cameraY = (short)Math.min(cameraY, mapSize[1] * tileHeight - screenHeight);
		if(hasPendingMove && isAtScrollTarget(targetX, targetY))
		{
			hasPendingMove = false;
			fireCallback();
		}
	}

	/**
	 * Compares against the clamped position, so a target near a map edge still counts as reached
	 * once the camera stops at the edge.
	 */
	public boolean isAtScrollTarget(int gridX, int gridY)
	{
		short targetX = (short)clampX(gridX);
		short targetY = (short)clampY(gridY);
		return cameraX == targetX && cameraY == targetY;
	}

	public void setCallback(StringUtil l, String action)
	{
		callback = l;
		pendingTarget = action;
	}

	/**
	 * The stored command is cleared after it runs, so each setCallback yields at most one run; a
	 * command set from inside runCommand is wiped by the clearing that follows.
	 */
	public void fireCallback()
	{
		if(callback != null)
		{
			callback.runCommand(pendingTarget);
			callback = null;
			pendingTarget = null;
		}
	}

	/**
	 * Returns false outside the bounds checks; otherwise every layer, from top to bottom, that
	 * holds a tile at the point must pass isPassable.
	 */
	public boolean isWalkable(int worldX, int worldY)
	{
		if(worldX < 0 || worldX > mapSize[0] * tileHeight - tileHeight || worldY < tileHeight - 1 || worldY > mapSize[1] * tileHeight)
			return false;
		for(int layer = layerCount - 1; layer >= 0; layer--)
		{
			if(getTile(worldX, worldY, layer) != -1 && !isPassable(worldX, worldY, layer))
				return false;
		}

		return true;
	}

	/**
	 * If bit 12 is clear, the tile lets the hero through only while an active event with id 2
	 * exists and travelMode is 0. If bit 12 is set, then with bit 11 only it lets him through
	 * unless travelMode is 2. With bit 15 and no bit 11 it lets him through only when travelMode
	 * is 2. With both bits it never does, and with neither it always does.
	 */
	public boolean isPassable(int worldX, int worldY, int layer)
	{
		if(Painter.testBit(tileAttributes[layer][getTileIndex(getTile(worldX, worldY, layer))], (byte)12))
		{
			if(Painter.testBit(tileAttributes[layer][getTileIndex(getTile(worldX, worldY, layer))], (byte)15) || Painter.testBit(tileAttributes[layer][getTileIndex(getTile(worldX, worldY, layer))], (byte)11))
			{
				if(!Painter.testBit(tileAttributes[layer][getTileIndex(getTile(worldX, worldY, layer))], (byte)15))
				{
					if(GameData.travelMode != 2)
						return true;
				} else
				if(!Painter.testBit(tileAttributes[layer][getTileIndex(getTile(worldX, worldY, layer))], (byte)11) && GameData.travelMode == 2)
					return true;
				return false;
			}
			return true;
		}
		for(int e = 0; e < GameData.activeEvents.size(); e++)
			if(((short[])GameData.activeEvents.elementAt(e))[0] == 2 && GameData.travelMode == 0)
				return true;

		return false;
	}

	/**
	 * Classifies a tile by its attribute word in layer 2: 0 for no tile, 1 when bit 14 is clear, 2
	 * when bit 14 is set and bit 13 is clear, and 0 otherwise. drawOverlay skips kind 0.
	 */
	public int getTileKind(int tileId)
	{
		if(tileId == -1)
			return 0;
		if(!Painter.testBit(tileAttributes[2][getTileIndex(tileId)], (byte)14))
			return 1;
		if(!Painter.testBit(tileAttributes[2][getTileIndex(tileId)], (byte)13))
			return 2;
		else
			return 0;
	}

	// tiles are stored column by column, mapSize[1] tiles per column
	public static byte getTile(int worldX, int worldY, int layer)
	{
		int xBlock = worldX / tileWidth;
		int yBlock = worldY / tileHeight;
		// With 30 rows per column and 16-pixel tiles, the pixel point (40, 20) gives column 2, row
		// 1 and index 2 * 30 + 1 = 61.
		int idx = xBlock * mapSize[1] + yBlock;
		if(idx < 0 || idx >= tileLayers[layer].length)
			return -1;
		else
			return tileLayers[layer][idx];
	}

	// a raw tile byte holds the image index in its low 6 bits and the transform in the top 2
	public static int getTileRotation(int rawTileId)
	{
		// Takes bits 6 and 7 of the value; for the byte 0xC5 the result is 3.
		return rawTileId >> 6 & 3;
	}

	public static int getTileMirror(int rawTileId)
	{
		// Returns bit 6 of the value: shifting left one and then right seven leaves that bit
		// lowest, so 0x40 gives 1.
		return rawTileId << 1 >> 7 & 1;
	}

	public static int getTileIndex(int rawTileId)
	{
		return rawTileId & 0x3f;
	}

	/**
	 * Maps a signed byte to 0..255, so -1 becomes 255; loadMapData reads the layer count and map
	 * sizes this way.
	 */
	static int toUnsigned(byte b)
	{
		int v = b;
		if(b < 0)
			v += 256;
		return v;
	}

	public void clearSpriteFlags()
	{
		Painter.releaseImage(13);
		Painter.releaseImage(14);
		Painter.releaseImage(15);
	}

	int findSpriteIndex(int spriteId)
	{
		for(int i = 0; i < spriteTable.length; i++)
			if(spriteTable[i][0] == spriteId)
				return i;

		return -1;
	}

	/**
	 * Returns the first object whose hit box contains the point; types with a zero hit width or
	 * height never match. The box runs right from the object's x and upward from its y, excluding
	 * y itself. An object at (100, 200) with a 16 by 16 box matches x 100..115 and y 185..199.
	 */
	public int findEntityAt(int worldX, int worldY)
	{
		if(entities == null)
			return -1;
		for(int i = 0; i < entities.length; i++)
		{
			int idx = findSpriteIndex(entities[i][0]);
			if(idx == -1)
				continue;
			short hitWidth = spriteTable[idx][4];
			short hitHeight = spriteTable[idx][5];
			if(hitWidth != 0 && hitHeight != 0 && worldX >= entities[i][1] && worldX < entities[i][1] + hitWidth && worldY < entities[i][2] && worldY > entities[i][2] - hitHeight)
				return i;
		}

		return -1;
	}

	public static int getSpriteIndex(int rawTileId)
	{
		return rawTileId & 0x3f;
	}

	/**
	 * A cell with no tile (-1) gives 63 here, because -1 & 0x3f is 63.
	 */
	public int getSpriteAt(int worldX, int worldY, int layer)
	{
		byte tile = getTile(worldX, worldY, layer);
		return getSpriteIndex(tile);
	}

	/**
	 * Expected format: a layer-count byte, then for each layer its width and height in tiles, its
	 * tile width and height, width * height tile bytes in column order, a short count of tile
	 * images, and for each image a length-prefixed name and a short attribute word. A missing
	 * resource returns with the arrays untouched; a read error prints a message and leaves them
	 * partly filled.
	 */
	public void loadMapData(String path)
	{
		DataInputStream din = null;
		try
		{
			din = new DataInputStream(new ByteArrayInputStream(Painter.readResource(path)));
		}
		catch(Exception ex) { System.out.println("ex1"); }
		if(din == null)
		{
			System.out.println("in==null");
			return;
		}
		try
		{
			layerCount = toUnsigned(din.readByte());
			tileLayers = new byte[layerCount][];
			tileAttributes = new short[layerCount][];
			tileNames = new String[layerCount][];
			for(int l = 0; l < layerCount; l++)
			{
				mapSize[0] = toUnsigned(din.readByte());
				mapSize[1] = toUnsigned(din.readByte());
				tileWidth = din.readByte();
				tileHeight = din.readByte();
				int size = mapSize[0] * mapSize[1];
				tileLayers[l] = new byte[size];
				din.read(tileLayers[l]);
				short tileCount = din.readShort();
				tileNames[l] = new String[tileCount];
				tileAttributes[l] = new short[tileCount];
				for(int i = 0; i < tileCount; i++)
				{
					byte nameBytes[] = new byte[din.readByte()];
					din.read(nameBytes);
					tileNames[l][i] = new String(nameBytes);
					tileAttributes[l][i] = din.readShort();
				}

			}

			din.close();
		}
		catch(IOException e)
		{
			System.out.println("************* Read Map Error !!! ******************");
		}
	}

	/**
	 * Walks two more columns and rows of layer 2 than fit fully on screen, and queues each tile
	 * whose kind is not 0 with Painter at image 1500 + index. Kind 1 goes at depth 2000 and kind 2
	 * at its y + 63. Indices advance column by column, so k / mapSize[1] is the column and k %
	 * mapSize[1] the row.
	 */
	public void drawOverlay(Graphics g)
	{
		int xBlock = cameraX / tileWidth;
		int yBlock = cameraY / tileHeight;
		int tileStart = xBlock * mapSize[1] + yBlock;
		int xNum = screenWidth / tileWidth + 2;
		int yNum = screenHeight / tileHeight + 2;
		for(int addX = 0; addX < xNum; addX++)
		{
			int tileIdx = tileStart + addX * mapSize[1];
			for(int k = tileIdx; k < tileIdx + yNum; k++)
			{
				if(k >= tileLayers[2].length || k < 0)
					continue;
				byte rawTileId = tileLayers[2][k];
				int id = getTileIndex(rawTileId);
				int tileKind = getTileKind(tileLayers[2][k]);
				if(tileKind == 0)
					continue;
				int drawX = (k / mapSize[1]) * tileHeight;
				int drawY = (k % mapSize[1]) * tileWidth;
				int layer = tileKind != 1 ? drawY + 31 + 32 : 2000;
				Painter.drawRegion(1500 + id, drawX, drawY, 0, 0, tileWidth, tileHeight, 20, (byte)getTileRotation(tileLayers[2][k]), layer);
			}

		}

	}

	/**
	 * Always resets the tile size to 16 and marks the buffer dirty, but allocates the buffer only
	 * on the first call, so its size comes from that call. A 240 by 320 screen gives a buffer of
	 * 240 + 32 = 272 by 320 + 32 = 352.
	 */
	void createBuffer()
	{
		bufferDirty = true;
		tileWidth = 16;
		tileHeight = 16;
		if(mapBuffer == null)
		{
			bufferWidth = screenWidth - screenWidth % tileWidth + tileWidth * 2;
			bufferHeight = screenHeight - screenHeight % tileHeight + tileHeight * 2;
			mapBuffer = Image.createImage(bufferWidth, bufferHeight);
			bufferGraphics = mapBuffer.getGraphics();
		}
	}

	/**
	 * Copies a w by h rectangle from (srcX, srcY) in the buffer to (destX, destY). It clips to the
	 * destination and draws the whole buffer offset so the source corner lands there; anchor 20 is
	 * Graphics.TOP | Graphics.LEFT. The clip is then reset to the full screen.
	 */
	void drawBufferRegion(Graphics g, int srcX, int srcY, int w, int h, int destX, int destY)
	{
		g.setClip(destX, destY, w, h);
		g.drawImage(mapBuffer, destX - srcX, destY - srcY, 20);
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	// the buffer wraps around in both directions; only newly exposed columns and rows are redrawn
	void drawMap(Graphics g, int camX, int camY)
	{
		int startCol = camX / tileWidth;
		int endCol = startCol + screenWidth / tileWidth + 1;
		int startRow = camY / tileHeight;
		int endRow = startRow + screenHeight / tileHeight + 1;
		// A full repaint also resets the cached range, so the column and row checks below find
		// nothing new on that frame.
		if(bufferDirty)
		{
			bufferDirty = false;
			drawTiles(bufferGraphics, startCol, startRow, endCol, endRow);
			cachedCol = startCol;
			cachedRow = startRow;
			cachedColEnd = endCol;
			cachedRowEnd = endRow;
		}
		// Only the columns outside the cached range are drawn. Moving right draws from one past
		// the old end to the new end; moving left draws from the new start to one before the old
		// start.
		if(cachedCol != startCol)
		{
			int redrawStart;
			int redrawEnd;
			if(cachedCol < startCol)
			{
				redrawStart = cachedColEnd + 1;
				redrawEnd = endCol;
			} else
			{
				redrawStart = startCol;
				redrawEnd = cachedCol - 1;
			}
			drawTiles(bufferGraphics, redrawStart, startRow, redrawEnd, endRow);
			cachedCol = startCol;
			cachedColEnd = endCol;
		}
		// Rows are handled after columns, across the new column range, so a diagonal move covers
		// the corner both strips share.
		if(cachedRow != startRow)
		{
			int redrawStart;
			int redrawEnd;
			if(cachedRow < startRow)
			{
				redrawStart = cachedRowEnd + 1;
				redrawEnd = endRow;
			} else
			{
				redrawStart = startRow;
				redrawEnd = cachedRow - 1;
			}
			drawTiles(bufferGraphics, startCol, redrawStart, endCol, redrawEnd);
			cachedRow = startRow;
			cachedRowEnd = endRow;
		}
		// srcX and srcY are the camera's position inside the wrapped buffer, and endX and endY are where the
		// screen's far edge lands. With a 272-pixel-wide buffer and camX 100, srcX is 100 and endX is
		// 340 % 272 = 68. Because endX < srcX, the view wraps and is copied in two pieces, 172 and 68
		// pixels wide.
		int srcX = camX % bufferWidth;
		int srcY = camY % bufferHeight;
		int endX = (camX + screenWidth) % bufferWidth;
		int endY = (camY + screenHeight) % bufferHeight;
		if(endX > srcX)
		{
			if(endY > srcY)
			{
				drawBufferRegion(g, srcX, srcY, screenWidth, screenHeight, 0, 0);
			} else
			{
				drawBufferRegion(g, srcX, srcY, screenWidth, screenHeight - endY, 0, 0);
				drawBufferRegion(g, srcX, 0, screenWidth, endY, 0, screenHeight - endY);
			}
		} else
		if(endY > srcY)
		{
			drawBufferRegion(g, srcX, srcY, screenWidth - endX, screenHeight, 0, 0);
			drawBufferRegion(g, 0, srcY, endX, screenHeight, screenWidth - endX, 0);
		} else
		{
			drawBufferRegion(g, srcX, srcY, screenWidth - endX, screenHeight - endY, 0, 0);
			drawBufferRegion(g, srcX, 0, screenWidth - endX, endY, 0, screenHeight - endY);
			drawBufferRegion(g, 0, srcY, endX, screenHeight - endY, screenWidth - endX, 0);
			drawBufferRegion(g, 0, 0, endX, endY, screenWidth - endX, screenHeight - endY);
		}
	}

	/**
	 * Draws an inclusive tile range into the buffer, placing each tile at its map position modulo
	 * the buffer size so the buffer works as a ring. With 16-pixel tiles and a 272-pixel buffer,
	 * column 20 lands at 320 % 272 = 48. Layers draw bottom to top from image 500 * (layer + 1) +
	 * index.
	 */
	void drawTiles(Graphics g, int startCol, int startRow, int endCol, int endRow)
	{
		int dy = startRow * tileHeight % bufferHeight;
		for(int row = startRow; row <= endRow; row++)
		{
			int dx = startCol * tileWidth % bufferWidth;
			for(int col = startCol; col <= endCol; col++)
			{
				for(int layer = 0; layer < layerCount; layer++)
				{
					byte rawTileId = getTile(col * tileWidth, row * tileHeight, layer);
					int id = getSpriteIndex(rawTileId);
					int rotation = getTileRotation(rawTileId);
					if(rawTileId != -1)
					{
						g.setClip(dx, dy, tileWidth, tileHeight);
						Painter.drawRegionTo(g, 500 * (layer + 1) + id, dx, dy, 0, 0, tileWidth, tileHeight, 20, rotation);
						g.setClip(0, 0, bufferWidth, bufferHeight);
						continue;
					}
					// An empty cell on layer 0 is filled black so the ring's leftover pixels from
					// an earlier tile are covered.
					if(layer == 0)
					{
						g.setClip(dx, dy, tileWidth, tileHeight);
						g.setColor(0);
						g.fillRect(dx, dy, tileWidth, tileHeight);
						g.setClip(0, 0, bufferWidth, bufferHeight);
					}
				}

				dx += tileWidth;
				if(dx >= bufferWidth)
					dx -= bufferWidth;
			}

			dy += tileHeight;
			if(dy >= bufferHeight)
				dy -= bufferHeight;
		}

	}

	/**
	 * Draws only when a marker is set and belongs to the current map. It uses two pieces of image
	 * 401, the upper one bobbing one pixel every other pair of frames, both at depth markerY +
	 * offset.
	 */
	public void drawMarker(int offset)
	{
		if(selectedMarker == -1)
			return;
		if(GameData.currentMap != selectedMarker)
			return;
		int dx = -12;
		int dy = 12;
		Painter.drawRegion(401, markerX + dx, markerY + dy, 3, 2, 48, 56, 36, (byte)0, markerY + offset);
		Painter.drawRegion(401, markerX + dx + 16, markerY + dy + -14 + (GameMIDlet.frameCount % 4) / 2, 55, 0, 17, 36, 36, (byte)0, markerY + offset);
	}

}
