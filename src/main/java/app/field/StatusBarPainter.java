/*
 * Draws a sprite-based control bar around the map view, registers a touch region for each enabled
 * button, and turns touch events on those regions into presses, releases and clicks on the shared
 * InputManager. The static loadIcons must fill the image array before any drawing, because every
 * sprite lookup reads it. Rows in the buttons table point into the sprites table, and each sprites
 * row points into the image array, so the three tables must stay consistent. The mode field picks
 * one of three layouts: a full panel with clock and battery, a bottom bar, or two corner buttons.
 * Mode can change from outside through setMode or when button 12 or 13 is pressed.
 */
package app.field;

import android.os.Build;
import android.provider.Settings;

import java.util.Calendar;

import app.cooking.CookingScreen;
import app.cooking.FrameTimer;
import app.cooking.SaveTransferForm;
import app.core.ArrayUtil;
import ralrarex.android.component.ButtonSkin;
import ralrarex.android.component.Screen;
import ralrarex.android.component.TouchEvent;
import ralrarex.android.core.Painter;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.IApplication;
import ralrarex.android.ui.InputManager;
import ralrarex.android.ui.OffscreenBuffer;
import ralrarex.android.util.Archive;
import ralrarex.android.util.TextUtil;

public final class StatusBarPainter extends Painter {

	/**
	 * Created lazily by getInstance; the private constructor is the only place an instance is
	 * made.
	 */
	private static StatusBarPainter instance;

	/**
	 * One image per entry of imageFiles, indexed by the first column of each sprites row. It stays
	 * null or partly filled if loadIcons fails.
	 */
	private static OffscreenBuffer[] images;
	private static String[] imageFiles = {"keypad01.png", "keypad02.png", "battery.png"};
	/**
	 * Reference widths that the sprites table coordinates are written against. drawSprite divides
	 * the real image width by these to scale source rectangles.
	 */
	private static int[] baseWidths = {512, 512, 128};
	// 图片, 偏移x, 偏移y, 源x, 源y, 宽, 高
	private static int[][] sprites = {
		{0,      0,   0,   0,   0, 320, 160}, // 背景
		{1,      0,   0,   0,   0, 320,  65},
		{1,      0,   0,   0,  67, 320,  50},
		{1,      0,   0,   0, 118, 320,  90},
		{0,      0,   0,   1, 161,  73,  37}, // 功能按钮
		{0,     -5,  -7,  75, 161,  81,  47}, // 功能按钮·按下
		{0,     -1,   1, 237, 161,  73,  34}, // 功能按钮·禁用
		{0,      0,   0,   0, 198,  75,  20},
		{0,     -5,  -2, 320, 230,  82,  22},
		{0,     -1,   0, 237, 196,  73,  17},
		{0,      0,   0, 322,   1, 109,  57},
		{0,      0,   0, 322,  59, 109,  57},
		{0,      0,   0, 322, 117,  56, 109},
		{0,      0,   0, 379, 117,  56, 109},
		{0,      0,   0, 157, 161,  78,  78},
		{0,      0,   0, 432,  13,  21,  19},
		{0,      0,   0, 454,  13,  20,  19},
		{0,      0,   0, 432,   0,  52,  12},
		{0,      0,   0, 432,  53,  52,  12},
		{0,      0,   0, 432,  65,  22,  12},
		{0,      0,   0, 453,  65,  22,  12},
		{1,     -1,   0, 320,   0,  85,  46},
		{1,      1,   0, 320,  46,  85,  46},
		{2,      0,   0, 106,   1,  10,   5},
		{2,      0,   0, 106,   7,  10,   5},
		{2,      0,   0,   2,   1,   8,  10},
		{2,      0,   0,  12,   1,   8,  10},
		{2,      0,   0,  22,   1,   8,  10},
		{2,      0,   0,  32,   1,   8,  10},
		{2,      0,   0,  42,   1,   8,  10},
		{2,      0,   0,  52,   1,   8,  10},
		{2,      0,   0,  62,   1,   8,  10},
		{2,      0,   0,  72,   1,   8,  10},
		{2,      0,   0,  82,   1,   8,  10},
		{2,      0,   0,  92,   1,   8,  10},
		{2,      0,   0, 102,   1,   3,  10},
		{2,      0,   0,   0,  15,  21,  11},
		{2,      0,   0,  21,  15,  21,  11},
		{2,      0,   0,  42,  15,  21,  11},
		{2,      0,   0,  63,  15,  21,  11},
		{2,      0,   0,  84,  15,  21,  11},
		{2,      0,   0,   0,  27,  21,  11},
		{2,      0,   0,  21,  27,  21,  11},
		{2,      0,   0,  42,  27,  21,  11},
		{2,      0,   0,  63,  27,  21,  11},
		{2,      0,   0,  84,  27,  21,  11},
		{2,      0,   0,   0,  39,  21,  11},
		{2,      0,   0,  21,  39,  21,  11},
		{2,      0,   0,  42,  39,  21,  11},
		{2,      0,   0,  63,  39,  21,  11},
		{2,      0,   0,  84,  39,  21,  11},
	};
	// 左边距, 右边距, 上边距, 下边距, 底图, 按下图, 禁用图
	private static int[][] buttons = {
		{ 10,  -7,  10,  10,   4,   5,   6},
		{ -6,  10,  10,  10,   4,   5,   6},
		{ 10,  -7,  10,  10,   4,   5,   6},
		{ 25,  29,   0,  -9,  10,  10,  -1},
		{ 27,  27,  -5,  20,  11,  11,  -1},
		{ 30,  -8,  27,  27,  12,  12,  -1},
		{ -7,  30,  25,  26,  13,  13,  -1},
		{-16, -15, -16, -15,  14,  14,  -1},
		{  2,   2,   5,   5,   7,   8,   9}, // debug
		{  2,   2,   5,   5,   7,   8,   9}, // skip
		{  2,   2,   5,   5,   7,   8,   9}, // dialog
		{  2,   2,   5,   5,   7,   8,   9}, // hittest
		{ 10,  10,  10,  10,   7,   8,   9},
		{ 10,  -7,  10,  10,   7,   8,   9},
	};
	/**
	 * Matched case-insensitively against the left label. A match switches the layouts to the
	 * variant that shows button 2 and a language sprite.
	 */
	private static String[] siteLabels = {"网站", "site", "web"};

