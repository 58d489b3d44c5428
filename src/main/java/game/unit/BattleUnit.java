/*
 * Runs one walker on the map per instance. update() plans new commands whenever the queue in
 * animation is empty, and advance() runs once a frame: it ticks stamina and reward timers, lets
 * runScript work through the int[] commands at the head of the queue, then moves the unit by the
 * velocity that steerToward left behind. Units with mode 1 plan seats, plates, visits and exits
 * through planTurn, while mode 0 units make and place plates at the facility in carriedCard or
 * handSprite. layoutSprites turns the current command and state into draw rows in pathTable. save
 * and load write and read the fields in one fixed order, and restoreLinks turns the saved indices
 * back into references afterward.
 */
package game.unit;

import app.core.ArrayUtil;
import app.data.Building;
import app.data.Person;
import ralrarex.android.graphics.display.Scaler;
import ralrarex.android.ui.GameView;
import ralrarex.android.ui.Sound;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ObjectList;
import app.data.Recipe;
import ralrarex.android.util.StreamUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Array;

/**
 * Static buffers such as blocked2, slotBuffer and pairPool are shared by all instances, so calls
 * that fill them must not interleave.
 *
 * Each unit runs a queue of int[] commands held in animation. Word 0 is the opcode. Later words
 * are arguments, and several opcodes also write their frame counters back into those words.
 * Because the array stays at the head of the queue until the opcode removes it, a count survives
 * from one call to the next.
 *
 * A battle unit whose position, action and command state are turned into draw rows by
 * layoutSprites.
 *
 * A unit on the battle map, driven one decision per update() through a queue of int-array
 * commands.
 */
public final class BattleUnit {

    /**
     * Refreshed by resetState each time a unit is set up or loaded; every method reads the map,
     * saves and unit lists through it, so it must be set before any other call.
     */
    private static ArrayUtil gameData;          // game engine access
    private static GameView display;
    private static int pairCount;
    private static int openHead;
    private static int actionTick;

    /**
     * Filled lazily in update() with every menu dish; it has 100 slots, so all menus together must
     * hold at most 100 dishes there. candidateScores rows are [index, weight, count on the lane].
     */
    private static Dish[] candidates;
    private static int[][] candidateScores;
    private static float scale = Scaler.scale(1125.0f) / 2.23f;
    /**
     * Base percent of a facility's effect, indexed by the facility's match with the person and
     * clamped to the last entry; applyEffect adds random(20) on top, so match 2 gives 80 to 99
     * percent of the base.
     */
    private static int[] hitChances = { 70, 75, 80, 90, 94, 98, 100 };
    /**
     * Seat-taken flags for op 12, grown to the facility's seat count and reused by every unit.
     */
    private static boolean[] scratchFlags = new boolean[0];
    private static ObjectList emptyList = new ObjectList();
    private static int[] scratchScores = new int[0];
    // default contents of a new path row
    private static int[] stepOffsets = new int[] { -1, -1, 0, -1, 0, 0, 0, 0, -1 };
    private static ObjectList listA = new ObjectList();
    private static ObjectList listB = new ObjectList();
    /**
     * Pool of two-int arrays handed out by nextPair and pair; it grows by five rows at a time and
     * keeps the rows it already has.
     */
    private static int[][] pairPool;
    private static int[][] cellMap;
    private static GridPosition[][] nodeGrid;
    private static GridPosition[] nodePool;
    private static ObjectList fullPath;
    private static Tile[] pieces;
    private static ObjectList reserved;
    /**
     * Slot-occupied flags used by performAction; with 10 entries, building slot counts and seat
     * indices read through it must stay below 10.
     */
    private static boolean[] blocked2;
    /**
     * Free slot indices collected by performAction before one of them is drawn at random.
     */
    private static int[] slotBuffer;
    private static final int[][] emptyRows;
    /**
     * Critical chance in percent by the dish's level for the person, read by rollCritical(Dish);
     * levels above 6 use the last entry, 32.
     */
    private static int[] rollTable;
    private static int[] chanceTable;
    /**
     * Thresholds by person tier or step, clamped to the last entry; gainExperience and applyEffect
     * only reward the part above the threshold, one point per tenth of it.
     */
    private static final int[] levelCaps;
    private static int[][] cachedPositions;
    public int buffer;
    public int flagValue;
    public int lockTurns;
    /**
     * The command queue: each item is an int[] whose word 0 is the opcode run by runScript. It
     * stays null until setup or load creates it, and dispose sets it back to null.
     */
    public ObjectList animation;
    public int energy;
    /**
     * Grid cell of the tile the unit has claimed, -1 after releaseTile; energy, ammoCount and
     * facing are set and cleared together with it.
     */
    public int tileX;
    public int tileY;
    public int facing; // facing direction
    /**
     * Place in the queue at the claimed tile: -1 before op 12 assigns one, 0 at the front, and
     * each higher number one place further back.
     */
    public int actionParam;
    /**
     * Seat or slot index taken at the facility, -1 while the unit still queues; other units read
     * it to see which seats are taken.
     */
    public int actionArg1;
    public int actionArg2;
    public int rowCount;
    public int stepCount;
    public int waitTimer;
    public int moveTimer;
    public int idleTimer;
    public ObjectList commandList;
    /**
     * The plate the unit works with; runScript moves it through states 0 on a lane, 1 picked up, 2
     * once the pickup count ends, 3 carried and 4 being made.
     */
    public Entity heldPlate;
    public Dish currentDish;
    public Dish nextDish;
    public Dish heldDish;
    public Dish lastDish;
    public int dataCount;
    public int attackRange;
    public int score;
    private int tickCount;
    private int animTimer;
    public int animFrame;
    private int blinkTimer;
    private int moveCount;
    private int restTimer;
    private int fatigue;
    public int hitCount;
    private int missCount;
    private int comboCount;
    private boolean busy;
    private boolean[] visited;
    private int lastCommand;
    private int[] savedRow;
    public int bonus;
    public int rank;
    public int speed;
    public int delay;
    public int progress;
    public int stage;
    public int lastAction;
    public ObjectList historyList;
    private float velocityX;
    private float velocityY;
    private int startX;
    private int startY;
    private int goalX;
    private int goalY;
    private int waitTurns;
    private int retryCount;
    private int hitCount2;
    private int idleCount;
    private int stuckCount;
    private int ammoCount;
    public int status;
    private int routeIndex;
    private int routeLength;
    private int routeX;
    private int routeY;
    private int[] route;
    public int mode;
    public float posX;
    public float posY;
    public int spriteIndex;
    public int direction;
    public int flags;
    public int counter;
    public int limit;
    public int priority;
    public int weight;
    public int cycle;
    public int turn;
    public int elapsed;
    public Unit2 homeUnit;
    public Unit2 targetUnit;
    /**
     * The facility the unit walks to or uses; op 12, op 23 and the draw code read it, and
     * releaseTile leaves it as it is.
     */
    public Unit2 actor;
    /**
     * A facility reserved ahead of use; chooseTarget skips any facility that a unit without flag 2
     * holds here, and relocate2 clears it.
     */
    public Unit2 claimedFacility;
    public boolean active = true;
    public int duration;
    public int cooldown;
    public int interval;
    public int killCount;
    public int aggroX;
    public int aggroY;
    /**
     * historyIndex and historyCount index the ring of recent positions in costMap that
     * smoothPosition averages.
     */
    private int historyIndex = 0;
    private int historyCount = 0;
    /**
     * Holds four [x, y] rows once initTrail runs; smoothPosition writes into it, so it must exist
     * before the first move.
     */
    private float[][] costMap = null;
    /**
     * Draw rows built by layoutSprites, ten ints each and reused every frame; rowCount tells how
     * many are valid.
     */
    public int[][] pathTable;
    private int lastTargetId;
    /**
     * Countdown in update() for units in state 7, refilled with random(20) each time it drops
     * below zero.
     */
    private byte phase;
    private float lastDx;
    private float lastDy;
    private float lerpEndX;
    private float lerpEndY;
    /**
     * Shared result of findPathSimple; callers read it before the next search overwrites it.
     */
    private int[] resultPath;
    /**
     * Rows of [x, y, distance, crowd, weight] reused by chooseFacility and grown ten rows at a
     * time.
     */
    private int[][] candidateTable;

    static {
        pairPool = new int[10][2];
        cellMap = (int[][]) null;
        nodeGrid = (GridPosition[][]) null;
        nodePool = new GridPosition[32];
        fullPath = new ObjectList();
        pieces = new Tile[2];
        reserved = new ObjectList();
        blocked2 = new boolean[10];
        slotBuffer = new int[10];
        emptyRows = new int[0][];
        // rollTable holds the same rates as the array inside rollCritical(Unit2), so a dish and a
        // facility of the same level give the same chance.
        rollTable = new int[] { 0, 5, 14, 20, 24, 28, 32 };
        chanceTable = new int[] { 30, 40, 50, 60, 70, 80, 90 };
        levelCaps = new int[] { 10, 22, 34, 38, 42, 47, 52, 57, 62, 69, 74,
                79, 84, 89, 94, 99, 104, 109, 114, 119, 124, 129, 134, 139,
                144, 149 };
        cachedPositions = new int[0][];
    }

    /**
     * Creates an unplaced unit: resetState refreshes the static references, but animation and the
     * trail stay null until setup, load or initTrail.
     */
    public BattleUnit() {
        pathTable = new int[3][10];
        lastTargetId = -1;
        phase = 0;
        lastDx = 0.0f;
        lastDy = 0.0f;
        lerpEndX = 0.0f;
        lerpEndY = 0.0f;
        resultPath = new int[2];
        candidateTable = new int[0][];
        resetState();
    }

    /**
     * The two arguments reach setup as the mode and the index into gameData.persons, so this gives
     * a ready unit with its own id.
     */
    public BattleUnit(int startX, int startY) {
        pathTable = new int[3][10];
        lastTargetId = -1;
        phase = 0;
        lastDx = 0.0f;
        lastDy = 0.0f;
        lerpEndX = 0.0f;
        lerpEndY = 0.0f;
        resultPath = new int[2];
        candidateTable = new int[0][];
        setup(startX, startY);
    }

    /**
     * Only the arrays are made and resetState is not run, so gameData must already be set by an
     * earlier unit and setup or load must follow before use.
     */
    public BattleUnit(boolean skipInit) {
        pathTable = new int[3][10];
        lastTargetId = -1;
        phase = 0;
        lastDx = 0.0f;
        lastDy = 0.0f;
        lerpEndX = 0.0f;
        lerpEndY = 0.0f;
        resultPath = new int[2];
        candidateTable = new int[0][];
    }

    /**
     * Returns the next draw row with the stepOffsets defaults in its first nine words. The table
     * grows by one row at a time and rows from earlier frames are reused, so word 9 keeps whatever
     * it held before.
     */
    private int[] addPathRow() {
        if (rowCount >= pathTable.length) {
            int[][] old = pathTable;
            pathTable = new int[rowCount + 1][];
            System.arraycopy(old, 0, pathTable, 0, rowCount);
            pathTable[rowCount] = new int[10];
        }

        System.arraycopy(stepOffsets, 0, pathTable[rowCount], 0, stepOffsets.length);
        ++rowCount;
        return pathTable[rowCount - 1];
    }

    /**
     * Op 13 makes runScript call relocate2, so the unit heads for an exit once the queue reaches
     * it.
     */
    private void queueRest() {
        enqueueCommand(new int[] { 13 });
    }

    /**
     * Op 32 with its counter at 0: the first run lasts 75 frames and rolls the critical, applies
     * the effect and pays, later runs last 50 frames.
     */
    private void queueGuard() {
        enqueueCommand(new int[] { 32, 0 });
    }

    /**
     * Queues op 36 unowned, so the plates made are not registered to any waiting unit.
     */
    private void resetMode() {
        sendWaitAction(false);
    }

    /**
     * Op 41 clears actor when the queue reaches it.
     */
    private void queueHold() {
        enqueueCommand(new int[] { 41 });
    }

    /**
     * Op 45 waits 20 frames and then refills stamina to the person's counts[0].
     */
    private void queueRetreat() {
        enqueueCommand(new int[] { 45, 0 });
    }

    /**
     * Returns the next pair from the static pool and advances pairCount; the pair belongs to the
     * pool, not to the caller.
     */
    private static int[] nextPair() {
        if (pairCount >= pairPool.length) {
            int[][] old = pairPool;
            pairPool = new int[old.length + 5][];
            System.arraycopy(old, 0, pairPool, 0, old.length);

            for (int i = old.length; i < pairPool.length; ++i) {
                pairPool[i] = new int[2];
            }
        }

        return pairPool[pairCount++];
    }

    /**
     * Drops the queue, the claimed tile, the state and the actor, then sends the unit away through
     * relocate2, which empties the queue again before adding the exit walk.
     */
    public final void reset() {
        clearCommands();
        releaseTile();
        setState(0);
        actor = null;
        relocate2();
    }

    /**
     * Runs when the unit reaches the front of the queue at its claimed tile: it picks the seat or
     * slot, walks onto it and queues the use that fits energy. It returns true in every case,
     * including the reset when the tile changed kind.
     */
    private boolean performAction() {
        Tile[][] grid = gameData.map.tiles;
        // ammoCount holds the tile kind seen when the tile was claimed, so a replaced or removed
        // tile ends the plan.
        if (grid[tileY][tileX] == null || ammoCount != grid[tileY][tileX].getKind()) {
            reset();
            return true;
        }

        Tile tile = grid[tileY][tileX];
        Unit2 target = tile.getFacility();
        Building buildingObj = gameData.buildings[ammoCount];
        // A tile that belongs to a larger facility is handled through the facility's own tile.
        if (target != null) {
            tile = target.tile;
        }

        // Guests at a building with several slots pick one at random among those not taken by
        // another unit at the same facility or on the same tile; when all are taken, actionParam
        // keeps its value.
        if (mode == 1 && buildingObj.slotCount > 1) {
            boolean[] occupied = blocked2;
            ArrayUtil.fill(occupied, false);

            for (int i = 0; i < gameData.unitLists[1].size; ++i) {
                BattleUnit otherPlayer = (BattleUnit) gameData.unitLists[1].items[i];
                if (otherPlayer != this && otherPlayer.energy != -1
                        && otherPlayer.actionArg1 != -1) {
                    Tile otherTile = grid[otherPlayer.tileY][otherPlayer.tileX];
                    Unit2 otherTarget = otherTile.getFacility();
                    if ((target == null || target != otherTarget)
                            && (otherPlayer.tileX != tileX || otherPlayer.tileY != tileY)) {
                        continue;
                    }

                    occupied[otherPlayer.actionArg1] = true;
                }
            }

            int available = 0;

            int daily;
            for (daily = 0; daily < buildingObj.slotCount; ++daily) {
                if (!occupied[daily]) {
                    slotBuffer[available] = daily;
                    ++available;
                }
            }

            if (available > 0) {
                daily = ArrayUtil.random(available);
                actionParam = slotBuffer[daily];
            }
        }

        // From here actionArg1 and actionArg2 hold the slot taken and actionParam is reset; energy
        // 2 always sits in slot 2.
        actionArg1 = actionParam;
        actionArg2 = actionParam;
        actionParam = 0;
        if (energy == 2) {
            actionArg1 = 2;
            actionArg2 = 2;
        }

        // info[2] and info[3] give the slot's offset from the tile's screen point and info[4] the
        // direction to turn to, -1 for none.
        int[] info = buildingObj.getSlot(tile.getDirection(), actionArg1);
        int tx = tile.screenX + info[2];
        int ty = tile.screenY + info[3];
        // Category 3 stands two units across and one down per grid step from the facility's offset
        // point, in the direction of its target id, matching the 2:1 isometric grid.
        if (buildingObj.category == 3) {
            int[] offset = target.getOffset(0);
            int dir = target.getTargetId();
            tx = offset[0] + ArrayUtil.gridOffsets[dir][0]
                    * 2;
            ty = offset[1] + ArrayUtil.gridOffsets[dir][1]
                    * 1;
        }

        int event = info[4];
        // dx is halved so the check measures isometric distance; a point 4 to the side and level
        // gives dx 2 and a square of 4, which reaches the limit and queues the op 2 path walk.
        int dx = (tx - (int) posX) / 2;
        int dy = ty - (int) posY;
        if (dx * dx + dy * dy >= 4) {
            enqueueCommand(new int[] { 2, tx, ty, 0, 0 });
        }

        // An event other than -1 turns the unit to that direction once it arrives.
        if (event != -1) {
            queueTurn(event);
        }

        Building bld;
        int tally;
        // energy 0 picks the use: a kind 13 building queues op 40 with a length set by the crowd,
        // category 3 turns toward the target and waits, and others pause, take the route frame and
        // enter state 4.
        if (energy == 0) {
            if (actor != null) {
                bld = actor.type;
            } else {
                bld = buildingObj;
            }

            // tally counts units near the tile: 0 or 1 gives variant 0, 2 or 3 variant 1, and 4 or
            // more variant 2, which op 40 plays for 84, 69 or 45 frames in mode 0.
            if (bld.kind == 13) {
                tally = gameData.map.countNearby(tileX, tileY, 1, 0);
                if (tally < 2) {
                    queueScore(0);
                } else if (tally < 4) {
                    queueScore(1);
                } else {
                    queueScore(2);
                }
            } else if (bld.category == 3) {
                // State 5 is set after the turn, followed by a random wait of 10 to 29 frames.
                queueTurn(actor.getTargetId());
                queueWaitTurns(5);
                enqueueSeven(ArrayUtil.random(20) + 10);
            } else {
                enqueueSeven(2);
                queueCommand(actionArg1);
                queueWaitTurns(4);
            }
        } else if (energy == 1) {
            // energy 1 takes the route frame at once and enters state 3 when actor is handSprite,
            // otherwise state 2, then gives the tile back so others can queue for it.
            queueCommand(actionArg1);
            queueWaitTurns(handSprite != null && actor == handSprite ? 3 : 2);
            releaseTile();
        } else if (energy == 2) {
            // energy 2 starts op 39 with its frame and search counters at 0.
            enqueueCommand(new int[] { 39, 0, 0 });
        }

        return true;
    }

    /**
     * Clears every claim and plan, then sends the unit to the reachable layer 13 tile with the
     * lowest score, twice the units nearby plus a tenth of the path distance. For example a tile
     * with 3 units 80 away scores 14 and beats an empty one 150 away at 15. With no such tile the
     * unit leaves through relocate2.
     */
    private void moveToBestSite() {
        releaseTile();
        clearCommands();
        actor = null;
        claimedFacility = null;
        setState(0);
        flags = BitUtil.clear(flags, 48);
        flags |= 64;
        int[] tile = gameData.map.toGrid((int) posX, (int) posY);
        GridPosition[][] nodes = gameData.map.buildPathMap(tile[0], tile[1]);
        Tile[] source = gameData.map.reachableTiles(
                ArrayUtil.toArray(gameData.map.layers[13]),
                nodes, false);
        int[] scores = new int[source.length];

        int best;
        for (best = 0; best < source.length; ++best) {
            Tile site = source[best];
            int distance = gameData.nodeAt(nodes, site.x, site.y, 0).distance / 10;
            scores[best] = gameData.map.countNearby(site.x, site.y, 1) * 2 + distance;
        }

        best = ArrayUtil.indexOfMin(scores);
        if (best == -1) {
            relocate2();
        } else {
            queueAttack(0, source[best].x, source[best].y);
        }

        heldPlate = null;
    }

    private void relocate() {
        // Runs for op 51; moveToBestSite replaces the whole queue, so runScript does not remove op
        // 51 itself.
        moveToBestSite();
    }

    /**
     * Draws a yes or no with a streak limit kept in saves.ints[76], where negative values count
     * yeses in a row and positive values count noes. Two yeses force a no and two noes force a
     * yes, so once game flag 2 is set no more than two equal answers follow each other. Without
     * flag 2 it returns false.
     */
    private static boolean rollRetreatChance() {
        if (!gameData.hasFlag(2)) {
            return false;
        } else if (gameData.saves.ints[76] <= -2) {
            gameData.saves.ints[76] = 1;
            return false;
        } else if (gameData.saves.ints[76] >= 2) {
            gameData.saves.ints[76] = -1;
            return true;
        } else {
            boolean retreat;
            int chance;
            // The chance of yes falls as saves.ints[45], which addMedals raises, grows: 90 percent
            // below 10, 70 below 30, 60 below 60 and 50 from there.
            if (gameData.saves.ints[45] < 10) {
                chance = 90;
            } else if (gameData.saves.ints[45] < 30) {
                chance = 70;
            } else if (gameData.saves.ints[45] < 60) {
                chance = 60;
            } else {
                chance = 50;
            }

            if (ArrayUtil.random(100) < chance) {
                if (gameData.saves.ints[76] > 0) {
                    gameData.saves.ints[76] = 0;
                }

                --gameData.saves.ints[76];
                retreat = true;
            } else {
                if (gameData.saves.ints[76] < 0) {
                    gameData.saves.ints[76] = 0;
                }

                ++gameData.saves.ints[76];
                retreat = false;
            }

            return retreat;
        }
    }

    /**
     * Gives the lane item count above which a maker in state 2 goes to state 7 in update: 60
     * without a lane in front of carriedCard, with saves.ints[26] at 0, or between times 11 and
     * 68. Outside those hours it is 0 when the lane is empty and nobody waits, 15 with up to 4
     * items and 30 above that.
     */
    private int calcAttackTimeout() {
        Unit target = getPrimaryTarget();
        if (target != null && gameData.saves.ints[26] != 0) {
            int att = gameData.getTime();
            int health = target.children.size;
            if (att < 69 && att >= 11) {
                return 60;
            } else {
                return health == 0 && gameData.waitingCustomers.size == 0 ? 0 : (health <= 4 ? 15 : 30);
            }
        } else {
            return 60;
        }
    }

    /**
     * Sums the person's gain, halved above 50, the rally points of claimedFacility (10 for the
     * first, 5 for each more), 15 and fatigue, then scales by 20. For example gain 70 with 3 rally
     * points gives 60 + 20 + 15 = 95, so 1900 with no fatigue. planTurn compares eaten weight
     * against it and getHealthPercent divides it by 200.
     */
    private int calcPower() {
        Person person = getType();
        int power = 0;
        if (person.gain < 50) {
            power += person.gain;
        } else {
            power += 50 + (person.gain - 50) / 2;
        }

        if (claimedFacility != null) {
            if (claimedFacility.rallyPoint <= 1) {
                power += claimedFacility.rallyPoint * 10;
            } else {
                power += 10 + (claimedFacility.rallyPoint - 1) * 5;
            }
        }

        power += 15;
        power += fatigue;
        power *= 20;
        return power;
    }

    /**
     * Delegates to gameData.evaluate with this unit; op 12 adds 1 to the result to get the
     * starting queue place.
     */
    private int evaluatePath(int sector, int fx, int fy, int depth) {
        return gameData.evaluate(sector, fx, fy, this, depth);
    }

    /**
     * Turns a raw value into bonus points: nothing up to the tier's cap, then one point per tenth
     * of the cap above it, with each band past 15 and then past 20, 25, 30 and so on counting
     * half. For example xp 100 with cap 10 gives 90, then 52, 36 and 30. A bonus multiplies by 1.5
     * and adds 1 to 3, and positive results go to addBonus.
     */
    private int gainExperience(int xp, boolean bonus) {
        Person person = getType();
        int cap = levelCaps[ArrayUtil.min(person.tier, levelCaps.length - 1)];
        int gained;
        if (xp < cap) {
            gained = 0;
        } else {
            gained = (xp - cap) / ArrayUtil.max(cap * 10 / 100, 1);
        }

        if (gained > 15) {
            gained = (gained - 15) / 2 + 15;
        }

        // every further band of 5 only counts half
        for (int step = 20; gained > step; step += 5) {
            gained = step + (gained - step) / 2;
        }

        if (gained < 0) {
            gained = 0;
        }

        if (bonus) {
            gained = gained * 150 / 100 + (ArrayUtil.random(3) + 1);
        }

        if (gained > 0) {
            addBonus(gained);
        }

        // lastAction is reset on every call, rewarded or not.
        lastAction = 0;
        return gained;
    }

    /**
     * Chooses the balloon shown for a critical at a building of the given kind: most kinds draw
     * one of two or three ids at random, kinds 63, 68, 72 and 73 have a fixed id, and unlisted
     * kinds get 42.
     */
    private static int pickBuildingAnimation(Building building) {
        int anim = 26;
        switch (building.kind) {
            case 12:
            case 34:
            case 35: {
                int pick = ArrayUtil.random(3);
                if (pick == 0) {
                    anim = 15;
                    break;
                }
                if (pick == 1) {
                    anim = 56;
                    break;
                }
                if (pick == 2) {
                    anim = 36;
                    break;
                }
            }
            case 30: {
                int pick = ArrayUtil.random(2);
                if (pick == 0) {
                    break;
                }
                if (pick == 1) {
                    anim = 13;
                    break;
                }
            }
            case 29: {
                int pick = ArrayUtil.random(3);
                if (pick == 0) {
                    break;
                }
                if (pick == 1) {
                    anim = 42;
                    break;
                }
                if (pick == 2) {
                    anim = 19;
                    break;
                }
            }
            case 28: {
                int pick = ArrayUtil.random(3);
                if (pick == 0) {
                    break;
                }
                if (pick == 1) {
                    anim = 56;
                    break;
                }
                if (pick == 2) {
                    anim = 36;
                    break;
                }
            }
            case 59: {
                int pick = ArrayUtil.random(3);
                if (pick == 0) {
                    anim = 42;
                    break;
                }
                if (pick == 1) {
                    anim = 44;
                    break;
                }
                if (pick == 2) {
                    anim = 46;
                    break;
                }
            }
            case 60: {
                int pick = ArrayUtil.random(3);
                if (pick == 0) {
                    anim = 43;
                    break;
                }
                if (pick == 1) {
                    break;
                }
                if (pick == 2) {
                    anim = 13;
                    break;
                }
            }
            case 61: {
                int pick = ArrayUtil.random(3);
                if (pick == 0) {
                    anim = 42;
                    break;
                }
                if (pick == 1) {
                    anim = 18;
                    break;
                }
                if (pick == 2) {
                    anim = 25;
                    break;
                }
            }
            case 63:
                anim = 42;
                break;
            case 64: {
                int pick = ArrayUtil.random(2);
                if (pick == 0) {
                    anim = 49;
                    break;
                }
                if (pick == 1) {
                    anim = 18;
                    break;
                }
            }
            case 66: {
                int pick = ArrayUtil.random(2);
                if (pick == 0) {
                    anim = 25;
                    break;
                }
                if (pick == 1) {
                    anim = 46;
                    break;
                }
            }
            case 67: {
                int pick = ArrayUtil.random(3);
                anim = pick == 0 ? 44 : (pick == 1 ? 42 : 37);
                break;
            }
            case 68:
                anim = 6;
                break;
            case 69: {
                int pick = ArrayUtil.random(3);
                anim = pick == 0 ? 48 : (pick == 1 ? 42 : 45);
                break;
            }
            case 70:
                anim = ArrayUtil.random(2) == 0 ? 43 : 44;
                break;
            case 71:
                anim = ArrayUtil.random(2) == 0 ? 48 : 45;
                break;
            case 72:
                anim = 50;
                break;
            case 73:
                anim = 47;
                break;
            default:
                anim = 42;
                break;
        }
        return anim;
    }

