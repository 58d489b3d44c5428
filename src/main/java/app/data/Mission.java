package app.data;

import app.core.ArrayUtil;
import ralrarex.android.util.StringUtil;

public final class Mission extends GameEntity {
    public String name;
    public int level;
    public int cost;
    public int duration;
    private int delay;
    public int[] rewardIds;
    public int[] costIds;
    public int[][] spawnGrid;
    public int[][][] pathA;
    public int[][][] pathB;
    private int[][] blockers;
    public int priority;
    private int[][] requiredFlags;
    public int[][] actions;
    public int[][] tiles;
    public String message;
    public String description;
    public int step;
    public int score;
    public int total;
    public int hits;
    public int misses;
    public int rank;
    public int ticks;
    public int phase;
    public int progress;
    public boolean justActivated;

    public Mission() {
    }

    /**
     * Expects at least 18 tab-separated columns in fixed order. A missing column throws
     * ArrayIndexOutOfBoundsException, and a non-numeric number column throws
     * NumberFormatException.
     */
    public Mission(int index, String data) {
        this.id = index;
        String[] parts = StringUtil.split(data, "\t");
        this.name = parts[0];
        this.level = Integer.parseInt(parts[1]);
        this.cost = Integer.parseInt(parts[2]);
        this.duration = Integer.parseInt(parts[3]);
        this.delay = Integer.parseInt(parts[4]);
        this.rewardIds = ArrayUtil.parseInts(parts[5]);
        this.costIds = ArrayUtil.parseInts(parts[6]);
        this.spawnGrid = Quest.parseGrid(parts[7]);
        this.pathA = ArrayUtil.parseIntCube(parts[8]);
        this.pathB = ArrayUtil.parseIntCube(parts[9]);
        this.blockers = Quest.parseGrid(parts[10]);
        this.priority = Integer.parseInt(parts[11]);
        this.requiredFlags = Quest.parseGrid(parts[12]);
        this.actions = Quest.parseGrid(parts[13]);
        this.tiles = Quest.parseGrid(parts[14]);
        this.message = parts[15];
        this.description = ArrayUtil.parseText(parts[16]);
        this.flags = Integer.parseInt(parts[17]);
    }

    @Override
    public final boolean tryAcquire() {
        // Activation and its actions happen only when every required flag condition passes.
        // Otherwise nothing changes.
        boolean result = gameData.checkConditions(this.requiredFlags);
        if (result) {
            this.activate();
        }
        return result;
    }

    public final void activate() {
        // The phase is set before the actions run, so during runActions this mission already
        // reports not idle and justActivated is true.
        this.setPhase(1);
        gameData.runActions(this.actions, true, this.name, null, 0);
    }

    @Override
    public final boolean isIdle() {
        return this.phase == 0;
    }

    public final void setPhase(int value) {
        // justActivated is raised only on the 0 to 1 transition and is never cleared here.
        // Repeating setPhase(1) does not raise it again.
        if (this.phase == 0 && value == 1) {
            this.justActivated = true;
        }
        this.phase = value;
    }
}
