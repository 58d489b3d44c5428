package app.cooking;

import common.ArrayUtil;
import app.data.Building;
import app.data.Customer;
import app.data.DemographicTables;
import app.data.Mission;
import app.field.PlayfieldView;
import java.lang.reflect.Array;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ChoiceList;
import ralrarex.android.util.StringUtil;
import ralrarex.android.widget.ButtonSkin;
import game.unit.Dish;
import game.unit.Entity;
import unit.Facility;

public final class CookingScreen extends GameForm {
    /**
     * the meaning depends on mode: ledger period in 36, first visible row in 42, tab index in 44
     * and 27.
     */
    private int scrollOffset;
    private int[] cursorPos;
    private int animFrame;
    private int frameCounter;
    private int budget;
    private String[] detailLabels;
    private int pageCount;
    private int page;
    private int[] counts;
    private int[][] choices;
    private int[] categoryIds;
    private int categoryIndex;
    private boolean[] flags;
    private int[] ids;
    private int[] slotCounts;
    /**
     * the ingredient named by the removal row in mode 40, and the tab index in the dish list
     * modes.
     */
    public int targetIndex;
    public Dish dish;
    public Entity itemList;
    public int[] ingredientChoices;
    public ChoiceList entries;
    private int rowHeight = 26;
    public int mode;
    private int cursor;
    private int baseX;
    private int baseY;

