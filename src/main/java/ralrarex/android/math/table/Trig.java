package ralrarex.android.math.table;

/**
 * 三角函数表。
 * <p>
 * Sine and cosine of whole degrees, from a table of 360 entries.
 * </p>
 */
public final class Trig {

	private static final float[] SIN = new float[360];

	static {
		for (int i = 0; i < 360; i++) {
			SIN[i] = (float) Math.sin(Math.toRadians(i));
		}
	}

	private Trig() {
	}

	/** @param degrees 角度（度） */
	public static float sin(int degrees) {
		return SIN[((degrees % 360) + 360) % 360];
	}

	public static float cos(int degrees) {
		return sin(degrees + 90);
	}
}
