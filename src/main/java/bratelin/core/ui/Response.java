package bratelin.core.ui;

/**
 * Outcome of a chat call that returns no data, such as marking a session read.
 */
public class Response {
	private boolean isSuccess;
	private String message;

	public Response(boolean isSuccess, String message) {
		this.isSuccess = isSuccess;
		this.message = message;
	}

	/**
	 * false with a null message means there was no reply, or the reply could not be parsed.
	 */
	public boolean getIsSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}
}
