/*
 * Base scene for the game's forms. update must run before the other methods, because it caches the
 * application, shared state, input manager, frame timer, map view and side bar that they read, and
 * it also clears the selection and the input. Static helpers turn numbers into comma-grouped text
 * and money strings, and they choose dollar, yen or unit-suffixed output from settings[17] and
 * TextUtil.isDefault. layoutBox draws a window centred on x = 120 and fills one reused 12-int
 * bounds array, which the layoutSimple, layoutRanged and layoutStyled wrappers return. getInt,
 * setValue and makeCode share one code format: the bits above the low 16 pick a setting group, and
 * the low 16 bits carry a value.
 */
package app.cooking;

import app.field.GameScreen;
import app.field.PlayfieldView;
import app.field.StatusBarPainter;
import app.field.TileCache;
import app.core.ArrayUtil;
import ralrarex.android.component.TouchEvent;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.Sound;
import ralrarex.android.ui.TextLayout;
import ralrarex.android.util.BitUtil;
import ralrarex.android.util.TextUtil;
import ralrarex.android.util.StringUtil;

public class GameForm extends Scene {
	protected StatusBarPainter assets;
	private int pulse;
	private int frameCount;
	private int animTick;
	private int[] layout;

	@Override
	public void render(Graphics graphics) {
		// Advances once per draw; wrapping at Integer.MAX_VALUE keeps it non-negative for the % 20
		// / 5 arrow bobbing in layoutBox.
		this.animTick = (this.animTick + 1) % 2147483647;
	}

	private static String formatCurrency(String scene, long target, boolean bl) {
		// When settings[17] is 1, amounts are scaled down and shown with "$". For example, "元"
		// with 12345 gives "$123", and "万" with 12345 gives "$1,234.5k".
		boolean compile = ArrayUtil.getInstance().record.settings[17] == 1;
		if ((scene.equals("万元")) || (scene.equals("万"))) {
			if (compile) {
				return "$" + formatGrouped(target / 10L) + "." + target % 10L + "k";
			}
			// Reached only when the dollar flag is off. If TextUtil.isDefault is false, "万"
			// amounts are multiplied by 10 and shown with "¥" and "k". If it is true, control
			// falls through to the plain number followed by the unit.
			if (!(TextUtil.isDefault())) {
				return "¥" + formatGrouped(target * 10L) + "k";
			}
		} else if (scene.equals("元")) {
			if (compile) {
				return "$" + formatGrouped(target / 100L);
			}
			if (!(TextUtil.isDefault())) {
				return "¥" + formatGrouped(target);
			}
		} else if (scene.equals("\\")) {
			if (compile) {
				return "$" + formatGrouped(target / 100L);
			}
			if (!(TextUtil.isDefault())) {
				return "¥" + formatGrouped(target);
			}
			// With the dollar flag off and default text on, only the backslash unit keeps its own
			// symbol as a prefix; every other unit ends up as a suffix in the last return.
			return "\\" + formatGrouped(target);
		}
		return compile ? formatGrouped(target / 100L) + scene : formatGrouped(target) + scene;
	}

	protected static String formatGrouped(long LONG) {
		// Grouping works on the absolute value, and the sign is put back in front at the end.
		boolean bl = LONG < 0L;
		String s = java.lang.String.valueOf(Math.abs(LONG));
		String something = "";
		int extra = s.length() - 1;
		// Walks the digits from right to left and puts a comma before every third digit counted
		// from the right. For example, 1234567 gives "1,234,567" and -1000 gives "-1,000".
		for (int i = 0; extra >= 0; extra--) {
			if (i > 0 && (i % 3 == 0)) {
				something = "," + something;
			}
			something = s.charAt(extra) + something;
			i++;
		}
		if (bl) {
			something = "-" + something;
		}
		return something;
	}

	protected final boolean selectIndex(int value) {
		this.selectedIndex = value;
		// Stores the choice before finishing, so whatever reads selectedIndex afterwards sees the
		// value and not the -1 that update set.
		return finish();
	}

