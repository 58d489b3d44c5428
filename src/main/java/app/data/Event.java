/*
 * An Event is one parsed plan row plus its run state. The constructor reads fixed fields, folds
 * three marker/description pairs into labels that also prefix the action grids, and ends optionC
 * with {32, id}. reset restores the run counters. setPhase to DONE recomputes rating from the
 * chosen gate and the number of other non-NORMAL events of the same category. announce and
 * tryAcquire both move the event to DONE, tryAcquire only after spending succeeds. readState and
 * writeState carry the run fields in one shared order.
 */
package app.data;

import app.cooking.GameForm;
import app.core.ArrayUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Event extends GameEntity {

    public Event() {}

    /**
     * One row of plans.txt, 25 tab-separated fields: 0 title, 1 level (stars), 2 cost, 3 area,
     * 4 text, 5 gates (two rating bases), 6 category (0..4, also the icon), 7 duration in days,
     * 8 payType (1 money, else coins), 9 ruleB, 10 sceneId, 11 maxRuns (-1 unlimited), 12 spend
     * conditions, 13..15 action grids A, B, C, 16/17, 18/19, 20/21 marker/description pairs ('|'
     * separated), 22 flags, 23 hostType (1: run with a chosen chef), 24 intervalDays between runs
     * (-1 once).
     */
    public Event(int rowIndex, String row) {
        this.id = rowIndex;
        String[] fields = StringUtil.split(row, "\t");
        this.title = fields[0];
        this.level = Integer.parseInt(fields[1]);
        this.cost = Integer.parseInt(fields[2]);
        this.area = Integer.parseInt(fields[3]);
        this.text = fields[4];
        this.gates = ArrayUtil.parseInts(fields[5]);
        this.category = Integer.parseInt(fields[6]);
        // Days become seconds, so 3 days is 259200; an int holds this only up to 24855 days.
        this.durationSeconds = Integer.parseInt(fields[7]) * 24 * 3600;
        this.payType = Integer.parseInt(fields[8]);
        this.ruleB = Integer.parseInt(fields[9]);
        this.sceneId = Integer.parseInt(fields[10]);
        this.maxRuns = Integer.parseInt(fields[11]);
        this.tagsA = Quest.parseGrid(fields[12]);
        this.optionA = Quest.parseGrid(fields[13]);
        this.optionB = Quest.parseGrid(fields[14]);
        this.optionC = Quest.parseGrid(fields[15]);
        // i walks fields 16..21 as three marker/description pairs, then reads fields 22..24 in
        // order.
        int i = 16;
        String[] eventTexts = new String[3];
        for (int k = 0; k < eventTexts.length; ++k) {
            int marker = Integer.parseInt(fields[i++]);
            String[] desc = StringUtil.split(fields[i++], "|");
            // When the description splits into no parts, the text stays null and prependMarker
            // then leaves that grid unchanged.
            if (desc.length != 0) {
                // A -1 marker becomes 3. Marker 2 with description a|b yields 2, -1, a and b
                // joined by tabs.
                if (marker == -1) {
                    marker = 3;
                }
                eventTexts[k] = marker + "\t-1";
                for (int l = 0; l < desc.length; ++l) {
                    eventTexts[k] += "\t" + desc[l];
                }
            }
        }
        this.labelA = eventTexts[0];
        this.labelB = eventTexts[1];
        this.labelC = eventTexts[2];
        this.optionA = prependMarker(this.optionA, this.labelA);
        this.optionB = prependMarker(this.optionB, this.labelB);
        this.optionC = prependMarker(this.optionC, this.labelC);
        this.flags = Integer.parseInt(fields[i++]);
        this.hostType = Integer.parseInt(fields[i++]);
        this.intervalDays = Integer.parseInt(fields[i++]);
        this.progress = 0;
        // Runs after prependMarker, so optionC ends with {32, id} and any {30} row stays
        // first.
        int[][] expanded = new int[this.optionC.length + 1][];
        System.arraycopy(this.optionC, 0, expanded, 0, this.optionC.length);
        expanded[expanded.length - 1] = new int[] {32, this.id};
        this.optionC = expanded;
    }

    /**
     * This returns a new grid with a single {30} row in front when text is non-empty and no row
     * already starts with 30; otherwise it returns rows itself. Every row must hold at least one
     * value. For example, {{5,1}} becomes {{30},{5,1}}.
     */
    public static int[][] prependMarker(int[][] rows, String text) {
        if (text != null && text.length() != 0) {
            for (int i = 0; i < rows.length; ++i) {
                if (rows[i][0] == 30) {
                    return rows;
                }
            }
            int[][] expanded = new int[rows.length + 1][];
            expanded[0] = new int[] {30};
            System.arraycopy(rows, 0, expanded, 1, rows.length);
            rows = expanded;
        }
        return rows;
    }

    public final void reset() {
        this.phase = NORMAL;
        this.done = false;
        // duration is the running copy, while durationSeconds keeps the row value.
        this.duration = this.durationSeconds;
        this.progress = 0;
        this.elapsed = 0;
        this.count = 0;
        this.score = 0;
        // This rating is the raw gate; category adjustment happens only in setPhase(DONE).
        this.rating = this.gates[pickSlot()];
        if (hasFlag(DEFERRED)) {
            // Deferred events go straight to DONE through announce, with no message.
            announce(false);
        }
    }

    public final void setPhase(int value) {
        // done is set only on the NORMAL to DONE step while count is 0.
        if (this.phase == NORMAL && value == DONE && this.count == 0) {
            this.done = true;
        }
        if (value == DONE) {
            ArrayUtil au = ArrayUtil.getInstance();
            // gates[1] is used when it is non-zero, else gates[0].
            int index = pickSlot();
            this.rating = this.gates[index];
            int activeOfSameCat = 0;
            // The count runs before phase changes, so on the first NORMAL to DONE step this event
            // is not counted, while a repeated DONE counts it. Category -1 skips the count, and a
            // category outside 0..4 gets no adjustment below.
            if (this.category != DEFAULT) {
                for (int i = 0; i < au.events.length; ++i) {
                    Event e = au.events[i];
                    if (e.phase != NORMAL && e.category == this.category) {
                        ++activeOfSameCat;
                    }
                }
            }

            //update rating for different kind of events
            if (this.category == CAT_HUMAN) { // event of people
                // People events step by 12000 per counted event when gate index 1 is used, else by
                // 5, with an extra step for every full group of four.
                if (index == 1) {
                    this.rating += activeOfSameCat * 12000 + activeOfSameCat / 4 * 6000;
                } else {
                    this.rating += activeOfSameCat * 5 + activeOfSameCat / 4 * 5;
                }
            } else if (this.category == CAT_BIZ) { // event of business
                // For a business event with 5 counted, 5*7000 + 1*4000 = 39000 is added before
                // rounding down to hundreds.
                this.rating += activeOfSameCat * 7000 + activeOfSameCat / 4 * 4000;
                this.rating = this.rating / 100 * 100;
            } else if (this.category == CAT_GOODS) { // event of goods
                this.rating += activeOfSameCat * 30 + activeOfSameCat / 4 * 5;
            } else if (this.category == CAT_ADS) { // 广告类铺助事件
                this.rating += activeOfSameCat * 20 + activeOfSameCat / 4 * 5;
            } else if (this.category == CAT_SPECIAL) {
                this.rating += activeOfSameCat * 7 + activeOfSameCat / 4 * 5;
                // Above 80 only half counts, so 100 becomes 90; the result is capped at 999.
                if (this.rating > 80) {
                    this.rating = (this.rating - 80) / 2 + 80;
                }
                this.rating = ArrayUtil.min(this.rating, 999);
            }
            // Final rounding down: gate index 1 rounds to hundreds and gate 0 to multiples of
            // five, so 137 becomes 135.
            if (index == 1) {
                this.rating = this.rating / 100 * 100;
            } else {
                this.rating = this.rating / 5 * 5;
            }
        }
        this.phase = value;
    }

    public final void readState(InputStream in) {
        // Field order must match writeState; phase is stored as a byte, the rest as ints or a
        // boolean.
        this.rating = StreamUtil.readInt(in);
        this.phase = StreamUtil.readByte(in);
        this.done = StreamUtil.readBoolean(in);
        this.duration = StreamUtil.readInt(in);
        this.progress = StreamUtil.readInt(in);
        this.elapsed = StreamUtil.readInt(in);
        this.count = StreamUtil.readInt(in);
        this.score = StreamUtil.readInt(in);
    }

    public final void writeState(OutputStream out) throws IOException {
        StreamUtil.writeInt(out, this.rating);
        StreamUtil.writeByte(out, (byte) this.phase);
        StreamUtil.writeBoolean(out, this.done);
        StreamUtil.writeInt(out, this.duration);
        StreamUtil.writeInt(out, this.progress);
        StreamUtil.writeInt(out, this.elapsed);
        StreamUtil.writeInt(out, this.count);
        StreamUtil.writeInt(out, this.score);
    }

    public final void announce(boolean notify) {
        setPhase(DONE);
        // Phase goes to DONE regardless of the flag. The argument register saves.ints[9] is set
        // and optionA run only when global flag 64 is on.
        if (gameData.hasFlag(64)) {
            gameData.saves.ints[9] = 3;
            gameData.runActions(this.optionA, true, this.title, null, 0);
            if (notify) {
                // reset passes false and tryAcquire passes true, so the message follows
                // acquisition.
                gameData.showMessage(2, GameForm.localizeAndJoin("提案书『<co=008000><0></co>』追加", this.title));
            }
        }
    }

    @Override
    public final boolean tryAcquire() {
        boolean ok = false;
        // Spending is attempted only if ruleB is not 1 or the money is at or below 0, and either
        // global flag 64 or this event's FLAG_AUTO is set.
        if ((this.ruleB != 1 || gameData.saves.longs[0] <= 0) && (gameData.hasFlag(64) || hasFlag(FLAG_AUTO))) {
            // announce runs only when spending tagsA succeeds; when the check above fails, nothing
            // is spent and false is returned.
            ok = gameData.spend(this.tagsA);
            if (ok) {
                announce(true);
            }
        }
        return ok;
    }

    @Override
    public final boolean isIdle() {
        return this.phase == NORMAL;
    }

    public final int getRating() {
        return this.rating;
    }

    /**
     * gates needs at least two entries.
     */
    public final int pickSlot() {
        return this.gates[1] == 0 ? 0 : 1;
    }


    public int cost;
    public int durationSeconds;
    public int duration;
    public int payType;
    public int ruleB;
    public int sceneId;
    public int hostType;
    public int intervalDays;
    public int maxRuns;
    public int optionA[][];
    public int optionB[][];
    public int optionC[][];
    public String labelA;
    public String labelB;
    public String labelC;
    public int phase;
    public boolean done;
    /**
     * reset sets this to the raw gate and setPhase(DONE) adjusts it; writeState saves it first.
     */
    public int rating;
    public String title;
    public int level;
    public int area;
    public String text;
    private int[] gates;
    public int category;
    private int[][] tagsA;
    public int progress;
    public int elapsed;
    public int count;
    public int score;

    public static final int NORMAL = 0;
    public static final int DONE = 1;
    /**
     * The index matches the CAT_ constants below.
     */
    public static final String[] categories = {"人事", "经营", "商品", "广告", "特殊"};
    public static final int CAT_HUMAN = 0;
    public static final int CAT_BIZ = 1;
    public static final int CAT_GOODS = 2;
    public static final int CAT_ADS = 3;
    public static final int CAT_SPECIAL = 4;
}
