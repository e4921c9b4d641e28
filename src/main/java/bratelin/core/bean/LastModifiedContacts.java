/*
 * Holds the contacts' last modified time, kept as a string rather than a date.
 */
package bratelin.core.bean;

/**
 * 联系人最后修改时间
 */
public class LastModifiedContacts extends BaseBean{

	private String LastModified;

	public String getLastModified() {
		return LastModified;
	}

	public void setLastModified(String lastModified) {
		LastModified = lastModified;
	}
}
