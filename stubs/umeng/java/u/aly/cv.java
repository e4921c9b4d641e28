package u.aly;

import org.apache.thrift.protocol.TMap;

/**
 * Stand-in for the Umeng SDK's Thrift map header (u.aly.cv = Apache Thrift TMap): key type a,
 * value type b, entry count c.
 */
public class cv {
	public final byte a;
	public final byte b;
	public final int c;

	public cv(byte keyType, byte valueType, int size) {
		this.a = keyType;
		this.b = valueType;
		this.c = size;
	}

	cv(TMap map) {
		this(map.keyType, map.valueType, map.size);
	}

	TMap toThrift() {
		return new TMap(a, b, c);
	}
}
