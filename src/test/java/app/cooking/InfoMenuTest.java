package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import harness.GameCase;

/**
 * The main menu's 情报 submenu: ingredients, customer groups, the dish list, and the shop info with its two pages and the lists it opens;
 * an item used on a facility.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoMenuTest extends GameCase {
	/** From the board: the main menu, 情报 (fourth row), then the submenu's row. */
	private void openInfo(int row) {
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows(4));
		for (int i = 0; i < row; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
	}

	/** Builds a finished seat, a facility that the quality ranking lists, in the middle of the restaurant. */
	private void buildSeat() {
		for (int i = 0; i < ArrayUtil.buildings.length; i++) {
			if (ArrayUtil.buildings[i].hasFlag(512)) {
				ArrayUtil.buildings[i].groupIndex = i;
				ArrayUtil.map.place(i, ArrayUtil.map.width / 2, ArrayUtil.map.height / 2, false, 0).getFacility().turnsLeft = 0;
				return;
			}
		}
	}

	/** Waits until the menu screen of the mode is on top; true when it is. */
	private boolean shows(int mode) {
		return game.until(() -> scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode);
	}

	@Test
	public void ingredientListOpensAnIngredient() {
		toBoard();
		ArrayUtil.customers[0].setPhase(1);
		openInfo(1);
		assertTrue(shows(65));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(27));
	}

	@Test
	public void customerGroupsOpenAndClose() {
		toBoard();
		openInfo(0);
		assertTrue(shows(66));
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(4));
	}

	@Test
	public void dishListOpensFromInfo() {
		toBoard();
		openInfo(3);
		assertTrue(shows(57));
	}

	@Test
	public void shopInfoTurnsToItsSecondPage() throws java.io.IOException {
		toBoard();
		openInfo(2);
		assertTrue(shows(36));
		// a contest won (as the board's judging marks it) counts in 比赛优胜: its number (bottom right) changes
		android.graphics.Bitmap before = game.frames(2).shot(null);
		ArrayUtil.venues[0].setState(2);
		android.graphics.Bitmap after = game.frames(2).shot(null);
		int changed = 0;
		for (int x = 250; x < 300; x++) for (int y = 242; y < 262; y++) if (before.getPixel(x, y) != after.getPixel(x, y)) changed++;
		assertTrue(changed > 0);
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertTrue(shows(36));
	}

	@Test
	public void qualityRankingTakesTheBoardToTheFacility() {
		toBoard();
		buildSeat();
		openInfo(2);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(70));
		assertEquals(1, ((CookingScreen) scenes().peek()).choices3.size);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertEquals(null, game.dialog());
		assertEquals(1, scenes().size());
		assertSame(ArrayUtil.mapView, scenes().peek());
	}

	@Test
	public void upkeepDetailsListTheFacilities() throws java.io.IOException {
		toBoard();
		buildSeat();
		openInfo(2);
		game.key(KeyEvent.KEYCODE_DPAD_UP).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(67));
		assertTrue(((CookingScreen) scenes().peek()).choices3.size > 0);
		// The list is shorter than its seven rows: DOWN leaves it (and its 合计 row) where it was.
		android.graphics.Bitmap before = game.frames(2).shot(null);
		assertTrue(before.sameAs(game.key(KeyEvent.KEYCODE_DPAD_DOWN).frames(2).shot(null)));
	}

	@Test
	public void anItemEnhancesAFacility() throws java.io.IOException {
		toBoard();
		game.frames(10);
		app.data.Mission item = ArrayUtil.missions[0];
		item.setPhase(1);
		item.rank = 1;
		int[] cell = ArrayUtil.map.toGrid(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
		ArrayUtil.map.place(13, cell[0], cell[1], true, 0);
		// The seat's dialog, 使用物品, the item.
		game.frames(5).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(22));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(47));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(48));
		// The facility is drawn at once, with its levels from before the item (in the box's middle).
		android.graphics.Bitmap shot = game.frames(2).shot(null);
		assertNotEquals(shot.getPixel(60, 135), shot.getPixel(160, 135));
		assertEquals(0, item.rank);
		assertEquals(1, ArrayUtil.buildings[13].stock[item.id]);
	}
}
