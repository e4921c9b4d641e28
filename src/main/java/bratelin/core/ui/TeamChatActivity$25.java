package bratelin.core.ui;

import android.view.View;

class TeamChatActivity$25
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$25(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Same as the other dismiss button: cancel only.
    this.this$0.resendDialog.cancel();
  }
}
