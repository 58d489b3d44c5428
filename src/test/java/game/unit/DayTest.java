package game.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import harness.GameCase;

/** The passive day on the board: the clock, the day's roll-over, the upkeep. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayTest extends GameCase {
	@Test
	public void theClockRunsThroughTheOpenHoursIntoTheNextDayAndTheUpkeepIsCharged() {
		toBoard();
		ArrayUtil.map.place(17, 7, 6, true, 0);
		long money = ArrayUtil.saves.longs[0];
		int[] clock = ArrayUtil.saves.ints;
		assertTrue(game.until(() -> clock[26] == 1 && clock[4] > 12 * 60 * 60));
		assertTrue(game.until(() -> clock[3] == 1));
		// still April, the month a new game starts in
		assertEquals(3, clock[2]);
		// the kitchen's upkeep, at 7:00 on the first day of the month
		assertEquals(money - ArrayUtil.buildings[17].upkeep, ArrayUtil.saves.longs[0]);
	}

	@Test
	public void aPasserByThatDoesNotTurnInLeavesTheMapAtTheEndOfItsWalk() {
		toBoard();
		assertTrue(game.until(() -> ArrayUtil.unitLists[1].size > 0));
		BattleUnit passerBy = (BattleUnit) ArrayUtil.unitLists[1].items[0];
		assertTrue(game.until(() -> ArrayUtil.units.indexOf(passerBy) == -1));
	}

	@Test
	public void theShopClosesAtTheEndOfTheOpenHoursAndOpensAgainTheNextDay() {
		toBoard();
		// a kitchen brings its chef, who works in the open hours
		ArrayUtil.map.place(17, 7, 6, true, 0);
		BattleUnit chef = (BattleUnit) ArrayUtil.unitLists[0].items[0];
		int[] clock = ArrayUtil.saves.ints;
		assertTrue(game.until(() -> clock[26] == 1));
		// the open phase ends at step 70 of the day's 72 (23:20), then the night, then 11 the next day
		assertTrue(game.until(() -> clock[26] == 2));
		assertTrue(ArrayUtil.getTime() >= 70);
		// the night comes once the staff rest at their stations (state 1)
		assertTrue(game.until(() -> clock[26] == 3));
		assertEquals(1, chef.actionKind);
		assertTrue(game.until(() -> clock[26] == 1));
		assertEquals(1, clock[3]);
		assertTrue(11 <= ArrayUtil.getTime() && ArrayUtil.getTime() < 14);
	}
}
