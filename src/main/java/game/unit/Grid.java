package game.unit;

import app.core.ArrayUtil;
import ralrarex.android.util.ObjectList;

/**
 * The restaurant map (ArrayUtil.map): a grid of tiles, tiles[row][col]. The restaurant stands in
 * left..maxX, top..maxY; the ring of cells around it is the street where guests come and go
 * (exits, animations). A cell's diamond is 60x30 pixels: cell (x, y) has its centre at
 * ((x - y) * 30 + 60, (x + y) * 15 + 15), the pixel space of the units' posX and posY.
 *
 * The facility lists: units holds every facility, layers[id] those of one building id,
 * slots[kind] those of one building kind, queue the belt lanes grouped into connected runs
 * (queue[area][i].sortKey == area, .priority == i). chunks groups the cells by 60x45 blocks of
 * the map picture for drawing. animations are the street routes of arriving guests; a route's
 * frameCount is its cool-down, the ticks before it takes the next guest.
 *
 * reset() empties the map (a new game); refresh() brings what follows from the facilities up to
 * date (the board calls it when it opens and when the hours change).
 *
 * Path searches give GridPosition[][] nodes, nodes[row][col]: the start has distance 0, each step
 * costs 10, fromDir is the gridOffsets step that reached a node (-1 unreached). Cells that cannot
 * be walked are reached but not passed through, so a facility's cells carry their distance too.
 */
public final class Grid {
	/** Street cells where guests enter and leave the map, {col, row, direction}. */
	public static int[][] exits = new int[0][];

	public Tile[][] tiles;
	public int width;
	public int height;
	public int left;
	public int top;
	public int maxX;
	public int maxY;
	public int[] origin = new int[2];
	/** The map picture's pixel box, the view's bounds: areaLeft, areaTop, areaWidth, areaHeight. */
	public int areaLeft;
	public int areaTop;
	public int areaWidth;
	public int areaHeight;

	public ObjectList units = new ObjectList();
	public ObjectList[] layers;
	public ObjectList[] slots;
	public Unit[][] queue = new Unit[0][];
	/** Per belt run (queue[i]): the plates move only while every lane of the run is built. */
	public boolean[] flags = new boolean[0];
	/** Facilities that asked to leave the map (Unit2.pendingRemoval); the board destroys them after its tick. */
	public ObjectList removed = new ObjectList();
	public ObjectList[][] chunks;
	public ObjectList dirtyUnits = new ObjectList();
	public AnimationData[] animations = new AnimationData[0];

	public boolean updatesEnabled = true;
	public boolean linksEnabled = true;
	public boolean loading;
	public boolean dirty;

	public Grid() {
		this(24, 24);
	}

	public Grid(int width, int height) {
		this.width = width;
		this.height = height;
		reset();
	}

	/** The lists, stats, belt runs and seats again from the facilities on the map. */
	public final void refresh() {
		rebuild();
		invalidate();
	}

	/** Empties the map: floor cells inside a wall, street around, no facility. */
	public final void reset() {
		tiles = new Tile[height][width];
		left = 1;
		top = 1;
		maxX = width - 2;
		maxY = height - 2;
		origin[0] = (1 - height) * 30;
		origin[1] = 0;
		areaLeft = origin[0];
		areaTop = origin[1];
		areaWidth = (width + height) * 30;
		areaHeight = (width + height) * 15;
		for (int r = 0; r < height; r++) for (int c = 0; c < width; c++) {
			tiles[r][c] = new Tile(c, r);
		}
		int ids = ArrayUtil.buildings == null ? 1 : ArrayUtil.buildings.length;
		if (ArrayUtil.buildings != null) {
			for (int r = 0; r < height; r++) for (int c = 0; c < width; c++) tiles[r][c].setBase(0, 0);
			// the restaurant's wall on the edge of its area; on the street side the guests walk
			// (left), four door cells (6) where an entrance can stand
			for (int r = top; r <= maxY; r++) for (int c = left; c <= maxX; c++) {
				if (r == top || r == maxY || c == left || c == maxX) tiles[r][c].set(c == left && r >= 10 && r <= 13 ? 6 : 2, 0, 0);
			}
		}
		units.clear();
		dirtyUnits.clear();
		removed.clear();
		layers = new ObjectList[ids];
		for (int i = 0; i < ids; i++) layers[i] = new ObjectList();
		slots = new ObjectList[ids];
		for (int i = 0; i < slots.length; i++) slots[i] = new ObjectList();
		queue = new Unit[0][];
		flags = new boolean[0];
		int chunkCols = (width + height) * 30 / 60 + 1;
		int chunkRows = (width + height) * 15 / 45 + 1;
		chunks = new ObjectList[chunkRows][chunkCols];
		for (int r = 0; r < height; r++) for (int c = 0; c < width; c++) {
			Tile tile = tiles[r][c];
			int cr = (tile.screenY - origin[1]) / 45;
			int cc = (tile.screenX - origin[0]) / 60;
			if (chunks[cr][cc] == null) chunks[cr][cc] = new ObjectList();
			chunks[cr][cc].add(tile);
		}
		exits = new int[][] { { 1, 0, 2 }, { 1, height - 1, 0 } };
		animations = new AnimationData[exits.length];
		for (int i = 0; i < exits.length; i++) {
			AnimationData route = new AnimationData(this);
			route.frameTimes = exits[i];
			route.frameParts = new int[][] { exits[(i + 1) % exits.length] };
			route.frameOrder = new int[] { 1 };
			animations[i] = route;
		}
		dirty = false;
	}

