/*
 * Runs a full-screen party panel on a 240x320 MIDP display. It has six pages: party overview,
 * equipment, item use, skill upgrades, quests with reputation, and a system menu, all chosen from
 * a strip. From the system menu it reaches a volume page, a quit confirmation and overlay modes.
 * load caches images, sprite layouts and the current music track, and unload releases them, so
 * load must run before paint, update or onKey. onKey changes the shared focus, mode, cursor and
 * list fields, update applies pending page changes, and paint draws from those fields. Most
 * positions are mainAnim layout points added to the screen center.
 */
package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 玩家装备、技能、能力面板界面
 */
public final class EquipPanel extends GameScreen {
    /* ===== 常量定义 ===== */
    // 界面状态
    private static final byte STATE_DEFAULT = 0; // 默认浏览模式
    /**
     * Modes 1 to 6 pick the page that paint draws and onKey handles. paint and onKey also use
     * unnamed values: 12 is the volume page, 13 is the quit confirmation, and 14 to 17 pass
     * drawing and updating to the game's overlay.
     */
    private static final byte STATE_EDIT_EQUIP = 1; // 编辑装备模式
    private static final byte STATE_ITEMS = 2; // 物品使用模式
    private static final byte STATE_SKILLS = 3; // 升级模式
    private static final byte STATE_QUESTS = 4; // 任务与声望面板模式
    private static final byte STATE_MENU = 5; // 系统菜单模式
    private static final byte STATE_RETURN = 6; // 返回游戏提示状态

    /* ===== 实例变量 ===== */
    // 短信介绍数据
    private Vector messages = new Vector();
    /**
     * messageCount counts the entries that load parses into messages, where each entry is a
     * four-string array.
     */
    private byte messageCount = 0;
    // 界面状态
    private byte mode = STATE_DEFAULT;
    /**
     * centerX and centerY are the middle of the 240x320 screen. Every mainAnim point and rectangle
     * used for layout is an offset added to them.
     */
    private int centerX = 120;
    private int centerY = 160;
    /**
     * menuIndex is the highlighted strip entry, wrapping within 0 to 5. paint also uses it to pick
     * the optionBarImage row and to place the hint arrow.
     */
    private int menuIndex = 0; // 选择菜单
    /**
     * selectedSlot indexes world.party and must stay below its size. Keys 2 and 5 wrap it on the
     * equipment, item and skill pages.
     */
    private int selectedSlot = 0; // 选中的队员
    /**
     * selectedPart means something different in each mode. On the equipment page it is -1 while
     * choosing a slot, then the chosen slot index. On the item page it is the tab 0 to 2, and on
     * the quest page the group 0 to 4.
     */
    private int selectedPart = 0; // 选中的部位或分类
    /**
     * scrollOffset is the list index of the first visible row, so the highlighted entry is
     * scrollOffset + cursor. On the system menu page it is the highlighted menu row itself, 0 to
     * 4.
     */
    private int scrollOffset = 0; // 滚动偏移
    /**
     * cursor is the highlighted row inside the visible window. On the equipment page, while
     * selectedPart is -1, it is the equipment slot index instead.
     */
    private int cursor = 0; // 光标位置
    /**
     * savedTrack and savedLoops are captured in load and passed to audio.play whenever the volume
     * page unmutes sound.
     */
    private int savedTrack = 0; // 暂存的音乐参数
    private int savedLoops = -1; // 暂存的音乐参数
    // 数据相关
    private Item selectedItem = null; // 选择的物品
    // 动画相关
    private SpriteAnim mainAnim = null;
    /**
     * hintAnim marks the strip entry while inMenu is true, and cursorAnim marks a row or tab while
     * focus is inside a page. update ticks only the one in use.
     */
    private SpriteAnim hintAnim = null;
    private SpriteAnim cursorAnim = null;
    /**
     * slotAnims has room for three party members. load and unload index it by party size, so the
     * party must not exceed three while the panel is loaded.
     */
    private SpriteAnim[] slotAnims = new SpriteAnim[3]; // 队员动画
    // 图片相关
    private Image hpBarImage = null;
    /**
     * These images are created by load and dropped by unload. Wherever they are drawn, digitImage
     * is split into 13 equal-width cells and moneyDigitImage into 10.
     */
    private Image energyBarImage = null;
    private Image barBackImage = null;
    private Image digitImage = null;
    private Image moneyDigitImage = null;
    private Image expBarImage = null;
    private Image expBarBackImage = null;
    /**
     * arrowImage supplies both the list scroll arrows in paint and the swaying arrows in
     * drawEquipment.
     */
    private Image arrowImage = null;
    private Image labelImage = null;
    /**
     * optionBarImage stacks six rows, one per strip entry. paint clips to a single row and shifts
     * the image up by menuIndex rows.
     */
    private Image optionBarImage = null;
    // 列表相关
    private Vector itemList = null;
    /**
     * textScroll and descScroll are pixel offsets subtracted from text y positions. Key handlers
     * set textScroll to -20, so a new description starts one 20-pixel row lower and rises as paint
     * increments it each frame. descScroll serves only the quest goal text.
     */
    private int textScroll = 0;
    private int descScroll = 0;
    // 进度条图片
    private Image subBarImage = null;
    /**
     * subBarImage is drawn over subBoardImage with a clip whose width is proportional to a value
     * over its maximum. This forms the reputation and quest progress bars.
     */
    private Image subBoardImage = null;
    // 系统菜单项
    private final String[] menuLabels = {
        "存储进度", "读取进度", "设置", "帮助", "退出"
    };

    // 成员状态标志
    private boolean inMenu; // 是否在菜单中
    /**
     * needRefresh makes the next update rebuild the page for menuIndex. It starts true so the
     * first update sets up page 0.
     */
    private boolean needRefresh; // 是否需要刷新
    /**
     * statDiffs holds six markers, one per compared stat. update recomputes them on the equipment
     * page, and drawEquipment appends them after its numbers only in that mode.
     */
    private String[] statDiffs; // 属性变化差异
    /**
     * On the item page, subMenuActive means focus is in the item list rather than on the tabs. In
     * any page it also turns on the swaying arrows in drawEquipment.
     */
    private boolean subMenuActive; // 子菜单是否激活

    // 箭头动画相关
    private int arrowFrameWidth;
    /**
     * swayOffset and swayForward are static, so every EquipPanel shares the sway position. It
     * advances once for each drawEquipment call that draws the arrows.
     */
    private int arrowFrameHeight;
    private static boolean swayForward = false;
    private static int swayOffset = 0;

    /**
     * The constructor only sets the focus flags. Images, animations and lists come from load,
     * which must run before the first paint.
     */
    public EquipPanel() {

        String[] network = {
            "QQ社区", "英雄录", "试剑江湖", "积分排行", "上传成绩"
        };
        // Starting with inMenu and needRefresh true puts focus on the strip and has the first
        // update select page 0.
        inMenu = true;
        needRefresh = true;
        subMenuActive = false;
    }

    /* ===== 生命周期方法 ===== */
    public final void load() {
        // Any exception from here on is caught and ignored. A missing resource, or a property line
        // without the expected separators, stops loading at that point, and later fields keep
        // their previous values.
        try {
            // 加载资源
            this.savedTrack = game.audio.track;
            this.savedLoops = game.audio.loops;
            // Each load resets the panel to page 0, with focus on the strip and party member 0
            // selected.
            this.mode = STATE_DEFAULT;
            this.selectedSlot = 0;
            this.menuIndex = 0;
            this.subMenuActive = false;
            this.inMenu = true;

            // Each animation is built from a .sp2 file and a matching resource base name.
            // mainAnim's actions act as layout pages whose points and rectangles position nearly
            // everything else on screen.
            mainAnim = new SpriteAnim("/system/ani/4.sp2", "/system/ani/4", true);
            hintAnim = new SpriteAnim("/system/ani/1.sp2", "/system/ani/1", true);
            cursorAnim = new SpriteAnim("/system/ani/2.sp2", "/system/ani/2", true);
            // Action 0 is the base frame drawn under every mode. Its points 1 to 6 mark the strip
            // entries, point 8 the money and point 9 the option bar.
            mainAnim.setAction(0);

            hpBarImage = Image.createImage("/system/100.png");
            energyBarImage = Image.createImage("/system/101.png");
            digitImage = Image.createImage("/system/102.png");
            moneyDigitImage = Image.createImage("/system/105.png");
            Image.createImage("/system/10.png");
            barBackImage = Image.createImage("/system/99.png");
            Image.createImage("/system/106.png");
            expBarImage = Image.createImage("/system/108.png");
            expBarBackImage = Image.createImage("/system/107.png");
            arrowImage = Image.createImage("/system/13.png");
            labelImage = Image.createImage("/system/stname.png");
            optionBarImage = Image.createImage("/system/optname.png");
            subBarImage = Image.createImage("/system/subar.png");
            subBoardImage = Image.createImage("/system/suboard.png");

            // arrowImage is a strip of four frames side by side, each arrowFrameWidth wide. The
            // sway arrows in drawEquipment clip to a single frame and show frames 2 and 3.
            arrowFrameWidth = arrowImage.getWidth() / 4;
            arrowFrameHeight = arrowImage.getHeight();

            // Loads one animation per party member, named from the member's code, with action 2
            // selected. slotAnims[i] lines up with party.elementAt(i), and drawEquipment relies on
            // this through its slotIndex argument.
            for (int i = 0; i < ((GameContext) this.game).world.party.size(); ++i) {
                String code = ((Equipment) ((GameContext) this.game).world.party.elementAt(i)).code;
                this.slotAnims[i] = new SpriteAnim("/system/ani/3_" + code + ".sp2",
                        "/system/ani/3_" + code, true);
                this.slotAnims[i].setAction(2);
            }

            // itemList is one shared Vector that ItemUtil refills for whichever list the current
            // page or tab shows.
            this.itemList = new Vector();
            this.statDiffs = new String[6];
            this.messageCount = 0;
            this.messages.removeAllElements();

            String line;
            // Reads properties SMS-Intro31 to SMS-Intro50 in order and stops at the first missing
            // one, so a gap ends the list. Each line is split at its first three spaces and its
            // first semicolon. For example, "a b c d;" gives {"a", "b", "c", "d"}, and anything
            // after the semicolon is dropped.
            for (int i = 31; i < 51 && (line = Midlet.readProperty("SMS-Intro" + i)) != null; ++i) {
                ++this.messageCount;
                int firstSpace = line.indexOf(' ');
                int secondSpace = line.indexOf(' ', firstSpace + 1);
                int thirdSpace = line.indexOf(' ', secondSpace + 1);
                int semicolon = line.indexOf(';');
                String part1 = line.substring(0, firstSpace);
                String part2 = line.substring(firstSpace + 1, secondSpace);
                String part3 = line.substring(secondSpace + 1, thirdSpace);
                String part4 = line.substring(thirdSpace + 1, semicolon);
                this.messages.addElement(new String[]{part1, part2, part3, part4});
            }
        } catch (Exception e) {
        }
    }

