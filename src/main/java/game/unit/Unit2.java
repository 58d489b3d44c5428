/*
 * Models one placed facility on the map: its building type, facing, the grid cells it covers, two
 * timed action slots, and extras that depend on the type, such as a child queue, carried entities,
 * pending animation states and scatter points. setType assigns a type and resets derived state.
 * read and write serialise the fields in one matching order. read stores the target reference in a
 * side list, and setTargets resolves it later against game.units. tick counts construction down
 * and calls activate at zero, while destroy detaches units and cells and then calls clear. The
 * game instance, the building table and several scratch arrays are static and shared, so arrays
 * returned by getOffset and getScreenPosition are overwritten by the next call on any instance.
 */
package game.unit;

import app.core.ArrayUtil;
import app.data.Building;
import app.data.Person;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Unit2 {
    public Building type;
    public int facing;
    /**
     * Construction countdown that tick decrements; activate runs when it reaches zero. While it is
     * positive, getMoveAllowance returns 0 and recalculateStat skips neighbour bonuses.
     */
    public int turnsLeft;
    public int level;
    public Tile tile;
    /**
     * Footprint cells indexed [row][column]. read fills them from the top-left cell (x, y) and
     * makes tile the bottom-right one, and activate walks back from that anchor.
     */
    public Tile[][] tiles;
    /**
     * Attack slot: action kind (-1 when empty), its timeout in ticks and the ticks elapsed. The
     * move slot below works the same way.
     */
    public int attackTarget;
    public int attackLimit;
    public int attackTicks;
    public BattleUnit target;
    public Unit queue;
    public int rallyPoint;
    public int variant;
    public int hitPoints;
    public int maxHp;
    /**
     * Lazily built by computeStatus: reachability flag, variant, then two footprint values.
     * setType nulls it so it is rebuilt for the new type.
     */
    private int[] cache;
    public boolean queued;
    /** Set when the facility asks to leave the map; it then waits in Grid.removed for the board. */
    public boolean pendingRemoval;
    public int reserved;
    /**
     * Counts attack actions that expired in tick, across all instances.
     */
    private static int expiredCount = 0;
    private static Building[] tileTypes;
    private static ArrayUtil game;
    /**
     * Shared box written by recalculateStat: left, top, column count, row count.
     */
    private static int[] scratchBox = new int[4];
    public int[][] scatter;
    public Entity[] carried;
    public int garrison;
    private static int[] offset = new int[2];
    private static int[] screenPos = new int[2];
    /**
     * List of int[] states. For type 18, element 0 is a level kept in 0..40 and element 3 is its
     * per-tick step.
     */
    public ObjectList pending;
    public int[] resistances;
    public ObjectList effects;
    public int[][] slots;
    public int moveTicks;
    public int moveTarget;
    public int moveLimit;
    /**
     * Stat-indexed tables: a stat is capped at the last index (6) before lookup, so any stat of 6
     * or more yields the final entry.
     */
    private static final int[] damageSteps = new int[] { 0, 80, 100, 110, 120, 130, 140 };
    private static final int[] shieldSteps = new int[] { 0, 50, 100, 125, 150, 175, 200 };
    private static final int[] rateSteps = new int[] { 0, 25, 100, 200, 400, 800, 1600 };

    public Unit2() {
        init(0, 0);
    }

    public Unit2(int x, int y) {
        init(x, y);
    }

    /**
     * Caches the game singleton and its building table on the first construction. With no map, or
     * with -1 for either coordinate, tile, tiles and slots stay null; new Unit2() binds to map
     * cell (0,0) when a map exists.
     */
    private void init(int x, int y) {
        if (game == null) {
            Unit2.game = ArrayUtil.getInstance();
            tileTypes = game.buildings;
        }
        if (game.map == null || x == -1 || y == -1) return;
        tile = game.map.tiles[y][x];
        tiles = new Tile[][] { { tile } };
        slots = new int[0][];
    }

    private void setFacing(int newFacing) {
        // The map is invalidated only when the facing really changes and the type carries flag 2.
        if (facing != newFacing && hasFlag(2)) game.map.invalidate();
        facing = newFacing;
    }

    /**
     * Returns false unless the building is kind 3 and dir maps to a variant. It then inspects the
     * cell behind the facing: if that cell holds kind 0 or kind 4, two height values from its
     * matrix must satisfy cellA != 0 and 0 <= cellB - cellA <= 1. For example, cellB 3 and cellA 2
     * pass, while cellA 4 fails. Any other neighbour kind passes.
     */
    public static boolean canReach(int x, int y, int buildingId, int dir) {
        if (game.buildings[buildingId].kind != 3) return false;
        int rel = Building.findVariant(dir);
        if (rel == -1) return false;
        // the neighbour cell lies opposite to the facing direction
        int back = (rel + 2) % 4;
        int cellX = x + ArrayUtil.gridOffsets[back][0];
        int cellY = y + ArrayUtil.gridOffsets[back][1];
        Tile tile = game.map.tiles[cellY][cellX];
        Unit2 unit = tile.getFacility();
        Building building = tile.getBuilding();
        if (building.kind == 4 || building.kind == 0) {
            int[][] matrix = tile.getMatrix();
            int dx, dy;
            // The position inside the neighbour's matrix is taken relative to its facility's first
            // cell, shifted by one. A cell with no facility uses (1,1).
            if (unit != null) {
                dx = tile.x - unit.tiles[0][0].x + 1;
                dy = tile.y - unit.tiles[0][0].y + 1;
            } else {
                dx = 1;
                dy = 1;
            }
            int cellA = matrix[dy + ArrayUtil.gridOffsets[rel][1]][dx + ArrayUtil.gridOffsets[rel][0]];
            int cellB = matrix[dy][dx];
            int diff = cellB - cellA;
            if (cellA == 0 || diff < 0 || diff >= 2) return false;
        }
        return true;
    }

    /**
     * Returns the cached array if present. Moving to a new facing through setFacing does not
     * rebuild it; only setType does.
     */
    private int[] computeStatus() {
        if (cache != null) return cache;
        cache = new int[4];
        cache[0] = canReach(tile.x, tile.y, type.id, facing) ? 1 : 0;
        if (cache[0] == 1) {
            cache[1] = Building.findVariant(facing);
            int[] footprint = type.getFootprint(facing);
            cache[2] = footprint[0];
            cache[3] = footprint[1];
        }
        return cache;
    }

    /**
     * Reads the building's default value for the person's group.
     */
    public final int getStat(Person person) {
        return type.defaults[person.groupIndex()];
    }

    /**
     * Tear-down order: first release battle units that reference this facility, then the target,
     * storage, carried entities and queue children, then the cells and map registrations, and
     * finally clear. type is still set while the map lists are updated, and oldType keeps the kind
     * for the refresh choice.
     */
    public final void destroy() {
        Building oldType = type;
        for (int i = 0; i < game.units.size; i++) {
            BattleUnit unit = (BattleUnit) game.units.items[i];
            // Units in mode 0 are ignored.
            if (unit.mode == 0) continue;
            boolean relocate = false;
            if (unit.actor == this) {
                unit.actor = null;
                // A unit acting for this facility is relocated unless the type has flag 512. A
                // unit that only claimed it is relocated unless the unit itself has flag 32.
                relocate = !hasFlag(512);
            }
            if (unit.claimedFacility == this) {
                unit.claimedFacility = null;
                if (!unit.hasFlag(32)) {
                    relocate = true;
                }
            }
            if (relocate) unit.relocate2();
        }
        if (target != null) {
            // If the target acts for this facility and has a backup route, its commands, tile and
            // held plate are dropped and it returns to state 1. If it acts for this facility
            // without a backup route, it is removed from the game.
            if (target.actor == this) if (target.hasBackupRoute()) {
                target.clearCommands();
                target.releaseTile();
                if (target.heldPlate != null) target.heldPlate.destroy();
                target.heldPlate = null;
                target.setState(1);
            } else game.removeUnit(target);
            if (target.carriedCard == this) target.carriedCard = null;
            if (target.actor == this) target.actor = null;
            target = null;
        }
        if (oldType.id == 62) {
            // Storage is trimmed from the end down to capacity minus this building's slot count.
            // For example, with capacity 20 and 5 slots, items past the first 15 are removed.
            int delta = game.storageCapacity() - oldType.slotCounts[0];
            while (delta < game.storage.size) game.storage.removeAt(game.storage.size - 1);
        }
        if (carried != null) {
            for (int i = 0; i < carried.length; i++) {
                if (carried[i] == null) continue;
                carried[i].destroy();
            }
        }
        if (queue != null) {
            for (int i = 0; i < queue.children.size; i++) ((Entity) queue.children.items[i]).destroy();
            queue.children.clear();
        }
        // Every cell is released in a first pass, and only then are the references nulled.
        for (int i = 0; i < tiles.length; i++) for (int j = 0; j < tiles[i].length; j++) tiles[i][j].release();
        for (int i = 0; i < tiles.length; i++) for (int j = 0; j < tiles[i].length; j++) tiles[i][j] = null;
        tiles = null;
        tile = null;
        game.map.units.remove(this);
        game.map.dirtyUnits.remove(this);
        // During loading, the layer and slot lists are left alone and no rebuild, flush or refresh
        // happens.
        if (!game.map.loading) {
            game.map.layers[type.id].remove(this);
            if (type.kind != -1) game.map.slots[type.kind].remove(this);
            game.map.rebuild();
        }
        if (!game.map.loading && game.map.dirty) game.map.flush();
        // The refresh depends on the old kind: kind 3 refreshes units and groups, kind 4 refreshes
        // groups, and id 18 refreshes slots.
        if (!game.map.loading) if (oldType.kind == 3) {
            game.map.refreshUnits();
            game.map.refreshGroups();
        } else if (oldType.kind == 4) game.map.refreshGroups();
        else if (oldType.id == 18) game.map.refreshSlots();
        clear();
    }

    /**
     * A type of -1 means no building. If both the type and the facing are unchanged, it returns
     * before anything is reset.
     */
    public final void setType(int type, int newFacing) {
        Building newType;
        if (type == -1) newType = null;
        else newType = game.buildings[type];
        if (newType == this.type && newFacing == facing) return;
        this.type = newType;
        facing = newFacing;
        // Resets the timers, queue, cache and resistances, so nothing derived from the old type
        // survives.
        attackTarget = -1;
        moveTarget = -1;
        queue = null;
        cache = null;
        resistances = null;
        if (this.type != null) {
            // Buildable types start with 8 resistances of 2. Kind 3 gets a fresh queue, and kind 4
            // gets a carried array sized by the first slot count.
            if (canBuild()) {
                resistances = new int[8];
                for (int i = 0; i < resistances.length; i++) resistances[i] = 2;
            }
            if (this.type.kind == 3) queue = new Unit(this, newFacing);
            if (this.type.kind == 4) carried = new Entity[this.type.slotCounts[0]];
        }
        game.map.register(this);
        if (!game.map.loading && game.map.dirty) game.map.invalidate();
    }

    /**
     * sequence selects the move slot; otherwise the attack slot is used. A slot whose ticks
     * reached its limit is first reset to -1, so canOverride compares the new kind against an
     * empty slot. A successful override restarts the tick count at 0.
     */
    public final void setTarget(int actionKind, int timeout, boolean sequence) {
        if (moveTicks >= moveLimit) moveTarget = -1;
        if (attackTicks >= attackLimit) attackTarget = -1;
        if (sequence) {
            if (game.canOverride(actionKind, moveTarget)) {
                moveTarget = actionKind;
                moveLimit = timeout;
                moveTicks = 0;
            }
        } else if (game.canOverride(actionKind, attackTarget)) {
            attackTarget = actionKind;
            attackLimit = timeout;
            attackTicks = 0;
        }
        game.map.register(this);
    }

    /**
     * Must consume exactly what write produced, in the same order. setType runs first because
     * width, height and the type-specific sections all depend on the type.
     */
    public final void read(InputStream in, ObjectList e) {
        int typeId = StreamUtil.readShort(in);
        facing = StreamUtil.readByte(in);
        setType(typeId, facing);
        turnsLeft = StreamUtil.readShort(in);
        level = StreamUtil.readShort(in);
        int x = StreamUtil.readShort(in);
        int y = StreamUtil.readShort(in);
        int width = type.getWidth(facing);
        int height = type.getHeight(facing);
        // Covers width by height cells from (x, y) and marks each of them as owned by this unit.
        tiles = new Tile[height][width];
        for (int r = 0; r < height; r++) for (int c = 0; c < width; c++) {
            tiles[r][c] = game.map.tiles[y + r][x + c];
            tiles[r][c].unit = this;
        }
        tile = tiles[(tiles.length - 1)][(tiles[0].length - 1)];
        // The target is stored in e as an index array (empty for -1) and resolved by setTargets.
        // Each call appends one entry, and setTargets removes them from the front.
        int targetRef = StreamUtil.readShort(in);
        if (targetRef == -1) {
            e.add(new int[0]);
        } else {
            e.add(new int[] { targetRef });
        }
        // The slots section exists only for types with flag 256, matching write.
        if (type.hasFlag(256)) {
            slots = new int[StreamUtil.readByte(in)][];
            for (int r = 0; r < slots.length; r++) {
                int rowLength = StreamUtil.readByte(in);
                slots[r] = new int[rowLength];
                for (int c = 0; c < rowLength; c++) slots[r][c] = StreamUtil.readShort(in);
            }
        }
        pending = null;
        int pendingCount = StreamUtil.readInt(in);
        if (pendingCount > 0) {
            pending = new ObjectList();
            for (int r = 0; r < pendingCount; r++) {
                int[] state = new int[StreamUtil.readInt(in)];
                for (int c = 0; c < state.length; c++) state[c] = StreamUtil.readInt(in);
                pending.add(state);
            }
        }
        // Replaces the queue that setType created with one filled from the stream.
        if (type != null && type.kind == 3) {
            queue = new Unit(this);
            Unit queue = this.queue;
            queue.frameIndex = StreamUtil.readByte(in);
            queue.children.clear();
            int childCount = StreamUtil.readByte(in);
            for (int r = 0; r < childCount; r++) {
                Entity child = new Entity(queue);
                child.load(in);
                queue.children.add(child);
            }
            rallyPoint = StreamUtil.readShort(in);
        }
        if (type != null && type.kind == 4) {
            carried = new Entity[StreamUtil.readShort(in)];
            for (int r = 0; r < carried.length; r++) {
                if (StreamUtil.readBoolean(in)) {
                    carried[r] = new Entity();
                    carried[r].load(in);
                }
            }
            garrison = StreamUtil.readShort(in);
        }
        // Cells are applied only after all fields are loaded.
        for (int r = 0; r < tiles.length; r++) for (int c = 0; c < tiles[r].length; c++) tiles[r][c].apply();
        // Scatter points are not saved, so type 48 regenerates them on load.
        if (typeId == 48) generateScatter();
        if (type.id == 70 || type.id == 73) variant = StreamUtil.readByte(in);
    }

    /**
     * Field order must match read. Numbers are narrowed to short or byte, so values outside those
     * ranges do not round-trip.
     */
    public final void write(OutputStream out) throws IOException {
        StreamUtil.writeShort(out, (short) (type != null ? type.id : -1));
        StreamUtil.writeByte(out, (byte) facing);
        StreamUtil.writeShort(out, (short) turnsLeft);
        StreamUtil.writeShort(out, (short) level);
        // Writes the top-left cell, which read uses as the footprint origin.
        StreamUtil.writeShort(out, (short) tiles[0][0].x);
        StreamUtil.writeShort(out, (short) tiles[0][0].y);
        // The target is saved as its index in game.units; read treats -1 as having no target.
        StreamUtil.writeShort(out, (short) game.units.indexOf(target));
        if (type.hasFlag(256)) {
            StreamUtil.writeByte(out, (byte) slots.length);
            for (int r = 0; r < slots.length; r++) {
                StreamUtil.writeByte(out, (byte) slots[r].length);
                for (int c = 0; c < slots[r].length; c++) StreamUtil.writeShort(out, (short) slots[r][c]);
            }
        }
        if (pending == null) {
            StreamUtil.writeInt(out, 0);
        } else {
            StreamUtil.writeInt(out, pending.size);
            for (int r = 0; r < pending.size; r++) {
                int[] state = (int[]) pending.items[r];
                StreamUtil.writeInt(out, state.length);
                for (int c = 0; c < state.length; c++) StreamUtil.writeInt(out, state[c]);
            }
        }
        if (type != null && type.kind == 3) {
            Unit queue = this.queue;
            StreamUtil.writeByte(out, (byte) queue.frameIndex);
            StreamUtil.writeByte(out, (byte) queue.children.size);
            for (int r = 0; r < queue.children.size; r++) ((Entity) queue.children.items[r]).save(out);
            StreamUtil.writeShort(out, (short) rallyPoint);
        }
        if (type != null && type.kind == 4) {
            StreamUtil.writeShort(out, (short) (carried != null ? carried.length : 0));
            if (carried != null) for (int r = 0; r < carried.length; r++) {
                StreamUtil.writeBoolean(out, carried[r] != null);
                if (carried[r] != null) carried[r].save(out);
            }
            StreamUtil.writeShort(out, (short) garrison);
        }
        if (type.id == 70 || type.id == 73) StreamUtil.writeByte(out, (byte) variant);
    }

    /**
     * Consumes the front entry of e, so calls must follow the same unit order as the reads that
     * filled e. An empty entry leaves target null.
     */
    public final void setTargets(ObjectList e) {
        int[] targetRef = (int[]) e.items[0];
        target = null;
        for (int i = 0; i < targetRef.length; i++) {
            int id = targetRef[i];
            if (id != -1) target = (BattleUnit) game.units.items[id];
        }
        e.removeAt(0);
    }

    /**
     * Finishes construction: the countdown is zeroed, the facing is updated, a worker may be
     * spawned, and the cells, slots, timers and variants are set up before the map is updated and
     * refreshed.
     */
    public final void activate(boolean restore) {
        Tile[][] tiles = game.map.tiles;
        Building oldType = type;
        turnsLeft = 0;
        if (oldType != null) {
            updateFacing();
            if (oldType.id == 13 || oldType.kind == 4) {
                // Rows of building id, fixed unit id (-1 means choose from staff) and the value
                // given to the spawned unit's damageTaken.
                int[][] lookups = new int[][] { { 58, -1, 0 }, { 17, -1, 0 }, { 13, 2, 1 } };
                int n = -1;
                for (int i = 0; i < lookups.length; i++) {
                    if (lookups[i][0] == oldType.id) {
                        n = i;
                        break;
                    }
                }
                int unitId = lookups[n][1];
                if (unitId == -1) {
                    // The default candidate is person 6. Staff whose unit has a backup route,
                    // carries a card or is in an action other than 1 are skipped.
                    Person best = game.persons[6];
                    int bestRank = 0;
                    for (int i = 0; i < game.staff.size; i++) {
                        Person person = (Person) game.staff.items[i];
                        BattleUnit unit = game.findUnit(person.id);
                        if (unit != null && (unit.hasBackupRoute() || unit.carriedCard != null || unit.actionKind != 1)) continue;
                        int rank = person.counts[1] + person.counts[3];
                        // A strictly greater rank is needed to replace the current best, so among
                        // equal ranks the first one is kept. If no rank exceeds 0, person 6 stays.
                        if (bestRank < rank) {
                            bestRank = rank;
                            best = person;
                        }
                    }
                    if (best != null) unitId = best.id;
                }
                target = null;
                if (unitId != -1) {
                    BattleUnit unit = game.spawnUnit(0, unitId);
                    int[] start = getCellData(1, 0);
                    unit.carriedCard = this;
                    unit.actor = this;
                    unit.setRouteFrame(start[0]);
                    unit.facing2 = oldType.delay;
                    unit.damageTaken = lookups[n][2];
                    unit.setState(2);
                    target = unit;
                    // When saves.ints[26] is 2 or 3, the worker gets flag 2 and state 1 instead of
                    // staying in state 2.
                    if (game.saves.ints[26] == 3 || game.saves.ints[26] == 2) {
                        unit.flags |= 2;
                        unit.setState(1);
                    }
                }
                if (oldType.id == 58) game.saves.ints[36] = 80;
            }
            if (oldType.id == 48) generateScatter();
            int w = oldType.getWidth(facing);
            int h = oldType.getHeight(facing);
            // Walks the footprint back from the anchor. For example, a 2 by 2 type anchored at
            // (5,5) covers x 4..5 and y 4..5. Empty map cells are created with tile 0; existing
            // ones are refreshed.
            for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) {
                int cx = tile.x - c;
                int cy = tile.y - r;
                if (tiles[cy][cx] == null) game.map.placeTile(0, cx, cy, true);
                else tiles[cy][cx].refresh();
            }
            // Allocates one empty slot row per mask layer of the current facing.
            slots = new int[getMask().length][0];
            if (isBusy()) {
                setTarget(34, 20, true);
            }
            // Id 70 takes variant 1 when random(8) returns 0; id 73 takes a variant from
            // random(3).
            if (oldType.id == 70) if (ArrayUtil.random(8) == 0) variant = 1;
            if (oldType.id == 73) variant = ArrayUtil.random(3);
            if (!game.map.loading) {
                // queued guards against adding this unit to dirtyUnits twice.
                if (!queued) game.map.dirtyUnits.add(this);
                queued = true;
            }
            if (!game.map.loading && game.map.dirty) game.map.flush();
            game.map.register(this);
            // Handles the first activation of id 27 while flag 205 is unset. If there is no staff,
            // a random person with flag 2 joins, is recorded and stored in saves.ints[9], and
            // event 204 plays. Event 205 then plays.
            if (oldType.id == 27 && !game.hasFlag(205)) {
                if (game.staff.size == 0) {
                    ObjectList souls = new ObjectList();
                    for (int i = 0; i < game.persons.length; i++) if (game.persons[i].hasFlag(2)) souls.add(game.persons[i]);
                    int soulId = ArrayUtil.random(souls.size);
                    Person soul = (Person) souls.items[soulId];
                    game.staff.add(soul);
                    game.record.charaFlags[1][soul.id] = 1;
                    game.saves.ints[9] = soul.id;
                    game.playEvent(204, soul.title, null);
                }
                game.playEvent(205);
            }
            if (!game.map.loading) if (oldType.kind == 3) {
                game.map.refreshUnits();
                game.map.refreshGroups();
            } else if (oldType.kind == 4) game.map.refreshGroups();
            else if (oldType.id == 18) game.map.refreshSlots();
        }
    }

    /**
     * Tests a bit of the building's flag mask, so type must be set.
     */
    public final boolean hasFlag(int flag) {
        return (type.flags & flag) != 0;
    }

    /**
     * Returns true only on the call where the countdown reaches zero. That call activates the
     * facility and starts move action 3 for 20 ticks.
     */
    public final boolean tick(BattleUnit[] units, int countUnits) {
        boolean activated = false;
        if (turnsLeft > 0) {
            turnsLeft--;
            if (turnsLeft == 0) {
                activate(false);
                activated = true;
                setTarget(3, 20, true);
                if (!game.hasFlag(195) && type.hasFlag(512)) game.playEvent(195, type.eventId, null);
            }
            game.map.register(this);
        }
        if (attackTarget != -1) {
            // The tick count is compared before it is incremented. With a limit of 20, the slot
            // clears on the 21st tick after setTarget.
            if (attackTicks++ >= attackLimit) {
                attackTarget = -1;
                expiredCount++;
                game.map.register(this);
            }
        }
        if (pending != null && pending.size > 0) {
            // Iterates backwards so that removeAt does not skip the next state.
            for (int i = pending.size - 1; i >= 0; i--) {
                int[] state = (int[]) pending.items[i];
                if (type.id == 18) {
                    // The level moves by the step and is clamped to 0..40. At 40 the step turns to
                    // -1, and at 0 the state is removed. A fresh state {0,-1,-1,1} therefore rises
                    // for 40 ticks and then falls.
                    state[0] = ArrayUtil.clamp(state[0] + state[3], 0, 40);
                    if (state[0] >= 40) state[3] = -1;
                    if (state[0] <= 0) pending.removeAt(i);
                }
            }
        }
        if (type.id == 18) {
            if (game.saves.ints[26] == 1 || game.saves.ints[26] == 2) {
                // Converts the anchor cell to screen space. For example, cell (2,1) gives cx 90
                // and cy 60.
                long cx = tile.x * 30 - tile.y * 30 + 60;
                long cy = tile.y * 15 + tile.x * 15 + 15;
                boolean near = false;
                for (int i = 0; i < countUnits && !near; i++) {
                    BattleUnit unit = units[i];
                    long dx = cx - (long) unit.posX;
                    long dy = cy - (long) unit.posY;
                    // Skips units more than 80 away, using squared distance against 6400.
                    if (6400L < dx * dx + dy * dy) continue;
                    int[] cell = game.map.toGrid((int) unit.posX, (int) unit.posY);
                    // A nearby unit must also stand in the 2 by 2 cell block beside the anchor.
                    // With facing 0 that block is x or x+1 and y or y-1; with other facings it is
                    // y or y+1 and x or x-1.
                    if (facing == 0) {
                        if (!((tile.x == cell[0] || tile.x + 1 == cell[0]) && (tile.y == cell[1] || tile.y - 1 == cell[1]))) continue;
                        near = true;
                    } else {
                        if (!((tile.y == cell[1] || tile.y + 1 == cell[1]) && (tile.x == cell[0] || tile.x - 1 == cell[0]))) continue;
                        near = true;
                    }
                }
                // Reuses the first pending state or creates one. While a unit is near, a level
                // below 5 is turned back to rising.
                if (near) {
                    int[] state = null;
                    if (pending != null && pending.size > 0) state = (int[]) pending.items[0];
                    if (state == null) {
                        state = new int[] { 0, -1, -1, 1 };
                        if (pending == null) pending = new ObjectList();
                        pending.add(state);
                        game.map.register(this);
                    }
                    if (state[0] < 5) state[3] = 1;
                }
            }
        } else if (type.id == 21) {
            if (facing != 0) {
                int newFacing = game.frame / 8 % 2 + 1;
                if (facing != newFacing) setFacing(newFacing);
            }
        }
        return activated;
    }

    public final int getMoveAllowance() {
        if (turnsLeft > 0) return 0;
        return type.delay;
    }

    /**
     * Example: a stat of 3 gives 125, and a stat of 9 is capped to index 6 and gives 200.
     */
    public final int getSpeedBonus(Person person) {
        int stat = getStat(person);
        return shieldSteps[ArrayUtil.min(stat, shieldSteps.length - 1)];
    }

    /**
     * The coordinates are not used; the call only starts attack action 12 for 40 ticks.
     */
    public final void attackAt(int x, int y) {
        setTarget(12, 40, false);
    }

    /**
     * Drops the unit from the dirty list. If it is still registered in map.units, it recomputes
     * its stat with change feedback.
     */
    public final void removeFromMap(boolean forceActivate) {
        queued = false;
        if (game.map == null) return;
        game.map.dirtyUnits.remove(this);
        if (game.map.units.indexOf(this) != -1) recalculateStat(true);
    }

    /**
     * Adds the layer mask's offsets to the anchor's screen position and returns the shared static
     * buffer.
     */
    public final int[] getOffset(int layer) {
        int[] mask = getMask()[layer];
        int[] origin = new int[] { tile.screenX, tile.screenY };
        offset[0] = origin[0] + mask[2];
        offset[1] = origin[1] + mask[3];
        return offset;
    }

    public final int getDefenseBonus(Person person) {
        int stat = getStat(person);
        return damageSteps[ArrayUtil.min(stat, damageSteps.length - 1)];
    }

    /**
     * First resets maxHp to the building's base value and the resistances to its defaults. Units
     * under construction, types with flag 16384 and types that cannot be built return that base
     * value unchanged.
     */
    public final int recalculateStat(boolean flush) {
        Tile[][] tiles = game.map.tiles;
        Building building = type;
        int previousMax = maxHp;
        maxHp = building.getMax(0);
        if (resistances != null) {
            for (int i = 0; i < resistances.length; i++) resistances[i] = building.defaults[i];
        }
        if (turnsLeft > 0 || hasFlag(16384) || !canBuild()) return maxHp;
        int tileX = tile.x;
        int tileY = tile.y;
        int dir = facing;
        if (game == null) {
            Unit2.game = ArrayUtil.getInstance();
            tileTypes = game.buildings;
        }
        int width = building.getWidth(dir);
        int height = building.getHeight(dir);
        int left = tileX - (width - 1);
        int top = tileY - (height - 1);
        int right = width;
        int bottom = height;
        // Example: a 2 by 2 footprint anchored at (5,5) gives a box of 6 by 6 starting at (2,2),
        // which is the footprint plus two rings. When left is -1, the first widening is not
        // applied.
        if (left != -1) {
            left--;
            top--;
            right += 2;
            bottom += 2;
        }
        scratchBox[0] = left - 1;
        scratchBox[1] = top - 1;
        scratchBox[2] = right + 2;
        scratchBox[3] = bottom + 2;
        int[] box = scratchBox;
        // only the two outer rings of the box around the footprint are scanned
        for (int r = 0; r < box[3]; r++) for (int c = 0; c < box[2]; c++) {
            if (1 < r && r < box[3] - 2 && 1 < c && c < box[2] - 2) continue;
            int cx = box[0] + c;
            int cy = box[1] + r;
            if (!game.map.isInside(cx, cy)) continue;
            if (tiles[cy][cx] == null) continue;
            if (tiles[cy][cx].isBlocked()) continue;
            Tile neighbor = tiles[cy][cx];
            Building nb = neighbor.getBuilding();
            int bonus = 0;
            // Neighbours with flag 16384 contribute their own base value. Neighbours of kind 4
            // contribute their garrison, but only while this facility is busy.
            if (nb != null) {
                if (nb.hasFlag(16384)) bonus = nb.getMax(0);
                else if (nb.kind == 4) {
                    if (isBusy()) bonus = neighbor.getFacility().garrison;
                }
            }
            if (bonus > 0) {
                int cols = box[2];
                int rows = box[3];
                int ring = 0;
                // Cells beside the footprint weigh fully (ring 0), while inner-ring corners are
                // halved. In the outer ring, sides are divided by 4, cells next to a corner by 8
                // and corners by 10. For example, a bonus of 40 becomes 40, 20, 10, 5 or 4.
                if (!(r == 0 || r == rows - 1)) {
                    if (!(c == 0 || c == cols - 1)) {
                        if (r == 1 || r == rows - 2) {
                            if (c == 1 || c == cols - 2) ring = 1;
                        }
                    } else {
                        if (r == 1 || r == rows - 2) ring = 3;
                        else ring = 2;
                    }
                } else {
                    if (c == 0 || c == cols - 1) ring = 4;
                    else if (c == 1 || c == cols - 2) ring = 3;
                    else ring = 2;
                }
                if (ring == 0) bonus /= 1;
                else if (ring == 1) bonus /= 2;
                else if (ring == 2) bonus /= 4;
                else if (ring == 3) bonus /= 8;
                else if (ring == 4) bonus /= 10;
                maxHp += bonus;
            }
        }
        // When a previous value existed and changed, move action 0 (gain) or 1 (loss) starts for
        // 25 ticks.
        if (flush && previousMax > 0) {
            if (previousMax < maxHp) {
                setTarget(0, 25, true);
            } else if (previousMax > maxHp) {
                setTarget(1, 25, true);
            }
        }
        return maxHp;
    }

    /**
     * Nulls the type, cells, slots, target and queue. The pending states are emptied first, and
     * the queue loses its children list.
     */
    public final void clear() {
        type = null;
        tile = null;

        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < tiles[i].length; j++) {
                    tiles[i][j] = null;
                }
                tiles[i] = null;
            }
            tiles = null;
        }

        target = null;
        if (slots != null) {
            for (int i = 0; i < slots.length; i++) {
                slots[i] = null;
            }
            slots = null;
        }
        if (pending != null) pending.clear();
        pending = null;
        if (queue != null) queue.children = null;
        queue = null;
    }

    /**
     * layerIndex is not used; the rows always come from layer 1 for the current facing.
     */
    public final int[] getCellData(int layerIndex, int column) {
        return type.getCellRows(facing, 1)[column];
    }

    public final int[][] getFrames(int layer) {
        return type.getCellRows(facing, layer);
    }

    /**
     * Id 32 takes its facing from the season of saves.ints[2], and id 33 faces 1 only in mode 6.
     * Id 21 faces 1 in mode 11 and otherwise 0, but it keeps a non-zero facing it already has, so
     * tick's alternation is not overwritten.
     */
    public final void updateFacing() {
        Building building = type;
        int newFacing = facing;
        int mode = game.saves.ints[2];
        if (building.id == 32) newFacing = ArrayUtil.seasonOf(game.saves.ints[2]);
        if (building.id == 33) newFacing = mode == 6 ? 1 : 0;
        if (building.id == 21) {
            newFacing = 0;
            if (mode == 11) newFacing = 1;
            if (facing != 0 && newFacing != 0) newFacing = facing;
        }
        if (newFacing != facing) {
            setFacing(newFacing);
            if (!game.map.loading) {
                if (!queued) game.map.dirtyUnits.add(this);
                queued = true;
            }
        }
    }

    public final int[] getFrameInfo(int layer) {
        return type.getFrameInfo(facing, layer);
    }

    public final int getDamage(int type) {
        return this.type.getBase(type) + computeDamage(type);
    }

    /**
     * Returns true while a countdown or either slot is active. Otherwise it is true only for
     * non-empty pending states, type 18, or type 21 with a non-zero facing, which are the cases
     * where tick has work to do.
     */
    public final boolean needsUpdate() {
        if (turnsLeft > 0 || attackTarget != -1 || moveTarget != -1) return true;
        if (tile == null || type == null) return false;
        if ((tile == null || pending == null || pending.size <= 0) && type.id != 18 && (type.id != 21 || facing == 0)) return false;
        return true;
    }

    /**
     * Scales maxHp (by 20 for layer 2) and softens it in three steps, halving the excess over max,
     * over max plus a quarter, and over max plus two quarters. Layer 2 rounds down to tens.
     * Example: max 100 and maxHp 10 on layer 2 give 200, then 150, then 137, then 130, plus min.
     */
    public final int computeDamage(int layerIndex) {
        int min = type.getMin(layerIndex);
        int max = type.getMax(layerIndex);
        int hp = maxHp;
        int scale = layerIndex == 2 ? 20 : 1;
        int damage = scale * hp;
        // growth beyond each threshold is halved
        if (max < damage) damage = max + (damage - max) / 2;
        int bonus = max / 4 + max;
        if (bonus < damage) damage = bonus + (damage - bonus) / 2;
        bonus = max / 4 + bonus;
        if (bonus < damage) damage = bonus + (damage - bonus) / 2;
        if (layerIndex == 2) damage = damage / 10 * 10;
        return damage + min;
    }

    /**
     * Returns the variant from computeStatus, or -1 when the facility is not reachable.
     */
    public final int getTargetId() {
        int[] status = computeStatus();
        if (status[0] == 0) return -1;
        return status[1];
    }

    /**
     * Returns the two footprint values in a shared buffer, or null when the facility is not
     * reachable.
     */
    public final int[] getScreenPosition() {
        int[] status = computeStatus();
        if (status[0] == 0) return null;
        screenPos[0] = status[2];
        screenPos[1] = status[3];
        return screenPos;
    }

    /**
     * Both isBusy and isSelected report computeStatus's reachability flag.
     */
    public final boolean isBusy() {
        return computeStatus()[0] == 1;
    }

    public final boolean isSelected() {
        return computeStatus()[0] == 1;
    }

    public final int countCarried() {
        int n = 0;
        if (carried != null) for (int i = 0; i < carried.length; i++) if (carried[i] != null) n++;
        return n;
    }

    public final int getWidth() {
        return type.getWidth(facing);
    }

    public final int getHeight() {
        return type.getHeight(facing);
    }

    /**
     * Returns null when no type is set.
     */
    public final int[][] getMask() {
        if (type == null) return null;
        return type.getMask(facing);
    }

    /** The side the facility works to (its facing): a kitchen's belt lies there. */
    public final int getLayers() {
        return facing;
    }

    public final boolean canEnter() {
        return type.isFixed();
    }

    /**
     * Only fixed types qualify, and a kind 3 type additionally needs its facing to map to a
     * variant.
     */
    public final boolean canBuild() {
        if (type.isFixed()) {
            if (type.kind == 3) {
                if (Building.findVariant(facing) == -1) return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns 0 unless this is kind 4 with a target that is not in action 3, or in action 1 with
     * person state 2. Actions 6 and 2 give half of counts[3], plus 10 for id 58; for example, 15
     * gives 7, or 17 on id 58. Other actions return the garrison.
     */
    public final int getHealRate() {
        if (type.kind != 4) return 0;
        if (target == null) return 0;
        BattleUnit unit = target;
        Person person = unit.getType();
        if (unit.actionKind == 3) return 0;
        else if (unit.actionKind == 1) {
            if (person.state == 2) return 0;
        }
        if (unit.actionKind == 6 || unit.actionKind == 2) {
            int rate = person.counts[3] / 2;
            if (type.id == 58) rate += 10;
            return rate;
        }
        return garrison;
    }

    public final void reset() {
        // Only the size is zeroed; the list object itself is kept.
        if (effects != null) effects.size = 0;
    }

    public final void generateScatter() {
        // Each point stores random(20), an x offset and a y offset. Facing 0 spreads mostly along
        // stepA (12 against 2), facing 1 mostly along stepB, and other facings put every point at
        // base 0 with no spread.
        int count = ArrayUtil.random(3) + 3;
        scatter = new int[count][4];
        int spreadA = 12;
        int baseY = 7;
        int baseX;
        int spreadB;
        if (facing == 0) {
            baseX = 15;
            spreadB = 2;
        } else if (facing == 1) {
            baseX = 45;
            spreadB = 12;
            spreadA = 2;
        } else {
            spreadB = 0;
            spreadA = 0;
            baseY = 0;
            baseX = 0;
        }
        for (int i = 0; i < scatter.length; i++) {
            boolean ok = false;
            // up to 50 attempts to keep each point at least 10 away from the earlier ones
            for (int attempt = 0; !ok && attempt < 50; attempt++) {
                ok = true;
                scatter[i][0] = ArrayUtil.random(20);
                scatter[i][1] = baseX;
                scatter[i][2] = baseY - 10 - ArrayUtil.random(15);
                int stepA = ArrayUtil.random(spreadA * 2) - spreadA;
                int stepB = ArrayUtil.random(spreadB * 2) - spreadB;
                // The steps move along the isometric axes: x changes by twice stepA minus stepB,
                // and y by stepA plus stepB.
                scatter[i][1] += stepA * 2 - stepB * 2;
                scatter[i][2] += stepA * 1 + stepB * 1;
                for (int j = 0; j < i; j++) {
                    int dx = scatter[i][1] - scatter[j][1];
                    int dy = scatter[i][2] - scatter[j][2];
                    // A candidate closer than 10 (squared 100) to an earlier point is retried.
                    // After 50 failed attempts, the last candidate is kept.
                    if (dx * dx + dy * dy < 100) {
                        ok = false;
                        break;
                    }
                }
            }
        }
    }

    /** How far the point y of the map lies below the centre of the facility's anchor cell. */
    public final int distanceTo(int y) {
        return y - (tile.screenY + 15);
    }

    /**
     * Leaves an empty array rather than null.
     */
    public final void clearScatter() {
        scatter = new int[0][];
    }
}
