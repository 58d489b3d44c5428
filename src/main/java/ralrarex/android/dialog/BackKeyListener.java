/*
 * Attached to the prompt dialog as its key listener, it turns the release of either volume key
 * into a call to Screen.onVolumeKey() and consumes that event. Every other key event returns
 * false, so the dialog keeps its default handling.
 */
package ralrarex.android.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

import ralrarex.android.ui.Screen;

final class BackKeyListener implements DialogInterface.OnKeyListener {

	// ======================================================================
	// 构造
	// ======================================================================

	/**
	 * 构造。
	 * 
	 * @param host
	 *            调用对象
	 */
	BackKeyListener(PromptShower host) {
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
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// 音量键.
		if (1 == event.getAction() && (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode ||
				KeyEvent.KEYCODE_VOLUME_UP == keyCode)) {
			// Action 1 is KeyEvent.ACTION_UP, so only the release triggers this, and the volume
			// key press itself is passed on.
			Screen.getInstance().onVolumeKey();
			return true;
		}
		// Returning false leaves the back key to the dialog, which cancels it and so reaches
		// CancelListener.
		return false;
	}
}
