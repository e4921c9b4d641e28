/*
 * Pairs an emoticon's meaning with its image path; both are set in the constructor and only read
 * afterwards.
 */
package bratelin.core.util.xml;

/**
 * 表情信息，由 assets/face/emotions.xml 中的一项得到
 */
public class FaceModel {

	/**
	 * 表情含义，聊天文字中写作 [含义]
	 */
	private String meaning;

	/**
	 * 表情图片在assets中的路径
	 */
	private String originalFile;

	public FaceModel(String meaning, String originalFile) {
		this.meaning = meaning;
		this.originalFile = originalFile;
	}

	public String getMeaning() {
		return meaning;
	}

	public String getOriginalFile() {
		return originalFile;
	}
}