	/**
	 * Time the left-button hold began, or 0 when no long press is being timed.
	 */
	private long pressTime;
	/**
	 * Shared by all draws, so the calendar is only reset when the current minute window has
	 * passed.
	 */
	private static Calendar clockCalendar;
	private static long minuteStart;
	private static long minuteEnd;

	// 显示模式
	private int mode;

	/**
	 * Receives the press-effect objects that onEvent creates.
	 */
	private ObjectManager dispatcher = ObjectManager.getInstance();
	private IApplication application;
	private InputManager menuState;
	/**
	 * Toggled by button 11; this class only flips it.
	 */
	protected boolean hitTestVisible;
	private Font paintState = new Font();

	public static void loadIcons(Archive assets) {
		try {
			images = new OffscreenBuffer[imageFiles.length];
			for (int i = 0; i < images.length; i++)
				images[i] = OffscreenBuffer.create(assets.open(imageFiles[i]));

			// check「原画分辨率」
			int dim = images[0].getWidth();
			// Any first-image width other than these three makes the first two images scale
			// against 484 and 405 instead of 512.
			if (dim != 384 && dim != 512 && dim != 768) {
				baseWidths[0] = 484;
				baseWidths[1] = 405;
			}
		} catch (Exception ignore) {
		}
	}

	/**
	 * Private, so the singleton in getInstance is the only instance.
	 */
	private StatusBarPainter() {
		this.application = IApplication.getInstance();
		this.menuState = InputManager.getInstance();
		// Integer math converts the app scale into this bar's scale: an app scale of 200 gives
		// 200*240/100 = 480, then 480*100/320 = 150.
		this.setScale(application.getScale() * 240 / 100 * 100 / 320);
		paintState.setSize(14);

		this.mode = 0;

		{
			// Android 3.x 上取消部分按钮的边距
			if (Integer.parseInt(Build.VERSION.RELEASE.substring(0, 1)) == 3) {
				// Only the first character of the release string is parsed, so these two margins
				// are zeroed whenever it reads 3.
				buttons[5][0] = 0;
				buttons[6][1] = 0;
			}
		}
	}

