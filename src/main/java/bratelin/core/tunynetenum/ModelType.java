/*
 * Binds each module constant to an id and a MainModels bean, for example Message to
 * enterpriseModel and Information to messageModel; neither field has a getter.
 */
package bratelin.core.tunynetenum;

import bratelin.core.bean.ModelBean;
import bratelin.core.user.MainModels;

/**
 * 模块类型
 * 
 */
public enum ModelType {
	Message(0, MainModels.enterpriseModel), Information(1, MainModels.messageModel), Work(2, MainModels.workModel), Addressbook(
			3, MainModels.contactsModel), Knowledgebase(4, MainModels.kbModel);

	private int id;

	private ModelBean value;

	private ModelType(int id, ModelBean value) {
		this.value = value;
		this.id = id;
	}
}
