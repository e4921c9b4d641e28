/*
 * Fetches a list of user positions from the server and lets the user sign in as one of them by
 * token. On start, TestAsyncTask sets IsMultiClient in the "shakehands" preferences, GETs the
 * positions, clears cookies and fills mBeans, which the adapter displays. Tapping a row posts to
 * the switch-user URL with that row's token; on success the returned user becomes the current
 * user, its id is saved in the "setting" preferences, HomeActivity starts, this activity finishes
 * with RESULT_OK and an "action_login" broadcast is sent. Failures show a network-fault toast or
 * the server's message.
 */
package bratelin.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.adapter.UserPositionAdapter;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.HttpUtil.WaitTime;
import bratelin.core.util.http.URLConnection;
import bratelin.core.util.http.UrlUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class ExperienceActivity extends BaseActivity{
	private TextView titleTextView;
	private ListView mListView;
	
	UserPositionAdapter mAdapter;
	/**
	 * Row positions index into this list, so it is refilled only together with setUsers.
	 */
	List<UserBean> mBeans;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_experience);
	}

	@Override
	protected void initElement() {
		titleTextView=(TextView) findViewById(R.id.title_center);
		mListView=(ListView) findViewById(R.id.experience_listview);
		
	}

	@Override
	protected void initData() {
		titleTextView.setText(R.string.please_select_login_client);
		mAdapter=new UserPositionAdapter(self);
		mListView.setAdapter(mAdapter);
		
		mBeans = new ArrayList<UserBean>();
	}

	@Override
	protected void setListeners() {
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped row's token identifies the account to switch to.
				String token=mBeans.get(position).getToken();
				new TestLoginAsyncTask(token).execute();
			}
		});
	}

	@Override
	protected void setMoreAction() {
		new TestAsyncTask().execute();
	}
	
	class TestAsyncTask extends AsyncTask<String, String, MessageDataBean<List<UserBean>>> {
		@Override
		protected MessageDataBean<List<UserBean>> doInBackground(String... params) {
			String url=UrlUtil.GetFullUrl(self,R.string.url_get_user_positions);
			
			URLConnection response = HttpUtil.get(self, url, null, WaitTime.Long);
			MessageDataBean<List<UserBean>> result = null;
			// Only a non-empty body of a 200 response is parsed; anything else is a network fault.
			if (response.getResponseCode() == HttpURLConnection.HTTP_OK && !StringUtil.isNullOrEmpty(response.getBody())) {
				result = new Gson().fromJson(response.getBody(), new TypeToken<MessageDataBean<List<UserBean>>>() {
						}.getType());
			}
			return result;
		}

		@Override
		protected void onPostExecute(MessageDataBean<List<UserBean>> result) {
			super.onPostExecute(result);
			closeLoading();
			
			// Cookies are cleared after the position request whatever its outcome.
			CookieUtil.clear(self);
			if(result==null){
				showToastForLong(R.string.network_fault);
			}else if(!result.isStatus()){
				showToastForLong(result.getMessage());
			}else if(result!=null&&result.getData()!=null&&result.getData().size()>0){
				mBeans.clear();
				mBeans.addAll(result.getData());
				mAdapter.setUsers(mBeans);
			}
		}

		@Override
		protected void onPreExecute() {
			// The flag is written before the request starts; commit writes it synchronously.
			SharedPreferences sp=self.getSharedPreferences("shakehands", Context.MODE_PRIVATE);
			Editor editor=sp.edit();
			editor.putBoolean("IsMultiClient", true);
			editor.commit();
			
			super.onPreExecute();
			showLoading();
		}
	}
	
	
	class TestLoginAsyncTask extends AsyncTask<String, String, MessageDataBean<UserBean>> {
		private String token;
		
		TestLoginAsyncTask(String token){
			this.token=token;
		}
		
		@Override
		protected MessageDataBean<UserBean> doInBackground(String... params) {
			// The token travels in the query string; the posted form has no fields.
			String url=UrlUtil.GetFullUrl(self,R.string.url_user_switch_user)+"?token="+token;
			
			List<TypedNameValuePair> nvps=new ArrayList<TypedNameValuePair>();
			String response = HttpUtil.postRequest(self,url, nvps);
			
			MessageDataBean<UserBean> result = null;
			// A null or empty response yields null, which onPostExecute reports as a network
			// fault.
			if (StringUtil.isNullOrEmpty(response)) {
				return result;
			} else {
				result = new Gson().fromJson(response, new TypeToken<MessageDataBean<UserBean>>() {
						}.getType());
				return result;
			}
		}

		@Override
		protected void onPostExecute(MessageDataBean<UserBean> result) {
			super.onPostExecute(result);
			closeLoading();
			
			if(result==null){
				showToastForLong(R.string.network_fault);
			}else if(!result.isStatus()){
				showToastForLong(result.getMessage());
			}else{
				UserBean userBean=result.getData();	
				
				// The returned user is set as current and its id is saved under "UserId".
				UserContext.setUserBean(userBean);
				SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
				Editor editor=sp.edit();
				editor.putLong("UserId", userBean.getUserId());
				editor.commit();
				
				// HomeActivity is started and the result set before this activity finishes; the
				// "action_login" broadcast goes out last.
				Intent intent = new Intent(self, HomeActivity.class);
				startActivity(intent);
				setResult(Activity.RESULT_OK);
				finish();
				sendBroadcast(new Intent("action_login"));
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading();
		}
	}
	
	
}
