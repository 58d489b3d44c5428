package app.data;

import app.core.ArrayUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Recipe extends GameEntity {

    public Recipe() {}

    /**
     * One row of cookType.txt, 12 tab-separated fields: 0 name, 1 label, 2 level, 3 ingredients
     * (int list), 4 mainSlots and 5 subSlots ("min,max" counts of main (kind 0) and side (kind
     * 1) ingredients; a dish of this type holds max of each), 6 minRank, 7 maxRank, 8 bonus,
     * 9 description, 10 icon, 11 flags.
     */
    public Recipe(int rowIndex, String row) {
        this.id = rowIndex;
        String[] fields = StringUtil.split(row, "\t");
        this.name = fields[0];
        this.label = fields[1];
        this.level = Integer.parseInt(fields[2]);
        this.ingredients = ArrayUtil.parseInts(fields[3]);
        this.mainSlots = ArrayUtil.parseInts(fields[4]);
        this.subSlots = ArrayUtil.parseInts(fields[5]);
        this.minRank = Integer.parseInt(fields[6]);
        this.maxRank = Integer.parseInt(fields[7]);
        this.bonus = Integer.parseInt(fields[8]);
        this.description = fields[9];
        this.icon = fields[10];
        this.flags = Integer.parseInt(fields[11]);
    }

    /**
     * This method only sets justStarted and never clears it, so later state changes leave it true.
     * A dish type that starts waits to be announced (ArrayUtil.shows).
     */
    public final void setState(int value) {
        if (this.state == 0 && value == 1) {
            this.justStarted = true;
            gameData.shows.add(this);
        }
        this.state = value;
    }

    /** Whether the dish type can be developed, saved with the game slot. */
    public final void readState(InputStream in) {
        this.state = StreamUtil.readInt(in);
        this.justStarted = StreamUtil.readBoolean(in);
    }

    public final void writeState(OutputStream out) throws IOException {
        StreamUtil.writeInt(out, this.state);
        StreamUtil.writeBoolean(out, this.justStarted);
    }

    // justStarted is set when the state goes from 0 to 1.
    public String name;
    public String label;
    public int level;
    public int[] mainSlots;
    public int[] subSlots;
    public String icon;
    public String description;
    private int maxRank;
    private int minRank;
    public int[] ingredients;
    public boolean justStarted;
    public int state;
    public int bonus;
}
