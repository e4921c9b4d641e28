/*
 * Reloads the session list from the server as the first page of at most 200 entries. Each
 * session's last-message date is passed through DateUtil.calibrateLocalDate, and the local session
 * table is replaced with the result, both in the background. onPostExecute then ends
 * pull-to-refresh and the loading indicator and updates the fragment's sessionBeans. A null result
 * shows a network error, a refused one shows the server's message, empty data clears the list, and
 * otherwise the list is replaced. It finally casts self to HomeActivity to refresh the unread
 * badge, so the host must be that activity.
 */
package bratelin.core.fragment;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.dao.SessionDBService;
import bratelin.core.ui.HomeActivity;
import bratelin.core.util.DateUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

import java.util.ArrayList;
import java.util.List;

class AsyncTaskMessage extends
		AsyncTask<Integer, String, MessageDataBean<List<SessionBean>>> {
	final ChatFragment chatFragment;

	AsyncTaskMessage(ChatFragment chatFragment) {
		this.chatFragment = chatFragment;
	}

	@Override
	protected MessageDataBean<List<SessionBean>> doInBackground(
			Integer... params) {
		List<KeyValuePair> parameters = new ArrayList<KeyValuePair>();
		parameters.add(new KeyValuePair("pageSize", 200));
		parameters.add(new KeyValuePair("pageIndex", 1));
		MessageDataBean<List<SessionBean>> messageDataBean = HttpUtil.get(
				chatFragment.self,
				UrlUtil.GetFullUrl(chatFragment.self,
						R.string.url_get_session_list),
				parameters,new TypeToken<MessageDataBean<List<SessionBean>>>() {
				}.getType() );
		// The table is cleared only when at least one session came back, so a failed or empty
		// reply keeps the cached rows even though the screen list is cleared on empty data.
		if (messageDataBean != null
				&& messageDataBean.isStatus()
				&& messageDataBean.getData() != null
				&& messageDataBean.getData().size() != 0) {
			SessionDBService sessionDBService = new SessionDBService(
					chatFragment.self, UserContext.getUserBean(chatFragment.self)
							.getUserId());
			sessionDBService.clear();
			for (int i = 0; i < messageDataBean.getData().size(); i++) {
				// Dates are rewritten on the beans themselves, so the list handed to onPostExecute
				// shows the same calibrated dates that were saved.
				messageDataBean.getData().get(i).setLastMessageDate(DateUtil.calibrateLocalDate(
						chatFragment.self, messageDataBean.getData().get(i).getLastMessageDate()));
				sessionDBService.save(messageDataBean.getData().get(i));
			}
		}
		return messageDataBean;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(
			MessageDataBean<List<SessionBean>> messageDataBean) {
		super.onPostExecute(messageDataBean);
		// Stopping refresh and closing loading comes first so that every outcome, including
		// errors, ends the spinner started by pull-to-refresh or the "all read" button.
		chatFragment.mListView.stopRefresh();
		chatFragment.self.closeLoading();
		if (messageDataBean == null) {
			chatFragment.self.showToastForLong(R.string.network_error);
		} else if (!messageDataBean.isStatus()) {
			chatFragment.self.showToastForLong(messageDataBean.getMessage());
		} else if (messageDataBean.getData() == null
				|| messageDataBean.getData().size() == 0) {
			chatFragment.sessionBeans.clear();
			chatFragment.mAdapter.setSessions(chatFragment.sessionBeans);
		} else {
			chatFragment.sessionBeans.clear();
			chatFragment.sessionBeans.addAll(messageDataBean.getData());
			chatFragment.mAdapter.setSessions(chatFragment.sessionBeans);
		}
		((HomeActivity)chatFragment.self).showBottomUnReadNumber();
	}
}
