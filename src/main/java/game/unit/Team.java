package game.unit;

/**
 * The staff team a unit belongs to; index picks its entry in the team states.
 */
public final class Team {
	public int index;
	/** 4: the team wears its second uniform. */
	public int flags;

	public boolean hasFlag(int flag) {
		return (flags & flag) != 0;
	}
}
