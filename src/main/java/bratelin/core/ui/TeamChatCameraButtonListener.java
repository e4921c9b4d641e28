/*
 * Handles the camera button: below 5 units of free space from SDDataUtil it shows a long warning
 * toast, otherwise it asks the activity to start intent 112.
 */
package bratelin.core.ui;

import android.view.View;

import bratelin.core.util.SDDataUtil;

class TeamChatCameraButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatCameraButtonListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    long freeSize = SDDataUtil.getSDFreeSize();
    if (freeSize < 5L) {
      this.activity.showToastForLong("SD卡已满！");
    } else {
      this.activity.startIntent(112);
    }
  }
}
