/*
 * Message box with a queue. show appends text, update wraps the head message into lines once, and
 * paint centres them on a panel. dismiss drops the head and clears the wrapped lines, so the next
 * message is wrapped on the following update. Queue.count mirrors the size of the text list after
 * each change.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 消息框：排队的 info 文字，队首画在当前界面之上，按一个键关闭
 */
public final class Menu {
    /**
     * 等待显示的消息
     */
    public static final class Queue {
        public int count = 0;
        private final Vector texts = new Vector();
    }

    public final Queue queue = new Queue();
    private Vector lines = null; // 队首消息折行后的各行

    public void show(String text) {
        queue.texts.addElement(text);
        queue.count = queue.texts.size();
    }

    /**
     * 关闭队首消息；没有消息时返回 false
     */
    public boolean dismiss() {
        if (queue.count == 0) {
            return false;
        }
        queue.texts.removeElementAt(0);
        queue.count = queue.texts.size();
        lines = null;
        return true;
    }

    /**
     * 为队首消息折行：两个字符 \n 或换行符另起一行，行宽不超过 220 像素
     */
    public void update() {
        if (lines != null || queue.count == 0) {
            return;
        }
        String text = (String) queue.texts.elementAt(0);
        Font font = Font.getDefaultFont();
        Vector result = new Vector();
        StringBuffer line = new StringBuffer();
        for (int i = 0; i < text.length(); ++i) {
            char c = text.charAt(i);
            boolean escaped = c == '\\' && i + 1 < text.length() && text.charAt(i + 1) == 'n';
            // A line breaks before the character that would push it past 220 pixels, and that
            // character then starts the new line. A break marker is consumed and not drawn.
            if (escaped || c == '\n' || font.stringWidth(line.toString() + c) > 220) {
                result.addElement(line.toString());
                line.setLength(0);
                if (escaped) {
                    ++i;
                }
                if (escaped || c == '\n') {
                    continue;
                }
            }
            line.append(c);
        }
        result.addElement(line.toString());
        lines = result;
    }

    public void paint(Graphics g) {
        Vector shown = lines;
        if (shown == null || queue.count == 0) {
            return;
        }
        // Panel height is line count times font height plus 10 pixels of padding, and top centres
        // it on a 320-pixel screen. For example, 3 lines of 16 pixels give height 58 and top 131.
        int height = shown.size() * Metrics.fontHeight + 10;
        int top = (320 - height) / 2;
        Draw.fillPanel(g, 5, top, 230, height, Draw.panelColor);
        g.setColor(0xffffff);
        g.drawRect(5, top, 229, height - 1);
        for (int i = 0; i < shown.size(); ++i) {
            g.drawString((String) shown.elementAt(i), 120, top + 5 + i * Metrics.fontHeight, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
