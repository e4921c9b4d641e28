package bratelin.core.tunynetenum;

public enum TeamType {
    /**
     * Each value is the exact string that getGenderType compares against.
     */
    Group("Group", "群组"), Project("Project", "项目"), Organization("Organization", "部门"), Discussion("Discussion", "讨论组"), User(
            "User", "用户");

    private String value;

    private String name;

    private TeamType(String value, String name) {
        this.value = value;
        this.name = name;
    }

    /**
     * Matching is case-sensitive. Null or unknown strings return User, and so does "User" itself.
     */
    public static TeamType getGenderType(String value) {
        TeamType genderType = User;
        if (value != null) {
            if (value.equals(Group.getValue())) {
                genderType = Group;
            } else if (value.equals(Project.getValue())) {
                genderType = Project;
            } else if (value.equals(Organization.getValue())) {
                genderType = Organization;
            } else if (value.equals(Discussion.getValue())) {
                genderType = Discussion;
            } else if (value.equals(User.getValue())) {
                genderType = User;
            }
        }

        return genderType;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
