package app.cooking;

import common.ArrayUtil;
import common.Reward;
import app.data.Event;
import app.data.Mission;
import app.data.Person;
import ralrarex.android.resource.SaveStore;
import ralrarex.android.ui.ImageView;
import ralrarex.android.util.ObjectList;
import game.unit.AnimationData;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Entity;
import game.unit.RecordData;
import unit.Tile;
import game.unit.Unit;
import game.unit.Unit2;

public final class BoardScreen extends GameForm {

	private static final int[][] gridOffsets = {
		{3, 4},
		{0, 2},
		{0, 2},
		{0, 2},
		{0, 2},
		{0, 0},
		{0, 0},
		{0, 0},
	};

	private static int viewWidth = 240;

	private static int viewHeight = 216;

	private int dirtyCount;

	private int framesThisTick;

	private int[][] costGrid;

	private int frameCounter2;

	private boolean[][] visited;

	private int selectedIndex4;

	private int selectState;

	private int facing;

	private int buildProgress;

	private Tile anchorSprite;

	private int[] cachedIds;

	private int scrollX;

	private int altIndex;

	private int pendingCount;

	private int scrollY;

	private int listCount;

	private Tile currentDish;

	private ObjectList _commandQueue;

	private boolean allowInput;

	private int debugStep;

	private int animFrame;

	private boolean dayChanged;

	public int mode;

	public int cleanTotal;

	public BattleUnit activeUnit2;

	public int lastTick;

	public int pathStep;

	public int clockHour;

	public long elapsedMillis2;

	public int moveCount;

	private float scale = 1.0F;

	private int[] clipRect = new int[4];

	public ObjectList results = new ObjectList();

	private int guestPoolSize = 0;

	private int cycleCounter = 0;

	private int[] cellCols;

	private int[] cellRows;

