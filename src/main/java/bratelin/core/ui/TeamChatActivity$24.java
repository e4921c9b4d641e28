package bratelin.core.ui;

import android.view.View;

class TeamChatActivity$24
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$24(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Dismisses the resend dialog without resending.
    this.this$0.resendDialog.cancel();
  }
}
