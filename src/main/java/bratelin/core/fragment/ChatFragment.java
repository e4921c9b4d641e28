/*
 * Holds the chat tab's views and the state that the package's tasks read and write directly:
 * sessionBeans, mAdapter, mListView, searchList, searchBaseAdapter and searchEditText.
 * onCreateView wires things in a fixed order. initElement finds the views and adds the list
 * headers, initData creates the adapters and lists, and setListeners attaches the handlers. It
 * then starts the cache load, which in turn starts the server load. Search typing is delayed
 * through mHandler into a SearchThread, and opening or closing the search overlay broadcasts
 * "action_change_bottom" with an "isShow" flag so the host can hide or show its bottom bar.
 */
package bratelin.core.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.adapter.MixAdapter;
import bratelin.core.adapter.SessionAdapter;
import bratelin.core.bean.ChatBean;
import bratelin.core.bean.MixBean;
import bratelin.core.bean.SessionBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.ui.BaseActivity;
import bratelin.core.ui.CreateDiscussionActivity;
import bratelin.core.ui.MyTeamActivity;
import bratelin.core.ui.SettingActivity;
import bratelin.core.ui.TeamChatActivity;
import bratelin.core.user.UserCache;
import bratelin.core.util.KeyBoardUtil;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.view.imageview.CustomShapeImageView;
import bratelin.core.view.listview.XListView;
import bratelin.core.view.listview.XListViewListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Chat tab: shows the session list, a search overlay over contacts, teams and messages, and a
 * popup menu. Every view setup and task goes through self, the host activity: setActivity gives it,
 * and onCreate takes it again for a fragment the system recreates.
 */
public class ChatFragment extends Fragment {
	View titleView;
	View searchCancelView;
	/**
	 * Displays sessionBeans. The package's tasks call setSessions on it after each change to that
	 * list.
	 */
	SessionAdapter mAdapter;
	private TextView titleCenterTextView;
	private ImageButton titleRightImageButton;
	/**
	 * Static, so it is shared by every instance of the fragment. Each showMoreSetPopupWindow call
	 * replaces it, and the buttons dismiss whichever popup it holds at click time.
	 */
	static PopupWindow morePopupWindow;
	private CustomShapeImageView headerImageView;
	private TextView headerTextView;
	/**
	 * Text of the first list header. It stays hidden until showErrorTap shows it, and a tap hides
	 * it again.
	 */
	TextView errorHeaderTextView;
	ListView searchListView;
	EditText searchEditText;
	RelativeLayout searchView;
	/**
	 * The most recently started search, kept so that mHandler can try to stop it before starting
	 * the next one.
	 */
	SearchThread searchThread;
	private View headerView;
	private View errorHeaderView;
	/**
	 * Backing list of mAdapter. Item index equals the list view position minus
	 * getHeaderViewsCount().
	 */
	List<SessionBean> sessionBeans;
	XListView mListView;
	MixAdapter searchBaseAdapter;
	List<MixBean> searchList;
	RelativeLayout searchLayout;
	private long sessionId = 0L;
	/**
	 * Receives message 0, posted by the search text watcher. It tries to stop a still-running
	 * search (exceptions are swallowed) and starts a new SearchThread with the field's current
	 * text. SearchThread posts its result Runnable to this same handler, and posted Runnables run
	 * directly without reaching handleMessage.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (searchThread != null) {
				if (searchThread.isRun) {
					try {
						searchThread.stop();
					} catch (Exception e) {
					}

				}
			}
			searchThread = new SearchThread(ChatFragment.this,
					searchEditText.getText().toString());
			searchThread.start();
		}
	};
	/**
	 * Host activity used for every context, toast, loading indicator and broadcast. It must be set
	 * before onCreateView, because initElement inflates the headers with it.
	 */
	BaseActivity self;

	/**
	 * Must run after initElement, since it configures views found there. It also creates
	 * sessionBeans, which every task in the package expects to be non-null. Pull-to-refresh is
	 * enabled and load-more disabled.
	 */
	private void initData() {
		headerImageView.setImageResource(R.drawable.icon_discuss_group);
		headerTextView.setText(R.string.group_chat);
		searchBaseAdapter = new MixAdapter(self);
		searchList = new ArrayList<MixBean>();
		titleCenterTextView.setText(R.string.activity_title_chat);
		titleRightImageButton.setImageResource(R.drawable.icon_more);
		titleRightImageButton.setVisibility(View.VISIBLE);
		mAdapter = new SessionAdapter(self);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(false);
		sessionBeans = new ArrayList<SessionBean>();
		searchListView.setAdapter(searchBaseAdapter);
	}

