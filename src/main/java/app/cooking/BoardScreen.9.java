package app.cooking;

import app.data.BuildingType;
import app.util.ArrayUtil;
import game.unit.BattleUnit;
import game.unit.Entity;
import game.unit.Grid;
import game.unit.Tile;
import game.unit.Unit;
import ralrarex.android.anim.Easing;
import ralrarex.android.geometry.vector.Vec3;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.Platform;

public final class BoardScreen extends Screen {
    private static final int[][] NEIGHBOR_OFFSETS = {{0, 1}, {1, 0}, {1, 1}};
    private static final int KEY_ACTION_LEFT = 65536;
    private static final int KEY_ACTION_UP = 131072;
    private static final int KEY_ACTION_RIGHT = 262144;
    private static final int KEY_ACTION_DOWN = 524288;
    private static final int MSG_MODE_CHANGED = 1;
    private static final int MSG_BACK = 2;
    private static final int MSG_SCROLL = 3;
    private static final int ANIM_LEN_FAST = 50;

    private static Graphics backBuffer;
    private static int viewWidth = 240;
    private static int viewHeight = 216;

    private int selectedIndex4;
    private int facing;
    private int moveCount;
    private int anchorMode;
    private int anchorX;
    private int anchorY;
    private int targetX;
    private int targetY;
    private int hoverX;
    private int hoverY;
    private int scrollX;
    private int scrollY;
    private int lastScrollX;
    private int lastScrollY;
    private int dragTicks;
    private int dirtyCount;
    private ObjectList commandQueue;
    private boolean allowInput;
    private int animFrame;
    private int[][] actionGrid;
    private boolean hintActive;
    private boolean dirty;
    private boolean followMode;
    private long elapsedMillis;
    public int mode;
    public int subMode;
    public BattleUnit activeUnit;
    public int backgroundHandle;
    public int clockHour;
    public int cleanTotal;
    public int clockTick;
    public long shownMoney;
    public int pendingValue;
    public int pendingTarget;
    private float scale = 1.0F;
    public ObjectList pendingEvents = new ObjectList();
    private int[] flipCells = new int[2];
    private int[][] clipRects;
    private int[] snapCell;
    private int[] selectionRect;
    private Entity[] expiredCells;
    private int[] expiredRows;
    private int[] cellCols;
    private int[] cellRows;
    private Entity[] cellCounters;
    private Vec3 moveTween;
    private Vec3 dragPoint;

    private void cycleVariant() {
        BuildingType building = Game.buildings[selectedIndex4];
        // Moves on to the facing of the next shape entry, wrapping at the end. A facing found in
        // no entry stays as it is.
        for (int i = 0; i < building.shape.length; i++) {
            if (building.shape[i][1] == facing) {
                facing = building.shape[(i + 1) % building.shape.length][1];
                break;
            }
        }
        // Path grids are rebuilt around the target tile only in mode 4 with a selection; otherwise
        // they are cleared.
        if (mode == 4 && selectedIndex4 != -1) {
            buildPathGrids(Game.grid.tiles[targetY][targetX]);
        } else {
            buildPathGrids(null);
        }
        moveCount = 0;
    }

