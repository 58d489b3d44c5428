package ralrarex.android.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 画笔。
 * <p>
 * Draws on an {@link android.graphics.Canvas}. Coordinates are relative to the origin, and a clip
 * replaces the one before it.
 * </p>
 */
public class Graphics {

	private Canvas canvas;
	private final Paint paint = new Paint();
	/** 构造时画布的保存层次，裁剪从这里重新开始。 */
	private int baseLevel;

	/** 原点。 */
	private int originX;
	private int originY;

	/** 填充与描边的不透明度。 */
	private int fillAlpha = 0xff;
	private int strokeAlpha = 0xff;

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		baseLevel = canvas.save();
	}

	/** 获取画布（android.graphics.Canvas）。 */
	public final Object getCanvas() {
		return canvas;
	}

	/** 设置颜色。 */
	public final void setColor(int r, int g, int b) {
		paint.setColor(Color.rgb(r, g, b));
	}

	/**
	 * 设置描边。
	 *
	 * @param width 线宽
	 * @param fillAlpha 填充的不透明度
	 * @param strokeAlpha 描边的不透明度
	 */
	public final void setStroke(int width, int fillAlpha, int strokeAlpha) {
		paint.setStrokeWidth(width);
		this.fillAlpha = fillAlpha;
		this.strokeAlpha = strokeAlpha;
	}

	/** 填充矩形。 */
	public final void setRect(float x, float y, float w, float h) {
		paint.setStyle(Paint.Style.FILL);
		paint.setAlpha(fillAlpha);
		canvas.drawRect(originX + x, originY + y, originX + x + w, originY + y + h, paint);
	}

	/** 描绘矩形的边框。 */
	public final void strokeRect(int x, int y, int w, int h) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setAlpha(strokeAlpha);
		canvas.drawRect(originX + x, originY + y, originX + x + w, originY + y + h, paint);
	}

	/** 设置原点。 */
	public final void setOrigin(int x, int y) {
		originX = x;
		originY = y;
	}

	/** 设置裁剪区域，取代之前的区域。 */
	public final void setClip(int x, int y, int w, int h) {
		resetClip();
		canvas.clipRect(originX + x, originY + y, originX + x + w, originY + y + h);
	}

	/** 裁剪区域回到整个画布。 */
	public final void resetClip() {
		canvas.restoreToCount(baseLevel);
		baseLevel = canvas.save();
	}

	/** Canvas draws at once, so nothing is pending. */
	public final void flush() {
	}

	/** 结束绘制，画布回到构造时的状态。 */
	public final void finish() {
		canvas.restoreToCount(baseLevel);
		baseLevel = canvas.save();
		originX = 0;
		originY = 0;
	}

	/** 释放画布。 */
	public final void dispose() {
		canvas = null;
	}
}
