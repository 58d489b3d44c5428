package game.unit;

import app.data.Building;
import app.data.Person;
import core.GameMain;
import java.lang.reflect.Array;

import ralrarex.android.ui.UiManager;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ObjectList;

public final class BattleUnit
{
  private static GameMain game;
  private static UiManager ui;
  private static int[] gainRates = { 70, 75, 80, 90, 94, 98, 100 };
  private static final int[] levelThresholds;
  private static int[][] laneEntryCache;
  public int bubbleId;
  public ObjectList commands;
  public int animFrame;
  public int animWait;
  public int animType;
  public int animStep;
  public int animLoop;
  public int drawX;
  public int drawY;
  public int drawLayer;
  public int headX;
  public int headY;
  public ObjectList effects;
  public Mover laneMover;
  public Order activeOrder;
  public Order lastOrder;
  public int bonusGain;
  public int bonusShown;
  public int bonusBefore;
  public int id;
  private int stayTime;
  private int stamina;
  private int visitCount;
  private int walkTime;
  private int waitCount;
  private boolean critical;
  private boolean[] visitedTypes;
  private int mood;
  public int bonusMax;
  public int expGain;
  public int expShown;
  public int expBefore;
  public int expMax;
  public int gainTimer;
  public ObjectList orderStates;
  private int targetIndex;
  private int insertPos;
  public int personIndex;
  public int entryType;
  public float posX;
  public float posY;
  public int phase;
  public int moveSpeed;
  public int flags;
  public int money;
  public int destIndex;
  public int exitTarget;
  public int favoriteType;
  public int cellX;
  public int cellY;
  public Facility currentFacility;
  public Facility targetFacility;
  public Facility usingFacility;
  public Facility lastFacility;
  public int actionMode;
  public int useStage;
  public int routeState;
  public int waitFrames;
  public int balloonId;
  public int balloonTime;
  private int trailHead = 0;
  private int trailLength = 0;
  private float[][] trailPoints = null;
  public int[][] pathCells;
  private int[][] candidates;

  private void finishVisit(boolean release)
  {
    flags = BitUtil.clearFlag(flags, 2);
    if (release) {
      clearRoute();
    }
    if (routeState == 3 && targetFacility == null) {
      changeState(0);
    }
    // step out of the facility at its entrance
    if (actionMode == 0 && routeState != 1 && routeState != 3 && this.currentFacility != null) {
      Facility facility = this.currentFacility;
      int[] entrance = facility.getEntrance(1, 0);
      Tile tile = facility.tile;
      changeState(0);
      stopMoving();
      int dir = facility.getDirection();
      // Directions 1 and 3 place the unit mirrored.
      boolean flipped = dir == 1 || dir == 3;
      placeAt(tile.px + entrance[2], tile.py + entrance[3], 0, flipped);
      setDirection(entrance[0]);
      if (entrance[4] == 3) {
        queueTurn(1);
      } else if (entrance[4] == 0) {
        queueTurn(2);
      }
    }
    int setting = game.save.values[26];
    if (actionMode == 0 && (setting == 2 || setting == 3)) {
      // A roll of 2 shows no emote.
      int roll = GameMain.random(3);
      if (roll == 0) {
        showEmote(40, 20);
      } else if (roll == 1) {
        showEmote(9, 20);
      }
      setAnimation(5);
    } else {
      setAnimation(5);
    }
    updateFacing();
    queueAnimation(1);
    updateMove();
    // A new plan is chosen only when no facility is current or targeted.
    if (this.currentFacility == null && targetFacility == null) {
      decideNext();
    }
  }