    private void drawClock() {
        int seconds = Game.getSeconds();
        // Rounds down to a half hour. For example, 45900 seconds is 765 minutes, which rounds to
        // 750 and shows as 0:30.
        int roundedMinutes = seconds / 60 / 30 * 30;
        int[] stats = Game.state.stats;
        long[] longStats = Game.state.longStats;
        int sunPosition = Game.getDifficulty() == 2 ? 4 : ArrayUtil.tierOf(stats[2]);
        // The HUD is redrawn only when a shown value changes or the tier slide is running.
        boolean changed = clockHour != stats[1] || cleanTotal != stats[2] || clockTick != roundedMinutes || shownMoney != longStats[0] || animFrame != Integer.MAX_VALUE || backgroundHandle != sunPosition;
        if (changed) {
            Graphics g = Input.lockGraphics(Game.screenBuffer);
            Game.sprites.drawCell(g, 0, 0, 1, 0);
            int hcX = 139;
            int rightModeRight = Game.hud.width() - hcX;
            Game.sprites.drawCell(g, hcX, 0, 1, 1);
            Game.sprites.drawCell(g, rightModeRight + hcX - 3, 0, 1, 2);
            ArrayUtil.drawSprite(g, 142, 0, Game.sprites.frames[1], 3, rightModeRight - 6, -1);
            if (Platform.isCompactLayout()) {
                Game.sprites.drawCell(g, 47, 6, 0, 0);
                // Counters are stored zero-based and shown plus one. Values of 100 or more shift
                // the label to fit three digits.
                Game.drawNumber(g, 37, Game.state.stats[1] + 1, 45, 6, 0, 4);
            } else if (Game.state.stats[1] + 1 < 100) {
                Game.sprites.drawCell(g, 26, 6, 0, 0);
                Game.drawNumber(g, 37, Game.state.stats[1] + 1, 60, 6, 0, 4);
            } else {
                Game.sprites.drawCell(g, 24, 6, 0, 0);
                Game.drawNumber(g, 37, Game.state.stats[1] + 1, 64, 6, 0, 4);
            }
            clockHour = Game.state.stats[1];
            if (Platform.isCompactLayout()) {
                Game.sprites.drawCell(g, 83, 6, 0, 1);
                Game.drawNumber(g, 37, Game.state.stats[2] + 1, 81, 6, 0, 4);
            } else {
                Game.sprites.drawCell(g, 65, 6, 0, 1);
                Game.drawNumber(g, 37, Game.state.stats[2] + 1, 98, 7, 0, 4);
            }
            cleanTotal = Game.state.stats[2];
            // The sun row switches at 43200 seconds, that is 12 hours.
            int sunRow = (seconds < 60 * 60 * 12) ? 0 : 1;
            Game.sprites.drawCell(g, 99, 4, 12, sunRow);
            int hour = roundedMinutes / 60 % 12;
            int minute = roundedMinutes % 60;
            String pad = minute < 10 ? "0" : "";
            Game.drawText(g, 38, "", hour, "", 116, 10, 0, 4);
            Game.drawText(g, 38, pad, minute, "", 137, 10, 0, 4);
            Game.clockFace.draw(g, 117, 10, 38, 10);
            clockTick = roundedMinutes;
            // animFrame at Integer.MAX_VALUE means no slide is running. Otherwise, two tier tiles
            // slide 24 pixels over 15 frames inside a 24 by 21 clip.
            if (animFrame == Integer.MAX_VALUE) {
                int nextTier = ArrayUtil.tierOf(Game.state.stats[2]);
                if (Game.getDifficulty() == 2) {
                    nextTier = 4;
                }
                Game.sprites.drawCell(g, 0, 0, 11, nextTier);
                backgroundHandle = nextTier;
            } else {
                boolean animating = Game.getDifficulty() == 2;
                int[] flipCells = this.flipCells;
                if (animating) {
                    flipCells[0] = 4;
                    flipCells[1] = ArrayUtil.tierOf(Game.state.stats[2]);
                } else {
                    flipCells[0] = ArrayUtil.tierOf(Game.state.stats[2]);
                    flipCells[1] = 4;
                }
                g.setClip(1, 1, 24, 21);
                animFrame++;
                int offset = Easing.interpolate(0, 24, 15, animFrame, ANIM_LEN_FAST);
                Game.sprites.drawCell(g, 0, offset - 24, 11, flipCells[0]);
                Game.sprites.drawCell(g, 0, offset, 11, flipCells[1]);
                if (animFrame >= 15) {
                    animFrame = Integer.MAX_VALUE;
                }
                g.restore();
                // Set to -1 so that, once the slide ends, the next call sees a mismatch with
                // sunPosition and draws the settled tile, unless sunPosition is itself -1.
                backgroundHandle = -1;
            }
            if (Game.state.longStats[0] >= 0) {
                g.setColor(Graphics.rgb(0, 0, 0));
            } else {
                g.setColor(Graphics.rgb(255, 0, 0));
            }
            g.drawText(formatMoney(Game.state.longStats[0]), Display.width() - 9, 6, Graphics.rgb(255, 255, 255), 4);
            shownMoney = Game.state.longStats[0];
        }
    }

