/*
 * Click listener that only cancels the activity's resendDialog, closing it without resending
 * anything.
 */
package bratelin.core.ui;

import android.view.View;

class TeamChatResendBackgroundListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatResendBackgroundListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.resendDialog.cancel();
  }
}
