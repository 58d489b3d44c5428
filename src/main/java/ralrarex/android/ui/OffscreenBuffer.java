package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * 离屏缓冲。
 * <p>
 * A bitmap to draw on away from the screen.
 * </p>
 */
public final class OffscreenBuffer {

	/** 是否允许分配：只作记录，create 不查它。 */
	private static boolean allocationEnabled = true;

	private Bitmap bitmap;
	private Graphics graphics;

	private OffscreenBuffer(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.graphics = new Graphics(new Canvas(bitmap));
	}

	/**
	 * 创建缓冲。
	 *
	 * @param alpha 是否带透明通道
	 */
	public static OffscreenBuffer create(int w, int h, boolean alpha) {
		return new OffscreenBuffer(Bitmap.createBitmap(w, h,
				alpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565));
	}

	public static void setAllocationEnabled(boolean enabled) {
		allocationEnabled = enabled;
	}

	public Graphics getGraphics() {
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
		bitmap.recycle();
	}
}
