/*
 * Builds an ACTION_VIEW intent for the link and starts it on the UI thread, so any installed app
 * that accepts the link can open it.
 */
package ralrarex.android.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * 打开网址。
 */
public final class UrlOpener {

	private UrlOpener() {
	}

	/** 用设备上的应用（浏览器、商店）打开网址；没有能打开的应用时什么也不做。 */
	public static void open(final String url) {
		final IApplication app = IApplication.getInstance();
		app.runOnUiThread(new Runnable() {
			public void run() {
				try {
					// This runs later on the UI thread, so the caller never sees a failure; when
					// no app handles the link, the catch below drops it.
					app.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
				}
			}
		});
	}
}
