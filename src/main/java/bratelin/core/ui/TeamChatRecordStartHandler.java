/*
 * Handler that starts recording on any message unless the activity is paused. It swaps the
 * preloading layout for the recording layout and records into voicePath.
 */
package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class TeamChatRecordStartHandler
  extends Handler
{
  final TeamChatActivity activity;
  
  TeamChatRecordStartHandler(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    if (!this.activity.isPause)
    {
      this.activity.preloadingLayout.setVisibility(View.INVISIBLE);
      this.activity.recorcingLayout.setVisibility(View.VISIBLE);
      // Fills the activity's site array with the layout's x and y on screen, so site needs at
      // least two elements.
      this.activity.recorcingLayout.getLocationOnScreen(this.activity.site);
      this.activity.start(this.activity.voicePath);
    }
  }
}