    /**
     * draws the window for the current mode. 36 is the shop info window with two pages; 37, 56, 57
     * and 68 are dish lists; 39 is development; 40, 65 and 43 are ingredient lists; 42 is the
     * purchase list; 44 and 27 are ingredient detail; every other mode falls back to drawPage.
     */
    private void drawShopWindow(Graphics graphics) {
        if(this.mode == 36) {
            int[] rect = this.layoutRanged(graphics, 218, 186, "\u5e97\u94fa\u60c5\u62a5", 8, 24, 21, 4, this.page, 2);
            // the counter advances once per draw call in this mode and drives both the staggered
            // icons and the sweeping highlight.
            ++this.frameCounter;
            int left = rect[9] + 10;
            int headerY = this.headerTextY(rect[6]);
            if(this.page == 0) {
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawText(Game.stats.shopNames[0], 120.0F, headerY, 2);
                int rowY = rect[6] + 14;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u6392\u884c\u699c", rect[9] + 10, rowY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(format("<0>\u70b9", Game.points), rect[9] + 10 + 30, rowY + 16, 2);

                // every slot first gets an empty frame 0, so earned icons are drawn over it.
                for(int slot = 0; slot < 5; ++slot) {
                    int cellX = slot * 20 + 105 + 2;
                    int cellY = rowY + 3;
                    Game.icons.draw(graphics, cellX + 8, cellY + 12, 57);
                    Game.sprites.drawSprite(graphics, cellX, cellY, 74, 0);
                }

                // rank counts half steps, two per slot: rank 7 gives full icons (frame 1) in slots
                // 0 to 2, a half icon (frame 2) in slot 3 and slot 4 left empty.
                int rank = ArrayUtil.shopTable[Game.shopIndex][0];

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

                            Game.sprites.drawSprite(graphics, cellX, cellY, 74, frame);
                            // the highlight starts only after the icon has finished its bounce
                            // (age 3 and later).
                            if(age >= 3) {
                                // sweeping highlight over the earned ranking icons
                                int[] bounds = Game.sprites.frames[74].getBounds(frame, 0);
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
                                    graphics.setTint(1, 255, 255);
                                    graphics.drawImage(Game.sprites.images[bounds[1]], bounds[6] + cellX + shineX, bounds[7] + rowY + 3, bounds[2] + shineX, bounds[3], shineWidth, bounds[5]);
                                    graphics.setTint(0, 255, 0);
                                }
                            }
                        }
                    }
                }

                rowY += 36;
                graphics.setColor(60, 100, 200);
                graphics.drawText(getFont("10,,+1"), "\u6700\u9ad8\u54c1\u8d28", rect[9] + 10, rowY, 17);
                // cursor 0 to 2 selects one of the three rows; the fill goes down before the
                // outline and the text.
                if(this.cursor == 0) {
                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(90.0F, rowY - 1, 122.0F, 14.0F);
                }

                // row item ids are 131072 plus the row number (131073 and 131074 below), so a hit
                // on a row can be mapped back to the cursor position.
                PlayfieldView.drawItemStyled(graphics, 3, 90, rowY - 1, 122, 14, 131072, ButtonSkin.skin(256));
                graphics.setColor(this.cursor == 0 ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                // in this mode entries holds Facility objects and only the first is shown; an
                // empty list shows a placeholder instead of casting.
                if(this.entries.count == 0) {
                    if(this.cursor == 0) {
                        graphics.setColor(ArrayUtil.selectedTextColor);
                    }

                    graphics.drawText(getFont("10,,+1"), "--", 150.0F, rowY, 2);
                } else {
                    Facility facility = (Facility)this.entries.items[0];
                    graphics.drawText(getFont("10,,+1"), facility.type.name, 138.0F, rowY, 2);
                    Game.drawNumber(graphics, 24, (long)facility.getQuality(1), rect[7] - 15, rowY, 0, 4);
                }

                if(this.cursor == 0) {
                    Game.sprites.frames[6].draw(graphics, 220.0F, rowY + 6, Game.sprites.images);
                }

                rowY += 18;
                graphics.setColor(60, 100, 200);
                graphics.drawText(getFont("10,,+1"), "\u6700\u9ad8\u7f8e\u5473", rect[9] + 10, rowY, 17);
                if(this.cursor == 1) {
                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(90.0F, rowY - 1, 122.0F, 14.0F);
                }

                PlayfieldView.drawItemStyled(graphics, 3, 90, rowY - 1, 122, 14, 131073, ButtonSkin.skin(256));
                graphics.setColor(this.cursor == 1 ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                graphics.drawText(getFont("10,,+1"), Game.bestDish.name, 138.0F, rowY, 2);
                Game.drawNumber(graphics, 76, (long)Game.bestDish.progress, rect[7] - 15, rowY, 0, 4);
                if(this.cursor == 1) {
                    Game.sprites.frames[6].draw(graphics, 220.0F, rowY + 6, Game.sprites.images);
                }

                rowY += 18;
                graphics.setColor(60, 100, 200);
                graphics.drawText(getFont("10,,+1"), "\u7ef4\u6301\u8d39", rect[9] + 10, rowY, 17);
                if(this.cursor == 2) {
                    graphics.setColor(ArrayUtil.selectedFillColor);
                    graphics.fillRect(90.0F, rowY - 1, 122.0F, 14.0F);
                }

                PlayfieldView.drawItemStyled(graphics, 3, 90, rowY - 1, 122, 14, 131074, ButtonSkin.skin(256));
                graphics.setColor(this.cursor == 2 ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                graphics.drawText(getFont("10,,+1"), format("<0>/\u6708", formatYuan((long)Game.currentMonth())), 138.0F, rowY, 2);
                if(this.cursor == 2) {
                    Game.sprites.frames[6].draw(graphics, 220.0F, rowY + 6, Game.sprites.images);
                }

                rowY += 18;
                graphics.setColor(60, 100, 200);
                graphics.drawText(getFont("10,,+1"), "\u6765\u5ba2", rect[9] + 10, rowY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(getFont("10,,+1"), format("<0>\u4eba", formatGrouped((long)Game.stats.visitorCounts[70])), 115.0F, rowY, 4);
                graphics.setColor(60, 100, 200);
                graphics.drawText(getFont("10,,+1"), "\u6bd4\u8d5b\u4f18\u80dc", 125.0F, rowY, 17);
                int wins = 0;

                // wins counts every guest whose status is 2.
                for(int i = 0; i < Game.guests.length; ++i) {
                    wins = Game.guests[i].status == 2 ? wins + 1 : wins;
                }

                graphics.setColor(30, 30, 30);
                graphics.drawText(getFont("10,,+1"), format("<0>\u79cd", wins), rect[7] - 10, rowY, 4);
                int footerY = footerTextY(rect[8]);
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
                this.drawBox(graphics, rect, Game.ledgers.length, 1, 0, 131072);
                graphics.setColor(Graphics.rgb(60, 100, 200));
                graphics.drawText(titles[this.scrollOffset], left, headerY, 17);
                graphics.drawText("\u6536\u5165", left + 83, headerY, 17);
                graphics.drawText("\u652f\u51fa", left + 156, headerY, 17);
                int columnX = rect[9] - 5;
                int top = rect[6];
                // ledger[0] holds income and ledger[1] expense, each indexed by category row, so
                // both need at least seven entries.
                long[][] ledger = Game.ledgers[this.scrollOffset];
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
                    graphics.drawText(getFont("10,,+1"), label, columnX + 53, rowY, 4);
                    // categoryFlags flag 1 shows the income cell and flag 2 the expense cell for
                    // that row.
                    if(BitUtil.isSet(ArrayUtil.categoryFlags[row], 1)) {
                        graphics.setColor(Graphics.rgb(30, 30, 230));
                        graphics.drawText(getFont("10,,+1"), formatYuan(income), columnX + 119, rowY, 4);
                    }

                    if(BitUtil.isSet(ArrayUtil.categoryFlags[row], 2)) {
                        graphics.setColor(Graphics.rgb(230, 30, 30));
                        graphics.drawText(getFont("10,,+1"), formatYuan(expense), columnX + 197, rowY, 4);
                    }

                    graphics.setColor(Graphics.rgb(240, 240, 255));
                    graphics.drawLine(columnX + 24, rowY + 12, rect[7] - 6, rowY + 12);
                }

                int footerY = footerTextY(rect[8]);
                graphics.setColor(Graphics.rgb(30, 30, 30));
                graphics.drawText(getFont("10,,+1"), "\u5408\u8ba1", columnX + 53, footerY, 4);
                graphics.setColor(Graphics.rgb(30, 30, 230));
                graphics.drawText(getFont("10,,+1"), formatYuan(totalIncome), columnX + 119, footerY, 4);
                graphics.setColor(Graphics.rgb(230, 30, 30));
                graphics.drawText(getFont("10,,+1"), formatYuan(totalExpense), columnX + 197, footerY, 4);
            }
        } else if(this.mode != 37 && this.mode != 56 && this.mode != 57 && this.mode != 68) {
            if(this.mode == 39) {
                int[] rect = this.layoutSimple(graphics, 218, 170, "\u5bff\u53f8\u5f00\u53d1", 8, 8, 21, 4);
                int left = rect[9] + 7;
                // both scores come from the current member list; they are shown as "-" while the
                // list is empty.
                int cookScore = Game.scoreOf(this.entries);
                int searchScore = Game.bonusOf(this.entries);
                graphics.setColor(60, 100, 200);
                int top = rect[6] + 8;
                // grade, cook time and development cost in this window all come from the dish's
                // main item.
                Customer mainItem = this.dish.getMainItem();
                Game.frame.draw(graphics, left, top, 0, 0);
                Game.drawDish(graphics, left, top, this.dish.regionId, this.dish.ingredientIds, false, this.dish.score);
                if(this.dish.isFlagUnlocked()) {
                    Game.sprites.drawSprite(graphics, left + 1, top + 1, 62);
                }

                int textX = left + 78 + 10;
                int rowY = rect[6] + 9;
                graphics.setColor(30, 30, 30);
                graphics.drawText(this.dish.name, (rect[7] - 10 - textX) / 2 + textX, rowY, 2);
                rowY += 19;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u98df\u6750\u7b49\u7ea7", textX, rowY, 17);
                graphics.setColor(30, 30, 30);
                Game.sprites.drawFrame(graphics, rect[7] - 10, rowY + 11, 42, mainItem.grade, 68);
                rowY += 19;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u5236\u4f5c\u65f6\u95f4", textX, rowY, 17);
                if(mainItem.cookTime <= cookScore) {
                    graphics.setColor(30, 30, 30);
                } else {
                    graphics.setColor(255);
                }

                graphics.setColor(30, 30, 30);
                graphics.drawText(String.valueOf(mainItem.cookTime), rect[7] - 10, rowY, 4);
                rowY += 19;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u5f00\u53d1\u8d39", textX, rowY, 17);
                int cost = mainItem.developCost();
                if(Game.canAfford(cost)) {
                    graphics.setColor(30, 30, 30);
                } else {
                    graphics.setColor(255, 0, 0);
                }

                graphics.drawText(formatYuan((long)cost), rect[7] - 10, rowY, 4);
                int lineY = top + 70 + 5;
                graphics.setColor(ArrayUtil.dividerColor);
                graphics.drawLine(rect[9], lineY, rect[7] - 1, lineY);
                int clipTop = lineY + 1;
                int memberY = lineY + 8;
                Building building = Game.buildings[27];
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

                PlayfieldView.drawItemStyled(graphics, 2, listX + 70 - 1, memberY - 1, rect[7] - 10 - (listX + 70) + 2, 14, 131072, ButtonSkin.skin(256));
                Game.renderers[0].draw(graphics, listX, clipTop + 18 + 3, building.spriteId, 1, 1);
                graphics.resetClip();

                // entries holds Integer member ids here; each badge is centred in its share of the
                // 60 px band. animFrame / 8 % 2 + 2 flips between frames 2 and 3 every 8 ticks.
                for(int i = 0; i < this.entries.count; ++i) {
                    int[] range = Game.slotRange(listX, listX + 60, 0, i, this.entries.count);
                    int memberId = (Integer)this.entries.items[i];
                    Game.drawBadge(graphics, range[0] + (range[1] - range[0]) / 2, memberY + 30 - 7, 51, this.animFrame / 8 % 2 + 2, memberId);
                }

                graphics.setColor(60, 100, 200);
                graphics.drawText("\u53c2\u52a0", listX + 70, memberY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(format("<0>\u540d", this.entries.count), listX + 70 + 24, memberY + 16, 4);
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u8c03\u7406", 130.0F, memberY, 17);
                graphics.setColor(textColor);
                graphics.drawText(this.entries.count == 0 ? "-" : String.valueOf(cookScore), rect[7] - 10 - 12, memberY, 4);
                if(this.cursor == 0) {
                    Game.sprites.drawSprite(graphics, rect[7] - 5, memberY + 6, 6);
                }

                int searchY = memberY + 16;
                graphics.setColor(60, 100, 200);
                graphics.drawText("\u641c\u7d22", 130.0F, searchY, 17);
                graphics.setColor(30, 30, 30);
                graphics.drawText(this.entries.count == 0 ? "-" : String.valueOf(searchScore), rect[7] - 10 - 12, searchY, 4);
                int footerY = footerTextY(rect[8]);
                graphics.setColor(30, 30, 30);
                // cursor 0 is the member row and cursor 1 this start button; only cursor 1
                // highlights it.
                int[] button = this.layoutText(graphics, "\u5f00\u59cb\u5f00\u53d1", 120, footerY, 2, this.cursor == 1, 10, this.cursor == 1);
                PlayfieldView.drawItemFlags(graphics, 2, button[0], button[1], button[2], button[3], 131073);
            } else if(this.mode != 40 && this.mode != 65 && this.mode != 43) {
                if(this.mode == 42) {
                    int[] rect = this.layoutSimple(graphics, 218, 186, "\u7b51\u5730\u9c9c\u9b5a\u5e97", 8, 24, 21, 4);
                    int left = rect[9] + 10;
                    int headerY = this.headerTextY(rect[6]);
                    this.drawBox(graphics, rect, this.entries.count, 5, 0, 131072);
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawText("\u4ef7\u683c", rect[7] - 10, headerY, 4);
                    graphics.drawText("\u5e93\u5b58", rect[7] - 80 + 9, headerY, 4);
                    graphics.drawText("\u5408\u8ba1", left, headerY, 17);
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawText(format("<0>\u79cd\u7c7b", this.entries.count), left + 65, headerY, 4);
                    int rowY = rect[6] + 7;

                    // a window of at most five rows starting at scrollOffset: scrollOffset 3 with
                    // six entries shows entries 3 to 5.
                    for(int i = this.scrollOffset; i < this.scrollOffset + 5 && i < this.entries.count; ++i) {
                        // entries holds Integer mission ids that index Game.missions.
                        int missionId = (Integer)this.entries.items[i];
                        Mission mission = Game.missions[missionId];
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
                        PlayfieldView.drawItemStyled(graphics, 11, nameX - 1, rowY - 1, rect[7] - 10 - nameX + 2, 14, 131072 | i, ButtonSkin.skin(16));
                        graphics.setColor(textColor);
                        graphics.drawText(getFont("10,,+1"), mission.name, nameX, rowY, 17);
                        // an unaffordable price turns red even on the selected row.
                        if(!Game.canAfford(mission.price)) {
                            textColor = Graphics.rgb(255, 0, 0);
                        }

                        graphics.setColor(textColor);
                        graphics.drawText(getFont("10,,+1"), formatYuan((long)mission.price), rect[7] - 10, rowY, 4);
                        Game.drawCost(graphics, left, rowY - 3, mission.iconId);
                        if(mission.justActivated) {
                            Game.sprites.drawSprite(graphics, left - 6, rowY - 2, 20);
                        }

                        // the stock number is hidden when progress is -1 or the mission has flag
                        // 4.
                        if(mission.progress != -1 && !mission.hasFlag(4) && this.mode == 42) {
                            Game.drawNumber(graphics, 47, (long)mission.progress, rect[7] - 80, rowY + 2, 0, 4);
                        }

                        if(this.cursor == i) {
                            Game.sprites.frames[7].draw(graphics, left - 10, rowY + 6, Game.sprites.images);
                        }

                        rowY += 16;
                        if(mission.justActivated) {
                            ++this.counts[mission.rank];
                        }
                    }

                    if(this.entries.count == 0) {
                        graphics.setColor(Graphics.rgb(30, 30, 30));
                        graphics.drawText(getFont("10,,+1"), "\u6ca1\u6709\u5e93\u5b58\u4e86", 120.0F, rowY, 2);
                    }

                    // the divider sits 37 px above the bottom: the 21 px footer plus one 16 px
                    // row.
                    int lineY = rect[8] - 21 - 16;
                    graphics.setColor(ArrayUtil.dividerColor);
                    graphics.drawLine(rect[9] + 2, lineY, rect[7] - 3, lineY);
                    int infoY = lineY + 4;
                    Mission selected;
                    // the cursor can point past the list, for example when the list is empty; then
                    // no detail is drawn.
                    if(this.cursor < this.entries.count) {
                        selected = Game.missions[((Integer)this.entries.items[this.cursor]).intValue()];
                    } else {
                        selected = null;
                    }

                    if(selected != null) {
                        // flag 4 and types 1 and 3 give the message 28 px and hide the owned
                        // count; all others get 12 px plus the count line.
                        boolean hidesCount = selected.hasFlag(4) || selected.type == 1 || selected.type == 3;
                        int textHeight = hidesCount ? 28 : 12;
                        selected.hasFlag(32);
                        TextLayout.draw(graphics, selected.message, rect[9] + 10, infoY, rect[7] - rect[9] - 20, textHeight, Graphics.rgb(30, 30, 30), 4, 34);
                        if(!hidesCount) {
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawText("\u6240\u6709\u6570", 130.0F, infoY + 16, 17);
                            int owned = selected.ownedCount;
                            // type 2 shows the count of the building named by contents[0][1]
                            // instead of ownedCount.
                            int shown = selected.type == 2 ? Game.buildings[selected.contents[0][1]].count : owned;
                            graphics.setColor(Graphics.rgb(30, 30, 30));
                            graphics.drawText(format("<0>\u4e2a", shown), rect[7] - 10, infoY + 16, 4);
                        }
                    }

                    int footerY = footerTextY(rect[8]);
                    graphics.setColor(Graphics.rgb(60, 100, 200));
                    graphics.drawText("\u6309\u51b3\u5b9a\u952e\u53ef\u4ee5\u8d2d\u5165", 120.0F, footerY, 2);
                } else if(this.mode != 44 && this.mode != 27) {
                    this.drawPage(graphics);
                } else {
                    String title = this.mode == 44 ? "\u98df\u6750\u9009\u62e9" : "";
                    // one ingredient per page: page indexes ingredientChoices and the page count
                    // is its length.
                    int[] rect = this.layoutRanged(graphics, 218, 166, this.mode == 27 ? "\u98df\u6750" : title, 8, 24, 21, 4, this.page, this.ingredientChoices.length);
                    Customer ingredient = Game.ingredients[this.ingredientChoices[this.page]];
                    int left = rect[9] + 10;
                    int headerY = this.headerTextY(rect[6]);
                    int infoX = left + 80;
                    int bottomY = rect[8] - 18;
                    graphics.setColor(Graphics.rgb(30, 30, 30));
                    graphics.drawText(getFont("10,,+1"), ingredient.name, rect[9] + (infoX - rect[9]) / 2, headerY, 2);
                    // scrollOffset is the tab index here: tab 0 shows stats, tab 1 the taste
                    // table.
                    int tab = this.categoryIds[this.scrollOffset];
                    if(ingredient.kind == 0 && tab == 0) {
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(getFont("10,,+1"), "\u98df\u6750\u7b49\u7ea7", infoX + 3 + 22, headerY, 17);
                        Game.sprites.drawFrame(graphics, rect[7] - 10, headerY + 11, 42, ingredient.grade, 68);
                    }

                    if(tab == 1) {
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(getFont("10,,+1"), "\u76f8\u6027", infoX + 3, headerY, 17);
                        int[] maleRange = Game.slotRange(infoX + 3 + 29, rect[7] - 10, 1, 0, 2);
                        graphics.setColor(0, 0, 255);
                        graphics.drawText(getFont("10,,+1"), "\u7537\u6027", (maleRange[1] - maleRange[0]) / 2 + maleRange[0], headerY, 2);
                        int[] femaleRange = Game.slotRange(infoX + 3 + 29, rect[7] - 10, 1, 1, 2);
                        graphics.setColor(255, 0, 0);
                        graphics.drawText(getFont("10,,+1"), "\u5973\u6027", (femaleRange[1] - femaleRange[0]) / 2 + femaleRange[0], headerY, 2);
                    }

                    this.drawBox(graphics, rect, this.categoryIds.length, 1, 0, 131072);
                    // -39 and -35 centre the frame within the left column; the 72x64 clip sits 3
                    // px inside it.
                    int frameX = rect[9] + (infoX - rect[9]) / 2 - 39 + 1;
                    int frameY = rect[6] + (bottomY - rect[6]) / 2 - 35 + 1;
                    Game.frame.draw(graphics, frameX, frameY, 0, 0);
                    int clipX = frameX + 3;
                    int clipY = frameY + 3;
                    graphics.setClip(clipX, clipY, 72.0F, 64.0F);
                    int tagCount = 0;

                    // tagCount counts attributes at level 1 and sizes the slot grid below.
                    for(int attr = 0; attr < Game.attributes.length; ++attr) {
                        if(ingredient.hasCategory(attr) && Game.attributes[attr].level == 1) {
                            ++tagCount;
                        }
                    }

                    int attr = Game.attributes.length - 1;

                    // attributes are walked from last to first and laid on a diagonal: the first
                    // drawn takes the rightmost x slot and the top y slot. With two tags the first
                    // sits at x slot 1, y slot 0 and the second at x slot 0, y slot 1.
                    for(int drawn = 0; attr >= 0; --attr) {
                        if(ingredient.hasCategory(attr) && Game.attributes[attr].level != 0) {
                            int[] xRange = Game.slotRange(clipX + 10, clipX + 72 - 10, 0, tagCount - drawn - 1, tagCount);
                            int tagX = xRange[0] + (xRange[1] - xRange[0]) / 2;
                            int[] yRange = Game.slotRange(clipY + 15, clipY + 64 - 20, 0, drawn, tagCount);
                            int tagY = yRange[0] + (yRange[1] - yRange[0]) / 2;
                            // attribute 2 gets a fixed 2 px nudge to the right.
                            if(attr == 2) {
                                tagX += 2;
                            }

                            // this builds int[2][0]: both rows start empty and only the row for
                            // ingredient.kind gets the ingredient index, so kind must be 0 or 1.
                            int[] dimensions = new int[]{2, 0};
                            int[][] tagIds = (int[][])Array.newInstance(int.class, dimensions);
                            tagIds[ingredient.kind] = new int[]{ingredient.index};
                            Game.drawTags(graphics, tagX, tagY, attr, tagIds, true, -1, 0, true);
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
                            Game.sprites.drawSprite(graphics, labelX, rowY - 2, 54, stat);
                            graphics.setColor(60, 100, 200);
                            graphics.drawText(getFont("10,,+1"), Dish.attributeNames[stat], labelX + 22, rowY, 17);
                            if(ingredient.kind == 0 || ingredient.stats[stat] != 0) {
                                graphics.setColor(30, 30, 30);
                                graphics.drawText(getFont("10,,+1"), String.valueOf(ingredient.stats[stat]), rect[7] - 10, rowY, 4);
                                graphics.setColor(30, 30, 30);
                                graphics.drawText(getFont("10,,+1"), "+", rect[7] - 40, rowY, 17);
                            }

                            ++stat;
                        }

                        int methodY = rect[8] - 18;
                        // the method row appears only for categories 0 to 2, and each icon only
                        // when its attribute level is 1.
                        if(ingredient.hasCategory(0) || ingredient.hasCategory(1) || ingredient.hasCategory(2)) {
                            graphics.setColor(60, 100, 200);
                            graphics.drawText(getFont("10,,+1"), "\u53ef\u6599\u7406\u65b9\u5f0f", labelX + 22 - 12, methodY, 17);
                            graphics.setColor(220, 240, 255);
                            graphics.outlineRect(rect[7] - 10 - 24 - 12 - 1, methodY - 1, rect[7] - 10 + 1, methodY + 12 + 1);
                            if(ingredient.hasCategory(0) && Game.attributes[0].level == 1) {
                                Game.sprites.drawFrame(graphics, rect[7] - 10 - 24, methodY, 77, 0, 4);
                            }

                            if(ingredient.hasCategory(1) && Game.attributes[1].level == 1) {
                                Game.sprites.drawFrame(graphics, rect[7] - 10 - 12, methodY, 77, 1, 4);
                            }

                            if(ingredient.hasCategory(2) && Game.attributes[2].level == 1) {
                                Game.sprites.drawFrame(graphics, rect[7] - 10 + 0, methodY, 77, 2, 4);
                            }
                        }
                    } else if(tab == 1) {
                        // group[0] is both the label index and the first member, which is why
                        // column 0 uses the header colour.
                        for(int row = 0; row < DemographicTables.groups.length; rowY += 19) {
                            int[] group = DemographicTables.groups[row];
                            int labelIndex = group[0];
                            graphics.setColor(Graphics.rgb(60, 100, 200));
                            graphics.drawText(getFont("10,,+1"), DemographicTables.labels[labelIndex], labelX, rowY, 17);

                            for(int col = 0; col < group.length; ++col) {
                                int[] cell = Game.slotRange(labelX + 29, rect[7] - 10, 1, col, group.length);
                                int member = group[col];
                                if(col == 0) {
                                    graphics.setColor(ArrayUtil.headerCellColor);
                                } else {
                                    graphics.setColor(ArrayUtil.cellColor);
                                }

                                graphics.fillRect(cell[0], rowY - 3, cell[1] - cell[0], 18.0F);
                                // the taste level picks both how many marks to draw and which
                                // sprite to use.
                                int taste = ingredient.tasteLevels[member];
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
                                    Game.sprites.drawFrame(graphics, mark * spacing + markX, rowY, markSprite, 11, 2);
                                }
                            }

                            ++row;
                        }

                        int timeY = rect[8] - 18;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(getFont("10,,+1"), "\u5236\u4f5c\u65f6\u95f4", labelX, timeY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(getFont("10,,+1"), String.valueOf(ingredient.cookTime), rect[7] - 10, timeY, 4);
                    }

                    int typeY = rect[8] - 18;
                    graphics.setColor(60, 100, 200);
                    // categories 3 and 4 take the place of the kind label and the level display.
                    if(ingredient.hasCategory(3)) {
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(getFont("10,,+1"), "\u996e\u54c1", rect[9] + (infoX - rect[9]) / 2, typeY, 2);
                    } else if(ingredient.hasCategory(4)) {
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(getFont("10,,+1"), "\u751c\u70b9", rect[9] + (infoX - rect[9]) / 2, typeY, 2);
                    } else {
                        graphics.setColor(30, 30, 30);
                        if(ingredient.kind == 0) {
                            graphics.drawText(getFont("10,,+1"), "\u914d\u83dc", rect[9] + (infoX - rect[9]) / 2 + 22 - 18, typeY, 17);
                        } else {
                            graphics.drawText(getFont("10,,+1"), "\u4f50\u6599", rect[9] + (infoX - rect[9]) / 2 + 22 - 18, typeY, 17);
                        }

                        Game.sprites.drawSprite(graphics, rect[9] + 6, typeY, 15);
                        // levels below 30 are drawn as a number; 30 and above use sprite frame 2
                        // instead.
                        if(ingredient.level < 30) {
                            Game.drawNumber(graphics, 24, (long)ingredient.level, rect[9] + 6 + 29, typeY, 0, 2);
                        } else {
                            Game.sprites.drawFrame(graphics, rect[9] + 6 + 29, typeY + 3, 17, 2);
                        }
                    }

                    int footerY = footerTextY(rect[8]);
                    // only the first tab in mode 44 shows the use button, greyed when
                    // Game.remainingTurns() is 0. Every other case shows the season row.
                    if(this.scrollOffset == 0 && this.mode == 44) {
                        if(Game.remainingTurns() == 0) {
                            graphics.setColor(128, 128, 128);
                        } else {
                            graphics.setColor(30, 30, 30);
                        }

                        int[] button = this.layoutText(graphics, "\u4f7f\u7528\u7269\u54c1", 120, footerY, 2, true, 10, true);
                        PlayfieldView.drawItem(graphics, 2, button[0], button[1], button[2], button[3]);
                    } else {
                        int seasonY = footerY + 2;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(getFont("10,,+1"), "\u5b63\u8282", rect[9] + 6, seasonY, 17);
                        int season = 0;

                        // four seasons at x 56, 100, 144 and 188; a season the ingredient lacks
                        // uses frame season + 4.
                        for(int seasonX = 56; season < 4; seasonX += 44) {
                            int frame = !ingredient.seasons[season] ? season + 4 : season;
                            Game.sprites.drawSprite(graphics, seasonX, seasonY - 4, 61, frame);
                            if(ingredient.seasons[season]) {
                                graphics.setColor(30, 30, 30);
                            } else {
                                graphics.setColor(128, 128, 128);
                            }

                            graphics.drawText(getFont("10,,+1"), ArrayUtil.seasonNames[season], seasonX + 17, seasonY, 17);
                            ++season;
                        }

                        PlayfieldView.createItem(2, ButtonSkin.skin(2));
                    }
                }
            } else {
                // mode 40 reads the topping type (0 or 1) from cursorPos[0]. Other modes use -1,
                // so topping-only parts are skipped.
                int toppingType;
                if(this.mode == 40) {
                    toppingType = this.cursorPos[0];
                } else {
                    toppingType = -1;
                }

                String title = "";
                if(this.mode == 40) {
                    title = toppingType == 0 ? "\u5bff\u53f8\u914d\u83dc\u8ffd\u52a0" : "\u9876\u90e8\u4f50\u6599\u8ffd\u52a0";
                } else if(this.mode == 65) {
                    title = "\u98df\u6750\u4e00\u89c8";
                } else if(this.mode == 43) {
                    title = "\u98df\u6750\u4e00\u89c8";
                }

                int height = 170;
                int footerHeight = 21;
                // type 1 needs a taller window with a 39 px footer to hold the affinity row.
                if(this.mode == 40 && toppingType == 1) {
                    height = 186;
                    footerHeight = 39;
                }

                int[] rect = this.layoutRanged(graphics, 218, height, title, 8, 24, footerHeight, 4, this.page, this.pageCount);
                int left = rect[9] + 10;
                // here the tab comes from categoryIndex, not scrollOffset.
                int tab = this.categoryIds[this.categoryIndex];
                int headerY = this.headerTextY(rect[6]);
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
                        Game.sprites.drawSprite(graphics, rect[7] - 10 - (4 - stat - 1) * 26 - 14, headerY - 3, 54, stat);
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
                    int index = this.page * 6 + row;
                    if(this.cursor == index) {
                        int fillX;
                        // rows past the list start the fill at left, since they have no icon.
                        if(this.cursor < this.ingredientChoices.length) {
                            fillX = left + 20;
                        } else {
                            fillX = left;
                        }

                        graphics.setColor(ArrayUtil.selectedFillColor);
                        graphics.fillRect(fillX - 1, rowY - 1, right - fillX + 2, 14.0F);
                    }

                    PlayfieldView.drawItemFlags(graphics, 10, rect[9], rowY - 1, rect[10], 14, 131072 | index);
                    if(index < this.ingredientChoices.length) {
                        // a -1 choice is the removal row and names the ingredient at targetIndex.
                        if(this.ingredientChoices[index] == -1) {
                            graphics.setColor(this.cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                            graphics.drawText(getFont("10,,+1"), format("[ <0> \u5378\u9664 ]", Game.ingredients[this.targetIndex].name), (rect[7] - 10 - left) / 2 + left, rowY, 2);
                        } else {
                            Customer item = Game.ingredients[this.ingredientChoices[index]];
                            int textColor;
                            if(this.cursor == index) {
                                textColor = ArrayUtil.selectedTextColor;
                            } else {
                                textColor = ArrayUtil.normalTextColor;
                            }

                            if(tab == 3) {
                                Game.drawIngredient(graphics, left, rowY, item, this.dish.regionId, true, false);
                                graphics.setColor(textColor);
                                graphics.drawText(getFont("10,,+1"), item.name, left + 20, rowY, 17);
                                // red when counts[0] plus this item's time would exceed counts[1].
                                graphics.setColor(this.counts[0] + item.cookTime > this.counts[1] ? Graphics.rgb(255, 0, 0) : textColor);
                                graphics.drawText(getFont("10,,+1"), String.valueOf(item.cookTime), rect[7] - 90 + timeOffset, rowY, 4);
                                if(toppingType == 0) {
                                    Game.sprites.drawFrame(graphics, rect[7] - 64, rowY + 11, 42, item.grade, 68);
                                }

                                int cost = item.developCost();
                                // red when counts[2] plus this cost would exceed
                                // Game.stats.capacities[0].
                                if(this.counts[2] + cost > Game.stats.capacities[0]) {
                                    textColor = Graphics.rgb(255, 0, 0);
                                }

                                graphics.setColor(textColor);
                                graphics.drawText(getFont("10,,+1"), formatYuan((long)cost), rect[7] - 10, rowY, 4);
                            } else if(tab == 0) {
                                Game.drawIngredient(graphics, left, rowY, item, item.regionId, true, false);
                                graphics.setColor(textColor);
                                graphics.drawText(getFont("10,,+1"), item.name, left + 20, rowY, 17);

                                for(int stat = 0; stat < 4; ++stat) {
                                    if(item.kind == 0 || item.stats[stat] != 0) {
                                        graphics.drawText(getFont("10,,+1"), String.valueOf(item.stats[stat]), rect[7] - 10 - (4 - stat - 1) * 26, rowY, 4);
                                    }
                                }
                            } else if(tab == 1) {
                                Game.drawIngredient(graphics, left, rowY, item, item.regionId, true, false);
                                graphics.setColor(textColor);
                                // in tab 1 the name is clipped to 24 px to leave room for the
                                // level column.
                                graphics.clipRect(left + 20, rowY - 1, 24.0F, 14.0F);
                                graphics.drawText(getFont("10,,+1"), item.name, left + 20, rowY, 17);
                                graphics.resetClip();
                                int levelX = left + 45;
                                if(item.level < 30) {
                                    Game.drawNumber(graphics, 64, (long)item.level, levelX + 30 - 6, rowY, 0, 4);
                                } else {
                                    Game.sprites.drawFrame(graphics, levelX + 30, rowY + 1, 17, 4);
                                }

                                graphics.drawText(getFont("10,,+1"), String.valueOf(item.cookTime), levelX + 50, rowY, 4);
                                if(item.kind == 0) {
                                    Game.sprites.drawFrame(graphics, levelX + 66, rowY + 11, 42, item.grade, 68);
                                }

                                for(int season = 0; season < item.seasons.length; ++season) {
                                    int frame = !item.seasons[season] ? season + 4 : season;
                                    Game.sprites.drawSprite(graphics, rect[7] - 10 - 16 - (item.seasons.length - season - 1) * 16 + 1, rowY - 2, 61, frame);
                                }
                            }

                            if(item.isFlagUnlocked()) {
                                Game.sprites.drawSprite(graphics, rect[7] - 5, rowY - 2, 62);
                            }
                        }
                    }

                    if(this.cursor == index) {
                        Game.sprites.frames[7].draw(graphics, left - 10, rowY + 6, Game.sprites.images);
                    }

                    rowY += 16;
                }

                int footerY = footerTextY(rect[8]);
                Customer selected;
                // no selection when the cursor is past the list or on the removal row; the footer
                // then shows nothing.
                if(this.cursor < this.ingredientChoices.length && this.ingredientChoices[this.cursor] != -1) {
                    selected = Game.ingredients[this.ingredientChoices[this.cursor]];
                } else {
                    selected = null;
                }

                if(this.mode == 40) {
                    if(selected != null) {
                        for(int stat = 0; stat < selected.stats.length; ++stat) {
                            // one icon per stat, spread across the footer. Boost 1 and 2 put one
                            // or two marks at +17, boost 3 and 4 put one or two at +24.
                            int[] range = Game.slotRange(rect[9], rect[7] - 65, 2, stat, selected.stats.length);
                            Game.sprites.drawSprite(graphics, range[0], footerY - 2, 54, stat);
                            int boost = selected.statBoost(stat);
                            if(boost == 1) {
                                Game.sprites.drawSprite(graphics, range[0] + 17, footerY + 1 + 0, 47, 11);
                            }

                            if(boost == 2) {
                                Game.sprites.drawSprite(graphics, range[0] + 17, footerY + 1 - 4, 47, 11);
                                Game.sprites.drawSprite(graphics, range[0] + 17, footerY + 1 + 3, 47, 11);
                            }

                            if(boost == 3) {
                                Game.sprites.drawSprite(graphics, range[0] + 24, footerY + 1 + 0, 47, 11);
                            }

                            if(boost == 4) {
                                Game.sprites.drawSprite(graphics, range[0] + 24, footerY + 1 - 4, 47, 11);
                                Game.sprites.drawSprite(graphics, range[0] + 24, footerY + 1 + 3, 47, 11);
                            }
                        }

                        if(toppingType == 1) {
                            footerY += 19;
                            graphics.setColor(60, 100, 200);
                            graphics.drawText(getFont("10,,+1"), "\u76f8\u6027", rect[9], footerY, 17);

                            // choices[0] holds up to two partner ids, -1 for an empty slot, each
                            // in its own half of the row.
                            for(int i = 0; i < this.choices[0].length; ++i) {
                                if(this.choices[0][i] != -1) {
                                    Customer partner = Game.ingredients[this.choices[0][i]];
                                    int[] range = Game.slotRange(rect[9] + 35, rect[7], 15, i, 2);
                                    graphics.setColor(230, 255, 255);
                                    graphics.fillRect(range[0] - 1, footerY - 1, range[1] - range[0] + 2, 14.0F);
                                    graphics.setColor(30, 30, 30);
                                    graphics.drawText(getFont("10,,+1"), partner.name, range[0] + 24, footerY, 2);
                                    graphics.setColor(30, 30, 30);
                                    graphics.drawText(getFont("10,,+1"), "=", range[1] - 16, footerY, 4);
                                    // a pairing not yet discovered shows a fixed mark instead of
                                    // the affinity.
                                    if(!partner.discovered[selected.index]) {
                                        graphics.setColor(30, 30, 30);
                                        graphics.drawText(getFont("10,,+1"), "\u521d", range[1], footerY, 4);
                                    } else {
                                        // affinity marks 0 and 1 are red, 3 and 4 blue, and every
                                        // other mark dark.
                                        int mark = Customer.toIndex(partner.affinities[selected.index]);
                                        if(mark != 0 && mark != 1) {
                                            if(mark != 3 && mark != 4) {
                                                graphics.setColor(30, 30, 30);
                                            } else {
                                                graphics.setColor(0, 0, 255);
                                            }
                                        } else {
                                            graphics.setColor(255, 0, 0);
                                        }

                                        graphics.drawText(getFont("10,,+1"), Customer.marks[mark], range[1], footerY, 4);
                                    }
                                }
                            }
                        }
                    }
                } else if(this.mode == 65) {
                    if(selected != null) {
                        graphics.setColor(60, 100, 200);
                        graphics.drawText("\u6309\u51b3\u5b9a\u952e\u67e5\u770b\u8be6\u7ec6", 120.0F, footerY, 2);
                    }
                } else if(this.mode == 43 && selected != null) {
                    graphics.setColor(60, 100, 200);
                    graphics.drawText("\u6309\u51b3\u5b9a\u952e\u67e5\u770b\u8be6\u7ec6", 120.0F, footerY, 2);
                }
            }
        } else {
            String title = null;
            if(this.mode == 56) {
                title = "\u63a8\u8350\u6599\u7406\u9009\u62e9";
            } else if(this.mode == 57) {
                title = "\u6599\u7406\u4e00\u89c8";
            } else if(this.mode == 37) {
                title = "\u57fa\u7840\u6599\u7406\u4e00\u89c8";
            } else if(this.mode == 68) {
                title = "\u51fa\u54c1\u6599\u7406\u9009\u62e9";
            }

            int[] rect = this.layoutRanged(graphics, 226, 186, title, 8, 24, 21, 4, this.page, this.pageCount);
            int left = rect[9] + 10;
            int headerY = this.headerTextY(rect[6]);
            // in these modes targetIndex serves as the tab index.
            int tab = this.categoryIds[this.targetIndex];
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
                int index = this.page * 7 + row;
                // in modes 56 and 57 an entry is either {heading} or {heading, dish}
                Object[] group;
                if(this.mode != 56 && this.mode != 57 || index >= this.entries.count) {
                    group = null;
                } else {
                    group = (Object[])this.entries.items[index];
                }

                // rows flagged in mode 56 get a green background, checked against flags.length
                // first.
                if(this.mode == 56 && index < this.flags.length && this.flags[index]) {
                    graphics.setColor(116, 238, 182);
                    graphics.fillRect(left + 20 - 1, rowY - 1, right - left - 20 + 2, 14.0F);
                }

                // heading rows of length 1 never get the selection fill, though the cursor arrow
                // is still drawn for them.
                if(this.cursor == index && (group == null || group.length >= 2)) {
                    int fillX;
                    if(this.cursor < this.entries.count) {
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
                        graphics.drawText(getFont("10,,+1"), "\u521b\u4f5c", rect[9] + 30, rowY, 17);
                    } else if(heading == 1) {
                        graphics.drawText(getFont("10,,+1"), "\u7ecf\u5178", rect[9] + 30, rowY, 17);
                    }

                    graphics.setColor(Graphics.rgb(153, 153, 153));
                    graphics.drawLine(bandLeft, rowY + 13, bandRight - 1, rowY + 13);
                }

                if(index < this.entries.count && (group == null || group.length >= 2)) {
                    Dish item;
                    if(group == null) {
                        item = (Dish)this.entries.items[index];
                    } else {
                        item = (Dish)group[1];
                    }

                    // a null dish is the action row: mode 57 offers new development and other
                    // modes offer clearing.
                    if(item == null) {
                        graphics.setColor(this.cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                        if(this.mode == 57) {
                            graphics.drawText(getFont("10,,+1"), "[ \u65b0\u5546\u54c1\u5f00\u53d1 ]", 120.0F, rowY, 2);
                        } else {
                            graphics.drawText(getFont("10,,+1"), "[ \u63a8\u8350\u83dc\u5355\u89e3\u9664 ]", 120.0F, rowY, 2);
                        }
                    } else {
                        Game.sprites.drawSprite(graphics, left - 1, rowY - 1, 50, 0);
                        // the 14x14 clip keeps the icon and the dish sprite inside the small
                        // frame.
                        graphics.setClip(left - 1, rowY - 1, 14.0F, 14.0F);
                        Game.icons.draw(graphics, left - 1 + 8, rowY - 1 + 10, 9, item.score);
                        Game.drawSprite(graphics, left - 1 + 8, rowY - 1 + 10, item.regionId, item.ingredientIds, true);
                        graphics.resetClip();
                        graphics.setColor(this.cursor == index ? ArrayUtil.selectedTextColor : ArrayUtil.normalTextColor);
                        if(tab == 0) {
                            graphics.drawText(getFont("10,,+1"), item.name, left + 20, rowY, 17);
                            Game.drawBar(graphics, rect[7] - 40, rowY + 1, item.priceLevel(), 4, item.isFlagUnlocked() ? 39 : 80, true);
                            Game.drawNumber(graphics, 76, (long)item.progress, rect[7] - 10, rowY, 0, 4);
                        } else if(tab == 1) {
                            graphics.drawText(getFont("10,,+1"), item.name, left + 20, rowY, 17);

                            for(int season = 0; season < item.seasons.length; ++season) {
                                int frame = !item.seasons[season] ? season + 4 : season;
                                Game.sprites.drawSprite(graphics, rect[7] - 10 - 16 - (item.seasons.length - season - 1) * 16 + 1, rowY - 2, 61, frame);
                            }
                        } else if(tab == 2) {
                            graphics.setClip(left + 20, rowY - 1, 60.0F, 14.0F);
                            graphics.drawText(getFont("10,,+1"), item.name, left + 20, rowY, 17);
                            graphics.resetClip();

                            for(int stat = 0; stat < 4; ++stat) {
                                Game.sprites.drawFrame(graphics, rect[7] - 10 - (4 - stat - 1) * 28, rowY + 11, 78, item.flavorLevels[stat], 68);
                            }
                        } else if(tab == 3) {
                            Customer mainItem = item.getMainItem();
                            graphics.drawText(getFont("10,,+1"), mainItem.name, left + 20, rowY, 17);
                            // cook time turns red when it exceeds budget.
                            if(mainItem.cookTime <= this.budget) {
                                graphics.setColor(30, 30, 30);
                            } else {
                                graphics.setColor(255, 0, 0);
                            }

                            graphics.drawText(getFont("10,,+1"), String.valueOf(mainItem.cookTime), rect[7] - 90, rowY, 4);
                            Game.sprites.drawFrame(graphics, rect[7] - 64, rowY + 11, 42, mainItem.grade, 68);
                            int cost = mainItem.developCost();
                            if(Game.canAfford(cost)) {
                                graphics.setColor(Graphics.rgb(30, 30, 30));
                            } else {
                                graphics.setColor(Graphics.rgb(255, 0, 0));
                            }

                            graphics.drawText(getFont("10,,+1"), formatYuan((long)cost), rect[7] - 10, rowY, 4);
                        }

                        if(item.isFlagUnlocked()) {
                            Game.sprites.drawSprite(graphics, rect[7] - 5, rowY - 2, 62);
                        }
                    }
                }

                if(this.cursor == index) {
                    Game.sprites.frames[7].draw(graphics, left - 10, rowY + 6, Game.sprites.images);
                }

                rowY += 16;
            }

            int footerY = footerTextY(rect[8]);
            if(this.mode == 56) {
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
        String[] lines = StringUtil.splitBy(data, "\t");
        CookingScreen screen = new CookingScreen();
        screen.ids = new int[lines.length];
        screen.detailLabels = new String[lines.length];

        for(int i = 0; i < lines.length; ++i) {
            String[] parts = StringUtil.splitFields(lines[i], "&", false, false, false);
            screen.ids[i] = Integer.parseInt(parts[0]);
            screen.detailLabels[i] = parts[1];
        }

        // a loaded screen starts in mode 7 at origin 0,0 with the cursor on the first entry and
        // four slot counters.
        screen.mode = 7;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.slotCounts = new int[4];
        return screen;
    }

    /**
     * scrolls to x, y while keeping the current cursor.
     */
    private void selectAt(int x, int y) {
        this.scrollTo(x, y, this.cursor);
    }
}
