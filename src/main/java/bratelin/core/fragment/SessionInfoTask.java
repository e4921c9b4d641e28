/*
 * Fetches a single session by id from the server, saves it into the local session table and then
 * rebuilds the fragment's list from that table. The HTTP request runs in the background, and the
 * save and rebuild run in onPostExecute on the main thread. A null reply, or a reply without data,
 * changes nothing.
 */
package bratelin.core.fragment;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.dao.SessionDBService;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

import java.util.ArrayList;
import java.util.List;

class SessionInfoTask extends AsyncTask<String, String, SessionBean> {

	/**
	 * Id of the session to fetch. It is sent as the "sessionId" query parameter.
	 */
	private long sessionId;
	final ChatFragment chatFragment;

	SessionInfoTask(ChatFragment chatFragment, long sessionId) {
		this.chatFragment = chatFragment;
		this.sessionId = sessionId;
	}

	@Override
	protected SessionBean doInBackground(String... params) {
		List<KeyValuePair> parameters = new ArrayList<KeyValuePair>();
		parameters.add(new KeyValuePair("sessionId", sessionId));
		MessageDataBean<SessionBean> messageDataBean = HttpUtil.get(
				chatFragment.self,
				UrlUtil.GetFullUrl(chatFragment.self,
						R.string.url_get_session_info), parameters,
				new TypeToken<MessageDataBean<SessionBean>>() {
				}.getType());
		// The reply's status flag is not read here: any data the reply carries is returned, and a
		// missing reply or missing data yields null.
		if (messageDataBean == null) {
			return null;
		}
		return messageDataBean.getData();
	}

	@Override
	protected void onPostExecute(SessionBean sessionBean) {
		super.onPostExecute(sessionBean);
		if (sessionBean != null) {
			SessionDBService sessionDBService = new SessionDBService(
					chatFragment.self, UserContext.getUserBean(chatFragment.self).getUserId());
			// The save comes first because updateSessionListByCache reads the table rather than
			// this bean.
			sessionDBService.save(sessionBean);
			chatFragment.updateSessionListByCache();
		}
	}
}
