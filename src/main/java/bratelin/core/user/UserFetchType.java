/*
 * Gson TypeToken that captures MessageDataBean<UserBean> so the server reply can be parsed into
 * that generic type.
 */
package bratelin.core.user;

import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;

class UserFetchType
			extends
			TypeToken<MessageDataBean<UserBean>> {
		final UserFetchTask task;

		UserFetchType(UserFetchTask task) {
			this.task = task;
		}
	}
