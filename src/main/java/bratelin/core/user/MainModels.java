/*
 * Defines the five main-screen modules as shared constants and puts them in a static list in the
 * order enterprise, message, work, contacts, library. The three with a web path are flagged as web
 * modules; the two with an empty path are flagged as not web.
 */
package bratelin.core.user;

import bratelin.core.R;
import bratelin.core.bean.ModelBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面中模块图标，图片以及模块名称等
 */
public class MainModels {
	public static final ModelBean enterpriseModel = new ModelBean(0, "企信", "",
			R.drawable.commpony, false);
	public static final ModelBean messageModel = new ModelBean(1, "消息",
			"/mobile#/Information", R.drawable.message, true);
	public static final ModelBean workModel = new ModelBean(2, "工作",
			"/mobile#/Work", R.drawable.work, true);
	public static final ModelBean contactsModel = new ModelBean(3, "通讯录", "",
			R.drawable.usertel, false);
	public static final ModelBean kbModel = new ModelBean(4, "文库",
			"/mobile#/KB", R.drawable.comp, true);

	public static List<ModelBean> models = new ArrayList<ModelBean>();
	static {
		models.add(enterpriseModel);
		models.add(messageModel);
		models.add(workModel);
		models.add(contactsModel);
		models.add(kbModel);
	}
}
