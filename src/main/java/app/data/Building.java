package app.data;

import app.core.ArrayUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.ui.Sprite;
import ralrarex.android.util.StreamUtil;
import ralrarex.android.util.StringUtil;

/**
 * A row of chips.txt: a facility that can be built on the board (tables, seats, kitchens, belts,
 * decorations), with its size and pictures by facing, its prices and its stats.
 */
public final class Building extends GameEntity {

    public Building() {}

    /**
     * Row is 52 tab-separated fields: field 48 holds the flags, 49 the area (1: offered in the
     * build menu), 50 the order in that menu and 51 its page there. Int lists are
     * comma-separated, grids '&'-separated rows, cubes '/'-separated grids, and the cell
     * tables one cube per facing, separated by ';'.
     */
    public Building(int rowIndex, String row) {
        this.id = rowIndex;
        String[] fields = StringUtil.split(row, "\t");
        this.name = fields[0];
        this.description = ArrayUtil.parseText(fields[1]);
        this.altDescription = ArrayUtil.parseText(fields[2]);
        this.kind = Integer.parseInt(fields[3]);
        this.kindId = Integer.parseInt(fields[4]);
        this.typeId = Integer.parseInt(fields[5]);
        this.type = Integer.parseInt(fields[6]);
        this.category = Integer.parseInt(fields[7]);
        this.groupIndex = Integer.parseInt(fields[8]);
        this.spriteId = Integer.parseInt(fields[9]);
        this.iconId = Integer.parseInt(fields[10]);
        this.price = Integer.parseInt(fields[11]);
        this.cost = Integer.parseInt(fields[12]);
        this.removeCost = Integer.parseInt(fields[13]);
        this.upkeep = Integer.parseInt(fields[14]);
        this.rate = Integer.parseInt(fields[15]);
        this.capacity = Integer.parseInt(fields[16]);
        this.quality = Integer.parseInt(fields[17]);
        this.tier = Integer.parseInt(fields[18]);
        this.grade = Integer.parseInt(fields[19]);
        this.itemId = Integer.parseInt(fields[20]);
        this.eventId = Integer.parseInt(fields[21]);
        this.effectType = Integer.parseInt(fields[22]);
        this.rewardType = Integer.parseInt(fields[23]);
        this.placeType = Integer.parseInt(fields[24]);
        this.delay = Integer.parseInt(fields[25]);
        this.defaultFacing = Integer.parseInt(fields[26]);
        this.width = Integer.parseInt(fields[27]);
        this.height = Integer.parseInt(fields[28]);
        this.allowedBases = ArrayUtil.parseInts(fields[29]);
        this.requires = ArrayUtil.parseInts(fields[30]);
        this.defaults = ArrayUtil.parseInts(fields[31]);
        this.levels = ArrayUtil.parseInts(fields[32]);
        this.bonus = ArrayUtil.parseInts(fields[33]);
        this.slotCounts = ArrayUtil.parseInts(fields[34]);
        this.statIndexes = ArrayUtil.parseInts(fields[35]);
        this.statVisible = toBooleans(ArrayUtil.parseInts(fields[36]));
        this.tastes = ArrayUtil.parseInts(fields[37]);
        this.enabled = toBooleans(ArrayUtil.parseInts(fields[38]));
        this.stats = ArrayUtil.parseInts(fields[39]);
        this.prices = ArrayUtil.parseInts(fields[40]);
        this.ranges = Quest.parseGrid(fields[41]);
        this.offsets = Quest.parseGrid(fields[42]);
        this.iconOffsets = Quest.parseGrid(fields[43]);
        this.shape = Quest.parseGrid(fields[44]);
        this.frames = ArrayUtil.parseIntCube(fields[45]);
        this.slots = ArrayUtil.parseIntCube(fields[46]);
        String[] facings = fields[47].length() == 0 ? new String[0] : StringUtil.split(fields[47], ";");
        this.cells = new int[facings.length][][][];
        for (int i = 0; i < facings.length; ++i) {
            this.cells[i] = ArrayUtil.parseIntCube(facings[i]);
        }
        this.flags = Integer.parseInt(fields[48]);
        this.area = Integer.parseInt(fields[49]);
        this.order = Integer.parseInt(fields[50]);
        this.page = Integer.parseInt(fields[51]);
        // Every facing has the same number of slots, so facing 0 gives the count.
        this.slotCount = this.slots.length == 0 ? 0 : this.slots[0].length;
    }

    private static boolean[] toBooleans(int[] values) {
        boolean[] result = new boolean[values.length];
        for (int i = 0; i < values.length; ++i) {
            result[i] = values[i] > 0;
        }
        return result;
    }

    /**
     * Brings the run state to the start of a game: nothing built or owned, no levels, no
     * training. The per-item and per-ingredient tables are sized from the loaded tables.
     */
    public final void reset() {
        this.isNew = false;
        this.built = false;
        this.active = hasFlag(FLAG_ACTIVE);
        this.status = 0;
        this.level = 0;
        this.count = 0;
        this.direction = this.defaultFacing;
        this.statLevels = new int[this.stats.length];
        this.skills = new int[8];
        this.stock = new int[gameData.missions.length];
        this.unlockedItems = new boolean[gameData.missions.length];
        this.ingredientCounts = new int[gameData.customers.length];
    }

    /**
     * The run state, saved with the game slot: reset has sized the tables, which are read in
     * place. Field order must match writeState.
     */
    public final void readState(InputStream in) {
        this.built = StreamUtil.readBoolean(in);
        this.count = StreamUtil.readInt(in);
        int[][] tables = {this.statLevels, this.skills, this.stock};
        for (int t = 0; t < tables.length; t++) {
            for (int i = 0; i < tables[t].length; i++) {
                tables[t][i] = StreamUtil.readInt(in);
            }
        }
    }

