import static org.junit.Assert.*;

import org.junit.Test;

/** The story's last event: the ending with the leader's stats, the rating page, the title. */
public class EndingTest extends GameHarness {
    @Test
    public void endingToTitle() throws Exception {
        newGame();
        for (int i = 0; i < 8; i++)
            step(DOWN);
        for (int i = 0; i < 3; i++)
            step(LEFT); // (6, 19): the storyteller below
        step(DOWN);
        talk();
        assertEquals(11, GameCanvas.screenState);
        key(FIRE); // end the journey
        frames(2);
        assertTrue(GameData.endFlag);
        assertTrue(until(16, 30)); // the ending
        Hero lead = GameData.party[0];
        key(FIRE);
        assertEquals(71, GameCanvas.screenState); // the rating page, scored from the leader
        assertEquals(lead.level + lead.hp + lead.mp + lead.spirit, canvas.score);
        key(FIRE);
        assertEquals(18, GameCanvas.screenState);
        key(FIRE);
        assertTrue(until(2, 20));
    }
}
