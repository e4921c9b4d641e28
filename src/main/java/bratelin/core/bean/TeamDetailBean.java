/*
 * Describes a team by id, name, description and logo, storing its TeamType as the string from
 * getValue and converting it back through TeamType.getTeamType on each call to getType.
 */
package bratelin.core.bean;

import bratelin.core.tunynetenum.TeamType;

public class TeamDetailBean extends BaseBean {
	private String Description;
	private long Id;
	private String Logo;
	private String Name;
	private String Type;

	public String getDescription() {
		return Description;
	}

	public long getId() {
		return Id;
	}

	public String getLogo() {
		return Logo;
	}

	public String getName() {
		return Name;
	}

	public TeamType getType() {
		return TeamType.getTeamType(Type);
	}

	public void setDescription(String description) {
		Description = description;
	}

	public void setId(long id) {
		Id = id;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public void setName(String name) {
		Name = name;
	}

	/**
	 * Passing null throws NullPointerException because getValue is called on it.
	 */
	public void setType(TeamType type) {
		Type = type.getValue();
	}

}
