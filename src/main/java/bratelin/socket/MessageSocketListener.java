/*
 * Handles frames pushed over the message socket. It decodes each payload as UTF-8 text and
 * dispatches on the frame type. A forced exit is broadcast and stops the socket. An incoming chat
 * message is saved to the message database, then SessionInfoTask updates or fetches its session
 * off the main thread and finally broadcasts it and alerts the user. Group renames, member changes
 * and connection-status events are relayed as broadcasts, and a navigation frame also raises a
 * notification. Any exception while handling a frame is printed and swallowed, so one bad frame
 * does not stop later ones.
 */
package bratelin.socket;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.callalor.socket.SocketData;
import com.callalor.socket.SocketDataType;
import com.callalor.socket.SocketReceiveListener;

import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.receiver.MessageBroadcastReceiver;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.ui.TeamChatActivity;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;
import bratelin.core.util.SystemManage;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.bean.MessageBean;
import bratelin.socket.bean.NavigationMessageBean;

import java.lang.reflect.Type;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageSocketListener implements SocketReceiveListener {

    /**
     * This context is used for broadcasts, database services, preferences and notifications,
     * including from the inner task.
     */
    Context context;

    public MessageSocketListener(Context context) {
        this.context = context;
    }

    @Override
    public void receiveData(Socket socket, SocketData socketData) {
        try {
            // Frames without data are ignored entirely, including the connection-status types
            // handled below.
            if (socketData.getData() != null) {
                String gsonStr = new String(socketData.getData(), "UTF-8");
                MLog.v("接收到的socket类型：" + socketData.getSocketDataType() + "\n接收到的socket信息：" + gsonStr);
                switch (socketData.getSocketDataType()) {
                    // 用户多处登录
                    case SocketDataType.CLIENT_EXIT:
                        // The raw JSON goes out in the "gson" extra before the socket is stopped.
                        Intent intent = new Intent("action_take_out");
                        intent.putExtra("gson", gsonStr);
                        context.sendBroadcast(intent);

                        // 关闭socket连接
                        if (MessageService.self != null) {
                            // The socket is stopped only when a MessageService instance is
                            // registered in self.
                            MessageService.self.stopSocket();
                        }
                        break;
                    // 接收消息
                    case 16:
                        Gson gson = new Gson();
                        Type type = new TypeToken<MessageBean>() {
                        }.getType();
                        MessageBean message = gson.fromJson(gsonStr, type);
                        // A message is kept if it has an attachments list, even an empty one, or
                        // non-empty text; null attachments with empty text are dropped.
                        if (message != null
                                && (message.getAttachments() != null || !StringUtil.isNullOrEmpty(message.getMessage()))) {
                            // The creation time is stamped locally at receipt and replaces any
                            // parsed value.
                            message.setDateCreated(new Date());

                            // 保存信息到数据库
                            MessageDBService messageDBService = new MessageDBService(context,
                                    UserContext.getUserBean(context).getUserId());
                            ChatBean chatBean = message.toChatBean();
                            // 本地更新聊天的未读和已读状态
                            if (chatBean.getAttachments() == null || chatBean.getAttachments().size() == 0) {
                                chatBean.setMessageStatusType(MessageStatusType.Finish);
                            } else {
                                for (int i = 0; i < chatBean.getAttachments().size(); i++) {
                                    switch (chatBean.getAttachments().get(i).getMediaType()) {
                                        case Image:
                                            chatBean.getAttachments().get(i)
                                                    .setMessageStatusType(MessageStatusType.Finish);
                                            break;
                                        case Audio:
                                        case Video:
                                        case Attachment:
                                        default:
                                            chatBean.getAttachments().get(i)
                                                    .setMessageStatusType(MessageStatusType.UnRead);
                                            break;
                                    }
                                }
                            }
                            // The chat is saved before the session task starts, so the database
                            // already holds it when the new-message broadcast goes out.
                            messageDBService.save(chatBean);

                            // 更新session
                            new SessionInfoTask(message.getSessionId(), context, message).execute();

                        }
                        break;
                    // 接收群组改名
                    case 17:
                        // The raw JSON is relayed unchanged in the "Message" extra; receivers
                        // parse it themselves.
                        Intent changeName = new Intent("action_change_name");
                        changeName.putExtra("Message", gsonStr);
                        context.sendBroadcast(changeName);
                        break;
                    // 群组成员变更
                    case 18:
                        Intent memberChangeName = new Intent("action_members_change");
                        memberChangeName.putExtra("Message", gsonStr);
                        context.sendBroadcast(memberChangeName);
                        break;
                    // 导航标识
                    case 20:
                        MLog.v("导航信息-------->gsonStr=" + gsonStr);
                        // An empty payload sends nothing; otherwise the bottom bar is told to show
                        // before the notification is built from the parsed bean.
                        if (!StringUtil.isNullOrEmpty(gsonStr)) {
                            Intent changeBottom = new Intent("action_change_bottom");
                            changeBottom.putExtra("isShow", true);
                            context.sendBroadcast(changeBottom);
                            NavigationMessageBean messageBean = new Gson().fromJson(gsonStr,
                                    NavigationMessageBean.class);
                            new NotificationUtil(context).showWebViewNotification(messageBean);
                        }
                        break;
                    // A lost connection and a failed handshake report a server error, a recovered
                    // connection its recovery. All three first ask the chat screen to refresh.
                    case SocketDataType.CLIENT_LOST_CONNECTION:
                        context.sendBroadcast(new Intent("action_update_chat"));
                        Intent sendBroadcast = new Intent("action_message_server_status");
                        sendBroadcast.putExtra("isError", true);
                        context.sendBroadcast(sendBroadcast);
                        break;
                    case SocketDataType.SHAKE_HAND_ERROR:
                        context.sendBroadcast(new Intent("action_update_chat"));
                        Intent sendBroadcasts = new Intent("action_message_server_status");
                        sendBroadcasts.putExtra("isError", true);
                        context.sendBroadcast(sendBroadcasts);
                        break;
                    case SocketDataType.CLIENT_RECOVER_CONNECTION:
                        context.sendBroadcast(new Intent("action_update_chat"));
                        Intent broadcast = new Intent("action_message_server_status");
                        broadcast.putExtra("isError", false);
                        context.sendBroadcast(broadcast);
                        break;
                }
            }
        } catch (Exception ex) {
            // Decoding, JSON, database and broadcast failures all land here; the frame is lost,
            // but the listener stays registered.
            ex.printStackTrace();
        }
    }

    /**
     * Runs the session lookup in doInBackground. A local session is updated with the message and
     * saved. A missing one is fetched from the server, updated with the flag true and saved, and a
     * failed fetch yields null. onPostExecute then runs on the main thread.
     */
    class SessionInfoTask extends AsyncTask<String, String, SessionBean> {
        private long sessionId;
        private Context mContext;
        private MessageBean messageBean;

        SessionInfoTask(long sessionId, Context context, MessageBean messageBean) {
            this.sessionId = sessionId;
            mContext = context;
            this.messageBean = messageBean;
        }

        @Override
        protected SessionBean doInBackground(String... strings) {
            SessionDBService dbService = new SessionDBService(mContext,
                    UserContext.getUserBean(context).getUserId());
            // 本地更新session
            SessionBean session = dbService.queryBySessionId(sessionId);
            // A null messageBean skips the update, but the existing session is still saved and
            // returned.
            if (session != null) {
                if (messageBean != null) {
                    session = session.updateSession(messageBean, false);
                }
                dbService.save(session);
            } else {
                new SessionBean().updateSession(messageBean, false);

                // 本地没有该session时从服务器获取
                List<KeyValuePair> pairs = new ArrayList<>();
                // The server is asked for the session by its id as a single query pair.
                pairs.add(new KeyValuePair("sessionId", sessionId));
                Type type = new TypeToken<MessageDataBean<SessionBean>>() {
                }.getType();
                MessageDataBean<SessionBean> bean = HttpUtil.get(
                        mContext, UrlUtil.GetFullUrl(mContext, R.string.url_get_session),
                        pairs, type);
                // A result counts only if the response exists and reports success; getData is then
                // used without a null check.
                if (bean != null && bean.isStatus()) {
                    session = bean.getData().updateSession(messageBean, true);
                    dbService.save(session);
                } else {
                    // A null result makes onPostExecute stop after its broadcast, so no vibration,
                    // sound or notification follows.
                    session = null;
                }
            }

            return session;

        }

        @Override
        protected void onPostExecute(SessionBean session) {
            super.onPostExecute(session);
            // 广播：通知Session
            Intent sessionIntent = new Intent("action_new_message");
            // The new-message broadcast is sent even when the session could not be found or
            // fetched.
            sessionIntent.putExtra("Message", new Gson().toJson(messageBean));
            context.sendBroadcast(sessionIntent);

            if (session == null) {
                return;
            }

            // 判断应用程序运行状态
            ActivityManager am = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            // The top activity of the most recent task decides between vibration or sound and a
            // system notification. With no task of the app's own (only its service runs) the
            // context's own component stands in, so a notification is shown.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ComponentName cn = tasks.isEmpty() ? new ComponentName(context, context.getClass())
                    : tasks.get(0).topActivity;
            Log.e("currentactivity", cn.getClassName());
            // An alert through SystemManage is chosen only when the chat screen is on top and
            // activityState is neither -1 nor 1. Every other case gets a system notification.
            if (cn.getClassName().equals(TeamChatActivity.class.getCanonicalName())
                    && (MessageBroadcastReceiver.activityState != -1)
                    && (MessageBroadcastReceiver.activityState != 1)) {
                // 获取应用保存的用户设置的数据，是否在聊天页面消息震动
                SharedPreferences settingPreferences = context.getSharedPreferences(
                        "setting", Context.MODE_PRIVATE);
                // Both settings default to true when the user has never saved them.
                boolean isVoice = settingPreferences.getBoolean("isVoice", true);
                boolean isShake = settingPreferences.getBoolean("isShake", true);

                // This check repeats the outer condition, so isVoice is always false at this point
                // and only the saved isShake value is passed through.
                if (cn.getClassName().equals(TeamChatActivity.class.getCanonicalName())) {
                    isVoice = false;
                }
                SystemManage.getSystemManage(context).setVibrator(isShake, isVoice);
            } else {
                // The notification is built from the session, not from the raw message.
                new NotificationUtil(context).showNotification(session);
            }
        }

    }
}
