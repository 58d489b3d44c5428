package game.unit;

/**
 * An order a guest places at the counter: the command words handed to the staff.
 */
public final class Order {
	public int[] payload;
}
