/*
 * Holds one message attachment: its id, media type, media and thumbnail URLs, send status and
 * voice length. The media type is stored as an int and converted through MediaTypeEnum on both get
 * and set.
 */
package bratelin.socket.bean;

import bratelin.core.bean.BaseBean;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.tunynetenum.MessageStatusType;

public class AttachmentBean extends BaseBean {

	private long Id;

	private int MediaType;

	private String MediaUrl;

	private String ThumbnailUrl;
	
	private MessageStatusType messageStatusType;
	
	// 音频的时长
	private int voiceTime;

	public long getId() {
		return Id;
	}

	public MediaTypeEnum getMediaType() {
		return MediaTypeEnum.getMediaType(MediaType);
	}

	public String getMediaUrl() {
		return MediaUrl;
	}

	public MessageStatusType getMessageStatusType() {
		return messageStatusType;
	}

	public String getThumbnailUrl() {
		return ThumbnailUrl;
	}

	public int getVoiceTime() {
		return voiceTime;
	}

	public void setId(long id) {
		Id = id;
	}

	/**
	 * Stores mediaType.getValue(), so a null argument throws NullPointerException; getMediaType
	 * maps the int back through MediaTypeEnum.getMediaType.
	 */
	public void setMediaType(MediaTypeEnum mediaType) {
		MediaType = mediaType.getValue();
	}

	public void setMediaUrl(String mediaUrl) {
		MediaUrl = mediaUrl;
	}

	public void setMessageStatusType(MessageStatusType messageStatusType) {
		this.messageStatusType = messageStatusType;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		ThumbnailUrl = thumbnailUrl;
	}

	public void setVoiceTime(int voiceTime) {
		this.voiceTime = voiceTime;
	}
}
