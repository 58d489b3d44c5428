/*
 * Resolves the launcher intent within the app's own package and checks that the first match is
 * Main. It then starts the game and waits until the bottom scene is a BootForm.
 */
package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.cooking.BootForm;
import harness.GameCase;
import harness.GameDriver;

/** The start: the game activity from its manifest entry; its game thread steps the scene stack. */
public class GameStartTest extends GameCase {
	@Test
	public void launcherEntryStartsTheGameThreadIntoBootForm() {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// Only the first resolved activity is checked.
		assertEquals(Main.class.getName(), found.get(0).activityInfo.name);
		game = new GameDriver().start();
		// The boot scene is looked for at index 0, the bottom of the stack.
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().sceneAt(0) instanceof BootForm));
	}
}
