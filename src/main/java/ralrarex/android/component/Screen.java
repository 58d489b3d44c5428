package ralrarex.android.component;

/**
 * 触摸区域。
 * <p>
 * A region of a {@link Painter}, in the painter's coordinates, with its cell (column, row) and its
 * depth: the deepest region gets a touch first.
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

	public final int getDepth() {
		return depth;
	}
}
