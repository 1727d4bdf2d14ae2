import static org.junit.Assert.*;

import org.junit.Test;

/** The task board lists tasks; accepting one puts it in the journal, where it can be abandoned or finished by an event. */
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
        assertEquals("送信", Archive.entryTexts[0][0]);
        assertEquals("300两", Archive.entryTexts[0][3]);
        dismiss();
        key(FIRE); // a second time is refused
        assertEquals(1, Archive.entries.size());
        dismiss();
        key(SOFT2);
        for (int i = 0; i < 4; i++)
            key(DOWN); // 寻师: its reward is a piece of equipment
        key(FIRE);
        assertEquals(61, GameCanvas.screenState);
        key(SOFT2);
        for (int i = 0; i < 5; i++)
            key(UP);
        key(FIRE);
        key(FIRE); // accept 寻找失物, 500 taels and 5 reputation
        assertEquals("500两", Archive.entryTexts[1][3]);
        dismiss();
        key(SOFT2);
        key(SOFT2);
        dismiss();
        key(57); // the diary: places seen, then the accepted tasks
        assertTrue(until(34, 10));
        assertArrayEquals(new byte[] { 1 }, GameData.cityPath);
        key(RIGHT);
        key(FIRE); // abandon 送信?
        assertEquals(52, GameCanvas.screenState);
        dismiss();
        key(FIRE);
        assertEquals(34, GameCanvas.screenState);
        assertEquals(1, Archive.entries.size());

        key(SOFT2);
        assertTrue(until(7, 10));
        for (int i = 0; i < 9; i++)
            step(DOWN);
        step(RIGHT);
        step(RIGHT); // (10, 14): 小翠 to the right, whose hairpin it is
        key(FIRE);
        frames(3);
        assertEquals(1000, GameData.gold);
        assertEquals(5, GameData.reputation);
        assertEquals(0, Archive.entries.size());
        dismiss(); // her event goes on to the credits
        assertTrue(until(7, 500));
        key(FIRE); // without the task nothing is paid
        dismiss();
        assertTrue(until(7, 500));
        assertEquals(1000, GameData.gold);
        assertEquals(5, GameData.reputation);
    }
}
