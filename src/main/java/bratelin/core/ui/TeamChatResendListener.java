/*
 * Resends the one chat item fixed when the listener is built. A click closes resendDialog, then a
 * Text item goes through AsyncTaskSendMessage and every other media type through
 * AsyncTaskSendFile.
 */
package bratelin.core.ui;

import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;

class TeamChatResendListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  private final ChatBean bean;
  private final MediaTypeEnum type;
  
  TeamChatResendListener(TeamChatActivity chatActivity, MediaTypeEnum mediaType, ChatBean chatBean)
  {
    this.activity = chatActivity;
    this.type = mediaType;
    this.bean = chatBean;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.resendDialog.cancel();
    if (this.type == MediaTypeEnum.Text)
    {
      // A new task is made per click, since an AsyncTask instance can execute only once.
      TeamChatActivity.AsyncTaskSendMessage sendTask = this.activity.new AsyncTaskSendMessage(this.bean);
      sendTask.execute();
    }
    else
    {
      TeamChatActivity.AsyncTaskSendFile sendTask = this.activity.new AsyncTaskSendFile(this.bean);
      sendTask.execute();
    }
  }
}
