/*
 * Game MIDlet. On first start it loads the item and level tables and builds the quest log, scene
 * and world in that order. It then installs a ScreenCanvas as both display and engine canvas,
 * starts looping music, and enters stage 4 through the script runner before starting the frame
 * thread. Later startApp calls only show the existing canvas again.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * 游戏的 MIDlet：建立新游戏的世界、任务与场景，并运行界面
 */
public final class GameContext extends Midlet {
    public World world = null;
    public QuestLog quests = null;
    public Scene scene = null;
    // 模式 14 到 17 画在面板上的消息框，即 world.menu
    public Menu overlay = null;
    private ScreenCanvas screens = null;

    protected void startApp() {
        if (screens != null) {
            Display.getDisplay(this).setCurrent(screens);
            return;
        }
        ItemUtil.load();
        LevelTable.load();
        quests = new QuestLog();
        // Scene must exist before World, whose constructor writes the starting scene id into
        // game.scene.
        scene = new Scene();
        world = new World(this);
        overlay = world.menu;
        screens = new ScreenCanvas(this);
        canvas = screens;
        Display.getDisplay(this).setCurrent(screens);
        // The 0 to 9 volume setting is scaled to the 0 to 90 range Audio expects.
        audio.setVolume(Draw.volume * 10);
        audio.play(1, -1);
        world.runScript(new String[]{"stage", "4", "0"}, false);
        screens.start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        if (screens != null) {
            screens.stop();
        }
        audio.stop();
    }

    /**
     * 切换舞台：4 是场景，5 是队伍面板
     */
    void setStage(int stage) {
        switch (stage) {
            case 4:
                screens.show(scene);
                break;
            case 5:
                screens.show(new EquipPanel());
                break;
        }
    }

    /**
     * 把 /system/help.txt 的帮助文字作为一条消息显示，按任意键关闭
     */
    public void openHelp(boolean show) {
        if (show) {
            Vector lines = readLines("/system/help.txt");
            StringBuffer text = new StringBuffer();
            for (int i = 0; i < lines.size(); ++i) {
                // Lines are joined with newline characters, which Menu.update turns into line
                // breaks. Blank and # lines were already dropped by readLines.
                text.append(i == 0 ? "" : "\n").append((String) lines.elementAt(i));
            }
            world.menu.show(text.toString());
        }
    }

    /**
     * 退出游戏
     */
    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
