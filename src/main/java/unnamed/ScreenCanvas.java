/*
 * Full-screen canvas running a frame thread. Each pass updates the current screen and the message
 * box under the canvas lock, repaints, then sleeps. paint draws the screen and then the message
 * box on top, and key presses go to the message box first.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * 全屏画布：循环调用当前界面的 update() 与 paint()，转交按键，并在最上层画消息框
 */
public final class ScreenCanvas extends Canvas implements Runnable {
    private final GameContext game;
    GameScreen screen = null; // 当前界面
    private boolean running = false;

    public ScreenCanvas(GameContext game) {
        this.game = game;
        setFullScreenMode(true);
    }

    /**
     * 切换当前界面：旧界面先卸载，新界面再加载
     */
    public synchronized void show(GameScreen next) {
        if (screen != null) {
            screen.unload();
        }
        next.game = game;
        next.load();
        screen = next;
    }

    public void start() {
        running = true;
        new Thread(this).start();
    }

    public void stop() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            // The lock is shared with show, paint and the key handlers, so a screen switch never
            // happens in the middle of an update.
            synchronized (this) {
                screen.update();
                game.world.menu.update();
            }
            repaint();
            serviceRepaints();
            // Targets a 60 ms frame: a frame taking 40 ms sleeps 20, and a slow frame still sleeps
            // 5 ms.
            long wait = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 5 ? wait : 5);
            } catch (InterruptedException e) {
            }
        }
    }

    protected synchronized void paint(Graphics g) {
        if (screen == null) {
            return;
        }
        screen.paint(g);
        game.world.menu.paint(g);
    }

    protected synchronized void keyPressed(int code) {
        // 有消息时，这次按键只用来关闭消息
        if (!game.world.menu.dismiss() && screen != null) {
            screen.onKey(code);
        }
    }

    protected synchronized void keyReleased(int code) {
        if (screen != null) {
            screen.onKeyReleased(code);
        }
    }
}
