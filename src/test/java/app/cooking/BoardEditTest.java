package app.cooking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.KeyEvent;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import game.unit.Unit2;
import harness.GameCase;

/** The board's editing jobs, from the main menu's 建筑 (CookingScreen mode 18) on. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoardEditTest extends GameCase {
	/** Boots to the board with the one-time placement help marked as seen and 8000 in funds. */
	private void toBoardWithTable() {
		toBoard();
		ArrayUtil.saves.ints[7] |= 0x100;
		// the funds the tests count from (the new game's low funds have brought the temporary income)
		ArrayUtil.saves.longs[0] = 8000;
	}

	/**
	 * What the first build pays: it plays the events that wait for a flag (events.txt rows 1 and
	 * 2), and event 2 gives 2000 to funds of 5000 or more.
	 */
	private static final int FIRST_BUILD_REWARD = 2000;

	private BoardScreen board() {
		return (BoardScreen) scenes().sceneAt(0);
	}

	private Unit2 tableAtCursor() {
		int[] cell = ArrayUtil.map.toGrid(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
		return ArrayUtil.map.tiles[cell[1]][cell[0]].getFacility();
	}

	/** Places the table where the cursor is, and leaves the build mode. */
	private Unit2 buildTable() {
		buildMenu();
		assertEquals(1, board().mode);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		Unit2 table = tableAtCursor();
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		return table;
	}

	@Test
	public void thePlacementHelpShowsItsTextOnceAndClosesOnConfirm() {
		toBoard();
		buildMenu();
		CookingScreen help = (CookingScreen) scenes().peek();
		assertEquals(0, help.mode2);
		game.frames(40).key(KeyEvent.KEYCODE_DPAD_CENTER).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertNull(game.dialog());
		assertSame(board(), scenes().peek());
		assertEquals(1, board().mode);
		assertEquals(0x100, ArrayUtil.saves.ints[7] & 0x100);
	}

	@Test
	public void theBuildMenuPlacesATableForItsPrice() {
		toBoardWithTable();
		buildMenu();
		assertSame(board(), scenes().peek());
		assertEquals(1, board().mode);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		Unit2 table = tableAtCursor();
		assertNotNull(table);
		assertEquals(14, table.type.id);
		assertEquals(8000 - 200 + FIRST_BUILD_REWARD, ArrayUtil.getBalance());
		assertEquals("the build timer runs", ArrayUtil.buildings[14].delay, table.turnsLeft);
		// The same cell again: the reason it can't go there shows, and nothing is charged.
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(scenes().peek() instanceof CookingScreen);
		assertEquals(8000 - 200 + FIRST_BUILD_REWARD, ArrayUtil.getBalance());
		assertEquals(1, ArrayUtil.map.units.size);
	}

	@Test
	public void theRemovalEntryTakesTheTableAway() {
		toBoardWithTable();
		assertNotNull(buildTable());
		buildMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, board().mode);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertNull(tableAtCursor());
		assertEquals(0, ArrayUtil.map.units.size);
	}

	private void moveEntry() {
		// The move entry is the menu's fourth cell while bit 8 of saves.ints[7] is set, after the
		// page's second site (the entrance).
		ArrayUtil.saves.ints[7] |= 8;
		buildMenu(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(4, board().mode);
	}

	@Test
	public void theMoveEntryMovesTheTableFor5000() {
		toBoardWithTable();
		Unit2 table = buildTable();
		moveEntry();
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		for (int i = 0; i < 30 && tableAtCursor() != null; i++) game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		Unit2 moved = tableAtCursor();
		assertNotNull(moved);
		assertTrue(moved != table);
		assertEquals(1, ArrayUtil.map.units.size);
		assertEquals(8000 - 200 + FIRST_BUILD_REWARD - 5000, ArrayUtil.getBalance());
	}

	@Test
	public void aMovedKitchenSeatsItsChefAgainAtTheNewPlace() {
		toBoardWithTable();
		// a kitchen with its chef under the cursor
		int[] cell = ArrayUtil.map.toGrid(ArrayUtil.saves.ints[5], ArrayUtil.saves.ints[6]);
		int chef = ArrayUtil.map.place(17, cell[0], cell[1], true, 0).getFacility().target.bank;
		moveEntry();
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		for (int i = 0; i < 30 && tableAtCursor() != null; i++) game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		Unit2 moved = tableAtCursor();
		assertEquals(17, moved.type.id);
		assertEquals(8000 - 5000, ArrayUtil.getBalance());
		// back on the board its build timer runs out and the same chef works there
		game.key(KeyEvent.KEYCODE_BACK);
		assertTrue(game.until(() -> moved.target != null));
		assertEquals(chef, moved.target.bank);
		assertSame(moved, moved.target.actor);
	}

	@Test
	public void backLeavesTheBuildMenu() {
		toBoardWithTable();
		game.key(KeyEvent.KEYCODE_BACK).frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(10);
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		// Neither the build menu nor a facility screen (mode 22) of its cell is left open.
		for (int i = 0; i < scenes().size(); i++) {
			if (scenes().sceneAt(i) instanceof CookingScreen) {
				int mode = ((CookingScreen) scenes().sceneAt(i)).mode2;
				assertTrue("mode " + mode, mode != 18 && mode != 22);
			}
		}
	}

	private int beltCells() {
		int n = 0;
		for (int y = 11; y <= 12; y++) {
			for (int x = 12; x <= 13; x++) {
				if (ArrayUtil.map.tiles[y][x].getType() == 3) n++;
			}
		}
		return n;
	}

	/** The belt page (室内, left of the first page) and its first site, then a 2 by 2 ring. */
	private void layBelts() {
		buildMenu(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(2, board().mode);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		for (int i = 0; i < 20; i++) game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
	}

	@Test
	public void aBeltAreaIsLaidAndChargedPerCell() {
		toBoardWithTable();
		layBelts();
		assertEquals(4, beltCells());
		assertEquals(8000 - 4 * ArrayUtil.buildings[3].cost + FIRST_BUILD_REWARD, ArrayUtil.getBalance());
		assertEquals("the mode stays for the next area", 2, board().mode);
	}

	@Test
	public void aSecondBeltAreaIsLaidBesideTheFirst() {
		toBoardWithTable();
		layBelts();
		// the next area's first corner takes the belts on the map into account, and its ring is laid
		confirmAt(16, 8);
		assertSame(board(), scenes().peek());
		confirmAt(17, 9);
		assertEquals(8, ArrayUtil.map.slots[3].size);
		assertEquals(2, ArrayUtil.map.queue.length);
	}

	@Test
	public void removingASideOfARingLeavesFloorThereAndTheRestRunsRound() {
		toBoardWithTable();
		// a 3 by 3 ring at 12..14, 10..12; its right side removed
		layBeltRing(36);
		buildMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
		confirmAt(14, 10);
		confirmAt(14, 12);
		for (int y = 10; y <= 12; y++) {
			assertNull(ArrayUtil.map.tiles[y][14].getFacility());
			assertTrue(ArrayUtil.map.tiles[y][14].isFloor());
		}
		// the ring closes through its inside: a 2 by 3 ring at 12..13, one run
		assertEquals(6, ArrayUtil.map.slots[3].size);
		assertEquals(1, ArrayUtil.map.queue.length);
		assertEquals(6, ArrayUtil.map.queue[0].length);
	}

	@Test
	public void beltsLaidWithSeatsShowTheSeatCount() {
		toBoardWithTable();
		buildMenu(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_LEFT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		for (int i = 0; i < 40; i++) game.key(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		// A 4 by 2 ring: its four straight belts each have a seat, its corners none.
		assertEquals(8, ArrayUtil.map.slots[3].size);
		ArrayUtil.Message shown = (ArrayUtil.Message) ArrayUtil.messages.items[ArrayUtil.messages.size - 1];
		assertEquals(GameForm.localizeWithCount("座席增加了<0>!!", 4), shown.text);
	}

	@Test
	public void aStockFacilityRemovedGoesBackToStock() {
		toBoardWithTable();
		// The table as a stock facility (flag 32): one owned and not placed.
		ArrayUtil.buildings[14].flags |= 32;
		ArrayUtil.buildings[14].count = 1;
		buildMenu();
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertNotNull(tableAtCursor());
		assertEquals("the stock is used up", 0, ArrayUtil.buildings[14].count);
		buildMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertNull(tableAtCursor());
		assertEquals(1, ArrayUtil.buildings[14].count);
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		buildMenu();
		assertEquals("the build menu offers it again", 1, board().mode);
	}

	@Test
	public void aDevelopmentShowsItsDishPanelOnTheBoard() throws IOException {
		toBoardWithTable();
		// A development kitchen, a chef of the staff standing on the board, a sushi type and its fish.
		ArrayUtil.map.place(27, 7, 6, true, 0);
		ArrayUtil.staff.clear();
		ArrayUtil.staff.add(ArrayUtil.persons[1]);
		ArrayUtil.spawnUnit(0, ArrayUtil.persons[1].id).warpTo(ArrayUtil.tileToScreen(5, 5), 0);
		ArrayUtil.recipes[0].setState(1);
		ArrayUtil.customers[0].setPhase(1);
		Bitmap before = game.shot(new File("target/shots/dish-panel-before.png"));
		// 经营 → 商品开发 → sushi type → base dish → its detail → 寿司开发 → 开始开发 (CookingDevelopTest).
		int[] keys = { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER,
				KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_DOWN };
		for (int key : keys) game.key(key).frames(10);
		for (int i = 0; i < 5; i++) game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(10);
		for (int i = 0; i < 3 && scenes().size() > 1; i++) game.key(KeyEvent.KEYCODE_BACK).frames(10);
		game.frames(20);
		assertSame(board(), scenes().peek());
		assertNotNull(ArrayUtil.development);
		Bitmap after = game.shot(new File("target/shots/dish-panel.png"));
		// The panel's band above the soft keys.
		int changed = 0;
		for (int x = 0; x < after.getWidth(); x++) {
			if (after.getPixel(x, 290) != before.getPixel(x, 290)) changed++;
		}
		assertTrue(changed > after.getWidth() / 2);
	}

	@Test
	public void aDragOverBeltsRemovesThem() {
		toBoardWithTable();
		layBelts();
		game.key(KeyEvent.KEYCODE_BACK).frames(5);
		buildMenu(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(3, board().mode);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		for (int i = 0; i < 20; i++) game.key(KeyEvent.KEYCODE_DPAD_LEFT);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertEquals(0, beltCells());
	}

	@Test
	public void theLeftSoftKeyTurnsTheTableBeforeItIsPlaced() {
		toBoardWithTable();
		buildMenu();
		game.key(KeyEvent.KEYCODE_MENU).frames(5);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		Unit2 table = tableAtCursor();
		assertNotNull(table);
		assertEquals(1, table.facing);
	}

	@Test
	public void theBuildMenusTabsTurnItsPages() {
		toBoardWithTable();
		game.key(KeyEvent.KEYCODE_BACK).frames(10).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(10);
		CookingScreen menu = (CookingScreen) scenes().peek();
		assertEquals(18, menu.mode2);
		// the third tab, 室内, then the second, 设施
		tapTouchArea(3, 0x50002);
		assertEquals(2, menu.getInt(0x50000, -1));
		tapTouchArea(3, 0x50001);
		assertEquals(1, menu.getInt(0x50000, -1));
	}

	/** Taps the middle of the touch area that the menu registered for the kind and id. */
	private void tapTouchArea(int kind, int id) {
		app.field.PlayfieldView view = app.field.GameScreen.mapView;
		ralrarex.android.component.Screen area = view.findKey(kind, id);
		game.tap(view.getX() + (area.x + area.width / 2) * view.getScale() / 100, view.getY() + (area.y + area.height / 2) * view.getScale() / 100).frames(10);
	}
}
