package app.cooking;

import game.unit.BattleUnit;
import game.unit.Entity;
import game.unit.Grid;
import world.Tile;

import util.ArrayUtil;

import ralrarex.android.anim.tween.Tween;
import ralrarex.android.geom.Rects;
import ralrarex.android.input.InputEvent;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.ImageLoader;
import ralrarex.android.ui.UrlOpener;
import ralrarex.android.util.Flags;
import ralrarex.android.util.IntQueue;

public final class BoardScreen extends GameForm {
  private static final int FADE_START = 0;
  private static final int FADE_DONE = -1;
  private static final int FADE_FINISH = 20;
  private static final int TOUCH_TIMEOUT = 40;
  private static final int MOVE_DELAY = 2000;

  private static final float DRAG_THRESHOLD = 25;

  private int selectedIndex4;
  private int facing;
  private boolean[][] walkable;
  private int[][] costGrid;
  private int moveCount;
  private boolean[][] visited;
  private int barWidth;
  private int blockWidth;
  private int markedX;
  private int markedY;
  private int targetX;
  private int pendingCount;
  private int blockHeight;
  private int cleanCount;
  private int pathStep;
  private int scrollX;
  private int selectState;
  private int flashTimer;
  private int scrollSpeed;
  private int scrollY;
  private int bestDistY;
  private int bestDistX;
  private int dirtyCount;
  private int selectTimer;
  private BattleUnit currentPath;
  private Tile anchorSprite;
  private int enterFrame;
  private int cursorX2;
  private int angerLevel;
  private boolean fadeActive;
  private int updatePhase;
  private int debugStep;
  private CookingScreen menuDialog;
  private int fadeValue;
  private int dayCount;
  private int pendingIndex;
  private boolean dragState;
  private boolean hintActive;
  private boolean dirty;
  private int openHour;
  private int closeHour;
  private boolean isNight;
  private int hintTimer;
  private boolean isTutorial;
  private boolean followMode;
  private boolean dayChanged;

  /**
   * Current state of this screen.
   */
  public int mode;

  public BattleUnit activeUnit2;
  public Entity currentSeat;
  public boolean actionActive;
  public int backgroundHandle;
  public int clockHour;
  public int cleanTotal;
  public int clockTick;
  public long elapsedMillis2;
  public int frameCount;
  public int dayLevel;
  private int cycleCounter = 0;
  private Tween moveTween;
  private Tween dragPoint;
  private IntQueue moveQueue;

