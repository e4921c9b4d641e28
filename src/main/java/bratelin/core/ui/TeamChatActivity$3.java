package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;

class TeamChatActivity$3
  extends Handler
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$3(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void handleMessage(Message paramMessage)
  {
    super.handleMessage(paramMessage);
    // Delayed recording start; skipped when the activity is paused so no recorder opens in the
    // background.
    boolean paused = this.this$0.isPause;
    if (!paused)
    {
      this.this$0.preloadingLayout.setVisibility(4);
      this.this$0.recorcingLayout.setVisibility(0);
      // Stores the popup position used by the move handler to detect cancel.
      this.this$0.recorcingLayout.getLocationOnScreen(this.this$0.site);
      TeamChatActivity activity = this.this$0;
      String path = this.this$0.voicePath;
      activity.start(path);
    }
  }
}
