import static org.junit.Assert.*;

import org.junit.Test;

/** Buying the tool and a piece from the smith, upgrading a piece with the tool and money; crafting an item from three parts. */
public class CraftTest extends GameHarness {
    @Test
    public void upgradeAndCraft() throws Exception {
        newGame();
        upTheRoad(5, RIGHT); // the smith: upgrade, equipment or tools
        talk();
        assertEquals(11, GameCanvas.screenState);
        key(FIRE);
        assertEquals(64, GameCanvas.screenState);
        key(FIRE); // the sword needs a 精炼石, which the bag lacks
        short[] sword = (short[]) GameData.bagItems.elementAt(0);
        assertEquals(0, sword[2]);
        dismiss();
        key(SOFT2);

        talk();
        key(DOWN);
        key(DOWN);
        key(FIRE); // his tools
        assertEquals(49, GameCanvas.screenState);
        key(DOWN);
        key(FIRE);
        key(FIRE); // one 精炼石, 200 taels
        assertEquals(1, GameData.countItem(GameData.tools, GameData.toolDefs, 1));
        dismiss();
        key(SOFT2);
        key(SOFT2);
        talk();
        key(FIRE);
        key(FIRE); // level +1, attack +10 %, 30 taels, the tool used up
        assertEquals(1, sword[2]);
        assertEquals(13, sword[3]);
        assertEquals(270, GameData.gold);
        assertEquals(0, GameData.countItem(GameData.tools, GameData.toolDefs, 1));
        dismiss();
        key(SOFT2);

        int pieces = GameData.bagItems.size();
        talk();
        key(DOWN);
        key(FIRE); // his equipment
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(FIRE);
        key(FIRE); // 草鞋, 100 taels, into the armoury
        assertEquals(170, GameData.gold);
        assertEquals(pieces + 1, GameData.bagItems.size());
        assertEquals(5, ((short[]) GameData.bagItems.lastElement())[0]);
        dismiss();
        key(SOFT2);
        key(SOFT2);

        step(LEFT);
        step(LEFT); // the craftsman
        talk();
        assertEquals(65, GameCanvas.screenState);
        key(FIRE); // 护身符 needs 丝绸: nothing is made
        assertEquals(0, held(37));
        dismiss();
        key(DOWN);
        key(FIRE); // 铁丸 from three 铁矿石
        assertEquals(1, held(38));
        assertEquals(0, GameData.countItem(GameData.tools, GameData.toolDefs, 0));
    }
}
