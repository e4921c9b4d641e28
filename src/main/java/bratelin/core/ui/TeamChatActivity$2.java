package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Countdown warning before the recording limit: arg1 is the seconds left, and each message
 * schedules the next with arg1 one lower.
 */
class TeamChatActivity$2
  extends Handler
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$2(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    int i = paramMessage.arg1;
    // Zero ends the chain with no further message; starting from 10 gives ten toasts one second
    // apart.
    if (i == 0) {
      this.this$0.mToast.cancel();
    }
    else
    {
      Toast toast = this.this$0.mToast;
      String text = "您的录音还有" + i + "秒结束";
      toast.setText(text);
      this.this$0.mToast.setDuration(100);
      this.this$0.mToast.show();
      Handler localHandler = this.this$0.timeReordHandler;
      Runnable cancelTask = new TeamChatActivity$2$1(this);
      // Cancelled after 800 ms so each toast is gone before the next second's toast.
      long cancelDelay = 800L;
      localHandler.postDelayed(cancelTask, cancelDelay);
      Message localMessage = new Message();
      int remaining = i + -1;
      localMessage.arg1 = remaining;
      localMessage.what = 0;
      Handler timeHandler = this.this$0.timeReordHandler;
      long nextDelay = 1000L;
      timeHandler.sendMessageDelayed(localMessage, nextDelay);
    }
  }
}
