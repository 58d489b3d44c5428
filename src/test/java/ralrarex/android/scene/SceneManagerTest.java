/*
 * Tests the scene stack rules on Counting scenes, which count their update, load and close calls
 * and always return true. Each test sets scene states by hand to build the case it needs. Only the
 * test calls push, finish and step, because the TestApp activity's game loop is empty.
 */
package ralrarex.android.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.TestApp;

/** The scene stack's rules (states: 0 new, 1 prepared, 2 loading, 3 active, 4 dead). */
@RunWith(RobolectricTestRunner.class)
public class SceneManagerTest {
	static class Counting extends Scene {
		int updates, loads, closes;

		Counting() {
			super(1);
		}

		public void render(Graphics g) {
		}

		public boolean update() {
			updates++;
			return true;
		}

		public boolean load() {
			loads++;
			return true;
		}

		public boolean close() {
			closes++;
			return true;
		}

		public int getInt(int code, int arg) {
			return 0;
		}

		public void setValue(int code, int value) {
		}
	}

	/**
	 * An anonymous subclass with no overrides, so the manager's own rules are what is tested.
	 */
	private final SceneManager manager = new SceneManager() {
	};
	private final Counting a = new Counting(), b = new Counting(), c = new Counting();

	@Before
	public void startApp() {
		// Before each test, the TestApp activity is built and given window focus.
		Robolectric.buildActivity(TestApp.class).setup().windowFocusChanged(true);
	}

	@Test
	public void pushPutsANewSceneOnTopAndARePushedOneMovesKeepingItsState() {
		manager.push(a);
		manager.push(b);
		assertSame(b, manager.peek());
		// a is set active by hand so the test can show that moving it to the top keeps state 3.
		a.state = 3;
		manager.push(a);
		assertEquals(2, manager.size());
		assertSame(a, manager.peek());
		assertEquals(3, a.state);
		// b is still new (state 0): pushing a again does not change b's state.
		assertEquals(0, b.state);
	}

	@Test
	public void pushAfterInsertsAboveALiveParentElseOnTop() {
		manager.push(a);
		manager.push(b);
		// State 1 makes a a live parent, so c goes in just above it at index 1, below b.
		a.state = 1;
		manager.pushAfter(a, c);
		assertEquals(1, manager.indexOf(c));
		Counting d = new Counting();
		manager.pushAfter(c, d); // c is new (state 0): not a parent yet
		assertSame(d, manager.peek());
	}

	@Test
	public void finishMarksDeadAndTheSceneBelowGoesBackToPrepared() {
		manager.push(a);
		manager.push(b);
		// a is set active so the change back to prepared (1) can be seen after b is finished.
		a.state = 3;
		manager.finishTop();
		assertEquals(4, b.state);
		assertEquals(1, a.state);
		manager.finishScene(a);
		assertEquals(4, a.state);
		// Both scenes are still on the stack: a dead scene is only removed by step.
		assertEquals(2, manager.size());
	}

	@Test
	public void replaceStackKillsTheOthersAndPutsTheSceneOnTop() {
		manager.push(a);
		manager.push(b);
		manager.replaceStack(c);
		assertEquals(4, a.state);
		assertEquals(4, b.state);
		assertSame(c, manager.peek());
		assertEquals(0, c.state);
	}

	@Test
	public void stepClosesAndRemovesADeadScene() {
		manager.push(a);
		manager.push(b);
		// Two steps let both scenes get past the new state before b is finished.
		manager.step();
		manager.step();
		manager.finishScene(b);
		manager.step();
		// One step closes b once and removes it, which leaves a on top.
		assertEquals(1, b.closes);
		assertEquals(1, manager.size());
		assertSame(a, manager.peek());
	}

	@Test
	public void stepRunsANewScenesUpdateOnceThenLoadsItEveryFrame() {
		manager.push(a);
		for (int i = 0; i < 5; i++) {
			manager.step();
		}
		// Five steps give one update followed by two loads.
		assertEquals(1, a.updates);
		assertEquals(2, a.loads);
	}
}
