package game.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import android.view.KeyEvent;
import org.robolectric.annotation.GraphicsMode;

import app.core.ArrayUtil;
import harness.GameCase;
import ralrarex.android.util.ObjectList;

/** The unit rules the board rests on, run on a seeded game's board. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnitRulesTest extends GameCase {
	@Test
	public void everyFacilityPlacesAndSavesAndLoadsToTheSameBytes() throws Exception {
		toBoard();
		Grid map = ArrayUtil.map;
		for (int start = 0; start < ArrayUtil.buildings.length; start += 36) {
			map.reset();
			int count = Math.min(36, ArrayUtil.buildings.length - start);
			for (int n = 0; n < count; n++) {
				Tile anchor = map.place(start + n, 3 + 3 * (n % 6), 3 + 3 * (n / 6), true, 0);
				assertSame(anchor.unit, map.units.items[map.units.size - 1]);
				// seats and kitchens (kind 4) take their worker at once
				if (start + n == 13 || anchor.unit.type.kind == 4) assertSame(anchor.unit, anchor.unit.target.actor);
			}
			assertEquals(count, map.units.size);
			Unit2[] placed = ArrayUtil.toArray(map.units);
			for (int i = 0; i < placed.length; i++) {
				Unit2 unit = placed[i];
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				unit.write(bytes);
				Unit2 copy = new Unit2();
				ObjectList refs = new ObjectList();
				copy.read(new ByteArrayInputStream(bytes.toByteArray()), refs);
				copy.setTargets(refs);
				assertSame("the copy takes the facility's cells", copy, unit.tile.unit);
				ByteArrayOutputStream second = new ByteArrayOutputStream();
				copy.write(second);
				assertArrayEquals("building " + unit.type.id, bytes.toByteArray(), second.toByteArray());
			}
		}
		// the first development kitchen brought the first chef
		assertEquals(1, ArrayUtil.staff.size);
		assertTrue(((app.data.Person) ArrayUtil.staff.items[0]).hasFlag(2));
	}

	@Test
	public void liveGuestsAndChefsSaveAndLoadToTheSameBytes() throws Exception {
		toBoard();
		ArrayUtil.map.place(17, 7, 6, true, 0);
		assertTrue(game.until(() -> ArrayUtil.unitLists[1].size > 0));
		BattleUnit[] units = { (BattleUnit) ArrayUtil.unitLists[0].items[0], (BattleUnit) ArrayUtil.unitLists[1].items[0] };
		for (int i = 0; i < units.length; i++) {
			ByteArrayOutputStream first = new ByteArrayOutputStream();
			units[i].save(first);
			BattleUnit copy = new BattleUnit(true);
			copy.load(new ByteArrayInputStream(first.toByteArray()));
			assertEquals(i, copy.mode);
			assertEquals(units[i].bank, copy.bank);
			ByteArrayOutputStream second = new ByteArrayOutputStream();
			copy.save(second);
			assertArrayEquals(first.toByteArray(), second.toByteArray());
		}
	}

	@Test
	public void aPasserByTurnsInAtTheEntranceWhenSeatsStand() {
		toBoard();
		ArrayUtil.map.place(18, 2, 6, true, 0);
		ArrayUtil.map.place(13, 6, 6, true, 0);
		// the visitors' count of the day rises as one heads for the seat
		assertTrue(game.until(() -> ArrayUtil.saves.ints[70] > 0));
	}

	@Test
	public void aGuestWalksFromTheEntranceToTheSeatAndSitsThere() {
		toBoard();
		ArrayUtil.map.place(18, 2, 6, true, 0);
		Tile seat = ArrayUtil.map.place(13, 6, 6, true, 0);
		// a guest stands on the seat's place (its centre) with the seat as the cell it acts at
		assertTrue(game.until(() -> {
			for (int i = 0; i < ArrayUtil.unitLists[1].size; i++) {
				BattleUnit guest = (BattleUnit) ArrayUtil.unitLists[1].items[i];
				if (guest != null && guest.tileX == seat.x && guest.tileY == seat.y && (int) guest.posX == seat.screenX + 30 && (int) guest.posY == seat.screenY + 15) return true;
			}
			return false;
		}));
	}

	@Test
	public void guestsWaitingForOneSeatTakeOnePlaceEachInLine() {
		toBoard();
		ArrayUtil.map.place(18, 2, 6, true, 0);
		Tile seat = ArrayUtil.map.place(13, 6, 6, true, 0);
		// three or more guests wait in line at the seat, each at a place (pixel) of its own
		assertTrue(game.until(() -> {
			java.util.Set<Long> places = new java.util.HashSet<>();
			for (int i = 0; i < ArrayUtil.unitLists[1].size; i++) {
				BattleUnit guest = (BattleUnit) ArrayUtil.unitLists[1].items[i];
				int place = guest == null || guest.tileX != seat.x || guest.tileY != seat.y || guest.actionArg1 != -1 ? -1 : guest.actionParam;
				if (place < 0) continue;
				int[] at = ArrayUtil.getSlotPosition(seat.x, seat.y, guest.facing, place, guest, guest.energy);
				if (!places.add(at[0] * 100000L + at[1])) return false;
			}
			return places.size() >= 3;
		}));
	}

	@Test
	public void aNewGameStartsWithTheRegularsDishesOnTheMenu() {
		toBoard();
		assertEquals(ArrayUtil.regulars.length, ArrayUtil.menus[1].size);
		assertEquals(ArrayUtil.regulars[0].name, ((Dish) ArrayUtil.menus[1].items[0]).name);
	}

	@Test
	public void customersArriveAsGuestsOfDistinctPersons() throws Exception {
		toBoard();
		assertTrue(game.until(() -> ArrayUtil.unitLists[1].size > 0));
		assertEquals(0, ArrayUtil.unitLists[0].size);
		for (int i = 0; i < ArrayUtil.unitLists[1].size; i++) {
			BattleUnit guest = (BattleUnit) ArrayUtil.unitLists[1].items[i];
			assertEquals(1, guest.mode);
			assertTrue(ArrayUtil.units.indexOf(guest) >= 0);
			assertSame(guest, ArrayUtil.findUnit(guest.bank));
			for (int j = 0; j < i; j++) assertNotEquals(guest.bank, ((BattleUnit) ArrayUtil.unitLists[1].items[j]).bank);
		}
	}

	/** Lays a 2 by 2 belt ring through the build menu with a kitchen at it; the belt unit once a plate stands on it. */
	private Unit2 plateOnBelt() {
		// a 2 by 2 ring at 12..13, 11..12
		layBeltRing(20);
		// a kitchen facing the ring brings its chef, who rests, cooks and sets the plates on the belt
		ArrayUtil.map.place(17, 12, 13, true, 0);
		Unit2[] belt = new Unit2[1];
		assertTrue(game.until(() -> {
			for (int i = 0; i < ArrayUtil.map.units.size; i++) {
				Unit2 unit = (Unit2) ArrayUtil.map.units.items[i];
				if (unit.queue != null && unit.queue.children.size > 0) belt[0] = unit;
			}
			return belt[0] != null;
		}));
		return belt[0];
	}

	@Test
	public void aPlateReachesTheBeltFromACookingChef() {
		toBoard();
		plateOnBelt();
	}

	@Test
	public void theKitchenSetsItsPlatesDownOnPlacesOfTheBelt() {
		toBoard();
		plateOnBelt();
		// for a while every plate stands on one of its belt cell's places, where the board draws
		// it and the cursor by the belt finds it (BoardScreen.findNearestEntry); a plate that has
		// run one past the last place is moved on to the next cell in the same step
		int end = ArrayUtil.frame + 300;
		boolean[] off = new boolean[1];
		game.until(() -> {
			for (int i = 0; i < ArrayUtil.map.slots[3].size; i++) {
				// the game thread changes the lists meanwhile
				Unit2 belt = (Unit2) ArrayUtil.map.slots[3].items[i];
				for (int k = 0; belt != null && k < belt.queue.children.size; k++) {
					Entity plate = (Entity) belt.queue.children.items[k];
					off[0] |= plate != null && plate.kind > belt.queue.getFrameCount();
				}
			}
			return off[0] || ArrayUtil.frame >= end;
		});
		assertFalse(off[0]);
	}

	@Test
	public void aBeltSavedWithAPlateLoadsBackWithThePlateAndItsDish() throws Exception {
		toBoard();
		Unit2 belt = plateOnBelt();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		belt.write(bytes);
		Dish dish = ((Entity) belt.queue.children.items[0]).data;
		Unit2 copy = new Unit2();
		copy.read(new ByteArrayInputStream(bytes.toByteArray()), new ObjectList());
		assertSame(dish, ((Entity) copy.queue.children.items[0]).data);
		assertTrue(ArrayUtil.dishes.indexOf(dish) >= 0);
	}

	@Test
	public void theShopInfoShowsTheBestDish() {
		toBoard();
		// before any plate is made: the most delicious dish on the menus
		Dish top = null;
		for (int m = 0; m < ArrayUtil.menus.length; m++) for (int i = 0; i < ArrayUtil.menus[m].size; i++) {
			Dish d = (Dish) ArrayUtil.menus[m].items[i];
			if (top == null || d.attributeLevels[0] > top.attributeLevels[0]) top = d;
		}
		// main menu → 情报 → 店铺情报, 最高美味
		game.key(KeyEvent.KEYCODE_BACK).frames(10);
		for (int i = 0; i < 3; i++) game.key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5).key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_DOWN);
		game.key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		game.key(KeyEvent.KEYCODE_DPAD_DOWN).key(KeyEvent.KEYCODE_DPAD_CENTER).frames(5);
		assertTrue(game.until(() -> scenes().peek() instanceof app.cooking.CookingScreen && ((app.cooking.CookingScreen) scenes().peek()).mode2 == 71));
		assertSame(top, ((app.cooking.CookingScreen) scenes().peek()).choices3.items[0]);
	}

	/** Waits for the condition for up to the given minutes, holding the clock early in the open hours (step 40), far from closing. */
	private boolean untilEarly(int minutes, BooleanSupplier condition) {
		return within(minutes, () -> {
			ArrayUtil.saves.ints[4] = Math.min(ArrayUtil.saves.ints[4], 40 * 1200);
			return condition.getAsBoolean();
		});
	}

	@Test
	public void guestsOfARestaurantBuiltFromTheMenusEatFromTheBeltPayAndLeave() {
		toBoard();
		// the entrance, a 3 by 3 ring, a kitchen at it, and a seat where guests wait for a place at the belt
		buildRestaurant();
		assertEquals(8, ArrayUtil.map.slots[3].size);
		for (int id : new int[] { 18, 13, 17 }) assertEquals("building " + id, 1, ArrayUtil.map.layers[id].size);
		// a guest comes in, sits at a straight belt, takes a plate off it when it passes and eats it
		assertTrue(untilEarly(6, () -> {
			for (int k = 0; k < ArrayUtil.unitLists[1].size; k++) {
				// the game thread changes the guests meanwhile, so each is read once
				BattleUnit guest = (BattleUnit) ArrayUtil.unitLists[1].items[k];
				Unit2 place = guest == null ? null : guest.actor;
				Entity plate = guest == null ? null : guest.heldPlate;
				if (place != null && place.type.kind == 3 && plate != null && plate.state == 2 && plate.tile == null) return true;
			}
			return false;
		}));
		// an eaten plate is let go; a guest that ate more than one leaves its seat at the belt
		// by the pay path once full
		assertTrue(untilEarly(8, () -> {
			for (int k = 0; k < ArrayUtil.unitLists[1].size; k++) {
				BattleUnit guest = (BattleUnit) ArrayUtil.unitLists[1].items[k];
				if (guest != null && guest.handoverItems != null && guest.handoverItems.size > 1 && guest.actor == null && guest.heldPlate == null) return true;
			}
			return false;
		}));
		// it pays its plates at the seat's till (op 40), walks out and is taken off the map
		BattleUnit[] payer = new BattleUnit[1];
		long[] due = new long[2];
		assertTrue(untilEarly(8, () -> {
			for (int k = 0; k < ArrayUtil.unitLists[1].size; k++) {
				BattleUnit guest = (BattleUnit) ArrayUtil.unitLists[1].items[k];
				int[] cmd = guest == null || guest.actionKind == 8 ? null : guest.getCommand();
				if (cmd == null || cmd[0] != 40 || cmd[1] >= 8 || guest.handoverItems.size == 0) continue;
				due[0] = ArrayUtil.saves.longs[0];
				for (int j = 0; j < guest.handoverItems.size; j++) due[1] += ((Dish) guest.handoverItems.items[j]).getBonusScore();
				payer[0] = guest;
				return true;
			}
			return false;
		}));
		assertTrue(untilEarly(4, () -> ArrayUtil.units.indexOf(payer[0]) == -1));
		assertTrue(ArrayUtil.saves.longs[0] >= due[0] + due[1]);
	}
}
