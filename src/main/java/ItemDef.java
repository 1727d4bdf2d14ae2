/**
 * One entry of an item, equipment, scroll, tool, treasure or skill table.
 */
public class ItemDef {
    String name = "";
    String description = "";
    byte iconId;
    int price;
    int maxCount;
    byte useType;
    int amount;
    short setId;
    short typeIndex;
    short skillId;
    /** What a party item does: the hp or stat points it gives. */
    short value;
    /** A piece of equipment's bonuses: attack, defense, speed, luck, magic. */
    short[] bonus = new short[5];
    byte slotA = -1;
    byte slotB = -1;
    byte slotC = -1;
    // a skill's effect on a stat and the values by level
    byte effectType;
    byte valueType;
    short[] baseValues = new short[3];
    short levelBonus;
    short baseBonus;
    short[] defValues = new short[3];
    short[] atkValues = new short[3];
}
