/*
 * Holds one conversation in the session list: its name, logo, owner, unread count and a summary of
 * its last message. Three updateSession overloads fold an incoming message into the session, each
 * setting the last message text, date and id and returning this for chaining. The text is the
 * message body or, when the body is null and attachments exist, a bracketed label for the first
 * attachment's media type. The overloads differ in how they treat the unread count, which depends
 * on the static session and owner that TeamChatActivity reports as open.
 */
package bratelin.core.bean;

import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.ui.TeamChatActivity;
import bratelin.core.util.DateUtil;
import bratelin.socket.bean.AttachmentBean;
import bratelin.socket.bean.MessageBean;

import java.util.Date;

/**
 * 企信会话
 */
public class SessionBean extends BaseBean {
	private long Id;
	private String Name;// 会话名称
	private boolean InTeam;// 用户是否存在当前团队
	private String Logo;// 头像地址
	private int LastReadMessageId;// 最后阅读的信息id
	private long LastMessageId;// 会话最后一条信息的id
	private String LastMessageContent;// 会话最后一条信息的内容
	/**
	 * Milliseconds, converted to and from Date by DateUtil in the accessors.
	 */
	private long LastMessageDate;// 会话最后一条信息时间
	private long OwnerId;
	/**
	 * Kept as the TeamType's string value: getOwnerType converts it back through
	 * TeamType.getTeamType, and setOwnerType stores ownerType.getValue(), so passing a null type
	 * to the setter throws.
	 */
	private String OwnerType;
	private long UserId;
	// 未读消息个数
	private int UnReadMessageCount;

	public long getId() {
		return Id;
	}

	public String getLastMessageBody() {
		return LastMessageContent;
	}

	public Date getLastMessageDate() {
		return DateUtil.getDateTimeByMilliSecond(LastMessageDate);
	}

	public long getLastMessageId() {
		return LastMessageId;
	}

	public int getLastReadMessageId() {
		return LastReadMessageId;
	}

	public String getLogo() {
		return Logo;
	}

	public String getName() {
		return Name;
	}

	public long getOwnerId() {
		return OwnerId;
	}

	public TeamType getOwnerType() {
		return TeamType.getTeamType(OwnerType);
	}

	public int getUnReadMessageCount() {
		return UnReadMessageCount;
	}

	public long getUserId() {
		return UserId;
	}

	public boolean isInTeam() {
		return InTeam;
	}

	public void setId(long id) {
		Id = id;
	}

	public void setLastMessageBody(String messageBody) {
		LastMessageContent = messageBody;
	}

	public void setLastMessageDate(Date messageDate) {
		LastMessageDate = DateUtil.getDateTimeMilliSecond(messageDate);
	}

	public void setLastMessageId(long messageId) {
		LastMessageId = messageId;
	}

	public void setLastReadMessageId(int lastReadMessageId) {
		LastReadMessageId = lastReadMessageId;
	}

	public void setLogo(String logo) {
		Logo = logo;
	}

	public void setName(String name) {
		Name = name;
	}

	public void setOwnerId(long ownerId) {
		OwnerId = ownerId;
	}

	public void setOwnerType(TeamType ownerType) {
		OwnerType = ownerType.getValue();
	}

	public void setUnReadMessageCount(int unReadMessageCount) {
		UnReadMessageCount = unReadMessageCount;
	}

	public void setUserId(long userId) {
		UserId = userId;
	}

	/**
	 * 用ChatBean更新当前SessionBean
	 */
	public SessionBean updateSession(ChatBean bean, boolean flagHome) {
		// The body wins over attachments, and with neither the summary stays empty; for example, a
		// null body with an Audio first attachment gives [语音].
		String content = "";
		if (bean.getBody() != null) {
			content = bean.getBody();
		} else if (bean.getAttachments() != null
				&& bean.getAttachments().size() > 0) {
			MediaTypeEnum type = bean.getAttachments().get(0).getMediaType();
			content = "[" + (type == MediaTypeEnum.Image ? "图片" : type == MediaTypeEnum.Audio
					? "语音" : type == MediaTypeEnum.Video ? "视频" : "文件") + "]";
		}
		this.setLastMessageBody(content);
		this.setLastMessageDate(bean.getDateCreated());

		// If the chat screen has this message's session open, the count is reset to 0. Otherwise
		// it rises by one only when flagHome is false and stays unchanged when flagHome is true.
		if (TeamChatActivity.getSessionId() == bean.getSessionId()) {// 正在该会话的聊天界面，则不增加未读信息
			this.setUnReadMessageCount(0);
		} else {
			if (!flagHome) {//不在聊天页面,通知未读信息
				this.setUnReadMessageCount(this.getUnReadMessageCount() + 1);

			}
		}
		this.setLastMessageId(bean.getMessageId());

		return this;
	}

