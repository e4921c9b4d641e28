package bratelin.core.user;

import bratelin.core.R;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.UserDBService;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
	 * 从服务器获取UserBean
	 */
	class UserFetchTask implements Runnable {
		/**
		 * Fetches one user from the server, caches and stores it, then notifies the listener on
		 * the main thread.
		 */
		final UserCache cache;
		private final long userId;

		UserFetchTask(UserCache cache, long userId) {
			this.cache = cache;
			this.userId = userId;
		}

		@Override
		public void run() {
			List<KeyValuePair<String, Object>> params = new ArrayList<KeyValuePair<String, Object>>();
			params.add(new KeyValuePair<String, Object>("userId", userId));
			Type type=new UserFetchType(this).getType();
			MessageDataBean<UserBean> message =
					HttpUtil.get(cache.context,
							UrlUtil.GetFullUrl(cache.context, R.string.getuserdetailsinfos), params, type);
			// A null or failed response reaches the listener as a null user.
			if (message != null && message.isStatus()) {
				UserBean user = message.getData();
				cache.users.put(user.getUserId(), user);
				// 存入本地数据库
				new UserDBService(cache.context, UserContext.getUserBean(cache.context).getUserId()).save(user);
				// Posting through the handler moves the callback to the main thread.
				cache.handler.post(new UserLoadNotifier(this, user));
			} else {
				cache.handler.post(new UserLoadNotifier(this, null));
			}
		}

	}
