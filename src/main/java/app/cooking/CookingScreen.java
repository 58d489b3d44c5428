package app.cooking;

import app.core.ArrayUtil;
import app.data.Building;
import app.data.Category;
import app.data.Customer;
import app.data.DemographicTables;
import app.data.Event;
import app.data.Mission;
import app.data.Person;
import app.data.Recipe;
import app.data.Venue;
import app.field.Drawable;
import app.field.PlayfieldView;
import dialog.NameInputDialog;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Entity;
import game.unit.GridPosition;
import game.unit.OrderRecord;
import game.unit.RecordData;
import game.unit.ResultEntry;
import game.unit.Tile;
import game.unit.Unit;
import game.unit.Unit2;
import java.lang.reflect.Array;
import ralrarex.android.anim.Easing;
import ralrarex.android.component.ButtonSkin;
import ralrarex.android.component.Screen;
import ralrarex.android.component.TouchEvent;
import ralrarex.android.io.SaveStore;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Device;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Feedback;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.Panel;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.Sound;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StringUtil;
import ralrarex.android.util.Sync;
import ralrarex.android.view.Layer;
import ralrarex.app.config.AppConfig;


/**
 * 菜单与流程屏幕。
 * <p>
 * {@link #mode2} 决定菜单种类。
 */
public final class CookingScreen extends GameForm {
    private static final int[][] ROW_DATA = {
            {0, 0, 13, 0}, {0, 2, 13, 0}, {3, 2, 3, 1},
            {0, 2, 3, 1}, {0, 2, 3, 1}, {5, 2, 3, 1},
            {0, 2, 3, 1}, {0, 0, 13, 0}, {0, 2, 13, 0},
            {0, 2, 13, 0}, {0, 0, 13, 0}, {0, 2, 13, 0},
            {0, 0, 13, 0}, {0, 0, 13, 0}, {0, 0, 13, 0},
            {0, 0, 13, 0}, {0, 2, 0, 1}, {0, 2, 13, 0},
            {0, 2, 0, 0}, {17, 2, 13, 0}, {0, 2, 13, 0},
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
    public int rowCount;
    public int pageIndex;
    public int pageCount;
    public long amount;
    private int frameCounter;
    private int frame;
    private int[] offsets;
    private int itemCount;
    /** 绘制缩放倍率（以 3 为基数） */
    private int itemIndex;
    /** 文本面板 */
    private Panel panel;
    /** 菜单行（列0=标签索引, 列1=为 0 时不可选） */
    private int[][] cellRanges;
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
    /** 按制表符分割的文本行 */
    private String[] fields;
    private int fieldIndex;
    private int lineOffset;
    private int lineCount;
    /** 文本格式化参数 */
    private String archiveKey;
    private int answer;
    private Venue venue;
    public Customer customer;
    private Object context;
    private int[] values;
    private int[] minValues;
    private int[] maxValues;
    /** 各分类的条目（人事、商品、广告、特殊） */
    private int[][] choices;
    private int[][][] categoryTables;
    private int[] order;
    private int orderCount;
    private SpriteSheet[] resources;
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
    public Venue contest;
    public Event event;
    public SpriteSheet resource;
    private int focusIndex = -1;
    private int scrollOffset = 0;
    private int scrollTarget = 0;
    public int resultIndex = -1;
    /** 菜单行高 */
    private int rowHeight = 26;
    private boolean enabled;
    /** 菜单种类 */
    public int mode2;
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
        this.mode2 = mode;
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
        this.mode2 = mode;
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
            if (componentInfo.isPressed(InputManager.KEY_UP)) {
                // Adding count before the modulo keeps the step back from going negative: with
                // count 3, selection 0 becomes 2.
                selection = (selection - 1 + count) % count;
            } else if (componentInfo.isPressed(InputManager.KEY_DOWN)) {
                selection = (selection + 1) % count;
            }
            // The listener is called on every call with a positive count, even when no key changed
            // the selection.
            this.setValue(arg, selection);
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
        ArrayUtil.staff.add(cook);
        ArrayUtil.record.charaFlags[1][cook.id] = 1;
        ArrayUtil.saves.ints[9] = cook.id;
        ArrayUtil.setStat(cook.eventId, 4);
        if (cook.actionsA.length > 0) {
            ArrayUtil.runActions(cook.actionsA, true, null, null, 0);
        } else {
            // People without actions get one of three notices, chosen by id: id 7 gives 301.
            ArrayUtil.playEvent(300 + cook.id % 3);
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
        return createMessage(ArrayUtil.eventMessages[id], fmt);
    }

    /**
     * 创建显示格式化文本的消息屏幕。
     */
    public static CookingScreen createWithKey(int id, String fmt, String key) {
        ArrayUtil util = ArrayUtil.getInstance();
        String resolvedLabel;
        // With a null key, fmt is shown as given and is not formatted.
        if (key != null) {
            resolvedLabel = StringUtil.format(fmt, key);
        } else {
            resolvedLabel = fmt;
        }
        CookingScreen screen = new CookingScreen();
        screen.archiveKey = key;
        screen.mode2 = 0;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.step = 0;
        // -1 means no answer has been chosen yet.
        screen.answer = -1;
        // The text is split into tab-separated lines for stepping, while the panel gets the whole
        // resolved text.
        screen.fields = ralrarex.android.util.StringUtil.split(resolvedLabel, "\t");
        screen.fieldIndex = 0;
        // No further text block: the screen ends after its last page.
        screen.archiveSlot = -1;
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
        ArrayUtil.drawNumber(g, 25, (long) value, 145, y, 2, 4);
    }


    /**
     * 绘制菜单面板及各行（含光标、新内容标记）
     */
    private void drawRows(Graphics g, int index, boolean bottom) {
        // Rows are spaced one pixel less than their height, so neighbouring rows overlap by one
        // pixel.
        int stepHeight = this.rowHeight - 1;
        // Example: 4 rows at rowHeight 26 give 4 * 25 + 3 = 103.
        int height = this.cellRanges.length * stepHeight + 3;
        int width = panelHeights[index];

        int frameX = g.getTranslateX();
        int westBoundX = 0;
        int frameY = g.getTranslateY();
        int boundY = 0;
        // A panel that would pass the right display edge is shifted left by the overflow. Example:
        // origin 200, width 82, display 240 gives -42. Panels are only moved left or up, never
        // right or down.
        if (frameX + width > screen.getWidthPercent()) {
            westBoundX = screen.getWidthPercent() - width - frameX;
        }
        if (frameY + height > screen.getHeightPercent()) {
            boundY = screen.getHeightPercent() - height - frameY;
        }


        g.setColor(Graphics.rgb(32, 32, 32));
        // Sizes use scale as a multiple of one third, so scale 3 draws at full size.
        g.fillRect(westBoundX, boundY, this.frameCounter * width / 3, this.frameCounter * height / 3);
        g.setColor(Graphics.rgb(149, 76, 11));
        g.fillRect(westBoundX, boundY, (width - 1) * this.frameCounter / 3, (height - 1) * this.frameCounter / 3);
        g.setColor(Graphics.rgb(87, 44, 23));
        g.fillRect(westBoundX, boundY, (width - 1) * this.frameCounter / 3, 0.0F);
        for (int row = 0; row < this.cellRanges.length; row++) {
            int[] item = this.cellRanges[row];
            // Slot sprites are scaled in thousandths, with 3 as full size: scale 3 gives 1000,
            // scale 2 gives 666.
            int slotScale = this.frameCounter * 1000 / 3;
            // Each style index owns two consecutive slot frames. The cursor row uses the second
            // one.
            int slotFrame = index * 2;
            if (row == this.cursor) {
                slotFrame++;
            }
            ArrayUtil.drawSlot(g, westBoundX + 1, boundY + 1 + stepHeight * row, ArrayUtil.sprites.sprites[18], ArrayUtil.sprites.animations,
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
            if (this.mode2 == 2) {
                // Only labels 10, 0, 12, 20, 18 and 26 get their own icon. Label 11 and every
                // other label use icon 0.
                int iconIndex = item[0] == 10 ? 4 : (item[0] == 0 ? 5 : (item[0] == 11 ? 0 : (item[0] == 12 ? 2 : (item[0] == 20 ? 6 : (item[0] == 18 ? 3 : (item[0] == 26 ? 1 : 0))))));
                if (this.rowHeight == 26) {
                    ArrayUtil.drawStretched(g, txtStartX - 16, rowTop - 1, ArrayUtil.sprites.sprites[14], iconIndex, 19, 19);
                } else {
                    ArrayUtil.drawStretched(g, txtStartX - 16, rowTop + 0, ArrayUtil.sprites.sprites[14], iconIndex, 17, 17);
                }
                textX = westBoundX + width / 2 + 9;
                PlayfieldView
                        .drawItemFlags(g, 8, westBoundX, boundY + row * stepHeight, width, stepHeight, 0x20000 | row);
            } else {
                if (this.mode2 == 16) {
                    textX = txtStartX - 4;
                } else if (this.mode2 == 69) {
                    textX = txtStartX - 6;
                } else {
                    textX = txtStartX;
                }
                PlayfieldView
                        .drawItemFlags(g, 9, westBoundX, boundY + row * stepHeight, width, stepHeight, 0x20000 | row);
            }
            // In mode 6, labels 27 to 30 read categoryLists[0] to [3], so that mode needs at least
            // four category lists.
            if (this.mode2 == 6 && item[0] == 27) {
                text += localizeAndJoin(" <0>件", pad(this.choices[0].length, 2));
            }
            if (this.mode2 == 6 && item[0] == 28) {
                text += localizeAndJoin(" <0>件", pad(this.choices[1].length, 2));
            }
            if (this.mode2 == 6 && item[0] == 29) {
                text += localizeAndJoin(" <0>件", pad(this.choices[2].length, 2));
            }
            if (this.mode2 == 6 && item[0] == 30) {
                text += localizeAndJoin(" <0>件", pad(this.choices[3].length, 2));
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
            if (this.mode2 == 2) {
                g.drawText(text, textX, textY, 2);
            } else {
                g.drawText(text, textX, textY);
            }
            boolean hasBadge = false;
            if (item[0] == 11) {
                // Every badge loop stops at the first hit. Because they share hasBadge, once one
                // check succeeds the later checks do not run.
                for (int k = 0; k < ArrayUtil.buildings.length && !hasBadge; k++) {
                    if (ArrayUtil.buildings[k] != null) {
                        hasBadge = ArrayUtil.buildings[k].active;
                    }
                }
            }
            if (item[0] == 20) {
                for (int k = 0; k < ArrayUtil.customers.length && !hasBadge; k++) {
                    if (ArrayUtil.customers[k] != null) {
                        hasBadge = ArrayUtil.customers[k].dirty;
                    }
                }
            }
            if (item[0] == 18) {
                for (int k = 0; k < ArrayUtil.missions.length && !hasBadge; k++) {
                    if (ArrayUtil.missions[k] != null) {
                        hasBadge = ArrayUtil.missions[k].justActivated;
                    }
                }
            }
            if (this.mode2 == 6 && item[0] == 27) {
                for (int k = 0; k < ArrayUtil.missions.length && !hasBadge; k++) {
                    // The mode 6 category badges test mission kinds 0, 2, 3 and 4 for labels 27 to
                    // 30.
                    if (ArrayUtil.missions[k] != null && ArrayUtil.missions[k].kind == 0) {
                        hasBadge = ArrayUtil.missions[k].justActivated;
                    }
                }
            }
            if (this.mode2 == 6 && item[0] == 28) {
                for (int k = 0; k < ArrayUtil.missions.length && !hasBadge; k++) {
                    if (ArrayUtil.missions[k] != null && ArrayUtil.missions[k].kind == 2) {
                        hasBadge = ArrayUtil.missions[k].justActivated;
                    }
                }
            }
            if (this.mode2 == 6 && item[0] == 29) {
                for (int k = 0; k < ArrayUtil.missions.length && !hasBadge; k++) {
                    if (ArrayUtil.missions[k] != null && ArrayUtil.missions[k].kind == 3) {
                        hasBadge = ArrayUtil.missions[k].justActivated;
                    }
                }
            }
            if (this.mode2 == 6 && item[0] == 30) {
                for (int k = 0; k < ArrayUtil.missions.length && !hasBadge; k++) {
                    if (ArrayUtil.missions[k] != null && ArrayUtil.missions[k].kind == 4) {
                        hasBadge = ArrayUtil.missions[k].justActivated;
                    }
                }
            }
            if (item[0] == 26 || item[0] == 15) {
                for (int k = 0; k < ArrayUtil.events.length && !hasBadge; k++) {
                    if (ArrayUtil.events[k] != null) {
                        hasBadge = ArrayUtil.events[k].done;
                    }
                }
            }

            if (hasBadge) {
                ArrayUtil.sprites.draw(g, txtStartX - 18, rowTop - 1, 20);
            }
            // The arrow is drawn only when the caller asks for it and this screen has focus.
            if (row == this.cursor && bottom && this.isCurrentAndReady()) {
                int arrowOffset = 0;
                // Style 2 pushes the right-side arrow 3 pixels further out.
                if (index == 2) {
                    arrowOffset = 3;
                }
                // Panels near the left edge get the arrow on their right. Others get it on their
                // left. The continue skips the left-side arrow.
                if (westBoundX < 120) {
                    ArrayUtil.sprites.sprites[6]
                            .draw(g, arrowOffset + (westBoundX + 1 + width + 1), boundY + 5 + stepHeight * row + 8,
                                  ArrayUtil.sprites.animations);
                    continue;
                }
                ArrayUtil.sprites.sprites[7].draw(g, westBoundX - 2, boundY + 5 + stepHeight * row + 8,
                                            ArrayUtil.sprites.animations);
            }
        }
    }
    public RecordData record;
    public int choice;
    private SpriteSheet[] widgets;
    private int mapIndex;
    private int selectedIndex3;
    public int[] choices2;
    private int mrow = -1;

    // the upper 16 bits of vi select which field receives the value
    @Override
    public final void setValue(int vi, int value) {
        switch (vi >> 16) {
            case 2:
                cursor = value;
                break;
            case 4:
                choice = value;
                break;
            case 5:
                mapIndex = value;
                break;
            default:
                // Only the selector half of vi is passed on; the low 16 bits are cleared, so the
                // parent never sees them.
                super.setValue(vi >> 16 << 16, value);
        }
    }

    @Override
    public final boolean close() {
        // Widgets are released from last to first, and each slot is nulled so a second close()
        // skips them.
        super.close();
        int i;
        if (widgets != null) {
            for (i = widgets.length - 1; i >= 0; i--) {
                if (widgets[i] != null) widgets[i].release();
                widgets[i] = null;
            }
            widgets = null;
        }
        if (record != null) {
            // Restores status slot 9 and puts the player back at the saved target, position and
            // facing.
            state2.saves.ints[9] = record.stateCode;
            state2.map.place(record.id, record.xPos, record.yPos, true, record.kind);
        }
        if (state2 != null) {
            // Starts at 1, so party member 0 stays loaded; every other member is unloaded and
            // cleared.
            for (i = 1; i < state2.sheets.length; i++)
                if (state2.sheets[i] != null) {
                    state2.sheets[i].release();
                    state2.sheets[i] = null;
                }
        }
        return true;
    }

//==================================================================================================

    public final boolean isSpecial() {
        return ROW_DATA[mode2][3] == 1;
    }

    // fills the shared pool with {name, description, source} of the selected entry, or returns null
    public final Object[] getSelectionInfo() {
        // While Sync reports busy, there is no info at all.
        if (Sync.isBusy()) return null;
        Object[] info = null;
        if (mode2 == 27) {
            Customer npc = state2.customers[choices2[selectedIndex3]];
            if (npc.descriptor != null) {
                info = objectPool;
                info[0] = npc.name;
                info[1] = npc.descriptor;
                info[2] = npc;
            }
        } else if (mode2 == 24) {
            Dish dish = (Dish) choices3.items[selectedIndex3];
            if (!dish.isValid()) {
                // Dishes failing isValid() are the regulars' (regulars.txt): rank -n reads row
                // n - 1, e.g. rank -1 gives 0 and rank -3 gives 2.
                int index = -dish.rank; index--;
                if (state2.regulars[index].note != null) {
                    info = objectPool;
                    info[0] = state2.regulars[index].name;
                    info[1] = state2.regulars[index].note;
                    info[2] = dish;
                }
            }
        } else if (mode2 == 42) {
            // Bounded by the list's size rather than its backing array's length.
            if (cursor < choices3.size) {
                int index = (Integer) choices3.items[cursor];
                Mission t = state2.missions[index];
                if (t.description != null) {
                    info = objectPool;
                    info[0] = t.name;
                    info[1] = t.description;
                    info[2] = t;
                }
            }
        } else if (mode2 == 45 || mode2 == 47) {
            if (cursor < choices2.length) {
                Mission t = state2.missions[choices2[cursor]];
                if (t.description != null) {
                    info = objectPool;
                    info[0] = t.name;
                    info[1] = t.description;
                    info[2] = t;
                }
            }
        } else if (mode2 == 59) {
            if (selectedIndex3 < choices.length) {
                // Column 0 of each row holds the recipe index.
                Recipe m = state2.recipes[choices[selectedIndex3][0]];
                if (m.description != null) {
                    info = objectPool;
                    info[0] = m.name;
                    info[1] = m.description;
                    info[2] = m;
                }
            }
        }
        return info;
    }

    @Override
    public final String toString() {
        return "SubForm:" + mode2 + "," + mrow;
    }

//==================================================================================================
    private static int[][] candidateStats = new int[3][3];
    public int targetId;
    private int animFrame;
    private int[][] rowStates;
    private String message;
    private int pageCount2;
    private int innerCursor;
    private int innerScroll;

    private static void drawBox(Graphics graphics, int[] box, int first, int second, int third, int fourth) {
        PlayfieldView.drawItemStyled(graphics, 12, box[7] + 2, box[6] + 1, 3, box[8] - box[6] - 2 + 0, 262144,
                ButtonSkin.obtainValues(new int[]{first, second, fourth}));
    }

    // Draws up to five rows of the list starting at the scroll offset, with headers for the given mode.
    private void drawRows(Graphics graphics, int[] bounds, int mode, int[] ids, int extra, int[] flags) {
        int rowLeft = bounds[9] + 10;
        int headerY = bounds[6] - 16;
        int rowRight = bounds[7] - 10;
        drawBox(graphics, bounds, ids.length, 5, 0, 131072);
        graphics.setColor(Graphics.rgb(60, 100, 200));
        if (mode == 0) {
            graphics.drawText("\u540d\u5b57", bounds[9] + 30, headerY, 17);
        } else if (mode == 1) {
            for (int col = 0; col < Person.ages.length; col++) {
                int field = Person.ages[col];
                // Columns are right-aligned from the right edge, 30 pixels apart here and 40 in
                // mode 2; headers sit 4 pixels right of their values.
                int x = bounds[7] - 6 - (Person.ages.length - col - 1) * 30;
                graphics.drawText(Person.titles[field], x - 12, headerY, 2);
            }
        } else if (mode == 2) {
            graphics.drawText("\u540d\u5b57", bounds[9] + 30, headerY, 17);
            for (int col = 0; col < Person.ageBands.length; col++) {
                int field = Person.ageBands[col];
                int x = bounds[7] - 6 - (Person.ageBands.length - col - 1) * 40;
                graphics.drawText(Person.titles[field], x - 12, headerY, 2);
            }
        }
        int rowY = bounds[6] + 9;
        int row = scrollOffset;
        // Rows are 16 pixels apart and at most five show at once.
        while (row < scrollOffset + 5 && row < ids.length) {
            Person person = ArrayUtil.persons[ids[row]];
            if (cursor == row) {
                graphics.setColor(ArrayUtil.selectedFillColor);
                graphics.fillRect(rowLeft - 1, rowY - 1, rowRight - rowLeft + 2 + 5, 14.0F);
            }
            PlayfieldView.drawItemFlags(graphics, 11, rowLeft - 1, rowY - 1, bounds[7] - 10 - rowLeft + 1, 14, 0x20000 | row);
            // When given, flags must be at least as long as ids; flag 1 draws a sprite frame in
            // place of the avatar.
            if (flags != null && flags[row] == 1) {
                ArrayUtil.sprites.draw(graphics, rowLeft - 3, rowY, 53, 0);
            } else {
                ArrayUtil.drawCharacter(graphics, rowLeft + 9, rowY + 13, 1, 1, person.id, 0, -1);
            }
            int color;
            if (cursor == row) {
                color = ArrayUtil.selectedTextColor;
            } else {
                color = ArrayUtil.normalTextColor;
            }
            graphics.setColor(color);
            if (mode == 0) {
                graphics.drawText(TextLayout.create("10,,+1"), person.title, bounds[9] + 30, rowY, 17);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawText(TextLayout.create("10,,+1"), "\u6708\u85aa", bounds[7] - 58, rowY, 4);
                graphics.setColor(color);
                graphics.drawText(TextLayout.create("10,,+1"), formatYuan((long) person.startValue), bounds[7] - 10, rowY, 4);
            } else if (mode == 1) {
                graphics.drawText(TextLayout.create("10,,+1"), person.subtitle, bounds[9] + 30, rowY, 17);
                for (int col = 0; col < Person.ages.length; col++) {
                    int field = Person.ages[col];
                    int x = bounds[7] - 10 - (Person.ages.length - col - 1) * 30;
                    int count = person.counts[field];
                    graphics.drawText(TextLayout.create("10,,+1"), String.valueOf(count), x, rowY, 4);
                }
            } else if (mode == 2) {
                graphics.drawText(TextLayout.create("10,,+1"), person.title, bounds[9] + 30, rowY, 17);
                for (int col = 0; col < Person.ageBands.length; col++) {
                    int field = Person.ageBands[col];
                    int x = bounds[7] - 10 - (Person.ageBands.length - col - 1) * 40;
                    int count = person.counts[field];
                    graphics.drawText(TextLayout.create("10,,+1"), String.valueOf(count), x, rowY, 4);
                }
            }
            // A non-empty choices2 must reach the cursor index; the arrow shows only for values
            // above -10.
            if (cursor == row && choices2.length > 0 && choices2[cursor] > -10) {
                ArrayUtil.sprites.sprites[7].draw(graphics, rowLeft - 10, rowY + 6, ArrayUtil.sprites.animations);
            }
            row++;
            rowY += 16;
        }
    }

    private int[] layoutText(Graphics graphics, String text, int x, int y, int width, boolean wrap, int maxLines, boolean center) {
        return ArrayUtil.layoutWrapped(graphics, text, x, y, width, wrap, maxLines, center, this, animFrame);
    }

    private int[] layoutTextWithWidth(Graphics graphics, String text, int x, int y, int width, boolean wrap, int maxLines, boolean center, int maxWidth) {
        return ArrayUtil.layoutWrappedAt(graphics, text, x, y, 2, wrap, 10, center, this, animFrame, maxWidth);
    }

    private int[] layoutColoredText(Graphics graphics, String text, int x, int y, int width, boolean wrap, int maxLines, boolean center, int color) {
        graphics.setColor(color);
        return layoutText(graphics, text, x, y, width, wrap, maxLines, center);
    }

    // Returns the stat changes the mission brings: [0] the three base stats, [1] the eight tier values.
    private int[][] computeStats(Unit2 unit, Building building, Mission mission) {
        // The two result arrays are made once per screen and reused, so each call overwrites what
        // the last call returned; a caller that keeps the result across calls must copy it.
        if (this.rowStates == null) {
            this.rowStates = new int[2][];
            this.rowStates[0] = new int[3];
            this.rowStates[1] = new int[8];
        }
        ArrayUtil.fill(this.rowStates, 0);
        int[][] rows = this.rowStates;
        int[][] table = mission.pathB[building.type];
        int[] dims = {2, 2};
        // Each pair holds the stat before the mission in slot 0 and after it in slot 1, and the
        // result is their difference; ranges[0] is the stat read with index 2, ranges[1] the one
        // read with index 1.
        int[][] ranges = (int[][]) Array.newInstance(int.class, dims);
        int[] rowA = ranges[0];
        int[] rowB = ranges[0];
        int valueA;
        if (unit != null) {
            valueA = unit.getDamage(2);
        } else {
            valueA = building.getBase(2);
        }
        rowB[1] = valueA;
        rowA[0] = valueA;
        int[] rowC = ranges[1];
        int[] rowD = ranges[1];
        int valueB;
        if (unit != null) {
            valueB = unit.getDamage(1);
        } else {
            valueB = building.getBase(1);
        }
        rowD[1] = valueB;
        rowC[0] = valueB;
        int[] dims8 = {8, 2};
        int[][] tierRanges = (int[][]) Array.newInstance(int.class, dims8);
        for (int t = 0; t < tierRanges.length; t++) {
            tierRanges[t][0] = tierRanges[t][1] = building.skills[t];
        }
        int[] bonusRange = new int[2];
        int bonusValue;
        if (unit != null) {
            bonusValue = unit.maxHp;
        } else {
            bonusValue = building.getBase(0);
        }
        bonusRange[1] = bonusValue;
        bonusRange[0] = bonusValue;
        // The mission's level at this building sets how far the base changes decay and whether the
        // HP and tier changes apply at all.
        int level = building.stock[mission.id];
        // A null table leaves every difference at zero.
        for (int r = 0; table != null && r < table.length; r++) {
            int kind = table[r][0];
            int amount = 0;
            // A row with only a kind counts as an amount of 0.
            if (1 < table[r].length) {
                amount = table[r][1];
            }
            switch (kind) {
                case 0:
                case 1:
                    {
                        int adjusted;
                        if (!mission.hasFlag(8)) {
                            adjusted = amount;
                            // Each level scales by 75/100 with integer truncation, e.g. 100 at
                            // level 2 gives 100, then 75, then 56.
                            for (int step = 0; step < level; step++) {
                                adjusted = adjusted * 75 / 100;
                            }
                        } else {
                            adjusted = amount;
                        }
                        if (kind == 0 && building.enabled[1]) {
                            // A positive change that decays to 0 still counts as 1 while the level
                            // is below 10.
                            if (adjusted == 0 && amount > 0 && level < 10) {
                                adjusted = 1;
                            }
                            ranges[1][1] = ArrayUtil.max(adjusted + ranges[1][1], 0);
                            break;
                        }
                        if (kind == 1 && building.enabled[2]) {
                            // Truncation toward zero rounds 57 down to 50 and -57 up to -50.
                            int rounded = adjusted / 10 * 10;
                            ranges[0][1] = ArrayUtil.max(rounded + ranges[0][1], 0);
                        }
                        break;
                    }
                case 2:
                    // HP and tier changes apply only while the level is 0 or below.
                    if (level <= 0) {
                        bonusRange[1] = amount + bonusRange[1];
                    }
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    if (level <= 0) {
                        // Kinds 8 to 15 map to tiers 0 to 7, and each tier is held within 0 to 6.
                        int index = kind - 8;
                        tierRanges[index][1] = ArrayUtil.clamp(tierRanges[index][1] + amount, 0, 6);
                    }
                    break;
                default:
                    break;
            }
        }
        // A gain that takes the base past its limit keeps the part up to the limit and a fifth of
        // the rest, snapped down to tens; base 80, limit 100 and gain 60 give (20 + 40 / 5) / 10 *
        // 10 = 20.
        if (ranges[0][0] < ranges[0][1]) {
            int base = building.getBase(2);
            int limit = building.getMax(2);
            int span = ranges[0][1] - ranges[0][0];
            if (base + span > limit) {
                int excess = ArrayUtil.max(limit - base, 0);
                int snapped = (excess + (span - excess) / 5) / 10 * 10;
                ranges[0][1] = snapped + ranges[0][0];
            }
        }
        rows[0][0] = ranges[0][1] - ranges[0][0];
        rows[0][1] = ranges[1][1] - ranges[1][0];
        rows[0][2] = bonusRange[1] - bonusRange[0];
        for (int t = 0; t < tierRanges.length; t++) {
            rows[1][t] = tierRanges[t][1] - tierRanges[t][0];
        }
        return rows;
    }

    // Fills the shared table with the search odds for the dish at the given level.
    private int[][] computeCandidateStats(Dish dish, int level) {
        // The shared static table is zeroed and refilled here, so it must already hold three rows
        // of at least three; later calls overwrite earlier results.
        Customer customer = dish.getMainItem();
        int total = ArrayUtil.sumSecondStat(ArrayUtil.developers);
        int adjustedLevel;
        if (customer.isMastered()) {
            // A flagged customer raises both the total and the level by 10%, e.g. 200 becomes 220.
            total = total * 110 / 100;
            adjustedLevel = level * 110 / 100;
        } else {
            adjustedLevel = level;
        }
        ArrayUtil.fill(candidateStats, 0);
        int hardness = customer.hardness;
        // Hardness must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
        int base = (new int[]{40, 70, 150, 190, 250, 300})[hardness];
        // E.g. a total of 400 at base 150 gives slot A 80; a slot B above 20 keeps half the
        // excess, so 30 becomes 25.
        int slotA = total * 30 / base;
        int slotB = adjustedLevel * 20 / base;
        if (slotB > 20) {
            slotB -= 20;
            slotB = slotB / 2 + 20;
        }
        // Both ends are capped at 80, so the span is what the level adds on top of the total's
        // share.
        int low = ArrayUtil.min(slotA, 80);
        int high = ArrayUtil.min(slotB + low, 80);
        int span = high - low;
        int partA;
        int cap;
        int partB;
        if (high <= 70) {
            if (high < 20) {
                cap = Easing.ease(0, 50, 20, high, 0);
            } else {
                cap = Easing.ease(50, 100, 50, high - 20, 0);
            }
            // The cap is split in proportion to the span's share of high: partB for the level,
            // partA for the rest.
            partB = span * cap / high;
            partA = cap - partB;
        } else {
            cap = Easing.ease(0, 20, 10, high - 70, 0) + 100;
            partB = span * cap / high;
            partA = cap - partB;
        }
        candidateStats[0][0] = partA;
        candidateStats[0][1] = partB;
        candidateStats[0][2] = cap;
        candidateStats[2][0] = low;
        candidateStats[2][1] = span;
        candidateStats[2][2] = high;
        // Row 2 holds low, span and high, row 0 partA, partB and cap, row 1 the two bonuses and
        // their sum.
        int baseBonus = total / 10 + 2 + ArrayUtil.offsetFor(total / 20 + 2);
        // Past 30 only half the excess counts, as with slot B.
        int bonus = level / 5;
        if (bonus > 30) {
            bonus -= 30;
            bonus = bonus / 2 + 30;
        }
        if (customer.isMastered()) {
            bonus = bonus * 110 / 100;
        }
        candidateStats[1][0] = ArrayUtil.max(baseBonus + bonus, 1);
        // The second bonus is set only when partB is 0; otherwise it stays 0 from the fill.
        if (partB == 0) {
            candidateStats[1][1] = ArrayUtil.max(bonus, 1);
        }
        candidateStats[1][2] = candidateStats[1][0] + candidateStats[1][1];
        return candidateStats;
    }

    private int gradeOf(Unit2 unit, Building building, Mission mission) {
        int grade = 0;
        int[][] stats = computeStats(unit, building, mission);
        if (stats[0][0] == 0 && stats[0][1] == 0) {
            grade = 1;
        } else {
            int sum = 0;
            for (int k = 0; k < stats[0].length; k++) {
                sum = sum + stats[0][0] / 25 + stats[0][1];
            }
            if (sum >= 0) {
                grade = sum <= 6 ? 2 : 3;
            }
        }
        return grade;
    }

    public static CookingScreen withTarget(int targetId) {
        CookingScreen screen = new CookingScreen(12);
        screen.targetId = targetId;
        return screen;
    }

    /** The news page of row textId of news.txt: its title over its body. */
    public static CookingScreen createMessage(int textId, String arg) {
        ArrayUtil util = ArrayUtil.getInstance();
        String text = StringUtil.format(util.newsTitles[textId] + "\n" + util.newsBodies[textId], arg);
        CookingScreen screen = new CookingScreen();
        screen.mode2 = 11;
        screen.innerCursor = 0;
        screen.innerScroll = 0;
        screen.cursor = 0;
        screen.message = text;
        screen.panel = new Panel(false);
        screen.panel.setSize(146.0F, 106.0F);
        screen.panel.setColor(Graphics.rgb(37, 35, 54));
        screen.panel.setPadding(6);
        screen.panel.setText(text);
        screen.panel.update();
        screen.selectedIndex3 = 0;
        // Six lines of 18 pixels per page.
        screen.pageCount2 = ((screen.panel.getTextHeight() + 6) / 18 + 5) / 6;
        return screen;
    }

    private String describeSearch(Dish dish, int level) {
        // The text is picked by the cap, and a cap above 100 falls through to the last line.
        int quality = computeCandidateStats(dish, level)[0][2];
        return quality < 10 ? "\u4ec0\u4e48\u90fd\u597d\u6765\u4e00\u70b9\u2026"
                : quality < 20 ? "\u8bf7\u4e0d\u8981\u7ed9\u4e88\u671f\u5f85\u2026"
                : quality < 30 ? "\u8fd9\u4e2a\u641c\u7d22\u6709\u70b9\u96be\u5462"
                : quality < 40 ? "\u8d28\u91cf\u53ef\u80fd\u6709\u70b9\u5dee"
                : quality < 60 ? "\u51d1\u5408\u7740\u627e\u70b9\u4ec0\u4e48"
                : quality < 75 ? "\u8bd5\u7740\u627e\u70b9\u66f4\u597d\u7684"
                : quality < 90 ? "\u5c1d\u8bd5\u5bfb\u627e\u9ad8\u7ea7\u54c1"
                : quality <= 100 ? "\u53ea\u770b\u5f97\u4e0a\u6700\u597d\u7684"
                : "\u8bf4\u4e0d\u5b9a\u80fd\u627e\u5230\u7279\u522b\u7684\u8d35\u91cd\u54c1\u2026";
    }

    // Keeps the selected row inside the visible window and avoids empty space at the end.
    private void adjustScroll(int count, int visible, int selected) {
        // An empty list leaves the offset as it is.
        if (count > 0) {
            if (selected >= scrollOffset + visible) {
                scrollOffset = selected - (visible - 1);
            }
            if (selected < scrollOffset) {
                scrollOffset = selected;
            }
            // E.g. count 7, visible 5 and offset 4 step back to offset 2, so the last window stays
            // full.
            while (scrollOffset > 0 && count < scrollOffset + visible) {
                scrollOffset--;
            }
        }
    }

    private void hire(Person person) {
        ArrayUtil.staff.remove(person);
        // The leaving member's id is kept in state slot 9 before any line is shown.
        ArrayUtil.saves.ints[9] = person.id;
        if (person.actionsB.length > 0) {
            ArrayUtil.runActions(person.actionsB, true, null, null, 0);
        } else {
            // Without own lines, one of four stock lines is picked by id.
            ArrayUtil.playEvent(person.id % 4 + 320);
        }
        BattleUnit fieldUnit = ArrayUtil.findUnit(person.id);
        if (fieldUnit != null) {
            fieldUnit.clearCommands();
            // The unit is stopped and, from states 6 or 2, returned to state 0 before its task is
            // dropped.
            if (fieldUnit.actionKind == 6 || fieldUnit.actionKind == 2) {
                fieldUnit.setState(0);
            }
            // The task's target is cleared first, so the task object no longer refers to its
            // target.
            if (fieldUnit.actor != null && fieldUnit.actor.target != null) {
                fieldUnit.actor.target = null;
            }
            fieldUnit.actor = null;
        }
    }
/**
 * 通用菜单与对话画面，通过 mode2 区分不同界面。
 */
    public long elapsedTime;
    private int itemId;
    public int resultCode;
    private int shownScore;
    private int sub_mode2;
    private int[][][] layouts;
    private float frameFraction;
    private int price;
    private int[] counts;
    /**
     * In mode 23, row 0 holds gains still to drain and row 1 the last gain shown.
     */
    /**
     * A value of -1 marks an idle effect. Any other value counts frames since the effect started.
     */
    public int shownValue;
    public int depth;
    public BattleUnit worker;
    public Unit2 kitchen;
    public Category rank;
    public ralrarex.android.util.ObjectList choices3;
    private int selected = -1;

    /** 处理各子菜单模式的输入与动画 */
    private boolean updateSubMenus() {
        boolean handled = true;
        if (mode2 == 23) {
            Dish contest = ArrayUtil.development.dish;
            Object[] entry;
            if (this.choices3.size > 0) {
                entry = (Object[]) this.choices3.items[0];
            } else {
                entry = null;
            }
            // Entry gains are applied once per entry, on the frame the timer reaches exactly 5.
            // Each entry's timer starts at -20, so every entry gets a fresh lead-in.
            if (sub_mode2 == 1 && frameCounter >= -10 && entry != null && frameCounter >= 0) {
                if (panel != null) {
                    panel.update();
                }
                if (frameCounter == 5) {
                    Sound.getInstance().play(12);
                    if (entry[2] != null) {
                        int[] gains = (int[]) entry[2];
                        for (int i1 = 0; i1 < gains.length; i1++) {
                            if (gains[i1] != 0) {
                                choices[0][i1] += gains[i1];
                                choices[1][i1] = gains[i1];
                                ingredientSlots[0][i1] = 0;
                            }
                        }
                    }
                    if (entry[3] != null) {
                        int[] gains = (int[]) entry[3];
                        for (int i1 = 0; i1 < gains.length; i1++) {
                            if (gains[i1] != 0) {
                                // Levels stay within valid indexes of ArrayUtil.categories.
                                contest.flavorValues[i1] = ArrayUtil.clamp(contest.flavorValues[i1] + gains[i1], 0, ArrayUtil.categories.length - 1);
                                ingredientSlots[1][i1] = 0;
                            }
                        }
                    }
                }
            }
            if (sub_mode2 == 0) {
                frameCounter++;
                if (frameCounter >= 54) {
                    sub_mode2 = 1;
                    frameCounter = -20;
                }
            } else if (sub_mode2 == 1) {
                // The timer runs freely through the negative lead-in up to 1. After that it only
                // moves once the message box has finished, so the gains at 5 land after the text
                // is done.
                if (frameCounter <= 0 || panel != null && panel.isFinished()) {
                    frameCounter++;
                }
                // Stays 1 only when every effect timer is idle (-1) and every pending gain in
                // lists[0] has drained to zero. Confirming advances only then, and only after
                // timer 5.
                int finished = 1;
                for (int i2 = 0; i2 < ingredientSlots.length; i2++) {
                    for (int i3 = 0; i3 < ingredientSlots[i2].length; i3++) {
                        if (ingredientSlots[i2][i3] != -1) {
                            finished = 0;
                        }
                    }
                }
                for (int i2 = 0; i2 < choices[0].length; i2++) {
                    if (choices[0][i2] != 0) {
                        finished = 0;
                    }
                }
                if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && panel != null) {
                    if (!panel.isFinished()) {
                        panel.skip();
                    } else if (finished != 0 && frameCounter > 5) {
                        if (this.choices3.size > 0) {
                            this.choices3.removeAt(0);
                        }
                        // If another entry remains, restart its lead-in. If none remain, the check
                        // below moves to stage 2.
                        if (this.choices3.size > 0) {
                            frameCounter = -20;
                        }
                        Sound.getInstance().play(27);
                    }
                }
                if (this.choices3.size == 0) {
                    sub_mode2 = 2;
                    frameCounter = 0;
                    // The grade is computed only after all entries have drained into negativeCount.
                    contest.tier = Dish.levelOf(contest.negativeCount);
                }
                // 逐帧把待加的点数计入进度，满额时升级
                for (int i2 = 0; i2 < ingredientSlots.length; i2++) {
                    for (int i3 = 0; i3 < ingredientSlots[i2].length; i3++) {
                        if (ingredientSlots[i2][i3] != -1) {
                            ingredientSlots[i2][i3]++;
                            if (i2 == 0) {
                                if (ingredientSlots[i2][i3] > 2 && choices[0][i3] != 0) {
                                    // Drain rate is a fifth of what is still pending, but at least
                                    // 1, so the animation never stalls. For example, 23 pending
                                    // moves 4, then 3 (of 19), and so on down to 1 per frame.
                                    int step = ArrayUtil.max(Math.abs(choices[0][i3]) / 5, 1);
                                    if (choices[0][i3] > 0) {
                                        int required = contest.getScoreAt(i3);
                                        choices[0][i3] -= step;
                                        // A required value of -1 still drains the pending points,
                                        // but credits none of them.
                                        if (required != -1) {
                                            int[] points = contest.attributeTotals;
                                            points[i3] = step + points[i3];
                                            if (contest.attributeTotals[i3] >= required) {
                                                contest.attributeLevels[i3]++;
                                                if (Dish.isPositiveType(i3)) {
                                                    contest.positiveCount++;
                                                } else {
                                                    contest.negativeCount++;
                                                }
                                                // Keeps the overflow after a level-up. For example,
                                                // required 100 with 95 held plus a step of 10 gives
                                                // 105, which becomes one more count and 5 points.
                                                contest.attributeTotals[i3] %= required;
                                                ingredientSlots[2][i3] = 0;
                                            }
                                        }
                                    } else {
                                        choices[0][i3] += step;
                                        contest.attributeTotals[i3] -= step;
                                        // With at most one count left, negative points clamp to 0,
                                        // so the borrow below never takes a count from 1 or lower.
                                        if (contest.attributeTotals[i3] < 0 && contest.attributeLevels[i3] <= 1) {
                                            contest.attributeTotals[i3] = 0;
                                        }
                                        if (contest.attributeTotals[i3] < 0) {
                                            contest.attributeLevels[i3]--;
                                            if (Dish.isPositiveType(i3)) {
                                                contest.positiveCount--;
                                            } else {
                                                contest.negativeCount--;
                                            }
                                            // The requirement is asked after the decrement, and
                                            // the deficit is borrowed from it. For example, -3
                                            // with required 100 leaves 97.
                                            int required = contest.getScoreAt(i3);
                                            contest.attributeTotals[i3] = required + contest.attributeTotals[i3];
                                            ingredientSlots[2][i3] = 0;
                                        }
                                    }
                                }
                                // A pending-gain effect ends 20 frames after start, but only once
                                // its gain is fully drained. Rows 1 and 2 expire after 20 frames
                                // regardless.
                                if (ingredientSlots[i2][i3] > 20 && choices[0][i3] == 0) {
                                    ingredientSlots[i2][i3] = -1;
                                }
                            } else if (i2 == 1) {
                                if (ingredientSlots[i2][i3] > 20) {
                                    ingredientSlots[i2][i3] = -1;
                                }
                            } else if (i2 == 2 && ingredientSlots[i2][i3] > 20) {
                                ingredientSlots[i2][i3] = -1;
                            }
                        }
                    }
                }
            } else if (sub_mode2 == 2) {
                frameCounter++;
                if (frameCounter > 15) {
                    sub_mode2 = 3;
                    frameCounter = 0;
                    cursor = 0;
                    shownValue = 0;
                    shownScore = 0;
                }
            } else if (sub_mode2 == 3) {
                if (cursor == 0) {
                    frameCounter++;
                    if (frameCounter > 15) {
                        cursor = 1;
                        frameCounter = 0;
                    }
                } else if (cursor == 1) {
                    frameCounter++;
                    if (contest.positiveCount == shownValue) {
                        if (frameCounter > 10) {
                            cursor = 2;
                            // Negative start gives a longer pause before the score count-up.
                            frameCounter = -5;
                        }
                    } else if (frameCounter > 1) {
                        shownValue++;
                        frameCounter = 0;
                    }
                } else if (cursor == 2) {
                    frameCounter++;
                    if (Dish.requiredExperience(contest.negativeCount) <= shownScore) {
                        if (frameCounter > 10) {
                            cursor = 3;
                            frameCounter = 0;
                            // The score counts up in steps of 50 and may overshoot, so it is
                            // snapped to the exact value. For example, a score of 120 shows 0, 50,
                            // 100, 150, then 120.
                            shownScore = Dish.requiredExperience(contest.negativeCount);
                            Sound.getInstance().play(4);
                        }
                    } else if (frameCounter > 0) {
                        shownScore += 50;
                        frameCounter = 0;
                    }
                } else if (cursor == 3) {
                    frameCounter++;
                    if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                        // 更新最高纪录
                        Dish finalResult = ArrayUtil.development.dish;
                        // Saved records only ever grow. Each is replaced only by a larger value.
                        if (finalResult.positiveCount > ArrayUtil.saves.ints[67]) {
                            ArrayUtil.saves.ints[67] = finalResult.positiveCount;
                        }
                        if (finalResult.getScore(false) > ArrayUtil.saves.ints[68]) {
                            ArrayUtil.saves.ints[68] = finalResult.getScore(false);
                        }
                        if (finalResult.tier > ArrayUtil.saves.ints[69]) {
                            ArrayUtil.saves.ints[69] = finalResult.tier;
                        }
                        CookingScreen next = new CookingScreen(29);
                        // The dish is taken before abortDevelopment runs, so the next screen
                        // keeps this result.
                        next.dish = ArrayUtil.development.dish;
                        ArrayUtil.abortDevelopment();
                        switchTo(next);
                        return finish();
                    }
                }
            }
        } else if (mode2 == 62) {
            if (entry != null) {
                app.data.Event event = ArrayUtil.events[choices[this.selectedIndex3][cursor]];
                if (entry.selectedIndex == 0) {
                    if (entry.mode2 == 52) {
                        Person chosen = entry.chef;
                        chosen.setState(2);
                        BattleUnit assigned = ArrayUtil.findUnit(chosen.id);
                        if (assigned != null) {
                            assigned.reset();
                            if (assigned.actionKind == 6 || assigned.actionKind == 2) {
                                assigned.setState(0);
                            }
                        }
                        ArrayUtil.startEvent(event, chosen.title, chosen, null);
                    } else {
                        ArrayUtil.startEvent(event, event.title, null, null);
                    }
                    for (int i1 = 0; i1 < counts.length; i1++) {
                        if (counts[i1] > 0) {
                            ArrayUtil.events[i1].done = false;
                        }
                    }
                    ArrayUtil.setFlag(188);
                    // Free slots are values[72] minus events in phase 2 or 5. This screen closes
                    // when none remain.
                    int slots = ArrayUtil.saves.ints[72];
                    for (int i2 = 0; i2 < ArrayUtil.events.length; i2++) {
                        if (ArrayUtil.events[i2] != null && (ArrayUtil.events[i2].phase == 2 || ArrayUtil.events[i2].phase == 5)) {
                            slots--;
                        }
                    }
                    if (slots <= 0) {
                        return finish();
                    }
                }
                entry = null;
            }
            int previousTab = this.selectedIndex3;
            if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
                // Adding lists.length before the modulo keeps the tab non-negative. Going left
                // from tab 0 wraps to the last tab.
                this.selectedIndex3 = (this.selectedIndex3 - 1 + choices.length) % choices.length;
            } else if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
                this.selectedIndex3 = (this.selectedIndex3 + 1 + choices.length) % choices.length;
            }
            if (previousTab != this.selectedIndex3) {
                // Keeps the cursor at the same visible row after the scroll offset is limited to
                // the new tab's length.
                int offset = cursor - scrollOffset;
                scrollOffset = ArrayUtil.min(scrollOffset, choices[this.selectedIndex3].length - 4);
                cursor = offset + scrollOffset;
            }
            updateCursor(choices[this.selectedIndex3].length, 4);
            // Entries of -1 are empty slots and cannot be chosen.
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && choices[this.selectedIndex3][cursor] != -1) {
                app.data.Event event = ArrayUtil.events[choices[this.selectedIndex3][cursor]];
                if (event.phase == 2 || event.phase == 5) {
                    return selectByKey("\u8fd9\u4e2a\u63d0\u6848\u5df2\u5728\u5b9e\u884c\u4e2d");
                }
                int slots = ArrayUtil.saves.ints[72];
                for (int i2 = 0; i2 < ArrayUtil.events.length; i2++) {
                    if (ArrayUtil.events[i2] != null && (ArrayUtil.events[i2].phase == 2 || ArrayUtil.events[i2].phase == 5)) {
                        slots--;
                    }
                }
                if (slots <= 0) {
                    return selectByKey("\u65e0\u6cd5\u540c\u65f6\u5b9e\u884c\u66f4\u591a\u4e86");
                }
                // Kind 1 needs a partner chosen on a mode 52 screen. Its result is handled at the
                // top of this branch.
                if (event.hostType == 1) {
                    if (ArrayUtil.staff.size != 0) {
                        ArrayUtil.playEvent(183);
                        return switchTo(entry = new CookingScreen(52));
                    }
                    ArrayUtil.playEvent(182);
                } else {
                    // Pay type 1 is checked against funds[0]; other pay types are checked against
                    // values[45].
                    if (event.payType == 1) {
                        if (event.cost > ArrayUtil.saves.longs[0]) {
                            return selectByKey("\u91d1\u94b1\u4e0d\u8db3");
                        }
                    } else if (event.cost > ArrayUtil.saves.ints[45]) {
                        return selectByKey("\u5bff\u53f8\u5e01\u4e0d\u8db3");
                    }
                    selectByKeys(localizeAndJoin("\u8fdb\u884c\u300e<0>\u300f\n\u7684\u5b9e\u884c\u5417", event.title), "\u786e\u8ba4\t\u53d6\u6d88");
                }
            } else if (ArrayUtil.pressed(2)) {
                for (int i1 = 0; i1 < counts.length; i1++) {
                    if (counts[i1] > 0) {
                        ArrayUtil.events[i1].done = false;
                    }
                }
                if (!ArrayUtil.hasFlag(188)) {
                    ArrayUtil.playEvent(188);
                }
                return finish();
            }
        } else if (mode2 == 64) {
            if (componentInfo.isRepeated(InputManager.KEY_UP)) {
                // Scrolls 19 pixels at a time within a content height of completedFlag, with 114
                // visible.
                scrollOffset = ArrayUtil.clamp(scrollOffset - 19, 0, completedFlag - 114);
            } else if (componentInfo.isRepeated(InputManager.KEY_DOWN)) {
                scrollOffset = ArrayUtil.clamp(scrollOffset + 19, 0, completedFlag - 114);
            }
            frameCounter++;
            // Confirm is accepted only after 6 frames, so a press carried over from the previous
            // screen does not close this one.
            if (frameCounter > 6) {
                sub_mode2 = 1;
            }
            if (sub_mode2 == 1 && componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                return finish();
            }
        } else if (mode2 == 66) {
            moveCursor(choices2.length, 4);
            if (!componentInfo.isPressed(InputManager.KEY_CONFIRM) && ArrayUtil.pressed(2)) {
                return finish();
            }
        } else if (mode2 == 67) {
            frameCounter = (frameCounter + 1) % 20;
            if (componentInfo.isRepeated(InputManager.KEY_UP)) {
                // Scrolls one row at a time with 7 rows visible.
                scrollOffset = ArrayUtil.clamp(scrollOffset - 1, 0, this.choices3.size - 7);
            } else if (componentInfo.isRepeated(InputManager.KEY_DOWN)) {
                scrollOffset = ArrayUtil.clamp(scrollOffset + 1, 0, this.choices3.size - 7);
            } else if (ArrayUtil.pressed(2)) {
                return finish();
            }
        } else if (mode2 == 70) {
            frameCounter = (frameCounter + 1) % 20;
            updateCursor(this.choices3.size, 7);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (cursor < this.choices3.size) {
                    Unit2 unit = (Unit2) this.choices3.items[cursor];
                    ArrayUtil.mapView.selectUnit(unit.tile);
                    timer.replaceStack(ArrayUtil.mapView);
                    return finish();
                }
            } else if (ArrayUtil.pressed(2)) {
                return finish();
            }
        } else if (mode2 == 72 && ArrayUtil.pressed(2, 1048576)) {
            return finish();
        }
        updateSoftKeys();
        return handled;
    }

    /** 处理选择菜单，确定时返回选中的项目 */
    private int[] updateChoiceMenu() {
        // The timer advances at 20 units per second whatever the frame rate, with the fraction
        // carried over. Every call adds at least 1. For example, at 60 fps the 0.33 per call still
        // counts as 1.
        frameFraction += 20.0F / timer.getFps();
        frameCounter += ArrayUtil.max((int) frameFraction, 1);
        frameFraction -= (float) (int) frameFraction;
        if (frameCounter > 3) {
            frameCounter = 3;
        }
        timer.invalidate();
        if (componentInfo.isRepeated(InputManager.KEY_UP)) {
            cursor = (cursor + cellRanges.length - 1) % cellRanges.length;
        }
        if (componentInfo.isRepeated(InputManager.KEY_DOWN)) {
            cursor = (cursor + 1) % cellRanges.length;
        }
        // 是否叠在模式 2 的菜单之上
        int nested;
        if (mode2 == 2) {
            nested = 1;
        } else {
            int index = timer.indexOf(this);
            if (index > 0) {
                FrameTimer stack = timer;
                index--;
                ralrarex.android.scene.Scene below = stack.sceneAt(index);
                if (below.getSceneId() == 4 && ((CookingScreen) below).mode2 == 2) {
                    nested = 1;
                } else {
                    nested = 0;
                }
            } else {
                nested = 0;
            }
        }
        int[] chosen;
        if (!componentInfo.isPressed(InputManager.KEY_CONFIRM) && (nested == 0 || !componentInfo.isPressed(InputManager.KEY_RIGHT))) {
            if (ArrayUtil.pressed(2) || nested != 0 && componentInfo.isPressed(InputManager.KEY_LEFT)) {
                result = -1;
                finish();
            }
            chosen = null;
        } else {
            frameCounter = 3;
            timer.invalidate();
            chosen = cellRanges[cursor];
        }
        return chosen;
    }

    /** 根据当前模式设置软键标签 */
    private void updateSoftKeys() {
        int left = 0;
        int defaultLeft = ROW_DATA[mode2][0];
        int right = ROW_DATA[mode2][1];
        if (mode2 != 28) {
            if (mode2 == 18) {
                int[][] entries = layouts[mapIndex];
                left = cursor < entries.length && entries[cursor][0] >= 0 && ArrayUtil.buildings[entries[cursor][1]].hasFlag(16) ? 7 : defaultLeft;
            } else if (mode2 == 61) {
                // A cursor one past the list leaves the left label at 0.
                if (cursor != choices2.length) {
                    // choices2 packs row*100+column. For example, 305 is row 3, column 5.
                    int row = choices2[cursor] / 100;
                    int column = choices2[cursor] % 100;
                    left = choices[row][column] == -1 ? 0 : defaultLeft;
                }
            } else if (mode2 == 58 && sub_mode2 == 3) {
                left = defaultLeft;
                right = 2;
            } else {
                left = defaultLeft;
            }
        } else {
            left = defaultLeft;
        }
        setStatus(ArrayUtil.labels[left], ArrayUtil.labels[right]);
    }

    /** 检查条件后打开模式 59 的菜单，不满足时显示提示并返回 null */
    private CookingScreen openEntryMenu() {
        // Returns null whenever a condition fails. Only an empty list or no available dish also
        // closes this screen.
        CookingScreen menu;
        if (ArrayUtil.development != null) {
            ArrayUtil.playEvent(119, String.valueOf(ArrayUtil.getDaysLeft()), null);
            menu = null;
        } else if (ArrayUtil.map.slots[27].size == 0) {
            ArrayUtil.playEvent(123);
            finish();
            menu = null;
        } else {
            int available = 0;
            for (int i2 = 0; i2 < ArrayUtil.map.slots[27].size; i2++) {
                if (((Unit2) ArrayUtil.map.slots[27].items[i2]).turnsLeft <= 0) {
                    available++;
                }
            }
            if (available == 0) {
                ArrayUtil.playEvent(124);
                finish();
                menu = null;
            } else if (ArrayUtil.staff.size == 0) {
                int noneRunning = 1;
                for (int i3 = 0; i3 < ArrayUtil.events.length; i3++) {
                    if (ArrayUtil.events[i3].hasFlag(4) && (ArrayUtil.events[i3].phase == 2 || ArrayUtil.events[i3].phase == 5)) {
                        noneRunning = 0;
                    }
                }
                if (noneRunning != 0) {
                    ArrayUtil.playEvent(236);
                } else {
                    ArrayUtil.playEvent(118);
                }
                menu = null;
            } else if (ArrayUtil.getAvailableCount() == 0) {
                ArrayUtil.playEvent(184);
                menu = null;
            } else {
                menu = new CookingScreen(59);
                switchTo(menu);
            }
        }
        return menu;
    }

    @Override
    public final void render(Graphics g) {
        super.render(g);
        if (mode2 == 2 || parent != null) {
            int height = screen.getHeightPercent();
            // In orientation 2, the height loses a scaled 44 plus a 10 margin.
            int available = app.getOrientation() == 2 ? height - (app.getScale() * 44 / screen.getScale() + 10) : height;
            int bottom = baseY + cellRanges.length * 26;
            // 空间不足时缩小行高
            if (available < (parent != null ? parent.baseY + parent.cellRanges.length * 25 : bottom)) {
                rowHeight = 24;
            } else {
                rowHeight = 26;
            }
            if (parent != null) {
                // The submenu starts level with the parent row it opened from.
                baseY = parent.baseY + lastKey * (rowHeight - 1);
            }
        }
        int x = baseX;
        int y = baseY;
        if (timer.sceneAt(0) == ArrayUtil.mapView) {
            y += ROW_DATA[mode2][2];
        }
        if (screen.getWidthPercent() > 240 || screen.getHeightPercent() > 240) {
            int baseType = timer.sceneAt(0).getSceneId();
            if (baseType != 2 || !isSpecial() || mode2 == 69) {
                if (baseType == 1 && mode2 == 16) {
                    // Centres a 240-wide layout. For example, a width of 480 adds 120.
                    x += (screen.getWidthPercent() - 240) / 2;
                    if (screen.getHeightPercent() > 240) {
                        // The top margin of 40 shrinks as the height falls below 310. For example,
                        // a height of 290 gives 20.
                        y += 40 - ArrayUtil.clamp(310 - screen.getHeightPercent(), 0, 40);
                    }
                } else if (baseType == 1 && screen.getHeightPercent() > 240) {
                    y += 40;
                } else if (mode2 == 8) {
                    x += (screen.getWidthPercent() - 240) / 2;
                    y += (screen.getHeightPercent() - 240) / 2;
                    // If a content bottom of 213 would reach the canvas edge, a 216-high box is
                    // centred instead.
                    if (y + 213 >= screen.getHeightPercent()) {
                        y = (screen.getHeightPercent() - 216) / 2;
                    }
                } else {
                    x += (screen.getWidthPercent() - 240) / 2;
                    y += (screen.getHeightPercent() - 240) / 2;
                }
            }
        }
        g.translate(x, y);
        try {
            paintScreen(g);
        } finally {
            // The translation is reset even if drawing throws, so later painting is not offset.
            g.translate(0, 0);
            // Keeps refreshing the device during the first 500 ms after openedAt is set.
            if (elapsedTime != 0L && System.currentTimeMillis() - elapsedTime < 500L) {
                Device.getInstance().refresh();
            }
        }
    }
/**
 * Paints the panel chosen by mode. Several modes share one case and differ only in titles and
 * footer actions.
 */
	// 每页的结束位置
	/**
	 * One width per score row, covering indices up to the last PAGE_ENDS value. A width of 2 gives
	 * the row an extra 16 px line for its detail.
	 */
	/**
	 * The four setting arrays are indexed together by row, so they must keep the same length and
	 * order.
	 */
	// 为 true 的设定项，显示顺序与保存值相反
	public int result;
	public int buyCount;
	private int holdFrames;
	public int level;
	private int spriteIndex;
	public String[] entries;
	private int rowMode;
	private int buttonCount;
	private long[] amountsB;
	private int counter;
	private int[][] rowRanges;
	private int[][][] slotGrid;
	private boolean[] flags;
	private int[] ids;
	private int[] flagTimers;
	public BattleUnit selectedUnit;
	public Tile selectedTile;
	public Person selectedPerson;
	public Building selectedBuilding;
	private int scrollIndex = 0;
	private boolean dirty;

	private void paintScreen(Graphics g) {
		// 如果是子画面，先绘制底层
		try {
			// When this screen is layered (buyCount > 0 and level 1), the scene just beneath it is
			// painted first. If that scene is a CookingScreen, it gets level 1 while it paints, so
			// it paints its own underlay in turn, and is then set back to level 0. Any exception
			// from that chain is swallowed so the frame still goes on.
			if (this.buyCount > 0 && this.level == 1) {
				int idx = timer.indexOf(this);
				if (idx > 0) {
					Scene scene = timer.sceneAt(idx - 1);
					CookingScreen prev = null;
					if (scene.getSceneId() == 4)
						prev = (CookingScreen) scene;
					if (prev != null)
						prev.level = 1;
					scene.render(g);
					if (prev != null)
						prev.level = 0;
				}
			}
		} catch (Exception e) {
		}
		// A screen with buyCount > 0 shows only what lies beneath it, and dirty suppresses all
		// drawing.
		if (dirty || buyCount > 0)
			return;
		// 子画面状态下
		if (level == 0 && !isSpecial() && !this.isCurrentAndReady()) {
			Scene top = timer.peek();
			if (top.getSceneId() != 4)
				return;
			final CookingScreen prev = (CookingScreen) top;
			if (!prev.isSpecial() && prev.mode2 != this.mode2)
				return;
			// 本画面之上的画面都必须是特殊状态
			for (int i = timer.size() - 2; i >= 0; i--) {
				final Scene prev2 = timer.sceneAt(i);
				if (prev2 == this)
					break;
				if (!(prev2.getSceneId() == 4 && ((CookingScreen) prev2).isSpecial()))
					return;
			}
		}

		// Special screens draw only while current and ready, except in mode 2.
		if (isSpecial() && this.mode2 != 2 && !isCurrentAndReady()) {
			return;
		}
		final Font f = g.getFont();
		switch (this.mode2) {
		case 1:
		case 10:
		case 15: {
			layoutSimple(g, 210, 110, "\u4fe1\u606f", 12, 9, 28, 4);
			Panel.drawWrapped(g, this.message, 30.0F, 105.0F, 180.0F, 32.0F, Graphics.rgb(6, 6, 6), 6, 34);
			// Mode 10 shows only the message unless it has exactly two buttons.
			if (mode2 == 10 && buttonCount != 2)
				break;
			float bw = 0.0F;
			for (int i = 0; i < this.entries.length; i++) {
				float w = f.stringWidth(this.entries[i]);
				if (bw < w)
					bw = w;
			}
			bw += 2.0F;
			for (int i = 0; i < this.entries.length; i++) {
				// Buttons sit 65 px apart, centred on x = 120. Two entries land at 88 and 153;
				// three land at 55, 120 and 185.
				int x2 = 120 - (this.entries.length - 1) * 65 / 2 + i * 65;
				if (i == this.cursor) {
					g.setColor(Graphics.rgb(255, 157, 187));
					// bw is the widest label plus 2. The highlight is bw + 18 wide and starts 9 px
					// left of the label's left edge.
					g.fillRect(x2 - bw / 2.0F - 5.0F - 4.0F, 153.0F, 10.0F + bw + 8.0F, 16.0F);
				}
				g.setColor(Graphics.rgb(37, 35, 54));
				g.drawText(this.entries[i], x2, 155.0F, 2);
				// A single entry uses the default button. With several entries, each area id
				// carries its index in the low bits of 0x20000.
				if (this.entries.length == 1) {
					PlayfieldView.createDefaultItem(2);
				} else {
					PlayfieldView.drawItemFlags(g, 2, (int) (x2 - bw / 2.0F - 5.0F), 154, (int) (10.0F + bw), 14, 0x20000 | i);
				}
			}
		}
			break;
		case 2: {
			int[] frameRect = state2.iconSheet.sprites[20].getFrame(0, 0);
			int y = screen.getHeight() - 24;
			// In display mode 2 the frame is lifted by 46 physical pixels, converted to display
			// height.
			int y1 = app.getOrientation() == 2 ? y - screen.getHeight() * 46 / app.getScreenHeight() : y;
			ArrayUtil.drawStretched(g, 0 - choice - Easing.ease(frameRect[4], 0, 4, this.frameCounter + 1, 50),
					24 - g.getTranslateY(), state2.iconSheet.sprites[20], 0, -1, y1);

			if (this.isCurrentAndReady()) {
				int venueRow = -1, dishRow = -1, eventRow = -1;
				// Each row kind is found by the first value of its cell range. If a value repeats,
				// the last row wins, and -1 means the row is absent.
				for (int i = 0; i < this.cellRanges.length; i++) {
					if (this.cellRanges[i][0] == 26)
						venueRow = i;
					eventRow = this.cellRanges[i][0] == 18 ? i : eventRow;
					dishRow = this.cellRanges[i][0] == 12 ? i : dishRow;
				}
				// When the selected row is the 12 row, a ranking panel replaces the three info
				// bars.
				if (cellRanges[cursor][0] == 12) {
					// 销售排行
					int clipOldX = g.getTranslateX(), clipOldY = g.getTranslateY();
					// Drawn at the origin so the panel ignores the current translation, which is
					// restored afterwards.
					g.translate(0, 0);
					g.setColor(Graphics.rgb(149, 76, 11));
					g.fillRect(90.0F, 28.0F, 147.0F, 176.0F);
					g.setColor(Graphics.rgb(32, 32, 32));
					g.drawRect(90.0F, 28.0F, 147.0F, 176.0F);
					g.setColor(Graphics.rgb(87, 44, 23));
					g.drawRect(90.0F, 28.0F, 146.0F, 0.0F);
					state2.drawPanel(g, 92, 30, 236, 203);
					int y2 = 34;
					for (int i = 0; i < 10; i++) {
						if (i == 0) {
							g.setColor(Graphics.rgb(60, 100, 200));
							g.drawText(loadUi("10,,+1"), "\u5356\u51fa\u679a\u6570TOP4", 99.0F, y2, 17);
							g.setColor(ArrayUtil.lineColor);
							g.drawLine(93.0F, y2 + 13, 173.0F, y2 + 13);
							y2++;
						} else if (i == 5) {
							// The second header sits 4 px lower to set the two groups apart.
							int headY = y2 + 4;
							g.setColor(Graphics.rgb(60, 100, 200));
							g.drawText(loadUi("10,,+1"), "\u6d41\u52a8\u4e2d\u7684\u76d8\u6570", 99.0F, headY, 17);
							g.setColor(ArrayUtil.lineColor);
							g.drawLine(93.0F, headY + 13, 173.0F, headY + 13);
							y2 = headY + 1;
						} else {
							int ind;
							int ii;
							if (i < 5) {
								ind = 0;
								ii = i + 0 - 1;
							} else {
								ind = 1;
								ii = i - 5 - 1;
							}
							if (ii < this.slotGrid[ind].length) {
								int[] cc = this.slotGrid[ind][ii];
								Dish d = (Dish) choices3.items[cc[0]];
								// Group 0 lists a dish only when d.container[0] is positive, and
								// group 1 only when the slot's third value is positive. The number
								// drawn is that same value.
								if (ind == 0 && d.container[0] > 0 || ind == 1 && cc[2] > 0) {
									int iconY = y2 + 8;
									state2.iconSheet.draw(g, 106.0F, iconY, 9, d.score);
									state2.drawDish(g, 106, iconY, d.regionId, d.ingredientIds, true);
									g.setColor(Graphics.rgb(30, 30, 30));
									g.drawText(loadUi("10,,+1"), d.name, 118.0F, y2, 17);
									if (ind == 0) {
										state2.drawNumber(g, 41, (long) d.container[0], 221, y2 + 1, 0, 4);
									} else if (ind == 1) {
										state2.drawNumber(g, 41, (long) cc[2], 221, y2 + 1, 0, 4);
									}
									if (d.isFlagUnlocked())
										state2.sprites.draw(g, 222.0F, y2 - 2, 62);
								}
							}
						}
						y2 += 16;
					}
					g.translate(clipOldX, clipOldY);
				} else {
					// On screens wider than 240 the bars start 5 px further right. They are always
					// at least 161 px wide.
					int leftX = 85;
					if (screen.getWidth() > 240) {
						leftX = 90;
					}
					int w = ArrayUtil.max(161, screen.getWidth() - leftX - 8);
					int oldSize = f.getSize();
					f.setSize(10);
					int h = rowHeight - 1;
					if (venueRow != -1) {
						int y3 = h * venueRow + 8;
						// A value of -1 in progress slot 40 means there is no venue; otherwise it
						// indexes game.venues.
						if (state2.saves.ints[40] != -1) {
							Venue v = state2.venues[state2.saves.ints[40]];
							ArrayUtil.drawStretched(g, leftX, y3 - 4, state2.iconSheet.sprites[2], 0, w, -1);
							g.setColor(Graphics.rgb(255, 255, 255));
							g.drawText(loadUi("10"),
									v.title + " " + (state2.saves.ints[38] == 0 ? "\u672c\u65e5" : "\u4e0b\u6708"),
									w / 2 + leftX, y3 + 1, 2);
						}
					}
					if (dishRow != -1) {
						int y3 = h * dishRow + 8;
						if (state2.development != null) {
							ArrayUtil.drawStretched(g, leftX, y3 - 4, state2.iconSheet.sprites[2], 0, w, -1);
							state2.sprites.draw(g, leftX + 3, y3 - 1, 50, 0);
							state2.iconSheet.draw(g, leftX + 3 + 8, y3 - 1 + 10, 9, state2.development.dish.score);
							state2.drawDish(g, leftX + 3, y3 - 1, state2.development.dish.regionId,
									state2.development.dish.ingredientIds, false);
							g.setColor(Graphics.rgb(255, 255, 255));
							g.drawText(loadUi("10"), state2.development.dish.name + " " + state2.getPercent() + "%",
									leftX + 18 + (w - 18) / 2, y3 + 1, 2);
						}
					}
					if (eventRow != -1) {
						// 找出剩余最少的事件
						Event event = null;
						int min = Integer.MAX_VALUE;
						for (int i = 0; i < state2.events.length; i++) {
							if (!(state2.events[i].phase == 2 || state2.events[i].phase == 5)) {
								continue;
							}
							int d = state2.events[i].duration - state2.events[i].progress;
							if (d < min) {
								min = d;
								event = state2.events[i];
							}
						}
						if (event != null) {
							int y4 = h * eventRow + 8;
							ArrayUtil.drawStretched(g, leftX, y4 - 4, state2.iconSheet.sprites[2], 0, w, -1);
							state2.drawEventIcon(g, leftX + 2, y4 - 2, event.category);
							g.setColor(Graphics.rgb(255, 255, 255));
							g.drawText(loadUi("10"), event.title + " " + event.progress * 100 / event.duration + "%",
									leftX + 18 + (w - 18) / 2, y4 + 1, 2);
						}
					}
					f.setSize(oldSize);
				}
				// 底部资金栏
				int margin = screen.getMargin();
				// This reduces to the clamped width minus twice the margin. xx scales positions
				// laid out for a 240 px bar, so 215 * xx is where the balance goes.
				int abY = ArrayUtil.min(screen.getWidth(), margin * 2 + 240) + margin - margin * 2 - margin;
				float xx = abY / 240.0F;

				int clipOldX = g.getTranslateX(), clipOldY = g.getTranslateY();
				g.translate(0, 0);
				// Drawing goes through the overlay, and g then continues as the graphics returned
				// by endOverlay.
				Graphics layer = state2.beginOverlay(g);

				ArrayUtil.drawStretched(layer, margin, screen.getHeight() - 22, state2.iconSheet.sprites[50], 0, abY, -1);
				int oldY = screen.getHeight() - 22;
				state2.drawNumber(layer, 83, (long) state2.getBalance(), margin + (int) (215.0F * xx), oldY + 5, 0, 2);
				state2.drawNumber(layer, 82, (long) state2.getDailySales(), margin + (int) (47.0F * xx), oldY + 7, 0, 4);
				state2.drawNumber(layer, 82, (long) state2.getWeeklySales(), (int) (111.0F * xx) + margin, oldY + 7, 0,
						4);
				g = state2.shiftOverlay(layer, 22);
				g.translate(clipOldX, clipOldY);
			}
			// The rows are drawn even when the screen is not current; only the info bars and the
			// money bar need it.
			this.drawRows(g, 0, rowMode == 0);
			PlayfieldView.createButton(4, 22, ButtonSkin.obtainStart(2));
		}
			break;
		case 3:
			drawFrame(g, 1);
			PlayfieldView.createButton(4, 22, ButtonSkin.obtainStart(2));
			break;
		case 4:
			drawFrame(g, 1);
			PlayfieldView.createButton(4, 22, ButtonSkin.obtainStart(2));
			break;
		case 5:
			drawFrame(g, 1);
			PlayfieldView.createButton(4, 22, ButtonSkin.obtainStart(2));
			break;
		case 6:
			drawFrame(g, 1);
			PlayfieldView.createButton(4, 22, ButtonSkin.obtainStart(2));
			break;
		case 69:
			drawFrame(g, 2);
			PlayfieldView.createButton(4, 22, ButtonSkin.obtainStart(2));
			break;
		case 16:
			drawFrame(g, 1);
			PlayfieldView.createButton(4, 22, ButtonSkin.obtainStart(2));
			break;
		case 0: {
			// 会话框
			Person p = state2.persons[depth];
			state2.drawWindow(g, 204, 132, 0, "\u4f1a\u8bdd\u6846");
			state2.drawPanel(g, 26, 81, 213, 158);
			state2.sprites.sprites[10].draw(g, 166.0F, 154.0F, state2.sprites.animations);

			panel.draw(g, 36.0F, 90.0F);

			if (panel.isFinished())
				state2.sprites.sprites[27].draw(g, 201.0F, 151.0F, state2.sprites.animations);
			// 名字
			g.setColor(Graphics.rgb(7, 7, 7));
			g.drawText(p.title, 104.0F, 166.0F, 2);
			// 肖像
			int frame = animFrame;
			// A portrait of -1 falls back to the animated chef sprite.
			if (p.portrait == -1) {
				state2.drawCharacter(g, 186, 179, 8, state2.frameFor(8, frame), p.id, 0, -1);
			} else {
				state2.drawPortrait(g, 186, 179, 0, animFrame % state2.sprites.sprites[0].frameCount(), p.portrait);
			}
			PlayfieldView.createDefaultItem(2);
		}
			break;
		case 7:
			if (this.isCurrentAndReady()) {
				state2.drawWindow(g, 200, 170, 0, "\u4e8b\u4ef6");
				state2.drawPanel(g, 26, 54, 212, 199);
				int aniId = ids[selectedIndex3];
				this.buttons[aniId].sprites[0].draw(g, 29.0F, 58.0F, buttons[aniId].animations, spriteIndex);
				// The animation frame advances once per paint and wraps at the sheet's frame
				// count.
				spriteIndex = (spriteIndex + 1) % this.buttons[aniId].sprites[0].frameCount();
				// 显示文字信息
				frameCounter++;
				int lenStop = frameCounter * 3;
				// The text is revealed 3 px per frame up to its 49 px clip height. It is therefore
				// complete by frame 17 (17 * 3 = 51), which is when the continue mark appears.
				g.setClip(28.0F, 146.0F, 182.0F, lenStop >= 49 ? 49 : lenStop);
				Panel.drawWrapped(g, this.labels[selectedIndex3], 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4,
						34);
				g.setClip(30.0F, 59.0F, 178.0F, 78.0F);
				if (aniId == 0 || aniId == 1) {
					// 旗子的上下位移
					int[] ad;
					if (aniId == 0) {
						ad = new int[] { 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1, 0 };
					} else {
						ad = new int[] { 0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3 };
					}

					// A negative timer holds the flag at the first offset. Each offset lasts two
					// frames (timer / 2), and the last one is held once the table runs out. Each
					// flag is drawn 46 px right of the previous one, at 138 px plus its offset.
					for (int j = 0; j < this.flagTimers.length; j++) {
						int dd = ad[0];
						if (this.flagTimers[j] >= 0) {
							if (ad.length > this.flagTimers[j] / 2)
								dd = ad[this.flagTimers[j] / 2];
							else
								dd = ad[ad.length - 1];
						}
						Sprite s = this.buttons[aniId].sprites[1];
						dd += 138;
						s.draw(g, j * 46 + 74, dd, buttons[aniId].animations, j);
						flagTimers[j]++;
					}
				}

				g.resetClip();
				if (frameCounter >= 17)
					state2.sprites.sprites[27].draw(g, 203.0F, 201.0F, state2.sprites.animations);
				PlayfieldView.createDefaultItem(2);
			}
			break;
		case 8: {
			int[] rect = layoutStyled(g, 210, 210, "\u8bbe\u5b9a", 4, 4, 39, 80, 4);
			int x = rect[9] + 10, y1 = rect[6] + 10;
			int x2 = x + 65;
			int x3 = rect[7] - 15;
			for (int i = 0; i < settingNames.length; i++) {
				int w = 36;
				if (i == 2 || i == 3)
					w = 54;
				else if (i == 4 || i == 5)
					w = 48;
				if (this.cursor == i) {
					g.setColor(159, 189, 255);
					if (this.isCompact()) {
						w += 2;
						g.fillRect(x - 1, y1 - 1, w, 14.0F);
					} else {
						g.fillRect(x - 1, y1 - 1, 56.0F, 14.0F);
					}
				}

				int x1 = x + 30;
				// The row's touch area starts 120 px left of the origin, so a tap anywhere left of
				// the options selects the row.
				PlayfieldView.drawItemFlags(g, 6, -120, y1 - 6, x1 + 120, 24, 0x20000 | i);

				g.setColor(30, 30, 30);
				g.drawText(settingNames[i], x, y1);
				int index = this.getInt(settingFlags[i], 0);
				// Cycled settings are shown in the opposite order to what is saved. A saved 0
				// selects the second option and a saved 1 the first, and the value stored for
				// option j is (j + 1) % 2.
				if (settingCycles[i]) {
					index++;
					index %= 2;
				}

				// Rows 2 and 3 have no option strings. Instead they show a number, decrement and
				// increment areas, and a slider that moves in steps of 4.
				if (i != 2 && i != 3) {
					for (int j = 0; j < settingOptions[i].length; j++) {
						int[] cr = state2.columnBounds(x2, x3, 2, j, 2);
						boolean sel = false;
						// Row 5 stores -1 for the first option. Any other stored value selects the
						// second option, which stores the current device orientation.
						if (i == 5) {
							if (j == 0 && index == -1)
								sel = true;
							if (j == 1 && index != -1)
								sel = true;
						} else if (index == j)
							sel = true;
						if (sel) {
							g.setColor(159, 189, 255);
							g.fillRect(cr[0] + (cr[1] - cr[0]) / 2 - 26 - 1, y1 - 1, 54.0F, 14.0F);
						}
						g.setColor(30, 30, 30);
						if (i == 1 && j == 0 && state2.record.settings[11] == 0)
							g.setColor(128, 128, 128);
						g.drawText(settingOptions[i][j], cr[0] + (cr[1] - cr[0]) / 2, y1, 2);

						// 速度设定在通关前不可选
						if (i == 1 && j == 0 && state2.record.settings[11] == 0)
							continue;

						int value;
						if (i == 5) {
							if (j == 0)
								value = -1;
							else
								value = app.getOrientation();
						} else if (settingCycles[i]) {
							value = (j + 1) % 2;
						} else {
							value = j;
						}
						// The first option's area begins where the label ends, and later ones
						// extend to x 240, so the whole row is covered.
						if (j == 0)
							PlayfieldView.drawItemStyled(g, 6, x1, y1 - 6, cr[1] + 2 - x1, 24, makeCode(settingFlags[i], value),
									ButtonSkin.obtain().setTargets(0x20000 | i));
						else
							PlayfieldView.drawItemStyled(g, 6, cr[0] - 2, y1 - 6, 240, 24, makeCode(settingFlags[i], value),
									ButtonSkin.obtain().setTargets(0x20000 | i));
					}
					// The side arrows bob 0 to 3 px, moving one step every 5 frames.
					state2.sprites.draw(g, x2 - 7 - animFrame % 20 / 5, y1 + 4 + 3, 1, 3);
					state2.sprites.draw(g, x3 + 0 + animFrame % 20 / 5, y1 + 4 + 3, 1, 1);
				} else {
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawText(String.valueOf((long) index), (float) (x2 - 12), (float) y1, 4);
					PlayfieldView.drawItemStyled(g, 21, x1, y1 - 6, x2 + 20 - x1, 24, 0x20000 | i,
							ButtonSkin.obtain().setTargets(65552));
					PlayfieldView.drawItemStyled(g, 20, x3 - 20, y1 - 6, 240, 24, 0x20000 | i,
							ButtonSkin.obtain().setTargets(65554));
					PlayfieldView.drawItemStyled(g, 19, x2 + 25, y1 - 6, x3 - x2 - 50, 24, settingFlags[i],
							ButtonSkin.obtainKeyframes(g.getTranslateX() + x2 + 25, g.getTranslateY(), x3 - x2 - 50, 0, 6, 0)
									.withStep(4).setTargets(0x20000 | i));
				}
				y1 += 24;
			}

			y1 = resetRow(rect[8]);
			if (this.cursor == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u901f\u5ea6\u4f18\u5148\u7684\u60c5\u51b5\u4e0b", rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u5c06\u53d6\u6d88\u4e00\u90e8\u5206\u7279\u6548", rect[9] + 15, y1, 17);
			} else if (this.cursor == 1) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u6e38\u620f\u7684\u52a8\u4f5c\u901f\u5ea6\u53d8\u66f4", rect[9] + 15, y1, 17);
				g.setColor(Graphics.rgb(200, 0, 0));
				y1 += 18;
				g.drawText("\u6e38\u620f\u901a\u5173\u540e\u53ef\u4ee5\u53d8\u66f4", rect[9] + 15, y1);
			} else if (this.cursor == 2 || this.cursor == 3) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u8bbe\u5b9a\u6e38\u620f\u7684\u58f0\u97f3\u5927\u5c0f", rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u5206\u522b\u4e3a\u80cc\u666f\u97f3\u4e0e\u97f3\u6548", rect[9] + 15, y1, 17);
			} else if (this.cursor == 4) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u53d8\u66f4\u91d1\u94b1\u7684\u8868\u793a\u65b9\u5f0f", rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u91c7\u53d6\\100 = $1\u7684\u6bd4\u4f8b", rect[9] + 15, y1, 17);
			} else if (this.cursor == 5) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u8bbe\u5b9a\u662f\u5426\u6839\u636e\u673a\u4f53\u65b9\u5411\u65cb\u8f6c\u753b\u9762",
						rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u7814\u7a76\u6240\uff06\u6c49\u5316\u7ec4\u5171\u540c\u6c49\u5316", rect[9] + 15, y1, 17);
			}
		}
			break;
		case 9: {
			int x;
			// Non-compact layouts are shifted by x / 2 = 20 px.
			if (!this.isCompact())
				x = 40;
			else
				x = 0;
			state2.drawWindow(g, x + 180, 180, 0,
					"\u6e38\u73a9\u65b9\u6cd5 " + (this.selectedIndex3 + 1) + "/" + state2.manualLines.length);
			PlayfieldView.drawTile(g, 1, 44 - this.frameCounter % 20 / 5 - x / 2, 37, state2.sprites.sprites[1], 3, 16);
			int x2 = this.frameCounter % 20 / 5 + 193;
			PlayfieldView.drawTile(g, 1, x / 2 + x2, 37, state2.sprites.sprites[1], 1, 18);
			state2.drawPanel(g, 37 - x / 2, 55, x / 2 + 203, 202);
			// The last help page draws its own fixed content instead of the text panel.
			if (this.selectedIndex3 == state2.manualLines.length - 1) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u5173\u4e8e\u8fd9\u4e2a\u6e38\u620f", 120.0F, 70.0F, 2);
				state2.drawPortrait(g, 90, 143, 2, animFrame % state2.sprites.sprites[2].frameCount(), 0);
				state2.drawCharacter(g, 75, 150, 83, animFrame / 3 % state2.sprites.sprites[83].frameCount(), 7, 0, -1);

				state2.iconSheet.draw(g, 120.0F, 145.0F, 9, 0);
				state2.drawCharacter(g, 120, 145, animFrame / 2 % 4 + 10, 3, 117, 0, -1, 4);
				state2.iconSheet.draw(g, 155.0F, 143.0F, 34, animFrame / 3 % 2);

				g.drawText("" + localize("\u6d77\u9c9c!!\u5bff\u53f8\u8857\u9053"), 120.0F, 162.0F, 2);
				g.drawText("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u7834\u89e3", 120.0F, 178.0F, 2);
			} else {
				panel.draw(g, 48 - x / 2, 70.0F);
			}
			PlayfieldView.createItem(2, ButtonSkin.obtainStart(2));
		}
			break;
		case 11: {
			int[] rect = layoutRanged(g, 180, 180, "\u9c7c\u6cb3\u5cb8\u5934\u6761", 8, 37, 8, 4, this.selectedIndex3,
					this.pageCount2);
			int y1 = titleTop(rect[6]);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawText(localizeAndJoin("<0>\u6708 <1>\u5468",
					state2.saves.ints[2] + 1 + "\t" + (state2.saves.ints[3] + 1)), 178.0F, y1, 4);
			state2.sprites.sprites[21].draw(g, 40.0F, y1 + 14, state2.sprites.animations, 0);
			state2.sprites.sprites[21].draw(g, 200.0F, y1 + 12, state2.sprites.animations, 1);
			// Each page scrolls the panel by six 18 px lines, so page 1 starts at 108.
			panel.draw(g, 47.0F, rect[6] + 9, this.selectedIndex3 * 18 * 6);
			PlayfieldView.createItem(2, ButtonSkin.obtainStart(2));
		}
			break;
		case 12:
			break;
		case 13: {
			int[] rect = layoutSimple(g, 228, 170, "\u901a\u5173\u70b9\u6570", 8, 24, 21, 4);
			int x = rect[9] + 10, x2 = rect[7] - 10;
			int y1 = titleTop(rect[6]);
			g.setColor(Graphics.rgb(30, 30, 30));
			// Page 0 is labelled 'A' and page 1 'B' (65 is 'A').
			g.drawText(localize("\u901a\u5173\u70b9\u6570\u7684\u8ba1\u7b97") + " " + (char) (this.selectedIndex3 + 65), 120.0F,
					y1, 2);
			y1 = rect[6] + 10;
			int i, j;
			if (this.selectedIndex3 > 0) {
				i = groupEnds[selectedIndex3 - 1];
				j = 0;
			} else {
				i = 0;
				j = 0;
			}

			// Rows appear only up to choice, so advancing choice reveals them one at a time. Page
			// 0 covers rows 0 to 5 and page 1 rows 6 to 10. The last row of each page is drawn as
			// the footer rather than as a list line.
			while (i <= this.cursor && i < groupEnds[selectedIndex3]) {
				if (i == groupEnds[selectedIndex3] - 1) {
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawText(labels[i], 120.0F, resetRow(rect[8]), 2);
					break;
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText(this.labels[i], x, j * 16 + y1, 17);

				if (ROW_WIDTHS[i] == 2)
					j++;
				// Rows 6 and 7 use their extra line for the facility name and the best dish.
				if (i == 6) {
					g.setColor(Graphics.rgb(0, 0, 60));
					g.drawText(this.activeRecipe == null ? "\u65e0\u7ed3\u679c" : this.activeRecipe.getFacility().type.name,
							38.0F, j * 16 + y1, 17);
				}
				if (i == 7) {
					state2.sprites.draw(g, 38.0F, j * 16 + y1 - 1, 50);
					state2.drawDish(g, 38, j * 16 + y1 - 1, dish.regionId, dish.ingredientIds, false);
					g.setColor(Graphics.rgb(0, 0, 60));
					g.drawText(dish.name, 58.0F, j * 16 + y1, 17);
				}
				g.setColor(Graphics.rgb(0, 0, 60));
				g.drawText("= + " + formatGrouped(amountsB[i]) + "P", x2, j * 16 + y1, 4);
				i++;
				j++;
			}
			y1 = resetRow(rect[8]);
			// A choice equal to PAGE_ENDS[page], one past the page's last row, shows the prompt
			// for moving on.
			if (this.cursor == groupEnds[selectedIndex3]) {
				layoutText(g, "\u6b21\u9875", rect[7] - 1, y1, 4, true, 1, false);
			}
			PlayfieldView.createDefaultItem(2);
		}
			break;
		case 14:
			break;
		case 18: {
			this.frameCounter++;
			if (frameCounter > 3)
				frameCounter = 3;
			int time = frameCounter;
			g.setColor(87, 44, 23);
			g.drawRect(38.0F, 28.0F, time * 166 / 3, time * 186 / 3);
			String[] ss = { "\u73af\u5883", "\u8bbe\u65bd", "\u5ba4\u5185" };
			int[] ids = { 0, 1, 2 };
			for (int i = 0; i < ss.length; i++) {
				// frameCounter is capped at 3, so the cards grow over three frames; a scale of
				// 1000 is full size.
				int scale = this.frameCounter * 1000 / 3;
				int x = i * 53 + 40;
				// The first drawCard call, given null graphics, is used for its rectangle. That
				// rectangle is padded and filled as a backing before the card itself is drawn.
				int[] rect = state2.drawCard(null, x, 30, state2.sprites.sprites[59], state2.sprites.animations, i == this.mapIndex ? 1 : 0,
						scale, scale);
				if (i == 2)
					rect[2] += 5;
				g.setColor(250, 195, 49);
				g.fillRect(rect[0] - 1, rect[1] - 1, rect[2] + 2, rect[3] + 2);
				state2.drawCard(g, x, 30, state2.sprites.sprites[59], state2.sprites.animations, i == this.mapIndex ? 1 : 0, scale, scale);
				if (i == this.mapIndex) {
					g.setColor(0, 0, 0);
					g.setColor(Graphics.rgb(255, 255, 255)); g.drawText(loadUi("10,,+1"), ss[i], x + 26 + 1, 34.0F, 2);
				} else {
					g.setColor(153, 153, 153);
					g.drawText(loadUi("10,,+1"), ss[i], x + 26 + 1, 34.0F, 2);
				}
				// 该分类中有新建筑时显示标记
				boolean ok = false;
				for (int j = 0; j < state2.buildings.length; j++) {
					if (state2.buildings[j] != null && state2.buildings[j].isNew && state2.buildings[j].page == ids[i]) {
						ok = true;
						break;
					}
				}
				if (ok) {
					state2.sprites.draw(g, x + 3, 33.0F, 20);
				}
			}
			// Six cells, two columns by three rows, map to entries scrollTop * 2 + i. The bottom
			// row uses the larger card variant, and a selected cell uses the next variant up.
			for (int i = 0; i < 6; i++) {
				int col = i % 2;
				int row = i / 2;
				int scale = this.frameCounter * 1000 / 3;
				int size2;
				if (row == 2)
					size2 = 4;
				else
					size2 = 2;
				int[] rect = state2.drawCard(null, col * 78 + 43 - 2, row * 54 + 53 - 3, state2.sprites.sprites[59],
						state2.sprites.animations, (this.cursor == this.scrollOffset * 2 + i ? 1 : 0) + size2, scale, scale);
				if (col == 0) {
					rect[0]--;
					rect[2]++;
				}
				if (col == 1) {
					rect[2] += 7;
				}
				if (row == 2)
					rect[3]++;
				g.setColor(250, 195, 49);
				g.fillRect(rect[0] - 1, rect[1] - 1, rect[2] + 2, rect[3] + 2);
				state2.drawCard(g, col * 78 + 43 - 2, row * 54 + 53 - 3, state2.sprites.sprites[59], state2.sprites.animations,
						size2 + (this.cursor == this.scrollOffset * 2 + i ? 1 : 0), scale, scale);

				PlayfieldView.drawItemStyled(g, 11, col * 78 + 40, row * 54 + 50, frameCounter * 79 / 3,
						frameCounter * 56 / 3, this.scrollOffset * 2 + i | 0x20000,
						ButtonSkin.obtainStart(16).withPadding(col == 0 ? 10 : 0, 0, 0, 0));
				int id = this.scrollOffset * 2 + i;
				if (id < this.layouts[mapIndex].length) {
					g.setClip((float) (col * 78 + 43), (float) (i / 2 * 54 + 53 - 1), (float) (frameCounter * 73 / 3),
							(float) (frameCounter * 51 / 3));
					int x2 = col * 78 + 43 + 9 - 2;
					int y2 = row * 54 + 53 + 44 - 2 - 25;

					int[] content = layouts[mapIndex][id];
					// A content[0] of -1 or -2 marks a special entry with its own icon. Any other
					// entry takes its building from content[1].
					if (content[0] == -1) {
						state2.iconSheet.sprites[5].draw(g, x2, y2, state2.iconSheet.animations);
					} else if (content[0] == -2) {
						Sprite s = state2.iconSheet.sprites[64];
						x2 -= 6;
						s.draw(g, x2, y2 + 10, state2.iconSheet.animations);
					} else {
						Building bm = state2.buildings[content[1]];
						int fw = bm.getWidth(bm.direction) - 1;
						int fh = bm.getHeight(bm.direction) - 1;
						// Isometric anchor: x moves 15 px per tile of width minus depth, and y
						// moves 15/4 px per tile of both. A building 2 wide and 1 deep (fw 1, fh
						// 0) sits 15 px right and 3 px down.
						int x4 = x2 - (-fw + fh) * 30 / 2;
						int y4 = y2 - (-fw - fh) * 15 / 4;
						Person o;
						if (bm.kind == 4)
							o = state2.persons[6];
						else if (bm.id == 13)
							o = state2.persons[2];
						else
							o = null;
						// Kind 3 is drawn three times along the diagonal, with the last copy in
						// direction 6.
						if (bm.kind == 3) {
							state2.drawBuilding(g, bm, x4 - 30, y4 - 15, false, bm.direction, true, null, null, animFrame);
							state2.drawBuilding(g, bm, x4, y4, false, bm.direction, true, o, null, animFrame);
							state2.drawBuilding(g, bm, x4 + 30, y4 + 15, false, 6, true, o, null, animFrame);
						} else
							state2.drawBuilding(g, bm, x4, y4, false, bm.direction, true, o, null, animFrame);
						if (state2.buildings[bm.id].isNew)
							state2.sprites.draw(g, col * 78 + 43 + 2, i / 2 * 54 + 53 + 3, 20);
						// Buildings with flag 32 show content[0] as a count.
						if (bm.hasFlag(32)) {
							int yy = i / 2 * 54 + 49 + 4;
							state2.drawLabeledValue(g, 26, ":", content[0], "", col * 78 + 43 + 73 - 2, yy + 3, 2, 4);
						}
					}
					g.resetClip();
				}
			}
			for (int i = 0; i < 3; i++) {
				PlayfieldView.drawItemStyled(g, 3, i * 53 + 40, 30, 54, 20, 0x50000 | i, ButtonSkin.obtain().withPadding(0, 0, 30, 0));
			}
			// The scroll bar counts rows of two, so five entries give 3 rows.
			PlayfieldView.drawItemStyled(g, 14, 197, 51, 3, 163, 262144,
					ButtonSkin.obtainValues(new int[] { (this.layouts[mapIndex].length + 1) / 2, 3, 131072 }));
			PlayfieldView.drawTileStyled(g, 18, 48 - animFrame % 20 / 5 - 5, 39, state2.sprites.sprites[1], 3, 16,
					ButtonSkin.obtain().withPadding(20, 5, 20, 5));
			PlayfieldView.drawTileStyled(g, 18, animFrame % 20 / 5 + 192, 39, state2.sprites.sprites[1], 1, 18,
					ButtonSkin.obtain().withPadding(5, 20, 20, 5));

			// 底部信息栏
			int nameX = screen.getMargin();
			int rightX = screen.getWidth() + nameX - screen.getMargin() * 2;
			int abY = rightX - nameX;
			float zoom = abY / 240.0F;

			int clipOldX = g.getTranslateX(), clipOldY = g.getTranslateY();
			g.translate(0, 0);
			Graphics g2 = state2.beginOverlay(g);

			int infoY = screen.getHeight() - 22;
			ArrayUtil.drawStretched(g2, nameX, infoY, state2.iconSheet.sprites[8], 0, abY, -1);
			if (this.cursor < this.layouts[mapIndex].length) {
				int[] content = layouts[mapIndex][this.cursor];
				int rank = -1;
				String s1;
				if (content[0] == -1) {
					s1 = "\u64a4\u53bb";
				} else if (content[0] == -2) {
					s1 = "\u914d\u7f6e\u66f4\u66ff";
					// The -2 entry has a fixed price of 5000. A price is drawn in red when it
					// cannot be afforded.
					rank = 5000;
				} else {
					Building bm = state2.buildings[content[1]];
					s1 = bm.name;
					rank = bm.price;
				}
				g2.setColor(Graphics.rgb(0, 0, 0));
				g2.drawText(s1, nameX + 8.0F * zoom, infoY + 6, 17);
				if (rank != -1) {
					g2.setColor(Graphics.rgb(0, 0, 0));
					if (!state2.canAfford(rank))
						g2.setColor(Graphics.rgb(200, 0, 0));
					g2.drawText(formatYuan((long) rank), rightX - 8.0F * zoom, infoY + 6, 4);
				}
				if (content[0] == -1 && state2.saves.ints[34] > 0) {
					g2.setColor(60, 100, 200);
					g2.drawText("Kumax\u5927\u9524", rightX - 35.0F * zoom, infoY + 6, 4);
					g2.setColor(0, 0, 0);
					String s2 = localizeWithCount("<0>\u6839", state2.saves.ints[34]);
					infoY += 6;
					g2.drawText(s2, rightX - 8.0F * zoom, infoY, 4);
				}
			}
			Graphics g3 = state2.shiftOverlay(g2, 22);
			g3.translate(clipOldX, clipOldY);
			// The cursor cell is relative to the first visible row. For example, scrollTop 1 and
			// choice 5 give offset 3, which is column 1, row 1.
			int x3 = (this.cursor - this.scrollOffset * 2) % 2, y3 = (this.cursor - this.scrollOffset * 2) / 2;
			state2.sprites.sprites[6].draw(g3, x3 * 78 + 109, y3 * 54 + 80 - 2, state2.sprites.animations);
		}
			break;
		case 19: {
			int[] rect = layoutRanged(g, 218, 186, "\u53a8\u5e08\u7ba1\u7406 ", 8, 24, 21, 4, selectedIndex3, categoryIds.length);
			int x = rect[9] + 10;
			int sort = categoryIds[selectedIndex3];

			drawBox(g, rect, choices2.length, 6, 0, 131072);

			int y1 = titleTop(rect[6]);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawText("\u540d\u5b57", rect[9] + 30, y1, 17);
			if (sort == 0) {
				g.drawText("Lv", rect[9] + 125, y1, 4);
				g.drawText("\u6708\u85aa", rect[7] - 10, y1, 4);
			} else if (sort == 1) {
				for (int i = 0; i < Person.flags3.length; i++) {
					int type = Person.flags3[i];
					// Stat columns are aligned from the right edge, 36 px apart.
					int x1 = rect[7] - 6 - (Person.flags3.length - i - 1) * 36;
					g.drawText(Person.titles[type], x1 - 12, y1, 2);
				}
			}
			y1 = rect[6] + 9;
			// At most six people are listed, starting from scrollTop. A person is highlighted only
			// when the chosen id is above -10.
			for (int i = this.scrollOffset, j = this.cursor; i < this.scrollOffset + 6 && i < choices2.length; i++) {
				Person p = state2.persons[choices2[i]];
				int color = Graphics.rgb(30, 30, 30);
				if (j == i && choices2.length > 0 && choices2[j] > -10) {
					g.setColor(ArrayUtil.selectedFillColor);
					g.fillArea(rect[9] + 30 - 1, y1 - 1, rect[7] - 10 + 1, y1 + 12 + 1);
					color = ArrayUtil.selectedTextColor;
				}
				PlayfieldView.drawItemFlags(g, 11, x - 1, y1 - 1, rect[7] - 10 - x + 1, 14, 0x20000 | i);
				state2.drawCharacter(g, x + 5, y1 + 12, 1, 1, p.id, 0, -1);
				if (sort == 0) {
					g.setColor(color);
					g.drawText(loadUi("10,,+1"), p.title, rect[9] + 30, y1, 17);
					state2.drawNumber(g, 24, (long) p.step, rect[9] + 125, y1, 0, 4);
					g.setColor(color);
					g.drawText(loadUi("10,,+1"), formatYuan((long) p.startValue), rect[7] - 10, y1, 4);
				} else if (sort == 1) {
					g.setColor(color);
					g.drawText(loadUi("10,,+1"), p.title, rect[9] + 30, y1, 17);
					g.setColor(color);
					for (int k = 0; k < Person.flags3.length; k++) {
						int type = Person.flags3[k];
						int x1 = rect[7] - 10 - (Person.flags3.length - k - 1) * 36;
						g.setColor(color);
						int val = p.counts[type];
						g.drawText(loadUi("10,,+1"), String.valueOf(val), x1, y1, 4);
					}
				}
				if (j == i && choices2.length > 0 && choices2[j] > -10)
					state2.sprites.sprites[7].draw(g, x - 10, y1 + 6, state2.sprites.animations);
				y1 += 18;
			}
			y1 = resetRow(rect[8]);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawText("\u6309\u51b3\u5b9a\u952e\u67e5\u770b\u8be6\u7ec6", 120.0F, y1, 2);
		}
			break;
		case 20:
		case 21:
		case 63:
		case 49:
		case 52: {
			String s1 = mode2 == 21 ? "\u53a8\u5e08\u96c7\u7528" : "\u53a8\u5e08\u96c7\u7528";
			if (this.mode2 == 49)
				s1 = "\u5df2\u8bbe\u5b9a\u5728\u70f9\u8c03\u573a\u7684\u53a8\u5e08";
			if (this.mode2 == 52)
				s1 = "\u53a8\u5e08\u9009\u62e9";
			int[] rect = layoutRanged(g, 218, 166, this.mode2 == 63 ? "\u53a8\u5e08\u60c5\u62a5" : s1, 8, 24, 21, 4,
					this.selectedIndex3, this.choices2.length);
			int x = rect[9] + 10;
			Person p = state2.persons[this.choices2[this.selectedIndex3]];
			int y1 = titleTop(rect[6]);
			g.setColor(60, 100, 200);
			g.drawText("\u6708\u85aa", 130.0F, y1, 17);
			g.setColor(30, 30, 30);
			g.drawText(formatYuan((long) p.startValue), rect[7] - 5, y1, 4);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawText(p.title, rect[9] + (130 - rect[9]) / 2, y1, 2);
			y1 = rect[6] + 12;
			if (p.wasActivated && mode2 == 20) {
				SpriteSheet ui = state2.sprites;
				x -= 10;
				ui.draw(g, x, rect[6] - 1, 20);
				// Incremented on every paint while a new chef is shown in mode 20.
				counts[p.id]++;
			}
			int x2 = rect[9] + (120 - rect[9]) / 2;
			state2.drawCharacter(g, x2, y1 + 54 + 12 - 2, 8, state2.frameFor(8, animFrame), p.id, 0, -1);
			state2.sprites.draw(g, x2 + 0, y1 + 4, 15, 4);
			state2.drawNumber(g, 24, (long) p.step, x2 + 5, y1 + 4);
			for (int i = 0; i < Person.flags3.length; i++) {
				int key = Person.flags3[i];
				int ty = i * 18 + y1;
				g.setColor(60, 100, 200);
				g.drawText(Person.titles[key], 120.0F, ty, 17);
				g.setColor(30, 30, 30);
				g.drawText(String.valueOf(p.counts[key]), rect[7] - 10, ty, 4);
			}
			y1 = rect[8] - 18;
			if (this.mode2 == 21) {
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText(loadUi("10,,+1"), p.reply, 120.0F, y1, 2);
			} else if (this.mode2 == 20) {
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText(loadUi("10,,+1"), p.text, 120.0F, y1, 2);
			} else if (this.mode2 == 49) {
				Unit2 sr = selectedTile.getFacility();
				BattleUnit u = null;
				if (sr.target != null)
					u = sr.target;
				Person p2 = state2.persons[this.choices2[this.selectedIndex3]];
				g.setColor(Graphics.rgb(60, 100, 200));

				if (u == null || u.getType().id != p.id) {
					// 查找该厨师所在的烹调场
					BattleUnit unit = state2.findUnit(p2.id);
					Unit2 sf = null;
					// Every item in map layer 4 is cast to KitchenUnit, so that layer must hold
					// only kitchens. sf is cleared after each miss, so it stays null when no
					// kitchen has this chef.
					for (int ii = 0; ii < state2.map.layers[4].size; ii++) {
						sf = (Unit2) state2.map.layers[4].items[ii];
						if (sf.target != null && sf.target == unit)
							break;
						sf = null;
					}
					if (sf != null)
						g.drawText(localizeAndJoin("\u5728(<0>,<1>)\u7684\u70f9\u8c03\u573a\u5185",
								(int) sf.tile.x + "\t" + (int) sf.tile.y), 120.0F, y1, 2);
				} else
					g.drawText("\u73fe\u5728\u5df2\u8bbe\u5b9a", 120.0F, y1, 2);
			} else if (this.mode2 == 52) {
				// The cost uses number style 72 when it exceeds the value in progress slot 45, and
				// style 25 otherwise.
				state2.sprites.draw(g, rect[9] + 15, y1 - 2, 79);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText("\u9700\u8981\u82b1\u8d39", 119.0F, y1, 4);
				if (p.isMaxLevel()) {// 满级
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawText("--", 145.0F, y1, 4);
				} else if (p.getThreshold() > state2.saves.ints[45])// 不能培养
					state2.drawNumber(g, 72, (long) p.getThreshold(), 145, y1, 0, 4);
				else
					state2.drawNumber(g, 25, (long) p.getThreshold(), 145, y1, 0, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText("\u5bff\u53f8\u5e01", 148.0F, y1, 17);
			} else if (this.mode2 == 63) {
				BattleUnit u = state2.findUnit(p.id);
				g.setColor(60, 100, 200);
				if (p.state == 2)
					g.drawText("\u53bb\u4fee\u4e1a\u65c5\u884c\u4e86", 120.0F, y1, 2);
				else if (u != null && state2.isDeveloping(p)) {
					g.drawText("\u6b63\u5728\u5f00\u53d1\u521b\u4f5c\u5bff\u53f8", 120.0F, y1, 2);
				} else {
					if (u != null && u.actor != null) {
						if (u != null && u.actor != null) {
							Tile e = u.actor.tile;
							g.drawText(localizeAndJoin("<0>\u5728(<1>,<2>) \u5de5\u4f5c",
									u.actor.type.name + "\t" + (int) e.x + "\t" + (int) e.y), 120.0F, y1, 2);
						}
					} else
						g.drawText("\u672a\u88ab\u5206\u6d3e\u5230\u70f9\u8c03\u573a", 120.0F, y1, 2);
				}
			}
			y1 = resetRow(rect[8]);
			rect = null;
			g.setColor(Graphics.rgb(30, 30, 30));
			if (this.mode2 == 20)
				rect = layoutText(g, "\u96c7\u7528", 120, y1, 2, true, 10, true);
			else if (this.mode2 == 21)
				rect = layoutColoredText(g, "\u89e3\u96c7", 120, y1, 2, true, 10, true, Graphics.rgb(255, 0, 0));
			else if (this.mode2 == 49)
				rect = layoutText(g, "\u8bbe\u5b9a", 120, y1, 2, true, 10, true);
			else if (this.mode2 == 52) {
				if (p.isMaxLevel()) {// 满级
					g.setColor(30, 30, 30);
					g.drawText("\u5df2\u8fbe\u5230\u6700\u5927\u7b49\u7ea7", 120.0F, y1, 2);
				} else {
					// The button is greyed when the value in slot 45 falls short or the chef is at
					// a development.
					if (state2.saves.ints[45] >= p.getThreshold() && !ArrayUtil.isDeveloping(p))
						g.setColor(30, 30, 30);
					else
						g.setColor(128, 128, 128);
					rect = layoutText(g, "\u6d3e\u53bb\u4fee\u4e1a", 120, y1, 2, true, 10, true);
				}
			} else if (this.mode2 == 63) {
				g.setColor(60, 100, 200);
				g.drawText(localizeWithCount("\u53a8\u5e08\u6700\u591a\u80fd\u96c7\u7528 <0>\u4eba",
						state2.saves.ints[52]), 120.0F, y1, 2);
			}
			// Modes without an action button leave rect null and add no touch area.
			if (rect != null)
				PlayfieldView.drawItem(g, 2, rect[0], rect[1], rect[2], rect[3]);
		}
			break;
		default:
			drawPanel(g);
			break;
		}
	}

	/**
	 * Footer rows sit 4 px below the given y.
	 */
	public static int resetRow(int y) {
		return y + 4;
	}

/**
 * Draws the info panels chosen by mode2: 22 is facility details, 23 is the trial tasting, 28 is
 * choosing developers, and every other mode goes to drawPanel2.
 */

	private int budget;
	private int detailCount;
	// -1 = no bounce, otherwise an index into the bounce offset table
	private int[][] ingredientSlots;
	public int completedFlag;
	public Customer player;
	private int cursor2=0;
	private int taste_vec;
	private int offsetX;
	private int offsetY;

	private void drawPanel(Graphics graphics){
		// categoryIds[selectedIndex3] picks the page: 0 is the overview with preview and stats, 1 is the
		// chef, 2 is the taste table.
		if(mode2==22){
			int[] ss=layoutRanged(graphics,218,186,activeRecipe!=null&&assetBank.category==3?"\u5ea7\u5e2d\u60c5\u62a5":"\u8bbe\u65bd\u60c5\u62a5",8,24,21,4,
					selectedIndex3,categoryIds.length);
			Unit2 sprite=activeRecipe!=null?activeRecipe.getFacility():null;
			int infoX=ss[9]+10;
			int lineY=titleTop(ss[6]);
			int labelX=ss[9]+10;
			int screen=categoryIds[selectedIndex3];
			if(screen==0||screen==1){
				// With upkeep, the name is centred in the left part and the upkeep goes on the
				// right; without it, the name is centred on the panel.
				if(assetBank.upkeep!=0){
					graphics.setColor(30,30,30);
					graphics.drawText(assetBank.name,ss[9]+(120-ss[9])/2,lineY,2);
					graphics.setColor(Graphics.rgb(60,100,200));
					graphics.drawText("\u7ef4\u6301\u8d39",120.0F,lineY,17);
					graphics.setColor(Graphics.rgb(30,30,30));
					graphics.drawText(assetBank.upkeep==0?"--":formatYuan((long)assetBank.upkeep),ss[7],lineY,4);
				}else{
					graphics.setColor(30,30,30);
					graphics.drawText(assetBank.name,120.0F,lineY,2);
				}
			}
			int[] baseStats=new int[3];
			int[] bonusStats=new int[3];
			int[] totalStats=new int[3];
			for(int j=0;j<3;j++){
				baseStats[j]=assetBank.getBase(j);
				if(sprite==null){
					bonusStats[j]=assetBank.bonusStat(j);
					totalStats[j]=assetBank.totalStat(j);
				}else{
					bonusStats[j]=sprite.computeDamage(j);
					totalStats[j]=sprite.getDamage(j);
					// For a placed unit, stat 0 comes from totalIncome and the bonus is whatever
					// it exceeds the base by, e.g. base 100 and income 130 give a bonus of 30.
					if(j==0){
						bonusStats[j]=sprite.getDamage(0)-baseStats[j];
						totalStats[j]=sprite.getDamage(0);
					}
				}
			}
			int[] tastes=assetBank.tastes;
			// A unit's own taste levels replace the facility's only when it reports an override.
			int[] tasteLevels=sprite!=null&&sprite.resistances!=null?sprite.resistances:tastes;
			int middleX=infoX+80;
			if(screen==0){
				int X;
				if(assetBank.category==3){
					X=infoX+100;
				}else{
					X=infoX+70;
				}
				int D=ss[6]+10;
				// rail draws the stat table on the right, so the preview clip below is narrowed to
				// end just left of the table.
				boolean rail=assetBank.hasFlag(256)&&assetBank.isOpen();
				int totalFirst=totalStats[0];
				if(rail){
					int Y=D+8;
					int X10=X+34;
					int RIGHT=ss[7]-10;
					int LS=X-2;
					int LPW=RIGHT-LS+5;
					if(assetBank.category==3){
						graphics.setColor(Graphics.rgb(206,187,153));
						graphics.fillFrame(X-5,Y+12+1,LPW-1+2,16.0F);
						graphics.fillFrame(X-5,Y+12+1+16,LPW-1+2,16.0F);
						graphics.fillFrame(X+42,Y-3,LPW-42-4,48.0F);
						int k=assetBank.statIndexes[0];
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),Building.STAT_NAMES[k],X+42+(LPW-42)/2,Y,2);
						Y+=16;
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),"\u57fa\u672c",X+5,Y,17);
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(String.valueOf(baseStats[k]),X+LPW-15,Y,4);
						int bonusY=Y+16;
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),"\u5956\u52b1",X+5,bonusY,17);
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(String.valueOf(bonusStats[k]),X+LPW-15,bonusY,4);
						int totalY=bonusY+20;
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),"\u5408\u8ba1",X+5,totalY,17);
						graphics.setColor(Graphics.rgb(30,30,30));
						if(k!=-1){
							graphics.drawText(String.valueOf(totalStats[k]),X+LPW-15,totalY,4);
						}
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(Building.STAT_NAMES[0],ss[9]+10,totalY,17);
						if(baseStats[0]==0){
							graphics.setColor(Graphics.rgb(30,30,30));
							graphics.drawText("--",X-13,totalY,4);
						}else{
							state2.drawNumber(graphics,71,(long)totalFirst,X-13,totalY,0,4);
						}
					}else{
						graphics.setColor(Graphics.rgb(206,187,153));
						graphics.fillFrame(X-5,Y+12+1,LPW-1+2,16.0F);
						graphics.fillFrame(X-5,Y+12+1+16,LPW-1+2,16.0F);
						graphics.fillFrame(X+32,Y-3,31.0F,48.0F);
						graphics.fillFrame(X+32+31,Y-3,LPW-67,48.0F);
						int k=assetBank.statIndexes[0];
						int NS=assetBank.statIndexes[1];
						graphics.setColor(Graphics.rgb(60,100,200));
						if(k!=-1){
							graphics.drawText(loadUi("10,,+1"),Building.STAT_NAMES[k],X10+14,Y,2);
						}
						if(NS!=-1){
							graphics.drawText(loadUi("10,,+1"),Building.STAT_NAMES[NS],X10+28+(RIGHT-(X10+28))/2+2,Y,2);
						}
						Y+=16;
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),"\u57fa\u672c",X,Y,17);
						graphics.setColor(Graphics.rgb(60,100,200));
						if(k!=-1){
							graphics.drawText(String.valueOf(baseStats[k]),X10+28-2,Y,4);
						}
						if(NS!=-1){
							graphics.drawText(formatMoney("\\",(long)baseStats[NS]),RIGHT,Y,4);
						}
						Y+=16;
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),"\u5956\u52b1",X,Y,17);
						graphics.setColor(Graphics.rgb(60,100,200));
						if(k!=-1){
							graphics.drawText(String.valueOf(bonusStats[k]),X10+28-2,Y,4);
						}
						if(NS!=-1){
							graphics.drawText(formatMoney("\\",(long)bonusStats[NS]),RIGHT,Y,4);
						}
						int totalY=Y+20;
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),"\u5408\u8ba1",X,totalY,17);
						graphics.setColor(Graphics.rgb(30,30,30));
						if(k!=-1){
							graphics.drawText(String.valueOf(totalStats[k]),X10+28-2,totalY,4);
						}
						if(NS!=-1){
							graphics.drawText(formatMoney("\\",(long)totalStats[NS]),RIGHT,totalY,4);
						}
						graphics.setColor(Graphics.rgb(60,100,200));
						graphics.drawText(loadUi("10,,+1"),Building.STAT_NAMES[0],ss[9]+10,totalY,17);
						if(baseStats[0]==0){
							graphics.setColor(Graphics.rgb(30,30,30));
							graphics.drawText("--",X-13,totalY,4);
						}else{
							state2.drawNumber(graphics,71,(long)totalFirst,X-13,totalY,0,4);
						}
					}
				}
				int PX=ss[9]+2;
				int PY=ss[6]+2;
				int PW=X-5-2-PX;
				int PH=60;
				if(!rail){
					PX=ss[9];
					PW=ss[10];
					PH=60;
					// With stat 0 hidden, no stat line is drawn under the preview, so the preview
					// gets 16 extra pixels of height.
					if(!assetBank.statVisible[0]){
						PH=76;
					}
				}
				graphics.setClip((float)PX,(float)PY,(float)PW,(float)PH);
				int sizeW=assetBank.getWidth(cursor2)-1;
				int sizeD=assetBank.getHeight(cursor2)-1;
				// Shifts the preview 15 px per unit of width minus depth to centre the footprint,
				// e.g. size 3x1 gives (2-0)*30/2 = +30.
				int drawX=PW/2+PX-30+(sizeW-sizeD)*30/2;
				int drawY=PH+PY-29;
				BattleUnit found=null;
				// kindId 13 always shows persons[2]; kindId 27 during a trial shows the worker at
				// this unit, or no one if none is found.
				Person chara=assetBank.kindId==13?state2.persons[2]:null;
				if(assetBank.kindId==27&&state2.development!=null&&sprite!=null){
					// the last worker standing at this unit
					for(int i=0;i<state2.unitLists[0].size;i++){
						BattleUnit worker=(BattleUnit)state2.unitLists[0].items[i];
						if(worker.actor==sprite){
							found=worker;
						}
					}
					if(found!=null){
						chara=found.getType();
					}
				}
				state2.drawBuilding(graphics, assetBank, drawX, drawY, false, cursor2, true, chara, activeRecipe, animFrame);
				graphics.resetClip();
				if(assetBank.statVisible[0]&&!rail){
					int Y=ss[8]-54;
					graphics.setColor(Graphics.rgb(60,100,200));
					graphics.drawText(loadUi("10,,+1"),Building.STAT_NAMES[0],115.0F,Y,4);
					state2.drawLabeledValue(graphics,71,":",totalStats[0],"",125,Y,0,1);
				}
				int textY=ss[8]-5-28-2;
				if(active){
					String txt=assetBank.description;
					// altDescription is used only when option 2 is off and the text is not empty.
					Panel.drawWrapped(graphics,!state2.hasOption(2)&&assetBank.altDescription.length()>0?assetBank.altDescription:txt,ss[9]+8,textY,ss[7]-ss[9]-16,28.0F,
							Graphics.rgb(30,30,30),4,34);
				}else{
					Panel.drawWrapped(graphics,"\u65e0\u6cd5\u4ece\u95e8\u53e3\u5230\u8fbe\u8fd9\u91cc",ss[9]+8,textY,
							ss[7]-ss[9]-16,28.0F,Graphics.rgb(255,0,0),4,34);
				}
				int footY=resetRow(ss[8]);
				if(assetBank.hasFlag(131072)){
					boolean find=false;
					for(int i=0;i<state2.missions.length;i++){
						Mission mission=state2.missions[i];
						// The item button is registered in any case, but it is black only if some
						// mission has state 1, flag 32 and a positive count.
						if(mission.phase==1&&mission.hasFlag(32)&&mission.rank>0){
							find=true;
						}
					}
					if(find){
						graphics.setColor(0,0,0);
					}else{
						graphics.setColor(128,128,128);
					}
					int[] t=layoutText(graphics,"\u6309\u51b3\u5b9a\u952e\u4f7f\u7528\u7269\u54c1",120,footY,2,true,1,true);
					PlayfieldView.drawItem(graphics,2,t[0],t[1],t[2],t[3]);
				}else if(assetBank.kindId==27){
					if(state2.development!=null){
						graphics.setColor(128,128,128);
						graphics.drawText("\u521b\u4f5c\u5bff\u53f8\u8bd5\u4f5c\u4e2d",120.0F,footY,2);
					}else{
						graphics.setColor(30,30,30);
						// The develop button stays registered when capacity is 0 and is only
						// greyed.
						if(ArrayUtil.developCapacity()==0){
							graphics.setColor(128,128,128);
						}
						int[] t=layoutText(graphics,"\u5f00\u53d1\u65b0\u5546\u54c1",120,footY,2,true,10,true);
						PlayfieldView.drawItem(graphics,2,t[0],t[1],t[2],t[3]);
					}
				}
			}else if(screen==2){
				graphics.setColor(Graphics.rgb(30,30,30));
				graphics.drawText("\u6839\u636e\u76f8\u6027\u63d0\u5347\u54c1\u8d28\u548c\u8d39\u7528",120.0F,lineY,2);
				int top=ss[6]+7+18;
				for(int ii=0;ii<DemographicTables.pairIndex.length;ii++){
					int[] settings=DemographicTables.pairIndex[ii];
					int Y=top+6+ii*22;
					graphics.setColor(Graphics.rgb(30,30,30));
					graphics.drawText(loadUi("10,,+1"),DemographicTables.ageLabels[settings[0]],infoX,Y,17);
					for(int jj=0;jj<settings.length;jj++){
						int tasteIndex=settings[jj];
						int[] column=state2.columnBounds(infoX+29,ss[7]-10,2,jj,2);
						int width=column[1]-column[0];
						// Column headers are drawn once, 22 px above the first row.
						if(ii==0){
							String s;
							if(jj==0){
								graphics.setColor(Graphics.rgb(0,0,255));
								s="\u7537\u6027";
							}else{
								graphics.setColor(Graphics.rgb(255,0,0));
								s="\u5973\u6027";
							}
							graphics.drawText(loadUi("10,,+1"),s,column[0]+width/2,Y-22,2);
						}
						graphics.setColor(220,240,255);
						graphics.fillRect(column[0],Y-4,width,20.0F);
						int level=tasteLevels[tasteIndex];
						// LEVELS gives how many icons a level shows; level 0 or 1 uses icon 48,
						// higher levels use icon 47.
						if(Customer.tasteWeights[level]!=0){
							int s_count=Customer.tasteWeights[level];
							int icon=level<2?48:47;
							int startX=column[0];
							// Centres s_count icons spaced 10 px apart: (s_count-1)*5 is half
							// their spread, e.g. 3 icons start 10 px left of centre-2.
							int N2=(column[1]-column[0])/2+startX-2-(s_count-1)*5;
							for(int kk=0;kk<s_count;kk++){
								state2.iconSheet.draw(graphics,kk*10+N2,Y,icon,11);
							}
						}
					}
				}
				int footY=resetRow(ss[8]);
				graphics.setColor(Graphics.rgb(60,100,200));
				if(assetBank.rewardType==0){
					state2.sprites.draw(graphics,ss[9]+5,footY-3,68);
					graphics.drawText("\u6709\u589e\u8fdb\u98df\u6b32\u6548\u679c\u7684\u8bbe\u65bd",130.0F,footY,2);
				}else{
					state2.iconSheet.draw(graphics,ss[9]+5,footY-2,79);
					graphics.drawText("\u80fd\u5f97\u5230\u5bff\u53f8\u5e01\u7684\u8bbe\u65bd",130.0F,footY,2);
				}
			}else if(screen==1){
				BattleUnit pe=sprite!=null&&sprite.target!=null?sprite.target:null;
				Person chara=null;
				if(pe!=null){
					chara=pe.getType();
				}
				int x=ss[9]+5;
				int y=ss[6]+8;
				int pw=middleX-2-x;
				if(sprite==null){
					x=ss[9]+10;
					pw=ss[7]-10-x;
					labelX=90;
				}
				graphics.setClip(x,y,pw,75.0F);
				// Same footprint shift as the overview, with 15 px per unit of width minus depth.
				int sx=labelX-(-(assetBank.getWidth(cursor2)-1)+(assetBank.getHeight(cursor2)-1))*30/2;
				state2.drawBuilding(graphics, assetBank, sx, y+75-29, false, cursor2, true, chara, activeRecipe, animFrame);
				graphics.resetClip();
				// Chef details appear only for a placed unit with status 0 or below; otherwise
				// chef and kitchen counts are shown.
				if(sprite!=null&&sprite.turnsLeft<=0){
					int X1=middleX+5;
					int MIDY=ss[6]+22;
					int MIDX=middleX+(ss[7]-5-middleX)/2;
					if(chara!=null&&chara.id==6){
						MIDY-=5;
					}
					graphics.setColor(30,30,30);
					graphics.drawText(chara==null?"\u53a8\u5e08\u672a\u8bbe\u5b9a":chara.title,MIDX,MIDY,2);
					int row=MIDY+20;
					graphics.setColor(60,100,200);
					graphics.drawText(loadUi("10,,+1"),Person.titles[1],X1,row,17);
					graphics.setColor(30,30,30);
					if(chara!=null){
						graphics.drawText(loadUi("10,,+1"),String.valueOf(chara.counts[1]),MIDX-3,row,4);
					}
					graphics.setColor(60,100,200);
					graphics.drawText(loadUi("10,,+1"),Person.titles[3],MIDX+3,row,17);
					graphics.setColor(30,30,30);
					if(chara!=null){
						graphics.drawText(loadUi("10,,+1"),String.valueOf(chara.counts[3]),ss[7]-10,row,4);
					}
					int staminaY=row+16;
					graphics.setColor(60,100,200);
					graphics.drawText(loadUi("10,,+1"),Person.titles[0],X1,staminaY,17);
					graphics.setColor(30,30,30);
					if(chara!=null){
						int lev=chara.counts[0];
						if(pe!=null){
							lev=pe.stamina;
						}
						graphics.drawText(loadUi("10,,+1"),String.valueOf(lev),MIDX-3,staminaY,4);
						int PX=MIDX+5;
						int PW=ss[7]-10-PX;
						int PY=staminaY+2;
						graphics.setColor(173,240,255);
						graphics.fillRect(PX,PY,PW,7.0F);
						graphics.setColor(4,8,219);
						graphics.fillRect(PX+1,PY+1,PW-2,5.0F);
						graphics.setColor(255,255,255);
						graphics.fillRect(PX+2,PY+2,PW-4,3.0F);
						// The red fill is stamina over the maximum in stats[0] across the inner
						// width, e.g. PW 64, stamina 30, max 60 gives 30 px.
						int range=(PW-4)*lev/chara.counts[0];
						if(range>0){
							graphics.setColor(255,0,0);
							PX+=2;
							PY+=2;
							graphics.fillRect(PX,PY,range,3.0F);
						}
					}
					int charmY=staminaY+18+4;
					graphics.setColor(60,100,200);
					graphics.drawText(loadUi("10,,+1"),"\u9b45\u529b",X1,charmY,17);
					if(chara!=null){
						state2.drawLabeledValue(graphics,71,":",sprite.getDefenseBonus(chara),"",ss[7]-10,charmY+1,0,4);
					}
					int btnY=ss[8]-22;
					// Worker state 6 gets one button; otherwise two buttons, ids 131072 and
					// 131073, with cursor 0 or 1 choosing which is highlighted.
					if(pe!=null&&pe.actionKind==6){
						graphics.setColor(30,30,30);
						if(state2.staff.size==0){
							graphics.setColor(128,128,128);
						}
						int[] t=layoutText(graphics,"\u53a8\u5e08\u8bbe\u5b9a",120,btnY,2,true,5,true);
						PlayfieldView.drawItem(graphics,3,t[0],t[1],t[2],t[3]);
					}else{
						graphics.setColor(30,30,30);
						if(state2.staff.size==0){
							graphics.setColor(128,128,128);
						}
						int[] t=layoutText(graphics,"\u53a8\u5e08\u5909\u66f4",ss[9]+(110-ss[9])/2+10,btnY,2,cursor==0,
								5,cursor==0);
						PlayfieldView.drawItemFlags(graphics,3,t[0],t[1],t[2],t[3],131072);
						graphics.setColor(30,30,30);
						int[] t2=layoutText(graphics,"\u517c\u804c",(ss[7]-130)/2+130-10,btnY,2,cursor==1,5,cursor==1);
						PlayfieldView.drawItemFlags(graphics,3,t2[0],t2[1],t2[2],t2[3],131073);
					}
				}else{
					int Y=ss[8]-22;
					graphics.setColor(60,100,200);
					graphics.drawText("\u53a8\u5e08",ss[9]+30,Y,17);
					graphics.setColor(30,30,30);
					graphics.drawText(localizeWithCount("<0>\u4eba",state2.staff.size),110.0F,Y,4);
					graphics.setColor(60,100,200);
					graphics.drawText("\u70f9\u8c03\u573a",130.0F,Y,17);
					graphics.setColor(30,30,30);
					graphics.drawText(localizeWithCount("<0>\u4e2a",state2.map.slots[4].size),ss[7]-30,Y,4);
				}
				int footY=resetRow(ss[8]);
				graphics.setColor(60,100,200);
				if(activeRecipe==null){
					graphics.drawText(assetBank.description,120.0F,footY,2);
				}else if(sprite.target==null){
					graphics.drawText(assetBank.description,120.0F,footY,2);
				}else{
					state2.drawCharacter(graphics, ss[9]+10-2, footY+7, 0, 1, chara.id, 0, -1);
					state2.iconSheet.draw(graphics,ss[9]+20-3,footY-3,69);
					graphics.setColor(30,30,30);
					if(pe!=null&&pe.actionKind!=1){
						if(pe.actionKind==3){
							graphics.drawText("\u521b\u4f5c\u5bff\u53f8\u5f00\u53d1\u4e2d\u3002",ss[9]+25,footY,17);
						}else if(pe.actionKind==6){
							graphics.drawText("\u56e0\u4e3a\u7d2f\u4e86\u73b0\u5728\u6b63\u5728\u4f11\u606f\u3002",ss[9]+25,footY,
									17);
						}else if(pe.actionKind==7){
							graphics.drawText("\u6599\u7406\u591f\u591a\u4e86\u6b63\u5728\u8c03\u6574\u4e2d\u3002",ss[9]+25,footY,
									17);
						}else if(pe.currentDish!=null){
							graphics.drawText(localizeAndJoin("<0>\u6599\u7406\u4e2d\u3002",pe.currentDish.name),ss[9]+25,footY,17);
						}else{
							graphics.drawText("\u90a3\u4e48\uff0c\u505a\u4ec0\u4e48\u597d\u5462\u3002",ss[9]+25,footY,17);
						}
					}else if(chara.state==2){
						graphics.drawText("\u73b0\u5728\u4fee\u4e1a\u4e2d\u3002",ss[9]+25,footY,17);
					}else{
						graphics.drawText("\u672c\u65e5\u7684\u4e1a\u52a1\u7ed3\u675f\u4e86\u3002",ss[9]+25,footY,17);
					}
				}
			}
		}else if(mode2==23){
			int[] ss=layoutSimple(graphics,226,186,"\u8bd5\u5403\u4f1a",8,8,18,0);
			Dish sprite=state2.development==null?null:state2.development.dish;
			int scr_x=ss[9];
			int scr_y=ss[6];
			int scr_w=ss[7]-scr_x;
			state2.drawPanel(graphics,scr_x,scr_y,scr_x+scr_w,scr_y+120);
			int theaterStartY=scr_y+120-35;
			graphics.setColor(247,221,177);
			graphics.drawLine(ss[9],theaterStartY,ss[7]-1,theaterStartY);
			Object[] arg;
			// Only the first queued reaction is shown: [0] is the person id, [1] the line of text,
			// [5] the reaction code.
			if(choices3.size>0){
				arg=(Object[])choices3.items[0];
			}else{
				arg=null;
			}
			graphics.setClip((float)(scr_x+3),(float)(scr_y+3),97.0F,(float)(theaterStartY-(scr_y+3)-1));
			int px=scr_x+6;
			int py=scr_y+6;
			state2.sprites.draw(graphics,px,py,17);
			int tx=px+28;
			int ty=py+65;
			for(int ii=0;ii<choices2.length;ii++){
				Person pe=state2.persons[choices2[ii]];
				int X=tx+ii*22;
				int pose=24;
				int frameNum=0;
				// The dish point is 8 px per x step and 4 px per y step of direction 2 away from
				// the figure, lifted 5 px.
				int I=ArrayUtil.gridOffsets[2][0]*2*2+X+ArrayUtil.gridOffsets[2][0]*4;
				int J=ArrayUtil.gridOffsets[2][1]*2*1+ty+ArrayUtil.gridOffsets[2][1]*2-5;
				if(sub_mode2==0){
					if(frameCounter<15){
						pose=12;
					}else{
						// Frame schedule: below 15 the figure holds the dish (pose 12); 15-17
						// frame 0, 18-20 frame 1, 21-23 frame 3, then from 24 frames 4 and 5
						// alternate every 5 ticks.
						frameNum=frameCounter<18?0:frameCounter<21?1:frameCounter<24?3:(frameCounter-24)%10<5?4:5;
					}
					state2.drawCharacter(graphics, X, ty, ArrayUtil.directionalSprite(pose, 2), frameNum, pe.id, 0, -1, -1, state2.development.dish);
					state2.sprites.draw(graphics,I,J,9,0);
					if(frameCounter<15){
						state2.drawDish(graphics,I,J,state2.development.dish.regionId,state2.development.dish.ingredientIds,true);
					}
				}else if(sub_mode2==1){
					int a=-1;
					boolean buchigire;
					// Only the person named by the reaction shows an emotion and balloon, and only
					// once frameCounter is past 0.
					if(arg!=null&&((Integer)arg[0]).intValue()==pe.id&&frameCounter>0){
						int reaction=(Integer)arg[5];
						// Reaction 1 maps to emotion 2, reaction 2 to emotion 4, any other value
						// to emotion 1.
						a=reaction==1?2:reaction==2?4:1;
						buchigire=true;
					}else{
						buchigire=false;
					}
					state2.drawCharacter(graphics, X, ty, ArrayUtil.directionalSprite(12, 2), 0, pe.id, 0, -1, a);
					if(buchigire){
						state2.drawEffect(graphics,X,ty-30,29,0);
					}
					state2.sprites.draw(graphics,I,J,9,0);
				}else{
					state2.drawCharacter(graphics,X,ty,ArrayUtil.directionalSprite(12, 2),0,pe.id,0,-1);
					state2.sprites.draw(graphics,I,J,9,0);
				}
			}
			graphics.resetClip();
			// Bounce heights rise to 10 and fall back to 0; the last entry is 0, so an index
			// capped at the end rests on the baseline.
			int[] ypos={6,8,9,10,10,9,8,6,3,0};
			int x=scr_x+100+5;
			int y=scr_y+10;
			for(int i=0;i<DemographicTables.pairIndex.length;i++){
				int[] settings=DemographicTables.pairIndex[i];
				int temp=settings[0];
				graphics.setColor(Graphics.rgb(60,100,200));
				graphics.drawText(loadUi("10,,+1"),DemographicTables.ageLabels[temp],x,y,17);
				for(int jj=0;jj<settings.length;jj++){
					int[] column=state2.columnBounds(x+29,ss[7]-10,1,jj,settings.length);
					int tasteIndex=settings[jj];
					if(jj==0){
						graphics.setColor(ArrayUtil.headerCellColor);
					}else{
						graphics.setColor(ArrayUtil.cellColor);
					}
					graphics.fillRect(column[0],y-3,column[1]-column[0],18.0F);
					int taste=sprite.flavorValues[tasteIndex];
					int s_count=Customer.tasteWeights[taste];
					int icon=Customer.tasteOffsets[taste];
					int size=9;
					if(s_count>=4){
						size=7;
					}
					// A slot index counts along the bounce, e.g. 3 lifts the icons by 10 px, and
					// indexes past 9 are capped at 9 (lift 0).
					int y2=ingredientSlots[1][tasteIndex]!=-1?y-ypos[ArrayUtil.min(ingredientSlots[1][tasteIndex],ypos.length-1)]:y;
					int startX=column[0];
					// Icons are 9 px apart, or 7 px from four icons up, so wide levels still fit
					// the column; (s_count-1)*size/2 centres them.
					int N2=(column[1]-column[0])/2+startX-(s_count-1)*size/2;
					for(int kk=0;kk<s_count;kk++){
						state2.iconSheet.draw(graphics,kk*size+N2,y2,icon,11,2);
					}
				}
				y+=19;
			}
			int rowY=scr_y+120+5;
			// The four gauges form a 2x2 grid: k/2 picks the column, k%2 the row, 19 px apart.
			for(int k=0;k<4;k++){
				int[] column=state2.columnBounds(ss[9],ss[7],0,k/2,2);
				int startY=k%2*19+rowY+2;
				state2.iconSheet.draw(graphics,column[0],startY-4,54,k);
				int iconY;
				if(ingredientSlots[2][k]!=-1){
					iconY=startY-ypos[ArrayUtil.min(ingredientSlots[2][k],ypos.length-1)];
				}else{
					iconY=startY;
				}
				SpriteSheet icons=state2.iconSheet;
				float iconX=column[0]+16+20;
				iconY+=11;
				icons.draw(graphics,iconX,iconY,78,sprite.attributeLevels[k],68);
				int gaugeX=column[0]+40;
				int gaugeEnd=column[1]-30;
				state2.drawBar(graphics,gaugeX,startY+1,gaugeEnd-gaugeX,sprite.attributeTotals[k],sprite.getScoreAt(k),0);
				// Row 1 of choices holds the change drawn beside the gauge; positive values
				// slide right with the bounce index, capped by clampMax at 3, while negative ones
				// sit at +3.
				if(ingredientSlots[0][k]!=-1&&choices[1][k]!=0){
					if(choices[1][k]>0){
						state2.drawLabeledValue(graphics, 47, ";", (long)choices[1][k], "", gaugeEnd+ArrayUtil.min(ingredientSlots[0][k],3), startY+1, 0, 1);
					}else if(choices[1][k]<0){
						state2.drawLabeledValue(graphics, 48, ";", (long)-choices[1][k], "", gaugeEnd+3, startY+1, 0, 1);
					}
				}
			}
			// The taster appears 10 ticks before the text starts.
			if(sub_mode2==1&&frameCounter>=-10&&arg!=null){
				int textX=scr_x+30;
				if(frameCounter>=0){
					// The text box is built once and reused; its text is set only at tick 0 so the
					// typing is not restarted every frame.
					if(panel==null){
						panel=new Panel();
						panel.setColor(Graphics.rgb(7,7,7));
						panel.setCapacity(2000);
						panel.setSize(ss[7]-5-textX,28.0F);
						panel.setInterval(10);
						panel.setAlign(4);
						panel.setFlags(32);
					}
					if(frameCounter==0){
						panel.setText((String)arg[1]);
					}
					panel.draw(graphics,textX,theaterStartY+3);
					if(frameCounter>5&&panel.isFinished()){
						// show the prompt only once every bounce and change has settled
						boolean end=true;
						for(int i=0;i<ingredientSlots.length;i++){
							for(int j=0;j<ingredientSlots[i].length;j++){
								if(ingredientSlots[i][j]!=-1){
									end=false;
								}
							}
						}
						// Row 0 of choices must be all zero as well before the prompt shows.
						for(int i=0;i<choices[0].length;i++){
							if(choices[0][i]!=0){
								end=false;
							}
						}
						if(end){
							state2.iconSheet.sprites[27].draw(graphics,ss[7]-8,theaterStartY+30,state2.iconSheet.animations);
							state2.iconSheet.sprites[27].update();
						}
					}
				}
				int emotion=3;
				if(frameCounter>=0){
					int reaction=(Integer)arg[5];
					// Before tick 0 the taster shows emotion 3; after that it follows the same
					// reaction mapping as above.
					emotion=reaction==1?2:reaction==2?4:1;
				}
				state2.drawCharacter(graphics, scr_x+14, scr_y+120-3, 7, 0, ((Integer)arg[0]).intValue(), 0, -1, emotion);
			}
			graphics.setColor(Graphics.rgb(30,30,30));
			if(sub_mode2==2||sub_mode2==3){
				// The result window is drawn 23 px lower; finally restores the origin even if
				// drawing throws, so later panels are not shifted.
				int oy=offsetY;
				offsetY+=23;
				graphics.translate(offsetX,offsetY);
				try{
					if(sub_mode2==2){
						// The empty window's width is tweened between 0 and 186 by frameCounter.
						layoutSimple(graphics,Easing.ease(0,186,10,frameCounter,0),154,"",8,8,8,4);
					}else if(sub_mode2==3){
						int[] ss2=layoutSimple(graphics,186,154,sprite.name,8,8,8,4);
						graphics.setClip((float)(ss2[9]+2),(float)(ss2[6]+2),(float)(ss2[7]-ss2[9]-4),
								(float)(ss2[8]-ss2[6]-4));
						int plateY=ss2[6]+8;
						state2.hudSheet.draw(graphics,81.0F,plateY,0,0);
						// taste_vec reveals the result in stages: above 0 the score, from 2 the
						// price, from 3 steam, sparkles and the prompt; at exactly 3 the steam is
						// still moving.
						if(taste_vec>=3){
							if(taste_vec==3){
								state2.cursorSheet.draw(graphics,Easing.ease(31,81,3,frameCounter,50),plateY,0,sprite.score);
							}else{
								state2.cursorSheet.draw(graphics,0.0F,plateY,0,sprite.score);
							}
						}
						// The dish appears after 5 ticks even before the score stage.
						if(taste_vec>0||frameCounter>5){
							state2.drawDish(graphics,81,plateY,sprite.regionId,sprite.ingredientIds,false,-1,0,true);
						}
						graphics.resetClip();
						int tasteY=plateY+70+7;
						if(taste_vec>0){
							graphics.setColor(Graphics.rgb(60,100,200));
							graphics.drawText("\u7f8e\u5473\u5ea6",ss2[9]+35,tasteY,17);
							if(completedFlag!=0){
								state2.drawNumber(graphics,76,(long)completedFlag,ss2[7]-35,tasteY,0,4);
							}
							// Icon 2 marks a score or price that beats the record kept in values
							// 67 or 68.
							if(completedFlag>state2.saves.ints[67]){
								state2.iconSheet.draw(graphics,ss2[7]-35+2,tasteY+2,2);
							}
						}
						int priceY=tasteY+18;
						if(taste_vec>=2){
							graphics.setColor(Graphics.rgb(60,100,200));
							graphics.drawText("\u4ef7\u683c",ss2[9]+35,priceY,17);
							if(budget!=0){
								state2.drawNumber(graphics, 80, budget, ss2[7]-35, priceY+1, 0, 4);
							}
							if(budget>state2.saves.ints[68]){
								state2.iconSheet.draw(graphics,ss2[7]-35+2,priceY+2,2);
							}
						}
						if(taste_vec>=3){
							// The sparkle frame wraps by the animation's frame count, offset 5
							// ticks ahead.
							state2.sprites.draw(graphics,ss2[9]+5,ss2[8]+0,28,(frameCounter+5)%state2.sprites.sprites[28].frameCount());
							state2.sprites.draw(graphics,ss2[7]-5,ss2[8]+0,28,(frameCounter+5)%state2.sprites.sprites[28].frameCount());
						}
						if(taste_vec>=3){
							state2.iconSheet.sprites[27].draw(graphics,120.0F,ss[8]+3,state2.iconSheet.animations);
							state2.iconSheet.sprites[27].update();
						}
					}
				}finally{
					offsetY=oy;
					graphics.translate(offsetX,offsetY);
				}
			}
			// Commits buttons only after every button in this mode is registered.
			PlayfieldView.createDefaultItem(2);
		}else if(mode2==28){
			int[] ss=layoutRanged(graphics,218,186,"\u9009\u62e9\u5f00\u53d1\u8005",8,24,21,4,selectedIndex3,categoryIds.length);
			drawRows(graphics,ss,categoryIds[selectedIndex3],choices2,5,counts);
			int x=ss[9]+5;
			int y=ss[8]-21-16;
			ObjectList v=new ObjectList();
			// counts value 1 marks a selected slot; choices2 gives that slot's person index.
			for(int i=0;i<counts.length;i++){
				if(counts[i]==1){
					v.add(new Integer(choices2[i]));
				}
			}
			int firstTotal=state2.sumFirstStat(v);
			int secondTotal=state2.sumSecondStat(v);
			graphics.setColor(ArrayUtil.lineColor);
			graphics.drawLine(ss[9]+2,y,ss[7]-3,y);
			int sumY=y+3;
			graphics.setColor(60,100,200);
			graphics.drawText(loadUi("10,,+1"),"\u8ba1",x+1,sumY,17);
			graphics.setColor(ArrayUtil.lineColor);
			graphics.drawLine(x+14,sumY-4,x+14,sumY-4+18);
			graphics.setColor(30,30,30);
			// Selected count against completedFlag; the arguments are tab-separated.
			graphics.drawText(loadUi("10,,+1"),localizeAndJoin("<0> / <1> \u4eba",ArrayUtil.countSet(counts)+"\t"+completedFlag),x+102-3,sumY,4);
			graphics.setColor(Graphics.rgb(30,30,30));
			for(int i=0;i<Person.ageBands.length;i++){
				int N=Person.ageBands[i];
				// Columns are laid out from the right, 40 px apart, e.g. with two bands the first
				// sits at ss[7]-50.
				int x1=ss[7]-10-(Person.ageBands.length-i-1)*40;
				graphics.setColor(30,30,30);
				if(N==1){
					graphics.drawText(loadUi("10,,+1"),String.valueOf(firstTotal),x1,sumY,4);
				}
				if(N==2){
					graphics.drawText(loadUi("10,,+1"),String.valueOf(secondTotal),x1,sumY,4);
				}
				graphics.setColor(ArrayUtil.lineColor);
				graphics.drawLine(x1-30,sumY-4,x1-30,ss[8]-3);
			}
			int lineY=sumY+14;
			graphics.setColor(ArrayUtil.lineColor);
			graphics.drawLine(ss[9]+2,lineY,ss[7]-3,lineY);
			int needY=lineY+3;
			graphics.setColor(60,100,200);
			graphics.drawText(loadUi("10,,+1"),dish.name,(ss[7]-10-40-30-x)/2+x,needY,2);
			Customer cd=dish.getMainItem();
			for(int i=0;i<Person.ageBands.length;i++){
				int x1=ss[7]-10-(Person.ageBands.length-i-1)*40;
				graphics.setColor(30,30,30);
				if(i==0){
					// A total below the required skill is drawn in red.
					if(firstTotal<cd.threshold){
						graphics.setColor(255,0,0);
					}
					graphics.drawText(loadUi("10,,+1"),String.valueOf(cd.threshold),x1,needY,4);
				}else{
					state2.iconSheet.draw(graphics,x1,needY+11,42,cd.hardness,68);
				}
			}
			int footY=resetRow(ss[8]);
			graphics.setColor(Graphics.rgb(60,100,200));
			graphics.drawText("\u8bf7\u9009\u62e9\u8fdb\u884c\u8c03\u7406\u7684\u4eba",120.0F,footY,2);
		}else{
			drawInfoPanel(graphics);
		}
	}

	public static CookingScreen create(String schedule){
		return createWith(schedule,"");
	}

	/**
	 * mode2 is set before resetHelp runs, so resetHelp sees mode 1.
	 */
	public static CookingScreen createWith(String schedule,String username){
		CookingScreen helper=new CookingScreen();
		helper.mode2=1;
		helper.resetHelp(schedule,username);
		return helper;
	}

	/**
	 * Loads the sprite set for ids[index] only if it is not already loaded; the frame counter,
	 * the flag timers and detailCount reset only on a new load.
	 */
	private void loadImage(int index){
		int id=ids[index];
		if(buttons[id]==null){
			// only one sprite set is kept loaded at a time
			for(int i=0;i<buttons.length;i++){
				if(buttons[i]!=null){
					buttons[i].release();
				}
				buttons[i]=null;
			}
			buttons[id]=new SpriteSheet("img"+id+".inf","seb"+id+".inf",null,null,null,null,null);
			buttons[id].load(SaveStore.read(1,3));
			frameCounter=0;
			if(flagTimers!=null){
				for(int i=0;i<flagTimers.length;i++){
					flagTimers[i]=0;
				}
			}
			// In mode 7 the detail count depends on the set: 4 for id 0, 5 for ids 1 and 2.
			if(mode2==7){
				if(id==0){
					detailCount=4;
				}
				if(id==1){
					detailCount=5;
				}
				if(id==2){
					detailCount=5;
				}
			}
		}
	}
    private int subMode;
    private SpriteSheet[] buttons;
    private String noteText;
    private int archiveSlot;
    private int[] categoryIds;
    public int plateIndex;
    public BattleUnit building;
    public Person chef;
    public Building assetBank;
    public Recipe shop;
    public Customer itemList;

    /**
     * Draws the panel chosen by mode2. Modes 24, 25, 26, 29, 30, 38 and 71 show the dish list,
     * 31–34 show an announcement, 41 shows the dish editor, 35 shows customer info, and anything
     * else goes to drawOtherPanels. Mode 41 also reads keys and changes the selection here, so
     * drawing and input handling happen in the same pass.
     */
    private void drawInfoPanel(Graphics graphics) {
        if (mode2 != 29 && mode2 != 25 && mode2 != 71 && mode2 != 24 && mode2 != 38 && mode2 != 26 && mode2 != 30) {
            if (mode2 != 33 && mode2 != 32 && mode2 != 31 && mode2 != 34) {
                if (mode2 == 41) {
                    graphics.setColor(252, 249, 236);
                    graphics.fillRect(0.0F, 0.0F, 240.0F, 240.0F);
                    // The selection, scroll and option tables are indexed by the recipe's iconId,
                    // not by selectedIndex3. Recipes that share an iconId therefore share their
                    // selections.
                    Recipe recipe = ArrayUtil.recipes[this.selectedIndex3];
                    int column = cursor;
                    int plate = this.plateIndex;
                    // The number of editable columns is the recipe's base slot count plus its
                    // bonus slot count, both taken from index 1.
                    int columnCount = recipe.mainSlots[1] + recipe.subSlots[1];
                    int plateCount = ArrayUtil.hudSheet.sprites[0].frameCount();
                    int[] selected = choices[recipe.id];
                    int[] scrolls = ingredientSlots[recipe.id];
                    int[][] options = slotGrid[recipe.id];
                    int[] dimensions = {2, 0};
                    // This builds an int[2][0]. Both layers start as empty arrays, not null, and
                    // each one is replaced with that layer's ingredient ids in slot order.
                    int[][] layers = (int[][]) Array.newInstance(int.class, dimensions);
                    for (int layer = 0; layer < 2; layer++) {
                        ObjectList list = new ObjectList();
                        for (int slot = 0; slot < selected.length; slot++) {
                            // An option of -1 marks an empty choice for that slot. It is left out
                            // of both layers.
                            int ingredient = options[slot][selected[slot]];
                            if (ingredient != -1 && ArrayUtil.customers[ingredient].kind == layer) {
                                list.add(new Integer(ingredient));
                            }
                        }
                        layers[layer] = ArrayUtil.toIntArray(list);
                    }
                    ArrayUtil.frameSheet.draw(graphics, 51.0F, 2.0F, 0, 0);
                    ArrayUtil.drawDish(graphics, 51, 2, this.selectedIndex3, layers, false, plate);
                    ArrayUtil.iconSheet.draw(graphics, 22.0F, 30.0F, 50, 0);
                    ArrayUtil.sprites.draw(graphics, 30.0F, 40.0F, 9, this.plateIndex);
                    ArrayUtil.drawDish(graphics, 22, 30, this.selectedIndex3, layers, false);
                    graphics.setColor(ArrayUtil.lineColor);
                    graphics.drawLine(0.0F, 76.0F, 240.0F, 76.0F);
                    graphics.setColor(200, 200, 200);
                    graphics.drawLine(0.0F, 76.0F, 240.0F, 76.0F);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0.0F, 77.0F, 240.0F, 240.0F);
                    for (int col = 0; col < columnCount; col++) {
                        int[] bounds = ArrayUtil.columnBounds(0, 240, 1, col, selected.length);
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(bounds[1] - 1, 76.0F, bounds[1] - 1, 240.0F);
                        graphics.setClip(bounds[0], 0.0F, bounds[1] - bounds[0] - 1, 240.0F);
                        int[] columnOptions = options[col];
                        int rowY = 82;
                        int row = scrolls[col];
                        // At most ten rows are drawn, starting at this column's scroll position
                        // and spaced 16 pixels apart. The tenth row sits at y 82 + 9 * 16 = 226.
                        while (row < scrolls[col] + 10 && row < columnOptions.length) {
                            if (row == selected[col]) {
                                graphics.setColor(ArrayUtil.selectedFillColor);
                                graphics.fillRect(bounds[0], rowY - 1, bounds[1] - bounds[0], 14.0F);
                                graphics.setColor(ArrayUtil.selectedTextColor);
                            } else {
                                graphics.setColor(30, 30, 30);
                            }
                            // A -1 option is drawn with a fixed label instead of an ingredient's
                            // short name.
                            graphics.drawText(columnOptions[row] == -1 ? "\u6ca1\u6709" : ArrayUtil.customers[columnOptions[row]].shortName,
                                    bounds[0] + 2, rowY, 17);
                            row++;
                            rowY += 16;
                        }
                        // scroll bar for a list that shows ten rows at a time
                        int lastRow = columnOptions.length - 1;
                        // Lists shorter than ten rows are treated as ten long, so the bar fills
                        // the whole track (1630 / 10 = 163) instead of getting longer than it.
                        if (lastRow < 9) {
                            lastRow = 9;
                        }
                        if (lastRow < 0) {
                            lastRow = 0;
                        }
                        // The bar tracks a 163-pixel area that starts at y 77, and each row gets
                        // 163 / (lastRow + 1) pixels of it. With 20 options scrolled to row 10:
                        // barY = 10 * 163 / 20 + 77 = 158, and barHeight = 1630 / 20 = 81, which
                        // is ten rows' worth.
                        int barY = scrolls[col] * 163 / (lastRow + 1) + 77;
                        lastRow++;
                        int barHeight = 1630 / lastRow;
                        if (barY + barHeight > 240) {
                            barHeight = 163 - barY;
                        }
                        if (barHeight > 0) {
                            graphics.setColor(Graphics.rgb(0, 0, 255));
                            graphics.fillRect(bounds[1] - 3, barY, 2.0F, barHeight);
                        }
                        // Every column except the one under the cursor is covered with blended
                        // black, so only the focused column stands out.
                        if (column != col) {
                            graphics.setBlend(1, 55, 200);
                            graphics.setColor(0, 0, 0);
                            graphics.fillRect(bounds[0], 77.0F, bounds[1] - bounds[0] - 1, 240.0F);
                            graphics.setBlend(0, 255, 0);
                        }
                        // Undoes the clipRect set at the top of this column's loop. Each column
                        // must clip and restore in pairs.
                        graphics.resetClip();
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.drawText("\u79cd\u7c7b \ue6e2 " + trimTo(this.selectedIndex3 + 1 + "/" + choices.length, 5) + " \ue6e3",
                            140.0F, 10.0F, 17);
                    graphics.drawText("\u76d8\u5b50 \ue6e8 " + trimTo(this.plateIndex + 1 + "/" + plateCount, 5) + " \ue6e9",
                            140.0F, 26.0F, 17);
                    // The chosen column's scroll position goes through the shared scrollOffset
                    // field around the wrapIndex call and is stored back afterwards. Keep the load
                    // before the call and the store after it, or the column's scroll position is
                    // not kept from one frame to the next.
                    scrollOffset = scrolls[column];
                    selected[column] = wrapIndex(options[column].length, 10, selected[column]);
                    scrolls[column] = scrollOffset;
                    if (componentInfo.isPressed(InputManager.KEY_LEFT)) {
                        // Adding columnCount before the modulo keeps the result non-negative,
                        // because Java's % keeps the sign of the left operand. For example, with 3
                        // columns, cursor 0 moves to (0 - 1 + 3) % 3 = 2. columnCount must be at
                        // least 1, or % throws ArithmeticException. plateCount and
                        // choices.length below follow the same rule.
                        cursor = (cursor - 1 + columnCount) % columnCount;
                    }
                    if (componentInfo.isPressed(InputManager.KEY_RIGHT)) {
                        cursor = (cursor + 1 + columnCount) % columnCount;
                    }
                    int previousIndex = this.selectedIndex3;
                    if (componentInfo.isPressed(InputManager.KEY_BACK)) {
                        this.selectedIndex3 = (this.selectedIndex3 - 1 + choices.length) % choices.length;
                    }
                    if (componentInfo.isPressed(4)) {
                        this.selectedIndex3 = (this.selectedIndex3 + 1 + choices.length) % choices.length;
                    }
                    // Switching recipe sends the cursor back to column 0. The new recipe can have
                    // fewer columns (columnCount comes from its slots), and the old cursor could
                    // then point past the last one.
                    if (previousIndex != this.selectedIndex3) {
                        cursor = 0;
                    }
                    if (componentInfo.isPressed(128)) {
                        this.plateIndex = (this.plateIndex - 1 + plateCount) % plateCount;
                    }
                    if (componentInfo.isPressed(256)) {
                        this.plateIndex = (this.plateIndex + 1 + plateCount) % plateCount;
                    }
                    if (ArrayUtil.pressed(2)) {
                        finish();
                    }
                } else if (mode2 == 35) {
                    // The tab for this page comes from categoryIds. Tab 2 passes 8 to layoutRanged
                    // instead of 21.
                    int tab = categoryIds[this.selectedIndex3];
                    int[] frame = layoutRanged(graphics, 218, 166, "\u5ba2\u4eba\u60c5\u62a5", 8, 24, tab == 2 ? 8 : 21, 4,
                            this.selectedIndex3, categoryIds.length);
                    int left = frame[9] + 10;
                    int titleY = frame[6] - 16;
                    int group = chef.groupIndex();
                    if (tab == 0) {
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(chef.title, 96.0F, titleY, 2);
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), DemographicTables.ageLabels[group], frame[7] - 5 - 24,
                                titleY, 2);
                        int rowY = frame[6] + 15;
                        if (chef.role != 0) {
                            int centerX = frame[9] + (110 - frame[9]) / 2;
                            ArrayUtil.drawRoundBox(graphics, frame[9] + 15 - 2, rowY - 2, 110 - frame[9] - 30 + 4, 16, 1, 255,
                                    255, 255, 247, 221, 177);
                            graphics.setColor(200, 100, 60);
                            if (chef.role == 1) {
                                graphics.drawText("\u5403\u8d27", centerX, rowY, 2);
                            } else {
                                graphics.drawText("\u9171\u6cb9", centerX, rowY, 2);
                            }
                        }
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), "\u671f\u5f85", 110.0F, rowY, 17);
                        graphics.setColor(30, 30, 30);
                        int stars = chef.getTier();
                        for (int star = 0; star < 5; star++) {
                            // Stars are placed right to left from frame[7] - 23, 13 pixels apart,
                            // so star 0 sits 52 pixels left of star 4. Stars with an index below
                            // chef.expectation() use icon frame 1.
                            int starX = frame[7] - 10 - 13 - (5 - star - 1) * 13;
                            int lit = 0;
                            if (star < stars) {
                                lit = 1;
                            }
                            ArrayUtil.iconSheet.draw(graphics, starX, rowY - 1, 31, lit);
                        }
                        int appetiteY = rowY + 18;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), "\u98df\u6b32", 110.0F, appetiteY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(TextLayout.create("10,,+1"), String.valueOf(building.getHealthPercent()), frame[7] - 42, appetiteY, 4);
                        int barX = frame[7] - 42 + 5;
                        // At 100 or more appetite the bar is drawn full, whatever the hunger
                        // value.
                        if (building.getHealthPercent() >= 100) {
                            ArrayUtil.drawBar(graphics, barX, appetiteY, frame[7] - 10 - barX, 100, 100, 0);
                        } else {
                            ArrayUtil.drawBar(graphics, barX, appetiteY, frame[7] - 10 - barX, building.getHealthPercent(), 100, 0);
                        }
                        int budgetY = appetiteY + 18;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), "\u9884\u7b97", 110.0F, budgetY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(TextLayout.create("10,,+1"), formatYuan((long) building.money), frame[7] - 10, budgetY, 4);
                        int fansY = frame[8] - 20;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText("\u7c89\u4e1d", frame[9] + 10, fansY, 17);
                        int fansX = frame[9] + 10 + 58;
                        int fansRowY = fansY + 1;
                        ArrayUtil.drawRoundBox(graphics, fansX - 18, fansRowY - 2, 36, 13, 1, 255, 255, 255, 0, 0, 0);
                        ArrayUtil.drawNumber(graphics, 41, (long) chef.fans, fansX, fansRowY, 0, 2);
                        ArrayUtil.drawBar(graphics, 110, fansRowY, frame[7] - 10 - 110, chef.bonus, chef.getThreshold(), 1);
                        int portraitX = frame[9] + (110 - frame[9]) / 2;
                        int portraitY = frame[8] - 40;
                        ArrayUtil.drawPortrait(graphics, portraitX, portraitY, 4, ArrayUtil.frameFor(4, animFrame), chef.animSet);
                        int noteY = frame[8] + 4;
                        ArrayUtil.drawPortrait(graphics, frame[9] + 10 - 2, noteY + 7, 0, 1, chef.animSet);
                        ArrayUtil.iconSheet.draw(graphics, frame[9] + 20 - 3, noteY - 3, 69);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(noteText, frame[9] + 25, noteY, 17);
                    } else if (tab == 1) {
                        ObjectList history = building.historyList;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText("\u98df\u7528\u5c65\u5386", frame[9] + 10, titleY, 17);
                        graphics.drawText("\u8bc4\u4ef7", frame[7] - 55, titleY, 4);
                        graphics.drawText("\u4ef7\u683c", frame[7] - 10, titleY, 4);
                        drawBox(graphics, frame, history.size, 7, 0, -1);
                        int rowY = frame[6] + 6;
                        int index = scrollOffset;
                        // Six history rows are shown from scrollOffset, but the totals below add
                        // up every entry.
                        while (index < scrollOffset + 6 && index < history.size) {
                            OrderRecord record = (OrderRecord) history.items[index];
                            ArrayUtil.iconSheet.draw(graphics, left, rowY, 50, 0);
                            graphics.setClip(left, rowY - 2, 14.0F, 15.0F);
                            ArrayUtil.drawDish(graphics, left, rowY, record.dish.regionId, record.dish.ingredientIds, true, record.variant);
                            graphics.resetClip();
                            graphics.setColor(30, 30, 30);
                            graphics.drawText(TextLayout.create("10,,+1"), record.dish.name, left + 20, rowY, 17);
                            if (record.rating != -1) {
                                graphics.drawText(TextLayout.create("10,,+1"), String.valueOf(record.rating), frame[7] - 55 - 6,
                                        rowY, 4);
                            }
                            if (record.price != -1) {
                                graphics.drawText(TextLayout.create("10,,+1"), formatYuan((long) record.price), frame[7] - 10,
                                        rowY, 4);
                            }
                            index++;
                            rowY += 16;
                        }
                        int totalY = frame[8] + 4;
                        int totalPrice = 0;
                        int totalRating = 0;
                        for (int entry = 0; entry < history.size; entry++) {
                            OrderRecord record = (OrderRecord) history.items[entry];
                            // A price or rating of -1 means none was recorded. It is left out of
                            // both the row and the total.
                            if (record.price != -1) {
                                totalPrice += record.price;
                            }
                            if (record.rating != -1) {
                                totalRating += record.rating;
                            }
                        }
                        graphics.setColor(60, 100, 200);
                        graphics.drawText("\u5408\u8ba1", frame[9] + 5, totalY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(localizeWithCount("<0>\u54c1", history.size), frame[9] + 5 + 55, totalY, 4);
                        graphics.drawText(String.valueOf(totalRating), frame[7] - 55 - 6, totalY, 4);
                        graphics.drawText(formatYuan((long) totalPrice), frame[7] - 10, totalY, 4);
                    } else if (tab == 2) {
                        ArrayUtil.drawPortrait(graphics, frame[9] + 10, frame[6] - 1, 1, 2, chef.animSet);
                        graphics.setColor(60, 100, 200);
                        graphics.drawText("\u559c\u6b22", frame[9] + (120 - frame[9]) / 2, titleY, 2);
                        graphics.drawText("\u8ba8\u538c", (frame[7] - 120) / 2 + 120, titleY, 2);
                        graphics.setColor(ArrayUtil.lineColor);
                        graphics.drawLine(120.0F, frame[6] + 3, 120.0F, frame[8] - 3);
                        int topY = frame[6] + 6;
                        // Each row of choices is laid out as one of two columns with 28
                        // pixels per entry. Row 1 draws its names in red.
                        for (int side = 0; side < choices.length; side++) {
                            int[] bounds = ArrayUtil.columnBounds(frame[9] + 10, frame[7] - 10, 10, side, 2);
                            for (int entry = 0; entry < choices[side].length; entry++) {
                                int ingredientId = choices[side][entry];
                                int rowY = topY + entry * 28;
                                if (ingredientId != -1) {
                                    Customer ingredient = ArrayUtil.customers[ingredientId];
                                    ArrayUtil.drawIngredient(graphics, bounds[0], rowY, ingredient, ingredient.rank, true, true);
                                    graphics.setColor(Graphics.rgb(30, 30, 30));
                                    if (side == 1) {
                                        graphics.setColor(255, 0, 0);
                                    }
                                    graphics.drawText(TextLayout.create("10,,+1"), ingredient.name, bounds[0] + 20, rowY, 17);
                                    int preference = ingredient.tasteScores[chef.groupIndex()];
                                    int iconY = rowY + 12;
                                    // Preferences below 2 use icon 48, all others icon 47, and
                                    // four copies are drawn 10 pixels apart.
                                    int icon = preference < 2 ? 48 : 47;
                                    int iconX = bounds[1] - 10 - 20 - 2 - 15;
                                    for (int mark = 0; mark < 4; mark++) {
                                        ArrayUtil.iconSheet.draw(graphics, mark * 10 + iconX, iconY, icon, 11);
                                    }
                                }
                            }
                        }
                    }
                    PlayfieldView.createItem(2, ButtonSkin.obtainStart(2));
                } else {
                    drawShopWindow(graphics);
                }
            } else if (this.isCurrentAndReady()) {
                // The nested conditionals settle on one heading per mode: 32 has two variants
                // depending on choice, and 31, 33 and 34 have one each.
                String facilityTitle = mode2 == 32 ? choice == 1 ? "\u8bbe\u65bd\u53d6\u5f97" : "\u65b0\u7684\u8bbe\u65bd" : "";
                String ingredientTitle = mode2 == 33 ? "\u65b0\u7684\u98df\u6750" : facilityTitle;
                String customerTitle = mode2 == 31 ? "\u65b0\u7684\u5ba2\u5c42" : ingredientTitle;
                String heading = mode2 == 34 ? "\u65b0\u7684\u6599\u7406" : customerTitle;
                ArrayUtil.drawWindow(graphics, 200, 170, 0, heading);
                ArrayUtil.drawPanel(graphics, 26, 54, 212, 199);
                int buttonIndex = ids[this.selectedIndex3];
                buttons[buttonIndex].sprites[0].draw(graphics, 29.0F, 58.0F, buttons[buttonIndex].animations, animFrame / 4 % 3);
                // Animation row 5 is the default. Mode 33 and mode 34 use row 4, and mode 32 uses
                // row 3. Each figure loops through its row by taking animFrame modulo that row's
                // frame count.
                int motion = 5;
                if (mode2 == 33) {
                    motion = 4;
                } else if (mode2 == 32) {
                    motion = 3;
                } else if (mode2 == 34) {
                    motion = 4;
                }
                buttons[buttonIndex].draw(graphics, 60.0F, 136.0F, motion, animFrame % buttons[buttonIndex].sprites[motion].frameCount());
                buttons[buttonIndex].draw(graphics, 180.0F, 136.0F, motion, animFrame % buttons[buttonIndex].sprites[motion].frameCount());
                // the message area opens a little further each frame
                frameCounter++;
                int reveal = frameCounter * 3;
                int textHeight = reveal >= 49 ? 49 : reveal;
                if (mode2 == 32) {
                    buttons[buttonIndex].draw(graphics, 120.0F, 98.0F, 1);
                    graphics.setClip(84.0F, 66.0F, 72.0F, 64.0F);
                    int centerX = 90;
                    int drawY = 97;
                    // The building's footprint area sets the vertical anchor: 9 tiles (e.g. 3 by
                    // 3) draws at y 126, 6 to 8 tiles at 112, anything smaller at 97.
                    if (assetBank.width * assetBank.height == 9) {
                        drawY = 126;
                    } else if (assetBank.width * assetBank.height >= 6) {
                        drawY = 112;
                    }
                    // Wider-than-tall buildings are anchored at x 105, taller-than-wide ones at
                    // 75, and square ones at the centre, 90.
                    int drawX = assetBank.width != assetBank.height ? assetBank.width < assetBank.height ? 75 : 105 : centerX;
                    ArrayUtil.drawBuilding(graphics, assetBank, drawX, drawY, false, ArrayUtil.valueAt(assetBank.levels, 0), true);
                    graphics.resetClip();
                } else if (mode2 == 33) {
                    ArrayUtil.frameSheet.draw(graphics, 120.0F, 98.0F, 0, 1);
                    graphics.setClip(84.0F, 66.0F, 72.0F, 64.0F);
                    int visibleCount = 0;
                    for (int index = 0; index < ArrayUtil.recipes.length; index++) {
                        if (itemList.hasBonus(index) && ArrayUtil.recipes[index].state == 1) {
                            visibleCount++;
                        }
                    }
                    // Qualifying recipes are drawn from the last index backwards. Each gets the x
                    // slot counted from the right and the y slot counted from the top, so the
                    // dishes form a diagonal inside the 94–146 by 81–110 box.
                    int recipeIndex = ArrayUtil.recipes.length - 1;
                    int drawn = 0;
                    for (; recipeIndex >= 0; recipeIndex--) {
                        if (itemList.hasBonus(recipeIndex) && ArrayUtil.recipes[recipeIndex].state != 0) {
                            int[] xBounds = ArrayUtil.columnBounds(94, 146, 0, visibleCount - drawn - 1, visibleCount);
                            int dishX = xBounds[0] + (xBounds[1] - xBounds[0]) / 2;
                            int[] yBounds = ArrayUtil.columnBounds(81, 110, 0, drawn, visibleCount);
                            int dishY = yBounds[0] + (yBounds[1] - yBounds[0]) / 2;
                            if (recipeIndex == 2) {
                                dishX += 2;
                            }
                            int[] dimensions = {2, 0};
                            int[][] layers = (int[][]) Array.newInstance(int.class, dimensions);
                            // Only the layer that the new ingredient belongs to gets its sprite.
                            // The other layer stays an empty array.
                            layers[itemList.kind] = new int[]{itemList.id};
                            ArrayUtil.drawDish(graphics, dishX, dishY, recipeIndex, layers, true, -1, 0, true);
                            drawn++;
                        }
                    }
                    graphics.resetClip();
                } else if (mode2 == 34) {
                    ArrayUtil.frameSheet.draw(graphics, 120.0F, 98.0F, 0, 1);
                    ArrayUtil.drawDish(graphics, 120, 98, shop.id, null, true, 0, 0, false);
                } else if (mode2 == 31) {
                    buttons[buttonIndex].draw(graphics, 120.0F, 98.0F, 1);
                    ArrayUtil.drawPortrait(graphics, 120, 129, 4, ArrayUtil.frameFor(4, animFrame), chef.animSet);
                    ArrayUtil.drawEffect(graphics, 120, 96, 11, 0);
                }
                graphics.setClip(28.0F, 146.0F, 182.0F, textHeight);
                // The message text follows the same mode order as the heading. Mode 32 again has
                // variants for choice == 1 and for whether assetBank.canUpgrade(32) holds.
                String facilityText = mode2 == 32
                        ? choice == 1 ? localizeAndJoin("<co=3c64c8><0></co>\n\u589e\u52a0\u4e86!!", assetBank.name)
                        : assetBank.canUpgrade(32) ? localizeAndJoin("<co=3c64c8><0></co>\n\u80fd\u5efa\u7b51\u4e86!!", assetBank.name)
                        : localizeAndJoin("\u65b0\u7684<co=3c64c8><0></co>\n\u80fd\u5efa\u7b51\u4e86!!", assetBank.name) : null;
                String ingredientText = mode2 == 33 ? localizeAndJoin("\u65b0\u7684<co=3c64c8><0></co>\n\u80fd\u8d29\u5356\u4e86!!", itemList.name)
                        : facilityText;
                String dishText = mode2 == 34 ? localizeAndJoin("\u65b0\u7684<co=3c64c8><0></co>\n\u80fd\u7528\u4e86!!", shop.name) : ingredientText;
                Panel.drawWrapped(graphics, mode2 == 31 ? localizeAndJoin("\u65b0\u7684<co=3c64c8><0></co>\u6851\n\u6210\u4e3a\u5ba2\u4eba\u4e86!!", chef.title)
                        : dishText, 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4, 34);
                graphics.resetClip();
                // The continue icon and touch area appear only once the message has fully opened.
                // frameCounter counts draw calls, so this delay depends on the frame rate, not on
                // wall time.
                if (frameCounter >= 17) {
                    ArrayUtil.iconSheet.sprites[27].draw(graphics, 203.0F, 201.0F, ArrayUtil.iconSheet.animations);
                    PlayfieldView.createDefaultItem(2);
                }
            }
        } else {
            String heading = "\u521b\u4f5c\u5bff\u53f8\u5b8c\u6210";
            if (mode2 == 25) {
                heading = "\u6599\u7406\u60c5\u62a5";
            }
            int contentTop;
            int preview;
            // Mode 24 uses a 170-pixel-high frame and no preview offset. Other list modes use 166
            // and push the stats down by 9 pixels.
            if (mode2 == 24) {
                heading = "\u6599\u7406\u9009\u62e9";
                preview = 0;
                contentTop = 170;
            } else {
                contentTop = 166;
                preview = 9;
            }
            if (mode2 == 26) {
                heading = "\u51fa\u54c1\u6599\u7406\u9009\u62e9";
            }
            if (mode2 == 38) {
                heading = "\u8bf7\u9009\u62e9\u4f5c\u4e3a\u57fa\u7840\u7684\u6599\u7406";
                contentTop += 20;
                preview = 0;
            }
            if (mode2 == 71) {
                heading = "\u6700\u7f8e\u5473\u7684\u6599\u7406";
            }
            // Mode 29 hands layoutRanged a count of 0. The dish is still read from choices3 at
            // selectedIndex3, so choices3 must hold that index in every list mode.
            int itemCount = choices3.size;
            if (mode2 == 29) {
                itemCount = 0;
            }
            if (mode2 == 30) {
                heading = "\u6599\u7406\u5220\u9664";
            }
            int[] frame;
            // Modes 25 and 71 show a single dish without a position range, so they use the simple
            // layout.
            if (mode2 != 25 && mode2 != 71) {
                frame = layoutRanged(graphics, 218, contentTop, heading, 8, 24, 21, 4, this.selectedIndex3, itemCount);
            } else {
                frame = layoutSimple(graphics, 218, contentTop, heading, 8, 24, 21, 4);
            }
            Dish food = (Dish) choices3.items[this.selectedIndex3];
            int infoX = frame[9] + 10;
            int infoY = frame[6] - 16;
            int infoRight = infoX + 80;
            int infoBottom = frame[8];
            graphics.setColor(Graphics.rgb(30, 30, 30));
            graphics.drawText(TextLayout.create("10,,+1"), food.name, frame[9] + (infoRight - frame[9]) / 2, infoY, 2);
            // In the list modes, scrollOffset serves as the page index into categoryIds. Category
            // 0 is the dish with its taste and price, 1 is attributes and group flavours, and 2 is
            // the ingredient list.
            int category = categoryIds[scrollOffset];
            if (category == 1) {
                graphics.setColor(60, 100, 200);
                graphics.drawText(TextLayout.create("10,,+1"), "\u76f8\u6027", 125.0F, infoY, 17);
                int[] maleBounds = ArrayUtil.columnBounds(154, frame[7] - 10, 1, 0, 2);
                graphics.setColor(0, 0, 255);
                TextLayout maleFont = TextLayout.create("10,,+1");
                int maleLeft = maleBounds[0];
                graphics.drawText(maleFont, "\u7537\u6027", (maleBounds[1] - maleBounds[0]) / 2 + maleLeft, infoY, 2);
                int[] femaleBounds = ArrayUtil.columnBounds(154, frame[7] - 10, 1, 1, 2);
                graphics.setColor(255, 0, 0);
                TextLayout femaleFont = TextLayout.create("10,,+1");
                int femaleLeft = femaleBounds[0];
                graphics.drawText(femaleFont, "\u5973\u6027", (femaleBounds[1] - femaleBounds[0]) / 2 + femaleLeft, infoY, 2);
            } else if (category == 0 && mode2 != 38) {
                graphics.setColor(60, 100, 200);
                graphics.drawText(TextLayout.create("10,,+1"), "\u5236\u4f5c\u65f6\u95f4", infoRight + 10 + 22, infoY, 17);
                ArrayUtil.iconSheet.drawNumber(graphics, frame[7] - 1, infoY + 11, 42, food.score, 68);
            }
            drawBox(graphics, frame, categoryIds.length, 1, 0, 131072);
            // The footers of modes 38 (38 pixels) and 24 (20 pixels) are taken out of the body
            // height before the body is laid out.
            if (mode2 == 38) {
                infoBottom -= 38;
            }
            if (mode2 == 24) {
                infoBottom -= 20;
            }
            if (category == 0) {
                int dishX = frame[9] + (infoRight - frame[9]) / 2 - 39 + 1;
                int dishY = frame[6] + (infoBottom - frame[6]) / 2 - 35 + 1;
                ArrayUtil.frameSheet.draw(graphics, dishX, dishY, 0, 0);
                ArrayUtil.drawDish(graphics, dishX, dishY, food.regionId, food.ingredientIds, false, food.score);
                if (food.isFlagUnlocked()) {
                    ArrayUtil.iconSheet.draw(graphics, dishX + 1, dishY + 1, 62);
                }
                int statsY = frame[6] + 9 + preview;
                int statsX = infoRight + 10;
                int tasteY = statsY + 3;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u7f8e\u5473\u5ea6", statsX, tasteY, 17);
                graphics.setColor(30, 30, 30);
                ArrayUtil.drawNumber(graphics, 76, (long) food.positiveCount, frame[7] - 10 - 12, tasteY, 0, 4);
                int tasteBarY = tasteY + 14;
                // The taste bar is scaled against 20 and the price bar against 4000. Values above
                // those limits are passed to drawBar unchanged.
                ArrayUtil.drawBar(graphics, statsX - 1, tasteBarY, frame[7] - 10 - statsX + 2, food.positiveCount, 20, 1);
                int priceY = tasteBarY + 24;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u4ef7\u683c", statsX, priceY, 17);
                ArrayUtil.drawNumber(graphics, food.isFlagUnlocked() ? 39 : 80, food.getBonusScore(), frame[7] - 10, priceY + 1, 0, 4);
                ArrayUtil.drawBar(graphics, statsX - 1, priceY + 14, frame[7] - 10 - statsX + 2, food.getBonusScore(), 4000, 1);
            } else if (category == 1) {
                int slotY = frame[6] + 12 + preview;
                graphics.setColor(ArrayUtil.lineColor);
                graphics.drawLine(120.0F, frame[6], 120.0F, infoBottom - 1);
                int iconX = frame[9] + 10;
                int attribute = 0;
                int attributeY = slotY;
                while (attribute < 4) {
                    ArrayUtil.iconSheet.draw(graphics, iconX, attributeY - 2, 54, attribute);
                    graphics.setColor(60, 100, 200);
                    graphics.drawText(TextLayout.create("10,,+1"), Dish.attributeNames[attribute], iconX + 22, attributeY, 17);
                    int barX = iconX + 40;
                    ArrayUtil.drawBar(graphics, barX, attributeY + 1, 95 - barX, food.attributeTotals[attribute],
                            food.getScoreAt(attribute), 0);
                    ArrayUtil.iconSheet.drawNumber(graphics, 115.0F, attributeY + 11, 78, food.attributeLevels[attribute], 68);
                    attribute++;
                    attributeY += 19;
                }
                int pair = 0;
                while (pair < DemographicTables.pairIndex.length) {
                    int[] pairGroups = DemographicTables.pairIndex[pair];
                    int ageGroup = pairGroups[0];
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawText(TextLayout.create("10,,+1"), DemographicTables.ageLabels[ageGroup], 125.0F, slotY, 17);
                    for (int cell = 0; cell < pairGroups.length; cell++) {
                        int[] cellBounds = ArrayUtil.columnBounds(154, frame[7] - 10, 1, cell, pairGroups.length);
                        int groupIndex = pairGroups[cell];
                        // In each demographic pair, the first cell gets the header colour and the
                        // rest get the plain cell colour.
                        if (cell == 0) {
                            graphics.setColor(ArrayUtil.headerCellColor);
                        } else {
                            graphics.setColor(ArrayUtil.cellColor);
                        }
                        graphics.fillRect(cellBounds[0], slotY - 3, cellBounds[1] - cellBounds[0], 18.0F);
                        int flavor = food.flavorValues[groupIndex];
                        int markCount = Customer.tasteWeights[flavor];
                        int markIcon = Customer.tasteOffsets[flavor];
                        int spacing = 9;
                        // With four or more marks the spacing narrows from 9 to 7 pixels so the
                        // marks still fit the cell.
                        if (markCount >= 4) {
                            spacing = 7;
                        }
                        int cellLeft = cellBounds[0];
                        // This centres the marks in the cell. For 3 marks at spacing 9, startX is
                        // the cell centre minus 9, so the marks land at -9, 0 and +9.
                        int startX = (cellBounds[1] - cellBounds[0]) / 2 + cellLeft - (markCount - 1) * spacing / 2;
                        for (int mark = 0; mark < markCount; mark++) {
                            ArrayUtil.iconSheet.drawNumber(graphics, mark * spacing + startX, slotY, markIcon, 11, 2);
                        }
                    }
                    pair++;
                    slotY += 19;
                }
            } else if (category == 2) {
                int headerY = frame[6] + 9 + preview;
                int listX = frame[9] + 10;
                graphics.setColor(60, 100, 200);
                graphics.drawText(TextLayout.create("10,,+1"), "\u4f7f\u7528\u98df\u6750", listX, headerY, 17);
                graphics.drawText(TextLayout.create("10,,+1"), "\u641c\u7d22", frame[7] - 40, headerY, 4);
                graphics.setColor(ArrayUtil.lineColor);
                graphics.drawLine(listX, headerY + 13, frame[7] - 10, headerY + 13);
                int rowY = headerY + 16;
                for (int group = 0; group < food.ingredientIds.length; group++) {
                    for (int slot = 0; slot < food.ingredientIds[group].length; slot++) {
                        // Empty slots (-1) are skipped without moving to the next row, so the
                        // listed ingredients stay packed together.
                        if (food.ingredientIds[group][slot] != -1) {
                            int iconX = listX + 12 + 12;
                            Customer ingredient = ArrayUtil.customers[food.ingredientIds[group][slot]];
                            ArrayUtil.drawIngredient(graphics, iconX - 1, rowY - 1, ingredient, food.regionId, true, group == 0 && slot == 0);
                            graphics.setColor(30, 30, 30);
                            // The first ingredient of the first group is the main ingredient. It
                            // is drawn in blue, flagged to drawIngredient, and is the only one
                            // that can show search points.
                            if (group == 0 && slot == 0) {
                                graphics.setColor(0, 0, 255);
                            }
                            graphics.drawText(TextLayout.create("10,,+1"), ingredient.name, iconX + 20, rowY, 17);
                            if (group == 0 && slot == 0 && food.getMainItem().score > 0) {
                                graphics.drawText(TextLayout.create("10,,+1"), localizeWithCount("<0>\u70b9", food.getMainItem().score),
                                        frame[7] - 40 - 3, rowY, 4);
                            }
                            rowY += 16;
                        }
                    }
                }
            }
            if (mode2 == 38) {
                graphics.setColor(ArrayUtil.lineColor);
                graphics.drawLine(frame[9], infoBottom, frame[7] - 1, infoBottom);
                graphics.drawLine(frame[9], infoBottom + 18, frame[7] - 1, infoBottom + 18);
                graphics.drawLine(120.0F, infoBottom, 120.0F, infoBottom + 18);
                int rowY = infoBottom + 4;
                Customer customer = food.getMainItem();
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u98df\u6750\u7b49\u7ea7", frame[9] + 15, rowY, 17);
                ArrayUtil.iconSheet.drawNumber(graphics, 110.0F, rowY + 11, 42, customer.hardness, 68);
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u5236\u4f5c\u65f6\u95f4", 130.0F, rowY, 17);
                // The threshold turns red when the current budget is below it. The development
                // cost turns red when Game.canAfford rejects it.
                if (budget < customer.threshold) {
                    graphics.setColor(255, 0, 0);
                } else {
                    graphics.setColor(30, 30, 30);
                }
                graphics.drawText(String.valueOf(customer.threshold), frame[7] - 15, rowY, 4);
                int costY = rowY + 18;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u5f00\u53d1\u8d39", 105.0F, costY, 4);
                int cost = customer.getCap();
                if (ArrayUtil.canAfford(cost)) {
                    graphics.setColor(30, 30, 30);
                } else {
                    graphics.setColor(255, 0, 0);
                }
                graphics.drawText(formatYuan((long) cost), 171.0F, costY, 4);
            }
            if (mode2 == 24) {
                graphics.setColor(ArrayUtil.lineColor);
                graphics.drawLine(frame[9], infoBottom, frame[7] - 1, infoBottom);
                graphics.setColor(30, 30, 30);
                graphics.drawText(localizeAndJoin("\u5bf9<co=0,0,255><0></co>\u8fdb\u884c\u5f3a\u5316", food.getMainItem().name), 120.0F,
                        infoBottom + 4, 2);
            }
            int buttonY = frame[8] + 4;
            // The season row replaces the action buttons on every page but the first. On the first
            // page it also appears in mode 71, and in mode 25 when the player has no registration.
            int showSeasons = scrollOffset != 0 ? 1 : 0;
            if (scrollOffset == 0) {
                if (mode2 == 29) {
                    graphics.setColor(30, 30, 30);
                    int[] keepArea = layoutText(graphics, "\u4fdd\u7559", 120 - (120 - frame[9]) / 2, buttonY, 2, cursor == 0, 10,
                            cursor == 0);
                    // The two key areas report 131072 for the first choice and 131073 for the
                    // second. Cursor 0 or 1 decides which of the two is drawn highlighted.
                    PlayfieldView.drawItemFlags(graphics, 2, keepArea[0], keepArea[1], keepArea[2], keepArea[3], 131072);
                    graphics.setColor(255, 0, 0);
                    int[] deleteArea = layoutTextWithWidth(graphics, "\u5220\u9664", (frame[7] - 120) / 2 + 120, buttonY, 2,
                            cursor == 1, 10, cursor == 1, Graphics.rgb(255, 0, 0));
                    PlayfieldView.drawItemFlags(graphics, 2, deleteArea[0], deleteArea[1], deleteArea[2], deleteArea[3], 131073);
                } else if (mode2 == 25) {
                    graphics.setColor(60, 100, 200);
                    if (entity.registration != null) {
                        graphics.drawText(localizeAndJoin("<0>\u6851\u7684\u70b9\u83dc", entity.registration.getType().title), 120.0F,
                                buttonY, 2);
                    } else {
                        showSeasons = 1;
                    }
                    PlayfieldView.createItem(2, ButtonSkin.obtainStart(2));
                } else if (mode2 == 71) {
                    showSeasons = 1;
                    PlayfieldView.createItem(2, ButtonSkin.obtainStart(2));
                } else if (mode2 == 26) {
                    graphics.setColor(30, 30, 30);
                    int[] joinArea = layoutText(graphics, "\u53c2\u52a0", 120, buttonY, 2, true, 10, true);
                    PlayfieldView.drawItem(graphics, 2, joinArea[0], joinArea[1], joinArea[2], joinArea[3]);
                } else if (mode2 == 24) {
                    int tutorialState = ArrayUtil.heldItemIds().length;
                    graphics.setColor(30, 30, 30);
                    // Tutorial state 0 only greys the text. The touch area is still added on the
                    // next lines.
                    if (tutorialState == 0) {
                        graphics.setColor(128, 128, 128);
                    }
                    int[] useArea = layoutText(graphics, "\u6309\u51b3\u5b9a\u952e\u4f7f\u7528\u7269\u54c1", 120, buttonY, 2, true,
                            10, true);
                    PlayfieldView.drawItem(graphics, 2, useArea[0], useArea[1], useArea[2], useArea[3]);
                } else if (mode2 == 38) {
                    graphics.setColor(30, 30, 30);
                    int[] nextArea = layoutText(graphics, "\u4e0b\u4e00\u9879", 120, buttonY, 2, true, 10, true);
                    PlayfieldView.drawItem(graphics, 2, nextArea[0], nextArea[1], nextArea[2], nextArea[3]);
                } else if (mode2 == 30) {
                    graphics.setColor(30, 30, 30);
                    int[] deleteArea = layoutText(graphics, "\u5220\u9664", 120, buttonY, 2, true, 10, true);
                    PlayfieldView.drawItem(graphics, 2, deleteArea[0], deleteArea[1], deleteArea[2], deleteArea[3]);
                }
            }
            if (showSeasons != 0) {
                int seasonY = buttonY + 2;
                graphics.setColor(60, 100, 200);
                graphics.drawText(TextLayout.create("10,,+1"), "\u5b63\u8282", frame[9] + 6, seasonY, 17);
                int season = 0;
                int seasonX = 56;
                while (season < 4) {
                    // seasons the dish is not offered in use the greyed icons four frames later
                    int seasonIcon = !food.unlockedFlags[season] ? season + 4 : season;
                    ArrayUtil.iconSheet.draw(graphics, seasonX, seasonY - 4, 61, seasonIcon);
                    if (food.unlockedFlags[season]) {
                        graphics.setColor(30, 30, 30);
                    } else {
                        graphics.setColor(128, 128, 128);
                    }
                    graphics.drawText(TextLayout.create("10,,+1"), ArrayUtil.seasonNames[season], seasonX + 17, seasonY, 17);
                    season++;
                    seasonX += 44;
                }
            }
        }
    }

    /**
     * Matches the frame[6] - 16 offset that the panels use for their title rows.
     */
    private static int titleTop(int y) {
        return y - 16;
    }

    /**
     * The message box shows two tab-separated choices, and mode 15 marks it as a confirmation.
     */
    public static CookingScreen createConfirmDialog(String message) {
        CookingScreen screen = createWith(message, "\u786e\u8ba4\t\u53d6\u6d88");
        screen.mode2 = 15;
        return screen;
    }

    /**
     * Expects tab-separated text laid out as portrait id, text mode, then one or more message
     * fields. With fewer than three parts, fields[0] below is out of bounds. A non-numeric id or
     * mode throws NumberFormatException.
     */
    public static CookingScreen createMessage(String text, String key) {
        ArrayUtil app = ArrayUtil.getInstance();
        // When a key is given the text is looked up under it; otherwise the text itself is split.
        String[] parts = StringUtil.split(key != null ? StringUtil.format(text, key) : text, "\t");
        int parseInt = Integer.parseInt(parts[0]);
        // A portrait of -1 falls back to config value 9, and if that is also -1, portrait 0 is
        // used.
        if (parseInt == -1) {
            parseInt = app.saves.ints[9];
        }
        int portrait = parseInt == -1 ? 0 : parseInt;
        CookingScreen screen = new CookingScreen();
        screen.archiveKey = key;
        screen.mode2 = 0;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.depth = portrait;
        screen.archiveSlot = Integer.parseInt(parts[1]);
        screen.fields = new String[parts.length - 2];
        System.arraycopy(parts, 2, screen.fields, 0, parts.length - 2);
        screen.fieldIndex = 0;
        screen.panel = buildPanel(172, 60, 3000, Graphics.rgb(7, 7, 7), 4, screen.fields[screen.fieldIndex]);
        return screen;
    }

    /**
     * Wraps the cursor with the same rule wrapIndex applies to the editor columns.
     */
    private void updateCursor(int count, int visible) {
        cursor = wrapIndex(count, visible, cursor);
    }

    /**
     * Moves index up or down through count entries, wrapping at both ends, and scrolls so that
     * the new index stays inside the visible rows. Returns the new index.
     */
    private int wrapIndex(int count, int visible, int index) {
        if (count > 0) {
            if (componentInfo.isPressed(InputManager.KEY_UP)) {
                index = (index - 1 + count) % count;
            } else if (componentInfo.isPressed(InputManager.KEY_DOWN)) {
                index = (index + 1) % count;
            }
        }
        adjustScroll(count, visible, index);
        return index;
    }
    /**
     * the meaning depends on mode: ledger period in 36, first visible row in 42, tab index in 44
     * and 27.
     */
    private int[] cursorPos;
    private int categoryIndex;
    /**
     * the ingredient named by the removal row in mode 40, and the tab index in the dish list
     * modes.
     */
    public int targetIndex;

    /**
     * draws the window for the current mode. 36 is the shop info window with two pages; 37, 56, 57
     * and 68 are dish lists; 39 is development; 40, 65 and 43 are ingredient lists; 42 is the
     * purchase list; 44 and 27 are ingredient detail; every other mode falls back to drawPage.
     */
    private void drawShopWindow(Graphics graphics) {
        if(this.mode2 == 36) {
            int[] rect = this.layoutRanged(graphics, 218, 186, "\u5e97\u94fa\u60c5\u62a5", 8, 24, 21, 4, this.selectedIndex3, 2);
            // the counter advances once per draw call in this mode and drives both the staggered
            // icons and the sweeping highlight.
            ++this.frameCounter;
            int left = rect[9] + 10;
            int headerY = this.titleTop(rect[6]);
            if(this.selectedIndex3 == 0) {
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawText(ArrayUtil.saves.texts[0], 120.0F, headerY, 2);
                int rowY = rect[6] + 14;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u6392\u884c\u699c", rect[9] + 10, rowY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(localizeWithCount("<0>\u70b9", ArrayUtil.points), rect[9] + 10 + 30, rowY + 16, 2);

                // every slot first gets an empty frame 0, so earned icons are drawn over it.
                for(int slot = 0; slot < 5; ++slot) {
                    int cellX = slot * 20 + 105 + 2;
                    int cellY = rowY + 3;
                    ArrayUtil.iconSheet.draw(graphics, cellX + 8, cellY + 12, 57);
                    ArrayUtil.sprites.draw(graphics, cellX, cellY, 74, 0);
                }

                // rank counts half steps, two per slot: rank 7 gives full icons (frame 1) in slots
                // 0 to 2, a half icon (frame 2) in slot 3 and slot 4 left empty.
                int rank = ArrayUtil.tiers[ArrayUtil.shopIndex][0];

                for(int slot = 0; slot < 5; ++slot) {
                    // slot n is drawn only once frameCounter has reached n, so the icons appear
                    // one per frame from left to right.
                    if(slot <= this.frameCounter) {
                        int cellX = slot * 20 + 105 + 2;
                        int cellY = rowY + 3;
                        // age is how many frames ago this slot appeared: age 0 is lifted 2 px, age
                        // 2 is dropped 1 px, all other ages rest, which gives a short bounce.
                        int age = this.frameCounter - slot;
                        if(age == 0) {
                            cellY -= 2;
                        } else if(age != 1 && age == 2) {
                            ++cellY;
                        } else {
                            cellY += 0;
                        }

                        if(slot * 2 < rank) {
                            int frame = 1;
                            if(rank == slot * 2 + 1) {
                                frame = 2;
                            }

                            ArrayUtil.sprites.draw(graphics, cellX, cellY, 74, frame);
                            // the highlight starts only after the icon has finished its bounce
                            // (age 3 and later).
                            if(age >= 3) {
                                // sweeping highlight over the earned ranking icons
                                int[] bounds = ArrayUtil.sprites.sprites[74].getFrame(frame, 0);
                                // shineX cycles every 40 frames from -15 up to 63 in steps of 2
                                // (frameCounter 10 gives 5). The strip is at most 2 px wide,
                                // clamped to the icon width in bounds[4], and is skipped while it
                                // lies outside the icon.
                                int shineX = this.frameCounter % 40 * 2 - 15;
                                int shineEnd = ArrayUtil.clamp(shineX + 2, 0, bounds[4] - 1);
                                if(shineX < 0) {
                                    shineX = 0;
                                }

                                int shineWidth = shineEnd - shineX;
                                if(shineWidth > 0) {
                                    // the tint is switched on only for the highlight strip and
                                    // switched back right after, so later drawing is untinted.
                                    graphics.setBlend(1, 255, 255);
                                    graphics.drawImage(ArrayUtil.sprites.animations[bounds[1]], bounds[6] + cellX + shineX, bounds[7] + rowY + 3, bounds[2] + shineX, bounds[3], shineWidth, bounds[5]);
                                    graphics.setBlend(0, 255, 0);
                                }
                            }
                        }
                    }
                }

                rowY += 36;
                graphics.setColor(60, 100, 200);
                graphics.drawText(loadUi("10,,+1"), "\u6700\u9ad8\u54c1\u8d28", rect[9] + 10, rowY, 17);
                // cursor 0 to 2 selects one of the three rows; the fill goes down before the
                // outline and the text.
                if(this.cursor == 0) {
                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(90.0F, rowY - 1, 122.0F, 14.0F);
                }

                // row item ids are 131072 plus the row number (131073 and 131074 below), so a hit
                // on a row can be mapped back to the cursor position.
                PlayfieldView.drawItemStyled(graphics, 3, 90, rowY - 1, 122, 14, 131072, ButtonSkin.obtainStart(256));
                graphics.setColor(this.cursor == 0 ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                // in this mode entries holds Facility objects and only the first is shown; an
                // empty list shows a placeholder instead of casting.
                if(this.choices3.size == 0) {
                    if(this.cursor == 0) {
                        graphics.setColor(ArrayUtil.selectedTextColor);
                    }

                    graphics.drawText(loadUi("10,,+1"), "--", 150.0F, rowY, 2);
                } else {
                    Unit2 facility = (Unit2)this.choices3.items[0];
                    graphics.drawText(loadUi("10,,+1"), facility.type.name, 138.0F, rowY, 2);
                    ArrayUtil.drawNumber(graphics, 24, (long)facility.getDamage(1), rect[7] - 15, rowY, 0, 4);
                }

                if(this.cursor == 0) {
                    ArrayUtil.sprites.sprites[6].draw(graphics, 220.0F, rowY + 6, ArrayUtil.sprites.animations);
                }

                rowY += 18;
                graphics.setColor(60, 100, 200);
                graphics.drawText(loadUi("10,,+1"), "\u6700\u9ad8\u7f8e\u5473", rect[9] + 10, rowY, 17);
                if(this.cursor == 1) {
                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(90.0F, rowY - 1, 122.0F, 14.0F);
                }

                PlayfieldView.drawItemStyled(graphics, 3, 90, rowY - 1, 122, 14, 131073, ButtonSkin.obtainStart(256));
                graphics.setColor(this.cursor == 1 ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                Dish best = ArrayUtil.bestDish();
                graphics.drawText(loadUi("10,,+1"), best.name, 138.0F, rowY, 2);
                ArrayUtil.drawNumber(graphics, 76, (long)best.positiveCount, rect[7] - 15, rowY, 0, 4);
                if(this.cursor == 1) {
                    ArrayUtil.sprites.sprites[6].draw(graphics, 220.0F, rowY + 6, ArrayUtil.sprites.animations);
                }

                rowY += 18;
                graphics.setColor(60, 100, 200);
                graphics.drawText(loadUi("10,,+1"), "\u7ef4\u6301\u8d39", rect[9] + 10, rowY, 17);
                if(this.cursor == 2) {
                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(90.0F, rowY - 1, 122.0F, 14.0F);
                }

                PlayfieldView.drawItemStyled(graphics, 3, 90, rowY - 1, 122, 14, 131074, ButtonSkin.obtainStart(256));
                graphics.setColor(this.cursor == 2 ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                graphics.drawText(loadUi("10,,+1"), localizeAndJoin("<0>/\u6708", formatYuan((long)ArrayUtil.currentMonth())), 138.0F, rowY, 2);
                if(this.cursor == 2) {
                    ArrayUtil.sprites.sprites[6].draw(graphics, 220.0F, rowY + 6, ArrayUtil.sprites.animations);
                }

                rowY += 18;
                graphics.setColor(60, 100, 200);
                graphics.drawText(loadUi("10,,+1"), "\u6765\u5ba2", rect[9] + 10, rowY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(loadUi("10,,+1"), localizeAndJoin("<0>\u4eba", formatGrouped((long)ArrayUtil.saves.ints[70])), 115.0F, rowY, 4);
                graphics.setColor(60, 100, 200);
                graphics.drawText(loadUi("10,,+1"), "\u6bd4\u8d5b\u4f18\u80dc", 125.0F, rowY, 17);
                int wins = 0;

                // wins counts every contest whose phase is 2 (won).
                for(int i = 0; i < ArrayUtil.venues.length; ++i) {
                    wins = ArrayUtil.venues[i].phase == 2 ? wins + 1 : wins;
                }

                graphics.setColor(30, 30, 30);
                graphics.drawText(loadUi("10,,+1"), localizeWithCount("<0>\u79cd", wins), rect[7] - 10, rowY, 4);
                int footerY = resetRow(rect[8]);
                graphics.setColor(60, 100, 200);
                if(this.cursor == 0) {
                    graphics.drawText("\u5e97\u5185\u54c1\u8d28\u6700\u9ad8\u7684\u8bbe\u65bd", 120.0F, footerY, 2);
                } else if(this.cursor == 1) {
                    graphics.drawText("\u81f3\u4eca\u4e3a\u6b62\u6700\u7f8e\u5473\u7684\u6599\u7406", 120.0F, footerY, 2);
                } else if(this.cursor == 2) {
                    graphics.drawText("\u6bcf\u6708\u63d0\u8bf7\u7684\u7ef4\u6301\u8d39\u5408\u8ba1", 120.0F, footerY, 2);
                }
            } else {
                // on the second page scrollOffset picks both the title and the ledger period, so
                // it must stay within 0 to 2.
                String[] titles = new String[]{"\u6708\u95f4\u6536\u652f", "\u4eca\u5b63\u6536\u652f", "\u5e74\u95f4\u6536\u652f"};
                this.drawBox(graphics, rect, ArrayUtil.ledgers.length, 1, 0, 131072);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawText(titles[this.scrollOffset], left, headerY, 17);
                graphics.drawText("\u6536\u5165", left + 83, headerY, 17);
                graphics.drawText("\u652f\u51fa", left + 156, headerY, 17);
                int columnX = rect[9] - 5;
                int top = rect[6];
                // ledger[0] holds income and ledger[1] expense, each indexed by category row, so
                // both need at least seven entries.
                long[][] ledger = ArrayUtil.ledgers[this.scrollOffset];
                long totalExpense = 0L;
                long totalIncome = 0L;

                // seven ledger rows, 0 through 6, 16 px apart (row 6 sits at top + 105). The
                // totals add every row even when a flag hides that row's income or expense cell.
                for(int row = 0; row <= 6; ++row) {
                    int rowY = top + 9 + row * 16;
                    String label = ArrayUtil.categoryLabels[row];
                    long income = ledger[0][row];
                    long expense = ledger[1][row];
                    totalIncome += income;
                    totalExpense += expense;
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawText(loadUi("10,,+1"), label, columnX + 53, rowY, 4);
                    // categoryFlags flag 1 shows the income cell and flag 2 the expense cell for
                    // that row.
                    if(BitUtil.isSet(ArrayUtil.categoryFlags[row], 1)) {
                        graphics.setColor(Graphics.rgb(30, 30, 230));
                        graphics.drawText(loadUi("10,,+1"), formatYuan(income), columnX + 119, rowY, 4);
                    }

                    if(BitUtil.isSet(ArrayUtil.categoryFlags[row], 2)) {
                        graphics.setColor(Graphics.rgb(230, 30, 30));
                        graphics.drawText(loadUi("10,,+1"), formatYuan(expense), columnX + 197, rowY, 4);
                    }

                    graphics.setColor(Graphics.rgb(240, 240, 255));
                    graphics.drawLine(columnX + 24, rowY + 12, rect[7] - 6, rowY + 12);
                }

                int footerY = resetRow(rect[8]);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                graphics.drawText(loadUi("10,,+1"), "\u5408\u8ba1", columnX + 53, footerY, 4);
                graphics.setColor(Graphics.rgb(30, 30, 230));
                graphics.drawText(loadUi("10,,+1"), formatYuan(totalIncome), columnX + 119, footerY, 4);
                graphics.setColor(Graphics.rgb(230, 30, 30));
                graphics.drawText(loadUi("10,,+1"), formatYuan(totalExpense), columnX + 197, footerY, 4);
            }
        } else if(this.mode2 != 37 && this.mode2 != 56 && this.mode2 != 57 && this.mode2 != 68) {
            if(this.mode2 == 39) {
                int[] rect = this.layoutSimple(graphics, 218, 170, "\u5bff\u53f8\u5f00\u53d1", 8, 8, 21, 4);
                int left = rect[9] + 7;
                // both scores come from the current member list; they are shown as "-" while the
                // list is empty.
                int cookScore = ArrayUtil.sumFirstStat(this.choices3);
                int searchScore = ArrayUtil.sumSecondStat(this.choices3);
                graphics.setColor(60, 100, 200);
                int top = rect[6] + 8;
                // grade, cook time and development cost in this window all come from the dish's
                // main item.
                Customer mainItem = this.dish.getMainItem();
                ArrayUtil.frameSheet.draw(graphics, left, top, 0, 0);
                ArrayUtil.drawDish(graphics, left, top, this.dish.regionId, this.dish.ingredientIds, false, this.dish.score);
                if(this.dish.isFlagUnlocked()) {
                    ArrayUtil.sprites.draw(graphics, left + 1, top + 1, 62);
                }

                int textX = left + 78 + 10;
                int rowY = rect[6] + 9;
                graphics.setColor(30, 30, 30);
                graphics.drawText(this.dish.name, (rect[7] - 10 - textX) / 2 + textX, rowY, 2);
                rowY += 19;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u98df\u6750\u7b49\u7ea7", textX, rowY, 17);
                graphics.setColor(30, 30, 30);
                ArrayUtil.sprites.draw(graphics, rect[7] - 10, rowY + 11, 42, mainItem.hardness, 68);
                rowY += 19;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u5236\u4f5c\u65f6\u95f4", textX, rowY, 17);
                if(mainItem.threshold <= cookScore) {
                    graphics.setColor(30, 30, 30);
                } else {
                    graphics.setColor(255);
                }

                graphics.setColor(30, 30, 30);
                graphics.drawText(String.valueOf(mainItem.threshold), rect[7] - 10, rowY, 4);
                rowY += 19;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u5f00\u53d1\u8d39", textX, rowY, 17);
                int cost = mainItem.getCap();
                if(ArrayUtil.canAfford(cost)) {
                    graphics.setColor(30, 30, 30);
                } else {
                    graphics.setColor(255, 0, 0);
                }

                graphics.drawText(formatYuan((long)cost), rect[7] - 10, rowY, 4);
                int lineY = top + 70 + 5;
                graphics.setColor(ArrayUtil.lineColor);
                graphics.drawLine(rect[9], lineY, rect[7] - 1, lineY);
                int clipTop = lineY + 1;
                int memberY = lineY + 8;
                Building building = ArrayUtil.buildings[27];
                int listX = rect[9] + 10;
                int textColor = Graphics.rgb(30, 30, 30);
                // the clip keeps the building sprite below the divider and is reset before the
                // member badges, so badges are not cut off.
                graphics.setClip(0.0F, clipTop + 1, 240.0F, rect[8] - clipTop - 4);
                if(this.cursor == 0) {
                    textColor = ArrayUtil.selectedTextColor;
                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(listX + 70 - 1, memberY - 1, rect[7] - 10 - (listX + 70) + 2, 14.0F);
                }

                PlayfieldView.drawItemStyled(graphics, 2, listX + 70 - 1, memberY - 1, rect[7] - 10 - (listX + 70) + 2, 14, 131072, ButtonSkin.obtainStart(256));
                ArrayUtil.sheets[building.spriteId / 1000].draw(graphics, listX, clipTop + 18 + 3, building.spriteId % 1000, 1, 1);
                graphics.resetClip();

                // entries holds Integer member ids here; each badge is centred in its share of the
                // 60 px band. animFrame / 8 % 2 + 2 flips between frames 2 and 3 every 8 ticks.
                for(int i = 0; i < this.choices3.size; ++i) {
                    int[] range = ArrayUtil.columnBounds(listX, listX + 60, 0, i, this.choices3.size);
                    int memberId = (Integer)this.choices3.items[i];
                    ArrayUtil.drawCharacter(graphics, range[0] + (range[1] - range[0]) / 2, memberY + 30 - 7, 51, this.animFrame / 8 % 2 + 2, memberId, 0, -1);
                }

                graphics.setColor(60, 100, 200);
                graphics.drawText("\u53c2\u52a0", listX + 70, memberY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(localizeWithCount("<0>\u540d", this.choices3.size), listX + 70 + 24, memberY + 16, 4);
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u8c03\u7406", 130.0F, memberY, 17);
                graphics.setColor(textColor);
                graphics.drawText(this.choices3.size == 0 ? "-" : String.valueOf(cookScore), rect[7] - 10 - 12, memberY, 4);
                if(this.cursor == 0) {
                    ArrayUtil.sprites.draw(graphics, rect[7] - 5, memberY + 6, 6);
                }

                int searchY = memberY + 16;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u641c\u7d22", 130.0F, searchY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(this.choices3.size == 0 ? "-" : String.valueOf(searchScore), rect[7] - 10 - 12, searchY, 4);
                int footerY = resetRow(rect[8]);
                graphics.setColor(30, 30, 30);
                // cursor 0 is the member row and cursor 1 this start button; only cursor 1
                // highlights it.
                int[] button = this.layoutText(graphics, "\u5f00\u59cb\u5f00\u53d1", 120, footerY, 2, this.cursor == 1, 10, this.cursor == 1);
                PlayfieldView.drawItemFlags(graphics, 2, button[0], button[1], button[2], button[3], 131073);
            } else if(this.mode2 != 40 && this.mode2 != 65 && this.mode2 != 43) {
                if(this.mode2 == 42) {
                    int[] rect = this.layoutSimple(graphics, 218, 186, "\u7b51\u5730\u9c9c\u9b5a\u5e97", 8, 24, 21, 4);
                    int left = rect[9] + 10;
                    int headerY = this.titleTop(rect[6]);
                    this.drawBox(graphics, rect, this.choices3.size, 5, 0, 131072);
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawText("\u4ef7\u683c", rect[7] - 10, headerY, 4);
                    graphics.drawText("\u5e93\u5b58", rect[7] - 80 + 9, headerY, 4);
                    graphics.drawText("\u5408\u8ba1", left, headerY, 17);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawText(localizeWithCount("<0>\u79cd\u7c7b", this.choices3.size), left + 65, headerY, 4);
                    int rowY = rect[6] + 7;

                    // a window of at most five rows starting at scrollOffset: scrollOffset 3 with
                    // six entries shows entries 3 to 5.
                    for(int i = this.scrollOffset; i < this.scrollOffset + 5 && i < this.choices3.size; ++i) {
                        // entries holds Integer mission ids that index Game.missions.
                        int missionId = (Integer)this.choices3.items[i];
                        Mission mission = ArrayUtil.missions[missionId];
                        int textColor;
                        if(this.cursor == i) {
                            textColor = ArrayUtil.selectedTextColor;
                        } else {
                            textColor = Graphics.rgb(30, 30, 30);
                        }

                        if(this.cursor == i) {
                            int nameX = left + 20;
                            graphics.setColor(ArrayUtil.selectedFillColor);
                            graphics.fillRect(nameX - 1, rowY - 1, rect[7] - 10 - nameX + 2, 14.0F);
                        }

                        int nameX = left + 20;
                        // the item id uses the absolute list index i, not the row on screen, so it
                        // stays valid after scrolling.
                        PlayfieldView.drawItemStyled(graphics, 11, nameX - 1, rowY - 1, rect[7] - 10 - nameX + 2, 14, 131072 | i, ButtonSkin.obtainStart(16));
                        graphics.setColor(textColor);
                        graphics.drawText(loadUi("10,,+1"), mission.name, nameX, rowY, 17);
                        // an unaffordable price turns red even on the selected row.
                        if(!ArrayUtil.canAfford(mission.price)) {
                            textColor = Graphics.rgb(255, 0, 0);
                        }

                        graphics.setColor(textColor);
                        graphics.drawText(loadUi("10,,+1"), formatYuan((long)mission.price), rect[7] - 10, rowY, 4);
                        ArrayUtil.iconSheet.draw(graphics, left, rowY - 3, mission.iconId, 0);
                        if(mission.justActivated) {
                            ArrayUtil.sprites.draw(graphics, left - 6, rowY - 2, 20);
                        }

                        // the stock number is hidden when progress is -1 or the mission has flag
                        // 4.
                        if(mission.progress != -1 && !mission.hasFlag(4) && this.mode2 == 42) {
                            ArrayUtil.drawNumber(graphics, 47, (long)mission.progress, rect[7] - 80, rowY + 2, 0, 4);
                        }

                        if(this.cursor == i) {
                            ArrayUtil.sprites.sprites[7].draw(graphics, left - 10, rowY + 6, ArrayUtil.sprites.animations);
                        }

                        rowY += 16;
                        if(mission.justActivated) {
                            ++this.counts[mission.rank];
                        }
                    }

                    if(this.choices3.size == 0) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawText(loadUi("10,,+1"), "\u6ca1\u6709\u5e93\u5b58\u4e86", 120.0F, rowY, 2);
                    }

                    // the divider sits 37 px above the bottom: the 21 px footer plus one 16 px
                    // row.
                    int lineY = rect[8] - 21 - 16;
                    graphics.setColor(ArrayUtil.lineColor);
                    graphics.drawLine(rect[9] + 2, lineY, rect[7] - 3, lineY);
                    int infoY = lineY + 4;
                    Mission selected;
                    // the cursor can point past the list, for example when the list is empty; then
                    // no detail is drawn.
                    if(this.cursor < this.choices3.size) {
                        selected = ArrayUtil.missions[((Integer)this.choices3.items[this.cursor]).intValue()];
                    } else {
                        selected = null;
                    }

                    if(selected != null) {
                        // flag 4 and types 1 and 3 give the message 28 px and hide the owned
                        // count; all others get 12 px plus the count line.
                        boolean hidesCount = selected.hasFlag(4) || selected.kind == 1 || selected.kind == 3;
                        int textHeight = hidesCount ? 28 : 12;
                        selected.hasFlag(32);
                        Panel.drawWrapped(graphics, selected.message, rect[9] + 10, infoY, rect[7] - rect[9] - 20, textHeight, Graphics.rgb(30, 30, 30), 4, 34);
                        if(!hidesCount) {
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawText("\u6240\u6709\u6570", 130.0F, infoY + 16, 17);
                            int owned = selected.rank;
                            // type 2 shows the count of the building named by contents[0][1]
                            // instead of ownedCount.
                            int shown = selected.kind == 2 ? ArrayUtil.buildings[selected.contents[0][1]].count : owned;
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawText(localizeWithCount("<0>\u4e2a", shown), rect[7] - 10, infoY + 16, 4);
                        }
                    }

                    int footerY = resetRow(rect[8]);
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawText("\u6309\u51b3\u5b9a\u952e\u53ef\u4ee5\u8d2d\u5165", 120.0F, footerY, 2);
                } else if(this.mode2 != 44 && this.mode2 != 27) {
                    this.drawPage(graphics);
                } else {
                    String title = this.mode2 == 44 ? "\u98df\u6750\u9009\u62e9" : "";
                    // one ingredient per page: page indexes ingredientChoices and the page count
                    // is its length.
                    int[] rect = this.layoutRanged(graphics, 218, 166, this.mode2 == 27 ? "\u98df\u6750" : title, 8, 24, 21, 4, this.selectedIndex3, this.choices2.length);
                    Customer ingredient = ArrayUtil.customers[this.choices2[this.selectedIndex3]];
                    int left = rect[9] + 10;
                    int headerY = this.titleTop(rect[6]);
                    int infoX = left + 80;
                    int bottomY = rect[8] - 18;
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawText(loadUi("10,,+1"), ingredient.name, rect[9] + (infoX - rect[9]) / 2, headerY, 2);
                    // scrollOffset is the tab index here: tab 0 shows stats, tab 1 the taste
                    // table.
                    int tab = this.categoryIds[this.scrollOffset];
                    if(ingredient.kind == 0 && tab == 0) {
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(loadUi("10,,+1"), "\u98df\u6750\u7b49\u7ea7", infoX + 3 + 22, headerY, 17);
                        ArrayUtil.sprites.draw(graphics, rect[7] - 10, headerY + 11, 42, ingredient.hardness, 68);
                    }

                    if(tab == 1) {
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(loadUi("10,,+1"), "\u76f8\u6027", infoX + 3, headerY, 17);
                        int[] maleRange = ArrayUtil.columnBounds(infoX + 3 + 29, rect[7] - 10, 1, 0, 2);
                        graphics.setColor(0, 0, 255);
                        graphics.drawText(loadUi("10,,+1"), "\u7537\u6027", (maleRange[1] - maleRange[0]) / 2 + maleRange[0], headerY, 2);
                        int[] femaleRange = ArrayUtil.columnBounds(infoX + 3 + 29, rect[7] - 10, 1, 1, 2);
                        graphics.setColor(255, 0, 0);
                        graphics.drawText(loadUi("10,,+1"), "\u5973\u6027", (femaleRange[1] - femaleRange[0]) / 2 + femaleRange[0], headerY, 2);
                    }

                    this.drawBox(graphics, rect, this.categoryIds.length, 1, 0, 131072);
                    // -39 and -35 centre the frame within the left column; the 72x64 clip sits 3
                    // px inside it.
                    int frameX = rect[9] + (infoX - rect[9]) / 2 - 39 + 1;
                    int frameY = rect[6] + (bottomY - rect[6]) / 2 - 35 + 1;
                    ArrayUtil.frameSheet.draw(graphics, frameX, frameY, 0, 0);
                    int clipX = frameX + 3;
                    int clipY = frameY + 3;
                    graphics.setClip(clipX, clipY, 72.0F, 64.0F);
                    int tagCount = 0;

                    // tagCount counts attributes at level 1 and sizes the slot grid below.
                    for(int attr = 0; attr < ArrayUtil.recipes.length; ++attr) {
                        if(ingredient.hasBonus(attr) && ArrayUtil.recipes[attr].level == 1) {
                            ++tagCount;
                        }
                    }

                    int attr = ArrayUtil.recipes.length - 1;

                    // attributes are walked from last to first and laid on a diagonal: the first
                    // drawn takes the rightmost x slot and the top y slot. With two tags the first
                    // sits at x slot 1, y slot 0 and the second at x slot 0, y slot 1.
                    for(int drawn = 0; attr >= 0; --attr) {
                        if(ingredient.hasBonus(attr) && ArrayUtil.recipes[attr].level != 0) {
                            int[] xRange = ArrayUtil.columnBounds(clipX + 10, clipX + 72 - 10, 0, tagCount - drawn - 1, tagCount);
                            int tagX = xRange[0] + (xRange[1] - xRange[0]) / 2;
                            int[] yRange = ArrayUtil.columnBounds(clipY + 15, clipY + 64 - 20, 0, drawn, tagCount);
                            int tagY = yRange[0] + (yRange[1] - yRange[0]) / 2;
                            // attribute 2 gets a fixed 2 px nudge to the right.
                            if(attr == 2) {
                                tagX += 2;
                            }

                            // this builds int[2][0]: both rows start empty and only the row for
                            // ingredient.kind gets the ingredient index, so kind must be 0 or 1.
                            int[] dimensions = new int[]{2, 0};
                            int[][] tagIds = (int[][])Array.newInstance(int.class, dimensions);
                            tagIds[ingredient.kind] = new int[]{ingredient.id};
                            ArrayUtil.drawDish(graphics, tagX, tagY, attr, tagIds, true, -1, 0, true);
                            ++drawn;
                        }
                    }

                    graphics.resetClip();
                    int rowY = rect[6] + 9 + 0;
                    int labelX = infoX + 3;
                    if(tab == 0) {
                        // four stat rows 19 px apart. Kind 0 always shows its values; other kinds
                        // show only non-zero ones.
                        for(int stat = 0; stat < 4; rowY += 19) {
                            ArrayUtil.sprites.draw(graphics, labelX, rowY - 2, 54, stat);
                            graphics.setColor(60, 100, 200);
                            graphics.drawText(loadUi("10,,+1"), Dish.attributeNames[stat], labelX + 22, rowY, 17);
                            if(ingredient.kind == 0 || ingredient.scores[stat] != 0) {
                                graphics.setColor(30, 30, 30);
                                graphics.drawText(loadUi("10,,+1"), String.valueOf(ingredient.scores[stat]), rect[7] - 10, rowY, 4);
                                graphics.setColor(30, 30, 30);
                                graphics.drawText(loadUi("10,,+1"), "+", rect[7] - 40, rowY, 17);
                            }

                            ++stat;
                        }

                        int methodY = rect[8] - 18;
                        // the method row appears only for categories 0 to 2, and each icon only
                        // when its attribute level is 1.
                        if(ingredient.hasBonus(0) || ingredient.hasBonus(1) || ingredient.hasBonus(2)) {
                            graphics.setColor(60, 100, 200);
                            graphics.drawText(loadUi("10,,+1"), "\u53ef\u6599\u7406\u65b9\u5f0f", labelX + 22 - 12, methodY, 17);
                            graphics.setColor(220, 240, 255);
                            graphics.drawRect(rect[7] - 10 - 24 - 12 - 1, methodY - 1, 24 + 12 + 2, 12 + 2);
                            if(ingredient.hasBonus(0) && ArrayUtil.recipes[0].level == 1) {
                                ArrayUtil.sprites.draw(graphics, rect[7] - 10 - 24, methodY, 77, 0, 4);
                            }

                            if(ingredient.hasBonus(1) && ArrayUtil.recipes[1].level == 1) {
                                ArrayUtil.sprites.draw(graphics, rect[7] - 10 - 12, methodY, 77, 1, 4);
                            }

                            if(ingredient.hasBonus(2) && ArrayUtil.recipes[2].level == 1) {
                                ArrayUtil.sprites.draw(graphics, rect[7] - 10 + 0, methodY, 77, 2, 4);
                            }
                        }
                    } else if(tab == 1) {
                        // group[0] is both the label index and the first member, which is why
                        // column 0 uses the header colour.
                        for(int row = 0; row < DemographicTables.pairIndex.length; rowY += 19) {
                            int[] group = DemographicTables.pairIndex[row];
                            int labelIndex = group[0];
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawText(loadUi("10,,+1"), DemographicTables.ageLabels[labelIndex], labelX, rowY, 17);

                            for(int col = 0; col < group.length; ++col) {
                                int[] cell = ArrayUtil.columnBounds(labelX + 29, rect[7] - 10, 1, col, group.length);
                                int member = group[col];
                                if(col == 0) {
                                    graphics.setColor(ArrayUtil.headerCellColor);
                                } else {
                                    graphics.setColor(ArrayUtil.cellColor);
                                }

                                graphics.fillRect(cell[0], rowY - 3, cell[1] - cell[0], 18.0F);
                                // the taste level picks both how many marks to draw and which
                                // sprite to use.
                                int taste = ingredient.tasteScores[member];
                                int markCount = Customer.tasteWeights[taste];
                                int markSprite = Customer.tasteOffsets[taste];
                                int spacing;
                                if(markCount >= 4) {
                                    spacing = 7;
                                } else {
                                    spacing = 9;
                                }

                                // marks are centred on the cell: three marks 9 px apart start 9 px
                                // left of centre. Four or more tighten to 7 px so they fit.
                                int markX = cell[0] + (cell[1] - cell[0]) / 2 - (markCount - 1) * spacing / 2;

                                for(int mark = 0; mark < markCount; ++mark) {
                                    ArrayUtil.sprites.draw(graphics, mark * spacing + markX, rowY, markSprite, 11, 2);
                                }
                            }

                            ++row;
                        }

                        int timeY = rect[8] - 18;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(loadUi("10,,+1"), "\u5236\u4f5c\u65f6\u95f4", labelX, timeY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(loadUi("10,,+1"), String.valueOf(ingredient.threshold), rect[7] - 10, timeY, 4);
                    }

                    int typeY = rect[8] - 18;
                    graphics.setColor(60, 100, 200);
                    // categories 3 and 4 take the place of the kind label and the level display.
                    if(ingredient.hasBonus(3)) {
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(loadUi("10,,+1"), "\u996e\u54c1", rect[9] + (infoX - rect[9]) / 2, typeY, 2);
                    } else if(ingredient.hasBonus(4)) {
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(loadUi("10,,+1"), "\u751c\u70b9", rect[9] + (infoX - rect[9]) / 2, typeY, 2);
                    } else {
                        graphics.setColor(30, 30, 30);
                        if(ingredient.kind == 0) {
                            graphics.drawText(loadUi("10,,+1"), "\u914d\u83dc", rect[9] + (infoX - rect[9]) / 2 + 22 - 18, typeY, 17);
                        } else {
                            graphics.drawText(loadUi("10,,+1"), "\u4f50\u6599", rect[9] + (infoX - rect[9]) / 2 + 22 - 18, typeY, 17);
                        }

                        ArrayUtil.sprites.draw(graphics, rect[9] + 6, typeY, 15);
                        // levels below 30 are drawn as a number; 30 and above use sprite frame 2
                        // instead.
                        if(ingredient.stage < 30) {
                            ArrayUtil.drawNumber(graphics, 24, (long)ingredient.stage, rect[9] + 6 + 29, typeY, 0, 2);
                        } else {
                            ArrayUtil.sprites.draw(graphics, rect[9] + 6 + 29, typeY + 3, 17, 2);
                        }
                    }

                    int footerY = resetRow(rect[8]);
                    // only the first tab in mode 44 shows the use button, greyed when
                    // Game.remainingTurns() is 0. Every other case shows the season row.
                    if(this.scrollOffset == 0 && this.mode2 == 44) {
                        if(ArrayUtil.heldItemIds().length == 0) {
                            graphics.setColor(128, 128, 128);
                        } else {
                            graphics.setColor(30, 30, 30);
                        }

                        int[] button = this.layoutText(graphics, "\u4f7f\u7528\u7269\u54c1", 120, footerY, 2, true, 10, true);
                        PlayfieldView.drawItem(graphics, 2, button[0], button[1], button[2], button[3]);
                    } else {
                        int seasonY = footerY + 2;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(loadUi("10,,+1"), "\u5b63\u8282", rect[9] + 6, seasonY, 17);
                        int season = 0;

                        // four seasons at x 56, 100, 144 and 188; a season the ingredient lacks
                        // uses frame season + 4.
                        for(int seasonX = 56; season < 4; seasonX += 44) {
                            int frame = !ingredient.flags2[season] ? season + 4 : season;
                            ArrayUtil.sprites.draw(graphics, seasonX, seasonY - 4, 61, frame);
                            if(ingredient.flags2[season]) {
                                graphics.setColor(30, 30, 30);
                            } else {
                                graphics.setColor(128, 128, 128);
                            }

                            graphics.drawText(loadUi("10,,+1"), ArrayUtil.seasonNames[season], seasonX + 17, seasonY, 17);
                            ++season;
                        }

                        PlayfieldView.createItem(2, ButtonSkin.obtainStart(2));
                    }
                }
            } else {
                // mode 40 reads the topping type (0 or 1) from cursorPos[0]. Other modes use -1,
                // so topping-only parts are skipped.
                int toppingType;
                if(this.mode2 == 40) {
                    toppingType = this.cursorPos[0];
                } else {
                    toppingType = -1;
                }

                String title = "";
                if(this.mode2 == 40) {
                    title = toppingType == 0 ? "\u5bff\u53f8\u914d\u83dc\u8ffd\u52a0" : "\u9876\u90e8\u4f50\u6599\u8ffd\u52a0";
                } else if(this.mode2 == 65) {
                    title = "\u98df\u6750\u4e00\u89c8";
                } else if(this.mode2 == 43) {
                    title = "\u98df\u6750\u4e00\u89c8";
                }

                int height = 170;
                int footerHeight = 21;
                // type 1 needs a taller window with a 39 px footer to hold the affinity row.
                if(this.mode2 == 40 && toppingType == 1) {
                    height = 186;
                    footerHeight = 39;
                }

                int[] rect = this.layoutRanged(graphics, 218, height, title, 8, 24, footerHeight, 4, this.selectedIndex3, this.pageCount2);
                int left = rect[9] + 10;
                // here the tab comes from categoryIndex, not scrollOffset.
                int tab = this.categoryIds[this.categoryIndex];
                int headerY = this.titleTop(rect[6]);
                int timeOffset;
                // with type 1 the grade column is absent, so the time column moves 24 px right
                // into its place.
                if(tab == 3) {
                    if(toppingType == 1) {
                        timeOffset = 24;
                    } else {
                        timeOffset = 0;
                    }

                    graphics.setColor(60, 100, 200);
                    graphics.drawText("\u5236\u4f5c", rect[7] - 95 + timeOffset, headerY, 4);
                    if(toppingType == 0) {
                        graphics.drawText("\u98df\u6750\u7b49\u7ea7", rect[7] - 50, headerY, 4);
                    }

                    graphics.drawText("\u5f00\u53d1\u8d39", rect[7] - 10, headerY, 4);
                } else if(tab == 0) {
                    graphics.setColor(60, 100, 200);
                    graphics.drawText("\u540d\u5b57", left + 20, headerY, 17);

                    for(int stat = 0; stat < 4; ++stat) {
                        ArrayUtil.sprites.draw(graphics, rect[7] - 10 - (4 - stat - 1) * 26 - 14, headerY - 3, 54, stat);
                    }

                    timeOffset = 0;
                } else {
                    if(tab == 1) {
                        graphics.setColor(60, 100, 200);
                        int levelX = left + 45;
                        graphics.drawText("Lv", levelX + 23, headerY, 4);
                        graphics.drawText("\u8c03\u7406", levelX + 55, headerY, 4);
                        graphics.drawText("\u98df\u6750\u7b49\u7ea7", levelX + 100, headerY, 4);
                        graphics.drawText("\u5f53\u5b63", rect[7] - 15, headerY, 4);
                    }

                    timeOffset = 0;
                }

                int right = rect[7] - 10;
                if(tab == 0) {
                    // stats 0 and 2 get shaded column bands, striping alternate columns.
                    for(int stat = 0; stat < 4; stat += 2) {
                        graphics.setColor(236, 236, 255);
                        graphics.fillRect(rect[7] - 10 - (4 - stat - 1) * 26 - 12 - 5, rect[6] + 4, 22.0F, rect[11] - 8);
                    }
                }

                int rowY = rect[6] + 9;

                // six rows per page, with index = page * 6 + row (page 2 row 3 is index 15).
                for(int row = 0; row < 6; ++row) {
                    int index = this.selectedIndex3 * 6 + row;
                    if(this.cursor == index) {
                        int fillX;
                        // rows past the list start the fill at left, since they have no icon.
                        if(this.cursor < this.choices2.length) {
                            fillX = left + 20;
                        } else {
                            fillX = left;
                        }

                        graphics.setColor(ArrayUtil.selectedFillColor);
                        graphics.fillRect(fillX - 1, rowY - 1, right - fillX + 2, 14.0F);
                    }

                    PlayfieldView.drawItemFlags(graphics, 10, rect[9], rowY - 1, rect[10], 14, 131072 | index);
                    if(index < this.choices2.length) {
                        // a -1 choice is the removal row and names the ingredient at targetIndex.
                        if(this.choices2[index] == -1) {
                            graphics.setColor(this.cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                            graphics.drawText(loadUi("10,,+1"), localizeAndJoin("[ <0> \u5378\u9664 ]", ArrayUtil.customers[this.targetIndex].name), (rect[7] - 10 - left) / 2 + left, rowY, 2);
                        } else {
                            Customer item = ArrayUtil.customers[this.choices2[index]];
                            int textColor;
                            if(this.cursor == index) {
                                textColor = ArrayUtil.selectedTextColor;
                            } else {
                                textColor = ArrayUtil.normalTextColor;
                            }

                            if(tab == 3) {
                                ArrayUtil.drawIngredient(graphics, left, rowY, item, this.dish.regionId, true, false);
                                graphics.setColor(textColor);
                                graphics.drawText(loadUi("10,,+1"), item.name, left + 20, rowY, 17);
                                // red when counts[0] plus this item's time would exceed counts[1].
                                graphics.setColor(this.counts[0] + item.threshold > this.counts[1] ? Graphics.rgb(255, 0, 0) : textColor);
                                graphics.drawText(loadUi("10,,+1"), String.valueOf(item.threshold), rect[7] - 90 + timeOffset, rowY, 4);
                                if(toppingType == 0) {
                                    ArrayUtil.sprites.draw(graphics, rect[7] - 64, rowY + 11, 42, item.hardness, 68);
                                }

                                int cost = item.getCap();
                                // red when counts[2] plus this cost would exceed
                                // Game.stats.capacities[0].
                                if(this.counts[2] + cost > ArrayUtil.saves.longs[0]) {
                                    textColor = Graphics.rgb(255, 0, 0);
                                }

                                graphics.setColor(textColor);
                                graphics.drawText(loadUi("10,,+1"), formatYuan((long)cost), rect[7] - 10, rowY, 4);
                            } else if(tab == 0) {
                                ArrayUtil.drawIngredient(graphics, left, rowY, item, item.rank, true, false);
                                graphics.setColor(textColor);
                                graphics.drawText(loadUi("10,,+1"), item.name, left + 20, rowY, 17);

                                for(int stat = 0; stat < 4; ++stat) {
                                    if(item.kind == 0 || item.scores[stat] != 0) {
                                        graphics.drawText(loadUi("10,,+1"), String.valueOf(item.scores[stat]), rect[7] - 10 - (4 - stat - 1) * 26, rowY, 4);
                                    }
                                }
                            } else if(tab == 1) {
                                ArrayUtil.drawIngredient(graphics, left, rowY, item, item.rank, true, false);
                                graphics.setColor(textColor);
                                // in tab 1 the name is clipped to 24 px to leave room for the
                                // level column.
                                graphics.setClip(left + 20, rowY - 1, 24.0F, 14.0F);
                                graphics.drawText(loadUi("10,,+1"), item.name, left + 20, rowY, 17);
                                graphics.resetClip();
                                int levelX = left + 45;
                                if(item.stage < 30) {
                                    ArrayUtil.drawNumber(graphics, 64, (long)item.stage, levelX + 30 - 6, rowY, 0, 4);
                                } else {
                                    ArrayUtil.sprites.draw(graphics, levelX + 30, rowY + 1, 17, 4);
                                }

                                graphics.drawText(loadUi("10,,+1"), String.valueOf(item.threshold), levelX + 50, rowY, 4);
                                if(item.kind == 0) {
                                    ArrayUtil.sprites.draw(graphics, levelX + 66, rowY + 11, 42, item.hardness, 68);
                                }

                                for(int season = 0; season < item.flags2.length; ++season) {
                                    int frame = !item.flags2[season] ? season + 4 : season;
                                    ArrayUtil.sprites.draw(graphics, rect[7] - 10 - 16 - (item.flags2.length - season - 1) * 16 + 1, rowY - 2, 61, frame);
                                }
                            }

                            if(item.isMastered()) {
                                ArrayUtil.sprites.draw(graphics, rect[7] - 5, rowY - 2, 62);
                            }
                        }
                    }

                    if(this.cursor == index) {
                        ArrayUtil.sprites.sprites[7].draw(graphics, left - 10, rowY + 6, ArrayUtil.sprites.animations);
                    }

                    rowY += 16;
                }

                int footerY = resetRow(rect[8]);
                Customer selected;
                // no selection when the cursor is past the list or on the removal row; the footer
                // then shows nothing.
                if(this.cursor < this.choices2.length && this.choices2[this.cursor] != -1) {
                    selected = ArrayUtil.customers[this.choices2[this.cursor]];
                } else {
                    selected = null;
                }

                if(this.mode2 == 40) {
                    if(selected != null) {
                        for(int stat = 0; stat < selected.scores.length; ++stat) {
                            // one icon per stat, spread across the footer. Boost 1 and 2 put one
                            // or two marks at +17, boost 3 and 4 put one or two at +24.
                            int[] range = ArrayUtil.columnBounds(rect[9], rect[7] - 65, 2, stat, selected.scores.length);
                            ArrayUtil.sprites.draw(graphics, range[0], footerY - 2, 54, stat);
                            int boost = selected.statBoost(stat);
                            if(boost == 1) {
                                ArrayUtil.sprites.draw(graphics, range[0] + 17, footerY + 1 + 0, 47, 11);
                            }

                            if(boost == 2) {
                                ArrayUtil.sprites.draw(graphics, range[0] + 17, footerY + 1 - 4, 47, 11);
                                ArrayUtil.sprites.draw(graphics, range[0] + 17, footerY + 1 + 3, 47, 11);
                            }

                            if(boost == 3) {
                                ArrayUtil.sprites.draw(graphics, range[0] + 24, footerY + 1 + 0, 47, 11);
                            }

                            if(boost == 4) {
                                ArrayUtil.sprites.draw(graphics, range[0] + 24, footerY + 1 - 4, 47, 11);
                                ArrayUtil.sprites.draw(graphics, range[0] + 24, footerY + 1 + 3, 47, 11);
                            }
                        }

                        if(toppingType == 1) {
                            footerY += 19;
                            graphics.setColor(60, 100, 200);
                            graphics.drawText(loadUi("10,,+1"), "\u76f8\u6027", rect[9], footerY, 17);

                            // choices[0] holds up to two partner ids, -1 for an empty slot, each
                            // in its own half of the row.
                            for(int i = 0; i < this.choices[0].length; ++i) {
                                if(this.choices[0][i] != -1) {
                                    Customer partner = ArrayUtil.customers[this.choices[0][i]];
                                    int[] range = ArrayUtil.columnBounds(rect[9] + 35, rect[7], 15, i, 2);
                                    graphics.setColor(230, 255, 255);
                                    graphics.fillRect(range[0] - 1, footerY - 1, range[1] - range[0] + 2, 14.0F);
                                    graphics.setColor(30, 30, 30);
                                    graphics.drawText(loadUi("10,,+1"), partner.name, range[0] + 24, footerY, 2);
                                    graphics.setColor(30, 30, 30);
                                    graphics.drawText(loadUi("10,,+1"), "=", range[1] - 16, footerY, 4);
                                    // a pairing not yet discovered shows a fixed mark instead of
                                    // the affinity.
                                    if(!partner.unlocked[selected.id]) {
                                        graphics.setColor(30, 30, 30);
                                        graphics.drawText(loadUi("10,,+1"), "\u521d", range[1], footerY, 4);
                                    } else {
                                        // affinity marks 0 and 1 are red, 3 and 4 blue, and every
                                        // other mark dark.
                                        int mark = Customer.offsetIndex(partner.weightsA[selected.id]);
                                        if(mark != 0 && mark != 1) {
                                            if(mark != 3 && mark != 4) {
                                                graphics.setColor(30, 30, 30);
                                            } else {
                                                graphics.setColor(0, 0, 255);
                                            }
                                        } else {
                                            graphics.setColor(255, 0, 0);
                                        }

                                        graphics.drawText(loadUi("10,,+1"), Customer.marks[mark], range[1], footerY, 4);
                                    }
                                }
                            }
                        }
                    }
                } else if(this.mode2 == 65) {
                    if(selected != null) {
                        graphics.setColor(60, 100, 200);
                        graphics.drawText("\u6309\u51b3\u5b9a\u952e\u67e5\u770b\u8be6\u7ec6", 120.0F, footerY, 2);
                    }
                } else if(this.mode2 == 43 && selected != null) {
                    graphics.setColor(60, 100, 200);
                    graphics.drawText("\u6309\u51b3\u5b9a\u952e\u67e5\u770b\u8be6\u7ec6", 120.0F, footerY, 2);
                }
            }
        } else {
            String title = null;
            if(this.mode2 == 56) {
                title = "\u63a8\u8350\u6599\u7406\u9009\u62e9";
            } else if(this.mode2 == 57) {
                title = "\u6599\u7406\u4e00\u89c8";
            } else if(this.mode2 == 37) {
                title = "\u57fa\u7840\u6599\u7406\u4e00\u89c8";
            } else if(this.mode2 == 68) {
                title = "\u51fa\u54c1\u6599\u7406\u9009\u62e9";
            }

            int[] rect = this.layoutRanged(graphics, 226, 186, title, 8, 24, 21, 4, this.selectedIndex3, this.pageCount2);
            int left = rect[9] + 10;
            int headerY = this.titleTop(rect[6]);
            // in these modes completedFlag serves as the tab index.
            int tab = this.categoryIds[this.completedFlag];
            graphics.setColor(60, 100, 200);
            if(tab == 0) {
                graphics.drawText("\u4ef7\u683c", rect[7] - 48 - 4, headerY, 4);
                graphics.drawText("\u7f8e\u5473\u5ea6", rect[7], headerY, 4);
            } else if(tab == 1) {
                graphics.drawText("\u5f53\u5b63\u5b63\u8282", rect[7] - 10, headerY, 4);
            } else if(tab == 2) {
                for(int stat = 0; stat < 4; ++stat) {
                    // names run reversed so column k sits at rect[7] - 5 - (3 - k) * 28, matching
                    // the order of the row values below.
                    graphics.drawText(Dish.attributeNames[4 - stat - 1], rect[7] - 5 - stat * 28, headerY, 4);
                }
            } else if(tab == 3) {
                graphics.drawText("\u8c03\u7406", rect[7] - 90, headerY, 4);
                graphics.drawText("\u98df\u6750\u7b49\u7ea7", rect[7] - 43, headerY, 4);
                graphics.drawText("\u8d39\u7528", rect[7] - 10, headerY, 4);
            } else if(tab == 4) {
                graphics.drawText("\u63a8\u8350\u6548\u679c", rect[7] - 10, headerY, 4);
            }

            int right = rect[7] - 10;
            int rowY = rect[6] + 9;

            // seven rows per page, with index = page * 7 + row.
            for(int row = 0; row < 7; ++row) {
                int index = this.selectedIndex3 * 7 + row;
                // in modes 56 and 57 an entry is either {heading} or {heading, dish}
                Object[] group;
                if(this.mode2 != 56 && this.mode2 != 57 || index >= this.choices3.size) {
                    group = null;
                } else {
                    group = (Object[])this.choices3.items[index];
                }

                // rows flagged in mode 56 get a green background, checked against flags.length
                // first.
                if(this.mode2 == 56 && index < this.flags.length && this.flags[index]) {
                    graphics.setColor(116, 238, 182);
                    graphics.fillRect(left + 20 - 1, rowY - 1, right - left - 20 + 2, 14.0F);
                }

                // heading rows of length 1 never get the selection fill, though the cursor arrow
                // is still drawn for them.
                if(this.cursor == index && (group == null || group.length >= 2)) {
                    int fillX;
                    if(this.cursor < this.choices3.size) {
                        fillX = left + 20;
                    } else {
                        fillX = left;
                    }

                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(fillX - 1, rowY - 1, right - fillX + 2, 14.0F);
                }

                PlayfieldView.drawItemFlags(graphics, 10, rect[9], rowY - 1, rect[10], 14, 131072 | index);
                // heading 0 and heading 1 get labels; any other value draws only the band.
                if(group != null && group.length == 1) {
                    int heading = (Integer)group[0];
                    int bandLeft = rect[9] + 2 + 5;
                    int bandRight = rect[7] - 2 - 5;
                    graphics.setColor(Graphics.rgb(255, 255, 200));
                    graphics.fillRect(bandLeft, rowY - 2, bandRight - bandLeft, 15.0F);
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    if(heading == 0) {
                        graphics.drawText(loadUi("10,,+1"), "\u521b\u4f5c", rect[9] + 30, rowY, 17);
                    } else if(heading == 1) {
                        graphics.drawText(loadUi("10,,+1"), "\u7ecf\u5178", rect[9] + 30, rowY, 17);
                    }

                    graphics.setColor(Graphics.rgb(153, 153, 153));
                    graphics.drawLine(bandLeft, rowY + 13, bandRight - 1, rowY + 13);
                }

                if(index < this.choices3.size && (group == null || group.length >= 2)) {
                    Dish item;
                    if(group == null) {
                        item = (Dish)this.choices3.items[index];
                    } else {
                        item = (Dish)group[1];
                    }

                    // a null dish is the action row: mode 57 offers new development and other
                    // modes offer clearing.
                    if(item == null) {
                        graphics.setColor(this.cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                        if(this.mode2 == 57) {
                            graphics.drawText(loadUi("10,,+1"), "[ \u65b0\u5546\u54c1\u5f00\u53d1 ]", 120.0F, rowY, 2);
                        } else {
                            graphics.drawText(loadUi("10,,+1"), "[ \u63a8\u8350\u83dc\u5355\u89e3\u9664 ]", 120.0F, rowY, 2);
                        }
                    } else {
                        ArrayUtil.sprites.draw(graphics, left - 1, rowY - 1, 50, 0);
                        // the 14x14 clip keeps the icon and the dish sprite inside the small
                        // frame.
                        graphics.setClip(left - 1, rowY - 1, 14.0F, 14.0F);
                        ArrayUtil.iconSheet.draw(graphics, left - 1 + 8, rowY - 1 + 10, 9, item.score);
                        ArrayUtil.drawDish(graphics, left - 1 + 8, rowY - 1 + 10, item.regionId, item.ingredientIds, true);
                        graphics.resetClip();
                        graphics.setColor(this.cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                        if(tab == 0) {
                            graphics.drawText(loadUi("10,,+1"), item.name, left + 20, rowY, 17);
                            ArrayUtil.drawNumber(graphics, item.isFlagUnlocked() ? 39 : 80, item.getBonusScore(), rect[7] - 40, rowY + 1, 0, 4);
                            ArrayUtil.drawNumber(graphics, 76, (long)item.positiveCount, rect[7] - 10, rowY, 0, 4);
                        } else if(tab == 1) {
                            graphics.drawText(loadUi("10,,+1"), item.name, left + 20, rowY, 17);

                            for(int season = 0; season < item.unlockedFlags.length; ++season) {
                                int frame = !item.unlockedFlags[season] ? season + 4 : season;
                                ArrayUtil.sprites.draw(graphics, rect[7] - 10 - 16 - (item.unlockedFlags.length - season - 1) * 16 + 1, rowY - 2, 61, frame);
                            }
                        } else if(tab == 2) {
                            graphics.setClip(left + 20, rowY - 1, 60.0F, 14.0F);
                            graphics.drawText(loadUi("10,,+1"), item.name, left + 20, rowY, 17);
                            graphics.resetClip();

                            for(int stat = 0; stat < 4; ++stat) {
                                ArrayUtil.sprites.draw(graphics, rect[7] - 10 - (4 - stat - 1) * 28, rowY + 11, 78, item.attributeLevels[stat], 68);
                            }
                        } else if(tab == 3) {
                            Customer mainItem = item.getMainItem();
                            graphics.drawText(loadUi("10,,+1"), mainItem.name, left + 20, rowY, 17);
                            // cook time turns red when it exceeds budget.
                            if(mainItem.threshold <= this.budget) {
                                graphics.setColor(30, 30, 30);
                            } else {
                                graphics.setColor(255, 0, 0);
                            }

                            graphics.drawText(loadUi("10,,+1"), String.valueOf(mainItem.threshold), rect[7] - 90, rowY, 4);
                            ArrayUtil.sprites.draw(graphics, rect[7] - 64, rowY + 11, 42, mainItem.hardness, 68);
                            int cost = mainItem.getCap();
                            if(ArrayUtil.canAfford(cost)) {
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                            } else {
                                graphics.setColor(Graphics.rgb(255, 0, 0));
                            }

                            graphics.drawText(loadUi("10,,+1"), formatYuan((long)cost), rect[7] - 10, rowY, 4);
                        }

                        if(item.isFlagUnlocked()) {
                            ArrayUtil.sprites.draw(graphics, rect[7] - 5, rowY - 2, 62);
                        }
                    }
                }

                if(this.cursor == index) {
                    ArrayUtil.sprites.sprites[7].draw(graphics, left - 10, rowY + 6, ArrayUtil.sprites.animations);
                }

                rowY += 16;
            }

            int footerY = resetRow(rect[8]);
            if(this.mode2 == 56) {
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u6309\u51b3\u5b9a\u952e\u8fdb\u884c\u8bbe\u5b9a", 120.0F, footerY, 2);
            } else {
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u6309\u51b3\u5b9a\u952e\u67e5\u770b\u8be6\u7ec6", 120.0F, footerY, 2);
            }
        }

    }

    // Builds a screen from tab-separated "id&label" entries.
    public static CookingScreen load(String path, String id) {
        // the asset is split on tabs, and each piece must be "id&label" with a numeric id, or
        // Integer.parseInt throws.
        String data = ArrayUtil.getInstance().readAsset(path, id);
        String[] lines = StringUtil.split(data, "\t");
        CookingScreen screen = new CookingScreen();
        screen.ids = new int[lines.length];
        screen.labels = new String[lines.length];

        for(int i = 0; i < lines.length; ++i) {
            String[] parts = StringUtil.split(lines[i], "&", false, false, false);
            screen.ids[i] = Integer.parseInt(parts[0]);
            screen.labels[i] = parts[1];
        }

        // a loaded screen starts in mode 7 at origin 0,0 with the cursor on the first entry and
        // four flag timers.
        screen.mode2 = 7;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.flagTimers = new int[4];
        return screen;
    }

    /**
     * scrolls to x, y while keeping the current cursor.
     */
    private void selectAt(int x, int y) {
        this.adjustScroll(x, y, this.cursor);
    }
    private int phase;
    private int stepCounter;
    private boolean bonusMode;
    public Tile activeRecipe;
    private int bonus = 0;
    private int[] activeSlots;

    /**
     * Draws one frame of the screen for the current mode. Mode 60 also advances its own sequence
     * here, changing phase, counters, dish stats and player experience, so each call counts as one
     * animation step.
     */
    private void drawPage(Graphics gfx) {
        if (mode2 == 58) {
            if (phase == 0) {
                String title = state2.persons[0].title;
                String caption = localizeAndJoin("<0> - \u5f97\u5206 -", title);
                int[] box = layoutSimple(gfx, 223, 206, caption, 8, 8, 8, 4);
                for (int slot = 0; slot < 4; slot++) {
                    // The four cards form a 2 by 2 grid: slot % 2 picks the column and slot / 2
                    // the row.
                    int[] seat = state2.columnBounds(box[9] + 5, box[7] - 5, 0, slot % 2, 2);
                    int seatX = seat[0];
                    int slotX = (seat[1] - seat[0]) / 2 + seatX - 47;
                    int slotY;
                    if (slot / 2 == 0) {
                        slotY = box[6] + 10;
                    } else {
                        slotY = (box[6] + 10) + (box[11] - 20) / 2 + 5;
                    }
                    state2.drawPanel(gfx, slotX, slotY, slotX + 95 - 1, slotY + 64 - 1);
                    state2.sprites.draw(gfx, slotX, slotY, 35, slot);
                    if (choices2[slot] > 0) {
                        Object[] pair = (Object[]) choices3.items[slot];
                        ObjectList batch = (ObjectList) pair[0];
                        int[] scores = (int[]) pair[1];
                        int textY = slotY + 4 + 14;
                        gfx.setClip((float) (slotX + 4), (float) (slotY + 4), 87.0F, 56.0F);
                        if (batch.size == 0) {
                            gfx.setColor(255, 255, 255);
                            gfx.drawOutlined("\u65e0\u7ed3\u679c", slotX + 47, slotY + 32, Graphics.rgb(30, 30, 30), 34);
                        } else {
                            for (int k = 0; k < batch.size; k++) {
                                int[] cell = state2.columnBounds(slotX + 3, (slotX + 95) - 6, 0, k, batch.size);
                                gfx.setClip((float) cell[0], 0.0F, (float) (cell[1] - cell[0]), 240.0F);
                                if (slot == 0) {
                                    Dish dish = (Dish) batch.items[k];
                                    state2.drawDish(gfx, cell[0] + (cell[1] - cell[0]) / 2, slotY + 32 + 5, dish.regionId, dish.ingredientIds, true, dish.score);
                                } else if (slot == 3) {
                                    ResultEntry entry = (ResultEntry) batch.items[k];
                                    state2.drawItemRow(gfx, entry.item, state2.computeSlot(cell[0], textY, cell[1] - cell[0], 42, entry), true, entry.amount, true, null, null, entry.grade, animFrame);
                                } else if (slot == 2) {
                                    ResultEntry entry = (ResultEntry) batch.items[k];
                                    state2.drawItemRow(gfx, entry.item, state2.computeSlot(cell[0], textY, cell[1] - cell[0], 42, entry), true, entry.amount, true, null, null, entry.grade, animFrame);
                                } else if (slot == 1) {
                                    Person person = (Person) batch.items[k];
                                    state2.drawCharacter(gfx, cell[0] + (cell[1] - cell[0]) / 2, (textY + 42) - 1, 83, state2.frameFor(83, ArrayUtil.max(choices2[slot] - 1, 0)), person.id, 0, -1);
                                }
                                if (choices2[slot] > 0) {
                                    int level = choices2[slot] - 1;
                                    int arrowY;
                                    // For the first four stages the score rises from 30 to 3
                                    // pixels below the card top; later stages only ease it by 2
                                    // pixels.
                                    if (level < 4) {
                                        arrowY = Easing.ease(slotY + 30, slotY + 3, 4, level, 50);
                                    } else {
                                        level -= 4;
                                        arrowY = Easing.ease(slotY + 3, slotY + 5, 1, level, -50);
                                    }
                                    int cellX = cell[0];
                                    // Centres the score and its trailing 10-pixel icon, taking 8
                                    // pixels per digit; a three-digit score is 34 pixels wide, so
                                    // it starts 17 pixels left of centre.
                                    int numX = cellX + (cell[1] - cell[0]) / 2 - (((String.valueOf(scores[k]).length() * 8) + 10) / 2);
                                    state2.drawNumber(gfx, 47, scores[k], numX, arrowY + 1, 0, 1);
                                    state2.sprites.draw(gfx, numX + (String.valueOf(scores[k]).length() * 8), arrowY, 62, 0);
                                }
                                gfx.resetClip();
                                if (k == 1) {
                                    state2.sprites.draw(gfx, slotX, slotY, 35, 4);
                                }
                            }
                        }
                        gfx.resetClip();
                    }
                    int barTop;
                    if (choices2[slot] > 0) {
                        // The black bars covering an unrevealed card get 2 pixels thinner per
                        // stage: 4 at stage 0, 2 at stage 1, none from stage 2.
                        barTop = 4 - (choices2[slot] * 2);
                    } else {
                        barTop = 4;
                    }
                    if (barTop > 0) {
                        // Fourteen bars spaced 4 pixels apart fill the 56-pixel clip area of the
                        // card.
                        for (int k = 0; k < 14; k++) {
                            gfx.setColor(0, 0, 0);
                            gfx.fillRect(slotX + 4, slotY + 4 + (k * 4), 87.0F, barTop);
                        }
                    }
                    state2.sprites.draw(gfx, slotX + 95 - 27, slotY + 64 - 16, 36, slot);
                    int rowY = slotY + 64 + 2;
                    state2.drawBar(gfx, slotX, rowY + 1, 63, choices[slot][0], 500, slot);
                    state2.drawNumber(gfx, 44, choices[slot][0], slotX + 31, rowY + 2, -1, 2);
                    // From stage 3 the card shows the difference between the two values, using
                    // sprite 47 when it is zero or more and 48 with the absolute value when it is
                    // negative.
                    if (choices2[slot] >= 3) {
                        int diff = choices[slot][1] - choices[slot][2];
                        int stage = choices2[slot] - 3;
                        if (diff >= 0) {
                            rowY++;
                            state2.drawLabeledValue(gfx, 47, ";", diff, "", slotX + 63 + Easing.ease(-2, 0, 2, stage, 50), rowY, 0, 1);
                        } else if (diff < 0) {
                            rowY++;
                            state2.drawLabeledValue(gfx, 48, ";", -diff, "", slotX + 63 + Easing.ease(-2, 0, 2, stage, 50), rowY, 0, 1);
                        }
                    }
                }
                if (completedFlag == 1) {
                    state2.sprites.sprites[27].draw(gfx, box[7] - 10, box[8] + 3, state2.sprites.animations);
                    state2.sprites.sprites[27].release();
                }
                PlayfieldView.createDefaultItem(2);
            } else if (phase == 1) {
                String title = state2.persons[0].title;
                String caption = localizeAndJoin("<0> - \u7efc\u5408\u8bc4\u4ef7 -", title);
                int[] box = layoutSimple(gfx, 223, 206, caption, 8, 8, 8, 4);
                gfx.setColor(246, 254, 255);
                gfx.fillRect(box[9] + 4, box[6] + 4, box[10] - 9, box[11] - 9);
                gfx.setClip((float) (box[9] + 4), (float) (box[6] + 4), (float) (box[10] - 9), (float) (box[11] - 9));
                for (int slot = 0; slot < 6; slot++) {
                    state2.sprites.draw(gfx, box[9] + 4 + (slot * 34), box[8] - 4, 56);
                }
                gfx.resetClip();
                state2.sprites.draw(gfx, 120.0F, box[6] + 27, 58);
                gfx.setColor(Graphics.rgb(255, 255, 255));
                gfx.drawOutlined(state2.saves.texts[0], 120.0F, box[6] + 45, Graphics.rgb(60, 200, 100), 2);
                if (state2.bestScore > 0) {
                    gfx.setColor(60, 60, 100);
                    gfx.drawText("\u6700\u9ad8", 95.0F, box[6] + 85, 4);
                    gfx.setColor(60, 60, 60);
                    gfx.drawText(localizeWithCount("<0>\u70b9", state2.bestScore), 158.0F, box[6] + 85, 4);
                }
                state2.sprites.draw(gfx, 120.0F, box[6] + 102, 59);
                int rowY = box[6] + 108;
                gfx.setColor(Graphics.rgb(60, 100, 200));
                gfx.drawOutlined("\u5408\u8ba1", 95.0F, rowY, Graphics.rgb(255, 255, 255), 4);
                // The total is drawn only when it is not negative.
                if (choices2[0] >= 0) {
                    state2.drawNumber(gfx, 75, choices2[0], 140, rowY - 2, 0, 4);
                }
                gfx.setColor(Graphics.rgb(30, 30, 30));
                gfx.drawText("\u70b9", 146.0F, rowY, 17);
                // The record sprite needs an existing best above zero that this total beats.
                if (state2.bestScore > 0 && state2.bestScore < choices2[0]) {
                    state2.sprites.draw(gfx, 159.0F, rowY + 2, 2);
                }
                if (completedFlag == 1 && frameCounter + 1 < state2.sprites.sprites[68].frameCount()) {
                    state2.sprites.draw(gfx, 124.0F, rowY + 3, 68, frameCounter + 1);
                }
                rowY += 30;
                for (int slot = 0; slot < 5; slot++) {
                    int slotX = (slot * 20) + 70 + 2;
                    state2.sprites.draw(gfx, slotX + 8, rowY + 12, 57);
                    state2.sprites.draw(gfx, slotX, rowY, 74, 0);
                }
                if (completedFlag > 0) {
                    // tierBounds[0] counts half-slots: slot s is full when 2s < limit and half
                    // when limit is 2s + 1. For example a limit of 7 fills slots 0 to 2, half
                    // fills slot 3 and leaves slot 4 empty.
                    int[] tierBounds = ArrayUtil.tiers[choices2[2]];
                    int[] targetBounds = ArrayUtil.tiers[state2.targetLevel];
                    int limit = tierBounds[0];
                    for (int slot = 0; slot < 5; slot++) {
                        // Slots appear one per frame, rising 2 pixels, dropping 1 below and
                        // settling on the frames after.
                        if (slot <= frameCounter) {
                            int slotX = (slot * 20) + 70 + 2;
                            int back = frameCounter - slot;
                            int slotY;
                            if (back == 0) {
                                slotY = rowY - 2;
                            } else if (back == 1) {
                                slotY = rowY + 0;
                            } else if (back == 2) {
                                slotY = rowY + 1;
                            } else {
                                slotY = rowY + 0;
                            }
                            if (slot * 2 < limit) {
                                int state = 1;
                                if (limit == (slot * 2) + 1) {
                                    state = 2;
                                }
                                state2.sprites.draw(gfx, slotX, slotY, 74, state);
                                if (back >= 3) {
                                    int[] frame = state2.sprites.sprites[74].getFrame(state, 0);
                                    // The shine sweeps 2 pixels per frame in a 40-frame cycle
                                    // starting 15 pixels left; for example at frameCounter 10 the
                                    // offset is 5 and the drawn width is 2. It is clamped to the
                                    // frame width and skipped when nothing is left.
                                    int offset = ((frameCounter % 40) * 2) - 15;
                                    int clamped = ArrayUtil.clamp(offset + 2, 0, frame[4] - 1);
                                    if (offset < 0) {
                                        offset = 0;
                                    }
                                    int width = clamped - offset;
                                    if (width > 0) {
                                        gfx.setBlend(1, 255, 255);
                                        gfx.drawImage(state2.sprites.animations[frame[1]], frame[6] + slotX + offset, frame[7] + rowY, frame[2] + offset, frame[3], width, frame[5]);
                                        gfx.setBlend(0, 255, 0);
                                    }
                                    // Slots at or past the target tier blink a marker on and off
                                    // every 10 frames, only while hints remain.
                                    if (targetBounds[0] <= slot * 2 && (frameCounter / 10) % 2 == 0 && state2.hintCount > 0) {
                                        state2.sprites.draw(gfx, slotX - 1, (rowY - 8) + 31, 20);
                                    }
                                }
                            }
                        }
                    }
                }
                int bob;
                if (completedFlag > 0) {
                    // The side figures alternate between two frames every 12 frames once the
                    // sequence is complete.
                    bob = ((frameCounter + 12) / 12) % 2;
                } else {
                    bob = 0;
                }
                state2.sprites.draw(gfx, box[9] + 27, (box[6] + 70) + bob, 84, bob + 0);
                state2.sprites.draw(gfx, box[9] + 179, (box[6] + 70) + bob, 84, bob + 2);
                state2.sprites.draw(gfx, box[9] + 24, (box[6] + 120) + bob, 84, bob + 4);
                state2.sprites.draw(gfx, box[9] + 182, (box[6] + 120) + bob, 84, bob + 6);
                int spin = 0;
                if (completedFlag > 0) {
                    spin = (frameCounter + 15) % state2.sprites.sprites[28].frameCount();
                }
                state2.sprites.draw(gfx, box[7] - 16, box[8] - 10, 28, spin);
                state2.sprites.draw(gfx, box[9] + 20, box[8] - 10, 28, spin);
                stepCounter++;
                if (completedFlag > 0) {
                    state2.sprites.sprites[27].draw(gfx, box[7] - 10, box[8] + 3, state2.sprites.animations);
                    state2.sprites.sprites[27].release();
                }
                PlayfieldView.createDefaultItem(2);
            } else if (phase == 2) {
                String title = state2.persons[0].title;
                String caption = localizeAndJoin("<0> - \u8be6\u7ec6\u8bf4\u660e -", title);
                int[] box = layoutSimple(gfx, 223, 206, caption, 8, 8, 24, 0);
                int x0 = box[9] + 10;
                int y = box[6];
                state2.sprites.draw(gfx, box[9], box[6], 60);
                int index = 0;
                while (index < choices3.size) {
                    int rowTop = y + 6;
                    int innerX = (x0 + 22) + 10;
                    Object[] pair = (Object[]) choices3.items[index];
                    ObjectList batch = (ObjectList) pair[0];
                    int[] scores = (int[]) pair[1];
                    int textColor = Graphics.rgb(30, 30, 30);
                    if (batch.size == 0) {
                        gfx.setColor(255, 255, 255);
                        gfx.drawOutlined("\u65e0\u7ed3\u679c", ((((box[7] - 10) - innerX) / 2) + innerX) - 25, rowTop + 14, Graphics.rgb(30, 30, 30), 34);
                    } else if (index == 0) {
                        Dish dish = (Dish) batch.items[0];
                        state2.sprites.draw(gfx, innerX + 8, rowTop + 8, 9, dish.score);
                        state2.drawDish(gfx, innerX + 8, rowTop + 8, dish.regionId, dish.ingredientIds, true);
                        gfx.setColor(textColor);
                        gfx.drawText(dish.name, innerX + 20, rowTop, 17);
                        gfx.setColor(textColor);
                        gfx.drawText(localizeWithCount("<0>\u70b9", scores[0]), box[7] - 8, rowTop, 4);
                        int detailY = rowTop + 16;
                        for (int n2 = 0; n2 < dish.attributeLevels.length; n2++) {
                            int[] seat = state2.columnBounds(innerX, box[7] - 8, 5, n2, dish.attributeLevels.length);
                            state2.sprites.draw(gfx, seat[0], detailY - 3, 54, n2);
                            gfx.setColor(textColor);
                            // scores[0] is the dish total drawn above, so per-level scores start
                            // at index 1.
                            gfx.drawText(String.valueOf(scores[n2 + 1]), seat[1], detailY + 1, 4);
                        }
                    } else if (index == 1) {
                        for (int k = 0; k < batch.size; k++) {
                            Person person = (Person) batch.items[k];
                            gfx.setColor(textColor);
                            gfx.drawText(person.title, innerX, rowTop, 17);
                            gfx.setColor(textColor);
                            gfx.drawText(localizeWithCount("<0>\u70b9", scores[k]), box[7] - 8, rowTop, 4);
                            rowTop += 16;
                        }
                    } else {
                        for (int k = 0; k < batch.size; k++) {
                            ResultEntry entry = (ResultEntry) batch.items[k];
                            gfx.setColor(textColor);
                            gfx.drawText(entry.item.name, innerX, rowTop, 17);
                            gfx.setColor(textColor);
                            gfx.drawText(localizeWithCount("<0>\u70b9", scores[k]), box[7] - 8, rowTop, 4);
                            rowTop += 16;
                        }
                    }
                    // Rows are 41 pixels high; the area id tags the touched row with 0x20000 plus
                    // its index.
                    PlayfieldView.drawItemFlags(gfx, 3, 0 - gfx.getTranslateY(), y, this.screen.getHeight() - gfx.getTranslateY(), 41, 0x20000 | index);
                    if (cursor == index) {
                        state2.sprites.draw(gfx, box[7], y + 16, 6);
                    }
                    index++;
                    y += 41;
                }
                int textTop = resetRow(box[8]) + 4;
                state2.sprites.draw(gfx, box[7] - 12, (box[6] - 5) - ((animFrame / 8) % 2), 1, 0);
                state2.sprites.draw(gfx, box[7] - 12, (box[8] + 7) + ((animFrame / 8) % 2), 1, 2);
                gfx.setColor(30, 30, 30);
                // Cursor value 4 stands for this button rather than a row.
                int[] button = layoutText(gfx, "\u4e86\u89e3", 120, textTop, 2, cursor == 4, 5, cursor == 4);
                PlayfieldView.drawItemStyled(gfx, 2, button[0], button[1], button[2], button[3], 131076, ButtonSkin.obtainStart(256));
            }
        } else if (mode2 == 59) {
            String caption = "\u9009\u62e9\u5bff\u53f8\u79cd\u7c7b";
            int[] box = layoutRanged(gfx, 218, 164, caption, 8, 24, 21, 4, selectedIndex3, choices.length);
            int titleY = titleTop(box[6]);
            // choices[selectedIndex][0] is a recipe index and choices[selectedIndex][1] the count
            // shown on the button.
            Recipe recipe = state2.recipes[choices[selectedIndex3][0]];
            gfx.setColor(30, 30, 30);
            gfx.drawText(recipe.name, 120.0F, titleY, 2);
            int left = box[9] + 5;
            int top = box[6] + 5;
            state2.frameSheet.draw(gfx, left, top, 0, 0);
            state2.drawDish(gfx, left, top, recipe.id, (int[][]) null, false);
            int textX = left + 78 + 5;
            Panel.drawWrapped(loadUi("10,,+1"), gfx, recipe.description, textX, top + 6, (box[7] - 5) - textX, 61.0F, Graphics.rgb(60, 100, 200), 4, 34);
            state2.frameSheet.draw(gfx, left, top, 0, 0);
            state2.drawDish(gfx, left, top, recipe.id, (int[][]) null, false);
            int descY = box[8] - 18;
            gfx.setColor(30, 30, 30);
            String text;
            if (recipe.subSlots[1] == 0) {
                text = localizeWithCount("\u914d\u83dc <co=60,100,200><0>\u4e2a</co>\u5f00\u53d1", recipe.mainSlots[1]);
            } else {
                // Two values go to localize as one tab-separated string, matching placeholders 0
                // and 1.
                text = localizeAndJoin("\u914d\u83dc <co=60,100,200><0>\u4e2a</co>\u548c\u4f50\u6599 <co=60,100,200><1>\u56de</co> \u5f00\u53d1", recipe.mainSlots[1] + "\t" + recipe.subSlots[1]);
            }
            gfx.drawText(loadUi("10,,+1"), text, 120.0F, descY, 2);
            int baseLine = resetRow(box[8]);
            gfx.setColor(Graphics.rgb(30, 30, 30));
            layoutText(gfx, localizeWithCount("\u9009\u62e9\u5bff\u53f8(<0>\u79cd)", choices[selectedIndex3][1]), 120, baseLine, 2, true, 10, true);
            PlayfieldView.createItem(2, ButtonSkin.obtainStart(2));
        } else if (mode2 == 60) {
            int slotTop;
            // The mastery bar is shown only in normal mode during phases 0 to 2, which also
            // chooses the smaller header height.
            if (!bonusMode && (phase == 0 || phase == 1 || phase == 2)) {
                slotTop = 1;
            } else {
                slotTop = 0;
            }
            int headerH;
            if (slotTop != 0) {
                headerH = 8;
            } else {
                headerH = 21;
            }
            int[] box = layoutSimple(gfx, 205, 186, localizeAndJoin("<0> \u9009\u62e9", player.name), 8, 8, headerH, 4);
            int idx = ids[selectedIndex3];
            // vertical offsets for the level-up bounce of a stat marker
            int[] offsets = new int[]{6, 8, 9, 10, 10, 9, 8, 6, 3, 0};
            Dish dish = state2.development.dish;
            gfx.setColor(30, 30, 30);
            int portraitY = box[6] + 1 + 4;
            buttons[idx].draw(gfx, 31.0F, portraitY, 0);
            int panelY = box[6] + 1 + 4;
            gfx.setClip(32.0F, panelY + 1, 177.0F, 78.0F);
            int actorId = choices2[0];
            int baseRow = panelY + 79;
            int slotRow = baseRow - 34;
            if (bonusMode) {
                // choices2[0] is the main actor; each later entry is drawn 15 pixels further left
                // and 1 pixel lower.
                for (int k = 1; k < choices2.length; k++) {
                    state2.drawCharacter(gfx, -35 - ((k - 1) * 15) + 120, (k - 1) + (panelY + 79 - 2), 51, 2, choices2[k], 0, -1);
                }
                state2.drawCharacter(gfx, 120, panelY + 79, 7, 0, actorId, 0, -1);
                String label = describeSearch(state2.development.dish, pageCount);
                int textBase = panelY + 79 - 50;
                state2.sprites.draw(gfx, 120.0F, (textBase + 18) + 3, 65);
                gfx.setColor(60, 100, 200);
                gfx.drawText(label, 120.0F, textBase + 9 + 1, 34);
                gfx.resetClip();
                int buttonY = baseRow + 12;
                gfx.setColor(ArrayUtil.colorDark);
                gfx.fillRoundRect(90.0F, buttonY - 5, 60.0F, 20.0F);
                state2.sprites.draw(gfx, 94.0F, buttonY - 2, 79, 0);
                drawIcon(gfx, 145, buttonY, pageCount);
                PlayfieldView.drawTileStyled(gfx, 23, 77, buttonY + 5, state2.sprites.sprites[1], 3, 16, ButtonSkin.obtain().withPadding(30, 15, 25, 25));
                PlayfieldView.drawTileStyled(gfx, 23, 160, buttonY + 5, state2.sprites.sprites[1], 1, 18, ButtonSkin.obtain().withPadding(15, 30, 25, 25));
                gfx.setColor(60, 100, 200);
                gfx.drawText("\u9644\u52a0\u5bff\u53f8\u5e01", 120.0F, buttonY + 20, 2);
                int cy = resetRow(box[8]);
                gfx.setColor(30, 30, 30);
                int[] button = layoutText(gfx, "\u641c\u7d22\u5f00\u59cb", 120, cy, 2, true, 10, false);
                PlayfieldView.drawItem(gfx, 2, button[0], button[1], button[2], button[3]);
            } else {
                // Runs once after a child screen was pushed during the drain: gain is stats * rate
                // / 100 minus what the dish already received, for example 80 * 50 / 100 - 30 = 10.
                // Clearing child keeps it from being added again.
                if (entry != null) {
                    for (int k = 0; k < 4; k++) {
                        int gain = ((player.scores[k] * dish.percentages[0][0]) / 100) - dish.amounts[0][0][k];
                        if (gain > 0) {
                            ingredientSlots[k][0] += gain;
                            int[] cell = ingredientSlots[k];
                            cell[1] += gain;
                            ingredientSlots[k][2] = 0;
                        }
                    }
                    entry = null;
                }
                int shade = 51;
                if (phase == 0) {
                    if (frameCounter < 16) {
                        state2.drawCharacter(gfx, 120, panelY + 79, 82, frameCounter / 4 % 2, actorId, 0, -1);
                    } else if (frameCounter < 20) {
                        state2.drawCharacter(gfx, 120, panelY + 79, 51, 2, actorId, 0, -1);
                    } else {
                        state2.drawCharacter(gfx, 120, panelY + 79, 50, 2, actorId, 0, -1);
                    }
                    // Phase 0 lasts 24 frames before the reveal in phase 1 begins.
                    if (frameCounter >= 24) {
                        phase = 1;
                        frameCounter = 0;
                        shade = 51;
                    }
                } else if (phase == 1) {
                    // Followers switch to shade 51 from frame 62, when the main actor changes to
                    // its finished pose.
                    shade = 62 <= frameCounter ? 51 : 50;
                    if (frameCounter < 50) {
                        // During the first 40 frames the actor flashes, tinted for 8 frames of
                        // every 16.
                        int tint = frameCounter < 40 && frameCounter / 8 % 2 == 1 ? 3 : 0;
                        state2.drawCharacter(gfx, 120, panelY + 79, 50, 2, actorId, 0, tint);
                    } else if (frameCounter < 60) {
                        state2.drawCharacter(gfx, 120, baseRow, 50, 0, actorId, 0, -1);
                    } else if (frameCounter < 62) {
                        state2.drawCharacter(gfx, 120, baseRow, 51, 1, actorId, 0, -1);
                    } else {
                        state2.drawCharacter(gfx, 120, baseRow, 83, 1, actorId, 0, -1, 0);
                    }
                    if (5 <= frameCounter && frameCounter <= 25) {
                        state2.drawEffect(gfx, 120, slotRow, 25, 0);
                    }
                    if (40 <= frameCounter && frameCounter <= 60) {
                        state2.drawEffect(gfx, 120, slotRow, 26, 0);
                    }
                    int knobY = baseRow - 55;
                    int bobY;
                    // Between frames 62 and 71 the knobs rise 25 pixels and the two side knobs
                    // spread 50 pixels out; at 72 the phase ends.
                    if (62 <= frameCounter && frameCounter < 72) {
                        bobY = Easing.ease(baseRow - 30, knobY, 8, frameCounter - 62, 25);
                        state2.sprites.draw(gfx, 120.0F, bobY, 61, 0);
                        state2.sprites.draw(gfx, 120 - Easing.ease(0, 50, 8, frameCounter - 62, 25), bobY, 61, 0);
                        state2.sprites.draw(gfx, Easing.ease(0, 50, 8, frameCounter - 62, 25) + 120 - 7, bobY - 7, 79, 0);
                    }
                    if (72 <= frameCounter) {
                        // Entering phase 2 builds fresh state: five rows of ingredientSlots (four
                        // stats and experience), each holding pending, shown and slide-in values,
                        // and activeSlots at -1, meaning no marker is bouncing.
                        frameCounter = 0;
                        phase = 2;
                        budget = 0;
                        choices = computeCandidateStats(state2.development.dish, pageCount);
                        ingredientSlots = new int[5][3];
                        cursor = 0;
                        stepCounter = 0;
                        activeSlots = new int[4];
                        ArrayUtil.fill(activeSlots, -1);
                    }
                } else if (phase == 2) {
                    state2.drawCharacter(gfx, 120, baseRow, 83, 1, actorId, 0, -1, 0);
                    int knobY = baseRow - 55;
                    for (int col = 0; col < 3; col++) {
                        int colX = ((col - 1) * 50) + 120;
                        int special;
                        if (col == 2) {
                            special = 1;
                        } else {
                            special = 0;
                        }
                        // A column shows its knob until it is reached, and the current column
                        // keeps its knob for its first 3 steps; after that its value is drawn
                        // instead.
                        if (col >= cursor && (col != cursor || 3 > stepCounter)) {
                            if (stepCounter < 0 || cursor < col) {
                                if (special == 1) {
                                    state2.sprites.draw(gfx, colX - 7, knobY - 7, 79, 0);
                                } else {
                                    state2.sprites.draw(gfx, colX, knobY, 61, special);
                                }
                            }
                        } else {
                            int textY = (knobY + 2) - 10;
                            if (col == cursor) {
                                // The revealed value rises from the knob by stepCounter - 3
                                // pixels, capped at 10, so it settles 10 pixels up like the
                                // columns already done.
                                textY = (knobY + 2) - ArrayUtil.min(stepCounter - 3, 10);
                            }
                            if (col == 0 || col == 2 && choices[2][1] > 0) {
                                if (col == 0) {
                                    state2.drawNumber(gfx, 47, choices[0][0], (colX + 3) - 1, textY - 5, 0, 4);
                                } else {
                                    state2.drawLabeledValue(gfx, 47, ";", choices[0][1], "", (colX + 3) - 1, textY - 5, 0, 4);
                                }
                                state2.sprites.draw(gfx, colX + 3 + 1, textY - 6, 62, 0);
                            } else {
                                if (col == 1) {
                                    state2.drawNumber(gfx, 82, choices[1][0], colX - 1, textY - 5, 0, 4);
                                } else {
                                    state2.drawNumber(gfx, 82, choices[1][1], colX - 1, textY - 5, 0, 4);
                                }
                                state2.sprites.draw(gfx, colX + 1, textY - 1, 63, 0);
                            }
                        }
                        // The flash plays once per column, from step 0 until sprite 68 runs out of
                        // frames.
                        if (cursor == col && stepCounter < state2.sprites.sprites[68].frameCount()) {
                            state2.sprites.draw(gfx, colX, knobY, 68, stepCounter);
                        }
                    }
                    stepCounter++;
                    // Step 2 queues the amounts for the current column: columns 0 and 2 queue stat
                    // gains or experience, and column 1 queues experience only.
                    if (stepCounter == 2) {
                        int[] slotsA = dish.amounts[0][0];
                        if (cursor == 0) {
                            int amount = choices[2][0];
                            int[] probs = dish.percentages[0];
                            // This changes the dish's rate array itself, so the raised rate stays
                            // on the dish after this screen.
                            probs[0] += amount;
                            for (int k = 0; k < 4; k++) {
                                // The delta is the target gain minus what is already applied
                                // (slotsA), so only the difference is queued; stats whose target
                                // is not above the applied amount get nothing.
                                int delta = ((player.scores[k] * dish.percentages[0][0]) / 100) - slotsA[k];
                                if (delta > 0) {
                                    int[] cell = ingredientSlots[k];
                                    ingredientSlots[k][1] = delta;
                                    cell[0] = delta;
                                    ingredientSlots[k][2] = 0;
                                }
                            }
                        } else if (cursor == 1) {
                            int amount = choices[1][2];
                            int k = ingredientSlots.length - 1;
                            int[] cell = ingredientSlots[k];
                            ingredientSlots[k][1] = amount;
                            cell[0] = amount;
                            ingredientSlots[k][2] = 0;
                            // A nonzero experience amount at level 30 or more jumps past step 30,
                            // because that step would only discard it.
                            if (amount != 0 && player.stage >= 30) {
                                stepCounter = 35;
                            }
                        } else if (cursor == 2) {
                            if (choices[2][1] != 0) {
                                int amount = choices[2][1];
                                int[] probs = dish.percentages[0];
                                probs[0] += amount;
                                for (int k = 0; k < 4; k++) {
                                    int delta = ((player.scores[k] * dish.percentages[0][0]) / 100) - slotsA[k];
                                    if (delta > 0) {
                                        int[] cell = ingredientSlots[k];
                                        ingredientSlots[k][1] = delta;
                                        cell[0] = delta;
                                        ingredientSlots[k][2] = 0;
                                    }
                                }
                            } else {
                                int amount = choices[1][1];
                                int k = ingredientSlots.length - 1;
                                int[] cell = ingredientSlots[k];
                                ingredientSlots[k][1] = amount;
                                cell[0] = amount;
                                ingredientSlots[k][2] = 0;
                            }
                        }
                        Sound.getInstance().play(12);
                        shade = 51;
                    } else if (stepCounter == 30) {
                        // apply pending gains one unit per frame; hold this step until all are applied
                        int[] slotsA = dish.amounts[0][0];
                        boolean idle = true;
                        for (int k = 0; k < 4; k++) {
                            if (ingredientSlots[k][0] != 0) {
                                // Each frame moves a pending amount one unit toward zero; for
                                // example a pending 3 takes three frames, and a pending -2 takes
                                // two.
                                int step = ArrayUtil.clamp(ingredientSlots[k][0], -1, 1);
                                ingredientSlots[k][0] -= step;
                                if (step < 0) {
                                    slotsA[k] += step;
                                    int[] levels = dish.attributeTotals;
                                    levels[k] += step;
                                    // Progress that drops below zero takes a level back and
                                    // refills progress to progressMax(k) - 1; at level 1 or below
                                    // it is floored at zero instead, so levels never go under 1.
                                    if (dish.attributeTotals[k] < 0) {
                                        if (dish.attributeLevels[k] <= 1) {
                                            dish.attributeTotals[k] = 0;
                                            slotsA[k] = 0;
                                        } else {
                                            dish.attributeLevels[k]--;
                                            dish.attributeTotals[k] = dish.getScoreAt(k) - 1;
                                            if (Dish.isPositiveType(k)) {
                                                dish.positiveCount = ArrayUtil.max(dish.positiveCount - 1, 1);
                                            } else {
                                                dish.negativeCount = ArrayUtil.max(dish.negativeCount - 1, 1);
                                            }
                                        }
                                    }
                                } else if (step > 0 && dish.attributeLevels[k] < 30) {
                                    slotsA[k] += step;
                                    int[] levels = dish.attributeTotals;
                                    levels[k] += step;
                                    // Reaching progressMax levels the stat up, restarts its
                                    // progress and sets activeSlots[k] to 0, which starts the
                                    // ten-frame marker bounce drawn below.
                                    if (dish.attributeTotals[k] >= dish.getScoreAt(k)) {
                                        dish.attributeLevels[k]++;
                                        dish.attributeTotals[k] = 0;
                                        activeSlots[k] = 0;
                                        if (Dish.isPositiveType(k)) {
                                            dish.positiveCount++;
                                        } else {
                                            dish.negativeCount++;
                                        }
                                    }
                                }
                                idle = false;
                            }
                        }
                        // The last row of ingredientSlots holds pending experience for the player,
                        // separate from the four stat rows.
                        int k = ingredientSlots.length - 1;
                        if (ingredientSlots[k][0] != 0) {
                            // At level 30 or above any pending experience is dropped at once
                            // instead of drained.
                            if (player.stage < 30) {
                                int step = ArrayUtil.clamp(ingredientSlots[k][0], -1, 1);
                                ingredientSlots[k][0] -= step;
                                player.score += step;
                                // Crossing the threshold resets exp to 0 and pushes a mode 54
                                // screen; while child is set, the block at the start of this
                                // branch adds the extra gain on the next frame.
                                if (player.score >= player.nextThreshold()) {
                                    player.score = 0;
                                    entry = new CookingScreen(54);
                                    entry.player = this.player;
                                    switchTo(entry);
                                }
                            } else {
                                ingredientSlots[k][0] = 0;
                            }
                            idle = false;
                        }
                        if (!idle) {
                            // Holding stepCounter at 30 repeats this drain step every frame until
                            // all pending amounts are zero, so the later steps at 50 and past 55
                            // wait for the animation to finish.
                            stepCounter--;
                        }
                        shade = 51;
                    } else if (stepCounter == 50) {
                        ArrayUtil.fill(ingredientSlots, 0);
                        shade = 51;
                    } else {
                        // After step 55 the next column starts; once every column of choices has
                        // run, phase 3 shows the final grade.
                        if (stepCounter > 55) {
                            stepCounter = 0;
                            cursor++;
                            if (cursor >= choices.length) {
                                phase = 3;
                                frameCounter = 0;
                            }
                        }
                        shade = 51;
                    }
                } else if (phase == 3) {
                    int score = choices[0][2];
                    // A score of 70 or more and a score under 40 get their own animations;
                    // anything in between uses the neutral pose.
                    if (score >= 70) {
                        state2.drawCharacter(gfx, 120, panelY + 79, 83, state2.frameFor(83, frameCounter), actorId, 0, -1);
                        state2.drawEffect(gfx, 120, slotRow, 19, 0);
                        shade = 82;
                    } else if (score < 40) {
                        state2.drawCharacter(gfx, 120, panelY + 79, 84, state2.frameFor(84, frameCounter), actorId, 0, -1);
                        state2.drawEffect(gfx, 120, slotRow, 27, 0);
                        shade = 84;
                    } else {
                        shade = 82;
                        state2.drawCharacter(gfx, 120, panelY + 79, 7, 0, actorId, 0, -1);
                        state2.drawEffect(gfx, 120, slotRow, 37, 0);
                    }
                }
                int frameIdx = state2.frameFor(shade, frameCounter);
                // Shades 51 and 50 always use frame 2 rather than following frameCounter.
                if (shade == 51 || shade == 50) {
                    frameIdx = 2;
                }
                for (int k = 1; k < choices2.length; k++) {
                    state2.drawCharacter(gfx, -35 - ((k - 1) * 15) + 120, (k - 1) + (panelY + 79 - 2), shade, frameIdx, choices2[k], 0, -1);
                }
                gfx.resetClip();
                int listY = panelY + 79;
                gfx.setColor(30, 30, 30);
                if (phase == 0 || (phase == 1 && frameCounter < 5)) {
                    gfx.drawText("\u641c\u7d22\u4e2d\u2026", 120.0F, listY + ((box[8] - listY) / 2) - 12, 2);
                } else {
                    if (phase > 1 || (phase == 1 && frameCounter > 40)) {
                        int rowsY = listY + 22;
                        for (int k = 0; k < 4; k++) {
                            int[] bounds = state2.columnBounds(box[9] + 10, (box[7] - 10), 5, k, 4);
                            state2.sprites.draw(gfx, bounds[0], rowsY - 2, 54, k, 64);
                            int leftX = bounds[0];
                            int rightX = bounds[1];
                            state2.drawBar(gfx, leftX, rowsY, rightX - leftX, dish.attributeTotals[k], dish.getScoreAt(k) - 1, 0);
                            int markY = rowsY - 2;
                            // A bouncing marker reads one offset per frame and returns to -1 after
                            // all ten offsets; the null check covers the phases before activeSlots
                            // is created.
                            if (activeSlots != null && activeSlots[k] != -1) {
                                markY -= offsets[activeSlots[k]];
                                if (++activeSlots[k] >= offsets.length) {
                                    activeSlots[k] = -1;
                                }
                            }
                            state2.sprites.draw(gfx, rightX - 1, markY, 78, dish.attributeLevels[k], 68);
                            // Column 1 is the amount shown beside the gauge and column 2 counts
                            // frames for its slide-in, which eases it 10 pixels over 5 frames.
                            if (ingredientSlots != null && ingredientSlots[k][1] != 0) {
                                state2.drawLabeledValue(gfx, 47, ";", ingredientSlots[k][1], "", bounds[1] + Easing.ease(-10, 0, 5, ingredientSlots[k][2], 50), rowsY + 13, 0, 4);
                                ingredientSlots[k][2]++;
                            }
                        }
                    }
                }
                if (slotTop != 0) {
                    int infoY = box[8] - 18;
                    Font font = gfx.getFont();
                    String header = localizeAndJoin("<0>\u719f\u7ec3\u5ea6", player.name);
                    int savedSize = font.getSize();
                    // The font is set to size 10 only to measure the header as drawn with the
                    // "10,,+1" style, then set back so other text keeps its size.
                    if (!isCompact()) {
                        font.setSize(10);
                    }
                    float textW = font.stringWidth(header);
                    font.setSize(savedSize);
                    gfx.setColor(60, 100, 200);
                    gfx.drawText(loadUi("10,,+1"), header, box[9] + 10, infoY, 17);
                    float barX = 5.0F + ((box[9] + 10) + textW);
                    float barW = (box[7] - 30) - barX;
                    state2.drawBar(gfx, (int) barX, infoY + 1, (int) barW, player.score, player.nextThreshold() - 1, 2);
                    gfx.setColor(30, 30, 30);
                    state2.drawNumber(gfx, 82, player.score, box[7] - 10, infoY, 0, 4);
                    if (ingredientSlots != null && ingredientSlots[ingredientSlots.length - 1][1] != 0) {
                        int k = ingredientSlots.length - 1;
                        state2.drawLabeledValue(gfx, 47, ";", (long) ingredientSlots[k][1], "", Easing.ease(-10, 0, 5, ingredientSlots[k][2], 50) + (box[7] - 10), infoY + 13, 0, 4);
                        ingredientSlots[k][2]++;
                    }
                }
                if (phase == 3 && slotTop == 0) {
                    int titleY2 = box[8] - 18;
                    gfx.setColor(60, 100, 200);
                    gfx.drawText("\u641c\u7d22\u8bc4\u4ef7", 120.0F, titleY2, 4);
                    state2.drawNumber(gfx, 47, choices[0][2], 160, titleY2 + 1, 0, 4);
                    state2.sprites.draw(gfx, 161.0F, titleY2 + 0, 62, 0);
                }
                if (player.isMastered()) {
                    state2.sprites.draw(gfx, box[9] - 6, box[8] - 18 - 2, 62);
                }
                int cy = resetRow(box[8]);
                gfx.setColor(30, 30, 30);
                if (phase == 3 && slotTop == 0) {
                    int score = choices[0][2];
                    // Checks run from the highest score down; since the first match wins, a new
                    // band must go in order.
                    if (score >= 120) {
                        gfx.drawText(localizeAndJoin("\u68a6\u5e7b\u7684<0>\u83b7\u5f97!!", player.name), 120.0F, cy, 2);
                    } else if (score >= 101) {
                        gfx.drawText("\u6700\u9ad8\u7ea7\u54c1\u5165\u624b\u4e86", 120.0F, cy, 2);
                    } else if (score >= 90) {
                        gfx.drawText("\u9038\u54c1\u5165\u624b\u4e86", 120.0F, cy, 2);
                    } else if (score >= 80) {
                        gfx.drawText("\u4e0a\u7b49\u54c1\u5165\u624b\u4e86", 120.0F, cy, 2);
                    } else if (score >= 70) {
                        gfx.drawText("\u826f\u54c1\u5165\u624b\u4e86", 120.0F, cy, 2);
                    } else if (score >= 60) {
                        gfx.drawText("\u5c0f\u826f\u54c1\u5165\u624b\u4e86", 120.0F, cy, 2);
                    } else if (score >= 50) {
                        gfx.drawText("\u76f8\u5e94\u7684\u98df\u6750\u5165\u624b\u4e86!!", 120.0F, cy, 2);
                    } else if (score >= 40) {
                        gfx.drawText("\u73cd\u54c1\u5165\u624b\u4e86", 120.0F, cy, 2);
                    } else if (score >= 30) {
                        gfx.drawText("\u662f\u7cdf\u7cd5\u7684\u4e1c\u897f\u2026", 120.0F, cy, 2);
                    } else if (score >= 20) {
                        gfx.drawText("\u9009\u5230\u4e86\u52a3\u7b49\u54c1\u2026", 120.0F, cy, 2);
                    } else {
                        gfx.drawText("\u8fd9\u4e2a\u4e0d\u884c\u554a\u2026", 120.0F, cy, 2);
                    }
                    state2.sprites.sprites[27].release();
                    state2.sprites.sprites[27].draw(gfx, box[7] - 5, box[2] - 5, state2.sprites.animations);
                }
                PlayfieldView.createDefaultItem(2);
            }
        } else if (mode2 == 61) {
            Dish dish = state2.development.dish;
            int[] box = layoutSimple(gfx, 218, 186, "\u8ffd\u52a0\u98df\u6750", 8, 8, 21, 4);
            int x0 = box[9] + 10;
            int budgetCost = state2.sumFirstStat(state2.developers);
            int totalValue = dish.totalWeight;
            int totalCost = 0;
            for (int k = 0; k < choices2.length; k++) {
                // Each entry packs group * 100 + item; for example 102 is group 1, item 2. A value
                // of -1 in choices marks an empty slot, which adds no cost.
                int group = choices2[k] / 100;
                int item = choices2[k] % 100;
                if (choices[group][item] != -1) {
                    Customer entry = state2.customers[choices[group][item]];
                    totalValue += entry.threshold;
                    totalCost += entry.getCap();
                }
            }
            int panelX = x0 + 80;
            int panelBottom = box[8] - 57;
            gfx.setColor(ArrayUtil.colorDark);
            gfx.drawLine(panelX, box[6], panelX, panelBottom - 1);
            gfx.drawLine(box[9], panelBottom, box[7] - 1, panelBottom);
            int boxLeft = box[9];
            // Centres the 78-pixel-wide card in the left panel.
            int boxX = (((panelX - box[9]) / 2) + boxLeft) - 39 + 1;
            int boxY = box[6] + ((panelBottom - box[6]) / 2) - 35 + 1;
            state2.frameSheet.draw(gfx, boxX, boxY, 0, 0);
            state2.drawDish(gfx, boxX, boxY, dish.regionId, choices, false, dish.score);
            if (dish.isFlagUnlocked()) {
                state2.sprites.draw(gfx, boxX + 1, boxY + 1, 62);
            }
            int nameX = boxX + 88;
            int nameY = box[6] + 9;
            gfx.setColor(30, 30, 30);
            gfx.drawText(dish.getMainItem().name, ((((box[7] - 10) - nameX) / 2) + nameX), nameY, 2);
            int statY = nameY + 19;
            statY += 19;
            gfx.setColor(60, 100, 200);
            gfx.drawText("\u8c03\u7406", nameX, statY, 17);
            // The cooking value turns red when it goes past the budget.
            if (totalValue <= budgetCost) {
                gfx.setColor(30, 30, 30);
            } else {
                gfx.setColor(255, 0, 0);
            }
            gfx.drawText(String.valueOf(totalValue), (box[7] - 10) - 26, statY, 4);
            gfx.setColor(30, 30, 30);
            gfx.drawText("/" + pad(budgetCost, 3), box[7] - 10, statY, 4);
            statY += 19;
            gfx.setColor(60, 100, 200);
            gfx.drawText("\u5f00\u53d1\u8d39", nameX, statY, 17);
            if (state2.canAfford(totalCost)) {
                gfx.setColor(30, 30, 30);
            } else {
                gfx.setColor(255, 0, 0);
            }
            if (totalCost == 0) {
                gfx.drawText("--", box[7] - 10, statY, 4);
            } else {
                gfx.drawText(formatYuan((long) totalCost), box[7] - 10, statY, 4);
            }
            int rowY = panelBottom + 4;
            gfx.setColor(ArrayUtil.colorDark);
            int row = 0;
            while (row < choices2.length) {
                int group = choices2[row] / 100;
                int item = choices2[row] % 100;
                if (cursor == row) {
                    gfx.setColor(ArrayUtil.selectedFillColor);
                    gfx.fillArea((box[9] + 30) - 1, rowY - 1, (box[7] - 10) + 1, rowY + 12 + 1);
                }
                PlayfieldView.drawItemStyled(gfx, 3, (box[9] + 30) - 1, rowY - 1, (box[7] - 10) - (box[9] + 30) + 2, 14, 0x20000 | row, ButtonSkin.obtainStart(4).withPadding(30, 30, 10, 10));
                if (choices[group][item] == -1) {
                    state2.sprites.draw(gfx, box[9] + 10, rowY, 50, 0);
                    gfx.setColor(cursor == row ? ArrayUtil.selectedTextColor : Graphics.rgb(60, 100, 200));
                    String prompt;
                    if (group == 0) {
                        prompt = "\u5bff\u53f8\u914d\u83dc\u8ffd\u52a0";
                    } else {
                        prompt = "\u9876\u90e8\u4f50\u6599\u8ffd\u52a0";
                    }
                    gfx.drawText(prompt, box[9] + 30, rowY, 17);
                } else {
                    Customer customer = state2.customers[choices[group][item]];
                    state2.drawIngredient(gfx, box[9] + 10, rowY, customer, dish.regionId, true, false);
                    gfx.setColor(cursor == row ? ArrayUtil.selectedTextColor : Graphics.rgb(30, 30, 30));
                    gfx.drawText(customer.name, box[9] + 30, rowY, 17);
                    if (customer.kind == 0) {
                        state2.sprites.draw(gfx, box[7] - 39, rowY + 11, 42, customer.rank, 68);
                    }
                    gfx.drawText(String.valueOf(customer.threshold), box[7] - 15, rowY, 4);
                }
                if (cursor == row) {
                    state2.sprites.draw(gfx, box[7] - 5, rowY + 6, 6);
                }
                row++;
                rowY += 17;
            }
            int cy = resetRow(box[8]);
            gfx.setColor(30, 30, 30);
            // The continue button is greyed when over budget or when the development cost cannot
            // be paid.
            if (totalValue > budgetCost || !state2.canAfford(totalCost)) {
                gfx.setColor(128, 128, 128);
            }
            // Cursor equal to choices2.length selects this button, one past the last row.
            int[] button = layoutText(gfx, "\u7ee7\u7eed\u5f00\u53d1", 120, cy, 2, cursor == choices2.length, 10, cursor == choices2.length);
            PlayfieldView.drawItemFlags(gfx, 2, button[0], button[1], button[2], button[3], choices2.length | 0x20000);
        } else {
            drawMenu(gfx);
        }
    }

    /**
     * Moves the cursor through a grid of count cells in rows of the given width and wraps at the
     * edges; an empty list puts the cursor at 0.
     */
    private void moveCursor(int count, int columns) {
        if (count <= 0) {
            cursor = 0;
        } else {
            // Rounds count up to whole rows; for example 5 cells in rows of 2 give a total of 6.
            int total = (count + columns - 1) / columns * columns;
            int column = cursor % columns;
            // left, right, up, down
            if (componentInfo.isPressed(InputManager.KEY_UP)) {
                column--;
                // Adding columns before the modulo keeps the result non-negative, since Java's %
                // keeps the sign; column 0 moving left becomes columns - 1.
                column = (column + columns) % columns;
            } else if (componentInfo.isPressed(InputManager.KEY_DOWN)) {
                column++;
                column %= columns;
            } else if (componentInfo.isPressed(InputManager.KEY_LEFT)) {
                // Adding total keeps the wrap non-negative; with a total of 6 and 2 columns,
                // moving up from 1 gives 5.
                cursor = (cursor - columns + total) % total;
            } else if (componentInfo.isPressed(InputManager.KEY_RIGHT)) {
                cursor = (cursor + columns) % total;
            }
            // Rebuilds the cursor from the row and the possibly changed column, so moving left or
            // right never changes row.
            cursor = column + cursor / columns * columns;
        }
        updatePage(count, columns);
    }

    private void resetHelp(String header, String keys) {
        baseX = 0;
        baseY = 0;
        cursor = 0;
        message = header;
        // An empty key list becomes one default entry so entries is never empty; keys are
        // separated by tabs.
        entries = StringUtil.split(keys.length() == 0 ? "\u4e86\u89e3" : keys, "\t");
    }
// Panels of the cooking screen: proposals, recipe updates, guest list,
// upkeep breakdown, upgrade results and item lists.
    private int tick;
    private int shownLevel;
    private Mission dataSource;
    private int[][] animOffsets;
    private ObjectList[] rollLists;

    /**
     * Draws the panel for the current mode2 on each call. Several fields change meaning by mode:
     * selNo is a row offset or a pixel offset, choices2 holds ids or heights, and choices3 holds
     * entries or header and data pairs.
     */
    private void drawMenu(Graphics g) {
        // proposal book
        if (mode2 == 62) {
            // This code uses the returned array's [6] as top, [7] as right edge, [8] as bottom,
            // [9] as left edge and [10] as a width.
            int[] ar5 = layoutRanged(g, 218, 186, "提案书", 8, 24, 21, 4, selectedIndex3, choices.length);
            int sx2 = ar5[9] + 10;
            int vertex = titleTop(ar5[6]);
            drawBox(g, ar5, choices[selectedIndex3].length, 4, 0, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText(localizeAndJoin("关于<0>的提案", Event.categories[categoryIds[selectedIndex3]]), 120.0F, vertex, 2);
            int sy6 = ar5[6] + 7 + 2;
            int[] slots = choices[selectedIndex3];
            int proposalCount = 0;
            // A slot value of -1 marks an empty proposal. A page with none shows the empty message
            // but still draws the cursor.
            for (int k = 0; k < slots.length; k++) {
                if (slots[k] != -1) {
                    proposalCount++;
                }
            }
            if (proposalCount == 0) {
                g.setColor(128, 128, 128);
                g.drawText("没有提案", 120.0F, sy6, 2);
            }
            // At most four rows are drawn, from scroll offset selNo. Empty slots still take their
            // 19 px and can hold the cursor.
            for (int row = scrollOffset; row < scrollOffset + 4 && row < slots.length; row++) {
                int eventIndex = slots[row];
                if (eventIndex != -1) {
                    Event evt = state2.events[eventIndex];
                    if (cursor == row) {
                        g.setColor(ArrayUtil.selectedFillColor);
                        g.fillRect(sx2 - 1, sy6 - 1, ar5[7] - 10 - sx2 + 2, 14.0F);
                    }
                    // The touch id carries the row index in the bits below 0x20000.
                    PlayfieldView.drawItemStyled(g, 11, sx2 - 1, sy6 - 1, ar5[7] - 10 - sx2 + 2, 14, 0x20000 | row,
                            ButtonSkin.obtainStart(16));
                    state2.drawStars(g, sx2, sy6 - 3, evt.level);
                    if (evt.done) {
                        state2.sprites.draw(g, sx2 - 6, sy6 - 2, 20);
                    }
                    if (cursor == row) {
                        g.setColor(ArrayUtil.selectedTextColor);
                    } else {
                        g.setColor(30, 30, 30);
                    }
                    g.drawText(loadUi("10,,+1"), evt.title, sx2 + 20, sy6, 17);
                    // running proposals show a progress bar
                    if (evt.phase == 2 || evt.phase == 5) {
                        g.setColor(30, 30, 30);
                        // Percent is kind * 100 / duration, truncated, so kind 30 of duration 120
                        // shows 25%. duration must be nonzero for a running proposal.
                        g.drawText(loadUi("10,,+1"), evt.progress * 100 / evt.duration + "%", ar5[7] - 10 - 26, sy6, 4);
                        // The bar takes the 24 px left of the right margin. An 8 px dark frame
                        // holds a 6 px fill across pw - 2 = 22 px. With kind at half of duration
                        // the fill is 11 px, and a 0 px fill is skipped.
                        int px = ar5[7] - 10 - 26 + 2;
                        int py = sy6 + 2;
                        int pw = ar5[7] - 10 - px;
                        g.setColor(Graphics.rgb(16, 48, 16));
                        g.fillRect(px, py, pw, 8.0F);
                        px++;
                        py++;
                        pw = (pw - 2) * evt.progress / evt.duration;
                        if (pw > 0) {
                            g.setColor(Graphics.rgb(100, 255, 100));
                            g.fillRect(px, py, pw, 6.0F);
                        }
                        // training proposals show the range of cook thresholds
                    } else if (evt.cost == 1) {
                        // Over persons whose stamina is below settings value 53, mn keeps the
                        // lowest and mx the highest threshold. -1 means none seen yet. A person
                        // who fails the stamina test leaves mx unchanged.
                        int mn = -1;
                        int mx = -1;
                        for (int chefIndex = 0; chefIndex < state2.staff.size; chefIndex++) {
                            Person person = (Person) state2.staff.items[chefIndex];
                            int threshold;
                            if (person.stamina < state2.saves.ints[53]) {
                                threshold = person.getThreshold();
                                mn = mn != -1 && threshold >= mn ? mn : threshold;
                                if (mx != -1 && mx >= threshold) {
                                    threshold = mx;
                                }
                            } else {
                                threshold = mx;
                            }
                            mx = threshold;
                        }
                        // With no qualifying person nothing is drawn. Equal bounds draw one value;
                        // otherwise the panel draws min, a separator and max.
                        if (mn != -1) {
                            if (mn == mx) {
                                state2.sprites.draw(g, ar5[7] - 10 - 30, sy6 + 12, 79, 0, 68);
                                state2.drawNumber(g, mx <= state2.saves.ints[45] ? 25 : 72, (long) mx, ar5[7] - 10, sy6, 0, 4);
                            } else {
                                // Room for the max value at 8 px per digit plus 2. mx = 1500 gives
                                // 34 px, and min is placed 16 px further left.
                                int l_6 = String.valueOf(mx).length() * 8 + 2;
                                state2.sprites.draw(g, ar5[7] - 10 - l_6 - 16 - 30, sy6 + 12, 79, 0, 68);
                                state2.drawNumber(g, mn <= state2.saves.ints[45] ? 25 : 72, (long) mn,
                                        ar5[7] - 10 - l_6 - 16, sy6, 0, 4);
                                g.drawText(loadUi("10,,+1"), isCompact() ? "〜" : "-", ar5[7] - 10 - l_6, sy6, 4);
                                state2.drawNumber(g, mx <= state2.saves.ints[45] ? 25 : 72, (long) mx, ar5[7] - 10, sy6, 0, 4);
                            }
                        }
                        // normal cost display
                    } else {
                        int price = evt.getRating();
                        // pickSlot() == 1 draws a plain amount, red when it cannot be afforded.
                        // Any other value draws an icon and the money style.
                        if (evt.pickSlot() == 1) {
                            if (!state2.canAfford(price)) {
                                g.setColor(255, 0, 0);
                            }
                            g.drawText(loadUi("10,,+1"), formatYuan((long) price), ar5[7] - 10, sy6, 4);
                        } else {
                            state2.sprites.draw(g, ar5[7] - 10 - 30, sy6 + 12, 79, 0, 68);
                            state2.drawNumber(g, price <= state2.saves.ints[45] ? 25 : 72, (long) price, ar5[7] - 10, sy6, 0, 4);
                        }
                    }
                    // This runs for each visible done row on every call, so counts[evt.slot] grows
                    // per drawn frame, not once per event.
                    if (evt.done) {
                        counts[evt.category]++;
                    }
                }
                if (cursor == row) {
                    state2.sprites.sprites[7].draw(g, sx2 - 10, sy6 + 6, state2.sprites.animations);
                }
                sy6 += 19;
            }
            int vertex_y = ar5[8] - 21 - 16;
            g.setColor(ArrayUtil.lineColor);
            g.drawLine(ar5[9] + 2, vertex_y, ar5[7] - 3, vertex_y);
            vertex_y += 4;
            // Details are shown only for a filled selected slot. Checking the length first keeps
            // selIdx in bounds.
            if (cursor < slots.length && slots[cursor] != -1) {
                Event evt = state2.events[slots[cursor]];
                String text = evt.text;
                if (evt.phase == 2 || evt.phase == 5) {
                    String prefix = "";
                    if (evt.cost == 1) {
                        // Only the first person in state 2 is named.
                        for (int personIndex = 0; personIndex < state2.staff.size; personIndex++) {
                            Person person = (Person) state2.staff.items[personIndex];
                            if (person.state == 2) {
                                prefix = "" + localizeAndJoin("<0>桑的修业中。\n", person.title);
                                break;
                            }
                        }
                    } else {
                        prefix = "" + localize("提案正在实行中。\n");
                    }
                    // remaining time: convert ticks to minutes, hours and months
                    int ticks = (evt.duration - evt.progress) / 240;
                    // ticks / 60 / 24 gives the month count and ticks / 60 % 24 the hour count.
                    // Example: a gap of 360000 gives 1500, which is 1 month and 1 hour. 1440 gives
                    // exactly 1 month with no hour part.
                    int cc = ticks / 60 % 24;
                    int bb = ticks / 60 / 24;
                    if (bb > 0) {
                        if (cc == 0) {
                            text = prefix + localizeWithCount("完成为止还需要约<0>个月。", bb);
                        } else {
                            // The tab separates the values for <0> and <1>.
                            text = prefix + localizeAndJoin("完成为止还需要约<0>个月<1>小时。", bb + "\t" + cc);
                        }
                    } else if (cc == 0) {
                        text = prefix + localizeWithCount("完成为止还需要约<0>分。", ArrayUtil.max(ticks, 1));
                    } else {
                        text = prefix + localizeWithCount("完成为止还需要约<0>小时。", cc);
                    }
                }
                Panel.drawWrapped(g, text, ar5[9] + 30, vertex_y, ar5[10] - 5 - 30, 28.0F, Graphics.rgb(60, 100, 200), 4, 32);
                state2.drawLevelGauge(g, ar5[9] + 15, ar5[8] - 3, 2, tick, state2.persons[3].fromLevel);
            }
            int footY = resetRow(ar5[8]);
            int running = 0;
            // Null events are skipped, and only phases 2 and 5 count as running.
            for (int k = 0; k < state2.events.length; k++) {
                if (state2.events[k] != null
                        && (state2.events[k].phase == 2 || state2.events[k].phase == 5)) {
                    running++;
                }
            }
            // settings value 72 is how many may run at once. With a limit of 1, the footer shows
            // the action hint for the selection instead of the count, and nothing when the
            // selected slot is empty.
            int remaining = state2.saves.ints[72] - running;
            g.setColor(60, 100, 200);
            if (remaining <= 0) {
                g.drawText("无法再实行更多了", 120.0F, footY, 2);
            } else {
                g.setColor(30, 30, 30);
                if (state2.saves.ints[72] == 1) {
                    if (cursor < slots.length && slots[cursor] != -1) {
                        if (state2.events[slots[cursor]].cost == 1) {
                            g.drawText("按决定键选择厨师", 120.0F, footY, 2);
                        } else {
                            g.drawText("按决定键实行", 120.0F, footY, 2);
                        }
                    }
                } else {
                    g.drawText(localizeWithCount("剩余可以同时实行 <co=0,0,255><0>个</co> ", remaining),
                            120.0F, footY, 2);
                }
            }
            // recipe update results
        } else if (mode2 == 64) {
            int[] arTmp = layoutSimple(g, 218, 186, "料理更新", 8, 24, 21, 4);
            int vertex = titleTop(arTmp[6]);
            drawBox(g, arTmp, completedFlag, 114, 0, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText(localizeWithCount("料理更新了 <co=30,30,30><0>个</co>", choices3.size), 120.0F, vertex, 2);
            // Here selNo is a pixel scroll offset and choices2[i] is the height of entry i.
            int py = arTmp[6] + 5 - scrollOffset;
            int a2 = arTmp[6] + 5;
            int b2 = a2 + 114;
            // Entries are drawn only inside a 114 px window below the header.
            g.setClip(0.0F, a2, 240.0F, b2 - a2);
            for (int entryIndex = 0; entryIndex < choices3.size; entryIndex++) {
                // Each entry is {Dish, int[] taste and price change or null, int[] affinity
                // changes or null}.
                Object[] arr = (Object[]) choices3.items[entryIndex];
                // Entries wholly outside the window are not drawn but still advance py, so later
                // rows keep their place.
                if (b2 < py || choices2[entryIndex] + py < a2) {
                    py += choices2[entryIndex];
                    continue;
                }
                Dish pl = (Dish) arr[0];
                int[] changeAr = (int[]) arr[1];
                int bottom = choices2[entryIndex] + py - 2;
                int left1 = arTmp[9] + 5;
                int right1 = arTmp[7] - 5;
                ArrayUtil.drawRoundBox(g, left1, py, right1 - left1, bottom - py, 1, 255, 255, 255, 0, 0, 0);
                int rowY = py + 5;
                left1 += 5;
                right1 -= 5;
                g.setColor(Graphics.rgb(116, 182, 238));
                g.fillRect(left1 - 1, rowY - 1, right1 - left1 + 2, 14.0F);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawText(loadUi("10,,+1"), "No." + (entryIndex + 1), left1 + 1, rowY, 17);
                state2.sprites.draw(g, left1 + 37 + 1, rowY - 1, 50, 0);
                state2.iconSheet.draw(g, left1 + 37 + 1 + 8, rowY - 1 + 10, 9, pl.score);
                state2.drawDish(g, left1 + 37 + 1, rowY - 1, pl.regionId, pl.ingredientIds, false);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawText(loadUi("10,,+1"), pl.name, left1 + 37 + 20, rowY, 17);
                int statY = rowY + 16;
                g.setColor(60, 100, 200);
                g.drawText(loadUi("10,,+1"), "美味", left1, statY, 17);
                // A null change array or a zero change draws the value without animation.
                if (changeAr != null && changeAr[0] != 0) {
                    g.setClip(0.0F, statY - 1, 240.0F, 14.0F);
                    int l2 = statY + ArrayUtil.max(12 - animFrame * 2, 0);
                    state2.drawNumber(g, 76, (long) pl.positiveCount, 81, l2, 0, 4);
                    g.resetClip();
                    // The change blinks: visible for 10 frames, hidden for 10.
                    if (animFrame / 10 % 2 == 0) {
                        if (changeAr[0] > 0) {
                            state2.drawLabeledValue(g, 47, ";", changeAr[0], "", 83, statY + 1, 0, 1);
                        } else if (changeAr[0] < 0) {
                            state2.drawLabeledValue(g, 48, ";", -changeAr[0], "", 83, statY + 1, 0, 1);
                        }
                    }
                } else {
                    state2.drawNumber(g, 76, (long) pl.positiveCount, 81, statY, 0, 4);
                }
                g.setColor(60, 100, 200);
                g.drawText(loadUi("10,,+1"), "价格", 107.0F, statY, 17);
                int priceX = right1 - 28 - 4;
                g.setColor(30, 30, 30);
                if (changeAr != null && changeAr[1] != 0) {
                    g.setClip(0.0F, statY - 1, 240.0F, 14.0F);
                    int shiftedY = ArrayUtil.max(12 - animFrame * 2, 0) + statY;
                    g.drawText(loadUi("10,,+1"), formatYuan((long) pl.getBonusScore()), priceX, shiftedY, 4);
                    g.resetClip();
                    int l3 = changeAr[1];
                    // When option 17 is 1, the price change is shown divided by 100, so 250 shows
                    // as +2.
                    if (state2.record.settings[17] == 1) {
                        l3 /= 100;
                    }
                    if (animFrame / 10 % 2 == 0) {
                        if (changeAr[1] > 0) {
                            g.setColor(0, 0, 255);
                            g.drawText(loadUi("10,,+1"), "+" + l3, priceX + 4, statY, 17);
                        } else if (changeAr[1] < 0) {
                            g.setColor(255, 0, 0);
                            g.drawText(loadUi("10,,+1"), "" + l3, priceX + 4, statY, 17);
                        }
                    }
                } else {
                    g.drawText(loadUi("10,,+1"), formatYuan((long) pl.getBonusScore()), priceX, statY, 4);
                }
                if (arr[2] != null) {
                    int affinityY = statY + 18;
                    int atm = ArrayUtil.max(12 - animFrame * 2, 0) + affinityY;
                    g.setClip(0.0F, affinityY - 1, 240.0F, 14.0F);
                    // The sign of the summed affinity changes picks the text, and a sum of 0
                    // counts as a rise.
                    if (ArrayUtil.sum((int[]) arr[2]) < 0) {
                        g.setColor(255, 0, 0);
                        g.drawText(loadUi("10,,+1"), "相性下降了…", 120.0F, atm, 2);
                    } else {
                        g.setColor(0, 0, 255);
                        g.drawText(loadUi("10,,+1"), "相性提升了!!", 120.0F, atm, 2);
                    }
                    g.resetClip();
                }
                py += choices2[entryIndex];
            }
            g.resetClip();
            int footY = resetRow(arTmp[8]);
            // The confirm button appears only when sub_mode2 is 1.
            if (sub_mode2 == 1) {
                g.setColor(30, 30, 30);
                int[] ar01 = layoutText(g, "了解", 120, footY, 2, true, 10, true);
                PlayfieldView.drawItem(g, 2, ar01[0], ar01[1], ar01[2], ar01[3]);
            }
            // customer list
        } else if (mode2 == 66) {
            int[] ar31 = layoutRanged(g, 218, 199, "客层一览", 8, 8, 21, 4, selectedIndex3, pageCount2);
            int sx2 = ar31[9] + 10;
            int sx1_2 = ar31[9] + 2;
            int sx2_3 = ar31[7] - 3;
            int sy6 = ar31[6] + 7;
            // Four rows per page, with num = page3 * 4 + i. Touch areas are added even for rows
            // past the end of the list.
            for (int i = 0; i < 4; i++) {
                int num = selectedIndex3 * 4 + i;
                PlayfieldView.drawItemFlags(g, 3, sx1_2, sy6 - 6, sx2_3 - sx1_2, 38, 0x20000 | num);
                if (num < choices2.length) {
                    Person person = state2.persons[choices2[num]];
                    state2.drawPortrait(g, sx2 + 10, sy6 + 26, 4,
                            tick / 5 * 3 % state2.sprites.sprites[4].frameCount(), person.animSet);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawText(loadUi("10,,+1"), person.title, sx2 + 30, sy6, 17);
                    g.drawText(loadUi("10,,+1"), formatYuan((long) person.startValue), ar31[7] - 10, sy6, 4);
                    sy6 += 16;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawText(loadUi("10,,+1"), "粉丝数", sx2 + 30, sy6, 17);
                    int meterRight = ar31[7] - 10 - 24;
                    state2.drawBar(g, meterRight - 60, sy6, 60, person.fans, 100, 1);
                    state2.drawNumber(g, 26, (long) person.fans, ar31[7] - 10, sy6 + 1, 0, 4);
                } else {
                    // Empty rows keep the same 16 + 16 + 6 px spacing.
                    sy6 += 16;
                }
                if (cursor == num) {
                    state2.sprites.sprites[7].draw(g, sx2 - 10, sy6, state2.sprites.animations);
                }
                sy6 += 16;
                if (i < 3) {
                    g.setColor(ArrayUtil.lineColor);
                    g.drawLine(sx1_2, sy6, sx2_3, sy6);
                    sy6 += 6;
                }
            }
            int footY = resetRow(ar31[8]);
            Person person;
            if (cursor < choices2.length) {
                person = state2.persons[choices2[cursor]];
            } else {
                person = null;
            }
            g.setColor(60, 100, 200);
            g.drawText(loadUi("10,,+1"), "世代", ar31[9] + 5, footY, 17);
            g.setColor(30, 30, 30);
            if (person != null) {
                g.drawText(loadUi("10,,+1"), DemographicTables.fullLabels[person.groupIndex()], ar31[9] + 5 + 35, footY, 17);
            }
            g.setColor(60, 100, 200);
            g.drawText(loadUi("10,,+1"), "期待", 120.0F, footY, 17);
            if (person != null) {
                int tier = person.getTier();
                // Five icons sit right-aligned 14 px apart, and the first getTier() of them use
                // frame 1. Tier 3 fills icons 0 to 2.
                for (int i = 0; i < 5; i++) {
                    int nx = ar31[7] - 5 - 13 - (5 - i - 1) * 14;
                    int fr_1 = 0;
                    if (i < tier) {
                        fr_1 = 1;
                    }
                    state2.sprites.draw(g, nx, footY - 1, 31, fr_1);
                }
            }
            // maintenance cost breakdown
        } else if (mode2 == 67) {
            int[] ar31 = layoutSimple(g, 218, 186, "维持费详细", 8, 24, 21, 4);
            int sx2 = ar31[9] + 10;
            int vertex = titleTop(ar31[6]);
            drawBox(g, ar31, choices3.size, 7, 0, -1);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("名字", ar31[9] + 10, vertex, 17);
            g.drawText("建筑", ar31[7] - 80, vertex, 4);
            g.drawText("维持费", ar31[7] - 10, vertex, 4);
            int sy6 = ar31[6] + 7;
            // Seven rows from selNo. A row with [0] == 0 is a facility: [1] is the facility index,
            // [2] the building column figure and [3] the cost. Any other row is a person: [1] is
            // the people index and [3] the cost.
            for (int i = 0; i < 7; i++) {
                int num = scrollOffset + i;
                if (num < choices3.size) {
                    int[] ar35 = (int[]) choices3.items[num];
                    if (ar35[0] == 0) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawText(loadUi("10,,+1"), state2.buildings[ar35[1]].name, sx2, sy6, 17);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawText(loadUi("10,,+1"), String.valueOf(ar35[2]), ar31[7] - 86, sy6, 4);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawText(loadUi("10,,+1"), formatYuan((long) ar35[3]), ar31[7] - 10, sy6, 4);
                    } else {
                        Person person = state2.persons[ar35[1]];
                        state2.drawPortrait(g, sx2 + 8, sy6 + 12, 1, 1, person.animSet);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawText(loadUi("10,,+1"), person.title, sx2 + 20, sy6, 17);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawText(loadUi("10,,+1"), formatYuan((long) ar35[3]), ar31[7] - 10, sy6, 4);
                    }
                    sy6 += 16;
                }
            }
            int footY = resetRow(ar31[8]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("合计", ar31[9] + 10, footY, 17);
            g.setColor(Graphics.rgb(0, 0, 0));
            // In this mode completedFlag and budget hold the footer totals.
            g.drawText(String.valueOf(completedFlag), ar31[7] - 86, footY, 4);
            g.drawText(formatYuan((long) budget), ar31[7] - 10, footY, 4);
        } else if (mode2 != 45 && mode2 != 47) {
            if (mode2 != 46 && mode2 != 48) {
                drawPanel4(g);
            } else {
                // ingredient or facility upgrade result
                int[] box = layoutSimple(g, 218, 186, mode2 == 46 ? "食材强化" : "设施强化", 8, 24, 21, 4);
                // Bounce heights in px for a level number after a level-up, one entry per frame.
                int[] bounce = {6, 8, 9, 10, 10, 9, 8, 6, 3, 0};
                Unit2 unit;
                if (mode2 == 48 && activeRecipe != null) {
                    unit = activeRecipe.getFacility();
                } else {
                    unit = null;
                }
                int titleY = titleTop(box[6]);
                g.setColor(Graphics.rgb(0, 0, 0));
                if (mode2 == 46 && dish != null) {
                    g.drawText(loadUi("10,,+1"), player.name + " + " + dataSource.name, 120.0F, titleY, 2);
                } else {
                    g.drawText(dataSource.name, 120.0F, titleY, 2);
                }
                int top = box[6] + 17;
                int buildingOffset;
                if (assetBank != null) {
                    int direction;
                    if (unit != null) {
                        direction = unit.facing;
                    } else {
                        direction = assetBank.direction;
                    }
                    int leftEdge = assetBank.getWidth(direction) - 1;
                    // Centres the building on its footprint: (rightEdge - leftEdge) * 15 - 30, so
                    // a width of 4 gives 30 px.
                    buildingOffset = (assetBank.getHeight(direction) - 1 + -leftEdge) * 30 / 2 - 30;
                } else {
                    buildingOffset = 0;
                }
                // choices3 holds header and data items in pairs. More than one pair means further
                // results follow.
                boolean hasMore = choices3.size / 2 > 1;
                // header[0] selects the view: 0 for stat changes, 1 for popularity by customer
                // group, 2 for charm. header[1] == 0 marks no change, and header[2] sets how
                // strong the message is.
                int[] header = (int[]) choices3.items[0];
                if (header[0] == 0) {
                    int[][] changes = (int[][]) choices3.items[1];
                    boolean noChange = header[1] == 0;
                    int offsetY;
                    int offsetX;
                    if (mode2 == 46 && dish != null) {
                        int rightEdge = box[9] + 100;
                        int leftEdge = box[9];
                        // Centres the art in a 100 px column at the left edge: offsetX = box[9] +
                        // 50 - 120.
                        offsetX = (rightEdge - box[9]) / 2 + leftEdge - 120;
                        offsetY = -2;
                    } else {
                        offsetY = 0;
                        offsetX = 0;
                    }
                    int baseY = top + 30;
                    if (mode2 == 46) {
                        state2.hudSheet.draw(g, offsetX + 120, baseY + offsetY, 0, 1);
                        if (dish != null) {
                            state2.drawDish(g, offsetX + 120, baseY + offsetY, dish.regionId, dish.ingredientIds, true,
                                    dish.score);
                        } else {
                            state2.drawIngredient(g, offsetX + 120, baseY + offsetY, player, -1, true, false);
                        }
                    } else {
                        // assetBank is shared, so its three live levels are saved here and
                        // written back right after drawing. Before frame 49 it is drawn with the
                        // old levels the setup kept in memo, mapped in reverse: memo[0] to level
                        // 2 and memo[2] to level 0.
                        int level2 = assetBank.getLevel(2);
                        int level1 = assetBank.getLevel(1);
                        int level0 = assetBank.getLevel(0);
                        // show the old levels until the upgrade effect starts
                        if (animFrame < 49) {
                            assetBank.setLevel(2, memo[0]);
                            assetBank.setLevel(1, memo[1]);
                            assetBank.setLevel(0, memo[2]);
                        }
                        state2.drawBuilding(g, assetBank, buildingOffset + 120, baseY, false,
                                unit != null ? unit.facing : assetBank.direction, true, null, activeRecipe, 0);
                        // The restore runs on every frame, whether or not the levels were swapped,
                        // so the old levels never stay on the building after this panel.
                        assetBank.setLevel(2, level2);
                        assetBank.setLevel(1, level1);
                        assetBank.setLevel(0, level0);
                        if (assetBank.category == 3 && animFrame >= 49) {
                            int level = activeRecipe != null ? activeRecipe.getFacility().level
                                    : assetBank.level;
                            int effectFrame = animFrame - 49;
                            // The level effect uses two animFrames per sprite frame. It stops
                            // after its last frame, or once shownLevel reaches the level.
                            if (shownLevel < level && effectFrame / 2 < state2.iconSheet.sprites[41].frameCount()) {
                                SpriteSheet sheet = ArrayUtil.sheets[assetBank.spriteId / 1000];
                                int direction;
                                if (unit != null) {
                                    direction = unit.facing;
                                } else {
                                    direction = assetBank.direction;
                                }
                                // spriteId % 1000 picks the frame. The effect is aligned to the
                                // bottom of the sprite rect, rect[1] + rect[3].
                                short[] rect = sheet.sprites[assetBank.spriteId % 1000].frameAt(direction);
                                short rectTop = rect[1];
                                int effectY = baseY + (29 - (rect[3] + rectTop));
                                int[] offset = assetBank.getOffset(direction);
                                state2.iconSheet.draw(g, buildingOffset + 120 + offset[0], effectY - 4 + offset[1], 41,
                                        effectFrame / 2);
                            }
                        }
                    }
                    // Stars fall in during frames 0 to 39 and blink from frame 29. (animFrame -
                    // 27) % 4 == 0 hides them on frames 31 and 35; frames 38 and 39 are always
                    // shown.
                    if (animFrame >= 0 && animFrame <= 39
                            && (animFrame < 29 || (animFrame - 29 + 2) % 4 != 0 || animFrame >= 38)) {
                        state2.drawStars(g, offsetX + 112,
                                Easing.ease(-10, 40, 30, animFrame, 50) + top - 8 + offsetY, dataSource.cost);
                    }
                    // From frame 42 the result mark plays once and holds its last frame. Frame 67
                    // is used for no change with no further results, 68 otherwise.
                    if (42 <= animFrame) {
                        int frame = animFrame - 42;
                        if (noChange && !hasMore) {
                            state2.sprites.draw(g, offsetX + 120, top + 40 - 4 + 12 + offsetY, 67,
                                    ArrayUtil.min(frame, state2.sprites.sprites[67].frameCount() - 1));
                        } else {
                            state2.sprites.draw(g, offsetX + 120, top + 40 + offsetY, 68,
                                    ArrayUtil.min(frame, state2.sprites.sprites[68].frameCount() - 1));
                        }
                    }
                    g.resetClip();
                    // step is negative until frame 43, and the stat timings below count from here.
                    int step = animFrame - 43;
                    if (mode2 == 46 && dish != null) {
                        // choices[0] holds the taste and price values, choices[1] the experience
                        // per stat and choices[2] the level per stat.
                        int[] values = choices[0];
                        int[] exp = choices[1];
                        int[] levels = choices[2];
                        int stat = 0;
                        int rowY = top - 6 + offsetY;
                        while (stat < exp.length) {
                            state2.sprites.draw(g, 118.0F, rowY - 2, 54, stat);
                            int meterRight = box[7] - 50;
                            state2.drawBar(g, 136, rowY + 1, meterRight - 136, exp[stat],
                                    dish.valueAt(stat, levels[stat]), 0);
                            // The pending change blinks before step 40, shown when step % 14 >= 6,
                            // and stays on after that. It disappears once drained to 0.
                            if ((step >= 40 || step % 14 >= 6) && changes[stat][0] != 0) {
                                g.setColor(changes[stat][0] < 0 ? Graphics.rgb(255, 0, 0) : Graphics.rgb(0, 0, 255));
                                String label = new StringBuilder().append(changes[stat][0] > 0 ? "+" : "")
                                        .append(changes[stat][0]).toString();
                                meterRight += 2;
                                g.drawText(label, meterRight + Easing.ease(-2, 0, 2, step - 6, 0), rowY + 1, 17);
                            }
                            // transfer pending experience one point at a time
                            if (step >= 50 && changes[stat][0] != 0 && (changes[stat][1] / 10 != 0 || step % 2 == 0)) {
                                if (changes[stat][0] > 0) {
                                    changes[stat][0]--;
                                    exp[stat]++;
                                    // Level 30 is the cap; at the cap experience keeps growing
                                    // without a level-up. A level-up resets experience to 0,
                                    // restarts this stat's bounce and pushes the new taste or
                                    // price value onto its roll list. animOffsets[0][2] and [0][3]
                                    // keep the net direction for the arrows.
                                    if (levels[stat] < 30 && exp[stat] >= dish.valueAt(stat, levels[stat])) {
                                        exp[stat] = 0;
                                        levels[stat]++;
                                        animOffsets[1][stat] = 0;
                                        if (Dish.isPositiveType(stat)) {
                                            values[0]++;
                                            animOffsets[0][2]++;
                                            rollLists[0].add(new Integer(values[0]));
                                        } else {
                                            values[1]++;
                                            animOffsets[0][3]++;
                                            rollLists[1].add(new Integer(values[1]));
                                        }
                                    }
                                } else {
                                    changes[stat][0]++;
                                    exp[stat]--;
                                    // At level 1 or lower, losing experience below 0 just clamps
                                    // it at 0. Otherwise the level drops and experience becomes
                                    // one below the new level's threshold. -1 in animOffsets[1]
                                    // means a level-down gets no bounce.
                                    if (exp[stat] < 0) {
                                        if (levels[stat] <= 1) {
                                            exp[stat] = 0;
                                        } else {
                                            levels[stat]--;
                                            exp[stat] = dish.valueAt(stat, levels[stat]) - 1;
                                            animOffsets[1][stat] = -1;
                                            if (Dish.isPositiveType(stat)) {
                                                values[0]--;
                                                animOffsets[0][2]--;
                                                rollLists[0].add(new Integer(values[0]));
                                            } else {
                                                values[1]--;
                                                animOffsets[0][3]--;
                                                rollLists[1].add(new Integer(values[1]));
                                            }
                                        }
                                    }
                                }
                            }
                            int levelY = rowY + 6;
                            // While not -1, animOffsets[1][stat] steps through bounce and stops
                            // after the last entry, so a level-up lifts the number by up to 10 px
                            // over 10 frames.
                            if (animOffsets[1][stat] != -1) {
                                levelY -= bounce[animOffsets[1][stat]];
                                if (++animOffsets[1][stat] >= bounce.length) {
                                    animOffsets[1][stat] = -1;
                                }
                            }
                            state2.sprites.drawNumber(g, box[7] - 10, levelY, 78, levels[stat], 36);
                            stat++;
                            rowY += 20;
                        }
                        // rolling taste and price values
                        for (int k = 0; k < rollLists.length; k++) {
                            // Each roll list holds the shown value first and queued values after
                            // it. While more than one value is held, the list scrolls 2 px per
                            // frame. At 14 px, one row, the head is removed and the offset returns
                            // to 0, so two entries settle to one after 7 frames.
                            ObjectList list = rollLists[k];
                            int rowTop = box[8] - 5 - 31 + k * 18;
                            g.setClip(0.0F, rowTop, 240.0F, 12.0F);
                            int scrolledY = rowTop - animOffsets[0][k];
                            if (k == 0) {
                                g.setColor(60, 100, 200);
                                g.drawText("美味度", 105.0F, rowTop, 4);
                                for (int m = 0; m < list.size; m++) {
                                    state2.drawNumber(g, 76, (long) ((Integer) list.items[m]).intValue(), 150,
                                            scrolledY + m * 14, 0, 2);
                                }
                            } else {
                                g.setColor(60, 100, 200);
                                g.drawText("价格", 93.0F, rowTop, 4);
                                boolean premium = dish.isFlagUnlocked();
                                for (int m = 0; m < list.size; m++) {
                                    state2.drawNumber(g, premium ? 39 : 80, Dish.applyBonus(((Integer) list.items[m]).intValue(), premium), 150, scrolledY + m * 14, 0, 2);
                                }
                            }
                            g.resetClip();
                            if (animOffsets[0][k] < (list.size - 1) * 14) {
                                animOffsets[0][k] += 2;
                                if (animOffsets[0][k] == 14) {
                                    animOffsets[0][k] = 0;
                                    list.removeAt(0);
                                }
                            }
                            // animOffsets[0][k + 2] is the net level change for list k. Positive
                            // draws arrow frame 0 raised 3 px, negative draws frame 1, zero draws
                            // none.
                            if (animOffsets[0][k + 2] != 0) {
                                int arrowY = animOffsets[0][k + 2] > 0 ? rowTop - 3 : rowTop;
                                state2.sprites.draw(g, 180.0F, arrowY, 34, animOffsets[0][k + 2] > 0 ? 0 : 1);
                            }
                        }
                        // completedFlag goes from 0 to 1 when the dish animation is done. With no
                        // change that is at step 7. Otherwise it is when all four stat rows have
                        // nothing pending and both roll lists are down to one value. The loop
                        // needs changes to have at least four rows.
                        if (completedFlag == 0) {
                            if (noChange) {
                                if (step >= 7) {
                                    completedFlag = 1;
                                }
                            } else {
                                boolean settled = true;
                                if (rollLists[0].size > 1 || rollLists[1].size > 1) {
                                    settled = false;
                                }
                                for (int k = 0; k < 4; k++) {
                                    if (changes[k][0] != 0) {
                                        settled = false;
                                    }
                                }
                                if (settled) {
                                    completedFlag = 1;
                                }
                            }
                        }
                    } else {
                        // Here changes[k] is {before, after}. Mode 46 lays out stats in two
                        // columns (k % 2) with 18 px rows (k / 2); mode 48 uses one column.
                        int rowTop = box[8] - 5 - 32;
                        for (int k = 0; k < changes.length; k++) {
                            String label;
                            int rowY;
                            int valueX;
                            int[] columns;
                            if (mode2 == 46) {
                                columns = state2.columnBounds(box[9] + 30, box[7] - 10, 5, k % 2, 2);
                                valueX = columns[0] + 52;
                                rowY = rowTop + k / 2 * 18;
                                g.setColor(Graphics.rgb(60, 100, 200));
                                label = Customer.tasteNames[k];
                            } else {
                                columns = state2.columnBounds(box[9] + 10, box[7] - 10, 0, 0, 1);
                                columns[0] = box[9] + 50;
                                valueX = box[7] - 50;
                                columns[1] = box[7] - 20;
                                rowY = k * 18 + rowTop;
                                // Without flags[2] the cost row is skipped, and the quality row
                                // moves up 12 px into the gap.
                                if (k == 0 && !assetBank.statVisible[2]) {
                                    continue;
                                }
                                if (k == 1 && !assetBank.statVisible[2]) {
                                    rowY -= 12;
                                }
                                g.setColor(Graphics.rgb(60, 100, 200));
                                if (k == 0) {
                                    label = "费用";
                                } else {
                                    label = "品质";
                                }
                            }
                            g.drawText(label, columns[0], rowY, 17);
                            String before = String.valueOf(changes[k][0]);
                            String after = String.valueOf(changes[k][1]);
                            // Mode 48 formats the cost as an amount. The quality values get a
                            // full-width space so they line up with it.
                            if (mode2 == 48) {
                                if (k == 0) {
                                    before = formatYuan((long) changes[k][0]);
                                    after = formatYuan((long) changes[k][1]);
                                } else {
                                    before = before + "　";
                                    after = after + "　";
                                }
                            }
                            // Before step 40 the difference blinks beside the old value. After
                            // that, the old value and the difference scroll up 1 px per step, and
                            // the new value follows from below inside a 12 px clip.
                            if (step >= 0 && changes[k][0] != changes[k][1]) {
                                String diff = String.valueOf(changes[k][1] - changes[k][0]);
                                if (changes[k][1] >= changes[k][0]) {
                                    diff = "+" + diff;
                                }
                                if (step < 40 && step % 14 >= 6) {
                                    g.setColor(changes[k][1] < changes[k][0] ? Graphics.rgb(255, 0, 0) : Graphics.rgb(0, 0, 255));
                                    g.drawText(diff, columns[1] - 18, rowY, 17);
                                }
                                if (step < 40) {
                                    g.setColor(30, 30, 30);
                                    g.drawText(before, valueX, rowY, 4);
                                } else {
                                    // scroll the old value out and the new one in
                                    int scroll = step - 40;
                                    g.setClip(0.0F, rowY, 240.0F, 12.0F);
                                    g.setColor(30, 30, 30);
                                    g.drawText(before, valueX, rowY - scroll, 4);
                                    g.setColor(changes[k][1] < changes[k][0] ? Graphics.rgb(255, 0, 0) : Graphics.rgb(0, 0, 255));
                                    g.drawText(diff, columns[1] - 18, rowY - scroll, 17);
                                    g.setColor(Graphics.rgb(30, 30, 30));
                                    g.drawText(after, valueX, ArrayUtil.max(14 - scroll, 0) + rowY, 4);
                                    g.resetClip();
                                }
                            } else {
                                g.setColor(Graphics.rgb(30, 30, 30));
                                g.drawText(before, valueX, rowY, 4);
                            }
                        }
                    }
                    int footY = resetRow(box[8]);
                    if (noChange) {
                        // The no-change message waits for step 7 without a dish, or for completedFlag
                        // 1 with one. It is shown only when no further results follow.
                        if (!hasMore && (dish == null && step >= 7 || dish != null && completedFlag == 1)) {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawText("没有效果…", 120.0F, footY, 2);
                            state2.sprites.sprites[27].reset();
                            state2.sprites.sprites[27].draw(g, box[7] - 5, box[2] - 5, state2.sprites.animations);
                        }
                    } else if (dish == null && step >= 54 || dish != null && completedFlag == 1) {
                        String subject;
                        if (mode2 == 46 && dish != null) {
                            subject = "";
                            for (int k = 0; k < changes.length; k++) {
                                if (changes[k][1] != 0) {
                                    if (subject.length() > 0) {
                                        subject = subject + localize("和");
                                    }
                                    subject = subject + localize(Dish.attributeNames[k]);
                                }
                            }
                        } else {
                            subject = "";
                            for (int k = 0; k < changes.length; k++) {
                                if (changes[k][0] != changes[k][1]) {
                                    if (subject.length() > 0) {
                                        subject = subject + localize("和");
                                    }
                                    StringBuilder builder;
                                    String name;
                                    if (mode2 == 46) {
                                        builder = new StringBuilder().append(subject);
                                        name = Dish.attributeNames[k];
                                    } else {
                                        builder = new StringBuilder().append(subject);
                                        name = k == 0 ? "费用" : "品质";
                                    }
                                    subject = builder.append(localize(name)).toString();
                                }
                            }
                        }
                        // header[2] picks the wording: 0 or less is a drop, 1 to 4 a slight rise,
                        // 5 to 8 a rise, 9 or more a big rise.
                        String message = header[2] <= 0 ? subject + localize("下降了…")
                                : header[2] <= 4 ? subject + localize("稍微上升了")
                                : header[2] <= 8 ? subject + localize("上升了!!")
                                : subject + localize("大幅上升了!!");
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawText(message, 120.0F, footY, 2);
                        state2.sprites.draw(g, box[7] - 5, box[2] - 5, 27, step - 54);
                    }
                    PlayfieldView.createDefaultItem(2);
                } else {
                    if (header[0] == 2) {
                        // charm change
                        int[] charm = (int[]) choices3.items[1];
                        state2.drawBuilding(g, assetBank, buildingOffset + 120, top + 30, false,
                                unit != null ? unit.facing : assetBank.direction, true, null, activeRecipe, 0);
                        int rowY = box[8] - 5 - 20;
                        g.setColor(Graphics.rgb(60, 100, 200));
                        g.drawText("魅力", 84.0F, rowY, 17);
                        // charm[0] is the value before and charm[1] after. The difference blinks
                        // before frame 40, then the two values scroll by up to 14 px.
                        int diff = charm[1] - charm[0];
                        if (animFrame < 40 && animFrame % 14 >= 6) {
                            String number = String.valueOf(diff);
                            String label = diff >= 0 ? "+" + number : number;
                            g.setColor(diff < 0 ? Graphics.rgb(255, 0, 0) : Graphics.rgb(0, 0, 255));
                            g.drawText(label, 166.0F, rowY, 17);
                        }
                        int scroll = ArrayUtil.max(animFrame - 40, 0);
                        g.setClip(0.0F, rowY, 240.0F, 12.0F);
                        state2.drawNumber(g, 71, (long) charm[0], 156, rowY - ArrayUtil.min(scroll, 14), 0, 4);
                        state2.drawNumber(g, 71, (long) charm[1], 156, rowY + 14 - ArrayUtil.min(scroll, 14), 0, 4);
                        g.resetClip();
                    } else if (header[0] == 1) {
                        // popularity by customer group
                        int[][] stars = (int[][]) choices3.items[1];
                        int rightEdge = box[9] + 90;
                        int centerX = box[9] + (rightEdge - box[9]) / 2;
                        int centerY = top + 55;
                        state2.hudSheet.draw(g, centerX, centerY, 0, 1);
                        if (dish != null) {
                            state2.drawDish(g, centerX, centerY, dish.regionId, dish.ingredientIds, true, dish.score);
                        } else {
                            state2.drawIngredient(g, centerX, centerY, player, -1, true, false);
                        }
                        int labelX = rightEdge + 5;
                        int group = 0;
                        int rowY = top + 19;
                        // One row per customer group, 19 px apart. Group 0 also gets the male and
                        // female headings 19 px above.
                        while (group < DemographicTables.pairIndex.length) {
                            int[] members = DemographicTables.pairIndex[group];
                            int first = members[0];
                            g.setColor(Graphics.rgb(60, 100, 200));
                            g.drawText(loadUi("10,,+1"), DemographicTables.ageLabels[first], labelX, rowY, 17);
                            for (int k = 0; k < members.length; k++) {
                                int[] column = state2.columnBounds(labelX + 29, box[7] - 10, 1, k, members.length);
                                int member = members[k];
                                int width = column[1] - column[0];
                                if (group == 0) {
                                    if (k == 0) {
                                        g.setColor(0, 0, 255);
                                        TextLayout font = loadUi("10,,+1");
                                        int columnLeft = column[0];
                                        g.drawText(font, "男性", width / 2 + columnLeft, rowY - 19, 2);
                                    } else {
                                        g.setColor(255, 0, 0);
                                        TextLayout font = loadUi("10,,+1");
                                        int columnLeft = column[0];
                                        g.drawText(font, "女性", width / 2 + columnLeft, rowY - 19, 2);
                                    }
                                }
                                g.setColor(k == 0 ? ArrayUtil.MALE_COLOR : ArrayUtil.FEMALE_COLOR);
                                g.fillRect(column[0], rowY - 3, column[1] - column[0], 18.0F);
                                int change = stars[member][1] - stars[member][0];
                                // One arrow per point of change, 12 px apart and centred. A change
                                // of -3 draws three down arrows starting 12 px left of the column
                                // centre.
                                if (animFrame < 40 && animFrame % 14 >= 6 && change != 0) {
                                    int arrow = change < 0 ? 48 : 47;
                                    int abs = Math.abs(change);
                                    int arrowX = column[0] + (column[1] - column[0]) / 2 - (abs - 1) * 6;
                                    for (int a = 0; a < abs; a++) {
                                        state2.sprites.drawNumber(g, a * 12 + arrowX, rowY, arrow, 11, 2);
                                    }
                                }
                                int scroll = ArrayUtil.max(animFrame - 40, 0);
                                g.setClip(0.0F, rowY, 240.0F, 12.0F);
                                if (scroll >= 0) {
                                    int rank = stars[member][1];
                                    // Rank 2 draws no stars. Other ranks draw
                                    // Chef.starCounts[rank] icons, 10 px apart and centred.
                                    if (rank != 2) {
                                        int starCount = Customer.tasteWeights[rank];
                                        int starIcon = Customer.tasteOffsets[rank];
                                        int starX = column[0] + (column[1] - column[0]) / 2 - 2 - (starCount - 1) * 5;
                                        for (int s = 0; s < starCount; s++) {
                                            state2.sprites.draw(g, s * 10 + starX,
                                                    rowY + 14 - ArrayUtil.min(scroll, 14), starIcon, 11);
                                        }
                                    }
                                }
                                g.resetClip();
                            }
                            group++;
                            rowY += 19;
                        }
                    }
                    int footY = resetRow(box[8]);
                    // The button appears from frame 54 for views 1 and 2. The last pair gets "了解";
                    // otherwise the label announces more results.
                    if (animFrame >= 54 && header[0] != 0) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        int[] button;
                        if (choices3.size <= 2) {
                            button = layoutText(g, "了解", 120, footY, 2, true, 10, true);
                        } else {
                            button = layoutText(g, "除此之外!!", 120, footY, 2, true, 10, true);
                        }
                        PlayfieldView.drawItem(g, 2, button[0], button[1], button[2], button[3]);
                    }
                }
            }
            // item list
        } else {
            int[] ar = layoutRanged(g, 218, 186, "物品一览", 8, 24, 21, 4, selectedIndex3, pageCount2);
            int sx2 = ar[9] + 10;
            drawBox(g, ar, choices2.length, 5, 0, 131072);
            int sy6 = titleTop(ar[6]);
            g.setColor(60, 100, 200);
            if (mode2 == 45) {
                g.drawText(loadUi("10,,+1"), localizeAndJoin("<0> 和", player.name), ar[9] + 5, sy6, 17);
            } else {
                g.drawText(loadUi("10,,+1"), localizeAndJoin("<0> 和", assetBank.name), ar[9] + 5, sy6, 17);
            }
            g.drawText(loadUi("10,,+1"), "所有", ar[7] - 10, sy6, 4);
            g.drawText(loadUi("10,,+1"), "效果", ar[7] - 55, sy6, 4);
            int right = ar[7] - 10;
            int sy5 = ar[6] + 9;
            // Five rows from selNo, and the touch ids carry the row the same way as the proposal
            // list.
            for (int row = 0; row < 5; row++) {
                int selected = scrollOffset + row;
                if (cursor == selected) {
                    int l_3;
                    if (cursor < choices2.length) {
                        l_3 = sx2 + 20;
                    } else {
                        l_3 = sx2;
                    }
                    g.setColor(ArrayUtil.selectedFillColor);
                    g.fillRect(l_3 - 1, sy5 - 1, right - l_3 + 2, 14.0F);
                }
                int l2;
                if (cursor < choices2.length) {
                    l2 = sx2 + 20;
                } else {
                    l2 = sx2;
                }
                PlayfieldView.drawItemStyled(g, 11, l2 - 1, sy5 - 1, right - l2 + 2, 14, 0x20000 | selected,
                        ButtonSkin.obtainStart(16));
                if (selected < choices2.length) {
                    Mission ite = state2.missions[choices2[selected]];
                    state2.drawStars(g, sx2, sy5 - 3, ite.cost);
                    // Rank 0 is drawn grey whether or not the row is selected.
                    if (ite.rank == 0) {
                        g.setColor(128, 128, 128);
                    } else if (cursor == selected) {
                        g.setColor(ArrayUtil.selectedTextColor);
                    } else {
                        g.setColor(ArrayUtil.normalTextColor);
                    }
                    g.drawText(loadUi("10,,+1"), ite.name, sx2 + 20, sy5, 17);
                    g.drawText(loadUi("10,,+1"), localizeWithCount("<0>个", ite.rank), ar[7] - 10, sy5, 4);
                    String grade = "？";
                    int rating = -1;
                    // The grade stays "？" until the item is used or marked done for the chef in
                    // mode 45, or stocked or unlocked at the building in mode 47.
                    if (mode2 == 45) {
                        if (player.cookCounts[ite.id] > 0 || player.done[ite.id]) {
                            rating = player.computeRating(ite);
                        }
                    } else if (mode2 == 47
                            && (assetBank.stock[ite.id] > 0 || assetBank.unlockedItems[ite.id])) {
                        rating = gradeOf(activeRecipe == null ? null : activeRecipe.getFacility(), assetBank, ite);
                    }
                    // Rating 0 is always red. On other rows, 1 is grey and higher is blue; the
                    // selected row keeps the name colour.
                    if (rating != -1) {
                        if (rating == 0) {
                            g.setColor(255, 0, 0);
                        } else if (cursor != selected) {
                            if (rating == 1) {
                                g.setColor(128, 128, 128);
                            } else {
                                g.setColor(0, 0, 255);
                            }
                        }
                        grade = Customer.ratingLabels[rating];
                    }
                    g.drawText(loadUi("10,,+1"), grade, ar[7] - 55 - 12, sy5, 2);
                }
                if (cursor == selected) {
                    state2.sprites.sprites[7].draw(g, sx2 - 10, sy5 + 6, state2.sprites.animations);
                }
                sy5 += 16;
            }
            int firstMsgY = ar[8] - 21 - 16;
            g.setColor(ArrayUtil.lineColor);
            g.drawLine(ar[9] + 2, firstMsgY, ar[7] - 3, firstMsgY);
            firstMsgY += 4;
            Mission mission = null;
            if (cursor < choices2.length) {
                mission = state2.missions[choices2[cursor]];
            }
            if (mission != null) {
                Panel.drawWrapped(loadUi("10,,+1"), g, mission.message, ar[9] + 10, firstMsgY, ar[7] - ar[9] - 20,
                        12.0F, Graphics.rgb(30, 30, 30), 4, 34);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawText(loadUi("10,,+1"), "使用回数", ar[7] - 10 - 42, firstMsgY + 16, 4);
                // The use count is the chef's cook count in mode 45 and the building stock in mode
                // 47.
                int uses = mode2 == 45 ? player.cookCounts[mission.id] : assetBank.stock[mission.id];
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawText(loadUi("10,,+1"), localizeWithCount("<0> 回", uses), ar[7] - 10, firstMsgY + 16, 4);
            }
            int footY = resetRow(ar[8]);
            g.setColor(60, 100, 200);
            g.drawText("按决定键使用", 120.0F, footY, 2);
        }
    }

    /**
     * The page index is selIdx / perPage, so selIdx 9 with 4 per page is page 2. An empty list
     * resets to page 0, and perPage must be nonzero.
     */
    private void updatePage(int total, int perPage) {
        if (total <= 0) {
            selectedIndex3 = 0;
        } else {
            selectedIndex3 = cursor / perPage;
        }
    }

    public int returnMode;
    private int subCounter;
    private Object payload;
    private int[] counts2;

    /**
     * Draws the dialog picked by mode2. Each branch reads choices2, choices3, counts and counts2
     * differently, and some branches advance animation state while drawing.
     */
    private void drawPanel4(Graphics g) {
        if (mode2 == 50) {
            int i;
            int[] box = layoutRanged(g, 218, 186, "比赛的选择", 8, 24, 21, 4, selectedIndex3, choices2.length);
            Venue venue = state2.venues[choices2[selectedIndex3]];
            drawBox(g, box, 2, 1, 0, 131072);
            g.setColor(30, 30, 30);
            g.drawText(venue.title, 120F, box[6] - 16, 2);
            if (venue.done) {
                state2.sprites.draw(g, (float) box[9], box[6] - 16 + 2, 20);
            }
            counts[venue.id]++;
            int top = box[6] + 12;
            if (scrollOffset == 0) {
                int tmpY = top + 5;
                state2.sprites.draw(g, box[9] + 10, tmpY - 1, 15);
                // Up to level 10, five icons end at x 115 (x 50 to 102). Above that, six icons 12
                // apart from x 50 carry levels up to 12.
                if (venue.level <= 10) {
                    for (i = 0; i < 5; i++) {
                        int frame = 0;
                        // Each icon covers two level points. It gets frame 1 when 2i+1 is below
                        // the level, frame 2 when equal, else frame 0, so level 5 gives frames 1,
                        // 1, 2, 0, 0.
                        if ((i * 2 + 1) < venue.level) frame = 1;
                        else if ((i * 2 + 1) == venue.level) frame = 2;
                        // Frame 0 is always drawn first as the backdrop, with the chosen frame on
                        // top.
                        state2.sprites.draw(g, 115 - ((5 - i - 1) * 13) - 13, tmpY + 11 - 13, 31, 0);
                        state2.sprites.draw(g, 115 - ((5 - i - 1) * 13) - 13, tmpY + 11 - 13, 31, frame);
                    }
                } else {
                    for (i = 0; i < 6; i++) {
                        int frame = 0;
                        if ((i * 2 + 1) < venue.level) frame = 1;
                        else if ((i * 2 + 1) == venue.level) frame = 2;
                        state2.sprites.draw(g, 63 + (i * 12) - 13, tmpY + 11 - 13, 31, 0);
                        state2.sprites.draw(g, 63 + (i * 12) - 13, tmpY + 11 - 13, 31, frame);
                    }
                }
                g.setColor(60, 100, 200);
                g.drawText("赏金", 125F, tmpY, 17);
                g.setColor(30, 30, 30);
                g.drawText(formatYuan(venue.capacity), box[7] - 10, tmpY, 4);
                tmpY += 28;
                g.setColor(60, 100, 200);
                g.drawText("审查的基准", box[9] + 15, tmpY, 17);
                tmpY += 14;
                g.setColor(ArrayUtil.lineColor);
                g.drawRect(box[9] + 10, tmpY, (box[7] - 10) - 1 - (box[9] + 10), 37 - 1);
                for (i = 0; i < venue.flavorIds.length; i++) {
                    state2.drawCharacter(g, (box[7] - 15 - 40 - 5) + (i * 20), tmpY + 4, 12, 0, venue.flavorIds[i], 0, -1);
                }
                if (venue.phase == 2) {
                    g.setColor(60, 100, 200);
                    g.drawText("已制霸本比赛", 120F, tmpY + 21, 2);
                    state2.sprites.draw(g, 120F, tmpY + 17, 85);
                } else {
                    g.drawLine(box[9] + 10, tmpY + 18, box[7] - 10, tmpY + 18);
                    g.drawLine(120F, tmpY, 120F, (tmpY + 37));
                    for (i = 0; i < 4; i++) {
                        // i % 2 picks the column and i / 2 the row, giving a 2 by 2 grid with rows
                        // 18 pixels apart.
                        int[] slot = state2.columnBounds(box[9] + 15, box[7] - 15, 5, i % 2, 2);
                        int rowY = tmpY + 4 + ((i / 2) * 18);
                        g.setColor(60, 100, 200);
                        g.drawText(TextLayout.create("10,,+1"), Dish.attributeNames[i], slot[0], rowY, 17);
                        int starsLeft = slot[0] + 24 + 5;
                        int starsX = starsLeft + (slot[1] - starsLeft) / 2 - 22;
                        for (int star = 0; star < 3; star++) {
                            int frame = 0;
                            // Lights tileIds[i] of three stars; values of 3 or more light all of
                            // them.
                            if (star < venue.tileIds[i]) frame = 1;
                            state2.sprites.draw(g, starsX + (star * 15), rowY + 1, 45, frame);
                        }
                    }
                    g.drawText(TextLayout.create("10,,+1"), venue.label, 120F, (box[8] - 18), 2);
                }
                tmpY = box[8] + 4;
                if (venue.phase != 2) {
                    // values[40] holds a venue index, or -1 when none is set. values[38] and
                    // values[39] are the month counts shown in the texts.
                    if (state2.saves.ints[40] != -1) {
                        if (state2.saves.ints[40] == venue.id) {
                            if (state2.saves.ints[38] == 0) {
                                g.setColor(60, 100, 200);
                                g.drawText(TextLayout.create("10,,+1"), "本日开展", 120F, tmpY, 2);
                            } else {
                                g.setColor(60, 100, 200);
                                g.drawText(TextLayout.create("10,,+1"), localizeWithCount("<0>个月后开展", state2.saves.ints[38]), 120F, tmpY, 2);
                            }
                        } else {
                            Venue venue2 = state2.venues[state2.saves.ints[40]];
                            g.setColor(60, 100, 200);
                            g.drawText(TextLayout.create("10,,+1"), localizeAndJoin("<0>的出场预定", venue2.title), 120F, tmpY, 2);
                        }
                    } else if (state2.saves.ints[39] == 0) {
                        // The join button is drawn grey when no staff member has state 1, but it
                        // still goes through the same layout and item calls.
                        int ready = 0;
                        for (int m = 0; m < state2.staff.size; m++) {
                            Person member = (Person) state2.staff.items[m];
                            if (member.state == 1) ready++;
                        }
                        if (ready == 0) g.setColor(128, 128, 128);
                        else g.setColor(30, 30, 30);
                        int[] button = layoutText(g, "参加", 120, tmpY, 2, true, 10, true);
                        PlayfieldView.drawItem(g, 2, button[0], button[1], button[2], button[3]);
                    } else {
                        g.setColor(60, 100, 200);
                        g.drawText(TextLayout.create("10,,+1"), localizeWithCount("<0>个月后可以参加", state2.saves.ints[39]), 120F, tmpY, 2);
                    }
                }
            } else if (scrollOffset == 1) {
                int tmpY = box[6] + 9;
                for (i = 0; i < venue.flavorIds.length; i++) {
                    Person judge = state2.persons[venue.flavorIds[i]];
                    int nameX = box[9] + 10 + 15;
                    state2.drawCharacter(g, nameX, tmpY + 19 + 8, 8, 0, judge.id, 0, -1);
                    g.setColor(30, 30, 30);
                    g.drawText(TextLayout.create("10,,+1"), judge.title, nameX + 25, tmpY + 8, 17);
                    g.setColor(60, 100, 200);
                    g.drawText(TextLayout.create("10,,+1"), Person.stages[judge.ageGroup], box[7] - 10, tmpY + 8, 4);
                    // gender 0 is drawn blue and any other value red; the same value indexes
                    // Person.genders.
                    if (judge.gender == 0) g.setColor(0, 0, 255);
                    else g.setColor(255, 0, 0);
                    g.drawText(TextLayout.create("10,,+1"), Person.genders[judge.gender], box[7] - 10 - 36, tmpY + 8, 4);
                    // Separator lines go only between judges, not after the last.
                    if (i != venue.flavorIds.length - 1) {
                        tmpY += 16 + 2 + 16;
                        g.setColor(ArrayUtil.lineColor);
                        g.drawLine(box[9], tmpY, box[7] - 1, tmpY);
                        tmpY += 7;
                    }
                }
                tmpY = box[8] + 4;
                g.setColor(60, 100, 200);
                g.drawText("根据审查员和料理的相性提高", 120F, tmpY, 2);
            }
        } else if (mode2 == 54) {
            int[] box = layoutSimple(g, 218, 156, "等级提升", 8, 24, 21, 4);
            g.setColor(Graphics.rgb(0, 0, 0));
            g.drawText(player.name, 120F, box[6] - 16, 2);
            int frameX = box[9] + (120 - box[9]) / 2 - 39;
            int top = box[6] + 10;
            state2.frameSheet.draw(g, frameX, top, 0, 0);
            int left = frameX + 2;
            int inner = top + 2;
            int shown = 0;
            // shown counts only recipes with state 1 and is the slot count for both axes
            // below.
            for (int c = 0; c < state2.recipes.length; c++) {
                if (player.hasBonus(c) && state2.recipes[c].state == 1)
                    shown++;
            }

            // Recipes are visited from the highest index down. The first one drawn takes the
            // last column and the first row, so the icons step diagonally, with the lowest index
            // bottom left.
            for (int c = state2.recipes.length - 1, drawn = 0; c >= 0; c--) {
                if (!player.hasBonus(c) || state2.recipes[c].state == 0)
                    continue;
                int[] colRange = state2.columnBounds(left + 10, left + (72 - 10), 0, (shown - drawn - 1), shown);
                int cx = colRange[0] + (colRange[1] - colRange[0]) / 2;
                int[] rowRange = state2.columnBounds(inner + 15, inner + (64 - 20), 0, drawn, shown);
                int cy = rowRange[0] + (rowRange[1] - rowRange[0]) / 2;
                if (c == 2) cx += 2;
                int[][] members = new int[2][0];
                // The member array has two rows, so player.kind must be 0 or 1; the other row
                // stays empty.
                members[player.kind] = new int[]{player.id};
                state2.drawDish(g, cx, cy, c, members, true, -1, 0, true);
                drawn++;
            }

            if (phase == 0 || phase == 1) {
                int[] frameInfo = state2.sprites.sprites[16].getFrame(0, 0);
                // Grows in, then blinks.
                if (subCounter < 15 || (subCounter - 15) / 8 % 2 == 1) {
                    // The image grows 2 pixels per tick after tick 2, up to its full height. It is
                    // trimmed equally top and bottom so it opens from the middle; e.g.
                    // blinkCounter 10 gives 16 pixels. From tick 15 on it shows only in odd 8-tick
                    // phases, e.g. 23 to 30.
                    int height = ArrayUtil.clamp((subCounter - 2) * 2, 0, frameInfo[5]);
                    if (height > 0)
                        g.drawImage(state2.sprites.animations[frameInfo[1]], left + 36 - frameInfo[4] / 2, inner + 30 + (frameInfo[5] - height) / 2, frameInfo[2], frameInfo[3] + (frameInfo[5] - height) / 2, frameInfo[4], height);
                }
            } else {
                int levelX = left + 36 - 5;
                int levelY = inner + 30;
                int level = player.stage + 1;
                // The level number rises 2 pixels per tick from 20 pixels below and settles at
                // counter 10. The 14-pixel clip hides it until it enters the row.
                int drop = ArrayUtil.max(20 - frameCounter * 2, 0);
                g.setClip(0F, levelY - 1, 240F, 14F);
                state2.sprites.draw(g, levelX, levelY + 11 + drop, 15, 0, 68);
                // From level 30 a fixed overlay replaces the drawn number.
                if (level >= 30) state2.sprites.draw(g, levelX + 15, levelY + 11 + drop, 17, 0, 66);
                else state2.drawNumber(g, 24, level, levelX + 15, levelY + 11 + drop, 0, 66);
                g.resetClip();
            }
            int animFrame = 0;
            if (phase >= 2) animFrame = (frameCounter + 18) % state2.sprites.sprites[28].frameCount();
            state2.sprites.draw(g, left - 1, inner + 64 + 6, 28, animFrame);
            state2.sprites.draw(g, left + 72 + 4, inner + 64 + 6, 28, animFrame);
            int rowY = top + 3;
            for (int attr = 0; attr < player.scores.length; attr++) {
                // State 0 parks every row at -40, outside the 14-pixel clip. State 1 moves row
                // attr from 10 - 32*(attr+1) toward 0 by 2 per tick, so row 0 starts at -22 and
                // lands at counter 11, while row 1 starts at -54 and lands at counter 27.
                int offset = phase == 0 ? -40 : phase == 1 ? ArrayUtil.min(10 - ((attr + 1) * 32) + frameCounter * 2, 0) : 0;
                g.setColor(60, 100, 200);
                g.drawText(TextLayout.create("10,,+1"), Dish.attributeNames[attr], 125F, rowY, 17);
                g.setColor(30, 30, 30);
                g.drawText(TextLayout.create("10,,+1"), String.valueOf(player.scores[attr]), box[7] - 35, rowY, 4);
                // In this mode choices2 holds one delta per attribute and needs at least
                // player.scores.length entries. A zero delta still shows as "+0".
                int delta = choices2[attr];
                String s = String.valueOf(delta);
                if (delta >= 0) s = "+" + s;
                if (delta < 0) g.setColor(255, 0, 0);
                else if (delta > 0) g.setColor(0, 0, 255);
                else g.setColor(30, 30, 30);
                g.setClip(0F, rowY - 1, 240F, 14F);
                g.drawText(TextLayout.create("10,,+1"), s, box[7] - 35 + 6, rowY + offset, 17);
                g.resetClip();
                rowY += 18;
            }

            if (phase == 2) {
                int[] button = layoutText(g, "了解", 120, (box[8] + 4), 2, true, 10, true);
                PlayfieldView.drawItem(g, 2, button[0], button[1], button[2], button[3]);
            }
        } else if (mode2 == 53) {
            int[] box = layoutSimple(g, 218, 168, "等级提升", 8, 24, 21, 4);
            g.setColor(Graphics.rgb(0, 0, 0));
            g.drawText(chef.title, 120F, box[6] - 16, 2);
            int baseX = box[9] + (120 - box[9]) / 2 - 30;
            int top = box[6] + 10;
            int chefX = baseX + 30;
            int chefY = top + 53;
            state2.sprites.draw(g, chefX, chefY, 30, 0);
            int pose;
            // In state 2 the pose flips every 2 ticks: counter 0 and 1 give 1, 2 and 3 give 0.
            if (phase == 2) pose = (frameCounter / 2 + 1) % 2;
            else pose = 1;
            if (phase == 0) {
                state2.drawCharacter(g, chefX, chefY, 7, 0, chef.id, 0, -1);
                if (frameCounter > 5) {
                    int lift = -2 - Easing.ease(0, 3, 3, frameCounter - 5, 50);
                    state2.drawEffect(g, chefX, chefY - 27 + lift, 18, 0);
                }
            } else if (phase == 1) {
                if (frameCounter < 5) state2.drawCharacter(g, chefX, chefY, 7, 0, chef.id, 0, -1);
                else if (frameCounter < 15) state2.drawCharacter(g, chefX, chefY, 81, 0, chef.id, 0, -1, 3);
                else state2.drawCharacter(g, chefX, chefY, 81, 0, chef.id, 0, -1);
            } else if (phase == 2) state2.drawCharacter(g, chefX, chefY, 81, pose, chef.id, 0, -1);
            else if (phase == 3) state2.drawCharacter(g, chefX, chefY, 81, pose, chef.id, 0, -1);
            else if (phase == 4) {
                state2.drawCharacter(g, chefX, chefY, 83, state2.frameFor(83, frameCounter), chef.id, 0, -1);
                int lift = -2 - Easing.ease(0, 3, 3, frameCounter - 5, 50);
                state2.drawEffect(g, chefX, chefY - 27 + lift, 19, 0);
            }
            if (phase == 2) {
                state2.sprites.draw(g, chefX, chefY, 30, pose + 2);
                state2.sprites.draw(g, chefX, chefY, 81, pose, 2);
            } else if (phase < 2) state2.sprites.draw(g, chefX, chefY, 30, 2);
            else if (phase == 3) {
                state2.sprites.draw(g, chefX, chefY, 30, 1);
                if (pose != -1) state2.sprites.draw(g, chefX, chefY, 81, pose, 2);
                if (frameCounter < state2.sprites.sprites[68].frameCount())
                    state2.sprites.draw(g, chefX + 5, chefY - 4, 68, frameCounter);
            } else if (phase == 4) state2.sprites.draw(g, chefX, chefY, 30, 1);
            if (choices3.size > 0) {
                // Walked from the end so that removing entry p does not shift the sparks not yet
                // visited in this pass.
                for (int p = choices3.size - 1; p >= 0; p--) {
                    int[] spark = (int[]) choices3.items[p];
                    int sparkX = (int) (ralrarex.android.math.table.Trig.cos(spark[0]) * (spark[1] + 1) * 8F) + (chefX + 6);
                    // Sine is negated because screen y grows downward, so positive angles move the
                    // spark up.
                    int sparkY = (chefY - 3) + (int) (ralrarex.android.math.table.Trig.sin(spark[0]) * (spark[1] + 1) * -8F);
                    state2.sprites.draw(g, sparkX, sparkY, 51, 0);
                    // Each draw moves the spark one step outward. The radius is (step+1)*8, so a
                    // spark is drawn at 8, 16, 24, 32 and 40 pixels and removed once its step
                    // passes 4. The speed therefore depends on how often this panel is drawn.
                    spark[1]++;
                    if (spark[1] > 4) choices3.removeAt(p);
                }

            }
            int rowY = top + 3;
            for (int stat = 0; stat < chef.counts.length; stat++) {
                g.setColor(60, 100, 200);
                g.drawText(Person.titles[stat], 125F, rowY, 17);
                g.setColor(30, 30, 30);
                g.drawText(String.valueOf(chef.counts[stat]), box[7] - 35, rowY, 4);
                // Here counts holds one delta per stat. Zero deltas are not drawn, and a nonzero
                // counts2 entry slides the text in from 4 pixels left.
                int delta = counts[stat];
                if (delta != 0) {
                    String s = String.valueOf(delta);
                    if (delta > 0) s = "+" + s;
                    if (delta < 0) g.setColor(255, 0, 0);
                    else if (delta > 0) g.setColor(0, 0, 255);
                    else g.setColor(30, 30, 30);
                    int deltaX = box[7] - 35 + 6;
                    if (counts2[stat] != 0)
                        deltaX += Easing.ease(-4, 0, 2, counts2[stat] - 1, 50);
                    g.drawText(s, deltaX, rowY, 17);
                }
                rowY += 18;
            }

            if (phase == 3 || phase == 4) {
                int salaryY = box[8] - 18;
                int slide = 0;
                // The salary line slides down from 14 pixels above and reaches its place at
                // counter 7; the clip hides what is above the row.
                if (phase == 3) slide = ArrayUtil.min(frameCounter * 2 - 14, 0);
                g.setClip(0F, salaryY - 1, 240F, 14F);
                g.setColor(30, 30, 30);
                String before = formatYuan(chef.startValue);
                // The last entry of choices2 is the salary change added to the current salary.
                String after = formatYuan(chef.startValue + choices2[choices2.length - 1]);
                g.drawText(localizeAndJoin("月薪 <0> \u2192 <1>", before + "\t" + after), 120F, salaryY + slide, 2);
                g.resetClip();
            } else {
                g.setColor(60, 100, 200);
                g.drawText(localizeWithCount("修行累积着 达到了 Lv.<0>", chef.step + 1), 120F, rowY, 2);
            }
            if (phase == 4) {
                int[] button = layoutText(g, "了解", 120, (box[8] + 4), 2, true, 10, true);
                PlayfieldView.drawItem(g, 2, button[0], button[1], button[2], button[3]);
            }
        } else if (mode2 == 55) {
            int[] box = layoutSimple(g, 218, 154, "推荐菜单料理", 8, 24, 21, 4);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("以下料理会优先制作", 120F, (box[6] - 16), 2);
            int cellY = box[6] + 10;
            int gap;
            if (choices2.length == 2) gap = 12;
            else gap = 2;
            // Each cell gets an equal share of the inner width less the gaps, capped at 78 wide
            // and 70 high. E.g. an inner width of 198 with three cells gives 186/3 - 4 = 58.
            int cellW = ((box[10] - 12) / choices2.length) - ((choices2.length - 1) * gap);
            cellW = ArrayUtil.min(cellW, 78);
            int cellH = ArrayUtil.min(cellW, 70);
            // Centres the row of cells and gaps on x 120.
            int cellX = 120 - (((cellW * choices2.length) + ((choices2.length - 1) * gap)) / 2);
            int cursorX = -1;
            for (int c = 0; c < choices2.length; c++) {
                state2.drawPanel(g, cellX, cellY, cellX + cellW - 1, cellY + cellH - 1);
                if (cursor == c) {
                    g.setBlend(1, 128, 128);
                    g.setColor(0, 255, 255);
                    g.fillRect(cellX + 3, cellY + 3, cellW - 3 - 3, cellH - 3 - 3);
                    g.setBlend(0, 255, 0);
                }
                PlayfieldView.drawItemFlags(g, 3, cellX + 3, cellY + 3, cellW - 3 - 3, cellH - 3 - 3, 0x20000 | c);
                Dish dish = state2.featured[choices2[c]];
                g.setClip(cellX + 3, cellY + 3, cellW - 3 - 3, cellH - 3 - 3);
                // Centres a 78 by 70 dish on the cell. In smaller cells the offset turns negative
                // and the clip above trims the overflow.
                int[] origin = new int[]{cellX + (cellW - 78) / 2, cellY + (cellH - 70) / 2};
                if (dish != null)
                    state2.drawDish(g, origin[0], origin[1], dish.regionId, dish.ingredientIds, false, dish.score);
                if (cursor == c) cursorX = cellX;
                g.resetClip();
                if (dish != null && dish.isFlagUnlocked())
                    state2.sprites.draw(g, cellX + 1, cellY + 1, 62);
                cellX += cellW + gap;
            }

            // cursorX stays -1 only when cursor matches no cell. In that case choices2[cursor]
            // below would throw, so cursor must index choices2.
            state2.sprites.draw(g, cursorX + cellW + 2, cellY + 20, 6);
            int textY = box[8] + 4;
            g.setColor(30, 30, 30);
            // An entry of -1 shows no text. A valid index whose dish is still null shows the
            // prompt to set one.
            if (choices2[cursor] != -1) {
                Dish selected = state2.featured[choices2[cursor]];
                if (selected == null) g.drawText("按决定键进行设定", 120F, textY, 2);
                else {
                    g.drawText(TextLayout.create("10,,+1"), selected.name, box[9] + (box[7] - 118 - box[9]) / 2, textY, 2);
                    g.setColor(60, 100, 200);
                    g.drawText(TextLayout.create("10,,+1"), "美味度", box[7] - 68, textY, 4);
                    state2.drawNumber(g, 76, selected.positiveCount, box[7] - 46, textY, 0, 4);
                    int bonus = selected.getBonusScore();
                    state2.drawNumber(g, selected.isFlagUnlocked() ? 39 : 80, bonus, box[7], (textY + 1), 0, 4);
                }
            }
        } else if (mode2 == 70) {
            int[] box = layoutSimple(g, 218, 186, "品质排行榜", 8, 24, 21, 4);
            int left = box[9] + 10;
            int titleY = box[6] - 16;
            drawBox(g, box, choices3.size, 7, 0, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("高品质设施TOP10", 120F, titleY, 2);
            int rowY = box[6] + 7;
            for (int row = 0; row < 7; row++) {
                int index = scrollOffset + row;
                // Only seven rows from scrollOffset are shown; indexes past the end of the list
                // are skipped.
                if (index >= choices3.size) continue;
                Unit2 unit2 = (Unit2) choices3.items[index];
                String s = unit2.type.name;
                if (cursor == index) {
                    g.setColor(ArrayUtil.selectedFillColor);
                    g.fillRect((left - 1), (rowY - 1), (box[7] - 10 - left + 1), 14F);
                }
                PlayfieldView.drawItemFlags(g, 11, left - 1, (rowY - 1), (box[7] - 10 - left + 1), 14, 0x20000 | index);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawText(TextLayout.create("10,,+1"), localizeWithCount("<0>位", index + 1), left, rowY, 17);
                g.setColor(cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                g.drawText(TextLayout.create("10,,+1"), s, left + 24, rowY, 17);
                // Tile coordinates are padded to two places and passed tab-separated, one per
                // placeholder.
                g.drawText(TextLayout.create("10,,+1"), localizeAndJoin("(<0>,<1>)", pad(unit2.tile.x, 2) + "\t" + pad(unit2.tile.y, 2)), (box[7] - 10 - 40), rowY, 4);
                int damage = unit2.getDamage(1);
                // A damage of 0 is shown as "--".
                if (damage == 0) g.drawText(TextLayout.create("10,,+1"), "--", box[7] - 10, rowY, 4);
                else state2.drawLabeledValue(g, 24, "", damage, "", box[7] - 10, rowY - 1, 0, 4);
                if (cursor == index) state2.sprites.sprites[7].draw(g, left - 10, rowY + 6, state2.sprites.animations);
                rowY += 16;
            }

            int hintY = box[8] + 4;
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("按决定键向此设施移动", 120F, hintY, 2);
        } else if (mode2 == 72) {
            // Only the field matching mode is assigned here. The others keep the values they
            // already hold, and every non-null one is drawn below. A mode matching none leaves
            // width and height at 0.
            int height = 0;
            int width = 0;
            if (returnMode == 27) {
                player = (Customer) payload;
                height = 166;
                width = 218;
            }
            if (returnMode == 24) {
                dish = (Dish) payload;
                height = 170;
                width = 218;
            }
            if (returnMode == 42) {
                dataSource = (Mission) payload;
                width = 218;
                height = 186;
            }
            if (returnMode == 45 || returnMode == 47) {
                dataSource = (Mission) payload;
                width = 218;
                height = 186;
            }
            if (returnMode == 59) {
                width = 218;
                height = 164;
                shop = (Recipe) payload;
            }
            int[] box = layoutSimple(g, width, height, "Description", 8, 24, 21, 4);
            g.getFont().stringWidth(fields[0]);
            g.setColor(30, 30, 30);
            g.drawText(fields[0], 120F, (box[6] - 16), 2);
            if (player != null) {
                state2.drawIngredient(g, box[9], (box[6] - 16) - 1, player, player.rank, true, false);
            }
            if (dish != null) {
                state2.sprites.draw(g, box[9], (box[6] - 16) - 1, 50, 0);
                state2.sprites.draw(g, box[9] + 8, (box[6] - 16 - 1) + 10, 9, Dish.levelOf(dish.negativeCount));
                state2.drawDish(g, box[9], (box[6] - 16) - 1, dish.regionId, dish.ingredientIds, false);
            }
            if (dataSource != null) {
                state2.drawStars(g, box[9], (box[6] - 16) - 3, dataSource.cost);
            }
            if (shop != null) {
                state2.sprites.draw(g, (box[7] - 10) - 24, box[6] - 16, 77, shop.id, 4);
            }
            // fields[1] is laid out inside the box, inset 10 pixels on each side.
            Panel.drawWrapped(g, fields[1], box[9] + 10, box[6] + 10, box[10] - 20, box[11] - 20, Graphics.rgb(7, 7, 7), 4);
            int buttonY = box[8] + 4;
            g.setColor(30, 30, 30);
            layoutText(g, "了解", 120, buttonY, 2, true, 10, true);
            PlayfieldView.createDefaultItem(2);
        }
    }

    // Appends one (value0, value1) pair to cellRanges.
    private void addPair(int value0, int value1) {
        // A null array is treated as empty. Each call copies the whole array into one a slot
        // longer, so n appends cost O(n²) copying.
        if (cellRanges == null)
            cellRanges = new int[0][];
        int[][] pairs = new int[cellRanges.length + 1][];
        if (cellRanges.length > 0)
            System.arraycopy(cellRanges, 0, pairs, 0, cellRanges.length);
        pairs[pairs.length - 1] = new int[]{value0, value1};
        cellRanges = pairs;
    }

/**
 * Each screen mode, keyed by mode2, prepares its lists, slots and texts in update. Map-switch
 * input is handled for mode 18, and grouped parameters are read through getParam.
 */

    /**
     * Eleven price factors in hundredths, matched by index to the figures gathered in mode 13.
     */

    /**
     * Ends of the two subtotal groups. The sums stop 2 before each end, so they cover slots 0 to 3
     * and slots 0 to 8.
     */











    private long[] amountsA;




    private boolean active;

    private float fadeAlpha;






    private int[] memo;
















    private int cursor3 = 0;






    @Override
    public final boolean update() {
        super.update();
        // These resets run for every mode, and branches below may override them. Mode 69 sets
        // frameCounter to 20, and modes 31 to 34 set detailCount to 4.
        this.detailCount = -1;
        this.frameCounter = 0;
        this.fadeAlpha = 0.0F;
        ObjectList list = new ObjectList();
        if (mode2 == 2) {
            this.cellRanges = null;
            addPair(11, 1);
            addPair(12, 1);

            if (state2.hasOption(1)) {
                addPair(20, 1);
            }
            if (state2.hasOption(64)) {
                addPair(18, 1);
            }
            addPair(26, 1);
            addPair(10, 1);
            addPair(0, 1);
            this.completedFlag = 0;
            choices3 = new ObjectList();
            ObjectList entries = new ObjectList();
            for (int i = 0; i < state2.menus.length; i++) {
                for (int j = 0; j < state2.menus[i].size; j++) {
                    Dish item = ((Dish) state2.menus[i].items[j]);
                    // Each row is {index into choices3, dish id, count}. Dishes from the groups
                    // start at count 0, so they are listed even when none are placed.
                    entries.add(new int[] { choices3.size, item.rank, 0 });
                    choices3.add(item);
                }
            }

            ObjectList plates = state2.map.getEntities();
            // Every placed entity adds 1 to the first row with its dish id. A dish that is
            // in no group gets a new row with count 1.
            for (int k = 0; k < plates.size; k++) {
                Entity e = (Entity) plates.items[k];
                Dish d = e.data;
                boolean found = false;
                for (int l = 0; l < entries.size; l++) {
                    int[] row = (int[]) entries.items[l];
                    if (row[1] == e.data.rank) {
                        found = true;
                        ++row[2];
                        break;
                    }
                }
                if (!found) {
                    entries.add(new int[] { choices3.size, d.rank, 1 });
                    choices3.add(d);
                }
            }

            int[][] entryArray = new int[entries.size][];
            Dish[] dishArray = new Dish[choices3.size];
            // entries and choices3 always grow together, so both arrays have the same length and
            // row i refers to dish i.
            for (int i = 0; i < entryArray.length; i++) {
                entryArray[i] = (int[]) entries.items[i];
                dishArray[i] = ((Dish) choices3.items[i]);
            }

            this.slotGrid = new int[2][entryArray.length][];
            for (int i = 0; i < slotGrid.length; i++) {
                // Both orderings share the same row arrays; only the outer arrays are separate. A
                // change to a row's count therefore shows in both.
                int[][] arr = new int[entryArray.length][];
                for (int j = 0; j < entryArray.length; j++)
                    arr[j] = entryArray[j];
                // 冒泡排序，降序
                for (int j = 0; j < arr.length - 1; j++) {
                    for (int k = arr.length - 1; k > j; k--) {
                        int v1, v2;
                        // Grid 0 orders by the dish's first rating, grid 1 by placed count. Swaps
                        // happen only on strictly less, so ties keep their discovery order.
                        if (i == 0) {
                            v1 = dishArray[arr[k - 1][0]].attributeLevels[0];
                            v2 = dishArray[arr[k + 0][0]].attributeLevels[0];
                        } else {
                            v1 = arr[k - 1][2];
                            v2 = arr[k + 0][2];
                        }
                        if (v1 < v2) {
                            int[] tmp = arr[k];
                            arr[k] = arr[k - 1];
                            arr[k - 1] = tmp;
                        }
                    }
                }
                slotGrid[i] = arr;
            }
        } else if (mode2 == 3) {
            addPair(16, 1);
            int count = 0;
            for (int i = 0; i < state2.venues.length; i++) {
                if (state2.venues[i].phase != 0) {
                    count++;
                }
            }
            // Entry 15 is enabled only when some venue is open (phase not 0). Entry 21 is
            // enabled only when the cook queue is non-empty.
            addPair(15, count > 0 ? 1 : 0);
            addPair(21, state2.staff.size > 0 ? 1 : 0);
            addPair(14, 1);
            addPair(19, state2.heldItemIds().length > 0 ? 1 : 0);
        } else if (mode2 == 4) {
            addPair(23, 1);
            addPair(22, 1);
            addPair(13, 1);
            addPair(17, 1);
        } else if (mode2 == 5) {
            addPair(1, 1);
            addPair(2, 1);
            addPair(3, 1);
            addPair(4, 1);
            addPair(9, 1);
        } else if (mode2 == 6) {
            // Event categories 0, 2, 3 and 4 map in order to entries 27 to 30. Each entry is
            // enabled only when its category has an event with status 1, and choices[i] holds
            // those event indices.
            int[] arr = { 0, 2, 3, 4 };
            choices = new int[arr.length][];
            for (int i = 0; i < choices.length; i++) {
                int c = arr[i];
                ObjectList l = new ObjectList();
                for (int j = 0; j < state2.events.length; j++) {
                    Event event = state2.events[j];
                    if (event.phase == 1 && event.category == c) {
                        l.add(new Integer(j));
                    }
                }
                choices[i] = ArrayUtil.toIntArray(l);
            }
            addPair(27, choices[0].length > 0 ? 1 : 0);
            addPair(28, choices[1].length > 0 ? 1 : 0);
            addPair(29, choices[2].length > 0 ? 1 : 0);
            addPair(30, choices[3].length > 0 ? 1 : 0);
        } else if (mode2 == 69) {
            if (dish.isValid()) {
                addPair(25, 1);
                addPair(24, 1);
            } else {
                addPair(25, 0);
                addPair(24, 0);
            }
            this.baseX = 0;
            // This places the panel above the bottom edge of the 240-high area that render centres.
            // With 2 rows: 240 - (2 * 25 + 3) - 14 = 173. cellRanges must already be set here, since
            // mode 2 sets it to null.
            this.baseY = 240 - (this.cellRanges.length * 25 + 3) - 14;
            this.frameCounter = 20;
        } else if (mode2 == 9) {
            panel = new Panel();
            if (isCompact()) {
                panel.setSize(146.0F, 124.0F);
                panel.setColumns(6);
            } else {
                panel.setSize(186.0F, 124.0F);
                panel.setColumns(8);
                panel.setSpacing(10);
            }
            panel.setColor(Graphics.rgb(30, 30, 30));
            panel.setText(state2.manualLines[selectedIndex3]);
            panel.layout();
        } else if (mode2 == 8) {
            this.completedFlag = state2.saves.ints[10];
            this.budget = state2.saves.ints[16];
        } else if (mode2 == 10) {
            // 游戏保存
            resetHelp("游戏保存中", "");
        } else if (mode2 == 11) {

        } else if (mode2 == 13) {
            // p holds 11 raw figures. amountsA holds each figure scaled by prices, and slots 5 and
            // 10 are then replaced by subtotals.
            long[] p = new long[11];
            labels = new String[11];

            amountsA = new long[11];
            amountsB = new long[11];

            p[0] = state2.saves.longs[0];
            p[1] = state2.saves.ints[45];
            for (int i = 0; i < state2.venues.length; i++) {
                if (state2.venues[i].phase == 2) {
                    ++p[2];
                }
            }
            p[3] = state2.points;
            p[9] = state2.saves.longs[3];
            // 最高美味: the dish of the two menus with the highest taste.
            for (int m = 0; m < state2.menus.length; m++) {
                for (int i = 0; i < state2.menus[m].size; i++) {
                    if (dish == null || ((Dish) state2.menus[m].items[i]).positiveCount > dish.positiveCount)
                        dish = (Dish) state2.menus[m].items[i];
                }
            }
            p[7] = dish.positiveCount;
            for (int i = 0; i < state2.persons.length; ++i) {
                if (state2.persons[i].hasFlag(8) && state2.persons[i].state == 1) {
                    ++p[8];
                }
            }

            for (int i = 0; i < state2.customers.length; i++) {
                if (state2.customers[i].phase == 1)
                    ++p[4];
            }

            Unit2 h = null;
            for (int i = 0; i < state2.buildings.length; i++) {
                if (state2.buildings[i] == null)
                    continue;
                Building b = state2.buildings[i];
                if (!b.hasFlag(512))
                    continue;
                for (int j = 0; j < state2.map.layers[b.id].size; j++) {
                    Unit2 u = (Unit2) state2.map.layers[b.id].items[j];
                    // Only units with cooldown at most 0 count. A unit must beat the current best
                    // strictly, so on a tie the first one found is kept.
                    if (u.turnsLeft > 0 || h != null && h.getDamage(1) >= u.getDamage(1))
                        continue;
                    h = u;
                }
            }
            // When no such unit exists, activeRecipe and p[6] stay as they were.
            if (h != null) {
                this.activeRecipe = h.tile;
                p[6] = h.getDamage(1);
            }

            for (int i = 0; i < p.length; i++) {
                // prices are in hundredths, and the product is computed as long. The division
                // truncates: 7 * 3000 / 100 = 210, while p[0] * 1 / 100 drops anything below 100.
                amountsA[i] = p[i] * prices[i] / 100L;
            }

            // groupEnds[0] - 1 = 5, so the first subtotal sums slots 0 to 4.
            for (int i = 0; i < groupEnds[0] - 1; i++) {
                p[5] += amountsA[i];
            }
            amountsA[5] = p[5];
            // This sums slots 5 to 9: the first subtotal, which must already stand in slot 5, and
            // the second group.
            for (int i = groupEnds[0] - 1; i < groupEnds[1] - 1; i++) {
                p[10] += amountsA[i];
            }
            amountsA[10] = p[10];

            for (int i = 0; i < amountsA.length; i++) {
                // Only the first figure is formatted as money; the rest are formatted as plain
                // numbers.
                if (i == 0) {
                    labels[i] = StringUtil.replace(statLabels[i], "<0>", formatYuan(p[i]));
                } else {
                    labels[i] = StringUtil.replace(statLabels[i], "<0>", formatGrouped(p[i]));
                }
            }
        } else if (mode2 == 7) {
            buttons = new SpriteSheet[5];
            loadImage(0);
        } else if (mode2 == 16) {
            addPair(6, 1);
            addPair(7, 1);
            addPair(8, 1);
        } else if (mode2 == 18) {
            ObjectList[] categories = new ObjectList[3];
            for (int i = 0; i < categories.length; ++i) {
                categories[i] = new ObjectList();
            }
            for (int i = 0; i < state2.buildings.length; i++) {
                if (state2.buildings[i] == null)
                    continue;
                if (state2.buildings[i].area != 1) {
                    continue;
                }
                Building b = state2.buildings[i];
                if (!b.hasFlag(2048)) {
                    continue;
                }
                // Negative pages fall into page 0. A page above 2 would index past the three
                // lists and throw.
                int pos = ArrayUtil.max(b.page, 0);
                categories[pos].add(new Integer(i));
            }
            // 冒泡排序，升序
            for (int i = 0; i < categories.length; ++i) {
                ObjectList ids = categories[i];
                // Bubble sort is stable, so sites with equal order keep their index order.
                for (int j = 0; j < ids.size - 1; ++j) {
                    for (int k = ids.size - 1; k > j; --k) {
                        if (state2.buildings[((Integer) ids.items[k - 1]).intValue()].order > state2.buildings[((Integer) ids.items[k])
                                .intValue()].order) {
                            Object o = ids.items[k];
                            ids.items[k] = ids.items[k - 1];
                            ids.items[k - 1] = o;
                        }
                    }
                }
            }

            boolean DEBUG = BitUtil.isSet(state2.saves.ints[7], 8);
            this.layouts = new int[3][][];
            for (int i = 0; i < categories.length; ++i) {
                // Category 0 reserves leading rows: one normally, two when DEBUG is set.
                int k = 0;
                if (i == 0) {
                    if (DEBUG) {
                        k = 2;
                    } else {
                        k = 1;
                    }
                }
                this.layouts[i] = new int[categories[i].size + k][];
                for (int j = 0; j < categories[i].size; ++j) {
                    int id = ((Integer) categories[i].items[j]).intValue();
                    // Each site row is {stock count, site index}. The marker rows built below hold only
                    // {-1} or {-2}.
                    layouts[i][j + k] = new int[] { state2.buildings[id].count, id };
                }
            }
            // The reserved rows are filled so the first site comes first. With DEBUG the order is
            // first site, -1, second site, -2, then the rest. Otherwise it is first site, -1, then
            // the rest. Category 0 needs at least one site, or two with DEBUG, or the copy reads
            // past the array.
            if (DEBUG) {
                layouts[0][0] = layouts[0][2];
                layouts[0][1] = new int[] { -1 };
                layouts[0][2] = layouts[0][3];
                layouts[0][3] = new int[] { -2 };

            } else {
                layouts[0][0] = layouts[0][1];
                layouts[0][1] = new int[] { -1 };
            }
            mapIndex = 0;
            if (!state2.hasFlag(162)) {
                state2.setFlag(162);
            }
        } else if (mode2 == 19) {
            ObjectList indices = new ObjectList();
            indices.add(new Integer(0));
            indices.add(new Integer(1));
            this.categoryIds = ArrayUtil.toIntArray(indices);

            ObjectList l = new ObjectList();
            for (int i = 0; i < state2.staff.size; i++) {
                Person m = (Person) state2.staff.items[i];
                l.add(new Integer(m.id));
            }
            this.choices2 = ArrayUtil.toIntArray(l);
        } else if (mode2 == 21) {
            this.choices2 = new int[state2.staff.size];
            for (int i = 0; i < choices2.length; i++) {
                Person m = (Person) state2.staff.items[i];
                choices2[i] = m.id;
            }
        } else if (mode2 == 63) {
            this.choices2 = new int[state2.staff.size];
            for (int i = 0; i < choices2.length; i++) {
                Person m = (Person) state2.staff.items[i];
                choices2[i] = m.id;
            }
        } else if (mode2 == 20) {

            // This sorts the ids left in choices2 by an earlier mode, highest level first.
            // Persons hired before get 100000000 added, so they lead as long as levels stay below that.
            for (int i = 0; i < choices2.length - 1; ++i) {
                for (int j = choices2.length - 1; j > i; --j) {
                    int v1 = state2.persons[choices2[j - 1]].step;
                    if (state2.persons[choices2[j - 1]].wasActivated) {
                        // 标记位
                        v1 += 100000000;
                    }
                    int v2 = state2.persons[choices2[j]].step;
                    if (state2.persons[choices2[j]].wasActivated) {
                        // 标记位
                        v2 += 100000000;
                    }
                    if (v1 < v2) {
                        int o = choices2[j];
                        choices2[j] = choices2[j - 1];
                        choices2[j - 1] = o;
                    }
                }
            }
            this.counts = new int[state2.persons.length];
        } else if (mode2 == 52) {
            this.choices2 = new int[state2.staff.size];
            for (int i = 0; i < choices2.length; i++) {
                Person m = (Person) state2.staff.items[i];
                choices2[i] = m.id;
            }
        } else if (mode2 == 22) {
            // When a recipe is active, its building replaces assetBank. Otherwise assetBank must
            // already be set, or reading its level below throws.
            if (activeRecipe != null)
                this.assetBank = activeRecipe.getBuilding();

            cursor3 = this.assetBank.level * 100;
            bonus = 0;
            // Type 4 uses slot 1 only. A building with flag 256 that is upgraded gets slots 0 and
            // 2, and any other building gets slot 0.
            if (this.assetBank.type == 4) {
                this.categoryIds = new int[] { 1 };
            } else if (this.assetBank.hasFlag(256) && this.assetBank.isUpgraded()) {
                this.categoryIds = new int[] { 0, 2 };
            } else {
                this.categoryIds = new int[] { 0 };
            }

            if (activeRecipe != null) {
                this.assetBank = activeRecipe.getBuilding();
                cursor3 = activeRecipe.getFacility().level;
            } else {
                cursor3 = ArrayUtil.max(this.assetBank.level, 0);
            }
            // The item is active in three cases: there is no recipe; the recipe lacks flag 1024 or
            // is locked; or a blocker sits on its tile inside the area around the first type-18
            // unit.
            active = activeRecipe == null;
            if (activeRecipe != null && (!activeRecipe.hasFlag(1024) || activeRecipe.isFixed())) {
                active = true;
            } else if (activeRecipe != null &&
                    state2.map.layers[18].size > 0) {
                Unit2 p = (Unit2) state2.map.layers[18].items[0];
                GridPosition[][] positions = state2.map.buildPathMap(p.tile.x, p.tile.y);
                Tile recipe = activeRecipe;
                Tile t = state2.map.findAccessTile(positions, recipe.x, recipe.y);
                if (t == null) {
                    // When the area has no matching tile, the recipe's own position is used.
                    t = recipe;
                }
                if (state2.nodeAt(positions, t.x, t.y, 0) != null) {
                    active = true;
                }
            }
        } else if (mode2 == 28) {
            this.categoryIds = new int[] { 2 };
            completedFlag = 0;
            // In this mode completedFlag counts the type-27 units with no cooldown left.
            for (int i = 0; i < state2.map.layers[27].size; i++) {
                if (((Unit2) state2.map.layers[27].items[i]).turnsLeft <= 0)
                    completedFlag++;
            }
            // The cursor goes to the first person marked 1 in counts, and the list is set up for
            // that person. counts must have been created by an earlier mode.
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 1) {
                    cursor = i;
                    adjustScroll(choices2.length, 5, cursor);
                    break;
                }
            }
            // The two hints need exactly one ready unit and at least two choices. Setting stats
            // value 84 first means they are shown only once.
            if (completedFlag == 1 && choices2.length >= 2
                    && state2.saves.ints[84] == 0) {
                state2.saves.ints[84] = 1;
                switchTo(createWithKey(0, "因为厨师增加，\n可以变更开发者了。", null));
                switchTo(createWithKey(0, "选择参加状态的厨师，解除后就可以选择其他厨师了。", null));
            }
        } else if (mode2 == 30) {
            this.categoryIds = new int[] { 0, 1, 2 };
            this.counts = new int[state2.menus[0].size];
            this.choices3 = new ObjectList();
            for (int i = 0; i < state2.menus[0].size; i++) {
                choices3.add(state2.menus[0].items[i]);
            }
        } else if (mode2 == 29) {
            dish.isRare = true;
            dish.cooldown = 1200;
            dish.updateTier();
            this.choices3 = new ObjectList();
            this.choices3.add(dish);
            this.categoryIds = new int[] { 0, 1, 2 };
        } else if (mode2 == 25) {
            this.categoryIds = new int[] { 0, 1, 2 };
        } else if (mode2 == 71) {
            this.categoryIds = new int[] { 0, 1, 2 };
            this.choices3 = new ObjectList();
            this.choices3.add(ArrayUtil.bestDish());
        } else if (mode2 == 24) {
            this.categoryIds = new int[] { 0, 1, 2 };
        } else if (mode2 == 26) {
            this.categoryIds = new int[] { 1, 2 };
        } else if (mode2 == 33 || mode2 == 32 || mode2 == 31 || mode2 == 34) {
            this.buttons = new SpriteSheet[5];
            if (mode2 == 31) {
                this.ids = new int[] { 4 };
            } else {
                this.ids = new int[] { 2 };
            }
            loadImage(0);
            this.detailCount = 4;
        } else if (mode2 == 37) {
            this.choices3 = new ObjectList();
            // There is one cell per guest slot of the shop, all set to -1. Only the first cell is
            // overwritten, with each candidate in turn.
            int[][] guestIDs = { new int[shop.mainSlots[1]], new int[shop.subSlots[1]] };
            ArrayUtil.fill(guestIDs, -1);

            for (int i = 0; i < state2.customers.length; i++) {
                Customer c = state2.customers[i];
                if (c.kind == 1 || c.phase != 1 || !c.hasBonus(shop.id)) {
                    continue;
                }
                guestIDs[0][0] = c.id;
                Dish d = Dish.create(shop.id, guestIDs);
                choices3.add(d);
            }
            // Seven dishes fit on a page, rounded up. Fifteen dishes give (15 + 6) / 7 = 3 pages,
            // and no dishes give 0.
            this.pageCount2 = (choices3.size + 7 - 1) / 7;
            this.categoryIds = new int[] { 3, 0, 1, 2 };

            ObjectList l = new ObjectList();
            for (int i = 0; i < state2.staff.size; i++) {
                Person p = (Person) state2.staff.items[i];
                if (p.state == 2) {
                    continue;
                }
                l.add(new Integer(p.id));
            }
            // Cooks not in status 2 are sorted by skill 1, highest first, then cut to the number
            // of ready type-27 units. The wage therefore covers only those cooks: 5 cooks with 3
            // ready units keep the top 3.
            for (int i = 0; i < l.size - 1; i++) {
                for (int j = l.size - 1; j > i; j--) {
                    Person p1 = state2.persons[((Integer) l.items[j - 1]).intValue()];
                    Person p2 = state2.persons[((Integer) l.items[j]).intValue()];
                    if (p1.counts[1] < p2.counts[1])
                        ArrayUtil.swap(l, j - 1, j);

                }
            }
            int n = 0;
            for (int i = 0; i < state2.map.layers[27].size; i++)
                if (((Unit2) state2.map.layers[27].items[i]).turnsLeft <= 0)
                    ++n;
            // 只保留可用人数
            while (n < l.size)
                l.removeAt(l.size - 1);
            this.budget = state2.calcWage(l);

            if (!state2.hasFlag(138)) {
                state2.setFlag(138);
            }
        } else if (mode2 == 38) {
            this.categoryIds = new int[] { 0, 1 };
        } else if (mode2 == 39) {
            this.choices3 = new ObjectList();
            int n = 0;
            for (int i = 0; i < state2.map.layers[27].size; i++) {
                if (((Unit2) state2.map.layers[27].items[i]).turnsLeft <= 0)
                    ++n;
            }
            ObjectList l1 = new ObjectList();
            for (int i = 0; i < state2.staff.size; i++) {
                Person p = (Person) state2.staff.items[i];
                if (p.state != 1) {
                    continue;
                }
                l1.add(p);
            }
            Person[] l = new Person[l1.size];
            for (int i = 0; i < l1.size; i++) {
                l[i] = (Person) l1.items[i];
            }

            for (int i = 0; i < l.length - 1; i++) {
                for (int j = l.length - 1; j > i; j--) {
                    int v1 = l[j - 1].counts[1];

                    // Persons whose id matches stats value 80 or 81 get 1000 added, so they sort
                    // first while skill stays below 1000.
                    if (l[j - 1].id == state2.saves.ints[80] ||
                            l[j - 1].id == state2.saves.ints[81]) {
                        v1 += 1000;
                    }
                    int v2 = l[j].counts[1];

                    if (l[j].id == state2.saves.ints[80] ||
                            l[j].id == state2.saves.ints[81]) {
                        v2 += 1000;
                    }

                    if (v1 < v2) {
                        Person p = l[j];
                        l[j] = l[j - 1];
                        l[j - 1] = p;
                    }
                }
            }
            // At most one person is kept per ready unit, in sorted order.
            for (int i = 0; i < n && i < l.length; i++) {
                choices3.add(new Integer(l[i].id));
            }
            cursor = 1;
            if (!state2.hasFlag(176)) {
                state2.setFlag(176);
            }
        } else if (mode2 == 43 || mode2 == 65 || mode2 == 40) {
            if (mode2 == 40) {
                this.categoryIds = new int[] { 3, 0, 1 };
            } else if (mode2 == 65) {
                this.categoryIds = new int[] { 0, 1 };
            } else {
                this.categoryIds = new int[] { 0, 1 };
            }
            // The customer list is built only when choices2 is null, so a list set beforehand is
            // kept. Mode 43 also skips type 1.
            if (choices2 == null) {
                for (int i = 0; i < state2.customers.length; i++) {
                    Customer p = state2.customers[i];
                    if (p.phase != 1) {
                        continue;
                    }
                    if (mode2 == 43 && p.kind == 1) {
                        continue;
                    }
                    list.add(new Integer(p.id));
                }
                this.choices2 = ArrayUtil.toIntArray(list);
            }
            // Six fit on a page, rounded up: 13 customers give 3 pages.
            this.pageCount2 = (choices2.length + 6 - 1) / 6;
            this.updatePage(choices2.length, 6);

            if (mode2 == 43 && !state2.hasFlag(143)) {
                state2.setFlag(143);
            }
        } else if (mode2 == 41) {
            this.choices = new int[state2.recipes.length][];
            this.ingredientSlots = new int[state2.recipes.length][];
            this.slotGrid = new int[state2.recipes.length][][];
            this.completedFlag = 0;
            this.cursor = 0;
            this.selectedIndex3 = 0;
            for (int i = 0; i < state2.recipes.length; i++) {
                Recipe r = state2.recipes[i];
                // Each recipe's slot count is main plus sub slots. The first mainSlots[1] slots
                // take type 0 customers, and the rest take type 1.
                int nMember = (r.mainSlots[1] + r.subSlots[1]);
                choices[i] = new int[nMember];
                ingredientSlots[i] = new int[nMember];
                this.slotGrid[i] = new int[nMember][];
                for (int j = 0; j < nMember; ++j) {
                    int type = j < r.mainSlots[1] ? 0 : 1;
                    ObjectList l = new ObjectList();
                    // Each candidate list starts with -1, the empty choice, followed by the
                    // indices of customers who accept the recipe.
                    l.add(new Integer(-1));
                    for (int k = 0; k < state2.customers.length; k++) {
                        Customer c = state2.customers[k];
                        if (c.kind != type) {
                            continue;
                        }
                        if (!c.hasBonus(r.id)) {
                            continue;
                        }
                        l.add(new Integer(k));
                    }
                    this.slotGrid[i][j] = ArrayUtil.toIntArray(l);
                }
            }

        } else if (mode2 == 35) {
            Person p = building.getType();
            this.categoryIds = new int[] { 0, 1, 2 };
            this.choices3 = new ObjectList();
            int level = p.groupIndex();
            for (int i = 0; i < state2.customers.length; ++i) {
                Customer c = state2.customers[i];
                if (c.phase != 1 || c.kind == 1 || c.hasFlag(4)) {
                    continue;
                }
                // The sort key ranks trust first and the two attributes second, which holds while
                // their sum stays below 1000000. Trust 3 with attributes 40 and 25 gives 3000065.
                int f = c.tasteScores[level] * 1000000;
                f += c.scores[0];
                f += c.scores[1];
                choices3.add(new int[] { i, c.tasteScores[level], f });
            }
            for (int i = 0; i < choices3.size - 1; i++) {
                for (int j = choices3.size - 1; j > i; --j) {
                    int[] e1 = (int[]) choices3.items[j - 1];
                    int[] e2 = (int[]) choices3.items[j];
                    if (e1[2] < e2[2]) {
                        ArrayUtil.swap(choices3, j - 1, j);
                    }
                }
            }
            this.choices = new int[2][4];
            ArrayUtil.fill(choices, -1);

            // Row 0 takes up to four entries from the top with trust above 2, stopping at the
            // first that is not. Row 1 takes up to four from the bottom with trust below 2. Trust
            // of exactly 2 appears in neither row, and unused cells stay -1.
            for (int i = 0; i < choices3.size && i < 4; ++i) {
                int[] e = (int[]) choices3.items[i];
                if (e[1] <= 2) {
                    break;
                }
                choices[0][i] = e[0];
            }
            for (int i = choices3.size - 1, j = 0; i >= 0 && j < 4; --i, ++j) {
                int[] e = (int[]) choices3.items[i];
                if (e[1] >= 2) {
                    break;
                }
                choices[1][j] = e[0];
            }

            int[] record = building.getCommand();
            if (record != null && record[0] == 25 && building.lastTarget != null) {
                this.message = localizeAndJoin("<0> 点单", building.lastTarget.name);
            } else if (building.actionKind == 1) {
                // The fullness thresholds 30, 60, 90 and 100 are inclusive, and anything above 100
                // gets the last message.
                int n = building.getHealthPercent();

                if (building.hasFlag(32) && building.actor != null &&
                        building.actor.type.hasFlag(512)) {
                    this.message = localizeAndJoin("前往 <0>。", building.actor.type.name);
                } else if (building.hasFlag(82)) {
                    if (n <= 30) {
                        this.message = "还不满足呢——。";
                    } else if (n <= 60) {
                        this.message = "可能再吃点才好吧。";
                    } else if (n <= 90) {
                        this.message = "肚子八分饱，也该回家了。";
                    } else if (n <= 100) {
                        this.message = "今天要不要吃个饱呢——。";
                    } else {
                        this.message = "吃太多了走路都好辛苦喔。";
                    }
                } else {
                    if (n <= 30) {
                        this.message = "肚子空空的。";
                    } else if (n <= 60) {
                        this.message = "好像还能继续吃。";
                    } else if (n <= 90) {
                        this.message = "肚子快饱了。";
                    } else if (n <= 100) {
                        this.message = "已经吃饱了。";
                    } else {
                        this.message = "也许吃多了…。";
                    }
                }
            } else if (building.actionKind == 2) {
                if (building.actor != null) {
                    this.message = localizeAndJoin("看到<0> 就来了。", building.actor.type.name);
                } else {
                    this.message = "打扰了。";
                }
            } else {
                int r = ArrayUtil.random(4);
                if (r == 0) {
                    this.message = "唔，肚子饿了。";
                } else if (r == 1) {
                    this.message = "今天也把我累到了。";
                } else if (r == 2) {
                    this.message = "突然就想吃鱼了。";
                } else {
                    this.message = "噢，回转寿司吗。也许不错。";
                }
            }
        } else if (mode2 == 42) {
            choices3 = new ObjectList();
            for (int i = 0; i < state2.missions.length; i++) {
                Mission mission = state2.missions[i];
                if (mission == null || !mission.hasFlag(256)) {
                    continue;
                }
                if (mission.phase != 1 || mission.progress == 0) {
                    continue;
                }
                choices3.add(new Integer(i));
            }
            this.counts = new int[state2.missions.length];

            if (!state2.hasFlag(136)) {
                state2.playEvent(136, null, null);
            }

        } else if (mode2 == 44 || mode2 == 27) {
            this.categoryIds = new int[] { 0, 1 };
        } else if (mode2 == 45 || mode2 == 47) {

            if (mode2 == 45 && !state2.hasFlag(144)) {
                state2.setFlag(144);
            }
        } else if (mode2 == 46) {
            int[][] data = dataSource.pathA[this.player.id];
            choices3 = new ObjectList();

            int[][] bp = new int[4][2];
            for (int i = 0; i < bp.length; i++) {
                bp[i][0] = bp[i][1] = this.player.scores[i];
            }
            int[][] cp = new int[8][2];
            for (int i = 0; i < cp.length; i++) {
                cp[i][0] = cp[i][1] = this.player.tasteScores[i];
            }
            int v2 = player.cookCounts[dataSource.id];
            // Each effect row is {type, value}. A row holding only a type uses value 0.
            for (int i = 0; data != null && i < data.length; i++) {
                int bi = data[i][0];
                int ssv = 0;
                if (1 < data[i].length) {
                    ssv = data[i][1];
                }
                switch (bi) {

                default:
                    break;
                case 3:
                case 4:
                case 5:
                case 6:
                    // 重复时效果递减
                    if (!dataSource.hasFlag(8)) {
                        for (int j = 0; j < v2; j++) {
                            ssv = ssv * 75 / 100;
                        }
                    }
                    // Types 3 to 6 map to attributes 0 to 3. The decay truncates at each step, so
                    // 20 after two earlier visits becomes 15, then 11. The new value is never
                    // below 0.
                    bi -= 3;
                    bp[bi][1] = ArrayUtil.max(ssv + bp[bi][1], 0);
                    break;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    // Types 8 to 15 map to trust 0 to 7. They apply only on the first visit, and
                    // the result stays within 0 to 6.
                    if (v2 > 0) {
                        break;
                    }
                    bi -= 8;
                    cp[bi][1] = ArrayUtil.clamp(ssv + cp[bi][1], 0, 6);
                    break;
                }
            }
            for (int i = 0; i < bp.length; i++) {
                if (bp[i][0] < bp[i][1]) {
                    int near = this.player.scores[i];
                    int limit = 30 + this.player.tasteTable[i][1];
                    int gain = bp[i][1] - bp[i][0];

                    // 超过上限的部分减半
                    if (near + gain > limit) {
                        // Example: attribute 25, limit 32 and gain 10 give allowed 7 and excess 3,
                        // so 7 + 3 / 2 = 8 is added. At or above the limit, allowed is 0 and the
                        // whole gain is halved.
                        int allowed = ArrayUtil.max(limit - near, 0);
                        int excess = (gain - allowed);

                        bp[i][1] = allowed + excess / 2 + bp[i][0];
                    }
                }
            }

            // newTotal starts at 1, so the stored change is the summed difference plus one.
            int newTotal = 1, oldTotal = 0;
            boolean valid = false;
            for (int i = 0; i < bp.length; i++) {
                if (bp[i][0] != bp[i][1]) {
                    valid = true;
                }
                oldTotal += bp[i][0];
                newTotal += bp[i][1];
            }
            choices3.add(new int[] { 0, valid ? 1 : 0, newTotal - oldTotal });
            choices3.add(bp);
            boolean som = false;
            for (int i = 0; i < cp.length; i++) {
                if (cp[i][0] != cp[i][1]) {
                    som = true;
                }
            }
            if (som) {
                choices3.add(new int[] { 1 });
                choices3.add(cp);
            }

            // The visit count rises only after the effects are computed, so this visit uses the
            // count of earlier visits.
            this.player.cookCounts[dataSource.id] += 1;

            // The new values are written to the player even when the dish branch below replaces
            // the list.
            for (int i = 0; i < this.player.scores.length; i++) {
                this.player.scores[i] = bp[i][1];
            }
            for (int i = 0; i < this.player.tasteScores.length; i++) {
                this.player.tasteScores[i] = cp[i][1];
            }

            if (this.dish != null) {

                choices3.clear();
                this.choices = new int[4][];

                this.choices[0] = new int[] { dish.positiveCount, dish.negativeCount };
                this.choices[1] = ArrayUtil.copyOf(dish.attributeTotals);
                this.choices[2] = ArrayUtil.copyOf(dish.attributeLevels);
                this.choices[3] = ArrayUtil.copyOf(dish.flavorValues);

                this.animOffsets = new int[3][];
                this.animOffsets[0] = new int[4];
                this.animOffsets[1] = new int[4];
                this.animOffsets[2] = new int[8];
                ArrayUtil.fill(animOffsets, -1);
                ArrayUtil.fill(animOffsets[0], 0);

                this.rollLists = new ObjectList[] { new ObjectList(), new ObjectList() };

                this.rollLists[0].add(new Integer(dish.positiveCount));
                this.rollLists[1].add(new Integer(dish.negativeCount));

                completedFlag = 0;

                // The difference is taken from the dish held before it is replaced by the stored
                // dish with the same id. Everything below reads the stored dish.
                int nd[][] = state2.getDishDiff(this.dish);
                this.dish = state2.findDish(dish.rank);

                int[] dc = null, bc = null;
                if (nd != null) {
                    dc = nd[5];
                    bc = nd[8];
                }

                int[][] dcv;
                // total also starts at 1, as newTotal does above.
                int total = 1;
                boolean dcvChanged = false;
                if (dc == null) {
                    dcv = new int[4][2];
                } else {
                    dcv = new int[4][2];
                    for (int i = 0; i < dc.length; i++) {
                        dcv[i][0] = dcv[i][1] = dc[i];
                        total += dc[i];
                    }
                    dcvChanged = true;
                }
                choices3.add(new int[] { 0, dcvChanged ? 1 : 0, total });
                choices3.add(dcv);

                if (bc != null) {
                    int[][] bcv = new int[8][2];
                    for (int i = 0; i < bcv.length; i++) {
                        // Each flavor row is {before, after}, where before is the current flavor
                        // minus the change. dish.flavors needs at least 8 entries.
                        bcv[i][0] = dish.flavorValues[i] - bc[i];
                        bcv[i][1] = dish.flavorValues[i];
                    }
                    choices3.add(new int[] { 1 });
                    choices3.add(bcv);
                }
            }
        } else if (mode2 == 48) {
            Unit2 unit = activeRecipe == null ? null : activeRecipe.getFacility();
            // The rank is looked up only for type 3: from the unit when there is one, otherwise
            // from the building.
            if (this.assetBank.type == 3) {
                if (unit != null) {
                    this.pageCount = unit.level;
                } else {
                    this.pageCount = this.assetBank.level;
                }
            }
            choices3 = new ObjectList();
            int[][] p = computeStats(unit, this.assetBank, dataSource);
            int[] gains = p[0], skillGains = p[1];

            int[][] memo = new int[2][2];
            memo[0][0] = memo[0][1] = unit != null ? unit.getDamage(2) : this.assetBank.getBase(2);
            memo[0][1] += gains[0];

            memo[1][0] = memo[1][1] = unit != null ? unit.getDamage(1) : this.assetBank.getBase(1);
            memo[1][1] += gains[1];

            int[] memo2 = new int[2];
            memo2[0] = memo2[1] = unit != null ? unit.getDamage(0) : this.assetBank.getBase(0);
            memo2[1] += gains[2];

            int[][] España = new int[8][2];
            for (int i = 0; i < España.length; i++) {
                España[i][0] = España[i][1] = this.assetBank.skills[i];
                España[i][1] += skillGains[i];
            }

            boolean changed = gains[0] != 0 || gains[1] != 0;
            // This sums truncated gains[0] / 25 and gains[1]. When both gains[0] / 25 and the sum
            // are 0, a small gains[0] still shows its sign. Gains of 10 and 0 give 0, which
            // becomes 1. Gains of 30 and -1 give 0 and stay 0, because gains[0] / 25 is 1.
            int fc = gains[0] / 25 + gains[1];
            if (fc == 0 && gains[0] / 25 == 0) {
                if (gains[0] > 0) {
                    fc = 1;
                } else if (gains[0] < 0) {
                    fc = -1;
                }
            }
            choices3.add(new int[] { 0, changed ? 1 : 0, fc });
            choices3.add(memo);

            if (gains[2] != 0) {
                choices3.add(new int[] { 2 });
                choices3.add(memo2);
            }
            boolean hasSkillGain = false;
            for (int i = 0; i < skillGains.length; i++) {
                if (skillGains[i] != 0) {
                    hasSkillGain = true;
                }
            }
            if (hasSkillGain) {
                choices3.add(new int[] { 1 });
                choices3.add(España);
            }

            this.assetBank.stock[dataSource.id] += 1;
            // The stats from before the change are kept in the memo field. The local memo hides it
            // inside this branch.
            this.memo = new int[3];
            this.memo[0] = this.assetBank.getLevel(2);
            this.memo[1] = this.assetBank.getLevel(1);
            this.memo[2] = this.assetBank.getLevel(0);

            // Each stat moves by its gain and is floored at 0.
            this.assetBank.setLevel(2, ArrayUtil.max(this.assetBank.getLevel(2) + (memo[0][1] - memo[0][0]), 0));
            this.assetBank.setLevel(1, ArrayUtil.max(memo[1][1] - memo[1][0] + this.assetBank.getLevel(1), 0));
            this.assetBank.setLevel(0, ArrayUtil.max(this.assetBank.getLevel(0) + (memo2[1] - memo2[0]), 0));

            for (int i = 0; i < this.assetBank.skills.length; i++) {
                this.assetBank.skills[i] = España[i][1];
            }

            if (memo2[0] != memo2[1]) {
                ObjectList l = state2.map.layers[assetBank.id];
                for (int i = 0; i < l.size; ++i) {
                    ((Unit2) l.items[i]).removeFromMap(false);
                }
            }

            state2.saves.ints[61] = 10;
        } else if (mode2 == 49) {
            choices2 = new int[state2.staff.size];
            for (int i = 0; i < state2.staff.size; i++) {
                choices2[i] = ((Person) state2.staff.items[i]).id;
            }
            Unit2 u = activeRecipe.getFacility();
            if (u.target != null) {
                BattleUnit p = u.target;
                // selectedIndex3 points at the unit's chef in the queue, and keeps its old value
                // when the chef is not queued. activeRecipe must be set in this mode.
                for (int i = 0; i < choices2.length; i++) {
                    if (p.getType().id == choices2[i]) {
                        selectedIndex3 = i;
                        break;
                    }
                }
            }
        } else if (mode2 == 33 || mode2 == 32 || mode2 == 31 || mode2 == 34) {
            this.detailCount = 4;
        } else {
            // Modes without a case go to prepare(). If that removed this form from the stack, the
            // cursor frame is not applied.
            prepare();
            if (timer.indexOf(this) == -1) {
                return true;
            }
        }
        this.updateSoftKeys();
        return true;
    }

    @Override
    public final boolean onEvent(TouchEvent p) {
        boolean propagate = true;
        Screen key = p.component;

        // Key 24 with action 5, while something is selected, records the touch time and raises
        // input flag 2048. This runs in every mode, before the map handling.
        if (key.id == 24 && p.type == 5 && getSelectionInfo() != null) {
            screen.startTime = System.currentTimeMillis();
            componentInfo.addFlag(2048);
        }
        if (mode2 == 18) {
            int step;
            switch (key.kind) {
                case 3:
                    // 高16位为0x50000时是地图切换按钮
                    if ((key.id & ~0xffff) == 0x50000) {
                        // Only actions 1 and 2 switch maps. Other actions on a map button are
                        // still consumed, without moving.
                        if (p.type != 1 && p.type != 2) {
                            step = 0;
                        } else {
                            step = (key.id & 0xffff) - mapIndex;
                        }
                        propagate = false;
                        break;
                    }
                    step = 0;
                    propagate = true;
                    break;
                case 18:
                    if (p.type == 5) {
                        // A key value of 16 steps to the previous map, with a negative effect
                        // velocity. Any other value steps forward.
                        Drawable effect = screen.createEffect(0, key.x, key.y, key.id != 16 ? 3 : 2, key);
                        if (key.id == 16) {
                            effect.speed = -10.0F;
                            step = -1;
                        } else {
                            effect.speed = 10.0F;
                            step = 1;
                        }
                        propagate = false;
                        break;
                    }
                    step = 0;
                    propagate = true;
                    break;
                default:
                    step = 0;
                    propagate = true;
                    break;
            }
            if (step != 0) {
                int old = mapIndex;
                // Adding 3 before the modulo keeps the index in 0..2 when stepping back from 0:
                // (-1 + 0 + 3) % 3 = 2. For a map button the step is the target minus the current
                // index, so the result is the target itself. A step below -3 would give a negative
                // index.
                mapIndex = (step + mapIndex + 3) % 3;
                // This starts the scroll near the middle row. Five rows give (5 + 1) / 2 - 1 = 2,
                // four rows give 1, and an empty layout gives -1.
                scrollOffset = (layouts[mapIndex].length + 1) / 2 - 1;
                choice = 0;
                cursor = 0;
                if (old != mapIndex) {
                    // The length check covers an empty category. The -1 check is needed because
                    // marker rows hold a single element, so reading [1] from them would throw.
                    if (cursor < layouts[mapIndex].length &&
                            layouts[mapIndex][cursor][0] != -1 &&
                            state2.buildings[layouts[mapIndex][cursor][1]].hasFlag(16)) {
                        setStatus(ArrayUtil.labels[7], ArrayUtil.labels[ROW_DATA[mode2][1]]);
                    } else {
                        setStatus(ArrayUtil.labels[ROW_DATA[mode2][0]],
                                ArrayUtil.labels[ROW_DATA[mode2][1]]);
                    }
                }
                // After a switch, the button whose value encodes the new map index gets an effect,
                // if that key is found.
                Screen ki = screen.findKey(3, 0x50000 | mapIndex);
                if (ki != null) {
                    screen.createEffect(1, ki.x, ki.y, -1, ki);
                }
            }
        }
        return propagate;
    }

    @Override
    public final int getInt(int key, int value) {
        // 键的高16位为分组
        int group = ~0xffff & key;
        int result;
        switch (group) {
            case 0x20000:
                result = this.cursor;
                break;
            case 0x40000:
                result = this.choice;
                break;
            case 0x50000:
                result = this.mapIndex;
                break;
            default:
                // For other groups the parent receives only the group bits, and the low 16 bits of
                // the key are dropped.
                result = super.getInt(group, value);
                break;
        }
        return result;
    }
// The preparation step that fills the choice lists, counters and page layout for the current mode.



    private int animStep;

    private Event focusedSlot;





    private int hoverRow = -1;

    private boolean prepare() {
        ObjectList list = new ObjectList();

        if (this.mode2 == 50) {

            for (int i = 0; i < state2.venues.length; i++) {
                if (state2.venues[i].phase != 0) list.add(new Integer(i));
            }
            choices2 = ArrayUtil.toIntArray(list);
            // Adjacent-swap sort by event level, ascending. It swaps only on a strictly greater
            // level, so events with equal levels keep their index order.
            for (int i = 0; i < choices2.length - 1; i++) {
                for (int j = choices2.length - 1; j > i; j--) {
                    if (state2.venues[choices2[j - 1]].level > state2.venues[choices2[j]].level) {
                        int k = choices2[j];
                        choices2[j] = choices2[j - 1];
                        choices2[j - 1] = k;
                    }
                }
            }
            // The default selection is the first sorted event whose phase is exactly 1. If none
            // matches and vars.values[40] is not in the list, selectedIndex3 keeps its previous
            // value.
            for (int i = 0; i < choices2.length; i++) {
                if (state2.venues[choices2[i]].phase == 1) {
                    selectedIndex3 = i;
                    break;
                }
            }
            // A stored event index in vars.values[40] overrides the default, but only when that
            // event made it into the filtered list.
            int k = ArrayUtil.indexOf(choices2, state2.saves.ints[40]);
            if (k != -1) selectedIndex3 = k;
            counts = new int[state2.venues.length];
        } else if (this.mode2 == 54) {

            choices2 = new int[4];
            for (int i = 0; i < choices2.length; i++) {
                // Each entry is the per-slot step from the current stage row to the next one, so
                // slotMatrix must have a row at stage + 1.
                int a = player.slotMatrix[player.stage][i];
                int b = player.slotMatrix[player.stage + 1][i];
                choices2[i] = b - a;
            }
            this.counts = new int[3];
        } else if (this.mode2 == 53) {

            choices2 = new int[5];
            for (int i = 0; i < chef.counts.length; i++) {
                // Each entry is the difference between the metric at frameIndex and at frameIndex
                // - 1, that is, the gain of one step.
                int v0 = Easing.ease(chef.frames[i][0], chef.frames[i][1], 8, chef.step - 1, -10);
                int v1 = Easing.ease(chef.frames[i][0], chef.frames[i][1], 8, chef.step + 0, -10);
                choices2[i] = v1 - v0;
            }
            // The last entry is 20% of startValue, then cut down to a multiple of 100 by integer
            // division. For example, 2345 gives 469, then 400.
            choices2[choices2.length - 1] = chef.startValue * 20 / 100;
            choices2[choices2.length - 1] = choices2[choices2.length - 1] / 100 * 100;

            this.counts = new int[choices2.length];
            this.counts2 = new int[choices2.length];
            this.choices3 = new ObjectList();
        } else if (this.mode2 == 55) {

            choices2 = new int[state2.featured.length];
            for (int i = 0; i < choices2.length; i++) choices2[i] = i;
            if (!state2.hasFlag(189)) state2.setFlag(189);
        } else if (this.mode2 == 56) {

            categoryIds = new int[]{0, 1, 2};
            // Ceiling division for 7 rows per page: 15 entries give 3 pages, 14 give 2, and an
            // empty list gives 0.
            pageCount2 = (choices3.size + 7 - 1) / 7;
            updatePage(choices3.size, 7);
        } else if (this.mode2 == 57) {

            choices3 = new ObjectList();

            int a = -1;
            for (int i = 0; i < state2.menus.length; i++) {
                Integer lvl = new Integer(i);
                // When building 27 is available, a null header entry goes before the first list's
                // dishes, and the cursor starts on it.
                if (state2.buildings[27].count > 0 && i == 0) {
                    choices3.add(null);
                    a = choices3.size - 1;
                }
                for (int j = 0; j < state2.menus[i].size; j++) {
                    Dish dish = (Dish) state2.menus[i].items[j];
                    // Otherwise, a records the index of the first dish added. With no header and
                    // no dishes, the cursor keeps its previous value.
                    if (a == -1) a = choices3.size;
                    choices3.add(new Object[]{lvl, dish});
                }
            }
            if (a != -1) this.cursor = a;
            this.categoryIds = new int[]{0, 1, 2};
            this.pageCount2 = (choices3.size + 7 - 1) / 7;
        } else if (this.mode2 == 68) {

            int[] scores = new int[choices3.size];
            for (int i = 0; i < choices3.size; i++) {
                Dish dish = (Dish) choices3.items[i];
                int b = 0;
                for (int j = 0; j < dish.attributeLevels.length; j++) {
                    // Per attribute: level * 100, plus the total as a percentage of getScoreAt
                    // (skipped when that returns -1), weighted by the venue's tileIds. For
                    // example, level 2, total 30, score 60 and weight 3 give (200 + 50) * 3 = 750.
                    int c = dish.attributeLevels[j] * 100;
                    if (dish.getScoreAt(j) != -1) c = c + dish.attributeTotals[j] * 100 / dish.getScoreAt(j);
                    c = c * (venue.tileIds[j] + 0);
                    b = b + c;
                }
                scores[i] = b;
            }
            // Descending sort. scores and choices3 are swapped together so that each score stays
            // with its dish.
            for (int i = 0; i < scores.length - 1; i++) {
                for (int j = scores.length - 1; j > i; j--) {
                    if (scores[j - 1] < scores[j]) {
                        ArrayUtil.swap(scores, j, j - 1);
                        ArrayUtil.swap(choices3, j, j - 1);
                    }
                }
            }
            categoryIds = new int[]{2, 0, 1};
            pageCount2 = (choices3.size + 7 - 1) / 7;
            state2.playEvent(155, venue.title, null);
        } else if (this.mode2 == 58) {

            {    // build base list

                int[] a = {4, 3};
                // A rectangular int[4][3], all zeros. Row 0 is the dish, row 1 crush, row 2
                // suppose and row 3 crew. Columns 0 and 2 get the base rating and column 1 the
                // score.
                choices = (int[][]) Array.newInstance(int.class, a);
                choices3 = new ObjectList();
                // Four null placeholders, so the blocks below can assign items[0..3] by index in
                // any order.
                for (int i = 0; i < 4; i++) choices3.add(null);
            }

            {    // dish

                Dish dish = null;
                int b = 0;
                int[] rm = new int[4];
                int[] temp = new int[4];
                for (int i = 0; i < state2.menus.length; i++) {
                    for (int j = 0; j < state2.menus[i].size; j++) {
                        Dish candidate = (Dish) state2.menus[i].items[j];
                        int c = 0;
                        for (int k = 0; k < 4; k++) {
                            // The same level-plus-percentage value as in mode 68. Each part is
                            // then scaled by 500 / 5000, so 250 becomes 25.
                            int d = candidate.attributeLevels[k] * 100;
                            if (candidate.getScoreAt(k) != -1) d = d + candidate.attributeTotals[k] * 100 / candidate.getScoreAt(k);
                            temp[k] = d * 500 / 5000;
                            c = c + temp[k];
                        }
                        // The first dish is always taken. Later dishes replace it only on a
                        // strictly higher sum, so ties keep the earliest one. With no dishes at
                        // all, dish stays null and b stays 0.
                        if (dish == null || c > b) {
                            dish = candidate;
                            b = c;
                            System.arraycopy(temp, 0, rm, 0, temp.length);
                        }
                    }
                }
                b = ArrayUtil.min(b, 500);
                ObjectList list2 = new ObjectList();
                list2.add(dish);
                // r[0] holds the total and r[1..4] the four per-attribute parts of the chosen
                // dish.
                int[] r = new int[5];
                r[0] = b;
                System.arraycopy(rm, 0, r, 1, rm.length);
                choices[0][1] = b;
                choices3.items[0] = new Object[]{list2, r};
            }

            {    // suppose

                ObjectList candidates = new ObjectList();
                for (int i = 0; i < state2.buildings.length; i++) {
                    Building b = state2.buildings[i];
                    if (b != null && b.hasFlag(512) && b.quality != -1) {
                        for (int j = 0; j < state2.map.layers[b.groupIndex].size; j++) {
                            Unit2 u = (Unit2) state2.map.layers[b.groupIndex].items[j];
                            if (u.turnsLeft <= 0) candidates.add(u);
                        }
                    }
                }

                Unit2[] array = ArrayUtil.toArray(candidates);
                int[] values = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    Building type = array[i].type;
                    int c = array[i].getDamage(1);
                    // Integer math in this order: (quality * 20 + 80) * c / 100, then * 500 / 250.
                    // For example, quality 1 and damage 50 give 100 * 50 / 100 = 50, then 100. The
                    // /100 comes before *500, so precision is lost early.
                    values[i] = ArrayUtil.min((type.quality * 20 + 80) * c / 100 * 500 / 250, 500);
                }
                // Descending sort that keeps values and array aligned. The first unit of each type
                // met below is therefore that type's best.
                for (int i = 0; i < values.length - 1; i++) {
                    for (int j = values.length - 1; j > i; j--) {
                        if (values[j - 1] < values[j]) {
                            ArrayUtil.swap(values, j - 1, j);
                            ArrayUtil.swap(array, j - 1, j);
                        }
                    }
                }

                // the two best units, at most one per type
                ObjectList r_unit = new ObjectList();
                ObjectList r_value = new ObjectList();
                int r_score = 0;
                // Takes at most two units, skipping any whose type is already taken. r_score is
                // the sum of the taken values, and stays 0 when there are no candidates.
                for (int i = 0; i < values.length && r_unit.size < 2; i++) {
                    boolean d = true;
                    for (int j = 0; j < r_unit.size; j++) {
                        if (((Unit2) r_unit.items[j]).type == array[i].type) d = false;
                    }
                    if (d) {
                        r_score = r_score + values[i];
                        r_unit.add(array[i]);
                        r_value.add(new Integer(values[i]));
                    }
                }
                choices[2][1] = r_score;
                choices3.items[2] = new Object[]{r_unit, ArrayUtil.toIntArray(r_value)};
            }

            {    // crew

                ObjectList candidates = new ObjectList();
                for (int i = 0; i < state2.buildings.length; i++) {
                    Building b = state2.buildings[i];
                    if (b != null && b.kind == 3) {
                        for (int j = 0; j < state2.map.layers[b.groupIndex].size; j++) {
                            Unit2 u = (Unit2) state2.map.layers[b.groupIndex].items[j];
                            if (u.isSelected() && u.turnsLeft <= 0) candidates.add(u);
                        }
                    }
                }

                Unit2[] array = ArrayUtil.toArray(candidates);
                int[] values = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    int c = array[i].getDamage(1);
                    // Crew value is damage * 500 / 350. For example, 70 gives 100.
                    values[i] = ArrayUtil.min(c * 500 / 350, 500);
                }
                for (int i = 0; i < values.length - 1; i++) {
                    for (int j = values.length - 1; j > i; j--) {
                        if (values[j - 1] < values[j]) {
                            ArrayUtil.swap(values, j - 1, j);
                            ArrayUtil.swap(array, j - 1, j);
                        }
                    }
                }

                ObjectList r_unit = new ObjectList();
                ObjectList r_value = new ObjectList();
                int r_score = 0;
                for (int i = 0; i < values.length && r_unit.size < 2; i++) {
                    boolean d = true;
                    for (int j = 0; j < r_unit.size; j++) {
                        if (((Unit2) r_unit.items[j]).type == array[i].type) d = false;
                    }
                    if (d) {
                        r_score = r_score + values[i];
                        r_unit.add(array[i]);
                        r_value.add(new Integer(values[i]));
                    }
                }
                choices[3][1] = r_score;
                choices3.items[3] = new Object[]{r_unit, ArrayUtil.toIntArray(r_value)};
            }

            {    // crush

                // Companions first, then the persons behind roster 4 units whose target is in bank
                // 6.
                ObjectList s_person = new ObjectList();
                for (int i = 0; i < state2.staff.size; i++) {
                    Person p = (Person) state2.staff.items[i];
                    s_person.add(p);
                }
                for (int i = 0; i < state2.map.layers[4].size; i++) {
                    Unit2 u = (Unit2) state2.map.layers[4].items[i];
                    if (u.target != null) {
                        BattleUnit us = u.target;
                        if ((us.bank == 6)) {
                            Person p = us.getType();
                            s_person.add(p);
                        }
                    }
                }

                Person[] array = new Person[s_person.size];
                for (int i = 0; i < s_person.size; i++) array[i] = (Person) s_person.items[i];

                int[] values = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    int c = array[i].counts[3];
                    // Crush value is counts[3] * 500 / 250, that is, twice the count. For example,
                    // 50 gives 100.
                    values[i] = ArrayUtil.min(c * 500 / 250, 500);
                }
                for (int i = 0; i < values.length - 1; i++) {
                    for (int j = values.length - 1; j > i; j--) {
                        if (values[j - 1] < values[j]) {
                            ArrayUtil.swap(values, j - 1, j);
                            ArrayUtil.swap(array, j - 1, j);
                        }
                    }
                }

                ObjectList r_unit = new ObjectList();
                ObjectList r_value = new ObjectList();
                int r_score = 0;
                // Unlike suppose and crew, there is no per-type filter here: the top two persons
                // are taken as they come.
                for (int i = 0; i < values.length && r_unit.size < 2; i++) {
                    r_score = r_score + values[i];
                    r_unit.add(array[i]);
                    r_value.add(new Integer(values[i]));
                }
                choices[1][1] = r_score;
                choices3.items[1] = new Object[]{r_unit, ArrayUtil.toIntArray(r_value)};
            }


            for (int i = 0; i < 4; i++) {
                // Columns 0 and 2 start from the same base rating. Column 1 keeps the score
                // computed by the blocks above.
                choices[i][0] = choices[i][2] = state2.bestScores[i];
                choices[i][1] = ArrayUtil.min(choices[i][1], 500);
            }
            choices2 = new int[4];
            for (int i = 0; i < choices2.length; i++) {
                if (i == 0) choices2[i] = -20;
                else choices2[i] = -2000;
            }
        } else if (this.mode2 == 23) {

            // hoverRow records how far the setup got
            hoverRow = 0;
            Dish dish = state2.development.dish;
            ObjectList pool = new ObjectList();
            for (int i = 0; i < state2.persons.length; i++) {
                if (state2.persons[i].state == 1) pool.add(new Integer(state2.persons[i].id));
            }
            // This dump of the visitors is built before the draw, so it describes the pool as it
            // was when the draw failed.
            String dump = "buf=" + pool.size + "\n";
            for (int i = 0; i < state2.persons.length; i++) {
                Person p = state2.persons[i];
                dump = dump + p.title + ":" + p.state + " / " + state2.persons[p.id].title + ":"
                        + state2.persons[p.id].state + "\n";
            }
            hoverRow = 1;

            // pick three distinct tasters
            ObjectList picked = new ObjectList();
            try {
                // Removing each pick from the pool makes the three tasters distinct. This needs at
                // least three visitors in state 1.
                for (int i = 0; i < 3; i++) {
                    int r = ArrayUtil.random(pool.size);
                    picked.add(pool.items[r]);
                    pool.removeAt(r);
                }
                choices2 = ArrayUtil.toIntArray(picked);
            } catch (Exception e) {
                state2.debugLog("list=" + picked.size + "+\n");
                state2.debugLog(dump);
                throw e;
            }
            hoverRow = 2;
            int[] size = {2, 4};
            choices = (int[][]) Array.newInstance(int.class, size);
            // Rows of 4, 8 and 4 slots, all set to -1, the same value that marks an empty slot in
            // dish.ingredientIds.
            ingredientSlots = new int[3][];
            ingredientSlots[0] = new int[4];
            ingredientSlots[1] = new int[8];
            ingredientSlots[2] = new int[4];
            ArrayUtil.fill(ingredientSlots, -1);
            hoverRow = 3;
            choices3 = new ObjectList();
            hoverRow = 4;
            int[] bonus = new int[4];
            // The bonus goes only to the dish's highest attribute.
            int top = ArrayUtil.indexOfMax(dish.attributeLevels);
            hoverRow = 5;
            bonus[top] = ArrayUtil.random(5) + 5;
            hoverRow = 6;
            // Entry layout: {speaker, text, change, taste, -1, flag}. The speaker is filled in
            // later, and the flag is 0 only for a negative pairing delta.
            choices3.add(new Object[]{null, null, bonus, null, new Integer(-1), new Integer(1)});
            int total = 0;
            hoverRow = 7;

            // weighted draw of one ingredient by its share
            ObjectList weights = new ObjectList();
            for (int i = 0; i < dish.ingredientIds.length; i++) {
                for (int j = 0; j < dish.ingredientIds[i].length; j++) {
                    if (dish.ingredientIds[i][j] != -1) {
                        weights.add(new int[]{dish.ingredientIds[i][j], dish.percentages[i][j]});
                        total = dish.percentages[i][j] + total;
                    }
                }
            }
            if (total <= 0) {
                state2.debugLog("\u8bd5\u5403\u4f1a:init() " + weights.size + "," + total);
            }
            hoverRow = 8;
            int roll = ArrayUtil.random(total);
            hoverRow = 9;
            int sum = 0;
            int chosen = -1;
            for (int i = 0; i < weights.size; i++) {
                int[] w = (int[]) weights.items[i];
                sum += w[1];
                if (roll < sum) {
                    chosen = w[0];
                    break;
                }
            }
            hoverRow = 10;
            if (chosen != -1) {
                Customer c = state2.customers[chosen];
                int[] gain = new int[4];
                for (int i = 0; i < c.scores.length; i++) {
                    // The chosen ingredient adds 10% of each of its stats, rounded down. For
                    // example, 47 gives 4.
                    gain[i] = c.scores[i] * 10 / 100;
                }
                choices3.add(new Object[]{null, localizeAndJoin("<co=0,0,255><0></co>\u5473\u9053\u4e0d\u9519\u5462\u3002", c.name), gain,
                        null, new Integer(-1), new Integer(1)});
            }
            hoverRow = 11;

            // pairings between the second and first ingredient rows
            for (int i = 0; i < dish.ingredientIds[1].length; i++) {
                if (dish.ingredientIds[1][i] != -1) {
                    hoverRow = 12;
                    Customer second = state2.customers[dish.ingredientIds[1][i]];
                    hoverRow = 13;
                    boolean seen = false;
                    // Only the first occurrence of a repeated ingredient in the second row is
                    // paired.
                    for (int j = 0; j < i; j++) {
                        if (dish.ingredientIds[1][j] == second.id) seen = true;
                    }
                    if (!seen) {
                        hoverRow = 14;
                        int[] mainIds = dish.ingredientIds[0];
                        int[] mainShares = dish.percentages[0];
                        for (int j = 0; j < mainIds.length; j++) {
                            if (mainIds[j] != -1) {
                                hoverRow = 15;
                                Customer first = state2.customers[mainIds[j]];
                                hoverRow = 16;
                                boolean repeated = false;
                                // Likewise, a repeated ingredient in the first row is paired only
                                // once.
                                for (int k = 0; k < j; k++) {
                                    if (mainIds[k] == first.id) repeated = true;
                                }
                                if (!repeated) {
                                    hoverRow = 17;
                                    // The pair is marked as known even when its delta is 0 and no
                                    // comment is added.
                                    first.unlocked[second.id] = true;
                                    int delta = Customer.offsetOf(first.weightsA[second.id]);
                                    if (delta != 0) {
                                        hoverRow = 18;
                                        int[] change = new int[4];
                                        // mainShares is the dish's own percentages[0] array, so
                                        // the share changes on the dish itself, and later pairings
                                        // see the new value.
                                        mainShares[j] = ArrayUtil.max(mainShares[j] + delta, 1);
                                        for (int k = 0; k < first.scores.length; k++) {
                                            // Each amount is recomputed as stat * share / 100, and
                                            // change keeps the difference. For example, stat 40 at
                                            // share 25 gives 10, so an old 8 yields a change of 2.
                                            int before = dish.amounts[0][j][k];
                                            int after = first.scores[k] * mainShares[j] / 100;
                                            change[k] = after - before;
                                            dish.amounts[0][j][k] = after;
                                        }
                                        int kind = Customer.offsetIndex(first.weightsA[second.id]);
                                        hoverRow = 19;
                                        String text = "";
                                        if (kind == 0) {
                                            text = localizeAndJoin("\u5f80<co=255,0,0><0></co>\u4e0a\u52a0<co=255,0,0><1></co>\u7684\u662f\u8c01\uff1f\u3000\u505a\u4e86\u574f\u4e8b\u54e6\u3002",
                                                    first.name + "\t" + second.name);
                                        }
                                        if (kind == 1) {
                                            text = localizeAndJoin("<co=255,0,0><0></co>\u7684\u5473\u9053\u88ab<co=255,0,0><1></co>\u7834\u574f\u4e86\u2026\u3002",
                                                    first.name + "\t" + second.name);
                                        }
                                        if (kind == 3) {
                                            String[] lines = {"<co=0,0,255><1></co>\u8ba9<co=0,0,255><0></co>\u597d\u50cf\u6d3b\u7684\u4e00\u6837\u3002",
                                                    "<co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u662f\u4e0d\u9519\u7684\u7ec4\u5408\u5462\u3002",
                                                    "\u554a\uff0c\u5f80<co=0,0,255><0></co>\u4e0a\u52a0<co=0,0,255><1></co>\u7684\u611f\u89c9\u4e0d\u9519\u3002",
                                                    "\u547c\u55ef\u547c\u55ef\uff0c<co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u5f88\u534f\u8c03\u3002"};
                                            text = StringUtil.format(lines[ArrayUtil.random(lines.length)], first.name + "\t" + second.name);
                                        }
                                        if (kind == 4) {
                                            String[] lines = {"<co=0,0,255><1></co>\u628a<co=0,0,255><0></co>\u7684\u529b\u91cf\u5927\u5e45\u5f15\u51fa\u4e86!!",
                                                    "\u8fd9\u662f!! <co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u7684\u5473\u9053\u5982\u540c\u7434\u745f\u548c\u9e23!!",
                                                    "\u5514\u5514\u5514\u2026<co=0,0,255><0></co>\u52a0\u4e0a<co=0,0,255><1></co>\u7684\u8bdd\u2026\u2026\u597d\u5403!!",
                                                    "<co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u7684\u5473\u9053\u5b8c\u5168\u878d\u5408\u5728\u4e86\u4e00\u8d77!!"};
                                            text = StringUtil.format(lines[ArrayUtil.random(lines.length)], first.name + "\t" + second.name);
                                        }
                                        choices3.add(new Object[]{null, text, change, null, new Integer(-1),
                                                new Integer(delta < 0 ? 0 : 1)});
                                        hoverRow = 20;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Steps 21 and 23 follow each other with nothing in between.
            hoverRow = 21;
            hoverRow = 23;

            // assign a taster to each comment and fill in missing texts
            for (int i = 0; i < choices3.size; i++) {
                hoverRow = 24;
                Object[] entry = (Object[]) choices3.items[i];
                // Each comment gets one of the three tasters at random, so a taster may speak more
                // than once.
                int speaker = choices2[ArrayUtil.random(choices2.length)];
                int kind = (Integer) entry[4];
                int[] change = (int[]) entry[2];
                int[] taste = (int[]) entry[3];
                hoverRow = 25;
                entry[0] = new Integer(speaker);
                if (entry[1] == null) {
                    hoverRow = 26;
                    String text = null;
                    if (kind == -1) {
                        // Entries without a change array pick their text from taste instead.
                        if (change == null) {
                            int best = 0;
                            for (int j = 0; j < taste.length; j++) {
                                if (taste[j] > taste[best]) best = j;
                            }
                            int pairStart = 0;
                            int pair;
                            // Scans taste in pairs (0,1), (2,3) and so on. If both members of a
                            // pair equal the maximum, the group text is used with index best / 2.
                            // For example, {5,5,3,2} gives group 0.
                            while (true) {
                                if (pairStart >= taste.length) {
                                    pair = 0;
                                    break;
                                }
                                if (taste[pairStart + 0] == taste[best] && taste[pairStart + 1] == taste[best]) {
                                    best = pairStart;
                                    pair = 1;
                                    break;
                                }
                                pairStart += 2;
                            }
                            if (pair == 0) {
                                text = localizeAndJoin("<co=0000ff><0></co>\u597d\u50cf\u7279\u522b\u53d7\u6b22\u8fce\u3002",
                                        Person.personaLabels[best]);
                            } else if (pair == 1) {
                                text = localizeAndJoin("\u6211\u8ba4\u4e3a<co=0000ff><0></co>\u662f\u8ba9\u4eba\u559c\u6b22\u7684\u5473\u9053\u3002",
                                        Customer.tasteNames[best / 2]);
                            }
                        } else {
                            int best = 0;
                            // The highest change wins, and ties keep the lowest index. Indexes
                            // above 3 produce no text, so entry[1] stays null.
                            for (int j = 0; j < change.length; j++) {
                                if (change[j] > change[best]) best = j;
                            }
                            if (best == 0) {
                                text = "\u6d53\u7f29\u8d77\u6765\u7684<co=0000ff>\u7f8e\u5473</co>\u771f\u662f\u53d7\u4e0d\u9e1f!!";
                            } else if (best == 2) {
                                text = "\u7eaf\u7cb9\u7684<co=0000ff>\u98ce\u5473</co>\u5728\u53e3\u4e2d\u6ee1\u6ea2\u3002";
                            } else if (best == 1) {
                                text = "\u8fd9<co=0000ff>\u53e3\u611f</co>\u50cf\u5728\u820c\u5934\u4e0a\u8df3\u821e\u3002";
                            } else {
                                text = best == 3 ? "\u65b0\u9c9c\u7684<co=0000ff>\u8272\u5f69</co>\u3002" : null;
                            }
                        }
                    }
                    if (text != null) entry[1] = text;
                    hoverRow = 27;
                }
            }
            hoverRow = 28;
            // Recomputed here because the pairings above may have changed shares and amounts.
            dish.totalScore = dish.calcTotalScore();
            hoverRow = 29;
            phase = 0;
            hoverRow = 30;
            return true;
        } else if (this.mode2 == 59) {

            {    // build

                ObjectList a = new ObjectList();
                for (int i = 0; i < state2.recipes.length; i++) {
                    Recipe dish = state2.recipes[i];
                    // Only recipes with flag 2 and a nonzero state are listed. Each row is {recipe
                    // index, number of customers in phase 1 and kind 0 that have a bonus for it}.
                    if (!dish.hasFlag(2) || dish.state == 0) continue;
                    int c = 0;
                    for (int j = 0; j < state2.customers.length; j++) {
                        Customer customer = state2.customers[j];
                        if (customer.phase != 1 || customer.kind != 0) continue;
                        if (customer.hasBonus(i)) c++;
                    }
                    a.add(new int[]{i, c});
                }
                choices = new int[a.size][];
                for (int i = 0; i < choices.length; i++) choices[i] = (int[]) a.items[i];
                if (!state2.hasFlag(121)) state2.setFlag(121);
            }

        } else if (this.mode2 == 60) {

            buttons = new SpriteSheet[5];
            ids = new int[]{3};

            loadImage(0);

            choices2 = ArrayUtil.toIntArray(state2.developers);
            // Descending sort by archive counts[2]. Ties keep slotList order.
            for (int i = 0; i < choices2.length - 1; i++) {
                for (int j = choices2.length - 1; j > i; j--) {
                    if (state2.persons[choices2[j - 1]].counts[2] < state2.persons[choices2[j]].counts[2]) {
                        int k = choices2[j];
                        choices2[j] = choices2[j - 1];
                        choices2[j - 1] = k;
                    }
                }
            }

            animStep = 0;
            bonusMode = true;
            pageCount = ArrayUtil.min(state2.saves.ints[66], state2.saves.ints[45]);
            // choices2[0] is read here, so slotList must not be empty while message 227 is still
            // locked.
            if (!state2.hasFlag(227)) {
                state2.saves.ints[9] = choices2[0];
                state2.playEvent(227, state2.persons[choices2[0]].title, null);
            }
        } else if (this.mode2 == 61) {

            Dish dish = state2.development.dish;
            {    // resize the slot arrays to the recipe's slot counts
                Recipe dish2 = state2.recipes[dish.regionId];

                for (int i = 0; i < 2; i++) {
                    int b;
                    if (i == 0) b = dish2.mainSlots[1];
                    else b = dish2.subSlots[1];
                    // New slots past the old length get -1 for ids and 0 for stages, percentages
                    // and amounts. The arraycopy for amounts copies row references, so existing
                    // rows are shared with the old array.
                    if (b != dish.ingredientIds[i].length) {
                        int[] array = new int[b];
                        ArrayUtil.fill(array, -1);
                        System.arraycopy(dish.ingredientIds[i], 0, array, 0, dish.ingredientIds[i].length);
                        dish.ingredientIds[i] = array;

                        int[] array2 = new int[array.length];
                        System.arraycopy(dish.stages[i], 0, array2, 0, dish.stages[i].length);
                        dish.stages[i] = array2;

                        int[] array3 = new int[array.length];
                        System.arraycopy(dish.percentages[i], 0, array3, 0, dish.percentages[i].length);
                        dish.percentages[i] = array3;

                        int[] array4 = {array.length, 4};
                        int[][] array5 = (int[][]) Array.newInstance(int.class, array4);
                        System.arraycopy(dish.amounts[i], 0, array5, 0, dish.amounts[i].length);
                        dish.amounts[i] = array5;
                    }
                }
            }

            choices = ArrayUtil.copyOf(dish.ingredientIds);
            {
                {
                    Recipe dish2 = state2.recipes[dish.regionId];
                    // The first row contributes ids 1 to code - 1 (slot 0 is left out), and the
                    // second row contributes 100 + i. For example, code 3 and count 2 give {1, 2,
                    // 100, 101}.
                    choices2 = new int[dish2.mainSlots[1] - 1 + dish2.subSlots[1]];
                    int a = 0;
                    for (int i = 1; i < dish2.mainSlots[1]; i++) {
                        choices2[a] = i + 0;
                        a++;
                    }
                    for (int i = 0; i < dish2.subSlots[1]; i++) {
                        choices2[a] = i + 100;
                        a++;
                    }
                }
            }
        } else if (this.mode2 == 62) {

            int a = 0;
            categoryIds = new int[]{0, 2, 3, 4};
            choices = new int[categoryIds.length][];
            for (int i = 0; i < choices.length; i++) {
                int b = categoryIds[i];
                int d = 0;
                ObjectList list2 = new ObjectList();
                for (int j = 0; j < state2.events.length; j++) {
                    Event slot = state2.events[j];
                    if (slot.phase == 1 && slot.area == b) {
                        list2.add(new Integer(j));
                        a++;
                    }
                    if ((slot.phase == 2 || slot.phase == 5) && slot.area == b) {
                        // Phase 2 and 5 slots are inserted at position d, so they come before the
                        // phase 1 slots, in the order they were found.
                        list2.add(new Integer(j), d);
                        a++;
                        d++;
                    }
                }
                // Each category gets at least 4 entries, padded with -1.
                for (; list2.size < 4; ) list2.add(new Integer(-1));
                choices[i] = ArrayUtil.toIntArray(list2);
            }
            counts = new int[state2.events.length];
            if (!state2.hasFlag(186)) state2.playEvent(186, String.valueOf(a), null);
            for (int i = 0; i < state2.events.length; i++) {
                if (state2.events[i].phase == 2 || state2.events[i].phase == 5) {
                    this.focusedSlot = state2.events[i];
                    break;
                }
            }
        } else if (this.mode2 == 64) {

            ObjectList a = state2.collectCandidates();
            if (a.size == 0) {
                return finish();
            }
            Dish[] array = new Dish[a.size];
            for (int i = 0; i < a.size; i++) array[i] = (Dish) a.items[i];
            for (int i = 0; i < array.length; i++) {
                int[][] scores = state2.getDishDiff(array[i]);
                if (scores == null) continue;
                // Dishes with the same rank as the current cook are skipped.
                if (state2.development == null || array[i].rank != state2.development.dish.rank) {
                    int[] dv = scores[2];
                    int[] ft = scores[8];
                    if (dv == null && ft == null) continue;
                    Object[] tuple = {array[i], null, null, null};
                    if (dv != null) tuple[1] = new int[]{dv[0], dv[1]};
                    if (ft != null) tuple[2] = ArrayUtil.copyOf(ft);
                    int order = 0;
                    // Sort key is dv[0] + dv[1] plus 10 times the sum of absolute ft values. For
                    // example, dv {3,4} and ft {2,-1} give 7 + 30 = 37.
                    if (dv != null) order = dv[0] + dv[1] + 0;
                    if (ft != null) for (int j = 0; j < ft.length; j++) order = order + Math.abs(ft[j]) * 10;
                    tuple[3] = new Integer(order);
                    list.add(tuple);
                }
            }
            // Descending by that key.
            for (int i = 0; i < list.size - 1; i++) {
                for (int j = list.size - 1; j > i; j--) {
                    if (((Integer) ((Object[]) list.items[j - 1])[3]).intValue()
                            < ((Integer) ((Object[]) list.items[j])[3]).intValue()) {
                        ArrayUtil.swap(list, j - 1, j);
                    }
                }
            }
            choices3 = list;
            if (choices3.size == 0) return finish();
            completedFlag = 0;
            ObjectList heights = new ObjectList();
            for (int i = 0; i < choices3.size; i++) {
                Object[] tuple = (Object[]) choices3.items[i];
                // A row is 3 lines of 19 when ft is present, otherwise 2. That gives 57 or 38, and
                // completedFlag holds the sum of all rows.
                int h = (tuple[2] != null ? 3 : 2) * 19;
                heights.add(new Integer(h));
                completedFlag = completedFlag + h;
            }
            choices2 = ArrayUtil.toIntArray(heights);
        } else if (this.mode2 == 66) {

            for (int i = 0; i < state2.persons.length; i++) {
                Person p = state2.persons[i];
                if (!p.hasFlag(8) || p.state != 1) continue;
                list.add(new Integer(i));
            }
            choices2 = ArrayUtil.toIntArray(list);
            // Ceiling division for 4 entries per page.
            this.pageCount2 = (choices2.length + 4 - 1) / 4;
        } else if (this.mode2 == 67) {

            int[] array_rm = new int[state2.buildings.length];
            for (int i = 0; i < state2.buildings.length; i++) {
                if (state2.buildings[i] != null && state2.map.layers[i].size != 0 && state2.buildings[i].rate != 0) {
                    array_rm[i] += state2.map.layers[i].size;
                }
            }

            choices3 = new ObjectList();
            for (int i = 0; i < array_rm.length; i++) {
                if (array_rm[i] == 0) continue;
                this.completedFlag = this.completedFlag + array_rm[i];
                this.budget = this.budget + (state2.buildings[i].rate * array_rm[i]);
                choices3.add(new int[]{0, i, array_rm[i], state2.buildings[i].rate * array_rm[i]});
            }

            // sort
            for (int i = 0; i < choices3.size - 1; i++) {
                for (int j = choices3.size - 1; j > i; j--) {
                    int[] a1 = (int[]) choices3.items[j - 1];
                    int[] a2 = (int[]) choices3.items[j];
                    if (state2.buildings[a1[1]].order > state2.buildings[a2[1]].order) {
                        choices3.items[j - 1] = a2;
                        choices3.items[j] = a1;
                    }
                }
            }
            for (int i = 0; i < state2.staff.size; i++) {
                Person p = (Person) state2.staff.items[i];
                this.budget = this.budget + p.startValue;
                // Insertion at i puts the companions before all buildings, in their own order.
                // Entry layout: {0 for building or 1 for person, index, count, total}.
                choices3.add(new int[]{1, p.id, 1, p.startValue}, i);
            }
        } else if (this.mode2 == 36) {

            {
                ObjectList list2 = new ObjectList();
                for (int i = 0; i < state2.buildings.length; i++) {
                    if (state2.buildings[i] != null) {
                        Building b = state2.buildings[i];
                        if (b.hasFlag(512)) {
                            for (int j = 0; j < state2.map.layers[b.groupIndex].size; j++) {
                                Unit2 u = (Unit2) state2.map.layers[b.groupIndex].items[j];
                                if (u.turnsLeft <= 0) list2.add(u);
                            }
                        }
                    }
                }
                // Descending by getDamage(1). Ties keep their collection order.
                for (int i = 0; i < list2.size - 1; i++) {
                    for (int j = list2.size - 1; j > i; j--) {
                        Unit2 u1 = (Unit2) list2.items[j - 1];
                        Unit2 u2 = (Unit2) list2.items[j];
                        if (u1.getDamage(1) < u2.getDamage(1)) ArrayUtil.swap(list2, j - 1, j);
                    }
                }
                choices3 = list2;
            }

        } else if (mode2 == 70) {

            ObjectList list2 = new ObjectList();
            for (int i = 0; i < state2.buildings.length; i++) {
                if (state2.buildings[i] != null) {
                    Building b = state2.buildings[i];
                    if (b.hasFlag(512)) {
                        for (int j = 0; j < state2.map.layers[b.groupIndex].size; j++) {
                            Unit2 u = (Unit2) state2.map.layers[b.groupIndex].items[j];
                            if (u.turnsLeft <= 0) list2.add(u);
                        }
                    }
                }
            }
            for (int i = 0; i < list2.size - 1; i++) {
                for (int j = list2.size - 1; j > i; j--) {
                    Unit2 u1 = (Unit2) list2.items[j - 1];
                    Unit2 u2 = (Unit2) list2.items[j];
                    if (u1.getDamage(1) < u2.getDamage(1)) ArrayUtil.swap(list2, j - 1, j);
                }
            }
            // max bounds the copy out of list2, so it must never exceed list2.size.
            int max = ArrayUtil.min(list2.size, 10);
            choices3 = new ObjectList();
            for (int i = 0; i < max; i++) {
                choices3.add(list2.items[i]);
            }
        }

        return true;
    }

/**
 * 多个画面共用的场景类，按 mode 区分各个画面的处理
 */
	/**
	 * Per-frame count-up step for each result row in mode 13, indexed by row. Rows 5 and 10 use
	 * 1000000 so large totals finish in a few frames.
	 */
	/**
	 * Exclusive end row of each result group in mode 13. Group 0 shows rows 0..5 and group 1
	 * continues the same cursor through rows 6..10.
	 */
	/**
	 * settingNames, settingFlags, settingCycles and settingGroups are parallel arrays indexed by
	 * the mode 8 cursor and must keep the same length. settingGroups is the number of choices each
	 * row wraps through.
	 */
	public Layer layer;
	public int extraValue;
	private int tickCounter;
	private int subState;
	public BattleUnit targetUnit;
	public Drawable effect;

	/**
	 * 每帧的画面处理
	 */
	@Override
	public final boolean load() {
		boolean result = true;

		super.load();
		FrameTimer frameTimer = FrameTimer.getInstance();

		dirty = false;

		// While buyCount is positive, only the timer advances. The frame on which it reaches 0
		// carries on with normal processing.
		if (buyCount > 0) {
			timer.invalidate();
			buyCount--;

			if (buyCount > 0) {
				return result;
			}
		}

		// 同时按下多个方向键时清除输入
		int keyCount = 0;
		if (componentInfo.isHeld(InputManager.KEY_UP)) {
			keyCount++;
		}
		if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
			keyCount++;
		}
		if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
			keyCount++;
		}
		if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
			keyCount++;
		}

		// More than one direction held at once is treated as no input for this frame.
		if (keyCount > 1) {
			componentInfo.clear();
		}

		// Wraps to 0 instead of overflowing: MAX_VALUE - 1 plus 1 becomes 0.
		animFrame = (animFrame + 1) % Integer.MAX_VALUE;

		// 选择指定画面
		if (detailCount != -1) {
			Sound.getInstance().play(detailCount);
		}

		detailCount = -1;

		state2.cache.refresh();
		state2.cache.refresh();

		// Checked before the per-mode handling, so this key overrides every mode. The pushed
		// screen records the current mode in returnMode.
		if (getSelectionInfo() != null && componentInfo.isPressed(InputManager.KEY_SOFT)) {
			Object[] os = getSelectionInfo();
			String id = (String) os[0];
			String index = (String) os[1];

			CookingScreen screen = new CookingScreen(72);
			screen.fields = new String[] { id, index };
			screen.payload = os[2];
			screen.returnMode = mode2;

			return switchTo(screen);
		}

		switch (mode2) {

			case 1:
			case 15: {
				if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					cursor = (cursor + 1) % entries.length;
				} else if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					// Adding the length before % keeps the result non-negative, since Java's %
					// keeps the sign. From cursor 0 this gives length - 1.
					cursor = (cursor - 1 + entries.length) % entries.length;
				} else if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					selectedIndex = cursor;
					frameTimer.finishTop();
					if (mode2 == 15 && selectedIndex == 0) {
						Feedback.play(AppConfig.instance);
					}
				} else if (state2.isCommand(2)) {
					frameTimer.finishTop();
				}
			}

				break;
			case 2: {
				int offsetX = baseX + 81;
				int offsetY = baseY;

				int[] sel = updateChoiceMenu();
				if (sel != null) {
					switch (sel[0]) {
						case 11:
							switchTo(new CookingScreen(18));
							break;
						case 12:
							switchTo(new CookingScreen(57));
							break;
						case 26:
							return switchTo(createChild(3, offsetX, offsetY, cursor));
						case 20:
							switchTo(new CookingScreen(42));
							break;
						case 18:
							return switchTo(createChild(6, offsetX, offsetY, cursor));
						case 10:
							return switchTo(createChild(4, offsetX, offsetY, cursor));
						case 0:
							return switchTo(createChild(5, offsetX, offsetY, cursor));
					}

					// Returns success for any selection id, including ids not handled above.
					return true;
				}

				if (state2.isCommand(3)) {
					switchTo(new CookingScreen(10));
					return true;
				}
			}

				break;
			case 3: {
				int[] sel = updateChoiceMenu();
				if (sel != null) {
					switch (sel[0]) {
						case 14: {
							openEntryMenu();
						}

							break;
						case 15: {
							int busyCount = 0;
							for (int i = 0; i < state2.venues.length; i++) {
								if (state2.venues[i].phase != 0) {
									busyCount++;
								}
							}

							if (busyCount == 0) {
								return selectByKey("没有\n能参加的比赛");
							}

							switchTo(new CookingScreen(50));
						}

							break;
						case 16: {
							switchTo(new CookingScreen(55));
						}

							break;
						case 19: {
							if (sel[1] == 0) {
								return selectByKey("未持有\n强化食材用的物品");
							}

							switchTo(new CookingScreen(43));
						}

							break;
						case 21: {
							if (sel[1] == 0) {
								return switchTo(create("未雇用厨师"));
							}

							switchTo(new CookingScreen(19));
						}

							break;
					}

					return true;
				}
			}

				break;
			case 4: {
				int[] sel = updateChoiceMenu();
				if (sel != null) {
					switch (sel[0]) {
						case 17:
							switchTo(new CookingScreen(57));
							break;
						case 22:
							switchTo(new CookingScreen(65));
							break;
						case 23:
							switchTo(new CookingScreen(66));
							break;
						case 13:
							switchTo(new CookingScreen(36));
							break;
					}

					return true;
				}
			}

				break;
			case 5: {
				// 返回标题的确认结果
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						return timer.replaceStack(state2.home);
					}
					entry = null;
				}

				int[] sel = updateChoiceMenu();
				if (sel != null) {
					switch (sel[0]) {
						case 1:
							switchTo(new CookingScreen(10));
							break;
						case 2:
							switchTo(new CookingScreen(8));
							break;
						case 3:
							switchTo(new CookingScreen(9));
							break;
						case 4:
							switchTo(new RankForm());
							break;
						case 9:
							entry = createWith("返回标题", "确认\t取消");
							return switchTo(entry);
					}

					return true;
				}

				if (state2.isCommand(5)) {
					Feedback.play(AppConfig.instance);
					return result;
				}
			}

				break;
			case 6: {
				int[] sel = updateChoiceMenu();
				if (sel != null) {
					CookingScreen screen = new CookingScreen(62);
					switch (sel[0]) {
						case 27:
							// Selection ids 27..30 map to tabs 0..3, and any other id keeps the
							// default tab.
							screen.selectedIndex3 = 0;
							break;
						case 28:
							screen.selectedIndex3 = 1;
							break;
						case 29:
							screen.selectedIndex3 = 2;
							break;
						case 30:
							screen.selectedIndex3 = 3;
							break;
					}

					switchTo(screen);
					return true;
				}
			}

				break;
			case 69: {
				int[] sel = updateChoiceMenu();
				if (sel != null) {
					int item = sel[0];
					int orderType = sel[1];
					if (item == 24) {
						return orderType == 0 ? selectByKey("只有创作寿司才能删除") : selectIndex(24);
					}
					if (item == 25) {
						return orderType == 0 ? selectByKey("只有创作寿司才能改名") : selectIndex(25);
					}
				}
			}

				break;
			case 16: {
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						return finish();
					}
					entry = null;
				}

				int[] sel = updateChoiceMenu();
				if (sel != null) {
					switch (sel[0]) {
						case 6:
							selectedIndex = 0;
							return finish();
						case 7:
							selectedIndex = 1;
							entry = createLocked("覆盖\n这个存档吗", "确认\t取消", 1);
							return switchTo(entry);
						case 8:
							selectedIndex = 2;
							entry = createLocked("删除\n这个存档吗", "确认\t取消", 1);
							return switchTo(entry);
					}
				}
			}

				break;
			case 0: {
				// 逐页显示文本，读完后读取下一段
				panel.update();
				state2.cache.refresh();

				if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					// The first press while the panel is inactive only opens it. Later presses
					// advance the pages.
					if (panel.isActive()) {
						fieldIndex++;
						if (fieldIndex < fields.length) {
							panel.setText(fields[fieldIndex]);
						} else {
							// archiveSlot -1 means no further text block, so the screen ends after
							// the last page.
							if (archiveSlot == -1) {
								return finish();
							}

							// The next block is a tab-separated string: the depth, then the
							// following archiveSlot, then the page texts. For example,
							// "3\t-1\tA\tB" gives depth 3, no further block and pages {A, B}. The
							// block needs at least three parts, because fields[0] is shown at
							// once.
							String id = ArrayUtil.labels[archiveSlot];
							String[] values = StringUtil.split(archiveKey != null ? StringUtil.format(id, archiveKey) : id, "\t");
							int index = Integer.parseInt(values[0]);
							// A depth of -1 falls back to playerStats.flags[9], and if that is
							// also -1 the depth becomes 0.
							if (index == -1) {
								index = state2.saves.ints[9];
							}
							depth = (index == -1 ? 0 : index);
							archiveSlot = Integer.parseInt(values[1]);
							fields = new String[values.length - 2];
							System.arraycopy(values, 2, fields, 0, values.length - 2);
							fieldIndex = 0;
							panel.setText(fields[fieldIndex]);
						}
					} else {
						panel.open();
					}
				}
			}

				break;
			case 7: {
				// Input is ignored until frameCounter reaches 17. An image that fails to load ends
				// the screen.
				if (frameCounter >= 17) {
					state2.cache.refresh();
					if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
						selectedIndex3++;

						if (selectedIndex3 >= ids.length) {
							return finish();
						}
						try {
							loadImage(selectedIndex3);
						} catch (Exception e) {
							return finish();
						}
					}
				}
			}

				break;
			case 8: {
				// 设定画面
				frameCounter = (frameCounter + 1) % 20;

				if (componentInfo.isRepeated(InputManager.KEY_UP)) {
					cursor = (cursor - 1 + settingNames.length) % settingNames.length;
				}
				if (componentInfo.isRepeated(InputManager.KEY_DOWN)) {
					cursor = (cursor + 1) % settingNames.length;
				}

				int stored = getInt(settingFlags[cursor], 0);

				if (settingCycles[cursor]) {
					stored++;
					stored %= 2;
				}

				int value = 0;
				if (cursor == 5) {
					if (stored != -1) {
						value = 1;
					}
				} else {
					value = stored;
				}

				int newGroup;
				// While stats.flags[11] is 0, left/right are ignored on the speed row, so that
				// setting cannot be changed here.
				if (cursor == 1 && state2.record.settings[11] == 0) {
					newGroup = value;
				} else {
					newGroup = value;
					if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
						newGroup = (newGroup - 1 + settingGroups[cursor]) % settingGroups[cursor];
					}
					if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
						newGroup++;
						newGroup %= settingGroups[cursor];
					}
				}

				// The setting is written only when left/right actually changed the choice, not on
				// every frame.
				if (value != newGroup) {
					if (settingCycles[cursor]) {
						newGroup++;
						newGroup %= 2;
					}

					if (cursor == 5) {
						newGroup = newGroup == 0 ? -1 : app.getDefaultDisplayMode();
					}

					setValue(settingFlags[cursor], newGroup);
				}

				if (state2.isCommand(2)) {
					try {
						state2.save();
					} catch (Exception e) {
						// ignore
					}
					return finish();
				}
			}

				break;
			case 9: {
				frameCounter = (frameCounter + 1) % 20;
				tickCounter = (tickCounter + 1) % Integer.MAX_VALUE;
				panel.update();

				int previous = selectedIndex3;
				// Confirm advances to the next preset, the same as right.
				if (componentInfo.isPressed(InputManager.KEY_CONFIRM) || componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					selectedIndex3 = (selectedIndex3 + 1) % state2.manualLines.length;
				}
				if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					selectedIndex3 = (selectedIndex3 - 1 + state2.manualLines.length) % state2.manualLines.length;
				}

				if (previous != selectedIndex3) {
					panel.setText(state2.manualLines[selectedIndex3]);
					panel.open();
				}

				if (ArrayUtil.pressed(2, 1048576)) {
					return finish();
				}
			}

				break;
			case 10: {
				// 保存游戏
				if (buttonCount == 0) {
					buttonCount = 1;
				} else if (buttonCount == 1) {
					try {
						state2.saveGame(false);
						message = "游戏保存完成";
					} catch (Exception e) {
						message = localize("保存失败了") + "【" + state2.saveSlotName + "】" + e;
					} catch (OutOfMemoryError e) {
						message = "保存失败了";
					}

					buttonCount = 2;
				} else if (buttonCount == 2) {
					if (ArrayUtil.pressed(2, 1048576)) {
						return finish();
					}
				}
			}

				break;
			case 11: {
				frameCounter = (frameCounter + 1) % 20;

				if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					selectedIndex3 = (selectedIndex3 - 1 + pageCount2) % pageCount2;
				}
				if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					selectedIndex3 = (selectedIndex3 + 1 + pageCount2) % pageCount2;
				}

				if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					selectedIndex3++;
					if (selectedIndex3 >= pageCount2) {
						return finish();
					}
				}

				if (state2.isCommand(2)) {
					return finish();
				}
			}

				break;
			case 12: {
				// completedFlag counts down one per frame, and the screen closes when it reaches
				// 0.
				completedFlag--;
				if (completedFlag <= 0) {
					return finish();
				}
			}

				break;
			case 13: {
				// 逐行累加显示数值，结束后记录成绩
				if (cursor < groupEnds[selectedIndex3]) {
					amountsB[cursor] += limits[cursor];
					amountsB[cursor] = ArrayUtil.min(amountsB[cursor], amountsA[cursor]);

					if (amountsB[cursor] >= amountsA[cursor] || componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
						amountsB[cursor] = amountsA[cursor];
						cursor++;
					}
				} else if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					// The first confirm after group 0 moves on to group 1. The second one commits
					// the results and closes the screen.
					selectedIndex3++;
					if (selectedIndex3 >= 2) {
						int typeId = 103;
						// amountsA[10] replaces the current gold only if it is higher. typeId 102
						// marks that case in the log and 103 marks the unchanged case.
						if (state2.getBestScore() < amountsA[10]) {
							state2.setBestScore(amountsA[10]);
							state2.record.longs[0] = state2.saves.longs[0];
							typeId = 102;
						}

						state2.playEvent(typeId, state2.saves.longs[0] + "\t" + formatYuan(amountsA[10]), null);

						for (int i = 0; i < state2.buildings.length; i++) {
							Building building = state2.buildings[i];
							if (building != null && building.hasFlag(524288) && building.level == 1) {
								state2.buildingFlags[i] = 1;
							}
						}

						for (int i = 0; i < state2.persons.length; i++) {
							Person person = state2.persons[i];
							if (person.hasFlag(8) && person.state == 1 && state2.personLevels[i] < person.maxLevel) {
								state2.personLevels[i] = person.maxLevel;
							}
						}

						for (int i = 0; i < state2.customers.length; i++) {
							Customer customer = state2.customers[i];
							if (customer.phase == 1 && state2.customerLevels[i] < customer.stage) {
								state2.customerLevels[i] = customer.stage;
							}
						}

						for (int i = 0; i < state2.customers.length; i++) {
							for (int j = 0; j < state2.customers[i].unlocked.length; j++) {
								if (state2.customers[i].unlocked[j]) {
									state2.availableGrid[i][j] = true;
								}
							}
						}

						for (int i = 0; i < state2.customers.length; i++) {
							for (int j = 0; j < state2.customers[i].cookCounts.length; j++) {
								if (state2.customers[i].cookCounts[j] > 0) {
									state2.cookedGrid[i][j] = true;
								}
							}
						}

						for (int i = 0; i < state2.buildings.length; i++) {
							if (state2.buildings[i] != null) {
								for (int j = 0; j < state2.buildings[i].ingredientCounts.length; j++) {
									if (state2.buildings[i].ingredientCounts[j] > 0) {
										state2.ingredientGrid[i][j] = true;
									}
								}
							}
						}

						state2.refreshAll();
						state2.playEvent(104, null, null);

						if (state2.record.settings[15] == 0) {
							state2.setFlag(239);
						}
						return finish();
					}
				}
			}

				break;
			case 17: {
				frameCounter = (frameCounter + 1) % 20;

				if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					selectedIndex3 = (selectedIndex3 - 1 + 3) % 3;
				}
				if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					selectedIndex3 = (selectedIndex3 + 1) % 3;
				}

				if (state2.isCommand(2)) {
					return finish();
				}
			}

				break;
			case 18: {
				// 建筑列表，两列排列，左右翻到其他分页
				timer.invalidate();

				if (frameCounter >= 3) {
					// The building list is a two-column grid: an even cursor is the left column,
					// an odd cursor the right, and the row is cursor / 2. maxCursor is at least 5
					// (three rows) and is forced odd so the last row is full. With 7 entries, 6
					// becomes 7. Cursors past the layout length are empty cells, and selecting one
					// does nothing.
					int maxCursor = 5;
					if (layouts[mapIndex].length - 1 > 5) {
						maxCursor = layouts[mapIndex].length - 1;
					}

					if (maxCursor % 2 == 0) {
						maxCursor++;
					}

					int oldMapIndex = mapIndex;
					int oldCursor = cursor;

					if (componentInfo.isRepeated(InputManager.KEY_UP)) {
						if (cursor - 2 >= 0) {
							cursor -= 2;
						} else {
							// When wrapping vertically the column is kept. Moving up from cursor 0
							// with maxCursor 7 lands on 6, and moving up from cursor 1 lands on 7.
							int column = cursor % 2;
							cursor = maxCursor;

							if (cursor % 2 != column) {
								cursor = ArrayUtil.max(cursor - 1, 0);
							}
						}
					}

					if (componentInfo.isRepeated(InputManager.KEY_DOWN)) {
						if (cursor + 2 <= maxCursor) {
							cursor += 2;
						} else {
							int column = cursor % 2;
							cursor = 0;

							if (cursor % 2 != column) {
								cursor = ArrayUtil.min(cursor + 1, maxCursor);
							}
						}
					}

					int pageStep = 0;
					// Left on the left column or right on the right column turns the page instead.
					// The three pages wrap, and the cursor enters on the side it came from: 1 when
					// going back, 0 when going forward.
					if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
						if (cursor % 2 == 1) {
							cursor--;
						} else {
							pageStep = -1;
						}
					}
					if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
						if (cursor % 2 == 0) {
							cursor++;
						} else {
							pageStep = 1;
						}
					}

					if (pageStep != 0) {
						mapIndex = (mapIndex + pageStep + 3) % 3;
						scrollOffset = 0;

						cursor = 0;
						if (pageStep == -1) {
							cursor++;
						}
					}

					if (oldMapIndex != mapIndex || oldCursor != cursor) {
						if (cursor < layouts[mapIndex].length && layouts[mapIndex][cursor][0] >= 0
								&& state2.buildings[layouts[mapIndex][cursor][1]].hasFlag(16)) {
							setStatus(ArrayUtil.labels[7], ArrayUtil.labels[ROW_DATA[mode2][1]]);
						} else {
							setStatus(ArrayUtil.labels[ROW_DATA[mode2][0]], ArrayUtil.labels[ROW_DATA[mode2][1]]);
						}
					}

					int row = cursor / 2;

					// Keeps the cursor row inside a three-row window. Reaching row 5 with offset 2
					// moves the offset to 3.
					if (row >= scrollOffset + 3) {
						scrollOffset = row - 2;
					}

					if (row < scrollOffset) {
						scrollOffset = row;
					}

					if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
						if (cursor < layouts[mapIndex].length) {
							int[] template = layouts[mapIndex][cursor];
							if (template[0] == -1) {
								state2.mapView.refreshMap();
								return timer.replaceStack(state2.mapView);
							}
							if (template[0] == -2) {
								state2.mapView.refreshReachable((Tile) null);
								return timer.replaceStack(state2.mapView);
							}

							Building asset = state2.buildings[template[1]];
							int price = asset.cost;

							if (asset.hasFlag(32) && asset.count <= 0) {
								String category;
								if (asset.page == 2) {
									category = "室内";
								} else {
									category = "设施";
								}
								return state2.buildings[asset.itemId].count == 0
										? switchTo(create(localizeAndJoin("未持有这个<0>", category)))
										: switchTo(create(localizeAndJoin("没有库存\n请撤去既存的 <0>", category)));
							}

							if (!state2.canAfford(price)) {
								return switchTo(create("资金不足"));
							}

							if (state2.mapView.startLevel(template[1], true)) {
								timer.replaceStack(state2.mapView);

								if (asset.category == 3 && !state2.hasFlag(163)) {
									state2.setFlag(163);
								}

								if (asset.category == 4 && !state2.hasFlag(164)) {
									// This early return also skips the one-time help below for
									// this frame.
									state2.setFlag(164);
									return result;
								}

								if (state2.mapView.mode == 1 && !BitUtil.isSet(state2.saves.ints[7], 256)) {
									switchTo(createWithKey(0, "滑动画面选择建筑场所。点击建物然后移动可以进行微调。", ""));
									// Bit 0x100 of flags[7] records that the placement help was
									// shown, so it appears only once.
									state2.saves.ints[7] |= 0x100;
								}
								return result;
							}
						}
					} else if (state2.isCommand(7)) {
						CookingScreen screen = new CookingScreen(22);
						screen.assetBank = state2.buildings[layouts[mapIndex][cursor][1]];

						return switchTo(screen);
					}
				}

				if (state2.isCommand(2)) {
					return finish();
				}
			}

				break;
			case 19: {
				if (entry != null) {
					ObjectList temp = new ObjectList();
					for (int i = 0; i < state2.staff.size; i++) {
						Person person = (Person) state2.staff.items[i];
						temp.add(new Integer(person.id));
					}

					if (temp.size == 0) {
						return finish();
					}

					choices2 = ArrayUtil.toIntArray(temp);
					// After the dismissal screen returns, the staff ids are rebuilt and the cursor
					// is clamped to the shorter list; after the hiring screen the cursor stays.
					cursor = ArrayUtil.min(entry.mode2 == 20 ? cursor : entry.selectedIndex3, choices2.length - 1);

					selectAt(choices2.length, 6);
					entry = null;
				}

				if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length) % categoryIds.length;
				} else if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					selectedIndex3 = (selectedIndex3 + 1 + categoryIds.length) % categoryIds.length;
				}

				updateCursor(choices2.length, 6);
				if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					entry = new CookingScreen(63);
					entry.choices2 = ArrayUtil.copyOf(choices2);
					entry.selectedIndex3 = cursor;
					switchTo(entry);
				} else if (state2.isCommand(17)) {
					// Our reading: the candidates are the chefs (flag 2) who came forward (state 1) and are not on the staff.
					ObjectList ids = new ObjectList();
					for (int i = 0; i < state2.persons.length; i++) {
						Person person = state2.persons[i];
						if (person.hasFlag(2) && person.state == 1 && state2.staff.indexOf(person) == -1) {
							ids.add(new Integer(person.id));
						}
					}
					if (ids.size == 0) {
						return switchTo(create("没有能雇用的厨师"));
					}
					entry = new CookingScreen(20);
					entry.choices2 = ArrayUtil.toIntArray(ids);
					switchTo(entry);
				} else if (state2.isCommand(2)) {
					return finish();
				}
			}

				break;
			case 20: {
				// 雇用画面
				int hiredId;
				if (entry != null) {
					// On return from mode 21, entry.selectedIndex is the id chosen to be replaced,
					// and -1 means cancelled. The candidate is then hired in that person's place.
					if (entry.mode2 == 21 && entry.selectedIndex != -1) {
						Person candidate = state2.persons[choices2[selectedIndex3]];
						hire(state2.persons[entry.selectedIndex]);
						hiredId = registerPerson(candidate);
					} else {
						hiredId = -1;
					}

					entry = null;
				} else {
					hiredId = -1;
				}

				if (hiredId == -1) {
					if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
						selectedIndex3 = (selectedIndex3 - 1 + choices2.length) % choices2.length;
					} else if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
						selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;
					}

					Person candidate = state2.persons[choices2[selectedIndex3]];

					if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
						if (!state2.canAfford(candidate.startValue)) {
							return switchTo(create("金钱不足"));
						}

						// 没有空位时先选择要解雇的人
						if (state2.staff.size >= state2.staffLimit()) {
							state2.playEvent(113, candidate.title, null);

							entry = new CookingScreen(21);
							entry.chef = candidate;
							return switchTo(entry);
						}

						hiredId = registerPerson(candidate);
					} else if (state2.isCommand(2)) {
						// Leaving resets tier for every person with a positive entry in counts.
						for (int i = 0; i < counts.length; i++) {
							if (counts[i] > 0) {
								state2.persons[i].wasActivated = false;
							}
						}

						return finish();
					}
				}

				// A hired person is removed from the candidate list. When the list is empty the
				// screen closes with selectedIndex 0.
				if (hiredId != -1) {
					ObjectList temp = new ObjectList();
					for (int i = 0; i < choices2.length; i++) {
						if (choices2[i] != hiredId) {
							temp.add(new Integer(choices2[i]));
						}
					}

					choices2 = ArrayUtil.toIntArray(temp);
					selectedIndex3 = ArrayUtil.min(selectedIndex3, choices2.length - 1);

					if (choices2.length == 0) {
						for (int i = 0; i < counts.length; i++) {
							if (counts[i] > 0) {
								state2.persons[i].wasActivated = false;
							}
						}

						selectedIndex = 0;
						return finish();
					}

					state2.setFlag(114);
				}
			}

				break;
			case 21: {
				// 解雇画面
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						// With chef set this screen only picks someone, and the caller does the
						// replacing.
						if (chef != null) {
							selectedIndex = choices2[selectedIndex3];
							return finish();
						}

						int firedId = choices2[selectedIndex3];
						hire(state2.persons[firedId]);

						ObjectList list = new ObjectList();
						for (int j = 0; j < choices2.length; j++) {
							if (choices2[j] != firedId) {
								list.add(new Integer(choices2[j]));
							}
						}

						choices2 = ArrayUtil.toIntArray(list);
						selectedIndex3 = ArrayUtil.min(selectedIndex3, choices2.length - 1);

						if (choices2.length == 0) {
							return finish();
						}
					}

					entry = null;
				}

				if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					selectedIndex3 = (selectedIndex3 - 1 + choices2.length) % choices2.length;
				} else if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;
				}

				if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					entry = createLocked(localizeAndJoin("解雇\n <0>桑吗", state2.persons[choices2[selectedIndex3]].title), "确认\t取消",
							1);
					return switchTo(entry);
				}

				if (state2.isCommand(2)) {
					return finish();
				}
			}

				break;
			case 63: {
				// 解雇画面
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						if (chef != null) {
							selectedIndex = choices2[selectedIndex3];
							return finish();
						}

						int firedId = choices2[selectedIndex3];
						hire(state2.persons[firedId]);

						ObjectList list = new ObjectList();
						for (int j = 0; j < choices2.length; j++) {
							if (choices2[j] != firedId) {
								list.add(new Integer(choices2[j]));
							}
						}

						choices2 = ArrayUtil.toIntArray(list);
						selectedIndex3 = ArrayUtil.min(selectedIndex3, choices2.length - 1);

						if (choices2.length == 0) {
							return finish();
						}
					}

					entry = null;
				}

				if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					selectedIndex3 = (selectedIndex3 - 1 + choices2.length) % choices2.length;
				} else if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;
				}

				// Unlike mode 21, confirm does not fire here. The separate button checked next
				// opens the firing dialog, and staff in training or developing a dish are refused.
				if (!componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					if (state2.isCommand(13)) {
						Person person = state2.persons[choices2[selectedIndex3]];

						// 研修中的职员不能被解雇
						if (person.state == 2) {
							return selectByKey(localizeAndJoin("<0>桑\n修业中不在店内", person.title));
						}

						if (ArrayUtil.isDeveloping(person)) {
							return selectByKey(localizeAndJoin("<0>桑\n正在进行创作寿司的开发", person.title));
						}

						entry = createLocked(localizeAndJoin("解雇\n <0>桑吗", person.title), "确认\t取消", 1);
						return switchTo(entry);
					}

					if (state2.isCommand(2)) {
						return finish();
					}
				}
			}

				break;
			case 22: {
				// 设施画面，可以指派厨师
				Unit2 recipe;
				if (activeRecipe != null) {
					recipe = activeRecipe.getFacility();
				} else {
					recipe = null;
				}

				if (entry != null) {
					if (entry.mode2 == 49 && entry.selectedIndex != -1) {
						int nextId = entry.selectedIndex;
						BattleUnit nextChef = state2.findUnit(nextId);

						Unit2 nextRecipe;
						if (nextChef == null) {
							nextRecipe = null;
						} else {
							nextRecipe = nextChef.carriedCard;
						}

						BattleUnit lastChef = recipe.target;
						// Choosing the current chef changes nothing. Otherwise the two chefs swap:
						// the chosen chef takes this recipe and the previous chef takes the chosen
						// chef's old recipe, which may be none.
						if (nextId != (lastChef != null ? lastChef.bank : -1)) {
							if (nextRecipe != null) {
								nextRecipe.target = null;
							}

							// A chef with no unit yet gets a fresh one in state 1 before being
							// assigned.
							if (nextChef == null) {
								nextChef = state2.spawnUnit(0, nextId);
								nextChef.damageTaken = 0;
								nextChef.flags |= 2;
								nextChef.setState(1);
							}

							nextChef.carriedCard = recipe;
							recipe.target = nextChef;

							if (!nextChef.hasBackupRoute()) {
								nextChef.clearCommands();
								nextChef.releaseTile();

								if (nextChef.actor == null) {
									nextChef.setState(1);
								}
							}

							if (nextChef.heldPlate != null) {
								nextChef.heldPlate.destroy();
								nextChef.heldPlate = null;
							}

							if (lastChef != null) {
								// 原来的厨师换到对方的位置
								lastChef.carriedCard = nextRecipe;
								if (nextRecipe != null) {
									nextRecipe.target = lastChef;
								}

								if (!lastChef.hasBackupRoute()) {
									lastChef.clearCommands();
									lastChef.releaseTile();
									if (lastChef.actor == null) {
										lastChef.setState(1);
									}
								}

								if (lastChef.heldPlate != null) {
									lastChef.heldPlate.destroy();
									lastChef.heldPlate = null;
								}
							}
						}

						return finish();
					}

					entry = null;
				}

				BattleUnit lastChef;
				if (recipe != null && recipe.target != null) {
					lastChef = recipe.target;
				} else {
					lastChef = null;
				}

				int previous = selectedIndex3;
				if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
					selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length) % categoryIds.length;
				}
				if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
					selectedIndex3 = (selectedIndex3 + 1) % categoryIds.length;
				}

				if (previous != selectedIndex3) {
					scrollOffset = 0;
					cursor = 0;
				}

				int category = categoryIds[selectedIndex3];
				if (category == 1) {
					// In category 1, cursor 0 picks a staff chef and cursor 1 assigns unit id 6.
					// While unit 6 already holds the recipe, only cursor 0 is reachable.
					if (lastChef != null && lastChef.bank == 6) {
						cursor = 0;
					} else if (componentInfo.isRepeated(InputManager.KEY_LEFT)) {
						cursor = (cursor - 1 + 2) % 2;
					} else if (componentInfo.isRepeated(InputManager.KEY_RIGHT)) {
						cursor = (cursor + 1 + 2) % 2;
					}
				}

				if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
					if (category == 1) {
						if (activeRecipe != null && !activeRecipe.isEmpty()) {
							if (cursor == 0) {
								if (state2.staff.size == 0) {
									return selectByKey("未雇用厨师");
								}

								entry = new CookingScreen(49);
								entry.activeRecipe = activeRecipe;
								return switchTo(entry);
							}

							if (lastChef != null) {
								recipe.target = null;
								lastChef.carriedCard = null;
								if (!lastChef.hasBackupRoute()) {
									lastChef.clearCommands();
									lastChef.releaseTile();
								}
							}

							BattleUnit nextChef = state2.spawnUnit(0, 6);
							nextChef.damageTaken = 0;
							nextChef.carriedCard = recipe;
							nextChef.flags |= 2;
							nextChef.setState(1);

							recipe.target = nextChef;

							return finish();
						}
					} else {
						if (category == 0 && assetBank.hasFlag(131072)) {
							int[] ingredients = state2.heldItemIds();

							if (ingredients.length == 0) {
								return switchTo(create("未持有物品"));
							}

							CookingScreen screen = new CookingScreen(47);
							screen.assetBank = assetBank;
							screen.activeRecipe = activeRecipe;
							screen.choices2 = ingredients;
							return switchTo(screen);
						}

						if (assetBank.itemId == 27) {
							openEntryMenu();
							return finish();
						}
					}
				} else if (state2.isCommand(2)) {
					return finish();
				}
			}

				break;
			default:
				return handleInput();
		}

		// Runs only for modes that break out of the switch. Every return above skips it.
		updateSoftKeys();
		return result;
	}


    public int line;
    private int pending;




    // Input handling for the cooking menus, dispatched on mode2.
    private boolean handleInput() {
        if (mode2 == 28) {
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                // The length is added before the modulo because Java's % keeps the sign of the
                // dividend. With length 4, index 0 moves to (0-1+4)%4 = 3. A zero length makes %
                // throw ArithmeticException, so the list must be non-empty.
                selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            updateCursor(choices2.length, 5);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                // Deselecting is always allowed. Selecting is allowed only while fewer than
                // completedFlag entries are set, so completedFlag caps the selection.
                if (counts[cursor] == 1) {
                    counts[cursor] = 0;
                } else if (ArrayUtil.sum(counts) < completedFlag) {
                    counts[cursor] = 1;
                }
            } else if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 29) {
            // entry is the child screen that just closed. Its result is handled once, then entry
            // is cleared so later frames read input again.
            if (entry != null) {
                if (entry.mode2 == 30) {
                    if (entry.selectedIndex != -1) {
                        // The bag is full here, so the chosen dish is swapped for the new one and
                        // the bag size stays the same.
                        Dish item = (Dish) state2.menus[0].items[entry.selectedIndex];
                        state2.menus[0].remove(item);
                        state2.menus[0].add(dish);
                        CookingScreen child = create(localizeAndJoin(
                                "删除<co=0,0,255><0></co>\n"
                                        + "保留了<co=0,0,255><1></co>",
                                item.name + "\t" + dish.name));
                        child.buyCount = 5;
                        switchTo(child);
                        if (!state2.hasFlag(128)) {
                            state2.setFlag(128);
                        }

                        // Each grade of hero 6 has its own tier threshold: grade 1 needs tier 2,
                        // grade 2 needs tier 4, and grade 3 needs tier 5. A text is skipped once
                        // its flag is set.
                        if (!state2.hasFlag(241)
                                && state2.persons[6].grade == 1
                                && dish.tier >= 2) {
                            state2.playEvent(241, dish.name, null);
                        }
                        if (!state2.hasFlag(242)
                                && state2.persons[6].grade == 2
                                && dish.tier >= 4) {
                            state2.playEvent(242, dish.name, null);
                        }
                        if (!state2.hasFlag(243)
                                && state2.persons[6].grade == 3
                                && dish.tier >= 5) {
                            state2.playEvent(243, dish.name, null);
                        }

                        return finish();
                    }
                } else if (entry.selectedIndex == 0) {
                    selectByKey(localizeAndJoin(
                            "菜单『<co=0,0,255><0></co>』\n"
                                    + "被删除了", dish.name));
                    return finish();
                }
                entry = null;
            }
            // The horizontal and vertical checks are independent ifs, so both offsets can change
            // in the same frame.
            if (componentInfo.isHeld(InputManager.KEY_UP)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                cursor = (cursor - 1 + 2) % 2;
            }
            if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                cursor = (cursor + 1 + 2) % 2;
            }
            // Confirm acts only while scrollOffset is 0. Other offsets ignore it.
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && scrollOffset == 0) {
                if (cursor == 0) {
                    // A bag of 30 or more dishes opens the mode-30 picker to choose one to
                    // replace, instead of adding.
                    if (state2.menus[0].size >= 30) {
                        state2.setFlag(129);
                        entry = new CookingScreen(30);
                        entry.dish = dish;
                        return switchTo(entry);
                    } else {
                        state2.menus[0].add(dish);
                        selectByKey(localizeAndJoin(
                                "菜单『<co=0,0,255><0></co>』\n"
                                        + "被保留了", dish.name));
                        if (!state2.hasFlag(128)) {
                            state2.setFlag(128);
                        }

                        if (!state2.hasFlag(241)
                                && state2.persons[6].grade == 1
                                && dish.tier >= 2) {
                            state2.playEvent(241, dish.name, null);
                        }
                        if (!state2.hasFlag(242)
                                && state2.persons[6].grade == 2
                                && dish.tier >= 4) {
                            state2.playEvent(242, dish.name, null);
                        }
                        if (!state2.hasFlag(243)
                                && state2.persons[6].grade == 3
                                && dish.tier >= 5) {
                            state2.playEvent(243, dish.name, null);
                        }
                        return finish();
                    }
                } else if (cursor == 1) {
                    return selectByKeys("删除开发的料理", "确认\t取消");
                }
            } else if (state2.isCommand(8)) {
                NameInputDialog dlg = new NameInputDialog(
                        "料理的名字変更",
                        dish.name, 14);
                String name = dlg.waitForResult(app);
                // A null result or the same name leaves dish.name unchanged. The dialog is
                // dismissed either way.
                if (name != null && !dish.name.equals(name)) {
                    dish.name = name;
                }
                Dialog.dismiss();
            }
        } else if (mode2 == 30) {
            if (entry != null) {
                if (entry.selectedIndex == 0) {
                    return selectIndex(selectedIndex3);
                }
                entry = null;
            }
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (componentInfo.isHeld(InputManager.KEY_UP)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && scrollOffset == 0) {
                return selectByKeys(localizeAndJoin("『<co=60,100,200><0></co>』\n"
                                + "删除", ((Dish) state2.menus[0].items[selectedIndex3]).name),
                        "确认\t取消");
            } else if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 25) {
            if (entry != null) {
                if (entry.selectedIndex != -1) {
                    dish = entry.dish;
                    return selectIndex(1);
                }
                entry = null;
            }
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (componentInfo.isHeld(InputManager.KEY_UP)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                return selectIndex(-99);
            } else if (state2.isCommand(2)) {
                return finish();
            } else if (state2.isCommand(15)) {
                // The shared input is marked consumed before leaving, which the button-2 path does
                // not do.
                componentInfo.clear();
                return finish();
            }
        } else if (mode2 == 71) {
            if (componentInfo.isHeld(InputManager.KEY_UP)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                return finish();
            }
            if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 24) {
            if (entry != null) {
                if (entry.mode2 == 69) {
                    if (entry.selectedIndex == 24) {
                        entry = createWith(localizeAndJoin(
                                "『<0>』\n删除",
                                dish.name), "确认\t取消");
                        return switchTo(entry);
                    } else if (entry.selectedIndex == 25) {
                        NameInputDialog dlg =
                                new NameInputDialog(
                                        "料理名字変更", dish.name, 14);
                        String name = dlg.waitForResult(app);
                        if (name != null && !dish.name.equals(name)) {
                            dish.name = name;
                        }
                        Dialog.dismiss();
                    }
                } else if (entry.mode2 == 45) {
                    dish = state2.findDish(dish.rank);
                    // The loop runs backwards because removeAt shifts later items down. Each entry
                    // is swapped for the current Dish with the same rank, and entries with no
                    // match are dropped.
                    for (int i = choices3.size - 1;
                         i >= 0; i--) {
                        Dish item = (Dish) choices3.items[i];
                        Dish found = state2.findDish(item.rank);
                        if (found != null) {
                            choices3.items[i] = found;
                        } else {
                            choices3.removeAt(i);
                        }
                    }
                    // The selection is clamped after removals. When the list is empty this gives
                    // -1, so the size check below must leave before the index is used.
                    selectedIndex3 = ArrayUtil.min(
                            selectedIndex3, choices3.size - 1);
                    if (choices3.size == 0) {
                        return finish();
                    }
                } else if (entry.selectedIndex == 0) {
                    dish = (Dish) choices3.items[selectedIndex3];
                    selectByKey(localizeAndJoin(
                            "『<0>』\n"
                                    + "删除了。",
                            dish.name));

                    // Rank identifies a dish. Every slot holding this rank is cleared, but only
                    // the first bag entry is removed, and the loop stops after it.
                    for (int i = 0; i < state2.featured.length; i++) {
                        if (state2.featured[i] != null
                                && state2.featured[i].rank == dish.rank) {
                            state2.featured[i] = null;
                        }
                    }

                    for (int i = 0;
                         i < state2.menus[0].size; i++) {
                        if (((Dish) state2.menus[0].items[i]).rank == dish.rank) {
                            state2.menus[0].removeAt(i);
                            break;
                        }
                    }

                    choices3.removeAt(selectedIndex3);
                    selectedIndex3 = ArrayUtil.min(
                            selectedIndex3, choices3.size - 1);
                    if (choices3.size == 0) {
                        return finish();
                    }
                }

                entry = null;
            }
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (componentInfo.isHeld(InputManager.KEY_UP)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            // dish follows the highlighted entry every frame, so the children and confirms opened
            // below see the current choice.
            dish = (Dish) choices3.items[selectedIndex3];
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                // With no held items, a message opens instead of the mode-45 picker.
                int[] chosen = state2.heldItemIds();
                if (chosen.length == 0) {
                    return switchTo(create("未持有物品"));
                } else {
                    entry = new CookingScreen(45);
                    entry.dish = dish;
                    entry.player = dish.getMainItem();
                    entry.choices2 = chosen;
                    return switchTo(entry);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            } else if (state2.isCommand(12)) {
                // Deletion is offered only for dishes where isValid() is true.
                if (dish.isValid()) {
                    return selectByKeys(localizeAndJoin(
                            "『<0>』\n"
                                    + "删除",
                            dish.name), "确认\t取消");
                }
            } else if (state2.isCommand(14)) {
                entry = new CookingScreen(69);
                entry.dish = dish;
                return switchTo(entry);
            }
        } else if (mode2 == 26) {
            if (entry != null) {
                if (entry.selectedIndex == 0) {
                    dish = (Dish) choices3.items[selectedIndex3];
                    return selectIndex(1);
                }
                entry = null;
            }
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (componentInfo.isHeld(InputManager.KEY_UP)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && scrollOffset == 0) {
                return selectByKeys(localizeAndJoin("以『<0>』\n"
                                + "参加比赛",
                        ((Dish) choices3.items[selectedIndex3]).name),
                        "确认\t取消");
            } else if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 33 || mode2 == 32
                || mode2 == 31 || mode2 == 34) {
            // Input is ignored until frameCounter reaches 17.
            if (frameCounter >= 17) {
                state2.sprites.sprites[27].reset();
                if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                    return finish();
                }
            }
        } else if (mode2 == 35) {
            if (state2.isCommand(2)
                    || componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                return finish();
            }
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (categoryIds[selectedIndex3] == 1) {
                if (componentInfo.isHeld(InputManager.KEY_UP)) {
                    // The range is clamped to building.effects.size - 6, which keeps a window of
                    // six effects in range.
                    scrollOffset = ArrayUtil.clamp(
                            scrollOffset - 1, 0,
                            building.effects.size - 6);
                } else if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                    scrollOffset = ArrayUtil.clamp(
                            scrollOffset + 1, 0,
                            building.effects.size - 6);
                }
            }
        } else if (mode2 == 36) {
            int prev = selectedIndex3;
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + 2) % 2;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + 2) % 2;
            }

            // Switching between the two tabs resets both the scroll and the cursor.
            if (prev != selectedIndex3) {
                scrollOffset = 0;
                cursor = 0;
            }

            if (selectedIndex3 == 0) {
                if (componentInfo.isHeld(InputManager.KEY_UP)) {
                    cursor = (cursor - 1 + 3) % 3;
                }
                if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                    cursor = (cursor + 1 + 3) % 3;
                }
                if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                    if (this.cursor == 0) {
                        return switchTo(new CookingScreen(70));
                    } else if (this.cursor == 1) {
                        return switchTo(new CookingScreen(71));
                    } else if (this.cursor == 2) {
                        return switchTo(new CookingScreen(67));
                    }
                }
            } else if (selectedIndex3 == 1) {
                updateCursor(state2.ledgers.length, 1);
            }

            if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 37) {
            if (entry != null) {
                if (entry.selectedIndex != -1) {
                    return selectIndex(entry.selectedIndex);
                } else {
                    // When the child is cancelled, its highlighted row becomes this cursor and the
                    // page is recomputed.
                    cursor = entry.selectedIndex3;
                    updatePage(choices3.size, 7);
                    entry = null;
                }
            }
            moveCursor(choices3.size, 7);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (cursor >= choices3.size) {
                } else {
                    entry = new CookingScreen(38);
                    entry.choices3 = choices3;
                    entry.selectedIndex3 = cursor;
                    entry.budget = budget;
                    return switchTo(entry);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            } else if (state2.isCommand(11)) {
                // Each press cycles completedFlag through 0 to categoryIds.length - 1.
                completedFlag = (completedFlag + 1) % categoryIds.length;
            }
        } else if (mode2 == 38) {
            if (entry != null) {
                return selectIndex(entry.selectedIndex);
            }

            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            updateCursor(categoryIds.length, 1);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && scrollOffset == 0) {
                if (state2.development != null) {
                    state2.playEvent(119, String.valueOf(state2.saves.longs[0]), null);
                    return true;
                }

                // These checks run in order: no units in slot 27 sets flag 123, no people sets
                // 118, and no unit with turnsLeft at 0 or less sets 124. Each one stops here.
                if (state2.map.slots[27].size == 0) {
                    state2.setFlag(123);
                    return true;
                } else if (state2.staff.size == 0) {
                    state2.setFlag(118);
                    return true;
                }

                int count = 0;
                for (int i = 0; i < state2.map.slots[27].size; i++) {
                    count = ((Unit2) state2.map.slots[
                            27].items[i]).turnsLeft <= 0 ? count + 1 : count;
                }
                if (count == 0) {
                    state2.setFlag(124);
                    return true;
                }

                Dish item = (Dish) choices3.items[selectedIndex3];
                Customer need = item.getMainItem();
                // The budget must reach the main customer's threshold before the cost is checked.
                if (budget < need.threshold) {
                    state2.setFlag(254);
                    return true;
                } else {
                    if (!state2.canAfford(need.getCap())) {
                        return selectByKey("费用不足");
                    }
                    entry = new CookingScreen(39);
                    entry.dish = item;
                    return switchTo(entry);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 39) {
            if (entry != null) {
                if (entry.mode2 == 28) {
                    // choices3 is rebuilt from the picker's marked entries. Each marked entry
                    // holds a chef index from its choices2.
                    choices3 = new ObjectList();
                    for (int i = 0;
                         i < entry.counts.length; i++) {
                        if (entry.counts[i] == 1) {
                            choices3.add(
                                    new Integer(entry.choices2[i]));
                        }
                    }
                }
                entry = null;
            }
            if (componentInfo.isHeld(InputManager.KEY_UP)) {
                cursor = (cursor - 1 + 2) % 2;
            } else if (componentInfo.isHeld(InputManager.KEY_DOWN)) {
                cursor = (cursor + 1 + 2) % 2;
            }
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (cursor == 0) {
                    entry = new CookingScreen(28);
                    entry.dish = dish;
                    // Only people with state 1 are offered as chefs.
                    ObjectList sorted = new ObjectList();
                    for (int i = 0; i < state2.staff.size; i++) {
                        Person person = (Person) state2.staff.items[i];
                        if (person.state == 1) {
                            sorted.add(new Integer(person.id));
                        }
                    }
                    // This bubble sort orders chefs by counts[1], highest first. A chef whose
                    // index is in vars 80 or 81 gets 1000 added, so the chefs from the previous
                    // trial come first. For example, a returning chef with 30 (scored 1030)
                    // outranks a new one with 500. Equal scores are not swapped, so their order
                    // from the people list is kept.
                    for (int i = 0; i < sorted.size - 1; i++) {
                        for (int j = sorted.size - 1; j > i; j--) {
                            Person pa = state2.persons[
                                    ((Integer) sorted.items[j - 1]).intValue()];
                            Person pb = state2.persons[
                                    ((Integer) sorted.items[j]).intValue()];
                            int scoreA = pa.counts[1];
                            if (pa.id == state2.saves.ints[80]
                                    || pa.id == state2.saves.ints[81]) {
                                scoreA += 1000;
                            }
                            int scoreB = pb.counts[1];
                            if (pb.id == state2.saves.ints[80]
                                    || pb.id == state2.saves.ints[81]) {
                                scoreB += 1000;
                            }
                            if (scoreA < scoreB) {
                                ArrayUtil.swap(sorted, j - 1, j);
                            }
                        }
                    }
                    entry.choices2 = ArrayUtil.toIntArray(sorted);
                    entry.counts = new int[entry.choices2.length];
                    // Chefs already chosen start marked in the picker.
                    for (int i = 0; i < choices3.size; i++) {
                        int intValue = ((Integer) choices3.items[i]).intValue();
                        int slotIdx = ArrayUtil.indexOf(
                                entry.choices2, intValue);
                        entry.counts[slotIdx] = 1;
                    }
                    return switchTo(entry);
                } else if (cursor == 1) {
                    // At least one chef must be chosen.
                    if (choices3.size == 0) {
                        return selectByKey("请最少让１" + "名厨师参加");
                    }
                    int total = state2.sumFirstStat(choices3);
                    state2.consumeSelection(choices3);
                    Customer cust = dish.getMainItem();
                    // consumeSelection has already run by the time this threshold check can fail
                    // and return.
                    if (total < cust.threshold) {
                        state2.setFlag(254);
                        return true;
                    }
                    int cost = cust.getCap();
                    if (!state2.canAfford(cost)) {
                        return selectByKey("金钱不足");
                    }
                    // The cost is charged only after the affordability check passes.
                    state2.setValue(cust.getCap(), 5);
                    state2.developers = choices3;
                    state2.saves.ints[9] = state2.timeStamp();
                    state2.setFlag(117);
                    int i = 0;
                    int slot = 0;
                    // The i-th selected chef is paired with the i-th unit in stock slot 27. Slot
                    // 27 must hold at least as many units as there are chefs.
                    while (i < choices3.size) {
                        Person person = state2.persons[
                                ((Integer) choices3.items[i]).intValue()];
                        BattleUnit unit = state2.findUnit(
                                person.id);
                        if (unit == null) {
                            unit = state2.spawnUnit(
                                    0, person.id);
                            unit.setState(1);
                        } else {
                            // Command 5 keeps the unit's commands and tile only when its second
                            // int is 1. A missing command (-1) always releases them.
                            int d2 = unit.indexOfCommand(5);
                            boolean release;
                            if (d2 == -1) {
                                release = true;
                            } else {
                                release = ((int[]) unit.animation.items[
                                        d2])[1] == 1 ? false : true;
                            }

                            if (release) {
                                unit.clearCommands();
                                unit.releaseTile();
                            }
                            if (unit.heldPlate != null) {
                                unit.heldPlate.destroy();
                            }
                            unit.heldPlate = null;
                        }

                        unit.handSprite = (Unit2) state2.map.slots[
                                27].items[slot];
                        i++;
                        slot++;
                    }
                    // vars[25] is incremented first and then used as both the rank and the number
                    // in the name. Each trial dish therefore gets a new rank.
                    state2.saves.ints[25]++;
                    ArrayUtil game = state2;
                    Dish item = new Dish();
                    game.development = new ArrayUtil.Development();
                    game.development.dish = item;
                    game.devGoal = cust.threshold;
                    item.copyFrom(dish);
                    // Every attribute starts at level 1 with a total of 0.
                    for (int attr = 0;
                         attr < item.attributeLevels.length; attr++) {
                        item.attributeLevels[attr] = 1;
                        item.attributeTotals[attr] = 0;
                    }
                    item.positiveCount = 1;
                    item.negativeCount = 1;
                    item.rank = state2.saves.ints[25];
                    item.name = "试作品" + " "
                            + state2.saves.ints[25] + "号 ";
                    state2.ingredientQueue = new ObjectList();
                    state2.lastIndex = -1;
                    state2.stepCount = 0;
                    ArrayUtil.fill(state2.flashTimers, 0);
                    ArrayUtil.fill(state2.bounceTimers, 0);
                    ArrayUtil.fill(state2.pendingSteps, 0);
                    ArrayUtil.fill(state2.deltaPopups, 0);
                    state2.saves.ints[31] = 0;
                    state2.development.dish.stages[0][0] = 2;
                    state2.development.dish.percentages[0][0] = 50;
                    state2.ingredientQueue.add(new int[]{0, 0});
                    state2.map.rebuild();
                    int[] vals = state2.saves.ints;
                    // Slots 80 and 81 are reset to -1, then filled from selectedChefs in order.
                    // The sort above reads these same slots to favour returning chefs.
                    state2.saves.ints[81] = -1;
                    vals[80] = -1;
                    for (int chef = 0; chef < state2.developers.size; chef++) {
                        state2.saves.ints[chef + 80] =
                                ((Integer) state2.developers.items[chef]).intValue();
                    }
                    return selectIndex(-99);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 42) {
            if (entry != null) {
                if (entry.selectedIndex == 0) {
                    return true;
                }
                entry = null;
            }
            // frameCounter cycles from 0 to 19.
            frameCounter = (frameCounter + 1) % 20;
            if (choices3.size > 0) {
                updateCursor(choices3.size, 5);
            }
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (choices3.size > 0) {
                    Mission mission = state2.missions[
                            ((Integer) choices3.items[cursor]).intValue()];
                    if (!state2.canAfford(mission.price)) {
                        return switchTo(create("金钱不足"));
                    }
                    state2.setValue(mission.price, 2);
                    mission.ticks++;
                    if (mode2 == 42
                            && mission.progress > 0) {
                        mission.progress--;
                    }
                    if (mission.costIds[1] > 0) {
                        if (mission.costIds[1] > 0) {
                            int i = mission.costIds[1];
                            if (mission.hasFlag(128)) {
                                // The cost increase shrinks as ticks grow, but only for missions
                                // with flag 128. Up to 5 ticks adds 80%, then it drops 10 points
                                // every 5 ticks, down to 10% past 35. For example, costIds[1] 1000
                                // at 7 ticks adds 700.
                                if (mission.ticks <= 5) {
                                    i = i * 80 / 100;
                                } else if (mission.ticks <= 10) {
                                    i = i * 70 / 100;
                                } else if (mission.ticks <= 15) {
                                    i = i * 60 / 100;
                                } else if (mission.ticks <= 20) {
                                    i = i * 50 / 100;
                                } else if (mission.ticks <= 25) {
                                    i = i * 40 / 100;
                                } else if (mission.ticks <= 30) {
                                    i = i * 30 / 100;
                                } else if (mission.ticks <= 35) {
                                    i = i * 20 / 100;
                                } else {
                                    i = i * 10 / 100;
                                }
                            }
                            // The cost is capped at 10,000,000, then rounded down to a multiple of
                            // 100 by integer division. For example, 12345 becomes 12300.
                            mission.price = ArrayUtil.min(
                                    i + mission.price,
                                    10000000);
                            mission.price = mission.price
                                    / 100 * 100;
                        }
                    }

                    if (mission.hasFlag(32)) {
                        mission.rank++;
                    }
                    // When progress reaches 0, every list entry for this mission is removed, not
                    // just the highlighted one.
                    if (mission.progress == 0) {
                        for (int i = choices3.size - 1;
                             i >= 0; i--) {
                            if (((Integer) choices3.items[i]).intValue()
                                    == mission.id) {
                                choices3.removeAt(i);
                            }
                        }
                    }
                    CookingScreen child = state2.startScene(
                            mission.duration, true, null, null, 0);
                    // With an empty list, flag 141 is set and each mission with a positive count
                    // has justActivated cleared before leaving.
                    if (choices3.size == 0) {
                        state2.setFlag(141);
                        if (!state2.hasFlag(137)) {
                            state2.flags[137] = 1;
                        }
                        for (int i = 0;
                             i < counts.length; i++) {
                            if (counts[i] > 0) {
                                state2.missions[i].justActivated = false;
                            }
                        }
                        return finish();
                    } else {
                        cursor = ArrayUtil.min(
                                cursor, choices3.size - 1);
                        selectAt(choices3.size, 5);
                        int total = 0;
                        // The ticks of all missions are summed and checked against 55 for event
                        // 197. After 197, a total of 150 triggers event 198.
                        for (int i = 0; i < state2.missions.length; i++) {
                            if (state2.missions[i].ticks > 0) {
                                total += state2.missions[i].ticks;
                            }
                        }
                        if (!state2.hasFlag(197)
                                && total >= 55) {
                            state2.playEvent(197, null, null);
                        } else if (state2.hasFlag(197)
                                && !state2.hasFlag(198)
                                && total >= 150) {
                            // Event 198 fires only when startScene returned null.
                            if (child == null) {
                                state2.playEvent(198, null, null);
                            }
                        } else if (child == null) {
                            state2.setFlag(140);
                        }
                    }
                }
            } else if (state2.isCommand(2)) {
                if (!state2.hasFlag(137)) {
                    state2.playEvent(137, null, null);
                }
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0) {
                        state2.missions[i].justActivated = false;
                    }
                }
                return finish();
            }
        } else if (mode2 == 43) {
            if (entry != null) {
                if (entry.selectedIndex != -1) {
                    return selectIndex(entry.selectedIndex);
                } else {
                    cursor = entry.selectedIndex3;
                    updatePage(choices2.length, 6);
                    entry = null;
                }
            }
            moveCursor(choices2.length, 6);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (cursor >= choices2.length) {
                } else {
                    entry = new CookingScreen(44);
                    entry.choices2 = choices2;
                    entry.counts = state2.heldItemIds();
                    entry.selectedIndex3 = cursor;
                    return switchTo(entry);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            } else if (state2.isCommand(11)) {
                categoryIndex = (categoryIndex + 1) % categoryIds.length;
            }
        } else if (mode2 == 40) {
            moveCursor(choices2.length, 6);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (cursor >= choices2.length) {
                } else {
                    // A -1 entry selects -99 instead of an index.
                    return selectIndex(
                            choices2[cursor] == -1
                                    ? -99 : choices2[cursor]);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            } else if (state2.isCommand(11)) {
                categoryIndex = (categoryIndex + 1)
                        % categoryIds.length;
            }
        } else if (mode2 == 65) {
            if (entry != null) {
                cursor = entry.selectedIndex3;
                moveCursor(choices2.length, 6);
                entry = null;
            }
            moveCursor(choices2.length, 6);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                // -1 entries cannot be opened.
                if (cursor >= choices2.length || choices2[cursor] == -1) {
                } else {
                    entry = new CookingScreen(27);
                    entry.choices2 = choices2;
                    entry.selectedIndex3 = cursor;
                    return switchTo(entry);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            } else if (state2.isCommand(11)) {
                categoryIndex = (categoryIndex + 1) % categoryIds.length;
            }
        } else if (mode2 == 44 || mode2 == 27) {
            if (entry != null) {
                // A new child screen may be opened inside this block and stored in entry. The
                // finally clause clears entry only if it still holds the screen that just
                // returned, so the new child survives. It also runs on the early returns.
                CookingScreen saved = entry;
                try {
                    if (mode2 == 44) {
                        return selectIndex(entry.selectedIndex);
                    }
                    if (entry.selectedIndex == 0) {
                        Customer cust = state2.customers[
                                choices2[selectedIndex3]];
                        // vars[45] drops by the customer's current limit and is clamped to 0 to
                        // 999.
                        state2.saves.ints[45] = ArrayUtil.clamp(
                                state2.saves.ints[45] - cust.currentLimit(),
                                0, 999);
                        CookingScreen child = new CookingScreen(54);
                        child.player = cust;
                        switchTo(child);
                        return true;
                    }
                } finally {
                    if (entry == saved) {
                        entry = null;
                    }
                }
            }
            if (componentInfo.isHeld(InputManager.KEY_LEFT)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices2.length)
                        % choices2.length;
            } else if (componentInfo.isHeld(InputManager.KEY_RIGHT)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length)
                        % choices2.length;
            }
            updateCursor(categoryIds.length, 1);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && scrollOffset == 0) {
                Customer cust = state2.customers[choices2[selectedIndex3]];
                if (mode2 == 44) {
                    entry = new CookingScreen(45);
                    entry.player = cust;
                    entry.choices2 = counts;
                    switchTo(entry);
                } else if (mode2 == 27) {
                    return finish();
                }
            } else if (state2.isCommand(2)) {
                return finish();
            }
        } else if (mode2 == 45 || mode2 == 47) {
            if (entry != null) {
                if (entry.mode2 == 46) {
                    dish = entry.dish;
                }
                entry = null;
            }

            updateCursor(choices2.length, 5);
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (cursor >= choices2.length) {
                } else {
                    Mission mission = state2.missions[
                            choices2[cursor]];
                    // rank works as a held count. It must be positive and is spent before the
                    // child opens.
                    if (mission.rank <= 0) {
                        return selectByKey("未持有此物品");
                    }
                    mission.rank--;
                    if (mode2 == 45) {
                        entry = new CookingScreen(46);
                        entry.player = player;
                        entry.dish = dish;
                    } else {
                        entry = new CookingScreen(48);
                        entry.assetBank = assetBank;
                        entry.activeRecipe = activeRecipe;
                    }
                    entry.dataSource = mission;
                    return switchTo(entry);
                }
            } else if (state2.isCommand(2)) {
                return finish();
            }
        } else {
            return handleInput2();
        }
        // This runs only when a branch falls through without returning.
        updateSoftKeys();
        return true;
    }
















    public int value;
    public int param;
    private int[] slotPosition;
    private Object attachment;
    private int[] marks;

    private boolean handleInput2()
	{
        int i, j, k, m;
        String text;

        if (mode2 == 46 || mode2 == 48)
        {
            frameCounter++;

            boolean finished = false;
            // Entries are consumed two at a time and the head entry decides the path. The second
            // int of an entry with a first int of 0 marks it cleared. Every path removes a full
            // pair, so choices3 must hold an even count.
            int[] entry = (int[]) choices3.items[0];
            if (entry[0] == 0)
            {
                boolean cleared = entry[1] == 0;
                // This uses an equality test, so the result sound plays once per pair.
                if (frameCounter == 40)
                {
                    if (cleared)
                        Sound.getInstance().play(13);
                    else
                        Sound.getInstance().play(12);
                }

                // entries come in pairs; drop the shown pair once it has been on screen long enough
                boolean next = false;
                if (cleared)
                {
                    // With a dish shown, the wait ends on completedFlag instead of the frame
                    // timer. Both are reset when the pair is dropped.
                    if ((dish == null && frameCounter >= 55) || (dish != null && completedFlag == 1))
                    {
                        // A cleared pair advances on its own while more pairs follow. The last
                        // pair waits for the key.
                        if (choices3.size < 3)
                        {
                            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                                finished = true;
                        }
                        else
                            next = true;
                    }
                }
                else if (((dish == null && frameCounter >= 97) || (dish != null && completedFlag == 1)) && componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    if (choices3.size <= 2)
                        finished = true;
                    else
                        next = true;
                }

                if (next)
                {
                    frameCounter = 0;
                    completedFlag = 0;
                    choices3.removeAt(0);
                    choices3.removeAt(0);
                }
            }
            else
            {
                if (frameCounter >= 60 && componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    choices3.removeAt(0);
                    choices3.removeAt(0);
                    if (choices3.size == 0)
                        finished = true;
                    else
                        frameCounter = 0;
                }
            }

            if (finished)
            {
                // Only mode 46 chains into a follow-up screen; mode 48 just closes.
                if (mode2 == 46)
                    switchTo(new CookingScreen(64));

                return finish();
            }
        }
        else if (mode2 == 49)
        {
            // Adding the length keeps the index non-negative before the modulo: with length 4,
            // index 0 and -1 gives (0 - 1 + 4) % 4 = 3. choices2 must be non-empty, because a
            // length of zero makes the modulo throw ArithmeticException.
            if (componentInfo.isRepeated(InputManager.KEY_LEFT))
                selectedIndex3 = (selectedIndex3 + -1 + choices2.length) % choices2.length;
            else if (componentInfo.isRepeated(InputManager.KEY_RIGHT))
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                return selectIndex(choices2[selectedIndex3]);
            if (state2.isCommand(2))
                return finish();
        }
        else if (mode2 == 52)
        {
            if (entry != null)
            {
                // The finally block clears menu whether or not the confirm returns, so a dialog
                // reply is handled only once.
                try
                {
                    if (entry.selectedIndex == 0)
                    {
                        chef = state2.persons[choices2[selectedIndex3]];
                        return selectIndex(0);
                    }
                }
                finally
                {
                    entry = null;
                }
            }

            if (componentInfo.isRepeated(InputManager.KEY_LEFT))
                selectedIndex3 = (selectedIndex3 + -1 + choices2.length) % choices2.length;
            else if (componentInfo.isRepeated(InputManager.KEY_RIGHT))
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                Person person = state2.persons[choices2[selectedIndex3]];
                if (ArrayUtil.isDeveloping(person))
                    return selectByKey(localizeAndJoin("<0>桑\n正在开发创作寿司", person.title));
                if (!person.isMaxLevel())
                {
                    // k keeps the threshold so the confirm prompt can show the cost. vars value 45
                    // is the same counter that mode 60 clamps against and spends.
                    if ( (k = person.getThreshold()) > state2.saves.ints[45])
                        return selectByKey("寿司币不足了");
                    return selectByKeys(localizeWithCount("使用<0> 寿司币\n出发去修业", k), "确认\t取消");
                }
            }
            else if (state2.isCommand(2))
                return finish();
        }
        else if (mode2 == 50)
        {
            if (entry != null)
            {
                if (entry.selectedIndex != -1)
                {
                    Dish ingredient = entry.dish;
                    Venue venue = state2.venues[choices2[selectedIndex3]];
                    state2.saves.ints[40] = venue.id;
                    state2.saves.ints[38] = 1;
                    state2.saves.ints[39] = 3;
                    state2.playerDish = new Dish(ingredient);
                    text = state2.saves.ints[38] == 0 ? localize("今月")
                        : state2.saves.ints[38] == 1 ? localize("下月") : localizeWithCount("<0>个月后", state2.saves.ints[38]);
                    state2.playEvent(157, venue.title + "\t" + text, null);

                    // Every venue with a positive count is reopened, both on confirm and on
                    // cancel. counts must not be longer than state2.venues.
                    for (i = 0; i < counts.length; i++)
                    {
                        if (counts[i] > 0)
                            state2.venues[i].done = false;
                    }

                    state2.saves.ints[82] = -1;

                    return finish();
                }
                entry = null;
            }

            if (componentInfo.isRepeated(InputManager.KEY_LEFT))
                selectedIndex3 = (selectedIndex3 + -1 + choices2.length) % choices2.length;
            else if (componentInfo.isRepeated(InputManager.KEY_RIGHT))
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;

            updateCursor(2, 1);

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                // New entries start only while vars 40 is -1 and 39 is 0. The confirm branch above
                // sets them to venue.id and 3, so a second press in that state does nothing.
                if (state2.saves.ints[40] == -1 && state2.saves.ints[39] == 0)
                {
                    Venue venue = state2.venues[choices2[selectedIndex3]];
                    if (venue.phase == 1)
                    {
                        j = 0;
                        for (k = 0; k < state2.staff.size; k++)
                        {
                            if ( ((Person) state2.staff.items[k]).state == 1)
                                j++;
                        }
                        if (j == 0)
                            return selectByKey("不存在可以参加的厨师");

                        ObjectList dishList = new ObjectList();
                        for (i = 0; i < state2.menus.length; i++)
                        {
                            ObjectList ingredientList = state2.menus[i];
                            for (j = 0; j < ingredientList.size; j++)
                            {
                                Dish ingredient = (Dish) ingredientList.items[j];
                                // A venue with a fixed recipe takes only that recipe. An open
                                // venue skips dishes whose region has flag 4. A bonus slot
                                // requires at least one ingredient list of the dish to contain it.
                                if (venue.recipeId != -1 && venue.recipeId != ingredient.regionId)
                                    continue;

                                if (venue.recipeId == -1 && ingredient.getRegion().hasFlag(4))
                                    continue;

                                if (venue.bonusSlot != -1)
                                {
                                    boolean ok = false;
                                    for (k = 0; k < ingredient.ingredientIds.length; k++)
                                    {
                                        if (ArrayUtil.indexOf(ingredient.ingredientIds[k], venue.bonusSlot) != -1)
                                            ok = true;
                                    }
                                    if (!ok) continue;
                                }

                                dishList.add(ingredient);
                            }
                        }
                        // With no eligible dish, the screen notifies and stays where it is instead
                        // of opening an empty list.
                        if (dishList.size == 0)
                        {
                            state2.playEvent(156, venue.title, null);
                            return true;
                        }

                        entry = new CookingScreen(68);
                        entry.choices3 = dishList;
                        entry.venue = venue;
                        return switchTo(entry);
                    }
                }
            }
            else if (state2.isCommand(2))
            {
                for (i = 0; i < counts.length; i++)
                {
                    if (counts[i] > 0)
                        state2.venues[i].done = false;
                }
                return finish();
            }
        }
        else if (mode2 == 54)
        {
            subCounter++;
            frameCounter++;

            if (phase == 1)
            {
                for (k = 0; k < player.scores.length; k++)
                {
                    // Row k sounds when frameCounter equals 16k + 8: frame 8 for row 0, 24 for row
                    // 1, 56 for row 3. Phase 1 ends once frameCounter passes 64, so a row index of
                    // 4 or more never sounds. Only rows with a positive gain sound.
                    if (k * 32 + 10 + 6 == frameCounter * 2 && choices2[k] > 0)
                        Sound.getInstance().play(12);
                }
            }

            if (phase == 0 && frameCounter > 15)
            {
                phase = 1;
                frameCounter = 0;
            }
            if (phase == 1 && frameCounter > 64)
            {
                phase = 2;
                frameCounter = 0;
            }
            if (phase == 2)
            {
                if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    // Gains are applied only on the confirming press. choices2 must be at least as
                    // long as scores.
                    for (i = 0; i < player.scores.length; i++)
                        player.scores[i] += choices2[i];
                    player.stage++;
                    switchTo(new CookingScreen(64));
                    return finish();
                }
            }
        }
        else if (mode2 == 53)
        {
            frameCounter++;

            if (phase == 0)
            {
                if (frameCounter > 20)
                {
                    phase = 1;
                    frameCounter = 0;
                }
            }
            else if (phase == 1)
            {
                if (frameCounter > 20)
                {
                    phase = 2;
                    frameCounter = 0;
                }
            }
            else if (phase == 2)
            {
                // A row marked 1 flashes through 2 and 3, then stops at 0.
                for (i = 0; i < counts2.length; i++)
                {
                    if (counts2[i] != 0)
                        counts2[i] = (counts2[i] + 1) % 4;
                }

                // Rows tick on frames 0, 1, 4, 5 and so on, in pairs of frames out of every four.
                if ( ((frameCounter / 2) % 2) == 0)
                {
                    j = 0;
                    for (i = 0; i < chef.counts.length; i++)
                    {
                        if (choices2[i] != counts[i])
                            j = 1;
                    }

                    if (j == 0)
                    {
                        phase = 3;
                        frameCounter = 0;
                        Sound.getInstance().play(12);
                    }
                    else
                    {
                       // This picks a random row that has not reached its target yet. The j == 1
                       // check above guarantees one exists, so the loop ends. Rows only count
                       // upward, so every counts entry must start at or below its choices2 target,
                       // or the phase never ends.
                       do
                        {
                            k = ArrayUtil.random(chef.counts.length);
                        } while (choices2[k] == counts[k]);
                        counts[k]++;
                        counts2[k] = 1;

                        int offsetX = ArrayUtil.random(60) - 30;
                        choices3.add(new int[]{offsetX, 0});
                    }
                }
            }
            else if (phase == 3)
            {
                if (frameCounter > 1 * 10)
                {
                    phase = 4;
                    frameCounter = 0;
                }
            }

            if (phase == 4)
            {
                if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    chef.rounds++;
                    for (i = 0; i < chef.counts.length; i++)
                        chef.counts[i] += choices2[i];
                    // The last choices2 entry is also added to startValue.
                    chef.startValue += choices2[choices2.length - 1];
                    return finish();
                }
            }
        }
        else if (mode2 == 55)
        {
            if (entry != null)
            {
                // choices2 maps the cursor to a cellMap index. Nothing changes when the sub-menu
                // was cancelled or the same dish was picked again.
                j = choices2[cursor];
                if (entry.selectedIndex == -1)
                { }
                else if (state2.featured[j] == entry.dish)
                { }
                else
                {
                    if (entry.dish != null)
                    {
                        // remove old position
                        for (k = 0; k < state2.featured.length; k++)
                        {
                            if (j == k) continue;
                            // A dish already placed in another cell trades places with the current
                            // occupant of j, so a dish never sits in two cells. A null choice just
                            // empties cell j.
                            if (state2.featured[k] == entry.dish)
                            {
                                // swap
                                state2.featured[k] = state2.featured[j];
                                break;
                            }
                        }
                    }

                    state2.featured[j] = entry.dish;
                }
                entry = null;
            }

            // The cursor wraps over cellMap.length but indexes choices2, so choices2 must be at
            // least as long as cellMap.
            if (componentInfo.isRepeated(InputManager.KEY_LEFT))
                cursor = (cursor + -1 + state2.featured.length) % state2.featured.length;
            else if (componentInfo.isRepeated(InputManager.KEY_RIGHT))
                cursor = (cursor + 1 + state2.featured.length) % state2.featured.length;

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                Dish dish;
                if (choices2[cursor] == -1)
                    dish = null;
                else
                    dish = state2.featured[choices2[cursor]];

                ObjectList dishList = new ObjectList();
                // For an occupied cell, a leading null entry offers emptying it. Every other entry
                // is a {regionId, dish} pair.
                if (dish != null)
                    dishList.add(null);

                int index = 0;
                for (i = 0; i < state2.menus.length; i++)
                {
                    Integer regionId = new Integer(i);
                    ObjectList ingredientList = state2.menus[i];
                    for (j = 0; j < ingredientList.size; j++)
                    {
                        Dish ingredient = (Dish) ingredientList.items[j];
                        dishList.add(new Object[] {regionId, ingredient});
                    }
                }

                // conflict marks every dish already placed in some cell. index lands on the dish
                // in the current cell, if there is one.
                boolean[] conflict = new boolean[dishList.size];
                for (i = 0; i < conflict.length; i++)
                {
                    Object[] objs = (Object[]) dishList.items[i];
                    if (objs == null || objs.length == 1) continue;

                    Dish ingredient = (Dish) objs[1];
                    for (k = 0; k < state2.featured.length; k++)
                    {
                        if (state2.featured[k] == ingredient)
                        {
                            conflict[i] = true;
                            if (dish == ingredient)
                                index = i;
                        }
                    }
                }

                // This applies to an empty cell, where the list has no leading null. The cursor
                // starts on the first dish not yet placed. If all are placed, it falls back to the
                // last entry.
                if (index == 0 && dishList.size > 0 && dishList.items[0] != null)
                {
                    for (i = 0; i < dishList.size; i++)
                    {
                        if ( ((Object[]) dishList.items[i]).length > 1)
                        {
                            // find first not conflict

                            if (conflict[i] == false)
                            {
                                index = i;
                                break;
                            }
                            index = i;
                        }
                    }
                }

                entry = new CookingScreen(56);
                entry.choices3 = dishList;
                entry.flags = conflict;
                entry.cursor = index;
                return switchTo(entry);
            }
            else if (state2.isCommand(2))
            {
                // Flag 0xED is set the first time the screen is left with at least one cell
                // filled.
                if (!state2.hasFlag(0xED))
                {
                    i = 0;
                    for (k = 0; k < state2.featured.length; k++)
                    {
                        if (state2.featured[k] != null)
                            i++;
                    }
                    if (i > 0) state2.setFlag(0xED);
                }
                return finish();
            }
            else if (state2.isCommand(6))
            {
                if (choices2[cursor] != -1)
                    state2.featured[choices2[cursor]] = null;
            }
        }
        else if (mode2 == 56)
        {
            moveCursor(choices3.size, 7);

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                if (cursor < choices3.size)
                {
                    Object[] objs = (Object[]) choices3.items[cursor];
                    // A null entry picks "none" and a two-element entry picks its dish.
                    // One-element entries cannot be selected.
                    if (objs == null)
                    {
                        dish = null;
                        return selectIndex(1);
                    }
                    if (objs.length == 2)
                    {
                        dish = (Dish) objs[1];

                        return selectIndex(1);
                    }
                }
            }
            else if (state2.isCommand(2))
                return finish();
            else if (state2.isCommand(11))
                completedFlag = (completedFlag + 1) % categoryIds.length;
        }
        else if (mode2 == 57)
        {
            if (entry != null)
            {
                if (entry.mode2 == 59)
                {
                    if (entry.selectedIndex != -1)
                        return finish();
                }
                else if (entry.mode2 == 24)
                {
                    // The list is refreshed by id after the sub-screen. It iterates backwards so
                    // removeAt does not skip the entry that follows.
                    for (i = choices3.size - 1; i >= 0; i--)
                    {
                        Object[] objs = (Object[]) choices3.items[i];
                        if (objs == null) continue;

                        if (objs.length == 2)
                        {
                            Dish dish = state2.findDish(((Dish) objs[1]).rank);
                            if (dish == null)
                                choices3.removeAt(i);
                            else
                                objs[1] = dish;
                        }
                    }

                    // The cursor moves onto the dish the sub-screen ended on, comparing by
                    // identity.
                    Dish dish = entry.selectedIndex3 == -1 ? null : (Dish) entry.choices3.items[entry.selectedIndex3];
                    for (i = 0; i < choices3.size; i++)
                    {
                        Object[] objs = (Object[]) choices3.items[i];
                        if (objs == null) continue;

                        if (objs.length == 2 && dish == objs[1])
                        {
                            cursor = i;
                            updatePage(choices3.size, 7);
                            break;
                        }
                    }
                }
                entry = null;
            }

            moveCursor(choices3.size, 7);

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                if (cursor < choices3.size)
                {
                    i = cursor;
                    Object[] objs = (Object[]) choices3.items[i];
                    if (objs == null)
                    {
                        entry = openEntryMenu();
                        return true;
                    }

                    // A one-element entry is stepped over, up to two places forward, to reach a
                    // selectable dish.
                    for (k = 0; k < 2; k++)
                    {
                        if (objs.length == 1 && i + 1 < choices3.size)
                            objs = (Object[]) choices3.items[++i];
                    }

                    if (objs.length == 2)
                    {
                        entry = new CookingScreen(24);
                        entry.choices3 = new ObjectList();
                        for (k = 0; k < choices3.size; k++)
                        {
                            Object[] objs2 = (Object[]) choices3.items[k];
                            if (objs2 == null) continue;

                            if (objs2.length == 2)
                                entry.choices3.add((Dish) objs2[1]);

                            // selectedIndex3 is the position in the filtered dish list, not in
                            // choices3.
                            if (objs2 == objs)
                                entry.selectedIndex3 = entry.choices3.size - 1;
                        }
                        return switchTo(entry);
                    }
                }
            }
            else if (state2.isCommand(2))
                return finish();
            else if (state2.isCommand(11))
                completedFlag = (completedFlag + 1) % categoryIds.length;
        }
        else if (mode2 == 68)
        {
            if (entry != null)
            {
                // The cursor follows the sub-screen even when it was cancelled.
                cursor = entry.selectedIndex3;
                updatePage(choices3.size, 7);
                if (entry.selectedIndex != -1)
                {
                    dish = entry.dish;
                    return selectIndex(entry.selectedIndex);
                }
                entry = null;
            }

            moveCursor(choices3.size, 7);

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                if (cursor < choices3.size)
                {
                    entry = new CookingScreen(26);
                    entry.venue = venue;
                    entry.choices3 = choices3;
                    entry.selectedIndex3 = cursor;
                    return switchTo(entry);
                }
            }
            else if (state2.isCommand(2))
                return finish();
            else if (state2.isCommand(11))
                completedFlag = (completedFlag + 1) % categoryIds.length;
        }
        else if (mode2 == 58)
        {
            if (phase == 0)
            {
                // each row counts up towards its target value
                for (i = 0; i < 4; i++)
                {
                    // choices2[i] is a per-row frame timer. A row moves toward its target only
                    // after its timer reaches 2, so a negative timer keeps the row waiting.
                    choices2[i]++;
                    if (choices2[i] >= 2)
                    {
                        j = choices[i][1] - choices[i][0];
                        k = ArrayUtil.max(Math.abs(j) / 3, 1);
                        if (j > 0)
                            choices[i][0] += k;
                        else if (j < 0)
                            choices[i][0] -= k;
                    }

                    if (choices[i][1] == choices[i][0] && choices2[i] >= 10)
                    {
                        // A finished row, shown for at least 10 frames, starts the next row at -20
                        // if that row is still below -100. Finishing the last row raises
                        // completedFlag once and starts sprite 27.
                        if (i + 1 < choices2.length && choices2[i + 1] < -100)
                            choices2[i + 1] = -20;
                        else if (i == choices2.length - 1 && completedFlag == 0)
                        {
                            completedFlag = 1;
                            state2.sprites.sprites[27].setState(1 * 15);
                        }
                    }
                }

                if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    if (completedFlag != 0)
                    {
                        phase = 1;
                        // A negative completedFlag counts up as a 10-frame delay. After that, 0
                        // counts the total up, 1 is a 10-frame pause and 2 waits for the key.
                        completedFlag = -1 * 10;
                        frameCounter = 0;

                        // choices2 is reused as {shown total, total, rank}. The rank is the first
                        // levelSteps row whose [1] is at least the total, and it stays 0 when the
                        // total exceeds every row.
                        choices2 = new int[3];
                        choices2[0] = 0;
                        choices2[1] = 0;
                        for (i = 0; i < choices.length; i++)
                            choices2[1] += choices[i][1];

                        choices2[2] = 0;
                        for (i = 0; i < ArrayUtil.levelSteps.length; i++)
                        {
                            if (choices2[1] <= ArrayUtil.levelSteps[i][1])
                            {
                                choices2[2] = i;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // A press before completion snaps every row to its target and starts any
                        // rows still waiting.
                        for (i = 0; i < 4; i++)
                        {
                            choices[i][0] = choices[i][1];
                            if (choices2[i] < 0)
                                choices2[i] = 0;
                        }
                    }
                }
            }
            else if (phase == 1)
            {
                int frameCount;
                if (completedFlag < 0)
                {
                    completedFlag++;
                    if (completedFlag == 0)
                    {
                        frameCounter = 0;
                        subCounter = 0;
                    }
                }
                else if (completedFlag == 0)
                {
                    // The count-up length grows with the total: under 100 takes 5 frames, under
                    // 500 takes 20, under 1000 takes 40, otherwise 60. subCounter then holds the
                    // finished value for four more frames.
                    frameCount = 60;
                    if (choices2[1] < 100)
                        frameCount = 5;
                    else if (choices2[1] < 500)
                        frameCount = 20;
                    else if (choices2[1] < 1000)
                        frameCount = 40;
                    choices2[0] = Easing.ease(0, choices2[1], frameCount, frameCounter, 60);
                    if (frameCounter >= frameCount || choices2[0] == choices2[1])
                    {
                        subCounter++;
                        if (subCounter > 3)
                        {
                            choices2[0] = choices2[1];
                            completedFlag = 1;
                            frameCounter = 0;
                            subCounter = 0;
                        }
                    }
                    else
                        frameCounter++;
                }
                else if (completedFlag == 1)
                {
                    frameCounter++;
                    if (frameCounter > 10)
                        completedFlag = 2;
                }
                else if (completedFlag == 2)
                {
                    frameCounter++;
                    if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                    {
                        frameCounter = 0;
                        phase = 2;
                        cursor = 4;
                        if (!state2.hasFlag(240))
                            state2.setFlag(240);
                    }
                }

                // completedFlag never exceeds 2 in this phase, so any press jumps straight to the
                // final total.
                if (completedFlag < 10 && componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    choices2[0] = choices2[1];
                    completedFlag = 2;
                }
            }
            else if (phase == 2)
            {
                // Positions 0 to 3 set flags 206 to 209. Position 4 commits the result.
                if (componentInfo.isPressed(InputManager.KEY_UP))
                    cursor = (cursor + -1 + 5) % 5;
                if (componentInfo.isPressed(InputManager.KEY_DOWN))
                    cursor = (cursor + 1 + 5) % 5;

                if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    if (cursor == 0)
                        state2.setFlag(206);
                    else if (cursor == 1)
                        state2.setFlag(207);
                    else if (cursor == 2)
                        state2.setFlag(208);
                    else if (cursor == 3)
                        state2.setFlag(209);
                    else
                    {
                        state2.bestPlayCount++;

                        state2.lastScore = choices2[1];

                        state2.bestScore = ArrayUtil.max(state2.bestScore, state2.lastScore);

                        state2.lastRank = choices2[2];
                        int start = state2.bestRank;
                        state2.bestRank = ArrayUtil.max(state2.bestRank, state2.lastRank);

                        for (i = 0; i < 4; i++)
                        {
                            state2.lastScores[i] = choices[i][1];
                            state2.bestScores[i] = ArrayUtil.max(state2.bestScores[i], state2.lastScores[i]);
                        }

                        // The payout comes from levelCosts, indexed by the latest rank.
                        i = ArrayUtil.levelCosts[state2.lastRank];
                        state2.playEvent(173, formatYuan((long) i), new int[] {i});
                        Category category = state2.categories[0];

                        int end = choices2[2];
                        if (start < end)
                        {
                            // The star level is levelSteps[x][0] / 2 with integer division, so 7
                            // gives 3.
                            int level1 = ArrayUtil.levelSteps[start][0] / 2, level2 = ArrayUtil.levelSteps[end][0] / 2;
                            boolean awarded = false;
                            for (i = start + 1; i <= end; i++)
                            {
                                if (category.matrix[i].length > 0)
                                {
                                    awarded = true;
                                    break;
                                }
                            }

                            if (end == ArrayUtil.levelSteps.length - 1)
                                state2.runActions(category.tiers, true, category.name, null, 0);
                            else if (level1 < level2)
                            {
                                // Only levels 1 to 5 have a label; any other level leaves the text
                                // empty.
                                i = ArrayUtil.levelSteps[end][0] / 2;
                                text = "";
                                if (i == 1) text = localize("一星");
                                else if (i == 2) text = localize("二星");
                                else if (i == 3) text = localize("三星");
                                else if (i == 4) text = localize("四星");
                                else if (i == 5) text = localize("五星");
                                state2.playEvent(174, text, null);

                                if (awarded)
                                    state2.playEvent(175, text, null);

                                state2.saves.ints[43]++;
                            }

                            // Rewards are collected for every rank above start, up to end inclusive.
                            for (i = start + 1; i <= end; i++)
                            {
                                for (k = 0; k < category.matrix[i].length; k++)
                                {
                                    int[] info = category.matrix[i][k];
                                    state2.giveReward(new int[] {9, info[0], info[1]}, 0,
                                        localizeAndJoin("副奖『<co=000080><0></co>』<1>个获得", state2.missions[info[0]].name + "\t" + info[1])
                                    );
                                }
                            }

                        }

                        // The first commit sets 191 for level 0 or 192 for any higher level. Later
                        // commits take the else branch instead.
                        if (!state2.hasFlag(191) && !state2.hasFlag(192))
                        {

                            i = ArrayUtil.levelSteps[end][0] / 2;

                            if (i == 0)
                                state2.setFlag(191);
                            else
                                state2.setFlag(192);
                        }
                        else
                        {
                            // This runs before the loop below marks levels, so the 215-range flag
                            // for a level is set only the first time that level is reached. For
                            // example, level 3 checks flag 222 and, if it is clear, sets 217. The
                            // loop then sets 220, 221 and 222.
                            i = ArrayUtil.levelSteps[end][0] / 2;
                            if (i > 0)
                            {
                                if (!state2.hasFlag(220 + (i - 1)))
                                    state2.setFlag(215 + (i - 1));
                            }
                        }

                        i = ArrayUtil.levelSteps[end][0] / 2;
                        // Every level up to the one reached is marked, not just the highest.
                        for (int l = 1; l <= i; l++)
                        {
                            if (!state2.hasFlag(220 + (l - 1)))
                                state2.setFlag(220 + (l - 1));
                        }

                        return finish();
                    }
                }
            }
        }
        else if (mode2 == 59)
        {
            if (entry != null)
            {
                if (entry.selectedIndex != -1)
                    return selectIndex(entry.selectedIndex);
                entry = null;
            }

            if (componentInfo.isRepeated(InputManager.KEY_LEFT))
                selectedIndex3 = (selectedIndex3 + -1 + choices.length) % choices.length;
            else if (componentInfo.isRepeated(InputManager.KEY_RIGHT))
                selectedIndex3 = (selectedIndex3 + 1 + choices.length) % choices.length;

            if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                Recipe recipe = state2.recipes[choices[selectedIndex3][0]];
                entry = new CookingScreen(37);
                entry.shop = recipe;
                return switchTo(entry);
            }
            else if (state2.isCommand(2))
                return finish();
        }
        else if (mode2 == 60)
        {
            frameCounter++;

            if (bonusMode)
            {
                i = 0;
                // Right takes priority when both keys repeat.
                if (componentInfo.isRepeated(InputManager.KEY_RIGHT))
                    i = 1;
                else if (componentInfo.isRepeated(InputManager.KEY_LEFT))
                    i = -1;

                // holding the key speeds up the change
                if (!componentInfo.isHeld(InputManager.KEY_LEFT | InputManager.KEY_RIGHT))
                    holdFrames = 0;
                else
                {
                    // After 10 held frames the step doubles, and after 60 it is five. For example,
                    // 70 frames held gives a step of 5 per repeat.
                    holdFrames++;
                    if (holdFrames > 60)
                        i *= 5;
                    else if (holdFrames > 10)
                        i *= 2;
                }

                if (i != 0)
                    pageCount = ArrayUtil.clamp(pageCount + i, 0, state2.saves.ints[45]);

                if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                {
                    bonusMode = false;
                    frameCounter = 0;

                    int numberBlocks = pageCount;

                    state2.saves.ints[45] -= numberBlocks;
                }
            }
            else
            {
                if (phase == 3)
                {
                    if (componentInfo.isPressed(InputManager.KEY_CONFIRM))
                    {
                        // This notifies only when neither 228 nor 229 has been set. An icon of 40
                        // or above picks 228.
                        if (!state2.hasFlag(229) && !state2.hasFlag(228))
                        {
                            int icon = choices[0][2];
                            int weight = choices2[0];
                            state2.saves.ints[9] = weight;
                            if (icon >= 40)
                                state2.playEvent(228, player.name, null);
                            else
                                state2.playEvent(229, player.name, null);
                        }

                        return finish();
                    }
                }
            }
        }
        else if (mode2 == 61)
        {
            Dish dish = state2.development.dish;
            if (entry != null)
            {
                if (entry.mode2 == 1 && entry.selectedIndex == 0)
                {
                    state2.sumFirstStat(state2.developers);
                    j = dish.totalWeight;
                    k = 0;
                    for (i = 0; i < choices2.length; i++)
                    {
                        // Slots are packed as row * 100 + col, so 203 means row 2, column 3.
                        // Columns must stay below 100.
                        int row = choices2[i] / 100, col = choices2[i] % 100;
                        if (choices[row][col] != -1)
                        {
                            Customer supporter = state2.customers[choices[row][col]];
                            j += supporter.threshold;
                            k += supporter.getCap();
                        }
                    }

                    // If no paid supporter is placed, the screen closes without changing the dish.
                    if (k == 0)
                        return finish();

                    state2.spendPoints(k, 5);
                    state2.saves.ints[9] = state2.getTotal();
                    state2.playEvent(179, null, null);

                    for (i = 0; i < choices.length; i++)
                    {
                        for (k = 0; k < choices[i].length; k++)
                        {
                            // Slot [0][0] is never overwritten by a supporter.
                            if (i == 0 && k == 0) continue;

                            if (choices[i][k] != -1)
                            {
                                int id = choices[i][k];
                                Customer supporter = state2.customers[id];

                                dish.ingredientIds[i][k] = supporter.id;
                                dish.stages[i][k] = 2;

                                // A supporter matching the dish's main ingredient gets 30 percent;
                                // any other gets 50.
                                if (dish.getMainIngredientId() == supporter.id)
                                    dish.percentages[i][k] = 30;
                                else
                                    dish.percentages[i][k] = 50;

                                state2.ingredientQueue.add(new int[] {i, k});
                            }
                        }
                    }
                    state2.cache.refresh();
                    // The new total weight is written after refresh, so the summed value is what
                    // remains.
                    dish.totalWeight = j;

                    return finish();
                }
                else if (entry.mode2 == 40)
                {
                    if (entry.selectedIndex != -1)
                    {
                        // -99 from the picker means "remove" and is stored as -1, an empty slot.
                        int old = entry.selectedIndex == -99 ? -1 : entry.selectedIndex;
                        int row = choices2[cursor] / 100, col = choices2[cursor] % 100;
                        choices[row][col] = old;
                    }
                }
                entry = null;
            }

            // one extra cursor position after the slots for the confirm button
            i = choices2.length + 1;
            if (componentInfo.isRepeated(InputManager.KEY_UP))
                cursor = (cursor + -1 + i) % i;
            else if (componentInfo.isRepeated(InputManager.KEY_DOWN))
                cursor = (cursor + 1 + i) % i;

            if (cursor < choices2.length && componentInfo.isPressed(InputManager.KEY_CONFIRM))
            {
                int row = choices2[cursor] / 100, col = choices2[cursor] % 100;
                int old = choices[row][col];
                entry = new CookingScreen(40);
                entry.dish = dish;
                entry.choices = ArrayUtil.copyOf(choices);
                entry.slotPosition = new int[] {row, col};
                entry.shop = state2.recipes[dish.regionId];
                ObjectList list = new ObjectList();
                if (old != -1)
                    list.add(new Integer(-1)); // 1 extra to remove old

                for (k = 0; k < state2.customers.length; k++)
                {
                    Customer supporter = state2.customers[k];
                    if (supporter.phase == 1 && supporter.kind == row && supporter.hasBonus(dish.regionId))
                        list.add(new Integer(k));
                }

                entry.choices2 = ArrayUtil.toIntArray(list);
                // The picker opens on the current supporter.
                entry.cursor = ArrayUtil.indexOf(entry.choices2, old, 0);
                entry.completedFlag = old;

                m = state2.sumFirstStat(state2.developers);
                j = dish.totalWeight;
                k = 0;
                for (i = 0; i < choices2.length; i++)
                {
                    // The slot being edited is left out, so the picker can add the candidate's own
                    // weight and cost.
                    if (cursor == i) continue;
                    row = choices2[i] / 100;
                    col = choices2[i] % 100;
                    if (choices[row][col] != -1)
                    {
                        Customer supporter = state2.customers[choices[row][col]];
                        j += supporter.threshold;
                        k += supporter.getCap();
                    }
                }

                // The picker receives {weight without this slot, costOf result, cost without this
                // slot}.
                entry.counts = new int[] {j, m, k};
                return switchTo(entry);
            }
            else if (cursor == choices2.length && componentInfo.isPressed(InputManager.KEY_CONFIRM) || state2.isCommand(10))
            {
                m = state2.sumFirstStat(state2.developers);
                j = dish.totalWeight;
                k = 0;
                for (i = 0; i < choices2.length; i++)
                {
                    int row = choices2[i] / 100, col = choices2[i] % 100;
                    if (choices[row][col] != -1)
                    {
                        Customer supporter = state2.customers[choices[row][col]];
                        j += supporter.threshold;
                        k += supporter.getCap();
                    }
                }

                // If any cost is due and the weight exceeds the costOf limit, flag 254 is raised
                // and the screen stays open.
                if (k > 0 && j > m)
                {
                    state2.setFlag(254);
                    return true;
                }

                if (!state2.canAfford(k))
                    return selectByKey("费用不足");
                return selectByKeys("这样可以吗？", "确认\t取消");
            }
            else if (state2.isCommand(6) && cursor < choices2.length)
            {
                int row = choices2[cursor] / 100, col = choices2[cursor] % 100;
                // This empties the slot under the cursor. The confirm position past the last slot
                // is excluded.
                choices[row][col] = -1;
            }
        }
        else
            return updateSubMenus();
        // This is reached only when no branch returned early.
        updateSoftKeys();
        return true;
    }
}
