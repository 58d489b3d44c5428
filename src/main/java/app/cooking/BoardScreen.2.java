package app.cooking;

import app.data.Building;
import app.data.Person;

import game.logic.Game;
import game.logic.Reward;
import game.unit.BattleUnit;
import game.unit.Entity;
import game.unit.Facility;
import game.unit.Grid;
import game.unit.Tile;
import game.unit.Unit;
import ralrarex.android.util.ObjectList;

public final class BoardScreen extends GameForm
{
	private int selectedType;
	private int facing;
	private boolean[][] selectableCells;
	private int[][] cellValues;
	private int facingTimer;
	private boolean[][] markedCells;
	private int phase;
	private int subPhase;
	private int timer;
	private int frameCount;
	private boolean facingLocked;
	private ObjectList particles;
	public int cameraX;
	public int cameraY;
	public int rotation;
	public int dayLevel;

	// Each help request is { customer, helper, entity }; drops finished requests and assigns the nearest free helper.
	private void updateHelpRequests()
	{
		if (state.helpRequests.size == 0)
		{
			state.vars.values[46] = 0;
		}
		else
		{
			// The counter cycles 0 to 19 while any request exists, and is reset to 0 when none do.
			// Helper assignment below runs only when it equals 1. So it runs on the first update
			// after a request appears, then once every 20 updates.
			state.vars.values[46] = (state.vars.values[46] + 1) % 20;
		}

		for (int index = 0; index < state.helpRequests.size; ++index)
		{
			Object[] request = (Object[])state.helpRequests.items[index];
			boolean active;
			if (request[0] == null)
			{
				active = false;
			}
			else
			{
				BattleUnit customer = (BattleUnit)request[0];
				if (customer.goal != null && customer.backupRoute != null)
				{
					int[] command = customer.getCommand();
					active = command != null && command[0] == 25;
				}
				else
				{
					active = false;
				}
			}

			if (!active)
			{
				// The entity's registration is cleared before the request is dropped, so the
				// entity can be claimed again.
				if (request[2] != null)
				{
					((Entity)request[2]).registration = null;
				}

				state.helpRequests.removeAt(index);
				// Step back so the element shifted into this index by removeAt is not skipped.
				--index;
			}
			else
			{
				BattleUnit customer = (BattleUnit)request[0];
				Unit queue = customer.backupRoute.queue;
				if (request[1] != null)
				{
					BattleUnit helper = (BattleUnit)request[1];
					if (!helper.hasBackupRoute() && helper.actionKind != 1 && helper.actionKind != 8)
					{
						Unit target = helper.getPrimaryTarget();
						if (target == null || target.sortKey != queue.sortKey)
						{
							request[1] = null;
						}
					}
					else
					{
						request[1] = null;
					}
				}

				if (request[2] != null)
				{
					Entity entity = (Entity)request[2];
					if (request[2] != null && entity.registration == null)
					{
						request[2] = null;
					}

					if (request[2] != null && entity.tile != null && entity.tile.sortKey != queue.sortKey)
					{
						entity.registration = null;
						request[2] = null;
					}

					if (request[2] != null && entity.state == 5)
					{
						entity.registration = null;
						request[2] = null;
					}

					// values[71] counts down at the end of this method and is refilled to 40..79.
					// The search for whoever carries the entity therefore runs only about once
					// every 41 to 80 updates.
					if (request[2] != null && entity.tile == null && state.vars.values[71] == 0)
					{
						int unitIndex = -1;
						for (int i = 0; i < state.unitLists[0].size; ++i)
						{
							if (((BattleUnit)state.unitLists[0].items[i]).attackState == entity)
							{
								unitIndex = i;
								break;
							}
						}

						if (unitIndex == -1)
						{
							Facility holder = null;

							search:
							for (int i = 0; i < state.grid.facilitiesByKind[4].size; ++i)
							{
								Facility facility = (Facility)state.grid.facilitiesByKind[4].items[i];
								for (int j = 0; j < facility.carried.length; ++j)
								{
									if (facility.carried[j] == entity)
									{
										holder = facility;
										break search;
									}
								}
							}

							if (holder == null)
							{
								entity.registration = null;
								request[2] = null;
							}
						}
					}
				}

				if (state.vars.values[46] == 1 && request[2] == null && request[1] == null)
				{
					Unit[] ring = state.grid.unitRings[queue.sortKey];
					int start = queue.priority;
					BattleUnit best = null;
					int step = 0;
					int penalty = 0;
					int bestScore = Integer.MAX_VALUE;
					while (step < ring.length)
					{
						// Walks the ring backwards from the queue's priority slot, wrapping
						// around. For example, with a length of 6 and a start of 2, it visits
						// slots 2, 1, 0, 5, 4, 3. The penalty grows by one per step, so farther
						// slots score worse.
						Unit slot = ring[(start - step + ring.length) % ring.length];
						int dir = 0;
						while (dir < Game.neighborOffsets.length)
						{
							Tile tile = state.grid.tiles[slot.facility.tile.y + Game.neighborOffsets[dir][1]][slot.facility.tile.x + Game.neighborOffsets[dir][0]];
							Facility facility;
							int score;
							BattleUnit candidate;
							// The condition relies on short-circuit order, because each clause
							// assigns the value the next one reads. Distance is clamped to ±200
							// and divided by 25, so it shifts the score by at most 8. A tie keeps
							// the earlier candidate.
							if (tile.getLayer() != 4 || (facility = tile.getFacility()).occupant == null || (candidate = facility.occupant).getPrimaryTarget() != slot || candidate.hasBackupRoute() || candidate.actionKind == 1
							        || candidate.actionKind == 8 || candidate.getCarriedItem() != null
							        || (score = penalty - Game.clamp(customer.goal.distanceTo(candidate.getSprite().position[1]), -200, 200) / 25) >= bestScore)
							{
								score = bestScore;
								candidate = best;
							}

							++dir;
							best = candidate;
							bestScore = score;
						}

						++step;
						++penalty;
					}

					if (best != null)
					{
						if (best.actionKind == 6 || best.actionKind == 7)
						{
							best.setState(2);
						}

						if (best.attackState != null)
						{
							int[] command = best.getCommand();
							if (command != null && command[0] == 36)
							{
								best.attackState.release();
								best.attackState = null;
								best.clearCommands();
							}
						}

						request[1] = best;
						int[] command = customer.getCommand();
						if (command != null && command[0] == 25 && command[1] < 10)
						{
							best.moveTo(22, 20);
						}
					}
				}
			}
		}

		state.vars.values[71]--;
		if (state.vars.values[71] < 0)
		{
			state.vars.values[71] = Game.random(40) + 40;
		}

	}