    // Shifts the back buffer by the scroll delta and returns the strips that still need repainting.
    private int[][] buildClipRects() {
        // Returns null when the scroll position has not changed since the last call. Otherwise the
        // still-valid pixels of the back buffer are moved by the scroll delta and up to two strips
        // come back: one vertical strip for a horizontal move and one horizontal strip for a
        // vertical move, so clipRects needs at least two rows. Example: lastScrollX 100 and
        // scrollX 110 give sx -10, a 230-pixel-wide block copied from x 10, and one dirty strip at
        // x 230, width 10, for the 240-pixel view.
        final int yOff = 24;
        if (lastScrollX == scrollX && lastScrollY == scrollY) {
            return null;
        }
        Graphics g = Input.lockGraphics(backBuffer);
        int oldW = viewWidth;
        int oldH = viewHeight;
        try {
            viewWidth = getViewWidth();
            viewHeight = getViewHeight();
            int[][] dirty = clipRects;
            // Integer.MAX_VALUE in lastScrollX means nothing has been drawn yet, so the whole view
            // is returned without copying or blacking anything out.
            if (lastScrollX == Integer.MAX_VALUE) {
                dirty[0][0] = 0;
                dirty[0][1] = yOff;
                dirty[0][2] = viewWidth;
                dirty[0][3] = viewHeight;
            } else {
                int sx = lastScrollX - scrollX;
                int sy = lastScrollY - scrollY;
                int absX = Math.abs(sx);
                int absY = Math.abs(sy);
                int w = viewWidth;
                int h = viewHeight;
                w -= absX;
                int sSrc = 0;
                int dSrc = yOff;
                if (sx < 0) {
                    sSrc += absX;
                }
                h -= absY;
                if (sy < 0) {
                    dSrc += absY;
                }
                int n = 0;
                // A jump larger than the view leaves nothing worth copying, so the whole view is
                // repainted instead.
                if (w < 0 || h < 0) {
                    dirty[n][0] = 0;
                    dirty[n][1] = yOff;
                    dirty[n][2] = viewWidth;
                    dirty[n][3] = viewHeight;
                    n++;
                } else {
                    if (sx != 0 || sy != 0) {
                        g.drawSlice(sSrc, dSrc, w, h, sx, sy);
                    }
                    if (sx < 0) {
                        dirty[n][0] = viewWidth - absX;
                        dirty[n][1] = yOff;
                        dirty[n][2] = absX;
                        dirty[n][3] = viewHeight;
                        n++;
                    } else if (sx > 0) {
                        dirty[n][0] = 0;
                        dirty[n][1] = yOff;
                        dirty[n][2] = absX;
                        dirty[n][3] = viewHeight;
                        n++;
                    }
                    if (sy < 0) {
                        dirty[n][0] = 0;
                        dirty[n][1] = viewHeight + yOff - absY;
                        dirty[n][2] = viewWidth;
                        dirty[n][3] = absY;
                        n++;
                    } else if (sy > 0) {
                        dirty[n][0] = 0;
                        dirty[n][1] = yOff;
                        dirty[n][2] = viewWidth;
                        dirty[n][3] = absY;
                        n++;
                    }
                }
                // Fresh strips are blacked out before use so stale pixels never show through.
                g.setColor(Graphics.rgb(0, 0, 0));
                for (int i = 0; i < n; i++) {
                    g.fillRect(dirty[i][0], dirty[i][1], dirty[i][2], dirty[i][3]);
                }
            }
            lastScrollX = scrollX;
            lastScrollY = scrollY;
            return dirty;
        } finally {
            Input.unlockGraphics(g);
            viewWidth = oldW;
            viewHeight = oldH;
        }
    }

    private void redraw() {
        applySlot(mode);
    }

