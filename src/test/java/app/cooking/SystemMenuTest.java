package app.cooking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.core.ArrayUtil;
import app.data.Mission;
import game.unit.Unit2;
import harness.GameCase;
import harness.GameDriver;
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

	/** The plates on the belts; the game thread changes the lists meanwhile, so each is read once. */
	private static int platesOnTheBelts() {
		int n = 0;
		ralrarex.android.util.ObjectList list = ArrayUtil.map.slots[3];
		Object[] belts = list.items;
		for (int i = 0; i < Math.min(list.size, belts.length); i++) {
			Unit2 belt = (Unit2) belts[i];
			if (belt != null && belt.queue != null) n += belt.queue.children.size;
		}
		return n;
	}

	@Test
	public void aRestaurantSavedWithPlatesOnItsBeltIsContinuedAfterANewStartAndItsDayGoesOn() {
		toBoard();
		buildRestaurant();
		assertTrue(within(2, () -> platesOnTheBelts() > 0));
		// A kitchen keeps its plates over the night, where the close takes the day's dishes off
		// the registry of the plates' dishes: the plates it sets on the belt the next day hold
		// dishes that are not on it (seen in play on the second or third day), as here.
		ArrayUtil.dishes.clear();
		// what a game gains (set here, where months of play bring it): the soy sauce bought and held,
		// the spring contest open with a placing, 散寿司 come up, a seat bought
		ArrayUtil.missions[0].setPhase(1);
		ArrayUtil.missions[0].rank = 1;
		ArrayUtil.venues[0].setState(1);
		ArrayUtil.venues[0].bestRank = 2;
		ArrayUtil.recipes[4].state = 1;
		ArrayUtil.buildings[13].count = 2;
		openSystemRow(0);
		assertEquals(10, top().mode2);
		// a new start of the app: the boot loads the tables again; the title's slot 1, 继续游戏
		game.stop();
		ArrayUtil.clearSession();
		game = new GameDriver().start();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0).getSceneId() == 1));
		assertEquals(0, ArrayUtil.missions[0].rank);
		game.frames(10).key(OK).frames(5).key(OK);
		assertTrue(game.until(() -> scenes().sceneAt(0) instanceof BoardScreen));
		assertTrue(platesOnTheBelts() > 0);
		assertEquals(1, ArrayUtil.missions[0].rank);
		assertEquals(2, ArrayUtil.venues[0].bestRank);
		assertEquals(1, ArrayUtil.recipes[4].state);
		assertEquals(2, ArrayUtil.buildings[13].count);
		// the ring's inside stays as the belts laid it
		assertEquals(11, ArrayUtil.map.tiles[11][5].getKind());
		// the day goes on: guests eat and pay
		long money = ArrayUtil.saves.longs[0];
		assertTrue(within(4, () -> ArrayUtil.saves.longs[0] > money));
	}

	@Test
	public void startingOverFromTheTitleBeginsWithNoItemOrExperienceOfTheLastGame() {
		toBoard();
		// a chef's experience, which cooking brings
		ArrayUtil.persons[0].exp = 40;
		// the fish shop open and its soy sauce come in (months of play bring them); main menu → 购入, the first row bought
		Mission soySauce = stockSoySauce();
		game.frames(10).key(BACK).frames(5).key(DOWN).key(DOWN).key(OK).frames(5).key(OK);
		assertTrue(game.until(() -> soySauce.rank == 1));
		// back on the board through the first visit's events
		game.key(BACK).key(BACK);
		confirmUntilTheBoard();
		// the main menu keeps its cursor on 购入: up to its first row again
		game.key(BACK).frames(5).key(UP).key(UP).key(BACK).frames(5);
		saveAndGoToTheTitle();
		// 从头开始, 覆盖这个存档吗 → 确认
		game.key(DOWN).key(OK).frames(5).key(LEFT).key(OK);
		assertTrue(game.until(() -> scenes().sceneAt(0) instanceof BoardScreen));
		// as in a first new game: none held, sold or in stock, and the item new in the shop again
		assertTrue(game.until(() -> soySauce.justActivated));
		assertArrayEquals(new int[] {0, 0, 0, 1}, new int[] {soySauce.rank, soySauce.ticks, soySauce.progress, soySauce.phase});
		assertEquals(0, ArrayUtil.persons[0].exp);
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
