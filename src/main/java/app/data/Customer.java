/*
 * Holds one parsed customer row plus its per-game state: the constructor fixes the row data,
 * per-type bonuses and a 31-row table of stat growth, and reset builds the per-game arrays. reset
 * must run before readState, which fills unlocked without allocating it, and before computeRating.
 * computeRating applies a mission's effect rows to copies of the stats in static buffers and
 * grades the net change 0..3. readState and writeState share one field order.
 */
package app.data;

import app.core.ArrayUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

public final class Customer extends GameEntity {
    public Customer() {}

    /**
     * One row of ingredients.txt, 20 tab-separated fields: 0 name, 1 label (the name of a dish
     * made of this ingredient alone), 2 text0 and 3 value0, 4 text1 and 5 value1 (name parts for
     * dishes of several ingredients), 6 kind (0 main, 1 side), 7 bonus rows by recipe type
     * ("type,a,b,c&..."), 8 threshold (cooking time), 9 hardness (grade), 10 tasteTable (four
     * rows "start,limit" for the stats), 11 eight taste scores (one per customer type, 0..6),
     * 12 cap (development cost), 13 pairings with every ingredient (-2..2), 14 four season flags
     * (0/1), 15 spending (price of a guest dish), 16 shortName, 17 descriptor (text), 18 flags,
     * 19 four stat boosts (0..4). Int lists are ArrayUtil.parseInts lists, grids Quest.parseGrid.
     */
    public Customer(int num, String row) {
        this.id = num;
        String[] fields = StringUtil.split(row, "\t");
        this.name = fields[0];
        this.label = fields[1];
        this.texts = new String[2];
        this.values = new int[2];
        this.texts[0] = fields[2];
        this.values[0] = Integer.parseInt(fields[3]);
        this.texts[1] = fields[4];
        this.values[1] = Integer.parseInt(fields[5]);
        this.kind = Integer.parseInt(fields[6]);
        // Rows of field 7 are consumed by the bonuses loop further down, after every other field
        // is read.
        int[][] transforms = Quest.parseGrid(fields[7]);
        this.threshold = Integer.parseInt(fields[8]);
        this.hardness = Integer.parseInt(fields[9]);
        this.tasteTable = Quest.parseGrid(fields[10]);
        this.baseScores = ArrayUtil.parseInts(fields[11]);
        this.cap = Integer.parseInt(fields[12]);
        this.weightsA = ArrayUtil.parseInts(fields[13]);
        int[] flagValues = ArrayUtil.parseInts(fields[14]);
        // Holds one flag per listed value, true for any positive value; arrest indexes it by
        // season, so it needs an entry for every season index.
        this.flags2 = new boolean[flagValues.length];
        for (int i = 0; i < this.flags2.length; ++i) {
            this.flags2[i] = (flagValues[i] > 0);
        }
        this.spending = Integer.parseInt(fields[15]);
        this.shortName = fields[16];
        this.descriptor = ArrayUtil.parseText(fields[17]);
        this.flags = Integer.parseInt(fields[18]);
        this.boosts = ArrayUtil.parseInts(fields[19]);
        // Five slots, one per recipe type. Each row's first value picks the slot, so it must be
        // 0..4, and a later row of the same type replaces an earlier one. Types with no row stay
        // null. Rows need at least four values, and the third copied value is scaled by 100:
        // {2,5,6,7} gives bonuses[2] = {5,6,700}.
        this.bonuses = new int[5][];
        for (int i = 0; i < transforms.length; ++i) {
            int[] transform = transforms[i];
            int j = transform[0];
            this.bonuses[j] = new int[transform.length - 1];
            System.arraycopy(transform, 1, this.bonuses[j], 0, this.bonuses[j].length);
            this.bonuses[j][2] *= 100;
        }
        // rank is the first type that has a bonus
        for (int i = 0; i < 5; i++) {
            // With no bonus for any type, the loop never breaks and rank keeps its default 0.
            if (hasBonus(i)) {
                this.rank = i;
                break;
            }
        }
        ArrayUtil.seed(this.id);
        // Row 0 stays all zeros and row 1 takes tasteTable's starting values. Each later row
        // copies the one before and adds 6 plus ArrayUtil.random(5) single points, each to a
        // randomly chosen stat; the draws follow the seed call above.
        this.slotMatrix = new int[31][4];
        for (int i = 0; i < this.slotMatrix[1].length; ++i) {
            // The bound is the row width 4, so tasteTable needs at least four rows.
            this.slotMatrix[1][i] = this.tasteTable[i][0];
        }
        for (int i = 2; i < this.slotMatrix.length; ++i) {
            int[] previous = this.slotMatrix[i - 1];
            int[] current = this.slotMatrix[i];
            System.arraycopy(previous, 0, current, 0, previous.length);
            int n = 6 + ArrayUtil.random(5);
            for (int j = 0; j < n; ++j) {
                ++current[ArrayUtil.random(current.length)];
            }
        }
    }

