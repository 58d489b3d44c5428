package ralrarex.android.util;

/**
 * 字符串工具。
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** 把所有 from 替换为 to。 */
	public static String replace(String text, String from, String to) {
		return text.replace(from, to);
	}

	/** 把 "&lt;0&gt;" 替换为参数，例如 ("请输入全角&lt;0&gt;个字以下", "7")。 */
	public static String format(String text, String arg) {
		return replace(text, "<0>", arg);
	}
}
