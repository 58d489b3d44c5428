package app.data;

import app.core.ArrayUtil;
import ralrarex.android.util.StringUtil;

public final class Recipe extends GameEntity {

    public Recipe() {}

    /**
     * Row is 12 tab-separated fields, and field 11 holds the flags.
     */
    public Recipe(int rowIndex, String row) {
        this.number = rowIndex;
        String[] fields = StringUtil.split(row, "\t");
        this.key = fields[0];
        this.label = fields[1];
        this.level = Integer.parseInt(fields[2]);
        this.ingredients = ArrayUtil.parseInts(fields[3]);
        this.steps = ArrayUtil.parseInts(fields[4]);
        this.extras = ArrayUtil.parseInts(fields[5]);
        this.minRank = Integer.parseInt(fields[6]);
        this.maxRank = Integer.parseInt(fields[7]);
        this.bonus = Integer.parseInt(fields[8]);
        this.description = fields[9];
        this.icon = fields[10];
        this.flags = Integer.parseInt(fields[11]);
    }

    /**
     * This method only sets justStarted and never clears it, so later state changes leave it true.
     */
    public final void setState(int value) {
        if (this.state == 0 && value == 1) {
            this.justStarted = true;
        }
        this.state = value;
    }

    // justStarted is set when the state goes from 0 to 1.
    public String key;
    public String label;
    public int level;
    public int[] steps;
    public int[] extras;
    /**
     * count and code are not filled by the row constructor and start at 0.
     */
    public int count;
    public int code;
    public String icon;
    public String description;
    private int maxRank;
    private int minRank;
    public int[] ingredients;
    public boolean justStarted;
    public int state;
    private int bonus;
}
