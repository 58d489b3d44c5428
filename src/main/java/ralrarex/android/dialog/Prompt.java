/*
 * Shows a text-input dialog asynchronously and delivers its outcome by polling. Items are
 * registered through attach(), and show() is then called repeatedly. The first call posts a
 * PromptShower to the application's view so the dialog is built on that view's thread, and later
 * calls wait until a dialog listener fills result. onResult then receives the chosen item and
 * answer.
 */
package ralrarex.android.dialog;

import android.view.View;
import android.widget.EditText;

import ralrarex.android.ui.IApplication;

/**
 * 提示。<br>
 * <br>
 * 包括标题、文本框和确认、取消两个按钮。
 * 
 * @category SYSTEM
 */
public abstract class Prompt {

	// ======================================================================
	// 控制
	// ======================================================================

	protected final int measureWidth(String text) {
		// Printable ASCII (0x20 to 0x7E) and 0xFF61 to 0xFF9F count as one column, and everything
		// else, control characters included, counts as two; for example "ab中" gives 1 + 1 + 2 = 4.
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if ((ch < 0x7F && ch >= 0x20) || (ch > 0xFF60 && ch <= 0xFF9F)) {
				width++;
			} else {
				width += 2;
			}
		}

		return width;
	}

	// ======================================================================
	// 构造
	// ======================================================================

	/** 选择项名称。 */
	Title title;
	/** 提示内容。 */
	Notice notice;
	/** 确认项选项。 */
	Text positiveItem;
	/** 取消项选项。 */
	Text negativeItem;
	/** 输入框。. */
	EditText input;

	/** 对话框是否已发送执行请求。 */
	private boolean posted;

	/**
	 * 通知确认框显示，已有结果时处理结果。
	 * 
	 */
	public final void show() {
		if (result != null) {
			onResult((Item) result[0], ((Integer) result[1]).intValue());
			result = null;
			posted = false;
		} else if (!posted) {
			// posted stops repeated show() calls from posting a second dialog while the first has
			// no result yet.
			posted = true;

			View view = IApplication.getInstance().getView();
			view.post(new PromptShower(this));
		}
	}

	/**
	 * 处理结果。
	 * 
	 * @param item
	 *            项目
	 * @param answer
	 *            答案
	 */
	public abstract void onResult(Item item, int answer);

	/** 执行结果。 */
	Object[] result;

	/**
	 * 显示项目东西。
	 * 
	 * @param item
	 *            项目
	 */
	public final void attach(Item item) {
		// PromptShower.run() reads title, notice and both Text items, so all four must be attached
		// before the first show().
		if (item instanceof Title) {
			title = (Title) item;
		}

		if (item instanceof Notice) {
			notice = (Notice) item;
		}

		// The first Text attached becomes the positive button and every later one overwrites the
		// negative button, so attach order decides which is which.
		if (item instanceof Text) {
			if (positiveItem == null) {
				positiveItem = (Text) item;
			} else {
				negativeItem = (Text) item;
			}
		}
	}
}
