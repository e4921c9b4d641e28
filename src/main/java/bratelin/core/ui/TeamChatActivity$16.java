package bratelin.core.ui;

import android.view.View;

import bratelin.core.util.SDDataUtil;

class TeamChatActivity$16
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$16(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    long freeSize = SDDataUtil.getSDFreeSize();
    // Same free-space check as the sibling button, then launches request code 112 instead of 113.
    if (freeSize < 5L) {
      this.this$0.showToastForLong("SD卡已满！");
    } else {
      this.this$0.startIntent(112);
    }
  }
}
