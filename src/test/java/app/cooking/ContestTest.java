package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import app.data.Venue;

/** A contest of a new game is entered through 经营 → 比赛, comes due and is judged on the board, to its prize. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContestTest extends harness.GameCase {
	private BoardScreen board() {
		return (BoardScreen) scenes().sceneAt(0);
	}

	private boolean shows(int mode) {
		return game.until(() -> scenes().peek() instanceof CookingScreen && ((CookingScreen) scenes().peek()).mode2 == mode);
	}

	@Test
	public void aContestEnteredWithADishComesDueTheNextMonthAndIsJudgedOnTheBoard() throws IOException {
		toBoard();
		buildRestaurant();
		// 建筑 → 设施: the development kitchen, which brings the first chef
		buildMenu(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT);
		confirmAt(9, 7);
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		assertEquals(1, ArrayUtil.staff.size);
		// in May (咨询 has come into the main menu): 经营 → 比赛, the spring contest that the board opened
		ArrayUtil.saves.ints[2] = 4;
		assertTrue(game.until(() -> ArrayUtil.hasFlag(64)));
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(shows(2));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(3));
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(50));
		game.frames(5).shot(new File("target/shots/contest-entry.png"));
		Venue venue = ArrayUtil.venues[0];
		// 参加 → the dishes as the judges weigh them (68) → the first one's page (26) → 参加 → 确认
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(68));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(shows(26));
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertEquals(venue.id, ArrayUtil.saves.ints[40]);
		assertEquals(1, ArrayUtil.saves.ints[38]);
		game.key(KeyEvent.KEYCODE_BACK).frames(5).key(KeyEvent.KEYCODE_BACK).frames(5);
		assertTrue(game.until(() -> scenes().peek() instanceof BoardScreen));
		// the last evening of May: the contest comes due on the first of June, from 9:00
		ArrayUtil.saves.ints[3] = 3;
		ArrayUtil.saves.ints[4] = 86400 - 5000;
		assertTrue(game.until(() -> board().mode == 7));
		assertEquals(ArrayUtil.staff.items[0], ArrayUtil.persons[ArrayUtil.saves.ints[41]]);
		int items = ArrayUtil.missions[0].rank;
		// confirm held runs the judging at double speed
		game.holdKey(KeyEvent.KEYCODE_DPAD_CENTER, true);
		game.frames(200).shot(new File("target/shots/contest.png"));
		assertTrue(game.until(() -> ArrayUtil.saves.ints[40] == -1));
		game.holdKey(KeyEvent.KEYCODE_DPAD_CENTER, false);
		assertEquals(0, board().mode);
		// placed below the first (the rivals' dishes score far above a new shop's), it takes the
		// participation prize: 1000 and two of item 0
		assertTrue(venue.bestRank > 0);
		assertEquals(items + 2, ArrayUtil.missions[0].rank);
	}
}
