/*
 * A Unit belongs to a Unit2 and uses frameIndex to look up per-frame part offsets and link offsets
 * in ArrayUtil tables. Its Entity children are kept in a list ordered by kind, and each added
 * child's tile is set back to this unit. findNeighbor follows this unit's forward or backward link
 * to an adjacent map cell. It returns that cell's facility queue unit only when the facility's
 * type kind is 3 and the facility's opposite link points back here.
 */
package game.unit;

import app.core.ArrayUtil;
import ralrarex.android.util.ObjectList;

public final class Unit {
	private int[] offsetBuffer = new int[2];
	public Unit2 owner;

	public int frameIndex;

	public ObjectList children;

	public Unit() {
	}

	public Unit(Unit2 unit2) {
		owner = unit2;
		frameIndex = 0;
		children = new ObjectList(2, 1);
	}

	public Unit(Unit2 unit2, int index) {
		owner = unit2;
		frameIndex = index;
		children = new ObjectList(2, 1);
	}

	public final Unit findForward() {
		return findNeighbor(true);
	}

	public final Unit findBackward() {
		return findNeighbor(false);
	}

	public final int getFrameCount() {
		return ArrayUtil.partOffsets[frameIndex].length;
	}

	public final void addChild(int index, Entity entity) {
		children.add(entity, index);
		entity.tile = this;
	}

	public final int[] getOffset(int frameNumber) {
		offsetBuffer[0] = owner.tile.screenX
				+ ArrayUtil.partOffsets[frameIndex][frameNumber][0];
		offsetBuffer[1] = owner.tile.screenY
				+ ArrayUtil.partOffsets[frameIndex][frameNumber][1];
		// The same buffer is returned on every call and overwritten by the next one, so callers
		// must read or copy it first.
		return offsetBuffer;
	}

	public boolean active;
	public int sortKey, priority;

	/**
	 * 隣のマスにあり、こちらへ戻る向きで繋がっているユニットを返す
	 */
	public final Unit findNeighbor(boolean forward) {
		int ownOffset;
		int otherOffset;
		if (forward) {
			// Forward reads entries 4 and 5 of this unit's link offsets and entries 2 and 3 of the
			// neighbor's; backward swaps the two.
			ownOffset = 4;
			otherOffset = 2;
		} else {
			ownOffset = 2;
			otherOffset = 4;
		}
		ArrayUtil v = ArrayUtil.getInstance();
		Tile tile = owner.tile;
		int x = tile.x + ArrayUtil.linkOffsets[frameIndex][ownOffset + 0];
		int y = tile.y + ArrayUtil.linkOffsets[frameIndex][ownOffset + 1];
		Unit result = null;
		if (v.map.isInside(x, y)) {
			Unit2 neighbor = v.map.tiles[y][x].getFacility();
			if (neighbor != null && neighbor.type.kind == 3) {
				Unit neighborUnit = neighbor.queue;
				int backX = ArrayUtil.linkOffsets[neighborUnit.frameIndex][otherOffset + 0] + x;
				int backY = ArrayUtil.linkOffsets[neighborUnit.frameIndex][otherOffset + 1] + y;
				// Example: a tile at (3,5) with forward offset (1,0) reaches (4,5). If the
				// neighbor's back offset is (-1,0), it points to (3,5) and matches.
				if (tile.x == backX && tile.y == backY) {
					result = neighborUnit;
				}
			}
		}
		return result;
	}

	public final void insertSorted(int kind, Entity entity) {
		int index;
		for (index = 0; index < children.size; index++) {
			Entity current = (Entity) children.items[index];
			// The strict comparison places a new entity after any existing children of equal kind.
			if (kind < current.kind) {
				break;
			}
		}
		entity.kind = kind;
		addChild(index, entity);
	}
}
