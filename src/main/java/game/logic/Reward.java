package game.logic;

/**
 * A reward a guest brings later in the day: at time (ticks of the day) it is handed over once.
 */
public final class Reward {
	public int guestIndex;
	public int time;
	public boolean triggered;

	public Reward(int guestIndex) {
		this.guestIndex = guestIndex;
	}
}
