package game.unit;

import app.core.ArrayUtil;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StreamUtil;

public final class Entity {
	public BattleUnit registration;

	public int state;

	public int kind;

	public Unit tile;

	public Dish data;

	public static ObjectList eventQueue = new ObjectList();

	public int flags;

	/** Frame of the plate's current state animation (taken, eaten). */
	public int frame;

	public Entity() {
		data = null;
		flags = 0x0006;
	}

	public Entity(Unit tile) {
		this.tile = tile;
		data = null;
		flags = 0x0006;
	}

	public Entity(Unit tile, Dish entry) {
		this.tile = tile;
		data = entry;
		flags = 0x0006;
		// a plate's dish joins the registry that saves it by index
		if (ArrayUtil.dishes.indexOf(entry) == -1) ArrayUtil.dishes.add(entry);
	}

	public final void remove() {
		ArrayUtil v = ArrayUtil.getInstance();
		v.freeDishes.add(data);
		destroy();
	}

	public final boolean hasFlag(int flag) {
		return BitUtil.isSet(flags, flag);
	}

	public final void addFlag(int flag) {
		flags |= flag;
	}

	public final void removeFlag(int flag) {
		flags = BitUtil.clear(flags, flag);
	}

	/**
	 * Does nothing when registration is already null. Otherwise it only nulls the third slot of
	 * reservation entries that point here, and the entries themselves stay in the list.
	 */
	private void clearLinks() {
		if (registration != null) {
			ArrayUtil v = ArrayUtil.getInstance();
			for (int i = 0; i < v.waitList.size; i++) {
				Object[] entry = (Object[]) v.waitList.items[i];
				if (entry[2] == this) {
					entry[2] = null;
				}
			}
			registration = null;
		}
	}

	/** The plate enters a state and its animation starts over. */
	public final void startAnim(int newState) {
		state = newState;
		frame = 0;
	}

	/** The next frame of the state's animation, while the plate is in that state. */
	public final void stepAnim(int inState) {
		if (state == inState) frame++;
	}

	public final void kill() {
		ArrayUtil v = ArrayUtil.getInstance();
		state = 0x0005;
		if (v.selected == this) {
			v.selected = null;
		}
		clearLinks();
	}

	/**
	 * Same as kill, but also increments stats counter 0x36. remove() reaches this after returning
	 * the dish to stock.
	 */
	public final void destroy() {
		ArrayUtil v = ArrayUtil.getInstance();
		state = 0x0005;
		if (v.selected == this) {
			v.selected = null;
		}
		v.saves.ints[0x0036]++;
		clearLinks();
	}

	/**
	 * Fields are read in the order save writes them. The fifth int is not resolved here; it is
	 * queued with this entity in eventQueue, which must already exist. registration is left null.
	 */
	public final void load(InputStream is) {
		ArrayUtil v = ArrayUtil.getInstance();
		int dishIndex = StreamUtil.readInt(is);
		data = (Dish) v.dishes.items[dishIndex];
		kind = StreamUtil.readInt(is);
		state = StreamUtil.readInt(is);
		flags = StreamUtil.readInt(is);
		registration = null;
		int evt = StreamUtil.readInt(is);
		eventQueue.add(new Object[] { this, new Integer(evt) });
	}

	public final void save(OutputStream os) throws IOException {
		ArrayUtil v = ArrayUtil.getInstance();
		// a plate kept over the night holds a dish that the close took off the registry
		if (v.dishes.indexOf(data) == -1) v.dishes.add(data);
		StreamUtil.writeInt(os, v.dishes.indexOf(data));
		StreamUtil.writeInt(os, kind);
		StreamUtil.writeInt(os, state);
		StreamUtil.writeInt(os, flags);
		// -1 marks an entity with no registration.
		if (registration == null) {
			StreamUtil.writeInt(os, -1);
		} else {
			StreamUtil.writeInt(os, v.unitLists[1].indexOf(registration));
		}
	}
}