    /**
     * Picks a facility for a seated unit to claim: among map.slots[3] entries with a target id and
     * not held by a claimant without flag 2, it keeps those reachable from the unit, scores them
     * and draws at random among the best. Returns null when none is free or reachable, or when the
     * best one already has a target.
     */
    private Unit2 chooseTarget(GridPosition[][] nodes) {
        ObjectList all = gameData.map.slots[3];
        ObjectList free = new ObjectList();
        int index = 0;

        // The first pass walks all with index; when it runs out, the same variable restarts as the
        // pass count of the sort below.
        while (true) {
            Unit2 candidate;
            if (index >= all.size) {
                if (free.size == 0) {
                    return null;
                }
                // The path map is built from the unit's own cell only when the caller passed none.
                if (nodes == null) {
                    int[] cell = gameData.map.toGrid((int) posX, (int) posY);
                    nodes = gameData.map.buildPathMap(cell[0], cell[1]);
                }
                Tile[] tiles = gameData.map.reachableTiles(
                        ArrayUtil.toArray(free),
                        nodes, false);
                if (tiles.length == 0) {
                    return null;
                }

                int[] scores = new int[tiles.length];

                for (int t = 0; t < tiles.length; ++t) {
                    Tile tile = tiles[t];
                    candidate = tile.getFacility();
                    // A facility that already has a target gets the largest int, so it sorts last.
                    if (candidate.target != null) {
                        scores[t] = 2147483647;
                    } else {
                        // Lower is better: a quarter of a tenth of the path distance plus the
                        // facility's hit points, minus three times its max hit points scaled by
                        // its speed bonus for this person. For example distance 200, 10 hit
                        // points, max 20 and bonus 50 give 5 + 10 - 30 = -15.
                        int score = gameData.nodeAt(nodes,
                                tile.x, tile.y, 0).distance / 10;
                        score /= 4;
                        score += candidate.hitPoints;
                        score -= candidate.maxHp
                                * 3
                                * candidate.getSpeedBonus(getType())
                                / 100;
                        scores[t] = score;
                    }
                }

                index = 0;

                // A bubble sort puts the scores in ascending order and swaps the tiles alongside;
                // each pass moves the smallest remaining score to position index.
                while (true) {
                    if (index >= scores.length - 1) {
                        if (scores[0] == 2147483647) {
                            return null;
                        }

                        // pick at random among tiles scoring within 3 of the best
                        ObjectList closest = new ObjectList();
                        closest.add(tiles[0]);
                        int bestScore = scores[0];

                        // For example sorted scores 5, 7, 8 and 12 leave the first three to choose
                        // from.
                        for (int t = 1; t < tiles.length; ++t) {
                            if (scores[t] - bestScore <= 3) {
                                closest.add(tiles[t]);
                            }
                        }

                        index = ArrayUtil.random(closest.size);
                        candidate = ((Tile) closest.items[index]).getFacility();
                        return candidate;
                    }

                    for (int j = scores.length - 1; j > index; --j) {
                        if (scores[j - 1] > scores[j]) {
                            int swapScore = scores[j];
                            scores[j] = scores[j - 1];
                            scores[j - 1] = swapScore;
                            Tile swapTile = tiles[j];
                            tiles[j] = tiles[j - 1];
                            tiles[j - 1] = swapTile;
                        }
                    }

                    ++index;
                }
            }

            candidate = (Unit2) all.items[index];
            // Only entries with a target id are considered. An entry is dropped if any unit in
            // unitLists[1], this one included, holds it as claimedFacility without flag 2.
            if (candidate.getTargetId() != -1) {
                for (int u = 0; u < gameData.unitLists[1].size; ++u) {
                    BattleUnit other = (BattleUnit) gameData.unitLists[1].items[u];
                    if (other.claimedFacility == candidate && !other.hasFlag(2)) {
                        candidate = null;
                        break;
                    }
                }

                if (candidate != null) {
                    free.add(all.items[index]);
                }
            }

            ++index;
        }
    }

    /**
     * Places the unit and clears the smoothing history, so the drawn point jumps to the new place
     * instead of gliding from the old average.
     */
    private void setPosition(float x, float y, int facingValue) {
        this.posX = x;
        this.posY = y;
        this.direction = facingValue;
        historyIndex = 0;
        historyCount = 0;
        smoothPosition();
    }

    /**
     * Claims the tile at col, row with the given kind, stored in energy, and queues the walk there
     * from cell fromX, fromY, ending in op 12, which queues at the tile. waitArg becomes op 12's
     * watchdog frame count, with 0 turned into -1, none. If the unit already stands on the target
     * cell and checkSlot returns a negative value, it skips the walk and acts at once.
     */
    private void moveAlongPath(int kind, int col, int row,
                               int dir, int waitArg, int fromX, int fromY) {
        Tile[][] world = gameData.map.tiles;
        if (waitArg == 0) {
            waitArg = -1;
        }

        releaseTile();

        GridPosition[][] nodes;
        // The last searchPath argument is false only when start and target are the same cell.
        if (fromX == col && fromY == row) {
            nodes = gameData.map.searchPath(fromX, fromY, col, row,
                    direction, false);
        } else {
            nodes = gameData.map.searchPath(fromX, fromY, col, row,
                    direction, true);
        }

        Building type = world[row][col].getBuilding();
        // The search may end on an access tile beside the facility; from here on col and row name
        // that tile.
        Tile entrance = gameData.map.findAccessTile(nodes, col, row);
        if (entrance != null) {
            col = entrance.x;
            row = entrance.y;
        }

        // facing records the side the unit arrives from: 0 when the approach node is in the row
        // above, 2 below, 3 in the column to the left and 1 to the right; the column checks run
        // last and win.
        facing = 0;
        GridPosition nearest = gameData.nodeAt(nodes, col, row, -1);
        GridPosition approach;
        // For kind 13 buildings the cell in front of the entrance is the approach when the
        // entrance side has a link and the search reached that cell.
        if (type.kind == 13) {
            int side = entrance.getDirection();
            if (entrance.links[0][side] >= 0) {
                approach = nodes[row + ArrayUtil.gridOffsets[side][1]][col
                        + ArrayUtil.gridOffsets[side][0]];
                if (approach.fromDir == -1) {
                    approach = nearest;
                }
            } else {
                approach = nearest;
            }
        } else {
            approach = nearest;
        }

        if (approach != null) {
            if (approach.gridY == row - 1) {
                facing = 0;
            }

            if (approach.gridY == row + 1) {
                facing = 2;
            }

            if (approach.gridX == col - 1) {
                facing = 3;
            }

            if (approach.gridX == col + 1) {
                facing = 1;
            }
        }

        Tile destination = world[row][col];
        if (destination != null) {
            // ammoCount keeps the tile kind so op 12 and performAction notice a rebuilt tile;
            // actionParam -1 tells op 12 to take a queue place on arrival.
            energy = kind;
            ammoCount = destination.getKind();
            tileX = col;
            tileY = row;
            actionParam = -1;
            actionArg1 = -1;
            actionArg2 = -1;
            if (fromX == col && fromY == row
                    && gameData.checkSlot(
                            col, row, mode,
                            kind) < 0) {
                clearCommands();
                actionParam = 0;
                setState(0);
                performAction();
            } else {
                // Op 5 with state 0 runs first, so the unit walks in its plain state.
                queueWaitTurns(0);
                if (approach != null && approach.fromDir != -1) {
                    Tile next = world[approach.gridY][approach.gridX];
                    int[] point = next.getAnchor();
                    // Approaching through a kind 3 tile moves the aim 10 across and 5 along, with
                    // the signs set by the target tile's direction.
                    if (next.getKind() == 3) {
                        int direction = world[row][col].getDirection();
                        if (direction == 1) {
                            point[0] += 10;
                            point[1] += 5;
                        } else if (direction == 0) {
                            point[0] -= 10;
                            point[1] += 5;
                        } else if (direction == 2) {
                            point[0] -= 10;
                            point[1] -= 5;
                        } else if (direction == 3) {
                            point[0] += 10;
                            point[1] -= 5;
                        }
                    }

                    int[][] mask = next.getMask();
                    if (mask != null) {
                        int[] size = next.getSize();
                        int maskX = size[0] * 3;
                        int maskY = size[1] * 3;
                        int localX = point[0] - next.screenX;
                        int localY = point[1] - next.screenY;
                        // isometric pixel offset to a 3x3 sub-cell
                        int cellX = ArrayUtil.clamp(
                                (localY * 30 / 15 + localX - 30)
                                        * 3 / 60,
                                0, 2);
                        int cellY = ArrayUtil.clamp(
                                (localY - localX * 15 / 30 + 15)
                                        * 3 / 30,
                                0, 2);
                        // A blocked sub-cell is replaced by one shifted by the target's offset
                        // from this tile, clamped into the 3 by 3 grid, and the aim moves to that
                        // sub-cell's centre; fixedX and fixedY of 1 give screenX + 30 and screenY
                        // + 15, the tile centre.
                        if (mask[maskY + cellY][maskX + cellX] == 0) {
                            int shiftX = col - next.x;
                            int shiftY = row - next.y;
                            int fixedX = ArrayUtil.clamp(
                                    shiftX + cellX,
                                    0, 2);
                            int fixedY = ArrayUtil.clamp(
                                    shiftY + cellY, 0, 2);
                            point[0] = next.screenX + 30 + fixedX * 10
                                    - fixedY * 10;
                            point[1] = next.screenY + 5 + fixedX * 5
                                    + fixedY * 5;
                        }
                    }

                    // Except for category 3, the aim becomes the first waypoint, on the line to
                    // the slot, that lies in the approach cell, if one does.
                    if (type.category != 3) {
                        Tile dest = world[row][col];
                        int owner = dest.getDirection();
                        int[] slot = type.getSlot(owner, 0);
                        int[][] points = gameData.waypoints(
                                point[0], point[1],
                                dest.screenX + slot[2],
                                dest.screenY + slot[3]);

                        for (int p = 0; p < points.length; ++p) {
                            int[] cell = gameData.map.toGrid(
                                    points[p][0], points[p][1]);
                            if (cell[0] == approach.gridX
                                    && cell[1] == approach.gridY) {
                                point = points[p];
                                break;
                            }
                        }
                    }

                    // The path walk ends at the aim point; op 12 is queued behind it.
                    findPath(point[0], point[1], 0, dir, nodes, null);
                }

                enqueueCommand(new int[] { 12, waitArg, 0 });
            }
        }
    }

    /**
     * Queues one or two straight walks to toX, toY through the bend point that gameData.bendPoint
     * picks with flag, leaving out any leg of zero length. For example a bend equal to the start
     * queues only the walk to the target.
     */
    private void syncTrail(int fromX, int fromY, int toX, int toY, int option,
                           boolean flag) {
        int[] bend = gameData.bendPoint(fromX, fromY, toX, toY, flag);
        if (bend[0] != fromX || bend[1] != fromY) {
            sendMoveAction(bend[0], bend[1], option);
        }

        if (bend[0] != toX || bend[1] != toY) {
            sendMoveAction(toX, toY, option);
        }
    }

    /**
     * Queues command 0, a straight walk to the point. While a command runs, enqueueCommand puts it
     * right after that command.
     */
    private void sendMoveAction(int x, int y, int option) {
        enqueueCommand(new int[] { 0, x, y, option });
    }

    /**
     * Sets this frame's velocity toward the point, and advance() moves the unit by it. A speed of
     * 0 or less walks at moveSpeed. Returns true on the frame that reaches the point.
     */
    private boolean steerToward(float x, float y, float speed) {
        if (speed <= 0.0f) {
            speed = moveSpeed;
        }

        float dx = x - posX;
        float dy = y - posY;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Within one step the velocity is the exact remainder, so the unit lands on the point
        // instead of passing it; 1.5 away at speed 2 moves 1.5 and reports arrival.
        if (distance <= speed) {
            velX = dx;
            velY = dy;
            return true;
        }

        // Otherwise the step is scaled to speed along the direction, so (3, 4) away at speed 2
        // gives (1.2, 1.6).
        velX = dx * speed / distance;
        velY = dy * speed / distance;
        return false;
    }

    /**
     * Searches from the unit's cell and queues the walk to the point, as findPath does. The result
     * is the shared resultPath, holding the last point queued.
     */
    private int[] findPathSimple(int x, int y, int option, boolean flag, int dir) {
        int[] from = gameData.map.toGrid((int) posX, (int) posY);
        int[] to = gameData.map.toGrid(x, y);
        GridPosition[][] nodes = gameData.map.searchPath(from[0], from[1], to[0], to[1],
                direction, flag);
        findPath(x, y, option, dir, nodes, resultPath);
        return resultPath;
    }

    /**
     * Queues straight walks through the anchors of the searched cells, from the unit's cell to the
     * cell of the point, and then to the point itself. fromDir is the step that reached a node, so
     * the node before it lies one gridOffsets step back; the start node has distance 0. When the
     * point's cell was not reached, the walk ends at the nearest reached cell. reached, when not
     * null, gets the last point queued.
     */
    private void findPath(int x, int y, int option, int dir, GridPosition[][] nodes,
                          int[] reached) {
        int[] cell = gameData.map.toGrid(x, y);
        GridPosition node = gameData.nodeAt(nodes, cell[0], cell[1], -1);
        int endX = (int) posX;
        int endY = (int) posY;
        fullPath.clear();

        // Stepping back one gridOffsets step along fromDir collects the path from the target back
        // toward the start; the start cell itself is not added.
        while (node != null && node.fromDir != -1 && node.distance != 0) {
            fullPath.add(node);
            node = nodes[node.gridY - ArrayUtil.gridOffsets[node.fromDir][1]][node.gridX
                    - ArrayUtil.gridOffsets[node.fromDir][0]];
        }

        // The list is replayed from its end, so the walks run from the start outward.
        for (int i = fullPath.size - 1; i >= 0; --i) {
            GridPosition step = (GridPosition) fullPath.items[i];
            int[] point = gameData.map.tiles[step.gridY][step.gridX].getAnchor();
            sendMoveAction(point[0], point[1], option);
            endX = point[0];
            endY = point[1];
        }

        // When no step was added, as when the point lies in the unit's own cell, node is that
        // start cell and the final walk still goes to the exact point.
        GridPosition last = fullPath.size > 0 ? (GridPosition) fullPath.items[0] : node;
        if (last != null && last.gridX == cell[0] && last.gridY == cell[1]) {
            sendMoveAction(x, y, option);
            endX = x;
            endY = y;
        }

        if (reached != null) {
            reached[0] = endX;
            reached[1] = endY;
        }
    }

    /**
     * The same walk as moveAlongPath, from the cell the unit stands on.
     */
    private void moveAlong(int kind, int col, int row, int dir, int waitArg) {
        int[] cell = gameData.map.toGrid((int) posX, (int) posY);
        moveAlongPath(kind, col, row, dir, waitArg, cell[0], cell[1]);
    }

    /**
     * Shows balloon targetId if gameData.shouldSwitch allows replacing the current one, storing
     * lockTime in hitCount2. It first clears lockTurns once buffer reaches flagValue and aggroX
     * once killCount reaches hitCount2; a new balloon restarts killCount and its delay aggroY at
     * 0.
     */
    private void setBalloon(int targetId, int lockTime, boolean flag) {
        if (buffer >= flagValue) {
            lockTurns = -1;
        }

        if (killCount >= hitCount2) {
            aggroX = -1;
        }

        if (gameData.shouldSwitch(targetId, aggroX)) {
            aggroX = targetId;
            hitCount2 = lockTime;
            killCount = 0;
            aggroY = 0;
        }

    }

  private static GameView ui;
  /**
   * Scratch copy of gameData.laneReservations for hasLaneSpace, grown when more reservations
   * exist.
   */
  private static int[][] laneEntryCache = new int[0][];
  public int animWait;
  public int animType;
  public int animStep;
  public int animLoop;
  public int drawX;
  public int drawY;
  public int drawLayer;
  public int headX;
  public int headY;
  public ObjectList effects;
  public Entity laneMover;
  public Order activeOrder;
  public Order lastOrder;
  public int bonusGain;
  /**
   * bonusGain, bonusShown and bonusBefore feed the gauge after addBonus; bonusShown above 0 also
   * lifts money popups by 3.
   */
  public int bonusShown;
  public int bonusBefore;
  public int id;
  private int stayTime;
  public int stamina;
  private int visitCount;
  private int walkTime;
  private int waitCount;
  private boolean critical;
  /**
   * Building types already chosen by planTurn's visit step; chooseFacility skips them. resetState
   * sizes it to gameData.buildings.
   */
  private boolean[] visitedTypes;
  private int mood;
  public int bonusMax;
  public int expGain;
  public int expShown;
  public int expBefore;
  public int expMax;
  public int gainTimer;
  public ObjectList orderStates;
  private int targetIndex;
  /**
   * Walk speed steerToward uses when a command passes 0; setup and load set it to 2.
   */
  public int moveSpeed;
  public int money;
  public int destIndex;
  public int exitTarget;
  public int favoriteType;
  public int cellX;
  public int cellY;
  public Unit2 currentFacility;
  public Unit2 targetFacility;
  public Unit2 lastFacility;
  public int actionMode;
  public int useStage;
  public int routeState;
  public int waitFrames;
  public int[][] pathCells;

  /**
   * Ends a facility visit: clears flag 2, optionally gives the tile back, and in actionMode 0
   * walks the unit out to the facility's entrance point and turns it. It then plays animation 5,
   * faces away from the held side and queues state 1; with no current or target facility left it
   * plans at once through update().
   */
  private void finishVisit(boolean release)
  {
    flags = BitUtil.clear(flags, 2);
    if (release) {
      releaseTile();
    }
    // routeState 3 with no target facility drops the state.
    if (routeState == 3 && targetFacility == null) {
      setState(0);
    }
    // step out of the facility at its entrance
    if (actionMode == 0 && routeState != 1 && routeState != 3 && this.currentFacility != null) {
      Unit2 facility = this.currentFacility;
      int[] entrance = facility.getCellData(1, 0);
      Tile tile = facility.tile;
      setState(0);
      clearCommands();
      int dir = facility.getLayers();
      boolean flipped = dir == 1 || dir == 3;
      // flipped is true for facility layers 1 and 3 and makes op 1 bend the walk the other way.
      enqueueFlagged(tile.screenX + entrance[2], tile.screenY + entrance[3], 0, flipped);
      queueCommand(entrance[0]);
      // entrance[4] picks the turn after stepping out: 3 turns to 1 and 0 turns to 2, and other
      // values keep the walking direction.
      if (entrance[4] == 3) {
        queueTurn(1);
      } else if (entrance[4] == 0) {
        queueTurn(2);
      }
    }
    int setting = gameData.saves.ints[26];
    // With saves.ints[26] at 2 or 3 a visit ends with balloon 40 or 9, each one time in three.
    if (actionMode == 0 && (setting == 2 || setting == 3)) {
      int roll = ArrayUtil.random(3);
      if (roll == 0) {
        showBalloon(40, 20);
      } else if (roll == 1) {
        showBalloon(9, 20);
      }
      setAnimation(5);
    } else {
      setAnimation(5);
    }
    updateFacing();
    queueWaitTurns(1);
    smoothPosition();
    if (this.currentFacility == null && targetFacility == null) {
      update();
    }
  }

