package ralrarex.android.ui;

import android.view.KeyEvent;

import ralrarex.android.event.EventQueue;

/**
 * 输入管理器。
 * <p>
 * The key bits the scenes read: confirm 0x100000, back 2, soft key 0x800, cursor left 0x10000, up
 * 0x20000, right 0x40000, down 0x80000. Keys of the device and the buttons on the screen
 * ({@link #press(int)}, {@link #release(int)}, {@link #click(int)}) set them; a frame sees the
 * presses made since the frame before ({@link #nextFrame()}): {@link #isPressed(int)} once per
 * press, {@link #isRepeated(int)} also every repeat rate frames after the repeat delay while held,
 * {@link #isHeld(int)} while down.
 * </p>
 */
public final class InputManager {

	public static final int KEY_BACK = 2;
	public static final int KEY_SOFT = 0x800;
	public static final int KEY_LEFT = 0x10000;
	public static final int KEY_UP = 0x20000;
	public static final int KEY_RIGHT = 0x40000;
	public static final int KEY_DOWN = 0x80000;
	public static final int KEY_CONFIRM = 0x100000;

	private static final InputManager instance = new InputManager();

	private final EventQueue eventQueue = new EventQueue();

	/** 按下中的键。 */
	private int down;
	/** 上一帧以来按下过的键。 */
	private int pending;
	/** 本帧的状态。 */
	private int held;
	private int pressed;
	private int repeated;
	/** 各键按住的帧数。 */
	private final int[] holdFrames = new int[32];

	private int repeatDelay = 10;
	private int repeatRate = 4;

	/** 键的配置：1 为标准，2 时决定键与返回键交换。 */
	private int keyMask = 1;
	/** 速度优先：连续的触摸移动只处理最后一个。 */
	private boolean option;

	/** 画面菜单的左右标签是否被场景改写。 */
	private boolean override;

	private InputManager() {
	}

	public static InputManager getInstance() {
		return instance;
	}

	public EventQueue getEventQueue() {
		return eventQueue;
	}

	/** 下一帧开始时按下 keys，例如启动出错后 {@code AppConfig.startChoice}。 */
	public static void select(int keys) {
		synchronized (instance) {
			instance.pending |= keys;
		}
	}

	/* 设置 ============================================================ */

	public synchronized void setKeyMask(int mask) {
		keyMask = mask;
	}

	public synchronized void setOption(boolean option) {
		this.option = option;
	}

	public synchronized boolean getOption() {
		return option;
	}

	/** 按住多少帧后开始重复。 */
	public synchronized void setRepeatDelay(int frames) {
		repeatDelay = frames;
	}

	/** 重复的间隔帧数。 */
	public synchronized void setRepeatRate(int frames) {
		repeatRate = Math.max(1, frames);
	}

	/* 键 ============================================================== */

	/** 设备的键码对应的键位，没有对应时为 0。 */
	public int keyBits(int keyCode) {
		int confirm = (keyMask & 2) != 0 ? KEY_BACK : KEY_CONFIRM;
		int back = (keyMask & 2) != 0 ? KEY_CONFIRM : KEY_BACK;
		switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return KEY_LEFT;
			case KeyEvent.KEYCODE_DPAD_UP:
				return KEY_UP;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return KEY_RIGHT;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return KEY_DOWN;
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				return confirm;
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_ESCAPE:
				return back;
			case KeyEvent.KEYCODE_MENU:
				return KEY_SOFT;
		}
		return 0;
	}

	/** 键按下。 */
	public synchronized void press(int keys) {
		down |= keys;
		pending |= keys;
	}

	/** 键放开。 */
	public synchronized void release(int keys) {
		down &= ~keys;
	}

	/** 键按下后立即放开。 */
	public synchronized void click(int keys) {
		pending |= keys;
	}

	/** 进入下一帧：本帧看到上一帧以来的按键。 */
	public synchronized void nextFrame() {
		pressed = pending;
		pending = 0;
		held = down | pressed;
		repeated = pressed;
		for (int i = 0; i < 32; i++) {
			int bit = 1 << i;
			if ((down & bit) == 0) {
				holdFrames[i] = 0;
			} else if (++holdFrames[i] > repeatDelay && (holdFrames[i] - repeatDelay) % repeatRate == 0) {
				repeated |= bit;
			}
		}
	}

	/** 本帧按下。 */
	public synchronized boolean isPressed(int keys) {
		return (pressed & keys) != 0;
	}

	/** 本帧按下或重复。 */
	public synchronized boolean isRepeated(int keys) {
		return (repeated & keys) != 0;
	}

	/** 按住中。 */
	public synchronized boolean isHeld(int keys) {
		return (held & keys) != 0;
	}

	/** 按住中的键：现在按下的键（不是本帧的状态，等待放开的循环也能看到放开）。 */
	public synchronized int getKeys() {
		return down;
	}

	/** 当作按下了 keys：与按键一样，下一帧看到（触摸事件在场景装载之后才送达）。 */
	public synchronized void addFlag(int keys) {
		pending |= keys;
	}

	/** 本帧的按键已处理：不再看作按下。 */
	public synchronized void clear() {
		pressed = 0;
		repeated = 0;
	}

	/** 放开所有键，清除所有状态。 */
	public synchronized void reset() {
		down = 0;
		pending = 0;
		held = 0;
		pressed = 0;
		repeated = 0;
		for (int i = 0; i < 32; i++) {
			holdFrames[i] = 0;
		}
	}

	/* 画面菜单 ======================================================== */

	/** 左右软键的标签：当前场景的标题与文本（{@link GameView#setStatus(String, String)}）。 */
	public String getLeftLabel() {
		GameView view = GameView.getInstance();
		return view == null ? "" : view.getStatusTitle();
	}

	public String getRightLabel() {
		GameView view = GameView.getInstance();
		return view == null ? "" : view.getStatusText();
	}

	public synchronized boolean isOverride() {
		return override;
	}

	public synchronized void setOverride(boolean override) {
		this.override = override;
	}
}
