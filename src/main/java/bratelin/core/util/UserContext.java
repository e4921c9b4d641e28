/*
 * Holds the signed-in user in a static field, restored on first use from the saved user id and
 * that user's database; setUserBean replaces or clears it.
 */
package bratelin.core.util;

import android.app.Activity;
import android.content.Context;

import bratelin.core.bean.UserBean;
import bratelin.core.dao.UserDBService;

/**
 * 当前登录用户
 */
public class UserContext {

	private static UserBean userBean;

	/**
	 * 获取当前登录用户；内存中没有时（如进程重启后），按设置中保存的UserId从该用户的数据库读取
	 * 
	 * @param context
	 *            Context
	 * @return 当前用户，未登录时为null
	 */
	public static UserBean getUserBean(Context context) {
		if (userBean == null) {
			long userId = context.getSharedPreferences("setting", Activity.MODE_PRIVATE).getLong("UserId", 0);
			// 0 is the default when no id was saved and means nobody is logged in; if the database
			// lookup returns null, the field stays null and the next call tries again.
			if (userId != 0) {
				userBean = new UserDBService(context, userId).getUserBean(userId);
			}
		}
		return userBean;
	}

	/**
	 * 设置当前登录用户，null表示退出登录
	 * 
	 * @param bean
	 *            用户信息
	 */
	public static void setUserBean(UserBean bean) {
		userBean = bean;
	}
}
