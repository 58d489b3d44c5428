package ralrarex.android.util;

/**
 * 同步状态。
 * <p>
 * Counts the writes to the save store that are under way, on any thread; while one runs the game
 * shows no details that the write may change.
 * </p>
 */
public final class Sync {

	/** 进行中的写入数。 */
	private static int writes;

	private Sync() {
	}

	/** 写入开始。 */
	public static synchronized void enter() {
		writes++;
	}

	/** 写入结束。 */
	public static synchronized void exit() {
		writes--;
	}

	/** 是否有写入在进行。 */
	public static synchronized boolean isBusy() {
		return writes > 0;
	}
}
