package bratelin.core.ui;

import android.os.AsyncTask;

import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.util.UserContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class CreateDiscussionActivity$Task_Init_Contacts extends	AsyncTask<String, String, List<PhoneContactsBean>> {
	final CreateDiscussionActivity activity;
	
	CreateDiscussionActivity$Task_Init_Contacts(CreateDiscussionActivity activity){
		super();
		this.activity = activity;
	}
	@Override
	protected List<PhoneContactsBean> doInBackground(String... arg0) {
		// Loads the stored contacts for the logged-in user.
		ContactsDBService dbService = new ContactsDBService(activity.self, UserContext.getUserBean(activity.self).getUserId());
		List<UserBean> contacts = dbService.getScrollData();
		List<PhoneContactsBean> phoneContacts = null;
		// With no stored contacts this returns null, and onPostExecute leaves the list as it was.
		if(contacts != null && contacts.size() > 0) {
			phoneContacts = new ArrayList<PhoneContactsBean>();
			// 初始化常用联系人数据，创建list
			for (UserBean c : contacts) {
				PhoneContactsBean phoneContactsBean = new PhoneContactsBean(c, false);
				// The logged-in user is left out of the candidates.
				if(phoneContactsBean.getBean().getUserId() != UserContext.getUserBean(activity.self).getUserId()) { // 排除自己
					// Users already in userMap, such as one passed in through the intent, start
					// out checked.
					if(activity.userMap.get(phoneContactsBean.getBean().getUserId()) != null) { // 从别的界面带过来的，需要勾选
						phoneContactsBean.setCheck(true);
					}
					phoneContacts.add(phoneContactsBean);
				}
			}
		}
		return phoneContacts;
	}

	@Override
	protected void onPostExecute(List<PhoneContactsBean> result) {
		super.onPostExecute(result);
		activity.closeLoading();
		// The list is replaced only when there are contacts.
		if (result != null && result.size() != 0){
			activity.mBeans.clear();
			activity.mBeans.addAll(result);
			// The list is sorted before the adapter and the letter strip are built, because
			// getStartIndex and the letter order depend on that order.
			Collections.sort(activity.mBeans, new PhoneContactsBean(null, true));
			activity.mAdapter.setContacts(activity.mBeans);
			new CreateDiscussionActivity$AsyncTask_UpdateNowWord(activity).execute();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.showLoading();
	}
}