    /**
     * Maps level -2..2 onto offsets, so offsetOf(1) reads offsets[3] = 20 and offsetOf(-2) reads
     * -40; levels outside that range go past the array.
     */
    public static int offsetOf(int level) {
        return offsets[level + 2];
    }

    public static int offsetIndex(int level) {
        return level + 2;
    }

    public final int computeRating(Mission mission) {
        // These are this customer's effect rows for the mission, each {op} or {op, value}. A null
        // entry applies nothing, and the result is then 1.
        int[][] scores = mission.pathA[this.id];
        // Both buffers are static and shared by every customer, so each call overwrites them.
        // Column 0 keeps the value before the effects and column 1 the value after.
        int[][] scoreBuffer = Customer.slotBuffer;
        for (int i = 0; i < scoreBuffer.length; ++i) {
            scoreBuffer[i][0] = scoreBuffer[i][1] = this.scores[i];
        }
        int[][] tasteBuffer = Customer.slotBuffer2;
        for (int i = 0; i < tasteBuffer.length; ++i) {
            tasteBuffer[i][0] = tasteBuffer[i][1] = this.tasteScores[i];
        }
        // This counts how often this customer was already served for this mission; it weakens stat
        // effects and blocks taste effects.
        int usedCookFor = this.cookCounts[mission.id];
        for (int i = 0; scores != null && i < scores.length; ++i) {
            int op = scores[i][0];
            int val = 1 < scores[i].length ? scores[i][1] : 0;
            switch (op) {
                case 3:
                case 4:
                case 5:
                case 6: {
                    // Unless mission flag 8 is set, each earlier cooking cuts the value to three
                    // quarters: 20 after two cookings becomes 15, then 11. The new value is
                    // floored at 0.
                    if (!mission.hasFlag(8)) {
                        for (int j = 0; j < usedCookFor; ++j) {
                            val = val * 75 / 100;
                        }
                    }
                    int index = op - 3;
                    scoreBuffer[index][1] = ArrayUtil.max(val + scoreBuffer[index][1], 0);
                    break;
                }
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15: {
                    // Taste changes apply only on the first cooking and stay within 0..6; the
                    // return value below reads only scoreBuffer.
                    if (usedCookFor <= 0) {
                        int index = op - 8;
                        tasteBuffer[index][1] = ArrayUtil.clamp(val + tasteBuffer[index][1], 0, 6);
                    }
                    break;
                }
            }
        }
        // Gains past tasteTable[i][1] + 30 count half. With current 100, limit 110 and a gain of
        // 20: maxExtra 10, diminished 10 + 10/2 = 15, so the after value is 115.
        for (int i = 0; i < scoreBuffer.length; ++i) {
            if (scoreBuffer[i][0] < scoreBuffer[i][1]) {
                int current = this.scores[i];
                int limit = this.tasteTable[i][1] + 30;
                int excess = scoreBuffer[i][1] - scoreBuffer[i][0];
                if (current + excess > limit) {
                    int maxExtra = ArrayUtil.max(limit - current, 0);
                    int diminished = maxExtra + (excess - maxExtra) / 2;
                    scoreBuffer[i][1] = scoreBuffer[i][0] + diminished;
                }
            }
        }
        boolean noChange = true;
        int sumY = 0;
        // Because sumB starts at 1, dif is the net change plus one. The result is 1 when no stat
        // moved, 0 for a net drop of 2 or more, 2 for a net change of -1..3, and 3 for a gain of 4
        // or more. Gains of 2 and 3 give dif 6 and rating 3.
        int sumB = 1;
        for (int i = 0; i < scoreBuffer.length; ++i) {
            if (scoreBuffer[i][0] != scoreBuffer[i][1]) {
                noChange = false;
            }
            sumY += scoreBuffer[i][0];
            sumB += scoreBuffer[i][1];
        }
        int dif = sumB - sumY;
        return noChange ? 1 : (dif < 0 ? 0 : (dif <= 4 ? 2 : 3));
    }

