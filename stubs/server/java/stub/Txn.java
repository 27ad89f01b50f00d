package stub;

/**
 * One backend transaction of the stub server (stand-in for the backend's handling of a TXNCD):
 * answers a request from the server's state.
 */
public interface Txn {
	Reply answer(Request r);
}
