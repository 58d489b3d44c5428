package ralrarex.android.core;

import java.util.Vector;

import ralrarex.android.ui.Graphics;

/**
 * 控件组。
 * <p>
 * The painters of the game view, updated, given the input and drawn layer by layer (scene,
 * widgets, controls, touch layer) on every frame of the scene manager.
 * </p>
 */
public abstract class PainterGroup {

	/** 组中的控件（{@link Painter}）。 */
	protected final Vector painters = new Vector();

	public final Vector getPainters() {
		return painters;
	}

	public abstract void update();

	public abstract void handleInput();

	public abstract void flush();

	public abstract void prepareDraw();

	public abstract void drawScene(Graphics g);

	public abstract void drawWidgets(Graphics g);

	public abstract void drawControls(Graphics g);

	public abstract void drawTouchLayer(Graphics g);
}
