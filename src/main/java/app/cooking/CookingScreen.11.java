package app.cooking;

import app.data.Action;
import app.data.AssetBank;
import app.data.Customer;
import app.data.Mission;
import app.data.Person;
import dialog.Dialogs;
import dialog.NameInputDialog;
import game.Game;
import game.unit.BattleUnit;
import game.unit.Dish;
import game.unit.Entity;
import game.unit.Tile;
import game.unit.Unit2;
import ralrarex.android.ui.Button;
import ralrarex.android.ui.Panel;
import ralrarex.android.util.ObjectList;

public final class CookingScreen extends Screen {
    private static final int[] limits = new int[]{
            400, 400, 400, 400, 400, 1000000, 400, 400, 400, 400, 1000000
    };
    private static final int[] prices = new int[]{
            1, 3000, 300000, 2000, 70000, 100, 20000, 120000, 100000, 300, 100
    };

    private static final int[] ROW_WIDTHS = new int[]{
            2, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1
    };
    private static int[] settingGroups ={2, 2,   6, 6, 2, 2};

    public int buyCount;
    public int line;
    public long elapsedTime;
    private int choice;
    private int scrollOffset;
    private int frameCounter;
    private int pending;
    private Panel panel;
    private int budget;
    private int detailCount;

    private Button[] buttons;
    private String[] labels;
    private long[] amountsA;
    private long[] amountsB;

    private int fieldIndex;
    private int selectedIndex3;
    private int archiveSlot;
    private Mission dataSource;
    private Object payload;
    private int[] counts;

    private int[] activeSlots;
    private int[][][] slotGrid;
    private int[] categoryIds;
    private int categoryIndex;
    private boolean[] flags;
    private int[] ids;
    public int completedFlag;
    public int depth;
    public BattleUnit building;
    public Tile activeRecipe;
    public Person person;
    public AssetBank assetBank;
    public Dish dish;
    public Action action;
    public Entity entity;
    public Customer player;
    public int[] choices2;
    public ObjectList choices3;
    public int mode2;
    private int cursor;

