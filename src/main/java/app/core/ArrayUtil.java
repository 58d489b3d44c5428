package app.core;

import app.cooking.BootForm;
import app.data.Building;
import app.data.Category;
import app.data.CookingJob;
import app.data.Customer;
import app.data.Event;
import app.data.Mission;
import app.data.Person;
import app.data.Quest;
import app.data.Recipe;
import app.data.Venue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Array;
import java.util.Random;

import ralrarex.android.io.SaveStore;
import ralrarex.android.scene.Scene;
import ralrarex.android.system.NetUtil;
import ralrarex.android.ui.Animation;
import ralrarex.android.ui.Atlas;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StringUtil;
import ralrarex.app.config.AppConfig;

/**
 * The game state: one object, reached through getInstance(), whose members are all static, so
 * ArrayUtil.x and state2.x name the same thing.
 *
 * Two records persist in save store 0:
 *  record 0       the system record (settings, slot directory, error log, high scores,
 *                 per-character flags): {@link #record}, written by save()
 *  records 1, 2   save slots 1 and 2, records 3, 4 the auto ("中断") saves 1 and 2: the game slot
 *                 {@link #saves} and the state of the loaded tables, written by saveGame(boolean)
 *                 and read back by loadGame(boolean)
 *
 * It also holds the sprite sheets and data tables that BootForm loads, and the static helpers
 * (random numbers, clamping, parsing, array copies) the rest of the game shares.
 */
public class ArrayUtil {

	// ---------------------------------------------------------------- the one instance

	private static ArrayUtil instance;

	public static ArrayUtil getInstance() {
		if (instance == null) {
			instance = new ArrayUtil();
		}
		return instance;
	}

	private ArrayUtil() {
		// layout[store][record]: the label sheet is store 1, record 4 (BootForm loads it from
		// layout[1][4]).
		layout = new byte[2][5][];
		layout[1][4] = SaveStore.read(1, 4);
	}

	// ---------------------------------------------------------------- the game slot

	/** Ints of the game slot; the largest index the game uses is 84. */
	public static final int INT_COUNT = 85;
	/** Longs of the game slot: [0] money, [3] visitors. */
	public static final int LONG_COUNT = 4;
	/** Texts of the game slot: [0] shop name. */
	public static final int TEXT_COUNT = 1;

	/**
	 * The game slot (G). ints: [1] year, [2] month 0..11, [3] week 0..3, [4] seconds into the day,
	 * [5]/[6] map view centre, [9] argument register, [10] display option, [11] speed option,
	 * [26] business phase, [40] contest venue (-1 none), [45] points, ... (notes F-state §3.2).
	 */
	public static final class SaveSlot {
		public int[] ints = new int[INT_COUNT];
		public long[] longs = new long[LONG_COUNT];
		public String[] texts = new String[TEXT_COUNT];

		public SaveSlot() {
			for (int i = 0; i < this.texts.length; i++) {
				this.texts[i] = "";
			}
			// No contest venue and no placing yet.
			this.ints[40] = -1;
			this.ints[42] = -1;
			this.ints[82] = -1;
		}
	}

	public static SaveSlot saves = new SaveSlot();

	/** Number of one-time event flags; the largest event id the game uses is 253. */
	public static final int FLAG_COUNT = 256;

	/**
	 * One-time event flags of the game slot, by event id: 1 once the event has happened. Saved
	 * with the slot, after the ints, longs and texts.
	 */
	public static byte[] flags = new byte[FLAG_COUNT];

	public static boolean hasFlag(int id) {
		return flags[id] != 0;
	}

	public static void setFlag(int id) {
		flags[id] = 1;
	}

	/** Which pair of records the game slot is saved to: 0 = records 1 and 3, 1 = records 2 and 4. */
	public static int currentSlot;
	/** Name of the current slot, shown when saving fails. */
	public static String saveSlotName = "1";

	// ---------------------------------------------------------------- the system record

