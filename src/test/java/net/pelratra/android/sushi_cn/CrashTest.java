/*
 * Lets a seeded game run, then pushes a scene whose load throws. The test checks the message of
 * the error dialog and the error log in record.texts[10]. The log must hold the exception and the
 * stack as it stood before the push. Answering with the soft key held must reach SaveTransferForm,
 * and slot 0,0 of the save store must then contain the error text.
 */
package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.Test;

import app.cooking.GameForm;
import app.cooking.SaveTransferForm;
import app.core.ArrayUtil;
import harness.GameCase;
import harness.GameDriver;
import ralrarex.android.ui.Graphics;

/** An uncaught error in a scene's frame: the error dialog, the error log, the save, and (soft key held) the transfer form. */
public class CrashTest extends GameCase {

	/** A scene whose frame fails. */
	static final class Failing extends GameForm {
		Failing() {
			// The base scene is given id 9.
			super(9);
		}

		@Override
		public boolean load() {
			// The scene manager calls load, so this throw is the uncaught error.
			throw new IllegalStateException("a crash in a frame");
		}
	}

	@Test
	public void aCrashLogsTheErrorAndOpensTheTransferForm() {
		game = new GameDriver().seedPassedCheck().start();
		game.frames(20);
		// The stack is captured before the failing scene is pushed, and the log must contain
		// exactly this text.
		String stack = scenes().peek().toString();
		scenes().push(new Failing());
		assertTrue(game.until(() -> game.dialog() != null));
		AlertDialog dialog = (AlertDialog) game.dialog();
		assertEquals("发生了错误。", shadowOf(dialog).getMessage().toString());
		String log = ArrayUtil.record.texts[10];
		assertTrue(log, log.contains("IllegalStateException: a crash in a frame:") && log.contains(stack));
		assertTrue(game.answerHoldingSoftKey(dialog, SaveTransferForm.class));
		// The save bytes are decoded as UTF-8 before searching for the message.
		assertTrue(new String(ralrarex.android.io.SaveStore.read(0, 0), java.nio.charset.StandardCharsets.UTF_8).contains("a crash in a frame"));
	}
}
