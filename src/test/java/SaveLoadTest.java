import static org.junit.Assert.*;

import org.junit.Test;

/** Save on the world map, start over, load, and stand where the save was made with its money, bag, stats and tasks. */
public class SaveLoadTest extends GameHarness {
    /** From the start of the town down the road and out onto the world map. */
    static void toWorldMap() {
        for (int i = 0; i < 12; i++)
            step(DOWN);
        dismiss();
    }

    static void saveInSlot(int slot) {
        openSystemMenu();
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(FIRE);
        assertEquals(12, GameCanvas.screenState);
        for (int i = 1; i < slot; i++)
            key(DOWN);
        key(FIRE);
        for (int i = 0; i < 20 && canvas.recordLocked; i++)
            frame();
        assertFalse(canvas.recordLocked);
    }

    static void backToTitle() {
        key(SOFT2); // from the save list back to the system menu
        for (int i = 0; i < 4; i++)
            key(DOWN);
        key(FIRE);
        key(FIRE);
        assertTrue(until(2, 20));
    }

    @Test
    public void saveStartOverLoad() throws Exception {
        toTitle(SOFT1);
        key(FIRE); // load, before anything was saved
        assertEquals(27, GameCanvas.screenState);
        assertEquals(0, GameCanvas.slotData[0][2]); // the list shows "no record"
        key(FIRE); // a fresh store holds a 3-byte blank record
        assertEquals(27, GameCanvas.screenState);
        assertTrue(GameCanvas.messageShowing);
        dismiss();
        key(SOFT2);
        startNewGame();
        openSystemMenu(); // in the town a save is refused
        for (int i = 0; i < 3; i++)
            key(DOWN);
        key(FIRE);
        assertEquals(3, GameCanvas.screenState);
        assertTrue(GameCanvas.messageShowing);
        dismiss();
        GameData.addItem(GameData.partyItems, GameData.partyDefs, 34, 1, false); // unless a memory herb is spent
        key(FIRE);
        assertEquals(72, GameCanvas.screenState);
        key(FIRE);
        assertEquals(12, GameCanvas.screenState);
        assertEquals(0, held(34));
        dismiss();
        for (int i = 0; i < 3; i++)
            key(SOFT2);
        assertTrue(until(7, 10));
        for (int treasure = 0; treasure < 2; treasure++) { // the herb from the bag: asked and spent, or with 存档令 free
            GameData.addItem(GameData.partyItems, GameData.partyDefs, 34, 1, false);
            key(SOFT1);
            until(29, 10);
            PartyTest.openBagAt(4);
            key(FIRE);
            if (treasure == 0) {
                assertEquals(72, GameCanvas.screenState);
                key(FIRE);
            }
            assertEquals(12, GameCanvas.screenState);
            assertEquals(treasure, held(34));
            dismiss();
            for (int i = 0; i < 4; i++)
                key(SOFT2);
            assertTrue(until(7, 10));
            GameData.addItem(GameData.ownedItems, GameData.treasures, 0, 1, false);
        }

        toWorldMap();
        step(RIGHT);
        key(GameCanvas.KEY_POUND); // the debugger's +10000 gold
        for (int i = 0; i < 6; i++)
            key(DOWN);
        key(FIRE);
        key(SOFT2);
        assertEquals(10500, GameData.gold);
        GameData.addItem(GameData.partyItems, GameData.partyDefs, 0, 20, false); // the bag, a stat and a task
        GameData.addItem(GameData.scrolls, GameData.scrollDefs, 1, 1, false);
        GameData.addItem(GameData.tools, GameData.toolDefs, 1, 1, false);
        GameData.addItem(GameData.ownedItems, GameData.treasures, 0, 1, false);
        GameData.addEquipment(1, false, false);
        GameData.party[0].applyItem(23);
        GameData.party[1].applyItem(23);
        short raised = GameData.party[1].stats[0];
        GameData.setActive((byte) 1, (byte) 0); // into the wagon
        Archive.accept(2);
        dismiss();
        String bag = bag();
        saveInSlot(1);
        assertEquals(1, GameCanvas.slotData[0][0]);
        assertEquals(1, GameCanvas.slotData[0][3]);

        backToTitle();
        key(RIGHT);
        key(FIRE); // a new game: back in the town with 500
        until(7, 300);
        dismiss();
        assertEquals(500, GameData.gold);
        assertEquals(1, GameData.worldMap.mapId);

        quitToTitle();
        GameData.chapter = GameData.section = GameData.stage = 0; // as a fresh start of the emulator holds them
        for (int slot = 1; slot <= 2; slot++) { // slot 1, then slot 2 saved after that load
            key(FIRE); // load
            assertEquals(27, GameCanvas.screenState);
            for (int i = 1; i < slot; i++)
                key(DOWN);
            key(FIRE);
            assertTrue(until(7, 300));
            dismiss();
            assertEquals(0, GameData.worldMap.mapId);
            assertEquals(224, GameData.elements[0].x);
            assertEquals(304, GameData.elements[0].y);
            assertEquals(10500, GameData.gold);
            assertEquals(1, GameData.party.length);
            assertEquals(bag, bag());
            assertEquals(13, GameData.party[0].strength);
            assertEquals(raised, GameData.reserves[0].strength);
            assertEquals("除恶", Archive.entryTexts[0][0]);
            if (slot == 1) {
                saveInSlot(2);
                backToTitle();
            }
        }
    }

    /** The five lists of the bag, row by row. */
    static String bag() {
        String s = "";
        java.util.Vector[] lists = { GameData.partyItems, GameData.scrolls, GameData.tools, GameData.ownedItems, GameData.bagItems };
        for (int i = 0; i < lists.length; i++)
            for (int j = 0; j < lists[i].size(); j++)
                s += java.util.Arrays.toString((short[]) lists[i].elementAt(j)) + (j + 1 < lists[i].size() ? "," : "|");
        return s;
    }
}
