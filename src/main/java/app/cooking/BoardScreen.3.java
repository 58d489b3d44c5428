package app.cooking;

import app.data.Building;
import ralrarex.android.graphics.RectUtil;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ObjectList;
import game.unit.BattleUnit;
import game.unit.Entity;
import unit.Structure;
import unit.Tile;
import util.ArrayUtil;

// This file shows part of the class BoardScreen: drawing the units, the path search and the
// placement handling. Members used here but declared in other parts of the class:
//   private void buildPathGrids(Tile tile)
//   private void applySlot(int slot)
//   private void drawFrame(int[] rect, int[][] rects)
public final class BoardScreen extends Screen {

    private static int viewWidth = 240;
    private static int viewHeight = 216;
    public int mode;

    private int seat;
    private int selectedIndex;
    private int targetX;
    private int targetY;
    private boolean moveConfirmed;

    private int clickX;

    private int clickY;
    public BattleUnit activeUnit;
    public Entity activeEntity;
    private int moveCount;
    private BattleUnit focusUnit;
    private Tile focusTile;
    private int actionStep;
    private int anchorX;
    private int anchorY;
    private int stepTimer;
    private int targetIndex;
    private boolean specialMode;
    private int modeTimer;
    private int drawLayer;
    private int[][] pathGrid;
    private boolean pending;
    public boolean actionActive;
    public int backgroundHandle;

    private void selectUnit(BattleUnit unit) {
        activeUnit = unit;
        activeEntity = null;
        focusUnit = unit;
        focusTile = null;
        actionStep = 0;
        anchorX = game.config.values[5];
        anchorY = game.config.values[6];
        setState(5);
        actionActive = true;
    }

