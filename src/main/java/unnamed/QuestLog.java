/*
 * Builds quest data from a text file. Each group line fills one of five pages of quest ids, and
 * every other line is a quest whose id indexes parallel arrays. Saves keep only progress and done
 * flags: read decodes them into a two-row array and apply swaps them in, so the caller can finish
 * reading before any state changes.
 */
package unnamed;

import Engine.Midlet;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * 任务：五个分页的任务号，以及按任务号排列的名称、说明、奖励、进度、目标与完成标志。
 * 来自 /system/quests.txt
 */
public final class QuestLog {
    public short[][] groups = new short[5][];
    public String[] names;
    public String[] descriptions;
    public String[] rewards;
    public short[] progress;
    public short[] goals;
    public short[] done;

    /**
     * 每行：group 分页 任务号...，或 任务号 进度 目标 完成|名称|说明|奖励
     */
    QuestLog() {
        Vector lines = Midlet.readLines("/system/quests.txt");
        Vector quests = new Vector();
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("group ")) {
                short[] values = Midlet.numbers(line.substring(6));
                // values[0] picks the page and must be 0 to 4; the rest are quest ids, so "group 1
                // 3 4" sets groups[1] to {3, 4}.
                groups[values[0]] = new short[values.length - 1];
                System.arraycopy(values, 1, groups[values[0]], 0, values.length - 1);
            } else {
                quests.addElement(line);
            }
        }
        // Arrays are sized by the number of quest lines, so ids must run from 0 to n-1 or the
        // stores below go out of range.
        int n = quests.size();
        names = new String[n];
        descriptions = new String[n];
        rewards = new String[n];
        progress = new short[n];
        goals = new short[n];
        done = new short[n];
        for (int i = 0; i < n; ++i) {
            String line = (String) quests.elementAt(i);
            int first = line.indexOf('|');
            int second = line.indexOf('|', first + 1);
            int third = line.indexOf('|', second + 1);
            short[] head = Midlet.numbers(line.substring(0, first));
            int id = head[0];
            progress[id] = head[1];
            goals[id] = head[2];
            done[id] = head[3];
            names[id] = line.substring(first + 1, second);
            descriptions[id] = line.substring(second + 1, third);
            rewards[id] = line.substring(third + 1);
        }
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(progress.length);
        for (int i = 0; i < progress.length; ++i) {
            out.writeShort(progress[i]);
            out.writeShort(done[i]);
        }
    }

    /**
     * 读出存档中的进度与完成标志，由 apply 换上
     */
    short[][] read(DataInputStream in) throws IOException {
        // Row 0 holds progress and row 1 done flags, read in the same interleaved order that write
        // uses.
        short[][] state = new short[2][in.readInt()];
        for (int i = 0; i < state[0].length; ++i) {
            state[0][i] = in.readShort();
            state[1][i] = in.readShort();
        }
        return state;
    }

    void apply(short[][] state) {
        progress = state[0];
        done = state[1];
    }
}