  // use: [1] tick, [2] end tick, [3] pay tick, [4] effect tick, [5] variant; returns true once finished
  private boolean updateUse(int[] use)
  {
    // use[1] is the tick counter; it advances before any check, so tick 1 is the first frame.
    use[1]++;
    int payTime = use[3];
    int effectTime = use[4];
    // In use stage 2 the effect tick tries a special critical instead: it needs stage * 10 + 10 of
    // the facility's stat, saves.ints[59] of 6 or more and a rating below 66. For example stage 2
    // needs 30, then 40; a stat of 45 meets 40 for a 50 percent chance, and while saves.ints[60]
    // is 0 it is certain. A hit lengthens the use by 30 ticks.
    if (useStage == 2 && use[1] == effectTime) {
      int stage = ArrayUtil.getStage();
      int stat = actor.getDamage(1);
      int need = stage * 10 + 10;
      if (gameData.saves.ints[59] >= 6 && need <= stat && gameData.getRating() < 66) {
        need += 10;
        int chance = need <= stat ? 50 : 25;
        int rate = gameData.saves.ints[60] == 0 ? 100 : chance;
        if (ArrayUtil.random(100) < rate) {
          critical = true;
          showBalloon(pickBuildingAnimation(actor.type), 20);
          use[2] += 30;
        }
      }
      // effectTime is cleared so the regular critical roll and effect below skip this tick.
      effectTime = -1;
    }
    // Payment comes first, then rollCritical sets critical and applyEffect reads it, so these
    // calls must keep their order when they share a tick.
    if (payTime != -1 && use[1] == payTime) {
      payFee(actor);
    }
    if (effectTime != -1 && use[1] == effectTime) {
      rollCritical(actor);
    }
    if (effectTime != -1 && use[1] == effectTime) {
      applyEffect(actor);
    }
    boolean finished;
    // An end tick of -1 means the use does not end here.
    if (use[2] != -1 && use[1] > use[2]) {
      finished = true;
    } else {
      finished = false;
    }
    // Type 65 also pays the unit on its pay tick: a quarter of the person's money but at least
    // 1000, shown as a popup raised 10 while a balloon is up.
    if (actor.type.typeId == 65) {
      if (payTime != -1 && use[1] == payTime) {
        int amount = ArrayUtil.max(getType().money * 25 / 100, 1000);
        money += amount;
        int baseY = headY - 6;
        int popupY = aggroX != -1 && this.aggroY <= 0 || lockTurns != -1 ? baseY - 10 : baseY;
        int[] screen = gameData.map.toScreen((int) this.posX, (int) posY);
        gameData.showPopup(0, screen[0], screen[1], headX, popupY, amount);
      }
    } else {
      // After a special critical the tick 25 before the end shows balloon 33, and the end sends
      // the unit on to the layer 13 tile with the lowest score, twice the units nearby plus a
      // tenth of the path distance, in use stage 1 with a 200 frame watchdog.
      if (useStage == 2 && critical && gameData.map.layers[13].size > 0) {
        if (use[1] == use[2] - 25) {
          showBalloon(33, 20);
        }
        if (finished) {
          int[] cell = gameData.map.toGrid(this.posX, posY);
          GridPosition[][] paths = gameData.map.buildPathMap(cell[0], cell[1]);
          Tile[] tiles = gameData.map.reachableTiles(ArrayUtil.toArray(gameData.map.layers[13]), paths, false);
          int[] scores = new int[tiles.length];
          for (int t = 0; t < tiles.length; t++) {
            Tile tile = tiles[t];
            GridPosition node = gameData.nodeAt(paths, tile.x, tile.y, 0);
            scores[t] = gameData.map.countNearby(tile.x, tile.y, 1, 2) * 2 + node.distance / 10;
          }
          int picked = ArrayUtil.indexOfMin(scores);
          if (picked != -1) {
            // saves.ints[60] counts these moves, which turns the certain first chance above into
            // 50 or 25 percent.
            gameData.saves.ints[60]++;
            if (!gameData.hasFlag(212)) {
              gameData.saves.ints[9] = bank;
              gameData.playEvent(212, actor.type.name, null);
            }
            Tile chosen = tiles[picked];
            actor = chosen.getFacility();
            useStage = 1;
            queueWalk(2, chosen.x, chosen.y, 0, 200);
          }
        }
      }
      // Type 64 shifts the unit 2 left and 1 up on ticks 45 and 46, 4 and 2 in all.
      if (actor.type.typeId == 64) {
        int tick = use[1];
        if (tick == 45 || tick == 46) {
          this.posX -= 2.0F;
          posY -= 1.0F;
        }
      }
      // End balloons only show when no balloon and no lock is active; several types roll a chance
      // five ticks before the end, and type 64 reads use[5], the trap word update sets.
      if (use[2] != -1 && aggroX == -1 && lockTurns == -1) {
        switch (actor.type.typeId) {
          case 59:
            if (use[1] == use[2] - 5 && ArrayUtil.random(8) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 61:
            if (use[1] == use[2] - 5 && ArrayUtil.random(8) == 0) {
              int pick = ArrayUtil.random(10);
              if (pick == 0) {
                showBalloon(13, 20, 15);
              }
              if (pick == 1) {
                showBalloon(36, 20, 15);
              }
            }
            break;
          case 64:
            if (use[1] == use[2] - 30) {
              if (use[5] == 0 && ArrayUtil.random(3) == 0) {
                showBalloon(32, 20);
                break;
              }
              if (use[5] == 1) {
                showBalloon(19, 20);
              }
            }
            break;
          case 66:
            if (use[1] == use[2] - 5 && ArrayUtil.random(8) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 69:
            if (use[1] == use[2] - 5 && ArrayUtil.random(5) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 70:
            if (use[1] == use[2] - 5 && ArrayUtil.random(8) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 71:
            if (use[1] == use[2] - 5) {
              int pick = ArrayUtil.random(6);
              if (pick == 0) {
                showBalloon(13, 20, 15);
              }
              if (pick == 1) {
                showBalloon(36, 20, 15);
              }
            }
            break;
          default:
            break;
        }
      }
    }
    return finished;
  }

  /**
   * Computes and applies a facility's reward for this person and returns the raw gain, 0 when the
   * facility is null, inactive or lacks flag 2. The gain is the facility's damage scaled by its
   * defense bonus, times the hitChances entry for the match plus up to 19 percent; base 50 at
   * match 2 gives 40 to 49.
   */
  private int applyEffect(Unit2 facility)
  {
    int gain;
    if (facility == null) {
      gain = 0;
    } else {
      Building building = facility.type;
      if (!building.active) {
        gain = 0;
      } else if (!building.hasFlag(2)) {
        gain = 0;
      } else {
        Person person = getType();
        int base = facility.getDamage(1) * facility.getDefenseBonus(person) / 100;
        int match = facility.getStat(person);
        gain = (hitChances[ArrayUtil.min(match, hitChances.length - 1)] + ArrayUtil.random(20)) * base / 100;
        // effectType 2 turns the gain into bonus through gainExperience, 1 into medals, and 0 into
        // person exp plus a stamina cost.
        if (building.effectType == 2) {
          gainExperience(gain, this.critical);
        } else if (building.effectType == 1) {
          // Medals only come on a critical or when rollRetreatChance says yes. A tenth of the gain
          // is paid, with the remainder as the chance of one more, so 47 gives 4, or 5 seven times
          // in ten.
          if (this.critical || rollRetreatChance()) {
            int rest = gain % 10;
            gain = ArrayUtil.max(gain / 10, 1);
            if (ArrayUtil.random(10) < rest) {
              gain++;
            }
            if (this.critical) {
              gain++;
            } else {
              gain += ArrayUtil.random(2);
            }
            // every doubling of the cap halves the part above it
            int cap = ArrayUtil.max(getType().step, 1) * 10;
            // For example step 1 gives cap 10: 15 becomes 12, 30 becomes 20, and 50 becomes 30 and
            // then 25 past cap2.
            if (cap < gain) {
              gain = (gain - cap) / 2 + cap;
            }
            int cap2 = cap * 2;
            if (cap2 < gain) {
              gain = (gain - cap2) / 2 + cap2;
            }
            int cap4 = cap2 * 2;
            if (cap4 < gain) {
              gain = (gain - cap4) / 2 + cap4;
            }
            addMedals(gain);
          }
        } else if (building.effectType == 0) {
          boolean crit = this.critical;
          Person owner = getType();
          // Exp follows the same curve as gainExperience but takes the threshold from the person's
          // step and goes into target.exp, which wraps to 0 at the threshold.
          int threshold = levelCaps[ArrayUtil.min(owner.step, levelCaps.length - 1)];
          int exp;
          if (gain < threshold) {
            exp = 0;
          } else {
            exp = (gain - threshold) / ArrayUtil.max(threshold * 10 / 100, 1);
          }
          if (exp > 15) {
            exp -= 15;
            exp = exp / 2 + 15;
          }
          int step = 20;
          for (; exp > step; exp = step + (exp - step) / 2, step += 5) {}
          if (exp < 0) {
            exp = 0;
          }
          if (crit) {
            exp = exp * 150 / 100 + (ArrayUtil.random(3) + 1);
          }
          if (exp > 0) {
            Person target = getType();
            expGain = exp;
            expShown = 1;
            expBefore = target.exp;
            expMax = target.getThreshold();
            target.exp = ArrayUtil.max(exp + target.exp, 0);
            if (target.exp >= target.getThreshold()) {
              target.exp = 0;
            }
          }
          // Each visit costs stamina: the larger limit divided by visits so far and scaled by
          // current stamina, capped by the smaller limit as a share of the maximum. For example
          // tier 1, first visit, stamina 80 and maximum 100 gives min(24, 20) = 20.
          gainTimer = 0;
          int maxUse;
          int minUse;
          if (building.tier >= 2) {
            maxUse = 60;
            minUse = 40;
          } else {
            maxUse = 30;
            minUse = 20;
          }
          int used = ArrayUtil.min(maxUse / (visitCount + 1) * stamina / 100, minUse * getStaminaMax() / 100);
          stamina = ArrayUtil.max(stamina - used, 0);
          visitCount++;
        }
      }
    }
    return gain;
  }

  /**
   * Adds a tracking record for the order with progress and result at -1 and the order's payload.
   */
  private OrderState addOrderState(Order order)
  {
    OrderState state = new OrderState(this);
    state.order = order;
    state.progress = -1;
    state.result = -1;
    state.payload = order.payload;
    orderStates.add(state);
    return state;
  }

  // boost doubles the weight of type 28 facilities
  private Tile chooseFacility(boolean boost)
  {
    // Collects every reachable facility of a type not yet visited that the unit can pay for and
    // that, for persons with an ageGroup other than 0, is not of type 64, 66, 69 or 71. Each gives
    // a row of access tile, tenth of path distance and units nearby beyond capacity. The nearest
    // few are kept and one is drawn by weight; null comes back when none qualify.
    int[] cell = gameData.map.toGrid(posX, posY);
    GridPosition[][] paths = gameData.map.buildPathMap(cell[0], cell[1]);
    Person person = getType();
    int count = 0;
    for (int type = 0; type < visitedTypes.length; type++) {
      if (!visitedTypes[type]) {
        Building building = gameData.buildings[type];
        if (gameData.map.layers[building.typeId].size != 0 && money > building.getPrice(2)
            && (person.ageGroup == 0 || building.typeId != 66 && building.typeId != 69 && building.typeId != 71 && building.typeId != 64)) {
          Unit2[] facilities = ArrayUtil.toArray(gameData.map.layers[building.typeId]);
          for (int n = 0; n < facilities.length; n++) {
            Unit2 facility = facilities[n];
            Tile tile = gameData.map.findAccessTile(paths, facility.tile.x, facility.tile.y);
            if (tile == null) {
              tile = facility.tile;
            }
            GridPosition node = gameData.nodeAt(paths, tile.x, tile.y, 0);
            if (node != null) {
              // The table grows by ten rows whenever it is full, with the old rows copied across.
              if (this.candidateTable.length <= count) {
                int[] dims = {this.candidateTable.length + 10, 5};
                int[][] grown = (int[][]) Array.newInstance(int.class, dims);
                System.arraycopy(this.candidateTable, 0, grown, 0, this.candidateTable.length);
                this.candidateTable = grown;
              }
              int distance = node.distance / 10;
              int crowd = ArrayUtil.max(gameData.map.countNearby(tile.x, tile.y, 1) - building.capacity, 0);
              this.candidateTable[count][0] = tile.x;
              this.candidateTable[count][1] = tile.y;
              this.candidateTable[count][2] = distance;
              this.candidateTable[count][3] = crowd;
              count++;
            }
          }
        }
      }
    }
    if (count != 0) {
      int[][] list = this.candidateTable;
      // sort by distance
      for (int n = 0; n < count - 1; n++) {
        for (int m = count - 1; m > n; m--) {
          if (list[m - 1][2] > list[m][2]) {
            ArrayUtil.swap(list, m - 1, m);
          }
        }
      }
      // After the sort the distance is divided by three, so near ties count as equal.
      for (int n = 0; n < count; n++) {
        list[n][2] /= 3;
      }
      // keep only the ones about as near as the nearest
      int nearest = list[0][2];
      // A row stays while it is 0 or 1 steps past the nearest, or 2 steps and among the first
      // three. For example 4, 4, 5, 6, 9 keeps the first three.
      for (int n = 1; n < count; n++) {
        int diff = list[n][2] - nearest;
        if (diff != 0 && diff != 1 && (diff != 2 || n >= 3)) {
          count = n;
          break;
        }
      }
      for (int n = 0; n < count; n++) {
        Tile tile = gameData.map.tiles[list[n][1]][list[n][0]];
        int crowd = list[n][3];
        Unit2 facility = tile.getFacility();
        // Weight is the speed bonus raised by 5 percent per damage point, cut to 80 percent with
        // one extra unit nearby and to 30 with two or more, doubled for type 64 and, with boost,
        // for type 28, and kept at least 1.
        int weight = facility.getSpeedBonus(person) * (facility.getDamage(0) * 5 + 100) / 100;
        if (crowd == 1) {
          weight = weight * 80 / 100;
        } else if (crowd >= 2) {
          weight = weight * 30 / 100;
        }
        if (facility.type.typeId == 64) {
          weight *= 2;
        }
        if (boost && facility.type.typeId == 28) {
          weight *= 2;
        }
        list[n][4] = ArrayUtil.max(weight, 1);
      }
      int total = 0;
      for (int n = 0; n < count; n++) {
        total += list[n][4];
      }
      // The first row whose running sum passes roll is chosen, so each row's chance matches its
      // share of the total.
      int roll = ArrayUtil.random(total);
      int sum = 0;
      int index = 0;
      while (true) {
        if (index < count) {
          sum += list[index][4];
          if (roll >= sum) {
            index++;
            continue;
          }
        } else {
          index = -1;
        }
        return index == -1 ? null : gameData.map.tiles[list[index][1]][list[index][0]];
      }
    }
    return null;
  }

  private void setup(int kind, int index)
  {
    // The unit takes the current id counter, which is then advanced past every id still used by a
    // unit, wrapping below Integer.MAX_VALUE; money, favourite type and look come from the person.
    resetState();
    id = gameData.saves.ints[13];
    int unique;
    do {
      gameData.saves.ints[13] = (gameData.saves.ints[13] + 1) % Integer.MAX_VALUE;
      unique = 1;
      for (int n = 0; n < gameData.units.size && unique != 0; n++) {
        if (((BattleUnit) gameData.units.items[n]).id == gameData.saves.ints[13]) {
          unique = 0;
        }
      }
    } while (unique == 0);
    Person person = gameData.persons[index];
    bank = index;
    mode = kind;
    moveSpeed = 2;
    animation = new ObjectList();
    lastOrder = null;
    destIndex = -1;
    stayTime = 0;
    money = person.money;
    exitTarget = -1;
    mood = 0;
    favoriteType = gameData.persons[bank].preferences[0];
    setupLook();
    setState(0);
    initTrail();
  }

  private void queueEffect(int col, int row, int wait)
  {
    // Queues op 23 whose words become updateUse's end tick (wait), pay tick (col) and effect tick
    // (row), with the tick counter at 0; -1 for a tick skips it.
    enqueueCommand(new int[]{23, 0, wait, col, row});
  }

  private void queueMove(int[] cell)
  {
    // Op 1 with cmd[4] of -1 lets the current direction choose which way the walk bends.
    enqueueCommand(new int[]{1, cell[0], cell[1], 0, -1});
  }

  // walks from the cell towards the map area and returns the facility of the first kind 18 tile
  private static Unit2 findEntranceFacility(int col, int row)
  {
    // Walks from the cell straight toward the play area: right when left of it, left when right of
    // it, down when above and up when below, and a cell inside returns null. The walk stops at a
    // tile of type 2 or at the area's edge and returns the facility of the first kind 18 tile it
    // meets.
    int dx = 1;
    int dy = 0;
    Grid map = gameData.map;
    if (map.top <= row && row <= map.maxY) {
      if (col >= map.left) {
        if (map.maxX < col) {
          dx = -1;
        } else {
          dx = 0;
        }
      }
    } else if (row < map.top) {
      dx = 0;
      dy = 1;
    } else if (map.maxY < row) {
      dx = 0;
      dy = -1;
    } else {
      dx = 0;
    }
    if (dx == 0 && dy == 0) {
      return null;
    }
    while (true) {
      col += dx;
      row += dy;
      if (!map.isInside(col, row) || dx < 0 && col < map.left || dx > 0 && col > map.maxX || dy < 0 && row < map.top
          || dy > 0 && row > map.maxY) {
        return null;
      }
      Tile tile = map.tiles[row][col];
      if (tile.getType() == 2) {
        break;
      }
      if (tile.getKind() == 18) {
        return tile.getFacility();
      }
    }
    return null;
  }

  /**
   * Queues a walk with kind 0 to the tile and no watchdog.
   */
  private void queueAttack(int kind, int col, int row)
  {
    queueWalk(0, col, row, 0, -1);
  }

  private void queueLook(int[] cell)
  {
    // Op 2 searches a path from the unit's cell to the point and walks it.
    enqueueCommand(new int[]{2, cell[0], cell[1], 0, 0});
  }

  /**
   * Sets critical with a chance from the facility's match with the person, 0 to 32 percent,
   * lowered by a tenth per luck penalty point; rate 20 with penalty 2 gives 20 - 4 = 16 percent.
   * On a hit a balloon picked for the building shows.
   */
  private boolean rollCritical(Unit2 facility)
  {
    Person person = getType();
    Building building = facility.type;
    critical = false;
    int match = facility.getStat(person);
    int[] rates = {0, 5, 14, 20, 24, 28, 32};
    int rate = rates[ArrayUtil.min(match, rates.length - 1)];
    int chance = rate > 0 ? ArrayUtil.max(rate - ArrayUtil.getLuckPenalty() * 10 * rate / 100, 0) : rate;
    if (ArrayUtil.random(100) < chance) {
      showBalloon(pickBuildingAnimation(building), 20);
      critical = true;
    }
    return critical;
  }

  // The chance comes from how well the dish suits the person, with the same rates as for a
  // facility. applyDamageTo then reads criticalHit.
  private boolean rollCritical(Dish dish)
  {
    int level = dish.getLevelFor(getType());
    criticalHit = ArrayUtil.random(100) < rollTable[ArrayUtil.min(level, rollTable.length - 1)];
    return criticalHit;
  }

  // The visit price is what money must exceed in chooseFacility. It leaves the unit's money and
  // is earned by the shop.
  private void payFee(Unit2 facility)
  {
    int price = facility.type.getPrice(2);
    money -= price;
    earnMoney(price, 0);
  }

  // the stamina that advance() restores the unit to
  private int getStaminaMax()
  {
    return getType().counts[0];
  }

  // starts the animation from its first frame; advance() plays it
  private void setAnimation(int anim)
  {
    animId = anim;
    animFrameIndex = 0;
    animWait = 0;
  }

  // The unit faces away from the side it holds, as a unit taking its place in op 12 does.
  private void updateFacing()
  {
    if (facing != -1) {
      direction = (facing + 2) % 4;
    }
  }

  // A new unit is drawn by its action, not by a forced sprite, from its first frame.
  private void setupLook()
  {
    forcedSprite = -1;
    animFrame = 0;
  }

  /**
   * Op 9 calls showBalloon(kind, frames, 0) when reached, so this queues a balloon in line with
   * the other commands.
   */
  private void queueDelay(int kind, int frames)
  {
    enqueueCommand(new int[]{9, kind, frames, 0});
  }

  /**
   * duration goes into aggroY after setBalloon zeroed it; popups count a balloon as showing once
   * aggroY is 0 or less.
   */
  public final void showBalloon(int balloon, int mode, int duration)
  {
    setBalloon(balloon, mode, false);
    this.aggroY = duration;
  }

  // shows the balloon at once
  public final void showBalloon(int balloon, int mode)
  {
    showBalloon(balloon, mode, 0);
  }

  // appends, or inserts at busyFlag when one is set
  private void enqueueCommand(int[] command)
  {
    // While runScript runs a command busyFlag starts at 1, so new commands go right behind it;
    // clearCommands sets it to 0 so they go to the front.
    if (busyFlag == -1) {
      animation.add(command);
    } else {
      // busyFlag advances so that several pushes keep their order at the insertion point.
      animation.add(command, busyFlag);
      busyFlag++;
    }
  }

  private static boolean hasLaneSpace(int lane, int start, int pos)
  {
    // Checks whether a new item fits at position pos of segment start in lane. Walking the loop of
    // segments from start, it adds free length and charges 5 per item in the way, and reports room
    // when at least 5 remains. A reserved segment ends the walk at its reserved length; otherwise
    // the walk wraps to start and counts the stretch before pos. A single 30 frame segment with 4
    // items gives 30 - 20 = 10, room.
    int reach = pos + 5;
    // The cache is reused across calls and only grows.
    if (laneEntryCache.length < gameData.laneReservations.size) {
      laneEntryCache = new int[gameData.laneReservations.size][];
    }
    int entryCount = gameData.laneReservations.size;
    int[][] entries = laneEntryCache;
    for (int n = 0; n < entryCount; n++) {
      entries[n] = (int[]) gameData.laneReservations.items[n];
    }
    Unit[] segments = gameData.map.queue[lane];
    int blocked = 0;
    int space = 0;
    // step runs one past the last segment so the final step revisits start.
    for (int step = 0; step <= segments.length; step++) {
      int index = (start + step) % segments.length;
      Unit segment = segments[index];
      if (step == 0) {
        space += segment.getFrameCount() - reach;
        for (int m = 0; m < segment.children.size; m++) {
          if (pos < ((Entity) segment.children.items[m]).kind) {
            blocked += 5;
          }
        }
      } else {
        if (step != segments.length) {
          int m = 0;
          int[] entry;
          while (true) {
            if (m >= entryCount) {
              entry = null;
              break;
            }
            if (entries[m][0] == lane && entries[m][1] == index) {
              entry = entries[m];
              break;
            }
            m++;
          }
          if (entry == null) {
            space += segment.getFrameCount();
            blocked = segment.children.size * 5 + blocked;
            continue;
          }
          // A reserved segment counts its reserved length plus 5 and only the items at or before
          // that length.
          space += entry[2] + 5;
          for (int w = 0; w < segment.children.size; w++) {
            blocked = ((Entity) segment.children.items[w]).kind <= entry[2] ? blocked + 5 : blocked;
          }
          break;
        }
        space += reach;
        for (int m = 0; m < segment.children.size; m++) {
          if (((Entity) segment.children.items[m]).kind <= pos) {
            blocked += 5;
          }
        }
      }
    }
    return space - blocked >= 5;
  }

  private static int[] pair(int first, int second)
  {
    int[] result = nextPair();
    result[0] = first;
    result[1] = second;
    return result;
  }

  public final void queueWaitTurns(int animation)
  {
    enqueueCommand(new int[]{5, animation, 1});
  }

  /**
   * Earns amount through gameData.earn and shows it above the head: 10 higher while a balloon or
   * lock shows, 3 higher while a bonus or exp gauge is up.
   */
  private void earnMoney(int amount, int kind)
  {
    gameData.earn(amount, kind);
    int popupY = headY - 6;
    if (aggroX != -1 && aggroY <= 0 || lockTurns != -1) {
      popupY -= 10;
    } else if (bonusShown > 0 || expShown > 0) {
      popupY -= 3;
    }
    int[] screen = gameData.map.toScreen((int) posX, (int) posY);
    gameData.showPopup(0, screen[0], screen[1], headX, popupY, amount);
  }

  /**
   * Op 4 turns to dir, passing through a side direction for extra frames when dir is the opposite
   * one.
   */
  private void queueTurn(int dir)
  {
    enqueueCommand(new int[]{4, dir, 0});
  }

  /**
   * Op 40 with its counter at 0 and the variant in cmd[2]; in mode 0 variants 0, 1 and 2 run 84,
   * 69 and 45 frames.
   */
  private void queueScore(int frames)
  {
    enqueueCommand(new int[]{40, 0, frames});
  }

  /**
   * Op 28 walks to the slot point of actionArg2 at actor and moves up that slot's queue.
   */
  private void queueSound(int sound)
  {
    enqueueCommand(new int[]{28, sound});
  }

  /**
   * Adds amount to the person's bonus, kept at 0 or more and reset to 0 on reaching the threshold;
   * the old value and threshold are kept for the gauge.
   */
  private void addBonus(int amount)
  {
    Person person = getType();
    bonusGain = amount;
    bonusShown = 1;
    bonusBefore = person.bonus;
    bonusMax = person.getThreshold();
    person.bonus = ArrayUtil.max(person.bonus + amount, 0);
    if (person.bonus >= person.getThreshold()) {
      person.bonus = 0;
    }
  }

  /**
   * Adds medals to saves.ints[45], held between 0 and 999, with a popup raised 20 while a balloon
   * shows; amounts of 0 or less do nothing. Medals while game flag 2 is unset play event 2, and
   * rollRetreatChance checks that flag.
   */
  private void addMedals(int amount)
  {
    if (amount > 0) {
      gameData.saves.ints[45] = ArrayUtil.clamp(gameData.saves.ints[45] + amount, 0, 999);
      int baseY = headY - 6;
      int popupY = aggroX != -1 && aggroY <= 0 || lockTurns != -1 ? baseY - 20 : baseY;
      int[] screen = gameData.map.toScreen((int) posX, (int) posY);
      gameData.showPopup(0, screen[0], screen[1], headX, popupY, amount);
      if (!gameData.hasFlag(2)) {
        gameData.playEvent(2);
      }
    }
  }

  private void resetState()
  {
    // The static gameData and ui references are refreshed each time a unit is set up.
    gameData = ArrayUtil.getInstance();
    ui = GameView.getInstance();
    targetIndex = -1;
    aggroX = -1;
    lockTurns = -1;
    busyFlag = -1;
    effects = new ObjectList();
    activeOrder = null;
    orderStates = new ObjectList();
    handoverItems = new ObjectList();
    stayTime = 0;
    expBefore = 0;
    walkTime = 0;
    waitCount = 0;
    visitedTypes = new boolean[gameData.buildings.length];
  }

  private void initTrail()
  {
    // Four slots of history, so smoothPosition averages at most the last four positions.
    int[] dims = {4, 2};
    costMap = (float[][]) Array.newInstance(float.class, dims);
    historyIndex = 0;
    historyCount = 0;
    smoothPosition();
  }


    public ralrarex.android.util.ObjectList handoverItems;

    public Dish attackTarget;

    public Dish focusTarget;
    public Dish target;
    public int extraCounter;
    private int animSpeed;
    /**
     * Sum of the suitability of eaten dishes, weighed against the person's timer in op 40.
     */
    private int attackPower;
    /**
     * Total weight of taken plates; planTurn divides it by calcPower to get difficulty.
     */
    private int aggression;
    /**
     * Frames spent in state 5 without a plate, counted by planTurn; update resets it while the
     * unit is busy or in another state.
     */
    private int idleTicks;
    /**
     * Result of rollCritical(Dish), read by applyDamageTo in ops 33 to 35.
     */
    private boolean criticalHit;
    /**
     * Level 0 to 2 set by op 42 from the health percent; it picks the lengths of ops 33 to 35 and
     * the idle wait per dish in planTurn.
     */
    private int idleCounter;
    private int[] lastTileInfo;
    /**
     * Number of finished op 32 runs; only the first has the reward steps.
     */
    private int phase2;
    private int shotCount;
    public int forcedSprite;
    /**
     * Insert point for enqueueCommand: -1 outside runScript, otherwise the queue index for the
     * next command pushed.
     */
    private int busyFlag;
    /**
     * Index of the person in gameData.persons, -1 for none; getType reads it.
     */
    public int bank;
    private int bmCount;
    public int facing2;
    public int armor2;
    public int kind;
    public int evasion;
    public int comboTimer;
    public Unit2 carriedCard;
    public Unit2 handSprite;
    public boolean done;
    public int damageTaken;
    public int count;
    public int actionKind;

    // Works through the queued commands; a command that is done is removed and the next one runs,
    // a command that has to wait for later frames leaves the loop.
    private boolean runScript() {
        Tile[][] tiles = gameData.map.tiles;
        while (animation.size > 0) {
            // busyFlag is set to 1 for each command, so commands it queues land right behind it
            // and ahead of older ones; finally puts it back to -1.
            busyFlag = 1;
            try {
                int[] cmd = getCommand();
                int op = cmd[0];

                switch (op) {
                    case 0:
                        // Op 0 sets a velocity toward the point each frame; the command stays
                        // until the frame that reaches it.
                        if (!steerToward((float) cmd[1], (float) cmd[2], (float) cmd[3])) return true;
                        animation.removeAt(0);
                        continue;
                    case 1: {
                        boolean rev = cmd[4] == 1;
                        // cmd[4] of -1 takes it from direction, reversing for 1 or 3.
                        // Otherwise 1 reverses and any other value does not.
                        if (cmd[4] == -1) rev = direction == 3 || direction == 1;
                        // syncTrail pushes one or two op 0 walks behind this command, which is
                        // then removed so they run next.
                        syncTrail((int) posX, (int) posY, cmd[1], cmd[2], cmd[3], rev);
                        animation.removeAt(0);
                        continue;
                    }
                    case 2:
                        // findPathSimple likewise pushes its walks behind this command before it
                        // is removed.
                        findPathSimple(cmd[1], cmd[2], cmd[3], false, cmd[4]);
                        animation.removeAt(0);
                        continue;
                    case 4:
                        // cmd[2] counts frames still to wait. A turn to the opposite side goes to
                        // a side direction first, 1 from 0 or 2 and 2 otherwise, and holds it:
                        // from 0 to 2 the unit shows 1 for two frames.
                        if (cmd[2] > 0) {
                            --cmd[2];
                            return true;
                        }
                        if (Math.abs(direction - cmd[1]) == 2) {
                            if (direction == 0 || direction == 2) direction = 1;
                            else direction = 2;
                            cmd[2] = 1;
                            return true;
                        }
                        direction = cmd[1];
                        animation.removeAt(0);
                        continue;
                    case 5:
                        // cmd[2] of 1 goes through setState with its side effects; any other value
                        // writes actionKind directly.
                        if (cmd[2] == 1) setState(cmd[1]);
                        else actionKind = cmd[1];
                        if (animation.size > 0) animation.removeAt(0);
                        continue;
                    case 6:
                        // a guest's walk (out of the shop, or past it) ends off the map
                        if (mode == 1) gameData.removeUnit(this);
                        // Returning false makes advance report false, and the command stays at the
                        // head.
                        return false;
                    case 7:
                        // Op 7 waits cmd[1] frames: it is removed on the call that brings the
                        // count to 0, and the next command runs in that same frame. cmd[2] of 1
                        // keeps animFrame at 0 meanwhile.
                        if (cmd[2] == 1) animFrame = 0;
                        --cmd[1];
                        if (cmd[1] <= 0) {
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    case 8:
                        // Op 8 forces a sprite and steps its frame each call, returning false
                        // while frames remain.
                        forcedSprite = cmd[1];
                        cmd[2] = animFrame = cmd[2] + 1;
                        --cmd[3];
                        if (cmd[3] > 0) return false;
                        animation.removeAt(0);
                        continue;
                    case 9:
                        showBalloon(cmd[1], cmd[2], cmd[3]);
                        animation.removeAt(0);
                        continue;

                    case 10:
                        // Ops 10 and 11 are removed with no effect.
                        animation.removeAt(0);
                        continue;
                    case 11:
                        animation.removeAt(0);
                        continue;
                    // Op 12 queues the unit at its claimed tile and seats it when its turn comes.
                    // cmd[1] is a watchdog of remaining frames, -1 for none, and cmd[2] counts
                    // down to the next check of the place ahead.
                    case 12: {
                        Tile tile = tiles[tileY][tileX];
                        if (tile == null || tile.getKind() != ammoCount) {
                            reset();
                            return true;
                        }

                        // Kind 65 tiles and tiles with flag 512 send the unit away before time 11
                        // and from 71, and from 70 on one frame in 50 at random.
                        if (tile.getKind() == 65 || tile.hasFlag(512)) {
                            int hour = gameData.getTime();
                            if (hour < 11 || 71 <= hour) {
                                reset();
                                return true;
                            }
                            if (70 <= hour && ArrayUtil.random(50) == 0) {
                                reset();
                                return true;
                            }
                        }
                        boolean arrived;
                        // actionParam -1 marks the first run at the tile, so the unit takes its
                        // place from evaluatePath plus 1.
                        if (actionParam == -1) {
                            actionParam = evaluatePath(tileX, tileY, mode, energy) + 1;
                            if (tile.getKind() == 65) {
                                Unit2 facility = tiles[tileY][tileX].getFacility();
                                boolean shared = false;
                                for (int index = 0; index < gameData.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) gameData.unitLists[1].items[index];
                                    if (unit != this && unit.energy != -1) {
                                        Unit2 otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                        if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                                && unit.actionArg1 != -1) {
                                            shared = true;
                                            break;
                                        }
                                    }
                                }
                                // When a seated unit shares this kind 65 facility, the unit moves
                                // to the nearest other kind 65 facility where countNearby with its
                                // energy gives 0 and whose access tile is reachable and not this
                                // one.
                                if (shared) {
                                    int[] grid = gameData.map.toGrid((int) posX, (int) posY);
                                    GridPosition[][] pathMap = null;
                                    Tile nearest = null;
                                    int nearestCost = Integer.MAX_VALUE;

                                    for (int j = 0; j < gameData.map.layers[65].size; ++j) {
                                        Tile candidate = ((Unit2) gameData.map.layers[65].items[j]).tile;
                                        if (gameData.map.countNearby(candidate.x, candidate.y, 1, energy) <= 0) {
                                            if (pathMap == null) {
                                                pathMap = gameData.map.buildPathMap(grid[0], grid[1], 8, null);
                                            }
                                            Tile reachable = gameData.map.findAccessTile(pathMap, candidate.x, candidate.y);
                                            if (reachable != null && reachable != tile) {
                                                GridPosition node = gameData.nodeAt(pathMap, reachable.x, reachable.y, 0);
                                                if (node != null) {
                                                    int cost = node.distance / 10;
                                                    if (cost < nearestCost) {
                                                        nearest = reachable;
                                                        nearestCost = cost;
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    if (nearest != null) {
                                        releaseTile();
                                        clearCommands();
                                        actor = nearest.getFacility();
                                        queueAttack(0, nearest.x, nearest.y);
                                        return true;
                                    }
                                }
                            }

                            // slot is the screen point of this queue place; a unit not at place 0,
                            // or at place 0 but more than 10 away, is walked there by path first.
                            int[] slot = gameData.getSlotPosition(tileX, tileY, facing, actionParam, this, energy);
                            int dx = slot[0] - (int) posX;
                            int dy = slot[1] - (int) posY;
                            if (actionParam != 0 || actionParam == 0 && 100 < dx * dx + dy * dy) {
                                int[] reached = findPathSimple(slot[0], slot[1], 0, false, 0);
                                if (reached[0] != slot[0] || reached[1] != slot[1]) {
                                    queueMove(slot);
                                }

                                // Pushing cmd again puts this op 12 behind the walks with its
                                // words intact, so it resumes once the unit arrives; the old head
                                // is then removed.
                                enqueueCommand(cmd);
                                animation.removeAt(0);
                                continue;
                            }
                            // arrived marks a unit at place 0 that already stands close, so it
                            // skips steering.
                            arrived = true;
                        } else {
                            arrived = false;
                        }

                        int[] slot = gameData.getSlotPosition(tileX, tileY, facing, actionParam, this, energy);
                        boolean inPlace = false;
                        if (!arrived) {
                            inPlace = steerToward(slot[0], slot[1], 0.0F);
                        }
                        if (!inPlace && !arrived) return true;

                        // Once in place the unit faces away from its arrival side unless the slot
                        // names a direction.
                        direction = (facing + 2) % 4;
                        if (slot[2] != -1) {
                            direction = slot[2];
                        }

                        animFrame = 0;
                        // Commands from moveAlongPath have three words, so cmd[2] is the check
                        // countdown: it drops by one a frame and is then reset to 5 to 24 frames.
                        // releaseTile sets it to the unit's place plus 1 so waiting units look
                        // again soon after a seat frees.
                        if (2 < cmd.length) {
                            --cmd[2];
                            if (cmd[2] > 0) return true;

                            cmd[2] = ArrayUtil.random(20) + 5;
                        } else {
                            // A two-word op 12 gets a third word so later frames count down like
                            // the others.
                            int[] extended = new int[cmd.length + 1];
                            System.arraycopy(cmd, 0, extended, 0, cmd.length);
                            animation.items[0] = extended;
                            cmd = extended;
                        }

                        // At the front: on a kind 13 tile the unit acts only when no other unit of
                        // its energy is seated at the same facility or tile; elsewhere it acts
                        // when at least one of the facility's seats is untaken, and a tile without
                        // a facility counts as one free seat.
                        if (actionParam <= 0) {
                            Unit2 facility = tiles[tileY][tileX].getFacility();
                            if (tile.getKind() == 13) {
                                boolean free = true;
                                for (int index = 0; index < gameData.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) gameData.unitLists[1].items[index];
                                    if (unit != this && unit.energy == energy && tiles[unit.tileY][unit.tileX] != null) {
                                        Unit2 otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                        if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                                && unit.actionArg1 != -1) {
                                            free = false;
                                            break;
                                        }
                                    }
                                }
                                if (free) {
                                    performAction();
                                    if (animation.size > 0) animation.removeAt(0);
                                    continue;
                                }

                                return true;
                            }

                            int freeSeats = 1;
                            if (facility != null) {
                                int[][] seats = facility.getFrames(0);
                                if (scratchFlags.length < seats.length) scratchFlags = new boolean[seats.length];

                                boolean[] taken = scratchFlags;

                                ArrayUtil.fill(taken, false);

                                for (int index = 0; index < gameData.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) gameData.unitLists[1].items[index];
                                    if (unit != this && unit.energy != -1 && tiles[unit.tileY][unit.tileX] != null) {
                                        Unit2 otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                        if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                                && unit.actionArg1 != -1) {
                                            taken[unit.actionArg1] = true;
                                        }
                                    }
                                }

                                freeSeats = 0;

                                for (int seat = 0; seat < seats.length; ++seat) {
                                    if (!taken[seat]) ++freeSeats;
                                }
                            }

                            if (freeSeats > 0) {
                                performAction();
                                if (animation.size > 0) animation.removeAt(0);
                                continue;
                            }

                            return true;
                        }

                        Unit2 facility = tiles[tileY][tileX].getFacility();
                        // Behind the front the unit moves up one place unless another waiting unit
                        // holds it. With places 1, 2 and 3, the unit at 1 moves to 0 and the units
                        // at 2 and 3 become 1 and 2; the unit at 2 stays while 1 is held.
                        int newParam = actionParam - 1;

                        for (int index = 0; index < gameData.unitLists[1].size; ++index) {
                            BattleUnit unit = (BattleUnit) gameData.unitLists[1].items[index];
                            if (unit != this && unit.energy != -1 && unit.actionArg1 == -1 && (facility == null || facility.type.category != 13 || energy == unit.energy)) {
                                Unit2 otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                // The range test reduces to unit.actionParam == actionParam - 1,
                                // meaning another waiting unit already holds the place just ahead.
                                // Only units with actionArg1 == -1 count, which excludes those
                                // already seated. For category 13 only units with the same energy
                                // count; on a tile without a facility all of them count.
                                if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                        && unit.actionParam <= actionParam - 1 && actionParam - 1 < unit.actionParam + 1) {
                                    newParam = -1;
                                    break;
                                }
                            }
                        }

                        if (newParam != -1) {
                            for (int index = 0; index < gameData.unitLists[1].size; ++index) {
                                BattleUnit unit = (BattleUnit) gameData.unitLists[1].items[index];
                                if (unit != this && unit.energy != -1 && unit.actionArg1 == -1 && (facility == null || facility.type.category != 13 || energy == unit.energy)) {
                                    Unit2 otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                    if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                            && unit.actionParam > actionParam) {
                                        unit.actionParam--;
                                    }
                                }
                            }

                            actionParam = newParam;
                            return true;
                        }

                        if (cmd[1] != -1) {
                            // watchdog: decrement timer and reset if exhausted
                            if (--cmd[1] <= 0) reset();
                        }

                        return true;
                    }

                    case 13:
                        // relocate2 empties the queue and, with busyFlag then 0, puts its exit
                        // walk at the front, so no removeAt is needed here.
                        relocate2();
                        continue;
                    case 14: {
                        Person person = getType();
                        person.setState(cmd[1]);
                        android.util.Log.i("BattleUnit", "SCR_CHARA_STATE:" + person.title + "," + cmd[1]);
                        animation.removeAt(0);
                        continue;
                    }

                    case 15:
                        // Op 15 plays event cmd[1] with save text 0 and the person's title joined
                        // by a tab.
                        gameData.playEvent(cmd[1], gameData.saves.texts[0] + "\t" + getType().title, null);
                        animation.removeAt(0);
                        continue;
                    case 16:
                        // Ops 16 to 18 set, add or clear bits of flags with the value in cmd[1].
                        flags = cmd[1];
                        animation.removeAt(0);
                        continue;
                    case 17:
                        flags = ralrarex.android.util.BitUtil.addBits(flags, cmd[1]);
                        animation.removeAt(0);
                        continue;
                    case 18:
                        flags = ralrarex.android.util.BitUtil.clear(flags, cmd[1]);
                        animation.removeAt(0);
                        continue;
                    case 19:
                        // Op 19 gives the tile back; op 20 also drops the state.
                        releaseTile();
                        animation.removeAt(0);
                        continue;
                    case 20:
                        releaseTile();
                        setState(0);
                        animation.removeAt(0);
                        continue;
                    case 21: {
                        // The bank is written to saves.ints[9] before the script runs. The script
                        // arguments are the command words after the opcode.
                        gameData.saves.ints[9] = bank;
                        int[] args = new int[cmd.length - 1];
                        System.arraycopy(cmd, 1, args, 0, args.length);
                        gameData.runActions(new int[][] { args }, false, null, null, 0);
                        animation.removeAt(0);
                        continue;
                    }
                    case 22:
                        // planTurn may clear the queue and push new commands, so op 22 is removed
                        // only if it is still at the head.
                        if (!planTurn()) relocate2();
                        if (animation.size > 0 && ((int[]) animation.items[0])[0] == op) animation.removeAt(0);
                        continue;
                    case 23:
                        if (updateUse(cmd)) {
                            // Op 23 runs a facility use through updateUse; at the end a grade 0
                            // facility shows balloon 36 one time in five.
                            if (actor != null && actor.type.grade == 0 && ArrayUtil.random(5) == 0) {
                                showBalloon(36, 20, 20);
                            }

                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    case 24:
                        // Op 24 moves the unit to route frame cmd[1] of actor.
                        setRouteFrame(cmd[1]);
                        animation.removeAt(0);
                        continue;
                    case 25: {
                        // cmd[1] counts frames, cmd[2] flags whether a waitList entry was added,
                        // and cmd[3] tracks the pickup. In cmd[3], -1 means searching, 0 means
                        // found, and 1 or more is the pickup countdown. Without a claimedFacility the
                        // command ends at once and nothing is registered.
                        if (cmd[2] == 0) {
                            if (claimedFacility == null) {
                                animation.removeAt(0);
                                continue;
                            }

                            // The entry holds this unit first; findEntry matches the second slot,
                            // and a maker in op 36 fills the third with the plate.
                            Object[] entry = new Object[3];
                            entry[0] = this;
                            gameData.waitList.add(entry);
                            cmd[2] = 1;
                        }
                        ++cmd[1];
                        // With lastTarget set the wait is checked at frames 400, 600, 800 and so
                        // on; closing time, frame 1200 or an entry with neither slot filled make
                        // the unit give up.
                        if (lastTarget != null && cmd[1] >= 300 && cmd[1] % 200 == 0) {
                            Object[] entry = null;

                            for (int j = 0; j < gameData.waitList.size; ++j) {
                                Object[] candidate = (Object[]) gameData.waitList.items[j];
                                if (candidate[0] == this) {
                                    entry = candidate;
                                    break;
                                }
                            }

                            Entity waiting = (Entity) entry[2];
                            int hour = gameData.getTime();
                            if (entry != null && hour < 11 || 71 <= hour) {
                                gameData.waitList.remove(entry);
                                entry = null;
                            }

                            if (entry != null && cmd[1] >= 1200) {
                                gameData.waitList.remove(entry);
                                entry = null;
                            }

                            // Having neither entry[1] nor entry[2] set also counts as giving up.
                            // Every give-up adds one to saves.ints[83], and unlock 106 follows
                            // once that reaches 3.
                            if (entry == null || entry[2] == null && entry[1] == null) {
                                ++gameData.saves.ints[83];
                                if (gameData.saves.ints[83] >= 3 && !gameData.hasFlag(106)) {
                                    gameData.playEvent(106);
                                }

                                // Giving up costs 10 bonus, clears the registration of the plate
                                // made, shows balloon 21 and waits 30 frames.
                                addBonus(-10);
                                if (waiting != null) {
                                    waiting.registration = null;
                                }

                                showBalloon(21, 20);
                                enqueueSeven(30);
                                animation.removeAt(0);
                                continue;
                            }
                        }

                        // Three lanes are scanned, starting at actor.queue and moving backward,
                        // for an untouched item (state 0) registered to this unit. The inner loop
                        // stops as soon as heldPlate is set.
                        if (cmd[3] == -1) {
                            Unit lane = actor.queue;
                            for (int pass = 0; pass < 3; ++pass) {
                                for (int j = 0; j < lane.children.size && heldPlate == null; ++j) {
                                    Entity candidate = (Entity) lane.children.items[j];
                                    if (candidate.state == 0 && candidate.registration == this) {
                                        heldPlate = candidate;
                                        cmd[3] = 0;
                                        break;
                                    }
                                }

                                lane = lane.findBackward();
                            }
                        }

                        // A found plate is lost again once its registration changed; on
                        // actor.queue it is picked up when it reaches the lane's halfway point,
                        // and the unit's wait entries are removed.
                        if (cmd[3] == 0) {
                            if (heldPlate.registration != this) {
                                heldPlate = null;
                                cmd[3] = -1;
                            }

                            if (heldPlate != null && heldPlate.tile == actor.queue) {
                                int half = actor.queue.getFrameCount() / 2;
                                if (heldPlate.kind >= half) {
                                    heldPlate.state = 1;
                                    heldPlate.tile = null;
                                    actor.queue.children.remove(heldPlate);
                                    cmd[3] = 1;
                                    lastTarget = null;

                                    for (int j = gameData.waitList.size - 1; j >= 0; --j) {
                                        if (((Object[]) gameData.waitList.items[j])[0] == this) {
                                            gameData.waitList.removeAt(j);
                                        }
                                    }
                                }
                            }
                        }

                        // After pickup cmd[3] counts to 6; at 6 the dish counters rise, the plate
                        // joins handoverItems, its weight adds to aggression, and the plate is
                        // marked 2 for planTurn.
                        if (cmd[3] > 0) {
                            ++cmd[3];
                            if (cmd[3] == 6) {
                                Dish dish = heldPlate.data;
                                dish.container[0]++;
                                dish.container[2]++;
                                newAttackOrder(dish);
                                onKilled(dish, false);
                            }

                            if (cmd[3] >= 6) {
                                heldPlate.state = 2;
                                animation.removeAt(0);
                                continue;
                            }
                        }
                        return true;
                    }
                    case 26:
                        if (actor != null) {
                            // Op 26 writes cmd[3] into actor.slots[cmd[1]][cmd[2]].
                            actor.slots[cmd[1]][cmd[2]] = cmd[3];
                        }

                        animation.removeAt(0);
                        continue;
                    case 27:
                        // Op 27 takes a place in slot row cmd[1] of actor, walks to its point and
                        // follows with op 28.
                        if (actor == null) {
                            reset();
                            return true;
                        }

                        actionArg2 = cmd[1];
                        actionParam = gameData.getSlotIndex(actor, actionArg2, this, energy) + 1;
                        queueLook(gameData.getSlotPoint(actor, actionArg2, actionParam, this));
                        queueSound(actionArg2);
                        animation.removeAt(0);
                        continue;
                    case 28: {
                        if (actor == null) {
                            reset();
                            return true;
                        }
                        // Op 28: once at its point the unit turns; at place 0 it takes the frame's
                        // own direction and ends, otherwise it moves up when the place ahead is
                        // free, as op 12 does, among units with the same actor and row.
                        int[] frameInfo = actor.getFrameInfo(actionArg2);
                        int[] point = gameData.getSlotPoint(actor, actionArg2, actionParam, this);
                        if (steerToward(point[0], point[1], 0.0F)) {
                            direction = (frameInfo[9] + 2) % 4;
                            animFrame = 0;
                            if (actionParam <= 0) {
                                direction = frameInfo[4];
                                if (animation.size > 0) animation.removeAt(0);
                                continue;
                            }

                            int newParam = actionParam - 1;

                            for (int index = 0; index < gameData.unitLists[1].size; ++index) {
                                BattleUnit unit = (BattleUnit) gameData.unitLists[1].items[index];
                                if (unit != this && unit.actor == actor && unit.actionArg2 == actionArg2 && unit.actionParam == actionParam - 1) {
                                    newParam = -1;
                                    break;
                                }
                            }

                            if (newParam != -1) {
                                for (int index = 0; index < gameData.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) gameData.unitLists[1].items[index];
                                    if (unit != this && unit.actor == actor && unit.actionArg2 == actionArg2 && unit.actionParam > actionParam) {
                                        unit.actionParam--;
                                    }
                                }

                                actionParam = newParam;
                            }
                        }

                        return true;
                    }

                    case 29:
                        // Op 29 sets armor2; setState puts it back to -1.
                        armor2 = cmd[1];
                        animation.removeAt(0);
                        continue;

                    case 30:
                        // queueWalk leaves cmd[6] at -1, so the walk starts from the unit's own
                        // cell.
                        if (cmd[6] == -1) {
                            moveAlong(cmd[1], cmd[2], cmd[3], cmd[4], cmd[5]);
                        } else {
                            moveAlongPath(cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6], cmd[7]);
                        }
                        animation.removeAt(0);
                        continue;
                    case 31:
                        // Op 31 follows the plate planTurn chose until it can be taken: cmd[1] is
                        // 0 while waiting and then counts to 6 after pickup, as in op 25.
                        if (heldPlate != null) {
                            if (cmd[1] == 0) {
                                // A plate that has left the lane (state 1) is replaced by a
                                // waiting plate of the same dish from one of the two lanes before
                                // actor.queue.
                                if (actor != null
                                        && actor.queue != null
                                        && heldPlate.state == 1) {
                                    Unit lane = actor.queue;
                                    Entity found = null;
                                    search:
                                    for (int pass = 0; pass < 2; ++pass) {
                                        lane = lane.findBackward();

                                        for (int j = 0; j < lane.children.size; ++j) {
                                            Entity candidate = (Entity) lane.children.items[j];
                                            if (candidate.state == 0 && candidate.data == heldPlate.data) {
                                                found = candidate;
                                                break search;
                                            }
                                        }
                                    }

                                    heldPlate = found;
                                    if (heldPlate == null) {
                                        // continue re-runs this same command with heldPlate now
                                        // null. That run then leaves through the enqueueSeven(20)
                                        // exit further down.
                                        continue;
                                    }
                                }

                                // The plate must still lie on actor.queue or one or two lanes
                                // before it; on actor.queue a plate past the halfway point is
                                // given up and one exactly at it is taken.
                                if (actor == null
                                        || actor.queue == null
                                        || heldPlate.state != 0) {
                                    heldPlate = null;
                                }

                                if (heldPlate != null) {
                                    Unit current = heldPlate.tile;
                                    Unit lane = actor.queue;
                                    if (current != lane && current.findForward() != lane && current.findForward().findForward() != lane) {
                                        heldPlate = null;
                                    }
                                }

                                if (heldPlate != null && heldPlate.tile == actor.queue) {
                                    int half = actor.queue.getFrameCount() / 2;
                                    if (heldPlate.kind > half) {
                                        heldPlate = null;
                                    } else if (heldPlate.kind == half) {
                                        heldPlate.state = 1;
                                        heldPlate.tile = null;
                                        actor.queue.children.remove(heldPlate);
                                        cmd[1] = 1;
                                    }
                                }
                            } else {
                                ++cmd[1];
                                if (cmd[1] == 6) {
                                    Dish dish = heldPlate.data;
                                    dish.container[0]++;
                                    dish.container[2]++;
                                    newAttackOrder(dish);
                                    onKilled(dish, false);
                                }

                                if (cmd[1] >= 6) {
                                    heldPlate.state = 2;
                                    animation.removeAt(0);
                                    continue;
                                }
                            }
                        }

                        // Without a plate the unit waits 20 frames and the command ends.
                        if (heldPlate == null) {
                            enqueueSeven(20);
                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    case 32: {
                        // Op 32: the first run, with phase2 at 0, lasts 75 frames with the
                        // critical roll at 10, the effect at 35 and the fee at 60; later runs last
                        // 50 frames and only animate.
                        if (cmd[1] == 0) {
                            attackTarget = gameData.playerDish;
                        }

                        int duration;
                        if (phase2 == 0) {
                            duration = 75;
                        } else {
                            duration = 50;
                        }

                        ++cmd[1];
                        if (phase2 == 0) {
                            if (cmd[1] == duration - 65) {
                                rollCritical(actor);
                            }

                            if (cmd[1] == duration - 40) {
                                applyEffect(actor);
                            }

                            if (cmd[1] == duration - 15) {
                                payFee(actor);
                            }
                        }

                        if (cmd[1] >= duration) {
                            idleTicks = 0;
                            ++phase2;
                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    }

                    case 33: {
                        // Op 33 eats the held plate: 40, 50 or 60 frames by idleCounter, the
                        // critical rolled 25 before the end and the power added 10 before it, when
                        // holdTimer starts. At idleCounter 1 the roll is at 25 and the power at
                        // 40.
                        if (cmd[1] == 0 && heldPlate != null) {
                            attackTarget = heldPlate.data;
                            focusTarget = heldPlate.data;
                            heldPlate.removeFlag(2);
                        }

                        int duration = 0;
                        if (idleCounter == 0) {
                            duration = 40;
                        } else if (idleCounter == 1) {
                            duration = 50;
                        } else if (idleCounter == 2) {
                            duration = 60;
                        }
                        ++cmd[1];
                        if (cmd[1] == duration - 10) {
                            holdTimer = 20;
                        }

                        if (cmd[1] == duration - 25) {
                            rollCritical(attackTarget);
                        }

                        if (cmd[1] == duration - 10) {
                            applyDamageTo(attackTarget, criticalHit);
                        }
                        if (cmd[1] >= duration) {
                            idleTicks = 0;
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    }
                    case 34: {
                        // Op 34 is the longer form: 84, 136 or 170 frames, the roll 55 before the
                        // end and the power 30 before it.
                        if (cmd[1] == 0 && heldPlate != null) {
                            attackTarget = heldPlate.data;
                            focusTarget = heldPlate.data;
                            heldPlate.removeFlag(2);
                        }

                        int duration = 0;
                        if (idleCounter == 0) {
                            duration = 84;
                        } else if (idleCounter == 1) {
                            duration = 136;
                        } else if (idleCounter == 2) {
                            duration = 170;
                        }

                        ++cmd[1];
                        if (cmd[1] == duration - 10) {
                            holdTimer = 20;
                        }

                        if (cmd[1] == duration - 55) {
                            rollCritical(attackTarget);
                        }

                        if (cmd[1] == duration - 30) {
                            applyDamageTo(attackTarget, criticalHit);
                        }

                        if (cmd[1] >= duration) {
                            idleTicks = 0;
                            animation.removeAt(0);
                            continue;
                        }
                        return true;
                    }
                    case 35: {
                        // Op 35 reads the dish from heldPlate each time and sets holdTimer on
                        // every frame of the last ten.
                        ++cmd[1];
                        int duration = 0;
                        if (idleCounter == 0) {
                            duration = 108;
                        } else if (idleCounter == 1) {
                            duration = 150;
                        } else if (idleCounter == 2) {
                            duration = 198;
                        }

                        if (cmd[1] >= duration - 10) {
                            holdTimer = 20;
                        }

                        if (cmd[1] == duration - 55) {
                            rollCritical(heldPlate.data);
                        }

                        if (cmd[1] == duration - 30) {
                            applyDamageTo(heldPlate.data, criticalHit);
                        }
                        if (cmd[1] >= duration) {
                            idleTicks = 0;
                            if (heldPlate != null) {
                                heldPlate.removeFlag(2);
                            }

                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    }
                    case 36: {
                        // Op 36 makes plates for target in rounds of animSpeed * 12 frames, 24
                        // with the speed chargeFor sets: the plate is created at frame 1, advanced
                        // at 16 and stored in actor's first free carried slot at 20.
                        if (cmd[1] == 0) {
                            chargeFor(target);
                        }
                        ++cmd[1];
                        int speed = animSpeed;
                        // An owned round checks at its first and last frame that the entry's unit
                        // still waits in op 25 with a dish chosen, and turns unowned otherwise.
                        if (cmd[2] == 1 && (cmd[1] == 1 || cmd[1] == speed * 12)) {
                            Object[] entry = findEntry();
                            if (entry != null && entry[0] != null) {
                                BattleUnit owner = (BattleUnit) entry[0];
                                int[] ownerCommand = owner.getCommand();
                                if (ownerCommand == null || ownerCommand[0] != 25 || owner.lastTarget == null) {
                                    cmd[2] = 0;
                                }
                            } else {
                                cmd[2] = 0;
                            }
                        }

                        if (cmd[1] == 1) {
                            heldPlate = new Entity(null, target);
                            heldPlate.state = 4;
                            // An owned plate is registered to the waiting unit and stored in the
                            // entry's third slot, where that unit's checks find it.
                            if (cmd[2] == 1) {
                                Object[] entry = findEntry();
                                heldPlate.registration = (BattleUnit) entry[0];
                                entry[2] = heldPlate;
                            }

                            heldPlate.startAnim(2);
                            --missCount;
                        }

                        if (cmd[1] == speed * 8) {
                            heldPlate.stepAnim(2);
                        }

                        if (cmd[1] == speed * 10) {
                            heldPlate.stepAnim(2);
                            int slot = 0;

                            while (true) {
                                if (slot >= actor.carried.length) {
                                    slot = -1;
                                    break;
                                }
                                if (actor.carried[slot] == null) {
                                    break;
                                }

                                ++slot;
                            }

                            heldPlate.state = 3;
                            actor.carried[slot] = heldPlate;
                            heldPlate = null;
                        }

                        // The command repeats from cmd[1] = 0, which calls chargeFor again, while
                        // missCount and stamina both stay above 0. Each round spends one missCount.
                        if (cmd[1] >= speed * 12) {
                            // Unowned rounds clear the registration of every carried plate.
                            if (cmd[2] == 0) {
                                for (int j = 0; j < actor.carried.length; ++j) {
                                    if (actor.carried[j] != null && actor.carried[j].registration != null) {
                                        actor.carried[j].registration = null;
                                    }
                                }
                            }

                            if (missCount <= 0 || stamina <= 0) {
                                animation.removeAt(0);
                                continue;
                            }

                            cmd[1] = 0;
                        }

                        return true;
                    }

                    case 37: {
                        // Op 37 places carried plates onto the lane in front of carriedCard.
                        // cmd[2] counts frames; cmd[1] is -1 while the lane is full, 0 when ready,
                        // and then counts steps: take at 1, place at placeStep and check for more
                        // at finishStep.
                        ++cmd[2];
                        Unit building = getPrimaryTarget();
                        if (building == null) {
                            // With no lane the unit shows balloon 4 at frames 20, 100, 180 and so
                            // on.
                            if (cmd[2] % 80 == 20) {
                                showBalloon(4, 20);
                            }

                            return true;
                        }

                        int x = building.sortKey;
                        int y = building.priority;
                        // The item goes five past a point six before the segment's middle; 40
                        // frames give offset 14 and slot 19.
                        int offset = ArrayUtil.max(building.getFrameCount() / 2 - 6, 0);
                        int slotIndex = offset + 5;
                        boolean ready;
                        if (cmd[1] != -1 && cmd[1] != 0) {
                            ready = true;
                        } else if (hasLaneSpace(x, y, offset)) {
                            cmd[1] = 0;
                            ready = true;
                        } else {
                            ready = false;
                            // After 100 frames, with a wait entry naming this unit, an
                            // unregistered item exactly at the slot is destroyed to make room.
                            if (cmd[2] >= 100 && findEntry() != null) {
                                for (int j = 0; j < building.children.size; ++j) {
                                    Entity item = (Entity) building.children.items[j];
                                    if (item.registration == null && item.kind == slotIndex) {
                                        item.destroy();
                                        building.children.remove(item);
                                        cmd[1] = 0;
                                        ready = true;
                                        break;
                                    }
                                }
                            }
                        }

                        if (!ready) {
                            cmd[1] = -1;
                            return true;
                        }

                        // The placement point is published in gameData.marker.
                        if (x != -1) {
                            if (lastTileInfo == null) lastTileInfo = new int[3];
                            lastTileInfo[0] = x;
                            lastTileInfo[1] = y;
                            lastTileInfo[2] = offset;
                            gameData.marker = lastTileInfo;
                        }

                        if (cmd[1] > 0) ++cmd[1];
                        // Step 1 starts only once the slot itself is free.
                        if (cmd[1] == 0 && gameData.map.isFree(x, y, slotIndex)) {
                            cmd[1] = 1;
                        }

                        int placeStep = 2;
                        int finishStep = 4;
                        // A card of category 17 slows the steps to 6 and 12.
                        if (carriedCard != null && carriedCard.type.category == 17) {
                            placeStep = 6;
                            finishStep = 12;
                        }

                        // The first carried plate is taken; a registered plate shows balloon 23,
                        // and a bonus plate put on a lane with items loses 600 bonus and shows
                        // balloon 28.
                        if (cmd[1] == 1) {
                            int slot;
                            for (slot = 0; slot < actor.carried.length && actor.carried[slot] == null; slot++) {
                            }

                            heldPlate = actor.carried[slot];
                            actor.carried[slot] = null;
                            if (heldPlate.registration != null) {
                                showBalloon(23, 20);
                                return true;
                            }

                            if (heldPlate.data.bonus > 0 && building.children.size > 0) {
                                showBalloon(28, 20);
                                heldPlate.data.bonus = ArrayUtil.max(heldPlate.data.bonus - 600, 0);
                            }
                            return true;
                        } else if (cmd[1] == placeStep) {
                            // If the slot filled meanwhile, the plate goes back into the first
                            // free carried slot and the count restarts.
                            if (gameData.map.isFree(x, y, slotIndex)) {
                                heldPlate.state = 0;
                                building.insertSorted(slotIndex, heldPlate);
                                heldPlate.data.container[4]++;
                            } else {
                                int slot;
                                for (slot = 0; slot < actor.carried.length && actor.carried[slot] != null; slot++) {
                                }

                                actor.carried[slot] = heldPlate;
                                cmd[1] = 0;
                            }

                            heldPlate = null;
                            return true;
                        } else if (cmd[1] == finishStep) {
                            // More carried plates restart the count, so all are placed before the
                            // command ends.
                            if (actor.countCarried() > 0) {
                                cmd[1] = 0;
                            }

                            return true;
                        } else if (cmd[1] > finishStep) {
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    }
                    case 38: {
                        // Op 38 puts heldPlate away: frame 1 steps its animation, frame 4 stores
                        // it in actor's first free carried slot, and at 14 the route frame moves
                        // on if a slot is still free.
                        ++cmd[1];
                        if (cmd[1] == 1) {
                            heldPlate.stepAnim(2);
                        }

                        if (cmd[1] == 4) {
                            int slot = 0;

                            while (true) {
                                if (slot >= actor.carried.length) {
                                    slot = -1;
                                    break;
                                }
                                if (actor.carried[slot] == null) {
                                    break;
                                }

                                ++slot;
                            }

                            heldPlate.state = 3;
                            actor.carried[slot] = heldPlate;
                            heldPlate = null;
                        }

                        if (cmd[1] >= 14) {
                            if (actor.countCarried() < actor.carried.length) {
                                shiftFrame();
                            }

                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    }
                    case 39: {
                        // Op 39 holds a unit at a category 13 seat until a facility is found:
                        // cmd[1] counts to 50 and cmd[2] counts search frames. Before time 11 or
                        // from 69 the first frame sends the unit away.
                        Unit2 seat = gameData.map.tiles[tileY][tileX].getFacility();
                        if (seat != null && seat.type != null && seat.type.category == 13) {
                            if (cmd[1] == 0 && (gameData.getTime() < 11 || 69 <= gameData.getTime())) {
                                relocate2();
                                return true;
                            }

                            if (cmd[1] < 50) {
                                ++cmd[1];
                            } else if (cmd[1] == 50 && claimedFacility == null) {
                                // Every 20 search frames it tries chooseTarget, only when nobody
                                // waits, and otherwise the first reachable layer 14 table with
                                // fewer units nearby than its capacity.
                                if (cmd[2] % 20 == 0) {
                                    GridPosition[][] pathMap = null;
                                    if (gameData.waitingCustomers.size == 0) {
                                        int[] grid = gameData.map.toGrid((int) posX, (int) posY);
                                        pathMap = gameData.map.buildPathMap(grid[0], grid[1]);
                                        claimedFacility = chooseTarget(pathMap);
                                    }

                                    if (claimedFacility == null) {
                                        if (pathMap == null) {
                                            int[] grid = gameData.map.toGrid((int) posX, (int) posY);
                                            pathMap = gameData.map.buildPathMap(grid[0], grid[1]);
                                        }

                                        ralrarex.android.util.ObjectList tables = gameData.map.layers[14];
                                        ralrarex.android.util.ObjectList candidates = new ralrarex.android.util.ObjectList();

                                        for (int j = 0; j < tables.size; ++j) {
                                            Unit2 table = (Unit2) tables.items[j];
                                            if (gameData.map.countNearby(table.tile.x, table.tile.y, 1) < table.type.capacity) {
                                                candidates.add(table);
                                            }
                                        }

                                        Tile[] reachable = gameData.map.reachableTiles(ArrayUtil.toArray(candidates), pathMap, false);
                                        if (reachable.length > 0) {
                                            claimedFacility = reachable[0].getFacility();
                                        }
                                    }
                                }

                                // With nothing found, frame 100 shows balloon 7 and frame 200
                                // shows balloon 8, waits 10 frames and gives the seat back.
                                if (claimedFacility == null) {
                                    if (cmd[2] == 200) {
                                        showBalloon(8, 20);
                                        clearCommands();
                                        enqueueSeven(10);
                                        releaseTile();
                                        return true;
                                    }

                                    if (cmd[2] == 100) {
                                        showBalloon(7, 20);
                                    }

                                    // saves.ints[44] makes the message appear once per save.
                                    if (cmd[2] == 100 && gameData.saves.ints[44] == 0 && gameData.findMessage(1) == null) {
                                        gameData.showMessage(
                                                0,
                                                "<co=c80000>座席不足了</co>",
                                                1,
                                                0,
                                                44,
                                                0,
                                                false
                                        );
                                        gameData.saves.ints[44] = 1;
                                    }
                                }

                                ++cmd[2];
                            }

                            // A claimed facility is walked to at cmd[1] 70, after checking it is
                            // still on the map and reachable; a lost one restarts both counters.
                            // Category 14 puts the unit on waitingCustomers; others set the
                            // facility's target to this unit.
                            if (claimedFacility != null) {
                                ++cmd[1];
                                if (cmd[1] >= 70) {
                                    if (gameData.map.units.indexOf(claimedFacility) == -1) {
                                        claimedFacility = null;
                                    }

                                    if (claimedFacility != null) {
                                        int[] grid = gameData.map.toGrid((int) posX, (int) posY);
                                        GridPosition[][] pathMap = gameData.map.buildPathMap(grid[0], grid[1]);
                                        if (gameData.nodeAt(pathMap, claimedFacility.tile.x, claimedFacility.tile.y, 0) == null) {
                                            claimedFacility = null;
                                        }
                                    }

                                    if (claimedFacility == null) {
                                        cmd[1] = 0;
                                        cmd[2] = 0;
                                        continue;
                                    }

                                    if (claimedFacility.type.category == 14) {
                                        queueWalk(0, claimedFacility.tile.x, claimedFacility.tile.y, 0, -1);
                                        actor = claimedFacility;
                                        claimedFacility = null;
                                        gameData.waitingCustomers.add(this);
                                    } else {
                                        queueWalk(0, claimedFacility.tile.x, claimedFacility.tile.y, 0, -1);
                                        actor = claimedFacility;
                                        kind = 0;
                                        claimedFacility.target = this;
                                    }

                                    animation.removeAt(0);
                                    continue;
                                }
                            }
                            return true;
                        }

                        relocate2();
                        return true;
                    }
                    case 40: {
                        // Op 40 in mode 0 only waits 84, 69 or 45 frames for variants 0, 1 and 2.
                        if (mode == 0) {
                            int duration = 84;
                            if (cmd[2] == 1) {
                                duration = 69;
                            } else if (cmd[2] == 2) {
                                duration = 45;
                            }

                            ++cmd[1];
                            if (cmd[1] >= duration) {
                                animation.removeAt(0);
                                continue;
                            } else {
                                return true;
                            }
                        }

                        // In other modes the unit must sit at a category 13 seat whose target is
                        // the server; it starts once the server's queue is empty and gives the
                        // server the same variant.
                        Unit2 seat = gameData.map.tiles[tileY][tileX].getFacility();
                        if (seat == null || seat.type == null || seat.type.category != 13) {
                            reset();
                            return true;
                        } else {
                            if (cmd[1] != 0) {
                                ++cmd[1];
                            }

                            // Steps for variants 0, 1 and 2: handover at 8, 8 or never, serving at
                            // 30, 23 or 5, effect at 61, 46 or 22, and end at 74, 59 or 35.
                            int handoverStep = 8;
                            int balloonTime = 15;
                            int serveStep = 30;
                            int effectStep = 61;
                            int endStep = 74;
                            if (cmd[2] == 1) {
                                handoverStep = 8;
                                balloonTime = 10;
                                serveStep = 23;
                                effectStep = 46;
                                endStep = 59;
                            } else if (cmd[2] == 2) {
                                handoverStep = -1;
                                serveStep = 5;
                                effectStep = 22;
                                endStep = 35;
                            }

                            if (cmd[1] == 0) {
                                if (seat.target == null) {
                                    return false;
                                }

                                BattleUnit server = seat.target;
                                if (server.getCommand() == null) {
                                    cmd[1] = 1;
                                    server.queueScore(cmd[2]);
                                }
                            } else if (cmd[1] == handoverStep) {
                                BattleUnit server = seat.target;
                                // At the handover the server gets the list of eaten dishes and a
                                // balloon, and the bill, the sum of their bonus scores, is earned.
                                if (server != null && handoverItems.size > 0) {
                                    server.handoverItems = handoverItems;
                                    server.showBalloon(38, balloonTime);
                                    // the guest pays the plates it ate: a sale
                                    int bill = 0;
                                    for (int i = 0; i < handoverItems.size; i++) bill += ((Dish) handoverItems.items[i]).getBonusScore();
                                    earnMoney(bill, 0);
                                }
                            } else if (cmd[1] == serveStep) {
                                // At serving, before game flag 2 the unit shows balloon 17 and
                                // earns 10 medals. After it, one time in five it gains bonus of
                                // half the smaller of attackPower and the timer, and otherwise
                                // medals when rollRetreatChance says yes: min(ratio + 5, 100) *
                                // (tier * 3 + 1) / 100, so ratio 80 at tier 2 gives 5. Balloon 16
                                // shows below ratio 70, 17 otherwise.
                                if (handoverItems.size > 0) {
                                    Person person = getType();
                                    int ratio = attackPower * 100 / person.getTimer();
                                    if (!gameData.hasFlag(2)) {
                                        showBalloon(17, 20);
                                        addMedals(10);
                                    } else {
                                        int balloon;
                                        if (ratio < 70) {
                                            balloon = 16;
                                        } else {
                                            balloon = 17;
                                        }

                                        if (ArrayUtil.random(5) == 0) {
                                            showBalloon(balloon, 20);
                                            // For example, attackPower 30 with a timer of 20
                                            // gives a charge of 10.
                                            int charge = ArrayUtil.min(attackPower, person.getTimer()) / 2;
                                            if (charge > 0) addBonus(charge);
                                        } else if (rollRetreatChance()) {
                                            showBalloon(balloon, 20);
                                            int score = ArrayUtil.min(ratio + 5, 100) * (person.tier * 3 + 1) / 100;
                                            if (score > 0) addMedals(score);
                                        }
                                    }
                                }
                            } else if (cmd[1] == effectStep) {
                                // At the effect step a kind above 0 starts the effect on this unit
                                // and plays event 194 once.
                                if (kind > 0) {
                                    if (seat.target == null) {
                                        return false;
                                    }

                                    showEffect(kind, 0);
                                    if (!gameData.hasFlag(194)) {
                                        gameData.playEvent(194);
                                    }
                                }
                            } else if (cmd[1] >= endStep) {
                                // At the end the unit leaves through relocate2.
                                relocate2();
                                return true;
                            }
                            return true;
                        }
                    }
                    case 41:
                        actor = null;
                        animation.removeAt(0);
                        continue;
                    case 42:
                        // Op 42 sets idleCounter and op 43 clears claimedFacility.
                        idleCounter = cmd[1];
                        animation.removeAt(0);
                        continue;
                    case 43:
                        claimedFacility = null;
                        animation.removeAt(0);
                        continue;
                    case 44:
                        // Ops 44 and 49 wait 20 frames; op 45 also refills stamina after its 20.
                        ++cmd[1];
                        if (cmd[1] >= 20) {
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    case 45:
                        ++cmd[1];
                        if (cmd[1] >= 20) {
                            stamina = getType().counts[0];
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }

                    case 46: {
                        // Op 46 clears plates one per frame: first heldPlate, then carriedCard's
                        // carried slots, then lane items.
                        ++cmd[1];

                        // Exactly one object is disposed per call. heldPlate goes first, then
                        // the first carried item of carriedCard, then lane items.
                        if (heldPlate != null) {
                            heldPlate.destroy();
                            heldPlate = null;
                            return true;
                        }

                        if (carriedCard.carried != null) {
                            boolean removed = false;

                            for (int j = 0; j < carriedCard.carried.length; ++j) {
                                if (carriedCard.carried[j] != null) {
                                    carriedCard.carried[j].destroy();
                                    carriedCard.carried[j] = null;
                                    removed = true;
                                    break;
                                }
                            }

                            if (removed) {
                                return true;
                            }
                        }

                        Unit start = getPrimaryTarget();
                        if (start == null) {
                            animation.removeAt(0);
                            continue;
                        }

                        // Walk both directions around the lane loop and clear one item per frame.
                        Unit forward = start;
                        Unit backward = start;
                        // The forward walk takes the first item of a segment and the backward walk
                        // the last; each stops when it comes back to start, and the command ends
                        // once both have.
                        while (forward != null || backward != null) {
                            if (forward != null && forward.children.size > 0) {
                                ((Entity) forward.children.items[0]).destroy();
                                forward.children.removeAt(0);
                                break;
                            }

                            if (forward != null) {
                                forward = forward.findForward();
                                if (forward == start) {
                                    forward = null;
                                }
                            }

                            if (backward != null && backward.children.size > 0) {
                                ((Entity) backward.children.items[backward.children.size - 1]).destroy();
                                backward.children.removeAt(backward.children.size - 1);
                                break;
                            }

                            if (backward != null) {
                                backward = backward.findBackward();
                                if (backward == start) {
                                    backward = null;
                                }
                            }
                        }

                        if (forward == null && backward == null) {
                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    }
                    case 47:
                        // Op 47 sets active to false.
                        setActive(false);
                        animation.removeAt(0);
                        continue;
                    case 48:
                        // Op 48 waits with cmd[1] at -1 until animFrame is in an even block of 8,
                        // then counts: at 8 it shows a popup of cmd[3], and at 13 adds cmd[3] to
                        // scoreTotals[cmd[2]]; queueMoveTo's x and y arrive here as that index and
                        // amount. Both steps wait while mapView is null.
                        if (cmd[1] == -1) {
                            if (animFrame / 8 % 2 == 0) {
                                cmd[1] = 0;
                            }

                            return true;
                        }

                        ++cmd[1];
                        if (cmd[1] == 8 && gameData.mapView != null) {
                            int[] grid = gameData.map.toGrid((int) posX, (int) posY);
                            Tile cell = gameData.map.tiles[grid[1]][grid[0]];
                            gameData.showPopup(1, cell.screenX + 40 - 2, cell.screenY + 20 + 1 - 30, 0, 0, cmd[3]);
                        }

                        if (cmd[1] >= 13 && gameData.mapView != null) {
                            gameData.scoreTotals[cmd[2]] += cmd[3];
                            gameData.scoreFlags[cmd[2]] = 1;
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    case 49:
                        ++cmd[1];
                        if (cmd[1] >= 20) {
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    case 50:
                        // Op 50 sets actor to the facility at cmd[1], cmd[2] when the tile still
                        // has kind cmd[3], and clears it otherwise.
                        if (gameData.map.tiles[cmd[2]][cmd[1]].getKind() != cmd[3]) {
                            actor = null;
                        } else {
                            actor = gameData.map.tiles[cmd[2]][cmd[1]].getFacility();
                        }

                        animation.removeAt(0);
                        continue;
                    case 51:
                        // Op 51 lets moveToBestSite replace the queue.
                        relocate();
                        continue;
                }

                // An opcode with no case stays at the head and the loop returns, so it holds the
                // queue.
                return true;
            } catch (Exception e) {
                // Exceptions pass on unchanged; finally still resets busyFlag.
                throw e;
            } finally {
                busyFlag = -1;
            }
        }

        return true;
    }

    /**
     * A plate taken off the lane joins the plates handed over at the seat in op 40.
     */
    private void newAttackOrder(Dish dish) {
        if (handoverItems == null) {
            handoverItems = new ObjectList();
        }

        handoverItems.add(dish);
    }

    /**
     * A taken plate fills the unit at once, so planTurn sees how full it is (aggression against
     * calcPower) before the plate is eaten.
     */
    private void onKilled(Dish dish, boolean critical) {
        aggression += dish.totalWeight;
    }

    /**
     * Eating adds how well the dish suits the person to attackPower, which op 40 weighs against
     * the person's timer. A critical adds half again.
     */
    private void applyDamageTo(Dish dish, boolean critical) {
        int power = dish.resolveTypeFor(getType());
        if (critical) {
            power = power * 150 / 100;
        }

        attackPower += power;
    }

    /**
     * Each plate made spends one point of stamina; op 36 stops once stamina is gone. A round of
     * op 36 takes animSpeed * 12 ticks.
     */
    private void chargeFor(Dish dish) {
        animSpeed = 2;
        --stamina;
    }

    /**
     * Moves on to the next route frame of actor, where the next plate goes.
     */
    private void shiftFrame() {
        setRouteFrame(frame + 1);
    }

    /**
     * Starts the effect that advance() runs for 40 frames from effectTimer 1.
     */
    private void showEffect(int value, int from) {
        effectValue = value;
        effectTimer = from + 1;
    }

    private void setActive(boolean active) {
        this.active = active;
    }

    private static ObjectList candidateBuffer = new ObjectList();
    /**
     * Scores for planTurn's plate candidates, grown when needed and shared by all units.
     */
    private static int[] scoreBuffer = new int[0];
    public int lockTimer;
    public int baseY;
    public ObjectList entries;
    /**
     * Dish ordered in op 25; clearCommands and the pickup clear it, and makers check it to see
     * whether the order stands.
     */
    public Dish lastTarget;
    private int stateTicks;
    /**
     * Raised by 100 per plate eaten; at 600 planTurn may try another facility.
     */
    private int attackCooldown;
    /**
     * Updates spent in state 4; update starts the use when it is 1.
     */
    private int armor;
    private int auxCount;

    /**
     * Chooses a unit's next steps and returns false only when nothing fits, which makes the
     * callers send it away. Mode 0 returns true at once. Outside times 11 to 70, or with flag 16,
     * the unit goes to the best site; flag 32 sends it to its claimed facility; state 5 chooses
     * among eating, visiting, ordering, leaving and taking a plate; other states return false.
     */
    private boolean planTurn() {
        Person type = getType();
        boolean doneYet;
        if (mode == 0) {
            doneYet = true;
        } else {
            int hour = gameData.getTime();
            if (!hasFlag(16) && hour >= 11 && 71 > hour) {
                if (hasFlag(32)) {
                    if (claimedFacility == null) {
                        relocate2();
                    } else {
                        actor = claimedFacility;
                        queueAttack(0, claimedFacility.tile.x, claimedFacility.tile.y);
                    }
                    doneYet = true;
                } else if (actionKind == 5) {
                    // A plate marked 2 with flag 2 is eaten by op 34, 35 or 33 depending on its
                    // recipe, and each one adds 100 to attackCooldown.
                    if (heldPlate != null && heldPlate.state == 2 && heldPlate.hasFlag(2)) {
                        Recipe kitchen = gameData.recipes[heldPlate.data.regionId];
                        if (kitchen.hasFlag(2)) {
                            enqueueSeven(10);
                            enqueueCommand(new int[]{34, 0});
                        } else if (kitchen.level == 4) {
                            enqueueSeven(10);
                            enqueueCommand(new int[]{35, 0});
                        } else if (kitchen.level == 3) {
                            enqueueSeven(10);
                            enqueueCommand(new int[]{33, 0});
                        }
                        attackCooldown += 100;
                        doneYet = true;
                    } else {
                        // Once attackCooldown reaches 600 the unit may visit another facility
                        // type, which is then marked visited.
                        if (attackCooldown >= 600) {
                            attackCooldown = 0;
                            Tile enemyTile = chooseFacility(false);
                            boolean acted;
                            if (enemyTile != null) {
                                flags |= 0x20;
                                enqueueSeven(5);
                                int col = enemyTile.x;
                                int row = enemyTile.y;
                                enqueueCommand(new int[]{50, col, row, gameData.map.tiles[row][col].getKind()});
                                enqueueSeven(10);
                                queueWalk(0, enemyTile.x, enemyTile.y, 0, -1);
                                Building opp = enemyTile.getBuilding();
                                for (int n = 0; n < gameData.buildings.length; n++) {
                                    if (opp == gameData.buildings[n]) {
                                        visitedTypes[n] = true;
                                        break;
                                    }
                                }
                                acted = true;
                            } else {
                                acted = false;
                            }
                            if (acted) {
                                return true;
                            }
                        }
                        // Without a plate the idle count rises; while phase2 is 0 the long op 32
                        // runs first.
                        if (heldPlate == null) {
                            idleTicks++;
                            if (phase2 == 0) {
                                idleCounter = 0;
                                queueGuard();
                                return true;
                            }
                            // The health percent picks the level: below 30 gives 0, below 70 gives
                            // 1, above that 2. A change is queued as op 42, followed by op 32 when
                            // the level rises.
                            int hpRatio = getHealthPercent();
                            int mood;
                            if (hpRatio < 30) {
                                mood = 0;
                            } else if (hpRatio < 70) {
                                mood = 1;
                            } else {
                                mood = 2;
                            }
                            if (mood != idleCounter) {
                                enqueueCommand(new int[]{42, mood});
                                if (mood > idleCounter) {
                                    queueGuard();
                                }
                                return true;
                            }
                            // difficulty is eaten weight as a percent of calcPower, so 950 against
                            // 1900 gives 50.
                            int difficulty = aggression * 100 / ArrayUtil.max(calcPower(), 1);
                            boolean cookOK = !(gameData.saves.ints[1] == 0 && gameData.saves.ints[2] == 3);
                            if (65 < gameData.getTime()) {
                                cookOK = false;
                            }
                            // Ordering is tried on the first idle frame and then at 80, 140, 200
                            // and every 60 after, but not when saves.ints[1] is 0 and
                            // saves.ints[2] is 3, nor after time 65.
                            if (cookOK && (idleTicks == 1 || idleTicks >= 80 && (idleTicks - 80) % 60 == 0)) {
                                // The chance in percent falls as the waiting list grows: a total
                                // of 5 with nobody waiting gives (5 - 1) * 2 = 8, and 200 idle
                                // frames add 5 for 13.
                                int cookRate = ArrayUtil.clamp((ArrayUtil.getTotal() - gameData.waitList.size * 4 - 1) * 2, 1, 20);
                                if (idleTicks >= 300) {
                                    cookRate += 10;
                                } else if (idleTicks >= 200) {
                                    cookRate += 5;
                                } else if (idleTicks >= 100) {
                                    cookRate += 2;
                                }
                                if (ArrayUtil.random(100) < cookRate) {
                                    ObjectList opts = new ObjectList();
                                    for (int i = 0; i < gameData.menus.length; i++) {
                                        ObjectList ll = gameData.menus[i];
                                        for (int c = 0; c < ll.size; c++) {
                                            Dish dd = (Dish) ll.items[c];
                                            if (dd.getBonusScore() <= money) {
                                                opts.add(dd);
                                            }
                                        }
                                    }
                                    // Affordable dishes score 100 per positiveCount, doubled for
                                    // region 4 at difficulty 80 or more, plus a hundredth of their
                                    // suitability; one of the top three is ordered with balloon 20
                                    // and op 25.
                                    int[] scores = new int[opts.size];
                                    for (int i2 = 0; i2 < scores.length; i2++) {
                                        Dish dish = (Dish) opts.items[i2];
                                        scores[i2] = dish.positiveCount * 100;
                                        if (difficulty >= 80 && dish.regionId == 4) {
                                            scores[i2] *= 2;
                                        }
                                        scores[i2] += dish.resolveTypeFor(type) / 100;
                                    }
                                    // sort descending by score, keeping the dish list in step
                                    for (int i2 = 0; i2 < scores.length - 1; i2++) {
                                        for (int c = scores.length - 1; c > i2; c--) {
                                            if (scores[c - 1] < scores[c]) {
                                                int tmp = scores[c];
                                                scores[c] = scores[c - 1];
                                                scores[c - 1] = tmp;
                                                Object oTmp = opts.items[c];
                                                opts.items[c] = opts.items[c - 1];
                                                opts.items[c - 1] = oTmp;
                                            }
                                        }
                                    }
                                    if (opts.size > 0) {
                                        int r = ArrayUtil.random(ArrayUtil.min(3, opts.size));
                                        queueDelay(20, 20);
                                        enqueueSeven(30);
                                        lastTarget = (Dish) opts.items[r];
                                        enqueueCommand(new int[]{25, 0, 0, -1});
                                        return true;
                                    }
                                }
                            }
                            // The unit leaves at difficulty 100, when its money is below
                            // thresholdA, or late in the day at level 2.
                            boolean shouldBudget = difficulty >= 100;
                            boolean lowDepth = false;
                            if (money < gameData.thresholdA) {
                                shouldBudget = true;
                                lowDepth = true;
                            }
                            if (!shouldBudget) {
                                int worldTime = gameData.getDayCounter();
                                // Budgeting is forced late in the day only at idleCounter 2. With
                                // difficulty 50 the cutoff is (4260 - 120) * 60 = 248400 on the
                                // day counter. Higher difficulty moves it earlier.
                                if (idleCounter == 2 && (4260 - difficulty * 240 / 100) * 60 <= worldTime) {
                                    shouldBudget = true;
                                }
                                if (shouldBudget) {
                                    enqueueSeven(ArrayUtil.random(40) + 10);
                                }
                            }
                            if (lowDepth && money < gameData.thresholdB) {
                                // Every 10 idle frames, while difficulty is below 80, a unit short
                                // of money goes to the kind 65 facility with the lowest score.
                                if ((idleTicks <= 1 || idleTicks % 10 == 0) && gameData.map.layers[65].size > 0 && difficulty < 80) {
                                    int[] myCr = gameData.map.toGrid((int) posX, (int) posY);
                                    GridPosition[][] grid = gameData.map.buildPathMap(myCr[0], myCr[1]);
                                    ObjectList targets = new ObjectList();
                                    for (int j = 0; j < gameData.map.layers[65].size; j++) {
                                        Unit2 cmbt = (Unit2) gameData.map.layers[65].items[j];
                                        Tile bestTile = cmbt.tile;
                                        Tile neigh = gameData.map.findAccessTile(grid, bestTile.x, bestTile.y);
                                        if (neigh == null) {
                                            neigh = cmbt.tile;
                                        }
                                        int baseScore = 0;
                                        int dist = gameData.map.distanceAt(neigh.x, neigh.y, 1);
                                        GridPosition gp = gameData.nodeAt(grid, neigh.x, neigh.y, 0);
                                        if (gp != null) {
                                            baseScore = gp.distance / 10;
                                        }
                                        int clampedDist = ArrayUtil.max(dist, 0);
                                        // The base score is capped at 30. Distance is weighted by
                                        // 1000, so it dominates. For example, dist 2 and base 45
                                        // give 30 + 2000 = 2030. Negative distances count as 0.
                                        int score = ArrayUtil.min(baseScore, 30) + clampedDist * 1000;
                                        targets.add(new Object[]{new Integer(score), neigh});
                                    }
                                    if (targets.size > 0) {
                                        // sort ascending by score
                                        for (int i3 = 0; i3 < targets.size - 1; i3++) {
                                            for (int o = targets.size - 1; o > i3; o--) {
                                                if (((Integer) ((Object[]) targets.items[o - 1])[0]).intValue()
                                                        > ((Integer) ((Object[]) targets.items[o])[0]).intValue()) {
                                                    Object swap = targets.items[o];
                                                    targets.items[o] = targets.items[o - 1];
                                                    targets.items[o - 1] = swap;
                                                }
                                            }
                                        }
                                        Tile best = (Tile) ((Object[]) targets.items[0])[1];
                                        flags |= 0x20;
                                        releaseTile();
                                        clearCommands();
                                        actor = best.getFacility();
                                        queueAttack(0, best.x, best.y);
                                        return true;
                                    }
                                }
                                // It also counts the plates it can pay for on actor.queue and the
                                // next two lanes; none after 60 idle frames makes it leave as
                                // poor.
                                Unit cc = actor.queue;
                                int available = 0;
                                for (int l = 0; l < 3; l++) {
                                    for (int k = 0; k < cc.children.size; k++) {
                                        if (((Entity) cc.children.items[k]).data.getBonusScore() <= money) {
                                            available++;
                                        }
                                    }
                                    cc = cc.findNeighbor(false);
                                }
                                if (available == 0 && idleTicks > 60) {
                                    shouldBudget = true;
                                    lowDepth = true;
                                }
                            }
                            // The exit: a wait, a balloon (24 or 55 when poor, otherwise 2, 53, or
                            // 54 only at level 2), more waits, op 41 to drop the actor, state 0,
                            // flag bits 18 added, op 43 and op 51. Poor exits count in
                            // saves.ints[56] until event 193 plays.
                            if (shouldBudget || idleTicks > 350) {
                                enqueueSeven(20);
                                if (lowDepth) {
                                    if (ArrayUtil.random(2) == 0) {
                                        queueDelay(24, 20);
                                    } else {
                                        queueDelay(55, 20);
                                    }
                                } else {
                                    // Option 54 is only possible at idleCounter 2.
                                    int newKind = ArrayUtil.random(idleCounter == 2 ? 3 : 2);
                                    if (newKind == 0) {
                                        queueDelay(2, 20);
                                    } else if (newKind == 1) {
                                        queueDelay(53, 20);
                                    } else {
                                        queueDelay(54, 20);
                                    }
                                }
                                enqueueSeven(25);
                                queueHold();
                                queueWaitTurns(0);
                                enqueueSeven(10);
                                enqueueCommand(new int[]{17, 18});
                                enqueueCommand(new int[]{43});
                                enqueueCommand(new int[]{51});
                                if (lowDepth && !gameData.hasFlag(193)) {
                                    gameData.saves.ints[56]++;
                                    if (gameData.saves.ints[56] >= 8 && gameData.hasFlag(64)) {
                                        gameData.playEvent(193);
                                    }
                                }
                                return true;
                            }
                            // Otherwise plates are gathered: unregistered waiting plates before
                            // the halfway point of actor.queue, and all such plates on the next
                            // two lanes.
                            int halfCellsAsDist = actor.queue.getFrameCount() / 2;
                            ObjectList candidates = candidateBuffer;
                            candidates.size = 0;
                            Unit queue = actor.queue;
                            for (int i4 = 0; i4 < queue.children.size; i4++) {
                                Entity ee = (Entity) queue.children.items[i4];
                                if (ee.registration == null && ee.kind < halfCellsAsDist && ee.state == 0) {
                                    candidates.add(ee);
                                }
                            }
                            for (int i4 = 0; i4 < 2; i4++) {
                                queue = queue.findNeighbor(false);
                                for (int c = 0; c < queue.children.size; c++) {
                                    Entity parent = (Entity) queue.children.items[c];
                                    if (parent.registration == null && parent.state == 0) {
                                        candidates.add(parent);
                                    }
                                }
                            }
                            if (candidates.size > 0) {
                                if (scoreBuffer.length < candidates.size) {
                                    scoreBuffer = new int[candidates.size];
                                }
                                int[] pts = scoreBuffer;
                                ArrayUtil.fill(pts, 0);
                                for (int i4 = 0; i4 < candidates.size; i4++) {
                                    Entity ee = (Entity) candidates.items[i4];
                                    Dish data = ee.data;
                                    // An affordable plate of nonzero level scores its suitability
                                    // plus a bonus for lying earlier in the list, once the unit
                                    // has idled long enough for that level: dish level 2 needs 5 *
                                    // 20 = 100 idle frames, halved at idleCounter 0 and raised by
                                    // half at idleCounter 2.
                                    if (money >= data.getBonusScore()) {
                                        int elo = ee.data.getLevelFor(type);
                                        if (elo != 0) {
                                            int power = ee.data.resolveTypeFor(type);
                                            int levelScore = 0;
                                            if (elo == 1) {
                                                levelScore = 10;
                                            } else if (elo == 2) {
                                                levelScore = 5;
                                            } else if (elo == 3) {
                                                levelScore = 3;
                                            } else if (elo == 4) {
                                                levelScore = 2;
                                            } else if (elo == 5) {
                                                levelScore = 1;
                                            } else if (elo == 6) {
                                                levelScore = 0;
                                            }
                                            // required idle time before this entry is considered
                                            int levelScore2 = levelScore * 20;
                                            if (idleCounter == 0) {
                                                levelScore2 = levelScore2 * 50 / 100;
                                            } else if (idleCounter == 1) {
                                                levelScore2 = levelScore2 * 100 / 100;
                                            } else if (idleCounter == 2) {
                                                levelScore2 = levelScore2 * 150 / 100;
                                            }
                                            if (idleTicks >= levelScore2) {
                                                pts[i4] = power;
                                                pts[i4] = ArrayUtil.max(pts[i4] + (candidates.size - i4), 1);
                                            }
                                        }
                                    }
                                }
                                // The best plate is taken, but an earlier plate of the same dish
                                // with a positive score wins; op 31 then follows it.
                                int bestIndex = ArrayUtil.indexOfMax(pts);
                                if (bestIndex != -1 && pts[bestIndex] > 0) {
                                    heldPlate = (Entity) candidates.items[bestIndex];
                                    for (int c = 0; c < bestIndex; c++) {
                                        Entity sibling = (Entity) candidates.items[c];
                                        if (heldPlate.data == sibling.data && pts[c] > 0) {
                                            heldPlate = sibling;
                                            break;
                                        }
                                    }
                                    enqueueCommand(new int[]{31, 0});
                                }
                            }
                        }
                        doneYet = true;
                    }
                } else {
                    doneYet = false;
                }
            } else {
                moveToBestSite();
                doneYet = true;
            }
        }
        return doneYet;
    }

    // Averages the recent positions and rounds them to whole display coordinates.
    public final void smoothPosition() {
        costMap[historyIndex][0] = posX;
        costMap[historyIndex][1] = posY;
        historyCount++;
        if (historyCount > costMap.length) {
            historyCount = costMap.length;
        }
        historyIndex = (historyIndex + 1) % costMap.length;
        float realStartY = 0.0F;
        float realStartX = 0.0F;
        for (int x = 0; x < historyCount; x++) {
            realStartX += costMap[(historyIndex + costMap.length - x - 1) % costMap.length][0];
            realStartY += costMap[(historyIndex + costMap.length - x - 1) % costMap.length][1];
        }
        if (historyCount > 0) {
            realStartX /= (float) historyCount;
            realStartY /= (float) historyCount;
        }
        float deltaX = realStartX - posX;
        if (deltaX < -6.0F || 6.0F < deltaX) {
            realStartX = posX;
        }
        float deltaY = realStartY - posY;
        if (deltaY < -3.0F || 3.0F < deltaY) {
            realStartY = posY;
        }
        float fracX = realStartX - (int) realStartX;
        if (0.5F <= fracX) {
            realStartX += 1.0F;
        }
        if (fracX <= -0.5F) {
            realStartX -= 1.0F;
        }
        float fracY = realStartY - (int) realStartY;
        if (0.5F <= fracY) {
            realStartY += 1.0F;
        }
        float roundedY = fracY <= -0.5F ? realStartY - 1.0F : realStartY;
        evasion = (int) realStartX;
        comboTimer = (int) roundedY;
    }

    public final void setState(int state) {
        stateTicks = 0;
        armor2 = -1;
        if (state == 4) {
            armor = 0;
        }
        if (this.actionKind == 5) {
            heldPlate = null;
            idleTicks = 0;
        }
        if (state == 5 && !hasFlag(1)) {
            flags |= 1;
        }
        if (state == 5 && hasFlag(32)) {
            flags = BitUtil.clear(flags, 32);
        }
        if (state == 5 && !gameData.hasFlag(170)) {
            gameData.saves.ints[9] = bank;
            try {
                gameData.playEvent(170);
            } catch (Exception e) {
            }
        }
        this.actionKind = state;
    }

  private static int[] emptyInts = new int[0];
  public int flagBits;
  public int offsetX;
  public int offsetY;
  public int anchorX;
  public int anchorY;
  public ralrarex.android.component.Screen handle;
  private int vehiclePose;
  private int vehicleTimer;
  public int typeId;
  public int unitKind;
  public int elevation;
  public int level;
  public int amount;
  public int extra;
  public int screenX;
  public int screenY;
  public Unit2 workTarget;
  public Unit2 heldObject;
  public int carryMode;
  private float[][] coordTable = null;

  // Builds the draw entries of this unit at the given screen origin and stores its anchor point.
  // Entry slots: [0] kind, [2] depth, [3] sprite, [4] frame, [5] x, [6] y.
  public final void layoutSprites(int originX, int originY) {
    Person person = getType();
    this.offsetX = originX;
    this.offsetY = originY;
    this.rowCount = 0;
    int baseX = this.screenX;
    int baseY = this.screenY;
    int groundY = baseY - getDefense();
    int[] cell = gameData.map.toGrid(this.posX, this.posY);
    Tile tile = gameData.map.tiles[cell[1]][cell[0]];
    int[] entry = addPathRow();
    entry[1] = -1;
    entry[5] = baseX + originX;
    entry[6] = groundY + originY - this.elevation;
    entry[0] = 1;
    entry[2] = (groundY - this.elevation) * 100;
    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
    entry[4] = gameData.frameFor(entry[3], this.animFrame);

    if (tile != null && tile.getKind() == 14 && (tile.getState() == 1 || tile.getState() == 2)) {
      int depth = tile.getDepthKey(14);
      if (entry[2] < depth) {
        entry[2] = depth + (entry[2] - depth) / 10;
      }
    }

    if (tile != null && tile.getKind() == 71) {
      int keyFrom = ArrayUtil.depthKey(tile.screenX + 30 - 14, tile.screenY + 15 - 7);
      int keyTo = ArrayUtil.depthKey(tile.screenX + 30 + 14, tile.screenY + 15 + 7);
      int keyHere = ArrayUtil.depthKey((int) this.posX, (int) this.posY);
      if (keyFrom < keyHere && keyHere < keyTo) {
        entry[6] -= 16;
      }
    }

    if (tile != null && tile.getKind() == 64) {
      entry[6] -= 12;
    }

    if (this.forcedSprite != -1) {
      entry[3] = this.forcedSprite;
    } else {
      int[] anchor = null;
      if (this.actor != null) {
        int[][] poses = this.actor.getFrames(1);
        if (this.vehiclePose < poses.length) {
          anchor = poses[this.vehiclePose];
        }
      }

      if (this.carryMode == 1) {
        anchor = this.carriedCard.getFrames(1)[0];
        entry[5] += anchor[5];
        entry[6] += anchor[6];
        entry[2] += anchor[7];
      }

      int[] command = getCommand();
      int commandId = -1;
      int commandTime = 0;
      if (command != null) {
        commandId = command[0];
        if (1 < command.length) {
          commandTime = command[1];
        }
      }

      // The vehicle branch runs only when a vehicle is set and either actionKind is 4 or command
      // 23 is active. Every other case takes the action-state sprites.
      if ((this.actionKind != 4 && commandId != 23) || this.actor == null) {
        if (this.actionKind != 0) {
          if (this.actionKind == 5) {
            entry[3] = ArrayUtil.directionalSprite(10, this.direction);
            entry[5] += 0;
            entry[6] -= 6;
            entry[2] += 0;
            entry[4] = 0;
            if (this.direction == 2 || this.direction == 1) {
              entry[2] += 500;
            }

            if (this.direction == 3 || this.direction == 0) {
              entry[2] += 0;
            }
          } else if (this.actionKind == 2) {
            if (this.carryMode == 1) {
              entry[3] = ArrayUtil.directionalSprite(6, this.direction);
              entry[4] = gameData.frameFor(entry[3], this.animFrame);
            }
          } else if (this.actionKind == 6) {
            entry[3] = ArrayUtil.directionalSprite(78, this.direction);
            entry[4] = 0;
            if (this.animFrame >= 20) {
              // After a 20-tick lead on frame 0, a 28-tick cycle repeats: 0..11 is frame 1, 12..15
              // frame 2, 16..23 frame 3, 24..27 frame 2. animFrame 40 gives cycle 20, which is
              // frame 3.
              int cycle = (this.animFrame - 20) % 28;
              if (cycle < 12) {
                entry[4] = 1;
              } else if (cycle >= 16 && cycle < 24) {
                entry[4] = 3;
              } else {
                entry[4] = 2;
              }
            }
          } else if (this.actionKind == 7) {
            entry[3] = ArrayUtil.directionalSprite(78, this.direction);
            entry[4] = 0;
          } else if (this.actionKind == 3) {
            if (commandId == 48 && commandTime >= 0 && commandTime < 8) {
              entry[3] = ArrayUtil.directionalSprite(59, this.direction);
              entry[4] = 1;
            } else {
              entry[3] = ArrayUtil.directionalSprite(51, this.direction);
              // Frames 2 and 3 alternate every 8 ticks of animFrame.
              entry[4] = this.animFrame / 8 % 2 + 2;
            }

            if (this.workTarget != null && this.costMap != null) {
              int[] effect = addPathRow();
              Tile targetTile = this.workTarget.tile;
              effect[0] = 9;
              effect[2] = this.workTarget.tile.getDepthKey(22);
              effect[5] = targetTile.screenX + originX + 40 - 2;
              effect[6] = targetTile.screenY + originY + 20 + 1 - 11 - 7;
              if (commandId != 48 || commandTime == -1 || commandTime > 8) {
                effect[0] = 3;
                effect[3] = 9;
                effect[4] = 0;
              }
            }
          }
        }
      } else {
        int timer = this.vehicleTimer;
        if (commandId == 23) {
          timer = commandTime;
        }

        if (anchor != null) {
          entry[3] = ArrayUtil.directionalSprite(anchor[8], this.direction);
          entry[5] += anchor[5];
          entry[6] += anchor[6];
          entry[2] += anchor[7];
          entry[4] = 0;
          switch (this.actor.type.id) {
            case 14: {
              entry[4] = 3;
              int phase = timer % 220 - 100;
              if (phase >= 0) {
                if (phase < 4) {
                  entry[4] = 4;
                } else if (phase < 8) {
                  entry[4] = 5;
                } else if (phase < 16) {
                  entry[4] = 6;
                } else if (phase < 20) {
                  entry[4] = 5;
                } else if (phase < 32) {
                  entry[4] = 4;
                } else if (phase < 36) {
                  entry[4] = 5;
                } else if (phase < 44) {
                  entry[4] = 6;
                } else if (phase < 48) {
                  entry[4] = 5;
                } else if (phase < 60) {
                  entry[4] = 4;
                } else if (phase < 64) {
                  entry[4] = 5;
                } else if (phase < 72) {
                  entry[4] = 6;
                } else if (phase < 76) {
                  entry[4] = 5;
                } else if (phase < 88) {
                  entry[4] = 4;
                } else if (phase < 92) {
                  entry[4] = 5;
                } else if (phase < 100) {
                  entry[4] = 6;
                } else if (phase < 116) {
                  entry[4] = 7;
                }
              }
              break;
            }
            case 28:
              if (commandId == 23) {
                int step = command[1];
                int limit = command[4];
                if (limit - 4 <= step) {
                  limit += 6;
                  if (step <= limit) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 29:
            case 30:
              if (commandId == 23) {
                int step = command[1];
                int limit = command[4];
                if (limit <= step) {
                  limit += 10;
                  if (step <= limit) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 59:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1] - 5;
                if (step >= 0 && step / 6 < 8) {
                  if (step % 12 < 6) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  } else {
                    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 60:
              if (commandId == 23) {
                int step = command[1];
                int limit = command[3];
                entry[4] = 0;
                if (5 <= step) {
                  limit += 5;
                  if (step <= limit) {
                    entry[3] = 79;
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 61:
              if (commandId == 23) {
                int step = command[1];
                entry[4] = 0;
                step -= 5;
                if (step < 10) {
                  entry[4] = 1;
                } else if (step < 13) {
                  entry[4] = 8;
                } else if (step < 16) {
                  entry[4] = 1;
                } else if (step < 19) {
                  entry[4] = 8;
                } else if (step < 22) {
                  entry[4] = 1;
                } else if (step < 24) {
                  entry[4] = 8;
                } else if (step < 26) {
                  entry[4] = 1;
                } else if (step < 28) {
                  entry[4] = 8;
                } else if (step < 30) {
                  entry[4] = 1;
                } else if (step < 32) {
                  entry[4] = 8;
                } else if (step < 34) {
                  entry[4] = 1;
                } else if (step < 36) {
                  entry[4] = 8;
                } else if (step < 38) {
                  entry[4] = 1;
                } else if (step < 40) {
                  entry[4] = 8;
                } else if (step < 42) {
                  entry[4] = 1;
                } else if (step < 44) {
                  entry[4] = 8;
                } else if (step < 46) {
                  entry[4] = 1;
                } else if (step < 50) {
                  entry[4] = 8;
                } else if (step < 52) {
                  entry[4] = 1;
                } else if (step < 56) {
                  entry[4] = 8;
                } else if (step < 58) {
                  entry[4] = 1;
                } else if (step < 66) {
                  entry[4] = 8;
                } else if (step < 70) {
                  entry[4] = 0;
                } else if (step < 74) {
                  entry[4] = 2;
                } else if (step < 94) {
                  entry[4] = 9;
                }
              }
              break;
            case 63:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1] - 5;
                if (step >= 0 && step / 6 < 8) {
                  if (step % 12 < 6) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  } else {
                    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
                    entry[4] = 1;
                  }
                }
              }
              break;
            case 64:
              if (commandId == 23) {
                if (timer < 5) {
                  entry[4] = 0;
                } else if (timer < 45) {
                  entry[4] = 1;
                } else if (timer < 105) {
                  entry[4] = timer / 4 % 2 + 2;
                } else if (timer < 110) {
                  if (command[5] == 1) {
                    entry[4] = 0;
                  } else {
                    entry[4] = 4;
                  }
                } else if (timer < 135) {
                  if (command[5] == 1) {
                    entry[4] = 0;
                  } else {
                    entry[4] = 5;
                  }
                } else if (timer < 160) {
                  if (command[5] == 1) {
                    entry[4] = 6;
                  } else {
                    entry[4] = 7;
                  }
                }
              }
              break;
            case 65:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1] - 5;
                if (step >= 0 && step / 6 < 14) {
                  if (step % 12 < 6) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  } else {
                    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
                    entry[4] = 1;
                  }
                }
              }
              break;
            case 66:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1];
                if (step < 21) {
                  entry[4] = 0;
                } else if (step < 41) {
                  entry[4] = 1;
                } else if (step < 43) {
                  entry[4] = 2;
                } else if (step < 48) {
                  entry[4] = 3;
                } else if (step < 53) {
                  entry[4] = 4;
                } else if (step < 58) {
                  entry[4] = 3;
                } else if (step < 63) {
                  entry[4] = 4;
                } else if (step < 68) {
                  entry[4] = 3;
                } else if (step < 73) {
                  entry[4] = 4;
                } else if (step < 78) {
                  entry[4] = 3;
                } else if (step < 83) {
                  entry[4] = 4;
                } else if (step < 88) {
                  entry[4] = 3;
                } else if (step < 93) {
                  entry[4] = 4;
                } else if (step < 99) {
                  entry[4] = 3;
                } else if (step < 101) {
                  entry[4] = 4;
                } else if (step < 121) {
                  entry[4] = 5;
                }
              }
              break;
            case 67:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1];
                if (step < 10) {
                  entry[4] = 0;
                } else if (step < 20) {
                  entry[4] = 2;
                } else if (step < 25) {
                  entry[4] = 1;
                } else if (step < 30) {
                  entry[4] = 8;
                } else if (step < 40) {
                  entry[4] = 9;
                } else if (step < 60) {
                  entry[4] = 0;
                } else if (step < 70) {
                  entry[4] = 2;
                } else if (step < 75) {
                  entry[4] = 1;
                } else if (step < 80) {
                  entry[4] = 8;
                } else if (step < 90) {
                  entry[4] = 9;
                }
              }
              break;
            case 68:
              if (commandId == 23) {
                int step = command[1];
                if (step < 10) {
                  entry[4] = 0;
                } else if (step < 20) {
                  entry[4] = 1;
                } else if (step < 30) {
                  entry[4] = 2;
                } else if (step < 40) {
                  entry[4] = 3;
                } else {
                  step -= 40;
                  entry[4] = step / 10 % 2 + 4;
                }
              }
              break;
            case 69:
              if (commandId == 23) {
                if (command[1] < 5) {
                  entry[3] = 8;
                } else if (command[1] < 10) {
                  entry[3] = 88;
                } else if (command[1] < (command[2] - 20) / 3 * 3) {
                  entry[3] = 88;
                  entry[4] = command[1] / 3 % gameData.sprites.sprites[88].frameCount();
                } else {
                  entry[3] = 8;
                }
              }
              break;
            case 70:
              if (commandId == 23) {
                int step = command[1];
                if (step < 20) {
                  entry[4] = 0;
                } else if (step < 25) {
                  entry[4] = 8;
                } else if (step < 40) {
                  entry[4] = 9;
                } else if (step < 70) {
                  entry[4] = 0;
                } else if (step < 75) {
                  entry[4] = 8;
                } else if (step < 90) {
                  entry[4] = 9;
                } else if (step < 120) {
                  entry[4] = 0;
                } else if (step < 125) {
                  entry[4] = 8;
                } else if (step < 140) {
                  entry[4] = 9;
                }
              }
              break;
            case 71:
              if (commandId == 23 && command[1] < (command[2] - 20) / 3 * 3) {
                entry[4] = command[1] / 3 % gameData.sprites.sprites[89].frameCount();
              }
              break;
            case 72:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1];
                if (step >= 40 && step < 50) {
                  entry[3] = 14;
                }
              }
              break;
            case 73:
              if (commandId == 23) {
                entry[3] = 10;
                entry[4] = 0;
                if (timer < 5) {
                  entry[3] = 6;
                } else if (timer < 10) {
                  entry[3] = 10;
                } else if (timer < 17) {
                  entry[4] = 1;
                } else if (timer < 24) {
                  entry[4] = 8;
                } else if (timer < 31) {
                  entry[4] = 1;
                } else if (timer < 38) {
                  entry[4] = 8;
                } else if (timer < 45) {
                  entry[4] = 1;
                } else if (timer < 52) {
                  entry[4] = 8;
                } else if (timer < 59) {
                  entry[4] = 1;
                } else if (timer < 66) {
                  entry[4] = 8;
                } else if (timer < 73) {
                  entry[4] = 1;
                } else if (timer < 80) {
                  entry[4] = 8;
                } else if (timer < 85) {
                  entry[3] = 10;
                } else {
                  entry[3] = 6;
                }
              }
              break;
            default:
              break;
          }
        }
      }

      switch (commandId) {
        case 25:
          if (command[3] >= 0) {
            if (command[3] == 0) {
              entry[4] = 1;
            } else if (command[3] < 3) {
              entry[4] = 2;
            } else {
              entry[4] = 1;
            }
          } else if (command[1] >= 1000) {
            if (command[1] % 20 < 10) {
              entry[4] = 10;
            } else {
              entry[4] = 0;
            }
          } else if (command[1] % 50 < 25) {
            entry[4] = 10;
          } else {
            entry[4] = 0;
          }
          break;
        case 31:
          if (commandTime == 0) {
            entry[4] = 1;
          } else if (commandTime < 3) {
            entry[4] = 2;
          } else {
            entry[4] = 1;
          }
          break;
        case 32:
          entry[3] = ArrayUtil.directionalSprite(18, this.direction);
          entry[4] = 3;
          if (this.phase2 == 0) {
            if (commandTime < 15) {
              entry[4] = 1;
            } else if (commandTime < 60) {
              entry[4] = 0;
            } else if (commandTime < 75) {
              entry[4] = 2;
            }
          } else if (commandTime < 10) {
            entry[4] = 1;
          } else if (commandTime < 40) {
            entry[4] = 0;
          } else if (commandTime < 50) {
            entry[4] = 2;
          }
          break;
        case 33:
          entry[3] = ArrayUtil.directionalSprite(18, this.direction);
          entry[4] = 3;
          if (this.idleCounter == 0) {
            if (commandTime < 8) {
              entry[4] = 1;
            } else if (commandTime < 32) {
              entry[4] = 0;
            } else if (commandTime < 40) {
              entry[4] = 2;
            }
          } else if (this.idleCounter == 1) {
            if (commandTime < 10) {
              entry[4] = 1;
            } else if (commandTime < 40) {
              entry[4] = 0;
            } else if (commandTime < 50) {
              entry[4] = 2;
            }
          } else if (this.idleCounter == 2) {
            if (commandTime < 12) {
              entry[4] = 1;
            } else if (commandTime < 48) {
              entry[4] = 0;
            } else if (commandTime < 60) {
              entry[4] = 2;
            }
          }
          break;
        case 34:
          entry[3] = ArrayUtil.directionalSprite(22, this.direction);
          if (this.idleCounter == 0) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 12) {
              entry[4] = 2;
            } else if (commandTime < 21) {
              entry[4] = 4;
            } else if (commandTime < 30) {
              entry[4] = 5;
            } else if (commandTime < 39) {
              entry[4] = 4;
            } else if (commandTime < 48) {
              entry[4] = 5;
            } else if (commandTime < 57) {
              entry[4] = 4;
            } else if (commandTime < 66) {
              entry[4] = 5;
            } else if (commandTime < 75) {
              entry[4] = 4;
            } else if (commandTime < 84) {
              entry[4] = 5;
            }
          } else if (this.idleCounter == 1) {
            if (commandTime < 8) {
              entry[4] = 0;
            } else if (commandTime < 16) {
              entry[4] = 2;
            } else if (commandTime < 28) {
              entry[4] = 4;
            } else if (commandTime < 40) {
              entry[4] = 5;
            } else if (commandTime < 52) {
              entry[4] = 4;
            } else if (commandTime < 64) {
              entry[4] = 5;
            } else if (commandTime < 76) {
              entry[4] = 4;
            } else if (commandTime < 88) {
              entry[4] = 5;
            } else if (commandTime < 100) {
              entry[4] = 4;
            } else if (commandTime < 112) {
              entry[4] = 5;
            } else if (commandTime < 124) {
              entry[4] = 4;
            } else if (commandTime < 136) {
              entry[4] = 5;
            }
          } else if (this.idleCounter == 2) {
            if (commandTime < 10) {
              entry[4] = 0;
            } else if (commandTime < 20) {
              entry[4] = 2;
            } else if (commandTime < 35) {
              entry[4] = 4;
            } else if (commandTime < 50) {
              entry[4] = 5;
            } else if (commandTime < 65) {
              entry[4] = 4;
            } else if (commandTime < 80) {
              entry[4] = 5;
            } else if (commandTime < 95) {
              entry[4] = 4;
            } else if (commandTime < 110) {
              entry[4] = 5;
            } else if (commandTime < 125) {
              entry[4] = 4;
            } else if (commandTime < 140) {
              entry[4] = 5;
            } else if (commandTime < 155) {
              entry[4] = 4;
            } else if (commandTime < 170) {
              entry[4] = 5;
            }
          }
          break;
        case 35:
          entry[3] = ArrayUtil.directionalSprite(26, this.direction);
          entry[4] = 0;
          if (this.idleCounter == 0) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 15) {
              entry[4] = 0;
            } else if (commandTime < 19) {
              entry[4] = 1;
            } else if (commandTime < 23) {
              entry[4] = 2;
            } else if (commandTime < 32) {
              entry[4] = 0;
            } else if (commandTime < 36) {
              entry[4] = 1;
            } else if (commandTime < 40) {
              entry[4] = 2;
            } else if (commandTime < 49) {
              entry[4] = 0;
            } else if (commandTime < 53) {
              entry[4] = 1;
            } else if (commandTime < 57) {
              entry[4] = 2;
            } else if (commandTime < 66) {
              entry[4] = 0;
            } else if (commandTime < 70) {
              entry[4] = 1;
            } else if (commandTime < 74) {
              entry[4] = 2;
            } else if (commandTime < 83) {
              entry[4] = 0;
            } else if (commandTime < 87) {
              entry[4] = 1;
            } else if (commandTime < 91) {
              entry[4] = 2;
            } else if (commandTime < 100) {
              entry[4] = 0;
            } else if (commandTime < 104) {
              entry[4] = 1;
            } else if (commandTime < 108) {
              entry[4] = 2;
            }
          } else if (this.idleCounter == 1) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 18) {
              entry[4] = 0;
            } else if (commandTime < 24) {
              entry[4] = 1;
            } else if (commandTime < 30) {
              entry[4] = 2;
            } else if (commandTime < 42) {
              entry[4] = 0;
            } else if (commandTime < 48) {
              entry[4] = 1;
            } else if (commandTime < 54) {
              entry[4] = 2;
            } else if (commandTime < 66) {
              entry[4] = 0;
            } else if (commandTime < 72) {
              entry[4] = 1;
            } else if (commandTime < 78) {
              entry[4] = 2;
            } else if (commandTime < 90) {
              entry[4] = 0;
            } else if (commandTime < 96) {
              entry[4] = 1;
            } else if (commandTime < 102) {
              entry[4] = 2;
            } else if (commandTime < 114) {
              entry[4] = 0;
            } else if (commandTime < 120) {
              entry[4] = 1;
            } else if (commandTime < 126) {
              entry[4] = 2;
            } else if (commandTime < 138) {
              entry[4] = 0;
            } else if (commandTime < 144) {
              entry[4] = 1;
            } else if (commandTime < 150) {
              entry[4] = 2;
            }
          } else if (this.idleCounter == 2) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 22) {
              entry[4] = 0;
            } else if (commandTime < 30) {
              entry[4] = 1;
            } else if (commandTime < 38) {
              entry[4] = 2;
            } else if (commandTime < 54) {
              entry[4] = 0;
            } else if (commandTime < 62) {
              entry[4] = 1;
            } else if (commandTime < 70) {
              entry[4] = 2;
            } else if (commandTime < 86) {
              entry[4] = 0;
            } else if (commandTime < 94) {
              entry[4] = 1;
            } else if (commandTime < 102) {
              entry[4] = 2;
            } else if (commandTime < 118) {
              entry[4] = 0;
            } else if (commandTime < 126) {
              entry[4] = 1;
            } else if (commandTime < 134) {
              entry[4] = 2;
            } else if (commandTime < 150) {
              entry[4] = 0;
            } else if (commandTime < 158) {
              entry[4] = 1;
            } else if (commandTime < 166) {
              entry[4] = 2;
            } else if (commandTime < 182) {
              entry[4] = 0;
            } else if (commandTime < 190) {
              entry[4] = 1;
            } else if (commandTime < 198) {
              entry[4] = 2;
            }
          }
          break;
        case 36: {
          int charge = this.animSpeed;
          // The person's flag 4 selects base sprite 54 instead of 50.
          entry[3] = ArrayUtil.directionalSprite(this.getType().hasFlag(4) ? 54 : 50, this.direction);
          entry[4] = 0;
          // Phases of the charge: below animSpeed/2 frame 0, below animSpeed frame 1, then
          // frames 2 and 3 alternate every half charge. With animSpeed 20 and commandTime 35,
          // (35-20)%20 = 15 is at least 10, so frame 3. animSpeed must be positive once
          // commandTime reaches it, because a zero divisor in the modulo throws
          // ArithmeticException.
          if (commandTime > 0) {
            if (commandTime < charge / 2) {
              entry[4] = 0;
              break;
            }

            if (commandTime < charge / 1) {
              entry[4] = 1;
              break;
            }

            entry[4] = 2;
            if ((commandTime - charge) % charge >= charge / 2) {
              entry[4] = 3;
            }

            // This block dereferences this.actor and, for the type check, this.carriedCard without
            // null checks, so both must be set whenever an entity is attached during command 36.
            if (this.heldPlate != null) {
              int[] effect = addPathRow();
              int dir = this.actor.getLayers();
              effect[0] = 9;
              effect[2] = entry[2];
              effect[5] = entry[5];
              effect[6] = entry[6];
              effect[5] += ArrayUtil.gridOffsets[dir][0] * 5 * 2;
              effect[6] += ArrayUtil.gridOffsets[dir][1] * 5 * 1 - 10;
              if (this.carriedCard.type.id == 17) {
                int[] offsets = this.carriedCard.type.getFrameInfo(this.carriedCard.facing, 0);
                effect[5] = this.carriedCard.tile.screenX + offsets[6] + originX;
                int carrierY = this.carriedCard.tile.screenY;
                effect[6] = offsets[7] + carrierY + originY;
              }

              if (dir == 1) {
                effect[2] += 400;
              } else if (dir == 2) {
                effect[2] += 400;
              } else {
                effect[2] -= 100;
              }
            }
          }
          break;
        }
        case 37:
          if (commandTime == -1) {
            entry[3] = ArrayUtil.directionalSprite(6, this.direction);
            entry[4] = 0;
          } else {
            int holdFrames = 2;
            if (this.carriedCard != null && this.carriedCard.type.id == 17) {
              holdFrames = 6;
            }

            entry[3] = ArrayUtil.directionalSprite(30, this.direction);
            entry[4] = 1;
            entry[2] += 2000;
            if (commandTime < 0) {
              entry[4] = 1;
            } else if (commandTime < holdFrames + 0) {
              entry[4] = 0;
            }
          }
          break;
        case 38:
          entry[3] = ArrayUtil.directionalSprite(58, this.direction);
          entry[4] = 0;
          if (commandTime < 4) {
            entry[4] = 0;
          } else if (commandTime < 8) {
            entry[4] = 1;
          } else {
            entry[3] = ArrayUtil.directionalSprite(6, this.direction);
            entry[4] = 0;
          }

          if (commandTime < 4) {
            int facing = entry[3] - 58;
            int[] effect = addPathRow();
            effect[0] = 9;
            effect[2] = entry[2];
            effect[5] = entry[5];
            effect[6] = entry[6];
            if (facing == 0) {
              effect[5] += 11;
              effect[6] -= 16;
              effect[2] -= 10;
            } else if (facing == 1) {
              effect[5] -= 9;
              effect[6] -= 13;
              effect[2] += 10;
            } else if (facing == 2) {
              effect[5] -= 11;
              effect[6] -= 13;
              effect[2] += 10;
            } else if (facing == 3) {
              effect[5] += 10;
              effect[6] -= 16;
              effect[2] -= 10;
            }
          }
          break;
        case 39:
          if (this.unitKind == 0) {
            entry[4] = 0;
            if (commandTime >= 5) {
              if (commandTime < 15) {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              } else if (commandTime >= 20) {
                if (commandTime < 30) {
                  entry[3] = ArrayUtil.directionalSprite(15, this.direction);
                } else if (commandTime >= 35 && commandTime < 47) {
                  entry[3] = ArrayUtil.directionalSprite(35, this.direction);
                }
              }
            }
          } else {
            entry[4] = 0;
            if (commandTime >= 10) {
              if (commandTime < 30) {
                entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                entry[4] = commandTime / 4 % 2;
              } else if (commandTime >= 51 && commandTime < 61) {
                entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                entry[4] = 1;
              }
            }
          }
          break;
        case 40:
          if (this.unitKind == 0) {
            int baseSprite = entry[3];
            entry[3] = ArrayUtil.directionalSprite(38, this.direction);
            entry[4] = 0;
            if (command[2] == 0) {
              if (commandTime < 8) {
                entry[3] = baseSprite;
              } else if (commandTime < 18) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 27) {
                entry[3] = baseSprite;
              } else if (commandTime < 30) {
                entry[4] = 0;
              } else if (commandTime < 33) {
                entry[4] = 1;
              } else if (commandTime < 36) {
                entry[4] = 0;
              } else if (commandTime < 39) {
                entry[4] = 1;
              } else if (commandTime < 42) {
                entry[4] = 0;
              } else if (commandTime < 45) {
                entry[4] = 1;
              } else if (commandTime < 48) {
                entry[4] = 0;
              } else if (commandTime < 51) {
                entry[4] = 1;
              } else if (commandTime < 60) {
                entry[3] = baseSprite;
              } else if (commandTime < 70) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 75) {
                entry[3] = baseSprite;
              } else {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              }
            } else if (command[2] == 1) {
              if (commandTime < 8) {
                entry[3] = baseSprite;
              } else if (commandTime < 18) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 27) {
                entry[3] = baseSprite;
              } else if (commandTime < 29) {
                entry[4] = 0;
              } else if (commandTime < 31) {
                entry[4] = 1;
              } else if (commandTime < 33) {
                entry[4] = 0;
              } else if (commandTime < 35) {
                entry[4] = 1;
              } else if (commandTime < 37) {
                entry[4] = 0;
              } else if (commandTime < 39) {
                entry[4] = 1;
              } else if (commandTime < 45) {
                entry[3] = baseSprite;
              } else if (commandTime < 55) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 60) {
                entry[3] = baseSprite;
              } else {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              }
            } else if (command[2] == 2) {
              if (commandTime < 5) {
                entry[3] = baseSprite;
              } else if (commandTime < 7) {
                entry[4] = 0;
              } else if (commandTime < 9) {
                entry[4] = 1;
              } else if (commandTime < 11) {
                entry[4] = 0;
              } else if (commandTime < 13) {
                entry[4] = 1;
              } else if (commandTime < 20) {
                entry[3] = baseSprite;
              } else if (commandTime < 30) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 35) {
                entry[3] = baseSprite;
              } else {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              }
            }
          } else {
            entry[4] = 0;
            if (command[2] == 0) {
              if (commandTime >= 5) {
                if (commandTime < 15) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                } else if (commandTime >= 58 && commandTime < 68) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                }
              }
            } else if (command[2] == 1) {
              if (commandTime >= 5) {
                if (commandTime < 15) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                } else if (commandTime >= 43 && commandTime < 53) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                }
              }
            } else if (command[2] == 2 && commandTime >= 19 && commandTime < 29) {
              entry[3] = ArrayUtil.directionalSprite(17, this.direction);
            }
          }
          break;
        case 46:
          entry[3] = ArrayUtil.directionalSprite(74, this.direction);
          entry[4] = gameData.frameFor(entry[3], commandTime);
          break;
        case 49:
          entry[3] = ArrayUtil.directionalSprite(78, this.direction);
          entry[4] = 0;
          if (commandTime < 16) {
            entry[4] = 4;
          }
          break;
        default:
          break;
      }
    }

    entry[4] %= gameData.sprites.sprites[entry[3]].frameCount();
    if (8 <= entry[3] && entry[3] <= 8) {
      int[] copy = addPathRow();
      System.arraycopy(entry, 0, copy, 0, entry.length);
      copy[2] = entry[2] + 2;
      copy[3] = entry[3] - 8 + 8;
    }

    int spriteId = ArrayUtil.variantSprite(person.slots, entry[3]);
    int[][] parts = gameData.sprites.sprites[spriteId].getTable(entry[4]);

    for (int index = 0; index < parts.length; ++index) {
      int[] part = parts[index];
      int partKind = part[1];
      if (partKind == 0 || partKind == 1) {
        this.anchorX = entry[5] - originX + part[6] + part[4] / 2;
        this.anchorY = entry[6] - originY + part[7] + part[5] / 2 - 6;
        if (person.slots == 1) {
          this.anchorY += 4;
        }

        if (person.slots == 2) {
          this.anchorY += 2;
        }
        break;
      }
    }

    if (this.heldPlate != null && this.heldPlate.state != 0 && this.heldPlate.state != 5 && this.heldPlate.state != 4) {
      int[] overlay = addPathRow();
      overlay[0] = 9;
      overlay[2] = entry[2] - 100;
      int shiftX = 0;
      int shiftY = 0;
      if (this.heldPlate.state == 1) {
        if (this.direction == 0) {
          if (entry[4] == 1) {
            shiftX = 14;
            shiftY = -13;
          } else if (entry[4] == 2) {
            shiftX = 14;
            shiftY = -17;
          }
        } else if (this.direction == 3) {
          if (entry[4] == 1) {
            shiftX = -14;
            shiftY = -13;
          } else if (entry[4] == 2) {
            shiftX = -14;
            shiftY = -17;
          }
        } else if (this.direction == 2) {
          if (entry[4] == 1) {
            shiftX = -11;
            shiftY = -8;
          } else if (entry[4] == 2) {
            shiftX = -14;
            shiftY = -5;
          }
        } else if (this.direction == 1) {
          if (entry[4] == 1) {
            shiftX = 12;
            shiftY = -8;
          } else if (entry[4] == 2) {
            shiftX = 15;
            shiftY = -4;
          }
        }

        overlay[5] = shiftX + entry[5];
        overlay[6] = entry[6] + shiftY;
        if (entry[4] == 2) {
          int[] offsets = gameData.offsetSheet.sprites[0].getFrame(this.actor.facing, 0);
          overlay[2] = shiftY + groundY + (this.actor.tile.getDepthKey(offsets[7]) + 100) - this.actor.tile.screenY;
        }
      } else if (this.heldPlate.state == 3) {
        int dir = this.actor.getLayers();
        overlay[2] = entry[2];
        overlay[5] = entry[5];
        overlay[6] = entry[6];
        if (dir == 1) {
          overlay[5] += 3;
          overlay[6] -= 10;
          overlay[2] += 10;
        } else if (dir == 2) {
          overlay[5] -= 15;
          overlay[6] -= 11;
          overlay[2] += 10;
        } else if (dir == 0) {
          overlay[5] += 12;
          overlay[6] -= 17;
          overlay[2] -= 10;
        } else if (dir == 3) {
          overlay[5] -= 10;
          overlay[6] -= 22;
          overlay[2] -= 10;
        }
      } else {
        int step = 4;
        if (this.direction == 2 || this.direction == 1) {
          step = 2;
        }

        int moveX = ArrayUtil.gridOffsets[this.direction][0] * step * 2;
        int moveY = step * ArrayUtil.gridOffsets[this.direction][1] * 1;
        overlay[5] = moveX + entry[5];
        overlay[6] = moveY + (baseY + originY) - 10;
      }
    }
  }


	public ObjectList savedList = new ObjectList();
	public int stateArg0;
	public int stateArg1;
	public int stateArg2;
	public int extraArg0;
	public int extraArg1;
	public int extraArg2;
	public int extraArg3;
	public int memo;
	public int order;
	public ObjectList collectedIds = new ObjectList();
	public BattleUnit partner;
	public BattleUnit companion;
	public BattleUnit opponent;
	public BattleUnit follower;
	public int pendingExp;
	public int expTimer;
	public int exp;
	private int holdTimer;
	private int opponentTimer;
	private int followerTimer;
	private int followerState;
	private int totalExp;
	private int workPoints;
	private int statusTimer;
	private int statusValue;
	private int workSkill;
	private int workCount;
	private boolean flagged;
	private boolean[] switches = new boolean[0];
	private int storedValue;
	public int expToNext;
	public int pendingSkillExp;
	public int skillExpTimer;
	public int skillExp;
	public int skillExpToNext;
	public int effectValue;
	public int effectTimer;
	public ObjectList links = new ObjectList();
	private float velX;
	private float velY;
	private int staminaTimer;
	private int workTicks;
	private int workValue;
	private int restCount;
	private int actionValue;
	private int animLength;
	private int frameMarker;
	private int actionTimer;
	private int[] heldItemSlot;
	public int floor;
	public int variant;
	public int subState;
	public int option;
	public int encounterMode;
	public int tag;
	public int mark;
	public Unit2 homeFacility;
	public int param;
	public int eventState;
	public int animFrameIndex;
	public int animId;

	/** Pushes a command with code 48 to the given tile and facing. */
	public final void queueMoveTo(int x, int y, int facing) {
		this.enqueueCommand(new int[] { 48, -1, x, y, facing });
	}

	/** Pushes a command with code 30; the fourth argument is not used. */
	public final void queueWalk(int target, int x, int y, int unused, int type) {
		this.enqueueCommand(new int[] { 30, target, x, y, 0, type, -1, -1 });
	}

	/** Pushes a walk command (code 1). */
	public final void enqueueFlagged(int x, int y, int mode, boolean flag) {
		this.enqueueCommand(new int[] { 1, x, y, mode, !flag ? 0 : 1 });
	}

	/** Reads the saved state and restores the references it points to. */
	public final void load(InputStream stream) {
		// A loaded unit starts like a new one: no commands, the walking speed of setup.
		this.resetState();
		this.initTrail();
		this.moveSpeed = 2;
		this.animation = new ObjectList();
		this.id = StreamUtil.readInt(stream);
		this.bank = StreamUtil.readShort(stream);
		this.mode = StreamUtil.readByte(stream);
		this.posX = StreamUtil.readFloat(stream);
		this.posY = StreamUtil.readFloat(stream);
		this.floor = StreamUtil.readByte(stream);
		this.velX = StreamUtil.readFloat(stream);
		this.velY = StreamUtil.readFloat(stream);
		this.direction = StreamUtil.readByte(stream);
		this.animFrame = StreamUtil.readInt(stream);
		this.flags = StreamUtil.readInt(stream);
		this.subState = StreamUtil.readInt(stream);
		this.totalExp = StreamUtil.readInt(stream);
		this.pendingExp = StreamUtil.readInt(stream);
		this.expTimer = StreamUtil.readInt(stream);
		this.exp = StreamUtil.readInt(stream);
		this.expToNext = StreamUtil.readInt(stream);
		this.workTicks = StreamUtil.readInt(stream);
		this.workValue = StreamUtil.readInt(stream);
		this.skillExp = StreamUtil.readInt(stream);
		this.skillExpToNext = StreamUtil.readInt(stream);
		this.workPoints = StreamUtil.readInt(stream);
		this.statusTimer = StreamUtil.readInt(stream);
		this.statusValue = StreamUtil.readInt(stream);
		this.encounterMode = StreamUtil.readInt(stream);
		this.effectValue = StreamUtil.readInt(stream);
		this.effectTimer = StreamUtil.readInt(stream);
		this.eventState = StreamUtil.readInt(stream);
		this.stamina = StreamUtil.readInt(stream);
		this.staminaTimer = StreamUtil.readInt(stream);
		this.restCount = StreamUtil.readInt(stream);
		this.actorIndex = StreamUtil.readShort(stream);
		this.cooldownB = StreamUtil.readShort(stream);
		this.cooldownC = StreamUtil.readShort(stream);
		this.cooldownD = StreamUtil.readShort(stream);
		this.actionValue = StreamUtil.readShort(stream);
		this.actionKind = StreamUtil.readByte(stream);
		this.stateArg0 = StreamUtil.readByte(stream);
		this.stateArg1 = StreamUtil.readByte(stream);
		this.stateArg2 = StreamUtil.readByte(stream);
		this.actionTimer = StreamUtil.readShort(stream);
		this.extraArg0 = StreamUtil.readByte(stream);
		this.extraArg1 = StreamUtil.readByte(stream);
		this.extraArg2 = StreamUtil.readByte(stream);
		this.extraArg3 = StreamUtil.readByte(stream);
		this.variant = StreamUtil.readInt(stream);
		this.option = StreamUtil.readInt(stream);
		this.param = StreamUtil.readInt(stream);
		this.collectedIds = new ObjectList();
		int count = StreamUtil.readInt(stream);
		for (int n = 0; n < count; n++) {
			int itemId = StreamUtil.readInt(stream);
			this.collectedIds.add(new Integer(itemId));
		}
		this.heldItemSlot = null;
		this.heldPlate = null;
		byte heldKind = StreamUtil.readByte(stream);
		if (heldKind == 1) {
			this.heldPlate = new Entity();
			this.heldPlate.load(stream);
		} else if (heldKind == 2) {
			// the held item lies on a shelf: facility tile and slot index, resolved later
			this.heldItemSlot = new int[3];
			this.heldItemSlot[0] = StreamUtil.readShort(stream);
			this.heldItemSlot[1] = StreamUtil.readShort(stream);
			this.heldItemSlot[2] = StreamUtil.readByte(stream);
		}
		this.holdTimer = StreamUtil.readInt(stream);
		int index = StreamUtil.readInt(stream);
		// BattleUnit indices point into gameData.units, so the actors must be loaded before any unit. An
		// index of -1 gives null, matching what save writes for a missing actor.
		this.partner = index == -1 ? null : (BattleUnit) gameData.units.items[index];
		index = StreamUtil.readInt(stream);
		this.companion = index == -1 ? null : (BattleUnit) gameData.units.items[index];
		index = StreamUtil.readInt(stream);
		this.opponent = index == -1 ? null : (BattleUnit) gameData.units.items[index];
		this.opponentTimer = StreamUtil.readInt(stream);
		index = StreamUtil.readInt(stream);
		this.follower = index == -1 ? null : (BattleUnit) gameData.units.items[index];
		this.followerTimer = StreamUtil.readInt(stream);
		this.followerState = StreamUtil.readInt(stream);
		StreamUtil.readByte(stream);
		StreamUtil.readByte(stream);
		StreamUtil.readByte(stream);
		StreamUtil.readInt(stream);
		StreamUtil.readByte(stream);
		StreamUtil.readByte(stream);
		this.links = new ObjectList();
		int linkCount = StreamUtil.readInt(stream);
		for (int n = 0; n < linkCount; n++) {
			ActorLink link = new ActorLink(this);
			int actorIndex = StreamUtil.readInt(stream);
			link.actor = (BattleUnit) gameData.units.items[actorIndex];
			link.kind = StreamUtil.readByte(stream);
			link.param = StreamUtil.readShort(stream);
			link.timer = StreamUtil.readShort(stream);
			this.links.add(link);
		}
		this.workSkill = StreamUtil.readInt(stream);
		this.workCount = StreamUtil.readInt(stream);
		this.storedValue = StreamUtil.readInt(stream);
		this.flagged = StreamUtil.readBoolean(stream);
		byte skipCount = StreamUtil.readByte(stream);
		for (int n = 0; n < skipCount; n++) {
			for (int m = 0; m < 4; m++) {
				StreamUtil.readShort(stream);
			}
		}
		for (int n = 0; n < this.switches.length; n++) {
			this.switches[n] = StreamUtil.readBoolean(stream);
		}
		this.savedList = ArrayUtil.readList(stream);
		this.restoreLinks();
		this.setPosition(this.posX, this.posY, this.direction);
	}

	/** Writes the state in the order that load reads it. */
	public final void save(OutputStream stream) throws IOException {
		int n = 0;
		StreamUtil.writeInt(stream, this.id);
		StreamUtil.writeShort(stream, (short) this.bank);
		StreamUtil.writeByte(stream, (byte) this.mode);
		StreamUtil.writeFloat(stream, this.posX);
		StreamUtil.writeFloat(stream, this.posY);
		StreamUtil.writeByte(stream, (byte) this.floor);
		StreamUtil.writeFloat(stream, this.velX);
		StreamUtil.writeFloat(stream, this.velY);
		StreamUtil.writeByte(stream, (byte) this.direction);
		StreamUtil.writeInt(stream, this.animFrame);
		StreamUtil.writeInt(stream, this.flags);
		StreamUtil.writeInt(stream, this.subState);
		StreamUtil.writeInt(stream, this.totalExp);
		StreamUtil.writeInt(stream, this.pendingExp);
		StreamUtil.writeInt(stream, this.expTimer);
		StreamUtil.writeInt(stream, this.exp);
		StreamUtil.writeInt(stream, this.expToNext);
		StreamUtil.writeInt(stream, this.workTicks);
		StreamUtil.writeInt(stream, this.workValue);
		StreamUtil.writeInt(stream, this.skillExp);
		StreamUtil.writeInt(stream, this.skillExpToNext);
		StreamUtil.writeInt(stream, this.workPoints);
		StreamUtil.writeInt(stream, this.statusTimer);
		StreamUtil.writeInt(stream, this.statusValue);
		StreamUtil.writeInt(stream, this.encounterMode);
		StreamUtil.writeInt(stream, this.effectValue);
		StreamUtil.writeInt(stream, this.effectTimer);
		StreamUtil.writeInt(stream, this.eventState);
		StreamUtil.writeInt(stream, this.stamina);
		StreamUtil.writeInt(stream, this.staminaTimer);
		StreamUtil.writeInt(stream, this.restCount);
		// Each facility is stored as its index in gameData.map.facilities, narrowed to a short, with
		// -1 for null.
		StreamUtil.writeShort(stream, (short) (this.actor == null ? -1 : gameData.map.units.indexOf(this.actor)));
		StreamUtil.writeShort(stream, (short) (this.claimedFacility == null ? -1 : gameData.map.units.indexOf(this.claimedFacility)));
		StreamUtil.writeShort(stream, (short) (this.carriedCard == null ? -1 : gameData.map.units.indexOf(this.carriedCard)));
		StreamUtil.writeShort(stream, (short) (this.handSprite == null ? -1 : gameData.map.units.indexOf(this.handSprite)));
		StreamUtil.writeShort(stream, (short) this.actionValue);
		StreamUtil.writeByte(stream, (byte) this.actionKind);
		StreamUtil.writeByte(stream, (byte) this.stateArg0);
		StreamUtil.writeByte(stream, (byte) this.stateArg1);
		StreamUtil.writeByte(stream, (byte) this.stateArg2);
		StreamUtil.writeShort(stream, (short) this.actionTimer);
		StreamUtil.writeByte(stream, (byte) this.extraArg0);
		StreamUtil.writeByte(stream, (byte) this.extraArg1);
		StreamUtil.writeByte(stream, (byte) this.extraArg2);
		StreamUtil.writeByte(stream, (byte) this.extraArg3);
		StreamUtil.writeInt(stream, this.variant);
		StreamUtil.writeInt(stream, this.option);
		StreamUtil.writeInt(stream, this.param);
		StreamUtil.writeInt(stream, this.collectedIds.size);
		for (int k = 0; k < this.collectedIds.size; k++) {
			StreamUtil.writeInt(stream, ((Integer) this.collectedIds.items[k]).intValue());
		}
		if (this.heldPlate == null) {
			StreamUtil.writeByte(stream, (byte) 0);
		} else if (this.heldPlate.tile == null) {
			StreamUtil.writeByte(stream, (byte) 1);
		} else {
			StreamUtil.writeByte(stream, (byte) 2);
		}
		if (this.heldPlate != null) {
			if (this.heldPlate.tile == null) {
				this.heldPlate.save(stream);
			} else {
				Unit shelf = this.heldPlate.tile;
				Unit2 facility = shelf.owner;
				StreamUtil.writeShort(stream, (short) facility.tile.x);
				StreamUtil.writeShort(stream, (short) facility.tile.y);
				StreamUtil.writeByte(stream, (byte) shelf.children.indexOf(this.heldPlate));
			}
		}
		StreamUtil.writeInt(stream, this.holdTimer);
		StreamUtil.writeInt(stream, gameData.units.indexOf(this.partner));
		StreamUtil.writeInt(stream, gameData.units.indexOf(this.companion));
		StreamUtil.writeInt(stream, gameData.units.indexOf(this.opponent));
		StreamUtil.writeInt(stream, this.opponentTimer);
		StreamUtil.writeInt(stream, gameData.units.indexOf(this.follower));
		StreamUtil.writeInt(stream, this.followerTimer);
		StreamUtil.writeInt(stream, this.followerState);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeInt(stream, -1);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeInt(stream, this.links.size);
		for (int k = 0; k < this.links.size; k++) {
			ActorLink link = (ActorLink) this.links.items[k];
			StreamUtil.writeInt(stream, gameData.units.indexOf(link.actor));
			StreamUtil.writeByte(stream, (byte) link.kind);
			StreamUtil.writeShort(stream, (short) link.param);
			StreamUtil.writeShort(stream, (short) link.timer);
		}
		StreamUtil.writeInt(stream, this.workSkill);
		StreamUtil.writeInt(stream, this.workCount);
		StreamUtil.writeInt(stream, this.storedValue);
		StreamUtil.writeBoolean(stream, this.flagged);
		StreamUtil.writeByte(stream, (byte) 0);
		for (; n < this.switches.length; n++) {
			StreamUtil.writeBoolean(stream, this.switches[n]);
		}
		ArrayUtil.writeList(stream, this.savedList);
	}

	/** Pushes a step command (code 0) to the given tile. */
	public final void queueStep(int[] tile) {
		this.enqueueCommand(new int[] { 0, tile[0], tile[1], 0 });
	}

	/** Instantly places the unit onto a tile. */
	public final void warpTo(int[] tile, int facing) {
		this.setPosition((float) tile[0], (float) tile[1], facing);
	}

	/** Pushes a walk command (code 1) to the given tile. */
	public final void queueWalkTo(int[] tile, boolean flag) {
		this.enqueueCommand(new int[] { 1, tile[0], tile[1], 0, !flag ? 0 : 1 });
	}

	/** Pushes a state command (code 7). */
	public final void enqueueSeven(int value) {
		this.enqueueCommand(new int[] { 7, value, 1 });
	}

	public final void walkTo(int x, int y) {
		this.enqueueFlagged(x, y, 0, false);
		this.animWait = 0;
	}

	/** Advances the unit by one frame; returns false when the script stops the update. */
	public final boolean advance() {
		boolean result = true;
		if (this.actionKind != 8) {
			this.frameMarker = -1;
			Person person = this.getType();
			if (this.mode == 1 && this.hasFlag(8) && !this.hasFlag(2) && this.eventState == 1) {
				person.moveFlag = 0;
			}
			if (this.animId != -1 && this.animWait-- <= 0 && ++this.animFrameIndex >= this.animLength) {
				this.animId = -1;
			}
			if (this.holdTimer > 0 && --this.holdTimer <= 0 && this.heldPlate != null && this.collectedIds != null) {
				this.collectedIds.add(new Integer(this.heldPlate.kind));
				this.heldPlate = null;
			}
			if (this.claimedFacility != null && this.hasFlag(1) && !this.hasFlag(2) && this.actionKind == 5) {
				this.workCount++;
				this.workPoints = (this.workSkill > 400 ? 5
						: this.workSkill > 300 ? 4 : this.workSkill > 200 ? 3 : this.workSkill > 100 ? 2 : 1) + this.workPoints;
			}
			if (gameData.saves.ints[26] == 3) {
				this.stamina = person.counts[0];
				this.staminaTimer = 0;
			} else if (this.actionKind != 6 && this.actionKind != 1 && this.actionKind != 7) {
				// stamina drains outside of resting states
				if (this.stamina > 0) {
					this.staminaTimer += 2;
					if (this.staminaTimer >= 100) {
						this.staminaTimer = 0;
						this.stamina--;
					}
				}
			} else if (this.stamina < person.counts[0]) {
				int recovery = ArrayUtil.max(person.counts[0] * 100 / 200, 1);
				this.staminaTimer -= recovery;
				if (this.staminaTimer <= 0) {
					this.staminaTimer = 100;
					this.stamina++;
				}
			}
			if (!this.runScript()) {
				result = false;
			} else {
				if (this.claimedFacility != null && this.hasFlag(1) && !this.hasFlag(2) && this.actionKind == 5) {
					this.workTicks++;
				}
				if (this.actionKind != 0 && this.actionKind != 2) {
					if (this.actionKind == 3) {
						this.animFrame++;
					} else if (this.actionKind != 6 && this.actionKind != 7) {
						if (this.actionKind == 4 && this.targetFacility != null) {
							this.animFrame++;
						} else {
							this.animFrame = 0;
						}
					} else {
						this.animFrame++;
					}
				} else if (this.velX == 0.0F && this.velY == 0.0F) {
					this.animFrame = 0;
				} else {
					this.animFrame = (this.animFrame + 1) % 1073741823;
				}
				// turn to face the movement direction on the isometric grid
				if (this.velX * this.velX + this.velY * this.velY >= 1.243225F) {
					float ahead = this.velX + this.velY * 30.0F / 15.0F;
					float side = this.velY - this.velX * 15.0F / 30.0F;
					float aheadAbs;
					if (ahead >= 0.0F) {
						aheadAbs = ahead;
					} else {
						aheadAbs = -ahead;
					}
					float sideAbs;
					if (side >= 0.0F) {
						sideAbs = side;
					} else {
						sideAbs = -side;
					}
					if (aheadAbs > sideAbs) {
						if (ahead < 0.0F) {
							this.direction = 3;
						} else {
							this.direction = 1;
						}
					} else if (aheadAbs < sideAbs) {
						if (side < 0.0F) {
							this.direction = 0;
						} else {
							this.direction = 2;
						}
					}
				}
				Tile oldTile = gameData.map.tileAt(this.posX, this.posY);
				this.posX += this.velX;
				this.posY += this.velY;
				Tile newTile = gameData.map.tileAt(this.posX, this.posY);
				this.velX = 0.0F;
				this.velY = 0.0F;
				this.smoothPosition();
				if (this.mode == 1 && this.hasFlag(8) && !this.hasFlag(2) && gameData.saves.ints[26] == 1
						&& (oldTile.x != newTile.x || oldTile.y != newTile.y) && oldTile.getKind() != 18
						&& newTile.getKind() == 18) {
					Sound.getInstance().play(10);
					if (!this.hasFlag(256)) {
						gameData.saves.longs[3] += 1L;
						this.flags |= 0x100;
					}
				}
				int time = gameData.getTime();
				if (this.mode == 1 && !this.hasFlag(8) && gameData.saves.ints[26] == 1 && 11 <= time && time < 69
						&& (oldTile.x != newTile.x || oldTile.y != newTile.y)) {
					Unit2 newFacility = findEntranceFacility(newTile.x, newTile.y);
					Unit2 oldFacility = newFacility != null ? findEntranceFacility(oldTile.x, oldTile.y) : null;
					if (newFacility != null && oldFacility != newFacility && gameData.map.layers[13].size > 0) {
						int events = ArrayUtil.getEventCount();
						int kind = ArrayUtil.random(2);
						if (events == 0) {
							kind = 0;
						}
						if (this.eventState == 0 && kind == 0) {
							int limit = gameData.getEventLimit();
							int chance;
							if (this.encounterMode == 0) {
								if (events <= limit - 4) {
									chance = 100;
								} else if (events <= limit - 3) {
									chance = 50;
								} else if (events <= limit - 2) {
									chance = 20;
								} else if (events <= limit - 1) {
									chance = 5;
								} else if (events <= limit + 0) {
									chance = 2;
								} else if (events <= limit + 1) {
									chance = 1;
								} else {
									chance = events <= limit + 2 ? 1 : 0;
								}
								if (gameData.saves.ints[1] == 0 && gameData.saves.ints[2] == 3 && gameData.getDay() < 18
										&& events >= 2) {
									chance = 0;
								}
							} else {
								chance = this.encounterMode == 1 ? 100 : 0;
							}
							if (ArrayUtil.random(100) < chance) {
								GridPosition[][] grid = gameData.map.buildPathMap(newTile.x, newTile.y);
								Tile[] tiles = gameData.map.reachableTiles(ArrayUtil.toArray(gameData.map.layers[13]), grid, false);
								int[] costs = new int[tiles.length];
								for (int n = 0; n < tiles.length; n++) {
									Tile tile = tiles[n];
									int nearby = gameData.map.countNearby(tile.x, tile.y, 1, 2);
									int cellCost = gameData.nodeAt(grid, tile.x, tile.y, 0).distance / 10;
									if (nearby > 5) {
										costs[n] = Integer.MAX_VALUE;
									} else {
										costs[n] = cellCost + nearby * 2;
									}
								}
								int best = ArrayUtil.indexOfMin(costs);
								if (best != -1 && costs[best] < Integer.MAX_VALUE) {
									Tile chosen = tiles[best];
									this.eventState = 1;
									this.flags |= 8;
									this.clearCommands();
									this.releaseTile();
									this.queueWalk(2, chosen.x, chosen.y, 0, 200);
									gameData.saves.ints[70]++;
									if (gameData.saves.ints[70] >= 50 && !gameData.hasFlag(211)) {
										gameData.playEvent(211, null, null);
									}
								}
							}
						}
						if (this.eventState == 0 && kind == 1) {
							int visits = ArrayUtil.getVisitCount();
							int limit = gameData.getVisitLimit();
							int baseChance;
							if (visits <= limit - 4) {
								baseChance = 20;
							} else if (visits <= limit - 3) {
								baseChance = 15;
							} else if (visits <= limit - 2) {
								baseChance = 10;
							} else if (visits <= limit - 1) {
								baseChance = 5;
							} else {
								baseChance = visits <= limit ? 1 : 0;
							}
							int chance = gameData.saves.ints[1] == 0 && gameData.saves.ints[2] == 3 && gameData.getDay() < 20 ? 0
									: baseChance;
							if (ArrayUtil.random(100) < chance) {
								Tile tile = this.chooseFacility(true);
								if (tile != null) {
									this.eventState = 2;
									this.flags |= 8;
									this.clearCommands();
									this.releaseTile();
									this.targetFacility = tile.getFacility();
									this.queueWalk(0, tile.x, tile.y, 0, 400);
									if (!gameData.hasFlag(210)) {
										gameData.saves.ints[9] = this.bank;
										gameData.playEvent(210, this.targetFacility.type.name, null);
									}
									gameData.saves.ints[59]++;
									gameData.saves.ints[70]++;
									if (gameData.saves.ints[70] >= 50 && !gameData.hasFlag(211)) {
										gameData.playEvent(211, null, null);
									}
								}
							}
						}
					}
				}
				if (this.effectTimer > 0) {
					this.effectTimer++;
					if (this.effectTimer > 40) {
						this.effectTimer = 0;
					}
				}
				// pending experience is paid out in steps of a fifth
				if (this.expTimer > 0) {
					this.expTimer++;
					if (this.expTimer >= 21 && this.pendingExp != 0) {
						int change = this.pendingExp / 5;
						if (change == 0) {
							if (this.pendingExp > 0) {
								change = ArrayUtil.min(1, this.pendingExp);
							}
							if (this.pendingExp < 0) {
								change = ArrayUtil.max(-1, this.pendingExp);
							}
						}
						this.pendingExp -= change;
						this.expTimer = 20;
						this.totalExp = ArrayUtil.max(this.totalExp + change, 0);
						this.exp = ArrayUtil.max(change + this.exp, 0);
						if (person.gain >= 100) {
							this.exp = ArrayUtil.min(this.exp, this.expToNext);
						} else if (this.exp >= this.expToNext) {
							gameData.levelUp(this);
							gameData.onLevelUp(this);
							this.pendingExp = 0;
						}
					}
					if (this.expTimer >= 40) {
						this.expTimer = 0;
					}
				}
				if (this.skillExpTimer > 0) {
					this.skillExpTimer++;
					if (this.skillExpTimer >= 21 && this.pendingSkillExp != 0) {
						int change = this.pendingSkillExp / 5;
						if (change == 0) {
							if (this.pendingSkillExp > 0) {
								change = ArrayUtil.min(1, this.pendingSkillExp);
							}
							if (this.pendingSkillExp < 0) {
								change = ArrayUtil.max(-1, this.pendingSkillExp);
							}
						}
						this.pendingSkillExp -= change;
						this.skillExpTimer = 20;
						this.skillExp = ArrayUtil.max(change + this.skillExp, 0);
						if (person.energy >= 100) {
							this.skillExp = ArrayUtil.min(this.skillExp, this.skillExpToNext);
						} else if (this.skillExp >= this.skillExpToNext) {
							gameData.skillUp(this);
							gameData.onSkillUp(this);
							this.pendingSkillExp = 0;
						}
					}
					if (this.skillExpTimer >= 40) {
						this.skillExpTimer = 0;
					}
				}
			}
		}
		return result;
	}

    private static int[]          sharedIndices;


