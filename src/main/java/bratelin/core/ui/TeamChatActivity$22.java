package bratelin.core.ui;

import bratelin.core.view.listview.XListViewListener;

class TeamChatActivity$22
  implements XListViewListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$22(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onLoadMore() {}
  
  /**
   * Pull-to-refresh loads older messages, using the current list size as the offset of messages
   * already shown.
   */
  @Override
  public void onRefresh()
  {
    long sessionId = TeamChatActivity.sessionId;
    int size = this.this$0.mList.size();
    TeamChatActivity.AsyncTaskGetOldMessage localAsyncTaskGetOldMessage = this.this$0.new AsyncTaskGetOldMessage(sessionId, size, false);
    Integer[] arrayOfInteger = new Integer[0];
    localAsyncTaskGetOldMessage.execute(arrayOfInteger);
  }
}
