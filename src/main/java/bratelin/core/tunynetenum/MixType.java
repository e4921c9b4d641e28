/*
 * Kinds of mixed list data, each with a code and a label; only the label is readable, through
 * getName.
 */
package bratelin.core.tunynetenum;

/**
 * 混合数据的类型
 *
 */
public enum MixType {
	//联系人，我的群，聊天
	User(0, "联系人"),
	Group(1, "我的群聊"),
	Record(2, "聊天记录");
	
	private int value;

	private String name;

	private MixType(int value, String name) {
		this.value = value;
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
}
