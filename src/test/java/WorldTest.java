import static org.junit.Assert.*;

import org.junit.Test;

/** A new game starts in the town; the hero walks, walls stop him, the camera follows, doors change the map. */
public class WorldTest extends GameHarness {
    @Test
    public void newGameWalkAndDoors() throws Exception {
        newGame();
        ElementState hero = GameData.elements[0];
        assertEquals(1, GameData.worldMap.mapId);
        assertEquals(144, hero.x);
        assertEquals(192, hero.y);

        step(RIGHT);
        assertEquals(160, hero.x);
        step(LEFT);
        for (int i = 0; i < 3; i++)
            step(RIGHT); // (12, 11)
        for (int i = 0; i < 4; i++)
            step(DOWN); // (12, 15), beside the pond
        assertEquals(256, hero.y);
        step(RIGHT); // water: he turns but stays
        assertEquals(192, hero.x);
        assertEquals(1, hero.direction);
        assertTrue(WorldMap.cameraY > 0);

        step(LEFT);
        step(LEFT);
        step(LEFT); // back on the road, column 9
        for (int i = 0; i < 8; i++)
            step(DOWN); // onto the town's exit
        frames(5);
        assertEquals(0, GameData.worldMap.mapId);
        assertSame(hero, GameData.elements[0]);
        assertEquals(208, hero.x);
        assertEquals(304, hero.y);

        dismiss();
        step(UP); // the town on the world map
        frames(5);
        assertEquals(1, GameData.worldMap.mapId);
        assertEquals(368, hero.y);
    }
}
