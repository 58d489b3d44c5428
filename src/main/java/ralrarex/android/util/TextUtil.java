package ralrarex.android.util;

import java.util.Locale;

/**
 * 文本工具与本地化。
 * <p>
 * The source strings are Chinese, the default language. Other languages read their strings from
 * the text table: rows of {source, translation}.
 * </p>
 */
public final class TextUtil {

	/** 文本表。 */
	private static String[][] texts;

	private TextUtil() {
	}

	/** 设置文本表。 */
	public static void setTexts(String[][] table) {
		texts = table;
	}

	/** 设备语言是否为默认语言（中文）。 */
	public static boolean isDefault() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/** 当前语言的文本：文本表中没有译文时为原文。 */
	public static String localize(String text) {
		if (!isDefault() && texts != null) {
			for (int i = 0; i < texts.length; i++) {
				if (texts[i].length > 1 && texts[i][0].equals(text)) {
					return texts[i][1];
				}
			}
		}
		return text;
	}

	/** 规范化：null 变为空字符串。 */
	public static String normalize(String text) {
		return text == null ? "" : text;
	}
}
