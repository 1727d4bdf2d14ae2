import static org.junit.Assert.*;

import org.junit.Test;

/** Facing a person and pressing fire runs his event: dialogue pages, a choice, a message. */
public class EventTest extends GameHarness {
    /** Presses fire until the dialogue screen closes; returns how many presses it took. */
    static int readDialogue() {
        int n = 0;
        while (GameCanvas.screenState == 10 && n < 50) {
            frames(30);
            key(FIRE);
            n++;
        }
        return n;
    }

    @Test
    public void talkToTheElder() throws Exception {
        newGame();
        for (int i = 0; i < 3; i++)
            step(UP); // (9, 8), the elder stands to the left
        step(LEFT);
        assertEquals(144, GameData.elements[0].x); // a person blocks the way
        key(FIRE);
        assertEquals(10, GameCanvas.screenState);
        assertEquals("村长：", GameCanvas.dialogTitle);
        assertTrue(readDialogue() > 1); // the first line takes more than one page
        frames(2);
        assertEquals(10, GameCanvas.screenState); // the next line of the event
        readDialogue();
        frames(2);
        assertEquals(11, GameCanvas.screenState);
        assertEquals(2, GameCanvas.choiceTexts.length);
        key(DOWN);
        key(FIRE); // "stay": the elder nods in a message
        frames(3);
        assertTrue(GameCanvas.messageShowing);
        assertNotNull(GameData.script);
        while (GameCanvas.messageShowing)
            key(FIRE);
        frames(3);
        assertNull(GameData.script);
        assertEquals(7, GameCanvas.screenState);
    }
}
