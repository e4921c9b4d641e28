/*
 * Media kinds keyed by sparse int codes, with getValue and getMediaType converting between a
 * constant and its code.
 */
package bratelin.core.tunynetenum;

/**
 * 媒体类型
 * 
 */
public enum MediaTypeEnum {
	Image(1, "图片"), Video(2, "视频"), Flash(3, "Flash"), Audio(4, "音乐"), PDF(5, "PDF"), Text(0, "文本"), Office(7, "Office"), Document(
			8, "文档"), Attachment(10, "附件"), Wiki(20, "文章"), Multimedia(30, "多媒体"), Other(99, "其他类型"), All(9999, "所有");

	int _value;
	String _name;

	private MediaTypeEnum(int value, String name) {
		this._value = value;
		this._name = name;
	}

	public int getValue() {
		return _value;
	}

	/**
	 * Every constant's code has a case, so getMediaType(x.getValue()) returns x; any other code,
	 * such as 6, falls to default and returns Image, the same as code 1.
	 */
	public static MediaTypeEnum getMediaType(int value) {
		MediaTypeEnum obj = Image;
		switch (value) {
		case 1:
			obj = Image;
			break;
		case 2:
			obj = Video;
			break;
		case 3:
			obj = Flash;
			break;
		case 4:
			obj = Audio;
			break;
		case 5:
			obj = PDF;
			break;
		case 0:
			obj = Text;
			break;
		case 7:
			obj = Office;
			break;
		case 8:
			obj = Document;
			break;
		case 10:
			obj = Attachment;
			break;
		case 20:
			obj = Wiki;
			break;
		case 30:
			obj = Multimedia;
			break;
		case 99:
			obj = Other;
			break;
		case 9999:
			obj = All;
			break;
		default:
			break;
		}

		return obj;
	}
}
