/**
 * One hero of the party or the wagon: stats, level and experience, three equipment pieces and
 * the learnt skills.
 */
public class Hero {
    byte id;
    byte classId;
    String name = "";
    String title = "";
    byte headId = 20;
    int status;
    boolean alive = true;
    boolean tempMember;

    short level = 1;
    short exp;
    short hp;
    short maxHp;
    short mp;
    short energy;
    short spirit;
    short attack;
    short strength;
    short constitution;
    short insight;
    short gold;
    short critValue;
    short dodgeValue;
    short attackBonus;
    short defenseBonus;
    short speedBonus;
    short luckBonus;
    short magicBonus;
    short[] skillExp = new short[4];
    /** What a save keeps of the stats: strength, constitution, insight; recalculate copies them into those fields. */
    short[] stats = new short[5];
    byte[] equipFlags = new byte[4];

    /** The three equipment pieces: {def, type, level, stats...}; def < 0 is an empty piece. */
    short[][] equipment;
    /** The learnt skills: {skill id, level, 0, 0}; null when there are none. */
    byte[][] skills;

    void init(int heroId, boolean full, boolean temp, byte lv) {
        id = (byte) heroId;
        classId = (byte) heroId;
        tempMember = temp;
        equipment = new short[3][8];
        for (int i = 0; i < 3; i++)
            equipment[i][0] = -1;
        if (heroId < 0 || heroId >= GameData.heroRows.length)
            return;
        String[] r = GameData.heroRows[heroId];
        name = r[0];
        title = r[1];
        maxHp = hp = (short) StringUtil.parseInt(r[2]);
        mp = energy = (short) StringUtil.parseInt(r[3]);
        for (int i = 0; i < 3; i++)
            stats[i] = (short) StringUtil.parseInt(r[4 + i]);
        headId = (byte) StringUtil.parseInt(r[7]);
        level = (short) StringUtil.parseInt(r[8]);
        for (int i = 0; i < 4; i++)
            equipFlags[i] = 1;
        recalculate();
    }

    /** Puts the piece row on slot (the row itself, not a copy) and works out the bonuses again. */
    void equip(short[] row, byte slot) {
        equipment[slot] = row;
        recalculate();
    }

    /** Takes the piece off slot. */
    void clearSlot(byte slot) {
        equipment[slot] = new short[8];
        equipment[slot][0] = -1;
        recalculate();
    }

    /** Puts back the piece that slot held before a preview. */
    void setEquipment(short[] row, byte slot) {
        equip(row, slot);
    }

    /** Uses party item itemId on this hero: medicine gives hp or mp, 23-29 raise stats, level or skills. */
    void applyItem(int itemId) {
        int v = GameData.partyDefs[itemId].value;
        switch (itemId) {
        case 2:
            mp += v;
            break;
        case 23:
        case 24:
        case 25:
            stats[itemId - 23] += v;
            break;
        case 26:
        case 27:
            level += v;
            maxHp += 10;
            break;
        case 28:
        case 29:
            for (int i = 0; skills != null && i < skills.length; i++)
                if (skills[i][1] < 9)
                    skills[i][1]++;
            break;
        default:
            hp = (short) Math.min(maxHp, hp + v);
        }
        recalculate();
    }

    /** Experience from a battle: every 100 x level points make a level, with more hp and strength. */
    void gainExp(int n) {
        exp += n;
        while (exp >= level * 100) {
            exp -= level * 100;
            level++;
            maxHp += 10;
            hp = maxHp;
            stats[0]++;
        }
        recalculate();
    }

    /** Takes strength, constitution and insight from stats, works out the bonuses from the equipment, crit and dodge from the stats. */
    void recalculate() {
        strength = stats[0];
        constitution = stats[1];
        insight = stats[2];
        short[] sum = new short[5];
        for (int i = 0; i < equipment.length; i++)
            if (equipment[i][0] >= 0)
                for (int k = 0; k < 5; k++)
                    sum[k] += equipment[i][3 + k] * (10 + equipment[i][2]) / 10;
        attackBonus = (short) (strength + sum[0]);
        defenseBonus = (short) (constitution + sum[1]);
        speedBonus = sum[2];
        luckBonus = sum[3];
        magicBonus = sum[4];
        critValue = (short) (strength / 4 + luckBonus);
        dodgeValue = (short) (constitution / 4 + speedBonus);
    }

    /** Learns skill skillId into slot: a new slot at the end, or in place of the skill that slot held. */
    void learnSkill(byte skillId, int slot, boolean replace) {
        if (skills == null || slot >= skills.length) {
            byte[][] more = new byte[skills == null ? 1 : skills.length + 1][];
            for (int i = 0; skills != null && i < skills.length; i++)
                more[i] = skills[i];
            slot = more.length - 1;
            skills = more;
        }
        skills[slot] = new byte[] { skillId, 1, 0, 0 };
    }
}
