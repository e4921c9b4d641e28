package bratelin.core.bean;

import bratelin.core.util.PinYinTools;

import java.util.Comparator;

/**
 * Carries a user's profile and contact fields, plus letter strings for sorting and search that
 * PinYinTools derives from the true name and organization. The class is also its own Comparator,
 * so any instance can sort a list of UserBeans by getTrueNameFirstLetter; compare ignores the
 * instance it is called on. Several text fields start with non-null defaults, so reads made before
 * a setter is called return a string rather than null.
 */
public class UserBean extends BaseBean implements Comparator<UserBean> {
	@Override
	public int compare(UserBean lhs, UserBean rhs) {
		// Orders users by their lowercased first-letter strings with String.compareTo, so two
		// users whose strings are equal compare as 0 even if their full true names differ.
		return lhs.getTrueNameFirstLetter().compareTo(
				rhs.getTrueNameFirstLetter());
	}

	private String AvatarUrl;
	private String Email;
	private String ExtNumber;
	private boolean Gender;
	private String Introduction = "";

	private String LargeAvatarUrl;
	private String Mobile;
	private String NickName = "";
	private String Organization;

	private long OrganizationId;

	private String OrganizationLogo;

	private String Position;
	private String QQ;
	private String Token;

	/**
	 * Starts empty so getTrueNameFirstLetter and getTrueNameFullLetter have a string to pass to
	 * PinYinTools before setTrueName is called.
	 */
	private String TrueName = "";

	private long UserId;
	/**
	 * Defaults to a fixed placeholder text, not null, until setUserName replaces it.
	 */
	private String UserName = "未设置";

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public String getEmail() {
		return Email;
	}

	public String getExtNumber() {
		return ExtNumber;
	}

	public String getIntroduction() {
		return Introduction;
	}

	public String getLargeAvatarUrl() {
		return LargeAvatarUrl;
	}

	public String getMobile() {
		return Mobile;
	}

	public String getNickName() {
		return NickName;
	}

	public String getOrganization() {
		return Organization;
	}

	public String getOrganizationFirstLetter() {
		// Organization has no default, so this passes null to PinYinTools.getFirst when no
		// organization was set.
		return PinYinTools.getFirst(Organization).toLowerCase();
	}

	public String getOrganizationFullLetter() {
		return PinYinTools.getFull(Organization).toLowerCase();
	}

	public long getOrganizationId() {
		return OrganizationId;
	}

	public String getOrganizationLogo() {
		return OrganizationLogo;
	}

	public String getPosition() {
		return Position;
	}

	public String getQQ() {
		return QQ;
	}

	public String getToken() {
		return Token;
	}

	public String getTrueName() {
		return TrueName;
	}

	public String getTrueNameFirstLetter() {
		return PinYinTools.getFirst(TrueName).toLowerCase();
	}

	public String getTrueNameFullLetter() {
		return PinYinTools.getFull(TrueName).toLowerCase();
	}

	public long getUserId() {
		return UserId;
	}

	public String getUserName() {
		return UserName;
	}

	public boolean isGender() {
		return Gender;
	}

	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public void setExtNumber(String extNumber) {
		ExtNumber = extNumber;
	}

	public void setGender(boolean gender) {
		Gender = gender;
	}

	public void setIntroduction(String introduction) {
		Introduction = introduction;
	}

	public void setLargeAvatarUrl(String largeAvatarUrl) {
		LargeAvatarUrl = largeAvatarUrl;
	}

	public void setMobile(String mobile) {
		Mobile = mobile;
	}

	public void setNickName(String nickName) {
		NickName = nickName;
	}

	public void setOrganization(String organization) {
		Organization = organization;
	}

	public void setOrganizationId(long organizationId) {
		OrganizationId = organizationId;
	}

	public void setOrganizationLogo(String organizationLogo) {
		OrganizationLogo = organizationLogo;
	}

	public void setPosition(String position) {
		Position = position;
	}

	public void setQQ(String qq) {
		QQ = qq;
	}

	public void setToken(String token) {
		Token = token;
	}

	public void setTrueName(String trueName) {
		TrueName = trueName;
	}

	public void setUserId(long userId) {
		UserId = userId;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

}