	/**
	 * The system record (S), store 0 record 0. settings: [0] version (at least 100), [3] BGM level
	 * 0..5, [4] effect level 0..5, [5] boots left until the next authentication, [6]/[7] save slot
	 * dates, [8]/[9] auto slot dates (y*10000+m*100+w, -1 = empty), [11] speed unlocked, [12] event
	 * 238 seen, [16] screen rotation, [17] currency mode, [18] side-bar mode. texts: [0]/[1]
	 * high-score names, [2]/[3] save slot titles, [4]/[5] save slot money, [6]/[7] auto slot
	 * titles, [8]/[9] auto slot money, [10] error log. longs: [0] best funds, [1] best score.
	 * charaFlags: [0][id] met, [1][id] cooked, one byte per character.
	 */
	public static final class SystemRecord {
		public int[] settings = new int[19];
		public String[] texts = new String[11];
		public long[] longs = new long[2];
		public byte[][] charaFlags = {new byte[0], new byte[0]};
	}

	/** Null until the system record is loaded or created. */
	public static SystemRecord record;

	/** Names shown on the high-score pages while no score is recorded. */
	public static final String[] defaultNames = {"-----", "-----"};

	// ---------------------------------------------------------------- persistence

	/**
	 * The slot record layout, for SaveInfo: one section per entry, in order. saveSchema names the
	 * section, saveSchemaTypes gives its element type (0 int, 1 long, 2 text), saveSchemaSizes the
	 * bytes per element (-1: a length-prefixed modified-UTF-8 string, as DataOutputStream.writeUTF
	 * writes it), saveSchemaCounts the number of elements and saveSchemaLabels the SaveInfo array
	 * the section fills (values, counts, labels). All numbers are big-endian.
	 */
	public static final String[] saveSchema = {"ints", "longs", "texts"};
	public static final int[] saveSchemaTypes = {0, 1, 2};
	public static final int[] saveSchemaSizes = {4, 8, -1};
	public static final int[] saveSchemaCounts = {INT_COUNT, LONG_COUNT, TEXT_COUNT};
	public static final String[] saveSchemaLabels = {"values", "counts", "labels"};

	private static boolean loaded;

	/**
	 * Reads the system record from store 0, record 0. False when there is none yet, so the caller
	 * creates the store and the defaults.
	 */
	public static boolean isLoaded() {
		if (loaded) {
			return true;
		}
		byte[] bytes;
		try {
			bytes = SaveStore.readRecord(0, 0);
		} catch (Exception e) {
			return false;
		}
		if (bytes == null || bytes.length == 0) {
			return false;
		}
		try {
			record = readSystemRecord(bytes);
		} catch (IOException e) {
			return false;
		}
		loaded = true;
		return true;
	}

	/**
	 * Defaults for a new save. Boots left until authentication starts at 0, so the first boot
	 * authenticates like any other.
	 */
	public static void init() {
		SystemRecord r = new SystemRecord();
		for (int i = 0; i < r.texts.length; i++) {
			r.texts[i] = "";
		}
		r.texts[0] = defaultNames[0];
		r.texts[1] = defaultNames[1];
		r.settings[0] = 100;
		r.settings[3] = 3;
		r.settings[4] = 3;
		r.settings[5] = 0;
		for (int i = 6; i <= 9; i++) {
			r.settings[i] = -1;
		}
		record = r;
		saves = new SaveSlot();
		flags = new byte[FLAG_COUNT];
		loaded = true;
	}

	/** Frames per second that BootForm hands to the scene manager once loading is done. */
	public static int nextStage = 20;

	/** The first scene, pushed by Main. */
	public static Scene startScene = new BootForm();

	/** Runs after BootForm has loaded every table: brings each table row to its start state. */
	public static void initialize() {
		for (int i = 0; i < persons.length; i++) {
			persons[i].reset();
		}
		for (int i = 0; i < customers.length; i++) {
			customers[i].reset();
		}
		for (int i = 0; i < events.length; i++) {
			events[i].reset();
		}
	}

