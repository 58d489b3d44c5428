/*
 * Waits for the TitleForm, then presses back and expects a native dialog asking "游戏结束". Answering
 * no must leave no dialog and the title as the only scene. Answering yes must empty the stack and
 * finish the activity.
 */
package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import org.junit.Test;

import app.cooking.TitleForm;
import harness.GameCase;
import harness.GameDriver;

/** Back on the title asks "游戏结束" in a native dialog: no goes on with the title, yes ends the game. */
public class QuitTest extends GameCase {
	/**
	 * Used once for each answer: ten frames, back, a wait for the dialog, and a check of its
	 * message.
	 */
	private AlertDialog askToQuit() {
		game.frames(10).key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.until(() -> game.dialog() != null));
		AlertDialog dialog = (AlertDialog) game.dialog();
		assertEquals("游戏结束", shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	@Test
	public void noGoesOnAndYesEndsTheGame() {
		game = new GameDriver().seedPassedCheck().start();
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().peek() instanceof TitleForm));
		askToQuit().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Pending work is run, then ten more frames pass, so the stack and dialog are checked
		// after the game has acted on the answer.
		game.idle();
		game.frames(10);
		assertTrue(game.dialog() == null && scenes().size() == 1 && scenes().peek() instanceof TitleForm);
		askToQuit().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Yes is checked by waiting until the stack is empty and the activity is finishing.
		assertTrue(game.until(() -> scenes().size() == 0 && game.main.isFinishing()));
	}
}
