package ralrarex.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Vector;

import ralrarex.android.component.Scene;

/**
 * 渲染画面。
 * <p>
 * Shows a {@link Scene} of components. Drawing goes to the bitmap behind the view between
 * {@link #lockGraphics()} and {@link #unlockGraphics()}, or to a target pushed in its place.
 * </p>
 */
public class RenderView extends View {

	private static RenderView instance;

	/** 显示的场景。 */
	private Scene scene;

	private Bitmap frame;
	private Graphics graphics;

	/** 代替画面的绘制目标，最后压入的有效。 */
	private final Vector targets = new Vector();

	public RenderView(Context context) {
		super(context);
		instance = this;
	}

	public static RenderView getInstance() {
		return instance;
	}

	public final Scene getScene() {
		return scene;
	}

	/** 画面位图的宽度。 */
	public static int getWidthImpl() {
		return instance.frame == null ? 0 : instance.frame.getWidth();
	}

	/** 画面位图的高度。 */
	public static int getHeightImpl() {
		return instance.frame == null ? 0 : instance.frame.getHeight();
	}

	/** 获取当前绘制目标的画笔，画面尚无大小时为null。 */
	public final Graphics lockGraphics() {
		return targets.isEmpty() ? graphics : (Graphics) targets.lastElement();
	}

	/** 结束绘制，显示画面。 */
	public final void unlockGraphics() {
		postInvalidate();
	}

	/** 以指定画笔代替画面作为绘制目标。 */
	public final Graphics pushTarget(Graphics g) {
		targets.addElement(g);
		return g;
	}

	public final void popTarget(Graphics g) {
		targets.removeElement(g);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			graphics = new Graphics(new Canvas(frame));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (frame != null) {
			canvas.drawBitmap(frame, 0, 0, null);
		}
	}
}
