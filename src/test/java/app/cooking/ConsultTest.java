package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import harness.GameCase;

/** The main menu's 咨询: the proposal book and the plans it starts. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConsultTest extends GameCase {
	/** Waits until the menu screen of the mode is on top; true when it is. */
	private boolean shows(int mode) {
		return game.until(() -> scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode);
	}

	/** From the board to the proposal book's 人事 tab, and confirm on its leaflet plan: the question. */
	private void askForTheLeaflets() {
		toBoard();
		// Consulting is open with a free slot, and the leaflet plan (人事) is on offer.
		ArrayUtil.saves.ints[7] |= 64;
		ArrayUtil.saves.ints[72] = 1;
		ArrayUtil.events[0].setPhase(1);
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shows(6));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(62));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(1));
	}

	@Test
	public void proposalBookStartsAPlan() {
		askForTheLeaflets();
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> ArrayUtil.events[0].phase == 2));
	}

	@Test
	public void cancelledPlanDoesNotStart() {
		askForTheLeaflets();
		game.key(KeyEvent.KEYCODE_DPAD_RIGHT).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(62));
		assertEquals(1, ArrayUtil.events[0].phase);
	}
}