	private void scheduleRewards()
	{
		// The first two levels count as 0, which still yields one reward.
		int level = Game.max(state.getLevel() - 2, 0);
		if (state.vars.values[1] == 0 && (state.vars.values[2] == 3 || state.vars.values[2] == 4))
		{
			// No rewards are scheduled when values[1] is 0 and values[2] is 3 or 4.
			return;
		}
		else
		{
			// Example: level 30 gives 28 * 5 = 140. That yields 2 rewards, plus a third with a 40
			// / 2 = 20% chance.
			int count = level * 5 / 100 + 1;
			int remainder = level * 5 % 100;
			if (Game.random(100) < remainder / 2)
			{
				++count;
			}

			ObjectList candidates = new ObjectList();
			int totalWeight = 0;

			for (int i = 0; i < state.people.length; ++i)
			{
				Person person = state.people[i];
				if (person.hasFlag(8) && person.state == 1)
				{
					// Every weight is at least 1, so the draw loop always ends. Each drawn
					// person's weight leaves the total, so no person is drawn twice.
					int weight = Game.max(person.level + 1, 1);
					totalWeight += weight;
					candidates.add(new int[] {i, weight});
				}
			}

			ObjectList rewards = new ObjectList();

			// Weighted draw without replacement.
			for (; candidates.size > 0 && count > 0 && totalWeight > 0; --count)
			{
				int roll = Game.random(totalWeight);
				int sum = 0;

				for (int i = 0; i < candidates.size; ++i)
				{
					int[] entry = (int[])candidates.items[i];
					sum += entry[1];
					if (roll < sum)
					{
						rewards.add(new Reward(entry[0]));
						totalWeight -= entry[1];
						candidates.removeAt(i);
						break;
					}
				}
			}

			for (int i = 0; i < rewards.size; ++i)
			{
				((Reward)rewards.items[i]).time = 41400 + Game.random(21600);
			}

			for (int i = 0; i < rewards.size; ++i)
			{
				state.pendingRewards.add((Reward)rewards.items[i]);
			}

		}
	}

