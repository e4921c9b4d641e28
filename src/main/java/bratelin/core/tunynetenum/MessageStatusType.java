/*
 * Message states coded 0 to 3; neither private field has a getter, so callers can use only the
 * constants.
 */
package bratelin.core.tunynetenum;

/**
 * 消息的状态
 *
 */
public enum MessageStatusType  {
	Finish(0, "完成"), 
	Error(1, "异常"), 
	Loading(2, "加载"), 
	UnRead(3, "未读");

	private int value;

	private String name;

	private MessageStatusType(int value, String name) {
		this.value = value;
		this.name = name;
	}
}
