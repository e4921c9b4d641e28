package bratelin.core.ui;

import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

class TeamChatVoiceButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatVoiceButtonListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    // Toggles voice mode; both panels are always closed first.
    this.activity.faceView.setVisibility(8);
    this.activity.pictureView.setVisibility(8);
    int visibility = this.activity.voiceLayout.getVisibility();
    if (visibility == 0)
    {
      // Leaving voice mode restores the face button and the keyboard.
      this.activity.selectFaceButton.setVisibility(0);
      this.activity.voiceLayout.setVisibility(8);
      this.activity.voiceButton.setImageResource(2130837624);
      TeamChatActivity context = (TeamChatActivity) this.activity.self;
      EditText editText = this.activity.mEditText;
      KeyBoardUtil.setKeyBoardVisible(context, editText);
    }
    else
    {
      // Entering voice mode hides the face button and keyboard and swaps the icon.
      this.activity.selectFaceButton.setVisibility(8);
      this.activity.voiceLayout.setVisibility(0);
      this.activity.voiceButton.setImageResource(2130837622);
      TeamChatActivity context = (TeamChatActivity) this.activity.self;
      EditText editText = this.activity.mEditText;
      KeyBoardUtil.setKeyBoardInvisible(context, editText);
    }
  }
}