	protected int selectedIndex;
	protected FrameTimer timer;
	protected ArrayUtil state2;

	// Draws a window centred on the 240x240 area (with optional page arrows and inner frame)
	// and returns its outer and inner bounds.
	private int[] layoutBox(Graphics graphics, int width, int height, String title, int marginX, int marginTop, int marginBottom, int arrowOffset, int flags, int page, int pageCount) {
		// Allocated once and refilled on every call, so any caller holding an earlier result sees
		// it overwritten.
		if (this.layout == null) {
			this.layout = new int[12];
		}

		String caption = title;
		// A positive pageCount appends a 1-based page number, for example " 2/3" for page 1 of 3.
		// A pageCount above 1 also ORs 0x3 into flags.
		if (pageCount > 0)
			caption = caption + " " + (page + 1) + "/" + pageCount;
		if (pageCount > 1)
			flags |= 0x3;
		int offsetY = 0;
		// If the window's bottom, taking the current translation into account, would pass the
		// screen height, offsetY shifts it up by the overflow. With height 200, translateY 30 and
		// screen height 240, bottom is 252, so offsetY is -12.
		int bottom = 6 + (16 + height + graphics.getTranslateY());
		if (bottom > screen.getHeightPercent())
			offsetY = screen.getHeightPercent() - bottom;
		state2.drawWindow(graphics, width, height, offsetY, caption);
		// Arrows are drawn only while this form is the top scene of the FrameTimer stack and the
		// app is running. The pulse % 20 / 5 term moves them outward by 0 to 3 pixels in a cycle
		// of 20 draws.
		if (isCurrentAndReady()) {
			this.pulse = (this.pulse + 1) % 2147483647;
			int leftX = 120 - arrowOffset - 6 - this.pulse % 20 / 5;
			int rightX = arrowOffset + 120 + 3 + this.pulse % 20 / 5;
			// An arrowOffset of -1 places the arrows from the window width instead, moving with
			// animTick.
			if (arrowOffset == -1) {
				leftX = 120 - width / 2 + 15 - this.animTick % 20 / 5;
				rightX = width / 2 + 120 - 15 + this.animTick % 20 / 5 - 5;
			}
			if (!(TextUtil.isDefault())) {
				leftX -= 5;
				rightX += 5;
			}
			if (BitUtil.isSet(flags, 1))
				PlayfieldView.drawTile(graphics, 1, leftX, (240 - height) / 2 + 7 + offsetY, state2.sprites.sprites[1], 3, 16);
			if (BitUtil.isSet(flags, 2))
				PlayfieldView.drawTile(graphics, 1, rightX, (240 - height) / 2 + 7 + offsetY, state2.sprites.sprites[1], 1, 18);
		}
		// Outer bounds, in the order top, right, bottom, left, followed by inclusive width and
		// height. For width 200 and height 170 with no offset, these are 51, 220, 205 and 20,
		// giving 201 by 155.
		this.layout[0] = 120 - height / 2 + 16 + offsetY;
		this.layout[3] = 120 - width / 2;
		this.layout[1] = this.layout[3] + width;
		this.layout[2] = this.layout[0] + height - 16;
		this.layout[4] = this.layout[1] - this.layout[3] + 1;
		this.layout[5] = this.layout[2] - this.layout[0] + 1;
		// Inner bounds inset by the margins, with their inclusive sizes in 10 and 11. A marginX of
		// 8 on the example above gives 28 to 212, so 185 wide.
		this.layout[9] = this.layout[3] + marginX;
		this.layout[7] = this.layout[1] - marginX;
		this.layout[6] = this.layout[0] + marginTop;
		this.layout[8] = this.layout[2] - marginBottom;
		this.layout[10] = this.layout[7] - this.layout[9] + 1;
		this.layout[11] = this.layout[8] - this.layout[6] + 1;
		if (BitUtil.isSet(flags, 4))
			this.state2.drawPanel(graphics, this.layout[9], this.layout[6], this.layout[7], this.layout[8]);
		return this.layout;
	}

