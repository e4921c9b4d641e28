/*
 * Hooks the chat list's pull gestures: pull-to-refresh loads older messages, and load-more does
 * nothing.
 */
package bratelin.core.ui;

import bratelin.core.view.listview.XListViewListener;

class TeamChatRefreshListener
  implements XListViewListener
{
  final TeamChatActivity activity;
  
  TeamChatRefreshListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onLoadMore() {}
  
  @Override
  public void onRefresh()
  {
    long sessionId = TeamChatActivity.sessionId;
    int size = this.activity.mList.size();
    // Passes the static sessionId, the number of messages already in mList and false to the
    // activity's AsyncTaskGetOldMessage, then runs it.
    TeamChatActivity.AsyncTaskGetOldMessage loadTask = this.activity.new AsyncTaskGetOldMessage(sessionId, size, false);
    loadTask.execute();
  }
}
