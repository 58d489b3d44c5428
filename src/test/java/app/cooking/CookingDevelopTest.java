package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import game.unit.Dish;
import harness.GameCase;

/** Sushi development from the management submenu (经营 → 商品开发). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CookingDevelopTest extends GameCase {
	private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, UP = KeyEvent.KEYCODE_DPAD_UP,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, SOFT = KeyEvent.KEYCODE_MENU;

	private int mode() {
		return scenes().peek() instanceof CookingScreen ? ((CookingScreen) scenes().peek()).mode2 : -1;
	}

	private int key(int code) {
		game.key(code).frames(10);
		return mode();
	}

	/** From a new game, 建筑 → 设施: the development kitchen, which brings the first chef. */
	private void toBoardWithDevelopmentKitchen() {
		toBoard();
		buildDevelopmentKitchen();
		assertEquals(1, ArrayUtil.staff.size);
	}

	@Test
	public void aDevelopmentStartsFromTheManagementSubmenu() {
		toBoardWithDevelopmentKitchen();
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

	/** A development run from the board on to 创作寿司完成 (29); returns its trial dish. */
	private Dish toNewDish() {
		toBoardWithDevelopmentKitchen();
		for (int code : new int[] { BACK, DOWN, DOWN, OK, DOWN, DOWN, DOWN, OK, OK, OK, OK, OK, BACK, BACK }) {
			key(code);
		}
		// The chef develops at the kitchen; the board opens the search (60), the toppings (61, up to
		// 继续开发, then yes) and the tasting (23), which hands the trial dish to 创作寿司完成 (29).
		for (int i = 0; i < 150 && mode() != 29; i++) {
			game.frames(20);
			// a slot's picker (40), where an OK landed on the slot instead of on 继续开发, is left
			if (mode() == 40) {
				key(BACK);
			}
			if (mode() == 61) {
				key(UP);
			}
			if (mode() != -1 && mode() != 29) {
				key(OK);
			}
		}
		assertEquals(29, mode());
		return ((CookingScreen) scenes().peek()).dish;
	}

	@Test
	public void aDevelopmentRunsOnToItsNewDishWhichTakesANewName() throws Exception {
		Dish dish = toNewDish();
		assertEquals("试作品 " + ArrayUtil.saves.ints[25] + "号 ", dish.name);
		game.shot(new File("target/shots/develop-done.png"));
		key(OK);
		assertTrue(ArrayUtil.menus[0].indexOf(dish) != -1);
		assertNull(ArrayUtil.development);
		// 了解, then the main menu (left on 经营) up to 料理 → 料理一览 → the new dish → its actions → 改名
		for (int code : new int[] { OK, BACK, UP, OK, OK, SOFT, OK }) {
			key(code);
		}
		for (String name : new String[] { "鯛/", "鯛" }) {
			game.type(name).answer(android.content.DialogInterface.BUTTON_POSITIVE);
			// The name with the forbidden '/' is refused with a message; the prompt comes back.
			if (name.indexOf('/') >= 0) {
				game.answer(android.content.DialogInterface.BUTTON_POSITIVE);
			}
		}
		assertTrue(game.until(() -> dish.name.startsWith("鯛")));
		assertEquals("鯛\b", dish.name);
		// at the close the chef goes back to the development kitchen, and the night comes
		key(BACK);
		key(BACK);
		key(BACK);
		assertTrue(game.until(() -> ArrayUtil.saves.ints[26] == 3));
	}

	@Test
	public void aFullBagTradesADishForTheNewOne() throws Exception {
		Dish dish = toNewDish();
		while (ArrayUtil.menus[0].size < 30) {
			ArrayUtil.menus[0].add(new Dish(dish));
		}
		// 保留 with 30 dishes opens 料理删除 (30); the dish under the cursor goes, once confirmed.
		assertEquals(30, key(OK));
		key(RIGHT);
		Object old = ArrayUtil.menus[0].items[1];
		key(OK);
		key(OK);
		assertEquals(-1, ArrayUtil.menus[0].indexOf(old));
		assertTrue(ArrayUtil.menus[0].indexOf(dish) != -1);
		assertEquals(30, ArrayUtil.menus[0].size);
	}

	@Test
	public void aRolledSushiSearchTakesHeldCoinsFasterAndItsMainSlotListsTheMainToppings() {
		toBoardWithDevelopmentKitchen();
		// the coins of months of play
		ArrayUtil.saves.ints[45] = 999;
		// 经营 → 商品开发 → 卷寿司 (right of 握寿司) → base dish → its detail → 开始开发
		for (int code : new int[] { BACK, DOWN, DOWN, OK, DOWN, DOWN, DOWN, OK, RIGHT, OK, OK, OK, OK, BACK, BACK }) {
			key(code);
		}
		for (int i = 0; i < 150 && mode() != 60; i++) {
			game.frames(20);
		}
		assertEquals(60, mode());
		CookingScreen search = (CookingScreen) scenes().peek();
		int coins = search.pageCount;
		// held for 80 frames, the step grows after 10 and after 60
		game.holdKey(RIGHT, true).frames(78).holdKey(RIGHT, false);
		assertTrue(search.pageCount - coins >= 40);
		for (int i = 0; i < 150 && mode() != 61; i++) {
			game.frames(20);
			if (mode() != -1 && mode() != 61) {
				key(OK);
			}
		}
		// 追加食材: the first slot is the roll's second main topping; tuna is one
		assertEquals(40, key(OK));
		assertTrue(ArrayUtil.indexOf(((CookingScreen) scenes().peek()).choices2, 0) != -1);
	}
}
