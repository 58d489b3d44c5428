/*
 * Boots to the board, puts facility 18 on the cursor's cell and presses confirm. It then checks
 * the screen that opens: mode 22 holding that tile, no dialog from the harness, and a panel drawn
 * across the row a third of the way down.
 */
package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import game.unit.Tile;
import harness.GameCase;

/** The dialogs that the board opens on what lies under its cursor. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardDialogTest extends GameCase {
	@Test
	public void confirmOnAFacilityOpensItsDialog() throws IOException {
		toBoard();
		game.frames(10);
		// The cursor position in saves.ints[5] and [6] is turned into the grid cell that place
		// needs.
		int[] cell = ArrayUtil.map.toGrid(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
		Tile tile = ArrayUtil.map.place(18, cell[0], cell[1], true, 0);
		// A baseline frame with no file written, compared pixel by pixel below.
		Bitmap before = game.frames(5).shot(null);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		CookingScreen top = (CookingScreen) scenes().peek();
		assertEquals(22, top.mode2);
		assertSame(tile, top.activeRecipe);
		game.frames(30);
		assertEquals(null, game.dialog());
		assertSame(top, scenes().peek());
		// The dialog's panel covers the board across its preview row.
		Bitmap after = game.shot(new File("target/shots/facility-dialog.png"));
		int changed = 0;
		for (int x = 0; x < after.getWidth(); x++) {
			if (after.getPixel(x, after.getHeight() / 3) != before.getPixel(x, after.getHeight() / 3)) changed++;
		}
		assertTrue(changed > after.getWidth() / 2);
	}
}
