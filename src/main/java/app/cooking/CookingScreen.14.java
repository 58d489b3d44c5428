package app.cooking;

import app.data.Building;
import app.data.Customer;
import app.data.Event;
import app.data.Mission;
import app.data.Person;
import app.data.Recipe;

import game.effect.Effect;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Entity;
import game.unit.GridPosition;
import game.unit.Tile;
import game.unit.Unit2;
import game.util.ArrayUtil;

import ralrarex.android.input.InputEvent;
import ralrarex.android.input.KeyInfo;
import ralrarex.android.ui.Button;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.MenuPanel;
import ralrarex.android.util.Bits;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StringUtil;

/**
 * Each screen mode, keyed by mode2, prepares its lists, slots and texts in update. Map-switch
 * input is handled for mode 18, and grouped parameters are read through getParam.
 */
public final class CookingScreen extends GameForm {

    /**
     * Eleven price factors in hundredths, matched by index to the figures gathered in mode 13.
     */
    private static final int[] prices = { 1, 3000, 300000, 2000, 70000, 100, 20000, 120000, 100000, 300, 100 };

    /**
     * Ends of the two subtotal groups. The sums stop 2 before each end, so they cover slots 0 to 3
     * and slots 0 to 8.
     */
    private static final int[] groupEnds = { 6, 11 };

    private int scrollOffset;

    private int choice;

    private int frameCounter;

    private MenuPanel panel;

    private int[][] cellRanges;

    private int budget;

    private int pageCount;

    private int detailCount;

    private Button[] buttons;

    private String[] labels;

    private long[] amountsA;

    private long[] amountsB;

    private int mapIndex;

    private int[][][] layouts;

    private boolean active;

    private float fadeAlpha;

    private String message;

    private int pageCount2;

    private int selectedIndex3;

    private Mission dataSource;

    private int[] counts;

    private int[] memo;

    private int[][] choices;

    private int[][] ingredientSlots;

    private int[][][] slotGrid;

    private int[] activeSlots;

    private ObjectList[] cards;

    private int[] categoryIds;

    public int completedFlag;

    public BattleUnit building;

    public Tile activeRecipe;

    public Building assetBank;

    public Dish dish;

    public Recipe shop;

    public Customer player;

    public int[] choices2;

    public ObjectList choices3;

    private int cursor3 = 0;

    private int bonus = 0;

    public int mode2;

    private int cursor;

    private int baseX;

    private int baseY;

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
            for (int i = 0; i < state2.dishGroups.length; i++) {
                for (int j = 0; j < state2.dishGroups[i].size; j++) {
                    Dish item = ((Dish) state2.dishGroups[i].items[j]);
                    // Each row is {index into choices3, dish id, count}. Dishes from the groups
                    // start at count 0, so they are listed even when none are placed.
                    entries.add(new int[] { choices3.size, item.id, 0 });
                    choices3.add(item);
                }
            }

