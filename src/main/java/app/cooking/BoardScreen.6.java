package app.cooking;

import app.data.Contest;
import app.data.Person;
import app.data.Spawner;
import app.util.ArrayUtil;

import game.unit.BattleUnit;
import game.unit.Facility;
import game.unit.Fixture;
import game.unit.Grid;
import game.unit.MenuItem;
import game.unit.ScheduledEvent;
import game.unit.Selection;

import java.lang.reflect.Array;
import ralrarex.android.geom.Bounds;
import ralrarex.android.math.Easing;
import ralrarex.android.ui.ColorSpec;
import ralrarex.android.ui.TextBox;
import ralrarex.android.util.ObjectList;

public final class BoardScreen extends GameForm {
    // soft-key label indices {left, right} per screen state
    private static final int[][] SOFT_KEYS = {{3, 4}, {0, 2}, {0, 2}, {0, 2}, {0, 2}, {0, 0}, {0, 0}, {0, 0}};
    private static int viewWidth = 240;
    private static int viewHeight = 216;
    private int selectedType;
    private boolean[][] placeable;
    private int[][] placeCodes;
    private boolean[][] placeableLoose;
    private int movingIndex;
    private Fixture currentFixture;
    private int[] editRegion;
    private int[] scrollFrom;
    private boolean eventAfterPan;
    private int scrollX;
    private int[] results;
    private MenuItem[] entryDishes;
    private String[][] judgeComments;
    private int[][] judgeFaces;
    private int[][] actorPos;
    private int phaseAge;
    private int currentEntry;
    private int phase;
    private int winner;
    private int speakerFace;
    private int speaker;
    private int messageAge;
    private TextBox messageBox;
    private ObjectList[] actorScripts;
    private int[][] judgeStates;
    private int[] priceBuffer;
    private ObjectList confetti;
    private int scrollY;
    private int inputDelay;
    private BattleUnit panUnit;
    private Fixture panFixture;
    private int panStep;
    private int panFromX;
    private int panFromY;
    private int debugStep;
    private int frameCounter;
    private int activePopup;
    private int[] entrants;
    private int[] scores;
    private int[] shownScores;
    private boolean panning;
    private boolean layoutReady;
    public int mode;
    public int modeTimer;
    public BattleUnit focusUnit;
    public Selection selection;
    public int slotIndex;
    public int slotValue;
    public ObjectList effects = new ObjectList();
    private BattleUnit[] guestPool = new BattleUnit[100];
    private int guestPoolSize = 0;

