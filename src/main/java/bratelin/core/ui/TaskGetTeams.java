/*
 * Loads all of the signed-in user's teams from the server off the main thread, showing the
 * activity's loading indicator meanwhile. The reply is parsed as one bean holding four arrays,
 * which are flattened into a single list, and each team is saved to the local store as it is
 * added. Back on the main thread the result replaces the activity's list. When the call fails,
 * reports failure or returns no teams, a TaskGetTeamsByDB run shows the stored teams instead.
 */
package bratelin.core.ui;

import bratelin.core.R;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;

import bratelin.core.bean.MessageDataBean;
import bratelin.core.bean.TeamBean;
import bratelin.core.bean.TeamDetailBean;
import bratelin.core.dao.TeamDBService;
import bratelin.core.util.UserContext;
import bratelin.core.util.http.HttpUtil;
import bratelin.core.util.http.UrlUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

class TaskGetTeams extends AsyncTask<String, String, MessageDataBean<List<TeamDetailBean>>> {

    final MyTeamActivity activity;

    TaskGetTeams(MyTeamActivity activity){
        this.activity = activity;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        activity.showLoading();
    }
    @SuppressWarnings({"unchecked", "serial"})
    @Override
    protected MessageDataBean<List<TeamDetailBean>> doInBackground(String... params) {

        String url = UrlUtil.GetFullUrl(activity.self, R.string.url_team_all);

        // Gson needs the full generic type, captured by an anonymous subclass, so the data field
        // is read as a TeamBean rather than a plain map.
        Type type = new TypeToken<MessageDataBean<TeamBean>>() {
        }.getType();


        MessageDataBean<TeamBean> messageDataBean = HttpUtil.get(activity.self, url, null, type);

        // Stays null when the HTTP helper returns null, which onPostExecute treats as a failed
        // request.
        MessageDataBean<List<TeamDetailBean>> retMessageDataBean = null;

        if (messageDataBean != null) {

            retMessageDataBean = new MessageDataBean<List<TeamDetailBean>>();
            // Status and message are copied even on failure so onPostExecute can show the server's
            // message.
            retMessageDataBean.setStatus(messageDataBean.isStatus());
            retMessageDataBean.setMessage(messageDataBean.getMessage());


            // The local store is scoped to the signed-in user's id, the same scope
            // TaskGetTeamsByDB reads from.
            TeamDBService dbService = new TeamDBService(activity.self, UserContext.getUserBean(activity.self).getUserId());
            if (messageDataBean.isStatus()) {
                // The merged order is groups, then projects, organizations and discussions; e.g. 2
                // groups and 1 discussion give three rows with the discussion last. Each team is
                // saved while being added, so the local copy is updated even when the list is not
                // shown.
                List<TeamDetailBean> result = new ArrayList<TeamDetailBean>();

                TeamBean teamBean = messageDataBean.getData();

                if (teamBean.getGroup() != null && teamBean.getGroup().length > 0) {

                    for (TeamDetailBean teamDetailBean : teamBean.getGroup()) {

                        result.add(teamDetailBean);
                        dbService.save(teamDetailBean);
                    }
                }


                if (teamBean.getProject() != null && teamBean.getProject().length > 0) {

                    for (TeamDetailBean teamDetailBean : teamBean.getProject()) {

                        result.add(teamDetailBean);
                        dbService.save(teamDetailBean);
                    }
                }

                if (teamBean.getOrganization() != null && teamBean.getOrganization().length > 0) {

                    for (TeamDetailBean teamDetailBean : teamBean.getOrganization()) {
                        result.add(teamDetailBean);
                        dbService.save(teamDetailBean);
                    }
                }

                if (teamBean.getDiscussion() != null && teamBean.getDiscussion().length > 0) {

                    for (TeamDetailBean teamDetailBean : teamBean.getDiscussion()) {

                        result.add(teamDetailBean);
                        dbService.save(teamDetailBean);
                    }
                }

                // Data is set only on a true status, so a failed reply carries a null list.
                retMessageDataBean.setData(result);
            }

        }
        return retMessageDataBean;
    }

    @Override
    protected void onPostExecute(MessageDataBean<List<TeamDetailBean>> result) {
        super.onPostExecute(result);


        // Closed before any branch, so the indicator never stays up after the task finishes.
        activity.closeLoading();

        // on failure or empty response, fall back to the teams stored locally
        if (result == null) {

            activity.showToastForShort(R.string.error_biz_5);
            new TaskGetTeamsByDB(activity).execute();
            return;
        }

        if (!result.isStatus()) {
            activity.showToastForShort(result.getMessage());

            new TaskGetTeamsByDB(activity).execute();
            return;
        }

        // A successful reply with no teams does not clear the list; the stored teams are shown
        // instead.
        if (result.getData() == null || result.getData().size() == 0) {

            new TaskGetTeamsByDB(activity).execute();
            return;
        }

        // Runs on the main thread, so changing the activity's list here does not race with row
        // taps reading it.
        activity.mList.clear();
        activity.mList.addAll(result.getData());
        activity.mAdapter.setTeams(activity.mList);
    }
}
