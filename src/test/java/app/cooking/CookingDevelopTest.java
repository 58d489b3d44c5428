package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import harness.GameCase;

/** Sushi development from the management submenu (经营 → 商品开发). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CookingDevelopTest extends GameCase {
	private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK, DOWN = KeyEvent.KEYCODE_DPAD_DOWN;

	private int mode() {
		return scenes().peek() instanceof CookingScreen ? ((CookingScreen) scenes().peek()).mode2 : -1;
	}

	private int key(int code) {
		game.key(code).frames(10);
		return mode();
	}

	@Test
	public void aDevelopmentStartsFromTheManagementSubmenu() {
		toBoard();
		// A development kitchen on the map, a chef on the staff, a sushi type and its fish unlocked.
		ArrayUtil.map.place(27, 7, 6, true, 0);
		ArrayUtil.staff.clear();
		ArrayUtil.staff.add(ArrayUtil.persons[1]);
		ArrayUtil.recipes[0].setState(1);
		ArrayUtil.customers[0].setPhase(1);
		int trials = ArrayUtil.saves.ints[25];
		long money = ArrayUtil.saves.longs[0];
		key(BACK);
		key(DOWN);
		key(DOWN);
		assertEquals(3, key(OK));
		key(DOWN);
		key(DOWN);
		key(DOWN);
		// 商品开发 → sushi type → base dish → its detail → 寿司开发, whose cursor starts on 开始开发.
		int[] opened = { key(OK), key(OK), key(OK), key(OK) };
		assertEquals("[59, 37, 38, 39]", java.util.Arrays.toString(opened));
		assertEquals(3, key(OK));
		assertEquals(trials + 1, ArrayUtil.saves.ints[25]);
		assertTrue(ArrayUtil.saves.longs[0] < money);
	}
}