    private boolean tick(int step, boolean paused) {
        viewWidth = display.width() + 0;
        // The visible area excludes a 24 px strip, and its size is re-read from the display every
        // tick.
        viewHeight = display.height() - 24;
        debugStep = 1;
        // Pick state is cleared at the start of every tick, before any early return.
        state2.pickIndex = -1;
        state2.pickTarget = null;
        state2.pickX = -1;
        state2.pickY = -1;
        debugStep = 2;
        boolean result;
        if (subForm != null) {
            result = true;
        } else if (step > 0 && screens.top() != this) {
            result = false;
        } else {
            // drop developers whose unit no longer has a job
            if (state2.development != null && state2.developers != null) {
                // Iterates backwards so remove(i) does not shift entries that are still to be
                // checked.
                for (int i = state2.developers.size - 1; i >= 0; i--) {
                    int personIndex = (Integer) state2.developers.items[i];
                    Person person = state2.persons[personIndex];
                    BattleUnit unit = state2.findUnit(person.id);
                    if (unit == null || unit.job == null) {
                        state2.developers.remove(i);
                    }
                }
            }
            // Development is aborted as soon as no developer with a job remains, including when
            // the list was never created.
            if (state2.development != null && (state2.developers == null || state2.developers.size == 0)) {
                state2.abortDevelopment();
                showMessage("\u5546\u54c1\u5f00\u53d1\u88ab\u4e2d\u6b62\u4e86");
            }
            // hand out the rewards of a finished contest
            if (mode == 0 && state2.save.vars[42] != -1) {
                // vars[40] is the contest index and vars[42] the placing passed to prizeFor.
                // Placing 0 takes the first branch. Both are set back to -1 at the end, so this
                // block runs once per finished contest and only in mode 0.
                Contest contest = state2.contests[state2.save.vars[40]];
                int prize = contest.prizeFor(state2.save.vars[42]);
                if (state2.save.vars[42] == 0) {
                    state2.records.entries[11].increment();
                    state2.postMessage(160, contest.name + "\t" + formatMoney((long) prize), new int[]{prize, 6});
                    // Bonus prizes are paid at most once per contest. In each prize, -1 is paid as
                    // money, -2 as reward code 25, and any other value is an index into
                    // state2.items with reward[1] as the count.
                    if (!contest.bonusGiven) {
                        for (int i = 0; i < contest.bonusPrizes.length; i++) {
                            int[] reward = contest.bonusPrizes[i];
                            if (reward[0] == -1) {
                                state2.giveReward(new int[]{0, reward[1], 6}, 1,
                                        format("\u526f\u5956\u300e<co=000080>\u91d1</co>\u300f<0>\u83b7\u5f97",
                                        formatMoney((long) reward[1])));
                            } else if (reward[0] == -2) {
                                state2.giveReward(new int[]{25, reward[1]}, 1,
                                        formatNumber("\u526f\u5956\u300e<co=000080>\u5bff\u53f8\u5e01</co>\u300f<0>\u679a\u83b7\u5f97",
                                        reward[1]));
                            } else {
                                state2.giveReward(new int[]{9, reward[0], reward[1]}, 1,
                                        format("\u526f\u5956\u300e<co=000080><0></co>\u300f<1>\u4e2a\u83b7\u5f97",
                                        state2.items[reward[0]].name + "\t" + reward[1]));
                            }
                        }
                        contest.bonusGiven = true;
                    }
                    // vars[79] counts non-first placings since the last first place. It is reset
                    // here and incremented in the other branch, and event 252 plays once it
                    // reaches 3.
                    state2.save.vars[43]++;
                    state2.runEvent(contest.closingEvent, true, contest.name, null, 0);
                    contest.setState(2);
                    if (!state2.isDone(248)) {
                        state2.playEvent(248);
                    }
                    state2.save.vars[79] = 0;
                } else {
                    // Event 235 plays the first time. On later calls the flag is set again and
                    // event 161 plays instead.
                    if (!state2.isDone(235)) {
                        state2.playEvent(235);
                    } else {
                        state2.doneFlags[235] = 1;
                        state2.playEvent(161);
                    }
                    for (int i = 0; i < contest.entryPrizes.length; i++) {
                        int[] reward = contest.entryPrizes[i];
                        if (reward[0] == -1) {
                            state2.giveReward(new int[]{0, reward[1], 6}, 0,
                                    format("\u53c2\u52a0\u5956\u300e<co=000080>\u91d1</co>\u300f<0>\u83b7\u5f97",
                                    formatMoney((long) reward[1])));
                        } else if (reward[0] == -2) {
                            state2.giveReward(new int[]{25, reward[1]}, 0,
                                    formatNumber("\u53c2\u52a0\u5956\u300e<co=000080>\u5bff\u53f8\u5e01</co>\u300f<0>\u679a\u83b7\u5f97",
                                    reward[1]));
                        } else {
                            state2.giveReward(new int[]{9, reward[0], reward[1]}, 0,
                                    format("\u53c2\u52a0\u5956\u300e<co=000080><0></co>\u300f<1>\u4e2a\u83b7\u5f97",
                                    state2.items[reward[0]].name + "\t" + reward[1]));
                        }
                    }
                    state2.save.vars[79]++;
                    if (state2.save.vars[79] >= 3 && !state2.isDone(252)) {
                        state2.playEventFrom(252, null);
                    }
                }
                entryDishes = null;
                state2.save.vars[42] = -1;
                state2.save.vars[40] = -1;
            }
            debugStep = 5;
            int hourNow = state2.save.vars[4] / 3600;
            // The modulo makes the counter wrap to 0 instead of overflowing to a negative value:
            // (MAX_VALUE - 1) + 1 gives 0.
            frameCounter = (frameCounter + 1) % Integer.MAX_VALUE;
            if (mode == 7) {
                // contest judging scene
                Contest contest = state2.contests[state2.save.vars[40]];
                if (messageBox == null) {
                    messageBox = new TextBox();
                    messageBox.setColor(ColorSpec.rgb(7, 7, 7));
                    messageBox.setDepth(1000);
                    messageBox.setSize(210.0F, 34.0F);
                    messageBox.setLines(1);
                    messageBox.setFontSize(32);
                }
                if (activePopup == -1) {
                    // While that key is held the whole scene logic runs two passes per frame, so
                    // every counter and walk advances twice as fast. Drawing and confetti still
                    // run once.
                    int passes = keys.isHeld(1048576) ? 2 : 1;
                    for (int pass = 0; pass < passes; pass++) {
                        messageBox.tick();
                        if (messageBox.isDone()) {
                            messageAge++;
                        }
                        phaseAge++;
                        // Each actor script is a queue of actions {kind, counter, args...}, and
                        // only the head action runs. The walk, present and set-phase kinds remove
                        // themselves when done. Kinds 4, 5 and 6 with action[2] == -1, and any
                        // other kind, count forever until the script is cleared.
                        for (int a = 0; a < actorScripts.length; a++) {
                            if (actorScripts[a].size != 0) {
                                ObjectList script = actorScripts[a];
                                int[] action = (int[]) actorScripts[a].items[0];
                                int[] pos = actorPos[a];
                                int kind = action[0];
                                if (kind == 2) {
                                    // walk toward the target, one step per frame
                                    int dx = ArrayUtil.clamp(action[2] - pos[0], -2, 2);
                                    int dy = ArrayUtil.clamp(action[3] - pos[1], -1, 1);
                                    if (dy != 0) {
                                        dx = ArrayUtil.clamp(dx, -1, 1);
                                    }
                                    pos[0] += dx;
                                    pos[1] += dy;
                                    // Arrival is detected on the pass after the last move, when
                                    // both deltas are zero, so a walk always costs one extra pass.
                                    if (dx == 0 && dy == 0) {
                                        script.remove(0);
                                    } else {
                                        action[1]++;
                                    }
                                } else if (kind == 3) {
                                    action[1]++;
                                    // At count 10 every judge is reset to {0, 0}. At 20 the
                                    // presenting action is replaced by a walk to x = 130 on the
                                    // same row, then a kind-7 action that sets phase 4.
                                    if (action[1] == 10) {
                                        for (int j = 0; j < judgeStates.length; j++) {
                                            judgeStates[j] = new int[]{0, 0};
                                        }
                                    }
                                    if (action[1] == 20) {
                                        script.remove(0);
                                        script.add(new int[]{2, 0, 130, actorPos[a][1]});
                                        script.add(new int[]{7, 4});
                                    }
                                } else if (kind == 7) {
                                    script.remove(0);
                                    this.phase = action[1];
                                    phaseAge = 0;
                                } else if (kind == 5) {
                                    action[1]++;
                                    // The duration scales with the level of stats entry 83 times
                                    // STAT_TABLE[83][1]. action[2] is only tested for -1 here and
                                    // is not the duration.
                                    if (action[2] != -1 && action[1] >= state2.stats.entries[83].level() * ArrayUtil.STAT_TABLE[83][1]) {
                                        script.remove(0);
                                    }
                                } else if (kind == 6) {
                                    action[1]++;
                                    if (action[2] != -1 && action[1] >= action[2]) {
                                        script.remove(0);
                                    }
                                } else if (kind == 4) {
                                    action[1]++;
                                    if (action[2] != -1 && action[1] >= action[2]) {
                                        script.remove(0);
                                    }
                                } else {
                                    action[1]++;
                                }
                            }
                        }
                        Object[] line = null;
                        for (int j = 0; j < judgeStates.length; j++) {
                            int[] judge = judgeStates[j];
                            if (judge != null) {
                                int judgeState = judge[0];
                                int judgeTime = judge[1];
                                if (judgeState == 1) {
                                    judge[1]++;
                                    int limit = 100;
                                    if (currentEntry != entrants.length - 1) {
                                        limit = 50;
                                    }
                                    if (judgeTime == limit) {
                                        if (currentEntry == entrants.length - 1) {
                                            // The last entry's judges start staggered, at -5, -15,
                                            // -25 and so on for judges 0, 1, 2, so they speak one
                                            // after another. Earlier entries start all judges at
                                            // -5.
                                            judgeStates[j] = new int[]{2, -5 - j * 10};
                                        } else {
                                            judgeStates[j] = new int[]{2, -5};
                                        }
                                    }
                                } else if (judgeState == 2) {
                                    // A judge in state 2 only counts on once the current line has
                                    // been finished for 20 passes. Each judge therefore waits for
                                    // the previous line to be read before its own comment at time
                                    // -2.
                                    if (messageAge >= 20) {
                                        judge[1]++;
                                    }
                                    // judgeTime was read before the increment above, so this fires
                                    // on the single pass where the counter leaves -2. The new line
                                    // then resets messageAge to 0, which holds the other judges
                                    // until it has been shown.
                                    if (judgeTime == -2 && judgeComments[currentEntry][j] != null) {
                                        line = new Object[]{new Integer(j), judgeComments[currentEntry][j]};
                                    }
                                    // Only the last judge reaching 0 ends the tasting. Earlier
                                    // judges reaching 0 change nothing.
                                    if (j == judgeStates.length - 1 && judgeTime == 0) {
                                        this.phase = 5;
                                        phaseAge = 0;
                                    }
                                } else {
                                    judge[1]++;
                                }
                            }
                        }
                        // The phase is remembered so that any change made by this switch resets
                        // phaseAge below. A change made by a kind-7 action or by the last judge
                        // resets phaseAge at that point instead.
                        int previousPhase = this.phase;
                        switch (this.phase) {
                            case 0:
                                line = new Object[]{new Integer(-2),
                                        format("\u6b22\u8fce\u5149\u4e34<co=60,100,200><0></co>\u3002\n\u5404\u4f4d\u9009\u624b\uff0c\u5236\u4f5c\u5df2\u7ecf\u8fdb\u5165\u6700\u540e\u9636\u6bb5\u4e86",
                                        contest.name)};
                                this.phase = 1;
                                break;
                            case 1:
                                if (messageAge == 20) {
                                    messageBox.setText("");
                                }
                                if (messageAge == 60) {
                                    for (int a = 0; a < actorScripts.length; a++) {
                                        actorScripts[a].clear();
                                        actorScripts[a].add(new int[]{1, 0});
                                    }
                                    line = new Object[]{new Integer(-2),
                                            "\u65f6\u95f4\u5230\u4e86\u3002\u8bf7\u6309\u987a\u5e8f\u5c06\u6599\u7406\u9001\u81f3\u5ba1\u67e5\u5458\u5e2d\u3002"};
                                    this.phase = 2;
                                }
                                break;
                            case 2:
                                if (messageAge >= 5) {
                                    int row = actorPos[currentEntry][1];
                                    actorScripts[currentEntry].clear();
                                    actorScripts[currentEntry].add(new int[]{2, 0, 120, row});
                                    actorScripts[currentEntry].add(new int[]{2, 0, 160, 7});
                                    actorScripts[currentEntry].add(new int[]{3, 0});
                                    this.phase = 3;
                                }
                                break;
                            case 3:
                                if (phaseAge == 20) {
                                    line = new Object[]{new Integer(-2),
                                            format("\u9879\u76eeNo<0> <co=60,100,200><1></co>\u3002\n\u6599\u7406\u662f<co=60,100,200><2></co>\u3002",
                                            currentEntry + 1 + "\t" + state2.persons[entrants[currentEntry]].name + "\t" + entryDishes[currentEntry].name)};
                                }
                                break;
                            case 4:
                                if (phaseAge == 5) {
                                    for (int j = 0; j < judgeStates.length; j++) {
                                        judgeStates[j] = new int[]{1, 0};
                                    }
                                }
                                break;
                            case 5:
                                if (phaseAge == 10) {
                                    int score = scores[currentEntry];
                                    String text = formatNumber("\u5408\u8ba1<co=60,100,200><0>\u70b9</co>\u3002", score);
                                    // Score bands: up to 15, 16–20, 21–25, 26–29, and 30 or more,
                                    // each with its own closing phrase. Example: 22 takes the
                                    // third phrase.
                                    String reply = score <= 15 ? text + localize("\u8bf7\u56de\u5427\u3002")
                                            : score <= 20 ? text + localize("\u8bf7\u4e0b\u53bb\u5427\u3002")
                                            : score <= 25 ? text + localize("\u606d\u559c\u3002")
                                            : score <= 29 ? text + localize("\u5f88\u597d\u3002")
                                            : text + localize("\n\u662f\u6ee1\u5206!! \u6ee1\u5206\u51fa\u73b0\u4e86!!");
                                    line = new Object[]{new Integer(-2), reply};
                                    shownScores[currentEntry] = score;
                                    actorScripts[currentEntry].clear();
                                    // A score up to 15 gets a 40-count kind-6 action and a score
                                    // above 20 gets a 20-count kind-5 action. Scores 16–20 leave
                                    // the script empty.
                                    if (score <= 15) {
                                        actorScripts[currentEntry].add(new int[]{6, 0, 40});
                                    } else if (score > 20) {
                                        actorScripts[currentEntry].add(new int[]{5, 0, 20});
                                    }
                                }
                                if (phaseAge > 10) {
                                    if (messageAge == 20) {
                                        messageBox.setText("");
                                    }
                                    if (messageAge == 25) {
                                        int column = actorPos[currentEntry][0];
                                        int row = actorPos[currentEntry][1];
                                        if (currentEntry + 1 < entrants.length) {
                                            // The entrant steps left by 20 px for each actor after
                                            // it. Example: 4 actors, entry 1 at column 160 → 160 -
                                            // (4 - 1 - 1) * 20 = 120.
                                            actorScripts[currentEntry].add(new int[]{2, 0, column - (actorPos.length - currentEntry - 1) * 20, row});
                                        } else {
                                            // For the last entry the phase switches to 6 here, so
                                            // the messageAge == 35 step below never runs for it.
                                            this.phase = 6;
                                        }
                                    }
                                    if (messageAge == 35) {
                                        for (int j = 0; j < judgeStates.length; j++) {
                                            judgeStates[j] = null;
                                        }
                                        if (currentEntry + 1 < entrants.length) {
                                            currentEntry++;
                                        }
                                        this.phase = 2;
                                    }
                                }
                                break;
                            case 6:
                                // phaseAge is 1 on the first pass after entering the phase,
                                // because it was reset to 0 and then incremented at the top of the
                                // pass.
                                if (phaseAge == 1) {
                                    for (int a = 0; a < actorScripts.length; a++) {
                                        int column = actorPos[a][0];
                                        int row = actorPos[a][1];
                                        actorScripts[a].clear();
                                        actorScripts[a].add(new int[]{2, 0, column, row + 4});
                                    }
                                    for (int j = 0; j < judgeStates.length; j++) {
                                        judgeStates[j] = null;
                                    }
                                    // currentEntry now equals entrants.length and is past the end.
                                    // Nothing may index per-entry arrays with it after this point.
                                    // The judges are cleared just above so none of them speaks.
                                    currentEntry++;
                                }
                                if (messageAge == 20) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 25) {
                                    line = new Object[]{new Integer(-2),
                                            "\u4e25\u6b63\u7684\u5ba1\u67e5\u7ed3\u675f\u4e86\u3002\n\u8fd9\u6b21\u7684\u4f18\u80dc\u8005\u662f\u2026"};
                                    this.phase = 7;
                                }
                                break;
                            case 7:
                                if (messageAge == 20) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 25) {
                                    line = new Object[]{new Integer(-2),
                                            format("\u9879\u76eeNo<0>\u7684<co=60,100,200><1></co>\u6851!!\n\u606d\u559c\u3002",
                                            winner + 1 + "\t" + state2.persons[entrants[winner]].name)};
                                    this.phase = 8;
                                    for (int a = 0; a < actorScripts.length; a++) {
                                        actorScripts[a].clear();
                                        if (winner == a) {
                                            actorScripts[a].add(new int[]{5, 0, -1});
                                        } else {
                                            actorScripts[a].add(new int[]{4, 0, -1});
                                        }
                                    }
                                    // The last actor slot gets the jingle, the bonus-prize wording
                                    // and the applause line. Any other winner skips phase 9.
                                    if (winner == actorScripts.length - 1) {
                                        stopBgm();
                                        state2.playJingle(11);
                                    }
                                }
                                break;
                            case 8:
                                if (messageAge == 35) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 40) {
                                    String text;
                                    if (winner == actorScripts.length - 1 && !contest.bonusGiven && contest.bonusPrizes.length > 0) {
                                        text = format("\u8d4f\u91d1<co=60,100,200><0></co>\u4e0e\u526f\u5956\u8d60\u4e88\u4e86\u3002",
                                                formatMoney((long) contest.prizeMoney));
                                    } else {
                                        text = format("\u8d4f\u91d1<co=60,100,200><0></co>\u8d60\u4e88\u4e86", formatMoney((long) contest.prizeMoney));
                                    }
                                    String reply = winner == actorScripts.length - 1
                                            ? text + localize("\n\u8bf7\u5927\u5bb6\u9f13\u638c\u6b22\u9001\u4ed6!!")
                                            : text + localize("\n\u90a3\u4e48\u4e0b\u6b21\u518d\u89c1\u5427!!");
                                    line = new Object[]{new Integer(-2), reply};
                                    if (winner == actorScripts.length - 1) {
                                        this.phase = 9;
                                        break;
                                    }
                                    this.phase = 10;
                                }
                                break;
                            case 9:
                                if (messageAge == 35) {
                                    messageBox.setText("");
                                }
                                if (messageAge >= 40) {
                                    line = new Object[]{new Integer(-2),
                                            format("\u7efc\u4e0a\u6240\u8ff0 <0>\u95ed\u4f1a\u3002\u90a3\u4e48\u518d\u89c1\u4e86\u3002",
                                            contest.name)};
                                    this.phase = 10;
                                }
                                break;
                            case 10:
                                if (messageAge >= 40) {
                                    // The last entry of results is the rank that is recorded. A
                                    // lower rank is better, and -1 in bestRank means none recorded
                                    // yet.
                                    int rank = results[results.length - 1];
                                    if (contest.bestRank == -1 || rank < contest.bestRank) {
                                        contest.bestRank = rank;
                                    }
                                    state2.finishContest(rank);
                                    closeContest(0);
                                }
                                break;
                            default:
                                break;
                        }
                        if (previousPhase != this.phase) {
                            phaseAge = 0;
                        }
                        if (line != null) {
                            int who = (Integer) line[0];
                            messageBox.setText((String) line[1]);
                            messageAge = 0;
                            // Negative ids are used as the speaker directly. Non-negative ids
                            // index the contest's judges, and the face comes from the current
                            // entry.
                            if (who < 0) {
                                speaker = who;
                            } else {
                                speaker = contest.judges[who];
                                speakerFace = judgeFaces[currentEntry][who];
                            }
                        }
                        // A line that has been finished for 65 passes is hidden automatically and
                        // the speaker is cleared.
                        if (messageAge >= 65) {
                            speaker = -1;
                            messageBox.setText("");
                        }
                    }
                }
                // confetti pieces: {x, y, frame, phase}
                if (confetti != null) {
                    for (int i = confetti.size - 1; i >= 0; i--) {
                        int[] piece = (int[]) confetti.items[i];
                        piece[1] += ArrayUtil.random(2) + 1;
                        // Confetti falls 1 to 2 px, or 0 to 1 px when phase mod 30 is below 4 or
                        // above 26. Its phase advances by 1 to 5 modulo 60.
                        if (piece[3] % 30 < 4 || 26 < piece[3] % 30) {
                            piece[1]--;
                        }
                        piece[3] = (piece[3] + 1 + ArrayUtil.random(5)) % 60;
                        if (piece[3] < 30) {
                            // The low bit of the frame selects the half of the phase: even below
                            // 30 and odd from 30. Example: frame 5 at phase 10 → 4.
                            piece[2] = piece[2] / 2 * 2;
                        }
                        if (piece[3] >= 30) {
                            piece[2] = piece[2] / 2 * 2 + 1;
                        }
                        // Pieces drift right during phases 11–19 and left during 31–49, and are
                        // removed once below y = 152.
                        if (10 < piece[3] && piece[3] < 20) {
                            piece[0]++;
                        }
                        if (30 < piece[3] && piece[3] < 50) {
                            piece[0]--;
                        }
                        if (piece[1] > 152) {
                            confetti.remove(i);
                        }
                    }
                }
                result = true;
            } else {
                // The focus is dropped once its unit is in state 8 or 1 or no longer in the unit
                // list.
                if (this.focusUnit != null && (this.focusUnit.state == 8 || this.focusUnit.state == 1 || state2.units.indexOf(this.focusUnit) == -1)) {
                    this.focusUnit = null;
                }
                if (selection != null && (selection.state != 0 || selection.target == null)) {
                    selection = null;
                }
                // camera pan toward a unit or a fixture
                if (mode == 5 || panning) {
                    int targetX;
                    int targetY;
                    if (panUnit != null) {
                        targetX = (int) panUnit.x;
                        // The target sits 10 px above the top of the unit. A fixture is targeted
                        // 30 px right and 15 px down from its pixel corner.
                        targetY = (int) panUnit.y - 10 - panUnit.height;
                    } else {
                        targetX = panFixture.pixelX + 30;
                        targetY = panFixture.pixelY + 15;
                    }
                    scrollTo(Easing.ease(panFromX, targetX, 5, panStep, 0), Easing.ease(panFromY, targetY, 5, panStep, 0));
                    // Input stays blocked for 40 ticks after every pan step.
                    inputDelay = 40;
                    if (eventAfterPan) {
                        // A pan followed by an event runs 10 steps before event 251. A plain pan
                        // runs 6 steps, and then mode 5 returns to mode 0 or the panning flag is
                        // cleared.
                        if (++panStep >= 10) {
                            eventAfterPan = false;
                            state2.playEvent(251);
                            refreshScreen();
                        }
                    } else if (++panStep >= 6) {
                        if (mode == 5) {
                            setMode(0);
                        } else {
                            panning = false;
                        }
                    }
                }
                // While panning, the world is not updated and no input is handled.
                if (panning) {
                    result = true;
                } else {
                    state2.updateWorld();
                    state2.updateScene();
                    if (mode == 6) {
                        // The view only eases during the first four frames of the mode.
                        if (frameCounter <= 3) {
                            Grid grid = state2.grid;
                            // Horizontal limits leave a 90 px margin on both sides of the grid.
                            // Example: left 0, width 600, view 240 → -90..450. Vertically there is
                            // a 45 px margin above and none below.
                            int targetX = ArrayUtil.clamp(state2.save.vars[5] - viewWidth / 2, grid.left - 90, grid.left + grid.width + 90 - viewWidth);
                            int rawY = state2.save.vars[6] - viewHeight / 2;
                            int minY = grid.top - 45;
                            int top = grid.top;
                            int targetY = ArrayUtil.clamp(rawY, minY, grid.height + top - viewHeight);
                            scrollX = Easing.ease(scrollFrom[0], targetX, 3, frameCounter, 50);
                            scrollY = Easing.ease(scrollFrom[1], targetY, 3, frameCounter, 50);
                        }
                        // Frame 8 places the fixture with live updates off and draws the region.
                        // Frame 9 refreshes the region and turns live updates back on. From frame
                        // 18 one use of vars[34] is spent, returning to mode 0 with alert 100 when
                        // none are left.
                        int elapsed = frameCounter - 5;
                        if (elapsed == 8) {
                            state2.setLayerMode(7);
                            int[] region = editRegion;
                            state2.grid.beginArea(region[0], region[1], region[2], region[3]);
                            state2.grid.liveUpdate = false;
                            state2.grid.place(currentFixture, true);
                            state2.grid.drawArea(region[0], region[1], region[2], region[3]);
                        }
                        if (elapsed == 9) {
                            int[] region = editRegion;
                            state2.grid.beginArea(region[0], region[1], region[2], region[3]);
                            state2.grid.refreshArea(region[0], region[1], region[2], region[3]);
                            state2.grid.liveUpdate = true;
                            state2.grid.drawArea(region[0], region[1], region[2], region[3]);
                        }
                        if (elapsed >= 18) {
                            if (--state2.save.vars[34] <= 0) {
                                state2.showAlert(100);
                                setMode(0);
                            } else {
                                refreshScreen();
                            }
                            state2.playEvent(154);
                        }
                    } else if (mode == 0) {
                        debugStep = 10;
                        // The one-time event 238 needs the person at PLAYER_ID in state 0,
                        // something in tile list 46, and a point where the game can be
                        // interrupted. The flag is then saved.
                        if (state2.persons[ArrayUtil.PLAYER_ID].state == 0 && state2.grid.tileLists[46].size > 0 && !state2.isDone(238) && state2.canInterrupt()) {
                            state2.playEvent(238);
                            state2.persons[ArrayUtil.PLAYER_ID].setState(1);
                            state2.flags.values[12] = 1;
                            state2.saveFlags();
                        }
                        // Prices are recomputed whenever (vars[47] + 1) is a multiple of 40, for
                        // example vars[47] = 39. They are also recomputed on the first tick that
                        // allocates the buffer.
                        int refreshPrices = (state2.save.vars[47] + 1) % 40 == 0 ? 1 : 0;
                        if (priceBuffer == null) {
                            priceBuffer = new int[256];
                            refreshPrices = 1;
                        }
                        if (refreshPrices != 0) {
                            // lowest price and the average of the cheapest 70%
                            int sampleCount = ArrayUtil.max((state2.menus[0].size + state2.menus[1].size) * 70 / 100, 1);
                            int count = 0;
                            for (int m = 0; m < state2.menus.length; m++) {
                                ObjectList menu = state2.menus[m];
                                int k = 0;
                                while (k < menu.size) {
                                    MenuItem item = (MenuItem) menu.items[k];
                                    priceBuffer[count] = item.price();
                                    k++;
                                    count++;
                                }
                            }
                            // Ascending bubble sort, so index 0 is the lowest price and the first
                            // sampleCount entries are the cheapest.
                            for (int i = 0; i < count - 1; i++) {
                                for (int j = count - 1; j > i; j--) {
                                    if (priceBuffer[j - 1] > priceBuffer[j]) {
                                        int swap = priceBuffer[j];
                                        priceBuffer[j] = priceBuffer[j - 1];
                                        priceBuffer[j - 1] = swap;
                                    }
                                }
                            }
                            state2.lowestPrice = 0;
                            state2.averagePrice = 0;
                            // With no items both values stay 0 and no division takes place.
                            if (count > 0) {
                                state2.lowestPrice = priceBuffer[0];
                                for (int i = 0; i < sampleCount; i++) {
                                    state2.averagePrice += priceBuffer[i];
                                }
                                state2.averagePrice /= sampleCount;
                            }
                        }
                        effects.compact();
                        if (!paused) {
                            if (state2.save.vars[26] == 1 || state2.save.vars[26] == 0) {
                                // Menu cooldowns only tick down in day modes 0 and 1.
                                for (int i = 0; i < state2.menus[0].size; i++) {
                                    MenuItem item = (MenuItem) state2.menus[0].items[i];
                                    if (item.cooldown > 0) {
                                        item.cooldown--;
                                    }
                                }
                            }
                            // Counts vars[61] down and rebuilds the layout on the tick it reaches
                            // 0.
                            if (state2.save.vars[61] > 0) {
                                state2.save.vars[61]--;
                                if (state2.save.vars[61] == 0) {
                                    rebuildLayout();
                                }
                            }
                            for (int i = 0; i < state2.grid.spots.length; i++) {
                                int decay = 1;
                                // Heat decays 2 per tick while vars[43] > 0, otherwise 1, and
                                // never goes below 0.
                                if (state2.save.vars[43] > 0) {
                                    decay = 2;
                                }
                                state2.grid.spots[i].heat = ArrayUtil.max(state2.grid.spots[i].heat - decay, 0);
                            }
                            int hour = state2.hour();
                            // The interval goes from 30 to 20 as rank grows, and becomes 15 while
                            // vars[43] > 0. It is then scaled by 1.5 after 21:00 or before 06:00
                            // and by 0.75 from 12:00 to 15:00. Example: 20 at night → 30, so 1
                            // chance in 30 per tick.
                            int interval = Easing.ease(30, 20, 200, state2.rank(), 0);
                            if (state2.save.vars[43] > 0) {
                                interval = 15;
                            }
                            if (21 < hour || hour < 6) {
                                interval = interval * 150 / 100;
                            }
                            // max(..., 1) keeps the random bound at least 1 when scaling rounds
                            // down to 0.
                            if (ArrayUtil.random(ArrayUtil.max(12 <= hour && hour <= 15 ? interval * 75 / 100 : interval, 1)) == 0) {
                                spawnCustomer();
                            }
                            updateQueue();
                            // Rewards are granted only while no message is showing. An empty text
                            // grants with the flag set and shows nothing, channel 6 shows a banner
                            // and other channels go to the log.
                            if (state2.messages.size == 0 && state2.pendingRewards.size > 0) {
                                Object[] entry = (Object[]) state2.pendingRewards.items[0];
                                state2.pendingRewards.remove(0);
                                String text = (String) entry[2];
                                state2.grantReward((int[]) entry[0], text.length() == 0, null, null);
                                if (text.length() > 0) {
                                    int channel = (Integer) entry[1];
                                    if (channel == 6) {
                                        state2.showBanner(channel, (String) entry[2], 0, 100);
                                    } else {
                                        state2.showLog(channel, (String) entry[2]);
                                    }
                                }
                            }
                            // Removing an entry shifts the rest down, so i and pending are stepped
                            // back to revisit the same index. An event bound to an hour only
                            // counts down during that hour, and once it is reached its hour
                            // becomes -1 so it keeps counting afterwards.
                            int pending = state2.schedule.size;
                            for (int i = 0; i < pending; i++) {
                                ScheduledEvent scheduled = (ScheduledEvent) state2.schedule.items[i];
                                if (scheduled.hour != -1) {
                                    if (hourNow != scheduled.hour) {
                                        continue;
                                    }
                                    scheduled.hour = -1;
                                }
                                scheduled.delay--;
                                if (scheduled.delay <= 0) {
                                    state2.schedule.remove(i);
                                    state2.save.vars[9] = scheduled.personId;
                                    state2.runEvent(state2.event(scheduled.eventId), true, scheduled.arg, scheduled.extra, scheduled.option);
                                    i--;
                                    pending--;
                                }
                            }
                            debugStep = 13;
                            // Table 1 is scanned in full every tick. Tables 2 and up resume from
                            // their saved cursor and stop at the first successful spawn, which
                            // starts a cooldown of 40 plus random(40) ticks.
                            state2.spawnCursor[1] = 0;
                            Spawner[] spawners = state2.spawnTables[1];
                            for (int i = 0; i < spawners.length; i++) {
                                if (spawners[i].isReady()) {
                                    spawners[i].trySpawn();
                                }
                            }
                            if (state2.spawnCooldown <= 0) {
                                int[] cursor = state2.spawnCursor;
                                search: for (int t = 2; t < state2.spawnTables.length; t++) {
                                    Spawner[] table = state2.spawnTables[t];
                                    while (cursor[t] < table.length) {
                                        Spawner spawner = table[cursor[t]];
                                        if (spawner.isReady() && spawner.trySpawn()) {
                                            state2.spawnCooldown = ArrayUtil.random(40) + 40;
                                            break search;
                                        }
                                        cursor[t]++;
                                    }
                                }
                            } else {
                                state2.spawnCooldown--;
                            }
                            if (step == 0) {
                                state2.screen.panels[6].refresh();
                                state2.screen.panels[7].refresh();
                            }
                            // seconds the clock advances this tick
                            int seconds;
                            if (state2.save.vars[26] == 3) {
                                seconds = 2400;
                            } else {
                                int dayMode = state2.save.vars[26];
                                // A day counts as ordinary when specialDay() is 0 or at least 71.
                                int ordinary = state2.specialDay() != 0 && 71 > state2.specialDay() ? 0 : 1;
                                int currentHour = state2.hour();
                                if (ordinary != 0 && (dayMode == 1 || dayMode == 2)) {
                                    seconds = 120;
                                } else if (23 > currentHour && currentHour >= 11) {
                                    seconds = 120;
                                } else {
                                    seconds = 480;
                                }
                            }
                            if (state2.save.vars[26] == 1 || state2.save.vars[26] == 2) {
                                int day = state2.specialDay();
                                if (day >= 0 && day < 11) {
                                    seconds = 0;
                                }
                            }
                            advanceTime(seconds);
                            debugStep = 14;
                            // This fires once, guarded by vars[12], when the step reaches second
                            // 86400 while vars[1], vars[2] and vars[3] are 15, 2 and 3. It returns
                            // whatever opening the event screen returns.
                            if (state2.save.vars[12] == 0 && state2.save.vars[1] == 15 && state2.save.vars[2] == 2 && state2.save.vars[3] == 3
                                    && seconds + state2.save.vars[4] >= 86400) {
                                state2.save.vars[12] = 1;
                                state2.flags.values[11] = 1;
                                state2.saveFlags();
                                state2.postMessage(101, state2.save.texts[0] + "\t16", null);
                                return open(new EventScreen(13));
                            }
                            debugStep = 15;
                            // An earlier step may have replaced this screen. The rest of the tick
                            // is skipped then.
                            if (!isActive()) {
                                return true;
                            }
                            // Every 200 ticks each idle facility with no timer and no user emits.
                            if (--state2.save.vars[36] <= 0) {
                                state2.save.vars[36] = 200;
                                for (int i = 0; i < state2.grid.layers[4].size; i++) {
                                    Facility facility = (Facility) state2.grid.layers[4].items[i];
                                    if (facility.timer <= 0 && facility.user == null) {
                                        facility.emit(12, 40);
                                    }
                                }
                            }
                            // pick the strongest available candidate for the contest
                            if (state2.save.vars[40] != -1 && state2.save.vars[38] == 0 && state2.hour() >= 9) {
                                Contest contest = state2.contests[state2.save.vars[40]];
                                Person best = null;
                                int i = 0;
                                while (i < state2.candidates.size) {
                                    Person candidate = (Person) state2.candidates.items[i];
                                    // Keeps the earlier best unless the candidate is not in state
                                    // 2 and has strictly higher stats[1]. Ties go to the earlier
                                    // candidate. If every candidate is in state 2, best stays
                                    // null.
                                    if (candidate.state == 2 || best != null && candidate.stats[1] <= best.stats[1]) {
                                        candidate = best;
                                    }
                                    i++;
                                    best = candidate;
                                }
                                if (best != null) {
                                    state2.save.vars[41] = best.id;
                                    state2.save.vars[9] = best.id;
                                    state2.postMessage(158, contest.name + "\t" + best.name, null);
                                    startContest();
                                    return true;
                                }
                                state2.playEvent(159);
                                state2.finishContest(-99);
                            }
                            debugStep = 133;
                            int developing;
                            if (state2.development != null) {
                                developing = 1;
                            } else {
                                developing = 0;
                            }
                            if (developing != 0) {
                                developing = 0;
                                for (int i = 0; i < state2.unitGroups[0].size && developing == 0; i++) {
                                    if (((BattleUnit) state2.unitGroups[0].items[i]).state == 3) {
                                        developing = 1;
                                    }
                                }
                            }
                            if (developing != 0) {
                                int i = 0;
                                while (i < state2.speechQueue.size) {
                                    int[] speech = (int[]) state2.speechQueue.items[i];
                                    // Only the head speech's countdown is decremented per tick.
                                    // When it expires, a random state-3 unit without a seat
                                    // speaks, preferring units on screen.
                                    if (--speech[2] > 0) {
                                        break;
                                    }
                                    ObjectList speakers = new ObjectList();
                                    ObjectList visible = new ObjectList();
                                    for (int g = 0; g < state2.unitGroups[0].size; g++) {
                                        BattleUnit unit = (BattleUnit) state2.unitGroups[0].items[g];
                                        if (unit.state == 3 && unit.seat() == null) {
                                            speakers.add(unit);
                                            if (Bounds.visible(unit.x + (0 - scrollX), unit.y + (24 - scrollY), 10.0F,
                                                    34.0F, viewWidth - 20, viewHeight - 20)) {
                                                visible.add(unit);
                                            }
                                        }
                                    }
                                    if (visible.size != 0) {
                                        speakers = visible;
                                    }
                                    if (speakers.size == 0) {
                                        i++;
                                        continue;
                                    }
                                    int pick = ArrayUtil.random(speakers.size);
                                    BattleUnit unit = (BattleUnit) speakers.items[pick];
                                    int mood = speech[1] < 0 ? -1 : 0;
                                    unit.say(speech[0], speech[1], mood);
                                    state2.speechQueue.remove(0);
                                    break;
                                }
                                state2.devProgress = ArrayUtil.min(state2.devProgress + 1, state2.devGoal);
                                // Stage 0 moves to 1 at 75% of the goal once no work is left, or
                                // at 90% regardless. Example: goal 200 → 150 with no work, or 180.
                                if (state2.devStage == 0 && (state2.devProgress >= state2.devGoal * 75 / 100 && ArrayUtil.sum(state2.devWork) == 0
                                        || state2.devProgress >= state2.devGoal * 90 / 100)) {
                                    EventScreen screen = new EventScreen(60);
                                    screen.development = state2.development;
                                    screen.product = state2.development.product();
                                    screen.page = 0;
                                    open(screen);
                                    state2.devStage = 1;
                                }
                                // Completion needs a full goal, no queued speech, no state-3 unit
                                // still seated, no busy state, no remaining work and all slots
                                // zero.
                                if (state2.devProgress >= state2.devGoal && state2.speechQueue.size == 0) {
                                    int done = 1;
                                    for (int g = 0; g < state2.unitGroups[0].size; g++) {
                                        BattleUnit unit = (BattleUnit) state2.unitGroups[0].items[g];
                                        if (unit.state == 3 && unit.seat() != null) {
                                            done = 0;
                                        }
                                    }
                                    if (done != 0) {
                                        done = !state2.isBusy() ? 1 : 0;
                                    }
                                    if (done != 0) {
                                        done = ArrayUtil.sum(state2.devWork) == 0 ? 1 : 0;
                                    }
                                    if (done != 0) {
                                        for (int g = 0; g < state2.devSlots.length; g++) {
                                            if (state2.devSlots[g] != 0) {
                                                done = 0;
                                            }
                                        }
                                    }
                                    // vars[31] counts qualifying ticks and is only reset when it
                                    // reaches 10. Stage 1 then opens screen 61 and moves to stage
                                    // 2, and stage 2 opens screen 23.
                                    if (done != 0 && ++state2.save.vars[31] >= 10) {
                                        state2.save.vars[31] = 0;
                                        if (state2.devStage == 1) {
                                            state2.playEvent(177);
                                            state2.devStage = 2;
                                            return open(new EventScreen(61));
                                        }
                                        if (state2.devStage == 2) {
                                            state2.playEvent(178);
                                            return open(new EventScreen(23));
                                        }
                                    }
                                }
                            }
                            BattleUnit current = null;
                            try {
                                // Iterates backwards from the end. An exception ends the loop for
                                // this tick, and the failing unit is recovered if it lacks flag 2
                                // and has nonzero activity and lifetime, otherwise removed.
                                for (int i = state2.units.size - 1; i >= 0; i--) {
                                    current = (BattleUnit) state2.units.items[i];
                                    current.update();
                                }
                            } catch (Exception e) {
                                if (!current.hasFlag(2) && current.activity != 0 && current.lifetime != 0) {
                                    current.recover();
                                } else {
                                    state2.removeUnit(current);
                                }
                            }
                            debugStep = 134;
                            ObjectList finished = null;
                            try {
                                int i = state2.units.size - 1;
                                finished = null;
                                // Dead units are only collected here and removed afterwards, so
                                // the list is not changed while it is being walked.
                                for (; i >= 0; i--) {
                                    current = (BattleUnit) state2.units.items[i];
                                    if (!current.isAlive()) {
                                        if (finished == null) {
                                            finished = new ObjectList();
                                        }
                                        finished.add(current);
                                    } else {
                                        current.advance();
                                    }
                                }
                            } catch (Exception e) {
                                if (!current.hasFlag(2) && current.activity != 0 && current.lifetime != 0) {
                                    current.recover();
                                } else {
                                    state2.removeUnit(current);
                                }
                            }
                            debugStep = 135;
                            if (finished != null) {
                                for (int i = 0; i < finished.size; i++) {
                                    try {
                                        state2.removeUnit((BattleUnit) finished.items[i]);
                                    } catch (Exception e) {}
                                }
                            }
                            afterUnitUpdate();
                            debugStep = 22;
                            // collect units carrying flag 8 for the facility updates
                            guestPoolSize = 0;
                            for (int i = 0; i < state2.units.size; i++) {
                                BattleUnit unit = (BattleUnit) state2.units.items[i];
                                if (unit.hasFlag(8)) {
                                    // The pool grows by 5 slots when full and keeps its size
                                    // across ticks. The entries are nulled after the facility
                                    // updates so no unit stays referenced between ticks.
                                    if (guestPoolSize >= guestPool.length) {
                                        BattleUnit[] grown = new BattleUnit[guestPool.length + 5];
                                        System.arraycopy(guestPool, 0, grown, 0, guestPool.length);
                                        guestPool = grown;
                                    }
                                    guestPool[guestPoolSize] = unit;
                                    guestPoolSize++;
                                }
                            }
                            // updating stays false for the whole facility pass and is set back to
                            // true afterwards.
                            state2.grid.updating = false;
                            int changed = 0;
                            for (int i = 0; i < state2.grid.facilities.size; i++) {
                                try {
                                    if (((Facility) state2.grid.facilities.items[i]).update(guestPool, guestPoolSize)) {
                                        changed = 1;
                                    }
                                } catch (Exception e) {
                                    state2.grid.facilities.remove(i);
                                    i--;
                                }
                            }
                            state2.grid.updating = true;
                            for (int i = 0; i < state2.grid.layers[4].size; i++) {
                                Facility facility = (Facility) state2.grid.layers[4].items[i];
                                int level = facility.currentLevel();
                                // A level change invalidates every tile of the facility so it is
                                // redrawn.
                                if (level != facility.level) {
                                    facility.level = level;
                                    for (int row = 0; row < facility.tiles.length; row++) {
                                        for (int column = 0; column < facility.tiles[row].length; column++) {
                                            facility.tiles[row][column].invalidate();
                                        }
                                    }
                                }
                            }
                            if (changed != 0) {
                                state2.mapView.invalidate();
                            }
                            for (int i = 0; i < guestPoolSize; i++) {
                                guestPool[i] = null;
                            }
                            // vars[37] cycles 0..19, so only one arrival is routed every 20 ticks.
                            // An arrival with no destination stays at the head and is retried.
                            state2.save.vars[37] = (state2.save.vars[37] + 1) % 20;
                            if (state2.arrivals.size > 0 && state2.save.vars[37] == 0) {
                                BattleUnit unit = (BattleUnit) state2.arrivals.items[0];
                                unit.destination = unit.findDestination();
                                if (unit.destination != null) {
                                    unit.setAction(0);
                                    unit.clearPath();
                                    unit.halt();
                                    Fixture fixture = unit.destination.fixture;
                                    unit.walkTo(0, fixture.tileX, fixture.tileY, 0, -1);
                                    unit.goal = unit.destination;
                                    unit.progress = 0;
                                    state2.arrivals.remove(0);
                                }
                            }
                            updateEffects();
                        }
                        state2.flushScene();
                    } else if (mode == 1 && this.modeTimer > 0) {
                        this.modeTimer--;
                    }
                    result = true;
                    // Input is handled only on step 0 and when not paused.
                    if (step == 0 && !paused) {
                        result = handleInput();
                    }
                    int removedCount = 0;
                    try {
                        // Only facilities marked pendingRemoval are removed. The whole list is
                        // cleared afterwards even if removal threw, and the layout is rebuilt only
                        // when something was removed.
                        for (int i = state2.grid.removed.size - 1; i >= 0; i--) {
                            Facility facility = (Facility) state2.grid.removed.items[i];
                            if (facility.pendingRemoval) {
                                facility.remove(true);
                                removedCount++;
                            }
                        }
                        if (removedCount > 0) {
                            rebuildLayout();
                        }
                    } catch (Exception e) {}
                    if (state2.grid.removed.size > 0) {
                        state2.grid.removed.clear();
                    }
                }
            }
        }
        return result;
    }

    private void updateSoftKeys(int state) {
        if (activePopup == -1) {
            int[] keys = SOFT_KEYS[state];
            if (keys != null) {
                int left = keys[0];
                int right = keys[1];
                // The left key becomes label 9 only when the selected catalog entry is movable and
                // the state is 1, 2 with nothing being moved, or 4 with a type selected. In state
                // 2 the right key becomes label 16 while something is being moved.
                int leftKey = (state == 1 || state == 2 && movingIndex == -1 || state == 4 && selectedType != -1) && state2.catalog[selectedType].isMovable() ? 9 : left;
                int rightKey = state == 2 && movingIndex != -1 ? 16 : right;
                setSoftKeys(ArrayUtil.SOFT_KEY_TEXTS[leftKey], ArrayUtil.SOFT_KEY_TEXTS[rightKey]);
            }
        }
    }

    private void computePlacement(Fixture fixture) {
        Grid grid = state2.grid;
        int columns = grid.columns();
        int rows = grid.rows();
        // The grids are reallocated only when the grid size changes and are otherwise reused. Each
        // is indexed [row][column].
        if (placeable == null || placeable.length != rows || placeable[0].length != columns) {
            int[] dims = {rows, columns};
            placeable = (boolean[][]) Array.newInstance(boolean.class, dims);
        }
        if (placeCodes == null || placeCodes.length != rows || placeCodes[0].length != columns) {
            int[] dims = {rows, columns};
            placeCodes = (int[][]) Array.newInstance(int.class, dims);
        }
        for (int row = 0; row < placeable.length; row++) {
            for (int column = 0; column < placeable[row].length; column++) {
                placeCodes[row][column] = placementCode(selectedType, column, row, fixture);
                // A cell is placeable only when its placement code is 0. The loose grid uses the
                // loose check with its last argument true.
                placeable[row][column] = placeCodes[row][column] == 0;
            }
        }
        if (placeableLoose == null || placeableLoose.length != rows || placeableLoose[0].length != columns) {
            int[] dims = {rows, columns};
            placeableLoose = (boolean[][]) Array.newInstance(boolean.class, dims);
        }
        for (int row = 0; row < placeableLoose.length; row++) {
            for (int column = 0; column < placeableLoose[row].length; column++) {
                placeableLoose[row][column] = placementCodeLoose(selectedType, column, row, fixture, true) == 0;
            }
        }
    }
}
