/*
 * Carries one chat message's id, text, sender, session, owner and attachments. The creation time
 * is kept as epoch milliseconds and the owner type as a string, with DateUtil and TeamType
 * converting on every get and set. toChatBean copies the message into a ChatBean.
 */
package bratelin.socket.bean;

import bratelin.core.bean.BaseBean;
import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.util.DateUtil;

import java.util.Date;
import java.util.List;

public class MessageBean extends BaseBean {

	/**
	 * Stored as a long; getDateCreated rebuilds a Date from it through DateUtil on each call.
	 */
	private long DateCreated;

	private long MessageId;

	private String Message;

	private long OwnerId;

	/**
	 * Kept as a string; getOwnerType maps it with TeamType.getTeamType, and setOwnerType(null)
	 * throws NullPointerException.
	 */
	private String OwnerType;

	private long SenderId;

	private long SessionId;

	private List<AttachmentBean> Attachments;

	public List<AttachmentBean> getAttachments() {
		return Attachments;
	}

	public Date getDateCreated() {
		return DateUtil.getDateTimeByMilliSecond(DateCreated);
	}

	public long getId() {
		return MessageId;
	}

	public String getMessage() {
		return Message;
	}

	public long getOwnerId() {
		return OwnerId;
	}

	public TeamType getOwnerType() {
		return TeamType.getTeamType(OwnerType);
	}

	public long getSenderId() {
		return SenderId;
	}

	public long getSessionId() {
		return SessionId;
	}

	public void setAttachments(List<AttachmentBean> attachments) {
		Attachments = attachments;
	}

	public void setDateCreated(Date dateCreated) {
		this.DateCreated = DateUtil.getDateTimeMilliSecond(dateCreated);
	}

	public void setId(long id) {
		this.MessageId = id;
	}

	public void setMessage(String message) {
		this.Message = message;
	}

	public void setOwnerId(long ownerId) {
		this.OwnerId = ownerId;
	}

	public void setOwnerType(TeamType ownerType) {
		this.OwnerType = ownerType.getValue();
	}

	public void setSenderId(long senderId) {
		this.SenderId = senderId;
	}

	public void setSessionId(long sessionId) {
		SessionId = sessionId;
	}

	/**
	 * Copies the body, date, sender, id, session and attachments; the owner id and owner type are
	 * not carried over to the ChatBean.
	 */
	public ChatBean toChatBean() {
		ChatBean chatBean = new ChatBean();
		chatBean.setBody(this.getMessage());
		chatBean.setDateCreated(this.getDateCreated());
		chatBean.setSenderId(this.getSenderId());
		chatBean.setMessageId(this.getId());
		chatBean.setSessionId(this.getSessionId());
		chatBean.setAttachments(this.getAttachments());
		return chatBean;
	}
}
