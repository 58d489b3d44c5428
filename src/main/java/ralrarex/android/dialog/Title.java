package ralrarex.android.dialog;

import ralrarex.android.util.TextUtil;

/**
 * 标题。
 * <p>
 * 显示在对话框最上面。
 * </p>
 * 
 * @category UI
 */
public final class Title extends Item {
	/** 标题内容。 */
	public String text;

	/**
	 * 构造器。
	 * 
	 * @category 构造器
	 */
	public Title() {
		super();

		// The empty default lets PromptShower pass the title to setTitle without a null.
		text = "";
	}

	/**
	 * 构造器。
	 * 
	 * @param text
	 *            标题内容
	 * @category 构造器
	 */
	public Title(String text) {
		super();

		this.text = TextUtil.normalize(text);
	}
}
