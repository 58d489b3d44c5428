/*
 * Models a dish made from two rows of ingredient ids looked up in the shared game data. create
 * scales each ingredient's four scores by a share into amounts, then spends the unscaled score
 * totals to raise four attribute levels, at costs that depend on the recipe id. The level counts
 * it gains set the sale price, through getScore, applyBonus and requiredExperience, and the tier,
 * while the summed ingredient thresholds set score through updateTier. writeTo and readFrom stream
 * the fields in one fixed order and save the container as its index in the global intArrays list,
 * so that list must hold the same arrays in the same order when loading.
 */
package game.unit;

import app.core.ArrayUtil;
import app.data.Customer;
import app.data.Person;
import app.data.Recipe;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StreamUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class Dish {

    /**
     * Set by the first initialize call and then shared by all dishes; create builds its dish
     * before touching it, which ensures it is set.
     */
    private static ArrayUtil gameData;
    public static final String[] attributeNames = {"美味", "口感", "香气", "色彩"};
    public static final String[] attributeShortNames = {"美", "口", "香", "彩"};
    /**
     * Read by levelOf: a count below 2 gives 0, 2 to 5 gives 1, 6 to 9 gives 2, and 35 or more
     * gives 8.
     */
    private static int[] levelThresholds = new int[]{0, 2, 6, 10, 15, 20, 25, 30, 35};
    private static int[][] tableMatrix = new int[2][8];
    private static int[] pairBuffer = new int[2];
    /**
     * updateTier reads only the first five entries, while getProgressPercent treats all nine as
     * bands 30 wide.
     */
    private static int[] stepBreakpoints = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240};
    /**
     * For each row and slot, the four scores scaled by that slot's percentage; readFrom always
     * builds inner arrays of 4, so they must stay 4 long for a save to load back.
     */
    public int[][][] amounts;
    public int bonus;
    /** The dish's number: the menus are sorted by it (CookingJob); a regular's dish is negative. */
    public int rank;
    /**
     * Start at 1 in initialize; create raises them to at most 30.
     */
    public int[] attributeLevels;
    /**
     * The score left over for each attribute after create has spent it on levels; it is zeroed
     * once a level reaches 30.
     */
    public int[] attributeTotals;
    /**
     * Six ints that initialize files in ArrayUtil.intArrays; copyFrom shares the reference rather
     * than the contents.
     */
    public int[] container;
    /** Ticks before the dish can be served again (the board counts it down). */
    public int cooldown;
    /**
     * Four flags from the main ingredient's flags2; isFlagUnlocked picks one by seasonOf.
     */
    public boolean[] unlockedFlags;
    /**
     * Eight values, 2 by default, taken from the main ingredient's tasteScores; getFlavor reads
     * them as four pairs, getLevelFor by group index.
     */
    public int[] flavorValues;
    /**
     * Holds the recipe's id; it is passed as the first argument of computeValue and picks the
     * suffix in buildName, and -1 makes getRegion return null.
     */
    public int regionId;
    /**
     * Two rows in which -1 marks an empty slot; row 0, slot 0 is the main ingredient.
     */
    public int[][] ingredientIds;
    public boolean isRare;
    /**
     * Starts at 1 and counts each level gained by attributes 0 and 1.
     */
    public int positiveCount;
    /**
     * Starts at 1 and counts each level gained by attributes 2 and 3; it feeds both tier and the
     * price in getScore.
     */
    public int negativeCount;
    /**
     * Between 0 and 5, set by updateTier from totalWeight.
     */
    public int score;
    /**
     * Share of each slot in percent: 100, or 30 or 50 for side slots of row 0.
     */
    public int[][] percentages;
    public int[][] stages;
    public String name;
    /**
     * Sum of the threshold of every filled ingredient slot.
     */
    public int totalWeight;
    public int tier;
    public int spare;
    /** The sum of the ingredients' amounts, as calcTotalScore last gave it. */
    public int totalScore;

    public Dish() {
        initialize();
    }

    /**
     * initialize files a fresh container, which copyFrom then swaps for d's.
     */
    public Dish(Dish d) {
        initialize();
        copyFrom(d);
    }

    /**
     * Returns one less than the index of the first threshold above i: 7 stops at 10, index 3, and
     * gives 2; a negative i gives -1.
     */
    public static int levelOf(int i) {
        for (int index = 0; index < levelThresholds.length; index++) {
            if (i < levelThresholds[index]) {
                return index - 1;
            }
        }
        return levelThresholds.length - 1;
    }

    /**
     * Cost of raising attribute i from level to level + 1; totalPickup 2 doubles it for attributes
     * 0 and 1 and cuts it to 75% for 2 and 3, 0 does the reverse, and 1, 3 and 4 leave it
     * unchanged.
     */
    private static int computeValue(int totalPickup, int i, int level) {
        int value = 0;
        if (level >= 30) {
            value = -1;
        } else {
            // Level 4 gives 4 + 10 + 2 = 16; with totalPickup 2 that is 32 for attribute 0 and 12
            // for attribute 2.
            value = level + 10 + (level / 2);
            if (totalPickup == 2) {
                if (isPositiveType(i)) {
                    value = (value * 200) / 100;
                } else {
                    value = (value * 75) / 100;
                }
            }
            if (totalPickup == 0) {
                if (isPositiveType(i)) {
                    value = (value * 75) / 100;
                } else {
                    value = (value * 200) / 100;
                }
            }
            if (totalPickup == 1) {
                if (isPositiveType(i)) {
                    value = (value * 100) / 100;
                } else {
                    value = (value * 100) / 100;
                }
            }
            if (totalPickup == 3) {
                if (isPositiveType(i)) {
                    value = (value * 100) / 100;
                } else {
                    value = (value * 100) / 100;
                }
            }
            if (totalPickup == 4) {
                if (isPositiveType(i)) {
                    value = (value * 100) / 100;
                } else {
                    value = (value * 100) / 100;
                }
            }
        }
        return value;
    }

    /**
     * Boost doubles the price and rounds it down to a multiple of 50, so 700 becomes 1400.
     */
    public static int applyBonus(int totalPickup, boolean boost) {
        int val = requiredExperience(totalPickup);
        if (boost) {
            val = ((val * 2) / 50) * 50;
        }
        return val;
    }

    /**
     * key indexes the recipes; food must have a row for each of the two ingredient rows, and
     * food[0][0] must be a valid customer index, since the main ingredient is read from it.
     */
    public static Dish create(int key, int[][] food) {
        Dish dish = new Dish();
        dish.regionId = gameData.recipes[key].id;
        for (int i = 0; i < dish.ingredientIds.length; i++) {
            dish.ingredientIds[i] = ArrayUtil.copyOf(food[i]);
            dish.stages[i] = new int[dish.ingredientIds[i].length];
            dish.percentages[i] = new int[dish.ingredientIds[i].length];
            dish.amounts[i] = new int[dish.ingredientIds[i].length][4];
            for (int m = 0; m < dish.ingredientIds[i].length; m++) {
                if (dish.ingredientIds[i][m] != -1) {
                    dish.stages[i][m] = 2;
                    dish.percentages[i][m] = 100;
                    // Side slots of row 0 get a smaller share, 30 if they repeat the main
                    // ingredient and 50 otherwise; getMainIngredientId already works here because
                    // row 0 was copied above.
                    if (i == 0 && m != 0) {
                        Customer ingredient = gameData.customers[dish.ingredientIds[i][m]];
                        if (dish.getMainIngredientId() == ingredient.id) {
                            dish.percentages[i][m] = 30;
                        } else {
                            dish.percentages[i][m] = 50;
                        }
                    }
                    Customer ingredient = gameData.customers[dish.ingredientIds[i][m]];
                    for (int n = 0; n < 4; n++) {
                        // Integer share: a score of 45 at 50 percent gives 22.
                        dish.amounts[i][m][n] = (ingredient.scores[n] * dish.percentages[i][m]) / 100;
                    }
                }
            }
        }
        Customer mainItem = gameData.customers[dish.ingredientIds[0][0]];
        for (int i = 0; i < dish.ingredientIds.length; i++) {
            for (int k = 0; k < dish.ingredientIds[i].length; k++) {
                if (dish.ingredientIds[i][k] != -1) {
                    Customer ingredient = gameData.customers[dish.ingredientIds[i][k]];
                    for (int m = 0; m < ingredient.scores.length; m++) {
                        // Totals add the full scores, not the scaled amounts.
                        dish.attributeTotals[m] += ingredient.scores[m];
                    }
                }
            }
        }
        // tasteScores must fit the eight flavor slots, and flags2 the four flag slots.
        System.arraycopy(mainItem.tasteScores, 0, dish.flavorValues, 0, mainItem.tasteScores.length);
        for (int i = 0; i < mainItem.flags2.length; i++) {
            dish.unlockedFlags[i] = mainItem.flags2[i];
        }
        // 用累计值逐级提升属性等级，等级达到30后清空累计值
        for (int i = 0; i < dish.attributeTotals.length; i++) {
            // With recipe id 1, attribute 0 at level 1 and a total of 30: cost 11 leaves 19 at
            // level 2, cost 13 leaves 6 at level 3, and cost 14 is more than 6, so the loop stops
            // with positiveCount 2 higher. From level 1 every cost is at least 8, so the loop
            // always ends.
            while (true) {
                if (dish.attributeLevels[i] < 30) {
                    int v = dish.valueAt(i, dish.attributeLevels[i]);
                    if (dish.attributeTotals[i] >= v) {
                        dish.attributeTotals[i] -= v;
                        dish.attributeLevels[i]++;
                        if (isPositiveType(i)) {
                            dish.positiveCount++;
                            continue;
                        } else {
                            dish.negativeCount++;
                            continue;
                        }
                    } else {
                        break;
                    }
                } else {
                    dish.attributeTotals[i] = 0;
                    break;
                }
            }
        }
        // negativeCount starts at 1, so 5 levels gained by attributes 2 and 3 give 6 and tier 2.
        dish.tier = levelOf(dish.negativeCount);
        dish.totalWeight = 0;
        for (int i = 0; i < dish.ingredientIds.length; i++) {
            for (int k = 0; k < dish.ingredientIds[i].length; k++) {
                if (dish.ingredientIds[i][k] != -1) {
                    Customer ingredient = gameData.customers[dish.ingredientIds[i][k]];
                    dish.totalWeight += ingredient.threshold;
                }
            }
        }
        dish.updateTier();//根据totalWeight计算score
        return dish;
    }

    public static boolean isPositiveType(int i) {
        return i == 0 || i == 1;
    }

    /**
     * Past the first step, the first five steps cost 200 each, the next five 150, the next five
     * 100 and the rest 50, on a base of 300: 1 gives 300, 3 gives 700 and 8 gives 1300 + 300 =
     * 1600; 0 gives 100, as the negative step is kept.
     */
    public static int requiredExperience(int totalPickup) {
        int val = totalPickup - 1;
        int total = ArrayUtil.min(val, 5) * 200 + 300;
        int rest = ArrayUtil.max(val - 5, 0);
        total += ArrayUtil.min(rest, 5) * 150;
        rest = ArrayUtil.max(rest - 5, 0);
        total += ArrayUtil.min(rest, 5) * 100;
        return ArrayUtil.max(rest - 5, 0) * 50 + total;
    }

    /**
     * Sets the starting state that create and readFrom build on: two empty ingredient rows, levels
     * and counts at 1 and flavors at 2.
     */
    private void initialize() {
        if (gameData == null) {
            gameData = ArrayUtil.getInstance();
        }
        this.name = "";
        this.attributeTotals = new int[4];
        this.attributeLevels = new int[4];
        ArrayUtil.fill(this.attributeLevels, 1);
        this.flavorValues = new int[8];
        ArrayUtil.fill(this.flavorValues, 2);
        this.positiveCount = 1;
        this.negativeCount = 1;
        this.regionId = 0;
        this.ingredientIds = new int[2][0];
        this.stages = new int[2][0];
        this.percentages = new int[2][0];
        this.amounts = new int[2][0][0];
        this.container = new int[6];
        // Saved by its index in intArrays (writeTo), so every container is filed there.
        ArrayUtil.intArrays.add(this.container);
        this.unlockedFlags = new boolean[4];
        this.isRare = false;
        this.totalWeight = 0;
        this.score = 0;
    }

    /**
     * i = 2 with offset 1 reads index 5; i must be 0 to 3 and offset 0 or 1.
     */
    public final int getFlavor(int i, int offset) {
        return this.flavorValues[(i * 2) + offset];
    }

    public final int resolveTypeFor(Person player) {
        return Customer.tasteThresholds[getLevelFor(player)];
    }

    /**
     * The flag is checked only when addFlag is true; an unlocked flag doubles the price that
     * negativeCount sets.
     */
    public final int getScore(boolean addFlag) {
        return applyBonus(this.negativeCount, addFlag && isFlagUnlocked());
    }

    @Override
    public final Dish clone() {
        Dish clone = new Dish();
        clone.copyFrom(this);
        return clone;
    }

    /**
     * Ingredient arrays are replaced by ArrayUtil.copyOf results, while flavors, flags, totals and
     * levels are copied element by element into this dish's own arrays; container is the very
     * array other holds, so both save the same index.
     */
    public final void copyFrom(Dish other) {
        this.rank = other.rank;
        this.name = other.name;
        this.regionId = other.regionId;
        this.tier = other.tier;
        this.positiveCount = other.positiveCount;
        this.negativeCount = other.negativeCount;
        this.totalWeight = other.totalWeight;
        this.score = other.score;
        this.bonus = other.bonus;
        this.container = other.container;
        this.cooldown = other.cooldown;
        this.isRare = other.isRare;
        this.ingredientIds = ArrayUtil.copyOf(other.ingredientIds);
        this.stages = ArrayUtil.copyOf(other.stages);
        this.percentages = ArrayUtil.copyOf(other.percentages);
        this.amounts = ArrayUtil.copyOf(other.amounts);
        System.arraycopy(other.flavorValues, 0, this.flavorValues, 0, this.flavorValues.length);
        System.arraycopy(other.unlockedFlags, 0, this.unlockedFlags, 0, this.unlockedFlags.length);
        System.arraycopy(other.attributeTotals, 0, this.attributeTotals, 0, this.attributeTotals.length);
        System.arraycopy(other.attributeLevels, 0, this.attributeLevels, 0, this.attributeLevels.length);
    }

    /**
     * Reads in exactly the order writeTo writes. The two rows come from initialize, so the stream
     * must hold exactly two ingredient rows.
     */
    public final void readFrom(InputStream in) {
        this.rank = StreamUtil.readInt(in);
        this.name = StreamUtil.readString(in);
        this.regionId = StreamUtil.readInt(in);
        this.positiveCount = StreamUtil.readInt(in);
        this.negativeCount = StreamUtil.readInt(in);
        this.tier = StreamUtil.readInt(in);
        this.totalWeight = StreamUtil.readInt(in);
        this.score = StreamUtil.readInt(in);
        this.cooldown = StreamUtil.readInt(in);
        for (int i = 0; i < this.ingredientIds.length; i++) {
            int count = StreamUtil.readInt(in);
            this.ingredientIds[i] = new int[count];
            this.stages[i] = new int[count];
            this.percentages[i] = new int[count];
            this.amounts[i] = new int[count][4];
            for (int k = 0; k < this.ingredientIds[i].length; k++) {
                this.ingredientIds[i][k] = StreamUtil.readInt(in);
                this.stages[i][k] = StreamUtil.readInt(in);
                this.percentages[i][k] = StreamUtil.readInt(in);
                for (int n = 0; n < this.amounts[i][k].length; n++) {
                    this.amounts[i][k][n] = StreamUtil.readInt(in);
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            this.attributeTotals[i] = StreamUtil.readInt(in);
            this.attributeLevels[i] = StreamUtil.readInt(in);
        }
        for (int i = 0; i < this.flavorValues.length; i++) {
            this.flavorValues[i] = StreamUtil.readInt(in);
        }
        for (int i = 0; i < this.unlockedFlags.length; i++) {
            this.unlockedFlags[i] = StreamUtil.readBoolean(in);
        }
        int index = StreamUtil.readInt(in);
        // Resolves the saved index in intArrays, which must already hold the saved containers at
        // the same positions.
        this.container = (int[]) gameData.intArrays.items[index];
        this.bonus = StreamUtil.readInt(in);
        this.isRare = StreamUtil.readBoolean(in);
    }

    public final void writeTo(OutputStream out) throws IOException {
        StreamUtil.writeInt(out, this.rank);
        StreamUtil.writeString(out, this.name);
        StreamUtil.writeInt(out, this.regionId);
        StreamUtil.writeInt(out, this.positiveCount);
        StreamUtil.writeInt(out, this.negativeCount);
        StreamUtil.writeInt(out, this.tier);
        StreamUtil.writeInt(out, this.totalWeight);
        StreamUtil.writeInt(out, this.score);
        StreamUtil.writeInt(out, this.cooldown);
        for (int i = 0; i < this.ingredientIds.length; i++) {
            StreamUtil.writeInt(out, this.ingredientIds[i].length);
            for (int k = 0; k < this.ingredientIds[i].length; k++) {
                StreamUtil.writeInt(out, this.ingredientIds[i][k]);
                StreamUtil.writeInt(out, this.stages[i][k]);
                StreamUtil.writeInt(out, this.percentages[i][k]);
                for (int n = 0; n < this.amounts[i][k].length; n++) {
                    StreamUtil.writeInt(out, this.amounts[i][k][n]);
                }
            }
        }
        for (int i = 0; i < 4; i++) {
            StreamUtil.writeInt(out, this.attributeTotals[i]);
            StreamUtil.writeInt(out, this.attributeLevels[i]);
        }
        for (int i = 0; i < this.flavorValues.length; i++) {
            StreamUtil.writeInt(out, this.flavorValues[i]);
        }
        for (int i = 0; i < this.unlockedFlags.length; i++) {
            StreamUtil.writeBoolean(out, this.unlockedFlags[i]);
        }
        // Saves the container's position in intArrays rather than its contents.
        int index = gameData.intArrays.indexOf(this.container);
        StreamUtil.writeInt(out, index);
        StreamUtil.writeInt(out, this.bonus);
        StreamUtil.writeBoolean(out, this.isRare);
    }

    /**
     * The recipe id goes in as totalPickup, so recipe 2 makes attributes 0 and 1 dearer and recipe
     * 0 makes 2 and 3 dearer.
     */
    public final int valueAt(int i, int level) {
        return computeValue(this.regionId, i, level);
    }

    public final int getLevelFor(Person player) {
        // groupIndex must fall between 0 and 7; any flavor past the end of tasteThresholds maps to
        // its last entry.
        return ArrayUtil.min(this.flavorValues[player.groupIndex()], Customer.tasteThresholds.length - 1);
    }

    public final boolean isFlagUnlocked() {
        ArrayUtil instance = ArrayUtil.getInstance();
        // seasonOf must return 0 to 3 to pick one of the four flags.
        return this.unlockedFlags[ArrayUtil.seasonOf(instance.saves.ints[2])];
    }

    public final int getBonusScore() {
        return getScore(true);
    }

    /**
     * What the budget leaves over the sale price; negative when the dish is too dear for it.
     */
    public final int priceLevel(int budget) {
        return budget - getBonusScore();
    }

    public final int getScoreAt(int i) {
        // Cost of the next level of attribute i at its current level, or -1 once it has reached
        // 30.
        return computeValue(this.regionId, i, this.attributeLevels[i]);
    }

    public final String buildName() {
        ArrayUtil instance = ArrayUtil.getInstance();
        ObjectList list = new ObjectList();
        for (int i = 0; i < this.ingredientIds.length; i++) {
            for (int k = 0; k < this.ingredientIds[i].length; k++) {
                if (this.ingredientIds[i][k] != -1) {
                    list.add(gameData.customers[this.ingredientIds[i][k]]);
                }
            }
        }
        // Read before the count check, so row 0, slot 0 must hold a valid id.
        Customer mainItem = getMainItem();
        String name = null;
        if (list.size == 0) {
            name = "醋饭";
        } else if (list.size == 1) {
            name = mainItem.label;
        } else {
            Integer num;
            int[] ids = {-1, -1};
            // The main ingredient takes slot 0 when its values[1] is 0, else slot 1; the free slot
            // is then filled at random from ingredients that have a text for it, and the main one
            // may be among them.
            if (mainItem.values[1] == 0) {
                ids[0] = mainItem.id;
            } else {
                ids[1] = mainItem.id;
            }
            int slot = ids[0] == -1 ? 0 : 1;
            ObjectList candidates = new ObjectList();
            for (int i = 0; i < list.size; i++) {
                Customer ingredient = (Customer) list.items[i];
                if (ingredient.texts[slot].length() > 0) {
                    candidates.add(new Integer(ingredient.id));
                }
            }
            if (candidates.size > 0) {
                num = (Integer) candidates.items[ArrayUtil.random(candidates.size)];
                ids[slot] = num.intValue();
            }
            // Only slot 1 filled gives that ingredient's name, both filled gives texts[0] of the
            // first plus texts[1] of the second, and only slot 0 filled gives its name.
            if (ids[0] == -1 && ids[1] != -1) {
                name = instance.customers[ids[1]].name;
            } else if (ids[0] == -1 || ids[1] != -1) {
                name = (ids[0] == -1 && ids[1] == -1) ? "醋饭" : instance.customers[ids[0]].texts[0] + instance.customers[ids[1]].texts[1];
            } else {
                name = instance.customers[ids[0]].name;
            }
        }
        // Room left in a 14-byte budget, counted in bytes of the platform's default charset.
        int length = 14 - name.getBytes().length;
        // 追加后缀与序号，直到名字不与已有料理重复
        for (int attempt = 0; ; attempt++) {
            // After the first try, one byte is set aside for the number.
            int space = attempt > 0 ? length - 1 : length;
            String suffix;
            if (this.regionId == 1) {
                suffix = space >= 4 ? "军舰" : space >= 2 ? "舰" : "";
            } else if (this.regionId == 2) {
                suffix = space >= 4 ? "小卷" : space >= 2 ? "卷" : "";
            } else {
                suffix = "";
            }
            String name2 = name + suffix + (attempt > 0 ? String.valueOf(attempt) : "");
            boolean findName = true;
            // Every dish of every menu is checked; attempt counts up from 0 and the first name no
            // dish uses is returned.
            for (int group = 0; group < gameData.menus.length; group++) {
                for (int k = 0; k < gameData.menus[group].size; k++) {
                    if (((Dish) gameData.menus[group].items[k]).name.equals(name2)) {
                        findName = false;
                        break;
                    }
                }
                if (!findName) {
                    break;
                }
            }
            if (findName) {
                return name2;
            }
        }
    }

    public final int getMainIngredientId() {
        return this.ingredientIds[0][0];
    }

    /**
     * Maps percent onto bands 30 wide worth 100 each, then subtracts score * 100. For 45, the band
     * below 60 (i = 2) gives 15 of 30, so 50 + 200 = 250, and 150 after score 1. percent must not
     * be negative, since 0 already stops at i = 1 and anything lower would read index -1.
     */
    public final int getProgressPercent(int percent) {
        int finalPercent = 0;

        int fromStage = score;

        for (int i=0; i < stepBreakpoints.length; i++) {
            if (percent < stepBreakpoints[i]) {
                int range = stepBreakpoints[i] - stepBreakpoints[i-1];
                int into = percent - stepBreakpoints[i-1];
                finalPercent = (into*100/range) + i*100;
                break;
            }
        }

        // 240 or more lies past the last band and gives 900.
        if (percent >= stepBreakpoints[stepBreakpoints.length-1]) {
            finalPercent = stepBreakpoints.length*100;
        }

        finalPercent -= fromStage*100;

        return finalPercent;
    }

    /** The sum of every ingredient's amounts: its scores scaled by its share. */
    public final int calcTotalScore() {
        int total = 0;
        for (int i = 0; i < this.amounts.length; i++) {
            for (int m = 0; m < this.amounts[i].length; m++) {
                for (int n = 0; n < this.amounts[i][m].length; n++) {
                    total += this.amounts[i][m][n];
                }
            }
        }
        return total;
    }

    public final Customer getMainItem() {
        return gameData.customers[this.ingredientIds[0][0]];
    }

    public final Recipe getRegion() {
        // A recipe id of -1 gives null; any other id indexes the recipes directly.
        return this.regionId == -1 ? null : ArrayUtil.getInstance().recipes[this.regionId];
    }

    public final boolean isValid() {
        // Any negative rank makes the dish invalid.
        return this.rank >= 0;
    }

    public final void updateTier() {
        score = 0;

        score = 0;
        // Counts the breakpoints 0, 30, 60, 90 and 120 that totalWeight reaches: 75 gives 3, 120
        // or more gives 5, and any weight of 0 or more gives at least 1.
        while (score < 5 && totalWeight >= stepBreakpoints[score]) {
            score++;
        }
    }
}
