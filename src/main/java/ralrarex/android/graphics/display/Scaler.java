/*
 * Multiplies a length by the system display density, so 10 becomes 20 at density 2.
 */
package ralrarex.android.graphics.display;

import android.content.res.Resources;

/**
 * 屏幕密度换算。
 */
public final class Scaler {

	private Scaler() {
	}

	/** 按屏幕密度换算长度：密度 1（160 dpi）时不变。 */
	public static float scale(float length) {
		return length * Resources.getSystem().getDisplayMetrics().density;
	}
}
