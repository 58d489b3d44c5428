package game.unit;

import app.data.Customer;

/**
 * One row of a result list: the ingredient, how many and the grade reached.
 */
public final class ResultEntry {
	public Customer item;
	public int amount;
	public int grade;
}