	/**
	 * Draws the time right-aligned to the left of x. Leading hour zeros are dropped, while minutes
	 * are always shown as two digits.
	 */
	private void drawClock(Graphics graphics, float x, float y) {
		if (clockCalendar == null) {
			clockCalendar = Calendar.getInstance();
		}
		Calendar calendar = clockCalendar;
		long currentTimeMillis = System.currentTimeMillis();
		// 每分钟只更新一次时间
		if (currentTimeMillis < minuteStart || minuteEnd <= currentTimeMillis) {
			calendar.setTimeInMillis(currentTimeMillis);
			// Calendar fields 14, 13, 11 and 12 are millisecond, second, hour of day and minute.
			// At 12:34:56.789 this stores 789, then moves back 56,000 + 789 ms to the start of the
			// minute, so the window covers exactly that minute.
			minuteEnd = calendar.get(14);
			minuteStart = (currentTimeMillis - ((long) (calendar.get(13) * 1000))) - minuteEnd;
			minuteEnd = minuteStart + 60000;
		}
		int hour = calendar.get(11);
		int minute = calendar.get(12);
		// A missing setting is handled like "12", so the clock falls back to 12-hour display with
		// the AM/PM sprite 23 or 24.
		String string = Settings.System.getString(this.application.getContentResolver(), "time_12_24");
		// 12小时制时显示上午/下午
		if (string == null || string.equals("12")) {
			if (hour < 12) {
				drawIcon(graphics, x - 81.0f, y, 23);
			} else {
				drawIcon(graphics, x - 81.0f, y + 5.0f, 24);
			}
			hour %= 12;
		}
		// Digits are placed right to left, 9 units apart, using sprites 25 through 34 for 0 to 9.
		// Hour 9 draws one digit and stops. Hour 0, which is midnight or noon in 12-hour mode,
		// still draws a single 0.
		for (int i = 0; i < 2; i++) {
			float hourLeft = x - 63.0f;
			drawIcon(graphics, (hourLeft + 2.0f) - ((float) (i * 9)), y, (hour % 10) + 25);
			hour /= 10;
			if (hour <= 0) {
				break;
			}
		}
		drawIcon(graphics, (x - 54.0f) + 2.0f, y, 35);
		// No early exit here, so minute 7 is drawn as 0 and 7.
		for (int i = 0; i < 2; i++) {
			float minuteLeft = x - 40.0f;
			drawIcon(graphics, (minuteLeft + 2.0f) - ((float) (i * 9)), y, (minute % 10) + 25);
			minute /= 10;
		}
	}

	/**
	 * 绘制状态栏上的一个图标
	 *
	 * @param x  绘制位置x
	 * @param y  绘制位置y
	 * @param w  绘制宽度
	 * @param h  绘制高度
	 * @param i  icon index to draw
	 */
	private static void drawSprite(Graphics graphics, float x, float y, float w, float h, int i) {
		// Source coordinates are scaled to the real image size. With a 768-wide image against base
		// 512 the scale is 1.5, so source x 75 becomes (int)(112.5 + 0.5) = 113.
		int[] row = sprites[i];
		int n = row[0];

		float scale = (float)images[n].getWidth() / (float)baseWidths[n];

		graphics.drawImage(images[n],
			(float)row[1] + x,
			(float)row[2] + y,
			w,
			h,
			(int)((float)row[3] * scale + 0.5f),
			(int)((float)row[4] * scale + 0.5f),
			(int)((float)row[5] * scale + 0.5f),
			(int)((float)row[6] * scale + 0.5f)
		);
	}

	/**
	 * 绘制与尺寸一致的单个图
	 *
	 * @param x  绘制位置x
	 * @param y  绘制位置y
	 * @param i  icon index to draw
	 */
	private void drawIcon(Graphics graphics, float x, float y, int i) {
		int[] row = sprites[i];
		// The destination size equals the sprite's own width and height in layout units, so the
		// icon is drawn unstretched.
		drawSprite(graphics, x, y, row[5], row[6], i);
	}

	/**
	 * Draws an always-enabled button with no touch flags.
	 */
	private void drawItem(Graphics graphics, int x, int y, int i) {
		drawItemDetailed(graphics, x, y, i, 0, true);
	}

	private void drawItemWithFlags(Graphics graphics, int x, int y, int i, int flags) {
		drawItemDetailed(graphics, x, y, i, flags, true);
	}

