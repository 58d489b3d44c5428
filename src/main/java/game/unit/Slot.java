/*
 * Slot holding a Dish for a BattleUnit; row and column start at -1.
 */
package game.unit;

public final class Slot {
	private BattleUnit owner;
	public Dish item;
	public int index;
	public int rowIndex;
	public int colIndex;

	public Slot(BattleUnit creep) {
		owner = creep;
		item = null;
		rowIndex = -1;
		colIndex = -1;
	}
}