  // use: [1] tick, [2] end tick, [3] pay tick, [4] effect tick, [5] variant; returns true once finished
  private boolean updateUse(int[] use)
  {
    use[1]++;
    int payTime = use[3];
    int effectTime = use[4];
    // At stage 2 the effect tick takes a separate critical roll. Setting effectTime to -1 skips
    // the normal rollCritical and applyEffect for this tick.
    if (useStage == 2 && use[1] == effectTime) {
      int stage = GameMain.getStage();
      int stat = usingFacility.getStat(1);
      int need = stage * 10 + 10;
      // If stat reaches need, need grows by 10, and the chance is 50% when stat still reaches it,
      // otherwise 25%. While save value 60 is 0 the chance is 100%.
      if (game.save.values[59] >= 6 && need <= stat && game.getRating() < 66) {
        need += 10;
        int chance = need <= stat ? 50 : 25;
        int rate = game.save.values[60] == 0 ? 100 : chance;
        if (GameMain.random(100) < rate) {
          critical = true;
          showEmote(getCritEmote(usingFacility.building), 20);
          // A critical lengthens the use by 30 ticks.
          use[2] += 30;
        }
      }
      effectTime = -1;
    }
    if (payTime != -1 && use[1] == payTime) {
      payFee(usingFacility);
    }
    // rollCritical must run before applyEffect, because applyEffect reads the critical flag that
    // rollCritical resets.
    if (effectTime != -1 && use[1] == effectTime) {
      rollCritical(usingFacility);
    }
    if (effectTime != -1 && use[1] == effectTime) {
      applyEffect(usingFacility);
    }
    boolean finished;
    if (use[2] != -1 && use[1] > use[2]) {
      finished = true;
    } else {
      finished = false;
    }
    if (usingFacility.building.typeId == 65) {
      if (payTime != -1 && use[1] == payTime) {
        // Pays 25% of the person's money, never less than 1000.
        int amount = GameMain.max(getPerson().money * 25 / 100, 1000);
        money += amount;
        int baseY = headY - 6;
        int popupY = balloonId != -1 && this.balloonTime <= 0 || bubbleId != -1 ? baseY - 10 : baseY;
        int[] screen = game.map.toScreen((int) this.posX, (int) posY);
        game.showMoneyPopup(screen[0], screen[1], headX, popupY, amount);
      }
    } else {
      if (useStage == 2 && critical && game.map.facilities[13].size > 0) {
        if (use[1] == use[2] - 25) {
          showEmote(33, 20);
        }
        // When the use ends, the unit is sent to a type 13 facility picked by score, and useStage
        // drops back to 1. finished still returns true.
        if (finished) {
          int[] cell = game.map.toCell(this.posX, posY);
          PathNode[][] paths = game.map.buildPathMap(cell[0], cell[1]);
          Tile[] tiles = game.reachableTiles(GameMain.toFacilities(game.map.facilities[13]), paths, false);
          int[] scores = new int[tiles.length];
          for (int t = 0; t < tiles.length; t++) {
            Tile tile = tiles[t];
            PathNode node = game.nodeAt(paths, tile.col, tile.row, 0);
            scores[t] = game.countAround(tile.col, tile.row, 1, 2) * 2 + node.cost / 10;
          }
          int picked = GameMain.pickByScore(scores);
          if (picked != -1) {
            // Counting here makes the next stage 2 critical chance drop from 100% to the rolled
            // rate.
            game.save.values[60]++;
            if (!game.isEventDone(212)) {
              game.save.values[9] = personIndex;
              game.startEvent(212, usingFacility.building.name, null);
            }
            Tile chosen = tiles[picked];
            usingFacility = chosen.getFacility();
            useStage = 1;
            moveTo(2, chosen.col, chosen.row, 0, 200);
          }
        }
      }
      if (usingFacility.building.typeId == 64) {
        int tick = use[1];
        // Over these two ticks the unit shifts by 4 left and 2 up.
        if (tick == 45 || tick == 46) {
          this.posX -= 2.0F;
          posY -= 1.0F;
        }
      }
      // Balloons start only when the end tick is known and nothing is already shown above the
      // head.
      if (use[2] != -1 && balloonId == -1 && bubbleId == -1) {
        switch (usingFacility.building.typeId) {
          case 59:
            if (use[1] == use[2] - 5 && GameMain.random(8) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 61:
            if (use[1] == use[2] - 5 && GameMain.random(8) == 0) {
              int pick = GameMain.random(10);
              if (pick == 0) {
                showBalloon(13, 20, 15);
              }
              if (pick == 1) {
                showBalloon(36, 20, 15);
              }
            }
            break;
          case 64:
            if (use[1] == use[2] - 30) {
              if (use[5] == 0 && GameMain.random(3) == 0) {
                showEmote(32, 20);
                break;
              }
              if (use[5] == 1) {
                showEmote(19, 20);
              }
            }
            break;
          case 66:
            if (use[1] == use[2] - 5 && GameMain.random(8) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 69:
            if (use[1] == use[2] - 5 && GameMain.random(5) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 70:
            if (use[1] == use[2] - 5 && GameMain.random(8) == 0) {
              showBalloon(51, 20, 10);
            }
            break;
          case 71:
            if (use[1] == use[2] - 5) {
              int pick = GameMain.random(6);
              if (pick == 0) {
                showBalloon(13, 20, 15);
              }
              if (pick == 1) {
                showBalloon(36, 20, 15);
              }
            }
            break;
          default:
            break;
        }
      }
    }
    return finished;
  }

  private int applyEffect(Facility facility)
  {
    int gain;
    if (facility == null) {
      gain = 0;
    } else {
      Building building = facility.building;
      if (!building.isActive()) {
        gain = 0;
      } else if (!building.flags[1]) {
        gain = 0;
      } else {
        Person person = getPerson();
        int base = facility.getStat(1) * facility.getAppeal(person) / 100;
        int match = facility.getMatch(person);
        // Base is stat * appeal / 100, and match picks the rate, clamped to the last entry. For
        // example, stat 50, appeal 80 and match 2 give (80 + 0..19) * 40 / 100 = 32..39.
        gain = (gainRates[GameMain.min(match, gainRates.length - 1)] + GameMain.random(20)) * base / 100;
        if (building.effectType == 2) {
          applyRecovery(gain, this.critical);
        } else if (building.effectType == 1) {
          if (this.critical || isLuckyTime()) {
            // The gain is turned into tenths and rounded up at random with chance rest/10. For
            // example, 47 gives 4, which becomes 5 with a 70% chance.
            int rest = gain % 10;
            gain = GameMain.max(gain / 10, 1);
            if (GameMain.random(10) < rest) {
              gain++;
            }
            if (this.critical) {
              gain++;
            } else {
              gain += GameMain.random(2);
            }
            // every doubling of the cap halves the part above it
            int cap = GameMain.max(getPerson().level, 1) * 10;
            // For example, at level 2 the cap is 20 and a gain of 50 becomes 35, which is below
            // cap2 (40), so it stays 35.
            if (cap < gain) {
              gain = (gain - cap) / 2 + cap;
            }
            int cap2 = cap * 2;
            if (cap2 < gain) {
              gain = (gain - cap2) / 2 + cap2;
            }
            int cap4 = cap2 * 2;
            if (cap4 < gain) {
              gain = (gain - cap4) / 2 + cap4;
            }
            addMedals(gain);
          }
        } else if (building.effectType == 0) {
          boolean crit = this.critical;
          Person owner = getPerson();
          int threshold = levelThresholds[GameMain.min(owner.level, levelThresholds.length - 1)];
          int exp;
          if (gain < threshold) {
            exp = 0;
          } else {
            // One exp point per 10% of the threshold above it. For example, threshold 100 and gain
            // 250 give 150 / 10 = 15.
            exp = (gain - threshold) / GameMain.max(threshold * 10 / 100, 1);
          }
          if (exp > 15) {
            exp -= 15;
            exp = exp / 2 + 15;
          }
          int step = 20;
          // Each further step of 5 halves what lies above it. For example, 60 becomes 37 after the
          // cap at 15, then 28 at step 20, then 26 at step 25, and stops at step 30.
          for (; exp > step; exp = step + (exp - step) / 2, step += 5) {}
          if (exp < 0) {
            exp = 0;
          }
          if (crit) {
            exp = exp * 150 / 100 + (GameMain.random(3) + 1);
          }
          if (exp > 0) {
            Person target = getPerson();
            expGain = exp;
            expShown = 1;
            expBefore = target.exp;
            expMax = target.getExpMax();
            target.exp = GameMain.max(exp + target.exp, 0);
            if (target.exp >= target.getExpMax()) {
              target.exp = 0;
            }
          }
          gainTimer = 0;
          int maxUse;
          int minUse;
          if (building.getRank() >= 2) {
            maxUse = 60;
            minUse = 40;
          } else {
            maxUse = 30;
            minUse = 20;
          }
          // Integer division happens before the stamina scaling. For example, at rank below 2 on
          // the first visit with stamina 80, 30 * 80 / 100 = 24, but a stamina max of 100 caps it
          // at 20. On the second visit it is 15 * 80 / 100 = 12.
          int used = GameMain.min(maxUse / (visitCount + 1) * stamina / 100, minUse * getStaminaMax() / 100);
          stamina = GameMain.max(stamina - used, 0);
          visitCount++;
        }
      }
    }
    return gain;
  }

  private OrderState addOrderState(Order order)
  {
    OrderState state = new OrderState(this);
    state.order = order;
    state.progress = -1;
    state.result = -1;
    state.payload = order.payload;
    orderStates.add(state);
    return state;
  }

  // boost doubles the weight of type 28 facilities
  private Tile chooseFacility(boolean boost)
  {
    int[] cell = game.map.toCell(posX, posY);
    PathNode[][] paths = game.map.buildPathMap(cell[0], cell[1]);
    Person person = getPerson();
    int count = 0;
    for (int type = 0; type < visitedTypes.length; type++) {
      if (!visitedTypes[type]) {
        Building building = game.buildings[type];
        // A type is skipped if it was already visited, if the map has none of it, or if money does
        // not exceed its price. When ageGroup is not 0, types 66, 69, 71 and 64 are also excluded.
        if (game.map.facilities[building.typeId].size != 0 && money > building.getPrice(2)
            && (person.ageGroup == 0 || building.typeId != 66 && building.typeId != 69 && building.typeId != 71 && building.typeId != 64)) {
          Facility[] facilities = GameMain.toFacilities(game.map.facilities[building.typeId]);
          for (int n = 0; n < facilities.length; n++) {
            Facility facility = facilities[n];
            Tile tile = game.findAccessTile(paths, facility.tile.col, facility.tile.row);
            if (tile == null) {
              tile = facility.tile;
            }
            PathNode node = game.nodeAt(paths, tile.col, tile.row, 0);
            if (node != null) {
              // Rows hold col, row, distance, crowd and weight. The array grows by 10 rows and is
              // kept for later calls.
              if (this.candidates.length <= count) {
                int[] dims = {this.candidates.length + 10, 5};
                int[][] grown = (int[][]) Array.newInstance(int.class, dims);
                System.arraycopy(this.candidates, 0, grown, 0, this.candidates.length);
                this.candidates = grown;
              }
              int distance = node.cost / 10;
              int crowd = GameMain.max(game.countVisitors(tile.col, tile.row, 1) - building.capacity, 0);
              this.candidates[count][0] = tile.col;
              this.candidates[count][1] = tile.row;
              this.candidates[count][2] = distance;
              this.candidates[count][3] = crowd;
              count++;
            }
          }
        }
      }
    }
    if (count != 0) {
      int[][] list = this.candidates;
      // sort by distance
      for (int n = 0; n < count - 1; n++) {
        for (int m = count - 1; m > n; m--) {
          if (list[m - 1][2] > list[m][2]) {
            GameMain.swapRows(list, m - 1, m);
          }
        }
      }
      for (int n = 0; n < count; n++) {
        // Distances are grouped in thirds, so 0..2 count as 0.
        list[n][2] /= 3;
      }
      // keep only the ones about as near as the nearest
      int nearest = list[0][2];
      for (int n = 1; n < count; n++) {
        int diff = list[n][2] - nearest;
        // Since the list is sorted, the first row too far cuts the rest. A difference of 2 is kept
        // only within the first three rows.
        if (diff != 0 && diff != 1 && (diff != 2 || n >= 3)) {
          count = n;
          break;
        }
      }
      for (int n = 0; n < count; n++) {
        Tile tile = game.map.tiles[list[n][1]][list[n][0]];
        int crowd = list[n][3];
        Facility facility = tile.getFacility();
        // Stat 0 adds 5% per point. For example, stat 4 gives 120% of the interest.
        int weight = facility.getInterest(person) * (facility.getStat(0) * 5 + 100) / 100;
        if (crowd == 1) {
          weight = weight * 80 / 100;
        } else if (crowd >= 2) {
          weight = weight * 30 / 100;
        }
        if (facility.building.typeId == 64) {
          weight *= 2;
        }
        if (boost && facility.building.typeId == 28) {
          weight *= 2;
        }
        // A minimum of 1 keeps total positive, so random(total) has a valid range.
        list[n][4] = GameMain.max(weight, 1);
      }
      int total = 0;
      for (int n = 0; n < count; n++) {
        total += list[n][4];
      }
      // Weighted pick: the first row whose running sum exceeds the roll wins. For example, weights
      // 3 and 1 give row 0 for rolls 0..2 and row 1 for roll 3.
      int roll = GameMain.random(total);
      int sum = 0;
      int index = 0;
      while (true) {
        if (index < count) {
          sum += list[index][4];
          if (roll >= sum) {
            index++;
            continue;
          }
        } else {
          index = -1;
        }
        return index == -1 ? null : game.map.tiles[list[index][1]][list[index][0]];
      }
    }
    return null;
  }

  private void setup(int kind, int index)
  {
    resetState();
    // The unit takes the counter value, then the counter moves on to a value no current unit
    // holds. The modulo keeps it non-negative.
    id = game.save.values[13];
    int unique;
    do {
      game.save.values[13] = (game.save.values[13] + 1) % Integer.MAX_VALUE;
      unique = 1;
      for (int n = 0; n < game.units.size && unique != 0; n++) {
        if (((BattleUnit) game.units.items[n]).id == game.save.values[13]) {
          unique = 0;
        }
      }
    } while (unique == 0);
    Person person = game.persons[index];
    personIndex = index;
    entryType = kind;
    moveSpeed = 2;
    commands = new ObjectList();
    lastOrder = null;
    destIndex = -1;
    stayTime = 0;
    money = person.money;
    exitTarget = -1;
    mood = 0;
    favoriteType = game.persons[personIndex].preferences[0];
    setupLook();
    changeState(0);
    initTrail();
  }

  private void queueWalk(int col, int row, int wait)
  {
    pushCommand(new int[]{23, 0, wait, col, row});
  }

  private void queueStep(int[] cell)
  {
    pushCommand(new int[]{1, cell[0], cell[1], 0, -1});
  }

  // walks from the cell towards the map area and returns the facility of the first kind 18 tile
  private static Facility findEntranceFacility(int col, int row)
  {
    int dx = 1;
    int dy = 0;
    GameMap map = game.map;
    // A row within the area walks sideways towards it: right from the left side, left from the
    // right side. Rows above or below walk vertically.
    if (map.minY <= row && row <= map.maxY) {
      if (col >= map.minX) {
        if (map.maxX < col) {
          dx = -1;
        } else {
          dx = 0;
        }
      }
    } else if (row < map.minY) {
      dx = 0;
      dy = 1;
    } else if (map.maxY < row) {
      dx = 0;
      dy = -1;
    } else {
      dx = 0;
    }
    while (true) {
      col += dx;
      row += dy;
      if (!map.inBounds(col, row) || dx < 0 && col < map.minX || dx > 0 && col > map.maxX || dy < 0 && row < map.minY
          || dy > 0 && row > map.maxY) {
        return null;
      }
      Tile tile = map.tiles[row][col];
      // A layer 2 tile stops the search with no result.
      if (tile.getLayer() == 2) {
        break;
      }
      if (tile.getKind() == 18) {
        return tile.getFacility();
      }
    }
    return null;
  }

  private void queueReturn(int kind, int col, int row)
  {
    queueRoute(0, col, row, 0, -1);
  }

  private void queueLook(int[] cell)
  {
    pushCommand(new int[]{2, cell[0], cell[1], 0, 0});
  }

  private boolean rollCritical(Facility facility)
  {
    Person person = getPerson();
    Building building = facility.building;
    critical = false;
    int match = facility.getMatch(person);
    int[] rates = {0, 5, 14, 20, 24, 28, 32};
    int rate = rates[GameMain.min(match, rates.length - 1)];
    // Each luck penalty point removes 10% of the rate. For example, rate 20 with penalty 3 gives
    // 14.
    int chance = rate > 0 ? GameMain.max(rate - GameMain.getLuckPenalty() * 10 * rate / 100, 0) : rate;
    if (GameMain.random(100) < chance) {
      showEmote(getCritEmote(building), 20);
      critical = true;
    }
    return critical;
  }

  private void queueWait(int kind, int frames)
  {
    pushCommand(new int[]{9, kind, frames, 0});
  }

  private void showBalloon(int balloon, int mode, int duration)
  {
    setBalloon(balloon, mode, false);
    this.balloonTime = duration;
  }

  // appends, or inserts at insertPos when one is set
  private void pushCommand(int[] command)
  {
    if (insertPos == -1) {
      commands.add(command);
    } else {
      // insertPos advances so that several pushes keep their order at the insertion point.
      commands.insert(command, insertPos);
      insertPos++;
    }
  }

  private static boolean hasLaneSpace(int lane, int start, int pos)
  {
    int reach = pos + 5;
    // The cache only grows and is overwritten on each call.
    if (laneEntryCache.length < game.traffic.reservations.size) {
      laneEntryCache = new int[game.traffic.reservations.size][];
    }
    int entryCount = game.traffic.reservations.size;
    int[][] entries = laneEntryCache;
    for (int n = 0; n < entryCount; n++) {
      entries[n] = (int[]) game.traffic.reservations.items[n];
    }
    LaneSegment[] segments = game.map.lanes[lane];
    int blocked = 0;
    int space = 0;
    // The walk goes once round the circular lane and ends back on the start segment. Each mover
    // takes 5 length units.
    for (int step = 0; step <= segments.length; step++) {
      int index = (start + step) % segments.length;
      LaneSegment segment = segments[index];
      if (step == 0) {
        // On the start segment, only the length past pos + 5 counts, and only movers ahead of pos
        // block.
        space += segment.getLength() - reach;
        for (int m = 0; m < segment.movers.size; m++) {
          if (pos < ((Mover) segment.movers.items[m]).position) {
            blocked += 5;
          }
        }
      } else {
        if (step != segments.length) {
          int m = 0;
          int[] entry;
          while (true) {
            if (m >= entryCount) {
              entry = null;
              break;
            }
            // Reservation entries are lane, segment index and position. The first reserved segment
            // adds space only up to the reserved position and ends the walk.
            if (entries[m][0] == lane && entries[m][1] == index) {
              entry = entries[m];
              break;
            }
            m++;
          }
          if (entry == null) {
            space += segment.getLength();
            blocked = segment.movers.size * 5 + blocked;
            continue;
          }
          space += entry[2] + 5;
          for (int w = 0; w < segment.movers.size; w++) {
            blocked = ((Mover) segment.movers.items[w]).position <= entry[2] ? blocked + 5 : blocked;
          }
          break;
        }
        // Back on the start segment, the part up to pos + 5 counts, and movers at or behind pos
        // block.
        space += reach;
        for (int m = 0; m < segment.movers.size; m++) {
          if (((Mover) segment.movers.items[m]).position <= pos) {
            blocked += 5;
          }
        }
      }
    }
    return space - blocked >= 5;
  }

  private static int[] pair(int first, int second)
  {
    int[] result = obtainPair();
    result[0] = first;
    result[1] = second;
    return result;
  }

  private void queueAnimation(int animation)
  {
    pushCommand(new int[]{5, animation, 1});
  }

  private void earnMoney(int amount, int kind)
  {
    game.earn(amount, kind);
    int popupY = headY - 6;
    // The popup rises 10 above a balloon or bubble, or 3 above a gain display.
    if (balloonId != -1 && balloonTime <= 0 || bubbleId != -1) {
      popupY -= 10;
    } else if (bonusShown > 0 || expShown > 0) {
      popupY -= 3;
    }
    int[] screen = game.map.toScreen((int) posX, (int) posY);
    game.showMoneyPopup(screen[0], screen[1], headX, popupY, amount);
  }

  private void queueTurn(int dir)
  {
    pushCommand(new int[]{4, dir, 0});
  }

  private void queueDelay(int frames)
  {
    pushCommand(new int[]{40, 0, frames});
  }

  private void queueSound(int sound)
  {
    pushCommand(new int[]{28, sound});
  }

  private void addBonus(int amount)
  {
    Person person = getPerson();
    bonusGain = amount;
    bonusShown = 1;
    bonusBefore = person.bonus;
    bonusMax = person.getBonusMax();
    person.bonus = GameMain.max(person.bonus + amount, 0);
    // Reaching the maximum resets bonus to 0.
    if (person.bonus >= person.getBonusMax()) {
      person.bonus = 0;
    }
  }

  private void addMedals(int amount)
  {
    if (amount > 0) {
      // The medal count is kept within 0..999.
      game.save.values[45] = GameMain.clamp(game.save.values[45] + amount, 0, 999);
      int baseY = headY - 6;
      int popupY = balloonId != -1 && balloonTime <= 0 || bubbleId != -1 ? baseY - 20 : baseY;
      int[] screen = game.map.toScreen((int) posX, (int) posY);
      game.showMedalPopup(screen[0], screen[1], headX, popupY, amount);
      if (!game.hasSeenHint(2)) {
        game.showHint(2);
      }
    }
  }

  private void resetState()
  {
    // The static game and ui references are refreshed each time a unit is set up.
    game = GameMain.getInstance();
    ui = UiManager.getInstance();
    targetIndex = -1;
    balloonId = -1;
    bubbleId = -1;
    insertPos = -1;
    effects = new ObjectList();
    activeOrder = null;
    orderStates = new ObjectList();
    stayTime = 0;
    expBefore = 0;
    walkTime = 0;
    waitCount = 0;
    visitedTypes = new boolean[game.buildings.length];
  }

  private void initTrail()
  {
    int[] dims = {4, 2};
    trailPoints = (float[][]) Array.newInstance(float.class, dims);
    trailHead = 0;
    trailLength = 0;
    updateTrail();
  }
}
