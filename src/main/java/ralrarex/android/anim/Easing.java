package ralrarex.android.anim;

/**
 * 缓动。
 * <p>
 * Moves from one value to another over a duration. The curve is an angle in degrees: 0 is linear,
 * a positive angle eases out (fast, then slow), a negative one eases in (slow, then fast); 90 and
 * -90 give a quarter sine.
 * </p>
 */
public final class Easing {

	private Easing() {
	}

	public static int ease(int from, int to, int duration, int t, int curve) {
		return from + (int) ((to - from) * progress(duration, t, curve));
	}

	public static float easef(float from, float to, int duration, int t, float curve) {
		return from + (to - from) * (float) progress(duration, t, curve);
	}

	/** 进度：0 到 1。 */
	private static double progress(int duration, int t, double curve) {
		double p = duration <= 0 || t >= duration ? 1 : t <= 0 ? 0 : (double) t / duration;
		double c = Math.toRadians(Math.abs(curve));
		if (curve > 0) {
			return Math.sin(p * c) / Math.sin(c);
		} else if (curve < 0) {
			return (1 - Math.cos(p * c)) / (1 - Math.cos(c));
		}
		return p;
	}
}
