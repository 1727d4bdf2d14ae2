import javax.microedition.lcdui.Graphics;

/**
 * A battle: the party's heroes against the enemies, turn by turn. members holds the heroes first
 * (index = party index) and then the enemies; turn is the member whose move it is. The player
 * chooses attack, skill (the skill list, 38, in battle mode) or item for each hero; enemies strike
 * a hero at random. Winning pays money and experience; when every hero has fallen the revive pay
 * point is offered, and refusing it loses the game (defeated).
 */
public class Team {
    static ElementState[] members = new ElementState[0];
    static int turn;
    static boolean defeated;
    /** How many of members are heroes. */
    static int heroCount;
    /** The chosen command (0 attack, 1 skill, 2 item) and the enemy aimed at. */
    int command;
    int target;
    /** Frames to wait before an enemy moves or the battle ends, so that the result can be seen. */
    int wait;
    String lastAction = "";
    int rewardGold;
    int rewardExp;

    /** A battle against enemies ids of /enemies.txt, all of level level. */
    Team(byte[] ids, int level) {
        Hero[] party = GameData.party;
        heroCount = party.length;
        members = new ElementState[party.length + ids.length];
        for (int i = 0; i < party.length; i++) {
            ElementState m = members[i] = new ElementState();
            m.name = party[i].name;
            m.hp = party[i].hp;
            m.maxHp = party[i].maxHp;
            m.power = party[i].attackBonus;
            m.defense = party[i].defenseBonus;
            m.alive = m.hp > 0;
            m.imageId = i;
        }
        for (int i = 0; i < ids.length; i++) {
            String[] r = GameData.enemyRows[ids[i]];
            ElementState m = members[party.length + i] = new ElementState();
            m.name = r[0];
            m.maxHp = m.hp = StringUtil.parseInt(r[1]) * level;
            m.power = StringUtil.parseInt(r[2]) * level;
            m.defense = StringUtil.parseInt(r[3]) * level;
            m.imageId = 2 + ids[i];
            rewardGold += StringUtil.parseInt(r[4]) * level;
            rewardExp += StringUtil.parseInt(r[5]) * level;
        }
        turn = 0;
        defeated = false;
        target = heroCount;
    }

    /** The damage of a blow: the attacker's power plus the skill's, less half the defense, at least 1. */
    static int damage(ElementState from, ElementState to, int skillPower) {
        return Math.max(1, from.power + skillPower - to.defense / 2);
    }

    /** Whether any member in from..to-1 still stands. */
    static boolean anyAlive(int from, int to) {
        for (int i = from; i < to; i++)
            if (members[i].alive)
                return true;
        return false;
    }

    /** The next member who still stands, after the current one. */
    void nextTurn() {
        for (int i = 0; i < members.length; i++) {
            turn = (turn + 1) % members.length;
            if (members[turn].alive)
                break;
        }
        if (!members[target].alive)
            for (int i = heroCount; i < members.length; i++)
                if (members[i].alive)
                    target = i;
        wait = 8;
    }

    void hit(ElementState from, ElementState to, int skillPower) {
        int d = damage(from, to, skillPower);
        to.hp = Math.max(0, to.hp - d);
        to.alive = to.hp > 0;
        lastAction = from.name + " -> " + to.name + " " + d;
    }

    /** Per frame: enemies move, and the end of the battle is seen to. */
    void update() {
        if (wait > 0) {
            wait--;
            return;
        }
        if (!anyAlive(heroCount, members.length)) {
            win();
        } else if (!anyAlive(0, heroCount)) {
            if (!defeated)
                GameCanvas.buyItem(2); // the revive pay point
        } else if (turn >= heroCount) {
            int h;
            do
                h = GameData.randomInt(heroCount - 1);
            while (!members[h].alive);
            hit(members[turn], members[h], 0);
            nextTurn();
        }
    }

    /** Every enemy fell: the heroes keep their hp and share the money and experience. */
    void win() {
        GameData.gold += rewardGold;
        for (int i = 0; i < heroCount; i++) {
            Hero h = GameData.party[i];
            h.hp = (short) Math.max(1, members[i].hp);
            h.gainExp(rewardExp);
        }
        end();
        GameCanvas.queueText("获得" + rewardGold + "两，经验" + rewardExp);
    }

    /** Leaves the battle for the map. */
    static void end() {
        WorldMap.inBattle = false;
        GameData.loadPending = false;
        GameCanvas.setScreen((byte) 7);
    }

