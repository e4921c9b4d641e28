package bratelin.core.ui;

import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

class TeamChatPictureButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatPictureButtonListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    // Toggles the picture panel; the face panel is always closed first.
    this.activity.faceView.setVisibility(8);
    int visibility = this.activity.pictureView.getVisibility();
    if (visibility == 0) {
      this.activity.pictureView.setVisibility(8);
    }
    else
    {
      TeamChatActivity context = (TeamChatActivity) this.activity.self;
      EditText editText = this.activity.mEditText;
      // Opening: hide the keyboard, close voice mode and show the text box so only one input panel
      // is visible.
      KeyBoardUtil.setKeyBoardInvisible(context, editText);
      this.activity.pictureView.setVisibility(0);
      this.activity.pictureView.requestFocus();
      this.activity.voiceLayout.setVisibility(8);
      this.activity.voiceButton.setImageResource(2130837624);
      this.activity.mEditText.setVisibility(0);
    }
  }
}
