package bratelin.core.ui;

import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;

/**
 * Resend action: text goes through the message task, every other media type through the file
 * upload task.
 */
class TeamChatActivity$26
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  private final ChatBean bean;
  private final MediaTypeEnum type;
  
  TeamChatActivity$26(TeamChatActivity paramTeamChatActivity, MediaTypeEnum paramMediaTypeEnum, ChatBean paramChatBean)
  {
    this.this$0 = paramTeamChatActivity;
    this.type = paramMediaTypeEnum;
    this.bean = paramChatBean;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Dialog is closed first, so a failed resend does not leave it open.
    this.this$0.resendDialog.cancel();
    if (this.type == MediaTypeEnum.Text)
    {
      ChatBean localChatBean = this.bean;
      TeamChatActivity.AsyncTaskSendMessage localAsyncTaskSendMessage = this.this$0.new AsyncTaskSendMessage(localChatBean);
      Integer[] arrayOfInteger = new Integer[0];
      localAsyncTaskSendMessage.execute(arrayOfInteger);
    }
    else
    {
      ChatBean localChatBean = this.bean;
      TeamChatActivity.AsyncTaskSendFile localAsyncTaskSendFile = this.this$0.new AsyncTaskSendFile(localChatBean);
      Integer[] arrayOfInteger = new Integer[0];
      localAsyncTaskSendFile.execute(arrayOfInteger);
    }
  }
}
