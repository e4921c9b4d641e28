/*
 * Opens the chat details screen for the open chat, passing its owner id, session id, name and
 * owner type from TeamChatActivity.
 */
package bratelin.core.ui;

import android.content.Intent;
import android.view.View;

class TeamChatDetailsButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatDetailsButtonListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.activity.self, ChatDetailsActivity.class);
    intent.putExtra("ownerId", TeamChatActivity.ownerId);
    // The session id is 0 while the chat has no session yet, which the receiver's isOpenChat also
    // allows for.
    intent.putExtra("sessionId", TeamChatActivity.sessionId);
    intent.putExtra("sessionName", this.activity.sessionName);
    // ownerType is passed as its string value, which the receiving screen reads with getStringExtra.
    intent.putExtra("ownerType", TeamChatActivity.ownerType.getValue());
    this.activity.startActivity(intent);
  }
}
