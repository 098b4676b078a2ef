/*
 * Holds one party member: a code, profession, downed flag, equipped item per part, skill list and
 * a 10-by-4 stat table. It is built either from a new-game text line or from a save stream, and
 * write emits fields in the exact order the stream constructor reads them. Equipping and
 * unequipping go through addBonus, which adds or removes an item's stat triples in column 3, and
 * through ItemUtil.addItem, which keeps inventory counts in step. Current life and energy in
 * column 0 are then capped at the limits held in column 3.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 队员：属性、装备与技能
 */
public final class Equipment {
    public String code; // 头像动画 /system/ani/3_<code>.sp2
    public int profession;
    public boolean disabled; // 倒下，只能用类型 2 的物品
    public short[] equipped = new short[Draw.partCount]; // 每个部位的物品号，0 为空
    public short[] skills; // 技能号，0 结束列表
    // 属性 0 等级、1 经验、2 生命上限、3 生命、4 能量上限、5 能量、6 到 9 四项能力。
    // 第 0 列是队员自身的值，第 3 列是装备改变的值：上限（2、4）的当前值就在第 3 列，
    // 能力 6 到 9 显示为第 0 列加第 3 列。
    private final short[][] stats = new short[10][4];

    /**
     * 新游戏的队员，格式见 /system/newgame.txt 的 member 行
     */
    Equipment(String line) {
        // The line needs three '|' separators: head words, ten own stats, equipped item ids,
        // skills. A missing separator makes indexOf return -1, and the substring calls below
        // throw.
        int first = line.indexOf('|');
        int second = line.indexOf('|', first + 1);
        int third = line.indexOf('|', second + 1);
        String[] head = Midlet.words(line.substring(0, first));
        code = head[0];
        profession = Integer.parseInt(head[1]);
        disabled = head[2].equals("1");
        short[] own = Midlet.numbers(line.substring(first + 1, second));
        for (int i = 0; i < stats.length; ++i) {
            stats[i][0] = own[i];
        }
        // Caps start equal to the member's own life and energy caps, before the equipment bonuses
        // below are added.
        stats[2][3] = stats[2][0];
        stats[4][3] = stats[4][0];
        // Replaces the default array, so its length is whatever the line lists rather than
        // partCount.
        equipped = Midlet.numbers(line.substring(second + 1, third));
        for (int i = 0; i < equipped.length; ++i) {
            if (equipped[i] != 0) {
                addBonus(ItemUtil.find(equipped[i]), 1);
            }
        }
        skills = Midlet.numbers(line.substring(third + 1));
    }

    /**
     * 从存档读出的队员
     */
    Equipment(DataInputStream in) throws IOException {
        code = in.readUTF();
        profession = in.readInt();
        disabled = in.readBoolean();
        for (int i = 0; i < stats.length; ++i) {
            for (int j = 0; j < stats[i].length; ++j) {
                stats[i][j] = in.readShort();
            }
        }
        for (int i = 0; i < equipped.length; ++i) {
            equipped[i] = in.readShort();
        }
        // The skill count is stored as an int ahead of the skills, matching write.
        skills = new short[in.readInt()];
        for (int i = 0; i < skills.length; ++i) {
            skills[i] = in.readShort();
        }
    }

    void write(DataOutputStream out) throws IOException {
        out.writeUTF(code);
        out.writeInt(profession);
        out.writeBoolean(disabled);
        for (int i = 0; i < stats.length; ++i) {
            for (int j = 0; j < stats[i].length; ++j) {
                out.writeShort(stats[i][j]);
            }
        }
        for (int i = 0; i < equipped.length; ++i) {
            out.writeShort(equipped[i]);
        }
        out.writeInt(skills.length);
        for (int i = 0; i < skills.length; ++i) {
            out.writeShort(skills[i]);
        }
    }

    public int getStat(int stat, int column) {
        return stats[stat][column];
    }

    /**
     * on 为 true 时把物品装到部位 type - 10（换下的装备回到背包），加上它的属性，背包减一；
     * 为 false 时减去它的属性并放回背包，部位由调用者清空。生命与能量不超过换装后的上限。
     */
    public void equip(Item item, boolean on) {
        if (on) {
            int part = item.type - 10;
            if (equipped[part] != 0) {
                addBonus(ItemUtil.find(equipped[part]), -1);
                ItemUtil.addItem(equipped[part], 1);
            }
            equipped[part] = (short) item.id;
            addBonus(item, 1);
            ItemUtil.addItem(item.id, -1);
        } else {
            addBonus(item, -1);
            ItemUtil.addItem(item.id, 1);
        }
        // Swapping in an item with a smaller cap bonus can lower the cap, so current life and
        // energy are clamped down here; they are never raised.
        stats[3][0] = (short) Math.min(stats[3][0], stats[2][3]);
        stats[5][0] = (short) Math.min(stats[5][0], stats[4][3]);
    }

    /**
     * 使用消耗品：data[2] 加生命、data[3] 加能量，都不超过上限；类型 2 还让倒下的队员起来
     */
    public void useItem(Item item) {
        stats[3][0] = (short) Math.min(stats[3][0] + item.data[2], stats[2][3]);
        stats[5][0] = (short) Math.min(stats[5][0] + item.data[3], stats[4][3]);
        if (item.type == 2) {
            disabled = false;
        }
    }

    /**
     * 物品 data 从下标 2 起到 length-5 之前是（属性，数值，第三项）三元组，数值计入第 3 列
     */
    private void addBonus(Item item, int sign) {
        // The loop stops before the last five entries, so with data length 14 the triples start at
        // 2, 5 and 8. Only the first two values of each triple are used: a stat index and an
        // amount scaled by sign.
        for (int i = 2; i < item.data.length - 5; i += 3) {
            stats[item.data[i]][3] += sign * item.data[i + 1];
        }
    }
}
