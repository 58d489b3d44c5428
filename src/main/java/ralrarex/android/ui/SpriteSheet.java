package ralrarex.android.ui;

import ralrarex.android.util.Archive;
import ralrarex.android.util.StringUtil;

/**
 * 精灵集。
 * <p>
 * Pictures and the {@link Sprite}s cut from them, loaded from one record: a zip archive
 * ({@link Archive}) holding
 * </p>
 * <ul>
 * <li>the picture index (named by the first constructor argument, "img.inf" by default): one line
 * a picture, "id" or "id&lt;TAB&gt;file"; the file (the id itself when not given) is a PNG, and
 * "file" with its last three letters changed to "opt", when present, holds the picture's options
 * (see {@link Animation});</li>
 * <li>the sprite index (second argument, "seb.inf" by default; none when null): one sprite text
 * file name a line (see {@link Sprite}).</li>
 * </ul>
 * <p>
 * Pictures are kept by id in {@link #animations}, sprites in order in {@link #sprites}.
 * </p>
 */
public class SpriteSheet {

	/** 图片，按编号。 */
	public Animation[] animations = new Animation[0];
	/** 精灵，按顺序。 */
	public Sprite[] sprites = new Sprite[0];

	/** 图片与精灵的索引文件名。 */
	private final String imageIndex;
	private final String spriteIndex;

	public SpriteSheet() {
		this("img.inf", "seb.inf", null, null, null, null, null);
	}

	/**
	 * @param imageIndex 图片索引的文件名
	 * @param spriteIndex 精灵索引的文件名，null 表示没有精灵
	 * @param a 到 e 本程序总是传 null，不用
	 */
	public SpriteSheet(String imageIndex, String spriteIndex, Object a, Object b, Object c, Object d, Object e) {
		this.imageIndex = imageIndex;
		this.spriteIndex = spriteIndex;
	}

	/** 从档案读取图片与精灵。 */
	public void load(byte[] data) {
		Archive archive = new Archive(data);
		try {
			if (archive.exists(imageIndex)) {
				String[] lines = lines(archive, imageIndex);
				int max = -1;
				for (int i = 0; i < lines.length; i++) {
					max = Math.max(max, Integer.parseInt(StringUtil.split(lines[i], "\t")[0].trim()));
				}
				animations = new Animation[max + 1];
				for (int i = 0; i < lines.length; i++) {
					String[] f = StringUtil.split(lines[i], "\t");
					String file = f.length > 1 ? f[1].trim() : f[0].trim();
					Animation image = new Animation(archive.readBytes(file));
					animations[Integer.parseInt(f[0].trim())] = image;
					String options = file.substring(0, file.length() - 3) + "opt";
					if (archive.exists(options)) {
						image.load(archive.readBytes(options), animations);
					}
				}
			}
			if (spriteIndex != null && archive.exists(spriteIndex)) {
				String[] lines = lines(archive, spriteIndex);
				sprites = new Sprite[lines.length];
				for (int i = 0; i < lines.length; i++) {
					sprites[i] = new Sprite(archive.open(lines[i].trim()));
					sprites[i].sheet = this;
				}
			}
		} finally {
			archive.close();
		}
	}

	/** 索引文件的非空行。 */
	private static String[] lines(Archive archive, String name) {
		String[] all = StringUtil.split(new String(archive.readBytes(name)), "\n");
		int n = 0;
		for (int i = 0; i < all.length; i++) {
			if (all[i].trim().length() > 0) {
				all[n++] = all[i];
			}
		}
		String[] out = new String[n];
		System.arraycopy(all, 0, out, 0, n);
		return out;
	}

	/** 画精灵的一帧。 */
	public void draw(Graphics g, float x, float y, int sprite, int frame) {
		sprites[sprite].draw(g, x, y, animations, frame);
	}

	/**
	 * 按帧的外框对齐画精灵的一帧。
	 *
	 * @param anchor 1 左，2 中，4 右；16 上，32 中，64 下
	 */
	public void draw(Graphics g, float x, float y, int sprite, int frame, int anchor) {
		Sprite s = sprites[sprite];
		short[] box = s.frameAt(frame);
		float left = (anchor & 2) != 0 ? x - box[2] / 2f : (anchor & 4) != 0 ? x - box[2] : x;
		float top = (anchor & 32) != 0 ? y - box[3] / 2f : (anchor & 64) != 0 ? y - box[3] : y;
		s.draw(g, left - box[0], top - box[1], animations, frame);
	}

	/** 画精灵的当前帧。 */
	public void draw(Graphics g, float x, float y, int sprite) {
		sprites[sprite].draw(g, x, y, animations);
	}

	/**
	 * 用精灵的帧（0 到 9）画数字。
	 *
	 * @param anchor 1 左，2 中，4 右；16 上，32 中，64 下（按第一帧的外框）
	 */
	public void drawNumber(Graphics g, float x, float y, int sprite, int value, int anchor) {
		String digits = String.valueOf(Math.abs(value));
		Sprite s = sprites[sprite];
		short[] box = s.frameAt(0);
		int w = box[2] * digits.length();
		float left = (anchor & 2) != 0 ? x - w / 2f : (anchor & 4) != 0 ? x - w : x;
		float top = (anchor & 32) != 0 ? y - box[3] / 2f : (anchor & 64) != 0 ? y - box[3] : y;
		for (int i = 0; i < digits.length(); i++) {
			s.draw(g, left + i * box[2] - box[0], top - box[1], animations, digits.charAt(i) - '0');
		}
	}

	/** 释放图片与精灵。 */
	public void release() {
		for (int i = 0; i < animations.length; i++) {
			if (animations[i] != null) {
				animations[i].release();
			}
		}
		for (int i = 0; i < sprites.length; i++) {
			sprites[i].release();
		}
		animations = new Animation[0];
		sprites = new Sprite[0];
	}
}