	/**
	 * The error header is added before the group-chat header, so it is the top row. Both count in
	 * getHeaderViewsCount(), which the click handlers subtract.
	 */
	private void initElement(View view) {
		searchCancelView = view.findViewById(R.id.main_search_cancel);
		titleView = view.findViewById(R.id.common_title);
		searchView = (RelativeLayout) view.findViewById(R.id.main_search);
		searchLayout = (RelativeLayout) view.findViewById(R.id.search_layout);
		searchListView = (ListView) view.findViewById(R.id.search_listview);
		searchEditText = (EditText) view.findViewById(R.id.main_search_info);
		// The field stays disabled until the search placeholder is tapped, which enables it and
		// gives it focus.
		searchEditText.setEnabled(false);
		mListView = (XListView) view.findViewById(R.id.main_chat_listview);
		titleCenterTextView = (TextView) view.findViewById(R.id.main_title_tv);
		titleRightImageButton = (ImageButton) view
				.findViewById(R.id.main_image_more);
		// header
		errorHeaderView = LayoutInflater.from(self).inflate(
				R.layout.chat_header_error, null);
		errorHeaderTextView = (TextView) errorHeaderView
				.findViewById(R.id.header_error_textview);
		errorHeaderTextView.setVisibility(View.GONE);
		mListView.addHeaderView(errorHeaderView);
		headerView = LayoutInflater.from(self).inflate(
				R.layout.chat_header_group, null);
		headerImageView = (CustomShapeImageView) headerView
				.findViewById(R.id.chat_search_image);
		headerTextView = (TextView) headerView
				.findViewById(R.id.chat_search_textview);
		mListView.addHeaderView(headerView);
	}

