package bratelin.core.ui;

import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.bean.DiscussionBean;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 创建讨论组的TASK
class CreateDiscussionActivity$CreateDiscussionTask extends AsyncTask<String, String, MessageDataBean<DiscussionBean>> {
	final CreateDiscussionActivity activity;

	CreateDiscussionActivity$CreateDiscussionTask(CreateDiscussionActivity activity){
		super();
		this.activity = activity;
	}

	@Override
	protected MessageDataBean<DiscussionBean> doInBackground(String... params) {
		List<TypedNameValuePair> paramsList = new ArrayList<TypedNameValuePair>();
		// Joins the selected ids with commas, then drops the trailing one. For example, ids 12 and
		// 34 give "12,34". The click handler only starts this task when userMap is not empty.
		StringBuffer s = new StringBuffer();
		Iterator<Long> userId = activity.userMap.keySet().iterator();
		while(userId.hasNext()) {
			s.append(userId.next() + ",");
		}
		String url = UrlUtil.GetFullUrl(activity.self, R.string.Action_CreateDisscussion)+"?userIds="+s.substring(0, s.length()-1);
		String result = HttpUtil.postRequest(activity.self, url, paramsList);
		// An empty, null or non-JSON response yields null, which onPostExecute reports as a create
		// error.
		MessageDataBean<DiscussionBean> messageDataBean;
		try {
			messageDataBean = StringUtil.isNullOrEmpty(result) ? null : new Gson().<MessageDataBean<DiscussionBean>>fromJson(result,new TypeToken<MessageDataBean<DiscussionBean>>() {}.getType());
		} catch (JsonSyntaxException e) {
			messageDataBean = null;
		}
		return messageDataBean;
	}

	@Override
	protected void onPostExecute(MessageDataBean<DiscussionBean> result) {
		super.onPostExecute(result);
		activity.closeLoading();
		// null means no usable response. status false shows the server's own message.
		if (result == null) {
			activity.showToastForLong(R.string.prompt_createDisscusssionError);
		}
		else if(!result.isStatus()){
			activity.showToastForLong(result.getMessage());
		}
		else {
			Intent intent = new Intent("action_create_discussion");
			intent.putExtra("ownerId", result.getData().getId());
			// Falls back to the description when the discussion has no name.
			intent.putExtra("sessionName", StringUtil.isNullOrEmpty(result.getData().getName()) ? result.getData().getDescription() : result.getData().getName());
			intent.putExtra("ownerType", TeamType.Discussion.getValue());
			activity.sendBroadcast(intent);

			// The same intent, with its extras, is broadcast first and then reused to open the
			// chat screen.
			intent.setClass(activity.self, TeamChatActivity.class);
			activity.startActivity(intent);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoading();
	}
}
