package bratelin.core.ui;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.util.SoundMeter;
import bratelin.core.util.StringUtil;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.socket.bean.AttachmentBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Chat calls to the server: send a message, fetch a session's unread messages and mark a session
 * read. There is one instance per process; init must run first (TeamChatActivity does it) so the
 * HTTP helpers have the application context.
 */
public class ChatBusiness {
	/**
	 * This stays null until init runs, so singleton() returns null before then.
	 */
	private static ChatBusiness instance;
	private Context context;

	private ChatBusiness(Context context) {
		this.context = context;
	}

	public static synchronized void init(Context context) {
		if (instance == null) {
			// It holds the application context rather than the caller's, so the process-wide
			// instance does not keep an Activity alive.
			instance = new ChatBusiness(context.getApplicationContext());
		}
	}

	public static ChatBusiness singleton() {
		return instance;
	}

	/**
	 * Sends the message (its text and its first attachment, if any) and returns the same bean,
	 * now holding the server's message and session ids and marked Finish, or marked Error when the
	 * send fails. An attachment whose media URL is a local file is uploaded with the message; any
	 * other media URL is passed on as already uploaded. Local paths stay in the bean, because own
	 * messages are shown and played from them.
	 */
	public ChatBean fileUpload(ChatBean bean) {
		ArrayList<TypedNameValuePair> pairs = new ArrayList<TypedNameValuePair>();
		pairs.add(new TypedNameValuePair("SessionId", String.valueOf(bean.getSessionId())));
		pairs.add(new TypedNameValuePair("OwnerId", String.valueOf(bean.getOwnerId())));
		pairs.add(new TypedNameValuePair("OwnerType", bean.getTeamType().getValue()));
		// A null body is sent as an empty string.
		pairs.add(new TypedNameValuePair("Message", bean.getBody() == null ? "" : bean.getBody()));
		AttachmentBean attachment = null;
		// Only the first attachment is sent; a Text attachment adds no media fields.
		if (bean.getAttachments() != null && bean.getAttachments().size() > 0
				&& bean.getAttachments().get(0).getMediaType() != MediaTypeEnum.Text) {
			attachment = bean.getAttachments().get(0);
			String mediaUrl = attachment.getMediaUrl();
			pairs.add(new TypedNameValuePair("MediaType", String.valueOf(attachment.getMediaType().getValue())));
			if (attachment.getMediaType() == MediaTypeEnum.Audio) {
				int voiceTime = attachment.getVoiceTime();
				// A duration below 1 s is treated as unknown and measured from the file.
				if (voiceTime < 1) {
					voiceTime = SoundMeter.getInstance().getAudioDuration(mediaUrl);
				}
				pairs.add(new TypedNameValuePair("VoiceTime", String.valueOf(voiceTime)));
			}
			// The existence check decides between uploading the file and passing the URL as
			// already uploaded.
			if (new File(mediaUrl).exists()) {
				pairs.add(new TypedNameValuePair(TypedNameValuePair.TYPE_OTHER, "File", mediaUrl));
			} else {
				pairs.add(new TypedNameValuePair("MediaUrl", mediaUrl));
			}
		}

		MessageDataBean<ChatBean> result = null;
		String json = HttpUtil.postRequest(context, UrlUtil.GetFullUrl(context, R.string.url_send_session), pairs);
		// An empty reply leaves result null, so the message ends up marked Error.
		if (!StringUtil.isNullOrEmpty(json)) {
			result = new Gson().fromJson(json, new TypeToken<MessageDataBean<ChatBean>>() {
			}.getType());
		}
		MessageStatusType status = MessageStatusType.Error;
		if (result != null && result.isStatus() && result.getData() != null) {
			ChatBean sent = result.getData();
			bean.setMessageId(sent.getMessageId());
			bean.setSessionId(sent.getSessionId());
			if (attachment != null && sent.getAttachments() != null && sent.getAttachments().size() > 0) {
				AttachmentBean stored = sent.getAttachments().get(0);
				attachment.setId(stored.getId());
				attachment.setThumbnailUrl(stored.getThumbnailUrl());
				// A server duration of 0 keeps the local one.
				if (stored.getVoiceTime() > 0) {
					attachment.setVoiceTime(stored.getVoiceTime());
				}
			}
			status = MessageStatusType.Finish;
		}
		bean.setMessageStatusType(status);
		// The status is copied to every attachment, not only the uploaded one.
		if (bean.getAttachments() != null) {
			for (AttachmentBean item : bean.getAttachments()) {
				item.setMessageStatusType(status);
			}
		}
		return bean;
	}

	/**
	 * Messages of the session newer than the user's last read one, oldest first, or null when the
	 * request fails. Received text and images are marked Finish, other attachments UnRead, as for
	 * pushed messages.
	 */
	public List<ChatBean> getUnReadMessageBySessionId(long sessionId) {
		String json = HttpUtil.getRequest(context, UrlUtil.GetFullUrl(context, R.string.url_get_unread_messages) + "?sessionId=" + sessionId, null);
		if (StringUtil.isNullOrEmpty(json)) {
			return null;
		}
		MessageDataBean<List<ChatBean>> result = new Gson().fromJson(json, new TypeToken<MessageDataBean<List<ChatBean>>>() {
		}.getType());
		if (result == null || !result.isStatus() || result.getData() == null) {
			return null;
		}
		for (ChatBean chatBean : result.getData()) {
			chatBean.setMessageStatusType(MessageStatusType.Finish);
			if (chatBean.getAttachments() != null) {
				for (AttachmentBean item : chatBean.getAttachments()) {
					// Images count as already shown, while other media stay UnRead until they are
					// opened.
					item.setMessageStatusType(item.getMediaType() == MediaTypeEnum.Image ? MessageStatusType.Finish : MessageStatusType.UnRead);
				}
			}
		}
		return result.getData();
	}

	/**
	 * Tells the server the user has read the session, which sets its unread count to 0.
	 */
	public Response messageRead(long sessionId) {
		String json = HttpUtil.postRequest(context, UrlUtil.GetFullUrl(context, R.string.url_read_session) + "?sessionId=" + sessionId,
				new ArrayList<TypedNameValuePair>());
		if (StringUtil.isNullOrEmpty(json)) {
			return new Response(false, null);
		}
		// The data type is a wildcard because only status and message are read.
		MessageDataBean<?> result = new Gson().fromJson(json, new TypeToken<MessageDataBean<?>>() {
		}.getType());
		// The message is null when there is no reply or it cannot be parsed.
		return new Response(result != null && result.isStatus(), result == null ? null : result.getMessage());
	}
}
