/*
 * Parses one event row (id, label, level, kind, conditions, results) and supplies parseGrid, the
 * '&' and ',' grid reader that the Mission and Person constructors also use; tryAcquire plays the
 * event once its conditions hold.
 */
package app.data;

import ralrarex.android.util.StringUtil;

public final class Quest extends GameEntity {
    public static String[] names;
    public int kind;
    private int level;
    public String label;
    public int[][] conditions;
    public int[][] results;

    public Quest() {
    }

    public Quest(String data) {
        String[] parts = StringUtil.split(data, "\t");
        this.id = Integer.parseInt(parts[0]);
        this.label = parts[1];
        this.level = Integer.parseInt(parts[2]);
        this.kind = Integer.parseInt(parts[3]);
        this.conditions = parseGrid(parts[4]);
        this.results = parseGrid(parts[5]);
    }

    /** Parses rows separated by '&' with values separated by ','. */
    public static int[][] parseGrid(String data) {
        int[][] result;
        if (data != null && data.length() != 0) {
            String[] rows = StringUtil.split(data, "&");
            result = new int[rows.length][];
            for (int idx = 0; idx < rows.length; ++idx) {
                String[] cells = StringUtil.split(rows[idx], ",");
                result[idx] = new int[cells.length];
                for (int col = 0; col < cells.length; ++col) {
                    result[idx][col] = Integer.parseInt(cells[col]);
                }
            }
        } else {
            result = new int[0][];
        }
        return result;
    }

    /**
     * Plays the event with this quest's id as soon as gameData.checkConditions accepts the
     * conditions, and reports whether it fired.
     */
    @Override
    public final boolean tryAcquire() {
        boolean result = gameData.checkConditions(this.conditions);
        if (result) {
            gameData.playEvent(this.id, null, null);
        }
        return result;
    }

    @Override
    public final boolean isIdle() {
        // Idle means not yet played. After tryAcquire succeeds, playEvent makes this return
        // false.
        return !gameData.hasFlag(this.id);
    }
}
