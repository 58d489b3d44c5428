/*
 * Holds one touch event record: its type code, the screen it hit, position, pointer data, flags, a
 * value and a parameter, plus optional cell grids. reset clears every field in place but keeps the
 * cell arrays and only zeroes their entries, so an instance can be reused. isActive returns true
 * for down, enter, move and the three drag types, and toString names the type for logging.
 */
package ralrarex.android.component;

public final class TouchEvent {
  public static final int TYPE_DOWN = 0;
  public static final int TYPE_UP = 1;
  public static final int TYPE_ENTER = 2;
  public static final int TYPE_LEAVE = 3;
  public static final int TYPE_MOVE = 4;
  public static final int TYPE_CLICK = 5;
  public static final int TYPE_LOST = 6;

  /**
   * TYPE_ON is 13, outside the run 0 to 10 that the other types use.
   */
  public static final int TYPE_ON = 13;

  public static final int TYPE_DRAG = 7;
  public static final int TYPE_GRID_DRAG = 8;
  public static final int TYPE_CELL_DRAG = 9;

  public static final int TYPE_CANCEL = 10;

  public Screen component;

  public int x;
  public int y;

  /**
   * reset zeroes this array and cellStates but never allocates or drops them, so they stay null
   * unless set from outside.
   */
  public int[][] cells;

  public int[][] cellStates;

  public int type;

  public int pointerId;

  public int pointerCount;

  public int flags;

  /**
   * The value the region carries (a list row, a slider step), and a second number for the event.
   */
  public int value;

  public int param;

  /* Constructors ====================================================== */

  public TouchEvent() {
    super();
    this.reset();
  }

  /* Public Methods ==================================================== */

  public final void
    reset() {
    this.component = null;
    this.type = 0;
    this.x = 0;
    this.y = 0;
    this.pointerId = 0;
    this.pointerCount = 0;
    // Clear all flags.
    this.flags = 0;
    this.value = 0;
    this.param = 0;
    // Clear all cell coordinate information.
    if (null != this.cells) for (int i = 0; i < this.cells.length; i++)
      for (int j = 0; j < this.cells[i].length; j++)
        this.cells[i][j] = 0;
    if (null != this.cellStates) for (int i = 0; i < this.cellStates.length; i++)
      for (int j = 0; j < this.cellStates[i].length; j++)
        this.cellStates[i][j] = 0;
  }

  /**
   * Up, leave, click, lost, cancel and on, as well as any unknown type, give false.
   */
  public final boolean
    isActive() {
    switch (this.type) {

      case TouchEvent.TYPE_DOWN:
      case TouchEvent.TYPE_ENTER:
      case TouchEvent.TYPE_MOVE:
      case TouchEvent.TYPE_DRAG:
      case TouchEvent.TYPE_GRID_DRAG:
      case TouchEvent.TYPE_CELL_DRAG:
        return true;

      default:
        return false;
    }
  }

  /* java.lang.Object methods. ----------------------------------------- */

  /**
   * @see
   * java.lang.Object#toString()
   */
  @Override
  public final String toString() {
    // With no component the default Object string is used, so the row and column reads below never
    // meet null.
    if (null == this.component) return super.toString()
      + ":component="
      + this.component;
    else {
      // Unknown type codes fall through the chain and print as NONE with their number; e.g. type
      // 11 gives NONE[11].
      String typeName = "NONE[" + this.type + "]";
      typeName = (this.type == TouchEvent.TYPE_DOWN)
        ? "TYPE_DOWN"
        : (this.type == TouchEvent.TYPE_UP)
          ? "TYPE_UP"
          : (this.type == TouchEvent.TYPE_ENTER)
            ? "TYPE_ENTER"
            : (this.type == TouchEvent.TYPE_LEAVE)
              ? "TYPE_LEAVE"
              : (this.type == TouchEvent.TYPE_MOVE)
                ? "TYPE_MOVE"
                : (this.type == TouchEvent.TYPE_CLICK)
                  ? "TYPE_CLICK"
                  : (this.type == TouchEvent.TYPE_LOST)
                    ? "TYPE_LOST"
                    : (this.type == TouchEvent.TYPE_DRAG)
                      ? "TYPE_DRAG"
                      : (this.type == TouchEvent.TYPE_GRID_DRAG)
                        ? "TYPE_GRID_DRAG"
                        : (this.type == TouchEvent.TYPE_CELL_DRAG)
                          ? "TYPE_CELL_DRAG"
                          : (this.type == TouchEvent.TYPE_CANCEL)
                            ? "TYPE_CANCEL"
                            : (this.type == TouchEvent.TYPE_ON)
                              ? "TYPE_ON"
                              : typeName;
      // Column and row come from the hit screen, giving e.g. TouchEvent:TYPE_UP (2,3).
      return "TouchEvent:"
        + typeName + " ("
        + this.component.column + ","
        + this.component.row
        + ")";
    }
  }
}