    private boolean moveCursor() {
        // Frame time scales the movement. At 75 ms, scale is 1.5, so the first tier lasts while
        // dragTicks is at most 2 (3 / 1.5) and moves 4 pixels (3 × 1.5). Slower frames therefore
        // step further and ramp up sooner.
        scale = ArrayUtil.clampFloat(elapsedMillis / 50.0F, 1, 2);

        int pixelSpeed;
        int diagonalSpeed;
        if (dragTicks <= (int) (3.0F / scale)) {
            pixelSpeed = (int) (3.0F * scale);
            diagonalSpeed = (int) (4.0F * scale);
        } else if (dragTicks <= (int) (20.0F / scale)) {
            pixelSpeed = (int) (6.0F * scale);
            diagonalSpeed = (int) (8.0F * scale);
        } else {
            pixelSpeed = (int) (12.0F * scale);
            diagonalSpeed = (int) (10.0F * scale);
        }

        boolean holdUp = Input.isHeld(KEY_ACTION_UP);
        boolean holdDown = Input.isHeld(KEY_ACTION_DOWN);
        boolean holdLeft = Input.isHeld(KEY_ACTION_LEFT);
        boolean holdRight = Input.isHeld(KEY_ACTION_RIGHT);

        // A held pointer near a view edge scrolls the view like a direction key.
        boolean mouseAtEdge = false;
        // Edge scrolling applies only when no direction key is held. The top band is 48 pixels
        // because the first 24 are covered by the header.
        if (holdUp == false && holdDown == false && holdLeft == false && holdRight == false && (mode == 1 || mode == 2 || mode == 3 || mode == 4) && Display.isHeld(17) && dirty == false && hintActive) {
            int mx = Display.pointerX;
            int my = Display.pointerY;
            int insetLeft = 0;
            int insetTop = 24;
            int viewW = viewWidth + insetLeft;
            int viewH = viewHeight + insetTop - 22;
            if (my < 24 + 24) {
                holdUp = true;
            }
            if (mx > viewW - 24) {
                holdRight = true;
            }
            if (my > viewH - 24) {
                holdDown = true;
            }
            if (mx < 24) {
                holdLeft = true;
            }
            mouseAtEdge = holdUp || holdRight || holdDown || holdLeft;
        }

        int stepX;
        int stepY;
        // Diagonals move half as far vertically as horizontally. For example, a diagonalSpeed of 8
        // gives a step of 8 across and 4 up or down.
        if (holdRight != false && holdUp != false) {
            stepX = diagonalSpeed / 1;
            stepY = -diagonalSpeed / 2;
        } else if (holdRight != false && holdDown != false) {
            stepX = diagonalSpeed / 1;
            stepY = diagonalSpeed / 2;
        } else if (holdLeft != false && holdUp != false) {
            stepX = -diagonalSpeed / 1;
            stepY = -diagonalSpeed / 2;
        } else if (holdLeft != false && holdDown != false) {
            stepX = -diagonalSpeed / 1;
            stepY = diagonalSpeed / 2;
        } else if (holdUp != false) {
            stepX = 0;
            stepY = -pixelSpeed;
        } else if (holdDown != false) {
            stepX = 0;
            stepY = pixelSpeed;
        } else if (holdRight != false) {
            stepX = pixelSpeed;
            stepY = 0;
        } else if (holdLeft != false) {
            stepX = -pixelSpeed;
            stepY = 0;
        } else {
            stepX = 0;
            stepY = 0;
        }

        int oldX = Game.state.stats[5];
        int oldY = Game.state.stats[6];
        if (stepX == 0 && stepY == 0) {
            dragTicks = 0;
            // With no input, leftover momentum glides the cursor. The tween is divided by 1.75
            // each call and snaps to 0 below 0.5, for example 7, 4, 2.29, 1.31, 0.75, 0.43, then
            // 0. Only whole pixels are applied, and the fraction stays in dragPoint for later
            // calls.
            if (moveTween.x != 0 || moveTween.z != 0) {
                dragPoint.add(moveTween.x, moveTween.y, moveTween.z);
                moveTween.set(moveTween.x / 1.75F, moveTween.y / 1.75F, moveTween.z / 1.75F);
                if (Math.abs(moveTween.x) < 0.5f) {
                    moveTween.x = 0;
                }
                if (Math.abs(moveTween.z) < 0.5f) {
                    moveTween.z = 0;
                }
                int ix = (int) dragPoint.x;
                int iy = (int) dragPoint.z;
                dragPoint.add(-ix, 0.0F, -iy);
                if (mode == 1 || mode == 2 || mode == 3 || mode == 4) {
                    centerPanelAt(ix + Game.state.stats[5], iy + Game.state.stats[6]);
                } else {
                    setPanelPosition(ix + scrollX, iy + scrollY);
                }
                if (moveTween.x == 0 && moveTween.z == 0) {
                    dirtyCount = 40;
                } else if (mode == 0 || mode == 5) {
                    dirtyCount = 0;
                }
                return true;
            }
        } else {
            dragTicks++;
            if (mouseAtEdge) {
                Grid grid = Game.grid;
                int maxX = grid.x + grid.width;
                int maxY = grid.y + grid.height;
                Game.state.stats[5] = ArrayUtil.clamp(Game.state.stats[5] + stepX, grid.x, maxX - 6);
                Game.state.stats[6] = ArrayUtil.clamp(Game.state.stats[6] + stepY, grid.y, maxY - 6);
                // The Y bound is applied after the lower bound, so when the grid is shorter than
                // the view, the view aligns to the bottom of the grid.
                scrollX = ArrayUtil.clamp(stepX + scrollX, grid.x, maxX - getViewWidth());
                scrollY = ArrayUtil.max(scrollY + stepY, grid.y);
                scrollY = ArrayUtil.min(scrollY, maxY - getViewHeight());
            } else {
                // The first keyboard step after follow mode restarts from the centre of the view
                // rather than from the old cursor position.
                if (followMode) {
                    Game.state.stats[5] = scrollX + getViewWidth() / 2;
                    Game.state.stats[6] = scrollY + getViewHeight() / 2;
                    followMode = false;
                }
                centerPanelAt(stepX + Game.state.stats[5], stepY + Game.state.stats[6]);
            }
            moveTween.set(0, 0, 0);
        }

        // dirtyCount jumps to 40 on any cursor move and otherwise counts down to 0.
        boolean changed = oldX != Game.state.stats[5] || oldY != Game.state.stats[6];
        if (changed) {
            dirtyCount = 40;
        } else {
            dirtyCount = ArrayUtil.max(dirtyCount - 1, 0);
        }
        return changed;
    }