//**    Attributes.                ___________________________________________________________________________

    private boolean[]   slotChecks;
    private int         frame;
    private int         stepCounter;
    private int         actorIndex;
    private int         cooldownB;
    private int         cooldownC;
    private int         cooldownD;
    public int          colorSet;
    public int          spriteId;
    public boolean      enabled;



    public final void update()
    {
        if(actionKind == 8) return;
        if(actionKind == 4) {
            if(actor == null) {
                reset();
                return;
            } else  armor++;
        }
        if(mode == 1 && (animation.size > 0 || actionKind != 5))   idleTicks = 0;
        if(animation.size > 0) return;
        int k, len, xCor, yCor;
        Person pack = getType();
        if(mode == 1)
        {
            if(actionKind == 0 || actionKind == 5)
            {
                if(!planTurn()) {
                    relocate2();
                }
            }
            else    if(actionKind == 4)
            {
                if(actor == null)   reset();
                else {
                    boolean stackOver = false;
                    Building type2 = actor.type;
                    if(type2.typeId == 14) {
                        if(68 <= gameData.getTime()) {
                            enqueueSeven(10 + ArrayUtil.random(20));
                            queueRest();
                        }
                    } else {
                        if(armor == 1) {
                            if(actionArg1 < actor.slots.length && actor.slots[actionArg1].length > 0) {
                                actor.slots[actionArg1] = new int[]{};
                            }
                            criticalHit = false;
                                 if(type2.typeId==+30||type2.typeId==+29)   queueEffect(45, 25, 65);
                            else if(type2.typeId==+28)                 queueEffect(50, 30, 90);
                            else if(type2.typeId==+60)                 queueEffect(50, 30, 70);
                            else if(type2.typeId==+61)                 queueEffect(50, 30, 90);
                            else if(type2.typeId==+59)                 queueEffect(50, 30, 70);
                            else if(type2.typeId==+63)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+65)                 queueEffect(100, -1, 120);
                            else if(type2.typeId==+66)                 queueEffect(70, 40, 120);
                            else if(type2.typeId==+67)                 queueEffect(70, 40, 110);
                            else if(type2.typeId==+68)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+69)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+70)                 queueEffect(70, 40, 115);
                            else if(type2.typeId==+71)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+72)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+73)                 queueEffect(70, 40, 100);
                            else if(type2.typeId==+64)  {
                                int trapActiveChance = 20;
                                Person owner = getType();
                                if(owner.id == 37)          trapActiveChance = 50;
                                else if(owner.id == 42)     trapActiveChance = 80;
                                enqueueCommand(new int[] {23, 0, 170, 110, 50, (ArrayUtil.random(100) < trapActiveChance)?1:0});
                            }
                            stackOver = true;
                        }
                        if(stackOver == false) {
                            if(planTurn() == false) {
                                relocate2();
                            }
                        }
                    }
                }
            }
        }
        else if(mode == 0)
        {
            if(damageTaken == 0 && hasBackupRoute() == false)
            {
                if(carriedCard == null)
                {
                    actor = null;
                    if(actionKind==1) {
                        gameData.removeUnit(this);
                        return;
                    } else
                    {
                        if(pack.id != 6 && 
                                gameData.knownTypes.indexOf(pack)==-1)
                        {
                            enqueueSeven(+2);
                            queueDelay(31, 10);
                            enqueueSeven(15);
                        }
                        setState(0);
                        queueRetreat();
                        queueHold2();
                        return;
                    }
                } else {
                    if(actionKind != 1)
                    {
                        Tile tile = gameData.map.tileAt(posX, posY);
                        if(!(tile != null && tile.getFacility() == carriedCard) || pack.state == 2)
                        {
                            actor = null;
                            setState(0);
                            if(pack.state == 2) {
                                enqueueSeven(+2);
                                queueDelay(30, 10);
                                enqueueSeven(15);
                            }
                            queueRetreat();
                            queueWaitTurns(1);
                            return;
                        }
                    }
                }
            }
            if(actionKind == 1 && pack.state == 1)
            {
                if(gameData.saves.ints[26]==0 || gameData.saves.ints[26]==1)
                {
					if(handSprite != null)  beginAction(handSprite);
					else if(carriedCard != null) beginAction(carriedCard);
				}
			} else
            {
                if(hasBackupRoute() && (actionKind==0||actionKind==6||actionKind==7) && pack.state == 1)
                {
                    if(gameData.saves.ints[26]==0 || gameData.saves.ints[26]==1)
                    {
                        beginAction(handSprite);
                    }
                } else if(damageTaken == 0)
                {
                    k = gameData.saves.ints[26];
                    if(actionKind==3)
                    {
                        if(handSprite == null)
                        {
                            beginTurn(true);
                        }
                    } else if(actionKind==2)
                    {
                        if(k==1||k==0)
                        {
                            if(handSprite != null)
                            {
                                beginTurn(true);
                            } else
                            {
                                if(actor == null)   actor = carriedCard;
                                Unit b;
                                b = getPrimaryTarget();
                                int distance = (b == null)?0: gameData.map.countInArea(b.sortKey);
                                final Unit2 transporter = actor;
                                int targetSize = transporter.countCarried();
                                int handle = 0;
                                if(transporter.type.typeId == 17)  handle = -1;
                                final Object chaData[] = findEntry();
                                if(chaData!=null && targetSize < transporter.carried.length && chaData[0] != null && chaData[2] == null)
                                {
                                    final BattleUnit carrier = (BattleUnit)chaData[0];
                                    int[] cmd = carrier.getCommand();
                                    if(cmd != null && cmd[0] == 25 && carrier.lastTarget != null)
                                    {
                                        target = carrier.lastTarget;
                                        missCount = 1;
                                        int[] dataTrans = transporter.getCellData(1, 0);
                                        Tile tile = transporter.tile;
                                        int layer = transporter.getLayers();
                                        enqueueFlagged(tile.screenX+dataTrans[2], tile.screenY+dataTrans[3], handle, layer == 1 || layer == 3);
                                        queueCommand(dataTrans[0]);
                                        sendWaitAction(true);
                                        return;
                                    }
                                }
                                if(distance > calcAttackTimeout() && targetSize == 0)
                                {
                                    final int[] dataTrans = transporter.getCellData(1, 0);
                                    Tile tile = transporter.tile;
                                    int layer = transporter.getLayers();
                                    enqueueFlagged(tile.screenX+dataTrans[2], tile.screenY+dataTrans[3], 0, layer == 1 || layer == 3);
                                    queueCommand(dataTrans[0]);
                                    queueWaitTurns(7);
                                } else if(stamina <= 0 && targetSize == 0)
                                {
                                    final int[] dataTrans = transporter.getCellData(1, 0);
                                    Tile tile = transporter.tile;
                                    int layer = transporter.getLayers();
                                    enqueueFlagged(tile.screenX+dataTrans[2], tile.screenY+dataTrans[3], 0, layer == 1 || layer == 3);
                                    queueCommand(dataTrans[0]);
                                    if(ArrayUtil.random(3) == 0)
                                    {
                                        enqueueCommand(new int[] {9, 13, 20, 30});
                                    }
                                    queueWaitTurns(6);
                                } else if(targetSize > 0)
                                {
                                    final int[] dataTrans = transporter.getCellData(1, 1);
                                    Tile tile = transporter.tile;
                                    int layer = transporter.getLayers();
                                    boolean flip = layer != 1 && layer != 3;
                                    Tile listeTile[] = gameData.map.tiles[transporter.tile.y + ArrayUtil.gridOffsets[layer][1]];
                                    Tile vTile = listeTile[ArrayUtil.gridOffsets[layer][0] + transporter.tile.x];
                                    if(vTile.getKind() == 3)
                                    {
                                        Unit build = vTile.getFacility().queue;
                                        xCor = ArrayUtil.max((build.getFrameCount()/2) - 6, 0);
                                        if(hasLaneSpace(build.sortKey, build.priority, xCor)==false)
                                        {
                                            return;
                                        }
                                    }
                                    enqueueFlagged(tile.screenX+dataTrans[2], tile.screenY+dataTrans[3], handle, flip);
                                    queueCommand(dataTrans[0]);
                                    enqueueCommand(new int[] {37, 0, 0});
                                } else if(gameData.freeDishes.size > 0)
                                {
                                    for(k = 0; k < transporter.carried.length && gameData.freeDishes.size > 0; k++)
                                    {
                                        len = ArrayUtil.random(gameData.freeDishes.size);
                                        Dish dsh = (Dish) gameData.freeDishes.items[len];
                                        gameData.freeDishes.removeAt(len);
                                        transporter.carried[k] = new Entity(null, dsh);
                                        transporter.carried[k].state = 3;
                                    }
                                } else
                                {
                                    Unit targetBuild = getPrimaryTarget();
                                    boolean check = false;
                                    if(targetBuild != null)
                                    {
                                        for(int j = 0; j < gameData.menus[0].size; j++)
                                        {
                                            Dish targ = (Dish) (gameData.menus[0].items[j]);
                                            if(targ.container[5] < -5+8 && hasLaneSpace(targetBuild.sortKey, targetBuild.priority, 0))
                                            {
                                                check = true;
                                                target = targ;
                                                missCount = carriedCard.carried.length;
                                                break;
                                            }
                                        }
                                    }
                                    if(check == false)
                                    {
                                        // Score every known dish, then pick one at random weighted by its score.
                                        if(candidates==null) { candidates = new Dish[100]; candidateScores = new int[100][3]; }
                                        int l;
                                        len = 0;
                                        Dish[] dishIndex = candidates;
                                        int[][] indexOccurrences = candidateScores;
                                        for(k = 0; k < gameData.menus.length; k++)
                                        {
                                            ralrarex.android.util.ObjectList list = gameData.menus[k];
                                            for(l = 0; l < list.size; l++)
                                            {
                                                dishIndex[len] = (Dish) list.items[l];
                                                len++;
                                            }
                                        }
                                        for(k = 0; k < len; k++)
                                        {
                                            Dish dish = dishIndex[k];
                                            indexOccurrences[k][0] = k;
                                            indexOccurrences[k][1] = 0;
                                            indexOccurrences[k][2] = 0;
                                            dish.spare = k;
                                        }
                                        int param = 0;
                                        if(targetBuild != null)
                                        {
                                            param = gameData.map.countInArea(targetBuild.sortKey);
                                            Unit[] areaBuildings = gameData.map.queue[targetBuild.sortKey];
                                            for(k = 0; k < areaBuildings.length; k++)
                                            {
                                                Unit building = areaBuildings[k];
                                                final ralrarex.android.util.ObjectList entities = building.children;
                                                for(l = 0; l < entities.size; l++)
                                                {
                                                    Dish dish = ((Entity) entities.items[l]).data;
                                                    if(dish.spare>=0 && dish.spare<len && dishIndex[dish.spare] == dish)
                                                        indexOccurrences[dish.spare][2]++;
                                                }
                                            }
                                            for(k = 0; k < gameData.unitLists[0].size; k++)
                                            {
                                                BattleUnit bu = ((BattleUnit)gameData.unitLists[0].items[k]);
                                                if(bu.damageTaken == 0 && bu.target != null && bu.missCount > 0)
                                                {
                                                    Dish dish = bu.target;
                                                    if(dish.spare>=0 && len > dish.spare)
                                                    {
                                                        if(dishIndex[dish.spare] == dish)
                                                        {
                                                            Unit carrierBuilding = bu.getPrimaryTarget();
                                                            if(carrierBuilding != null && carrierBuilding.sortKey == targetBuild.sortKey)
                                                            {
                                                                indexOccurrences[dish.spare][2] += bu.missCount;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        Dish dish;
                                        int modTarget = 20;
                                        if(targetBuild != null)
                                        {
                                            modTarget = 0;
                                            Unit[] buildings = ArrayUtil.getInstance().map.queue[targetBuild.sortKey];
                                            for(int inArray = 0; inArray < buildings.length; inArray++)
                                                modTarget += ArrayUtil.partOffsets[buildings[inArray].frameIndex].length;
                                            modTarget /= 5;
                                        }

                                        int desiredAmmount = modTarget * 15/100;
                                        l = 0;
                                        for(k = 0; k < gameData.featured.length; k++)
                                        {
                                            if(gameData.featured[k] != null)
                                                l++;
                                        }
                                        final Person traits = getType();
                                        int numerator, _numerator = 100;
                                        for(k = 0; k < len; k++)
                                        {
                                                    dish = dishIndex[k];
                                                    numerator = indexOccurrences[k][2];
                                                    boolean gotStraightStacking = false;
                                                    for(int beatIndex = 0; beatIndex < gameData.featured.length; beatIndex++)
                                                    {
                                                        if(gameData.featured[beatIndex] != null && gameData.featured[beatIndex].rank == dish.rank)
                                                        {
                                                            if(l==1) {
                                                                desiredAmmount = modTarget*30/100;
                                                                _numerator = 500;
                                                            } else if(l==2) {
                                                                desiredAmmount = modTarget*25/100;
                                                                _numerator = 400;
                                                            }
                                                            else if(l>=3) {
                                                                desiredAmmount = modTarget*20/100;
                                                                _numerator = 300;
                                                            } else {
                                                                _numerator = 100;
                                                            }
                                                            if(numerator == 0)  _numerator *= 10;
                                                            if(numerator == 1)  _numerator += 100;
                                                            gotStraightStacking = true;
                                                            desiredAmmount = ArrayUtil.max(desiredAmmount, 3);
                                                            break;
                                                        }
                                                    }
                                                    if(gotStraightStacking == false)    _numerator = 100;
                                                    desiredAmmount = ArrayUtil.max(desiredAmmount, 2);
                                                    numerator = ArrayUtil.min((numerator*100/desiredAmmount),100);
                                                    numerator = 100-numerator;
                                                    int nivelPrice = dish.priceLevel(traits.counts[1]);
                                                    if(param < 10) {
                                                        if(nivelPrice < -100)
                                                        {
                                                                numerator = numerator*10/100;
                                                        } else if(nivelPrice < 0)
                                                        {
                                                            numerator = numerator*30/100;
                                                        }
                                                    } else if(param < 30) {
                                                        if(nivelPrice < -100)     {
                                                            numerator = numerator*15/100;
                                                        } else if(nivelPrice < 0)   {
                                                            numerator = numerator*40/100;
                                                        }
                                                    } else {
                                                        if(nivelPrice < -100)     {
                                                                numerator = numerator*20/100;
                                                        } else if(nivelPrice < 0)     {
                                                            numerator = numerator*50/100;
                                                        }
                                                    }
                                                    numerator = ArrayUtil.max((_numerator*numerator)/100, 1);
                                                    indexOccurrences[k][1] = numerator;
                                        }
                                        final ralrarex.android.util.ObjectList highPriority = new ralrarex.android.util.ObjectList();
                                        final ralrarex.android.util.ObjectList lowPriority = new ralrarex.android.util.ObjectList();
                                        for(k = 0; k < len; k++)
                                        {
                                            if(indexOccurrences[k][1] > 100)     highPriority.add(new Integer(k));
                                            else    lowPriority.add(new Integer(k));
                                        }
                                        int[] filteredIndex = new int[highPriority.size + ArrayUtil.min(  8, (lowPriority.size))];

                                        int index = 0;
                                        for(xCor = 0; xCor < highPriority.size; xCor++)
                                        {
                                            filteredIndex[index] = (Integer) (highPriority.items[xCor]);
                                            index++;
                                        }
                                        for(; index < filteredIndex.length; index++)
                                        {
                                            yCor = ArrayUtil.random(lowPriority.size);
                                            filteredIndex[index] = (Integer) (lowPriority.items[yCor]);
                                            lowPriority.removeAt(yCor);
                                        }
                                        numerator = 0;
                                        for(index = 0; index < filteredIndex.length; index++)
                                        {
                                            len = indexOccurrences[filteredIndex[index]][1];
                                            numerator += len;
                                        }
                                        int dice = ArrayUtil.random(numerator);
                                        int state0 = -1;
                                        numerator = 0;
                                        for(index = 0; index < filteredIndex.length; index++)
                                        {
                                            numerator += indexOccurrences[filteredIndex[index]][1];
                                            if(dice < numerator)
                                            {
                                                state0 = filteredIndex[index];
                                                break;
                                            }
                                        }
                                        dish = dishIndex[state0];
                                        target = dish;
                                        missCount = carriedCard.carried.length;
                                    }
                                    if(target != null)
                                    {
                                        final int[] dataTrans = transporter.getCellData(1, 0);
                                        Tile tile = transporter.tile;
                                        int layer = transporter.getLayers();
                                        enqueueFlagged(tile.screenX+dataTrans[2], tile.screenY+dataTrans[3], handle, layer == 1 || layer == 3);
                                        queueCommand(dataTrans[0]);
                                        sendWaitAction(false);
                                        target.container[5]++;
                                    }
                                }
                            }
                        }
                    } else if(actionKind==6)
                    {
						// k is stamina as a percent of stats[0], for example 48 of 50 gives 96,
						// which meets the 95 threshold.
						k=(stamina*100)/pack.counts[0];
						if(animFrame >= 20)
						{
							xCor = (animFrame-20)%28;
							if(20<=xCor && xCor<24)
							{
								if(k >= 95)
								{
									enqueueCommand(new int[] {49, 0, 0});
									yCor = ArrayUtil.random(4);
									if(yCor==0)
									{
										queueDelay(14, 20);
									}
									else if(yCor==1)
									{
										queueDelay(41,20);
									}
									queueWaitTurns(2);
								}
							}
						}
					} else if(actionKind==7)
                    {
						phase--;
						if(phase < 0)
                        {
							phase = (byte) ArrayUtil.random(20);
							k = 0;
							Unit targetBuild = getPrimaryTarget();
							if(targetBuild != null) {
								k = gameData.map.countInArea(targetBuild.sortKey);
							}
							Object[] chaData = findEntry();
							if(chaData!=null && chaData[2]==null)
                            {
                                queueWaitTurns(2);
                            } else if(k < calcAttackTimeout()*65/100)
                            {
                                queueWaitTurns(2);
                            }
                        }
                    }
                }
            }
		}
    }


    public final void queueCommand(int cmdArg) {
        enqueueCommand(new int[]{24, cmdArg});
    }
    public final int indexOfCommand(int code)
    {
        int[] elem;
        for(int i = 0; i < animation.size; i++)
        {
            elem = (int[]) (animation.items[i]);
            if(elem[0] == code)
            {
                return i;
            }
        }
        return -1;
    }
    public final int[] getDrawBounds()
    {
        ralrarex.android.ui.SpriteSheet panel = gameData.sprites;
        return gameData.imageBounds(panel.animations[pathTable[0][3]], pathTable[0][5], pathTable[0][6], pathTable[0][4]);
    }

    public final boolean canAct()
    {

        boolean canDo = true;
        if(actionKind != 8 && actionKind != 1)
        {
            Building type;
            if(actionKind == 2 || actionKind == 4)
            {
                if(actionKind == 4 && actor != null) type = actor.type;
                else {
                    int[] piles = gameData.map.toGrid((int) posX, (int) posY);
                    type = gameData.map.tiles[piles[1]][piles[0]].getBuilding();
                }
            }
        } else canDo = false;

		return canDo;
	}

	public final boolean hasFlag(int pos)
    {
		return ralrarex.android.util.BitUtil.isSet(flags, pos);
	}

	public final void clearCommands()
    {
		animation.size = 0;
		if(busyFlag != -1)	busyFlag = 0;
		lastTarget = null;
	}
	public final void setRouteFrame(int frame)
    {
		this.frame = frame;
		final Unit2 routing = actor;
		if(routing != null)
        {
			int[][] mask = routing.getMask();
			if(frame < mask.length)
            {
                final int[] data = mask[this.frame];
				final Tile tile = routing.tile;
				final int[] ptLight = tile.getAnchor();
				setPosition(ptLight[0] + data[2], ptLight[1] + data[3], data[4]);
			}
		}
	}

    public final void queueHold2()
    {
		enqueueCommand(new int[] {6});
	}
	public final void queueHalt()
    {
		enqueueCommand(new int[] {46, 0});
	}
	public final void queueAlert() 
    {
		enqueueCommand(new int[] {47, 0});
	}


	public final int[] getCommand() {
		return (animation.size==0)?null:(int[])(animation.items[0]);
	}
	
	public final Person getType()
    {
		return (bank == -1)?null:gameData.persons[bank];
	}

	public final void relocate2()
    {
        releaseTile();
        clearCommands();
        if(claimedFacility != null && claimedFacility.target == this) claimedFacility.target = null;
        if(actor != null && actor.target == this) actor.target = null;
        actor = null;
        claimedFacility = null;
        flags = ralrarex.android.util.BitUtil.clear(flags, 32);
        setState(0);
        final int[] piles = gameData.map.toGrid(posX, posY);
        Tile tile, vTile;
        int i, j;
        vTile = null;
        int yCor = piles[0];
        int xCor = piles[1];
        if(gameData.map.isInside(piles[0], piles[1]) && gameData.map.layers[18].size > 0)
        {
            final GridPosition[][] mat = gameData.map.buildPathMap(piles[0], piles[1]);
            Tile[] found = gameData.map.reachableTiles(ArrayUtil.toArray(gameData.map.layers[18]), mat, false);
            if(found.length > 0)
            {
                vTile = found[0];
                yCor = vTile.x;
                xCor = vTile.y;
                if(vTile.getDirection() == 0) yCor += 1;
                else xCor += 1;
            }
        }
        tile = vTile;
        final int[] interm = new int[Grid.exits.length];
        for(i = 0; i < interm.length; i++)
        {
            interm[i] = Math.abs(Grid.exits[i][0]-yCor) + Math.abs(Grid.exits[i][1]-xCor);
        }
        i = ArrayUtil.maxOf(interm)/2;
        for(j = 0; j < interm.length; j++)
        {
            interm[j] = ArrayUtil.max((i-interm[j])*10, 1);
        }
        i = ArrayUtil.randomIndex(interm);
        final Tile target = gameData.map.tiles[Grid.exits[i][1]][Grid.exits[i][0]];
        if(tile!=null)
        {
            int xTmp = ((tile.getDirection() == 1)&&(target.x<yCor))?yCor-1:yCor;
            int yTmp = ((tile.getDirection() == 0)&&(target.y<xCor))?xCor-1:xCor;
            queueStep(ArrayUtil.tileToScreen(xTmp, yTmp));
        }
        queueStep(ArrayUtil.tileToScreen(target.x, target.y));
        queueHold2();
        flags |= 2;
        gameData.leavingUnits.add(this);
        heldPlate = null;
    }

	/**
     * Restores the unit references from their saved indices.
     */
	public final void restoreLinks()
    {
		actor = null;
		claimedFacility = null;
		// An index of -1 means no link. actor and claimedFacility are cleared first, but carriedCard
		// and handSprite keep their current values when their index is -1.
		if(actorIndex != -1)	actor = (Unit2) gameData.map.units.items[actorIndex];
		if(cooldownB != -1)	claimedFacility = (Unit2) gameData.map.units.items[cooldownB];
		if(cooldownC != -1)	carriedCard = (Unit2) gameData.map.units.items[cooldownC];
		if(cooldownD != -1)	handSprite = (Unit2) gameData.map.units.items[cooldownD];
		if(heldItemSlot != null && heldItemSlot[2] != -1)
        {
            // heldItemSlot holds the column, row and entity index of the entity inside that
            // tile's building.
            heldPlate = (Entity) gameData.map.tiles[heldItemSlot[1]][heldItemSlot[0]].getFacility().queue.children.items[heldItemSlot[2]];
		}
	}

	/**
	 * Restores tiles to not have occupier.
	 */
	public final void releaseTile()
    {
        if(gameData.map != null && energy != -1 && tileX != -1 && tileY != -1)
        {
            final Tile[][] tiles = gameData.map.tiles;
            if(tiles[tileY][tileX] != null)
            {
                final Unit2 star = tiles[tileY][tileX].getFacility();
                // Update pending commands of other units that head for the same tile.
                for(int g = 0; g < gameData.unitLists[1].size; g++)
                {
                    BattleUnit chk = (BattleUnit)gameData.unitLists[1].items[g];
                    if(chk!=this && chk.energy !=-1 && chk.actionArg1 == -1)
                    {
                        final int[] command = chk.getCommand();
                        if(command != null)
                        {
                            if(command[0] == 12 && command.length != 2)
                            {
                                if(tiles[chk.tileY][chk.tileX] != null)
                                {
                                    final Unit2 otherCharact = tiles[chk.tileY][chk.tileX].getFacility();
                                    boolean interf = false;
                                    if((star != null && star == otherCharact) || (chk.tileX ==tileX && chk.tileY ==tileY))
                                    {
                                        interf = true;
                                    }
                                    if(interf)    command[2] = chk.actionParam + 1;
                                }
                            }
                        }
                    }
                }
            }
        }
        energy =-1;
        ammoCount = -1;
        tileX = -1;
        tileY = -1;
        facing = -1;
        actionParam = -1;
        actionArg1 = -1;
        actionArg2 = -1;
	}

	public final int getDefense()
    {
		final Tile curTile = gameData.map.tileAt(posX, posY);
		if(curTile == null || curTile.isBlocked()) return 0;
		int defValue = 0;
        defValue += curTile.getBuilding().quality;
		return defValue;
	}

	public final void dispose()
    {
		actionKind = 8;
		actor = null;
		if(animation != null)   animation.clear();
		animation = null;
		costMap = null;
		pathTable = null;
	}

	public final Unit getPrimaryTarget()
    {
        Unit targetBuild = null;
        if(carriedCard != null)
        {
            final int layer = carriedCard.getLayers();
            if(layer != -1)
            {
                final Tile[] listeTile = gameData.map.tiles[carriedCard.tile.y+ArrayUtil.gridOffsets[layer][1]];
                Tile vTile = listeTile[carriedCard.tile.x + ArrayUtil.gridOffsets[layer][0]];
                if(vTile.getKind() == 3)
                {
                    targetBuild = vTile.getFacility().queue;
                }
            }
        }
        return targetBuild;
    }

	public final Unit2 buildRoute()
    {
		return chooseTarget(null);
	}

	public final void halt()
    {
		beginTurn(true);
	}

	/**
	 * Queues the making of plates (command 36). When owned is set, the plates are made for the
	 * unit of the findEntry() entry.
	 */
	private void sendWaitAction(boolean owned)
    {
		enqueueCommand(new int[] {36, 0, owned ? 1 : 0});
	}

	/**
	 * Sends the unit to work the facility. The walk has kind 1, so on arrival performAction
	 * takes the route frame and state 2.
	 */
	private void beginAction(Unit2 facility)
    {
		actor = facility;
		queueWalk(1, facility.tile.x, facility.tile.y, 0, -1);
	}

	/**
	 * Starts the work again at handSprite, or at carriedCard without one; a unit with neither (a
	 * guest) only stops. With restart set the queue, the tile and the state are dropped first.
	 */
	private void beginTurn(boolean restart)
    {
		if(restart)
        {
			clearCommands();
			releaseTile();
			setState(0);
		}
		Unit2 station = handSprite != null ? handSprite : carriedCard;
		if(station != null) beginAction(station);
	}

	public final boolean hasBackupRoute()
    {
		return (handSprite!=null) && (gameData.development != null);
	}
	
	public final Object[] findEntry()
    {
		Object[] obj;
		for(int k = 0; k < gameData.waitList.size; k++)
        {
			obj = (Object[])gameData.waitList.items[k];
			if(obj[1] == this)
            {
				return obj;
			}
		}
		return null;
	}

	public final int getHealthPercent()
    {
		int maxDV = calcPower();
		// The divisor is at least 1, so a low calcPower cannot divide by zero. For example, a
		// calcPower of 1000 gives 5, and 3 plates handed over report 60.
		maxDV = ArrayUtil.max(maxDV/200, 1);
        return handoverItems.size*100/maxDV;
	}
}
