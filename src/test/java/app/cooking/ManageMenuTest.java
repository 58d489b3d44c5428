package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import app.data.Mission;
import game.unit.Dish;
import harness.GameCase;

/** The main menu's 购入 and its 经营 submenu: the fish shop, the recommended menu, the contests and the ingredient enhancement. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageMenuTest extends GameCase {
	/** From the board: the main menu's row, confirmed. */
	private void openMain(int row) {
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		for (int i = 0; i < row; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
	}

	/** Waits until the menu screen of the mode is on top; true when it is. */
	private boolean shows(int mode) {
		return game.until(() -> scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode);
	}

	@Test
	public void recommendedMenuOffersTheDishes() {
		toBoard();
		openMain(2);
		assertTrue(shows(3));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(55));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(56));
	}

	@Test
	public void contestSelectionListsTheOpenContests() throws Exception {
		toBoard();
		ArrayUtil.venues[0].setState(1);
		openMain(2);
		assertTrue(shows(3));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(50));
		// the venue's four judging weights show as stars, and the page goes on to its 参加 button
		android.graphics.Bitmap shot = game.frames(10).shot(null);
		int text = 0;
		for (int x = 150; x < 190; x++) for (int y = 280; y < 294; y++) if (shot.getPixel(x, y) != shot.getPixel(150, 280)) text++;
		assertTrue(text > 10);
	}

	/** Lets the clock run from the last night of the month (0 January; a game starts in April, 3) into the next month. */
	private void endMonth(int month) {
		ArrayUtil.saves.ints[2] = month;
		ArrayUtil.saves.ints[3] = 3;
		ArrayUtil.saves.ints[4] = 86400 - 5000;
		assertTrue(game.until(() -> ArrayUtil.saves.ints[2] == month + 1));
	}

	@Test
	public void theFishShopOpensInTheThirdMonthAndItsSoySauceEnhancesAnIngredient() {
		toBoard();
		// June, the game's third month: the shop opens (event 263), 购入 comes into the main menu; July: its goods come in
		endMonth(4);
		assertTrue(game.until(() -> ArrayUtil.hasOption(1)));
		endMonth(5);
		Mission soySauce = ArrayUtil.missions[0];
		assertTrue(game.until(() -> soySauce.progress > 0));
		long money = ArrayUtil.saves.longs[0];
		// main menu: 建筑, 料理, 购入; the shop's first row, bought
		openMain(2);
		assertTrue(shows(42));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(game.until(() -> ArrayUtil.saves.longs[0] == money - soySauce.price));
		assertEquals(1, soySauce.rank);
		// back on the board, the first visit's pictures and salmon, now on sale (event 136)
		game.key(KeyEvent.KEYCODE_BACK).key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(7));
		confirmUntilTheBoard();
		// the menu's cursor stays on 购入: two rows down, 经营 → 食材强化 → salmon (after tuna) → 使用物品 → the soy sauce
		openMain(2);
		assertTrue(shows(3));
		game.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(43));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(44));
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(45));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(46));
		assertEquals(0, soySauce.rank);
		assertTrue(game.until(() -> ArrayUtil.customers[1].cookCounts[soySauce.id] == 1));
		// 料理更新: the regulars' 三文鱼军舰 uses salmon; its aroma rises
		Dish salmon = ArrayUtil.findDish(-3);
		int aroma = salmon.attributeLevels[2];
		for (int i = 0; i < 20 && ((CookingScreen) scenes().peek()).mode2 != 64; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(10);
		}
		CookingScreen update = (CookingScreen) scenes().peek();
		assertEquals(64, update.mode2);
		assertEquals(1, update.choices3.size);
		assertEquals(-3, ((Dish) ((Object[]) update.choices3.items[0])[0]).rank);
		assertEquals(aroma + 1, salmon.attributeLevels[2]);
		game.frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows(45));
	}

	@Test
	public void softKeyDescribesTheShopItem() {
		toBoard();
		stockSoySauce();
		openMain(2);
		game.key(KeyEvent.KEYCODE_MENU).frames(5);
		assertTrue(shows(72));
	}
}
