/*
 * Checks WorldMap's rules apart from the running game: header-line parsing, the size and tiles of
 * the binary map, walkability by pixel, and clamping of the camera. The device boots once before
 * any test. Each test then builds a fresh map through town(). Camera offsets, map size, tile width
 * and battle background are static fields on WorldMap, so each new map overwrites them.
 */
import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** The map rules the walk rests on: header lines, the binary map, collision and the camera clamp. */
public class WorldMapTest {
    @BeforeClass
    public static void device() throws Exception {
        GameHarness.boot();
    }

    /**
     * Builds a map with a 240x320 view from header lines, then calls initView; the binary-map
     * assertions depend on what these steps load from the dat path.
     */
    static WorldMap town() {
        WorldMap m = new WorldMap(null, 240, 320);
        String[] lines = { "id 1", "name 华山脚下", "dat /town.dat", "BGM 1", "weather 3", "enemys 1,2,5", "enemyLevel 2,4", "battleBg 7" };
        for (int i = 0; i < lines.length; i++)
            m.parseLine(lines[i]);
        m.initView();
        return m;
    }

    @Test
    public void headerLines() {
        WorldMap m = town();
        assertEquals(1, m.mapId);
        assertEquals("华山脚下", m.mapName);
        assertEquals(1, m.bgmId);
        assertArrayEquals(new byte[] { 1, 2, 5 }, m.enemyIds);
        assertEquals(2, m.enemyLevelMin);
        assertEquals(4, m.enemyLevelMax);
        assertEquals(7, WorldMap.battleBackground);
        m.parseLine("enemys null");
        assertNull(m.enemyIds);
    }

    @Test
    public void binaryMapAndCollision() {
        WorldMap m = town();
        assertEquals(20, WorldMap.mapSize[0]);
        assertEquals(24, WorldMap.mapSize[1]);
        assertEquals(16, WorldMap.tileWidth);
        // Pixel (144, 191) falls in tile (9, 11) at 16 pixels a tile.
        assertTrue(m.isWalkable(144, 191)); // road
        assertFalse(m.isWalkable(0, 191)); // the wall around the town
        assertFalse(m.isWalkable(48, 63)); // the house
        assertFalse(m.isWalkable(208, 255)); // the pond
        assertFalse(m.isWalkable(-16, 191)); // off the map
        // 20 * 16 = 320 is the first x past the last of the 20 columns.
        assertFalse(m.isWalkable(20 * 16, 191));
    }

    @Test
    public void cameraStaysOnTheMap() {
        WorldMap m = town();
        m.centerCamera(8, 8);
        assertEquals(0, WorldMap.cameraX);
        assertEquals(0, WorldMap.cameraY);
        // With a 320x384 map and a 240x320 view, the clamp leaves cameraX at 80 and cameraY at 64.
        m.centerCamera(20 * 16, 24 * 16);
        assertEquals(20 * 16 - 240, WorldMap.cameraX);
        assertEquals(24 * 16 - 320, WorldMap.cameraY);
        // X centres as 160 - 240/2 = 40; y is expected at 200 - 180 = 20.
        m.centerCamera(160, 200);
        assertEquals(40, WorldMap.cameraX);
        assertEquals(200 - 180, WorldMap.cameraY);
    }
}
