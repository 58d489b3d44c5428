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
	/** The name and the argument that runActions hands to the event's rows. */
	public String arg;
	public Object extra;
	public int option;
}
