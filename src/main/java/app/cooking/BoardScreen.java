package app.cooking;

import app.core.ArrayUtil;
import app.data.Building;
import app.data.Customer;
import app.data.Event;
import app.data.GameEntity;
import app.data.Mission;
import app.data.Person;
import app.data.Venue;
import app.field.PlayfieldView;
import game.logic.Reward;
import game.unit.AnimationData;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Entity;
import game.unit.Grid;
import game.unit.RecordData;
import game.unit.ScheduledEvent;
import game.unit.Tile;
import game.unit.Unit2;
import game.unit.Unit;
import java.lang.reflect.Array;
import ralrarex.android.anim.Easing;
import ralrarex.android.geom.Rects;
import ralrarex.android.geometry.vector.Vec3;
import ralrarex.android.io.SaveStore;
import ralrarex.android.render.DrawFlags;
import ralrarex.android.component.ButtonSkin;
import ralrarex.android.component.TouchEvent;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.GameView;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.OffscreenBuffer;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.Sound;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.Panel;
import ralrarex.android.ui.UrlOpener;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.Platform;
import ralrarex.app.config.AppConfig;

public final class BoardScreen extends GameForm {
    /**
     * These buffers are static and shared by every instance. paintScene recreates them whenever
     * the screen size changes.
     */
    private static OffscreenBuffer mapImage;
    private static Graphics backBuffer;
    private static OffscreenBuffer mainCanvas;
    private static Graphics paintCanvas;
    private static int viewWidth = 240;
    private static int viewHeight = 216;
    private static final int[][] NEIGHBOR_OFFSETS = {{0, 1}, {1, 0}, {1, 1}};
    private static final int[] levelIds = {1, 2, 3, 4, 5};
    public static final int MODE_BROWSE = 0;
    public static final int MODE_SEAT_SELECT = 1;
    public static final int MODE_PLACE = 2;
    public static final int MODE_REMOVE = 3;
    public static final int MODE_CHANGE_CONFIG = 4;
    public static final int MODE_LOAD_INGREDIENT = 5;
    public static final int MODE_KICK_CLIENT = 6;
    // soft-key label indices {left, right} per screen state
    private static final int[][] SOFT_KEYS = {{3, 4}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}};
    private static final int KEY_ACTION_LEFT = 65536;
    private static final int KEY_ACTION_UP = 131072;
    private static final int KEY_ACTION_RIGHT = 262144;
    private static final int KEY_ACTION_DOWN = 524288;
    private static final int MSG_MODE_CHANGED = 1;
    private static final int MSG_BACK = 2;
    private static final int MSG_SCROLL = 3;
    private static final int ANIM_LEN_FAST = 50;
  private static final int FADE_START = 0;
  private static final int FADE_DONE = -1;
  private static final int FADE_FINISH = 20;
  private static final int TOUCH_TIMEOUT = 40;
  private static final int MOVE_DELAY = 2000;

  private static final float DRAG_THRESHOLD = 25;
    private int cursorX;
    private int cursorY;
    private boolean[][] visited;
    private int[][] blocked;
    private int selectedIndex4;
    private boolean[][] walkable;
    private int targetX;
    private int targetY;
    private int moveCount;
    private int pathStep;
    public int scrollX;
    public int scrollY;
    private boolean dragging;
    private int dragTicks;
    private int startX;
    private int startY;
    private int selectState;
    private Tile currentTile;
    private int[] pathBuffer;
    private boolean followMode;
    private int facing;
    private int[] results;
    private Dish[] entryDishes;
    private int[][] judgeScores;
    private String[][] judgeComments;
    private int[][] judgeFaces;
    private int[][] actorPos;
    private int phaseAge;
    private int messageAge;
    private int currentEntry;
    private int phase;
    private int winner;
    private int pendingIndex;
    private int speaker;
    private int speakerFace;
    private Panel messageBox;
    private ObjectList[] actorScripts;
    private int[][] judgeStates;
    private int[] cardCounts;
    private ObjectList confetti;
    private int animFrame;
    private int fadeValue;
    private int stage;
    private int blockWidth;
    private int blockHeight;
    private int lastScrollX;
    private int lastScrollY;
    private int altIndex;
    private int hintIndex;
    private BattleUnit selectedUnit;
    private Tile heldTile;
    private int dayCount;
    private int openHour;
    private int listCount;
    private ObjectList commandQueue;
    private boolean sleeping;
    private int scrollSpeed;
    private int flashTimer;
    private int editSelected;
    private int bonusPoints;
    private int debugStep;
    private int frameCounter;
    private int waitTicks;
    private int[] entrants;
    private int[] scores;
    private int[] shownScores;
    private int[][] ingredientGrid;
    private int[][] cookedGrid;
    private boolean[][] emptyGrid;
    private int[][] actionGrid;
    private int[][] fixGrid;
    private boolean[][] lockedGrid;
    private boolean[][] burnedGrid;
    private int[][] pathGrid;
    private int[][] clipRects;
    private int[] waitWeights;
    private boolean hintActive;
    private boolean allowInput;
    private boolean isNight;
    private int openCount;
    private int closeHour;
    private boolean canSkip;
    private int fadeCode;
    private boolean hintShown;
    private boolean paused;
    private boolean finished;
    private long lastTickMillis;
    private long elapsedMillis;
    private int guestCount;
  /**
   * Current state of this screen.
   */
    public int mode;
    public int dayLevel;
    public BattleUnit playerUnit;
    public Entity currentSeat;
    public boolean actionActive;
    public int clockHour;
    public int clockTick;
    public int buildProgress;
    public int backgroundHandle;
    public long startTime;
    public int offsetX;
    public int offsetY;
    private float scale = 1.0F;
    private int[] costBuffer = new int[4];
    public ObjectList dishBuffer = new ObjectList();
    private int cycleCounter = 0;
    private BattleUnit[] guestPool = new BattleUnit[100];
    private int guestPoolSize = 0;
    private int[] touchPoint = new int[2];
    private Tile[] patronSlots;
    private int[] clipRect;
    private int[] snapCell;
    private int[] selectionRect;
    private Entity[] expiredCells;
    private int[] expiredRows;
    private int[] cellCols;
    private int[] cellRows;
    private Entity[] cellCounters;
    private AnimationData[] candidates;
    private Vec3 dragPoint;
    private Vec3 moveTween;
    private ObjectList pendingEvents;
    private int[] tileSize;
	private int[][] costGrid;
	private int subPhase;
	private int sceneTimer;
	private int frameCount;
	public int cameraX;
	public int cameraY;
	public int rotation;
    public BattleUnit activeUnit2;
    private BattleUnit panUnit;
    private Tile panFixture;
    private int panStep;
    private int panFromX;
    private int panFromY;
    private boolean specialMode;
    private int drawLayer;
    private boolean dirty;
    private int cleanTotal;
    private int pendingCount;
    private int[] cachedIds;
    private int dirtyCount;
    private int dragOffset;
    private int[] cardIds;
    private boolean autoRun;
    private int hintTimer;
    public int blendColor;
    public int frameCounter2;
    public long lastUpdateTime;
    public int animationTick;
    /**
     * This array is refilled and passed to drawUnits on every frame.
     */
    private int[] clipArea = new int[4];
    private Tile currentDish;
    private int[] colOffsets;
    private int[] priceBuffer;
    private int inputDelay;
    private int activePopup = -1;
    private boolean layoutReady;
    public int slotIndex;
    public int slotValue;
    public ObjectList effects = new ObjectList();

	private int framesThisTick;

	private ObjectList _commandQueue;

	private boolean dayChanged;

	public int lastTick;

	public long shownMoney;
    private int barWidth;
    private int hoverX;
    private int hoverY;
    private int cleanCount;
    public int waitFrames;
    public int viewIndex;
    public int offsetValue;
    private int anchorMode;
    public int subMode;
    public int pendingValue;
    public int pendingTarget;
    private int[] flipCells = new int[2];
    private int markerX;
    private int markerY;
    private int markerType;
    private int eventStep;
    private int eventId;
    private ObjectList popups;
    private int drawStep;
    private CookingScreen menuDialog;
    private int nextEventTime;
    public int frame;
  private int updatePhase;
  private boolean dragState;
  private boolean isTutorial;
  private ObjectList moveQueue;
	private float opacity = 1F;

    public BoardScreen() {
        super(2);
        int[] boundsDims = {2, 4};
        // This is the same as new int[2][4].
        clipRects = (int[][]) Array.newInstance(Integer.TYPE, boundsDims);
        patronSlots = new Tile[1024];
        clipRect = new int[4];
        snapCell = new int[2];
        selectionRect = new int[4];
        expiredCells = new Entity[1];
        expiredRows = new int[1];
        cellCols = new int[1];
        cellRows = new int[1];
        cellCounters = new Entity[1];
        candidates = new AnimationData[10];
        dragPoint = new Vec3();
        moveTween = new Vec3();
        pendingEvents = new ObjectList();
        tileSize = new int[2];
        moveQueue = new ObjectList();
    }

    /**
     * 生成记录每个格子所属物件编号的网格（空格为-1）。
     * 向右相连的物件会一直覆盖到其右端为止的格子。
     */
    private int[][] buildTileIndex() {
        int width = ArrayUtil.map.width;
        int height = ArrayUtil.map.height;
        // The grid is reused and reallocated only when the board size changes.
        if (pathGrid == null || pathGrid.length != height || pathGrid[0].length != width) {
            int[] dims = {height, width};
            pathGrid = (int[][]) Array.newInstance(Integer.TYPE, dims);
        }
        // Cells are reset on every call so ids from an earlier layout do not linger. Cells outside
        // top..bottom and left..right stay -1.
        ArrayUtil.fill(pathGrid, -1);
        Tile[][] tiles = ArrayUtil.map.tiles;
        for (int y = ArrayUtil.map.top; y <= ArrayUtil.map.maxY; y++) {
            for (int x = ArrayUtil.map.left; x <= ArrayUtil.map.maxX; x++) {
                if (tiles[y][x].getType() == 3) {
                    int id = tiles[y][x].getKind();
                    pathGrid[y][x] = id;
                    int[] links = ArrayUtil.linkOffsets[tiles[y][x].getDirection()];
                    // Links are read as (dx, dy) pairs. A first or second pair of (1, 0) means the
                    // object continues to the right. The length checks keep short link arrays from
                    // being read out of bounds.
                    if (1 < links.length && links[0] == 1 && links[1] == 0 || 3 < links.length && links[2] == 1 && links[3] == 0) {
                        // This advances the outer x, so every cell up to the right end gets this
                        // id whatever its own type. The outer x++ then skips the end cell so it is
                        // not read as a new start. With no left-pointing end, marking runs to the
                        // row's array end, not board.right.
                        for (x++; x < tiles[y].length; x++) {
                            Tile tile = tiles[y][x];
                            pathGrid[y][x] = id;
                            if (tile.getType() == 3) {
                                links = ArrayUtil.linkOffsets[tile.getDirection()];
                                // A pair of (-1, 0) marks the cell that closes the run.
                                if (1 < links.length && links[0] == -1 && links[1] == 0 || 3 < links.length && links[2] == -1 && links[3] == 0) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return pathGrid;
    }

    /**
     * 将fixGrid与actionGrid中记录的变更写回地图格子。
     * actionGrid的值为“物件编号*100+参数”，-99表示移除。
     */
    private void applyTileActions() {
        // fixGrid must have the same shape as actionGrid, and -1 in either grid means no change.
        for (int y = 0; y < actionGrid.length; y++) {
            for (int x = 0; x < actionGrid[y].length; x++) {
                Tile tile = ArrayUtil.map.tiles[y][x];
                if (fixGrid[y][x] != -1) {
                    int fixId = fixGrid[y][x];
                    // Type 1 tiles get a new base. Other tiles have their first layer of item
                    // category 1 replaced.
                    if (tile.getType() != 1) {
                        short[] layer = null;
                        int layerIndex = 0;
                        while (true) {
                            if (layerIndex >= tile.getLayerCount()) {
                                break;
                            }
                            layer = tile.getLayer(layerIndex);
                            if (ArrayUtil.buildings[layer[0]].category == 1) {
                                break;
                            }
                            layer = null;
                            ++layerIndex;
                        }
                        // If no layer has category 1, the whole tile is overwritten.
                        if (layer == null) {
                            tile.set(fixId, 0, 0);
                        } else {
                            layer[0] = (short) fixId;
                            layer[1] = 0;
                            // The layer array was edited in place, so the tile is refreshed
                            // afterward.
                            tile.refresh();
                        }
                    } else {
                        tile.setBase(fixId, 0);
                    }
                }
                if (actionGrid[y][x] != -1) {
                    // Java division truncates toward zero, so a value of 1203 decodes to item 12,
                    // variant 3, while -99 decodes to item 0, variant -99.
                    int itemId = actionGrid[y][x] / 100;
                    int variant = actionGrid[y][x] % 100;
                    // This is counted before any removal or placement, while getId still returns
                    // the old item.
                    if (tile.hasFlag(32)) {
                        int id = tile.getKind();
                        ++ArrayUtil.buildings[id].count;
                    }
                    if (actionGrid[y][x] == -99) {
                        // itemId is 0 here. autoUpdate is turned off before removal only when mode
                        // is not 3 and the tile's id is 0, and it is set back to true right after.
                        if (mode != 3 && tile.getKind() == itemId) {
                            ArrayUtil.map.updatesEnabled = false;
                        }
                        ArrayUtil.map.remove(tile, true);
                        ArrayUtil.map.updatesEnabled = true;
                    } else if (tile.getKind() == itemId) {
                        // autoUpdate is off only around removeItem and is always set back to true
                        // before placeItem.
                        ArrayUtil.map.updatesEnabled = false;
                        ArrayUtil.map.remove(tile, true);
                        ArrayUtil.map.updatesEnabled = true;
                        // This keeps id and shape and sets the third value to 0 before the new
                        // item is placed.
                        if (tile.hasFlag(4) || tile.getType() == 1) {
                            int id = tile.getKind();
                            tile.set(id, tile.getShape(), 0);
                        }
                        ArrayUtil.map.place(itemId, x, y, true, variant);
                    } else {
                        // When the item differs, removal runs only if an item is present, and
                        // autoUpdate stays on.
                        if (tile.getBuilding() != null) {
                            ArrayUtil.map.remove(tile, true);
                        }
                        if (tile.hasFlag(4) || tile.getType() == 1) {
                            int id = tile.getKind();
                            tile.set(id, tile.getShape(), 0);
                        }
                        ArrayUtil.map.place(itemId, x, y, true, variant);
                    }
                }
            }
        }
    }

    /**
     * 按时段给人物加权后随机选出一人，在空闲路线的起点生成，
     * 并让其走向该路线的某个终点。
     */
    private void spawnCustomer() {
        AnimationData route;
        // This is the next hour, wrapping 23 to 0. All time windows below test this value.
        int hour = (ArrayUtil.hour() + 1) % 24;
        if (ArrayUtil.missions[1].phase == 0) {
            route = pickIdleUnit(1);
        } else {
            route = pickIdleUnit(0);
        }
        if (route != null) {
            route.frameCount = 20 + ArrayUtil.random(10);
            if (waitWeights == null) {
                waitWeights = new int[ArrayUtil.persons.length];
            }
            int[] weights = waitWeights;
            // Cleared on every call, so anyone not in state 1 with trait 8 keeps weight 0.
            ArrayUtil.fill(weights, 0);
            for (int i = 0; i < ArrayUtil.persons.length; i++) {
                Person person = ArrayUtil.persons[i];
                if (person.state == 1 && person.hasFlag(8)) {
                    int weight;
                    // Base weight is 30 for level 30 and up, 20 for levels 10 through 29, and 10
                    // below that.
                    if (person.step >= 30) {
                        weight = 30;
                    } else if (person.step >= 10) {
                        weight = 20;
                    } else {
                        weight = 10;
                    }
                    // Age group 0 is excluded when the next hour is 19 through 6.
                    if (person.ageGroup == 0 && (19 <= hour || hour < 7)) {
                        weight = 0;
                    }
                    // The divisions stack and truncate. At hour 23, a weight of 30 with age group 3
                    // and gender 1 becomes 30/3 = 10, then 10/3 = 3.
                    if (person.ageGroup == 3 && (22 <= hour || hour < 5)) {
                        weight /= 3;
                    }
                    if (person.gender == 1 && (23 <= hour || hour < 6)) {
                        weight /= 3;
                    }
                    weights[i] = weight;
                }
            }
            // Cumulative pick: with weights {10, 0, 20} and a roll of 15, index 2 is chosen.
            int roll = ArrayUtil.random(ArrayUtil.sum(weights));
            int chosen = 0;
            int total = 0;
            while (true) {
                if (chosen >= ArrayUtil.persons.length) {
                    // If the walk passes every person, the roll itself is used as the index.
                    chosen = roll;
                    break;
                }
                total += weights[chosen];
                if (roll < total) {
                    break;
                }
                chosen++;
            }
            Person visitor = ArrayUtil.persons[chosen];
            BattleUnit unit = ArrayUtil.spawnUnit(1, visitor.id);
            int[] start = ArrayUtil.tileToScreen(route.frameTimes[0], route.frameTimes[1]);
            // 在路线的横向上随机错开一点，避免人物重叠
            int offset = ArrayUtil.random(7) - 3;
            // The offset is applied along the perpendicular of the route direction, doubled on x.
            // An offset of -3 shifts x by 6 and y by 3 times the direction components.
            int[] side = ArrayUtil.gridOffsets[(route.frameTimes[2] + 1) % 4];
            start[0] += side[0] * offset * 2;
            start[1] += side[1] * offset * 1;
            unit.warpTo(start, route.frameTimes[2]);
            int index = ArrayUtil.randomIndex(route.frameOrder);
            int[] goal = route.frameParts[index];
            int[] end = ArrayUtil.tileToScreen(goal[0], goal[1]);
            side = ArrayUtil.gridOffsets[(goal[2] + 1) % 4];
            end[0] += side[0] * offset * 2;
            end[1] += offset * side[1] * 1;
            // When start and goal differ on both axes, the flagged enqueue is used. The flag is
            // true when the start row lies in the lower half of the board.
            if (route.frameTimes[0] != goal[0] && route.frameTimes[1] != goal[1]) {
                unit.queueWalkTo(end, route.frameTimes[1] > ArrayUtil.map.height / 2);
            } else {
                unit.queueStep(end);
            }
            unit.queueHold2();
        }
    }

    /**
     * 准备评审数据：为各参赛菜品（最后一项为GameData.playerDish）
     * 计算各评审的分数、表情与评语，并算出名次。
     */
    private void startContest() {
        int[] textDims = new int[2];
        int[] levelDims = new int[2];
        int[] optionDims = new int[2];
        Venue v = ArrayUtil.venues[ArrayUtil.saves.ints[40]];
        // There is one entry per rival plus the player's dish at the last index.
        entrants = new int[v.weights.length + 1];
        scores = new int[entrants.length];
        results = new int[entrants.length];
        entryDishes = new Dish[entrants.length];
        int[] bonusDims = {entrants.length, 2};
        actorPos = (int[][]) Array.newInstance(Integer.TYPE, bonusDims);
        optionDims[0] = entrants.length;
        optionDims[1] = v.flavorIds.length;
        judgeFaces = (int[][]) Array.newInstance(Integer.TYPE, optionDims);
        levelDims[0] = entrants.length;
        levelDims[1] = v.flavorIds.length;
        judgeScores = (int[][]) Array.newInstance(Integer.TYPE, levelDims);
        textDims[0] = entrants.length;
        textDims[1] = v.flavorIds.length;
        judgeComments = (String[][]) Array.newInstance(String.class, textDims);
        confetti = null;
        ArrayUtil.fill(judgeFaces, 0);
        for (int entry = 0; entry < entrants.length; ++entry) {
            int[] options = judgeFaces[entry];
            int[] levels = judgeScores[entry];
            String[] texts = judgeComments[entry];
            int[] bonus = actorPos[entry];
            if (entry < v.weights.length) {
                int[] rule = v.rules[entry];
                Dish dish = new Dish();
                dish.name = v.names[entry];
                dish.regionId = v.tags[entry];
                // For each ingredient slot, this collects the ids of the rule's customers whose
                // kind equals the slot index.
                for (int slot = 0; slot < dish.ingredientIds.length; ++slot) {
                    ObjectList ids = new ObjectList();
                    for (int k = 0; k < rule.length; ++k) {
                        Customer customer = ArrayUtil.customers[rule[k]];
                        if (customer.kind == slot) {
                            ids.add(new Integer(customer.id));
                        }
                    }
                    dish.ingredientIds[slot] = ArrayUtil.toIntArray(ids);
                }
                entrants[entry] = v.weights[entry];
                scores[entry] = v.colorIds[entry];
                entryDishes[entry] = dish;
                // 把总分平均分给各评审，再随机挪动几分
                int remaining = scores[entry];
                int share = remaining / levels.length;
                for (int k = 0; k < levels.length; ++k) {
                    if (k == levels.length - 1) {
                        share = remaining;
                    }
                    levels[k] = share;
                    remaining -= share;
                }
                // There are six random attempts to move one point. A giver never drops below 0,
                // and a receiver must be under 10 beforehand.
                for (int k = 0; k < 6; ++k) {
                    int from = ArrayUtil.random(levels.length);
                    int to = ArrayUtil.random(levels.length);
                    if (from != to && levels[from] > 0 && levels[to] < 10) {
                        levels[from]--;
                        levels[to]++;
                    }
                }
                // Levels of 5 or less give option 3, 6 through 9 give 0, and 10 gives 4. Higher
                // levels keep the filled 0.
                for (int k = 0; k < levels.length; ++k) {
                    if (levels[k] <= 5) {
                        options[k] = 3;
                    } else if (levels[k] <= 9) {
                        options[k] = 0;
                    } else if (levels[k] <= 10) {
                        options[k] = 4;
                    }
                }
            } else {
                // The player's score starts at 0 and accumulates each judge's score below.
                entrants[entry] = ArrayUtil.saves.ints[41];
                scores[entry] = 0;
                entryDishes[entry] = ArrayUtil.playerDish;
                Dish d = ArrayUtil.playerDish;
                // Tile ids 0 to 3 map to weights 0, 1, 4 and 7. Any other id keeps weight 0.
                int[] tileWeights = new int[v.tileIds.length];
                for (int k = 0; k < v.tileIds.length; ++k) {
                    int tileId = v.tileIds[k];
                    if (tileId == 0) {
                        tileWeights[k] = 0;
                    } else if (tileId == 1) {
                        tileWeights[k] = 1;
                    } else if (tileId == 2) {
                        tileWeights[k] = 4;
                    } else if (tileId == 3) {
                        tileWeights[k] = 7;
                    }
                }
                int quality = 0;
                int weightSum = ArrayUtil.sum(tileWeights);
                // The dish's attribute arrays must have at least as many entries as the venue's
                // tile ids.
                for (int k = 0; k < tileWeights.length; ++k) {
                    // With level 2, a total of 30 and a score of 60, this gives 200 + 50 = 250.
                    // Each weighted term truncates separately.
                    int value = d.attributeLevels[k] * 100;
                    if (d.getScoreAt(k) != -1) {
                        value += d.attributeTotals[k] * 100 / d.getScoreAt(k);
                    }
                    quality += value * tileWeights[k] / weightSum;
                }
                int[] levelDivisors = {0, 0, 5, 6, 7, 8, 10, 11, 13, 14, 16, 17, 19};
                int[] affinityRates = {25, 50, 100, 110, 120, 130, 140, 150};
                String lastText = null;
                int repeats = 0;
                for (int k = 0; k < v.flavorIds.length; ++k) {
                    int taste = ArrayUtil.persons[v.flavorIds[k]].groupIndex();
                    // The dish's flavor value indexes this table, so it must be 0 to 7. Index 2 is
                    // rate 100.
                    int rate = affinityRates[d.flavorValues[taste]];
                    // Every step truncates, so order matters. With quality 250, rate 120 and level
                    // divisor 5: 250*120/100 = 300, *10 = 3000, /500 = 6. The result is clamped to
                    // 0..10.
                    int score = ArrayUtil.clamp(quality * rate / 100 * 10 / (levelDivisors[v.level] * 100), 0, 10);
                    levels[k] = score;
                    int option = 0;
                    String text = "";
                    // The option follows the same bands as the rivals' options. The text is chosen
                    // by rate: below 100, below 120, or 120 and above.
                    if (score <= 5) {
                        option = 3;
                        if (rate < 100) {
                            text = "\u6211\u7684\u4e16\u4ee3\u4e0d\u64c5\u957f\u7684\u53e3\u5473\u5462\u3002\u8003\u8651\u4e00\u4e0b\u76f8\u6027\u5982\u4f55\u3002";
                        } else if (rate < 120) {
                            text = "\u5355\u7eaf\u7684\u529b\u9053\u4e0d\u8db3\u3002\u6211\u89c9\u5f97\u8fd8\u6709\u6539\u826f\u7684\u4f59\u5730\u3002";
                        } else {
                            text = "\u662f\u4e0d\u662f\u505a\u7684\u7a0d\u5fae\u5feb\u4e86\u70b9\uff1f";
                        }
                    } else if (score <= 9) {
                        if (rate < 100) {
                            text = "\u611f\u89c9\u6599\u7406\u8fd8\u4e0d\u9519\u3002\u53ea\u662f\uff0c\u8fd9\u53e3\u5473\u662f\u6211\u4e0d\u64c5\u957f\u7684\u7c7b\u578b\u2026";
                        } else if (rate < 120) {
                            text = "\u543c\u543c\uff0c\u8fd9\u611f\u89c9\u771f\u4e0d\u9519\u5462\u3002\n\u63a5\u4e0b\u6765\u8bf7\u7ee7\u7eed\u52aa\u529b\u3002";
                        } else {
                            text = "\u6211\u53ef\u80fd\u86ee\u559c\u6b22\u7684\u2026\u3002\u611f\u89c9\u7ee7\u7eed\u8fdb\u884c\u98df\u6750\u5f3a\u5316\u7684\u8bdd\uff0c\u53ef\u80fd\u4f1a\u53d8\u5f97\u66f4\u597d\u3002";
                        }
                    } else if (score <= 10) {
                        option = 4;
                        if (rate < 100) {
                            text = "\u5389\u5bb3\u5440\u8fd9\u4e2a\u2026\u3002\u80fd\u611f\u5230\u538b\u5012\u6027\u7684\u529b\u91cf!!";
                        } else if (rate < 120) {
                            text = "\u597d\u5403!! \u597d\u5403\u8fc7\u5934\u4e86!!";
                        } else {
                            text = "\u5514\u5463\uff0c\u6ee1\u5206!! \u5b8c\u7f8e\u7684\u505a\u5de5\u3002\n\u5b9e\u5728\u662f\u4e86\u4e0d\u8d77\u3002";
                        }
                    }
                    // 与上一位评审评语相同时改用附和的说法
                    if (lastText != null && lastText.equals(text)) {
                        // lastText keeps the first text of a run, so a whole run of equal texts
                        // counts as repeats. The repeats counter never resets, so after the first
                        // repeat every later one uses the second form.
                        if (repeats == 0) {
                            text = "\u6211\u4e5f\u662f\u76f8\u540c\u610f\u89c1\u3002";
                        } else {
                            text = "\u90a3\u4e48\uff0c\u6211\u4e5f\u3002";
                        }
                        ++repeats;
                    } else {
                        lastText = text;
                    }
                    options[k] = option;
                    texts[k] = text;
                    scores[entry] += score;
                }
            }
            // Entries 0 through 4 get 74, 52, 30, 8 and -14.
            bonus[0] = (3 - entry) * 22 + 8;
            bonus[1] = -3;
        }
        winner = ArrayUtil.indexOfMax(scores);
        // On a tie with the top score, the last entry (the player's dish) is taken as the winner.
        if (scores[scores.length - 1] == scores[winner]) {
            winner = scores.length - 1;
        }
        currentEntry = 0;
        phaseAge = 0;
        messageAge = 0;
        phase = 0;
        speaker = -1;
        speakerFace = 0;
        messageBox = null;
        actorScripts = new ObjectList[entrants.length];
        // There is one row per judge, and the rows start null.
        judgeStates = new int[v.flavorIds.length][];
        for (int entry = 0; entry < actorScripts.length; ++entry) {
            // Each card slot starts with a single {0, 0} pair.
            actorScripts[entry] = new ObjectList();
            actorScripts[entry].add(new int[]{0, 0});
        }
        // 按分数从高到低排序求名次，同分时最后一项优先
        int[] pairDims = {entrants.length, 2};
        int[][] ranking = (int[][]) Array.newInstance(Integer.TYPE, pairDims);
        for (int entry = 0; entry < ranking.length; ++entry) {
            ranking[entry][0] = entry;
            // Scaling by 10 and adding 1 to the last entry breaks ties for it. Equal scores of 25
            // give 250 and 251.
            ranking[entry][1] = scores[entry] * 10;
            if (entry == ranking.length - 1) {
                ++ranking[entry][1];
            }
        }
        // This is a bubble sort into descending order. It swaps only on strictly less, so rivals
        // with equal scores keep index order, and the lower index ranks higher.
        for (int i = 0; i < ranking.length - 1; ++i) {
            for (int j = ranking.length - 1; j > i; --j) {
                if (ranking[j - 1][1] < ranking[j][1]) {
                    int[] swap = ranking[j];
                    ranking[j] = ranking[j - 1];
                    ranking[j - 1] = swap;
                }
            }
        }
        results = new int[entrants.length];
        for (int entry = 0; entry < ranking.length; ++entry) {
            // This maps each entry to its rank, where 0 is the highest score.
            results[ranking[entry][0]] = entry;
        }
        shownScores = new int[entrants.length];
        ArrayUtil.fill(shownScores, -1);
        // The phase changes only after all scoring and ranking data is ready.
        setState(7);
    }

	// Each help request is { customer, helper, entity }; drops finished requests and assigns the nearest free helper.
	private void updateHelpRequests()
	{
		if (state2.helpRequests.size == 0)
		{
			state2.saves.ints[46] = 0;
		}
		else
		{
			// The counter cycles 0 to 19 while any request exists, and is reset to 0 when none do.
			// Helper assignment below runs only when it equals 1. So it runs on the first update
			// after a request appears, then once every 20 updates.
			state2.saves.ints[46] = (state2.saves.ints[46] + 1) % 20;
		}

		for (int index = 0; index < state2.helpRequests.size; ++index)
		{
			Object[] request = (Object[])state2.helpRequests.items[index];
			boolean active;
			if (request[0] == null)
			{
				active = false;
			}
			else
			{
				BattleUnit customer = (BattleUnit)request[0];
				if (customer.targetFacility != null && customer.claimedFacility != null)
				{
					int[] command = customer.getCommand();
					active = command != null && command[0] == 25;
				}
				else
				{
					active = false;
				}
			}

			if (!active)
			{
				// The entity's registration is cleared before the request is dropped, so the
				// entity can be claimed again.
				if (request[2] != null)
				{
					((Entity)request[2]).registration = null;
				}

				state2.helpRequests.removeAt(index);
				// Step back so the element shifted into this index by removeAt is not skipped.
				--index;
			}
			else
			{
				BattleUnit customer = (BattleUnit)request[0];
				Unit queue = customer.claimedFacility.queue;
				if (request[1] != null)
				{
					BattleUnit helper = (BattleUnit)request[1];
					if (!helper.hasBackupRoute() && helper.actionKind != 1 && helper.actionKind != 8)
					{
						Unit target = helper.getPrimaryTarget();
						if (target == null || target.sortKey != queue.sortKey)
						{
							request[1] = null;
						}
					}
					else
					{
						request[1] = null;
					}
				}

				if (request[2] != null)
				{
					Entity entity = (Entity)request[2];
					if (request[2] != null && entity.registration == null)
					{
						request[2] = null;
					}

					if (request[2] != null && entity.tile != null && entity.tile.sortKey != queue.sortKey)
					{
						entity.registration = null;
						request[2] = null;
					}

					if (request[2] != null && entity.state == 5)
					{
						entity.registration = null;
						request[2] = null;
					}

					// values[71] counts down at the end of this method and is refilled to 40..79.
					// The search for whoever carries the entity therefore runs only about once
					// every 41 to 80 updates.
					if (request[2] != null && entity.tile == null && state2.saves.ints[71] == 0)
					{
						int unitIndex = -1;
						for (int i = 0; i < state2.unitLists[0].size; ++i)
						{
							if (((BattleUnit)state2.unitLists[0].items[i]).heldPlate == entity)
							{
								unitIndex = i;
								break;
							}
						}

						if (unitIndex == -1)
						{
							Unit2 holder = null;

							search:
							for (int i = 0; i < state2.map.slots[4].size; ++i)
							{
								Unit2 facility = (Unit2)state2.map.slots[4].items[i];
								for (int j = 0; j < facility.carried.length; ++j)
								{
									if (facility.carried[j] == entity)
									{
										holder = facility;
										break search;
									}
								}
							}

							if (holder == null)
							{
								entity.registration = null;
								request[2] = null;
							}
						}
					}
				}

				if (state2.saves.ints[46] == 1 && request[2] == null && request[1] == null)
				{
					Unit[] ring = state2.map.queue[queue.sortKey];
					int start = queue.priority;
					BattleUnit best = null;
					int step = 0;
					int penalty = 0;
					int bestScore = Integer.MAX_VALUE;
					while (step < ring.length)
					{
						// Walks the ring backwards from the queue's priority slot, wrapping
						// around. For example, with a length of 6 and a start of 2, it visits
						// slots 2, 1, 0, 5, 4, 3. The penalty grows by one per step, so farther
						// slots score worse.
						Unit slot = ring[(start - step + ring.length) % ring.length];
						int dir = 0;
						while (dir < ArrayUtil.gridOffsets.length)
						{
							Tile tile = state2.map.tiles[slot.owner.tile.y + ArrayUtil.gridOffsets[dir][1]][slot.owner.tile.x + ArrayUtil.gridOffsets[dir][0]];
							Unit2 facility;
							int score;
							BattleUnit candidate;
							// The condition relies on short-circuit order, because each clause
							// assigns the value the next one reads. Distance is clamped to ±200
							// and divided by 25, so it shifts the score by at most 8. A tie keeps
							// the earlier candidate.
							if (tile.getType() != 4 || (facility = tile.getFacility()).target == null || (candidate = facility.target).getPrimaryTarget() != slot || candidate.hasBackupRoute() || candidate.actionKind == 1
							        || candidate.actionKind == 8 || candidate.heldPlate != null
							        || (score = penalty - ArrayUtil.clamp(customer.targetFacility.distanceTo((int) candidate.posY), -200, 200) / 25) >= bestScore)
							{
								score = bestScore;
								candidate = best;
							}

							++dir;
							best = candidate;
							bestScore = score;
						}

						++step;
						++penalty;
					}

					if (best != null)
					{
						if (best.actionKind == 6 || best.actionKind == 7)
						{
							best.setState(2);
						}

						if (best.heldPlate != null)
						{
							int[] command = best.getCommand();
							if (command != null && command[0] == 36)
							{
								best.heldPlate.destroy();
								best.heldPlate = null;
								best.clearCommands();
							}
						}

						request[1] = best;
						int[] command = customer.getCommand();
						if (command != null && command[0] == 25 && command[1] < 10)
						{
							best.showBalloon(22, 20);
						}
					}
				}
			}
		}

		state2.saves.ints[71]--;
		if (state2.saves.ints[71] < 0)
		{
			state2.saves.ints[71] = ArrayUtil.random(40) + 40;
		}

	}

	private void spawnRandomItems()
	{
		// The first two levels count as 0, which still yields one reward.
		int level = ArrayUtil.max(state2.getLevel() - 2, 0);
		if (state2.saves.ints[1] == 0 && (state2.saves.ints[2] == 3 || state2.saves.ints[2] == 4))
		{
			// No rewards are scheduled when values[1] is 0 and values[2] is 3 or 4.
			return;
		}
		else
		{
			// Example: level 30 gives 28 * 5 = 140. That yields 2 rewards, plus a third with a 40
			// / 2 = 20% chance.
			int count = level * 5 / 100 + 1;
			int remainder = level * 5 % 100;
			if (ArrayUtil.random(100) < remainder / 2)
			{
				++count;
			}

			ObjectList candidates = new ObjectList();
			int totalWeight = 0;

			for (int i = 0; i < state2.persons.length; ++i)
			{
				Person person = state2.persons[i];
				if (person.hasFlag(8) && person.state == 1)
				{
					// Every weight is at least 1, so the draw loop always ends. Each drawn
					// person's weight leaves the total, so no person is drawn twice.
					int weight = ArrayUtil.max(person.step + 1, 1);
					totalWeight += weight;
					candidates.add(new int[] {i, weight});
				}
			}

			ObjectList rewards = new ObjectList();

			// Weighted draw without replacement.
			for (; candidates.size > 0 && count > 0 && totalWeight > 0; --count)
			{
				int roll = ArrayUtil.random(totalWeight);
				int sum = 0;

				for (int i = 0; i < candidates.size; ++i)
				{
					int[] entry = (int[])candidates.items[i];
					sum += entry[1];
					if (roll < sum)
					{
						rewards.add(new Reward(entry[0]));
						totalWeight -= entry[1];
						candidates.removeAt(i);
						break;
					}
				}
			}

			for (int i = 0; i < rewards.size; ++i)
			{
				((Reward)rewards.items[i]).time = 41400 + ArrayUtil.random(21600);
			}

			for (int i = 0; i < rewards.size; ++i)
			{
				state2.rewards.add((Reward)rewards.items[i]);
			}

		}
	}

	private void initParticles()
	{
		this.confetti = new ObjectList();
		int spacing = 4;
		int shift = 0;

		// This gives 28 rows, at y = -14 down to -176. Column spacing widens by 3 per row and the
		// shift cycles 0, 8, 16, 4, 12. Each coordinate jitters by -3..2.
		for (int y = -14; y >= -180; y -= 6)
		{
			for (int x = 10; x < 240; x += spacing)
			{
				int particleX = x + shift + ArrayUtil.random(6) - 3;
				int particleY = ArrayUtil.random(6) + y - 3;
				this.confetti.add(new int[] {particleX, particleY, ArrayUtil.random(9), ArrayUtil.random(20)});
			}

			shift = (shift + 8) % 20;
			spacing += 3;
		}

	}

	private void updateStockEffects()
	{
		for (int i = 0; i < this.state2.map.slots[3].size; ++i)
		{
			Unit2 facility = (Unit2)this.state2.map.slots[3].items[i];
			int count = this.state2.countItems(facility);
			// rallyPoint holds the last count seen. It is updated on both rises and falls, but the
			// effect plays only on a rise while the facility is busy.
			if (count != facility.rallyPoint)
			{
				if (count > facility.rallyPoint && facility.isBusy())
				{
					int[] offset = facility.getScreenPosition();
					ArrayUtil game = this.state2;
					int effectX = facility.tile.screenX + offset[0];
					int tileY = facility.tile.screenY;
					game.spawnEffect(effectX, offset[1] + tileY, 2, 0.0F, 0.0F, 0.5F);
					facility.setTarget(35, 40, true);
					// Message 213 is shown at most once.
					if (!this.state2.isMessageShown(213))
					{
						this.state2.postMessage(213, "20", null);
						this.setState(0);
					}
				}

				facility.rallyPoint = count;
			}
		}
	}

	// Turns the selected building to face the single adjacent layer-3 tile whose shape fits.
	private void updateSelection()
	{
		Tile cursor = this.getCellAtCursor();
		if (this.selectedIndex4 != -1 && cursor != null &&
		        this.walkable[cursor.y][cursor.x] && !this.canSkip &&
		        this.state2.buildings[this.selectedIndex4].hasFlag(262144))
		{
			int newFacing = -1;

			for (int dir = 0; dir < ArrayUtil.gridOffsets.length; ++dir)
			{
				int x = cursor.x + ArrayUtil.gridOffsets[dir][0];
				int y = cursor.y + ArrayUtil.gridOffsets[dir][1];
				Tile neighbor = this.state2.map.tiles[y][x];
				if (neighbor.getType() == 3)
				{
					int shape = neighbor.getDirection();
					int candidate;
					if (dir == 0)
					{
						if (shape == 0 || shape == 5 || shape == 6)
						{
							candidate = 2;
						}
						else
						{
							candidate = -1;
						}
					}
					else if (dir == 1)
					{
						if (shape == 2 || shape == 5 || shape == 7)
						{
							candidate = 3;
						}
						else
						{
							candidate = -1;
						}
					}
					else if (dir == 2)
					{
						if (shape == 3 || shape == 4 || shape == 7)
						{
							candidate = 0;
						}
						else
						{
							candidate = -1;
						}
					}
					else if (dir == 3 && (shape == 1 || shape == 4 || shape == 6))
					{
						candidate = 1;
					}
					else
					{
						candidate = -1;
					}

					if (candidate != -1)
					{
						if (newFacing != -1)
						{
							// If more than one neighbour fits, the facing is ambiguous and is left
							// unchanged.
							newFacing = -1;
							break;
						}

						newFacing = candidate;
					}
				}
			}

			if (newFacing != -1 && this.facing != newFacing)
			{
				// The timer restarts only on a real change of facing.
				this.moveCount = 0;
				this.facing = newFacing;
			}
		}

	}

	// Facilities with no linked tile on their border are reset and refreshed.
	private void resetEmptyCells()
	{
		Unit2[] facilities = this.state2.map.findFacilities(1024);

		for (int i = 0; i < facilities.length; ++i)
		{
			Unit2 facility = facilities[i];
			// Only facilities whose turnsLeft has run out are considered.
			if (facility.turnsLeft <= 0)
			{
				boolean linked = false;
				int row = 0;

				scan:
				while (row < facility.tiles.length)
				{
					for (int col = 0; col < facility.tiles[row].length; ++col)
					{
						// Only border cells of the facility are checked for links. A link slot of
						// 0 or more counts as linked.
						if (row <= 0 || row >= facility.tiles.length - 1 || col <= 0 || col >= facility.tiles[row].length - 1)
						{
							Tile tile = facility.tiles[row][col];
							if (tile != null)
							{
								for (int link = 0; link < tile.links[0].length; ++link)
								{
									if (tile.links[0][link] >= 0)
									{
										linked = true;
										break scan;
									}
								}
							}
						}
					}

					++row;
				}

				if (!linked)
				{
					facilities[i].attackTarget = 39;
					facilities[i].attackLimit = 40;
					facilities[i].attackTicks = 0;
					this.state2.map.register(facilities[i]);
				}
			}
		}

	}

	private int getSpeedLimit()
	{
		// The wider panel applies only to screens wider than 240.
		return screen.getWidthPercent() > 240 ? 75 : 60;
	}

	private int getPercentA()
	{
		// dayLevel is a percentage scale and must be non-zero. For example, a width of 240 at 200
		// gives 120.
		return screen.getWidthPercent() * 100 / this.dayLevel;
	}

	private int getPercentB()
	{
		// 24 pixels of height are excluded before scaling.
		return (screen.getHeightPercent() - 24) * 100 / this.dayLevel;
	}

	private Tile getCurrentTile()
	{
		int[] cell = findSnapCell();
		return state2.map.tiles[cell[1]][cell[0]];
	}

	private static int findShapeIndex(int originX, int originY, int firstX, int firstY, int secondX, int secondY)
	{
		int firstDx = firstX - originX;
		int firstDy = firstY - originY;
		int secondDx = secondX - originX;
		int secondDy = secondY - originY;

		// Matches both offsets against columns 2..5 of each entry. The first match wins, and -1
		// means none.
		for (int i = 0; i < ArrayUtil.linkOffsets.length; ++i)
		{
			int[] shape = ArrayUtil.linkOffsets[i];
			if (shape[2] == firstDx && shape[3] == firstDy && shape[4] == secondDx && shape[5] == secondDy)
			{
				return i;
			}
		}

		return -1;
	}

	private int checkPlacement(int type, int x, int y, Tile ignored)
	{
		return checkPlacementDetailed(type, x, y, ignored, false);
	}

	// Returns 0 when the building fits; otherwise a non-zero reason code.
	private int checkPlacementDetailed(int type, int x, int y, Tile ignored, boolean singleCell)
	{
		Grid grid = this.state2.map;
		Tile[][] tiles = grid.tiles;
		Building building = this.state2.buildings[type];
		int width = building.getWidth(this.facing);
		int height = building.getHeight(this.facing);
		if (singleCell)
		{
			height = 1;
			width = 1;
		}

		for (int row = 0; row < height; ++row)
		{
			for (int col = 0; col < width; ++col)
			{
				// The footprint extends left and up from (x, y). A 2-wide, 3-high building at (5,
				// 7) covers x 4..5 and y 5..7.
				int cellX = x - col;
				int cellY = y - row;
				if (!grid.isInside(cellX, cellY))
				{
					return 1;
				}

				// Cells under the ignored tile's own footprint are skipped, so a building may
				// overlap the spot it already holds.
				if (ignored != null)
				{
					Building ignoredBuilding = ignored.getBuilding();
					int ignoredWidth = ignoredBuilding.getWidth(ignored.getDirection());
					int ignoredHeight = ignoredBuilding.getHeight(ignored.getDirection());
					if (ignored.x - (ignoredWidth - 1) <= cellX && cellX <= ignored.x
					        && ignored.y - (ignoredHeight - 1) <= cellY && cellY <= ignored.y)
					{
						continue;
					}
				}

				Tile tile = tiles[cellY][cellX];
				if (tile == null)
				{
					return 1;
				}

				Building occupied = tile.getBuilding();
				int occupiedId = occupied.id;
				if (building.id == 0 && !tile.isFloor())
				{
					return 1;
				}

				// Code 3 means the same building is already there. Code 1 means the cell is
				// blocked or out of bounds.
				if (occupiedId == building.id)
				{
					return 3;
				}

				if (building.placeType == 1 && tile.hasBase() && tile.baseId != building.id)
				{
					if (building.allowedBases.length == 0)
					{
						if (tile.baseId != -1 && this.state2.buildings[tile.baseId].placeType == 1)
						{
							return 0;
						}
					}
					else if (ArrayUtil.indexOf(building.allowedBases, tile.baseId) != -1)
					{
						return 0;
					}
				}

				if (occupied.isFixed())
				{
					return 1;
				}

				// Building 18 on tile 6 must match the tile's rotation to the facing. It fails
				// with 6 when a 43 sits on either cell ahead in that direction.
				if (building.id == 18 && occupied.id == 6)
				{
					if (this.facing == 0 && tile.getDirection() != 1)
					{
						return 1;
					}

					if (this.facing == 1 && tile.getDirection() != 0)
					{
						return 1;
					}

					Tile[][] gridTiles = this.state2.map.tiles;
					if (this.facing == 0)
					{
						if (gridTiles[tile.y][tile.x + 1].getKind() == 43 || gridTiles[tile.y - 1][tile.x + 1].getKind() == 43)
						{
							return 6;
						}
					}
					else if (this.facing == 1)
					{
						if (gridTiles[tile.y + 1][tile.x].getKind() == 43 || gridTiles[tile.y + 1][tile.x - 1].getKind() == 43)
						{
							return 6;
						}
					}
				}

				if (building.allowedBases.length == 0)
				{
					if (this.state2.buildings[occupiedId].placeType != 1)
					{
						if (occupied.hasFlag(2048))
						{
							return 3;
						}

						return 1;
					}
				}
				else if (ArrayUtil.indexOf(building.allowedBases, occupiedId) == -1)
				{
					return 1;
				}
			}
		}

		return 0;
	}

	// Bit (i + 1) is set for every rect in the list that overlaps the given one.
	private static int overlappingRectMask(int[][] rects, int[] rect)
	{
		int mask = 0;
		if (rects != null)
		{
			for (int i = 0; i < rects.length; ++i)
			{
				if (rects[i][0] <= rect[0] + rect[2] && rects[i][1] <= rect[1] + rect[3] && rects[i][0] + rects[i][2] >= rect[0] &&
				        rects[i][1] + rects[i][3] >= rect[1])
				{
					// Bit 0 is never set, so a non-zero mask always means at least one overlap.
					mask |= 1 << i + 1;
				}
			}
		}

		return mask;
	}

	private Entity findNearestEntry(int x, int y, int radius)
	{
		int bestDistance = Integer.MAX_VALUE;
		int[] center = this.state2.map.toGrid(this.state2.saves.ints[5], this.state2.saves.ints[6]);
		Entity nearest = null;

		for (int dy = -1; dy < 2; ++dy)
		{
			for (int dx = -1; dx < 2; ++dx)
			{
				if (this.state2.map.isInside(center[0] + dx, center[1] + dy))
				{
					Tile tile = this.state2.map.tiles[center[1] + dy][center[0] + dx];
					if (tile.getType() == 3)
					{
						Unit unit = tile.getFacility().queue;
						for (int i = 0; i < unit.children.size; ++i)
						{
							Entity candidate = (Entity)unit.children.items[i];
							int[] position;
							if (candidate.tile != null)
							{
								position = candidate.tile.getOffset(candidate.kind);
							}
							else
							{
								position = null;
							}

							if (position != null)
							{
								// Slot positions are shifted by (-1, -3) before measuring.
								// Distances are compared squared.
								position[0] -= 1;
								position[1] -= 3;
								int offsetX = position[0] - x;
								int offsetY = position[1] - y;
								int distance = offsetY * offsetY + offsetX * offsetX;
								if (distance < bestDistance)
								{
									nearest = candidate;
									bestDistance = distance;
								}
							}
						}
					}
				}
			}
		}

		// Only an entry strictly inside the radius is returned.
		if (bestDistance >= radius * radius)
		{
			return null;
		}
		else
		{
			return nearest;
		}
	}

    private void selectUnit(BattleUnit unit) {
        activeUnit2 = unit;
        currentSeat = null;
        panUnit = unit;
        panFixture = null;
        panStep = 0;
        panFromX = state2.saves.ints[5];
        panFromY = state2.saves.ints[6];
        setState(5);
        actionActive = true;
    }

    /**
     * Draws the unit sprites, the overlays above units and the markers of targeted structures into
     * the sprite queue, then flushes the queue clipped to the view below the 24-pixel top band.
     */
    private void drawUnits(int[] viewRect, int[][] gridRect) {
        // These are the offsets from map space to screen space. The view starts at y = 24.
        int dx = 0 - scrollX;
        int dy = 24 - scrollY;
        boolean skipStats = isCurrentAndReady();
        boolean drawIcons = skipStats && (mode == 0 || mode == 5);
        // Filtering by the path grid needs an active target, fewer than 10 moves, and a category 3
        // building selected (mode 2) or targeted (mode 3).
        boolean hasPathGrid = (viewRect != null) && (blockHeight != -1) && (moveCount < 10)
                && (((mode == 2) && (state2.buildings[selectedIndex4].category == 3))
                || ((mode == 3) && (altIndex != -1) && (state2.buildings[altIndex].category == 3)));
        drawFrame(viewRect, gridRect);
        drawLayer = 13;

        BattleUnit unit;

        for (int unitIndex = 0; unitIndex < state2.units.size; ++unitIndex) {
            unit = (BattleUnit) state2.units.items[unitIndex];
            if (!(unit.done))
                continue;
            if (hasPathGrid) {
                int[] cell = state2.map.toGrid((int) (unit.posX), (int) (unit.posY));
                Tile tile = state2.map.tiles[cell[1]][cell[0]];
                // Units standing on a marked cell are hidden.
                if (pathGrid[tile.y][tile.x] != -1)
                    continue;
                Unit2 structure = tile.getFacility();
                if (structure != null) {
                    // skip the unit when any tile of its structure is already marked in the path grid
                    boolean free = true;
                    search:
                    for (int row = 0; row < structure.tiles.length; ++row) {
                        for (int col = 0; col < structure.tiles[row].length; ++col) {
                            Tile part = structure.tiles[row][col];
                            if (pathGrid[part.y][part.x] != -1) {
                                free = false;
                                break search;
                            }
                        }
                    }
                    if (!free)
                        continue;
                }
            }
            int[] cell = state2.map.toGrid((int) (unit.posX), (int) (unit.posY));

            int terrain = state2.map.tiles[cell[1]][cell[0]].baseId;
            int[] pathCellMarker;
            for (int i = 0; i < unit.rowCount; ++i) {
                pathCellMarker = unit.pathTable[i];
                // Fills unset owner slots with the unit index. This writes into the unit's table,
                // so the value stays set on later frames.
                if (pathCellMarker[1] == -1) {
                    pathCellMarker[1] = unitIndex;
                }

                state2.queueSprite(0, pathCellMarker[0], pathCellMarker[1], pathCellMarker[2], pathCellMarker[3], pathCellMarker[4], pathCellMarker[5], pathCellMarker[6], 0, pathCellMarker[8], terrain);
            }

            if (skipStats) {
                int textXStart;
                int textYStart;
                int textStartX;
                // The overlay is placed 6 pixels above the base point, or 14 above when the unit
                // has a gain timer or mpMax.
                if (unit.lockTurns != -1) {
                    textXStart = (unit.anchorX) + dx;
                    textYStart = (unit.anchorY) + dy;
                    textYStart -= 2;
                    textYStart -= 4;
                    if (((unit.gainTimer) > 0) || ((unit.bonusShown) > 0)) {
                        textYStart -= 8;
                    }

                    pathCellMarker = unit.pathTable[0];
                    int layer = (pathCellMarker[2] + 1);
                    state2.queueSprite(0, 0, -1, layer, 9, unit.lockTurns, textXStart, textYStart, 0, (unit.buffer), 255);
                    // Each drawn frame advances the counter. When it reaches flagValue, lockTurns
                    // returns to -1 and the overlay stops.
                    if (((++(unit.buffer)) >= (unit.flagValue))) {
                        unit.lockTurns = -1;
                    }
                } else if (unit.aggroX != -1) {
                    if ((unit.aggroY) <= 0) {
                        if ((mode == 0)) {
                            textXStart = (unit.anchorX) + dx;
                            textYStart = (unit.anchorY) + dy;
                            textYStart -= 2;
                            textYStart -= 4;
                            if (((unit.gainTimer) > 0) || ((unit.bonusShown) > 0)) {
                                textYStart -= 8;
                            }
                            if (unit.aggroX == 38) {
                                pathCellMarker = unit.pathTable[0];
                                int layer = (pathCellMarker[2] + 1);
                                state2.queueSprite(0, 12, unit.getType().id, layer, 9, unit.aggroX, textXStart, textYStart, 0, (unit.killCount), 255);
                            } else {
                                pathCellMarker = unit.pathTable[0];
                                int layer = (pathCellMarker[2] + 1);
                                state2.queueSprite(0, 0, -1, layer, 9, unit.aggroX, textXStart, textYStart, 0, (unit.killCount), 255);
                            }
                        }
                    }
                }

                if (drawIcons) {
                    if (((unit.count) == 1)
                            && ((unit.bonusShown) > 0)) {
                        textXStart = (unit.anchorX) + dx;
                        textYStart = (unit.anchorY) + dy;
                        textYStart -= 2;
                        textYStart -= 5;
                        int[] rect = state2.computeRect(state2.iconSheet.sprites[52], textXStart, textYStart, 0);
                        // The hit test widens the icon bounds by 10 pixels on each side before
                        // checking them against the view.
                        if (Rects.overlaps(0, 24, viewWidth, viewHeight, rect[0] - 10, rect[1], rect[2] + 20, rect[3])) {
                            state2.queueSprite(0, 17, unitIndex, unit.pathTable[0][2] + 1000, 0, 0, textXStart, textYStart, 0, -1, 255);
                        }
                    } else {
                        boolean selected = (((unit.count) == 1)
                                && (((unit.gainTimer) > 0) || ((activeUnit2) == unit)));
                        if (selected) {
                            textXStart = (unit.anchorX) + dx;
                            textYStart = (unit.anchorY) + dy;
                            textYStart -= 2;
                            textYStart -= 5;
                            int[] rect = state2.computeRect(state2.iconSheet.sprites[52], textXStart, textYStart, 0);
                            if (Rects.overlaps(0, 24, viewWidth, viewHeight, rect[0] - 10, rect[1], rect[2] + 20, rect[3])) {
                                state2.queueSprite(0, 13, unitIndex, unit.pathTable[0][2] + 1000, 0, 0, textXStart, textYStart, 0, -1, 255);
                            }
                        } else if ((unit.lastAction) > 0) {
                            textXStart = (unit.anchorX) + dx;
                            textYStart = (unit.anchorY) + dy;
                            textYStart -= 2;
                            textYStart -= 5;
                            int[] rect = state2.computeRect(state2.iconSheet.sprites[52], textXStart, textYStart, 0);
                            if (Rects.overlaps(0, 24, viewWidth, viewHeight, rect[0] - 10, rect[1], rect[2] + 20, rect[3])) {
                                state2.queueSprite(0, 14, unitIndex, unit.pathTable[0][2] + 1000, 0, 0, textXStart, textYStart, 0, -1, 255);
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
                                || ((activeUnit2) == unit))) {

                            textStartX = (unit.anchorX) + dx;
                            textYStart = (unit.anchorY) + dy;
                            textYStart -= 2;
                            // Moves up 10 more to clear the selection icon. For the active unit it
                            // also moves 14 pixels left.
                            if ((selected)) {
                                textYStart -= 10;
                                if (((activeUnit2) == unit)) {
                                    textStartX -= 10 + 4;
                                }
                            }
                            if (Rects.overlaps(0, 24, viewWidth, viewHeight, textStartX - 15 * 2, textYStart - 10 * 2, textStartX + 15 * 4, textYStart + 10 * 4)) {
                                state2.queueSprite(0, 15, unitIndex, unit.pathTable[0][2] + 1000, 0, commandData[1], textStartX, textYStart, 0, -1, 255);
                            }
                        }
                    }
                }
            }
        }
        for (int unitIndex = 0; unitIndex < state2.units.size; ++unitIndex) {
            unit = (BattleUnit) state2.units.items[unitIndex];
            // Only mode 1 units with a non-zero definition id whose backup route is a category 3
            // structure get a marker.
            if (!(unit.mode == 1) || (unit.getType() == null) || (unit.getType().id == 0) || (unit.claimedFacility == null) || (unit.claimedFacility.type.category != 3)) {
                continue;
            }
            Unit2 structure = unit.claimedFacility;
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
            int offsetX = ArrayUtil.gridOffsets[direction][0] * 2 * scale;
            int offsetY = ArrayUtil.gridOffsets[direction][1] * (int) (1) * scale;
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
            int[] rect = state2.computeRect(state2.iconSheet.sprites[55], atkX, atkY, ArrayUtil.clamp(unit.getType().id, 0, state2.iconSheet.sprites[55].frameCount() - 1));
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
            state2.queueSprite(0, 11, unitIndex, order, 0, 0, atkX, atkY, 0, -1, 255);
        }

        // The shared clip array is overwritten on every call.
        clipRect[0] = 0;
        clipRect[1] = 24;
        clipRect[2] = viewWidth;
        clipRect[3] = viewHeight;
        state2.drawQueued(dx, dy, clipRect);
    }

    /**
     * Prepares a move with the building at index. It always returns true.
     */
    private boolean startMove(int index, boolean canSkipMove, Tile originTile, int playerSeat) {
        Building buildingInfo = state2.buildings[index];
        selectedIndex4 = index;
        // Negative seats are clamped to 0.
        facing = ArrayUtil.max(playerSeat, 0);
        // Setting -1 clears the target, which turns off path-grid filtering in drawUnits.
        blockHeight = -1;
        cursorX = -1;
        if (canSkipMove) {
            canSkip = false;
        }

        // Flag bit 128 selects state 2 instead of 1. setState runs before the grids are rebuilt.
        if (BitUtil.isSet(buildingInfo.flags, 128)) {
            setState(2);
        } else {
            setState(1);
        }

        buildPathGrids(originTile);
        moveCount = 0;
        activeUnit2 = null;
        currentSeat = null;
        actionActive = false;
        panUnit = null;
        pathStep = 0;
        dirty = false;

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
            pos = ArrayUtil.gridOffsets[dir];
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
                    pos = ArrayUtil.gridOffsets[grid[y3][x3][0]];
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
        frameCounter = 0;
        entry = null;
        mode = state;
        if ((mode == 6)) {
            specialMode = true;
        } else {
            specialMode = false;
        }
        dirty = false;
    }

    /**
     * Paints one frame. The map and markers go to the offscreen canvas, which is then scaled onto
     * g. After that come the edge hints, the mode's status bar or the dish panel, messages and the
     * banner.
     */
    private void paintScene(Graphics g) {
        boolean testAnyoneAround = this.state2.saves.ints[10] == 1;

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
        int canvasWidth = ((this.screen.getWidthPercent() * 100 / 60) + 1);
        int canvas_height = ((this.screen.getHeightPercent() * 100 / 60) + 1);
        // All four offscreen buffers are created together, so a null or resized mainCanvas means
        // every one of them is disposed and rebuilt. resetBest then runs against the new buffers.
        if (mainCanvas == null || mainCanvas.getWidth() != canvasWidth || mainCanvas.getHeight() != canvas_height) {
            if (mainCanvas != null) {
                paintCanvas.release();
                mainCanvas.release();
                backBuffer.release();
                mapImage.release();
            }
            mainCanvas = OffscreenBuffer.create(canvasWidth, canvas_height, false);
            paintCanvas = mainCanvas.getGraphics();
            paintCanvas.setColor(0, 0, 0);
            paintCanvas.fillRect(0.0f, 0.0f, canvasWidth, canvas_height);
            mapImage = OffscreenBuffer.create(canvasWidth, canvas_height, false);
            backBuffer = mapImage.getGraphics();
            backBuffer.setColor(0, 0, 0);
            backBuffer.fillRect(0.0f, 0.0f, canvasWidth, canvas_height);
            this.resetBest();
        }
        // This covers all seven modes. For any other mode value only the edge-arrow section and
        // the status bar logic run.
        if (mode == MODE_BROWSE || mode == MODE_SEAT_SELECT || mode == MODE_REMOVE || mode == MODE_PLACE || mode == MODE_LOAD_INGREDIENT || mode == MODE_KICK_CLIENT || mode == MODE_CHANGE_CONFIG) {
            if (this.screen.isPressed(17)) {
                PlayfieldView.drawItemStyled(g, 17, -1000, -1000, 2000, 2000, 0, ButtonSkin.obtainRepeat(1, 1).alpha(40));
            } else {
                PlayfieldView.drawItemStyled(g, 17, 0, 24, viewWidth, viewHeight, 0, ButtonSkin.obtainRepeat(1, 1));
            }

            if (mode == MODE_BROWSE) {
                PlayfieldView.drawItemStyled(g, 4, 0, -200, viewWidth, 234, 22, ButtonSkin.obtainStart(32));
            }
            // mark the units that fall inside the visible area
            try {
                for (int i = 0; i < this.state2.units.size; i++) {
                    BattleUnit unit = (BattleUnit) this.state2.units.items[i];
                    // Every unit's visible flag is cleared each frame, so inactive or off-screen
                    // units are never left marked visible.
                    unit.done = false;
                    if (unit.active) {
                        int z = unit.elevation;
                        unit.screenX = (int) unit.posX;
                        // screenY subtracts the elevation so raised units are drawn higher.
                        unit.screenY = (int) unit.posY - z;
                        int left = unit.screenX + posX - 10;
                        int top = unit.screenY + posY - 30;
                        // A unit is visible when its 20 x 32 box overlaps the view, which runs
                        // from x 0 to getPercentA and from y 24 to getPercentB + 24. For example,
                        // screenX 100 with posX -50 gives left = 40.
                        if (left + 20 >= 0 && 24 <= top + 32 && this.getPercentA() + 0 >= left && this.getPercentB() + 24 >= top) {
                            unit.done = true;
                            unit.layoutSprites(posX, posY);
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
            if (this.screen.getWidthPercent() != this.state2.headerImage.getWidth() || 24 != this.state2.headerImage.getHeight()) {
                this.initScreen();
            }
            this.drawClock();

            int[][] clipRects = buildClipRects();
            g.drawImage(this.state2.headerImage, 0.0f, 0.0f, 0, 0, this.state2.headerImage.getWidth(), 24);
            // viewWidth and viewHeight are static, so while the offscreen canvas is painted every
            // reader sees the getPercentA/getPercentB size. The finally block restores the saved
            // values even when painting throws.
            int tempViewWidth = viewWidth;
            int tempViewHeight = viewHeight;
            Graphics paint = g;
            try {
                paint = GameView.getInstance().pushTarget(paintCanvas);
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
                                    int terrain = p.baseId;
                                    if (terrain == 43 || terrain == 6) {
                                        int[] animRange = this.state2.computeRect(this.state2.sprites.sprites[4], p.screenX + posX, p.screenY + posY, 0);
                                        if (animRange[0] + animRange[2] >= 0 && 24 <= animRange[1] + animRange[3] && viewWidth + 0 >= animRange[0] && viewHeight + 24 >= animRange[1]) {
                                            int animId = 4;
                                            int iconframe = p.getDepthKey(240);
                                            if (p.baseId == 43) {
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
                                            this.state2.queueSprite(0, 0x3, x + y * 100, iconframe, animId, 0, p.screenX + posX, drawPosY, 0, -1, 255);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //画光标和光标位置的建筑选中样式
                debugStep = 17;
                if (showCursor && (dirtyCount > 0 && paused || mode == MODE_REMOVE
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
                            int frame = (animationTick / 4) % this.state2.sprites.sprites[7].frameCount();
                            this.state2.queueSprite(0, 0x3, mouseOver.y * 100 + mouseOver.x, iconframe, 5, frame, (mouseOver.screenX + posX), drawPosY, 0, -1, 255);
                        } else {
                            int iconframe = item.getDepthKey(240);
                            int frame = (animationTick / 4) % this.state2.sprites.sprites[37].frameCount();
                            this.state2.queueSprite(0, 0x3, mouseOver.y * 100 + mouseOver.x, iconframe, 37, frame, mouseOver.screenX + posX, drawPosY, 0, -1, 255);
                            if (mode == MODE_CHANGE_CONFIG && selectedIndex4 == -1) {
                                this.state2.queueSprite(0, 0x3, mouseOver.y * 100 + mouseOver.x, mouseOver.getDepthKey(30) - 1, 64, 1, mouseOver.screenX + posX, mouseOver.screenY + posY - 5, 0, -1, 255);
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
                                int iconframe = ((p.getDepthKey(0)) + 1500);
                                this.state2.queueSprite(0, 0x03, i + j * 100, iconframe, 22, frame, p.screenX + posX, p.screenY + posY, 0, -1, 255);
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
                    Graphics mapPaint = GameView.getInstance().pushTarget(backBuffer);
                    for (int i = 0; i < clipRects.length; ++i) {
                        mapPaint.setClip((float) clipRects[i][0], (float) clipRects[i][1], (float) clipRects[i][2], (float) clipRects[i][3]);
                        Sprite.pushClip(clipRects[i][0], clipRects[i][1], clipRects[i][2], clipRects[i][3]);
                        this.state2.renderLayer(mapPaint, i + 1, DrawFlags.mask(-1, 1));
                        mapPaint.resetClip();
                        Sprite.popClip();
                    }
                    GameView.getInstance().popTarget(backBuffer);
                }
                paint.drawImage(mapImage, 0.0f, 24.0f, 0, 24, viewWidth, viewHeight);
                paint.setClip(0.0f, 24.0f, viewWidth, maxY);
                Sprite.pushClip(0, 24, viewWidth, maxY);
                this.state2.renderLayer(paint, 0, DrawFlags.mask(-1, 192513));
                // Only when status value 10 is 1 is layer 0 drawn a second time with a tint,
                // restricted to mask 0x2.
                if (testAnyoneAround) {
                    paint.setBlend(1, 96, 159);
                    this.state2.renderLayer(paint, 0, 0x2);

                    paint.setBlend(0, 255, 0);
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
                    int[] aniInfo = this.state2.sprites.sprites[animId].getFrame(frame, 0);
                    float scale = 1.1F + 0.02F * step;
                    int alpha = Easing.ease(128, 0, 20, step, 0);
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
                    int y = p.screenY + posY - p.getElevation();
                    ArrayUtil.drawStretched(paint, x, (aniInfo[5] - drawHeight) / 2 + y, this.state2.sprites.sprites[animId], frame, drawWidth, drawHeight);
                    paint.setBlend(0, 255, 0);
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
                            customer = this.state2.persons[6];
                        } else if (build.category == 13) {
                            customer = this.state2.persons[2];
                        }
                        if (build.hasFlag(65536) && mouseOver.getKind() == 1) {
                            int iconId = this.state2.buildings[10].iconId;
                            this.state2.iconSheet.draw(paint, p.screenX + posX, p.screenY + posY, iconId, 0);
                        }
                        if (build.type == 4 && mode == MODE_CHANGE_CONFIG) {
                            Unit2 p2 = this.state2.map.tiles[pendingCount][targetX].getFacility();
                            if (p2.target != null) {
                                customer = p2.target.getType();
                            }
                        }
                        this.state2.drawBuilding(paint, build, p.screenX + posX, p.screenY + posY, false, facing, false, customer, null, animationTick);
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
                    if (mouseOver != null && mouseOver.baseId == 43 && this.state2.saves.ints[34] > 0) {
                        this.state2.drawLabeledValue(paint, 26, ":", this.state2.saves.ints[34], "", this.state2.saves.ints[5] + posX + 5, this.state2.saves.ints[6] + posY - 10, 2, 1);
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
                            paint.setColor(0, 0, 255);
                        } else {
                            paint.setColor(255, 0, 0);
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
                if (this.isCurrentAndReady()) {
                    if (!actionActive && paused && activeUnit2 != null) {
                        this.state2.iconSheet.draw(paint, activeUnit2.pathTable[0][5], activeUnit2.anchorY + posY - 14, 5, 0);
                    }
                }
                if (this.isCurrentAndReady()) {
                    if (!actionActive && paused && currentSeat != null) {
                        int[] pos = null;
                        if (currentSeat.tile != null) {
                            pos = currentSeat.tile.getOffset(currentSeat.kind);
                        }
                        if (pos != null) {
                            this.state2.iconSheet.draw(paint, pos[0] + posX, pos[1] + posY - 8, 5, 0);
                        }
                    }
                }

                if (this.isCurrentAndReady() && this.dirtyCount > 0) {
                    if (!actionActive && (paused)) {
                        // The cursor icon switches to frame 1 when there is no cell or the cell is
                        // not walkable. In seat select a running build always keeps frame 0.
                        boolean shift = (mode == MODE_SEAT_SELECT || mode == MODE_REMOVE || mode == MODE_CHANGE_CONFIG) && (mouseOver == null || !walkable[mouseOver.y][mouseOver.x]);
                        boolean shift2 = mode == MODE_SEAT_SELECT && (this.buildProgress > 0) ? false : shift;
                        this.state2.iconSheet.draw(paint, this.state2.saves.ints[5] + posX, this.state2.saves.ints[6] + posY, 4, ((shift2 ? 1 : 0)));
                    }
                }
                debugStep = 32;
                Sprite.popClip();
                paint.resetClip();
            } finally {
                GameView.getInstance().popTarget(paint);
                viewWidth = tempViewWidth;
                viewHeight = tempViewHeight;
                // This runs in the finally block, so the offscreen canvas is scaled back onto g
                // even after a failure. The source region is getPercentA x getPercentB and the
                // target is the restored viewWidth x viewHeight, both starting at y = 24.
                g.drawScaled(mainCanvas, 0.0f, 24.0f, viewWidth, viewHeight, 0, 24, this.getPercentA(), this.getPercentB());
            }

            if (this.state2.saves.ints[45] > 0) {
                this.state2.activateBadge(2);
            }
            if (this.state2.isBadgeVisible(2)) {
                this.state2.iconSheet.draw(g, this.screen.getWidthPercent() - 52, 25.0f, 79, 1);
                this.state2.drawNumber(g, 25, (long) this.state2.saves.ints[45], this.screen.getWidthPercent() - 5, 29, 0, 4);

            }
            // Crowd refresh interval in frames: 200 below 10 guests, 80 below 20, 40 below 30, and
            // 20 from 30 upward.
            int interval = this.state2.unitLists[1].size < 10 ? 200 : (this.state2.unitLists[1].size < 20 ? 80 : (this.state2.unitLists[1].size < 30 ? 40 : 20));
            if (++dragOffset >= interval) {
                this.state2.refreshCrowd();
                dragOffset = 0;
            }
        }
        g.setClip(0.0f, 24.0f, viewWidth, viewHeight);
        // arrows around the cell under the cursor and the screen edges that scroll the view
        if ((mode == 1 || mode == 4 || mode == 2 || mode == 3) && this.screen.isPressed(17) && !this.autoRun && hintActive) {
            // The arrows stay fully opaque for 20 ticks and then fade out over the next 20.
            ++this.hintTimer;
            int alpha = 255;
            if (this.hintTimer > 20) {
                alpha = Easing.ease(255, 0, 20, this.hintTimer - 20, 0);
            }
            if (alpha > 0) {
                g.setBlend(1, alpha);
                int[] cell = this.findSnapCell();
                int[] cellPos = this.state2.tileToScreen(cell[0], cell[1]);
                // The cell centre is converted to screen space with the dayLevel percentage. For
                // example, cell x 300, scrollX 100 and dayLevel 60 give (330 - 100) * 60 / 100 =
                // 138.
                int centerX = ((cellPos[0] + 30) - this.scrollX) * this.dayLevel / 100;
                int centerY = ((cellPos[1] + 15) - this.scrollY) * this.dayLevel / 100 + 24;
                this.state2.sprites.draw(g, centerX + 60, centerY - 30, 72, 0);
                this.state2.sprites.draw(g, centerX + 60, centerY + 30, 72, 1);
                this.state2.sprites.draw(g, centerX - 60, centerY + 30, 72, 2);
                this.state2.sprites.draw(g, centerX - 60 - 2, centerY - 30 - 7, 72, 3);
                g.setBlend(0, 255, 0);
            }

            int touchX = this.screen.touchX;
            int touchY = this.screen.touchY;
            int areaWidth = viewWidth;
            int areaHeight = viewHeight - 22;
            // Each edge arrow appears when the touch is within 24 px of that edge. The top edge
            // threshold is 48 because the map starts below the 24 px header, and areaHeight leaves
            // out the 22 px status bar.
            if (touchY < 48) {
                ArrayUtil.drawStretched(g, 0, 24, this.state2.sprites.sprites[70], 0, areaWidth, -1);
                this.state2.sprites.draw(g, areaWidth / 2 + 0, 24.0f, 71, 0);
            }
            if (touchX > areaWidth + 0 - 24) {
                ArrayUtil.drawStretched(g, areaWidth + 0, 24, this.state2.sprites.sprites[70], 1, -1, areaHeight);
                this.state2.sprites.draw(g, areaWidth + 0, areaHeight / 2 + 24, 71, 1);
            }
            if (touchY > areaHeight + 24 - 24) {
                ArrayUtil.drawStretched(g, 0, areaHeight + 24, this.state2.sprites.sprites[70], 2, areaWidth, -1);
                this.state2.sprites.draw(g, areaWidth / 2 + 0, areaHeight + 24, 71, 2);
            }
            if (touchX < 24) {
                ArrayUtil.drawStretched(g, 0, 24, this.state2.sprites.sprites[70], 3, -1, areaHeight);
                this.state2.sprites.draw(g, 0.0f, areaHeight / 2 + 24, 71, 3);
            }
        }
        g.resetClip();
        // The panel width is capped at 240 inside the side margins. For example, screen 480 with
        // margin 60 gives min(480, 360) = 360, so width 240 and rightX 300.
        int width = ArrayUtil.min(this.screen.getWidthPercent(), this.screen.getMargin() * 2 + 240);
        int x = this.screen.getMargin();
        width -= x * 2;
        int rightX = width + x;
        Graphics paint = this.state2.beginOverlay(g);
        if (mode == MODE_SEAT_SELECT) {
            Building build = this.state2.buildings[selectedIndex4];
            String name = build.name;
            int reamining = build.price;
            // The status bar occupies the bottom 22 px of the view, with its text baseline 17 px
            // above the bottom.
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.sprites[8], 0, width, -1);
            if (this.buildProgress > 0) {
                String str = localizeAndJoin("<0> \u6b63\u5728\u5efa\u7b51\u4e2d", name);
                paint.setColor(Graphics.rgb(0, 0, 0));
                paint.drawText(str, x + 8, viewHeight + 24 - 17 + 1, 17);
            } else {
                int errorCode = -1;
                int price = -1;
                Tile p = getCellAtCursor();
                if (p != null) {
                    // A walkable cell shows the building price. An unwalkable one shows the
                    // message for its costGrid code, and no cell at all uses code 1.
                    if (walkable[p.y][p.x]) {
                        paint.setColor(Graphics.rgb(0, 0, 0));
                        paint.drawText(localizeAndJoin("\u6240\u5728(<0>,<1>)", (int) p.x + "\t" + (int) p.y), x + 8, viewHeight + 24 - 17 + 1, 17);
                        price = reamining;
                    } else {
                        errorCode = costGrid[p.y][p.x];
                    }
                } else {
                    errorCode = 1;
                }
                if (price != -1) {
                    String costStr = formatYuan(price);
                    // Throughout the status bar a price is drawn red when it exceeds money[0] and
                    // blue otherwise.
                    if (price > this.state2.saves.longs[0]) {
                        paint.setColor(Graphics.rgb(200, 0, 0));
                    } else {
                        paint.setColor(Graphics.rgb(0, 0, 200));
                    }
                    paint.drawText(costStr, rightX - 8, viewHeight + 24 - 17 + 1, 4);
                }
                if (errorCode != -1) {
                    String hint2 = errorMessage(errorCode);
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawText(hint2, x + 8, viewHeight + 24 - 17 + 1, 17);
                }
            }
        }
        if (mode == MODE_REMOVE) {
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.sprites[8], 0, width, -1);
            Tile p = getCellAtCursor();
            int price = -1;
            if (blockHeight == -1) {
                String name = null;
                if (p != null) {
                    if (p.getBuilding() != null) {
                        if (walkable[p.y][p.x]) {
                            Building build = p.getBuilding();
                            name = build.name;
                            price = build.removeCost;
                        }
                    }
                }
                if (name != null) {
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawText(localizeAndJoin("\u64a4\u53bb\u300e<0>\u300f", name), x + 8, viewHeight + 24 - 17 + 1, 17);
                }
            } else {
                paint.setColor(Graphics.rgb(0, 0, 0));
                paint.drawText("\u64a4\u53bb\u5230\u4f55\u5904\u4e3a\u6b62\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                // During a remove drag the price is set to 0, so the price > 0 check hides the
                // cost.
                price = 0;
            }
            if (price > 0) {
                String priceStr = formatYuan(price);
                if (price > this.state2.saves.longs[0]) {
                    paint.setColor(Graphics.rgb(200, 0, 0));
                } else {
                    paint.setColor(Graphics.rgb(0, 0, 200));
                }
                paint.drawText(priceStr, rightX - 8, viewHeight + 24 - 17 + 1, 4);
            }
        }
        if (mode == MODE_PLACE) {
            String name = this.state2.buildings[selectedIndex4].name;
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.sprites[8], 0, width, -1);
            if (blockHeight == -1) {
                paint.setColor(Graphics.rgb(0, 0, 0));
                String templ = "\u4ece\u4f55\u5904\u5f00\u59cb\u94fa\u8bbe <0>\u5462\uff1f";
                paint.drawText(localizeAndJoin(templ, name), x + 8, viewHeight + 24 - 17 + 1, 17);
            } else {
                paint.setColor(Graphics.rgb(0, 0, 0));
                paint.drawText("\u94fa\u8bbe\u5230\u4f55\u5904\u4e3a\u6b62\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                // A result of -1 from countMatchingCells means no price is shown.
                int price = countMatchingCells();
                if (price != -1) {
                    String priceStr = formatYuan(price);
                    if (price > this.state2.saves.longs[0]) {
                        paint.setColor(Graphics.rgb(200, 0, 0));
                    } else {
                        paint.setColor(Graphics.rgb(0, 0, 200));
                    }
                    paint.drawText(priceStr, rightX - 8, viewHeight + 24 - 17 + 1, 4);
                }
            }
        }
        if (mode == MODE_CHANGE_CONFIG) {
            ArrayUtil.drawStretched(paint, x, viewHeight + 24 - 22, this.state2.sprites.sprites[8], 0, width, -1);
            Tile p = getCellAtCursor();
            int price = -1;
            if (selectedIndex4 == -1) {
                String name = null;
                if (p != null && p.getBuilding() != null && walkable[p.y][p.x]) {
                    name = p.getBuilding().name;
                }
                if (name != null) {

                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawText(localizeAndJoin("\u300e<0>\u300f\u914d\u7f6e\u66f4\u6362", name), x + 8, viewHeight + 24 - 17 + 1, 17);
                    // Changing a configuration always costs a flat 5000.
                    price = 5000;
                } else if (p != null && p.getKind() == 3) {
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawText("\u4f20\u8f93\u5e26\u65e0\u6cd5\u8fdb\u884c\u914d\u7f6e\u66f4\u6362", x + 8, viewHeight + 24 - 17 + 1, 17);
                } else {
                    paint.setColor(Graphics.rgb(0, 0, 0));
                    paint.drawText("\u54ea\u4e2a\u8bbe\u65bd\u66f4\u6362\u914d\u7f6e\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                }
            } else {
                paint.setColor(Graphics.rgb(0, 0, 0));
                // Here targetX is compared with the column and cursorX with the row of the picked
                // facility. On that same cell the message depends on whether facing still matches
                // the tile's facing, and no price is shown.
                if (p.x == this.targetX && p.y == this.pendingCount) {
                    if (this.facing == p.getDirection()) {
                        paint.drawText("\u79fb\u52a8\u5230\u54ea\u91cc\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                    } else {
                        paint.drawText("\u5728\u8fd9\u91cc\u65cb\u8f6c", x + 8, viewHeight + 24 - 17 + 1, 17);
                    }
                } else {
                    paint.drawText("\u914d\u7f6e\u5230\u54ea\u91cc\u5462\uff1f", x + 8, viewHeight + 24 - 17 + 1, 17);
                    price = 5000;
                }
            }
            if (price > 0) {
                String price_str = formatYuan(price);
                if (price > this.state2.saves.longs[0]) {
                    paint.setColor(Graphics.rgb(200, 0, 0));
                } else {
                    paint.setColor(Graphics.rgb(0, 0, 200));
                }
                paint.drawText(price_str, rightX - 8, viewHeight + 24 - 17 + 1, 4);
            }
        }
        if (mode == MODE_BROWSE && this.state2.development != null && this.isCurrentAndReady()) {
            Dish dish = this.state2.development.dish;
            int panelY = viewHeight + 24 - 30;
            ArrayUtil.drawStretched(paint, x, panelY, this.state2.sprites.sprites[66], 0, width, -1);
            // Panel positions are laid out for a 240-wide panel and multiplied by scale. For
            // example, width 360 gives 1.5.
            float scale = width / 240f;
            int textY = panelY + 4;
            textY += 2;
            this.state2.iconSheet.draw(paint, x + 3.0f * scale, textY, 50);
            if (this.state2.ingredientQueue.size > 0) {
                // Each queue entry is {row, column} into dish.ingredientIds.
                int[] item = (int[]) this.state2.ingredientQueue.items[this.state2.ingredientIndex];
                int row = item[0];
                int column = item[1];
                int ingredientId = dish.ingredientIds[row][column];
                this.state2.drawIngredient(paint, x + (int) (3.0f * scale), textY, this.state2.customers[ingredientId], dish.regionId, false, this.state2.ingredientIndex == 0);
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
                if (this.state2.saves.ints[10] == 1) {
                    paint.setColor(255, 255, 255);
                    paint.drawOutlined(this.state2.customers[ingredientId].name, (int) (44.0f * scale) + x, textY + 1, Graphics.rgb(60, 160, 255), 2);
                } else {
                    paint.setColor(0, 0, 200);
                    paint.drawText(this.state2.customers[ingredientId].name, (int) (44.0f * scale) + x, textY + 1, 2);
                }
            }
            int positiveGain = 0;
            int negativeGain = 0;
            for (int i = 0; i < 4; ++i) {
                int[] temp = this.state2.columnBounds(72, 240, 1, i, 4);
                int top = panelY;
                // Flash timers follow the same 1..59 then 0 cycle, and 0 means no flash.
                if (this.state2.flashTimers[i] != 0) {
                    this.state2.flashTimers[i] = (this.state2.flashTimers[i] + 1) % 60;
                }
                // bounce the slot while pending points are moved into the attribute
                if (this.state2.bounceTimers[i] > 0) {
                    if (this.state2.bounceTimers[i] <= 10) {
                        top = Easing.ease(panelY, panelY - 5, 3, this.state2.bounceTimers[i], 90);
                    } else if (this.state2.bounceTimers[i] >= 18) {
                        top = Easing.ease(panelY - 7, panelY, 5, this.state2.bounceTimers[i] - 18, -90);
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
                this.state2.iconSheet.draw(paint, x + temp[0] * scale, top + 4, 54, i);
                int temp0 = temp[0] + 13;
                int temp1 = temp[1] - 5;
                int temp2 = top + 21;
                this.state2.sprites.draw(paint, x + temp0 * scale, temp2, 67, 0);
                // Progress is in thousandths, and the maximum level 30 always shows a full bar.
                int progress = 1000;
                if (dish.attributeLevels[i] < 30) {
                    progress = 1000 * dish.attributeTotals[i] / (dish.getScoreAt(i) - 1);
                }

                this.state2.drawProgressBar(paint, (int) (x + temp0 * scale), temp2, this.state2.sprites.sprites[67], this.state2.sprites.animations, 1, progress, 1000);
                this.state2.drawNumber(paint, 44, (long) dish.attributeTotals[i], (int) ((temp[0] + 12) * scale), temp2 + 7, 0, 68);
                SpriteSheet icons = this.state2.iconSheet;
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
                            popupY = Easing.ease(temp - 20, temp - 31, 5, scroll_item[0], 50);
                            // A rising popup bobs 1 px between ticks 13 and 52. For example, ticks
                            // 13..16 give ((t-13)/4+1)%2 = 1 (lifted) and ticks 17..20 give 0.
                            if (scroll_item[0] >= 13 & scroll_item[0] < 53) {
                                popupY -= ((scroll_item[0] - 13) / 4 + 1) % 2;
                            }
                        } else {
                            popupY = Easing.ease(temp - 42, temp - 31, 5, scroll_item[0], 50);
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
                            paint.setColor(208, 214, 192);
                            paint.drawText(loadUi("10,,+1"), "\u54c1\u8d28", x + labelX * scale, popupY + 1, 17);
                            paint.setColor(34, 78, 87);
                            paint.drawText(loadUi("10,,+1"), "\u54c1\u8d28", x + labelX * scale, popupY, 17);
                            this.state2.iconSheet.draw(paint, x + (labelX + 26) * scale, popupY - 2, 34, delta > 0 ? 0 : 1);
                        } else {
                            // The price change is the experience difference between the new and
                            // old counts. When options flag 17 is 1 it is shown divided by 100 and
                            // uses a different unit icon.
                            int cost = Dish.requiredExperience(scroll_item[1]) - Dish.requiredExperience(scroll_item[2]);
                            if (this.state2.record.settings[17] == 1) {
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
                            paint.setColor(208, 214, 192);
                            paint.drawText(loadUi("10,,+1"), "\u4ef7\u683c", x + labelX * scale, popupY + 1, 17);
                            paint.setColor(34, 78, 87);
                            paint.drawText(loadUi("10,,+1"), "\u4ef7\u683c", x + labelX * scale, popupY, 17);
                            labelX += 25;
                            this.state2.iconSheet.draw(paint, labelX * scale + x, popupY + 1, 39, this.state2.record.settings[17] == 0 ? 11 : 12);
                            labelX += 10;
                            this.state2.drawNumber(paint, 39, (long) Math.abs(cost), x + (int) (labelX * scale), popupY + 1);
                            this.state2.iconSheet.draw(paint, x + (labelX + 28) * scale, popupY - 2, 34, cost > 0 ? 0 : 1);
                        }
                    }
                }
            }
        }
        paint = this.state2.shiftOverlay(paint, 30);
        if (this.isCurrentAndReady() && paused && (mode == MODE_BROWSE || mode == MODE_SEAT_SELECT || mode == MODE_PLACE || mode == MODE_REMOVE)) {
            // Messages are unlimited in browse mode and capped at 100 in the editing modes. Their
            // area ends above the dish panel (30 px) or above the status bar (22 px).
            int limit = -1;
            if (mode != MODE_BROWSE) {
                limit = 100;
            }
            int bottom = viewHeight + 24;
            if (mode == MODE_BROWSE) {
                if (this.state2.development != null) {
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
        if (this.isCurrentAndReady() && paused) {
            if (flashTimer != -1) {
                // the banner slides open during the first 8 ticks and closes after tick 52
                int barHeight = 23;
                // The banner opens over ticks 0..7 and closes over ticks 53..60. It is clipped
                // around the centre of a 23 px strip, for example barHeight 11 gives a clip top of
                // 31.
                if (flashTimer < 8) {
                    barHeight = Easing.ease(0, 23, 8, flashTimer, 50);
                } else if (flashTimer > 52) {
                    barHeight = Easing.ease(23, 0, 8, flashTimer - 52, -50);
                }
                if (barHeight > 0) {
                    paint.setClip(0.0f, (23 - barHeight) / 2 + 25, 240.0f, barHeight);
                    this.state2.sprites.draw(paint, 1.0f, 25.0f, 53);
                    this.state2.drawNumber(paint, 83, (long) Math.abs(selectState), 54, 30, 0, 4);
                    // The arrow follows the sign of selectState, and a zero value draws only the
                    // digits.
                    if (selectState > 0) {
                        this.state2.iconSheet.draw(paint, 60.0f, 29.0f, 34, 0);
                    } else if (selectState < 0) {
                        this.state2.iconSheet.draw(paint, 55.0f, 29.0f, 34, 1);
                    }
                    paint.resetClip();
                }
            }
        }
        if (AppConfig.debugMode && AppConfig.profiling) {
            if (!FrameTimer.getInstance().isSmooth()) {
                paint.setColor(Graphics.rgb(255, 0, 0));
                this.state2.drawNumber(paint, 26, (long) FrameTimer.getInstance().getFps(), 5, 30);
            }
        }

        debugStep = 33;
    }

	// Draws the visible part of the board for one frame: tiles, buildings, their overlay
	// sprites, placement hints and popup icons.
	private void drawFrame(int[] area, int[][] areas) {
		// Hints show only when drawing into a clip area, a hint is active, fewer than 10 moves
		// have been made, and the building being placed (the selected one in mode 2, altIndex in
		// mode 3) has tier 3.
		boolean showHints;
		if (area != null && blockHeight != -1 && moveCount < 10
				&& ((mode == 2 && state2.buildings[selectedIndex4].tier == 3)
				|| (mode == 3 && altIndex != -1 && state2.buildings[altIndex].tier == 3))) {
			showHints = true;
		} else {
			showHints = false;
		}

		// canPlace is false when the cursor cell is off the map or has terrain 6 or 18. It only
		// decides whether kind 6 is drawn with sprite kind 7.
		int[] cell = state2.map.toGrid(state2.saves.ints[5], state2.saves.ints[6]);
		boolean canPlace = state2.map.isInside(cell[0], cell[1]);
		if (canPlace) {
			int terrain = state2.map.tiles[cell[1]][cell[0]].baseId;
			if (terrain == 6 || terrain == 18) {
				canPlace = false;
			}
		}

		// Chunks cover 60x45 pixels. For example, an offset of 130 with viewWidth 240 gives
		// columns 130/60 = 2 through 370/60 = 6, clamped to the chunk grid.
		int dxCell = scrollX - state2.map.origin[0];
		int dyCell = scrollY - state2.map.origin[1];
		int firstCol = ArrayUtil.clamp(dxCell / 60, 0, state2.map.chunks[0].length - 1);
		int row = ArrayUtil.clamp(dyCell / 45, 0, state2.map.chunks.length - 1);
		int lastCol = ArrayUtil.clamp((dxCell + viewWidth) / 60, 0, state2.map.chunks[0].length - 1);
		int lastRow = ArrayUtil.clamp((viewHeight + dyCell) / 45, 0, state2.map.chunks.length - 1);

		// Collect each visible tile once, together with the anchor tile of the building on it.
		stage = 0;
		for (; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				ObjectList chunk = state2.map.chunks[row][col];
				if (chunk == null) {
					continue;
				}
				for (int k = 0; k < chunk.size; k++) {
					Tile tile = (Tile) chunk.items[k];
					if (tile == null) {
						continue;
					}
					if (!tile.visited) {
						patronSlots[stage] = tile;
						stage++;
						tile.visited = true;
						if (tile.unit != null) {
							tile = tile.unit.tile;
						}
						if (!tile.visited) {
							patronSlots[stage] = tile;
							stage++;
							tile.visited = true;
						}
					}
				}
			}
		}
		// Clear the flags at once so the next frame starts with every tile unvisited.
		for (int col = 0; col < stage; col++) {
			patronSlots[col].visited = false;
		}

		// Hosts of state-4 battle units get those units in their pending list. The list is emptied
		// and reused, not reallocated. The cases below read pending.items[0], and the loop at the
		// end resets these hosts.
		for (int col = 0; col < state2.unitLists[1].size; col++) {
			BattleUnit unit = (BattleUnit) state2.unitLists[1].items[col];
			if (unit.actionKind == 4 && unit.actor != null) {
				if (unit.actor.pending != null) {
					unit.actor.pending.size = 0;
				}
				if (unit.actor.pending == null) {
					unit.actor.pending = new ObjectList();
				}
				unit.actor.pending.add(unit);
			}
		}

		int dx = 0 - scrollX;
		// The board is drawn 24 pixels below the top of the screen.
		int dy = 24 - scrollY;
		// These locals shadow the fields for the draw loop, which only reads them.
		Tile[] patronSlots = this.patronSlots;
		int stage = this.stage;
		for (int p = 0; p < stage; p++) {
			Tile tile = patronSlots[p];
			Unit2 unit = tile.unit;
			Building building;
			if (tile.unit != null) {
				building = tile.unit.type;
			} else {
				building = tile.building;
			}
			int facing;
			if (tile.unit != null) {
				facing = tile.unit.facing;
			} else {
				facing = tile.facing;
			}
			if (building == null) {
				continue;
			}
			int drawX = tile.screenX + dx;
			int drawY = tile.screenY + dy;
			// Sort key is y*100. The floor is drawn at depth-1 so it sorts behind the building
			// body at depth.
			int depth = tile.screenY * 100 - 10;
			int layer = tile.layer;
			int kind = building.kind;

			// enabled is indexed by facing and bounds-checked, because a facing can be negative or
			// beyond the array.
			if (building.enabled != null && facing >= 0 && building.enabled.length > facing && building.enabled[facing]) {
				drawTile(drawX, drawY, depth - 1, 0, tile, tile.frame, tile.dy2, areas, area, layer);
			}

			// Non-anchor tiles of a multi-tile unit draw only their floor. The building body and
			// its extras are drawn once, from the anchor tile.
			if (unit != null && unit.tile != tile) {
				continue;
			}

			// While hints show, buildings without flag 2 are hidden if any covered cell has a
			// hint, so the hint replaces them.
			if (showHints && (building.flags & 2) == 0) {
				if (actionGrid[tile.y][tile.x] != -1) {
					continue;
				}

				if (unit != null) {
					boolean blocked = false;
					out:
					for (int r = 0; r < unit.tiles.length; r++) {
						for (int c = 0; c < unit.tiles[r].length; c++) {
							Tile tile2 = unit.tiles[r][c];
							if (actionGrid[tile2.y][tile2.x] != -1) {
								blocked = true;
								break out;
							}
						}
					}
					if (blocked) {
						continue;
					}
				}
			}
			// turnsLeft > 0 marks a construction site. progress maps to site stages: 0 or less
			// gives 0, 1 to 3 give 1 to 3, and 4 or more gives 4.
			if (unit != null && unit.turnsLeft > 0) {
				// Building under construction: draw the site on every covered tile.
				int siteSprite = state2.buildings[1].spriteId;
				int width = building.getWidth(facing);
				int height = building.getHeight(facing);
				int progress = unit.level - unit.turnsLeft;

				for (int r = 0; r < height; r++) {
					for (int c = 0; c < width; c++) {
						// The anchor is the bottom-right cell of the footprint. A width 2, height
						// 3 site anchored at row 5, col 7 covers rows 3..5 and cols 6..7.
						Tile tile2 = state2.map.tiles[tile.y - (height - 1) + r][tile.x - (width - 1) + c];
						int tileX = tile2.screenX + dx;
						int tileY = tile2.screenY + dy;
						int buildStage;
						if (progress <= 0) {
							buildStage = 0;
						} else if (progress < 2) {
							buildStage = 1;
						} else if (progress < 3) {
							buildStage = 2;
						} else if (progress < 4) {
							buildStage = 3;
						} else {
							buildStage = 4;
						}
						int hit = intersects(area, state2.computeRect(state2.mapSheet.sprites[siteSprite], tileX, tileY, buildStage));
						if (hit != 0) {
							addTileSprite(tile2, state2.mapSheet, hit, tileX, tileY, siteSprite, buildStage, 0, 0, layer,
									tile2.y * 100 + tile2.x);
							if (buildStage == 4) {
								// (lastTick - finishStart + 1) is always 23, so finishFrom = level
								// - 28. With level 40, elapsed from 12 up plays finish frames
								// 0..2, 5 ticks each, shifted down 3 pixels.
								int lastTick = unit.level - 4;
								int finishStart = lastTick - 22;
								int elapsed = progress - 4;
								int finishFrom = finishStart - (lastTick - finishStart + 1) % 3;
								int effectFrame;
								if (elapsed >= finishFrom) {
									effectFrame = ArrayUtil.clamp((elapsed - finishFrom) / 5, 0, 2);
									tileY += 3;
								} else {
									// Before the finish, frames 3..5 then 6..8 alternate every 27
									// ticks, and each frame is held 3 ticks.
									int cycle = elapsed / 27 % 2;
									effectFrame = elapsed % 27 / 3 % 3 + 3 + cycle * 3;
								}
								if (effectFrame != -1) {
									int effectX = tileX + 30;
									int effectY = tileY + 8;
									int effectHit = intersects(area,
											state2.computeRect(state2.sprites.sprites[15], effectX, effectY, effectFrame));
									if (effectHit != 0) {
										emitForDirections(effectHit, 3, -1, tile2.getElevation() + 100, 15, effectFrame, effectX,
												effectY, 0, layer);
									}
								}
							}
						}
					}
				}
			} else if (tile.unit != null || tile.building.kind != 0) {
				int spriteKind = kind;
				// 0x9c3 selects facings 0, 1, 6, 7, 8 and 11.
				if (kind == 6 && canPlace && ((1 << facing & 0x9c3) != 0)) {
					spriteKind = 7;
				}
				drawTile(drawX, drawY, depth, 0, tile, spriteKind, facing, areas, area, layer);
				switch (building.kind) {
					case 17:
					case 58: {
						// The extra sprite sorts by the depth offset of the building's last frame
						// for this facing.
						int topDepth = building.frames[facing][building.frames[facing].length - 1][1] + depth;
						Sprite sprite = building.getSprite();
						int hit = intersects(area, state2.computeRect(sprite, drawX, drawY, facing));
						if (hit != 0) {
							int[] frame = sprite.getFrame(facing, 0);
							emitForDirections(hit, 8, tile.y * 100 + tile.x, topDepth + 50, 0, facing, drawX + frame[6],
									drawY + frame[7], 0, layer);
						}
						break;
					}
					case 12:
					case 34:
					case 35: {
						if (area != null) {
							int hit = intersects(area, state2.computeRect(state2.mapSheet.sprites[0], drawX, drawY, facing));
							if (hit != 0) {
								addTileSprite(tile, state2.mapSheet, hit, drawX, drawY, 0, facing, 0, 0, layer,
										tile.y * 100 + tile.x);
							}
						} else {
							facing = 0;
						}
						if (area != null) {
							Unit queue = tile.getFacility().queue;
							if (queue.children.size > 0) {
								// Queued entities sort above the overlay frame's base depth,
								// offset by how far below the tile they stand.
								int baseDepth = tile.getDepthKey(state2.mapSheet.sprites[0].getFrame(facing, 0)[7]);
								int[] costRect = costBuffer;
								for (int index = 0; index < queue.children.size; index++) {
									Entity entity = (Entity) queue.children.items[index];
									int[] offsets;
									if (entity.tile != null) {
										offsets = entity.tile.getOffset(entity.kind);
									} else {
										offsets = null;
									}
									if (offsets != null) {
										int entityX = offsets[0] + dx;
										int entityY = offsets[1] + dy;
										costRect[0] = entityX - 7;
										costRect[1] = entityY - 15;
										costRect[2] = 14;
										costRect[3] = 20;
										int hit = intersects(area, costRect);
										if (hit != 0) {
											// The key packs row, col and queue index, and stays
											// unique while col and index are below 100.
											emitForDirections(hit, 7, tile.y * 10000 + tile.x * 100 + index,
													baseDepth + 100 + (offsets[1] - tile.screenY), 0, 0, entityX, entityY, 0, layer);
										}
									}
								}
							}
						}
						if (area != null) {
							Unit2 unit2 = tile.getFacility();
							int direction = unit2.getTargetId();
							if (direction != -1) {
								int[] position = unit2.getScreenPosition();
								// With a pending battle unit, the figure steps one unit along its
								// direction, doubling x because of the 2:1 grid. Directions 0 and
								// 3 become poses 4 and 5, and those are pushed 1000 deeper so they
								// draw in front.
								if (unit2.pending != null && unit2.pending.size > 0) {
									position[0] += ArrayUtil.gridOffsets[direction][0] * 2;
									position[1] += ArrayUtil.gridOffsets[direction][1] * 1;
									if (direction == 0) {
										direction = 4;
									}
									if (direction == 3) {
										direction = 5;
									}
									if (direction == 4 || direction == 5) {
										depth += 1000;
									}
								}
								int spriteIndex = unit2.type.iconId;
								int hit = intersects(area, state2.computeRect(state2.sprites.sprites[spriteIndex],
										position[0] + drawX, position[1] + drawY, direction));
								if (hit != 0) {
									emitForDirections(hit, 3, tile.y * 100 + tile.x,
											depth + (position[1] - 15 + 16) * 100 + 10, spriteIndex, direction,
											drawX + position[0], drawY + position[1], 0, layer);
								}
							}
						}
						break;
					}
					case 64: {
						if (area == null) {
							break;
						}
						BattleUnit target64 = null;
						if (unit.pending != null && unit.pending.size > 0) {
							target64 = (BattleUnit) unit.pending.items[0];
						}
						if (target64 != null && target64.getCommand() != null) {
							int[] cmd = target64.getCommand();
							int cmdOp = cmd[1];
							int slX = drawX + 30 + 15;
							int slY = drawY - 19;
							int armBase64;
							// Arm frame by command tick: below 5 gives 0, 5..44 gives 1, 45..104
							// alternates 0 and 1 every 4 ticks, 105..139 gives 1, and after that
							// cmd[5] chooses 3 or 2.
							if (cmdOp < 5) {
								armBase64 = 0;
							} else if (cmdOp < 45) {
								armBase64 = 1;
							} else if (cmdOp < 105) {
								armBase64 = cmdOp / 4 % 2;
							} else if (cmdOp < 140) {
								armBase64 = 1;
							} else if (cmd[5] == 1) {
								armBase64 = 3;
							} else {
								armBase64 = 2;
							}
							int r64 = intersects(area, state2.computeRect(state2.sprites.sprites[34], slX, slY, armBase64));
							if (r64 != 0) {
								emitForDirections(r64, 3, tile.y * 100 + tile.x, (slY - dy + 12) * 100, 34, armBase64,
										slX, slY, 0, layer);
							}

							// Body frame follows the same tick ranges. From 160 on it stays 0.
							int bodyKind = 0;
							if (cmdOp < 5) {
								bodyKind = 0;
							} else if (cmdOp < 45) {
								bodyKind = 1;
							} else if (cmdOp < 105) {
								bodyKind = cmdOp / 4 % 2 + 2;
							} else if (cmdOp < 110) {
								bodyKind = cmd[5] == 1 ? 4 : 0;
							} else if (cmdOp < 135) {
								bodyKind = cmd[5] == 1 ? 5 : 0;
							} else if (cmdOp < 160) {
								bodyKind = cmd[5] == 1 ? 7 : 6;
							}

							int[] rect = costBuffer;
							drawX += 30;
							int bodyX = drawX - 10;
							int bodyY = drawY - 5 - 10;
							// From tick 45 the body shifts right and down, by 1 step at exactly 45
							// and 2 steps after.
							if (cmdOp == 45) {
								bodyX += 2;
								bodyY++;
							} else if (cmdOp >= 46) {
								bodyX += 4;
								bodyY += 2;
							}
							rect[0] = bodyX - 10;
							rect[1] = bodyY - 30;
							rect[2] = 20;
							rect[3] = 30;
							int hit = intersects(area, rect);
							if (hit != 0) {
								emitForDirections(hit, 16, 4, (bodyY - dy + 12) * 100, 86, bodyKind, bodyX, bodyY, 0, layer);
							}
						} else {
							int slX3 = drawX + 30 + 15;
							int slY3 = drawY - 19;
							int hitCode3 = intersects(area, state2.computeRect(state2.sprites.sprites[34], slX3, slY3, 0));
							if (hitCode3 != 0) {
								emitForDirections(hitCode3, 3, tile.y * 100 + tile.x, (slY3 - dy + 12) * 100, 34, 0,
										slX3, slY3, 0, layer);
							}
							int[] rect = costBuffer;
							drawX += 30;
							int bodyX = drawX - 10;
							int bodyY = drawY - 5 - 12;
							rect[0] = bodyX - 10;
							rect[1] = bodyY - 30;
							rect[2] = 20;
							rect[3] = 30;
							int hit = intersects(area, rect);
							if (hit != 0) {
								emitForDirections(hit, 16, 4, (bodyY - dy + 12) * 100, 86, 0, bodyX, bodyY, 0, layer);
							}
						}
						break;
					}
					case 68: {
						Unit2 unit2 = tile.getFacility();
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit2.pending != null && unit2.pending.size > 0) {
							target = (BattleUnit) unit2.pending.items[0];
						}
						int[] inf = building.getFrameInfo(facing, 0);
						int frameX = drawX + inf[2];
						int frameY = drawY + inf[3];
						int frameDir = inf[4];
						int hit = intersects(area, state2.computeRect(state2.sprites.sprites[10], frameX, frameY, frameDir));
						if (hit != 0) {
							emitForDirections(hit, 3, tile.y * 100 + tile.x, (inf[3] + 1) * 100 + depth + 10, 10,
									frameDir, frameX, frameY, 0, layer);
						}
						int[] cmd;
						if (target != null) {
							cmd = target.getCommand();
						} else {
							cmd = null;
						}
						if (cmd != null && cmd[0] == 23) {
							drawX += 30;
							int effectX = drawX - 13;
							int effectY = drawY + 15 - 1;
							int hit2 = intersects(area, state2.computeRect(state2.sprites.sprites[45], effectX, effectY, 0));
							if (hit2 != 0) {
								emitForDirections(hit2, 3, tile.y * 100 + tile.x, depth + 1600 + 5, 9, 0, effectX,
										effectY - 6, 0, layer);
								if (cmd[1] < 10) {
									emitForDirections(hit2, 3, tile.y * 100 + tile.x, depth + 1600 + 10, 45, 0,
											effectX, effectY - 6, 0, layer);
								}
							}
						}
						break;
					}
					case 71: {
						Unit2 unit2 = tile.getFacility();
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit2.pending != null && unit2.pending.size > 0) {
							target = (BattleUnit) unit2.pending.items[0];
						}
						int cmdState = 0;
						if (target != null && target.getCommand() != null) {
							int[] cmd = target.getCommand();
							// The animation runs only before (cmd[2]-20) rounded down to a
							// multiple of 3. For example, cmd[2] = 50 limits it to ticks below 30,
							// cycling frames 0..2 every 2 ticks.
							if (cmd[0] == 23 && cmd[1] < (cmd[2] - 20) / 3 * 3) {
								cmdState = cmd[1] / 2 % 3;
							}
						}
						int hit = intersects(area, state2.computeRect(state2.sprites.sprites[44], drawX, drawY, cmdState));
						if (hit != 0) {
							emitForDirections(hit, 3, tile.y * 100 + tile.x, depth + 1500 + 10, 44, cmdState, drawX,
									drawY, 0, layer);
						}
						break;
					}
					case 70: {
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit.pending != null && unit.pending.size > 0) {
							target = (BattleUnit) unit.pending.items[0];
						}
						int[] rect = costBuffer;
						drawX += 30;
						int bodyX = drawX - 10;
						int bodyY = drawY + 15 - 5;
						rect[0] = bodyX - 10;
						rect[1] = bodyY - 30;
						rect[2] = 20;
						rect[3] = 30;
						int hit = intersects(area, rect);
						if (hit != 0) {
							int armBase70 = 5;
							if (unit.variant == 1) {
								armBase70 = 4;
							}
							int bodyRow70;
							if (target != null && target.getCommand() != null) {
								int[] cmd = target.getCommand();
								if (cmd[0] == 23) {
									int op = cmd[1];
									// Row 1 only for ticks 55..64. Row 5 for 20..54 and 65..79.
									// Otherwise row 0.
									if (op < 20) {
										bodyRow70 = 0;
									} else if (op < 35) {
										bodyRow70 = 5;
									} else if (op < 40) {
										bodyRow70 = 5;
									} else if (op < 55) {
										bodyRow70 = 5;
									} else if (op < 65) {
										bodyRow70 = 1;
									} else if (op < 80) {
										bodyRow70 = 5;
									} else {
										bodyRow70 = 0;
									}
								} else {
									bodyRow70 = 0;
								}
							} else {
								bodyRow70 = 0;
							}
							emitForDirections(hit, 16, armBase70, depth + 1500 + 5, 87,
									unit.variant == 1 ? bodyRow70 + 6 : bodyRow70, bodyX, bodyY, 0, layer);
						}
						break;
					}
					case 66: {
						if (area != null) {
							int[] inf = building.getFrameInfo(facing, 0);
							int frameX = drawX + inf[2];
							int frameY = drawY + inf[3];
							int frameDir = inf[4];
							int hit = intersects(area, state2.computeRect(state2.sprites.sprites[10], frameX, frameY, frameDir));
							if (hit != 0) {
								emitForDirections(hit, 3, tile.y * 100 + tile.x, (inf[3] + 1) * 100 + depth + 10, 10,
										frameDir, frameX, frameY, 0, layer);
							}
						}
						break;
					}
					case 18: {
						Unit2 unit2 = tile.getFacility();
						Sprite sprite = state2.sprites.sprites[13];
						for (int part = 0; part < 4; part++) {
							int direction;
							if (unit2.facing == 1) {
								direction = 3;
							} else {
								direction = 0;
							}

							// Parts sit 0, 6, 13 and 19 steps along the direction. The first slot
							// value, clamped to 0..6, pulls parts 1 and 2 apart.
							int offset = part * 6;
							if (part >= 2) {
								offset++;
							}
							if ((part == 1 || part == 2) && unit2.pending != null && unit2.pending.size > 0) {
								int spread = ArrayUtil.clamp(((int[]) unit2.pending.items[0])[0], 0, 6);
								if (part == 1) {
									offset -= spread;
								} else {
									offset = spread + offset;
								}
							}
							int partX = drawX + ArrayUtil.gridOffsets[direction][0] * offset * 2;
							int partY = drawY + offset * ArrayUtil.gridOffsets[direction][1];
							int hit = intersects(area, state2.computeRect(sprite, partX, partY, unit2.facing));
							if (hit != 0) {
								int[][] frames = unit2.type.frames[unit2.facing];
								emitForDirections(hit, 3, -1,
										part != 0 && part != 1 ? frames[frames.length - 2][1] + depth - 100 - part * 5
												: frames[frames.length - 1][1] + depth - 100 - part * 5,
										13, unit2.facing, partX, partY, 0, layer);
							}
						}
						break;
					}
					case 60: {
						Unit2 unit2 = tile.getFacility();
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit2.pending != null && unit2.pending.size > 0) {
							target = (BattleUnit) unit2.pending.items[0];
						}
						if (target != null) {
							int pose = 1;
							// Pose 0 only while the target is moving on a path whose first entry
							// has 79 in column 3.
							if (target.rowCount > 0 && target.pathTable[0][3] == 79) {
								pose = 0;
							}
							int hit = intersects(area, state2.computeRect(state2.sprites.sprites[27], drawX, drawY, pose));
							if (hit != 0) {
								addTileSprite(tile, state2.sprites, hit, drawX, drawY, 27, pose, 0, 0, layer,
										tile.y * 100 + tile.x);
							}
						}
						int[] inf = building.getFrameInfo(facing, 0);
						int cx = drawX + inf[2];
						int cy = drawY + inf[3];
						int viewFacing = inf[4];
						int hit = intersects(area, state2.computeRect(state2.sprites.sprites[10], cx, cy, viewFacing));
						if (hit != 0) {
							if (target != null) {
								// With a target, directions 0 and 3 become poses 4 and 5. Without
								// one, the figure is pulled back one step along its direction.
								if (viewFacing == 0) {
									viewFacing = 4;
								} else if (viewFacing == 3) {
									viewFacing = 5;
								}
							} else {
								cx -= ArrayUtil.gridOffsets[inf[4]][0] * 2;
								cy -= ArrayUtil.gridOffsets[inf[4]][1] * 1;
							}
							int rowKey = tile.y * 100;
							emitForDirections(hit, 3, tile.x + rowKey, (inf[3] + 1) * 100 + depth + 10, 10, viewFacing,
									cx, cy, 0, layer);
						}
						break;
					}
					case 48: {
						if (area != null) {
							// Each scatter entry holds frame, x, y and phase. The phase advances
							// by a random step mod 120, and the sprite is lifted 1 pixel during
							// the second half of the cycle. It advances only on frames drawn into
							// a clip area.
							for (int k = 0; k < unit.scatter.length; k++) {
								int[] props = unit.scatter[k];
								int hx = unit.tile.screenX + props[1] + dx;
								int hy = unit.tile.screenY + props[2] + dy;
								int hit = intersects(area, state2.computeRect(state2.sprites.sprites[69], hx, hy, props[0]));
								if (hit != 0) {
									emitForDirections(hit, 3, tile.y * 100 + tile.x, depth + 1700 + props[2], 69,
											props[0], hx, hy - props[3] / 60 % 2, 0, layer);
								}
								props[3] = (props[3] + ArrayUtil.random(6)) % 120;
							}
						}
						break;
					}
					case 73: {
						if (area != null) {
							int lampX = drawX + 30 + 6;
							int lampY = drawY + 15 - 2 + 3;
							// The lamp toggles every 12 frames. The variant picks which pair of
							// frames is used.
							int lampFrame = frameCounter2 / 12 % 2 + unit.variant * 2;
							int hit = intersects(area, state2.computeRect(state2.sprites.sprites[43], lampX, lampY, lampFrame));
							if (hit != 0) {
								int rowKey = tile.y * 100;
								emitForDirections(hit, 3, tile.x + rowKey, depth + 1500 + 10, 43, lampFrame, lampX, lampY,
										0, layer);
							}
						}
						break;
					}
					default:
						break;
				}
			}
		}

		if (showHints) {
			for (int r = 0; r < actionGrid.length; r++) {
				for (int c = 0; c < actionGrid[r].length; c++) {
					Tile tile = state2.map.tiles[r][c];
					int layer = tile.layer;
					if (actionGrid[r][c] >= 0) {
						int tileX = tile.screenX + dx;
						int tileY = tile.screenY + dy;
						int baseDepth = tile.getDepthKey(0);
						// actionGrid holds buildingIndex*100 + facing, or -1. For example, 1203
						// means building 12 with facing 3. In mode 3 the building is always
						// altIndex.
						int buildingIndex = actionGrid[r][c] / 100;
						int hintFacing = actionGrid[r][c] % 100;
						if (mode == 3) {
							buildingIndex = altIndex;
						}
						Building hinted = state2.buildings[buildingIndex];
						drawTile(tileX, tileY, baseDepth, 0, tile, buildingIndex, hintFacing, areas, area, layer);
						// The key packs the building index with the cell, so hints for different
						// buildings on one cell stay distinct.
						int key = buildingIndex * 10000 + tile.y * 100 + tile.x;
						int hit = intersects(area, state2.computeRect(state2.mapSheet.sprites[0], tileX, tileY, hintFacing));
						if (hit != 0) {
							addTileSprite(tile, state2.mapSheet, hit, tileX, tileY, 0, hintFacing, 0, 0, layer, key);
						}
						if (Unit2.canReach(c, r, hinted.kind, hintFacing)) {
							int frameType = Building.frameType(hintFacing);
							int[] offset = hinted.getIconOffset(hintFacing);
							int spriteIndex = hinted.iconId;
							int hit2 = intersects(area, state2.computeRect(state2.sprites.sprites[spriteIndex],
									offset[0] + tileX, offset[1] + tileY, frameType));
							if (hit2 != 0) {
								emitForDirections(hit2, 3, tile.y * 100 + tile.x,
										baseDepth + (offset[1] - 15 + 16) * 100 + 10, spriteIndex, frameType,
										tileX + offset[0], tileY + offset[1], 0, layer);
							}
						}
					}
					int fixIndex = fixGrid[r][c];
					// A hinted cell without its own fix entry uses building 10.
					if (fixIndex == -1 && actionGrid[r][c] >= 0) {
						fixIndex = 10;
					}
					// Fix sprites are drawn only on hinted cells, empty cells or kind 1 cells.
					if (fixIndex != -1 && (actionGrid[r][c] != -1 || tile.isEmpty() || tile.getKind() == 1)) {
						int tileX = tile.screenX + dx;
						int tileY = tile.screenY + dy;
						int baseDepth = tile.getDepthKey(-1000);
						Building fixed = state2.buildings[fixIndex];
						Sprite sprite = fixed.getSprite();
						int[] rect = state2.computeRect(sprite, tileX, tileY, 0);
						for (int k = 0; k < fixed.frames[0].length; k++) {
							int hit = intersects(area, rect);
							if (hit != 0) {
								int frameDepth = baseDepth + fixed.frames[0][k][1];
								emitForDirectionsDelayed(hit, 2, fixed.kind * 10000, frameDepth, fixed.spriteId, 0, tileX, tileY, 0,
										fixed.frames[0][k][0], layer);
							}
						}
					}
				}
			}
		}

		// Popup icons show only while input is not allowed.
		if (!allowInput) {
			// Popup icons above buildings.
			for (int k = 0; k < state2.map.units.size; k++) {
				Unit2 unit2 = (Unit2) state2.map.units.items[k];
				Tile anchor = unit2.tile;
				if (unit2.moveTarget != -1 || unit2.attackTarget != -1) {
					Building type = unit2.type;
					int width = type.getWidth(unit2.facing);
					int height = type.getHeight(unit2.facing);
					// Center of the footprint in screen space. For width 2 and height 3: leftX =
					// posX+15, centerX = posX+45, centerY = posY+15-7-15 = posY-7.
					int leftX = anchor.screenX + 30 - (width - 1) * 30 / 2;
					int centerX = (height - 1) * 30 / 2 + leftX;
					int centerY = anchor.screenY + 15 - (width - 1) * 15 / 2 - (height - 1) * 15 / 2;
					int iconDepth = centerY * 100 + 500;
					// The icon rises with the move allowance. Buildings with flag 2 use a fixed
					// lift of 15.
					int lift = -30 - unit2.getMoveAllowance();
					if (type.hasFlag(2)) {
						lift = -15;
					}
					int iconX = centerX + dx;
					int iconY = centerY + (lift + dy);
					if (unit2.isBusy()) {
						int[] position = unit2.getScreenPosition();
						iconX += position[0] - 30;
						iconY += position[1] - 15;
					}
					if (unit2.moveTarget != -1) {
						this.state2.queueSprite(0, 0, -1, iconDepth, 9, unit2.moveTarget, iconX, iconY, 0, unit2.moveTicks,
								255);
						// The move icon clears itself after moveLimit frames. The attack icon
						// shows only in mode 0 and is never cleared here.
						if (++unit2.moveTicks >= unit2.moveLimit) {
							unit2.moveTarget = -1;
						}
					} else if (unit2.attackTarget != -1 && mode == 0) {
						this.state2.queueSprite(0, 0, -1, iconDepth, 9, unit2.attackTarget, iconX, iconY, 0,
								unit2.attackTicks, 255);
					}
				}
			}
		}

		// Undo the pending lists filled above so hosts carry no battle units into the next frame.
		for (int k = 0; k < state2.unitLists[1].size; k++) {
			BattleUnit battleUnit = (BattleUnit) state2.unitLists[1].items[k];
			if (battleUnit.actionKind == 4 && battleUnit.actor != null) {
				battleUnit.actor.reset();
			}
		}
	}

    private boolean runFrame(int step, boolean paused) {
        viewWidth = screen.getWidthPercent() + 0;
        // The visible area excludes a 24 px strip, and its size is re-read from the display every
        // tick.
        viewHeight = screen.getHeightPercent() - 24;
        debugStep = 1;
        // Pick state is cleared at the start of every tick, before any early return.
        state2.pickIndex = -1;
        state2.pickTarget = null;
        state2.pickX = -1;
        state2.pickY = -1;
        debugStep = 2;
        boolean result;
        if (entry != null) {
            result = true;
        } else if (step > 0 && timer.peek() != this) {
            result = false;
        } else {
            // drop developers whose unit no longer has a job
            if (state2.development != null && state2.developers != null) {
                // Iterates backwards so remove(i) does not shift entries that are still to be
                // checked.
                for (int i = state2.developers.size - 1; i >= 0; i--) {
                    int personIndex = (Integer) state2.developers.items[i];
                    Person person = state2.persons[personIndex];
                    BattleUnit unit = state2.findUnit(person.id);
                    if (unit == null || unit.handSprite == null) {
                        state2.developers.removeAt(i);
                    }
                }
            }
            // Development is aborted as soon as no developer with a job remains, including when
            // the list was never created.
            if (state2.development != null && (state2.developers == null || state2.developers.size == 0)) {
                state2.abortDevelopment();
                selectByKey("\u5546\u54c1\u5f00\u53d1\u88ab\u4e2d\u6b62\u4e86");
            }
            // hand out the rewards of a finished contest
            if (mode == 0 && state2.saves.ints[42] != -1) {
                // vars[40] is the contest index and vars[42] the placing passed to prizeFor.
                // Placing 0 takes the first branch. Both are set back to -1 at the end, so this
                // block runs once per finished contest and only in mode 0.
                Venue contest = state2.venues[state2.saves.ints[40]];
                int prize = contest.prizeFor(state2.saves.ints[42]);
                if (state2.saves.ints[42] == 0) {
                    state2.records.entries[11].increment();
                    state2.postMessage(160, contest.title + "\t" + formatYuan((long) prize), new int[]{prize, 6});
                    // Bonus prizes are paid at most once per contest. In each prize, -1 is paid as
                    // money, -2 as reward code 25, and any other value is an index into
                    // state2.items with reward[1] as the count.
                    if (!contest.bonusGiven) {
                        for (int i = 0; i < contest.bonusPrizes.length; i++) {
                            int[] reward = contest.bonusPrizes[i];
                            if (reward[0] == -1) {
                                state2.giveReward(new int[]{0, reward[1], 6}, 1,
                                        localizeAndJoin("\u526f\u5956\u300e<co=000080>\u91d1</co>\u300f<0>\u83b7\u5f97",
                                        formatYuan((long) reward[1])));
                            } else if (reward[0] == -2) {
                                state2.giveReward(new int[]{25, reward[1]}, 1,
                                        localizeWithCount("\u526f\u5956\u300e<co=000080>\u5bff\u53f8\u5e01</co>\u300f<0>\u679a\u83b7\u5f97",
                                        reward[1]));
                            } else {
                                state2.giveReward(new int[]{9, reward[0], reward[1]}, 1,
                                        localizeAndJoin("\u526f\u5956\u300e<co=000080><0></co>\u300f<1>\u4e2a\u83b7\u5f97",
                                        state2.missions[reward[0]].name + "\t" + reward[1]));
                            }
                        }
                        contest.bonusGiven = true;
                    }
                    // vars[79] counts non-first placings since the last first place. It is reset
                    // here and incremented in the other branch, and event 252 plays once it
                    // reaches 3.
                    state2.saves.ints[43]++;
                    state2.runActions(contest.closingEvent, true, contest.title, null, 0);
                    contest.setState(2);
                    if (!state2.hasFlag(248)) {
                        state2.playEvent(248);
                    }
                    state2.saves.ints[79] = 0;
                } else {
                    // Event 235 plays the first time. On later calls the flag is set again and
                    // event 161 plays instead.
                    if (!state2.hasFlag(235)) {
                        state2.playEvent(235);
                    } else {
                        state2.setFlag(235);
                        state2.playEvent(161);
                    }
                    for (int i = 0; i < contest.entryPrizes.length; i++) {
                        int[] reward = contest.entryPrizes[i];
                        if (reward[0] == -1) {
                            state2.giveReward(new int[]{0, reward[1], 6}, 0,
                                    localizeAndJoin("\u53c2\u52a0\u5956\u300e<co=000080>\u91d1</co>\u300f<0>\u83b7\u5f97",
                                    formatYuan((long) reward[1])));
                        } else if (reward[0] == -2) {
                            state2.giveReward(new int[]{25, reward[1]}, 0,
                                    localizeWithCount("\u53c2\u52a0\u5956\u300e<co=000080>\u5bff\u53f8\u5e01</co>\u300f<0>\u679a\u83b7\u5f97",
                                    reward[1]));
                        } else {
                            state2.giveReward(new int[]{9, reward[0], reward[1]}, 0,
                                    localizeAndJoin("\u53c2\u52a0\u5956\u300e<co=000080><0></co>\u300f<1>\u4e2a\u83b7\u5f97",
                                    state2.missions[reward[0]].name + "\t" + reward[1]));
                        }
                    }
                    state2.saves.ints[79]++;
                    if (state2.saves.ints[79] >= 3 && !state2.hasFlag(252)) {
                        state2.playEvent(252, null, null);
                    }
                }
                entryDishes = null;
                state2.saves.ints[42] = -1;
                state2.saves.ints[40] = -1;
            }
            debugStep = 5;
            int hourNow = state2.saves.ints[4] / 3600;
            // The modulo makes the counter wrap to 0 instead of overflowing to a negative value:
            // (MAX_VALUE - 1) + 1 gives 0.
            frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
            if (mode == 7) {
                // contest judging scene
                Venue contest = state2.venues[state2.saves.ints[40]];
                if (messageBox == null) {
                    messageBox = new Panel();
                    messageBox.setColor(Graphics.rgb(7, 7, 7));
                    messageBox.setDuration(1000);
                    messageBox.setSize(210.0F, 34.0F);
                    messageBox.setCapacity(1);
                    messageBox.setFlags(32);
                }
                if (activePopup == -1) {
                    // While that key is held the whole scene logic runs two passes per frame, so
                    // every counter and walk advances twice as fast. Drawing and confetti still
                    // run once.
                    int passes = componentInfo.isHeld(InputManager.KEY_CONFIRM) ? 2 : 1;
                    for (int pass = 0; pass < passes; pass++) {
                        messageBox.update();
                        if (messageBox.isFinished()) {
                            messageAge++;
                        }
                        phaseAge++;
                        // Each actor script is a queue of actions {kind, counter, args...}, and
                        // only the head action runs. The walk, present and set-phase kinds remove
                        // themselves when done. Kinds 4, 5 and 6 with action[2] == -1, and any
                        // other kind, count forever until the script is cleared.
                        for (int a = 0; a < actorScripts.length; a++) {
                            if (actorScripts[a].size != 0) {
                                ObjectList script = actorScripts[a];
                                int[] action = (int[]) actorScripts[a].items[0];
                                int[] pos = actorPos[a];
                                int kind = action[0];
                                if (kind == 2) {
                                    // walk toward the target, one step per frame
                                    int dx = ArrayUtil.clamp(action[2] - pos[0], -2, 2);
                                    int dy = ArrayUtil.clamp(action[3] - pos[1], -1, 1);
                                    if (dy != 0) {
                                        dx = ArrayUtil.clamp(dx, -1, 1);
                                    }
                                    pos[0] += dx;
                                    pos[1] += dy;
                                    // Arrival is detected on the pass after the last move, when
                                    // both deltas are zero, so a walk always costs one extra pass.
                                    if (dx == 0 && dy == 0) {
                                        script.removeAt(0);
                                    } else {
                                        action[1]++;
                                    }
                                } else if (kind == 3) {
                                    action[1]++;
                                    // At count 10 every judge is reset to {0, 0}. At 20 the
                                    // presenting action is replaced by a walk to x = 130 on the
                                    // same row, then a kind-7 action that sets phase 4.
                                    if (action[1] == 10) {
                                        for (int j = 0; j < judgeStates.length; j++) {
                                            judgeStates[j] = new int[]{0, 0};
                                        }
                                    }
                                    if (action[1] == 20) {
                                        script.removeAt(0);
                                        script.add(new int[]{2, 0, 130, actorPos[a][1]});
                                        script.add(new int[]{7, 4});
                                    }
                                } else if (kind == 7) {
                                    script.removeAt(0);
                                    this.phase = action[1];
                                    phaseAge = 0;
                                } else if (kind == 5) {
                                    action[1]++;
                                    // The wait lasts the whole of animation 83 (the one this kind draws,
                                    // a new frame every 4 ticks). action[2] is only tested for -1 here and
                                    // is not the duration.
                                    if (action[2] != -1 && action[1] >= state2.sprites.animations[83].getFrameCount() * 4) {
                                        script.removeAt(0);
                                    }
                                } else if (kind == 6) {
                                    action[1]++;
                                    if (action[2] != -1 && action[1] >= action[2]) {
                                        script.removeAt(0);
                                    }
                                } else if (kind == 4) {
                                    action[1]++;
                                    if (action[2] != -1 && action[1] >= action[2]) {
                                        script.removeAt(0);
                                    }
                                } else {
                                    action[1]++;
                                }
                            }
                        }
                        Object[] line = null;
                        for (int j = 0; j < judgeStates.length; j++) {
                            int[] judge = judgeStates[j];
                            if (judge != null) {
                                int judgeState = judge[0];
                                int judgeTime = judge[1];
                                if (judgeState == 1) {
                                    judge[1]++;
                                    int limit = 100;
                                    if (currentEntry != entrants.length - 1) {
                                        limit = 50;
                                    }
                                    if (judgeTime == limit) {
                                        if (currentEntry == entrants.length - 1) {
                                            // The last entry's judges start staggered, at -5, -15,
                                            // -25 and so on for judges 0, 1, 2, so they speak one
                                            // after another. Earlier entries start all judges at
                                            // -5.
                                            judgeStates[j] = new int[]{2, -5 - j * 10};
                                        } else {
                                            judgeStates[j] = new int[]{2, -5};
                                        }
                                    }
                                } else if (judgeState == 2) {
                                    // A judge in state 2 only counts on once the current line has
                                    // been finished for 20 passes. Each judge therefore waits for
                                    // the previous line to be read before its own comment at time
                                    // -2.
                                    if (messageAge >= 20) {
                                        judge[1]++;
                                    }
                                    // judgeTime was read before the increment above, so this fires
                                    // on the single pass where the counter leaves -2. The new line
                                    // then resets messageAge to 0, which holds the other judges
                                    // until it has been shown.
                                    if (judgeTime == -2 && judgeComments[currentEntry][j] != null) {
                                        line = new Object[]{new Integer(j), judgeComments[currentEntry][j]};
                                    }
                                    // Only the last judge reaching 0 ends the tasting. Earlier
                                    // judges reaching 0 change nothing.
                                    if (j == judgeStates.length - 1 && judgeTime == 0) {
                                        this.phase = 5;
                                        phaseAge = 0;
                                    }
                                } else {
                                    judge[1]++;
                                }
                            }
                        }
                        // The phase is remembered so that any change made by this switch resets
                        // phaseAge below. A change made by a kind-7 action or by the last judge
                        // resets phaseAge at that point instead.
                        int previousPhase = this.phase;
                        switch (this.phase) {
                            case 0:
                                line = new Object[]{new Integer(-2),
                                        localizeAndJoin("\u6b22\u8fce\u5149\u4e34<co=60,100,200><0></co>\u3002\n\u5404\u4f4d\u9009\u624b\uff0c\u5236\u4f5c\u5df2\u7ecf\u8fdb\u5165\u6700\u540e\u9636\u6bb5\u4e86",
                                        contest.title)};
                                this.phase = 1;
                                break;
                            case 1:
                                if (messageAge == 20) {
                                    messageBox.setText("");
                                }
                                if (messageAge == 60) {
                                    for (int a = 0; a < actorScripts.length; a++) {
                                        actorScripts[a].clear();
                                        actorScripts[a].add(new int[]{1, 0});
                                    }
                                    line = new Object[]{new Integer(-2),
                                            "\u65f6\u95f4\u5230\u4e86\u3002\u8bf7\u6309\u987a\u5e8f\u5c06\u6599\u7406\u9001\u81f3\u5ba1\u67e5\u5458\u5e2d\u3002"};
                                    this.phase = 2;
                                }
                                break;
                            case 2:
                                if (messageAge >= 5) {
                                    int row = actorPos[currentEntry][1];
                                    actorScripts[currentEntry].clear();
                                    actorScripts[currentEntry].add(new int[]{2, 0, 120, row});
                                    actorScripts[currentEntry].add(new int[]{2, 0, 160, 7});
                                    actorScripts[currentEntry].add(new int[]{3, 0});
                                    this.phase = 3;
                                }
                                break;
                            case 3:
                                if (phaseAge == 20) {
                                    line = new Object[]{new Integer(-2),
                                            localizeAndJoin("\u9879\u76eeNo<0> <co=60,100,200><1></co>\u3002\n\u6599\u7406\u662f<co=60,100,200><2></co>\u3002",
                                            currentEntry + 1 + "\t" + state2.persons[entrants[currentEntry]].title + "\t" + entryDishes[currentEntry].name)};
                                }
                                break;
                            case 4:
                                if (phaseAge == 5) {
                                    for (int j = 0; j < judgeStates.length; j++) {
                                        judgeStates[j] = new int[]{1, 0};
                                    }
                                }
                                break;
                            case 5:
                                if (phaseAge == 10) {
                                    int score = scores[currentEntry];
                                    String text = localizeWithCount("\u5408\u8ba1<co=60,100,200><0>\u70b9</co>\u3002", score);
                                    // Score bands: up to 15, 16–20, 21–25, 26–29, and 30 or more,
                                    // each with its own closing phrase. Example: 22 takes the
                                    // third phrase.
                                    String reply = score <= 15 ? text + localize("\u8bf7\u56de\u5427\u3002")
                                            : score <= 20 ? text + localize("\u8bf7\u4e0b\u53bb\u5427\u3002")
                                            : score <= 25 ? text + localize("\u606d\u559c\u3002")
                                            : score <= 29 ? text + localize("\u5f88\u597d\u3002")
                                            : text + localize("\n\u662f\u6ee1\u5206!! \u6ee1\u5206\u51fa\u73b0\u4e86!!");
                                    line = new Object[]{new Integer(-2), reply};
                                    shownScores[currentEntry] = score;
                                    actorScripts[currentEntry].clear();
                                    // A score up to 15 gets a 40-count kind-6 action and a score
                                    // above 20 gets a 20-count kind-5 action. Scores 16–20 leave
                                    // the script empty.
                                    if (score <= 15) {
                                        actorScripts[currentEntry].add(new int[]{6, 0, 40});
                                    } else if (score > 20) {
                                        actorScripts[currentEntry].add(new int[]{5, 0, 20});
                                    }
                                }
                                if (phaseAge > 10) {
                                    if (messageAge == 20) {
                                        messageBox.setText("");
                                    }
                                    if (messageAge == 25) {
                                        int column = actorPos[currentEntry][0];
                                        int row = actorPos[currentEntry][1];
                                        if (currentEntry + 1 < entrants.length) {
                                            // The entrant steps left by 20 px for each actor after
                                            // it. Example: 4 actors, entry 1 at column 160 → 160 -
                                            // (4 - 1 - 1) * 20 = 120.
                                            actorScripts[currentEntry].add(new int[]{2, 0, column - (actorPos.length - currentEntry - 1) * 20, row});
                                        } else {
                                            // For the last entry the phase switches to 6 here, so
                                            // the messageAge == 35 step below never runs for it.
                                            this.phase = 6;
                                        }
                                    }
                                    if (messageAge == 35) {
                                        for (int j = 0; j < judgeStates.length; j++) {
                                            judgeStates[j] = null;
                                        }
                                        if (currentEntry + 1 < entrants.length) {
                                            currentEntry++;
                                        }
                                        this.phase = 2;
                                    }
                                }
                                break;
                            case 6:
                                // phaseAge is 1 on the first pass after entering the phase,
                                // because it was reset to 0 and then incremented at the top of the
                                // pass.
                                if (phaseAge == 1) {
                                    for (int a = 0; a < actorScripts.length; a++) {
                                        int column = actorPos[a][0];
                                        int row = actorPos[a][1];
                                        actorScripts[a].clear();
                                        actorScripts[a].add(new int[]{2, 0, column, row + 4});
                                    }
                                    for (int j = 0; j < judgeStates.length; j++) {
                                        judgeStates[j] = null;
                                    }
                                    // currentEntry now equals entrants.length and is past the end.
                                    // Nothing may index per-entry arrays with it after this point.
                                    // The judges are cleared just above so none of them speaks.
                                    currentEntry++;
                                }
                                if (messageAge == 20) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 25) {
                                    line = new Object[]{new Integer(-2),
                                            "\u4e25\u6b63\u7684\u5ba1\u67e5\u7ed3\u675f\u4e86\u3002\n\u8fd9\u6b21\u7684\u4f18\u80dc\u8005\u662f\u2026"};
                                    this.phase = 7;
                                }
                                break;
                            case 7:
                                if (messageAge == 20) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 25) {
                                    line = new Object[]{new Integer(-2),
                                            localizeAndJoin("\u9879\u76eeNo<0>\u7684<co=60,100,200><1></co>\u6851!!\n\u606d\u559c\u3002",
                                            winner + 1 + "\t" + state2.persons[entrants[winner]].title)};
                                    this.phase = 8;
                                    for (int a = 0; a < actorScripts.length; a++) {
                                        actorScripts[a].clear();
                                        if (winner == a) {
                                            actorScripts[a].add(new int[]{5, 0, -1});
                                        } else {
                                            actorScripts[a].add(new int[]{4, 0, -1});
                                        }
                                    }
                                    // The last actor slot gets the jingle, the bonus-prize wording
                                    // and the applause line. Any other winner skips phase 9.
                                    if (winner == actorScripts.length - 1) {
                                        Sound.getInstance().stop();
                                        Sound.getInstance().playEffect(11);
                                    }
                                }
                                break;
                            case 8:
                                if (messageAge == 35) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 40) {
                                    String text;
                                    if (winner == actorScripts.length - 1 && !contest.bonusGiven && contest.bonusPrizes.length > 0) {
                                        text = localizeAndJoin("\u8d4f\u91d1<co=60,100,200><0></co>\u4e0e\u526f\u5956\u8d60\u4e88\u4e86\u3002",
                                                formatYuan((long) contest.capacity));
                                    } else {
                                        text = localizeAndJoin("\u8d4f\u91d1<co=60,100,200><0></co>\u8d60\u4e88\u4e86", formatYuan((long) contest.capacity));
                                    }
                                    String reply = winner == actorScripts.length - 1
                                            ? text + localize("\n\u8bf7\u5927\u5bb6\u9f13\u638c\u6b22\u9001\u4ed6!!")
                                            : text + localize("\n\u90a3\u4e48\u4e0b\u6b21\u518d\u89c1\u5427!!");
                                    line = new Object[]{new Integer(-2), reply};
                                    if (winner == actorScripts.length - 1) {
                                        this.phase = 9;
                                        break;
                                    }
                                    this.phase = 10;
                                }
                                break;
                            case 9:
                                if (messageAge == 35) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 40) {
                                    line = new Object[]{new Integer(-2),
                                            localizeAndJoin("\u7efc\u4e0a\u6240\u8ff0 <0>\u95ed\u4f1a\u3002\u90a3\u4e48\u518d\u89c1\u4e86\u3002",
                                            contest.title)};
                                    this.phase = 10;
                                }
                                break;
                            case 10:
                                if (messageAge >= 40) {
                                    // The last entry of results is the rank that is recorded. A
                                    // lower rank is better, and -1 in bestRank means none recorded
                                    // yet.
                                    int rank = results[results.length - 1];
                                    if (contest.bestRank == -1 || rank < contest.bestRank) {
                                        contest.bestRank = rank;
                                    }
                                    state2.finishContest(rank);
                                    beginPlacement(0);
                                }
                                break;
                            default:
                                break;
                        }
                        if (previousPhase != this.phase) {
                            phaseAge = 0;
                        }
                        if (line != null) {
                            int who = (Integer) line[0];
                            messageBox.setText((String) line[1]);
                            messageAge = 0;
                            // Negative ids are used as the speaker directly. Non-negative ids
                            // index the contest's judges, and the face comes from the current
                            // entry.
                            if (who < 0) {
                                speaker = who;
                            } else {
                                speaker = contest.flavorIds[who];
                                speakerFace = judgeFaces[currentEntry][who];
                            }
                        }
                        // A line that has been finished for 65 passes is hidden automatically and
                        // the speaker is cleared.
                        if (messageAge >= 65) {
                            speaker = -1;
                            messageBox.setText("");
                        }
                    }
                }
                // confetti pieces: {x, y, frame, phase}
                if (confetti != null) {
                    for (int i = confetti.size - 1; i >= 0; i--) {
                        int[] piece = (int[]) confetti.items[i];
                        piece[1] += ArrayUtil.random(2) + 1;
                        // Confetti falls 1 to 2 px, or 0 to 1 px when phase mod 30 is below 4 or
                        // above 26. Its phase advances by 1 to 5 modulo 60.
                        if (piece[3] % 30 < 4 || 26 < piece[3] % 30) {
                            piece[1]--;
                        }
                        piece[3] = (piece[3] + 1 + ArrayUtil.random(5)) % 60;
                        if (piece[3] < 30) {
                            // The low bit of the frame selects the half of the phase: even below
                            // 30 and odd from 30. Example: frame 5 at phase 10 → 4.
                            piece[2] = piece[2] / 2 * 2;
                        }
                        if (piece[3] >= 30) {
                            piece[2] = piece[2] / 2 * 2 + 1;
                        }
                        // Pieces drift right during phases 11–19 and left during 31–49, and are
                        // removed once below y = 152.
                        if (10 < piece[3] && piece[3] < 20) {
                            piece[0]++;
                        }
                        if (30 < piece[3] && piece[3] < 50) {
                            piece[0]--;
                        }
                        if (piece[1] > 152) {
                            confetti.removeAt(i);
                        }
                    }
                }
                result = true;
            } else {
                // The focus is dropped once its unit is in state 8 or 1 or no longer in the unit
                // list.
                if (this.activeUnit2 != null && (this.activeUnit2.actionKind == 8 || this.activeUnit2.actionKind == 1 || state2.units.indexOf(this.activeUnit2) == -1)) {
                    this.activeUnit2 = null;
                }
                if (currentSeat != null && (currentSeat.state != 0 || currentSeat.tile == null)) {
                    currentSeat = null;
                }
                // camera pan toward a unit or a fixture
                if (mode == 5 || dirty) {
                    int targetX;
                    int targetY;
                    if (panUnit != null) {
                        targetX = (int) panUnit.posX;
                        // The target sits 10 px above the top of the unit. A fixture is targeted
                        // 30 px right and 15 px down from its pixel corner.
                        targetY = (int) panUnit.posY - 10 - panUnit.elevation;
                    } else {
                        targetX = panFixture.screenX + 30;
                        targetY = panFixture.screenY + 15;
                    }
                    centerPanelAt(Easing.ease(panFromX, targetX, 5, panStep, 0), Easing.ease(panFromY, targetY, 5, panStep, 0));
                    // Input stays blocked for 40 ticks after every pan step.
                    inputDelay = 40;
                    if (autoRun) {
                        // A pan followed by an event runs 10 steps before event 251. A plain pan
                        // runs 6 steps, and then mode 5 returns to mode 0 or the panning flag is
                        // cleared.
                        if (++panStep >= 10) {
                            autoRun = false;
                            state2.playEvent(251);
                            refreshMap();
                        }
                    } else if (++panStep >= 6) {
                        if (mode == 5) {
                            setState(0);
                        } else {
                            dirty = false;
                        }
                    }
                }
                // While panning, the world is not updated and no input is handled.
                if (dirty) {
                    result = true;
                } else {
                    state2.tick();
                    state2.updateScene();
                    if (mode == 6) {
                        // The view only eases during the first four frames of the mode.
                        if (frameCounter <= 3) {
                            Grid grid = state2.map;
                            // Horizontal limits leave a 90 px margin on both sides of the grid.
                            // Example: left 0, width 600, view 240 → -90..450. Vertically there is
                            // a 45 px margin above and none below.
                            int targetX = ArrayUtil.clamp(state2.saves.ints[5] - viewWidth / 2, grid.areaLeft - 90, grid.areaLeft + grid.areaWidth + 90 - viewWidth);
                            int rawY = state2.saves.ints[6] - viewHeight / 2;
                            int minY = grid.areaTop - 45;
                            int top = grid.areaTop;
                            int targetY = ArrayUtil.clamp(rawY, minY, grid.areaHeight + top - viewHeight);
                            scrollX = Easing.ease(colOffsets[0], targetX, 3, frameCounter, 50);
                            scrollY = Easing.ease(colOffsets[1], targetY, 3, frameCounter, 50);
                        }
                        // Frame 8 removes the fixture with live updates off and draws the region.
                        // Frame 9 refreshes the region and turns live updates back on. From frame
                        // 18 one use of vars[34] is spent, returning to mode 0 with alert 100 when
                        // none are left.
                        int elapsed = frameCounter - 5;
                        if (elapsed == 8) {
                            Sound.getInstance().playEffect(7);
                            int[] region = cachedIds;
                            state2.map.beginArea(region[0], region[1], region[2], region[3]);
                            state2.map.updatesEnabled = false;
                            state2.map.remove(currentDish, true);
                            state2.map.drawArea(region[0], region[1], region[2], region[3]);
                        }
                        if (elapsed == 9) {
                            int[] region = cachedIds;
                            state2.map.beginArea(region[0], region[1], region[2], region[3]);
                            state2.map.refreshArea(region[0], region[1], region[2], region[3]);
                            state2.map.updatesEnabled = true;
                            state2.map.drawArea(region[0], region[1], region[2], region[3]);
                        }
                        if (elapsed >= 18) {
                            if (--state2.saves.ints[34] <= 0) {
                                state2.postMessage(100, "", null);
                                setState(0);
                            } else {
                                refreshMap();
                            }
                            state2.playEvent(154);
                        }
                    } else if (mode == 0) {
                        debugStep = 10;
                        // The one-time event 238 needs the person at PLAYER_ID in state 0,
                        // something in tile list 46, and a point where the game can be
                        // interrupted. The flag is then saved.
                        if (state2.persons[ArrayUtil.PLAYER_ID].state == 0 && state2.map.layers[46].size > 0 && !state2.hasFlag(238) && state2.canInterrupt()) {
                            state2.playEvent(238);
                            state2.persons[ArrayUtil.PLAYER_ID].setState(1);
                            state2.record.settings[12] = 1;
                            state2.save();
                        }
                        // Prices are recomputed whenever (vars[47] + 1) is a multiple of 40, for
                        // example vars[47] = 39. They are also recomputed on the first tick that
                        // allocates the buffer.
                        int refreshPrices = (state2.saves.ints[47] + 1) % 40 == 0 ? 1 : 0;
                        if (priceBuffer == null) {
                            priceBuffer = new int[256];
                            refreshPrices = 1;
                        }
                        if (refreshPrices != 0) {
                            // lowest price and the average of the cheapest 70%
                            int sampleCount = ArrayUtil.max((state2.menus[0].size + state2.menus[1].size) * 70 / 100, 1);
                            int count = 0;
                            for (int m = 0; m < state2.menus.length; m++) {
                                ObjectList menu = state2.menus[m];
                                int k = 0;
                                while (k < menu.size) {
                                    Dish item = (Dish) menu.items[k];
                                    priceBuffer[count] = item.getBonusScore();
                                    k++;
                                    count++;
                                }
                            }
                            // Ascending bubble sort, so index 0 is the lowest price and the first
                            // sampleCount entries are the cheapest.
                            for (int i = 0; i < count - 1; i++) {
                                for (int j = count - 1; j > i; j--) {
                                    if (priceBuffer[j - 1] > priceBuffer[j]) {
                                        int swap = priceBuffer[j];
                                        priceBuffer[j] = priceBuffer[j - 1];
                                        priceBuffer[j - 1] = swap;
                                    }
                                }
                            }
                            state2.lowestPrice = 0;
                            state2.averagePrice = 0;
                            // With no items both values stay 0 and no division takes place.
                            if (count > 0) {
                                state2.lowestPrice = priceBuffer[0];
                                for (int i = 0; i < sampleCount; i++) {
                                    state2.averagePrice += priceBuffer[i];
                                }
                                state2.averagePrice /= sampleCount;
                            }
                        }
                        effects.compact();
                        if (!paused) {
                            if (state2.saves.ints[26] == 1 || state2.saves.ints[26] == 0) {
                                // Menu cooldowns only tick down in day modes 0 and 1.
                                for (int i = 0; i < state2.menus[0].size; i++) {
                                    Dish item = (Dish) state2.menus[0].items[i];
                                    if (item.cooldown > 0) {
                                        item.cooldown--;
                                    }
                                }
                            }
                            // Counts vars[61] down and rebuilds the layout on the tick it reaches
                            // 0.
                            if (state2.saves.ints[61] > 0) {
                                state2.saves.ints[61]--;
                                if (state2.saves.ints[61] == 0) {
                                    state2.map.rebuild();
                                }
                            }
                            for (int i = 0; i < state2.map.animations.length; i++) {
                                int decay = 1;
                                // Heat decays 2 per tick while vars[43] > 0, otherwise 1, and
                                // never goes below 0.
                                if (state2.saves.ints[43] > 0) {
                                    decay = 2;
                                }
                                state2.map.animations[i].frameCount = ArrayUtil.max(state2.map.animations[i].frameCount - decay, 0);
                            }
                            int hour = state2.hour();
                            // The interval goes from 30 to 20 as rank grows, and becomes 15 while
                            // vars[43] > 0. It is then scaled by 1.5 after 21:00 or before 06:00
                            // and by 0.75 from 12:00 to 15:00. Example: 20 at night → 30, so 1
                            // chance in 30 per tick.
                            int interval = Easing.ease(30, 20, 200, state2.rank(), 0);
                            if (state2.saves.ints[43] > 0) {
                                interval = 15;
                            }
                            if (21 < hour || hour < 6) {
                                interval = interval * 150 / 100;
                            }
                            // max(..., 1) keeps the random bound at least 1 when scaling rounds
                            // down to 0.
                            if (ArrayUtil.random(ArrayUtil.max(12 <= hour && hour <= 15 ? interval * 75 / 100 : interval, 1)) == 0) {
                                spawnCustomer();
                            }
                            updateHelpRequests();
                            // Rewards are granted only while no message is showing. An empty text
                            // grants with the flag set and shows nothing, channel 6 shows a banner
                            // and other channels go to the log.
                            if (state2.messages.size == 0 && state2.pendingRewards.size > 0) {
                                Object[] entry = (Object[]) state2.pendingRewards.items[0];
                                state2.pendingRewards.removeAt(0);
                                String text = (String) entry[2];
                                state2.grantReward((int[]) entry[0], text.length() == 0, null, null);
                                if (text.length() > 0) {
                                    int channel = (Integer) entry[1];
                                    if (channel == 6) {
                                        state2.showMessage(channel, (String) entry[2], 0, 0, -1, 100, false);
                                    } else {
                                        state2.showMessage(channel, (String) entry[2]);
                                    }
                                }
                            }
                            // Removing an entry shifts the rest down, so i and pending are stepped
                            // back to revisit the same index. An event bound to an hour only
                            // counts down during that hour, and once it is reached its hour
                            // becomes -1 so it keeps counting afterwards.
                            int pending = state2.schedule.size;
                            for (int i = 0; i < pending; i++) {
                                ScheduledEvent scheduled = (ScheduledEvent) state2.schedule.items[i];
                                if (scheduled.hour != -1) {
                                    if (hourNow != scheduled.hour) {
                                        continue;
                                    }
                                    scheduled.hour = -1;
                                }
                                scheduled.delay--;
                                if (scheduled.delay <= 0) {
                                    state2.schedule.removeAt(i);
                                    state2.saves.ints[9] = scheduled.personId;
                                    state2.runActions(ArrayUtil.findQuest(scheduled.eventId).results, true, scheduled.arg, scheduled.extra, scheduled.option);
                                    i--;
                                    pending--;
                                }
                            }
                            debugStep = 13;
                            // Table 1 is scanned in full every tick. Tables 2 and up resume from
                            // their saved cursor and stop at the first successful spawn, which
                            // starts a cooldown of 40 plus random(40) ticks.
                            state2.spawnCursor[1] = 0;
                            GameEntity[] spawners = state2.entityGroups[1];
                            for (int i = 0; i < spawners.length; i++) {
                                if (spawners[i].isIdle()) {
                                    spawners[i].tryAcquire();
                                }
                            }
                            if (state2.spawnCooldown <= 0) {
                                int[] cursor = state2.spawnCursor;
                                search: for (int t = 2; t < state2.entityGroups.length; t++) {
                                    GameEntity[] table = state2.entityGroups[t];
                                    while (cursor[t] < table.length) {
                                        GameEntity spawner = table[cursor[t]];
                                        if (spawner.isIdle() && spawner.tryAcquire()) {
                                            state2.spawnCooldown = ArrayUtil.random(40) + 40;
                                            break search;
                                        }
                                        cursor[t]++;
                                    }
                                }
                            } else {
                                state2.spawnCooldown--;
                            }
                            if (step == 0) {
                                state2.sprites.sprites[6].update();
                                state2.sprites.sprites[7].update();
                            }
                            // seconds the clock advances this tick
                            int seconds;
                            if (state2.saves.ints[26] == 3) {
                                seconds = 2400;
                            } else {
                                int dayMode = state2.saves.ints[26];
                                // The step of the day (72 to a day) counts as ordinary when it is 0 or at least 71.
                                int ordinary = state2.getTime() != 0 && 71 > state2.getTime() ? 0 : 1;
                                int currentHour = state2.hour();
                                if (ordinary != 0 && (dayMode == 1 || dayMode == 2)) {
                                    seconds = 120;
                                } else if (23 > currentHour && currentHour >= 11) {
                                    seconds = 120;
                                } else {
                                    seconds = 480;
                                }
                            }
                            if (state2.saves.ints[26] == 1 || state2.saves.ints[26] == 2) {
                                int day = state2.getTime();
                                if (day >= 0 && day < 11) {
                                    seconds = 0;
                                }
                            }
                            debugStep = 14;
                            // This fires once, guarded by vars[12], when the step reaches second
                            // 86400 while vars[1], vars[2] and vars[3] are 15, 2 and 3. It returns
                            // whatever opening the event screen returns.
                            if (state2.saves.ints[12] == 0 && state2.saves.ints[1] == 15 && state2.saves.ints[2] == 2 && state2.saves.ints[3] == 3
                                    && seconds + state2.saves.ints[4] >= 86400) {
                                state2.saves.ints[12] = 1;
                                state2.record.settings[11] = 1;
                                state2.save();
                                state2.postMessage(101, state2.saves.texts[0] + "\t16", null);
                                return switchTo(new CookingScreen(13));
                            }
                            advanceTime(seconds);
                            debugStep = 15;
                            // An earlier step may have replaced this screen. The rest of the tick
                            // is skipped then.
                            if (!isCurrentAndReady()) {
                                return true;
                            }
                            // Every 200 ticks each idle facility with no timer and no user emits.
                            if (--state2.saves.ints[36] <= 0) {
                                state2.saves.ints[36] = 200;
                                for (int i = 0; i < state2.map.layers[4].size; i++) {
                                    Unit2 facility = (Unit2) state2.map.layers[4].items[i];
                                    if (facility.turnsLeft <= 0 && facility.target == null) {
                                        facility.setTarget(12, 40, false);
                                    }
                                }
                            }
                            // pick the strongest available candidate for the contest
                            if (state2.saves.ints[40] != -1 && state2.saves.ints[38] == 0 && state2.hour() >= 9) {
                                Venue contest = state2.venues[state2.saves.ints[40]];
                                Person best = null;
                                int i = 0;
                                while (i < state2.staff.size) {
                                    Person candidate = (Person) state2.staff.items[i];
                                    // Keeps the earlier best unless the candidate is not in state
                                    // 2 and has strictly higher stats[1]. Ties go to the earlier
                                    // candidate. If every candidate is in state 2, best stays
                                    // null.
                                    if (candidate.state == 2 || best != null && candidate.counts[1] <= best.counts[1]) {
                                        candidate = best;
                                    }
                                    i++;
                                    best = candidate;
                                }
                                if (best != null) {
                                    state2.saves.ints[41] = best.id;
                                    state2.saves.ints[9] = best.id;
                                    state2.postMessage(158, contest.title + "\t" + best.title, null);
                                    startContest();
                                    return true;
                                }
                                state2.playEvent(159);
                                state2.finishContest(-99);
                            }
                            debugStep = 133;
                            int developing;
                            if (state2.development != null) {
                                developing = 1;
                            } else {
                                developing = 0;
                            }
                            if (developing != 0) {
                                developing = 0;
                                for (int i = 0; i < state2.unitLists[0].size && developing == 0; i++) {
                                    if (((BattleUnit) state2.unitLists[0].items[i]).actionKind == 3) {
                                        developing = 1;
                                    }
                                }
                            }
                            if (developing != 0) {
                                int i = 0;
                                while (i < state2.speechQueue.size) {
                                    int[] speech = (int[]) state2.speechQueue.items[i];
                                    // Only the head speech's countdown is decremented per tick.
                                    // When it expires, a random state-3 unit without a seat
                                    // speaks, preferring units on screen.
                                    if (--speech[2] > 0) {
                                        break;
                                    }
                                    ObjectList speakers = new ObjectList();
                                    ObjectList visible = new ObjectList();
                                    for (int g = 0; g < state2.unitLists[0].size; g++) {
                                        BattleUnit unit = (BattleUnit) state2.unitLists[0].items[g];
                                        if (unit.actionKind == 3 && unit.workTarget == null) {
                                            speakers.add(unit);
                                            if (Rects.visible(unit.posX + (0 - scrollX), unit.posY + (24 - scrollY), 10.0F,
                                                    34.0F, viewWidth - 20, viewHeight - 20)) {
                                                visible.add(unit);
                                            }
                                        }
                                    }
                                    if (visible.size != 0) {
                                        speakers = visible;
                                    }
                                    if (speakers.size == 0) {
                                        i++;
                                        continue;
                                    }
                                    int pick = ArrayUtil.random(speakers.size);
                                    BattleUnit unit = (BattleUnit) speakers.items[pick];
                                    int mood = speech[1] < 0 ? -1 : 0;
                                    unit.showBalloon(speech[0], speech[1], mood);
                                    state2.speechQueue.removeAt(0);
                                    break;
                                }
                                state2.devProgress = ArrayUtil.min(state2.devProgress + 1, state2.devGoal);
                                // Stage 0 moves to 1 at 75% of the goal once no work is left, or
                                // at 90% regardless. Example: goal 200 → 150 with no work, or 180.
                                if (state2.devStage == 0 && (state2.devProgress >= state2.devGoal * 75 / 100 && ArrayUtil.sum(state2.devWork) == 0
                                        || state2.devProgress >= state2.devGoal * 90 / 100)) {
                                    CookingScreen screen = new CookingScreen(60);
                                    screen.player = state2.development.product().getMainItem();
                                    screen.pageCount = 0;
                                    switchTo(screen);
                                    state2.devStage = 1;
                                }
                                // Completion needs a full goal, no queued speech, no state-3 unit
                                // still seated, no busy state, no remaining work and all slots
                                // zero.
                                if (state2.devProgress >= state2.devGoal && state2.speechQueue.size == 0) {
                                    int done = 1;
                                    for (int g = 0; g < state2.unitLists[0].size; g++) {
                                        BattleUnit unit = (BattleUnit) state2.unitLists[0].items[g];
                                        if (unit.actionKind == 3 && unit.workTarget != null) {
                                            done = 0;
                                        }
                                    }
                                    if (done != 0) {
                                        done = !state2.isBusy() ? 1 : 0;
                                    }
                                    if (done != 0) {
                                        done = ArrayUtil.sum(state2.devWork) == 0 ? 1 : 0;
                                    }
                                    if (done != 0) {
                                        for (int g = 0; g < state2.devSlots.length; g++) {
                                            if (state2.devSlots[g] != 0) {
                                                done = 0;
                                            }
                                        }
                                    }
                                    // vars[31] counts qualifying ticks and is only reset when it
                                    // reaches 10. Stage 1 then opens screen 61 and moves to stage
                                    // 2, and stage 2 opens screen 23.
                                    if (done != 0 && ++state2.saves.ints[31] >= 10) {
                                        state2.saves.ints[31] = 0;
                                        if (state2.devStage == 1) {
                                            state2.playEvent(177);
                                            state2.devStage = 2;
                                            return switchTo(new CookingScreen(61));
                                        }
                                        if (state2.devStage == 2) {
                                            state2.playEvent(178);
                                            return switchTo(new CookingScreen(23));
                                        }
                                    }
                                }
                            }
                            BattleUnit current = null;
                            try {
                                // Iterates backwards from the end. An exception ends the loop for
                                // this tick, and the failing unit is recovered if it lacks flag 2
                                // and has nonzero activity and lifetime, otherwise removed.
                                for (int i = state2.units.size - 1; i >= 0; i--) {
                                    current = (BattleUnit) state2.units.items[i];
                                    current.update();
                                }
                            } catch (Exception e) {
                                if (!current.hasFlag(2) && current.actionKind != 0 && current.animation.size != 0) {
                                    current.reset();
                                } else {
                                    state2.removeUnit(current);
                                }
                            }
                            debugStep = 134;
                            ObjectList finished = null;
                            try {
                                int i = state2.units.size - 1;
                                finished = null;
                                // Dead units are only collected here and removed afterwards, so
                                // the list is not changed while it is being walked.
                                for (; i >= 0; i--) {
                                    current = (BattleUnit) state2.units.items[i];
                                    if (current.actionKind == 8) {
                                        if (finished == null) {
                                            finished = new ObjectList();
                                        }
                                        finished.add(current);
                                    } else {
                                        current.advance();
                                    }
                                }
                            } catch (Exception e) {
                                if (!current.hasFlag(2) && current.actionKind != 0 && current.animation.size != 0) {
                                    current.reset();
                                } else {
                                    state2.removeUnit(current);
                                }
                            }
                            debugStep = 135;
                            if (finished != null) {
                                for (int i = 0; i < finished.size; i++) {
                                    try {
                                        state2.removeUnit((BattleUnit) finished.items[i]);
                                    } catch (Exception e) {}
                                }
                            }
                            updateStockEffects();
                            debugStep = 22;
                            // collect units carrying flag 8 for the facility updates
                            guestPoolSize = 0;
                            for (int i = 0; i < state2.units.size; i++) {
                                BattleUnit unit = (BattleUnit) state2.units.items[i];
                                if (unit.hasFlag(8)) {
                                    // The pool grows by 5 slots when full and keeps its size
                                    // across ticks. The entries are nulled after the facility
                                    // updates so no unit stays referenced between ticks.
                                    if (guestPoolSize >= guestPool.length) {
                                        BattleUnit[] grown = new BattleUnit[guestPool.length + 5];
                                        System.arraycopy(guestPool, 0, grown, 0, guestPool.length);
                                        guestPool = grown;
                                    }
                                    guestPool[guestPoolSize] = unit;
                                    guestPoolSize++;
                                }
                            }
                            // updatesEnabled stays false for the whole facility pass and is set back to
                            // true afterwards.
                            state2.map.updatesEnabled = false;
                            int changed = 0;
                            for (int i = 0; i < state2.map.units.size; i++) {
                                try {
                                    if (((Unit2) state2.map.units.items[i]).tick(guestPool, guestPoolSize)) {
                                        changed = 1;
                                    }
                                } catch (Exception e) {
                                    state2.map.units.removeAt(i);
                                    i--;
                                }
                            }
                            state2.map.updatesEnabled = true;
                            for (int i = 0; i < state2.map.layers[4].size; i++) {
                                Unit2 facility = (Unit2) state2.map.layers[4].items[i];
                                int level = facility.recalculateStat(false);
                                // A level change invalidates every tile of the facility so it is
                                // redrawn.
                                if (level != facility.level) {
                                    facility.level = level;
                                    for (int row = 0; row < facility.tiles.length; row++) {
                                        for (int column = 0; column < facility.tiles[row].length; column++) {
                                            resetBest();
                                        }
                                    }
                                }
                            }
                            if (changed != 0) {
                                state2.mapView.resetBest();
                            }
                            for (int i = 0; i < guestPoolSize; i++) {
                                guestPool[i] = null;
                            }
                            // vars[37] cycles 0..19, so only one arrival is routed every 20 ticks.
                            // An arrival with no destination stays at the head and is retried.
                            state2.saves.ints[37] = (state2.saves.ints[37] + 1) % 20;
                            if (state2.arrivals.size > 0 && state2.saves.ints[37] == 0) {
                                BattleUnit unit = (BattleUnit) state2.arrivals.items[0];
                                Unit2 destination = unit.buildRoute();
                                if (destination != null) {
                                    unit.setState(0);
                                    unit.clearCommands();
                                    unit.halt();
                                    Tile fixture = destination.tile;
                                    unit.queueWalk(0, fixture.x, fixture.y, 0, -1);
                                    unit.targetFacility = destination;
                                    unit.progress = 0;
                                    state2.arrivals.removeAt(0);
                                }
                            }
                            tickEffects();
                        }
                        state2.flushScene();
                    } else if (mode == 1 && this.buildProgress > 0) {
                        this.buildProgress--;
                    }
                    result = true;
                    // Input is handled only on step 0 and when not paused.
                    if (step == 0 && !paused) {
                        result = handleInput();
                    }
                    int removedCount = 0;
                    try {
                        // Only facilities marked pendingRemoval are removed. The whole list is
                        // cleared afterwards even if removal threw, and the layout is rebuilt only
                        // when something was removed.
                        for (int i = state2.map.removed.size - 1; i >= 0; i--) {
                            Unit2 facility = (Unit2) state2.map.removed.items[i];
                            if (facility.pendingRemoval) {
                                facility.destroy();
                                removedCount++;
                            }
                        }
                        if (removedCount > 0) {
                            state2.map.rebuild();
                        }
                    } catch (Exception e) {}
                    if (state2.map.removed.size > 0) {
                        state2.map.removed.clear();
                    }
                }
            }
        }
        return result;
    }

    private void applySlot(int state) {
        if (activePopup == -1) {
            int[] keys = SOFT_KEYS[state];
            if (keys != null) {
                int left = keys[0];
                int right = keys[1];
                // The left key becomes label 9 only when the selected catalog entry is movable and
                // the state is 1, 2 with nothing being moved, or 4 with a type selected. In state
                // 2 the right key becomes label 16 while something is being moved.
                int leftKey = (state == 1 || state == 2 && blockHeight == -1 || state == 4 && selectedIndex4 != -1) && state2.buildings[selectedIndex4].isFixed() ? 9 : left;
                int rightKey = state == 2 && blockHeight != -1 ? 16 : right;
                setStatus(ArrayUtil.labels[leftKey], ArrayUtil.labels[rightKey]);
            }
        }
    }

    private void buildPathGrids(Tile fixture) {
        Grid grid = state2.map;
        int columns = grid.width;
        int rows = grid.height;
        // The grids are reallocated only when the grid size changes and are otherwise reused. Each
        // is indexed [row][column].
        if (walkable == null || walkable.length != rows || walkable[0].length != columns) {
            int[] dims = {rows, columns};
            walkable = (boolean[][]) Array.newInstance(boolean.class, dims);
        }
        if (costGrid == null || costGrid.length != rows || costGrid[0].length != columns) {
            int[] dims = {rows, columns};
            costGrid = (int[][]) Array.newInstance(int.class, dims);
        }
        for (int row = 0; row < walkable.length; row++) {
            for (int column = 0; column < walkable[row].length; column++) {
                costGrid[row][column] = checkPlacement(selectedIndex4, column, row, fixture);
                // A cell is placeable only when its placement code is 0. The loose grid uses the
                // loose check with its last argument true.
                walkable[row][column] = costGrid[row][column] == 0;
            }
        }
        if (visited == null || visited.length != rows || visited[0].length != columns) {
            int[] dims = {rows, columns};
            visited = (boolean[][]) Array.newInstance(boolean.class, dims);
        }
        for (int row = 0; row < visited.length; row++) {
            for (int column = 0; column < visited[row].length; column++) {
                visited[row][column] = checkPlacementDetailed(selectedIndex4, column, row, fixture, true) == 0;
            }
        }
    }

	/**
	 * 推进游戏时间，并处理随时间发生的事件。
	 * @param passedTime 过去的时间，单位为秒
	 */
	private void advanceTime(int passedTime) {
		// Seconds into the day before the advance. Later checks compare it with the new value to
		// spot marks crossed in this step.
		int balance = ArrayUtil.saves.ints[4];
		// Quarter of the day, 0 to 3, in 21600-second blocks. For example, 50000 s gives 2.
		int stage = ArrayUtil.saves.ints[4] / (24 * 60 * 60 / 4);
		int year = ArrayUtil.saves.ints[1];
		int month = ArrayUtil.saves.ints[2];
		int day = ArrayUtil.saves.ints[3];
		int prevTime = ArrayUtil.timeOfDay();
		int prevHour = ArrayUtil.getDayCounter();
		int hourSinceStart = prevHour / (60 * 60);
		// debugStep records the last section reached, counting up from 10000. Nothing in this
		// method reads it.
		debugStep = 10000;
		ArrayUtil.saves.ints[4] += passedTime;
		debugStep = 10001;
		// Carries overflow upward. A month has 4 days (ints[3] 0..3), a year has 12 months
		// (ints[2] 0..11), and ints[1] is the year. For example, 86000 + 1000 seconds becomes day
		// +1 with 600 seconds left.
		while (ArrayUtil.saves.ints[4] >= 24 * 60 * 60) {
			ArrayUtil.saves.ints[3]++;
			ArrayUtil.saves.ints[4] -= 24 * 60 * 60;
			if (ArrayUtil.saves.ints[3] >= 4) {
				ArrayUtil.saves.ints[3] = 0;
				ArrayUtil.saves.ints[2]++;
				if (ArrayUtil.saves.ints[2] >= 12) {
					ArrayUtil.saves.ints[2] = 0;
					ArrayUtil.saves.ints[1]++;
				}
			}
		}
		int cutoffDays = ArrayUtil.dayStartSeconds(day, balance) / (60 * 60);
		if (ArrayUtil.timeOfDay() / (60 * 60) < cutoffDays) {
			dayChanged = true;
		}
		debugStep = 10002;
		int hour = ArrayUtil.timeOfDay();
		int elapsedDays = ArrayUtil.getDayCounter();
		int elapsedHours = elapsedDays / (60 * 60);
		int elapsedBalance = ArrayUtil.saves.ints[4];
		// Each change starts a countdown: 40 for a new quarter, 80 for a day, 120 for a month, and
		// 160 for every third month. The countdown drops by one this same call, so it starts at
		// 39, 79 and so on. When it reaches 0, the matching table's spawnCursor is rewound.
		if (stage != ArrayUtil.saves.ints[4] / (24 * 60 * 60 / 4)) {
			ArrayUtil.saves.ints[17] = 40;
		}
		if (day != ArrayUtil.saves.ints[3]) {
			ArrayUtil.saves.ints[18] = 80;
		}
		if (month != ArrayUtil.saves.ints[2]) {
			ArrayUtil.saves.ints[19] = 120;
			if (ArrayUtil.saves.ints[2] % 3 == 0) {
				ArrayUtil.saves.ints[20] = 160;
			}
		}
		if (ArrayUtil.saves.ints[17] > 0) {
			ArrayUtil.saves.ints[17]--;
			if (ArrayUtil.saves.ints[17] <= 0) {
				ArrayUtil.spawnCursor[2] = 0;
			}
		}
		if (ArrayUtil.saves.ints[18] > 0) {
			ArrayUtil.saves.ints[18]--;
			if (ArrayUtil.saves.ints[18] <= 0) {
				ArrayUtil.spawnCursor[3] = 0;
			}
		}
		if (ArrayUtil.saves.ints[19] > 0) {
			ArrayUtil.saves.ints[19]--;
			if (ArrayUtil.saves.ints[19] <= 0) {
				ArrayUtil.spawnCursor[4] = 0;
			}
		}
		if (ArrayUtil.saves.ints[20] > 0) {
			ArrayUtil.saves.ints[20]--;
			if (ArrayUtil.saves.ints[20] <= 0) {
				ArrayUtil.spawnCursor[5] = 0;
			}
		}
		// 季节变化时更换背景图
		debugStep = 10003;
		if (month != ArrayUtil.saves.ints[2]) {
			if (ArrayUtil.currentImage != ArrayUtil.seasonOf(ArrayUtil.saves.ints[2])) {
				if (ArrayUtil.sheets[1] != null) {
					ArrayUtil.sheets[1].release();
				}
				ArrayUtil.sheets[1] = null;
				ArrayUtil.currentImage = ArrayUtil.seasonOf(ArrayUtil.saves.ints[2]);
				ArrayUtil.sheets[1] = new SpriteSheet("img" + ArrayUtil.currentImage + ".inf", null, null, null, null, null, null);
				ArrayUtil.sheets[1].load(SaveStore.read(1, 7));
				resetBest();
			}
		}
		// 资金不足且尚未触发过时，给予一笔临时收入
		if (!ArrayUtil.hasFlag(105)) {
			// Event 105 guards this grant, so it is paid only while that event is absent.
			if (ArrayUtil.saves.longs[0] < 30000) {
				long amount = 100000;
				ArrayUtil.playEvent(105, null, new int[] {(int)amount});
				String s1 = localizeAndJoin("临时收入 <co=000080><0></co>入手了", formatYuan(amount));
				ArrayUtil.showMessage(0, s1);
			}
		}
		debugStep = 10004;
		if (ArrayUtil.saves.ints[26] == 1) {
			// Counts at most one tick per call, even if the step spans several hours.
			if (prevTime / 3600 != hour / 3600) {
				for (int i = 0; i < ArrayUtil.persons.length; i++) {
					ArrayUtil.persons[i].count++;
				}
			}
		}
		debugStep = 10005;
		if (ArrayUtil.isOpenNow() != ArrayUtil.isOpenAt(ArrayUtil.dayStartSeconds(day, balance))) {
			resetBest();
			animFrame = 0;
			ArrayUtil.map.refresh();
		}
		debugStep = 10006;
		if (month != ArrayUtil.saves.ints[2]) {
			ObjectList units = ArrayUtil.map.units;
			for (int i = 0; i < units.size; i++) {
				Unit2 unit = (Unit2) units.items[i];
				if (unit.hasFlag(32768)) {
					unit.recalculateStat(true);
					ArrayUtil.map.register(unit);
				}
			}
		}
		// Every "prev < T <= now" test fires only in the call that crosses mark T. If the day
		// wrapped in that call, the test is skipped.
		if (prevTime < 45 * 60 && 45 * 60 <= hour) {
			for (int i = 0; i < ArrayUtil.map.layers[48].size; i++) {
				((Unit2)ArrayUtil.map.layers[48].items[i]).clearScatter();
			}
		}
		if (prevTime < 60 * 60 && 60 * 60 <= hour) {
			for (int i = 0; i < ArrayUtil.map.layers[48].size; i++) {
				((Unit2)ArrayUtil.map.layers[48].items[i]).activate(false);
			}
		}
		// 优先让画面内的单位做出反应，否则随机挑选一成
		if (hourSinceStart < 70 && 70 <= elapsedHours) {
			// the open hours are over: the open phase is done and the shop closes
			ArrayUtil.phaseDone = true;
			ObjectList a = new ObjectList();
			ObjectList b = new ObjectList();
			// Turns unit positions into view coordinates. The view starts 24 px down, so the y
			// bounds run from 24 to viewHeight + 24.
			int offX = 0 - scrollX;
			int offY = 24 - scrollY;
			for (int i = 0; i < ArrayUtil.unitLists[0].size; i++) {
				BattleUnit unit = (BattleUnit)ArrayUtil.unitLists[0].items[i];
				if (unit.aggroX == -1) {
					int kind = unit.kind;
					if (unit.mode == 0) {
						if (kind == 0 ||
							kind == 2 ||
							kind == 7 ||
							kind == 3) {
							if (unit.canAct()) {
								a.add(unit);
								int x = (int)unit.posX + offX - 10;
								int y = (int)unit.posY + offY - 40;
								if (x + 20 >= 0 &&
									24 <= y + 20 &&
									viewWidth + 0 >= x &&
									viewHeight + 24 >= y) {
									b.add(unit);
								}
							}
						}
					}
				}
			}
			// Visible idle units take priority, and one of them is chosen. Otherwise 10% of all
			// idle units react, at least one. For example, 25 units gives 2 and 5 gives 1.
			// removeAt keeps a unit from being picked twice.
			if (b.size > 0) {
				BattleUnit unit = (BattleUnit)b.items[ArrayUtil.random(b.size)];
				unit.showBalloon(57, 40);
			} else if (a.size > 0) {
				int n = ArrayUtil.max(a.size * 10 / 100, 1);
				for (int i = 0; i < n; i++) {
					int k = ArrayUtil.random(a.size);
					BattleUnit unit = (BattleUnit)a.items[k];
					unit.showBalloon(57, 40);
					a.removeAt(k);
				}
			}
		}
		if (prevTime < 11 * 60 * 60 && 11 * 60 * 60 <= hour) {
			spawnRandomItems();
		}
		if (ArrayUtil.saves.ints[82] != -1) {
			if (prevTime < 16 * 60 * 60 && 16 * 60 * 60 <= hour) {
				int activePlayers = 0;
				for (int i = 0; i < ArrayUtil.persons.length; i++) {
					if (ArrayUtil.persons[i].state == 1) {
						activePlayers++;
					}
				}
				if (activePlayers > 0) {
					ArrayUtil.saves.ints[82]++;
					// Counts 16:00 passes that had an active contestant. The fourth such pass
					// unlocks 253, and -1 then turns this counter off.
					if (ArrayUtil.saves.ints[82] > 3) {
						ArrayUtil.setFlag(253);
						ArrayUtil.saves.ints[82] = -1;
					}
				}
			}
		}
		debugStep = 10007;
		if (month != ArrayUtil.saves.ints[2]) {
			for (int k = 0; k < ArrayUtil.tallies[0].length; k++) {
				for (int i = 0; i < ArrayUtil.tallies[0][k].length; i++) {
					ArrayUtil.tallies[0][k][i] = 0;
				}
			}
			ArrayUtil.saves.ints[15]++;
		}
		// Tallies reset per month in [0], per season in [1] and per year in [2].
		if (ArrayUtil.seasonOf(month) != ArrayUtil.seasonOf(ArrayUtil.saves.ints[2])) {
			for (int k = 0; k < ArrayUtil.tallies[1].length; k++) {
				for (int i = 0; i < ArrayUtil.tallies[1][k].length; i++) {
					ArrayUtil.tallies[1][k][i] = 0;
				}
			}
		}
		debugStep = 10008;
		if (year != ArrayUtil.saves.ints[1]) {
			for (int k = 0; k < ArrayUtil.tallies[2].length; k++) {
				for (int i = 0; i < ArrayUtil.tallies[2][k].length; i++) {
					ArrayUtil.tallies[2][k][i] = 0;
				}
			}
		}
		debugStep = 10009;
		if (month != ArrayUtil.saves.ints[2]) {
			if (ArrayUtil.saves.ints[40] != -1) {
				ArrayUtil.saves.ints[38] = ArrayUtil.max(ArrayUtil.saves.ints[38] - 1, 0);
			} else if (ArrayUtil.saves.ints[39] > 0) {
				ArrayUtil.saves.ints[39] = ArrayUtil.max(ArrayUtil.saves.ints[39] - 1, 0);
				int activePlayers = 0;
				for (int i = 0; i < ArrayUtil.persons.length; i++) {
					if (ArrayUtil.persons[i].state == 1) {
						activePlayers++;
					}
				}
				if (ArrayUtil.saves.ints[39] == 0) {
					if (activePlayers > 0) {
						ArrayUtil.log(null, 0, "能参加比赛了");
					}
				}
			}
		}
		debugStep = 10010;
		if (ArrayUtil.saves.ints[74] > 0) {
			if (71 <= elapsedHours || elapsedHours < 11) {
				// 所有外出的单位都回来后才记录
				boolean flag = true;
				for (int i = 0; i < ArrayUtil.unitLists[1].size; i++) {
					BattleUnit unit = (BattleUnit)ArrayUtil.unitLists[1].items[i];
					if (unit.activeOrder != null) {
						flag = false;
					}
				}
				if (flag) {
					// The first record only sets the baseline. After that, each finished run is
					// logged as a win when it beats the stored best, and only wins replace it.
					if (ArrayUtil.saves.ints[75] == 0) {
						ArrayUtil.saves.ints[75] = ArrayUtil.saves.ints[73];
					} else {
						boolean win = ArrayUtil.saves.ints[75] < ArrayUtil.saves.ints[73];
						String value = (win ? "1" : "0") + "\t" + ArrayUtil.saves.ints[74] + "\t" + formatYuan((long)ArrayUtil.saves.ints[73]);
						ArrayUtil.log(null, 6, value);
						if (win) {
							ArrayUtil.saves.ints[75] = ArrayUtil.saves.ints[73];
						}
					}
					ArrayUtil.saves.ints[74] = 0;
					ArrayUtil.saves.ints[73] = 0;
				}
			}
		}
		for (int i = 0; i < ArrayUtil.rewards.size; i++) {
			Reward a = (Reward)ArrayUtil.rewards.items[i];
			if (!a.triggered) {
				if (prevTime < a.time && a.time <= hour) {
					a.triggered = true;
				}
			}
		}
		// 每次只处理第一个到时的项目
		debugStep = 10011;
		// Only the first triggered reward is handled per call. The break also happens when no idle
		// unit is free, so the reward stays queued and is retried next call. It is removed only
		// after it has spawned.
		for (int i = 0; i < ArrayUtil.rewards.size; i++) {
			Reward a = (Reward)ArrayUtil.rewards.items[i];
			if (a.triggered) {
				AnimationData data = pickIdleUnit(1);
				if (data != null) {
					data.frameCount = 20 + ArrayUtil.random(10);
					Person person = ArrayUtil.persons[a.guestIndex];
					BattleUnit unit = ArrayUtil.spawnUnit(1, person.id);
					unit.eventState = 1;
					int[] dest1 = ArrayUtil.tileToScreen(data.frameTimes[0], data.frameTimes[1]);
					// Random sideways shift of -3..3 along the direction perpendicular to facing.
					// The x part is doubled. For example, rate 2 moves x by ±4 and y by ±2.
					int rate = ArrayUtil.random(7) - 3;
					dest1[0] += ArrayUtil.gridOffsets[(data.frameTimes[2] + 1) % 4][0] * rate * 2;
					dest1[1] += ArrayUtil.gridOffsets[(data.frameTimes[2] + 1) % 4][1] * rate * 1;
					unit.warpTo(dest1, data.frameTimes[2]);
					int k = ArrayUtil.randomIndex(data.frameOrder);
					int[] dest2 = data.frameParts[k];
					int[] dest = ArrayUtil.tileToScreen(dest2[0], dest2[1]);
					dest[0] += ArrayUtil.gridOffsets[(dest2[2] + 1) % 4][0] * rate * 2;
					dest[1] += ArrayUtil.gridOffsets[(dest2[2] + 1) % 4][1] * rate * 1;
					// Only taken when both coordinates differ between start and target.
					if (data.frameTimes[0] != dest2[0] && data.frameTimes[1] != dest2[1]) {
						unit.queueWalkTo(dest, data.frameTimes[1] > ArrayUtil.map.width / 2);
					} else {
						unit.queueStep(dest);
					}
					unit.queueHold2();
					ArrayUtil.rewards.removeAt(i);
				}
				break;
			}
		}
		debugStep = 10012;
		if (month != ArrayUtil.saves.ints[2]) {
			if ((ArrayUtil.saves.ints[7] & 1) != 0) {
				ObjectList availables = new ObjectList();
				ObjectList resets = new ObjectList();
				debugStep = 10013;
				for (int i = 0; i < ArrayUtil.missions.length; i++) {
					Mission mission = ArrayUtil.missions[i];
					if (mission.hasFlag(16)) {
						if (mission.phase != 0) {
							if (mission.params[2] != 0) {
								mission.waitCount++;
								// Once waitCount reaches params[2] with stock still left, missions
								// without flag 64 lose that stock and skip restocking this month.
								if (mission.params[2] > 0 && mission.waitCount == mission.params[2]) {
									if (mission.progress > 0) {
										if (!mission.hasFlag(64)) {
											mission.progress = 0;
											continue;
										}
									}
								}
								if (mission.hasFlag(128)) {
									resets.add(new Integer(i));
								} else {
									availables.add(new Integer(i));
								}
							}
						}
					}
				}
				debugStep = 10014;
				for (int i = 0; i < availables.size; i++) {
					boolean available = false;
					try {
						Mission mission = ArrayUtil.missions[((Integer)availables.items[i]).intValue()];
						// When ints[32] is 2, min becomes 2 and upper drops by one. For example,
						// params[0]=3 gives upper 5, then 4, with min 2.
						int upper = mission.params[0] + ArrayUtil.saves.ints[32];
						available = true;
						if (mission.params[4] > 0) {
							int value = mission.ticks + mission.progress;
							if (value >= mission.params[4]) {
								available = false;
							}
						}
						if (available) {
							int days = mission.params[1];
							if (mission.hasFlag(512)) {
								days += mission.ticks;
							}
							if (mission.waitCount > days) {
								if (mission.progress == 0) {
									if (mission.hasFlag(64)) {
										mission.progress = mission.params[0];
									} else {
										int rate = mission.params[3];
										int chance = 0;
										// params[3] picks the restock chance: 0 gives 100%, 1
										// gives 30%, 2 gives 10%. Any other value never restocks.
										if (rate == 0) {
											chance = 100;
										} else if (rate == 1) {
											chance = 30;
										} else if (rate == 2) {
											chance = 10;
										}
										if (ArrayUtil.random(100) < chance) {
											int min = 1;
											if (ArrayUtil.saves.ints[32] == 2) {
												min = 2;
												upper--;
											}
											mission.progress = ArrayUtil.random(upper) + min;
										}
									}
									if (mission.progress > 0) {
										mission.waitCount = 0;
										if (mission.hasFlag(2)) {
											String s1 = localizeAndJoin("<co=000080><0></co>到货了", mission.name);
											ArrayUtil.log(null, 7, s1);
										}
									}
								}
							}
						}
					} catch (Exception ex) {
					}
				}
				ObjectList buries = new ObjectList();
				for (int i = 0; i < ArrayUtil.missions.length; i++) {
					Mission mission = ArrayUtil.missions[i];
					if (mission.progress <= 0) {
						if (mission.params[5] > 0) {
							int unique = mission.params[5];
							// The idle threshold drops by one at 30 sales and by one more at 60.
							// For example, params[5]=3 with 65 sales gives 1.
							if (mission.ticks >= 30) {
								unique--;
							}
							if (mission.ticks >= 60) {
								unique--;
							}
							if (mission.phase == 1 && mission.hasFlag(16)) {
								if (!mission.hasFlag(64)) {
									if (mission.idleCount >= unique) {
										buries.add(mission);
									}
								}
							}
						}
					}
				}
				if (buries.size > 0) {
					// At most one qualifying mission is restocked per month.
					Mission mission = (Mission)buries.items[ArrayUtil.random(buries.size)];
					int upper = mission.params[0];
					upper += ArrayUtil.saves.ints[32];
					int min = 1;
					if (ArrayUtil.saves.ints[32] == 2) {
						min = 2;
						upper--;
					}
					mission.progress = min + ArrayUtil.random(upper);
				}
				debugStep = 10015;
				ObjectList b = new ObjectList();
				for (int i = 0; i < availables.size; i++) {
					Mission mission = ArrayUtil.missions[((Integer)availables.items[i]).intValue()];
					if (mission.progress <= 0) {
						if (mission.kind == 2) {
							if (!mission.hasFlag(64)) {
								if (mission.waitCount >= mission.params[1] + 1) {
									b.add(availables.items[i]);
								}
							}
						}
					}
				}
				debugStep = 10016;
				if (b.size > 0) {
					// 打乱顺序后按等待时间从长到短排序，取前两个
					int[] orders = ArrayUtil.toIntArray(b);
					for (int i = 0; i < orders.length; i++) {
						int k = ArrayUtil.random(orders.length);
						if (i != k) {
							int tmp = orders[k];
							orders[k] = orders[i];
							orders[i] = tmp;
						}
					}
					for (int i = 0; i < orders.length - 1; i++) {
						for (int j = orders.length - 1; j > i; j--) {
							if (ArrayUtil.missions[orders[j - 1]].waitCount < ArrayUtil.missions[orders[j]].waitCount) {
								int k = orders[j];
								orders[j] = orders[j - 1];
								orders[j - 1] = k;
							}
						}
					}
					int k = 2;
					for (int i = 0; i < k; i++) {
						if (i < orders.length) {
							ArrayUtil.missions[orders[i]].progress = 2;
							ArrayUtil.missions[orders[i]].waitCount = 0;
						}
					}
				}
				debugStep = 10017;
				ObjectList c = null;
				if (resets.size > 0) {
					// Up to 100 rounds, with entries piling up in c across rounds. The loop stops
					// once c has two entries, or its first entry rolled 2 or more. The same
					// mission can appear more than once.
					for (int k = 0; k < 100; k++) {
						for (int i = 0; i < resets.size; i++) {
							Mission mission = ArrayUtil.missions[((Integer)resets.items[i]).intValue()];
							int upper = mission.params[0];
							upper += ArrayUtil.saves.ints[32];
							if (mission.waitCount > mission.params[1]) {
								if (mission.progress == 0) {
									int rate = mission.params[3];
									int chance = 0;
									if (rate == 0) {
										chance = 100;
									} else if (rate == 1) {
										chance = 30;
									} else if (rate == 2) {
										chance = 10;
									}
									if (ArrayUtil.random(100) < chance) {
										int min = 1;
										if (ArrayUtil.saves.ints[32] == 2) {
											min = 2;
											upper--;
										}
										int value = min + ArrayUtil.random(upper);
										if (c == null) {
											c = new ObjectList();
										}
										c.add(new int[] {mission.id, value});
									}
								}
							}
						}
						if (c != null) {
							// c is non-null only after an add, so items[0] exists here.
							if (c.size >= 2 || ((int[])c.items[0])[1] >= 2) {
								break;
							}
						}
					}
				}
				debugStep = 10018;
				if (c != null) {
					int remain = 2;
					// Keeps 2 entries, 3 if there are 4 or more, or 4 if there are 7 or more.
					if (c.size >= 7) {
						remain = 4;
					} else if (c.size >= 4) {
						remain = 3;
					}
					int remove = ArrayUtil.min(remain, c.size);
					// i never changes. Random entries are dropped until c.size equals remove. For
					// example, 5 entries with remain 3 drops 2.
					for (int i = remove; i < c.size; ) {
						int k = ArrayUtil.random(c.size);
						c.removeAt(k);
					}
					for (int i = 0; i < c.size; i++) {
						int[] data = (int[])c.items[i];
						Mission mission = ArrayUtil.missions[data[0]];
						// For duplicate missions, the later entry's stock wins.
						mission.progress = data[1];
						if (mission.progress > 0) {
							mission.waitCount = 0;
						}
					}
				}
				ArrayUtil.log(null, 7, "商品已到货");
				// idleCount counts months with no stock and feeds the threshold check above.
				for (int i = 0; i < ArrayUtil.missions.length; i++) {
					Mission mission = ArrayUtil.missions[i];
					if (mission.phase == 1) {
						if (mission.hasFlag(16)) {
							if (!mission.hasFlag(64)) {
								if (mission.progress != 0) {
									mission.idleCount = 0;
								} else {
									mission.idleCount++;
								}
							}
						}
					}
				}
				debugStep = 10019;
			}
		}
		debugStep = 10020;
		if (prevTime < 12 * 60 * 60 + 10 * 60 && 12 * 60 * 60 + 10 * 60 <= hour) {
			// Uses the month from before the advance, as a 1-based number: months 2 and 8.
			if (month + 1 == 8 || month + 1 == 2) {
				ArrayUtil.setFlag(172);
				switchTo(new CookingScreen(58));
			}
		}
		debugStep = 10021;
		if (prevTime < 11 * 60 * 60 + 10 * 60 && 11 * 60 * 60 + 10 * 60 <= hour) {
			if (month + 1 == 8) {
				ArrayUtil.setFlag(199);
			}
		}
		debugStep = 10022;
		if (ArrayUtil.hasFlag(64)) {
			for (int i = 0; i < ArrayUtil.events.length; i++) {
				Event a = ArrayUtil.events[i];
				if (a.phase == 3) {
					if (a.intervalDays != -1) {
						if (a.maxRuns == -1 || a.count < a.maxRuns) {
							a.elapsed += passedTime;
							// The threshold equals intervalDays × 86400 seconds. For example, 3
							// days gives 259200.
							if (a.elapsed >= a.intervalDays * 24 * 60 * 60 * 4 / 4) {
								a.phase = 0;
								ArrayUtil.log(new int[] {16, a.id}, 2, null);
								a.count++;
							}
						}
					}
				}
			}
			debugStep = 10023;
			for (int i = 0; i < ArrayUtil.events.length; i++) {
				Event a = ArrayUtil.events[i];
				if (a.phase == 2) {
					// Progress is capped at duration.
					a.progress = ArrayUtil.min(a.progress + passedTime, a.duration);
					if (a.progress >= a.duration) {
						// 条件不满足时推迟完成
						if (a.area == -1 && (ArrayUtil.isOpenNow() || ArrayUtil.unitLists[1].size > 0)) {
							a.progress = a.duration - 1;
						}
						if (a.progress >= a.duration) {
							a.setPhase(5);
							String s1 = localizeAndJoin("『<co=008000><0></co>』完成", a.title);
							ArrayUtil.showMessage(2, s1);
							String name = null;
							int[] nodes = ArrayUtil.lookupPair(a.sceneId, 18);
							if (nodes != null) {
								nodes[2] += ArrayUtil.random(2);
								name = String.valueOf(ArrayUtil.lookupEntry(nodes[1], nodes[2]).id);
							}
							// For host type 1, the name comes from the first chef in training
							// (state 2) instead of the looked-up one; the chef comes back a level up.
							if (a.hostType == 1) {
								for (int k = 0; k < ArrayUtil.staff.size; k++) {
									Person person = (Person)ArrayUtil.staff.items[k];
									if (person.state == 2) {
										name = person.title;
										person.setState(1);
										person.step++;
										CookingScreen levelUp = new CookingScreen(53);
										levelUp.chef = person;
										switchTo(levelUp);
										break;
									}
								}
							}
							if (a.area == -1) {
								ArrayUtil.saves.ints[9] = 3;
								RecordData b = new RecordData(ArrayUtil.findQuest(a.sceneId).id, 0, 50, -1, ArrayUtil.saves.ints[9], name, null);
								ArrayUtil.eventQueue.add(b);
							} else {
								ArrayUtil.saves.ints[9] = 3;
								ArrayUtil.runActions(ArrayUtil.findQuest(a.sceneId).results, true, name, null, 0);
							}
						}
					}
				}
			}

			debugStep = 10024;
		}
		debugStep = 10025;
		// 扣除维持费
		if (ArrayUtil.saves.ints[3] == 0) {
			if (balance < 7 * 60 * 60 && 7 * 60 * 60 <= elapsedBalance) {
				int totalStock = 0;
				for (int i = 0; i < ArrayUtil.buildings.length; i++) {
					if (ArrayUtil.buildings[i] != null && ArrayUtil.buildings[i].upkeep != 0) {
						totalStock += ArrayUtil.buildings[i].upkeep * ArrayUtil.map.layers[i].size;
					}
				}
				int totalGuests = 0;
				for (int i = 0; i < ArrayUtil.staff.size; i++) {
					Person person = (Person)ArrayUtil.staff.items[i];
					totalGuests += person.upkeep;
				}
				int total = totalStock + totalGuests;
				if (total > 0) {
					ArrayUtil.log(new int[] {35, -totalStock, 3, -totalGuests, 4}, 0, localizeAndJoin("维持费<0> 被提请了", formatYuan((long)total)));
				}
			}
		}
		debugStep = 10026;
		debugStep = 10027;
		debugStep = 10028;
		debugStep = 10029;
		// 阶段切换
		switch (ArrayUtil.saves.ints[26]) {
			// ints[26] cycles 0 → 1 → 2 → 3 → 0, advancing at most one phase per call.
			case 0: {
				debugStep = 10030;
				// 11:00 is 39600 seconds.
				if (10 * 60 * 60 + 60 * 60 <= elapsedDays) {
					ArrayUtil.saves.ints[26] = 1;
					ArrayUtil.saves.ints[44] = 0;
					ArrayUtil.saves.ints[50] = 0;
					ArrayUtil.saves.ints[51] = 0;
					// Adding 12 keeps the previous month non-negative for month 0. On a season
					// change, 48/49 are moved into 64/65 before they are cleared.
					if (ArrayUtil.seasonOf(ArrayUtil.saves.ints[2]) != ArrayUtil.seasonOf((ArrayUtil.saves.ints[2] - 1 + 12) % 12)) {
						ArrayUtil.saves.ints[64] = ArrayUtil.saves.ints[48];
						ArrayUtil.saves.ints[65] = ArrayUtil.saves.ints[49];
						ArrayUtil.saves.ints[48] = 0;
						ArrayUtil.saves.ints[49] = 0;
					}
					for (int i = 0; i < ArrayUtil.menus.length; i++) {
						for (int k = 0; k < ArrayUtil.menus[i].size; k++) {
							Dish dish = (Dish)ArrayUtil.menus[i].items[k];
							dish.container[1] = 0;
							dish.container[0] = 0;
						}
					}
					ArrayUtil.saves.ints[54] = 0;
					ArrayUtil.saves.ints[55] = 0;
					ArrayUtil.setPhase(8);
				}
				debugStep = 10031;
				break;
			}
			case 1: {
				debugStep = 10032;
				if (ArrayUtil.isPhaseDone()) {
					ArrayUtil.saves.ints[26] = 2;
					ArrayUtil.saves.ints[28] = 0;
					if (!ArrayUtil.hasFlag(214)) {
						ArrayUtil.playEvent(214, ArrayUtil.saves.ints[49] + "\t" + formatYuan((long)ArrayUtil.saves.ints[48]), null);
					}
					// Units of kinds other than 1 and 3 are snapped onto their station slot.
					// Rotations 1 and 3 are mirrored.
					for (int i = 0; i < ArrayUtil.unitLists[0].size; i++) {
						BattleUnit unit = (BattleUnit)ArrayUtil.unitLists[0].items[i];
						if (unit.mode == 0) {
							if (unit.actionKind != 1 &&
								unit.actionKind != 3) {
								unit.clearCommands();
								unit.setState(0);
								Unit2 dish = unit.handSprite != null ? unit.handSprite : unit.carriedCard;
								if (dish != null) {
									int[] a = dish.getCellData(1, 1);
									Tile root = dish.tile;
									int r = dish.getLayers();
									boolean mirror = r == 1 || r == 3;
									unit.enqueueFlagged(root.screenX + a[2], root.screenY + a[3], 0, mirror);
									unit.queueCommand(a[0]);
									unit.enqueueSeven(10);
									unit.queueWaitTurns(1);
								}
								unit.update();
							} else {
								if (unit.actor == null) {
									unit.enqueueSeven(10);
									unit.update();
								}
							}
						}
					}
				}
				debugStep = 10033;
				break;
			}
			case 2: {
				debugStep = 10034;
				ArrayUtil.saves.ints[28]++;
				boolean hasPlayers = false;
				for (int i = 0; i < ArrayUtil.unitLists[0].size; i++) {
					BattleUnit unit = (BattleUnit)ArrayUtil.unitLists[0].items[i];
					if (unit.mode != 0) {
						if (!unit.hasFlag(2)) {
							hasPlayers = true;
						}
					}
				}
				if (hasPlayers) {
					int total = ArrayUtil.countActive();
					if (total == 0) {
						for (int i = 0; i < ArrayUtil.unitLists[0].size; i++) {
							BattleUnit unit = (BattleUnit)ArrayUtil.unitLists[0].items[i];
							if (!unit.hasFlag(2)) {
								unit.relocate2();
							}
						}
					}
				}
				debugStep = 10035;
				boolean finished = true;
				// Finished when every unit in units[0] is kind 1. An empty list also counts as
				// finished.
				for (int i = 0; i < ArrayUtil.unitLists[0].size; i++) {
					BattleUnit unit = (BattleUnit)ArrayUtil.unitLists[0].items[i];
					if (unit.actionKind != 1) {
						finished = false;
					}
				}
				debugStep = 10036;
				if (finished) {
					ArrayUtil.saves.ints[28] = 0;
					ArrayUtil.saves.ints[26] = 3;
					ArrayUtil.saves.ints[43] = 0;
					for (int i = 0; i < ArrayUtil.map.queue.length; i++) {
						for (int k = 0; k < ArrayUtil.map.queue[i].length; k++) {
							Unit cell = ArrayUtil.map.queue[i][k];
							for (int j = 0; j < cell.children.size; j++) {
								Entity entity = (Entity)cell.children.items[j];
								// Entities are disposed before the list is cleared.
								entity.destroy();
							}
							cell.children.clear();
						}
					}
					debugStep = 10037;
					ArrayUtil.discards.clear();
					int count = ArrayUtil.unlockedCount();
					if (count > 0) {
						// 按得分从高到低排序，保留前 count 个
						int[] a = new int[ArrayUtil.dishes.size];
						for (int k = 0; k < a.length; k++) {
							a[k] = ((Dish)ArrayUtil.dishes.items[k]).getBonusScore();
						}
						for (int k = 0; k < a.length - 1; k++) {
							for (int i = a.length - 1; i > k; i--) {
								if (a[i - 1] < a[i]) {
									ArrayUtil.swap(a, i - 1, i);
									ArrayUtil.swap(ArrayUtil.dishes, i - 1, i);
								}
							}
						}
						for (int k = 0; k < count; k++) {
							if (k < ArrayUtil.dishes.size) {
								Dish dish = (Dish)ArrayUtil.dishes.items[k];
								ArrayUtil.discards.add(dish);
							}
						}
					}
					ArrayUtil.dishes.clear();
					debugStep = 10038;
					ArrayUtil.map.refresh();
					resetBest();
					ArrayUtil.setPhase(9);
				}
				debugStep = 10039;
				break;
			}
			case 3: {
				debugStep = 10040;
				// Compares prevHour with the new value, so it triggers only on crossing 10:30
				// (37800 s).
				if (prevHour < 10 * 60 * 60 + 30 * 60 && 10 * 60 * 60 + 30 * 60 <= elapsedDays) {
					ArrayUtil.saves.ints[26] = 0;
					ArrayUtil.map.refresh();
					resetBest();
				}
				debugStep = 10041;
				break;
			}
			default:
				break;
		}
		debugStep = 10042;
		// Empty cells reset on a new day or when the step crosses noon.
		if (day != ArrayUtil.saves.ints[3] || (balance < 12 * 60 * 60 && 12 * 60 * 60 <= ArrayUtil.saves.ints[4])) {
			resetEmptyCells();
		}
		if (ArrayUtil.isDaytime()) {
			// Moves by one per call within 0..40, so a full swing takes 40 calls.
			ArrayUtil.saves.ints[35] = ArrayUtil.clamp(ArrayUtil.saves.ints[35] + 1, 0, 40);
		} else {
			ArrayUtil.saves.ints[35] = ArrayUtil.clamp(ArrayUtil.saves.ints[35] - 1, 0, 40);
		}
		debugStep = 10043;
	}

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
        Grid grid = state2.map;
        int right = grid.areaLeft + grid.areaWidth;
        int bottom = grid.areaTop + grid.areaHeight;
        state2.saves.ints[5] = ArrayUtil.clamp(x, grid.areaLeft, right - 6);
        state2.saves.ints[6] = ArrayUtil.clamp(y, grid.areaTop, bottom - 6);
        this.scrollX = ArrayUtil.clamp(state2.saves.ints[5] - (getPercentA() / 2), grid.areaLeft, right - getPercentA());
        int top = ArrayUtil.max((state2.saves.ints[6] - (getPercentB() / 2)), grid.areaTop);
        this.scrollY = ArrayUtil.min(top, bottom - getPercentB());
    }

    private void beginPlacement(int index) {
        dayCount = 1;
        fadeValue = 0;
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
        int[] coords = state2.map.toGrid(state2.saves.ints[5], state2.saves.ints[6]);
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
            int n = state2.map.width;
            int n2 = state2.map.height;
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
                        Tile tile = state2.map.tiles[y][x];
                        if (tile.getKind() == 11 || tile.baseId == 11) {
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
                        int tileFix = state2.map.tiles[y][x].baseId;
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
                this.burnedGrid = new boolean[state2.map.height][state2.map.width];
            }
            ArrayUtil.fill(this.burnedGrid, false);
            for (int y = state2.map.top; y <= state2.map.maxY; ++y) {
                for (int x = state2.map.left; x <= state2.map.maxX; ++x) {
                    int bid = -1;
                    int rot = -1;
                    if (this.actionGrid[y][x] == -1) {
                        bid = state2.map.tiles[y][x].getKind();
                        rot = state2.map.tiles[y][x].getDirection();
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
                    if (bid == -1 || state2.buildings[bid].category != 3) continue;
                    // Walk each direction of the piece until another category-3 piece or a marked cell is met
                    int[] xo = ArrayUtil.linkOffsets[rot];
                    for (int xi = 0; xi < xo.length; xi += 2) {
                        int x2 = x;
                        int y2 = y;
                        while (true) {
                            x2 += xo[xi + 0];
                            y2 += xo[xi + 1];
                            int bid2 = -1;
                            if (this.actionGrid[y2][x2] == -1) {
                                bid2 = state2.map.tiles[y2][x2].getKind();
                            } else if (this.actionGrid[y2][x2] >= 0) {
                                bid2 = this.actionGrid[y2][x2] / 100;
                            }
                            if (bid2 != -1 && state2.buildings[bid2].category == 3 || this.burnedGrid[y2][x2]) {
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
                    if (!state2.map.isInside(x, y) || (card = state2.map.tiles[y][x].getFacility()) == null || !card.type.isFixed() || this.actionGrid[y][x] == -1 || card.getWidth() * card.getHeight() <= 1)
                        continue;
                    for (int yi = 0; yi < card.tiles.length; ++yi) {
                        for (int xi = 0; xi < card.tiles[yi].length; ++xi) {
                            Tile tile2 = card.tiles[yi][xi];
                            if (this.actionGrid[tile2.y][tile2.x] != -1 || this.fixGrid[tile2.y][tile2.x] != -1)
                                continue;
                            // -99 marks the extra cells of a multi-cell movable facility whose
                            // anchor has a pending action. Being neither -1 nor 0 or more, it is
                            // skipped by the building lookups above, which leave bid at -1.
                            this.actionGrid[tile2.y][tile2.x] = -99;
                            if (this.burnedGrid[tile2.y][tile2.x]) {
                                this.fixGrid[tile2.y][tile2.x] = 11;
                                continue;
                            }
                            this.fixGrid[tile2.y][tile2.x] = 10;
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
        for (int i = 0; i < state2.map.animations.length; ++i) {
            data = state2.map.animations[i];
            if (data.frameCount > 0) continue;
            this.candidates[n++] = data;
        }
        if (n == 0) {
            data = null;
        } else {
            AnimationData[] dataArray = this.candidates;
            for (int i = 0; i < n - 1; ++i) {
                int j = n - 1;
                while (j > i) {
                    if (dataArray[j - 1].loopStart > dataArray[j].loopStart) {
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
        Grid grid = state2.map;
        int right = grid.areaLeft + grid.areaWidth;
        int bottom = grid.areaTop + grid.areaHeight;
        this.scrollX = ArrayUtil.clamp(x, grid.areaLeft, right - this.getPercentA());
        int top = ArrayUtil.max(y, grid.areaTop);
        this.scrollY = ArrayUtil.min(top, bottom - this.getPercentB());
        state2.saves.ints[5] = this.scrollX + (this.getPercentA() / 2);
        state2.saves.ints[6] = this.scrollY + (this.getPercentB() / 2);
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
            int n = state2.saves.ints[5];
            int n2 = state2.saves.ints[6];
            if (moveCursor()) {
                int index = 0;
                BattleUnit hitUnit;
                while (true) {
                    if (index >= state2.units.size) {
                        hitUnit = null;
                        break;
                    }
                    hitUnit = (BattleUnit) state2.units.items[index];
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
                for (int i4 = 0; i4 < state2.units.size; ++i4) {
                    BattleUnit unit = (BattleUnit) state2.units.items[i4];
                    if (unit.mode != 1 || !unit.done || !unit.canAct()) continue;
                    int[] dataArray = unit.pathTable[0];
                    boolean hit = Rects.overlaps(n, n2, dataArray[5] - unit.dataCount - 7, dataArray[6] - unit.attackRange - 25, 15, 25);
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
                            position = currentSeat.tile.getOffset(currentSeat.kind);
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
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                if (activeUnit2 != null) {
                    if (actionActive) {
                        CookingScreen dialog = new CookingScreen(35);
                        dialog.building = activeUnit2;
                        dialog.chef = activeUnit2.getType();
                        switchTo(dialog);
                        return handled;
                    }
                    this.selectUnit(activeUnit2);
                    return handled;
                }
                if (currentSeat != null) {
                    CookingScreen dialog = new CookingScreen(25);
                    dialog.choices3 = new ObjectList();
                    dialog.choices3.add(currentSeat.data);
                    dialog.entity = currentSeat;
                    switchTo(dialog);
                    return handled;
                }
                Tile tile = this.getCellAtCursor();
                if (tile != null && tile.isSelectable()) {
                    CookingScreen dialog = new CookingScreen(22);
                    dialog.activeRecipe = tile;
                    return switchTo(dialog);
                }
            }
        } else if (mode == 1) {
            this.moveCursor();
            Tile tile = this.getCellAtCursor();
            if (tile == null || buildProgress > 0 && (tile.x != barWidth || tile.y != blockWidth)) {
                buildProgress = 0;
            }
            this.updateSelection();
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && tile != null) {
                Building dataSub = state2.buildings[selectedIndex4];
                if (this.walkable[tile.y][tile.x]) {
                    if (dataSub.price <= state2.saves.longs[0]) {
                        Sound.getInstance().playEffect(100);
                        state2.spend(new int[][] {{0, dataSub.price}});
                        Sound.getInstance().playEffect(6);
                        int dx = dataSub.getWidth(facing);
                        int dy = dataSub.getHeight(facing);
                        // The footprint extends left and up from the cursor. The cursor cell is
                        // its bottom-right corner, so a 2 wide by 3 high building at column 10,
                        // row 8 covers columns 9-10 and rows 6-8.
                        for (int yi = 0; yi < dy; ++yi) {
                            for (int xi = 0; xi < dx; ++xi) {
                                int x = tile.x - xi;
                                int y = tile.y - yi;
                                Tile dataSub2 = state2.map.tiles[y][x];
                                // Footprint cells that carry flag 4 or are kind 1 and are not
                                // connected are reset through set(..., 0) before the new building
                                // goes down.
                                if ((dataSub2.hasFlag(4) || dataSub2.getKind() == 1) && !dataSub2.isConnected(dataSub2.getKind()))
                                    dataSub2.set(dataSub2.getKind(), dataSub2.getDirection(), 0);
                            }
                        }
                        if (dataSub.hasFlag(32)) {
                            // Buildings with flag 32 draw from a stock that never drops below 0.
                            // Placement mode ends once that stock is used up, and otherwise it
                            // continues with the same building and facing.
                            state2.buildings[selectedIndex4].count = ArrayUtil.max(state2.buildings[selectedIndex4].count - 1, 0);
                        }
                        state2.map.place(selectedIndex4, tile.x, tile.y, false, this.facing);
                        if (!state2.buildings[selectedIndex4].hasFlag(32) || state2.buildings[selectedIndex4].count > 0) {
                            this.startMove(selectedIndex4, false, null, this.facing);
                        } else {
                            Sound.getInstance().playEffect(100);
                            this.setState(0);
                        }
                        // The last placed cell is remembered here. buildProgress is cleared once
                        // the cursor leaves it.
                        barWidth = tile.x;
                        blockWidth = tile.y;
                        buildProgress = 40;
                        resetStageFlag();
                        checkTriggers();
                        state2.map.invalidate();
                    } else {
                        return switchTo(CookingScreen.create("\u8d44\u91d1\u4e0d\u8db3"));
                    }
                } else {
                    // costGrid holds the reason code for a non-walkable cell, and errorMessage
                    // turns it into text.
                    return switchTo(CookingScreen.create(errorMessage(costGrid[tile.y][tile.x])));
                }
            } else if (state2.isCommand(2)) {
                Sound.getInstance().playEffect(100);
                this.setState(0);
            } else if (state2.isCommand(9)) {
                canSkip = true;
                this.cycleVariant();
            }
        } else if (mode == 3) {
            // While flag 251 is unset and status value 34 is positive, this mode only focuses the
            // fixed tile at row 30, column 19 and ignores other input.
            if (!state2.hasFlag(251) && state2.saves.ints[34] > 0) {
                autoRun = true;
                selectUnit(state2.map.tiles[30][19]);
                return true;
            }
            this.moveCursor();
            int[] coords = state2.map.toGrid(state2.saves.ints[5], state2.saves.ints[6]);
            if (blockHeight != -1 && (hoverX != coords[0] || hoverY != coords[1])
                    && state2.buildings[altIndex].category == 3) {
                this.updateCursorRegion();
                moveCount = -5;
            }
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                // blockHeight and cursorX hold the column and row of the picked-up start cell. -1
                // means no cell has been picked yet.
                if (blockHeight != -1) {
                    Sound.getInstance().playEffect(7);
                    // Map updates are off while the tile actions are applied, then switched back
                    // on before routes and seats are rebuilt, so the rebuild runs once over the
                    // final layout.
                    state2.map.updatesEnabled = false;
                    this.applyTileActions();
                    state2.map.updatesEnabled = true;
                    state2.map.updateRoutes();
                    state2.map.updateSeats();
                    this.resetBest();
                    this.refreshMap();
                    this.resetStageFlag();
                } else {
                    Tile tile = this.getCellAtCursor();
                    if (tile != null && this.walkable[tile.y][tile.x]) {
                        if (tile.hasFlag(128)) {
                            altIndex = tile.getKind();
                            blockHeight = tile.x;
                            cursorX = tile.y;
                            if (state2.buildings[altIndex].category == 3) {
                                this.updateCursorRegion();
                            }
                        } else {
                            Building current = tile.getBuilding();
                            Tile hint = tile.getOrigin();
                            if (tile.hasFlag(32)) {
                                int bid = tile.getKind();
                                // Removing a flag-32 building returns one unit to its stock.
                                state2.buildings[bid].count++;
                            }
                            if (current.typeId == 43) {
                                currentDish = tile;
                                // The origin tile is the bottom-right cell, so subtracting span -
                                // 1 gives the left column and top row. For example, origin column
                                // 12 with span 3 gives column 10. The array is {left, top, width,
                                // height}.
                                cachedIds = new int[]{hint.x - (hint.getSpanX() - 1),
                                        hint.y - (hint.getSpanY() - 1), hint.getSpanX(), hint.getSpanY()};
                                // The scroll position is saved before state 6 is entered.
                                this.colOffsets = new int[]{this.scrollX, this.scrollY};
                                this.setState(6);
                            } else {
                                Sound.getInstance().playEffect(7);
                                state2.map.remove(tile, true);
                                this.refreshMap();
                            }
                        }
                    }
                }
                this.checkTriggers();
                state2.map.invalidate();
            } else if (state2.isCommand(2)) {
                this.resetBest();
                Sound.getInstance().playEffect(100);
                this.setState(0);
            }
        } else if (mode == 2) {
            this.moveCursor();
            int[] coords = state2.map.toGrid(state2.saves.ints[5], state2.saves.ints[6]);
            if (blockHeight != -1 && (hoverX != coords[0] || hoverY != coords[1])
                    && state2.buildings[selectedIndex4].category == 3) {
                this.updatePlacementPreview(selectedIndex4, facing);
                moveCount = -5;
            }
            Tile tile = this.getCellAtCursor();
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM)) {
                // The first press anchors the start cell. The second press charges
                // countMatchingCells() and applies the whole area.
                if (blockHeight == -1) {
                    if (tile != null) {
                        blockHeight = tile.x;
                        cursorX = tile.y;
                        this.redraw();
                        if (state2.buildings[selectedIndex4].category == 3) {
                            this.updatePlacementPreview(selectedIndex4, facing);
                        }
                    }
                } else {
                    int cost = this.countMatchingCells();
                    if (cost <= state2.saves.longs[0]) {
                        Sound.getInstance().playEffect(6);
                        state2.spend(new int[][] {{0, cost}});
                        // Seat counts are taken before and after the change, and a popup shows
                        // only when the count grew.
                        int seatsBefore = state2.countSeats();
                        state2.map.updatesEnabled = false;
                        this.applyTileActions();
                        state2.map.updatesEnabled = true;
                        state2.map.updateRoutes();
                        state2.map.updateSeats();
                        this.resetBest();
                        this.startMove(selectedIndex4, false, null, this.facing);
                        resetStageFlag();
                        checkTriggers();
                        state2.map.invalidate();
                        int seatsAfter = state2.countSeats();
                        if (seatsAfter > seatsBefore) {
                            Sound.getInstance().playEffect(100);
                            state2.showMessage(0, localizeWithCount("座席增加了<0>!!", seatsAfter - seatsBefore), 0, 44, 0, 100, false);
                        }
                    } else {
                        return switchTo(CookingScreen.create("资金不足"));
                    }
                }
            } else if (state2.isCommand(2)) {
                this.resetBest();
                Sound.getInstance().playEffect(100);
                this.setState(0);
            } else if (state2.isCommand(9)) {
                this.cycleVariant();
            } else if (state2.isCommand(16)) {
                this.resetBest();
                Sound.getInstance().playEffect(100);
                // Command 16 drops the anchored start cell without leaving the mode.
                blockHeight = -1;
                cursorX = -1;
                this.redraw();
            }
        } else if (mode == 4) {
            this.moveCursor();
            if (selectedIndex4 != -1 && !canSkip) {
                Tile tile = this.getCellAtCursor();
                boolean flag = targetX != tile.x || pendingCount != tile.y || tile.getDirection() != facing;
                if (flag) {
                    this.updateSelection();
                }
            }
            Tile tile = this.getCellAtCursor();
            if (componentInfo.isPressed(InputManager.KEY_CONFIRM) && tile != null) {
                if (selectedIndex4 != -1) {
                    if (walkable[tile.y][tile.x]) {
                        Building bldg = state2.buildings[selectedIndex4];
                        // targetX/pendingCount are the column and row of the facility that was
                        // picked up. Moving it away removes it there and places it here, at a
                        // fixed cost of 5000.
                        Unit2 target = state2.map.tiles[pendingCount][targetX].getFacility();
                        if (tile.x != targetX || tile.y != pendingCount) {
                            // Garrison and rally point are read before removal and copied onto the
                            // newly placed facility.
                            int building2 = target.garrison;
                            int reward = target.rallyPoint;
                            state2.map.remove(state2.map.tiles[pendingCount][targetX], true);
                            Sound.getInstance().playEffect(6);
                            state2.spend(new int[][] {{0, 5000}});
                            for (int arrived = 0; arrived < bldg.getHeight(facing); ++arrived) {
                                for (int dest = 0; dest < bldg.getWidth(facing); ++dest) {
                                    Tile moved = state2.map.tiles[tile.y - arrived][tile.x - dest];
                                    if ((moved.hasFlag(4) || moved.getKind() == 1) && !moved.isConnected(moved.getKind()))
                                        moved.set(moved.getKind(), moved.getDirection(), 0);
                                }
                            }
                            target = state2.map.place(bldg.typeId, tile.x, tile.y, false, facing).getFacility();
                            target.garrison = building2;
                            target.rallyPoint = reward;
                            this.refreshReachable(null);
                            buildProgress = 40;
                            resetStageFlag();
                            state2.map.invalidate();
                        } else if (tile.getDirection() == facing) {
                            this.refreshReachable(null);
                        } else {
                            int id = target.garrison;
                            int target3 = -1;
                            // For category 4, the kind of the attached unit is kept, so a fresh
                            // unit of that kind can be spawned and seated in slot 1 of the new
                            // facility.
                            if (target.target != null && target.type.category == 4) {
                                target3 = target.target.bank;
                            }
                            // Links stay off while the old facility is removed in place, and are
                            // turned back on before the rotated one is placed.
                            state2.map.linksEnabled = false;
                            state2.map.remove(tile, true);
                            state2.map.linksEnabled = true;
                            for (int building = 0; building < bldg.getHeight(facing); ++building) {
                                for (int i = 0; i < bldg.getWidth(facing); ++i) {
                                    Tile scene = state2.map.tiles[tile.y - building][tile.x - i];
                                    if ((scene.hasFlag(4) || scene.getKind() == 1) && !scene.isConnected(scene.getKind()))
                                        scene.set(scene.getKind(), scene.getDirection(), 0);
                                }
                            }
                            Tile rally = state2.map.place(bldg.typeId, tile.x, tile.y, true, this.facing);
                            target = rally.getFacility();
                            if (target3 != -1) {
                                if (target.target != null) {
                                    state2.removeUnit(target.target);
                                }
                                target.target = null;
                                BattleUnit rallyUnit = state2.spawnUnit(0, target3);
                                int[] rallyData = target.getCellData(1, 0);
                                rallyUnit.carriedCard = target;
                                rallyUnit.actor = target;
                                rallyUnit.setRouteFrame(rallyData[0]);
                                rallyUnit.facing2 = target.type.defaultFacing;
                                rallyUnit.damageTaken = 0;
                                rallyUnit.setState(2);
                                target.target = rallyUnit;
                                if (state2.saves.ints[26] == 3 || state2.saves.ints[26] == 2) {
                                    rallyUnit.flags |= 2;
                                    rallyUnit.setState(1);
                                }
                            }
                            target.garrison = id;
                            this.refreshReachable(null);
                        }
                    }
                } else if (walkable[tile.y][tile.x]) {
                    // Picking up a facility needs 5000 in funds, but nothing is spent until it is
                    // actually moved.
                    long availableBudget = 5000L;
                    if (availableBudget <= state2.saves.longs[0]) {
                        this.refreshReachable(tile);
                    } else {
                        return switchTo(CookingScreen.create("\u8d44\u91d1\u4e0d\u8db3"));
                    }
                }
            } else if (state2.isCommand(2)) {
                Sound.getInstance().playEffect(100);
                this.setState(0);
            } else if (state2.isCommand(9)) {
                canSkip = true;
                this.cycleVariant();
            }
        }
        return true;
    }

    private void cycleVariant() {
        Building building = ArrayUtil.buildings[selectedIndex4];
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
            buildPathGrids(ArrayUtil.map.tiles[pendingCount][targetX]);
        } else {
            buildPathGrids(null);
        }
        moveCount = 0;
    }

    private void drawClock() {
        int seconds = ArrayUtil.timeOfDay();
        // Rounds down to a half hour. For example, 45900 seconds is 765 minutes, which rounds to
        // 750 and shows as 0:30.
        int roundedMinutes = seconds / 60 / 30 * 30;
        int[] stats = ArrayUtil.saves.ints;
        long[] longStats = ArrayUtil.saves.longs;
        int sunPosition = ArrayUtil.getDifficulty() == 2 ? 4 : ArrayUtil.seasonOf(stats[2]);
        // The HUD is redrawn only when a shown value changes or the tier slide is running.
        boolean changed = clockHour != stats[1] || cleanTotal != stats[2] || clockTick != roundedMinutes || shownMoney != longStats[0] || animFrame != Integer.MAX_VALUE || backgroundHandle != sunPosition;
        if (changed) {
            Graphics g = GameView.getInstance().pushTarget(ArrayUtil.canvas);
            ArrayUtil.sprites.draw(g, 0, 0, 1, 0);
            int hcX = 139;
            int rightModeRight = ArrayUtil.headerImage.getWidth() - hcX;
            ArrayUtil.sprites.draw(g, hcX, 0, 1, 1);
            ArrayUtil.sprites.draw(g, rightModeRight + hcX - 3, 0, 1, 2);
            ArrayUtil.drawStretched(g, 142, 0, ArrayUtil.sprites.sprites[1], 3, rightModeRight - 6, -1);
            if (Platform.isCompactLayout()) {
                ArrayUtil.sprites.draw(g, 47, 6, 0, 0);
                // Counters are stored zero-based and shown plus one. Values of 100 or more shift
                // the label to fit three digits.
                ArrayUtil.drawNumber(g, 37, ArrayUtil.saves.ints[1] + 1, 45, 6, 0, 4);
            } else if (ArrayUtil.saves.ints[1] + 1 < 100) {
                ArrayUtil.sprites.draw(g, 26, 6, 0, 0);
                ArrayUtil.drawNumber(g, 37, ArrayUtil.saves.ints[1] + 1, 60, 6, 0, 4);
            } else {
                ArrayUtil.sprites.draw(g, 24, 6, 0, 0);
                ArrayUtil.drawNumber(g, 37, ArrayUtil.saves.ints[1] + 1, 64, 6, 0, 4);
            }
            clockHour = ArrayUtil.saves.ints[1];
            if (Platform.isCompactLayout()) {
                ArrayUtil.sprites.draw(g, 83, 6, 0, 1);
                ArrayUtil.drawNumber(g, 37, ArrayUtil.saves.ints[2] + 1, 81, 6, 0, 4);
            } else {
                ArrayUtil.sprites.draw(g, 65, 6, 0, 1);
                ArrayUtil.drawNumber(g, 37, ArrayUtil.saves.ints[2] + 1, 98, 7, 0, 4);
            }
            cleanTotal = ArrayUtil.saves.ints[2];
            // The sun row switches at 43200 seconds, that is 12 hours.
            int sunRow = (seconds < 60 * 60 * 12) ? 0 : 1;
            ArrayUtil.sprites.draw(g, 99, 4, 12, sunRow);
            int hour = roundedMinutes / 60 % 12;
            int minute = roundedMinutes % 60;
            String pad = minute < 10 ? "0" : "";
            ArrayUtil.drawLabeledValue(g, 38, "", hour, "", 116, 10, 0, 4);
            ArrayUtil.drawLabeledValue(g, 38, pad, minute, "", 137, 10, 0, 4);
            ArrayUtil.iconSheet.draw(g, 117, 10, 38, 10);
            clockTick = roundedMinutes;
            // animFrame at Integer.MAX_VALUE means no slide is running. Otherwise, two tier tiles
            // slide 24 pixels over 15 frames inside a 24 by 21 clip.
            if (animFrame == Integer.MAX_VALUE) {
                int nextTier = ArrayUtil.seasonOf(ArrayUtil.saves.ints[2]);
                if (ArrayUtil.getDifficulty() == 2) {
                    nextTier = 4;
                }
                ArrayUtil.sprites.draw(g, 0, 0, 11, nextTier);
                backgroundHandle = nextTier;
            } else {
                boolean animating = ArrayUtil.getDifficulty() == 2;
                int[] flipCells = this.flipCells;
                if (animating) {
                    flipCells[0] = 4;
                    flipCells[1] = ArrayUtil.seasonOf(ArrayUtil.saves.ints[2]);
                } else {
                    flipCells[0] = ArrayUtil.seasonOf(ArrayUtil.saves.ints[2]);
                    flipCells[1] = 4;
                }
                g.setClip(1, 1, 24, 21);
                animFrame++;
                int offset = Easing.ease(0, 24, 15, animFrame, ANIM_LEN_FAST);
                ArrayUtil.sprites.draw(g, 0, offset - 24, 11, flipCells[0]);
                ArrayUtil.sprites.draw(g, 0, offset, 11, flipCells[1]);
                if (animFrame >= 15) {
                    animFrame = Integer.MAX_VALUE;
                }
                g.resetClip();
                // Set to -1 so that, once the slide ends, the next call sees a mismatch with
                // sunPosition and draws the settled tile, unless sunPosition is itself -1.
                backgroundHandle = -1;
            }
            if (ArrayUtil.saves.longs[0] >= 0) {
                g.setColor(Graphics.rgb(0, 0, 0));
            } else {
                g.setColor(Graphics.rgb(255, 0, 0));
            }
            g.drawText(formatYuan(ArrayUtil.saves.longs[0]), screen.getWidthPercent() - 9, 6, Graphics.rgb(255, 255, 255), 4);
            shownMoney = ArrayUtil.saves.longs[0];
            GameView.getInstance().popTarget(g);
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
        Graphics g = GameView.getInstance().pushTarget(backBuffer);
        int oldW = viewWidth;
        int oldH = viewHeight;
        try {
            viewWidth = getPercentA();
            viewHeight = getPercentB();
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
            GameView.getInstance().popTarget(g);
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
        scale = ArrayUtil.clamp(elapsedMillis / 50.0F, 1, 2);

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

        boolean holdUp = componentInfo.isHeld(KEY_ACTION_UP);
        boolean holdDown = componentInfo.isHeld(KEY_ACTION_DOWN);
        boolean holdLeft = componentInfo.isHeld(KEY_ACTION_LEFT);
        boolean holdRight = componentInfo.isHeld(KEY_ACTION_RIGHT);

        // A held pointer near a view edge scrolls the view like a direction key.
        boolean mouseAtEdge = false;
        // Edge scrolling applies only when no direction key is held. The top band is 48 pixels
        // because the first 24 are covered by the header.
        if (holdUp == false && holdDown == false && holdLeft == false && holdRight == false && (mode == 1 || mode == 2 || mode == 3 || mode == 4) && screen.isPressed(17) && dirty == false && hintActive) {
            int mx = screen.touchX;
            int my = screen.touchY;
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

        int oldX = ArrayUtil.saves.ints[5];
        int oldY = ArrayUtil.saves.ints[6];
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
                    centerPanelAt(ix + ArrayUtil.saves.ints[5], iy + ArrayUtil.saves.ints[6]);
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
                Grid grid = ArrayUtil.map;
                int maxX = grid.areaLeft + grid.areaWidth;
                int maxY = grid.areaTop + grid.areaHeight;
                ArrayUtil.saves.ints[5] = ArrayUtil.clamp(ArrayUtil.saves.ints[5] + stepX, grid.areaLeft, maxX - 6);
                ArrayUtil.saves.ints[6] = ArrayUtil.clamp(ArrayUtil.saves.ints[6] + stepY, grid.areaTop, maxY - 6);
                // The Y bound is applied after the lower bound, so when the grid is shorter than
                // the view, the view aligns to the bottom of the grid.
                scrollX = ArrayUtil.clamp(stepX + scrollX, grid.areaLeft, maxX - getPercentA());
                scrollY = ArrayUtil.max(scrollY + stepY, grid.areaTop);
                scrollY = ArrayUtil.min(scrollY, maxY - getPercentB());
            } else {
                // The first keyboard step after follow mode restarts from the centre of the view
                // rather than from the old cursor position.
                if (followMode) {
                    ArrayUtil.saves.ints[5] = scrollX + getPercentA() / 2;
                    ArrayUtil.saves.ints[6] = scrollY + getPercentB() / 2;
                    followMode = false;
                }
                centerPanelAt(stepX + ArrayUtil.saves.ints[5], stepY + ArrayUtil.saves.ints[6]);
            }
            moveTween.set(0, 0, 0);
        }

        // dirtyCount jumps to 40 on any cursor move and otherwise counts down to 0.
        boolean changed = oldX != ArrayUtil.saves.ints[5] || oldY != ArrayUtil.saves.ints[6];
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
                selectUnit(ArrayUtil.findUnit(cmd[1]));
                commandQueue.removeAt(0);
                break;
            }
            if (type == 0) {
                ArrayUtil.playEvent(cmd[1], ArrayUtil.saves.texts[0], null);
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
        return !ArrayUtil.map.isInside(cell[0], cell[1]) ? null : ArrayUtil.map.tiles[cell[1]][cell[0]];
    }

    // Finds the cell under the cursor, taking the elevation of the neighbouring cells into account.
    private int[] findSnapCell() {
        int cx = ArrayUtil.saves.ints[5];
        int cy = ArrayUtil.saves.ints[6];
        int[] coord = ArrayUtil.map.toGrid(cx, cy);
        int gx = coord[0];
        int gy = coord[1];
        for (int i = 0; i < NEIGHBOR_OFFSETS.length; i++) {
            int nx = NEIGHBOR_OFFSETS[i][0] + gx;
            int ny = NEIGHBOR_OFFSETS[i][1] + gy;
            if (ArrayUtil.map.isInside(nx, ny)) {
                Tile nb = ArrayUtil.map.tiles[ny][nx];
                int[] sc = ArrayUtil.map.toGrid(cx, nb.getElevation() + cy);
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
        if (cursorX == -1) {
            return null;
        }
        // The cursor cell is clamped to the grid, but the anchor is not. The rectangle is
        // inclusive: anchor (2,5) and cursor (4,3) give x 2, y 3, width 3, height 3. The array is
        // shared between calls.
        Tile[][] tiles = ArrayUtil.map.tiles;
        int gxd = blockHeight;
        int gyd = cursorX;
        int[] samp = ArrayUtil.map.toGrid(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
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
                if (actionGrid[y][x] >= 0 && ArrayUtil.map.tiles[y][x].getKind() != selectedIndex4) {
                    total += ArrayUtil.buildings[selectedIndex4].cost;
                }
            }
        }
        return total;
    }

    private void resetStageFlag() {
        if (mode != 3 && selectedIndex4 != -1 && ArrayUtil.buildings[selectedIndex4].built) {
            ArrayUtil.buildings[selectedIndex4].built = false;
        }
    }

    /**
     * After a facility was built, moved or removed: every event (row group 0) whose trigger now
     * holds starts, without waiting for the tick's turn of its group.
     */
    private void checkTriggers() {
        GameEntity[] events = ArrayUtil.entityGroups[0];
        for (int i = 0; i < events.length; i++) {
            if (events[i].isIdle()) {
                events[i].tryAcquire();
            }
        }
    }

    // Advances the entities of every flagged unit group and passes finished ones on to the next unit.
    private void tickEffects() {
        if (ArrayUtil.saves.ints[26] == 2 || ArrayUtil.saves.ints[26] == 3) {
            return;
        }
        boolean found = false;
        for (int i = 0; i < ArrayUtil.map.flags.length; i++) {
            if (ArrayUtil.map.flags[i]) {
                found = true;
            }
        }
        if (found == false || ArrayUtil.map.flags.length == 0) {
            return;
        }
        if (!ArrayUtil.map.flags[0]) {
            return;
        }
        // Three tick rates: stats[24] fires every third call and stats[78] every second call.
        // stats[58] is reset to 0 each time it fires, so from zero it fires on every call. Group
        // type 34 follows the stats[58] rate, type 35 the stats[78] rate, and all others the
        // stats[24] rate.
        ArrayUtil.saves.ints[24]++;
        boolean tickNormal = ArrayUtil.saves.ints[24] < 3 ? false : true;
        ArrayUtil.saves.ints[58]++;
        boolean tickSlow = ArrayUtil.saves.ints[58] > 0;
        ArrayUtil.saves.ints[78]++;
        boolean tickFast = ArrayUtil.saves.ints[78] < 2 ? false : true;
        if (tickNormal) {
            ArrayUtil.saves.ints[24] = 0;
            // The modulo keeps the counter from overflowing: MAX_VALUE - 1 plus one becomes
            // MAX_VALUE, and the modulo turns it into 0.
            ArrayUtil.saves.ints[23] = (ArrayUtil.saves.ints[23] + 1) % Integer.MAX_VALUE;
        }
        if (tickSlow) {
            ArrayUtil.saves.ints[58] = 0;
            ArrayUtil.saves.ints[57] = (ArrayUtil.saves.ints[57] + 1) % Integer.MAX_VALUE;
        }
        if (tickFast) {
            ArrayUtil.saves.ints[78] = 0;
            ArrayUtil.saves.ints[77] = (ArrayUtil.saves.ints[77] + 1) % Integer.MAX_VALUE;
        }
        for (int pidx = 0; pidx < ArrayUtil.map.flags.length; pidx++) {
            if (!ArrayUtil.map.flags[pidx]) {
                continue;
            }
            Unit[] role = ArrayUtil.map.queue[pidx];
            if (role.length != 0) {
                boolean tick;
                if (role[0].owner.type.typeId == 34) {
                    tick = tickSlow;
                } else if (role[0].owner.type.typeId == 35) {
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
                } else if (hitBoundary == false || ArrayUtil.map.canMove(pidx, r, c)) {
                    hitBoundary = false;
                    obj.kind++;
                    if (obj.kind >= ArrayUtil.partOffsets[rol.frameIndex].length) {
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
        int[] cell = ArrayUtil.map.toGrid(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
        hoverX = cell[0];
        hoverY = cell[1];
        int[] dirtyRect = computeDirtyRect();
        if (dirtyRect != null) {
            updateMoveArea(dirtyRect[0], dirtyRect[1], dirtyRect[2], dirtyRect[3], -1);
        }
    }

    @Override
    public final void render(Graphics g) {
        super.render(g);
        // The field view leaves out the 24-pixel header strip drawn at the top in contest mode.
        viewWidth = screen.getWidthPercent() + 0;
        viewHeight = screen.getHeightPercent() - 24;
        drawLayer = 2;
        drawStep = 0;
        // Zoom is clamped on every draw to between getMinZoom() and 240. setZoom runs only when
        // the value actually changes.
        int clampedZoom = ArrayUtil.clamp(dayLevel, getSpeedLimit(), 240);
        if (clampedZoom != dayLevel) {
            setZoom(clampedZoom);
        }
        try {
            if (mode == 7) {
                // The contest scene lies over the field; the field buffer is redrawn when its size no longer fits.
                int bufferWidth = screen.getWidthPercent() * 100 / 60 + 1;
                // For example, a 480x320 screen needs a buffer of 801x534.
                int bufferHeight = screen.getHeightPercent() * 100 / 60 + 1;
                // While mode is 0, render draws the plain field. Mode is set back to 7 even when
                // render throws, because that exception is swallowed.
                if (mainCanvas == null || mainCanvas.getWidth() != bufferWidth || mainCanvas.getHeight() != bufferHeight) {
                    mode = 0;
                    try {
                        paintScene(g);
                    } catch (Exception ignored) {}
                    mode = 7;
                }
                try {
                    // The header and field are drawn at half strength (128) behind the contest
                    // panel, and full blend is restored afterwards.
                    g.setBlend(0, 128, 0);
                    g.drawImage(ArrayUtil.headerImage, 0.0F, 0.0F, 0, 0, ArrayUtil.headerImage.getWidth(), 24);
                    g.drawScaled(mainCanvas, 0.0F, 24.0F, viewWidth, viewHeight, 0, 24, getPercentA(), getPercentB());
                    g.setBlend(0, 255, 0);
                } catch (Exception ignored) {}
                // Centers the 240x240 panel. On a 480x320 screen the offset is (120, 40), and it
                // goes negative on screens narrower or shorter than 240.
                g.translate((screen.getWidthPercent() - 240) / 2, (screen.getHeightPercent() - 240) / 2);
                g.setColor(0, 0, 0);
                // This leaves a 1-pixel black margin around the panel.
                g.fillRect(-1.0F, -1.0F, 242.0F, 242.0F);
                Venue contest = ArrayUtil.venues[ArrayUtil.saves.ints[40]];
                g.setColor(0, 0, 0);
                g.fillRect(0.0F, 0.0F, 240.0F, 240.0F);
                ArrayUtil.panelSheet.draw(g, 0.0F, 0.0F, 0);
                g.setColor(255, 255, 255);
                g.drawText(contest.title, 120.0F, 6.0F, Graphics.rgb(0, 76, 255), 2);
                // Dish window
                g.setClip(78.0F, 40.0F, 80.0F, 51.0F);
                // The current dish is shown only while currentContestant indexes dishes, and only
                // in phase 3 from tick 20 on or in phases 4 to 5.
                if (currentEntry < entryDishes.length && (phase == 3 && phaseAge >= 20 || 4 <= phase && phase <= 5)) {
                    Dish dish = entryDishes[currentEntry];
                    ArrayUtil.drawDish(g, 118, 66, dish.regionId, dish.ingredientIds, true, 0);
                }
                // From phase 8 on, the winner's dish replaces it, so winner must index dishes.
                if (phase >= 8) {
                    Dish dish = entryDishes[winner];
                    ArrayUtil.drawDish(g, 118, 66, dish.regionId, dish.ingredientIds, true, 0);
                }
                // The tint over the dish window is drawn after the dish so that it covers it, then
                // the blend is reset.
                g.setBlend(1, 50, 205);
                g.setColor(255, 255, 255);
                g.fillRect(78.0F, 40.0F, 80.0F, 51.0F);
                g.setBlend(0, 255, 0);
                g.resetClip();
                // Each pair alternates between two frames every 15 frames, for example 156 for
                // frames 0 to 14 and 157 for frames 15 to 29. The offsets 6, 4 and 13 keep the
                // four pieces out of step.
                ArrayUtil.panelSheet.draw(g, 0.0F, frame / 15 % 2 + 156, 2, 2);
                ArrayUtil.panelSheet.draw(g, 0.0F, (frame + 6) / 15 % 2 + 156, 2, 3);
                ArrayUtil.panelSheet.draw(g, 0.0F, (frame + 4) / 15 % 2 + 150, 2, 0);
                ArrayUtil.panelSheet.draw(g, 0.0F, (frame + 13) / 15 % 2 + 150, 2, 1);
                ArrayUtil.panelSheet.draw(g, 0.0F, 148.0F, 5, 0);
                // A host of -1 draws no host and no comment box. A host of -2 draws a fixed sprite
                // frame in place of a character.
                if (speaker != -1) {
                    if (speaker == -2) {
                        ArrayUtil.panelSheet.draw(g, 12.0F, 186.0F, 1, 1);
                    } else {
                        ArrayUtil.drawCharacter(g, 12, 186, 1, 2, speaker, 0, -1, speakerFace, null);
                    }
                }
                if (speaker != -1) {
                    ArrayUtil.panelSheet.draw(g, 0.0F, 148.0F, 5, 1);
                    if (messageBox != null) {
                        messageBox.draw(g, 28.0F, 151.0F);
                    }
                }
                // Score table
                ArrayUtil.panelSheet.draw(g, 0.0F, 186.0F, 4, 0);
                for (int index = 0; index < shownScores.length; index++) {
                    // Rows are 16 pixels apart, starting at 191. The third row (index 2) sits at
                    // 223.
                    int rowY = index * 16 + 191;
                    int highlight = 0;
                    // The current contestant is highlighted from phase 2 on, and the winner from
                    // phase 8 on.
                    if (currentEntry == index && phase >= 2) {
                        highlight = 1;
                    }
                    if (phase >= 8 && index == winner) {
                        highlight = 1;
                    }
                    if (highlight != 0) {
                        ArrayUtil.panelSheet.draw(g, 0.0F, 186.0F, 4, index + 1);
                    }
                    g.setColor(255, 255, 255);
                    if (highlight != 0) {
                        g.setColor(0, 0, 0);
                    }
                    ArrayUtil.iconSheet.drawNumber(g, 46.0F, rowY + 11, 71, index + 1, 64);
                    g.drawText(ArrayUtil.persons[entrants[index]].title, 62.0F, rowY, 17);
                    // A score of -1 means not yet scored and is shown as "-".
                    if (shownScores[index] == -1) {
                        g.drawText("-", 185.0F, rowY, 4);
                    } else {
                        g.drawText(String.valueOf(shownScores[index]), 185.0F, rowY, 4);
                    }
                }
                // Entries: {kind, x, y, depth, sprite, frame, ...}; sorted by depth before drawing.
                ObjectList drawList = new ObjectList();
                drawList.add(new int[]{0, 0, 0, 0, 3, 0});
                drawList.add(new int[]{0, 161, 0, 0, 3, 1});
                drawList.add(new int[]{0, 145, 0, Integer.MAX_VALUE, 1, 0});
                for (int judge = 0; judge < contest.flavorIds.length; judge++) {
                    int characterId = contest.flavorIds[judge];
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
                            if (currentEntry != entrants.length - 1) {
                                step = 5;
                            }
                            anim = 24;
                            int firstEnd = step;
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
                        } else if (stateType == 2 && stateTime >= 0 && currentEntry < judgeScores.length) {
                            drawList.add(new int[]{2, x, -35, 2, 26, judgeScores[currentEntry][judge]});
                            reaction = judgeFaces[currentEntry][judge];
                        }
                    }
                    drawList.add(new int[]{1, x, -5, 1, anim, animFrame, characterId, reaction});
                    if (judgeStates[judge] != null) {
                        int stateType = judgeStates[judge][0];
                        // A state 0 judge shows the dish with variant 1 (rating and icon). A state
                        // 1 judge shows variant 0 (rating only).
                        if (stateType == 0 || stateType == 1) {
                            drawList.add(new int[]{4, x - 10, -7, 2, currentEntry, stateType == 0 ? 1 : 0});
                        }
                    }
                }
                for (int index = 0; index < entrants.length; index++) {
                    int characterId = entrants[index];
                    int anim = 7;
                    int animFrame = 0;
                    if (actorScripts[index].size > 0) {
                        // Only the action at the head of a contestant's queue is drawn.
                        int[] action = (int[]) actorScripts[index].items[0];
                        int actionType = action[0];
                        int actionTime = action[1];
                        int markerPosX = actorPos[index][0] + 5;
                        int iconX = actorPos[index][0] + 5;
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
                                    drawList.add(new int[]{3, actorPos[index][0], actorPos[index][1], 10, 81, 2, characterId, -1});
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
                            if (action[2] - actorPos[index][0] < 0) {
                                anim = 4;
                            } else {
                                anim = 3;
                            }
                            animFrame = ArrayUtil.getAnimFrame(anim, actionTime);
                        } else if (actionType == 3) {
                            // For the first 5 ticks and from tick 20 on, the default idle anim 7
                            // is kept.
                            if (actionTime >= 5) {
                                if (actionTime < 10) {
                                    anim = 6;
                                    animFrame = ArrayUtil.getAnimFrame(6, actionTime);
                                } else if (actionTime < 20) {
                                    anim = 58;
                                    animFrame = 0;
                                }
                            }
                        } else if (actionType == 5) {
                            anim = 83;
                            animFrame = ArrayUtil.getAnimFrame(83, actionTime);
                            // The emote is shown only for the last contestant, only while
                            // action[2] is -1, and only for the first 40 ticks. Depth 100 keeps it
                            // above the entries that sort by y.
                            if (action[2] == -1 && index == entrants.length - 1 && actionTime < 40) {
                                drawList.add(new int[]{6, actorPos[index][0], actorPos[index][1] - 35, 100, 19, animFrame, characterId, -1});
                                anim = 83;
                            }
                        } else if (actionType == 6) {
                            anim = 84;
                            animFrame = 1;
                        } else if (actionType == 4) {
                            anim = 82;
                            animFrame = ArrayUtil.getAnimFrame(82, actionTime);
                            if (action[2] == -1 && index == entrants.length - 1 && actionTime < 40) {
                                drawList.add(new int[]{6, actorPos[index][0], actorPos[index][1] - 35, 100, 32, animFrame, characterId, -1});
                            }
                        }
                    }
                    drawList.add(new int[]{3, actorPos[index][0], actorPos[index][1], Integer.MAX_VALUE, anim, animFrame, characterId, -1});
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
                            ArrayUtil.panelSheet.draw(g, x, y, sprite, spriteFrame);
                            break;
                        case 1:
                            {
                                int characterId = entry[6];
                                int reaction = entry[7];
                                if (currentEntry < entryDishes.length) {
                                    dish = entryDishes[currentEntry];
                                }
                                ArrayUtil.drawCharacter(g, x, y, sprite, spriteFrame, characterId, 0, -1, reaction, dish);
                                break;
                            }
                        case 2:
                            ArrayUtil.drawBubble(g, x, y, 5);
                            ArrayUtil.drawNumber(g, sprite, (long) spriteFrame, x, y - 15, 0, 2);
                            break;
                        case 3:
                            {
                                int characterId = entry[6];
                                int reaction = entry[7];
                                if (currentEntry < entryDishes.length) {
                                    dish = entryDishes[currentEntry];
                                }
                                ArrayUtil.drawCharacter(g, x, y, sprite, spriteFrame, characterId, 0, -1, reaction, dish);
                                break;
                            }
                        case 4:
                            {
                                Dish entryDish = entryDishes[sprite];
                                // Variant 0 draws the rating only, variant 1 draws the rating and
                                // the dish icon, and variant 2 draws the icon only.
                                if (spriteFrame == 0 || spriteFrame == 1) {
                                    ArrayUtil.iconSheet.draw(g, x, y, 9, entryDish.score);
                                }
                                if (spriteFrame != 1 && spriteFrame != 2) {
                                    break;
                                }
                                ArrayUtil.drawDish(g, x, y, entryDish.regionId, entryDish.ingredientIds, true);
                                break;
                            }
                        case 5:
                            ArrayUtil.iconSheet.draw(g, x, y, sprite, spriteFrame);
                            break;
                        case 6:
                            ArrayUtil.drawEffect(g, x, y, sprite, spriteFrame);
                            break;
                        default:
                            break;
                    }
                }
                if (confetti != null) {
                    for (int i = 0; i < confetti.size; i++) {
                        int[] sparkle = (int[]) confetti.items[i];
                        ArrayUtil.panelSheet.draw(g, sparkle[0], sparkle[1], 6, sparkle[2]);
                    }
                }
                g.resetClip();
                drawLayer = 2;
                g.translate(0, 0);
            } else {
                paintScene(g);
            }
        } catch (Exception e) {
            throw e;
        }
        // Screen fade in or out
        if (dayCount != -1) {
            int alpha;
            if (dayCount == 1) {
                alpha = Easing.ease(0, 255, 20, fadeValue, 0);
            } else {
                alpha = Easing.ease(255, 0, 20, fadeValue, 0);
            }
            if (alpha != 0) {
                g.setBlend(1, alpha, 255 - alpha);
                g.setColor(0, 0, 0);
                g.fillRect(0.0F, 0.0F, screen.getWidthPercent(), screen.getHeightPercent());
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
        if (ArrayUtil.saves.ints[0] == 1) {
            for (int group = 1; group < ArrayUtil.entityGroups.length; group++) {
                GameEntity[] entities = ArrayUtil.entityGroups[group];
                for (int k = 0; k < entities.length; k++) {
                    GameEntity entity = entities[k];
                    if (entity.isIdle()) {
                        entity.tryAcquire();
                    }
                }
            }
            ArrayUtil.tasks.clear();
            ArrayUtil.effects.clear();
            ArrayUtil.saves.ints[0] = 0;
        }
        // The image set in slot 1 is disposed before a new one is loaded for the set chosen by
        // save slot 2.
        if (ArrayUtil.sheets[1] != null) {
            ArrayUtil.sheets[1].release();
        }
        ArrayUtil.sheets[1] = null;
        ArrayUtil.currentImage = ArrayUtil.seasonOf(ArrayUtil.saves.ints[2]);
        ArrayUtil.sheets[1] = new SpriteSheet("img" + ArrayUtil.currentImage + ".inf", null, null, null, null, null, null);
        ArrayUtil.sheets[1].load(SaveStore.read(1, 7));
        dayLevel = 100;
        scrollSpeed = 120;
        initScreen();
        if (menuDialog == null) {
            menuDialog = new CookingScreen(2, 5, 25);
        }
        centerPanelAt(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
        nextEventTime = Integer.MAX_VALUE;
        frame = 0;
        sceneTimer = 0;
        dayCount = -1;
        popups = new ObjectList();
        ArrayUtil.effects.clear();
        setState(0);
        ArrayUtil.map.refresh();
        eventStep = 0;
        eventId = -1;
        ArrayUtil.prepareScene();
        Sound.getInstance().play(ArrayUtil.saves.ints[16]);
        super.setValue(393216, super.getInt(393216, 0));
        return true;
    }

    public final boolean startLevel(int levelId, boolean useEntryPoint) {
        return startMove(levelId, true, null, ArrayUtil.buildings[levelId].defaultFacing);
    }

    /**
     * Prepares the movable cells of the grid; with no tile every cell holding a
     * free object is movable, else the move starts from the tile's owner.
     */
    public final boolean refreshReachable(Tile tile) {
        Grid grid = ArrayUtil.map;
        int columns = grid.width;
        int rows = grid.height;
        // The buffers are reallocated only when the grid size changes and are indexed [row][col].
        if (walkable == null || walkable.length != rows || walkable[0].length != columns) {
            int[] dims = {rows, columns};
            walkable = (boolean[][]) Array.newInstance(boolean.class, dims);
        }
        if (costGrid == null || costGrid.length != rows || costGrid[0].length != columns) {
            int[] dims = {rows, columns};
            costGrid = (int[][]) Array.newInstance(int.class, dims);
        }
        if (tile == null) {
            for (int row = 0; row < walkable.length; row++) {
                for (int col = 0; col < walkable[row].length; col++) {
                    walkable[row][col] = false;
                    Tile cell = grid.tiles[row][col];
                    // A cell is movable when it exists, carries flag 2048, is not in state 1 or 3,
                    // and is not of type 27 while an item is held.
                    if (cell != null && (cell.getType() != 27 || ArrayUtil.selected == null) && cell.hasFlag(2048) && cell.getState() != 1 && cell.getState() != 3) {
                        walkable[row][col] = true;
                    }
                }
            }
            if (visited == null || visited.length != rows || visited[0].length != columns) {
                int[] dims = {rows, columns};
                visited = (boolean[][]) Array.newInstance(boolean.class, dims);
            }
            // initialMovable keeps a copy of the starting movable cells, so later changes to
            // movable do not alter it.
            for (int row = 0; row < visited.length; row++) {
                for (int col = 0; col < visited[row].length; col++) {
                    visited[row][col] = walkable[row][col];
                }
            }
            // An origin of -1 and a type of -1 mean that no tile was chosen.
            targetX = -1;
            pendingCount = -1;
            selectedIndex4 = -1;
        } else {
            Tile owner = tile.getOrigin();
            targetX = owner.x;
            pendingCount = owner.y;
            selectedIndex4 = owner.getKind();
            startMove(selectedIndex4, false, owner, owner.getDirection());
            // This is cleared after startMove, so the move always begins unconfirmed.
            canSkip = false;
        }
        // Both branches end in state 4 with selection, focus, drag and pending unit cleared.
        setState(4);
        activeUnit2 = null;
        actionActive = false;
        panUnit = null;
        pathStep = 0;
        dirty = false;
        return true;
    }

  @Override
  public final boolean onEvent(TouchEvent event) {
    if (event.component.kind != 17) {
      return true;
    }

    int action = event.type;
    // Screen to world: scaled by 100 / dayLevel, so dayLevel must not be zero. With dayLevel 200
    // and scrollX 0, a touch at x 50 maps to 25; y first drops the 24-pixel top offset that
    // getScrollY adds back.
    int x = this.scrollX + (event.x * 100) / this.dayLevel;
    int y = this.scrollY + ((event.y - 24) * 100) / this.dayLevel;

    float dx = (event.param * 100) / this.dayLevel;
    float dy = (event.value * 100) / this.dayLevel;
    switch (action) {
      case 8: {
        // Ignore small movements right after the press.
        if (this.isNight && (Math.abs(this.openHour - event.x) < 4)
            && (Math.abs(this.closeHour - event.y) < 4)) {
          break;
        }
        // Once a move leaves the 4-pixel box around the press, the check stays off until the next
        // press.
        this.isNight = false;
        if (this.dragState) {
          if (this.followMode) {
            this.centerPanelAt(this.scrollX + (this.getPercentA() / 2), this.scrollY + (this.getPercentB() / 2));
            this.followMode = false;
          }
          // Squared distances avoid a square root: a move longer than 25, i.e. dx*dx + dy*dy above
          // 625, sets isTutorial, which makes the next load() run only one frame.
          if (((dx * dx) + (dy * dy)) > DRAG_THRESHOLD * DRAG_THRESHOLD) {
            this.isTutorial = true;
          }
          this.dirtyCount = 0;
          if ((this.mode != 1) && (this.mode != 2) && (this.mode != 3) && (this.mode != 4)) {
            this.setPanelPosition(this.scrollX - (int) dx, this.scrollY - (int) dy);
          } else {
            this.centerPanelAt(ArrayUtil.saves.ints[5] - (int) dx,
                ArrayUtil.saves.ints[6] - (int) dy);
          }
        }

        if (this.hintActive) {
          ArrayUtil.saves.ints[5] = x;
          ArrayUtil.saves.ints[6] = y;
          this.followMode = true;
        }
        // In modes 1 to 4 every move resets dirtyCount to TOUCH_TIMEOUT. Other modes leave it at
        // 0.
        if ((this.mode == 1) || (this.mode == 2) || (this.mode == 3) || (this.mode == 4)) {
          this.dirtyCount = TOUCH_TIMEOUT;
        }
        // Keep the last five drag deltas, newest first.
        int[] dragPoint;
        if (this.moveQueue.size < 5) {
          dragPoint = new int[]{(int) dx, (int) dy};
        } else {
          // Reuses an array from the full queue, so steady dragging allocates no new arrays.
          dragPoint = (int[]) this.moveQueue.last();
          dragPoint[0] = (int) dx;
          dragPoint[1] = (int) dy;
          this.moveQueue.truncate(this.moveQueue.size - 1);
        }
        this.moveQueue.add(dragPoint, 0);
        break;
      }
      // The press clears the drag history and tween and records the press point for the
      // small-movement check.
      case 0: {
        this.moveQueue.clear();
        this.moveTween.set(0.0F, 0.0F, 0.0F);
        this.dragState = true;
        this.hintActive = false;
        this.dirtyCount = TOUCH_TIMEOUT;
        this.openHour = event.x;
        this.closeHour = event.y;
        this.dirty = false;
        this.isNight = true;
        this.hintTimer = 0;

        if (this.mode == 0) {
          ArrayUtil.saves.ints[5] = x;
          ArrayUtil.saves.ints[6] = y;
          this.followMode = true;

          int wx = ArrayUtil.saves.ints[5];
          int wy = ArrayUtil.saves.ints[6];
          BattleUnit nearCharacter = null;
          int bestScore = Integer.MAX_VALUE;
          // Pick the closest idle unit whose hit box contains the touch point.
          for (int i = 0; i < ArrayUtil.units.size; i++) {
            BattleUnit person = (BattleUnit) ArrayUtil.units.items[i];
            if (!person.canAct() || (person.mode != 1) || !Rects
                .overlaps(wx, wy, (int) person.posX - 11,
                    (int) (person.posY - 34.0F - person.elevation), 22, 34)) {
              continue;
            }
            // Distance is measured to a point 15 above the feet, squared to avoid a square root.
            int dx2 = (int) (person.posX - wx);
            int dy2 = (int) (person.posY - 15.0F - wy);
            int dist2 = (dx2 * dx2) + (dy2 * dy2);
            if (dist2 < bestScore) {
              bestScore = dist2;
              nearCharacter = person;
            }
          }

          final Entity nearTable = this.findNearestEntry(x, y, 10);
          if ((nearCharacter == null) && (nearTable == null)) {
            if ((this.activeUnit2 == null) && (this.currentSeat == null)) {
              break;
            }
            // findSnapCell may lie off the map, so contains() is checked before indexing
            // tiles[row][col].
            int[] cursor = this.findSnapCell();
            if (ArrayUtil.map.isInside(cursor[0], cursor[1])
                && ArrayUtil.map.tiles[cursor[1]][cursor[0]].hasFlag(16)) {
              this.activeUnit2 = null;
              this.currentSeat = null;
            }
            if (this.cleanCount <= 0) {
              this.activeUnit2 = null;
              this.currentSeat = null;
            }
            break;
          }
          // A unit hit wins over a table hit. Tapping the already selected unit falls through to
          // the table check.
          if ((nearCharacter != null) && (this.activeUnit2 != nearCharacter)) {
            this.activeUnit2 = nearCharacter;
            this.cleanCount = 6;
            this.actionActive = false;
            this.screen.createEffect(2, 0, 0, -1, null).target = this.activeUnit2;
            break;
          }
          if ((nearTable != null) && (this.currentSeat != nearTable)) {
            this.currentSeat = nearTable;
            this.cleanCount = 6;
            this.actionActive = false;
            this.screen.createEffect(4, 0, 0, -1, null).target = this.currentSeat;
          }
          break;
        }

        if ((this.mode != 1) && (this.mode != 2) && (this.mode != 3) && (this.mode != 4)) {
          break;
        }
        this.hintActive = false;
        int[] cell = ArrayUtil.map.toGrid(x, y);
        int col = cell[0];
        int row = cell[1];
        int[] cell2 = this.findSnapCell();
        if ((col != cell2[0]) || (row != cell2[1])) {
          // Outside the snapped cell, accept the touch only near its marker.
          int col2 = cell2[0];
          int row2 = cell2[1];
          int[] ptMap = ArrayUtil.screenToWorld(x, y);
          int px2 = ptMap[0];
          int py2 = ptMap[1];

          // reach shrinks as dayLevel grows: 20 at dayLevel 100, 10 at 200. The box runs from
          // reach above the cell point to reach + 30 below it, 30 to the right.
          int reach = MOVE_DELAY / this.dayLevel;
          int[] vec2 = ArrayUtil.tileToScreen(col2, row2);
          vec2[0] += 30;
          int[] vec3 = ArrayUtil.screenToWorld(vec2[0], vec2[1] - reach);
          int topX = vec3[0];
          int topY = vec3[1];
          int[] vec4 = ArrayUtil.screenToWorld(vec2[0], reach + (vec2[1] + 30));
          if (!Rects.overlaps(px2, py2, topX, topY, vec4[0] - topX, vec4[1] - topY)) {
            break;
          }
        }

        this.hintActive = true;
        this.dragState = false;

        // Pushing a zero delta here leaves the queue non-empty, so the later action 5 branch,
        // which acts only on an empty queue, does nothing for this touch.
        if ((this.mode == 2) && (this.blockHeight == -1)) {
          this.moveQueue.add(new int[]{0, 0});
          componentInfo.addFlag(1048576);
        }
        break;
      }
      case 1: {
        // items[0] is the newest delta, so the tween gets the change between this event's delta
        // and the last recorded move; it is set only if a drag is still in progress.
        if ((this.moveQueue.size > 0) && this.dragState) {
          int[] ptState = (int[]) this.moveQueue.items[0];
          this.moveTween.set((int) dx - ptState[0], 0.0F, (int) dy - ptState[1]);
          this.dragPoint.set(0.0F, 0.0F, 0.0F);
        }
        this.dragState = false;
        break;
      }
      case 5: {
        // Acts only when no move was queued since the press, which cleared the queue.
        if (this.moveQueue.size == 0) {
          if (this.mode == 0) {
            if (this.activeUnit2 != null) {
              if (this.actionActive) {
                x = this.scrollX + ((event.x * 100) / this.dayLevel);
                y = this.scrollY + (((event.y) - 24) * 100) / this.dayLevel;

                if (this.activeUnit2.canAct() && Rects
                    .overlaps(x, y, (int) this.activeUnit2.posX - 13,
                        (int) (this.activeUnit2.posY - 38.0F - this.activeUnit2.elevation), 26, 38)) {
                  componentInfo.addFlag(1048576);
                }
              } else {
                ArrayUtil.saves.ints[5] = this.scrollX + (this.getPercentA() / 2);
                ArrayUtil.saves.ints[6] = this.scrollY + (this.getPercentB() / 2);
                this.selectUnit(this.activeUnit2);

                // Bit 512 of register 7 makes this hint show only once. 0x200 is the same bit.
                if (!BitUtil.isSet(ArrayUtil.saves.ints[7], 512)) {
                  this.switchTo(CookingScreen
                      .createWithKey(0,
                          "开始对人物的追迹。<br>之后，再次点击人物可以查看详细的情报。", ""));
                  ArrayUtil.saves.ints[7] |= 0x200;
                }
              }
            } else {
              componentInfo.addFlag(1048576);
            }
          }

          if (this.hintActive) {
            componentInfo.addFlag(1048576);
            Tile cell2 = this.getCellAtCursor();
            // Mode 4 needs a selected index, a target, a walkable cell and a cell other than
            // (targetX, pendingCount). walkable must already be built by refreshMap.
            boolean agree = (this.mode == 4)
                && (this.selectedIndex4 != -1)
                && (this.targetX != -1)
                && (cell2 != null) && this.walkable[cell2.y][cell2.x]
                && ((cell2.x != this.targetX) || (cell2.y != this.pendingCount));
            if (((this.mode == 1) && (cell2 != null)
                && this.walkable[cell2.y][cell2.x])
                || ((this.mode == 4) && agree)) {
              int[] cursor = this.findSnapCell();
              this.screen.createEffect(3, 0, 0, -1, null).target =
                  new int[]{cursor[0], cursor[1], this.selectedIndex4, this.facing};
            }
            break;
          }

          if ((this.mode != 1) && (this.mode != 2) && (this.mode != 3) && (this.mode != 4)) {
            break;
          }
          x = this.scrollX + ((event.x * 100) / this.dayLevel);
          y = this.scrollY + (((event.y) - 24) * 100) / this.dayLevel;
          ArrayUtil.saves.ints[5] = this.scrollX + (this.getPercentA() / 2);
          ArrayUtil.saves.ints[6] = this.scrollY + (this.getPercentB() / 2);
          Tile selectedBlock = ArrayUtil.map.tileAt(x, y);
          if (selectedBlock == null) {
            break;
          }
          this.activeUnit2 = null;
          this.panUnit = null;
          this.panFixture = selectedBlock;
          this.panStep = 0;
          this.panFromX = ArrayUtil.saves.ints[5];
          this.panFromY = ArrayUtil.saves.ints[6];
          this.actionActive = false;
          this.dirty = true;
        }
        break;
      }
      case 12: {
        this.hintActive = false;
        // The value stays between getSpeedLimit() and 240. Above 100, 40 is removed, but not
        // below 100, so 180 becomes 140 and 120 stays at 100.
        this.scrollSpeed = ArrayUtil.clamp(this.scrollSpeed + event.value,
            this.getSpeedLimit(), 240);
        int percent = this.scrollSpeed;
        if (percent > 100) {
          percent -= 40;
          percent = ArrayUtil.max(percent, 100);
        }
        this.setZoom(percent);
        this.dragState = false;
        break;
      }
      default:
        break;
    }
    return false;
  }

  @Override
  public final int getInt(int widthPercent, int heightPercent) {
    int value = super.getInt(widthPercent, heightPercent);
    return value;
  }

  public final void selectUnit(final Tile target) {
    if (target == null) {
      return;
    }
    this.activeUnit2 = null;
    this.currentSeat = null;
    this.panUnit = null;
    this.panFixture = target;
    this.panStep = 0;
    this.panFromX = ArrayUtil.saves.ints[5];
    this.panFromY = ArrayUtil.saves.ints[6];
    this.setState(5);
    this.actionActive = false;
  }

  /**
   * Selects the first plate on the map that carries the dish of this rank, as a tap on
   * it does (品质排行榜 → the board); nothing happens when no such plate is out.
   */
  public final void focus(int rank) {
    ObjectList plates = ArrayUtil.map.getEntities();
    for (int i = 0; i < plates.size; i++) {
      Entity plate = (Entity) plates.items[i];
      if (plate.data != null && plate.data.rank == rank) {
        this.activeUnit2 = null;
        this.currentSeat = plate;
        this.cleanCount = 6;
        this.actionActive = false;
        this.screen.createEffect(4, 0, 0, -1, null).target = this.currentSeat;
        return;
      }
    }
  }

  @Override
  public final boolean load() {
    this.updatePhase = 1;
    this.debugStep = 0;
    super.load();
    if (this.entry != null) {
      try {
        if (this.entry.result == 100) {
          Dialog.dismiss();
          String pn = IApplication.getInstance().getPackageName();
          // The store id is the package name without its last character.
          UrlOpener.open(
              "market://details?id=" + pn.substring(0, pn.length() - 1));
          return true;
        }
      } finally {
        // finally clears entry on every path, including the early return, so an entry is handled
        // once.
        this.entry = null;
      }
    }

    int value = this.mode == 7 ? 3 : ArrayUtil.saves.ints[43] > 0 ? 2 : 1;
    ArrayUtil.setSpeed(value);

    // Mode 0 with register 11 set to 1 runs two frames per load.
    int tick_times = this.mode == 0
        && ArrayUtil.saves.ints[11] == 1 ? 2 : 1;

    boolean tutorial = this.isTutorial;
    this.isTutorial = false;

    if (tutorial) {
      tick_times = 1;
    }
    // Pending switches are checked before the fade and frame updates, and no frame runs on those
    // loads.
    if (ArrayUtil.isCommand(4)) {
      this.updatePhase = -1;
      return this.switchTo(this.menuDialog);
    }
    if (ArrayUtil.isCommand(3)) {
      this.updatePhase = -1;
      return this.switchTo(new CookingScreen(10));
    }

    this.debugStep = 2020;

    // Each fade phase lasts 21 loads (fadeValue 0 to 20). Phase 1 applies pendingIndex and goes on
    // to phase 2. Phase 2 ends the fade and returns false. No frames run during a fade.
    if (this.dayCount != FADE_DONE) {
      this.fadeValue++;
      if (this.fadeValue > FADE_FINISH) {
        this.fadeValue = FADE_START;
        if (this.dayCount == 1) {
          this.dayCount = 2;
          this.setState(this.pendingIndex);
          this.pendingIndex = -1;
        } else {
          this.dayCount = FADE_DONE;
          this.allowInput = false;
          this.applySlot(this.mode);
          return false;
        }
      }

    } else {
      for (int i = 0; i < tick_times; i++) {
        // The second frame runs only when isCurrentAndReady() holds.
        if ((i == 0) || this.isCurrentAndReady()) {
          this.runFrame(i, tutorial);
        }
      }

      // flashTimer counts 0 to 60, then stops at FADE_DONE until restarted.
      if (this.flashTimer != FADE_DONE) {
        this.flashTimer++;
        if (this.flashTimer > 60) {
          this.flashTimer = FADE_DONE;
        }
      }
      ArrayUtil.tickClock();

      // Register 63 holds the last seen time. The elapsed difference goes to selectState and
      // restarts the flash.
      if (ArrayUtil.saves.ints[63] != ArrayUtil.time()) {
        this.selectState = ArrayUtil.time() - ArrayUtil.saves.ints[63];
        this.flashTimer = 0;
        ArrayUtil.saves.ints[63] = ArrayUtil.time();
      }
      this.updatePhase = -1;
      // The modulo wraps to 0 instead of going negative. cycleCounter stays within 0 to 299.
      this.frameCount = (this.frameCount + 1) % Integer.MAX_VALUE;
      this.cycleCounter = (this.cycleCounter + 1) % 300;

      if (this.dayChanged) {
        ArrayUtil.saveGame(true);
        this.dayChanged = false;
      }
    }
    return true;
  }

  public final void resize(int oldWidth, int oldHeight) {
  }

  @Override
  public final boolean close() {
    super.close();
    ArrayUtil.shutdown();
    Sound.getInstance().stop();
    ArrayUtil.clearSession();
    ArrayUtil.clearUi();
    ArrayUtil.map.reset();
    IApplication.getInstance().pause();
    return true;
  }

  public final void resetBest() {
    this.lastScrollX = Integer.MAX_VALUE;
    this.lastScrollY = Integer.MAX_VALUE;
  }

  public final void initScreen() {
    // The old canvas is disposed and its bitmap recycled before the new bitmap replaces them.
    if (ArrayUtil.headerImage != null) {
      ArrayUtil.canvas.release();
      ArrayUtil.headerImage.release();
    }
    ArrayUtil.headerImage = OffscreenBuffer.create(this.screen.getWidthPercent(), 24, false);
    ArrayUtil.canvas = ArrayUtil.headerImage.getGraphics();
    this.clockHour = -1;
    this.cleanTotal = -1;
    this.clockTick = -1;
    this.shownMoney = -1L;
    this.backgroundHandle = -1;
    Graphics canvas = ArrayUtil.canvas;
    canvas.setColor(Graphics.rgb(255, 255, 255));
    canvas.fillRect(0.0F, 0.0F, ArrayUtil.headerImage.getWidth(), ArrayUtil.headerImage.getHeight());
    this.resetBest();
  }

  public final boolean refreshMap() {
    this.setState(3);
    this.blockHeight = -1;
    this.cursorX = -1;
    Grid grid = ArrayUtil.map;
    int width = grid.width;
    int height = grid.height;
    // Arrays are reused while the map size stays the same and reallocated otherwise.
    if ((this.walkable == null) || (this.walkable.length != height)
        || (this.walkable[0].length != width)) {
      this.walkable = new boolean[height][width];
    }
    if ((this.costGrid == null) || (this.costGrid.length != height)
        || (this.costGrid[0].length != width)) {
      this.costGrid = new int[height][width];
    }
    for (int y = 0; y < this.walkable.length; y++) {
      for (int x = 0; x < this.walkable[y].length; x++) {
        // Null tiles count as not walkable.
        this.walkable[y][x] = false;
        Tile sec = grid.tiles[y][x];
        if (sec != null) {
          this.walkable[y][x] = sec.isWalkable();
        }
      }
    }
    if ((this.visited == null) || (this.visited.length != height)
        || (this.visited[0].length != width)) {
      this.visited = new boolean[height][width];
    }
    for (int i11 = 0; i11 < this.visited.length; i11++) {
      for (int i2 = 0; i2 < this.visited[i11].length; i2++) {
        // visited starts as a copy of walkable.
        this.visited[i11][i2] = this.walkable[i11][i2];
      }
    }
    this.activeUnit2 = null;
    this.currentSeat = null;
    this.actionActive = false;
    this.panUnit = null;
    this.pathStep = 0;
    this.dirty = false;
    return true;
  }

  public final int getScrollX() {
    return 0 - this.scrollX;
  }

  public final int getScrollY() {
    // 24 matches the top offset removed from event.y in handleEvent.
    return 24 - this.scrollY;
  }

  @Override
  public final String toString() {
    // updatePhase and debugStep show how far the last load() got.
    return "GamemForm:" + this.mode + "," + this.updatePhase + "," + this.debugStep;
  }

	/**
	 * Builds the outline overlay for the area starting at (x1, y1) with width x2 and height y2.
	 * moveKind -1 means no side filter; any other value keeps only groups of that side and acts as
	 * the owner of every open cell.
	 */
	private void updateMoveArea(int x1, int y1, int x2, int y2, int moveKind) {
		// The four grids always share the map's size, so all of them are reallocated together when
		// the map dimensions change.
		if (actionGrid == null || actionGrid.length != ArrayUtil.map.height || actionGrid[0].length != ArrayUtil.map.width) {
			actionGrid = new int[ArrayUtil.map.height][ArrayUtil.map.width];
			fixGrid = new int[ArrayUtil.map.height][ArrayUtil.map.width];
			lockedGrid = new boolean[ArrayUtil.map.height][ArrayUtil.map.width];
			emptyGrid = new boolean[ArrayUtil.map.height][ArrayUtil.map.width];
		}
		for (int j = 0; j < actionGrid.length; j++) {
			for (int k = 0; k < actionGrid[j].length; k++) {
				actionGrid[j][k] = -1;
				fixGrid[j][k] = -1;
				emptyGrid[j][k] = false;
			}
		}
		// Clipping the origin also shrinks the extent, so the far edge stays put. With minX 0, x1
		// -2 and x2 5, the area becomes x1 0 and x2 3.
		if (x1 < ArrayUtil.map.left) {
			x2 -= ArrayUtil.map.left - x1;
			x1 = ArrayUtil.map.left;
		}
		if (y1 < ArrayUtil.map.top) {
			y2 -= ArrayUtil.map.top - y1;
			y1 = ArrayUtil.map.top;
		}
		if (x1 + x2 - 1 > ArrayUtil.map.maxX) {
			x2 = ArrayUtil.map.maxX - x1 + 1;
		}
		if (y1 + y2 - 1 > ArrayUtil.map.maxY) {
			y2 = ArrayUtil.map.maxY - y1 + 1;
		}
		// An area lying wholly outside the map leaves every grid at its reset state.
		if (x2 <= 0 || y2 <= 0) {
			return;
		}
		if (moveKind != -1) {
			int mapW = ArrayUtil.map.maxX - ArrayUtil.map.left + 1;
			int mapH = ArrayUtil.map.maxY - ArrayUtil.map.top + 1;
			// This grid is indexed relative to minX/minY, unlike the tile-indexed grids above.
			if (blocked == null || blocked.length != mapH || blocked[0].length != mapW) {
				blocked = new int[mapH][mapW];
			}
			for (int j = 0; j < blocked.length; j++) {
				for (int k = 0; k < blocked[j].length; k++) {
					int tx = ArrayUtil.map.left + k;
					int ty = ArrayUtil.map.top + j;
					if (!ArrayUtil.map.isInside(tx, ty)) {
						blocked[j][k] = -99;
					} else {
						blocked[j][k] = -1;
						Tile tile = ArrayUtil.map.tiles[ty][tx];
						// A kind-3 tile's facing is an index into ArrayUtil.linkOffsets. The sweep
						// below treats any value of 0 or more as a piece that stops rays.
						if (tile.getKind() == 3) {
							blocked[j][k] = tile.getDirection();
						}
					}
				}
			}
			// cells swept from a piece until the next piece are blocked
			for (int j = 0; j < blocked.length; j++) {
				for (int k = 0; k < blocked[j].length; k++) {
					if (blocked[j][k] >= 0) {
						int[] offsets = ArrayUtil.linkOffsets[blocked[j][k]];
						for (int m = 0; m < offsets.length; m += 2) {
							int cy = j;
							int cx = k;
							while (true) {
								cx += offsets[m + 0];
								cy += offsets[m + 1];
								if (blocked[cy][cx] >= 0) {
									break;
								}
								blocked[cy][cx] = -99;
							}
						}
					}
				}
			}
			// If every clipped cell is outside the map or swept, the grids stay reset and nothing
			// is drawn.
			boolean reachable = false;
			search: for (int j = 0; j < y2; j++) {
				for (int k = 0; k < x2; k++) {
					int cx = x1 + k - ArrayUtil.map.left;
					int cy = y1 + j - ArrayUtil.map.top;
					if (cy >= 0 && blocked.length > cy && cx >= 0 && blocked[cy].length > cx && blocked[cy][cx] != -99) {
						reachable = true;
						break search;
					}
				}
			}
			if (!reachable) {
				return;
			}
		}
		// groups with a unit inside the area, or reaching into it
		boolean[] hitGroups = new boolean[ArrayUtil.map.queue.length];
		for (int groupIndex = 0; groupIndex < ArrayUtil.map.queue.length; groupIndex++) {
			for (int j = 0; j < actionGrid.length; j++) {
				for (int k = 0; k < actionGrid[j].length; k++) {
					lockedGrid[j][k] = false;
				}
			}
			// The side check uses only the first unit, so every group is expected to be non-empty
			// and of one side.
			if (moveKind != -1 && ArrayUtil.map.queue[groupIndex][0].owner.type.id != moveKind) {
				continue;
			}
			Unit[] group = ArrayUtil.map.queue[groupIndex];
			for (int j = 0; j < group.length; j++) {
				Unit unit = group[j];
				int ux = unit.owner.tile.x;
				int uy = unit.owner.tile.y;
				// Positions are marked before the area test, so the ray sweep below stops at the
				// group's own units.
				lockedGrid[uy][ux] = true;
				if (x1 <= ux && ux < x1 + x2 && y1 <= uy && uy < y1 + y2) {
					hitGroups[groupIndex] = true;
					break;
				}
			}

			if (!hitGroups[groupIndex]) {
				units: for (int j = 0; j < group.length; j++) {
					Unit unit = group[j];
					int[] offsets = ArrayUtil.linkOffsets[unit.owner.facing];
					for (int m = 0; m < offsets.length; m += 2) {
						int cx = unit.owner.tile.x;
						int cy = unit.owner.tile.y;
						while (true) {
							cx += offsets[m + 0];
							cy += offsets[m + 1];
							// lockedGrid is cleared per group, so a ray stops only at this group's
							// units or at cells it already swept.
							if (lockedGrid[cy][cx]) {
								break;
							}
							lockedGrid[cy][cx] = true;
							if (x1 <= cx && cx < x1 + x2 && y1 <= cy && cy < y1 + y2) {
								hitGroups[groupIndex] = true;
								break units;
							}
						}
					}
				}
			}
		}
		// The bounds start as the area and grow to cover every unit of every hit group.
		int minX = x1;
		int minY = y1;
		int maxX = x1 + x2 - 1;
		int maxY = y1 + y2 - 1;
		for (int groupIndex = 0; groupIndex < hitGroups.length; groupIndex++) {
			if (!hitGroups[groupIndex]) {
				continue;
			}
			for (int j = 0; j < ArrayUtil.map.queue[groupIndex].length; j++) {
				Unit unit = ArrayUtil.map.queue[groupIndex][j];
				int ux = unit.owner.tile.x;
				int uy = unit.owner.tile.y;
				if (ux < minX) {
					minX = ux;
				}
				if (ux > maxX) {
					maxX = ux;
				}
				if (uy < minY) {
					minY = uy;
				}
				if (uy > maxY) {
					maxY = uy;
				}
			}

		}
		// Any growth restarts the scan through continue, because the new bounds may take in
		// further structures. The loop ends only at the return.
		do {
			// grow the bounds until every structure inside lies fully within them
			boolean stable = true;
			for (int row = minY; row <= maxY; row++) {
				for (int col = minX; col <= maxX; col++) {
					Unit2 structure = ArrayUtil.map.tiles[row][col].getFacility();
					if (structure == null) {
						continue;
					}
					// tiles[0][0] is taken as the structure's top-left corner and tile as its
					// bottom-right.
					if (structure.tiles[0][0].x < minX) {
						minX = structure.tiles[0][0].x;
						stable = false;
					}
					if (structure.tiles[0][0].y < minY) {
						minY = structure.tiles[0][0].y;
						stable = false;
					}
					if (maxX < structure.tile.x) {
						maxX = structure.tile.x;
						stable = false;
					}
					if (maxY < structure.tile.y) {
						maxY = structure.tile.y;
						stable = false;
					}
					if (!stable) {
						break;
					}
				}

				if (!stable) {
					break;
				}
			}

			if (!stable) {
				continue;
			}
			// [0]: -99 closed, -1 open or a unit's shape; [1]: owner of the cell
			int[][][] cells = new int[maxY - minY + 1][maxX - minX + 1][2];
			for (int j = 0; j < cells.length; j++) {
				for (int k = 0; k < cells[j].length; k++) {
					cells[j][k][0] = -99;
				}

			}

			for (int groupIndex = 0; groupIndex < hitGroups.length; groupIndex++) {
				if (!hitGroups[groupIndex]) {
					continue;
				}
				for (int j = 0; j < ArrayUtil.map.queue[groupIndex].length; j++) {
					Unit unit = ArrayUtil.map.queue[groupIndex][j];
					Tile tile = unit.owner.tile;
					cells[tile.y - minY][tile.x - minX][0] = unit.owner.facing;
					emptyGrid[tile.y][tile.x] = true;
				}
			}

			for (int j = 0; j < cells.length; j++) {
				for (int k = 0; k < cells[j].length; k++) {
					if (cells[j][k][0] >= 0) {
						int[] offsets = ArrayUtil.linkOffsets[cells[j][k][0]];
						for (int m = 0; m < offsets.length; m += 2) {
							int cy = j;
							int cx = k;
							while (true) {
								cx += offsets[m + 0];
								cy += offsets[m + 1];
								// A ray stops at the first cell that is not closed, which is
								// another unit or a cell already opened.
								if (cells[cy][cx][0] != -99) {
									break;
								}
								cells[cy][cx][0] = -1;
								emptyGrid[minY + cy][minX + cx] = true;
							}
						}
					}
				}
			}

			// Facings are only needed to sweep; from here on every open cell is -1.
			for (int j = 0; j < cells.length; j++) {
				for (int k = 0; k < cells[j].length; k++) {
					if (cells[j][k][0] != -99) {
						cells[j][k][0] = -1;
					}
				}
			}

			if (moveKind != -1) {
				for (int j = 0; j < y2; j++) {
					for (int k = 0; k < x2; k++) {
						int tx = x1 + k;
						int ty = y1 + j;
						if (!ArrayUtil.map.isInside(tx, ty)) {
							continue;
						}
						Tile tile = ArrayUtil.map.tiles[ty][tx];
						// For a side move, area cells that accept a placement or are fixed are
						// opened as well.
						if (checkPlacement(moveKind, tx, ty, null) == 0 || tile.isFixed()) {
							emptyGrid[ty][tx] = true;
							int cx = tx - minX;
							int cy = ty - minY;
							if (cells[cy][cx][0] == -99) {
								cells[cy][cx][0] = -1;
							}
						}
					}

				}

			} else {
				for (int j = 0; j < cells.length; j++) {
					for (int k = 0; k < cells[j].length; k++) {
						Tile tile = ArrayUtil.map.tiles[minY + j][minX + k];
						// Without a side, only type-1 buildings or fixed tiles stay open, and the
						// area itself is then closed.
						if (tile.getBuilding().type != 1 && !tile.isFixed()) {
							cells[j][k][0] = -99;
						}
					}

				}

				for (int j = 0; j < y2; j++) {
					for (int k = 0; k < x2; k++) {
						int cx = (x1 + k) - minX;
						int cy = (y1 + j) - minY;
						if (cy >= 0 && cy < cells.length && cx >= 0 && cx < cells[cy].length) {
							cells[cy][cx][0] = -99;
						}
					}

				}

			}
			for (int j = 0; j < cells.length; j++) {
				for (int k = 0; k < cells[j].length; k++) {
					if (!ArrayUtil.map.isInside(minX + k, minY + j)) {
						cells[j][k][0] = -99;
					}
				}

			}

			if (moveKind == -1) {
				// Owners come per tile when there is no side; otherwise every open cell belongs to
				// moveKind.
				int[][] owners = buildTileIndex();
				for (int j = 0; j < cells.length; j++) {
					for (int k = 0; k < cells[j].length; k++) {
						if (cells[j][k][0] == -1) {
							cells[j][k][1] = owners[minY + j][minX + k];
						}
					}

				}

			} else {
				for (int j = 0; j < cells.length; j++) {
					for (int k = 0; k < cells[j].length; k++) {
						if (cells[j][k][0] == -1) {
							cells[j][k][1] = moveKind;
						}
					}

				}

			}
			// trace the outlines of the open regions one by one
			ObjectList collector = new ObjectList();
			while (true) {
				// Reopens every cell not yet consumed, so findPath starts from a uniform -1/-99
				// state on each pass.
				for (int j = 0; j < cells.length; j++) {
					for (int k = 0; k < cells[j].length; k++) {
						if (cells[j][k][0] != -99) {
							cells[j][k][0] = -1;
						}
					}
				}
				int startX = -1;
				int startY = -1;
				// Row-major search, so each outline starts at the top-left open cell left.
				find: for (int j = 0; j < cells.length; j++) {
					for (int k = 0; k < cells[j].length; k++) {
						if (cells[j][k][0] == -1) {
							startY = j;
							startX = k;
							break find;
						}
					}
				}
				if (startX == -1) {
					break;
				}
				int owner = cells[startY][startX][1];
				// Tries directions 1, 2, 3, 0 for an open neighbour of the same owner. If none is
				// found, four increments bring it back to 1.
				int direction = 1;
				for (int turn = 0; turn < 4; turn++) {
					int nx = ArrayUtil.gridOffsets[direction][0] + startX;
					int ny = ArrayUtil.gridOffsets[direction][1] + startY;
					if (ny >= 0 && ny < cells.length && nx >= 0 && nx < cells[ny].length
							&& cells[ny][nx][0] == -1 && cells[ny][nx][1] == owner) {
						break;
					}
					direction++;
					direction %= 4;
				}
				int[][] path = findPath(cells, startX, startY, direction);
				if (path == null) {
					break;
				}
				// Closing the outline and flooding along its shape rays consumes the region, so
				// the next pass finds a different one.
				for (int j = 0; j < path.length; j++) {
					cells[path[j][1]][path[j][0]][0] = -99;
				}

				for (int j = 0; j < path.length; j++) {
					int[] prev = path[(j - 1 + path.length) % path.length];
					int[] next = path[(j + 1) % path.length];
					int shape = findShapeIndex(path[j][0], path[j][1], prev[0], prev[1], next[0], next[1]);
					if (shape != -1) {
						int[] offsets = ArrayUtil.linkOffsets[shape];
						for (int m = 0; m < offsets.length; m += 2) {
							int cx = path[j][0];
							int cy = path[j][1];
							while (true) {
								cx += offsets[m + 0];
								cy += offsets[m + 1];
								if (cells[cy][cx][0] == -99) {
									break;
								}
								cells[cy][cx][0] = -99;
							}
						}

					}
				}

				collector.add(path);
			}

			int[][][] paths = new int[collector.size][][];
			for (int j = 0; j < paths.length; j++) {
				paths[j] = (int[][]) collector.items[j];
			}

			// action value: shape index plus owner * 100
			for (int j = 0; j < paths.length; j++) {
				int[][] path = paths[j];
				for (int k = 0; k < path.length; k++) {
					int[] prev = path[(k - 1 + path.length) % path.length];
					int[] next = path[(k + 1) % path.length];
					int shape = findShapeIndex(path[k][0], path[k][1], prev[0], prev[1], next[0], next[1]);
					if (shape != -1) {
						// Encodes owner * 100 + shape, e.g. shape 5 with owner 2 gives 205. A
						// shape of -1 is stored as is. The value % 100 below recovers the shape.
						shape += cells[path[k][1]][path[k][0]][1] * 100;
					}
					actionGrid[path[k][1] + minY][path[k][0] + minX] = shape;
				}

			}

			for (int ty = minY; ty <= maxY; ty++) {
				for (int tx = minX; tx <= maxX; tx++) {
					if (ArrayUtil.map.isInside(tx, ty)) {
						// 10 marks an in-map cell inside the bounds. 11 marks a cell swept by an
						// outline's shape rays.
						fixGrid[ty][tx] = 10;
					}
				}

			}

			for (int ty = minY; ty <= maxY; ty++) {
				for (int tx = minX; tx <= maxX; tx++) {
					if (actionGrid[ty][tx] < 0) {
						continue;
					}
					int[] offsets = ArrayUtil.linkOffsets[actionGrid[ty][tx] % 100];
					for (int m = 0; m < offsets.length; m += 2) {
						int cx = tx;
						int cy = ty;
						while (true) {
							cx += offsets[m + 0];
							cy += offsets[m + 1];
							if (actionGrid[cy][cx] >= 0 || fixGrid[cy][cx] == 11) {
								break;
							}
							fixGrid[cy][cx] = 11;
						}
					}

				}

			}

			for (int groupIndex = 0; groupIndex < ArrayUtil.map.queue.length; groupIndex++) {
				if (!hitGroups[groupIndex]) {
					continue;
				}
				for (int j = 0; j < ArrayUtil.map.queue[groupIndex].length; j++) {
					Tile tile = ArrayUtil.map.queue[groupIndex][j].owner.tile;
					int value = actionGrid[tile.y][tile.x];
					// A hit unit whose cell is on no outline is marked -99. One whose value
					// already matches its tile's fix type and value is reset to -1.
					if (value == -1) {
						actionGrid[tile.y][tile.x] = -99;
						continue;
					}
					if (value == tile.getKind() * 100 + tile.getDirection()) {
						actionGrid[tile.y][tile.x] = -1;
					}
				}

			}

			for (int ty = minY; ty <= maxY; ty++) {
				for (int tx = minX; tx <= maxX; tx++) {
					if (fixGrid[ty][tx] == 11 && actionGrid[ty][tx] != -99) {
						Building building = ArrayUtil.map.tiles[ty][tx].getBuilding();
						// Swept cells whose building has flag 2048 and non-empty requirements
						// without 11 are marked -99.
						if (building.hasFlag(2048) && building.requires.length > 0 && ArrayUtil.indexOf(building.requires, 11) == -1) {
							actionGrid[ty][tx] = -99;
						}
					}
				}

			}

			for (int j = 0; j < actionGrid.length; j++) {
				for (int k = 0; k < actionGrid[j].length; k++) {
					if (!emptyGrid[j][k] && actionGrid[j][k] == -1) {
						fixGrid[j][k] = -1;
					} else if (actionGrid[j][k] >= 0) {
						fixGrid[j][k] = 10;
					}
				}

			}

			for (int j = 0; j < fixGrid.length; j++) {
				for (int k = 0; k < fixGrid[j].length; k++) {
					Tile tile = ArrayUtil.map.tiles[j][k];
					// && binds tighter than ||, so fixLimit counts only for walkable tiles. For
					// value 10, fixMode 0 clears only when actionGrid < 0, and fixMode 1 clears
					// unless actionGrid is -99.
					if (fixGrid[j][k] != -1 && (fixGrid[j][k] == tile.getKind() || tile.isWalkable() && fixGrid[j][k] == tile.fixLimit)
							&& (fixGrid[j][k] != 10
							|| (tile.fixMode != 0 || actionGrid[j][k] < 0) && (tile.fixMode != 1 || actionGrid[j][k] != -99))) {
						fixGrid[j][k] = -1;
					}
				}

			}

			return;
		} while (true);
	}

	private void emitForDirections(int directionMask, int x, int y, int spriteId, int layer, int layerOffset, int sortBase, int sortLayer, int key, int tagMask) {
		for (int k3 = 0; k3 < 4; k3++) {
			// Bit k of the mask selects direction k, e.g. mask 5 emits directions 0 and 2.
			if (BitUtil.isSet(directionMask, 1 << k3)) {
				ArrayUtil.queueSprite(k3, x, y, spriteId, layer, layerOffset, sortBase, sortLayer, 0, -1, tagMask);
			}
		}
	}

	private void emitForDirectionsDelayed(int directionMask, int layer, int key, int z, int spriteId, int frame, int drawX, int drawY,
			int mode, int index, int layerOffset) {
		for (int k2 = 0; k2 < 4; k2++) {
			if (BitUtil.isSet(directionMask, 1 << k2)) {
				ArrayUtil.queueSprite(k2, layer, key, z, spriteId, frame, drawX, drawY, mode, index, layerOffset);
			}
		}
	}

	private void drawTile(int drawX, int drawY, int baseZ, int layer, Tile tile, int buildingIndex, int direction,
			int[][] rects, int[] bounds, int layerOffset) {
		if (buildingIndex == -1) {
			return;
		}
		Building building = ArrayUtil.buildings[buildingIndex];
		boolean flag = (building.flags & 2) != 0;
		// spriteId packs set and group, e.g. 2015 is group 15 of set 2.
		Sprite sprite = ArrayUtil.sheets[building.spriteId / 1000].sprites[building.spriteId % 1000];
		int[] area = ArrayUtil.computeRect(sprite, drawX, drawY, direction);
		if (building.kind == 6 && (direction == 6 || direction == 7)) {
			int mask = intersects(bounds, area);
			if (mask != 0) {
				// Directions 6 and 7 of kind 6 emit two layers. The second sits one higher and
				// takes its offset from the tile up-right (6) or down-left (7).
				int z = building.frames[direction][0][1] + baseZ;
				int nextOffset = direction == 6 ? ArrayUtil.map.tiles[tile.y - 1][tile.x + 1].layer
						: direction == 7 ? ArrayUtil.map.tiles[tile.y + 1][tile.x - 1].layer : layerOffset;
				// The key is x + kind * 10000 + y * 100, e.g. x 3, y 4, kind 6 gives 60403. It
				// stays distinct only while x and y are below 100.
				emitForDirectionsDelayed(mask, 2, tile.x + building.kind * 10000 + tile.y * 100, z, building.spriteId, direction, drawX, drawY, 0, 0x30004, layerOffset);
				emitForDirectionsDelayed(mask, 2, tile.x + building.kind * 10000 + tile.y * 100, z + 1, building.spriteId, direction, drawX, drawY, 0, 0x40005, nextOffset);
			}
		} else {
			for (int j = 0; j < building.frames[direction].length; j++) {
				int z = building.frames[direction][j][1];
				int targetOffset;
				int mask;
				if (flag) {
					mask = overlappingRectMask(rects, area);
					targetOffset = layerOffset;
				} else if (z <= -99900) {
					if (building.kind == 6 && (direction == 3 || direction == 2)) {
						if (direction == 3) {
							targetOffset = ArrayUtil.map.tiles[tile.y][tile.x - 1].layer;
						} else if (direction == 2) {
							targetOffset = ArrayUtil.map.tiles[tile.y - 1][tile.x].layer;
						} else {
							targetOffset = layerOffset;
						}
					} else {
						targetOffset = layerOffset;
					}
					mask = overlappingRectMask(rects, area);
					z += 101500;
				} else {
					mask = intersects(bounds, area);
					targetOffset = layerOffset;
				}
				if (mask != 0) {
					emitForDirectionsDelayed(mask, 2, tile.x + building.kind * 10000 + tile.y * 100, z + baseZ, building.spriteId, direction, drawX, drawY, 0, building.frames[direction][j][0], targetOffset);
				}
			}
		}
	}

	private void addTileSprite(Tile tile, SpriteSheet spriteSet, int directionMask, int drawX, int drawY, int group, int frame, int sortBase,
			int sortLayer, int layerOffset, int key) {
		if (tile == null) {
			return;
		}
		int[][] frames = spriteSet.sprites[group].getTable(frame);
		if (frames.length <= 0) {
			return;
		}
		// The layer depends on the sprite set; any other set draws on layer 4.
		int layer = 4;
		if (spriteSet == ArrayUtil.sprites) {
			layer = 3;
		} else if (spriteSet == ArrayUtil.bgSheet) {
			layer = 6;
		} else if (spriteSet == ArrayUtil.sheets[0]) {
			layer = 5;
		}
		int z = tile.getElevation();
		for (int j = 0; j < frames.length; j++) {
			// -9 marks a row that only sets the height for the rows after it
			if (frames[j][1] == -9) {
				z = tile.getAnchorOffset(spriteSet.sprites[group].getFrame(frame, j)[7]);
				continue;
			}
			emitForDirectionsDelayed(directionMask, layer, key, z, group, frame, drawX, drawY, 0, j, layerOffset);
		}

	}
}
