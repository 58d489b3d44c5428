package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 动画图片。
 * <p>
 * A picture of a sprite sheet (PNG bytes), read when first drawn or at {@link #init()}. Its
 * options, a small text loaded with {@link #load(byte[], Animation[])}, hold lines
 * {@code frames n} (the picture is n frames side by side; 1 unless given) and {@code id n} (the
 * picture also stands at index n of the sheet's pictures).
 * </p>
 */
public class Animation {

	private byte[] data;
	private Bitmap bitmap;
	private int frameCount = 1;

	public Animation(byte[] data) {
		this.data = data;
	}

	/** 读取选项。 */
	public void load(byte[] options, Animation[] animations) {
		String[] lines = new String(options).split("\n");
		for (int i = 0; i < lines.length; i++) {
			String[] f = lines[i].trim().split("\\s+");
			if (f.length < 2) {
				continue;
			}
			if (f[0].equals("frames")) {
				frameCount = Integer.parseInt(f[1]);
			} else if (f[0].equals("id")) {
				int id = Integer.parseInt(f[1]);
				if (id >= 0 && id < animations.length) {
					animations[id] = this;
				}
			}
		}
	}

	/** 读取图片。 */
	public void init() {
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				throw new IllegalArgumentException("not an image");
			}
			data = null;
		}
	}

	public int getFrameCount() {
		return frameCount;
	}

	/** 画第 frame 帧（图片按帧数横向等分）。 */
	public void draw(Graphics g, float x, float y, int frame) {
		int w = getWidth() / frameCount;
		g.drawImage(this, x, y, (frame % frameCount) * w, 0, w, getHeight());
	}

	/** 图片（android.graphics.Bitmap）。 */
	public Bitmap getBitmap() {
		init();
		return bitmap;
	}

	public int getWidth() {
		return getBitmap().getWidth();
	}

	public int getHeight() {
		return getBitmap().getHeight();
	}

	/** 释放图片。 */
	public void release() {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