    public final void writeState(OutputStream out) throws IOException {
        StreamUtil.writeBoolean(out, this.built);
        StreamUtil.writeInt(out, this.count);
        int[][] tables = {this.statLevels, this.skills, this.stock};
        for (int t = 0; t < tables.length; t++) {
            for (int i = 0; i < tables[t].length; i++) {
                StreamUtil.writeInt(out, tables[t][i]);
            }
        }
    }

    /** Facings 0 and 2 keep width along x; facings 1 and 3 turn the footprint. */
    public final int getWidth(int facing) {
        return facing % 2 == 0 ? this.width : this.height;
    }

    public final int getHeight(int facing) {
        return facing % 2 == 0 ? this.height : this.width;
    }

    /** {width, height} of the footprint in the facing. */
    public final int[] getFootprint(int facing) {
        return new int[] {getWidth(facing), getHeight(facing)};
    }

    /** {dx, dy} from the anchor cell to where the picture is drawn. */
    public final int[] getOffset(int facing) {
        return this.offsets[facing];
    }

    public final int[] getIconOffset(int facing) {
        return this.iconOffsets[facing];
    }

    /** {frame, depth, ...} of one picture layer in the facing. */
    public final int[] getFrameInfo(int facing, int layer) {
        return this.frames[facing][layer];
    }

    public final int getLayers(int facing) {
        return this.frames[facing].length;
    }

    /** Cell layer 0 is the occupancy mask of the footprint. */
    public final int[][] getMask(int facing) {
        return this.cells[facing][0];
    }

    public final int[][] getCellRows(int facing, int layer) {
        return this.cells[facing][layer];
    }

    /** {dx, dy, facing, ...} of a seat or work place. */
    public final int[] getSlot(int facing, int index) {
        return this.slots[facing][index];
    }

    /** The facing's sprite variant: facings 0..3, anything else -1 (none). */
    public static int findVariant(int facing) {
        return facing >= 0 && facing < 4 ? facing : -1;
    }

    /** Facings 1 and 3 draw the mirrored frames of 0 and 2. */
    public static int frameType(int facing) {
        return facing % 2;
    }

    /** spriteId is sheet * 1000 + sprite. */
    public final Sprite getSprite() {
        return ArrayUtil.sheets[this.spriteId / 1000].sprites[this.spriteId % 1000];
    }

    public final int getBase(int stat) {
        return this.stats[stat];
    }

    /** What training has added. */
    public final int bonusStat(int stat) {
        return this.statLevels[stat];
    }

    public final int totalStat(int stat) {
        return getBase(stat) + bonusStat(stat);
    }

    public final int getMin(int stat) {
        return this.ranges[stat][0];
    }

    public final int getMax(int stat) {
        return this.ranges[stat][1];
    }

    public final int getLevel(int stat) {
        return this.statLevels[stat];
    }

    public final void setLevel(int stat, int value) {
        this.statLevels[stat] = value;
    }

    public final int getPrice(int grade) {
        return this.prices[grade];
    }

    public final boolean isFixed() {
        return hasFlag(FLAG_FIXED);
    }

    public final boolean isOpen() {
        return this.status != 0;
    }

    public final boolean isUpgraded() {
        return this.level > 0;
    }

    /** The upgrade of the flag is possible while this facility is not upgraded yet. */
    public final boolean canUpgrade(int mask) {
        return hasFlag(mask) && !isUpgraded();
    }

    public static final String[] STAT_NAMES = {"美味", "速度", "容量", "人气"};
    /** A fixture: nothing is built over it, and the player may move, turn or remove it. */
    static final int FLAG_FIXED = 1;
    /** Works from the start of a game. */
    static final int FLAG_ACTIVE = 4;

    public String name;
    public String description;
    public String altDescription;
    public int kind;
    public int kindId;
    public int typeId;
    public int type;
    public int category;
    public int groupIndex;
    public int spriteId;
    public int iconId;
    public int price;
    public int cost;
    public int removeCost;
    public int upkeep;
    public int rate;
    public int capacity;
    /** -1: none */
    public int quality;
    public int tier;
    public int grade;
    public int itemId;
    public int eventId;
    public int effectType;
    public int rewardType;
    public int placeType;
    public int delay;
    public int defaultFacing;
    public int width;
    public int height;
    public int slotCount;
    /** 1: offered in the build menu (建筑) */
    public int area;
    /** the place in the build menu's list, ascending */
    public int order;
    /** the build menu's page: 0 环境, 1 设施, 2 室内 (category is the kind: 3 belt, 13 seat, ...) */
    public int page;
    public int[] allowedBases;
    public int[] requires;
    public int[] defaults;
    public int[] levels;
    public int[] bonus;
    public int[] slotCounts;
    public int[] statIndexes;
    public boolean[] statVisible;
    public int[] tastes;
    /** by facing: the facility can be placed so */
    public boolean[] enabled;
    private int[] stats;
    private int[] prices;
    private int[][] ranges;
    private int[][] offsets;
    private int[][] iconOffsets;
    public int[][] shape;
    public int[][][] frames;
    private int[][][] slots;
    private int[][][][] cells;

    // run state
    public boolean isNew;
    public boolean built;
    public boolean active;
    public int status;
    public int level;
    /** how many are owned and not placed */
    public int count;
    public int direction;
    private int[] statLevels;
    public int[] skills;
    /** by item (Mission) */
    public int[] stock;
    public boolean[] unlockedItems;
    /** by ingredient (Customer) */
    public int[] ingredientCounts;
}
