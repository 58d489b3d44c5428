package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.cooking.SaveTransferForm;
import app.core.ArrayUtil;
import harness.GameCase;
import harness.GameDriver;

/** The boot from an empty save store: the authentication is an access check, and the stand-in (or no server) refuses it. */
public class AuthenticationTest extends GameCase {
	@Test
	public void emptyStoreEndsAtTheRefusedAuthenticationAndOffersTheTransfer() {
		game = new GameDriver().start();
		assertTrue(game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(ArrayUtil.networkError(), shadowOf(dialog).getMessage().toString());
		assertTrue(game.answerHoldingSoftKey(dialog, SaveTransferForm.class));
	}
}
