/*
 * Click listener that dismisses resendDialog through cancel. Nothing is sent, and no state besides
 * the dialog changes.
 */
package bratelin.core.ui;

import android.view.View;

class TeamChatResendCancelListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatResendCancelListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.resendDialog.cancel();
  }
}
