package stub;

/**
 * Stand-in for the backend's transactions of the surveys, push targets and detail lookups.
 */
public class Surveys {
	public static void register(StubServer s) {
	}
}
