package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import game.unit.BattleUnit;
import game.unit.Entity;
import game.unit.Tile;
import game.unit.Unit;
import harness.GameCase;

/** The people on the board: a guest drawn, selected and tracked by a tap; the person and table dialogs. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardPeopleTest extends GameCase {
	private BattleUnit guest;
	private Entity plate;

	private BoardScreen board() {
		return (BoardScreen) scenes().sceneAt(0);
	}

	/** A tap on a point of the board (world units; the view shows them at 4/3). */
	private void tapAt(int x, int y) {
		game.tap((x - board().scrollX) * 4 / 3, (y - board().scrollY + 24) * 4 / 3).frames(5);
	}

	/** An entrance and a seat in view; a guest walks in and sits (as in UnitRulesTest). */
	private BattleUnit seatedGuest() {
		toBoard();
		ArrayUtil.map.place(18, 2, 6, true, 0);
		Tile seat = ArrayUtil.map.place(13, 12, 10, true, 0);
		assertTrue(game.until(() -> {
			for (int i = 0; i < ArrayUtil.unitLists[1].size; i++) {
				BattleUnit g = (BattleUnit) ArrayUtil.unitLists[1].items[i];
				if (g != null && (int) g.posX == seat.screenX + 30 && (int) g.posY == seat.screenY + 15) guest = g;
			}
			return guest != null;
		}));
		game.frames(10);
		return guest;
	}

	@Test
	public void aTapSelectsADrawnGuestAndTheViewTracksThem() throws Exception {
		BattleUnit g = seatedGuest();
		// the guest's figure (blue) stands over the orange floor
		Bitmap shot = game.shot(new File("target/shots/guest.png"));
		int pixel = shot.getPixel(((int) g.posX - board().scrollX) * 4 / 3, ((int) g.posY - 20 - board().scrollY + 24) * 4 / 3);
		assertTrue(Color.blue(pixel) > Color.red(pixel));
		// down to the feet: the floor of the row in front lies flat and leaves them in view
		pixel = shot.getPixel(((int) g.posX - board().scrollX) * 4 / 3, ((int) g.posY - 3 - board().scrollY + 24) * 4 / 3);
		assertTrue(Color.blue(pixel) > Color.red(pixel));
		tapAt((int) g.posX, (int) g.posY - 15);
		assertSame(g, board().activeUnit2);
		assertEquals(5, board().mode);
		assertTrue(scenes().peek() instanceof CookingScreen);
		// the hint closed by a tap, the view pans onto the guest and then follows them
		game.tap(160, 200).frames(20);
		assertEquals(0, board().mode);
		assertEquals((int) g.posX, ArrayUtil.saves.ints[5]);
		assertEquals((int) g.posY - 10, ArrayUtil.saves.ints[6]);
	}

	@Test
	public void aTapOnTheTrackedGuestOpensThePersonDialog() throws Exception {
		BattleUnit g = seatedGuest();
		tapAt((int) g.posX, (int) g.posY - 15);
		game.tap(160, 200).frames(20);
		tapAt((int) g.posX, (int) g.posY - 15);
		CookingScreen top = (CookingScreen) scenes().peek();
		assertEquals(35, top.mode2);
		assertSame(g, top.building);
		game.frames(20);
		assertNull(game.dialog());
		assertSame(top, scenes().peek());
		game.shot(new File("target/shots/person.png"));
	}

	@Test
	public void aTapOnAPlateOnTheBeltOpensTheTableDialog() throws Exception {
		toBoard();
		// a 2 by 2 belt ring through the build menu, a kitchen facing it
		layBeltRing(20);
		ArrayUtil.map.place(17, 12, 13, true, 0);
		assertTrue(game.until(() -> {
			Unit[] lane = ArrayUtil.map.queue.length > 0 ? ArrayUtil.map.queue[0] : null;
			for (int i = 0; lane != null && i < lane.length; i++) if (lane[i].children.size > 0) plate = (Entity) lane[i].children.items[0];
			return plate != null;
		}));
		// tapped just after a step of the belt, while the plate rests (again if the belt moved first)
		for (int i = 0; i < 5 && !(scenes().peek() instanceof CookingScreen); i++) {
			int kind = plate.kind;
			assertTrue(game.until(() -> plate.kind != kind));
			int[] at = plate.tile.getOffset(plate.kind);
			tapAt(at[0] - 1, at[1] - 3);
		}
		CookingScreen top = (CookingScreen) scenes().peek();
		assertEquals(25, top.mode2);
		assertSame(plate, top.entity);
		assertSame(plate.data, top.choices3.items[0]);
		game.frames(20);
		assertNull(game.dialog());
		game.shot(new File("target/shots/table.png"));
	}
}
