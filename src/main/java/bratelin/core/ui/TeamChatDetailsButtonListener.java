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
    // Opens the chat details screen with the session's owner, id, name and owner type.
    Intent intent = new Intent(this.activity.self, ChatDetailsActivity.class);
    long ownerId = TeamChatActivity.ownerId;
    intent.putExtra("ownerId", ownerId);
    long sessionId = TeamChatActivity.sessionId;
    intent.putExtra("sessionId", sessionId);
    String sessionName = this.activity.sessionName;
    intent.putExtra("sessionName", sessionName);
    // ownerType is passed as its string value, which the receiving screen reads with getStringExtra.
    String ownerType = TeamChatActivity.ownerType.getValue();
    intent.putExtra("ownerType", ownerType);
    this.activity.startActivity(intent);
  }
}
