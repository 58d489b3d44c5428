package app.data;

import app.core.ArrayUtil;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StringUtil;

public final class Venue extends GameEntity {

    public Venue() {}

    public Venue(int rowIndex, String row) {
        this.number = rowIndex;
        String[] fields = StringUtil.split(row, "\t");
        this.title = fields[0];
        this.level = Integer.parseInt(fields[1]);
        this.tileIds = ArrayUtil.parseInts(fields[2]);
        this.layout = Quest.parseGrid(fields[3]);
        this.capacity = Integer.parseInt(fields[4]);
        this.grid = Quest.parseGrid(fields[5]);
        this.unlockLevel = Integer.parseInt(fields[6]);
        this.bonusSlot = Integer.parseInt(fields[7]);
        this.flavorIds = ArrayUtil.parseInts(fields[8]);
        this.weights = ArrayUtil.parseInts(fields[9]);
        this.colorIds = ArrayUtil.parseInts(fields[10]);
        this.names = StringUtil.split(fields[11], ",");
        this.tags = ArrayUtil.parseInts(fields[12]);
        this.rules = Quest.parseGrid(fields[13]);
        this.cost = Integer.parseInt(fields[14]);
        this.buyConditions = Quest.parseGrid(fields[15]);
        this.rewards = Quest.parseGrid(fields[16]);
        this.penalties = Quest.parseGrid(fields[17]);
        // Fields 0..17 are fixed. Then come two marker/description pairs, then label and flags, so
        // a row needs at least 22 tab-separated fields.
        int i = 18;
        String[] eventTexts = new String[2];
        for (int k = 0; k < eventTexts.length; ++k) {
            int marker = Integer.parseInt(fields[i++]);
            String[] desc = StringUtil.split(fields[i++], "|");
            // A description that splits to nothing leaves its phrase null, and prependMarker then
            // leaves that list unchanged. Otherwise the phrase is tab-joined as marker, "-1", then
            // each part: marker 5 with "a|b" gives "5\t-1\ta\tb".
            if (desc.length != 0) {
                eventTexts[k] = marker + "\t-1";
                for (int l = 0; l < desc.length; ++l) {
                    eventTexts[k] += "\t" + desc[l];
                }
            }
        }
        this.firstPhrase = eventTexts[0];
        this.secondPhrase = eventTexts[1];
        // A leading {30} row is added only when the phrase is non-empty and no row already starts
        // with 30.
        this.rewards = Event.prependMarker(this.rewards, this.firstPhrase);
        this.penalties = Event.prependMarker(this.penalties, this.secondPhrase);
        this.label = fields[i++];
        this.flags = Integer.parseInt(fields[i++]);
        // -1 means unset. Both levels set gives {0, 1}, only bonusSlot set gives {1}, and neither
        // gives an empty array.
        ObjectList slots = new ObjectList();
        if (this.unlockLevel != -1) {
            slots.add(new Integer(0));
        }
        if (this.bonusSlot != -1) {
            slots.add(new Integer(1));
        }
        this.slotTypes = ArrayUtil.toIntArray(slots);
    }

    public final void reset() {
        this.done = false;
        this.progress = 0;
        this.timer = -1;
        this.locked = false;
        setPhase(NORMAL);
        // DEFERRED venues leave reset already DONE, so done is true as well.
        if (hasFlag(DEFERRED)) {
            setPhase(DONE);
        }
    }

    public final void setPhase(int value) {
        this.phase = value;
        // done is only ever set here, never cleared; only reset clears it.
        if (value == DONE) {
            this.done = true;
        }
    }

    public final int priceFor(int storeLevel) {
        // Percentage of the capacity for grades 0..3; any other value keeps 100.
        int percent = 100;
        switch (storeLevel) {
            case 0: percent = 100; break;
            case 1: percent = 80;  break;
            case 2: percent = 60;  break;
            case 3: percent = 40;  break;
        }
        // Integer division truncates: capacity 250 at grade 2 gives 250 * 60 / 100 = 150, and 333
        // at grade 1 gives 266.
        return capacity * percent / 100 * 100 / 100;
    }

    @Override
    public final boolean tryAcquire() {
        // Phase becomes DONE and rewards are shown only when the spend succeeds.
        boolean ok = gameData.spend(this.buyConditions);
        if (ok) {
            setPhase(DONE);
            gameData.showEvent(this.rewards, true, this.title, null, 0);
        }
        return ok;
    }

    @Override
    public final boolean isIdle() {
        return (this.phase == NORMAL);
    }

    public String title;
    public int level;
    public int[] tileIds;
    public int[][] layout;
    public int capacity;
    public int[][] grid;
    public int[][] rules;
    public String[] names;
    public int[] tags;
    public int[] flavorIds;
    public int[] weights;
    public int[] colorIds;
    public int cost;
    private int[][] buyConditions;
    public int[][] rewards;
    public int[][] penalties;
    public int unlockLevel;
    public int bonusSlot;
    public String label;
    private int[] slotTypes;
    public String firstPhrase;
    public String secondPhrase;

    public boolean done;
    public int timer;
    public int progress;
    public boolean locked;
    public int phase;
    public static final int NORMAL = 0;
    public static final int DONE = 1;
}