    /**
     * unload releases the three shared animations and the member animations and clears the images,
     * so paint, update and onKey must not run again before load. The loop uses the current party
     * size, which must equal the size at load.
     */
    public final void unload() {
        mainAnim.release();
        mainAnim = null;
        hintAnim.release();
        hintAnim = null;
        cursorAnim.release();
        cursorAnim = null;
        arrowImage = null;
        hpBarImage = null;
        energyBarImage = null;
        digitImage = null;
        moneyDigitImage = null;
        barBackImage = null;
        expBarImage = null;
        expBarBackImage = null;
        labelImage = null;
        optionBarImage = null;
        subBarImage = null;
        subBoardImage = null;
        itemList = null;
        statDiffs = null;

        for (int i = 0; i < ((GameContext) this.game).world.party.size(); ++i) {
            slotAnims[i].release();
            slotAnims[i] = null;
        }

        // messages is emptied but kept, because load refills the same Vector.
        messages.removeAllElements();
    }

    /* ===== 渲染方法 ===== */
    public final void paint(Graphics graphics) {
        // Each frame clips to the whole 240x320 screen, fills it black, and then draws mainAnim
        // action 0 as the base layer under every mode.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        mainAnim.setAction(0);
        mainAnim.draw(graphics, centerX, centerY);

        // 渲染面板（金币区域）
        Draw.drawNumber(graphics, moneyDigitImage, ((GameContext) game).world.money,
                centerX + mainAnim.pointX(mainAnim.getAction(), 8),
                centerY + mainAnim.pointY(mainAnim.getAction(), 8),
                moneyDigitImage.getWidth() / 10, moneyDigitImage.getHeight(), 20);

        // 渲染选项条背景
        int optionWidth = optionBarImage.getWidth();
        // The option bar image is six rows tall, so one row is a sixth of its height and is
        // centered on point 9.
        int optionHeight = optionBarImage.getHeight() / 6;
        int clipX = centerX + mainAnim.pointX(mainAnim.getAction(), 9) - optionWidth / 2;
        int clipY = centerY + mainAnim.pointY(mainAnim.getAction(), 9) - optionHeight / 2;
        graphics.setClip(clipX, clipY, optionWidth, optionHeight);
        // The clip is one row high, so drawing the image optionHeight * menuIndex higher exposes
        // only row menuIndex. For example, a 120-pixel image has 20-pixel rows, and menuIndex 3
        // draws it 60 pixels up. Anchor 20 is TOP | LEFT.
        graphics.drawImage(optionBarImage, clipX, clipY - optionHeight * menuIndex, 20);
        graphics.setClip(0, 0, 240, 320);

        // 渲染提示箭头
        if (this.inMenu) {
            // The hint arrow sits at point menuIndex + 1 of action 0, so points 1 to 6 mark the
            // six strip entries.
            hintAnim.draw(graphics,
                    centerX + mainAnim.pointX(mainAnim.getAction(), this.menuIndex + 1),
                    centerY + mainAnim.pointY(mainAnim.getAction(), this.menuIndex + 1)
            );
        }

        // 渲染当前模式下的界面
        switch (this.mode) {
            // Page 0 draws action 2's frame, then one drawEquipment per party member at point i of
            // action 2.
            case STATE_DEFAULT:
                this.mainAnim.setAction(2);
                this.mainAnim.draw(graphics, this.centerX, this.centerY);
                for (int memberIndex = 0; memberIndex < ((GameContext) this.game).world.party.size(); ++memberIndex) {
                    // drawEquipment switches mainAnim to action 1, so action 2 must be set again
                    // before the next member's point is read. The call's arguments are evaluated
                    // before drawEquipment runs, so they still see action 2.
                    this.mainAnim.setAction(2);
                    this.drawEquipment(graphics, (Equipment) ((GameContext) this.game).world.party.elementAt(memberIndex),
                            memberIndex,
                            this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), memberIndex),
                            this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), memberIndex));
                }
                break;
            // The equipment page has these parts. At action 3 point 0: the chosen member.
            // Rectangle 0: the slot names. Rectangle 1: the list for one slot type. Rectangle 2: a
            // description.
            case STATE_EDIT_EQUIP: {
                mainAnim.setAction(3);
                mainAnim.draw(graphics, centerX, centerY);

                // 渲染选定队员
                Equipment equipment = (Equipment) ((GameContext) game).world.party.elementAt(selectedSlot);
                // After this call mainAnim is on action 1, which is why action 3 is selected again
                // before any rectangle is read.
                drawEquipment(graphics, equipment, selectedSlot,
                        centerX + mainAnim.pointX(mainAnim.getAction(), 0),
                        centerY + mainAnim.pointY(mainAnim.getAction(), 0));

                // 渲染装备部位列表
                mainAnim.setAction(3);
                // Slot names start at the top-left of rectangle 0 and go down in 20-pixel rows.
                // partStartY ends just below the last row.
                int partStartX = centerX + mainAnim.rectX(mainAnim.getAction(), 0);
                int partStartY = centerY + mainAnim.rectY(mainAnim.getAction(), 0);
                int partWidth = mainAnim.rectWidth(mainAnim.getAction(), 0);
                int partHeight = mainAnim.rectHeight(mainAnim.getAction(), 0);
                graphics.setColor(0xffffff);
                graphics.setClip(partStartX, partStartY, partWidth, partHeight);

                // Draws one row per slot up to Draw.partCount: the equipped item's name, or the
                // empty label when the slot id is 0. The clip is reset to the full screen before
                // each row.
                for (int partIndex = 0; partIndex < Draw.partCount; ++partIndex) {
                    if (equipment.equipped[partIndex] == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0xffffff);
                        graphics.drawString("无装备", partStartX, partStartY, 20);
                        partStartY += 20;
                    } else {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(0xffffff);
                        Draw.drawName(graphics,
                                ItemUtil.find(equipment.equipped[partIndex]).name,
                                partStartX, partStartY);
                        partStartY += 20;
                    }
                }

                // 处理选中部位
                if (selectedPart == -1) {
                    // While selectedPart is -1 the cursor moves over the slot rows. The
                    // description shown belongs to the item equipped in slot cursor, and an empty
                    // slot shows none.
                    int optionY = centerY + mainAnim.rectY(mainAnim.getAction(), 0);
                    if (!inMenu) {
                        cursorAnim.draw(graphics, partStartX,
                                optionY + cursor * 20 + Metrics.fontHeight / 2);
                    }

                    // 渲染装备描述文本
                    int textX = centerX + mainAnim.rectX(mainAnim.getAction(), 2);
                    int textY = centerY + mainAnim.rectY(mainAnim.getAction(), 2);
                    int textWidth = mainAnim.rectWidth(mainAnim.getAction(), 2);
                    int textHeight = mainAnim.rectHeight(mainAnim.getAction(), 2);
                    // charsPerLine is how many fixed-width characters fit across the rectangle.
                    // Text wraps purely by count: character i goes to column i % charsPerLine and
                    // row i / charsPerLine.
                    int charsPerLine = textWidth / Metrics.charWidth;

                    String description = equipment.equipped[cursor] == 0 ? null
                            : ItemUtil.find(equipment.equipped[cursor]).description;

                    if (description != null) {
                        // totalLines is the ceiling of length / charsPerLine. For example, 25
                        // characters at 10 per line give 3 lines.
                        int totalLines = description.length() % charsPerLine == 0
                                ? description.length() / charsPerLine
                                : description.length() / charsPerLine + 1;

                        // 处理滚动
                        if (totalLines > textHeight / 20) {
                            // Text taller than its box scrolls one pixel per frame. textScroll
                            // climbs from -20 past totalLines * 20 - textHeight + 20, then
                            // restarts at -20. For 3 lines in a 40-pixel box the limit is 40, so
                            // it reaches 41 and wraps on the next frame. Text that fits stays at
                            // 0.
                            if (textScroll++ > totalLines * 20 - textHeight + 20) {
                                textScroll = -20;
                            }
                        } else {
                            textScroll = 0;
                        }

                        // 渲染文本
                        graphics.setColor(0xffffff);
                        // The clip keeps scrolled characters inside rectangle 2. Anchor 20 places
                        // each character by its top-left corner.
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        for (int charIndex = 0; charIndex < description.length(); ++charIndex) {
                            graphics.drawChar(description.charAt(charIndex),
                                    textX + (charIndex % charsPerLine) * Metrics.charWidth,
                                    textY + (charIndex / charsPerLine) * Metrics.fontHeight - textScroll,
                                    20);
                        }
                    }
                }

                // 渲染装备栏位物品列表
                if (itemList.size() != 0) {
                    // This list holds a String[] unequip row at index 0 and Item entries after it.
                    // Row 0 is drawn from the array and later rows by item name.
                    int listX = centerX + mainAnim.rectX(mainAnim.getAction(), 1);
                    int listY = centerY + mainAnim.rectY(mainAnim.getAction(), 1);
                    int listWidth = mainAnim.rectWidth(mainAnim.getAction(), 1);
                    int listHeight = mainAnim.rectHeight(mainAnim.getAction(), 1);
                    int visibleItems = listHeight / 20;
                    graphics.setColor(0xffffff);
                    graphics.setClip(listX, listY, listWidth, listHeight);

                    // Draws only rows scrollOffset to scrollOffset + visibleItems - 1, stopping
                    // early at the end of itemList. Each row is 20 pixels.
                    for (int itemIndex = scrollOffset;
                         itemIndex < visibleItems + scrollOffset && itemIndex < itemList.size();
                         ++itemIndex) {
                        if (itemIndex == 0) {
                            graphics.setColor(0xffffff);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawString(((String[]) itemList.elementAt(itemIndex))[0],
                                    listX, listY, 20);
                        } else {
                            graphics.setColor(0xffffff);
                            graphics.setClip(0, 0, 240, 320);
                            Draw.drawName(graphics,
                                    ((Item) itemList.elementAt(itemIndex)).name,
                                    listX, listY);
                        }
                        listY += 20;
                    }

                    // 处理物品列表选择
                    if (selectedPart != -1) {
                        // Once a slot is chosen the cursor moves into the item list. The
                        // description then belongs to the entry at scrollOffset + cursor.
                        int optionY = centerY + mainAnim.rectY(mainAnim.getAction(), 1);
                        if (!inMenu) {
                            cursorAnim.draw(graphics, listX, optionY + cursor * 20 + Metrics.fontHeight / 2);
                        }
                        graphics.setClip(0, 0, 240, 320);

                        // 渲染物品描述
                        int descX = centerX + mainAnim.rectX(mainAnim.getAction(), 2);
                        int descY = centerY + mainAnim.rectY(mainAnim.getAction(), 2);
                        int descWidth = mainAnim.rectWidth(mainAnim.getAction(), 2);
                        int descHeight = mainAnim.rectHeight(mainAnim.getAction(), 2);
                        int charsPerLine = descWidth / Metrics.charWidth;

                        String description;
                        // The unequip row is a String[], not an Item, so it gets fixed text
                        // instead of a cast.
                        if (scrollOffset + cursor == 0) {
                            description = "选此功能卸下当前装备";
                        } else {
                            description = ((Item) itemList.elementAt(scrollOffset + cursor)).description;
                        }

                        if (description != null) {
                            int totalLines = description.length() % charsPerLine == 0
                                    ? description.length() / charsPerLine
                                    : description.length() / charsPerLine + 1;

                            // 处理滚动
                            if (totalLines > descHeight / 20) {
                                if (textScroll++ > totalLines * 20 - descHeight + 20) {
                                    textScroll = -20;
                                }
                            } else {
                                textScroll = 0;
                            }

                            // 渲染文本
                            graphics.setColor(0xffffff);
                            graphics.setClip(descX, descY, descWidth, descHeight);
                            for (int charIndex = 0; charIndex < description.length(); ++charIndex) {
                                graphics.drawChar(description.charAt(charIndex),
                                        descX + (charIndex % charsPerLine) * Metrics.charWidth,
                                        descY + (charIndex / charsPerLine) * Metrics.fontHeight - textScroll,
                                        20);
                            }
                        }
                    }

                    // 渲染滚动箭头
                    if (scrollOffset > 0) {
                        // The up arrow shows when rows are hidden above. Its clip is a square the
                        // size of the image height, ending at point 1. Anchor 36 (BOTTOM | LEFT)
                        // puts the image's bottom on point 1, so only the leftmost square of
                        // arrowImage shows.
                        graphics.setClip(
                                centerX + mainAnim.pointX(mainAnim.getAction(), 1) - arrowImage.getHeight() / 2,
                                centerY + mainAnim.pointY(mainAnim.getAction(), 1) - arrowImage.getHeight(),
                                arrowImage.getHeight(),
                                arrowImage.getHeight()
                        );
                        graphics.drawImage(arrowImage,
                                centerX + mainAnim.pointX(mainAnim.getAction(), 1) - arrowImage.getHeight() / 2,
                                centerY + mainAnim.pointY(mainAnim.getAction(), 1),
                                36
                        );
                    }

                    // The down arrow shows when the highlighted entry is not the last and the list
                    // has more entries than rectangle 1 has rows. Let h be the image height: the
                    // clip starts h/2 left of point 2 and the image starts h/2*3 left. For h = 10
                    // that is 5 and 15 pixels left, exposing image columns 10 to 19.
                    if (scrollOffset + cursor < itemList.size() - 1
                            && itemList.size() > mainAnim.rectHeight(mainAnim.getAction(), 1) / 20) {
                        graphics.setClip(
                                centerX + mainAnim.pointX(mainAnim.getAction(), 2) - arrowImage.getHeight() / 2,
                                centerY + mainAnim.pointY(mainAnim.getAction(), 2),
                                arrowImage.getHeight(),
                                arrowImage.getHeight()
                        );
                        graphics.drawImage(arrowImage,
                                centerX + mainAnim.pointX(mainAnim.getAction(), 2) - arrowImage.getHeight() / 2 * 3,
                                centerY + mainAnim.pointY(mainAnim.getAction(), 2),
                                20
                        );
                    }
                }
                break;
            }
            case STATE_ITEMS: {
                // The item page has these parts. At action 4 points 0 to 2: three tabs. Point 3:
                // the member. Rectangle 0: the list. Rectangle 1: the description. The tab cursor
                // shows only while focus is on the tabs.
                mainAnim.setAction(4);
                mainAnim.draw(graphics, centerX, centerY);
                if (!inMenu && !subMenuActive) {
                    cursorAnim.draw(graphics,
                            centerX + mainAnim.pointX(mainAnim.getAction(), selectedPart),
                            centerY + mainAnim.pointY(mainAnim.getAction(), selectedPart));
                }

                drawEquipment(graphics, (Equipment) ((GameContext) this.game).world.party.elementAt(this.selectedSlot),
                        this.selectedSlot,
                        this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 3),
                        this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 3));
                // Action 4 is restored after drawEquipment. An empty list stops drawing here,
                // because the description below indexes itemList.
                this.mainAnim.setAction(4);
                if (this.itemList.size() == 0) {
                    break;
                }

                int listX = this.centerX + this.mainAnim.rectX(this.mainAnim.getAction(), 0);
                int listY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 0);
                int listWidth = this.mainAnim.rectWidth(this.mainAnim.getAction(), 0);
                int listHeight = this.mainAnim.rectHeight(this.mainAnim.getAction(), 0);
                int visibleItems = listHeight / 20;
                graphics.setColor(0xffffff);
                graphics.setClip(listX, listY, listWidth, listHeight);

                // Uses the same windowed row loop as the equipment list, but every entry here is
                // an Item.
                for (int itemIndex = this.scrollOffset; itemIndex < visibleItems + this.scrollOffset && itemIndex < this.itemList.size(); ++itemIndex) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(0xffffff);
                    Draw.drawName(graphics, ((Item) this.itemList.elementAt(itemIndex)).name, listX, listY);
                    // The item count is right-aligned at the list's right edge with anchor 24 (TOP
                    // | RIGHT).
                    graphics.drawString(String.valueOf(((Item) this.itemList.elementAt(itemIndex)).count), listX + listWidth, listY, 24);
                    listY += 20;
                }

                int cursorY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 0);
                // The list cursor shows only while subMenuActive is set, the opposite of the tab
                // cursor above.
                if (!this.inMenu && this.subMenuActive) {
                    this.cursorAnim.draw(graphics, listX, cursorY + this.cursor * 20 + Metrics.fontHeight / 2);
                }

                graphics.setClip(0, 0, 240, 320);
                int descX = this.centerX + this.mainAnim.rectX(this.mainAnim.getAction(), 1);
                int descY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 1);
                int descWidth = this.mainAnim.rectWidth(this.mainAnim.getAction(), 1);
                int descHeight = this.mainAnim.rectHeight(this.mainAnim.getAction(), 1);
                int charsPerLine = descWidth / Metrics.charWidth;
                String description;
                // The description belongs to the entry at scrollOffset + cursor, which must lie
                // inside itemList.
                if ((description = ((Item) this.itemList.elementAt(this.scrollOffset + this.cursor)).description) != null) {
                    int totalLines;
                    if ((totalLines = description.length() % charsPerLine == 0 ? description.length() / charsPerLine : description.length() / charsPerLine + 1) > descHeight / 20) {
                        if (this.textScroll++ > totalLines * 20 - descHeight + 20) {
                            this.textScroll = -20;
                        }
                    } else {
                        this.textScroll = 0;
                    }

                    graphics.setColor(0xffffff);
                    graphics.setClip(descX, descY, descWidth, descHeight);

                    for (int charIndex = 0; charIndex < description.length(); ++charIndex) {
                        graphics.drawChar(description.charAt(charIndex), descX + charIndex % charsPerLine * Metrics.charWidth, descY + charIndex / charsPerLine * Metrics.fontHeight - this.textScroll, 20);
                    }
                }

                // The scroll arrows on this page use points 4 and 5, with the same clip and shift
                // as the equipment list arrows.
                if (this.scrollOffset > 0) {
                    graphics.setClip(this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 4) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 4) - this.arrowImage.getHeight(), this.arrowImage.getHeight(), this.arrowImage.getHeight());
                    graphics.drawImage(this.arrowImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 4) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 4), 36);
                }

                if (this.scrollOffset + this.cursor < this.itemList.size() - 1 && this.itemList.size() > this.mainAnim.rectHeight(this.mainAnim.getAction(), 0) / 20) {
                    graphics.setClip(this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 5) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 5), this.arrowImage.getHeight(), this.arrowImage.getHeight());
                    graphics.drawImage(this.arrowImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 5) - this.arrowImage.getHeight() / 2 * 3, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 5), 20);
                }
                break;
            }
            // The skill page has two views. While selectedItem is null it lists the member's
            // skills. Once onKey sets selectedItem it shows a full-screen upgrade sheet.
            case STATE_SKILLS: {
                this.mainAnim.setAction(5);
                this.mainAnim.draw(graphics, this.centerX, this.centerY);
                this.drawEquipment(graphics, (Equipment) ((GameContext) this.game).world.party.elementAt(this.selectedSlot),
                        this.selectedSlot,
                        this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 0),
                        this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 0)
                );
                this.mainAnim.setAction(5);
                // A null selectedItem means the list view, and an empty list draws nothing more.
                if (this.selectedItem == null) {
                    if (this.itemList.size() == 0) {
                        break;
                    }

                    int listX = this.centerX + this.mainAnim.rectX(this.mainAnim.getAction(), 0);
                    int listY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 0);
                    int listWidth = this.mainAnim.rectWidth(this.mainAnim.getAction(), 0);
                    int listHeight = this.mainAnim.rectHeight(this.mainAnim.getAction(), 0);
                    int visibleItems = listHeight / 20;
                    graphics.setColor(0xffffff);
                    graphics.setClip(listX, listY, listWidth, listHeight);

                    for (int itemIndex = this.scrollOffset; itemIndex < visibleItems + this.scrollOffset && itemIndex < this.itemList.size(); ++itemIndex) {
                        graphics.setClip(0, 0, 240, 320);
                        Draw.drawName(graphics, ((Item) this.itemList.elementAt(itemIndex)).name, listX, listY);
                        // Each skill row ends with data[5] "/" data[6] and the 级 suffix,
                        // right-aligned at the list edge.
                        graphics.drawString(((Item) this.itemList.elementAt(itemIndex)).data[5] + "/" + ((Item) this.itemList.elementAt(itemIndex)).data[6] + "级", listX + listWidth, listY, 24);
                        listY += 20;
                    }

                    int cursorY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 0);
                    if (!this.inMenu) {
                        this.cursorAnim.draw(graphics, listX, cursorY + this.cursor * 20 + Metrics.fontHeight / 2);
                    }

                    int descX = this.centerX + this.mainAnim.rectX(this.mainAnim.getAction(), 1);
                    int descY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 1);
                    int descWidth = this.mainAnim.rectWidth(this.mainAnim.getAction(), 1);
                    int descHeight = this.mainAnim.rectHeight(this.mainAnim.getAction(), 1);
                    int charsPerLine = descWidth / Metrics.charWidth;
                    String description;
                    if ((description = ((Item) this.itemList.elementAt(this.scrollOffset + this.cursor)).description) != null) {
                        int totalLines;
                        if ((totalLines = description.length() % charsPerLine == 0 ? description.length() / charsPerLine : description.length() / charsPerLine + 1) > descHeight / 20) {
                            if (this.textScroll++ > totalLines * 20 - descHeight + 20) {
                                this.textScroll = -20;
                            }
                        } else {
                            this.textScroll = 0;
                        }

                        graphics.setColor(0xffffff);
                        graphics.setClip(descX, descY, descWidth, descHeight);

                        for (int charIndex = 0; charIndex < description.length(); ++charIndex) {
                            graphics.drawChar(description.charAt(charIndex), descX + charIndex % charsPerLine * Metrics.charWidth, descY + charIndex / charsPerLine * Metrics.fontHeight - this.textScroll, 20);
                        }
                    }

                    if (this.scrollOffset > 0) {
                        graphics.setClip(this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 1) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 1) - this.arrowImage.getHeight(), this.arrowImage.getHeight(), this.arrowImage.getHeight());
                        graphics.drawImage(this.arrowImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 1) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 1), 36);
                    }

                    if (this.scrollOffset + this.cursor < this.itemList.size() - 1 && this.itemList.size() > this.mainAnim.rectHeight(this.mainAnim.getAction(), 0) / 20) {
                        graphics.setClip(this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 2) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 2), this.arrowImage.getHeight(), this.arrowImage.getHeight());
                        graphics.drawImage(this.arrowImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 2) - this.arrowImage.getHeight() / 2 * 3, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 2), 20);
                    }
                    break;
                }

                // The sheet reads the end of the skill's data: the second-last value is the next
                // level's entry id and the last is the upgrade cost. The upgrade key handler reads
                // the same values.
                short nextId = this.selectedItem.data[this.selectedItem.data.length - 2];
                // The sheet covers the whole screen with Draw.panelColor. Text starts at x = 5 and
                // wraps at 240 / Metrics.charWidth characters per line.
                Draw.fillPanel(graphics, 0, 0, 240, 320, Draw.panelColor);
                graphics.setColor(0xffffff);
                graphics.drawString("当前等级：", 5, 10, 20);

                // The current level's text comes from the catalogue entry for the skill's own id,
                // and the next level's text from the next id.
                String currentText = ItemUtil.find(this.selectedItem.id).description;
                for (int charIndex = 0; charIndex < currentText.length(); ++charIndex) {
                    graphics.drawChar(currentText.charAt(charIndex), 5 + charIndex % (240 / Metrics.charWidth) * Metrics.charWidth, 30 + charIndex / (240 / Metrics.charWidth) * Metrics.fontHeight, 20);
                }

                // Places the next heading one 20-pixel gap below the last wrapped line, whose row
                // is (length - 1) / perLine. For example, 45 characters at 20 per line end on row
                // 2, putting the heading at 30 + 2 * fontHeight + 20.
                int lineY = 30 + ((currentText.length() - 1) / (240 / Metrics.charWidth) * Metrics.fontHeight + 20);
                graphics.drawString("下一等级：", 5, lineY, 20);
                lineY += 20;
                String nextText = ItemUtil.find(nextId).description;

                for (int charIndex = 0; charIndex < nextText.length(); ++charIndex) {
                    graphics.drawChar(nextText.charAt(charIndex), 5 + charIndex % (240 / Metrics.charWidth) * Metrics.charWidth, lineY + charIndex / (240 / Metrics.charWidth) * Metrics.fontHeight, 20);
                }

                // The cost line follows the next-level text, using the same row arithmetic.
                int costY = lineY + ((nextText.length() - 1) / (240 / Metrics.charWidth) * Metrics.fontHeight + 20);
                graphics.drawString("升级所需金钱：" + this.selectedItem.data[this.selectedItem.data.length - 1], 5, costY, 20);
                // The upgrade and cancel labels sit in the bottom corners, anchored BOTTOM | LEFT
                // (36) and BOTTOM | RIGHT (40).
                graphics.drawString("升级", 5, 315, 36);
                graphics.drawString("取消", 235, 315, 40);
                break;
            }
            // The quest page has these parts. Action 6 points 0 to 4: five tabs. Point 5: total
            // reputation. Rectangle 0: quest names. Rectangle 1: goal text and progress. Rectangle
            // 2: reward text. Points 6 and 7: arrows.
            case STATE_QUESTS: {
                this.mainAnim.setAction(6);
                this.mainAnim.draw(graphics, this.centerX, this.centerY);
                if (!this.inMenu) {
                    this.cursorAnim.draw(graphics, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), this.selectedPart), this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), this.selectedPart));
                }

                graphics.setColor(0xffffff);
                graphics.drawString("总声望", this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 5) - Metrics.charWidth * 3, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 5), 20);
                graphics.drawImage(this.subBoardImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 5), this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 5) + this.digitImage.getHeight() + 2, 20);
                // The reputation bar is subBarImage clipped to width * reputation / 999 over
                // subBoardImage. For a 60-pixel bar and reputation 333, the clip is 20 pixels
                // wide.
                graphics.setClip(this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 5), this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 5) + this.digitImage.getHeight() + 2, this.subBarImage.getWidth() * ((GameContext) this.game).world.reputation / 999, this.subBarImage.getHeight());
                graphics.drawImage(this.subBarImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 5), this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 5) + this.digitImage.getHeight() + 2, 20);
                // The fraction shows reputation over 999 and starts four digit cells to the right
                // of point 5.
                Draw.drawFraction(graphics, this.digitImage, ((GameContext) this.game).world.reputation, 999, this.centerX + this.digitImage.getWidth() / 13 * 4 + this.mainAnim.pointX(this.mainAnim.getAction(), 5), this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 5), this.digitImage.getWidth() / 13, this.digitImage.getHeight());
                int listX = this.centerX + this.mainAnim.rectX(this.mainAnim.getAction(), 0);
                int listY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 0);
                int listWidth = this.mainAnim.rectWidth(this.mainAnim.getAction(), 0);
                int listHeight = this.mainAnim.rectHeight(this.mainAnim.getAction(), 0);
                // Unlike the other pages, the cursor here is drawn before the names, using the top
                // of rectangle 0.
                int visibleItems = listHeight / 20;
                if (!this.inMenu) {
                    this.cursorAnim.draw(graphics, listX, listY + 20 * this.cursor + Metrics.fontHeight / 2);
                }

                graphics.setColor(0xffffff);
                graphics.setClip(listX, listY, listWidth, listHeight);

                // groups[selectedPart] holds the tab's quest ids. names, done, progress, goals,
                // descriptions and rewards are all indexed by those ids, not by the row.
                for (int itemIndex = this.scrollOffset; itemIndex < visibleItems + this.scrollOffset && itemIndex < ((GameContext) this.game).quests.groups[this.selectedPart].length; ++itemIndex) {
                    graphics.setColor(0xffffff);
                    // A quest whose done entry is non-zero is drawn in green.
                    if (((GameContext) this.game).quests.done[((GameContext) this.game).quests.groups[this.selectedPart][itemIndex]] != 0) {
                        graphics.setColor(0x00ff00);
                    }

                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(((GameContext) this.game).quests.names[((GameContext) this.game).quests.groups[this.selectedPart][itemIndex]], listX + 10, listY, 20);
                    listY += 20;
                }

                int targetX = this.centerX + this.mainAnim.rectX(this.mainAnim.getAction(), 1);
                int targetY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 1);
                int targetWidth = this.mainAnim.rectWidth(this.mainAnim.getAction(), 1);
                int targetHeight = this.mainAnim.rectHeight(this.mainAnim.getAction(), 1);
                int targetCharsPerLine = targetWidth / Metrics.charWidth;
                graphics.setColor(0xffffff);
                graphics.drawString("目标", targetX, targetY - 2, 20);
                graphics.drawImage(this.subBoardImage, targetX + Metrics.charWidth * 2 + this.digitImage.getWidth() / 13 * 2, targetY + this.digitImage.getHeight() + 2, 20);
                // The goal bar's clip width is the bar width * progress / goal of the highlighted
                // quest. So that quest's goal must be non-zero, and the tab's group must not be
                // empty.
                graphics.setClip(targetX + Metrics.charWidth * 2 + this.digitImage.getWidth() / 13 * 2, targetY + this.digitImage.getHeight() + 2, this.subBarImage.getWidth() * ((GameContext) this.game).quests.progress[((GameContext) this.game).quests.groups[this.selectedPart][this.scrollOffset + this.cursor]] / ((GameContext) this.game).quests.goals[((GameContext) this.game).quests.groups[this.selectedPart][this.scrollOffset + this.cursor]], this.subBarImage.getHeight());
                graphics.drawImage(this.subBarImage, targetX + Metrics.charWidth * 2 + this.digitImage.getWidth() / 13 * 2, targetY + this.digitImage.getHeight() + 2, 20);
                Draw.drawFraction(graphics, this.digitImage, ((GameContext) this.game).quests.progress[((GameContext) this.game).quests.groups[this.selectedPart][this.scrollOffset + this.cursor]], ((GameContext) this.game).quests.goals[((GameContext) this.game).quests.groups[this.selectedPart][this.scrollOffset + this.cursor]], targetX + Metrics.charWidth * 2 + this.digitImage.getWidth() / 13 * 6, targetY, this.digitImage.getWidth() / 13, this.digitImage.getHeight());
                // The goal text area starts one font row below the rectangle top, leaving room for
                // the heading and the bar.
                graphics.setClip(targetX, targetY + Metrics.fontHeight, targetWidth, targetHeight - Metrics.fontHeight);
                String description;
                if ((description = ((GameContext) this.game).quests.descriptions[((GameContext) this.game).quests.groups[this.selectedPart][this.scrollOffset + this.cursor]]) != null) {
                    int totalLines;
                    // Here totalLines is the index of the last line, not a count. For example, 25
                    // characters at 10 per line give 2, and 20 characters give 1. It is compared
                    // with the rows left below the heading, targetHeight / 20 - 1.
                    if ((totalLines = description.length() % targetCharsPerLine == 0 ? description.length() / targetCharsPerLine - 1 : description.length() / targetCharsPerLine) > targetHeight / 20 - 1) {
                        // descScroll wraps the goal text separately from textScroll, which the
                        // reward text below uses.
                        if (this.descScroll++ > totalLines * 20 - targetHeight + 20) {
                            this.descScroll = -20;
                        }
                    } else {
                        this.descScroll = 0;
                    }

                    graphics.setColor(0xffffff);
                    graphics.setClip(targetX, targetY + Metrics.fontHeight, targetWidth, targetHeight - Metrics.fontHeight);

                    for (int charIndex = 0; charIndex < description.length(); ++charIndex) {
                        graphics.drawChar(description.charAt(charIndex), targetX + charIndex % targetCharsPerLine * Metrics.charWidth, targetY + Metrics.fontHeight + charIndex / targetCharsPerLine * Metrics.fontHeight - this.descScroll, 20);
                    }
                }

                int rewardX = this.centerX + this.mainAnim.rectX(this.mainAnim.getAction(), 2);
                int rewardY = this.centerY + this.mainAnim.rectY(this.mainAnim.getAction(), 2);
                int rewardWidth = this.mainAnim.rectWidth(this.mainAnim.getAction(), 2);
                int rewardHeight = this.mainAnim.rectHeight(this.mainAnim.getAction(), 2);
                int rewardCharsPerLine = rewardWidth / Metrics.charWidth;
                String reward;
                // Reward text uses the same count-based scroll and per-character layout as the
                // item descriptions.
                if ((reward = ((GameContext) this.game).quests.rewards[((GameContext) this.game).quests.groups[this.selectedPart][this.scrollOffset + this.cursor]]) != null) {
                    int totalLines;
                    if ((totalLines = reward.length() % rewardCharsPerLine == 0 ? reward.length() / rewardCharsPerLine : reward.length() / rewardCharsPerLine + 1) > rewardHeight / 20) {
                        if (this.textScroll++ > totalLines * 20 - rewardHeight + 20) {
                            this.textScroll = -20;
                        }
                    } else {
                        this.textScroll = 0;
                    }

                    graphics.setColor(0xffffff);
                    graphics.setClip(rewardX, rewardY, rewardWidth, rewardHeight);

                    for (int charIndex = 0; charIndex < reward.length(); ++charIndex) {
                        graphics.drawChar(reward.charAt(charIndex), rewardX + charIndex % rewardCharsPerLine * Metrics.charWidth, rewardY + charIndex / rewardCharsPerLine * Metrics.fontHeight - this.textScroll, 20);
                    }
                }

                if (this.scrollOffset > 0) {
                    graphics.setClip(this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 6) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 6) - this.arrowImage.getHeight(), this.arrowImage.getHeight(), this.arrowImage.getHeight());
                    graphics.drawImage(this.arrowImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 6) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 6), 36);
                }

                // The arrow tests match the item lists, with the group's length in place of
                // itemList.size().
                if (this.scrollOffset + this.cursor < ((GameContext) this.game).quests.groups[this.selectedPart].length - 1 && ((GameContext) this.game).quests.groups[this.selectedPart].length > this.mainAnim.rectHeight(this.mainAnim.getAction(), 0) / 20) {
                    graphics.setClip(this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 7) - this.arrowImage.getHeight() / 2, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 7), this.arrowImage.getHeight(), this.arrowImage.getHeight());
                    graphics.drawImage(this.arrowImage, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 7) - this.arrowImage.getHeight() / 2 * 3, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), 7), 20);
                }
                break;
            }
            // The system menu draws a title centered at point 0 with anchor 17 (TOP | HCENTER) and
            // the five labels at points 1 to 5. scrollOffset selects the cursor row.
            case STATE_MENU:
                this.mainAnim.setAction(7);
                this.mainAnim.draw(graphics, this.centerX, this.centerY);
                graphics.setColor(0xffffff);
                graphics.drawString("请选择系统指令", this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), 0), this.centerY - Metrics.fontHeight / 2 + this.mainAnim.pointY(this.mainAnim.getAction(), 0), 17);
                this.mainAnim.rectX(this.mainAnim.getAction(), 0);
                this.mainAnim.rectY(this.mainAnim.getAction(), 0);
                this.mainAnim.rectWidth(this.mainAnim.getAction(), 0);
                this.mainAnim.rectHeight(this.mainAnim.getAction(), 0);
                if (!this.inMenu) {
                    // The cursor sits 5 pixels left of the label point for row scrollOffset, half
                    // a font height lower.
                    this.cursorAnim.draw(graphics, this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), this.scrollOffset + 1) - 5, this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), this.scrollOffset + 1) + Metrics.fontHeight / 2);
                }

                graphics.setColor(0xffffff);

                for (byte labelIndex = 0; labelIndex < 5; ++labelIndex) {
                    graphics.drawString(this.menuLabels[labelIndex], this.centerX + this.mainAnim.pointX(this.mainAnim.getAction(), labelIndex + 1), this.centerY + this.mainAnim.pointY(this.mainAnim.getAction(), labelIndex + 1), 20);
                }
                break;
            case STATE_RETURN:
                graphics.setColor(0xffffff);
                graphics.drawString("按确定键返回游戏", centerX, centerY, 17);
                return;
            case 10:
                break;
            case 11:
                break;
            case 12:
                // Mode 12 is the volume page, drawn by Draw.drawSettings over the base layer.
                Draw.drawSettings(graphics, 0, 0);
                break;
            // Mode 13 blanks the screen again and asks to confirm quitting. The confirm label is
            // bottom-left and the cancel label bottom-right.
            case 13:
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(0xffffff);
                graphics.drawString("确认退出吗？", 120, 160, 17);
                graphics.drawString("确定", 3, 317, 36);
                graphics.drawString("取消", 237, 317, 40);
                break;
            // Modes 14 to 17 pass drawing to the game's overlay, and update forwards to it in the
            // same modes.
            case 14:
            case 15:
            case 16:
            case 17:
                ((GameContext) this.game).overlay.paint(graphics);
                break;
            default:
                break;
        }
    }

    /**
     * 主逻辑循环
     */
    public final void update() {
        // 更新动画
        if (inMenu) {
            // Only the marker for the current focus animates: hintAnim on the strip, cursorAnim
            // inside a page.
            hintAnim.tick();
        } else {
            cursorAnim.tick();
        }

        // 处理菜单切换
        if (needRefresh) {
            // The flag is cleared first, so one strip move rebuilds the page only once.
            needRefresh = false;
            // Each strip index resets the list position and loads its page's data. Moving along
            // the strip switches the visible page at once, before any confirm.
            switch (menuIndex) {
                case 0:
                    scrollOffset = 0;
                    cursor = 0;
                    mode = STATE_DEFAULT;
                    subMenuActive = false;
                    break;
                case 1:
                    mode = STATE_EDIT_EQUIP;
                    selectedItem = null;
                    selectedPart = -1;
                    scrollOffset = 0;
                    cursor = 0;
                    // The equipment page starts on slot type 10, the first per-slot type onKey
                    // uses, with the unequip row inserted at index 0.
                    ItemUtil.listEquipment(new short[]{10}, itemList);
                    itemList.insertElementAt(new String[]{"卸下装备"}, 0);
                    subMenuActive = true;
                    break;
                case 2:
                    mode = STATE_ITEMS;
                    selectedItem = null;
                    selectedPart = 0;
                    scrollOffset = 0;
                    cursor = 0;
                    // The item page starts on tab 0, types 0 to 7, the same set as the first tab
                    // in onKey.
                    ItemUtil.listItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
                    subMenuActive = false;
                    break;
                case 3:
                    mode = STATE_SKILLS;
                    selectedItem = null;
                    selectedPart = -1;
                    scrollOffset = 0;
                    cursor = 0;
                    // The skill list is built from the selected member's skills array.
                    ItemUtil.listSkills(((Equipment) ((GameContext) game).world.party.elementAt(selectedSlot)).skills, itemList, 0);
                    subMenuActive = true;
                    break;
                // The quest page leaves itemList as it was and starts on tab 0.
                case 4:
                    selectedPart = 0;
                    scrollOffset = 0;
                    cursor = 0;
                    mode = STATE_QUESTS;
                    break;
                case 5:
                    scrollOffset = 0;
                    cursor = 0;
                    mode = STATE_MENU;
                    break;
                case 6:
                    Draw.savedVolume = Draw.volume;
                    mode = STATE_RETURN;
                    break;
            }
        }

        // 根据不同模式更新状态
        switch (mode) {
            case STATE_DEFAULT:
                break;
            case STATE_EDIT_EQUIP:
                // No comparison is made while a slot is being chosen or while the unequip row is
                // highlighted. All six markers are cleared, so drawEquipment appends nothing.
                if (selectedPart == -1 || scrollOffset + cursor == 0) {
                    for (int i = 0; i < 6; i++) {
                        statDiffs[i] = "";
                    }
                    break;
                }

                // 候选物品与当前装备的属性对比
                int[] newStats = new int[12];
                // newStats and oldStats start at zero, so a stat the item does not list compares
                // as 0.
                int[] oldStats = new int[12];

                // On this page selectedItem follows the highlighted row every frame. Row 0 is
                // excluded above because it is not an Item.
                selectedItem = (Item) itemList.elementAt(scrollOffset + cursor);
                short[] itemStats = selectedItem.data;

                // Item data is read in groups of three from index 2, stopping before the last five
                // values. data[i] is a stat code and data[i + 1] its value. Codes 2, 4, 6, 7, 8
                // and 9 map to slots 0 to 5, other codes are ignored, and a repeated code keeps
                // its last value.
                for (int i = 2; itemStats != null && i < itemStats.length - 5; i += 3) {
                    switch (itemStats[i]) {
                        case 2:
                            newStats[0] = itemStats[i + 1];
                            break;
                        case 4:
                            newStats[1] = itemStats[i + 1];
                            break;
                        case 6:
                            newStats[2] = itemStats[i + 1];
                            break;
                        case 7:
                            newStats[3] = itemStats[i + 1];
                            break;
                        case 8:
                            newStats[4] = itemStats[i + 1];
                            break;
                        case 9:
                            newStats[5] = itemStats[i + 1];
                            break;
                    }
                }

                Equipment equipment = (Equipment) ((GameContext) game).world.party.elementAt(selectedSlot);
                // The slot an item fits is its type minus 10, matching slot types 10 to 14 in
                // onKey. If that slot's id is 0 or below, oldStats stays at zero.
                if (equipment.equipped[selectedItem.type - 10] > 0) {
                    itemStats = ItemUtil.find(equipment.equipped[selectedItem.type - 10]).data;
                    for (int i = 2; itemStats != null && i < itemStats.length - 5; i += 3) {
                        switch (itemStats[i]) {
                            case 2:
                                oldStats[0] = itemStats[i + 1];
                                break;
                            case 4:
                                oldStats[1] = itemStats[i + 1];
                                break;
                            case 6:
                                oldStats[2] = itemStats[i + 1];
                                break;
                            case 7:
                                oldStats[3] = itemStats[i + 1];
                                break;
                            case 8:
                                oldStats[4] = itemStats[i + 1];
                                break;
                            case 9:
                                oldStats[5] = itemStats[i + 1];
                                break;
                        }
                    }
                }

                // A marker is ";" when the candidate raises a stat and "<" when it lowers it.
                // Equal values give an empty string. For example, a new value of 15 against an
                // equipped 10 gives ";".
                for (int i = 0; i < 6; i++) {
                    statDiffs[i] = "";
                    if (newStats[i] != oldStats[i]) {
                        statDiffs[i] = newStats[i] > oldStats[i] ? ";" : "<";
                    }
                }
                break;
            case STATE_ITEMS:
                break;
            case STATE_SKILLS:
                break;
            case STATE_QUESTS:
                break;
            case STATE_MENU:
                break;
            case STATE_RETURN:
                break;
            case 10:
                break;
            case 11:
                break;
            case 12:
                break;
            case 13:
                break;
            // Only the overlay modes do per-frame work here. The other modes change only through
            // onKey.
            case 14:
            case 15:
            case 16:
            case 17:
                ((GameContext) game).overlay.update();
                break;
        }
    }

    public final void onKey(int code) {
        // Keys are ignored while world.busy is set or while the world menu's queue holds entries.
        if (((GameContext) game).world.busy) {
            return;
        }

        Menu menu = ((GameContext) game).world.menu;
        if (menu.queue.count > 0) {
            return;
        }

        // mapKey turns the raw code into the values tested below. -6 and 8 select, -7 backs out, 1
        // and 6 move the cursor up and down, and 2 and 5 step backward and forward.
        int key = mapKey(code);

        if (inMenu) {
            switch (key) {
                case -6:
                case 8:
                    // menuIndex never goes above 5. Confirm on index 0 (overview) keeps focus on
                    // the strip, because that page has nothing to select.
                    if (menuIndex == 7) {
                        ((GameContext) game).world.runScript(new String[]{"stage", "4", "0"}, false);
                        return;
                    }

                    if (menuIndex != 0 && menuIndex != 7) {
                        inMenu = false;
                    }
                    return;

                // Backing out of the strip runs the stage 4 0 script and leaves the panel's fields
                // unchanged.
                case -7:
                    ((GameContext) game).world.runScript(new String[]{"stage", "4", "0"}, false);
                    return;

                // Keys 2 and 5 wrap menuIndex within 0 to 5 and only set needRefresh. The next
                // update loads the page.
                case 2:
                    if (--menuIndex < 0) {
                        menuIndex = 5;
                    }
                    needRefresh = true;
                    return;
                case 5:
                    if (++menuIndex > 5) {
                        menuIndex = 0;
                    }
                    needRefresh = true;
                    return;
            }
        } else {
            switch (mode) {
                case STATE_DEFAULT:
                    return;

                case STATE_EDIT_EQUIP: {
                    // partItems holds one slot type per equipment slot, 10 to 14, indexed by slot.
                    // Draw.partCount must not exceed its five entries.
                    short[][] partItems = new short[][]{{10}, {11}, {12}, {13}, {14}};
                    if (selectedPart == -1) {
                        switch (key) {
                            case -7:
                                selectedItem = null;
                                inMenu = true;
                                return;
                            case -6:
                            case 8:
                                // Selecting a slot turns cursor into the list cursor. The list for
                                // that slot is already loaded, because moving between slots
                                // reloads it.
                                selectedPart = cursor;
                                cursor = 0;
                                return;
                            // Moving between slots wraps cursor within Draw.partCount and reloads
                            // the list for the new slot, again with the unequip row first.
                            case 1:
                                if (--cursor < 0) {
                                    cursor = Draw.partCount - 1;
                                }

                                ItemUtil.listEquipment(partItems[cursor], itemList);
                                itemList.insertElementAt(new String[]{"卸下装备"}, 0);
                                return;
                            // Switching members keeps the list, which depends only on the slot
                            // type.
                            case 2:
                                if (--selectedSlot < 0) {
                                    selectedSlot = ((GameContext) game).world.party.size() - 1;
                                    return;
                                }

                                return;
                            case 5:
                                if (++selectedSlot > ((GameContext) game).world.party.size() - 1) {
                                    selectedSlot = 0;
                                    return;
                                }

                                return;
                            case 6:
                                if (++cursor > Draw.partCount - 1) {
                                    cursor = 0;
                                }

                                ItemUtil.listEquipment(partItems[cursor], itemList);
                                itemList.insertElementAt(new String[]{"卸下装备"}, 0);
                                return;
                            default:
                                return;
                        }
                    } else {

                        switch (key) {
                            // Backing out returns to slot selection at slot 0 and reloads the list
                            // for slot 0 to match the cursor.
                            case -7:
                                selectedPart = -1;
                                scrollOffset = 0;
                                cursor = 0;
                                selectedItem = null;
                                ItemUtil.listEquipment(partItems[cursor], itemList);
                                itemList.insertElementAt(new String[]{"卸下装备"}, 0);
                                return;
                            case -6:
                            case 8:
                                Equipment equipment = (Equipment) ((GameContext) game).world.party.elementAt(selectedSlot);
                                if (scrollOffset + cursor == 0) {
                                    // The unequip row removes the item in the chosen slot by
                                    // calling equip with false and then clearing the slot id. An
                                    // empty slot is left alone.
                                    if (equipment.equipped[selectedPart] != 0) {
                                        selectedItem = ItemUtil.find(equipment.equipped[selectedPart]);
                                        equipment.equip(selectedItem, false);
                                        equipment.equipped[selectedPart] = 0;
                                        selectedPart = -1;
                                        scrollOffset = 0;
                                        cursor = 0;
                                        ItemUtil.listEquipment(partItems[cursor], itemList);
                                        itemList.insertElementAt(new String[]{"卸下装备"}, 0);
                                        return;
                                    }

                                    return;
                                }

                                // Past the unequip row every entry is an Item of the chosen slot's
                                // type.
                                selectedItem = (Item) itemList.elementAt(scrollOffset + cursor);
                                // data[1] must equal the member's profession, unless it is 0,
                                // which any profession may equip.
                                if (selectedItem.data[1] != equipment.profession && selectedItem.data[1] != 0) {
                                    ((GameContext) game).world.runScript(new String[]{"info", "职业错误，无法装备"}, false);
                                    return;
                                }

                                // The required level is the fifth value from the end of data. It
                                // is compared with getStat(0, 0), the number drawDrawEquipment
                                // shows as the member's level.
                                if (selectedItem.data[selectedItem.data.length - 5] > equipment.getStat(0, 0)) {
                                    ((GameContext) game).world.runScript(new String[]{"info", "等级不足，无法装备"}, false);
                                    return;
                                }

                                // After equipping, focus returns to slot selection with the list
                                // for slot 0 loaded.
                                equipment.equip(selectedItem, true);
                                selectedPart = -1;
                                scrollOffset = 0;
                                cursor = 0;
                                ItemUtil.listEquipment(partItems[cursor], itemList);
                                itemList.insertElementAt(new String[]{"卸下装备"}, 0);
                                return;
                            case 1:
                                // Moving up scrolls the window when the cursor is on the top row
                                // and rows are hidden above. Otherwise the cursor moves up,
                                // stopping at 0.
                                if (cursor == 0 && scrollOffset > 0) {
                                    --scrollOffset;
                                } else {
                                    cursor = --cursor < 0 ? 0 : cursor;
                                }
                                textScroll = -20;
                                return;
                            case 6: {
                                // lastRow is the bottom visible row of rectangle 1. With 5 rows
                                // (lastRow 4) and 8 entries, the cursor goes 0 to 4 and then
                                // scrollOffset goes 1 to 3. With 3 entries the cursor stops at 2.
                                int lastRow = mainAnim.rectHeight(mainAnim.getAction(), 1) / 20 - 1;
                                if (cursor == lastRow && scrollOffset + cursor < itemList.size() - 1) {
                                    ++scrollOffset;
                                } else if (itemList.size() > lastRow) {
                                    cursor = ++cursor > lastRow ? lastRow : cursor;
                                } else {
                                    cursor = ++cursor > itemList.size() - 1 ? itemList.size() - 1 : cursor;
                                }
                                textScroll = -20;
                                return;
                            }
                            default:
                                return;
                        }
                    }
                }
                case STATE_ITEMS: {
                    // The three tabs list types 0 to 7, slot types 10 to 14, and type 30.
                    // selectedPart indexes this array.
                    short[][] itemTypes = new short[][]{{0, 1, 2, 3, 4, 5, 6, 7}, {10, 11, 12, 13, 14}, {30}};
                    // Without subMenuActive, focus is on the tabs. Keys 2 and 5 wrap the tab
                    // within 0 to 2 and reload its list from the top.
                    if (!subMenuActive) {
                        switch (key) {
                            case -7:
                                inMenu = true;
                                menuIndex = 2;
                                return;
                            case -6:
                            case 8:
                                subMenuActive = true;
                                return;
                            case 2:
                                if (--selectedPart < 0) {
                                    selectedPart = 2;
                                }
                                scrollOffset = 0;
                                cursor = 0;
                                textScroll = -20;
                                ItemUtil.listItems(itemTypes[selectedPart], itemList, 0);
                                return;

                            case 5:
                                if (++selectedPart > 2) {
                                    selectedPart = 0;
                                }
                                scrollOffset = 0;
                                cursor = 0;
                                textScroll = -20;
                                ItemUtil.listItems(itemTypes[selectedPart], itemList, 0);
                                return;
                        }
                        return;
                    } else {
                        switch (key) {
                            case -7:
                                // Backing out of the list returns focus to the tabs and keeps the
                                // current tab and position.
                                subMenuActive = false;
                                return;
                            case -6:
                            case 8:
                                // Only tab 0 items can be used, and only when the list is not
                                // empty.
                                if (selectedPart == 0 && itemList.size() > 0) {
                                    selectedItem = (Item) itemList.elementAt(scrollOffset + cursor);
                                    switch (selectedItem.type) {
                                        case 0:
                                        case 2:
                                            Equipment member = (Equipment) ((GameContext) game).world.party.elementAt(selectedSlot);
                                            // A member with disabled set may still use type 2
                                            // items, but not type 0.
                                            if (member.disabled && selectedItem.type != 2) {
                                                ((GameContext) game).world.runScript(new String[]{"info", "无法使用！"}, false);
                                                return;
                                            }

                                            // The first bar is getStat(3, 0) against getStat(2,
                                            // 3), as drawEquipment draws it. A type 0 item with
                                            // data[2] non-zero and data[3] zero is refused when
                                            // that bar is full.
                                            if (member.getStat(3, 0) >= member.getStat(2, 3)
                                                    && selectedItem.data[2] != 0
                                                    && selectedItem.data[3] == 0
                                                    && selectedItem.type == 0) {
                                                ((GameContext) game).world.runScript(new String[]{"info", "无法使用！"}, false);
                                                return;
                                            }

                                            // The same check applies to the second bar, getStat(5,
                                            // 0) against getStat(4, 3), for type 0 items with only
                                            // data[3] set.
                                            if (member.getStat(5, 0) >= member.getStat(4, 3)
                                                    && selectedItem.data[2] == 0
                                                    && selectedItem.data[3] != 0
                                                    && selectedItem.type == 0) {
                                                ((GameContext) game).world.runScript(new String[]{"info", "无法使用！"}, false);
                                                return;
                                            }

                                            // A type 0 item with both data[2] and data[3] set is
                                            // refused only when both bars are full.
                                            if (member.getStat(5, 0) >= member.getStat(4, 3)
                                                    && member.getStat(3, 0) >= member.getStat(2, 3)
                                                    && selectedItem.data[2] != 0
                                                    && selectedItem.data[3] != 0
                                                    && selectedItem.type == 0) {
                                                ((GameContext) game).world.runScript(new String[]{"info", "无法使用！"}, false);
                                                return;
                                            }

                                            // One unit is applied to the member and removed from
                                            // stock, then tab 0 is listed again.
                                            member.useItem(selectedItem);
                                            ItemUtil.addItem(selectedItem.id, -1);
                                            selectedItem = null;
                                            ItemUtil.listItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
                                            // If the list shrank past the highlight, the view
                                            // moves up one row: the window scrolls back if
                                            // scrolled, otherwise the cursor steps up. For
                                            // example, with 3 entries and cursor 2, using the last
                                            // unit of entry 2 leaves 2 entries and cursor 1.
                                            if (itemList.size() <= cursor + scrollOffset) {
                                                if (scrollOffset != 0) {
                                                    --scrollOffset;
                                                    return;
                                                }
                                                cursor--;
                                                return;
                                            }

                                            return;
                                        case 1:
                                        case 3:
                                        case 6:
                                            // Types 1, 3 and 6 are applied to every party member,
                                            // but only one unit is consumed in total. The view
                                            // then returns to the top of the list. Other types do
                                            // nothing.
                                            for (int memberIndex = 0; memberIndex < ((GameContext) game).world.party.size(); ++memberIndex) {
                                                ((Equipment) ((GameContext) game).world.party.elementAt(memberIndex)).useItem(selectedItem);
                                            }

                                            ItemUtil.addItem(selectedItem.id, -1);
                                            selectedItem = null;
                                            ItemUtil.listItems(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
                                            scrollOffset = 0;
                                            cursor = 0;
                                            return;
                                    }
                                    return;
                                }
                                return;
                            case 1:
                                if (cursor == 0 && scrollOffset > 0) {
                                    --scrollOffset;
                                } else {
                                    cursor = --cursor < 0 ? 0 : cursor;
                                }
                                textScroll = -20;
                                return;
                            // Members can be switched while in the list. The list is not reloaded.
                            case 2:
                                if (--selectedSlot < 0) {
                                    selectedSlot = ((GameContext) game).world.party.size() - 1;
                                    return;
                                }

                                return;
                            case 5:
                                if (++selectedSlot > ((GameContext) game).world.party.size() - 1) {
                                    selectedSlot = 0;
                                    return;
                                }
                                return;
                            case 6: {
                                int lastRow = mainAnim.rectHeight(mainAnim.getAction(), 0) / 20 - 1;
                                if (cursor == lastRow && scrollOffset + cursor < itemList.size() - 1) {
                                    ++scrollOffset;
                                } else if (itemList.size() > lastRow) {
                                    cursor = ++cursor > lastRow ? lastRow : cursor;
                                } else {
                                    cursor = ++cursor > itemList.size() - 1 ? itemList.size() - 1 : cursor;
                                }
                                textScroll = -20;
                                return;
                            }
                            default:
                                return;
                        }
                    }
                }
                case STATE_SKILLS:
                    // With no skill chosen, keys move through the list, and selecting sets
                    // selectedItem, which makes paint show the upgrade sheet.
                    if (selectedItem == null) {
                        switch (key) {
                            case -7:
                                inMenu = true;
                                return;
                            case -6:
                            case 8:
                                if (itemList.size() == 0) {
                                    return;
                                }

                                selectedItem = (Item) itemList.elementAt(scrollOffset + cursor);
                                return;
                            case 1:
                                if (cursor == 0 && scrollOffset > 0) {
                                    --scrollOffset;
                                } else {
                                    cursor = --cursor < 0 ? 0 : cursor;
                                }

                                textScroll = -20;
                                return;
                            // Switching members reloads that member's skills and resets the list
                            // position and text scroll.
                            case 2:
                                if (--selectedSlot < 0) {
                                    selectedSlot = ((GameContext) game).world.party.size() - 1;
                                }

                                ItemUtil.listSkills(((Equipment) ((GameContext) game).world.party.elementAt(selectedSlot)).skills, itemList, 0);
                                cursor = 0;
                                scrollOffset = 0;
                                textScroll = -20;
                                return;
                            case 5:
                                if (++selectedSlot > ((GameContext) game).world.party.size() - 1) {
                                    selectedSlot = 0;
                                }

                                ItemUtil.listSkills(((Equipment) ((GameContext) game).world.party.elementAt(selectedSlot)).skills, itemList, 0);
                                cursor = 0;
                                scrollOffset = 0;
                                textScroll = -20;
                                return;
                            case 6: {
                                int lastRow = mainAnim.rectHeight(mainAnim.getAction(), 0) / 20 - 1;
                                if (cursor == lastRow && scrollOffset + cursor < itemList.size() - 1) {
                                    ++scrollOffset;
                                } else if (itemList.size() > lastRow) {
                                    cursor = ++cursor > lastRow ? lastRow : cursor;
                                } else {
                                    cursor = ++cursor > itemList.size() - 1 ? itemList.size() - 1 : cursor;
                                }

                                textScroll = -20;
                                return;
                            }
                        }
                    } else {
                        switch (key) {
                            case -7:
                                selectedItem = null;
                                return;

                            case -6:
                            case 8: {
                                // The level needed is read from the next level's entry, fifth
                                // value from its end. The current skill's last four values are
                                // current level, maximum level, next id and cost, in that order.
                                short requiredLevel = ItemUtil.find(selectedItem.data[selectedItem.data.length - 2]).data[ItemUtil
                                        .find(selectedItem.data[selectedItem.data.length - 2]).data.length - 5];
                                short currentLevel = selectedItem.data[selectedItem.data.length - 4];
                                short maxLevel = selectedItem.data[selectedItem.data.length - 3];
                                short nextId = selectedItem.data[selectedItem.data.length - 2];
                                short cost = selectedItem.data[selectedItem.data.length - 1];
                                Equipment member = (Equipment) ((GameContext) game).world.party.elementAt(selectedSlot);
                                // Checks run in order: maximum level, member level, then money.
                                // The first failure shows an info message and changes nothing.
                                if (currentLevel == maxLevel) {
                                    ((GameContext) game).world.runScript(new String[]{"info", "已达到最高等级！"}, false);
                                    return;
                                }

                                if (requiredLevel > member.getStat(0, 0)) {
                                    ((GameContext) game).world.runScript(new String[]{"info",
                                            "等级不足！\\n需要" + requiredLevel + "级"}, false);
                                    return;
                                }

                                // For example, with 500 money and a cost of 200 the upgrade goes
                                // ahead and leaves 300.
                                if (cost > ((GameContext) game).world.money) {
                                    ((GameContext) game).world.runScript(new String[]{"info", "金钱不足！"}, false);
                                    return;
                                }

                                ((GameContext) game).world.money -= cost;

                                // Replaces the skill's id with the next level's id in the member's
                                // skills array, scanning up to the first 0 entry, and relists the
                                // skills. The sheet then closes.
                                for (int skillIndex = 0; skillIndex < member.skills.length && member.skills[skillIndex] != 0; ++skillIndex) {
                                    if (member.skills[skillIndex] == selectedItem.id) {
                                        member.skills[skillIndex] = nextId;
                                        ItemUtil.listSkills(member.skills, itemList, 0);
                                        break;
                                    }
                                }

                                selectedItem = null;
                                return;
                            }
                        }
                    }

                    return;
                case STATE_QUESTS:
                    switch (key) {
                        case -7:
                            inMenu = true;
                            return;
                        case 1:
                            if (cursor == 0 && scrollOffset > 0) {
                                scrollOffset--;
                            } else {
                                cursor = --cursor < 0 ? 0 : cursor;
                            }
                            textScroll = -20;
                            return;
                        // Keys 2 and 5 wrap the quest tab within 0 to 4, so quests.groups must
                        // hold at least five groups.
                        case 2:
                            selectedPart--;
                            if (selectedPart < 0) {
                                selectedPart = 4;
                            }
                            scrollOffset = 0;
                            cursor = 0;
                            return;
                        case 5:
                            selectedPart++;
                            if (selectedPart >= 5) {
                                selectedPart = 0;
                            }
                            scrollOffset = 0;
                            cursor = 0;
                            return;
                        case 6: {
                            // The same scroll or clamp rule is used as in the item lists, applied
                            // to the tab's quest ids.
                            int lastRow = mainAnim.rectHeight(mainAnim.getAction(), 0) / 20 - 1;

                            if (cursor == lastRow && scrollOffset + cursor < ((GameContext) game).quests.groups[selectedPart].length - 1) {
                                scrollOffset++;
                            } else if (((GameContext) game).quests.groups[selectedPart].length > lastRow) {
                                cursor = ++cursor > lastRow ? lastRow : cursor;
                            } else {
                                cursor = ++cursor > ((GameContext) game).quests.groups[selectedPart].length - 1 ? ((GameContext) game).quests.groups[selectedPart].length - 1 : cursor;
                            }
                            textScroll = -20;
                            return;
                        }
                    }
                    return;
                // On the system menu, scrollOffset is the highlighted row, and keys 1 and 6 clamp
                // it to 0 to 4 without wrapping.
                case STATE_MENU:
                    switch (key) {
                        case -7:
                            inMenu = true;
                            return;

                        case -6:
                        case 8:
                            switch (scrollOffset) {
                                case 0: {
                                    // Saving writes slot 1 with the current scene id and reports
                                    // the result through an info script.
                                    boolean success = ((GameContext) game).world.save(1, ((GameContext) game).scene.id);
                                    ((GameContext) game).world.runScript(new String[]{"info", success ? "存档成功" : "无法存档"}, false);
                                    return;
                                }

                                // Loading runs trigger 362 first and then loads slot 1.
                                case 1: {
                                    ((GameContext) game).world.runScript(new String[]{"trigger", "362"}, false);
                                    ((GameContext) game).world.load(1);
                                    return;
                                }

                                case 2:
                                    // The current volume is saved so that backing out of the
                                    // volume page can restore it.
                                    Draw.savedVolume = Draw.volume;
                                    mode = 12;
                                    return;

                                case 3:
                                    game.openHelp(true);
                                    return;

                                case 4:
                                    // Mode 13 is the quit confirmation page.
                                    mode = 13;
                                    return;
                            }
                            return;

                        case 1: {
                            scrollOffset--;
                            if (scrollOffset < 0) {
                                scrollOffset = 0;
                            }
                            return;
                        }

                        case 6: {
                            scrollOffset++;
                            if (scrollOffset >= 5) {
                                scrollOffset = 4;
                            }
                            return;
                        }

                        default:
                            return;
                    }

                case 10:
                    return;
                case 11:
                    return;
                // Volume runs from 0 to 9, and the audio volume is ten times that, 0 to 90.
                case 12:
                    switch (key) {
                        case -6:
                        case 8:
                            // Confirm keeps the volume chosen and calls applySound with 0 when
                            // muted, otherwise 1, then returns to the system menu.
                            if (Draw.volume == 0) {
                                Draw.applySound(true, game, 0);
                            } else {
                                Draw.applySound(true, game, 1);
                            }
                            mode = STATE_MENU;
                            return;

                        case -7:
                            // Backing out restores the volume saved on entry; for example 5 gives
                            // an audio volume of 50. If audio is muted and that volume is above 0,
                            // it unmutes and restarts savedTrack. If the volume is 0, it mutes and
                            // stops.
                            Draw.volume = Draw.savedVolume;
                            game.audio.setVolume(Draw.savedVolume * 10);
                            if (game.audio.isMuted() && Draw.savedVolume > 0) {
                                game.audio.setMuted(false);
                                game.audio.play(savedTrack, savedLoops);
                            } else if (Draw.volume <= 0) {
                                game.audio.setMuted(true);
                                game.audio.stop();
                            }
                            mode = STATE_MENU;
                            return;

                        case 2:
                            // Lowering stops at 0. Once the volume is 0, audio that is not yet
                            // muted is muted and paused.
                            if (Draw.volume > 0) {
                                Draw.volume--;
                                game.audio.setVolume(Draw.volume * 10);
                            }
                            if (Draw.volume <= 0 && !game.audio.isMuted()) {
                                game.audio.setMuted(true);
                                game.audio.pause();
                                return;
                            }
                            return;

                        case 5:
                            // Raising stops at 9. Any press while muted unmutes and restarts
                            // savedTrack with savedLoops.
                            if (Draw.volume < 9) {
                                Draw.volume++;
                                game.audio.setVolume(Draw.volume * 10);
                            }
                            if (game.audio.isMuted()) {
                                game.audio.setMuted(false);
                                game.audio.play(savedTrack, savedLoops);
                            }
                            return;
                    }
                    return;

                case 13:
                    switch (key) {
                        // Only -6 confirms quitting here; key 8 does nothing on this page.
                        case -6:
                            ((GameContext) game).quit();
                            return;
                        case -7:
                            mode = STATE_MENU;
                            return;
                        default:
                            return;
                    }
            }
        }
    }

    /**
     * Key releases are ignored.
     */
    public final void onKeyReleased(int code) {
    }

    /**
     * Draws one member at (x, y) using mainAnim action 1, and leaves action 1 selected, so callers
     * must restore their own action. It draws the member animation, level, three bars with labels
     * and fractions, and four stats. When subMenuActive is set and focus is in a page, it adds two
     * swaying arrows.
     */
    private void drawEquipment(Graphics g, Equipment equip, int slotIndex, int x, int y) {
        mainAnim.setAction(1);

        // 计算血条宽度
        int hpCurrent = equip.getStat(3, 0);
        int hpMax = equip.getStat(2, 3);
        // Each bar width is the integer percentage of current over maximum, scaled to the image
        // width, so maximums must be non-zero. For example, 37 of 120 gives 30 percent, which is
        // 15 pixels of a 50-pixel bar.
        int hpBarWidth = (hpCurrent * 100 / hpMax) * hpBarImage.getWidth() / 100;

        // 计算能量条宽度
        int energyCurrent = equip.getStat(5, 0);
        int energyMax = equip.getStat(4, 3);
        int energyBarWidth = (energyCurrent * 100 / energyMax) * energyBarImage.getWidth() / 100;

        // 计算经验条宽度
        int expCurrent = equip.getStat(1, 0);
        // The experience maximum is LevelTable.exp indexed by the member's level, getStat(0, 0).
        int expMax = LevelTable.exp[equip.getStat(0, 0)];
        int expBarWidth = (expCurrent * 100 / expMax) * expBarImage.getWidth() / 100;

        // 渲染队员动画
        slotAnims[slotIndex].draw(g, x + mainAnim.pointX(mainAnim.getAction(), 0), y + mainAnim.pointY(mainAnim.getAction(), 0));

        // 渲染栏位名称
        int labelWidth = labelImage.getWidth();
        // labelImage is eight label rows stacked vertically. Each label clips one row and moves the
        // image up to bring the wanted row into view.
        int labelHeight = labelImage.getHeight() / 8;
        // The first label shows row 0 of labelImage, and the level number is drawn right after it.
        g.setClip(x + mainAnim.pointX(mainAnim.getAction(), 1), y + mainAnim.pointY(mainAnim.getAction(), 1), labelWidth, labelHeight);
        g.drawImage(labelImage, x + mainAnim.pointX(mainAnim.getAction(), 1), y + mainAnim.pointY(mainAnim.getAction(), 1), 20);

        // 渲染等级
        Draw.drawNumber(g, digitImage, equip.getStat(0, 0),
                x + labelWidth + mainAnim.pointX(mainAnim.getAction(), 1),
                y + mainAnim.pointY(mainAnim.getAction(), 1),
                digitImage.getWidth() / 13, digitImage.getHeight(), 20);

        // 渲染状态条背景
        g.drawImage(barBackImage, x + mainAnim.pointX(mainAnim.getAction(), 2), y + mainAnim.pointY(mainAnim.getAction(), 2), 20);
        g.drawImage(barBackImage, x + mainAnim.pointX(mainAnim.getAction(), 3), y + mainAnim.pointY(mainAnim.getAction(), 3), 20);
        g.drawImage(expBarBackImage, x + mainAnim.pointX(mainAnim.getAction(), 6), y + mainAnim.pointY(mainAnim.getAction(), 6), 20);

        // 渲染血条
        g.setClip(x + mainAnim.pointX(mainAnim.getAction(), 2), y + mainAnim.pointY(mainAnim.getAction(), 2), hpBarWidth, hpBarImage.getHeight());
        // Clipping the full bar image to the computed width shows only the filled part over
        // barBackImage.
        g.drawImage(hpBarImage, x + mainAnim.pointX(mainAnim.getAction(), 2), y + mainAnim.pointY(mainAnim.getAction(), 2), 20);
        // Each bar label sits one row plus one pixel above its bar. The clip starts labelHeight +
        // 1 above the bar and the image is shifted up labelHeight * 6 + 1, which exposes row 5.
        // The energy and experience labels likewise show rows 6 and 7.
        g.setClip(x + mainAnim.pointX(mainAnim.getAction(), 2), y + mainAnim.pointY(mainAnim.getAction(), 2) - labelHeight - 1, labelWidth, labelHeight);
        g.drawImage(labelImage, x + mainAnim.pointX(mainAnim.getAction(), 2), y + mainAnim.pointY(mainAnim.getAction(), 2) - labelHeight * 6 - 1, 20);

        // 渲染能量条
        g.setClip(x + mainAnim.pointX(mainAnim.getAction(), 3), y + mainAnim.pointY(mainAnim.getAction(), 3), energyBarWidth, energyBarImage.getHeight());
        g.drawImage(energyBarImage, x + mainAnim.pointX(mainAnim.getAction(), 3), y + mainAnim.pointY(mainAnim.getAction(), 3), 20);
        g.setClip(x + mainAnim.pointX(mainAnim.getAction(), 3), y + mainAnim.pointY(mainAnim.getAction(), 3) - labelHeight - 1, labelWidth, labelHeight);
        g.drawImage(labelImage, x + mainAnim.pointX(mainAnim.getAction(), 3), y + mainAnim.pointY(mainAnim.getAction(), 3) - labelHeight * 7 - 1, 20);

        // 渲染经验条
        g.setClip(x + mainAnim.pointX(mainAnim.getAction(), 6), y + mainAnim.pointY(mainAnim.getAction(), 6), expBarWidth, expBarImage.getHeight());
        g.drawImage(expBarImage, x + mainAnim.pointX(mainAnim.getAction(), 6), y + mainAnim.pointY(mainAnim.getAction(), 6), 20);
        g.setClip(x + mainAnim.pointX(mainAnim.getAction(), 6), y + mainAnim.pointY(mainAnim.getAction(), 6) - labelHeight - 1, labelWidth, labelHeight);
        g.drawImage(labelImage, x + mainAnim.pointX(mainAnim.getAction(), 6), y + mainAnim.pointY(mainAnim.getAction(), 6) - labelHeight * 8 - 1, 20);

        // 渲染血量数值
        Draw.drawFractionText(g, digitImage,
                Integer.toString(hpCurrent),
                Integer.toString(hpMax) + (mode == STATE_EDIT_EQUIP ? statDiffs[0] : ""),
                x + mainAnim.pointX(mainAnim.getAction(), 4), y + mainAnim.pointY(mainAnim.getAction(), 4),
                digitImage.getWidth() / 13, digitImage.getHeight());

        // 渲染能量数值
        Draw.drawFractionText(g, digitImage,
                Integer.toString(energyCurrent),
                Integer.toString(energyMax) + (mode == STATE_EDIT_EQUIP ? statDiffs[1] : ""),
                x + mainAnim.pointX(mainAnim.getAction(), 5), y + mainAnim.pointY(mainAnim.getAction(), 5),
                digitImage.getWidth() / 13, digitImage.getHeight());

        // 渲染经验数值
        Draw.drawFraction(g, digitImage, expCurrent, expMax,
                x + mainAnim.pointX(mainAnim.getAction(), 7), y + mainAnim.pointY(mainAnim.getAction(), 7),
                digitImage.getWidth() / 13, digitImage.getHeight());

        // 渲染属性名称
        for (byte i = 0; i < 4; ++i) {
            g.setClip(x + mainAnim.pointX(mainAnim.getAction(), i + 8), y + mainAnim.pointY(mainAnim.getAction(), i + 8), labelWidth, labelHeight);
            // Stat labels 8 to 11 use rows 1 to 4 of labelImage.
            g.drawImage(labelImage, x + mainAnim.pointX(mainAnim.getAction(), i + 8), y + mainAnim.pointY(mainAnim.getAction(), i + 8) - labelHeight * (i + 1), 20);
        }

        // 渲染具体属性值
        Draw.drawDigits(g, digitImage,
                String.valueOf(equip.getStat(6, 0) + equip.getStat(6, 3)) + (mode == STATE_EDIT_EQUIP ? statDiffs[2] : ""),
                x + labelWidth + mainAnim.pointX(mainAnim.getAction(), 8), y + mainAnim.pointY(mainAnim.getAction(), 8) + 2,
                digitImage.getWidth() / 13, digitImage.getHeight(), 20);

        // Each stat shows the sum of getStat(k, 0) and getStat(k, 3) for k from 6 to 9. On the
        // equipment page it is followed by statDiffs[k - 4].
        Draw.drawDigits(g, digitImage,
                String.valueOf(equip.getStat(7, 0) + equip.getStat(7, 3)) + (mode == STATE_EDIT_EQUIP ? statDiffs[3] : ""),
                x + labelWidth + mainAnim.pointX(mainAnim.getAction(), 9), y + mainAnim.pointY(mainAnim.getAction(), 9) + 2,
                digitImage.getWidth() / 13, digitImage.getHeight(), 20);

        Draw.drawDigits(g, digitImage,
                String.valueOf(equip.getStat(8, 0) + equip.getStat(8, 3)) + (mode == STATE_EDIT_EQUIP ? statDiffs[4] : ""),
                x + labelWidth + mainAnim.pointX(mainAnim.getAction(), 10), y + mainAnim.pointY(mainAnim.getAction(), 10) + 2,
                digitImage.getWidth() / 13, digitImage.getHeight(), 20);

        Draw.drawDigits(g, digitImage,
                String.valueOf(equip.getStat(9, 0) + equip.getStat(9, 3)) + (mode == STATE_EDIT_EQUIP ? statDiffs[5] : ""),
                x + labelWidth + mainAnim.pointX(mainAnim.getAction(), 11), y + mainAnim.pointY(mainAnim.getAction(), 11) + 2,
                digitImage.getWidth() / 13, digitImage.getHeight(), 20);

        // 渲染子菜单箭头
        if (subMenuActive && !inMenu) {
            // The sway offset moves one step per call and turns around outside 0 to 3, so it
            // cycles -1, 0, 1, 2, 3, 4, 3 and back down.
            int swayRange = 3;
            swayOffset += swayForward ? 1 : -1;
            if (swayOffset > swayRange) {
                swayForward = false;
            } else if (swayOffset < 0) {
                swayForward = true;
            }

            // The left arrow moves right as the offset grows while the right arrow at point 13
            // moves left, so the pair sway as mirror images.
            int arrowX = x + mainAnim.pointX(mainAnim.getAction(), 12) - arrowFrameWidth / 2 + swayOffset;
            int arrowY = y + mainAnim.pointY(mainAnim.getAction(), 12);
            g.setClip(arrowX, arrowY, arrowFrameWidth, arrowFrameHeight);
            g.drawImage(arrowImage, arrowX - arrowFrameWidth * 2, arrowY, 20);

            arrowX = x + mainAnim.pointX(mainAnim.getAction(), 13) - arrowFrameWidth / 2 - swayOffset;
            arrowY = y + mainAnim.pointY(mainAnim.getAction(), 13);
            g.setClip(arrowX, arrowY, arrowFrameWidth, arrowFrameHeight);
            g.drawImage(arrowImage, arrowX - arrowFrameWidth * 3, arrowY, 20);
        }
    }
}
