/*
 * Holds per-level experience requirements parsed from the first line of /system/level.txt.
 */
package unnamed;

import Engine.Midlet;

/**
 * 各等级升级所需的经验，来自 /system/level.txt
 */
public final class LevelTable {
    public static short[] exp = new short[0];

    static void load() {
        exp = Midlet.numbers((String) Midlet.readLines("/system/level.txt").elementAt(0));
    }
}