    /**
     * Draws the unit sprites, the overlays above units and the markers of targeted structures into
     * the sprite queue, then flushes the queue clipped to the view below the 24-pixel top band.
     */
    private void drawUnits(int[] viewRect, int[][] gridRect) {
        // These are the offsets from map space to screen space. The view starts at y = 24.
        int dx = 0 - clickX;
        int dy = 24 - clickY;
        boolean skipStats = isCurrentAndReady();
        boolean drawIcons = skipStats && (mode == 0 || mode == 5);
        // Filtering by the path grid needs an active target, fewer than 10 moves, and a category 3
        // building selected (mode 2) or targeted (mode 3).
        boolean hasPathGrid = (viewRect != null) && (targetX != -1) && (moveCount < 10)
                && (((mode == 2) && (game.buildings[selectedIndex].category == 3))
                || ((mode == 3) && (targetIndex != -1) && (game.buildings[targetIndex].category == 3)));
        drawFrame(viewRect, gridRect);
        drawLayer = 13;

        BattleUnit unit;

        for (int unitIndex = 0; unitIndex < game.units.size; ++unitIndex) {
            unit = (BattleUnit) game.units.items[unitIndex];
            if (!(unit.done))
                continue;
            if (hasPathGrid) {
                int[] cell = game.map.toCell((int) (unit.posX), (int) (unit.posY));
                Tile tile = game.map.tiles[cell[1]][cell[0]];
                // Units standing on a marked cell are hidden.
                if (pathGrid[tile.gridY][tile.gridX] != -1)
                    continue;
                Structure structure = tile.getStructure();
                if (structure != null) {
                    // skip the unit when any tile of its structure is already marked in the path grid
                    boolean free = true;
                    search:
                    for (int row = 0; row < structure.tiles.length; ++row) {
                        for (int col = 0; col < structure.tiles[row].length; ++col) {
                            Tile part = structure.tiles[row][col];
                            if (pathGrid[part.gridY][part.gridX] != -1) {
                                free = false;
                                break search;
                            }
                        }
                    }
                    if (!free)
                        continue;
                }
            }
            int[] cell = game.map.toCell((int) (unit.posX), (int) (unit.posY));

            int terrain = game.map.tiles[cell[1]][cell[0]].terrain;
            int[] pathCellMarker;
            for (int i = 0; i < unit.frameIndex; ++i) {
                pathCellMarker = unit.pathTable[i];
                // Fills unset owner slots with the unit index. This writes into the unit's table,
                // so the value stays set on later frames.
                if (pathCellMarker[1] == -1) {
                    pathCellMarker[1] = unitIndex;
                }

                game.queueSprite(0, pathCellMarker[0], pathCellMarker[1], pathCellMarker[2], pathCellMarker[3], pathCellMarker[4], pathCellMarker[5], pathCellMarker[6], 0, pathCellMarker[8], terrain);
            }

            if (skipStats) {
                int textXStart;
                int textYStart;
                int textStartX;
                // The overlay is placed 6 pixels above the base point, or 14 above when the unit
                // has a gain timer or mpMax.
                if (unit.lockTurns != -1) {
                    textXStart = (unit.bonusA) + dx;
                    textYStart = (unit.baseY) + dy;
                    textYStart -= 2;
                    textYStart -= 4;
                    if (((unit.gainTimer) > 0) || ((unit.mpMax) > 0)) {
                        textYStart -= 8;
                    }

                    pathCellMarker = unit.pathTable[0];
                    int layer = (pathCellMarker[2] + 1);
                    game.queueSprite(0, 0, -1, layer, 9, unit.lockTurns, textXStart, textYStart, 0, (unit.buffer), 255);
                    // Each drawn frame advances the counter. When it reaches flagValue, lockTurns
                    // returns to -1 and the overlay stops.
                    if (((++(unit.buffer)) >= (unit.flagValue))) {
                        unit.lockTurns = -1;
                    }
                } else if (unit.aggroX != -1) {
                    if ((unit.aggroY) <= 0) {
                        if ((mode == 0)) {
                            textXStart = (unit.bonusA) + dx;
                            textYStart = (unit.baseY) + dy;
                            textYStart -= 2;
                            textYStart -= 4;
                            if (((unit.gainTimer) > 0) || ((unit.mpMax) > 0)) {
                                textYStart -= 8;
                            }
                            if (unit.aggroX == 38) {
                                pathCellMarker = unit.pathTable[0];
                                int layer = (pathCellMarker[2] + 1);
                                game.queueSprite(0, 12, unit.definition.id, layer, 9, unit.aggroX, textXStart, textYStart, 0, (unit.killCount), 255);
                            } else {
                                pathCellMarker = unit.pathTable[0];
                                int layer = (pathCellMarker[2] + 1);
                                game.queueSprite(0, 0, -1, layer, 9, unit.aggroX, textXStart, textYStart, 0, (unit.killCount), 255);
                            }
                        }
                    }
                }

                if (drawIcons) {
                    if (((unit.count) == 1)
                            && ((unit.mpMax) > 0)) {
                        textXStart = (unit.bonusA) + dx;
                        textYStart = (unit.baseY) + dy;
                        textYStart -= 2;
                        textYStart -= 5;
                        int[] rect = game.spriteBounds(game.icons.images[52], textXStart, textYStart, 0);
                        // The hit test widens the icon bounds by 10 pixels on each side before
                        // checking them against the view.
                        if (RectUtil.overlaps(0, 24, viewWidth, viewHeight, rect[0] - 10, rect[1], rect[2] + 20, rect[3])) {
                            game.queueSprite(0, 17, unitIndex, unit.pathTable[0][2] + 1000, 0, 0, textXStart, textYStart, 0, -1, 255);
                        }
                    } else {
                        boolean selected = (((unit.count) == 1)
                                && (((unit.gainTimer) > 0) || ((activeUnit) == unit)));
                        if (selected) {
                            textXStart = (unit.bonusA) + dx;
                            textYStart = (unit.baseY) + dy;
                            textYStart -= 2;
                            textYStart -= 5;
                            int[] rect = game.spriteBounds(game.icons.images[52], textXStart, textYStart, 0);
                            if (RectUtil.overlaps(0, 24, viewWidth, viewHeight, rect[0] - 10, rect[1], rect[2] + 20, rect[3])) {
                                game.queueSprite(0, 13, unitIndex, unit.pathTable[0][2] + 1000, 0, 0, textXStart, textYStart, 0, -1, 255);
                            }
                        } else if ((unit.lastAction) > 0) {
                            textXStart = (unit.bonusA) + dx;
                            textYStart = (unit.baseY) + dy;
                            textYStart -= 2;
                            textYStart -= 5;
                            int[] rect = game.spriteBounds(game.icons.images[52], textXStart, textYStart, 0);
                            if (RectUtil.overlaps(0, 24, viewWidth, viewHeight, rect[0] - 10, rect[1], rect[2] + 20, rect[3])) {
                                game.queueSprite(0, 14, unitIndex, unit.pathTable[0][2] + 1000, 0, 0, textXStart, textYStart, 0, -1, 255);
                            }
                        }

                        int[] commandData = unit.getCommand();
                        // Drawn only when no lock or aggro overlay is showing and the unit has a
                        // last target. The command value must be under 60 unless this is the
                        // active unit.
                        if ((commandData != null)
                                && (commandData[0] == 25)
                                && ((unit.aggroX) == -1)
                                && ((unit.lockTurns) == -1)
                                && ((unit.lastTarget) != null)
                                && (((commandData[1]) < 60)
                                || ((activeUnit) == unit))) {

                            textStartX = (unit.bonusA) + dx;
                            textYStart = (unit.baseY) + dy
                                    + 0;
                            textYStart -= 2;
                            // Moves up 10 more to clear the selection icon. For the active unit it
                            // also moves 14 pixels left.
                            if ((selected)) {
                                textYStart -= 10;
                                if (((activeUnit) == unit)) {
                                    textStartX -= 10 + 4;
                                }
                            }
                            if (RectUtil.overlaps(0, 24, viewWidth, viewHeight, textStartX - 15 * 2, textYStart - 10 * 2, textStartX + 15 * 4, textYStart + 10 * 4)) {
                                game.queueSprite(0, 15, unitIndex, unit.pathTable[0][2] + 1000, 0, commandData[1], textStartX, textYStart, 0, -1, 255);
                            }
                        }
                    }
                }
            }
        }
        for (int unitIndex = 0; unitIndex < game.units.size; ++unitIndex) {
            unit = (BattleUnit) game.units.items[unitIndex];
            // Only mode 1 units with a non-zero definition id whose backup route is a category 3
            // structure get a marker.
            if (!(unit.mode == 1) || (unit.definition == null) || (unit.definition.id == 0) || (unit.backupRoute == null) || (unit.backupRoute.building.category != 3)) {
                continue;
            }
            Structure structure = (unit.backupRoute);
            int direction = structure.getTargetId();
            if (direction == -1) {
                continue;
            }
            Tile baseTile = structure.tile;
            int[] offset = structure.getScreenPosition();
            int scale = 4;
            if ((direction == 2) || (direction == 1)) {
                scale = 2;
            }

            // The horizontal step is twice the vertical one. Directions 1 and 2 use scale 2 and
            // the others scale 4. For direction 3 this gives x = dirX*8 + 12 and y = dirY*4 - 6.
            int offsetX = ArrayUtil.DIRECTION_OFFSETS[direction][0] * 2 * scale;
            int offsetY = ArrayUtil.DIRECTION_OFFSETS[direction][1] * (int) (1) * scale;
            if (direction == 0) {
                offsetX -= 12;
                offsetY -= 6;
            } else if (direction == 3) {
                offsetX += 12;
                offsetY -= 6;
            } else if (direction == 2) {
                offsetX -= 14;
                offsetY -= 7;
            } else if (direction == 1) {
                offsetX += 14;
                offsetY -= 7;
            }

            int atkX = offset[0] + baseTile.screenX + dx + offsetX;
            int atkY = offset[1] + baseTile.screenY + dy + offsetY
                    - 0;
            atkY -= 10;

            // The frame is clamped to the sheet's frame count, so a large id cannot index past the
            // last frame.
            int[] rect = game.spriteBounds(game.markers.images[55], atkX, atkY, ArrayUtil.clamp(unit.definition.id, 0, game.markers.images[55].frameCount() - 1));
            int x2 = (int) (rect[0]) - 10;
            int y2 = (int) (rect[1]);
            int w2 = (int) (rect[2]) + 10 * 2;
            int h2 = (int) (rect[3]);
            if (!((0 + (viewWidth) >= x2) && (24 + (viewHeight) >= y2) && (x2 + w2 >= 0) && (y2 + h2 >= 24))) {
                continue;
            }
            // Sort order follows screen y. For example, screenY 50, offset 4 and offsetY -7 give
            // 47*100-10 = 4690. Directions 1 and 2 get 5690.
            int order = (baseTile.screenY + offset[1] + offsetY) * 100 - 10;
            if ((direction == 2) || (direction == 1)) {
                order += 1000;
            }
            game.queueSprite(0, 11, unitIndex, order, 0, 0, atkX, atkY, 0, -1, 255);
        }

        // The shared clip array is overwritten on every call.
        clipRect[0] = 0;
        clipRect[1] = 24;
        clipRect[2] = viewWidth;
        clipRect[3] = viewHeight;
        game.drawQueued(dx, dy, clipRect);
    }

