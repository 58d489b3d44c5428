package app.cooking;

import app.data.Building;
import app.data.Customer;
import app.data.Person;
import ralrarex.android.ui.Feedback;
import ralrarex.android.ui.TextPanel;
import ralrarex.android.util.BitMask;
import ralrarex.android.util.Localizer;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.StringUtil;
import ralrarex.app.main.AppConfig;
import game.unit.BattleUnit;
import unit.Effect;
import unit.Facility;
import unit.Layer;
import game.unit.Unit2;
import util.ArrayUtil;

/**
 * 多个画面共用的场景类，按 mode 区分各个画面的处理
 */
public final class CookingScreen extends Screen {
	/**
	 * Per-frame count-up step for each result row in mode 13, indexed by row. Rows 5 and 10 use
	 * 1000000 so large totals finish in a few frames.
	 */
	private static final int[] limits = { 400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 1000000 };
	/**
	 * Exclusive end row of each result group in mode 13. Group 0 shows rows 0..5 and group 1
	 * continues the same cursor through rows 6..10.
	 */
	private static final int[] groupEnds = { 6, 11 };
	private static final int[] rowSpans = { 2, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1 };
	/**
	 * settingNames, settingFlags, settingCycles and settingGroups are parallel arrays indexed by
	 * the mode 8 cursor and must keep the same length. settingGroups is the number of choices each
	 * row wraps through.
	 */
	private static String[] settingNames = { "画面", "速度", "BGM", "效果音", "货币单位", "画面旋转" };
	private static int[] settingFlags = { 393216, 458752, 524288, 589824, 655360, 720896 };
	private static boolean[] settingCycles = { true, true, false, false, false, false };
	private static int[] settingGroups = { 2, 2, 6, 6, 2, 2 };
	public Layer layer;
	public int returnMode;
	public int holdFrames;
	public int extraValue;
	public long amount;
	private int counter;
	private int scrollOffset;
	private int animFrame;
	private int frameCounter;
	private int tickCounter;
	private TextPanel panel;
	private String[] menuLabels;
	private int subState;
	private int detailCount;
	private int buttonCount;
	private long[] amountsA;
	private long[] amountsB;
	private int mapIndex;
	private int[][][] layouts;
	private String message;
	private String[] fields;
	private int fieldIndex;
	private int pageCount2;
	private int selectedIndex3;
	private String archiveKey;
	private int archiveSlot;
	private Object payload;
	private int[] counts;
	private int[] values;
	private int[] categoryIds;
	private int[] ids;
	public int completedFlag;
	public int depth;
	public BattleUnit targetUnit;
	public Facility activeRecipe;
	public Person chef;
	public Building assetBank;
	public Effect effect;
	public int[] choices2;
	public ObjectList entries;
	private int animStep = 0;
	private boolean dirty;
	public int mode;
	private int cursor;
	private int baseX;
	private int baseY;

