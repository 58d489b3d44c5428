package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import harness.GameCase;

/** What the game state opens over the board and the shop: the news page (11), the announcements of something new (31 to 34) and an event's pictures (7). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AnnouncementTest extends GameCase {
	private boolean shows(int mode) {
		return game.until(() -> scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode);
	}

	/**
	 * The screen of the mode comes up and draws its text, dark on the light box (the band of its
	 * text lines has some ink, and not all of it is dark); confirm closes it or turns its page.
	 */
	private CookingScreen readAndClose(int mode, String shot) throws IOException {
		assertTrue(shows(mode));
		CookingScreen screen = (CookingScreen) scenes().peek();
		Bitmap b = game.frames(30).shot(new File("target/shots/" + shot + ".png"));
		int ink = 0;
		int top = mode == 11 ? 145 : 220;
		for (int y = top; y < top + 45; y++) {
			for (int x = 45; x < 285; x++) {
				int c = b.getPixel(x, y);
				ink += Color.red(c) + Color.green(c) + Color.blue(c) < 450 ? 1 : 0;
			}
		}
		assertTrue(shot + ": " + ink, ink > 100 && ink < 45 * 240 / 2);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		return screen;
	}

	private void key(int keyCode, int times) {
		for (int i = 0; i < times; i++) {
			game.key(keyCode);
		}
	}

	@Test
	public void aHiredChefMakesTheNewsAndBringsANewCustomerClass() throws IOException {
		toBoard();
		// one chef on the staff, whom a kitchen brings
		ArrayUtil.staff.add(ArrayUtil.persons[6]);
		// main menu → 经营 → 厨师管理 → 雇用: 小张, hired
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		key(KeyEvent.KEYCODE_DPAD_DOWN, 2);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(3));
		key(KeyEvent.KEYCODE_DPAD_DOWN, 2);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(19));
		game.key(KeyEvent.KEYCODE_MENU).frames(5);
		assertTrue(shows(20));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(19));
		key(KeyEvent.KEYCODE_BACK, 3);
		// Back on the board: the news of the new chef, then 小王 comes as a guest.
		readAndClose(11, "news");
		assertSame(ArrayUtil.persons[2], readAndClose(31, "new-customer").chef);
		assertTrue(game.until(() -> scenes().peek() instanceof BoardScreen));
	}

	@Test
	public void theFishShopsGoodsAndItsFirstVisitAreAnnounced() throws IOException {
		toBoard();
		// the shop is open (from the fourth month on), and a restock has brought sushi rice and seats in
		ArrayUtil.saves.ints[7] |= 1;
		ArrayUtil.missions[2].progress = 3;
		ArrayUtil.missions[3].progress = 3;
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		key(KeyEvent.KEYCODE_DPAD_DOWN, 2);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		// the fish shop: sushi rice brings 散寿司, a seat is gained
		assertTrue(shows(42));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertSame(ArrayUtil.recipes[4], readAndClose(34, "new-dish").shop);
		assertTrue(shows(42));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertSame(ArrayUtil.buildings[13], readAndClose(32, "facility-gained").assetBank);
		assertEquals(1, ArrayUtil.buildings[13].count);
		assertTrue(shows(42));
		key(KeyEvent.KEYCODE_BACK, 2);
		// Back on the board: the first visit's pictures (two pages), and salmon can be sold.
		readAndClose(7, "event-pictures-1");
		readAndClose(7, "event-pictures-2");
		assertSame(ArrayUtil.customers[1], readAndClose(33, "new-ingredient").itemList);
		assertTrue(game.until(() -> scenes().peek() instanceof BoardScreen));
	}
}