	/**
	 * 绘制一个按钮并登记其触摸区域
	 *
	 * @param screenOffsetX 绘制位置x
	 * @param screenOffsetY 绘制位置y
	 * @param btn           按钮id
	 * @param flags         触摸区域的标志
	 * @param full          是否为有效状态
	 */
	private void drawItemDetailed(Graphics graphics, int screenOffsetX, int screenOffsetY, int btn, int flags, boolean full) {
		// item[4] is the base sprite. Its width and height are used below to centre the label.
		int[] item = buttons[btn];
		int[] row = sprites[item[4]];
		int v = item[4];

		int translateX = 0;
		int translateY = 0;

		if (graphics != null) {
			translateY = graphics.getTranslateY();
			translateX = graphics.getTranslateX();

			// The translation is cleared and folded into the offsets, so both the drawing and the
			// registered hit region use absolute coordinates. The finally block restores the old
			// translation.
			graphics.translate(0, 0);
			screenOffsetX += translateX;
			screenOffsetY += translateY;
		}
		try {
			if (graphics != null) {
				switch (btn) {
					// Buttons 3 to 7 have no base image of their own here; only the pressed sprite
					// is drawn while they are held.
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
						// 使用时只是一个图标
						if (full && isPressed(btn) && item[5] != -1) {
							drawIcon(graphics, screenOffsetX, screenOffsetY, item[5]);
						}
						break;
					default:
						if (full) {
							drawIcon(graphics, screenOffsetX, screenOffsetY, v); // 底图
							if (isPressed(btn) && item[5] != -1) {
								drawIcon(graphics, screenOffsetX, screenOffsetY, item[5]);
							}
							String d;
							if (btn == 0 || btn == 2) {
								d = this.menuState.getLeftLabel();
							} else if (btn == 1) {
								d = this.menuState.getRightLabel();
							} else if (btn == 8) {
								d = "debug";
							} else if (btn == 9) {
								d = "skip";
							} else if (btn == 10) {
								d = "dialog";
							} else if (btn == 11) {
								d = "hittest";
							} else {
								d = null;
							}
							if (btn == 12) {
								drawIcon(graphics, screenOffsetX + 26, screenOffsetY + 4, 19);
							} else if (btn == 13) {
								drawIcon(graphics, screenOffsetX + 26, screenOffsetY + 4, 20);
							}
							if (d != null) {
								// 文字居中于底图
								int x = (row[5] + row[1]) / 2 + screenOffsetX - 1;
								int y = (row[6] + row[2]) / 2 + screenOffsetY - 1;

								// Button 2 gets an icon that blinks between sprites 15 and 16
								// every 400 ms, and its text shifts 12 units right. Override is
								// forced on only while the icon is drawn, then restored.
								if (btn == 2) {
									boolean q = menuState.isOverride();
									this.menuState.setOverride(true);
									drawIcon(graphics, (float) (x - 10 - 17), (float) (y - 10), (System.currentTimeMillis() % 800 < 400 ? 15 : 16));
									this.menuState.setOverride(q);
									x += 12;
								}
								graphics.setColor(0, 0, 0);
								graphics.drawText(TextUtil.localize(d), x, y, 34);
							}
							break;
						}
						// 无效状态时绘制禁用图
						if ((btn != 2 && btn != 8 && btn != 9 && btn != 10 && btn != 11 || this.mode != 0) && item[6] != -1) {
							drawIcon(graphics, screenOffsetX, screenOffsetY, item[6]);
						}
						break;
				}
			}
			// Disabled buttons register no hit region, so they get no touch events.
			if (full) {
				// 登记触摸区域
				int pressedIcon = item[5];
				if (pressedIcon != -1) {
					int marginLeft = item[0];
					int marginRight = item[1];
					int marginTop = item[2];
					int marginBottom = item[3];

					int w = sprites[pressedIcon][5];
					int h = sprites[pressedIcon][6];

					// The hit box is the pressed sprite grown by the margins and corrected by its
					// offset. For button 0 (margins 10, -7, 10, 10; sprite 5 offset -5, -7, size
					// 81x47) this gives width 81+10-7+5 = 89, height 47+10+10+7 = 74, placed at
					// x-15, y-17.
					int hitWidth = w + marginLeft + marginRight - sprites[pressedIcon][1];
					int hitHeight = h + marginTop + marginBottom - sprites[pressedIcon][2];

					int left = screenOffsetX - marginLeft;
					int hitX = sprites[pressedIcon][1] + left;
					int hitY = (screenOffsetY - marginTop) + sprites[pressedIcon][2];

					ButtonSkin skin = null;
					if ((btn == 3 || btn == 4 || btn == 5 || btn == 6 || btn == 10)) {
						skin = ButtonSkin.obtainStart(1);
					}
					if (btn == 9 && this.mode == 0) {
						skin = ButtonSkin.obtainStart(1);
					}
					String label = this.menuState.getRightLabel();
					Scene ng = FrameTimer.getInstance().peek();
					// In mode 2, while the right label is labels[2] on scene 4 or 3, the right
					// button's region grows 10 units left and 30 units up. On scene 5 it instead
					// loses 30 units from its left edge.
					if (this.mode == 2 && btn == 1
							&& label.equals(ArrayUtil.labels[2]) && (ng.getSceneId() == 4 || ng.getSceneId() == 3)) {
						hitX -= 10;
						hitWidth += 10;
						hitY -= 30;
						hitHeight += 30;
					}
					if (btn == 1 && label.equals(ArrayUtil.labels[2]) && ng.getSceneId() == 5) {
						hitX += 30;
						hitWidth -= 30;
					}
					Screen take = addElement(btn, hitX, hitY, hitWidth, hitHeight, flags, skin);
					if (take != null) {
						take.moveTo(screenOffsetX, screenOffsetY);
					}
				}
			}
		} finally {
			if (graphics != null) {
				graphics.translate(translateX, translateY);
			}
		}
	}

