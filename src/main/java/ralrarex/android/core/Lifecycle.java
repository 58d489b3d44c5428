package ralrarex.android.core;

/**
 * 生命周期。
 * <p>
 * A scene's settings read and written by code: {@code getInt(code, arg)} and
 * {@code setValue(code, value)}.
 * </p>
 */
public interface Lifecycle {

	int getInt(int code, int arg);

	void setValue(int code, int value);
}
