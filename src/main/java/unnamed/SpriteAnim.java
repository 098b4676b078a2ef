/*
 * Parses a text .sp2 file into per-action lists of frames, anchor points and rectangles, loads the
 * matching PNG, and draws the current frame of the current action piece by piece. setAction resets
 * the frame only when the action changes. tick advances one frame and either holds the last one or
 * wraps to the first when looping. The point and rect getters read any action by index,
 * independent of the current one.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * .sp2 动画：一组动作，每个动作有若干帧、锚点与矩形。文件是文本，每行一项：
 * "action" 开始一个动作；"frame sx sy w h dx dy ..." 是一帧，由图片的若干块组成，
 * 每块从 (sx, sy) 取 w×h 画在锚点偏移 (dx, dy) 处；"point x y" 是锚点；"rect x y w h" 是矩形。
 * 图片是 imageBase + ".png"。
 */
public final class SpriteAnim {
    private final Vector frames = new Vector(); // 每个动作一个 Vector，元素为 short[]
    private final Vector points = new Vector(); // 每个动作一个 Vector，元素为 short[]{x, y}
    private final Vector rects = new Vector(); // 每个动作一个 Vector，元素为 short[]{x, y, w, h}
    private final boolean loop; // 播完后回到第一帧
    private Image image;
    private int action = 0;
    private int frame = 0;

    public SpriteAnim(String sp2, String imageBase, boolean loop) {
        this.loop = loop;
        Vector lines = Midlet.readLines(sp2);
        for (int i = 0; i < lines.size(); ++i) {
            String line = (String) lines.elementAt(i);
            int space = line.indexOf(' ');
            String key = space < 0 ? line : line.substring(0, space);
            if (key.equals("action")) {
                frames.addElement(new Vector());
                points.addElement(new Vector());
                rects.addElement(new Vector());
                continue;
            }
            // A frame, point or rect line before any action line makes lastElement throw, because
            // the lists are still empty.
            short[] values = Midlet.numbers(line.substring(space + 1));
            if (key.equals("frame")) {
                ((Vector) frames.lastElement()).addElement(values);
            } else if (key.equals("point")) {
                ((Vector) points.lastElement()).addElement(values);
            } else if (key.equals("rect")) {
                ((Vector) rects.lastElement()).addElement(values);
            }
        }
        // If the image fails to load it stays null, and draw then paints nothing.
        try {
            image = Image.createImage(imageBase + ".png");
        } catch (Exception e) {
        }
    }

    public void setAction(int action) {
        if (this.action != action) {
            this.action = action;
            frame = 0;
        }
    }

    public int getAction() {
        return action;
    }

    /**
     * 画当前动作的当前帧，锚点在 (x, y)；画完后剪裁区是整个屏幕
     */
    public void draw(Graphics g, int x, int y) {
        Vector list = (Vector) frames.elementAt(action);
        // An action with no frames also draws nothing.
        if (image == null || list.size() == 0) {
            return;
        }
        short[] pieces = (short[]) list.elementAt(frame);
        // Each piece takes six values (sx, sy, w, h, dx, dy), and leftover values short of six are
        // ignored. The clip is the destination rectangle, and the image is offset so the source
        // point lands at its corner. For example, sx=32 and dx=4 draw the image at x - 28.
        for (int i = 0; i + 5 < pieces.length; i += 6) {
            g.setClip(x + pieces[i + 4], y + pieces[i + 5], pieces[i + 2], pieces[i + 3]);
            g.drawImage(image, x + pieces[i + 4] - pieces[i], y + pieces[i + 5] - pieces[i + 1], Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * 进到下一帧
     */
    public void tick() {
        int count = ((Vector) frames.elementAt(action)).size();
        // With 4 frames, frame stops at 3 unless loop is set, in which case it returns to 0.
        if (frame < count - 1) {
            ++frame;
        } else if (loop) {
            frame = 0;
        }
    }

    public void release() {
        image = null;
    }

    public int pointX(int action, int index) {
        return point(action, index)[0];
    }

    public int pointY(int action, int index) {
        return point(action, index)[1];
    }

    public int rectX(int action, int index) {
        return rect(action, index)[0];
    }

    public int rectY(int action, int index) {
        return rect(action, index)[1];
    }

    public int rectWidth(int action, int index) {
        return rect(action, index)[2];
    }

    public int rectHeight(int action, int index) {
        return rect(action, index)[3];
    }

    private short[] point(int action, int index) {
        return (short[]) ((Vector) points.elementAt(action)).elementAt(index);
    }

    private short[] rect(int action, int index) {
        return (short[]) ((Vector) rects.elementAt(action)).elementAt(index);
    }
}
