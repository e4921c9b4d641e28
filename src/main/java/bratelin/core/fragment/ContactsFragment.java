/*
 * Shows the contact list with a search box, a letter strip for jumping through the list, and a
 * floating letter bubble. Contacts come first from the local database through Task_Init_Contacts,
 * and from the server through AsyncTask_Contacts when the database is empty or on Refresh; the
 * server path rewrites the database. Both paths sort the contacts into allContactsBeans, mirror
 * them into contactsBeans and rebuild wordChars and the strip. contactsBeans is the list the
 * adapter shows and the scroll and touch handlers read, and the search filter rebuilds it from
 * allContactsBeans. The header row shows the current user through initHead, which fetches that
 * user first when UserContext holds none.
 */
package bratelin.core.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import bratelin.core.R;
import bratelin.core.adapter.UserAdapter;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.dao.UserCommonDBService;
import bratelin.core.ui.BaseActivity;
import bratelin.core.ui.ContactToPhoneActivity;
import bratelin.core.ui.ContactsDetailActivity;
import bratelin.core.ui.DepartmentActivity;
import bratelin.core.user.UserCache;
import bratelin.core.util.PinYinTools;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ContactsFragment  extends Fragment{
    /**
     * Host activity, used as the Context for views, intents, databases and HTTP calls; set in
     * onCreate from getActivity and also by setActivity.
     */
    BaseActivity self;
    /**
     * Floating letter bubble added straight to the window in initData, shown while scrolling or
     * dragging on the strip, and removed in onDestroyView.
     */
    TextView mDialogText;
	WindowManager mWindowManager;
	/**
	 * Static, so it refers to the popup most recently made by showMoreSetPopupWindow in any
	 * instance of this fragment.
	 */
	static PopupWindow morePopupWindow;
	LinearLayout wordLinearLayout;
	/**
	 * Letters of the index strip, in the same order as the TextView children of wordLinearLayout;
	 * moveToSelectWord and the touch handler rely on child i showing wordChars.get(i).
	 */
	List<String> wordChars = new ArrayList<String>();
	TextView noDataTextView;
	ImageView deleteImageView;
	EditText searchEditText;
	ListView mListView;
	/**
	 * Full sorted contact list without the current user; both branches of the search filter start
	 * from this list.
	 */
	List<UserBean> allContactsBeans = new ArrayList<UserBean>();
	/**
	 * List the adapter currently shows: a filtered subset of allContactsBeans, or a copy of all of
	 * it when the search box is empty. Indexes in it are list positions minus the header row.
	 */
	List<UserBean> contactsBeans = new ArrayList<UserBean>();
	UserAdapter contactsBaseAdapter;
	private View headerView;
	/**
	 * Body of the header row; hidden while searching or while no current user is known.
	 */
	View headMainView;
	private CustomShapeImageView headerImageView;
	private TextView headerWordTextView;
	private TextView headerTextView;
	private TextView headerTextGroupView;
	private ImageView headerLineImageView;
	private TextView titleCenterTextView;
	private TextView titleLeftTextView;
	private TextView titleLeftMoreTextView;
	private ImageButton titleRightImageButton;
	private AsyncImageLoader mAsyncImageLoader;
	
	/**
	 * True while the last finger move on the strip went upward; getNowIndex and getStartIndex
	 * shift their results on it.
	 */
	boolean isToTop;
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int count,int after) {
			// Only the query is lowercased, while field values are compared as stored, so the
			// query LI finds a contact named Li Na only if some other field holds li in lowercase.
			String textString=String.valueOf(s).trim().toLowerCase();
			if(!textString.isEmpty()){
				if(!StringUtil.isNullOrEmpty(searchEditText.getText().toString())){
					headMainView.setVisibility(View.GONE);
					
				}
				deleteImageView.setVisibility(View.VISIBLE);
				contactsBeans.clear();
				
				// A contact matches when the query is a substring of any of the eight fields,
				// pinyin initials and full spellings included; the order of allContactsBeans is
				// kept, so the hits stay sorted.
				for (UserBean userBean : allContactsBeans) {
					if(isSearchKey(userBean.getTrueNameFirstLetter(),textString)
							||isSearchKey(userBean.getTrueNameFullLetter(),textString)
							||isSearchKey(userBean.getOrganizationFirstLetter(),textString)
							||isSearchKey(userBean.getOrganizationFullLetter(),textString)
							||isSearchKey(userBean.getMobile(),textString)
							||isSearchKey(userBean.getUserName(),textString)
							||isSearchKey(userBean.getTrueName(),textString)
							||isSearchKey(userBean.getOrganization(),textString)
									){
						contactsBeans.add(userBean);
					}
				}
				contactsBaseAdapter.setUsers(contactsBeans);
				// The strip is rebuilt from the filtered list, so it offers only letters found
				// among the hits.
				updateNowWords();
                if (contactsBeans.size() == 0) {
                    noDataTextView.setText(R.string.ct_err_no_find);
                    noDataTextView.setVisibility(View.VISIBLE);
                } else {
                    noDataTextView.setVisibility(View.GONE);
                }
			}else{
				// Empty or whitespace-only text restores the full list and the header row, and
				// hides the delete icon and the no-match text.
				headMainView.setVisibility(View.VISIBLE);
				deleteImageView.setVisibility(View.GONE);
				contactsBeans.clear();
				contactsBeans.addAll(allContactsBeans);
				contactsBaseAdapter.setUsers(contactsBeans);
				updateNowWords();
				noDataTextView.setVisibility(View.GONE);
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		@Override
		public void afterTextChanged(Editable s) {}
	};
	
	/**
	 * Plain substring test; a null or empty field never matches. An empty key would match any
	 * non-empty field, but onTextChanged sends empty text to its other branch.
	 */
	boolean isSearchKey(String data,String key){
		if(data==null||data.isEmpty()){
			return false;
		}
		return data.indexOf(key)>=0;
	}
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mDialogText.setVisibility(View.GONE);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mDialogText.setVisibility(View.VISIBLE);
				break;
			}
		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// List positions count the header row, so subtracting it turns firstVisibleItem into
			// an index into contactsBeans; -1 means the header is at the top, which maps to #.
			firstVisibleItem -= mListView.getHeaderViewsCount();
			if (contactsBeans != null && contactsBeans.size() > 0) {
				String word;
				if (firstVisibleItem < 0) {
					word = "#";
				} else {
					word = contactsBeans.get(firstVisibleItem).getTrueName().substring(0, 1).toUpperCase();
				}
				if (word != null&&!word.isEmpty()) {
					// PinYinTools.getFirst turns the first character of the name into an initial
					// letter before it is shown in the bubble.
					String firstLetter = PinYinTools.getFirst(word.substring(0, 1)).toUpperCase();
					mDialogText.setText(firstLetter);
				}
			}
		}
	};
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent=new Intent(self,ContactsDetailActivity.class);
			// Position 0 is the header row, so position 1 is contactsBeans index 0; the detail
			// screen receives that contact's user id.
			intent.putExtra("userId", contactsBeans.get(position-1).getUserId());
			startActivity(intent);	
		}
	}; 
	
	private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
		// Strip cell chosen by the last DOWN or MOVE event; the UP event resets the colour of this
		// cell.
		private int index;
		// Raw screen Y of the previous event, compared with the new one on MOVE to set isToTop.
		private int y = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// An empty strip (no contacts, or a search without hits) has no cell to choose.
			if (wordChars.isEmpty()) {
				return true;
			}
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDialogText.setVisibility(View.VISIBLE);
				y = (int) event.getRawY();
				index = getNowIndex(y,false);
				index = moveToSelectWord(index);
				break;
			case MotionEvent.ACTION_MOVE:
				// A positive difference means the finger moved up the screen.
				isToTop=(y-event.getRawY()>0);
				y = (int) event.getRawY();
				index = getNowIndex(y,isToTop);
				index = moveToSelectWord(index);
				break;
			case MotionEvent.ACTION_UP:
				// Releasing hides the bubble and returns the last chosen cell to its normal
				// colour; the list stays where the drag left it.
				mDialogText.setVisibility(View.INVISIBLE);
				((TextView) wordLinearLayout.getChildAt(index)).setTextColor(getResources().getColor(R.color.color_contacts_word_normal));
				break;
			default:
				break;
			}
			// Every event is consumed so the strip keeps receiving the MOVE and UP events of the
			// same gesture.
			return true;
		}
	};
	
	/**
	 * Maps a Y coordinate to a strip cell by dividing the strip's height evenly among wordChars.
	 * With 26 letters on a 260-pixel strip whose top is at 100, y = 155 gives 55 * 26 / 260 = 5;
	 * while moving up, the top is taken as 90, giving 65 * 26 / 260 = 6. Results below 0 become 0,
	 * and results past the end become the last cell.
	 */
	final int getNowIndex(int y,boolean isMovingUp) {
		int[] location = new int[2];
		wordLinearLayout.getLocationInWindow(location);
        if (isMovingUp) {
            int cellSize=wordLinearLayout.getHeight()/wordChars.size();
            location[1]-=cellSize;
        }
		int index = (y - location[1])* wordChars.size()/wordLinearLayout.getHeight();
		int realIndex=(index>=0?index: 0);
		return (realIndex>=wordChars.size())?wordChars.size()-1: realIndex;
	}
	
	/**
	 * Finds the first shown contact whose name initial, from PinYinTools.getFirst, starts with
	 * word. It turns that index into a list position by adding the header count, or by subtracting
	 * it while isToTop is set, and returns -1 when no contact has that initial.
	 */
	private int getStartIndex(String word) {
		String firstLetter="";
		for (int i = 0; i < contactsBeans.size(); i++) {
			firstLetter = PinYinTools.getFirst(contactsBeans.get(i).getTrueName().substring(0, 1)).toUpperCase();
			if(firstLetter.isEmpty()){
				firstLetter="";
			}
			if (firstLetter.indexOf(word) == 0)
				return isToTop?i-mListView.getHeaderViewsCount():i+ mListView.getHeaderViewsCount();
		}
		return -1;
	}
	
	/**
	 * Must run after initElement and initData, because it attaches to the views found there and
	 * the watcher uses the adapter made in initData.
	 */
	private void setListeners() {
		searchEditText.addTextChangedListener(mTextWatcher);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setOnScrollListener(mOnScrollListener);
		wordLinearLayout.setOnTouchListener(mOnTouchListener);
		deleteImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text runs the watcher's empty branch, which restores the full list.
				searchEditText.setText("");
			}
		});
		titleRightImageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMoreSetPopupWindow(v);
			}
		});
		titleLeftMoreTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(self,DepartmentActivity.class);
				startActivity(intent);
			}
		});
		// The header row opens the detail screen of the current user taken from UserContext.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				Intent intent=new Intent(self,ContactsDetailActivity.class);
				intent.putExtra("userId",UserContext.getUserBean(self).getUserId());
				if (!contactsBeans.isEmpty()) {
					System.out.println("Avatar-url=====>"+contactsBeans.get(0).getAvatarUrl());
				}
				startActivity(intent);	
			}
		});
	}

	private void initData() {
		// The header body stays hidden until initHead finds a current user; its divider line is
		// hidden here.
		headerLineImageView.setVisibility(View.GONE);
		headMainView.setVisibility(View.GONE);
		titleCenterTextView.requestFocus();
		// The adapter is set only after initElement has added the header, because older ListView
		// versions reject addHeaderView once an adapter is set.
		contactsBaseAdapter = new UserAdapter(self);
		mListView.setAdapter(contactsBaseAdapter);
		titleCenterTextView.setText(R.string.lay_mn_contacts);
		titleLeftTextView.setText(R.string.ct_mn_list);
		titleLeftMoreTextView.setText(R.string.ct_mn_organization);
		titleLeftMoreTextView.setTextColor(getResources().getColor(R.color.color_title_left_more));
		titleLeftMoreTextView.setVisibility(View.VISIBLE);
		titleRightImageButton.setImageResource(R.drawable.ic_more);
		titleRightImageButton.setVisibility(View.VISIBLE);
		mWindowManager = (WindowManager) self.getSystemService(Context.WINDOW_SERVICE);
		// The bubble is inflated without a parent because it is added straight to the window below
		// and not to the layout.
		mDialogText = (TextView) ((LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ct_view_list_overlay, null);
		mDialogText.setVisibility(View.INVISIBLE);
		// Adding the bubble is posted so it runs after the list is attached. The window is neither
		// focusable nor touchable, so touches reach the strip and the list beneath it.
		mListView.post(new Runnable() {
			@Override
			public void run() {
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_APPLICATION,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});
	}

	private void initElement(View view) {
		searchEditText=(EditText)view.findViewById(R.id.ct_et_search);
		mListView=(ListView)view.findViewById(R.id.ct_lv_contacts);
		wordLinearLayout=(LinearLayout)view.findViewById(R.id.ct_ll_word);
		noDataTextView=(TextView)view.findViewById(R.id.ct_tv_nodata);
		titleCenterTextView=(TextView)view.findViewById(R.id.ct_tv_center_title);
		titleLeftTextView=(TextView)view.findViewById(R.id.ct_tv_left_title);
		titleLeftMoreTextView=(TextView)view.findViewById(R.id.ct_tv_left_more);
		titleRightImageButton=(ImageButton)view.findViewById(R.id.ct_ib_right);
		deleteImageView=(ImageView)view.findViewById(R.id.ct_iv_delete);
		
		// The header row reuses the contact row layout and becomes the list's first position,
		// which is why list positions are offset by one elsewhere.
		headerView=LayoutInflater.from(self).inflate(R.layout.ct_view_item, null);
		headMainView=headerView.findViewById(R.id.ct_ll_main);
		headerImageView=(CustomShapeImageView)headerView.findViewById(R.id.ct_iv_image);
		headerWordTextView=(TextView)headerView.findViewById(R.id.ct_tv_word);
		headerTextView=(TextView)headerView.findViewById(R.id.ct_tv_text);
		headerTextGroupView=(TextView)headerView.findViewById(R.id.ct_tv_text_group);
		headerLineImageView=(ImageView)headerView.findViewById(R.id.ct_iv_line);
        mListView.addHeaderView(headerView);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.ct_activity_contacts, null);
		
		// Order matters: the views are found and the header is added first, then the adapter and
		// bubble are set up, then the listeners attach to them.
		initElement(view);
		initData();
		setListeners();
		// Loads contacts from the local database first; the server is only asked when that is
		// empty. Without a user in context the load waits for UserInfoTask, which initHead starts.
		if (UserContext.getUserBean(self) != null) {
			new Task_Init_Contacts().execute();
		}
		initHead();
		return view;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fragment the system recreates (rotation, process restore) comes without setActivity.
		self = (BaseActivity) getActivity();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws the header each time the fragment returns, so a changed user or avatar shows;
		// with no user it starts UserInfoTask.
		initHead();
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The letter bubble added to the window in initData goes with the view.
		if (mDialogText.getParent() != null) {
			mWindowManager.removeView(mDialogText);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void setActivity(BaseActivity activity) {
		// Lets the creator hand over the host before onCreate runs; onCreate then overwrites it
		// with getActivity.
		this.self = activity;
	}
	
	final int moveToSelectWord(int index) {
		// Cell 0 is #, which scrolls to the very top so the header row shows. Other cells jump to
		// the first contact with that initial and leave the list in place when none is found. The
		// cell index is returned unchanged.
		mDialogText.setText(wordChars.get(index));
		int startPosition = 0;
		if (index == 0) {
			mListView.setSelection(0);
		} else {
			startPosition = getStartIndex(wordChars.get(index));
			if (startPosition != -1) {
				mListView.setSelection(startPosition);
			}
		}
		// Expects the strip to hold one TextView per entry of wordChars, as updateNowWords and
		// AsyncTask_UpdateNowWord build it.
		for (int i = 0; i < wordChars.size(); i++) {
			TextView textView = (TextView) wordLinearLayout.getChildAt(i);
			if (i == index) {//选中的成员变为红色
				textView.setTextColor(Color.RED);
			} else {
				textView.setTextColor(getResources().getColor(R.color.color_contacts_word_normal));
			}
		}
		return index;
	}
	
	class AsyncTask_Contacts extends AsyncTask<Integer, String, MessageDataBean<List<UserBean>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			self.showLoading();
		}
		
		@Override
		protected MessageDataBean<List<UserBean>> doInBackground(Integer... params) {
			List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
			// Only page 1, with a page size of 200, is requested; no further pages are fetched.
			pairs.add(new KeyValuePair("pageSize", 200));
			pairs.add(new KeyValuePair("pageIndex", 1));
			MessageDataBean<List<UserBean>> messageDataBean =
					HttpUtil.get(self, UrlUtil.GetFullUrl(self, R.string.url_ct_get_all_list), pairs,
							new TypeToken<MessageDataBean<List<UserBean>>>() {}.getType());
			  if (messageDataBean != null&&messageDataBean.getData()!=null&&messageDataBean.getData().size()>0) {
				  Date today=new Date();
				  // On a non-empty reply, the fetch time in milliseconds is stored under
				  // contactsUpdate for this user, and the local contact table and the user cache
				  // are emptied before the new entries are written.
				  new UserCommonDBService(self, UserContext.getUserBean(self).getUserId()).save("contactsUpdate", today.getTime()+"");
				  ContactsDBService contactsDBService=new ContactsDBService(self,UserContext.getUserBean(self).getUserId());
				  contactsDBService.clear();
				  UserCache.getInstance(self).clearUsers();
				  // Holds the current user's position so that entry is taken out of the list that
				  // gets shown; -1 while the list has no such entry.
				  int currentUserIndex=-1;
				  // Every entry except the current user is saved. The current user's index is kept
				  // so that entry can be removed after the loop, because removing it inside the
				  // loop would shift the indexes.
				  for (int i = 0; i < messageDataBean.getData().size(); i++) {
					  if(messageDataBean.getData().get(i).getUserId()==UserContext.getUserBean(self).getUserId()){
						  currentUserIndex=i;
					  }else{
						  contactsDBService.save(messageDataBean.getData().get(i));  
					  }
				  }
				  if(currentUserIndex>=0){
					  messageDataBean.getData().remove(currentUserIndex);
				  }
			  }
			  return messageDataBean;
		}
		
		@Override
		protected void onPostExecute(MessageDataBean<List<UserBean>> result) {
			super.onPostExecute(result);
			self.closeLoading();
            // Three failures show a message and keep whatever list is already on screen: no reply,
            // a reply with failed status carrying the server's message, and an empty data list.
            if (result == null) {
                noDataTextView.setText(R.string.ct_err_service);
                noDataTextView.setVisibility(View.VISIBLE);
            } else if (!result.isStatus()) {//fail
                noDataTextView.setText(result.getMessage());
                noDataTextView.setVisibility(View.VISIBLE);
            } else if (result.getData() == null || result.getData().size() == 0) {
                noDataTextView.setText(R.string.ct_err_no_data);
                noDataTextView.setVisibility(View.VISIBLE);
            } else {
                noDataTextView.setVisibility(View.GONE);
                // Clearing the search fires the watcher synchronously, which briefly restores the
                // previous full list before the lines below replace it.
                searchEditText.setText("");
                contactsBeans.clear();
                contactsBeans.addAll(result.getData());
                // A UserBean instance serves as the comparator that orders the contacts;
                // allContactsBeans is then copied from the sorted list, so searches keep that
                // order.
                Collections.sort(contactsBeans, new UserBean());
                allContactsBeans.clear();
                allContactsBeans.addAll(contactsBeans);
                contactsBaseAdapter.setUsers(contactsBeans);
                // Here the strip is rebuilt on a background task, whereas the database path calls
                // updateNowWords directly.
                new AsyncTask_UpdateNowWord().execute();
            }
		}
	}
	class AsyncTask_UpdateNowWord extends AsyncTask<Integer, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected String doInBackground(Integer... params) {
			// Uses the same letter rules as updateNowWords, but only the list of letters is built
			// off the main thread; the views are made in onPostExecute.
			wordChars.clear();
			int index=0;
			String word="";
			for (UserBean userBean : contactsBeans) {
				// The first contact always yields # in place of its own letter, digits are left
				// out, and each letter appears once. For contacts sorted as Anna, Bob, Ben the
				// strip reads #, B.
				if(index==0){
					word = "#";
				}else{
					word = userBean.getTrueNameFirstLetter().substring(0, 1).toUpperCase();
				}
				if (wordChars.indexOf(word) == -1&&"0123456789".indexOf(word)==-1)
					wordChars.add(word);
				index++;
			}
			return word;
		}
		@Override
		protected void onPostExecute(String word) {
			wordLinearLayout.removeAllViews();
			for (int i = 0; i < wordChars.size(); i++) {
				// Each cell carries its letter as tag and text, and its strip position as id.
				TextView textView = (TextView) LayoutInflater.from(self).inflate(R.layout.ct_view_word_item, null);
				textView.setTag(wordChars.get(i));
				textView.setText(wordChars.get(i));
				textView.setId(i);
				wordLinearLayout.addView(textView);
			}
		}
	}
	/**
	 * Runs on the main thread and builds the letters and the strip cells together, so wordChars
	 * and the strip children stay in step. Here each cell's id is the contact's index in
	 * contactsBeans, not its strip position.
	 */
	final void updateNowWords() {
		wordLinearLayout.removeAllViews();
		String word="";
		wordChars.clear();
		int index=0;
		for (UserBean userBean : contactsBeans) {
			if(index==0){
				word = "#";
			}else{
				word = userBean.getTrueNameFirstLetter().substring(0, 1).toUpperCase();
			}
			if (wordChars.indexOf(word) == -1&&"0123456789".indexOf(word)==-1) {
				wordChars.add(word);
				TextView textView = (TextView) LayoutInflater.from(self).inflate(R.layout.ct_view_word_item, null);
				textView.setTag(word);
				textView.setText(word);
				textView.setId(index);
				wordLinearLayout.addView(textView);
			}
			index++;
		}
	}
	class Task_Init_Contacts extends AsyncTask<String, String, List<UserBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected List<UserBean> doInBackground(String... params) {
			// Reads the stored contacts of the current user, so UserContext must already hold a
			// user; onCreateView and UserInfoTask start this task only in that case.
			ContactsDBService contactsDBService=new ContactsDBService(self,UserContext.getUserBean(self).getUserId());
			List<UserBean> listContacts=contactsDBService.getScrollData();
			// Only the first entry matching the current user's id is dropped.
			for (int i = 0; i < listContacts.size(); i++) {
				if(listContacts.get(i).getUserId()==UserContext.getUserBean(self).getUserId()){
					listContacts.remove(i);
					break;
				}
			}
			return listContacts;
		}
		@Override
		protected void onPostExecute(List<UserBean> result) {
			super.onPostExecute(result);
            if (result == null || result.size() == 0) {//未初始化
                // Nothing is stored yet, so the list is fetched from the server, which also fills
                // the database.
                new AsyncTask_Contacts().execute();
            } else {
                searchEditText.setText("");
                contactsBeans.clear();
                contactsBeans.addAll(result);
                Collections.sort(contactsBeans, new UserBean());
                allContactsBeans.clear();
                allContactsBeans.addAll(contactsBeans);
                contactsBaseAdapter.setUsers(contactsBeans);
                updateNowWords();
            }
		}
	}
	
	/**
	 * Used when no user is in context yet. On success it stores the user, redraws the header and
	 * loads the contacts.
	 */
	class UserInfoTask extends AsyncTask<String, String, MessageDataBean<UserBean>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected MessageDataBean<UserBean> doInBackground(String... params) {
			return HttpUtil.get(self, UrlUtil.GetFullUrl(self, R.string.url_get_user), null,
					new TypeToken<MessageDataBean<UserBean>>() {}.getType());
		}
		@Override
		protected void onPostExecute(MessageDataBean<UserBean> result) {
			super.onPostExecute(result);
			// On failure the header stays hidden, and nothing is retried until initHead runs
			// again, as it does in onResume.
			if(result!=null&&result.isStatus()){
				UserContext.setUserBean(result.getData());
				initHead();
				new Task_Init_Contacts().execute();
			}
		}
	}
	
	final void initHead() {
		UserBean userBean=UserContext.getUserBean(self);
		if(userBean!=null){
			headMainView.setVisibility(View.VISIBLE);
			mAsyncImageLoader = new AsyncImageLoader(self);
			mAsyncImageLoader.loadBitmap(self, false, UrlUtil.GetFullUrl(self, userBean.getAvatarUrl()),
					headerImageView, Bitmap.CompressFormat.JPEG);
			headerWordTextView.setText("#");
			headerTextView.setText(userBean.getTrueName());
			String text="";
			text=(StringUtil.isNullOrEmpty(userBean.getOrganization())?"":userBean.getOrganization());
			// Organization and position are joined with ·, and only the part after the last - is
			// shown. For example, organization Head Office-Sales with position Lead gives Head
			// Office-Sales·Lead, shown as Sales·Lead; with neither set, the text is empty.
			text=text+(StringUtil.isNullOrEmpty(userBean.getPosition())?"":("·"+userBean.getPosition()));
			String []trueTexts=text.split("-");
			headerTextGroupView.setSingleLine(false);
			headerTextGroupView.setText(trueTexts[trueTexts.length-1]);
		}else{
			headMainView.setVisibility(View.GONE);
			// With no user yet, the header is hidden and UserInfoTask fetches the user, then calls
			// this method again.
			new UserInfoTask().execute();
		}
	}
	
	final void showMoreSetPopupWindow(View view) {
		LayoutInflater layoutInflater = LayoutInflater.from(self);
		View popupView = layoutInflater.inflate(R.layout.ct_view_popup_menu, null);
		Button contactsToPhoneButton = (Button)popupView.findViewById(R.id.ct_bt_contacts_to_phone);
		Button refreshButton = (Button)popupView.findViewById(R.id.ct_bt_refresh);
		// A new popup is built on each tap and kept in the static field so the button handlers can
		// dismiss it.
		morePopupWindow = new PopupWindow(self);
		morePopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		morePopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		morePopupWindow.setContentView(popupView);
		contactsToPhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(self,ContactToPhoneActivity.class);
				startActivity(intent);
				morePopupWindow.dismiss();
			}
		});
		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Refresh fetches from the server even when contacts are stored, and replaces them
				// on a non-empty reply.
				new AsyncTask_Contacts().execute();
				morePopupWindow.dismiss();
			}
		});
		//使其聚集
		morePopupWindow.setTouchable(true);
		morePopupWindow.setFocusable(true);
		// A background drawable is set because, on older platform versions, a focusable
		// PopupWindow without one does not close on outside touches or the back key.
		morePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		morePopupWindow.showAsDropDown(view);
	}
	
}
