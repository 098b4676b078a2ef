/*
 * Caches the default font's line height and the width of one CJK character.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * 默认字体的尺寸
 */
public final class Metrics {
    public static final int fontHeight = Font.getDefaultFont().getHeight();
    // 一个汉字的宽度
    public static final int charWidth = Font.getDefaultFont().charWidth('中');
}
