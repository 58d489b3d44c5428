package game.unit;

import app.data.Person;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StreamUtil;
import main.Game;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BattleUnit {

	private static Game game;
	public ObjectList savedList;
	public int stateArg0;
	public int stateArg1;
	public int stateArg2;
	public int extraArg0;
	public int extraArg1;
	public int extraArg2;
	public int extraArg3;
	public int memo;
	public int order;
	public ObjectList collectedIds;
	public Item heldItem;
	public Actor partner;
	public Actor companion;
	public Actor opponent;
	public Actor follower;
	public int pendingExp;
	public int expTimer;
	public int exp;
	public int id;
	private int holdTimer;
	private int opponentTimer;
	private int followerTimer;
	private int followerState;
	private int totalExp;
	private int workPoints;
	private int statusTimer;
	private int statusValue;
	private int workSkill;
	private int workCount;
	private boolean flagged;
	private boolean[] switches;
	private int storedValue;
	public int expToNext;
	public int pendingSkillExp;
	public int skillExpTimer;
	public int skillExp;
	public int skillExpToNext;
	public int effectValue;
	public int effectTimer;
	public ObjectList links;
	private float velX;
	private float velY;
	private int walkCount;
	private int staminaTimer;
	private int workTicks;
	private int workValue;
	private int restCount;
	private int actionValue;
	private int animLength;
	private int frameMarker;
	private int actionTimer;
	public int unitNo;
	private int targetFacilityIndex;
	private int workFacilityIndex;
	private int homeFacilityIndex;
	private int lastFacilityIndex;
	private int[] heldItemSlot;
	public int team;
	public float posX;
	public float posY;
	public int floor;
	public int facing;
	public int flags;
	public int variant;
	public int subState;
	public int option;
	public int stamina;
	public int encounterMode;
	public int tag;
	public int mark;
	public Facility homeFacility;
	public Facility lastFacility;
	public Facility targetFacility;
	public Facility workFacility;
	public int param;
	public int eventState;
	public int action;
	public int animFrameIndex;
	public int animId;
	public int animWait;

	/** Pushes a command with code 48 to the given tile and facing. */
	public final void queueMoveTo(int x, int y, int facing) {
		this.enqueueCommand(new int[] { 48, -1, x, y, facing });
	}

	/** Pushes a command with code 30; the fourth argument is not used. */
	public final void queueInteract(int target, int x, int y, int unused, int type) {
		// The slots after type are fixed at -1, and the unused argument is not passed on.
		this.enqueueCommand(new int[] { 30, target, x, y, 0, type, -1, -1 });
	}

	/** Pushes a walk command (code 1). */
	public final void queueWalk(int x, int y, int mode, boolean flag) {
		this.enqueueCommand(new int[] { 1, x, y, mode, !flag ? 0 : 1 });
	}

	/** Reads the saved state and restores the references it points to. */
	public final void load(InputStream stream) {
		this.id = StreamUtil.readInt(stream);
		this.unitNo = StreamUtil.readShort(stream);
		this.team = StreamUtil.readByte(stream);
		this.posX = StreamUtil.readFloat(stream);
		this.posY = StreamUtil.readFloat(stream);
		this.floor = StreamUtil.readByte(stream);
		this.velX = StreamUtil.readFloat(stream);
		this.velY = StreamUtil.readFloat(stream);
		this.facing = StreamUtil.readByte(stream);
		this.walkCount = StreamUtil.readInt(stream);
		this.flags = StreamUtil.readInt(stream);
		this.subState = StreamUtil.readInt(stream);
		this.totalExp = StreamUtil.readInt(stream);
		this.pendingExp = StreamUtil.readInt(stream);
		this.expTimer = StreamUtil.readInt(stream);
		this.exp = StreamUtil.readInt(stream);
		this.expToNext = StreamUtil.readInt(stream);
		this.workTicks = StreamUtil.readInt(stream);
		this.workValue = StreamUtil.readInt(stream);
		this.skillExp = StreamUtil.readInt(stream);
		this.skillExpToNext = StreamUtil.readInt(stream);
		this.workPoints = StreamUtil.readInt(stream);
		this.statusTimer = StreamUtil.readInt(stream);
		this.statusValue = StreamUtil.readInt(stream);
		this.encounterMode = StreamUtil.readInt(stream);
		this.effectValue = StreamUtil.readInt(stream);
		this.effectTimer = StreamUtil.readInt(stream);
		this.eventState = StreamUtil.readInt(stream);
		this.stamina = StreamUtil.readInt(stream);
		this.staminaTimer = StreamUtil.readInt(stream);
		this.restCount = StreamUtil.readInt(stream);
		// Facilities are read as index numbers only, and -1 means none. They are turned back into
		// references after the whole record is read.
		this.targetFacilityIndex = StreamUtil.readShort(stream);
		this.workFacilityIndex = StreamUtil.readShort(stream);
		this.homeFacilityIndex = StreamUtil.readShort(stream);
		this.lastFacilityIndex = StreamUtil.readShort(stream);
		this.actionValue = StreamUtil.readShort(stream);
		this.action = StreamUtil.readByte(stream);
		this.stateArg0 = StreamUtil.readByte(stream);
		this.stateArg1 = StreamUtil.readByte(stream);
		this.stateArg2 = StreamUtil.readByte(stream);
		this.actionTimer = StreamUtil.readShort(stream);
		this.extraArg0 = StreamUtil.readByte(stream);
		this.extraArg1 = StreamUtil.readByte(stream);
		this.extraArg2 = StreamUtil.readByte(stream);
		this.extraArg3 = StreamUtil.readByte(stream);
		this.variant = StreamUtil.readInt(stream);
		this.option = StreamUtil.readInt(stream);
		this.param = StreamUtil.readInt(stream);
		this.collectedIds = new ObjectList();
		int count = StreamUtil.readInt(stream);
		for (int n = 0; n < count; n++) {
			int itemId = StreamUtil.readInt(stream);
			this.collectedIds.add(new Integer(itemId));
		}
		this.heldItemSlot = null;
		this.heldItem = null;
		// Held-item tag: 0 means no item, 1 means the item is stored inline, and 2 means only its
		// place on a shelf is stored.
		byte heldKind = StreamUtil.readByte(stream);
		if (heldKind == 1) {
			this.heldItem = new Item();
			this.heldItem.load(stream);
		} else if (heldKind == 2) {
			// the held item lies on a shelf: facility tile and slot index, resolved later
			this.heldItemSlot = new int[3];
			this.heldItemSlot[0] = StreamUtil.readShort(stream);
			this.heldItemSlot[1] = StreamUtil.readShort(stream);
			this.heldItemSlot[2] = StreamUtil.readByte(stream);
		}
		this.holdTimer = StreamUtil.readInt(stream);
		int index = StreamUtil.readInt(stream);
		// Actor indices point into game.actors, so the actors must be loaded before any unit. An
		// index of -1 gives null, matching what save writes for a missing actor.
		this.partner = index == -1 ? null : (Actor) game.actors.items[index];
		index = StreamUtil.readInt(stream);
		this.companion = index == -1 ? null : (Actor) game.actors.items[index];
		index = StreamUtil.readInt(stream);
		this.opponent = index == -1 ? null : (Actor) game.actors.items[index];
		this.opponentTimer = StreamUtil.readInt(stream);
		index = StreamUtil.readInt(stream);
		this.follower = index == -1 ? null : (Actor) game.actors.items[index];
		this.followerTimer = StreamUtil.readInt(stream);
		this.followerState = StreamUtil.readInt(stream);
		// These six values carry no state. Save always writes 0, 0, 0, -1, 0, 0 here, and load
		// reads them only to keep the stream position in step.
		StreamUtil.readByte(stream);
		StreamUtil.readByte(stream);
		StreamUtil.readByte(stream);
		StreamUtil.readInt(stream);
		StreamUtil.readByte(stream);
		StreamUtil.readByte(stream);
		this.links = new ObjectList();
		int linkCount = StreamUtil.readInt(stream);
		for (int n = 0; n < linkCount; n++) {
			ActorLink link = new ActorLink(this);
			int actorIndex = StreamUtil.readInt(stream);
			// Unlike the single references above, a link index is used without a -1 check.
			link.actor = (Actor) game.actors.items[actorIndex];
			link.kind = StreamUtil.readByte(stream);
			link.param = StreamUtil.readShort(stream);
			link.timer = StreamUtil.readShort(stream);
			this.links.add(link);
		}
		this.workSkill = StreamUtil.readInt(stream);
		this.workCount = StreamUtil.readInt(stream);
		this.storedValue = StreamUtil.readInt(stream);
		this.flagged = StreamUtil.readBoolean(stream);
		// Save always writes a count of 0. Load still skips count groups of four shorts each, so a
		// stream with a nonzero count stays readable.
		byte skipCount = StreamUtil.readByte(stream);
		for (int n = 0; n < skipCount; n++) {
			for (int m = 0; m < 4; m++) {
				StreamUtil.readShort(stream);
			}
		}
		// No length is stored, so switches must already be allocated with the same length that
		// save used.
		for (int n = 0; n < this.switches.length; n++) {
			this.switches[n] = StreamUtil.readBoolean(stream);
		}
		this.savedList = Game.readList(stream);
		this.restoreReferences();
		this.setPosition(this.posX, this.posY, this.facing);
	}

	/** Writes the state in the order that load reads it. */
	public final void save(OutputStream stream) throws IOException {
		int n = 0;
		StreamUtil.writeInt(stream, this.id);
		// Every narrowing cast must match the width load reads. Values outside a short or byte
		// range come back wrapped.
		StreamUtil.writeShort(stream, (short) this.unitNo);
		StreamUtil.writeByte(stream, (byte) this.team);
		StreamUtil.writeFloat(stream, this.posX);
		StreamUtil.writeFloat(stream, this.posY);
		StreamUtil.writeByte(stream, (byte) this.floor);
		StreamUtil.writeFloat(stream, this.velX);
		StreamUtil.writeFloat(stream, this.velY);
		StreamUtil.writeByte(stream, (byte) this.facing);
		StreamUtil.writeInt(stream, this.walkCount);
		StreamUtil.writeInt(stream, this.flags);
		StreamUtil.writeInt(stream, this.subState);
		StreamUtil.writeInt(stream, this.totalExp);
		StreamUtil.writeInt(stream, this.pendingExp);
		StreamUtil.writeInt(stream, this.expTimer);
		StreamUtil.writeInt(stream, this.exp);
		StreamUtil.writeInt(stream, this.expToNext);
		StreamUtil.writeInt(stream, this.workTicks);
		StreamUtil.writeInt(stream, this.workValue);
		StreamUtil.writeInt(stream, this.skillExp);
		StreamUtil.writeInt(stream, this.skillExpToNext);
		StreamUtil.writeInt(stream, this.workPoints);
		StreamUtil.writeInt(stream, this.statusTimer);
		StreamUtil.writeInt(stream, this.statusValue);
		StreamUtil.writeInt(stream, this.encounterMode);
		StreamUtil.writeInt(stream, this.effectValue);
		StreamUtil.writeInt(stream, this.effectTimer);
		StreamUtil.writeInt(stream, this.eventState);
		StreamUtil.writeInt(stream, this.stamina);
		StreamUtil.writeInt(stream, this.staminaTimer);
		StreamUtil.writeInt(stream, this.restCount);
		// Each facility is stored as its index in game.town.facilities, narrowed to a short, with
		// -1 for null.
		StreamUtil.writeShort(stream, (short) (this.targetFacility == null ? -1 : game.town.facilities.indexOf(this.targetFacility)));
		StreamUtil.writeShort(stream, (short) (this.workFacility == null ? -1 : game.town.facilities.indexOf(this.workFacility)));
		StreamUtil.writeShort(stream, (short) (this.homeFacility == null ? -1 : game.town.facilities.indexOf(this.homeFacility)));
		StreamUtil.writeShort(stream, (short) (this.lastFacility == null ? -1 : game.town.facilities.indexOf(this.lastFacility)));
		StreamUtil.writeShort(stream, (short) this.actionValue);
		StreamUtil.writeByte(stream, (byte) this.action);
		StreamUtil.writeByte(stream, (byte) this.stateArg0);
		StreamUtil.writeByte(stream, (byte) this.stateArg1);
		StreamUtil.writeByte(stream, (byte) this.stateArg2);
		StreamUtil.writeShort(stream, (short) this.actionTimer);
		StreamUtil.writeByte(stream, (byte) this.extraArg0);
		StreamUtil.writeByte(stream, (byte) this.extraArg1);
		StreamUtil.writeByte(stream, (byte) this.extraArg2);
		StreamUtil.writeByte(stream, (byte) this.extraArg3);
		StreamUtil.writeInt(stream, this.variant);
		StreamUtil.writeInt(stream, this.option);
		StreamUtil.writeInt(stream, this.param);
		StreamUtil.writeInt(stream, this.collectedIds.size);
		for (int k = 0; k < this.collectedIds.size; k++) {
			StreamUtil.writeInt(stream, ((Integer) this.collectedIds.items[k]).intValue());
		}
		if (this.heldItem == null) {
			StreamUtil.writeByte(stream, (byte) 0);
		} else if (this.heldItem.shelf == null) {
			StreamUtil.writeByte(stream, (byte) 1);
		} else {
			StreamUtil.writeByte(stream, (byte) 2);
		}
		if (this.heldItem != null) {
			if (this.heldItem.shelf == null) {
				this.heldItem.save(stream);
			} else {
				ItemShelf shelf = this.heldItem.shelf;
				Facility facility = shelf.facility;
				StreamUtil.writeShort(stream, (short) facility.tile.x);
				StreamUtil.writeShort(stream, (short) facility.tile.y);
				// The slot is written as a byte, so shelf positions above 127 would not
				// round-trip.
				StreamUtil.writeByte(stream, (byte) shelf.items.indexOf(this.heldItem));
			}
		}
		StreamUtil.writeInt(stream, this.holdTimer);
		StreamUtil.writeInt(stream, game.actorIndex(this.partner));
		StreamUtil.writeInt(stream, game.actorIndex(this.companion));
		StreamUtil.writeInt(stream, game.actorIndex(this.opponent));
		StreamUtil.writeInt(stream, this.opponentTimer);
		StreamUtil.writeInt(stream, game.actorIndex(this.follower));
		StreamUtil.writeInt(stream, this.followerTimer);
		StreamUtil.writeInt(stream, this.followerState);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeInt(stream, -1);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeByte(stream, (byte) 0);
		StreamUtil.writeInt(stream, this.links.size);
		for (int k = 0; k < this.links.size; k++) {
			ActorLink link = (ActorLink) this.links.items[k];
			StreamUtil.writeInt(stream, game.actorIndex(link.actor));
			StreamUtil.writeByte(stream, (byte) link.kind);
			StreamUtil.writeShort(stream, (short) link.param);
			StreamUtil.writeShort(stream, (short) link.timer);
		}
		StreamUtil.writeInt(stream, this.workSkill);
		StreamUtil.writeInt(stream, this.workCount);
		StreamUtil.writeInt(stream, this.storedValue);
		StreamUtil.writeBoolean(stream, this.flagged);
		StreamUtil.writeByte(stream, (byte) 0);
		for (; n < this.switches.length; n++) {
			StreamUtil.writeBoolean(stream, this.switches[n]);
		}
		Game.writeList(stream, this.savedList);
	}

	/** Pushes a step command (code 0) to the given tile. */
	public final void queueStep(int[] tile) {
		this.enqueueCommand(new int[] { 0, tile[0], tile[1], 0 });
	}

	/** Instantly places the unit onto a tile. */
	public final void warpTo(int[] tile, int facing) {
		this.setPosition((float) tile[0], (float) tile[1], facing);
	}

	/** Pushes a walk command (code 1) to the given tile. */
	public final void queueWalkTo(int[] tile, boolean flag) {
		this.enqueueCommand(new int[] { 1, tile[0], tile[1], 0, !flag ? 0 : 1 });
	}

	/** Pushes a state command (code 7). */
	public final void queueState(int value) {
		this.enqueueCommand(new int[] { 7, value, 1 });
	}

	public final void walkTo(int x, int y) {
		this.startWalk(x, y, false);
		// Reset after startWalk so the walk animation begins without a wait.
		this.animWait = 0;
	}

	/** Advances the unit by one frame; returns false when the script stops the update. */
	public final boolean update() {
		boolean result = true;
		// Action 8 freezes the unit completely and still reports true.
		if (this.action != 8) {
			this.frameMarker = -1;
			Person person = this.getType();
			if (this.team == 1 && this.hasFlag(8) && !this.hasFlag(2) && this.eventState == 1) {
				person.moveFlag = 0;
			}
			// animWait counts down only while an animation plays. Once it reaches zero, one frame
			// advances per update until animLength is reached.
			if (this.animId != -1 && this.animWait-- <= 0 && ++this.animFrameIndex >= this.animLength) {
				this.animId = -1;
			}
			// The timer runs down even with no held item. When it expires, the item's kind id
			// moves into collectedIds and the item is dropped.
			if (this.holdTimer > 0 && --this.holdTimer <= 0 && this.heldItem != null && this.collectedIds != null) {
				this.collectedIds.add(new Integer(this.heldItem.kind.id));
				this.heldItem = null;
			}
			if (this.workFacility != null && this.hasFlag(1) && !this.hasFlag(2) && this.action == 5) {
				this.workCount++;
				// Points added per frame rise with skill: above 100 gives 2, above 200 gives 3,
				// and so on up to 5 above 400. For example, skill 250 adds 3.
				this.workPoints = (this.workSkill > 400 ? 5
						: this.workSkill > 300 ? 4 : this.workSkill > 200 ? 3 : this.workSkill > 100 ? 2 : 1) + this.workPoints;
			}
			// In this mode stamina is held at its maximum.
			if (game.record.values[26] == 3) {
				this.stamina = person.counts[0];
				this.staminaTimer = 0;
			} else if (this.action != 6 && this.action != 1 && this.action != 7) {
				// stamina drains outside of resting states
				if (this.stamina > 0) {
					// Draining adds 2 to the timer per frame, so one point is lost every 50
					// frames.
					this.staminaTimer += 2;
					if (this.staminaTimer >= 100) {
						this.staminaTimer = 0;
						this.stamina--;
					}
				}
			} else if (this.stamina < person.counts[0]) {
				// Recovery speed is half of the maximum per frame, at least 1. For example, a
				// maximum of 30 takes 15 off the timer, about one point every 7 frames, and
				// stamina stops at the maximum.
				int recovery = Game.max(person.counts[0] * 100 / 200, 1);
				this.staminaTimer -= recovery;
				if (this.staminaTimer <= 0) {
					this.staminaTimer = 100;
					this.stamina++;
				}
			}
			// When the script stops the update, movement, events and payouts are all skipped for
			// this frame.
			if (!this.runScript()) {
				result = false;
			} else {
				if (this.workFacility != null && this.hasFlag(1) && !this.hasFlag(2) && this.action == 5) {
					this.workTicks++;
				}
				if (this.action != 0 && this.action != 2) {
					if (this.action == 3) {
						this.walkCount++;
					} else if (this.action != 6 && this.action != 7) {
						if (this.action == 4 && this.targetFacility != null) {
							this.walkCount++;
						} else {
							this.walkCount = 0;
						}
					} else {
						this.walkCount++;
					}
				} else if (this.velX == 0.0F && this.velY == 0.0F) {
					this.walkCount = 0;
				} else {
					// The modulo by 1073741823 (2^30 - 1) keeps the counter from ever reaching int
					// overflow.
					this.walkCount = (this.walkCount + 1) % 1073741823;
				}
				// turn to face the movement direction on the isometric grid
				if (this.velX * this.velX + this.velY * this.velY >= 1.243225F) {
					// ahead = vx + 2vy and side = vy - vx/2. For example, velocity (1, 1) gives
					// ahead 3 and side 0.5, so facing becomes 1. If the two magnitudes are equal,
					// facing stays as it was.
					float ahead = this.velX + this.velY * 30.0F / 15.0F;
					float side = this.velY - this.velX * 15.0F / 30.0F;
					float aheadAbs;
					if (ahead >= 0.0F) {
						aheadAbs = ahead;
					} else {
						aheadAbs = -ahead;
					}
					float sideAbs;
					if (side >= 0.0F) {
						sideAbs = side;
					} else {
						sideAbs = -side;
					}
					if (aheadAbs > sideAbs) {
						if (ahead < 0.0F) {
							this.facing = 3;
						} else {
							this.facing = 1;
						}
					} else if (aheadAbs < sideAbs) {
						if (side < 0.0F) {
							this.facing = 0;
						} else {
							this.facing = 2;
						}
					}
				}
				Tile oldTile = game.town.tileAt(this.posX, this.posY);
				this.posX += this.velX;
				this.posY += this.velY;
				Tile newTile = game.town.tileAt(this.posX, this.posY);
				// Velocity applies for a single frame only and must be set again before each
				// update.
				this.velX = 0.0F;
				this.velY = 0.0F;
				if (this.team == 1 && this.hasFlag(8) && !this.hasFlag(2) && game.record.values[26] == 1
						&& (oldTile.x != newTile.x || oldTile.y != newTile.y) && oldTile.getKind() != 18
						&& newTile.getKind() == 18) {
					game.playSound(10);
					// Bit 0x100 makes the counter rise at most once per unit, while the sound
					// plays on every entry.
					if (!this.hasFlag(256)) {
						game.record.counts[3] += 1L;
						this.flags |= 0x100;
					}
				}
				int time = game.getTime();
				if (this.team == 1 && !this.hasFlag(8) && game.record.values[26] == 1 && 11 <= time && time < 69
						&& (oldTile.x != newTile.x || oldTile.y != newTile.y)) {
					Facility newFacility = findTarget(newTile.x, newTile.y);
					// The old tile is only looked up when the new one has a target.
					Facility oldFacility = newFacility != null ? findTarget(oldTile.x, oldTile.y) : null;
					if (newFacility != null && oldFacility != newFacility && game.town.facilityGroups[13].size > 0) {
						int events = Game.getEventCount();
						int kind = Game.random(2);
						// With no events counted, the first branch is always the one taken.
						if (events == 0) {
							kind = 0;
						}
						if (this.eventState == 0 && kind == 0) {
							int limit = game.getEventLimit();
							int chance;
							if (this.encounterMode == 0) {
								// Example with a limit of 10: events up to 6 give 100, 7 gives 50,
								// 8 gives 20, 9 gives 5, 10 gives 2, 11 and 12 give 1, and 13 or
								// more give 0.
								if (events <= limit - 4) {
									chance = 100;
								} else if (events <= limit - 3) {
									chance = 50;
								} else if (events <= limit - 2) {
									chance = 20;
								} else if (events <= limit - 1) {
									chance = 5;
								} else if (events <= limit + 0) {
									chance = 2;
								} else if (events <= limit + 1) {
									chance = 1;
								} else {
									chance = events <= limit + 2 ? 1 : 0;
								}
								if (game.record.values[1] == 0 && game.record.values[2] == 3 && game.getDay() < 18
										&& events >= 2) {
									chance = 0;
								}
							} else {
								// encounterMode 1 always triggers; any other nonzero mode never
								// does.
								chance = this.encounterMode == 1 ? 100 : 0;
							}
							if (Game.random(100) < chance) {
								PathCell[][] grid = game.town.costGrid(newTile.x, newTile.y);
								Tile[] tiles = game.findTiles(Game.listItems(game.town.facilityGroups[13]), grid, false);
								int[] costs = new int[tiles.length];
								for (int n = 0; n < tiles.length; n++) {
									Tile tile = tiles[n];
									int nearby = game.countNearby(tile.x, tile.y, 1, 2);
									int cellCost = game.cellAt(grid, tile.x, tile.y, 0).cost / 10;
									// Tiles crowded by more than 5 neighbours are ruled out.
									// Otherwise cost = cell cost / 10 + 2 * nearby; for example,
									// 130 and 3 give 13 + 6 = 19.
									if (nearby > 5) {
										costs[n] = Integer.MAX_VALUE;
									} else {
										costs[n] = cellCost + nearby * 2;
									}
								}
								int best = Game.indexOfMin(costs);
								// If every candidate was ruled out, nothing changes and the unit
								// keeps its current commands.
								if (best != -1 && costs[best] < Integer.MAX_VALUE) {
									Tile chosen = tiles[best];
									this.eventState = 1;
									this.flags |= 8;
									this.clearCommands();
									this.releaseTile();
									this.moveToward(2, chosen.x, chosen.y, 0, 200);
									// values[70] is shared by both kinds of event, and event 211
									// fires once it reaches 50.
									game.record.values[70]++;
									if (game.record.values[70] >= 50 && !game.isEventDone(211)) {
										game.triggerEvent(211, null, null);
									}
								}
							}
						}
						if (this.eventState == 0 && kind == 1) {
							int visits = Game.getVisitCount();
							int limit = game.getVisitLimit();
							int baseChance;
							if (visits <= limit - 4) {
								baseChance = 20;
							} else if (visits <= limit - 3) {
								baseChance = 15;
							} else if (visits <= limit - 2) {
								baseChance = 10;
							} else if (visits <= limit - 1) {
								baseChance = 5;
							} else {
								baseChance = visits <= limit ? 1 : 0;
							}
							int chance = game.record.values[1] == 0 && game.record.values[2] == 3 && game.getDay() < 20 ? 0
									: baseChance;
							if (Game.random(100) < chance) {
								Tile tile = this.chooseTarget(true);
								if (tile != null) {
									this.eventState = 2;
									this.flags |= 8;
									this.clearCommands();
									this.releaseTile();
									this.targetFacility = tile.getFacility();
									this.moveToward(0, tile.x, tile.y, 0, 400);
									if (!game.isEventDone(210)) {
										// The unit number is stored before the event is triggered
										// so the event can read it.
										game.record.values[9] = this.unitNo;
										game.triggerEvent(210, this.targetFacility.info.name, null);
									}
									game.record.values[59]++;
									game.record.values[70]++;
									if (game.record.values[70] >= 50 && !game.isEventDone(211)) {
										game.triggerEvent(211, null, null);
									}
								}
							}
						}
					}
				}
				if (this.effectTimer > 0) {
					this.effectTimer++;
					// Starting at 1, the effect lasts 40 frames.
					if (this.effectTimer > 40) {
						this.effectTimer = 0;
					}
				}
				// pending experience is paid out in steps of a fifth
				if (this.expTimer > 0) {
					this.expTimer++;
					// After an initial 20-frame wait, the timer is pinned at 20, so one step is
					// paid every frame until nothing is pending. Then it runs on to 40 and stops.
					if (this.expTimer >= 21 && this.pendingExp != 0) {
						// Each step is a fifth, truncated toward zero, but at least 1. For
						// example, 23 pays 4, 3, 3, 2, 2, 1, ... and -7 pays -1 each step.
						int change = this.pendingExp / 5;
						if (change == 0) {
							if (this.pendingExp > 0) {
								change = Game.min(1, this.pendingExp);
							}
							if (this.pendingExp < 0) {
								change = Game.max(-1, this.pendingExp);
							}
						}
						this.pendingExp -= change;
						this.expTimer = 20;
						this.totalExp = Game.max(this.totalExp + change, 0);
						this.exp = Game.max(change + this.exp, 0);
						// A gain of 100 or more caps exp at expToNext and never levels up.
						// Otherwise a level-up discards whatever is still pending.
						if (person.gain >= 100) {
							this.exp = Game.min(this.exp, this.expToNext);
						} else if (this.exp >= this.expToNext) {
							game.levelUp(this);
							game.onLevelUp(this);
							this.pendingExp = 0;
						}
					}
					if (this.expTimer >= 40) {
						this.expTimer = 0;
					}
				}
				if (this.skillExpTimer > 0) {
					this.skillExpTimer++;
					if (this.skillExpTimer >= 21 && this.pendingSkillExp != 0) {
						// This mirrors the experience payout above, without a running total.
						int change = this.pendingSkillExp / 5;
						if (change == 0) {
							if (this.pendingSkillExp > 0) {
								change = Game.min(1, this.pendingSkillExp);
							}
							if (this.pendingSkillExp < 0) {
								change = Game.max(-1, this.pendingSkillExp);
							}
						}
						this.pendingSkillExp -= change;
						this.skillExpTimer = 20;
						this.skillExp = Game.max(change + this.skillExp, 0);
						if (person.skillGain >= 100) {
							this.skillExp = Game.min(this.skillExp, this.skillExpToNext);
						} else if (this.skillExp >= this.skillExpToNext) {
							game.skillUp(this);
							game.onSkillUp(this);
							this.pendingSkillExp = 0;
						}
					}
					if (this.skillExpTimer >= 40) {
						this.skillExpTimer = 0;
					}
				}
			}
		}
		return result;
	}

}
