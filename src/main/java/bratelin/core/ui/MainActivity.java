/*
 * Shows a splash screen and then routes the user. setMoreAction starts a server time request, a
 * thread that loads emotion data, and an asset copy when the bundled script version is newer than
 * the stored one. It then posts message 1 with a two-second delay. The handler sends the user to
 * LoginActivity or HomeActivity based on the cookie, the stored "UserId" and the stored user
 * record. Pressing Back removes the pending message, so no screen opens after leaving.
 */
package bratelin.core.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import bratelin.core.R;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.RealTimeBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.UserDBService;
import bratelin.core.util.DateUtil;
import bratelin.core.util.MLog;
import bratelin.core.util.NewEmotionUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

import com.google.gson.reflect.TypeToken;

import java.util.Date;

/**
 * 
 * @Description: 闪屏界面。
 * 
 */
public class MainActivity extends BaseActivity {

	/**
	 * Set in setMoreAction and also read by the copy thread to record the script version.
	 */
	SharedPreferences preferences;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	protected void initElement() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void setListeners() {

	}

	@Override
	public void onBackPressed() {
		// Without removing message 1, the delayed handler would still open the next screen after
		// the user backed out.
		super.onBackPressed();
		// 闪屏界面点击了返回
		mHandler.removeMessages(1);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Checked in order: an expired cookie is cleared and leads to login, then an empty
			// cookie, a zero "UserId" or a missing user record also lead to login. Only a stored
			// user reaches HomeActivity, with UserContext set first.
			case 1:
				// 检查cookie，如果cookie为空或者cookie已经过期，就应该要求用户进行重新登录
				if (CookieUtil.checkCookieIsTimeOut(self)) {
					// 清除cookie
					CookieUtil.clear(self);
					Intent intent = new Intent(self, LoginActivity.class);
					startActivity(intent);
					finish();
				} else if (CookieUtil.checkCookieIsNullOrEmpty(self)) {
					Intent intent = new Intent(self, LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					// 首先判断用户的userId是否存在，如果不存在，则取跳转到登陆页面，如果存在，则进行自动登陆
					long userId = getSharedPreferences("setting", Activity.MODE_PRIVATE).getLong("UserId", 0);
					if (userId == 0) {
						Intent intent = new Intent(self, LoginActivity.class);
						startActivity(intent);
						finish();
					} else {
						UserDBService service = new UserDBService(self, userId);
						UserBean mUserBean = service.getUserBean(userId);
						if (mUserBean != null) {
							UserContext.setUserBean(mUserBean);

							Intent intent = new Intent(self, HomeActivity.class);
							startActivity(intent);
							finish();
						} else {
							Intent intent = new Intent(self, LoginActivity.class);
							startActivity(intent);
							finish();
						}
					}
				}

				break;
			}
		};
	};

	@Override
	protected void setMoreAction() {
		// 异步请求系统当前时间
		new GetRelTimeAsyncTask().execute();

		// 加载表情信息。
		new Thread(new Runnable() {
			@Override
			public void run() {
				NewEmotionUtil.getFaceFromAssets(self);
			}
		}).start();

		preferences = getSharedPreferences("setting", Context.MODE_PRIVATE);
		Integer preJsVersion = preferences.getInt("JsVersion", 0);
		int[] jsVersion = getResources().getIntArray(R.array.jsVersion);
		// Example: stored version 0 and a bundled first entry of 3 start the copy, which records 3
		// only if it succeeds.
		if (jsVersion[0] > preJsVersion) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// 拷贝全部成功后才记录版本，失败或未完成的拷贝下次启动时重做
					if (SDDataUtil.CopyAssets("ionic", SDDataUtil.getJSPath(self),
							self)) {
						Editor editor = preferences.edit();
						editor.putInt("JsVersion", jsVersion[0]);
						editor.commit();
					}
				}
			}).start();
		}

		// Message 1 fires after 2000 ms, giving the background work started above time to begin.
		mHandler.sendEmptyMessageDelayed(1, 2000);
	}

	/**
	 * @Description: 获取服务器时间异步请求。
	 */
	class GetRelTimeAsyncTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			MessageDataBean<RealTimeBean> model = HttpUtil.get(self, UrlUtil.GetFullUrl(self, R.string.getRealTimeUrl), null, new TypeToken<MessageDataBean<RealTimeBean>>() {
			}.getType());
			if (model != null && model.isStatus()) {
				MLog.v(getClass(), "获取到的服务器时间毫秒=》" + model.getData().getRealtime());
				Date serverTime = DateUtil.getDateTimeByMilliSecond(model.getData().getRealtime());
				MLog.v(getClass(), "输出服务器时间=》" + serverTime.toLocaleString());
				Editor preferencesEditor = getSharedPreferences("setting", Activity.MODE_PRIVATE).edit();
				// Stores local time minus server time in milliseconds, for example 10000 − 9000 =
				// 1000; nothing is stored when the request fails or its status is false.
				preferencesEditor.putLong("RealTime", (new Date().getTime() - serverTime.getTime()));
				preferencesEditor.commit();
			}
			return null;
		}
	}
}
