package ralrarex.android.ui;

/**
 * 效果播放器。
 * <p>
 * What a button on the screen does to the game: {@link #play(int)} presses and releases key bits
 * (see {@link InputManager}), {@link #start(int)} holds them and {@link #stop(int)} lets them go.
 * It also lends the screen's size, and takes over drawing to a target while scenes are drawn
 * into it ({@link #wrap(Graphics)} to {@link #release(Graphics)}).
 * </p>
 */
public final class EffectPlayer {

	private static final EffectPlayer instance = new EffectPlayer();

	private EffectPlayer() {
	}

	public static EffectPlayer getInstance() {
		return instance;
	}

	/** 按下并放开键。 */
	public void play(int keys) {
		InputManager.getInstance().click(keys);
	}

	/** 按住键。 */
	public void start(int keys) {
		InputManager.getInstance().press(keys);
	}

	/** 放开键。 */
	public void stop(int keys) {
		InputManager.getInstance().release(keys);
	}

	/** 画面的宽度（像素）。 */
	public int getWidth() {
		return ScreenManager.getInstance().getWidth();
	}

	public int getHeight() {
		return ScreenManager.getInstance().getHeight();
	}

	/** 场景画到 g：画面的绘制目标改为 g。 */
	public Graphics wrap(Graphics g) {
		GameView view = GameView.getInstance();
		return view == null ? g : view.pushTarget(g);
	}

	/** 结束画到 g。 */
	public void release(Graphics g) {
		GameView view = GameView.getInstance();
		if (view != null) {
			view.popTarget(g);
		}
	}
}
