/*
 * Deletes one chat session on the server and, only when the JSON reply reports success, removes it
 * from the fragment's list, its adapter and three local tables: pending sends, sessions and
 * messages. doInBackground sends the POST off the main thread. onPostExecute reads the reply on
 * the main thread, which is where the fragment's list may be changed. An empty reply is shown as a
 * network error, and a reply that fails to parse is only logged.
 */
package bratelin.core.fragment;

import android.os.AsyncTask;

import bratelin.core.R;
import bratelin.core.bean.SessionBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.MessageSendDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

import java.util.ArrayList;

import org.json.JSONObject;

class AsyncTaskDeleteSession extends AsyncTask<Integer, String, String> {
	final ChatFragment chatFragment;
	/**
	 * The session captured when the task was built; every local deletion below is keyed from it,
	 * not from the list's current contents.
	 */
	SessionBean sessionBean;
	
	AsyncTaskDeleteSession(ChatFragment chatFragment, SessionBean sessionBean) {
		this.chatFragment = chatFragment;
		this.sessionBean = sessionBean;
	}

	@Override
	protected String doInBackground(Integer... params) {
		ArrayList<TypedNameValuePair> parameters = new ArrayList<TypedNameValuePair>();
		// The session id goes in the query string and the POST body is empty.
		return HttpUtil.postRequest(
				chatFragment.self,
				UrlUtil.GetFullUrl(chatFragment.self, R.string.url_delete_session)
						+ "?SessionId="
						+ sessionBean.getId(),
				parameters);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null or empty string is how a failed request arrives here, so no JSON parsing is
		// attempted.
		if (StringUtil.isNullOrEmpty(result)) {
			chatFragment.self.showToastForShort(R.string.network_error);
		} else {
			try {
				JSONObject jsonObject = new JSONObject(result);
				boolean status = jsonObject.getBoolean("status");
				String message = jsonObject.getString("message");
				if (status) {
					// Removes the session by its id, wherever a reload in between has put it.
					for (int i = chatFragment.sessionBeans.size() - 1; i >= 0; i--) {
						if (chatFragment.sessionBeans.get(i).getId() == sessionBean.getId()) {
							chatFragment.sessionBeans.remove(i);
						}
					}
					// The adapter gets the same list instance back, so it shows the removal at
					// once.
					chatFragment.mAdapter.setSessions(chatFragment.sessionBeans);
					MessageSendDBService messageSendDBService = new MessageSendDBService(
							chatFragment.self, UserContext.getUserBean(
									chatFragment.self).getUserId());
					// For a one-to-one chat the pending-send row is keyed by the other party. If
					// the session's user id is the current user, that party is the owner id;
					// otherwise it is the user id. Example: current user 7 with userId 7 and
					// ownerId 9 deletes 9, and userId 9 with ownerId 7 also deletes 9. Team
					// sessions are always keyed by owner id.
					if (sessionBean.getOwnerType() == TeamType.User) {
						if (sessionBean.getUserId() == UserContext
								.getUserBean(chatFragment.self).getUserId()) {
							messageSendDBService.deleteById(
									sessionBean.getOwnerId(),
									sessionBean.getOwnerType());
						} else {
							messageSendDBService.deleteById(
									sessionBean.getUserId(),
									sessionBean.getOwnerType());
						}
					} else {
						messageSendDBService.deleteById(
								sessionBean.getOwnerId(),
								sessionBean.getOwnerType());
					}
					// The session row and its messages are removed only after the server
					// confirmed, so a failed delete leaves the local cache intact.
					new SessionDBService(chatFragment.self, UserContext
							.getUserBean(chatFragment.self).getUserId())
							.delete(sessionBean.getId());
					new MessageDBService(chatFragment.self, UserContext
							.getUserBean(chatFragment.self).getUserId())
							.clearBySessionId(sessionBean.getId());
					chatFragment.self.showToastForLong(message);
					return;
				} else {
					// On a refused delete the server's message is shown and nothing local changes.
					chatFragment.self.showToastForLong(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
