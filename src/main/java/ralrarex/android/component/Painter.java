package ralrarex.android.component;

import java.util.Vector;

import ralrarex.android.ui.Graphics;

/**
 * 控件。
 * <p>
 * A component of a {@link Scene}: a rectangle at (x, y) drawn at scalePercent, with the touch
 * regions ({@link Screen}s) that it handles.
 * </p>
 */
public abstract class Painter {

	protected int x;
	protected int y;
	protected int width;
	protected int height;

	/** 触摸坐标的纵向偏移。 */
	public int offsetY;

	/** 缩放比例（百分比）。 */
	protected int scalePercent = 100;

	/** 触摸区域。 */
	protected final Vector screens = new Vector();

	public final int getX() {
		return x;
	}

	public final int getY() {
		return y;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}

	public final int getScalePercent() {
		return scalePercent;
	}

	public final int getScreenCount() {
		return screens.size();
	}

	public final Screen getScreen(int index) {
		return (Screen) screens.elementAt(index);
	}

	/** 排列触摸区域。 */
	public abstract void layout();

	/** 处理一个触摸区域。 @return 是否已处理 */
	public abstract boolean handle(Screen screen);

	/** 处理完触摸后确定状态。 */
	public abstract void resolve();

	public abstract void draw(Graphics g);

	public abstract void paint(Graphics g);

	/** 完整绘制（旋转动画的缓冲）。 */
	public abstract void drawAll(Graphics g);

	public abstract void onRotationStart();

	public abstract void onEnd();

	public abstract void onPause();
}
