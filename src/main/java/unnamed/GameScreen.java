/*
 * Base for screens driven by ScreenCanvas. show sets game and calls load, each frame calls update
 * and paint, and key events arrive through onKey and onKeyReleased.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;

/**
 * 游戏界面（舞台）的基类：ScreenCanvas 每帧调用 update() 与 paint()，并转交按键
 */
public abstract class GameScreen {
    // 所属的游戏，由切换舞台时交给界面
    public Midlet game;

    public abstract void load();

    public abstract void unload();

    public abstract void paint(Graphics graphics);

    public abstract void update();

    public abstract void onKey(int code);

    public abstract void onKeyReleased(int code);

    /**
     * 左右软键（-6/-7）保持不变，其余按键换成游戏动作：1 上、2 左、5 右、6 下、8 确定
     */
    public int mapKey(int code) {
        if (code == -6 || code == -7) {
            return code;
        }
        // Needs game.canvas to be set, which GameContext does before any screen is shown.
        return game.canvas.getGameAction(code);
    }
}
