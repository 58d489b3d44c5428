/*
 * Static lookup tables for the eight customer types, with no methods.
 */
package app.data;

public final class DemographicTables {

    // 4 个年龄段，1 男 1 女 共 8 种类型

    // Text labels: age-segment-only and full labels.
    public static final String[] ageLabels = {"小孩", "小孩", "青年", "青年", "中年", "中年", "老年", "老年"};
    public static final String[] fullLabels = {
            "少年", "少女",
            "成年男性", "成年女性",
            "中年男性", "中年女性",
            "老年男性", "老年女性"};

    /**
     * Row t is {age segment, gender} of type t, so type = segment * 2 + gender.
     * pairsByAgeDescending walks the segments from 3 down to 0.
     */
    private static int[][] ageGenderOfType = { {0, 0}, {0, 1}, {1, 0}, {1, 1}, {2, 0}, {2, 1}, {3, 0}, {3, 1} };
    private static int[][] typesByGender = { {0, 2, 4, 6}, {1, 3, 5, 7} };
    private static int[][] pairsByAgeDescending = { {6, 7}, {4, 5}, {2, 3}, {0, 1} };
    public static final int[][] pairIndex = { {0, 1}, {2, 3}, {4, 5}, {6, 7} };
}
