package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import app.data.Venue;
import game.unit.Dish;

/** A contest that comes due is judged on the board, to the winner and the prize. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContestTest extends harness.GameCase {
	private BoardScreen board() {
		return (BoardScreen) scenes().sceneAt(0);
	}

	@Test
	public void aDueContestIsJudgedOnTheBoard() throws IOException {
		toBoard();
		// Entered for this month with a dish of the menu (as mode 50 leaves it), a chef on the staff, 9:00.
		ArrayUtil.staff.clear();
		ArrayUtil.staff.add(ArrayUtil.persons[1]);
		ArrayUtil.persons[1].setState(1);
		Venue venue = ArrayUtil.venues[0];
		venue.setState(1);
		ArrayUtil.playerDish = new Dish((Dish) ArrayUtil.menus[1].items[0]);
		ArrayUtil.saves.ints[4] = 9 * 3600;
		ArrayUtil.saves.ints[40] = venue.id;
		ArrayUtil.saves.ints[38] = 0;
		assertTrue(game.until(() -> board().mode == 7));
		assertEquals(ArrayUtil.persons[1].id, ArrayUtil.saves.ints[41]);
		game.frames(400).shot(new File("target/shots/contest.png"));
		assertTrue(game.until(() -> ArrayUtil.saves.ints[40] == -1));
		assertEquals(0, board().mode);
		assertNotEquals(-1, venue.bestRank);
	}
}
