package app.cooking;

import app.data.Contest;
import app.data.GameEntity;
import app.render.Layers;
import app.util.ArrayUtil;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Grid;
import game.unit.Tile;

import java.lang.reflect.Array;
import ralrarex.android.data.ObjectList;
import ralrarex.android.io.SaveStore;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Image;
import ralrarex.android.ui.ImageSet;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.Interpolator;

public final class BoardScreen extends GameForm {
    private static Image fieldImage;
    private static int viewWidth = 240;
    private static int viewHeight = 216;
    private int selectedType;
    private boolean[][] movable;
    private int[][] moveCosts;
    private boolean[][] initialMovable;
    private int markerX;
    private int markerY;
    private int markerType;
    private int originX;
    private int originY;
    private boolean moveConfirmed;
    private int selectionStep;
    private Dish[] dishes;
    private int[][] judgeScores;
    private int[][] judgeReactions;
    private int[][] contestantPositions;
    private int phaseTimer;
    private int currentContestant;
    private int phase;
    private int winner;
    private int hostReaction;
    private int hostCharacter;
    private TextBox hostComment;
    private ObjectList[] contestantActions;
    private int[][] judgeStates;
    private ObjectList sparkles;
    private int eventStep;
    private int eventId;
    private int scrollSpeed;
    private BattleUnit pendingUnit;
    private ObjectList popups;
    private int drawLayer;
    private int drawStep;
    private Drawable menuPanel;
    private int timer;
    private int nextEventTime;
    private int fadeTime;
    private int fadeMode;
    private int[] contestants;
    private int[] scores;
    private boolean dragging;
    public int mode;
    public BattleUnit focusedUnit;
    public boolean unitLocked;
    public int frame;
    public int zoom;

