import static org.junit.Assert.*;

import org.junit.Test;

/** Recruiting heroes for money into the party, and into the wagon once it is full; swapping heroes between party and wagon. */
public class RecruitTest extends GameHarness {
    @Test
    public void recruitAndSwap() throws Exception {
        newGame();
        upTheRoad(7, LEFT);
        talk();
        assertEquals(62, GameCanvas.screenState);
        key(RIGHT);
        key(RIGHT); // 柳青青, level 1: 50 taels
        key(SOFT2); // left without recruiting
        talk();
        key(FIRE); // the list opens again on its first row: 铁牛, level 5, 250 taels
        assertEquals(7, GameCanvas.screenState);
        assertEquals(250, GameData.gold);
        assertEquals(3, GameData.party.length);
        assertEquals(2, GameData.partySlots[2]);
        dismiss();
        talk();
        key(FIRE); // two more fill the party to five
        dismiss();
        talk();
        key(FIRE);
        dismiss();
        assertEquals(5, GameData.party.length);
        GameData.gold = 1000;
        talk();
        key(FIRE); // the next one goes to the wagon
        assertArrayEquals(new byte[] { 5 }, GameData.wagonIds);
        assertEquals(5, GameData.party.length);
        assertNull(GameData.recruitPool);
        dismiss();

        for (int i = 0; i < 16; i++)
            step(DOWN); // back down the road to (9, 20), the guard to the right
        step(RIGHT);
        talk();
        assertEquals(66, GameCanvas.screenState);
        key(DOWN);
        key(FIRE); // the team and the wagon
        assertEquals(63, GameCanvas.screenState);
        key(RIGHT);
        key(DOWN); // the wagon's empty last row
        key(LEFT);
        key(DOWN);
        key(DOWN);
        key(FIRE); // slot 3 into the wagon
        assertEquals(-1, GameData.partySlots[2]);
        assertArrayEquals(new byte[] { 5, 2 }, GameData.wagonIds);
        assertEquals(4, GameData.party.length);
        assertEquals("铁牛", GameData.reserves[1].name);
        key(UP);
        key(UP);
        key(FIRE); // slot 1 and the wagon's hero change places
        assertEquals(2, GameData.partySlots[0]);
        assertArrayEquals(new byte[] { 5, 0 }, GameData.wagonIds);
        assertEquals("铁牛", GameData.party[0].name);
        assertEquals(5, GameData.party[0].level);
    }
}
