/*
 * Runs NameInputDialog's waitForResult on a thread of its own while the test thread idles the main
 * looper and answers whichever dialog shows. An input dialog gets the next scripted name and OK,
 * or Cancel once the names run out. Any other dialog's message is recorded and confirmed. Each
 * test checks the returned value and the recorded refusal messages.
 */
package dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ralrarex.android.ui.TestApp;

/** The name prompt's checks, through its dialogs, with waitForResult on a game thread. */
@RunWith(RobolectricTestRunner.class)
public class NameInputDialogTest {
	private final TestApp app = Robolectric.buildActivity(TestApp.class).setup().get();
	private final List<String> messages = new ArrayList<>();

	/** Types each name and confirms it, answers every message, then cancels; returns the result. */
	private String enter(String... names) throws InterruptedException {
		NameInputDialog prompt = new NameInputDialog("菜名", "寿司");
		// "(none)" stays only if the game thread never assigns a result; the one-element array
		// lets the lambda write it.
		String[] result = { "(none)" };
		Thread game = new Thread(() -> result[0] = prompt.waitForResult(app));
		game.start();
		int next = 0;
		// A 20-second cap makes a hung prompt fail the test instead of blocking it.
		long deadline = System.currentTimeMillis() + 20000;
		while (game.isAlive() && System.currentTimeMillis() < deadline) {
			// Runs posted UI work so that the prompt's dialog is shown before it is looked up.
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			if (d != null && d.isShowing()) {
				View input = shadowOf(d).getView();
				int button = AlertDialog.BUTTON_POSITIVE;
				if (input instanceof EditText) {
					if (next < names.length) {
						((EditText) input).setText(names[next++]);
					} else {
						// With the names used up, Cancel ends the prompt, which these tests expect
						// to return null.
						button = AlertDialog.BUTTON_NEGATIVE;
					}
				} else {
					messages.add(shadowOf(d).getMessage().toString());
				}
				d.getButton(button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(5);
		}
		// Joining the game thread makes its write to result visible on this thread.
		game.join(1000);
		return result[0];
	}

	@Test
	public void tooWideANameIsRefused() throws Exception {
		assertNull(enter("一二三四五六七八"));
		assertEquals(Arrays.asList("请输入全角14个字以下"), messages);
	}

	@Test
	public void aForbiddenCharacterIsRefused() throws Exception {
		// Each name is refused with its own message, so two names give two messages before the
		// cancel.
		assertNull(enter("寿司/", "寿司\\"));
		assertEquals(Arrays.asList("系统原因 / | < > \\ 不可使用", "系统原因 / | < > \\ 不可使用"), messages);
	}

	@Test
	public void anEmptyNameIsRefused() throws Exception {
		assertNull(enter(""));
		assertEquals(Arrays.asList("请输入名字"), messages);
	}

	@Test
	public void anEditedNameIsMarkedWithABackspace() throws Exception {
		// A changed name comes back with a trailing backspace character; an unchanged one comes
		// back as the plain default.
		assertEquals("鯛\b", enter("鯛"));
		assertEquals(0, messages.size());
	}

	@Test
	public void anUnchangedNameReturnsTheDefault() throws Exception {
		assertEquals("寿司", enter("寿司"));
		assertEquals(0, messages.size());
	}
}
