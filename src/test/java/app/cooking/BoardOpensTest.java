package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import harness.GameCase;

/** Screens that the board's clock opens. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardOpensTest extends GameCase {
	private boolean topIs(int mode) {
		return scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode;
	}

	@Test
	public void seasonalEvaluationOpensAtTenPastNoonInFebruary() throws Exception {
		toBoard();
		// February, a minute before 12:10.
		ArrayUtil.saves.ints[2] = 1;
		ArrayUtil.saves.ints[4] = 12 * 60 * 60 + 9 * 60;
		assertTrue(game.until(() -> topIs(58)));
		// the score page draws its four cards: the last (bottom right) is not plain background
		android.graphics.Bitmap shot = game.frames(30).shot(null);
		int differing = 0;
		for (int x = 180; x < 300; x += 2) for (int y = 175; y < 250; y += 2) if (shot.getPixel(x, y) != shot.getPixel(180, 175)) differing++;
		assertTrue(differing > 100);
		// Confirm turns the pages (score, overall evaluation, details) and then closes it.
		for (int i = 0; i < 6 && topIs(58); i++) {
			game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(20);
		}
		assertTrue(scenes().peek() instanceof BoardScreen);
	}

	@Test
	public void anEvaluationAboveTheBestRankGivesTheSubPrizeOfEachRankAndTheFirstStar() throws Exception {
		toBoard();
		buildDevelopmentKitchen();
		// the chef's months of serving (120 points of the evaluation): the total passes 200, rank 2
		((app.data.Person) ArrayUtil.staff.items[0]).counts[3] = 60;
		ArrayUtil.saves.ints[2] = 1;
		ArrayUtil.saves.ints[4] = 12 * 60 * 60 + 9 * 60;
		assertTrue(game.until(() -> topIs(58)));
		for (int i = 0; i < 6 && topIs(58); i++) {
			game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(20);
		}
		assertEquals(2, ArrayUtil.bestRank);
		// ranking.txt's 人气 row: rank 1 gives a soy sauce, rank 2 a vinegared rice; rank 2 is one star
		assertEquals(1, ArrayUtil.missions[0].rank);
		assertEquals(1, ArrayUtil.missions[2].rank);
		assertEquals(1, ArrayUtil.saves.ints[43]);
	}
}
