package app.cooking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.core.ArrayUtil;
import harness.GameCase;
import ralrarex.android.ui.Panel;

/** The main menu's 系统 submenu (CookingScreen mode 5): save, settings, help, high scores, back to the title. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemMenuTest extends GameCase {
	private static final int UP = KeyEvent.KEYCODE_DPAD_UP, DOWN = KeyEvent.KEYCODE_DPAD_DOWN, LEFT = KeyEvent.KEYCODE_DPAD_LEFT,
			RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT, OK = KeyEvent.KEYCODE_DPAD_CENTER, BACK = KeyEvent.KEYCODE_BACK;

	/** From the board: the main menu (right soft key), up to its last row 系统, confirm; then the given row of mode 5. */
	private void openSystemRow(int row) {
		if (game == null) {
			toBoard();
		}
		game.frames(10).key(BACK).frames(5).key(UP).key(OK).frames(5);
		assertEquals(5, top().mode2);
		for (int i = 0; i < row; i++) {
			game.key(DOWN);
		}
		game.key(OK).frames(5);
	}

	private CookingScreen top() {
		return (CookingScreen) scenes().peek();
	}

	/** Saves (保存游戏), closes the message, and goes back to the title (标题画面, confirmed). */
	private void saveAndGoToTheTitle() {
		openSystemRow(0);
		assertEquals(10, top().mode2);
		assertTrue(ArrayUtil.record.settings[6] != -1);
		game.key(OK).frames(5);
		assertEquals(5, top().mode2);
		game.key(UP).key(OK).frames(5).key(OK);
		assertTrue(game.until(() -> scenes().size() == 1 && scenes().peek() instanceof TitleForm));
		game.frames(5).key(OK).frames(5);
		assertEquals(16, top().mode2);
	}

	@Test
	public void aSavedGameIsContinuedFromTheTitle() {
		saveAndGoToTheTitle();
		long money = ArrayUtil.saves.longs[0];
		ArrayUtil.saves.longs[0] = 1;
		game.key(OK);
		assertTrue(game.until(() -> scenes().sceneAt(0) instanceof BoardScreen));
		assertEquals(money, ArrayUtil.saves.longs[0]);
	}

	@Test
	public void aContinuedGameHasTheMenusItWasSavedWith() {
		saveAndGoToTheTitle();
		String name = ((game.unit.Dish) ArrayUtil.menus[1].items[0]).name;
		ArrayUtil.menus[1].clear();
		game.key(OK);
		assertTrue(game.until(() -> scenes().sceneAt(0) instanceof BoardScreen));
		assertEquals(ArrayUtil.regulars.length, ArrayUtil.menus[1].size);
		assertEquals(name, ((game.unit.Dish) ArrayUtil.menus[1].items[0]).name);
	}

	@Test
	public void aContinuedGameHasTheFacilitiesAndStaffItWasSavedWith() {
		toBoard();
		ArrayUtil.map.place(13, 7, 6, true, 0);
		ArrayUtil.staff.add(ArrayUtil.persons[7]);
		saveAndGoToTheTitle();
		// a fresh process starts with an empty map and no one on it
		ArrayUtil.map.reset();
		ArrayUtil.staff.clear();
		game.key(OK);
		assertTrue(game.until(() -> scenes().sceneAt(0) instanceof BoardScreen));
		game.unit.Unit2 seat = ArrayUtil.map.tiles[6][7].getFacility();
		assertEquals(13, seat.type.id);
		assertSame(seat, seat.target.actor);
		assertSame(seat.target, ArrayUtil.unitLists[0].items[0]);
		assertSame(ArrayUtil.persons[7], ArrayUtil.staff.items[ArrayUtil.staff.size - 1]);
	}

	@Test
	public void deleteInTheSlotMenuEmptiesTheSlot() {
		saveAndGoToTheTitle();
		game.key(DOWN).key(DOWN).key(OK).frames(5).key(LEFT).key(OK).frames(10);
		assertTrue(scenes().peek() instanceof TitleForm);
		assertEquals(-1, ArrayUtil.record.settings[6]);
		assertEquals(-1, ArrayUtil.record.settings[8]);
	}

	@Test
	public void eachSettingRowChangesItsValue() {
		openSystemRow(1);
		assertEquals(8, top().mode2);
		int[] s = ArrayUtil.record.settings;
		int[] before = {ArrayUtil.saves.ints[10], ArrayUtil.saves.ints[11], s[3], s[4], s[17], s[16]};
		for (int row = 0; row < 6; row++) {
			game.key(RIGHT).key(DOWN);
		}
		// The speed row stays locked until the game is cleared; rotation "fixed" goes to "auto" (-1).
		assertArrayEquals(new int[] {1 - before[0], before[1], before[2] + 1, before[3] + 1, 1 - before[4], -1},
				new int[] {ArrayUtil.saves.ints[10], ArrayUtil.saves.ints[11], s[3], s[4], s[17], s[16]});
		game.key(BACK).frames(5);
		assertEquals(5, top().mode2);
	}

	@Test
	public void helpPagesTurnAndShowTheirText() {
		openSystemRow(2);
		assertEquals(9, top().mode2);
		game.key(RIGHT).frames(40);
		assertEquals(1, (int) ReflectionHelpers.getField(top(), "selectedIndex3"));
		assertTrue(((Panel) ReflectionHelpers.getField(top(), "panel")).isFinished());
		game.key(BACK).frames(5);
		assertEquals(5, top().mode2);
	}

	@Test
	public void highScoresShowTwoPages() {
		openSystemRow(3);
		assertTrue(scenes().peek() instanceof RankForm);
		game.key(RIGHT);
		assertEquals(1, (int) ReflectionHelpers.getField(scenes().peek(), "pageIndex"));
		game.key(RIGHT);
		assertEquals(0, (int) ReflectionHelpers.getField(scenes().peek(), "pageIndex"));
		game.key(BACK).frames(5);
		assertEquals(5, top().mode2);
	}
}