	public final boolean isInside(int col, int row) {
		return col >= 0 && row >= 0 && col < width && row < height;
	}

	/** The cell {col, row} under a pixel of the map. */
	public final int[] toGrid(float px, float py) {
		int u = (int) px - 60;
		int v = (int) py - 15;
		return new int[] { Math.floorDiv(u + 2 * v + 30, 60), Math.floorDiv(2 * v - u + 30, 60) };
	}

	/** A pixel of the map in the map picture, whose corner is origin. */
	public final int[] toScreen(float px, float py) {
		return new int[] { (int) px - origin[0], (int) py - origin[1] };
	}

	/** The cell under a pixel, null off the map. */
	public final Tile tileAt(float px, float py) {
		int[] cell = toGrid(px, py);
		if (!isInside(cell[0], cell[1])) return null;
		return tiles[cell[1]][cell[0]];
	}

	/** Whether a belt lane slot at the cell holds no plate. */
	public final boolean isFree(int col, int row, int slot) {
		Unit2 unit = tiles[row][col].getFacility();
		if (unit == null || unit.queue == null) return true;
		for (int i = 0; i < unit.queue.children.size; i++) {
			if (((Entity) unit.queue.children.items[i]).kind == slot) return false;
		}
		return true;
	}

	/** The plates on the belt run of one area. */
	public final int countInArea(int area) {
		int n = 0;
		if (area < 0 || area >= queue.length) return 0;
		for (int i = 0; i < queue[area].length; i++) n += queue[area][i].children.size;
		return n;
	}

	/** Lays a bare cell of building id (floor 0) where no tile stands. */
	public final Tile placeTile(int id, int col, int row, boolean refresh) {
		if (tiles[row][col] == null) tiles[row][col] = new Tile(col, row);
		Tile tile = tiles[row][col];
		tile.set(id, 0, 0);
		if (refresh) invalidate();
		return tile;
	}

