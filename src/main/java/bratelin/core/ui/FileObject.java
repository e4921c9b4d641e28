package bratelin.core.ui;

/**
 * Reply of the chat image upload: State 1 means the file was stored and FileUrl is where it is
 * served; State 0 means the upload failed.
 */
public class FileObject {
	/**
	 * There are no setters, so only reflection-based parsing can fill these fields.
	 */
	private int State;
	private String FileUrl;

	public int getState() {
		return State;
	}

	public String getFileUrl() {
		return FileUrl;
	}
}
