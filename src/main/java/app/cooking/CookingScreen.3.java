package app.cooking;

import app.data.Building;
import app.data.Event;
import app.data.Person;
import app.data.Record;
import app.data.Venue;

import app.ui.TouchPanel;
import app.util.ArrayUtil;

import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.KitchenUnit;
import game.unit.Tile;

import ralrarex.android.anim.Easing;
import ralrarex.android.data.DataTable;
import ralrarex.android.input.ButtonSkin;
import ralrarex.android.scene.Scene;
import ralrarex.android.ui.Font;
import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.Sprite;
import ralrarex.android.ui.SpriteSheet;
import ralrarex.android.ui.TextPanel;

/**
 * Paints the panel chosen by mode. Several modes share one case and differ only in titles and
 * footer actions.
 */
public final class CookingScreen extends GameForm {
	// 每页的结束位置
	private static final int[] PAGE_ENDS = { 6, 11 };
	/**
	 * One width per score row, covering indices up to the last PAGE_ENDS value. A width of 2 gives
	 * the row an extra 16 px line for its detail.
	 */
	private static final int[] ROW_WIDTHS = { 2, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1 };
	/**
	 * The four setting arrays are indexed together by row, so they must keep the same length and
	 * order.
	 */
	private static String[] settingNames = { "\u753b\u9762", "\u901f\u5ea6", "BGM", "\u6548\u679c\u97f3",
			"\u8d27\u5e01\u5355\u4f4d", "\u753b\u9762\u65cb\u8f6c" };
	private static String[][] settingOptions = { { "\u753b\u8d28\u4f18\u5148", "\u901f\u5ea6\u4f18\u5148" },
			{ "\u9ad8\u901f", "\u666e\u901a" }, new String[0], new String[0], { "\u5143", "\u7f8e\u5143" },
			{ "\u81ea\u52a8", "\u56fa\u5b9a" } };
	private static int[] settingFlags = { 393216, 458752, 524288, 589824, 655360, 720896 };
	// 为 true 的设定项，显示顺序与保存值相反
	private static boolean[] settingCycles = { true, true, false, false, false, false };
	public int result;
	public int buyCount;
	public int level;
	public long time;
	private int step;
	private int scrollTop;
	private int animFrame;
	private int frameCounter;
	private int spriteIndex;
	private TextPanel panel;
	private int[][] cellRanges;
	private String[] entries;
	private int rowMode;
	private int itemCount;
	private String[] labels;
	private SpriteSheet[] buttons;
	private int buttonCount;
	private String[] scoreLabels;
	private long[] amountsB;
	private int mapIndex;
	private int[][][] layouts;
	private String message;
	private int pageTotal;
	private int page;
	private int counter;
	private int[] seenCounts;
	private int[][] rowRanges;
	private int[][][] slotGrid;
	private int[] sortModes;
	private boolean[] flags;
	private int[] eventIds;
	private int[] flagTimers;
	private int baseX;
	public int depth;
	public BattleUnit selectedUnit;
	public Tile selectedTile;
	public Person selectedPerson;
	public Building selectedBuilding;
	public Record record;
	public int[] personIds;
	public DataTable dishTable;
	private int scrollIndex = 0;
	private int rowHeight = 26;
	private boolean dirty;
	public int mode;
	private int choice;
	private int cursor;

