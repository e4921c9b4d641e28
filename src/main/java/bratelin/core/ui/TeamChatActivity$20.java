package bratelin.core.ui;

import android.view.View;
import android.widget.AdapterView;

class TeamChatActivity$20
  implements AdapterView.OnItemClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$20(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {}
}