	protected IApplication app;
	protected CookingScreen entry;
	protected InputManager componentInfo;
	protected PlayfieldView screen;
	public static String localize(String string) {
		return TextUtil.localize(string);
	}

	public static String localizeWithCount(String string, int count) {
		return StringUtil.format(TextUtil.localize(string), java.lang.String.valueOf(count));
	}

	/**
	 * 格式化货币数字
	 * 
	 * @param unit   原始货币单位("万元","万","元","\\")
	 * @param target     要格式化的数值
	 * @return 格式化货币
	 */
	public static String formatMoney(String unit, long target) {
		return formatCurrency(unit, target, true);
	}

	protected static String trimTo(String string, int i) {
		String result = string;
		result = StringUtil.fitWidth(result, 5);
		return result;
	}

	public boolean onEvent(TouchEvent event) {
		return true;
	}

	protected static String pad(int i, int length) {
		String s = java.lang.String.valueOf(i);
		return StringUtil.fitWidth(s, length);
	}

	protected static String padWith(int value, int level, char c) {
		String s = java.lang.String.valueOf(value);
		return StringUtil.pad(s, 2, c, false);
	}

	public static String formatAmount(String currency, long amount) {
		if (TextUtil.isDefault()) {
			return formatGrouped(amount) + currency;
		}
		if (currency.contains("万")) {
			return formatGrouped(amount * 10L) + "k";
		}
		return java.lang.String.valueOf(formatGrouped(amount));
	}

	@Override
	public boolean close() {
		TileCache.getInstance().hasTilsetImage(this.screen);
		return true;
	}

	public static String localizeAndJoin(String string, String value) {
		String localized = TextUtil.localize(string);
		String result = StringUtil.format(localized, value);
		return result;
	}

	protected final int[] layoutRanged(Graphics graphics, int width, int height, String title, int marginX, int marginTop, int marginBottom, int arrowOffset, int page, int pageCount) {
		// Always passes margin 8, width-based arrow placement (-1) and flag 4, so that the inner
		// panel is drawn. The caller's marginX, arrowOffset and flags-free signature do not reach
		// layoutBox.
		return layoutBox(graphics, width, height, title, 8, marginTop, marginBottom, -1, 4, page, pageCount);
	}

	public static TextLayout loadUi(String string) {
		TextLayout seb = TextLayout.create(string);
		return seb;
	}

	@Override
	public int getInt(int code, int arg1) {
		// The low 16 bits are masked off, so only the group selects the stored value. Unknown
		// groups read as 0.
		switch (code & ~0xffff) {
		case 0x60000:
			return this.state2.saves.ints[10];
		case 0x70000:
			return this.state2.saves.ints[11];
		case 0x80000:
			return this.state2.record.settings[3];
		case 0x90000:
			return this.state2.record.settings[4];
		case 0xa0000:
			return this.state2.record.settings[17];
		case 0xb0000:
			return this.state2.record.settings[16];
		default:
			return 0;
		}
	}

	@Override
	public boolean load() {
		this.frameCount = (this.frameCount + 1) % 2147483647;
		return true;
	}

	protected static boolean isCompact() {
		return TextUtil.isDefault();
	}

	/**
	 * 格式化货币数字
	 *
	 * @param target     要格式化的数值
	 * @return 格式化货币
	 */
	public static String formatYuan(long target) {
		return formatCurrency("元", target, true);
	}

	protected GameForm(int i) {
		super(i);
	}

	// Combines a setting group code with a 16-bit value.
	public static int makeCode(int code, int value) {
		// Keeps only the low 16 bits of value and ORs in the group. For example, makeCode(0x80000,
		// 3) gives 0x80003, and a value of -1 gives 0xffff in the low bits.
		return (short) value & 0xffff | code;
	}

