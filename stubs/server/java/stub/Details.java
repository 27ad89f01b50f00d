package stub;

/**
 * Stand-in for the backend's transactions of the detail pages, sharing and notices.
 */
public class Details {
	public static void register(StubServer s) {
	}
}
