package game.unit;

import app.data.Person;
import game.core.ArrayUtil;

/**
 * Each unit runs a queue of int[] commands held in animation. Word 0 is the opcode. Later words
 * are arguments, and several opcodes also write their frame counters back into those words.
 * Because the array stays at the head of the queue until the opcode removes it, a count survives
 * from one call to the next.
 */
public final class BattleUnit {
    private static ArrayUtil game;
    /**
     * One buffer is shared by every unit. It only ever grows and is cleared with fill before each
     * use, so only its first seats.length entries mean anything.
     */
    private static boolean[] scratchFlags = new boolean[0];

    public int flagValue;
    public ralrarex.android.util.ObjectList animation;
    public int energy;
    public int tileX, tileY;
    public int facing;
    public int actionParam;
    public int actionArg1;
    public int actionArg2;
    public int frameIndex;
    public ralrarex.android.util.ObjectList handoverItems;
    public Entity attackState;

    public Dish attackTarget;

    public Dish focusTarget;
    public Dish eastNeighbor;
    public Dish target;
    public int extraCounter;
    public int hitCount;
    private int hitCount2;
    private int missCount;
    private int animSpeed;
    private int attackPower;
    private int aggression;
    private int fatigue;
    private int idleTicks;
    private boolean criticalHit;
    private int idleCounter;
    private int[] lastTileInfo;
    private int animFrame;
    private int phase2;
    private int shotCount;
    private int forcedSprite;
    private int busyFlag;
    private int ammoCount;
    public int bank;
    private int bmCount;
    public int mode;
    public float posX, posY;
    public int facing2;
    public int facing3;
    public int flags;
    public int depth;
    public int armor2;
    public int kind;
    public int attack;
    public int evasion;
    public int comboTimer;
    public Facility carriedCard;
    public Facility handSprite;
    public Facility actor;
    public Facility backupRoute;
    public boolean done;
    public int damageTaken;
    public int count;
    public int actionKind;
    public int aggroX;
    public int aggroY;
    private float[][] costMap = null;
    public int[][] pathTable;

