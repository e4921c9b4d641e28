/*
 * Settings screen that shows three on/off switches (receive messages, vibration, sound) and a set
 * of action rows. initData reads the switches from the "setting" preferences into the boolean
 * fields and matching images, and each switch row's click flips the field, the image and the
 * stored value together. The other rows add a home-screen shortcut, open the about page, run an
 * update check, clear chats (server first, then local tables) or log out. initElement must run
 * before initData and setListeners, since both use the views it looks up.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.net.HttpURLConnection;

import bratelin.core.bean.MessageDataBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.MessageSendDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.db.DataBaseOpenHelper;
import bratelin.core.util.ShortcutUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.CookieUtil;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.HttpUtil.WaitTime;
import bratelin.core.util.http.URLConnection;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.MessageService;

/**
 * 设置界面
 */
public class SettingActivity extends BaseActivity{
	private ImageButton titleLeftImageButton;
	private TextView titleCenterTextView;
	private Button outButton;
	private View updateView;//检查及更新
	private View clearView;//清空消息
	private RelativeLayout rl_setting_receivermessage;//接收消息
	private RelativeLayout rl_setting_abouthuoban;//关于活伴
	private RelativeLayout rl_setting_shake;//震动
	private RelativeLayout rl_setting_voice;//声音
	ImageView iv_setting_receivermessage;//接收消息
	ImageView iv_setting_shake;//震动
	ImageView iv_setting_voice;//声音
	private RelativeLayout shortCutLayout;//添加快捷方式
	/**
	 * These defaults match the getBoolean defaults in initData, which replaces them with the
	 * stored values before any click can read them.
	 */
	boolean isReceiverMessage=true;//接收消息
	boolean isVoice=true;//声音
	boolean isShake=true;//震动
	@Override
	protected void initData() {
		titleLeftImageButton.setVisibility(View.VISIBLE);
		titleLeftImageButton.setImageResource(R.drawable.bratelin_ic_title_back);
		titleCenterTextView.setText(R.string.setting_title);
		// The key names here must match the ones the toggle listeners write. A key that was never
		// written reads as true, so a fresh install shows all three switches open.
		SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
		isReceiverMessage=sp.getBoolean("isReceiverMessage", true);
		isVoice=sp.getBoolean("isVoice", true);
		isShake=sp.getBoolean("isShake", true);
		if(isReceiverMessage){
			iv_setting_receivermessage.setImageResource(R.drawable.bratelin_ic_setting_switch_open);
		}else{
			iv_setting_receivermessage.setImageResource(R.drawable.bratelin_ic_setting_switch_close);
		}
		if(isShake){
			iv_setting_shake.setImageResource(R.drawable.bratelin_ic_setting_switch_open);
		}else{
			iv_setting_shake.setImageResource(R.drawable.bratelin_ic_setting_switch_close);
		}
		if(isVoice){
			iv_setting_voice.setImageResource(R.drawable.bratelin_ic_setting_switch_open);
		}else{
			iv_setting_voice.setImageResource(R.drawable.bratelin_ic_setting_switch_close);
		}
	}