	/**
	 * 推进游戏时间，并处理随时间发生的事件。
	 * @param passedTime 过去的时间，单位为秒
	 */
	private void advanceClock(int passedTime) {
		// Seconds into the day before the advance. Later checks compare it with the new value to
		// spot marks crossed in this step.
		int balance = Game.saves.ints[4];
		// Quarter of the day, 0 to 3, in 21600-second blocks. For example, 50000 s gives 2.
		int stage = Game.saves.ints[4] / (24 * 60 * 60 / 4);
		int year = Game.saves.ints[1];
		int month = Game.saves.ints[2];
		int day = Game.saves.ints[3];
		int prevTime = Game.timeOfDay();
		int prevHour = Game.elapsedSeconds();
		int hourSinceStart = prevHour / (60 * 60);
		// debugStep records the last section reached, counting up from 10000. Nothing in this
		// method reads it.
		debugStep = 10000;
		Game.saves.ints[4] += passedTime;
		debugStep = 10001;
		// Carries overflow upward. A month has 4 days (ints[3] 0..3), a year has 12 months
		// (ints[2] 0..11), and ints[1] is the year. For example, 86000 + 1000 seconds becomes day
		// +1 with 600 seconds left.
		while (Game.saves.ints[4] >= 24 * 60 * 60) {
			Game.saves.ints[3]++;
			Game.saves.ints[4] -= 24 * 60 * 60;
			if (Game.saves.ints[3] >= 4) {
				Game.saves.ints[3] = 0;
				Game.saves.ints[2]++;
				if (Game.saves.ints[2] >= 12) {
					Game.saves.ints[2] = 0;
					Game.saves.ints[1]++;
				}
			}
		}
		int cutoffDays = ArrayUtil.dayStartSeconds(day, balance) / (60 * 60);
		if (Game.timeOfDay() / (60 * 60) < cutoffDays) {
			dayChanged = true;
		}
		debugStep = 10002;
		int hour = Game.timeOfDay();
		int elapsedDays = Game.elapsedSeconds();
		int elapsedHours = elapsedDays / (60 * 60);
		int elapsedBalance = Game.saves.ints[4];
		// Each change starts a countdown: 40 for a new quarter, 80 for a day, 120 for a month, and
		// 160 for every third month. The countdown drops by one this same call, so it starts at
		// 39, 79 and so on. When it reaches 0, the matching Game.timers slot is cleared.
		if (stage != Game.saves.ints[4] / (24 * 60 * 60 / 4)) {
			Game.saves.ints[17] = 40;
		}
		if (day != Game.saves.ints[3]) {
			Game.saves.ints[18] = 80;
		}
		if (month != Game.saves.ints[2]) {
			Game.saves.ints[19] = 120;
			if (Game.saves.ints[2] % 3 == 0) {
				Game.saves.ints[20] = 160;
			}
		}
		if (Game.saves.ints[17] > 0) {
			Game.saves.ints[17]--;
			if (Game.saves.ints[17] <= 0) {
				Game.timers[2] = 0;
			}
		}
		if (Game.saves.ints[18] > 0) {
			Game.saves.ints[18]--;
			if (Game.saves.ints[18] <= 0) {
				Game.timers[3] = 0;
			}
		}
		if (Game.saves.ints[19] > 0) {
			Game.saves.ints[19]--;
			if (Game.saves.ints[19] <= 0) {
				Game.timers[4] = 0;
			}
		}
		if (Game.saves.ints[20] > 0) {
			Game.saves.ints[20]--;
			if (Game.saves.ints[20] <= 0) {
				Game.timers[5] = 0;
			}
		}
		// 季节变化时更换背景图
		debugStep = 10003;
		if (month != Game.saves.ints[2]) {
			if (Game.currentImage != ArrayUtil.seasonOf(Game.saves.ints[2])) {
				if (Game.panels[1] != null) {
					Game.panels[1].release();
				}
				Game.panels[1] = null;
				Game.currentImage = ArrayUtil.seasonOf(Game.saves.ints[2]);
				Game.panels[1] = new ImageView("img" + Game.currentImage + ".inf", null, null, null, null, null, null);
				Game.panels[1].setSource(SaveStore.imageFor(1, 7));
				resetBest();
			}
		}
		// 资金不足且尚未触发过时，给予一笔临时收入
		if (!Game.hasEvent(105)) {
			// Event 105 guards this grant, so it is paid only while that event is absent.
			if (Game.saves.longs[0] < 30000) {
				long amount = 100000;
				Game.addEvent(105, null, new int[] {(int)amount});
				String s1 = localize("临时收入 <co=000080><0></co>入手了", formatYuan(amount));
				Game.notify(0, s1);
			}
		}
		debugStep = 10004;
		if (Game.saves.ints[26] == 1) {
			// Counts at most one tick per call, even if the step spans several hours.
			if (prevTime / 3600 != hour / 3600) {
				for (int i = 0; i < Game.guests.length; i++) {
					Game.guests[i].moodTicks++;
				}
			}
		}
		debugStep = 10005;
		if (Game.isOpenNow() != Game.isOpenAt(ArrayUtil.dayStartSeconds(day, balance))) {
			resetBest();
			animFrame = 0;
			Game.board.reset();
		}
		debugStep = 10006;
		if (month != Game.saves.ints[2]) {
			Unit2[] units = Game.board.unitsWithFlag(32768);
			for (int i = 0; i < units.length; i++) {
				units[i].refresh();
				Game.board.place(units[i]);
			}
		}
		// Every "prev < T <= now" test fires only in the call that crosses mark T. If the day
		// wrapped in that call, the test is skipped.
		if (prevTime < 45 * 60 && 45 * 60 <= hour) {
			for (int i = 0; i < Game.board.groups[48].size; i++) {
				((Unit2)Game.board.groups[48].items[i]).prepare();
			}
		}
		if (prevTime < 60 * 60 && 60 * 60 <= hour) {
			for (int i = 0; i < Game.board.groups[48].size; i++) {
				((Unit2)Game.board.groups[48].items[i]).activate();
			}
		}
		// 优先让画面内的单位做出反应，否则随机挑选一成
		if (hourSinceStart < 70 && 70 <= elapsedHours) {
			ObjectList a = new ObjectList();
			ObjectList b = new ObjectList();
			// Turns unit positions into view coordinates. The view starts 24 px down, so the y
			// bounds run from 24 to viewHeight + 24.
			int offX = 0 - scrollX;
			int offY = 24 - scrollY;
			for (int i = 0; i < Game.units[0].size; i++) {
				BattleUnit unit = (BattleUnit)Game.units[0].items[i];
				if (unit.groupId == -1) {
					int kind = unit.kind;
					if (unit.mode == 0) {
						if (kind == 0 ||
							kind == 2 ||
							kind == 7 ||
							kind == 3) {
							if (unit.isIdle()) {
								a.add(unit);
								int x = (int)unit.posX + offX - 10;
								int y = (int)unit.posY + offY - 40;
								if (x + 20 >= 0 &&
									24 <= y + 20 &&
									viewWidth + 0 >= x &&
									viewHeight + 24 >= y) {
									b.add(unit);
								}
							}
						}
					}
				}
			}
			// Visible idle units take priority, and one of them is chosen. Otherwise 10% of all
			// idle units react, at least one. For example, 25 units gives 2 and 5 gives 1.
			// removeAt keeps a unit from being picked twice.
			if (b.size > 0) {
				BattleUnit unit = (BattleUnit)b.items[ArrayUtil.nextInt(b.size)];
				unit.showBalloon(57, 40);
			} else if (a.size > 0) {
				int n = ArrayUtil.maxOf(a.size * 10 / 100, 1);
				for (int i = 0; i < n; i++) {
					int k = ArrayUtil.nextInt(a.size);
					BattleUnit unit = (BattleUnit)a.items[k];
					unit.showBalloon(57, 40);
					a.removeAt(k);
				}
			}
		}
		if (prevTime < 11 * 60 * 60 && 11 * 60 * 60 <= hour) {
			spawnRandomItems();
		}
		if (Game.saves.ints[82] != -1) {
			if (prevTime < 16 * 60 * 60 && 16 * 60 * 60 <= hour) {
				int activePlayers = 0;
				for (int i = 0; i < Game.contestants.length; i++) {
					if (Game.contestants[i].state == 1) {
						activePlayers++;
					}
				}
				if (activePlayers > 0) {
					Game.saves.ints[82]++;
					// Counts 16:00 passes that had an active contestant. The fourth such pass
					// unlocks 253, and -1 then turns this counter off.
					if (Game.saves.ints[82] > 3) {
						Game.unlock(253);
						Game.saves.ints[82] = -1;
					}
				}
			}
		}
		debugStep = 10007;
		if (month != Game.saves.ints[2]) {
			for (int k = 0; k < Game.tallies[0].length; k++) {
				for (int i = 0; i < Game.tallies[0][k].length; i++) {
					Game.tallies[0][k][i] = 0;
				}
			}
			Game.saves.ints[15]++;
		}
		// Tallies reset per month in [0], per season in [1] and per year in [2].
		if (ArrayUtil.seasonOf(month) != ArrayUtil.seasonOf(Game.saves.ints[2])) {
			for (int k = 0; k < Game.tallies[1].length; k++) {
				for (int i = 0; i < Game.tallies[1][k].length; i++) {
					Game.tallies[1][k][i] = 0;
				}
			}
		}
		debugStep = 10008;
		if (year != Game.saves.ints[1]) {
			for (int k = 0; k < Game.tallies[2].length; k++) {
				for (int i = 0; i < Game.tallies[2][k].length; i++) {
					Game.tallies[2][k][i] = 0;
				}
			}
		}
		debugStep = 10009;
		if (month != Game.saves.ints[2]) {
			if (Game.saves.ints[40] != -1) {
				Game.saves.ints[38] = ArrayUtil.maxOf(Game.saves.ints[38] - 1, 0);
			} else if (Game.saves.ints[39] > 0) {
				Game.saves.ints[39] = ArrayUtil.maxOf(Game.saves.ints[39] - 1, 0);
				int activePlayers = 0;
				for (int i = 0; i < Game.contestants.length; i++) {
					if (Game.contestants[i].state == 1) {
						activePlayers++;
					}
				}
				if (Game.saves.ints[39] == 0) {
					if (activePlayers > 0) {
						Game.log(null, 0, "能参加比赛了");
					}
				}
			}
		}
		debugStep = 10010;
		if (Game.saves.ints[74] > 0) {
			if (71 <= elapsedHours || elapsedHours < 11) {
				// 所有外出的单位都回来后才记录
				boolean flag = true;
				for (int i = 0; i < Game.units[1].size; i++) {
					BattleUnit unit = (BattleUnit)Game.units[1].items[i];
					if (unit.task != null) {
						flag = false;
					}
				}
				if (flag) {
					// The first record only sets the baseline. After that, each finished run is
					// logged as a win when it beats the stored best, and only wins replace it.
					if (Game.saves.ints[75] == 0) {
						Game.saves.ints[75] = Game.saves.ints[73];
					} else {
						boolean win = Game.saves.ints[75] < Game.saves.ints[73];
						String value = (win ? "1" : "0") + "\t" + Game.saves.ints[74] + "\t" + formatYuan((long)Game.saves.ints[73]);
						Game.log(null, 6, value);
						if (win) {
							Game.saves.ints[75] = Game.saves.ints[73];
						}
					}
					Game.saves.ints[74] = 0;
					Game.saves.ints[73] = 0;
				}
			}
		}
		for (int i = 0; i < Game.rewards.size; i++) {
			Reward a = (Reward)Game.rewards.items[i];
			if (!a.triggered) {
				if (prevTime < a.time && a.time <= hour) {
					a.triggered = true;
				}
			}
		}
		// 每次只处理第一个到时的项目
		debugStep = 10011;
		// Only the first triggered reward is handled per call. The break also happens when no idle
		// unit is free, so the reward stays queued and is retried next call. It is removed only
		// after it has spawned.
		for (int i = 0; i < Game.rewards.size; i++) {
			Reward a = (Reward)Game.rewards.items[i];
			if (a.triggered) {
				AnimationData data = pickIdleUnit(1);
				if (data != null) {
					data.delay = 20 + ArrayUtil.nextInt(10);
					Person person = Game.guests[a.guestIndex];
					BattleUnit unit = Game.spawnUnit(1, person.slot);
					unit.effect = 1;
					int[] dest1 = Game.toScreen(data.start[0], data.start[1]);
					// Random sideways shift of -3..3 along the direction perpendicular to facing.
					// The x part is doubled. For example, rate 2 moves x by ±4 and y by ±2.
					int rate = ArrayUtil.nextInt(7) - 3;
					dest1[0] += ArrayUtil.DIRECTIONS[(data.start[2] + 1) % 4][0] * rate * 2;
					dest1[1] += ArrayUtil.DIRECTIONS[(data.start[2] + 1) % 4][1] * rate * 1;
					unit.setPositionFrom(dest1, data.start[2]);
					int k = ArrayUtil.pickIndex(data.weights);
					int[] dest2 = data.targets[k];
					int[] dest = Game.toScreen(dest2[0], dest2[1]);
					dest[0] += ArrayUtil.DIRECTIONS[(dest2[2] + 1) % 4][0] * rate * 2;
					dest[1] += ArrayUtil.DIRECTIONS[(dest2[2] + 1) % 4][1] * rate * 1;
					// Only taken when both coordinates differ between start and target.
					if (data.start[0] != dest2[0] && data.start[1] != dest2[1]) {
						unit.enqueueIndexedFlagged(dest, data.start[1] > Game.board.width() / 2);
					} else {
						unit.enqueueIndexed(dest);
					}
					unit.start();
					Game.rewards.removeAt(i);
				}
				break;
			}
		}
		debugStep = 10012;
		if (month != Game.saves.ints[2]) {
			if ((Game.saves.ints[7] & 1) != 0) {
				ObjectList availables = new ObjectList();
				ObjectList resets = new ObjectList();
				debugStep = 10013;
				for (int i = 0; i < Game.missions.length; i++) {
					Mission mission = Game.missions[i];
					if (mission.hasFlag(16)) {
						if (mission.state != 0) {
							if (mission.options[2] != 0) {
								mission.waitCount++;
								// Once waitCount reaches params[2] with stock still left, missions
								// without flag 64 lose that stock and skip restocking this month.
								if (mission.params[2] > 0 && mission.waitCount == mission.params[2]) {
									if (mission.stock > 0) {
										if (!mission.hasFlag(64)) {
											mission.stock = 0;
											continue;
										}
									}
								}
								if (mission.hasFlag(128)) {
									resets.add(new Integer(i));
								} else {
									availables.add(new Integer(i));
								}
							}
						}
					}
				}
				debugStep = 10014;
				for (int i = 0; i < availables.size; i++) {
					boolean available = false;
					try {
						Mission mission = Game.missions[((Integer)availables.items[i]).intValue()];
						// When ints[32] is 2, min becomes 2 and upper drops by one. For example,
						// params[0]=3 gives upper 5, then 4, with min 2.
						int upper = mission.params[0] + Game.saves.ints[32];
						available = true;
						if (mission.params[4] > 0) {
							int value = mission.sales + mission.stock;
							if (value >= mission.params[4]) {
								available = false;
							}
						}
						if (available) {
							int days = mission.params[1];
							if (mission.hasFlag(512)) {
								days += mission.sales;
							}
							if (mission.waitCount > days) {
								if (mission.stock == 0) {
									if (mission.hasFlag(64)) {
										mission.stock = mission.params[0];
									} else {
										int rate = mission.params[3];
										int chance = 0;
										// params[3] picks the restock chance: 0 gives 100%, 1
										// gives 30%, 2 gives 10%. Any other value never restocks.
										if (rate == 0) {
											chance = 100;
										} else if (rate == 1) {
											chance = 30;
										} else if (rate == 2) {
											chance = 10;
										}
										if (ArrayUtil.nextInt(100) < chance) {
											int min = 1;
											if (Game.saves.ints[32] == 2) {
												min = 2;
												upper--;
											}
											mission.stock = ArrayUtil.nextInt(upper) + min;
										}
									}
									if (mission.stock > 0) {
										mission.waitCount = 0;
										if (mission.hasFlag(2)) {
											String s1 = localize("<co=000080><0></co>到货了", mission.name);
											Game.log(null, 7, s1);
										}
									}
								}
							}
						}
					} catch (Exception ex) {
					}
				}
				ObjectList buries = new ObjectList();
				for (int i = 0; i < Game.missions.length; i++) {
					Mission mission = Game.missions[i];
					if (mission.stock <= 0) {
						if (mission.params[5] > 0) {
							int unique = mission.params[5];
							// The idle threshold drops by one at 30 sales and by one more at 60.
							// For example, params[5]=3 with 65 sales gives 1.
							if (mission.sales >= 30) {
								unique--;
							}
							if (mission.sales >= 60) {
								unique--;
							}
							if (mission.state == 1 && mission.hasFlag(16)) {
								if (!mission.hasFlag(64)) {
									if (mission.idleCount >= unique) {
										buries.add(mission);
									}
								}
							}
						}
					}
				}
				if (buries.size > 0) {
					// At most one qualifying mission is restocked per month.
					Mission mission = (Mission)buries.items[ArrayUtil.nextInt(buries.size)];
					int upper = mission.params[0];
					upper += Game.saves.ints[32];
					int min = 1;
					if (Game.saves.ints[32] == 2) {
						min = 2;
						upper--;
					}
					mission.stock = min + ArrayUtil.nextInt(upper);
				}
				debugStep = 10015;
				ObjectList b = new ObjectList();
				for (int i = 0; i < availables.size; i++) {
					Mission mission = Game.missions[((Integer)availables.items[i]).intValue()];
					if (mission.stock <= 0) {
						if (mission.category == 2) {
							if (!mission.hasFlag(64)) {
								if (mission.waitCount >= mission.params[1] + 1) {
									b.add(availables.items[i]);
								}
							}
						}
					}
				}
				debugStep = 10016;
				if (b.size > 0) {
					// 打乱顺序后按等待时间从长到短排序，取前两个
					int[] orders = ArrayUtil.toIndexArray(b);
					for (int i = 0; i < orders.length; i++) {
						int k = ArrayUtil.nextInt(orders.length);
						if (i != k) {
							int tmp = orders[k];
							orders[k] = orders[i];
							orders[i] = tmp;
						}
					}
					for (int i = 0; i < orders.length - 1; i++) {
						for (int j = orders.length - 1; j > i; j--) {
							if (Game.missions[orders[j - 1]].waitCount < Game.missions[orders[j]].waitCount) {
								int k = orders[j];
								orders[j] = orders[j - 1];
								orders[j - 1] = k;
							}
						}
					}
					int k = 2;
					for (int i = 0; i < k; i++) {
						if (i < orders.length) {
							Game.missions[orders[i]].stock = 2;
							Game.missions[orders[i]].waitCount = 0;
						}
					}
				}
				debugStep = 10017;
				ObjectList c = null;
				if (resets.size > 0) {
					// Up to 100 rounds, with entries piling up in c across rounds. The loop stops
					// once c has two entries, or its first entry rolled 2 or more. The same
					// mission can appear more than once.
					for (int k = 0; k < 100; k++) {
						for (int i = 0; i < resets.size; i++) {
							Mission mission = Game.missions[((Integer)resets.items[i]).intValue()];
							int upper = mission.params[0];
							upper += Game.saves.ints[32];
							if (mission.waitCount > mission.params[1]) {
								if (mission.stock == 0) {
									int rate = mission.params[3];
									int chance = 0;
									if (rate == 0) {
										chance = 100;
									} else if (rate == 1) {
										chance = 30;
									} else if (rate == 2) {
										chance = 10;
									}
									if (ArrayUtil.nextInt(100) < chance) {
										int min = 1;
										if (Game.saves.ints[32] == 2) {
											min = 2;
											upper--;
										}
										int value = min + ArrayUtil.nextInt(upper);
										if (c == null) {
											c = new ObjectList();
										}
										c.add(new int[] {mission.id, value});
									}
								}
							}
						}
						if (c != null) {
							// c is non-null only after an add, so items[0] exists here.
							if (c.size >= 2 || ((int[])c.items[0])[1] >= 2) {
								break;
							}
						}
					}
				}
				debugStep = 10018;
				if (c != null) {
					int remain = 2;
					// Keeps 2 entries, 3 if there are 4 or more, or 4 if there are 7 or more.
					if (c.size >= 7) {
						remain = 4;
					} else if (c.size >= 4) {
						remain = 3;
					}
					int remove = ArrayUtil.minOf(remain, c.size);
					// i never changes. Random entries are dropped until c.size equals remove. For
					// example, 5 entries with remain 3 drops 2.
					for (int i = remove; i < c.size; ) {
						int k = ArrayUtil.nextInt(c.size);
						c.removeAt(k);
					}
					for (int i = 0; i < c.size; i++) {
						int[] data = (int[])c.items[i];
						Mission mission = Game.missions[data[0]];
						// For duplicate missions, the later entry's stock wins.
						mission.stock = data[1];
						if (mission.stock > 0) {
							mission.waitCount = 0;
						}
					}
				}
				Game.log(null, 7, "商品已到货");
				// idleCount counts months with no stock and feeds the threshold check above.
				for (int i = 0; i < Game.missions.length; i++) {
					Mission mission = Game.missions[i];
					if (mission.state == 1) {
						if (mission.hasFlag(16)) {
							if (!mission.hasFlag(64)) {
								if (mission.stock != 0) {
									mission.idleCount = 0;
								} else {
									mission.idleCount++;
								}
							}
						}
					}
				}
				debugStep = 10019;
			}
		}
		debugStep = 10020;
		if (prevTime < 12 * 60 * 60 + 10 * 60 && 12 * 60 * 60 + 10 * 60 <= hour) {
			// Uses the month from before the advance, as a 1-based number: months 2 and 8.
			if (month + 1 == 8 || month + 1 == 2) {
				Game.unlock(172);
				openScreen(new CookingScreen(58));
			}
		}
		debugStep = 10021;
		if (prevTime < 11 * 60 * 60 + 10 * 60 && 11 * 60 * 60 + 10 * 60 <= hour) {
			if (month + 1 == 8) {
				Game.unlock(199);
			}
		}
		debugStep = 10022;
		if (Game.flagSet(64)) {
			for (int i = 0; i < Game.scheduled.length; i++) {
				Event a = Game.scheduled[i];
				if (a.status == 3) {
					if (a.intervalDays != -1) {
						if (a.maxCount == -1 || a.count < a.maxCount) {
							a.elapsed += passedTime;
							// The threshold equals intervalDays × 86400 seconds. For example, 3
							// days gives 259200.
							if (a.elapsed >= a.intervalDays * 24 * 60 * 60 * 4 / 4) {
								a.status = 0;
								Game.log(new int[] {16, a.id}, 2, null);
								a.count++;
							}
						}
					}
				}
			}
			debugStep = 10023;
			for (int i = 0; i < Game.scheduled.length; i++) {
				Event a = Game.scheduled[i];
				if (a.status == 2) {
					// Progress is capped at duration.
					a.progress = ArrayUtil.minOf(a.progress + passedTime, a.duration);
					if (a.progress >= a.duration) {
						// 条件不满足时推迟完成
						if (a.venue == -1 && (Game.isOpenNow() || Game.waitingList.size > 0)) {
							a.progress = a.duration - 1;
						}
						if (a.progress >= a.duration) {
							a.setStage(5);
							String s1 = localize("『<co=008000><0></co>』完成", a.title);
							Game.notify(2, s1);
							String name = null;
							int[] nodes = ArrayUtil.lookupPair(a.sceneId, 18);
							if (nodes != null) {
								nodes[2] += ArrayUtil.nextInt(2);
								name = String.valueOf(ArrayUtil.lookupEntry(nodes[1], nodes[2]).id);
							}
							// For host type 1, the name comes from the first role-2 guest instead
							// of the looked-up one.
							if (a.hostType == 1) {
								for (int k = 0; k < Game.guestList.size; k++) {
									Person person = (Person)Game.guestList.items[k];
									if (person.role == 2) {
										name = person.name;
										break;
									}
								}
							}
							if (a.venue == -1) {
								Game.saves.ints[9] = 3;
								RecordData b = new RecordData(Game.lookupName(a.sceneId), 0, 50, -1, Game.saves.ints[9], name, null);
								Game.eventQueue.add(b);
							} else {
								Game.saves.ints[9] = 3;
								Game.startLevel(a.sceneId, true, name, null, 0);
							}
						}
					}
				}
			}

			debugStep = 10024;
		}
		debugStep = 10025;
		// 扣除维持费
		if (Game.saves.ints[3] == 0) {
			if (balance < 7 * 60 * 60 && 7 * 60 * 60 <= elapsedBalance) {
				int totalStock = 0;
				for (int i = 0; i < Game.stock.length; i++) {
					if (Game.stock[i] != null && Game.stock[i].amount != 0) {
						totalStock += Game.stock[i].amount * Game.board.groups[i].size;
					}
				}
				int totalGuests = 0;
				for (int i = 0; i < Game.guestList.size; i++) {
					Person person = (Person)Game.guestList.items[i];
					totalGuests += person.upkeep;
				}
				int total = totalStock + totalGuests;
				if (total > 0) {
					Game.log(new int[] {35, -totalStock, 3, -totalGuests, 4}, 0, localize("维持费<0> 被提请了", formatYuan((long)total)));
				}
			}
		}
		debugStep = 10026;
		debugStep = 10027;
		debugStep = 10028;
		debugStep = 10029;
		// 阶段切换
		switch (Game.saves.ints[26]) {
			// ints[26] cycles 0 → 1 → 2 → 3 → 0, advancing at most one phase per call.
			case 0: {
				debugStep = 10030;
				// 11:00 is 39600 seconds.
				if (10 * 60 * 60 + 60 * 60 <= elapsedDays) {
					Game.saves.ints[26] = 1;
					Game.saves.ints[44] = 0;
					Game.saves.ints[50] = 0;
					Game.saves.ints[51] = 0;
					// Adding 12 keeps the previous month non-negative for month 0. On a season
					// change, 48/49 are moved into 64/65 before they are cleared.
					if (ArrayUtil.seasonOf(Game.saves.ints[2]) != ArrayUtil.seasonOf((Game.saves.ints[2] - 1 + 12) % 12)) {
						Game.saves.ints[64] = Game.saves.ints[48];
						Game.saves.ints[65] = Game.saves.ints[49];
						Game.saves.ints[48] = 0;
						Game.saves.ints[49] = 0;
					}
					for (int i = 0; i < Game.dishLists.length; i++) {
						for (int k = 0; k < Game.dishLists[i].size; k++) {
							Dish dish = (Dish)Game.dishLists[i].items[k];
							dish.counts[1] = 0;
							dish.counts[0] = 0;
						}
					}
					Game.saves.ints[54] = 0;
					Game.saves.ints[55] = 0;
					Game.setPhase(8);
				}
				debugStep = 10031;
				break;
			}
			case 1: {
				debugStep = 10032;
				if (Game.isPhaseDone()) {
					Game.saves.ints[26] = 2;
					Game.saves.ints[28] = 0;
					if (!Game.hasEvent(214)) {
						Game.addEvent(214, Game.saves.ints[49] + "\t" + formatYuan((long)Game.saves.ints[48]), null);
					}
					// Units of kinds other than 1 and 3 are snapped onto their station slot.
					// Rotations 1 and 3 are mirrored.
					for (int i = 0; i < Game.units[0].size; i++) {
						BattleUnit unit = (BattleUnit)Game.units[0].items[i];
						if (unit.mode == 0) {
							if (unit.kind != 1 &&
								unit.kind != 3) {
								unit.stop();
								unit.setAction(0);
								Unit2 dish = unit.station;
								if (dish != null) {
									int[] a = dish.slotInfo(1, 1);
									Tile root = dish.tile;
									int r = dish.rotation();
									boolean mirror = r == 1 || r == 3;
									unit.placeAt(root.offsetX + a[2], root.offsetY + a[3], 0, mirror);
									unit.setDirection(a[0]);
									unit.setWait(10);
									unit.settle();
								}
								unit.begin();
							} else {
								if (unit.currentTarget() == null) {
									unit.setWait(10);
									unit.begin();
								}
							}
						}
					}
				}
				debugStep = 10033;
				break;
			}
			case 2: {
				debugStep = 10034;
				Game.saves.ints[28]++;
				boolean hasPlayers = false;
				for (int i = 0; i < Game.units[0].size; i++) {
					BattleUnit unit = (BattleUnit)Game.units[0].items[i];
					if (unit.mode != 0) {
						if (!unit.hasState(2)) {
							hasPlayers = true;
						}
					}
				}
				if (hasPlayers) {
					int total = Game.countActive();
					if (total == 0) {
						for (int i = 0; i < Game.units[0].size; i++) {
							BattleUnit unit = (BattleUnit)Game.units[0].items[i];
							if (!unit.hasState(2)) {
								unit.leave();
							}
						}
					}
				}
				debugStep = 10035;
				boolean finished = true;
				// Finished when every unit in units[0] is kind 1. An empty list also counts as
				// finished.
				for (int i = 0; i < Game.units[0].size; i++) {
					BattleUnit unit = (BattleUnit)Game.units[0].items[i];
					if (unit.kind != 1) {
						finished = false;
					}
				}
				debugStep = 10036;
				if (finished) {
					Game.saves.ints[28] = 0;
					Game.saves.ints[26] = 3;
					Game.saves.ints[43] = 0;
					for (int i = 0; i < Game.board.cells.length; i++) {
						for (int k = 0; k < Game.board.cells[i].length; k++) {
							Unit cell = Game.board.cells[i][k];
							for (int j = 0; j < cell.entities.size; j++) {
								Entity entity = (Entity)cell.entities.items[j];
								// Entities are disposed before the list is cleared.
								entity.dispose();
							}
							cell.entities.clear();
						}
					}
					debugStep = 10037;
					Game.discards.clear();
					int count = Game.unlockedCount();
					if (count > 0) {
						// 按得分从高到低排序，保留前 count 个
						int[] a = new int[Game.dishes.size];
						for (int k = 0; k < a.length; k++) {
							a[k] = ((Dish)Game.dishes.items[k]).getBonusScore();
						}
						for (int k = 0; k < a.length - 1; k++) {
							for (int i = a.length - 1; i > k; i--) {
								if (a[i - 1] < a[i]) {
									ArrayUtil.swap(a, i - 1, i);
									ArrayUtil.swapItems(Game.dishes, i - 1, i);
								}
							}
						}
						for (int k = 0; k < count; k++) {
							if (k < Game.dishes.size) {
								Dish dish = (Dish)Game.dishes.items[k];
								Game.discards.add(dish);
							}
						}
					}
					Game.dishes.clear();
					debugStep = 10038;
					Game.board.reset();
					resetBest();
					Game.setPhase(9);
				}
				debugStep = 10039;
				break;
			}
			case 3: {
				debugStep = 10040;
				// Compares prevHour with the new value, so it triggers only on crossing 10:30
				// (37800 s).
				if (prevHour < 10 * 60 * 60 + 30 * 60 && 10 * 60 * 60 + 30 * 60 <= elapsedDays) {
					Game.saves.ints[26] = 0;
					Game.board.reset();
					resetBest();
				}
				debugStep = 10041;
				break;
			}
			default:
				break;
		}
		debugStep = 10042;
		// Empty cells reset on a new day or when the step crosses noon.
		if (day != Game.saves.ints[3] || (balance < 12 * 60 * 60 && 12 * 60 * 60 <= Game.saves.ints[4])) {
			resetEmptyCells();
		}
		if (Game.isDaytime()) {
			// Moves by one per call within 0..40, so a full swing takes 40 calls.
			Game.saves.ints[35] = ArrayUtil.clamp(Game.saves.ints[35] + 1, 0, 40);
		} else {
			Game.saves.ints[35] = ArrayUtil.clamp(Game.saves.ints[35] - 1, 0, 40);
		}
		debugStep = 10043;
	}
}
