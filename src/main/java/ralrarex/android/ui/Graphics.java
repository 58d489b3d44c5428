package ralrarex.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 画笔。
 * <p>
 * Draws on an {@link android.graphics.Canvas}. A point (x, y) lands on the canvas at
 * ((origin + x) * scale / 100): {@link #translate(int, int)} sets the origin (not added to the one
 * before), {@link #setScale(int)} the scale in percent (100: one unit is one pixel). A clip
 * replaces the one before it.
 * </p>
 * <p>
 * Text anchors: 1 left, 2 centre, 4 right (none: left); 16 top, 32 middle, 64 bottom (none: top).
 * Text may hold {@code <co=r,g,b>...</co>} or {@code <co=rrggbb>...</co>} for coloured parts and line breaks.
 * </p>
 * <p>
 * Blending, {@link #setBlend(int, int, int)}: mode 0 draws opaquely at alpha src; mode 1 mixes
 * src/255 of the new colour with dst/255 of the old one (dst = 255 - src: alpha blending; dst 255:
 * adding).
 * </p>
 */
public class Graphics {

	private Canvas canvas;
	/** 画布背后的位图，没有时为null。 */
	private Bitmap bitmap;
	private final Paint paint = new Paint();
	/** 构造时画布的保存层次，裁剪从这里重新开始。 */
	private int baseLevel;

	/** 原点。 */
	private int originX;
	private int originY;

	/** 缩放比例（百分比）。 */
	private int scale = 100;

	/** 当前颜色。 */
	private int color = 0xff000000;

	/** 混合。 */
	private int blendMode;
	private int blendSrc = 255;
	private int blendDst;

	/** 填充与描边的不透明度。 */
	private int fillAlpha = 0xff;
	private int strokeAlpha = 0xff;

	/** 当前字体。 */
	private Font font = new Font();

	public Graphics(Canvas canvas) {
		this.canvas = canvas;
		paint.setAntiAlias(false);
		baseLevel = canvas.save();
	}

	/** 在位图上绘制。 */
	public Graphics(Bitmap bitmap) {
		this(new Canvas(bitmap));
		this.bitmap = bitmap;
	}

	/** 颜色值：不透明的 r, g, b。 */
	public static int rgb(int r, int g, int b) {
		return Color.rgb(r, g, b);
	}

	/** 获取画布（android.graphics.Canvas）。 */
	public final Object getCanvas() {
		return canvas;
	}

	/* 颜色与混合 ====================================================== */

	/** 设置颜色。 */
	public final void setColor(int r, int g, int b) {
		color = Color.rgb(r, g, b);
	}

	/** 设置颜色值。 */
	public final void setColor(int color) {
		this.color = color | 0xff000000;
	}

	public final int getColor() {
		return color;
	}

	/**
	 * 设置混合。
	 *
	 * @param mode 0 不透明，1 混合
	 * @param src 新颜色的比例（0 到 255）
	 * @param dst 原有颜色的比例（0 到 255）
	 */
	public final void setBlend(int mode, int src, int dst) {
		blendMode = mode;
		blendSrc = Math.max(0, Math.min(255, src));
		blendDst = Math.max(0, Math.min(255, dst));
	}

	/** 设置混合：新颜色 alpha，原有颜色 255 - alpha。 */
	public final void setBlend(int mode, int alpha) {
		setBlend(mode, alpha, 255 - alpha);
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

	/** 按当前颜色与混合准备画笔。 */
	private Paint prepare(Paint.Style style, int alpha) {
		paint.setStyle(style);
		paint.setColor(color);
		paint.setXfermode(blendMode == 1 && blendDst >= 255
				? new PorterDuffXfermode(PorterDuff.Mode.ADD) : null);
		paint.setAlpha(alpha * blendSrc / 255);
		return paint;
	}

	/* 变换 ============================================================ */

	/** 设置原点。 */
	public final void translate(int x, int y) {
		originX = x;
		originY = y;
	}

	public final int getTranslateX() {
		return originX;
	}

	public final int getTranslateY() {
		return originY;
	}

	/** 原点在画布上的位置（像素）。 */
	public final int[] getOffset() {
		return new int[] {originX * scale / 100, originY * scale / 100};
	}

	/** 设置缩放比例（百分比）。 */
	public final void setScale(int scale) {
		this.scale = scale;
	}

	public final int getScaleBase() {
		return scale;
	}

	private float px(float x) {
		return (originX + x) * scale / 100f;
	}

	private float py(float y) {
		return (originY + y) * scale / 100f;
	}

	private float len(float v) {
		return v * scale / 100f;
	}

	/* 裁剪 ============================================================ */

	/** 设置裁剪区域，取代之前的区域。 */
	public final void setClip(float x, float y, float w, float h) {
		resetClip();
		canvas.clipRect(px(x), py(y), px(x + w), py(y + h));
	}

	/** 裁剪区域回到整个画布。 */
	public final void resetClip() {
		canvas.restoreToCount(baseLevel);
		baseLevel = canvas.save();
	}

	/** 回到初始状态：原点、缩放、裁剪与混合。 */
	public final void reset() {
		resetClip();
		originX = 0;
		originY = 0;
		scale = 100;
		setBlend(0, 255, 0);
	}

	/* 图形 ============================================================ */

	/** 填充矩形。 */
	public final void fillRect(float x, float y, float w, float h) {
		canvas.drawRect(px(x), py(y), px(x + w), py(y + h), prepare(Paint.Style.FILL, fillAlpha));
	}

	/** 按两个角填充矩形：(x1, y1) 到 (x2, y2)。 */
	public final void fillArea(int x1, int y1, int x2, int y2) {
		fillRect(x1, y1, x2 - x1, y2 - y1);
	}

	/** 填充带边框的格子：边框比当前颜色暗。 */
	public final void fillFrame(int x, int y, float w, float h) {
		int c = color;
		fillRect(x, y, w, h);
		color = Color.rgb(Color.red(c) * 3 / 4, Color.green(c) * 3 / 4, Color.blue(c) * 3 / 4);
		drawRect(x, y, w - 1, h - 1);
		color = c;
	}

	/** 填充圆角矩形。 */
	public final void fillRoundRect(float x, float y, float w, float h) {
		float r = len(Math.min(w, h) / 4);
		canvas.drawRoundRect(new RectF(px(x), py(y), px(x + w), py(y + h)), r, r,
				prepare(Paint.Style.FILL, fillAlpha));
	}

	/** 描绘矩形的边框。 */
	public final void drawRect(float x, float y, float w, float h) {
		Paint p = prepare(Paint.Style.STROKE, strokeAlpha);
		float half = len(0.5f);
		canvas.drawRect(px(x) + half, py(y) + half, px(x + w) + half, py(y + h) + half, p);
	}

	/** 画线。 */
	public final void drawLine(float x1, float y1, float x2, float y2) {
		canvas.drawLine(px(x1), py(y1), px(x2), py(y2), prepare(Paint.Style.STROKE, strokeAlpha));
	}

	/* 图像 ============================================================ */

	/** 画图像的一部分：(sx, sy, w, h) 画到 (dx, dy)。 */
	public final void drawImage(OffscreenBuffer image, float dx, float dy, int sx, int sy, int w, int h) {
		drawImage(image, dx, dy, w, h, sx, sy, w, h);
	}

	public final void drawImage(Animation image, float dx, float dy, int sx, int sy, int w, int h) {
		drawImage(image, dx, dy, w, h, sx, sy, w, h);
	}

	/** 画图像的一部分并缩放：(sx, sy, sw, sh) 画到 (dx, dy, dw, dh)。 */
	public final void drawImage(OffscreenBuffer image, float dx, float dy, float dw, float dh,
			int sx, int sy, int sw, int sh) {
		drawBitmap((Bitmap) image.getBitmap(), dx, dy, dw, dh, sx, sy, sw, sh);
	}

	public final void drawImage(Animation image, float dx, float dy, float dw, float dh,
			int sx, int sy, int sw, int sh) {
		drawBitmap(image.getBitmap(), dx, dy, dw, dh, sx, sy, sw, sh);
	}

	/** 画图像的一部分 (sx, sy, sw, sh)，缩放到 (dx, dy, w, h)。 */
	public final void drawScaled(OffscreenBuffer image, float dx, float dy, int w, int h,
			int sx, int sy, int sw, int sh) {
		drawImage(image, dx, dy, w, h, sx, sy, sw, sh);
	}

	private void drawBitmap(Bitmap b, float dx, float dy, float dw, float dh, int sx, int sy, int sw, int sh) {
		if (b == null || b.isRecycled() || sw <= 0 || sh <= 0) {
			return;
		}
		Paint p = prepare(Paint.Style.FILL, 0xff);
		p.setFilterBitmap(scale != 100 || dw != sw || dh != sh);
		canvas.drawBitmap(b, new Rect(sx, sy, sx + sw, sy + sh),
				new RectF(px(dx), py(dy), px(dx + dw), py(dy + dh)), p);
	}

	/**
	 * 把画布上的一块移到别处（卷动）：(sx, sy, w, h) 移动 (dx, dy)。需要画布背后的位图。
	 */
	public final void drawSlice(int sx, int sy, int w, int h, int dx, int dy) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return;
		}
		int x = (int) px(sx);
		int y = (int) py(sy);
		int pw = Math.min((int) len(w), bitmap.getWidth() - x);
		int ph = Math.min((int) len(h), bitmap.getHeight() - y);
		if (x < 0 || y < 0 || pw <= 0 || ph <= 0) {
			return;
		}
		Bitmap copy = Bitmap.createBitmap(bitmap, x, y, pw, ph);
		canvas.drawBitmap(copy, x + len(dx), y + len(dy), null);
		copy.recycle();
	}

	/* 文字 ============================================================ */

	public final Font getFont() {
		return font;
	}

	public final void setFont(Font font) {
		this.font = font;
	}

	/** 写字，左上对齐。 */
	public final void drawText(String text, float x, float y) {
		drawText(text, x, y, 17);
	}

	/** 写字。 @param anchor 对齐（见类说明） */
	public final void drawText(String text, float x, float y, int anchor) {
		drawTextIn(font, text, x, y, color, anchor, 0);
	}

	/** 用指定颜色写字。 */
	public final void drawText(String text, float x, float y, int color, int anchor) {
		drawTextIn(font, text, x, y, color | 0xff000000, anchor, 0);
	}

	/** 按文字样式写字。 */
	public final void drawText(TextLayout layout, String text, float x, float y, int anchor) {
		Font f = layout.getFont(font);
		drawTextIn(f, text, x, y, layout.hasColor() ? layout.getColor() : color, anchor, layout.getOutline());
	}

	/** 写带轮廓的字：字用指定颜色，轮廓用当前颜色。 */
	public final void drawOutlined(String text, float x, float y, int color, int anchor) {
		drawTextIn(font, text, x, y, color | 0xff000000, anchor, 1);
	}

	private void drawTextIn(Font f, String text, float x, float y, int textColor, int anchor, int outline) {
		if (text == null) {
			return;
		}
		Paint p = prepare(Paint.Style.FILL, 0xff);
		p.setAntiAlias(true);
		p.setTextSize(len(f.getSize()));
		String[] lines = text.split("\n", -1);
		int lineHeight = f.getHeight();
		float top = y;
		if ((anchor & 32) != 0) {
			top = y - lines.length * lineHeight / 2f;
		} else if ((anchor & 64) != 0) {
			top = y - lines.length * lineHeight;
		}
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i];
			int w = f.stringWidth(line);
			float left = x;
			if ((anchor & 2) != 0) {
				left = x - w / 2f;
			} else if ((anchor & 4) != 0) {
				left = x - w;
			}
			float baseline = py(top + i * lineHeight) - p.ascent();
			drawTextLine(p, line, px(left), baseline, textColor, outline);
		}
		p.setAntiAlias(false);
	}

	/** 写一行：{@code <co=r,g,b>}（或 {@code <co=rrggbb>}）到 {@code </co>} 之间用那个颜色。 */
	private void drawTextLine(Paint p, String line, float left, float baseline, int textColor, int outline) {
		int current = textColor;
		int i = 0;
		while (i < line.length()) {
			if (line.startsWith("<co=", i)) {
				int end = line.indexOf('>', i);
				if (end > 0) {
					String[] c = line.substring(i + 4, end).split(",");
					if (c.length == 3) {
						current = Color.rgb(Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()),
								Integer.parseInt(c[2].trim()));
					} else if (c.length == 1) {
						// the hex form, rrggbb
						current = 0xff000000 | Integer.parseInt(c[0].trim(), 16);
					}
					i = end + 1;
					continue;
				}
			} else if (line.startsWith("</co>", i)) {
				current = textColor;
				i += 5;
				continue;
			}
			int next = line.indexOf('<', i + 1);
			if (next < 0) {
				next = line.length();
			}
			String part = line.substring(i, next);
			if (outline > 0) {
				p.setColor(color);
				p.setAlpha(blendSrc);
				float o = len(outline);
				canvas.drawText(part, left - o, baseline, p);
				canvas.drawText(part, left + o, baseline, p);
				canvas.drawText(part, left, baseline - o, p);
				canvas.drawText(part, left, baseline + o, p);
			}
			p.setColor(current);
			p.setAlpha(blendSrc);
			canvas.drawText(part, left, baseline, p);
			left += p.measureText(part);
			i = next;
		}
	}

	/* 结束 ============================================================ */

	/** Canvas draws at once, so nothing is pending. */
	public final void flush() {
	}

	/** 释放画布。 */
	public final void release() {
		canvas = null;
		bitmap = null;
	}
}
