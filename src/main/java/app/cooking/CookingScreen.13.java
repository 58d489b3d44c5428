package app.cooking;

import app.data.Customer;
import game.unit.Worker;

import ralrarex.android.ui.Graphics;
import ralrarex.android.ui.MessageBox;

/**
 * 通用菜单与对话画面，通过 mode2 区分不同界面。
 */
public final class CookingScreen extends Screen {
    private static final int[] ENTRY_SIZES = {2, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1};
    public long openedAt;
    private int itemId;
    private int scrollOffset;
    private int timer;
    private int resultCode;
    private MessageBox messageBox;
    private int[][] menuEntries;
    private int shownScore;
    private int stage;
    private int page;
    private int[][][] pages;
    private CookingScreen parentMenu;
    private float frameFraction;
    private int price;
    private int tab;
    private int[] counts;
    /**
     * In mode 23, row 0 holds gains still to drain and row 1 the last gain shown.
     */
    private int[][] lists;
    /**
     * A value of -1 marks an idle effect. Any other value counts frames since the effect started.
     */
    private int[][] effectTimers;
    private boolean[] checked;
    private int parentIndex;
    public int shownValue;
    public int depth;
    public Worker worker;
    public Customer customer;
    public game.unit.Tournament tournament;
    public app.data.Shop shop;
    public game.unit.Kitchen kitchen;
    public app.data.Rank rank;
    public int[] choices2;
    public ralrarex.android.util.ObjectList choices3;
    private int selected = -1;
    private int rowHeight = 26;
    public int mode2;
    private int cursor;
    private int baseX;
    private int baseY;

