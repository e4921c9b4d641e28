/*
 * Lets the user pick people from the local contact database to add to a discussion. On start,
 * members passed in "userList" get avatar tiles in the header strip, then a background task loads,
 * sorts and shows the contacts and builds a letter bar from their initials. Tapping a row toggles
 * its check and keeps userMap and the header tiles in step. Dragging on the letter bar jumps the
 * list to the first contact with that initial and shows the letter in an overlay added to the
 * window manager, which onDestroy removes. The done button posts each selected user to the server,
 * then finishes with RESULT_OK.
 */
package bratelin.core.ui;

import android.annotation.SuppressLint;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.adapter.ContactAdapter;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.user.UserCache;
import bratelin.core.util.PinYinTools;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.util.image.AsyncImageLoader;
import bratelin.core.view.imageview.CustomShapeImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectPeopleActivity extends BaseActivity {

	ListView mListView;
	ContactAdapter mAdapter;
	/**
	 * Contacts in sorted order, shared by the adapter, the letter bar, the scroll listener and row
	 * clicks; list positions minus header views index into it.
	 */
	List<PhoneContactsBean> mBeans = new ArrayList<PhoneContactsBean>();

	private ImageButton titleLeftImageButton;// 左侧按钮
	private TextView titleRightButton;

	LinearLayout wordLinearLayout;
	private LinearLayout mHeaderLayout;
	/**
	 * Distinct uppercase initials in the order they first appear in mBeans; child i of
	 * wordLinearLayout shows wordChars.get(i), which getNowIndex and moveToSelectWord rely on.
	 */
	private List<String> wordChars = new ArrayList<String>();
	long discussionId;

	private AsyncImageLoader mAsyncImageLoader;
	
	 TextView mDialogText;
     WindowManager mWindowManager;
     
     /**
      * Selected users keyed by id: filled and emptied by row clicks, read by the load task to
      * pre-check rows, and sent one by one by AddUserTask.
      */
     Map<Long, UserBean> userMap;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_select_people);
	}

	@Override
	protected void initElement() {
		titleLeftImageButton = (ImageButton) findViewById(R.id.title_leftImageButton);
		titleRightButton = (TextView) findViewById(R.id.title_rightButton);

		mListView = (ListView) findViewById(R.id.contacts_listView);
		mHeaderLayout =(LinearLayout)findViewById(R.id.contacts_header_ll);
		wordLinearLayout = (LinearLayout) findViewById(R.id.contacts_main_word_ll);
	}

	@Override
	protected void initData() {
		mAsyncImageLoader=new AsyncImageLoader(self);
		// Falls back to 0 when the caller passes no discussion id.
		discussionId = getIntent().getLongExtra("discussionId", 0);
		memberMap  = (HashMap<Long,Integer>)getIntent().getSerializableExtra("userList");
		
		if(memberMap!=null){
		for(long userId:memberMap.keySet()){
			UserCache cache=UserCache.getInstance(self);
			// The listener is set again on the shared cache in each pass, and any bean it delivers
			// gets a tile; when getUser returns a bean at once, the tile is added just below
			// instead.
			cache.setUserLoadListener(new UserLoadCallback() {
				
				@Override
				public void onUserLoad(UserBean bean) {
					if(bean!=null)
					{
					 addUser(bean);
					}
				}
			});
			UserBean bean= cache.getUser(userId);
			if(bean!=null)
			addUser(bean);
		}
		}
		titleLeftImageButton.setVisibility(View.VISIBLE);
		titleLeftImageButton.setImageResource(R.drawable.title_btn_back);
		titleRightButton.setText(R.string.done);
		// Created after the initial members are shown, so those members are not in it and are
		// neither pre-checked nor sent by the done button.
		userMap=new HashMap<Long, UserBean>();

		mAdapter = new ContactAdapter(self);
		mListView.setAdapter(mAdapter);
		
		mWindowManager = (WindowManager)self.getSystemService(Service.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater)self.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
        mDialogText = (TextView) inflater.inflate(R.layout.position_toast, null);
        mDialogText.setVisibility(View.INVISIBLE);
        
        // Deferred through the list's message queue so the overlay is added only after the
        // activity's window is set up.
        mListView.post(new Runnable() {
            
            @Override
            public void run() {
                // The overlay is not touchable or focusable, so touches pass through it to the
                // list and the letter bar.
                LayoutParams lp = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        WindowManager.LayoutParams.TYPE_APPLICATION,
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });
	}
	
	private HashMap<Long, Integer> memberMap;

	@Override
	protected void setMoreAction() {
		// Runs after views and listeners are ready, because onPostExecute fills the adapter and
		// rebuilds the letter bar.
		new Task_Init_Contacts(this).execute();
	}
	
	 @Override
	    public void onBackPressed() {
	        super.onBackPressed();
	    }

	 @Override
	    protected void onDestroy() {
	        // The overlay was added straight to the window manager, so it has to be removed when the
	        // activity goes away, after back and after the added people are sent alike.
	        mWindowManager.removeView(mDialogText);
	        super.onDestroy();
	    }

	@Override
	protected void setListeners() {
		titleLeftImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();

			}
		});
		
		titleRightButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// With nothing selected a toast is shown and no request is made.
				if(userMap.size()>0){
					new AddUserTask(SelectPeopleActivity.this,userMap).execute();
				}else{
					showToastForLong(R.string.selectedPepopleLess);
				}
			}
		});
		
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header views are subtracted so the position indexes mBeans; with one header,
				// position 3 is mBeans index 2.
				int selIndex=  position - mListView.getHeaderViewsCount();
				mBeans.get(selIndex).setCheck(!mBeans.get(selIndex).isCheck());
				// The same list is handed back so the adapter redraws the changed check mark.
				mAdapter.setContacts(mBeans);
											
				if(mBeans.get(selIndex).isCheck())
				{
					userMap.put(mBeans.get(selIndex).getBean().getUserId(), mBeans.get(selIndex).getBean());
					addUser(mBeans.get(selIndex).getBean());
				}
				else
				{
					userMap.remove(mBeans.get(selIndex).getBean().getUserId());
					removeUser(mBeans.get(selIndex).getBean());
				}
				
			}
		});
		
		mListView.setOnScrollListener(mOnScrollListener);
		
		wordLinearLayout.setOnTouchListener(mOnTouchListener);

	}
	
	final void addUser(UserBean bean)
	{
		View view=LayoutInflater.from(self).
				inflate(R.layout.include_add_people, null);
		// The user id tag lets removeUser find this tile again with findViewWithTag.
		view.setTag(bean.getUserId());
		CustomShapeImageView portraitImg = (CustomShapeImageView) view
				.findViewById(R.id.item_contacts_header_img);
		mAsyncImageLoader.loadBitmap(self,false, UrlUtil.GetFullUrl(self, bean
				.getAvatarUrl()), portraitImg, Bitmap.CompressFormat.JPEG);
		mHeaderLayout.addView(view);
	}
	
	final void removeUser(UserBean bean)
	{
		// findViewWithTag returns the first matching tile, so only one tile goes per call when an
		// id appears twice.
		mHeaderLayout.removeView(mHeaderLayout.findViewWithTag(bean.getUserId()));
	}
	
	 final void updateNowWords() {
	        wordLinearLayout.removeAllViews();
	        wordChars.clear();
	        int i = 0;
	        for (PhoneContactsBean bean : mBeans) {
	            // Takes the first character of getTrueNameFirstLetter, which must not be empty;
	            // getStartIndex and onScroll instead derive initials from the true name through
	            // PinYinTools.
	            String startChar = bean.getBean().getTrueNameFirstLetter().substring(0, 1).toUpperCase();
	            // Digits are left out of the bar, so a contact starting with "3" adds no letter.
	            if (!wordChars.contains(startChar) && SPECIALNUM.indexOf(startChar) == -1) {
	                wordChars.add(startChar);
	                TextView wordText = (TextView) LayoutInflater.from(self).inflate(R.layout.word_text, null);
	                wordText.setTag(startChar);
	                wordText.setText(startChar);
	                wordText.setId(i);
	                wordLinearLayout.addView(wordText);
	            }
	            i++;
	        }
	    }
	 
	// 具体开始的位置
    private int getStartIndex(String word) {
        // Scans in sorted order and returns the first contact whose pinyin initial starts with
        // word, which is the head of that letter's group, or -1 if none match.
        for (int i = 0; i < mBeans.size(); i++) {
            String letter = PinYinTools.getFirst(mBeans.get(i).getBean().getTrueName().substring(0, 1)).toUpperCase();
            if (letter.isEmpty()) {
                letter = "";
            }

            if (letter.indexOf(word) == 0) {
                return i;
            }
        }
        return -1;
    }
    
    // 获取当前位置(wordLinearLayout)
    final int getNowIndex(int moveY, boolean isUp) {
        int[] location = new int[2];
        wordLinearLayout.getLocationInWindow(location);
        int rowHeight = 0;
        if (isUp) {
            int height = wordLinearLayout.getHeight();
            rowHeight = height / wordChars.size();
        }
        // Turns the raw screen Y into an offset inside the bar; when moving up one row height is
        // added, shifting the pick one letter down.
        int downY = moveY - location[1] + rowHeight;

        // Example: bar 260 px high, 26 letters, finger 55 px below its top gives 26*55/260 = 5,
        // the sixth letter; moving up adds 10 px, giving 6. Results outside the range are clamped
        // below.
        int nowIndex = (wordChars.size() * downY) / wordLinearLayout.getHeight();

        if (nowIndex < 0) {
            nowIndex = 0;
        }

        if (nowIndex >= wordChars.size()) {
            nowIndex = wordChars.size() - 1;
        }
        return nowIndex;
    }
    
    // 移动到当前位置并选择字符
    final int moveToSelectWord(int nowIndex) {
        // Shows the letter in the overlay, jumps the list only when some contact matches, then
        // paints the chosen letter red and the rest grey.
        mDialogText.setText(wordChars.get(nowIndex));
        int selIndex = getStartIndex(wordChars.get(nowIndex));
        if (selIndex != -1) {
            mListView.setSelection(selIndex);
        }

        for (int i = 0; i < wordChars.size(); i++) {
            TextView textView = (TextView) wordLinearLayout.getChildAt(i);
            if (i == nowIndex) {
                textView.setTextColor(Color.RED);
            } else {
                textView.setTextColor(getResources().getColor(R.color.main_dark_grey));
            }
        }
        return nowIndex;
    }
    
    
    /**
     * 初始化通信录
     */
    class Task_Init_Contacts extends AsyncTask<String, String, List<PhoneContactsBean>> {

    	final SelectPeopleActivity activity;
        Task_Init_Contacts(SelectPeopleActivity activity)
        {
        	
        	this.activity=activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoading();
        }

        @Override
        protected void onPostExecute(List<PhoneContactsBean> result) {
            super.onPostExecute(result);
            activity.closeLoading();
            if (result == null || result.size() == 0) {
            } else {
                activity.mBeans.clear();
                activity.mBeans.addAll(result);
                // A PhoneContactsBean built with a null bean serves as the comparator for the
                // sort.
                Collections.sort(activity.mBeans, new PhoneContactsBean(null, true));
                activity.mAdapter.setContacts(activity.mBeans);
                
                // Rebuilt after sorting, so the letters appear in sorted order.
                activity.updateNowWords();
                

            }
        }

        @Override
        protected List<PhoneContactsBean> doInBackground(String... params) {
        	
        	// The contact database is scoped to the logged-in user, whose own entry is skipped
        	// below.
        	ContactsDBService dbService = new ContactsDBService(activity.self, UserContext.getUserBean(activity.self).getUserId());
        	List<UserBean> localContacts = dbService.getScrollData();
        	List<PhoneContactsBean> result = null;
        	if (localContacts != null && localContacts.size() > 0) {
        		result = new ArrayList<PhoneContactsBean>();
        		for (UserBean bean : localContacts) {
        			PhoneContactsBean contact = new PhoneContactsBean(bean, false);
        			
        			if(contact.getBean().getUserId()!=UserContext.getUserBean(activity.self).getUserId())
        			{
        				// Rows for users already in userMap start checked, so a reload keeps
        				// earlier picks visible.
        				if(activity.userMap.get(contact.getBean().getUserId())!=null)
        					
        				contact.setCheck(true);
        				
        				result.add(contact);
        				
        			}
        		}
        	}
       
        	return result;
        }
    }
    
    private OnTouchListener mOnTouchListener = new OnTouchListener() {
    	int y = 0;
        int index;

        // Every event is consumed so the bar keeps receiving MOVE and UP after DOWN.
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Without contacts the bar has no letters to choose from.
            if (wordChars.isEmpty()) {
                return true;
            }
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDialogText.setVisibility(View.VISIBLE);
                y = (int) event.getRawY();
                // The chosen index is kept so UP can reset that letter's colour.
                index = moveToSelectWord(getNowIndex(y, false));
                break;
            case MotionEvent.ACTION_UP:
                mDialogText.setVisibility(View.INVISIBLE);
                TextView textView = (TextView) wordLinearLayout.getChildAt(index);
                textView.setTextColor(getResources().getColor(R.color.main_dark_grey));
                break;
            case MotionEvent.ACTION_MOVE:
                float moveY = event.getRawY();
                // A smaller raw Y than the last one means the finger moved up.
                boolean isUp = (y - moveY) > 0 ? true : false;
                moveY = event.getRawY();
                y = (int) moveY;
                index = moveToSelectWord(getNowIndex(y, isUp));
                break;

            default:
                break;
            }
            return true;
        }
    };

    final static String SPECIALNUM = "0123456789";

    /**
     * listview滑动时更新提示字母
     */
    private OnScrollListener mOnScrollListener = new OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only IDLE and TOUCH_SCROLL change the overlay; during a fling it keeps its current
            // visibility.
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
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (mBeans == null || mBeans.size() <= 0) {
                return;
            }
            
            // firstVisibleItem is used directly as an mBeans index, and the overlay shows the
            // pinyin initial of the name's first character.
            String letter = mBeans.get(firstVisibleItem).getBean().getTrueName().substring(0, 1).toUpperCase();
            if (letter != null && !letter.isEmpty()) {
                mDialogText.setText(PinYinTools.getFirst(letter.substring(0, 1)).toUpperCase());
            }

        }
    };
    
    class AddUserTask extends AsyncTask<String, String, String>{
    	private Map<Long,UserBean> map;
    	final SelectPeopleActivity activity;
    	
    	AddUserTask(SelectPeopleActivity activity,Map map)
    	{
    		this.activity=activity;
    		this.map=map;
    	}

		@Override
		protected String doInBackground(String... params) {
			// One POST per selected user, with discussion and user ids in the query string and an
			// empty body.
			for(long userId:map.keySet()){
				
				List<TypedNameValuePair> nameValuePairs = new ArrayList<TypedNameValuePair>();
				nameValuePairs.add(new TypedNameValuePair("discussionId", String.valueOf(activity.discussionId)));
				nameValuePairs.add(new TypedNameValuePair("userId", String.valueOf(userId)));
				String url = UrlUtil.GetFullUrl(activity.self, R.string.url_sessionAddMember);
				url=url+"?discussionId="+activity.discussionId+"&userId="+userId;
				HttpUtil.postRequest(activity.self, url,  new ArrayList<TypedNameValuePair>());
				

			}
			
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Reports RESULT_OK once every request has been made, whatever each one returned.
			activity.setResult(RESULT_OK);
			activity.finish();

		}

    	
    }

}
