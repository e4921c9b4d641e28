package bratelin.core.ui;

import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

class TeamChatFaceButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatFaceButtonListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    // Opens the face panel, closing the keyboard, picture panel and voice input, and restores the
    // text box.
    TeamChatActivity context = (TeamChatActivity) this.activity.self;
    EditText editText = this.activity.mEditText;
    KeyBoardUtil.setKeyBoardInvisible(context, editText);
    this.activity.faceView.setVisibility(0);
    this.activity.pictureView.setVisibility(8);
    this.activity.voiceLayout.setVisibility(8);
    this.activity.voiceButton.setImageResource(2130837624);
    this.activity.mEditText.setVisibility(0);
  }
}
