/*
 * Holds one discussion group's id, name and description as plain fields with getters and setters
 * and no checks on the values.
 */
package bratelin.core.bean;

/**
 * 讨论组
 */
public class DiscussionBean extends BaseBean {
	private long Id;
	private String Name;
	private String Description;

	public String getDescription() {
		return Description;
	}

	public long getId() {
		return Id;
	}

	public String getName() {
		return Name;
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setId(long id) {
		Id = id;
	}

	public void setName(String name) {
		Name = name;
	}
}
