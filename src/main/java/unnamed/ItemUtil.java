/*
 * Keeps one static list of item records loaded from a text file, with each record's count acting
 * as the inventory. Lookups by id are linear, and the list methods refill a caller's Vector. Saves
 * store only the counts in list order, so read returns them and apply writes them back by
 * position. This relies on the item file keeping the same order.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 物品记录与背包，来自 /system/items.txt
 */
public final class ItemUtil {
    private static Vector items = new Vector();

    /**
     * 读入记录与新游戏的背包。每行：编号 类型 数量|名称|说明|data
     */
    static void load() {
        // The list is replaced rather than cleared, so a second load discards earlier records and
        // counts.
        items = new Vector();
        Vector lines = Midlet.readLines("/system/items.txt");
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            int first = line.indexOf('|');
            int second = line.indexOf('|', first + 1);
            int third = line.indexOf('|', second + 1);
            // The head holds id, type and starting count. Name and description are cut at the next
            // '|', so neither can contain '|'.
            short[] head = Midlet.numbers(line.substring(0, first));
            Item item = new Item();
            item.id = head[0];
            item.type = head[1];
            item.count = head[2];
            item.name = line.substring(first + 1, second);
            item.description = line.substring(second + 1, third);
            item.data = Midlet.numbers(line.substring(third + 1));
            items.addElement(item);
        }
    }

    public static Item find(int id) {
        for (int i = 0; i < items.size(); ++i) {
            Item item = (Item) items.elementAt(i);
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    /**
     * 背包中这些类型的装备
     */
    public static void listEquipment(short[] types, Vector list) {
        listItems(types, list, 0);
    }

    /**
     * 背包中这些类型、数量多于 minCount 的物品
     */
    public static void listItems(short[] types, Vector list, int minCount) {
        list.removeAllElements();
        for (int i = 0; i < items.size(); ++i) {
            Item item = (Item) items.elementAt(i);
            // The count test sits in the loop condition, so an item at or below minCount matches
            // no type. listEquipment passes 0, which keeps only items held at least once.
            for (int j = 0; j < types.length && item.count > minCount; ++j) {
                if (item.type == types[j]) {
                    list.addElement(item);
                }
            }
        }
    }

    /**
     * 技能号的记录，到第一个 end 为止
     */
    public static void listSkills(short[] ids, Vector list, int end) {
        list.removeAllElements();
        // Stops at the first id equal to end, so a skill array ended by 0 lists only its leading
        // entries. An id with no record adds null.
        for (int i = 0; i < ids.length && ids[i] != end; ++i) {
            list.addElement(find(ids[i]));
        }
    }

    public static void addItem(int id, int delta) {
        find(id).count += delta;
    }

    static void write(DataOutputStream out) throws IOException {
        out.writeInt(items.size());
        for (int i = 0; i < items.size(); ++i) {
            out.writeInt(((Item) items.elementAt(i)).count);
        }
    }

    static int[] read(DataInputStream in) throws IOException {
        int[] counts = new int[in.readInt()];
        for (int i = 0; i < counts.length; ++i) {
            counts[i] = in.readInt();
        }
        return counts;
    }

    static void apply(int[] counts) {
        for (int i = 0; i < counts.length; ++i) {
            ((Item) items.elementAt(i)).count = counts[i];
        }
    }
}
