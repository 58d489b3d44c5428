package app.cooking;

import app.data.Building;
import app.data.Customer;
import app.data.Mission;
import app.data.Person;

import app.field.PlayfieldView;

import app.util.ArrayUtil;

import game.unit.Dish;
import game.unit.FieldUnit;
import game.unit.Unit2;

import java.lang.reflect.Array;

import ralrarex.android.c.ButtonSkin;
import ralrarex.android.h.MathHelper;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Panel;
import ralrarex.android.ui.TextLayout;

public final class CookingScreen extends GameForm {
    private static int[][] candidateStats;
    public int targetId;
    private int scrollOffset;
    private int animFrame;
    private Panel panel;
    private int[][] rowStates;
    private String message;
    private int pageCount;
    private int page;
    public int[] choices2;
    private int rowHeight = 26;
    public int mode;
    private int cursor;
    private int innerCursor;
    private int innerScroll;

    private static void drawBox(Graphics graphics, int[] box, int first, int second, int third, int fourth) {
        PlayfieldView.drawItemStyled(graphics, 12, box[7] + 2, box[6] + 1, 3, box[8] - box[6] - 2 + 0, 262144,
                ButtonSkin.of(new int[]{first, second, fourth}));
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
            Person person = Game.heroes[ids[row]];
            if (cursor == row) {
                graphics.setColor(ArrayUtil.highlight);
                graphics.fillRect(rowLeft - 1, rowY - 1, rowRight - rowLeft + 2 + 5, 14.0F);
            }
            PlayfieldView.drawItemFlags(graphics, 11, rowLeft - 1, rowY - 1, bounds[7] - 10 - rowLeft + 1, 14, 0x20000 | row);
            // When given, flags must be at least as long as ids; flag 1 draws a sprite frame in
            // place of the avatar.
            if (flags != null && flags[row] == 1) {
                Game.sheet.drawFrame(graphics, rowLeft - 3, rowY, 53, 0);
            } else {
                Game.drawAvatar(graphics, rowLeft + 9, rowY + 13, 1, 1, person.id);
            }
            int color;
            if (cursor == row) {
                color = ArrayUtil.selected;
            } else {
                color = ArrayUtil.normal;
            }
            graphics.setColor(color);
            if (mode == 0) {
                graphics.drawText(TextLayout.get("10,,+1"), person.title, bounds[9] + 30, rowY, 17);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawText(TextLayout.get("10,,+1"), "\u6708\u85aa", bounds[7] - 58, rowY, 4);
                graphics.setColor(color);
                graphics.drawText(TextLayout.get("10,,+1"), formatYuan((long) person.startValue), bounds[7] - 10, rowY, 4);
            } else if (mode == 1) {
                graphics.drawText(TextLayout.get("10,,+1"), person.subtitle, bounds[9] + 30, rowY, 17);
                for (int col = 0; col < Person.ages.length; col++) {
                    int field = Person.ages[col];
                    int x = bounds[7] - 10 - (Person.ages.length - col - 1) * 30;
                    int count = person.counts[field];
                    graphics.drawText(TextLayout.get("10,,+1"), String.valueOf(count), x, rowY, 4);
                }
            } else if (mode == 2) {
                graphics.drawText(TextLayout.get("10,,+1"), person.title, bounds[9] + 30, rowY, 17);
                for (int col = 0; col < Person.ageBands.length; col++) {
                    int field = Person.ageBands[col];
                    int x = bounds[7] - 10 - (Person.ageBands.length - col - 1) * 40;
                    int count = person.counts[field];
                    graphics.drawText(TextLayout.get("10,,+1"), String.valueOf(count), x, rowY, 4);
                }
            }
            // A non-empty choices2 must reach the cursor index; the arrow shows only for values
            // above -10.
            if (cursor == row && choices2.length > 0 && choices2[cursor] > -10) {
                Game.sheet.sprites[7].draw(graphics, rowLeft - 10, rowY + 6, Game.sheet.frame);
            }
            row++;
            rowY += 16;
        }
    }

    private int[] layoutText(Graphics graphics, String text, int x, int y, int width, boolean wrap, int maxLines, boolean center) {
        return Game.layoutWrapped(graphics, text, x, y, width, wrap, maxLines, center, this, animFrame);
    }

    private int[] layoutTextWithWidth(Graphics graphics, String text, int x, int y, int width, boolean wrap, int maxLines, boolean center, int maxWidth) {
        return Game.layoutWrappedAt(graphics, text, x, y, 2, wrap, 10, center, this, animFrame, maxWidth);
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
            tierRanges[t][0] = tierRanges[t][1] = building.bonus[t];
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
        int level = building.levels[mission.id];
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
                            ranges[1][1] = ArrayUtil.clampMin(adjusted + ranges[1][1], 0);
                            break;
                        }
                        if (kind == 1 && building.enabled[2]) {
                            // Truncation toward zero rounds 57 down to 50 and -57 up to -50.
                            int rounded = adjusted / 10 * 10;
                            ranges[0][1] = ArrayUtil.clampMin(rounded + ranges[0][1], 0);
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
            int limit = building.getLimit(2);
            int span = ranges[0][1] - ranges[0][0];
            if (base + span > limit) {
                int excess = ArrayUtil.clampMin(limit - base, 0);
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
        int total = Game.sumOf(Game.ingredientIds);
        int adjustedLevel;
        if (customer.isFlagged()) {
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
                cap = MathHelper.scaleRange(0, 50, 20, high, 0);
            } else {
                cap = MathHelper.scaleRange(50, 100, 50, high - 20, 0);
            }
            // The cap is split in proportion to the span's share of high: partB for the level,
            // partA for the rest.
            partB = span * cap / high;
            partA = cap - partB;
        } else {
            cap = MathHelper.scaleRange(0, 20, 10, high - 70, 0) + 100;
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
        if (customer.isFlagged()) {
            bonus = bonus * 110 / 100;
        }
        candidateStats[1][0] = ArrayUtil.clampMin(baseBonus + bonus, 1);
        // The second bonus is set only when partB is 0; otherwise it stays 0 from the fill.
        if (partB == 0) {
            candidateStats[1][1] = ArrayUtil.clampMin(bonus, 1);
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

    public static CookingScreen createMessage(int textId, String arg) {
        ArrayUtil util = ArrayUtil.getInstance();
        String text = util.format(util.texts[textId], arg);
        CookingScreen screen = new CookingScreen();
        screen.mode = 11;
        screen.innerCursor = 0;
        screen.innerScroll = 0;
        screen.cursor = 0;
        screen.message = text;
        screen.panel = new Panel(false);
        screen.panel.setSize(146.0F, 106.0F);
        screen.panel.setBackground(Graphics.rgb(37, 35, 54));
        screen.panel.setPadding(6);
        screen.panel.setText(text);
        screen.panel.update();
        screen.page = 0;
        // Six lines of 18 pixels per page.
        screen.pageCount = ((screen.panel.getTextHeight() + 6) / 18 + 5) / 6;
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
        Game.roster.put(person);
        // The new member's id is kept in state slot 9 before any line is shown.
        Game.state.values[9] = person.id;
        if (person.lines.length > 0) {
            Game.showLines(person.lines, true, null, null, 0);
        } else {
            // Without own lines, one of four stock lines is picked by id.
            Game.showLine(person.id % 4 + 320);
        }
        FieldUnit fieldUnit = Game.findFieldUnit(person.id);
        if (fieldUnit != null) {
            fieldUnit.stop();
            // The unit is stopped and, from states 6 or 2, returned to state 0 before its task is
            // dropped.
            if (fieldUnit.state == 6 || fieldUnit.state == 2) {
                fieldUnit.setState(0);
            }
            // The task's target is cleared first, so the task object no longer refers to its
            // target.
            if (fieldUnit.task != null && fieldUnit.task.target != null) {
                fieldUnit.task.target = null;
            }
            fieldUnit.task = null;
        }
    }
}