    // Works through the queued commands; a command that is done is removed and the next one runs,
    // a command that has to wait for later frames leaves the loop.
    private boolean runScript() {
        Tile[][] tiles = game.map.tiles;
        // False comes back only from op 6, from op 8 while repeats remain, and from op 40 while
        // the seat has no target. An empty queue returns true.
        while (animation.size > 0) {
            // busyFlag is 1 only while a single command runs. The finally block sets it to -1
            // after every pass, including passes that continue.
            busyFlag = 1;
            try {
                int[] cmd = getCommand();
                int op = cmd[0];

                switch (op) {
                    case 0:
                        if (!steerToward((float) cmd[1], (float) cmd[2], (float) cmd[3])) return true;
                        animation.removeAt(0);
                        continue;
                    case 1: {
                        boolean rev = cmd[4] == 1;
                        // cmd[4] of -1 takes the direction from facing3, reversing for 1 or 3.
                        // Otherwise 1 reverses and any other value does not.
                        if (cmd[4] == -1) rev = facing3 == 3 || facing3 == 1;
                        syncTrail((int) posX, (int) posY, cmd[1], cmd[2], cmd[3], rev);
                        animation.removeAt(0);
                        continue;
                    }
                    case 2:
                        findPathSimple(cmd[1], cmd[2], cmd[3], false, cmd[4]);
                        animation.removeAt(0);
                        continue;
                    case 4:
                        if (cmd[2] > 0) {
                            --cmd[2];
                            return true;
                        }
                        // Turning to the opposite side goes through a side step: 0 or 2 turns to
                        // 1, and 1 or 3 turns to 2. It then holds one call through cmd[2]. For
                        // example, facing 0 toward 2 becomes 1, waits one call, then becomes 2.
                        if (Math.abs(facing3 - cmd[1]) == 2) {
                            if (facing3 == 0 || facing3 == 2) facing3 = 1;
                            else facing3 = 2;
                            cmd[2] = 1;
                            return true;
                        }
                        facing3 = cmd[1];
                        animation.removeAt(0);
                        continue;
                    case 5:
                        if (cmd[2] == 1) setState(cmd[1]);
                        else actionKind = cmd[1];
                        if (animation.size > 0) animation.removeAt(0);
                        continue;
                    case 6:
                        return false;
                    case 7:
                        if (cmd[2] == 1) animFrame = 0;
                        // For example, cmd[1] 3 holds two calls and ends on the third. A value of
                        // 1 or less ends on the first call. cmd[2] == 1 keeps animFrame at 0 while
                        // waiting.
                        --cmd[1];
                        if (cmd[1] <= 0) {
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    case 8:
                        forcedSprite = cmd[1];
                        // The advanced frame is written back to cmd[2] so the next repeat
                        // continues from it. For example, cmd[3] 2 returns false once and then
                        // finishes.
                        cmd[2] = animFrame = cmd[2] + 1;
                        --cmd[3];
                        if (cmd[3] > 0) return false;
                        animation.removeAt(0);
                        continue;
                    case 9:
                        queueTimedEffect(cmd[1], cmd[2], cmd[3]);
                        animation.removeAt(0);
                        continue;

                    case 10:
                        animation.removeAt(0);
                        continue;
                    case 11:
                        animation.removeAt(0);
                        continue;
                    case 12: {
                        Tile tile = tiles[tileY][tileX];
                        // The unit's tile must still be of kind ammoCount. Anything else ends the
                        // command with reset().
                        if (tile == null || tile.getKind() != ammoCount) {
                            reset();
                            return true;
                        }

                        if (tile.getKind() == 65 || tile.hasAttribute(512)) {
                            int hour = game.getHour();
                            // Kind 65 or attribute 512 only works for hours in [11, 71). From hour
                            // 70 there is also a reset on any call where random(50) returns 0.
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
                        // An actionParam of -1 means no place has been assigned yet. The place
                        // comes from evaluatePath plus one, so a result of 0 gives actionParam 1.
                        // actionParam 0 is the front position, and anything above 0 is a place
                        // further back in line.
                        if (actionParam == -1) {
                            actionParam = evaluatePath(tileX, tileY, mode, energy) + 1;
                            if (tile.getKind() == 65) {
                                Facility facility = tiles[tileY][tileX].getFacility();
                                boolean shared = false;
                                for (int index = 0; index < game.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) game.unitLists[1].items[index];
                                    if (unit != this && unit.energy != -1) {
                                        Facility otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                        if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                                && unit.actionArg1 != -1) {
                                            shared = true;
                                            break;
                                        }
                                    }
                                }
                                // When another seated unit (actionArg1 != -1) already uses this
                                // kind-65 facility or tile, the nearest unoccupied kind-65 tile is
                                // looked for instead.
                                if (shared) {
                                    int[] grid = game.map.toGrid((int) posX, (int) posY);
                                    GridPosition[][] pathMap = null;
                                    Tile nearest = null;
                                    int nearestCost = Integer.MAX_VALUE;

                                    for (int j = 0; j < game.map.facilityLists[65].size; ++j) {
                                        Tile candidate = ((Facility) game.map.facilityLists[65].items[j]).tile;
                                        if (game.countUnitsAt(candidate.gridX, candidate.gridY, 1, energy) <= 0) {
                                            // The path map is built lazily, once, when the first
                                            // free candidate needs it.
                                            if (pathMap == null) {
                                                pathMap = game.map.buildPathMap(grid[0], grid[1], 8, null);
                                            }
                                            Tile reachable = game.findTile(pathMap, candidate.gridX, candidate.gridY);
                                            if (reachable != null && reachable != tile) {
                                                GridPosition node = game.findNode(pathMap, reachable.gridX, reachable.gridY, 0);
                                                if (node != null) {
                                                    // Cost is the node distance divided by 10.
                                                    // Candidates are compared by this value, and the
                                                    // first one found wins a tie.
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
                                        moveTo(0, nearest.gridX, nearest.gridY);
                                        return true;
                                    }
                                }
                            }

                            int[] slot = game.getSlotPosition(tileX, tileY, facing, actionParam, this, energy);
                            int dx = slot[0] - (int) posX;
                            int dy = slot[1] - (int) posY;
                            // This is true unless actionParam is 0 and the slot is within 10 px,
                            // since 100 is 10 squared.
                            if (actionParam != 0 || actionParam == 0 && 100 < dx * dx + dy * dy) {
                                int[] reached = findPathSimple(slot[0], slot[1], 0, false, 0);
                                if (reached[0] != slot[0] || reached[1] != slot[1]) {
                                    queueMove(slot);
                                }

                                // The same array is appended again and the head entry is removed.
                                // The command re-runs after anything queued ahead of it, with
                                // actionParam already set.
                                enqueueCommand(cmd);
                                animation.removeAt(0);
                                continue;
                            }
                            arrived = true;
                        } else {
                            arrived = false;
                        }

                        int[] slot = game.getSlotPosition(tileX, tileY, facing, actionParam, this, energy);
                        boolean inPlace = false;
                        if (!arrived) {
                            inPlace = steerToward(slot[0], slot[1], 0.0F);
                        }
                        // Until steering reaches the slot, the command waits here.
                        if (!inPlace && !arrived) return true;

                        // The unit faces away from facing, so 1 gives 3. slot[2] overrides this
                        // unless it is -1.
                        facing3 = (facing + 2) % 4;
                        if (slot[2] != -1) {
                            facing3 = slot[2];
                        }

                        animFrame = 0;
                        // A command that arrives with only two words is widened to three so cmd[2]
                        // can act as a retry countdown. The widened array replaces
                        // animation.items[0], which assumes the running command is the head item.
                        // After each countdown the next wait is random(20) + 5 frames.
                        if (2 < cmd.length) {
                            --cmd[2];
                            if (cmd[2] > 0) return true;

                            cmd[2] = ArrayUtil.random(20) + 5;
                        } else {
                            int[] extended = new int[cmd.length + 1];
                            System.arraycopy(cmd, 0, extended, 0, cmd.length);
                            animation.items[0] = extended;
                            cmd = extended;
                        }

                        if (actionParam <= 0) {
                            Facility facility = tiles[tileY][tileX].getFacility();
                            // Kind 13 acts only when no other unit of the same energy is seated at
                            // this facility or tile.
                            if (tile.getKind() == 13) {
                                boolean free = true;
                                for (int index = 0; index < game.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) game.unitLists[1].items[index];
                                    if (unit != this && unit.energy == energy && tiles[unit.tileY][unit.tileX] != null) {
                                        Facility otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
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
                                // The seat count comes from getFrames(0). A facility-less tile
                                // counts as one free seat.
                                if (scratchFlags.length < seats.length) scratchFlags = new boolean[seats.length];

                                boolean[] taken = scratchFlags;

                                ArrayUtil.fill(taken, false);

                                for (int index = 0; index < game.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) game.unitLists[1].items[index];
                                    if (unit != this && unit.energy != -1 && tiles[unit.tileY][unit.tileX] != null) {
                                        Facility otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                        if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                                && unit.actionArg1 != -1) {
                                            // actionArg1 of a seated unit must be a valid seat
                                            // index of this facility.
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

                        Facility facility = tiles[tileY][tileX].getFacility();
                        int newParam = actionParam - 1;

                        for (int index = 0; index < game.unitLists[1].size; ++index) {
                            BattleUnit unit = (BattleUnit) game.unitLists[1].items[index];
                            if (unit != this && unit.energy != -1 && unit.actionArg1 == -1 && (facility.type.category != 13 || energy == unit.energy)) {
                                Facility otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                // The range test reduces to unit.actionParam == actionParam - 1,
                                // meaning another waiting unit already holds the place just ahead.
                                // Only units with actionArg1 == -1 count, which excludes those
                                // already seated. For category 13 only units with the same energy
                                // count.
                                if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                        && unit.actionParam <= actionParam - 1 && actionParam - 1 < unit.actionParam + 1) {
                                    newParam = -1;
                                    break;
                                }
                            }
                        }

                        // When the place ahead is free, this unit steps forward and every unit
                        // behind it moves up one. For example, holding place 3 with nobody at 2,
                        // this unit takes 2 and the unit at 4 drops to 3. The steering branch
                        // moves it to the new slot on the next call.
                        if (newParam != -1) {
                            for (int index = 0; index < game.unitLists[1].size; ++index) {
                                BattleUnit unit = (BattleUnit) game.unitLists[1].items[index];
                                if (unit != this && unit.energy != -1 && unit.actionArg1 == -1 && (facility.type.category != 13 || energy == unit.energy)) {
                                    Facility otherFacility = tiles[unit.tileY][unit.tileX].getFacility();
                                    if ((facility != null && facility == otherFacility || unit.tileX == tileX && unit.tileY == tileY)
                                            && unit.actionParam > actionParam) {
                                        unit.actionParam--;
                                    }
                                }
                            }

                            actionParam = newParam;
                            return true;
                        }

                        // A value of -1 disables the limit. The count only drops on calls where
                        // the retry countdown has run out and the place ahead is taken, so it
                        // measures retries, not frames.
                        if (cmd[1] != -1) {
                            // watchdog: decrement timer and reset if exhausted
                            if (--cmd[1] <= 0) reset();
                        }

                        return true;
                    }

                    case 13:
                        leave();
                        continue;
                    case 14: {
                        Person person = getType();
                        person.setState(cmd[1]);
                        game.log("SCR_CHARA_STATE:" + person.title + "," + cmd[1]);
                        animation.removeAt(0);
                        continue;
                    }

                    case 15:
                        game.postEvent(cmd[1], game.save.strings[0] + "\t" + getType().title, null);
                        animation.removeAt(0);
                        continue;
                    case 16:
                        flags = cmd[1];
                        animation.removeAt(0);
                        continue;
                    case 17:
                        flags = ralrarex.android.util.BitUtil.addBits(flags, cmd[1]);
                        animation.removeAt(0);
                        continue;
                    case 18:
                        flags = ralrarex.android.util.BitUtil.removeBits(flags, cmd[1]);
                        animation.removeAt(0);
                        continue;
                    case 19:
                        releaseTile();
                        animation.removeAt(0);
                        continue;
                    case 20:
                        releaseTile();
                        setState(0);
                        animation.removeAt(0);
                        continue;
                    case 21: {
                        // The bank is written to save.values[9] before the script runs. The script
                        // arguments are the command words after the opcode.
                        game.save.values[9] = bank;
                        int[] args = new int[cmd.length - 1];
                        System.arraycopy(cmd, 1, args, 0, args.length);
                        game.executeScript(args, false, null, null);
                        animation.removeAt(0);
                        continue;
                    }
                    case 22:
                        if (!planTurn()) leave();
                        // The head is looked at again after planTurn and leave, and removed only
                        // if it is still an op-22 command.
                        if (animation.size > 0 && ((int[]) animation.items[0])[0] == op) animation.removeAt(0);
                        continue;
                    case 23:
                        if (tickAction(cmd)) {
                            if (actor != null && actor.type.grade == 0 && ArrayUtil.random(5) == 0) {
                                queueTimedEffect(36, 20, 20);
                            }

                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    case 24:
                        setRouteFrame(cmd[1]);
                        animation.removeAt(0);
                        continue;
                    case 25: {
                        // cmd[1] counts frames, cmd[2] flags whether a waitList entry was added,
                        // and cmd[3] tracks the pickup. In cmd[3], -1 means searching, 0 means
                        // found, and 1 or more is the pickup countdown. Without a backupRoute the
                        // command ends at once and nothing is registered.
                        if (cmd[2] == 0) {
                            if (backupRoute == null) {
                                animation.removeAt(0);
                                continue;
                            }

                            Object[] entry = new Object[3];
                            entry[0] = this;
                            game.waitList.add(entry);
                            cmd[2] = 1;
                        }
                        ++cmd[1];
                        // The first check lands on frame 400, since 300 % 200 is not 0. Later
                        // checks come at 600, 800, 1000 and 1200.
                        if (target != null && cmd[1] >= 300 && cmd[1] % 200 == 0) {
                            Object[] entry = null;

                            for (int j = 0; j < game.waitList.size; ++j) {
                                Object[] candidate = (Object[]) game.waitList.items[j];
                                if (candidate[0] == this) {
                                    entry = candidate;
                                    break;
                                }
                            }

                            Entity waiting = (Entity) entry[2];
                            int hour = game.getHour();
                            if (entry != null && hour < 11 || 71 <= hour) {
                                game.waitList.remove(entry);
                                entry = null;
                            }

                            // From frame 1200 the entry is dropped regardless, so the give-up
                            // branch below always runs at that check.
                            if (entry != null && cmd[1] >= 1200) {
                                game.waitList.remove(entry);
                                entry = null;
                            }

                            // Having neither entry[1] nor entry[2] set also counts as giving up.
                            // Every give-up adds one to save.values[83], and unlock 106 follows
                            // once that reaches 3.
                            if (entry == null || entry[2] == null && entry[1] == null) {
                                ++game.save.values[83];
                                if (game.save.values[83] >= 3 && !game.isUnlocked(106)) {
                                    game.unlock(106);
                                }

                                addCharge(-10);
                                if (waiting != null) {
                                    waiting.registration = null;
                                }

                                showBalloon(21, 20);
                                pushState(30);
                                animation.removeAt(0);
                                continue;
                            }
                        }

                        // Three lanes are scanned, starting at actor.queue and moving backward,
                        // for an untouched item (state 0) registered to this unit. The inner loop
                        // stops as soon as attackState is set.
                        if (cmd[3] == -1) {
                            Building lane = actor.queue;
                            for (int pass = 0; pass < 3; ++pass) {
                                for (int j = 0; j < lane.children.size && attackState == null; ++j) {
                                    Entity candidate = (Entity) lane.children.items[j];
                                    if (candidate.state == 0 && candidate.registration == this) {
                                        attackState = candidate;
                                        cmd[3] = 0;
                                        break;
                                    }
                                }

                                lane = lane.findBackward();
                            }
                        }

                        if (cmd[3] == 0) {
                            // If the item has been registered to someone else, the search starts
                            // over.
                            if (attackState.registration != this) {
                                attackState = null;
                                cmd[3] = -1;
                            }

                            if (attackState != null && attackState.tile == actor.queue) {
                                int half = actor.queue.getFrameCount() / 2;
                                if (attackState.kind >= half) {
                                    attackState.state = 1;
                                    attackState.tile = null;
                                    actor.queue.children.remove(attackState);
                                    cmd[3] = 1;
                                    target = null;

                                    // The list is walked backward so that removeAt(j) does not
                                    // skip the entry that shifts into place j.
                                    for (int j = game.waitList.size - 1; j >= 0; --j) {
                                        if (((Object[]) game.waitList.items[j])[0] == this) {
                                            game.waitList.removeAt(j);
                                        }
                                    }
                                }
                            }
                        }

                        // Pickup sets cmd[3] to 1. Five calls later, at 6, the dish counters are
                        // updated once and the command finishes.
                        if (cmd[3] > 0) {
                            ++cmd[3];
                            if (cmd[3] == 6) {
                                Dish dish = attackState.data;
                                dish.container[0]++;
                                dish.container[2]++;
                                newAttackOrder(dish);
                                onKilled(dish, false);
                            }

                            if (cmd[3] >= 6) {
                                attackState.state = 2;
                                animation.removeAt(0);
                                continue;
                            }
                        }
                        return true;
                    }
                    case 26:
                        if (actor != null) {
                            actor.slots[cmd[1]][cmd[2]] = cmd[3];
                        }

                        animation.removeAt(0);
                        continue;
                    case 27:
                        if (actor == null) {
                            reset();
                            return true;
                        }

                        actionArg2 = cmd[1];
                        // The place in line is the slot index plus one, so 0 is never the result
                        // of a successful lookup.
                        actionParam = game.getSlotIndex(actor, actionArg2, this, energy) + 1;
                        sendPathAction(game.getSlotPoint(actor, actionArg2, actionParam, this), 0, 0);
                        warp(actionArg2);
                        animation.removeAt(0);
                        continue;
                    case 28: {
                        if (actor == null) {
                            reset();
                            return true;
                        }
                        int[] frameInfo = actor.getFrameInfo(actionArg2);
                        int[] point = game.getSlotPoint(actor, actionArg2, actionParam, this);
                        if (steerToward(point[0], point[1], 0.0F)) {
                            // At the point the unit first faces opposite frameInfo[9]. At the
                            // front of the line it takes frameInfo[4] instead and the command
                            // ends.
                            facing3 = (frameInfo[9] + 2) % 4;
                            animFrame = 0;
                            if (actionParam <= 0) {
                                facing3 = frameInfo[4];
                                if (animation.size > 0) animation.removeAt(0);
                                continue;
                            }

                            // This is the same stepping-forward rule as op 12, but it matches on
                            // actor and actionArg2 with an exact place, and it does not filter on
                            // seated units.
                            int newParam = actionParam - 1;

                            for (int index = 0; index < game.unitLists[1].size; ++index) {
                                BattleUnit unit = (BattleUnit) game.unitLists[1].items[index];
                                if (unit != this && unit.actor == actor && unit.actionArg2 == actionArg2 && unit.actionParam == actionParam - 1) {
                                    newParam = -1;
                                    break;
                                }
                            }

                            if (newParam != -1) {
                                for (int index = 0; index < game.unitLists[1].size; ++index) {
                                    BattleUnit unit = (BattleUnit) game.unitLists[1].items[index];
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
                        armor2 = cmd[1];
                        animation.removeAt(0);
                        continue;

                    case 30:
                        if (cmd[6] == -1) {
                            moveAlong(cmd[1], cmd[2], cmd[3], cmd[4], cmd[5]);
                        } else {
                            queueRoute(cmd[1], cmd[2], cmd[3], cmd[4], cmd[5], cmd[6], cmd[7]);
                        }
                        animation.removeAt(0);
                        continue;
                    case 31:
                        if (attackState != null) {
                            if (cmd[1] == 0) {
                                if (actor != null
                                        && actor.queue != null
                                        && attackState.state == 1) {
                                    Building lane = actor.queue;
                                    Entity found = null;
                                    search:
                                    for (int pass = 0; pass < 2; ++pass) {
                                        // The search starts one lane behind actor.queue and covers
                                        // two lanes. It never looks at actor.queue itself.
                                        lane = lane.findBackward();

                                        for (int j = 0; j < lane.children.size; ++j) {
                                            Entity candidate = (Entity) lane.children.items[j];
                                            if (candidate.state == 0 && candidate.data == attackState.data) {
                                                found = candidate;
                                                break search;
                                            }
                                        }
                                    }

                                    attackState = found;
                                    if (attackState == null) {
                                        // continue re-runs this same command with attackState now
                                        // null. That run then leaves through the pushState(20)
                                        // exit further down.
                                        continue;
                                    }
                                }

                                if (actor == null
                                        || actor.queue == null
                                        || attackState.state != 0) {
                                    attackState = null;
                                }

                                if (attackState != null) {
                                    Building current = attackState.tile;
                                    Building lane = actor.queue;
                                    // The entity is kept only if it sits on actor.queue or at most
                                    // two lanes before it, following findForward.
                                    if (current != lane && current.findForward() != lane && current.findForward().findForward() != lane) {
                                        attackState = null;
                                    }
                                }

                                if (attackState != null && attackState.tile == actor.queue) {
                                    int half = actor.queue.getFrameCount() / 2;
                                    // This differs from op 25, which takes the item at any kind >=
                                    // half. Here a kind above half counts as passed and is
                                    // dropped, and only exactly half is picked up. For example,
                                    // getFrameCount() 10 gives a half of 5.
                                    if (attackState.kind > half) {
                                        attackState = null;
                                    } else if (attackState.kind == half) {
                                        attackState.state = 1;
                                        attackState.tile = null;
                                        actor.queue.children.remove(attackState);
                                        cmd[1] = 1;
                                    }
                                }
                            } else {
                                ++cmd[1];
                                if (cmd[1] == 6) {
                                    Dish dish = attackState.data;
                                    dish.container[0]++;
                                    dish.container[2]++;
                                    newAttackOrder(dish);
                                    onKilled(dish, false);
                                }

                                if (cmd[1] >= 6) {
                                    attackState.state = 2;
                                    animation.removeAt(0);
                                    continue;
                                }
                            }
                        }

                        if (attackState == null) {
                            pushState(20);
                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    case 32: {
                        if (cmd[1] == 0) {
                            attackTarget = game.servedDish;
                        }

                        int duration;
                        // The first run lasts 75 ticks and later runs last 50. Only the first run
                        // fires the three hits, at ticks 10, 35 and 60.
                        if (phase2 == 0) {
                            duration = 75;
                        } else {
                            duration = 50;
                        }

                        ++cmd[1];
                        if (phase2 == 0) {
                            if (cmd[1] == duration - 65) {
                                rollCounterAttack(actor);
                            }

                            if (cmd[1] == duration - 40) {
                                computeDamage(actor);
                            }

                            if (cmd[1] == duration - 15) {
                                drainEnergy(actor);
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
                        if (cmd[1] == 0 && attackState != null) {
                            attackTarget = attackState.data;
                            focusTarget = attackState.data;
                            attackState.startAnim(2);
                        }

                        int duration = 0;
                        // An idleCounter outside 0–2 leaves duration at 0, so the command ends on
                        // its first call without a hit.
                        if (idleCounter == 0) {
                            duration = 40;
                        } else if (idleCounter == 1) {
                            duration = 50;
                        } else if (idleCounter == 2) {
                            duration = 60;
                        }
                        ++cmd[1];
                        // For example, idleCounter 1 rolls on tick 25 and applies on tick 40 with
                        // the roll just made, then ends on tick 50.
                        if (cmd[1] == duration - 10) {
                            hitCount2 = 20;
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
                        if (cmd[1] == 0 && attackState != null) {
                            attackTarget = attackState.data;
                            focusTarget = attackState.data;
                            attackState.startAnim(2);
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
                            hitCount2 = 20;
                        }

                        // For example, duration 84 rolls on tick 29, applies on tick 54, and sets
                        // hitCount2 on tick 74.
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
                        // The counter is raised before duration is picked. Unlike ops 33 and 34,
                        // hitCount2 is set on every tick from duration - 10 onward.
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
                            hitCount2 = 20;
                        }

                        if (cmd[1] == duration - 55) {
                            rollCritical(attackState.data);
                        }

                        if (cmd[1] == duration - 30) {
                            applyDamageTo(attackState.data, criticalHit);
                        }
                        if (cmd[1] >= duration) {
                            idleTicks = 0;
                            if (attackState != null) {
                                attackState.startAnim(2);
                            }

                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }
                    }
                    case 36: {
                        if (cmd[1] == 0) {
                            chargeFor(eastNeighbor);
                        }
                        ++cmd[1];
                        int speed = animSpeed;
                        // cmd[2] == 1 means the item is made for the unit that owns the
                        // findEntry() entry. That owner must still be running op 25 with a target
                        // on tick 1 and on tick speed * 12, or the item falls back to an unowned
                        // one.
                        if (cmd[2] == 1 && (cmd[1] == 1 || cmd[1] == speed * 12)) {
                            Object[] entry = findEntry();
                            if (entry != null && entry[0] != null) {
                                BattleUnit owner = (BattleUnit) entry[0];
                                int[] ownerCommand = owner.getCommand();
                                if (ownerCommand == null || ownerCommand[0] != 25 || owner.target == null) {
                                    cmd[2] = 0;
                                }
                            } else {
                                cmd[2] = 0;
                            }
                        }

                        if (cmd[1] == 1) {
                            attackState = new Entity(null, eastNeighbor);
                            attackState.state = 4;
                            if (cmd[2] == 1) {
                                Object[] entry = findEntry();
                                attackState.registration = (BattleUnit) entry[0];
                                // Storing the item in entry[2] is what op 25 reads as an assigned
                                // item.
                                entry[2] = attackState;
                            }

                            attackState.startAnim(2);
                            --missCount;
                        }

                        // Steps are timed in multiples of animSpeed. For example, animSpeed 2
                        // steps the animation on ticks 16 and 20 and ends the round on tick 24.
                        if (cmd[1] == speed * 8) {
                            attackState.stepAnim(2);
                        }

                        if (cmd[1] == speed * 10) {
                            attackState.stepAnim(2);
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

                            attackState.state = 3;
                            actor.carried[slot] = attackState;
                            attackState = null;
                        }

                        // The command repeats from cmd[1] = 0, which calls chargeFor again, while
                        // missCount and attack both stay above 0. Each round spends one missCount.
                        if (cmd[1] >= speed * 12) {
                            if (cmd[2] == 0) {
                                for (int j = 0; j < actor.carried.length; ++j) {
                                    if (actor.carried[j] != null && actor.carried[j].registration != null) {
                                        actor.carried[j].registration = null;
                                    }
                                }
                            }

                            if (missCount <= 0 || attack <= 0) {
                                animation.removeAt(0);
                                continue;
                            }

                            cmd[1] = 0;
                        }

                        return true;
                    }

                    case 37: {
                        ++cmd[2];
                        Building building = getPrimaryTarget();
                        if (building == null) {
                            if (cmd[2] % 80 == 20) {
                                showBalloon(4, 20);
                            }

                            return true;
                        }

                        int x = building.sortKey;
                        int y = building.priority;
                        // For example, getFrameCount() 20 gives an offset of 4 and a slotIndex of
                        // 9. Any count up to 12 gives an offset of 0 and a slotIndex of 5.
                        int offset = ArrayUtil.max(building.getFrameCount() / 2 - 6, 0);
                        int slotIndex = offset + 5;
                        boolean ready;
                        if (cmd[1] != -1 && cmd[1] != 0) {
                            ready = true;
                        } else if (isPathClear(x, y, offset)) {
                            cmd[1] = 0;
                            ready = true;
                        } else {
                            ready = false;
                            // After 100 frames, and only while findEntry() returns an entry, one
                            // unregistered item at slotIndex is destroyed to make room.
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

                        if (x != -1) {
                            if (lastTileInfo == null) lastTileInfo = new int[3];
                            lastTileInfo[0] = x;
                            lastTileInfo[1] = y;
                            lastTileInfo[2] = offset;
                            game.view.marker.show(lastTileInfo);
                        }

                        // Once started, cmd[1] advances one per call. Step 1 takes the item,
                        // placeStep puts it down, and finishStep loops back to 0 while anything is
                        // still carried.
                        if (cmd[1] > 0) ++cmd[1];
                        if (cmd[1] == 0 && game.map.isFree(x, y, slotIndex)) {
                            cmd[1] = 1;
                        }

                        int placeStep = 2;
                        int finishStep = 4;
                        // A carried card of category 17 slows the cycle to place at step 6 and
                        // finish at step 12.
                        if (carriedCard != null && carriedCard.type.category == 17) {
                            placeStep = 6;
                            finishStep = 12;
                        }

                        if (cmd[1] == 1) {
                            int slot;
                            for (slot = 0; slot < actor.carried.length && actor.carried[slot] == null; slot++) {
                            }

                            attackState = actor.carried[slot];
                            actor.carried[slot] = null;
                            // An item registered to another unit is not placed. The call returns
                            // here and cmd[1] keeps advancing.
                            if (attackState.registration != null) {
                                showBalloon(23, 20);
                                return true;
                            }

                            // The bonus drops by 600, but never below 0, when the building already
                            // has orders.
                            if (attackState.data.bonus > 0 && game.countOrders(building) > 0) {
                                showBalloon(28, 20);
                                attackState.data.bonus = ArrayUtil.max(attackState.data.bonus - 600, 0);
                            }
                            return true;
                        } else if (cmd[1] == placeStep) {
                            // If the slot has become occupied, the item goes back into the first
                            // empty carried slot and the cycle restarts at 0.
                            if (game.map.isFree(x, y, slotIndex)) {
                                attackState.state = 0;
                                building.place(slotIndex, attackState);
                                attackState.data.container[4]++;
                            } else {
                                int slot;
                                for (slot = 0; slot < actor.carried.length && actor.carried[slot] != null; slot++) {
                                }

                                actor.carried[slot] = attackState;
                                cmd[1] = 0;
                            }

                            attackState = null;
                            return true;
                        } else if (cmd[1] == finishStep) {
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
                        ++cmd[1];
                        if (cmd[1] == 1) {
                            attackState.stepAnim(2);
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

                            attackState.state = 3;
                            actor.carried[slot] = attackState;
                            attackState = null;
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
                        Facility seat = game.map.tiles[tileY][tileX].getFacility();
                        if (seat != null && seat.type != null && seat.type.category == 13) {
                            // A seat of category 13 is required, otherwise the unit leaves. On the
                            // first call it also leaves outside hours [11, 69).
                            if (cmd[1] == 0 && (game.getHour() < 11 || 69 <= game.getHour())) {
                                leave();
                                return true;
                            }

                            if (cmd[1] < 50) {
                                ++cmd[1];
                            } else if (cmd[1] == 50 && backupRoute == null) {
                                // After 50 frames a new search runs every 20 frames of cmd[2]. A
                                // candidate from findTarget is tried first, and only when no
                                // customers are waiting. After that, the first reachable
                                // category-14 table with fewer units than its capacity is tried.
                                if (cmd[2] % 20 == 0) {
                                    GridPosition[][] pathMap = null;
                                    if (game.waitingCustomers.size == 0) {
                                        int[] grid = game.map.toGrid((int) posX, (int) posY);
                                        pathMap = game.map.buildFullPathMap(grid[0], grid[1]);
                                        backupRoute = findTarget(pathMap);
                                    }

                                    if (backupRoute == null) {
                                        if (pathMap == null) {
                                            int[] grid = game.map.toGrid((int) posX, (int) posY);
                                            pathMap = game.map.buildFullPathMap(grid[0], grid[1]);
                                        }

                                        ralrarex.android.util.ObjectList tables = game.map.facilityLists[14];
                                        ralrarex.android.util.ObjectList candidates = new ralrarex.android.util.ObjectList();

                                        for (int j = 0; j < tables.size; ++j) {
                                            Facility table = (Facility) tables.items[j];
                                            if (game.countAt(table.tile.gridX, table.tile.gridY, 1) < table.type.capacity) {
                                                candidates.add(table);
                                            }
                                        }

                                        Tile[] reachable = game.filterReachable(ArrayUtil.toArray(candidates), pathMap, false);
                                        if (reachable.length > 0) {
                                            backupRoute = reachable[0].getFacility();
                                        }
                                    }
                                }

                                if (backupRoute == null) {
                                    // cmd[2] 100 shows the first balloon. cmd[2] 200 gives up and
                                    // clears the queue.
                                    if (cmd[2] == 200) {
                                        showBalloon(8, 20);
                                        clearCommands();
                                        pushState(10);
                                        clear();
                                        return true;
                                    }

                                    if (cmd[2] == 100) {
                                        showBalloon(7, 20);
                                    }

                                    // save.values[44] makes the message appear once per save.
                                    if (cmd[2] == 100 && game.save.values[44] == 0 && game.findMessage(1) == null) {
                                        game.showMessage(
                                                0,
                                                "<co=c80000>座席不足了</co>",
                                                1,
                                                0,
                                                44,
                                                0,
                                                false
                                        );
                                        game.save.values[44] = 1;
                                    }
                                }

                                ++cmd[2];
                            }

                            if (backupRoute != null) {
                                ++cmd[1];
                                // The chosen facility is checked again twenty calls after it was
                                // found. It must still be in map.facilities and still reachable by
                                // path.
                                if (cmd[1] >= 70) {
                                    if (game.map.facilities.indexOf(backupRoute) == -1) {
                                        backupRoute = null;
                                    }

                                    if (backupRoute != null) {
                                        int[] grid = game.map.toGrid((int) posX, (int) posY);
                                        GridPosition[][] pathMap = game.map.buildFullPathMap(grid[0], grid[1]);
                                        if (game.findNode(pathMap, backupRoute.tile.gridX, backupRoute.tile.gridY, 0) == null) {
                                            backupRoute = null;
                                        }
                                    }

                                    if (backupRoute == null) {
                                        cmd[1] = 0;
                                        cmd[2] = 0;
                                        // Both counters are reset and the same command re-runs
                                        // this frame, hour check included.
                                        continue;
                                    }

                                    // A category-14 target puts the unit on waitingCustomers. Any
                                    // other target is claimed directly by setting its target to
                                    // this unit.
                                    if (backupRoute.type.category == 14) {
                                        queueWalk(0, backupRoute.tile.gridX, backupRoute.tile.gridY, 0, -1);
                                        actor = backupRoute;
                                        backupRoute = null;
                                        game.waitingCustomers.add(this);
                                    } else {
                                        queueWalk(0, backupRoute.tile.gridX, backupRoute.tile.gridY, 0, -1);
                                        actor = backupRoute;
                                        kind = 0;
                                        backupRoute.target = this;
                                    }

                                    animation.removeAt(0);
                                    continue;
                                }
                            }
                            return true;
                        }

                        leave();
                        return true;
                    }
                    case 40: {
                        // Mode 0 only waits: 84 ticks, 69 for variant 1, or 45 for variant 2.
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

                        Facility seat = game.map.tiles[tileY][tileX].getFacility();
                        if (seat == null || seat.type == null || seat.type.category != 13) {
                            reset();
                            return true;
                        } else {
                            // cmd[1] only advances once the server has accepted, which is when it
                            // is set to 1. Until then the command returns false while the seat has
                            // no target.
                            if (cmd[1] != 0) {
                                ++cmd[1];
                            }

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
                                // A handoverStep of -1 is never reached because cmd[1] is at least
                                // 1 here, so variant 2 skips the handover.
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
                                if (server != null && handoverItems.size > 0) {
                                    server.handoverItems = handoverItems;
                                    server.showBalloon(38, balloonTime);
                                }
                            } else if (cmd[1] == serveStep) {
                                if (handoverItems.size > 0) {
                                    Person person = getType();
                                    // person.getTimer() must not be 0.
                                    int ratio = attackPower * 100 / person.getTimer();
                                    if (!game.isRuleActive(2)) {
                                        showBalloon(17, 20);
                                        addScore(10);
                                    } else {
                                        int balloon;
                                        if (ratio < 70) {
                                            balloon = 16;
                                        } else {
                                            balloon = 17;
                                        }

                                        if (ArrayUtil.random(5) == 0) {
                                            showBalloon(balloon, 20);
                                            // For example, attackPower 30 with a chargeLimit of 20
                                            // gives a charge of 10.
                                            int charge = ArrayUtil.min(attackPower, person.chargeLimit) / 2;
                                            if (charge > 0) addCharge(charge);
                                        } else if (checkBonus()) {
                                            showBalloon(balloon, 20);
                                            // For example, a ratio of 80 with tier 2 gives min(85,
                                            // 100) * 7 / 100, which is 5. A ratio of 95 or more is
                                            // capped at 100.
                                            int score = ArrayUtil.min(ratio + 5, 100) * (person.tier * 3 + 1) / 100;
                                            if (score > 0) addScore(score);
                                        }
                                    }
                                }
                            } else if (cmd[1] == effectStep) {
                                if (kind > 0) {
                                    if (seat.target == null) {
                                        return false;
                                    }

                                    showEffect(kind, 0);
                                    if (!game.isUnlocked(194)) {
                                        game.unlock(194);
                                    }
                                }
                            } else if (cmd[1] >= endStep) {
                                leave();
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
                        idleCounter = cmd[1];
                        animation.removeAt(0);
                        continue;
                    case 43:
                        backupRoute = null;
                        animation.removeAt(0);
                        continue;
                    case 44:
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
                            attack = getType().counts[0];
                            animation.removeAt(0);
                            continue;
                        } else {
                            return true;
                        }

                    case 46: {
                        ++cmd[1];

                        // Exactly one object is disposed per call. attackState goes first, then
                        // the first carried item of carriedCard, then lane items.
                        if (attackState != null) {
                            attackState.dispose();
                            attackState = null;
                            return true;
                        }

                        if (carriedCard.carried != null) {
                            boolean removed = false;

                            for (int j = 0; j < carriedCard.carried.length; ++j) {
                                if (carriedCard.carried[j] != null) {
                                    carriedCard.carried[j].dispose();
                                    carriedCard.carried[j] = null;
                                    removed = true;
                                    break;
                                }
                            }

                            if (removed) {
                                return true;
                            }
                        }

                        Building start = getPrimaryTarget();
                        if (start == null) {
                            animation.removeAt(0);
                            continue;
                        }

                        // Walk both directions around the lane loop and clear one item per frame.
                        Building forward = start;
                        Building backward = start;
                        // forward disposes from the front of each lane and backward from the back.
                        // A walk ends when it returns to start or findForward / findBackward gives
                        // null.
                        while (forward != null || backward != null) {
                            if (forward != null && forward.children.size > 0) {
                                ((Entity) forward.children.items[0]).dispose();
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
                                ((Entity) backward.children.items[backward.children.size - 1]).dispose();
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

                        // Both walks are null only after each has covered the loop without finding
                        // an item. A break leaves at least one of them non-null, so the command
                        // stays queued.
                        if (forward == null && backward == null) {
                            animation.removeAt(0);
                            continue;
                        }

                        return true;
                    }
                    case 47:
                        setActive(false);
                        animation.removeAt(0);
                        continue;
                    case 48:
                        if (cmd[1] == -1) {
                            // With cmd[1] at -1, the count only starts when animFrame / 8 is even,
                            // that is frames 0–7, 16–23 and so on.
                            if (animFrame / 8 % 2 == 0) {
                                cmd[1] = 0;
                            }

                            return true;
                        }

                        ++cmd[1];
                        if (cmd[1] == 8 && game.effectLayer != null) {
                            int[] grid = game.map.toGrid((int) posX, (int) posY);
                            Tile cell = game.map.tiles[grid[1]][grid[0]];
                            // The popup is placed 38 px right of and 9 px above the cell's screen
                            // position.
                            game.spawnScorePopup(grid[0], grid[1], cell.screenX + 40 - 2, cell.screenY + 20 + 1 - 30, cmd[2], cmd[3]);
                        }

                        // At tick 13 cmd[3] is added to scoreTotals[cmd[2]] once, and the command
                        // ends.
                        if (cmd[1] >= 13 && game.effectLayer != null) {
                            game.scoreTotals[cmd[2]] += cmd[3];
                            game.scoreFlags[cmd[2]] = 1;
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
                        // actor is taken from tile (cmd[1], cmd[2]) only when that tile's kind
                        // equals cmd[3].
                        if (game.map.tiles[cmd[2]][cmd[1]].getKind() != cmd[3]) {
                            actor = null;
                        } else {
                            actor = game.map.tiles[cmd[2]][cmd[1]].getFacility();
                        }

                        animation.removeAt(0);
                        continue;
                    case 51:
                        relocate();
                        animation.removeAt(0);
                        continue;
                }

                // An unknown opcode stays at the head and is seen again on the next call.
                return true;
            } catch (Exception e) {
                throw e;
            } finally {
                busyFlag = -1;
            }
        }

        return true;
    }

}
