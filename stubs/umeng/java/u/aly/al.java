package u.aly;

import java.util.Map;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Stand-in for a Umeng SDK Thrift struct (u.aly.al), read and written by al$a. Fields: 1 a (i64),
 * 2 b (string), 3 c (map&lt;string,string&gt;), 4 d (i64), 5 ts = e_2 (i32, required).
 */
public class al {
	static final TStruct g = new TStruct("al");
	static final TField h = new TField("a", TType.I64, (short) 1);
	static final TField i = new TField("b", TType.STRING, (short) 2);
	static final TField j = new TField("c", TType.MAP, (short) 3);
	static final TField k = new TField("d", TType.I64, (short) 4);
	static final TField l = new TField("ts", TType.I32, (short) 5);

	public long a;
	public String b;
	public Map<String, String> c;
	public long d;
	public int e_2;

	// Set flags of the primitive fields 1, 4 and 5; b and c count as set when not null.
	private boolean aIsSet;
	private boolean dIsSet;
	private boolean tsIsSet;

	public void a(boolean value) {
		aIsSet = value;
	}

	public void b(boolean value) {
		if (!value) {
			b = null;
		}
	}

	public void c(boolean value) {
		if (!value) {
			c = null;
		}
	}

	public void d(boolean value) {
		dIsSet = value;
	}

	public void e(boolean value) {
		tsIsSet = value;
	}

	/** isSet(d) */
	public boolean p() {
		return dIsSet;
	}

	/** isSet(ts) */
	public boolean s() {
		return tsIsSet;
	}

	/**
	 * validate: the only required field, ts, is a primitive, so its presence is checked by the
	 * reader (al$a) and there is nothing further to check here.
	 */
	public void t() {
	}
}
