package app.cooking;

import app.data.Category;
import app.data.Customer;
import app.data.Person;
import app.data.Recipe;
import app.data.Venue;
import app.game.GameState;
import game.unit.Dish;
import game.unit.Tile;
import ralrarex.android.motion.Easing;
import ralrarex.android.ui.Widget;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.Texts;

public final class CookingScreen extends GameForm
{
    public int mode2;

    private int frameCounter;

    public Dish dish;
    public int completedFlag;
    public Person chef;
    public Customer player;

    public ObjectList choices3;

    public Recipe shop;
    public int[] choices2;

    public Tile activeRecipe;

    private int cursor3 = 0;

    private int coinAmount;

    private static final int[] ROW_WIDTHS = new int[]{2, 1, 1, 1, 1, 1, 2, 2, 1, 1, 1};

    private int phase;

    private boolean[] flags;
    private int depth;

    private int bonus = 0;
    private int selectedIndex3;

    private int[] activeSlots;
    private int[][] choices;

    private int subCounter;
    private Venue venue;
    private int cursor;

    private int archiveSlot;

    private int[][][] slotGrid;

    public int value;
    public int param;
    private int[] slotPosition;
    private int holdFrames;
    private Widget[] widgets;
    private boolean bonusMode;
    private Object attachment;
    private int[] counts;
    private int[] counts2;
    private int[] marks;
    private int[] offsets;

