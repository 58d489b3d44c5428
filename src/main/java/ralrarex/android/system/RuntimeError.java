package ralrarex.android.system;

/**
 * 运行时错误。
 * <p>
 * The framework's unchecked error: a failure of storage or streams that the game cannot go on
 * after, carrying its cause. The error report marks it as having no game line.
 * </p>
 */
public class RuntimeError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RuntimeError(String message) {
		super(message);
	}

	public RuntimeError(String message, Throwable cause) {
		super(message, cause);
	}
}
