package bratelin.core.ui;

import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

class TeamChatActivity$14
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$14(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Toggles the picture panel; the face panel is always closed first.
    this.this$0.faceView.setVisibility(8);
    int visibility = this.this$0.pictureView.getVisibility();
    if (visibility == 0) {
      this.this$0.pictureView.setVisibility(8);
    }
    else
    {
      TeamChatActivity context = (TeamChatActivity) this.this$0.self;
      EditText editText = this.this$0.mEditText;
      // Opening: hide the keyboard, close voice mode and show the text box so only one input panel
      // is visible.
      KeyBoardUtil.setKeyBoardInvisible(context, editText);
      this.this$0.pictureView.setVisibility(0);
      this.this$0.pictureView.requestFocus();
      this.this$0.voiceLayout.setVisibility(8);
      this.this$0.voiceButton.setImageResource(2130837624);
      this.this$0.mEditText.setVisibility(0);
    }
  }
}
