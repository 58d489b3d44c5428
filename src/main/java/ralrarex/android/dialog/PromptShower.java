/*
 * Runs on the view's thread after Prompt.show() posts it, building the prompt dialog from the
 * attached items and showing it. The new EditText is stored in the Prompt and prefilled with the
 * notice text. The button and cancel listeners receive this shower and read the typed text back
 * through host.
 */
package ralrarex.android.dialog;

import android.app.AlertDialog;
import android.widget.EditText;

import ralrarex.android.ui.IApplication;

final class PromptShower implements Runnable {

	// ======================================================================
	// 构造
	// ======================================================================

	/**
	 * 构造。
	 * 
	 * @param host
	 *            调用对象
	 */
	PromptShower(Prompt host) {
		super();
		this.host = host;
	}

	// ======================================================================
	// 实体
	// ======================================================================

	/** 调用对象。 */
	final Prompt host;

	// ======================================================================
	// 控制
	// ======================================================================

	/**
	 * 构造并显示输入对话框。
	 */
	public final void run() {
		IApplication main = IApplication.getInstance();

		host.input = new EditText(main);
		// Because the listeners write the edited text back into notice, a later showing starts
		// from the last text the user entered.
		host.input.setText(host.notice.text);

		AlertDialog.Builder builder = new AlertDialog.Builder(main);
		builder.setTitle(host.title.text);
		builder.setView(host.input);
		builder.setPositiveButton(host.positiveItem.text, new PositiveClickListener(this));
		builder.setNegativeButton(host.negativeItem.text, new NegativeClickListener(this));
		builder.setOnCancelListener(new CancelListener(this));
		builder.setOnKeyListener(new BackKeyListener(this));
		builder.show();
	}
}
