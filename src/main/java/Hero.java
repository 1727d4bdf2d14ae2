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
        mp = (short) StringUtil.parseInt(r[3]);
        strength = (short) StringUtil.parseInt(r[4]);
        constitution = (short) StringUtil.parseInt(r[5]);
        insight = (short) StringUtil.parseInt(r[6]);
        headId = (byte) StringUtil.parseInt(r[7]);
    }

    void equip(short[] row, byte slot) {
        equipment[slot] = row;
    }

    void clearSlot(byte slot) {
        equipment[slot] = new short[8];
        equipment[slot][0] = -1;
    }

    void setEquipment(short[] row, byte slot) {
        equipment[slot] = row;
    }

    /** Uses party item id on this hero; true when it had an effect. */
    boolean applyItem(int id) {
        return false;
    }

    /** Works out the stats again from level and equipment. */
    void recalculate() {
    }

    void learnSkill(byte skillId, int slot, boolean replace) {
    }
}
