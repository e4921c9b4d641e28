/*
 * Shows the sessions cached in the local table, then refreshes them from the server. The table
 * query runs in the background. onPostExecute starts AsyncTaskMessage before filling the list, but
 * that task's onPostExecute also runs on the main thread, after this method returns, so the server
 * result overwrites the cached one.
 */
package bratelin.core.fragment;

import android.os.AsyncTask;

import bratelin.core.bean.SessionBean;
import bratelin.core.dao.SessionDBService;
import bratelin.core.util.UserContext;

import java.util.List;

class AsyncTaskMessageCache extends AsyncTask<Integer, String, List<SessionBean>> {
	final ChatFragment chatFragment;

	AsyncTaskMessageCache(ChatFragment chatFragment) {
		this.chatFragment = chatFragment;
	}

	@Override
	protected List<SessionBean> doInBackground(Integer... params) {
		SessionDBService sessionDBService = new SessionDBService(
				chatFragment.self, UserContext.getUserBean(chatFragment.self).getUserId());
		return sessionDBService.getScrollData();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(List<SessionBean> list) {
		super.onPostExecute(list);
		new AsyncTaskMessage(chatFragment).execute();
		// A null or empty cache clears the list, so the screen does not keep sessions from an
		// earlier load.
		if (list == null || list.size() == 0) {
			chatFragment.sessionBeans.clear();
			chatFragment.mAdapter.setSessions(chatFragment.sessionBeans);
		} else {
			chatFragment.sessionBeans.clear();
			chatFragment.sessionBeans.addAll(list);
			chatFragment.mAdapter.setSessions(chatFragment.sessionBeans);
		}
	}
}
