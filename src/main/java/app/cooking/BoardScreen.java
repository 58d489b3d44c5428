package app.cooking;

import app.data.Customer;
import app.data.Person;
import app.data.Venue;

import java.lang.reflect.Array;
import ralrarex.android.draw.buffer.DrawBuffer;
import ralrarex.android.ui.Bitmap;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.ObjectList;
import game.unit.AnimationData;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Entity;
import unit.Tile;
import util.ArrayUtil;

public final class BoardScreen extends Screen {
    private static Bitmap mapImage;
    private static Graphics mapGraphics;
    private static Bitmap mainCanvas;
    private static Graphics mainGraphics;
    private static final int[][] gridOffsets = {{3, 4}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}};
    private static int viewWidth = 240;
    private static int viewHeight = 216;
    private static final int[][] NEIGHBOR_OFFSETS = {{0, 1}, {1, 0}, {1, 1}};
    private static final int[] levelIds = {1, 2, 3, 4, 5};
    private int cursorX;
    private int cursorY;
    private boolean[][] visited;
    private int[][] blocked;
    private int selectedIndex;
    private boolean[][] walkable;
    private int targetX;
    private int targetY;
    private int moveCount;
    private int pathStep;
    private int scrollX;
    private int scrollY;
    private boolean dragging;
    private int dragTicks;
    private int startX;
    private int startY;
    private int selectState;
    private Tile currentTile;
    private int[] moveQueue;
    private int[] pathBuffer;
    private boolean followMode;
    private int facing;
    private int[] rankOrder;
    private Dish[] dishSlots;
    private int[][] tasteLevels;
    private String[][] commentTexts;
    private int[][] optionIndices;
    private int[][] moodBonus;
    private int frameTick;
    private int elapsedTicks;
    private int activeUnit;
    private int lastScore;
    private int finishedIndex;
    private int pendingIndex;
    private int actionType;
    private int hoverSeat;
    private Dialog dialogView;
    private ObjectList[] cardSlots;
    private int[][] effects;
    private int[] cardCounts;
    private ObjectList effects2;
    private int animFrame;
    private int fadeValue;
    private int stage;
    private int blockWidth;
    private int blockHeight;
    private int bestDistX;
    private int bestDistY;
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
    private Popup popup;
    private int editSelected;
    private int bonusPoints;
    private int debugStep;
    private int frameCounter;
    private int waitTicks;
    private int phase;
    private int[] cardIds;
    private int[] customerScores;
    private int[] revealOrder;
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
    private int[][] routeBounds;
    private Tile[] tileBuffer;
    private int[] clipRect;
    private int[] scrollTarget;
    private int[] clipRect2;
    private Entity[] seatBuffer;
    private int[] countBuffer;
    private int[] indexBuffer;
    private int[] valueBuffer;
    private Entity[] targetBuffer;
    private AnimationData[] candidates;
    private DrawBuffer dragPoint;
    private DrawBuffer moveTween;
    private ObjectList pendingList;
    private int[] dragOffset;

    public BoardScreen() {
        super(2);
        int[] boundsDims = {2, 4};
        // This is the same as new int[2][4].
        routeBounds = (int[][]) Array.newInstance(Integer.TYPE, boundsDims);
        tileBuffer = new Tile[1024];
        clipRect = new int[4];
        scrollTarget = new int[2];
        clipRect2 = new int[4];
        seatBuffer = new Entity[1];
        countBuffer = new int[1];
        indexBuffer = new int[1];
        valueBuffer = new int[1];
        targetBuffer = new Entity[1];
        candidates = new AnimationData[10];
        dragPoint = new DrawBuffer();
        moveTween = new DrawBuffer();
        pendingList = new ObjectList();
        dragOffset = new int[2];
    }

    /**
     * 生成记录每个格子所属物件编号的网格（空格为-1）。
     * 向右相连的物件会一直覆盖到其右端为止的格子。
     */
    private int[][] buildTileIndex() {
        int width = GameData.board.getWidth();
        int height = GameData.board.getHeight();
        // The grid is reused and reallocated only when the board size changes.
        if (pathGrid == null || pathGrid.length != height || pathGrid[0].length != width) {
            int[] dims = {height, width};
            pathGrid = (int[][]) Array.newInstance(Integer.TYPE, dims);
        }
        // Cells are reset on every call so ids from an earlier layout do not linger. Cells outside
        // top..bottom and left..right stay -1.
        ArrayUtil.fillGrid(pathGrid, -1);
        Tile[][] tiles = GameData.board.tiles;
        for (int y = GameData.board.top; y <= GameData.board.bottom; y++) {
            for (int x = GameData.board.left; x <= GameData.board.right; x++) {
                if (tiles[y][x].getType() == 3) {
                    int id = tiles[y][x].getId();
                    pathGrid[y][x] = id;
                    int[] links = ArrayUtil.linkOffsets[tiles[y][x].getShape()];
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
                                links = ArrayUtil.linkOffsets[tile.getShape()];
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
                Tile tile = GameData.board.tiles[y][x];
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
                            if (GameData.itemTypes[layer[0]].category == 1) {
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
                        int id = tile.getId();
                        ++GameData.itemTypes[id].wasActivated;
                    }
                    if (actionGrid[y][x] == -99) {
                        // itemId is 0 here. autoUpdate is turned off before removal only when mode
                        // is not 3 and the tile's id is 0, and it is set back to true right after.
                        if (mode != 3 && tile.getId() == itemId) {
                            GameData.board.autoUpdate = false;
                        }
                        GameData.board.removeItem(tile);
                        GameData.board.autoUpdate = true;
                    } else if (tile.getId() == itemId) {
                        // autoUpdate is off only around removeItem and is always set back to true
                        // before placeItem.
                        GameData.board.autoUpdate = false;
                        GameData.board.removeItem(tile);
                        GameData.board.autoUpdate = true;
                        // This keeps id and shape and sets the third value to 0 before the new
                        // item is placed.
                        if (tile.hasFlag(4) || tile.getType() == 1) {
                            int id = tile.getId();
                            tile.set(id, tile.getShape(), 0);
                        }
                        GameData.board.placeItem(itemId, x, y, true, variant);
                    } else {
                        // When the item differs, removal runs only if an item is present, and
                        // autoUpdate stays on.
                        if (tile.getItem() != null) {
                            GameData.board.removeItem(tile);
                        }
                        if (tile.hasFlag(4) || tile.getType() == 1) {
                            int id = tile.getId();
                            tile.set(id, tile.getShape(), 0);
                        }
                        GameData.board.placeItem(itemId, x, y, true, variant);
                    }
                }
            }
        }
    }

    /**
     * 按时段给人物加权后随机选出一人，在空闲路线的起点生成，
     * 并让其走向该路线的某个终点。
     */
    private void serveCustomer() {
        AnimationData route;
        // This is the next hour, wrapping 23 to 0. All time windows below test this value.
        int hour = (GameData.getHour() + 1) % 24;
        if (GameData.slots[1].value == 0) {
            route = pickIdleUnit(1);
        } else {
            route = pickIdleUnit(0);
        }
        if (route != null) {
            route.frameCount = 20 + ArrayUtil.random(10);
            if (waitWeights == null) {
                waitWeights = new int[GameData.people.length];
            }
            int[] weights = waitWeights;
            // Cleared on every call, so anyone not in state 1 with trait 8 keeps weight 0.
            ArrayUtil.fillArray(weights, 0);
            for (int i = 0; i < GameData.people.length; i++) {
                Person person = GameData.people[i];
                if (person.state == 1 && person.hasTrait(8)) {
                    int weight;
                    // Base weight is 30 for level 30 and up, 20 for levels 10 through 29, and 10
                    // below that.
                    if (person.level >= 30) {
                        weight = 30;
                    } else if (person.level >= 10) {
                        weight = 20;
                    } else {
                        weight = 10;
                    }
                    // Duration 0 is excluded when the next hour is 19 through 6.
                    if (person.duration == 0 && (19 <= hour || hour < 7)) {
                        weight = 0;
                    }
                    // The divisions stack and truncate. At hour 23, a weight of 30 with duration 3
                    // and cost 1 becomes 30/3 = 10, then 10/3 = 3.
                    if (person.duration == 3 && (22 <= hour || hour < 5)) {
                        weight /= 3;
                    }
                    if (person.cost == 1 && (23 <= hour || hour < 6)) {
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
                if (chosen >= GameData.people.length) {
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
            Person visitor = GameData.people[chosen];
            BattleUnit unit = GameData.spawnUnit(1, visitor.id);
            int[] start = GameData.toScreen(route.frameTimes[0], route.frameTimes[1]);
            // 在路线的横向上随机错开一点，避免人物重叠
            int offset = ArrayUtil.random(7) - 3;
            // The offset is applied along the perpendicular of the route direction, doubled on x.
            // An offset of -3 shifts x by 6 and y by 3 times the direction components.
            int[] side = ArrayUtil.directions[(route.frameTimes[2] + 1) % 4];
            start[0] += side[0] * offset * 2;
            start[1] += side[1] * offset * 1;
            unit.setPositionFrom(start, route.frameTimes[2]);
            int index = ArrayUtil.randomIndex(route.frameOrder);
            int[] goal = route.frameParts[index];
            int[] end = GameData.toScreen(goal[0], goal[1]);
            side = ArrayUtil.directions[(goal[2] + 1) % 4];
            end[0] += side[0] * offset * 2;
            end[1] += offset * side[1] * 1;
            // When start and goal differ on both axes, the flagged enqueue is used. The flag is
            // true when the start row lies in the lower half of the board.
            if (route.frameTimes[0] != goal[0] && route.frameTimes[1] != goal[1]) {
                unit.enqueueIndexedFlagged(end, route.frameTimes[1] > GameData.board.getHeight() / 2);
            } else {
                unit.enqueueIndexed(end);
            }
            unit.queueHold2();
        }
    }

    /**
     * 准备评审数据：为各参赛菜品（最后一项为GameData.playerDish）
     * 计算各评审的分数、表情与评语，并算出名次。
     */
    private void initCustomers() {
        int[] textDims = new int[2];
        int[] levelDims = new int[2];
        int[] optionDims = new int[2];
        Venue v = GameData.venues[GameData.status.values[40]];
        // There is one entry per rival plus the player's dish at the last index.
        cardIds = new int[v.weights.length + 1];
        customerScores = new int[cardIds.length];
        rankOrder = new int[cardIds.length];
        dishSlots = new Dish[cardIds.length];
        int[] bonusDims = {cardIds.length, 2};
        moodBonus = (int[][]) Array.newInstance(Integer.TYPE, bonusDims);
        optionDims[0] = cardIds.length;
        optionDims[1] = v.flavorIds.length;
        optionIndices = (int[][]) Array.newInstance(Integer.TYPE, optionDims);
        levelDims[0] = cardIds.length;
        levelDims[1] = v.flavorIds.length;
        tasteLevels = (int[][]) Array.newInstance(Integer.TYPE, levelDims);
        textDims[0] = cardIds.length;
        textDims[1] = v.flavorIds.length;
        commentTexts = (String[][]) Array.newInstance(String.class, textDims);
        effects2 = null;
        ArrayUtil.fillGrid(optionIndices, 0);
        for (int entry = 0; entry < cardIds.length; ++entry) {
            int[] options = optionIndices[entry];
            int[] levels = tasteLevels[entry];
            String[] texts = commentTexts[entry];
            int[] bonus = moodBonus[entry];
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
                        Customer customer = GameData.customers[rule[k]];
                        if (customer.kind == slot) {
                            ids.add(new Integer(customer.id));
                        }
                    }
                    dish.ingredientIds[slot] = ArrayUtil.toIntArray(ids);
                }
                cardIds[entry] = v.weights[entry];
                customerScores[entry] = v.colorIds[entry];
                dishSlots[entry] = dish;
                // 把总分平均分给各评审，再随机挪动几分
                int remaining = customerScores[entry];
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
                cardIds[entry] = GameData.status.values[41];
                customerScores[entry] = 0;
                dishSlots[entry] = GameData.playerDish;
                Dish d = GameData.playerDish;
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
                    int taste = GameData.people[v.flavorIds[k]].getTasteType();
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
                    customerScores[entry] += score;
                }
            }
            // Entries 0 through 4 get 74, 52, 30, 8 and -14.
            bonus[0] = (3 - entry) * 22 + 8;
            bonus[1] = -3;
        }
        finishedIndex = ArrayUtil.indexOfMax(customerScores);
        // On a tie with the top score, the last entry (the player's dish) is taken as the winner.
        if (customerScores[customerScores.length - 1] == customerScores[finishedIndex]) {
            finishedIndex = customerScores.length - 1;
        }
        activeUnit = 0;
        frameTick = 0;
        elapsedTicks = 0;
        lastScore = 0;
        actionType = -1;
        hoverSeat = 0;
        dialogView = null;
        cardSlots = new ObjectList[cardIds.length];
        // There is one row per judge, and the rows start null.
        effects = new int[v.flavorIds.length][];
        for (int entry = 0; entry < cardSlots.length; ++entry) {
            // Each card slot starts with a single {0, 0} pair.
            cardSlots[entry] = new ObjectList();
            cardSlots[entry].add(new int[]{0, 0});
        }
        // 按分数从高到低排序求名次，同分时最后一项优先
        int[] pairDims = {cardIds.length, 2};
        int[][] ranking = (int[][]) Array.newInstance(Integer.TYPE, pairDims);
        for (int entry = 0; entry < ranking.length; ++entry) {
            ranking[entry][0] = entry;
            // Scaling by 10 and adding 1 to the last entry breaks ties for it. Equal scores of 25
            // give 250 and 251.
            ranking[entry][1] = customerScores[entry] * 10;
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
        rankOrder = new int[cardIds.length];
        for (int entry = 0; entry < ranking.length; ++entry) {
            // This maps each entry to its rank, where 0 is the highest score.
            rankOrder[ranking[entry][0]] = entry;
        }
        revealOrder = new int[cardIds.length];
        ArrayUtil.fillArray(revealOrder, -1);
        // The phase changes only after all scoring and ranking data is ready.
        setPhase(7);
    }
}
