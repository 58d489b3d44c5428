package game.unit;

import app.core.GameState;
import app.data.Building;
import app.data.Person;
import app.data.Recipe;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ObjectList;

public final class BattleUnit {
    private static GameState game;
    /**
     * Scratch buffers shared by all units to avoid allocating on every planning pass.
     */
    private static ObjectList candidateBuffer = new ObjectList();
    private static int[] scoreBuffer = new int[0];
    public int energy;
    public int lockTimer;
    public int actionParam;
    public int baseY;
    public int aggroY;
    public int attack;
    public ObjectList entries;
    public Entity attackState;
    public Dish lastTarget;
    public int actionArg1;
    public int count;
    private int aggression;
    private int idleTicks;
    private boolean[] visitedBuildings;
    private int workTimer;
    private int stateTicks;
    private int attackCooldown;
    private int unlocked;
    private int armor;
    private int forcedSprite;
    public int bank;
    private int auxCount;
    public int mode;
    public float posX;
    public float posY;
    public int facing2;
    public int flags;
    public int depth;
    public int armor2;
    public int dataCount;
    public int extraCounter;
    public int evasion;
    public int comboTimer;
    public Unit2 handSprite;
    public Unit2 carriedCard;
    public Unit2 actor;
    public Unit2 backupRoute;
    public int hitCount;
    public int damageTaken;
    public int actionKind;
    public int kind;
    private int historyIndex = 0;
    private int historyCount = 0;
    private float[][] costMap = null;
    public int[][] pathTable;

