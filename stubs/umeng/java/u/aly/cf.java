package u.aly;

import org.apache.thrift.TException;

/**
 * Stand-in for the Umeng SDK's Thrift exception (u.aly.cf = Apache Thrift TException); it is
 * libthrift's TException.
 */
public class cf extends TException {
	private static final long serialVersionUID = 1L;

	public cf(String message) {
		super(message);
	}
}
