/*
 * Shows the contacts of one organization, named by the "Organization" intent extra, as a list with
 * a search box and a vertical letter strip for jumping. A background task loads and sorts the
 * contacts and keeps two lists: the full set in allContactsBeans and the shown set in
 * contactsBeans. The letter strip is rebuilt from the shown set, and typing a key filters
 * allContactsBeans into contactsBeans by prefix match. Touching the strip maps the finger's height
 * to a letter, scrolls the list to the first contact under that letter and shows the letter in a
 * floating overlay added to the window; scrolling the list updates the same overlay. Tapping a row
 * opens the detail screen for that contact's user id.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.app.ProgressDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.adapter.UserAdapter;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.util.PinYinTools;
import bratelin.core.util.UserContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("all")
public class ContactsActivity extends BaseActivity{
    
    private EditText searchEditText;
    private ListView mListView;
    LinearLayout wordLinearLayout;
    /**
     * Letters now on the strip. Entry i is the text of child view i of wordLinearLayout, because
     * updateNowWords clears both together and adds to both together.
     */
    private List<String> wordChars=new ArrayList<String>();
    /**
     * Contacts now shown: either a filtered subset of allContactsBeans or all of it. This same
     * list instance is passed to the adapter after each change.
     */
    List<UserBean> contactsBeans=new ArrayList<UserBean>();    
    UserAdapter contactsBaseAdapter;
    
    //所有
    List<UserBean> allContactsBeans=new ArrayList<UserBean>();
    
    private ImageButton titleLeftImageButton;//标题左边按钮----默认返回
    private ImageButton titleRightImageButton;//标题右边按钮
    private TextView titleCenterTextView;//标题
    TextView noDataTextView;
    private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // The letter overlay is shown only while the user drags the list with a finger, and is
            // hidden once scrolling stops. A fling state leaves its visibility as it was.
            switch(scrollState){
            case SCROLL_STATE_IDLE:
                mDialogText.setVisibility(View.GONE);
                break;
            case SCROLL_STATE_TOUCH_SCROLL:
                mDialogText.setVisibility(View.VISIBLE);
                break;
            }
        }
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if(contactsBeans!=null&&contactsBeans.size()>0){
                // Takes the first character of the top visible row's true name. The overlay then
                // shows what PinYinTools.getFirst returns for that character, upper-cased.
                String prevLetter = contactsBeans.get(firstVisibleItem).getTrueName().substring(0,1).toUpperCase();
                if(prevLetter!=null&&!prevLetter.isEmpty()){
                    String prev=PinYinTools.getFirst(prevLetter.substring(0,1)).toUpperCase();
                    mDialogText.setText(prev);
                }
            }
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The key is trimmed and lower-cased, and isSearchKey lower-cases each field, so the
            // search ignores case.
            String nowKey=String.valueOf(s).trim().toLowerCase();
            // An empty or all-space key skips filtering and puts the full loaded list back, with
            // the strip rebuilt to match.
            if(!nowKey.isEmpty()){
                contactsBeans.clear();
                for(UserBean contactsBean:allContactsBeans){
                    // Fields are tried in this order and the first prefix hit keeps the contact.
                    // Each contact is therefore added at most once, in the order of
                    // allContactsBeans.
                    boolean isMatch=isSearchKey(contactsBean.getTrueNameFirstLetter(), nowKey);
                    if(!isMatch){
                        isMatch=isSearchKey(contactsBean.getTrueNameFullLetter(), nowKey);
                    }
                    if(!isMatch){
                        isMatch=isSearchKey(contactsBean.getOrganizationFirstLetter(), nowKey);
                    }
                    if(!isMatch){
                        isMatch=isSearchKey(contactsBean.getOrganizationFullLetter(), nowKey);
                    }
                    if(!isMatch){
                        isMatch=isSearchKey(contactsBean.getMobile(), nowKey);
                    }
                    if(!isMatch){
                        isMatch=isSearchKey(contactsBean.getUserName(), nowKey);
                    }
                    if(!isMatch){
                        isMatch=isSearchKey(contactsBean.getTrueName(), nowKey);
                    }                    
                    if(!isMatch){
                        isMatch=isSearchKey(contactsBean.getOrganization(), nowKey);
                    }
                    if(isMatch){
                        contactsBeans.add(contactsBean);                        
                    }
                }
                contactsBaseAdapter.setUsers(contactsBeans);
                // The strip is rebuilt from the filtered list, so it only offers letters that
                // still have contacts.
                updateNowWords();
                if(contactsBeans.size()==0){
                    noDataTextView.setText(R.string.no_contacts);
                    noDataTextView.setVisibility(View.VISIBLE);
                }else{
                    noDataTextView.setVisibility(View.GONE);
                }
            }else{
                contactsBeans.clear();
                contactsBeans.addAll(allContactsBeans);
                contactsBaseAdapter.setUsers(contactsBeans);
                updateNowWords();
            }
        }
        public void beforeTextChanged(CharSequence s, int start, int count,int after) {
        }
        public void afterTextChanged(Editable s) {
        }
    };
    private AdapterView.OnItemClickListener mOnItemClickListener =new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
            Intent contactsDetailIntent = new Intent(self, ContactsDetailActivity.class);
            // position is used as an index into contactsBeans, which assumes the list view has no
            // header rows ahead of it.
            contactsDetailIntent.putExtra("userId", contactsBeans.get(position).getUserId());
            startActivity(contactsDetailIntent);
        }
    };
    
    /**
     * Direction of the last strip drag: true when the finger moved up. It is read by getNowIndex
     * and getStartIndex, and a new ACTION_DOWN keeps the previous value.
     */
    boolean isToTop;
    /**
     * The match succeeds only when key is a prefix of field in lower case, so search finds names
     * that start with the typed text, not ones that contain it. A null or empty field never matches.
     */
    final boolean isSearchKey(String field,String key){
        if (field!=null&&!field.isEmpty()) {
            if(field.toLowerCase().indexOf(key)==0){
                return true;
            }
        }
        return false;
    }
    
    
    private View.OnTouchListener mOnTouchListener =new View.OnTouchListener() {
        // The strip letter selected last; ACTION_UP uses it to reset that letter's colour to
        // black.
        private int index;
        private int y = 0;    
        public boolean onTouch(View v, MotionEvent event) {
            // With no letter on the strip (nothing loaded or no search hit) there is nothing to
            // select.
            if(wordChars.isEmpty()){
                return true;
            }
            switch(event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mDialogText.setVisibility(View.VISIBLE);
                    y = (int)event.getRawY();
                    index =getNowIndex(y,false);
                    index=moveToSelectWord(index);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The finger moved up when the new raw y is smaller than the one stored on the
                    // previous event.
                    isToTop=(y-event.getRawY()>0)?true:false;
                    y = (int)event.getRawY();
                    index =getNowIndex(y,isToTop);
                    index=moveToSelectWord(index);
                    break;
                case MotionEvent.ACTION_UP:
                    mDialogText.setVisibility(View.INVISIBLE);
                    TextView nowSelectWord=(TextView)wordLinearLayout.getChildAt(index);
                    nowSelectWord.setTextColor(getResources().getColor(R.color.color_zh_black));
                    break;
            }
            return true;
        }    
    };
    /**
     * Maps a screen y to a strip entry by splitting the strip's height into equal slots, one per
     * letter. When dragging up it first adds one slot height, which moves the pick one letter
     * lower. It needs a non-empty wordChars and a strip with non-zero height, which onTouch's
     * empty check and the touch itself provide.
     */
    final int getNowIndex(int rawY,boolean isTop){
        int index;
        int[] location = new int[2];
        wordLinearLayout.getLocationInWindow(location);
        int toTopY=0;
        if(isTop){
            toTopY=wordLinearLayout.getHeight()/wordChars.size();
        }
        // Example with a strip 520 high holding 26 letters, top at window y 100, and a touch at
        // raw y 230: (230-100)*26/520 gives 6. When dragging up, the slot height 20 is added and
        // the result is (20+130)*26/520, which gives 7. Any result outside the strip is clamped to
        // the first or last letter.
        index = (int)(((toTopY+rawY - location[1])*wordChars.size())/wordLinearLayout.getHeight());
        if(index<0){
            index=0;
        }else if(index>=wordChars.size()){
            index=wordChars.size()-1;
        }
        return index;
    }
    /**
     * Shows the chosen letter in the overlay and scrolls the list to its first contact when one is
     * found. It colours that strip entry red and every other entry black, then returns index
     * unchanged.
     */
    final int moveToSelectWord(int index){
        mDialogText.setText(wordChars.get(index));
        int moveTo=getStartIndex(wordChars.get(index));
        if(moveTo!=-1){
            mListView.setSelection(moveTo);
        }
        for(int i=0;i<wordChars.size();i++){
            TextView nowSelectWord=(TextView)wordLinearLayout.getChildAt(i);
            if(i==index){
                nowSelectWord.setTextColor(Color.RED);
            }else{
                nowSelectWord.setTextColor(getResources().getColor(R.color.color_zh_black));
            }
        }
        return index;
    }
   
    /**
     * Returns the position of the first shown contact whose true name's first character maps,
     * through PinYinTools.getFirst and upper-casing, to a string that starts with firstLetter. If
     * no contact matches, it returns -1 and the list is not scrolled.
     */
    private int getStartIndex(final String firstLetter){
        int startIndex=-1;
        for(int i=0;i<contactsBeans.size();i++){
            String prev=contactsBeans.get(i).getTrueName().substring(0,1);
            prev=PinYinTools.getFirst(prev).toUpperCase();
            if(prev.isEmpty()){
                prev="";
            }
            int indexof=prev.indexOf(firstLetter);
            if(indexof==0){
                startIndex=i;
                if(isToTop){
                    // The list's header count is subtracted after an upward drag and added
                    // otherwise, so the position handed to setSelection depends on the last drag
                    // direction.
                    startIndex=startIndex-mListView.getHeaderViewsCount();
                }else{
                    startIndex=startIndex+mListView.getHeaderViewsCount();
                }
                break;
            }
        }
        return startIndex;
    }
 


    WindowManager mWindowManager;
    TextView mDialogText;
    /**
     * Rebuilds the strip from contactsBeans: one view per distinct upper-cased first letter of
     * getTrueNameFirstLetter, in list order. Each name's first-letter string must be non-empty for
     * substring(0,1) to succeed.
     */
    final void updateNowWords(){
        wordLinearLayout.removeAllViews();
        wordChars.clear();
        int firstIndex=0;
        for(UserBean contactsBean:contactsBeans){
            String prev=contactsBean.getTrueNameFirstLetter().substring(0,1);
            prev=prev.toUpperCase();
            // A letter is added only the first time it is seen, and digits 0 to 9 never get a
            // strip entry.
            if(wordChars.indexOf(prev)==-1&&"0123456789".indexOf(prev)==-1){
                wordChars.add(prev);
                TextView nowText=(TextView)LayoutInflater.from(self).inflate(R.layout.common_word_item, null);
                nowText.setTag(prev);
                nowText.setText(prev);
                // The view id is the position in contactsBeans of the first contact with that
                // letter. For first letters A, A, B the views are A with id 0 and B with id 2.
                nowText.setId(firstIndex);
                wordLinearLayout.addView(nowText);
            }
            firstIndex++;
        }
    }
    String nowOrganization;    
    /**
     * Loads the organization's contacts off the main thread while a non-cancelable progress dialog
     * blocks the screen, then fills both lists on the main thread.
     */
    class Task_Init_Contacts extends AsyncTask<String,String,List<UserBean>>{
        ProgressDialog dialog;      
        @Override
        protected List<UserBean> doInBackground(String... params) {            
            // Reads from the database of the signed-in user, filtered by the organization taken
            // from the intent in initData.
            ContactsDBService contactsDBService=new ContactsDBService(self,UserContext.getUserBean(self).getUserId());
            List<UserBean> totalUsers= contactsDBService.getDataByGroup(nowOrganization);
            // UserBean doubles as the Comparator, so the list order and the strip's letter order
            // come from its compare method.
            Collections.sort(totalUsers,new UserBean());
            return totalUsers;
        }   
        @Override
        protected void onPostExecute(List<UserBean> result) {
            super.onPostExecute(result);
            // A null or empty result leaves both lists and the strip as they were and shows the
            // loading-more message instead.
            if(result!=null&&result.size()!=0){
                noDataTextView.setVisibility(View.GONE);
                contactsBeans.clear();
                contactsBeans.addAll(result);
                allContactsBeans.clear();
                allContactsBeans.addAll(contactsBeans);
                contactsBaseAdapter.setUsers(contactsBeans);
                updateNowWords();
            }else{
                noDataTextView.setText(R.string.no_contacts_loading_more);
                noDataTextView.setVisibility(View.VISIBLE);
            }
            // The dialog is dismissed on both branches, so the screen is unblocked whether or not
            // contacts came back.
            dialog.dismiss();
        }      
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog=new ProgressDialog(self);
            dialog.setMessage(getResources().getString(R.string.handing));
            dialog.setCancelable(false);
            dialog.show();          
        }        
    }
    
    @Override
    protected void initElement() {
        searchEditText=(EditText)findViewById(R.id.searchEditText);
        mListView=(ListView) findViewById(R.id.common_listView);        
        wordLinearLayout=(LinearLayout) findViewById(R.id.common_wordLinearLayout);
        noDataTextView=(TextView)findViewById(R.id.noDataTextView);
        titleCenterTextView=(TextView)findViewById(R.id.title_center_textView);
        titleRightImageButton=(ImageButton)findViewById(R.id.title_right_imageButton);
        titleLeftImageButton=(ImageButton)findViewById(R.id.title_left_imageButton);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.common_dialog_view);      
    }

    @Override
    protected void setListeners() {
        searchEditText.addTextChangedListener(mTextWatcher);
        mListView.setOnItemClickListener(mOnItemClickListener);
        mListView.setOnScrollListener(mOnScrollListener);
        wordLinearLayout.setOnTouchListener(mOnTouchListener);        
        titleLeftImageButton.setOnClickListener(new View.OnClickListener() {            
            @Override
            public void onClick(View v) {
                ContactsActivity.this.onBackPressed();                  
            }
        });
    }

    @Override
    protected void initData() {
        searchEditText.clearFocus();
        // The organization name serves as both the database filter and the screen title.
        nowOrganization=this.getIntent().getStringExtra("Organization");
        titleCenterTextView.setText(nowOrganization);
        titleLeftImageButton.setVisibility(View.VISIBLE);
        titleLeftImageButton.setImageResource(R.drawable.title_left_back_bt);        
        titleRightImageButton.setVisibility(View.GONE);        
        contactsBaseAdapter=new UserAdapter(self);
        mListView.setAdapter(contactsBaseAdapter);
        mWindowManager = (WindowManager) self.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is inflated without a parent, because it is added straight to the window
        // manager rather than to this layout.
        mDialogText = (TextView) ((LayoutInflater) self.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.common_data_search_view, null);
        mDialogText.setVisibility(View.INVISIBLE);
        // Adding the overlay is posted to the list view's message queue, so it runs after the
        // current setup pass instead of inside initData.
        mListView.post(new Runnable() {
            public void run() {
                // The overlay window is not focusable and not touchable, so keys and touches pass
                // through to the list and the strip beneath it.
                LayoutParams lp = new LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.TYPE_APPLICATION,
                        LayoutParams.FLAG_NOT_FOCUSABLE
                                | LayoutParams.FLAG_NOT_TOUCHABLE,
                        PixelFormat.TRANSLUCENT);
                mWindowManager.addView(mDialogText, lp);
            }
        });
    }

    @Override
    protected void setMoreAction() {
        // An AsyncTask instance can run only once, so each call makes a new task.
        Task_Init_Contacts task_Init_Contacts =new Task_Init_Contacts();
        task_Init_Contacts.execute();     
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the overlay that initData added to the window manager; that overlay is not part
        // of the activity's own view tree and does not go away with it.
        mWindowManager.removeView(mDialogText);
    }

}
