package ralrarex.android.util;

import java.util.Locale;

/**
 * 文本工具与本地化。
 * <p>
 * The source strings are Chinese, the default language. Other languages read their strings from
 * the text table and, for the soft key labels, the soft key table: rows of {source, translation}.
 * </p>
 */
public final class TextUtil {

	/** 文本表。 */
	private static String[][] texts;

	/** 软键标签表。 */
	private static String[][] softkeys;

	private TextUtil() {
	}

	/** 设置文本表。 */
	public static void setTexts(String[][] table) {
		texts = table;
	}

	/** 设置软键标签表。 */
	public static void setSoftkeys(String[][] table) {
		softkeys = table;
	}

	/** 设备语言是否为默认语言（中文）。 */
	public static boolean isDefault() {
		return "zh".equals(Locale.getDefault().getLanguage());
	}

	/** 当前语言的文本：文本表和软键标签表中都没有译文时为原文。 */
	public static String localize(String text) {
		if (!isDefault()) {
			String translated = lookup(texts, text);
			if (translated == null) {
				translated = lookup(softkeys, text);
			}
			if (translated != null) {
				return translated;
			}
		}
		return text;
	}

	/** 表中 text 的译文，没有时为 null。 */
	private static String lookup(String[][] table, String text) {
		if (table != null) {
			for (int i = 0; i < table.length; i++) {
				if (table[i].length > 1 && table[i][0].equals(text)) {
					return table[i][1];
				}
			}
		}
		return null;
	}

	/** 规范化：null 变为空字符串。 */
	public static String normalize(String text) {
		return text == null ? "" : text;
	}
}
