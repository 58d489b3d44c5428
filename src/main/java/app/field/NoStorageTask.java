package app.field;

import android.widget.Toast;

import ralrarex.android.ui.IApplication;

/** No storage to save the screenshot on: says so. Posted to the application's handler, it shows the view's lastSaveMessage. */
public final class NoStorageTask implements Runnable {
	private final PlayfieldView view;

	public NoStorageTask(PlayfieldView view) {
		this.view = view;
	}

	public void run() {
		Toast.makeText(IApplication.getInstance(), view.lastSaveMessage, Toast.LENGTH_LONG).show();
	}
}
