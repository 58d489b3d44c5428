package harness;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ralrarex.android.scene.SceneManager;

/** A test that runs the game: its class gets a JVM of its own (the game's state is static), and the game stops after each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameCase {
	protected GameDriver game;

	@After
	public void stopGame() {
		game.stop();
	}

	protected SceneManager scenes() {
		return game.main.getSceneManager();
	}
}
