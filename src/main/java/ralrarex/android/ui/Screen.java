package ralrarex.android.ui;

/**
 * 画面。
 * <p>
 * The application as the scenes see it: paused while the device is locked or in the background,
 * resumed on every active frame, told of volume keys pressed in a native dialog, and asked for its
 * state (the key bits held).
 * </p>
 */
public interface Screen {

	/** 获取当前画面，即正在运行的应用。 */
	static Screen getInstance() {
		return IApplication.getInstance();
	}

	/** 暂停。 */
	void pause();

	/** 恢复。 */
	void resume();

	/** 音量键被按下。 */
	void onVolumeKey();

	/** 获取状态。 */
	int getState();
}
