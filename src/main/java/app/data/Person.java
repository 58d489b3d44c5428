/*
 * Holds one staff member defined by a tab-separated row. The constructor parses the fixed
 * definition, reset copies its start values into the run fields, and load and save carry those run
 * fields through a game slot. load always calls reset first, so a person flagged 256 keeps its
 * start values and save writes nothing for it. setState handles entry into state 1, from reset and
 * from tryAcquire: it recomputes tier for flag 64, queues the person in gameData.shows on a 0-to-1
 * change and marks the unlock record. The getters derive pay, tier bands and level thresholds from
 * the run fields.
 */
package app.data;

import app.core.ArrayUtil;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Person extends GameEntity {
    public static final String[] titles = new String[]{"\u6c14\u529b", "\u8c03\u7406", "\u641c\u7d22", "\u63a5\u5ba2"};
    public static final int[] ages = new int[]{0, 1, 2, 3};
    public static int[] flags3 = new int[]{1, 2, 3};
    public static final int[] ageBands = new int[]{1, 2};
    public static final String[] genders = new String[]{"\u7537\u6027", "\u5973\u6027"};
    public static final String[] stages = new String[]{"\u5c0f\u5b69", "\u9752\u5e74", "\u4e2d\u5e74", "\u8001\u5e74"};
    public static final String[] personaLabels = new String[]{"\u7537\u5b69", "\u5973\u5b69", "\u9752\u5e74\u7537\u6027", "\u9752\u5e74\u5973\u6027", "\u4e2d\u5e74\u7537\u6027", "\u4e2d\u5e74\u5973\u6027", "\u8001\u5e74\u7537\u6027", "\u8001\u5e74\u5973\u6027"};
    public static final int[][] stageTable = new int[][]{{0, 0}, {0, 3}, {2, 3}};
    /**
     * Experience needed for each level, indexed by step in getThreshold; ten entries cover steps 0
     * to 9, so step 2 needs 40.
     */
    private int[] thresholds = new int[]{0, 15, 40, 80, 120, 150, 200, 250, 300, 400};
    public int gender;
    public int ageGroup;
    public int slots;
    public int fixedCost;
    public int[] costs;
    public int fromLevel;
    public int toLevel;
    private int startIndex;
    public int bonus;
    private int baseTier;
    private int startEnergy;
    private int startGain;
    private int startTurns;
    public String title;
    public String subtitle;
    public int[][] frames;
    public int index;
    private int[][] conditions;
    public int[][] actionsA;
    public String text;
    public int[][] actionsB;
    public String reply;
    public int[][] actionsC;
    private String hint;
    /**
     * 0 is idle per isIdle and 1 is active; load and save keep it as a 16-bit value.
     */
    public int state;
    /**
     * Current stat values, one per frames row, started from each row's first value by reset and
     * saved as 16-bit values in the same order.
     */
    public int[] counts;
    public int startValue;
    public int step;
    public int tier;
    public int gain;
    public int stamina;
    public int turns;
    public int fans;
    public int rounds;
    public int energy;
    public int exp;
    /** Hours spent in the shop while it is open (the board adds one an hour). */
    public int count;
    public boolean wasActivated;
    public int animSet;
    public int portrait;
    public int eventId;
    public int maxLevel;
    public int money;
    public int[] preferences;
    public int role;
    public int upkeep;
    public int grade;
    public int moveFlag;

    public Person() {
    }

    /**
     * One row of charas.txt, 36 tab-separated columns: 0 title (the name), 1 subtitle, 2 gender
     * (0/1), 3 ageGroup (0..3), 4 slots, 5 fixedCost, 6 costs (int list), 7 fromLevel, 8 toLevel (starting
     * salary), 9 start level, 10 bonus, 11 base tier, 12 start energy, 13 start gain, 14 start
     * turns, 15 frames (one "start,max" row per stat, eased over the levels), 16 index,
     * 17 conditions, 18 actions on joining, 19 text (hire comment), 20 actions on hiring,
     * 21 reply (fire comment; empty takes a default), 22 actions on firing, 23 hint, 24 flags,
     * 25 and 26 unused, 27 animSet, 28 portrait (-1 none), 29 eventId,
     * 30 maxLevel, 31 money, 32 preferences (int list), 33 role, 34 upkeep, 35 grade (1..3: which
     * dish tier makes the person's texts 241..243 play; 0 none).
     */
    public Person(int id, String data) {
        this.id = id;
        String[] parts = StringUtil.split(data, "\t");
        this.title = parts[0];
        this.subtitle = parts[1];
        this.gender = Integer.parseInt(parts[2]);
        this.ageGroup = Integer.parseInt(parts[3]);
        this.slots = Integer.parseInt(parts[4]);
        this.fixedCost = Integer.parseInt(parts[5]);
        this.costs = ArrayUtil.parseInts(parts[6]);
        this.fromLevel = Integer.parseInt(parts[7]);
        this.toLevel = Integer.parseInt(parts[8]);
        this.startIndex = Integer.parseInt(parts[9]);
        this.bonus = Integer.parseInt(parts[10]);
        this.baseTier = Integer.parseInt(parts[11]);
        this.startEnergy = Integer.parseInt(parts[12]);
        this.startGain = Integer.parseInt(parts[13]);
        this.startTurns = Integer.parseInt(parts[14]);
        this.frames = Quest.parseGrid(parts[15]);
        this.index = Integer.parseInt(parts[16]);
        this.conditions = Quest.parseGrid(parts[17]);
        this.actionsA = Quest.parseGrid(parts[18]);
        this.text = parts[19];
        this.actionsB = Quest.parseGrid(parts[20]);
        this.reply = parts[21];
        this.actionsC = Quest.parseGrid(parts[22]);
        this.hint = parts[23];
        this.flags = Integer.parseInt(parts[24]);
        // Columns 25 and 26 are not read, but the row still needs all 36 columns because 27 to 35
        // follow them.
        this.animSet = Integer.parseInt(parts[27]);
        this.portrait = Integer.parseInt(parts[28]);
        this.eventId = Integer.parseInt(parts[29]);
        this.maxLevel = Integer.parseInt(parts[30]);
        this.money = Integer.parseInt(parts[31]);
        this.preferences = ArrayUtil.parseInts(parts[32]);
        this.role = Integer.parseInt(parts[33]);
        this.upkeep = Integer.parseInt(parts[34]);
        this.grade = Integer.parseInt(parts[35]);
        // A costs list starting with -1 takes fixedCost as its first entry unless fixedCost is
        // also -1, so costs {-1, 5} with fixedCost 20 become {20, 5}.
        if (this.costs[0] == -1 && this.fixedCost != -1) {
            this.costs[0] = this.fixedCost;
        }
        if (this.reply.length() == 0) {
            // With no reply in the row, one of these twelve defaults is picked by id: id 14 takes
            // index 14 % 12 = 2, and persons whose ids are twelve apart share a reply.
            String[] replies = new String[]{"\u5bb6\u91cc\u7684\u8d37\u6b3e\u8fd8\u670930\u5e74\u8981\u8fd8", "\u547c\u547c\u547c\uff0c\u8981\u628a\u6211\u88c1\u4e86\u5417\u2026", "\u89c9\u5f97\u8fd8\u80fd\u6d3b\u8dc3\u5462", "\u7a0d\u5fae\u8003\u8651\u8fc7\u8981\u5f15\u9000\u7684", "\u89c9\u5f97\u81ea\u5df1\u63a5\u4e0b\u53bb\u4f1a\u6210\u957f\u7684", "\u91cd\u65b0\u8003\u8651\u4e00\u4e0b\u597d\u5417\u2026", "\u6211\u7684\u5b58\u6b3e\u53ea\u67093000\u5143\u54df\uff1f", "\u5f88\u671f\u5f85\u518d\u5c31\u4e1a", "\u89c9\u5f97\u81ea\u5df1\u8fd8\u80fd\u53d1\u5149", "\u4e0d\u4e0d\uff0c\u522b\u4eba\u624d\u5e94\u8be5\u2026", "\u4ece\u660e\u5929\u5f00\u59cb\u4f1a\u66f4\u52a0\u52aa\u529b\u7684\u2026", "\u6211\u4ece\u73b0\u5728\u5f00\u59cb\u4f1a\u767b\u4e0a\u9ad8\u5cf0"};
            this.reply = replies[this.id % replies.length];
        }
        // A person with both flags 32 and 128 is recorded in ArrayUtil.specialPersonId; if several
        // rows carry both, the one constructed last wins.
        if (this.hasFlag(32) && this.hasFlag(128)) {
            ArrayUtil.specialPersonId = this.id;
        }
    }

    /**
     * Every row of frames needs a first entry. setState(0) comes before the flag 1 check, so a
     * person who starts present gets a real 0-to-1 change in setState(1): it is queued in shows,
     * marked activated and recorded in charaFlags, like one acquired in play.
     */
    public final void reset() {
        this.counts = new int[this.frames.length];
        for (int idx = 0; idx < this.counts.length; ++idx) {
            this.counts[idx] = this.frames[idx][0];
        }
        // startValue begins at the toLevel column and step at the start level column; stamina
        // always restarts at 1.
        this.startValue = this.toLevel;
        this.step = this.startIndex;
        this.tier = this.baseTier;
        this.energy = this.startEnergy;
        this.gain = this.startGain;
        this.stamina = 1;
        this.fans = 0;
        this.rounds = 0;
        this.exp = 0;
        this.turns = this.startTurns;
        this.count = 0;
        this.wasActivated = false;
        this.setState(0);
        if (this.hasFlag(1)) {
            this.setState(1);
        }
    }

    public final void setState(int value) {
        int matchingCount;
        int idx;
        if (value == 1 && this.state != 1 && this.hasFlag(64)) {
            // Tier grows by one for every four active persons carrying flags 8 and 64
            matchingCount = 0;
            // The loop runs before state is set, so the person being activated is not counted.
            // Tier is rebuilt from baseTier each time, so nine such active persons give baseTier +
            // 2.
            for (idx = 0; idx < gameData.persons.length; ++idx) {
                Person other = gameData.persons[idx];
                if (other.state != 1 || !other.hasFlag(8) || !other.hasFlag(64)) continue;
                ++matchingCount;
            }
            this.tier = this.baseTier;
            this.tier += matchingCount / 4;
        }
        // wasActivated stays true until reset. Every entry into state 1 writes the unlock entry,
        // so id must be within charaFlags[0]. A person come forward (0 to 1) waits to be announced.
        if (this.state == 0 && value == 1) {
            gameData.shows.add(this);
        }
        this.state = value;
        if (value == 1) {
            this.wasActivated = true;
        }
        if (this.state == 1) {
            gameData.record.charaFlags[0][this.id] = 1;
        }
    }

    /**
     * Reads back what save wrote, in the same order. reset runs first, so a flag 256 person, which
     * save skips, ends with start values and consumes no bytes. The number of counts read depends
     * on frames.length, so a slot reads correctly only while each person's frames row count
     * matches the count it was saved with.
     */
    public final void load(InputStream reader) {
        this.reset();
        if (this.hasFlag(256)) {
            return;
        }
        // state is set directly rather than through setState, so loading neither queues the person
        // in shows nor touches the unlock record.
        this.state = StreamUtil.readShort(reader);
        this.wasActivated = StreamUtil.readBoolean(reader);
        this.counts = new int[this.frames.length];
        for (int idx = 0; idx < this.counts.length; ++idx) {
            this.counts[idx] = StreamUtil.readShort(reader);
        }
        this.startValue = StreamUtil.readInt(reader);
        this.step = StreamUtil.readInt(reader);
        this.tier = StreamUtil.readInt(reader);
        this.gain = StreamUtil.readInt(reader);
        this.turns = StreamUtil.readInt(reader);
        this.stamina = StreamUtil.readInt(reader);
        this.fans = StreamUtil.readInt(reader);
        this.rounds = StreamUtil.readInt(reader);
        this.energy = StreamUtil.readInt(reader);
        this.exp = StreamUtil.readInt(reader);
        this.count = StreamUtil.readInt(reader);
    }

    /**
     * Writes state as a short, then wasActivated, each count as a short and eleven ints; the order
     * must match load.
     */
    public final void save(OutputStream writer) throws IOException {
        if (this.hasFlag(256)) {
            return;
        }
        StreamUtil.writeShort(writer, (short)this.state);
        StreamUtil.writeBoolean(writer, this.wasActivated);
        for (int idx = 0; idx < this.counts.length; ++idx) {
            StreamUtil.writeShort(writer, (short)this.counts[idx]);
        }
        StreamUtil.writeInt(writer, this.startValue);
        StreamUtil.writeInt(writer, this.step);
        StreamUtil.writeInt(writer, this.tier);
        StreamUtil.writeInt(writer, this.gain);
        StreamUtil.writeInt(writer, this.turns);
        StreamUtil.writeInt(writer, this.stamina);
        StreamUtil.writeInt(writer, this.fans);
        StreamUtil.writeInt(writer, this.rounds);
        StreamUtil.writeInt(writer, this.energy);
        StreamUtil.writeInt(writer, this.exp);
        StreamUtil.writeInt(writer, this.count);
    }

    /**
     * When gameData.checkConditions accepts the conditions, the person becomes active before
     * actionsA run, so the actions already see state 1 and, coming from state 0, the shows entry.
     */
    @Override
    public final boolean tryAcquire() {
        boolean matches = gameData.checkConditions(this.conditions);
        if (matches) {
            this.setState(1);
            gameData.runActions(this.actionsA, true, this.title, null, 0);
        }
        return matches;
    }

    @Override
    public final boolean isIdle() {
        return this.state == 0;
    }

    /**
     * Maps the raw tier to a band from 1 to 6: 0 or less gives 1, 1 and 2 give 2, 3 to 5 give 3, 6
     * to 8 give 4, 9 and 10 give 5, and above 10 gives 6; tier 7 returns 4.
     */
    public final int getTier() {
        int result = 2;
        if (this.tier <= 0) {
            result = 1;
        } else if (this.tier > 2) {
            result = this.tier <= 5 ? 3 : (this.tier <= 8 ? 4 : (this.tier <= 10 ? 5 : 6));
        }
        return result;
    }

    /**
     * The cap comes from gameData.saves.ints[53], which every person shares, not from the maxLevel
     * column.
     */
    public final boolean isMaxLevel() {
        return this.step >= gameData.saves.ints[53];
    }

    public final int getTimer() {
        return this.turns;
    }

    /**
     * Cost grows with the square of energy above 10, with integer division: energy of 10 or less
     * gives 30, 14 gives 16 * 10 / 100 + 30 = 31, and 20 gives 40. getCostB applies the same
     * formula to gain.
     */
    public final int getCostA() {
        int adjusted = ArrayUtil.max(this.energy - 10, 0);
        return adjusted * adjusted * 10 / 100 + 30;
    }

    public final int getCostB() {
        int adjusted = ArrayUtil.max(this.gain - 10, 0);
        return adjusted * adjusted * 10 / 100 + 30;
    }

    public final int groupIndex() {
        // Customer type 0..7 as in DemographicTables: age groups 0..3 add 0, 2, 4 or 6 to the
        // gender. Any other age group returns 2 regardless of gender.
        int result = 2;
        if (this.ageGroup == 0) {
            result = this.gender + 0;
        } else if (this.ageGroup == 1) {
            result = this.gender + 2;
        } else if (this.ageGroup == 2) {
            result = this.gender + 4;
        } else if (this.ageGroup == 3) {
            result = this.gender + 6;
        }
        return result;
    }

    /**
     * Returns -1 at the cap, so callers can tell the maximum apart from a real threshold.
     */
    public final int getThreshold() {
        return this.isMaxLevel() ? -1 : this.thresholds[this.step];
    }
}
