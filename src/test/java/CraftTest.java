import static org.junit.Assert.*;

import org.junit.Test;

/** J13: upgrading a piece of equipment with its tool and money; crafting an item from three parts. */
public class CraftTest extends GameHarness {
    @Test
    public void upgradeAndCraft() throws Exception {
        newGame();
        upTheRoad(5, RIGHT); // the smith
        talk();
        assertEquals(64, GameCanvas.screenState);
        key(FIRE); // the sword needs a 精炼石, which the bag lacks
        short[] sword = (short[]) GameData.bagItems.elementAt(0);
        assertEquals(0, sword[2]);
        dismiss();
        key(SOFT2);

        GameData.addItem(GameData.tools, GameData.toolDefs, 1, 1, false);
        talk();
        key(FIRE); // level +1, attack +10 %, 30 taels, the tool used up
        assertEquals(1, sword[2]);
        assertEquals(13, sword[3]);
        assertEquals(470, GameData.gold);
        assertEquals(0, GameData.countItem(GameData.tools, GameData.toolDefs, 1));
        dismiss();
        key(SOFT2);

        step(LEFT);
        step(LEFT); // the craftsman
        talk();
        assertEquals(65, GameCanvas.screenState);
        key(FIRE); // 护身符 needs 丝绸: nothing is made
        assertEquals(0, GameData.countOf(37));
        dismiss();
        key(DOWN);
        key(FIRE); // 铁丸 from three 铁矿石
        assertEquals(1, GameData.countOf(38));
        assertEquals(0, GameData.countItem(GameData.tools, GameData.toolDefs, 0));
    }
}