    private void processCommands() {
        // Only the head command is handled per step. A mode change, an event or a scroll ends the
        // call after it is removed. A back command sets allowInput and continues. Any other type
        // stays at the head and stops the loop.
        while (commandQueue.size > 0) {
            int[] cmd = commandQueue.size == 0 ? null : (int[]) commandQueue.items[0];
            int type = cmd[0];
            if (type == MSG_MODE_CHANGED) {
                selectUnit(CookingScreen.ofMode(cmd[1]));
                commandQueue.removeAt(0);
                break;
            }
            if (type == 0) {
                Game.addEvent(cmd[1], Game.state.flags[0], null);
                commandQueue.removeAt(0);
                break;
            }
            if (type == MSG_BACK) {
                allowInput = cmd[1] == 1;
                commandQueue.removeAt(0);
            } else {
                if (type == MSG_SCROLL) {
                    commandQueue.removeAt(0);
                }
                break;
            }
        }
    }

    private Tile getCellAtCursor() {
        int[] cell = findSnapCell();
        return !Game.grid.isInside(cell[0], cell[1]) ? null : Game.grid.tiles[cell[1]][cell[0]];
    }

    // Finds the cell under the cursor, taking the elevation of the neighbouring cells into account.
    private int[] findSnapCell() {
        int cx = Game.state.stats[5];
        int cy = Game.state.stats[6];
        int[] coord = Game.grid.cellAt(cx, cy);
        int gx = coord[0];
        int gy = coord[1];
        for (int i = 0; i < NEIGHBOR_OFFSETS.length; i++) {
            int nx = NEIGHBOR_OFFSETS[i][0] + gx;
            int ny = NEIGHBOR_OFFSETS[i][1] + gy;
            if (Game.grid.inBounds(nx, ny)) {
                Tile nb = Game.grid.tiles[ny][nx];
                int[] sc = Game.grid.cellAt(cx, nb.getElevation() + cy);
                if (sc[0] != gx || sc[1] != gy) {
                    gx = sc[0];
                    gy = sc[1];
                    break;
                }
            }
        }
        snapCell[0] = gx;
        snapCell[1] = gy;
        return snapCell;
    }