    /** 处理各子菜单模式的输入与动画 */
    private boolean updateSubMenus() {
        boolean handled = true;
        if (mode2 == 23) {
            game.unit.Tournament contest = Game.tournament;
            Object[] entry;
            if (this.choices3.size > 0) {
                entry = (Object[]) this.choices3.items[0];
            } else {
                entry = null;
            }
            // Entry gains are applied once per entry, on the frame the timer reaches exactly 5.
            // Each entry's timer starts at -20, so every entry gets a fresh lead-in.
            if (stage == 1 && timer >= -10 && entry != null && timer >= 0) {
                if (messageBox != null) {
                    messageBox.update();
                }
                if (timer == 5) {
                    Game.playSound(12);
                    if (entry[2] != null) {
                        int[] gains = (int[]) entry[2];
                        for (int i1 = 0; i1 < gains.length; i1++) {
                            if (gains[i1] != 0) {
                                lists[0][i1] += gains[i1];
                                lists[1][i1] = gains[i1];
                                effectTimers[0][i1] = 0;
                            }
                        }
                    }
                    if (entry[3] != null) {
                        int[] gains = (int[]) entry[3];
                        for (int i1 = 0; i1 < gains.length; i1++) {
                            if (gains[i1] != 0) {
                                // Levels stay within valid indexes of Rank.TABLE.
                                contest.levels[i1] = util.Tools.clamp(contest.levels[i1] + gains[i1], 0, app.data.Rank.TABLE.length - 1);
                                effectTimers[1][i1] = 0;
                            }
                        }
                    }
                }
            }
            if (stage == 0) {
                timer++;
                if (timer >= 54) {
                    stage = 1;
                    timer = -20;
                }
            } else if (stage == 1) {
                // The timer runs freely through the negative lead-in up to 1. After that it only
                // moves once the message box has finished, so the gains at 5 land after the text
                // is done.
                if (timer <= 0 || messageBox != null && messageBox.isFinished()) {
                    timer++;
                }
                // Stays 1 only when every effect timer is idle (-1) and every pending gain in
                // lists[0] has drained to zero. Confirming advances only then, and only after
                // timer 5.
                int finished = 1;
                for (int i2 = 0; i2 < effectTimers.length; i2++) {
                    for (int i3 = 0; i3 < effectTimers[i2].length; i3++) {
                        if (effectTimers[i2][i3] != -1) {
                            finished = 0;
                        }
                    }
                }
                for (int i2 = 0; i2 < lists[0].length; i2++) {
                    if (lists[0][i2] != 0) {
                        finished = 0;
                    }
                }
                if (Input.isPressed(1048576) && messageBox != null) {
                    if (!messageBox.isFinished()) {
                        messageBox.skip();
                    } else if (finished != 0 && timer > 5) {
                        if (this.choices3.size > 0) {
                            this.choices3.remove(0);
                        }
                        // If another entry remains, restart its lead-in. If none remain, the check
                        // below moves to stage 2.
                        if (this.choices3.size > 0) {
                            timer = -20;
                        }
                        Game.audio.sounds[27].play(0);
                    }
                }
                if (this.choices3.size == 0) {
                    stage = 2;
                    timer = 0;
                    // The grade is computed only after all entries have drained into normalCount.
                    contest.grade = game.unit.Tournament.gradeOf(contest.normalCount);
                }
                // 逐帧把待加的点数计入进度，满额时升级
                for (int i2 = 0; i2 < effectTimers.length; i2++) {
                    for (int i3 = 0; i3 < effectTimers[i2].length; i3++) {
                        if (effectTimers[i2][i3] != -1) {
                            effectTimers[i2][i3]++;
                            if (i2 == 0) {
                                if (effectTimers[i2][i3] > 2 && lists[0][i3] != 0) {
                                    // Drain rate is a fifth of what is still pending, but at least
                                    // 1, so the animation never stalls. For example, 23 pending
                                    // moves 4, then 3 (of 19), and so on down to 1 per frame.
                                    int step = util.Tools.max(Math.abs(lists[0][i3]) / 5, 1);
                                    if (lists[0][i3] > 0) {
                                        int required = contest.getRequiredPoints(i3);
                                        lists[0][i3] -= step;
                                        // A required value of -1 still drains the pending points,
                                        // but credits none of them.
                                        if (required != -1) {
                                            int[] points = contest.points;
                                            points[i3] = step + points[i3];
                                            if (contest.points[i3] >= required) {
                                                contest.counts[i3]++;
                                                if (game.unit.Tournament.isBonusCategory(i3)) {
                                                    contest.bonusCount++;
                                                } else {
                                                    contest.normalCount++;
                                                }
                                                // Keeps the overflow after a level-up. For example,
                                                // required 100 with 95 held plus a step of 10 gives
                                                // 105, which becomes one more count and 5 points.
                                                contest.points[i3] %= required;
                                                effectTimers[2][i3] = 0;
                                            }
                                        }
                                    } else {
                                        lists[0][i3] += step;
                                        contest.points[i3] -= step;
                                        // With at most one count left, negative points clamp to 0,
                                        // so the borrow below never takes a count from 1 or lower.
                                        if (contest.points[i3] < 0 && contest.counts[i3] <= 1) {
                                            contest.points[i3] = 0;
                                        }
                                        if (contest.points[i3] < 0) {
                                            contest.counts[i3]--;
                                            if (game.unit.Tournament.isBonusCategory(i3)) {
                                                contest.bonusCount--;
                                            } else {
                                                contest.normalCount--;
                                            }
                                            // The requirement is asked after the decrement, and
                                            // the deficit is borrowed from it. For example, -3
                                            // with required 100 leaves 97.
                                            int required = contest.getRequiredPoints(i3);
                                            contest.points[i3] = required + contest.points[i3];
                                            effectTimers[2][i3] = 0;
                                        }
                                    }
                                }
                                // A pending-gain effect ends 20 frames after start, but only once
                                // its gain is fully drained. Rows 1 and 2 expire after 20 frames
                                // regardless.
                                if (effectTimers[i2][i3] > 20 && lists[0][i3] == 0) {
                                    effectTimers[i2][i3] = -1;
                                }
                            } else if (i2 == 1) {
                                if (effectTimers[i2][i3] > 20) {
                                    effectTimers[i2][i3] = -1;
                                }
                            } else if (i2 == 2 && effectTimers[i2][i3] > 20) {
                                effectTimers[i2][i3] = -1;
                            }
                        }
                    }
                }
            } else if (stage == 2) {
                timer++;
                if (timer > 15) {
                    stage = 3;
                    timer = 0;
                    cursor = 0;
                    shownValue = 0;
                    shownScore = 0;
                }
            } else if (stage == 3) {
                if (cursor == 0) {
                    timer++;
                    if (timer > 15) {
                        cursor = 1;
                        timer = 0;
                    }
                } else if (cursor == 1) {
                    timer++;
                    if (contest.bonusCount == shownValue) {
                        if (timer > 10) {
                            cursor = 2;
                            // Negative start gives a longer pause before the score count-up.
                            timer = -5;
                        }
                    } else if (timer > 1) {
                        shownValue++;
                        timer = 0;
                    }
                } else if (cursor == 2) {
                    timer++;
                    if (game.unit.Tournament.scoreOf(contest.normalCount) <= shownScore) {
                        if (timer > 10) {
                            cursor = 3;
                            timer = 0;
                            // The score counts up in steps of 50 and may overshoot, so it is
                            // snapped to the exact value. For example, a score of 120 shows 0, 50,
                            // 100, 150, then 120.
                            shownScore = game.unit.Tournament.scoreOf(contest.normalCount);
                            Game.playJingle(4);
                        }
                    } else if (timer > 0) {
                        shownScore += 50;
                        timer = 0;
                    }
                } else if (cursor == 3) {
                    timer++;
                    if (Input.isPressed(1048576)) {
                        // 更新最高纪录
                        game.unit.Tournament finalResult = Game.tournament;
                        // Saved records only ever grow. Each is replaced only by a larger value.
                        if (finalResult.bonusCount > Game.save.values[67]) {
                            Game.save.values[67] = finalResult.bonusCount;
                        }
                        if (finalResult.getTotal(false) > Game.save.values[68]) {
                            Game.save.values[68] = finalResult.getTotal(false);
                        }
                        if (finalResult.grade > Game.save.values[69]) {
                            Game.save.values[69] = finalResult.grade;
                        }
                        CookingScreen next = new CookingScreen(29);
                        // The tournament is taken before finishTournament runs, so the next screen
                        // keeps this result.
                        next.tournament = Game.tournament;
                        Game.finishTournament();
                        open(next);
                        return close();
                    }
                }
            }
        } else if (mode2 == 62) {
            if (child != null) {
                app.data.Event event = Game.events[lists[this.tab][cursor]];
                if (child.result == 0) {
                    if (child.mode2 == 52) {
                        Customer chosen = child.customer;
                        chosen.setState(2);
                        Worker assigned = Game.findWorker(chosen.workerId);
                        if (assigned != null) {
                            assigned.reset();
                            if (assigned.state == 6 || assigned.state == 2) {
                                assigned.setState(0);
                            }
                        }
                        Game.startEvent(event, chosen.getTarget(), chosen.data, null);
                    } else {
                        Game.startEvent(event, event.getTarget(), null, null);
                    }
                    for (int i1 = 0; i1 < counts.length; i1++) {
                        if (counts[i1] > 0) {
                            Game.events[i1].isNew = false;
                        }
                    }
                    Game.tipFlags[188] = 1;
                    // Free slots are values[72] minus events in phase 2 or 5. This screen closes
                    // when none remain.
                    int slots = Game.save.values[72];
                    for (int i2 = 0; i2 < Game.events.length; i2++) {
                        if (Game.events[i2] != null && (Game.events[i2].phase == 2 || Game.events[i2].phase == 5)) {
                            slots--;
                        }
                    }
                    if (slots <= 0) {
                        return close();
                    }
                }
                child = null;
            }
            int previousTab = this.tab;
            if (Input.isRepeated(65536)) {
                // Adding lists.length before the modulo keeps the tab non-negative. Going left
                // from tab 0 wraps to the last tab.
                this.tab = (this.tab - 1 + lists.length) % lists.length;
            } else if (Input.isRepeated(262144)) {
                this.tab = (this.tab + 1 + lists.length) % lists.length;
            }
            if (previousTab != this.tab) {
                // Keeps the cursor at the same visible row after the scroll offset is limited to
                // the new tab's length.
                int offset = cursor - scrollOffset;
                scrollOffset = util.Tools.min(scrollOffset, lists[this.tab].length - 4);
                cursor = offset + scrollOffset;
            }
            updateCursor(lists[this.tab].length, 4);
            // Entries of -1 are empty slots and cannot be chosen.
            if (Input.isPressed(1048576) && lists[this.tab][cursor] != -1) {
                app.data.Event event = Game.events[lists[this.tab][cursor]];
                if (event.phase == 2 || event.phase == 5) {
                    return showMessage("\u8fd9\u4e2a\u63d0\u6848\u5df2\u5728\u5b9e\u884c\u4e2d");
                }
                int slots = Game.save.values[72];
                for (int i2 = 0; i2 < Game.events.length; i2++) {
                    if (Game.events[i2] != null && (Game.events[i2].phase == 2 || Game.events[i2].phase == 5)) {
                        slots--;
                    }
                }
                if (slots <= 0) {
                    return showMessage("\u65e0\u6cd5\u540c\u65f6\u5b9e\u884c\u66f4\u591a\u4e86");
                }
                // Kind 1 needs a partner chosen on a mode 52 screen. Its result is handled at the
                // top of this branch.
                if (event.kind == 1) {
                    if (Game.partners.size != 0) {
                        Game.showTip(183);
                        return open(child = new CookingScreen(52));
                    }
                    Game.showTip(182);
                } else {
                    // Pay type 1 is checked against funds[0]; other pay types are checked against
                    // values[45].
                    if (event.getPayType() == 1) {
                        if (event.cost > Game.save.funds[0]) {
                            return showMessage("\u91d1\u94b1\u4e0d\u8db3");
                        }
                    } else if (event.cost > Game.save.values[45]) {
                        return showMessage("\u5bff\u53f8\u5e01\u4e0d\u8db3");
                    }
                    confirm(format("\u8fdb\u884c\u300e<0>\u300f\n\u7684\u5b9e\u884c\u5417", event.name), "\u786e\u8ba4\t\u53d6\u6d88");
                }
            } else if (Game.isBackPressed(2)) {
                for (int i1 = 0; i1 < counts.length; i1++) {
                    if (counts[i1] > 0) {
                        Game.events[i1].isNew = false;
                    }
                }
                if (!Game.hasSeenTip(188)) {
                    Game.showTip(188);
                }
                return close();
            }
        } else if (mode2 == 64) {
            if (Input.isRepeated(131072)) {
                // Scrolls 19 pixels at a time within a content height of shownValue, with 114
                // visible.
                scrollOffset = util.Tools.clamp(scrollOffset - 19, 0, shownValue - 114);
            } else if (Input.isRepeated(524288)) {
                scrollOffset = util.Tools.clamp(scrollOffset + 19, 0, shownValue - 114);
            }
            timer++;
            // Confirm is accepted only after 6 frames, so a press carried over from the previous
            // screen does not close this one.
            if (timer > 6) {
                stage = 1;
            }
            if (stage == 1 && Input.isPressed(1048576)) {
                return close();
            }
        } else if (mode2 == 66) {
            moveCursor(choices2.length, 4);
            if (!Input.isPressed(1048576) && Game.isBackPressed(2)) {
                return close();
            }
        } else if (mode2 == 67) {
            timer = (timer + 1) % 20;
            if (Input.isRepeated(131072)) {
                // Scrolls one row at a time with 7 rows visible.
                scrollOffset = util.Tools.clamp(scrollOffset - 1, 0, this.choices3.size - 7);
            } else if (Input.isRepeated(524288)) {
                scrollOffset = util.Tools.clamp(scrollOffset + 1, 0, this.choices3.size - 7);
            } else if (Game.isBackPressed(2)) {
                return close();
            }
        } else if (mode2 == 70) {
            timer = (timer + 1) % 20;
            updateCursor(this.choices3.size, 7);
            if (Input.isPressed(1048576)) {
                if (cursor < this.choices3.size) {
                    game.unit.Dish dish = (game.unit.Dish) this.choices3.items[cursor];
                    Game.homeScreen.focus(dish.id);
                    host.show(Game.homeScreen);
                    return close();
                }
            } else if (Game.isBackPressed(2)) {
                return close();
            }
        } else if (mode2 == 72 && util.Tools.anyPressed(2, 1048576)) {
            return close();
        }
        updateSoftKeys();
        return handled;
    }

