package ralrarex.android.view;

import ralrarex.android.core.Painter;
import ralrarex.android.ui.Graphics;
import ralrarex.android.util.ObjectList;

/**
 * 层。
 * <p>
 * The painters ({@link Painter}) shown on the game view, in drawing order; set with
 * {@link ralrarex.android.ui.ScreenManager#setLayer(Layer)}. {@link #update()} lays them out
 * before each frame.
 * </p>
 */
public abstract class Layer {

	/** 层中的控件，按绘制顺序。 */
	public final ObjectList children = new ObjectList();

	protected Layer() {
	}

	/** 排列控件。 */
	public abstract void update();

	/** 绘制可见的控件。 */
	public void draw(Graphics g) {
		for (int i = 0; i < children.size; i++) {
			Painter p = (Painter) children.items[i];
			if (p.visible) {
				p.draw(g);
			}
		}
	}

	/** 绘制控件画在最上面的部分。 */
	public void drawOverlay(Graphics g) {
		for (int i = 0; i < children.size; i++) {
			Painter p = (Painter) children.items[i];
			if (p.visible) {
				p.drawOverlay(g);
			}
		}
	}
}
