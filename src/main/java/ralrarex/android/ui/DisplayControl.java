package ralrarex.android.ui;

/**
 * 显示控制。
 * <p>
 * Turns a sound channel's volume down or up as the application's screen goes and comes
 * ({@code set(0, 0)} while a screen is shown, the saved volume after).
 * </p>
 */
public final class DisplayControl {

	private static final DisplayControl instance = new DisplayControl();

	private DisplayControl() {
	}

	public static DisplayControl getInstance() {
		return instance;
	}

	/** 设置声道的音量（0 到 255）并立即生效。 */
	public void set(int channel, int value) {
		Sound sound = Sound.getInstance();
		sound.setVolume(channel, value);
		sound.apply();
	}
}
