package app.cooking;

import app.data.Building;
import app.data.Customer;
import app.data.Event;
import app.data.Mission;
import app.data.Person;
import app.data.Recipe;
import app.data.Venue;

import app.field.PlayfieldView;

import app.util.ArrayUtil;

import game.unit.Contest;
import game.unit.Dish;
import game.unit.Entity;
import game.unit.RecordData;
import game.unit.Tile;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Panel;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.Resource;

/**
 * 菜单与流程屏幕。
 * <p>
 * {@link #mode} 决定菜单种类。
 */
public final class CookingScreen extends Screen {
    private static final int[][] ROW_DATA = {
            {0, 0, 13, 0}, {0, 2, 13, 0}, {3, 2, 3, 1},
            {0, 2, 3, 1}, {0, 2, 3, 1}, {5, 2, 3, 1},
            {0, 2, 3, 1}, {0, 0, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {0, 0, 13, 0}, {0, 2, 13, 0},
            {0, 0, 13, 0}, {0, 0, 13, 0}, {0, 0, 13, 0},
            {0, 0, 13, 0}, {0, 2, 0, 1}, {0, 2, 13, 0},
            {0, 2, 0, 0}, {0, 2, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {0, 2, 13, 0}, {0, 0, 13, 0},
            {14, 2, 13, 0}, {15, 2, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {0, 2, 13, 0}, {8, 0, 13, 0},
            {0, 2, 13, 0}, {0, 0, 13, 0}, {0, 0, 13, 0},
            {0, 0, 13, 0}, {0, 0, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {11, 2, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {11, 2, 13, 0}, {0, 2, 0, 0},
            {0, 2, 13, 0}, {11, 2, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {0, 0, 13, 0}, {0, 2, 13, 0},
            {0, 0, 13, 0}, {0, 2, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {0, 2, 24, 0}, {0, 0, 24, 0},
            {0, 0, 24, 0}, {6, 2, 13, 0}, {11, 2, 13, 0},
            {11, 2, 13, 0}, {0, 0, 14, 0}, {0, 2, 13, 0},
            {0, 0, 24, 0}, {6, 10, 13, 0}, {0, 2, 24, 0},
            {13, 2, 13, 0}, {0, 0, 13, 0}, {11, 2, 13, 0},
            {0, 2, 13, 0}, {0, 2, 13, 0}, {11, 2, 13, 0},
            {2, 2, 13, 1}, {0, 2, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}
    };

    /** 菜单标签文本 */
    private static final String[] menuLabels = {"系统", "保存游戏", "设定变更", "玩法介绍", "高分", "游戏结束", "继续游戏",
                                                "从头开始", "删除存档", "标题画面", "情报", "建筑", "料理 ", "店铺情报", "商品开发", "比赛",
                                                "推荐菜单", "料理一览", "咨询", "食材强化", "购入", "厨师管理", "食材一览", "客层一览", "删除",
                                                "改名", "经营 ", "人事 ", "商品 ", "广告 ", "特殊 "};

    /**
     * limits and prices each hold 11 entries, the same count as statLabels and ROW_WIDTHS.
     */
    private static final int[] limits = {400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 1000000};

    private static final int[] prices = {1, 3000, 300000, 2000, 70000, 100, 20000, 120000, 100000, 300, 100};

    /** 统计面板标签 */
    private static final String[] statLabels = {"最终资金  <0>", "寿司币   <0>枚",
                                                "比赛优胜 <0>种", "排行榜    <0>点", "食材      <0>种", "小计 <0>P",
                                                "最高品质  <0>  ", "最高美味  <0>  ", "客层      <0>种", "来客      <0>人",
                                                "合计 <0>P !!"};

    /**
     * Both values lie within the 11 stat rows, and the last one equals that count.
     */
    private static final int[] groupEnds = {6, 11};

    private static final int[] ROW_WIDTHS = {2, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1};

    /* ------- 设置画面专用静态数据（选项名、选项值、标志位） ------- */
    private static String[] settingNames = {"画面", "速度", "BGM", "效果音", "货币单位", "画面旋转"};
    /**
     * The BGM and sound effect entries have no named options.
     */
    private static String[][] settingOptions = {{"画质优先", "速度优先"}, {"高速", "普通"}, new String[0],
                                                new String[0], {"元", "美元"}, {"自动", "固定"}};
    private static int[] settingFlags = {393216, 458752, 524288, 589824, 655360, 720896};
    private static boolean[] settingCycles = {true, true, false, false, false, false};
    private static int[] settingGroups = {2, 2, 6, 6, 2, 2};

    /** 菜单面板宽度（按样式索引） */
    private static final int[] panelHeights = {82, 75, 42};

    private static int[][] matrixCache = new int[3][3];

    private static Object[] objectPool = new Object[3];

    /** 关联记录 */
    public RecordData anchor;
    public int rowCount;
    public int pageIndex;
    public int pageCount;
    public long amount;
    private int timer;
    private int frame;
    private int[] offsets;
    private int itemCount;
    /** 绘制缩放倍率（以 3 为基数） */
    private int scale;
    private int itemIndex;
    /** 文本面板 */
    private Panel panel;
    /** 菜单行（列0=标签索引, 列1=为 0 时不可选） */
    private int[][] rows;
    private String[] labels;
    private int cursorX;
    private int cursorY;
    private int topIndex;
    private int visibleCount;
    private String[] names;
    private int nameCount;
    private Sprite[] images;
    private int imageIndex;
    private String[] descriptions;
    private long[] scores;
    private long[] bonuses;
    private int scoreStep;
    private int[][][] tables;
    private boolean finished;
    private int waitFrames;
    private boolean confirmed;
    private int[][] cells;
    /** 父屏幕 */
    private CookingScreen parent;
    private float zoom;
    private String title;
    /** 按制表符分割的文本行 */
    private String[] lines;
    private int lineIndex;
    private int lineOffset;
    private int lineCount;
    /** 文本格式化参数 */
    private String formatArg;
    private int answer;
    private Venue venue;
    private Building building;
    private Customer customer;
    private Object context;
    private int[] values;
    private int[] minValues;
    private int[] maxValues;
    /** 各分类的条目（人事、商品、广告、特殊） */
    private int[][] categoryLists;
    private int[][] categoryIds;
    private int[][][] categoryTables;
    private int[] order;
    private int orderCount;
    private Resource[] resources;
    private boolean[] checked;
    private int[] sortKeys;
    private int[] sortOrder;
    /** 返回父屏幕时使用的标记 */
    private int lastKey;
    public int option;
    public int step;
    public Tile tile;
    public Entity entity;
    public Person person;
    public Recipe recipe;
    public Dish dish;
    public Mission mission;
    public Contest contest;
    public Event event;
    public int[] params;
    public Resource resource;
    private int focusIndex = -1;
    private int scrollOffset = 0;
    private int scrollTarget = 0;
    public int resultIndex = -1;
    /** 菜单行高 */
    private int rowHeight = 26;
    private boolean enabled;
    /** 菜单种类 */
    public int mode;
    /** 当前选中项 */
    private int cursor;
    private int baseX;
    private int baseY;

    public CookingScreen() {
        super(4);
        this.enabled = true;
    }

    /**
     * 快捷构造函数，仅指定菜单种类
     *
     * @param mode 菜单种类
     */
    public CookingScreen(int mode) {
        super(4);
        this.mode = mode;
        this.cursor = 0;
        this.enabled = true;
    }

    /**
     * 通用构造函数
     *
     * @param mode  菜单种类
     * @param baseX 附加参数
     * @param baseY 附加参数
     */
    public CookingScreen(int mode, int baseX, int baseY) {
        super(4);
        this.mode = mode;
        this.baseX = baseX;
        this.baseY = baseY;
        this.cursor = 0;
        this.enabled = true;
    }

    /**
     * 按左右键循环切换选项，并通知选项变化。
     */
    private int cycleSelection(int count, int arg, int selection) {
        // An empty option list, such as the BGM and sound effect entries in settingOptions, always
        // yields 0 and sends no change notice.
        if (count <= 0) {
            selection = 0;
        } else {
            if (Input.isPressed(131072)) {
                // Adding count before the modulo keeps the step back from going negative: with
                // count 3, selection 0 becomes 2.
                selection = (selection - 1 + count) % count;
            } else if (Input.isPressed(524288)) {
                selection = (selection + 1) % count;
            }
            // The listener is called on every call with a positive count, even when no key changed
            // the selection.
            this.onSelectionChanged(count, arg, selection);
        }
        return selection;
    }

    /**
     * 登记人物并触发其事件
     */
    private int registerPerson(Person cook) {
        // Side effects happen in order: the person is added to the book, then their flag is set,
        // then their id is stored in scoreBoard slot 9, then their event stat is set. Only after
        // that do the actions run.
        Game.personBook.add(cook);
        Game.stats.flags[1][cook.id] = 1;
        Game.scoreBoard.values[9] = cook.id;
        Game.setStat(cook.eventId, 4);
        if (cook.actions.length > 0) {
            Game.runActions(cook.actions, true, null, null, 0);
        } else {
            // People without actions get one of three notices, chosen by id: id 7 gives 301.
            Game.notify(300 + cook.id % 3);
        }
        return cook.id;
    }

    /**
     * 创建以本屏幕为父屏幕的子屏幕
     */
    private CookingScreen createChild(int mode, int baseX, int baseY, int lastKey) {
        CookingScreen screen = new CookingScreen(mode, baseX, baseY);
        // The child keeps this screen and lastKey so it can return here.
        screen.parent = this;
        screen.lastKey = lastKey;
        return screen;
    }

    /**
     * 以预设文本创建消息屏幕。
     */
    public static CookingScreen fromLabel(int id, String fmt) {
        return createMessage(ArrayUtil.LABELS[id], fmt);
    }

    /**
     * 创建显示格式化文本的消息屏幕。
     */
    public static CookingScreen createWithKey(int id, String fmt, String key) {
        ArrayUtil util = ArrayUtil.getInstance();
        String resolvedLabel;
        // With a null key, fmt is shown as given and is not formatted.
        if (key != null) {
            resolvedLabel = util.format(fmt, key);
        } else {
            resolvedLabel = fmt;
        }
        CookingScreen screen = new CookingScreen();
        screen.formatArg = key;
        screen.mode = 0;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.step = 0;
        // -1 means no answer has been chosen yet.
        screen.answer = -1;
        // The text is split into tab-separated lines for stepping, while the panel gets the whole
        // resolved text.
        screen.lines = ralrarex.android.util.StringUtil.split(resolvedLabel, "\t");
        screen.lineIndex = 0;
        screen.panel = buildPanel(172, 60, 3000, Graphics.rgb(7, 7, 7), 4, resolvedLabel);
        return screen;
    }

    /**
     * 创建初始光标位于第二项的对话屏幕
     */
    public static CookingScreen createLocked(String key, String fmt, int lastKey) {
        CookingScreen screen = createWith(key, fmt);
        // The dialog opens with the second item selected.
        screen.cursor = 1;
        return screen;
    }

    /**
     * 创建固定尺寸的文本面板。
     */
    private static Panel buildPanel(int x, int y, int duration, int color, int align, String text) {
        Panel panel = new Panel();
        panel.setSize(172.0F, 60.0F);
        panel.setDuration(3000);
        panel.setColor(color);
        panel.setAlign(4);
        if (text != null) {
            panel.setText(text);
        }
        return panel;
    }

    /**
     * 绘制菜单项列表（显示光标箭头）
     */
    private void drawFrame(Graphics g, int offset) {
        // The offset is used as the panel style index, and the cursor arrow is enabled.
        drawRows(g, offset, true);
    }

    /**
     * 在固定位置绘制数值
     */
    private void drawIcon(Graphics g, int index, int y, int value) {
        Game.drawStat(g, 25, (long) value, 145, y, 2, 4);
    }


    /**
     * 绘制菜单面板及各行（含光标、新内容标记）
     */
    private void drawRows(Graphics g, int index, boolean bottom) {
        // Rows are spaced one pixel less than their height, so neighbouring rows overlap by one
        // pixel.
        int stepHeight = this.rowHeight - 1;
        // Example: 4 rows at rowHeight 26 give 4 * 25 + 3 = 103.
        int height = this.rows.length * stepHeight + 3;
        int width = panelHeights[index];

        int frameX = g.getOriginX();
        int westBoundX = 0;
        int frameY = g.getOriginY();
        int boundY = 0;
        // A panel that would pass the right display edge is shifted left by the overflow. Example:
        // origin 200, width 82, display 240 gives -42. Panels are only moved left or up, never
        // right or down.
        if (frameX + width > Display.getWidth()) {
            westBoundX = Display.getWidth() - width - frameX;
        }
        if (frameY + height > Display.getHeight()) {
            boundY = Display.getHeight() - height - frameY;
        }


        g.setColor(Graphics.rgb(32, 32, 32));
        // Sizes use scale as a multiple of one third, so scale 3 draws at full size.
        g.fillRect(westBoundX, boundY, this.scale * width / 3, this.scale * height / 3);
        g.setColor(Graphics.rgb(149, 76, 11));
        g.fillRect(westBoundX, boundY, (width - 1) * this.scale / 3, (height - 1) * this.scale / 3);
        g.setColor(Graphics.rgb(87, 44, 23));
        g.fillRect(westBoundX, boundY, (width - 1) * this.scale / 3, 0.0F);
        for (int row = 0; row < this.rows.length; row++) {
            int[] item = this.rows[row];
            // Slot sprites are scaled in thousandths, with 3 as full size: scale 3 gives 1000,
            // scale 2 gives 666.
            int slotScale = this.scale * 1000 / 3;
            // Each style index owns two consecutive slot frames. The cursor row uses the second
            // one.
            int slotFrame = index * 2;
            if (row == this.cursor) {
                slotFrame++;
            }
            Game.drawSlot(g, westBoundX + 1, boundY + 1 + stepHeight * row, Game.screen.sprites[18], Game.screen.palette,
                          slotFrame, slotScale, slotScale, -1, this.rowHeight);
            int txtStartX = westBoundX + 10;
            if (index == 0) {
                txtStartX += 10;
            }
            int rowTop = boundY + 5 + stepHeight * row;
            // Rows 24 high have their text and icon raised by one pixel.
            if (this.rowHeight == 24) {
                rowTop -= 1;
            }
            int textY = rowTop + 3;
            String text = ralrarex.android.util.TextUtil.localize(menuLabels[item[0]]).trim();
            int textX;
            if (this.mode == 2) {
                // Only labels 10, 0, 12, 20, 18 and 26 get their own icon. Label 11 and every
                // other label use icon 0.
                int iconIndex = item[0] == 10 ? 4 : (item[0] == 0 ? 5 : (item[0] == 11 ? 0 : (item[0] == 12 ? 2 : (item[0] == 20 ? 6 : (item[0] == 18 ? 3 : (item[0] == 26 ? 1 : 0))))));
                if (this.rowHeight == 26) {
                    ArrayUtil.drawTile(g, txtStartX - 16, rowTop - 1, Game.screen.sprites[14], iconIndex, 19, 19);
                } else {
                    ArrayUtil.drawTile(g, txtStartX - 16, rowTop + 0, Game.screen.sprites[14], iconIndex, 17, 17);
                }
                textX = westBoundX + width / 2 + 9;
                PlayfieldView
                        .drawItemFlags(g, 8, westBoundX, boundY + row * stepHeight, width, stepHeight, 0x20000 | row);
            } else {
                if (this.mode == 16) {
                    textX = txtStartX - 4;
                } else if (this.mode == 69) {
                    textX = txtStartX - 6;
                } else {
                    textX = txtStartX;
                }
                PlayfieldView
                        .drawItemFlags(g, 9, westBoundX, boundY + row * stepHeight, width, stepHeight, 0x20000 | row);
            }
            // In mode 6, labels 27 to 30 read categoryLists[0] to [3], so that mode needs at least
            // four category lists.
            if (this.mode == 6 && item[0] == 27) {
                text += localizeWithCount(" <0>件", pad(this.categoryLists[0].length, 2));
            }
            if (this.mode == 6 && item[0] == 28) {
                text += localizeWithCount(" <0>件", pad(this.categoryLists[1].length, 2));
            }
            if (this.mode == 6 && item[0] == 29) {
                text += localizeWithCount(" <0>件", pad(this.categoryLists[2].length, 2));
            }
            if (this.mode == 6 && item[0] == 30) {
                text += localizeWithCount(" <0>件", pad(this.categoryLists[3].length, 2));
            }
            // The cursor row's text is lifted one pixel.
            if (row == this.cursor) {
                textY -= 1;
            }
            // Grey for unselectable rows wins over the white cursor colour, so a disabled row
            // under the cursor still draws grey.
            if (item[1] == 0) {
                g.setColor(Graphics.rgb(128, 128, 128));
            } else if (row != this.cursor) {
                g.setColor(Graphics.rgb(0, 0, 0));
            } else {
                g.setColor(Graphics.rgb(255, 255, 255));
            }
            if (this.mode == 2) {
                g.drawString(text, textX, textY, 2);
            } else {
                g.drawString(text, textX, textY);
            }
            boolean hasBadge = false;
            if (item[0] == 11) {
                // Every badge loop stops at the first hit. Because they share hasBadge, once one
                // check succeeds the later checks do not run.
                for (int k = 0; k < Game.buildings.length && !hasBadge; k++) {
                    if (Game.buildings[k] != null) {
                        hasBadge = Game.buildings[k].active;
                    }
                }
            }
            if (item[0] == 20) {
                for (int k = 0; k < Game.customers.length && !hasBadge; k++) {
                    if (Game.customers[k] != null) {
                        hasBadge = Game.customers[k].satisfied && Game.customers[k].stock > 0;
                    }
                }
            }
            if (item[0] == 18) {
                for (int k = 0; k < Game.missions.length && !hasBadge; k++) {
                    if (Game.missions[k] != null) {
                        hasBadge = Game.missions[k].completed;
                    }
                }
            }
            if (this.mode == 6 && item[0] == 27) {
                for (int k = 0; k < Game.missions.length && !hasBadge; k++) {
                    // The mode 6 category badges test mission kinds 0, 2, 3 and 4 for labels 27 to
                    // 30.
                    if (Game.missions[k] != null && Game.missions[k].kind == 0) {
                        hasBadge = Game.missions[k].completed;
                    }
                }
            }
            if (this.mode == 6 && item[0] == 28) {
                for (int k = 0; k < Game.missions.length && !hasBadge; k++) {
                    if (Game.missions[k] != null && Game.missions[k].kind == 2) {
                        hasBadge = Game.missions[k].completed;
                    }
                }
            }
            if (this.mode == 6 && item[0] == 29) {
                for (int k = 0; k < Game.missions.length && !hasBadge; k++) {
                    if (Game.missions[k] != null && Game.missions[k].kind == 3) {
                        hasBadge = Game.missions[k].completed;
                    }
                }
            }
            if (this.mode == 6 && item[0] == 30) {
                for (int k = 0; k < Game.missions.length && !hasBadge; k++) {
                    if (Game.missions[k] != null && Game.missions[k].kind == 4) {
                        hasBadge = Game.missions[k].completed;
                    }
                }
            }
            if (item[0] == 26 || item[0] == 15) {
                for (int k = 0; k < Game.events.length && !hasBadge; k++) {
                    if (Game.events[k] != null) {
                        hasBadge = Game.events[k].triggered;
                    }
                }
            }

            if (hasBadge) {
                Game.screen.drawBadge(g, txtStartX - 18, rowTop - 1, 20);
            }
            // The arrow is drawn only when the caller asks for it and this screen has focus.
            if (row == this.cursor && bottom && ArrayUtil.isFocused(this)) {
                int arrowOffset = 0;
                // Style 2 pushes the right-side arrow 3 pixels further out.
                if (index == 2) {
                    arrowOffset = 3;
                }
                // Panels near the left edge get the arrow on their right. Others get it on their
                // left. The continue skips the left-side arrow.
                if (westBoundX < 120) {
                    Game.screen.sprites[6]
                            .draw(g, arrowOffset + (westBoundX + 1 + width + 1), boundY + 5 + stepHeight * row + 8,
                                  Game.screen.palette);
                    continue;
                }
                Game.screen.sprites[7].draw(g, westBoundX - 2, boundY + 5 + stepHeight * row + 8,
                                            Game.screen.palette);
            }
        }
    }
}
