package game.unit;

import core.ArrayUtil;
import app.data.Building;
import app.data.Person;
import ralrarex.android.graphics.display.Scaler;
import ralrarex.android.ui.GameView;
import ralrarex.android.util.Bits;
import ralrarex.android.util.ObjectList;

/**
 * Static buffers such as blocked2, slotBuffer and pairPool are shared by all instances, so calls
 * that fill them must not interleave.
 */
public final class BattleUnit {

    private static ArrayUtil game;          // game engine access
    private static GameView display;
    private static int pairCount;
    private static int openHead;
    private static int actionTick;

    private static Dish[] candidates;
    private static int[][] candidateScores;
    private static float scale = Scaler.scale(1125.0f) / 2.23f;
    private static int[] hitChances = { 70, 75, 80, 90, 94, 98, 100 };
    private static boolean[] scratchFlags = new boolean[0];
    private static ObjectList emptyList = new ObjectList();
    private static int[] scratchScores = new int[0];
    // default contents of a new path row
    private static int[] stepOffsets = new int[] { -1, -1, 0, -1, 0, 0, 0, 0, -1 };
    private static ObjectList listA = new ObjectList();
    private static ObjectList listB = new ObjectList();
    private static int[][] pairPool;
    private static int[][] cellMap;
    private static GridPosition[][] nodeGrid;
    private static GridPosition[] nodePool;
    private static ObjectList fullPath;
    private static Tile[] pieces;
    private static ObjectList reserved;
    private static boolean[] blocked2;
    private static int[] slotBuffer;
    private static final int[][] emptyRows;
    private static int[] rollTable;
    private static int[] chanceTable;
    private static final int[] levelCaps;
    private static int[][] cachedPositions;
    public int buffer;
    public int flagValue;
    public int lockTurns;
    public ObjectList animation;
    public int energy;
    public int tileX;
    public int tileY;
    public int facing; // facing direction
    public int actionParam;
    public int actionArg1;
    public int actionArg2;
    public int rowCount;
    public int stepCount;
    public int waitTimer;
    public int moveTimer;
    public int idleTimer;
    public ObjectList commandList;
    public ActionState attackState;
    public Dish currentDish;
    public Dish nextDish;
    public Dish heldDish;
    public Dish lastDish;
    public int frameIndex;
    public int dataCount;
    public int attackRange;
    public int score;
    private int tickCount;
    private int animTimer;
    private int animFrame;
    private int blinkTimer;
    private int moveCount;
    private int restTimer;
    private int fatigue;
    private int hitCount;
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
    public int facing3;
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
    public Unit2 actor;
    public Unit2 backupRoute;
    public boolean active;
    public int duration;
    public int cooldown;
    public int interval;
    public int killCount;
    public int aggroX;
    public int aggroY;
    private int historyIndex = 0;
    private int historyCount = 0;
    private float[][] costMap = null;
    public int[][] pathTable;
    private int lastTargetId;
    private byte phase;
    private float lastDx;
    private float lastDy;
    private float lerpEndX;
    private float lerpEndY;
    private int[] resultPath;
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
        rollTable = new int[] { 0, 5, 14, 20, 24, 28, 32 };
        chanceTable = new int[] { 30, 40, 50, 60, 70, 80, 90 };
        // There are 26 caps indexed by tier, and higher tiers use the last entry.
        levelCaps = new int[] { 10, 22, 34, 38, 42, 47, 52, 57, 62, 69, 74,
                79, 84, 89, 94, 99, 104, 109, 114, 119, 124, 129, 134, 139,
                144, 149 };
        cachedPositions = new int[0][];
    }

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
        initFields();
    }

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
        initUnit(startX, startY);
    }

    /**
     * This constructor skips initFields and initUnit, so all other fields keep their Java
     * defaults.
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
     * The table grows by one row only when full. A reused row gets only its first 9 of 10 entries
     * reset, because stepOffsets holds 9 values.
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

    private void queueRest() {
        enqueueCommand(new int[] { 13 });
    }

    private void queueGuard() {
        enqueueCommand(new int[] { 32, 0 });
    }

    private void resetMode() {
        sendWaitAction(false);
    }

    private void queueHold() {
        enqueueCommand(new int[] { 41 });
    }

    private void queueRetreat() {
        enqueueCommand(new int[] { 45, 0 });
    }

    /**
     * The pool grows by 5 and never shrinks. Arrays are handed out in order and reused, not
     * cleared.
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
     * The order matters: commands and the held tile are released before the state resets and
     * relocate2 runs.
     */
    private void reset() {
        clearCommands();
        releaseTile();
        setState(0);
        actor = null;
        relocate2();
    }

    private boolean performAction() {
        Tile[][] grid = game.map.tiles;
        // If the tile is gone or now holds another building, the unit resets instead of acting.
        // Every path returns true.
        if (grid[tileY][tileX] == null || ammoCount != grid[tileY][tileX].getBuildingId()) {
            reset();
            return true;
        }

        Tile tile = grid[tileY][tileX];
        Unit2 target = tile.getUnit();
        Building buildingObj = game.buildings[ammoCount];
        if (target != null) {
            tile = target.tile;
        }

        // Only mode 1 on a multi-slot building picks a random free slot. A slot is counted as
        // taken by another unit that stands on the same tile or works the same target unit. If
        // every slot is taken, actionParam keeps its old value.
        if (mode == 1 && buildingObj.slotCount > 1) {
            // blocked2 and slotBuffer hold 10 entries, so slotCount must not exceed 10.
            boolean[] occupied = blocked2;
            ArrayUtil.fill(occupied, false);

            for (int i = 0; i < game.unitLists[1].size; ++i) {
                BattleUnit otherPlayer = (BattleUnit) game.unitLists[1].items[i];
                if (otherPlayer != this && otherPlayer.energy != -1
                        && otherPlayer.actionArg1 != -1) {
                    Tile otherTile = grid[otherPlayer.tileY][otherPlayer.tileX];
                    Unit2 otherTarget = otherTile.getUnit();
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

        actionArg1 = actionParam;
        actionArg2 = actionParam;
        actionParam = 0;
        // energy 2 always uses slot 2, whatever was chosen above.
        if (energy == 2) {
            actionArg1 = 2;
            actionArg2 = 2;
        }

        int[] info = buildingObj.getSlot(tile.getDirection(), actionArg1);
        int tx = tile.pixelX + info[2];
        int ty = tile.pixelY + info[3];
        // Category 3 places the unit next to the target unit instead of at the slot, and relies on
        // target being set. The horizontal direction offset is doubled.
        if (buildingObj.category == 3) {
            int[] offset = target.getOffset();
            int dir = target.getTargetId();
            tx = tile.pixelX + offset[0] + ArrayUtil.slotOffsets[dir][0]
                    * 2;
            ty = tile.pixelY + offset[1] + ArrayUtil.slotOffsets[dir][1]
                    * 1;
        }

        int event = info[4];
        // Horizontal distance counts half. A 4-pixel horizontal gap gives dx = 2, and 2 * 2 = 4
        // triggers a move. A 3-pixel gap gives dx = 1, and with dy 1 the total is 2, so no move is
        // queued.
        int dx = (tx - (int) posX) / 2;
        int dy = ty - (int) posY;
        if (dx * dx + dy * dy >= 4) {
            enqueueCommand(new int[] { 2, tx, ty, 0, 0 });
        }

        if (event != -1) {
            queueSwitch(event);
        }

        Building bld;
        int tally;
        if (energy == 0) {
            if (actor != null) {
                bld = actor.type;
            } else {
                bld = buildingObj;
            }

            // Kind 13 scores by how crowded the tile is: fewer than 2 neighbours gives 0, fewer
            // than 4 gives 1, and anything more gives 2.
            if (bld.kind == 13) {
                tally = game.countAround(tileX, tileY, 1, 0);
                if (tally < 2) {
                    queueScore(0);
                } else if (tally < 4) {
                    queueScore(1);
                } else {
                    queueScore(2);
                }
            } else if (bld.category == 3) {
                queueSwitch(actor.getTargetId());
                queueWaitTurns(5);
                enqueueSeven(ArrayUtil.random(20) + 10);
            } else {
                enqueueSeven(2);
                queueCommand(actionArg1);
                queueWaitTurns(4);
            }
        } else if (energy == 1) {
            queueCommand(actionArg1);
            queueWaitTurns(2);
            releaseTile();
        } else if (energy == 2) {
            enqueueCommand(new int[] { 39, 0, 0 });
        }

        return true;
    }

    private void moveToBestSite() {
        releaseTile();
        clearCommands();
        actor = null;
        backupRoute = null;
        setState(0);
        // Flag bits 48 are cleared and 64 is set before the search.
        flags = Bits.clear(flags, 48);
        flags |= 64;
        int[] tile = game.map.toGrid((int) posX, (int) posY);
        GridPosition[][] nodes = game.map.searchFrom(tile[0], tile[1]);
        Tile[] source = game.reachableTiles(
                ArrayUtil.toArray(game.map.tileGroups[13]),
                nodes, false);
        int[] scores = new int[source.length];

        int best;
        for (best = 0; best < source.length; ++best) {
            Tile site = source[best];
            int distance = game.nodeAt(nodes, site.gridX, site.gridY, 0).cost / 10;
            // The site score is nearby count * 2 plus path cost / 10.
            scores[best] = game.countNearby(site.gridX, site.gridY, 1) * 2 + distance;
        }

        // A return of -1 means no reachable site, and the unit falls back to relocate2.
        best = ArrayUtil.bestIndex(scores);
        if (best == -1) {
            relocate2();
        } else {
            queueAttack(0, source[best].gridX, source[best].gridY);
        }

        attackState = null;
    }

    private void relocate() {
        moveToBestSite();
    }

    /**
     * values[76] is a streak counter. Negative values count retreats in a row and positive values
     * count stays. At -2 a stay is forced, and at +2 a retreat is forced, so neither outcome comes
     * up more than twice running.
     */
    private static boolean rollRetreatChance() {
        if (!game.isActive(2)) {
            return false;
        } else if (game.state.values[76] <= -2) {
            game.state.values[76] = 1;
            return false;
        } else if (game.state.values[76] >= 2) {
            game.state.values[76] = -1;
            return true;
        } else {
            boolean retreat;
            int chance;
            // The random retreat chance falls as values[45] grows: 90 below 10, 70 below 30, 60
            // below 60, and 50 after that.
            if (game.state.values[45] < 10) {
                chance = 90;
            } else if (game.state.values[45] < 30) {
                chance = 70;
            } else if (game.state.values[45] < 60) {
                chance = 60;
            } else {
                chance = 50;
            }

            if (ArrayUtil.random(100) < chance) {
                // A result that breaks the current streak first resets the counter to 0, so the
                // new streak starts at 1 or -1.
                if (game.state.values[76] > 0) {
                    game.state.values[76] = 0;
                }

                --game.state.values[76];
                retreat = true;
            } else {
                if (game.state.values[76] < 0) {
                    game.state.values[76] = 0;
                }

                ++game.state.values[76];
                retreat = false;
            }

            return retreat;
        }
    }

    /**
     * 60 is returned when there is no target, when values[26] is 0, or when the time is in [11,
     * 69). Otherwise the result is 0 if health is 0 and nothing is waiting, 15 if health is 4 or
     * less, and 30 otherwise.
     */
    private int calcAttackTimeout() {
        Unit target = getPrimaryTarget();
        if (target != null && game.state.values[26] != 0) {
            int att = game.getTime();
            int health = ArrayUtil.rate(target, false);
            if (att < 69 && att >= 11) {
                return 60;
            } else {
                return health == 0 && game.waiting.size == 0 ? 0 : (health <= 4 ? 15 : 30);
            }
        } else {
            return 60;
        }
    }

    /**
     * Gain above 50 counts half, so 80 counts as 65. A rallyPoint up to 1 adds 10 each, and beyond
     * that 5 each, so 3 adds 20. With fatigue 0 this gives (65 + 20 + 15) * 20 = 2000.
     */
    private int calcPower() {
        Person person = getType();
        int power = 0;
        if (person.gain < 50) {
            power += person.gain;
        } else {
            power += 50 + (person.gain - 50) / 2;
        }

        if (backupRoute != null) {
            if (backupRoute.rallyPoint <= 1) {
                power += backupRoute.rallyPoint * 10;
            } else {
                power += 10 + (backupRoute.rallyPoint - 1) * 5;
            }
        }

        power += 15;
        power += fatigue;
        power *= 20;
        return power;
    }

    private int evaluatePath(int sector, int fx, int fy, int depth) {
        return game.evaluate(sector, fx, fy, this, depth);
    }

    /**
     * Each full 10% of the cap above the cap earns one point, and the divisor is kept at 1 or
     * more. With cap 10, xp 40 gives 30 points. Above 15 that is halved to 22, and the loop below
     * then makes it 21.
     */
    private int gainExperience(int xp, boolean bonus) {
        Person person = getType();
        int cap = levelCaps[ArrayUtil.limit(person.tier, levelCaps.length - 1)];
        int gained;
        if (xp < cap) {
            gained = 0;
        } else {
            gained = (xp - cap) / ArrayUtil.atLeast(cap * 10 / 100, 1);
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

        // The bonus multiplies by 1.5 and adds 1 to 3. Even 0 points become at least 1.
        if (bonus) {
            gained = gained * 150 / 100 + (ArrayUtil.random(3) + 1);
        }

        if (gained > 0) {
            addCharge(gained);
        }

        // lastAction is cleared even when nothing was gained.
        lastAction = 0;
        return gained;
    }

    /**
     * A branch that only breaks keeps the default 26. Kinds not listed get 42.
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

    private Unit2 chooseTarget(GridPosition[][] nodes) {
        ObjectList all = game.map.objectGroups[3];
        ObjectList free = new ObjectList();
        int index = 0;

        while (true) {
            Unit2 candidate;
            if (index >= all.size) {
                if (free.size == 0) {
                    return null;
                }
                // The node search runs lazily, only once at least one free candidate exists.
                if (nodes == null) {
                    int[] cell = game.map.toGrid((int) posX, (int) posY);
                    nodes = game.map.searchAll(cell[0], cell[1]);
                }
                Tile[] tiles = game.reachableTiles(
                        ArrayUtil.toArray(free),
                        nodes, false);
                if (tiles.length == 0) {
                    return null;
                }

                // Score is path cost / 10 / 4, plus hitPoints, minus maxHp * 3 * speed bonus /
                // 100. Candidates with an occupant get Integer.MAX_VALUE so they sort last.
                int[] scores = new int[tiles.length];

                for (int t = 0; t < tiles.length; ++t) {
                    Tile tile = tiles[t];
                    candidate = tile.getUnit();
                    if (game.occupantOf(candidate) != null) {
                        scores[t] = 2147483647;
                    } else {
                        int score = game.nodeAt(nodes,
                                tile.gridX, tile.gridY, 0).cost / 10;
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

                // This is a bubble sort in ascending order: each pass moves the smallest remaining
                // score down to index. The loop ends when index reaches the last slot, so lower
                // scores are better.
                while (true) {
                    if (index >= scores.length - 1) {
                        // After the sort, an occupied sentinel at index 0 means every reachable
                        // candidate is taken.
                        if (scores[0] == 2147483647) {
                            return null;
                        }

                        // pick at random among tiles scoring within 3 of the best
                        ObjectList closest = new ObjectList();
                        closest.add(tiles[0]);
                        int bestScore = scores[0];

                        // Because the scores are sorted, the tiles within 3 of the lowest score
                        // form a prefix, and one of them is picked at random.
                        for (int t = 1; t < tiles.length; ++t) {
                            if (scores[t] - bestScore <= 3) {
                                closest.add(tiles[t]);
                            }
                        }

                        index = ArrayUtil.random(closest.size);
                        candidate = ((Tile) closest.items[index]).getUnit();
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
            // unitLists[1], this one included, holds it as backupRoute without flag 2.
            if (candidate.getTargetId() != -1) {
                for (int u = 0; u < game.unitLists[1].size; ++u) {
                    BattleUnit other = (BattleUnit) game.unitLists[1].items[u];
                    if (other.backupRoute == candidate && !other.hasFlag(2)) {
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
     * The position history restarts, so smoothing begins from the new point and not from the old
     * trail.
     */
    private void setPosition(float x, float y, int facingValue) {
        this.posX = x;
        this.posY = y;
        this.facing3 = facingValue;
        historyIndex = 0;
        historyCount = 0;
        smoothPosition();
    }

    private void moveAlongPath(int kind, int col, int row,
                               int dir, int waitArg, int fromX, int fromY) {
        Tile[][] world = game.map.tiles;
        if (waitArg == 0) {
            waitArg = -1;
        }

        releaseTile();

        GridPosition[][] nodes;
        // The last search flag is false only when the unit already stands on the target cell.
        if (fromX == col && fromY == row) {
            nodes = game.map.searchPath(fromX, fromY, col, row,
                    facing3, false);
        } else {
            nodes = game.map.searchPath(fromX, fromY, col, row,
                    facing3, true);
        }

        // The building is read from the requested cell before it is replaced by the entrance cell.
        Building type = world[row][col].getBuilding();
        Tile entrance = game.findEntrance(nodes, col, row);
        if (entrance != null) {
            col = entrance.gridX;
            row = entrance.gridY;
        }

        facing = 0;
        GridPosition nearest = game.nodeAt(nodes, col, row, -1);
        GridPosition approach;
        // Kind 13 approaches from the neighbour on the entrance side when that link exists and the
        // neighbour was reached (fromDir is not -1). Otherwise it uses the nearest node.
        if (type.kind == 13) {
            int side = entrance.getSide();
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

        // The checks run in order, so a horizontal neighbour overrides a vertical one: above gives
        // 0, below 2, left 3 and right 1.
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
            energy = kind;
            ammoCount = destination.getBuildingId();
            tileX = col;
            tileY = row;
            // The slot fields are set to -1 so other units' slot checks ignore this unit until it
            // acts.
            actionParam = -1;
            actionArg1 = -1;
            actionArg2 = -1;
            // When the unit is already at the cell and checkSlot is negative, it acts at once and
            // the move commands are skipped.
            if (fromX == col && fromY == row
                    && game.checkSlot(
                            col, row, mode,
                            kind) < 0) {
                clearCommands();
                actionParam = 0;
                setState(0);
                performAction();
            } else {
                queueWaitTurns(0);
                if (approach != null && approach.fromDir != -1) {
                    Tile next = world[approach.gridY][approach.gridX];
                    int[] point = next.getAnchor();
                    // On kind 3 tiles the point is nudged 10 pixels sideways and 5 up or down,
                    // depending on the destination's direction.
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
                        int localX = point[0] - next.pixelX;
                        int localY = point[1] - next.pixelY;
                        // isometric pixel offset to a 3x3 sub-cell
                        int cellX = ArrayUtil.clamp(
                                (localY * 30 / 15 + localX - 30)
                                        * 3 / 60,
                                0, 2);
                        int cellY = ArrayUtil.clamp(
                                (localY - localX * 15 / 30 + 15)
                                        * 3 / 30,
                                0, 2);
                        // The mask block for this tile is chosen by its size times 3. A zero there
                        // means the sub-cell is closed, so the point is moved into the sub-cell on
                        // the destination's side, shifted by the grid offset between the two tiles
                        // and clamped to 0..2.
                        if (mask[maskY + cellY][maskX + cellX] == 0) {
                            int shiftX = col - next.gridX;
                            int shiftY = row - next.gridY;
                            int fixedX = ArrayUtil.clamp(
                                    shiftX + cellX,
                                    0, 2);
                            int fixedY = ArrayUtil.clamp(
                                    shiftY + cellY, 0, 2);
                            // This is the inverse of the mapping above: x = pixelX + 30 + 10 * (fx
                            // - fy) and y = pixelY + 5 + 5 * (fx + fy). For fx = fy = 1 this gives
                            // (30, 15), the centre again.
                            point[0] = next.pixelX + 30 + fixedX * 10
                                    - fixedY * 10;
                            point[1] = next.pixelY + 5 + fixedX * 5
                                    + fixedY * 5;
                        }
                    }

                    if (type.category != 3) {
                        Tile dest = world[row][col];
                        int owner = dest.getDirection();
                        int[] slot = type.getSlot(owner, 0);
                        int[][] points = game.waypoints(
                                point[0], point[1],
                                dest.pixelX + slot[2],
                                dest.pixelY + slot[3]);

                        // The first waypoint that falls in the approach cell becomes the entry
                        // point, so the path enters through that neighbour.
                        for (int p = 0; p < points.length; ++p) {
                            int[] cell = game.map.toGrid(
                                    points[p][0], points[p][1]);
                            if (cell[0] == approach.gridX
                                    && cell[1] == approach.gridY) {
                                point = points[p];
                                break;
                            }
                        }
                    }

                    findPath(point[0], point[1], 0, dir, nodes, null);
                }

                // Command 12 goes last, after the path. A waitArg of 0 was mapped to -1 above.
                enqueueCommand(new int[] { 12, waitArg, 0 });
            }
        }
    }

    /**
     * The bend point is sent only if it differs from the start, and the end only if it differs
     * from the bend. A straight move sends a single step.
     */
    private void syncTrail(int fromX, int fromY, int toX, int toY, int option,
                           boolean flag) {
        int[] bend = game.bendPoint(fromX, fromY, toX, toY, flag);
        if (bend[0] != fromX || bend[1] != fromY) {
            sendMoveAction(bend[0], bend[1], option);
        }

        if (bend[0] != toX || bend[1] != toY) {
            sendMoveAction(toX, toY, option);
        }
    }

    /**
     * An exhausted lock clears aggroX to -1 before shouldSwitch is asked. Switching stores
     * lockTime as the new limit and restarts killCount.
     */
    private void updateTarget(int targetId, int lockTime, boolean flag) {
        if (buffer >= flagValue) {
            lockTurns = -1;
        }

        if (killCount >= hitCount2) {
            aggroX = -1;
        }

        if (game.shouldSwitch(targetId, aggroX)) {
            aggroX = targetId;
            hitCount2 = lockTime;
            killCount = 0;
            aggroY = 0;
        }

    }

}
