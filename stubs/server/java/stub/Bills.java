package stub;

/**
 * Stand-in for the backend's transactions of the e-bills.
 */
public class Bills {
	public static void register(StubServer s) {
	}
}