    /** 处理选择菜单，确定时返回选中的项目 */
    private int[] updateChoiceMenu() {
        // The timer advances at 20 units per second whatever the frame rate, with the fraction
        // carried over. Every call adds at least 1. For example, at 60 fps the 0.33 per call still
        // counts as 1.
        frameFraction += 20.0F / screens.getFps();
        timer += util.Tools.max((int) frameFraction, 1);
        frameFraction -= (float) (int) frameFraction;
        if (timer > 3) {
            timer = 3;
        }
        screens.invalidate();
        if (Input.isRepeated(131072)) {
            cursor = (cursor + menuEntries.length - 1) % menuEntries.length;
        }
        if (Input.isRepeated(524288)) {
            cursor = (cursor + 1) % menuEntries.length;
        }
        // 是否叠在模式 2 的菜单之上
        int nested;
        if (mode2 == 2) {
            nested = 1;
        } else {
            int index = screens.indexOf(this);
            if (index > 0) {
                ScreenStack stack = screens;
                index--;
                ralrarex.android.scene.Scene below = stack.get(index);
                if (below.getType() == 4 && ((CookingScreen) below).mode2 == 2) {
                    nested = 1;
                } else {
                    nested = 0;
                }
            } else {
                nested = 0;
            }
        }
        int[] chosen;
        if (!Input.isPressed(1048576) && (nested == 0 || !Input.isPressed(262144))) {
            if (Game.isBackPressed(2) || nested != 0 && Input.isPressed(65536)) {
                result = -1;
                close();
            }
            chosen = null;
        } else {
            timer = 3;
            screens.invalidate();
            chosen = menuEntries[cursor];
        }
        return chosen;
    }

