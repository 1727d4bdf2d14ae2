import static org.junit.Assert.*;

import org.junit.Test;

/** '#' opens the debugger over the title and the map; its changes show in the game after it closes. */
public class DebugTest extends GameHarness {
    static final int HASH = 35;

    /** From the map: the debugger's monitors, then the mine switch (the fifth) on or off. */
    static void switchMines() {
        key(HASH);
        for (int i = 0; i < 5; i++)
            key(DOWN);
        key(FIRE);
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(FIRE);
        key(SOFT2);
        key(SOFT2);
    }

    /** The debugger's sprite list: key 0 on element 1 hands it the arrows. */
    static void controlElement1() {
        key(HASH);
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(FIRE);
        key(DOWN);
        key(48);
        key(SOFT2);
        key(SOFT2);
    }

    /** Walks the world map left and right until a battle starts, at most 30 steps. */
    static void walkForEnemies() {
        for (int i = 0; i < 30 && !WorldMap.inBattle; i++)
            step(i % 2 == 0 ? RIGHT : LEFT);
    }

    @Test
    public void goldSpritesSpeedAndStartLevel() throws Exception {
        toTitle(SOFT1);
        key(HASH); // on the title, start level 001: a new game in the town
        key(DOWN);
        key(FIRE);
        key(LEFT); // from the first digit to the last
        key(UP);
        key(FIRE);
        assertEquals(7, GameCanvas.screenState);
        assertEquals(1, GameData.worldMap.mapId);
        assertEquals(144, GameData.elements[0].x);
        assertEquals(500, GameData.gold);
        assertEquals(2, GameData.party.length);
        dismiss();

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

        controlElement1(); // the elder takes the arrows; the jump to a level below hands them back to the hero
        key(HASH); // start level: three digits that wrap within 0..9
        key(DOWN);
        key(FIRE);
        key(DOWN);
        key(SOFT2); // 901: a byte keeps only the low bits
        assertEquals((byte) 901, GameData.startLevel);
        key(DOWN);
        key(FIRE);
        key(UP);
        key(SOFT2); // 001 kept without starting
        assertEquals(1, GameData.startLevel);
        key(DOWN);
        key(FIRE);
        key(LEFT);
        key(DOWN);
        key(FIRE); // 000: the start of the world map
        assertFalse(DebugMenu.menuActive);
        assertEquals(0, GameData.worldMap.mapId);
        assertEquals(208, GameData.elements[0].x);
        dismiss();
        step(RIGHT);
        assertEquals(224, GameData.elements[0].x);

        switchMines(); // on: the world map's enemies start no battle
        walkForEnemies();
        assertFalse(WorldMap.inBattle);

        controlElement1(); // the town's door takes the arrows
        int doorX = GameData.elements[1].x, heroX = GameData.elements[0].x;
        step(LEFT);
        assertEquals(doorX - 16, GameData.elements[1].x);
        assertEquals(heroX, GameData.elements[0].x);
        frame();
        assertEquals(GameData.worldMap.clampX(doorX - 16 + 8), WorldMap.cameraX); // the camera follows it
        key(SOFT2); // the right soft key: back to the hero, in the town
        assertEquals(0, GameData.currentElement);
        assertEquals(1, GameData.worldMap.mapId);
        assertEquals(112, GameData.elements[0].x);
        dismiss();

        key(HASH); // start level 000 kept: a new game starts on the world map
        key(DOWN);
        key(FIRE);
        key(SOFT2);
        key(SOFT2);
        quitToTitle();
        startNewGame();
        assertEquals(0, GameData.worldMap.mapId);
        assertEquals(208, GameData.elements[0].x);
        assertEquals(304, GameData.elements[0].y);

        switchMines(); // off again: they do
        walkForEnemies();
        assertTrue(WorldMap.inBattle);
    }
}
