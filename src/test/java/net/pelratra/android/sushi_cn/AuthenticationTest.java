package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;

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

/** The boot from an empty save store: the authentication is an access check, and the stand-in (or no server) refuses it. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
	private GameDriver game;

	@After
	public void stop() {
		game.stop();
	}

	private SceneManager scenes() {
		return game.main.getSceneManager();
	}

	@Test
	public void emptyStoreEndsAtTheRefusedAuthenticationAndOffersTheTransfer() {
		game = new GameDriver().start();
		assertTrue(game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ArrayUtil.networkError(), shadowOf(dialog).getMessage().toString());
		game.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.frames(2);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().peek() instanceof SaveTransferForm));
	}
}
