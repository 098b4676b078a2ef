package unnamed;

import Engine.Midlet;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator inside the test's JVM and drives it through its own canvas.
 */
final class Game {
    static GameContext game;

    /** A new game: the running one, if any, is stopped first. */
    static GameContext start() throws Exception {
        if (game != null) {
            game.quit();
        }
        // The old instance is kept so the wait loop can tell the new MIDlet from the one just
        // quit.
        Midlet old = Midlet.instance;
        // Record stores are kept in memory. The 240x320 device matches the image frame() paints
        // into.
        Headless.main(new String[]{"--usesystemclassloader", "--rms", "memory",
                "--resizableDevice", "240", "320", "unnamed.GameContext"});
        // Waits at most 100 × 50 ms = 5 s for a new instance with a canvas and a screen, then
        // returns whatever instance is there.
        for (int i = 0; i < 100 && (Midlet.instance == old || canvas() == null || canvas().screen == null); ++i) {
            Thread.sleep(50);
        }
        game = (GameContext) Midlet.instance;
        return game;
    }

    static ScreenCanvas canvas() {
        return (ScreenCanvas) Midlet.instance.canvas;
    }

    static GameScreen screen() {
        return canvas().screen;
    }

    /** Presses a key (a soft key code, or a game action such as Canvas.FIRE), then draws a frame. */
    static void press(int key) throws Exception {
        ScreenCanvas canvas = canvas();
        // keyPressed takes key codes, so game actions are mapped with getKeyCode. Negative soft
        // key codes are passed as they are.
        canvas.keyPressed(key < 0 ? key : canvas.getKeyCode(key));
        canvas.keyReleased(key < 0 ? key : canvas.getKeyCode(key));
        // The frame applies the key before the caller asserts anything.
        frame();
    }

    static void press(int key, int times) throws Exception {
        for (int i = 0; i < times; ++i) {
            press(key);
        }
    }

    /** Runs one update and paints the screen, as the canvas loop does. */
    static void frame() {
        ScreenCanvas canvas = canvas();
        // The canvas lock is held so the update and paint don't interleave with other code that
        // locks the canvas.
        synchronized (canvas) {
            canvas.screen.update();
            game.world.menu.update();
            canvas.paint(Image.createImage(240, 320).getGraphics());
        }
    }

    /** From the field: open the panel and move along its strip to the entry. */
    static EquipPanel openPanel(int entry) throws Exception {
        // -6 opens the panel from the field, then RIGHT steps along the strip from entry 0.
        press(-6);
        press(Canvas.RIGHT, entry);
        return (EquipPanel) screen();
    }

    static Equipment member(int index) {
        return (Equipment) game.world.party.elementAt(index);
    }

    /**
     * getDeclaredField sees only the target's own class. Primitive fields come back boxed, hence
     * the Integer and Byte comparisons.
     */
    static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
