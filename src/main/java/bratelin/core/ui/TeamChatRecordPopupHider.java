/*
 * Runnable that hides the record popup of the activity reached through the given touch listener.
 * INVISIBLE keeps the popup's layout space.
 */
package bratelin.core.ui;

import android.view.View;

class TeamChatRecordPopupHider
  implements Runnable
{
  final TeamChatRecordTouchListener touchListener;
  
  TeamChatRecordPopupHider(TeamChatRecordTouchListener touchListener)
  {
    this.touchListener = touchListener;
  }
  
  @Override
  public void run()
  {
    this.touchListener.activity.recordPopLayout.setVisibility(View.INVISIBLE);
  }
}
