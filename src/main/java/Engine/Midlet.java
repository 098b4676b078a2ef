/*
 * Base MIDlet for the engine. Its constructor publishes the running instance in a static field, so
 * static helpers such as readProperty can reach it. It owns the single Audio object and the canvas
 * that subclasses set for key mapping. The static text helpers turn UTF-8 resources into trimmed
 * lines and split lines into space-separated words or short numbers, which the game's loaders use
 * to parse their data files.
 */
package Engine;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * 引擎的 MIDlet 基类：运行中的 MIDlet、音乐、画布与资源读取
 */
public abstract class Midlet extends MIDlet {
    // 当前运行的 MIDlet
    public static Midlet instance = null;
    // 游戏音乐
    public final Audio audio = new Audio();
    // 全屏画布，按键的游戏动作由它换算
    public Canvas canvas = null;

    protected Midlet() {
        // Runs before any subclass constructor body, so instance is already set once a subclass
        // has been constructed.
        instance = this;
    }

    /**
     * 显示游戏帮助
     */
    public abstract void openHelp(boolean show);

    /**
     * 读取运行中 MIDlet 的应用属性（清单或 JAD），没有则为 null
     */
    public static String readProperty(String name) {
        return instance == null ? null : instance.getAppProperty(name);
    }

    /**
     * 读取 UTF-8 文本资源，按行返回；空行与 # 开头的注释行被跳过
     */
    public static Vector readLines(String path) {
        Vector lines = new Vector();
        // A missing resource makes getResourceAsStream return null and the reader fail; the
        // exception is swallowed and the lines read so far (possibly none) are returned.
        try {
            InputStream in = Midlet.class.getResourceAsStream(path);
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            // Reads one char at a time, and -1 also flushes the pending line, so a file without a
            // final newline still yields its last line. Carriage returns are dropped, so CRLF
            // files read the same as LF.
            do {
                c = reader.read();
                if (c == -1 || c == '\n') {
                    String text = line.toString().trim();
                    if (text.length() > 0 && text.charAt(0) != '#') {
                        lines.addElement(text);
                    }
                    line.setLength(0);
                } else if (c != '\r') {
                    line.append((char) c);
                }
            } while (c != -1);
            reader.close();
        } catch (Exception e) {
        }
        return lines;
    }

    /**
     * 以空格分隔的数字，例如 "3 -1 20" 得到 {3, -1, 20}
     */
    public static short[] numbers(String text) {
        String[] words = words(text);
        short[] values = new short[words.length];
        // Short.parseShort throws NumberFormatException on a non-numeric word or one outside
        // -32768 to 32767.
        for (int i = 0; i < words.length; ++i) {
            values[i] = Short.parseShort(words[i]);
        }
        return values;
    }

    /**
     * 以空格分隔的词
     */
    public static String[] words(String text) {
        Vector list = new Vector();
        int start = 0;
        text = text.trim();
        while (start < text.length()) {
            int space = text.indexOf(' ', start);
            if (space < 0) {
                space = text.length();
            }
            // Consecutive spaces give space == start and are skipped, so "a  b" yields {"a", "b"}.
            if (space > start) {
                list.addElement(text.substring(start, space));
            }
            start = space + 1;
        }
        String[] words = new String[list.size()];
        list.copyInto(words);
        return words;
    }
}
