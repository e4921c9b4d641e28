package u.aly;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocolUtil;

/**
 * Stand-in for the Umeng SDK's Thrift protocol helper (u.aly.db = Apache Thrift TProtocolUtil).
 */
public class db {

	/**
	 * Reads and discards one value of the given type code (TProtocolUtil.skip).
	 */
	public static void a(cy protocol, byte type) throws cf {
		try {
			TProtocolUtil.skip(protocol.protocol, type);
		} catch (TException e) {
			throw cy.fail(e);
		}
	}
}
