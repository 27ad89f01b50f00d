package stub;

/**
 * Stand-in for the backend's transactions of the bar-ball feed, recommendations and rewards.
 */
public class Feed {
	public static void register(StubServer s) {
	}
}
