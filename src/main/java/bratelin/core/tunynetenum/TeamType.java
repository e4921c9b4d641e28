/*
 * Team kinds, each with a string key and a display label; getTeamType maps a key back to its
 * constant.
 */
package bratelin.core.tunynetenum;

public enum TeamType {
    /**
     * Each value is the exact string that getTeamType compares against.
     */
    Group("Group", "群组"), Project("Project", "项目"), Organization("Organization", "部门"), Discussion("Discussion", "讨论组"), User(
            "User", "用户");

    private String value;

    private String name;

    private TeamType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    public static TeamType getTeamType(String value) {
        // User is the fallback, so null or any unmatched key, including a different case such as
        // group, returns User.
        TeamType teamType = User;
        if (value != null) {
            if (value.equals(Group.getValue())) {
                teamType = Group;
            } else if (value.equals(Project.getValue())) {
                teamType = Project;
            } else if (value.equals(Organization.getValue())) {
                teamType = Organization;
            } else if (value.equals(Discussion.getValue())) {
                teamType = Discussion;
            } else if (value.equals(User.getValue())) {
                teamType = User;
            }
        }

        return teamType;
    }

    public String getName() {
        return name;
    }

    /**
     * Supplies the key that getTeamType compares, so getTeamType(t.getValue()) returns t for every
     * constant.
     */
    public String getValue() {
        return value;
    }
}
