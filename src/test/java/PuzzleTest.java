import static org.junit.Assert.*;

import org.junit.Test;

/** The lantern puzzle, entered from a person in the town: its keys, its menu and its reward. */
public class PuzzleTest extends GameHarness {
    /** A solution of the first lantern level, found by search over the sliding rules. */
    static final int[] SOLUTION = { RIGHT, FIRE, UP, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, LEFT, FIRE, UP, UP, UP, LEFT, DOWN, FIRE, DOWN, LEFT, DOWN, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, LEFT, FIRE, UP, LEFT, LEFT, LEFT, LEFT, LEFT, LEFT, DOWN, RIGHT, FIRE, UP, RIGHT, RIGHT, RIGHT, DOWN, FIRE };

    /** Talks to the lantern master and chooses set 0, 1 or 2 of his levels. */
    static void lanterns(int set) {
        dismiss();
        talk();
        assertEquals(11, GameCanvas.screenState);
        for (int i = 0; i < set; i++)
            key(DOWN);
        key(FIRE);
        assertEquals(80, GameCanvas.screenState);
    }

    /** From a level's start: the menu's third row pays 5000 for the level. */
    static void payLevel() {
        GameData.gold = 5000;
        key(FIRE);
        key(SOFT2);
        key(DOWN);
        key(DOWN);
        key(FIRE);
        assertEquals(83, GameCanvas.screenState);
        key(FIRE);
        assertEquals(0, GameData.gold);
    }

    /** In a level: the menu's last row gives it up, back to the map. */
    static void giveUp() {
        key(SOFT2);
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(FIRE);
        assertTrue(until(7, 100));
    }

    /** At "continue with the next level?": no, back to the map. */
    static void leave() {
        dismiss();
        key(DOWN);
        key(FIRE);
        assertTrue(until(7, 100));
    }

    @Test
    public void solveALevel() throws Exception {
        newGame();
        for (int i = 0; i < 8; i++)
            step(DOWN); // (9, 19)
        for (int i = 0; i < 7; i++)
            step(RIGHT); // (16, 19)
        step(DOWN); // (16, 20), the lantern master to the right
        step(RIGHT);
        lanterns(0);
        key(FIRE); // press any key
        assertEquals(81, GameCanvas.screenState);
        assertEquals(8, canvas.rowCount);

        key(SOFT2); // the menu: restart lays the level out again
        assertEquals(82, GameCanvas.screenState);
        key(DOWN);
        key(FIRE);
        assertEquals(80, GameCanvas.screenState);
        key(FIRE);

        for (int i = 0; i < SOLUTION.length; i++) {
            key(SOLUTION[i]);
            frames(12);
        }
        assertTrue(canvas.levelSolved); // every lantern is lit
        int herbs = held(36);
        key(FIRE);
        assertEquals(84, GameCanvas.screenState); // continue with the next level?
        assertEquals(herbs + 1, held(36));
        assertEquals(1, ResourceLoader.progress[0xB6]);
        leave();
        assertEquals(256, GameData.elements[0].x); // where the hero left it
        assertEquals(336, GameData.elements[0].y);

        lanterns(0); // the next level of the set, then give up from the menu
        key(FIRE);
        assertEquals(81, GameCanvas.screenState);
        giveUp();
        assertEquals(1, ResourceLoader.progress[0xB6]);

        ResourceLoader.progress[0xB6] = 8; // the level whose reward is a tool, skipped for 5000
        lanterns(0);
        payLevel();
        assertEquals(1, GameData.countItem(GameData.tools, GameData.toolDefs, 6));
        assertEquals("玄铁", GameData.toolDefs[6].name);
        leave();

        lanterns(1); // the second set starts at level 13; its reward is 神行符
        assertEquals(13, GameCanvas.puzzleLevel);
        payLevel();
        assertEquals(1, held(22));
        leave();
        lanterns(1); // it resumes at its next level, the first set where it was left
        assertEquals(14, GameCanvas.puzzleLevel);
        key(FIRE);
        giveUp();
        lanterns(0);
        assertEquals(11, GameCanvas.puzzleLevel);
    }

    /** The sliding rules on a bare board: where a pushed lantern and a jumping piece come to rest. */
    @Test
    public void slidingRules() throws Exception {
        boot();
        WorldMap.setCamera(0, 0);
        canvas.rowCount = canvas.colCount = 8;
        canvas.boardX = canvas.boardY = 0;
        canvas.blocks = new short[][] { { 96, 64 } };
        canvas.player = new short[] { 4, 16, 128 };
        canvas.boxes = new short[][] { { 0, 16, 64 }, { 0, 64, 64 }, { 0, 16, 32 } };
        canvas.pushBox(0, 1); // stops in front of the other lantern
        assertEquals(48, canvas.slideToX);
        assertEquals(16, canvas.boxes[0][1]); // the move itself is left to the animation
        canvas.pushBox(1, 1); // a fixed block stops it
        assertEquals(80, canvas.slideToX);
        canvas.pushBox(2, 3); // the board's edge
        assertEquals(0, canvas.slideToX);
        canvas.pushBox(2, 0);
        assertEquals(16, canvas.slideToY);

        canvas.player = new short[] { 4, 48, 64 };
        canvas.blocks = new short[][] { { 80, 64 } };
        canvas.slidePlayer(1); // over the lantern and the block, onto the free cell beyond
        assertEquals(96, canvas.slideToX);
        canvas.player = new short[] { 4, 32, 64 };
        canvas.boxes[0][1] = 48;
        canvas.blocks = new short[][] { { 80, 64 }, { 96, 64 }, { 112, 64 } };
        canvas.slidePlayer(1); // the run reaches the edge: no landing, no move
        assertEquals(32, canvas.slideToX);
        canvas.slidePlayer(3); // nothing to jump over: no move
        assertEquals(32, canvas.slideToX);
    }
}