    public final void reset() {
        this.phase = NORMAL;
        this.dirty = false;
        this.stage = 1;
        // Arrays are sized from gameData.missions. tasteTable needs four rows and baseScores eight
        // entries.
        this.cookCounts = new int[gameData.missions.length];
        this.done = new boolean[gameData.missions.length];
        this.scores = new int[4];
        this.tasteScores = new int[8];
        // readState and writeState walk unlocked by index alongside gameData.customers, so
        // weightsA may not list more entries than there are customers.
        this.unlocked = new boolean[this.weightsA.length];
        this.score = 0;
        // Stats start at tasteTable column 0, the same values as slotMatrix row 1.
        for (int i = 0; i < this.scores.length; ++i) {
            this.scores[i] = this.tasteTable[i][0];
        }
        for (int i = 0; i < this.tasteScores.length; ++i) {
            this.tasteScores[i] = this.baseScores[i];
        }
        // NORMAL to NORMAL leaves dirty false. A DEFERRED customer then moves to DONE, which sets
        // dirty. Both calls refresh gameData.cache.
        setPhase(NORMAL);
        if (hasFlag(DEFERRED)) {
            setPhase(DONE);
        }
    }

    /**
     * Only the NORMAL to DONE step sets dirty and queues this customer in gameData.shows, so a
     * DONE call while already DONE does not queue it again. Every call refreshes gameData.cache.
     */
    public final void setPhase(int value) {
        if (this.phase == NORMAL && value == DONE) {
            this.dirty = true;
            gameData.shows.add(this);
        }
        this.phase = value;
        gameData.cache.refresh();
    }

    public final void readState(InputStream in) {
        // The order must match writeState field for field. Phase, stage, the cookCounts length and
        // entries, and tasteScores must fit a byte; score and scores must fit a short.
        this.phase = StreamUtil.readByte(in);
        this.dirty = StreamUtil.readBoolean(in);
        this.stage = StreamUtil.readByte(in);
        this.score = StreamUtil.readShort(in);
        // The cookCounts length comes from the save, not from the current number of missions; done
        // is not restored here.
        this.cookCounts = new int[StreamUtil.readByte(in)];
        for (int i = 0; i < this.cookCounts.length; ++i) {
            this.cookCounts[i] = StreamUtil.readByte(in);
        }
        this.scores = new int[4];
        for (int i = 0; i < this.scores.length; ++i) {
            this.scores[i] = StreamUtil.readShort(in);
        }
        this.tasteScores = new int[8];
        for (int i = 0; i < this.tasteScores.length; ++i) {
            this.tasteScores[i] = StreamUtil.readByte(in);
        }
        // Only normal-kind customers carry unlock flags, and only entries whose customer is VIP
        // are stored, so the record length depends on the kinds of all customers.
        if (this.kind == KIND_NORMAL) {
            for (int i = 0; i < this.unlocked.length; ++i) {
                Customer customer = gameData.customers[i];
                if (customer.kind == KIND_VIP) {
                    this.unlocked[i] = StreamUtil.readBoolean(in);
                }
            }
        }
    }

    public final void writeState(OutputStream out) throws IOException {
        StreamUtil.writeByte(out, (byte) this.phase);
        StreamUtil.writeBoolean(out, this.dirty);
        StreamUtil.writeByte(out, (byte) this.stage);
        StreamUtil.writeShort(out, (short) this.score);
        StreamUtil.writeByte(out, (byte) this.cookCounts.length);
        for (int i = 0; i < this.cookCounts.length; ++i) {
            StreamUtil.writeByte(out, (byte) this.cookCounts[i]);
        }
        for (int i = 0; i < this.scores.length; ++i) {
            StreamUtil.writeShort(out, (short) this.scores[i]);
        }
        for (int i = 0; i < this.tasteScores.length; ++i) {
            StreamUtil.writeByte(out, (byte) this.tasteScores[i]);
        }
        if (this.kind == KIND_NORMAL) {
            for (int i = 0; i < this.unlocked.length; ++i) {
                Customer customer = gameData.customers[i];
                if (customer.kind == KIND_VIP) {
                    StreamUtil.writeBoolean(out, this.unlocked[i]);
                }
            }
        }
    }

