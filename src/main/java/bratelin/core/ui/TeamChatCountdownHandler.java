/*
 * Shows the recording countdown toast for the seconds in arg1, hides the toast 800 ms later, and
 * queues the next count, one lower, a second later on the activity's timeReordHandler. A count of
 * 0 cancels the toast and queues nothing, which ends the chain.
 */
package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;

class TeamChatCountdownHandler
  extends Handler
{
  final TeamChatActivity activity;
  
  TeamChatCountdownHandler(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    int seconds = message.arg1;
    if (seconds == 0) {
      this.activity.mToast.cancel();
    }
    else
    {
      this.activity.mToast.setText("您的录音还有" + seconds + "秒结束");
      this.activity.mToast.setDuration(100);
      this.activity.mToast.show();
      this.activity.timeReordHandler.postDelayed(new TeamChatCountdownToastCancel(this), 800L);
      Message next = new Message();
      next.arg1 = seconds - 1;
      next.what = 0;
      this.activity.timeReordHandler.sendMessageDelayed(next, 1000L);
    }
  }
}
