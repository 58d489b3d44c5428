package ralrarex.android.dialog;

import ralrarex.android.util.TextUtil;

/**
 * 文本。
 * 
 * @category UI
 */
public final class Text extends Item {
	/** 文本 */
	public String text;

	/**
	 * 构造器。
	 * 
	 * @param text
	 *            文本
	 * @category 构造器
	 */
	public Text(String text) {
		// Prompt uses the first attached Text as the positive button label and any later one as
		// the negative.
		this.text = TextUtil.normalize(text);
		this.text = TextUtil.localize(this.text);
	}

}
