package game.unit;

/**
 * An event booked for an hour of the day: after delay more ticks it runs eventId for personId
 * with its arguments.
 */
public final class ScheduledEvent {
	public int hour;
	public int delay;
	public int personId;
	public int eventId;
	public int arg;
	public int extra;
	public int option;
}