  @Override
  public final boolean handleEvent(InputEvent event) {
    if (event.source.type != 17) {
      return true;
    }

    int action = event.action;
    // Screen to world: scaled by 100 / dayLevel, so dayLevel must not be zero. With dayLevel 200
    // and scrollX 0, a touch at x 50 maps to 25; y first drops the 24-pixel top offset that
    // getScrollY adds back.
    int x = this.scrollX + (event.x * 100) / this.dayLevel;
    int y = this.scrollY + ((event.y - 24) * 100) / this.dayLevel;

    float dx = (event.dx * 100) / this.dayLevel;
    float dy = (event.dy * 100) / this.dayLevel;
    switch (action) {
      case 8: {
        // Ignore small movements right after the press.
        if (this.isNight && (Math.abs(this.openHour - event.x) < 4)
            && (Math.abs(this.closeHour - event.y) < 4)) {
          break;
        }
        // Once a move leaves the 4-pixel box around the press, the check stays off until the next
        // press.
        this.isNight = false;
        if (this.dragState) {
          if (this.followMode) {
            this.centerPanelAt(this.scrollX + (this.getPercentA() / 2), this.scrollY + (this.getPercentB() / 2));
            this.followMode = false;
          }
          // Squared distances avoid a square root: a move longer than 25, i.e. dx*dx + dy*dy above
          // 625, sets isTutorial, which makes the next load() run only one frame.
          if (((dx * dx) + (dy * dy)) > DRAG_THRESHOLD * DRAG_THRESHOLD) {
            this.isTutorial = true;
          }
          this.dirtyCount = 0;
          if ((this.mode != 1) && (this.mode != 2) && (this.mode != 3) && (this.mode != 4)) {
            this.setPanelPosition(this.scrollX - (int) dx, this.scrollY - (int) dy);
          } else {
            this.centerPanelAt(Game.registers.values[5] - (int) dx,
                Game.registers.values[6] - (int) dy);
          }
        }

        if (this.hintActive) {
          Game.registers.values[5] = x;
          Game.registers.values[6] = y;
          this.followMode = true;
        }
        // In modes 1 to 4 every move resets dirtyCount to TOUCH_TIMEOUT. Other modes leave it at
        // 0.
        if ((this.mode == 1) || (this.mode == 2) || (this.mode == 3) || (this.mode == 4)) {
          this.dirtyCount = TOUCH_TIMEOUT;
        }
        // Keep the last five drag deltas, newest first.
        int[] dragPoint;
        if (this.moveQueue.size < 5) {
          dragPoint = new int[]{(int) dx, (int) dy};
        } else {
          // Reuses an array from the full queue, so steady dragging allocates no new arrays.
          dragPoint = (int[]) this.moveQueue.pop();
          dragPoint[0] = (int) dx;
          dragPoint[1] = (int) dy;
          this.moveQueue.setSize(this.moveQueue.size - 1);
        }
        this.moveQueue.insert(dragPoint, 0);
        break;
      }
      // The press clears the drag history and tween and records the press point for the
      // small-movement check.
      case 0: {
        this.moveQueue.clear();
        this.moveTween.set(0.0F, 0.0F, 0.0F);
        this.dragState = true;
        this.hintActive = false;
        this.dirtyCount = TOUCH_TIMEOUT;
        this.openHour = event.x;
        this.closeHour = event.y;
        this.dirty = false;
        this.isNight = true;
        this.hintTimer = 0;

        if (this.mode == 0) {
          Game.registers.values[5] = x;
          Game.registers.values[6] = y;
          this.followMode = true;

          int wx = Game.registers.values[5];
          int wy = Game.registers.values[6];
          BattleUnit nearCharacter = null;
          int bestScore = Integer.MAX_VALUE;
          // Pick the closest idle unit whose hit box contains the touch point.
          for (int i = 0; i < Game.units.count; i++) {
            BattleUnit person = (BattleUnit) Game.units.items[i];
            if (!person.isIdle() || (person.state != 1) || !Rects
                .overlaps(wx, wy, (int) person.posX - 11,
                    (int) (person.posY - 34.0F - person.posZ), 22, 34)) {
              continue;
            }
            // Distance is measured to a point 15 above the feet, squared to avoid a square root.
            int dx2 = (int) (person.posX - wx);
            int dy2 = (int) (person.posY - 15.0F - wy);
            int dist2 = (dx2 * dx2) + (dy2 * dy2);
            if (dist2 < bestScore) {
              bestScore = dist2;
              nearCharacter = person;
            }
          }

          final Entity nearTable = this.findNearestEntry(x, y, 10);
          if ((nearCharacter == null) && (nearTable == null)) {
            if ((this.activeUnit2 == null) && (this.currentSeat == null)) {
              break;
            }
            // findSnapCell may lie off the map, so contains() is checked before indexing
            // tiles[row][col].
            int[] cursor = this.findSnapCell();
            if (Game.map.contains(cursor[0], cursor[1])
                && Game.map.tiles[cursor[1]][cursor[0]].hasFlag(16)) {
              this.activeUnit2 = null;
              this.currentSeat = null;
            }
            if (this.selectTimer <= 0) {
              this.activeUnit2 = null;
              this.currentSeat = null;
            }
            break;
          }
          // A unit hit wins over a table hit. Tapping the already selected unit falls through to
          // the table check.
          if ((nearCharacter != null) && (this.activeUnit2 != nearCharacter)) {
            this.activeUnit2 = nearCharacter;
            this.selectTimer = 6;
            this.actionActive = false;
            Screen.addCommand(2, 0, 0, -1, null).target = this.activeUnit2;
            break;
          }
          if ((nearTable != null) && (this.currentSeat != nearTable)) {
            this.currentSeat = nearTable;
            this.selectTimer = 6;
            this.actionActive = false;
            Screen.addCommand(4, 0, 0, -1, null).target = this.currentSeat;
          }
          break;
        }

        if ((this.mode != 1) && (this.mode != 2) && (this.mode != 3) && (this.mode != 4)) {
          break;
        }
        this.hintActive = false;
        int[] cell = Game.map.cellAt(x, y);
        int col = cell[0];
        int row = cell[1];
        int[] cell2 = this.findSnapCell();
        if ((col != cell2[0]) || (row != cell2[1])) {
          // Outside the snapped cell, accept the touch only near its marker.
          int col2 = cell2[0];
          int row2 = cell2[1];
          int[] ptMap = Game.screenToWorld(x, y);
          int px2 = ptMap[0];
          int py2 = ptMap[1];

          // reach shrinks as dayLevel grows: 20 at dayLevel 100, 10 at 200. The box runs from
          // reach above the cell point to reach + 30 below it, 30 to the right.
          int reach = MOVE_DELAY / this.dayLevel;
          int[] vec2 = Game.cellToScreen(col2, row2);
          vec2[0] += 30;
          int[] vec3 = Game.screenToWorld(vec2[0], vec2[1] - reach);
          int topX = vec3[0];
          int topY = vec3[1];
          int[] vec4 = Game.screenToWorld(vec2[0], reach + (vec2[1] + 30));
          if (!Rects.overlaps(px2, py2, topX, topY, vec4[0] - topX, vec4[1] - topY)) {
            break;
          }
        }

        this.hintActive = true;
        this.dragState = false;

        // Pushing a zero delta here leaves the queue non-empty, so the later action 5 branch,
        // which acts only on an empty queue, does nothing for this touch.
        if ((this.mode == 2) && (this.markedX == -1)) {
          this.moveQueue.push(new int[]{0, 0});
          Input.setFlag(1048576);
        }
        break;
      }
      case 1: {
        // items[0] is the newest delta, so the tween gets the change between this event's delta
        // and the last recorded move; it is set only if a drag is still in progress.
        if ((this.moveQueue.size > 0) && this.dragState) {
          int[] ptState = (int[]) this.moveQueue.items[0];
          this.moveTween.set((int) dx - ptState[0], 0.0F, (int) dy - ptState[1]);
          this.dragPoint.set(0.0F, 0.0F, 0.0F);
        }
        this.dragState = false;
        break;
      }
      case 5: {
        // Acts only when no move was queued since the press, which cleared the queue.
        if (this.moveQueue.size == 0) {
          if (this.mode == 0) {
            if (this.activeUnit2 != null) {
              if (this.actionActive) {
                x = this.scrollX + ((event.x * 100) / this.dayLevel);
                y = this.scrollY + (((event.y) - 24) * 100) / this.dayLevel;

                if (this.activeUnit2.isIdle() && Rects
                    .overlaps(x, y, (int) this.activeUnit2.posX - 13,
                        (int) (this.activeUnit2.posY - 38.0F - this.activeUnit2.posZ), 26, 38)) {
                  Input.setFlag(1048576);
                }
              } else {
                Game.registers.values[5] = this.scrollX + (this.getPercentA() / 2);
                Game.registers.values[6] = this.scrollY + (this.getPercentB() / 2);
                this.trackUnit(this.activeUnit2);

                // Bit 512 of register 7 makes this hint show only once. 0x200 is the same bit.
                if (!Flags.has(Game.registers.values[7], 512)) {
                  this.switchTo(CookingScreen
                      .createWithKey(0,
                          "开始对人物的追迹。<br>之后，再次点击人物可以查看详细的情报。", ""));
                  Game.registers.values[7] |= 0x200;
                }
              }
            } else {
              Input.setFlag(1048576);
            }
          }

          if (this.hintActive) {
            Input.setFlag(1048576);
            Tile cell2 = this.getCellAtCursor();
            // Mode 4 needs a selected index, a target, a walkable cell and a cell other than
            // (targetX, pendingCount). walkable must already be built by refreshMap.
            boolean agree = (this.mode == 4)
                && (this.selectedIndex4 != -1)
                && (this.targetX != -1)
                && (cell2 != null) && this.walkable[cell2.y][cell2.x]
                && ((cell2.x != this.targetX) || (cell2.y != this.pendingCount));
            if (((this.mode == 1) && (cell2 != null)
                && this.walkable[cell2.y][cell2.x])
                || ((this.mode == 4) && agree)) {
              int[] cursor = this.findSnapCell();
              Screen.addCommand(3, 0, 0, -1, null).target =
                  new int[]{cursor[0], cursor[1], this.selectedIndex4, this.facing};
            }
            break;
          }

          if ((this.mode != 1) && (this.mode != 2) && (this.mode != 3) && (this.mode != 4)) {
            break;
          }
          x = this.scrollX + ((event.x * 100) / this.dayLevel);
          y = this.scrollY + (((event.y) - 24) * 100) / this.dayLevel;
          int[] cell2 = Game.map.cellAt(x, y);
          Game.registers.values[5] = this.scrollX + (this.getPercentA() / 2);
          Game.registers.values[6] = this.scrollY + (this.getPercentB() / 2);
          Tile selectedBlock = Game.map.tiles[cell2[1]][cell2[0]];
          this.activeUnit2 = null;
          this.currentPath = null;
          this.anchorSprite = selectedBlock;
          this.enterFrame = 0;
          this.cursorX2 = Game.registers.values[5];
          this.angerLevel = Game.registers.values[6];
          this.actionActive = false;
          this.dirty = true;
        }
        break;
      }
      case 12: {
        this.hintActive = false;
        // The value stays between getSpeedLimit() and 240. Above 100, 40 is removed before
        // wrapping, so 180 becomes 140 first.
        this.scrollSpeed = ArrayUtil.clamp(this.scrollSpeed + event.delta,
            this.getSpeedLimit(), 240);
        int percent = this.scrollSpeed;
        if (percent > 100) {
          percent -= 40;
          percent = ArrayUtil.wrap(percent, 100);
        }
        this.setZoom(percent);
        this.dragState = false;
        break;
      }
      default:
        break;
    }
    return false;
  }

