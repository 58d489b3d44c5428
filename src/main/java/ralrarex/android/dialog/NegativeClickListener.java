/*
 * Handles the dialog's negative button by copying what the user typed from the EditText into the
 * prompt's Notice. It then stores the negative Text item with answer 1 as the prompt's result,
 * which the next Prompt.show() call passes to onResult and clears.
 */
package ralrarex.android.dialog;

import android.content.DialogInterface;

final class NegativeClickListener implements DialogInterface.OnClickListener {

	// ======================================================================
	// 构造
	// ======================================================================

	/**
	 * 构造。
	 * 
	 * @param host
	 *            调用对象
	 */
	NegativeClickListener(PromptShower host) {
		super();
		this.host = host;
	}

	// ======================================================================
	// 实体
	// ======================================================================

	/** 调用对象。 */
	private PromptShower host;

	// ======================================================================
	// 触发
	// ======================================================================

	/**
	 * 触发事件。
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// 保存执行结果。
		host.host.notice.text = host.host.input.getText().toString();
		// host is the PromptShower, and host.host is the Prompt whose input, notice and items
		// PromptShower.run() used to build the dialog.
		host.host.result = new Object[] { host.host.negativeItem, new Integer(1) };
	}
}