	private void drawBattery(Graphics graphics, float x, float y) {
		if (this.application.isCharging()) {
			drawIcon(graphics, x, y, 50);
		} else {
			// Level 57 gives 57*14/100 = 7, so sprite 43. Levels 0–99 map to sprites 36–49. Level
			// 100 is capped at sprite 49, so it never uses the charging icon's index 50.
			drawIcon(graphics, x, y, Math.min(this.application.getBatteryLevel() * 14 / 100, 13) + 36);
		}
	}

	/**
	 * Not synchronized; the first caller constructs the instance, which needs IApplication and
	 * InputManager to be available.
	 */
	public static StatusBarPainter getInstance() {
		if (instance == null) {
			instance = new StatusBarPainter();
		}
		return instance;
	}

	@Override
	protected final void onEvent(TouchEvent event) {
		Screen take = event.component;
		// The component kind is the button id given to addElement. It selects both the handling
		// below and the buttons row used for the press effect.
		int actionCode = event.component.kind;
		boolean press = event.type == 5;

		// Event type 5 leads to clicks. Buttons 3 to 6 instead press on type 0 and release on
		// types 6 and 10, so they report being held.
		switch (actionCode) {
			case 3:
			case 4:
			case 5:
			case 6:
				if (event.type == 0) {
					this.menuState.press(take.id);
				}
				if (event.type == 6
						|| event.type == 10) {
					this.menuState.release(take.id);
				}
				break;
			case 9:
			case 10:
				if (event.type == 0 ||
						event.type == 13 && !this.menuState.isHeld(take.id) && isPressed(actionCode)) {
					this.menuState.press(take.id);
				}
				if (event.type == 6
						|| event.type == 10) {
					this.menuState.release(take.id);
				}
				break;
			case 2:
				if (press) {
					this.menuState.click(take.id);
				}

				if (event.type == 0) {
					this.pressTime = System.currentTimeMillis();
				}

				// 长按超过5秒时打开存档转移画面
				FrameTimer ngsv = FrameTimer.getInstance();
				final Scene ng = ngsv.peek();
				// The hold must last over 5000 ms while scene 1 is on top. pressTime is then
				// zeroed, so one hold opens the transfer form only once.
				if ((event.type == 13)
						&& this.pressTime > 0L && isPressed(actionCode)
						&& ng.getSceneId() == 1
						&& System.currentTimeMillis() - this.pressTime > 5000L) {
					this.pressTime = 0L;
					ngsv.push(new SaveTransferForm());
				}
				if (event.type == 10
						|| event.type == 6) {
					this.pressTime = 0L;
				}
				break;
			default:
				if (press) {
					this.menuState.click(take.id);
				}
				break;
			case 11:
				if (press) {
					this.hitTestVisible = !this.hitTestVisible;
				}
				break;
			case 13:
			case 12:
				if (press) {
					ArrayUtil store = ArrayUtil.getInstance();
					// Button 12 selects mode 0 and button 13 selects mode 1. The choice is saved
					// in settings[18], and any refresh failure is ignored.
					this.mode = actionCode == 12 ? 0 : 1;
					store.record.settings[18] = this.mode;
					try {
						store.cache.refresh();
					} catch (Exception ignore) {
					}
				}
				break;
		}
		// 按下时播放按钮特效
		if (press && take.x != 2147483647 && buttons[actionCode][5] != -1) {
			if (actionCode != 12 && actionCode != 13) {

				int[] row = sprites[buttons[actionCode][5]];
				float scale = (float) images[row[0]].getWidth() / baseWidths[row[0]];
				// The effect receives the image and the pressed sprite's layout size, followed by
				// its source rectangle scaled like drawSprite does it.
				Object[] objArr = {
					images[row[0]],
					new float[]{
						row[5],
						row[6],
						row[3] * scale,
						row[4] * scale,
						row[5] * scale,
						row[6] * scale
					}
				};
				this.dispatcher.create(this, 0, row[1] + take.x, row[2] + take.y, take, objArr);
			}
		}
	}

