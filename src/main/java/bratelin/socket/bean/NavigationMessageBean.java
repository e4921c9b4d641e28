/*
 * Holds a navigation message's title, body, url, and sender and receiver ids. NotificationUtil
 * shows the title, or a fixed prompt when it is empty, with the body as text, and puts the url in
 * the broadcast fired on tap.
 */
package bratelin.socket.bean;

import bratelin.core.bean.BaseBean;

/**
 * 导航消息
 */
public class NavigationMessageBean extends BaseBean {

	private String Body;

	private long ReceiveId;

	private long SenderId;

	private String Title;

	private String Url;

	public String getBody() {
		return Body;
	}

	public long getReceiveId() {
		return ReceiveId;
	}

	public long getSenderId() {
		return SenderId;
	}

	public String getTitle() {
		return Title;
	}

	public String getUrl() {
		return Url;
	}

	public void setBody(String body) {
		Body = body;
	}

	public void setReceiveId(long receiveId) {
		ReceiveId = receiveId;
	}

	public void setSenderId(long senderId) {
		SenderId = senderId;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public void setUrl(String url) {
		Url = url;
	}

}
