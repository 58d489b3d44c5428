/*
 * Drives a booted board through touch and key input and checks its scroll offsets, its zoom level
 * and the screens its two soft keys open. board() reads the bottom scene as the BoardScreen, and
 * topMode() reports the mode of a CookingScreen on top of it. The pinch test builds its own
 * two-pointer MotionEvents through fingers(), each followed by one frame.
 */
package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import harness.GameCase;

/** Browsing the board and its soft keys, played from a booted board. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardViewTest extends GameCase {
	private BoardScreen board() {
		return (BoardScreen) scenes().sceneAt(0);
	}

	/**
	 * Gives -1 when the top scene is not a CookingScreen, such as the board itself, so a mode
	 * assertion fails instead of throwing a ClassCastException.
	 */
	private int topMode() {
		return scenes().peek() instanceof CookingScreen ? ((CookingScreen) scenes().peek()).mode2 : -1;
	}

	@Test
	public void dragAndKeysScrollTheBoard() {
		toBoard();
		game.frames(10);
		int x = board().scrollX;
		int y = board().scrollY;
		// 60 by 45 pixels up and left at the view's scale 133 (45 by 33 units); the board glides on.
		game.drag(160, 200, 100, 155, 6).frames(20);
		assertTrue(board().scrollX >= x + 45);
		assertTrue(board().scrollY >= y + 33);
		// Read again so the arrow key's scroll is measured from where the drag left the view.
		x = board().scrollX;
		game.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		game.frames(10);
		game.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
		game.frames(2);
		assertTrue(board().scrollX > x);
	}

	@Test
	public void spreadingTwoFingersZoomsIn() {
		toBoard();
		game.frames(10);
		// One down time is shared by every event of the gesture, as MotionEvent ties a gesture's
		// events to its first down.
		long t = SystemClock.uptimeMillis();
		fingers(t, MotionEvent.ACTION_DOWN, 130);
		// Pointer index 1 is shifted into the action's index bits: the second finger goes down at
		// x 190, 60 pixels from the first.
		fingers(t, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 130, 190);
		// The fingers spread evenly about x 160: d from 30 to 80 in steps of 10 takes them from 60
		// to 160 pixels apart.
		for (int d = 30; d <= 80; d += 10) {
			fingers(t, MotionEvent.ACTION_MOVE, 160 - d, 160 + d);
		}
		fingers(t, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 80, 240);
		fingers(t, MotionEvent.ACTION_UP, 80);
		game.frames(5);
		assertTrue(board().dayLevel > 100);
	}

	/** One touch event with a finger at each x, all on the line y = 150. */
	private void fingers(long downTime, int action, int... xs) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 150;
		}
		// Pointer count is xs.length; meta and button state are 0, x and y precision 1, and
		// device, edge flags, source and flags 0. The event comes from the pool and is recycled
		// after dispatch.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		game.view().dispatchTouchEvent(e);
		e.recycle();
		game.frames(1);
	}

	@Test
	public void theLeftSoftKeyOpensTheSaveScreen() {
		toBoard();
		game.frames(10);
		assertEquals("存档", game.view().getStatusTitle());
		game.key(KeyEvent.KEYCODE_MENU).frames(5);
		assertEquals(10, topMode());
	}

	@Test
	public void theRightSoftKeyOpensTheMainMenu() {
		toBoard();
		game.frames(10);
		assertEquals("菜单", game.view().getStatusText());
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		assertEquals(2, topMode());
	}
}
