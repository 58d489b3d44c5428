package app.cooking;

import app.data.Building;
import app.data.Chef;
import app.data.DemographicTables;
import app.data.Event;
import app.data.Mission;
import app.data.Person;

import game.unit.Dish;
import game.unit.Station;
import game.unit.Unit;

import ralrarex.android.anim.Tween;
import ralrarex.android.collection.ObjectList;
import ralrarex.android.sound.SoundEffect;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.TextLayout;

import touch.TouchArea;

import util.ArrayUtil;

// Panels of the cooking screen: proposals, recipe updates, guest list,
// upkeep breakdown, upgrade results and item lists.
public final class CookingScreen extends Screen {
    private int selNo;
    private int tick;
    private int animFrame;
    private int budget;
    private int shownLevel;
    private int page_1;
    private int page2;
    private int page3;
    private Mission dataSource;
    private int[] counts;
    private int[] activeSlots;
    private int[][] choices;
    private int[][] animOffsets;
    private int[] categoryIds;
    private ObjectList[] rollLists;
    /**
     * Its role changes by mode. It is the row count for drawBox in mode 64 and the building total
     * in mode 67. For the dish upgrade in mode 46 it is a 0 to 1 done flag.
     */
    public int resultCode;
    public Station activeRecipe;
    public Building buildingTarget;
    public Dish dish;
    public Chef player;
    public int[] choices2;
    public ObjectList choices3;
    public int mode2;
    private int selIdx;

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
            int[] ar5 = layoutRanged(g, 218, 186, "提案书", 8, 24, 21, 4, page3, choices.length);
            int sx2 = ar5[9] + 10;
            int vertex = adjustSlot(ar5[6]);
            drawBox(g, ar5, choices[page3].length, 4, 0, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText(localizeAndJoin("关于<0>的提案", Event.categories[categoryIds[page3]]), 120.0F, vertex, 2);
            int sy6 = ar5[6] + 7 + 2;
            int[] slots = choices[page3];
            int proposalCount = 0;
            // A slot value of -1 marks an empty proposal. A page with none shows the empty message
            // but still draws the cursor.
            for (int k = 0; k < slots.length; k++) {
                if (slots[k] != -1) {
                    proposalCount++;
                }
            }
            if (proposalCount == 0) {
                g.setRgb(128, 128, 128);
                g.drawText("没有提案", 120.0F, sy6, 2);
            }
            // At most four rows are drawn, from scroll offset selNo. Empty slots still take their
            // 19 px and can hold the cursor.
            for (int row = selNo; row < selNo + 4 && row < slots.length; row++) {
                int eventIndex = slots[row];
                if (eventIndex != -1) {
                    Event evt = game2.events[eventIndex];
                    if (selIdx == row) {
                        g.setColor(ArrayUtil.HIGHLIGHT);
                        g.fillRect(sx2 - 1, sy6 - 1, ar5[7] - 10 - sx2 + 2, 14.0F);
                    }
                    // The touch id carries the row index in the bits below 0x20000.
                    TouchArea.addWithSound(g, 11, sx2 - 1, sy6 - 1, ar5[7] - 10 - sx2 + 2, 14, 0x20000 | row,
                            SoundEffect.forKind(16));
                    game2.drawStars(g, sx2, sy6 - 3, evt.level);
                    if (evt.done) {
                        game2.sprites.drawIcon(g, sx2 - 6, sy6 - 2, 20);
                    }
                    if (selIdx == row) {
                        g.setColor(ArrayUtil.ACCENT);
                    } else {
                        g.setRgb(30, 30, 30);
                    }
                    g.drawFontText(loadUi("10,,+1"), evt.title, sx2 + 20, sy6, 17);
                    // running proposals show a progress bar
                    if (evt.phase == 2 || evt.phase == 5) {
                        g.setRgb(30, 30, 30);
                        // Percent is kind * 100 / duration, truncated, so kind 30 of duration 120
                        // shows 25%. duration must be nonzero for a running proposal.
                        g.drawFontText(loadUi("10,,+1"), evt.kind * 100 / evt.duration + "%", ar5[7] - 10 - 26, sy6, 4);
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
                        pw = (pw - 2) * evt.kind / evt.duration;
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
                        for (int chefIndex = 0; chefIndex < game2.persons.count; chefIndex++) {
                            Person person = (Person) game2.persons.items[chefIndex];
                            int threshold;
                            if (person.stamina < game2.settings.values[53]) {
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
                                game2.sprites.drawPart(g, ar5[7] - 10 - 30, sy6 + 12, 79, 68);
                                game2.drawMoney(g, mx <= game2.settings.values[45] ? 25 : 72, (long) mx, ar5[7] - 10, sy6, 0, 4);
                            } else {
                                // Room for the max value at 8 px per digit plus 2. mx = 1500 gives
                                // 34 px, and min is placed 16 px further left.
                                int l_6 = String.valueOf(mx).length() * 8 + 2;
                                game2.sprites.drawPart(g, ar5[7] - 10 - l_6 - 16 - 30, sy6 + 12, 79, 68);
                                game2.drawMoney(g, mn <= game2.settings.values[45] ? 25 : 72, (long) mn,
                                        ar5[7] - 10 - l_6 - 16, sy6, 0, 4);
                                g.drawFontText(loadUi("10,,+1"), isCompact() ? "〜" : "-", ar5[7] - 10 - l_6, sy6, 4);
                                game2.drawMoney(g, mx <= game2.settings.values[45] ? 25 : 72, (long) mx, ar5[7] - 10, sy6, 0, 4);
                            }
                        }
                        // normal cost display
                    } else {
                        int price = evt.getRating();
                        // pickSlot() == 1 draws a plain amount, red when it cannot be afforded.
                        // Any other value draws an icon and the money style.
                        if (evt.pickSlot() == 1) {
                            if (!game2.canAfford(price)) {
                                g.setRgb(255, 0, 0);
                            }
                            g.drawFontText(loadUi("10,,+1"), formatAmount((long) price), ar5[7] - 10, sy6, 4);
                        } else {
                            game2.sprites.drawPart(g, ar5[7] - 10 - 30, sy6 + 12, 79, 68);
                            game2.drawMoney(g, price <= game2.settings.values[45] ? 25 : 72, (long) price, ar5[7] - 10, sy6, 0, 4);
                        }
                    }
                    // This runs for each visible done row on every call, so counts[evt.slot] grows
                    // per drawn frame, not once per event.
                    if (evt.done) {
                        counts[evt.slot]++;
                    }
                }
                if (selIdx == row) {
                    game2.sprites.frames[7].draw(g, sx2 - 10, sy6 + 6, game2.sprites.palette);
                }
                sy6 += 19;
            }
            int vertex_y = ar5[8] - 21 - 16;
            g.setColor(ArrayUtil.DIVIDER);
            g.drawLine(ar5[9] + 2, vertex_y, ar5[7] - 3, vertex_y);
            vertex_y += 4;
            // Details are shown only for a filled selected slot. Checking the length first keeps
            // selIdx in bounds.
            if (selIdx < slots.length && slots[selIdx] != -1) {
                Event evt = game2.events[slots[selIdx]];
                String text = evt.text;
                if (evt.phase == 2 || evt.phase == 5) {
                    String prefix = "";
                    if (evt.cost == 1) {
                        // Only the first person in state 2 is named.
                        for (int personIndex = 0; personIndex < game2.persons.count; personIndex++) {
                            Person person = (Person) game2.persons.items[personIndex];
                            if (person.state == 2) {
                                prefix = "" + localizeAndJoin("<0>桑的修业中。\n", person.title);
                                break;
                            }
                        }
                    } else {
                        prefix = "" + localize("提案正在实行中。\n");
                    }
                    // remaining time: convert ticks to minutes, hours and months
                    int ticks = (evt.duration - evt.kind) / 240;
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
                        text = prefix + localizeWithCount("完成为止还需要约<0>分。", ArrayUtil.wave(ticks, 1));
                    } else {
                        text = prefix + localizeWithCount("完成为止还需要约<0>小时。", cc);
                    }
                }
                TextLayout.draw(g, text, ar5[9] + 30, vertex_y, ar5[10] - 5 - 30, 28.0F, Graphics.rgb(60, 100, 200), 4, 32);
                game2.drawLevelGauge(g, ar5[9] + 15, ar5[8] - 3, 2, tick, game2.people[3].fromLevel);
            }
            int footY = resetRow(ar5[8]);
            int running = 0;
            // Null events are skipped, and only phases 2 and 5 count as running.
            for (int k = 0; k < game2.events.length; k++) {
                if (game2.events[k] != null
                        && (game2.events[k].phase == 2 || game2.events[k].phase == 5)) {
                    running++;
                }
            }
            // settings value 72 is how many may run at once. With a limit of 1, the footer shows
            // the action hint for the selection instead of the count, and nothing when the
            // selected slot is empty.
            int remaining = game2.settings.values[72] - running;
            g.setRgb(60, 100, 200);
            if (remaining <= 0) {
                g.drawText("无法再实行更多了", 120.0F, footY, 2);
            } else {
                g.setRgb(30, 30, 30);
                if (game2.settings.values[72] == 1) {
                    if (selIdx < slots.length && slots[selIdx] != -1) {
                        if (game2.events[slots[selIdx]].cost == 1) {
                            g.drawText("按决定键选择厨师", 120.0F, footY, 2);
                        } else {
                            g.drawText("按决定键实行", 120.0F, footY, 2);
                        }
                    }
                } else {
                    g.drawMarkup(localizeWithCount("剩余可以同时实行 <co=0,0,255><0>个</co> ", remaining),
                            120.0F, footY, 2);
                }
            }
            // recipe update results
        } else if (mode2 == 64) {
            int[] arTmp = layoutSimple(g, 218, 186, "料理更新", 8, 24, 21, 4);
            int vertex = adjustSlot(arTmp[6]);
            drawBox(g, arTmp, resultCode, 114, 0, 131072);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawMarkup(localizeWithCount("料理更新了 <co=30,30,30><0>个</co>", choices3.count), 120.0F, vertex, 2);
            // Here selNo is a pixel scroll offset and choices2[i] is the height of entry i.
            int py = arTmp[6] + 5 - selNo;
            int a2 = arTmp[6] + 5;
            int b2 = a2 + 114;
            // Entries are drawn only inside a 114 px window below the header.
            g.setClip(0.0F, a2, 240.0F, b2 - a2);
            for (int entryIndex = 0; entryIndex < choices3.count; entryIndex++) {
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
                ArrayUtil.drawBar(g, left1, py, right1 - left1, bottom - py, 1, 255, 255, 255, 0, 0, 0);
                int rowY = py + 5;
                left1 += 5;
                right1 -= 5;
                g.setColor(Graphics.rgb(116, 182, 238));
                g.fillRect(left1 - 1, rowY - 1, right1 - left1 + 2, 14.0F);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawFontText(loadUi("10,,+1"), "No." + (entryIndex + 1), left1 + 1, rowY, 17);
                game2.sprites.drawFrame(g, left1 + 37 + 1, rowY - 1, 50, 0);
                game2.icons.drawFrame(g, left1 + 37 + 1 + 8, rowY - 1 + 10, 9, pl.score);
                game2.drawIngredient(g, left1 + 37 + 1, rowY - 1, pl.regionId, pl.ingredientIds, false);
                g.setColor(Graphics.rgb(255, 255, 255));
                g.drawFontText(loadUi("10,,+1"), pl.name, left1 + 37 + 20, rowY, 17);
                int statY = rowY + 16;
                g.setRgb(60, 100, 200);
                g.drawFontText(loadUi("10,,+1"), "美味", left1, statY, 17);
                // A null change array or a zero change draws the value without animation.
                if (changeAr != null && changeAr[0] != 0) {
                    g.pushClip(0.0F, statY - 1, 240.0F, 14.0F);
                    int l2 = statY + ArrayUtil.wave(12 - animFrame * 2, 0);
                    game2.drawMoney(g, 76, (long) pl.positiveCount, 81, l2, 0, 4);
                    g.popState();
                    // The change blinks: visible for 10 frames, hidden for 10.
                    if (animFrame / 10 % 2 == 0) {
                        if (changeAr[0] > 0) {
                            game2.drawSigned(g, 47, ";", changeAr[0], "", 83, statY + 1, 1);
                        } else if (changeAr[0] < 0) {
                            game2.drawSigned(g, 48, ";", -changeAr[0], "", 83, statY + 1, 1);
                        }
                    }
                } else {
                    game2.drawMoney(g, 76, (long) pl.positiveCount, 81, statY, 0, 4);
                }
                g.setRgb(60, 100, 200);
                g.drawFontText(loadUi("10,,+1"), "价格", 107.0F, statY, 17);
                int priceX = right1 - 28 - 4;
                g.setRgb(30, 30, 30);
                if (changeAr != null && changeAr[1] != 0) {
                    g.pushClip(0.0F, statY - 1, 240.0F, 14.0F);
                    int shiftedY = ArrayUtil.wave(12 - animFrame * 2, 0) + statY;
                    g.drawFontText(loadUi("10,,+1"), formatAmount((long) pl.value()), priceX, shiftedY, 4);
                    g.popState();
                    int l3 = changeAr[1];
                    // When option 17 is 1, the price change is shown divided by 100, so 250 shows
                    // as +2.
                    if (game2.options.values[17] == 1) {
                        l3 /= 100;
                    }
                    if (animFrame / 10 % 2 == 0) {
                        if (changeAr[1] > 0) {
                            g.setRgb(0, 0, 255);
                            g.drawFontText(loadUi("10,,+1"), "+" + l3, priceX + 4, statY, 17);
                        } else if (changeAr[1] < 0) {
                            g.setRgb(255, 0, 0);
                            g.drawFontText(loadUi("10,,+1"), "" + l3, priceX + 4, statY, 17);
                        }
                    }
                } else {
                    g.drawFontText(loadUi("10,,+1"), formatAmount((long) pl.value()), priceX, statY, 4);
                }
                if (arr[2] != null) {
                    int affinityY = statY + 18;
                    int atm = ArrayUtil.wave(12 - animFrame * 2, 0) + affinityY;
                    g.pushClip(0.0F, affinityY - 1, 240.0F, 14.0F);
                    // The sign of the summed affinity changes picks the text, and a sum of 0
                    // counts as a rise.
                    if (ArrayUtil.sumOf((int[]) arr[2]) < 0) {
                        g.setRgb(255, 0, 0);
                        g.drawFontText(loadUi("10,,+1"), "相性下降了…", 120.0F, atm, 2);
                    } else {
                        g.setRgb(0, 0, 255);
                        g.drawFontText(loadUi("10,,+1"), "相性提升了!!", 120.0F, atm, 2);
                    }
                    g.popState();
                }
                py += choices2[entryIndex];
            }
            g.resetClip();
            int footY = resetRow(arTmp[8]);
            // The confirm button appears only when page_1 is 1.
            if (page_1 == 1) {
                g.setRgb(30, 30, 30);
                int[] ar01 = layoutText(g, "了解", 120, footY, 2, true, 10, true);
                TouchArea.addButton(g, 2, ar01[0], ar01[1], ar01[2], ar01[3]);
            }
            // customer list
        } else if (mode2 == 66) {
            int[] ar31 = layoutRanged(g, 218, 199, "客层一览", 8, 8, 21, 4, page3, page2);
            int sx2 = ar31[9] + 10;
            int sx1_2 = ar31[9] + 2;
            int sx2_3 = ar31[7] - 3;
            int sy6 = ar31[6] + 7;
            // Four rows per page, with num = page3 * 4 + i. Touch areas are added even for rows
            // past the end of the list.
            for (int i = 0; i < 4; i++) {
                int num = page3 * 4 + i;
                TouchArea.add(g, 3, sx1_2, sy6 - 6, sx2_3 - sx1_2, 38, 0x20000 | num);
                if (num < choices2.length) {
                    Person person = game2.people[choices2[num]];
                    game2.drawPerson(g, sx2 + 10, sy6 + 26, 4,
                            tick / 5 * 3 % game2.textures.frames[4].frameCount(), person.portraitId);
                    g.setColor(Graphics.rgb(30, 30, 30));
                    g.drawFontText(loadUi("10,,+1"), person.title, sx2 + 30, sy6, 17);
                    g.drawFontText(loadUi("10,,+1"), formatAmount((long) person.startValue), ar31[7] - 10, sy6, 4);
                    sy6 += 16;
                    g.setColor(Graphics.rgb(60, 100, 200));
                    g.drawFontText(loadUi("10,,+1"), "粉丝数", sx2 + 30, sy6, 17);
                    int meterRight = ar31[7] - 10 - 24;
                    game2.drawMeter(g, meterRight - 60, sy6, 60, person.fans, 100, 1);
                    game2.drawMoney(g, 26, (long) person.fans, ar31[7] - 10, sy6 + 1, 0, 4);
                } else {
                    // Empty rows keep the same 16 + 16 + 6 px spacing.
                    sy6 += 16;
                }
                if (selIdx == num) {
                    game2.sprites.frames[7].draw(g, sx2 - 10, sy6, game2.sprites.palette);
                }
                sy6 += 16;
                if (i < 3) {
                    g.setColor(ArrayUtil.DIVIDER);
                    g.drawLine(sx1_2, sy6, sx2_3, sy6);
                    sy6 += 6;
                }
            }
            int footY = resetRow(ar31[8]);
            Person person;
            if (selIdx < choices2.length) {
                person = game2.people[choices2[selIdx]];
            } else {
                person = null;
            }
            g.setRgb(60, 100, 200);
            g.drawFontText(loadUi("10,,+1"), "世代", ar31[9] + 5, footY, 17);
            g.setRgb(30, 30, 30);
            if (person != null) {
                g.drawFontText(loadUi("10,,+1"), DemographicTables.fullLabels[person.getSlots()], ar31[9] + 5 + 35, footY, 17);
            }
            g.setRgb(60, 100, 200);
            g.drawFontText(loadUi("10,,+1"), "期待", 120.0F, footY, 17);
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
                    game2.sprites.drawFrame(g, nx, footY - 1, 31, fr_1);
                }
            }
            // maintenance cost breakdown
        } else if (mode2 == 67) {
            int[] ar31 = layoutSimple(g, 218, 186, "维持费详细", 8, 24, 21, 4);
            int sx2 = ar31[9] + 10;
            int vertex = adjustSlot(ar31[6]);
            drawBox(g, ar31, choices3.count, 7, 0, -1);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("名字", ar31[9] + 10, vertex, 17);
            g.drawText("建筑", ar31[7] - 80, vertex, 4);
            g.drawText("维持费", ar31[7] - 10, vertex, 4);
            int sy6 = ar31[6] + 7;
            // Seven rows from selNo. A row with [0] == 0 is a facility: [1] is the facility index,
            // [2] the building column figure and [3] the cost. Any other row is a person: [1] is
            // the people index and [3] the cost.
            for (int i = 0; i < 7; i++) {
                int num = selNo + i;
                if (num < choices3.count) {
                    int[] ar35 = (int[]) choices3.items[num];
                    if (ar35[0] == 0) {
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontText(loadUi("10,,+1"), game2.facilities[ar35[1]].name, sx2, sy6, 17);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontText(loadUi("10,,+1"), String.valueOf(ar35[2]), ar31[7] - 86, sy6, 4);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontText(loadUi("10,,+1"), formatAmount((long) ar35[3]), ar31[7] - 10, sy6, 4);
                    } else {
                        Person person = game2.people[ar35[1]];
                        game2.drawPerson(g, sx2 + 8, sy6 + 12, 1, 1, person.portraitId);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontText(loadUi("10,,+1"), person.title, sx2 + 20, sy6, 17);
                        g.setColor(Graphics.rgb(30, 30, 30));
                        g.drawFontText(loadUi("10,,+1"), formatAmount((long) ar35[3]), ar31[7] - 10, sy6, 4);
                    }
                    sy6 += 16;
                }
            }
            int footY = resetRow(ar31[8]);
            g.setColor(Graphics.rgb(60, 100, 200));
            g.drawText("合计", ar31[9] + 10, footY, 17);
            g.setColor(Graphics.rgb(0, 0, 0));
            // In this mode resultCode and budget hold the footer totals.
            g.drawText(String.valueOf(resultCode), ar31[7] - 86, footY, 4);
            g.drawText(formatAmount((long) budget), ar31[7] - 10, footY, 4);
        } else if (mode2 != 45 && mode2 != 47) {
            if (mode2 != 46 && mode2 != 48) {
                drawPanel4(g);
            } else {
                // ingredient or facility upgrade result
                int[] box = layoutSimple(g, 218, 186, mode2 == 46 ? "食材强化" : "设施强化", 8, 24, 21, 4);
                // Bounce heights in px for a level number after a level-up, one entry per frame.
                int[] bounce = {6, 8, 9, 10, 10, 9, 8, 6, 3, 0};
                Unit unit;
                if (mode2 == 48 && activeRecipe != null) {
                    unit = activeRecipe.getUnit();
                } else {
                    unit = null;
                }
                int titleY = adjustSlot(box[6]);
                g.setColor(Graphics.rgb(0, 0, 0));
                if (mode2 == 46 && dish != null) {
                    g.drawFontText(loadUi("10,,+1"), player.id + " + " + dataSource.name, 120.0F, titleY, 2);
                } else {
                    g.drawText(dataSource.name, 120.0F, titleY, 2);
                }
                int top = box[6] + 17;
                int buildingOffset;
                if (buildingTarget != null) {
                    int direction;
                    if (unit != null) {
                        direction = unit.direction;
                    } else {
                        direction = buildingTarget.direction;
                    }
                    int leftEdge = buildingTarget.leftEdge(direction) - 1;
                    // Centres the building on its footprint: (rightEdge - leftEdge) * 15 - 30, so
                    // a width of 4 gives 30 px.
                    buildingOffset = (buildingTarget.rightEdge(direction) - 1 + -leftEdge) * 30 / 2 - 30;
                } else {
                    buildingOffset = 0;
                }
                // choices3 holds header and data items in pairs. More than one pair means further
                // results follow.
                boolean hasMore = choices3.count / 2 > 1;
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
                        game2.plates.drawFrame(g, offsetX + 120, baseY + offsetY, 0, 1);
                        if (dish != null) {
                            game2.drawDish(g, offsetX + 120, baseY + offsetY, dish.regionId, dish.ingredientIds, true,
                                    Dish.scoreFor(choices[0][1]));
                        } else {
                            game2.drawChef(g, offsetX + 120, baseY + offsetY, player.outfits[player.outfitIndex][0], true);
                        }
                    } else {
                        // buildingTarget is shared, so its three live levels are saved here and
                        // written back right after drawing. Before frame 49 it is drawn with the
                        // old levels from activeSlots, mapped in reverse: activeSlots[0] to level
                        // 2 and activeSlots[2] to level 0.
                        int level2 = buildingTarget.getLevel(2);
                        int level1 = buildingTarget.getLevel(1);
                        int level0 = buildingTarget.getLevel(0);
                        // show the old levels until the upgrade effect starts
                        if (animFrame < 49) {
                            buildingTarget.setLevel(2, activeSlots[0]);
                            buildingTarget.setLevel(1, activeSlots[1]);
                            buildingTarget.setLevel(0, activeSlots[2]);
                        }
                        game2.drawBuilding(g, buildingTarget, buildingOffset + 120, baseY,
                                unit != null ? unit.direction : buildingTarget.direction, true, null, activeRecipe, 0);
                        // The restore runs on every frame, whether or not the levels were swapped,
                        // so the old levels never stay on the building after this panel.
                        buildingTarget.setLevel(2, level2);
                        buildingTarget.setLevel(1, level1);
                        buildingTarget.setLevel(0, level0);
                        if (buildingTarget.category == 3 && animFrame >= 49) {
                            int level = activeRecipe != null ? game2.levelOf(activeRecipe.getUnit())
                                    : game2.buildingLevel(buildingTarget);
                            int effectFrame = animFrame - 49;
                            // The level effect uses two animFrames per sprite frame. It stops
                            // after its last frame, or once shownLevel reaches the level.
                            if (shownLevel < level && effectFrame / 2 < game2.icons.frames[41].frameCount()) {
                                SpriteSheet sheet = buildingTarget.getSprite();
                                int direction;
                                if (unit != null) {
                                    direction = unit.direction;
                                } else {
                                    direction = buildingTarget.direction;
                                }
                                // spriteId % 1000 picks the frame. The effect is aligned to the
                                // bottom of the sprite rect, rect[1] + rect[3].
                                short[] rect = sheet.frames[buildingTarget.spriteId % 1000].getRect(direction);
                                short rectTop = rect[1];
                                int effectY = baseY + (29 - (rect[3] + rectTop));
                                int[] offset = buildingTarget.getOffset(direction);
                                game2.icons.drawFrame(g, buildingOffset + 120 + offset[0], effectY - 4 + offset[1], 41,
                                        effectFrame / 2);
                            }
                        }
                    }
                    // Stars fall in during frames 0 to 39 and blink from frame 29. (animFrame -
                    // 27) % 4 == 0 hides them on frames 31 and 35; frames 38 and 39 are always
                    // shown.
                    if (animFrame >= 0 && animFrame <= 39
                            && (animFrame < 29 || (animFrame - 29 + 2) % 4 != 0 || animFrame >= 38)) {
                        game2.drawStars(g, offsetX + 112,
                                Tween.interpolate(-10, 40, 30, animFrame, 50) + top - 8 + offsetY, dataSource.cost);
                    }
                    // From frame 42 the result mark plays once and holds its last frame. Frame 67
                    // is used for no change with no further results, 68 otherwise.
                    if (42 <= animFrame) {
                        int frame = animFrame - 42;
                        if (noChange && !hasMore) {
                            game2.sprites.drawFrame(g, offsetX + 120, top + 40 - 4 + 12 + offsetY, 67,
                                    ArrayUtil.atMost(frame, game2.sprites.frames[67].frameCount() - 1));
                        } else {
                            game2.sprites.drawFrame(g, offsetX + 120, top + 40 + offsetY, 68,
                                    ArrayUtil.atMost(frame, game2.sprites.frames[68].frameCount() - 1));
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
                            game2.sprites.drawFrame(g, 118.0F, rowY - 2, 54, stat);
                            int meterRight = box[7] - 50;
                            game2.drawMeter(g, 136, rowY + 1, meterRight - 136, exp[stat],
                                    dish.expForLevel(stat, levels[stat]), 0);
                            // The pending change blinks before step 40, shown when step % 14 >= 6,
                            // and stays on after that. It disappears once drained to 0.
                            if ((step >= 40 || step % 14 >= 6) && changes[stat][0] != 0) {
                                g.setColor(changes[stat][0] < 0 ? Graphics.rgb(255, 0, 0) : Graphics.rgb(0, 0, 255));
                                String label = new StringBuilder().append(changes[stat][0] > 0 ? "+" : "")
                                        .append(changes[stat][0]).toString();
                                meterRight += 2;
                                g.drawText(label, meterRight + Tween.interpolate(-2, 0, 2, step - 6, 0), rowY + 1, 17);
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
                                    if (levels[stat] < 30 && exp[stat] >= dish.expForLevel(stat, levels[stat])) {
                                        exp[stat] = 0;
                                        levels[stat]++;
                                        animOffsets[1][stat] = 0;
                                        if (Dish.isTasteStat(stat)) {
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
                                            exp[stat] = dish.expForLevel(stat, levels[stat]) - 1;
                                            animOffsets[1][stat] = -1;
                                            if (Dish.isTasteStat(stat)) {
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
                            game2.sprites.drawPartAligned(g, box[7] - 10, levelY, 78, levels[stat], 36);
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
                                g.setRgb(60, 100, 200);
                                g.drawText("美味度", 105.0F, rowTop, 4);
                                for (int m = 0; m < list.count; m++) {
                                    game2.drawMoney(g, 76, (long) ((Integer) list.items[m]).intValue(), 150,
                                            scrolledY + m * 14, 0, 2);
                                }
                            } else {
                                g.setRgb(60, 100, 200);
                                g.drawText("价格", 93.0F, rowTop, 4);
                                boolean premium = dish.isPremium();
                                for (int m = 0; m < list.count; m++) {
                                    game2.drawPrice(g, 150, scrolledY + m * 14,
                                            Dish.priceFor(((Integer) list.items[m]).intValue(), premium), 2,
                                            premium ? 39 : 80);
                                }
                            }
                            g.resetClip();
                            if (animOffsets[0][k] < (list.count - 1) * 14) {
                                animOffsets[0][k] += 2;
                                if (animOffsets[0][k] == 14) {
                                    animOffsets[0][k] = 0;
                                    list.remove(0);
                                }
                            }
                            // animOffsets[0][k + 2] is the net level change for list k. Positive
                            // draws arrow frame 0 raised 3 px, negative draws frame 1, zero draws
                            // none.
                            if (animOffsets[0][k + 2] != 0) {
                                int arrowY = animOffsets[0][k + 2] > 0 ? rowTop - 3 : rowTop;
                                game2.sprites.drawFrame(g, 180.0F, arrowY, 34, animOffsets[0][k + 2] > 0 ? 0 : 1);
                            }
                        }
                        // resultCode goes from 0 to 1 when the dish animation is done. With no
                        // change that is at step 7. Otherwise it is when all four stat rows have
                        // nothing pending and both roll lists are down to one value. The loop
                        // needs changes to have at least four rows.
                        if (resultCode == 0) {
                            if (noChange) {
                                if (step >= 7) {
                                    resultCode = 1;
                                }
                            } else {
                                boolean settled = true;
                                if (rollLists[0].count > 1 || rollLists[1].count > 1) {
                                    settled = false;
                                }
                                for (int k = 0; k < 4; k++) {
                                    if (changes[k][0] != 0) {
                                        settled = false;
                                    }
                                }
                                if (settled) {
                                    resultCode = 1;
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
                                columns = game2.columnBounds(box[9] + 30, box[7] - 10, 5, k % 2, 2);
                                valueX = columns[0] + 52;
                                rowY = rowTop + k / 2 * 18;
                                g.setColor(Graphics.rgb(60, 100, 200));
                                label = Chef.statLabels[k];
                            } else {
                                columns = game2.columnBounds(box[9] + 10, box[7] - 10, 0, 0, 1);
                                columns[0] = box[9] + 50;
                                valueX = box[7] - 50;
                                columns[1] = box[7] - 20;
                                rowY = k * 18 + rowTop;
                                // Without flags[2] the cost row is skipped, and the quality row
                                // moves up 12 px into the gap.
                                if (k == 0 && !buildingTarget.flags[2]) {
                                    continue;
                                }
                                if (k == 1 && !buildingTarget.flags[2]) {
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
                                    before = formatAmount((long) changes[k][0]);
                                    after = formatAmount((long) changes[k][1]);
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
                                    g.setRgb(30, 30, 30);
                                    g.drawText(before, valueX, rowY, 4);
                                } else {
                                    // scroll the old value out and the new one in
                                    int scroll = step - 40;
                                    g.setClip(0.0F, rowY, 240.0F, 12.0F);
                                    g.setRgb(30, 30, 30);
                                    g.drawText(before, valueX, rowY - scroll, 4);
                                    g.setColor(changes[k][1] < changes[k][0] ? Graphics.rgb(255, 0, 0) : Graphics.rgb(0, 0, 255));
                                    g.drawText(diff, columns[1] - 18, rowY - scroll, 17);
                                    g.setColor(Graphics.rgb(30, 30, 30));
                                    g.drawText(after, valueX, ArrayUtil.wave(14 - scroll, 0) + rowY, 4);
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
                        // The no-change message waits for step 7 without a dish, or for resultCode
                        // 1 with one. It is shown only when no further results follow.
                        if (!hasMore && (dish == null && step >= 7 || dish != null && resultCode == 1)) {
                            g.setColor(Graphics.rgb(30, 30, 30));
                            g.drawText("没有效果…", 120.0F, footY, 2);
                            game2.sprites.frames[27].reset();
                            game2.sprites.frames[27].draw(g, box[7] - 5, box[2] - 5, game2.sprites.palette);
                        }
                    } else if (dish == null && step >= 54 || dish != null && resultCode == 1) {
                        String subject;
                        if (mode2 == 46 && dish != null) {
                            subject = "";
                            for (int k = 0; k < changes.length; k++) {
                                if (changes[k][1] != 0) {
                                    if (subject.length() > 0) {
                                        subject = subject + localize("和");
                                    }
                                    subject = subject + localize(Dish.statNames[k]);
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
                                        name = Dish.statNames[k];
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
                        game2.sprites.drawFrame(g, box[7] - 5, box[2] - 5, 27, step - 54);
                    }
                    TouchArea.release(2);
                } else {
                    if (header[0] == 2) {
                        // charm change
                        int[] charm = (int[]) choices3.items[1];
                        game2.drawBuilding(g, buildingTarget, buildingOffset + 120, top + 30,
                                unit != null ? unit.direction : buildingTarget.direction, true, null, activeRecipe, 0);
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
                        int scroll = ArrayUtil.wave(animFrame - 40, 0);
                        g.setClip(0.0F, rowY, 240.0F, 12.0F);
                        game2.drawMoney(g, 71, (long) charm[0], 156, rowY - ArrayUtil.atMost(scroll, 14), 0, 4);
                        game2.drawMoney(g, 71, (long) charm[1], 156, rowY + 14 - ArrayUtil.atMost(scroll, 14), 0, 4);
                        g.resetClip();
                    } else if (header[0] == 1) {
                        // popularity by customer group
                        int[][] stars = (int[][]) choices3.items[1];
                        int rightEdge = box[9] + 90;
                        int centerX = box[9] + (rightEdge - box[9]) / 2;
                        int centerY = top + 55;
                        game2.plates.drawFrame(g, centerX, centerY, 0, 1);
                        if (dish != null) {
                            game2.drawDish(g, centerX, centerY, dish.regionId, dish.ingredientIds, true, dish.score);
                        } else {
                            game2.drawChef(g, centerX, centerY, player.outfits[player.outfitIndex][0], true);
                        }
                        int labelX = rightEdge + 5;
                        int group = 0;
                        int rowY = top + 19;
                        // One row per customer group, 19 px apart. Group 0 also gets the male and
                        // female headings 19 px above.
                        while (group < DemographicTables.groups.length) {
                            int[] members = DemographicTables.groups[group];
                            int first = members[0];
                            g.setColor(Graphics.rgb(60, 100, 200));
                            g.drawFontText(loadUi("10,,+1"), DemographicTables.labels[first], labelX, rowY, 17);
                            for (int k = 0; k < members.length; k++) {
                                int[] column = game2.columnBounds(labelX + 29, box[7] - 10, 1, k, members.length);
                                int member = members[k];
                                int width = column[1] - column[0];
                                if (group == 0) {
                                    if (k == 0) {
                                        g.setRgb(0, 0, 255);
                                        Font font = loadUi("10,,+1");
                                        int columnLeft = column[0];
                                        g.drawFontText(font, "男性", width / 2 + columnLeft, rowY - 19, 2);
                                    } else {
                                        g.setRgb(255, 0, 0);
                                        Font font = loadUi("10,,+1");
                                        int columnLeft = column[0];
                                        g.drawFontText(font, "女性", width / 2 + columnLeft, rowY - 19, 2);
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
                                        game2.sprites.drawPartAligned(g, a * 12 + arrowX, rowY, arrow, 11, 2);
                                    }
                                }
                                int scroll = ArrayUtil.wave(animFrame - 40, 0);
                                g.setClip(0.0F, rowY, 240.0F, 12.0F);
                                if (scroll >= 0) {
                                    int rank = stars[member][1];
                                    // Rank 2 draws no stars. Other ranks draw
                                    // Chef.starCounts[rank] icons, 10 px apart and centred.
                                    if (rank != 2) {
                                        int starCount = Chef.starCounts[rank];
                                        int starIcon = Chef.starIcons[rank];
                                        int starX = column[0] + (column[1] - column[0]) / 2 - 2 - (starCount - 1) * 5;
                                        for (int s = 0; s < starCount; s++) {
                                            game2.sprites.drawFrame(g, s * 10 + starX,
                                                    rowY + 14 - ArrayUtil.atMost(scroll, 14), starIcon, 11);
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
                        if (choices3.count <= 2) {
                            button = layoutText(g, "了解", 120, footY, 2, true, 10, true);
                        } else {
                            button = layoutText(g, "除此之外!!", 120, footY, 2, true, 10, true);
                        }
                        TouchArea.addButton(g, 2, button[0], button[1], button[2], button[3]);
                    }
                }
            }
            // item list
        } else {
            int[] ar = layoutRanged(g, 218, 186, "物品一览", 8, 24, 21, 4, page3, page2);
            int sx2 = ar[9] + 10;
            drawBox(g, ar, choices2.length, 5, 0, 131072);
            int sy6 = adjustSlot(ar[6]);
            g.setRgb(60, 100, 200);
            if (mode2 == 45) {
                g.drawFontText(loadUi("10,,+1"), localizeAndJoin("<0> 和", player.id), ar[9] + 5, sy6, 17);
            } else {
                g.drawFontText(loadUi("10,,+1"), localizeAndJoin("<0> 和", buildingTarget.name), ar[9] + 5, sy6, 17);
            }
            g.drawFontText(loadUi("10,,+1"), "所有", ar[7] - 10, sy6, 4);
            g.drawFontText(loadUi("10,,+1"), "效果", ar[7] - 55, sy6, 4);
            int right = ar[7] - 10;
            int sy5 = ar[6] + 9;
            // Five rows from selNo, and the touch ids carry the row the same way as the proposal
            // list.
            for (int row = 0; row < 5; row++) {
                int selected = selNo + row;
                if (selIdx == selected) {
                    int l_3;
                    if (selIdx < choices2.length) {
                        l_3 = sx2 + 20;
                    } else {
                        l_3 = sx2;
                    }
                    g.setColor(ArrayUtil.HIGHLIGHT);
                    g.fillRect(l_3 - 1, sy5 - 1, right - l_3 + 2, 14.0F);
                }
                int l2;
                if (selIdx < choices2.length) {
                    l2 = sx2 + 20;
                } else {
                    l2 = sx2;
                }
                TouchArea.addWithSound(g, 11, l2 - 1, sy5 - 1, right - l2 + 2, 14, 0x20000 | selected,
                        SoundEffect.forKind(16));
                if (selected < choices2.length) {
                    Mission ite = game2.missions[choices2[selected]];
                    game2.drawStars(g, sx2, sy5 - 3, ite.cost);
                    // Rank 0 is drawn grey whether or not the row is selected.
                    if (ite.rank == 0) {
                        g.setRgb(128, 128, 128);
                    } else if (selIdx == selected) {
                        g.setColor(ArrayUtil.ACCENT);
                    } else {
                        g.setColor(ArrayUtil.MUTED);
                    }
                    g.drawFontText(loadUi("10,,+1"), ite.name, sx2 + 20, sy5, 17);
                    g.drawFontText(loadUi("10,,+1"), localizeWithCount("<0>个", ite.rank), ar[7] - 10, sy5, 4);
                    String grade = "？";
                    int rating = -1;
                    // The grade stays "？" until the item is used or marked done for the chef in
                    // mode 45, or stocked or unlocked at the building in mode 47.
                    if (mode2 == 45) {
                        if (player.cookCounts[ite.index] > 0 || player.done[ite.index]) {
                            rating = player.computeRating(ite);
                        }
                    } else if (mode2 == 47
                            && (buildingTarget.stock[ite.index] > 0 || buildingTarget.unlockedItems[ite.index])) {
                        rating = gradeOf(activeRecipe == null ? null : activeRecipe.getUnit(), buildingTarget, ite);
                    }
                    // Rating 0 is always red. On other rows, 1 is grey and higher is blue; the
                    // selected row keeps the name colour.
                    if (rating != -1) {
                        if (rating == 0) {
                            g.setRgb(255, 0, 0);
                        } else if (selIdx != selected) {
                            if (rating == 1) {
                                g.setRgb(128, 128, 128);
                            } else {
                                g.setRgb(0, 0, 255);
                            }
                        }
                        grade = Chef.gradeLabels[rating];
                    }
                    g.drawFontText(loadUi("10,,+1"), grade, ar[7] - 55 - 12, sy5, 2);
                }
                if (selIdx == selected) {
                    game2.sprites.frames[7].draw(g, sx2 - 10, sy5 + 6, game2.sprites.palette);
                }
                sy5 += 16;
            }
            int firstMsgY = ar[8] - 21 - 16;
            g.setColor(ArrayUtil.DIVIDER);
            g.drawLine(ar[9] + 2, firstMsgY, ar[7] - 3, firstMsgY);
            firstMsgY += 4;
            Mission mission = null;
            if (selIdx < choices2.length) {
                mission = game2.missions[choices2[selIdx]];
            }
            if (mission != null) {
                TextLayout.drawWithFont(loadUi("10,,+1"), g, mission.message, ar[9] + 10, firstMsgY, ar[7] - ar[9] - 20,
                        12.0F, Graphics.rgb(30, 30, 30), 4, 34);
                g.setColor(Graphics.rgb(60, 100, 200));
                g.drawFontText(loadUi("10,,+1"), "使用回数", ar[7] - 10 - 42, firstMsgY + 16, 4);
                // The use count is the chef's cook count in mode 45 and the building stock in mode
                // 47.
                int uses = mode2 == 45 ? player.cookCounts[mission.index] : buildingTarget.stock[mission.index];
                g.setColor(Graphics.rgb(30, 30, 30));
                g.drawFontText(loadUi("10,,+1"), localizeWithCount("<0> 回", uses), ar[7] - 10, firstMsgY + 16, 4);
            }
            int footY = resetRow(ar[8]);
            g.setRgb(60, 100, 200);
            g.drawText("按决定键使用", 120.0F, footY, 2);
        }
    }

    /**
     * The page index is selIdx / perPage, so selIdx 9 with 4 per page is page 2. An empty list
     * resets to page 0, and perPage must be nonzero.
     */
    private void updatePage(int total, int perPage) {
        if (total <= 0) {
            page3 = 0;
        } else {
            page3 = selIdx / perPage;
        }
    }
}
