/*
 * Runs one search for a key against three local tables: contacts, teams and messages. It runs off
 * the main thread and merges the hits into MixBean items, contacts first, then teams, then message
 * records. The merged list is posted to the main thread through mHandler, where it replaces
 * searchList only if the search field still holds the same key. ChatFragment starts a new instance
 * for each debounced change and reads isRun to decide whether to stop the previous one.
 */
package bratelin.core.fragment;

import bratelin.core.bean.ChatBean;
import bratelin.core.bean.MixBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.TeamDBService;
import bratelin.core.tunynetenum.MixType;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.util.UserContext;

import java.util.ArrayList;
import java.util.List;

class SearchThread extends Thread {
	/**
	 * Set true when run starts and never reset to false, so a finished thread still reads as
	 * running.
	 */
	boolean isRun;
	private List<UserBean> userBeans;
	private List<TeamDetailBean> teamBeans;
	private List<ChatBean> chatBeans;
	private String searchKey;
	final ChatFragment chatFragment;

	SearchThread(ChatFragment chatFragment, String key) {
		this.chatFragment = chatFragment;
		searchKey = key;
		isRun = false;
	}

	@Override
	public void run() {
		super.run();
		isRun = true;
		userBeans = new ContactsDBService(chatFragment.self, UserContext
				.getUserBean(chatFragment.self).getUserId())
				.queryUserByKey(searchKey);
		teamBeans = new TeamDBService(chatFragment.self, UserContext
				.getUserBean(chatFragment.self).getUserId())
				.queryTeamByKey(searchKey);
		chatBeans = new MessageDBService(chatFragment.self, UserContext
				.getUserBean(chatFragment.self).getUserId())
				.queryMessageByKey(searchKey);
		// The list is local to this run and handed over only inside the posted Runnable, so the
		// worker thread never touches the shared searchList.
		final List<MixBean> list = new ArrayList<MixBean>();
		if (userBeans != null && userBeans.size() > 0) {
			UserBean tmpUser;
			for (int i = 0; i < userBeans.size(); i++) {
				tmpUser = userBeans.get(i);
				// Contacts are tagged TeamType.User. ChatFragment sends this tag as the
				// "ownerType" extra when the result is tapped.
				list.add(new MixBean(MixType.User, TeamType.User, tmpUser));
			}
		}
		if (teamBeans != null && teamBeans.size() > 0) {
			TeamDetailBean tmpTeam;
			for (int i = 0; i < teamBeans.size(); i++) {
				tmpTeam = teamBeans.get(i);
				list.add(new MixBean(MixType.Group, tmpTeam.getType(), tmpTeam));
			}
		}
		if (chatBeans != null && chatBeans.size() > 0) {
			ChatBean tmpChat;
			for (int i = 0; i < chatBeans.size(); i++) {
				tmpChat = chatBeans.get(i);
				list.add(new MixBean(MixType.Record, TeamType.User, tmpChat));
			}
		}
		// The shared searchList is changed only on the main thread. A result for a key the field no
		// longer holds (an older search that was not stopped) is dropped.
		chatFragment.mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Example: a search for "ab" that finishes after the field has become "abc" is
				// discarded, and the later "abc" search fills the list.
				if (!searchKey.equals(chatFragment.searchEditText.getText().toString())) {
					return;
				}
				chatFragment.searchList.clear();
				chatFragment.searchList.addAll(list);
				chatFragment.searchBaseAdapter.setMixes(chatFragment.searchList);
			}
		});
	}
}// 搜索線程