	/** Writes the system record to store 0, record 0. */
	public static void save() {
		byte[] bytes;
		try {
			bytes = writeSystemRecord(record);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		SaveStore.writeRecord(0, 0, bytes);
	}

	/**
	 * Writes the game slot to record 1 + currentSlot, or to the auto record 3 + currentSlot, notes
	 * its date, title and money in the slot directory and saves the system record.
	 */
	public static void saveGame(boolean auto) {
		int index = (auto ? 3 : 1) + currentSlot;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		try {
			for (int i = 0; i < INT_COUNT; i++) {
				out.writeInt(saves.ints[i]);
			}
			for (int i = 0; i < LONG_COUNT; i++) {
				out.writeLong(saves.longs[i]);
			}
			for (int i = 0; i < TEXT_COUNT; i++) {
				out.writeUTF(saves.texts[i] == null ? "" : saves.texts[i]);
			}
			out.write(flags);
			for (int i = 0; i < persons.length; i++) {
				persons[i].save(out);
			}
			for (int i = 0; i < customers.length; i++) {
				customers[i].writeState(out);
			}
			for (int i = 0; i < events.length; i++) {
				events[i].writeState(out);
			}
			out.flush();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		SaveStore.writeRecord(0, index, bytes.toByteArray());
		record.settings[(auto ? 8 : 6) + currentSlot] = saves.ints[1] * 100 * 100 + saves.ints[2] * 100 + saves.ints[3];
		record.texts[(auto ? 6 : 2) + currentSlot] = saves.texts[0];
		record.texts[(auto ? 8 : 4) + currentSlot] = String.valueOf(saves.longs[0]);
		save();
	}

	/** Reads the game slot back from record 1 + currentSlot, or the auto record 3 + currentSlot. */
	public static void loadGame(boolean auto) throws IOException {
		byte[] data = SaveStore.readRecord(0, (auto ? 3 : 1) + currentSlot);
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		SaveSlot slot = new SaveSlot();
		for (int i = 0; i < INT_COUNT; i++) {
			slot.ints[i] = in.readInt();
		}
		for (int i = 0; i < LONG_COUNT; i++) {
			slot.longs[i] = in.readLong();
		}
		for (int i = 0; i < TEXT_COUNT; i++) {
			slot.texts[i] = in.readUTF();
		}
		byte[] slotFlags = new byte[FLAG_COUNT];
		in.readFully(slotFlags);
		for (int i = 0; i < persons.length; i++) {
			persons[i].load(in);
		}
		for (int i = 0; i < customers.length; i++) {
			customers[i].reset();
			customers[i].readState(in);
		}
		for (int i = 0; i < events.length; i++) {
			events[i].readState(in);
		}
		saves = slot;
		flags = slotFlags;
	}

	private static byte[] writeSystemRecord(SystemRecord r) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(r.settings.length);
		for (int i = 0; i < r.settings.length; i++) {
			out.writeInt(r.settings[i]);
		}
		out.writeInt(r.texts.length);
		for (int i = 0; i < r.texts.length; i++) {
			out.writeUTF(r.texts[i] == null ? "" : r.texts[i]);
		}
		out.writeInt(r.longs.length);
		for (int i = 0; i < r.longs.length; i++) {
			out.writeLong(r.longs[i]);
		}
		out.writeInt(r.charaFlags.length);
		for (int i = 0; i < r.charaFlags.length; i++) {
			out.writeInt(r.charaFlags[i].length);
			out.write(r.charaFlags[i]);
		}
		out.flush();
		return bytes.toByteArray();
	}

	private static SystemRecord readSystemRecord(byte[] data) throws IOException {
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		SystemRecord r = new SystemRecord();
		r.settings = new int[Math.max(in.readInt(), r.settings.length)];
		for (int i = 0; i < r.settings.length; i++) {
			r.settings[i] = in.readInt();
		}
		r.texts = new String[Math.max(in.readInt(), r.texts.length)];
		for (int i = 0; i < r.texts.length; i++) {
			r.texts[i] = in.readUTF();
		}
		r.longs = new long[Math.max(in.readInt(), r.longs.length)];
		for (int i = 0; i < r.longs.length; i++) {
			r.longs[i] = in.readLong();
		}
		r.charaFlags = new byte[in.readInt()][];
		for (int i = 0; i < r.charaFlags.length; i++) {
			r.charaFlags[i] = new byte[in.readInt()];
			in.readFully(r.charaFlags[i]);
		}
		return r;
	}

	/** Best score of a finished run (high-score page 0). */
	public static long getBestScore() {
		return record.longs[1];
	}

	public static void setBestScore(long score) {
		record.longs[1] = score;
	}

	/** Funds of the best run (high-score page 1). */
	public static long getBestFunds() {
		return record.longs[0];
	}

	/** Identifies this device to the game's server. */
	public static String deviceId = android.os.Build.MODEL;

	/**
	 * The boot authentication: asks the server, and returns its reply. A reply that starts with
	 * "NG" is a refusal and throws.
	 */
	public static byte[] fetchSave(String file, String position) throws IOException {
		byte[] response = NetUtil.request(AppConfig.serverUrl + "&ver=100&auth=" + file + "&pos=" + position + "&dev=" + deviceId, null, false);
		if (response == null || (1 < response.length && response[0] == 78 && response[1] == 71)) {
			throw new IOException("NG");
		}
		return response;
	}

	/** The message shown when the server cannot be reached. */
	public static String networkError() {
		return "通信失败了。";
	}

	// ---------------------------------------------------------------- per frame

	/** Frames counted by tick(), wrapping before it turns negative. */
	public static int frame;

	public static void tick() {
		frame = (frame + 1) % Integer.MAX_VALUE;
	}

	/** What the status display last drew; -1 forces a redraw. */
	public static final class Cache {
		public int lastX = -1;
		public int lastY = -1;
		public int lastWidth = -1;
		public int lastLength = -1;
		public long lastMoney = -1L;
		/** Set when the whole display must be drawn again, cleared by whoever redraws it. */
		public boolean dirty = true;

		public void refresh() {
			this.dirty = true;
		}
	}

	public static Cache cache = new Cache();

	// ---------------------------------------------------------------- what BootForm loads

	public static SpriteSheet bgSheet;
	public static SpriteSheet mapSheet;
	public static SpriteSheet mainSheet;
	public static SpriteSheet frameSheet;
	public static SpriteSheet[] sheets = new SpriteSheet[2];
	public static SpriteSheet iconSheet;
	public static SpriteSheet offsetSheet;
	public static SpriteSheet buttonSheet;
	public static SpriteSheet fontSheet;
	public static SpriteSheet cursorSheet;
	public static SpriteSheet panelSheet;
	public static SpriteSheet hudSheet;
	public static SpriteSheet labelSheet;
	/** The drawing atlas of the play field (PlayfieldView). */
	public static Atlas screen;
	/** Image ids listed in img.inf, and their animations indexed by id. */
	public static int[] imageIds;
	public static Animation[] animations;
	/** Vertical offset of each sprite of offsetSheet. */
	public static int[] offsets;
	/** Raw resource bytes by [store][record] that are loaded before the sheets. */
	public static byte[][][] layout;
	/** Per label cell: -1 shows the cell. Cells past the end count as -1. */
	public static int[] lockedFlags = {};

	public static String[] manualLines;
	public static String[] talkLines;
	public static int[] newsIds;
	public static String[] newsTitles;
	public static String[] newsBodies;
	public static Quest[] quests;
	public static Quest[] activeQuests;
	public static String[] eventMessages;
	public static String[] charaNames;
	public static Person[] persons;
	public static Person[] adults;
	public static Building[] buildings;
	public static Building[] chipsFiltered;
	public static Mission[] missions;
	public static Venue[] venues;
	public static Category[] categories;
	public static Customer[] customers;
	public static Recipe[] recipes;
	public static CookingJob[] regulars;
	public static Event[] events;

	/** Id of the special person, set when that person's row is read. */
	public static int specialPersonId = -1;

	/**
	 * Code and value pairs that the forms pass to their setters on entering a mode; every form
	 * indexes entries 0 and 2.
	 */
	public static final int[] settingCodes = {0, 0, 0};

	// ---------------------------------------------------------------- input

	/** True when any of the keys is pressed this frame. */
	public static boolean pressed(int keys) {
		return InputManager.getInstance().isPressed(keys);
	}

	public static boolean pressed(int keys, int other) {
		return pressed(keys) || pressed(other);
	}

	// ---------------------------------------------------------------- random numbers

	private static final Random rng = new Random();

	/** 0 .. bound-1. */
	public static int random(int bound) {
		return rng.nextInt(bound);
	}

	/** Restarts the random sequence, so the same seed gives the same numbers. */
	public static void seed(long value) {
		rng.setSeed(value);
	}

	// ---------------------------------------------------------------- numbers

	public static int max(int a, int b) {
		return a > b ? a : b;
	}

	public static long max(long a, long b) {
		return a > b ? a : b;
	}

	public static int min(int a, int b) {
		return a < b ? a : b;
	}

	public static long min(long a, long b) {
		return a < b ? a : b;
	}

	public static int clamp(int value, int low, int high) {
		return value < low ? low : (value > high ? high : value);
	}

	public static long clamp(long value, long low, long high) {
		return value < low ? low : (value > high ? high : value);
	}

	public static float clamp(float value, float low, float high) {
		return value < low ? low : (value > high ? high : value);
	}

	public static int sum(int[] values) {
		int total = 0;
		for (int i = 0; i < values.length; i++) {
			total += values[i];
		}
		return total;
	}

	// ---------------------------------------------------------------- arrays

	/** values[index], or -1 when index is outside the array. */
	public static int valueAt(int[] values, int index) {
		return index >= 0 && index < values.length ? values[index] : -1;
	}

	/** Index of the first value equal to key, or -1. */
	public static int indexOf(int[] values, int key) {
		return indexOf(values, key, -1);
	}

	/** Index of the first value equal to key, or notFound. */
	public static int indexOf(int[] values, int key, int notFound) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] == key) {
				return i;
			}
		}
		return notFound;
	}

	public static void fill(int[] values, int value) {
		for (int i = 0; i < values.length; i++) {
			values[i] = value;
		}
	}

	public static void fill(int[][] values, int value) {
		for (int i = 0; i < values.length; i++) {
			fill(values[i], value);
		}
	}

	public static void swap(int[] values, int a, int b) {
		int t = values[a];
		values[a] = values[b];
		values[b] = t;
	}

	public static void swap(Object[] values, int a, int b) {
		Object t = values[a];
		values[a] = values[b];
		values[b] = t;
	}

	public static void swap(ObjectList list, int a, int b) {
		swap(list.items, a, b);
	}

	public static int[] copyOf(int[] values) {
		return values == null ? null : (int[]) values.clone();
	}

	public static int[][] copyOf(int[][] values) {
		if (values == null) {
			return null;
		}
		int[][] copy = new int[values.length][];
		for (int i = 0; i < values.length; i++) {
			copy[i] = copyOf(values[i]);
		}
		return copy;
	}

	public static int[][][] copyOf(int[][][] values) {
		if (values == null) {
			return null;
		}
		int[][][] copy = new int[values.length][][];
		for (int i = 0; i < values.length; i++) {
			copy[i] = copyOf(values[i]);
		}
		return copy;
	}

	/** The Integers of a list as an int array. */
	public static int[] toIntArray(ObjectList list) {
		int[] values = new int[list.size];
		for (int i = 0; i < values.length; i++) {
			values[i] = ((Integer) list.items[i]).intValue();
		}
		return values;
	}

	/**
	 * The entries that are not null, in order, in an array of the same element type, padded with
	 * nulls to at least minLength entries.
	 */
	public static Object[] compact(Object[] items, int minLength) {
		int count = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				count++;
			}
		}
		Object[] result = (Object[]) Array.newInstance(items.getClass().getComponentType(), max(count, minLength));
		int n = 0;
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null) {
				result[n++] = items[i];
			}
		}
		return result;
	}

	// ---------------------------------------------------------------- table fields

	/** Comma-separated ints: "1,2,3" gives {1, 2, 3}; an empty field gives {}. */
	public static int[] parseInts(String field) {
		if (field == null || field.length() == 0) {
			return new int[0];
		}
		String[] cells = StringUtil.split(field, ",");
		int[] values = new int[cells.length];
		for (int i = 0; i < cells.length; i++) {
			values[i] = Integer.parseInt(cells[i].trim());
		}
		return values;
	}

	/**
	 * Planes separated by '/', each a grid as Quest.parseGrid reads it (rows separated by '&',
	 * values by ','): "1,2&3/4" gives {{{1,2},{3}},{{4}}}; an empty field gives {}.
	 */
	public static int[][][] parseIntCube(String field) {
		if (field == null || field.length() == 0) {
			return new int[0][][];
		}
		String[] planes = StringUtil.split(field, "/");
		int[][][] values = new int[planes.length][][];
		for (int i = 0; i < planes.length; i++) {
			values[i] = Quest.parseGrid(planes[i]);
		}
		return values;
	}

	/** A text field: the two characters backslash and n stand for a line break. */
	public static String parseText(String field) {
		return StringUtil.replace(field, "\\n", "\n");
	}
}
