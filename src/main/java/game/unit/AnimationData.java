/*
 * Plain holder of animation frame tables, tied to the Grid it was built with.
 */
package game.unit;

public final class AnimationData {
	public int[][] frameParts;

	public int[] frameTimes;

	public int frameCount;

	public int loopStart;

	private Grid owner;
	
	public int[] frameOrder;

	public AnimationData(Grid grid) {
		owner = grid;
	}

}
