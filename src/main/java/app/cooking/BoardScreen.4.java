package app.cooking;

import app.core.ArrayUtil;
import app.data.Building;
import app.data.Person;
import app.field.PlayfieldView;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Seat;
import game.unit.Tile;
import game.unit.Unit2;
import ralrarex.android.motion.Tween;
import ralrarex.android.render.DrawFlags;
import ralrarex.android.style.ButtonSkin;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IconRenderer;
import ralrarex.android.ui.OffscreenImage;
import ralrarex.android.ui.Sprite;
import ralrarex.app.config.AppConfig;

// Paints the board screen: the map layer, unit and item markers, the edit
// previews, the status bar at the bottom and the dish panel.
public final class BoardScreen extends GameForm {
    public static final int MODE_BROWSE = 0;
    public static final int MODE_SEAT_SELECT = 1;
    public static final int MODE_PLACE = 2;
    public static final int MODE_REMOVE = 3;
    public static final int MODE_CHANGE_CONFIG = 4;
    public static final int MODE_LOAD_INGREDIENT = 5;
    public static final int MODE_KICK_CLIENT = 6;

    /**
     * These buffers are static and shared by every instance. paintScene recreates them whenever
     * the screen size changes.
     */
    private static OffscreenImage mapImage;
    private static Graphics backBuffer;
    private static OffscreenImage mainCanvas;
    private static Graphics paintCanvas;

    private static int viewWidth = 240;
    private static int viewHeight = 216;

    private int selectedIndex4;
    private int facing;
    private boolean[][] walkable;
    private int[][] costGrid;
    private int moveCount;
    private boolean[][] visited;
    private int cleanTotal;
    private int blockHeight;
    private int clockTick;
    private int targetX;
    private int cursorX;
    private int pathStep;
    private int altIndex;
    private int[] cachedIds;
    private boolean dirty;
    private int scrollX;
    private int selectState;
    private int flashTimer;
    private int scrollY;
    private int blockWidth;
    private boolean allowInput;
    private int debugStep;
    private int frameCounter;
    private int dragOffset;
    private int dayCount;
    private int[] cardIds;
    private boolean hintActive;
    private boolean autoRun;
    private int hintTimer;
    public int mode;
    public int buildProgress;
    public BattleUnit activeUnit2;
    public Seat currentSeat;
    public boolean actionActive;
    public int pendingCount;
    public int dirtyCount;
    public int blendColor;
    public int frameCounter2;
    public long lastUpdateTime;
    public int animationTick;
    public int dayLevel;
    /**
     * This array is refilled and passed to drawUnits on every frame.
     */
    private int[] clipArea = new int[4];

