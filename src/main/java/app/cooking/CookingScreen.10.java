package app.cooking;

import app.data.Building;
import app.data.Customer;
import app.data.Event;
import app.data.Person;
import app.data.Recipe;
import app.data.Venue;

import util.ArrayUtil;

import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Unit2;

import java.lang.reflect.Array;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StringUtil;
import ralrarex.android.math.Metrics;
import ralrarex.android.ui.Button;

// The preparation step that fills the choice lists, counters and page layout for the current mode.
public final class CookingScreen extends Screen {

    private int budget;
    private int pageCount;

    private int phase;

    private Button[] buttons;
    private boolean bonusMode;
    private int animStep;

    private int pageCount2;
    private int selectedIndex3;
    private Venue cursor2;
    private Event focusedSlot;

    private int[] counts;
    private int[] counts2;
    private int[][] choices;
    private int[][] ingredientSlots;
    private int[] categoryIds; // for page header
    private boolean[] flags;
    private int[] ids;

    public int completedFlag;

    public Person chef;
    public Customer player;
    public int[] choices2;

    public ObjectList choices3;

    private int hoverRow = -1;
    public int mode2;
    private int cursor;

    private boolean prepare() {
        ObjectList list = new ObjectList();

        if (this.mode2 == 50) {

            for (int i = 0; i < state2.events.length; i++) {
                if (state2.events[i].lives != 0) list.add(new Integer(i));
            }
            choices2 = ArrayUtil.toIntArray(list);
            // Adjacent-swap sort by event level, ascending. It swaps only on a strictly greater
            // level, so events with equal levels keep their index order.
            for (int i = 0; i < choices2.length - 1; i++) {
                for (int j = choices2.length - 1; j > i; j--) {
                    if (state2.events[choices2[j - 1]].level > state2.events[choices2[j]].level) {
                        int k = choices2[j];
                        choices2[j] = choices2[j - 1];
                        choices2[j - 1] = k;
                    }
                }
            }
            // The default selection is the first sorted event whose lives is exactly 1. If none
            // matches and vars.values[40] is not in the list, selectedIndex3 keeps its previous
            // value.
            for (int i = 0; i < choices2.length; i++) {
                if (state2.events[choices2[i]].lives == 1) {
                    selectedIndex3 = i;
                    break;
                }
            }
            // A stored event index in vars.values[40] overrides the default, but only when that
            // event made it into the filtered list.
            int k = ArrayUtil.indexOf(choices2, state2.vars.values[40]);
            if (k != -1) selectedIndex3 = k;
            counts = new int[state2.events.length];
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
                int v0 = Metrics.metric(chef.frames[i][0], chef.frames[i][1], 8, chef.frameIndex - 1, -10);
                int v1 = Metrics.metric(chef.frames[i][0], chef.frames[i][1], 8, chef.frameIndex + 0, -10);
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

            choices2 = new int[state2.entries.length];
            for (int i = 0; i < choices2.length; i++) choices2[i] = i;
            if (!state2.isUnlocked(189)) state2.unlock(189);
        } else if (this.mode2 == 56) {

            categoryIds = new int[]{0, 1, 2};
            // Ceiling division for 7 rows per page: 15 entries give 3 pages, 14 give 2, and an
            // empty list gives 0.
            pageCount2 = (choices3.size + 7 - 1) / 7;
            updatePage(choices3.size, 7);
        } else if (this.mode2 == 57) {

            choices3 = new ObjectList();

            int a = -1;
            for (int i = 0; i < state2.dishLists.length; i++) {
                Integer lvl = new Integer(i);
                // When building 27 is available, a null header entry goes before the first list's
                // dishes, and the cursor starts on it.
                if (state2.buildings[27].available() > 0 && i == 0) {
                    choices3.add(null);
                    a = choices3.size - 1;
                }
                for (int j = 0; j < state2.dishLists[i].size; j++) {
                    Dish dish = (Dish) state2.dishLists[i].items[j];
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
                    c = c * (cursor2.tileIds[j] + 0);
                    b = b + c;
                }
                scores[i] = b;
            }
            // Descending sort. scores and choices3 are swapped together so that each score stays
            // with its dish.
            for (int i = 0; i < scores.length - 1; i++) {
                for (int j = scores.length - 1; j > i; j--) {
                    if (scores[j - 1] < scores[j]) {
                        ArrayUtil.swapInts(scores, j, j - 1);
                        ArrayUtil.swapObjects(choices3, j, j - 1);
                    }
                }
            }
            categoryIds = new int[]{2, 0, 1};
            pageCount2 = (choices3.size + 7 - 1) / 7;
            state2.postMessage(155, cursor2.title, null);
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
                for (int i = 0; i < state2.dishLists.length; i++) {
                    for (int j = 0; j < state2.dishLists[i].size; j++) {
                        Dish candidate = (Dish) state2.dishLists[i].items[j];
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
                b = ArrayUtil.clamp(b, 500);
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
                        for (int j = 0; j < state2.units.groups[b.groupIndex].size; j++) {
                            Unit2 u = (Unit2) state2.units.groups[b.groupIndex].items[j];
                            if (u.turnsLeft <= 0) candidates.add(u);
                        }
                    }
                }

                Unit2[] array = ArrayUtil.toUnit2Array(candidates);
                int[] values = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    Building type = array[i].type;
                    int c = array[i].getDamage(1);
                    // Integer math in this order: (quality * 20 + 80) * c / 100, then * 500 / 250.
                    // For example, quality 1 and damage 50 give 100 * 50 / 100 = 50, then 100. The
                    // /100 comes before *500, so precision is lost early.
                    values[i] = ArrayUtil.clamp((type.quality * 20 + 80) * c / 100 * 500 / 250, 500);
                }
                // Descending sort that keeps values and array aligned. The first unit of each type
                // met below is therefore that type's best.
                for (int i = 0; i < values.length - 1; i++) {
                    for (int j = values.length - 1; j > i; j--) {
                        if (values[j - 1] < values[j]) {
                            ArrayUtil.swapInts(values, j - 1, j);
                            ArrayUtil.swapObjectArray(array, j - 1, j);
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
                        for (int j = 0; j < state2.units.groups[b.groupIndex].size; j++) {
                            Unit2 u = (Unit2) state2.units.groups[b.groupIndex].items[j];
                            if (u.isSelected() && u.turnsLeft <= 0) candidates.add(u);
                        }
                    }
                }

                Unit2[] array = ArrayUtil.toUnit2Array(candidates);
                int[] values = new int[array.length];
                for (int i = 0; i < array.length; i++) {
                    int c = array[i].getDamage(1);
                    // Crew value is damage * 500 / 350. For example, 70 gives 100.
                    values[i] = ArrayUtil.clamp(c * 500 / 350, 500);
                }
                for (int i = 0; i < values.length - 1; i++) {
                    for (int j = values.length - 1; j > i; j--) {
                        if (values[j - 1] < values[j]) {
                            ArrayUtil.swapInts(values, j - 1, j);
                            ArrayUtil.swapObjectArray(array, j - 1, j);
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
                for (int i = 0; i < state2.companions.size; i++) {
                    Person p = (Person) state2.companions.items[i];
                    s_person.add(p);
                }
                for (int i = 0; i < state2.units.rosters[4].size; i++) {
                    Unit2 u = (Unit2) state2.units.rosters[4].items[i];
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
                    values[i] = ArrayUtil.clamp(c * 500 / 250, 500);
                }
                for (int i = 0; i < values.length - 1; i++) {
                    for (int j = values.length - 1; j > i; j--) {
                        if (values[j - 1] < values[j]) {
                            ArrayUtil.swapInts(values, j - 1, j);
                            ArrayUtil.swapObjectArray(array, j - 1, j);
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
                choices[i][0] = choices[i][2] = state2.baseRatings[i];
                choices[i][1] = ArrayUtil.clamp(choices[i][1], 500);
            }
            choices2 = new int[4];
            for (int i = 0; i < choices2.length; i++) {
                if (i == 0) choices2[i] = -20;
                else choices2[i] = -2000;
            }
        } else if (this.mode2 == 23) {

            // hoverRow records how far the setup got
            hoverRow = 0;
            Dish dish = state2.cook;
            ObjectList pool = new ObjectList();
            for (int i = 0; i < state2.visitors.length; i++) {
                if (state2.visitors[i].state == 1) pool.add(new Integer(state2.visitors[i].linkIndex));
            }
            // This dump of the visitors is built before the draw, so it describes the pool as it
            // was when the draw failed.
            String dump = "buf=" + pool.size + "\n";
            for (int i = 0; i < state2.visitors.length; i++) {
                Person p = state2.visitors[i];
                dump = dump + p.title + ":" + p.state + " / " + state2.archive[p.linkIndex].title + ":"
                        + state2.archive[p.linkIndex].state + "\n";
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
            ArrayUtil.fill2D(ingredientSlots, -1);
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
                for (int i = 0; i < c.stats.length; i++) {
                    // The chosen ingredient adds 10% of each of its stats, rounded down. For
                    // example, 47 gives 4.
                    gain[i] = c.stats[i] * 10 / 100;
                }
                choices3.add(new Object[]{null, formatText("<co=0,0,255><0></co>\u5473\u9053\u4e0d\u9519\u5462\u3002", c.title), gain,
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
                        if (dish.ingredientIds[1][j] == second.index) seen = true;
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
                                    if (mainIds[k] == first.index) repeated = true;
                                }
                                if (!repeated) {
                                    hoverRow = 17;
                                    // The pair is marked as known even when its delta is 0 and no
                                    // comment is added.
                                    first.knownPairs[second.index] = true;
                                    int delta = Customer.pairingDelta(first.pairings[second.index]);
                                    if (delta != 0) {
                                        hoverRow = 18;
                                        int[] change = new int[4];
                                        // mainShares is the dish's own percentages[0] array, so
                                        // the share changes on the dish itself, and later pairings
                                        // see the new value.
                                        mainShares[j] = ArrayUtil.max(mainShares[j] + delta, 1);
                                        for (int k = 0; k < first.stats.length; k++) {
                                            // Each amount is recomputed as stat * share / 100, and
                                            // change keeps the difference. For example, stat 40 at
                                            // share 25 gives 10, so an old 8 yields a change of 2.
                                            int before = dish.amounts[0][j][k];
                                            int after = first.stats[k] * mainShares[j] / 100;
                                            change[k] = after - before;
                                            dish.amounts[0][j][k] = after;
                                        }
                                        int kind = Customer.pairingKind(first.pairings[second.index]);
                                        hoverRow = 19;
                                        String text = "";
                                        if (kind == 0) {
                                            text = formatText("\u5f80<co=255,0,0><0></co>\u4e0a\u52a0<co=255,0,0><1></co>\u7684\u662f\u8c01\uff1f\u3000\u505a\u4e86\u574f\u4e8b\u54e6\u3002",
                                                    first.title + "\t" + second.title);
                                        }
                                        if (kind == 1) {
                                            text = formatText("<co=255,0,0><0></co>\u7684\u5473\u9053\u88ab<co=255,0,0><1></co>\u7834\u574f\u4e86\u2026\u3002",
                                                    first.title + "\t" + second.title);
                                        }
                                        if (kind == 3) {
                                            String[] lines = {"<co=0,0,255><1></co>\u8ba9<co=0,0,255><0></co>\u597d\u50cf\u6d3b\u7684\u4e00\u6837\u3002",
                                                    "<co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u662f\u4e0d\u9519\u7684\u7ec4\u5408\u5462\u3002",
                                                    "\u554a\uff0c\u5f80<co=0,0,255><0></co>\u4e0a\u52a0<co=0,0,255><1></co>\u7684\u611f\u89c9\u4e0d\u9519\u3002",
                                                    "\u547c\u55ef\u547c\u55ef\uff0c<co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u5f88\u534f\u8c03\u3002"};
                                            text = StringUtil.format(lines[ArrayUtil.random(lines.length)], first.title + "\t" + second.title);
                                        }
                                        if (kind == 4) {
                                            String[] lines = {"<co=0,0,255><1></co>\u628a<co=0,0,255><0></co>\u7684\u529b\u91cf\u5927\u5e45\u5f15\u51fa\u4e86!!",
                                                    "\u8fd9\u662f!! <co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u7684\u5473\u9053\u5982\u540c\u7434\u745f\u548c\u9e23!!",
                                                    "\u5514\u5514\u5514\u2026<co=0,0,255><0></co>\u52a0\u4e0a<co=0,0,255><1></co>\u7684\u8bdd\u2026\u2026\u597d\u5403!!",
                                                    "<co=0,0,255><0></co>\u548c<co=0,0,255><1></co>\u7684\u5473\u9053\u5b8c\u5168\u878d\u5408\u5728\u4e86\u4e00\u8d77!!"};
                                            text = StringUtil.format(lines[ArrayUtil.random(lines.length)], first.title + "\t" + second.title);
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
                                text = formatText("<co=0000ff><0></co>\u597d\u50cf\u7279\u522b\u53d7\u6b22\u8fce\u3002",
                                        Person.FLAVOR_NAMES[best]);
                            } else if (pair == 1) {
                                text = formatText("\u6211\u8ba4\u4e3a<co=0000ff><0></co>\u662f\u8ba9\u4eba\u559c\u6b22\u7684\u5473\u9053\u3002",
                                        Person.FLAVOR_GROUP_NAMES[best / 2]);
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
                if (!state2.isUnlocked(121)) state2.unlock(121);
            }

        } else if (this.mode2 == 60) {

            buttons = new Button[5];
            ids = new int[]{3};

            loadImage(0);

            choices2 = ArrayUtil.toIntArray(state2.slotList);
            // Descending sort by archive counts[2]. Ties keep slotList order.
            for (int i = 0; i < choices2.length - 1; i++) {
                for (int j = choices2.length - 1; j > i; j--) {
                    if (state2.archive[choices2[j - 1]].counts[2] < state2.archive[choices2[j]].counts[2]) {
                        int k = choices2[j];
                        choices2[j] = choices2[j - 1];
                        choices2[j - 1] = k;
                    }
                }
            }

            animStep = 0;
            bonusMode = true;
            pageCount = ArrayUtil.clamp(state2.vars.values[66], state2.vars.values[45]);
            // choices2[0] is read here, so slotList must not be empty while message 227 is still
            // locked.
            if (!state2.isUnlocked(227)) {
                state2.vars.values[9] = choices2[0];
                state2.postMessage(227, state2.archive[choices2[0]].title, null);
            }
        } else if (this.mode2 == 61) {

            Dish dish = state2.cook;
            {    // resize the slot arrays to the recipe's slot counts
                Recipe dish2 = state2.recipes[dish.regionId];

                for (int i = 0; i < 2; i++) {
                    int b;
                    if (i == 0) b = dish2.code;
                    else b = dish2.count;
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

            choices = ArrayUtil.copy2D(dish.ingredientIds);
            {
                {
                    Recipe dish2 = state2.recipes[dish.regionId];
                    // The first row contributes ids 1 to code - 1 (slot 0 is left out), and the
                    // second row contributes 100 + i. For example, code 3 and count 2 give {1, 2,
                    // 100, 101}.
                    choices2 = new int[dish2.code - 1 + dish2.count];
                    int a = 0;
                    for (int i = 1; i < dish2.code; i++) {
                        choices2[a] = i + 0;
                        a++;
                    }
                    for (int i = 0; i < dish2.count; i++) {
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
                for (int j = 0; j < state2.eventSlots.length; j++) {
                    Event slot = state2.eventSlots[j];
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
            counts = new int[state2.eventSlots.length];
            if (!state2.isUnlocked(186)) state2.unlockWith(186, String.valueOf(a));
            for (int i = 0; i < state2.eventSlots.length; i++) {
                if (state2.eventSlots[i].phase == 2 || state2.eventSlots[i].phase == 5) {
                    this.focusedSlot = state2.eventSlots[i];
                    break;
                }
            }
        } else if (this.mode2 == 64) {

            ObjectList a = state2.collectCandidates();
            if (a.size == 0) {
                return fallback();
            }
            Dish[] array = new Dish[a.size];
            for (int i = 0; i < a.size; i++) array[i] = (Dish) a.items[i];
            for (int i = 0; i < array.length; i++) {
                int[][] scores = state2.statsOf(array[i]);
                if (scores == null) continue;
                // Dishes with the same rank as the current cook are skipped.
                if (state2.cook == null || array[i].rank != state2.cook.rank) {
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
                        ArrayUtil.swapObjects(list, j - 1, j);
                    }
                }
            }
            choices3 = list;
            if (choices3.size == 0) return fallback();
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

            for (int i = 0; i < state2.archive.length; i++) {
                Person p = state2.archive[i];
                if (!p.hasFlag(8) || p.state != 1) continue;
                list.add(new Integer(i));
            }
            choices2 = ArrayUtil.toIntArray(list);
            // Ceiling division for 4 entries per page.
            this.pageCount2 = (choices2.length + 4 - 1) / 4;
        } else if (this.mode2 == 67) {

            int[] array_rm = new int[state2.buildings.length];
            for (int i = 0; i < state2.buildings.length; i++) {
                if (state2.buildings[i] != null && state2.units.groups[i].size != 0 && state2.buildings[i].rate != 0) {
                    array_rm[i] += state2.units.groups[i].size;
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
                    if (state2.buildings[a1[1]].name > state2.buildings[a2[1]].name) {
                        choices3.items[j - 1] = a2;
                        choices3.items[j] = a1;
                    }
                }
            }
            for (int i = 0; i < state2.companions.size; i++) {
                Person p = (Person) state2.companions.items[i];
                this.budget = this.budget + p.startValue;
                // Insertion at i puts the companions before all buildings, in their own order.
                // Entry layout: {0 for building or 1 for person, index, count, total}.
                choices3.add(new int[]{1, p.linkIndex, 1, p.startValue}, i);
            }
        } else if (this.mode2 == 36) {

            {
                ObjectList list2 = new ObjectList();
                for (int i = 0; i < state2.buildings.length; i++) {
                    if (state2.buildings[i] != null) {
                        Building b = state2.buildings[i];
                        if (b.hasFlag(512)) {
                            for (int j = 0; j < state2.units.groups[b.groupIndex].size; j++) {
                                Unit2 u = (Unit2) state2.units.groups[b.groupIndex].items[j];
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
                        if (u1.getDamage(1) < u2.getDamage(1)) ArrayUtil.swapObjects(list2, j - 1, j);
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
                        for (int j = 0; j < state2.units.groups[b.groupIndex].size; j++) {
                            Unit2 u = (Unit2) state2.units.groups[b.groupIndex].items[j];
                            if (u.turnsLeft <= 0) list2.add(u);
                        }
                    }
                }
            }
            for (int i = 0; i < list2.size - 1; i++) {
                for (int j = list2.size - 1; j > i; j--) {
                    Unit2 u1 = (Unit2) list2.items[j - 1];
                    Unit2 u2 = (Unit2) list2.items[j];
                    if (u1.getDamage(1) < u2.getDamage(1)) ArrayUtil.swapObjects(list2, j - 1, j);
                }
            }
            // max bounds the copy out of list2, so it must never exceed list2.size.
            int max = ArrayUtil.clamp(list2.size, 10);
            choices3 = new ObjectList();
            for (int i = 0; i < max; i++) {
                choices3.add(list2.items[i]);
            }
        }

        return true;
    }

}
