package bratelin.core.ui;

import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

class TeamChatActivity$7
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$7(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Toggles voice mode; both panels are always closed first.
    this.this$0.faceView.setVisibility(8);
    this.this$0.pictureView.setVisibility(8);
    int visibility = this.this$0.voiceLayout.getVisibility();
    if (visibility == 0)
    {
      // Leaving voice mode restores the face button and the keyboard.
      this.this$0.selectFaceButton.setVisibility(0);
      this.this$0.voiceLayout.setVisibility(8);
      this.this$0.voiceButton.setImageResource(2130837624);
      TeamChatActivity context = (TeamChatActivity) this.this$0.self;
      EditText editText = this.this$0.mEditText;
      KeyBoardUtil.setKeyBoardVisible(context, editText);
    }
    else
    {
      // Entering voice mode hides the face button and keyboard and swaps the icon.
      this.this$0.selectFaceButton.setVisibility(8);
      this.this$0.voiceLayout.setVisibility(0);
      this.this$0.voiceButton.setImageResource(2130837622);
      TeamChatActivity context = (TeamChatActivity) this.this$0.self;
      EditText editText = this.this$0.mEditText;
      KeyBoardUtil.setKeyBoardInvisible(context, editText);
    }
  }
}
