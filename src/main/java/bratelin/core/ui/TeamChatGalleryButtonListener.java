/*
 * Handles the gallery button with the same free-space check as the camera button, but on success
 * asks the activity to start intent 113.
 */
package bratelin.core.ui;

import android.view.View;

import bratelin.core.util.SDDataUtil;

class TeamChatGalleryButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatGalleryButtonListener(TeamChatActivity chatActivity)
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
      this.activity.startIntent(113);
    }
  }
}
