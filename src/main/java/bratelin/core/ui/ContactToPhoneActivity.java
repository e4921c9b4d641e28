/*
 * Lets the user copy the app's contacts into the phone's address book. setMoreAction starts
 * TaskInitContacts, which reads the current user's contacts from ContactsDBService in the
 * background. It keeps those with a non-empty mobile number as unchecked rows in mBeans, the list
 * the adapter shows. Tapping a row toggles its check flag. The insert button starts
 * TaskInsertPhone, which inserts each checked contact through PhoneContactsUtil and stops at the
 * first failure. Both tasks show the loading dialog before running and close it afterwards, and
 * isAble carries the insert outcome from the background thread to onPostExecute.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.adapter.ContactSimpleAdapter;
import bratelin.core.bean.PhoneContactsBean;
import bratelin.core.bean.UserBean;
import bratelin.core.dao.ContactsDBService;
import bratelin.core.util.PhoneContactsUtil;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;

import java.util.ArrayList;
import java.util.List;

public class ContactToPhoneActivity extends BaseActivity {

    private ListView mListView;
    private Button insertButton;
    private ImageButton titleLeftImageButton;
    private TextView titleCenterTextView;

    ContactSimpleAdapter mAdapter;
    List<PhoneContactsBean> mBeans;
    /**
     * Result of the last insert run: true means every checked contact was inserted or none was
     * tried.
     */
    boolean isAble = true;

    class TaskInitContacts extends AsyncTask<String, String, List<UserBean>> {

        private final ContactToPhoneActivity activity;

        TaskInitContacts(final ContactToPhoneActivity activity) {
            this.activity = activity;
        }

        @Override
        protected List<UserBean> doInBackground(final String... params) {
            // activity.self and the outer self are the same activity, because the task is an inner
            // class created with ContactToPhoneActivity.this.
            final ContactsDBService contactsDBService = new ContactsDBService(activity.self, UserContext.getUserBean(self).getUserId());
            return contactsDBService.getScrollData();
        }

        @Override
        protected void onPostExecute(final List<UserBean> result) {
            super.onPostExecute(result);
            activity.closeLoading();
            // A null or empty result shows no_data and keeps the old list. Otherwise mBeans is
            // rebuilt without contacts that lack a mobile number; for example, 5 users with 2
            // blank mobiles give 3 rows.
            if (result != null && result.size() != 0) {
                activity.mBeans.clear();
                for (final UserBean userBean : result) {
                    System.out.println(userBean.getTrueName() + "===" + userBean.getMobile());
                    if (!StringUtil.isNullOrEmpty(userBean.getMobile())) {
                        activity.mBeans.add(new PhoneContactsBean(userBean, false));
                    }
                }
                activity.mAdapter.setContacts(activity.mBeans);
            } else {
                activity.showToastForLong(R.string.no_data);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoading();
        }

    }

    class TaskInsertPhone extends AsyncTask<String, String, String> {

        private final ContactToPhoneActivity activity;

        /**
         * This is the same list object as the activity's mBeans, so the loop reads the check flags
         * set by row taps.
         */
        private List<PhoneContactsBean> mBeans;

        TaskInsertPhone(final ContactToPhoneActivity activity, final List mBeans) {
            this.activity = activity;
            this.mBeans = mBeans;
        }

        @Override
        protected String doInBackground(final String... params) {
            // Reset to true first, so a run that inserts nothing reads as success.
            activity.isAble = true;
            final PhoneContactsUtil contactsUtil = new PhoneContactsUtil(activity.self);
            for (final PhoneContactsBean bean : mBeans) {
                if (bean.isCheck()) {
                    // Each insert overwrites isAble. The break keeps the first false, so
                    // onPostExecute reports failure and later contacts are not inserted.
                    activity.isAble = contactsUtil.insert(bean.getBean());
                    if (!activity.isAble) {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            activity.closeLoading();
            // A failure keeps the screen open with a permission message. A success shows
            // label_insert_phone and closes the screen.
            if (!activity.isAble) {
                activity.showToastForLong("导入失败，应用无权限");
            } else {
                activity.showToastForLong(R.string.label_insert_phone);
                activity.finish();
            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            activity.showLoading();
        }

    }

    @Override
    protected void initData() {
        titleCenterTextView.setText(R.string.label_contact_phone);
        titleLeftImageButton.setImageResource(R.drawable.actionbar_back_selector);
        titleLeftImageButton.setVisibility(View.VISIBLE);
        // mBeans must exist before setMoreAction starts the load task, which clears and fills it.
        mBeans = new ArrayList<PhoneContactsBean>();
        mAdapter = new ContactSimpleAdapter(self);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initElement() {
        mListView = (ListView) findViewById(R.id.lv_contacts);
        insertButton = (Button) findViewById(R.id.btn_insert_phone);
        titleLeftImageButton = (ImageButton) findViewById(R.id.ibTitleLeft);
        titleCenterTextView = (TextView) findViewById(R.id.tvTitleName);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_contact_phone);

    }

    @Override
    protected void setListeners() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // position indexes mBeans directly. This works because the adapter is only ever
                // given mBeans itself.
                mBeans.get(position).setCheck(!mBeans.get(position).isCheck());
                // Passing the list again makes the adapter redraw the toggled row.
                mAdapter.setContacts(mBeans);

            }
        });
        titleLeftImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        insertButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // With no row checked the task would report success and close the screen, so the
                // user is asked to choose first.
                boolean isCheck = false;
                for (final PhoneContactsBean bean : mBeans) {
                    if (bean.isCheck()) {
                        isCheck = true;
                        break;
                    }
                }
                if (!isCheck) {
                    showToastForShort("请选择需要导入的联系人");
                } else {
                    new TaskInsertPhone(ContactToPhoneActivity.this, mBeans).execute();
                }
            }
        });
    }

    @Override
    protected void setMoreAction() {
        // Loading starts after initData has built the list and adapter, because BaseActivity calls
        // setMoreAction last among the hooks.
        new TaskInitContacts(ContactToPhoneActivity.this).execute();
    }

}
