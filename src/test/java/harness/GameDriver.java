package harness;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.core.ArrayUtil;
import net.pelratra.android.sushi_cn.Main;
import ralrarex.android.io.SaveStore;
import ralrarex.android.ui.GameView;

/**
 * Does the host's part for the game under Robolectric: starts the game activity (its own game
 * thread runs the scenes), runs the UI thread's queue while frames pass, and hands taps and keys to
 * the game view as a device would. Screenshots copy what the view shows into a PNG.
 */
public class GameDriver {
	public final ActivityController<Main> controller;
	public final Main main;
	private Thread loop;

	public GameDriver() {
		controller = Robolectric.buildActivity(Main.class);
		main = controller.get();
	}

	/** Writes a system record as it stands after a passed authentication check (tests and tries only). */
	public GameDriver seedPassedCheck() {
		SaveStore.init();
		ArrayUtil.init();
		ArrayUtil.record.settings[5] = 30;
		ArrayUtil.save();
		return this;
	}

	public GameDriver start() {
		java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
		controller.setup().windowFocusChanged(true);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getName().equals("game") && !before.contains(t)) {
				loop = t;
			}
		}
		idle();
		return this;
	}

	/** Lets n frames of the game pass (at most a minute, or until a native dialog stops the game thread or the game ends), running the UI thread meanwhile. */
	public GameDriver frames(int n) {
		int target = ArrayUtil.frame + n;
		long end = System.currentTimeMillis() + 60000;
		while (ArrayUtil.frame < target && dialog() == null && !main.isFinishing() && System.currentTimeMillis() < end) {
			idle();
			SystemClock.sleep(5);
		}
		return this;
	}

	/** Runs the UI thread until the condition holds (at most a minute); true when it does. */
	public boolean until(java.util.function.BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle();
			SystemClock.sleep(5);
		}
		return true;
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public GameView view() {
		return main.getView();
	}

	/** The native dialog showing over the game (the game thread waits for its answer), or null. */
	public android.app.Dialog dialog() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return d;
			}
		}
		return null;
	}

	public GameDriver tap(int x, int y) {
		return drag(x, y, x, y, 1);
	}

	public GameDriver drag(int x1, int y1, int x2, int y2, int steps) {
		long t = SystemClock.uptimeMillis();
		touch(t, MotionEvent.ACTION_DOWN, x1, y1);
		frames(1);
		for (int i = 1; i <= steps; i++) {
			touch(t, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / steps, y1 + (y2 - y1) * i / steps);
			frames(1);
		}
		touch(t, MotionEvent.ACTION_UP, x2, y2);
		return frames(2);
	}

	/** Presses at one point, lets frames pass for the given milliseconds of the clock, and releases. */
	public GameDriver hold(int x, int y, long millis) {
		long t = SystemClock.uptimeMillis();
		long end = System.currentTimeMillis() + millis;
		touch(t, MotionEvent.ACTION_DOWN, x, y);
		while (System.currentTimeMillis() < end) {
			frames(1);
		}
		touch(t, MotionEvent.ACTION_UP, x, y);
		return frames(2);
	}

	/**
	 * Answers the native dialog's OK with the soft key held, as a player asks for the save transfer;
	 * true once a scene of the given class is on top. The key is let go after.
	 */
	public boolean answerHoldingSoftKey(android.app.AlertDialog dialog, Class<?> opened) {
		holdKey(KeyEvent.KEYCODE_MENU, true);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		boolean shown = until(() -> main.getSceneManager().size() > 0 && opened.isInstance(main.getSceneManager().peek()));
		holdKey(KeyEvent.KEYCODE_MENU, false);
		return shown;
	}

	/** Presses a key on the game view (down) or lets it go, also while a native dialog shows, as a player holds a key while answering one. */
	public GameDriver holdKey(int keyCode, boolean down) {
		view().dispatchKeyEvent(new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keyCode));
		return frames(2);
	}

	/** Once a native dialog shows, presses its button (DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE). */
	public GameDriver answer(int button) {
		showing().getButton(button).performClick();
		idle();
		return frames(2);
	}

	/** Once a native dialog shows, types the text into its field (the name prompt's). */
	public GameDriver type(String text) {
		((android.widget.EditText) shadowOf(showing()).getView()).setText(text);
		return this;
	}

	private android.app.AlertDialog showing() {
		if (!until(() -> dialog() != null)) {
			throw new IllegalStateException("no native dialog shows");
		}
		return (android.app.AlertDialog) dialog();
	}

	private void touch(long downTime, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses and releases a key, one frame apart, on the native dialog when one shows. */
	public GameDriver key(int keyCode) {
		View target = dialog() != null ? dialog().getWindow().getDecorView() : view();
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
		target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return frames(2);
	}

	/** Writes what the view shows now, with a native dialog over it, as a PNG. */
	public Bitmap shot(File file) throws IOException {
		idle();
		GameView v = view();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		v.draw(canvas);
		if (dialog() != null) {
			View d = dialog().getWindow().getDecorView();
			canvas.translate((b.getWidth() - d.getWidth()) / 2, (b.getHeight() - d.getHeight()) / 2);
			d.draw(canvas);
		}
		if (file != null) {
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		return b;
	}

	/** Ends the game thread: the activity quits and the loop sees it. */
	public void stop() {
		main.quit();
		until(() -> main.getSceneManager().size() == 0 || dialog() != null);
		if (dialog() == null && loop != null) {
			// The loop's last frame may still draw: Robolectric's teardown must not meet it.
			try {
				loop.join(60000);
			} catch (InterruptedException e) {
			}
		}
		controller.pause().stop().destroy();
	}
}