	@Override
	public final void draw(Graphics graphics) {
		Painter screen = GameScreen.mapView;
		FrameTimer ngsv = FrameTimer.getInstance();
		Font oldFont = graphics.getFont();
		try {
			// Pixel measures are converted to layout units by multiplying by 100 and dividing by
			// the scale. A 480-pixel width at scale 150 gives 320 units, matching the 320-wide
			// sprites.
			graphics.setClip(getX(), getY(), getWidth(), getHeight());

			int scale = getScale();
			graphics.setScale(scale);
			graphics.setFont(this.paintState);

			boolean isSite = false;
			String leftLabel = this.menuState.getLeftLabel();
			int i = 0;
			while (true) {
				if (i >= siteLabels.length) {
					break;
				}
				if (siteLabels[i].equalsIgnoreCase(leftLabel)) {
					isSite = true; // 网站
					break;
				}
				i++;
			}
			int w_percent = (getWidth() * 100) / scale;
			int h_percent = (getHeight() * 100) / scale;
			// Gaps between this painter's edges and the map view's top and bottom, in layout
			// units. The bars are sized from these gaps.
			int py_offset_top = ((screen.getY() - getY()) * 100) / scale;
			int py_offset_bottom = ((getY() + getHeight()) - (screen.getY() + screen.getHeight())) * 100 / scale;

			final int aTopH = sprites[2][6];

			{
				// 顶部裁剪横条
				int top_length = py_offset_top;
				if (top_length > 0) {
					int topY = 0;
					// A gap of at least 50 is filled by stretching sprite 2 from y 0. With a gap
					// of 30 the sprite stays 50 tall and starts at -20, so its bottom meets the
					// map.
					if (aTopH <= top_length) {
						topY = 0;
					} else {
						top_length = aTopH;
						topY = py_offset_top - aTopH;
					}
					drawSprite(graphics, 0, topY, sprites[2][5], top_length, 2);
				}
			}

			if (this.mode == 0) {
				// Moves the origin to the map view's bottom edge; later positions are relative to
				// it.
				graphics.translate(0, h_percent - py_offset_bottom);
				drawIcon(graphics, 0.0f, 0.0f, 0);
				// Each flag value is a different single bit, from 1<<17 for button 3 up to 1<<22
				// for button 1.
				drawItemWithFlags(graphics, 104, 0, 3, 131072);
				drawItemWithFlags(graphics, 106, 107, 4, 524288);
				drawItemWithFlags(graphics, 79, 27, 5, 65536);
				drawItemWithFlags(graphics, 186, 25, 6, 262144);
				drawItemWithFlags(graphics, 121, 41, 7, 1048576);
				if (isSite) {
					drawItemWithFlags(graphics, 5, 7, 2, 2097152);
					// The right button is enabled only when its label is non-empty. Button 2, in
					// contrast, is always drawn enabled.
					drawItemDetailed(graphics, 243, 7, 1, 4194304, this.menuState.getRightLabel().length() > 0);
					if (TextUtil.isDefault()) {
						drawIcon(graphics, 15.0f, 48.0f, 17);
					} else {
						drawIcon(graphics, 15.0f, 48.0f, 18);
					}
				} else {
					drawItemDetailed(graphics, 5, 7, 0, 2097152, this.menuState.getLeftLabel().length() > 0);
					drawItemDetailed(graphics, 243, 7, 1, 4194304, this.menuState.getRightLabel().length() > 0);
				}
				drawClock(graphics, 320.0f, 143.0f);
				drawBattery(graphics, 292.0f, 142.0f);
				drawItem(graphics, 5, py_offset_bottom - 28, 13);
			} else {
				if (this.mode == 1) {

					graphics.translate(0, h_percent - py_offset_bottom);

					if (py_offset_bottom > 0) {
						// 底部横条
						int top_length = py_offset_bottom;
						int barH = 0;
						// The bar is never shorter than its 90-unit sprite and is stretched to
						// fill a larger gap.
						if (sprites[3][6] <= top_length) {
							barH = top_length;
						} else {
							barH = sprites[3][6];
						}
						drawSprite(graphics, 0, 0, sprites[3][5], barH, 3);
					}

					if (isSite) {
						drawItemWithFlags(graphics, 5, 7, 2, 2097152);
						drawItemDetailed(graphics, 243, 7, 1, 4194304, this.menuState.getRightLabel().length() > 0);
						if (TextUtil.isDefault()) {
							drawIcon(graphics, 15.0f, 48.0f, 17);
						} else {
							drawIcon(graphics, 15.0f, 48.0f, 18);
						}
					} else {
						drawItemDetailed(graphics, 5, 7, 0, 2097152, this.menuState.getLeftLabel().length() > 0);
						drawItemDetailed(graphics, 243, 7, 1, 4194304, this.menuState.getRightLabel().length() > 0);
					}
					// Button 12, which returns to mode 0, is offered only when the screen height
					// minus the map height leaves at least 160 rows at this painter's scale.
					if (this.application.getScreenHeight() - ((screen.getScale() * 240) / 100) >= (getScale() * 160) / 100) {
						drawItem(graphics, 122, py_offset_bottom - 28, 12);
					}
				} else {
					if (this.mode == 2) {

						int cPx_bottom_left = 85;
						int cPy_bottom_left = 46;
						// Corner sprites 21 and 22 are 85x46, so this anchors the right one in the
						// bottom-right corner.
						int left = w_percent - cPx_bottom_left;
						int top = h_percent - cPy_bottom_left;

						drawIcon(graphics, 0.0f, (float) top, 21);
						drawIcon(graphics, (float) left, (float) top, 22);

						int i12_text_right = left + 9;
						int i13 = top + 7;
						if (isSite) {
							drawItemWithFlags(graphics, 3, i13, 2, 2097152);
							drawItemDetailed(graphics, i12_text_right, i13, 1, 4194304, this.menuState.getRightLabel().length() > 0);
							if (TextUtil.isDefault()) {
								drawIcon(graphics, 13.0f, (float) (i13 - 20), 17);
							} else {
								drawIcon(graphics, 13.0f, (float) (i13 - 20), 18);
							}
						} else {
							drawItemDetailed(graphics, 3, i13, 0, 2097152, this.menuState.getLeftLabel().length() > 0);
							drawItemDetailed(graphics, i12_text_right, i13, 1, 4194304, this.menuState.getRightLabel().length() > 0);
						}

						Scene ng = ngsv.peek();
						// The cast relies on scene id 4 being a CookingScreen. The clock and
						// battery appear only when it reports special.
						if (ng.getSceneId() == 4 && ((CookingScreen)ng).isSpecial()) {
							drawClock(graphics, (float) (w_percent + 2), (float) ((i13 - 20) + 1));
							drawBattery(graphics, (float) ((w_percent + 2) - 28), (float) (i13 - 20));
						}
					}
				}
			}
		} catch (Exception ignore) {
		} finally {
			// Runs even after a swallowed exception, so scale, state and font never leak into
			// later painters.
			graphics.setScale(100);
			graphics.reset();
			graphics.setFont(oldFont);
		}
	}

	@Override
	public final void reset() {
	}

	@Override
	public final boolean isOpaque() {
		return false;
	}

	/**
	 * Not validated. Values other than 0, 1 and 2 draw only the top strip and no buttons.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getMode() {
		return this.mode;
	}
}
