package bratelin.core.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Color;
import android.graphics.PixelFormat;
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
import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.user.UserCache;
import bratelin.core.util.PinYinTools;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateDiscussionActivity extends BaseActivity{
	List<PhoneContactsBean> mBeans = new ArrayList<PhoneContactsBean>();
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
	List<String> wordChars = new ArrayList<String>();
	ListView mListView;

	WindowManager mWindowManager;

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
		
		mDialogText = (TextView)inflater.inflate(R.layout.adp_contat_dialog_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// The letter popup is added as its own window overlay. The flags keep it from taking focus
		// or touches, so the list and letter strip underneath still get them.
		mListView.post(new Runnable() {
			
			@Override
			public void run() {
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
		long single = getIntent().getLongExtra("user", 0);
		// The "user" extra carries one user id to preselect; 0 means none was passed.
		if (single != 0) {
			UserCache userCache = UserCache.getInstance(self);
			// The listener is set before getUser so a user not yet cached is still added when it
			// loads later. A cached user is added at once by the branch below.
			userCache.setUserLoadListener(new UserLoadCallback() {
				
				@Override
				public void onUserLoad(UserBean bean) {
					if (bean != null) {
						userMap.put(bean.getUserId(), bean);
						addUser(bean);
					}
				}
			});
			UserBean bean = userCache.getUser(single);
			if (bean != null) {
				userMap.put(bean.getUserId(), bean);
				addUser(bean);
			}
		}
	}

	// 添加一个大组成员头像
	final void addUser(UserBean bean) {
		View view = LayoutInflater.from(self).inflate(R.layout.adp_create_discussion_userhead, null);
		// The tag is the user id, so removeUser can find this avatar again with findViewWithTag.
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
				
				// A discussion needs at least one selected member. The create task also relies on
				// a non-empty userMap to build its id list.
				if (userMap.size() > 0) {
					new CreateDiscussionActivity$CreateDiscussionTask(CreateDiscussionActivity.this).execute();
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
				// The header row takes list position 0, so list position 1 maps to mBeans index 0.
				position = position - mListView.getHeaderViewsCount();
				// The check flag, userMap and the header avatars change together, keyed by user
				// id, so they stay in step.
				mBeans.get(position).setCheck(!mBeans.get(position).isCheck());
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
		new CreateDiscussionActivity$Task_Init_Contacts(this).execute();
	}
	
	private OnScrollListener mOnScrollListener = new OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The popup letter shows only while the finger drags the list and hides when scrolling
			// stops.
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
			
			String word = mBeans.get(firstVisibleItem).getBean().getTrueName().substring(0,1).toUpperCase();
			
			if (word == null || word.isEmpty()) {
				return;
			}
			// Reduces the first character of the name to its pinyin initial.
			word = PinYinTools.getFirst(word.substring(0, 1)).toUpperCase();
			
			mDialogText.setText(word);
		}
	};
	
	private OnTouchListener mOnTouchListener = new OnTouchListener() {
		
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
				// True when the finger moved up since the last event. getNowIndex then adds one
				// letter slot to the offset.
				boolean isDown = (float)y - event.getRawY() > 0;
				y = (int)event.getRawY();
				index = moveToSelectWord(getNowIndex(y, isDown));
			default:
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Maps a raw y to a letter slot on the strip. For example, with a height of 260 and 26
	 * letters, each slot is 10 px. An offset of 45 gives index 4, or 5 when isDowm adds one slot.
	 * The result is clamped to 0..size-1.
	 */
	final int getNowIndex(int y , boolean isDowm) {
		int index = 0;
		int[] location = new int[2];
		wordLinearLayout.getLocationInWindow(location);
		int downHeight = isDowm ? wordLinearLayout.getHeight() / wordChars.size() : 0;
		int y1 = y - location[1] + downHeight;
		index = y1 * wordChars.size() / wordLinearLayout.getHeight();
		index = index >= 0 ? index : 0;
		index = index >= wordChars.size() ? wordChars.size() - 1 : index;
		return index;
	}
	
	/**
	 * Returns the first contact whose pinyin initial starts with word, or -1 if none does. Because
	 * mBeans is sorted, that is where the letter's group begins.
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
	 * Assumes the strip's children are in the same order as wordChars, as built by
	 * AsyncTask_UpdateNowWord. The chosen letter turns red and all others grey.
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
		// Finds the avatar by the user-id tag set in addUser.
		mHeaderLayout.removeView(mHeaderLayout.findViewWithTag(bean.getUserId()));
	}
}
