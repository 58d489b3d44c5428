package ralrarex.android.ui;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import ralrarex.android.util.StreamUtil;

/**
 * 精灵。
 * <p>
 * Frames made of parts cut from the pictures of a {@link SpriteSheet}. Read from a text, one item
 * a line ('#' starts a comment):
 * </p>
 * <pre>
 * frame &lt;duration in ms&gt;
 * part &lt;picture&gt; &lt;sx&gt; &lt;sy&gt; &lt;w&gt; &lt;h&gt; &lt;dx&gt; &lt;dy&gt;
 * </pre>
 * <p>
 * A part is drawn from the rectangle (sx, sy, w, h) of the picture, at (dx, dy) from the sprite's
 * position. {@link #getFrame(int, int)} gives a part as {duration, picture, sx, sy, w, h, dx, dy}.
 * The sprite keeps the frame it shows ({@link #update()} plays them by their durations).
 * </p>
 */
public class Sprite {

	/** 各帧的部分：frames[帧][部分] = {时长, 图片, sx, sy, w, h, dx, dy}。 */
	private int[][][] frames;
	/** 各帧的外框 {x, y, w, h}。 */
	private short[][] bounds;

	/** 所属的精灵集，画图时用它的图片。 */
	SpriteSheet sheet;

	/** 当前帧与偏移。 */
	private int frame;
	private int offset;
	private long frameStart = -1;

	/** 画精灵时的裁剪区域，null 表示没有。 */
	private static int[] clip;

	public Sprite(InputStream in) {
		String text;
		try {
			text = new String(StreamUtil.readAll(in), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException("sprite: " + e);
		}
		Vector frameList = new Vector();
		Vector parts = null;
		int duration = 0;
		String[] lines = text.split("\n");
		for (int i = 0; i < lines.length; i++) {
			String line = lines[i].trim();
			if (line.length() == 0 || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+");
			if (f[0].equals("frame")) {
				parts = new Vector();
				frameList.addElement(parts);
				duration = f.length > 1 ? Integer.parseInt(f[1]) : 100;
			} else if (f[0].equals("part") && parts != null) {
				int[] part = new int[8];
				part[0] = duration;
				for (int k = 1; k < 8; k++) {
					part[k] = Integer.parseInt(f[k]);
				}
				parts.addElement(part);
			}
		}
		frames = new int[frameList.size()][][];
		bounds = new short[frames.length][];
		for (int i = 0; i < frames.length; i++) {
			Vector p = (Vector) frameList.elementAt(i);
			frames[i] = new int[p.size()][];
			p.copyInto(frames[i]);
			int x1 = 0, y1 = 0, x2 = 0, y2 = 0;
			for (int k = 0; k < frames[i].length; k++) {
				int[] q = frames[i][k];
				if (k == 0 || q[6] < x1) x1 = q[6];
				if (k == 0 || q[7] < y1) y1 = q[7];
				if (k == 0 || q[6] + q[4] > x2) x2 = q[6] + q[4];
				if (k == 0 || q[7] + q[5] > y2) y2 = q[7] + q[5];
			}
			bounds[i] = new short[] {(short) x1, (short) y1, (short) (x2 - x1), (short) (y2 - y1)};
		}
	}

	/** 帧数。 */
	public final int frameCount() {
		return frames.length;
	}

	/** 一帧的一个部分：{时长, 图片, sx, sy, w, h, dx, dy}。 */
	public final int[] getFrame(int frame, int part) {
		return frames[frame][part];
	}

	/** 一帧的所有部分。 */
	public final int[][] getTable(int frame) {
		return frames[frame];
	}

	/** 一帧的外框 {x, y, w, h}。 */
	public final short[] frameAt(int frame) {
		return bounds[frame];
	}

	/** 设置显示的帧。 */
	public final void setState(int frame) {
		this.frame = frame;
		frameStart = -1;
	}

	/** 设置帧的偏移：显示 当前帧 + 偏移，小于 0 时不显示。 */
	public final void setOffset(int offset) {
		this.offset = offset;
	}

	/** 回到第一帧。 */
	public final void reset() {
		setState(0);
	}

	/** 下一帧（最后一帧之后回到第一帧）。 */
	public final void nextFrame() {
		if (frames.length > 0) {
			frame = (frame + 1) % frames.length;
		}
		frameStart = -1;
	}

	/** 按各帧的时长播放。 */
	public final void update() {
		if (frames.length == 0) {
			return;
		}
		long now = System.currentTimeMillis();
		if (frameStart < 0) {
			frameStart = now;
		}
		int d = frames[frame].length > 0 ? frames[frame][0][0] : 100;
		if (d > 0 && now - frameStart >= d) {
			nextFrame();
			frameStart = now;
		}
	}

	/** 画当前帧。 */
	public final void draw(Graphics g, float x, float y, Animation[] images) {
		draw(g, x, y, images, frame + offset);
	}

	/** 用所属精灵集的图片画一帧。 */
	public final void draw(Graphics g, float x, float y, int frame) {
		draw(g, x, y, sheet == null ? null : sheet.animations, frame);
	}

	/** 画一帧。 */
	public final void draw(Graphics g, float x, float y, Animation[] images, int frame) {
		if (images == null || frame < 0 || frame >= frames.length) {
			return;
		}
		if (clip != null) {
			g.setClip(clip[0], clip[1], clip[2], clip[3]);
		}
		int[][] parts = frames[frame];
		for (int i = 0; i < parts.length; i++) {
			int[] p = parts[i];
			if (p[1] < images.length && images[p[1]] != null) {
				g.drawImage(images[p[1]], x + p[6], y + p[7], p[2], p[3], p[4], p[5]);
			}
		}
		if (clip != null) {
			g.resetClip();
		}
	}

	/** 画精灵时裁剪到 (x, y, w, h)。 */
	public static void pushClip(int x, int y, int w, int h) {
		clip = new int[] {x, y, w, h};
	}

	/** 不再裁剪。 */
	public static void popClip() {
		clip = null;
	}

	/** 释放：不再画。 */
	public final void release() {
		frames = new int[0][][];
		bounds = new short[0][];
		sheet = null;
	}
}
