package ralrarex.android.ui;

import ralrarex.app.config.AppConfig;

/**
 * 评价。
 * <p>
 * Opens this application's page in the store, where the player can rate it.
 * </p>
 */
public final class Feedback {

	private Feedback() {
	}

	/** @param config 应用设置（{@code AppConfig.instance}） */
	public static void play(AppConfig config) {
		UrlOpener.open("market://details?id=" + IApplication.getInstance().getPackageName());
	}
}
