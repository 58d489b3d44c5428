package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import app.data.Person;
import harness.GameCase;

/** 厨师管理's soft key 雇用: the hiring screen (20) and, with the staff full, the chef to replace (21). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HireTest extends GameCase {
	/** From the board, with one chef on the staff and one come forward: 经营, 厨师管理, 雇用. */
	private Person openHiring() {
		ArrayUtil.staff.clear();
		ArrayUtil.staff.add(ArrayUtil.persons[6]);
		Person candidate = ArrayUtil.persons[7];
		candidate.setState(1);
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(3));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(19));
		game.key(KeyEvent.KEYCODE_MENU).frames(5);
		assertTrue(shows(20));
		return candidate;
	}

	private boolean shows(int mode) {
		return game.until(() -> scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode);
	}

	@Test
	public void aChefIsHired() {
		toBoard();
		Person candidate = openHiring();
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		// The last candidate hired, the screen closes onto the staff list.
		assertTrue(shows(19));
		assertEquals(2, ArrayUtil.staff.size);
		assertEquals(candidate, ArrayUtil.staff.items[1]);
		// A chef without lines of its own is told in one of the stock notices (events 300 to 302).
		assertTrue(told(300 + candidate.id % 3));
	}

	/** The heights of the first two runs of rows with dark pixels in the message box. */
	private static int[] lineHeights(android.graphics.Bitmap shot) {
		int[] heights = new int[2];
		int line = 0, first = -1, last = -1;
		for (int y = 130; y < 210 && line < 2; y++) {
			boolean ink = false;
			for (int x = 100; x < 220; x++) {
				int c = shot.getPixel(x, y);
				ink |= ((c >> 16) & 255) + ((c >> 8) & 255) + (c & 255) < 300;
			}
			if (ink) {
				first = first < 0 ? y : first;
				last = y;
			} else if (first >= 0 && y - last >= 5) {
				heights[line++] = last - first + 1;
				first = -1;
			}
		}
		return heights;
	}

	/** True when the event's notice waits in the board's messages. */
	private static boolean told(int event) {
		String notice = ArrayUtil.findQuest(event).label;
		for (int i = 0; i < ArrayUtil.messages.size; i++) {
			if (((ArrayUtil.Message) ArrayUtil.messages.items[i]).text.equals(notice)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void aFullStaffReplacesTheChosenChef() throws java.io.IOException {
		toBoard();
		Person candidate = openHiring();
		ArrayUtil.saves.ints[52] = 1;
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(21));
		// 解雇 小李? The dialog offers 取消 first.
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		// Its two lines are drawn whole: the first as tall as the second, not cut at the box's top.
		int[] lines = lineHeights(game.frames(20).shot(null));
		assertTrue(lines[0] >= lines[1] - 3);
		game.key(KeyEvent.KEYCODE_DPAD_LEFT).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(19));
		assertEquals(1, ArrayUtil.staff.size);
		assertEquals(candidate, ArrayUtil.staff.items[0]);
		// The staff full (113) and the leaving chef's stock notice (320 to 323).
		assertTrue(told(113));
		assertTrue(told(320 + ArrayUtil.persons[6].id % 4));
	}
}
