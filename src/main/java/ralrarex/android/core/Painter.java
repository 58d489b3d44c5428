package ralrarex.android.core;

/**
 * 控件。
 * <p>
 * A painter of the game view's {@link PainterGroup}; a disposable one is released whenever a scene
 * closes or starts.
 * </p>
 */
public interface Painter {

	boolean isDisposable();

	void dispose();
}