    private boolean handleInput2()
	{
        int i, j, k, m;
        String text;

        if (mode2 == 46 || mode2 == 48)
        {
            frameCounter++;

            boolean finished = false;
            // Entries are consumed two at a time and the head entry decides the path. The second
            // int of an entry with a first int of 0 marks it cleared. Every path removes a full
            // pair, so choices3 must hold an even count.
            int[] entry = (int[]) choices3.items[0];
            if (entry[0] == 0)
            {
                boolean cleared = entry[1] == 0;
                // This uses an equality test, so the result sound plays once per pair.
                if (frameCounter == 40)
                {
                    if (cleared)
                        state2.playSound(13);
                    else
                        state2.playSound(12);
                }

                // entries come in pairs; drop the shown pair once it has been on screen long enough
                boolean next = false;
                if (cleared)
                {
                    // With a dish shown, the wait ends on completedFlag instead of the frame
                    // timer. Both are reset when the pair is dropped.
                    if ((dish == null && frameCounter >= 55) || (dish != null && completedFlag == 1))
                    {
                        // A cleared pair advances on its own while more pairs follow. The last
                        // pair waits for the key.
                        if (choices3.size < 3)
                        {
                            if (Input.isPressed(1048576))
                                finished = true;
                        }
                        else
                            next = true;
                    }
                }
                else if (((dish == null && frameCounter >= 97) || (dish != null && completedFlag == 1)) && Input.isPressed(1048576))
                {
                    if (choices3.size <= 2)
                        finished = true;
                    else
                        next = true;
                }

                if (next)
                {
                    frameCounter = 0;
                    completedFlag = 0;
                    choices3.removeAt(0);
                    choices3.removeAt(0);
                }
            }
            else
            {
                if (frameCounter >= 60 && Input.isPressed(1048576))
                {
                    choices3.removeAt(0);
                    choices3.removeAt(0);
                    if (choices3.size == 0)
                        finished = true;
                    else
                        frameCounter = 0;
                }
            }

            if (finished)
            {
                // Only mode 46 chains into a follow-up screen; mode 48 just closes.
                if (mode2 == 46)
                    pushScreen(new CookingScreen(64));

                return exitScreen();
            }
        }
        else if (mode2 == 49)
        {
            // Adding the length keeps the index non-negative before the modulo: with length 4,
            // index 0 and -1 gives (0 - 1 + 4) % 4 = 3. choices2 must be non-empty, because a
            // length of zero makes the modulo throw ArithmeticException.
            if (Input.isRepeated(65536))
                selectedIndex3 = (selectedIndex3 + -1 + choices2.length) % choices2.length;
            else if (Input.isRepeated(262144))
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;

            if (Input.isPressed(1048576))
                return selectIndex(choices2[selectedIndex3]);
            if (state2.hasCommand(2))
                return exitScreen();
        }
        else if (mode2 == 52)
        {
            if (menu != null)
            {
                // The finally block clears menu whether or not the confirm returns, so a dialog
                // reply is handled only once.
                try
                {
                    if (menu.selectedIndex == 0)
                    {
                        chef = state2.persons[choices2[selectedIndex3]];
                        return selectIndex(0);
                    }
                }
                finally
                {
                    menu = null;
                }
            }

            if (Input.isRepeated(65536))
                selectedIndex3 = (selectedIndex3 + -1 + choices2.length) % choices2.length;
            else if (Input.isRepeated(262144))
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;

            if (Input.isPressed(1048576))
            {
                Person person = state2.persons[choices2[selectedIndex3]];
                if (GameState.isLocked(person))
                    return selectByKey(format("<0>桑\n正在开发创作寿司", person.title));
                if (!person.isMaxLevel())
                {
                    // k keeps the threshold so the confirm prompt can show the cost. vars value 45
                    // is the same counter that mode 60 clamps against and spends.
                    if ( (k = person.getThreshold()) > state2.vars.values[45])
                        return selectByKey("寿司币不足了");
                    return selectByKeys(format("使用<0> 寿司币\n出发去修业", k), "确认\t取消");
                }
            }
            else if (state2.hasCommand(2))
                return exitScreen();
        }
        else if (mode2 == 50)
        {
            if (menu != null)
            {
                if (menu.selectedIndex != -1)
                {
                    Dish ingredient = menu.dish;
                    Venue venue = state2.venues[choices2[selectedIndex3]];
                    state2.vars.values[40] = venue.id;
                    state2.vars.values[38] = 1;
                    state2.vars.values[39] = 3;
                    state2.pendingDish = new Dish(ingredient);
                    text = state2.vars.values[38] == 0 ? Texts.localize("今月")
                        : state2.vars.values[38] == 1 ? Texts.localize("下月") : format("<0>个月后", state2.vars.values[38]);
                    state2.post(157, venue.name + "\t" + text);

                    // Every venue with a positive count is reopened, both on confirm and on
                    // cancel. counts must not be longer than state2.venues.
                    for (i = 0; i < counts.length; i++)
                    {
                        if (counts[i] > 0)
                            state2.venues[i].done = false;
                    }

                    state2.vars.values[82] = -1;

                    return exitScreen();
                }
                menu = null;
            }

            if (Input.isRepeated(65536))
                selectedIndex3 = (selectedIndex3 + -1 + choices2.length) % choices2.length;
            else if (Input.isRepeated(262144))
                selectedIndex3 = (selectedIndex3 + 1 + choices2.length) % choices2.length;

            updateCursor(2, 1);

            if (Input.isPressed(1048576))
            {
                // New entries start only while vars 40 is -1 and 39 is 0. The confirm branch above
                // sets them to venue.id and 3, so a second press in that state does nothing.
                if (state2.vars.values[40] == -1 && state2.vars.values[39] == 0)
                {
                    Venue venue = state2.venues[choices2[selectedIndex3]];
                    if (venue.phase == 1)
                    {
                        j = 0;
                        for (k = 0; k < state2.heroList.size; k++)
                        {
                            if ( ((Person) state2.heroList.items[k]).state == 1)
                                j++;
                        }
                        if (j == 0)
                            return selectByKey("不存在可以参加的厨师");

                        ObjectList dishList = new ObjectList();
                        for (i = 0; i < state2.dishLists.length; i++)
                        {
                            ObjectList ingredientList = state2.dishLists[i];
                            for (j = 0; j < ingredientList.size; j++)
                            {
                                Dish ingredient = (Dish) ingredientList.items[j];
                                // A venue with a fixed recipe takes only that recipe. An open
                                // venue skips dishes whose region has flag 4. A bonus slot
                                // requires at least one ingredient list of the dish to contain it.
                                if (venue.recipeId != -1 && venue.recipeId != ingredient.recipeId)
                                    continue;

                                if (venue.recipeId == -1 && ingredient.getRegion().hasFlag(4))
                                    continue;

                                if (venue.bonusSlot != -1)
                                {
                                    boolean ok = false;
                                    for (k = 0; k < ingredient.ingredientIds.length; k++)
                                    {
                                        if (GameState.indexOf(ingredient.ingredientIds[k], venue.bonusSlot) != -1)
                                            ok = true;
                                    }
                                    if (!ok) continue;
                                }

                                dishList.add(ingredient);
                            }
                        }
                        // With no eligible dish, the screen notifies and stays where it is instead
                        // of opening an empty list.
                        if (dishList.size == 0)
                        {
                            state2.notify(156, venue.name, null);
                            return true;
                        }

                        menu = new CookingScreen(68);
                        menu.choices3 = dishList;
                        menu.venue = venue;
                        return pushScreen(menu);
                    }
                }
            }
            else if (state2.hasCommand(2))
            {
                for (i = 0; i < counts.length; i++)
                {
                    if (counts[i] > 0)
                        state2.venues[i].done = false;
                }
                return exitScreen();
            }
        }
        else if (mode2 == 54)
        {
            subCounter++;
            frameCounter++;

            if (phase == 1)
            {
                for (k = 0; k < player.scores.length; k++)
                {
                    // Row k sounds when frameCounter equals 16k + 8: frame 8 for row 0, 24 for row
                    // 1, 56 for row 3. Phase 1 ends once frameCounter passes 64, so a row index of
                    // 4 or more never sounds. Only rows with a positive gain sound.
                    if (k * 32 + 10 + 6 == frameCounter * 2 && choices2[k] > 0)
                        state2.playSound(12);
                }
            }

            if (phase == 0 && frameCounter > 15)
            {
                phase = 1;
                frameCounter = 0;
            }
            if (phase == 1 && frameCounter > 64)
            {
                phase = 2;
                frameCounter = 0;
            }
            if (phase == 2)
            {
                if (Input.isPressed(1048576))
                {
                    // Gains are applied only on the confirming press. choices2 must be at least as
                    // long as scores.
                    for (i = 0; i < player.scores.length; i++)
                        player.scores[i] += choices2[i];
                    player.stage++;
                    pushScreen(new CookingScreen(64));
                    return exitScreen();
                }
            }
        }
        else if (mode2 == 53)
        {
            frameCounter++;

            if (phase == 0)
            {
                if (frameCounter > 20)
                {
                    phase = 1;
                    frameCounter = 0;
                }
            }
            else if (phase == 1)
            {
                if (frameCounter > 20)
                {
                    phase = 2;
                    frameCounter = 0;
                }
            }
            else if (phase == 2)
            {
                // A row marked 1 flashes through 2 and 3, then stops at 0.
                for (i = 0; i < counts2.length; i++)
                {
                    if (counts2[i] != 0)
                        counts2[i] = (counts2[i] + 1) % 4;
                }

                // Rows tick on frames 0, 1, 4, 5 and so on, in pairs of frames out of every four.
                if ( ((frameCounter / 2) % 2) == 0)
                {
                    j = 0;
                    for (i = 0; i < chef.counts.length; i++)
                    {
                        if (choices2[i] != counts[i])
                            j = 1;
                    }

                    if (j == 0)
                    {
                        phase = 3;
                        frameCounter = 0;
                        state2.playSound(12);
                    }
                    else
                    {
                       // This picks a random row that has not reached its target yet. The j == 1
                       // check above guarantees one exists, so the loop ends. Rows only count
                       // upward, so every counts entry must start at or below its choices2 target,
                       // or the phase never ends.
                       do
                        {
                            k = GameState.randomInt(chef.counts.length);
                        } while (choices2[k] == counts[k]);
                        counts[k]++;
                        counts2[k] = 1;

                        int offsetX = GameState.randomInt(60) - 30;
                        choices3.add(new int[]{offsetX, 0});
                    }
                }
            }
            else if (phase == 3)
            {
                if (frameCounter > 1 * 10)
                {
                    phase = 4;
                    frameCounter = 0;
                }
            }

            if (phase == 4)
            {
                if (Input.isPressed(1048576))
                {
                    chef.rounds++;
                    for (i = 0; i < chef.counts.length; i++)
                        chef.counts[i] += choices2[i];
                    // The last choices2 entry is also added to startValue.
                    chef.startValue += choices2[choices2.length - 1];
                    return exitScreen();
                }
            }
        }
        else if (mode2 == 55)
        {
            if (menu != null)
            {
                // choices2 maps the cursor to a cellMap index. Nothing changes when the sub-menu
                // was cancelled or the same dish was picked again.
                j = choices2[cursor];
                if (menu.selectedIndex == -1)
                { }
                else if (state2.cellMap[j] == menu.dish)
                { }
                else
                {
                    if (menu.dish != null)
                    {
                        // remove old position
                        for (k = 0; k < state2.cellMap.length; k++)
                        {
                            if (j == k) continue;
                            // A dish already placed in another cell trades places with the current
                            // occupant of j, so a dish never sits in two cells. A null choice just
                            // empties cell j.
                            if (state2.cellMap[k] == menu.dish)
                            {
                                // swap
                                state2.cellMap[k] = state2.cellMap[j];
                                break;
                            }
                        }
                    }

                    state2.cellMap[j] = menu.dish;
                }
                menu = null;
            }

            // The cursor wraps over cellMap.length but indexes choices2, so choices2 must be at
            // least as long as cellMap.
            if (Input.isRepeated(65536))
                cursor = (cursor + -1 + state2.cellMap.length) % state2.cellMap.length;
            else if (Input.isRepeated(262144))
                cursor = (cursor + 1 + state2.cellMap.length) % state2.cellMap.length;

            if (Input.isPressed(1048576))
            {
                Dish dish;
                if (choices2[cursor] == -1)
                    dish = null;
                else
                    dish = state2.cellMap[choices2[cursor]];

                ObjectList dishList = new ObjectList();
                // For an occupied cell, a leading null entry offers emptying it. Every other entry
                // is a {regionId, dish} pair.
                if (dish != null)
                    dishList.add(null);

                int index = 0;
                for (i = 0; i < state2.dishLists.length; i++)
                {
                    Integer regionId = new Integer(i);
                    ObjectList ingredientList = state2.dishLists[i];
                    for (j = 0; j < ingredientList.size; j++)
                    {
                        Dish ingredient = (Dish) ingredientList.items[j];
                        dishList.add(new Object[] {regionId, ingredient});
                    }
                }

                // conflict marks every dish already placed in some cell. index lands on the dish
                // in the current cell, if there is one.
                boolean[] conflict = new boolean[dishList.size];
                for (i = 0; i < conflict.length; i++)
                {
                    Object[] objs = (Object[]) dishList.items[i];
                    if (objs == null || objs.length == 1) continue;

                    Dish ingredient = (Dish) objs[1];
                    for (k = 0; k < state2.cellMap.length; k++)
                    {
                        if (state2.cellMap[k] == ingredient)
                        {
                            conflict[i] = true;
                            if (dish == ingredient)
                                index = i;
                        }
                    }
                }

                // This applies to an empty cell, where the list has no leading null. The cursor
                // starts on the first dish not yet placed. If all are placed, it falls back to the
                // last entry.
                if (index == 0 && dishList.size > 0 && dishList.items[0] != null)
                {
                    for (i = 0; i < dishList.size; i++)
                    {
                        if ( ((Object[]) dishList.items[i]).length > 1)
                        {
                            // find first not conflict

                            if (conflict[i] == false)
                            {
                                index = i;
                                break;
                            }
                            index = i;
                        }
                    }
                }

                menu = new CookingScreen(56);
                menu.choices3 = dishList;
                menu.flags = conflict;
                menu.cursor = index;
                return pushScreen(menu);
            }
            else if (state2.hasCommand(2))
            {
                // Flag 0xED is set the first time the screen is left with at least one cell
                // filled.
                if (!state2.isSet(0xED))
                {
                    i = 0;
                    for (k = 0; k < state2.cellMap.length; k++)
                    {
                        if (state2.cellMap[k] != null)
                            i++;
                    }
                    if (i > 0) state2.setFlag(0xED);
                }
                return exitScreen();
            }
            else if (state2.hasCommand(6))
            {
                if (choices2[cursor] != -1)
                    state2.cellMap[choices2[cursor]] = null;
            }
        }
        else if (mode2 == 56)
        {
            moveCursor(choices3.size, 7);

            if (Input.isPressed(1048576))
            {
                if (cursor < choices3.size)
                {
                    Object[] objs = (Object[]) choices3.items[cursor];
                    // A null entry picks "none" and a two-element entry picks its dish.
                    // One-element entries cannot be selected.
                    if (objs == null)
                    {
                        dish = null;
                        return selectIndex(1);
                    }
                    if (objs.length == 2)
                    {
                        dish = (Dish) objs[1];

                        return selectIndex(1);
                    }
                }
            }
            else if (state2.hasCommand(2))
                return exitScreen();
            else if (state2.hasCommand(11))
                completedFlag = (completedFlag + 1) % activeSlots.length;
        }
        else if (mode2 == 57)
        {
            if (menu != null)
            {
                if (menu.mode2 == 59)
                {
                    if (menu.selectedIndex != -1)
                        return exitScreen();
                }
                else if (menu.mode2 == 24)
                {
                    // The list is refreshed by id after the sub-screen. It iterates backwards so
                    // removeAt does not skip the entry that follows.
                    for (i = choices3.size - 1; i >= 0; i--)
                    {
                        Object[] objs = (Object[]) choices3.items[i];
                        if (objs == null) continue;

                        if (objs.length == 2)
                        {
                            Dish dish = state2.findDish(((Dish) objs[1]).id);
                            if (dish == null)
                                choices3.removeAt(i);
                            else
                                objs[1] = dish;
                        }
                    }

                    // The cursor moves onto the dish the sub-screen ended on, comparing by
                    // identity.
                    Dish dish = (Dish) menu.choices3.items[menu.selectedIndex3];
                    for (i = 0; i < choices3.size; i++)
                    {
                        Object[] objs = (Object[]) choices3.items[i];
                        if (objs == null) continue;

                        if (objs.length == 2 && dish == objs[1])
                        {
                            cursor = i;
                            updatePage(choices3.size, 7);
                            break;
                        }
                    }
                }
                menu = null;
            }

            moveCursor(choices3.size, 7);

            if (Input.isPressed(1048576))
            {
                if (cursor < choices3.size)
                {
                    i = cursor;
                    Object[] objs = (Object[]) choices3.items[i];
                    if (objs == null)
                    {
                        menu = createSubMenu();
                        return true;
                    }

                    // A one-element entry is stepped over, up to two places forward, to reach a
                    // selectable dish.
                    for (k = 0; k < 2; k++)
                    {
                        if (objs.length == 1 && i + 1 < choices3.size)
                            objs = (Object[]) choices3.items[++i];
                    }

                    if (objs.length == 2)
                    {
                        menu = new CookingScreen(24);
                        menu.choices3 = new ObjectList();
                        for (k = 0; k < choices3.size; k++)
                        {
                            Object[] objs2 = (Object[]) choices3.items[k];
                            if (objs2 == null) continue;

                            if (objs2.length == 2)
                                menu.choices3.add((Dish) objs2[1]);

                            // selectedIndex3 is the position in the filtered dish list, not in
                            // choices3.
                            if (objs2 == objs)
                                menu.selectedIndex3 = menu.choices3.size - 1;
                        }
                        return pushScreen(menu);
                    }
                }
            }
            else if (state2.hasCommand(2))
                return exitScreen();
            else if (state2.hasCommand(11))
                completedFlag = (completedFlag + 1) % activeSlots.length;
        }
        else if (mode2 == 68)
        {
            if (menu != null)
            {
                // The cursor follows the sub-screen even when it was cancelled.
                cursor = menu.selectedIndex3;
                updatePage(choices3.size, 7);
                if (menu.selectedIndex != -1)
                {
                    dish = menu.dish;
                    return selectIndex(menu.selectedIndex);
                }
                menu = null;
            }

            moveCursor(choices3.size, 7);

            if (Input.isPressed(1048576))
            {
                if (cursor < choices3.size)
                {
                    menu = new CookingScreen(26);
                    menu.venue = venue;
                    menu.choices3 = choices3;
                    menu.selectedIndex3 = cursor;
                    return pushScreen(menu);
                }
            }
            else if (state2.hasCommand(2))
                return exitScreen();
            else if (state2.hasCommand(11))
                completedFlag = (completedFlag + 1) % activeSlots.length;
        }
        else if (mode2 == 58)
        {
            if (phase == 0)
            {
                // each row counts up towards its target value
                for (i = 0; i < 4; i++)
                {
                    // choices2[i] is a per-row frame timer. A row moves toward its target only
                    // after its timer reaches 2, so a negative timer keeps the row waiting.
                    choices2[i]++;
                    if (choices2[i] >= 2)
                    {
                        j = choices[i][1] - choices[i][0];
                        k = GameState.randomStep(Math.abs(j) / 3, 1);
                        if (j > 0)
                            choices[i][0] += k;
                        else if (j < 0)
                            choices[i][0] -= k;
                    }

                    if (choices[i][1] == choices[i][0] && choices2[i] >= 10)
                    {
                        // A finished row, shown for at least 10 frames, starts the next row at -20
                        // if that row is still below -100. Finishing the last row raises
                        // completedFlag once and starts sprite 27.
                        if (i + 1 < choices2.length && choices2[i + 1] < -100)
                            choices2[i + 1] = -20;
                        else if (i == choices2.length - 1 && completedFlag == 0)
                        {
                            completedFlag = 1;
                            state2.screen.sprites[27].start(1 * 15);
                        }
                    }
                }

                if (Input.isPressed(1048576))
                {
                    if (completedFlag != 0)
                    {
                        phase = 1;
                        // A negative completedFlag counts up as a 10-frame delay. After that, 0
                        // counts the total up, 1 is a 10-frame pause and 2 waits for the key.
                        completedFlag = -1 * 10;
                        frameCounter = 0;

                        // choices2 is reused as {shown total, total, rank}. The rank is the first
                        // levelSteps row whose [1] is at least the total, and it stays 0 when the
                        // total exceeds every row.
                        choices2 = new int[3];
                        choices2[0] = 0;
                        choices2[1] = 0;
                        for (i = 0; i < choices.length; i++)
                            choices2[1] += choices[i][1];

                        choices2[2] = 0;
                        for (i = 0; i < GameState.levelSteps.length; i++)
                        {
                            if (choices2[1] <= GameState.levelSteps[i][1])
                            {
                                choices2[2] = i;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // A press before completion snaps every row to its target and starts any
                        // rows still waiting.
                        for (i = 0; i < 4; i++)
                        {
                            choices[i][0] = choices[i][1];
                            if (choices2[i] < 0)
                                choices2[i] = 0;
                        }
                    }
                }
            }
            else if (phase == 1)
            {
                int frameCount;
                if (completedFlag < 0)
                {
                    completedFlag++;
                    if (completedFlag == 0)
                    {
                        frameCounter = 0;
                        subCounter = 0;
                    }
                }
                else if (completedFlag == 0)
                {
                    // The count-up length grows with the total: under 100 takes 5 frames, under
                    // 500 takes 20, under 1000 takes 40, otherwise 60. subCounter then holds the
                    // finished value for four more frames.
                    frameCount = 60;
                    if (choices2[1] < 100)
                        frameCount = 5;
                    else if (choices2[1] < 500)
                        frameCount = 20;
                    else if (choices2[1] < 1000)
                        frameCount = 40;
                    choices2[0] = Easing.ease(0, choices2[1], frameCount, frameCounter, 60);
                    if (frameCounter >= frameCount || choices2[0] == choices2[1])
                    {
                        subCounter++;
                        if (subCounter > 3)
                        {
                            choices2[0] = choices2[1];
                            completedFlag = 1;
                            frameCounter = 0;
                            subCounter = 0;
                        }
                    }
                    else
                        frameCounter++;
                }
                else if (completedFlag == 1)
                {
                    frameCounter++;
                    if (frameCounter > 10)
                        completedFlag = 2;
                }
                else if (completedFlag == 2)
                {
                    frameCounter++;
                    if (Input.isPressed(1048576))
                    {
                        frameCounter = 0;
                        phase = 2;
                        cursor = 4;
                        if (!state2.isSet(240))
                            state2.setFlag(240);
                    }
                }

                // completedFlag never exceeds 2 in this phase, so any press jumps straight to the
                // final total.
                if (completedFlag < 10 && Input.isPressed(1048576))
                {
                    choices2[0] = choices2[1];
                    completedFlag = 2;
                }
            }
            else if (phase == 2)
            {
                // Positions 0 to 3 set flags 206 to 209. Position 4 commits the result.
                if (Input.isPressed(131072))
                    cursor = (cursor + -1 + 5) % 5;
                if (Input.isPressed(524288))
                    cursor = (cursor + 1 + 5) % 5;

                if (Input.isPressed(1048576))
                {
                    if (cursor == 0)
                        state2.setFlag(206);
                    else if (cursor == 1)
                        state2.setFlag(207);
                    else if (cursor == 2)
                        state2.setFlag(208);
                    else if (cursor == 3)
                        state2.setFlag(209);
                    else
                    {
                        state2.bestPlayCount++;

                        state2.lastScore = choices2[1];

                        state2.bestScore = GameState.max(state2.bestScore, state2.lastScore);

                        state2.lastRank = choices2[2];
                        state2.bestRank = GameState.max(state2.bestRank, state2.lastRank);

                        for (i = 0; i < 4; i++)
                        {
                            state2.lastScores[i] = choices[i][1];
                            state2.bestScores[i] = GameState.max(state2.bestScores[i], state2.lastScores[i]);
                        }

                        // The payout comes from levelCosts, indexed by the latest rank.
                        i = GameState.levelCosts[state2.lastRank];
                        state2.notify(173, formatYuan((long) i), new int[] {i});
                        Category category = state2.categories[0];

                        int start = state2.bestRank;
                        int end = choices2[2];
                        if (start < end)
                        {
                            // The star level is levelSteps[x][0] / 2 with integer division, so 7
                            // gives 3.
                            int level1 = GameState.levelSteps[start][0] / 2, level2 = GameState.levelSteps[end][0] / 2;
                            boolean awarded = false;
                            for (i = start; i <= end; i++)
                            {
                                if (category.matrix[i].length > 0)
                                {
                                    awarded = true;
                                    break;
                                }
                            }

                            if (end == GameState.levelSteps.length - 1)
                                state2.advance(category.tiers, true, category.name, null, 0);
                            else if (level1 < level2)
                            {
                                // Only levels 1 to 5 have a label; any other level leaves the text
                                // empty.
                                i = GameState.levelSteps[end][0] / 2;
                                text = "";
                                if (i == 1) text = Texts.localize("一星");
                                else if (i == 2) text = Texts.localize("二星");
                                else if (i == 3) text = Texts.localize("三星");
                                else if (i == 4) text = Texts.localize("四星");
                                else if (i == 5) text = Texts.localize("五星");
                                state2.notify(174, text, null);

                                if (awarded)
                                    state2.notify(175, text, null);

                                state2.vars.values[43]++;
                            }

                            // Rewards are collected for every rank from start to end inclusive.
                            for (i = start; i <= end; i++)
                            {
                                for (k = 0; k < category.matrix[i].length; k++)
                                {
                                    int[] info = category.matrix[i][k];
                                    state2.notifyReward(new int[] {9, info[0], info[1]}, 0,
                                        format("副奖『<co=000080><0></co>』<1>个获得", state2.ingredients[info[0]].name + "\t" + info[1])
                                    );
                                }
                            }

                        }

                        // The first commit sets 191 for level 0 or 192 for any higher level. Later
                        // commits take the else branch instead.
                        if (!state2.isSet(191) && !state2.isSet(192))
                        {

                            i = GameState.levelSteps[end][0] / 2;

                            if (i == 0)
                                state2.setFlag(191);
                            else
                                state2.setFlag(192);
                        }
                        else
                        {
                            // This runs before the loop below marks levels, so the 215-range flag
                            // for a level is set only the first time that level is reached. For
                            // example, level 3 checks flag 222 and, if it is clear, sets 217. The
                            // loop then sets 220, 221 and 222.
                            i = GameState.levelSteps[end][0] / 2;
                            if (i > 0)
                            {
                                if (!state2.isSet(220 + (i - 1)))
                                    state2.setFlag(215 + (i - 1));
                            }
                        }

                        i = GameState.levelSteps[end][0] / 2;
                        // Every level up to the one reached is marked, not just the highest.
                        for (int l = 1; l <= i; l++)
                        {
                            if (!state2.isSet(220 + (l - 1)))
                                state2.setFlag(220 + (l - 1));
                        }

                        return exitScreen();
                    }
                }
            }
        }
        else if (mode2 == 59)
        {
            if (menu != null)
            {
                if (menu.selectedIndex != -1)
                    return selectIndex(menu.selectedIndex);
                menu = null;
            }

            if (Input.isRepeated(65536))
                selectedIndex3 = (selectedIndex3 + -1 + choices.length) % choices.length;
            else if (Input.isRepeated(262144))
                selectedIndex3 = (selectedIndex3 + 1 + choices.length) % choices.length;

            if (Input.isPressed(1048576))
            {
                Recipe recipe = state2.recipes[choices[selectedIndex3][0]];
                menu = new CookingScreen(37);
                menu.shop = recipe;
                return pushScreen(menu);
            }
            else if (state2.hasCommand(2))
                return exitScreen();
        }
        else if (mode2 == 60)
        {
            frameCounter++;

            if (bonusMode)
            {
                i = 0;
                // Right takes priority when both keys repeat.
                if (Input.isRepeated(262144))
                    i = 1;
                else if (Input.isRepeated(65536))
                    i = -1;

                // holding the key speeds up the change
                if (i == 0)
                    holdFrames = 0;
                else
                {
                    // After 10 held frames the step doubles, and after 60 it is five. For example,
                    // 70 frames held gives a step of 5 per frame.
                    holdFrames++;
                    if (holdFrames > 60)
                        i *= 5;
                    else if (holdFrames > 10)
                        i *= 2;
                }

                if (i != 0)
                    coinAmount = GameState.clamp(coinAmount + i, 0, state2.vars.values[45]);

                if (Input.isPressed(1048576))
                {
                    bonusMode = false;
                    frameCounter = 0;

                    int numberBlocks = coinAmount;

                    // The blend is computed before the coins are deducted. It sets the dish's main
                    // ingredient from blend[0][2].
                    int[][] blend = computeBlend(state2.activeDish, numberBlocks);
                    state2.activeDish.mainIngredient = blend[0][2];
                    state2.vars.values[45] -= numberBlocks;
                }
            }
            else
            {
                if (phase == 3)
                {
                    if (Input.isPressed(1048576))
                    {
                        // This notifies only when neither 228 nor 229 has been set. An icon of 40
                        // or above picks 228.
                        if (!state2.isSet(229) && !state2.isSet(228))
                        {
                            int icon = choices[0][2];
                            int weight = choices2[0];
                            state2.vars.values[9] = weight;
                            if (icon >= 40)
                                state2.notify(228, player.name, null);
                            else
                                state2.notify(229, player.name, null);
                        }

                        return exitScreen();
                    }
                }
            }
        }
        else if (mode2 == 61)
        {
            Dish dish = state2.activeDish;
            if (menu != null)
            {
                if (menu.mode2 == 1 && menu.selectedIndex == 0)
                {
                    state2.costOf(state2.slotIds);
                    j = dish.totalWeight;
                    k = 0;
                    for (i = 0; i < choices2.length; i++)
                    {
                        // Slots are packed as row * 100 + col, so 203 means row 2, column 3.
                        // Columns must stay below 100.
                        int row = choices2[i] / 100, col = choices2[i] % 100;
                        if (choices[row][col] != -1)
                        {
                            Customer supporter = state2.customers[choices[row][col]];
                            j += supporter.weight;
                            k += supporter.getCost();
                        }
                    }

                    // If no paid supporter is placed, the screen closes without changing the dish.
                    if (k == 0)
                        return exitScreen();

                    state2.spendPoints(k, 5);
                    state2.vars.values[9] = state2.getTotal();
                    state2.post(179, null);

                    for (i = 0; i < choices.length; i++)
                    {
                        for (k = 0; k < choices[i].length; k++)
                        {
                            // Slot [0][0] is never overwritten by a supporter.
                            if (i == 0 && k == 0) continue;

                            if (choices[i][k] != -1)
                            {
                                int id = choices[i][k];
                                Customer supporter = state2.customers[id];

                                dish.ingredientIds[i][k] = supporter.ingredientId;
                                dish.stages[i][k] = 2;

                                // A supporter matching the dish's main ingredient gets 30 percent;
                                // any other gets 50.
                                if (dish.getMainIngredientId() == supporter.ingredientId)
                                    dish.percentages[i][k] = 30;
                                else
                                    dish.percentages[i][k] = 50;

                                state2.tasteLevels.add(new int[] {i, k});
                            }
                        }
                    }
                    state2.refresh();
                    // The new total weight is written after refresh, so the summed value is what
                    // remains.
                    dish.totalWeight = j;

                    return exitScreen();
                }
                else if (menu.mode2 == 40)
                {
                    if (menu.selectedIndex != -1)
                    {
                        // -99 from the picker means "remove" and is stored as -1, an empty slot.
                        int old = menu.selectedIndex == -99 ? -1 : menu.selectedIndex;
                        int row = choices2[cursor] / 100, col = choices2[cursor] % 100;
                        choices[row][col] = old;
                    }
                }
                menu = null;
            }

            // one extra cursor position after the slots for the confirm button
            i = choices2.length + 1;
            if (Input.isRepeated(131072))
                cursor = (cursor + -1 + i) % i;
            else if (Input.isRepeated(524288))
                cursor = (cursor + 1 + i) % i;

            if (cursor < choices2.length && Input.isPressed(1048576))
            {
                int row = choices2[cursor] / 100, col = choices2[cursor] % 100;
                int old = choices[row][col];
                menu = new CookingScreen(40);
                menu.dish = dish;
                menu.choices = GameState.copy(choices);
                menu.slotPosition = new int[] {row, col};
                menu.shop = state2.recipes[dish.recipeId];
                ObjectList list = new ObjectList();
                if (old != -1)
                    list.add(new Integer(-1)); // 1 extra to remove old

                for (k = 0; k < state2.customers.length; k++)
                {
                    Customer supporter = state2.customers[k];
                    if (supporter.kind == 1 && supporter.slotRow == row && supporter.supportsRecipe(dish.recipeId))
                        list.add(new Integer(k));
                }

                menu.choices2 = GameState.toArray(list);
                // The picker opens on the current supporter.
                menu.cursor = GameState.indexOf(menu.choices2, old, 0);
                menu.completedFlag = old;

                m = state2.costOf(state2.slotIds);
                j = dish.totalWeight;
                k = 0;
                for (i = 0; i < choices2.length; i++)
                {
                    // The slot being edited is left out, so the picker can add the candidate's own
                    // weight and cost.
                    if (cursor == i) continue;
                    row = choices2[i] / 100;
                    col = choices2[i] % 100;
                    if (choices[row][col] != -1)
                    {
                        Customer supporter = state2.customers[choices[row][col]];
                        j += supporter.weight;
                        k += supporter.getCost();
                    }
                }

                // The picker receives {weight without this slot, costOf result, cost without this
                // slot}.
                menu.counts = new int[] {j, m, k};
                return pushScreen(menu);
            }
            else if (cursor == choices2.length && Input.isPressed(1048576) || state2.hasCommand(10))
            {
                m = state2.costOf(state2.slotIds);
                j = dish.totalWeight;
                k = 0;
                for (i = 0; i < choices2.length; i++)
                {
                    int row = choices2[i] / 100, col = choices2[i] % 100;
                    if (choices[row][col] != -1)
                    {
                        Customer supporter = state2.customers[choices[row][col]];
                        j += supporter.weight;
                        k += supporter.getCost();
                    }
                }

                // If any cost is due and the weight exceeds the costOf limit, flag 254 is raised
                // and the screen stays open.
                if (k > 0 && j > m)
                {
                    state2.setFlag(254);
                    return true;
                }

                if (!state2.canAfford(k))
                    return selectByKey("费用不足");
                return selectByKeys("这样可以吗？", "确认\t取消");
            }
            else if (state2.hasCommand(6) && cursor < choices2.length)
            {
                int row = choices2[cursor] / 100, col = choices2[cursor] % 100;
                // This empties the slot under the cursor. The confirm position past the last slot
                // is excluded.
                choices[row][col] = -1;
            }
        }
        else
            return tickProposal();
        // This is reached only when no branch returned early.
        applyCursorFrame();
        return true;
    }
}
