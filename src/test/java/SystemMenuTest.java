import static org.junit.Assert.*;

import org.junit.Test;

/** The system menu from the party menu: help, menu colour, music volume, return to title. */
public class SystemMenuTest extends GameHarness {
    @Test
    public void systemMenuRows() throws Exception {
        newGame();
        openSystemMenu();
        assertEquals(3, GameCanvas.screenState);

        key(FIRE); // help
        assertEquals(5, GameCanvas.screenState);
        key(SOFT2);
        assertEquals(3, GameCanvas.screenState);

        key(DOWN); // menu colour: three colours, wrapping
        key(RIGHT);
        assertEquals(1, GameCanvas.colorIndex);
        key(RIGHT);
        key(RIGHT);
        assertEquals(0, GameCanvas.colorIndex);
        key(LEFT);
        assertEquals(2, GameCanvas.colorIndex);

        key(DOWN); // music volume
        key(LEFT);
        assertEquals(30, Config.volume);

        key(DOWN);
        key(DOWN); // return to title, confirmed
        key(FIRE);
        assertEquals(18, GameCanvas.screenState);
        key(SOFT2);
        assertEquals(3, GameCanvas.screenState);
        for (int i = 0; i < 4; i++)
            key(DOWN); // the cursor starts again on the first row
        key(FIRE);
        key(FIRE);
        assertTrue(until(2, 20));
    }
}
