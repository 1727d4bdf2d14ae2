import static org.junit.Assert.*;

import org.junit.Test;

/** The information menu, its paid list and an entry's text; short of money, the pay point. */
public class InfoTest extends GameHarness {
    @Test
    public void payAndRead() throws Exception {
        newGame();
        upTheRoad(9, RIGHT);
        talk();
        assertEquals(68, GameCanvas.screenState);
        key(FIRE); // 武林群侠
        assertEquals(69, GameCanvas.screenState);
        key(FIRE); // the first entries are free
        assertEquals(70, GameCanvas.screenState);
        assertEquals(500, GameData.gold);
        assertTrue(canvas.chapterEntries.length > 0);
        key(SOFT2);
        key(DOWN);
        key(DOWN);
        key(FIRE); // 500 taels, then readable for good
        assertEquals(70, GameCanvas.screenState);
        assertEquals(0, GameData.gold);
        assertEquals(1, canvas.infoPaid[0][2]);
        key(SOFT2);
        key(FIRE);
        assertEquals(0, GameData.gold);
        key(SOFT2);
        key(DOWN);
        key(FIRE); // too little money: the pay screen, declined, back to the list
        assertEquals(110, GameCanvas.screenState);
        key(SOFT2);
        assertEquals(69, GameCanvas.screenState);
        assertEquals(0, canvas.infoPaid[0][3]);
    }
}