    /** 根据当前模式设置软键标签 */
    private void updateSoftKeys() {
        int left = 0;
        int defaultLeft = LAYOUT_OFFSETS[mode2][0];
        int right = LAYOUT_OFFSETS[mode2][1];
        if (mode2 != 28) {
            if (mode2 == 18) {
                int[][] entries = pages[page];
                left = cursor < entries.length && entries[cursor][0] >= 0 && Game.units[entries[cursor][1]].hasFlag(16) ? 7 : defaultLeft;
            } else if (mode2 == 61) {
                // A cursor one past the list leaves the left label at 0.
                if (cursor != choices2.length) {
                    // choices2 packs row*100+column. For example, 305 is row 3, column 5.
                    int row = choices2[cursor] / 100;
                    int column = choices2[cursor] % 100;
                    left = lists[row][column] == -1 ? 0 : defaultLeft;
                }
            } else if (mode2 == 58 && stage == 3) {
                left = defaultLeft;
                right = 2;
            } else {
                left = defaultLeft;
            }
        } else {
            left = defaultLeft;
        }
        setSoftKeys(util.Tools.SOFT_KEY_LABELS[left], util.Tools.SOFT_KEY_LABELS[right]);
    }

    /** 检查条件后打开模式 59 的菜单，不满足时显示提示并返回 null */
    private CookingScreen openEntryMenu() {
        // Returns null whenever a condition fails. Only an empty list or no available dish also
        // closes this screen.
        CookingScreen menu;
        if (Game.tournament != null) {
            Game.showTip(119, String.valueOf(Game.getDaysLeft()));
            menu = null;
        } else if (Game.storage.lists[27].size == 0) {
            Game.showTip(123);
            close();
            menu = null;
        } else {
            int available = 0;
            for (int i2 = 0; i2 < Game.storage.lists[27].size; i2++) {
                if (((game.unit.Dish) Game.storage.lists[27].items[i2]).stock <= 0) {
                    available++;
                }
            }
            if (available == 0) {
                Game.showTip(124);
                close();
                menu = null;
            } else if (Game.partners.size == 0) {
                int noneRunning = 1;
                for (int i3 = 0; i3 < Game.events.length; i3++) {
                    if (Game.events[i3].hasFlag(4) && (Game.events[i3].phase == 2 || Game.events[i3].phase == 5)) {
                        noneRunning = 0;
                    }
                }
                if (noneRunning != 0) {
                    Game.showTip(236);
                } else {
                    Game.showTip(118);
                }
                menu = null;
            } else if (util.Tools.getAvailableCount() == 0) {
                Game.showTip(184);
                menu = null;
            } else {
                menu = new CookingScreen(59);
                open(menu);
            }
        }
        return menu;
    }