	/**
	 * 用MessageBean更新当前SessionBean，不改变未读数
	 */
	public SessionBean updateSession(MessageBean messageBean) {
		// Apart from the unread count, the only conditional step is the owner copy: a zero owner
		// id leaves the current owner id and type as they are.
		String messageContent = "";
		if (messageBean.getMessage() != null) {
			messageContent = messageBean.getMessage();
		} else if (messageBean.getAttachments() != null
				&& messageBean.getAttachments().size() > 0) {
			MediaTypeEnum mediaType = messageBean
					.getAttachments().get(0).getMediaType();// 得到获取图片媒体类型
			messageContent = "["
					+ (mediaType == MediaTypeEnum.Image ? "图片"
							: mediaType == MediaTypeEnum.Audio ? "语音"
									: mediaType == MediaTypeEnum.Video ? "视频"
											: "文件") + "]";
		}
		if (messageBean.getOwnerId() != 0l) {
			setOwnerId(messageBean.getOwnerId());
			setOwnerType(messageBean.getOwnerType());
		}
		this.setLastMessageId(messageBean.getId());
		this.setLastMessageBody(messageContent);// 设置最后一条消息内容
		// 设置当前消息发送时间
		this.setLastMessageDate(messageBean.getDateCreated());
		this.setLastMessageId(messageBean.getId());
		return this;
	}

	/**
	 * 更新某个Session
	 */
	public SessionBean updateSession(MessageBean messageBean,
			boolean isCurrentActivity) {
		String messageContent = "";
		if (messageBean.getMessage() != null) {
			messageContent = messageBean.getMessage();
		} else if (messageBean.getAttachments() != null
				&& messageBean.getAttachments().size() > 0) {
			MediaTypeEnum mediaType = messageBean
					.getAttachments().get(0).getMediaType();// 得到获取图片媒体类型
			messageContent = "["
					+ (mediaType == MediaTypeEnum.Image ? "图片"
							: mediaType == MediaTypeEnum.Audio ? "语音"
									: mediaType == MediaTypeEnum.Video ? "视频"
											: "文件") + "]";
		}
		// A zero owner id takes the simple path: reset to 0 if the open chat session matches,
		// otherwise add one unless isCurrentActivity is true.
		if (messageBean.getOwnerId() == 0l) {
			if (TeamChatActivity.getSessionId() == messageBean.getSessionId()) {// 正在该会话的聊天界面，则不增加未读信息
				this.setUnReadMessageCount(0);
			} else {
				if (!isCurrentActivity) {// 不在聊天页面,通知未读信息
					this.setUnReadMessageCount(this
							.getUnReadMessageCount() + 1);
				}
			}
		} else {
			setOwnerId(messageBean.getOwnerId());
			setOwnerType(messageBean.getOwnerType());
			if (TeamChatActivity.getSessionId() == messageBean.getSessionId()) {// 正在该会话的聊天界面，则不增加未读信息
				this.setUnReadMessageCount(0);
			} else {
				// For TeamType.User messages the sender id is compared with the open chat's owner
				// id; for other team types the message's owner id is used.
				long userId = messageBean.getOwnerId();
				TeamType teamType = messageBean.getOwnerType();
				if (teamType == TeamType.User) {
					userId = messageBean.getSenderId();
				}
				// When the open chat has no owner recorded, only the isCurrentActivity flag
				// decides whether to add one.
				if (TeamChatActivity.getOwnerId() == 0l
						|| TeamChatActivity.getOwnerType() == null) {
					if (!isCurrentActivity) {// 不在聊天页面,通知未读信息
						this.setUnReadMessageCount(this
								.getUnReadMessageCount() + 1);
					}
				} else {
					// A matching owner id and type also resets the count to 0 even though the
					// session ids differed; for example, a User message from sender 42 while the
					// chat with owner 42 and type User is open gives 0.
					if (userId == TeamChatActivity.getOwnerId()
							&& teamType == TeamChatActivity.getOwnerType()) {
						this.setUnReadMessageCount(0);
					} else {
						if (!isCurrentActivity) {// 不在聊天页面,通知未读信息
							this.setUnReadMessageCount(this
									.getUnReadMessageCount() + 1);
						}
					}
				}
			}
		}
		// The summary, date and id are written after the unread logic, so they update whichever
		// branch ran.
		this.setLastMessageId(messageBean.getId());
		this.setLastMessageBody(messageContent);// 设置最后一条消息内容
		// 设置当前消息发送时间
		this.setLastMessageDate(messageBean.getDateCreated());
		this.setLastMessageId(messageBean.getId());
		return this;
	}
}
