/*
 * Fetches one session from the server on a background thread and applies a pending message or chat
 * to it. It then saves the session to the user's session database and asks HomeActivity to refresh
 * its chat list from cache. The activity must be a HomeActivity, since onPostExecute casts it.
 */
package bratelin.core.receiver;

import android.app.Activity;
import android.os.AsyncTask;

import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.dao.SessionDBService;
import bratelin.core.ui.HomeActivity;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.bean.MessageBean;

import java.util.ArrayList;
import java.util.List;

class SessionUpdateTask extends AsyncTask<String, Integer, SessionBean> {

	private final MessageBroadcastReceiver receiver;

	private Activity activity;

	private long sessionId;

	/**
	 * Each constructor sets at most one of message and chat; when both are null the fetched
	 * session is saved as it is.
	 */
	private MessageBean message;

	private ChatBean chat;

	SessionUpdateTask(MessageBroadcastReceiver receiver, long sessionId, Activity activity) {
		this.receiver = receiver;
		this.sessionId = sessionId;
		this.activity = activity;

		this.message = null;
		this.chat = null;
	}

	private SessionUpdateTask(MessageBroadcastReceiver receiver, long sessionId, Activity activity, ChatBean chat) {
		this.receiver = receiver;
		this.sessionId = sessionId;
		this.activity = activity;

		this.chat = chat;
	}

	private SessionUpdateTask(MessageBroadcastReceiver receiver, long sessionId, Activity activity, MessageBean message) {
		this.receiver = receiver;
		this.sessionId = sessionId;
		this.activity = activity;

		this.message = message;
	}

	/**
	 * The params passed to execute are not read; sessionId from the constructor drives the query.
	 */
	@Override
	protected SessionBean doInBackground(String... params) {
		// The user id comes from the receiver's context, while the database and HTTP calls use the
		// activity.
		SessionDBService sessionDBService = new SessionDBService(activity, UserContext.getUserBean(receiver.context).getUserId());
		SessionBean session = null;

		List<KeyValuePair> queryParams = new ArrayList<KeyValuePair>();
		queryParams.add(new KeyValuePair("sessionId", sessionId));

		// url_get_session 为会话接口地址的字符串资源
		MessageDataBean<SessionBean> sessionData = HttpUtil.get(activity,
				UrlUtil.GetFullUrl(activity, R.string.url_get_session), queryParams,
				new SessionDataTypeToken().getType());
		// A null response or a false status skips the update and the save, so null is returned and
		// no refresh follows.
		if (sessionData != null && sessionData.isStatus()) {
			session = sessionData.getData();
			if (message != null) {
				session = session.updateSession(message, true);
			} else if (chat != null) {
				session = session.updateSession(chat, true);
			}

			// 保存会话
			sessionDBService.save(session);
		}
		return session;
	}

	@Override
	protected void onPostExecute(SessionBean session) {
		super.onPostExecute(session);
		if (session != null) {
			((HomeActivity) activity).updateChatFragmentByCache();
		}
	}
}
