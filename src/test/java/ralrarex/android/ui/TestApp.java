package ralrarex.android.ui;

import ralrarex.android.scene.SceneManager;

/** The game activity for tests: its game thread has nothing to run; the tests drive the framework. */
public class TestApp extends IApplication {
	protected void mainLoop() {
	}

	public SceneManager getSceneManager() {
		return null;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void onVolumeKey() {
	}

	public int getState() {
		return 0;
	}
}
