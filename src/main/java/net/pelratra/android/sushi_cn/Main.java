/*
 * Runs the application: it attaches the device, sets up the play field, pushes the start scene
 * onto the frame timer's scene stack, and loads soft-key and text tables from a save-store
 * archive. It then steps frames until that stack is empty. A static current screen and an
 * idle-frame counter let a screen that sits in state 0 or 3 be cleared after a countdown. An
 * uncaught throwable is logged with the scene stack and shown in an error dialog, and a
 * save-transfer form may run before the app quits.
 */
package net.pelratra.android.sushi_cn;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;

import app.cooking.FrameTimer;
import app.cooking.SaveTransferForm;
import app.field.GameScreen;

import app.core.ArrayUtil;

import ralrarex.android.util.Archive;
import ralrarex.android.util.StringUtil;
import ralrarex.android.util.TextUtil;
import ralrarex.android.io.SaveStore;
import ralrarex.android.scene.SceneManager;
import ralrarex.android.ui.Dialog;
import ralrarex.android.ui.AppException;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.DisplayControl;
import ralrarex.android.ui.Device;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.Screen;

public class Main extends IApplication {
	public Main() {
		setScreen(this);
	}


	/**
	 * Stores the shared screen and restarts the 20-frame countdown. With null, display slot 0 gets
	 * settings[3] times 51 (3 gives 153); with a screen, it gets 0.
	 */
	public static void setScreen(Screen screen) {
		ArrayUtil appData = ArrayUtil.getInstance();
		DisplayControl displayControl = DisplayControl.getInstance();
		currentScreen = screen;
		idleFrames = 20;
		if (currentScreen == null) {
			displayControl.set(0, appData.record.settings[3] * 51);
		} else {
			displayControl.set(0, 0);
		}
	}

	@Override
	protected final void mainLoop() {
		boolean flag = true;
		ArrayUtil appData = ArrayUtil.getInstance();
		Device device = Device.getInstance();
		device.setBackgroundColor(Graphics.rgb(244, 253, 255));
		FrameTimer myFrameTimer = FrameTimer.getInstance();

		device.attach(this);
		// The play field and its side bar, which the scenes draw through.
		GameScreen.init();

		// The start scene is pushed before the text tables load, so the frame loop below has
		// something to step.
		myFrameTimer.push(appData.startScene);
		Archive archive = null;
		try {
			// Any failure while reading is swallowed and the game runs with whatever tables were
			// already set; finally still closes the archive.
			archive = new Archive(SaveStore.read(1, 0));
			// Each line becomes a row of tab-separated cells; a null result skips this table.
			String[] lines = StringUtil.readLines(archive, "softkey.txt", false);
			String[][] table;
			int index;
			if (lines != null) {
				table = new String[lines.length][];
				for (index = 0; index < table.length; index++) {
					table[index] = StringUtil.split(lines[index], "\t", false, false, false);
				}
				TextUtil.setSoftkeys(table);
			}
			lines = StringUtil.readLines(archive, "text.txt", false);
			if (lines != null) {
				table = new String[lines.length][];
				for (index = 0; index < table.length; index++) {
					// A literal backslash-n in text.txt becomes a real newline before splitting,
					// so one cell can span lines.
					lines[index] = StringUtil.replace(lines[index], "\\n", "\n");
					table[index] = StringUtil.split(lines[index], "\t", false, false, false);
				}
				TextUtil.setTexts(table);
			}
		} catch (Exception e) {
		} finally {
			if (archive != null) {
				archive.close();
			}
		}
		try {
			while (myFrameTimer.size() > 0) {
				try {
					// An AppException from one frame is dropped and the loop goes on; other
					// throwables leave the loop for the handler below.
					int i = myFrameTimer.beginFrame();

					myFrameTimer.step();

					myFrameTimer.endFrame(i);
				} catch (AppException ue) {
				}
				if (currentScreen != null) {
					int sm_state = currentScreen.getState();
					if ((sm_state == 3)
							|| (sm_state == 0)) {
						// Post-decrement: from 20, the check first reads 0 on the 21st qualifying
						// frame. setScreen(null) then resets the counter, and with no screen the
						// check stops.
						if (idleFrames-- <= 0) {
							setScreen(null);
						}
					}
				}
			}
		} catch (Throwable  me) {
			if (appData.record == null) {
				Dialog dialog = new Dialog(0, "错误");

				dialog.setMessage("发生了错误。" + "");
				dialog.show();
				// When flag bit 0x800 is clear, the save-transfer recovery below is skipped.
				if ((device.getFlags() & 0x800) == 0) {
					flag = false;
				}
			} else {
				String str = "";
				for (int i = 0; i < myFrameTimer.size(); i++) {
					str = str + myFrameTimer.sceneAt(i) + "\n";
				}
				// Append the error and the scene stack to the error log entry
				String[] strings = appData.record.texts;
				strings[10] = (strings[10] + me.toString() + ":" + str);
				// Keeps only the last 1024 characters, so an 1100-character log drops its first
				// 76.
				if (appData.record.texts[10].length() > 1024) {
					appData.record.texts[10] = appData.record.texts[10].substring(appData.record.texts[10].length() - 1024);
				}
				try {
					// A failed save is ignored so the dialog still appears.
					appData.save();
				} catch (Exception e) {
				}
				Dialog dialog = new Dialog(0, "错误");

				dialog.setMessage("发生了错误。" + "");
				dialog.show();
				if ((device.getFlags() & 0x800) == 0) {
					flag = false;
				}
			}
			if (flag) {
				// Every scene is removed, then only the transfer form is stepped until it leaves;
				// its exceptions are ignored.
				myFrameTimer.exitAll();
				myFrameTimer.push(new SaveTransferForm(me));
				while (myFrameTimer.size() > 0) {
					try {
						myFrameTimer.step();
					} catch (Exception e) {

					}
				}
			}
		}
		// Reached both after a normal empty stack and after the error handler.
		quit();
	}

	@Override
	public final void pause() {
		FrameTimer frameTimer = FrameTimer.getInstance();
		frameTimer.pause();

	}

	@Override
	public final void resume() {
		FrameTimer.getInstance().resume();
	}

	/** A volume key pressed in a native dialog: shows the system's volume control. */
	@Override
	public final void onVolumeKey() {
		AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
	}

	/** The key bits held now. */
	@Override
	public final int getState() {
		return InputManager.getInstance().getKeys();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public final SceneManager getSceneManager() {
		// The frame timer is also the scene manager, so pause and resume act on the same stack.
		return FrameTimer.getInstance();
	}

	private static Screen currentScreen;
	private static int idleFrames;
}
