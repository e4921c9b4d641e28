/*
 * Pairs any BaseBean payload with a MixType and a TeamType. getData returns it typed only as
 * BaseBean, so callers cast it to the concrete type themselves.
 */
package bratelin.core.bean;

import bratelin.core.tunynetenum.MixType;
import bratelin.core.tunynetenum.TeamType;

public class MixBean extends BaseBean{
	private MixType type;
	private TeamType teamType;
	private BaseBean data;// 真实数据

	public MixBean(MixType type, TeamType teamType, BaseBean data) {
		super();
		this.type = type;
		this.teamType = teamType;
		this.data = data;
	}

	public BaseBean getData() {
		return data;
	}

	public TeamType getTeamType() {
		return teamType;
	}

	public MixType getType() {
		return type;
	}

	public void setData(BaseBean data) {
		this.data = data;
	}

	public void setTeamType(TeamType teamType) {
		this.teamType = teamType;
	}

	public void setType(MixType type) {
		this.type = type;
	}
}
