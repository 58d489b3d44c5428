package app.cooking;

import game.unit.Tile;
import game.unit.Unit;
import game.unit.Unit2;
import app.data.Building;
import app.util.ArrayUtil;

import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.SpriteSet;
import ralrarex.android.util.Flags;
import ralrarex.android.util.PathCollector;

public final class BoardHudPanel extends Panel {
	private int[][] actionGrid;
	private int[][] fixGrid;
	private boolean[][] lockedGrid;
	private boolean[][] emptyGrid;
	private int[][] blocked;
	private float opacity = 1F;

	/**
	 * Builds the outline overlay for the area starting at (x1, y1) with width x2 and height y2.
	 * moveKind -1 means no side filter; any other value keeps only groups of that side and acts as
	 * the owner of every open cell.
	 */
	private void updateMoveArea(int x1, int y1, int x2, int y2, int moveKind) {
		// The four grids always share the map's size, so all of them are reallocated together when
		// the map dimensions change.
		if (actionGrid == null || actionGrid.length != Game.map.getHeight() || actionGrid[0].length != Game.map.getWidth()) {
			actionGrid = new int[Game.map.getHeight()][Game.map.getWidth()];
			fixGrid = new int[Game.map.getHeight()][Game.map.getWidth()];
			lockedGrid = new boolean[Game.map.getHeight()][Game.map.getWidth()];
			emptyGrid = new boolean[Game.map.getHeight()][Game.map.getWidth()];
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
		if (x1 < Game.map.minX) {
			x2 -= Game.map.minX - x1;
			x1 = Game.map.minX;
		}
		if (y1 < Game.map.minY) {
			y2 -= Game.map.minY - y1;
			y1 = Game.map.minY;
		}
		if (x1 + x2 - 1 > Game.map.maxX) {
			x2 = Game.map.maxX - x1 + 1;
		}
		if (y1 + y2 - 1 > Game.map.maxY) {
			y2 = Game.map.maxY - y1 + 1;
		}
		// An area lying wholly outside the map leaves every grid at its reset state.
		if (x2 <= 0 || y2 <= 0) {
			return;
		}
		if (moveKind != -1) {
			int mapW = Game.map.maxX - Game.map.minX + 1;
			int mapH = Game.map.maxY - Game.map.minY + 1;
			// This grid is indexed relative to minX/minY, unlike the tile-indexed grids above.
			if (blocked == null || blocked.length != mapH || blocked[0].length != mapW) {
				blocked = new int[mapH][mapW];
			}
			for (int j = 0; j < blocked.length; j++) {
				for (int k = 0; k < blocked[j].length; k++) {
					int tx = Game.map.minX + k;
					int ty = Game.map.minY + j;
					if (!Game.map.isInside(tx, ty)) {
						blocked[j][k] = -99;
					} else {
						blocked[j][k] = -1;
						Tile tile = Game.map.tiles[ty][tx];
						// A kind-3 tile stores an index into ArrayUtil.offsets. The sweep below
						// treats any value of 0 or more as a piece that stops rays.
						if (tile.getKind() == 3) {
							blocked[j][k] = tile.getValue();
						}
					}
				}
			}
			// cells swept from a piece until the next piece are blocked
			for (int j = 0; j < blocked.length; j++) {
				for (int k = 0; k < blocked[j].length; k++) {
					if (blocked[j][k] >= 0) {
						int[] offsets = ArrayUtil.offsets[blocked[j][k]];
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
					int cx = x1 + k - Game.map.minX;
					int cy = y1 + j - Game.map.minY;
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
		boolean[] hitGroups = new boolean[Game.map.queue.length];
		for (int groupIndex = 0; groupIndex < Game.map.queue.length; groupIndex++) {
			for (int j = 0; j < actionGrid.length; j++) {
				for (int k = 0; k < actionGrid[j].length; k++) {
					lockedGrid[j][k] = false;
				}
			}
			// The side check uses only the first unit, so every group is expected to be non-empty
			// and of one side.
			if (moveKind != -1 && Game.map.queue[groupIndex][0].owner.type.side != moveKind) {
				continue;
			}
			Unit[] group = Game.map.queue[groupIndex];
			for (int j = 0; j < group.length; j++) {
				Unit unit = group[j];
				byte ux = unit.owner.tile.x;
				byte uy = unit.owner.tile.y;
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
					int[] offsets = ArrayUtil.offsets[unit.owner.facing];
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
			for (int j = 0; j < Game.map.queue[groupIndex].length; j++) {
				Unit unit = Game.map.queue[groupIndex][j];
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
					Unit2 structure = Game.map.tiles[row][col].getEntity().getUnit();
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
				for (int j = 0; j < Game.map.queue[groupIndex].length; j++) {
					Unit unit = Game.map.queue[groupIndex][j];
					Tile tile = unit.owner.tile;
					cells[tile.y - minY][tile.x - minX][0] = unit.owner.facing;
					emptyGrid[tile.y][tile.x] = true;
				}
			}

			for (int j = 0; j < cells.length; j++) {
				for (int k = 0; k < cells[j].length; k++) {
					if (cells[j][k][0] >= 0) {
						int[] offsets = ArrayUtil.offsets[cells[j][k][0]];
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
						if (!Game.map.isInside(tx, ty)) {
							continue;
						}
						Tile tile = Game.map.tiles[ty][tx];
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
						Tile tile = Game.map.tiles[minY + j][minX + k];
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
					if (!Game.map.isInside(minX + k, minY + j)) {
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
			PathCollector collector = new PathCollector();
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
					int nx = ArrayUtil.neighbors[direction][0] + startX;
					int ny = ArrayUtil.neighbors[direction][1] + startY;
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
						int[] offsets = ArrayUtil.offsets[shape];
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

			int[][][] paths = new int[collector.count][][];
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
					if (Game.map.isInside(tx, ty)) {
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
					int[] offsets = ArrayUtil.offsets[actionGrid[ty][tx] % 100];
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

			for (int groupIndex = 0; groupIndex < Game.map.queue.length; groupIndex++) {
				if (!hitGroups[groupIndex]) {
					continue;
				}
				for (int j = 0; j < Game.map.queue[groupIndex].length; j++) {
					Tile tile = Game.map.queue[groupIndex][j].owner.tile;
					int value = actionGrid[tile.y][tile.x];
					// A hit unit whose cell is on no outline is marked -99. One whose value
					// already matches its tile's fix type and value is reset to -1.
					if (value == -1) {
						actionGrid[tile.y][tile.x] = -99;
						continue;
					}
					if (value == tile.getFixType() * 100 + tile.getValue()) {
						actionGrid[tile.y][tile.x] = -1;
					}
				}

			}

			for (int ty = minY; ty <= maxY; ty++) {
				for (int tx = minX; tx <= maxX; tx++) {
					if (fixGrid[ty][tx] == 11 && actionGrid[ty][tx] != -99) {
						Building building = Game.map.tiles[ty][tx].getBuilding();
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
					Tile tile = Game.map.tiles[j][k];
					// && binds tighter than ||, so fixLimit counts only for walkable tiles. For
					// value 10, fixMode 0 clears only when actionGrid < 0, and fixMode 1 clears
					// unless actionGrid is -99.
					if (fixGrid[j][k] != -1 && (fixGrid[j][k] == tile.getFixType() || tile.isWalkable() && fixGrid[j][k] == tile.fixLimit)
							&& (fixGrid[j][k] != 10
							|| (tile.fixMode != 0 || actionGrid[j][k] < 0) && (tile.fixMode != 1 || actionGrid[j][k] != -99))) {
						fixGrid[j][k] = -1;
					}
				}

			}

			return;
		} while (true);
	}

	private void drawPieceSprites(int directionMask, int x, int y, int spriteId, int layer, int layerOffset, int sortBase, int sortLayer, int key, int tagMask) {
		for (int k3 = 0; k3 < 4; k3++) {
			// Bit k of the mask selects direction k, e.g. mask 5 emits directions 0 and 2.
			if (Flags.has(directionMask, 1 << k3)) {
				Game.emit(k3, x, y, spriteId, layer, layerOffset, sortBase, sortLayer, 0, -1, tagMask);
			}
		}
	}

	private void emitForDirectionsDelayed(int directionMask, int layer, int key, int z, int spriteId, int frame, int drawX, int drawY,
			int mode, int index, int layerOffset) {
		for (int k2 = 0; k2 < 4; k2++) {
			if (Flags.has(directionMask, 1 << k2)) {
				Game.emit(k2, layer, key, z, spriteId, frame, drawX, drawY, mode, index, layerOffset);
			}
		}
	}

	private void applyPieceTrigger(int drawX, int drawY, int baseZ, int layer, Tile tile, int buildingIndex, int direction,
			int[][] rects, int[] bounds, int layerOffset) {
		if (buildingIndex == -1) {
			return;
		}
		Building building = Game.buildings[buildingIndex];
		boolean flag = (building.flags & 2) != 0;
		// spriteId packs set and group, e.g. 2015 is group 15 of set 2.
		Sprite sprite = Game.spriteSets[building.spriteId / 1000].groups[building.spriteId % 1000];
		int[] area = Game.spriteOffsets(sprite, drawX, drawY, direction);
		if (building.kind == 6 && (direction == 6 || direction == 7)) {
			int mask = intersects(bounds, area);
			if (mask != 0) {
				// Directions 6 and 7 of kind 6 emit two layers. The second sits one higher and
				// takes its offset from the tile up-right (6) or down-left (7).
				int z = building.layouts[direction][0][1] + baseZ;
				int nextOffset = direction == 6 ? Game.map.tiles[tile.y - 1][tile.x + 1].kind
						: direction == 7 ? Game.map.tiles[tile.y + 1][tile.x - 1].kind : layerOffset;
				// The key is x + kind * 10000 + y * 100, e.g. x 3, y 4, kind 6 gives 60403. It
				// stays distinct only while x and y are below 100.
				emitForDirectionsDelayed(mask, 2, tile.x + building.kind * 10000 + tile.y * 100, z, building.spriteId, direction, drawX, drawY, 0, 0x30004, layerOffset);
				emitForDirectionsDelayed(mask, 2, tile.x + building.kind * 10000 + tile.y * 100, z + 1, building.spriteId, direction, drawX, drawY, 0, 0x40005, nextOffset);
			}
		} else {
			for (int j = 0; j < building.layouts[direction].length; j++) {
				int z = building.layouts[direction][j][1];
				int targetOffset;
				int mask;
				if (flag) {
					mask = overlappingRectMask(rects, area);
					targetOffset = layerOffset;
				} else if (z <= -99900) {
					if (building.kind == 6 && (direction == 3 || direction == 2)) {
						if (direction == 3) {
							targetOffset = Game.map.tiles[tile.y][tile.x - 1].kind;
						} else if (direction == 2) {
							targetOffset = Game.map.tiles[tile.y - 1][tile.x].kind;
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
					emitForDirectionsDelayed(mask, 2, tile.x + building.kind * 10000 + tile.y * 100, z + baseZ, building.spriteId, direction, drawX, drawY, 0, building.layouts[direction][j][0], targetOffset);
				}
			}
		}
	}

	private void drawUnits(Tile tile, SpriteSet spriteSet, int directionMask, int drawX, int drawY, int group, int frame, int sortBase,
			int sortLayer, int layerOffset, int key) {
		if (tile == null) {
			return;
		}
		int[][] frames = spriteSet.groups[group].getFrames(frame);
		if (frames.length <= 0) {
			return;
		}
		// The layer depends on the sprite set; any other set draws on layer 4.
		int layer = 4;
		if (spriteSet == Game.iconSprites) {
			layer = 3;
		} else if (spriteSet == Game.tileSprites) {
			layer = 6;
		} else if (spriteSet == Game.spriteSets[0]) {
			layer = 5;
		}
		int z = tile.getBaseHeight();
		for (int j = 0; j < frames.length; j++) {
			// -9 marks a row that only sets the height for the rows after it
			if (frames[j][1] == -9) {
				z = tile.getAnchorOffset(spriteSet.groups[group].getRow(frame, j)[7]);
				continue;
			}
			emitForDirectionsDelayed(directionMask, layer, key, z, group, frame, drawX, drawY, 0, j, layerOffset);
		}

	}

}
