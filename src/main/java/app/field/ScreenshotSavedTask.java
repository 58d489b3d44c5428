package app.field;

import android.widget.Toast;

import ralrarex.android.ui.IApplication;

/** The screenshot was saved: shows where. Posted to the application's handler, it shows the view's lastSaveMessage. */
public final class ScreenshotSavedTask implements Runnable {
	private final PlayfieldView view;

	public ScreenshotSavedTask(PlayfieldView view) {
		this.view = view;
	}

	public void run() {
		Toast.makeText(IApplication.getInstance(), view.lastSaveMessage, Toast.LENGTH_SHORT).show();
	}
}
