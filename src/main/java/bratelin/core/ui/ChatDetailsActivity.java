/*
 * Shows the details of one chat session: a grid of member tiles, the session name, and buttons to
 * clear local messages or leave a discussion. The launching intent supplies sessionId, ownerId and
 * ownerType, which initData reads. setMoreAction then fills mBeans, from the user cache for a
 * one-to-one chat or from server tasks for a team, and also fetches the name for a discussion.
 * Every grid change goes through mAdapter.setUsers with the shared mBeans list and the isCanRemove
 * flag, which switches member tiles between opening a contact and removing that member. Server
 * calls run in AsyncTask subclasses whose onPostExecute updates the list, local databases or other
 * screens by broadcast.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import bratelin.core.adapter.ContactListAdapter;
import bratelin.core.bean.KeyValuePair;
import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.bean.UserBean;
import bratelin.core.callback.UserLoadCallback;
import bratelin.core.dao.MessageDBService;
import bratelin.core.dao.MessageSendDBService;
import bratelin.core.dao.SessionDBService;
import bratelin.core.dao.TeamDBService;
import bratelin.core.mime.TypedNameValuePair;
import bratelin.core.tunynetenum.TeamType;
import bratelin.core.user.UserCache;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.HttpUtil.WaitTime;
import bratelin.core.util.http.URLConnection;
import bratelin.core.util.http.UrlUtil;
import bratelin.core.view.gridview.MGridView;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description:会话详情
 *
 */
public class ChatDetailsActivity extends BaseActivity {
    private ImageButton titleLeftImageButton;
    private TextView titleCenterTextView;
    private MGridView mGridView;
    /**
     * Grid contents in display order: real members mixed with sentinel entries whose userId is -1
     * (add tile), -2 (remove-mode tile) or -3 (empty filler). The item click handler indexes this
     * list by grid position, so it must always match what the adapter was last given.
     */
    List<UserBean> mBeans;
    ContactListAdapter mAdapter;
    /**
     * Maps each real member's userId to its index in mBeans. It is rebuilt only in TeamUsersTask
     * and passed to SelectPeopleActivity as the current member set.
     */
    HashMap<Long, Integer> userMap;
    private RelativeLayout nameLayout;
    private Button clearButton;
    private Button exitButton;
    TextView nameTextView;

