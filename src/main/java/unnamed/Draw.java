/*
 * Static drawing helpers and the sound setting. Numbers and fractions come from a horizontal image
 * strip of equal-width glyphs: each glyph is drawn by clipping to one cell and shifting the whole
 * strip so the wanted cell lands in it. fillPanel and drawSettings paint a panel, and applySound
 * pushes the 0 to 9 volume setting to the game's Audio.
 */
package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 绘制工具与声音设置
 */
public final class Draw {
    public static final int partCount = 5; // 装备部位数
    public static final int panelColor = 0x182848;
    public static int volume = 5; // 音量设置 0 到 9，0 为静音
    public static int savedVolume = 5; // 进入设置页时的音量，取消时还原

    /**
     * 用数字图条画一个数
     */
    public static void drawNumber(Graphics g, Image strip, int value, int x, int y, int glyphWidth, int glyphHeight, int anchor) {
        drawDigits(g, strip, String.valueOf(value), x, y, glyphWidth, glyphHeight, anchor);
    }

    /**
     * 用数字图条画一串字符：字符的图是第 (字符 - '0') 格，':' 是斜线，';' 增加，'<' 减少。
     * 画完后剪裁区是整个屏幕。
     */
    public static void drawDigits(Graphics g, Image strip, String text, int x, int y, int glyphWidth, int glyphHeight, int anchor) {
        // Anchor only affects x: RIGHT shifts left by the full width and HCENTER by half, while y
        // is always the top edge. For example, "123" with 8-pixel glyphs anchored RIGHT at x=100
        // starts at x=76.
        int width = text.length() * glyphWidth;
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        } else if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        }
        for (int i = 0; i < text.length(); ++i) {
            // The glyph index is the char's distance from '0', so ':' gives 10. The strip is
            // shifted left by that many cells. For example, a second char '7' with width 8 puts
            // the strip at x + (1 - 7) * 8 = x - 48, leaving cell 7 under the clip.
            int glyph = text.charAt(i) - '0';
            g.setClip(x + i * glyphWidth, y, glyphWidth, glyphHeight);
            g.drawImage(strip, x + (i - glyph) * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        // Resets the clip to the full 240x320 screen so later drawing is not cut to the last glyph
        // cell.
        g.setClip(0, 0, 240, 320);
    }

    /**
     * 画 "当前/最大"
     */
    public static void drawFraction(Graphics g, Image strip, int value, int max, int x, int y, int glyphWidth, int glyphHeight) {
        drawFractionText(g, strip, String.valueOf(value), String.valueOf(max), x, y, glyphWidth, glyphHeight);
    }

    public static void drawFractionText(Graphics g, Image strip, String value, String max, int x, int y, int glyphWidth, int glyphHeight) {
        drawDigits(g, strip, value + ":" + max, x, y, glyphWidth, glyphHeight, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawName(Graphics g, String name, int x, int y) {
        g.drawString(name, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * 填充面板；剪裁区设为面板本身，其后的文字画在面板内
     */
    public static void fillPanel(Graphics g, int x, int y, int width, int height, int color) {
        g.setClip(x, y, width, height);
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    /**
     * 音量设置页：左右键调节，确定保留，取消还原
     */
    public static void drawSettings(Graphics g, int x, int y) {
        fillPanel(g, x, y, 240, 320, panelColor);
        g.setColor(0xffffff);
        g.drawString("设置", x + 120, y + 40, Graphics.TOP | Graphics.HCENTER);
        g.drawString("音量：" + (volume == 0 ? "静音" : String.valueOf(volume)), x + 120, y + 100, Graphics.TOP | Graphics.HCENTER);
        // Nine boxes sit at 20-pixel spacing, and the first volume ones are filled, so volume 3
        // fills boxes 0 to 2 and outlines 3 to 8. drawRect uses 15 because it covers width + 1
        // pixels, matching the 16-pixel fill.
        for (int i = 0; i < 9; ++i) {
            if (i < volume) {
                g.fillRect(x + 30 + i * 20, y + 130, 16, 16);
            } else {
                g.drawRect(x + 30 + i * 20, y + 130, 15, 15);
            }
        }
        g.drawString("左右键调节音量", x + 120, y + 170, Graphics.TOP | Graphics.HCENTER);
        g.drawString("确定", x + 3, y + 317, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("取消", x + 237, y + 317, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * 让声音设置生效：sound 为 0 时静音并停止音乐，否则按 volume 开声音；keep 为 true 时
     * 把当前音量记作保留的设置
     */
    public static void applySound(boolean keep, Midlet game, int sound) {
        if (keep) {
            savedVolume = volume;
        }
        game.audio.setMuted(sound == 0);
        if (sound == 0) {
            game.audio.stop();
        } else {
            // Audio levels run 0 to 90, so setting 5 becomes level 50.
            game.audio.setVolume(volume * 10);
        }
    }
}