    @Override
    public final void paint(Graphics g) {
        super.paint(g);
        if (mode2 == 2 || parentMenu != null) {
            int height = canvas.getHeight();
            // In orientation 2, the height loses a scaled 44 plus a 10 margin.
            int available = display.getOrientation() == 2 ? height - (display.getScale() * 44 / canvas.getScale() + 10) : height;
            int bottom = baseY + menuEntries.length * 26;
            // 空间不足时缩小行高
            if (available < (parentMenu != null ? parentMenu.baseY + parentMenu.menuEntries.length * 25 : bottom)) {
                rowHeight = 24;
            } else {
                rowHeight = 26;
            }
            if (parentMenu != null) {
                // The submenu starts level with the parent row it opened from.
                baseY = parentMenu.baseY + parentIndex * (rowHeight - 1);
            }
        }
        int x = baseX;
        int y = baseY;
        if (screens.get(0) == Game.homeScreen) {
            y += LAYOUT_OFFSETS[mode2][2];
        }
        if (canvas.getWidth() > 240 || canvas.getHeight() > 240) {
            int baseType = screens.get(0).getType();
            if (baseType != 2 || !isSpecial() || mode2 == 69) {
                if (baseType == 1 && mode2 == 16) {
                    // Centres a 240-wide layout. For example, a width of 480 adds 120.
                    x += (canvas.getWidth() - 240) / 2;
                    if (canvas.getHeight() > 240) {
                        // The top margin of 40 shrinks as the height falls below 310. For example,
                        // a height of 290 gives 20.
                        y += 40 - util.Tools.clamp(310 - canvas.getHeight(), 0, 40);
                    }
                } else if (baseType == 1 && canvas.getHeight() > 240) {
                    y += 40;
                } else if (mode2 == 8) {
                    x += (canvas.getWidth() - 240) / 2;
                    y += (canvas.getHeight() - 240) / 2;
                    // If a content bottom of 213 would reach the canvas edge, a 216-high box is
                    // centred instead.
                    if (y + 213 >= canvas.getHeight()) {
                        y = (canvas.getHeight() - 216) / 2;
                    }
                } else {
                    x += (canvas.getWidth() - 240) / 2;
                    y += (canvas.getHeight() - 240) / 2;
                }
            }
        }
        g.setTranslate(x, y);
        try {
            drawContent(g);
        } finally {
            // The translation is reset even if drawing throws, so later painting is not offset.
            g.setTranslate(0, 0);
            // Keeps refreshing the device during the first 500 ms after openedAt is set.
            if (openedAt != 0L && System.currentTimeMillis() - openedAt < 500L) {
                device.Device.getInstance().refresh();
            }
        }
    }
}
