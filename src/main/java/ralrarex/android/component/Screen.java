package ralrarex.android.component;

import ralrarex.android.data.ItemData;

/**
 * 触摸区域。
 * <p>
 * A region of a {@link Painter}, in the painter's coordinates, with its cell (column, row) and its
 * depth: the deepest region gets a touch first. A region registered by a
 * {@link ralrarex.android.core.Painter} also has its kind and id, the skin it was drawn with, and
 * the point (and sprite frame) it was drawn at.
 * </p>
 */
public class Screen {

	public int x;
	public int y;
	public int width;
	public int height;

	public int column;
	public int row;

	/** 处理本区域的控件。 */
	public Painter node;

	/** 深度。 */
	protected int depth;

	/** 种类与编号。 */
	public int kind;
	public int id;

	/** 绘制时的外观。 */
	public ButtonSkin skin;

	/** 绘制的位置与帧。 */
	public int anchorX;
	public int anchorY;
	public int anchorFrame;

	public Screen() {
	}

	public Screen(int kind, int x, int y, int width, int height, int id, ButtonSkin skin, int depth) {
		this.kind = kind;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.id = id;
		this.skin = skin;
		this.depth = depth;
	}

	public final int getDepth() {
		return depth;
	}

	/** 层：深度相同的区域在同一层。 */
	public final int layer() {
		return depth;
	}

	/** 键：种类与编号（{@link ItemData#keyOf(int, int)}）。 */
	public final long key() {
		return ItemData.keyOf(kind, id);
	}

	/** 外观是否带有这些标志。 */
	public final boolean hasFlag(int flag) {
		return skin != null && (skin.flags & flag) != 0;
	}

	/** 记录绘制的位置。 */
	public final void moveTo(int x, int y) {
		anchorX = x;
		anchorY = y;
	}

	/** 记录绘制的位置与帧。 */
	public final void setAnchor(int x, int y, int frame) {
		anchorX = x;
		anchorY = y;
		anchorFrame = frame;
	}

	/** 点 (px, py) 是否在区域内。 */
	public final boolean contains(int px, int py) {
		return px >= x && py >= y && px < x + width && py < y + height;
	}
}
