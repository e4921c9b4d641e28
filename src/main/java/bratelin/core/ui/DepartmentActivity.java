/*
 * Shows one row per distinct organization loaded from the local contacts database, and opens
 * ContactsActivity for an organization when its row is tapped. A background task reads and thins
 * the rows, fills the shared contactsBeans list and hands it to the adapter, then starts a second
 * task that builds the letter bar from each entry's first letter. Touching or dragging on the bar
 * maps the finger to a letter, jumps the list to the first matching row and colors that letter
 * red. A floating letter view is added to the window after layout in initData and removed in
 * onDestroy; it shows the current letter during touches and list scrolling.
 */
package bratelin.core.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.R;
import bratelin.core.adapter.OrganizationAdapter;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.util.MLog;
import bratelin.core.util.PinYinTools;
import bratelin.core.util.UserContext;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DepartmentActivity extends BaseActivity{	
	private ListView mListView;
	LinearLayout wordLinearLayout;
	TextView noDataTextView;
	
	private TextView titleCenterTextView;
	private TextView titleLeftTextView;
	private TextView titleLeftMoreTextView;
	private ImageButton titleRightImageButton;
	
	TextView mDialogText;
	WindowManager mWindowManager;
	
	/**
	 * Letters shown in the bar; index i here matches child i of wordLinearLayout, which
	 * getNowIndex, moveToSelectWord and the touch listener rely on.
	 */
	List<String> wordChars=new ArrayList<String>();;
	/**
	 * Rows shared by the listeners and both tasks; its contents are replaced only in
	 * Task_Init_Contacts.onPostExecute, on the UI thread.
	 */
	List<UserBean> contactsBeans=new ArrayList<UserBean>();;	
		
	OrganizationAdapter contactsBaseAdapter;
	
	/**
	 * The overlay appears when the user starts dragging the list and hides once scrolling stops; a
	 * fling leaves its visibility as it was.
	 */
	private OnScrollListener mOnScrollListener=new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				mDialogText.setVisibility(View.GONE);
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mDialogText.setVisibility(View.VISIBLE);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				
				break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			
			// firstVisibleItem indexes contactsBeans directly, so list positions and this list
			// must stay in step; the overlay shows the converted first character of the top row's
			// organization.
			if(contactsBeans!=null&&contactsBeans.size()>0){
				String firstChar=contactsBeans.get(firstVisibleItem).getOrganization().substring(0, 1).toUpperCase();
				if(firstChar!=null&&!firstChar.isEmpty()){
					String letter=PinYinTools.getFirst(firstChar.substring(0, 1)).toUpperCase();							
					
					mDialogText.setText(letter);
				}
			}
		}		
	};
	
	private OnItemClickListener mOnItemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		
			// position indexes contactsBeans; the tapped row's organization name is passed as the
			// "Organization" extra.
			Intent intent = new Intent(self, ContactsActivity.class);
			intent.putExtra("Organization", contactsBeans.get(position).getOrganization());
			startActivity(intent);				
		}
	};	
	
	// Maps a raw touch position on the letter bar to a letter index, clamped to the valid range.
	final int getNowIndex(int rawY,boolean isMovingUp){
		int index=0;
		
		int[] location = new int[2];
		// location[1] is the bar's top edge, the origin the touch position is measured from below.
		wordLinearLayout.getLocationInWindow(location);
		
		
		int rowHeight=0;
		if(isMovingUp){
			rowHeight=wordLinearLayout.getHeight()/wordChars.size();
		}			
		
		// Integer division picks the slot. With a bar 260 high and 26 letters, 95 below the top
		// gives 95*26/260 = 9; with isMovingUp the slot height 10 is added first, giving 105*26/260 =
		// 10. Needs at least one letter and a laid out bar of nonzero height.
		int nowIndex=(rawY-location[1]+rowHeight)*wordChars.size()/wordLinearLayout.getHeight();
		// A touch above the bar gives a negative value and falls back to 0; one below the bar is
		// clamped to the last letter.
		if(nowIndex>=0){
			index=nowIndex;
		}
		if(index>=wordChars.size()){
			index=wordChars.size()-1;
		}
		return index;
	}
	
	private OnTouchListener mOnTouchListener=new OnTouchListener() {
		// lastY keeps the previous raw Y so ACTION_MOVE can tell direction, and index keeps the
		// last chosen letter so ACTION_UP can reset its color.
		private int lastY=0;
		private int index;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The bar is empty until the letters are built, and stays empty with no departments.
			if(wordLinearLayout.getChildCount()==0){
				return true;
			}
			boolean isMovingUp=false;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDialogText.setVisibility(View.VISIBLE);
				
				lastY=(int) event.getRawY();
				index=moveToSelectWord(getNowIndex(lastY,isMovingUp));

				break;
			case MotionEvent.ACTION_MOVE:
				// A smaller raw Y than last time means the finger moved up the screen.
				if(lastY-event.getRawY()>0){
					isMovingUp=true;					
				}else{
					isMovingUp=false;
				}
				lastY=(int) event.getRawY();
				
				index=moveToSelectWord(getNowIndex(lastY,isMovingUp));
				
				break;
			case MotionEvent.ACTION_UP:
				// On release the overlay is hidden and the last highlighted letter goes back to
				// gray.
				mDialogText.setVisibility(View.INVISIBLE);
				((TextView)wordLinearLayout.getChildAt(index)).setTextColor(getResources().getColor(R.color.gray));
				break;
			}
			return true;
		} 
	};
	
	/**
	 * Scans contactsBeans in order and returns the first position whose organization's first
	 * character, converted by PinYinTools.getFirst and upper-cased, starts with indexString;
	 * returns -1 when none matches, so the list is not moved.
	 */
	private int getStartIndex(String indexString){
		int startIndex=-1;
		for (int i = 0; i < contactsBeans.size(); i++) {
			String letter=PinYinTools.getFirst(contactsBeans.get(i).getOrganization().substring(0, 1)).toUpperCase();
			if(letter.isEmpty()){
				letter="";
			}
			if(letter.indexOf(indexString)==0){
				startIndex=i;
				break;
			}
		}	
		return startIndex;
	}
	
	
	/**
	 * Updates the overlay letter, scrolls to the letter's first row if there is one, and recolors
	 * every bar letter, red for index and gray for the rest. Returns index unchanged so the caller
	 * can store it; index must be within wordChars and the bar must hold one TextView per letter.
	 */
	final int moveToSelectWord(int index){

		mDialogText.setText(wordChars.get(index));
		
		int startIndex=getStartIndex(wordChars.get(index));
		
		if(startIndex!=-1){
			mListView.setSelection(startIndex);
		}
		
		for (int i = 0; i < wordChars.size(); i++) {
			TextView textView =(TextView) wordLinearLayout.getChildAt(i);
			if(i==index){
				textView.setTextColor(Color.RED);
			}else{
				textView.setTextColor(getResources().getColor(
						R.color.gray));
			}
		}
		return index;
	}


	/**
	 * Rebuilds the letter bar: doInBackground refills wordChars from contactsBeans, and
	 * onPostExecute on the UI thread replaces the bar's children with one inflated TextView per
	 * letter.
	 */
	class AsyncTask_UpdateNowWord extends AsyncTask<Integer, Integer, String> {    	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
		}
		
		protected String doInBackground(Integer... params) {
			String word="";
			
			wordChars.clear();			
			
			for (Iterator iterator = contactsBeans.iterator(); iterator.hasNext();) {
				UserBean contactsBean = (UserBean) iterator.next();
				
				// Only the first character is kept, upper-cased; an empty first-letter string
				// would throw StringIndexOutOfBoundsException here.
				word=contactsBean.getOrganizationFirstLetter().substring(0, 1).toUpperCase();
				
				// collect each distinct non-digit first letter once
				if(wordChars.indexOf(word)==-1&&"0123456789".indexOf(word)==-1){
					wordChars.add(word);
				}					
				
			}
			
			return word;
		}
		
		@Override
		protected void onPostExecute(String result) {	
			wordLinearLayout.removeAllViews();
			
			for (int i = 0; i < wordChars.size(); i++) {
				TextView letterTextView = (TextView) LayoutInflater.from(self).inflate(R.layout.wordmove_word, null);
				letterTextView.setTag(wordChars.get(i));
				letterTextView.setText(wordChars.get(i));
				// Each letter view's id equals its position in wordChars.
				letterTextView.setId(i);							
				wordLinearLayout.addView(letterTextView);
			}
		}	
	}
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_contacts_base);
	}
	
	@Override
	protected void initElement() {
		mListView=(ListView) findViewById(R.id.listView1);
		wordLinearLayout=(LinearLayout) findViewById(R.id.linearLayout1);
		noDataTextView=(TextView)findViewById(R.id.textView1);		
		
		titleCenterTextView=(TextView) findViewById(R.id.title_center);
		titleLeftTextView=(TextView) findViewById(R.id.title_left);
		titleLeftMoreTextView=(TextView) findViewById(R.id.title_left_more);
		titleRightImageButton=(ImageButton) findViewById(R.id.title_right_button);
	}	
	@Override
	protected void initData() {
		titleCenterTextView.setText(R.string.organization);
		titleLeftTextView.setText(R.string.back);
		titleLeftTextView.setTextColor(getResources().getColor(R.color.white));
		titleLeftMoreTextView.setText(R.string.organization_title);
		titleLeftMoreTextView.setVisibility(View.VISIBLE);
		
		titleRightImageButton.setImageResource(R.drawable.contacts_add);
		titleRightImageButton.setVisibility(View.GONE);
		
		contactsBaseAdapter=new OrganizationAdapter(self);
		mListView.setAdapter(contactsBaseAdapter);			
		
		mWindowManager = (WindowManager) self
				.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater inflater = (LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, because it is attached straight to the window rather than to
		// the layout.
		mDialogText = (TextView) inflater.inflate(R.layout.wordmove_word_name, null);
		mDialogText.setVisibility(View.INVISIBLE);
		
		// Adding the overlay is deferred until the list's queue runs this, after the window is set
		// up; NOT_FOCUSABLE and NOT_TOUCHABLE let input pass through to the views beneath.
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
	}
	@Override
	protected void setListeners() {
		mListView.setOnItemClickListener(mOnItemClickListener);
		wordLinearLayout.setOnTouchListener(mOnTouchListener);
		
		titleLeftTextView.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		mListView.setOnScrollListener(mOnScrollListener);
	}
	@Override
	protected void setMoreAction() {
		// Loading starts here; the letter bar is built only after loading returns at least one
		// row.
		new Task_Init_Contacts().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the overlay added in initData.
		mWindowManager.removeView(mDialogText);
	}
	
	/**
	 * Loads the signed-in user's organization rows behind a non-cancelable progress dialog, then
	 * publishes them on the UI thread.
	 */
	class Task_Init_Contacts extends AsyncTask<String, String, List<UserBean>>{
		ProgressDialog dialog;
		@Override
		protected List<UserBean> doInBackground(String... params) {											
			List<UserBean> users =null;							
			// Only adjacent rows with equal organizations are merged below, so organizations A, A,
			// B, A give A, B, A.
			ContactsDBService dbService=new ContactsDBService(self,UserContext.getUserBean(self).getUserId());
			users =dbService.getDataByGroup();
			
			if(users!=null){
				List<UserBean> realList=new ArrayList<UserBean>();
				
				// keep only the first entry of each run of equal organizations
				for (int i = 0; i < users.size(); i++) {
					if(i==0){
						realList.add(users.get(i));
					}else{							
						if(!users.get(i).getOrganization().equals(users.get(i-1).getOrganization())){
							realList.add(users.get(i));						
						}
					}
				}
				
				
				return realList;
			}else{
				return users;
			}
		}	
		
		@Override
		protected void onPostExecute(List<UserBean> result) {
			super.onPostExecute(result);
			// A null or empty result shows the no-department text and leaves contactsBeans and the
			// bar as they were.
			if(null != result && result.size() != 0){
				noDataTextView.setVisibility(View.GONE);	
				
				contactsBeans.clear();
				contactsBeans.addAll(result);
				
				contactsBaseAdapter.setOrganizations(contactsBeans);

				for (UserBean userBean : contactsBeans) {
					MLog.v("----------->bean.getNickName()="+userBean.getNickName()+"\n");
					userBean.getNickName();
				}				
				
				new AsyncTask_UpdateNowWord().execute();
			}else{
				noDataTextView.setText(R.string.no_department);
				noDataTextView.setVisibility(View.VISIBLE);					
			}
			// The dialog created in onPreExecute is dismissed on both branches.
			dialog.dismiss();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog= new ProgressDialog(self);
			dialog.setMessage(getResources().getString(R.string.loading));
			dialog.setCancelable(false);
			dialog.show();
		}
	}	
	
}
