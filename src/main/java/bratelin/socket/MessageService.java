/*
 * Android service that keeps a socket connection to the message server for the signed-in user.
 * onStartCommand begins a connect on a background thread only when there is neither a client nor a
 * connect in progress. connect fetches the server address over HTTP, opens the socket with
 * heartbeat and reconnection settings, and hands received data to MessageSocketListener. The
 * static self marks the live instance: connect keeps the new client only while self still points
 * to this service. On any failure the service stops itself instead of retrying here.
 */
package bratelin.socket;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.callalor.socket.SocketClient;
import com.callalor.socket.SocketFactory;
import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;
import bratelin.core.ui.TeamChatActivity;
import bratelin.core.util.MLog;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

/**
 * 消息服务：从服务器获取消息服务器地址后建立socket长连接，收到的数据交给MessageSocketListener处理。
 * 由主界面、开机广播及定时器（StartServiceReceiver）启动，注销时停止。
 */
public class MessageService extends Service {

	/**
	 * 正在运行的服务，未运行时为null
	 */
	public static MessageService self;

	/**
	 * 心跳间隔（秒）；测试时缩短
	 */
	static long HEART_BEAT_TIME = 30;

	/**
	 * 断线重连间隔（秒）；测试时缩短
	 */
	static long RECONNECTION_TIME = 10;

	private SocketClient socketClient;

	/**
	 * The user id the socket was opened with, passed again when closing it.
	 */
	private long itemId;

	/**
	 * Set before the connect thread starts and cleared in connect's finally, so start commands
	 * that arrive during a connect do nothing.
	 */
	private boolean isConnecting;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		self = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (socketClient == null && !isConnecting) {
			final UserBean user = UserContext.getUserBean(this);
			// A user id of 0 counts as no user, matching the default in UserContext.
			if (user == null || user.getUserId() == 0) {
				// 没有登录用户时不连接
				stopSelf();
			} else {
				isConnecting = true;
				new Thread() {
					@Override
					public void run() {
						connect(user);
					}
				}.start();
			}
		}
		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, which this method never reads.
		return START_STICKY;
	}

	/**
	 * 获取消息服务器地址并打开连接；获取失败时停止服务，由定时器稍后重新启动
	 */
	private void connect(UserBean user) {
		try {
			// The anonymous TypeToken keeps the generic type, so the reply is parsed as
			// MessageDataBean of SocketAddressBean.
			MessageDataBean<SocketAddressBean> bean = HttpUtil.get(this,
					UrlUtil.GetFullUrl(this, R.string.url_get_server_address), null,
					new TypeToken<MessageDataBean<SocketAddressBean>>() {
					}.getType());
			if (bean == null || !bean.isStatus() || bean.getData() == null) {
				MLog.v("获取消息服务器地址失败");
				stopSelf();
				return;
			}
			SocketAddressBean address = bean.getData();
			SharedPreferences shakehands = getSharedPreferences("shakehands", MODE_PRIVATE);
			// Defaults to true when the shakehands preference was never written.
			boolean isMultiClient = shakehands.getBoolean("IsMultiClient", true);
			itemId = user.getUserId();
			// The port arrives as a string; a non-numeric one throws NumberFormatException, which
			// the catch below turns into stopSelf.
			SocketClient client = SocketFactory.getInstance().openSocketConnect(address.getAddress(),
					Integer.parseInt(address.getPort()), HEART_BEAT_TIME, true, RECONNECTION_TIME,
					user.getToken(), itemId, isMultiClient);
			client.setSocketReceiveListener(new MessageSocketListener(this));
			// Holds the same lock as stopSocket while checking self, so the new client is stored
			// only for a live service and is closed here otherwise.
			synchronized (this) {
				if (self == this) {
					socketClient = client;
				} else {
					// 连接期间服务已停止
					client.close(itemId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		} finally {
			// Runs on every path, including the early return and failures, so a later start
			// command can try to connect again.
			isConnecting = false;
		}
	}

	/**
	 * 关闭socket连接（发送客户端退出信息，不再重连）
	 */
	public void stopSocket() {
		final SocketClient client;
		synchronized (this) {
			// Taking the client and clearing the field under the lock means a second call finds
			// null and closes nothing twice.
			client = socketClient;
			socketClient = null;
		}
		if (client != null) {
			// The id is copied before the thread starts, and closing happens off the calling
			// thread, which may be the main thread when called from onDestroy.
			final long id = itemId;
			new Thread() {
				@Override
				public void run() {
					client.close(id);
				}
			}.start();
		}
	}

	/**
	 * 没有打开的聊天界面时点击了新消息通知：打开该会话的聊天界面
	 */
	public void startIntent(Intent intent) {
		Intent teamChatActivity = new Intent(this, TeamChatActivity.class);
		// Missing extras become 0, null, or true for isNeedCloseNotification.
		teamChatActivity.putExtra("sessionId", intent.getLongExtra("sessionId", 0));
		teamChatActivity.putExtra("sessionName", intent.getStringExtra("sessionName"));
		teamChatActivity.putExtra("ownerId", intent.getLongExtra("ownerId", 0));
		teamChatActivity.putExtra("ownerType", intent.getStringExtra("ownerType"));
		teamChatActivity.putExtra("isNeedCloseNotification", intent.getBooleanExtra("isNeedCloseNotification", true));
		// A Service is not an activity, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		teamChatActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(teamChatActivity);
	}

	@Override
	public void onDestroy() {
		stopSocket();
		// Cleared after stopSocket, so a connect that finishes later sees self changed and closes
		// its own client.
		self = null;
		super.onDestroy();
	}
}
