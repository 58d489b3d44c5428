package ralrarex.android.util;

/**
 * 位运算工具。
 * <p>
 * Flags are ints; a flag is given as its mask (for example 128, not the bit number 7).
 * </p>
 */
public final class BitUtil {

	private BitUtil() {
	}

	/** mask 中是否有任何一位在 flags 中设置。 */
	public static boolean isSet(int flags, int mask) {
		return (flags & mask) != 0;
	}

	/** 清除 mask 的各位。 */
	public static int clear(int flags, int mask) {
		return flags & ~mask;
	}

	/** 设置 mask 的各位。 */
	public static int addBits(int flags, int mask) {
		return flags | mask;
	}
}
