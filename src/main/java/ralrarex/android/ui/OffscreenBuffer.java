package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 离屏缓冲。
 * <p>
 * A bitmap to draw on away from the screen, or a picture read from a PNG stream.
 * </p>
 */
public final class OffscreenBuffer {

	/** 是否允许分配：只作记录，create 不查它。 */
	private static boolean allocationEnabled = true;

	private Bitmap bitmap;
	private Graphics graphics;

	private OffscreenBuffer(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** 创建带透明通道的缓冲。 */
	public static OffscreenBuffer create(int w, int h) {
		return create(w, h, true);
	}

	/**
	 * 创建缓冲。
	 *
	 * @param alpha 是否带透明通道
	 */
	public static OffscreenBuffer create(int w, int h, boolean alpha) {
		return create(w, h, alpha, alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
	}

	/**
	 * 创建缓冲。
	 *
	 * @param alpha 是否带透明通道；不带时先涂成黑色
	 * @param config 位图的格式
	 */
	public static OffscreenBuffer create(int w, int h, boolean alpha, Bitmap.Config config) {
		Bitmap b = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), config);
		if (!alpha) {
			b.eraseColor(0xff000000);
		}
		return new OffscreenBuffer(b);
	}

	/** 读取图片（PNG 等）。 */
	public static OffscreenBuffer create(InputStream in) {
		Bitmap b = BitmapFactory.decodeStream(in);
		if (b == null) {
			throw new IllegalArgumentException("not an image");
		}
		return new OffscreenBuffer(b);
	}

	public static void setAllocationEnabled(boolean enabled) {
		allocationEnabled = enabled;
	}

	/** 在缓冲上绘制的画笔。 */
	public Graphics getGraphics() {
		if (graphics == null) {
			graphics = new Graphics(bitmap);
		}
		return graphics;
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}

	/** 获取位图（android.graphics.Bitmap）。 */
	public Object getBitmap() {
		return bitmap;
	}

	/** 释放位图。 */
	public void release() {
		if (graphics != null) {
			graphics.release();
		}
		bitmap.recycle();
	}
}
