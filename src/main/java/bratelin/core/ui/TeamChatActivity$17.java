package bratelin.core.ui;

import android.view.View;

class TeamChatActivity$17
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$17(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Tapping the text box closes both panels; transcript mode 2 keeps the list scrolled to the
    // newest message.
    this.this$0.getInputMethodHeight();
    this.this$0.faceView.setVisibility(8);
    this.this$0.pictureView.setVisibility(8);
    if (this.this$0.mList != null)
    {
      int size = this.this$0.mList.size();
      if (size > 0) {
        this.this$0.mListView.setTranscriptMode(2);
      }
    }
  }
}
