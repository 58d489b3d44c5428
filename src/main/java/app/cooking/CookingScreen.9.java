package app.cooking;

import app.data.Customer;
import app.data.Mission;
import app.data.Person;
import app.data.Recipe;
import app.data.Venue;
import app.field.PlayfieldView;
import util.ArrayUtil;

import game.unit.Dish;
import game.unit.Unit2;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Panel;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.ChoiceList;

public final class CookingScreen extends Screen {

    public int mode;
    private int scrollOffset;
    private int counter;
    private int blinkCounter;
    private int[][] cellRanges;
    private int state;
    private String[] fields;
    private int selectedIndex3;
    private Mission dataSource;
    private Object payload;
    private int[] counts;
    private int[] counts2;
    public Person chef;
    public Dish dish;
    public Recipe shop;
    public Customer player;
    public int[] choices2;
    public ChoiceList choices3;
    public int mode2;
    private int cursor;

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
                state2.screen.drawIcon(g, (float) box[9], box[6] - 16 + 2, 20);
            }
            counts[venue.id]++;
            int top = box[6] + 12;
            if (scrollOffset == 0) {
                int tmpY = top + 5;
                state2.screen.drawIcon(g, box[9] + 10, tmpY - 1, 15);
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
                        state2.screen.drawIcon(g, 115 - ((5 - i - 1) * 13) - 13, tmpY + 11 - 13, 31, 0);
                        state2.screen.drawIcon(g, 115 - ((5 - i - 1) * 13) - 13, tmpY + 11 - 13, 31, frame);
                    }
                } else {
                    for (i = 0; i < 6; i++) {
                        int frame = 0;
                        if ((i * 2 + 1) < venue.level) frame = 1;
                        else if ((i * 2 + 1) == venue.level) frame = 2;
                        state2.screen.drawIcon(g, 63 + (i * 12) - 13, tmpY + 11 - 13, 31, 0);
                        state2.screen.drawIcon(g, 63 + (i * 12) - 13, tmpY + 11 - 13, 31, frame);
                    }
                }
                g.setColor(60, 100, 200);
                g.drawText("赏金", 125F, tmpY, 17);
                g.setColor(30, 30, 30);
                g.drawText(formatAmount(venue.capacity), box[7] - 10, tmpY, 4);
                tmpY += 28;
                g.setColor(60, 100, 200);
                g.drawText("审查的基准", box[9] + 15, tmpY, 17);
                tmpY += 14;
                g.setColor(ArrayUtil.lineColor);
                g.strokeRect(box[9] + 10, tmpY, (box[7] - 10) - 1, (tmpY + 37) - 1);
                for (i = 0; i < venue.flavorIds.length; i++) {
                    state2.drawSprite(g, (box[7] - 15 - 40 - 5) + (i * 20), tmpY + 4, 12, 0, venue.flavorIds[i]);
                }
                if (venue.phase == 2) {
                    g.setColor(60, 100, 200);
                    g.drawText("已制霸本比赛", 120F, tmpY + 21, 2);
                    state2.screen.drawIcon(g, 120F, tmpY + 17, 85);
                } else {
                    g.drawLine(box[9] + 10, tmpY + 18, box[7] - 10, tmpY + 18);
                    g.drawLine(120F, tmpY, 120F, (tmpY + 37));
                    for (i = 0; i < 4; i++) {
                        // i % 2 picks the column and i / 2 the row, giving a 2 by 2 grid with rows
                        // 18 pixels apart.
                        int[] slot = state2.layoutSlots(box[9] + 15, box[7] - 15, 5, i % 2, 2);
                        int rowY = tmpY + 4 + ((i / 2) * 18);
                        g.setColor(60, 100, 200);
                        g.drawText(TextLayout.parse("10,,+1"), Dish.attributeNames[i], slot[0], rowY, 17);
                        int starsLeft = slot[0] + 24 + 5;
                        int starsX = starsLeft + (slot[1] - starsLeft) / 2 - 22;
                        for (int star = 0; star < 3; star++) {
                            int frame = 0;
                            // Lights tileIds[i] of three stars; values of 3 or more light all of
                            // them.
                            if (star < venue.tileIds[i]) frame = 1;
                            state2.screen.drawIcon(g, starsX + (star * 15), rowY + 1, 45, frame);
                        }
                    }
                    g.drawLabel(TextLayout.parse("10,,+1"), venue.label, 120F, (box[8] - 18), 2);
                }
                tmpY = box[8] + 4;
                if (venue.phase != 2) {
                    // values[40] holds a venue index, or -1 when none is set. values[38] and
                    // values[39] are the month counts shown in the texts.
                    if (state2.gameState.values[40] != -1) {
                        if (state2.gameState.values[40] == venue.id) {
                            if (state2.gameState.values[38] == 0) {
                                g.setColor(60, 100, 200);
                                g.drawText(TextLayout.parse("10,,+1"), "本日开展", 120F, tmpY, 2);
                            } else {
                                g.setColor(60, 100, 200);
                                g.drawText(TextLayout.parse("10,,+1"), localizeWithCount("<0>个月后开展", state2.gameState.values[38]), 120F, tmpY, 2);
                            }
                        } else {
                            Venue venue2 = state2.venues[state2.gameState.values[40]];
                            g.setColor(60, 100, 200);
                            g.drawText(TextLayout.parse("10,,+1"), localizeAndJoin("<0>的出场预定", venue2.title), 120F, tmpY, 2);
                        }
                    } else if (state2.gameState.values[39] == 0) {
                        // The join button is drawn grey when no staff member has state 1, but it
                        // still goes through the same layout and item calls.
                        int ready = 0;
                        for (int m = 0; m < state2.staff.count; m++) {
                            Person member = (Person) state2.staff.items[m];
                            if (member.state == 1) ready++;
                        }
                        if (ready == 0) g.setColor(128, 128, 128);
                        else g.setColor(30, 30, 30);
                        int[] button = layoutText(g, "参加", 120, tmpY, 2, true, 10, true);
                        PlayfieldView.drawItem(g, 2, button[0], button[1], button[2], button[3]);
                    } else {
                        g.setColor(60, 100, 200);
                        g.drawText(TextLayout.parse("10,,+1"), localizeWithCount("<0>个月后可以参加", state2.gameState.values[39]), 120F, tmpY, 2);
                    }
                }
            } else if (scrollOffset == 1) {
                int tmpY = box[6] + 9;
                for (i = 0; i < venue.flavorIds.length; i++) {
                    Person judge = state2.persons[venue.flavorIds[i]];
                    int nameX = box[9] + 10 + 15;
                    state2.drawSprite(g, nameX, tmpY + 19 + 8, 8, 0, judge.id);
                    g.setColor(30, 30, 30);
                    g.drawText(TextLayout.parse("10,,+1"), judge.title, nameX + 25, tmpY + 8, 17);
                    g.setColor(60, 100, 200);
                    g.drawText(TextLayout.parse("10,,+1"), Person.stages[judge.duration], box[7] - 10, tmpY + 8, 4);
                    // cost 0 is drawn blue and any other value red; the same value indexes
                    // Person.genders.
                    if (judge.cost == 0) g.setColor(0, 0, 255);
                    else g.setColor(255, 0, 0);
                    g.drawText(TextLayout.parse("10,,+1"), Person.genders[judge.cost], box[7] - 10 - 36, tmpY + 8, 4);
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
            state2.frame.draw(g, frameX, top, 0, 0);
            int left = frameX + 2;
            int inner = top + 2;
            int shown = 0;
            // shown counts only customers with tasteTable 1 and is the slot count for both axes
            // below.
            for (int c = 0; c < state2.customers.length; c++) {
                if (player.hasBonus(c) && state2.customers[c].tasteTable == 1)
                    shown++;
            }

            // Customers are visited from the highest index down. The first one drawn takes the
            // last column and the first row, so the icons step diagonally, with the lowest index
            // bottom left.
            for (int c = state2.customers.length - 1, drawn = 0; c >= 0; c--) {
                if (!player.hasBonus(c) || state2.customers[c].tasteTable == 0)
                    continue;
                int[] colRange = state2.layoutSlots(left + 10, left + (72 - 10), 0, (shown - drawn - 1), shown);
                int cx = colRange[0] + (colRange[1] - colRange[0]) / 2;
                int[] rowRange = state2.layoutSlots(inner + 15, inner + (64 - 20), 0, drawn, shown);
                int cy = rowRange[0] + (rowRange[1] - rowRange[0]) / 2;
                if (c == 2) cx += 2;
                int[][] members = new int[2][0];
                // The member array has two rows, so player.kind must be 0 or 1; the other row
                // stays empty.
                members[player.kind] = new int[]{player.id};
                state2.drawCustomer(g, cx, cy, c, members, true, -1, 0, true);
                drawn++;
            }

            if (state == 0 || state == 1) {
                int[] frameInfo = state2.screen.fonts[16].getFrame(0, 0);
                // Grows in, then blinks.
                if (blinkCounter < 15 || (blinkCounter - 15) / 8 % 2 == 1) {
                    // The image grows 2 pixels per tick after tick 2, up to its full height. It is
                    // trimmed equally top and bottom so it opens from the middle; e.g.
                    // blinkCounter 10 gives 16 pixels. From tick 15 on it shows only in odd 8-tick
                    // phases, e.g. 23 to 30.
                    int height = ArrayUtil.clamp((blinkCounter - 2) * 2, 0, frameInfo[5]);
                    if (height > 0)
                        g.drawImage(state2.screen.images[frameInfo[1]], left + 36 - frameInfo[4] / 2, inner + 30 + (frameInfo[5] - height) / 2, frameInfo[2], frameInfo[3] + (frameInfo[5] - height) / 2, frameInfo[4], height);
                }
            } else {
                int levelX = left + 36 - 5;
                int levelY = inner + 30;
                int level = player.stage + 1;
                // The level number rises 2 pixels per tick from 20 pixels below and settles at
                // counter 10. The 14-pixel clip hides it until it enters the row.
                int drop = ArrayUtil.max(20 - counter * 2, 0);
                g.clipRect(0F, levelY - 1, 240F, 14F);
                state2.screen.drawOverlay(g, levelX, levelY + 11 + drop, 15, 68);
                // From level 30 a fixed overlay replaces the drawn number.
                if (level >= 30) state2.screen.drawOverlay(g, levelX + 15, levelY + 11 + drop, 17, 66);
                else state2.drawNumber(g, 24, level, levelX + 15, levelY + 11 + drop, 0, 66);
                g.restore();
            }
            int animFrame = 0;
            if (state >= 2) animFrame = (counter + 18) % state2.sprites.frames[28].frameCount();
            state2.sprites.draw(g, left - 1, inner + 64 + 6, 28, animFrame);
            state2.sprites.draw(g, left + 72 + 4, inner + 64 + 6, 28, animFrame);
            int rowY = top + 3;
            for (int attr = 0; attr < player.scores.length; attr++) {
                // State 0 parks every row at -40, outside the 14-pixel clip. State 1 moves row
                // attr from 10 - 32*(attr+1) toward 0 by 2 per tick, so row 0 starts at -22 and
                // lands at counter 11, while row 1 starts at -54 and lands at counter 27.
                int offset = state == 0 ? -40 : state == 1 ? ArrayUtil.min(10 - ((attr + 1) * 32) + counter * 2, 0) : 0;
                g.setColor(60, 100, 200);
                g.drawText(TextLayout.parse("10,,+1"), Dish.attributeNames[attr], 125F, rowY, 17);
                g.setColor(30, 30, 30);
                g.drawText(TextLayout.parse("10,,+1"), String.valueOf(player.scores[attr]), box[7] - 35, rowY, 4);
                // In this mode choices2 holds one delta per attribute and needs at least
                // player.scores.length entries. A zero delta still shows as "+0".
                int delta = choices2[attr];
                String s = String.valueOf(delta);
                if (delta >= 0) s = "+" + s;
                if (delta < 0) g.setColor(255, 0, 0);
                else if (delta > 0) g.setColor(0, 0, 255);
                else g.setColor(30, 30, 30);
                g.clipRect(0F, rowY - 1, 240F, 14F);
                g.drawText(TextLayout.parse("10,,+1"), s, box[7] - 35 + 6, rowY + offset, 17);
                g.restore();
                rowY += 18;
            }

            if (state == 2) {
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
            if (state == 2) pose = (counter / 2 + 1) % 2;
            else pose = 1;
            if (state == 0) {
                state2.drawSprite(g, chefX, chefY, 7, 0, chef.id);
                if (counter > 5) {
                    int lift = -2 - ralrarex.android.anim.Tween.interpolate(0, 3, 3, counter - 5, 50);
                    state2.drawSprite(g, chefX, chefY - 27 + lift, 18, 0);
                }
            } else if (state == 1) {
                if (counter < 5) state2.drawSprite(g, chefX, chefY, 7, 0, chef.id);
                else if (counter < 15) state2.drawSpriteEx(g, chefX, chefY, 81, 0, chef.id, 0, -1, 3);
                else state2.drawSprite(g, chefX, chefY, 81, 0, chef.id);
            } else if (state == 2) state2.drawSprite(g, chefX, chefY, 81, pose, chef.id);
            else if (state == 3) state2.drawSprite(g, chefX, chefY, 81, pose, chef.id);
            else if (state == 4) {
                state2.drawSprite(g, chefX, chefY, 83, state2.getFrameIndex(83, counter), chef.id);
                int lift = -2 - ralrarex.android.anim.Tween.interpolate(0, 3, 3, counter - 5, 50);
                state2.drawSprite(g, chefX, chefY - 27 + lift, 19, 0);
            }
            if (state == 2) {
                state2.sprites.draw(g, chefX, chefY, 30, pose + 2);
                state2.overlays.draw(g, chefX, chefY, 81, pose, 2);
            } else if (state < 2) state2.sprites.draw(g, chefX, chefY, 30, 2);
            else if (state == 3) {
                state2.sprites.draw(g, chefX, chefY, 30, 1);
                if (pose != -1) state2.overlays.draw(g, chefX, chefY, 81, pose, 2);
                if (counter < state2.screen.fonts[68].frameCount())
                    state2.screen.drawIcon(g, chefX + 5, chefY - 4, 68, counter);
            } else if (state == 4) state2.sprites.draw(g, chefX, chefY, 30, 1);
            if (choices3.count > 0) {
                // Walked from the end so that removing entry p does not shift the sparks not yet
                // visited in this pass.
                for (int p = choices3.count - 1; p >= 0; p--) {
                    int[] spark = (int[]) choices3.items[p];
                    int sparkX = (int) (ralrarex.android.math.table.Trig.cos(spark[0]) * (spark[1] + 1) * 8F) + (chefX + 6);
                    // Sine is negated because screen y grows downward, so positive angles move the
                    // spark up.
                    int sparkY = (chefY - 3) + (int) (ralrarex.android.math.table.Trig.sin(spark[0]) * (spark[1] + 1) * -8F);
                    state2.screen.drawIcon(g, sparkX, sparkY, 51, 0);
                    // Each draw moves the spark one step outward. The radius is (step+1)*8, so a
                    // spark is drawn at 8, 16, 24, 32 and 40 pixels and removed once its step
                    // passes 4. The speed therefore depends on how often this panel is drawn.
                    spark[1]++;
                    if (spark[1] > 4) choices3.remove(p);
                }

            }
            int rowY = top + 3;
            for (int stat = 0; stat < chef.stats.length; stat++) {
                g.setColor(60, 100, 200);
                g.drawText(Person.titles[stat], 125F, rowY, 17);
                g.setColor(30, 30, 30);
                g.drawText(String.valueOf(chef.stats[stat]), box[7] - 35, rowY, 4);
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
                        deltaX += ralrarex.android.anim.Tween.interpolate(-4, 0, 2, counts2[stat] - 1, 50);
                    g.drawText(s, deltaX, rowY, 17);
                }
                rowY += 18;
            }

            if (state == 3 || state == 4) {
                int salaryY = box[8] - 18;
                int slide = 0;
                // The salary line slides down from 14 pixels above and reaches its place at
                // counter 7; the clip hides what is above the row.
                if (state == 3) slide = ArrayUtil.min(counter * 2 - 14, 0);
                g.clipRect(0F, salaryY - 1, 240F, 14F);
                g.setColor(30, 30, 30);
                String before = formatAmount(chef.salary);
                // The last entry of choices2 is the salary change added to the current salary.
                String after = formatAmount(chef.salary + choices2[choices2.length - 1]);
                g.drawText(localizeAndJoin("月薪 <0> \u2192 <1>", before + "\t" + after), 120F, salaryY + slide, 2);
                g.restore();
            } else {
                g.setColor(60, 100, 200);
                g.drawText(localizeWithCount("修行累积着 达到了 Lv.<0>", chef.level + 1), 120F, rowY, 2);
            }
            if (state == 4) {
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
                state2.drawCell(g, cellX, cellY, cellW, cellH);
                if (cursor == c) {
                    g.setAccent(1, 128, 128);
                    g.setColor(0, 255, 255);
                    g.fillRect(cellX + 3, cellY + 3, cellW - 3 - 3, cellH - 3 - 3);
                    g.setAccent(0, 255, 0);
                }
                PlayfieldView.drawItemFlags(g, 3, cellX + 3, cellY + 3, cellW - 3 - 3, cellH - 3 - 3, 0x20000 | c);
                Dish dish = state2.dishes[choices2[c]];
                g.clipRect(cellX + 3, cellY + 3, cellW - 3 - 3, cellH - 3 - 3);
                // Centres a 78 by 70 dish on the cell. In smaller cells the offset turns negative
                // and the clip above trims the overflow.
                int[] origin = new int[]{cellX + (cellW - 78) / 2, cellY + (cellH - 70) / 2};
                if (dish != null)
                    state2.drawDish(g, origin[0], origin[1], dish.regionId, dish.ingredientIds, false, dish.score);
                if (cursor == c) cursorX = cellX;
                g.restore();
                if (dish != null && dish.isFlagUnlocked())
                    state2.screen.drawIcon(g, cellX + 1, cellY + 1, 62);
                cellX += cellW + gap;
            }

            // cursorX stays -1 only when cursor matches no cell. In that case choices2[cursor]
            // below would throw, so cursor must index choices2.
            state2.screen.drawIcon(g, cursorX + cellW + 2, cellY + 20, 6);
            int textY = box[8] + 4;
            g.setColor(30, 30, 30);
            // An entry of -1 shows no text. A valid index whose dish is still null shows the
            // prompt to set one.
            if (choices2[cursor] != -1) {
                Dish selected = state2.dishes[choices2[cursor]];
                if (selected == null) g.drawText("按决定键进行设定", 120F, textY, 2);
                else {
                    g.drawText(TextLayout.parse("10,,+1"), selected.name, box[9] + (box[7] - 118 - box[9]) / 2, textY, 2);
                    g.setColor(60, 100, 200);
                    g.drawText(TextLayout.parse("10,,+1"), "美味度", box[7] - 68, textY, 4);
                    state2.drawNumber(g, 76, selected.positiveCount, box[7] - 46, textY, 0, 4);
                    int bonus = selected.getBonusScore();
                    state2.drawScore(g, box[7], (textY + 1), bonus, 4, selected.isFlagUnlocked() ? 39 : 80, bonus < 10000);
                }
            }
        } else if (mode2 == 70) {
            int[] box = layoutSimple(g, 218, 186, "品质排行榜", 8, 24, 21, 4);
            int left = box[9] + 10;
            int titleY = box[6] - 16;
            drawBox(g, box, choices3.count, 7, 0, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("高品质设施TOP10", 120F, titleY, 2);
            int rowY = box[6] + 7;
            for (int row = 0; row < 7; row++) {
                int index = scrollOffset + row;
                // Only seven rows from scrollOffset are shown; indexes past the end of the list
                // are skipped.
                if (index >= choices3.count) continue;
                Unit2 unit2 = (Unit2) choices3.items[index];
                String s = unit2.type.name;
                if (cursor == index) {
                    g.setColor(ArrayUtil.highlightColor);
                    g.fillRect((left - 1), (rowY - 1), (box[7] - 10 - left + 1), 14F);
                }
                PlayfieldView.drawItemFlags(g, 11, left - 1, (rowY - 1), (box[7] - 10 - left + 1), 14, 0x20000 | index);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawText(TextLayout.parse("10,,+1"), localizeWithCount("<0>位", index + 1), left, rowY, 17);
                g.setColor(cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.textColor);
                g.drawText(TextLayout.parse("10,,+1"), s, left + 24, rowY, 17);
                // Tile coordinates are padded to two places and passed tab-separated, one per
                // placeholder.
                g.drawText(TextLayout.parse("10,,+1"), localizeAndJoin("(<0>,<1>)", pad(unit2.tile.tileX, 2) + "\t" + pad(unit2.tile.tileY, 2)), (box[7] - 10 - 40), rowY, 4);
                int damage = unit2.getDamage(1);
                // A damage of 0 is shown as "--".
                if (damage == 0) g.drawText(TextLayout.parse("10,,+1"), "--", box[7] - 10, rowY, 4);
                else state2.drawNumberLabel(g, 24, "", damage, "", box[7] - 10, rowY - 1, 0, 4);
                if (cursor == index) state2.screen.fonts[7].draw(g, left - 10, rowY + 6, state2.screen.images);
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
            if (mode == 27) {
                player = (Customer) payload;
                height = 166;
                width = 218;
            }
            if (mode == 24) {
                dish = (Dish) payload;
                height = 170;
                width = 218;
            }
            if (mode == 42) {
                dataSource = (Mission) payload;
                width = 218;
                height = 186;
            }
            if (mode == 45 || mode == 47) {
                dataSource = (Mission) payload;
                width = 218;
                height = 186;
            }
            if (mode == 59) {
                width = 218;
                height = 164;
                shop = (Recipe) payload;
            }
            int[] box = layoutSimple(g, width, height, "Description", 8, 24, 21, 4);
            g.getFont().measure(fields[0]);
            g.setColor(30, 30, 30);
            g.drawText(fields[0], 120F, (box[6] - 16), 2);
            if (player != null) {
                state2.drawCustomer(g, box[9], (box[6] - 16) - 1, player, player.rank, true, false);
            }
            if (dish != null) {
                state2.screen.drawIcon(g, box[9], (box[6] - 16) - 1, 50, 0);
                state2.sprites.draw(g, box[9] + 8, (box[6] - 16 - 1) + 10, 9, Dish.levelOf(dish.negativeCount));
                state2.drawDish(g, box[9], (box[6] - 16) - 1, dish.regionId, dish.ingredientIds, false);
            }
            if (dataSource != null) {
                state2.drawMission(g, box[9], (box[6] - 16) - 3, dataSource.cost);
            }
            if (shop != null) {
                state2.screen.drawOverlay(g, (box[7] - 10) - 24, box[6] - 16, 77, shop.id, 4);
            }
            // fields[1] is laid out inside the box, inset 10 pixels on each side.
            Panel.draw(g, fields[1], box[9] + 10, box[6] + 10, box[10] - 20, box[11] - 20, Graphics.rgb(7, 7, 7), 4);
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

}
