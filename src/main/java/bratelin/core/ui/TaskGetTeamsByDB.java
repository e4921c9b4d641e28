package bratelin.core.ui;

import android.os.AsyncTask;

import bratelin.core.bean.TeamDetailBean;
import bratelin.core.dao.TeamDBService;
import bratelin.core.util.UserContext;

import java.util.List;

/**
 * Reads the signed-in user's stored teams off the main thread and, if any exist, replaces the
 * activity's list with them and refreshes the adapter.
 */
class TaskGetTeamsByDB extends AsyncTask<String, String, List<TeamDetailBean>> {

    final MyTeamActivity activity;

    TaskGetTeamsByDB(MyTeamActivity activity){
        this.activity = activity;
    }
    @Override
    protected List<TeamDetailBean> doInBackground(String... params) {
        TeamDBService dbService = new TeamDBService(activity.self, UserContext.getUserBean(activity.self).getUserId());

        return dbService.getAllTeam();

    }

    @Override
    protected void onPostExecute(List<TeamDetailBean> result) {
        super.onPostExecute(result);

        // A null or empty result leaves the current list untouched rather than clearing it.
        if (result == null || result.size() == 0) {
            return;
        }

        activity.mList.clear();
        activity.mList.addAll(result);
        activity.mAdapter.setTeams(activity.mList);

    }
}
