package ralrarex.android.ui;

/**
 * 设备。
 * <p>
 * The device as the game sees it: the colour behind everything drawn, kept on the game view of
 * the application it is attached to, and the key bits held ({@link #getFlags()}).
 * </p>
 */
public final class Device {

	private static final Device instance = new Device();

	private IApplication app;
	private int backgroundColor = 0xff000000;

	private Device() {
	}

	public static Device getInstance() {
		return instance;
	}

	/** 接到应用上。 */
	public void attach(IApplication app) {
		this.app = app;
		refresh();
	}

	public void setBackgroundColor(int color) {
		backgroundColor = color | 0xff000000;
		refresh();
	}

	public int getBackgroundColor() {
		return backgroundColor;
	}

	/** 按住中的键位（见 {@link InputManager}）。 */
	public int getFlags() {
		return InputManager.getInstance().getKeys();
	}

	/** 把背景色交给画面并重画。 */
	public void refresh() {
		final GameView view = app == null ? null : app.getView();
		if (view != null) {
			view.post(new Runnable() {
				public void run() {
					view.setBackgroundColor(backgroundColor);
					view.invalidate();
				}
			});
		}
	}
}
