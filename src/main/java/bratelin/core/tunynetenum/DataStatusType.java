/*
 * Server data statuses, each paired with an int code and a label; no accessor exposes either
 * field.
 */
package bratelin.core.tunynetenum;

/**
 * 请求后数据服务器返回的数据状态
 * 
 */
public enum DataStatusType {
	// 0成功，1失败，2网络异常
	Seccess(0, "成功"), Error(1, "失败"), NetError(2, "网络异常");

	int _value;
	String _name;

	private DataStatusType(int value, String name) {
		this._value = value;
		this._name = name;
	}

}