    /**
     * Both default to 0 when the intent lacks them. sessionId keys local message and session
     * records, while ownerId is the peer user or the discussion sent to the server.
     */
    long sessionId, ownerId;
    String sessionName;
    /**
     * Decides every branch of the screen: User gives a fixed two-person grid, while Discussion
     * adds the name row, the exit button and member editing.
     */
    TeamType ownerType;
    private View userLayout;
    /**
     * When true, tapping a real member removes them from the discussion instead of opening their
     * profile. Tapping the add tile, a filler tile or the user-name area turns it back off.
     */
    boolean isCanRemove = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_chatdetails);
    }

    @Override
    protected void initElement() {
        titleCenterTextView = (TextView) findViewById(R.id.titlecentertextview);
        titleLeftImageButton = (ImageButton) findViewById(R.id.titlelefttextview);
        mGridView = (MGridView) findViewById(R.id.activity_chatdetails_grid);
        nameLayout = (RelativeLayout) findViewById(R.id.activity_chatdetails_name_layout);
        nameTextView = (TextView) findViewById(R.id.activity_chatdetails_name);
        clearButton = (Button) findViewById(R.id.activity_chatdetails_clear);
        exitButton = (Button) findViewById(R.id.activity_chatdetails_exit);
        userLayout = findViewById(R.id.activity_chatdetails_user_nameLayout);

    }

    @Override
    protected void initData() {
        // The name row stays hidden unless setMoreAction finds a discussion.
        nameLayout.setVisibility(View.GONE);
        userMap = new HashMap<Long, Integer>();
        sessionId = getIntent().getLongExtra("sessionId", 0);
        ownerId = getIntent().getLongExtra("ownerId", 0);
        ownerType = TeamType.getTeamType(getIntent().getStringExtra("ownerType"));

        titleCenterTextView.setText("聊天详情");
        titleLeftImageButton.setVisibility(View.VISIBLE);
        titleLeftImageButton.setImageResource(R.drawable.button_back);

        mBeans = new ArrayList<UserBean>();
        mAdapter = new ContactListAdapter(self);
        mGridView.setAdapter(mAdapter);
        // Until members load, the grid holds only the add tile, so it can still be tapped.
        UserBean bean = new UserBean();
        bean.setUserId(-1);
        mBeans.add(bean);
        mAdapter.setUsers(mBeans, isCanRemove);
    }

    @Override
    protected void setListeners() {
        userLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Tapping outside the grid leaves remove mode.
                isCanRemove = false;
                mAdapter.setUsers(mBeans, isCanRemove);
            }
        });
        clearButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clears only the local messages of this session, sent ones included. The broadcast
                // lets open chat screens drop their displayed messages.
                new MessageDBService(self, UserContext.getUserBean(self).getUserId()).clearBySessionId(sessionId);
                new MessageSendDBService(self, UserContext.getUserBean(self).getUserId()).deleteById(ownerId, ownerType);
                showToastForLong(R.string.clear_msg_success);
                sendBroadcast(new Intent("action_clear_chat"));
            }
        });
        exitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // Quitting asks for confirmation; only the positive button starts
                // QuitDiscussionTask, with ownerId as the discussion to leave.
                AlertDialog.Builder builder = new AlertDialog.Builder(self);
                builder.setTitle("提示：");
                builder.setMessage("确定要退出该" + ownerType.getName() + "吗？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        new QuitDiscussionTask(ownerId).execute();
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });
        nameTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The edit box is prefilled with the current name and the cursor is placed at its
                // end, so the user edits rather than retypes.
                final EditText text = new EditText(self);
                text.setInputType(InputType.TYPE_CLASS_TEXT);
                text.setHint(R.string.changename);
                text.findFocus();
                if (!StringUtil.isNullOrEmpty(sessionName)) {
                    text.setText(sessionName);
                    text.setSelection(sessionName.length());
                }
                new AlertDialog.Builder(self).setView(text).setPositiveButton(R.string.alert_title,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Blank or whitespace-only names are rejected locally; otherwise
                                // the trimmed text is sent, and sessionName only changes once the
                                // server accepts it.
                                if (StringUtil.isNullOrEmpty(text.getText().toString().trim())) {
                                    showToastForLong(R.string.name_null);
                                } else {
                                    new TeamNameChangeUsersTask(text.getText().toString().trim()).execute();
                                }
                            }
                        }).setNegativeButton(R.string.alert_no, null).show();
            }
        });
        titleLeftImageButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mGridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MLog.v("---------->setOnItemClickListener");
                // The clicked tile is resolved through mBeans, so a sentinel userId selects the
                // action before any real-member handling.
                UserBean bean = mBeans.get(position);
                if (bean.getUserId() == -1) {// 添加
                    // While in remove mode, the add tile only leaves remove mode and opens
                    // nothing.
                    if (isCanRemove) {
                        isCanRemove = !isCanRemove;
                        mAdapter.setUsers(mBeans, isCanRemove);
                    } else {
                        // For a one-to-one chat the add tile starts creating a new discussion
                        // seeded with the peer; for a discussion it opens member selection with
                        // the current userMap. Both use request code 1, which onActivityResult
                        // answers by reloading members.
                        switch (ownerType) {
                        case User:
                            Intent intent = new Intent(self, CreateDiscussionActivity.class);
                            intent.putExtra("user", ownerId);
                            startActivityForResult(intent, 1);
                            break;
                        case Discussion:
                            Intent selectIntent = new Intent(self, SelectPeopleActivity.class);
                            selectIntent.putExtra("userList", userMap);
                            selectIntent.putExtra("discussionId", ownerId);
                            startActivityForResult(selectIntent, 1);

                            break;

                        default:
                            break;
                        }
                    }
                } else if (bean.getUserId() == -2) {// 减号
                    // Flips remove mode (false becomes true and true becomes false) and redraws,
                    // so member tiles show their remove state.
                    isCanRemove = !isCanRemove ? true : false;
                    mAdapter.setUsers(mBeans, isCanRemove);
                } else if (bean.getUserId() == -3) {// 占位
                    // Filler tiles do nothing except leave remove mode when it is on.
                    if (isCanRemove) {
                        isCanRemove = !isCanRemove ? true : false;
                        mAdapter.setUsers(mBeans, isCanRemove);
                    }
                } else {
                    if (isCanRemove) {
                        // The grid position is kept with the task, so the matching tile can be
                        // removed from mBeans when the server confirms.
                        new TakeOutDiscussionTask(mBeans.get(position).getUserId(), position).execute();
                    } else {
                        Intent intent = new Intent(self, ContactsDetailActivity.class);
                        intent.putExtra("userId", mBeans.get(position).getUserId());
                        startActivity(intent);
                    }

                }
            }

        });
    }

    @Override
    protected void setMoreAction() {
        // A one-to-one chat builds its grid locally in the order current user, peer, add tile.
        if (ownerType == TeamType.User) {
            UserCache userCache = UserCache.getInstance(self);
            // The listener is set before the lookup and rebuilds the same three tiles. If getUser
            // returns null now, the grid keeps only the add tile until the callback delivers a
            // non-null user.
            userCache.setUserLoadListener(new UserLoadCallback() {

                @Override
                public void onUserLoad(UserBean bean) {
                    if (null != bean) {
                        mBeans.clear();
                        mBeans.add(UserContext.getUserBean(self));
                        mBeans.add(bean);
                        UserBean addBean = new UserBean();
                        addBean.setUserId(-1);
                        mBeans.add(addBean);
                        mAdapter.setUsers(mBeans, isCanRemove);
                    }
                }
            });
            UserBean bean = userCache.getUser(ownerId);
            if (null != bean) {
                mBeans.clear();
                mBeans.add(UserContext.getUserBean(self));
                mBeans.add(bean);
                UserBean addBean = new UserBean();
                addBean.setUserId(-1);
                mBeans.add(addBean);
                mAdapter.setUsers(mBeans, isCanRemove);
            }

        } else {
            // Only a discussion shows its name row and exit button and fetches its name; any
            // non-User type reloads its members.
            if (ownerType == TeamType.Discussion) {
                nameLayout.setVisibility(View.VISIBLE);
                exitButton.setVisibility(View.VISIBLE);
                TeamInfoTask task = new TeamInfoTask();
                task.execute();
            }
            TeamUsersTask task = new TeamUsersTask();
            task.execute();
        }
    }

    /**
     * A name or the members changed (pushed by the server): a team reloads its name and members.
     */
    public void updateDetails() {
        if (ownerType != TeamType.User) {
            setMoreAction();
        }
    }

    /**
     * Loads the members of the discussion identified by ownerId, then rebuilds mBeans with
     * sentinel tiles, filler padding and userMap.
     */
    class TeamUsersTask extends AsyncTask<String, String, MessageDataBean<List<UserBean>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected MessageDataBean<List<UserBean>> doInBackground(String... params) {
            List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
            pairs.add(new KeyValuePair("discussionId", ownerId));
            return HttpUtil.get(self, UrlUtil.GetFullUrl(self, R.string.discussionusers), pairs,
                    new TypeToken<MessageDataBean<List<UserBean>>>() {
                    }.getType());
        }

        @Override
        protected void onPostExecute(MessageDataBean<List<UserBean>> result) {
            super.onPostExecute(result);
            closeLoading();
            // A null result means the request failed and shows error_9, while a false status shows
            // the server's message. In both cases the grid keeps its previous content.
            if (result == null) {
                showToastForLong(R.string.error_9);
                return;
            }
            if (!result.isStatus()) {
                showToastForLong(result.getMessage());
                return;
            }
            // When the server returns no members the list stays empty, so the grid shows no tiles,
            // not even the add tile.
            mBeans.clear();
            if (result.getData() != null && result.getData().size() > 0) {
                mBeans.addAll(result.getData());
                UserBean addBean = new UserBean();
                addBean.setUserId(-1);
                UserBean minusBean = new UserBean();
                minusBean.setUserId(-2);
                // Only a discussion gets the add tile, and it gets the remove tile only when the
                // first member returned is the current user. Other team types show members alone.
                switch (ownerType) {
                case Discussion:
                    mBeans.add(addBean);
                    if (result.getData().get(0).getUserId() == UserContext.getUserBean(self).getUserId()) {
                        mBeans.add(minusBean);
                    }
                    break;

                default:
                    break;
                }
                userMap.clear();
                // Indexes are taken after the sentinels are appended, so the loop skips -1 and -2
                // to keep only real members.
                for (int i = 0; i < mBeans.size(); i++) {
                    if (mBeans.get(i).getUserId() != -1 && mBeans.get(i).getUserId() != -2) {
                        userMap.put(mBeans.get(i).getUserId(), i);
                    }
                }

            }
            // Pads the list to a multiple of 4 with filler tiles so the last grid row is full. For
            // example, 5 members plus the add and remove tiles give 7; 7 % 4 = 3, so one filler
            // makes 8. The same filler object is added repeatedly.
            if (mBeans.size() % 4 != 0) {
                UserBean bean = new UserBean();
                bean.setUserId(-3);
                switch (mBeans.size() % 4) {
                case 3:
                    mBeans.add(bean);
                    break;
                case 2:
                    mBeans.add(bean);
                    mBeans.add(bean);
                    break;
                case 1:
                    mBeans.add(bean);
                    mBeans.add(bean);
                    mBeans.add(bean);
                    break;

                default:
                    break;
                }
            }
            mAdapter.setUsers(mBeans, isCanRemove);
        }

    }

    /**
     * Fetches the discussion's details only to read its name into sessionName and the name row.
     */
    class TeamInfoTask extends AsyncTask<String, String, MessageDataBean<TeamDetailBean>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected MessageDataBean<TeamDetailBean> doInBackground(String... params) {
            List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
            pairs.add(new KeyValuePair("discussionId", ownerId));
            return HttpUtil.get(self, UrlUtil.GetFullUrl(self, R.string.discussiongetbyid), pairs,
                    new TypeToken<MessageDataBean<TeamDetailBean>>() {
                    }.getType());
        }

        @Override
        protected void onPostExecute(MessageDataBean<TeamDetailBean> result) {
            super.onPostExecute(result);
            closeLoading();
            // Failures are silent here; the name row keeps whatever text it had.
            if (result == null) {
                return;
            }
            if (!result.isStatus()) {
                return;
            }
            sessionName = result.getData().getName();
            if (!StringUtil.isNullOrEmpty(sessionName)) {
                nameTextView.setText(sessionName);
            }
        }

    }

    /**
     * Renames the discussion on the server, passing discussionId and the UTF-8 URL-encoded name in
     * the query string. On success it updates this screen and broadcasts the change.
     */
    class TeamNameChangeUsersTask extends AsyncTask<String, String, MessageDataBean<?>> {
        private String name;

        public TeamNameChangeUsersTask(String name) {
            super();
            this.name = name;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        @Override
        protected MessageDataBean<?> doInBackground(String... params) {
            List<KeyValuePair> pairs = new ArrayList<KeyValuePair>();
            pairs.add(new KeyValuePair("discussionId", ownerId));

            try {
                pairs.add(new KeyValuePair("name", name));
                URLConnection uc = HttpUtil.post(self, UrlUtil.GetFullUrl(self, R.string.discussionupdate)
                        + "?discussionId=" + ownerId + "&name=" + URLEncoder.encode(name, "UTF-8"), null,
                        WaitTime.Long);
                // Anything other than HTTP 200 with a non-empty JSON body returns null, which
                // onPostExecute reports as error_9.
                if (uc.getResponseCode() == HttpURLConnection.HTTP_OK
                        && !StringUtil.isNullOrEmpty(uc.getBody())) {
                    return new Gson().fromJson(uc.getBody(), new TypeToken<MessageDataBean<?>>() {
                    }.getType());
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(MessageDataBean<?> result) {
            super.onPostExecute(result);
            closeLoading();
            if (result == null) {
                showToastForLong(R.string.error_9);
                return;
            }
            // The server's message is shown whether or not the rename succeeded.
            showToastForLong(result.getMessage());
            if (result.isStatus()) {
                sessionName = name;
                nameTextView.setText(name);
                // Sends action_change_name with the new name and sessionId, so other screens
                // showing this session can update their title.
                Intent intent = new Intent("action_change_name");
                intent.putExtra("sessionName", sessionName);
                intent.putExtra("sessionId", sessionId);
                self.sendBroadcast(intent);
            }

        }

    }

    /**
     * Removes one other member from the discussion by calling the quit endpoint with both
     * discussionId and that member's userId.
     */
    class TakeOutDiscussionTask extends AsyncTask<String, String, MessageDataBean<?>> {
        private long userId;
        private int position;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        public TakeOutDiscussionTask(long user, int position) {
            super();
            userId = user;
            this.position = position;
        }

        @Override
        protected MessageDataBean<?> doInBackground(String... params) {
            // An empty or null response body, or one Gson cannot parse, yields null, which is
            // reported as error_9.
            String result = HttpUtil.postRequest(self, UrlUtil.GetFullUrl(self, R.string.quitdiscussion)
                    + "?discussionId=" + ownerId + "&userId=" + userId, new ArrayList<TypedNameValuePair>());
            if (!StringUtil.isNullOrEmpty(result)) {
                try {
                    return new Gson().fromJson(result, new TypeToken<MessageDataBean<?>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(MessageDataBean<?> result) {
            super.onPostExecute(result);
            closeLoading();
            if (result == null) {
                showToastForLong(R.string.error_9);
                return;
            }
            // On success the tile at the saved position is dropped and the member's key is removed
            // from userMap. A false status changes nothing and shows no message.
            if (result.isStatus()) {
                mBeans.remove(position);
                userMap.remove(userId);
                mAdapter.setUsers(mBeans, isCanRemove);
            }

        }

    }

    /**
     * Makes the current user leave the discussion; unlike TakeOutDiscussionTask, no userId is
     * sent.
     */
    class QuitDiscussionTask extends AsyncTask<String, String, MessageDataBean<?>> {

        private long discussionId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading();
        }

        public QuitDiscussionTask(long discussionId) {
            super();
            this.discussionId = discussionId;
        }

        @Override
        protected MessageDataBean<?> doInBackground(String... params) {
            String result = HttpUtil.postRequest(self, UrlUtil.GetFullUrl(self, R.string.quitdiscussion)
                    + "?discussionId=" + discussionId, new ArrayList<TypedNameValuePair>());
            if (!StringUtil.isNullOrEmpty(result)) {
                try {
                    return new Gson().fromJson(result, new TypeToken<MessageDataBean<?>>() {
                    }.getType());
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }

            return null;

        }

        @Override
        protected void onPostExecute(MessageDataBean<?> result) {
            super.onPostExecute(result);
            closeLoading();
            if (result == null) {
                showToastForLong(R.string.error_9);
                return;
            }
            showToastForLong(result.getMessage());
            // On success every local trace of the discussion is removed: its messages, pending and
            // failed sends, the cached team and the session entry. Then action_quite_discussion is
            // broadcast for other screens.
            if (result.isStatus()) {
                // 本地数据库删除会话
                // 清空聊天
                new MessageDBService(self, UserContext.getUserBean(self).getUserId()).clearBySessionId(sessionId);
                // 删除发送及错误
                new MessageSendDBService(self, UserContext.getUserBean(self).getUserId()).deleteById(discussionId,
                        TeamType.Discussion);
                new TeamDBService(self, UserContext.getUserBean(self).getUserId()).clearById(discussionId);
                // 删除会话
                new SessionDBService(self, UserContext.getUserBean(self).getUserId()).delete(sessionId);

                self.sendBroadcast(new Intent("action_quite_discussion"));

            }

        }

    }

    @Override
    public void onBackPressed() {
        // Only delegates to the base class; the title back button also routes here.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request code 1 come from the add tile's screens, and any RESULT_OK reloads
        // members from the server. Other codes and cancelled results are ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 1:
                TeamUsersTask task = new TeamUsersTask();
                task.execute();
                break;
            default:
                break;
            }
        }
    }

}
