package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * Countdown warning before the recording limit: arg1 is the seconds left, and each message
 * schedules the next with arg1 one lower.
 */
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
    // Zero ends the chain with no further message; starting from 10 gives ten toasts one second
    // apart.
    if (seconds == 0) {
      this.activity.mToast.cancel();
    }
    else
    {
      Toast toast = this.activity.mToast;
      String text = "您的录音还有" + seconds + "秒结束";
      toast.setText(text);
      this.activity.mToast.setDuration(100);
      this.activity.mToast.show();
      Handler toastHandler = this.activity.timeReordHandler;
      Runnable cancelTask = new TeamChatCountdownToastCancel(this);
      // Cancelled after 800 ms so each toast is gone before the next second's toast.
      long cancelDelay = 800L;
      toastHandler.postDelayed(cancelTask, cancelDelay);
      Message next = new Message();
      int remaining = seconds + -1;
      next.arg1 = remaining;
      next.what = 0;
      Handler timeHandler = this.activity.timeReordHandler;
      long nextDelay = 1000L;
      timeHandler.sendMessageDelayed(next, nextDelay);
    }
  }
}
