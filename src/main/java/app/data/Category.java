/*
 * Builds one category record from a tab-separated row, keeping its name, a three-level int array
 * and two int grids parsed by Quest.parseGrid.
 */
package app.data;

import app.core.ArrayUtil;
import ralrarex.android.util.StringUtil;

public final class Category extends GameEntity {

    public Category() {}

    public Category(int rowIndex, String row) {
        // The shared dataCache is filled once, by the first row-parsing constructor; later rows
        // reuse it.
        if (dataCache == null) {
            dataCache = ArrayUtil.getInstance();
        }
        this.id = rowIndex;
        String[] fields = StringUtil.split(row, "\t");
        this.name = fields[0];
        this.matrix = ArrayUtil.parseIntCube(fields[1]);
        this.tiers = Quest.parseGrid(fields[2]);
        this.weights = Quest.parseGrid(fields[3]);
    }

    public String name;
    public int[][][] matrix;
    public int[][] tiers;
    private int[][] weights;
    private static ArrayUtil dataCache;
}