	/**
	 * 每帧的画面处理
	 */
	@Override
	public final boolean load() {
		boolean result = true;

		super.load();
		FrameTimer frameTimer = FrameTimer.getInstance();

		dirty = false;

		// While holdFrames is positive, only the timer advances. The frame on which it reaches 0
		// carries on with normal processing.
		if (holdFrames > 0) {
			timer.tick();
			holdFrames--;

			if (holdFrames > 0) {
				return result;
			}
		}

		// 同时按下多个方向键时清除输入
		int keyCount = 0;
		if (input.isDown(131072)) {
			keyCount++;
		}
		if (input.isDown(524288)) {
			keyCount++;
		}
		if (input.isDown(65536)) {
			keyCount++;
		}
		if (input.isDown(262144)) {
			keyCount++;
		}

		// More than one direction held at once is treated as no input for this frame.
		if (keyCount > 1) {
			input.clear();
		}

		// Wraps to 0 instead of overflowing: MAX_VALUE - 1 plus 1 becomes 0.
		animFrame = (animFrame + 1) % Integer.MAX_VALUE;

		// 选择指定画面
		if (detailCount != -1) {
			state2.select(detailCount);
		}

		detailCount = -1;

		state2.hud.slots[6].flush();
		state2.hud.slots[7].flush();

		// Checked before the per-mode handling, so this key overrides every mode. The pushed
		// screen records the current mode in returnMode.
		if (getSelectionInfo() != null && input.isPressed(2048)) {
			Object[] os = getSelectionInfo();
			String id = (String) os[0];
			String index = (String) os[1];

			CookingScreen screen = new CookingScreen(72);
			screen.fields = new String[] { id, index };
			screen.payload = os[2];
			screen.returnMode = mode;

			return pushScene(screen);
		}

		switch (mode) {

			case 1:
			case 15: {
				if (input.isRepeated(262144)) {
					cursor = (cursor + 1) % menuLabels.length;
				} else if (input.isRepeated(65536)) {
					// Adding the length before % keeps the result non-negative, since Java's %
					// keeps the sign. From cursor 0 this gives length - 1.
					cursor = (cursor - 1 + menuLabels.length) % menuLabels.length;
				} else if (input.isPressed(1048576)) {
					selectedIndex = cursor;
					frameTimer.close();
					if (mode == 15 && selectedIndex == 0) {
						Feedback.play(AppConfig.instance);
					}
				} else if (state2.wasPressed(2)) {
					frameTimer.close();
				}
			}

				break;
			case 2: {
				int offsetX = baseX + 81;
				int offsetY = baseY;

				int[] sel = pollSelection();
				if (sel != null) {
					switch (sel[0]) {
						case 11:
							pushScene(new CookingScreen(18));
							break;
						case 12:
							pushScene(new CookingScreen(57));
							break;
						case 26:
							return pushScene(createChild(3, offsetX, offsetY, cursor));
						case 20:
							pushScene(new CookingScreen(42));
							break;
						case 18:
							return pushScene(createChild(6, offsetX, offsetY, cursor));
						case 10:
							return pushScene(createChild(4, offsetX, offsetY, cursor));
						case 0:
							return pushScene(createChild(5, offsetX, offsetY, cursor));
					}

					// Returns success for any selection id, including ids not handled above.
					return ArrayUtil.success();
				}

				if (state2.wasPressed(3)) {
					pushScene(new CookingScreen(10));
					return ArrayUtil.success();
				}
			}

				break;
			case 3: {
				int[] sel = pollSelection();
				if (sel != null) {
					switch (sel[0]) {
						case 14: {
							createSubMenu();
						}

							break;
						case 15: {
							int busyCount = 0;
							for (int i = 0; i < state2.teams.length; i++) {
								if (state2.teams[i].entrants != 0) {
									busyCount++;
								}
							}

							if (busyCount == 0) {
								return showMessage("没有\n能参加的比赛");
							}

							pushScene(new CookingScreen(50));
						}

							break;
						case 16: {
							pushScene(new CookingScreen(55));
						}

							break;
						case 19: {
							if (sel[1] == 0) {
								return showMessage("未持有\n强化食材用的物品");
							}

							pushScene(new CookingScreen(43));
						}

							break;
						case 21: {
							if (sel[1] == 0) {
								return pushScene(create("未雇用厨师"));
							}

							pushScene(new CookingScreen(19));
						}

							break;
					}

					return ArrayUtil.success();
				}
			}

				break;
			case 4: {
				int[] sel = pollSelection();
				if (sel != null) {
					switch (sel[0]) {
						case 17:
							pushScene(new CookingScreen(57));
							break;
						case 22:
							pushScene(new CookingScreen(65));
							break;
						case 23:
							pushScene(new CookingScreen(66));
							break;
						case 13:
							pushScene(new CookingScreen(36));
							break;
					}

					return ArrayUtil.success();
				}
			}

				break;
			case 5: {
				// 返回标题的确认结果
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						return timer.show(state2.home);
					}
					entry = null;
				}

				int[] sel = pollSelection();
				if (sel != null) {
					switch (sel[0]) {
						case 1:
							pushScene(new CookingScreen(10));
							break;
						case 2:
							pushScene(new CookingScreen(8));
							break;
						case 3:
							pushScene(new CookingScreen(9));
							break;
						case 4:
							pushScene(new RankForm());
							break;
						case 9:
							entry = createWith("返回标题", "确认\t取消");
							return pushScene(entry);
					}

					return ArrayUtil.success();
				}

				if (state2.wasPressed(5)) {
					Feedback.play(AppConfig.instance);
					return result;
				}
			}

				break;
			case 6: {
				int[] sel = pollSelection();
				if (sel != null) {
					CookingScreen screen = new CookingScreen(62);
					switch (sel[0]) {
						case 27:
							// Selection ids 27..30 map to tabs 0..3, and any other id keeps the
							// default tab.
							screen.selectedIndex3 = 0;
							break;
						case 28:
							screen.selectedIndex3 = 1;
							break;
						case 29:
							screen.selectedIndex3 = 2;
							break;
						case 30:
							screen.selectedIndex3 = 3;
							break;
					}

					pushScene(screen);
					return ArrayUtil.success();
				}
			}

