package u.aly;

/**
 * Stand-in for the Umeng SDK's Thrift protocol exception (u.aly.cz = Apache Thrift
 * TProtocolException): malformed or incomplete data.
 */
public class cz extends cf {
	private static final long serialVersionUID = 1L;

	public cz(String message) {
		super(message);
	}
}
