package bratelin.core.ui;

import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

class TeamChatActivity$13
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$13(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    // Opens the face panel, closing the keyboard, picture panel and voice input, and restores the
    // text box.
    TeamChatActivity context = (TeamChatActivity) this.this$0.self;
    EditText editText = this.this$0.mEditText;
    KeyBoardUtil.setKeyBoardInvisible(context, editText);
    this.this$0.faceView.setVisibility(0);
    this.this$0.pictureView.setVisibility(8);
    this.this$0.voiceLayout.setVisibility(8);
    this.this$0.voiceButton.setImageResource(2130837624);
    this.this$0.mEditText.setVisibility(0);
  }
}
