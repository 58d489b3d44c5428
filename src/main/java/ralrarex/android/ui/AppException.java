package ralrarex.android.ui;

/**
 * 应用异常。
 * <p>
 * An error that ends only the current frame: the main loop catches it and goes on with the next
 * frame; the error report marks it with ",-1".
 * </p>
 */
public class AppException extends RuntimeException {
}
