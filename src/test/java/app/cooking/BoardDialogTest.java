package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.KeyEvent;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import game.unit.Tile;
import harness.GameCase;

/** The dialogs that the board opens on what lies under its cursor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardDialogTest extends GameCase {
	@Test
	public void confirmOnAFacilityOpensItsDialog() {
		toBoard();
		game.frames(10);
		int[] cell = ArrayUtil.map.toGrid(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
		Tile tile = ArrayUtil.map.place(18, cell[0], cell[1], true, 0);
		game.frames(5).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		CookingScreen top = (CookingScreen) scenes().peek();
		assertEquals(22, top.mode2);
		assertSame(tile, top.activeRecipe);
		game.frames(30);
		assertEquals(null, game.dialog());
		assertSame(top, scenes().peek());
	}
}