  @Override
  public final int getInt(int widthPercent, int heightPercent) {
    int value = super.getInt(widthPercent, heightPercent);
    return value;
  }

  public final void selectUnit(final Tile target) {
    if (target == null) {
      return;
    }
    this.activeUnit2 = null;
    this.currentSeat = null;
    this.currentPath = null;
    this.anchorSprite = target;
    this.enterFrame = 0;
    this.cursorX2 = Game.registers.values[5];
    this.angerLevel = Game.registers.values[6];
    this.setState(5);
    this.actionActive = false;
  }

  @Override
  public final boolean load() {
    this.updatePhase = 1;
    this.debugStep = 0;
    super.load();
    if (this.entry != null) {
      try {
        if (this.entry.code == 100) {
          Dialog.dismiss();
          String pn = IApplication.current().getPackageName();
          // The store id is the package name without its last character.
          UrlOpener.open(
              "market://details?id=" + pn.substring(0, pn.length() - 1));
          return true;
        }
      } finally {
        // finally clears entry on every path, including the early return, so an entry is handled
        // once.
        this.entry = null;
      }
    }

    int value = this.mode == 7 ? 3 : Game.registers.values[43] > 0 ? 2 : 1;
    Game.setSpeed(value);

    // Mode 0 with register 11 set to 1 runs two frames per load.
    int tick_times = this.mode == 0
        && Game.registers.values[11] == 1 ? 2 : 1;

    boolean tutorial = this.isTutorial;
    this.isTutorial = false;

    if (tutorial) {
      tick_times = 1;
    }
    // Pending switches are checked before the fade and frame updates, and no frame runs on those
    // loads.
    if (Game.hasPending(4)) {
      this.updatePhase = -1;
      return this.switchTo(this.menuDialog);
    }
    if (Game.hasPending(3)) {
      this.updatePhase = -1;
      return this.switchTo(new CookingScreen(10));
    }

    this.debugStep = 2020;

    // Each fade phase lasts 21 loads (fadeValue 0 to 20). Phase 1 applies pendingIndex and goes on
    // to phase 2. Phase 2 ends the fade and returns false. No frames run during a fade.
    if (this.dayCount != FADE_DONE) {
      this.fadeValue++;
      if (this.fadeValue > FADE_FINISH) {
        this.fadeValue = FADE_START;
        if (this.dayCount == 1) {
          this.dayCount = 2;
          this.setState(this.pendingIndex);
          this.pendingIndex = -1;
        } else {
          this.dayCount = FADE_DONE;
          this.fadeActive = false;
          this.applySlot(this.mode);
          return false;
        }
      }

    } else {
      for (int i = 0; i < tick_times; i++) {
        // The second frame runs only when isCurrentAndReady() holds.
        if ((i == 0) || this.isCurrentAndReady()) {
          this.runFrame(i, tutorial);
        }
      }

      // flashTimer counts 0 to 60, then stops at FADE_DONE until restarted.
      if (this.flashTimer != FADE_DONE) {
        this.flashTimer++;
        if (this.flashTimer > 60) {
          this.flashTimer = FADE_DONE;
        }
      }
      Game.tickClock();

      // Register 63 holds the last seen time. The elapsed difference goes to selectState and
      // restarts the flash.
      if (Game.registers.values[63] != Game.time()) {
        this.selectState = Game.time() - Game.registers.values[63];
        this.flashTimer = 0;
        Game.registers.values[63] = Game.time();
      }
      this.updatePhase = -1;
      // The modulo wraps to 0 instead of going negative. cycleCounter stays within 0 to 299.
      this.frameCount = (this.frameCount + 1) % Integer.MAX_VALUE;
      this.cycleCounter = (this.cycleCounter + 1) % 300;

      if (this.dayChanged) {
        Game.requestSave(true);
        this.dayChanged = false;
      }
    }
    return true;
  }