	private void initParticles()
	{
		this.particles = new ObjectList();
		int spacing = 4;
		int shift = 0;

		// This gives 28 rows, at y = -14 down to -176. Column spacing widens by 3 per row and the
		// shift cycles 0, 8, 16, 4, 12. Each coordinate jitters by -3..2.
		for (int y = -14; y >= -180; y -= 6)
		{
			for (int x = 10; x < 240; x += spacing)
			{
				int particleX = x + shift + Game.random(6) - 3;
				int particleY = Game.random(6) + y - 3;
				this.particles.add(new int[] {particleX, particleY, Game.random(9), Game.random(20)});
			}

			shift = (shift + 8) % 20;
			spacing += 3;
		}

	}

	private void updateStockEffects()
	{
		for (int i = 0; i < this.state.grid.facilitiesByKind[3].size; ++i)
		{
			Facility facility = (Facility)this.state.grid.facilitiesByKind[3].items[i];
			int count = this.state.countItems(facility);
			// rallyPoint holds the last count seen. It is updated on both rises and falls, but the
			// effect plays only on a rise while the facility is busy.
			if (count != facility.rallyPoint)
			{
				if (count > facility.rallyPoint && facility.isBusy())
				{
					int[] offset = facility.getScreenPosition();
					Game game = this.state;
					int effectX = facility.tile.screenX + offset[0];
					int tileY = facility.tile.screenY;
					game.spawnEffect(effectX, offset[1] + tileY, 2, 0.0F, 0.0F, 0.5F);
					facility.setTarget(35, 40, true);
					// Message 213 is shown at most once.
					if (!this.state.isMessageShown(213))
					{
						this.state.showMessage(213, "20");
						this.setState(0);
					}
				}

				facility.rallyPoint = count;
			}
		}
	}

	// Turns the selected building to face the single adjacent layer-3 tile whose shape fits.
	private void updateCursorSelection()
	{
		Tile cursor = this.getCellAtCursor();
		if (this.selectedType != -1 && cursor != null &&
		        this.selectableCells[cursor.y][cursor.x] && !this.facingLocked &&
		        this.state.buildings[this.selectedType].hasFlag(262144))
		{
			int newFacing = -1;

			for (int dir = 0; dir < Game.neighborOffsets.length; ++dir)
			{
				int x = cursor.x + Game.neighborOffsets[dir][0];
				int y = cursor.y + Game.neighborOffsets[dir][1];
				Tile neighbor = this.state.grid.tiles[y][x];
				if (neighbor.getLayer() == 3)
				{
					int shape = neighbor.getRotation();
					int candidate;
					if (dir == 0)
					{
						if (shape == 0 || shape == 5 || shape == 6)
						{
							candidate = 2;
						}
						else
						{
							candidate = -1;
						}
					}
					else if (dir == 1)
					{
						if (shape == 2 || shape == 5 || shape == 7)
						{
							candidate = 3;
						}
						else
						{
							candidate = -1;
						}
					}
					else if (dir == 2)
					{
						if (shape == 3 || shape == 4 || shape == 7)
						{
							candidate = 0;
						}
						else
						{
							candidate = -1;
						}
					}
					else if (dir == 3 && (shape == 1 || shape == 4 || shape == 6))
					{
						candidate = 1;
					}
					else
					{
						candidate = -1;
					}

					if (candidate != -1)
					{
						if (newFacing != -1)
						{
							// If more than one neighbour fits, the facing is ambiguous and is left
							// unchanged.
							newFacing = -1;
							break;
						}

						newFacing = candidate;
					}
				}
			}

			if (newFacing != -1 && this.facing != newFacing)
			{
				// The timer restarts only on a real change of facing.
				this.facingTimer = 0;
				this.facing = newFacing;
			}
		}

	}

