import static org.junit.Assert.*;

import org.junit.Test;

/** An encounter on the world map fought and won by keys; a fight the party loses ends the game. */
public class BattleTest extends GameHarness {
    /** Fire until the battle screen is left, letting the enemies move between blows. */
    static void fight() {
        for (int i = 0; i < 60 && GameCanvas.screenState == 19; i++) {
            key(FIRE);
            frames(12);
        }
    }

    @Test
    public void winOnTheWorldMapThenLose() throws Exception {
        newGame();
        GameData.party[0].learnSkill((byte) 0, 0, false);
        for (int i = 0; i < 12; i++)
            step(DOWN);
        dismiss();
        for (int i = 0; i < 30 && !WorldMap.inBattle; i++)
            step(i % 2 == 0 ? RIGHT : LEFT);
        assertTrue(WorldMap.inBattle); // the world map's enemies
        assertTrue(until(19, 80));
        ElementState hero = Team.members[0], enemy = Team.members[Team.heroCount];
        int hp = enemy.hp, gold = GameData.gold;
        key(FIRE); // attack: power less half the defense
        assertEquals(hp - Math.max(1, hero.power - enemy.defense / 2), enemy.hp);
        assertEquals(1, Team.turn); // the next hero
        frames(10);
        key(RIGHT);
        key(RIGHT); // item: the first medicine heals her
        Team.members[1].hp = 10;
        key(FIRE);
        assertEquals(10 + GameData.partyDefs[0].value, Team.members[1].hp);
        frames(40); // the enemy's blow
        assertEquals(0, Team.turn);
        hp = enemy.hp;
        key(LEFT); // skill: the skill list in battle mode, closed with the right soft key on 基本剑法
        key(FIRE);
        assertEquals(38, GameCanvas.screenState);
        key(SOFT2);
        frames(1);
        assertEquals(19, GameCanvas.screenState);
        assertEquals(Math.max(0, hp - Team.damage(hero, enemy, GameData.skillDefs[0].atkValues[0])), enemy.hp);
        frames(40);
        key(LEFT); // back to attack
        fight();
        assertEquals(7, GameCanvas.screenState);
        assertFalse(WorldMap.inBattle);
        assertTrue(GameData.gold > gold);
        assertTrue(GameData.party[0].exp > 0 || GameData.party[0].level > 1);
        dismiss();

        step(UP); // back into the town, to the bully at (3, 11)
        dismiss();
        for (int i = 0; i < 11; i++)
            step(UP);
        for (int i = 0; i < 6; i++)
            step(LEFT);
        talk();
        assertTrue(until(19, 80));
        fight(); // the party falls: the revive pay point, declined
        assertEquals(110, GameCanvas.screenState);
        key(SOFT2);
        assertTrue(Team.defeated);
        assertTrue(until(8, 40)); // game lost
        key(FIRE);
        assertEquals(18, GameCanvas.screenState);
        key(FIRE);
        assertTrue(until(2, 20));
    }
}