    @Override
    public final void draw(Graphics g) {
        super.draw(g);
        // The field view leaves out the 24-pixel header strip drawn at the top in contest mode.
        viewWidth = Screen.getWidth() + 0;
        viewHeight = Screen.getHeight() - 24;
        drawLayer = 2;
        drawStep = 0;
        // Zoom is clamped on every draw to between getMinZoom() and 240. setZoom runs only when
        // the value actually changes.
        int clampedZoom = ArrayUtil.clamp(zoom, getMinZoom(), 240);
        if (clampedZoom != zoom) {
            setZoom(clampedZoom);
        }
        try {
            if (mode == 7) {
                // The contest scene lies over the field; the field buffer is redrawn when its size no longer fits.
                int bufferWidth = Screen.getWidth() * 100 / 60 + 1;
                // For example, a 480x320 screen needs a buffer of 801x534.
                int bufferHeight = Screen.getHeight() * 100 / 60 + 1;
                // While mode is 0, render draws the plain field. Mode is set back to 7 even when
                // render throws, because that exception is swallowed.
                if (fieldImage == null || fieldImage.getWidth() != bufferWidth || fieldImage.getHeight() != bufferHeight) {
                    mode = 0;
                    try {
                        render(g);
                    } catch (Exception ignored) {}
                    mode = 7;
                }
                try {
                    // The header and field are drawn at half strength (128) behind the contest
                    // panel, and full blend is restored afterwards.
                    g.setBlend(0, 128, 0);
                    g.drawRegion(Game.headerImage, 0.0F, 0.0F, 0, 0, Game.headerImage.getWidth(), 24);
                    g.drawScaled(fieldImage, 0.0F, 24.0F, viewWidth, viewHeight, 0, 24, getScrollX(), getScrollY());
                    g.setBlend(0, 255, 0);
                } catch (Exception ignored) {}
                // Centers the 240x240 panel. On a 480x320 screen the offset is (120, 40), and it
                // goes negative on screens narrower or shorter than 240.
                g.translate((Screen.getWidth() - 240) / 2, (Screen.getHeight() - 240) / 2);
                g.setColor(0, 0, 0);
                // This leaves a 1-pixel black margin around the panel.
                g.fillRect(-1.0F, -1.0F, 242.0F, 242.0F);
                Contest contest = Game.contests[Game.save.values[40]];
                g.setColor(0, 0, 0);
                g.fillRect(0.0F, 0.0F, 240.0F, 240.0F);
                Game.uiSprite.drawPart(g, 0.0F, 0.0F, 0);
                g.setColor(255, 255, 255);
                g.drawString(contest.title, 120.0F, 6.0F, Graphics.rgb(0, 76, 255), 2);
                // Dish window
                g.setClip(78.0F, 40.0F, 80.0F, 51.0F);
                // The current dish is shown only while currentContestant indexes dishes, and only
                // in phase 3 from tick 20 on or in phases 4 to 5.
                if (currentContestant < dishes.length && (phase == 3 && phaseTimer >= 20 || 4 <= phase && phase <= 5)) {
                    Dish dish = dishes[currentContestant];
                    Game.drawDishImage(g, 118, 66, dish.image, dish.imageFrame, true, 0);
                }
                // From phase 8 on, the winner's dish replaces it, so winner must index dishes.
                if (phase >= 8) {
                    Dish dish = dishes[winner];
                    Game.drawDishImage(g, 118, 66, dish.image, dish.imageFrame, true, 0);
                }
                // The tint over the dish window is drawn after the dish so that it covers it, then
                // the blend is reset.
                g.setBlend(1, 50, 205);
                g.setColor(255, 255, 255);
                g.fillRect(78.0F, 40.0F, 80.0F, 51.0F);
                g.setBlend(0, 255, 0);
                g.clearClip();
                // Each pair alternates between two frames every 15 frames, for example 156 for
                // frames 0 to 14 and 157 for frames 15 to 29. The offsets 6, 4 and 13 keep the
                // four pieces out of step.
                Game.uiSprite.drawFrame(g, 0.0F, frame / 15 % 2 + 156, 2, 2);
                Game.uiSprite.drawFrame(g, 0.0F, (frame + 6) / 15 % 2 + 156, 2, 3);
                Game.uiSprite.drawFrame(g, 0.0F, (frame + 4) / 15 % 2 + 150, 2, 0);
                Game.uiSprite.drawFrame(g, 0.0F, (frame + 13) / 15 % 2 + 150, 2, 1);
                Game.uiSprite.drawFrame(g, 0.0F, 148.0F, 5, 0);
                // A host of -1 draws no host and no comment box. A host of -2 draws a fixed sprite
                // frame in place of a character.
                if (hostCharacter != -1) {
                    if (hostCharacter == -2) {
                        Game.uiSprite.drawFrame(g, 12.0F, 186.0F, 1, 1);
                    } else {
                        Game.drawCharacter(g, 12, 186, 1, 2, hostCharacter, 0, -1, hostReaction, null);
                    }
                }
                if (hostCharacter != -1) {
                    Game.uiSprite.drawFrame(g, 0.0F, 148.0F, 5, 1);
                    if (hostComment != null) {
                        hostComment.draw(g, 28.0F, 151.0F);
                    }
                }
                // Score table
                Game.uiSprite.drawFrame(g, 0.0F, 186.0F, 4, 0);
                for (int index = 0; index < scores.length; index++) {
                    // Rows are 16 pixels apart, starting at 191. The third row (index 2) sits at
                    // 223.
                    int rowY = index * 16 + 191;
                    int highlight = 0;
                    // The current contestant is highlighted from phase 2 on, and the winner from
                    // phase 8 on.
                    if (currentContestant == index && phase >= 2) {
                        highlight = 1;
                    }
                    if (phase >= 8 && index == winner) {
                        highlight = 1;
                    }
                    if (highlight != 0) {
                        Game.uiSprite.drawFrame(g, 0.0F, 186.0F, 4, index + 1);
                    }
                    g.setColor(255, 255, 255);
                    if (highlight != 0) {
                        g.setColor(0, 0, 0);
                    }
                    Game.digits.drawNumber(g, 46.0F, rowY + 11, 71, index + 1, 64);
                    g.drawText(Game.characters[contestants[index]].name, 62.0F, rowY, 17);
                    // A score of -1 means not yet scored and is shown as "-".
                    if (scores[index] == -1) {
                        g.drawText("-", 185.0F, rowY, 4);
                    } else {
                        g.drawText(String.valueOf(scores[index]), 185.0F, rowY, 4);
                    }
                }
                // Entries: {kind, x, y, depth, sprite, frame, ...}; sorted by depth before drawing.
                ObjectList drawList = new ObjectList();
                drawList.add(new int[]{0, 0, 0, 0, 3, 0});
                drawList.add(new int[]{0, 161, 0, 0, 3, 1});
                drawList.add(new int[]{0, 145, 0, Integer.MAX_VALUE, 1, 0});
                for (int judge = 0; judge < contest.judges.length; judge++) {
                    int characterId = contest.judges[judge];
                    int reaction = -1;
                    int x = judge * 22 + 180;
                    int[] state = judgeStates[judge];
                    int anim = 12;
                    int animFrame = 0;
                    if (state != null) {
                        int stateType = state[0];
                        int stateTime = state[1];
                        if (stateType == 1) {
                            // The judge animation steps every 10 ticks for the last contestant and
                            // every 5 otherwise. It runs frames 0,2,3,4,5,4,5,4,5, one step each,
                            // for 9 steps in total (90 or 45 ticks). After that it falls back to
                            // idle anim 12, frame 0.
                            int step = 10;
                            if (currentContestant != contestants.length - 1) {
                                step = 5;
                            }
                            anim = 24;
                            int firstEnd = step + 0;
                            if (stateTime < firstEnd) {
                                animFrame = 0;
                            } else {
                                int secondEnd = firstEnd + step;
                                if (stateTime < secondEnd) {
                                    animFrame = 2;
                                } else {
                                    int thirdEnd = secondEnd + step;
                                    if (stateTime < thirdEnd) {
                                        animFrame = 3;
                                    } else {
                                        int fourthEnd = thirdEnd + step;
                                        if (stateTime < fourthEnd) {
                                            animFrame = 4;
                                        } else {
                                            int fifthEnd = fourthEnd + step;
                                            if (stateTime < fifthEnd) {
                                                animFrame = 5;
                                            } else {
                                                int sixthEnd = fifthEnd + step;
                                                if (stateTime < sixthEnd) {
                                                    animFrame = 4;
                                                } else {
                                                    int seventhEnd = sixthEnd + step;
                                                    if (stateTime < seventhEnd) {
                                                        animFrame = 5;
                                                    } else {
                                                        int eighthEnd = seventhEnd + step;
                                                        if (stateTime < eighthEnd) {
                                                            animFrame = 4;
                                                        } else if (stateTime < step + eighthEnd) {
                                                            animFrame = 5;
                                                        } else {
                                                            anim = 12;
                                                            animFrame = 0;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else if (stateType == 2 && stateTime >= 0 && currentContestant < judgeScores.length) {
                            drawList.add(new int[]{2, x, -35, 2, 26, judgeScores[currentContestant][judge]});
                            reaction = judgeReactions[currentContestant][judge];
                        }
                    }
                    drawList.add(new int[]{1, x, -5, 1, anim, animFrame, characterId, reaction});
                    if (judgeStates[judge] != null) {
                        int stateType = judgeStates[judge][0];
                        // A state 0 judge shows the dish with variant 1 (rating and icon). A state
                        // 1 judge shows variant 0 (rating only).
                        if (stateType == 0 || stateType == 1) {
                            drawList.add(new int[]{4, x - 10, -7, 2, currentContestant, stateType == 0 ? 1 : 0});
                        }
                    }
                }
                for (int index = 0; index < contestants.length; index++) {
                    int characterId = contestants[index];
                    int anim = 7;
                    int animFrame = 0;
                    if (contestantActions[index].size > 0) {
                        // Only the action at the head of a contestant's queue is drawn.
                        int[] action = (int[]) contestantActions[index].items[0];
                        int actionType = action[0];
                        int actionTime = action[1];
                        int markerPosX = contestantPositions[index][0] + 5;
                        int iconX = contestantPositions[index][0] + 5;
                        if (actionType == 0) {
                            if (actionTime == 0) {
                                drawList.add(new int[]{5, markerPosX, -10, 9, 39, 0});
                                anim = 7;
                                animFrame = 0;
                            } else if (actionTime < 30) {
                                anim = 81;
                                animFrame = actionTime / 3 % 2;
                                if (actionTime < 6) {
                                    animFrame = 0;
                                }
                                if (animFrame == 1) {
                                    drawList.add(new int[]{3, contestantPositions[index][0], contestantPositions[index][1], 10, 81, 2, characterId, -1});
                                }
                                drawList.add(new int[]{5, markerPosX, -10, 9, 39, animFrame});
                            } else {
                                // From tick 30: ticks 0 to 3 idle, 4 to 7 frame 0, 8 to 11 frame
                                // 1. After that, frames 2 and 3 alternate every 4 ticks and the
                                // rating is shown.
                                int elapsed = actionTime - 30;
                                if (elapsed < 4) {
                                    drawList.add(new int[]{5, markerPosX, -10, 9, 39, 0});
                                    anim = 7;
                                    animFrame = 0;
                                } else if (elapsed < 8) {
                                    animFrame = 0;
                                    anim = 51;
                                } else if (elapsed < 12) {
                                    animFrame = 1;
                                    anim = 51;
                                } else {
                                    elapsed -= 12;
                                    animFrame = elapsed / 4 % 2 + 2;
                                    drawList.add(new int[]{4, iconX, -8, 9, index, 0});
                                    anim = 51;
                                }
                            }
                        } else if (actionType == 1) {
                            // The first 10 ticks use anim 59. The dish with rating and icon stays
                            // up for the whole action.
                            if (actionTime < 10) {
                                anim = 59;
                                animFrame = 1;
                            } else {
                                animFrame = 0;
                                anim = 7;
                            }
                            drawList.add(new int[]{4, iconX, -8, 9, index, 1});
                        } else if (actionType == 2) {
                            // Walking: face the direction of the target x
                            if (action[2] - contestantPositions[index][0] < 0) {
                                anim = 4;
                            } else {
                                anim = 3;
                            }
                            animFrame = Game.animationFrame(anim, actionTime);
                        } else if (actionType == 3) {
                            // For the first 5 ticks and from tick 20 on, the default idle anim 7
                            // is kept.
                            if (actionTime >= 5) {
                                if (actionTime < 10) {
                                    anim = 6;
                                    animFrame = Game.animationFrame(6, actionTime);
                                } else if (actionTime < 20) {
                                    anim = 58;
                                    animFrame = 0;
                                }
                            }
                        } else if (actionType == 5) {
                            anim = 83;
                            animFrame = Game.animationFrame(83, actionTime);
                            // The emote is shown only for the last contestant, only while
                            // action[2] is -1, and only for the first 40 ticks. Depth 100 keeps it
                            // above the entries that sort by y.
                            if (action[2] == -1 && index == contestants.length - 1 && actionTime < 40) {
                                drawList.add(new int[]{6, contestantPositions[index][0], contestantPositions[index][1] - 35, 100, 19, animFrame, characterId, -1});
                                anim = 83;
                            }
                        } else if (actionType == 6) {
                            anim = 84;
                            animFrame = 1;
                        } else if (actionType == 4) {
                            anim = 82;
                            animFrame = Game.animationFrame(82, actionTime);
                            if (action[2] == -1 && index == contestants.length - 1 && actionTime < 40) {
                                drawList.add(new int[]{6, contestantPositions[index][0], contestantPositions[index][1] - 35, 100, 32, animFrame, characterId, -1});
                            }
                        }
                    }
                    drawList.add(new int[]{3, contestantPositions[index][0], contestantPositions[index][1], Integer.MAX_VALUE, anim, animFrame, characterId, -1});
                }
                // Entries without a set depth are sorted by their y position
                for (int i = 0; i < drawList.size; i++) {
                    int[] entry = (int[]) drawList.items[i];
                    // Depth Integer.MAX_VALUE means "sort by y". Contestants therefore layer by
                    // their y position, and the banner added with y 0 ends up at depth 0.
                    if (entry[3] == Integer.MAX_VALUE) {
                        entry[3] = entry[2];
                    }
                }
                // A bubble sort that swaps only on strictly greater depth, so entries with equal
                // depth keep the order they were added in. A judge and its score bubble both at
                // depth 2 stay in that order.
                for (int i = 0; i < drawList.size - 1; i++) {
                    for (int j = drawList.size - 1; j > i; j--) {
                        int[] upper = (int[]) drawList.items[j - 1];
                        int[] lower = (int[]) drawList.items[j];
                        if (upper[3] > lower[3]) {
                            ArrayUtil.swap(drawList, j, j - 1);
                        }
                    }
                }
                g.setClip(0.0F, 0.0F, 240.0F, 140.0F);
                for (int i = 0; i < drawList.size; i++) {
                    int[] entry = (int[]) drawList.items[i];
                    int x = entry[1];
                    // Entry y values are relative to a baseline 120 pixels down the panel. The
                    // clip stops drawing at 140.
                    int y = entry[2] + 120;
                    int sprite = entry[4];
                    int spriteFrame = entry[5];
                    Dish dish = null;
                    switch (entry[0]) {
                        case 0:
                            Game.uiSprite.drawFrame(g, x, y, sprite, spriteFrame);
                            break;
                        case 1:
                            {
                                int characterId = entry[6];
                                int reaction = entry[7];
                                if (currentContestant < dishes.length) {
                                    dish = dishes[currentContestant];
                                }
                                Game.drawCharacter(g, x, y, sprite, spriteFrame, characterId, 0, -1, reaction, dish);
                                break;
                            }
                        case 2:
                            Game.drawBubble(g, x, y, 5);
                            Game.drawScore(g, sprite, (long) spriteFrame, x, y - 15, 0, 2);
                            break;
                        case 3:
                            {
                                int characterId = entry[6];
                                int reaction = entry[7];
                                if (currentContestant < dishes.length) {
                                    dish = dishes[currentContestant];
                                }
                                Game.drawCharacter(g, x, y, sprite, spriteFrame, characterId, 0, -1, reaction, dish);
                                break;
                            }
                        case 4:
                            {
                                Dish entryDish = dishes[sprite];
                                // Variant 0 draws the rating only, variant 1 draws the rating and
                                // the dish icon, and variant 2 draws the icon only.
                                if (spriteFrame == 0 || spriteFrame == 1) {
                                    Game.effectSprite.drawFrame(g, x, y, 9, entryDish.rating);
                                }
                                if (spriteFrame != 1 && spriteFrame != 2) {
                                    break;
                                }
                                Game.drawDishIcon(g, x, y, entryDish.image, entryDish.imageFrame, true);
                                break;
                            }
                        case 5:
                            Game.effectSprite.drawFrame(g, x, y, sprite, spriteFrame);
                            break;
                        case 6:
                            Game.drawEmote(g, x, y, sprite, spriteFrame);
                            break;
                        default:
                            break;
                    }
                }
                if (sparkles != null) {
                    for (int i = 0; i < sparkles.size; i++) {
                        int[] sparkle = (int[]) sparkles.items[i];
                        Game.uiSprite.drawFrame(g, sparkle[0], sparkle[1], 6, sparkle[2]);
                    }
                }
                g.clearClip();
                Layers.reset(2);
                g.translate(0, 0);
            } else {
                render(g);
            }
        } catch (Exception e) {
            throw e;
        }
        // Screen fade in or out
        if (fadeMode != -1) {
            int alpha;
            if (fadeMode == 1) {
                alpha = Interpolator.interpolate(0, 255, 20, fadeTime, 0);
            } else {
                alpha = Interpolator.interpolate(255, 0, 20, fadeTime, 0);
            }
            if (alpha != 0) {
                g.setBlend(1, alpha, 255 - alpha);
                g.setColor(0, 0, 0);
                g.fillRect(0.0F, 0.0F, Screen.getWidth(), Screen.getHeight());
                g.setBlend(0, 255, 0);
            }
        }
        drawLayer = -1;
    }

    @Override
    public final boolean update() {
        super.update();
        // A value of 1 in save slot 0 reloads entities in every group except group 0 and clears
        // pending tasks and effects. The flag is then reset, so this happens once per request.
        if (Game.save.values[0] == 1) {
            for (int group = 1; group < Game.entityGroups.length; group++) {
                GameEntity[] entities = Game.entityGroups[group];
                for (int k = 0; k < entities.length; k++) {
                    GameEntity entity = entities[k];
                    if (entity.needsReload()) {
                        entity.reload();
                    }
                }
            }
            Game.tasks.clear();
            Game.effects.clear();
            Game.save.values[0] = 0;
        }
        // The image set in slot 1 is disposed before a new one is loaded for the set chosen by
        // save slot 2.
        if (Game.imageSets[1] != null) {
            Game.imageSets[1].dispose();
        }
        Game.imageSets[1] = null;
        Game.imageSetId = ArrayUtil.imageSetFor(Game.save.values[2]);
        Game.imageSets[1] = new ImageSet("img" + Game.imageSetId + ".inf", null, null, null, null, null, null);
        Game.imageSets[1].load(SaveStore.open(1, 7));
        zoom = 100;
        scrollSpeed = 120;
        initScreen();
        if (menuPanel == null) {
            menuPanel = new Drawable(2, 5, 25);
        }
        centerPanelAt(Game.save.values[5], Game.save.values[6]);
        nextEventTime = Integer.MAX_VALUE;
        frame = 0;
        timer = 0;
        fadeMode = -1;
        popups = new ObjectList();
        Game.effects.clear();
        setState(0);
        Game.grid.reset();
        eventStep = 0;
        eventId = -1;
        Game.prepareScene();
        Bgm.play(Game.config.values[16]);
        super.putValue(393216, super.getValue(393216, 0));
        return true;
    }

    public final boolean startLevel(int levelId, boolean useEntryPoint) {
        return startMove(levelId, true, null, Game.levels[levelId].entry);
    }

    /**
     * Prepares the movable cells of the grid; with no tile every cell holding a
     * free object is movable, else the move starts from the tile's owner.
     */
    public final boolean beginMove(Tile tile) {
        Grid grid = Game.grid;
        int columns = grid.getColumns();
        int rows = grid.getRows();
        // The buffers are reallocated only when the grid size changes and are indexed [row][col].
        if (movable == null || movable.length != rows || movable[0].length != columns) {
            int[] dims = {rows, columns};
            movable = (boolean[][]) Array.newInstance(boolean.class, dims);
        }
        if (moveCosts == null || moveCosts.length != rows || moveCosts[0].length != columns) {
            int[] dims = {rows, columns};
            moveCosts = (int[][]) Array.newInstance(int.class, dims);
        }
        if (tile == null) {
            for (int row = 0; row < movable.length; row++) {
                for (int col = 0; col < movable[row].length; col++) {
                    movable[row][col] = false;
                    Tile cell = grid.cells[row][col];
                    // A cell is movable when it exists, carries flag 2048, is not in state 1 or 3,
                    // and is not of type 27 while an item is held.
                    if (cell != null && (cell.getType() != 27 || Game.heldItem == null) && cell.hasFlag(2048) && cell.getState() != 1 && cell.getState() != 3) {
                        movable[row][col] = true;
                    }
                }
            }
            if (initialMovable == null || initialMovable.length != rows || initialMovable[0].length != columns) {
                int[] dims = {rows, columns};
                initialMovable = (boolean[][]) Array.newInstance(boolean.class, dims);
            }
            // initialMovable keeps a copy of the starting movable cells, so later changes to
            // movable do not alter it.
            for (int row = 0; row < initialMovable.length; row++) {
                for (int col = 0; col < initialMovable[row].length; col++) {
                    initialMovable[row][col] = movable[row][col];
                }
            }
            // An origin of -1 and a type of -1 mean that no tile was chosen.
            originX = -1;
            originY = -1;
            selectedType = -1;
        } else {
            Tile owner = tile.getOwner();
            originX = owner.x;
            originY = owner.y;
            selectedType = owner.getType();
            startMove(selectedType, false, owner, owner.getEntry());
            // This is cleared after startMove, so the move always begins unconfirmed.
            moveConfirmed = false;
        }
        // Both branches end in state 4 with selection, focus, drag and pending unit cleared.
        setState(4);
        focusedUnit = null;
        unitLocked = false;
        pendingUnit = null;
        selectionStep = 0;
        dragging = false;
        return true;
    }
}
