package unnamed;

/**
 * 物品、装备与技能的记录。类型 0 到 7 是消耗品，10 到 14 是部位 0 到 4 的装备，30 是其他物品，
 * 40 是技能。data[1] 是职业（0 为任意），data[length-5] 是所需等级；技能的 data 最后五项是
 * 所需等级、当前等级、最高等级、下一级的记录号、升级金钱。
 */
public final class Item {
    public int id;
    public int type;
    public String name;
    public String description;
    public int count; // 背包中的数量
    /**
     * Must hold at least five values so that data[length-5] exists.
     */
    public short[] data;
}
