/*
 * Sends game saves to a local SaveServer through SaveTransferForm and checks the bytes it stores.
 * open seeds store 0 and the system record, boots until authentication is refused, and answers
 * that dialog with the soft key held to reach the form. send and answer then work the form's rows
 * and dialogs.
 */
package app.cooking;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import app.core.ArrayUtil;
import harness.GameCase;
import harness.GameDriver;
import ralrarex.android.io.SaveStore;
import ralrarex.app.config.AppConfig;
import server.SaveServer;

/** SaveTransferForm against the server stand-in, reached from the boot's refused authentication. */
public class SaveTransferTest extends GameCase {
	/**
	 * Record 1 of store 0. It must arrive whole: as the tail of a one-slot upload, at offset 11
	 * after a retry, and as record 1 of a full send.
	 */
	private static final byte[] SLOT = "slot one bytes".getBytes();
	private SaveServer server;

	/**
	 * open assigns server, so each test calls it first.
	 */
	@After
	public void stopServer() {
		server.stop();
	}

	/** A save in slot 1 and an error in the log, the boot refused, the soft key held: the transfer form. */
	private SaveTransferForm open(String serverUrl) throws Exception {
		// A fresh temporary directory gives each test an empty server, so stored returns null
		// before any upload.
		server = new SaveServer(Files.createTempDirectory("stub")).start(0);
		game = new GameDriver();
		AppConfig.serverUrl = serverUrl != null ? serverUrl : server.url();
		SaveStore.init();
		ArrayUtil.init();
		SaveStore.writeRecord(0, 1, SLOT);
		// A settings[6] other than -1 marks the slot as saved, since the slot menu's delete resets
		// it to -1. texts[10] is the logged error.
		ArrayUtil.record.settings[6] = 10203;
		ArrayUtil.record.texts[2] = "店";
		ArrayUtil.record.texts[4] = "1234";
		ArrayUtil.record.texts[10] = "logged error";
		ArrayUtil.save();
		game.start();
		assertTrue(game.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Holding the soft key while answering the refusal opens SaveTransferForm instead of
		// continuing.
		assertTrue(game.answerHoldingSoftKey(dialog, SaveTransferForm.class));
		game.frames(3);
		return (SaveTransferForm) scenes().peek();
	}

	/** Moves the cursor to the row, confirms it and answers the confirmation; returns the result dialog's message. */
	private String send(int row) {
		for (int i = 0; i < row; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		// answer confirms the send, and the dialog waited for after it is the result.
		answer();
		assertTrue(game.until(() -> game.dialog() != null));
		return message();
	}

	private void answer() {
		assertTrue(game.until(() -> game.dialog() != null));
		((AlertDialog) game.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.idle();
	}

	private String message() {
		return shadowOf((AlertDialog) game.dialog()).getMessage().toString();
	}

	/**
	 * Every upload begins with these six bytes, then a marker byte: 0 for one slot, -1 for the
	 * whole store.
	 */
	private static byte[] header() {
		return new byte[] {'s', 'a', 'v', 'e', '0', 2};
	}

	@Test
	public void aSlotReachesTheStandInWhole() throws Exception {
		open(null);
		assertTrue(send(1).startsWith("发送完成了。"));
		answer();
		byte[] stored = server.stored("save");
		byte[] head = Arrays.copyOf(stored, 7);
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		expected.write(header());
		expected.write(0);
		assertArrayEquals(expected.toByteArray(), head);
		byte[] tail = Arrays.copyOfRange(stored, stored.length - SLOT.length, stored.length);
		assertArrayEquals(SLOT, tail);
		assertTrue(new String(server.stored("info", 0)).endsWith("save1"));
	}

	@Test
	public void sendAllReachesTheStandInWhole() throws Exception {
		open(null);
		SaveStore store = SaveStore.open(0);
		byte[][] records = new byte[store.count()][];
		for (int i = 0; i < records.length; i++) {
			records[i] = store.read(i);
		}
		assertTrue(send(4).startsWith("发送完成了。"));
		answer();
		byte[] stored = server.stored("save");
		assertArrayEquals(header(), Arrays.copyOf(stored, 6));
		assertEquals(-1, stored[6]);
		// After the marker come the store's records in order, each read back by
		// StreamUtil.readBytes, with nothing left over.
		java.io.ByteArrayInputStream in = new java.io.ByteArrayInputStream(stored, 7, stored.length - 7);
		for (int i = 0; i < records.length; i++) {
			assertArrayEquals(records[i], ralrarex.android.util.StreamUtil.readBytes(in, true));
		}
		assertEquals(0, in.available());
		assertArrayEquals(SLOT, records[1]);
		assertTrue(new String(server.stored("info", 0)).endsWith("system"));
	}

	@Test
	public void theErrorRowShowsTheErrorAndBackCloses() throws Exception {
		open(null);
		for (int i = 0; i < 5; i++) {
			game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		}
		game.key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(game.until(() -> game.dialog() != null));
		// Row 5 shows an error message instead of sending, here naming the HTTP 403 response.
		// Closing it returns to the form.
		assertTrue(message(), message().contains("IOException: HTTP 403"));
		answer();
		assertTrue(game.until(() -> scenes().peek() instanceof SaveTransferForm));
		// A lone key-down is sent to the view, and closing the form empties the scene stack.
		game.view().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.until(() -> scenes().size() == 0));
	}

	@Test
	public void aRefusedRequestShowsTheFailure() throws Exception {
		open(null);
		// The auth parameter makes the server refuse, so the form asks to retry and nothing is
		// stored.
		AppConfig.serverUrl = server.url() + "&auth=1";
		assertEquals("发生了错误\n要重试吗？", send(1));
		assertEquals(null, server.stored("save"));
		// With the URL restored, answering yes retries, and the upload then succeeds.
		AppConfig.serverUrl = server.url();
		answer();
		assertTrue(game.until(() -> game.dialog() != null));
		assertTrue(message().startsWith("发送完成了。"));
		answer();
		assertTrue(game.until(() -> scenes().size() == 0));
		assertArrayEquals(SLOT, Arrays.copyOfRange(server.stored("save"), 11, 11 + SLOT.length));
	}
}
