package u.aly;

import java.util.Map;

import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

/**
 * Stand-in for a Umeng SDK Thrift struct (u.aly.ao), read and written by ao$a. Fields: 1 a
 * (string), 2 b (map&lt;string,az&gt;), 3 c (i64), 4 d (i32), 5 ts = e_2 (i64, required).
 */
public class ao {
	static final TStruct g = new TStruct("ao");
	static final TField h = new TField("a", TType.STRING, (short) 1);
	static final TField i = new TField("b", TType.MAP, (short) 2);
	static final TField j = new TField("c", TType.I64, (short) 3);
	static final TField k = new TField("d", TType.I32, (short) 4);
	static final TField l = new TField("ts", TType.I64, (short) 5);

	public String a;
	public Map<String, az> b;
	public long c;
	public int d;
	public long e_2;

	// Set flags of the primitive fields 3, 4 and 5; a and b count as set when not null.
	private boolean cIsSet;
	private boolean dIsSet;
	private boolean tsIsSet;

	public void a(boolean value) {
		if (!value) {
			a = null;
		}
	}

	public void b(boolean value) {
		if (!value) {
			b = null;
		}
	}

	public void c(boolean value) {
		cIsSet = value;
	}

	public void d(boolean value) {
		dIsSet = value;
	}

	public void e(boolean value) {
		tsIsSet = value;
	}

	/** isSet(c) */
	public boolean m() {
		return cIsSet;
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
	 * reader (ao$a) and there is nothing further to check here.
	 */
	public void t() {
	}
}
