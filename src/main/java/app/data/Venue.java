package app.data;

import app.core.ArrayUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Venue extends GameEntity {

    public Venue() {}

    /**
     * One row of contests.txt, 25 tab-separated fields: 0 title, 1 level, 2 tileIds, 3 entryPrizes
     * (prize rows "item,count"; item -1 money, -2 coins), 4 capacity (prize money), 5 bonusPrizes
     * (same rows), 6 unlockLevel, 7 bonusSlot (-1 unset), 8 flavorIds (the judges' person ids),
     * 9 weights (the rival entrants' person ids), 10 colorIds (their scores), 11 names (their
     * dishes' names, ',' separated), 12 tags (their dishes' recipe types), 13 rules (their dishes'
     * ingredient ids, one row per entrant), 14 cost, 15 buy conditions, 16 rewards, 17 closing
     * actions, 18/19 and 20/21 marker/description pairs ('|' separated), 22 label, 23 flags,
     * 24 recipeId (the recipe type entries must have, -1 any).
     */
    public Venue(int rowIndex, String row) {
        this.id = rowIndex;
        String[] fields = StringUtil.split(row, "\t");
        this.title = fields[0];
        this.level = Integer.parseInt(fields[1]);
        this.tileIds = ArrayUtil.parseInts(fields[2]);
        this.entryPrizes = Quest.parseGrid(fields[3]);
        this.capacity = Integer.parseInt(fields[4]);
        this.bonusPrizes = Quest.parseGrid(fields[5]);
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
        this.closingEvent = Quest.parseGrid(fields[17]);
        // Fields 0..17 are fixed. Then come two marker/description pairs, then label, flags and
        // recipeId.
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
        this.closingEvent = Event.prependMarker(this.closingEvent, this.secondPhrase);
        this.label = fields[i++];
        this.flags = Integer.parseInt(fields[i++]);
        this.recipeId = Integer.parseInt(fields[i++]);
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
        this.bonusGiven = false;
        this.progress = 0;
        this.bestRank = -1;
        this.locked = false;
        setState(NORMAL);
        // DEFERRED venues leave reset already DONE, so done is true as well.
        if (hasFlag(DEFERRED)) {
            setState(DONE);
        }
    }

    public final void setState(int value) {
        this.phase = value;
        // done is only ever set here, never cleared; only reset clears it.
        if (value == DONE) {
            this.done = true;
        }
    }

    /** The contest's run state, saved with the game slot. Field order must match writeState. */
    public final void readState(InputStream in) {
        this.phase = StreamUtil.readInt(in);
        this.done = StreamUtil.readBoolean(in);
        this.bonusGiven = StreamUtil.readBoolean(in);
        this.bestRank = StreamUtil.readInt(in);
    }

    public final void writeState(OutputStream out) throws IOException {
        StreamUtil.writeInt(out, this.phase);
        StreamUtil.writeBoolean(out, this.done);
        StreamUtil.writeBoolean(out, this.bonusGiven);
        StreamUtil.writeInt(out, this.bestRank);
    }

    public final int prizeFor(int storeLevel) {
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
        return capacity * percent / 100;
    }

    @Override
    public final boolean tryAcquire() {
        // Phase becomes DONE and rewards are shown only when the spend succeeds.
        boolean ok = gameData.spend(this.buyConditions);
        if (ok) {
            setState(DONE);
            gameData.runActions(this.rewards, true, this.title, null, 0);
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
    public int[][] rules;
    public int capacity;
    public int[][] bonusPrizes;
    public int[][] entryPrizes;
    public String[] names;
    public int[] tags;
    public int[] flavorIds;
    public int[] weights;
    public int[] colorIds;
    public int cost;
    private int[][] buyConditions;
    public int[][] rewards;
    public int[][] closingEvent;
    public int recipeId;
    public int unlockLevel;
    public int bonusSlot;
    public String label;
    private int[] slotTypes;
    public String firstPhrase;
    public String secondPhrase;

    public boolean done;
    public boolean bonusGiven;
    public int bestRank;
    public int progress;
    public boolean locked;
    public int phase;
    public static final int NORMAL = 0;
    public static final int DONE = 1;
}
