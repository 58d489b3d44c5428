package ralrarex.android.dialog;

import ralrarex.android.util.StringUtil;

/**
 * 通知。
 * <p>
 * 输入框的初始文本。
 * </p>
 * 
 * @category UI
 */
public final class Notice extends Item {
	/** 显示的消息。 */
	public String text;

	/** 最大显示长度。*/
	private int limit;

	/**
	 * 构造器。
	 * 
	 * @param txt
	 *            文本内容
	 * @param limit
	 *            最大显示长度
	 */
	public Notice(String txt, int limit) {
		super();

		// Backspace characters are removed from the initial input text.
		this.text = StringUtil.replace(txt, "\b", "");
		this.limit = limit;
	}

}
