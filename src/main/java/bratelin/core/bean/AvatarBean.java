/*
 * Holds two avatar image addresses, a normal one and a large one, as plain fields with getters and
 * setters.
 */
package bratelin.core.bean;

/**
 * 头像类
 */
public class AvatarBean extends BaseBean {
	// 头像路径
	private String AvatarUrl;
	// 大头像
	private String LargeAvatarUrl;

	public String getAvatarUrl() {
		return AvatarUrl;
	}

	public String getLargeAvatarUrl() {
		return LargeAvatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		AvatarUrl = avatarUrl;
	}

	public void setLargeAvatarUrl(String largeAvatarUrl) {
		LargeAvatarUrl = largeAvatarUrl;
	}
}
