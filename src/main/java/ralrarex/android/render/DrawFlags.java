package ralrarex.android.render;

/**
 * 绘制标志。
 */
public final class DrawFlags {

	private DrawFlags() {
	}

	/** 从 flags 中去掉 bits：mask(-1, bits) 是 bits 以外的全部。 */
	public static int mask(int flags, int bits) {
		return flags & ~bits;
	}
}
