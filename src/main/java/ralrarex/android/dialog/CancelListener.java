/*
 * Runs when the prompt dialog is cancelled, such as by the back key, and records the same outcome
 * as the negative button. The edited text goes back into the prompt's Notice, and the result pair
 * is stored for the next Prompt.show() call to pass to onResult.
 */
package ralrarex.android.dialog;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {

	// ======================================================================
	// 构造
	// ======================================================================

	/**
	 * 构造。
	 * 
	 * @param host
	 *            调用对象
	 */
	CancelListener(PromptShower host) {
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
	public final void onCancel(DialogInterface dialog) {
		// 保存执行结果。
		host.host.notice.text = host.host.input.getText().toString();
		// The answer is 1 as in both button listeners, so callers tell the outcomes apart only by
		// the item.
		host.host.result = new Object[] { host.host.negativeItem, new Integer(1) };
	}
}
