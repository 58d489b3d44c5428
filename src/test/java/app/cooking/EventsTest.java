package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import app.data.Person;
import harness.GameCase;

/** What the board's clock and the plans start: the final score, the proposal book's plan (or declined) and its event, a chef's training, the low-funds grant. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EventsTest extends GameCase {
	/** Waits until the menu screen of the mode is on top; true when it does. */
	private boolean shows(int mode) {
		return game.until(() -> scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode);
	}

	/** Boots to the board; in May, the game's second month, consulting opens (event 64) and the plan is on offer. */
	private void toConsultingWithPlan(int plan) {
		toBoard();
		ArrayUtil.saves.ints[2] = 4;
		assertTrue(game.until(() -> ArrayUtil.hasFlag(64)));
		ArrayUtil.events[plan].setPhase(1);
	}

	/** Main menu → 咨询 (below 购入 once the fish shop is open) → the proposal book (62) → confirm on its first plan. */
	private void openPlanOfTheProposalBook() {
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN);
		if ((ArrayUtil.saves.ints[7] & 1) != 0) game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows(6));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(62));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
	}

	@Test
	public void theLastNightOfTheFifteenthYearTalliesTheFinalScore() throws Exception {
		toBoard();
		// the last week of March of year 15, late at night
		ArrayUtil.saves.ints[1] = 15;
		ArrayUtil.saves.ints[2] = 2;
		ArrayUtil.saves.ints[3] = 3;
		ArrayUtil.saves.ints[4] = 86400 - 5000;
		// the guests of the fifteen years
		ArrayUtil.saves.longs[3] = 1000;
		assertTrue(shows(13));
		// 小计 adds the five figures above it (to 食材); 合计 adds 小计 and the four below it (to 来客)
		java.lang.reflect.Field field = CookingScreen.class.getDeclaredField("amountsA");
		field.setAccessible(true);
		long[] amounts = (long[]) field.get(scenes().peek());
		assertEquals(amounts[0] + amounts[1] + amounts[2] + amounts[3] + amounts[4], amounts[5]);
		assertTrue(amounts[4] > 0 && amounts[9] > 0);
		assertEquals(amounts[5] + amounts[6] + amounts[7] + amounts[8] + amounts[9], amounts[10]);
		// page A counts up, confirm turns to page B (best quality and taste), confirm ends it
		game.frames(30).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(30).shot(new File("target/shots/final-score.png"));
		for (int i = 0; i < 30 && scenes().peek() instanceof CookingScreen; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		}
		assertTrue(game.until(() -> scenes().peek() instanceof BoardScreen));
		assertEquals(amounts[10], ArrayUtil.getBestScore());
	}

	@Test
	public void aPlanFromTheProposalBookRunsItsTimeByTheClockAndRunsItsEventWhenItEnds() throws IOException {
		toBoard();
		// the last day of June: consulting opens; the board tried the plans at the start, before it
		// opened, and after July's turn the leaflet plan (人事) is in the proposal book
		ArrayUtil.saves.ints[2] = 5;
		ArrayUtil.saves.ints[3] = 3;
		assertTrue(game.until(() -> ArrayUtil.hasFlag(64)));
		assertEquals(0, ArrayUtil.events[0].phase);
		assertTrue(within(2, () -> ArrayUtil.events[0].phase == 1));
		// started in the open hours
		assertTrue(within(2, () -> ArrayUtil.saves.ints[26] == 1));
		openPlanOfTheProposalBook();
		assertTrue(shows(1));
		long funds = ArrayUtil.saves.longs[0];
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> ArrayUtil.events[0].phase == 2));
		assertEquals("its price", funds - ArrayUtil.events[0].cost, ArrayUtil.saves.longs[0]);
		game.key(KeyEvent.KEYCODE_BACK).key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.until(() -> scenes().peek() instanceof BoardScreen));
		// the clock runs it to its end; then its event (开店: +1000) runs
		long money = ArrayUtil.saves.longs[0];
		int day = ArrayUtil.getDay();
		assertTrue(within(4, () -> ArrayUtil.events[0].phase == 5));
		// its message names the plan in green: 『<co=008000>…</co>』完成
		Bitmap shot = game.frames(2).shot(new File("target/shots/plan-done.png"));
		boolean green = false;
		for (int y = 0; y < shot.getHeight(); y++) for (int x = 0; x < shot.getWidth(); x++) {
			int c = shot.getPixel(x, y);
			green |= Color.green(c) > Color.red(c) + 30 && Color.green(c) > Color.blue(c) + 30;
		}
		assertTrue(green);
		assertTrue(game.until(() -> ArrayUtil.saves.longs[0] >= money + 1000));
		// and the days go on
		int end = ArrayUtil.getDay();
		assertTrue(end >= day + 2);
		assertTrue(within(2, () -> ArrayUtil.getDay() > end));
	}

	@Test
	public void aPlanDeclinedAtItsQuestionDoesNotStart() {
		toConsultingWithPlan(0);
		openPlanOfTheProposalBook();
		assertTrue(shows(1));
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(62));
		assertEquals(1, ArrayUtil.events[0].phase);
	}

	@Test
	public void aChefBackFromTrainingShowsTheLevelUpAndGainsItsStats() throws IOException {
		// the tasting plan runs with a chosen chef (host type 1), who goes training
		toConsultingWithPlan(1);
		ArrayUtil.saves.ints[45] = 999;
		Person chef = ArrayUtil.persons[1];
		ArrayUtil.staff.clear();
		ArrayUtil.staff.add(chef);
		openPlanOfTheProposalBook();
		assertTrue(shows(52));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> ArrayUtil.events[1].phase == 2));
		assertEquals(2, chef.state);
		assertEquals("the coins quoted", 999 - chef.getThreshold(), ArrayUtil.saves.ints[45]);
		int step = chef.step;
		int cooking = chef.counts[1];
		game.key(KeyEvent.KEYCODE_BACK).key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.until(() -> scenes().peek() instanceof BoardScreen));
		ArrayUtil.events[1].progress = ArrayUtil.events[1].duration - 1;
		assertTrue(shows(53));
		assertEquals(step + 1, chef.step);
		game.frames(120).shot(new File("target/shots/level-up.png"));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> scenes().peek() instanceof BoardScreen));
		assertEquals(1, chef.state);
		assertTrue(chef.counts[1] > cooking);
	}

	@Test
	public void lowFundsBringTheTemporaryIncomeOnce() {
		toBoard();
		// a new game's low funds have brought it on the way to the board already
		ArrayUtil.flags[105] = 0;
		ArrayUtil.saves.longs[0] = 1000;
		assertTrue(game.until(() -> ArrayUtil.hasFlag(105)));
		assertTrue(ArrayUtil.saves.longs[0] > 90000);
	}
}
