package u.aly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.transport.TMemoryBuffer;
import org.junit.Test;

/** The two Umeng serializers write a struct that reads back equal, and refuse one without its required "ts". */
public class SchemeTest {

	private final TMemoryBuffer buffer;
	private final TProtocol protocol;

	public SchemeTest() throws Exception {
		buffer = new TMemoryBuffer(256);
		protocol = new TBinaryProtocol(buffer);
	}

	@Test
	public void alRoundTrip() throws Exception {
		al written = new al();
		written.a = 42L;
		written.b = "session";
		written.c = new HashMap<>();
		written.c.put("k", "v");
		written.d = 7L;
		written.d(true);
		written.e_2 = 1234;
		written.e(true);
		new al$a().b(protocol, written);

		al read = new al();
		new al$a().a(protocol, read);
		assertEquals(42L, read.a);
		assertEquals("session", read.b);
		assertEquals("v", read.c.get("k"));
		assertEquals(7L, read.d);
		assertEquals(1234, read.e_2);
		assertTrue(read.s());
	}

	@Test
	public void aoRoundTripAndMissingTs() throws Exception {
		ao written = new ao();
		written.a = "page";
		written.c = 3L;
		written.c(true);
		written.d = 9;
		written.d(true);
		written.e_2 = 99L;
		written.e(true);
		new ao$a().b(protocol, written);
		ao read = new ao();
		new ao$a().a(protocol, read);
		assertEquals("page", read.a);
		assertEquals(3L, read.c);
		assertEquals(9, read.d);
		assertEquals(99L, read.e_2);

		// A struct with nothing but its stop field lacks the required ts.
		protocol.writeStructBegin(new TStruct("ao"));
		protocol.writeFieldStop();
		protocol.writeStructEnd();
		try {
			new ao$a().a(protocol, new ao());
			fail("read without ts");
		} catch (TProtocolException expected) {
			assertTrue(expected.getMessage().startsWith("Required field 'ts' was not found"));
		}
	}
}
