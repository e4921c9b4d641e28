/*
 * Lets the user pick contacts and start a discussion group with them. initElement binds the views
 * and adds the group header row to the list, and initData then fills them. initData must run after
 * initElement because it uses those fields. setMoreAction starts Task_Init_Contacts, which loads
 * the stored contacts and sorts them into mBeans, then starts AsyncTask_UpdateNowWord to build the
 * side letter strip. Row taps add or remove users in userMap and in the avatar row. The OK button
 * sends the ids in userMap through CreateDiscussionTask, which on success broadcasts the new
 * discussion and opens TeamChatActivity.
 */
package bratelin.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.adapter.ContactAdapter;
import bratelin.core.bean.DiscussionBean;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.user.UserCache;
import bratelin.core.util.PinYinTools;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CreateDiscussionActivity extends BaseActivity{
	/**
	 * Sorted contact rows shown by mAdapter. A list position minus the header count indexes into
	 * it, and the scroll listener, getStartIndex and the letter task all read it.
	 */
	List<PhoneContactsBean> mBeans = new ArrayList<PhoneContactsBean>();
	/**
	 * Selected members keyed by user id, created in initData. A present key means the user is in
	 * the group; it pre-checks rows and supplies the userIds sent to the server. Putting the same
	 * id again replaces the entry.
	 */
	Map<Long, UserBean> userMap;
	private View headerView;
	private CustomShapeImageView headerImageView;
	private ImageView headerLineImageView;
	private TextView headerTextView;
	ContactAdapter mAdapter;
	private TextView titleRightButton;
	private AsyncImageLoader mAsyncImageLoader;
	private LinearLayout mHeaderLayout;
	private ImageButton titleLeftImageButton;
	private TextView titleCenterTextView;
	LinearLayout wordLinearLayout;
	/**
	 * Distinct upper-case first letters in mBeans order. Child i of wordLinearLayout shows entry
	 * i. It stays empty until AsyncTask_UpdateNowWord runs.
	 */
	List<String> wordChars = new ArrayList<String>();
	ListView mListView;

	WindowManager mWindowManager;

	/**
	 * Floating letter shown while scrolling or touching the strip. It lives in the window manager,
	 * not in the layout, and onDestroy removes it.
	 */
	TextView mDialogText;
	
	@Override
	protected void initData() {
		titleCenterTextView.setText(R.string.title_createDiscussion); 
		titleLeftImageButton.setVisibility(View.VISIBLE); 
		titleLeftImageButton.setImageResource(R.drawable.referer_ico); 
		titleRightButton.setText(R.string.button_ok);
		userMap = new HashMap<Long, UserBean>();
		mAsyncImageLoader = new AsyncImageLoader(self);
		headerImageView.setImageResource(R.drawable.discussion_default_head); 
		headerTextView.setText(R.string.item_systemTeam);
		headerLineImageView.setVisibility(View.GONE);
		
		// 手机通讯录列表
		mAdapter = new ContactAdapter(self);
		mListView.setAdapter(mAdapter);
		
		mWindowManager = (WindowManager)self.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Inflated with no parent because it is handed straight to the window manager as its own
		// window.
		mDialogText = (TextView)inflater.inflate(R.layout.adp_contat_dialog_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The add is posted to the list's queue, so it runs after the current setup step, once the
		// list's message queue gets to it.
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
				 // Not focusable and not touchable, so key and touch input still reach the list
				 // beneath; a translucent format lets the letter's background show through.
				 WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
		                 LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
		                 WindowManager.LayoutParams.TYPE_APPLICATION,
		                 WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
		                         | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
		                 PixelFormat.TRANSLUCENT);

		         mWindowManager.addView(mDialogText, lp);
				
			}
		});
		
		// 将一个新的显示到组头里
		long userId = getIntent().getLongExtra("user", 0);
		// 0 is the default when the "user" extra is missing, so no one is preselected in that
		// case.
		if (userId != 0) {
			UserCache userCache = UserCache.getInstance(self);
			// The callback handles a user that getUser cannot return at once; a user it does
			// return is added directly below.
			userCache.setUserLoadListener(new UserLoadCallback() {
				
				@Override
				public void onUserLoad(UserBean bean) {
					if (bean != null) {
						userMap.put(bean.getUserId(), bean);
						addUser(bean);
					}
				}
			});
			UserBean bean = userCache.getUser(userId);
			if (bean != null) {
				userMap.put(bean.getUserId(), bean);
				addUser(bean);
			}
		}
	}

	// 添加一个大组成员头像
	final void addUser(UserBean bean) {
		View view = LayoutInflater.from(self).inflate(R.layout.adp_create_discussion_userhead, null);
		// The user id tag is what removeUser looks up with findViewWithTag.
		view.setTag(bean.getUserId());
		CustomShapeImageView avatar = (CustomShapeImageView)view.findViewById(R.id.adp_profile_image);
		mAsyncImageLoader.loadBitmap(self, false, UrlUtil.GetFullUrl(self, bean.getAvatarUrl()), avatar, CompressFormat.JPEG);
		mHeaderLayout.addView(view);
	}
	
	@Override
	protected void initElement() {
		titleLeftImageButton = (ImageButton)findViewById(R.id.titleLeftButton);
		titleRightButton = (TextView)findViewById(R.id.titleRightButton);
		mListView = (ListView)findViewById(R.id.createDiscussionListView);
		mHeaderLayout = (LinearLayout)findViewById(R.id.createDiscussionHeader);
		wordLinearLayout = (LinearLayout)findViewById(R.id.wordLinearLayout);
		titleCenterTextView = (TextView)findViewById(R.id.titleCenterTextView); 
		// 加载组头布局
		headerView = LayoutInflater.from(self).inflate(R.layout.adp_contact_header, null);
		headerImageView = (CustomShapeImageView)headerView.findViewById(R.id.adp_profile_image);
		headerLineImageView = (ImageView)headerView.findViewById(R.id.adp_profile_line);
		headerTextView = (TextView)headerView.findViewById(R.id.adp_trueName);
		mListView.addHeaderView(headerView);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The overlay window is removed with the activity, however it goes (back, a broadcast that
		// closes all screens, a configuration change), so it is not left attached to the window
		// manager.
		mWindowManager.removeView(mDialogText);
		super.onDestroy();
	}

	@Override
	protected void setContentView() {
		setContentView(R.layout.actvity_create_discussion);
	}

	@Override
	protected void setListeners() {
		titleLeftImageButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		titleRightButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// At least one selected user is required. This also keeps the id string non-empty
				// for the substring that trims its trailing comma in CreateDiscussionTask.
				if (userMap.size() > 0) {
					new CreateDiscussionTask(CreateDiscussionActivity.this).execute();
				} else {
					showToastForLong(R.string.prompt_discussionMin);
				}
			}
		});
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(self, MyTeamActivity.class);
				startActivity(intent);
			}
		});
		
		// 通讯录点击事件
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions count the header row. For example, with one header, tapping position 3
				// toggles mBeans index 2.
				position = position - mListView.getHeaderViewsCount();
				mBeans.get(position).setCheck(!mBeans.get(position).isCheck());
				// Passing the list again redraws the row's check state before userMap and the
				// avatar row are updated to match.
				mAdapter.setContacts(mBeans);
				if (mBeans.get(position).isCheck()) {
					userMap.put(mBeans.get(position).getBean().getUserId(), mBeans.get(position).getBean());
					addUser(mBeans.get(position).getBean());
				} else {
					userMap.remove(mBeans.get(position).getBean().getUserId());
					removeUser(mBeans.get(position).getBean());
				}
			}
		});
		
		mListView.setOnScrollListener(mOnScrollListener);
				
		wordLinearLayout.setOnTouchListener(mOnTouchListener);
	}
	
	@Override
	protected void setMoreAction() {
		new Task_Init_Contacts(this).execute();
	}
	
	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Dragging shows the letter and stopping hides it; a fling leaves the visibility as it
			// is.
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				mDialogText.setVisibility(View.GONE);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mDialogText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// List positions count the header row (群聊); while it is at the top no letter shows.
			firstVisibleItem -= mListView.getHeaderViewsCount();
			if (mBeans == null || mBeans.size() <= 0 || firstVisibleItem < 0) {
				return;
			}
			
			// Only the first character is taken, then mapped through PinYinTools.getFirst, the
			// same mapping getStartIndex uses to find a section.
			String word = mBeans.get(firstVisibleItem).getBean().getTrueName().substring(0,1).toUpperCase();
			
			if (word == null || word.isEmpty()) {
				return;
			}
			word = PinYinTools.getFirst(word.substring(0, 1)).toUpperCase();
			
			mDialogText.setText(word);
		}
	};
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		
		// y is the last raw touch y, used to tell the direction of movement; index is the slot
		// last highlighted, which is greyed again on release.
		private int y = 0;
		private int index;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Without contacts the strip has no letters to choose from.
			if (wordChars.isEmpty()) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDialogText.setVisibility(View.VISIBLE);
				y = (int)event.getRawY();
				index = moveToSelectWord(getNowIndex(y, false));
				break;
			case MotionEvent.ACTION_UP:
				mDialogText.setVisibility(View.INVISIBLE);
				((TextView)wordLinearLayout.getChildAt(index)).setTextColor(getResources().getColor(R.color.grey_highlight));
				break;
			case MotionEvent.ACTION_MOVE:
				// True when the raw y has decreased, meaning the finger moved up. getNowIndex then
				// shifts the result by one slot.
				boolean isDown = (float)y - event.getRawY() > 0;
				y = (int)event.getRawY();
				index = moveToSelectWord(getNowIndex(y, isDown));
			// MOVE falls through into default, which only breaks, so the fall-through has no extra
			// effect.
			default:
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Maps a raw y to a letter slot on the strip. For example, with a height of 260 and 26
	 * letters, each slot is 10 px. An offset of 45 gives index 4, or 5 when isDown adds one slot.
	 * The result is clamped to 0..size-1.
	 */
	final int getNowIndex(int y , boolean isDown) {
		int index = 0;
		int[] location = new int[2];
		wordLinearLayout.getLocationInWindow(location);
		int downHeight = isDown ? wordLinearLayout.getHeight() / wordChars.size() : 0;
		int y1 = y - location[1] + downHeight;
		// A touch above the strip gives a negative y1. Integer division rounds toward zero: -5 *
		// 26 / 260 gives 0, and larger negatives fall to the clamp below.
		index = y1 * wordChars.size() / wordLinearLayout.getHeight();
		index = index >= 0 ? index : 0;
		index = index >= wordChars.size() ? wordChars.size() - 1 : index;
		return index;
	}
	
	/**
	 * Linear scan that returns the first mBeans index whose mapped initial starts with word, or -1
	 * when no contact has it. Because mBeans is sorted before the strip exists, the first match is
	 * where that letter's rows begin.
	 */
	private int getStartIndex(String word) {
		
		String wordHeader = "";
		for(int i= 0; i< mBeans.size(); i++) {
			
			wordHeader = PinYinTools.getFirst(mBeans.get(i).getBean().getTrueName().substring(0, 1)).toUpperCase();
			wordHeader = wordHeader.isEmpty() ? "" : wordHeader;
			if (wordHeader.indexOf(word) == 0) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Shows the letter, jumps the list to its first contact and colours only the chosen slot red.
	 * The index is returned unchanged so the touch listener can remember it. For example, a start
	 * of 4 with one header calls setSelection(5).
	 */
	final int moveToSelectWord(int index) {
		 mDialogText.setText(wordChars.get(index));
		 int start = getStartIndex(wordChars.get(index));
		 if(start != -1) {
			 mListView.setSelection(start + mListView.getHeaderViewsCount());
		 }
		 for (int i = 0; i < wordChars.size(); i++) {
			 TextView txt = (TextView)wordLinearLayout.getChildAt(i);
			 if (i == index) {
				 txt.setTextColor(Color.RED);
			 } else {
				 txt.setTextColor(getResources().getColor(R.color.grey_highlight));
			 }
		 }
		 return index;
	}
	
	// 移除一个成员头像
	final void removeUser(UserBean bean) {
		// Finds the avatar through the user id tag set in addUser, so the same id must be passed
		// that was used when adding.
		mHeaderLayout.removeView(mHeaderLayout.findViewWithTag(bean.getUserId()));
	}

	// 创建讨论组的TASK
	static class CreateDiscussionTask extends AsyncTask<String, String, MessageDataBean<DiscussionBean>> {
		final CreateDiscussionActivity activity;

		CreateDiscussionTask(CreateDiscussionActivity activity){
			super();
			this.activity = activity;
		}

		@Override
		protected MessageDataBean<DiscussionBean> doInBackground(String... params) {
			List<TypedNameValuePair> paramsList = new ArrayList<TypedNameValuePair>();
			StringBuffer s = new StringBuffer();
			// Joins the keys as "12,15,", and the trailing comma is cut off below, giving
			// userIds=12,15. The order follows HashMap iteration.
			Iterator<Long> userId = activity.userMap.keySet().iterator();
			while(userId.hasNext()) {
				s.append(userId.next() + ",");
			}
			String url = UrlUtil.GetFullUrl(activity.self, R.string.Action_CreateDisscussion)+"?userIds="+s.substring(0, s.length()-1);
			// The ids travel in the query string; the parameter list sent in the body is empty.
			String result = HttpUtil.postRequest(activity.self, url, paramsList);
			// An empty, null or non-JSON response yields null, which onPostExecute reports as a create
			// error.
			MessageDataBean<DiscussionBean> messageDataBean;
			try {
				messageDataBean = StringUtil.isNullOrEmpty(result) ? null : new Gson().<MessageDataBean<DiscussionBean>>fromJson(result,new TypeToken<MessageDataBean<DiscussionBean>>() {}.getType());
			} catch (JsonSyntaxException e) {
				messageDataBean = null;
			}
			return messageDataBean;
		}

		@Override
		protected void onPostExecute(MessageDataBean<DiscussionBean> result) {
			super.onPostExecute(result);
			activity.closeLoading();
			if (result == null) {
				activity.showToastForLong(R.string.prompt_createDisscusssionError);
			}
			else if(!result.isStatus()){
				activity.showToastForLong(result.getMessage());
			}
			else {
				// The same intent is first broadcast under this action, then given
				// TeamChatActivity as its target to open the new chat with the same extras.
				Intent intent = new Intent("action_create_discussion");
				intent.putExtra("ownerId", result.getData().getId());
				// The discussion's description is used when its name is null or empty.
				intent.putExtra("sessionName", StringUtil.isNullOrEmpty(result.getData().getName()) ? result.getData().getDescription() : result.getData().getName());
				intent.putExtra("ownerType", TeamType.Discussion.getValue());
				activity.sendBroadcast(intent);

				intent.setClass(activity.self, TeamChatActivity.class);
				activity.startActivity(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoading();
		}
	}

	static class Task_Init_Contacts extends	AsyncTask<String, String, List<PhoneContactsBean>> {
		final CreateDiscussionActivity activity;
	
		Task_Init_Contacts(CreateDiscussionActivity activity){
			super();
			this.activity = activity;
		}
		@Override
		protected List<PhoneContactsBean> doInBackground(String... arg0) {
			// Runs off the main thread and reads the contacts stored for the signed-in user.
			ContactsDBService dbService = new ContactsDBService(activity.self, UserContext.getUserBean(activity.self).getUserId());
			List<UserBean> contacts = dbService.getScrollData();
			List<PhoneContactsBean> phoneContacts = null;
			// With no stored contacts the task returns null, and onPostExecute then leaves mBeans,
			// the adapter and the strip unchanged.
			if(contacts != null && contacts.size() > 0) {
				phoneContacts = new ArrayList<PhoneContactsBean>();
				// 初始化常用联系人数据，创建list
				for (UserBean c : contacts) {
					PhoneContactsBean phoneContactsBean = new PhoneContactsBean(c, false);
					// The signed-in user is never listed, since the creator cannot pick
					// themselves.
					if(phoneContactsBean.getBean().getUserId() != UserContext.getUserBean(activity.self).getUserId()) { // 排除自己
						// Users already in userMap, such as one passed through the intent, start
						// checked so the rows agree with the avatar row.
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
			if (result != null && result.size() != 0){
				activity.mBeans.clear();
				activity.mBeans.addAll(result);
				// A PhoneContactsBean instance serves as the comparator. Sorting must finish
				// before the letter task runs, because wordChars takes its order from mBeans.
				Collections.sort(activity.mBeans, new PhoneContactsBean(null, true));
				activity.mAdapter.setContacts(activity.mBeans);
				new AsyncTask_UpdateNowWord(activity).execute();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			activity.showLoading();
		}
	}

	// 更新弹出的字母
	static class AsyncTask_UpdateNowWord extends AsyncTask<Integer, Integer, String> {
		final CreateDiscussionActivity activity;

		AsyncTask_UpdateNowWord(CreateDiscussionActivity activity){
			super();
			this.activity = activity;
		}
		@Override
		protected String doInBackground(Integer... arg0) {
			// Rebuilds wordChars from mBeans off the main thread. Digit initials get no slot, and
			// only the first occurrence of each letter is kept.
			activity.wordChars.clear();
			int count = 0;
			String word = "";
			for (PhoneContactsBean c : activity.mBeans) {
				// Uses getTrueNameFirstLetter, while onScroll and getStartIndex map names through
				// PinYinTools.getFirst.
				word = c.getBean().getTrueNameFirstLetter().substring(0, 1).toUpperCase();
				if (activity.wordChars.indexOf(word) == -1 && "0123456789".indexOf(word) == -1)
					activity.wordChars.add(word);
				++count;
			}

			// Returns the last letter read; onPostExecute does not use it.
			return word;
		}

		@Override
		protected void onPostExecute(String result) {
			// Rebuilds the strip from wordChars so that child i always matches entry i.
			activity.wordLinearLayout.removeAllViews();

			for (int i = 0; i < activity.wordChars.size(); i++) {
				TextView textView = (TextView) LayoutInflater.from(activity.self).inflate(R.layout.adp_create_discussion_word_char, null);
				textView.setTag(activity.wordChars.get(i));
				textView.setText(activity.wordChars.get(i));
				// The id equals the slot index, the same index the touch handler passes to
				// getChildAt.
				textView.setId(i);
				activity.wordLinearLayout.addView(textView);
			}
		}

	}
}
