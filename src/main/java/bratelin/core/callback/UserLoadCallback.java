/*
 * Listener that is handed a UserBean once a user has been loaded.
 */
package bratelin.core.callback;

import bratelin.core.bean.UserBean;

public interface UserLoadCallback {
	void onUserLoad(UserBean bean);
}