            for (int i = 0; i < state2.world.cells.length; i++) {
                for (int j = 0; j < state2.world.cells[i].length; j++) {
                    // Every placed entity adds 1 to the first row with its dish id. A dish that is
                    // in no group gets a new row with count 1.
                    for (int k = 0; k < state2.world.cells[i][j].entities.size; k++) {
                        Entity e = (Entity) state2.world.cells[i][j].entities.items[k];
                        Dish d = e.dish;
                        boolean found = false;
                        for (int l = 0; l < entries.size; l++) {
                            int[] row = (int[]) entries.items[l];
                            if (row[1] == e.dish.id) {
                                found = true;
                                ++row[2];
                                break;
                            }
                        }
                        if (!found) {
                            entries.add(new int[] { choices3.size, d.id, 1 });
                            choices3.add(d);
                        }
                    }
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
                            v1 = dishArray[arr[k - 1][0]].ratings[0];
                            v2 = dishArray[arr[k + 0][0]].ratings[0];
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
            for (int i = 0; i < state2.buildings.length; i++) {
                if (state2.buildings[i].status != 0) {
                    count++;
                }
            }
            // Entry 15 is enabled only when some building has a nonzero status. Entry 21 is
            // enabled only when the cook queue is non-empty.
            addPair(15, count > 0 ? 1 : 0);
            addPair(21, state2.cookQueue.size > 0 ? 1 : 0);
        } else if (mode2 == 4) {
            addPair(23, 1);
            addPair(22, 1);
            addPair(13, 1);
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
                    if (event.status == 1 && event.category == c) {
                        l.add(new Integer(j));
                    }
                }
                choices[i] = ArrayUtil.toArray(l);
            }
            addPair(27, choices[0].length > 0 ? 1 : 0);
            addPair(28, choices[1].length > 0 ? 1 : 0);
            addPair(29, choices[2].length > 0 ? 1 : 0);
            addPair(30, choices[3].length > 0 ? 1 : 0);
        } else if (mode2 == 69) {
            if (dish.canProcess()) {
                addPair(25, 1);
                addPair(24, 1);
            } else {
                addPair(25, 0);
                addPair(24, 0);
            }
            this.baseX = 0;
            // This places the panel above the bottom edge. With a height of 480 and 4 rows: 480 -
            // (4 * 25 + 3) - 14 = 363. cellRanges must already be set here, since mode 2 sets it
            // to null.
            this.baseY = screen.getHeight() - (this.cellRanges.length * 25 + 3) - 14;
            this.frameCounter = 20;
        } else if (mode2 == 9) {
            panel = new MenuPanel();
            if (isCompact()) {
                panel.setSize(146.0F, 124.0F);
                panel.setColumns(6);
            } else {
                panel.setSize(186.0F, 124.0F);
                panel.setColumns(8);
                panel.setSpacing(10);
            }
            panel.setColor(Graphics.rgb(30, 30, 30));
            panel.setText(state2.pool[selectedIndex3]);
            panel.layout();
        } else if (mode2 == 8) {
            this.completedFlag = state2.stats.values[10];
            this.budget = state2.stats.values[16];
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

            p[0] = state2.stats.totals[0];
            p[1] = state2.stats.values[45];
            for (int i = 0; i < state2.buildings.length; i++) {
                if (state2.buildings[i].status == 2) {
                    ++p[2];
                }
            }
            p[3] = state2.totalSales;
            p[9] = state2.stats.totals[3];
            p[7] = state2.fixGrid.level;
            for (int i = 0; i < state2.persons.length; ++i) {
                if (state2.persons[i].hasFlag(8) && state2.persons[i].status == 1) {
                    ++p[8];
                }
            }

            for (int i = 0; i < state2.customers.length; i++) {
                if (state2.customers[i].status == 1)
                    ++p[4];
            }

            Unit2 h = null;
            for (int i = 0; i < state2.sites.length; i++) {
                if (state2.sites[i] == null)
                    continue;
                Building b = state2.sites[i];
                if (!b.hasFlag(512))
                    continue;
                for (int j = 0; j < state2.world.unitsByType[b.id].size; j++) {
                    Unit2 u = (Unit2) state2.world.unitsByType[b.id].items[j];
                    // Only units with cooldown at most 0 count. A unit must beat the current best
                    // strictly, so on a tie the first one found is kept.
                    if (u.cooldown > 0 || h != null && h.getStat(1) >= u.getStat(1))
                        continue;
                    h = u;
                }
            }
            // When no such unit exists, activeRecipe and p[6] stay as they were.
            if (h != null) {
                this.activeRecipe = h.tile;
                p[6] = h.getStat(1);
            }

            for (int i = 0; i < p.length; i++) {
                // prices are in hundredths, and the product is computed as long. The division
                // truncates: 7 * 3000 / 100 = 210, while p[0] * 1 / 100 drops anything below 100.
                amountsA[i] = p[i] * prices[i] / 100L;
            }

            // groupEnds[0] - 2 = 4, so the first subtotal sums slots 0 to 3.
            for (int i = 0; i < groupEnds[0] - 2; i++) {
                p[5] += amountsA[i];
            }
            amountsA[5] = p[5];
            // groupEnds[1] - 2 = 9, so this sums slots 0 to 8. It runs after slot 5 was replaced
            // by the first subtotal, so the order of these two loops matters.
            for (int i = 0; i < groupEnds[1] - 2; i++) {
                p[10] += amountsA[i];
            }
            amountsA[10] = p[10];

            for (int i = 0; i < amountsA.length; i++) {
                // Only the first figure is formatted as money; the rest are formatted as plain
                // numbers.
                if (i == 0) {
                    labels[i] = StringUtil.replace(statLabels[i], "<0>", formatYuan(p[i]));
                } else {
                    labels[i] = StringUtil.replace(statLabels[i], "<0>", ArrayUtil.formatNumber(p[i]));
                }
            }
        } else if (mode2 == 7) {
            buttons = new Button[5];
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
            for (int i = 0; i < state2.sites.length; i++) {
                if (state2.sites[i] == null)
                    continue;
                if (state2.sites[i].area != 1) {
                    continue;
                }
                Building b = state2.sites[i];
                if (!b.hasFlag(2048)) {
                    continue;
                }
                // Negative categories fall into category 0. A category above 2 would index past
                // the three lists and throw.
                int pos = ArrayUtil.max(b.category, 0);
                categories[pos].add(new Integer(i));
            }
            // 冒泡排序，升序
            for (int i = 0; i < categories.length; ++i) {
                ObjectList ids = categories[i];
                // Bubble sort is stable, so sites with equal order keep their index order.
                for (int j = 0; j < ids.size - 1; ++j) {
                    for (int k = ids.size - 1; k > j; --k) {
                        if (state2.sites[((Integer) ids.items[k - 1]).intValue()].order > state2.sites[((Integer) ids.items[k])
                                .intValue()].order) {
                            Object o = ids.items[k];
                            ids.items[k] = ids.items[k - 1];
                            ids.items[k - 1] = o;
                        }
                    }
                }
            }

            boolean DEBUG = Bits.isSet(state2.stats.values[7], 8);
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
                    // Each site row is {mapId, site index}. The marker rows built below hold only
                    // {-1} or {-2}.
                    layouts[i][j + k] = new int[] { state2.sites[id].mapId, id };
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
            this.activeSlots = ArrayUtil.toArray(indices);

            ObjectList l = new ObjectList();
            for (int i = 0; i < state2.cookQueue.size; i++) {
                Person m = (Person) state2.cookQueue.items[i];
                l.add(new Integer(m.id));
            }
            this.choices2 = ArrayUtil.toArray(l);
        } else if (mode2 == 21) {
            this.choices2 = new int[state2.cookQueue.size];
            for (int i = 0; i < choices2.length; i++) {
                Person m = (Person) state2.cookQueue.items[i];
                choices2[i] = m.id;
            }
        } else if (mode2 == 63) {
            this.choices2 = new int[state2.cookQueue.size];
            for (int i = 0; i < choices2.length; i++) {
                Person m = (Person) state2.cookQueue.items[i];
                choices2[i] = m.id;
            }
        } else if (mode2 == 20) {

            // This sorts the ids left in choices2 by an earlier mode, highest score first.
            // Favorites get 100000000 added, so they lead as long as scores stay below that.
            for (int i = 0; i < choices2.length - 1; ++i) {
                for (int j = choices2.length - 1; j > i; --j) {
                    int v1 = state2.persons[choices2[j - 1]].score;
                    if (state2.persons[choices2[j - 1]].favorite) {
                        // 标记位
                        v1 += 100000000;
                    }
                    int v2 = state2.persons[choices2[j]].score;
                    if (state2.persons[choices2[j]].favorite) {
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
            this.choices2 = new int[state2.cookQueue.size];
            for (int i = 0; i < choices2.length; i++) {
                Person m = (Person) state2.cookQueue.items[i];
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
                this.activeSlots = new int[] { 1 };
            } else if (this.assetBank.hasFlag(256) && this.assetBank.isUpgraded()) {
                this.activeSlots = new int[] { 0, 2 };
            } else {
                this.activeSlots = new int[] { 0 };
            }

            if (activeRecipe != null) {
                this.assetBank = activeRecipe.getBuilding();
                cursor3 = activeRecipe.getLevel();
            } else {
                cursor3 = ArrayUtil.max(this.assetBank.level, 0);
            }
            // The item is active in three cases: there is no recipe; the recipe lacks flag 1024 or
            // is locked; or a blocker sits on its tile inside the area around the first type-18
            // unit.
            active = activeRecipe == null;
            if (activeRecipe != null && (!activeRecipe.hasFlag(1024) || activeRecipe.isLocked())) {
                active = true;
            } else if (activeRecipe != null &&
                    state2.world.unitsByType[18].size > 0) {
                Unit2 p = (Unit2) state2.world.unitsByType[18].items[0];
                GridPosition[][] positions = state2.world.getArea(p.tile.x, p.tile.y);
                Tile recipe = activeRecipe;
                Tile t = state2.findTile(positions, recipe.x, recipe.y);
                if (t == null) {
                    // When the area has no matching tile, the recipe's own position is used.
                    t = recipe;
                }
                if (state2.findBlocker(positions, t.x, t.y, 0) != null) {
                    active = true;
                }
            }
        } else if (mode2 == 28) {
            this.activeSlots = new int[] { 2 };
            completedFlag = 0;
            // In this mode completedFlag counts the type-27 units with no cooldown left.
            for (int i = 0; i < state2.world.unitsByType[27].size; i++) {
                if (((Unit2) state2.world.unitsByType[27].items[i]).cooldown <= 0)
                    completedFlag++;
            }
            // The cursor goes to the first person marked 1 in counts, and the list is set up for
            // that person. counts must have been created by an earlier mode.
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == 1) {
                    cursor = i;
                    setupList(choices2.length, 5);
                    break;
                }
            }
            // The two hints need exactly one ready unit and at least two choices. Setting stats
            // value 84 first means they are shown only once.
            if (completedFlag == 1 && choices2.length >= 2
                    && state2.stats.values[84] == 0) {
                state2.stats.values[84] = 1;
                showDialog(createWithKey(0, "因为厨师增加，\n可以变更开发者了。", null));
                showDialog(createWithKey(0, "选择参加状态的厨师，解除后就可以选择其他厨师了。", null));
            }
        } else if (mode2 == 30) {
            this.activeSlots = new int[] { 0, 1, 2 };
            this.counts = new int[state2.dishGroups[0].size];
            this.choices3 = new ObjectList();
            for (int i = 0; i < state2.dishGroups[0].size; i++) {
                choices3.add(state2.dishGroups[0].items[i]);
            }
        } else if (mode2 == 29) {
            dish.editing = true;
            dish.duration = 1200;
            dish.refresh();
            this.choices3 = new ObjectList();
            this.choices3.add(dish);
            this.activeSlots = new int[] { 0, 1, 2 };
        } else if (mode2 == 25) {
            this.activeSlots = new int[] { 0, 1, 2 };
        } else if (mode2 == 71) {
            this.activeSlots = new int[] { 0, 1, 2 };
            this.choices3 = new ObjectList();
            this.choices3.add(state2.fixGrid);
        } else if (mode2 == 24) {
            this.activeSlots = new int[] { 0, 1, 2 };
        } else if (mode2 == 26) {
            this.activeSlots = new int[] { 1, 2 };
        } else if (mode2 == 33 || mode2 == 32 || mode2 == 31 || mode2 == 34) {
            this.buttons = new Button[5];
            if (mode2 == 31) {
                this.categoryIds = new int[] { 4 };
            } else {
                this.categoryIds = new int[] { 2 };
            }
            loadImage(0);
            this.detailCount = 4;
        } else if (mode2 == 37) {
            this.choices3 = new ObjectList();
            // There is one cell per guest slot of the shop, all set to -1. Only the first cell is
            // overwritten, with each candidate in turn.
            int[][] guestIDs = { new int[shop.guestCapacity], new int[shop.extraCapacity] };
            ArrayUtil.fill(guestIDs, -1);

            for (int i = 0; i < state2.customers.length; i++) {
                Customer c = state2.customers[i];
                if (c.type == 1 || c.status != 1 || !c.accepts(shop.id)) {
                    continue;
                }
                guestIDs[0][0] = c.id;
                Dish d = Dish.create(shop.id, guestIDs);
                d.price = c.spending;

                // Shops 1 and 2 add their bonus to every guest's price.
                if (shop.id == 1 || shop.id == 2) {
                    d.price += shop.bonus;
                }
                choices3.add(d);
            }
            // Seven dishes fit on a page, rounded up. Fifteen dishes give (15 + 6) / 7 = 3 pages,
            // and no dishes give 0.
            this.pageCount2 = (choices3.size + 7 - 1) / 7;
            this.activeSlots = new int[] { 3, 0, 1, 2 };

            ObjectList l = new ObjectList();
            for (int i = 0; i < state2.cookQueue.size; i++) {
                Person p = (Person) state2.cookQueue.items[i];
                if (p.status == 2) {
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
                    if (p1.skills[1] < p2.skills[1])
                        ArrayUtil.swap(l, j - 1, j);

                }
            }
            int n = 0;
            for (int i = 0; i < state2.world.unitsByType[27].size; i++)
                if (((Unit2) state2.world.unitsByType[27].items[i]).cooldown <= 0)
                    ++n;
            // 只保留可用人数
            while (n < l.size)
                l.remove(l.size - 1);
            this.budget = state2.calcWage(l);

            if (!state2.hasFlag(138)) {
                state2.setFlag(138);
            }
        } else if (mode2 == 38) {
            this.activeSlots = new int[] { 0, 1 };
        } else if (mode2 == 39) {
            this.choices3 = new ObjectList();
            int n = 0;
            for (int i = 0; i < state2.world.unitsByType[27].size; i++) {
                if (((Unit2) state2.world.unitsByType[27].items[i]).cooldown <= 0)
                    ++n;
            }
            ObjectList l1 = new ObjectList();
            for (int i = 0; i < state2.cookQueue.size; i++) {
                Person p = (Person) state2.cookQueue.items[i];
                if (p.status != 1) {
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
                    int v1 = l[j - 1].skills[1];

                    // Persons whose id matches stats value 80 or 81 get 1000 added, so they sort
                    // first while skill stays below 1000.
                    if (l[j - 1].id == state2.stats.values[80] ||
                            l[j - 1].id == state2.stats.values[81]) {
                        v1 += 1000;
                    }
                    int v2 = l[j].skills[1];

                    if (l[j].id == state2.stats.values[80] ||
                            l[j].id == state2.stats.values[81]) {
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
                this.activeSlots = new int[] { 3, 0, 1 };
            } else if (mode2 == 65) {
                this.activeSlots = new int[] { 0, 1 };
            } else {
                this.activeSlots = new int[] { 0, 1 };
            }
            // The customer list is built only when choices2 is null, so a list set beforehand is
            // kept. Mode 43 also skips type 1.
            if (choices2 == null) {
                for (int i = 0; i < state2.customers.length; i++) {
                    Customer p = state2.customers[i];
                    if (p.status != 1) {
                        continue;
                    }
                    if (mode2 == 43 && p.type == 1) {
                        continue;
                    }
                    list.add(new Integer(p.id));
                }
                this.choices2 = ArrayUtil.toArray(list);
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
                        if (c.type != type) {
                            continue;
                        }
                        if (!c.accepts(r.id)) {
                            continue;
                        }
                        l.add(new Integer(k));
                    }
                    this.slotGrid[i][j] = ArrayUtil.toArray(l);
                }
            }

        } else if (mode2 == 35) {
            Person p = building.getPerson();
            this.activeSlots = new int[] { 0, 1, 2 };
            this.choices3 = new ObjectList();
            int level = p.getLevel();
            for (int i = 0; i < state2.customers.length; ++i) {
                Customer c = state2.customers[i];
                if (c.status != 1 || c.type == 1 || c.hasFlag(4)) {
                    continue;
                }
                // The sort key ranks trust first and the two attributes second, which holds while
                // their sum stays below 1000000. Trust 3 with attributes 40 and 25 gives 3000065.
                int f = c.trust[level] * 1000000;
                f += c.attributes[0];
                f += c.attributes[1];
                choices3.add(new int[] { i, c.trust[level], f });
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

            int[] record = building.getRecord();
            if (record != null && record[0] == 25 && building.lastTarget != null) {
                this.message = fillText("<0> 点单", building.lastTarget.name);
            } else if (building.state == 1) {
                // The fullness thresholds 30, 60, 90 and 100 are inclusive, and anything above 100
                // gets the last message.
                int n = building.getFullness();

                if (building.hasFlag(32) && building.actor != null &&
                        building.actor.building.hasFlag(512)) {
                    this.message = fillText("前往 <0>。", building.actor.building.name);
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
            } else if (building.state == 2) {
                if (building.actor != null) {
                    this.message = fillText("看到<0> 就来了。", building.actor.building.name);
                } else {
                    this.message = "打扰了。";
                }
            } else {
                int r = ArrayUtil.randomInt(4);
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
                if (mission.status != 1 || mission.count == 0) {
                    continue;
                }
                choices3.add(new Integer(i));
            }
            this.counts = new int[state2.missions.length];

            if (!state2.hasFlag(136)) {
                state2.setFlagWithMessage(136, null, null);
            }

        } else if (mode2 == 44 || mode2 == 27) {
            this.activeSlots = new int[] { 0, 1 };
        } else if (mode2 == 45 || mode2 == 47) {

            if (mode2 == 45 && !state2.hasFlag(144)) {
                state2.setFlag(144);
            }
        } else if (mode2 == 46) {
            int[][] data = dataSource.effects[this.player.id];
            choices3 = new ObjectList();

            int[][] bp = new int[4][2];
            for (int i = 0; i < bp.length; i++) {
                bp[i][0] = bp[i][1] = this.player.attributes[i];
            }
            int[][] cp = new int[8][2];
            for (int i = 0; i < cp.length; i++) {
                cp[i][0] = cp[i][1] = this.player.trust[i];
            }
            int v2 = player.visits[dataSource.id];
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
                    int near = this.player.attributes[i];
                    int limit = 30 + this.player.limits[i][1];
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
            this.player.visits[dataSource.id] += 1;

            // The new values are written to the player even when the dish branch below replaces
            // the list.
            for (int i = 0; i < this.player.attributes.length; i++) {
                this.player.attributes[i] = bp[i][1];
            }
            for (int i = 0; i < this.player.trust.length; i++) {
                this.player.trust[i] = cp[i][1];
            }

            if (this.dish != null) {

                choices3.clear();
                this.choices = new int[4][];

                this.choices[0] = new int[] { dish.primaryId, dish.secondaryId };
                this.choices[1] = ArrayUtil.copyOf(dish.stats);
                this.choices[2] = ArrayUtil.copyOf(dish.extras);
                this.choices[3] = ArrayUtil.copyOf(dish.flavors);

                this.ingredientSlots = new int[3][];
                this.ingredientSlots[0] = new int[4];
                this.ingredientSlots[1] = new int[4];
                this.ingredientSlots[2] = new int[8];
                ArrayUtil.fill(ingredientSlots, -1);
                ArrayUtil.fillRow(ingredientSlots[0], 0);

                this.cards = new ObjectList[] { new ObjectList(), new ObjectList() };

                this.cards[0].add(new Integer(dish.primaryId));
                this.cards[1].add(new Integer(dish.secondaryId));

                completedFlag = 0;

                // The difference is taken from the dish held before it is replaced by the stored
                // dish with the same id. Everything below reads the stored dish.
                int nd[][] = state2.getDishDiff(this.dish);
                this.dish = state2.findDish(dish.id);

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
                        bcv[i][0] = dish.flavors[i] - bc[i];
                        bcv[i][1] = dish.flavors[i];
                    }
                    choices3.add(new int[] { 1 });
                    choices3.add(bcv);
                }
            }
        } else if (mode2 == 48) {
            Unit2 unit = activeRecipe == null ? null : activeRecipe.getUnit();
            // The rank is looked up only for type 3: from the unit when there is one, otherwise
            // from the building.
            if (this.assetBank.type == 3) {
                if (unit != null) {
                    this.pageCount = state2.unitRank(unit);
                } else {
                    this.pageCount = state2.buildingRank(this.assetBank);
                }
            }
            choices3 = new ObjectList();
            int[][] p = computeStats(unit, this.assetBank, dataSource);
            int[] gains = p[0], skillGains = p[1];

            int[][] memo = new int[2][2];
            memo[0][0] = memo[0][1] = unit != null ? unit.getStat(2) : this.assetBank.getBaseStat(2);
            memo[0][1] += gains[0];

            memo[1][0] = memo[1][1] = unit != null ? unit.getStat(1) : this.assetBank.getBaseStat(1);
            memo[1][1] += gains[1];

            int[] memo2 = new int[2];
            memo2[0] = memo2[1] = unit != null ? unit.strength : this.assetBank.getBaseStat(0);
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

            this.assetBank.trainCounts[dataSource.id] += 1;
            // The stats from before the change are kept in the memo field. The local memo hides it
            // inside this branch.
            this.memo = new int[3];
            this.memo[0] = this.assetBank.getStat(2);
            this.memo[1] = this.assetBank.getStat(1);
            this.memo[2] = this.assetBank.getStat(0);

            // Each stat moves by its gain and is floored at 0.
            this.assetBank.setStat(2, ArrayUtil.max(this.assetBank.getStat(2) + (memo[0][1] - memo[0][0]), 0));
            this.assetBank.setStat(1, ArrayUtil.max(memo[1][1] - memo[1][0] + this.assetBank.getStat(1), 0));
            this.assetBank.setStat(0, ArrayUtil.max(this.assetBank.getStat(0) + (memo2[1] - memo2[0]), 0));

            for (int i = 0; i < this.assetBank.skills.length; i++) {
                this.assetBank.skills[i] = España[i][1];
            }

            if (memo2[0] != memo2[1]) {
                ObjectList l = state2.world.unitsByType[assetBank.id];
                for (int i = 0; i < l.size; ++i) {
                    ((Unit2) l.items[i]).setDirty(false);
                }
            }

            state2.stats.values[61] = 10;
        } else if (mode2 == 49) {
            choices2 = new int[state2.cookQueue.size];
            for (int i = 0; i < state2.cookQueue.size; i++) {
                choices2[i] = ((Person) state2.cookQueue.items[i]).id;
            }
            Unit2 u = activeRecipe.getUnit();
            if (u.chef != null) {
                BattleUnit p = u.chef;
                // selectedIndex3 points at the unit's chef in the queue, and keeps its old value
                // when the chef is not queued. activeRecipe must be set in this mode.
                for (int i = 0; i < choices2.length; i++) {
                    if (p.personId == choices2[i]) {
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
            if (formStack.indexOf(this) == -1) {
                return true;
            }
        }
        this.applyCursorFrame();
        return true;
    }

    @Override
    public final boolean onEvent(InputEvent p) {
        boolean propagate = true;
        KeyInfo key = p.key;

        // Key 24 with action 5, while something is selected, records the touch time and raises
        // input flag 2048. This runs in every mode, before the map handling.
        if (key.id == 24 && p.action == 5 && getSelectionInfo() != null) {
            screen.lastTouchTime = System.currentTimeMillis();
            input.addFlag(2048);
        }
        if (mode2 == 18) {
            int step;
            switch (key.id) {
                case 3:
                    // 高16位为0x50000时是地图切换按钮
                    if ((key.value & ~0xffff) == 0x50000) {
                        // Only actions 1 and 2 switch maps. Other actions on a map button are
                        // still consumed, without moving.
                        if (p.action != 1 && p.action != 2) {
                            step = 0;
                        } else {
                            step = (key.value & 0xffff) - mapIndex;
                        }
                        propagate = false;
                        break;
                    }
                    step = 0;
                    propagate = true;
                    break;
                case 18:
                    if (p.action == 5) {
                        // A key value of 16 steps to the previous map, with a negative effect
                        // velocity. Any other value steps forward.
                        Effect effect = screen.spawnEffect(0, key.x, key.y, key.value != 16 ? 3 : 2, key);
                        if (key.value == 16) {
                            effect.velocity = -10.0F;
                            step = -1;
                        } else {
                            effect.velocity = 10.0F;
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
                            state2.sites[layouts[mapIndex][cursor][1]].hasFlag(16)) {
                        setValue(ArrayUtil.TEXTS[7], ArrayUtil.TEXTS[menuItems[mode2][1]]);
                    } else {
                        setValue(ArrayUtil.TEXTS[menuItems[mode2][0]],
                                ArrayUtil.TEXTS[menuItems[mode2][1]]);
                    }
                }
                // After a switch, the button whose value encodes the new map index gets an effect,
                // if that key is found.
                KeyInfo ki = screen.findKey(3, 0x50000 | mapIndex);
                if (ki != null) {
                    screen.spawnEffect(1, ki.x, ki.y, -1, ki);
                }
            }
        }
        return propagate;
    }

    @Override
    public final int getParam(int key, int value) {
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
                result = super.getParam(group, value);
                break;
        }
        return result;
    }
}
