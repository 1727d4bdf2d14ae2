import static org.junit.Assert.*;

import org.junit.Test;

/** J12: recruiting a hero for money into the party; swapping heroes between party and wagon. */
public class RecruitTest extends GameHarness {
    @Test
    public void recruitAndSwap() throws Exception {
        newGame();
        upTheRoad(7, LEFT); // 铁牛, level 5: 250 taels
        talk();
        assertEquals(62, GameCanvas.screenState);
        key(FIRE);
        assertEquals(7, GameCanvas.screenState);
        assertEquals(250, GameData.gold);
        assertEquals(3, GameData.party.length);
        assertEquals(2, GameData.partySlots[2]);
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
        key(DOWN);
        key(DOWN);
        key(FIRE); // slot 3 into the wagon
        assertEquals(-1, GameData.partySlots[2]);
        assertArrayEquals(new byte[] { 2 }, GameData.wagonIds);
        assertEquals(2, GameData.party.length);
        assertEquals("铁牛", GameData.reserves[0].name);
        key(UP);
        key(UP);
        key(FIRE); // slot 1 and the wagon's hero change places
        assertEquals(2, GameData.partySlots[0]);
        assertArrayEquals(new byte[] { 0 }, GameData.wagonIds);
        assertEquals("铁牛", GameData.party[0].name);
        assertEquals(5, GameData.party[0].level);
    }
}
