/*
 * Pairs a contact's UserBean with whether it is checked in a selection list, and orders contacts
 * by the first letter of their true name.
 */
package bratelin.core.bean;

import java.util.Comparator;

/**
 * 通讯录联系人及其选中状态
 */
public class PhoneContactsBean extends BaseBean implements Comparator<PhoneContactsBean>{

	private UserBean bean;
	private boolean isCheck;

	public PhoneContactsBean(UserBean bean, boolean isCheck) {
		this.bean = bean;
		this.isCheck = isCheck;
	}

	@Override
	public int compare(PhoneContactsBean bean1, PhoneContactsBean bean2) {
		// Plain string comparison of the first letters, so a null bean or null letter on either
		// side throws.
		return bean1.getBean().getTrueNameFirstLetter()
				.compareTo(bean2.getBean().getTrueNameFirstLetter());
	}

	public UserBean getBean() {
		return bean;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setBean(UserBean bean) {
		this.bean = bean;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

}
