package app.field;

/**
 * Tells whether the play field's tile images, the effect sheets GameScreen loads from system.dat,
 * are in memory.
 */
public final class TileCache {
	private static TileCache instance;

	private TileCache() {
	}

	public static TileCache getInstance() {
		if (instance == null)
			instance = new TileCache();
		return instance;
	}

	public boolean hasTilsetImage(PlayfieldView view) {
		if (view == null || PlayfieldView.spriteSheets == null)
			return false;
		for (int i = 0; i < PlayfieldView.spriteSheets.length; i++) {
			if (PlayfieldView.spriteSheets[i] == null)
				return false;
		}
		return true;
	}
}
