/*
 * Holds the party, money, reputation and message box, plus events loaded from a text file and
 * keyed by id. runScript executes info, trigger and stage commands, recursing through an event's
 * lines and keeping busy set until the outermost call ends. save serialises scene id, money,
 * reputation, party, item counts and quest state into record 1 of a per-slot record store. load
 * reads them back in the same order and replaces game state only once every part has been read.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * 游戏世界：队伍、金钱、声望、消息、存档与脚本
 */
public final class World {
    public Vector party = new Vector(); // Equipment
    public int money = 0;
    public int reputation = 0; // 0 到 999
    public boolean busy = false; // 脚本运行中
    public final Menu menu = new Menu();
    private final GameContext game;
    // 事件号 -> 指令行（String）的 Vector，来自 /system/events.txt
    private final Hashtable events = new Hashtable();

    /**
     * 新游戏：读取 /system/newgame.txt 与 /system/events.txt
     */
    public World(GameContext game) {
        this.game = game;
        Vector lines = Midlet.readLines("/system/newgame.txt");
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            // Each line is a key and value split at the first space; a line without a space makes
            // substring throw.
            int space = line.indexOf(' ');
            String key = line.substring(0, space);
            String value = line.substring(space + 1).trim();
            if (key.equals("money")) {
                money = Integer.parseInt(value);
            } else if (key.equals("reputation")) {
                reputation = Integer.parseInt(value);
            } else if (key.equals("scene")) {
                // Needs game.scene to exist, which GameContext creates before the world.
                game.scene.id = Integer.parseInt(value);
            } else if (key.equals("member")) {
                party.addElement(new Equipment(value));
            }
        }
        lines = Midlet.readLines("/system/events.txt");
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            String id = line.substring(0, space);
            // Lines with the same id append to one list in file order, forming that event's
            // script.
            if (events.get(id) == null) {
                events.put(id, new Vector());
            }
            ((Vector) events.get(id)).addElement(line.substring(space + 1));
        }
    }

    /**
     * 运行一条脚本指令：info <文字>、trigger <事件号>、stage <舞台> <参数>。
     * nested 为 true 时由事件内部调用，busy 留给最外层的调用清除。
     */
    public void runScript(String[] command, boolean nested) {
        busy = true;
        try {
            if (command[0].equals("info")) {
                menu.show(command[1]);
            } else if (command[0].equals("trigger")) {
                Vector lines = (Vector) events.get(command[1]);
                for (int i = 0; lines != null && i < lines.size(); ++i) {
                    // Each event line is split into words, so info text from an event ends at its
                    // first space. Passing nested as true makes the inner calls leave busy set.
                    runScript(Midlet.words((String) lines.elementAt(i)), true);
                }
            } else if (command[0].equals("stage")) {
                // 第二个参数是舞台的进入参数，场景与面板都不使用
                game.setStage(Integer.parseInt(command[1]));
            }
        } finally {
            // The finally block clears busy even if a command throws, but only for the outermost
            // call.
            if (!nested) {
                busy = false;
            }
        }
    }

    /**
     * 把整个游戏写入存档 slot，成功返回 true
     */
    public boolean save(int slot, int sceneId) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(sceneId);
            out.writeInt(money);
            out.writeInt(reputation);
            out.writeInt(party.size());
            for (int i = 0; i < party.size(); ++i) {
                ((Equipment) party.elementAt(i)).write(out);
            }
            ItemUtil.write(out);
            game.quests.write(out);
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            // A new store gets its first record through addRecord, which yields id 1, and later
            // saves overwrite record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
            return true;
        } catch (Exception e) {
            // Any failure while writing or while accessing the store returns false; saving changes
            // no game state.
            return false;
        }
    }

    /**
     * 读取存档 slot；没有存档或存档损坏时游戏不变
     */
    public void load(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            byte[] data = store.getRecord(1);
            store.closeRecordStore();
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int sceneId = in.readInt();
            int savedMoney = in.readInt();
            int savedReputation = in.readInt();
            Vector members = new Vector();
            // The stored member count drives the loop, and each Equipment reads its own fields
            // from the stream.
            for (int i = in.readInt(); i > 0; --i) {
                members.addElement(new Equipment(in));
            }
            int[] counts = ItemUtil.read(in);
            short[][] questState = game.quests.read(in);
            // 全部读完才替换，读到一半出错时游戏不变
            game.scene.id = sceneId;
            money = savedMoney;
            reputation = savedReputation;
            party.removeAllElements();
            for (int i = 0; i < members.size(); ++i) {
                party.addElement(members.elementAt(i));
            }
            ItemUtil.apply(counts);
            game.quests.apply(questState);
        } catch (Exception e) {
        }
    }
}
