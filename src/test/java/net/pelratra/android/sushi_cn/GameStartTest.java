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

/** The start: the game activity from its manifest entry, the boot; its game thread steps the scene stack. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
	private GameDriver game;

	@After
	public void stop() {
		game.stop();
	}

	private SceneManager scenes() {
		return game.main.getSceneManager();
	}

	@Test
	public void launcherEntryStartsTheGameThreadIntoBootForm() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		assertEquals(Main.class.getName(), found.get(0).activityInfo.name);
		game = new GameDriver().start();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0) instanceof BootForm));
	}
}
