package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;

/**
 * Fires when the recording time limit is reached: marks recording stopped, hides the popup, stops
 * the recorder and sends whatever audio was captured so far.
 */
class TeamChatActivity$1
  extends Handler
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$1(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    // Set before stop() so the touch listener's release path sees the recording already ended and
    // skips sending again.
    this.this$0.isStopRecord = true;
    this.this$0.recordPopLayout.setVisibility(4);
    this.this$0.stop();
    ChatBean localChatBean = this.this$0.createChatItem(MediaTypeEnum.Audio, this.this$0.voicePath);
    TeamChatActivity.AsyncTaskSendFile localAsyncTaskSendFile = this.this$0.new AsyncTaskSendFile(localChatBean);
    Integer[] arrayOfInteger = new Integer[0];
    localAsyncTaskSendFile.execute(arrayOfInteger);
  }
}
