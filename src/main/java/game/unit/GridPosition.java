/*
 * Per-cell record whose coordinates are cast to bytes; directions start at -1, and distance and
 * priority start at Integer.MAX_VALUE.
 */
package game.unit;

public final class GridPosition {
	public byte gridX;

	public byte gridY;

	public byte fromDir;

	public byte toDir;

	public int distance;

	public int priority;

	public byte flags;

	public GridPosition(int x, int y) {
		distance = 0x7FFFFFFF;
		priority = 0x7FFFFFFF;
		gridX = (byte) x;
		gridY = (byte) y;
		fromDir = -1;
		toDir = -1;
		flags = 0x00;
	}
}
