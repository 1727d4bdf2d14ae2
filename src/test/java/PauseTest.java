import static org.junit.Assert.*;

import org.junit.Test;

/** Hiding the game pauses it with its blinking text; the right soft key resumes where it was. */
public class PauseTest extends GameHarness {
    @Test
    public void hideShowResume() throws Exception {
        newGame();
        canvas.hideNotify();
        assertEquals(9, GameCanvas.screenState);
        frames(3);
        canvas.showNotify(); // showing again keeps the pause
        assertEquals(9, GameCanvas.screenState);
        key(FIRE);
        key(LEFT);
        assertEquals(9, GameCanvas.screenState);
        key(SOFT2);
        assertEquals(7, GameCanvas.screenState);
        step(RIGHT);
        assertEquals(160, GameData.elements[0].x); // play goes on

        key(SOFT1); // the party menu pauses and resumes as well
        until(29, 10);
        canvas.hideNotify();
        key(SOFT2);
        assertEquals(29, GameCanvas.screenState);
    }
}
