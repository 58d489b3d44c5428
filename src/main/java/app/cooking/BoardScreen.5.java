package app.cooking;

import app.data.Building;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.ObjectList;
import game.unit.BattleUnit;
import game.unit.Entity;
import unit.Tile;
import game.unit.Unit;
import game.unit.Unit2;
import util.ArrayUtil;

public final class BoardScreen extends GameForm {
	private static int viewWidth = 240;
	private static int viewHeight = 216;

	private int selectedBuildingIndex;
	private int moveCount;
	private int hintIndex;
	private int altIndex;
	private int scrollX;
	private int scrollY;
	private boolean allowInput;
	private int[][] actionGrid;
	private int[][] fixGrid;
	private int stage;
	public int mode;
	public int clockHour;
	public int frameCounter2;
	private Tile[] patronSlots;
	private int[] costBuffer;

	// Draws the visible part of the board for one frame: tiles, buildings, their overlay
	// sprites, placement hints and popup icons.
	private void drawFrame(int[] area, int[][] areas) {
		// Hints show only when drawing into a clip area, a hint is active, fewer than 10 moves
		// have been made, and the building being placed (the selected one in mode 2, altIndex in
		// mode 3) has tier 3.
		boolean showHints;
		if (area != null && hintIndex != -1 && moveCount < 10
				&& ((mode == 2 && state2.buildings[selectedBuildingIndex].tier == 3)
				|| (mode == 3 && altIndex != -1 && state2.buildings[altIndex].tier == 3))) {
			showHints = true;
		} else {
			showHints = false;
		}

		// canPlace is false when the cursor cell is off the map or has terrain 6 or 18. It only
		// decides whether kind 6 is drawn with sprite kind 7.
		int[] cell = state2.map.toGrid(state2.cursor.values[5], state2.cursor.values[6]);
		boolean canPlace = state2.map.inBounds(cell[0], cell[1]);
		if (canPlace) {
			int terrain = state2.map.cells[cell[1]][cell[0]].getTerrain();
			if (terrain == 6 || terrain == 18) {
				canPlace = false;
			}
		}

		// Chunks cover 60x45 pixels. For example, an offset of 130 with viewWidth 240 gives
		// columns 130/60 = 2 through 370/60 = 6, clamped to the chunk grid.
		int dxCell = scrollX - state2.map.origin[0];
		int dyCell = scrollY - state2.map.origin[1];
		int firstCol = ArrayUtil.clamp(dxCell / 60, 0, state2.map.chunks[0].length - 1);
		int row = ArrayUtil.clamp(dyCell / 45, 0, state2.map.chunks.length - 1);
		int lastCol = ArrayUtil.clamp((dxCell + viewWidth) / 60, 0, state2.map.chunks[0].length - 1);
		int lastRow = ArrayUtil.clamp((viewHeight + dyCell) / 45, 0, state2.map.chunks.length - 1);

		// Collect each visible tile once, together with the anchor tile of the building on it.
		stage = 0;
		for (; row <= lastRow; row++) {
			for (int col = firstCol; col <= lastCol; col++) {
				ObjectList chunk = state2.map.chunks[row][col];
				if (chunk == null) {
					continue;
				}
				for (int k = 0; k < chunk.size; k++) {
					Tile tile = (Tile) chunk.items[k];
					if (tile == null) {
						continue;
					}
					if (!tile.visited) {
						patronSlots[stage] = tile;
						stage++;
						tile.visited = true;
						if (tile.unit != null) {
							tile = tile.unit.tile;
						}
						if (!tile.visited) {
							patronSlots[stage] = tile;
							stage++;
							tile.visited = true;
						}
					}
				}
			}
		}
		// Clear the flags at once so the next frame starts with every tile unvisited.
		for (int col = 0; col < stage; col++) {
			patronSlots[col].visited = false;
		}

		// Hosts of state-4 battle units get those units in their pending list. The list is emptied
		// and reused, not reallocated. The cases below read pending.items[0], and the loop at the
		// end resets these hosts.
		for (int col = 0; col < state2.units[1].size; col++) {
			BattleUnit unit = (BattleUnit) state2.units[1].items[col];
			if (unit.state == 4 && unit.host != null) {
				if (unit.host.pending != null) {
					unit.host.pending.size = 0;
				}
				if (unit.host.pending == null) {
					unit.host.pending = new ObjectList();
				}
				unit.host.pending.add(unit);
			}
		}

		int dx = 0 - scrollX;
		// The board is drawn 24 pixels below the top of the screen.
		int dy = 24 - scrollY;
		// These locals shadow the fields for the draw loop, which only reads them.
		Tile[] patronSlots = this.patronSlots;
		int stage = this.stage;
		for (int p = 0; p < stage; p++) {
			Tile tile = patronSlots[p];
			Unit2 unit = tile.unit;
			Building building;
			if (tile.unit != null) {
				building = tile.unit.building;
			} else {
				building = tile.building;
			}
			int facing;
			if (tile.unit != null) {
				facing = tile.unit.facing;
			} else {
				facing = tile.facing;
			}
			if (building == null) {
				continue;
			}
			int drawX = tile.posX + dx;
			int drawY = tile.posY + dy;
			// Sort key is y*100. The floor is drawn at depth-1 so it sorts behind the building
			// body at depth.
			int depth = (tile.posY + 0) * 100 - 10;
			int layer = tile.layer;
			int kind = building.kind;

			// enabled is indexed by facing and bounds-checked, because a facing can be negative or
			// beyond the array.
			if (building.enabled != null && facing >= 0 && building.enabled.length > facing && building.enabled[facing]) {
				drawTile(drawX, drawY, depth - 1, 0, tile, tile.frame, tile.dy2, areas, area, layer);
			}

			// Non-anchor tiles of a multi-tile unit draw only their floor. The building body and
			// its extras are drawn once, from the anchor tile.
			if (unit != null && unit.tile != tile) {
				continue;
			}

			// While hints show, buildings without flag 2 are hidden if any covered cell has a
			// hint, so the hint replaces them.
			if (showHints && (building.flags & 2) == 0) {
				if (actionGrid[tile.row][tile.col] != -1) {
					continue;
				}

				if (unit != null) {
					boolean blocked = false;
					out:
					for (int r = 0; r < unit.tiles.length; r++) {
						for (int c = 0; c < unit.tiles[r].length; c++) {
							Tile tile2 = unit.tiles[r][c];
							if (actionGrid[tile2.row][tile2.col] != -1) {
								blocked = true;
								break out;
							}
						}
					}
					if (blocked) {
						continue;
					}
				}
			}
			// turnsLeft > 0 marks a construction site. progress maps to site stages: 0 or less
			// gives 0, 1 to 3 give 1 to 3, and 4 or more gives 4.
			if (unit != null && unit.turnsLeft > 0) {
				// Building under construction: draw the site on every covered tile.
				int siteSprite = state2.buildings[1].spriteId;
				int width = building.width(facing);
				int height = building.height(facing);
				int progress = unit.level - unit.turnsLeft;

				for (int r = 0; r < height; r++) {
					for (int c = 0; c < width; c++) {
						// The anchor is the bottom-right cell of the footprint. A width 2, height
						// 3 site anchored at row 5, col 7 covers rows 3..5 and cols 6..7.
						Tile tile2 = state2.map.cells[tile.row - (height - 1) + r][tile.col - (width - 1) + c];
						int tileX = tile2.posX + dx;
						int tileY = tile2.posY + dy;
						int buildStage;
						if (progress <= 0) {
							buildStage = 0;
						} else if (progress < 2) {
							buildStage = 1;
						} else if (progress < 3) {
							buildStage = 2;
						} else if (progress < 4) {
							buildStage = 3;
						} else {
							buildStage = 4;
						}
						int hit = rectsOverlap(area, state2.computeRect(state2.layers[0].sprites[siteSprite], tileX, tileY, buildStage));
						if (hit != 0) {
							addTileSprite(tile2, state2.layers[0], hit, tileX, tileY, siteSprite, buildStage, 0, 0, layer,
									tile2.row * 100 + tile2.col);
							if (buildStage == 4) {
								// (lastTick - finishStart + 1) is always 23, so finishFrom = level
								// - 28. With level 40, elapsed from 12 up plays finish frames
								// 0..2, 5 ticks each, shifted down 3 pixels.
								int lastTick = unit.level - 4;
								int finishStart = lastTick - 22;
								int elapsed = progress - 4;
								int finishFrom = finishStart - (lastTick - finishStart + 1) % 3;
								int effectFrame;
								if (elapsed >= finishFrom) {
									effectFrame = ArrayUtil.clamp((elapsed - finishFrom) / 5, 0, 2);
									tileY += 3;
								} else {
									// Before the finish, frames 3..5 then 6..8 alternate every 27
									// ticks, and each frame is held 3 ticks.
									int cycle = elapsed / 27 % 2;
									effectFrame = elapsed % 27 / 3 % 3 + 3 + cycle * 3;
								}
								if (effectFrame != -1) {
									int effectX = tileX + 30;
									int effectY = tileY + 8;
									int effectHit = rectsOverlap(area,
											state2.computeRect(state2.atlas.sprites[15], effectX, effectY, effectFrame));
									if (effectHit != 0) {
										emitForDirections(effectHit, 3, -1, tile2.getHeight() + 100, 15, effectFrame, effectX,
												effectY, 0, layer);
									}
								}
							}
						}
					}
				}
			} else if (tile.unit != null || tile.building.kind != 0) {
				int spriteKind = kind;
				// 0x9c3 selects facings 0, 1, 6, 7, 8 and 11.
				if (kind == 6 && canPlace && ((1 << facing & 0x9c3) != 0)) {
					spriteKind = 7;
				}
				drawTile(drawX, drawY, depth, 0, tile, spriteKind, facing, areas, area, layer);
				switch (building.kind) {
					case 17:
					case 58: {
						// The extra sprite sorts by the depth offset of the building's last frame
						// for this facing.
						int topDepth = building.frames[facing][building.frames[facing].length - 1][1] + depth;
						Sprite sprite = building.getSprite();
						int hit = intersects(area, state2.computeRect(sprite, drawX, drawY, facing));
						if (hit != 0) {
							int[] frame = sprite.getFrame(facing, 0);
							emitForDirections(hit, 8, tile.row * 100 + tile.col, topDepth + 50, 0, facing, drawX + frame[6],
									drawY + frame[7], 0, layer);
						}
						break;
					}
					case 12:
					case 34:
					case 35: {
						if (area != null) {
							int hit = intersects(area, state2.computeRect(state2.overlay.sprites[0], drawX, drawY, facing));
							if (hit != 0) {
								addTileSprite(tile, state2.overlay, hit, drawX, drawY, 0, facing, 0, 0, layer,
										tile.row * 100 + tile.col);
							}
						} else {
							facing = 0;
						}
						if (area != null) {
							Unit queue = tile.unit().queue;
							if (queue.children.size > 0) {
								// Queued entities sort above the overlay frame's base depth,
								// offset by how far below the tile they stand.
								int baseDepth = tile.getDrawDepth(state2.overlay.sprites[0].getFrame(facing, 0)[7]);
								int[] costRect = costBuffer;
								for (int index = 0; index < queue.children.size; index++) {
									Entity entity = (Entity) queue.children.items[index];
									int[] offsets;
									if (entity.anchor != null) {
										offsets = entity.anchor.getOffset(entity.slot);
									} else {
										offsets = null;
									}
									if (offsets != null) {
										int entityX = offsets[0] + dx;
										int entityY = offsets[1] + dy;
										costRect[0] = entityX - 7;
										costRect[1] = entityY - 15;
										costRect[2] = 14;
										costRect[3] = 20;
										int hit = intersects(area, costRect);
										if (hit != 0) {
											// The key packs row, col and queue index, and stays
											// unique while col and index are below 100.
											emitForDirections(hit, 7, tile.row * 10000 + tile.col * 100 + index,
													baseDepth + 100 + (offsets[1] - tile.posY), 0, 0, entityX, entityY, 0, layer);
										}
									}
								}
							}
						}
						if (area != null) {
							Unit2 unit2 = tile.unit();
							int direction = unit2.getTargetId();
							if (direction != -1) {
								int[] position = unit2.getScreenPosition();
								// With a pending battle unit, the figure steps one unit along its
								// direction, doubling x because of the 2:1 grid. Directions 0 and
								// 3 become poses 4 and 5, and those are pushed 1000 deeper so they
								// draw in front.
								if (unit2.pending != null && unit2.pending.size > 0) {
									position[0] += ArrayUtil.directionOffsets[direction][0] * 2;
									position[1] += ArrayUtil.directionOffsets[direction][1] * 1;
									if (direction == 0) {
										direction = 4;
									}
									if (direction == 3) {
										direction = 5;
									}
									if (direction == 4 || direction == 5) {
										depth += 1000;
									}
								}
								int spriteIndex = ArrayUtil.spriteIndexOf(unit2.typeId);
								int hit = intersects(area, state2.computeRect(state2.atlas.sprites[spriteIndex],
										position[0] + drawX, position[1] + drawY, direction));
								if (hit != 0) {
									emitForDirections(hit, 3, tile.row * 100 + tile.col,
											depth + (position[1] - 15 + 16) * 100 + 10, spriteIndex, direction,
											drawX + position[0], drawY + position[1], 0, layer);
								}
							}
						}
						break;
					}
					case 64: {
						if (area == null) {
							break;
						}
						BattleUnit target64 = null;
						if (unit.pending != null && unit.pending.size > 0) {
							target64 = (BattleUnit) unit.pending.items[0];
						}
						if (target64 != null && target64.getCommand() != null) {
							int[] cmd = target64.getCommand();
							int cmdOp = cmd[1];
							int slX = drawX + 30 + 15;
							int slY = drawY - 19;
							int armBase64;
							// Arm frame by command tick: below 5 gives 0, 5..44 gives 1, 45..104
							// alternates 0 and 1 every 4 ticks, 105..139 gives 1, and after that
							// cmd[5] chooses 3 or 2.
							if (cmdOp < 5) {
								armBase64 = 0;
							} else if (cmdOp < 45) {
								armBase64 = 1;
							} else if (cmdOp < 105) {
								armBase64 = cmdOp / 4 % 2;
							} else if (cmdOp < 140) {
								armBase64 = 1;
							} else if (cmd[5] == 1) {
								armBase64 = 3;
							} else {
								armBase64 = 2;
							}
							int r64 = intersects(area, state2.computeRect(state2.atlas.sprites[34], slX, slY, armBase64));
							if (r64 != 0) {
								emitForDirections(r64, 3, tile.row * 100 + tile.col, (slY - dy + 12) * 100, 34, armBase64,
										slX, slY, 0, layer);
							}

							// Body frame follows the same tick ranges. From 160 on it stays 0.
							int bodyKind = 0;
							if (cmdOp < 5) {
								bodyKind = 0;
							} else if (cmdOp < 45) {
								bodyKind = 1;
							} else if (cmdOp < 105) {
								bodyKind = cmdOp / 4 % 2 + 2;
							} else if (cmdOp < 110) {
								bodyKind = cmd[5] == 1 ? 4 : 0;
							} else if (cmdOp < 135) {
								bodyKind = cmd[5] == 1 ? 5 : 0;
							} else if (cmdOp < 160) {
								bodyKind = cmd[5] == 1 ? 7 : 6;
							}

							int[] rect = costBuffer;
							drawX += 30;
							int bodyX = drawX - 10;
							int bodyY = drawY - 5 - 10;
							// From tick 45 the body shifts right and down, by 1 step at exactly 45
							// and 2 steps after.
							if (cmdOp == 45) {
								bodyX += 2;
								bodyY++;
							} else if (cmdOp >= 46) {
								bodyX += 4;
								bodyY += 2;
							}
							rect[0] = bodyX - 10;
							rect[1] = bodyY - 30;
							rect[2] = 20;
							rect[3] = 30;
							int hit = intersects(area, rect);
							if (hit != 0) {
								emitForDirections(hit, 16, 4, (bodyY - dy + 12) * 100, 86, bodyKind, bodyX, bodyY, 0, layer);
							}
						} else {
							int slX3 = drawX + 30 + 15;
							int slY3 = drawY - 19;
							int hitCode3 = intersects(area, state2.computeRect(state2.atlas.sprites[34], slX3, slY3, 0));
							if (hitCode3 != 0) {
								emitForDirections(hitCode3, 3, tile.row * 100 + tile.col, (slY3 - dy + 12) * 100, 34, 0,
										slX3, slY3, 0, layer);
							}
							int[] rect = costBuffer;
							drawX += 30;
							int bodyX = drawX - 10;
							int bodyY = drawY - 5 - 12;
							rect[0] = bodyX - 10;
							rect[1] = bodyY - 30;
							rect[2] = 20;
							rect[3] = 30;
							int hit = intersects(area, rect);
							if (hit != 0) {
								emitForDirections(hit, 16, 4, (bodyY - dy + 12) * 100, 86, 0, bodyX, bodyY, 0, layer);
							}
						}
						break;
					}
					case 68: {
						Unit2 unit2 = tile.unit();
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit2.pending != null && unit2.pending.size > 0) {
							target = (BattleUnit) unit2.pending.items[0];
						}
						int[] inf = building.getFrameInfo(facing, 0);
						int frameX = drawX + inf[2];
						int frameY = drawY + inf[3];
						int frameDir = inf[4];
						int hit = intersects(area, state2.computeRect(state2.atlas.sprites[10], frameX, frameY, frameDir));
						if (hit != 0) {
							emitForDirections(hit, 3, tile.row * 100 + tile.col, (inf[3] + 1) * 100 + depth + 10, 10,
									frameDir, frameX, frameY, 0, layer);
						}
						int[] cmd;
						if (target != null) {
							cmd = target.getCommand();
						} else {
							cmd = null;
						}
						if (cmd != null && cmd[0] == 23) {
							drawX += 30;
							int effectX = drawX - 13;
							int effectY = drawY + 15 - 1;
							int hit2 = intersects(area, state2.computeRect(state2.atlas.sprites[45], effectX, effectY, 0));
							if (hit2 != 0) {
								emitForDirections(hit2, 3, tile.row * 100 + tile.col, depth + 1600 + 5, 9, 0, effectX,
										effectY - 6, 0, layer);
								if (cmd[1] < 10) {
									emitForDirections(hit2, 3, tile.row * 100 + tile.col, depth + 1600 + 10, 45, 0,
											effectX, effectY - 6, 0, layer);
								}
							}
						}
						break;
					}
					case 71: {
						Unit2 unit2 = tile.unit();
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit2.pending != null && unit2.pending.size > 0) {
							target = (BattleUnit) unit2.pending.items[0];
						}
						int cmdState = 0;
						if (target != null && target.getCommand() != null) {
							int[] cmd = target.getCommand();
							// The animation runs only before (cmd[2]-20) rounded down to a
							// multiple of 3. For example, cmd[2] = 50 limits it to ticks below 30,
							// cycling frames 0..2 every 2 ticks.
							if (cmd[0] == 23 && cmd[1] < (cmd[2] - 20) / 3 * 3) {
								cmdState = cmd[1] / 2 % 3;
							}
						}
						int hit = intersects(area, state2.computeRect(state2.atlas.sprites[44], drawX, drawY, cmdState));
						if (hit != 0) {
							emitForDirections(hit, 3, tile.row * 100 + tile.col, depth + 1500 + 10, 44, cmdState, drawX,
									drawY, 0, layer);
						}
						break;
					}
					case 70: {
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit.pending != null && unit.pending.size > 0) {
							target = (BattleUnit) unit.pending.items[0];
						}
						int[] rect = costBuffer;
						drawX += 30;
						int bodyX = drawX - 10;
						int bodyY = drawY + 15 - 5;
						rect[0] = bodyX - 10;
						rect[1] = bodyY - 30;
						rect[2] = 20;
						rect[3] = 30;
						int hit = intersects(area, rect);
						if (hit != 0) {
							int armBase70 = 5;
							if (unit.variant == 1) {
								armBase70 = 4;
							}
							int bodyRow70;
							if (target != null && target.getCommand() != null) {
								int[] cmd = target.getCommand();
								if (cmd[0] == 23) {
									int op = cmd[1];
									// Row 1 only for ticks 55..64. Row 5 for 20..54 and 65..79.
									// Otherwise row 0.
									if (op < 20) {
										bodyRow70 = 0;
									} else if (op < 35) {
										bodyRow70 = 5;
									} else if (op < 40) {
										bodyRow70 = 5;
									} else if (op < 55) {
										bodyRow70 = 5;
									} else if (op < 65) {
										bodyRow70 = 1;
									} else if (op < 80) {
										bodyRow70 = 5;
									} else {
										bodyRow70 = 0;
									}
								} else {
									bodyRow70 = 0;
								}
							} else {
								bodyRow70 = 0;
							}
							emitForDirections(hit, 16, armBase70, depth + 1500 + 5, 87,
									unit.variant == 1 ? bodyRow70 + 6 : bodyRow70, bodyX, bodyY, 0, layer);
						}
						break;
					}
					case 66: {
						if (area != null) {
							int[] inf = building.getFrameInfo(facing, 0);
							int frameX = drawX + inf[2];
							int frameY = drawY + inf[3];
							int frameDir = inf[4];
							int hit = intersects(area, state2.computeRect(state2.atlas.sprites[10], frameX, frameY, frameDir));
							if (hit != 0) {
								emitForDirections(hit, 3, tile.row * 100 + tile.col, (inf[3] + 1) * 100 + depth + 10, 10,
										frameDir, frameX, frameY, 0, layer);
							}
						}
						break;
					}
					case 18: {
						Unit2 unit2 = tile.unit();
						Sprite sprite = state2.atlas.sprites[13];
						for (int part = 0; part < 4; part++) {
							int direction;
							if (unit2.facing == 1) {
								direction = 3;
							} else {
								direction = 0;
							}

							// Parts sit 0, 6, 13 and 19 steps along the direction. The first slot
							// value, clamped to 0..6, pulls parts 1 and 2 apart.
							int offset = part * 6;
							if (part >= 2) {
								offset++;
							}
							if ((part == 1 || part == 2) && unit2.slots != null && unit2.slots.size > 0) {
								int spread = ArrayUtil.clamp(((int[]) unit2.slots.items[0])[0], 0, 6);
								if (part == 1) {
									offset -= spread;
								} else {
									offset = spread + offset;
								}
							}
							int partX = drawX + ArrayUtil.directionOffsets[direction][0] * offset * 2;
							int partY = drawY + offset * ArrayUtil.directionOffsets[direction][1];
							int hit = intersects(area, state2.computeRect(sprite, partX, partY, unit2.facing));
							if (hit != 0) {
								int[][] frames = unit2.building.frames[unit2.facing];
								emitForDirections(hit, 3, -1,
										part != 0 && part != 1 ? frames[frames.length - 2][1] + depth - 100 - part * 5
												: frames[frames.length - 1][1] + depth - 100 - part * 5,
										13, unit2.facing, partX, partY, 0, layer);
							}
						}
						break;
					}
					case 60: {
						Unit2 unit2 = tile.unit();
						if (area == null) {
							break;
						}
						BattleUnit target = null;
						if (unit2.pending != null && unit2.pending.size > 0) {
							target = (BattleUnit) unit2.pending.items[0];
						}
						if (target != null) {
							int pose = 1;
							// Pose 0 only while the target is moving on a path whose first entry
							// has 79 in column 3.
							if (target.frameIndex > 0 && target.pathTable[0][3] == 79) {
								pose = 0;
							}
							int hit = intersects(area, state2.computeRect(state2.atlas.sprites[27], drawX, drawY, pose));
							if (hit != 0) {
								addTileSprite(tile, state2.atlas, hit, drawX, drawY, 27, pose, 0, 0, layer,
										tile.row * 100 + tile.col);
							}
						}
						int[] inf = building.getFrameInfo(facing, 0);
						int cx = drawX + inf[2];
						int cy = drawY + inf[3];
						int viewFacing = inf[4];
						int hit = intersects(area, state2.computeRect(state2.atlas.sprites[10], cx, cy, viewFacing));
						if (hit != 0) {
							if (target != null) {
								// With a target, directions 0 and 3 become poses 4 and 5. Without
								// one, the figure is pulled back one step along its direction.
								if (viewFacing == 0) {
									viewFacing = 4;
								} else if (viewFacing == 3) {
									viewFacing = 5;
								}
							} else {
								cx -= ArrayUtil.directionOffsets[inf[4]][0] * 2;
								cy -= ArrayUtil.directionOffsets[inf[4]][1] * 1;
							}
							int rowKey = tile.row * 100;
							emitForDirections(hit, 3, tile.col + rowKey, (inf[3] + 1) * 100 + depth + 10, 10, viewFacing,
									cx, cy, 0, layer);
						}
						break;
					}
					case 48: {
						if (area != null) {
							// Each scatter entry holds frame, x, y and phase. The phase advances
							// by a random step mod 120, and the sprite is lifted 1 pixel during
							// the second half of the cycle. It advances only on frames drawn into
							// a clip area.
							for (int k = 0; k < unit.scatter.length; k++) {
								int[] props = unit.scatter[k];
								int hx = unit.tile.posX + props[1] + dx;
								int hy = unit.tile.posY + props[2] + dy;
								int hit = intersects(area, state2.computeRect(state2.atlas.sprites[69], hx, hy, props[0]));
								if (hit != 0) {
									emitForDirections(hit, 3, tile.row * 100 + tile.col, depth + 1700 + props[2], 69,
											props[0], hx, hy - props[3] / 60 % 2, 0, layer);
								}
								props[3] = (props[3] + ArrayUtil.random(6)) % 120;
							}
						}
						break;
					}
					case 73: {
						if (area != null) {
							int lampX = drawX + 30 + 6;
							int lampY = drawY + 15 - 2 + 3;
							// The lamp toggles every 12 frames. The variant picks which pair of
							// frames is used.
							int lampFrame = frameCounter2 / 12 % 2 + unit.variant * 2;
							int hit = intersects(area, state2.computeRect(state2.atlas.sprites[43], lampX, lampY, lampFrame));
							if (hit != 0) {
								int rowKey = tile.row * 100;
								emitForDirections(hit, 3, tile.col + rowKey, depth + 1500 + 10, 43, lampFrame, lampX, lampY,
										0, layer);
							}
						}
						break;
					}
					default:
						break;
				}
			}
		}

		if (showHints) {
			for (int r = 0; r < actionGrid.length; r++) {
				for (int c = 0; c < actionGrid[r].length; c++) {
					Tile tile = state2.map.cells[r][c];
					int layer = tile.layer;
					if (actionGrid[r][c] >= 0) {
						int tileX = tile.posX + dx;
						int tileY = tile.posY + dy;
						int baseDepth = tile.getDrawDepth(0);
						// actionGrid holds buildingIndex*100 + facing, or -1. For example, 1203
						// means building 12 with facing 3. In mode 3 the building is always
						// altIndex.
						int buildingIndex = actionGrid[r][c] / 100;
						int hintFacing = actionGrid[r][c] % 100;
						if (mode == 3) {
							buildingIndex = altIndex;
						}
						Building hinted = state2.buildings[buildingIndex];
						drawTile(tileX, tileY, baseDepth, 0, tile, buildingIndex, hintFacing, areas, area, layer);
						// The key packs the building index with the cell, so hints for different
						// buildings on one cell stay distinct.
						int key = buildingIndex * 10000 + tile.row * 100 + tile.col;
						int hit = intersects(area, state2.computeRect(state2.overlay.sprites[0], tileX, tileY, hintFacing));
						if (hit != 0) {
							addTileSprite(tile, state2.overlay, hit, tileX, tileY, 0, hintFacing, 0, 0, layer, key);
						}
						if (Unit2.canReach(c, r, hinted.kind, hintFacing)) {
							int frameType = Building.frameType(hintFacing);
							int[] offset = hinted.getIconOffset(hintFacing);
							int spriteIndex = ArrayUtil.spriteIndexOf(state2.buildingFrame(hinted));
							int hit2 = intersects(area, state2.computeRect(state2.atlas.sprites[spriteIndex],
									offset[0] + tileX, offset[1] + tileY, frameType));
							if (hit2 != 0) {
								emitForDirections(hit2, 3, tile.row * 100 + tile.col,
										baseDepth + (offset[1] - 15 + 16) * 100 + 10, spriteIndex, frameType,
										tileX + offset[0], tileY + offset[1], 0, layer);
							}
						}
					}
					int fixIndex = fixGrid[r][c];
					// A hinted cell without its own fix entry uses building 10.
					if (fixIndex == -1 && actionGrid[r][c] >= 0) {
						fixIndex = 10;
					}
					// Fix sprites are drawn only on hinted cells, empty cells or kind 1 cells.
					if (fixIndex != -1 && (actionGrid[r][c] != -1 || tile.isEmpty() || tile.getKind() == 1)) {
						int tileX = tile.posX + dx;
						int tileY = tile.posY + dy;
						int baseDepth = tile.getDrawDepth(-1000);
						Building fixed = state2.buildings[fixIndex];
						Sprite sprite = fixed.getSprite();
						int[] rect = state2.computeRect(sprite, tileX, tileY, 0);
						for (int k = 0; k < fixed.frames[0].length; k++) {
							int hit = intersects(area, rect);
							if (hit != 0) {
								int frameDepth = baseDepth + fixed.frames[0][k][1];
								emitLayeredSprite(hit, 2, fixed.kind * 10000, frameDepth, fixed.spriteId, 0, tileX, tileY, 0,
										fixed.frames[0][k][0], layer);
							}
						}
					}
				}
			}
		}

		// Popup icons show only while input is not allowed.
		if (!allowInput) {
			// Popup icons above buildings.
			for (int k = 0; k < state2.map.unitList.size; k++) {
				Unit2 unit2 = (Unit2) state2.map.unitList.items[k];
				Tile anchor = unit2.tile;
				if (unit2.moveTarget != -1 || unit2.attackTarget != -1) {
					Building type = unit2.building;
					int width = type.width(unit2.facing);
					int height = type.height(unit2.facing);
					// Center of the footprint in screen space. For width 2 and height 3: leftX =
					// posX+15, centerX = posX+45, centerY = posY+15-7-15 = posY-7.
					int leftX = anchor.posX + 30 - (width - 1) * 30 / 2;
					int centerX = (height - 1) * 30 / 2 + leftX;
					int centerY = anchor.posY + 15 - (width - 1) * 15 / 2 - (height - 1) * 15 / 2;
					int iconDepth = centerY * 100 + 500;
					// The icon rises with the move allowance. Buildings with flag 2 use a fixed
					// lift of 15.
					int lift = -30 - unit2.getMoveAllowance();
					if (type.hasFlag(2)) {
						lift = -15;
					}
					int iconX = centerX + dx;
					int iconY = centerY + (lift + dy);
					if (unit2.isBusy()) {
						int[] position = unit2.getScreenPosition();
						iconX += position[0] - 30;
						iconY += position[1] - 15;
					}
					if (unit2.moveTarget != -1) {
						this.state2.emitSprite(0, 0, -1, iconDepth, 9, unit2.moveTarget, iconX, iconY, 0, unit2.moveTicks,
								255);
						// The move icon clears itself after moveLimit frames. The attack icon
						// shows only in mode 0 and is never cleared here.
						if (++unit2.moveTicks >= unit2.moveLimit) {
							unit2.moveTarget = -1;
						}
					} else if (unit2.attackTarget != -1 && mode == 0) {
						this.state2.emitSprite(0, 0, -1, iconDepth, 9, unit2.attackTarget, iconX, iconY, 0,
								unit2.attackTicks, 255);
					}
				}
			}
		}

		// Undo the pending lists filled above so hosts carry no battle units into the next frame.
		for (int k = 0; k < state2.units[1].size; k++) {
			BattleUnit battleUnit = (BattleUnit) state2.units[1].items[k];
			if (battleUnit.state == 4 && battleUnit.host != null) {
				battleUnit.host.reset();
			}
		}
	}

}
