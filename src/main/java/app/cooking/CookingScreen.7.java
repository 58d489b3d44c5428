package app.cooking;

import app.data.Customer;
import app.data.Person;
import app.data.Recipe;

import game.unit.BattleUnit;
import game.unit.Dish;
import unit.ResultEntry;
import unit.Tile;

import app.field.PlayfieldView;

import core.Game;

import ralrarex.android.util.Batch;
import ralrarex.android.util.StringUtil;
import ralrarex.android.touch.ButtonSkin;
import ralrarex.android.anim.Interpolator;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Icon;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.TextWrap;

public final class CookingScreen extends GameForm {
    private int selectedIndex;
    public int mode;
    private int baseX;
    private int baseY;
    private int phase;
    private int choice;
    private int cursor;
    private int pageCount;
    private int stepCounter;
    private boolean bonusMode;
    private int frameCounter;
    private int animFrame;
    private int budget;
    private int rowHeight = 26;
    public Tile activeRecipe;
    private int bonus = 0;
    public Customer player;
    public int depth;
    private int[] ids;
    private int[][] choices;
    public int[] results;
    private int[][] ingredientSlots;
    private int[] activeSlots;
    private Icon[] buttons;
    public BattleUnit building;
    public Person chef;
    private boolean[] flags;
    public int completedFlag;
    public Batch resultBatch;
    private String message;
    private int[] counts;
    private int lastKey;
    private String[] entries;

