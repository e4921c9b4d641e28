/*
 * Holds teams split into four TeamDetailBean arrays: discussions, groups, organizations and
 * projects. The arrays are stored and returned as given, so any of them is null if never set.
 */
package bratelin.core.bean;

/**
 * 团队分为四类：组织，项目，群组，讨论组
 */
public class TeamBean extends BaseBean {

	private TeamDetailBean[] Discussion;// 讨论组
	private TeamDetailBean[] Group;
	private TeamDetailBean[] Organization;
	private TeamDetailBean[] Project;

	public TeamDetailBean[] getDiscussion() {
		return Discussion;
	}

	public TeamDetailBean[] getGroup() {
		return Group;
	}

	public TeamDetailBean[] getOrganization() {
		return Organization;
	}

	public TeamDetailBean[] getProject() {
		return Project;
	}

	public void setDiscussion(TeamDetailBean[] discussion) {
		Discussion = discussion;
	}

	public void setGroup(TeamDetailBean[] group) {
		Group = group;
	}

	public void setOrganization(TeamDetailBean[] organization) {
		Organization = organization;
	}

	public void setProject(TeamDetailBean[] project) {
		Project = project;
	}
}
