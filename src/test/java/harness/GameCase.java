package harness;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.cooking.BoardScreen;
import app.core.ArrayUtil;
import app.data.Mission;
import ralrarex.android.scene.SceneManager;

/** A test that runs the game: its class gets a JVM of its own (the game's state is static), and the game stops after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	protected GameDriver game;

	@After
	public void stopGame() {
		game.stop();
		// a quit leaves the scenes unclosed (the process ends with them): the people on the map
		// must not walk into the next test's new game
		ArrayUtil.clearSession();
	}

	/** Boots a save made as after a passed check, through the title's new game, to the board. */
	protected void toBoard() {
		game = new GameDriver().seedPassedCheck().start();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0).getSceneId() == 1));
		game.frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0) instanceof BoardScreen));
	}

	/** Main menu → 建筑 (the one-time placement help marked as seen) → the belt page (室内) and its first site: belts over the area that the presses right span from there, then back to the board. */
	protected void layBeltRing(int rightPresses) {
		ArrayUtil.saves.ints[7] |= 0x100;
		buildMenu(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		for (int i = 0; i < rightPresses; i++) game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5).key(KeyEvent.KEYCODE_BACK).frames(5);
	}

	/** Presses the arrow keys until the board's cursor stands well inside the cell (col, row), as a player steers it there, and confirms. */
	protected void confirmAt(int col, int row) {
		for (int i = 0; i < 400; i++) {
			int dx = (col - row) * 30 + 60 - ArrayUtil.saves.ints[5];
			int dy = (col + row) * 15 + 15 - ArrayUtil.saves.ints[6];
			if (Math.abs(dx) > 9) game.key(dx > 0 ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT);
			else if (Math.abs(dy) > 4) game.key(dy > 0 ? KeyEvent.KEYCODE_DPAD_DOWN : KeyEvent.KEYCODE_DPAD_UP);
			else break;
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
	}

	/** Main menu, its first entry 建筑, then the menu's cells by key (left on the left column and right on the right column turn the page), then confirm. */
	protected void buildMenu(int... moves) {
		game.key(KeyEvent.KEYCODE_BACK).frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(10);
		for (int key : moves) game.key(key);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
	}

	/**
	 * From the board of a new game, a restaurant as a player builds it through 建筑: the entrance
	 * (环境, turned once) on the door cells of the street-side wall at 1, 11..12; a 3 by 3 belt
	 * ring at 4..6, 10..12 (室内); a seat at 8, 11; a kitchen at 5, 13 that faces the ring.
	 */
	protected void buildRestaurant() {
		buildMenu(KeyEvent.KEYCODE_DPAD_DOWN);
		// the placement help, the first time; then the entrance turned to the wall's facing
		game.frames(40).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		game.key(KeyEvent.KEYCODE_MENU).frames(5);
		confirmAt(1, 12);
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		buildMenu(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		confirmAt(4, 10);
		confirmAt(6, 12);
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		buildMenu(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN);
		confirmAt(8, 11);
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		buildMenu(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
		confirmAt(5, 13);
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
	}

	/** From the board of a new game, 建筑 → 设施 (the placement help first): the development kitchen at 9, 7, which brings the first chef. */
	protected void buildDevelopmentKitchen() {
		buildMenu(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		game.frames(40).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		confirmAt(9, 7);
		game.key(KeyEvent.KEYCODE_BACK).frames(10);
	}

	/** Waits for the condition for up to the given minutes of play; true when it holds. */
	protected boolean within(int minutes, java.util.function.BooleanSupplier condition) {
		for (int i = 0; i < minutes; i++) {
			if (game.until(condition)) return true;
		}
		return false;
	}

	/** The shop is open, and a month's restock has brought the soy sauce in. */
	protected static Mission stockSoySauce() {
		ArrayUtil.saves.ints[7] |= 1;
		Mission item = ArrayUtil.missions[0];
		item.setPhase(1);
		item.progress = 3;
		return item;
	}

	/** Confirms the messages that a closed menu leaves until the board is on top again. */
	protected void confirmUntilTheBoard() {
		for (int i = 0; i < 20 && !(scenes().peek() instanceof BoardScreen); i++) {
			game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(10);
		}
	}

	protected SceneManager scenes() {
		return game.main.getSceneManager();
	}
}
