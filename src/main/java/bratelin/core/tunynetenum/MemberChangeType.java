/*
 * Member change kinds with int codes, convertible in both directions.
 */
package bratelin.core.tunynetenum;

/**
 * 成员变动类型
 * 
 */
public enum MemberChangeType {
	Remove(0, "删除"), Add(1, "添加");

	private int value;

	private String name;

	private MemberChangeType(int value, String name) {
		this.value = value;
		this.name = name;
	}

	public static MemberChangeType getMemberChangeType(int value) {
		// Add is the fallback, so any code other than 0, such as 2 or -1, maps to Add.
		MemberChangeType obj = Add;
		switch (value) {
		case 0:
			obj = Remove;
			break;
		case 1:
			obj = Add;
			break;
		default:
			break;
		}

		return obj;
	}

	public int getValue() {
		return value;
	}
}
