package app.cooking;

import app.data.Customer;
import app.data.Mission;
import app.data.Recipe;

import ralrarex.android.ui.Widget;
import ralrarex.android.util.ObjectList;
import ralrarex.android.util.Sync;
import game.unit.Dish;
import game.unit.RecordData;

public final class CookingScreen extends Screen {
    private static Object[] objectPool;
    public RecordData record;
    private int dy;
    private Widget[] widgets;
    private int dx;
    private int itemCursor;
    private int[][] rows;
    public int[] itemIds;
    public ObjectList entries;
    private int mrow = -1;
    public int mode2;
    private int listCursor;

    // the upper 16 bits of vi select which field receives the value
    @Override
    public final void setValue(int vi, int value) {
        switch (vi >> 16) {
            case 2:
                listCursor = value;
                break;
            case 4:
                dy = value;
                break;
            case 5:
                dx = value;
                break;
            default:
                // Only the selector half of vi is passed on; the low 16 bits are cleared, so the
                // parent never sees them.
                super.setValue(vi >> 16 << 16, value);
        }
    }

    @Override
    public final boolean close() {
        // Widgets are released from last to first, and each slot is nulled so a second close()
        // skips them.
        super.close();
        int i;
        if (widgets != null) {
            for (i = widgets.length - 1; i >= 0; i--) {
                if (widgets[i] != null) widgets[i].release();
                widgets[i] = null;
            }
            widgets = null;
        }
        if (record != null) {
            // Restores status slot 9 and puts the player back at the saved target, position and
            // facing.
            game.status.values[9] = record.savedValue;
            game.place(game.find(record.targetId), true, record.x, record.y, record.facing);
        }
        if (game != null) {
            // Starts at 1, so party member 0 stays loaded; every other member is unloaded and
            // cleared.
            for (i = 1; i < game.party.members.length; i++)
                if (game.party.members[i] != null) {
                    game.party.members[i].unload();
                    game.party.members[i] = null;
                }
        }
        return true;
    }

//==================================================================================================

    public final boolean isSpecial() {
        return menuItems[mode2][3] == 1;
    }

    // fills the shared pool with {name, description, source} of the selected entry, or returns null
    public final Object[] getSelectionInfo() {
        // While Sync reports busy, there is no info at all.
        if (Sync.isBusy()) return null;
        Object[] info = null;
        if (mode2 == 27) {
            Customer npc = game.customers[itemIds[itemCursor]];
            if (npc.description != null) {
                info = objectPool;
                info[0] = npc.name;
                info[1] = npc.description;
                info[2] = npc;
            }
        } else if (mode2 == 24) {
            Dish dish = (Dish) entries.items[itemCursor];
            if (!dish.isValid()) {
                // Dishes failing isValid() carry a negative id that maps to customDishes by -id -
                // 1, e.g. id -1 gives 0 and id -3 gives 2.
                int index = -dish.id; index--;
                if (game.customDishes[index].description != null) {
                    info = objectPool;
                    info[0] = game.customDishes[index].name;
                    info[1] = game.customDishes[index].description;
                    info[2] = dish;
                }
            }
        } else if (mode2 == 42) {
            // Bounded by the list's size rather than its backing array's length.
            if (listCursor < entries.size) {
                int index = (Integer) entries.items[listCursor];
                Mission t = game.missions[index];
                if (t.description != null) {
                    info = objectPool;
                    info[0] = t.name;
                    info[1] = t.description;
                    info[2] = t;
                }
            }
        } else if (mode2 == 45 || mode2 == 47) {
            if (listCursor < itemIds.length) {
                Mission t = game.missions[itemIds[listCursor]];
                if (t.description != null) {
                    info = objectPool;
                    info[0] = t.name;
                    info[1] = t.description;
                    info[2] = t;
                }
            }
        } else if (mode2 == 59) {
            if (itemCursor < rows.length) {
                // Column 0 of each row holds the recipe index.
                Recipe m = game.recipes[rows[itemCursor][0]];
                if (m.description != null) {
                    info = objectPool;
                    info[0] = m.name;
                    info[1] = m.description;
                    info[2] = m;
                }
            }
        }
        return info;
    }

    @Override
    public final String toString() {
        return "SubForm:" + mode2 + "," + mrow;
    }

//==================================================================================================
}
