/*
 * Modal prompt for entering a name. setup attaches a title, an editable text field and two items,
 * one to confirm and one to go back. waitForResult first sleeps while the screen's 0x100000 state
 * bit is set, then redraws the prompt once per frame until onResult sets finished. onResult checks
 * the entered text for width, forbidden characters and emptiness; a failure shows a message dialog
 * and keeps the prompt open. An unchanged name returns the default name, a changed one gets a
 * trailing '\b', and the back item returns null.
 */
package dialog;

import ralrarex.android.util.StringUtil;
import ralrarex.android.util.TextUtil;
import ralrarex.android.dialog.Item;
import ralrarex.android.dialog.Notice;
import ralrarex.android.dialog.Prompt;
import ralrarex.android.dialog.Text;
import ralrarex.android.dialog.Title;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.Screen;
import ralrarex.android.ui.Dialog;

public final class NameInputDialog extends Prompt {
	private int maxLength;
	private boolean finished;
	private Screen host;
	private String originalName;
	private String defaultName;
	private String result;
	private Title title;
	private Notice nameField;
	private Text okButton, cancelButton;

	/**
	 * Builds no items; setup is never called here.
	 */
	public NameInputDialog() {
	}

	public NameInputDialog(String titleText, String defaultText) {
		// The maximum width defaults to 14 units.
		setup(titleText, defaultText, 14);
	}

	public NameInputDialog(String titleText, String defaultText, int length) {
		setup(titleText, defaultText, length);
	}

	private void setup(String titleText, String defaultText, int length) {
		defaultName = defaultText;
		maxLength = length;
		title = new Title(titleText);
		nameField = new Notice(defaultText, 10 * 2);
		okButton = new Text("決定");
		cancelButton = new Text("返回");
		originalName = nameField.text;
		attach(title);
		attach(nameField);
		attach(okButton);
		attach(cancelButton);
	}

	public final String waitForResult(Screen screen) {
		for (;;) {
			if ((screen.getState() & 0x100000) != 0) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
			} else {
				break;
			}
		}
		host = screen;
		finished = false;
		// finished is set only by onResult, so this loop ends only after the confirm item passes
		// validation or the back item is chosen.
		for (; !finished; IApplication.waitFrame(1)) {
			super.show();
		}
		return result;
	}

    /**
     * リスナー(onResult)
     *
     * @param item
     *            押された項目
     * @param resultCode
     *            結果コード
     */
    @Override
	public final void onResult(Item item, int resultCode) {
		// Other result codes are ignored, and the prompt stays open.
		if (resultCode == 1) {
			if (item == okButton) {
				// Newlines become spaces before any check, so multi-line input is validated and
				// returned as one line.
				String name = nameField.text.replace('\n', ' ');
				int error = 0;
				if (measureWidth(name) > maxLength)
					error = 1;
				if (name.indexOf("/") >= 0 || name.indexOf("|") >= 0
						|| name.indexOf("<") >= 0 || name.indexOf(">") >= 0
						|| name.indexOf("\\") >= 0) 
					error = 2;
				// Later checks overwrite error, so emptiness outranks forbidden characters, which
				// outrank width. For example, a name that is too wide and also contains "/"
				// reports error 2.
				if (name.length() == 0) {
					error = 3;
				}
				if (error == 0) {
					result = name;
					if (result.equals(originalName)) {
						// An unedited name returns defaultName itself, without the '\b' marker.
						result = defaultName;
					} else {
						// 変更された名前には末尾に\bを付ける
						result += '\b';
					}
					finished = true;
				} else if (error == 1) {
                    // Converts width units to the count shown in the message. For example, 14
                    // becomes 7 in the default language, where a full-width character counts 2.
                    int maxHankaku = maxLength
                        / (TextUtil.isDefault() ? 2 : 1);
					Dialog dialog = new Dialog(1, "信息");
					dialog.setMessage(StringUtil.format(TextUtil
                                                   .localize("请输入全角<0>个字以下"),
                                                                String.valueOf(maxHankaku)));
					dialog.show();
				} else if (error == 2) {
					Dialog dialog = new Dialog(1, "信息");
					dialog.setMessage("系统原因 / | < > \\ 不可使用");
					dialog.show();
				} else if (error == 3) {
					Dialog dialog = new Dialog(1, "信息");
					dialog.setMessage("请输入名字");
					dialog.show();
				}
			} else {
				// Any item other than the confirm item cancels the prompt with a null result.
				result = null;
				finished = true;
			}
		}
	}
}
