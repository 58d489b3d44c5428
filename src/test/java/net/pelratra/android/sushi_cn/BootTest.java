/*
 * Seeds a save as if the check had passed, starts the game and waits until the bottom scene has id
 * 1. Each loaded table is then checked against the line count of its text file under
 * src/main/data/store1/0. After a centre key press, the bottom scene must be a BoardScreen with id
 * 2.
 */
package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

import app.cooking.BoardScreen;
import app.core.ArrayUtil;
import harness.GameCase;
import harness.GameDriver;

/** The boot from a save made as after a passed check: every table, the title, the board. */
public class BootTest extends GameCase {
	@Test
	public void passedCheckBootsEveryTableThroughTheTitleToTheBoard() throws Exception {
		game = new GameDriver().seedPassedCheck().start();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0).getSceneId() == 1));
		// The names and the arrays in loaded are paired by index, so both lists must keep the same
		// order and length.
		String[] tables = {"charas", "chips", "items", "contests", "ranking", "ingredients", "cookType", "regulars", "plans"};
		Object[][] loaded = {ArrayUtil.persons, ArrayUtil.buildings, ArrayUtil.missions, ArrayUtil.venues,
				ArrayUtil.categories, ArrayUtil.customers, ArrayUtil.recipes, ArrayUtil.regulars, ArrayUtil.events};
		for (int t = 0; t < tables.length; t++) {
			// Each line of the text file counts as one row that the loaded array must hold.
			int rows = Files.readAllLines(Path.of("src/main/data/store1/0/" + tables[t] + ".txt")).size();
			// The table name is the failure message, so a mismatch names its file.
			assertEquals(tables[t], rows, loaded[t].length);
		}
		// Ten frames pass before the key so the title is running when the key arrives.
		game.frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0) instanceof BoardScreen));
		assertEquals(2, scenes().sceneAt(0).getSceneId());
	}
}
