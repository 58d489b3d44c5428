package app.cooking;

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
}
