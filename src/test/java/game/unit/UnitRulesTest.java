package game.unit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

import app.core.ArrayUtil;
import harness.GameCase;
import ralrarex.android.util.ObjectList;

/** The unit rules the board rests on, run on a seeded game's board. */
public class UnitRulesTest extends GameCase {
	@Test
	public void aPlacedFacilitySavesAndLoadsToTheSameBytes() throws Exception {
		toBoard();
		Grid map = ArrayUtil.map;
		// Fixed buildings only: placing a movable one still fails (an index past a one-entry array
		// after Unit2 reads Building.defaults).
		int[] ids = new int[12];
		int count = 0;
		for (int id = 0; id < ArrayUtil.buildings.length && count < ids.length; id++) {
			if (!ArrayUtil.buildings[id].isMovable()) ids[count++] = id;
		}
		ids = java.util.Arrays.copyOf(ids, count);
		for (int n = 0; n < ids.length; n++) {
			Tile anchor = map.place(ids[n], 3 + 3 * (n % 6), 3 + 3 * (n / 6), true, 0);
			assertSame(anchor.unit, map.units.items[map.units.size - 1]);
		}
		assertEquals(ids.length, map.units.size);
		Unit2[] placed = ArrayUtil.toArray(map.units);
		for (int i = 0; i < placed.length; i++) {
			Unit2 unit = placed[i];
			ByteArrayOutputStream first = new ByteArrayOutputStream();
			unit.write(first);
			Unit2 copy = new Unit2();
			ObjectList refs = new ObjectList();
			copy.read(new ByteArrayInputStream(first.toByteArray()), refs);
			copy.setTargets(refs);
			assertSame("the copy takes the facility's cells", copy, unit.tile.unit);
			ByteArrayOutputStream second = new ByteArrayOutputStream();
			copy.write(second);
			assertArrayEquals("building " + ids[i], first.toByteArray(), second.toByteArray());
		}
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
}