	@Override
	public boolean update() {
		this.app = IApplication.getInstance();
		this.state2 = ArrayUtil.getInstance();
		this.componentInfo = InputManager.getInstance();
		this.timer = FrameTimer.getInstance();
		this.screen = GameScreen.mapView;
		this.assets = GameScreen.sideBar;
		this.selectedIndex = -1;
		this.componentInfo.reset();
		TileCache.getInstance().hasTilsetImage(this.screen);
		return true;
	}

	@Override
	public void setValue(int code, int value) {
		Sound ui = Sound.getInstance();
		switch (code & ~0xffff) {
		case 0x10000:
			// The value is used as a bit position, so 2 sets the key mask to 4.
			this.componentInfo.setKeyMask(1 << value);
			break;
		case 0x60000:
			this.state2.saves.ints[10] = value;
			this.componentInfo.setOption(value == 1);
			this.state2.cache.refresh();
			this.timer.invalidate();
			break;
		case 0x70000:
			this.state2.saves.ints[11] = value;
			break;
		case 0x80000:
			// Applies only on a change. The level times 51 gives the channel volume, so 5 maps to
			// 255, and level 0 also mutes the channel.
			if (this.state2.record.settings[3] != value) {
				this.state2.record.settings[3] = value;
				ui.setVolume(0, this.state2.record.settings[3] * 51);
				ui.setMuted(0, this.state2.record.settings[3] == 0);
				ui.apply();
			}
			break;
		case 0x90000:
			if (this.state2.record.settings[4] != value) {
				this.state2.record.settings[4] = value;
				ui.setVolume(1, this.state2.record.settings[4] * 51);
				ui.setMuted(1, this.state2.record.settings[4] == 0);
				ui.apply();
				ui.play(13);
			}
			break;
		case 0xa0000:
			// This is the flag that formatCurrency reads to pick "$" output. The cache fields are
			// set to -1 before the timer is invalidated.
			this.state2.record.settings[17] = value;
			this.state2.cache.lastX = -1;
			this.state2.cache.lastY = -1;
			this.state2.cache.lastWidth = -1;
			this.state2.cache.lastMoney = -1L;
			this.state2.cache.lastLength = -1;
			this.timer.invalidate();
			break;
		case 0xb0000:
			this.state2.record.settings[16] = value;
			// A value of -1 selects display mode -1; any other value restores the application's
			// default mode.
			if (this.state2.record.settings[16] == -1)
				this.app.setDisplayMode(-1);
			else
				this.app.setDisplayMode(this.app.getDefaultDisplayMode());
			this.state2.cache.refresh();
			this.timer.invalidate();
			// The event queue can be null here, so it is checked before being flagged as changed.
			if (this.componentInfo.getEventQueue() != null)
				this.componentInfo.getEventQueue().setChanged(true);
			break;
		}
	}

	protected final int[] layoutSimple(Graphics graphics, int width, int height, String title, int marginX, int marginTop, int marginBottom, int flags) {
		return layoutBox(graphics, width, height, title, marginX, marginTop, marginBottom, -1, flags, 0, -1);
	}

	protected final boolean isCurrentAndReady() {
		// Compares against the live top of the FrameTimer stack, so a form covered by another
		// scene stops animating its arrows.
		return this == FrameTimer.getInstance().peek() && this.app.isRunning();
	}

	protected final boolean selectByKeys(String string, String other) {
		// Keeps the created screen in entry before switching, so the form can still refer to it
		// later.
		this.entry = CookingScreen.createWith(string, other);
		return switchTo(this.entry);
	}

	protected final int[] layoutStyled(Graphics graphics, int width, int height, String title, int marginX, int marginTop, int marginBottom, int arrowOffset, int flags) {
		// Always draws arrows 80 pixels out from the centre with flag 4, which draws the inner
		// panel, and ignores the caller's arrowOffset and flags.
		return layoutBox(graphics, width, height, title, marginX, marginTop, marginBottom, 80, 4, 0, -1);
	}

	protected final boolean selectByKey(String string) {
		return switchTo(CookingScreen.create(string));
	}
}
