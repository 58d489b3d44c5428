package ralrarex.android.render;

/**
 * 绘制标志。
 */
public final class DrawFlags {

	private DrawFlags() {
	}

	/** 从 flags 中取出 bits 的部分：mask(-1, bits) 就是 bits。 */
	public static int mask(int flags, int bits) {
		return flags & bits;
	}
}
