package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cooking.BoardScreen;
import app.cooking.BootForm;
import app.cooking.SaveTransferForm;
import app.core.ArrayUtil;
import harness.GameDriver;
import ralrarex.android.scene.SceneManager;

/** The start: the game activity from its manifest entry, the boot, and a passed check on to the board. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
	private GameDriver game;

	@After
	public void stop() {
		game.stop();
	}

	private SceneManager scenes() {
		return game.main.getSceneManager();
	}

	@Test
	public void passedCheckBootsEveryTableThroughTheTitleToTheBoard() throws Exception {
		game = new GameDriver().seedPassedCheck().start();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0).getSceneId() == 1));
		String[] tables = {"charas", "chips", "items", "contests", "ranking", "ingredients", "cookType", "regulars", "plans"};
		Object[][] loaded = {ArrayUtil.persons, ArrayUtil.buildings, ArrayUtil.missions, ArrayUtil.venues,
				ArrayUtil.categories, ArrayUtil.customers, ArrayUtil.recipes, ArrayUtil.regulars, ArrayUtil.events};
		for (int t = 0; t < tables.length; t++) {
			int rows = Files.readAllLines(Path.of("src/main/data/store1/0/" + tables[t] + ".txt")).size();
			assertEquals(tables[t], rows, loaded[t].length);
		}
		game.frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0) instanceof BoardScreen));
		assertEquals(2, scenes().sceneAt(0).getSceneId());
	}
}
