import static org.junit.Assert.*;

import org.junit.Test;

/** J11: the task board lists tasks; accepting one puts it in the journal, where it can be abandoned. */
public class TaskTest extends GameHarness {
    @Test
    public void acceptAndAbandon() throws Exception {
        newGame();
        upTheRoad(3, LEFT); // the elder: he hands over the diary
        talk();
        talk();
        key(FIRE); // "go out"
        frames(2);
        talk();
        dismiss();
        assertEquals(1, ResourceLoader.progress[9]);

        upTheRoad(4, RIGHT); // the task board
        talk();
        assertEquals(60, GameCanvas.screenState);
        assertEquals(6, Archive.questTexts.length);
        key(DOWN);
        key(FIRE);
        assertEquals(61, GameCanvas.screenState);
        key(FIRE); // accept "送信"
        assertEquals(1, Archive.entries.size());
        assertEquals("送信", Archive.archiveNames[0][0]);
        assertEquals("300两", Archive.archiveNames[0][3]);
        dismiss();
        key(FIRE); // a second time is refused
        assertEquals(1, Archive.entries.size());
        dismiss();
        key(SOFT2);
        key(SOFT2);
        dismiss();
        key(57); // the diary: places seen, then the accepted tasks
        assertTrue(until(34, 10));
        assertArrayEquals(new byte[] { 1 }, GameData.cityPath);
        key(RIGHT);
        key(FIRE); // abandon it?
        assertEquals(52, GameCanvas.screenState);
        dismiss();
        key(FIRE);
        assertEquals(34, GameCanvas.screenState);
        assertEquals(0, Archive.entries.size());
    }
}
