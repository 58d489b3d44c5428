/*
 * Checks GameForm's digit grouping and its money units, which it chooses from the dollar setting
 * in ArrayUtil.record or from the default Locale. It also checks that values written through a
 * form land in their storage slots and read back. Each test starts from ArrayUtil.init(), and the
 * default Locale is restored after every test because one test changes it for the whole JVM.
 */
package app.cooking;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.core.ArrayUtil;
import org.robolectric.Robolectric;
import ralrarex.android.ui.TestApp;

/** GameForm's number and money formatting, shared by every screen. */
@RunWith(RobolectricTestRunner.class)
public class GameFormTest {
	/**
	 * JUnit makes a new instance for each test, so this holds the default that was in force when
	 * that test began.
	 */
	private final Locale locale = Locale.getDefault();

	@Before
	public void newRecord() {
		ArrayUtil.init();
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void groupsDigitsByThreeWithTheSign() {
		assertEquals("-1,234,567", GameForm.formatGrouped(-1234567));
		assertEquals("999", GameForm.formatGrouped(999));
		assertEquals("0", GameForm.formatGrouped(0));
	}

	@Test
	public void dollarSettingScalesEveryUnit() {
		ArrayUtil.record.settings[17] = 1;
		// With the dollar setting on, 元 amounts are divided by 100: 1234 万元 is 12,340,000 元, which
		// becomes 123,400 and shows as $123.4k.
		assertEquals("$123.4k", GameForm.formatMoney("万元", 1234));
		assertEquals("$123", GameForm.formatMoney("元", 12345));
		assertEquals("$1,234", GameForm.formatMoney("\\", 123456));
		assertEquals("5人", GameForm.formatMoney("人", 500));
	}

	@Test
	public void languageDecidesTheUnitWithoutTheDollarSetting() {
		Locale.setDefault(Locale.CHINA);
		assertEquals("1,234万元", GameForm.formatMoney("万元", 1234));
		assertEquals("1,234万", GameForm.formatAmount("万", 1234));
		Locale.setDefault(Locale.US);
		// Under the US locale, 万元 is scaled by ten thousand and shown in thousands: 1234 gives
		// 12,340,000, which shows as ¥12,340k.
		assertEquals("¥12,340k", GameForm.formatMoney("万元", 1234));
		assertEquals("¥12,345", GameForm.formatMoney("元", 12345));
		assertEquals("12,340k", GameForm.formatAmount("万", 1234));
	}

	@Test
	public void settingsAreWrittenWhereTheyAreReadBack() {
		Robolectric.buildActivity(TestApp.class).setup();
		GameForm form = new GameForm(3);
		form.update();
		// Each pair is a setValue code and the settings slot it must write. Reading with 0x1234 in
		// the low bits still returns the value.
		int[][] codeAndSlot = {{0x80000, 3}, {0x90000, 4}, {0xa0000, 17}, {0xb0000, 16}};
		for (int[] c : codeAndSlot) {
			form.setValue(c[0], 2);
			assertEquals(2, ArrayUtil.record.settings[c[1]]);
			assertEquals(2, form.getInt(c[0] | 0x1234, 0));
		}
		form.setValue(0x60000, 1);
		form.setValue(0x70000, 3);
		assertEquals(1, form.getInt(0x60000, 0));
		// Code 0x70000 writes to saves.ints[11], not to record.settings.
		assertEquals(3, ArrayUtil.saves.ints[11]);
		assertEquals(-1L, ArrayUtil.cache.lastMoney);
		assertEquals(0, form.getInt(0x50000, 0));
	}
}
