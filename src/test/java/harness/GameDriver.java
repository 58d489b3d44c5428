package harness;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
		controller.setup();
		idle();
		return this;
	}

	/** Lets n frames of the game pass (at most a minute), running the UI thread meanwhile. */
	public GameDriver frames(int n) {
		int target = ArrayUtil.frame + n;
		long end = System.currentTimeMillis() + 60000;
		while (ArrayUtil.frame < target && System.currentTimeMillis() < end) {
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

	private void touch(long downTime, int action, int x, int y) {
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
		view().dispatchTouchEvent(e);
		e.recycle();
	}

	/** Presses and releases a key, one frame apart. */
	public GameDriver key(int keyCode) {
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		frames(1);
		view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		return frames(2);
	}

	/** Writes what the view shows now as a PNG. */
	public Bitmap shot(File file) throws IOException {
		idle();
		GameView v = view();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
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
		frames(3);
		controller.pause().stop().destroy();
	}
}
