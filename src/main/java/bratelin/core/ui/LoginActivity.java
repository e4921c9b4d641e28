/*
 * Runs the login screen: it prefills the user name from the "setting" preferences, shows or hides
 * the two clear icons and enables the login button as the fields change, and lets the user set the
 * server address in a dialog. A login click checks the address and both trimmed fields, then
 * starts LoginAsyncTask, which posts the credentials off the UI thread and, on success, fills an
 * empty local contacts store from the server. Its result goes to onPostExecute, which stores the
 * user and opens HomeActivity. Every override uses the views found in initElement, so that method
 * must run before initData and setListeners.
 */
package bratelin.core.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.dao.UserCommonDBService;
import bratelin.core.dao.UserDBService;
import bratelin.core.util.KeyBoardUtil;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.HttpUtil.WaitTime;
import bratelin.core.util.http.URLConnection;
import bratelin.core.util.http.UrlUtil;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @Description: 登录Activity。
 * 
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Tapping this layout hides the soft keyboard for both fields.
	 */
	private View mainLayout; // 主布局
	EditText userNameEditText, passwordEditText; // 用户名，密码输入框
	Button loginButton; // 登陆按钮

	private View ipConfigView; // IP设置按钮
	private View experienceView;// 体验入口
	ImageView phoneCancelImageView; // 用户名删除图标
	ImageView passwordCancelImageView; // 密码删除图标

	/**
	 * Shows at most one clear icon, the one for the focused field, and only while that field has
	 * trimmed text; a field holding only spaces gets no icon.
	 */
	private android.view.View.OnFocusChangeListener onFocusChangeListener = new android.view.View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			MLog.v("focus---------》" + hasFocus);
			// 第一步判断是哪一个editext获取焦点
			if (hasFocus) {
				// Any view other than the user name field is handled as the password field,
				// because only these two fields get this listener.
				if (v == userNameEditText) {
					// 第二步，判断是有否有值,没有就不显示取消按钮
					String phoneNumber = userNameEditText.getText().toString()
							.trim();
					if (StringUtil.isNullOrEmpty(phoneNumber)) {
						phoneCancelImageView.setVisibility(View.GONE);
						passwordCancelImageView.setVisibility(View.GONE);
					} else {
						phoneCancelImageView.setVisibility(View.VISIBLE);
						passwordCancelImageView.setVisibility(View.GONE);
					}
				} else {
					// 第二步，判断是有否有值,没有就不显示取消按钮
					String password = passwordEditText.getText().toString()
							.trim();
					if (StringUtil.isNullOrEmpty(password)) {
						passwordCancelImageView.setVisibility(View.GONE);
						phoneCancelImageView.setVisibility(View.GONE);
					} else {
						passwordCancelImageView.setVisibility(View.VISIBLE);
						phoneCancelImageView.setVisibility(View.GONE);
					}
				}
			} else {
				// When focus moves from one field to the other, this call hides both icons; the
				// gaining field's own callback then shows its icon again if it has text.
				phoneCancelImageView.setVisibility(View.GONE);
				passwordCancelImageView.setVisibility(View.GONE);
			}

		}
	};

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_login);
	}

	@Override
	protected void initElement() {
		mainLayout = findViewById(R.id.loginMainLayout);
		userNameEditText = (EditText) findViewById(R.id.activityLoginUserNameEditText);
		passwordEditText = (EditText) findViewById(R.id.activityLoginPassWordEditText);
		loginButton = (Button) findViewById(R.id.activityLoginLoginButton);
		ipConfigView = findViewById(R.id.activityLoginConfigView);
		experienceView = findViewById(R.id.activityLoginExperience);
		phoneCancelImageView = (ImageView) findViewById(R.id.clearPhoneImageView);
		passwordCancelImageView = (ImageView) findViewById(R.id.clearPassWordImageView);
	}

	@Override
	protected void initData() {
		SharedPreferences preferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		String preUserName = preferences.getString("UserName", "");
		// Any earlier saved password is removed on each successful login, so this is usually
		// empty.
		String prePassWord = preferences.getString("PassWord", "");
		userNameEditText.setText(preUserName);
		passwordEditText.setText(prePassWord);
		userNameEditText.setOnFocusChangeListener(onFocusChangeListener);
		passwordEditText.setOnFocusChangeListener(onFocusChangeListener);
	}

	@Override
	protected void setListeners() {
		// 点击MainLayout时隐藏软键盘
		mainLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden for both fields because either one may own it.
				KeyBoardUtil.setKeyBoardInvisible(self, userNameEditText);
				KeyBoardUtil.setKeyBoardInvisible(self, passwordEditText);
			}
		});

		// 输入框内容改变的处理事件
		userNameEditText.addTextChangedListener(new TextWatcher() {
			// Recomputes the clear icon and the button state on each change. Text is not trimmed
			// here, so a user name of only spaces still enables the button; the click handler
			// trims and rejects it. Example: user name "a" and empty password leave the button
			// disabled.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 第一步，判断是有存在值
				boolean isNullOrEmptyUserName = StringUtil
						.isNullOrEmpty(userNameEditText.getText().toString());
				boolean isNullOrEmptyPassWord = StringUtil
						.isNullOrEmpty(passwordEditText.getText().toString());
				// After these swaps each flag is true when its field has text, the reverse of what
				// the names say; the password listener below does the same.
				if (isNullOrEmptyUserName)
					isNullOrEmptyUserName = false;
				else
					isNullOrEmptyUserName = true;
				if (isNullOrEmptyPassWord)
					isNullOrEmptyPassWord = false;
				else
					isNullOrEmptyPassWord = true;
				// 第二步，控制手机号码取消按钮的显示隐藏
				if (isNullOrEmptyUserName)
					phoneCancelImageView.setVisibility(View.VISIBLE);
				else
					phoneCancelImageView.setVisibility(View.GONE);

				// 第三步，控制确认按钮的有效性
				if (isNullOrEmptyUserName && isNullOrEmptyPassWord)
					loginButton.setEnabled(true);
				else
					loginButton.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// 输入框内容改变的处理事件
		passwordEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 第一步，判断是有存在值
				boolean isNullOrEmptyPassWord = StringUtil
						.isNullOrEmpty(passwordEditText.getText().toString());
				boolean isNullOrEmptyUserName = StringUtil
						.isNullOrEmpty(userNameEditText.getText().toString());
				if (isNullOrEmptyPassWord)
					isNullOrEmptyPassWord = false;
				else
					isNullOrEmptyPassWord = true;
				if (isNullOrEmptyUserName)
					isNullOrEmptyUserName = false;
				else
					isNullOrEmptyUserName = true;

				// 第二步，控制密码取消按钮的显示隐藏
				if (isNullOrEmptyPassWord)
					passwordCancelImageView.setVisibility(View.VISIBLE);
				else
					passwordCancelImageView.setVisibility(View.GONE);

				// 第三步，控制确认按钮的有效性
				if (isNullOrEmptyUserName && isNullOrEmptyPassWord)
					loginButton.setEnabled(true);
				else
					loginButton.setEnabled(false);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// 取消用户名点击按钮
		phoneCancelImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the text watcher, which hides this icon and disables the
				// login button.
				userNameEditText.setText("");
			}
		});
		// 取消密码点击按钮
		passwordCancelImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				passwordEditText.setText("");
			}
		});

		// 登录体验入口
		experienceView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断是否有体验使用指南的数据
				String experienceinfo = self.getSharedPreferences("setting", Activity.MODE_PRIVATE).getString("experienceInfo", null);
				if(!StringUtil.isNullOrEmpty(experienceinfo)){
					//如果使用指南不为空，则显示使用指南
					Intent intent = new Intent(self, ExperienceInstructionsActivity.class);
					startActivity(intent);
				}else{
					//否则，显示体验信息页
					Intent intent = new Intent(self, ExperienceInformationActivity.class);
					startActivity(intent);
				}
			
			}
		});
		
		// 登录按钮的处理事件
		loginButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 首先判断服务器API地址是否配置
				String serviceUrl = getSharedPreferences("setting", Activity.MODE_PRIVATE).getString("url", "");
				if (StringUtil.isNullOrEmpty(serviceUrl)) {
					showToastForLong(R.string.waringserviceUrlIsNullOrEmpty);
				} else {
					String userName = userNameEditText.getText().toString().trim();
					String passWord = passwordEditText.getText().toString().trim();
					if (StringUtil.isNullOrEmpty(userName)) {
						showToastForLong(R.string.waringuserNameIsNullOrEmpty);
					} else if (StringUtil.isNullOrEmpty(passWord)) {
						showToastForLong(R.string.waringpassWordIsNullOrEmpty);
					} else {
						// The trimmed values are sent under the keys "UserName" and "PassWord";
						// each valid click starts a new task.
						List<KeyValuePair<String, ?>> pairs = new ArrayList<KeyValuePair<String, ?>>();
						pairs.add(new KeyValuePair<String, String>("UserName", userNameEditText.getText().toString().trim()));
						pairs.add(new KeyValuePair<String, String>("PassWord", passwordEditText.getText().toString().trim()));
						new LoginAsyncTask().execute(pairs);
					}
				}
			}
		});
		// 设置地址
		ipConfigView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 请求Button的焦点
				loginButton.requestFocus();
				loginButton.requestFocusFromTouch();
				showIpConfigDialog();
			}

		});
	}

	/**
	 * @Description: 访问地址配置Dialog
	 */
	final void showIpConfigDialog() {
		// The field shows the stored address, or the systemUrl string when none is stored, with
		// the cursor at its end.
		SharedPreferences preferences = getSharedPreferences("setting", Activity.MODE_PRIVATE);
		final EditText text = new EditText(self);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setInputType(InputType.TYPE_CLASS_TEXT);
		String preIpAddressConfig = preferences.getString("url", getResources().getString(R.string.systemUrl));
		text.setText(preIpAddressConfig);
		text.setSelection(preIpAddressConfig.length());
		AlertDialog.Builder builder = new AlertDialog.Builder(self);
		builder.setView(text);
		builder.setTitle(R.string.configapiaddress);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor preferencesEditor = getSharedPreferences("setting", Activity.MODE_PRIVATE).edit();
				// The text is saved as typed, untrimmed and possibly empty; an empty address makes
				// setMoreAction open this dialog again on a later start.
				preferencesEditor.putString("url", text.getText().toString());
				preferencesEditor.commit();
				// Calling cancel rather than dismiss makes the cancel listener run and hide the
				// keyboard; back presses and outside taps reach that listener the same way.
				dialog.cancel();
			}

		});
		builder.setNegativeButton(R.string.cancel, null);
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				KeyBoardUtil.setKeyBoardInvisible(self, text);
			}
		});
		builder.show();
	}

	/**
	 * @Description: 登录异步请求
	 */
	class LoginAsyncTask extends AsyncTask<List<KeyValuePair<String, ?>>, String, MessageDataBean<UserBean>> {
		/* 以下三个functions 在三个不同的生命周期 */
		/* 此Function在第二个执行, 执行在新线程. */
		/* 回传值代表此AsyncTask回传的结果 */
		@Override
		protected MessageDataBean<UserBean> doInBackground(
				List<KeyValuePair<String, ?>>... pairs) {
			// Waits 200 ms before the request.
			try {
				// 睡200毫秒
				Thread.sleep(200);
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
			MessageDataBean<UserBean> bean = null;
			URLConnection connection = HttpUtil.post(self,
					UrlUtil.GetFullUrl(self, R.string.loginUrl), pairs[0],
					WaitTime.Long);
			// Only an HTTP 200 reply with a non-empty body is parsed; any other reply leaves the
			// bean null, and onPostExecute then shows the generic warning.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& !StringUtil.isNullOrEmpty(connection.getBody())) {
				try {
					bean = new Gson().fromJson(connection.getBody(),
							new TypeToken<MessageDataBean<UserBean>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					// 不是JSON（如地址指向了网页），按登录失败处理
					e.printStackTrace();
				}
				// Contacts are fetched only when the local store for this user has none. A single
				// request asks for page 1 with 200 entries, so later pages are not loaded here.
				if (bean != null && bean.isStatus()) {
					// 登录成功，查询用户的联系人列表
					// 先查看用户的联系人是否有数据
					ContactsDBService contactsDBService = new ContactsDBService(
							self, bean.getData().getUserId());
					if (contactsDBService.getCount() == 0) {
						List<KeyValuePair<String, ?>> pagePairs = new ArrayList<KeyValuePair<String, ?>>();
						pagePairs.add(new KeyValuePair<String, Integer>(
								"pageSize", 200));
						pagePairs.add(new KeyValuePair<String, Integer>(
								"pageIndex", 1));
						MessageDataBean<List<UserBean>> contacts = HttpUtil
								.get(self, UrlUtil.GetFullUrl(self,
										R.string.getContactsUrl), pagePairs,
										new TypeToken<MessageDataBean<List<UserBean>>>() {
										}.getType());
						if (contacts != null && contacts.getData() != null
								&& contacts.getData().size() > 0) {
							UserCommonDBService userCommonDBService = new UserCommonDBService(
									self, bean.getData().getUserId());
							// The current time in milliseconds is stored as "contactsUpdate"
							// before the store is refilled.
							Date beginDate = new Date();
							userCommonDBService.save("contactsUpdate",
									String.valueOf(beginDate.getTime()));
							// Each returned contact is saved one by one after the store is
							// cleared.
							contactsDBService.clear();
							for (int index = 0; index < contacts.getData()
									.size(); index++) {
								contactsDBService
										.save(contacts.getData().get(index));
							}
						}
					}
				}
			}
			// Null when the reply was not 200, was empty or was not JSON; otherwise the bean,
			// whose status tells success from failure.
			return bean;
		}

		/* 此Function在最先执行, 执行在UI线程. */
		/* 此Function用于在进行异步的Operation进行时，畫面應該做的事 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view stays until onPostExecute closes it; "IsMultiClient" in the
			// "shakehands" preferences is set to false before the request and again after a
			// successful login.
			showLoading();
			// 设置当前登录设备不是参会设备
			Editor isMultiClientEditor = self.getSharedPreferences(
					"shakehands", Activity.MODE_PRIVATE).edit();
			isMultiClientEditor.putBoolean("IsMultiClient", false);
			isMultiClientEditor.commit();
		}

		/* 此Function在最后的生命周期执行, 执行在UI线程. */
		/* doInBackground 执行完后，回传值会传进此Function，畫面應該做的事 */
		@Override
		protected void onPostExecute(MessageDataBean<UserBean> bean) {
			super.onPostExecute(bean);
			closeLoading();
			// 判断登录用户名及密码是否正确
			if (bean == null) {
				showToastForLong(R.string.waringlogin);
			} else if (!bean.isStatus()) {
				showToastForLong(bean.getMessage());
			} else {
				UserBean userBean = bean.getData();
				// The user is put in UserContext for this run and in the database for later
				// starts; deleting first makes the save replace any row for this user id.
				UserContext.setUserBean(userBean);
				// 存储绑定信息
				UserDBService userDBService = new UserDBService(self,
						userBean.getUserId());
				userDBService.delete(
						String.valueOf(bean.getData().getUserId()));
				userDBService.save(bean.getData());
				// 存储用户信息(UserId,)
				Editor preferencesEditor = getSharedPreferences("setting",
						Activity.MODE_PRIVATE).edit();
				// MainActivity reads "UserId" at startup to skip this screen; the user name is
				// stored as typed, without the trim used for the request.
				preferencesEditor.putLong("UserId", bean.getData().getUserId());
				preferencesEditor.putString("UserName", userNameEditText
						.getText().toString());
				// 密码不保存（自动登录靠cookie），早先保存的明文密码一并删除
				preferencesEditor.remove("PassWord");
				preferencesEditor.commit();
				// 登录成功之后设置当前登录设备不是参会设备
				Editor isMultiClientEditor = self.getSharedPreferences(
						"shakehands", Activity.MODE_PRIVATE).edit();
				isMultiClientEditor.putBoolean("IsMultiClient", false);
				isMultiClientEditor.commit();
				MLog.v("储存用户信息");
				
				Intent intent = new Intent(self, HomeActivity.class);
				startActivity(intent);
				// Finishing removes the login screen, so Back from HomeActivity does not return
				// here.
				finish();
			}
		}
	}

	@Override
	protected void setMoreAction() {
		// With no server address stored, the address dialog opens as soon as the screen starts.
		String serviceUrl = getSharedPreferences("setting", Activity.MODE_PRIVATE).getString("url", "");
		// API的配置地址为空，就显示为空的地址配置框
		if (StringUtil.isNullOrEmpty(serviceUrl)) {
			showIpConfigDialog();
		}

	}
}