    /**
     * Draws one frame of the screen for the current mode. Mode 60 also advances its own sequence
     * here, changing phase, counters, dish stats and player experience, so each call counts as one
     * animation step.
     */
    private void drawPage(Graphics gfx) {
        if (mode == 58) {
            if (phase == 0) {
                String title = game.persons[0].title;
                String caption = localize("<0> - \u5f97\u5206 -", title);
                int[] box = layoutSimple(gfx, 223, 206, caption, 8, 8, 8, 4);
                for (int slot = 0; slot < 4; slot++) {
                    // The four cards form a 2 by 2 grid: slot % 2 picks the column and slot / 2
                    // the row.
                    int[] seat = game.slotBounds(box[9] + 5, box[7] - 5, 0, slot % 2, 2);
                    int seatX = seat[0];
                    int slotX = (seat[1] - seat[0]) / 2 + seatX - 47;
                    int slotY;
                    if (slot / 2 == 0) {
                        slotY = box[6] + 10;
                    } else {
                        slotY = (box[6] + 10) + (box[11] - 20) / 2 + 5;
                    }
                    game.drawCard(gfx, slotX, slotY, 95, 64);
                    game.spriteSet.drawFrame(gfx, slotX, slotY, 35, slot);
                    if (results[slot] > 0) {
                        Object[] pair = (Object[]) resultBatch.items[slot];
                        Batch batch = (Batch) pair[0];
                        int[] scores = (int[]) pair[1];
                        int textY = slotY + 4 + 14;
                        gfx.setClip((float) (slotX + 4), (float) (slotY + 4), 87.0F, 56.0F);
                        if (batch.count == 0) {
                            gfx.setColor(255, 255, 255);
                            gfx.drawOutlined("\u65e0\u7ed3\u679c", slotX + 47, slotY + 32, Graphics.rgb(30, 30, 30), 34);
                        } else {
                            for (int k = 0; k < batch.count; k++) {
                                int[] cell = game.slotBounds(slotX + 3, (slotX + 95) - 6, 0, k, batch.count);
                                gfx.clipRect((float) cell[0], 0.0F, (float) (cell[1] - cell[0]), 240.0F);
                                if (slot == 0) {
                                    Dish dish = (Dish) batch.items[k];
                                    game.drawDish(gfx, cell[0] + (cell[1] - cell[0]) / 2, slotY + 32 + 5, dish.dishType, dish.slots, true, dish.variant);
                                } else if (slot == 3) {
                                    ResultEntry entry = (ResultEntry) batch.items[k];
                                    game.drawItemRow(gfx, entry.item, game.computeSlot(cell[0], textY, cell[1] - cell[0], 42, entry), true, entry.amount, true, null, null, entry.grade, animFrame);
                                } else if (slot == 2) {
                                    ResultEntry entry = (ResultEntry) batch.items[k];
                                    game.drawItemRow(gfx, entry.item, game.computeSlot(cell[0], textY, cell[1] - cell[0], 42, entry), true, entry.amount, true, null, null, entry.grade, animFrame);
                                } else if (slot == 1) {
                                    Person person = (Person) batch.items[k];
                                    game.drawActor(gfx, cell[0] + (cell[1] - cell[0]) / 2, (textY + 42) - 1, 83, game.frameFor(83, Game.atLeast(results[slot] - 1, 0)), person.rating);
                                }
                                if (results[slot] > 0) {
                                    int level = results[slot] - 1;
                                    int arrowY;
                                    // For the first four stages the score rises from 30 to 3
                                    // pixels below the card top; later stages only ease it by 2
                                    // pixels.
                                    if (level < 4) {
                                        arrowY = Interpolator.ease(slotY + 30, slotY + 3, 4, level, 50);
                                    } else {
                                        level -= 4;
                                        arrowY = Interpolator.ease(slotY + 3, slotY + 5, 1, level, -50);
                                    }
                                    int cellX = cell[0];
                                    // Centres the score and its trailing 10-pixel icon, taking 8
                                    // pixels per digit; a three-digit score is 34 pixels wide, so
                                    // it starts 17 pixels left of centre.
                                    int numX = cellX + (cell[1] - cell[0]) / 2 - (((String.valueOf(scores[k]).length() * 8) + 10) / 2);
                                    game.drawAmount(gfx, 47, scores[k], numX, arrowY + 1, 0);
                                    game.spriteSet.drawFrame(gfx, numX + (String.valueOf(scores[k]).length() * 8), arrowY, 62, 0);
                                }
                                gfx.restoreClip();
                                if (k == 1) {
                                    game.spriteSet.drawFrame(gfx, slotX, slotY, 35, 4);
                                }
                            }
                        }
                        gfx.resetClip();
                    }
                    int barTop;
                    if (results[slot] > 0) {
                        // The black bars covering an unrevealed card get 2 pixels thinner per
                        // stage: 4 at stage 0, 2 at stage 1, none from stage 2.
                        barTop = 4 - (results[slot] * 2);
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
                    game.spriteSet.drawFrame(gfx, slotX + 95 - 27, slotY + 64 - 16, 36, slot);
                    int rowY = slotY + 64 + 2;
                    game.drawGauge(gfx, slotX, rowY + 1, 63, choices[slot][0], 500, slot);
                    game.drawNumber(gfx, 44, choices[slot][0], slotX + 31, rowY + 2, -1, 2);
                    // From stage 3 the card shows the difference between the two values, using
                    // sprite 47 when it is zero or more and 48 with the absolute value when it is
                    // negative.
                    if (results[slot] >= 3) {
                        int diff = choices[slot][1] - choices[slot][2];
                        int stage = results[slot] - 3;
                        if (diff >= 0) {
                            rowY++;
                            game.drawLabel(gfx, 47, ";", diff, "", slotX + 63 + Interpolator.ease(-2, 0, 2, stage, 50), rowY);
                        } else if (diff < 0) {
                            rowY++;
                            game.drawLabel(gfx, 48, ";", -diff, "", slotX + 63 + Interpolator.ease(-2, 0, 2, stage, 50), rowY);
                        }
                    }
                }
                if (completedFlag == 1) {
                    game.screen.sprites[27].render(gfx, box[7] - 10, box[8] + 3, game.screen.images);
                    game.screen.sprites[27].release();
                }
                PlayfieldView.endFrame(2);
            } else if (phase == 1) {
                String title = game.persons[0].title;
                String caption = localize("<0> - \u7efc\u5408\u8bc4\u4ef7 -", title);
                int[] box = layoutSimple(gfx, 223, 206, caption, 8, 8, 8, 4);
                gfx.setColor(246, 254, 255);
                gfx.fillRect(box[9] + 4, box[6] + 4, box[10] - 9, box[11] - 9);
                gfx.setClip((float) (box[9] + 4), (float) (box[6] + 4), (float) (box[10] - 9), (float) (box[11] - 9));
                for (int slot = 0; slot < 6; slot++) {
                    game.spriteSet.drawSprite(gfx, box[9] + 4 + (slot * 34), box[8] - 4, 56);
                }
                gfx.resetClip();
                game.spriteSet.drawSprite(gfx, 120.0F, box[6] + 27, 58);
                gfx.setColorValue(Graphics.rgb(255, 255, 255));
                gfx.drawOutlined(game.stock.values[0], 120.0F, box[6] + 45, Graphics.rgb(60, 200, 100), 2);
                if (game.bestScore > 0) {
                    gfx.setColor(60, 60, 100);
                    gfx.drawText("\u6700\u9ad8", 95.0F, box[6] + 85, 4);
                    gfx.setColor(60, 60, 60);
                    gfx.drawText(localizeCount("<0>\u70b9", game.bestScore), 158.0F, box[6] + 85, 4);
                }
                game.spriteSet.drawSprite(gfx, 120.0F, box[6] + 102, 59);
                int rowY = box[6] + 108;
                gfx.setColorValue(Graphics.rgb(60, 100, 200));
                gfx.drawOutlined("\u5408\u8ba1", 95.0F, rowY, Graphics.rgb(255, 255, 255), 4);
                // The total is drawn only when it is not negative.
                if (results[0] >= 0) {
                    game.drawNumber(gfx, 75, results[0], 140, rowY - 2, 0, 4);
                }
                gfx.setColorValue(Graphics.rgb(30, 30, 30));
                gfx.drawText("\u70b9", 146.0F, rowY, 17);
                // The record sprite needs an existing best above zero that this total beats.
                if (game.bestScore > 0 && game.bestScore < results[0]) {
                    game.screen.drawSprite(gfx, 159.0F, rowY + 2, 2);
                }
                if (completedFlag == 1 && frameCounter + 1 < game.screen.sprites[68].frameCount()) {
                    game.screen.drawFrame(gfx, 124.0F, rowY + 3, 68, frameCounter + 1);
                }
                rowY += 30;
                for (int slot = 0; slot < 5; slot++) {
                    int slotX = (slot * 20) + 70 + 2;
                    game.spriteSet.drawSprite(gfx, slotX + 8, rowY + 12, 57);
                    game.screen.drawFrame(gfx, slotX, rowY, 74, 0);
                }
                if (completedFlag > 0) {
                    // tierBounds[0] counts half-slots: slot s is full when 2s < limit and half
                    // when limit is 2s + 1. For example a limit of 7 fills slots 0 to 2, half
                    // fills slot 3 and leaves slot 4 empty.
                    int[] tierBounds = Game.tiers[results[2]];
                    int[] targetBounds = Game.tiers[game.targetLevel];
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
                                game.screen.drawFrame(gfx, slotX, slotY, 74, state);
                                if (back >= 3) {
                                    int[] frame = game.screen.sprites[74].frameBounds(state, 0);
                                    // The shine sweeps 2 pixels per frame in a 40-frame cycle
                                    // starting 15 pixels left; for example at frameCounter 10 the
                                    // offset is 5 and the drawn width is 2. It is clamped to the
                                    // frame width and skipped when nothing is left.
                                    int offset = ((frameCounter % 40) * 2) - 15;
                                    int clamped = Game.clamp(offset + 2, 0, frame[4] - 1);
                                    if (offset < 0) {
                                        offset = 0;
                                    }
                                    int width = clamped - offset;
                                    if (width > 0) {
                                        gfx.setTint(1, 255, 255);
                                        gfx.drawImage(game.screen.images[frame[1]], frame[6] + slotX + offset, frame[7] + rowY, frame[2] + offset, frame[3], width, frame[5]);
                                        gfx.setTint(0, 255, 0);
                                    }
                                    // Slots at or past the target tier blink a marker on and off
                                    // every 10 frames, only while hints remain.
                                    if (targetBounds[0] <= slot * 2 && (frameCounter / 10) % 2 == 0 && game.hintCount > 0) {
                                        game.screen.drawSprite(gfx, slotX - 1, (rowY - 8) + 31, 20);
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
                game.screen.drawFrame(gfx, box[9] + 27, (box[6] + 70) + bob, 84, bob + 0);
                game.screen.drawFrame(gfx, box[9] + 179, (box[6] + 70) + bob, 84, bob + 2);
                game.screen.drawFrame(gfx, box[9] + 24, (box[6] + 120) + bob, 84, bob + 4);
                game.screen.drawFrame(gfx, box[9] + 182, (box[6] + 120) + bob, 84, bob + 6);
                int spin = 0;
                if (completedFlag > 0) {
                    spin = (frameCounter + 15) % game.spriteSet.sprites[28].frameCount();
                }
                game.spriteSet.drawFrame(gfx, box[7] - 16, box[8] - 10, 28, spin);
                game.spriteSet.drawFrame(gfx, box[9] + 20, box[8] - 10, 28, spin);
                stepCounter++;
                if (completedFlag > 0) {
                    game.screen.sprites[27].render(gfx, box[7] - 10, box[8] + 3, game.screen.images);
                    game.screen.sprites[27].release();
                }
                PlayfieldView.endFrame(2);
            } else if (phase == 2) {
                String title = game.persons[0].title;
                String caption = localize("<0> - \u8be6\u7ec6\u8bf4\u660e -", title);
                int[] box = layoutSimple(gfx, 223, 206, caption, 8, 8, 24, 0);
                int x0 = box[9] + 10;
                int y = box[6];
                game.spriteSet.drawSprite(gfx, box[9], box[6], 60);
                int index = 0;
                while (index < resultBatch.count) {
                    int rowTop = y + 6;
                    int innerX = (x0 + 22) + 10;
                    Object[] pair = (Object[]) resultBatch.items[index];
                    Batch batch = (Batch) pair[0];
                    int[] scores = (int[]) pair[1];
                    int textColor = Graphics.rgb(30, 30, 30);
                    if (batch.count == 0) {
                        gfx.setColor(255, 255, 255);
                        gfx.drawOutlined("\u65e0\u7ed3\u679c", ((((box[7] - 10) - innerX) / 2) + innerX) - 25, rowTop + 14, Graphics.rgb(30, 30, 30), 34);
                    } else if (index == 0) {
                        Dish dish = (Dish) batch.items[0];
                        game.spriteSet.drawFrame(gfx, innerX + 8, rowTop + 8, 9, dish.variant);
                        game.drawDishIcon(gfx, innerX + 8, rowTop + 8, dish.dishType, dish.slots, true);
                        gfx.setColorValue(textColor);
                        gfx.drawText(dish.name, innerX + 20, rowTop, 17);
                        gfx.setColorValue(textColor);
                        gfx.drawText(localizeCount("<0>\u70b9", scores[0]), box[7] - 8, rowTop, 4);
                        int detailY = rowTop + 16;
                        for (int n2 = 0; n2 < dish.levels.length; n2++) {
                            int[] seat = game.slotBounds(innerX, box[7] - 8, 5, n2, dish.levels.length);
                            game.screen.drawFrame(gfx, seat[0], detailY - 3, 54, n2);
                            gfx.setColorValue(textColor);
                            // scores[0] is the dish total drawn above, so per-level scores start
                            // at index 1.
                            gfx.drawText(String.valueOf(scores[n2 + 1]), seat[1], detailY + 1, 4);
                        }
                    } else if (index == 1) {
                        for (int k = 0; k < batch.count; k++) {
                            Person person = (Person) batch.items[k];
                            gfx.setColorValue(textColor);
                            gfx.drawText(person.name, innerX, rowTop, 17);
                            gfx.setColorValue(textColor);
                            gfx.drawText(localizeCount("<0>\u70b9", scores[k]), box[7] - 8, rowTop, 4);
                            rowTop += 16;
                        }
                    } else {
                        for (int k = 0; k < batch.count; k++) {
                            ResultEntry entry = (ResultEntry) batch.items[k];
                            gfx.setColorValue(textColor);
                            gfx.drawText(entry.item.name, innerX, rowTop, 17);
                            gfx.setColorValue(textColor);
                            gfx.drawText(localizeCount("<0>\u70b9", scores[k]), box[7] - 8, rowTop, 4);
                            rowTop += 16;
                        }
                    }
                    // Rows are 41 pixels high; the area id tags the touched row with 0x20000 plus
                    // its index.
                    PlayfieldView.addArea(gfx, 3, 0 - gfx.getOffsetY(), y, this.view.getHeight() - gfx.getOffsetY(), 41, 0x20000 | index);
                    if (cursor == index) {
                        game.screen.drawSprite(gfx, box[7], y + 16, 6);
                    }
                    index++;
                    y += 41;
                }
                int textTop = computeHeight(box[8]) + 4;
                game.screen.drawFrame(gfx, box[7] - 12, (box[6] - 5) - ((animFrame / 8) % 2), 1, 0);
                game.screen.drawFrame(gfx, box[7] - 12, (box[8] + 7) + ((animFrame / 8) % 2), 1, 2);
                gfx.setColor(30, 30, 30);
                // Cursor value 4 stands for this button rather than a row.
                int[] button = layoutText(gfx, "\u4e86\u89e3", 120, textTop, 2, cursor == 4, 5, cursor == 4);
                PlayfieldView.addAreaSkinned(gfx, 2, button[0], button[1], button[2], button[3], 131076, ButtonSkin.forState(256));
            }
        } else if (mode == 59) {
            String caption = "\u9009\u62e9\u5bff\u53f8\u79cd\u7c7b";
            int[] box = layoutList(gfx, 218, 164, caption, 8, 24, 21, 4, selectedIndex, choices.length);
            int titleY = adjustSlot(box[6]);
            // choices[selectedIndex][0] is a recipe index and choices[selectedIndex][1] the count
            // shown on the button.
            Recipe recipe = game.recipes[choices[selectedIndex][0]];
            gfx.setColor(30, 30, 30);
            gfx.drawText(recipe.name, 120.0F, titleY, 2);
            int left = box[9] + 5;
            int top = box[6] + 5;
            game.cardFrame.draw(gfx, left, top, 0, 0);
            game.drawDishImage(gfx, left, top, recipe.image, (int[][]) null);
            int textX = left + 78 + 5;
            TextWrap.drawWrapped(textStyle("10,,+1"), gfx, recipe.description, textX, top + 6, (box[7] - 5) - textX, 61.0F, Graphics.rgb(60, 100, 200), 4, 34);
            game.cardFrame.draw(gfx, left, top, 0, 0);
            game.drawDishImage(gfx, left, top, recipe.image, (int[][]) null);
            int descY = box[8] - 18;
            gfx.setColor(30, 30, 30);
            String text;
            if (recipe.seasoningCount == 0) {
                text = localizeCount("\u914d\u83dc <co=60,100,200><0>\u4e2a</co>\u5f00\u53d1", recipe.sideCount);
            } else {
                // Two values go to localize as one tab-separated string, matching placeholders 0
                // and 1.
                text = localize("\u914d\u83dc <co=60,100,200><0>\u4e2a</co>\u548c\u4f50\u6599 <co=60,100,200><1>\u56de</co> \u5f00\u53d1", recipe.sideCount + "\t" + recipe.seasoningCount);
            }
            gfx.drawMarkup(textStyle("10,,+1"), text, 120.0F, descY, 2);
            int baseLine = computeHeight(box[8]);
            gfx.setColorValue(Graphics.rgb(30, 30, 30));
            layoutText(gfx, localizeCount("\u9009\u62e9\u5bff\u53f8(<0>\u79cd)", choices[selectedIndex][1]), 120, baseLine, 2, true, 10, true);
            PlayfieldView.addKey(2, ButtonSkin.forState(2));
        } else if (mode == 60) {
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
            int[] box = layoutSimple(gfx, 205, 186, localize("<0> \u9009\u62e9", player.name), 8, 8, headerH, 4);
            int idx = counts[selectedIndex];
            // vertical offsets for the level-up bounce of a stat marker
            int[] offsets = new int[]{6, 8, 9, 10, 10, 9, 8, 6, 3, 0};
            Dish dish = game.activeDish;
            gfx.setColor(30, 30, 30);
            int portraitY = box[6] + 1 + 4;
            buttons[idx].drawSprite(gfx, 31.0F, portraitY, 0);
            int panelY = box[6] + 1 + 4;
            gfx.setClip(32.0F, panelY + 1, 177.0F, 78.0F);
            int actorId = results[0];
            int baseRow = panelY + 79;
            int slotRow = baseRow - 34;
            if (bonusMode) {
                // results[0] is the main actor; each later entry is drawn 15 pixels further left
                // and 1 pixel lower.
                for (int k = 1; k < results.length; k++) {
                    game.drawActor(gfx, -35 - ((k - 1) * 15) + 120, (k - 1) + (panelY + 79 - 2), 51, 2, results[k]);
                }
                game.drawActor(gfx, 120, panelY + 79, 7, 0, actorId);
                String label = describeResult(game.activeDish, pageCount);
                int textBase = panelY + 79 - 50;
                game.spriteSet.drawSprite(gfx, 120.0F, (textBase + 18) + 3, 65);
                gfx.setColor(60, 100, 200);
                gfx.drawText(label, 120.0F, textBase + 9 + 1, 34);
                gfx.resetClip();
                int buttonY = baseRow + 12;
                gfx.setColorValue(Game.colorDark);
                gfx.fillRoundRect(90.0F, buttonY - 5, 60.0F, 20.0F);
                game.screen.drawFrame(gfx, 94.0F, buttonY - 2, 79, 0);
                drawIcon(gfx, 145, buttonY, pageCount);
                PlayfieldView.addSpriteButton(gfx, 23, 77, buttonY + 5, game.screen.sprites[1], 3, 16, ButtonSkin.create().withPadding(30, 15, 25, 25));
                PlayfieldView.addSpriteButton(gfx, 23, 160, buttonY + 5, game.screen.sprites[1], 1, 18, ButtonSkin.create().withPadding(15, 30, 25, 25));
                gfx.setColor(60, 100, 200);
                gfx.drawText("\u9644\u52a0\u5bff\u53f8\u5e01", 120.0F, buttonY + 20, 2);
                int cy = computeHeight(box[8]);
                gfx.setColor(30, 30, 30);
                int[] button = layoutText(gfx, "\u641c\u7d22\u5f00\u59cb", 120, cy, 2, true, 10, false);
                PlayfieldView.addButton(gfx, 2, button[0], button[1], button[2], button[3]);
            } else {
                // Runs once after a child screen was pushed during the drain: gain is stats * rate
                // / 100 minus what the dish already received, for example 80 * 50 / 100 - 30 = 10.
                // Clearing child keeps it from being added again.
                if (child != null) {
                    for (int k = 0; k < 4; k++) {
                        int gain = ((player.stats[k] * dish.rates[0][0]) / 100) - dish.gains[0][0][k];
                        if (gain > 0) {
                            ingredientSlots[k][0] += gain;
                            int[] cell = ingredientSlots[k];
                            cell[1] += gain;
                            ingredientSlots[k][2] = 0;
                        }
                    }
                    child = null;
                }
                int shade = 51;
                if (phase == 0) {
                    if (frameCounter < 16) {
                        game.drawActorAt(gfx, 120, panelY + 79, 82, frameCounter / 4 % 2, actorId, 0);
                    } else if (frameCounter < 20) {
                        game.drawActorAt(gfx, 120, panelY + 79, 51, 2, actorId, 0);
                    } else {
                        game.drawActorAt(gfx, 120, panelY + 79, 50, 2, actorId, 0);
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
                        game.drawActorTinted(gfx, 120, panelY + 79, 50, 2, actorId, 0, tint);
                    } else if (frameCounter < 60) {
                        game.drawActor(gfx, 120, baseRow, 50, 0, actorId);
                    } else if (frameCounter < 62) {
                        game.drawActor(gfx, 120, baseRow, 51, 1, actorId);
                    } else {
                        game.drawActorFull(gfx, 120, baseRow, 83, 1, actorId, 0, -1, 0);
                    }
                    if (5 <= frameCounter && frameCounter <= 25) {
                        game.drawEffect(gfx, 120, slotRow, 25, 0);
                    }
                    if (40 <= frameCounter && frameCounter <= 60) {
                        game.drawEffect(gfx, 120, slotRow, 26, 0);
                    }
                    int knobY = baseRow - 55;
                    int bobY;
                    // Between frames 62 and 71 the knobs rise 25 pixels and the two side knobs
                    // spread 50 pixels out; at 72 the phase ends.
                    if (62 <= frameCounter && frameCounter < 72) {
                        bobY = Interpolator.ease(baseRow - 30, knobY, 8, frameCounter - 62, 25);
                        game.spriteSet.drawFrame(gfx, 120.0F, bobY, 61, 0);
                        game.spriteSet.drawFrame(gfx, 120 - Interpolator.ease(0, 50, 8, frameCounter - 62, 25), bobY, 61, 0);
                        game.screen.drawFrame(gfx, Interpolator.ease(0, 50, 8, frameCounter - 62, 25) + 120 - 7, bobY - 7, 79, 0);
                    }
                    if (72 <= frameCounter) {
                        // Entering phase 2 builds fresh state: five rows of ingredientSlots (four
                        // stats and experience), each holding pending, shown and slide-in values,
                        // and activeSlots at -1, meaning no marker is bouncing.
                        frameCounter = 0;
                        phase = 2;
                        budget = 0;
                        choices = computeCandidateStats(game.activeDish, pageCount);
                        ingredientSlots = new int[5][3];
                        cursor = 0;
                        stepCounter = 0;
                        activeSlots = new int[4];
                        Game.fill(activeSlots, -1);
                    }
                } else if (phase == 2) {
                    game.drawActorFull(gfx, 120, baseRow, 83, 1, actorId, 0, -1, 0);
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
                                    game.screen.drawFrame(gfx, colX - 7, knobY - 7, 79, 0);
                                } else {
                                    game.spriteSet.drawFrame(gfx, colX, knobY, 61, special);
                                }
                            }
                        } else {
                            int textY = (knobY + 2) - 10;
                            if (col == cursor) {
                                // The revealed value rises from the knob by stepCounter - 3
                                // pixels, capped at 10, so it settles 10 pixels up like the
                                // columns already done.
                                textY = (knobY + 2) - Game.atMost(stepCounter - 3, 10);
                            }
                            if (col == 0 || col == 2 && choices[2][1] > 0) {
                                if (col == 0) {
                                    game.drawNumber(gfx, 47, choices[0][0], (colX + 3) - 1, textY - 5, 0, 4);
                                } else {
                                    game.drawLabelFull(gfx, 47, ";", choices[0][1], "", (colX + 3) - 1, textY - 5, 0, 4);
                                }
                                game.spriteSet.drawOverlay(gfx, colX + 3 + 1, textY - 6, 62, 0);
                            } else {
                                if (col == 1) {
                                    game.drawNumber(gfx, 82, choices[1][0], colX - 1, textY - 5, 0, 4);
                                } else {
                                    game.drawNumber(gfx, 82, choices[1][1], colX - 1, textY - 5, 0, 4);
                                }
                                game.spriteSet.drawOverlay(gfx, colX + 1, textY - 1, 63, 0);
                            }
                        }
                        // The flash plays once per column, from step 0 until sprite 68 runs out of
                        // frames.
                        if (cursor == col && stepCounter < game.screen.sprites[68].frameCount()) {
                            game.screen.drawFrame(gfx, colX, knobY, 68, stepCounter);
                        }
                    }
                    stepCounter++;
                    // Step 2 queues the amounts for the current column: columns 0 and 2 queue stat
                    // gains or experience, and column 1 queues experience only.
                    if (stepCounter == 2) {
                        int[] slotsA = dish.gains[0][0];
                        if (cursor == 0) {
                            int amount = choices[2][0];
                            int[] probs = dish.rates[0];
                            // This changes the dish's rate array itself, so the raised rate stays
                            // on the dish after this screen.
                            probs[0] += amount;
                            for (int k = 0; k < 4; k++) {
                                // The delta is the target gain minus what is already applied
                                // (slotsA), so only the difference is queued; stats whose target
                                // is not above the applied amount get nothing.
                                int delta = ((player.stats[k] * dish.rates[0][0]) / 100) - slotsA[k];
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
                            if (amount != 0 && player.level >= 30) {
                                stepCounter = 35;
                            }
                        } else if (cursor == 2) {
                            if (choices[2][1] != 0) {
                                int amount = choices[2][1];
                                int[] probs = dish.rates[0];
                                probs[0] += amount;
                                for (int k = 0; k < 4; k++) {
                                    int delta = ((player.stats[k] * dish.rates[0][0]) / 100) - slotsA[k];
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
                        game.playSound(12);
                        shade = 51;
                    } else if (stepCounter == 30) {
                        // apply pending gains one unit per frame; hold this step until all are applied
                        int[] slotsA = dish.gains[0][0];
                        boolean idle = true;
                        for (int k = 0; k < 4; k++) {
                            if (ingredientSlots[k][0] != 0) {
                                // Each frame moves a pending amount one unit toward zero; for
                                // example a pending 3 takes three frames, and a pending -2 takes
                                // two.
                                int step = Game.clamp(ingredientSlots[k][0], -1, 1);
                                ingredientSlots[k][0] -= step;
                                if (step < 0) {
                                    slotsA[k] += step;
                                    int[] levels = dish.progress;
                                    levels[k] += step;
                                    // Progress that drops below zero takes a level back and
                                    // refills progress to progressMax(k) - 1; at level 1 or below
                                    // it is floored at zero instead, so levels never go under 1.
                                    if (dish.progress[k] < 0) {
                                        if (dish.levels[k] <= 1) {
                                            dish.progress[k] = 0;
                                            slotsA[k] = 0;
                                        } else {
                                            dish.levels[k]--;
                                            dish.progress[k] = dish.progressMax(k) - 1;
                                            if (Dish.isPrimaryStat(k)) {
                                                dish.primaryLevel = Game.atLeast(dish.primaryLevel - 1, 1);
                                            } else {
                                                dish.secondaryLevel = Game.atLeast(dish.secondaryLevel - 1, 1);
                                            }
                                        }
                                    }
                                } else if (step > 0 && dish.levels[k] < 30) {
                                    slotsA[k] += step;
                                    int[] levels = dish.progress;
                                    levels[k] += step;
                                    // Reaching progressMax levels the stat up, restarts its
                                    // progress and sets activeSlots[k] to 0, which starts the
                                    // ten-frame marker bounce drawn below.
                                    if (dish.progress[k] >= dish.progressMax(k)) {
                                        dish.levels[k]++;
                                        dish.progress[k] = 0;
                                        activeSlots[k] = 0;
                                        if (Dish.isPrimaryStat(k)) {
                                            dish.primaryLevel++;
                                        } else {
                                            dish.secondaryLevel++;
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
                            if (player.level < 30) {
                                int step = Game.clamp(ingredientSlots[k][0], -1, 1);
                                ingredientSlots[k][0] -= step;
                                player.exp += step;
                                // Crossing the threshold resets exp to 0 and pushes a mode 54
                                // screen; while child is set, the block at the start of this
                                // branch adds the extra gain on the next frame.
                                if (player.exp >= player.nextThreshold()) {
                                    player.exp = 0;
                                    child = new CookingScreen(54);
                                    child.player = this.player;
                                    push(child);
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
                        Game.clearRows(ingredientSlots, 0);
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
                        game.drawActor(gfx, 120, panelY + 79, 83, game.frameFor(83, frameCounter), actorId);
                        game.drawEffect(gfx, 120, slotRow, 19, 0);
                        shade = 82;
                    } else if (score < 40) {
                        game.drawActor(gfx, 120, panelY + 79, 84, game.frameFor(84, frameCounter), actorId);
                        game.drawEffect(gfx, 120, slotRow, 27, 0);
                        shade = 84;
                    } else {
                        shade = 82;
                        game.drawActor(gfx, 120, panelY + 79, 7, 0, actorId);
                        game.drawEffect(gfx, 120, slotRow, 37, 0);
                    }
                }
                int frameIdx = game.frameFor(shade, frameCounter);
                // Shades 51 and 50 always use frame 2 rather than following frameCounter.
                if (shade == 51 || shade == 50) {
                    frameIdx = 2;
                }
                for (int k = 1; k < results.length; k++) {
                    game.drawActor(gfx, -35 - ((k - 1) * 15) + 120, (k - 1) + (panelY + 79 - 2), shade, frameIdx, results[k]);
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
                            int[] bounds = game.slotBounds(box[9] + 10, (box[7] - 10), 5, k, 4);
                            game.screen.drawSpriteFrame(gfx, bounds[0], rowsY - 2, 54, k, 64);
                            int leftX = bounds[0];
                            int rightX = bounds[1];
                            game.drawGauge(gfx, leftX, rowsY, rightX - leftX, dish.progress[k], dish.progressMax(k) - 1, 0);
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
                            game.screen.drawSpriteFrame(gfx, rightX - 1, markY, 78, dish.levels[k], 68);
                            // Column 1 is the amount shown beside the gauge and column 2 counts
                            // frames for its slide-in, which eases it 10 pixels over 5 frames.
                            if (ingredientSlots != null && ingredientSlots[k][1] != 0) {
                                game.drawLabelFull(gfx, 47, ";", ingredientSlots[k][1], "", bounds[1] + Interpolator.ease(-10, 0, 5, ingredientSlots[k][2], 50), rowsY + 13, 0, 4);
                                ingredientSlots[k][2]++;
                            }
                        }
                    }
                }
                if (slotTop != 0) {
                    int infoY = box[8] - 18;
                    Font font = gfx.getFont();
                    String header = localize("<0>\u719f\u7ec3\u5ea6", player.name);
                    int savedSize = font.getSize();
                    // The font is set to size 10 only to measure the header as drawn with the
                    // "10,,+1" style, then set back so other text keeps its size.
                    if (!isCompact()) {
                        font.setSize(10);
                    }
                    float textW = font.measure(header);
                    font.setSize(savedSize);
                    gfx.setColor(60, 100, 200);
                    gfx.drawStyled(textStyle("10,,+1"), header, box[9] + 10, infoY, 17);
                    float barX = 5.0F + ((box[9] + 10) + textW);
                    float barW = (box[7] - 30) - barX;
                    game.drawGauge(gfx, (int) barX, infoY + 1, (int) barW, player.exp, player.nextThreshold() - 1, 2);
                    gfx.setColor(30, 30, 30);
                    game.drawNumber(gfx, 82, player.exp, box[7] - 10, infoY, 0, 4);
                    if (ingredientSlots != null && ingredientSlots[ingredientSlots.length - 1][1] != 0) {
                        int k = ingredientSlots.length - 1;
                        game.drawLabelFull(gfx, 47, ";", (long) ingredientSlots[k][1], "", Interpolator.ease(-10, 0, 5, ingredientSlots[k][2], 50) + (box[7] - 10), infoY + 13, 0, 4);
                        ingredientSlots[k][2]++;
                    }
                }
                if (phase == 3 && slotTop == 0) {
                    int titleY2 = box[8] - 18;
                    gfx.setColor(60, 100, 200);
                    gfx.drawText("\u641c\u7d22\u8bc4\u4ef7", 120.0F, titleY2, 4);
                    game.drawNumber(gfx, 47, choices[0][2], 160, titleY2 + 1, 0, 4);
                    game.spriteSet.drawOverlay(gfx, 161.0F, titleY2 + 0, 62, 0);
                }
                if (player.isMastered()) {
                    game.screen.drawSprite(gfx, box[9] - 6, box[8] - 18 - 2, 62);
                }
                int cy = computeHeight(box[8]);
                gfx.setColor(30, 30, 30);
                if (phase == 3 && slotTop == 0) {
                    int score = choices[0][2];
                    // Checks run from the highest score down; since the first match wins, a new
                    // band must go in order.
                    if (score >= 120) {
                        gfx.drawText(localize("\u68a6\u5e7b\u7684<0>\u83b7\u5f97!!", player.name), 120.0F, cy, 2);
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
                    game.screen.sprites[27].release();
                    game.screen.sprites[27].render(gfx, box[7] - 5, box[2] - 5, game.screen.images);
                }
                PlayfieldView.endFrame(2);
            }
        } else if (mode == 61) {
            Dish dish = game.activeDish;
            int[] box = layoutSimple(gfx, 218, 186, "\u8ffd\u52a0\u98df\u6750", 8, 8, 21, 4);
            int x0 = box[9] + 10;
            int budgetCost = game.sumCosts(game.costs);
            int totalValue = dish.cookValue;
            int totalCost = 0;
            for (int k = 0; k < results.length; k++) {
                // Each entry packs group * 100 + item; for example 102 is group 1, item 2. A value
                // of -1 in choices marks an empty slot, which adds no cost.
                int group = results[k] / 100;
                int item = results[k] % 100;
                if (choices[group][item] != -1) {
                    Customer entry = game.customers[choices[group][item]];
                    totalValue += entry.cookCost;
                    totalCost += entry.devCost();
                }
            }
            int panelX = x0 + 80;
            int panelBottom = box[8] - 57;
            gfx.setColorValue(Game.colorDark);
            gfx.drawLine(panelX, box[6], panelX, panelBottom - 1);
            gfx.drawLine(box[9], panelBottom, box[7] - 1, panelBottom);
            int boxLeft = box[9];
            // Centres the 78-pixel-wide card in the left panel.
            int boxX = (((panelX - box[9]) / 2) + boxLeft) - 39 + 1;
            int boxY = box[6] + ((panelBottom - box[6]) / 2) - 35 + 1;
            game.cardFrame.draw(gfx, boxX, boxY, 0, 0);
            game.drawDish(gfx, boxX, boxY, dish.dishType, choices, false, dish.variant);
            if (dish.isMarked()) {
                game.screen.drawSprite(gfx, boxX + 1, boxY + 1, 62);
            }
            int nameX = boxX + 88;
            int nameY = box[6] + 9;
            gfx.setColor(30, 30, 30);
            gfx.drawText(dish.getBase().name, ((((box[7] - 10) - nameX) / 2) + nameX), nameY, 2);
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
            gfx.drawText("/" + padNumber(budgetCost, 3), box[7] - 10, statY, 4);
            statY += 19;
            gfx.setColor(60, 100, 200);
            gfx.drawText("\u5f00\u53d1\u8d39", nameX, statY, 17);
            if (game.canAfford(totalCost)) {
                gfx.setColor(30, 30, 30);
            } else {
                gfx.setColor(255, 0, 0);
            }
            if (totalCost == 0) {
                gfx.drawText("--", box[7] - 10, statY, 4);
            } else {
                gfx.drawText(formatMoney((long) totalCost), box[7] - 10, statY, 4);
            }
            int rowY = panelBottom + 4;
            gfx.setColorValue(Game.colorDark);
            int row = 0;
            while (row < results.length) {
                int group = results[row] / 100;
                int item = results[row] % 100;
                if (cursor == row) {
                    gfx.setColorValue(Game.colorSelect);
                    gfx.fillArea((box[9] + 30) - 1, rowY - 1, (box[7] - 10) + 1, rowY + 12 + 1);
                }
                PlayfieldView.addAreaSkinned(gfx, 3, (box[9] + 30) - 1, rowY - 1, (box[7] - 10) - (box[9] + 30) + 2, 14, 0x20000 | row, ButtonSkin.forState(4).withPadding(30, 30, 10, 10));
                if (choices[group][item] == -1) {
                    game.screen.drawFrame(gfx, box[9] + 10, rowY, 50, 0);
                    gfx.setColorValue(cursor == row ? Game.colorAccent : Graphics.rgb(60, 100, 200));
                    String prompt;
                    if (group == 0) {
                        prompt = "\u5bff\u53f8\u914d\u83dc\u8ffd\u52a0";
                    } else {
                        prompt = "\u9876\u90e8\u4f50\u6599\u8ffd\u52a0";
                    }
                    gfx.drawText(prompt, box[9] + 30, rowY, 17);
                } else {
                    Customer customer = game.customers[choices[group][item]];
                    game.drawCustomerRow(gfx, box[9] + 10, rowY, customer, dish.dishType, true);
                    gfx.setColorValue(cursor == row ? Game.colorAccent : Graphics.rgb(30, 30, 30));
                    gfx.drawText(customer.name, box[9] + 30, rowY, 17);
                    if (customer.kind == 0) {
                        game.screen.drawSpriteFrame(gfx, box[7] - 39, rowY + 11, 42, customer.rank, 68);
                    }
                    gfx.drawText(String.valueOf(customer.cookCost), box[7] - 15, rowY, 4);
                }
                if (cursor == row) {
                    game.screen.drawSprite(gfx, box[7] - 5, rowY + 6, 6);
                }
                row++;
                rowY += 17;
            }
            int cy = computeHeight(box[8]);
            gfx.setColor(30, 30, 30);
            // The continue button is greyed when over budget or when the development cost cannot
            // be paid.
            if (totalValue > budgetCost || !game.canAfford(totalCost)) {
                gfx.setColor(128, 128, 128);
            }
            // Cursor equal to results.length selects this button, one past the last row.
            int[] button = layoutText(gfx, "\u7ee7\u7eed\u5f00\u53d1", 120, cy, 2, cursor == results.length, 10, cursor == results.length);
            PlayfieldView.addArea(gfx, 2, button[0], button[1], button[2], button[3], results.length | 0x20000);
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
            if (input.isPressed(131072)) {
                column--;
                // Adding columns before the modulo keeps the result non-negative, since Java's %
                // keeps the sign; column 0 moving left becomes columns - 1.
                column = (column + columns) % columns;
            } else if (input.isPressed(524288)) {
                column++;
                column %= columns;
            } else if (input.isPressed(65536)) {
                // Adding total keeps the wrap non-negative; with a total of 6 and 2 columns,
                // moving up from 1 gives 5.
                cursor = (cursor - columns + total) % total;
            } else if (input.isPressed(262144)) {
                cursor = (cursor + columns) % total;
            }
            // Rebuilds the cursor from the row and the possibly changed column, so moving left or
            // right never changes row.
            cursor = column + cursor / columns * columns;
        }
        scrollToCursor(count, columns);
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
}
