/*
 * Holds one chat message: its ids, sender, session, conversation owner, text body, attachments,
 * read status and a flag for showing its time. The creation time is kept as a long of milliseconds
 * and converted to and from Date through DateUtil in its getter and setter. It also serves as a
 * Comparator that orders messages by creation time, oldest first.
 */
package bratelin.core.bean;

import bratelin.core.tunynetenum.MessageStatusType;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.util.DateUtil;
import bratelin.socket.bean.AttachmentBean;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 企信中聊天类
 */
public class ChatBean extends BaseBean implements Comparator<ChatBean> {
	private long MessageId;// 消息id
	private long DateCreated;// 消息留底的时间
	private List<AttachmentBean> Attachments;// 聊天中附件信息
	/**
	 * getBody and setBody read and write this field under the name Body.
	 */
	private String Message;// 聊天消息
	private long SessionId;// 消息会话
	private long SenderId;// 消息发送者
	/**
	 * Every new message starts as UnRead until setMessageStatusType changes it.
	 */
	private MessageStatusType messageStatusType = MessageStatusType.UnRead;
	/**
	 * Set by callers to decide whether this message's time is shown; nothing here derives it from
	 * the date.
	 */
	private boolean showTime;
	private long OwnerId;// 会话拥有者：单聊为对方用户id，否则为群组/讨论组id
	private TeamType OwnerType;// 会话拥有者类型

	public boolean isShowTime() {
		return showTime;
	}

	public void setShowTime(boolean showTime) {
		this.showTime = showTime;
	}

	/**
	 * 获得附件列表
	 */
	public List<AttachmentBean> getAttachments() {
		return Attachments;
	}

	/**
	 * 得到聊天内容
	 */
	public String getBody() {
		return Message;
	}

	/**
	 * 获得消息聊天时间
	 */
	public Date getDateCreated() {
		return DateUtil.getDateTimeByMilliSecond(DateCreated);
	}

	/**
	 * 获得消息id
	 */
	public long getMessageId() {
		return MessageId;
	}

	public MessageStatusType getMessageStatusType() {
		return messageStatusType;
	}

	/**
	 * 获得聊天发送者id
	 */
	public long getSenderId() {
		return SenderId;
	}

	/**
	 * 获得会话id
	 */
	public long getSessionId() {
		return SessionId;
	}

	/**
	 * 设置附件列表
	 */
	public void setAttachments(List<AttachmentBean> attachments) {
		Attachments = attachments;
	}

	/**
	 * 设置聊天内容
	 */
	public void setBody(String body) {
		Message = body;
	}

	/**
	 * 设置消息发送时间
	 */
	public void setDateCreated(Date dateCreated) {
		DateCreated = DateUtil.getDateTimeMilliSecond(dateCreated);
	}

	/**
	 * 设置消息id
	 */
	public void setMessageId(long messageId) {
		MessageId = messageId;
	}

	public void setMessageStatusType(MessageStatusType messageStatusType) {
		this.messageStatusType = messageStatusType;
	}

	/**
	 * 设置聊天发送者id
	 */
	public void setSenderId(long senderId) {
		SenderId = senderId;
	}

	/**
	 * 设置会话id
	 */
	public void setSessionId(long sessionId) {
		SessionId = sessionId;
	}

	/**
	 * 获得会话拥有者id
	 */
	public long getOwnerId() {
		return OwnerId;
	}

	/**
	 * 设置会话拥有者id
	 */
	public void setOwnerId(long ownerId) {
		OwnerId = ownerId;
	}

	/**
	 * 获得会话拥有者类型
	 */
	public TeamType getTeamType() {
		return OwnerType;
	}

	/**
	 * 设置会话拥有者类型
	 */
	public void setTeamType(TeamType teamType) {
		OwnerType = teamType;
	}

	/**
	 * 比较器接口，按消息时间排序聊天记录
	 */
	@Override
	public int compare(ChatBean bean1, ChatBean bean2) {
		// Compares the two converted dates, so equal times give 0; for example, times of 1000 and
		// 2000 milliseconds yield -1, putting bean1 first in an ascending sort. The instance it is
		// called on is not used.
		return bean1.getDateCreated().after(bean2.getDateCreated()) ? 1
				: bean1.getDateCreated().before(bean2.getDateCreated()) ? -1
						: 0;
	}
}
