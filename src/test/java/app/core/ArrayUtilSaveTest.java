/*
 * Round-trips a game slot through saveGame and loadGame in store 0. Emptying the data tables
 * leaves only the slot's numbers, texts and flags to save. After saves and flags are wiped,
 * loading must restore them, and the system record must list the slot's summary.
 */
package app.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.Building;
import app.data.Customer;
import app.data.Event;
import app.data.Mission;
import app.data.Person;
import app.data.Recipe;
import app.data.Venue;
import game.unit.Grid;
import ralrarex.android.io.SaveStore;
import ralrarex.android.ui.TestApp;

/** The game slot and its directory in the system record, through the save store (store 0). */
@RunWith(RobolectricTestRunner.class)
public class ArrayUtilSaveTest {
	@Test
	public void slotComesBackFromItsRecordAndIsListedInTheSystemRecord() throws Exception {
		Robolectric.buildActivity(TestApp.class).setup();
		SaveStore.init();
		ArrayUtil.init();
		// Empty tables and a 0x0 grid keep everything but the slot's own fields out of the save.
		ArrayUtil.persons = new Person[0];
		ArrayUtil.customers = new Customer[0];
		ArrayUtil.events = new Event[0];
		ArrayUtil.missions = new Mission[0];
		ArrayUtil.venues = new Venue[0];
		ArrayUtil.recipes = new Recipe[0];
		ArrayUtil.buildings = new Building[0];
		ArrayUtil.map = new Grid(0, 0);
		ArrayUtil.currentSlot = 1;
		ArrayUtil.saves.ints[1] = 3;
		ArrayUtil.saves.ints[2] = 4;
		ArrayUtil.saves.ints[3] = 5;
		ArrayUtil.saves.ints[84] = 7;
		ArrayUtil.saves.longs[0] = 123456L;
		ArrayUtil.saves.texts[0] = "寿司店";
		ArrayUtil.setFlag(200);
		ArrayUtil.saveGame(false);
		// Copied now, since saves is replaced before the load.
		int[] ints = ArrayUtil.saves.ints.clone();

		ArrayUtil.saves = new ArrayUtil.SaveSlot();
		// A zeroed flag array, so flag 200 can only come back from the save.
		ArrayUtil.flags = new byte[ArrayUtil.flags.length];
		ArrayUtil.loadGame(false);
		assertArrayEquals(ints, ArrayUtil.saves.ints);
		assertEquals(123456L, ArrayUtil.saves.longs[0]);
		assertEquals("寿司店", ArrayUtil.saves.texts[0]);
		assertEquals(true, ArrayUtil.hasFlag(200));
		// Slot 1's summary: ints 1 to 3, set to 3, 4 and 5, read back as 30405, with the shop name
		// and the money as text.
		assertEquals(30405, ArrayUtil.record.settings[7]);
		assertEquals("寿司店", ArrayUtil.record.texts[3]);
		assertEquals("123456", ArrayUtil.record.texts[5]);
		assertEquals(null, SaveStore.read(0, 1));
	}
}
