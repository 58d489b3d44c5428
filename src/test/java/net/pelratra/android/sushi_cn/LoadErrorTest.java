/*
 * A Robolectric shadow replaces Archive.open so that asking for manual.txt throws a RuntimeError.
 * Every other name is served from the real archive's bytes. instrumentedPackages is needed because
 * Robolectric only shadows classes in packages it instruments. The boot must then put a
 * CookingScreen on top with the load error message, and holding MENU while pressing centre must
 * lead to SaveTransferForm.
 */
package net.pelratra.android.sushi_cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import app.cooking.CookingScreen;
import app.cooking.SaveTransferForm;
import harness.GameCase;
import harness.GameDriver;
import ralrarex.android.system.RuntimeError;
import ralrarex.android.util.Archive;

/** A table missing from the text archive: the boot shows "读取失败了。" and, soft key held, offers the save transfer. */
@Config(shadows = LoadErrorTest.WithoutManual.class, instrumentedPackages = "ralrarex.android.util")
public class LoadErrorTest extends GameCase {
	/** The archives as packaged, but without the help table manual.txt. */
	@Implements(Archive.class)
	public static class WithoutManual {
		/**
		 * Robolectric injects the shadowed Archive instance here, so the other entries still come
		 * from the packaged data.
		 */
		@RealObject
		private Archive archive;

		@Implementation
		protected InputStream open(String name) {
			// Only this exact name fails.
			if (name.equals("manual.txt")) {
				throw new RuntimeError("no file in archive: " + name);
			}
			// The entry is read whole and wrapped in a stream.
			return new ByteArrayInputStream(archive.readBytes(name));
		}
	}

	@Test
	public void missingTableShowsTheLoadErrorAndOffersTheTransfer() {
		game = new GameDriver().seedPassedCheck().start();
		// More than one scene must be on the stack, with the CookingScreen on top.
		assertTrue(game.until(() -> scenes().size() > 1 && scenes().peek() instanceof CookingScreen));
		// The message is a private field, so it is read by reflection.
		assertEquals("读取失败了。", ReflectionHelpers.getField(scenes().peek(), "message"));
		// MENU goes down and stays held through the frames and the centre press.
		game.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.frames(2).key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> scenes().size() > 0 && scenes().peek() instanceof SaveTransferForm));
		// MENU is released at the end so no key is left down.
		game.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
	}
}
