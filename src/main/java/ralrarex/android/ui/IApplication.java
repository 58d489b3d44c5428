/*
 * The activity builds the game view, makes it the content view and starts a thread named "game"
 * that runs mainLoop, so the loop may block while the UI thread keeps handling events. onResume
 * and onPause keep the foreground flag, quit sets the quitting flag, and isRunning combines the
 * two. The remaining methods answer queries about the display (size, rotation, orientation, scale)
 * and the battery, and post orientation changes to the UI thread.
 */
package ralrarex.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import ralrarex.android.scene.SceneManager;

/**
 * 应用。
 * <p>
 * The game's activity: it builds the game view, sets it as the content view and runs
 * {@link #mainLoop()} on a game thread of its own, so that the loop may block (native dialogs,
 * the name prompt) while the UI thread goes on.
 * </p>
 */
public abstract class IApplication extends Activity implements Screen {

	/** 正在运行的应用。 */
	private static IApplication instance;

	/** 游戏画面。 */
	private GameView view;

	/** 是否在前台。 */
	private volatile boolean foreground;

	/** 是否正在退出。 */
	private volatile boolean quitting;

	/** 是否接受输入。 */
	private boolean inputEnabled = true;

	/** 上次查询时的画面方向。 */
	private int lastRotation = -1;

	/** 启动时的画面方向设置。 */
	private int defaultDisplayMode = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

	/** 界面线程的 Handler。 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The static instance is set here, before onCreate runs, so getInstance returns the activity
	 * constructed last and null before any.
	 */
	protected IApplication() {
		instance = this;
	}

	/** 获取正在运行的应用。 */
	public static IApplication getInstance() {
		return instance;
	}

	/** 等待指定的毫秒数，中断时提前返回。 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	/** 等待指定的帧数（一帧 50 毫秒）。 */
	public static void waitFrame(int frames) {
		// One frame is 50 ms, so waitFrame(3) sleeps 150 ms; an interrupt ends the wait early.
		sleep(frames * 50);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is read before any setDisplayMode call, so getDefaultDisplayMode reports the
		// orientation the activity was launched with.
		defaultDisplayMode = getRequestedOrientation();
		view = new GameView(this);
		setContentView(view);
		view.requestFocus();
		// The thread starts only after the view exists and is focused, so mainLoop can reach
		// getView at once.
		new Thread("game") {
			public void run() {
				mainLoop();
			}
		}.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		foreground = true;
	}

	@Override
	protected void onPause() {
		// The flag is cleared before super.onPause, so the game thread stops counting as running
		// as early as possible.
		foreground = false;
		super.onPause();
	}

	/** 游戏主循环，在游戏线程上运行。 */
	protected abstract void mainLoop();

	/** 获取场景管理器。 */
	public abstract SceneManager getSceneManager();

	/** 退出：场景管理器清空堆栈，活动结束。 */
	public void quit() {
		// quitting is set before finish, so isRunning turns false at once even though the activity
		// ends later.
		quitting = true;
		finish();
	}

	public final boolean isQuitting() {
		return quitting;
	}

	public final boolean isForeground() {
		return foreground;
	}

	public final void setInputEnabled(boolean enabled) {
		inputEnabled = enabled;
	}

	/** 获取游戏画面。 */
	public final GameView getView() {
		return view;
	}

	public final int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}

	public final int getScreenHeight() {
		return getResources().getDisplayMetrics().heightPixels;
	}

	/** 画面方向：0 到 3，每步 90 度。 */
	public final int getRotation() {
		return getWindowManager().getDefaultDisplay().getRotation();
	}

	/** 画面是否随设备旋转。 */
	public final boolean isRotatable() {
		int o = getRequestedOrientation();
		return o == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				|| o == ActivityInfo.SCREEN_ORIENTATION_SENSOR
				|| o == ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
				|| o == ActivityInfo.SCREEN_ORIENTATION_USER;
	}

	/** 画面方向自上次查询后是否改变。 */
	public final boolean hasRotationChanged() {
		int rotation = getRotation();
		// lastRotation starts at -1 and rotations are 0 to 3, so the first call always reports a
		// change.
		boolean changed = rotation != lastRotation;
		lastRotation = rotation;
		return changed;
	}

	/** 是否正在运行：在前台且没有退出。 */
	public final boolean isRunning() {
		return foreground && !quitting;
	}

	/** 界面线程的 Handler。 */
	public final Handler getHandler() {
		return handler;
	}

	/** 画面是否从自然方向旋转了 90 度或 270 度。 */
	public final boolean isRotated() {
		int r = getRotation();
		return r == Surface.ROTATION_90 || r == Surface.ROTATION_270;
	}

	/** 画面方向：1 竖，2 横（android.content.res.Configuration）。 */
	public final int getOrientation() {
		return getResources().getConfiguration().orientation;
	}

	/** 缩放比例：240 单位宽的画面占满显示器短边时的百分比。 */
	public final int getScale() {
		// For a 1080 by 1920 display the short side is 1080, and 1080 * 100 / 240 gives 450;
		// displays under 3 pixels would give 0, so the result is raised to 1.
		return Math.max(1, Math.min(getScreenWidth(), getScreenHeight()) * 100 / 240);
	}

	/** 设置画面方向（ActivityInfo.SCREEN_ORIENTATION_*；-1 随设备旋转）。 */
	public final void setDisplayMode(final int mode) {
		runOnUiThread(new Runnable() {
			public void run() {
				setRequestedOrientation(mode);
			}
		});
	}

	/** 启动时的画面方向设置。 */
	public final int getDefaultDisplayMode() {
		// When the launch setting is unspecified, the current configuration decides: landscape
		// gives SCREEN_ORIENTATION_LANDSCAPE, anything else gives portrait.
		return defaultDisplayMode == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				? (getOrientation() == Configuration.ORIENTATION_LANDSCAPE
						? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				: defaultDisplayMode;
	}

	private Intent battery() {
		// With a null receiver, registerReceiver registers nothing and returns the last sticky
		// battery intent, or null if there is none.
		return registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	/** 电池电量（百分比），不明时为 -1。 */
	public final int getBatteryLevel() {
		Intent b = battery();
		if (b == null) {
			return -1;
		}
		int level = b.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = b.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// For example, level 45 of scale 50 gives 90; a missing level or a scale of 0 or less
		// gives -1.
		return level < 0 || scale <= 0 ? -1 : level * 100 / scale;
	}

	/** 是否在充电。 */
	public final boolean isCharging() {
		Intent b = battery();
		// A full battery counts as charging, and a missing intent gives status -1, which is never
		// charging.
		int status = b == null ? -1 : b.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
	}
}
