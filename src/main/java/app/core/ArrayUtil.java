package app.core;

import ralrarex.android.util.StreamUtil;
import ralrarex.android.ui.Sprite;
import app.data.GameEntity;
import app.cooking.BoardScreen;
import app.cooking.BootForm;
import app.cooking.TitleForm;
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
import ralrarex.android.ui.Graphics;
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
		// layout[store][record]: the label sheet is store 1, record 4 (BootForm reads it into
		// layout[1][4] and loads it from there; the constructor runs before the activity can read
		// its assets).
		layout = new byte[2][5][];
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

	/** Number of one-time event flags; the largest event id the game uses is 323 (a leaving chef's line). */
	public static final int FLAG_COUNT = 324;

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
			bytes = SaveStore.read(0, 0);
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

	/** The title scene (scene id 1): BootForm hands on to it, and "return to the title" shows it. */
	public static TitleForm home = new TitleForm();

	/** The board of the game being played (scene id 2); the title scene makes it on each start. */
	public static BoardScreen mapView;

	/** The first scene, pushed by Main. */
	public static Scene startScene = new BootForm();

	/** Runs after BootForm has loaded every table: brings each table row to its start state. */
	public static void initialize() {
		entityGroups = new GameEntity[][] {quests, activeQuests, persons, missions, venues, events};
		spawnCursor = new int[entityGroups.length];
		for (int i = 0; i < persons.length; i++) {
			persons[i].reset();
		}
		for (int i = 0; i < customers.length; i++) {
			customers[i].reset();
		}
		for (int i = 0; i < events.length; i++) {
			events[i].reset();
		}
		// A dish type with flag 1 can be developed from the start; the others wait for an event (39).
		for (int i = 0; i < recipes.length; i++) {
			recipes[i].state = recipes[i].hasFlag(1) ? 1 : 0;
		}
		for (int i = 0; i < venues.length; i++) {
			venues[i].reset();
		}
		for (int i = 0; i < missions.length; i++) {
			missions[i].reset();
		}
		for (int i = 0; i < buildings.length; i++) {
			if (buildings[i] != null) {
				buildings[i].reset();
			}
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
			// the staff, by person id
			out.writeInt(staff.size);
			for (int i = 0; i < staff.size; i++) {
				out.writeInt(((Person) staff.items[i]).id);
			}
			for (int i = 0; i < customers.length; i++) {
				customers[i].writeState(out);
			}
			for (int i = 0; i < events.length; i++) {
				events[i].writeState(out);
			}
			for (int i = 0; i < missions.length; i++) {
				missions[i].writeState(out);
			}
			for (int i = 0; i < venues.length; i++) {
				venues[i].writeState(out);
			}
			for (int i = 0; i < recipes.length; i++) {
				recipes[i].writeState(out);
			}
			for (int i = 0; i < buildings.length; i++) {
				if (buildings[i] != null) buildings[i].writeState(out);
			}
			// the menus' dishes, after the containers that a dish is saved with by index
			out.writeInt(intArrays.size);
			for (int i = 0; i < intArrays.size; i++) {
				int[] container = (int[]) intArrays.items[i];
				for (int k = 0; k < container.length; k++) {
					out.writeInt(container[k]);
				}
			}
			for (int m = 0; m < menus.length; m++) {
				out.writeInt(menus[m].size);
				for (int i = 0; i < menus[m].size; i++) {
					((game.unit.Dish) menus[m].items[i]).writeTo(out);
				}
			}
			// the plates' dishes, the cells' layers, the facilities, then the people: each saves links
			// by index into those before it; a plate's dish joins the registry as its plate is written
			ByteArrayOutputStream placed = new ByteArrayOutputStream();
			DataOutputStream people = new DataOutputStream(placed);
			people.writeInt(map.units.size);
			for (int i = 0; i < map.units.size; i++) {
				((game.unit.Unit2) map.units.items[i]).write(people);
			}
			people.writeInt(units.size);
			for (int i = 0; i < units.size; i++) {
				((game.unit.BattleUnit) units.items[i]).save(people);
			}
			out.writeInt(dishes.size);
			for (int i = 0; i < dishes.size; i++) {
				((game.unit.Dish) dishes.items[i]).writeTo(out);
			}
			for (int r = 0; r < map.height; r++) for (int c = 0; c < map.width; c++) {
				short[][] layers = map.tiles[r][c].layers;
				out.writeByte(layers.length);
				for (int k = 0; k < layers.length; k++) {
					out.writeShort(layers[k][0]);
					out.writeShort(layers[k][1]);
				}
			}
			out.write(placed.toByteArray());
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
		byte[] data = SaveStore.read(0, (auto ? 3 : 1) + currentSlot);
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
		staff.clear();
		for (int i = in.readInt(); i > 0; i--) {
			staff.add(persons[in.readInt()]);
		}
		for (int i = 0; i < customers.length; i++) {
			customers[i].reset();
			customers[i].readState(in);
		}
		for (int i = 0; i < events.length; i++) {
			events[i].readState(in);
		}
		for (int i = 0; i < missions.length; i++) {
			missions[i].readState(in);
		}
		for (int i = 0; i < venues.length; i++) {
			venues[i].readState(in);
		}
		for (int i = 0; i < recipes.length; i++) {
			recipes[i].readState(in);
		}
		for (int i = 0; i < buildings.length; i++) {
			if (buildings[i] != null) buildings[i].readState(in);
		}
		intArrays = new ObjectList();
		for (int i = in.readInt(); i > 0; i--) {
			int[] container = new int[6];
			for (int k = 0; k < container.length; k++) {
				container[k] = in.readInt();
			}
			intArrays.add(container);
		}
		for (int m = 0; m < menus.length; m++) {
			menus[m].clear();
			for (int i = in.readInt(); i > 0; i--) {
				game.unit.Dish dish = new game.unit.Dish();
				dish.readFrom(in);
				menus[m].add(dish);
			}
		}
		dishes.clear();
		for (int i = in.readInt(); i > 0; i--) {
			game.unit.Dish dish = new game.unit.Dish();
			dish.readFrom(in);
			dishes.add(dish);
		}
		// the facilities keep their staff as indices until the people are read
		map.reset();
		for (int r = 0; r < map.height; r++) for (int c = 0; c < map.width; c++) {
			game.unit.Tile tile = map.tiles[r][c];
			tile.layers = new short[in.readByte()][];
			for (int k = 0; k < tile.layers.length; k++) {
				tile.layers[k] = new short[] {in.readShort(), in.readShort()};
			}
			tile.refresh();
		}
		map.loading = true;
		game.unit.Entity.eventQueue.clear();
		ObjectList targets = new ObjectList();
		for (int i = in.readInt(); i > 0; i--) {
			new game.unit.Unit2().read(in, targets);
		}
		units.clear();
		unitLists[0].clear();
		unitLists[1].clear();
		for (int i = in.readInt(); i > 0; i--) {
			units.add(new game.unit.BattleUnit(true));
		}
		for (int i = 0; i < units.size; i++) {
			game.unit.BattleUnit unit = (game.unit.BattleUnit) units.items[i];
			unit.load(in);
			unitLists[unit.mode].add(unit);
		}
		for (int i = 0; i < map.units.size; i++) {
			((game.unit.Unit2) map.units.items[i]).setTargets(targets);
		}
		// each plate read queued the index of the guest it is kept for
		for (int i = 0; i < game.unit.Entity.eventQueue.size; i++) {
			Object[] plate = (Object[]) game.unit.Entity.eventQueue.items[i];
			int guest = ((Integer) plate[1]).intValue();
			if (guest != -1) ((game.unit.Entity) plate[0]).registration = (game.unit.BattleUnit) unitLists[1].items[guest];
		}
		game.unit.Entity.eventQueue.clear();
		map.loading = false;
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
		int count = in.readInt();
		r.settings = new int[Math.max(count, r.settings.length)];
		for (int i = 0; i < count; i++) {
			r.settings[i] = in.readInt();
		}
		count = in.readInt();
		r.texts = new String[Math.max(count, r.texts.length)];
		for (int i = 0; i < r.texts.length; i++) {
			r.texts[i] = "";
		}
		for (int i = 0; i < count; i++) {
			r.texts[i] = in.readUTF();
		}
		count = in.readInt();
		r.longs = new long[Math.max(count, r.longs.length)];
		for (int i = 0; i < count; i++) {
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
	/** The main sheet: sprites and animations read from the image archive (store 1 record 14). */
	public static SpriteSheet sprites;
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

	/** value kept within low..high; low when high is below it (a list shorter than its window scrolls to 0). */
	public static int clamp(int value, int low, int high) {
		return value < low || high < low ? low : (value > high ? high : value);
	}

	public static long clamp(long value, long low, long high) {
		return value < low || high < low ? low : (value > high ? high : value);
	}

	public static float clamp(float value, float low, float high) {
		return value < low || high < low ? low : (value > high ? high : value);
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

	// ---------------------------------------------------------------- the game's rules

	/*
	 * The tables of the data rows (Quest, Person, Mission, Event, Venue, Category) are rows of
	 * ints, {op, a, b}, read by Quest.parseGrid. Three kinds:
	 *
	 * conditions (checkConditions: every row must hold; no rows always hold)
	 *   {0, id}         event flag id is set          {1, id}        event flag id is not set
	 *   {2, amount}     money at least amount          {3, i, v}      saves.ints[i] at least v
	 *   {4, i, v}       saves.ints[i] below v          {5, person}    the person has joined (state 1)
	 *   {6, item, n}    at least n of the item held   {7, months}    at least so many months played
	 *   {8, percent}    a random draw below percent   {9, i, v}      saves.ints[i] is v
	 *
	 * costs (spend: paid only when every row can be paid)
	 *   {0, amount}     money                          {9, item, n}   n of the item
	 *   {25, n}         n points (saves.ints[45])      {2, amount}    money at least amount (not paid)
	 *
	 * actions (runActions and giveReward: each row once, in order)
	 *   {0, amount[, x]} money                         {9, item, n}   n of the item
	 *   {25, n}         n points                       {30}           announce the name
	 *   {31, id}        set event flag id              {32, plan}     the plan may come again
	 *   {33, person}    the person joins               {34, i, v}     saves.ints[i] = v
	 *   {35, amount, kind[, amount, kind]} money in parts (upkeep)   {36, event}    play the event
	 *   {37, i, v}      saves.ints[i] += v             {38, ingredient} the ingredient can be sold
	 *   {39, type}      the dish type can be made      {40, facility, n} n of the facility
	 */

	/** True when every condition row holds (see above); an empty table holds. */
	public static boolean checkConditions(int[][] rows) {
		for (int i = 0; i < rows.length; i++) {
			if (!checkCondition(rows[i])) {
				return false;
			}
		}
		return true;
	}

	private static boolean checkCondition(int[] row) {
		int a = 1 < row.length ? row[1] : 0;
		int b = 2 < row.length ? row[2] : 0;
		switch (row[0]) {
			case 0: return hasFlag(a);
			case 1: return !hasFlag(a);
			case 2: return saves.longs[0] >= a;
			case 3: return saves.ints[a] >= b;
			case 4: return saves.ints[a] < b;
			case 5: return persons[a].state == 1;
			case 6: return missions[a].rank >= b;
			case 7: return saves.ints[1] * 12 + saves.ints[2] - 3 >= a;
			case 8: return random(100) < a;
			case 9: return saves.ints[a] == b;
		}
		return false;
	}

	/**
	 * Pays every cost row (see above) when all of them can be paid, and then returns true;
	 * otherwise pays nothing and returns false.
	 */
	public static boolean spend(int[][] rows) {
		for (int i = 0; i < rows.length; i++) {
			int[] row = rows[i];
			int a = 1 < row.length ? row[1] : 0;
			int b = 2 < row.length ? row[2] : 0;
			boolean ok;
			switch (row[0]) {
				case 0: case 2: ok = saves.longs[0] >= a; break;
				case 9: ok = missions[a].rank >= b; break;
				case 25: ok = saves.ints[45] >= a; break;
				default: ok = false;
			}
			if (!ok) {
				return false;
			}
		}
		for (int i = 0; i < rows.length; i++) {
			int[] row = rows[i];
			switch (row[0]) {
				case 0: saves.longs[0] -= row[1]; break;
				case 9: missions[row[1]].rank -= row[2]; break;
				case 25: saves.ints[45] -= row[1]; break;
			}
		}
		return true;
	}

	/**
	 * Runs every action row (see above) in order. name is what the rows are about (a plan, a
	 * person, a venue); arg and option travel to the events the rows play. With notify, each
	 * gain is told in a message.
	 */
	public static void runActions(int[][] rows, boolean notify, String name, Object arg, int option) {
		for (int i = 0; i < rows.length; i++) {
			int[] row = rows[i];
			switch (row[0]) {
				case 30:
					if (notify && name != null) {
						showMessage(0, name);
					}
					break;
				case 31:
					setFlag(row[1]);
					break;
				case 32:
					events[row[1]].reset();
					break;
				case 33:
					persons[row[1]].setState(1);
					break;
				case 34:
					saves.ints[row[1]] = row[2];
					break;
				case 35:
					for (int k = 1; k < row.length; k += 2) {
						saves.longs[0] += row[k];
					}
					break;
				case 36:
					playEvent(row[1], arg, null);
					break;
				case 37:
					saves.ints[row[1]] += row[2];
					break;
				case 38:
					customers[row[1]].setPhase(Customer.DONE);
					break;
				case 39:
					recipes[row[1]].setState(1);
					break;
				case 40:
					buildings[row[1]].count += row[2];
					shows.add(buildings[row[1]]);
					break;
				default:
					giveReward(row, 0, notify ? rewardText(row) : null);
			}
		}
	}

	/**
	 * Gives the reward of one action row (money, items or points) and, when text is not null,
	 * tells it in a message of the kind.
	 */
	public static void giveReward(int[] row, int kind, String text) {
		switch (row[0]) {
			case 0:
				saves.longs[0] += row[1];
				break;
			case 9:
				missions[row[1]].rank += row[2];
				break;
			case 25:
				saves.ints[45] = clamp(saves.ints[45] + row[1], 0, 999);
				break;
			default:
				return;
		}
		if (text != null) {
			showMessage(kind, text);
		}
	}

	private static String rewardText(int[] row) {
		switch (row[0]) {
			case 0: return "资金 +" + row[1];
			case 9: return missions[row[1]].name + " ×" + row[2];
			case 25: return row[1] + "P 获得";
		}
		return null;
	}

	/** The event row of events.txt with the id, or null. */
	public static Quest findQuest(int id) {
		for (int i = 0; i < quests.length; i++) {
			if (quests[i] != null && quests[i].id == id) {
				return quests[i];
			}
		}
		return null;
	}

	/** Plays the event: sets its flag and runs its results. */
	public static void playEvent(int id) {
		playEvent(id, null, null);
	}

	/** extra, when given, is {amount}: money the event pays (the low-funds grant, a tasting's payout). */
	public static void playEvent(int id, Object arg, Object extra) {
		setFlag(id);
		if (extra != null) {
			saves.longs[0] += ((int[]) extra)[0];
		}
		Quest quest = findQuest(id);
		if (quest != null) {
			queueShows(quest);
			runActions(quest.results, true, quest.label, arg, 0);
		}
	}

	/**
	 * An event plays: its news page (the news.txt row of its id) and, for a row of kind 1, its
	 * pictures (entry evt<id>.txt of the text archive, CookingScreen.load) wait in shows, before
	 * what its results make new.
	 */
	private static void queueShows(Quest quest) {
		for (int i = 0; i < newsIds.length; i++) {
			if (newsIds[i] == quest.id) {
				shows.add(app.cooking.CookingScreen.createMessage(i, quest.label));
			}
		}
		if (quest.kind == 1) {
			shows.add(app.cooking.CookingScreen.load("store1/0", "evt" + quest.id + ".txt"));
		}
	}

	/**
	 * What waits to be shown over the board (openNext): the people, ingredients, dish types and
	 * facilities that have become new (a Person, Customer, Recipe or Building: the announcements
	 * 31 to 34) and the news pages and pictures of the events played (screens 11 and 7).
	 */
	public static ObjectList shows = new ObjectList();

	/** Opens show `index` of those waiting over the scene on top and returns it; null when none is there. */
	public static app.cooking.CookingScreen openNext(int index) {
		if (shows.size <= index) {
			return null;
		}
		Object next = shows.items[index];
		shows.removeAt(index);
		app.cooking.CookingScreen screen;
		if (next instanceof Person) {
			screen = new app.cooking.CookingScreen(31);
			screen.chef = (Person) next;
		} else if (next instanceof Building) {
			// 设施取得: the facility was gained (runActions 40)
			screen = new app.cooking.CookingScreen(32);
			screen.assetBank = (Building) next;
			screen.choice = 1;
		} else if (next instanceof Customer) {
			screen = new app.cooking.CookingScreen(33);
			screen.itemList = (Customer) next;
		} else if (next instanceof Recipe) {
			screen = new app.cooking.CookingScreen(34);
			screen.shop = (Recipe) next;
		} else {
			screen = (app.cooking.CookingScreen) next;
		}
		app.cooking.FrameTimer.getInstance().push(screen);
		return screen;
	}

	/** The season of a month 0..11: 0 spring (March to May), 1 summer, 2 autumn, 3 winter. */
	public static int seasonOf(int month) {
		return (month + 10) / 3 % 4;
	}

	// ---------------------------------------------------------------- messages

	/** One message waiting for the board's message window. */
	public static final class Message {
		/** 0 news, 2 a plan */
		public int kind;
		public String text;
		/** what findMessage looks for; 0 none */
		public int id;
		public int icon;
		/** the saves.ints index that the message belongs to, -1 none */
		public int param;
		public int delay;
		public boolean modal;
	}

	/** Messages not shown yet, oldest first. */
	public static ObjectList messages = new ObjectList();

	public static void showMessage(int kind, String text) {
		showMessage(kind, text, 0, 0, -1, 0, false);
	}

	public static void showMessage(int kind, String text, int id, int icon, int param, int delay, boolean modal) {
		Message m = new Message();
		m.kind = kind;
		m.text = text;
		m.id = id;
		m.icon = icon;
		m.param = param;
		m.delay = delay;
		m.modal = modal;
		messages.add(m);
		shownMessages.set(id);
	}

	/** The ids of the messages posted since the game started (isMessageShown). */
	private static final java.util.BitSet shownMessages = new java.util.BitSet();

	/** Whether message id has been posted since the game started. */
	public static boolean isMessageShown(int id) {
		return shownMessages.get(id);
	}

	/** The first waiting message with the id, or null. */
	public static Message findMessage(int id) {
		for (int i = 0; i < messages.size; i++) {
			Message m = (Message) messages.items[i];
			if (m.id == id) {
				return m;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- menus and row groups

	/** The dishes on the menu: [0] the shop's own, [1] the regulars' (CookingJob), by rank. */
	public static ObjectList[] menus = {new ObjectList(), new ObjectList()};

	/**
	 * The rows whose triggers the board tries every tick (isIdle, then tryAcquire): [0] every
	 * event, [1] the events without a start condition (tried each tick in full), then the
	 * persons, missions, venues and plans (tried one at a time). Filled by initialize().
	 */
	public static GameEntity[][] entityGroups = new GameEntity[0][];

	// ---------------------------------------------------------------- slots (the title scene)

	/**
	 * Starts a new game in the current slot: an empty game slot, no event flags, every table row at
	 * its start state. ints[0] = 1 makes the board reload its entities once when it opens.
	 */
	public static void newGame() {
		saves = new SaveSlot();
		flags = new byte[FLAG_COUNT];
		shownMessages.clear();
		initialize();
		map.reset();
		staff.clear();
		// the regulars' dishes are the first menu that the chefs cook from
		menus[0].clear();
		menus[1].clear();
		for (int i = 0; i < regulars.length; i++) {
			regulars[i].status = 0;
			regulars[i].startCooking(false);
		}
		saves.ints[0] = 1;
		// The game runs from April of year 0 (the board's first-month rules) to March of year 15.
		saves.ints[2] = 3;
		// The cursor (ints[5], ints[6], a map pixel) starts on the middle of the restaurant.
		int[] middle = tileToScreen(map.width / 2, map.height / 2);
		saves.ints[5] = middle[0] + 30;
		saves.ints[6] = middle[1] + 15;
	}

	/**
	 * Removes save slot `slot` (0 or 1): empties its record and its auto record, and clears its
	 * entries in the slot directory, which is saved.
	 */
	public static void deleteGame(int slot) {
		SaveStore.writeRecord(0, 1 + slot, new byte[0]);
		SaveStore.writeRecord(0, 3 + slot, new byte[0]);
		record.settings[6 + slot] = -1;
		record.settings[8 + slot] = -1;
		for (int i = 2; i <= 8; i += 2) {
			record.texts[i + slot] = "";
		}
		save();
	}

	// ---------------------------------------------------------------- window drawing (GameForm)

	/**
	 * Draws a window of width x height centred on the 240x240 area and moved down by offsetY, with a
	 * 16 px title bar that shows caption. GameForm.layoutBox computes the same bounds.
	 */
	public static void drawWindow(Graphics g, int width, int height, int offsetY, String caption) {
		int left = 120 - width / 2;
		int top = 120 - height / 2 + offsetY;
		g.setColor(Graphics.rgb(249, 244, 233));
		g.fillRect(left, top, width + 1, height + 1);
		g.setColor(Graphics.rgb(56, 91, 171));
		g.fillRect(left, top, width + 1, 16);
		g.drawRect(left, top, width, height);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawText(caption, 120, top + 2, 2);
	}

	/** Draws an inner panel over the inclusive bounds left..right, top..bottom of a window. */
	public static void drawPanel(Graphics g, int left, int top, int right, int bottom) {
		g.setColor(Graphics.rgb(255, 255, 255));
		g.fillRect(left, top, right - left + 1, bottom - top + 1);
		g.setColor(Graphics.rgb(206, 187, 153));
		g.drawRect(left, top, right - left, bottom - top);
	}

	/** Frame of the main sheet's animation `anim` at frame count `tick`: a new frame every 4 ticks. */
	public static int getAnimFrame(int anim, int tick) {
		return tick / 4 % sprites.animations[anim].getFrameCount();
	}

	// ---- The restaurant map and the people on it (game.unit) ----

	/** The restaurant map; a new game starts with an empty one. */
	public static game.unit.Grid map = new game.unit.Grid();

	/** Every character on the map, in spawn order (saved indices refer to it). */
	public static ObjectList units = new ObjectList();

	/** The characters by kind: [0] staff, [1] guests. */
	public static ObjectList[] unitLists = { new ObjectList(), new ObjectList() };

	/** The four grid steps {dx, dy}: 0 up, 1 right, 2 down, 3 left; (d + 2) % 4 is the opposite. */
	public static final int[][] gridOffsets = { { 0, -1 }, { 1, 0 }, { 0, 1 }, { -1, 0 } };

	/**
	 * Belt shapes (the facing of a belt): pairs {dx, dy}, [2,3] the cell that feeds it, [4,5] the
	 * cell it feeds, [0,1] the side across the ring's inside to the belt opposite (a ring runs
	 * clockwise, its inside on the right), which a corner gives as the cell it feeds. 0-3 run
	 * straight, 4-11 turn a corner.
	 */
	public static final int[][] linkOffsets = {
		{ 1, 0, 0, 1, 0, -1 }, { 0, 1, -1, 0, 1, 0 }, { -1, 0, 0, -1, 0, 1 }, { 0, -1, 1, 0, -1, 0 },
		{ 1, 0, 0, -1, 1, 0 }, { -1, 0, 0, -1, -1, 0 }, { 0, -1, 1, 0, 0, -1 }, { 0, 1, 1, 0, 0, 1 },
		{ 1, 0, 0, 1, 1, 0 }, { -1, 0, 0, 1, -1, 0 }, { 0, -1, -1, 0, 0, -1 }, { 0, 1, -1, 0, 0, 1 } };

	/**
	 * Belt shapes: the pixel offsets {dx, dy} from the cell's corner of the plate places along it,
	 * twelve a cell: a plate takes five places on the belt, and a kitchen sets its plates down at
	 * place 5 (BattleUnit op 37).
	 */
	public static final int[][][] partOffsets = {
		{ { 15, 25 }, { 18, 24 }, { 21, 23 }, { 23, 21 }, { 26, 20 }, { 29, 19 }, { 31, 17 }, { 34, 16 }, { 37, 15 }, { 39, 13 }, { 42, 12 }, { 45, 11 } },
		{ { 15, 5 }, { 18, 6 }, { 21, 7 }, { 23, 9 }, { 26, 10 }, { 29, 11 }, { 31, 13 }, { 34, 14 }, { 37, 15 }, { 39, 17 }, { 42, 18 }, { 45, 19 } },
		{ { 45, 11 }, { 42, 12 }, { 39, 13 }, { 37, 15 }, { 34, 16 }, { 31, 17 }, { 29, 19 }, { 26, 20 }, { 23, 21 }, { 21, 23 }, { 18, 24 }, { 15, 25 } },
		{ { 45, 19 }, { 42, 18 }, { 39, 17 }, { 37, 15 }, { 34, 14 }, { 31, 13 }, { 29, 11 }, { 26, 10 }, { 23, 9 }, { 21, 7 }, { 18, 6 }, { 15, 5 } },
		{ { 45, 8 }, { 43, 9 }, { 40, 10 }, { 38, 11 }, { 36, 12 }, { 34, 14 }, { 34, 16 }, { 36, 18 }, { 38, 19 }, { 40, 20 }, { 43, 21 }, { 45, 22 } },
		{ { 45, 8 }, { 42, 9 }, { 40, 10 }, { 37, 12 }, { 34, 13 }, { 31, 13 }, { 29, 13 }, { 26, 13 }, { 23, 12 }, { 20, 10 }, { 18, 9 }, { 15, 8 } },
		{ { 45, 22 }, { 43, 21 }, { 40, 20 }, { 38, 19 }, { 36, 18 }, { 34, 16 }, { 34, 14 }, { 36, 12 }, { 38, 11 }, { 40, 10 }, { 43, 9 }, { 45, 8 } },
		{ { 45, 22 }, { 42, 21 }, { 40, 20 }, { 37, 18 }, { 34, 17 }, { 31, 17 }, { 29, 17 }, { 26, 17 }, { 23, 18 }, { 20, 20 }, { 18, 21 }, { 15, 22 } },
		{ { 15, 22 }, { 18, 21 }, { 20, 20 }, { 23, 18 }, { 26, 17 }, { 29, 17 }, { 31, 17 }, { 34, 17 }, { 37, 18 }, { 40, 20 }, { 42, 21 }, { 45, 22 } },
		{ { 15, 22 }, { 17, 21 }, { 20, 20 }, { 22, 19 }, { 24, 18 }, { 26, 16 }, { 26, 14 }, { 24, 12 }, { 22, 11 }, { 20, 10 }, { 17, 9 }, { 15, 8 } },
		{ { 15, 8 }, { 18, 9 }, { 20, 10 }, { 23, 12 }, { 26, 13 }, { 29, 13 }, { 31, 13 }, { 34, 13 }, { 37, 12 }, { 40, 10 }, { 42, 9 }, { 45, 8 } },
		{ { 15, 8 }, { 17, 9 }, { 20, 10 }, { 22, 11 }, { 24, 12 }, { 26, 14 }, { 26, 16 }, { 24, 18 }, { 22, 19 }, { 20, 20 }, { 17, 21 }, { 15, 22 } } };

	/**
	 * The path node of a cell; with mode -1 a cell that the search did not reach or could not
	 * stand on gives the reached cell to stand on nearest to it instead. null off the map.
	 */
	public static game.unit.GridPosition nodeAt(game.unit.GridPosition[][] nodes, int col, int row, int mode) {
		if (row < 0 || col < 0 || row >= nodes.length || col >= nodes[row].length) return null;
		game.unit.GridPosition node = nodes[row][col];
		if (mode != -1 || node.distance == 0 || node.fromDir != -1 && !map.tiles[row][col].isBlocked()) return node;
		game.unit.GridPosition best = null;
		int bestDistance = Integer.MAX_VALUE;
		for (int r = 0; r < nodes.length; r++) for (int c = 0; c < nodes[r].length; c++) {
			game.unit.GridPosition n = nodes[r][c];
			if (n.distance != 0 && (n.fromDir == -1 || map.tiles[r][c].isBlocked())) continue;
			int d = Math.abs(c - col) + Math.abs(r - row);
			if (d < bestDistance || d == bestDistance && n.distance < best.distance) {
				bestDistance = d;
				best = n;
			}
		}
		return best;
	}

	/** Puts a character of kind (0 staff, 1 guest) for person id on the map. */
	public static game.unit.BattleUnit spawnUnit(int kind, int personId) {
		game.unit.BattleUnit unit = new game.unit.BattleUnit(kind, personId);
		units.add(unit);
		unitLists[kind].add(unit);
		return unit;
	}

	/** The character of a person on the map, or null. */
	public static game.unit.BattleUnit findUnit(int personId) {
		for (int i = 0; i < units.size; i++) {
			game.unit.BattleUnit unit = (game.unit.BattleUnit) units.items[i];
			if (unit.bank == personId) return unit;
		}
		return null;
	}

	/** Takes a character off the map. */
	public static void removeUnit(game.unit.BattleUnit unit) {
		unit.dispose();
		units.remove(unit);
		for (int i = 0; i < unitLists.length; i++) unitLists[i].remove(unit);
		leavingUnits.remove(unit);
	}

	/** A weighted pick: index i comes with chance weights[i] / sum(weights); -1 when all are 0. */
	public static int randomIndex(int[] weights) {
		int total = sum(weights);
		if (total <= 0) {
			return -1;
		}
		int r = random(total);
		for (int i = 0; i < weights.length; i++) {
			r -= weights[i];
			if (r < 0) {
				return i;
			}
		}
		return weights.length - 1;
	}

	/** The index of the largest value, the first one on a tie. */
	public static int indexOfMax(int[] values) {
		int best = 0;
		for (int i = 1; i < values.length; i++) {
			if (values[i] > values[best]) {
				best = i;
			}
		}
		return best;
	}

	public static void fill(boolean[][] values, boolean value) {
		for (int i = 0; i < values.length; i++) {
			java.util.Arrays.fill(values[i], value);
		}
	}

	/** A copy of values with the given length, cut or padded with 0. */
	public static int[] grow(int[] values, int length) {
		int[] copy = new int[length];
		System.arraycopy(values, 0, copy, 0, Math.min(values.length, length));
		return copy;
	}

	// ---- Menu screens (CookingScreen) ----

	/** The people working in the shop, in the order they joined (Person). */
	public static ObjectList staff = new ObjectList();

	/** Fill behind the selected row of a list. */
	public static final int selectedFillColor = Graphics.rgb(159, 189, 255);
	/** Text of the selected row of a list. */
	public static final int selectedTextColor = Graphics.rgb(200, 0, 0);
	/** Text of the other rows of a list. */
	public static final int normalTextColor = Graphics.rgb(30, 30, 30);
	/** Rules between rows and sections, the colour of the panel border. */
	public static final int lineColor = Graphics.rgb(206, 187, 153);
	/** First cell of a row of table cells. */
	public static final int headerCellColor = Graphics.rgb(206, 222, 255);
	/** The other cells of a row of table cells. */
	public static final int cellColor = Graphics.rgb(240, 240, 250);
	/** Face of a button, the colour of a window's title bar. */
	public static final int colorDark = Graphics.rgb(56, 91, 171);
	/** The two demographic groups, men and women. */
	public static final int MALE_COLOR = Graphics.rgb(60, 100, 200);
	public static final int FEMALE_COLOR = Graphics.rgb(220, 80, 120);

	/**
	 * Splits start..end into count equal cells with gap pixels between them and gives cell index
	 * as {left, right}.
	 */
	public static int[] columnBounds(int start, int end, int gap, int index, int count) {
		int width = end - start - gap * (count - 1);
		int[] bounds = new int[2];
		bounds[0] = start + width * index / count + gap * index;
		bounds[1] = start + width * (index + 1) / count + gap * index;
		return bounds;
	}

	/** The number of values that are not 0. */
	public static int countSet(int[] values) {
		int count = 0;
		for (int i = 0; i < values.length; i++) {
			if (values[i] != 0) {
				count++;
			}
		}
		return count;
	}

	/** True when the shop's money covers cost. */
	public static boolean canAfford(long cost) {
		return saves.longs[0] >= cost;
	}

	/**
	 * The chefs on the dish in development, as Integer indices into persons; null while nothing
	 * is in development. CookingScreen sets it when a development starts; the board drops the
	 * chefs that leave.
	 */
	public static ObjectList developers;

	// ---- The board (BoardScreen): clock, drawing queue, shop state ----

	/** The person row of the player (the shop's owner). */
	public static final int PLAYER_ID = 0;

	/** Seconds into the day, 0..86399 (saves.ints[4]). */
	public static int timeOfDay() {
		return saves.ints[4];
	}

	/** The hour of the day, 0..23. */
	public static int hour() {
		return saves.ints[4] / (60 * 60);
	}

	/** Seconds into the day of the moment `seconds` after the start of day `day` (week day 0..3). */
	public static int dayStartSeconds(int day, int seconds) {
		return (day * 24 * 60 * 60 + seconds) % (24 * 60 * 60);
	}

	/** Opening hours of the shop, from OPEN_HOUR to CLOSE_HOUR. */
	public static final int OPEN_HOUR = 9;
	public static final int CLOSE_HOUR = 21;

	/** Whether the shop is open at `seconds` into the day. */
	public static boolean isOpenAt(int seconds) {
		int h = seconds / (60 * 60);
		return OPEN_HOUR <= h && h < CLOSE_HOUR;
	}

	public static boolean isOpenNow() {
		return isOpenAt(saves.ints[4]);
	}

	/** Between 6:00 and 18:00. */
	public static boolean isDaytime() {
		int h = hour();
		return 6 <= h && h < 18;
	}

	/** 2 while a contest is being held this month (saves.ints[40] set, ints[38] at 0), else 1. */
	public static int getDifficulty() {
		return saves.ints[40] != -1 && saves.ints[38] == 0 ? 2 : 1;
	}

	/** Game speed 1..3 (3 while a contest runs); the board advances the clock this many times. */
	public static int speed = 1;

	public static void setSpeed(int value) {
		speed = value;
	}

	/** Whole seconds of play, counted by tickClock() on the wall clock. */
	private static int playSeconds;
	private static long clockStart = -1L;

	/** Counts the seconds of play; the board calls it once a frame. */
	public static void tickClock() {
		long now = System.currentTimeMillis();
		if (clockStart < 0L) {
			clockStart = now;
		}
		while (now - clockStart >= 1000L) {
			clockStart += 1000L;
			playSeconds++;
		}
	}

	/** The seconds of play counted by tickClock(). */
	public static int time() {
		return playSeconds;
	}

	/** The shop's rank 0..200: the sum of the levels of the people working in it. */
	public static int rank() {
		int sum = 0;
		for (int i = 0; i < staff.size; i++) {
			sum += ((Person) staff.items[i]).step;
		}
		return clamp(sum, 0, 200);
	}

	/** The shop's level: the months played in whole years, plus one. */
	public static int getLevel() {
		return saves.ints[15] / 12 + 1;
	}

	/** The cell {col, row} as a pixel of the map: the left corner of its diamond. */
	public static int[] tileToScreen(int col, int row) {
		return new int[] { (col - row) * 30 + 30, (col + row) * 15 };
	}

	/** A point of the board's view (below its 24 px header) as a pixel of the map. */
	public static int[] screenToWorld(int x, int y) {
		return new int[] { mapView.scrollX + x * 100 / mapView.dayLevel, mapView.scrollY + (y - 24) * 100 / mapView.dayLevel };
	}

	/** value in 0..range-1, wrapping both ways. */
	public static int wrap(int value, int range) {
		return (value % range + range) % range;
	}

	/** The board's header picture (24 px high, as wide as the screen) and its Graphics. */
	public static ralrarex.android.ui.OffscreenBuffer headerImage;
	public static Graphics canvas;

	/** The season of the pictures loaded in sheets[1] ("img" + season + ".inf"). */
	public static int currentImage;

	/** Width and height of the contest window. */
	public static final int[] sizes = { 240, 240 };

	// ---- The board's drawing queue ----

	/*
	 * queueSprite(target, kind, key, depth, sprite, frame, x, y, mode, param, extra) queues one
	 * sprite for target 0 (the view) or 1..3 (the strips of the back buffer that a scroll bared).
	 * kind says where the sprite comes from (KIND_SHEETS; kind 2 is a building: sprite is
	 * set * 1000 + sprite of sheets[set]); renderLayer draws only the kinds whose bit (1 << kind)
	 * is in its mask. param >= 0 draws only that part of the frame (the low 16 bits). extra is the
	 * alpha for kinds 0 and 9 and up, else the tile kind whose height (offsets) lifts the sprite.
	 * flushLayer(target) sorts what was queued by depth, then key, and hands it to renderLayer;
	 * the queue starts empty again.
	 */
	private static final ObjectList[] drawQueue = { new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList() };
	private static final ObjectList[] drawList = { new ObjectList(), new ObjectList(), new ObjectList(), new ObjectList() };

	/** Kind of the effects that drawQueued hands to the queue. */
	public static final int EFFECT_KIND = 10;

	public static void queueSprite(int target, int kind, int key, int depth, int sprite, int frame, int x, int y, int mode, int param, int extra) {
		drawQueue[target].add(new int[] { kind, key, depth, sprite, frame, x, y, mode, param, extra });
	}

	public static void flushLayer(int target) {
		ObjectList list = drawQueue[target];
		Object[] items = new Object[list.size];
		System.arraycopy(list.items, 0, items, 0, list.size);
		java.util.Arrays.sort(items, new java.util.Comparator() {
			public int compare(Object a, Object b) {
				int[] p = (int[]) a;
				int[] q = (int[]) b;
				return p[2] != q[2] ? (p[2] < q[2] ? -1 : 1) : (p[1] < q[1] ? -1 : (p[1] == q[1] ? 0 : 1));
			}
		});
		drawList[target].clear();
		for (int i = 0; i < items.length; i++) {
			drawList[target].add(items[i]);
		}
		list.clear();
	}

	public static void renderLayer(Graphics g, int target, int kindMask) {
		ObjectList list = drawList[target];
		for (int i = 0; i < list.size; i++) {
			int[] e = (int[]) list.items[i];
			if ((kindMask & (1 << e[0])) == 0) {
				continue;
			}
			SpriteSheet sheet = sheetOf(e[0], e[3]);
			int index = e[0] == 2 ? e[3] % 1000 : (e[0] >= 11 && e[0] <= 17 ? MARKER_SPRITES[e[0] - 11] : e[3]);
			if (sheet == null || index < 0 || index >= sheet.sprites.length) {
				continue;
			}
			Sprite sprite = sheet.sprites[index];
			int frame = e[4];
			if (e[0] >= 11 && e[0] <= 17) {
				frame = markerFrame(e[0], e[1], sprite);
			}
			if (frame < 0 || frame >= sprite.frameCount()) {
				continue;
			}
			int y = e[6];
			boolean unitKind = e[0] == 0 || e[0] >= 9;
			if (!unitKind && e[9] >= 0 && offsets != null && e[9] < offsets.length) {
				y -= offsets[e[9]];
			}
			if (unitKind && e[9] < 255) {
				g.setBlend(1, e[9]);
			}
			if (e[8] >= 0 && e[0] != 0 && e[0] != 1) {
				int part = e[8] & 0xFFFF;
				int[][] parts = sprite.getTable(frame);
				if (part < parts.length) {
					int[] p = parts[part];
					if (p[1] < sheet.animations.length && sheet.animations[p[1]] != null) {
						g.drawImage(sheet.animations[p[1]], e[5] + p[6], y + p[7], p[2], p[3], p[4], p[5]);
					}
				}
			} else {
				sprite.draw(g, e[5], y, sheet.animations, frame);
			}
			if (unitKind && e[9] < 255) {
				g.setBlend(0, 255, 0);
			}
		}
	}

	/** The sheet a queued kind draws from (see queueSprite). */
	private static SpriteSheet sheetOf(int kind, int sprite) {
		switch (kind) {
			case 0: case 11: case 12: case 13: case 14: case 15: case 17:
				return iconSheet;
			case 2:
				return sprite / 1000 < sheets.length ? sheets[sprite / 1000] : null;
			case 4:
				return mapSheet;
			case 5:
				return sheets[0];
			case 6:
				return bgSheet;
			default:
				return sprites;
		}
	}

	/**
	 * The markers over characters queue sprite 0: kind 11 is the attack marker (icon 55, framed
	 * by the character's definition), 12 the same for definition `key`; 13, 14, 15 and 17 are the
	 * frames 0, 1, 3 and 2 of the selection icon 52.
	 */
	private static int markerFrame(int kind, int key, Sprite sprite) {
		switch (kind) {
			case 11: {
				game.unit.BattleUnit unit = (game.unit.BattleUnit) units.items[key];
				return clamp(unit.getType().id, 0, sprite.frameCount() - 1);
			}
			case 12: return clamp(key, 0, sprite.frameCount() - 1);
			case 13: return 0;
			case 14: return 1;
			case 15: return 3;
			default: return 2;
		}
	}

	/** The sprite index a queued marker kind draws. */
	private static final int[] MARKER_SPRITES = { 55, 55, 52, 52, 52, 52, 52 };

	/** The screen box {x, y, w, h} of a frame of a sprite drawn at x, y. */
	public static int[] computeRect(Sprite sprite, int x, int y, int frame) {
		short[] box = sprite.frameAt(frame);
		return new int[] { x + box[0], y + box[1], box[2], box[3] };
	}

	/** The effects playing on the map (app.field.Drawable-like records: int[] {x, y, kind, age}, float[] speed). */
	public static ObjectList effects = new ObjectList();

	/**
	 * Starts effect `kind` (a sprite of the main sheet, one frame a tick) at the map pixel x, y,
	 * moving by vx, vy a tick at speed.
	 */
	public static void spawnEffect(int x, int y, int kind, float vx, float vy, float speed) {
		effects.add(new float[] { x, y, kind, 0, vx, vy, speed });
	}

	/**
	 * Moves the effects one tick, drops the finished ones and queues the others for the view,
	 * shifted by dx, dy, when they touch clip {x, y, w, h}.
	 */
	public static void drawQueued(int dx, int dy, int[] clip) {
		for (int i = effects.size - 1; i >= 0; i--) {
			float[] e = (float[]) effects.items[i];
			Sprite sprite = sprites.sprites[(int) e[2]];
			int frame = (int) e[3];
			if (frame >= sprite.frameCount()) {
				effects.removeAt(i);
				continue;
			}
			e[0] += e[4] * e[6];
			e[1] += e[5] * e[6];
			e[3] += e[6];
			int[] box = computeRect(sprite, (int) e[0] + dx, (int) e[1] + dy, frame);
			if (box[0] <= clip[0] + clip[2] && box[1] <= clip[1] + clip[3] && box[0] + box[2] >= clip[0] && box[1] + box[3] >= clip[1]) {
				queueSprite(0, EFFECT_KIND, i, ((int) e[1] + 1000) * 100, (int) e[2], frame, (int) e[0] + dx, (int) e[1] + dy, 0, -1, 255);
			}
		}
	}

	/** Orders the characters by their feet (map y), so those in front are drawn last. */
	public static void sortUnits() {
		for (int i = 1; i < units.size; i++) {
			Object u = units.items[i];
			float y = ((game.unit.BattleUnit) u).posY;
			int k = i - 1;
			while (k >= 0 && ((game.unit.BattleUnit) units.items[k]).posY > y) {
				units.items[k + 1] = units.items[k];
				k--;
			}
			units.items[k + 1] = u;
		}
	}

	// ---- The board's shop state ----

	/** Customers that asked for help: Object[] {customer BattleUnit, helper BattleUnit, Entity}. */
	public static ObjectList helpRequests = new ObjectList();
	/** Rewards waiting for their time (game.logic.Reward). */
	public static ObjectList rewards = new ObjectList();
	/** Grants waiting for the message window: Object[] {int[] action row, Integer channel, String text}. */
	public static ObjectList pendingRewards = new ObjectList();
	/** Events played later (game.unit.ScheduledEvent). */
	public static ObjectList schedule = new ObjectList();
	/** Guests arriving (BattleUnit), put on the map one at a time. */
	public static ObjectList arrivals = new ObjectList();
	/** Lines spoken while a dish is developed: int[] {line, mood, countdown}. */
	public static ObjectList speechQueue = new ObjectList();
	/** Records the events leave for the screens to play (game.unit.RecordData). */
	public static ObjectList eventQueue = new ObjectList();
	/** Dishes made this season, the best first, and those dropped from the list (Dish). */
	public static ObjectList dishes = new ObjectList();
	public static ObjectList discards = new ObjectList();
	/** Jobs handed out to the staff (cleared when the board reloads). */
	public static ObjectList tasks = new ObjectList();

	/** The dish the player enters in the contest. */
	public static game.unit.Dish playerDish;
	/** The ingredients of the dish in development (the board's dish panel) still to add, int[] {row, column} of its ingredientIds; the one at ingredientIndex is being added. */
	public static ObjectList ingredientQueue = new ObjectList();
	public static int ingredientIndex;
	/** The cooking gauge of the dish panel; max 0 shows it full. */
	public static int gaugeValue;
	public static int gaugeMax;
	/** Per attribute slot of the dish panel: the flash after a level up, the bounce, the steps to add (or, negative, take). */
	public static int[] flashTimers = new int[4];
	public static int[] bounceTimers = new int[4];
	public static int[] pendingSteps = new int[4];
	/** The two gain popups of the dish panel: {timer, new count, old count, phase}. */
	public static int[][] deltaPopups = new int[2][4];

	/** The pixels the gain popups move up: 30 while the status bar's banner is showing. */
	public static int getPopupOffset() {
		return overlayShift;
	}

	/** Clears the board's picks at the start of each tick. */
	public static int pickIndex = -1;
	public static Object pickTarget;
	public static int pickX = -1;
	public static int pickY = -1;

	/** Lowest and average menu price (refreshed by the board every 40 ticks). */
	public static int lowestPrice;
	public static int averagePrice;

	/**
	 * Per tick cursors of entityGroups[2..] and the ticks until the next try. The board's clock
	 * rewinds the cursor of the persons after a quarter day (2), the missions after a day (3), the
	 * venues after a month (4) and the plans after a quarter (5).
	 */
	public static int[] spawnCursor = new int[0];
	public static int spawnCooldown;

	/** Contest tallies: [table][row][column], cleared at a new year, month and day. */
	public static int[][][] tallies = { new int[4][4], new int[4][4], new int[4][4] };

	/** The contest phase (8 judging, 9 over) and whether the running phase is done. */
	public static int phase;
	public static boolean phaseDone;

	public static void setPhase(int value) {
		phase = value;
		phaseDone = false;
	}

	public static boolean isPhaseDone() {
		return phaseDone;
	}

	/**
	 * Ends the contest with placing rank (-99: the shop did not enter): ints[42] the placing that
	 * the board pays prizeFor, ints[40] stays the venue until then.
	 */
	public static void finishContest(int rank) {
		saves.ints[42] = rank == -99 ? -1 : rank;
		if (rank == -99) {
			saves.ints[40] = -1;
		}
		setPhase(9);
	}

	/** The characters on the map that are busy (state not 0). */
	public static int countActive() {
		int n = 0;
		for (int i = 0; i < units.size; i++) {
			if (((game.unit.BattleUnit) units.items[i]).actionKind != 0) {
				n++;
			}
		}
		return n;
	}

	/** True while the board has messages, rewards or events still to show. */
	public static boolean isBusy() {
		return !canInterrupt();
	}

	/** The seats of the shop: the belts a guest can sit at (a target id, as the guests choose them). */
	public static int countSeats() {
		int n = 0;
		for (int i = 0; i < map.slots[3].size; i++) {
			if (((game.unit.Unit2) map.slots[3].items[i]).getTargetId() != -1) {
				n++;
			}
		}
		return n;
	}

	/** The plates standing on a facility. */
	public static int countItems(game.unit.Unit2 facility) {
		return facility.queue == null ? 0 : facility.queue.children.size;
	}

	/** The number of event flags set. */
	public static int unlockedCount() {
		int n = 0;
		for (int i = 0; i < flags.length; i++) {
			if (flags[i] != 0) {
				n++;
			}
		}
		return n;
	}

	/** A dish being developed: the recipe row and the dish it makes. */
	public static final class Development {
		public int recipe;
		public game.unit.Dish dish;

		public game.unit.Dish product() {
			return dish;
		}
	}

	/** The development under way, or null; the person rows working on it; its progress. */
	public static Development development;
	public static int devProgress;
	public static int devGoal;
	public static int devStage;
	/** Work left per attribute and the slots still to fill. */
	public static int[] devWork = new int[4];
	public static int[] devSlots = new int[4];

	public static void abortDevelopment() {
		development = null;
		developers = null;
		devProgress = 0;
		devGoal = 0;
		devStage = 0;
		fill(devWork, 0);
		fill(devSlots, 0);
		speechQueue.clear();
	}

	/** Queues the grant of an action row for the board to give when no message is showing (see pendingRewards); channel 6 shows a banner. */
	public static void log(int[] row, int channel, String text) {
		pendingRewards.add(new Object[] { row, Integer.valueOf(channel), text == null ? "" : text });
	}

	/** Gives a queued action row (see giveReward); silent tells nothing. */
	public static void grantReward(int[] row, boolean silent, String name, Object arg) {
		if (row == null) {
			return;
		}
		runActions(new int[][] { row }, !silent, name, arg, 0);
	}

	/**
	 * Shows message id (eventMessages[id], its <0>, <1>… filled from the tab-separated text) and
	 * pays reward {money, channel}, if any.
	 */
	public static void postMessage(int id, String text, int[] reward) {
		showMessage(0, StringUtil.format(eventMessages[id], text), id, 0, -1, 0, false);
		if (reward != null) {
			log(new int[] { 0, reward[0] }, reward[1], "");
		}
	}

	// ---- The board's overlay (dish panel, badges, numbers) ----

	/** How far the board's overlay is moved up (see shiftOverlay). */
	private static int overlayShift;

	/** Starts the overlay drawn over the board for this frame. */
	public static Graphics beginOverlay(Graphics g) {
		overlayShift = 0;
		return g;
	}

	/** Ends the overlay: dy is the height it took (over the status bar's banner). */
	public static Graphics shiftOverlay(Graphics g, int dy) {
		overlayShift = dy;
		return g;
	}

	/** Frames each badge of the header still shows. */
	private static final int[] badgeTimers = new int[4];

	public static void activateBadge(int id) {
		badgeTimers[id] = 60;
	}

	public static boolean isBadgeVisible(int id) {
		if (badgeTimers[id] > 0) {
			badgeTimers[id]--;
			return true;
		}
		return false;
	}

	/**
	 * Draws prefix, value and suffix with the frames of icon sprite `sprite` (frames 0..9 the
	 * digits, 10 the colon; other characters are left out), gap pixels apart, anchored as
	 * Graphics.drawText (1 left, 2 centre, 4 right; 16 top, 32 middle, 64 bottom).
	 */
	public static void drawLabeledValue(Graphics g, int sprite, String prefix, long value, String suffix, int x, int y, int gap, int anchor) {
		String text = prefix + value + suffix;
		Sprite s = iconSheet.sprites[sprite];
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			int f = glyphFrame(text.charAt(i));
			if (f >= 0 && f < s.frameCount()) {
				width += s.frameAt(f)[2] + gap;
			}
		}
		int left = (anchor & 2) != 0 ? x - width / 2 : (anchor & 4) != 0 ? x - width : x;
		int h = s.frameCount() > 0 ? s.frameAt(0)[3] : 0;
		int top = (anchor & 32) != 0 ? y - h / 2 : (anchor & 64) != 0 ? y - h : y;
		for (int i = 0; i < text.length(); i++) {
			int f = glyphFrame(text.charAt(i));
			if (f >= 0 && f < s.frameCount()) {
				s.draw(g, left - s.frameAt(f)[0], top - s.frameAt(f)[1], iconSheet.animations, f);
				left += s.frameAt(f)[2] + gap;
			}
		}
	}

	private static int glyphFrame(char c) {
		return c >= '0' && c <= '9' ? c - '0' : c == ':' ? 10 : -1;
	}

	/** A number drawn with the digit frames of icon sprite `sprite` (see drawLabeledValue). */
	public static void drawNumber(Graphics g, int sprite, long value, int x, int y, int gap, int anchor) {
		drawLabeledValue(g, sprite, "", value, "", x, y, gap, anchor);
	}

	public static void drawNumber(Graphics g, int sprite, long value, int x, int y) {
		drawLabeledValue(g, sprite, "", value, "", x, y, 0, 1);
	}

	/** A bar of width w: value of max filled (max 0: full). */
	public static void drawGauge(Graphics g, int x, int y, int w, int value, int max) {
		int fill = max <= 0 ? w : clamp(value * w / max, 0, w);
		g.setColor(Graphics.rgb(60, 60, 60));
		g.fillRect(x, y, w, 4);
		g.setColor(Graphics.rgb(255, 160, 0));
		g.fillRect(x, y, fill, 4);
	}

	/**
	 * Draws a sprite stretched: frame `frame` of `sprite` at x, y, w by h (-1: the frame's own
	 * size).
	 */
	public static void drawStretched(Graphics g, int x, int y, Sprite sprite, int frame, int w, int h) {
		short[] box = sprite.frameAt(frame);
		int dw = w < 0 ? box[2] : w;
		int dh = h < 0 ? box[3] : h;
		int[][] parts = sprite.getTable(frame);
		Animation[] images = sprites.animations;
		for (int i = 0; i < parts.length; i++) {
			int[] p = parts[i];
			if (p[1] < images.length && images[p[1]] != null) {
				float sx = box[2] == 0 ? 1f : dw / (float) box[2];
				float sy = box[3] == 0 ? 1f : dh / (float) box[3];
				g.drawImage(images[p[1]], x + (p[6] - box[0]) * sx, y + (p[7] - box[1]) * sy, p[4] * sx, p[5] * sy, p[2], p[3], p[4], p[5]);
			}
		}
	}

	// ---- The units' rules (game.unit.BattleUnit, Unit2, Entity, Dish) ----

	/** Guests waiting at a counter for a plate: Object[] {guest, staff who serves, Entity plate}. */
	public static ObjectList waitList = new ObjectList();
	/** Guests waiting for a seat (BattleUnit). */
	public static ObjectList waitingCustomers = new ObjectList();
	/** Dishes in stock, free to be put on a plate; a plate that goes returns its dish here. */
	public static ObjectList freeDishes = new ObjectList();

	/**
	 * Drops from waitingCustomers the guests that no longer wait for a seat: gone from the map, or
	 * no longer bound for a category-14 place. The board calls it the more often the more guests
	 * there are.
	 */
	public static void refreshCrowd() {
		for (int i = waitingCustomers.size - 1; i >= 0; i--) {
			game.unit.BattleUnit unit = (game.unit.BattleUnit) waitingCustomers.items[i];
			if (units.indexOf(unit) == -1 || unit.actor == null || unit.actor.type.category != 14) {
				waitingCustomers.removeAt(i);
			}
		}
	}
	/** Places held on the belt lanes: int[] {lane, segment index, position}. */
	public static ObjectList laneReservations = new ObjectList();
	/** The dishes' shared int[] containers; a Dish is saved with its container's index here. */
	public static ObjectList intArrays = new ObjectList();
	/** What a facility of building 62 holds; trimmed when one of them leaves (Unit2). */
	public static ObjectList storage = new ObjectList();
	/** Units on their way out to a street exit (BattleUnit.relocate2). */
	public static ObjectList leavingUnits = new ObjectList();
	/** Persons that have visited before: they skip the first-visit sequence. */
	public static ObjectList knownTypes = new ObjectList();
	/** The thing selected on the board (a plate, a unit), or null. */
	public static Object selected;
	/** Cell marked on the board: {x, y, offset}, or null. */
	public static int[] marker;
	/** Contest scores by category, and which categories scored. */
	public static int[] scoreTotals = new int[8];
	public static byte[] scoreFlags = new byte[8];
	/** Path depths below which a cook budgets (A) and searches for work (B). */
	public static int thresholdA = 30;
	public static int thresholdB = 10;

	/** The time of day in 72 steps of 20 minutes, 0..71 (saves.ints[4] / 1200). */
	public static int getTime() {
		return saves.ints[4] / 1200;
	}

	/** The time of day on the 72-step clock in its seconds: 3600 to a step. */
	public static int getDayCounter() {
		return saves.ints[4] * 3;
	}

	/** Days since the game began: 4 to a month, 12 months to a year. */
	public static int getDay() {
		return (saves.ints[1] * 12 + saves.ints[2]) * 4 + saves.ints[3];
	}

	/** The stage of the shop: the year of the game, from 0. */
	public static int getStage() {
		return saves.ints[1];
	}

	/** The shop's rating 0..100: the mean score of the dishes on its menu. */
	public static int getRating() {
		ObjectList menu = menus[0];
		if (menu.size == 0) {
			return 0;
		}
		int total = 0;
		for (int i = 0; i < menu.size; i++) {
			total += ((game.unit.Dish) menu.items[i]).score;
		}
		return clamp(total / menu.size, 0, 100);
	}

	/** The dishes on both menus. */
	public static int getTotal() {
		return menus[0].size + menus[1].size;
	}

	/** Events of the season so far (saves.ints[59]) and how many a season allows. */
	public static int getEventCount() {
		return saves.ints[59];
	}

	public static int getEventLimit() {
		return 2 + map.layers.length / 20;
	}

	/** Visitors counted (saves.ints[70]; 50 plays event 211) and the visitors the seats take. */
	public static int getVisitCount() {
		return saves.ints[70];
	}

	public static int getVisitLimit() {
		int seats = 0;
		for (int i = 0; i < map.units.size; i++) {
			game.unit.Unit2 unit = (game.unit.Unit2) map.units.items[i];
			if (unit.type != null) {
				seats += unit.type.capacity;
			}
		}
		return seats;
	}

	/** Bad luck points (the positive part of the -2..2 swing, saves.ints[76]). */
	public static int getLuckPenalty() {
		return max(saves.ints[76], 0);
	}

	/** Money earned: to the funds, and kind 0 (a sale) to the season's tallies ints[48], [49]. */
	public static void earn(int amount, int kind) {
		saves.longs[0] += amount;
		if (kind == 0) {
			saves.ints[48] += amount;
			saves.ints[49]++;
		}
	}

	/** A unit's level rises: the exp past the step carries over, the next step is 10 longer. */
	public static void levelUp(game.unit.BattleUnit unit) {
		unit.exp -= unit.expToNext;
		unit.level++;
		unit.expToNext += 10;
	}

	public static void onLevelUp(game.unit.BattleUnit unit) {
		showMessage(0, unit.getType().title + " Lv" + unit.level);
	}

	/** A unit's skill rises: the skill exp past the step carries over, the next step is 10 longer. */
	public static void skillUp(game.unit.BattleUnit unit) {
		unit.skillExp -= unit.skillExpToNext;
		unit.skillExpToNext += 10;
	}

	public static void onSkillUp(game.unit.BattleUnit unit) {
		showMessage(0, unit.getType().title);
	}

	/** Whether a facility action kind may replace the current one (-1 none): not a lower one. */
	public static boolean canOverride(int next, int current) {
		return current == -1 || next >= current;
	}

	/** What the facilities of building 62 can hold together. */
	public static int storageCapacity() {
		int total = 0;
		ObjectList stores = map.layers[62];
		for (int i = 0; i < stores.size; i++) {
			total += ((game.unit.Unit2) stores.items[i]).type.slotCounts[0];
		}
		return total;
	}

	/** The sprite of a four-way set for a direction 0..3: sets are four sprites in a row. */
	public static int directionalSprite(int base, int direction) {
		return base + direction;
	}

	/** The sprite's frame at frame count tick: a new frame every 4 ticks. */
	public static int frameFor(int sprite, int tick) {
		return tick / 4 % sprites.sprites[sprite].frameCount();
	}

	/** The look variant of a sprite for a person's look (Person.slots): 100 sprites further on. */
	public static int variantSprite(int look, int sprite) {
		int id = sprite + look * 100;
		return id < sprites.sprites.length ? id : sprite;
	}

	/** The depth key of a map pixel, as Tile.getDepthKey gives it for a cell's line. */
	public static int depthKey(int x, int y) {
		return y * 10 + x / 60;
	}

	/** Bounds {x, y, w, h} of a picture drawn at x, y; anchor 0 top left, else bottom centre. */
	public static int[] imageBounds(Animation image, int x, int y, int anchor) {
		int w = image.getWidth() / image.getFrameCount();
		int h = image.getHeight();
		return anchor == 0 ? new int[] { x, y, w, h } : new int[] { x - w / 2, y - h, w, h };
	}

	/** Index of the smallest value, the first one on a tie; -1 for none. */
	public static int indexOfMin(int[] values) {
		int best = -1;
		for (int i = 0; i < values.length; i++) {
			if (best == -1 || values[i] < values[best]) {
				best = i;
			}
		}
		return best;
	}

	/** The largest value, 0 for none. */
	public static int maxOf(int[] values) {
		int m = 0;
		for (int i = 0; i < values.length; i++) {
			if (i == 0 || values[i] > m) {
				m = values[i];
			}
		}
		return m;
	}

	public static void fill(boolean[] values, boolean value) {
		for (int i = 0; i < values.length; i++) {
			values[i] = value;
		}
	}

	/** The facilities of a list, as an array. */
	public static game.unit.Unit2[] toArray(ObjectList list) {
		game.unit.Unit2[] out = new game.unit.Unit2[list.size];
		System.arraycopy(list.items, 0, out, 0, list.size);
		return out;
	}

	/** A list of Integer written as a count and the values, read back the same way. */
	public static ObjectList readList(java.io.InputStream in) {
		ObjectList list = new ObjectList();
		int count = StreamUtil.readInt(in);
		for (int i = 0; i < count; i++) {
			list.add(new Integer(StreamUtil.readInt(in)));
		}
		return list;
	}

	public static void writeList(java.io.OutputStream out, ObjectList list) {
		StreamUtil.writeInt(out, list.size);
		for (int i = 0; i < list.size; i++) {
			StreamUtil.writeInt(out, ((Integer) list.items[i]).intValue());
		}
	}

	/** Whether a unit drops its aggro target for another: always with none, else one time in 4. */
	public static boolean shouldSwitch(int candidate, int current) {
		return current == -1 || candidate != current && random(4) == 0;
	}

	/**
	 * The place in line of a unit at a facility for an action kind: the units already there with
	 * the same energy come first. -1 when every slot of the kind is taken.
	 */
	public static int getSlotIndex(game.unit.Unit2 facility, int kind, game.unit.BattleUnit unit, int energy) {
		if (facility == null) {
			return -1;
		}
		int taken = 0;
		for (int i = 0; i < units.size; i++) {
			game.unit.BattleUnit other = (game.unit.BattleUnit) units.items[i];
			if (other != unit && other.actor == facility && other.energy == energy && other.actionArg2 == kind) {
				taken++;
			}
		}
		int slots = max(facility.type.slotCounts.length > 0 ? facility.type.slotCounts[0] : 1, 1);
		return taken < slots ? taken : -1;
	}

	/**
	 * The place in line (from 0) of a unit of a mode that queues at a cell: the others of its mode
	 * already in line there (at the cell or its facility; at a seat, category 13, those of the same
	 * energy), as op 12 steps them forward.
	 */
	public static int evaluate(int col, int row, int mode, game.unit.BattleUnit unit, int energy) {
		game.unit.Unit2 facility = map.tiles[row][col].getFacility();
		int waiting = 0;
		for (int i = 0; i < unitLists[mode].size; i++) {
			game.unit.BattleUnit other = (game.unit.BattleUnit) unitLists[mode].items[i];
			if (other != unit && other.energy != -1 && other.actionArg1 == -1 && other.actionParam != -1 && (facility == null || facility.type.category != 13 || other.energy == energy)
					&& (facility != null && facility == map.tiles[other.tileY][other.tileX].getFacility() || other.tileX == col && other.tileY == row)) {
				waiting++;
			}
		}
		return waiting;
	}

	/**
	 * The pixel of place `index` (from 1; 0 the first) of a facility's slot for an action kind,
	 * and the facing there (-1 none).
	 */
	public static int[] getSlotPoint(game.unit.Unit2 facility, int kind, int index, game.unit.BattleUnit unit) {
		return placeInLine(facility.tile, facility.type.getSlot(facility.facing, kind), index);
	}

	/**
	 * The pixel of place `index` (from 0, the front) in line at a cell (its facility's or the floor's
	 * slot for the side it is reached from, the first slot when it has fewer), and the facing there.
	 */
	public static int[] getSlotPosition(int col, int row, int side, int index, game.unit.BattleUnit unit, int energy) {
		game.unit.Tile tile = map.tiles[row][col];
		app.data.Building building = tile.getBuilding();
		return placeInLine(tile, building.getSlot(tile.getDirection(), side < building.slotCount ? side : 0), index + 1);
	}

	/** The pixel of place `index` (from 1; 0 the first) in line from a cell's slot, and the facing there. */
	private static int[] placeInLine(game.unit.Tile tile, int[] slot, int index) {
		int step = max(index - 1, 0);
		return new int[] { tile.screenX + slot[2] - step * 8, tile.screenY + slot[3] + step * 4, slot[4] };
	}

	/**
	 * The bend of a walk from one map pixel to another along the diamond's two axes, (2, 1) and
	 * (2, -1): alongFirst goes along (2, 1) first.
	 */
	public static int[] bendPoint(int fromX, int fromY, int toX, int toY, boolean alongFirst) {
		int dx = toX - fromX;
		int dy = toY - fromY;
		int a = (dx / 2 + dy) / 2;
		int b = (dx / 2 - dy) / 2;
		return alongFirst ? new int[] { fromX + 2 * a, fromY + a } : new int[] { fromX + 2 * b, fromY - b };
	}

	/** The points of a walk between two map pixels: the bend, then the end. */
	public static int[][] waypoints(int fromX, int fromY, int toX, int toY) {
		return new int[][] { bendPoint(fromX, fromY, toX, toY, false), { toX, toY } };
	}

	/** Whether a unit at a cell must walk to act there: -1 (no) when the cell has no facility. */
	public static int checkSlot(int col, int row, int mode, int kind) {
		game.unit.Unit2 facility = map.tiles[row][col].getFacility();
		if (facility == null) {
			return -1;
		}
		return kind < facility.type.slotCount && facility.type.getSlot(facility.facing, kind).length > 0 ? mode : -1;
	}

	/**
	 * Number popups over the map (money a guest pays, medals, contest scores): int[] {kind, x, y,
	 * amount, age}; kind 0 money, 1 a score. x, y are pixels of the map picture.
	 */
	public static ObjectList mapPopups = new ObjectList();

	public static void showPopup(int kind, int x, int y, int dx, int dy, int amount) {
		mapPopups.add(new int[] { kind, x + dx, y + dy, amount, 0 });
	}

	/** The dishes featured on the menu board, up to three; empty places are null. */
	public static game.unit.Dish[] featured = new game.unit.Dish[3];

	// ---- CookingScreen's records and drawing helpers ----

	/**
	 * The soft-key labels the scenes pass to setStatus(left, right) by index (0: no label); the
	 * side bar shows them over the two soft keys.
	 */
	public static String[] labels = { "", "\u83dc\u5355", "\u8fd4\u56de", "\u5b58\u6863", "\u83dc\u5355", "\u4e0b\u4e00\u9875", "\u5426",
			"\u8df3\u8fc7", "\u9009\u62e9", "\u65cb\u8f6c", "\u8d2d\u4e70", "\u51fa\u552e", "\u8bbe\u5b9a", "\u5173\u95ed",
			"\u4e0a\u4e00\u9875", "\u786e\u8ba4", "\u53d6\u6d88", "\u96c7\u7528" };

	/** Days left in the month: four weeks of seven days, saves.ints[3] the week. */
	public static int getDaysLeft() {
		return (3 - saves.ints[3]) * 7 + 1;
	}

	/** Percent done of the dish being developed. */
	public static int getPercent() {
		return devGoal <= 0 ? 0 : clamp(devProgress * 100 / devGoal, 0, 100);
	}

	/** The development kitchens (facility kind 27) that are free: no turns left to wait. */
	public static int getAvailableCount() {
		int n = 0;
		for (int i = 0; i < map.slots[27].size; i++) {
			if (((game.unit.Unit2) map.slots[27].items[i]).turnsLeft <= 0) {
				n++;
			}
		}
		return n;
	}

	/** Staff that may join a development: the staff less those already at it. */
	public static int developCapacity() {
		return staff.size - (developers == null ? 0 : developers.size);
	}

	/** True when person row p takes part in the development under way. */
	public static boolean isDeveloping(Person p) {
		return developers != null && developers.indexOf(Integer.valueOf(p.id)) != -1;
	}

	/** How many persons the shop may employ (saves.ints[52]). */
	public static int staffLimit() {
		return saves.ints[52];
	}

	/** Bits of the one-time hints (saves.ints[7]). */
	public static boolean hasOption(int bit) {
		return (saves.ints[7] & bit) != 0;
	}

	/** Writes a line to the debug log (logcat). */
	public static void debugLog(String text) {
		android.util.Log.d("game", text);
	}

	/** The most delicious dish on the menus (the highest taste, attribute 0; the first of equals), null with none. */
	public static game.unit.Dish bestDish() {
		game.unit.Dish best = null;
		for (int m = 0; m < menus.length; m++) {
			for (int i = 0; i < menus[m].size; i++) {
				game.unit.Dish d = (game.unit.Dish) menus[m].items[i];
				if (best == null || d.attributeLevels[0] > best.attributeLevels[0]) {
					best = d;
				}
			}
		}
		return best;
	}

	/** The dish of the menus with rank id, or null. */
	public static game.unit.Dish findDish(int id) {
		for (int m = 0; m < menus.length; m++) {
			for (int i = 0; i < menus[m].size; i++) {
				game.unit.Dish d = (game.unit.Dish) menus[m].items[i];
				if (d.rank == id) {
					return d;
				}
			}
		}
		return null;
	}

	/** The money in hand, and this month's and this week's sales (saves.ints[48], [64]). */
	public static long getBalance() {
		return saves.longs[0];
	}

	public static int getDailySales() {
		return saves.ints[48];
	}

	public static int getWeeklySales() {
		return saves.ints[64];
	}

	/** The month, 1..12. */
	public static int currentMonth() {
		return saves.ints[2] + 1;
	}

	/** Sets flag `id` to `value` (0 clears it). */
	public static void setStat(int id, int value) {
		flags[id] = (byte) value;
	}

	/** A time stamp of the game clock in days (year, month, week, day). */
	public static int timeStamp() {
		return ((saves.ints[1] * 12 + saves.ints[2]) * 4 + saves.ints[3]) * 7 + saves.ints[4] / 86400;
	}

	/** Charges amount of kind (5: cooking costs) from the money. */
	public static void setValue(int amount, int kind) {
		earn(-amount, kind);
	}

	/** Spends points (saves.ints[45], kept in 0..999) for kind. */
	public static void spendPoints(int points, int kind) {
		saves.ints[45] = clamp(saves.ints[45] - points, 0, 999);
	}

	/** The extra bonus of a dish for its step (total / 20 + 2): a quarter of its square. */
	public static int offsetFor(int step) {
		return step * step / 4;
	}

	/** The tasting contest records: plays, last and best score and rank, per judge scores. */
	public static int bestPlayCount;
	public static int lastScore;
	public static int bestScore;
	public static int lastRank;
	public static int bestRank;
	public static int[] lastScores = new int[4];
	public static int[] bestScores = new int[4];

	/** Rank rows of a tasting: {stars * 2, highest total of the rank}; levelCosts the payout per rank. */
	public static final int[][] levelSteps = { { 0, 100 }, { 1, 200 }, { 2, 300 }, { 3, 450 }, { 4, 600 }, { 5, 800 }, { 6, 1000 },
			{ 7, 1300 }, { 8, 1600 }, { 9, 2000 }, { 10, 99999 } };
	public static final int[] levelCosts = { 0, 1000, 2000, 3000, 5000, 8000, 10000, 15000, 20000, 30000, 50000 };

	/** Tiers of a score as half steps {from, to}. */
	public static final int[][] tiers = { { 0, 1 }, { 2, 3 }, { 4, 5 }, { 6, 7 }, { 8, 9 }, { 10, 10 } };

	public static final String[] seasonNames = { "\u6625", "\u590f", "\u79cb", "\u51ac" };

	/** Per table row, kept over every game: what the player has reached (see CookingScreen mode 104). */
	public static int[] buildingFlags = new int[256];
	public static int[] personLevels = new int[256];
	public static int[] customerLevels = new int[256];
	public static boolean[][] availableGrid = new boolean[256][16];
	public static boolean[][] cookedGrid = new boolean[256][16];
	public static boolean[][] ingredientGrid = new boolean[256][256];

	/** Saves the system record after the records above changed. */
	public static void refreshAll() {
		save();
	}

	// ---- Drawing helpers ----

	/*
	 * The frame convention of these helpers (the art is placeholder art, one solid shape per
	 * frame): a character is sprite `sprite` of the main sheet `sprites`, frame `frame`, in the
	 * look of person row `id` (variantSprite(persons[id].animSet, sprite)), drawn with its feet
	 * at x, y (bottom centre); its emote is main sprite 29 at frame `emote` over the head, and a
	 * held dish is drawn at its hands. A dish is main sprite 9 at frame `base` with its
	 * ingredients (rows {ingredient row, ...}) as icon sprite 9 at frame row, in a line; its
	 * plate is frame `plate` of hudSheet sprite 0. A building is sprite spriteId % 1000 of
	 * sheets[spriteId / 1000], frame = direction. Numbers use the digit frames of drawNumber.
	 */

	public static void drawPortrait(Graphics g, int x, int y, int sprite, int frame, int look) {
		int s = look >= 0 ? variantSprite(look, sprite) : sprite;
		if (s < sprites.sprites.length && frame >= 0 && frame < sprites.sprites[s].frameCount()) {
			sprites.draw(g, x, y, s, frame, 2 | 64);
		}
	}

	public static void drawCharacter(Graphics g, int x, int y, int sprite, int frame, int id, int layer, int tint) {
		drawCharacter(g, x, y, sprite, frame, id, layer, tint, -1, null);
	}

	public static void drawCharacter(Graphics g, int x, int y, int sprite, int frame, int id, int layer, int tint, int emote) {
		drawCharacter(g, x, y, sprite, frame, id, layer, tint, emote, null);
	}

	public static void drawCharacter(Graphics g, int x, int y, int sprite, int frame, int id, int layer, int tint, int emote, game.unit.Dish held) {
		int look = id >= 0 && persons != null && id < persons.length ? persons[id].animSet : -1;
		if (tint != -1) {
			g.setBlend(1, 128);
		}
		drawPortrait(g, x, y + layer, sprite, frame, look);
		if (tint != -1) {
			g.setBlend(0, 255, 0);
		}
		if (held != null) {
			drawDish(g, x, y - 20, held.regionId, held.ingredientIds, true);
		}
		if (emote >= 0) {
			drawEffect(g, x, y - 40, 29, emote);
		}
	}

	/** Effect sprite `effect` of the main sheet at frame `frame` (out of range: the last). */
	public static void drawEffect(Graphics g, int x, int y, int effect, int frame) {
		Sprite s = sprites.sprites[effect];
		sprites.draw(g, x, y, effect, clamp(frame, 0, s.frameCount() - 1));
	}

	public static void drawDish(Graphics g, int x, int y, int base, int[][] layers, boolean small) {
		drawDish(g, x, y, base, layers, small, -1, 0, false);
	}

	public static void drawDish(Graphics g, int x, int y, int base, int[][] layers, boolean small, int plate) {
		drawDish(g, x, y, base, layers, small, plate, 0, false);
	}

	public static void drawDish(Graphics g, int x, int y, int base, int[][] layers, boolean small, int plate, int offset, boolean framed) {
		if (plate >= 0) {
			Sprite p = hudSheet.sprites[0];
			hudSheet.draw(g, x, y, 0, clamp(plate, 0, p.frameCount() - 1));
		}
		Sprite s = sprites.sprites[9];
		if (base >= 0) {
			sprites.draw(g, x, y + offset, 9, base % s.frameCount());
		}
		if (layers != null && !small) {
			Sprite icon = iconSheet.sprites[9];
			for (int i = 0; i < layers.length; i++) {
				if (layers[i] != null && layers[i].length > 0 && layers[i][0] >= 0) {
					iconSheet.draw(g, x + i * 10, y + offset + 16, 9, layers[i][0] % icon.frameCount());
				}
			}
		}
		if (framed) {
			g.setColor(lineColor);
			g.drawRect(x - 1, y + offset - 1, 18, 18);
		}
	}

	/** An ingredient: icon sprite 9 at the frame of its row; owned ones framed, `mark` in blue. */
	public static void drawIngredient(Graphics g, int x, int y, Customer c, int frame, boolean owned, boolean mark) {
		Sprite icon = iconSheet.sprites[9];
		iconSheet.draw(g, x, y, 9, (frame < 0 ? c.id : frame) % icon.frameCount());
		if (mark) {
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawRect(x - 1, y - 1, 17, 17);
		}
	}

	public static void drawBuilding(Graphics g, Building b, int x, int y, boolean ghost, int direction, boolean animate) {
		drawBuilding(g, b, x, y, ghost, direction, animate, null, null, 0);
	}

	public static void drawBuilding(Graphics g, Building b, int x, int y, boolean ghost, int direction, boolean animate, Person user, game.unit.Tile tile, int tick) {
		SpriteSheet sheet = sheets[b.spriteId / 1000];
		Sprite s = sheet.sprites[b.spriteId % 1000];
		int frame = clamp(direction, 0, s.frameCount() - 1);
		if (ghost) {
			g.setBlend(1, 128);
		}
		sheet.draw(g, x, y, b.spriteId % 1000, frame);
		if (ghost) {
			g.setBlend(0, 255, 0);
		}
		if (user != null) {
			drawCharacter(g, x, y, 7, animate ? tick / 4 % 2 : 0, user.id, 0, -1);
		}
	}

	/** A bar of width w showing value of max: style 0 orange, 1 blue. */
	public static void drawBar(Graphics g, int x, int y, int w, int value, int max, int style) {
		int fill = max <= 0 ? 0 : clamp(value * w / max, 0, w);
		g.setColor(lineColor);
		g.fillRect(x, y, w, 6);
		g.setColor(style == 0 ? Graphics.rgb(255, 160, 0) : Graphics.rgb(60, 100, 200));
		g.fillRect(x, y, fill, 6);
	}

	/** `count` stars (icon sprite 2, frame 1) 10 px apart. */
	public static void drawStars(Graphics g, int x, int y, int count) {
		for (int i = 0; i < count; i++) {
			iconSheet.draw(g, x + i * 10, y, 2, 1);
		}
	}

	/** A box filled with (r1, g1, b1) with an outline r (0: none) in colour (r2, g2, b2). */
	public static void drawRoundBox(Graphics g, int x, int y, int w, int h, int r, int r1, int g1, int b1, int r2, int g2, int b2) {
		g.setColor(Graphics.rgb(r1, g1, b1));
		g.fillRect(x, y, w, h);
		if (r > 0) {
			g.setColor(Graphics.rgb(r2, g2, b2));
			g.drawRect(x, y, w - 1, h - 1);
		}
	}

	/**
	 * A card: frame `frame` of sprite scaled by sx, sy percent; returns its box {x, y, w, h}.
	 * With g null nothing is drawn.
	 */
	public static int[] drawCard(Graphics g, int x, int y, Sprite sprite, Animation[] images, int frame, int sx, int sy) {
		short[] box = sprite.frameAt(frame);
		int w = box[2] * sx / 100;
		int h = box[3] * sy / 100;
		if (g != null) {
			drawStretched(g, x, y, sprite, frame, w, h);
		}
		return new int[] { x, y, w, h };
	}

	/** The icon of an event category: icon sprite 21 at frame category. */
	public static void drawEventIcon(Graphics g, int x, int y, int category) {
		iconSheet.draw(g, x, y, 21, clamp(category, 0, iconSheet.sprites[21].frameCount() - 1));
	}

	/** A level gauge: `level` of 5 blocks, w px wide each, the last one blinking with tick. */
	public static void drawLevelGauge(Graphics g, int x, int y, int w, int tick, int level) {
		for (int i = 0; i < 5; i++) {
			g.setColor(i < level && (i < level - 1 || tick / 8 % 2 == 0) ? Graphics.rgb(255, 160, 0) : lineColor);
			g.fillRect(x + i * (w + 1), y, w, 6);
		}
	}

	/**
	 * Draws text in lines of at most width pixels (wrap) and at most maxLines lines, centred on x
	 * when center; returns the box {x, y, w, h} it took.
	 */
	public static int[] layoutWrapped(Graphics g, String text, int x, int y, int width, boolean wrap, int maxLines, boolean center, Object owner, int tick) {
		return layoutWrappedAt(g, text, x, y, width, wrap, maxLines, center, owner, tick, 240);
	}

	public static int[] layoutWrappedAt(Graphics g, String text, int x, int y, int width, boolean wrap, int maxLines, boolean center, Object owner, int tick, int maxWidth) {
		String[] lines = StringUtil.split(text, "\n");
		int w = 0;
		int n = Math.min(lines.length, maxLines);
		for (int i = 0; i < n; i++) {
			String line = lines[i];
			w = Math.max(w, g.getFont().stringWidth(line));
			g.drawText(line, x, y + i * 16, center ? 2 : (width & 7) != 0 ? width & 7 : 1);
		}
		return new int[] { center ? x - w / 2 : x, y, w, n * 16 };
	}

	/** Scratch state of a development step (CookingScreen modes 39 to 41): the last pick, steps taken. */
	public static int lastIndex = -1;
	public static int stepCount;

	// ---- The board's soft-key commands, messages and lifecycle ----

	/** Key bits of the side bar's left and right soft keys (StatusBarPainter). */
	public static final int LEFT_SOFT_KEY = 0x200000;
	public static final int RIGHT_SOFT_KEY = 0x400000;

	/**
	 * True when the soft key that shows labels[label] was pressed this frame: the left one (or the
	 * menu key) while the left label is that text, the right one (or the back key) while the
	 * right label is.
	 */
	public static boolean isCommand(int label) {
		InputManager input = InputManager.getInstance();
		String text = labels[label];
		if (text.length() == 0) {
			return false;
		}
		return input.isPressed(LEFT_SOFT_KEY | InputManager.KEY_SOFT) && text.equals(input.getLeftLabel())
				|| input.isPressed(RIGHT_SOFT_KEY | InputManager.KEY_BACK) && text.equals(input.getRightLabel());
	}

	/** One count of the play record. */
	public static final class Tally {
		public int count;

		public void increment() {
			count++;
		}
	}

	/** The counts of the play record: entries[11] the contests won. */
	public static final class TallyTable {
		public final Tally[] entries = new Tally[16];

		public TallyTable() {
			for (int i = 0; i < entries.length; i++) {
				entries[i] = new Tally();
			}
		}
	}

	public static TallyTable records = new TallyTable();

	/** The first action row with code `code` among the results of event id (quests), or null. */
	public static int[] lookupPair(int id, int code) {
		Quest quest = findQuest(id);
		if (quest == null || quest.results == null) {
			return null;
		}
		for (int i = 0; i < quest.results.length; i++) {
			if (quest.results[i] != null && quest.results[i].length > 2 && quest.results[i][0] == code) {
				return quest.results[i];
			}
		}
		return null;
	}

	/** Row `index` of row group `group` (entityGroups). */
	public static GameEntity lookupEntry(int group, int index) {
		return entityGroups[group][index];
	}

	/** Frames the message at the head of messages has been shown; frames a message stays. */
	private static int messageAge;
	public static final int MESSAGE_FRAMES = 90;

	/** The last messages shown, newest last (drawMessageLog); at most MESSAGE_LOG_SIZE. */
	public static ObjectList messageLog = new ObjectList();
	public static final int MESSAGE_LOG_SIZE = 3;

	/** True when nothing waits to be shown: no message, no reward to give, no event to play. */
	public static boolean canInterrupt() {
		return messages.size == 0 && pendingRewards.size == 0 && eventQueue.size == 0;
	}

	/**
	 * One step of the board's shows: the number popups over the map rise for 30 steps, the
	 * message at the head of messages stays MESSAGE_FRAMES steps (plus its delay) and goes to the
	 * log; with none waiting, the oldest log line goes after MESSAGE_FRAMES steps.
	 */
	public static void updateScene() {
		for (int i = mapPopups.size - 1; i >= 0; i--) {
			int[] p = (int[]) mapPopups.items[i];
			if (++p[4] > 30) {
				mapPopups.removeAt(i);
			}
		}
		if (messages.size > 0) {
			Message head = (Message) messages.items[0];
			if (++messageAge > MESSAGE_FRAMES + head.delay) {
				messages.removeAt(0);
				messageLog.add(head);
				if (messageLog.size > MESSAGE_LOG_SIZE) {
					messageLog.removeAt(0);
				}
				messageAge = 0;
			}
		} else if (messageLog.size > 0 && ++messageAge > MESSAGE_FRAMES) {
			messageLog.removeAt(0);
			messageAge = 0;
		}
	}

	/**
	 * The end of a board step: when nothing waits, the first show waiting opens (openNext); else,
	 * when no message is showing, the first queued event (eventQueue, RecordData {id, ..., kind:
	 * the saves.ints[9] argument, label}) plays.
	 */
	public static void flushScene() {
		if (canInterrupt()) {
			openNext(0);
		}
		if (eventQueue.size == 0 || messages.size > 0) {
			return;
		}
		game.unit.RecordData next = (game.unit.RecordData) eventQueue.items[0];
		eventQueue.removeAt(0);
		saves.ints[9] = next.kind;
		playEvent(next.id, next.label, null);
	}

	/** A board starts: no show of a board before, nor what its loading marked new, stays queued. */
	public static void prepareScene() {
		clearUi();
		eventQueue.clear();
		shows.clear();
	}

	/** The board closes: the season's pictures (sheets[1]) and the header picture are released. */
	public static void shutdown() {
		if (sheets[1] != null) {
			sheets[1].release();
			sheets[1] = null;
		}
		if (headerImage != null) {
			headerImage.release();
			headerImage = null;
		}
	}

	/** The game being played ends: the people on the map and the board's queues go. */
	public static void clearSession() {
		units.clear();
		for (int i = 0; i < unitLists.length; i++) {
			unitLists[i].clear();
		}
		arrivals.clear();
		schedule.clear();
		rewards.clear();
		pendingRewards.clear();
		helpRequests.clear();
		tasks.clear();
		eventQueue.clear();
		abortDevelopment();
	}

	/** What the board shows over the map goes: messages, popups, effects. */
	public static void clearUi() {
		messages.clear();
		messageLog.clear();
		messageAge = 0;
		mapPopups.clear();
		effects.clear();
	}

	// ---- The board's overlay drawing ----

	/** A speech bubble `width` wide, centred on x, its point at y. */
	public static void drawBubble(Graphics g, int x, int y, int width) {
		int left = x - width / 2;
		g.setColor(Graphics.rgb(255, 255, 255));
		g.fillRoundRect(left, y - 15, width, 13);
		g.setColor(lineColor);
		g.drawRect(left, y - 15, width - 1, 12);
		g.drawLine(x - 3, y - 3, x, y);
		g.drawLine(x, y, x + 3, y - 3);
	}

	/** Frame `frame` of sprite, only its left value/max (max 0: all): a bar that fills up. */
	public static void drawProgressBar(Graphics g, int x, int y, Sprite sprite, Animation[] images, int frame, int value, int max) {
		short[] box = sprite.frameAt(frame);
		int width = max <= 0 ? box[2] : clamp(value, 0, max) * box[2] / max;
		int right = x + box[0] + width;
		int[][] parts = sprite.getTable(frame);
		for (int i = 0; i < parts.length; i++) {
			int[] p = parts[i];
			int left = x + p[6];
			int w = Math.min(p[4], right - left);
			if (w > 0 && p[1] < images.length && images[p[1]] != null) {
				g.drawImage(images[p[1]], left, y + p[7], p[2], p[3], w, p[5]);
			}
		}
	}

	/** The number popups over the map (mapPopups) for the view at scroll scrollX, scrollY. */
	public static void drawOverlay(Graphics g, int scrollX, int scrollY) {
		for (int i = 0; i < mapPopups.size; i++) {
			int[] p = (int[]) mapPopups.items[i];
			drawNumber(g, p[0] == 0 ? 25 : 44, p[3], p[1] - scrollX, p[2] - scrollY - p[4] / 2, 0, 2 | 64);
		}
	}

	/**
	 * The waiting messages, the first one lowest, in one-line windows stacked up from `bottom`;
	 * limit (-1: none) is the height they may take.
	 */
	public static void drawMessages(Graphics g, int bottom, int limit) {
		int y = bottom;
		for (int i = 0; i < messages.size; i++) {
			y -= 18;
			if (limit >= 0 && bottom - y > limit) {
				break;
			}
			Message m = (Message) messages.items[i];
			drawMessageLine(g, y, m.text, i == 0 ? 255 : 160);
		}
	}

	/**
	 * The last messages shown (messageLog), newest lowest, above the waiting ones; faded draws
	 * them half transparent. limit as drawMessages.
	 */
	public static void drawMessageLog(Graphics g, int bottom, boolean faded, int limit) {
		int y = bottom - messages.size * 18;
		for (int i = messageLog.size - 1; i >= 0; i--) {
			y -= 18;
			if (limit >= 0 && bottom - y > limit) {
				break;
			}
			drawMessageLine(g, y, ((Message) messageLog.items[i]).text, faded ? 128 : 255);
		}
	}

	private static void drawMessageLine(Graphics g, int y, String text, int alpha) {
		g.setBlend(1, alpha);
		g.setColor(Graphics.rgb(0, 0, 0));
		g.fillRect(0, y, 240, 17);
		g.setColor(Graphics.rgb(255, 255, 255));
		g.drawText(text == null ? "" : text.replace('\t', ' '), 4, y + 2, 1);
		g.setBlend(0, 255, 0);
	}

	// ---- CookingScreen (third pass): the development chefs, held items, dish changes, tables ----

	/** The summed cooking (Person stat 1) of the persons whose rows the list holds as Integer. */
	public static int sumFirstStat(ObjectList ids) {
		int total = 0;
		for (int i = 0; i < ids.size; i++) {
			total += persons[((Integer) ids.items[i]).intValue()].counts[1];
		}
		return total;
	}

	/** The summed search (Person stat 2) of the persons whose rows the list holds as Integer. */
	public static int sumSecondStat(ObjectList ids) {
		int total = 0;
		for (int i = 0; i < ids.size; i++) {
			total += persons[((Integer) ids.items[i]).intValue()].counts[2];
		}
		return total;
	}

	/**
	 * Takes the chefs chosen for a development trial as the last trial's chefs (saves.ints[80],
	 * [81]; -1 for none), which the chef picker lists first next time.
	 */
	public static void consumeSelection(ObjectList ids) {
		saves.ints[80] = ids.size > 0 ? ((Integer) ids.items[0]).intValue() : -1;
		saves.ints[81] = ids.size > 1 ? ((Integer) ids.items[1]).intValue() : -1;
	}

	/** The monthly wages (Person.startValue) of the persons whose rows the list holds as Integer. */
	public static int calcWage(ObjectList list) {
		int total = 0;
		for (int i = 0; i < list.size; i++) {
			total += persons[((Integer) list.items[i]).intValue()].startValue;
		}
		return total;
	}

	/** The ids of the items (missions, items.txt) the shop holds: owned count above 0. */
	public static int[] heldItemIds() {
		ObjectList ids = new ObjectList();
		for (int i = 0; i < missions.length; i++) {
			if (missions[i] != null && missions[i].rank > 0) {
				ids.add(Integer.valueOf(missions[i].id));
			}
		}
		return toIntArray(ids);
	}

	/** The dishes on the two menus, computed again from the ingredients as they are now. */
	public static ObjectList collectCandidates() {
		ObjectList list = new ObjectList();
		for (int m = 0; m < menus.length; m++) {
			for (int i = 0; i < menus[m].size; i++) {
				list.add(recalculated((game.unit.Dish) menus[m].items[i]));
			}
		}
		return list;
	}

	/** The dish made again from its recipe and ingredients, under its rank, name and box. */
	private static game.unit.Dish recalculated(game.unit.Dish d) {
		game.unit.Dish fresh = game.unit.Dish.create(d.regionId, d.ingredientIds);
		fresh.rank = d.rank;
		fresh.name = d.name;
		fresh.container = d.container;
		fresh.cooldown = d.cooldown;
		fresh.bonus = d.bonus;
		return fresh;
	}

	/**
	 * How the dish made again (a stored dish is recalculated first) differs from the stored dish
	 * with the same rank (findDish), which then takes the new values; null when there is none or
	 * nothing changed: row 2 {taste, price}, row 5 the points of the four attributes, row 8 the
	 * eight flavour values (new minus stored); unchanged rows stay null.
	 */
	public static int[][] getDishDiff(game.unit.Dish dish) {
		game.unit.Dish stored = findDish(dish.rank);
		if (stored == null) {
			return null;
		}
		if (dish == stored) {
			dish = recalculated(stored);
		}
		int[][] diff = new int[9][];
		diff[2] = difference(new int[] { dish.positiveCount, dish.getBonusScore() }, new int[] { stored.positiveCount, stored.getBonusScore() });
		diff[5] = difference(points(dish), points(stored));
		diff[8] = difference(dish.flavorValues, stored.flavorValues);
		stored.copyFrom(dish);
		return diff[2] == null && diff[5] == null && diff[8] == null ? null : diff;
	}

	/** The points each attribute's level and leftover stand for (Dish.create spends them). */
	private static int[] points(game.unit.Dish d) {
		int[] p = copyOf(d.attributeTotals);
		for (int i = 0; i < p.length; i++) {
			for (int level = 1; level < d.attributeLevels[i]; level++) {
				p[i] += d.valueAt(i, level);
			}
		}
		return p;
	}

	/** a - b entry by entry, or null when they are equal. */
	private static int[] difference(int[] a, int[] b) {
		int[] d = new int[a.length];
		boolean changed = false;
		for (int i = 0; i < a.length; i++) {
			d[i] = a[i] - (i < b.length ? b[i] : 0);
			changed |= d[i] != 0;
		}
		return changed ? d : null;
	}

	/** The box {x, y, w, h} of a result cell: the entry's row w by h at x, y. */
	public static int[] computeSlot(int x, int y, int w, int h, game.unit.ResultEntry entry) {
		return new int[] { x, y, w, h };
	}

	/**
	 * An ingredient row in box {x, y, w, h}: its icon centred at the top, its name below, the
	 * amount (shown) and the grade as stars (graded).
	 */
	public static void drawItemRow(Graphics g, Customer c, int[] box, boolean owned, int amount, boolean shown, Object extra, Object extra2, int grade, int tick) {
		int x = box[0] + box[2] / 2;
		drawIngredient(g, x - 8, box[1], c, -1, owned, false);
		g.setColor(normalTextColor);
		g.drawText(c.name, x, box[1] + 18, 2);
		if (shown) {
			drawNumber(g, 26, amount, x, box[1] + box[3] - 12, 0, 2);
		}
		if (grade > 0) {
			drawStars(g, x - grade * 5, box[1] + box[3] - 2, grade);
		}
	}

	/**
	 * A slot frame: frame `frame` of sprite scaled by sx, sy percent, or w by h pixels where
	 * they are not -1.
	 */
	public static void drawSlot(Graphics g, int x, int y, Sprite sprite, Animation[] images, int frame, int sx, int sy, int w, int h) {
		short[] box = sprite.frameAt(frame);
		drawStretched(g, x, y, sprite, frame, w != -1 ? w : box[2] * sx / 100, h != -1 ? h : box[3] * sy / 100);
	}

	/** The text (UTF-8) of entry `name` in the zip archive at asset path `path`. */
	public String readAsset(String path, String name) {
		try {
			java.io.InputStream in = ralrarex.android.ui.IApplication.getInstance().getAssets().open(path);
			ralrarex.android.util.Archive archive;
			try {
				archive = new ralrarex.android.util.Archive(StreamUtil.readAll(in));
			} finally {
				in.close();
			}
			String text = new String(archive.readBytes(name), "UTF-8");
			archive.close();
			return text;
		} catch (IOException e) {
			throw new RuntimeException("read " + path + "/" + name, e);
		}
	}

	/**
	 * Plays event `id` (events.txt) as playEvent does, its results with the name, arg and option
	 * given, and opens the first show that it brings (openNext): returns that screen, or null when
	 * there is no such event or it brings nothing to show.
	 */
	public static app.cooking.CookingScreen startScene(int id, boolean notify, String name, Object arg, int option) {
		Quest quest = findQuest(id);
		if (quest == null) {
			return null;
		}
		int waiting = shows.size;
		setFlag(id);
		queueShows(quest);
		runActions(quest.results, notify, name, arg, option);
		return openNext(waiting);
	}

	/** The ranking points of the shop (final stats "排行榜"). */
	public static int points;

	/** The shop's row of tiers (ranking page) and the tier a tasting aims at; hints left. */
	public static int shopIndex;
	public static int targetLevel;
	public static int hintCount;

	/**
	 * Income [0] and expense [1] by category row for the month, season and year; the categories'
	 * labels, and their flags (1 income shown, 2 expense shown).
	 */
	public static long[][][] ledgers = new long[3][2][7];
	public static String[] categoryLabels = { "", "", "", "", "", "", "" };
	public static int[] categoryFlags = new int[7];

	/**
	 * Starts plan `event` (plans.txt, CookingScreen mode 62): it runs (phase 2) from no progress
	 * for its duration. name, arg and extra tell whom it is about (the chef sent, else the plan).
	 * Its price is paid as the screens quote it: a chef sent pays its threshold in coins (mode
	 * 52), another plan its cost, in money for pay type 1, else in coins.
	 */
	public static void startEvent(Event event, String name, Object arg, Object extra) {
		if (arg instanceof Person) {
			spendPoints(((Person) arg).getThreshold(), 0);
		} else if (event.payType == 1) {
			saves.longs[0] -= event.cost;
		} else {
			spendPoints(event.cost, 0);
		}
		event.setPhase(2);
		event.progress = 0;
		event.elapsed = 0;
	}
}
