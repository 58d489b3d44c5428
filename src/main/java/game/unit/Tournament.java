package game.unit;

/**
 * The cooking contest in progress: per category the level, the points towards the next count and
 * the counts won. The categories from BONUS_FROM on are bonus categories, counted apart.
 */
public final class Tournament {
	public static final int BONUS_FROM = 8;
	private static final int[] GRADE_COUNTS = { 0, 5, 10, 20, 35, 50 };

	public int[] levels;
	public int[] points;
	public int[] counts;
	public int grade;
	public int bonusCount;
	public int normalCount;

	public Tournament(int categories) {
		levels = new int[categories];
		points = new int[categories];
		counts = new int[categories];
	}

	/** Points one more count of a category needs: more at higher levels. */
	public final int getRequiredPoints(int category) {
		return 100 + levels[category] * 50;
	}

	public final int getTotal(boolean withBonus) {
		return withBonus ? normalCount + bonusCount : normalCount;
	}

	/** The grade reached with this many normal counts. */
	public static int gradeOf(int count) {
		int grade = 0;
		while (grade + 1 < GRADE_COUNTS.length && GRADE_COUNTS[grade + 1] <= count) grade++;
		return grade;
	}

	public static int scoreOf(int count) {
		return count * 100;
	}

	public static boolean isBonusCategory(int category) {
		return category >= BONUS_FROM;
	}
}
