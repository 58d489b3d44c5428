package ralrarex.android.geom;

/**
 * 矩形。
 * <p>
 * Tests on rectangles given as x, y, width, height; edges count as inside.
 * </p>
 */
public final class Rects {

	private Rects() {
	}

	/** 点 (px, py) 是否在矩形内。 */
	public static boolean overlaps(int px, int py, int x, int y, int w, int h) {
		return px >= x && py >= y && px <= x + w && py <= y + h;
	}

	/** 两个矩形是否相交。 */
	public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return x1 <= x2 + w2 && y1 <= y2 + h2 && x1 + w1 >= x2 && y1 + h1 >= y2;
	}

	/** 矩形 (x, y, w, h) 是否有一部分在 (0, 0, areaW, areaH) 之内。 */
	public static boolean visible(float x, float y, float w, float h, float areaW, float areaH) {
		return x + w >= 0 && y + h >= 0 && x <= areaW && y <= areaH;
	}
}
