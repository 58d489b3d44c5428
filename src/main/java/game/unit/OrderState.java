package game.unit;

/**
 * A guest's order in progress: progress and result stay -1 until the staff take it up and
 * finish it.
 */
public final class OrderState {
	public BattleUnit owner;
	public Order order;
	public int progress;
	public int result;
	public int[] payload;

	public OrderState(BattleUnit unit) {
		owner = unit;
	}
}
