package harness;

import android.content.DialogInterface;
import android.view.KeyEvent;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.SaveServer;

/**
 * The start command: runs the game activity under Robolectric from an input script
 * (-Dscript=FILE, see README), one step a line:
 * <pre>
 * seed               a save as after a passed authentication check (before the start)
 * server             starts the server stand-in and points the game at it (before the start)
 * start              starts the game activity
 * wait N             lets N frames pass
 * tap X Y            a tap on the game view, in pixels
 * drag X1 Y1 X2 Y2   a drag
 * key NAME           confirm, back, soft, left, right, up or down
 * hold NAME          presses a key and keeps it down, also while a native dialog shows
 * release NAME       lets the held key go
 * answer yes|no      presses the native dialog's positive (是, 确定, 決定) or negative (否, BACK) button
 * type TEXT          types TEXT into the native dialog's field (the dish name prompt)
 * shot NAME          writes the game screen to target/shots/NAME.png
 * </pre>
 * Not a test of its own: surefire runs it only when named with -Dtest=Play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {
	@Test
	public void play() throws Exception {
		List<String> lines = Files.readAllLines(Path.of(System.getProperty("script", "play/example.txt")), StandardCharsets.UTF_8);
		GameDriver game = new GameDriver();
		SaveServer server = null;
		for (String line : lines) {
			String[] w = line.trim().split("\\s+");
			switch (w[0]) {
				case "seed":
					game.seedPassedCheck();
					break;
				case "server":
					server = new SaveServer(Files.createTempDirectory("server")).start(0);
					ralrarex.app.config.AppConfig.serverUrl = server.url();
					break;
				case "start":
					game.start();
					break;
				case "wait":
					game.frames(Integer.parseInt(w[1]));
					break;
				case "tap":
					game.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					break;
				case "drag":
					game.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]), 8);
					break;
				case "key":
					game.key(keyCode(w[1]));
					break;
				case "hold":
				case "release":
					game.holdKey(keyCode(w[1]), w[0].equals("hold"));
					break;
				case "answer":
					game.answer(w[1].equals("yes") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
					break;
				case "type":
					game.type(line.trim().substring(5));
					break;
				case "shot":
					game.shot(new File("target/shots/" + w[1] + ".png"));
					System.out.println("screenshot target/shots/" + w[1] + ".png" + (game.main.isFinishing() ? " (the game has ended)" : ""));
					break;
				default:
					break;
			}
		}
		game.stop();
		if (server != null) {
			server.stop();
		}
	}

	private static int keyCode(String name) {
		switch (name) {
			case "confirm": return KeyEvent.KEYCODE_DPAD_CENTER;
			case "back": return KeyEvent.KEYCODE_BACK;
			case "soft": return KeyEvent.KEYCODE_MENU;
			case "left": return KeyEvent.KEYCODE_DPAD_LEFT;
			case "right": return KeyEvent.KEYCODE_DPAD_RIGHT;
			case "up": return KeyEvent.KEYCODE_DPAD_UP;
			case "down": return KeyEvent.KEYCODE_DPAD_DOWN;
			default: throw new IllegalArgumentException("unknown key " + name);
		}
	}
}