	private void setListeners() {
		errorHeaderTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				errorHeaderTextView.setVisibility(View.GONE);
			}
		});
		// Cancel restores the normal title and bottom bar and empties the field. Emptying the
		// field also hides the results through the text watcher.
		searchCancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("action_change_bottom");
				intent.putExtra("isShow", true);
				self.sendBroadcast(intent);
				searchLayout.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
				searchCancelView.setVisibility(View.GONE);
				searchEditText.setText("");
				KeyBoardUtil.setKeyBoardInvisible(self, searchEditText);
			}
		});
		// The group-chat header row opens MyTeamActivity instead of a session.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyTeamActivity.class);
				startActivity(intent);
			}
		});
		searchEditText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchLayout.setVisibility(View.VISIBLE);
				Intent intent = new Intent("action_change_bottom");
				intent.putExtra("isShow", false);
				self.sendBroadcast(intent);
				titleView.setVisibility(View.GONE);
			}
		});
		// Tapping the overlay outside the results closes search through onBackDown, then disables
		// the field and shows the placeholder again, returning to the state initElement set.
		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackDown();
				searchEditText.setEnabled(false);
				searchEditText.clearFocus();
				searchView.setVisibility(View.VISIBLE);
				KeyBoardUtil.setKeyBoardInvisible(self, searchEditText);
			}
		});
		// searchView is the placeholder shown while search is closed. Tapping it swaps in the live
		// field, gives it focus and raises the keyboard.
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchEditText.setEnabled(true);
				searchView.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				Intent intent = new Intent("action_change_bottom");
				intent.putExtra("isShow", false);
				self.sendBroadcast(intent);
				titleView.setVisibility(View.GONE);
				searchEditText.requestFocus();
				KeyBoardUtil.setKeyBoardVisible(self, searchEditText);
			}
		});
		searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (searchEditText.hasFocus()) {
					searchLayout.setVisibility(View.VISIBLE);
					Intent intent = new Intent(
							"action_change_bottom");
					intent.putExtra("isShow", false);
					self.sendBroadcast(intent);
					titleView.setVisibility(View.GONE);
				}
			}
		});
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text hides the results and clears them at once, so old matches never show
				// for a blank query.
				if (StringUtil.isNullOrEmpty(searchEditText.getText()
						.toString())) {
					searchListView.setVisibility(View.GONE);
					searchCancelView.setVisibility(View.GONE);
					searchList.clear();
					searchBaseAdapter.setMixes(searchList);
				} else {
					searchListView.setVisibility(View.VISIBLE);
					searchCancelView.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each change cancels the pending search and queues a new one 200 ms later, so
				// only a pause in typing triggers a search. Example: typing "a" then "b" within
				// 200 ms searches "ab" once. Blank text queues nothing.
				mHandler.removeMessages(0);
				if (!StringUtil.isNullOrEmpty(searchEditText.getText()
						.toString())) {
					mHandler.sendEmptyMessageDelayed(0, 200);
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions include the header rows. With two headers, position 2 maps to
				// sessionBeans index 0.
				position = position - mListView.getHeaderViewsCount();
					Intent intent = new Intent(self, TeamChatActivity.class);
					intent.putExtra("sessionId",
							sessionBeans.get(position).getId());
					intent.putExtra("sessionName",
							sessionBeans.get(position).getName());
					// For a one-to-one session the "ownerId" extra is the other party: the user id
					// when the owner is the current user, otherwise the owner id.
					if (sessionBeans.get(position).getOwnerType() == TeamType.User) {
						intent.putExtra(
								"ownerId",
								sessionBeans.get(position).getOwnerId() == UserContext
										.getUserBean(self).getUserId() ? sessionBeans
										.get(position).getUserId() : sessionBeans
										.get(position).getOwnerId());
					} else {
						intent.putExtra(
								"ownerId",
								sessionBeans.get(position).getOwnerId());
					}
					intent.putExtra("ownerType",
							sessionBeans.get(position).getOwnerType().getValue());
					MLog.v("是否存在討論組" + sessionBeans.get(position).isInTeam());
					MessageDBService messageDBService = new MessageDBService(
							self, UserContext.getUserBean(self).getUserId());
					// The message row with id -1 holds a membership notice for the chat screen.
					// While still in the team its body is rewritten to an invitation text, but
					// only if the row exists. When no longer in the team it is rewritten or
					// created with a removal text, the current time and this session's id.
					ChatBean chatBean = messageDBService.getChatByMessageId(-1);
					if (sessionBeans.get(position).isInTeam()) {
						if (null!=chatBean) {
							chatBean.setBody("您被邀请加入"
									+ sessionBeans.get(position).getOwnerType()
											.getName());
							messageDBService.save(chatBean);
						}
					} else {
						if (null != chatBean) {
							chatBean.setBody("您已被移除"
									+ sessionBeans.get(position).getOwnerType()
											.getName());
							chatBean.setDateCreated(new Date());
							messageDBService.save(chatBean);
						} else {
							chatBean = new ChatBean();
							chatBean.setMessageId(-1);
							chatBean.setBody("您已被移除"
									+ sessionBeans.get(position).getOwnerType()
											.getName());
							chatBean.setDateCreated(new Date());
							chatBean.setSessionId(sessionBeans.get(position)
									.getId());
							messageDBService.save(chatBean);
						}
					}
					startActivity(intent);
			}
		});
		// Both callbacks reload page 1 from the server. Load-more is disabled in initData.
		mListView.setXListViewListener(new XListViewListener() {
			@Override
			public void onRefresh() {
				new AsyncTaskMessage(ChatFragment.this).execute();
			}

			@Override
			public void onLoadMore() {
				new AsyncTaskMessage(ChatFragment.this).execute();
			}
		});
		titleRightImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreSetPopupWindow(v);
			}
		});
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// "ownerType" always comes from the result's team type. Contacts and records carry
				// TeamType.User, and teams carry their own type.
				Intent intent = new Intent(self, TeamChatActivity.class);
				intent.putExtra("ownerType",
						searchList.get(position).getTeamType().getValue());
				// 1,user,2,group,3,record
				switch (searchList.get(position).getType()) {
					case User:
						UserBean userBean = (UserBean) searchList.get(position)
								.getData();
						intent.putExtra("sessionName",
								userBean.getTrueName());
						intent.putExtra("ownerId",
								userBean.getUserId());
						break;
					// A team without a name is titled by its description instead.
					case Group:
						TeamDetailBean teamDetailBean = (TeamDetailBean) searchList
								.get(position).getData();
						intent.putExtra(
								"sessionName",
								StringUtil.isNullOrEmpty(teamDetailBean.getName()) ? teamDetailBean
										.getDescription() : teamDetailBean
										.getName());
						intent.putExtra("ownerId",
								teamDetailBean.getId());
						break;
					case Record:
						ChatBean chatBean = (ChatBean) searchList.get(position)
								.getData();
						// For a record, the chat title is the sender's cached name and the owner is
						// the sender.
						intent.putExtra("sessionName",
								UserCache.getInstance(self).getUser(
										chatBean.getSenderId()).getTrueName());
						// Only record results pass a "sessionId" and "messageId". User and team
						// results open the chat by owner alone.
						intent.putExtra("sessionId",
								chatBean.getSessionId());
						intent.putExtra("messageId",
								chatBean.getMessageId());
						intent.putExtra("ownerId",
								chatBean.getSenderId());
						break;
					default:
						break;
				}
				startActivity(intent);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The session is taken at the long press, once the headers are removed, so a reload
				// before the delete finishes cannot swap in another one.
				final SessionBean session = sessionBeans.get(position
						- mListView.getHeaderViewsCount());
				AlertDialog.Builder builder = new AlertDialog.Builder(self);
				builder.setTitle("提示：");
				builder.setMessage("确定要删除该聊天？");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								new AsyncTaskDeleteSession(ChatFragment.this,
										session).execute();
							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.show();
				// Returning true consumes the long press, so the item click that would open the
				// session does not follow.
				return true;
			}
		});
	}

	/**
	 * Builds a new popup on each call. The empty BitmapDrawable background together with
	 * setFocusable(true) lets an outside tap or the back key dismiss it.
	 */
	final void showMoreSetPopupWindow(View v) {
		View view = LayoutInflater.from(self).inflate(
				R.layout.layout_popwindow_main, null);
		Button discussMakeButton = (Button) view
				.findViewById(R.id.popwindow_discuss_make_button);
		Button allReadButton = (Button) view
				.findViewById(R.id.popwindow_all_read_button);
		Button settingButton = (Button) view
				.findViewById(R.id.popwindow_setting_button);
		morePopupWindow = new PopupWindow(self);
		discussMakeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, CreateDiscussionActivity.class);
				morePopupWindow.dismiss();
				startActivity(intent);
			}
		});
		// The "all read" button only reloads the session list. AsyncTaskMessage closes the loading
		// indicator shown here when it finishes.
		allReadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				self.showLoading();
				new AsyncTaskMessage(ChatFragment.this).execute();
				morePopupWindow.dismiss();
			}
		});
		settingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, SettingActivity.class);
				morePopupWindow.dismiss();
				startActivity(intent);
			}
		});
		morePopupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		morePopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		morePopupWindow.setContentView(view);
		morePopupWindow.setFocusable(true);
		morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupWindow.showAsDropDown(v);
	}

	/**
	 * Clears only the on-screen list. The local session and message tables are untouched.
	 */
	public void clearAllRecord() {
		sessionBeans.clear();
		mAdapter.setSessions(sessionBeans);
	}

	/**
	 * Returns false when it closed an open search overlay, meaning the back press was handled, and
	 * true when nothing was open, so the caller may go on to close the screen.
	 */
	public boolean onBackDown() {
		boolean easyClose = true;
		if (searchLayout.getVisibility() == View.VISIBLE) {
			Intent intent = new Intent("action_change_bottom");
			intent.putExtra("isShow", true);
			self.sendBroadcast(intent);
			searchLayout.setVisibility(View.GONE);
			titleView.setVisibility(View.VISIBLE);
			searchCancelView.setVisibility(View.GONE);
			searchEditText.setText("");
			easyClose = false;
		}
		return easyClose;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates (rotation, process restore) comes without setActivity.
		self = (BaseActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_chat, null);
		initElement(view);
		initData();
		setListeners();
		// Started last, after initData created sessionBeans and mAdapter, which both tasks write
		// to.
		new AsyncTaskMessageCache(this).execute();
		return view;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void setActivity(BaseActivity self) {
		this.self = self;
	}

	/**
	 * Without a message the default connection-error text is used. The text is set even when the
	 * row is being hidden.
	 */
	public void showErrorTap(boolean show, String message) {
		errorHeaderTextView.setVisibility(show ? View.VISIBLE : View.GONE);
		if (StringUtil.isNullOrEmpty(message)) {
			errorHeaderTextView.setText(R.string.connect_error);
		} else {
			errorHeaderTextView.setText(message);
		}
	}

	/**
	 * Fetches one session from the server, saves it to the local table and then redraws the list
	 * from that table.
	 */
	public void updateSessionBySessionId(long sessionId) {
		new SessionInfoTask(this, sessionId).execute();
	}

	/**
	 * Reads the session table on the calling thread and replaces the whole list, so it reflects
	 * the latest saves made by SessionInfoTask or AsyncTaskMessage.
	 */
	public void updateSessionListByCache() {
		SessionDBService sessionDBService = new SessionDBService(self, UserContext.getUserBean(self).getUserId());
		List<SessionBean> list = sessionDBService.getScrollData();
		sessionBeans.clear();
		sessionBeans.addAll(list);
		mAdapter.setSessions(sessionBeans);
	}

	/**
	 * Any message posted here reloads the session list from the server. The handler is public, so
	 * other code can trigger a refresh by posting to it.
	 */
	public Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			new AsyncTaskMessage(ChatFragment.this).execute();
		}
	};
}