    /**
     * Returns true when this pass handled the turn. It returns false only inside the active hours
     * without flag 32 and outside action kind 5.
     */
    private boolean planTurn() {
        Person type = getType();
        boolean doneYet;
        if (mode == 0) {
            doneYet = true;
        } else {
            int hour = game.getTimeOfDay();
            // Planning runs only for hours 11 to 70 inclusive and without flag 16. Otherwise the
            // unit relocates to the best site.
            if (!hasFlag(16) && hour >= 11 && 71 > hour) {
                if (hasFlag(32)) {
                    if (backupRoute == null) {
                        relocate2();
                    } else {
                        actor = backupRoute;
                        queueAttack(0, backupRoute.tile.col, backupRoute.tile.row);
                    }
                    doneYet = true;
                } else if (actionKind == 5) {
                    if (attackState != null && attackState.state == 2 && attackState.hasFlag(2)) {
                        Recipe kitchen = game.regionRecipes[attackState.data.regionId];
                        if (kitchen.hasFlag(2)) {
                            enqueueSeven(10);
                            enqueueCommand(new int[]{34, 0});
                        } else if (kitchen.rankCode == 4) {
                            enqueueSeven(10);
                            enqueueCommand(new int[]{35, 0});
                        } else if (kitchen.rankCode == 3) {
                            enqueueSeven(10);
                            enqueueCommand(new int[]{33, 0});
                        }
                        attackCooldown += 100;
                        doneYet = true;
                    } else {
                        // Cooldown is only raised by 100 per pass on the branch above. It
                        // therefore takes six such passes before another target search, and the
                        // counter then restarts from 0.
                        if (attackCooldown >= 600) {
                            attackCooldown = 0;
                            Tile enemyTile = chooseTarget(false);
                            boolean acted;
                            if (enemyTile != null) {
                                flags |= 0x20;
                                enqueueSeven(5);
                                byte col = enemyTile.col;
                                byte row = enemyTile.row;
                                // Map tiles are indexed [row][col]. The result of tryAcquire
                                // travels with the command as its fourth value.
                                enqueueCommand(new int[]{50, col, row, game.map.tiles[row][col].tryAcquire()});
                                enqueueSeven(10);
                                enqueueQuint(0, enemyTile.col, enemyTile.row, 0, -1);
                                Building opp = enemyTile.getBuilding();
                                // Marks the first matching building as visited. A tile with no
                                // building in the list marks nothing.
                                for (int n = 0; n < game.buildings.length; n++) {
                                    if (opp == game.buildings[n]) {
                                        visitedBuildings[n] = true;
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
                        if (attackState == null) {
                            idleTicks++;
                            if (unlocked == 0) {
                                workTimer = 0;
                                queueGuard();
                                return true;
                            }
                            // Health buckets: below 30 gives 0, 30 to 69 gives 1, and 70 or more
                            // gives 2.
                            int hpRatio = getHealthPercent();
                            int mood;
                            if (hpRatio < 30) {
                                mood = 0;
                            } else if (hpRatio < 70) {
                                mood = 1;
                            } else {
                                mood = 2;
                            }
                            if (mood != workTimer) {
                                enqueueCommand(new int[]{42, mood});
                                // Moving to a healthier mood also queues a guard. Dropping to a
                                // lower mood only sends the mood command.
                                if (mood > workTimer) {
                                    queueGuard();
                                }
                                return true;
                            }
                            // Aggression as a percentage of power. Power is floored at 1 to avoid
                            // dividing by zero. For example, aggression 50 and power 40 give 125.
                            int difficulty = aggression * 100 / GameState.max(calcPower(), 1);
                            boolean cookOK = !(game.stats.counters[1] == 0 && game.stats.counters[2] == 3);
                            if (65 < game.getTimeOfDay()) {
                                cookOK = false;
                            }
                            // Cooking is tried on the first idle tick, then at idle ticks 80, 140,
                            // 200 and every 60 after that.
                            if (cookOK && (idleTicks == 1 || idleTicks >= 80 && (idleTicks - 80) % 60 == 0)) {
                                // For example, a total of 10 and a tally count of 1 give (10 - 4 -
                                // 1) * 2 = 10, kept within 1 to 20 before the idle bonus is added.
                                int cookRate = GameState.clamp((GameState.getTotal() - game.tally.count * 4 - 1) * 2, 1, 20);
                                if (idleTicks >= 300) {
                                    cookRate += 10;
                                } else if (idleTicks >= 200) {
                                    cookRate += 5;
                                } else if (idleTicks >= 100) {
                                    cookRate += 2;
                                }
                                if (GameState.randomInt(100) < cookRate) {
                                    ObjectList opts = new ObjectList();
                                    for (int i = 0; i < game.dishLists.length; i++) {
                                        ObjectList ll = game.dishLists[i];
                                        for (int c = 0; c < ll.size; c++) {
                                            Dish dd = (Dish) ll.items[c];
                                            if (dd.getBonusScore() <= depth) {
                                                opts.add(dd);
                                            }
                                        }
                                    }
                                    int[] eloPts = new int[opts.size];
                                    for (int i2 = 0; i2 < eloPts.length; i2++) {
                                        Dish dish = (Dish) opts.items[i2];
                                        eloPts[i2] = dish.positiveCount * 100;
                                        if (difficulty >= 80 && dish.regionId == 4) {
                                            eloPts[i2] *= 2;
                                        }
                                        eloPts[i2] = dish.resolveTypeFor(type) / 100;
                                    }
                                    // sort descending by score, keeping the dish list in step
                                    for (int i2 = 0; i2 < eloPts.length - 1; i2++) {
                                        for (int c = eloPts.length - 1; c > i2; c--) {
                                            // The swap is strict, so equal scores keep their
                                            // original order.
                                            if (eloPts[c - 1] < eloPts[c]) {
                                                int tmp = eloPts[c];
                                                eloPts[c] = eloPts[c - 1];
                                                eloPts[c - 1] = tmp;
                                                Object oTmp = opts.items[c];
                                                opts.items[c] = opts.items[c - 1];
                                                opts.items[c - 1] = oTmp;
                                            }
                                        }
                                    }
                                    if (opts.size > 0) {
                                        // Picks at random among the top three scores, or fewer
                                        // when fewer dishes qualify.
                                        int r = GameState.randomInt(GameState.min(3, opts.size));
                                        queueDelay(20, 20);
                                        enqueueSeven(30);
                                        lastTarget = (Dish) opts.items[r];
                                        enqueueCommand(new int[]{25, 0, 0, -1});
                                        return true;
                                    }
                                }
                            }
                            boolean shouldBudget = difficulty >= 100;
                            boolean lowDepth = false;
                            if (depth < game.thresholdA) {
                                shouldBudget = true;
                                lowDepth = true;
                            }
                            if (!shouldBudget) {
                                int worldTime = game.getDayCounter();
                                // Budgeting is forced late in the day only at workTimer 2. With
                                // difficulty 50 the cutoff is (4260 - 120) * 60 = 248400 on the
                                // day counter. Higher difficulty moves it earlier.
                                if (workTimer == 2 && (4260 - difficulty * 240 / 100) * 60 <= worldTime) {
                                    shouldBudget = true;
                                }
                                if (shouldBudget) {
                                    enqueueSeven(GameState.randomInt(40) + 10);
                                }
                            }
                            if (lowDepth && depth < game.thresholdB) {
                                // The attack search runs on the first idle tick and then every
                                // 10th one, and only while layer 65 has units and difficulty is
                                // below 80.
                                if ((idleTicks <= 1 || idleTicks % 10 == 0) && game.map.layers[65].size > 0 && difficulty < 80) {
                                    int[] myCr = game.map.toCell((int) posX, (int) posY);
                                    GridPosition[][] grid = game.map.neighborhood(myCr[0], myCr[1]);
                                    ObjectList targets = new ObjectList();
                                    for (int j = 0; j < game.map.layers[65].size; j++) {
                                        Unit2 cmbt = (Unit2) game.map.layers[65].items[j];
                                        Tile bestTile = cmbt.tile;
                                        Tile neigh = game.findTileNear(grid, bestTile.col, bestTile.row);
                                        if (neigh == null) {
                                            neigh = cmbt.tile;
                                        }
                                        int baseScore = 0;
                                        int dist = game.distanceAt(neigh.col, neigh.row, 1);
                                        GridPosition gp = game.findCell(grid, neigh.col, neigh.row, 0);
                                        if (gp != null) {
                                            baseScore = gp.distance / 10;
                                        }
                                        int clampedDist = GameState.max(dist, 0);
                                        // min(baseScore, 30) * 30 / 30 is simply the capped base
                                        // score. Distance is weighted by 1000, so it dominates.
                                        // For example, dist 2 and base 45 give 30 + 2000 = 2030.
                                        // Negative distances count as 0.
                                        int score = GameState.min(baseScore, 30) * 30 / 30 + clampedDist * 1000;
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
                                        // The current tile is released and queued commands are
                                        // cleared before the attack is queued.
                                        releaseTile();
                                        clearCommands();
                                        actor = best.getUnit();
                                        queueAttack(0, best.col, best.row);
                                        return true;
                                    }
                                }
                                // Counts eligible entries across this queue and the next two
                                // reached through findNeighbor(false), three queues in all.
                                Unit cc = backupRoute.queue;
                                int available = 0;
                                for (int l = 0; l < 3; l++) {
                                    for (int k = 0; k < cc.children.size; k++) {
                                        if (((Entity) cc.children.items[k]).data.getBonusScore() <= depth) {
                                            available++;
                                        }
                                    }
                                    cc = cc.findNeighbor(false);
                                }
                                // An empty selection only forces budgeting once the unit has idled
                                // past 60 ticks.
                                if (available == 0 && idleTicks > 60) {
                                    shouldBudget = true;
                                    lowDepth = true;
                                }
                            }
                            // Idling past 350 ticks forces a budget run even when nothing else
                            // asked for one.
                            if (shouldBudget || idleTicks > 350) {
                                enqueueSeven(20);
                                if (lowDepth) {
                                    if (GameState.randomInt(2) == 0) {
                                        queueDelay(24, 20);
                                    } else {
                                        queueDelay(55, 20);
                                    }
                                } else {
                                    // Option 54 is only possible at workTimer 2.
                                    int newKind = GameState.randomInt(workTimer == 2 ? 3 : 2);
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
                                // Each low-depth budget run counts toward unlock 193, which is
                                // granted from the 8th run on once isDone(64) holds.
                                if (lowDepth && !game.hasUnlock(193)) {
                                    game.stats.counters[56]++;
                                    if (game.stats.counters[56] >= 8 && game.isDone(64)) {
                                        game.unlock(193);
                                    }
                                }
                                return true;
                            }
                            // Only the first queue is filtered by kind against half its frame
                            // count. The two neighbour queues accept any kind.
                            int halfCellsAsDist = actor.queue.getFrameCount() / 2;
                            // Shared static list reused between calls. Only size is reset, so
                            // entries past size are leftovers and must not be read. Planning is
                            // therefore not reentrant across units.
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
                                // The buffer only grows and is shared by every unit. Zeroing the
                                // whole array keeps stale slots beyond candidates.size at 0, so
                                // the pts[bestIndex] > 0 check below stops them from being picked.
                                if (scoreBuffer.length < candidates.size) {
                                    scoreBuffer = new int[candidates.size];
                                }
                                int[] pts = scoreBuffer;
                                GameState.fill(pts, 0);
                                for (int i4 = 0; i4 < candidates.size; i4++) {
                                    Entity ee = (Entity) candidates.items[i4];
                                    Dish data = ee.data;
                                    if (depth >= data.getBonusScore()) {
                                        int elo = ee.data.getLevelFor(type);
                                        if (elo != 0) {
                                            int power = ee.data.resolveTypeFor(type);
                                            int levelScore = 0;
                                            // Lower elo means a longer wait. An elo above 6 leaves
                                            // levelScore at 0, so that entry needs no idle time.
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
                                            if (workTimer == 0) {
                                                levelScore2 = levelScore2 * 50 / 100;
                                            } else if (workTimer == 1) {
                                                levelScore2 = levelScore2 * 100 / 100;
                                            } else if (workTimer == 2) {
                                                levelScore2 = levelScore2 * 150 / 100;
                                            }
                                            if (idleTicks >= levelScore2) {
                                                pts[i4] = power;
                                                // Earlier candidates get a larger tie-break bonus
                                                // (size - index). The floor of 1 keeps every
                                                // eligible entry above the zero of ineligible ones,
                                                // even when power is zero or negative.
                                                pts[i4] = GameState.max(pts[i4] + (candidates.size - i4), 1);
                                            }
                                        }
                                    }
                                }
                                int bestIndex = GameState.indexOfMax(pts);
                                if (bestIndex != -1 && pts[bestIndex] > 0) {
                                    attackState = (Entity) candidates.items[bestIndex];
                                    // Among candidates sharing the chosen dish, the earliest
                                    // eligible one wins, so units settle on the nearest queue
                                    // first.
                                    for (int c = 0; c < bestIndex; c++) {
                                        Entity sibling = (Entity) candidates.items[c];
                                        if (attackState.data == sibling.data && pts[c] > 0) {
                                            attackState = sibling;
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
        // An average more than 6 away horizontally or 3 away vertically is discarded in favour of
        // the current position, so jumps are not smeared.
        if (deltaX < -6.0F || 6.0F < deltaX) {
            realStartX = posX;
        }
        float deltaY = realStartY - posY;
        if (deltaY < -3.0F || 3.0F < deltaY) {
            realStartY = posY;
        }
        // Rounds half away from zero on top of the truncating cast. For example, 3.5 becomes 4 and
        // -2.5 becomes -3.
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
        // This tests the kind being left, not the new one, which is why actionKind is assigned
        // only at the end.
        if (this.actionKind == 5) {
            attackState = null;
            idleTicks = 0;
        }
        if (state == 5 && !hasFlag(1)) {
            flags |= 1;
        }
        if (state == 5 && hasFlag(32)) {
            flags = BitUtil.clear(flags, 32);
        }
        if (state == 5 && !game.hasUnlock(170)) {
            // On the first entry into state 5 only, the current bank value is recorded before
            // unlock 170 marks it done.
            game.stats.counters[9] = bank;
            try {
                // Any exception from unlock is discarded, so the state change still completes.
                game.unlock(170);
            } catch (Exception e) {
            }
        }
        // Assigned last so that every check above still sees the previous kind.
        this.actionKind = state;
    }
}
