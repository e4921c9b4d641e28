/*
 * Handler that ends a voice recording and sends it. Any message it receives, whatever its what or
 * arguments, sets isStopRecord, hides the record popup and calls stop. It then sends an Audio chat
 * item built from voicePath through AsyncTaskSendFile.
 */
package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;

class TeamChatRecordLimitHandler
  extends Handler
{
  final TeamChatActivity activity;
  
  TeamChatRecordLimitHandler(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void handleMessage(Message message)
  {
    super.handleMessage(message);
    this.activity.isStopRecord = true;
    this.activity.recordPopLayout.setVisibility(View.INVISIBLE);
    this.activity.stop();
    ChatBean audioBean = this.activity.createChatItem(MediaTypeEnum.Audio, this.activity.voicePath);
    TeamChatActivity.AsyncTaskSendFile sendTask = this.activity.new AsyncTaskSendFile(audioBean);
    sendTask.execute();
  }
}
