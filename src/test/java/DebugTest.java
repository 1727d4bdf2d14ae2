import static org.junit.Assert.*;

import org.junit.Test;

/** J18: '#' opens the debugger over the map; its changes show in the game after it closes. */
public class DebugTest extends GameHarness {
    static final int HASH = 35;

    @Test
    public void goldSpritesSpeedAndStartLevel() throws Exception {
        newGame();
        key(HASH);
        assertTrue(DebugMenu.menuActive);
        for (int i = 0; i < 6; i++)
            key(DOWN);
        key(FIRE); // +10000 gold
        assertEquals(10500, GameData.gold);
        key(DOWN);
        key(FIRE); // +10000 experience to each hero
        assertEquals(10000, GameData.party[0].exp);
        assertEquals(10000, GameData.party[1].exp);

        key(DOWN); // wraps to the top: 0 events, then 3 sprites
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(FIRE);
        key(DOWN); // the elder
        key(FIRE); // his detail
        ElementState elder = GameData.elements[1];
        int x = elder.x, y = elder.y;
        key(FIRE); // placing: the cursor starts on his tile
        key(RIGHT);
        key(FIRE);
        assertEquals(x + 16, elder.x);
        assertEquals(y, elder.y);
        key(SOFT2);
        key(SOFT2); // closed: play goes on
        assertFalse(DebugMenu.menuActive);
        step(RIGHT);
        assertEquals(160, GameData.elements[0].x);

        key(HASH); // monitors: with the speed monitor on, 1 and 3 step the frame time
        for (int i = 0; i < 5; i++)
            key(DOWN);
        key(FIRE);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        key(SOFT2);
        key(SOFT2);
        key(51);
        assertEquals(90, GameMIDlet.gameSpeed);
        key(49);
        key(49);
        assertEquals(30, GameMIDlet.gameSpeed);
        key(49);
        assertEquals(30, GameMIDlet.gameSpeed);

        key(HASH); // start level: three digits that wrap within 0..9
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(SOFT2); // 900: a byte keeps only the low bits
        assertEquals((byte) 900, GameData.seedIndex);
        key(DOWN);
        key(FIRE);
        key(UP);
        key(LEFT); // from the first digit to the last
        key(UP);
        key(SOFT2); // 001 kept without starting
        assertEquals(1, GameData.seedIndex);
        key(DOWN);
        key(FIRE);
        key(LEFT);
        key(DOWN);
        key(FIRE); // 000: the start of the world map
        assertFalse(DebugMenu.menuActive);
        assertEquals(0, GameData.worldMap.mapId);
        assertEquals(208, GameData.elements[0].x);
    }
}