	@Override
	protected void initElement() {
		// Every view field is assigned here. initData and setListeners dereference them, so
		// calling either before this method would fail on null.
		titleLeftImageButton = (ImageButton) findViewById(R.id.btn_forum_title_left);
		titleCenterTextView = (TextView) findViewById(R.id.tv_forum_title_center);
		outButton=(Button) findViewById(R.id.bt_setting_out);
		updateView=findViewById(R.id.rl_setting_update);
		clearView=findViewById(R.id.rl_setting_clear);
		rl_setting_receivermessage=(RelativeLayout) findViewById(R.id.rl_setting_receivermessage);
		rl_setting_abouthuoban=(RelativeLayout) findViewById(R.id.rl_setting_abouthuoban);
		rl_setting_shake=(RelativeLayout) findViewById(R.id.rl_setting_shake);
		rl_setting_voice=(RelativeLayout) findViewById(R.id.rl_setting_voice);
		iv_setting_receivermessage=(ImageView) findViewById(R.id.iv_setting_receivermessage);
		iv_setting_shake=(ImageView) findViewById(R.id.iv_setting_shake);
		iv_setting_voice=(ImageView) findViewById(R.id.iv_setting_voice);
		shortCutLayout = (RelativeLayout) findViewById(R.id.rl_setting_huobanshortcut);
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.bratelin_setting_activity);
	}

	@Override
	protected void setListeners() {

		shortCutLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShortcutUtil.getInstance().addShortcut(self);
			}
		});
		
		titleLeftImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		clearView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the positive button starts the clear task. The negative button has a null
				// listener, so it just closes the dialog and leaves everything untouched.
				new AlertDialog.Builder(self)
						.setMessage(R.string.bratelin_setting_clear_msg)
						.setPositiveButton(R.string.bratelin_ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,int which) {
										// 清空本地所有聊天会话记录
										new AsyncTask_ClearChat().execute();
									}
								}).setNegativeButton(R.string.bratelin_cancel, null) .show();

			}
			});
		updateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog cannot be cancelled by the user. It stays up until the update
				// listener below calls dialog.cancel(), which happens on every status, including
				// ones the switch does not handle.
				final ProgressDialog dialog = new ProgressDialog(self);
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setMessage("正在检测更新");
				dialog.show();
				
				// Auto popup is turned off so the listener decides what to show. The listener is
				// registered before forceUpdate starts the check, so the result is delivered to
				// it.
				UmengUpdateAgent.setUpdateAutoPopup(false);
				UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
					@Override
					public void onUpdateReturned(int updateStatus,
							UpdateResponse updateInfo) {
						dialog.cancel();
						// Each of the four handled statuses shows a dialog or a toast. Any other
						// status value only closes the progress dialog.
						switch (updateStatus) {
						case 0: // has update
							UmengUpdateAgent.showUpdateDialog(self, updateInfo);
							break;
						case 1: // has no update
							Toast.makeText(self,"您的客户端已经是最新的版本了", Toast.LENGTH_SHORT).show();
							break;
						case 2: // none wifi
							Toast.makeText(self,"没有wifi连接， 请在wifi下更新", Toast.LENGTH_SHORT).show();
							break;
						case 3: // time out
							Toast.makeText(self,"获取更新超时", Toast.LENGTH_SHORT).show();
							break;
						}
					}
				});
				UmengUpdateAgent.forceUpdate(self);  
			}
		});

		outButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Logout runs in this order: stop alarms, clear cookies, broadcast "CloseAll",
				// save the user id, open LoginActivity, stop MessageService, clear the user's
				// database, and finally drop the user. Every step that reads the current user
				// comes before setUserBean(null), so that call must stay last.
				self.sendBroadcast(new Intent("action_stop_alarm"));
				CookieUtil.clear(self);
				//销毁所有的activity
				
				self.sendBroadcast(new Intent("CloseAll"));
				
				//保存备份现在用户的记录
				Intent intent=new Intent(self, LoginActivity.class);
				SharedPreferences sp=getSharedPreferences("backUserInfo",MODE_PRIVATE);
				Editor ed=sp.edit();
				// The outgoing user's id is kept in the "backUserInfo" preferences. It is read
				// while the user bean is still set.
				ed.putLong("backuserId", UserContext.getUserBean(self).getUserId());
				ed.commit();
				startActivity(intent);
				self.stopService(new Intent(self,MessageService.class));
				//跳转之后清除当前应用的用户
				DataBaseOpenHelper.getInstance(self,UserContext.getUserBean(self).getUserId()).clear();
				//清空当前用户 （gloable中的用户清空）
				UserContext.setUserBean(null);
			}
		});
		//接收消息
		rl_setting_receivermessage.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each toggle follows the same pattern: swap the image, commit the new value
				// synchronously, then flip the field. The field is what the next click tests, so
				// it must end up matching the stored value.
				if(isReceiverMessage){
					iv_setting_receivermessage.setImageResource(R.drawable.bratelin_ic_setting_switch_close);
					SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
					Editor ed=sp.edit();
					ed.putBoolean("isReceiverMessage", false);
					ed.commit();
					//停止
					isReceiverMessage=false;
				}else{
					iv_setting_receivermessage.setImageResource(R.drawable.bratelin_ic_setting_switch_open);
					SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
					Editor ed=sp.edit();
					ed.putBoolean("isReceiverMessage", true);
					ed.commit();
					isReceiverMessage=true;
				}
			}
		});
		//震动
		rl_setting_shake.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Same toggle pattern as the receive-message switch, stored under
						// "isShake".
						if(isShake){
							iv_setting_shake.setImageResource(R.drawable.bratelin_ic_setting_switch_close);
							SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
							Editor ed=sp.edit();
							ed.putBoolean("isShake", false);
							ed.commit();
							//停止
							isShake=false;
						}else{
							iv_setting_shake.setImageResource(R.drawable.bratelin_ic_setting_switch_open);
							SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
							Editor ed=sp.edit();
							ed.putBoolean("isShake", true);
							ed.commit();
							isShake=true;
						}
					}
				});
		//声音
				rl_setting_voice.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Same toggle pattern again, stored under "isVoice".
								if(isVoice){
									iv_setting_voice.setImageResource(R.drawable.bratelin_ic_setting_switch_close);
									SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
									Editor ed=sp.edit();
									ed.putBoolean("isVoice", false);
									ed.commit();
									//停止
									isVoice=false;
								}else{
									iv_setting_voice.setImageResource(R.drawable.bratelin_ic_setting_switch_open);
									SharedPreferences sp=getSharedPreferences("setting", MODE_PRIVATE);
									Editor ed=sp.edit();
									ed.putBoolean("isVoice", true);
									ed.commit();
									isVoice=true;
								}
							}
						});
				
			//关于活伴
				rl_setting_abouthuoban.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// Opens the about page on top of this screen. The settings
								// activity stays on the back stack.
								Intent intent=new Intent(self, AboutActivity.class);
								startActivity(intent);
							}
				});
	}

	@Override
	protected void setMoreAction() {

	}
	
	/**
	 * 清空对话
	 * 
	 */
	class AsyncTask_ClearChat extends AsyncTask<String, String, MessageDataBean<?>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading indicator shown here is closed in onPostExecute on every path, whether
			// the result is null, a failure or a success.
			showLoading();
		}
		@Override
		protected MessageDataBean<?> doInBackground(String... params) {
			// The clear request is a POST with a null third argument and the long wait time. The
			// returned connection is used directly without a null check.
			String url = UrlUtil.GetFullUrl(self, R.string.url_clear_all_chat);
			URLConnection connection=HttpUtil.post(self, url, null,WaitTime.Long);
			// Stays null when the response fails the check below or is not JSON, which
			// onPostExecute reports as a data error.
			MessageDataBean<?> bean = null;
			// The body is parsed only for HTTP 200 with a non-empty body. A JsonSyntaxException is
			// printed and swallowed, so a malformed body leaves bean null.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& !StringUtil.isNullOrEmpty(connection.getBody())) {
				Gson gson = new Gson();
				try {
					bean = gson.fromJson(connection.getBody(),
							new TypeToken<MessageDataBean<?>>() {
							}.getType());
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				}
			}
			return bean;
		}
		@Override
		protected void onPostExecute(MessageDataBean<?> result) {
			super.onPostExecute(result);
			closeLoading();
			// There are three outcomes: null shows a generic data-error toast, a false status
			// shows the server's message, and success shows the message and then clears local
			// data.
			if (result == null) {
				showToastForLong(R.string.bratelin_data_error);
			} else if (!result.isStatus()) {
				showToastForLong(result.getMessage());
			} else {
				showToastForLong(result.getMessage());
				// The local message, session and pending-send tables are cleared only after the
				// server reports success. Each service is built with the current user's id, so
				// only that user's data is cleared.
				MessageDBService service = new MessageDBService(
						self, UserContext.getUserBean(self).getUserId());
				service.clear();
				SessionDBService sessionDBService = new SessionDBService(
						self, UserContext.getUserBean(self).getUserId());
				sessionDBService.clear();
				MessageSendDBService messageSendDBService = new MessageSendDBService(
						self, UserContext.getUserBean(self).getUserId());
				messageSendDBService.clear();
				// 发送广播
				sendBroadcast(new Intent("action_clear_all_chat"));
			}
		}
	}
	
}