    /**
     * Paints one frame. The map and markers go to the offscreen canvas, which is then scaled onto
     * g. After that come the edge hints, the mode's status bar or the dish panel, messages and the
     * banner.
     */
    private void paintScene(Graphics g) {
        boolean testAnyoneAround = this.state2.status.values[10] == 1;

        // posX and posY map world coordinates to the screen. The 24 is the height of the header
        // strip above the map.
        int posX = 0 - this.scrollX;
        int posY = 24 - this.scrollY;

        // Hints, markers, messages and the banner below are drawn only in this state, when input
        // is not allowed and dayCount is -1.
        boolean paused = !allowInput && dayCount == -1;

        debugStep = 3;
        // Placing or removing a type 3 building resets the best result when a drag is active and
        // moveCount is 0, 10 or -5.
        if (mode == MODE_PLACE && this.state2.buildings[selectedIndex4].type == 3 || mode == MODE_REMOVE && altIndex != -1 && this.state2.buildings[altIndex].type == 3) {
            if (blockHeight != -1 && (moveCount == 0 || moveCount == 10 || moveCount == -5)) {
                this.resetBest();
            }
        }

        // The offscreen canvas is the screen size times 100/60, plus 1 to cover integer
        // truncation. For example, 240 x 320 gives 401 x 534.
        int canvasWidth = ((this.screen.getWidth() * 100 / 60) + 1);
        int canvas_height = ((this.screen.getHeight() * 100 / 60) + 1);
        // All four offscreen buffers are created together, so a null or resized mainCanvas means
        // every one of them is disposed and rebuilt. resetBest then runs against the new buffers.
        if (mainCanvas == null || mainCanvas.getWidth() != canvasWidth || mainCanvas.getHeight() != canvas_height) {
            if (mainCanvas != null) {
                paintCanvas.dispose();
                mainCanvas.dispose();
                backBuffer.dispose();
                mapImage.dispose();
            }
            mainCanvas = OffscreenImage.create(canvasWidth, canvas_height, false);
            paintCanvas = mainCanvas.getGraphics();
            paintCanvas.setRgb(0, 0, 0);
            paintCanvas.fillRect(0.0f, 0.0f, canvasWidth, canvas_height);
            mapImage = OffscreenImage.create(canvasWidth, canvas_height, false);
            backBuffer = mapImage.getGraphics();
            backBuffer.setRgb(0, 0, 0);
            backBuffer.fillRect(0.0f, 0.0f, canvasWidth, canvas_height);
            this.resetBest();
        }
        // This covers all seven modes. For any other mode value only the edge-arrow section and
        // the status bar logic run.
        if (mode == MODE_BROWSE || mode == MODE_SEAT_SELECT || mode == MODE_REMOVE || mode == MODE_PLACE || mode == MODE_LOAD_INGREDIENT || mode == MODE_KICK_CLIENT || mode == MODE_CHANGE_CONFIG) {
            if (this.screen.isFlagSet(17)) {
                PlayfieldView.drawItemStyled(g, 17, -1000, -1000, 2000, 2000, 0, ButtonSkin.create(1, 1).alpha(40));
            } else {
                PlayfieldView.drawItemStyled(g, 17, 0, 24, viewWidth, viewHeight, 0, ButtonSkin.create(1, 1));
            }

            if (mode == MODE_BROWSE) {
                PlayfieldView.drawItemStyled(g, 4, 0, -200, viewWidth, 234, 22, ButtonSkin.preset(32));
            }
            // mark the units that fall inside the visible area
            try {
                for (int i = 0; i < this.state2.units.size; i++) {
                    BattleUnit unit = (BattleUnit) this.state2.units.data[i];
                    // Every unit's visible flag is cleared each frame, so inactive or off-screen
                    // units are never left marked visible.
                    unit.visible = false;
                    if (unit.isActive()) {
                        int z = unit.getElevation();
                        unit.baseX = unit.posX;
                        // baseY subtracts the elevation so raised units are drawn higher.
                        unit.baseY = unit.posY - z;
                        int left = (int) unit.mapX + posX - 10;
                        int top = (int) unit.mapY + posY - z - 30;
                        // A unit is visible when its 20 x 32 box overlaps the view, which runs
                        // from x 0 to getPercentA and from y 24 to getPercentB + 24. For example,
                        // mapX 100 with posX -50 gives left = 40.
                        if (left + 20 >= 0 && 24 <= top + 32 && this.getPercentA() + 0 >= left && this.getPercentB() + 24 >= top) {
                            unit.visible = true;
                            unit.project(posX, posY);
                        }
                    }
                }
            } catch (Exception e) {
            }
            Tile mouseOver = this.getCellAtCursor();
            this.state2.sortUnits();

            debugStep = 4;
            // The header image is rebuilt whenever the screen width changes or its height is not
            // 24.
            if (this.screen.getWidth() != this.state2.headerImage.getWidth() || 24 != this.state2.headerImage.getHeight()) {
                this.initScreen();
            }
            this.drawClock();

            int[][] clipRects = buildClipRects();
            g.drawRegion(this.state2.headerImage, 0.0f, 0.0f, 0, 0, this.state2.headerImage.getWidth(), 24);
            // viewWidth and viewHeight are static, so while the offscreen canvas is painted every
            // reader sees the getPercentA/getPercentB size. The finally block restores the saved
            // values even when painting throws.
            int tempViewWidth = viewWidth;
            int tempViewHeight = viewHeight;
            Graphics paint = g;
            try {
                paint = input.acquire(paintCanvas);
                viewWidth = this.getPercentA();
                viewHeight = this.getPercentB();

                debugStep = 5;
                final int maxY = viewHeight;

                debugStep = 6;
                clipArea[0] = 0;
                clipArea[1] = 24;
                clipArea[2] = viewWidth;
                clipArea[3] = viewHeight;
                drawUnits(clipArea, clipRects);

                debugStep = 7;
                boolean showCursor = mouseOver != null;
                if (showCursor) {
                    if (mode == MODE_BROWSE || mode == MODE_LOAD_INGREDIENT) {
                        showCursor = mouseOver.isSelectable();
                        showCursor = showCursor && !(this.actionActive || this.activeUnit2 != null || this.currentSeat != null);
                    } else if (mode != MODE_SEAT_SELECT
                            && (mode != MODE_PLACE || this.state2.buildings[selectedIndex4].type != 3)
                            && (mode != MODE_REMOVE || altIndex == -1 || this.state2.buildings[altIndex].type != 3)) {
                        if (mode == MODE_CHANGE_CONFIG) {
                            // moveCount and pathStep always wrap to 0..19. pathStep drives the
                            // pulsing marker and moveCount drives the cursor/preview alternation.
                            // Every mode that shows those markers must advance them here.
                            moveCount = (moveCount + 1) % 20;
                            pathStep = (pathStep + 1) % 20;
                        } else if (mode == MODE_REMOVE) {
                            pathStep = (pathStep + 1) % 20;
                        }
                    } else {
                        moveCount = (moveCount + 1) % 20;
                        pathStep = (pathStep + 1) % 20;
                    }
                }
                debugStep = 16;
                //画工作范围
                if (mode == MODE_SEAT_SELECT || mode == MODE_CHANGE_CONFIG
                        || mode == MODE_PLACE && blockHeight == -1
                        || mode == MODE_REMOVE && blockHeight == -1
                        || dirty && mode == MODE_LOAD_INGREDIENT) {
                    for (int y = 0; y < this.visited.length; ++y) {
                        for (int x = 0; x < this.visited[y].length; ++x) {
                            if (this.visited[y][x]) {
                                Tile p = this.state2.map.tiles[y][x];
                                if (p != null) {
                                    int terrain = p.getTerrain();
                                    if (terrain == 43 || terrain == 6) {
                                        int[] animRange = this.state2.getSpriteBounds(this.state2.sprites.anims[4], p.screenX + posX, p.screenY + posY, 0);
                                        if (animRange[0] + animRange[2] >= 0 && 24 <= animRange[1] + animRange[3] && viewWidth + 0 >= animRange[0] && viewHeight + 24 >= animRange[1]) {
                                            int animId = 4;
                                            int iconframe = p.getDepthKey(240);
                                            if (p.getTerrain() == 43) {
                                                // Terrain 43 tiles get their depth key shifted by
                                                // 6000, so their markers sort apart from those of
                                                // terrain 6.
                                                iconframe = (iconframe + 6000);
                                                if (mouseOver != null && mode == MODE_REMOVE && mouseOver.getOrigin() == p.getOrigin()) {
                                                    animId = 5;
                                                }
                                            }
                                            int drawPosY = p.screenY + posY;
                                            // On a tile that is not flat, the marker is raised by
                                            // the building height so it sits on top of the
                                            // building.
                                            if (!p.isFlat()) {
                                                drawPosY -= p.getBuilding().height;
                                            }
                                            // The sort key x + y * 100 matches row * 100 + column
                                            // used for the cursor. Keys stay unique only while a
                                            // row has fewer than 100 columns.
                                            this.state2.addDrawItem(0, 0x3, x + y * 100, iconframe, animId, 0, p.screenX + posX, drawPosY, 0, -1, 255);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //画光标和光标位置的建筑选中样式
                debugStep = 17;
                if (showCursor && (blockWidth > 0 && paused || mode == MODE_REMOVE
                        || mode == MODE_SEAT_SELECT || mode == MODE_PLACE || mode == MODE_CHANGE_CONFIG) && mouseOver != null) {
                    // In seat select the cursor is drawn only while moveCount is 10..19, and the
                    // building preview further down only while it is 0..9. Because moveCount
                    // cycles 0..19 each frame, the two alternate every 10 frames.
                    if (mode != MODE_SEAT_SELECT || moveCount >= 10) {
                        int drawPosY = mouseOver.screenY + posY;
                        if (!mouseOver.isFlat()) {
                            drawPosY -= mouseOver.getBuilding().height;
                        }
                        Tile item = mouseOver.getOrigin();
                        if (mode == MODE_REMOVE) {
                            int iconframe = item.getDepthKey(240) + 1;
                            int frame = (animationTick / 4) % this.state2.sprites.anims[7].getFrameCount();
                            this.state2.addDrawItem(0, 0x3, mouseOver.row * 100 + mouseOver.column, iconframe, 5, frame, (mouseOver.screenX + posX), drawPosY, 0, -1, 255);
                        } else {
                            int iconframe = item.getDepthKey(240);
                            int frame = (animationTick / 4) % this.state2.sprites.anims[37].getFrameCount();
                            this.state2.addDrawItem(0, 0x3, mouseOver.row * 100 + mouseOver.column, iconframe, 37, frame, mouseOver.screenX + posX, drawPosY, 0, -1, 255);
                            if (mode == MODE_CHANGE_CONFIG && selectedIndex4 == -1) {
                                this.state2.addDrawItem(0, 0x3, mouseOver.row * 100 + mouseOver.column, mouseOver.getDepthKey(30) - 1, 64, 1, mouseOver.screenX + posX, mouseOver.screenY + posY - 5, 0, -1, 255);
                            }
                        }
                    }
                }

                if (mode == MODE_KICK_CLIENT) {
                    int frame = (frameCounter) - 5;
                    if (frame >= 0) {
                        // cachedIds holds {first column, first row, column count, row count} of
                        // the area to mark. The animation frame starts only 5 frames after
                        // frameCounter begins, and nothing is drawn before that.
                        for (int _y = 0; _y < this.cachedIds[3]; ++_y) {
                            for (int _x = 0; _x < this.cachedIds[2]; ++_x) {
                                int i = this.cachedIds[0] + _x;
                                int j = this.cachedIds[1] + _y;
                                Tile p = this.state2.map.tiles[j][i];
                                int iconframe = ((p.getBaseDepth()) + 1500);
                                this.state2.addDrawItem(0, 0x03, i + j * 100, iconframe, 22, frame, p.screenX + posX, p.screenY + posY, 0, -1, 255);
                            }
                        }
                    }
                }

                for (int i = 0; i < 4; ++i) {
                    this.state2.flushLayer(i);
                }
                // Each clip rect i renders layer i + 1 into the map buffer. Layer 0 is drawn
                // later, on top of the copied map image.
                if (clipRects != null) {
                    Graphics mapPaint = input.acquire(backBuffer);
                    for (int i = 0; i < clipRects.length; ++i) {
                        mapPaint.setClip((float) clipRects[i][0], (float) clipRects[i][1], (float) clipRects[i][2], (float) clipRects[i][3]);
                        Sprite.pushClip(clipRects[i][0], clipRects[i][1], clipRects[i][2], clipRects[i][3]);
                        this.state2.renderLayer(mapPaint, i + 1, DrawFlags.mask(-1, 1));
                        mapPaint.resetClip();
                        Sprite.popClip();
                    }
                    input.release(backBuffer);
                }
                paint.drawRegion(mapImage, 0.0f, 24.0f, 0, 24, viewWidth, viewHeight);
                paint.setClip(0.0f, 24.0f, viewWidth, maxY);
                Sprite.pushClip(0, 24, viewWidth, maxY);
                this.state2.renderLayer(paint, 0, DrawFlags.mask(-1, 192513));
                // Only when status value 10 is 1 is layer 0 drawn a second time with a tint,
                // restricted to mask 0x2.
                if (testAnyoneAround) {
                    paint.setTint(1, 96, 159);
                    this.state2.renderLayer(paint, 0, 0x2);

                    paint.setTint(0, 255, 0);
                }
                // pulsing marker over the cell being edited
                if ((mode == MODE_SEAT_SELECT || mode == MODE_PLACE) || (mode == MODE_CHANGE_CONFIG && targetX != -1) || (mode == MODE_REMOVE && blockHeight != -1)) {
                    // step offsets pathStep by 14 within the 0..19 cycle. The marker grows from
                    // 1.1x to 1.48x scale while its alpha fades from 128 toward 0 over 20 steps.
                    int step = (pathStep + 14) % 20;
                    int frame = 0;
                    int animId;
                    if (mode == MODE_REMOVE) {
                        frame = 1;
                        animId = 5;
                    } else {
                        animId = 37;
                    }
                    int[] aniInfo = this.state2.sprites.anims[animId].getFrameInfo(frame, 0);
                    float scale = 1.1F + 0.02F * step;
                    int alpha = Tween.interpolate(128, 0, 20, step, 0);
                    int drawWidth = (int) (aniInfo[4] * scale);
                    int drawHeight = (int) (scale * aniInfo[5]);
                    paint.setBlend(1, alpha);
                    int[] cell = this.findSnapCell();
                    // findSnapCell returns {column, row}, so the tiles array is indexed
                    // [cell[1]][cell[0]]. While placing, or during a remove drag, the current tile
                    // replaces it.
                    Tile p = this.state2.map.tiles[cell[1]][cell[0]];
                    if (mode == MODE_PLACE || mode == MODE_REMOVE && this.blockHeight != -1) {
                        p = this.getCurrentTile();
                    }
                    // The offset (width - drawWidth) / 2 is negative because the scale is above 1,
                    // which keeps the grown sprite centred. For example, width 60 at 1.2x gives 72
                    // and an offset of -6.
                    int x = p.screenX + posX + (aniInfo[4] - drawWidth) / 2;
                    int y = p.screenY + posY - p.getLift();
                    ArrayUtil.drawStretched(paint, x, (aniInfo[5] - drawHeight) / 2 + y, this.state2.sprites.anims[animId], frame, drawWidth, drawHeight);
                    paint.resetBlend();
                }

                if (showCursor && (selectedIndex4 != -1) && (mode == MODE_SEAT_SELECT ||
                        (mode == MODE_CHANGE_CONFIG && selectedIndex4 != -1) ||
                        (mode == MODE_PLACE && this.state2.buildings[selectedIndex4].type == 3)
                ) && moveCount < 10 && mouseOver != null) {
                    Building build = this.state2.buildings[selectedIndex4];
                    if ((mode != MODE_PLACE || blockHeight == -1) && build.type != 3) {
                        Tile p = mouseOver;
                        Person customer = null;
                        if (build.type == 4) {
                            customer = this.state2.staff[6];
                        } else if (build.category == 13) {
                            customer = this.state2.staff[2];
                        }
                        if (build.hasFlag(65536) && mouseOver.getKind() == 1) {
                            int iconId = this.state2.buildings[10].iconId;
                            this.state2.effects[0].draw(paint, p.screenX + posX, p.screenY + posY, iconId, 0);
                        }
                        if (build.type == 4 && mode == MODE_CHANGE_CONFIG) {
                            Unit2 p2 = this.state2.map.tiles[cursorX][targetX].getUnit();
                            if (p2.target != null) {
                                customer = p2.target.getPerson();
                            }
                        }
                        this.state2.drawBuildingPreview(paint, build, p.screenX + posX, p.screenY + posY, false, facing, false, customer, null, animationTick);
                    }
                }
                debugStep = 20;
                this.state2.renderLayer(paint, 0, 192513);
                if (mode == MODE_SEAT_SELECT) {
                    Building b2 = this.state2.buildings[selectedIndex4];
                    if (mouseOver != null && b2.hasFlag(32)) {
                        this.state2.drawLabeledValue(paint, 26, ":", b2.capacity, "", mouseOver.screenX + 60 + 11 + posX, mouseOver.screenY - 14 + posY, 2, 4);
                    }
                }

                if (mode == MODE_REMOVE) {
                    if (mouseOver != null && mouseOver.getTerrain() == 43 && this.state2.status.values[34] > 0) {
                        this.state2.drawCaption(paint, 26, ":", this.state2.status.values[34], "", this.state2.status.values[5] + posX + 5, this.state2.status.values[6] + posY - 10, 2);
                    }
                }

                debugStep = 26;
                // outline of the area covered by the current drag
                if (mode == MODE_PLACE || mode == MODE_REMOVE && blockHeight != -1) {
                    // dirtyRect is {column, row, columns, rows} in tiles. The four tileToScreen
                    // corners become the top, right, left and bottom points of the outline. It is
                    // blue for type 3 buildings and red otherwise.
                    int[] dirtyRect = this.computeDirtyRect();
                    if (dirtyRect != null) {
                        int[] a1 = this.state2.tileToScreen(dirtyRect[0], dirtyRect[1]);
                        int x1 = a1[0] + posX + 30;
                        int y1 = a1[1] + posY;
                        int[] a2 = this.state2.tileToScreen(dirtyRect[0] + dirtyRect[2] - 1, dirtyRect[1]);
                        int x2 = a2[0] + posX + 60;
                        int y2 = a2[1] + posY + 15;
                        int[] a3 = this.state2.tileToScreen(dirtyRect[0], dirtyRect[1] + dirtyRect[3] - 1);
                        final int x3 = a3[0] + posX;
                        final int y3 = a3[1] + posY + 15;
                        int[] a4 = this.state2.tileToScreen(dirtyRect[0] + dirtyRect[2] - 1, dirtyRect[1] + dirtyRect[3] - 1);
                        final int x4 = a4[0] + posX + 30;
                        final int y4 = a4[1] + posY + 29;
                        if (this.state2.buildings[selectedIndex4].type == 3) {
                            paint.setRgb(0, 0, 255);
                        } else {
                            paint.setRgb(255, 0, 0);
                        }
                        paint.drawLine(x1, y1, x2 - 1, y2 - 1);
                        paint.drawLine(x2 - 1, y2 - 1, x4, y4 - 1);
                        paint.drawLine(x1 - 1, y1, x3, y3 - 1);
                        paint.drawLine(x3, y3 - 1, x4 - 1, y4 - 1);
                    }
                }
                if (mode == MODE_BROWSE) {
                    this.state2.drawOverlay(paint, -posX, -posY);
                }
                debugStep = 31;
                if (ArrayUtil.isTopForm(this)) {
                    if (!actionActive && paused && activeUnit2 != null) {
                        this.state2.icons.draw(paint, activeUnit2.bounds[0][5], activeUnit2.baseY + posY - 14, 5, 0);
                    }
                }
                if (ArrayUtil.isTopForm(this)) {
                    if (!actionActive && paused && currentSeat != null) {
                        int[] pos = null;
                        if (currentSeat.tile != null) {
                            pos = currentSeat.tile.getSlotPosition(currentSeat.kind);
                        }
                        if (pos != null) {
                            this.state2.icons.draw(paint, pos[0] + posX, pos[1] + posY - 8, 5, 0);
                        }
                    }
                }

                if (ArrayUtil.isTopForm(this) && this.blockWidth > 0) {
                    if (!actionActive && (paused)) {
                        // The cursor icon switches to frame 1 when there is no cell or the cell is
                        // not walkable. In seat select a running build always keeps frame 0.
                        boolean shift = (mode == MODE_SEAT_SELECT || mode == MODE_REMOVE || mode == MODE_CHANGE_CONFIG) && (mouseOver == null || !walkable[mouseOver.row][mouseOver.column]);
                        boolean shift2 = mode == MODE_SEAT_SELECT && (this.buildProgress > 0) ? false : shift;
                        this.state2.icons.draw(paint, this.state2.status.values[5] + posX, this.state2.status.values[6] + posY, 4, ((shift2 ? 1 : 0)));
                    }
                }
                debugStep = 32;
                Sprite.popClip();
                paint.resetClip();
            } finally {
                input.release(paint);
                viewWidth = tempViewWidth;
                viewHeight = tempViewHeight;
                // This runs in the finally block, so the offscreen canvas is scaled back onto g
                // even after a failure. The source region is getPercentA x getPercentB and the
                // target is the restored viewWidth x viewHeight, both starting at y = 24.
                g.drawScaled(mainCanvas, 0.0f, 24.0f, viewWidth, viewHeight, 0, 24, this.getPercentA(), this.getPercentB());
            }

            if (this.state2.status.values[45] > 0) {
                this.state2.activateBadge(2);
            }
            if (this.state2.isBadgeVisible(2)) {
                this.state2.icons.draw(g, this.screen.getWidth() - 52, 25.0f, 79, 1);
                this.state2.drawDigits(g, 25, (long) this.state2.status.values[45], this.screen.getWidth() - 5, 29, 0, 4);

            }
            // Crowd refresh interval in frames: 200 below 10 guests, 80 below 20, 40 below 30, and
            // 20 from 30 upward.
            int interval = this.state2.guests.size < 10 ? 200 : (this.state2.guests.size < 20 ? 80 : (this.state2.guests.size < 30 ? 40 : 20));
            if (++dragOffset >= interval) {
                this.state2.refreshCrowd();
                dragOffset = 0;
            }
        }
        g.setClip(0.0f, 24.0f, viewWidth, viewHeight);
        // arrows around the cell under the cursor and the screen edges that scroll the view
        if ((mode == 1 || mode == 4 || mode == 2 || mode == 3) && this.screen.isFlagSet(17) && !this.autoRun && hintActive) {
            // The arrows stay fully opaque for 20 ticks and then fade out over the next 20.
            ++this.hintTimer;
            int alpha = 255;
            if (this.hintTimer > 20) {
                alpha = Tween.interpolate(255, 0, 20, this.hintTimer - 20, 0);
            }
            if (alpha > 0) {
                g.setBlend(1, alpha);
                int[] cell = this.findSnapCell();
                int[] cellPos = this.state2.tileToScreen(cell[0], cell[1]);
                // The cell centre is converted to screen space with the dayLevel percentage. For
                // example, cell x 300, scrollX 100 and dayLevel 60 give (330 - 100) * 60 / 100 =
                // 138.
                int centerX = ((cellPos[0] + 30) - this.scrollX) * this.dayLevel / 100 + 0;
                int centerY = ((cellPos[1] + 15) - this.scrollY) * this.dayLevel / 100 + 24;
                this.state2.sprites.draw(g, centerX + 60, centerY - 30, 72, 0);
                this.state2.sprites.draw(g, centerX + 60, centerY + 30, 72, 1);
                this.state2.sprites.draw(g, centerX - 60, centerY + 30, 72, 2);
                this.state2.sprites.draw(g, centerX - 60 - 2, centerY - 30 - 7, 72, 3);
                g.resetBlend();
            }

            int touchX = this.screen.touchX;
            int touchY = this.screen.touchY;
            int areaWidth = viewWidth;
            int areaHeight = viewHeight - 22;
            // Each edge arrow appears when the touch is within 24 px of that edge. The top edge
            // threshold is 48 because the map starts below the 24 px header, and areaHeight leaves
            // out the 22 px status bar.
            if (touchY < 48) {
                ArrayUtil.drawStretched(g, 0, 24, this.state2.sprites.anims[70], 0, areaWidth, -1);
                this.state2.sprites.draw(g, areaWidth / 2 + 0, 24.0f, 71, 0);
            }
            if (touchX > areaWidth + 0 - 24) {
                ArrayUtil.drawStretched(g, areaWidth + 0, 24, this.state2.sprites.anims[70], 1, -1, areaHeight);
                this.state2.sprites.draw(g, areaWidth + 0, areaHeight / 2 + 24, 71, 1);
            }
            if (touchY > areaHeight + 24 - 24) {
                ArrayUtil.drawStretched(g, 0, areaHeight + 24, this.state2.sprites.anims[70], 2, areaWidth, -1);
                this.state2.sprites.draw(g, areaWidth / 2 + 0, areaHeight + 24, 71, 2);
            }
            if (touchX < 24) {
                ArrayUtil.drawStretched(g, 0, 24, this.state2.sprites.anims[70], 3, -1, areaHeight);
                this.state2.sprites.draw(g, 0.0f, areaHeight / 2 + 24, 71, 3);
            }
        }
        g.resetClip();
        // The panel width is capped at 240 inside the side margins. For example, screen 480 with
        // margin 60 gives min(480, 360) = 360, so width 240 and rightX 300.
        int width = ArrayUtil.min(this.screen.getWidth(), this.screen.getSideMargin() * 2 + 240);
        int x = this.screen.getSideMargin();
        width -= x * 2;
        int rightX = width + x;
        Graphics paint = this.state2.beginOverlay(g);
        if (mode == MODE_SEAT_SELECT) {
            Building build = this.state2.buildings[selectedIndex4];
            String name = build.name;
            int reamining = build.price;
            // The status bar occupies the bottom 22 px of the view, with its text baseline 17 px
            // above the bottom.
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.anims[8], 0, width, -1);
            if (this.buildProgress > 0) {
                String str = localizeAndJoin("<0> \u6b63\u5728\u5efa\u7b51\u4e2d", name);
                paint.setColor(Graphics.rgb(0, 0, 0));
                paint.drawString(str, x + 8, viewHeight + 24 - 17 + 1, 17);
            } else {
                int errorCode = -1;
                int price = -1;
                Tile p = getCellAtCursor();
                if (p != null) {
                    // A walkable cell shows the building price. An unwalkable one shows the
                    // message for its costGrid code, and no cell at all uses code 1.
                    if (walkable[p.row][p.column]) {
                        paint.setColor(Graphics.rgb(0, 0, 0));
                        paint.drawString(localizeAndJoin("\u6240\u5728(<0>,<1>)", (int) p.column + "\t" + (int) p.row), x + 8, viewHeight + 24 - 17 + 1, 17);
                        price = reamining;
                    } else {
                        errorCode = costGrid[p.row][p.column];
                    }
                } else {
                    errorCode = 1;
                }
                if (price != -1) {
                    String costStr = formatYuan(price);
                    // Throughout the status bar a price is drawn red when it exceeds money[0] and
                    // blue otherwise.
                    if (price > this.state2.status.money[0]) {
                        paint.setColor(Graphics.rgb(200, 0, 0));
                    } else {
                        paint.setColor(Graphics.rgb(0, 0, 200));
                    }
                    paint.drawString(costStr, rightX - 8, viewHeight + 24 - 17 + 1, 4);
                }
                if (errorCode != -1) {
                    String hint2 = errorMessage(errorCode);
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawString(hint2, x + 8, viewHeight + 24 - 17 + 1, 17);
                }
            }
        }
        if (mode == MODE_REMOVE) {
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.anims[8], 0, width, -1);
            Tile p = getCellAtCursor();
            int price = -1;
            if (blockHeight == -1) {
                String name = null;
                if (p != null) {
                    if (p.getBuilding() != null) {
                        if (walkable[p.row][p.column]) {
                            Building build = p.getBuilding();
                            name = build.name;
                            price = build.removeCost;
                        }
                    }
                }
                if (name != null) {
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawString(localizeAndJoin("\u64a4\u53bb\u300e<0>\u300f", name), x + 8, viewHeight + 24 - 17 + 1, 17);
                }
            } else {
                paint.setColor(Graphics.rgb(0, 0, 0));
                paint.drawString("\u64a4\u53bb\u5230\u4f55\u5904\u4e3a\u6b62\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                // During a remove drag the price is set to 0, so the price > 0 check hides the
                // cost.
                price = 0;
            }
            if (price > 0) {
                String priceStr = formatYuan(price);
                if (price > this.state2.status.money[0]) {
                    paint.setColor(Graphics.rgb(200, 0, 0));
                } else {
                    paint.setColor(Graphics.rgb(0, 0, 200));
                }
                paint.drawString(priceStr, rightX - 8, viewHeight + 24 - 17 + 1, 4);
            }
        }
        if (mode == MODE_PLACE) {
            String name = this.state2.buildings[selectedIndex4].name;
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.anims[8], 0, width, -1);
            if (blockHeight == -1) {
                paint.setColor(Graphics.rgb(0, 0, 0));
                String templ = "\u4ece\u4f55\u5904\u5f00\u59cb\u94fa\u8bbe <0>\u5462\uff1f";
                paint.drawString(localizeAndJoin(templ, name), x + 8, viewHeight + 24 - 17 + 1, 17);
            } else {
                paint.setColor(Graphics.rgb(0, 0, 0));
                paint.drawString("\u94fa\u8bbe\u5230\u4f55\u5904\u4e3a\u6b62\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                // A result of -1 from countMatchingCells means no price is shown.
                int price = countMatchingCells();
                if (price != -1) {
                    String priceStr = formatYuan(price);
                    if (price > this.state2.status.money[0]) {
                        paint.setColor(Graphics.rgb(200, 0, 0));
                    } else {
                        paint.setColor(Graphics.rgb(0, 0, 200));
                    }
                    paint.drawString(priceStr, rightX - 8, viewHeight + 24 - 17 + 1, 4);
                }
            }
        }
        if (mode == MODE_CHANGE_CONFIG) {
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.anims[8], 0, width, -1);
            Tile p = getCellAtCursor();
            int price = -1;
            if (selectedIndex4 == -1) {
                String name = null;
                if (p != null && p.getBuilding() != null && walkable[p.row][p.column]) {
                    name = p.getBuilding().name;
                }
                if (name != null) {

                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawString(localizeAndJoin("\u300e<0>\u300f\u914d\u7f6e\u66f4\u6362", name), x + 8, viewHeight + 24 - 17 + 1, 17);
                    // Changing a configuration always costs a flat 5000.
                    price = 5000;
                } else if (p != null && p.getKind() == 3) {
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawString("\u4f20\u8f93\u5e26\u65e0\u6cd5\u8fdb\u884c\u914d\u7f6e\u66f4\u6362", x + 8, viewHeight + 24 - 17 + 1, 17);
                } else {
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawString("\u54ea\u4e2a\u8bbe\u65bd\u66f4\u6362\u914d\u7f6e\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                }
            } else {
                paint.setColor(Graphics.rgb(0, 0, 0));
                // Here targetX is compared with the column and cursorX with the row of the picked
                // facility. On that same cell the message depends on whether facing still matches
                // the tile's facing, and no price is shown.
                if (p.column == this.targetX && p.row == this.cursorX) {
                    if (this.facing == p.getFacing()) {
                        paint.drawString("\u79fb\u52a8\u5230\u54ea\u91cc\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                    } else {
                        paint.drawString("\u5728\u8fd9\u91cc\u65cb\u8f6c", x + 8, viewHeight + 24 - 17 + 1, 17);
                    }
                } else {
                    paint.drawString("\u914d\u7f6e\u5230\u54ea\u91cc\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                    price = 5000;
                }
            }
            if (price > 0) {
                String price_str = formatYuan(price);
                if (price > this.state2.status.money[0]) {
                    paint.setColor(Graphics.rgb(200, 0, 0));
                } else {
                    paint.setColor(Graphics.rgb(0, 0, 200));
                }
                paint.drawString(price_str, rightX - 8, viewHeight + 24 - 17 + 1, 4);
            }
        }
        if (mode == MODE_BROWSE && this.state2.currentDish != null && this.isPanelOpen()) {
            Dish dish = this.state2.currentDish;
            int panelY = viewHeight + 24 - 30;
            ArrayUtil.drawStretched(paint, x, panelY, this.state2.sprites.anims[66], 0, width, -1);
            // Panel positions are laid out for a 240-wide panel and multiplied by scale. For
            // example, width 360 gives 1.5.
            float scale = width / 240f;
            int textY = panelY + 4;
            textY += 2;
            this.state2.icons.drawIcon(paint, x + 3.0f * scale, textY, 50);
            if (this.state2.ingredientQueue.size > 0) {
                // Each queue entry is {row, column} into dish.ingredientIds.
                int[] item = (int[]) this.state2.ingredientQueue.data[this.state2.ingredientIndex];
                int row = item[0];
                int column = item[1];
                int ingredientId = dish.ingredientIds[row][column];
                this.state2.drawIngredient(paint, x + (int) (3.0f * scale), textY, this.state2.ingredients[ingredientId], dish.regionId, false, this.state2.ingredientIndex == 0);
                int gaugeX = x + (int) (3.0f * scale);
                int gaugeY = textY + 16;
                int gaugeWidth = (int) (64.0f * scale);
                // A gaugeMax of 0 draws a full gauge as 100 of 100 instead of using the stored
                // values.
                if (this.state2.gaugeMax == 0) {
                    this.state2.drawGauge(paint, gaugeX, gaugeY, gaugeWidth, 100, 100);
                } else {
                    this.state2.drawGauge(paint, gaugeX, gaugeY, gaugeWidth, this.state2.gaugeValue, this.state2.gaugeMax);
                }
                if (this.state2.status.values[10] == 1) {
                    paint.setRgb(255, 255, 255);
                    paint.drawStringOutlined(this.state2.ingredients[ingredientId].name, (int) (44.0f * scale) + x, textY + 1, Graphics.rgb(60, 160, 255), 2);
                } else {
                    paint.setRgb(0, 0, 200);
                    paint.drawString(this.state2.ingredients[ingredientId].name, (int) (44.0f * scale) + x, textY + 1, 2);
                }
            }
            int positiveGain = 0;
            int negativeGain = 0;
            for (int i = 0; i < 4; ++i) {
                int[] temp = this.state2.layoutSlot(72, 240, 1, i, 4);
                int top = panelY;
                // Flash timers follow the same 1..59 then 0 cycle, and 0 means no flash.
                if (this.state2.flashTimers[i] != 0) {
                    this.state2.flashTimers[i] = (this.state2.flashTimers[i] + 1) % 60;
                }
                // bounce the slot while pending points are moved into the attribute
                if (this.state2.bounceTimers[i] > 0) {
                    if (this.state2.bounceTimers[i] <= 10) {
                        top = Tween.interpolate(panelY, panelY - 5, 3, this.state2.bounceTimers[i], 90);
                    } else if (this.state2.bounceTimers[i] >= 18) {
                        top = Tween.interpolate(panelY - 7, panelY, 5, this.state2.bounceTimers[i] - 18, -90);
                    } else {
                        top = panelY - 5;
                    }
                    // From tick 10 the timer stops advancing while pendingSteps is nonzero. Each
                    // frame moves exactly one point into or out of the attribute, so the slot
                    // stays raised until all pending points are applied.
                    if (this.state2.bounceTimers[i] >= 10) {
                        if (this.state2.pendingSteps[i] > 0) {
                            this.state2.pendingSteps[i]--;
                            // Levels are capped at 30. At the cap the pending step is still
                            // consumed but the total no longer changes.
                            if (dish.attributeLevels[i] < 30) {
                                ++dish.attributeTotals[i];
                                // When a total reaches getScoreAt the level goes up, the total
                                // restarts at 0 and the slot flash starts at 1.
                                if (dish.attributeTotals[i] >= dish.getScoreAt(i)) {
                                    ++dish.attributeLevels[i];
                                    dish.attributeTotals[i] = 0;
                                    this.state2.flashTimers[i] = 1;
                                    if (Dish.isPositiveType(i)) {
                                        ++positiveGain;
                                    } else {
                                        ++negativeGain;
                                    }
                                }
                            }
                        } else if (this.state2.pendingSteps[i] < 0) {
                            ++this.state2.pendingSteps[i];
                            --dish.attributeTotals[i];
                            // On going below zero, level 1 clamps the total at 0. A higher level
                            // drops by one and refills the total to getScoreAt - 1, so the step
                            // reverses a level-up exactly.
                            if (dish.attributeTotals[i] < 0) {
                                if (dish.attributeLevels[i] <= 1) {
                                    dish.attributeTotals[i] = 0;
                                } else {
                                    --dish.attributeLevels[i];
                                    dish.attributeTotals[i] = dish.getScoreAt(i) - 1;
                                    if (Dish.isPositiveType(i)) {
                                        --positiveGain;
                                    } else {
                                        --negativeGain;
                                    }
                                }
                            }
                        } else {
                            ++this.state2.bounceTimers[i];
                        }
                    } else {
                        ++this.state2.bounceTimers[i];
                    }
                    if (this.state2.bounceTimers[i] >= 24) {
                        this.state2.bounceTimers[i] = 0;
                    }
                }
                this.state2.icons.draw(paint, x + temp[0] * scale, top + 4, 54, i);
                int temp0 = temp[0] + 13;
                int temp1 = temp[1] - 5;
                int temp2 = top + 21;
                this.state2.sprites.draw(paint, x + temp0 * scale, temp2, 67, 0);
                // Progress is in thousandths, and the maximum level 30 always shows a full bar.
                int progress = 1000;
                if (dish.attributeLevels[i] < 30) {
                    progress = 1000 * dish.attributeTotals[i] / (dish.getScoreAt(i) - 1);
                }

                this.state2.drawProgressBar(paint, (int) (x + temp0 * scale), temp2, this.state2.sprites.anims[67], this.state2.sprites.texture, 1, progress, 1000);
                this.state2.drawDigits(paint, 44, (long) dish.attributeTotals[i], (int) ((temp[0] + 12) * scale), temp2 + 7, 0, 68);
                IconRenderer icons = this.state2.icons;
                top += 9;
                icons.drawNumber(paint, x + (temp1 - 1) * scale, top + 11, 78, dish.attributeLevels[i], 68);
            }
            // Popup timers run 1..59 and then wrap to 0, which stops them. A value of 0 means the
            // popup is hidden.
            for (int i = 0; i < this.state2.deltaPopups.length; ++i) {
                if (this.state2.deltaPopups[i][0] != 0) {
                    this.state2.deltaPopups[i][0] = (this.state2.deltaPopups[i][0] + 1) % 60;
                }
            }
            // Each deltaPopups row is {timer, new count, old count, phase}. Row 0 is for positive
            // gains and row 1 for negative ones. When the other row is already showing, this row
            // takes the opposite phase so the two alternate.
            if (positiveGain != 0) {
                this.state2.deltaPopups[0][0] = 1;
                this.state2.deltaPopups[0][1] = dish.positiveCount + positiveGain;
                this.state2.deltaPopups[0][2] = dish.positiveCount;
                this.state2.deltaPopups[0][3] = 0;
                if (this.state2.deltaPopups[1][0] != 0) {
                    this.state2.deltaPopups[0][3] = (this.state2.deltaPopups[1][3] + 1) % 2;
                }
                dish.positiveCount += positiveGain;
            }
            if (negativeGain != 0) {
                this.state2.deltaPopups[1][0] = 1;
                this.state2.deltaPopups[1][1] = dish.negativeCount + negativeGain;
                this.state2.deltaPopups[1][2] = dish.negativeCount;
                this.state2.deltaPopups[1][3] = 0;
                if (this.state2.deltaPopups[0][0] != 0) {
                    this.state2.deltaPopups[1][3] = (this.state2.deltaPopups[0][3] + 1) % 2;
                }
                dish.negativeCount += negativeGain;
            }
            int temp_scroll_y = this.state2.getPopupOffset();
            for (int i = 0; i < this.state2.deltaPopups.length; ++i) {
                int[] scroll_item = this.state2.deltaPopups[i];
                if (scroll_item[0] != 0) {
                    if (scroll_item[1] != scroll_item[2]) {
                        int temp = viewHeight + 24;
                        int popupY;
                        if (scroll_item[1] > scroll_item[2]) {
                            popupY = Tween.interpolate(temp - 20, temp - 31, 5, scroll_item[0], 50);
                            // A rising popup bobs 1 px between ticks 13 and 52. For example, ticks
                            // 13..16 give ((t-13)/4+1)%2 = 1 (lifted) and ticks 17..20 give 0.
                            if (scroll_item[0] >= 13 & scroll_item[0] < 53) {
                                popupY -= ((scroll_item[0] - 13) / 4 + 1) % 2;
                            }
                        } else {
                            popupY = Tween.interpolate(temp - 42, temp - 31, 5, scroll_item[0], 50);
                        }
                        popupY -= temp_scroll_y;
                        if (i == 0) {
                            int delta = scroll_item[1] - scroll_item[2];
                            int bubbleWidth = 39;
                            if (delta < 0) {
                                bubbleWidth = 49;
                            }
                            this.state2.drawBubble(paint, (int) (112.0f * scale) + x, popupY, bubbleWidth);
                            popupY -= 15;
                            int labelX = 112 - bubbleWidth / 2;
                            paint.setRgb(208, 214, 192);
                            paint.drawText(loadUi("10,,+1"), "\u54c1\u8d28", x + labelX * scale, popupY + 1, 17);
                            paint.setRgb(34, 78, 87);
                            paint.drawText(loadUi("10,,+1"), "\u54c1\u8d28", x + labelX * scale, popupY, 17);
                            this.state2.icons.draw(paint, x + (labelX + 26) * scale, popupY - 2, 34, delta > 0 ? 0 : 1);
                        } else {
                            // The price change is the experience difference between the new and
                            // old counts. When options flag 17 is 1 it is shown divided by 100 and
                            // uses a different unit icon.
                            int cost = Dish.requiredExperience(scroll_item[1]) - Dish.requiredExperience(scroll_item[2]);
                            if (this.state2.options.flags[17] == 1) {
                                cost /= 100;
                            }
                            int bubbleWidth = 75;
                            if (cost < 0) {
                                bubbleWidth = 85;
                            }
                            int bubbleX;
                            // The bubble is kept with its right half inside x = 230 in the
                            // 240-wide layout. With width 75, 37 + 196 = 233 > 230, so bubbleX
                            // becomes 193. With width 85 it becomes 188.
                            if (bubbleWidth / 2 + 196 > 230) {
                                bubbleX = 230 - bubbleWidth / 2;
                            } else {
                                bubbleX = 196;
                            }
                            this.state2.drawBubble(paint, (int) (bubbleX * scale) + x, popupY, bubbleWidth);
                            popupY -= 15;
                            int labelX = bubbleX - bubbleWidth / 2;
                            paint.setRgb(208, 214, 192);
                            paint.drawText(loadUi("10,,+1"), "\u4ef7\u683c", x + labelX * scale, popupY + 1, 17);
                            paint.setRgb(34, 78, 87);
                            paint.drawText(loadUi("10,,+1"), "\u4ef7\u683c", x + labelX * scale, popupY, 17);
                            labelX += 25;
                            this.state2.icons.draw(paint, labelX * scale + x, popupY + 1, 39, this.state2.options.flags[17] == 0 ? 11 : 12);
                            labelX += 10;
                            this.state2.drawDigitsPlain(paint, 39, (long) Math.abs(cost), x + (int) (labelX * scale), popupY + 1);
                            this.state2.icons.draw(paint, x + (labelX + 28) * scale, popupY - 2, 34, cost > 0 ? 0 : 1);
                        }
                    }
                }
            }
        }
        paint = this.state2.shiftOverlay(paint, 30);
        if (ArrayUtil.isTopForm(this) && paused && (mode == MODE_BROWSE || mode == MODE_SEAT_SELECT || mode == MODE_PLACE || mode == MODE_REMOVE)) {
            // Messages are unlimited in browse mode and capped at 100 in the editing modes. Their
            // area ends above the dish panel (30 px) or above the status bar (22 px).
            int limit = -1;
            if (mode != MODE_BROWSE) {
                limit = 100;
            }
            int bottom = viewHeight + 24;
            if (mode == MODE_BROWSE) {
                if (this.state2.currentDish != null) {
                    bottom -= 30;
                }
            }
            if (mode == MODE_SEAT_SELECT || mode == MODE_PLACE || mode == MODE_REMOVE) {
                bottom -= 22;
            }
            paint.setClip(0.0f, 24.0f, viewWidth, bottom - 24);
            this.state2.drawMessages(paint, bottom, limit);
            this.state2.drawMessageLog(paint, bottom, true, limit);
            paint.resetClip();
        }
        if (ArrayUtil.isTopForm(this) && paused) {
            if (flashTimer != -1) {
                // the banner slides open during the first 8 ticks and closes after tick 52
                int barHeight = 23;
                // The banner opens over ticks 0..7 and closes over ticks 53..60. It is clipped
                // around the centre of a 23 px strip, for example barHeight 11 gives a clip top of
                // 31.
                if (flashTimer < 8) {
                    barHeight = Tween.interpolate(0, 23, 8, flashTimer, 50);
                } else if (flashTimer > 52) {
                    barHeight = Tween.interpolate(23, 0, 8, flashTimer - 52, -50);
                }
                if (barHeight > 0) {
                    paint.setClip(0.0f, (23 - barHeight) / 2 + 25, 240.0f, barHeight);
                    this.state2.sprites.drawDefault(paint, 1.0f, 25.0f, 53);
                    this.state2.drawDigits(paint, 83, (long) Math.abs(selectState), 54, 30, 0, 4);
                    // The arrow follows the sign of selectState, and a zero value draws only the
                    // digits.
                    if (selectState > 0) {
                        this.state2.icons.draw(paint, 60.0f, 29.0f, 34, 0);
                    } else if (selectState < 0) {
                        this.state2.icons.draw(paint, 55.0f, 29.0f, 34, 1);
                    }
                    paint.resetClip();
                }
            }
        }
        if (AppConfig.debugMode && AppConfig.profiling) {
            if (!FrameMonitor.isSmooth()) {
                paint.setColor(Graphics.rgb(255, 0, 0));
                this.state2.drawDigitsPlain(paint, 26, (long) FrameMonitor.getFps(), 5, 30);
            }
        }

        debugStep = 33;
    }

}
