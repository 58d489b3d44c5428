package ralrarex.android.ui;

import java.util.Vector;

/**
 * 文本面板。
 * <p>
 * A box of wrapped text that appears a few characters at a time: every interval milliseconds
 * (50 unless set) {@link #update()} shows capacity more characters (1 unless set). Once the whole
 * text shows and the duration has passed, the panel is finished. A panel made with
 * {@code new Panel(false)} shows its text at once.
 * </p>
 * <p>
 * Alignment as for {@link Graphics} text: 1 left, 2 centre, 4 right; the flags 32 (middle) and 64
 * (bottom) place the lines in the box.
 * </p>
 */
public class Panel {

	private final boolean animated;

	private float width = 240;
	private float height = 240;
	private String text = "";
	private String[] lines = new String[0];

	private int textColor = Graphics.rgb(30, 30, 30);
	private int padding;
	private int align = 1;
	private int flags;
	/** 每行最多的字数，0 表示按宽度换行。 */
	private int columns;
	private int spacing = 2;
	private final Font font = new Font();

	private int interval = 50;
	private int capacity = 1;
	private int duration;

	/** 显示中的字数。 */
	private int shown;
	private int total;
	private long lastStep;
	private long shownAt;
	private boolean active;

	public Panel() {
		this(true);
	}

	/** @param animated 是否逐字显示 */
	public Panel(boolean animated) {
		this.animated = animated;
	}

	public final void setSize(float w, float h) {
		width = w;
		height = h;
		layout();
	}

	/** 设置文字并从头显示。 */
	public final void setText(String text) {
		this.text = text == null ? "" : text;
		layout();
		open();
	}

	/** 文字颜色。 */
	public final void setColor(int color) {
		textColor = color;
	}

	public final void setPadding(int padding) {
		this.padding = padding;
		layout();
	}

	public final void setAlign(int align) {
		this.align = align;
	}

	public final void setFlags(int flags) {
		this.flags = flags;
	}

	public final void setColumns(int columns) {
		this.columns = columns;
		layout();
	}

	/** 行间距。 */
	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	/** 每步之间的毫秒数。 */
	public final void setInterval(int interval) {
		this.interval = interval;
	}

	/** 每步显示的字数。 */
	public final void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	/** 全部显示后保留的毫秒数。 */
	public final void setDuration(int duration) {
		this.duration = duration;
	}

	/** 按宽度或字数把文字分行；"\n" 与 "<br>" 另起一行。 */
	public final void layout() {
		Vector out = new Vector();
		float max = width - padding * 2;
		String[] paragraphs = text.split("\n|<br>", -1);
		total = 0;
		for (int p = 0; p < paragraphs.length; p++) {
			String rest = paragraphs[p];
			do {
				int n = 1;
				while (n < rest.length() && (columns > 0 ? n < columns
						: font.stringWidth(rest.substring(0, n + 1)) <= max)) {
					n++;
				}
				n = Math.min(n, rest.length());
				out.addElement(rest.substring(0, n));
				total += n;
				rest = rest.substring(n);
			} while (rest.length() > 0);
		}
		lines = new String[out.size()];
		out.copyInto(lines);
	}

	/** 从头显示。 */
	public final void open() {
		active = true;
		shown = animated ? 0 : total;
		lastStep = System.currentTimeMillis();
		shownAt = shown >= total ? lastStep : 0;
	}

	public final boolean isActive() {
		return active;
	}

	/** 立即显示全部文字。 */
	public final void skip() {
		if (shown < total) {
			shown = total;
			shownAt = System.currentTimeMillis();
		}
	}

	/** 前进：经过间隔后多显示几个字。 */
	public final void update() {
		long now = System.currentTimeMillis();
		if (!animated) {
			skip();
		}
		while (shown < total && now - lastStep >= interval) {
			shown = Math.min(total, shown + capacity);
			lastStep += interval;
			if (shown >= total) {
				shownAt = now;
			}
		}
	}

	/** 文字已全部显示且保留时间已过（空文字不保留）。 */
	public final boolean isFinished() {
		return shown >= total && (total == 0 || System.currentTimeMillis() - shownAt >= duration);
	}

	/** 全部文字的高度（行间距只在行与行之间）。 */
	public final int getTextHeight() {
		return lines.length == 0 ? 0 : lines.length * (font.getHeight() + spacing) - spacing;
	}

	public final void draw(Graphics g, float x, float y) {
		draw(g, x, y, 0);
	}

	/** 绘制，文字向上卷动 scroll。 */
	public final void draw(Graphics g, float x, float y, int scroll) {
		int lineHeight = font.getHeight() + spacing;
		float top = y + padding - scroll;
		if ((flags & 32) != 0) {
			top = y + (height - getTextHeight()) / 2;
		} else if ((flags & 64) != 0) {
			top = y + height - padding - getTextHeight();
		}
		Font old = g.getFont();
		g.setFont(font);
		g.setClip(x, y, width, height);
		int left = shown;
		for (int i = 0; i < lines.length && left > 0; i++) {
			String line = lines[i].length() > left ? lines[i].substring(0, left) : lines[i];
			// a colour mark that is not whole yet is not drawn
			if (lines[i].length() > left && line.lastIndexOf('<') > line.lastIndexOf('>')) {
				line = line.substring(0, line.lastIndexOf('<'));
			}
			left -= lines[i].length();
			float lx = (align & 2) != 0 ? x + width / 2 : (align & 4) != 0 ? x + width - padding : x + padding;
			g.drawText(line, lx, top + i * lineHeight, textColor, (align & 7) | 16);
		}
		g.resetClip();
		g.setFont(old);
	}

	/**
	 * 在框内绘制换行的文字。
	 *
	 * @param gap 行间距
	 * @param anchor 在框内的位置：1 左，2 中，4 右；32 纵向居中，64 靠下
	 */
	public static void drawWrapped(Graphics g, String text, float x, float y, float w, float h,
			int color, int gap, int anchor) {
		Panel panel = new Panel(false);
		panel.font.setSize(g.getFont().getSize());
		panel.spacing = gap;
		panel.width = w;
		panel.height = h;
		panel.textColor = color;
		panel.align = anchor & 7;
		panel.flags = anchor & 96;
		panel.setText(text);
		panel.draw(g, x, y);
	}

	/** 在框内绘制换行的文字，左上对齐。 */
	public static void drawWrapped(Graphics g, String text, float x, float y, float w, float h,
			int color, int gap) {
		drawWrapped(g, text, x, y, w, h, color, gap, 17);
	}

	/** 同上，用文字样式的大小。 */
	public static void drawWrapped(TextLayout layout, Graphics g, String text, float x, float y,
			float w, float h, int color, int gap, int anchor) {
		Font old = g.getFont();
		g.setFont(layout.getFont(old));
		drawWrapped(g, text, x, y, w, h, color, gap, anchor);
		g.setFont(old);
	}
}
