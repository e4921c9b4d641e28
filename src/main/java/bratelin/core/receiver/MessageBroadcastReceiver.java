/*
 * Routes each broadcast to the screen that registered this receiver. Screen off, screen on and
 * unlock only update the static activityState, which every instance shares, and "CloseAll"
 * finishes any screen. The home screen gets every other action through onHomeReceive, so a forced
 * logout or an expired login sends it to the login screen, while other screens simply finish on
 * those actions. Chat, details and team-list screens then react to their own actions, and JSON in
 * the "Message" extra is read through parse.
 */
package bratelin.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.ChatBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.bean.TeamChangeBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.ui.BaseActivity;
import bratelin.core.ui.ChatDetailsActivity;
import bratelin.core.ui.HomeActivity;
import bratelin.core.ui.MyTeamActivity;
import bratelin.core.ui.TeamChatActivity;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.socket.bean.MessageBean;

/**
 * 每个界面各自注册的广播接收者（见BaseActivity#registerExitReceiver），把消息服务及各界面发出的广播
 * 分发给它所属的界面：主界面刷新会话列表、未读数、底部菜单和错误提示，聊天界面刷新记录，其余界面按需关闭。
 */
public class MessageBroadcastReceiver extends BroadcastReceiver {

	/**
	 * 屏幕状态：-1 屏幕关闭，1 屏幕点亮但仍锁屏，0 用户已解锁。只有为0时聊天界面内的新消息才以震动提示。
	 */
	public static int activityState = 0;

	/**
	 * 注册本接收者的界面
	 */
	BaseActivity context;

	public MessageBroadcastReceiver(BaseActivity context) {
		this.context = context;
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();
		if (action == null) {
			return;
		}
		// 锁屏状态
		if (action.equals(Intent.ACTION_SCREEN_OFF)) {
			// activityState is static, so whichever screen's receiver gets a screen broadcast sets
			// the value every screen sees; these actions stop here and never reach the per-screen
			// handling.
			activityState = -1;
			return;
		} else if (action.equals(Intent.ACTION_SCREEN_ON)) {
			activityState = 1;
			return;
		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			activityState = 0;
			return;
		}
		// 关闭所有界面
		if (action.equals("CloseAll")) {
			// This is checked before the home-screen dispatch, so it closes the home screen too.
			context.finish();
			return;
		}
		// Home is handled before the logout check below, so on action_take_out or
		// action_cookie_time_out it runs toLogin instead of only finishing.
		if (context instanceof HomeActivity) {
			onHomeReceive((HomeActivity) context, intent, action);
			return;
		}
		// 被迫下线、登录过期或重新登录时，主界面以外的界面都关闭
		if (action.equals("action_take_out") || action.equals("action_cookie_time_out")
				|| action.equals("action_login")) {
			context.finish();
			return;
		}
		if (context instanceof TeamChatActivity) {
			onTeamChatReceive((TeamChatActivity) context, intent, action);
		} else if (context instanceof ChatDetailsActivity) {
			// Quitting the discussion closes its details; a rename or a member change reloads
			// them.
			if (action.equals("action_quite_discussion")) {
				context.finish();
			} else if (action.equals("action_change_name") || action.equals("action_members_change")) {
				((ChatDetailsActivity) context).updateDetails();
			}
		} else if (context instanceof MyTeamActivity) {
			// Any change to discussions or their members reloads the team list from the local
			// database.
			if (action.equals("action_create_discussion") || action.equals("action_quite_discussion")
					|| action.equals("action_change_name") || action.equals("action_members_change")) {
				((MyTeamActivity) context).updateTeamListByDB();
			}
		}
	}

