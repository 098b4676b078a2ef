/*
 * Stage 4 screen. It paints a green background with the party's scene id and a left soft-key
 * label. On the left soft key it runs a stage 5 script that opens the equipment panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 替身：代替游戏的场地（舞台 4）。本仓库没有场地，这里只显示队伍所在的场景号，
 * 左软键通过 stage 指令打开队伍面板。
 */
public final class Scene extends GameScreen {
    public int id = 0; // 队伍所在的场景

    public void load() {
    }

    public void unload() {
    }

    public void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0x204020);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(0xffffff);
        graphics.drawString("场景 " + id, 120, 150, Graphics.TOP | Graphics.HCENTER);
        graphics.drawString("队伍", 3, 317, Graphics.BOTTOM | Graphics.LEFT);
    }

    public void update() {
    }

    public void onKey(int code) {
        // mapKey passes soft key -6 through unchanged.
        if (mapKey(code) == -6) {
            ((GameContext) game).world.runScript(new String[]{"stage", "5", "0"}, false);
        }
    }

    public void onKeyReleased(int code) {
    }
}
