/*
 * Routes notification taps. A navigation action opens HomeActivity with the given url. A
 * new-message action either goes to MessageService or opens TeamChatActivity for the session. Both
 * activity starts use CLEAR_TOP and NEW_TASK, and NEW_TASK is needed because a receiver context is
 * not an activity.
 */
package bratelin.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bratelin.core.ui.HomeActivity;
import bratelin.core.ui.TeamChatActivity;
import bratelin.socket.MessageService;

public class NotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("NotificationReceiver=>" + intent.getAction());
		System.out.println("NotificationReceiver=>" + intent.getStringExtra("sessionName"));
		// 通知跳转
		if (intent.getAction().equals("action_navigation_message")) {
			String url = intent.getStringExtra("url");
			// A missing extra defaults to false and is passed on unchanged.
			boolean isNeedCloseNotification = intent.getBooleanExtra("isNeedCloseNotification", false);
			Intent homeActivity = new Intent(context, HomeActivity.class);
			homeActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			homeActivity.putExtra("url", url);
			homeActivity.putExtra("isNeedCloseNotification", isNeedCloseNotification);
			context.startActivity(homeActivity);
		}
		// 新消息通知
		else if (intent.getAction().equals("action_natification_new_message")) {
			// A session id of 0 means no chat screen is open. In that case the running service
			// handles the intent; without the service the chat screen is opened here.
			if (TeamChatActivity.getSessionId() == 0 && MessageService.self != null) {
				// 没有打开的聊天会话时交给服务处理
				MessageService.self.startIntent(intent);
			} else {
				// Reached whenever a chat session is open, or when none is open but
				// MessageService.self is null; missing ids default to 0.
				Intent teamChatActivity = new Intent(context, TeamChatActivity.class);
				teamChatActivity.putExtra("sessionId", intent.getLongExtra("sessionId", 0));
				teamChatActivity.putExtra("sessionName", intent.getStringExtra("sessionName"));
				teamChatActivity.putExtra("ownerId", intent.getLongExtra("ownerId", 0));
				teamChatActivity.putExtra("ownerType", intent.getStringExtra("ownerType"));
				teamChatActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				// Always true here, unlike the navigation branch, which passes on the caller's
				// value.
				teamChatActivity.putExtra("isNeedCloseNotification", true);
				context.startActivity(teamChatActivity);
				// Re-broadcasts the same intent, with its extras intact, under a new action after
				// the chat screen is launched.
				intent.setAction("action_natification_new_message_activity");
				context.sendBroadcast(intent);
			}
		}
	}
}