	// Facilities with no linked tile on their border are reset and refreshed.
	private void shuffleEmptyCells()
	{
		Facility[] facilities = this.state.grid.findFacilities(1024);

		for (int i = 0; i < facilities.length; ++i)
		{
			Facility facility = facilities[i];
			// Only facilities whose turnsLeft has run out are considered.
			if (facility.turnsLeft <= 0)
			{
				boolean linked = false;
				int row = 0;

				scan:
				while (row < facility.tiles.length)
				{
					for (int col = 0; col < facility.tiles[row].length; ++col)
					{
						// Only border cells of the facility are checked for links. A link slot of
						// 0 or more counts as linked.
						if (row <= 0 || row >= facility.tiles.length - 1 || col <= 0 || col >= facility.tiles[row].length - 1)
						{
							Tile tile = facility.tiles[row][col];
							if (tile != null)
							{
								for (int link = 0; link < tile.links[0].length; ++link)
								{
									if (tile.links[0][link] >= 0)
									{
										linked = true;
										break scan;
									}
								}
							}
						}
					}

					++row;
				}

				if (!linked)
				{
					facilities[i].attackTarget = 39;
					facilities[i].attackLimit = 40;
					facilities[i].attackTicks = 0;
					this.state.grid.updateFacility(facilities[i]);
				}
			}
		}

	}

	private int getPanelWidth()
	{
		// The wider panel applies only to screens wider than 240.
		return Screen.getWidth() > 240 ? 75 : 60;
	}

	private int getScaledWidth()
	{
		// dayLevel is a percentage scale and must be non-zero. For example, a width of 240 at 200
		// gives 120.
		return (Screen.getWidth() + 0) * 100 / this.dayLevel;
	}

	private int getScaledHeight()
	{
		// 24 pixels of height are excluded before scaling.
		return (Screen.getHeight() - 24) * 100 / this.dayLevel;
	}

	private Tile getCurrentTile()
	{
		int[] cell = findSnapCell();
		return state.grid.tiles[cell[1]][cell[0]];
	}

	private static int findShapeIndex(int originX, int originY, int firstX, int firstY, int secondX, int secondY)
	{
		int firstDx = firstX - originX;
		int firstDy = firstY - originY;
		int secondDx = secondX - originX;
		int secondDy = secondY - originY;

		// Matches both offsets against columns 2..5 of each entry. The first match wins, and -1
		// means none.
		for (int i = 0; i < Game.shapeTable.length; ++i)
		{
			int[] shape = Game.shapeTable[i];
			if (shape[2] == firstDx && shape[3] == firstDy && shape[4] == secondDx && shape[5] == secondDy)
			{
				return i;
			}
		}

		return -1;
	}

	private int checkPlacement(int type, int x, int y, Tile ignored)
	{
		return checkPlacementDetailed(type, x, y, ignored, false);
	}

	// Returns 0 when the building fits; otherwise a non-zero reason code.
	private int checkPlacementDetailed(int type, int x, int y, Tile ignored, boolean singleCell)
	{
		Grid grid = this.state.grid;
		Tile[][] tiles = grid.tiles;
		Building building = this.state.buildings[type];
		int width = building.getWidth(this.facing);
		int height = building.getHeight(this.facing);
		if (singleCell)
		{
			height = 1;
			width = 1;
		}

		for (int row = 0; row < height; ++row)
		{
			for (int col = 0; col < width; ++col)
			{
				// The footprint extends left and up from (x, y). A 2-wide, 3-high building at (5,
				// 7) covers x 4..5 and y 5..7.
				int cellX = x - col;
				int cellY = y - row;
				if (!grid.inBounds(cellX, cellY))
				{
					return 1;
				}

				// Cells under the ignored tile's own footprint are skipped, so a building may
				// overlap the spot it already holds.
				if (ignored != null)
				{
					Building ignoredBuilding = ignored.getBuilding();
					int ignoredWidth = ignoredBuilding.getWidth(ignored.getRotation());
					int ignoredHeight = ignoredBuilding.getHeight(ignored.getRotation());
					if (ignored.x - (ignoredWidth - 1) <= cellX && cellX <= ignored.x
					        && ignored.y - (ignoredHeight - 1) <= cellY && cellY <= ignored.y)
					{
						continue;
					}
				}

				Tile tile = tiles[cellY][cellX];
				if (tile == null)
				{
					return 1;
				}

				Building occupied = tile.getBuilding();
				int occupiedId = occupied.id;
				if (building.id == 0 && !tile.isFloor())
				{
					return 1;
				}

				// Code 3 means the same building is already there. Code 1 means the cell is
				// blocked or out of bounds.
				if (occupiedId == building.id)
				{
					return 3;
				}

				if (building.placeType == 1 && tile.hasBase() && tile.baseId != building.id)
				{
					if (building.allowedBases.length == 0)
					{
						if (tile.baseId != -1 && this.state.buildings[tile.baseId].placeType == 1)
						{
							return 0;
						}
					}
					else if (Game.indexOf(building.allowedBases, tile.baseId) != -1)
					{
						return 0;
					}
				}

				if (occupied.isFixed())
				{
					return 1;
				}

				// Building 18 on tile 6 must match the tile's rotation to the facing. It fails
				// with 6 when a 43 sits on either cell ahead in that direction.
				if (building.id == 18 && occupied.id == 6)
				{
					if (this.facing == 0 && tile.getRotation() != 1)
					{
						return 1;
					}

					if (this.facing == 1 && tile.getRotation() != 0)
					{
						return 1;
					}

					Tile[][] gridTiles = this.state.grid.tiles;
					if (this.facing == 0)
					{
						if (gridTiles[tile.y][tile.x + 1].getBuildingId() == 43 || gridTiles[tile.y - 1][tile.x + 1].getBuildingId() == 43)
						{
							return 6;
						}
					}
					else if (this.facing == 1)
					{
						if (gridTiles[tile.y + 1][tile.x].getBuildingId() == 43 || gridTiles[tile.y + 1][tile.x - 1].getBuildingId() == 43)
						{
							return 6;
						}
					}
				}

				if (building.allowedBases.length == 0)
				{
					if (this.state.buildings[occupiedId].placeType != 1)
					{
						if (occupied.hasFlag(2048))
						{
							return 3;
						}

						return 1;
					}
				}
				else if (Game.indexOf(building.allowedBases, occupiedId) == -1)
				{
					return 1;
				}
			}
		}

		return 0;
	}

