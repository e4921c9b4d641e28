/*
 * Looks up users by id, first in memory, then in the user table, then in the contacts table, and
 * finally on the server. A server fetch runs on a new thread through UserFetchTask, which stores
 * the result and notifies the single registered UserLoadCallback on the main thread; getUser
 * itself returns null in that case. The instance is a lazily created singleton tied to the first
 * context passed in, and it also keeps a separate string-to-integer map.
 */
package bratelin.core.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.dao.UserDBService;
import bratelin.core.util.UserContext;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 从本地数据库中查询UserBean，若没有则开启线程访问网络
 */
public class UserCache {
	Map<Long, UserBean> users;
	private static UserCache instance;
	Context context;
	Handler handler;
	UserLoadCallback userLoadListener;
	private Map<String, Integer> integerMap;

	/**
	 * 私有构造方法，供内部使用
	 */
	private UserCache(Context context) {
		this.context = context;
		// Synchronized: UserFetchTask stores fetched users from its own thread.
		users = Collections.synchronizedMap(new HashMap<Long, UserBean>());
		handler = new Handler(Looper.getMainLooper());
		integerMap = new HashMap<String, Integer>();
	}

	/**
	 * 单例模式取得实例
	 */
	public static UserCache getInstance(Context context) {
		if (instance == null) {
			instance = new UserCache(context);
		}
		return instance;
	}

	/**
	 * The current user is never cached or fetched; it comes straight from UserContext. A user
	 * found in either table is kept in memory, so the next call for the same id skips the
	 * databases.
	 */
	public UserBean getUser(long userId) {
		UserBean user;

		// 判断是否为自己，若不是则进一步查询
		if (userId == UserContext.getUserBean(context).getUserId()) {
			user = UserContext.getUserBean(context);
		} else {
			user = users.get(userId);
			if (user == null) { // 若内存中无则查询本地数据库
				user = new UserDBService(context, UserContext.getUserBean(
						context).getUserId()).getUserBean(userId);
				if (user != null) {
					users.put(user.getUserId(), user);
				} else {
					user = new ContactsDBService(context, UserContext
							.getUserBean(context).getUserId())
							.getUserBean(userId);
					if (user != null) {
						users.put(user.getUserId(), user);
					} else {
						// 若本地数据库中无则访问网络
						new Thread(new UserFetchTask(this, userId)).start();
					}
				}
			}

		}
		return user;
	}

	public Integer getInteger(String key) {
		return integerMap.get(key);
	}

	public void clearUsers() {
		users.clear();
	}

	// 缓存联系人
	public void putUser(UserBean user) {
		users.put(user.getUserId(), user);
	}

	// 设置联系人监听器
	public void setUserLoadListener(UserLoadCallback listener) {
		userLoadListener = listener;
	}

	public void putInteger(String key, Integer value) {
		integerMap.put(key, value);
	}

	public void removeInteger(String key) {
		integerMap.remove(key);
	}
}