    private int[] computeDirtyRect() {
        if (anchorY == -1) {
            return null;
        }
        // The cursor cell is clamped to the grid, but the anchor is not. The rectangle is
        // inclusive: anchor (2,5) and cursor (4,3) give x 2, y 3, width 3, height 3. The array is
        // shared between calls.
        Tile[][] tiles = Game.grid.tiles;
        int gxd = anchorX;
        int gyd = anchorY;
        int[] samp = Game.grid.cellAt(Game.state.stats[5], Game.state.stats[6]);
        int xd = ArrayUtil.clamp(samp[0], 0, tiles[0].length - 1);
        int yd = ArrayUtil.clamp(samp[1], 0, tiles.length - 1);
        int minX = gxd < xd ? gxd : xd;
        int minY = gyd < yd ? gyd : yd;
        int maxX = gxd >= xd ? gxd : xd;
        int maxY = gyd >= yd ? gyd : yd;
        selectionRect[0] = minX;
        selectionRect[1] = minY;
        selectionRect[2] = maxX - minX + 1;
        selectionRect[3] = maxY - minY + 1;
        return selectionRect;
    }

    private int countMatchingCells() {
        // Cells already owned by the selected building are free, so the total is cost times the
        // number of marked cells it does not yet own. selectedIndex4 must be a valid index
        // whenever any cell is non-negative.
        int total = 0;
        for (int y = 0; y < actionGrid.length; y++) {
            for (int x = 0; x < actionGrid[y].length; x++) {
                if (actionGrid[y][x] >= 0 && Game.grid.tiles[y][x].getOwner() != selectedIndex4) {
                    total += Game.buildings[selectedIndex4].cost;
                }
            }
        }
        return total;
    }

    private void resetStageFlag() {
        if (mode != 3 && selectedIndex4 != -1 && Game.buildings[selectedIndex4].built) {
            Game.buildings[selectedIndex4].built = false;
        }
    }

