package game.unit;

/**
 * One line of a shop's order history: the dish, its variant, the rating it got and the price
 * paid (-1 when none was recorded).
 */
public final class OrderRecord {
	public Dish dish;
	public int variant;
	public int rating = -1;
	public int price = -1;
}
