/*
 * String helpers for the game's text: replacing, filling numbered placeholders, splitting on a
 * separator string or on any of a set of characters, reading an archive's text file as lines, and
 * padding or cutting to a width. format and readLines both build on split, and fitWidth builds on
 * pad.
 */
package ralrarex.android.util;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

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

	/**
	 * 把 "&lt;0&gt;"、"&lt;1&gt;"… 替换为参数，参数之间用制表符隔开，例如 ("请输入全角&lt;0&gt;个字以下",
	 * "7")、("&lt;0&gt;年&lt;1&gt;月", "3\t4")。
	 */
	public static String format(String text, String args) {
		// Arguments come from the tab split, so "3\t4" on "<0>年<1>月" gives "3年4月". Placeholders
		// with no matching argument stay as they are, and an empty args string gives one empty
		// argument that blanks <0>.
		String[] values = split(args, "\t");
		for (int i = 0; i < values.length; i++) {
			text = replace(text, "<" + i + ">", values[i]);
		}
		return text;
	}

	/** 用 separator 分割，保留空的部分，例如 ("a\t\tb", "\t") 为 {"a", "", "b"}。 */
	public static String[] split(String text, String separator) {
		return split(text, separator, false, false, false);
	}

	/**
	 * 分割字符串。
	 * 
	 * @param trim
	 *            去掉每部分前后的空白
	 * @param skipEmpty
	 *            不要空的部分
	 * @param anyChar
	 *            separator 中的任何一个字符都是分隔符
	 */
	public static String[] split(String text, String separator, boolean trim, boolean skipEmpty,
			boolean anyChar) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		// Each pass cuts from start to the next separator, or to the end of the text when none is
		// left, which ends the loop. A trailing separator or empty text therefore yields a final
		// empty part unless skipEmpty is set.
		while (true) {
			int end;
			int next;
			if (anyChar) {
				end = -1;
				for (int i = start; i < text.length() && end == -1; i++) {
					if (separator.indexOf(text.charAt(i)) != -1) {
						end = i;
					}
				}
				next = end + 1;
			} else {
				end = text.indexOf(separator, start);
				next = end + separator.length();
			}
			String part = text.substring(start, end == -1 ? text.length() : end);
			if (trim) {
				part = part.trim();
			}
			if (!skipEmpty || part.length() > 0) {
				parts.add(part);
			}
			if (end == -1) {
				break;
			}
			start = next;
		}
		return parts.toArray(new String[parts.size()]);
	}

	/**
	 * 读取档案中的文本文件（UTF-8），每行一个字符串，不含换行符。
	 * 
	 * @param keepEmpty
	 *            保留空行
	 * @return 没有这个文件时为 null
	 */
	public static String[] readLines(Archive archive, String name, boolean keepEmpty) {
		if (!archive.exists(name)) {
			return null;
		}
		String[] lines = split(new String(archive.readBytes(name), StandardCharsets.UTF_8), "\n");
		ArrayList<String> kept = new ArrayList<String>();
		for (int i = 0; i < lines.length; i++) {
			// Dropping a trailing carriage return lets files with CRLF line ends read the same as
			// LF ones.
			String line = lines[i].endsWith("\r") ? lines[i].substring(0, lines[i].length() - 1) : lines[i];
			if (keepEmpty || line.length() > 0) {
				kept.add(line);
			}
		}
		return kept.toArray(new String[kept.size()]);
	}

	/** 在左边补空格到 width 个字符，长于 width 时截去后面的部分。 */
	public static String fitWidth(String text, int width) {
		// For example ("ab", 4) gives "  ab" and ("abcdef", 4) gives "abcd".
		if (text.length() > width) {
			return text.substring(0, width);
		}
		return pad(text, width, ' ', false);
	}

	/**
	 * 用字符 c 补足到 length 个字符。
	 * 
	 * @param atEnd
	 *            true 时补在后面，false 时补在前面
	 */
	public static String pad(String text, int length, char c, boolean atEnd) {
		StringBuilder padding = new StringBuilder();
		for (int i = text.length(); i < length; i++) {
			padding.append(c);
		}
		return atEnd ? text + padding : padding + text;
	}
}
