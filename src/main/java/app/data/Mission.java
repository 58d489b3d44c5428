package app.data;

import app.core.ArrayUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Mission extends GameEntity {
    public String name;
    public int price;
    public int cost;
    public int duration;
    public int iconId;
    public int[] params;
    public int[] costIds;
    public int[][] contents;
    public int[][][] pathA;
    public int[][][] pathB;
    private int[][] blockers;
    public int kind;
    private int[][] requiredFlags;
    public int[][] actions;
    public int[][] tiles;
    public String message;
    public String description;
    public int step;
    public int score;
    public int waitCount;
    public int idleCount;
    public int rank;      // owned count
    public int ticks;     // times sold
    public int phase;
    public int progress;  // stock in the shop
    public boolean justActivated;

    public Mission() {
    }

    /**
     * One row of items.txt, 18 tab-separated columns: 0 name, 1 price, 2 cost (stars), 3 duration
     * (the event that buying it in the fish shop plays, ArrayUtil.startScene; -1 none), 4 iconId,
     * 5 params (restock: max amount, days, days until unsold stock is dropped, chance 0/1/2 =
     * 100/30/10%, cap of sold plus stock, idle months), 6 costIds, 7 contents
     * ("type,id&..."; contents[0][1] is the building of a type 2 item), 8 pathA (effect rows
     * "op,value" for each ingredient, Customer.computeRating), 9 pathB, 10 blockers, 11 kind (the
     * shop category: 0, 2, 3, 4; 1 and 3 hide the owned count, 2 is a building), 12 required
     * conditions, 13 actions on acquiring, 14 tiles, 15 message, 16 description (text), 17 flags.
     * A missing column throws ArrayIndexOutOfBoundsException, and a non-numeric number column
     * throws NumberFormatException.
     */
    public Mission(int index, String data) {
        this.id = index;
        String[] parts = StringUtil.split(data, "\t");
        this.name = parts[0];
        this.price = Integer.parseInt(parts[1]);
        this.cost = Integer.parseInt(parts[2]);
        this.duration = Integer.parseInt(parts[3]);
        this.iconId = Integer.parseInt(parts[4]);
        this.params = ArrayUtil.parseInts(parts[5]);
        this.costIds = ArrayUtil.parseInts(parts[6]);
        this.contents = Quest.parseGrid(parts[7]);
        this.pathA = ArrayUtil.parseIntCube(parts[8]);
        this.pathB = ArrayUtil.parseIntCube(parts[9]);
        this.blockers = Quest.parseGrid(parts[10]);
        this.kind = Integer.parseInt(parts[11]);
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

    /** A new game: the item as the boot loads it, not in the shop, none held or sold. */
    public final void reset() {
        this.phase = 0;
        this.progress = 0;
        this.rank = 0;
        this.ticks = 0;
        this.waitCount = 0;
        this.idleCount = 0;
        this.justActivated = false;
    }

    /** The shop's run state of the item, saved with the game slot. Field order must match writeState. */
    public final void readState(InputStream in) {
        this.phase = StreamUtil.readInt(in);
        this.progress = StreamUtil.readInt(in);
        this.rank = StreamUtil.readInt(in);
        this.ticks = StreamUtil.readInt(in);
        this.waitCount = StreamUtil.readInt(in);
        this.idleCount = StreamUtil.readInt(in);
        this.justActivated = StreamUtil.readBoolean(in);
    }

    public final void writeState(OutputStream out) throws IOException {
        StreamUtil.writeInt(out, this.phase);
        StreamUtil.writeInt(out, this.progress);
        StreamUtil.writeInt(out, this.rank);
        StreamUtil.writeInt(out, this.ticks);
        StreamUtil.writeInt(out, this.waitCount);
        StreamUtil.writeInt(out, this.idleCount);
        StreamUtil.writeBoolean(out, this.justActivated);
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
