package u.aly;

import org.apache.thrift.protocol.TField;

/**
 * Stand-in for the Umeng SDK's Thrift field header (u.aly.ct = Apache Thrift TField): name a,
 * type code b, field id c.
 */
public class ct {
	public final String a;
	public final byte b;
	public final short c;

	public ct(String name, byte type, short id) {
		this.a = name;
		this.b = type;
		this.c = id;
	}

	ct(TField field) {
		this(field.name, field.type, field.id);
	}

	TField toThrift() {
		return new TField(a, b, c);
	}
}