    // Input handling for the cooking menus, dispatched on mode2.
    private boolean handleInput() {
        if (mode2 == 28) {
            if (input.isHeld(65536)) {
                // The length is added before the modulo because Java's % keeps the sign of the
                // dividend. With length 4, index 0 moves to (0-1+4)%4 = 3. A zero length makes %
                // throw ArithmeticException, so the list must be non-empty.
                selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            updateCursor(choices2.length, 5);
            if (input.wasPressed(1048576)) {
                // Deselecting is always allowed. Selecting is allowed only while fewer than
                // completedFlag entries are set, so completedFlag caps the selection.
                if (counts[cursor] == 1) {
                    counts[cursor] = 0;
                } else if (Game.sum(counts) < completedFlag) {
                    counts[cursor] = 1;
                }
            } else if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 29) {
            // entry is the child screen that just closed. Its result is handled once, then entry
            // is cleared so later frames read input again.
            if (entry != null) {
                if (entry.mode2 == 30) {
                    if (entry.selectedIndex != -1) {
                        // The bag is full here, so the chosen dish is swapped for the new one and
                        // the bag size stays the same.
                        Dish item = (Dish) state2.bags[0].items[entry.selectedIndex];
                        state2.bags[0].remove(item);
                        state2.bags[0].add(dish);
                        CookingScreen child = create(localizeAndJoin(
                                "删除<co=0,0,255><0></co>\n"
                                        + "保留了<co=0,0,255><1></co>",
                                item.name + "\t" + dish.name));
                        child.buyCount = 5;
                        openChild(child);
                        if (!state2.hasFlag(128)) {
                            state2.setFlag(128);
                        }

                        // Each grade of hero 6 has its own tier threshold: grade 1 needs tier 2,
                        // grade 2 needs tier 4, and grade 3 needs tier 5. A text is skipped once
                        // its flag is set.
                        if (!state2.hasFlag(241)
                                && state2.heroes[6].grade == 1
                                && dish.tier >= 2) {
                            state2.setText(241, dish.name);
                        }
                        if (!state2.hasFlag(242)
                                && state2.heroes[6].grade == 2
                                && dish.tier >= 4) {
                            state2.setText(242, dish.name);
                        }
                        if (!state2.hasFlag(243)
                                && state2.heroes[6].grade == 3
                                && dish.tier >= 5) {
                            state2.setText(243, dish.name);
                        }

                        return leave();
                    }
                } else if (entry.selectedIndex == 0) {
                    showMessage(localizeAndJoin(
                            "菜单『<co=0,0,255><0></co>』\n"
                                    + "被删除了", dish.name));
                    return leave();
                }
                entry = null;
            }
            // The horizontal and vertical checks are independent ifs, so both offsets can change
            // in the same frame.
            if (input.isHeld(131072)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (input.isHeld(524288)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (input.isHeld(65536)) {
                cursor = (cursor - 1 + 2) % 2;
            }
            if (input.isHeld(262144)) {
                cursor = (cursor + 1 + 2) % 2;
            }
            // Confirm acts only while scrollOffset is 0. Other offsets ignore it.
            if (input.wasPressed(1048576) && scrollOffset == 0) {
                if (cursor == 0) {
                    // A bag of 30 or more dishes opens the mode-30 picker to choose one to
                    // replace, instead of adding.
                    if (state2.bags[0].size >= 30) {
                        state2.setFlag(129);
                        entry = new CookingScreen(30);
                        entry.dish = dish;
                        return openChild(entry);
                    } else {
                        state2.bags[0].add(dish);
                        showMessage(localizeAndJoin(
                                "菜单『<co=0,0,255><0></co>』\n"
                                        + "被保留了", dish.name));
                        if (!state2.hasFlag(128)) {
                            state2.setFlag(128);
                        }

                        if (!state2.hasFlag(241)
                                && state2.heroes[6].grade == 1
                                && dish.tier >= 2) {
                            state2.setText(241, dish.name);
                        }
                        if (!state2.hasFlag(242)
                                && state2.heroes[6].grade == 2
                                && dish.tier >= 4) {
                            state2.setText(242, dish.name);
                        }
                        if (!state2.hasFlag(243)
                                && state2.heroes[6].grade == 3
                                && dish.tier >= 5) {
                            state2.setText(243, dish.name);
                        }
                        return leave();
                    }
                } else if (cursor == 1) {
                    return showConfirm("删除开发的料理", "确认\t取消");
                }
            } else if (state2.pressed(8)) {
                NameInputDialog dlg = new NameInputDialog(
                        "料理的名字変更",
                        dish.name, 14);
                String name = dlg.waitForResult(input);
                // A null result or the same name leaves dish.name unchanged. The dialog is
                // dismissed either way.
                if (name != null && !dish.name.equals(name)) {
                    dish.name = name;
                }
                Dialogs.dismiss();
            }
        } else if (mode2 == 30) {
            if (entry != null) {
                if (entry.selectedIndex == 0) {
                    return selectIndex(selectedIndex3);
                }
                entry = null;
            }
            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (input.isHeld(131072)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (input.isHeld(524288)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (input.wasPressed(1048576) && scrollOffset == 0) {
                return showConfirm(localizeAndJoin("『<co=60,100,200><0></co>』\n"
                                + "删除", ((Dish) state2.bags[0].items[selectedIndex3]).name),
                        "确认\t取消");
            } else if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 25) {
            if (entry != null) {
                if (entry.selectedIndex != -1) {
                    dish = entry.dish;
                    return selectIndex(1);
                }
                entry = null;
            }
            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (input.isHeld(131072)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (input.isHeld(524288)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (input.wasPressed(1048576)) {
                return selectIndex(-99);
            } else if (state2.pressed(2)) {
                return leave();
            } else if (state2.pressed(15)) {
                // The shared input is marked consumed before leaving, which the button-2 path does
                // not do.
                state2.input.consumed = true;
                return leave();
            }
        } else if (mode2 == 71) {
            if (input.isHeld(131072)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (input.isHeld(524288)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (input.wasPressed(1048576)) {
                return leave();
            }
            if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 24) {
            if (entry != null) {
                if (entry.mode2 == 69) {
                    if (entry.selectedIndex == 24) {
                        entry = create(localizeAndJoin(
                                "『<0>』\n删除",
                                dish.name), "确认\t取消");
                        return openChild(entry);
                    } else if (entry.selectedIndex == 25) {
                        NameInputDialog dlg =
                                new NameInputDialog(
                                        "料理名字変更", dish.name, 14);
                        String name = dlg.waitForResult(input);
                        if (name != null && !dish.name.equals(name)) {
                            dish.name = name;
                        }
                        Dialogs.dismiss();
                    }
                } else if (entry.mode2 == 45) {
                    dish = state2.findDish(dish.rank);
                    // The loop runs backwards because removeAt shifts later items down. Each entry
                    // is swapped for the current Dish with the same rank, and entries with no
                    // match are dropped.
                    for (int i = choices3.size - 1;
                         i >= 0; i--) {
                        Dish item = (Dish) choices3.items[i];
                        Dish found = state2.findDish(item.rank);
                        if (found != null) {
                            choices3.items[i] = found;
                        } else {
                            choices3.removeAt(i);
                        }
                    }
                    // The selection is clamped after removals. When the list is empty this gives
                    // -1, so the size check below must leave before the index is used.
                    selectedIndex3 = Game.min(
                            selectedIndex3, choices3.size - 1);
                    if (choices3.size == 0) {
                        return leave();
                    }
                } else if (entry.selectedIndex == 0) {
                    dish = (Dish) choices3.items[selectedIndex3];
                    showMessage(localizeAndJoin(
                            "『<0>』\n"
                                    + "删除了。",
                            dish.name));

                    // Rank identifies a dish. Every slot holding this rank is cleared, but only
                    // the first bag entry is removed, and the loop stops after it.
                    for (int i = 0; i < state2.dishSlots.length; i++) {
                        if (state2.dishSlots[i] != null
                                && state2.dishSlots[i].rank == dish.rank) {
                            state2.dishSlots[i] = null;
                        }
                    }

                    for (int i = 0;
                         i < state2.bags[0].size; i++) {
                        if (((Dish) state2.bags[0].items[i]).rank == dish.rank) {
                            state2.bags[0].removeAt(i);
                            break;
                        }
                    }

                    choices3.removeAt(selectedIndex3);
                    selectedIndex3 = Game.min(
                            selectedIndex3, choices3.size - 1);
                    if (choices3.size == 0) {
                        return leave();
                    }
                }

                entry = null;
            }
            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (input.isHeld(131072)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (input.isHeld(524288)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            // dish follows the highlighted entry every frame, so the children and confirms opened
            // below see the current choice.
            dish = (Dish) choices3.items[selectedIndex3];
            if (input.wasPressed(1048576)) {
                // With no held items, a message opens instead of the mode-45 picker.
                int[] chosen = state2.heldItemIds();
                if (chosen.length == 0) {
                    return openChild(create("未持有物品"));
                } else {
                    entry = new CookingScreen(45);
                    entry.dish = dish;
                    entry.player = dish.getMainItem();
                    entry.choices2 = chosen;
                    return openChild(entry);
                }
            } else if (state2.pressed(2)) {
                return leave();
            } else if (state2.pressed(12)) {
                // Deletion is offered only for dishes where isValid() is true.
                if (dish.isValid()) {
                    return showConfirm(localizeAndJoin(
                            "『<0>』\n"
                                    + "删除",
                            dish.name), "确认\t取消");
                }
            } else if (state2.pressed(14)) {
                entry = new CookingScreen(69);
                entry.dish = dish;
                return openChild(entry);
            }
        } else if (mode2 == 26) {
            if (entry != null) {
                if (entry.selectedIndex == 0) {
                    dish = (Dish) choices3.items[selectedIndex3];
                    return selectIndex(1);
                }
                entry = null;
            }
            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            if (input.isHeld(131072)) {
                scrollOffset = (scrollOffset - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (input.isHeld(524288)) {
                scrollOffset = (scrollOffset + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (input.wasPressed(1048576) && scrollOffset == 0) {
                return showConfirm(localizeAndJoin("以『<0>』\n"
                                + "参加比赛",
                        ((Dish) choices3.items[selectedIndex3]).name),
                        "确认\t取消");
            } else if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 33 || mode2 == 32
                || mode2 == 31 || mode2 == 34) {
            // Input is ignored until frameCounter reaches 17.
            if (frameCounter >= 17) {
                state2.screen.items[27].clear();
                if (input.wasPressed(1048576)) {
                    return leave();
                }
            }
        } else if (mode2 == 35) {
            if (state2.pressed(2)
                    || input.wasPressed(1048576)) {
                return leave();
            }
            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + categoryIds.length)
                        % categoryIds.length;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + categoryIds.length)
                        % categoryIds.length;
            }
            if (categoryIds[selectedIndex3] == 1) {
                if (input.isHeld(131072)) {
                    // The range is clamped to building.effects.size - 6, which keeps a window of
                    // six effects in range.
                    scrollOffset = Game.clamp(
                            scrollOffset - 1, 0,
                            building.effects.size - 6);
                } else if (input.isHeld(524288)) {
                    scrollOffset = Game.clamp(
                            scrollOffset + 1, 0,
                            building.effects.size - 6);
                }
            }
        } else if (mode2 == 36) {
            int prev = selectedIndex3;
            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + 2) % 2;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + 2) % 2;
            }

            // Switching between the two tabs resets both the scroll and the cursor.
            if (prev != selectedIndex3) {
                scrollOffset = 0;
                cursor = 0;
            }

            if (selectedIndex3 == 0) {
                if (input.isHeld(131072)) {
                    cursor = (cursor - 1 + 3) % 3;
                }
                if (input.isHeld(524288)) {
                    cursor = (cursor + 1 + 3) % 3;
                }
                if (input.wasPressed(1048576)) {
                    if (this.cursor == 0) {
                        return openChild(new CookingScreen(70));
                    } else if (this.cursor == 1) {
                        return openChild(new CookingScreen(71));
                    } else if (this.cursor == 2) {
                        return openChild(new CookingScreen(67));
                    }
                }
            } else if (selectedIndex3 == 1) {
                updateCursor(state2.settings.length, 1);
            }

            if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 37) {
            if (entry != null) {
                if (entry.selectedIndex != -1) {
                    return selectIndex(entry.selectedIndex);
                } else {
                    // When the child is cancelled, its highlighted row becomes this cursor and the
                    // page is recomputed.
                    cursor = entry.selectedIndex3;
                    updatePage(choices3.size, 7);
                    entry = null;
                }
            }
            moveCursor(choices3.size, 7);
            if (input.wasPressed(1048576)) {
                if (cursor >= choices3.size) {
                } else {
                    entry = new CookingScreen(38);
                    entry.choices3 = choices3;
                    entry.selectedIndex3 = cursor;
                    entry.budget = budget;
                    return openChild(entry);
                }
            } else if (state2.pressed(2)) {
                return leave();
            } else if (state2.pressed(11)) {
                // Each press cycles completedFlag through 0 to categoryIds.length - 1.
                completedFlag = (completedFlag + 1) % categoryIds.length;
            }
        } else if (mode2 == 38) {
            if (entry != null) {
                return selectIndex(entry.selectedIndex);
            }

            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices3.size)
                        % choices3.size;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices3.size)
                        % choices3.size;
            }
            updateCursor(categoryIds.length, 1);
            if (input.wasPressed(1048576) && scrollOffset == 0) {
                if (state2.trialDish != null) {
                    state2.setText(119, String.valueOf(state2.money()));
                    return true;
                }

                // These checks run in order: no units in slot 27 sets flag 123, no people sets
                // 118, and no unit with turnsLeft at 0 or less sets 124. Each one stops here.
                if (state2.stock.slots[27].size == 0) {
                    state2.setFlag(123);
                    return true;
                } else if (state2.people.size == 0) {
                    state2.setFlag(118);
                    return true;
                }

                int count = 0;
                for (int i = 0; i < state2.stock.slots[27].size; i++) {
                    count = ((Unit2) state2.stock.slots[
                            27].items[i]).turnsLeft <= 0 ? count + 1 : count;
                }
                if (count == 0) {
                    state2.setFlag(124);
                    return true;
                }

                Dish item = (Dish) choices3.items[selectedIndex3];
                Customer need = item.getMainItem();
                // The budget must reach the main customer's threshold before the cost is checked.
                if (budget < need.threshold) {
                    state2.setFlag(254);
                    return true;
                } else {
                    if (!state2.canAfford(need.getCap())) {
                        return showMessage("费用不足");
                    }
                    entry = new CookingScreen(39);
                    entry.dish = item;
                    return openChild(entry);
                }
            } else if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 39) {
            if (entry != null) {
                if (entry.mode2 == 28) {
                    // choices3 is rebuilt from the picker's marked entries. Each marked entry
                    // holds a chef index from its choices2.
                    choices3 = new ObjectList();
                    for (int i = 0;
                         i < entry.counts.length; i++) {
                        if (entry.counts[i] == 1) {
                            choices3.add(
                                    new Integer(entry.choices2[i]));
                        }
                    }
                }
                entry = null;
            }
            if (input.isHeld(131072)) {
                cursor = (cursor - 1 + 2) % 2;
            } else if (input.isHeld(524288)) {
                cursor = (cursor + 1 + 2) % 2;
            }
            if (input.wasPressed(1048576)) {
                if (cursor == 0) {
                    entry = new CookingScreen(28);
                    entry.dish = dish;
                    // Only people with state 1 are offered as chefs.
                    ObjectList sorted = new ObjectList();
                    for (int i = 0; i < state2.people.size; i++) {
                        Person person = (Person) state2.people.items[i];
                        if (person.state == 1) {
                            sorted.add(new Integer(person.index));
                        }
                    }
                    // This bubble sort orders chefs by counts[1], highest first. A chef whose
                    // index is in vars 80 or 81 gets 1000 added, so the chefs from the previous
                    // trial come first. For example, a returning chef with 30 (scored 1030)
                    // outranks a new one with 500. Equal scores are not swapped, so their order
                    // from the people list is kept.
                    for (int i = 0; i < sorted.size - 1; i++) {
                        for (int j = sorted.size - 1; j > i; j--) {
                            Person pa = state2.heroes[
                                    ((Integer) sorted.items[j - 1]).intValue()];
                            Person pb = state2.heroes[
                                    ((Integer) sorted.items[j]).intValue()];
                            int scoreA = pa.counts[1];
                            if (pa.index == state2.vars.values[80]
                                    || pa.index == state2.vars.values[81]) {
                                scoreA += 1000;
                            }
                            int scoreB = pb.counts[1];
                            if (pb.index == state2.vars.values[80]
                                    || pb.index == state2.vars.values[81]) {
                                scoreB += 1000;
                            }
                            if (scoreA < scoreB) {
                                Game.swap(sorted, j - 1, j);
                            }
                        }
                    }
                    entry.choices2 = Game.toIntArray(sorted);
                    entry.counts = new int[entry.choices2.length];
                    // Chefs already chosen start marked in the picker.
                    for (int i = 0; i < choices3.size; i++) {
                        int intValue = ((Integer) choices3.items[i]).intValue();
                        int slotIdx = Game.indexOf(
                                entry.choices2, intValue);
                        entry.counts[slotIdx] = 1;
                    }
                    return openChild(entry);
                } else if (cursor == 1) {
                    // At least one chef must be chosen.
                    if (choices3.size == 0) {
                        return showMessage("请最少让１" + "名厨师参加");
                    }
                    int total = state2.sumLevels(choices3);
                    state2.consumeSelection(choices3);
                    Customer cust = dish.getMainItem();
                    // consumeSelection has already run by the time this threshold check can fail
                    // and return.
                    if (total < cust.threshold) {
                        state2.setFlag(254);
                        return true;
                    }
                    int cost = cust.getCap();
                    if (!state2.canAfford(cost)) {
                        return showMessage("金钱不足");
                    }
                    // The cost is charged only after the affordability check passes.
                    state2.setValue(cust.getCap(), 5);
                    state2.selectedChefs = choices3;
                    state2.vars.values[9] = state2.timeStamp();
                    state2.setFlag(117);
                    int i = 0;
                    int slot = 0;
                    // The i-th selected chef is paired with the i-th unit in stock slot 27. Slot
                    // 27 must hold at least as many units as there are chefs.
                    while (i < choices3.size) {
                        Person person = state2.heroes[
                                ((Integer) choices3.items[i]).intValue()];
                        BattleUnit unit = state2.findUnit(
                                person.index);
                        if (unit == null) {
                            unit = state2.createUnit(
                                    0, person.index);
                            unit.setState(1);
                        } else {
                            // Command 5 keeps the unit's commands and tile only when its second
                            // int is 1. A missing command (-1) always releases them.
                            int d2 = unit.indexOfCommand(5);
                            boolean release;
                            if (d2 == -1) {
                                release = true;
                            } else {
                                release = ((int[]) unit.animation.items[
                                        d2])[1] == 1 ? false : true;
                            }

                            if (release) {
                                unit.clearCommands();
                                unit.releaseTile();
                            }
                            if (unit.attackState != null) {
                                unit.attackState.release();
                            }
                            unit.attackState = null;
                        }

                        unit.handSprite = (Unit2) state2.stock.slots[
                                27].items[slot];
                        i++;
                        slot++;
                    }
                    // vars[25] is incremented first and then used as both the rank and the number
                    // in the name. Each trial dish therefore gets a new rank.
                    state2.vars.values[25]++;
                    Game game = state2;
                    Dish item = new Dish();
                    game.trialDish = item;
                    item.copyFrom(dish);
                    // Every attribute starts at level 1 with a total of 0.
                    for (int attr = 0;
                         attr < item.attributeLevels.length; attr++) {
                        item.attributeLevels[attr] = 1;
                        item.attributeTotals[attr] = 0;
                    }
                    item.positiveCount = 1;
                    item.negativeCount = 1;
                    item.rank = state2.vars.values[25];
                    item.name = "试作品" + " "
                            + state2.vars.values[25] + "号 ";
                    state2.recent = new ObjectList();
                    state2.lastIndex = -1;
                    state2.stepCount = 0;
                    Game.fill(state2.tempA, 0);
                    Game.fill(state2.tempB, 0);
                    Game.fill(state2.tempC, 0);
                    Game.reset(state2.tempD, 0);
                    state2.vars.values[31] = 0;
                    state2.trialDish.stages[0][0] = 2;
                    state2.trialDish.percentages[0][0] = 50;
                    state2.recent.add(new int[]{0, 0});
                    state2.rebuild();
                    int[] vals = state2.vars.values;
                    // Slots 80 and 81 are reset to -1, then filled from selectedChefs in order.
                    // The sort above reads these same slots to favour returning chefs.
                    state2.vars.values[81] = -1;
                    vals[80] = -1;
                    for (int chef = 0; chef < state2.selectedChefs.size; chef++) {
                        state2.vars.values[chef + 80] =
                                ((Integer) state2.selectedChefs.items[chef]).intValue();
                    }
                    return selectIndex(-99);
                }
            } else if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 42) {
            if (entry != null) {
                if (entry.selectedIndex == 0) {
                    return true;
                }
                entry = null;
            }
            // frameCounter cycles from 0 to 19.
            frameCounter = (frameCounter + 1) % 20;
            if (choices3.size > 0) {
                updateCursor(choices3.size, 5);
            }
            if (input.wasPressed(1048576)) {
                if (choices3.size > 0) {
                    Mission mission = state2.missions[
                            ((Integer) choices3.items[cursor]).intValue()];
                    if (!state2.canAfford(mission.misses)) {
                        return openChild(create("金钱不足"));
                    }
                    state2.setValue(mission.misses, 2);
                    mission.ticks++;
                    if (mode2 == 42
                            && mission.progress > 0) {
                        mission.progress--;
                    }
                    if (mission.costIds[1] > 0) {
                        if (mission.costIds[1] > 0) {
                            int i = mission.costIds[1];
                            if (mission.hasFlag(128)) {
                                // The cost increase shrinks as ticks grow, but only for missions
                                // with flag 128. Up to 5 ticks adds 80%, then it drops 10 points
                                // every 5 ticks, down to 10% past 35. For example, costIds[1] 1000
                                // at 7 ticks adds 700.
                                if (mission.ticks <= 5) {
                                    i = i * 80 / 100;
                                } else if (mission.ticks <= 10) {
                                    i = i * 70 / 100;
                                } else if (mission.ticks <= 15) {
                                    i = i * 60 / 100;
                                } else if (mission.ticks <= 20) {
                                    i = i * 50 / 100;
                                } else if (mission.ticks <= 25) {
                                    i = i * 40 / 100;
                                } else if (mission.ticks <= 30) {
                                    i = i * 30 / 100;
                                } else if (mission.ticks <= 35) {
                                    i = i * 20 / 100;
                                } else {
                                    i = i * 10 / 100;
                                }
                            }
                            // The cost is capped at 10,000,000, then rounded down to a multiple of
                            // 100 by integer division. For example, 12345 becomes 12300.
                            mission.misses = Game.min(
                                    i + mission.misses,
                                    10000000);
                            mission.misses = mission.misses
                                    / 100 * 100;
                        }
                    }

                    if (mission.hasFlag(32)) {
                        mission.rank++;
                    }
                    // When progress reaches 0, every list entry for this mission is removed, not
                    // just the highlighted one.
                    if (mission.progress == 0) {
                        for (int i = choices3.size - 1;
                             i >= 0; i--) {
                            if (((Integer) choices3.items[i]).intValue()
                                    == mission.index) {
                                choices3.removeAt(i);
                            }
                        }
                    }
                    CookingScreen child = state2.startScene(
                            mission.duration, true, null, null, 0);
                    // With an empty list, flag 141 is set and each mission with a positive count
                    // has justActivated cleared before leaving.
                    if (choices3.size == 0) {
                        state2.setFlag(141);
                        if (!state2.hasFlag(137)) {
                            state2.flags[137] = 1;
                        }
                        for (int i = 0;
                             i < counts.length; i++) {
                            if (counts[i] > 0) {
                                state2.missions[i].justActivated = false;
                            }
                        }
                        return leave();
                    } else {
                        cursor = Game.min(
                                cursor, choices3.size - 1);
                        selectAt(choices3.size, 5);
                        int total = 0;
                        // The ticks of all missions are summed and checked against 55 for event
                        // 197. After 197, a total of 150 triggers event 198.
                        for (int i = 0; i < state2.missions.length; i++) {
                            if (state2.missions[i].ticks > 0) {
                                total += state2.missions[i].ticks;
                            }
                        }
                        if (!state2.hasFlag(197)
                                && total >= 55) {
                            state2.triggerEvent(197, null, null);
                        } else if (state2.hasFlag(197)
                                && !state2.hasFlag(198)
                                && total >= 150) {
                            // Event 198 fires only when startScene returned null.
                            if (child == null) {
                                state2.triggerEvent(198, null, null);
                            }
                        } else if (child == null) {
                            state2.setFlag(140);
                        }
                    }
                }
            } else if (state2.pressed(2)) {
                if (!state2.hasFlag(137)) {
                    state2.triggerEvent(137, null, null);
                }
                for (int i = 0; i < counts.length; i++) {
                    if (counts[i] > 0) {
                        state2.missions[i].justActivated = false;
                    }
                }
                return leave();
            }
        } else if (mode2 == 43) {
            if (entry != null) {
                if (entry.selectedIndex != -1) {
                    return selectIndex(entry.selectedIndex);
                } else {
                    cursor = entry.selectedIndex3;
                    updatePage(choices2.length, 6);
                    entry = null;
                }
            }
            moveCursor(choices2.length, 6);
            if (input.wasPressed(1048576)) {
                if (cursor >= choices2.length) {
                } else {
                    entry = new CookingScreen(44);
                    entry.choices2 = choices2;
                    entry.counts = state2.heldItemIds();
                    entry.selectedIndex3 = cursor;
                    return openChild(entry);
                }
            } else if (state2.pressed(2)) {
                return leave();
            } else if (state2.pressed(11)) {
                categoryIndex = (categoryIndex + 1) % categoryIds.length;
            }
        } else if (mode2 == 40) {
            moveCursor(choices2.length, 6);
            if (input.wasPressed(1048576)) {
                if (cursor >= choices2.length) {
                } else {
                    // A -1 entry selects -99 instead of an index.
                    return selectIndex(
                            choices2[cursor] == -1
                                    ? -99 : choices2[cursor]);
                }
            } else if (state2.pressed(2)) {
                return leave();
            } else if (state2.pressed(11)) {
                categoryIndex = (categoryIndex + 1)
                        % categoryIds.length;
            }
        } else if (mode2 == 65) {
            if (entry != null) {
                cursor = entry.selectedIndex3;
                moveCursor(choices2.length, 6);
                entry = null;
            }
            moveCursor(choices2.length, 6);
            if (input.wasPressed(1048576)) {
                // -1 entries cannot be opened.
                if (cursor >= choices2.length || choices2[cursor] == -1) {
                } else {
                    entry = new CookingScreen(27);
                    entry.choices2 = choices2;
                    entry.selectedIndex3 = cursor;
                    return openChild(entry);
                }
            } else if (state2.pressed(2)) {
                return leave();
            } else if (state2.pressed(11)) {
                categoryIndex = (categoryIndex + 1) % categoryIds.length;
            }
        } else if (mode2 == 44 || mode2 == 27) {
            if (entry != null) {
                // A new child screen may be opened inside this block and stored in entry. The
                // finally clause clears entry only if it still holds the screen that just
                // returned, so the new child survives. It also runs on the early returns.
                CookingScreen saved = entry;
                try {
                    if (mode2 == 44) {
                        return selectIndex(entry.selectedIndex);
                    }
                    if (entry.selectedIndex == 0) {
                        Customer cust = state2.customers[
                                choices2[selectedIndex3]];
                        // vars[45] drops by the customer's current limit and is clamped to 0 to
                        // 999.
                        state2.vars.values[45] = Game.clamp(
                                state2.vars.values[45] - cust.getCurrentLimit(),
                                0, 999);
                        CookingScreen child = new CookingScreen(54);
                        child.player = cust;
                        openChild(child);
                        return true;
                    }
                } finally {
                    if (entry == saved) {
                        entry = null;
                    }
                }
            }
            if (input.isHeld(65536)) {
                selectedIndex3 = (selectedIndex3 - 1 + choices2.length)
                        % choices2.length;
            } else if (input.isHeld(262144)) {
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length)
                        % choices2.length;
            }
            updateCursor(categoryIds.length, 1);
            if (input.wasPressed(1048576) && scrollOffset == 0) {
                Customer cust = state2.customers[choices2[selectedIndex3]];
                if (mode2 == 44) {
                    entry = new CookingScreen(45);
                    entry.player = cust;
                    entry.choices2 = counts;
                    openChild(entry);
                } else if (mode2 == 27) {
                    return leave();
                }
            } else if (state2.pressed(2)) {
                return leave();
            }
        } else if (mode2 == 45 || mode2 == 47) {
            if (entry != null) {
                if (entry.mode2 == 46) {
                    dish = entry.dish;
                }
                entry = null;
            }

            updateCursor(choices2.length, 5);
            if (input.wasPressed(1048576)) {
                if (cursor >= choices2.length) {
                } else {
                    Mission mission = state2.missions[
                            choices2[cursor]];
                    // rank works as a held count. It must be positive and is spent before the
                    // child opens.
                    if (mission.rank <= 0) {
                        return showMessage("未持有此物品");
                    }
                    mission.rank--;
                    if (mode2 == 45) {
                        entry = new CookingScreen(46);
                        entry.player = player;
                        entry.dish = dish;
                    } else {
                        entry = new CookingScreen(48);
                        entry.assetBank = assetBank;
                        entry.activeRecipe = activeRecipe;
                    }
                    entry.dataSource = mission;
                    return openChild(entry);
                }
            } else if (state2.pressed(2)) {
                return leave();
            }
        } else {
            return handleInput2();
        }
        // This runs only when a branch falls through without returning.
        applyCursorFrame();
        return true;
    }
}
