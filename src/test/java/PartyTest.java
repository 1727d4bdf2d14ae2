import static org.junit.Assert.*;

import org.junit.Test;

/** From the map into the party menu; equip a piece and see the stats change; use items; learn a skill. */
public class PartyTest extends GameHarness {
    static Hero lead() {
        return GameData.party[0];
    }

    /** From the party menu, the leader's status, then the equipment of slot 1. */
    static void openEquipment() {
        key(FIRE);
        assertEquals(50, GameCanvas.screenState);
        key(RIGHT); // the equipment panel
        key(FIRE);
        assertEquals(30, GameCanvas.screenState);
    }

    /** From the party menu into the bag's item list, the cursor on row. */
    static void openBagAt(int row) {
        key(DOWN);
        key(FIRE);
        assertEquals(31, GameCanvas.screenState);
        for (int i = 0; i < row; i++)
            key(DOWN);
    }

    @Test
    public void equipUseAndLearn() throws Exception {
        newGame();
        key(SOFT1);
        assertTrue(until(29, 10));
        int attack = lead().attackBonus;
        int pieces = GameData.bagItems.size();

        openEquipment();
        key(FIRE); // the armoury list: "unequip", then the pieces that fit
        assertEquals(40, GameCanvas.screenState);
        key(DOWN); // the sword, previewed on the hero
        assertEquals(attack + 12, lead().attackBonus);
        assertEquals(GameCanvas.slotValues[5], canvas.currentValues[5]); // the level row compares the level
        key(SOFT2); // back: the old set is restored
        assertEquals(30, GameCanvas.screenState);
        assertEquals(attack, lead().attackBonus);
        assertEquals(-1, lead().equipment[0][0]);

        key(FIRE);
        key(DOWN);
        key(FIRE); // equip the sword: it leaves the armoury
        assertEquals(attack + 12, lead().attackBonus);
        assertEquals(0, lead().equipment[0][0]);
        assertEquals(pieces - 1, GameData.bagItems.size());
        key(FIRE);
        key(FIRE); // unequip: it goes back
        assertEquals(attack, lead().attackBonus);
        assertEquals(pieces, GameData.bagItems.size());

        key(SOFT2);
        key(SOFT2);
        assertEquals(29, GameCanvas.screenState);
        openBagAt(2); // 大力丸 (strength +1), used on the leader
        key(FIRE);
        assertEquals(47, GameCanvas.screenState);
        int strength = lead().strength;
        key(FIRE);
        assertEquals(strength + 1, lead().strength);
        assertEquals(31, GameCanvas.screenState); // the last one is used up
        assertEquals(0, held(23));

        GameData.addItem(GameData.partyItems, GameData.partyDefs, 23, 1, false);
        lead().stats[0] = 120; // at the cap the pill is refused
        lead().recalculate();
        key(SOFT2);
        key(FIRE); // the bag again
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(FIRE);
        key(FIRE);
        assertEquals(120, lead().strength);
        assertEquals(1, held(23));

        // learning a skill from a scroll; a full slot needs a second press
        dismiss();
        key(SOFT2);
        key(SOFT2);
        key(UP);
        assertEquals(29, GameCanvas.screenState);
        key(FIRE);
        key(RIGHT);
        key(RIGHT); // the skills panel
        key(FIRE);
        assertEquals(32, GameCanvas.screenState);
        key(FIRE); // the scrolls
        assertEquals(31, GameCanvas.screenState);
        key(FIRE); // 基本剑法 into slot 1
        assertEquals(32, GameCanvas.screenState);
        assertEquals(0, lead().skills[0][0]);
        dismiss();
        key(FIRE);
        key(FIRE); // 太极拳 into the same slot: first a warning
        assertEquals(31, GameCanvas.screenState);
        assertEquals(0, lead().skills[0][0]);
        dismiss();
        key(FIRE); // the second press replaces it
        assertEquals(1, lead().skills[0][0]);
        assertEquals(0, GameData.scrolls.size());

        // nine rows in the item list: the cursor runs to the sixth row, then the list scrolls, then wraps
        for (int id = 4; id < 9; id++)
            GameData.addItem(GameData.partyItems, GameData.partyDefs, id, 1, false);
        dismiss();
        key(SOFT2);
        key(SOFT2);
        key(DOWN);
        key(FIRE);
        assertEquals(9, canvas.displayList.size());
        for (int i = 0; i < 8; i++)
            key(DOWN);
        assertEquals(5, canvas.cursorIndex);
        assertEquals(3, canvas.topRow);
        key(DOWN);
        assertEquals(0, canvas.cursorIndex + canvas.topRow);
        key(UP);
        assertEquals(8, canvas.cursorIndex + canvas.topRow);

        GameData.addItem(GameData.partyItems, GameData.partyDefs, 30, 1, false); // 武学指南: skills at twice their price
        key(DOWN);
        key(FIRE);
        assertEquals(38, GameCanvas.screenState);
        int gold = GameData.gold;
        dismiss();
        key(FIRE);
        key(FIRE);
        assertEquals(gold - 200, GameData.gold);
        assertEquals(4, lead().skills[1][0]);
    }
}
