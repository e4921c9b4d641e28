package bratelin.core.ui;

import android.content.Intent;
import android.view.View;

class TeamChatActivity$10
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$10(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Opens the chat details screen with the session's owner, id, name and owner type.
    Intent localIntent = new Intent(this.this$0.self, ChatDetailsActivity.class);
    long ownerId = TeamChatActivity.ownerId;
    localIntent.putExtra("ownerId", ownerId);
    long sessionId = TeamChatActivity.sessionId;
    localIntent.putExtra("sessionId", sessionId);
    String sessionName = this.this$0.sessionName;
    localIntent.putExtra("sessionName", sessionName);
    // ownerType is passed as its string value, which the receiving screen reads with getStringExtra.
    String ownerType = TeamChatActivity.ownerType.getValue();
    localIntent.putExtra("ownerType", ownerType);
    this.this$0.startActivity(localIntent);
  }
}