	private void paintScreen(Graphics g) {
		// 如果是子画面，先绘制底层
		try {
			// When this screen is layered (buyCount > 0 and level 1), the scene just beneath it is
			// painted first. If that scene is a CookingScreen, it gets level 1 while it paints, so
			// it paints its own underlay in turn, and is then set back to level 0. Any exception
			// from that chain is swallowed so the frame still goes on.
			if (this.buyCount > 0 && this.level == 1) {
				int idx = timer.indexOf(this);
				if (idx > 0) {
					Scene scene = timer.sceneAt(idx - 1);
					CookingScreen prev = null;
					if (scene.getSceneId() == 4)
						prev = (CookingScreen) scene;
					if (prev != null)
						prev.level = 1;
					scene.render(g);
					if (prev != null)
						prev.level = 0;
				}
			}
		} catch (Exception e) {
		}
		// A screen with buyCount > 0 shows only what lies beneath it, and dirty suppresses all
		// drawing.
		if (dirty || buyCount > 0)
			return;
		// 子画面状态下
		if (level == 0 && !isSpecial() && !ArrayUtil.isCurrentAndReady(this)) {
			Scene top = timer.peek();
			if (top.getSceneId() != 4)
				return;
			final CookingScreen prev = (CookingScreen) top;
			if (!prev.isSpecial() && prev.mode != this.mode)
				return;
			// 本画面之上的画面都必须是特殊状态
			for (int i = timer.size() - 2; i >= 0; i--) {
				final Scene prev2 = timer.sceneAt(i);
				if (prev2 == this)
					break;
				if (!(prev2.getSceneId() == 4 && ((CookingScreen) prev2).isSpecial()))
					return;
			}
		}

		// Special screens draw only while current and ready, except in mode 2.
		if (isSpecial() && this.mode != 2 && !isCurrentAndReady()) {
			return;
		}
		final Font f = g.getFont();
		switch (this.mode) {
		case 1:
		case 10:
		case 15: {
			layoutSimple(g, 210, 110, "\u4fe1\u606f", 12, 9, 28, 4);
			TextPanel.drawWrapped(g, this.message, 30.0F, 105.0F, 180.0F, 32.0F, Graphics.rgb(6, 6, 6), 6, 34);
			// Mode 10 shows only the message unless it has exactly two buttons.
			if (mode == 10 && buttonCount != 2)
				break;
			float bw = 0.0F;
			for (int i = 0; i < this.entries.length; i++) {
				float w = f.measure(this.entries[i]);
				if (bw < w)
					bw = w;
			}
			bw += 2.0F;
			for (int i = 0; i < this.entries.length; i++) {
				// Buttons sit 65 px apart, centred on x = 120. Two entries land at 88 and 153;
				// three land at 55, 120 and 185.
				int x2 = 120 - (this.entries.length - 1) * 65 / 2 + i * 65;
				if (i == this.choice) {
					g.setColor(Graphics.rgb(255, 157, 187));
					// bw is the widest label plus 2. The highlight is bw + 18 wide and starts 9 px
					// left of the label's left edge.
					g.fillRect(x2 - bw / 2.0F - 5.0F - 4.0F, 153.0F, 10.0F + bw + 8.0F, 16.0F);
				}
				g.setColor(Graphics.rgb(37, 35, 54));
				g.drawText(this.entries[i], x2, 155.0F, 2);
				// A single entry uses the default button. With several entries, each area id
				// carries its index in the low bits of 0x20000.
				if (this.entries.length == 1) {
					TouchPanel.addDefaultButton(2);
				} else {
					TouchPanel.addArea(g, 2, (int) (x2 - bw / 2.0F - 5.0F), 154, (int) (10.0F + bw), 14, 0x20000 | i);
				}
			}
		}
			break;
		case 2: {
			int[] frameRect = game.icons.sprites[20].getFrameRect(0, 0);
			int y = screen.getHeight() - 24;
			// In display mode 2 the frame is lifted by 46 physical pixels, converted to display
			// height.
			int y1 = display.getMode() == 2 ? y - display.getHeight() * 46 / screen.getPhysicalHeight() : y;
			ArrayUtil.drawFrame(g, 0 - cursor - Easing.ease(frameRect[4], 0, 4, this.frameCounter + 1, 50),
					24 - g.getTranslateY(), game.icons.sprites[20], 0, -1, y1);

			if (ArrayUtil.isCurrentAndReady(this)) {
				int venueRow = -1, dishRow = -1, eventRow = -1;
				// Each row kind is found by the first value of its cell range. If a value repeats,
				// the last row wins, and -1 means the row is absent.
				for (int i = 0; i < this.cellRanges.length; i++) {
					if (this.cellRanges[i][0] == 26)
						venueRow = i;
					eventRow = this.cellRanges[i][0] == 18 ? i : eventRow;
					dishRow = this.cellRanges[i][0] == 12 ? i : dishRow;
				}
				// When the selected row is the 12 row, a ranking panel replaces the three info
				// bars.
				if (cellRanges[choice][0] == 12) {
					// 销售排行
					int clipOldX = g.getTranslateX(), clipOldY = g.getTranslateY();
					// Drawn at the origin so the panel ignores the current translation, which is
					// restored afterwards.
					g.translate(0, 0);
					g.setColor(Graphics.rgb(149, 76, 11));
					g.fillRect(90.0F, 28.0F, 147.0F, 176.0F);
					g.setColor(Graphics.rgb(32, 32, 32));
					g.drawRect(90.0F, 28.0F, 147.0F, 176.0F);
					g.setColor(Graphics.rgb(87, 44, 23));
					g.drawRect(90.0F, 28.0F, 146.0F, 0.0F);
					game.drawBorder(g, 92, 30, 236, 203);
					int y2 = 34;
					for (int i = 0; i < 10; i++) {
						if (i == 0) {
							g.setColor(Graphics.rgb(60, 100, 200));
							g.drawText(fontSpec("10,,+1"), "\u5356\u51fa\u679a\u6570TOP4", 99.0F, y2, 17);
							g.setColor(ArrayUtil.lineColor);
							g.drawLine(93.0F, y2 + 13, 173.0F, y2 + 13);
							y2++;
						} else if (i == 5) {
							// The second header sits 4 px lower to set the two groups apart.
							int headY = y2 + 4;
							g.setColor(Graphics.rgb(60, 100, 200));
							g.drawText(fontSpec("10,,+1"), "\u6d41\u52a8\u4e2d\u7684\u76d8\u6570", 99.0F, headY, 17);
							g.setColor(ArrayUtil.lineColor);
							g.drawLine(93.0F, headY + 13, 173.0F, headY + 13);
							y2 = headY + 1;
						} else {
							int ind;
							int ii;
							if (i < 5) {
								ind = 0;
								ii = i + 0 - 1;
							} else {
								ind = 1;
								ii = i - 5 - 1;
							}
							if (ii < this.slotGrid[ind].length) {
								int[] cc = this.slotGrid[ind][ii];
								Dish d = (Dish) dishTable.entries[cc[0]];
								// Group 0 lists a dish only when d.container[0] is positive, and
								// group 1 only when the slot's third value is positive. The number
								// drawn is that same value.
								if (ind == 0 && d.container[0] > 0 || ind == 1 && cc[2] > 0) {
									int iconY = y2 + 8;
									game.icons.drawIcon(g, 106.0F, iconY, 9, d.score);
									game.drawDishMark(g, 106, iconY, d.regionId, d.ingredientIds, true);
									g.setColor(Graphics.rgb(30, 30, 30));
									g.drawText(fontSpec("10,,+1"), d.name, 118.0F, y2, 17);
									if (ind == 0) {
										game.drawNumber(g, 41, (long) d.container[0], 221, y2 + 1, 0, 4);
									} else if (ind == 1) {
										game.drawNumber(g, 41, (long) cc[2], 221, y2 + 1, 0, 4);
									}
									if (d.isFlagUnlocked())
										game.ui.drawSprite(g, 222.0F, y2 - 2, 62);
								}
							}
						}
						y2 += 16;
					}
					g.translate(clipOldX, clipOldY);
				} else {
					// On screens wider than 240 the bars start 5 px further right. They are always
					// at least 161 px wide.
					int leftX = 85;
					if (screen.getWidth() > 240) {
						leftX = 90;
					}
					int w = ArrayUtil.max(161, screen.getWidth() - leftX - 8);
					int oldSize = f.getSize();
					f.setSize(10);
					int h = rowHeight - 1;
					if (venueRow != -1) {
						int y3 = h * venueRow + 8;
						// A value of -1 in progress slot 40 means there is no venue; otherwise it
						// indexes game.venues.
						if (game.progress.values[40] != -1) {
							Venue v = game.venues[game.progress.values[40]];
							ArrayUtil.drawFrame(g, leftX, y3 - 4, game.icons.sprites[2], 0, w, -1);
							g.setColor(Graphics.rgb(255, 255, 255));
							g.drawText(fontSpec("10"),
									v.name + " " + (game.progress.values[38] == 0 ? "\u672c\u65e5" : "\u4e0b\u6708"),
									w / 2 + leftX, y3 + 1, 2);
						}
					}
					if (dishRow != -1) {
						int y3 = h * dishRow + 8;
						if (game.featuredDish != null) {
							ArrayUtil.drawFrame(g, leftX, y3 - 4, game.icons.sprites[2], 0, w, -1);
							game.ui.drawSprite(g, leftX + 3, y3 - 1, 50, 0);
							game.icons.drawIcon(g, leftX + 3 + 8, y3 - 1 + 10, 9, Dish.valueOf(game.featuredDish.kind));
							game.drawDishMark(g, leftX + 3, y3 - 1, game.featuredDish.regionId,
									game.featuredDish.ingredientIds, false);
							g.setColor(Graphics.rgb(255, 255, 255));
							g.drawText(fontSpec("10"), game.featuredDish.name + " " + game.getPercent() + "%",
									leftX + 18 + (w - 18) / 2, y3 + 1, 2);
						}
					}
					if (eventRow != -1) {
						// 找出剩余最少的事件
						Event event = null;
						int min = Integer.MAX_VALUE;
						for (int i = 0; i < game.events.length; i++) {
							if (!(game.events[i].type == 2 || game.events[i].type == 5)) {
								continue;
							}
							int d = game.events[i].total - game.events[i].progress;
							if (d < min) {
								min = d;
								event = game.events[i];
							}
						}
						if (event != null) {
							int y4 = h * eventRow + 8;
							ArrayUtil.drawFrame(g, leftX, y4 - 4, game.icons.sprites[2], 0, w, -1);
							game.drawEventIcon(g, leftX + 2, y4 - 2, event.icon);
							g.setColor(Graphics.rgb(255, 255, 255));
							g.drawText(fontSpec("10"), event.name + " " + event.progress * 100 / event.total + "%",
									leftX + 18 + (w - 18) / 2, y4 + 1, 2);
						}
					}
					f.setSize(oldSize);
				}
				// 底部资金栏
				int margin = screen.getMargin();
				// This reduces to the clamped width minus twice the margin. xx scales positions
				// laid out for a 240 px bar, so 215 * xx is where the balance goes.
				int abY = ArrayUtil.clamp(screen.getWidth(), margin * 2 + 240) + margin - margin * 2 - margin;
				float xx = abY / 240.0F;

				int clipOldX = g.getTranslateX(), clipOldY = g.getTranslateY();
				g.translate(0, 0);
				// Drawing goes through the overlay, and g then continues as the graphics returned
				// by endOverlay.
				Graphics layer = game.beginOverlay(g);

				ArrayUtil.drawFrame(layer, margin, screen.getHeight() - 22, game.icons.sprites[50], 0, abY, -1);
				int oldY = screen.getHeight() - 22;
				game.drawNumber(layer, 83, (long) game.getBalance(), margin + (int) (215.0F * xx), oldY + 5, 0, 2);
				game.drawNumber(layer, 82, (long) game.getDailySales(), margin + (int) (47.0F * xx), oldY + 7, 0, 4);
				game.drawNumber(layer, 82, (long) game.getWeeklySales(), (int) (111.0F * xx) + margin, oldY + 7, 0,
						4);
				g = game.endOverlay(layer, 22);
				g.translate(clipOldX, clipOldY);
			}
			// The rows are drawn even when the screen is not current; only the info bars and the
			// money bar need it.
			this.drawRows(g, 0, rowMode == 0);
			TouchPanel.addButton(4, 22, ButtonSkin.create(2));
		}
			break;
		case 3:
			drawFrame(g, 1);
			TouchPanel.addButton(4, 22, ButtonSkin.create(2));
			break;
		case 4:
			drawFrame(g, 1);
			TouchPanel.addButton(4, 22, ButtonSkin.create(2));
			break;
		case 5:
			drawFrame(g, 1);
			TouchPanel.addButton(4, 22, ButtonSkin.create(2));
			break;
		case 6:
			drawFrame(g, 1);
			TouchPanel.addButton(4, 22, ButtonSkin.create(2));
			break;
		case 69:
			drawFrame(g, 2);
			TouchPanel.addButton(4, 22, ButtonSkin.create(2));
			break;
		case 16:
			drawFrame(g, 1);
			TouchPanel.addButton(4, 22, ButtonSkin.create(2));
			break;
		case 0: {
			// 会话框
			Person p = game.persons[depth];
			game.drawCaption(g, 204, 132, 0, "\u4f1a\u8bdd\u6846");
			game.drawBorder(g, 26, 81, 213, 158);
			game.ui.sprites[10].draw(g, 166.0F, 154.0F, game.ui.image);

			panel.draw(g, 36.0F, 90.0F);

			if (panel.isFinished())
				game.ui.sprites[27].draw(g, 201.0F, 151.0F, game.ui.image);
			// 名字
			g.setColor(Graphics.rgb(7, 7, 7));
			g.drawText(p.name, 104.0F, 166.0F, 2);
			// 肖像
			int frame = animFrame;
			// A portrait of -1 falls back to the animated chef sprite.
			if (p.portrait == -1) {
				game.drawChef(g, 186, 179, 8, game.pickSprite(8, frame), p.id);
			} else {
				game.drawPortrait(g, 186, 179, 0, animFrame % game.chefSheet.sprites[0].frameCount(), p.portrait);
			}
			TouchPanel.addDefaultButton(2);
		}
			break;
		case 7:
			if (ArrayUtil.isCurrentAndReady(this)) {
				game.drawCaption(g, 200, 170, 0, "\u4e8b\u4ef6");
				game.drawBorder(g, 26, 54, 212, 199);
				int aniId = eventIds[page];
				this.buttons[aniId].sprites[0].draw(g, 29.0F, 58.0F, buttons[aniId].image, spriteIndex);
				// The animation frame advances once per paint and wraps at the sheet's frame
				// count.
				spriteIndex = (spriteIndex + 1) % this.buttons[aniId].sprites[0].frameCount();
				// 显示文字信息
				frameCounter++;
				int lenStop = frameCounter * 3;
				// The text is revealed 3 px per frame up to its 49 px clip height. It is therefore
				// complete by frame 17 (17 * 3 = 51), which is when the continue mark appears.
				g.setClip(28.0F, 146.0F, 182.0F, lenStop >= 49 ? 49 : lenStop);
				TextPanel.drawWrapped(g, this.labels[page], 28.0F, 146.0F, 182.0F, 44.0F, Graphics.rgb(37, 35, 54), 4,
						34);
				g.setClip(30.0F, 59.0F, 178.0F, 78.0F);
				if (aniId == 0 || aniId == 1) {
					// 旗子的上下位移
					int[] ad;
					if (aniId == 0) {
						ad = new int[] { 10, 9, 8, 7, 6, 5, 4, 3, 2, 1, 0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 3, 2, 1, 0 };
					} else {
						ad = new int[] { 0, 0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6, 7, 7, 6, 5, 4, 3, 2, 1, 1, 1, 2, 3 };
					}

					// A negative timer holds the flag at the first offset. Each offset lasts two
					// frames (timer / 2), and the last one is held once the table runs out. Each
					// flag is drawn 46 px right of the previous one, at 138 px plus its offset.
					for (int j = 0; j < this.flagTimers.length; j++) {
						int dd = ad[0];
						if (this.flagTimers[j] >= 0) {
							if (ad.length > this.flagTimers[j] / 2)
								dd = ad[this.flagTimers[j] / 2];
							else
								dd = ad[ad.length - 1];
						}
						Sprite s = this.buttons[aniId].sprites[1];
						dd += 138;
						s.draw(g, j * 46 + 74, dd, buttons[aniId].image, j);
						flagTimers[j]++;
					}
				}

				g.resetClip();
				if (frameCounter >= 17)
					game.ui.sprites[27].draw(g, 203.0F, 201.0F, game.ui.image);
				TouchPanel.addDefaultButton(2);
			}
			break;
		case 8: {
			int[] rect = layoutWide(g, 210, 210, "\u8bbe\u5b9a", 4, 4, 39, 80, 4);
			int x = rect[9] + 10, y1 = rect[6] + 10;
			int x2 = x + 65;
			int x3 = rect[7] - 15;
			for (int i = 0; i < settingNames.length; i++) {
				int w = 36;
				if (i == 2 || i == 3)
					w = 54;
				else if (i == 4 || i == 5)
					w = 48;
				if (this.choice == i) {
					g.setColor(159, 189, 255);
					if (this.isCompact()) {
						w += 2;
						g.fillRect(x - 1, y1 - 1, w, 14.0F);
					} else {
						g.fillRect(x - 1, y1 - 1, 56.0F, 14.0F);
					}
				}

				int x1 = x + 30;
				// The row's touch area starts 120 px left of the origin, so a tap anywhere left of
				// the options selects the row.
				TouchPanel.addArea(g, 6, -120, y1 - 6, x1 + 120, 24, 0x20000 | i);

				g.setColor(30, 30, 30);
				g.drawText(settingNames[i], x, y1);
				int index = this.getInt(settingFlags[i], 0);
				// Cycled settings are shown in the opposite order to what is saved. A saved 0
				// selects the second option and a saved 1 the first, and the value stored for
				// option j is (j + 1) % 2.
				if (settingCycles[i]) {
					index++;
					index %= 2;
				}

				// Rows 2 and 3 have no option strings. Instead they show a number, decrement and
				// increment areas, and a slider that moves in steps of 4.
				if (i != 2 && i != 3) {
					for (int j = 0; j < settingOptions[i].length; j++) {
						int[] cr = game.slotRect(x2, x3, 2, j, 2);
						boolean sel = false;
						// Row 5 stores -1 for the first option. Any other stored value selects the
						// second option, which stores the current device orientation.
						if (i == 5) {
							if (j == 0 && index == -1)
								sel = true;
							if (j == 1 && index != -1)
								sel = true;
						} else if (index == j)
							sel = true;
						if (sel) {
							g.setColor(159, 189, 255);
							g.fillRect(cr[0] + (cr[1] - cr[0]) / 2 - 26 - 1, y1 - 1, 54.0F, 14.0F);
						}
						g.setColor(30, 30, 30);
						if (i == 1 && j == 0 && game.settings.values[11] == 0)
							g.setColor(128, 128, 128);
						g.drawText(settingOptions[i][j], cr[0] + (cr[1] - cr[0]) / 2, y1, 2);

						// 速度设定在通关前不可选
						if (i == 1 && j == 0 && game.settings.values[11] == 0)
							continue;

						int value;
						if (i == 5) {
							if (j == 0)
								value = -1;
							else
								value = device.getOrientation();
						} else if (settingCycles[i]) {
							value = (j + 1) % 2;
						} else {
							value = j;
						}
						// The first option's area begins where the label ends, and later ones
						// extend to x 240, so the whole row is covered.
						if (j == 0)
							TouchPanel.addArea(g, 6, x1, y1 - 6, cr[1] + 2 - x1, 24, valueFor(settingFlags[i], value),
									ButtonSkin.create().withId(0x20000 | i));
						else
							TouchPanel.addArea(g, 6, cr[0] - 2, y1 - 6, 240, 24, valueFor(settingFlags[i], value),
									ButtonSkin.create().withId(0x20000 | i));
					}
					// The side arrows bob 0 to 3 px, moving one step every 5 frames.
					game.ui.drawSprite(g, x2 - 7 - animFrame % 20 / 5, y1 + 4 + 3, 1, 3);
					game.ui.drawSprite(g, x3 + 0 + animFrame % 20 / 5, y1 + 4 + 3, 1, 1);
				} else {
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawNumber((long) index, (float) (x2 - 12), (float) y1, 4);
					TouchPanel.addArea(g, 21, x1, y1 - 6, x2 + 20 - x1, 24, 0x20000 | i,
							ButtonSkin.create().withId(65552));
					TouchPanel.addArea(g, 20, x3 - 20, y1 - 6, 240, 24, 0x20000 | i,
							ButtonSkin.create().withId(65554));
					TouchPanel.addArea(g, 19, x2 + 25, y1 - 6, x3 - x2 - 50, 24, settingFlags[i],
							ButtonSkin.create(g.getTranslateX() + x2 + 25, g.getTranslateY(), x3 - x2 - 50, 0, 6, 0)
									.withStep(4).withId(0x20000 | i));
				}
				y1 += 24;
			}

			y1 = resetRow(rect[8]);
			if (this.choice == 0) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u901f\u5ea6\u4f18\u5148\u7684\u60c5\u51b5\u4e0b", rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u5c06\u53d6\u6d88\u4e00\u90e8\u5206\u7279\u6548", rect[9] + 15, y1, 17);
			} else if (this.choice == 1) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u6e38\u620f\u7684\u52a8\u4f5c\u901f\u5ea6\u53d8\u66f4", rect[9] + 15, y1, 17);
				g.setColor(Graphics.rgb(200, 0, 0));
				y1 += 18;
				g.drawText("\u6e38\u620f\u901a\u5173\u540e\u53ef\u4ee5\u53d8\u66f4", rect[9] + 15, y1);
			} else if (this.choice == 2 || this.choice == 3) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u8bbe\u5b9a\u6e38\u620f\u7684\u58f0\u97f3\u5927\u5c0f", rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u5206\u522b\u4e3a\u80cc\u666f\u97f3\u4e0e\u97f3\u6548", rect[9] + 15, y1, 17);
			} else if (this.choice == 4) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u53d8\u66f4\u91d1\u94b1\u7684\u8868\u793a\u65b9\u5f0f", rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u91c7\u53d6\\100 = $1\u7684\u6bd4\u4f8b", rect[9] + 15, y1, 17);
			} else if (this.choice == 5) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u8bbe\u5b9a\u662f\u5426\u6839\u636e\u673a\u4f53\u65b9\u5411\u65cb\u8f6c\u753b\u9762",
						rect[9] + 15, y1, 17);
				y1 += 18;
				g.drawText("\u7814\u7a76\u6240\uff06\u6c49\u5316\u7ec4\u5171\u540c\u6c49\u5316", rect[9] + 15, y1, 17);
			}
		}
			break;
		case 9: {
			int x;
			// Non-compact layouts are shifted by x / 2 = 20 px.
			if (!this.isCompact())
				x = 40;
			else
				x = 0;
			game.drawCaption(g, x + 180, 180, 0,
					"\u6e38\u73a9\u65b9\u6cd5 " + (this.page + 1) + "/" + game.helpPages.length);
			TouchPanel.addArrow(g, 1, 44 - this.frameCounter % 20 / 5 - x / 2, 37, game.ui.sprites[1], 3, 16);
			int x2 = this.frameCounter % 20 / 5 + 193;
			TouchPanel.addArrow(g, 1, x / 2 + x2, 37, game.ui.sprites[1], 1, 18);
			game.drawBorder(g, 37 - x / 2, 55, x / 2 + 203, 202);
			// The last help page draws its own fixed content instead of the text panel.
			if (this.page == game.helpPages.length - 1) {
				g.setColor(Graphics.rgb(30, 30, 30));
				g.drawText("\u5173\u4e8e\u8fd9\u4e2a\u6e38\u620f", 120.0F, 70.0F, 2);
				game.drawPortrait(g, 90, 143, 2, animFrame % game.chefSheet.sprites[2].frameCount(), 0);
				game.drawSpriteAt(g, 75, 150, 83, animFrame / 3 % game.effectSheet.sprites[83].frameCount(), 7, 0, -1);

				game.icons.drawIcon(g, 120.0F, 145.0F, 9, 0);
				game.drawSpriteAt(g, 120, 145, animFrame / 2 % 4 + 10, 3, 117, 0, -1, 4);
				game.icons.drawIcon(g, 155.0F, 143.0F, 34, animFrame / 3 % 2);

				g.drawText("" + localize("\u6d77\u9c9c!!\u5bff\u53f8\u8857\u9053"), 120.0F, 162.0F, 2);
				g.drawText("\u793a\u4f8b\u5de5\u4f5c\u5ba4\u7834\u89e3", 120.0F, 178.0F, 2);
			} else {
				panel.draw(g, 48 - x / 2, 70.0F);
			}
			TouchPanel.addButton(2, ButtonSkin.create(2));
		}
			break;
		case 11: {
			int[] rect = layoutRanged(g, 180, 180, "\u9c7c\u6cb3\u5cb8\u5934\u6761", 8, 37, 8, 4, this.page,
					this.pageTotal);
			int y1 = adjustSlot(rect[6]);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawText(localizeAndJoin("<0>\u6708 <1>\u5468",
					game.progress.values[2] + 1 + "\t" + (game.progress.values[3] + 1)), 178.0F, y1, 4);
			game.ui.sprites[21].draw(g, 40.0F, y1 + 14, game.ui.image, 0);
			game.ui.sprites[21].draw(g, 200.0F, y1 + 12, game.ui.image, 1);
			// Each page scrolls the panel by six 18 px lines, so page 1 starts at 108.
			panel.draw(g, 47.0F, rect[6] + 9, this.page * 18 * 6);
			TouchPanel.addButton(2, ButtonSkin.create(2));
		}
			break;
		case 12:
			break;
		case 13: {
			int[] rect = layoutSimple(g, 228, 170, "\u901a\u5173\u70b9\u6570", 8, 24, 21, 4);
			int x = rect[9] + 10, x2 = rect[7] - 10;
			int y1 = adjustSlot(rect[6]);
			g.setColor(Graphics.rgb(30, 30, 30));
			// Page 0 is labelled 'A' and page 1 'B' (65 is 'A').
			g.drawText(localize("\u901a\u5173\u70b9\u6570\u7684\u8ba1\u7b97") + " " + (char) (this.page + 65), 120.0F,
					y1, 2);
			y1 = rect[6] + 10;
			int i, j;
			if (this.page > 0) {
				i = PAGE_ENDS[page - 1];
				j = 0;
			} else {
				i = 0;
				j = 0;
			}

			// Rows appear only up to choice, so advancing choice reveals them one at a time. Page
			// 0 covers rows 0 to 5 and page 1 rows 6 to 10. The last row of each page is drawn as
			// the footer rather than as a list line.
			while (i <= this.choice && i < PAGE_ENDS[page]) {
				if (i == PAGE_ENDS[page] - 1) {
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawText(scoreLabels[i], 120.0F, resetRow(rect[8]), 2);
					break;
				}
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText(this.scoreLabels[i], x, j * 16 + y1, 17);

				if (ROW_WIDTHS[i] == 2)
					j++;
				// Rows 6 and 7 use their extra line for the facility name and the best dish.
				if (i == 6) {
					g.setColor(Graphics.rgb(0, 0, 60));
					g.drawText(this.selectedTile == null ? "\u65e0\u7ed3\u679c" : this.selectedTile.getFacility().name,
							38.0F, j * 16 + y1, 17);
				}
				if (i == 7) {
					game.ui.drawSprite(g, 38.0F, j * 16 + y1 - 1, 50);
					game.drawBorder(g, 38, j * 16 + y1 - 1, game.bestDish.regionId, game.bestDish.ingredientIds);
					g.setColor(Graphics.rgb(0, 0, 60));
					g.drawText(game.bestDish.name, 58.0F, j * 16 + y1, 17);
				}
				g.setColor(Graphics.rgb(0, 0, 60));
				g.drawText("= + " + ArrayUtil.formatAmount(amountsB[i]) + "P", x2, j * 16 + y1, 4);
				i++;
				j++;
			}
			y1 = resetRow(rect[8]);
			// A choice equal to PAGE_ENDS[page], one past the page's last row, shows the prompt
			// for moving on.
			if (this.choice == PAGE_ENDS[page]) {
				layoutText(g, "\u6b21\u9875", rect[7] - 1, y1, 4, true, 1, false);
			}
			TouchPanel.addDefaultButton(2);
		}
			break;
		case 14:
			break;
		case 18: {
			this.frameCounter++;
			if (frameCounter > 3)
				frameCounter = 3;
			int time = frameCounter;
			g.setColor(87, 44, 23);
			g.drawRect(38.0F, 28.0F, time * 166 / 3, time * 186 / 3);
			String[] ss = { "\u73af\u5883", "\u8bbe\u65bd", "\u5ba4\u5185" };
			int[] ids = { 0, 1, 2 };
			for (int i = 0; i < ss.length; i++) {
				// frameCounter is capped at 3, so the cards grow over three frames; a scale of
				// 1000 is full size.
				int scale = this.frameCounter * 1000 / 3;
				int x = i * 53 + 40;
				// The first drawCard call, given null graphics, is used for its rectangle. That
				// rectangle is padded and filled as a backing before the card itself is drawn.
				int[] rect = game.drawCard(null, x, 30, game.ui.sprites[59], game.ui.image, i == this.mapIndex ? 1 : 0,
						scale, scale);
				if (i == 2)
					rect[2] += 5;
				g.setColor(250, 195, 49);
				g.fillRect(rect[0] - 1, rect[1] - 1, rect[2] + 2, rect[3] + 2);
				game.drawCard(g, x, 30, game.ui.sprites[59], game.ui.image, i == this.mapIndex ? 1 : 0, scale, scale);
				if (i == this.mapIndex) {
					g.setColor(0, 0, 0);
					g.drawText(fontSpec("10,,+1"), ss[i], x + 26 + 1, 34.0F, Graphics.rgb(255, 255, 255), 2);
				} else {
					g.setColor(153, 153, 153);
					g.drawText(fontSpec("10,,+1"), ss[i], x + 26 + 1, 34.0F, 2);
				}
				// 该分类中有新建筑时显示标记
				boolean ok = false;
				for (int j = 0; j < game.buildings.length; j++) {
					if (game.buildings[j] != null && game.buildings[j].isNew && game.buildings[j].category == ids[i]) {
						ok = true;
						break;
					}
				}
				if (ok) {
					game.ui.drawSprite(g, x + 3, 33.0F, 20);
				}
			}
			// Six cells, two columns by three rows, map to entries scrollTop * 2 + i. The bottom
			// row uses the larger card variant, and a selected cell uses the next variant up.
			for (int i = 0; i < 6; i++) {
				int col = i % 2;
				int row = i / 2;
				int scale = this.frameCounter * 1000 / 3;
				int size2;
				if (row == 2)
					size2 = 4;
				else
					size2 = 2;
				int[] rect = game.drawCard(null, col * 78 + 43 - 2, row * 54 + 53 - 3, game.ui.sprites[59],
						game.ui.image, (this.choice == this.scrollTop * 2 + i ? 1 : 0) + size2, scale, scale);
				if (col == 0) {
					rect[0]--;
					rect[2]++;
				}
				if (col == 1) {
					rect[2] += 7;
				}
				if (row == 2)
					rect[3]++;
				g.setColor(250, 195, 49);
				g.fillRect(rect[0] - 1, rect[1] - 1, rect[2] + 2, rect[3] + 2);
				game.drawCard(g, col * 78 + 43 - 2, row * 54 + 53 - 3, game.ui.sprites[59], game.ui.image,
						size2 + (this.choice == this.scrollTop * 2 + i ? 1 : 0), scale, scale);

				TouchPanel.addArea(g, 11, col * 78 + 40, row * 54 + 50, (frameCounter + 0) * 79 / 3,
						(frameCounter + 0) * 56 / 3, this.scrollTop * 2 + i | 0x20000,
						ButtonSkin.create(16).withMargin(col == 0 ? 10 : 0, 0, 0, 0));
				int id = this.scrollTop * 2 + i;
				if (id < this.layouts[mapIndex].length) {
					g.setClip((float) (col * 78 + 43), (float) (i / 2 * 54 + 53 - 1), (float) ((frameCounter + 0) * 73 / 3),
							(float) ((frameCounter + 0) * 51 / 3));
					int x2 = col * 78 + 43 + 9 - 2;
					int y2 = row * 54 + 53 + 44 - 2 - 25;

					int[] content = layouts[mapIndex][id];
					// A content[0] of -1 or -2 marks a special entry with its own icon. Any other
					// entry takes its building from content[1].
					if (content[0] == -1) {
						game.icons.sprites[5].draw(g, x2, y2, game.icons.image);
					} else if (content[0] == -2) {
						Sprite s = game.icons.sprites[64];
						x2 -= 6;
						s.draw(g, x2, y2 + 10, game.icons.image);
					} else {
						Building bm = game.buildings[content[1]];
						int fw = bm.getWidth(bm.direction) - 1;
						int fh = bm.getDepth(bm.direction) - 1;
						// Isometric anchor: x moves 15 px per tile of width minus depth, and y
						// moves 15/4 px per tile of both. A building 2 wide and 1 deep (fw 1, fh
						// 0) sits 15 px right and 3 px down.
						int x4 = x2 - (-fw + fh) * 30 / 2;
						int y4 = y2 - (-fw - fh) * 15 / 4;
						Person o;
						if (bm.kind == 4)
							o = game.persons[6];
						else if (bm.id == 13)
							o = game.persons[2];
						else
							o = null;
						// Kind 3 is drawn three times along the diagonal, with the last copy in
						// direction 6.
						if (bm.kind == 3) {
							game.drawBuilding(g, bm, x4 - 30, y4 - 15, false, bm.direction, true, null, null, animFrame);
							game.drawBuilding(g, bm, x4, y4, false, bm.direction, true, o, null, animFrame);
							game.drawBuilding(g, bm, x4 + 30, y4 + 15, false, 6, true, o, null, animFrame);
						} else
							game.drawBuilding(g, bm, x4, y4, false, bm.direction, true, o, null, animFrame);
						if (game.buildings[bm.id].isNew)
							game.ui.drawSprite(g, col * 78 + 43 + 2, i / 2 * 54 + 53 + 3, 20);
						// Buildings with flag 32 show content[0] as a count.
						if (bm.hasFlag(32)) {
							int yy = i / 2 * 54 + 49 + 4;
							game.drawLabel(g, 26, ":" + content[0], col * 78 + 43 + 73 - 2, yy + 3, 2, 4);
						}
					}
					g.resetClip();
				}
			}
			for (int i = 0; i < 3; i++) {
				TouchPanel.addArea(g, 3, i * 53 + 40, 30, 54, 20, 0x50000 | i, ButtonSkin.create().withMargin(0, 0, 30, 0));
			}
			// The scroll bar counts rows of two, so five entries give 3 rows.
			TouchPanel.addArea(g, 14, 197, 51, 3, 163, 262144,
					ButtonSkin.create(new int[] { (this.layouts[mapIndex].length + 1) / 2, 3, 131072 }));
			TouchPanel.addArrow(g, 18, 48 - animFrame % 20 / 5 - 5, 39, game.ui.sprites[1], 3, 16,
					ButtonSkin.create().withMargin(20, 5, 20, 5));
			TouchPanel.addArrow(g, 18, animFrame % 20 / 5 + 192, 39, game.ui.sprites[1], 1, 18,
					ButtonSkin.create().withMargin(5, 20, 20, 5));

			// 底部信息栏
			int nameX = screen.getMargin();
			int rightX = screen.getWidth() + nameX - screen.getMargin() * 2;
			int abY = rightX - nameX;
			float zoom = abY / 240.0F;

			int clipOldX = g.getTranslateX(), clipOldY = g.getTranslateY();
			g.translate(0, 0);
			Graphics g2 = game.beginOverlay(g);

			int infoY = screen.getHeight() - 22;
			ArrayUtil.drawFrame(g2, nameX, infoY, game.icons.sprites[8], 0, abY, -1);
			if (this.choice < this.layouts[mapIndex].length) {
				int[] content = layouts[mapIndex][this.choice];
				int rank = -1;
				String s1;
				if (content[0] == -1) {
					s1 = "\u64a4\u53bb";
				} else if (content[0] == -2) {
					s1 = "\u914d\u7f6e\u66f4\u66ff";
					// The -2 entry has a fixed price of 5000. A price is drawn in red when it
					// cannot be afforded.
					rank = 5000;
				} else {
					Building bm = game.buildings[content[1]];
					s1 = bm.name;
					rank = bm.price;
				}
				g2.setColor(Graphics.rgb(0, 0, 0));
				g2.drawText(s1, nameX + 8.0F * zoom, infoY + 6, 17);
				if (rank != -1) {
					g2.setColor(Graphics.rgb(0, 0, 0));
					if (!game.canAfford(rank))
						g2.setColor(Graphics.rgb(200, 0, 0));
					g2.drawText(formatMoney((long) rank), rightX - 8.0F * zoom, infoY + 6, 4);
				}
				if (content[0] == -1 && game.progress.values[34] > 0) {
					g2.setColor(60, 100, 200);
					g2.drawText("Kumax\u5927\u9524", rightX - 35.0F * zoom, infoY + 6, 4);
					g2.setColor(0, 0, 0);
					String s2 = localizeWithCount("<0>\u6839", game.progress.values[34]);
					infoY += 6;
					g2.drawText(s2, rightX - 8.0F * zoom, infoY, 4);
				}
			}
			Graphics g3 = game.endOverlay(g2, 22);
			g3.translate(clipOldX, clipOldY);
			// The cursor cell is relative to the first visible row. For example, scrollTop 1 and
			// choice 5 give offset 3, which is column 1, row 1.
			int x3 = (this.choice - this.scrollTop * 2) % 2, y3 = (this.choice - this.scrollTop * 2) / 2;
			game.ui.sprites[6].draw(g3, x3 * 78 + 109, y3 * 54 + 80 - 2, game.ui.image);
		}
			break;
		case 19: {
			int[] rect = layoutRanged(g, 218, 186, "\u53a8\u5e08\u7ba1\u7406 ", 8, 24, 21, 4, page, sortModes.length);
			int x = rect[9] + 10;
			int sort = sortModes[page];

			drawScrollBar(g, rect, personIds.length, 6, 0, 131072);

			int y1 = adjustSlot(rect[6]);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawText("\u540d\u5b57", rect[9] + 30, y1, 17);
			if (sort == 0) {
				g.drawText("Lv", rect[9] + 125, y1, 4);
				g.drawText("\u6708\u85aa", rect[7] - 10, y1, 4);
			} else if (sort == 1) {
				for (int i = 0; i < Person.shownStats.length; i++) {
					int type = Person.shownStats[i];
					// Stat columns are aligned from the right edge, 36 px apart.
					int x1 = rect[7] - 6 - (Person.shownStats.length - i - 1) * 36;
					g.drawText(Person.statNames[type], x1 - 12, y1, 2);
				}
			}
			y1 = rect[6] + 9;
			// At most six people are listed, starting from scrollTop. A person is highlighted only
			// when the chosen id is above -10.
			for (int i = this.scrollTop, j = this.choice; i < this.scrollTop + 6 && i < personIds.length; i++) {
				Person p = game.persons[personIds[i]];
				int color = Graphics.rgb(30, 30, 30);
				if (j == i && personIds.length > 0 && personIds[j] > -10) {
					g.setColor(ArrayUtil.selectionColor);
					g.fillRectOutline(rect[9] + 30 - 1, y1 - 1, rect[7] - 10 + 1, y1 + 12 + 1);
					color = ArrayUtil.selectedTextColor;
				}
				TouchPanel.addArea(g, 11, x - 1, y1 - 1, rect[7] - 10 - x + 1, 14, 0x20000 | i);
				game.drawChef(g, x + 5, y1 + 12, 1, 1, p.id);
				if (sort == 0) {
					g.setColor(color);
					g.drawText(fontSpec("10,,+1"), p.name, rect[9] + 30, y1, 17);
					game.drawNumber(g, 24, (long) p.level, rect[9] + 125, y1, 0, 4);
					g.setColor(color);
					g.drawText(fontSpec("10,,+1"), formatMoney((long) p.salary), rect[7] - 10, y1, 4);
				} else if (sort == 1) {
					g.setColor(color);
					g.drawText(fontSpec("10,,+1"), p.title, rect[9] + 30, y1, 17);
					g.setColor(color);
					for (int k = 0; k < Person.shownStats.length; k++) {
						int type = Person.shownStats[k];
						int x1 = rect[7] - 10 - (Person.shownStats.length - k - 1) * 36;
						g.setColor(color);
						int val = p.stats[type];
						g.drawText(fontSpec("10,,+1"), String.valueOf(val), x1, y1, 4);
					}
				}
				if (j == i && personIds.length > 0 && personIds[j] > -10)
					game.ui.sprites[7].draw(g, x - 10, y1 + 6, game.ui.image);
				y1 += 18;
			}
			y1 = resetRow(rect[8]);
			g.setColor(Graphics.rgb(60, 100, 200));
			g.drawText("\u6309\u51b3\u5b9a\u952e\u67e5\u770b\u8be6\u7ec6", 120.0F, y1, 2);
		}
			break;
		case 20:
		case 21:
		case 63:
		case 49:
		case 52: {
			String s1 = mode == 21 ? "\u53a8\u5e08\u96c7\u7528" : "\u53a8\u5e08\u96c7\u7528";
			if (this.mode == 49)
				s1 = "\u5df2\u8bbe\u5b9a\u5728\u70f9\u8c03\u573a\u7684\u53a8\u5e08";
			if (this.mode == 52)
				s1 = "\u53a8\u5e08\u9009\u62e9";
			int[] rect = layoutRanged(g, 218, 166, this.mode == 63 ? "\u53a8\u5e08\u60c5\u62a5" : s1, 8, 24, 21, 4,
					this.page, this.personIds.length);
			int x = rect[9] + 10;
			Person p = game.persons[this.personIds[this.page]];
			int y1 = adjustSlot(rect[6]);
			g.setColor(60, 100, 200);
			g.drawText("\u6708\u85aa", 130.0F, y1, 17);
			g.setColor(30, 30, 30);
			g.drawText(formatMoney((long) p.salary), rect[7] - 5, y1, 4);
			g.setColor(Graphics.rgb(30, 30, 30));
			g.drawText(p.name, rect[9] + (130 - rect[9]) / 2, y1, 2);
			y1 = rect[6] + 12;
			if (p.isNew && mode == 20) {
				SpriteSheet ui = game.ui;
				x -= 10;
				ui.drawSprite(g, x, rect[6] - 1, 20);
				// Incremented on every paint while a new chef is shown in mode 20.
				seenCounts[p.id]++;
			}
			int x2 = rect[9] + (120 - rect[9]) / 2;
			game.drawChef(g, x2, y1 + 54 + 12 - 2, 8, game.pickSprite(8, animFrame), p.id);
			game.ui.drawSprite2(g, x2 + 0, y1 + 4, 15, 4);
			game.drawNumber(g, 24, (long) p.level, x2 + 5, y1 + 4);
			for (int i = 0; i < Person.shownStats.length; i++) {
				int key = Person.shownStats[i];
				int ty = i * 18 + y1;
				g.setColor(60, 100, 200);
				g.drawText(Person.statNames[key], 120.0F, ty, 17);
				g.setColor(30, 30, 30);
				g.drawText(String.valueOf(p.stats[key]), rect[7] - 10, ty, 4);
			}
			y1 = rect[8] - 18;
			if (this.mode == 21) {
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText(fontSpec("10,,+1"), p.fireComment, 120.0F, y1, 2);
			} else if (this.mode == 20) {
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText(fontSpec("10,,+1"), p.hireComment, 120.0F, y1, 2);
			} else if (this.mode == 49) {
				KitchenUnit sr = selectedTile.getKitchen();
				BattleUnit u = null;
				if (sr.chef != null)
					u = sr.chef;
				Person p2 = game.persons[this.personIds[this.page]];
				g.setColor(Graphics.rgb(60, 100, 200));

				if (u == null || u.chefId != p.id) {
					// 查找该厨师所在的烹调场
					BattleUnit unit = game.findUnit(p2.id);
					KitchenUnit sf = null;
					// Every item in map layer 4 is cast to KitchenUnit, so that layer must hold
					// only kitchens. sf is cleared after each miss, so it stays null when no
					// kitchen has this chef.
					for (int ii = 0; ii < game.map.layers[4].size; ii++) {
						sf = (KitchenUnit) game.map.layers[4].items[ii];
						if (sf.chef != null && sf.chef == unit)
							break;
						sf = null;
					}
					if (sf != null)
						g.drawText(localizeAndJoin("\u5728(<0>,<1>)\u7684\u70f9\u8c03\u573a\u5185",
								(int) sf.tile.x + "\t" + (int) sf.tile.y), 120.0F, y1, 2);
				} else
					g.drawText("\u73fe\u5728\u5df2\u8bbe\u5b9a", 120.0F, y1, 2);
			} else if (this.mode == 52) {
				// The cost uses number style 72 when it exceeds the value in progress slot 45, and
				// style 25 otherwise.
				game.ui.drawSprite(g, rect[9] + 15, y1 - 2, 79);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText("\u9700\u8981\u82b1\u8d39", 119.0F, y1, 4);
				if (p.isMaxLevel()) {// 满级
					g.setColor(Graphics.rgb(30, 30, 30));
					g.drawText("--", 145.0F, y1, 4);
				} else if (p.getTrainingCost() > game.progress.values[45])// 不能培养
					game.drawNumber(g, 72, (long) p.getTrainingCost(), 145, y1, 0, 4);
				else
					game.drawNumber(g, 25, (long) p.getTrainingCost(), 145, y1, 0, 4);
				g.setColor(Graphics.rgb(60, 100, 200));
				g.drawText("\u5bff\u53f8\u5e01", 148.0F, y1, 17);
			} else if (this.mode == 63) {
				BattleUnit u = game.findUnit(p.id);
				g.setColor(60, 100, 200);
				if (p.state == 2)
					g.drawText("\u53bb\u4fee\u4e1a\u65c5\u884c\u4e86", 120.0F, y1, 2);
				else if (u != null && u.isCreatingRecipe()) {
					g.drawText("\u6b63\u5728\u5f00\u53d1\u521b\u4f5c\u5bff\u53f8", 120.0F, y1, 2);
				} else {
					if (u != null && u.kitchen != null) {
						if (u != null && u.kitchen != null) {
							Tile e = u.kitchen.tile;
							g.drawText(localizeAndJoin("<0>\u5728(<1>,<2>) \u5de5\u4f5c",
									u.kitchen.facility.name + "\t" + (int) e.x + "\t" + (int) e.y), 120.0F, y1, 2);
						}
					} else
						g.drawText("\u672a\u88ab\u5206\u6d3e\u5230\u70f9\u8c03\u573a", 120.0F, y1, 2);
				}
			}
			y1 = resetRow(rect[8]);
			rect = null;
			g.setColor(Graphics.rgb(30, 30, 30));
			if (this.mode == 20)
				rect = layoutText(g, "\u96c7\u7528", 120, y1, 2, true, 10, true);
			else if (this.mode == 21)
				rect = layoutColoredText(g, "\u89e3\u96c7", 120, y1, 2, true, 10, true, Graphics.rgb(255, 0, 0));
			else if (this.mode == 49)
				rect = layoutText(g, "\u8bbe\u5b9a", 120, y1, 2, true, 10, true);
			else if (this.mode == 52) {
				if (p.isMaxLevel()) {// 满级
					g.setColor(30, 30, 30);
					g.drawText("\u5df2\u8fbe\u5230\u6700\u5927\u7b49\u7ea7", 120.0F, y1, 2);
				} else {
					// The button is greyed when the value in slot 45 falls short or the chef is
					// locked.
					if (game.progress.values[45] >= p.getTrainingCost() && !ArrayUtil.isLocked(p))
						g.setColor(30, 30, 30);
					else
						g.setColor(128, 128, 128);
					rect = layoutText(g, "\u6d3e\u53bb\u4fee\u4e1a", 120, y1, 2, true, 10, true);
				}
			} else if (this.mode == 63) {
				g.setColor(60, 100, 200);
				g.drawText(localizeWithCount("\u53a8\u5e08\u6700\u591a\u80fd\u96c7\u7528 <0>\u4eba",
						game.progress.values[52]), 120.0F, y1, 2);
			}
			// Modes without an action button leave rect null and add no touch area.
			if (rect != null)
				TouchPanel.addArea(g, 2, rect[0], rect[1], rect[2], rect[3]);
		}
			break;
		default:
			paintExtra(g);
			break;
		}
	}

	/**
	 * Footer rows sit 4 px below the given y.
	 */
	public static int resetRow(int y) {
		return y + 4;
	}

}
