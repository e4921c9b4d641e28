package bratelin.core.ui;

import android.view.View;

import bratelin.core.util.SDDataUtil;

class TeamChatActivity$15
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$15(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    long freeSize = SDDataUtil.getSDFreeSize();
    // Refuses to start capture when free SD space is below 5, in the unit getSDFreeSize returns.
    if (freeSize < 5L) {
      this.this$0.showToastForLong("SD卡已满！");
    } else {
      this.this$0.startIntent(113);
    }
  }
}
