package ralrarex.android.component;

import android.os.Build;
import android.view.MotionEvent;

/**
 * Snapshot of one motion event. An action of -1 means released.
 */
final class TouchInfo {

  /**
   * Shared by every TouchInfo and created with the first one to update as its owner.
   */
  private static MotionWrapper helper;

  public int action;

  public float x;
  public float y;

  public float[] pointerCoords;

  public int[] pointerIds;

  public int pointerCount;

  public TouchInfo() {
    super();
    this.action = -1;
  }

  /* Public Methods ==================================================== */

  public final void
    update(Painter component, MotionEvent event) {

    this.action = event.getAction();

    /* Update the x component of the cached touch coordinates. */
    this.x = event.getX();
    /*
     * Update the y component of the cached touch coordinates with the y
     * offset from the target component.
     */
    this.y = event.getY() + component.offsetY;

    // From API level 7 every pointer is read through the shared helper. Earlier levels store a
    // single pointer with id 0.
    if (Build.VERSION.SDK_INT >= 7) {

      // Lazy initialize the motion coordinate helper.
      if (null == TouchInfo.helper)
        TouchInfo.helper = new MotionWrapper(this);

      TouchInfo.helper.setEvent(event);

      this.pointerCount = TouchInfo.helper.getPointerCount();

      // Arrays are reused while the pointer count stays the same.
      if (null == this.pointerIds
        || this.pointerIds.length != this.pointerCount) {

        this.pointerIds = new int[this.pointerCount];

        this.pointerCoords = new float[this.pointerCount * 2];
      }

      for (int i = 0; i < this.pointerCount; i++) {

        this.pointerIds[i] = TouchInfo.helper.getPointerId(i);

        // Coordinates interleave x and y, with pointer i at [2i] and [2i+1], so two pointers fill
        // four floats. No offsetY is added here, unlike this.y.
        this.pointerCoords[(i * 2) + 0] = TouchInfo.helper.getX(i);
        this.pointerCoords[(i * 2) + 1] = TouchInfo.helper.getY(i);
      }

    } else {

      this.pointerCount = 1;

      if (this.pointerIds == null || this.pointerIds.length != pointerCount) {

        this.pointerIds = new int[pointerCount];

        this.pointerCoords = new float[pointerCount * 2];
      }

      this.pointerIds[0] = 0;
      this.pointerCoords[0] = this.x;
      this.pointerCoords[1] = this.y;
    }
  }

  /**
   * touch must have been updated before, since its arrays are read without a null check.
   */
  public final void
    copyFrom(TouchInfo touch) {

    /* Update the action. */
    this.action = touch.action;

    /* Update the cached touch x coordinate. */
    this.x = touch.x;
    /* Update the cached touch y coordinate. */
    this.y = touch.y;

    /* Update the cached point count. */
    this.pointerCount = touch.pointerCount;

    /* Allocate cached space for the pointer identifier array. */
    if (null == this.pointerIds
      || this.pointerIds.length != touch.pointerIds.length)
      this.pointerIds = new int[touch.pointerIds.length];
    /* Copy the pointer identifiers. */
    System.arraycopy(touch.pointerIds, 0, this.pointerIds, 0,
      this.pointerIds.length);

    /* Allocate cached space for the pointer coordinates array. */
    if (null == this.pointerCoords
      || this.pointerCoords.length != touch.pointerCoords.length)
      this.pointerCoords = new float[touch.pointerCoords.length];

    /* Copy the pointer coordinates. */
    System.arraycopy(touch.pointerCoords, 0, this.pointerCoords, 0,
      this.pointerCoords.length);
  }

  public final boolean
    isReleased() {
    return this.action == -1;
  }
}
