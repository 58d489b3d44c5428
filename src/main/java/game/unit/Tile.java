package game.unit;

import app.core.ArrayUtil;
import app.data.Building;

/**
 * One cell of the restaurant map. x and y are the grid cell; screenX and screenY are the pixel
 * corner of the cell's diamond (60 wide, 30 high) on the map. A cell holds a stack of layers, each
 * {building id, value}: layer 0 is the base (floor), the last one is what stands on the cell when
 * no facility does. unit is the facility covering the cell, set by Unit2.
 */
public final class Tile {
	public int x;
	public int y;
	public int screenX;
	public int screenY;

	public Unit2 unit;
	public Building building;
	public int baseId = -1;
	public short[][] layers = new short[0][];
	/** links[0][side]: 0 or more when the cell links to its neighbour on that side (0 up, 1 right, 2 down, 3 left), else -1. */
	public int[][] links = { { -1, -1, -1, -1 } };
	public boolean visited;
	public int layer;
	public int frame;
	public int dy2;
	public int facing;
	public int fixLimit;
	public int fixMode;
	public int elevation;

	public Tile() {
	}

	public Tile(int x, int y) {
		this.x = x;
		this.y = y;
		screenX = (x - y) * 30 + 30;
		screenY = (x + y) * 15;
	}

	public final Unit2 getFacility() {
		return unit;
	}

	public final Building getBuilding() {
		if (unit != null) return unit.type;
		return building;
	}

	/** The id of the building on the cell (the facility's, else the top layer's), -1 for none. */
	public final int getKind() {
		Building b = getBuilding();
		return b == null ? -1 : b.id;
	}

	/** The building's kind (1 fixture, 3 belt, 4 kitchen, ...), -1 for none. */
	public final int getType() {
		Building b = getBuilding();
		return b == null ? -1 : b.kind;
	}

	public final int getDirection() {
		if (unit != null) return unit.facing;
		return facing;
	}

	/** The top layer's value: the belt shape, or the variant of a fixture. */
	public final int getShape() {
		if (layers.length == 0) return 0;
		return layers[layers.length - 1][1];
	}

	public final int getLayerCount() {
		return layers.length;
	}

	public final short[] getLayer(int index) {
		return layers[index];
	}

	/** The facility's anchor cell, or this cell when no facility covers it. */
	public final Tile getOrigin() {
		if (unit != null && unit.tile != null) return unit.tile;
		return this;
	}

	/** 0 free, 1 under construction, 2 staffed. */
	public final int getState() {
		if (unit == null) return 0;
		if (unit.turnsLeft > 0) return 1;
		if (unit.target != null) return 2;
		return 0;
	}

	public final int getSpanX() {
		return unit == null ? 1 : unit.getWidth();
	}

	public final int getSpanY() {
		return unit == null ? 1 : unit.getHeight();
	}

	public final int[] getSize() {
		return new int[] { getSpanX(), getSpanY() };
	}

	public final int getElevation() {
		return elevation;
	}

	public final int getAnchorOffset(int z) {
		return elevation + z;
	}

	/** Draw order: cells further down the screen draw later; z lifts an item within the cell. */
	public final int getDepthKey(int z) {
		return (screenY + 15) * 10 + z;
	}

	/** The pixel centre of the cell, where walks pass through. */
	public final int[] getAnchor() {
		return new int[] { screenX + 30, screenY + 15 - elevation };
	}

	/** The closed sub-cells of the cell for walks through it: the tables give none. */
	public final int[][] getMask() {
		return null;
	}

	public final int[][] getMatrix() {
		return getBuilding().shape;
	}

	public final boolean hasFlag(int flag) {
		Building b = getBuilding();
		return b != null && b.hasFlag(flag);
	}

	public final boolean hasBase() {
		return baseId != -1;
	}

	public final boolean isWalkable() {
		if (unit != null) return unit.canEnter();
		return building == null || building.kind == 0;
	}

	public final boolean isBlocked() {
		return !isWalkable();
	}

	public final boolean isEmpty() {
		return unit == null && layers.length <= 1;
	}

	public final boolean isFloor() {
		return building != null && building.kind == 0;
	}

	public final boolean isFlat() {
		return elevation == 0;
	}

	public final boolean isFixed() {
		Building b = getBuilding();
		return b != null && b.isFixed();
	}

	public final boolean isSelectable() {
		return unit != null || !isEmpty();
	}

	/** Whether a linked neighbour (links of the shape) carries the same building id. */
	public final boolean isConnected(int id) {
		Grid map = ArrayUtil.map;
		for (int side = 0; side < 4; side++) {
			if (links[0][side] < 0) continue;
			int cx = x + ArrayUtil.gridOffsets[side][0];
			int cy = y + ArrayUtil.gridOffsets[side][1];
			if (map.isInside(cx, cy) && map.tiles[cy][cx].getKind() == id) return true;
		}
		return false;
	}

	/** The whole cell becomes one layer: the building id with its shape and facing. */
	public final void set(int id, int shape, int facing) {
		layers = new short[][] { { (short) id, (short) shape } };
		this.facing = facing;
		refresh();
	}

	public final void setBase(int id, int value) {
		if (layers.length == 0) layers = new short[][] { { (short) id, (short) value } };
		else {
			layers[0][0] = (short) id;
			layers[0][1] = (short) value;
		}
		refresh();
	}

	/** Reads building, base, frame and links back from the layers after a change. */
	public final void refresh() {
		links = new int[][] { { -1, -1, -1, -1 } };
		if (layers.length == 0) {
			building = null;
			baseId = -1;
			return;
		}
		baseId = layers[0][0];
		building = ArrayUtil.buildings[layers[layers.length - 1][0]];
		frame = getShape();
		layer = getType();
		if (getType() == 3) {
			int[] pairs = ArrayUtil.linkOffsets[getShape()];
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				for (int side = 0; side < 4; side++) {
					if (ArrayUtil.gridOffsets[side][0] == pairs[i] && ArrayUtil.gridOffsets[side][1] == pairs[i + 1]) links[0][side] = side;
				}
			}
		}
	}

	/** After a facility was laid on the cell: the cell takes the facility's facing. */
	public final void apply() {
		if (unit != null) facing = unit.facing;
		refresh();
	}

	/** The facility leaves the cell. */
	public final void release() {
		unit = null;
		refresh();
	}
}
