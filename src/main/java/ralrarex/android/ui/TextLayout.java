package ralrarex.android.ui;

import java.util.Hashtable;

/**
 * 文字样式。
 * <p>
 * Written "size,colour,outline": the text size in units, the colour as r:g:b (empty: the colour
 * of the Graphics), and "+n" for an outline n units wide (empty: none). "10,,+1" is size 10 in
 * the current colour with a one-unit outline. Styles are kept by their text.
 * </p>
 */
public final class TextLayout {

	private static final Hashtable cache = new Hashtable();

	private final Font font = new Font();
	private boolean hasSize;
	private boolean hasColor;
	private int color;
	private int outline;

	private TextLayout() {
	}

	/** 获取样式。 */
	public static TextLayout create(String spec) {
		TextLayout layout = (TextLayout) cache.get(spec);
		if (layout == null) {
			layout = new TextLayout();
			String[] parts = spec.split(",", -1);
			if (parts.length > 0 && parts[0].length() > 0) {
				layout.hasSize = true;
				layout.font.setSize(Integer.parseInt(parts[0].trim()));
			}
			if (parts.length > 1 && parts[1].length() > 0) {
				String[] c = parts[1].split(":");
				layout.hasColor = true;
				layout.color = Graphics.rgb(Integer.parseInt(c[0]), Integer.parseInt(c[1]), Integer.parseInt(c[2]));
			}
			if (parts.length > 2 && parts[2].startsWith("+")) {
				layout.outline = Integer.parseInt(parts[2].substring(1));
			}
			cache.put(spec, layout);
		}
		return layout;
	}

	/** 样式的字体；不指定大小时用 base。 */
	public Font getFont(Font base) {
		return hasSize ? font : base;
	}

	public boolean hasColor() {
		return hasColor;
	}

	public int getColor() {
		return color;
	}

	public int getOutline() {
		return outline;
	}

	public int stringWidth(String text) {
		return font.stringWidth(text);
	}
}
