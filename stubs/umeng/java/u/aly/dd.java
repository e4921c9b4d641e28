package u.aly;

import org.apache.thrift.protocol.TStruct;

/**
 * Stand-in for the Umeng SDK's Thrift struct descriptor (= Apache Thrift TStruct): the struct's
 * name, as written by writeStructBegin.
 */
public class dd {
	public final String a;

	public dd(String name) {
		this.a = name;
	}

	TStruct toThrift() {
		return new TStruct(a);
	}
}