	/**
	 * Builds a facility of building id with its anchor (bottom-right cell) at col, row. restore
	 * keeps it inactive until activate (a move); otherwise it starts its construction count.
	 */
	public final Tile place(int id, int col, int row, boolean restore, int facing) {
		Unit2 unit = new Unit2(col, row);
		unit.setType(id, facing);
		int w = unit.getWidth();
		int h = unit.getHeight();
		unit.tiles = new Tile[h][w];
		for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) {
			Tile tile = tiles[row - (h - 1) + r][col - (w - 1) + c];
			unit.tiles[r][c] = tile;
			tile.unit = unit;
			tile.apply();
		}
		unit.tile = unit.tiles[h - 1][w - 1];
		if (restore || unit.type.delay <= 0) unit.activate(restore);
		else unit.turnsLeft = unit.type.delay;
		register(unit);
		invalidate();
		return unit.tile;
	}

	/** Removes the facility on the cell; destroy releases its cells. */
	public final void remove(Tile tile, boolean refresh) {
		Unit2 unit = tile.getFacility();
		if (unit == null) return;
		unit.destroy();
		if (refresh) invalidate();
	}

	/** Files a facility in units and in the lists of its building id and kind. */
	public final void register(Unit2 unit) {
		if (unit.type == null) return;
		if (units.indexOf(unit) == -1) units.add(unit);
		if (unit.type.id < layers.length && layers[unit.type.id].indexOf(unit) == -1) layers[unit.type.id].add(unit);
		if (unit.type.kind >= 0 && unit.type.kind < slots.length && slots[unit.type.kind].indexOf(unit) == -1)
			slots[unit.type.kind].add(unit);
		dirty = true;
	}

	/** Rebuilds the id and kind lists from units, dropping facilities that left the map. */
	public final void rebuild() {
		for (int i = 0; i < layers.length; i++) layers[i].clear();
		for (int i = 0; i < slots.length; i++) slots[i].clear();
		for (int i = 0; i < units.size; i++) {
			Unit2 unit = (Unit2) units.items[i];
			if (unit.type == null) continue;
			layers[unit.type.id].add(unit);
			if (unit.type.kind >= 0 && unit.type.kind < slots.length) slots[unit.type.kind].add(unit);
		}
		dirty = true;
	}

	/** Recomputes the stats of the facilities whose neighbourhood changed. */
	public final void flush() {
		for (int i = dirtyUnits.size - 1; i >= 0; i--) {
			((Unit2) dirtyUnits.items[i]).removeFromMap(false);
		}
		dirtyUnits.clear();
		dirty = false;
	}

	/** After a change of the map: stats, belts and seats follow when updates are on. */
	public final void invalidate() {
		dirty = true;
		if (!updatesEnabled || loading) return;
		flush();
		updateRoutes();
		updateSeats();
	}

	/** Belt lanes into runs: queue[area] from the first segment forward. */
	public final void refreshUnits() {
		ObjectList runs = new ObjectList();
		ObjectList belts = slots[3];
		for (int i = 0; i < belts.size; i++) ((Unit2) belts.items[i]).queue.sortKey = -1;
		for (int i = 0; i < belts.size; i++) {
			Unit start = ((Unit2) belts.items[i]).queue;
			if (start.sortKey != -1) continue;
			// walk back to the head of the run (a closed loop starts anywhere)
			Unit head = start;
			for (Unit back = head.findBackward(); back != null && back != start; back = back.findBackward()) head = back;
			ObjectList run = new ObjectList();
			for (Unit lane = head; lane != null && lane.sortKey == -1; lane = lane.findForward()) {
				lane.sortKey = runs.size;
				lane.priority = run.size;
				run.add(lane);
			}
			Unit[] lanes = new Unit[run.size];
			System.arraycopy(run.items, 0, lanes, 0, run.size);
			runs.add(lanes);
		}
		queue = new Unit[runs.size][];
		System.arraycopy(runs.items, 0, queue, 0, runs.size);
		flags = new boolean[queue.length];
		for (int i = 0; i < queue.length; i++) {
			flags[i] = true;
			for (int k = 0; k < queue[i].length; k++) {
				if (queue[i][k].owner.turnsLeft > 0) flags[i] = false;
			}
		}
	}

	/** Plate index of lane lane in belt run run can step on: no plate holds the place ahead. */
	public final boolean canMove(int run, int lane, int index) {
		Unit[] lanes = queue[run];
		Unit at = lanes[lane];
		int next = ((Entity) at.children.items[index]).kind + 1;
		// past the lane's last place the plate goes on to the first place of the next lane
		if (next >= at.getFrameCount()) {
			at = lanes[(lane + 1) % lanes.length];
			next = 0;
		}
		for (int i = 0; i < at.children.size; i++) {
			if (((Entity) at.children.items[i]).kind == next) return false;
		}
		return true;
	}

	/** Every plate on the map: those on the belt lanes, then those on the facilities' places. */
	public final ObjectList getEntities() {
		ObjectList found = new ObjectList();
		for (int i = 0; i < units.size; i++) {
			Unit2 unit = (Unit2) units.items[i];
			if (unit.queue != null) {
				for (int k = 0; k < unit.queue.children.size; k++) found.add(unit.queue.children.items[k]);
			}
			if (unit.carried != null) {
				for (int k = 0; k < unit.carried.length; k++) if (unit.carried[k] != null) found.add(unit.carried[k]);
			}
		}
		return found;
	}

	/** The facilities whose building has flag. */
	public final Unit2[] findFacilities(int flag) {
		ObjectList found = new ObjectList();
		for (int i = 0; i < units.size; i++) {
			Unit2 unit = (Unit2) units.items[i];
			if (unit.type != null && unit.hasFlag(flag)) found.add(unit);
		}
		Unit2[] out = new Unit2[found.size];
		System.arraycopy(found.items, 0, out, 0, found.size);
		return out;
	}

	/**
	 * Starts a change confined to the cells col..col+w-1, row..row+h-1: the facilities on them and
	 * beside them are marked for their stats to be computed again.
	 */
	public final void beginArea(int col, int row, int w, int h) {
		for (int r = row - 1; r <= row + h; r++) for (int c = col - 1; c <= col + w; c++) {
			if (!isInside(c, r)) continue;
			Unit2 unit = tiles[r][c].getFacility();
			if (unit != null && !unit.queued) {
				dirtyUnits.add(unit);
				unit.queued = true;
			}
		}
		dirty = true;
	}

	/** What a change of the area left undone while updates were off: stats, belt runs, seats. */
	public final void refreshArea(int col, int row, int w, int h) {
		for (int r = row - 1; r <= row + h; r++) for (int c = col - 1; c <= col + w; c++) {
			if (isInside(c, r)) tiles[r][c].refresh();
		}
		flush();
		updateRoutes();
		updateSeats();
	}

	/** The cells of the area show again what stands on them (facing, building, links). */
	public final void drawArea(int col, int row, int w, int h) {
		for (int r = row; r < row + h; r++) for (int c = col; c < col + w; c++) {
			if (isInside(c, r)) tiles[r][c].apply();
		}
	}

	/** Links of the facilities that feed each other (belts to kitchens and seats). */
	public final void refreshGroups() {
		for (int i = 0; i < units.size; i++) {
			Unit2 unit = (Unit2) units.items[i];
			if (unit.tile != null) unit.tile.refresh();
		}
	}

	/** The entrance moved: the street routes start from the entrances again. */
	public final void refreshSlots() {
		updateRoutes();
	}

	public final void updateRoutes() {
		if (linksEnabled) refreshUnits();
	}

	/** Seats lose guests whose seat left the map. */
	public final void updateSeats() {
		ObjectList guests = ArrayUtil.units;
		for (int i = 0; i < guests.size; i++) {
			BattleUnit guest = (BattleUnit) guests.items[i];
			if (guest.actor != null && guest.actor.tile == null) guest.relocate2();
		}
	}

	/** Distances from a cell over the whole map. */
	public final GridPosition[][] buildPathMap(int col, int row) {
		return search(col, row, -1, -1, 0, 0x7FFFFFFF, null);
	}

	/** Distances from a cell up to limit steps, into nodes when it fits. */
	public final GridPosition[][] buildPathMap(int col, int row, int limit, GridPosition[][] nodes) {
		return search(col, row, -1, -1, 0, limit * 10, nodes);
	}

	/**
	 * Distances from one cell towards another, trying dir first among the four steps; stop ends
	 * the search once the target is reached.
	 */
	public final GridPosition[][] searchPath(int fromX, int fromY, int toX, int toY, int dir, boolean stop) {
		return search(fromX, fromY, stop ? toX : -1, stop ? toY : -1, dir, 0x7FFFFFFF, null);
	}

	private GridPosition[][] search(int col, int row, int toX, int toY, int dir, int limit, GridPosition[][] nodes) {
		if (nodes == null || nodes.length != height || nodes[0].length != width) nodes = new GridPosition[height][width];
		for (int r = 0; r < height; r++) for (int c = 0; c < width; c++) nodes[r][c] = new GridPosition(c, r);
		if (!isInside(col, row)) return nodes;
		int[] open = new int[width * height];
		int head = 0;
		int tail = 0;
		nodes[row][col].distance = 0;
		open[tail++] = row * width + col;
		while (head < tail) {
			int cell = open[head++];
			int c = cell % width;
			int r = cell / width;
			GridPosition node = nodes[r][c];
			if (c == toX && r == toY) break;
			// only the start and walkable cells lead on
			if (node.distance != 0 && tiles[r][c].isBlocked()) continue;
			if (node.distance + 10 > limit) continue;
			for (int k = 0; k < 4; k++) {
				int d = (dir + k) & 3;
				int nc = c + ArrayUtil.gridOffsets[d][0];
				int nr = r + ArrayUtil.gridOffsets[d][1];
				if (!isInside(nc, nr)) continue;
				GridPosition next = nodes[nr][nc];
				if (next.fromDir != -1 || next.distance == 0) continue;
				next.fromDir = (byte) d;
				next.distance = node.distance + 10;
				open[tail++] = nr * width + nc;
			}
		}
		return nodes;
	}

	/** Units standing within radius cells of a cell that are acting (energy not -1). */
	public final int countNearby(int col, int row, int radius) {
		return countUnits(col, row, radius, -1, true);
	}

	/** Units standing within radius cells of a cell with the given energy. */
	public final int countNearby(int col, int row, int radius, int energy) {
		return countUnits(col, row, radius, energy, false);
	}

	private int countUnits(int col, int row, int radius, int energy, boolean anyActing) {
		int n = 0;
		ObjectList all = ArrayUtil.units;
		for (int i = 0; i < all.size; i++) {
			BattleUnit unit = (BattleUnit) all.items[i];
			if (anyActing ? unit.energy == -1 : unit.energy != energy) continue;
			int[] cell = toGrid(unit.posX, unit.posY);
			if (Math.abs(cell[0] - col) <= radius && Math.abs(cell[1] - row) <= radius) n++;
		}
		return n;
	}

	/** Cells from a cell to the nearest unit with the given energy (steps, not diagonal); -1 none. */
	public final int distanceAt(int col, int row, int energy) {
		int best = -1;
		ObjectList all = ArrayUtil.units;
		for (int i = 0; i < all.size; i++) {
			BattleUnit unit = (BattleUnit) all.items[i];
			if (unit.energy != energy) continue;
			int[] cell = toGrid(unit.posX, unit.posY);
			int d = Math.abs(cell[0] - col) + Math.abs(cell[1] - row);
			if (best == -1 || d < best) best = d;
		}
		return best;
	}

	/**
	 * The cell of the facility on a cell (or the cell itself) that the search reached first, from
	 * where a unit uses what is there; null when none was reached.
	 */
	public final Tile findAccessTile(GridPosition[][] nodes, int col, int row) {
		Tile[][] cells = tiles[row][col].unit != null ? tiles[row][col].unit.tiles : new Tile[][] { { tiles[row][col] } };
		Tile best = null;
		int bestDistance = 0x7FFFFFFF;
		for (int r = 0; r < cells.length; r++) for (int c = 0; c < cells[r].length; c++) {
			Tile cell = cells[r][c];
			if (cell == null) continue;
			GridPosition node = nodes[cell.y][cell.x];
			if (node.fromDir == -1 && node.distance != 0) continue;
			if (node.distance < bestDistance) {
				bestDistance = node.distance;
				best = cell;
			}
		}
		return best;
	}

	/**
	 * The cells of facilities that the search reached (through an access cell), nearest first;
	 * with all, the facilities not reached stay too, last.
	 */
	public final Tile[] reachableTiles(Unit2[] facilities, GridPosition[][] nodes, boolean all) {
		ObjectList found = new ObjectList();
		ObjectList rest = new ObjectList();
		ObjectList access = new ObjectList();
		for (int i = 0; i < facilities.length; i++) {
			Tile tile = findAccessTile(nodes, facilities[i].tile.x, facilities[i].tile.y);
			if (tile == null) {
				if (all) rest.add(facilities[i].tile);
				continue;
			}
			int d = nodes[tile.y][tile.x].distance;
			int at = found.size;
			while (at > 0 && nodes[((Tile) access.items[at - 1]).y][((Tile) access.items[at - 1]).x].distance > d) at--;
			found.add(facilities[i].tile, at);
			access.add(tile, at);
		}
		Tile[] out = new Tile[found.size + rest.size];
		System.arraycopy(found.items, 0, out, 0, found.size);
		System.arraycopy(rest.items, 0, out, found.size, rest.size);
		return out;
	}
}