  @Override
  public final void resize(int oldWidth, int oldHeight) {
    super.resize(oldWidth, oldHeight);
  }

  @Override
  public final boolean close() {
    super.close();
    Game.shutdown();
    Game.sound.stop();
    Game.clearSession();
    Game.clearUi();
    Game.map.reset();
    App.pause();
    return true;
  }

  public final void resetBest() {
    this.bestDistX = Integer.MAX_VALUE;
    this.bestDistY = Integer.MAX_VALUE;
  }

  public final void initScreen() {
    // The old canvas is disposed and its bitmap recycled before the new bitmap replaces them.
    if (Game.bitmap != null) {
      Game.canvas.dispose();
      Game.bitmap.recycle();
    }
    Game.bitmap = ImageLoader.load(Screen.getHandle(), 24);
    Game.canvas = Game.bitmap.createGraphics();
    this.clockHour = -1;
    this.cleanTotal = -1;
    this.clockTick = -1;
    this.elapsedMillis2 = -1L;
    this.backgroundHandle = -1;
    Graphics canvas = Game.canvas;
    canvas.setColor(Graphics.rgb(255, 255, 255));
    canvas.fillRect(0.0F, 0.0F, Game.bitmap.getWidth(), Game.bitmap.getHeight());
    this.resetBest();
  }

