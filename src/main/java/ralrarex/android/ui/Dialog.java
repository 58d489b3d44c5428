package ralrarex.android.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * 对话框。
 * <p>
 * A native modal dialog shown from the game thread: {@link #show()} blocks that thread until the
 * user answers. Types 0 to 2 have one button (answer 1); type 3 asks yes (4) or no (8). Dismissing
 * it with the back key answers 2.
 * </p>
 */
public final class Dialog {

	private final int type;
	private final String title;
	private String message = "";

	/** 回答，0 表示尚未回答。 */
	private int answer;

	/** 正在显示的对话框。 */
	private static android.app.Dialog showing;

	public Dialog(int type, String title) {
		this.type = type;
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 显示对话框并等待回答。必须在游戏线程上调用。
	 *
	 * @return 1 确认，4 是，8 否，2 取消
	 */
	public int show() {
		synchronized (this) {
			answer = 0;
		}
		final IApplication app = IApplication.getInstance();
		app.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(app);
				builder.setTitle(title);
				builder.setMessage(message);
				if (type == 3) {
					builder.setPositiveButton("是", answerWith(4));
					builder.setNegativeButton("否", answerWith(8));
				} else {
					builder.setPositiveButton("确定", answerWith(1));
				}
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						answer(2);
					}
				});
				synchronized (Dialog.class) {
					showing = builder.show();
				}
			}
		});
		synchronized (this) {
			while (answer == 0) {
				try {
					wait();
				} catch (InterruptedException e) {
				}
			}
			return answer;
		}
	}

	/** 是否有对话框正在显示。 */
	public static synchronized boolean isShowing() {
		return showing != null;
	}

	/** 关闭正在显示的对话框（回答 2）。 */
	public static void dismiss() {
		final android.app.Dialog d;
		synchronized (Dialog.class) {
			d = showing;
			showing = null;
		}
		IApplication app = IApplication.getInstance();
		if (d != null && app != null) {
			app.runOnUiThread(new Runnable() {
				public void run() {
					d.cancel();
				}
			});
		}
	}

	private DialogInterface.OnClickListener answerWith(final int value) {
		return new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				answer(value);
			}
		};
	}

	private synchronized void answer(int value) {
		synchronized (Dialog.class) {
			showing = null;
		}
		answer = value;
		notifyAll();
	}
}