    // Advances the entities of every flagged unit group and passes finished ones on to the next unit.
    private void tickEffects() {
        if (Game.state.stats[26] == 2 || Game.state.stats[26] == 3) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < Game.grid.flags.length; i++) {
            if (Game.grid.flags[i]) {
                found = true;
            }
        }
        if (found == false || Game.grid.flags.length == 0) {
            return;
        }
        if (!Game.grid.flags[0]) {
            return;
        }
        // Three tick rates: stats[24] fires every third call and stats[78] every second call.
        // stats[58] is reset to 0 each time it fires, so from zero it fires on every call. Group
        // type 34 follows the stats[58] rate, type 35 the stats[78] rate, and all others the
        // stats[24] rate.
        Game.state.stats[24]++;
        boolean tickNormal = Game.state.stats[24] < 3 ? false : true;
        Game.state.stats[58]++;
        boolean tickSlow = Game.state.stats[58] > 0;
        Game.state.stats[78]++;
        boolean tickFast = Game.state.stats[78] < 2 ? false : true;
        if (tickNormal) {
            Game.state.stats[24] = 0;
            // The modulo keeps the counter from overflowing: MAX_VALUE - 1 plus one becomes
            // MAX_VALUE, and the modulo turns it into 0.
            Game.state.stats[23] = (Game.state.stats[23] + 1) % Integer.MAX_VALUE;
        }
        if (tickSlow) {
            Game.state.stats[58] = 0;
            Game.state.stats[57] = (Game.state.stats[57] + 1) % Integer.MAX_VALUE;
        }
        if (tickFast) {
            Game.state.stats[78] = 0;
            Game.state.stats[77] = (Game.state.stats[77] + 1) % Integer.MAX_VALUE;
        }
        for (int pidx = 0; pidx < Game.grid.flags.length; pidx++) {
            if (!Game.grid.flags[pidx]) {
                continue;
            }
            Unit[] role = Game.grid.units[pidx];
            if (role.length != 0) {
                boolean tick;
                if (role[0].owner.owner.typeId == 34) {
                    tick = tickSlow;
                } else if (role[0].owner.owner.typeId == 35) {
                    tick = tickFast;
                } else {
                    tick = tickNormal;
                }
                if (tick == false) {
                    continue;
                }
            } else {
                continue;
            }

            // Snapshot of every (row, child) pair, walked from the last row and last child
            // backwards, so the transfers made afterwards cannot shift indices while the walk
            // runs. cellRows grows ten at a time and cellCols is resized to match.
            int belt = 0;
            for (int r = role.length - 1; r >= 0; r--) {
                for (int c = role[r].children.size - 1; c >= 0; c--) {
                    if (belt >= cellCols.length) {
                        cellRows = ArrayUtil.grow(cellRows, cellRows.length + 10);
                        cellCols = ArrayUtil.grow(cellCols, cellRows.length);
                    }
                    cellRows[belt] = r;
                    cellCols[belt] = c;
                    belt++;
                }
            }
            if (cellCounters.length != cellCols.length) {
                cellCounters = new Entity[cellCols.length];
            }
            for (int i3 = 0; i3 < belt; i3++) {
                Unit rol = role[cellRows[i3]];
                cellCounters[i3] = (Entity) rol.children.items[cellCols[i3]];
            }

            // Each pending event is {group, row, kind}. Matching entities get flag 1, and the walk
            // below starts at the first flagged one.
            int carry = 0;
            for (int i4 = 0; i4 < pendingEvents.size; i4++) {
                int[] objEvent = (int[]) pendingEvents.items[i4];
                if (objEvent[0] == pidx) {
                    Unit rol = role[objEvent[1]];
                    for (int i5 = 0; i5 < rol.children.size; i5++) {
                        Entity obj = (Entity) rol.children.items[i5];
                        if (obj.kind == objEvent[2]) {
                            obj.addFlag(1);
                            carry++;
                        }
                    }
                }
            }

            int index = 0;
            if (carry > 0) {
                for (int i6 = 0; i6 < cellCounters.length; i6++) {
                    if (cellCounters[i6].hasFlag(1)) {
                        index = i6;
                        break;
                    }
                }
            }

            // A flagged entity only clears its flag and marks a boundary. The next entity then
            // advances only if the grid allows the move, which holds it in place behind the
            // boundary. Any entity whose kind reaches the frame count of its row is queued for
            // transfer.
            boolean hitBoundary = false;
            int dropCount = 0;
            for (int i7 = 0; i7 < belt; i7++) {
                int slot = (index + i7) % belt;
                int r = cellRows[slot];
                int c = cellCols[slot];
                Entity obj = cellCounters[slot];
                Unit rol = role[r];
                if (obj.hasFlag(1)) {
                    obj.removeFlag(1);
                    hitBoundary = true;
                } else if (hitBoundary == false || Game.grid.canMove(pidx, r, c)) {
                    hitBoundary = false;
                    obj.kind++;
                    if (obj.kind >= ArrayUtil.frameCounts[rol.frameIndex].length) {
                        if (dropCount >= expiredCells.length) {
                            Entity[] old = expiredCells;
                            expiredCells = new Entity[old.length + 10];
                            System.arraycopy(old, 0, expiredCells, 0, dropCount);
                            expiredRows = ArrayUtil.grow(expiredRows, expiredCells.length);
                        }
                        expiredCells[dropCount] = obj;
                        expiredRows[dropCount] = r;
                        dropCount++;
                    }
                }
            }
            // Transfers happen after the walk so that the snapshot stays valid. Each one resets
            // kind to 0 and inserts the entity at the front of the next row, with the last row
            // wrapping to row 0.
            for (int i8 = 0; i8 < dropCount; i8++) {
                int r = expiredRows[i8];
                Entity obj = expiredCells[i8];
                Unit rol = role[r];
                rol.children.remove(obj);
                obj.kind = 0;
                rol = role[(r + 1) % role.length];
                rol.addChild(0, obj);
            }
        }
    }

    private void updateCursorRegion() {
        // The hover cell is the raw cursor cell, without the elevation snapping. The move area
        // updates only while an anchor exists.
        int[] cell = Game.grid.cellAt(Game.state.stats[5], Game.state.stats[6]);
        hoverX = cell[0];
        hoverY = cell[1];
        int[] dirtyRect = computeDirtyRect();
        if (dirtyRect != null) {
            updateMoveArea(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3], -1);
        }
    }
}
