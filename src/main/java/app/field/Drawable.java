package app.field;

import ralrarex.android.component.Screen;
import ralrarex.android.core.Painter;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.OffscreenBuffer;

/**
 * One effect made by ObjectManager.create. With an image it draws that part of the image and
 * moves speed units to the side on each frame; without one it flashes the element's area. It
 * fades out over LIFETIME frames.
 */
public final class Drawable {
	private static final int LIFETIME = 8;

	final Painter painter;
	/** The caller's kind: 0 a button's picture, 1 a key's area. */
	final int kind;
	private final float x;
	private final float y;
	private final Screen element;
	private final Object[] params;
	private int frame;
	/** Sideways movement in layout units per frame; negative moves left. */
	public float speed;
	/** What the effect marks: a character, a plate, or the cell {col, row, building, facing}. */
	public Object target;

	Drawable(Painter painter, int kind, float x, float y, Screen element, Object[] params) {
		this.painter = painter;
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.element = element;
		this.params = params;
	}

	/** Draws the current frame in screen pixels and advances it. */
	public void draw(Graphics g) {
		float scale = painter.getScale() / 100f;
		int alpha = 255 * (LIFETIME - frame) / LIFETIME;
		g.setBlend(1, alpha, 255 - alpha);
		if (params != null) {
			OffscreenBuffer image = (OffscreenBuffer) params[0];
			float[] r = (float[]) params[1];
			g.drawImage(image, painter.getX() + (x + speed * frame) * scale, painter.getY() + y * scale,
					r[0] * scale, r[1] * scale, (int) r[2], (int) r[3], (int) r[4], (int) r[5]);
		} else if (element != null) {
			g.setColor(255, 255, 255);
			g.fillRect(painter.getX() + element.x * scale, painter.getY() + element.y * scale,
					element.width * scale, element.height * scale);
		}
		g.setBlend(0, 255, 0);
		frame++;
	}

	public boolean isFinished() {
		return frame >= LIFETIME;
	}
}
