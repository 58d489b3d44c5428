package app.cooking;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.GameCase;
import harness.GameDriver;

/** Holding the side bar's site button on the title for five seconds opens the save transfer. */
public class TitlePressTest extends GameCase {
	@Test
	public void fiveSecondPressOnTheTitleOpensTheSaveTransfer() {
		game = new GameDriver().seedPassedCheck().start();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().peek().getSceneId() == 1));
		game.frames(10);
		// The site button's touch area: 89x74 units from (-10, 291) at the side bar's scale 99.
		game.hold(34, 324, 5500);
		assertTrue(scenes().peek() instanceof SaveTransferForm);
	}
}
