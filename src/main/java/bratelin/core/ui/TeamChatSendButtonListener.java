/*
 * Sends a Text chat item, built by createChatItem with an empty-string argument, through a new
 * AsyncTaskSendMessage, then clears the text field.
 */
package bratelin.core.ui;

import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;

class TeamChatSendButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatSendButtonListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    ChatBean textBean = this.activity.createChatItem(MediaTypeEnum.Text, "");
    TeamChatActivity.AsyncTaskSendMessage sendTask = this.activity.new AsyncTaskSendMessage(textBean);
    sendTask.execute();
    // Clearing comes only after the item is created and its task started.
    this.activity.mEditText.setText("");
  }
}
