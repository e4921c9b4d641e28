/*
 * Shows the signed-in user's teams in a list and opens a chat screen for the tapped team. The
 * activity owns mList and mAdapter, and two background tasks in this package fill them.
 * setMoreAction starts a network load that saves teams locally and falls back to the local store,
 * while updateTeamListByDB reads only the local store. A row tap looks up any stored session for
 * that team and passes its ids, name and type to TeamChatActivity as intent extras.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bratelin.core.adapter.TeamAdapter;
import bratelin.core.bean.SessionBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.dao.SessionDBService;
import bratelin.core.util.MLog;
import bratelin.core.util.StringUtil;
import bratelin.core.util.UserContext;

import java.util.ArrayList;
import java.util.List;

public class MyTeamActivity extends BaseActivity {

    private ImageView titleLeftImageView;
    private TextView titleTextView;

    private ListView mListView;
    /**
     * Shared with TaskGetTeams and TaskGetTeamsByDB, which clear and refill it and then hand it to
     * the adapter; row taps index into it by position, so it must hold the same items in the same
     * order as the adapter shows.
     */
    List<TeamDetailBean> mList;
    TeamAdapter mAdapter;

    /**
     * Uses the title and list views, so initElement must have run first; mList starts empty here
     * and is filled later by a task.
     */
    @Override
    protected void initData() {
        titleTextView.setText(R.string.title_my_team);
        titleLeftImageView.setVisibility(android.view.View.VISIBLE);
        titleLeftImageView.setImageResource(R.drawable.head_btn_setting);

        mList = new ArrayList<TeamDetailBean>();
        mAdapter = new TeamAdapter(self);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void initElement() {
        titleTextView = (TextView) findViewById(R.id.base_title_textView);
        titleLeftImageView = (ImageView) findViewById(R.id.base_imageView_left);
        mListView = (ListView) findViewById(R.id.team_listview);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.act_team);
    }

    @Override
    protected void setListeners() {
        titleLeftImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                MLog.v("position============>" + position);
                MLog.v("size============>" + mList.size());
                MLog.v("UserId============>" + UserContext.getUserBean(self).getUserId());
                MLog.v("name========" + mList.get(position).getName() + mList.get(position).getDescription());
                MLog.v("type========" + mList.get(position).getType());


                // Sessions are stored per signed-in user, and the query matches the team's id
                // together with its type, so the same id under two types can find different
                // sessions.
                SessionDBService service = new SessionDBService(self, UserContext.getUserBean(self).getUserId());
                SessionBean bean = service.queryByUserId(mList.get(position).getId(), mList.get(position).getType());

                Intent intent = new Intent(self, TeamChatActivity.class);

                // no stored session yet: start with session id 0
                intent.putExtra("sessionId", bean == null ? (long) 0 : bean.getId());
                intent.putExtra("ownerId", mList.get(position).getId());
                // Falls back to the description when the name is null or empty, e.g. name "" with
                // description "Design" sends "Design".
                intent.putExtra("sessionName",
                        StringUtil.isNullOrEmpty(mList.get(position).getName()) ? mList.get(position).getDescription() : mList.get(position).getName());

                // Passed as the type's getValue() result rather than the type object itself.
                intent.putExtra("ownerType", mList.get(position).getType().getValue());
                startActivity(intent);
            }
        });

    }

    @Override
    protected void setMoreAction() {
        // Starts the network load; the list stays empty until that load or its local fallback
        // delivers teams.
        new TaskGetTeams(this).execute();
    }

    /**
     * Refreshes the list from the local store only, without contacting the server.
     */
    public void updateTeamListByDB() {

        new TaskGetTeamsByDB(this).execute();
    }

}
