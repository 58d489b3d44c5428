package app.cooking;

import app.data.Building;
import app.data.Customer;
import app.data.DemographicTables;
import app.data.Person;
import app.data.Recipe;
import common.ArrayUtil;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Entity;
import game.unit.OrderRecord;

import java.lang.reflect.Array;

import ralrarex.android.control.ButtonSkin;
import ralrarex.android.ui.Button;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TextBox;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StringUtil;
import touch.TouchArea;

public final class CookingScreen extends GameForm {
    public int choice;
    private int subMode;
    private int scrollOffset;
    private int animFrame;
    private int revealTicks;
    private TextBox messageBox;
    private int budget;
    private Button[] buttons;
    private String noteText;
    private String[] fields;
    private int fieldIndex;
    private int selectedIndex3;
    private String archiveKey;
    private int textMode;
    private int[][] selectionTable;
    private int[][] scrollTable;
    private int[][][] optionTable;
    private int[] categoryIds;
    private int[] ids;
    public int plateIndex;
    public int portraitId;
    public BattleUnit building;
    public Person chef;
    public Building assetBank;
    public Recipe shop;
    public Entity player;
    public Customer itemList;
    public ObjectList choices3;
    public int mode2;
    private int cursor;
    private int baseX;
    private int baseY;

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
                    Recipe recipe = Game.recipes[this.selectedIndex3];
                    int column = cursor;
                    int plate = this.plateIndex;
                    // The number of editable columns is the recipe's base slot count plus its
                    // bonus slot count, both taken from index 1.
                    int columnCount = recipe.slots[1] + recipe.bonusSlots[1];
                    int plateCount = Game.plateSet.frames[0].frameCount();
                    int[] selected = selectionTable[recipe.iconId];
                    int[] scrolls = scrollTable[recipe.iconId];
                    int[][] options = optionTable[recipe.iconId];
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
                            if (ingredient != -1 && Game.customers[ingredient].layer == layer) {
                                list.add(new Integer(ingredient));
                            }
                        }
                        layers[layer] = ArrayUtil.toIntArray(list);
                    }
                    Game.frameArt.drawAt(graphics, 51.0F, 2.0F, 0, 0);
                    Game.drawDish(graphics, 51, 2, this.selectedIndex3, layers, false, plate);
                    Game.iconSheet.drawAt(graphics, 22.0F, 30.0F, 50, 0);
                    Game.plateArt.drawAt(graphics, 30.0F, 40.0F, 9, this.plateIndex);
                    Game.drawDishPreview(graphics, 22, 30, this.selectedIndex3, layers, false);
                    graphics.setPackedColor(ArrayUtil.DEFAULT_BORDER_COLOR);
                    graphics.drawLine(0.0F, 76.0F, 240.0F, 76.0F);
                    graphics.setColor(200, 200, 200);
                    graphics.drawLine(0.0F, 76.0F, 240.0F, 76.0F);
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0.0F, 77.0F, 240.0F, 240.0F);
                    for (int col = 0; col < columnCount; col++) {
                        int[] bounds = Game.columnBounds(0, 240, 1, col, selected.length);
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(bounds[1] - 1, 76.0F, bounds[1] - 1, 240.0F);
                        graphics.clipRect(bounds[0], 0.0F, bounds[1] - bounds[0] - 1, 240.0F);
                        int[] columnOptions = options[col];
                        int rowY = 82;
                        int row = scrolls[col];
                        // At most ten rows are drawn, starting at this column's scroll position
                        // and spaced 16 pixels apart. The tenth row sits at y 82 + 9 * 16 = 226.
                        while (row < scrolls[col] + 10 && row < columnOptions.length) {
                            if (row == selected[col]) {
                                graphics.setPackedColor(ArrayUtil.selectedRowColor);
                                graphics.fillRect(bounds[0], rowY - 1, bounds[1] - bounds[0], 14.0F);
                                graphics.setPackedColor(ArrayUtil.selectedTextColor);
                            } else {
                                graphics.setColor(30, 30, 30);
                            }
                            // A -1 option is drawn with a fixed label instead of an ingredient's
                            // short name.
                            graphics.drawString(columnOptions[row] == -1 ? "\u6ca1\u6709" : Game.customers[columnOptions[row]].shortName,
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
                            graphics.setPackedColor(Graphics.rgb(0, 0, 255));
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
                        graphics.restore();
                    }
                    graphics.setColor(0, 0, 0);
                    graphics.drawString("\u79cd\u7c7b \ue6e2 " + padLeft(this.selectedIndex3 + 1 + "/" + selectionTable.length, 5) + " \ue6e3",
                            140.0F, 10.0F, 17);
                    graphics.drawString("\u76d8\u5b50 \ue6e8 " + padLeft(this.plateIndex + 1 + "/" + plateCount, 5) + " \ue6e9",
                            140.0F, 26.0F, 17);
                    // The chosen column's scroll position goes through the shared scrollOffset
                    // field around the wrapIndex call and is stored back afterwards. Keep the load
                    // before the call and the store after it, or the column's scroll position is
                    // not kept from one frame to the next.
                    scrollOffset = scrolls[column];
                    selected[column] = wrapIndex(options[column].length, 10, selected[column]);
                    scrolls[column] = scrollOffset;
                    if (Input.isPushed(65536)) {
                        // Adding columnCount before the modulo keeps the result non-negative,
                        // because Java's % keeps the sign of the left operand. For example, with 3
                        // columns, cursor 0 moves to (0 - 1 + 3) % 3 = 2. columnCount must be at
                        // least 1, or % throws ArithmeticException. plateCount and
                        // selectionTable.length below follow the same rule.
                        cursor = (cursor - 1 + columnCount) % columnCount;
                    }
                    if (Input.isPushed(262144)) {
                        cursor = (cursor + 1 + columnCount) % columnCount;
                    }
                    int previousIndex = this.selectedIndex3;
                    if (Input.isPushed(2)) {
                        this.selectedIndex3 = (this.selectedIndex3 - 1 + selectionTable.length) % selectionTable.length;
                    }
                    if (Input.isPushed(4)) {
                        this.selectedIndex3 = (this.selectedIndex3 + 1 + selectionTable.length) % selectionTable.length;
                    }
                    // Switching recipe sends the cursor back to column 0. The new recipe can have
                    // fewer columns (columnCount comes from its slots), and the old cursor could
                    // then point past the last one.
                    if (previousIndex != this.selectedIndex3) {
                        cursor = 0;
                    }
                    if (Input.isPushed(128)) {
                        this.plateIndex = (this.plateIndex - 1 + plateCount) % plateCount;
                    }
                    if (Input.isPushed(256)) {
                        this.plateIndex = (this.plateIndex + 1 + plateCount) % plateCount;
                    }
                    if (Game.checkKey(2)) {
                        close();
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
                        graphics.drawString(chef.title, 96.0F, titleY, 2);
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), DemographicTables.groupNames[group], frame[7] - 5 - 24,
                                titleY, 2);
                        int rowY = frame[6] + 15;
                        if (building.trait != 0) {
                            int centerX = frame[9] + (110 - frame[9]) / 2;
                            ArrayUtil.drawRoundBox(graphics, frame[9] + 15 - 2, rowY - 2, 110 - frame[9] - 30 + 4, 16, 1, 255,
                                    255, 255, 247, 221, 177);
                            graphics.setColor(200, 100, 60);
                            if (building.trait == 1) {
                                graphics.drawString("\u5403\u8d27", centerX, rowY, 2);
                            } else {
                                graphics.drawString("\u9171\u6cb9", centerX, rowY, 2);
                            }
                        }
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), "\u671f\u5f85", 110.0F, rowY, 17);
                        graphics.setColor(30, 30, 30);
                        int stars = chef.expectation();
                        for (int star = 0; star < 5; star++) {
                            // Stars are placed right to left from frame[7] - 23, 13 pixels apart,
                            // so star 0 sits 52 pixels left of star 4. Stars with an index below
                            // chef.expectation() use icon frame 1.
                            int starX = frame[7] - 10 - 13 - (5 - star - 1) * 13;
                            int lit = 0;
                            if (star < stars) {
                                lit = 1;
                            }
                            Game.iconSheet.drawAt(graphics, starX, rowY - 1, 31, lit);
                        }
                        int appetiteY = rowY + 18;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), "\u98df\u6b32", 110.0F, appetiteY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(TextLayout.create("10,,+1"), String.valueOf(chef.appetite), frame[7] - 42, appetiteY, 4);
                        int barX = frame[7] - 42 + 5;
                        // At 100 or more appetite the bar is drawn full, whatever the hunger
                        // value.
                        if (chef.appetite >= 100) {
                            Game.drawBar(graphics, barX, appetiteY, frame[7] - 10 - barX, 100, 100, 0);
                        } else {
                            Game.drawBar(graphics, barX, appetiteY, frame[7] - 10 - barX, chef.hunger, chef.hungerMax(), 0);
                        }
                        int budgetY = appetiteY + 18;
                        graphics.setColor(60, 100, 200);
                        graphics.drawText(TextLayout.create("10,,+1"), "\u9884\u7b97", 110.0F, budgetY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawText(TextLayout.create("10,,+1"), formatYuan((long) building.money), frame[7] - 10, budgetY, 4);
                        int fansY = frame[8] - 20;
                        graphics.setColor(60, 100, 200);
                        graphics.drawString("\u7c89\u4e1d", frame[9] + 10, fansY, 17);
                        int fansX = frame[9] + 10 + 58;
                        int fansRowY = fansY + 1;
                        ArrayUtil.drawRoundBox(graphics, fansX - 18, fansRowY - 2, 36, 13, 1, 255, 255, 255, 0, 0, 0);
                        Game.drawNumber(graphics, 41, (long) chef.fans, fansX, fansRowY, 0, 2);
                        Game.drawBar(graphics, 110, fansRowY, frame[7] - 10 - 110, chef.fanPoints, chef.fanPointsMax(), 1);
                        int portraitX = frame[9] + (110 - frame[9]) / 2;
                        int portraitY = frame[8] - 40;
                        Game.drawPerson(graphics, portraitX, portraitY, 4, Game.frameOf(4, animFrame), chef.animSet);
                        int noteY = frame[8] + 4;
                        Game.drawPerson(graphics, frame[9] + 10 - 2, noteY + 7, 0, 1, chef.animSet);
                        Game.iconSheet.drawIcon(graphics, frame[9] + 20 - 3, noteY - 3, 69);
                        graphics.setColor(30, 30, 30);
                        graphics.drawString(noteText, frame[9] + 25, noteY, 17);
                    } else if (tab == 1) {
                        ObjectList history = building.history;
                        graphics.setColor(60, 100, 200);
                        graphics.drawString("\u98df\u7528\u5c65\u5386", frame[9] + 10, titleY, 17);
                        graphics.drawString("\u8bc4\u4ef7", frame[7] - 55, titleY, 4);
                        graphics.drawString("\u4ef7\u683c", frame[7] - 10, titleY, 4);
                        drawPager(graphics, frame, history.count, 7, 0, -1);
                        int rowY = frame[6] + 6;
                        int index = scrollOffset;
                        // Six history rows are shown from scrollOffset, but the totals below add
                        // up every entry.
                        while (index < scrollOffset + 6 && index < history.count) {
                            OrderRecord record = (OrderRecord) history.items[index];
                            Game.iconSheet.drawAt(graphics, left, rowY, 50, 0);
                            graphics.clipRect(left, rowY - 2, 14.0F, 15.0F);
                            Game.drawOrderIcon(graphics, left, rowY, record.dish, record.variant);
                            graphics.restore();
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
                        for (int entry = 0; entry < history.count; entry++) {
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
                        graphics.drawString("\u5408\u8ba1", frame[9] + 5, totalY, 17);
                        graphics.setColor(30, 30, 30);
                        graphics.drawString(formatInt("<0>\u54c1", history.count), frame[9] + 5 + 55, totalY, 4);
                        graphics.drawString(String.valueOf(totalRating), frame[7] - 55 - 6, totalY, 4);
                        graphics.drawString(formatYuan((long) totalPrice), frame[7] - 10, totalY, 4);
                    } else if (tab == 2) {
                        Game.drawPerson(graphics, frame[9] + 10, frame[6] - 1, 1, 2, chef.animSet);
                        graphics.setColor(60, 100, 200);
                        graphics.drawString("\u559c\u6b22", frame[9] + (120 - frame[9]) / 2, titleY, 2);
                        graphics.drawString("\u8ba8\u538c", (frame[7] - 120) / 2 + 120, titleY, 2);
                        graphics.setPackedColor(ArrayUtil.DEFAULT_BORDER_COLOR);
                        graphics.drawLine(120.0F, frame[6] + 3, 120.0F, frame[8] - 3);
                        int topY = frame[6] + 6;
                        // Each row of selectionTable is laid out as one of two columns with 28
                        // pixels per entry. Row 1 draws its names in red.
                        for (int side = 0; side < selectionTable.length; side++) {
                            int[] bounds = Game.columnBounds(frame[9] + 10, frame[7] - 10, 10, side, 2);
                            for (int entry = 0; entry < selectionTable[side].length; entry++) {
                                int ingredientId = selectionTable[side][entry];
                                int rowY = topY + entry * 28;
                                if (ingredientId != -1) {
                                    Customer ingredient = Game.customers[ingredientId];
                                    Game.drawIngredient(graphics, bounds[0], rowY, ingredient, ingredient.style, true, true);
                                    graphics.setPackedColor(Graphics.rgb(30, 30, 30));
                                    if (side == 1) {
                                        graphics.setColor(255, 0, 0);
                                    }
                                    graphics.drawText(TextLayout.create("10,,+1"), ingredient.id, bounds[0] + 20, rowY, 17);
                                    int preference = ingredient.preferences[chef.groupIndex()];
                                    int iconY = rowY + 12;
                                    // Preferences below 2 use icon 48, all others icon 47, and
                                    // four copies are drawn 10 pixels apart.
                                    int icon = preference < 2 ? 48 : 47;
                                    int iconX = bounds[1] - 10 - 20 - 2 - 15;
                                    for (int mark = 0; mark < 4; mark++) {
                                        Game.iconSheet.drawAt(graphics, mark * 10 + iconX, iconY, icon, 11);
                                    }
                                }
                            }
                        }
                    }
                    TouchArea.setHandler(2, ButtonSkin.forStyle(2));
                } else {
                    drawOtherPanels(graphics);
                }
            } else if (ArrayUtil.isReady(this)) {
                // The nested conditionals settle on one heading per mode: 32 has two variants
                // depending on choice, and 31, 33 and 34 have one each.
                String facilityTitle = mode2 == 32 ? choice == 1 ? "\u8bbe\u65bd\u53d6\u5f97" : "\u65b0\u7684\u8bbe\u65bd" : "";
                String ingredientTitle = mode2 == 33 ? "\u65b0\u7684\u98df\u6750" : facilityTitle;
                String customerTitle = mode2 == 31 ? "\u65b0\u7684\u5ba2\u5c42" : ingredientTitle;
                String heading = mode2 == 34 ? "\u65b0\u7684\u6599\u7406" : customerTitle;
                Game.drawBanner(graphics, 200, 170, 0, heading);
                Game.drawFrameBox(graphics, 26, 54, 212, 199);
                int buttonIndex = ids[this.selectedIndex3];
                buttons[buttonIndex].frames[0].paint(graphics, 29.0F, 58.0F, buttons[buttonIndex].frameIndex, animFrame / 4 % 3);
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
                buttons[buttonIndex].drawAt(graphics, 60.0F, 136.0F, motion, animFrame % buttons[buttonIndex].frames[motion].frameCount());
                buttons[buttonIndex].drawAt(graphics, 180.0F, 136.0F, motion, animFrame % buttons[buttonIndex].frames[motion].frameCount());
                // the message area opens a little further each frame
                revealTicks++;
                int reveal = revealTicks * 3;
                int textHeight = reveal >= 49 ? 49 : reveal;
                if (mode2 == 32) {
                    buttons[buttonIndex].drawIcon(graphics, 120.0F, 98.0F, 1);
                    graphics.clipRect(84.0F, 66.0F, 72.0F, 64.0F);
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
                    Game.drawBuilding(graphics, assetBank, drawX, drawY, false, ArrayUtil.elementAt(assetBank.levels, 0), true);
                    graphics.restore();
                } else if (mode2 == 33) {
                    Game.frameArt.drawAt(graphics, 120.0F, 98.0F, 0, 1);
                    graphics.clipRect(84.0F, 66.0F, 72.0F, 64.0F);
                    int visibleCount = 0;
                    for (int index = 0; index < Game.recipes.length; index++) {
                        if (itemList.hasBonus(index) && Game.recipes[index].state == 1) {
                            visibleCount++;
                        }
                    }
                    // Qualifying recipes are drawn from the last index backwards. Each gets the x
                    // slot counted from the right and the y slot counted from the top, so the
                    // dishes form a diagonal inside the 94–146 by 81–110 box.
                    int recipeIndex = Game.recipes.length - 1;
                    int drawn = 0;
                    for (; recipeIndex >= 0; recipeIndex--) {
                        if (itemList.hasBonus(recipeIndex) && Game.recipes[recipeIndex].state != 0) {
                            int[] xBounds = Game.columnBounds(94, 146, 0, visibleCount - drawn - 1, visibleCount);
                            int dishX = xBounds[0] + (xBounds[1] - xBounds[0]) / 2;
                            int[] yBounds = Game.columnBounds(81, 110, 0, drawn, visibleCount);
                            int dishY = yBounds[0] + (yBounds[1] - yBounds[0]) / 2;
                            if (recipeIndex == 2) {
                                dishX += 2;
                            }
                            int[] dimensions = {2, 0};
                            int[][] layers = (int[][]) Array.newInstance(int.class, dimensions);
                            // Only the layer that the new ingredient belongs to gets its sprite.
                            // The other layer stays an empty array.
                            layers[itemList.layer] = new int[]{itemList.spriteId};
                            Game.drawDishLayered(graphics, dishX, dishY, recipeIndex, layers, true, -1, 0, true);
                            drawn++;
                        }
                    }
                    graphics.restore();
                } else if (mode2 == 34) {
                    Game.frameArt.drawAt(graphics, 120.0F, 98.0F, 0, 1);
                    Game.drawDishPlain(graphics, 120, 98, shop.iconId, null, true, 0, 0);
                } else if (mode2 == 31) {
                    buttons[buttonIndex].drawIcon(graphics, 120.0F, 98.0F, 1);
                    Game.drawPerson(graphics, 120, 129, 4, Game.frameOf(4, animFrame), chef.animSet);
                    Game.drawEmote(graphics, 120, 96, 11, 0);
                }
                graphics.clipRect(28.0F, 146.0F, 182.0F, textHeight);
                // The message text follows the same mode order as the heading. Mode 32 again has
                // variants for choice == 1 and for whether assetBank.canUpgrade(32) holds.
                String facilityText = mode2 == 32
                        ? choice == 1 ? format("<co=3c64c8><0></co>\n\u589e\u52a0\u4e86!!", assetBank.name)
                        : assetBank.canUpgrade(32) ? format("<co=3c64c8><0></co>\n\u80fd\u5efa\u7b51\u4e86!!", assetBank.name)
                        : format("\u65b0\u7684<co=3c64c8><0></co>\n\u80fd\u5efa\u7b51\u4e86!!", assetBank.name) : null;
                String ingredientText = mode2 == 33 ? format("\u65b0\u7684<co=3c64c8><0></co>\n\u80fd\u8d29\u5356\u4e86!!", itemList.id)
                        : facilityText;
                String dishText = mode2 == 34 ? format("\u65b0\u7684<co=3c64c8><0></co>\n\u80fd\u7528\u4e86!!", shop.key) : ingredientText;
                TextBox.draw(graphics, mode2 == 31 ? format("\u65b0\u7684<co=3c64c8><0></co>\u6851\n\u6210\u4e3a\u5ba2\u4eba\u4e86!!", chef.title)
                        : dishText, 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4, 34);
                graphics.restore();
                // The continue icon and touch area appear only once the message has fully opened.
                // revealTicks counts draw calls, so this delay depends on the frame rate, not on
                // wall time.
                if (revealTicks >= 17) {
                    Game.iconSheet.frames[27].paintSprite(graphics, 203.0F, 201.0F, Game.iconSheet.frameIndex);
                    TouchArea.activate(2);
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
            int itemCount = choices3.count;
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
            graphics.setPackedColor(Graphics.rgb(30, 30, 30));
            graphics.drawText(TextLayout.create("10,,+1"), food.name, frame[9] + (infoRight - frame[9]) / 2, infoY, 2);
            // In the list modes, scrollOffset serves as the page index into categoryIds. Category
            // 0 is the dish with its taste and price, 1 is attributes and group flavours, and 2 is
            // the ingredient list.
            int category = categoryIds[scrollOffset];
            if (category == 1) {
                graphics.setColor(60, 100, 200);
                graphics.drawText(TextLayout.create("10,,+1"), "\u76f8\u6027", 125.0F, infoY, 17);
                int[] maleBounds = Game.columnBounds(154, frame[7] - 10, 1, 0, 2);
                graphics.setColor(0, 0, 255);
                TextLayout maleFont = TextLayout.create("10,,+1");
                int maleLeft = maleBounds[0];
                graphics.drawText(maleFont, "\u7537\u6027", (maleBounds[1] - maleBounds[0]) / 2 + maleLeft, infoY, 2);
                int[] femaleBounds = Game.columnBounds(154, frame[7] - 10, 1, 1, 2);
                graphics.setColor(255, 0, 0);
                TextLayout femaleFont = TextLayout.create("10,,+1");
                int femaleLeft = femaleBounds[0];
                graphics.drawText(femaleFont, "\u5973\u6027", (femaleBounds[1] - femaleBounds[0]) / 2 + femaleLeft, infoY, 2);
            } else if (category == 0 && mode2 != 38) {
                graphics.setColor(60, 100, 200);
                graphics.drawText(TextLayout.create("10,,+1"), "\u5236\u4f5c\u65f6\u95f4", infoRight + 10 + 22, infoY, 17);
                Game.iconSheet.drawStrip(graphics, frame[7] - 1, infoY + 11, 42, food.cookTime, 68);
            }
            drawPager(graphics, frame, categoryIds.length, 1, 0, 131072);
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
                Game.frameArt.drawAt(graphics, dishX, dishY, 0, 0);
                Game.drawDish(graphics, dishX, dishY, food.baseId, food.ingredients, false, food.plate);
                if (food.isSpecial()) {
                    Game.iconSheet.drawIcon(graphics, dishX + 1, dishY + 1, 62);
                }
                int statsY = frame[6] + 9 + preview;
                int statsX = infoRight + 10;
                int tasteY = statsY + 3;
                graphics.setColor(60, 100, 200);
                graphics.drawString("\u7f8e\u5473\u5ea6", statsX, tasteY, 17);
                graphics.setColor(30, 30, 30);
                Game.drawNumber(graphics, 76, (long) food.taste, frame[7] - 10 - 12, tasteY, 0, 4);
                int tasteBarY = tasteY + 14;
                // The taste bar is scaled against 20 and the price bar against 4000. Values above
                // those limits are passed to drawBar unchanged.
                Game.drawBar(graphics, statsX - 1, tasteBarY, frame[7] - 10 - statsX + 2, food.taste, 20, 1);
                int priceY = tasteBarY + 24;
                graphics.setColor(60, 100, 200);
                graphics.drawString("\u4ef7\u683c", statsX, priceY, 17);
                Game.drawPrice(graphics, frame[7] - 10, priceY + 1, food.price(), 4, food.isSpecial() ? 39 : 80, true);
                Game.drawBar(graphics, statsX - 1, priceY + 14, frame[7] - 10 - statsX + 2, food.price(), 4000, 1);
            } else if (category == 1) {
                int slotY = frame[6] + 12 + preview;
                graphics.setPackedColor(ArrayUtil.DEFAULT_BORDER_COLOR);
                graphics.drawLine(120.0F, frame[6], 120.0F, infoBottom - 1);
                int iconX = frame[9] + 10;
                int attribute = 0;
                int attributeY = slotY;
                while (attribute < 4) {
                    Game.iconSheet.drawAt(graphics, iconX, attributeY - 2, 54, attribute);
                    graphics.setColor(60, 100, 200);
                    graphics.drawText(TextLayout.create("10,,+1"), Dish.attributeNames[attribute], iconX + 22, attributeY, 17);
                    int barX = iconX + 40;
                    Game.drawBar(graphics, barX, attributeY + 1, 95 - barX, food.attributeTotals[attribute],
                            food.attributeMax(attribute), 0);
                    Game.iconSheet.drawStrip(graphics, 115.0F, attributeY + 11, 78, food.attributeLevels[attribute], 68);
                    attribute++;
                    attributeY += 19;
                }
                int pair = 0;
                while (pair < DemographicTables.pairIndex.length) {
                    int[] pairGroups = DemographicTables.pairIndex[pair];
                    int ageGroup = pairGroups[0];
                    graphics.setPackedColor(Graphics.rgb(60, 100, 200));
                    graphics.drawText(TextLayout.create("10,,+1"), DemographicTables.ageLabels[ageGroup], 125.0F, slotY, 17);
                    for (int cell = 0; cell < pairGroups.length; cell++) {
                        int[] cellBounds = Game.columnBounds(154, frame[7] - 10, 1, cell, pairGroups.length);
                        int groupIndex = pairGroups[cell];
                        // In each demographic pair, the first cell gets the header colour and the
                        // rest get the plain cell colour.
                        if (cell == 0) {
                            graphics.setPackedColor(ArrayUtil.headerCellColor);
                        } else {
                            graphics.setPackedColor(ArrayUtil.cellColor);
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
                            Game.iconSheet.drawStrip(graphics, mark * spacing + startX, slotY, markIcon, 11, 2);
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
                graphics.setPackedColor(ArrayUtil.DEFAULT_BORDER_COLOR);
                graphics.drawLine(listX, headerY + 13, frame[7] - 10, headerY + 13);
                int rowY = headerY + 16;
                for (int group = 0; group < food.ingredients.length; group++) {
                    for (int slot = 0; slot < food.ingredients[group].length; slot++) {
                        // Empty slots (-1) are skipped without moving to the next row, so the
                        // listed ingredients stay packed together.
                        if (food.ingredients[group][slot] != -1) {
                            int iconX = listX + 12 + 12;
                            Customer ingredient = Game.customers[food.ingredients[group][slot]];
                            Game.drawIngredient(graphics, iconX - 1, rowY - 1, ingredient, food.baseId, true, group == 0 && slot == 0);
                            graphics.setColor(30, 30, 30);
                            // The first ingredient of the first group is the main ingredient. It
                            // is drawn in blue, flagged to drawIngredient, and is the only one
                            // that can show search points.
                            if (group == 0 && slot == 0) {
                                graphics.setColor(0, 0, 255);
                            }
                            graphics.drawText(TextLayout.create("10,,+1"), ingredient.id, iconX + 20, rowY, 17);
                            if (group == 0 && slot == 0 && food.hasSearchPoints()) {
                                graphics.drawText(TextLayout.create("10,,+1"), formatInt("<0>\u70b9", food.searchPoints),
                                        frame[7] - 40 - 3, rowY, 4);
                            }
                            rowY += 16;
                        }
                    }
                }
            }
            if (mode2 == 38) {
                graphics.setPackedColor(ArrayUtil.DEFAULT_BORDER_COLOR);
                graphics.drawLine(frame[9], infoBottom, frame[7] - 1, infoBottom);
                graphics.drawLine(frame[9], infoBottom + 18, frame[7] - 1, infoBottom + 18);
                graphics.drawLine(120.0F, infoBottom, 120.0F, infoBottom + 18);
                int rowY = infoBottom + 4;
                Customer customer = food.getMainItem();
                graphics.setColor(60, 100, 200);
                graphics.drawString("\u98df\u6750\u7b49\u7ea7", frame[9] + 15, rowY, 17);
                Game.iconSheet.drawStrip(graphics, 110.0F, rowY + 11, 42, customer.hardness, 68);
                graphics.setColor(60, 100, 200);
                graphics.drawString("\u5236\u4f5c\u65f6\u95f4", 130.0F, rowY, 17);
                // The threshold turns red when the current budget is below it. The development
                // cost turns red when Game.canAfford rejects it.
                if (budget < customer.threshold) {
                    graphics.setColor(255, 0, 0);
                } else {
                    graphics.setColor(30, 30, 30);
                }
                graphics.drawString(String.valueOf(customer.threshold), frame[7] - 15, rowY, 4);
                int costY = rowY + 18;
                graphics.setColor(60, 100, 200);
                graphics.drawString("\u5f00\u53d1\u8d39", 105.0F, costY, 4);
                int cost = customer.getCap();
                if (Game.canAfford(cost)) {
                    graphics.setColor(30, 30, 30);
                } else {
                    graphics.setColor(255, 0, 0);
                }
                graphics.drawString(formatYuan((long) cost), 171.0F, costY, 4);
            }
            if (mode2 == 24) {
                graphics.setPackedColor(ArrayUtil.DEFAULT_BORDER_COLOR);
                graphics.drawLine(frame[9], infoBottom, frame[7] - 1, infoBottom);
                graphics.setColor(30, 30, 30);
                graphics.drawRichText(format("\u5bf9<co=0,0,255><0></co>\u8fdb\u884c\u5f3a\u5316", food.getMainItem().id), 120.0F,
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
                    TouchArea.addKeyArea(graphics, 2, keepArea[0], keepArea[1], keepArea[2], keepArea[3], 131072);
                    graphics.setColor(255, 0, 0);
                    int[] deleteArea = layoutTextWithWidth(graphics, "\u5220\u9664", (frame[7] - 120) / 2 + 120, buttonY, 2,
                            cursor == 1, 10, cursor == 1, Graphics.rgb(255, 0, 0));
                    TouchArea.addKeyArea(graphics, 2, deleteArea[0], deleteArea[1], deleteArea[2], deleteArea[3], 131073);
                } else if (mode2 == 25) {
                    graphics.setColor(60, 100, 200);
                    if (player.registration != null) {
                        graphics.drawString(format("<0>\u6851\u7684\u70b9\u83dc", player.registration.getRecord().name), 120.0F,
                                buttonY, 2);
                    } else {
                        showSeasons = 1;
                    }
                    TouchArea.setHandler(2, ButtonSkin.forStyle(2));
                } else if (mode2 == 71) {
                    showSeasons = 1;
                    TouchArea.setHandler(2, ButtonSkin.forStyle(2));
                } else if (mode2 == 26) {
                    graphics.setColor(30, 30, 30);
                    int[] joinArea = layoutText(graphics, "\u53c2\u52a0", 120, buttonY, 2, true, 10, true);
                    TouchArea.addArea(graphics, 2, joinArea[0], joinArea[1], joinArea[2], joinArea[3]);
                } else if (mode2 == 24) {
                    int tutorialState = Game.getTutorialState();
                    graphics.setColor(30, 30, 30);
                    // Tutorial state 0 only greys the text. The touch area is still added on the
                    // next lines.
                    if (tutorialState == 0) {
                        graphics.setColor(128, 128, 128);
                    }
                    int[] useArea = layoutText(graphics, "\u6309\u51b3\u5b9a\u952e\u4f7f\u7528\u7269\u54c1", 120, buttonY, 2, true,
                            10, true);
                    TouchArea.addArea(graphics, 2, useArea[0], useArea[1], useArea[2], useArea[3]);
                } else if (mode2 == 38) {
                    graphics.setColor(30, 30, 30);
                    int[] nextArea = layoutText(graphics, "\u4e0b\u4e00\u9879", 120, buttonY, 2, true, 10, true);
                    TouchArea.addArea(graphics, 2, nextArea[0], nextArea[1], nextArea[2], nextArea[3]);
                } else if (mode2 == 30) {
                    graphics.setColor(30, 30, 30);
                    int[] deleteArea = layoutText(graphics, "\u5220\u9664", 120, buttonY, 2, true, 10, true);
                    TouchArea.addArea(graphics, 2, deleteArea[0], deleteArea[1], deleteArea[2], deleteArea[3]);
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
                    int seasonIcon = !food.seasons[season] ? season + 4 : season;
                    Game.iconSheet.drawAt(graphics, seasonX, seasonY - 4, 61, seasonIcon);
                    if (food.seasons[season]) {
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
    public static CookingScreen confirm(String message) {
        CookingScreen screen = createChoice(message, "\u786e\u8ba4\t\u53d6\u6d88");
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
        String[] parts = StringUtil.split(key != null ? app.lookup(text, key) : text, "\t");
        int parseInt = Integer.parseInt(parts[0]);
        // A portrait of -1 falls back to config value 9, and if that is also -1, portrait 0 is
        // used.
        if (parseInt == -1) {
            parseInt = app.config.values[9];
        }
        int portrait = parseInt == -1 ? 0 : parseInt;
        CookingScreen screen = new CookingScreen();
        screen.archiveKey = key;
        screen.mode2 = 0;
        screen.baseX = 0;
        screen.baseY = 0;
        screen.cursor = 0;
        screen.portraitId = portrait;
        screen.textMode = Integer.parseInt(parts[1]);
        screen.fields = new String[parts.length - 2];
        System.arraycopy(parts, 2, screen.fields, 0, parts.length - 2);
        screen.fieldIndex = 0;
        screen.messageBox = buildPanel(172, 60, 3000, Graphics.rgb(7, 7, 7), 4, screen.fields[screen.fieldIndex]);
        return screen;
    }

    /**
     * Wraps the cursor with the same rule wrapIndex applies to the editor columns.
     */
    private void moveCursor(int count, int visible) {
        cursor = wrapIndex(count, visible, cursor);
    }
}
