package app.field;

import android.widget.Toast;

import ralrarex.android.ui.IApplication;

/** The screenshot failed: shows why. Posted to the application's handler, it shows the view's lastSaveMessage. */
public final class ScreenshotFailedTask implements Runnable {
	private final PlayfieldView view;

	public ScreenshotFailedTask(PlayfieldView view) {
		this.view = view;
	}

	public void run() {
		Toast.makeText(IApplication.getInstance(), view.lastSaveMessage, Toast.LENGTH_LONG).show();
	}
}