	/**
	 * 主界面：会话列表、底部未读数、底部菜单、服务器状态提示及下线处理
	 */
	private void onHomeReceive(HomeActivity home, Intent intent, String action) {
		// These actions need no server call: the session list and the bottom unread count are
		// refreshed from local data.
		if (action.equals("action_new_message") || action.equals("action_create_chat")
				|| action.equals("action_quite_discussion") || action.equals("action_notification")
				|| action.equals("action_change_unread_number")) {
			home.updateChatFragmentByCache();
		} else if (action.equals("action_update_session")) {
			// A missing sessionId extra reads as 0, and then only the local refresh is done.
			long sessionId = intent.getLongExtra("sessionId", 0);
			if (sessionId != 0) {
				new SessionUpdateTask(this, sessionId, home).execute();
			} else {
				home.updateChatFragmentByCache();
			}
		} else if (action.equals("action_create_discussion")) {
			// 新讨论组的会话只在服务器上，重新获取会话列表
			home.updateSessionList();
		} else if (action.equals("action_change_name")) {
			long sessionId = intent.getLongExtra("sessionId", 0);
			if (sessionId == 0) {
				// 消息服务推送的改名：Message为群组信息
				TeamDetailBean team = parse(intent.getStringExtra("Message"), new TeamDetailTypeToken());
				if (team != null) {
					// This finds the local session whose owner is this team, matching both id and
					// type; if there is none, sessionId stays 0 and nothing is updated.
					SessionBean session = new SessionDBService(home, UserContext.getUserBean(context).getUserId())
							.queryByUserId(team.getId(), team.getType());
					if (session != null) {
						sessionId = session.getId();
					}
				}
			}
			if (sessionId != 0) {
				new SessionUpdateTask(this, sessionId, home).execute();
			}
		} else if (action.equals("action_members_change")) {
			TeamChangeBean change = parse(intent.getStringExtra("Message"), new TeamChangeBeanTypeToken());
			// The broadcast is dropped when the change cannot be parsed or its session id is 0.
			if (change != null && change.getSessionId() != 0) {
				new SessionUpdateTask(this, change.getSessionId(), home).execute();
			}
		} else if (action.equals("action_change_bottom")) {
			// A missing isShow extra shows the bottom bar.
			home.setBottomVisible(intent.getBooleanExtra("isShow", true));
		} else if (action.equals("action_clear_all_chat")) {
			home.clearAllRecord();
		} else if (action.equals("action_message_server_status")) {
			// A missing isError extra is treated as no error.
			home.showErrorTap(intent.getBooleanExtra("isError", false));
		} else if (action.equals("action_take_out")) {
			home.toLogin("您的账号已在其他设备登录，请重新登录");
		} else if (action.equals("action_cookie_time_out")) {
			home.toLogin("登录已过期，请重新登录");
		}
	}

	/**
	 * 聊天界面：清空、刷新记录，追加当前会话的新消息，更新会话名称
	 */
	private void onTeamChatReceive(TeamChatActivity chat, Intent intent, String action) {
		if (action.equals("action_clear_chat") || action.equals("action_clear_all_chat")) {
			chat.clearRecord();
		} else if (action.equals("action_update_chat")) {
			chat.updateChatInfo();
		} else if (action.equals("action_natification_new_message_activity")) {
			chat.updateChatActivity(intent);
		} else if (action.equals("action_quite_discussion")) {
			chat.finish();
		} else if (action.equals("action_new_message")) {
			MessageBean message = parse(intent.getStringExtra("Message"), new MessageBeanTypeToken());
			// Messages for other conversations are ignored; null means the extra was empty or not
			// valid JSON.
			if (message != null && isOpenChat(message)) {
				// 消息服务已保存该消息（含附件状态），优先取本地记录
				ChatBean chatBean = new MessageDBService(chat, UserContext.getUserBean(context).getUserId())
						.getChatByMessageId(message.getId());
				chat.addMessageItem(chatBean != null ? chatBean : message.toChatBean());
				// 设置会话并通知服务器该会话消息已读
				chat.setSessionId(message.getSessionId());
			}
		} else if (action.equals("action_change_name")) {
			long sessionId = intent.getLongExtra("sessionId", 0);
			if (sessionId != 0) {
				// A sessionId extra names the renamed session directly, and it applies only when
				// that session is the open one.
				if (sessionId == TeamChatActivity.getSessionId()) {
					chat.updateName(intent.getStringExtra("sessionName"));
				}
			} else {
				TeamDetailBean team = parse(intent.getStringExtra("Message"), new TeamDetailTypeToken());
				// Without a sessionId, the team from the message service must match the open
				// chat's owner id and type.
				if (team != null && team.getId() == TeamChatActivity.getOwnerId()
						&& team.getType() == TeamChatActivity.getOwnerType()) {
					chat.updateName(team.getName());
				}
			}
		}
	}

	/**
	 * 新消息是否属于当前打开的聊天；会话尚未建立（会话ID为0）时按拥有者判断，个人会话的拥有者即发送者
	 */
	private boolean isOpenChat(MessageBean message) {
		if (TeamChatActivity.getSessionId() != 0) {
			return message.getSessionId() == TeamChatActivity.getSessionId();
		}
		if (message.getOwnerType() != TeamChatActivity.getOwnerType()) {
			return false;
		}
		// For example, a one-to-one chat opened with user 42 before its session exists has owner
		// type User and owner id 42. An incoming User message with sender 42 matches through the
		// second test even if its owner id differs, while a message of another owner type has
		// already failed above.
		return message.getOwnerId() == TeamChatActivity.getOwnerId()
				|| (message.getOwnerType() == TeamType.User && message.getSenderId() == TeamChatActivity.getOwnerId());
	}

	/**
	 * 按接收者包内的TypeToken解析广播中的JSON，内容为空或格式错误时返回null
	 */
	private <T> T parse(String json, TypeToken<T> token) {
		if (StringUtil.isNullOrEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, token.getType());
		} catch (Exception e) {
			// Any parse error is logged and becomes null, and every caller checks for null before
			// use.
			e.printStackTrace();
			return null;
		}
	}
}
