/*
 * Builds status-bar notifications for three kinds of event: a chat session's latest message, a
 * navigation message, and the progress or result of a download. showNotification passes a session
 * to createNotification, while the two showWebViewNotification overloads build their own
 * notifications. Each method first reads the private "setting" preferences and does nothing when
 * receiving is off; chat and navigation alerts also take their sound and vibration choices from
 * those preferences. Chat entries use the id R.string.app_name, which clearNotification cancels.
 * Navigation entries use 999 and download entries use the caller's count, so a later call with the
 * same id replaces the earlier entry.
 */
package bratelin.socket;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import bratelin.core.R;
import bratelin.core.bean.SessionBean;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.socket.bean.NavigationMessageBean;

import java.io.File;

public class NotificationUtil {
	/**
	 * Context used for the preferences, the NotificationManager and every PendingIntent; only
	 * clearNotification checks it for null.
	 */
	private Context mContext;

	public NotificationUtil(Context mContext) {
		this.mContext = mContext;
	}

	/** 创建通知，info是通知显示的标题 */
	private void createNotification(String info, String messageContent,
			SessionBean sessionBean) {
		// 先从配置参数中判断是否接收消息， 如果接收消息再判断是否通知声音和是否震动
		SharedPreferences preferences = mContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		// Each setting defaults to true, so a missing key means receiving, sound and vibration are
		// all on.
		boolean isReceivableMessage = preferences.getBoolean(
				"isReceiverMessage", true);
		boolean isPlayVoice = preferences.getBoolean("isVoice", true);
		boolean isVibrate = preferences.getBoolean("isShake", true);
		if (isReceivableMessage) {
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Chat notifications share the id R.string.app_name and navigation ones 999, so each new one
			// replaces the previous one of its kind instead of stacking.
			Notification notification = new Notification(R.drawable.icon,
					info, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.icon;
			notification.tickerText = info;
			// Sound is assigned and vibration is OR-ed in, starting from 0. With both on, defaults
			// ends as DEFAULT_SOUND | DEFAULT_VIBRATE; with only vibration on, it is just
			// DEFAULT_VIBRATE.
			if (isPlayVoice)
				notification.defaults = Notification.DEFAULT_SOUND;
			if (isVibrate)
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			// Tapping sends this broadcast with the session's id, name, owner and owner type, plus
			// isNeedCloseNotification set to true.
			Intent intent = new Intent("action_natification_new_message");
			intent.putExtra("sessionId", sessionBean.getId());
			intent.putExtra("sessionName", sessionBean.getName());
			// Example: current user 5, session owner 5 and session user 9 give ownerId 9, while
			// owner 7 gives 7, the same value a non-User session always sends.
			if (sessionBean.getOwnerType() == TeamType.User) {
				// 个人会话：拥有者是当前用户时取会话的用户ID
				intent.putExtra(
						"ownerId",
						sessionBean.getOwnerId() == UserContext.getUserBean(
								mContext).getUserId() ? sessionBean
								.getUserId() : sessionBean.getOwnerId());
			} else {
				intent.putExtra("ownerId", sessionBean.getOwnerId());
			}
			// The owner type travels as its getValue() form, not as the enum itself.
			intent.putExtra("ownerType", sessionBean.getOwnerType().getValue());
			intent.putExtra("isNeedCloseNotification", true);
			// Request code and notify id match clearNotification's R.string.app_name; FLAG_UPDATE_CURRENT
			// replaces the extras of any pending intent already held.
			PendingIntent pendingintent = PendingIntent.getBroadcast(mContext,
					R.string.app_name, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, info, messageContent,
					pendingintent);
			mNotificationManager.notify(
					R.string.app_name, notification);
		}
	}

	/**
	 * Cancels only the chat entry under R.string.app_name; navigation (999) and download (count)
	 * entries stay.
	 */
	public void clearNotification() {
		if (mContext != null) {
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager
					.cancel(R.string.app_name);
		}
	}

	/**
	 * The session name becomes the title and ticker, and the last message body becomes the text.
	 */
	public void showNotification(SessionBean sessionBean) {
		String info = sessionBean.getName();
		createNotification(info, sessionBean.getLastMessageBody(), sessionBean);
	}
	
	/**
	 * 导航消息的通知栏提示
	 * @param bean
	 */
	public void showWebViewNotification(NavigationMessageBean bean) {
		// Uses the same preference gate and sound/vibrate handling as createNotification, but
		// tapping broadcasts action_navigation_message carrying the message url.
		SharedPreferences preferences = mContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		boolean isReceivableMessage = preferences.getBoolean(
				"isReceiverMessage", true);
		boolean isPlayVoice = preferences.getBoolean("isVoice", true);
		boolean isVibrate = preferences.getBoolean("isShake", true);
		if (isReceivableMessage) {
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String title="";
			// A null or empty title falls back to a fixed prompt, which is used for both the
			// ticker and the title.
			if(StringUtil.isNullOrEmpty(bean.getTitle())){
				title="您有一条新消息";
			}else{
				title=bean.getTitle();
			}
			String description=bean.getBody();
			Notification notification = new Notification(R.drawable.icon,
					title, System.currentTimeMillis());
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.icon;
			notification.tickerText = title;
			if (isPlayVoice)
				notification.defaults = Notification.DEFAULT_SOUND;
			if (isVibrate)
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			Intent intent = new Intent("action_navigation_message");
			intent.putExtra("url",bean.getUrl());
			intent.putExtra("isNeedCloseNotification", true);
			// The fixed 999 serves as both request code and notification id, so a second
			// navigation message replaces the first and its url overwrites the pending extras.
			PendingIntent pendingintent = PendingIntent.getBroadcast(mContext,
					999, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(mContext, title, description,
					pendingintent);
			mNotificationManager.notify(
					999, notification);
		}
	}
	
	/**
	 * 下载建立通知栏显示（下载中、下载完成、下载失败）
	 * 下载中 ->  不可清除   ->  更新通知栏
	 * 下载完成 -> 点击打开文件
	 * 下载失败 -> 点击自动取消
	 */
	public void showWebViewNotification(boolean downloading, int count, NavigationMessageBean bean,String path) {
		// Only the receive setting is read here; defaults is never set, so download entries make
		// no sound or vibration.
		SharedPreferences preferences = mContext.getSharedPreferences("setting",
				Context.MODE_PRIVATE);
		boolean isReceivableMessage = preferences.getBoolean(
				"isReceiverMessage", true);
		if (isReceivableMessage) {
			NotificationManager mNotificationManager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			String title="";
			if(StringUtil.isNullOrEmpty(bean.getTitle())){
				title="您有一条新消息";
			}else{
				title=bean.getTitle();
			}
			String description=bean.getBody();
			Notification notification = new Notification(R.drawable.icon,
					title, System.currentTimeMillis());
			if(downloading){	// 更新说明还在下载中
				// Assigned, not OR-ed, so a downloading entry cannot be cleared until a later call
				// with downloading false replaces it under the same count.
				notification.flags = Notification.FLAG_NO_CLEAR;	// 下载中的通知不能被清除
			}else{
				notification.flags = Notification.FLAG_AUTO_CANCEL;	// 下载结束，点击后自动取消
			}
			notification.icon = R.drawable.icon;
			notification.tickerText = title;
			if(downloading){
				// While downloading, the tap intent is a broadcast with no extras, using count as
				// request code and id, so each progress call updates one entry.
				Intent intent = new Intent("action_downloading_message");
				PendingIntent pendingintent = PendingIntent.getBroadcast(mContext,
						count, intent,PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(mContext, title, description,pendingintent);
				mNotificationManager.notify(count, notification);
			}else{	// 显示下载结果，按文件路径是否为空区分成功或失败
				// Callers mark failure with an empty path; a null path would throw
				// NullPointerException here.
				if(path.equals("")){	// 展示失败
					Intent intent = new Intent("action_downloading_message");
					PendingIntent pendingintent = PendingIntent.getBroadcast(mContext,
							count, intent,PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(mContext, title, description,pendingintent);
					mNotificationManager.notify(count, notification);
				}else{	// 展示成功
					// On success the tap opens the file in a viewer for the MIME type SDDataUtil
					// derives from it. FLAG_ACTIVITY_NEW_TASK is needed because the activity
					// starts from outside any activity task.
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					String mimeType = SDDataUtil.getMIMEType(new File(path));
					intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
					// getActivity is used, not getBroadcast, so the tap launches the viewer
					// directly; count keeps the result in the same slot as its progress entry.
					PendingIntent pendingintent = PendingIntent.getActivity(mContext,
							count, intent,PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(mContext, title, description,
						pendingintent);
					mNotificationManager.notify(
						count, notification);
				}
			}
		}
	}
}