    /**
     * Prepares a move with the building at index. It always returns true.
     */
    private boolean startMove(int index, boolean canSkipMove, Tile originTile, int playerSeat) {
        Building buildingInfo = game.buildings[index];
        selectedIndex = index;
        // Negative seats are clamped to 0.
        seat = ArrayUtil.max(playerSeat, 0);
        // Setting -1 clears the target, which turns off path-grid filtering in drawUnits.
        targetX = -1;
        targetY = -1;
        if (canSkipMove) {
            moveConfirmed = false;
        }

        // Flag bit 128 selects state 2 instead of 1. setState runs before the grids are rebuilt.
        if (BitUtil.isSet(buildingInfo.flags, 128)) {
            setState(2);
        } else {
            setState(1);
        }

        buildPathGrids(originTile);
        moveCount = 0;
        activeUnit = null;
        activeEntity = null;
        actionActive = false;
        focusUnit = null;
        stepTimer = 0;
        pending = false;

        return true;
    }

    /**
     * Searches the grid for a closed loop through cells sharing grid[y][x][1], starting at (x, y)
     * and entered moving in direction fromDir. It expects unvisited cells to hold -1 in slot 0. It
     * writes each cell's outgoing direction into slot 0 and returns the loop's cells, or null when
     * there is no loop. Recursion goes one level deeper per step, so its depth can reach the
     * number of matching cells.
     */
    private int[][] findPath(int[][][] grid, int x, int y, int fromDir) {
        int[] pos;
        int value = grid[y][x][1];
        for (int i = 0; i < 3; ++i) {
            // Tries fromDir-1, fromDir and fromDir+1 and never tries the reverse direction, so the
            // walk cannot step straight back. The +4 keeps the index non-negative when fromDir is
            // 0.
            int dir = (((fromDir - 1 + i + 4)) % 4);
            pos = ArrayUtil.DIRECTIONS[dir];
            int x2 = (x + pos[0]);
            int y2 = (y + pos[1]);
            // Skips cells that are out of bounds, already marked -99 as a dead end, or in another
            // value group.
            if ((x2 < 0)
                    || (y2 < 0)
                    || (grid.length <= y2)
                    || (grid[y2].length <= x2)
                    || (grid[y2][x2][0] == -99)
                    || (grid[y2][x2][1] != value)) {
                continue;
            }
            // Records the step before recursing, so every cell on the current chain points to its
            // successor.
            grid[y][x][0] = dir;
            int[][] arrayOfInt2;
            // A neighbour with a stored direction is already on the current chain, so a loop has
            // closed. The walk follows the stored directions from that neighbour until it returns
            // to it. The first cell in the result is the neighbour.
            if ((grid[y2][x2][0] != -1)) {
                ObjectList array = new ObjectList();
                int x3 = x2;
                int y3 = y2;

                do {
                    pos = ArrayUtil.DIRECTIONS[grid[y3][x3][0]];
                    array.add(new int[]{x3, y3});
                    x3 += pos[0];
                    y3 += pos[1];
                } while ((x3 != x2) || (y3 != y2));

                arrayOfInt2 = new int[array.size][];

                for (int j = 0; j < arrayOfInt2.length; ++j) {
                    arrayOfInt2[j] = ((int[]) array.items[j]);
                }
                return arrayOfInt2;
            }

            arrayOfInt2 = findPath(grid, x2, y2, dir);
            if (arrayOfInt2 != null) {
                return arrayOfInt2;
            }
        }

        // Marks the cell as a dead end so later branches skip it instead of searching it again.
        grid[y][x][0] = -99;
        return null;
    }

    /**
     * Returns 1 when two x, y, width, height rectangles overlap, else 0. Rectangles that only
     * touch at an edge count as overlapping.
     */
    private static int intersects(int[] pos1, int[] pos2) {
        return ((!(pos1[0] > pos2[0] + pos2[2]))
                && (!(pos1[1] > pos2[1] + pos2[3]))
                && (!(pos1[0] + pos1[2] < pos2[0]))
                && (!(pos1[1] + pos1[3] < pos2[1])) ? 1 : 0);
    }

    /**
     * applySlot runs while mode still holds the previous state. specialMode is true only for state
     * 6.
     */
    private void setState(int state) {
        applySlot(state);
        modeTimer = 0;
        entry = null;
        mode = state;
        if ((mode == 6)) {
            specialMode = true;
        } else {
            specialMode = false;
        }
        pending = false;
    }

    private int[] clipRect = new int[4];
}
