import static org.junit.Assert.*;

import org.junit.Test;

/** The title menu's entries that need no running game. The sound prompt is answered "no". */
public class TitleMenuTest extends GameHarness {
    /** From the title, moves right n times and opens that entry. */
    static void open(int n) {
        for (int i = 0; i < n; i++)
            key(RIGHT);
        key(FIRE);
    }

    @Test
    public void titleEntries() throws Exception {
        toTitle(SOFT2);
        assertEquals(0, Config.volume);

        open(2); // volume page: steps of 20, kept within 0..100
        assertEquals(4, GameCanvas.screenState);
        key(LEFT);
        assertEquals(0, Config.volume);
        for (int i = 0; i < 6; i++)
            key(RIGHT);
        assertEquals(100, Config.volume);
        key(LEFT);
        assertEquals(80, Config.volume);
        key(SOFT2);
        assertEquals(2, GameCanvas.screenState);

        open(3); // help pages from /help.txt, wrapping
        assertEquals(5, GameCanvas.screenState);
        assertEquals(0, canvas.creditPage);
        key(RIGHT);
        assertEquals(1, canvas.creditPage);
        key(LEFT);
        key(LEFT);
        assertEquals(canvas.creditLines.length - 1, canvas.creditPage);
        key(SOFT2);

        open(4); // about
        assertEquals(6, GameCanvas.screenState);
        key(SOFT2);

        open(5); // exit: back keeps the game, confirm ends it
        assertEquals(17, GameCanvas.screenState);
        key(SOFT2);
        assertEquals(2, GameCanvas.screenState);
        assertFalse(destroyed);

        open(6); // more games: the host gets the chosen game's address from the JAD
        assertEquals(115, GameCanvas.screenState);
        key(RIGHT);
        key(SOFT1);
        assertEquals("http://localhost:8080/games/2", requests.lastElement());
        key(SOFT2);
        assertEquals(2, GameCanvas.screenState);

        open(5);
        key(FIRE);
        assertTrue(destroyed);
    }
}
