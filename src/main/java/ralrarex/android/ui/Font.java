package ralrarex.android.ui;

import android.graphics.Paint;

/**
 * 字体。
 * <p>
 * A text size in units (12 unless set); widths are measured in the same units, leaving out the
 * colour marks {@code <co=r,g,b>} and {@code </co>}.
 * </p>
 */
public class Font {

	private final Paint paint = new Paint();

	public Font() {
		setSize(12);
	}

	public final void setSize(int size) {
		paint.setTextSize(size);
	}

	public final int getSize() {
		return (int) paint.getTextSize();
	}

	/** 行高。 */
	public final int getHeight() {
		return getSize() + 2;
	}

	/** 文字的宽度。 */
	public final int stringWidth(String text) {
		return (int) Math.ceil(paint.measureText(plain(text)));
	}

	/** 去掉颜色标记。 */
	static String plain(String text) {
		if (text.indexOf('<') < 0) {
			return text;
		}
		return text.replaceAll("<co=[^>]*>", "").replace("</co>", "");
	}
}
