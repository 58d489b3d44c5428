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

	/** The shop is open, and a month's restock has brought the soy sauce in. */
	private Mission stockSoySauce() {
		ArrayUtil.saves.ints[7] |= 1;
		Mission item = ArrayUtil.missions[0];
		item.setPhase(1);
		item.progress = 3;
		return item;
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

	@Test
	public void fishShopSellsForMoney() {
		toBoard();
		Mission item = stockSoySauce();
		long money = ArrayUtil.saves.longs[0];
		int price = item.price;
		openMain(2);
		assertTrue(shows(42));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(game.until(() -> ArrayUtil.saves.longs[0] == money - price));
		assertEquals(2, item.progress);
		assertEquals(1, item.rank);
	}

	@Test
	public void softKeyDescribesTheShopItem() {
		toBoard();
		stockSoySauce();
		openMain(2);
		game.key(KeyEvent.KEYCODE_MENU).frames(5);
		assertTrue(shows(72));
	}

	@Test
	public void anItemEnhancesAnIngredient() {
		toBoard();
		ArrayUtil.customers[0].setPhase(1);
		Mission item = ArrayUtil.missions[0];
		item.rank = 1;
		openMain(2);
		assertTrue(shows(3));
		// 食材强化, the submenu's last row; then the ingredient, 使用物品, the item.
		game.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(43));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(44));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(45));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(46));
		assertEquals(0, item.rank);
		assertTrue(game.until(() -> ArrayUtil.customers[0].cookCounts[item.id] == 1));
		// 料理更新: the regulars' tuna dish uses the ingredient; its taste rises.
		Dish tuna = ArrayUtil.findDish(-1);
		int taste = tuna.positiveCount;
		for (int i = 0; i < 20 && ((CookingScreen) scenes().peek()).mode2 != 64; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(10);
		}
		CookingScreen update = (CookingScreen) scenes().peek();
		assertEquals(64, update.mode2);
		assertEquals(1, update.choices3.size);
		assertEquals(-1, ((Dish) ((Object[]) update.choices3.items[0])[0]).rank);
		assertEquals(taste + 1, tuna.positiveCount);
		game.frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows(45));
	}
}
