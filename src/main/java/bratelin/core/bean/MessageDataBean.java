package bratelin.core.bean;

/**
 * 服务器返回的数据包：status 表示成功与否，message 为提示信息，data 为返回的数据。
 * Field names match the keys of the server's JSON.
 */
public class MessageDataBean<T> extends BaseBean {
	/**
	 * Gson fills these by field name, so renaming a field stops it from being read from the reply.
	 */
	private boolean status;
	private String message;
	private T data;

	public MessageDataBean() {
	}

	public boolean isStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
