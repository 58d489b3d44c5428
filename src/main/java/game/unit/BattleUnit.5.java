package game.unit;

import app.data.Person;
import util.ArrayUtil;

/**
 * A battle unit whose position, action and command state are turned into draw rows by
 * layoutSprites.
 */
public final class BattleUnit
{
  private static ArrayUtil game;
  private static int[] emptyInts = new int[0];
  public int flagBits;
  public int layoutStep;
  public int offsetX;
  public int offsetY;
  public int anchorX;
  public int anchorY;
  public ralrarex.android.app.Element handle;
  public Entity attachedEntity;
  public Team team;
  public int id;
  private int chargeTime;
  private int skillLevel;
  private int animCounter;
  private int idleTicks;
  private int attackVariant;
  private int vehiclePose;
  private int vehicleTimer;
  private int forcedSprite;
  public int typeId;
  public int unitKind;
  public float posX;
  public float posY;
  public int elevation;
  public int direction;
  public int level;
  public int rank;
  public int amount;
  public int extra;
  public int screenX;
  public int screenY;
  public Unit2 carrier;
  public Unit2 workTarget;
  public Unit2 vehicle;
  public Unit2 heldObject;
  public int carryMode;
  public int actionState;
  private float[][] coordTable = null;

  // Builds the draw entries of this unit at the given screen origin and stores its anchor point.
  // Entry slots: [0] kind, [2] depth, [3] sprite, [4] frame, [5] x, [6] y.
  public final void layoutSprites(int originX, int originY) {
    Person person = getType();
    this.offsetX = originX;
    this.offsetY = originY;
    this.layoutStep = 0;
    int baseX = this.screenX;
    int baseY = this.screenY;
    int groundY = baseY - getDefense();
    int[] cell = game.map.cellAt(this.posX, this.posY);
    // Tiles are indexed row first: cell[1] is the row, cell[0] the column. Every tile check below
    // tolerates a null tile.
    Tile tile = game.map.tiles[cell[1]][cell[0]];
    int[] entry = addPathRow();
    // Slot 1 of the unit row is set to -1. The sprite-8 copy below inherits it.
    entry[1] = -1;
    entry[5] = baseX + originX;
    entry[6] = groundY + originY - this.elevation;
    entry[0] = 1;
    // Depth is the raised ground line times 100, so one pixel of height is worth 100 depth units.
    // The +500, +2000, +400, -100 and ±10 adjustments below are in these units. groundY 240 at
    // elevation 0 gives 24000.
    entry[2] = (groundY - this.elevation) * 100;
    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
    entry[4] = game.frameFor(entry[3], this.animCounter);

    if (tile != null && tile.getKind() == 14 && (tile.getState() == 1 || tile.getState() == 2)) {
      int depth = tile.depthAt(14);
      if (entry[2] < depth) {
        // Pulls a unit that sorts in front of the tile to just in front of its depth, keeping one
        // tenth of the gap so units still order among themselves. With depth 5000 and entry 4000
        // the result is 5000 + (-1000)/10 = 4900. Integer division truncates toward zero.
        entry[2] = depth + (entry[2] - depth) / 10;
      }
    }

    if (tile != null && tile.getKind() == 71) {
      int keyFrom = ArrayUtil.depthKey(tile.x + 30 - 14, tile.y + 15 - 7);
      int keyTo = ArrayUtil.depthKey(tile.x + 30 + 14, tile.y + 15 + 7);
      // The unit is lifted 16 pixels only when its key lies strictly between the keys of the two
      // points 14 and 7 pixels either side of the tile's point (x+30, y+15).
      int keyHere = ArrayUtil.depthKey((int) this.posX, (int) this.posY);
      if (keyFrom < keyHere && keyHere < keyTo) {
        entry[6] -= 16;
      }
    }

    if (tile != null && tile.getKind() == 64) {
      entry[6] -= 12;
    }

    // A forced sprite bypasses the action, vehicle and command choices, but keeps the tile
    // adjustments and the default frame.
    if (this.forcedSprite != -1) {
      entry[3] = this.forcedSprite;
    } else {
      int[] anchor = null;
      if (this.vehicle != null) {
        int[][] poses = this.vehicle.getPoses();
        // A pose index past the end leaves anchor null, so the vehicle branch below keeps the
        // default sprite and offsets.
        if (this.vehiclePose < poses.length) {
          anchor = poses[this.vehiclePose];
        }
      }

      // When carried, anchor is replaced by the carrier's first anchor row. The vehicle branch
      // below then reads this anchor, not the vehicle pose. carryMode 1 requires carrier to be
      // non-null.
      if (this.carryMode == 1) {
        anchor = this.carrier.getAnchors(1)[0];
        entry[5] += anchor[5];
        entry[6] += anchor[6];
        entry[2] += anchor[7];
      }

      // With no command, commandId is -1 and matches no case below. A one-element command leaves
      // commandTime at 0.
      int[] command = getCommand();
      int commandId = -1;
      int commandTime = 0;
      if (command != null) {
        commandId = command[0];
        if (1 < command.length) {
          commandTime = command[1];
        }
      }

      // The vehicle branch runs only when a vehicle is set and either actionState is 4 or command
      // 23 is active. Every other case takes the action-state sprites.
      if ((this.actionState != 4 && commandId != 23) || this.vehicle == null) {
        if (this.actionState != 0) {
          if (this.actionState == 5) {
            entry[3] = ArrayUtil.directionalSprite(10, this.direction);
            entry[5] += 0;
            entry[6] -= 6;
            entry[2] += 0;
            entry[4] = 0;
            if (this.direction == 2 || this.direction == 1) {
              entry[2] += 500;
            }

            if (this.direction == 3 || this.direction == 0) {
              entry[2] += 0;
            }
          } else if (this.actionState == 2) {
            if (this.carryMode == 1) {
              entry[3] = ArrayUtil.directionalSprite(6, this.direction);
              entry[4] = game.frameFor(entry[3], this.animCounter);
            }
          } else if (this.actionState == 6) {
            entry[3] = ArrayUtil.directionalSprite(78, this.direction);
            entry[4] = 0;
            if (this.animCounter >= 20) {
              // After a 20-tick lead on frame 0, a 28-tick cycle repeats: 0..11 is frame 1, 12..15
              // frame 2, 16..23 frame 3, 24..27 frame 2. animCounter 40 gives cycle 20, which is
              // frame 3.
              int cycle = (this.animCounter - 20) % 28;
              if (cycle < 12) {
                entry[4] = 1;
              } else if (cycle >= 16 && cycle < 24) {
                entry[4] = 3;
              } else {
                entry[4] = 2;
              }
            }
          } else if (this.actionState == 7) {
            entry[3] = ArrayUtil.directionalSprite(78, this.direction);
            entry[4] = 0;
          } else if (this.actionState == 3) {
            if (commandId == 48 && commandTime >= 0 && commandTime < 8) {
              entry[3] = ArrayUtil.directionalSprite(59, this.direction);
              entry[4] = 1;
            } else {
              entry[3] = ArrayUtil.directionalSprite(51, this.direction);
              // Frames 2 and 3 alternate every 8 ticks of animCounter.
              entry[4] = this.animCounter / 8 % 2 + 2;
            }

            // The effect row is added only with a work target and a cost map. It stays kind 9 with
            // no sprite during the early command-48 window, otherwise it becomes kind 3 using
            // sprite 9.
            if (this.workTarget != null && game.costMap != null) {
              int[] effect = addPathRow();
              Tile targetTile = this.workTarget.tile;
              effect[0] = 9;
              effect[2] = this.workTarget.tile.depthAt(22);
              effect[5] = targetTile.x + originX + 40 - 2;
              effect[6] = targetTile.y + originY + 20 + 1 - 11 - 7;
              if (commandId != 48 || commandTime == -1 || commandTime > 8) {
                effect[0] = 3;
                effect[3] = 9;
                effect[4] = 0;
              }
            }
          }
        }
      } else {
        int timer = this.vehicleTimer;
        if (commandId == 23) {
          timer = commandTime;
        }

        if (anchor != null) {
          entry[3] = ArrayUtil.directionalSprite(anchor[8], this.direction);
          entry[5] += anchor[5];
          entry[6] += anchor[6];
          entry[2] += anchor[7];
          entry[4] = 0;
          switch (this.vehicle.type.id) {
            case 14: {
              entry[4] = 3;
              // With timer%220 in 0..219, phase runs from -100 to 119. Each 220-tick cycle idles
              // on frame 3 for 100 ticks, plays the 4/5/6 sequence, then frame 7, and is back on 3
              // for phase 116..119. Timer 330 gives phase 10, which is frame 6.
              int phase = timer % 220 - 100;
              if (phase >= 0) {
                if (phase < 4) {
                  entry[4] = 4;
                } else if (phase < 8) {
                  entry[4] = 5;
                } else if (phase < 16) {
                  entry[4] = 6;
                } else if (phase < 20) {
                  entry[4] = 5;
                } else if (phase < 32) {
                  entry[4] = 4;
                } else if (phase < 36) {
                  entry[4] = 5;
                } else if (phase < 44) {
                  entry[4] = 6;
                } else if (phase < 48) {
                  entry[4] = 5;
                } else if (phase < 60) {
                  entry[4] = 4;
                } else if (phase < 64) {
                  entry[4] = 5;
                } else if (phase < 72) {
                  entry[4] = 6;
                } else if (phase < 76) {
                  entry[4] = 5;
                } else if (phase < 88) {
                  entry[4] = 4;
                } else if (phase < 92) {
                  entry[4] = 5;
                } else if (phase < 100) {
                  entry[4] = 6;
                } else if (phase < 116) {
                  entry[4] = 7;
                }
              }
              break;
            }
            case 28:
              if (commandId == 23) {
                int step = command[1];
                int limit = command[4];
                // Sprite base 14 shows while step lies in limit-4 .. limit+6, both ends included.
                if (limit - 4 <= step) {
                  limit += 6;
                  if (step <= limit) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 29:
            case 30:
              if (commandId == 23) {
                int step = command[1];
                int limit = command[4];
                // For these vehicle types the base-14 window is limit .. limit+10, both ends
                // included.
                if (limit <= step) {
                  limit += 10;
                  if (step <= limit) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 59:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1] - 5;
                // step/6 < 8 means 0 <= step < 48, counted 5 ticks after start. Sprite base 14 and
                // base 2 alternate every 6 ticks.
                if (step >= 0 && step / 6 < 8) {
                  if (step % 12 < 6) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  } else {
                    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 60:
              if (commandId == 23) {
                int step = command[1];
                // This case reads its limit from command[3], not command[4]. Sprite 79 is set
                // directly and does not depend on direction.
                int limit = command[3];
                entry[4] = 0;
                if (5 <= step) {
                  limit += 5;
                  if (step <= limit) {
                    entry[3] = 79;
                    entry[4] = 0;
                  }
                }
              }
              break;
            case 61:
              if (commandId == 23) {
                int step = command[1];
                entry[4] = 0;
                step -= 5;
                // step may be negative here, so the first 15 ticks of the command all fall in the
                // frame-1 band. From step 94 the frame stays 0.
                if (step < 10) {
                  entry[4] = 1;
                } else if (step < 13) {
                  entry[4] = 8;
                } else if (step < 16) {
                  entry[4] = 1;
                } else if (step < 19) {
                  entry[4] = 8;
                } else if (step < 22) {
                  entry[4] = 1;
                } else if (step < 24) {
                  entry[4] = 8;
                } else if (step < 26) {
                  entry[4] = 1;
                } else if (step < 28) {
                  entry[4] = 8;
                } else if (step < 30) {
                  entry[4] = 1;
                } else if (step < 32) {
                  entry[4] = 8;
                } else if (step < 34) {
                  entry[4] = 1;
                } else if (step < 36) {
                  entry[4] = 8;
                } else if (step < 38) {
                  entry[4] = 1;
                } else if (step < 40) {
                  entry[4] = 8;
                } else if (step < 42) {
                  entry[4] = 1;
                } else if (step < 44) {
                  entry[4] = 8;
                } else if (step < 46) {
                  entry[4] = 1;
                } else if (step < 50) {
                  entry[4] = 8;
                } else if (step < 52) {
                  entry[4] = 1;
                } else if (step < 56) {
                  entry[4] = 8;
                } else if (step < 58) {
                  entry[4] = 1;
                } else if (step < 66) {
                  entry[4] = 8;
                } else if (step < 70) {
                  entry[4] = 0;
                } else if (step < 74) {
                  entry[4] = 2;
                } else if (step < 94) {
                  entry[4] = 9;
                }
              }
              break;
            case 63:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1] - 5;
                if (step >= 0 && step / 6 < 8) {
                  if (step % 12 < 6) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  } else {
                    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
                    entry[4] = 1;
                  }
                }
              }
              break;
            case 64:
              if (commandId == 23) {
                // Inside command 23 the timer equals commandTime. command[5] == 1 selects the
                // alternate frames from tick 105 on.
                if (timer < 5) {
                  entry[4] = 0;
                } else if (timer < 45) {
                  entry[4] = 1;
                } else if (timer < 105) {
                  // Frames 2 and 3 alternate every 4 ticks between tick 45 and tick 104.
                  entry[4] = timer / 4 % 2 + 2;
                } else if (timer < 110) {
                  if (command[5] == 1) {
                    entry[4] = 0;
                  } else {
                    entry[4] = 4;
                  }
                } else if (timer < 135) {
                  if (command[5] == 1) {
                    entry[4] = 0;
                  } else {
                    entry[4] = 5;
                  }
                } else if (timer < 160) {
                  if (command[5] == 1) {
                    entry[4] = 6;
                  } else {
                    entry[4] = 7;
                  }
                }
              }
              break;
            case 65:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1] - 5;
                // The same 6-tick alternation as case 63, but it lasts while step < 84.
                if (step >= 0 && step / 6 < 14) {
                  if (step % 12 < 6) {
                    entry[3] = ArrayUtil.directionalSprite(14, this.direction);
                    entry[4] = 0;
                  } else {
                    entry[3] = ArrayUtil.directionalSprite(2, this.direction);
                    entry[4] = 1;
                  }
                }
              }
              break;
            case 66:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1];
                if (step < 21) {
                  entry[4] = 0;
                } else if (step < 41) {
                  entry[4] = 1;
                } else if (step < 43) {
                  entry[4] = 2;
                } else if (step < 48) {
                  entry[4] = 3;
                } else if (step < 53) {
                  entry[4] = 4;
                } else if (step < 58) {
                  entry[4] = 3;
                } else if (step < 63) {
                  entry[4] = 4;
                } else if (step < 68) {
                  entry[4] = 3;
                } else if (step < 73) {
                  entry[4] = 4;
                } else if (step < 78) {
                  entry[4] = 3;
                } else if (step < 83) {
                  entry[4] = 4;
                } else if (step < 88) {
                  entry[4] = 3;
                } else if (step < 93) {
                  entry[4] = 4;
                } else if (step < 99) {
                  entry[4] = 3;
                } else if (step < 101) {
                  entry[4] = 4;
                } else if (step < 121) {
                  entry[4] = 5;
                }
              }
              break;
            case 67:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1];
                if (step < 10) {
                  entry[4] = 0;
                } else if (step < 20) {
                  entry[4] = 2;
                } else if (step < 25) {
                  entry[4] = 1;
                } else if (step < 30) {
                  entry[4] = 8;
                } else if (step < 40) {
                  entry[4] = 9;
                } else if (step < 60) {
                  entry[4] = 0;
                } else if (step < 70) {
                  entry[4] = 2;
                } else if (step < 75) {
                  entry[4] = 1;
                } else if (step < 80) {
                  entry[4] = 8;
                } else if (step < 90) {
                  entry[4] = 9;
                }
              }
              break;
            case 68:
              if (commandId == 23) {
                int step = command[1];
                if (step < 10) {
                  entry[4] = 0;
                } else if (step < 20) {
                  entry[4] = 1;
                } else if (step < 30) {
                  entry[4] = 2;
                } else if (step < 40) {
                  entry[4] = 3;
                } else {
                  step -= 40;
                  // From tick 40 frames 4 and 5 alternate every 10 ticks: step 55 gives 15/10%2+4
                  // = 5.
                  entry[4] = step / 10 % 2 + 4;
                }
              }
              break;
            case 69:
              if (commandId == 23) {
                if (command[1] < 5) {
                  entry[3] = 8;
                } else if (command[1] < 10) {
                  entry[3] = 88;
                } else if (command[1] < (command[2] - 20) / 3 * 3) {
                  entry[3] = 88;
                  entry[4] = command[1] / 3 % game.spriteSets.sets[88].frameCount();
                } else {
                  entry[3] = 8;
                }
              }
              break;
            case 70:
              if (commandId == 23) {
                int step = command[1];
                if (step < 20) {
                  entry[4] = 0;
                } else if (step < 25) {
                  entry[4] = 8;
                } else if (step < 40) {
                  entry[4] = 9;
                } else if (step < 70) {
                  entry[4] = 0;
                } else if (step < 75) {
                  entry[4] = 8;
                } else if (step < 90) {
                  entry[4] = 9;
                } else if (step < 120) {
                  entry[4] = 0;
                } else if (step < 125) {
                  entry[4] = 8;
                } else if (step < 140) {
                  entry[4] = 9;
                }
              }
              break;
            case 71:
              // The same rounded limit as case 69 applies, with frames taken from set 89.
              if (commandId == 23 && command[1] < (command[2] - 20) / 3 * 3) {
                entry[4] = command[1] / 3 % game.spriteSets.sets[89].frameCount();
              }
              break;
            case 72:
              if (commandId == 23) {
                entry[4] = 0;
                int step = command[1];
                if (step >= 40 && step < 50) {
                  entry[3] = 14;
                }
              }
              break;
            case 73:
              if (commandId == 23) {
                entry[3] = 10;
                entry[4] = 0;
                if (timer < 5) {
                  entry[3] = 6;
                } else if (timer < 10) {
                  entry[3] = 10;
                } else if (timer < 17) {
                  entry[4] = 1;
                } else if (timer < 24) {
                  entry[4] = 8;
                } else if (timer < 31) {
                  entry[4] = 1;
                } else if (timer < 38) {
                  entry[4] = 8;
                } else if (timer < 45) {
                  entry[4] = 1;
                } else if (timer < 52) {
                  entry[4] = 8;
                } else if (timer < 59) {
                  entry[4] = 1;
                } else if (timer < 66) {
                  entry[4] = 8;
                } else if (timer < 73) {
                  entry[4] = 1;
                } else if (timer < 80) {
                  entry[4] = 8;
                } else if (timer < 85) {
                  entry[3] = 10;
                } else {
                  entry[3] = 6;
                }
              }
              break;
            default:
              break;
          }
        }
      }

      // This switch runs after the action-state or vehicle choice and overrides its sprite and
      // frame. It is reached on every path except a forced sprite.
      switch (commandId) {
        case 25:
          if (command[3] >= 0) {
            if (command[3] == 0) {
              entry[4] = 1;
            } else if (command[3] < 3) {
              entry[4] = 2;
            } else {
              entry[4] = 1;
            }
          } else if (command[1] >= 1000) {
            if (command[1] % 20 < 10) {
              entry[4] = 10;
            } else {
              entry[4] = 0;
            }
          } else if (command[1] % 50 < 25) {
            entry[4] = 10;
          } else {
            entry[4] = 0;
          }
          break;
        case 31:
          if (commandTime == 0) {
            entry[4] = 1;
          } else if (commandTime < 3) {
            entry[4] = 2;
          } else {
            entry[4] = 1;
          }
          break;
        case 32:
          entry[3] = ArrayUtil.directionalSprite(18, this.direction);
          entry[4] = 3;
          if (this.attackVariant == 0) {
            if (commandTime < 15) {
              entry[4] = 1;
            } else if (commandTime < 60) {
              entry[4] = 0;
            } else if (commandTime < 75) {
              entry[4] = 2;
            }
          } else if (commandTime < 10) {
            entry[4] = 1;
          } else if (commandTime < 40) {
            entry[4] = 0;
          } else if (commandTime < 50) {
            entry[4] = 2;
          }
          break;
        case 33:
          entry[3] = ArrayUtil.directionalSprite(18, this.direction);
          entry[4] = 3;
          if (this.skillLevel == 0) {
            if (commandTime < 8) {
              entry[4] = 1;
            } else if (commandTime < 32) {
              entry[4] = 0;
            } else if (commandTime < 40) {
              entry[4] = 2;
            }
          } else if (this.skillLevel == 1) {
            if (commandTime < 10) {
              entry[4] = 1;
            } else if (commandTime < 40) {
              entry[4] = 0;
            } else if (commandTime < 50) {
              entry[4] = 2;
            }
          } else if (this.skillLevel == 2) {
            if (commandTime < 12) {
              entry[4] = 1;
            } else if (commandTime < 48) {
              entry[4] = 0;
            } else if (commandTime < 60) {
              entry[4] = 2;
            }
          }
          break;
        case 34:
          entry[3] = ArrayUtil.directionalSprite(22, this.direction);
          if (this.skillLevel == 0) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 12) {
              entry[4] = 2;
            } else if (commandTime < 21) {
              entry[4] = 4;
            } else if (commandTime < 30) {
              entry[4] = 5;
            } else if (commandTime < 39) {
              entry[4] = 4;
            } else if (commandTime < 48) {
              entry[4] = 5;
            } else if (commandTime < 57) {
              entry[4] = 4;
            } else if (commandTime < 66) {
              entry[4] = 5;
            } else if (commandTime < 75) {
              entry[4] = 4;
            } else if (commandTime < 84) {
              entry[4] = 5;
            }
          } else if (this.skillLevel == 1) {
            if (commandTime < 8) {
              entry[4] = 0;
            } else if (commandTime < 16) {
              entry[4] = 2;
            } else if (commandTime < 28) {
              entry[4] = 4;
            } else if (commandTime < 40) {
              entry[4] = 5;
            } else if (commandTime < 52) {
              entry[4] = 4;
            } else if (commandTime < 64) {
              entry[4] = 5;
            } else if (commandTime < 76) {
              entry[4] = 4;
            } else if (commandTime < 88) {
              entry[4] = 5;
            } else if (commandTime < 100) {
              entry[4] = 4;
            } else if (commandTime < 112) {
              entry[4] = 5;
            } else if (commandTime < 124) {
              entry[4] = 4;
            } else if (commandTime < 136) {
              entry[4] = 5;
            }
          } else if (this.skillLevel == 2) {
            if (commandTime < 10) {
              entry[4] = 0;
            } else if (commandTime < 20) {
              entry[4] = 2;
            } else if (commandTime < 35) {
              entry[4] = 4;
            } else if (commandTime < 50) {
              entry[4] = 5;
            } else if (commandTime < 65) {
              entry[4] = 4;
            } else if (commandTime < 80) {
              entry[4] = 5;
            } else if (commandTime < 95) {
              entry[4] = 4;
            } else if (commandTime < 110) {
              entry[4] = 5;
            } else if (commandTime < 125) {
              entry[4] = 4;
            } else if (commandTime < 140) {
              entry[4] = 5;
            } else if (commandTime < 155) {
              entry[4] = 4;
            } else if (commandTime < 170) {
              entry[4] = 5;
            }
          }
          break;
        case 35:
          entry[3] = ArrayUtil.directionalSprite(26, this.direction);
          entry[4] = 0;
          if (this.skillLevel == 0) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 15) {
              entry[4] = 0;
            } else if (commandTime < 19) {
              entry[4] = 1;
            } else if (commandTime < 23) {
              entry[4] = 2;
            } else if (commandTime < 32) {
              entry[4] = 0;
            } else if (commandTime < 36) {
              entry[4] = 1;
            } else if (commandTime < 40) {
              entry[4] = 2;
            } else if (commandTime < 49) {
              entry[4] = 0;
            } else if (commandTime < 53) {
              entry[4] = 1;
            } else if (commandTime < 57) {
              entry[4] = 2;
            } else if (commandTime < 66) {
              entry[4] = 0;
            } else if (commandTime < 70) {
              entry[4] = 1;
            } else if (commandTime < 74) {
              entry[4] = 2;
            } else if (commandTime < 83) {
              entry[4] = 0;
            } else if (commandTime < 87) {
              entry[4] = 1;
            } else if (commandTime < 91) {
              entry[4] = 2;
            } else if (commandTime < 100) {
              entry[4] = 0;
            } else if (commandTime < 104) {
              entry[4] = 1;
            } else if (commandTime < 108) {
              entry[4] = 2;
            }
          } else if (this.skillLevel == 1) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 18) {
              entry[4] = 0;
            } else if (commandTime < 24) {
              entry[4] = 1;
            } else if (commandTime < 30) {
              entry[4] = 2;
            } else if (commandTime < 42) {
              entry[4] = 0;
            } else if (commandTime < 48) {
              entry[4] = 1;
            } else if (commandTime < 54) {
              entry[4] = 2;
            } else if (commandTime < 66) {
              entry[4] = 0;
            } else if (commandTime < 72) {
              entry[4] = 1;
            } else if (commandTime < 78) {
              entry[4] = 2;
            } else if (commandTime < 90) {
              entry[4] = 0;
            } else if (commandTime < 96) {
              entry[4] = 1;
            } else if (commandTime < 102) {
              entry[4] = 2;
            } else if (commandTime < 114) {
              entry[4] = 0;
            } else if (commandTime < 120) {
              entry[4] = 1;
            } else if (commandTime < 126) {
              entry[4] = 2;
            } else if (commandTime < 138) {
              entry[4] = 0;
            } else if (commandTime < 144) {
              entry[4] = 1;
            } else if (commandTime < 150) {
              entry[4] = 2;
            }
          } else if (this.skillLevel == 2) {
            if (commandTime < 6) {
              entry[4] = 0;
            } else if (commandTime < 22) {
              entry[4] = 0;
            } else if (commandTime < 30) {
              entry[4] = 1;
            } else if (commandTime < 38) {
              entry[4] = 2;
            } else if (commandTime < 54) {
              entry[4] = 0;
            } else if (commandTime < 62) {
              entry[4] = 1;
            } else if (commandTime < 70) {
              entry[4] = 2;
            } else if (commandTime < 86) {
              entry[4] = 0;
            } else if (commandTime < 94) {
              entry[4] = 1;
            } else if (commandTime < 102) {
              entry[4] = 2;
            } else if (commandTime < 118) {
              entry[4] = 0;
            } else if (commandTime < 126) {
              entry[4] = 1;
            } else if (commandTime < 134) {
              entry[4] = 2;
            } else if (commandTime < 150) {
              entry[4] = 0;
            } else if (commandTime < 158) {
              entry[4] = 1;
            } else if (commandTime < 166) {
              entry[4] = 2;
            } else if (commandTime < 182) {
              entry[4] = 0;
            } else if (commandTime < 190) {
              entry[4] = 1;
            } else if (commandTime < 198) {
              entry[4] = 2;
            }
          }
          break;
        case 36: {
          int charge = this.chargeTime;
          // Team state flag 4 selects base sprite 54 instead of 50.
          entry[3] = ArrayUtil.directionalSprite(game.teamStates[this.team.index].hasFlag(4) ? 54 : 50, this.direction);
          entry[4] = 0;
          // Phases of the charge: below chargeTime/2 frame 0, below chargeTime frame 1, then
          // frames 2 and 3 alternate every half charge. With chargeTime 20 and commandTime 35,
          // (35-20)%20 = 15 is at least 10, so frame 3. chargeTime must be positive once
          // commandTime reaches it, because a zero divisor in the modulo throws
          // ArithmeticException.
          if (commandTime > 0) {
            if (commandTime < charge / 2) {
              entry[4] = 0;
              // A break inside the if leaves the whole switch, so the early phases never add the
              // effect row below.
              break;
            }

            if (commandTime < charge / 1) {
              entry[4] = 1;
              break;
            }

            entry[4] = 2;
            if ((commandTime - charge) % charge >= charge / 2) {
              entry[4] = 3;
            }

            // This block dereferences this.vehicle and, for the type check, this.carrier without
            // null checks, so both must be set whenever an entity is attached during command 36.
            if (this.attachedEntity != null) {
              int[] effect = addPathRow();
              int dir = this.vehicle.getLayers();
              effect[0] = 9;
              effect[2] = entry[2];
              effect[5] = entry[5];
              effect[6] = entry[6];
              effect[5] += ArrayUtil.directionOffsets[dir][0] * 5 * 2;
              effect[6] += ArrayUtil.directionOffsets[dir][1] * 5 * 1 - 10;
              if (this.carrier.type.id == 17) {
                // On a carrier of type 17 the effect sits on the carrier's frame offset, replacing
                // the direction-based position.
                int[] offsets = this.carrier.type.getSpriteSet().frameOffsets(this.carrier.facing, 0);
                effect[5] = this.carrier.tile.x + offsets[6] + originX;
                int carrierY = this.carrier.tile.y;
                effect[6] = offsets[7] + carrierY + originY;
              }

              // Layers 1 and 2 draw the effect 400 in front of the unit. Any other layer draws it
              // 100 behind.
              if (dir == 1) {
                effect[2] += 400;
              } else if (dir == 2) {
                effect[2] += 400;
              } else {
                effect[2] -= 100;
              }
            }
          }
          break;
        }
        case 37:
          if (commandTime == -1) {
            entry[3] = ArrayUtil.directionalSprite(6, this.direction);
            entry[4] = 0;
          } else {
            // The frame-0 hold lasts 2 ticks, or 6 on a carrier of type 17.
            int holdFrames = 2;
            if (this.carrier != null && this.carrier.type.id == 17) {
              holdFrames = 6;
            }

            entry[3] = ArrayUtil.directionalSprite(30, this.direction);
            entry[4] = 1;
            // While holding, the unit sorts 2000 depth units behind its ground position.
            entry[2] += 2000;
            if (commandTime < 0) {
              entry[4] = 1;
            } else if (commandTime < holdFrames + 0) {
              entry[4] = 0;
            }
          }
          break;
        case 38:
          entry[3] = ArrayUtil.directionalSprite(58, this.direction);
          entry[4] = 0;
          if (commandTime < 4) {
            entry[4] = 0;
          } else if (commandTime < 8) {
            entry[4] = 1;
          } else {
            entry[3] = ArrayUtil.directionalSprite(6, this.direction);
            entry[4] = 0;
          }

          if (commandTime < 4) {
            // The facing 0..3 is taken as the sprite id minus 58, so it counts only while the
            // base-58 sprite is still set. After tick 4 sprite 6 is chosen, and the effect row is
            // skipped anyway.
            int facing = entry[3] - 58;
            int[] effect = addPathRow();
            effect[0] = 9;
            effect[2] = entry[2];
            effect[5] = entry[5];
            effect[6] = entry[6];
            if (facing == 0) {
              effect[5] += 11;
              effect[6] -= 16;
              effect[2] -= 10;
            } else if (facing == 1) {
              effect[5] -= 9;
              effect[6] -= 13;
              effect[2] += 10;
            } else if (facing == 2) {
              effect[5] -= 11;
              effect[6] -= 13;
              effect[2] += 10;
            } else if (facing == 3) {
              effect[5] += 10;
              effect[6] -= 16;
              effect[2] -= 10;
            }
          }
          break;
        case 39:
          if (this.unitKind == 0) {
            entry[4] = 0;
            if (commandTime >= 5) {
              if (commandTime < 15) {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              } else if (commandTime >= 20) {
                if (commandTime < 30) {
                  entry[3] = ArrayUtil.directionalSprite(15, this.direction);
                } else if (commandTime >= 35 && commandTime < 47) {
                  entry[3] = ArrayUtil.directionalSprite(35, this.direction);
                }
              }
            }
          } else {
            entry[4] = 0;
            if (commandTime >= 10) {
              if (commandTime < 30) {
                entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                // Frames 0 and 1 alternate every 4 ticks.
                entry[4] = commandTime / 4 % 2;
              } else if (commandTime >= 51 && commandTime < 61) {
                entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                entry[4] = 1;
              }
            }
          }
          break;
        case 40:
          if (this.unitKind == 0) {
            // baseSprite keeps the sprite chosen earlier, so the 8..27 style windows fall back to
            // it between the base-15 and base-38 poses. command[2] selects one of three timings.
            int baseSprite = entry[3];
            entry[3] = ArrayUtil.directionalSprite(38, this.direction);
            entry[4] = 0;
            if (command[2] == 0) {
              if (commandTime < 8) {
                entry[3] = baseSprite;
              } else if (commandTime < 18) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 27) {
                entry[3] = baseSprite;
              } else if (commandTime < 30) {
                entry[4] = 0;
              } else if (commandTime < 33) {
                entry[4] = 1;
              } else if (commandTime < 36) {
                entry[4] = 0;
              } else if (commandTime < 39) {
                entry[4] = 1;
              } else if (commandTime < 42) {
                entry[4] = 0;
              } else if (commandTime < 45) {
                entry[4] = 1;
              } else if (commandTime < 48) {
                entry[4] = 0;
              } else if (commandTime < 51) {
                entry[4] = 1;
              } else if (commandTime < 60) {
                entry[3] = baseSprite;
              } else if (commandTime < 70) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 75) {
                entry[3] = baseSprite;
              } else {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              }
            } else if (command[2] == 1) {
              if (commandTime < 8) {
                entry[3] = baseSprite;
              } else if (commandTime < 18) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 27) {
                entry[3] = baseSprite;
              } else if (commandTime < 29) {
                entry[4] = 0;
              } else if (commandTime < 31) {
                entry[4] = 1;
              } else if (commandTime < 33) {
                entry[4] = 0;
              } else if (commandTime < 35) {
                entry[4] = 1;
              } else if (commandTime < 37) {
                entry[4] = 0;
              } else if (commandTime < 39) {
                entry[4] = 1;
              } else if (commandTime < 45) {
                entry[3] = baseSprite;
              } else if (commandTime < 55) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 60) {
                entry[3] = baseSprite;
              } else {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              }
            } else if (command[2] == 2) {
              if (commandTime < 5) {
                entry[3] = baseSprite;
              } else if (commandTime < 7) {
                entry[4] = 0;
              } else if (commandTime < 9) {
                entry[4] = 1;
              } else if (commandTime < 11) {
                entry[4] = 0;
              } else if (commandTime < 13) {
                entry[4] = 1;
              } else if (commandTime < 20) {
                entry[3] = baseSprite;
              } else if (commandTime < 30) {
                entry[3] = ArrayUtil.directionalSprite(15, this.direction);
              } else if (commandTime < 35) {
                entry[3] = baseSprite;
              } else {
                entry[3] = ArrayUtil.directionalSprite(35, this.direction);
              }
            }
          } else {
            entry[4] = 0;
            if (command[2] == 0) {
              if (commandTime >= 5) {
                if (commandTime < 15) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                } else if (commandTime >= 58 && commandTime < 68) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                }
              }
            } else if (command[2] == 1) {
              if (commandTime >= 5) {
                if (commandTime < 15) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                } else if (commandTime >= 43 && commandTime < 53) {
                  entry[3] = ArrayUtil.directionalSprite(17, this.direction);
                }
              }
            } else if (command[2] == 2 && commandTime >= 19 && commandTime < 29) {
              entry[3] = ArrayUtil.directionalSprite(17, this.direction);
            }
          }
          break;
        case 46:
          entry[3] = ArrayUtil.directionalSprite(74, this.direction);
          entry[4] = game.frameFor(entry[3], commandTime);
          break;
        case 49:
          entry[3] = ArrayUtil.directionalSprite(78, this.direction);
          entry[4] = 0;
          if (commandTime < 16) {
            entry[4] = 4;
          }
          break;
        default:
          break;
      }
    }

    // Wraps the chosen frame into the sprite set's frame count, so long timers loop instead of
    // indexing past the set. The set must have at least one frame, or the modulo throws.
    entry[4] %= game.spriteSets.sets[entry[3]].frameCount();
    // Sprite 8 gets a second row copied from this one, with the same sprite and a depth 2 units
    // behind. It is copied after the frame wrap, so both rows share frame and position.
    if (8 <= entry[3] && entry[3] <= 8) {
      int[] copy = addPathRow();
      System.arraycopy(entry, 0, copy, 0, entry.length);
      copy[2] = entry[2] + 2;
      copy[3] = entry[3] - 8 + 8;
    }

    // The anchor is measured on the slot variant of the sprite, and only the first part whose kind
    // is 0 or 1 counts. If no part qualifies, anchorX and anchorY keep the values from the
    // previous call.
    int spriteId = ArrayUtil.variantSprite(person.slots, entry[3]);
    int[][] parts = game.spriteSets.sets[spriteId].frameParts(entry[4]);

    for (int index = 0; index < parts.length; ++index) {
      int[] part = parts[index];
      int partKind = part[1];
      if (partKind == 0 || partKind == 1) {
        // The anchor is the part's centre with the origin removed, so it does not move with the
        // screen origin. entry[5]-originX 100, part[6] -8 and width 16 give anchorX 100.
        this.anchorX = entry[5] - originX + part[6] + part[4] / 2;
        this.anchorY = entry[6] - originY + part[7] + part[5] / 2 - 6;
        // Slot variants 1 and 2 lower the anchor by 4 and 2 pixels.
        if (person.slots == 1) {
          this.anchorY += 4;
        }

        if (person.slots == 2) {
          this.anchorY += 2;
        }
        break;
      }
    }

    // The overlay row is added only for attached-entity states other than 0, 4 and 5. State 1
    // shifts by direction and frame, state 3 by vehicle layer, and any other state by the
    // direction offsets.
    if (this.attachedEntity != null && this.attachedEntity.state != 0 && this.attachedEntity.state != 5 && this.attachedEntity.state != 4) {
      int[] overlay = addPathRow();
      overlay[0] = 9;
      overlay[2] = entry[2] - 100;
      int shiftX = 0;
      int shiftY = 0;
      if (this.attachedEntity.state == 1) {
        if (this.direction == 0) {
          if (entry[4] == 1) {
            shiftX = 14;
            shiftY = -13;
          } else if (entry[4] == 2) {
            shiftX = 14;
            shiftY = -17;
          }
        } else if (this.direction == 3) {
          if (entry[4] == 1) {
            shiftX = -14;
            shiftY = -13;
          } else if (entry[4] == 2) {
            shiftX = -14;
            shiftY = -17;
          }
        } else if (this.direction == 2) {
          if (entry[4] == 1) {
            shiftX = -11;
            shiftY = -8;
          } else if (entry[4] == 2) {
            shiftX = -14;
            shiftY = -5;
          }
        } else if (this.direction == 1) {
          if (entry[4] == 1) {
            shiftX = 12;
            shiftY = -8;
          } else if (entry[4] == 2) {
            shiftX = 15;
            shiftY = -4;
          }
        }

        overlay[5] = shiftX + entry[5];
        overlay[6] = entry[6] + shiftY;
        // On frame 2 the overlay depth is rebuilt from the vehicle tile's depth, not from the unit
        // entry.
        if (entry[4] == 2) {
          int[] offsets = game.vehicleSprites.sets[0].partOffsets(this.vehicle.facing, 0);
          overlay[2] = shiftY + groundY + (this.vehicle.tile.depthAt(offsets[7]) + 100) - this.vehicle.tile.y;
        }
      } else if (this.attachedEntity.state == 3) {
        int dir = this.vehicle.getLayers();
        overlay[2] = entry[2];
        overlay[5] = entry[5];
        overlay[6] = entry[6];
        if (dir == 1) {
          overlay[5] += 3;
          overlay[6] -= 10;
          overlay[2] += 10;
        } else if (dir == 2) {
          overlay[5] -= 15;
          overlay[6] -= 11;
          overlay[2] += 10;
        } else if (dir == 0) {
          overlay[5] += 12;
          overlay[6] -= 17;
          overlay[2] -= 10;
        } else if (dir == 3) {
          overlay[5] -= 10;
          overlay[6] -= 22;
          overlay[2] -= 10;
        }
      } else {
        int step = 4;
        if (this.direction == 2 || this.direction == 1) {
          step = 2;
        }

        // X gets twice the vertical scale: step 4 moves 8 pixels per horizontal offset unit and 4
        // per vertical unit. Directions 1 and 2 use step 2.
        int moveX = ArrayUtil.directionOffsets[this.direction][0] * step * 2;
        int moveY = step * ArrayUtil.directionOffsets[this.direction][1] * 1;
        overlay[5] = moveX + entry[5];
        // The Y position here uses baseY, so the defense and elevation lift applied to the unit
        // row are left out of this overlay.
        overlay[6] = moveY + (baseY + originY) - 10;
      }
    }
  }
}
