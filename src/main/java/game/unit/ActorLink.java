package game.unit;

/**
 * A tie between two characters (partner, companion, rival, follower), saved with the unit.
 */
public final class ActorLink {
	public BattleUnit owner;
	public BattleUnit actor;
	public int kind;
	public int param;
	public int timer;

	public ActorLink(BattleUnit unit) {
		owner = unit;
	}
}
