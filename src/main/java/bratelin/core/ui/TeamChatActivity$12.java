package bratelin.core.ui;

import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;

class TeamChatActivity$12
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$12(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // The text is passed empty here; createChatItem presumably reads the edit box itself.
    ChatBean localChatBean = this.this$0.createChatItem(MediaTypeEnum.Text, "");
    TeamChatActivity.AsyncTaskSendMessage localAsyncTaskSendMessage = this.this$0.new AsyncTaskSendMessage(localChatBean);
    Integer[] arrayOfInteger = new Integer[0];
    localAsyncTaskSendMessage.execute(arrayOfInteger);
    // Cleared only after the chat item is built from the current text, so the order matters.
    this.this$0.mEditText.setText("");
  }
}