				break;
			case 69: {
				int[] sel = pollSelection();
				if (sel != null) {
					int item = sel[0];
					int orderType = sel[1];
					if (item == 24) {
						return orderType == 0 ? showMessage("只有创作寿司才能删除") : openSection(24);
					}
					if (item == 25) {
						return orderType == 0 ? showMessage("只有创作寿司才能改名") : openSection(25);
					}
				}
			}

				break;
			case 16: {
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						return finishScreen();
					}
					entry = null;
				}

				int[] sel = pollSelection();
				if (sel != null) {
					switch (sel[0]) {
						case 6:
							selectedIndex = 0;
							return finishScreen();
						case 7:
							selectedIndex = 1;
							entry = createLocked("覆盖\n这个存档吗", "确认\t取消", 1);
							return pushScene(entry);
						case 8:
							selectedIndex = 2;
							entry = createLocked("删除\n这个存档吗", "确认\t取消", 1);
							return pushScene(entry);
					}
				}
			}

				break;
			case 0: {
				// 逐页显示文本，读完后读取下一段
				panel.reset();
				state2.hud.slots[27].flush();

				if (input.isPressed(1048576)) {
					// The first press while the panel is inactive only opens it. Later presses
					// advance the pages.
					if (panel.isActive()) {
						fieldIndex++;
						if (fieldIndex < fields.length) {
							panel.setText(fields[fieldIndex]);
						} else {
							// archiveSlot -1 means no further text block, so the screen ends after
							// the last page.
							if (archiveSlot == -1) {
								return finishScreen();
							}

							// The next block is a tab-separated string: the depth, then the
							// following archiveSlot, then the page texts. For example,
							// "3\t-1\tA\tB" gives depth 3, no further block and pages {A, B}. The
							// block needs at least three parts, because fields[0] is shown at
							// once.
							String id = ArrayUtil.labels[archiveSlot];
							String[] values = StringUtil.split(archiveKey != null ? state2.describeSlot(id, archiveKey) : id, "\t");
							int index = Integer.parseInt(values[0]);
							// A depth of -1 falls back to playerStats.flags[9], and if that is
							// also -1 the depth becomes 0.
							if (index == -1) {
								index = state2.playerStats.flags[9];
							}
							depth = (index == -1 ? 0 : index);
							archiveSlot = Integer.parseInt(values[1]);
							fields = new String[values.length - 2];
							System.arraycopy(values, 2, fields, 0, values.length - 2);
							fieldIndex = 0;
							panel.setText(fields[fieldIndex]);
						}
					} else {
						panel.open();
					}
				}
			}

				break;
			case 7: {
				// Input is ignored until frameCounter reaches 17. An image that fails to load ends
				// the screen.
				if (frameCounter >= 17) {
					state2.hud.slots[27].flush();
					if (input.isPressed(1048576)) {
						selectedIndex3++;

						if (selectedIndex3 >= ids.length) {
							return finishScreen();
						}
						try {
							loadImage(selectedIndex3);
						} catch (Exception e) {
							return finishScreen();
						}
					}
				}
			}

				break;
			case 8: {
				// 设定画面
				frameCounter = (frameCounter + 1) % 20;

				if (input.isRepeated(131072)) {
					cursor = (cursor - 1 + settingNames.length) % settingNames.length;
				}
				if (input.isRepeated(524288)) {
					cursor = (cursor + 1) % settingNames.length;
				}

				int stored = getInt(settingFlags[cursor], 0);

				if (settingCycles[cursor]) {
					stored++;
					stored %= 2;
				}

				int value = 0;
				if (cursor == 5) {
					if (stored != -1) {
						value = 1;
					}
				} else {
					value = stored;
				}

				int newGroup;
				// While stats.flags[11] is 0, left/right are ignored on the speed row, so that
				// setting cannot be changed here.
				if (cursor == 1 && state2.stats.flags[11] == 0) {
					newGroup = value;
				} else {
					newGroup = value;
					if (input.isRepeated(65536)) {
						newGroup = (newGroup - 1 + settingGroups[cursor]) % settingGroups[cursor];
					}
					if (input.isRepeated(262144)) {
						newGroup++;
						newGroup %= settingGroups[cursor];
					}
				}

				// The setting is written only when left/right actually changed the choice, not on
				// every frame.
				if (value != newGroup) {
					if (settingCycles[cursor]) {
						newGroup++;
						newGroup %= 2;
					}

					if (cursor == 5) {
						newGroup = newGroup == 0 ? -1 : App.nextRandom();
					}

					setValue(settingFlags[cursor], newGroup);
				}

				if (state2.wasPressed(2)) {
					try {
						state2.writeSave();
					} catch (Exception e) {
						// ignore
					}
					return finishScreen();
				}
			}

				break;
			case 9: {
				frameCounter = (frameCounter + 1) % 20;
				tickCounter = (tickCounter + 1) % Integer.MAX_VALUE;

				int previous = selectedIndex3;
				// Confirm advances to the next preset, the same as right.
				if (input.isPressed(1048576) || input.isRepeated(262144)) {
					selectedIndex3 = (selectedIndex3 + 1) % state2.presets.length;
				}
				if (input.isRepeated(65536)) {
					selectedIndex3 = (selectedIndex3 - 1 + state2.presets.length) % state2.presets.length;
				}

				if (previous != selectedIndex3) {
					panel.setText(state2.presets[selectedIndex3]);
					panel.open();
				}

				if (ArrayUtil.checkKey(2, 1048576)) {
					return finishScreen();
				}
			}

				break;
			case 10: {
				// 保存游戏
				if (buttonCount == 0) {
					buttonCount = 1;
				} else if (buttonCount == 1) {
					try {
						state2.saveGame();
						message = "游戏保存完成";
					} catch (Exception e) {
						message = Localizer.translate("保存失败了") + "【" + state2.saveSlotName + "】" + e;
					} catch (OutOfMemoryError e) {
						message = "保存失败了";
					}

					buttonCount = 2;
				} else if (buttonCount == 2) {
					if (ArrayUtil.checkKey(2, 1048576)) {
						return finishScreen();
					}
				}
			}

				break;
			case 11: {
				frameCounter = (frameCounter + 1) % 20;

				if (input.isRepeated(65536)) {
					selectedIndex3 = (selectedIndex3 - 1 + pageCount2) % pageCount2;
				}
				if (input.isRepeated(262144)) {
					selectedIndex3 = (selectedIndex3 + 1 + pageCount2) % pageCount2;
				}

				if (input.isPressed(1048576)) {
					selectedIndex3++;
					if (selectedIndex3 >= pageCount2) {
						return finishScreen();
					}
				}

				if (state2.wasPressed(2)) {
					return finishScreen();
				}
			}

				break;
			case 12: {
				// completedFlag counts down one per frame, and the screen closes when it reaches
				// 0.
				completedFlag--;
				if (completedFlag <= 0) {
					return finishScreen();
				}
			}

				break;
			case 13: {
				// 逐行累加显示数值，结束后记录成绩
				if (cursor < groupEnds[selectedIndex3]) {
					amountsB[cursor] += limits[cursor];
					amountsB[cursor] = ArrayUtil.clampLong(amountsB[cursor], amountsA[cursor]);

					if (amountsB[cursor] >= amountsA[cursor] || input.isPressed(1048576)) {
						amountsB[cursor] = amountsA[cursor];
						cursor++;
					}
				} else if (input.isPressed(1048576)) {
					// The first confirm after group 0 moves on to group 1. The second one commits
					// the results and closes the screen.
					selectedIndex3++;
					if (selectedIndex3 >= 2) {
						int typeId = 103;
						// amountsA[10] replaces the current gold only if it is higher. typeId 102
						// marks that case in the log and 103 marks the unchanged case.
						if (state2.getGold() < amountsA[10]) {
							state2.setGold(amountsA[10]);
							state2.stats.money[0] = state2.playerStats.money[0];
							typeId = 102;
						}

						state2.logEvent(typeId, state2.playerStats.money[0] + "\t" + ArrayUtil.formatCost(amountsA[10]), null);

						for (int i = 0; i < state2.buildings.length; i++) {
							Building building = state2.buildings[i];
							if (building != null && building.hasFlag(524288) && building.level == 1) {
								state2.buildingFlags[i] = 1;
							}
						}

						for (int i = 0; i < state2.people.length; i++) {
							Person person = state2.people[i];
							if (person.hasFlag(8) && person.state == 1 && state2.personLevels[i] < person.maxLevel) {
								state2.personLevels[i] = person.maxLevel;
							}
						}

						for (int i = 0; i < state2.customers.length; i++) {
							Customer customer = state2.customers[i];
							if (customer.phase == 1 && state2.customerLevels[i] < customer.stage) {
								state2.customerLevels[i] = customer.stage;
							}
						}

						for (int i = 0; i < state2.customers.length; i++) {
							for (int j = 0; j < state2.customers[i].unlocked.length; j++) {
								if (state2.customers[i].unlocked[j]) {
									state2.availableGrid[i][j] = true;
								}
							}
						}

						for (int i = 0; i < state2.customers.length; i++) {
							for (int j = 0; j < state2.customers[i].cookCounts.length; j++) {
								if (state2.customers[i].cookCounts[j] > 0) {
									state2.cookedGrid[i][j] = true;
								}
							}
						}

						for (int i = 0; i < state2.buildings.length; i++) {
							if (state2.buildings[i] != null) {
								for (int j = 0; j < state2.buildings[i].ingredientCounts.length; j++) {
									if (state2.buildings[i].ingredientCounts[j] > 0) {
										state2.ingredientGrid[i][j] = true;
									}
								}
							}
						}

						state2.refreshAll();
						state2.logEvent(104, null, null);

						if (state2.stats.flags[15] == 0) {
							state2.unlock(239);
						}
						return finishScreen();
					}
				}
			}

				break;
			case 17: {
				frameCounter = (frameCounter + 1) % 20;

				if (input.isRepeated(65536)) {
					selectedIndex3 = (selectedIndex3 - 1 + 3) % 3;
				}
				if (input.isRepeated(262144)) {
					selectedIndex3 = (selectedIndex3 + 1) % 3;
				}

				if (state2.wasPressed(2)) {
					return finishScreen();
				}
			}

				break;
			case 18: {
				// 建筑列表，两列排列，左右翻到其他分页
				timer.tick();

				if (frameCounter >= 3) {
					// The building list is a two-column grid: an even cursor is the left column,
					// an odd cursor the right, and the row is cursor / 2. maxCursor is at least 5
					// (three rows) and is forced odd so the last row is full. With 7 entries, 6
					// becomes 7. Cursors past the layout length are empty cells, and selecting one
					// does nothing.
					int maxCursor = 5;
					if (layouts[mapIndex].length - 1 > 5) {
						maxCursor = layouts[mapIndex].length - 1;
					}

					if (maxCursor % 2 == 0) {
						maxCursor++;
					}

					int oldMapIndex = mapIndex;
					int oldCursor = cursor;

					if (input.isRepeated(131072)) {
						if (cursor - 2 >= 0) {
							cursor -= 2;
						} else {
							// When wrapping vertically the column is kept. Moving up from cursor 0
							// with maxCursor 7 lands on 6, and moving up from cursor 1 lands on 7.
							int column = cursor % 2;
							cursor = maxCursor;

							if (cursor % 2 != column) {
								cursor = ArrayUtil.max(cursor - 1, 0);
							}
						}
					}

					if (input.isRepeated(524288)) {
						if (cursor + 2 <= maxCursor) {
							cursor += 2;
						} else {
							int column = cursor % 2;
							cursor = 0;

							if (cursor % 2 != column) {
								cursor = ArrayUtil.min(cursor + 1, maxCursor);
							}
						}
					}

					int pageStep = 0;
					// Left on the left column or right on the right column turns the page instead.
					// The three pages wrap, and the cursor enters on the side it came from: 1 when
					// going back, 0 when going forward.
					if (input.isRepeated(65536)) {
						if (cursor % 2 == 1) {
							cursor--;
						} else {
							pageStep = -1;
						}
					}
					if (input.isRepeated(262144)) {
						if (cursor % 2 == 0) {
							cursor++;
						} else {
							pageStep = 1;
						}
					}

					if (pageStep != 0) {
						mapIndex = (mapIndex + pageStep + 3) % 3;
						scrollOffset = 0;

						cursor = 0;
						if (pageStep == -1) {
							cursor++;
						}
					}

					if (oldMapIndex != mapIndex || oldCursor != cursor) {
						if (cursor < layouts[mapIndex].length && layouts[mapIndex][cursor][0] >= 0
								&& state2.buildings[layouts[mapIndex][cursor][1]].hasFlag(16)) {
							setValue(ArrayUtil.keyCodes[7], ArrayUtil.keyCodes[menuItems[mode][1]]);
						} else {
							setValue(ArrayUtil.keyCodes[menuItems[mode][0]], ArrayUtil.keyCodes[menuItems[mode][1]]);
						}
					}

					int row = cursor / 2;

					// Keeps the cursor row inside a three-row window. Reaching row 5 with offset 2
					// moves the offset to 3.
					if (row >= scrollOffset + 3) {
						scrollOffset = row - 2;
					}

					if (row < scrollOffset) {
						scrollOffset = row;
					}

					if (input.isPressed(1048576)) {
						if (cursor < layouts[mapIndex].length) {
							int[] template = layouts[mapIndex][cursor];
							if (template[0] == -1) {
								state2.mapView.clear();
								return timer.show(state2.mapView);
							}
							if (template[0] == -2) {
								state2.mapView.setTile((Facility) null);
								return timer.show(state2.mapView);
							}

							Building asset = state2.buildings[template[1]];
							int price = asset.cost;

							if (asset.hasFlag(32) && asset.timer <= 0) {
								String category;
								if (asset.kind == 2) {
									category = "室内";
								} else {
									category = "设施";
								}
								return state2.inventory.stock[asset.itemId].count == 0
										? pushScene(create(localize("未持有这个<0>", category)))
										: pushScene(create(localize("没有库存\n请撤去既存的 <0>", category)));
							}

							if (!state2.canAfford(price)) {
								return pushScene(create("资金不足"));
							}

							if (state2.mapView.tryPlace(template[1], true)) {
								state2.mapView.selected = 0;
								timer.show(state2.mapView);

								if (asset.category == 3 && !state2.isUnlocked(163)) {
									state2.unlock(163);
								}

								if (asset.category == 4 && !state2.isUnlocked(164)) {
									// This early return also skips the one-time help below for
									// this frame.
									state2.unlock(164);
									return result;
								}

								if (state2.mapView.mode == 1 && !BitMask.has(state2.playerStats.flags[7], 256)) {
									pushScene(showHelp(0, "滑动画面选择建筑场所。点击建物然后移动可以进行微调。", ""));
									// Bit 0x100 of flags[7] records that the placement help was
									// shown, so it appears only once.
									state2.playerStats.flags[7] |= 0x100;
								}
								return result;
							}
						}
					} else if (state2.wasPressed(7)) {
						CookingScreen screen = new CookingScreen(22);
						screen.assetBank = state2.buildings[layouts[mapIndex][cursor][1]];

						return pushScene(screen);
					}
				}

				if (state2.wasPressed(2)) {
					return finishScreen();
				}
			}

				break;
			case 19: {
				if (entry != null) {
					ObjectList temp = new ObjectList();
					for (int i = 0; i < state2.staff.count; i++) {
						Person person = (Person) state2.staff.items[i];
						temp.add(new Integer(person.id));
					}

					if (temp.count == 0) {
						return finishScreen();
					}

					choices2 = ArrayUtil.toIntArray(temp);
					// After the dismissal screen returns, the staff ids are rebuilt and the cursor
					// is clamped to the shorter list.
					cursor = ArrayUtil.min(entry.selectedIndex3, choices2.length - 1);

					selectAt(choices2.length, 6);
					entry = null;
				}

				if (input.isRepeated(65536)) {
					selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length) % categoryIds.length;
				} else if (input.isRepeated(262144)) {
					selectedIndex3 = (selectedIndex3 + 1 + categoryIds.length) % categoryIds.length;
				}

				updateCursor(choices2.length, 6);
				if (input.isPressed(1048576)) {
					entry = new CookingScreen(63);
					entry.choices2 = ArrayUtil.copyOf(choices2);
					entry.selectedIndex3 = cursor;
					pushScene(entry);
				} else if (state2.wasPressed(2)) {
					return finishScreen();
				}
			}

				break;
			case 20: {
				// 雇用画面
				int hiredId;
				if (entry != null) {
					// On return from mode 21, entry.selectedIndex is the id chosen to be replaced,
					// and -1 means cancelled. The candidate is then hired in that person's place.
					if (entry.mode == 21 && entry.selectedIndex != -1) {
						Person candidate = state2.people[choices2[selectedIndex3]];
						showCandidate(state2.people[entry.selectedIndex]);
						hiredId = applyRecipe(candidate);
					} else {
						hiredId = -1;
					}

					entry = null;
				} else {
					hiredId = -1;
				}

				if (hiredId == -1) {
					if (input.isRepeated(65536)) {
						selectedIndex3 = (selectedIndex3 - 1 + choices2.length) % choices2.length;
					} else if (input.isRepeated(262144)) {
						selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;
					}

					Person candidate = state2.people[choices2[selectedIndex3]];

					if (input.isPressed(1048576)) {
						if (!state2.canAfford(candidate.startValue)) {
							return pushScene(create("金钱不足"));
						}

						// 没有空位时先选择要解雇的人
						if (state2.staff.count >= state2.staffLimit()) {
							state2.logEvent(113, candidate.title, null);

							entry = new CookingScreen(21);
							entry.chef = candidate;
							return pushScene(entry);
						}

						hiredId = applyRecipe(candidate);
					} else if (state2.wasPressed(2)) {
						// Leaving resets tier for every person with a positive entry in counts.
						for (int i = 0; i < counts.length; i++) {
							if (counts[i] > 0) {
								state2.people[i].tier = false;
							}
						}

						return finishScreen();
					}
				}

				// A hired person is removed from the candidate list. When the list is empty the
				// screen closes with selectedIndex 0.
				if (hiredId != -1) {
					ObjectList temp = new ObjectList();
					for (int i = 0; i < choices2.length; i++) {
						if (choices2[i] != hiredId) {
							temp.add(new Integer(choices2[i]));
						}
					}

					choices2 = ArrayUtil.toIntArray(temp);
					selectedIndex3 = ArrayUtil.min(selectedIndex3, choices2.length - 1);

					if (choices2.length == 0) {
						for (int i = 0; i < counts.length; i++) {
							if (counts[i] > 0) {
								state2.people[i].tier = false;
							}
						}

						selectedIndex = 0;
						return finishScreen();
					}

					state2.unlock(114);
				}
			}

				break;
			case 21: {
				// 解雇画面
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						// With chef set this screen only picks someone, and the caller does the
						// replacing.
						if (chef != null) {
							selectedIndex = choices2[selectedIndex3];
							return finishScreen();
						}

						int firedId = choices2[selectedIndex3];
						showCandidate(state2.people[firedId]);

						ObjectList list = new ObjectList();
						for (int j = 0; j < choices2.length; j++) {
							if (choices2[j] != firedId) {
								list.add(new Integer(choices2[j]));
							}
						}

						choices2 = ArrayUtil.toIntArray(list);
						selectedIndex3 = ArrayUtil.min(selectedIndex3, choices2.length - 1);

						if (choices2.length == 0) {
							return finishScreen();
						}
					}

					entry = null;
				}

				if (input.isRepeated(65536)) {
					selectedIndex3 = (selectedIndex3 - 1 + choices2.length) % choices2.length;
				} else if (input.isRepeated(262144)) {
					selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;
				}

				if (input.isPressed(1048576)) {
					entry = createLocked(localize("解雇\n <0>桑吗", state2.people[choices2[selectedIndex3]].title), "确认\t取消",
							1);
					return pushScene(entry);
				}

				if (state2.wasPressed(2)) {
					return finishScreen();
				}
			}

				break;
			case 63: {
				// 解雇画面
				if (entry != null) {
					if (entry.selectedIndex == 0) {
						if (chef != null) {
							selectedIndex = choices2[selectedIndex3];
							return finishScreen();
						}

						int firedId = choices2[selectedIndex3];
						showCandidate(state2.people[firedId]);

						ObjectList list = new ObjectList();
						for (int j = 0; j < choices2.length; j++) {
							if (choices2[j] != firedId) {
								list.add(new Integer(choices2[j]));
							}
						}

						choices2 = ArrayUtil.toIntArray(list);
						selectedIndex3 = ArrayUtil.min(selectedIndex3, choices2.length - 1);

						if (choices2.length == 0) {
							return finishScreen();
						}
					}

					entry = null;
				}

				if (input.isRepeated(65536)) {
					selectedIndex3 = (selectedIndex3 - 1 + choices2.length) % choices2.length;
				} else if (input.isRepeated(262144)) {
					selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;
				}

				// Unlike mode 21, confirm does not fire here. The separate button checked next
				// opens the firing dialog, and staff in training or developing a dish are refused.
				if (!input.isPressed(1048576)) {
					if (state2.wasPressed(13)) {
						Person person = state2.people[choices2[selectedIndex3]];

						// 研修中的职员不能被解雇
						if (person.state == 2) {
							return showMessage(localize("<0>桑\n修业中不在店内", person.title));
						}

						if (ArrayUtil.isDeveloping(person)) {
							return showMessage(localize("<0>桑\n正在进行创作寿司的开发", person.title));
						}

						entry = createLocked(localize("解雇\n <0>桑吗", person.title), "确认\t取消", 1);
						return pushScene(entry);
					}

					if (state2.wasPressed(2)) {
						return finishScreen();
					}
				}
			}

				break;
			case 22: {
				// 设施画面，可以指派厨师
				Unit2 recipe;
				if (activeRecipe != null) {
					recipe = activeRecipe.getUnit();
				} else {
					recipe = null;
				}

				if (entry != null) {
					if (entry.mode == 49 && entry.selectedIndex != -1) {
						int nextId = entry.selectedIndex;
						BattleUnit nextChef = state2.findUnit(nextId);

						Unit2 nextRecipe;
						if (nextChef == null) {
							nextRecipe = null;
						} else {
							nextRecipe = nextChef.carriedCard;
						}

						BattleUnit lastChef = recipe.target;
						// Choosing the current chef changes nothing. Otherwise the two chefs swap:
						// the chosen chef takes this recipe and the previous chef takes the chosen
						// chef's old recipe, which may be none.
						if (nextId != (lastChef != null ? lastChef.bank : -1)) {
							if (nextRecipe != null) {
								nextRecipe.target = null;
							}

							// A chef with no unit yet gets a fresh one in state 1 before being
							// assigned.
							if (nextChef == null) {
								nextChef = state2.createUnit(0, nextId);
								nextChef.damageTaken = 0;
								nextChef.flags |= 2;
								nextChef.setState(1);
							}

							nextChef.carriedCard = recipe;
							recipe.target = nextChef;

							if (!nextChef.hasBackupRoute()) {
								nextChef.clearCommands();
								nextChef.releaseTile();

								if (nextChef.actor == null) {
									nextChef.setState(1);
								}
							}

							if (nextChef.attackState != null) {
								nextChef.attackState.cancel();
								nextChef.attackState = null;
							}

							if (lastChef != null) {
								// 原来的厨师换到对方的位置
								lastChef.carriedCard = nextRecipe;
								if (nextRecipe != null) {
									nextRecipe.target = lastChef;
								}

								if (!lastChef.hasBackupRoute()) {
									lastChef.clearCommands();
									lastChef.releaseTile();
									if (lastChef.actor == null) {
										lastChef.setState(1);
									}
								}

								if (lastChef.attackState != null) {
									lastChef.attackState.cancel();
									lastChef.attackState = null;
								}
							}
						}

						return finishScreen();
					}

					entry = null;
				}

				BattleUnit lastChef;
				if (recipe != null && recipe.target != null) {
					lastChef = recipe.target;
				} else {
					lastChef = null;
				}

				int previous = selectedIndex3;
				if (input.isRepeated(65536)) {
					selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length) % categoryIds.length;
				}
				if (input.isRepeated(262144)) {
					selectedIndex3 = (selectedIndex3 + 1) % categoryIds.length;
				}

				if (previous != selectedIndex3) {
					scrollOffset = 0;
					cursor = 0;
				}

				int category = categoryIds[selectedIndex3];
				if (category == 1) {
					// In category 1, cursor 0 picks a staff chef and cursor 1 assigns unit id 6.
					// While unit 6 already holds the recipe, only cursor 0 is reachable.
					if (lastChef != null && lastChef.bank == 6) {
						cursor = 0;
					} else if (input.isRepeated(65536)) {
						cursor = (cursor - 1 + 2) % 2;
					} else if (input.isRepeated(262144)) {
						cursor = (cursor + 1 + 2) % 2;
					}
				}

				if (input.isPressed(1048576)) {
					if (category == 1) {
						if (activeRecipe != null && !activeRecipe.isFree()) {
							if (cursor == 0) {
								if (state2.staff.count == 0) {
									return showMessage("未雇用厨师");
								}

								entry = new CookingScreen(49);
								entry.activeRecipe = activeRecipe;
								return pushScene(entry);
							}

							if (lastChef != null) {
								recipe.target = null;
								lastChef.carriedCard = null;
								if (!lastChef.hasBackupRoute()) {
									lastChef.clearCommands();
									lastChef.releaseTile();
								}
							}

							BattleUnit nextChef = state2.createUnit(0, 6);
							nextChef.damageTaken = 0;
							nextChef.carriedCard = recipe;
							nextChef.flags |= 2;
							nextChef.setState(1);

							recipe.target = nextChef;

							return finishScreen();
						}
					} else {
						if (category == 0 && assetBank.hasFlag(131072)) {
							int[] ingredients = state2.getInventory();

							if (ingredients.length == 0) {
								return pushScene(create("未持有物品"));
							}

							CookingScreen screen = new CookingScreen(47);
							screen.assetBank = assetBank;
							screen.activeRecipe = activeRecipe;
							screen.choices2 = ingredients;
							return pushScene(screen);
						}

						if (assetBank.itemId == 27) {
							createSubMenu();
							return finishScreen();
						}
					}
				} else if (state2.wasPressed(2)) {
					return finishScreen();
				}
			}

				break;
			default:
				return handleInput();
		}

		// Runs only for modes that break out of the switch. Every return above skips it.
		applyCursorFrame();
		return result;
	}
}
