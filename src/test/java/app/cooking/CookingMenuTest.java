package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.core.ArrayUtil;
import app.data.Person;
import game.unit.Dish;
import harness.GameCase;

/**
 * The main menu (the board's right soft key) and the dish and chef screens that it opens. Native
 * graphics: the legacy canvas keeps a text of every bitmap drawn, which these longer runs overflow.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CookingMenuTest extends GameCase {
	private static final int OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK, SOFT = KeyEvent.KEYCODE_MENU,
			DOWN = KeyEvent.KEYCODE_DPAD_DOWN, RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;

	private void keys(int... codes) {
		for (int code : codes) {
			game.key(code).frames(10);
		}
	}

	private int mode() {
		return scenes().peek() instanceof CookingScreen ? ((CookingScreen) scenes().peek()).mode2 : -1;
	}

	/** A creative dish alone on the shop's menu, as the development leaves one (a new game keeps the last game's menus). */
	private Dish seedDish() {
		ArrayUtil.menus[0].clear();
		ArrayUtil.regulars[0].startCooking(false);
		Dish dish = (Dish) ArrayUtil.menus[1].items[0];
		ArrayUtil.menus[1].removeAt(0);
		ArrayUtil.menus[0].add(dish);
		dish.rank = 1;
		return dish;
	}

	@Test
	public void theMainMenuOpensItsSubmenusAndTheirEntries() throws Exception {
		toBoard();
		keys(BACK);
		assertEquals(2, mode());
		// on 料理 the sales ranking shows beside the menu, which stays drawn (its last row here)
		int menuRow = game.shot(null).getPixel(200, 195);
		keys(DOWN);
		assertEquals(menuRow, game.shot(null).getPixel(200, 195));
		keys(OK);
		assertEquals(57, mode());
		// The left soft key turns the list's tab.
		keys(SOFT);
		assertEquals(1, ((CookingScreen) scenes().peek()).completedFlag);
		keys(BACK, DOWN, OK);
		assertEquals(3, mode());
		keys(OK);
		assertEquals(55, mode());
		keys(BACK, BACK, DOWN, OK);
		assertEquals(4, mode());
		int[] opened = new int[3];
		for (int i = 0; i < 3; i++) {
			keys(OK);
			opened[i] = mode();
			keys(BACK, DOWN);
		}
		assertEquals("[66, 65, 36]", java.util.Arrays.toString(opened));
		keys(BACK, BACK);
		assertEquals(1, scenes().size());
	}

	@Test
	public void theConsultSubmenuShowsWithItsOptionAndOpensTheProposals() {
		toBoard();
		ArrayUtil.saves.ints[7] |= 64;
		keys(BACK, DOWN, DOWN, OK);
		assertEquals(6, mode());
		keys(OK);
		assertEquals(62, mode());
	}

	@Test
	public void aDishIsDeletedThroughItsActionMenu() {
		toBoard();
		Dish dish = seedDish();
		keys(BACK, DOWN, OK, OK);
		assertEquals(24, mode());
		keys(SOFT);
		assertEquals(69, mode());
		keys(DOWN, OK, OK);
		assertTrue(game.until(() -> ArrayUtil.menus[0].indexOf(dish) == -1));
	}

	@Test
	public void aRegularDishShowsItsDescriptionAndAnItemUsedOnItRaisesIt() {
		toBoard();
		// the list's first dish in a new game: the regulars' 金枪鱼握, with its negative rank
		Dish dish = (Dish) ArrayUtil.menus[1].items[0];
		ArrayUtil.missions[0].rank = 1;
		int before = dish.getMainItem().scores[0];
		keys(BACK, DOWN, OK, OK);
		assertEquals(24, mode());
		// each regular dish in turn (right steps through the list and comes round), then its description
		keys(RIGHT, RIGHT, RIGHT);
		assertEquals(24, mode());
		keys(SOFT);
		assertEquals(72, mode());
		assertEquals("[金枪鱼握, 店里的招牌。]", java.util.Arrays.toString((String[]) ReflectionHelpers.getField(scenes().peek(), "fields")));
		keys(BACK, OK);
		assertEquals(45, mode());
		keys(OK);
		assertEquals(46, mode());
		for (int i = 0; i < 20 && mode() != 45; i++) {
			keys(OK);
		}
		assertEquals(before + 10, dish.getMainItem().scores[0]);
		keys(BACK);
		assertEquals(24, mode());
		keys(BACK);
		assertEquals(57, mode());
		assertEquals(0, ArrayUtil.missions[0].rank);
	}

	@Test
	public void aChefIsDismissedFromTheChefManagement() {
		toBoard();
		Person chef = ArrayUtil.persons[1];
		ArrayUtil.staff.clear();
		ArrayUtil.staff.add(chef);
		keys(BACK, DOWN, DOWN, OK, DOWN, DOWN, OK);
		assertEquals(19, mode());
		keys(OK);
		assertEquals(63, mode());
		keys(SOFT, KeyEvent.KEYCODE_DPAD_LEFT, OK);
		assertTrue(game.until(() -> ArrayUtil.staff.indexOf(chef) == -1));
	}
}
