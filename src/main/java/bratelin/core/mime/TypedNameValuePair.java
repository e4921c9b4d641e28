/*
 * A name-value pair that also carries an int type tag, TYPE_DEFAULT unless the three-argument
 * constructor sets another. The name and value are kept in its own fields and returned by its
 * overridden getters.
 */
package bratelin.core.mime;

import org.apache.http.message.BasicNameValuePair;

public class TypedNameValuePair extends BasicNameValuePair{
	public static int TYPE_DEFAULT = 0;
	public static int TYPE_OTHER = 1;
	private int type = TYPE_DEFAULT;
	private String name;
	private String value;

	public TypedNameValuePair(int type,String name, String value) {
		super(name, value);
		this.type = type;
		this.name = name;
		this.value = value;
	}

	public TypedNameValuePair(String name, String value) {
		super(name, value);
		this.type = TYPE_DEFAULT;
		this.name = name;
		this.value = value;
	}

	public int getType() {
		return type;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getValue() {
		return this.value;
	}


}
