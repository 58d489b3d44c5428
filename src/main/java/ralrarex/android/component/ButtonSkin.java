package ralrarex.android.component;

import ralrarex.android.util.ObjectList;

/**
 * Pooled, reusable description of a skinned button. Instances come from obtain and are freed in
 * bulk when Scene.paint clears inUse on every pooled skin, so a skin must not be kept past the
 * next paint.
 */
public final class ButtonSkin {
  public int[] rect;

  public int[] values;

  public int[] targets;

  public int repeat;

  public int flags;

  public int count;

  /**
   * Touch padding left, right, top, bottom; null keeps the default of the region's kind.
   */
  public int[] padding;

  /**
   * Scroll bar layout: x, y, w, h, steps.
   */
  public int[] scrollInfo;

  public int scrollStep;

  /**
   * Bits of the region kinds that this region's area is split against where they overlap.
   */
  public int overlapMask;

  public int alpha;

  public static ObjectList pool;

  /* Fields managed / used by the "factory" methods. */
  protected boolean inUse;

  static {
    ButtonSkin.pool = new ObjectList();
  }

  public ButtonSkin() {
    this.reset();
  }

  /**
   * Reuses the first pooled skin not in use, reset to defaults. The pool only grows, by one new
   * skin when every one is taken.
   */
  public static ButtonSkin
    obtain() {
    // Find an available skin object.
    ButtonSkin skin = null;
    for (int i = 0; i < ButtonSkin.pool.size; i++) {
      if (false == ((ButtonSkin) ButtonSkin.pool.items[i]).inUse) {
        skin = (ButtonSkin) ButtonSkin.pool.items[i];
        ((ButtonSkin) ButtonSkin.pool.items[i]).reset();
        break;
      }
    }
    // If there are none available, create a new one.
    if (null == skin) {
      skin = new ButtonSkin();
      ButtonSkin.pool.add(skin);
    }
    // Mark the skin object in-use and return it.
    skin.inUse = true;
    return skin;
  }

  public static ButtonSkin
    obtainStart(int i) {
    final ButtonSkin skin = ButtonSkin.obtain();
    skin.flags = i;
    return skin;
  }

  public static ButtonSkin
    obtainRepeat(int a, int b) {
    final ButtonSkin skin = ButtonSkin.obtain();
    skin.flags = 0;
    skin.count = b;
    skin.repeat = a;
    return skin;
  }

  public static ButtonSkin
    obtainKeyframes(int a, int b, int c, int d, int e, int f) {
    final ButtonSkin skin = ButtonSkin.obtain();
    skin.flags = 0;
    skin.scrollInfo = new int[] {a, b, c, 0, 6, 0};
    return skin;
  }

  public static ButtonSkin
    obtainValues(int[] values) {
    // Obtain a free skin object.
    final ButtonSkin skin = ButtonSkin.obtain();
    /* Cache a reference to the provided values array. */
    skin.values = values;
    // Return the skin object now containing the desired values.
    return skin;
  }

  /**
   * Also clears inUse, so obtain must set it after resetting.
   */
  private void
    reset() {
    this.repeat = 0;
    this.count = 0;
    this.values = null;
    this.targets = null;
    this.rect = null;
    this.flags = 0;
    this.padding = null;
    this.scrollInfo = null;
    this.scrollStep = 0;
    this.overlapMask = 0;
    this.alpha = 255;
    this.inUse = false;
  }

  public final ButtonSkin
    setRect(int x, int y, int w, int h) {
    this.rect = new int[] {x, y, w, h};
    return this;
  }

  public final ButtonSkin
    setStart(int i) {
    this.flags = i;
    return this;
  }

  /**
   * Replaces any previous targets with a single-element array.
   */
  public final ButtonSkin
    setTargets(int id) {
    this.targets = new int[] {id};
    return this;
  }

  public final ButtonSkin
    withPadding(int left, int right, int top, int bottom) {
    this.padding = new int[] {left, right, top, bottom};
    return this;
  }

  public final ButtonSkin
    withStep(int step) {
    this.scrollStep = step;
    return this;
  }

  public final ButtonSkin
    alpha(int alpha) {
    this.alpha = alpha;
    return this;
  }
}
