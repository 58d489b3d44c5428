package app.field;

import ralrarex.android.component.Screen;
import ralrarex.android.core.Painter;
import ralrarex.android.util.ObjectList;

/**
 * The short-lived effects drawn over the painters (a pressed button's flash, an arrow that flies
 * off). GameScreen draws them after its painters and drops the finished ones.
 */
public final class ObjectManager {
	private static ObjectManager instance;

	/** The live effects, each a Drawable, in drawing order. */
	public final ObjectList objects = new ObjectList();

	private ObjectManager() {
	}

	public static ObjectManager getInstance() {
		if (instance == null)
			instance = new ObjectManager();
		return instance;
	}

	/**
	 * Adds an effect of the painter at x, y in the painter's layout units. params is null or
	 * {image, float[]{draw width, draw height, source x, source y, source width, source height}}.
	 */
	public Drawable create(Painter painter, int kind, float x, float y, Screen element, Object[] params) {
		Drawable d = new Drawable(painter, kind, x, y, element, params);
		objects.add(d);
		return d;
	}

	/** A painter changed size: its effects stand at stale positions, so they are dropped. */
	public void notifyResized(Painter painter) {
		for (int i = objects.size - 1; i >= 0; --i) {
			if (((Drawable) objects.items[i]).painter == painter)
				objects.removeAt(i);
		}
	}
}