  public final boolean refreshMap() {
    this.setState(3);
    this.markedX = -1;
    this.markedY = -1;
    Grid grid = Game.map;
    int width = grid.width();
    int height = grid.height();
    // Arrays are reused while the map size stays the same and reallocated otherwise.
    if ((this.walkable == null) || (this.walkable.length != height)
        || (this.walkable[0].length != width)) {
      this.walkable = new boolean[height][width];
    }
    if ((this.costGrid == null) || (this.costGrid.length != height)
        || (this.costGrid[0].length != width)) {
      this.costGrid = new int[height][width];
    }
    for (int y = 0; y < this.walkable.length; y++) {
      for (int x = 0; x < this.walkable[y].length; x++) {
        // Null tiles count as not walkable.
        this.walkable[y][x] = false;
        Tile sec = grid.tiles[y][x];
        if (sec != null) {
          this.walkable[y][x] = sec.isWalkable();
        }
      }
    }
    if ((this.visited == null) || (this.visited.length != height)
        || (this.visited[0].length != width)) {
      this.visited = new boolean[height][width];
    }
    for (int i11 = 0; i11 < this.visited.length; i11++) {
      for (int i2 = 0; i2 < this.visited[i11].length; i2++) {
        // visited starts as a copy of walkable.
        this.visited[i11][i2] = this.walkable[i11][i2];
      }
    }
    this.activeUnit2 = null;
    this.currentSeat = null;
    this.actionActive = false;
    this.currentPath = null;
    this.pathStep = 0;
    this.dirty = false;
    return true;
  }

  public final int getScrollX() {
    return 0 - this.scrollX;
  }

  public final int getScrollY() {
    // 24 matches the top offset removed from event.y in handleEvent.
    return 24 - this.scrollY;
  }

  @Override
  public final String toString() {
    // updatePhase and debugStep show how far the last load() got.
    return "GamemForm:" + this.mode + "," + this.updatePhase + "," + this.debugStep;
  }
}
