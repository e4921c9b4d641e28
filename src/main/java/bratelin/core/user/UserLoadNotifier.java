/*
 * Posted to the main thread by UserFetchTask; passes the fetched user, or null on failure, to the
 * cache's listener if one is set.
 */
package bratelin.core.user;

import bratelin.core.bean.UserBean;

/**
	 * 通知联系人已经从网络更新
	 */
	class UserLoadNotifier implements Runnable {
		final UserFetchTask task;
		private final UserBean user;

		UserLoadNotifier(UserFetchTask task, UserBean user) {
			this.task = task;
			this.user = user;
		}

		@Override
		public void run() {
			if (task.cache.userLoadListener != null) {
				task.cache.userLoadListener.onUserLoad(user);
			}
		}
	}
