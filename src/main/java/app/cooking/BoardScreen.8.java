package app.cooking;

import app.data.Building;

import app.util.ArrayUtil;
import game.unit.AnimationData;
import game.unit.BattleUnit;
import game.unit.Entity;
import game.unit.Grid;
import game.unit.Tile;
import game.unit.Unit2;

import ralrarex.android.data.ValueList;
import ralrarex.android.util.Geometry;

public final class BoardScreen extends Screen {
    private static final int[][] gridOffsets = {{3, 4}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}};
    private int selectedIndex4;
    private int facing;
    private boolean[][] walkable;
    private int[][] costGrid;
    private int moveCount;
    private int barWidth;
    private int blockWidth;
    private int blockHeight;
    private int cursorX;
    private int targetX;
    private int pendingCount;
    private boolean canSkip;
    private int hoverX;
    private int hoverY;
    private int altIndex;
    private Tile currentDish;
    private int[] cachedIds;
    private int[] colOffsets;
    private boolean autoRun;
    private int scrollX;
    private int scrollY;
    private int dirtyCount;
    private int cleanCount;
    private boolean allowInput;
    private int progress;
    private int activeIndex;
    private int pendingIndex;
    private int[][] ingredientGrid;
    private int[][] cookedGrid;
    private boolean[][] burnedGrid;
    private int[][] actionGrid;
    private int[][] fixGrid;
    private long lastTickMillis;
    private long elapsedMillis;
    public int mode;
    public int buildProgress;
    public BattleUnit activeUnit2;
    public Entity currentSeat;
    public boolean actionActive;
    public int frameCounter2;
    public int waitFrames;
    public int viewIndex;
    public long startTime;
    public int offsetValue;
    public int dayLevel;
    private float scale = 1.0F;
    private AnimationData[] candidates;
    private int[] tileSize;

    /**
     * Maps placement failure codes 1 to 6 to their messages. Any other code gives an empty string.
     */
    private static String errorMessage(int code) {
        return code == 1
            ? "这里不能建设"
            : code == 2
                ? "这里还不能建设"
                : code == 3
                    ? "和设施重叠了"
                    : code == 4 ? "和墙壁重叠了" : code == 5 ? "不能在同一个场所更换配置" : code == 6 ? "没有道路相连" : "";
    }

    /**
     * Clamps the cursor to the grid, leaving a 6-unit margin at the right and bottom edges. The
     * view is then centered on the cursor and kept inside the grid. For example, with a grid at
     * left 0 and width 100, x = 98 gives a cursor of 94.
     */
    private void centerPanelAt(int x, int y) {
        Grid grid = game.map;
        int right = grid.left + grid.width;
        int bottom = grid.top + grid.height;
        game.status.values[5] = ArrayUtil.clamp(x, grid.left, right - 6);
        game.status.values[6] = ArrayUtil.clamp(y, grid.top, bottom - 6);
        this.scrollX = ArrayUtil.clamp(game.status.values[5] - (getPercentA() / 2), grid.left, right - getPercentA());
        int top = ArrayUtil.max((game.status.values[6] - (getPercentB() / 2)), grid.top);
        this.scrollY = ArrayUtil.min(top, bottom - getPercentB());
    }

    private void beginPlacement(int index) {
        activeIndex = 1;
        progress = 0;
        this.pendingIndex = index;
        allowInput = true;
        resize(ArrayUtil.sizes[0], ArrayUtil.sizes[0]);
    }

    /**
     * Rebuilds the preview grids for the cell under the cursor. actionGrid holds pending
     * building/direction values, fixGrid holds replacement tile ids, and burnedGrid marks cells
     * lying between category-3 pieces.
     */
    private void updatePlacementPreview(int buildingId, int direction) {
        int[] coords = game.map.toCell(game.status.values[5], game.status.values[6]);
        this.hoverX = coords[0];
        this.hoverY = coords[1];
        int[] rect = computeDirtyRect();
        if (rect != null) {
            if (buildingId != -1) {
                // A one-wide strip is widened to two when a building is being placed, so a 1x5
                // drag becomes 2x5. Strips already wider, and previews with buildingId -1, are
                // left as they are.
                if (rect[2] == 1 && rect[3] > 1) {
                    rect[2] = 2;
                } else if (rect[3] == 1 && rect[2] > 1) {
                    rect[3] = 2;
                }
            }
            int n = game.map.getColumns();
            int n2 = game.map.getRows();
            // The scratch grids are allocated once and reused. They are sized rows x columns like
            // the map.
            if (this.ingredientGrid == null) {
                this.ingredientGrid = new int[n2][n];
                this.cookedGrid = new int[n2][n];
            }
            updateMoveArea(rect[0], rect[1], rect[2], rect[3], buildingId);
            boolean hasBlocker = false;
            for (int y = 0; y < n2; ++y) {
                for (int x = 0; x < n; ++x) {
                    if (this.actionGrid[y][x] != -1 || this.fixGrid[y][x] != -1) {
                        hasBlocker = true;
                        break;
                    }
                }
                if (hasBlocker) break;
            }
            // With no pending cell at all, the method returns here, and burnedGrid and the -99
            // marks keep their previous contents.
            if (!hasBlocker) {
                return;
            }
            // The first updateMoveArea result is saved into the scratch grids before the same area
            // is rebuilt with -1, so the two passes can be merged cell by cell below.
            for (int y = 0; y < n2; ++y) {
                System.arraycopy(this.actionGrid[y], 0, this.ingredientGrid[y], 0, n);
                System.arraycopy(this.fixGrid[y], 0, this.cookedGrid[y], 0, n);
            }
            int[][] ids = this.buildTileIndex();
            updateMoveArea(rect[0], rect[1], rect[2], rect[3], -1);
            for (int y = 0; y < n2; ++y) {
                for (int x = 0; x < n; ++x) {
                    // Cells that belong to buildingId or were already set by the first pass keep
                    // the first pass's values.
                    if (ids[y][x] == buildingId || this.ingredientGrid[y][x] != -1) continue;
                    if (this.ingredientGrid[y][x] == -1 && this.cookedGrid[y][x] == -1 && this.fixGrid[y][x] != -1) {
                        Tile tile = game.map.tiles[y][x];
                        if (tile.getBuildingId() == 11 || tile.baseId == 11) {
                            this.fixGrid[y][x] = 11;
                        }
                    }
                    if (this.cookedGrid[y][x] == 11 && this.fixGrid[y][x] == 10) {
                        this.fixGrid[y][x] = 11;
                    }
                    if (this.ingredientGrid[y][x] == -1 && this.cookedGrid[y][x] == -1) {
                        this.ingredientGrid[y][x] = this.actionGrid[y][x];
                        this.cookedGrid[y][x] = this.fixGrid[y][x];
                        continue;
                    }
                    // A fix with nothing behind it from the first pass is dropped if it only
                    // restores the tile's own base. Otherwise it is replaced by that base.
                    if (this.cookedGrid[y][x] == -1 && this.fixGrid[y][x] != -1) {
                        int tileFix = game.map.tiles[y][x].baseId;
                        if (tileFix == this.fixGrid[y][x]) {
                            this.fixGrid[y][x] = -1;
                        } else {
                            this.fixGrid[y][x] = tileFix;
                        }
                    }
                    if (this.actionGrid[y][x] != -1) {
                        this.ingredientGrid[y][x] = this.actionGrid[y][x];
                    }
                    if (this.fixGrid[y][x] == -1) continue;
                    this.cookedGrid[y][x] = this.fixGrid[y][x];
                }
            }
            // The buffers are swapped rather than copied, so the merged result sits in
            // actionGrid/fixGrid and the old pair is reused as scratch on the next call. All four
            // grids must therefore stay the same rows x columns size.
            int[][] tmpI = this.actionGrid;
            int[][] tmpC = this.fixGrid;
            this.actionGrid = this.ingredientGrid;
            this.fixGrid = this.cookedGrid;
            this.ingredientGrid = tmpI;
            this.cookedGrid = tmpC;
            if (this.burnedGrid == null) {
                this.burnedGrid = new boolean[game.map.getRows()][game.map.getColumns()];
            }
            ArrayUtil.fill(this.burnedGrid, false);
            for (int y = game.map.minRow; y <= game.map.maxRow; ++y) {
                for (int x = game.map.minColumn; x <= game.map.maxColumn; ++x) {
                    int bid = -1;
                    int rot = -1;
                    if (this.actionGrid[y][x] == -1) {
                        bid = game.map.tiles[y][x].getBuildingId();
                        rot = game.map.tiles[y][x].getDirection();
                    } else if (this.actionGrid[y][x] >= 0) {
                        // Values of 0 or more pack a building and a direction as building * 100 +
                        // direction, so 1203 reads as building 12 facing 3. A value of -1 means no
                        // pending change, and the map tile is read instead.
                        bid = this.actionGrid[y][x] / 100;
                        rot = this.actionGrid[y][x] % 100;
                    }
                    // Only category-3 pieces cast into burnedGrid. Each step pair from
                    // directionSteps[rot] is walked until another category-3 piece or an already
                    // marked cell ends it. This means two facing pieces mark the cells between
                    // them only once.
                    if (bid == -1 || game.buildings[bid].category != 3) continue;
                    // Walk each direction of the piece until another category-3 piece or a marked cell is met
                    int[] xo = ArrayUtil.directionSteps[rot];
                    for (int xi = 0; xi < xo.length; xi += 2) {
                        int x2 = x;
                        int y2 = y;
                        while (true) {
                            x2 += xo[xi + 0];
                            y2 += xo[xi + 1];
                            int bid2 = -1;
                            if (this.actionGrid[y2][x2] == -1) {
                                bid2 = game.map.tiles[y2][x2].getBuildingId();
                            } else if (this.actionGrid[y2][x2] >= 0) {
                                bid2 = this.actionGrid[y2][x2] / 100;
                            }
                            if (bid2 != -1 && game.buildings[bid2].category == 3 || this.burnedGrid[y2][x2]) {
                                break;
                            }
                            this.burnedGrid[y2][x2] = true;
                        }
                    }
                }
            }
            for (int y = 0; y < this.actionGrid.length; ++y) {
                for (int x = 0; x < this.actionGrid[y].length; ++x) {
                    Unit2 card;
                    if (!game.map.isInside(x, y) || (card = game.map.tiles[y][x].getFacility()) == null || !card.isMovable() || this.actionGrid[y][x] == -1 || card.getColumns() * card.getRows() <= 1)
                        continue;
                    for (int yi = 0; yi < card.tiles.length; ++yi) {
                        for (int xi = 0; xi < card.tiles[yi].length; ++xi) {
                            Tile tile2 = card.tiles[yi][xi];
                            if (this.actionGrid[tile2.row][tile2.column] != -1 || this.fixGrid[tile2.row][tile2.column] != -1)
                                continue;
                            // -99 marks the extra cells of a multi-cell movable facility whose
                            // anchor has a pending action. Being neither -1 nor 0 or more, it is
                            // skipped by the building lookups above, which leave bid at -1.
                            this.actionGrid[tile2.row][tile2.column] = -99;
                            if (this.burnedGrid[tile2.row][tile2.column]) {
                                this.fixGrid[tile2.row][tile2.column] = 11;
                                continue;
                            }
                            this.fixGrid[tile2.row][tile2.column] = 10;
                        }
                    }
                }
            }
            return;
        }
    }

    /**
     * Only animations with no remaining delay are candidates, and candidates must hold at least
     * animations.length entries. They are sorted by ascending order. pickMode 1 takes the lowest
     * order, and any other mode picks at random. The result is null when nothing is idle.
     */
    private AnimationData pickIdleUnit(int pickMode) {
        AnimationData data;
        int n = 0;
        for (int i = 0; i < game.map.animations.length; ++i) {
            data = game.map.animations[i];
            if (data.delay > 0) continue;
            this.candidates[n++] = data;
        }
        if (n == 0) {
            data = null;
        } else {
            AnimationData[] dataArray = this.candidates;
            for (int i = 0; i < n - 1; ++i) {
                int j = n - 1;
                while (j > i) {
                    if (dataArray[j - 1].order > dataArray[j].order) {
                        AnimationData tmp = dataArray[j];
                        dataArray[j] = dataArray[j - 1];
                        dataArray[j - 1] = tmp;
                    }
                    --j;
                }
            }
            data = pickMode == 1 ? dataArray[0] : dataArray[ArrayUtil.random(n)];
        }
        return data;
    }

    /**
     * This is the inverse of centerPanelAt. The view's top-left corner is set first, and the
     * cursor is then placed at the view's center.
     */
    private void setPanelPosition(int x, int y) {
        Grid grid = game.map;
        int right = grid.left + grid.width;
        int bottom = grid.top + grid.height;
        this.scrollX = ArrayUtil.clamp(x, grid.left, right - this.getPercentA());
        int top = ArrayUtil.max(y, grid.top);
        this.scrollY = ArrayUtil.min(top, bottom - this.getPercentB());
        game.status.values[5] = this.scrollX + (this.getPercentA() / 2);
        game.status.values[6] = this.scrollY + (this.getPercentB() / 2);
    }

    /**
     * Zoom is bounded below by getSpeedLimit() and above by 200. The old view sizes are read
     * before dayLevel changes, so the view can shift by half the difference and stay centered. For
     * example, a width going from 400 to 300 moves scrollX by +50.
     */
    private void setZoom(int zoom) {
        this.tileSize[0] = this.getSpeedLimit();
        this.tileSize[1] = 200;
        int clamped = ArrayUtil.clamp(zoom, this.tileSize[0], this.tileSize[1]);
        if (clamped != this.dayLevel) {
            int n = this.getPercentA();
            int tmp2 = this.getPercentB();
            this.dayLevel = clamped;
            int nextX = this.scrollX - (this.getPercentA() - n) / 2;
            int nextY = this.scrollY - (this.getPercentB() - tmp2) / 2;
            this.setPanelPosition(nextX, nextY);
            this.resetBest();
        }
    }

    /**
     * Runs one input tick for the current mode. Mode 0 is selection, 1 single placement, 2 area
     * placement, 3 removal or pick-up, and 4 moving a facility.
     */
    private boolean handleInput() {
        int[] position = null;
        boolean handled = false;
        long now = System.currentTimeMillis();
        // The frame delta is clamped to 0..1000 ms, so a clock step backwards or a long pause
        // never yields a negative or huge delta.
        elapsedMillis = ArrayUtil.clamp(now - lastTickMillis, 0L, 1000L);
        lastTickMillis = now;
        if (mode == 0) {
            // cleanCount counts down each call. A hit sets it back to 6, and the current selection
            // is dropped only after it expires or a selectable tile is under the cursor.
            cleanCount--;
            int n = game.status.values[5];
            int n2 = game.status.values[6];
            if (moveCursor()) {
                int index = 0;
                BattleUnit hitUnit;
                while (true) {
                    if (index >= game.actors.count) {
                        hitUnit = null;
                        break;
                    }
                    hitUnit = (BattleUnit) game.actors.items[index];
                    if (hitUnit.mode == 1 && hitUnit.done) {
                        int[] dataArray = hitUnit.pathTable[0];
                        // The hit box is 15 wide and 25 tall, placed relative to pathTable[0][5]
                        // and [6] minus the unit's offsets.
                        int left = dataArray[5] - hitUnit.dataCount - 7;
                        int top = dataArray[6] - hitUnit.attackRange - 25;
                        boolean hit = left < n && n < left + 15 && top < n2 && n2 < top + 25;
                        if (hit && hitUnit.canAct()) {
                            break;
                        }
                    }
                    index++;
                }
                Entity entity = findNearestEntry(n, n2, 7);
                if (hitUnit == null && activeUnit2 != null) {
                    Tile tile2 = getCellAtCursor();
                    if (tile2 != null && tile2.isSelectable()) {
                        activeUnit2 = null;
                    }
                    if (cleanCount <= 0) {
                        activeUnit2 = null;
                    }
                } else if (entity == null && currentSeat != null) {
                    Tile tile2 = getCellAtCursor();
                    if (tile2 != null && tile2.isSelectable()) {
                        currentSeat = null;
                    }
                    if (cleanCount <= 0) {
                        currentSeat = null;
                    }
                } else if (hitUnit != null) {
                    activeUnit2 = hitUnit;
                    currentSeat = null;
                    cleanCount = 6;
                } else if (entity != null) {
                    activeUnit2 = null;
                    currentSeat = entity;
                    cleanCount = 6;
                }
                actionActive = false;
            } else if (!actionActive && dirtyCount > 0) {
                BattleUnit hitUnit = null;
                for (int i4 = 0; i4 < game.actors.count; ++i4) {
                    BattleUnit unit = (BattleUnit) game.actors.items[i4];
                    if (unit.mode != 1 || !unit.done || !unit.canAct()) continue;
                    int[] dataArray = unit.pathTable[0];
                    boolean hit = Geometry.contains(n, n2, dataArray[5] - unit.dataCount - 7, dataArray[6] - unit.attackRange - 25, 15, 25);
                    if (!hit) continue;
                    hitUnit = unit;
                    break;
                }
                Entity entity = findNearestEntry(n, n2, 7);
                if (hitUnit != null) {
                    activeUnit2 = hitUnit;
                    currentSeat = null;
                    cleanCount = 6;
                } else if (entity != null) {
                    activeUnit2 = null;
                    currentSeat = entity;
                    cleanCount = 6;
                }
            }
            if (actionActive) {
                if (currentSeat != null) {
                    if (currentSeat.state == 0) {
                        if (currentSeat.tile != null) {
                            position = currentSeat.tile.getPosition(currentSeat.kind);
                        }
                        this.centerPanelAt(position[0], position[1]);
                    } else {
                        currentSeat = null;
                        actionActive = false;
                    }
                } else if (activeUnit2 != null) {
                    this.centerPanelAt(activeUnit2.evasion, activeUnit2.comboTimer - activeUnit2.getDefense() - 10);
                } else {
                    actionActive = false;
                }
            }
            if (input.pressed(1048576)) {
                if (activeUnit2 != null) {
                    if (actionActive) {
                        Drawable dialog = new Drawable(35);
                        dialog.unit = activeUnit2;
                        dialog.unitType = activeUnit2.getType();
                        open(dialog);
                        return handled;
                    }
                    this.selectUnit(activeUnit2);
                    return handled;
                }
                if (currentSeat != null) {
                    Drawable dialog = new Drawable(25);
                    dialog.params = new ValueList();
                    dialog.params.add(currentSeat.data);
                    dialog.entity = currentSeat;
                    open(dialog);
                    return handled;
                }
                Tile tile = this.getCellAtCursor();
                if (tile != null && tile.isSelectable()) {
                    Drawable dialog = new Drawable(22);
                    dialog.tile = tile;
                    return open(dialog);
                }
            }
        } else if (mode == 1) {
            this.moveCursor();
            Tile tile = this.getCellAtCursor();
            if (tile == null || buildProgress > 0 && (tile.column != barWidth || tile.row != blockWidth)) {
                buildProgress = 0;
            }
            this.updateSelection();
            if (input.pressed(1048576) && tile != null) {
                Building dataSub = game.buildings[selectedIndex4];
                if (this.walkable[tile.row][tile.column]) {
                    if (dataSub.price <= game.status.amounts[0]) {
                        game.playSound(100);
                        game.spend(dataSub.price, 1);
                        game.playEffect(6);
                        int dx = dataSub.getWidth(facing);
                        int dy = dataSub.getHeight(facing);
                        // The footprint extends left and up from the cursor. The cursor cell is
                        // its bottom-right corner, so a 2 wide by 3 high building at column 10,
                        // row 8 covers columns 9-10 and rows 6-8.
                        for (int yi = 0; yi < dy; ++yi) {
                            for (int xi = 0; xi < dx; ++xi) {
                                int x = tile.column - xi;
                                int y = tile.row - yi;
                                Tile dataSub2 = game.map.tiles[y][x];
                                // Footprint cells that carry flag 4 or are kind 1 and are not
                                // connected are reset through set(..., 0) before the new building
                                // goes down.
                                if ((dataSub2.hasFlag(4) || dataSub2.getKind() == 1) && !dataSub2.isConnected(dataSub2.getBuildingId()))
                                    dataSub2.set(dataSub2.getBuildingId(), dataSub2.getDirection(), 0);
                            }
                        }
                        if (dataSub.hasFlag(32)) {
                            // Buildings with flag 32 draw from a stock that never drops below 0.
                            // Placement mode ends once that stock is used up, and otherwise it
                            // continues with the same building and facing.
                            game.buildings[selectedIndex4].stock = ArrayUtil.max(game.buildings[selectedIndex4].stock - 1, 0);
                        }
                        game.map.place(selectedIndex4, tile.column, tile.row, false, this.facing);
                        if (!game.buildings[selectedIndex4].hasFlag(32) || game.buildings[selectedIndex4].stock > 0) {
                            this.startMove(selectedIndex4, false, null, this.facing);
                        } else {
                            game.playSound(100);
                            this.setState(0);
                        }
                        // The last placed cell is remembered here. buildProgress is cleared once
                        // the cursor leaves it.
                        barWidth = tile.column;
                        blockWidth = tile.row;
                        buildProgress = 40;
                        resetStageFlag();
                        checkTriggers();
                        game.map.invalidate();
                    } else {
                        return open(Drawable.create("\u8d44\u91d1\u4e0d\u8db3"));
                    }
                } else {
                    // costGrid holds the reason code for a non-walkable cell, and errorMessage
                    // turns it into text.
                    return open(Drawable.create(errorMessage(costGrid[tile.row][tile.column])));
                }
            } else if (game.isCommand(2)) {
                game.playSound(100);
                this.setState(0);
            } else if (game.isCommand(9)) {
                canSkip = true;
                this.cycleVariant();
            }
        } else if (mode == 3) {
            // While flag 251 is unset and status value 34 is positive, this mode only focuses the
            // fixed tile at row 30, column 19 and ignores other input.
            if (!game.hasFlag(251) && game.status.values[34] > 0) {
                autoRun = true;
                focusTile(game.map.tiles[30][19]);
                return true;
            }
            this.moveCursor();
            int[] coords = game.map.toCell(game.status.values[5], game.status.values[6]);
            if (blockHeight != -1 && (hoverX != coords[0] || hoverY != coords[1])
                    && game.buildings[altIndex].category == 3) {
                this.updateCursorRegion();
                moveCount = -5;
            }
            if (input.pressed(1048576)) {
                // blockHeight and cursorX hold the column and row of the picked-up start cell. -1
                // means no cell has been picked yet.
                if (blockHeight != -1) {
                    game.playEffect(7);
                    // Map updates are off while the tile actions are applied, then switched back
                    // on before routes and seats are rebuilt, so the rebuild runs once over the
                    // final layout.
                    game.map.updatesEnabled = false;
                    this.applyTileActions();
                    game.map.updatesEnabled = true;
                    game.map.updateRoutes();
                    game.map.updateSeats();
                    this.resetBest();
                    this.refreshMap();
                    this.resetStageFlag();
                } else {
                    Tile tile = this.getCellAtCursor();
                    if (tile != null && this.walkable[tile.row][tile.column]) {
                        if (tile.hasFlag(128)) {
                            altIndex = tile.getBuildingId();
                            blockHeight = tile.column;
                            cursorX = tile.row;
                            if (game.buildings[altIndex].category == 3) {
                                this.updateCursorRegion();
                            }
                        } else {
                            Building current = tile.getBuilding();
                            Tile hint = tile.getOrigin();
                            if (tile.hasFlag(32)) {
                                int bid = tile.getBuildingId();
                                // Removing a flag-32 building returns one unit to its stock.
                                game.buildings[bid].stock++;
                            }
                            if (current.typeId == 43) {
                                currentDish = tile;
                                // The origin tile is the bottom-right cell, so subtracting span -
                                // 1 gives the left column and top row. For example, origin column
                                // 12 with span 3 gives column 10. The array is {left, top, width,
                                // height}.
                                cachedIds = new int[]{hint.column - (hint.getSpanX() - 1),
                                        hint.row - (hint.getSpanY() - 1), current.width, current.height};
                                // The scroll position is saved before state 6 is entered.
                                this.colOffsets = new int[]{this.scrollX, this.scrollY};
                                this.setState(6);
                            } else {
                                game.playEffect(7);
                                game.map.remove(tile, true);
                                this.refreshMap();
                            }
                        }
                    }
                }
                this.checkTriggers();
                game.map.invalidate();
            } else if (game.isCommand(2)) {
                this.resetBest();
                game.playSound(100);
                this.setState(0);
            }
        } else if (mode == 2) {
            this.moveCursor();
            int[] coords = game.map.toCell(game.status.values[5], game.status.values[6]);
            if (blockHeight != -1 && (hoverX != coords[0] || hoverY != coords[1])
                    && game.buildings[selectedIndex4].category == 3) {
                this.updatePlacementPreview(selectedIndex4, facing);
                moveCount = -5;
            }
            Tile tile = this.getCellAtCursor();
            if (input.pressed(1048576)) {
                // The first press anchors the start cell. The second press charges
                // countMatchingCells() and applies the whole area.
                if (blockHeight == -1) {
                    if (tile != null) {
                        blockHeight = tile.column;
                        cursorX = tile.row;
                        this.redraw();
                        if (game.buildings[selectedIndex4].category == 3) {
                            this.updatePlacementPreview(selectedIndex4, facing);
                        }
                    }
                } else {
                    int cost = this.countMatchingCells();
                    if (cost <= game.status.amounts[0]) {
                        game.playEffect(6);
                        game.spend(cost, 1);
                        // Seat counts are taken before and after the change, and a popup shows
                        // only when the count grew.
                        int seatsBefore = game.countSeats();
                        game.map.updatesEnabled = false;
                        this.applyTileActions();
                        game.map.updatesEnabled = true;
                        game.map.updateRoutes();
                        game.map.updateSeats();
                        this.resetBest();
                        this.startMove(selectedIndex4, false, null, this.facing);
                        resetStageFlag();
                        checkTriggers();
                        game.map.invalidate();
                        int seatsAfter = game.countSeats();
                        if (seatsAfter > seatsBefore) {
                            game.playSound(100);
                            game.showPopup(0, format("座席增加了<0>!!", seatsAfter - seatsBefore), 100, 0, 44, 0);
                        }
                    } else {
                        return open(Drawable.create("资金不足"));
                    }
                }
            } else if (game.isCommand(2)) {
                this.resetBest();
                game.playSound(100);
                this.setState(0);
            } else if (game.isCommand(9)) {
                this.cycleVariant();
            } else if (game.isCommand(16)) {
                this.resetBest();
                game.playSound(100);
                // Command 16 drops the anchored start cell without leaving the mode.
                blockHeight = -1;
                cursorX = -1;
                this.redraw();
            }
        } else if (mode == 4) {
            this.moveCursor();
            if (selectedIndex4 != -1 && !canSkip) {
                Tile tile = this.getCellAtCursor();
                boolean flag = targetX != tile.column || pendingCount != tile.row || tile.getDirection() != facing;
                if (flag) {
                    this.updateSelection();
                }
            }
            Tile tile = this.getCellAtCursor();
            if (input.pressed(1048576) && tile != null) {
                if (selectedIndex4 != -1) {
                    if (walkable[tile.row][tile.column]) {
                        Building bldg = game.buildings[selectedIndex4];
                        // targetX/pendingCount are the column and row of the facility that was
                        // picked up. Moving it away removes it there and places it here, at a
                        // fixed cost of 5000.
                        Unit2 target = game.map.tiles[pendingCount][targetX].getFacility();
                        if (tile.column != targetX || tile.row != pendingCount) {
                            // Garrison and rally point are read before removal and copied onto the
                            // newly placed facility.
                            int building2 = target.garrison;
                            int reward = target.rallyPoint;
                            game.map.remove(game.map.tiles[pendingCount][targetX], true);
                            game.playEffect(6);
                            game.spend(5000, 1);
                            for (int arrived = 0; arrived < bldg.height; ++arrived) {
                                for (int dest = 0; dest < bldg.height; ++dest) {
                                    Tile moved = game.map.tiles[tile.row - arrived][tile.column - dest];
                                    if ((moved.hasFlag(4) || moved.getKind() == 1) && !moved.isConnected(moved.getBuildingId()))
                                        moved.set(moved.getBuildingId(), moved.getDirection(), 0);
                                }
                            }
                            target = game.map.place(bldg.typeId, tile.column, tile.row, false, facing).getFacility();
                            target.garrison = building2;
                            target.rallyPoint = reward;
                            this.refreshReachable(null);
                            buildProgress = 40;
                            resetStageFlag();
                            game.map.invalidate();
                        } else if (tile.getDirection() == facing) {
                            this.refreshReachable(null);
                        } else {
                            int id = target.garrison;
                            int target3 = -1;
                            // For category 4, the kind of the attached unit is kept, so a fresh
                            // unit of that kind can be spawned and seated in slot 1 of the new
                            // facility.
                            if (target.target != null && target.type.category == 4) {
                                target3 = target.target.unitKind;
                            }
                            // Links stay off while the old facility is removed in place, and are
                            // turned back on before the rotated one is placed.
                            game.map.linksEnabled = false;
                            game.map.remove(tile, true);
                            game.map.linksEnabled = true;
                            for (int building = 0; building < bldg.height; ++building) {
                                for (int i = 0; i < bldg.height; ++i) {
                                    Tile scene = game.map.tiles[tile.row - building][tile.column - i];
                                    if ((scene.hasFlag(4) || scene.getKind() == 1) && !scene.isConnected(scene.getBuildingId()))
                                        scene.set(scene.getBuildingId(), scene.getDirection(), 0);
                                }
                            }
                            Tile rally = game.map.place(bldg.typeId, tile.column, tile.row, true, this.facing);
                            target = rally.getFacility();
                            if (target3 != -1) {
                                if (target.target != null) {
                                    game.removeUnit(target.target);
                                }
                                target.target = null;
                                BattleUnit rallyUnit = game.spawnUnit(0, target3);
                                int[] rallyData = target.getSlot(1, 0);
                                rallyUnit.carriedCard = target;
                                rallyUnit.actor = target;
                                rallyUnit.moveTo(rallyData[0]);
                                rallyUnit.facing2 = target.type.defaultFacing;
                                rallyUnit.damageTaken = 0;
                                rallyUnit.setAction(2);
                                target.target = rallyUnit;
                                if (game.status.values[26] == 3 || game.status.values[26] == 2) {
                                    rallyUnit.flags |= 2;
                                    rallyUnit.setAction(1);
                                }
                            }
                            target.garrison = id;
                            this.refreshReachable(null);
                        }
                    }
                } else if (walkable[tile.row][tile.column]) {
                    // Picking up a facility needs 5000 in funds, but nothing is spent until it is
                    // actually moved.
                    long availableBudget = 5000L;
                    if (availableBudget <= game.status.amounts[0]) {
                        this.refreshReachable(tile);
                    } else {
                        return open(Drawable.create("\u8d44\u91d1\u4e0d\u8db3"));
                    }
                }
            } else if (game.isCommand(2)) {
                game.playSound(100);
                this.setState(0);
            } else if (game.isCommand(9)) {
                canSkip = true;
                this.cycleVariant();
            }
        }
        return true;
    }
}
