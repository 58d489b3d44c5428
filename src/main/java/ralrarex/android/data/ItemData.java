package ralrarex.android.data;

/**
 * 项目编号。
 * <p>
 * An item id packs a key in its high 16 bits and a value in its low 16 bits: 0x30005 is key 3,
 * value 5. An id with key 0 is a switch, whose value is an effect bit number.
 * </p>
 */
public final class ItemData {

	private ItemData() {
	}

	/** @return {键, 值} */
	public static short[] getInfo(int id) {
		return new short[] { (short) (id >>> 16), (short) (id & 0xffff) };
	}

	/** 画面上的项目的键：种类在高 32 位，编号在低 32 位。 */
	public static long keyOf(int kind, int id) {
		return ((long) kind << 32) | (id & 0xffffffffL);
	}
}
