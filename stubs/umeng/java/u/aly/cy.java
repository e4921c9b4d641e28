package u.aly;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TProtocol;

/**
 * Stand-in for the Umeng SDK's Thrift protocol (u.aly.cy = Apache Thrift TProtocol). It hands
 * every call on to a libthrift TProtocol (binary, compact, JSON, ...) and reports its failures as
 * cz.
 */
public class cy {
	final TProtocol protocol;

	public cy(TProtocol protocol) {
		this.protocol = protocol;
	}

	static cz fail(TException e) {
		cz error = new cz(e.getMessage());
		error.initCause(e);
		return error;
	}

	/** readStructBegin */
	public dd j() throws cf {
		try {
			return new dd(protocol.readStructBegin().name);
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readStructEnd */
	public void k() throws cf {
		try {
			protocol.readStructEnd();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readFieldBegin */
	public ct l() throws cf {
		try {
			return new ct(protocol.readFieldBegin());
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readFieldEnd */
	public void m() throws cf {
		try {
			protocol.readFieldEnd();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readMapBegin */
	public cv n() throws cf {
		try {
			return new cv(protocol.readMapBegin());
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readMapEnd */
	public void o() throws cf {
		try {
			protocol.readMapEnd();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readI32 */
	public int w() throws cf {
		try {
			return protocol.readI32();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readI64 */
	public long x() throws cf {
		try {
			return protocol.readI64();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** readString */
	public String z() throws cf {
		try {
			return protocol.readString();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeStructBegin */
	public void a(dd struct) throws cz {
		try {
			protocol.writeStructBegin(struct.toThrift());
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeStructEnd */
	public void b() throws cz {
		try {
			protocol.writeStructEnd();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeFieldBegin */
	public void a(ct field) throws cz {
		try {
			protocol.writeFieldBegin(field.toThrift());
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeFieldEnd */
	public void c() throws cz {
		try {
			protocol.writeFieldEnd();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeFieldStop */
	public void d() throws cz {
		try {
			protocol.writeFieldStop();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeMapBegin */
	public void a(cv map) throws cz {
		try {
			protocol.writeMapBegin(map.toThrift());
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeMapEnd */
	public void e() throws cz {
		try {
			protocol.writeMapEnd();
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeI32 */
	public void a(int value) throws cz {
		try {
			protocol.writeI32(value);
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeI64 */
	public void a(long value) throws cz {
		try {
			protocol.writeI64(value);
		} catch (TException e) {
			throw fail(e);
		}
	}

	/** writeString */
	public void a(String value) throws cz {
		try {
			protocol.writeString(value);
		} catch (TException e) {
			throw fail(e);
		}
	}
}