	private static int rectsOverlap(int[] first, int[] second)
	{
		// Rects are { x, y, width, height }. Edges that only touch still count as overlapping.
		if (first[0] > second[0] + second[2] || first[1] > second[1] + second[3] || first[0] + first[2] < second[0] || first[1] + first[3] < second[1])
		{
			return 0;
		}
		else
		{
			return 1;
		}
	}

	// Bit (i + 1) is set for every rect in the list that overlaps the given one.
	private static int overlappingRectMask(int[][] rects, int[] rect)
	{
		int mask = 0;
		if (rects != null)
		{
			for (int i = 0; i < rects.length; ++i)
			{
				if (rects[i][0] <= rect[0] + rect[2] && rects[i][1] <= rect[1] + rect[3] && rects[i][0] + rects[i][2] >= rect[0] &&
				        rects[i][1] + rects[i][3] >= rect[1])
				{
					// Bit 0 is never set, so a non-zero mask always means at least one overlap.
					mask |= 1 << i + 1;
				}
			}
		}

		return mask;
	}

	private Entity findNearestEntry(int x, int y, int radius)
	{
		int bestDistance = Integer.MAX_VALUE;
		int[] center = this.state.grid.toCell(this.state.vars.values[5], this.state.vars.values[6]);
		Entity nearest = null;

		for (int dy = -1; dy < 2; ++dy)
		{
			for (int dx = -1; dx < 2; ++dx)
			{
				if (this.state.grid.inBounds(center[0] + dx, center[1] + dy))
				{
					Tile tile = this.state.grid.tiles[center[1] + dy][center[0] + dx];
					if (tile.getLayer() == 3)
					{
						Unit unit = tile.getFacility().queue;
						for (int i = 0; i < unit.entities.size; ++i)
						{
							Entity candidate = (Entity)unit.entities.items[i];
							int[] position;
							if (candidate.tile != null)
							{
								position = candidate.tile.getSlotPosition(candidate.kind);
							}
							else
							{
								position = null;
							}

							if (position != null)
							{
								// Slot positions are shifted by (-1, -3) before measuring.
								// Distances are compared squared.
								position[0] -= 1;
								position[1] -= 3;
								int offsetX = position[0] - x;
								int offsetY = position[1] - y;
								int distance = offsetY * offsetY + offsetX * offsetX;
								if (distance < bestDistance)
								{
									nearest = candidate;
									bestDistance = distance;
								}
							}
						}
					}
				}
			}
		}

		// Only an entry strictly inside the radius is returned.
		if (bestDistance >= radius * radius)
		{
			return null;
		}
		else
		{
			return nearest;
		}
	}
}