    /**
     * type is a recipe type 0..4; a null slot means no bonus.
     */
    public final boolean hasBonus(int type) {
        return this.bonuses[type] != null;
    }

    /**
     * This reads scores, not tasteScores. The stat is halved and banded, so 70 gives 35 and level
     * 2, while 180 or more gives 4.
     */
    final public int tasteLevel(int type) {
        int taste = this.scores[type];
        int scr = taste * 50 / 100;
        if      (scr < 10) return 0;
        else if (scr < 30) return 1;
        else if (scr < 60) return 2;
        else if (scr < 90) return 3;
        else               return 4;
    }

    public final int getCap() {
        return this.cap;
    }

    final public int currentLimit() {
        // Returns -1 once stage passes 30; from stage 4 on, the last threshold.
        boolean exceeded = this.stage > 30;
        return exceeded ? -1 : thresholds[ArrayUtil.min(this.stage, thresholds.length - 1)];
    }

    public final boolean arrest() {
        ArrayUtil au = ArrayUtil.getInstance();
        // Picks the flags2 entry of the current month's season.
        return this.flags2[ArrayUtil.seasonOf(au.saves.ints[2])];
    }

    /**
     * Mastered at stage 30, where nextThreshold gives -1.
     */
    public final boolean isMastered() {
        return this.stage >= 30;
    }

    /**
     * Boost 0..4 of stat type (0..3), from the row's boosts column.
     */
    public final int statBoost(int type) {
        return this.boosts[type];
    }

    public final int nextThreshold() {
        // The threshold grows by ten per stage: stage 1 needs 20, stage 5 needs 60, and from stage
        // 30 on it is -1.
        return this.stage >= 30 ? -1 : this.stage * 10 + 10;
    }

    private static String[] symbols = {"△", "○", "◎"};
    private static String[] genderAgeLabels = {"男性", "女性", "小孩", "青年", "中年", "老年"};
    private static int[] thresholds = {0, 15, 50, 200, 400};
    private static final int[][] moodTable = {
            {  -200,  -100,  20,   40,   30,   50 },
            {  -100,   0,    70,  100,   90,  105 },
            {   0,    50,  100,  103,  105,  105 },
            {  50,   100,  105,  108,  110,  110 },
            { 100,   150,  110,  115,  120,  120 },
            { 150,   200,  120,  125,  130,  130 }
    };

    private static final int[] rentSteps = {
            0,   50, 100, 160, 240, 310, 380, 450, 520 };
    private static int[] levels      = new int[rentSteps.length];
    private static int[]     offsets  = {-40, -20, 0, 20, 40};
    public static final String[] marks = {"×", "△", "‐", "○", "◎"};
    private static int[][]   slotBuffer = new int[4][2];
    private static int[][]   slotBuffer2 = new int[8][2];

    public int spending;
    public int threshold;
    public String shortName;
    private int[] boosts;
    public static final int KIND_NORMAL = 0;
    public static final int KIND_VIP = 1;
    public static final int NORMAL = 0;
    public static final int DONE = 1;

    public static String[] tasteNames = {"美味", "口感", "香气", "色彩"};
    public static final int[] tasteThresholds = { 10, 50, 100, 115, 125, 135, 150 };
    public static final int[] tasteWeights = {2, 1, 0, 1, 2, 3, 4};
    public static final int[] tasteOffsets = {48, 48, 47, 47, 47, 47, 47};
    public static final String[] ratingLabels = { "×", "‐", "○", "◎" };
    public int[] scores;
    public int[] tasteScores;
    public boolean dirty;
    private int[] buffer = new int[3];

    public boolean unlocked[];
    public int[][] tasteTable;
    private int[] baseScores;
    public int[] weightsA;
    public boolean[] flags2;
    public String descriptor;
    public int rank;
    public int[][] bonuses;
    public int stage;
    public int phase;
    public int[] cookCounts;   // times cooked, indexed by mission number
    public boolean[] done;
    public int score;
    private int cap;
    public String name;
    public String label;
    public String[] texts;
    public int[] values;
    public int kind;
    public int hardness;
    public int[][] slotMatrix;
}