    void draw(Graphics g) {
        GameData.paintBattle(WorldMap.cameraX, WorldMap.cameraY);
    }

    /** The battle's picture: fighters as blocks with hp bars, the command list of the hero whose turn it is. */
    void paint(int x, int y) {
        Painter.drawRect((byte) 1, x, y, Painter.SCREEN_WIDTH, Painter.SCREEN_HEIGHT, true, 20, 0x304030 + WorldMap.battleBackground * 0x101010, 100);
        for (int i = 0; i < members.length; i++) {
            ElementState m = members[i];
            boolean hero = i < heroCount;
            int mx = x + (hero ? 160 : 40);
            int my = y + 40 + 40 * (hero ? i : i - heroCount);
            int c = !m.alive ? 0x404040 : ElementState.COLORS[m.imageId % ElementState.COLORS.length];
            Painter.drawRect((byte) 1, mx, my, 20, 24, true, 20, c, 200);
            Painter.drawRect((byte) 1, mx - 10, my + 26, 40 * m.hp / Math.max(1, m.maxHp), 4, true, 20, 0xE04040, 200);
            Painter.drawText((byte) 4, m.name + " " + m.hp, mx + 10, my - 2, 33, i == turn ? 0xFFFF00 : 0xFFFFFF, 200);
            if (i == target)
                Painter.drawText((byte) 4, ">", mx - 4, my + 12, 10, 0xFFFF00, 200);
        }
        String[] commands = { "攻击", "武功", "物品" };
        if (turn < heroCount)
            for (int i = 0; i < 3; i++)
                Painter.drawText((byte) 4, commands[i], x + 20 + 70 * i, y + 280, 20, i == command ? 0xFF0000 : 0xFFFFFF, 200);
        Painter.drawText((byte) 4, lastAction, x + 120, y + 310, 33, 0xFFFFFF, 200);
    }

    /** A hero's move: left/right choose the command, up/down the enemy, fire acts. */
    void handleKey(int key) {
        if (turn >= heroCount || wait > 0)
            return;
        switch (key) {
        case -3:
        case 52:
            command = (command + 2) % 3;
            break;
        case -4:
        case 54:
            command = (command + 1) % 3;
            break;
        case -1:
        case -2:
            do
                target = target + (key == -1 ? -1 : 1) < heroCount ? members.length - 1
                        : target + (key == -1 ? -1 : 1) >= members.length ? heroCount : target + (key == -1 ? -1 : 1);
            while (!members[target].alive);
            break;
        case -5:
        case 53:
            if (command == 0) {
                hit(members[turn], members[target], 0);
                nextTurn();
            } else if (command == 1) {
                openSkills();
            } else {
                useItem();
            }
            break;
        }
    }

    /** The hero's skills in the skill list (38), in battle mode. */
    void openSkills() {
        byte[][] skills = GameData.party[turn].skills;
        if (skills == null) {
            GameCanvas.queueText("还没有学会武功");
            return;
        }
        short[] ids = new short[skills.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = skills[i][0];
        GameCanvas.instance.setItems(ids, 0);
        GameCanvas.instance.skillMenuMode = 1;
        GameCanvas.setScreen((byte) 38);
    }

    /** Back from the skill list: {0, 1} uses the skill under its cursor on the target. */
    void useChosenSkill(byte[] choice) {
        if (choice[1] != 1 || turn >= heroCount)
            return;
        GameCanvas c = GameCanvas.instance;
        int slot = c.cursorIndex + c.topRow;
        byte[] skill = GameData.party[turn].skills[slot];
        ItemDef def = GameData.skillDefs[skill[0]];
        hit(members[turn], members[target], def.atkValues[Math.min(skill[1], def.atkValues.length) - 1]);
        nextTurn();
    }

    /** The first medicine of the bag heals the hero whose turn it is. */
    void useItem() {
        for (int id = 0; id < 5; id++)
            if (GameData.countItem(GameData.partyItems, GameData.partyDefs, id) > 0 && GameData.partyDefs[id].useType == 1) {
                ElementState m = members[turn];
                m.hp = Math.min(m.maxHp, m.hp + GameData.partyDefs[id].value);
                GameData.removeItem(GameData.partyItems, GameData.partyDefs, id, 1, false);
                lastAction = m.name + " " + GameData.partyDefs[id].name;
                nextTurn();
                return;
            }
        GameCanvas.queueText("没有可用的药");
    }
}
