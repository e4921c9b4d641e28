/*
 * Switches the input area between voice and text mode on each click, closing the face and picture
 * panels either way. Leaving voice mode brings back the face button and the soft keyboard.
 * Entering it hides both and shows voiceLayout.
 */
package bratelin.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import bratelin.core.R;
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
    this.activity.faceView.setVisibility(View.GONE);
    this.activity.pictureView.setVisibility(View.GONE);
    int visibility = this.activity.voiceLayout.getVisibility();
    if (visibility == View.VISIBLE)
    {
      this.activity.selectFaceButton.setVisibility(View.VISIBLE);
      this.activity.voiceLayout.setVisibility(View.GONE);
      // team_voice is set whenever voice mode ends and team_keyboard whenever it starts.
      // TeamChatFaceButtonListener and TeamChatPictureButtonListener likewise reset the button to
      // team_voice when they hide voiceLayout.
      this.activity.voiceButton.setImageResource(R.drawable.team_voice);
      Context context = this.activity.self;
      EditText editText = this.activity.mEditText;
      KeyBoardUtil.setKeyBoardVisible(context, editText);
    }
    else
    {
      this.activity.selectFaceButton.setVisibility(View.GONE);
      this.activity.voiceLayout.setVisibility(View.VISIBLE);
      this.activity.voiceButton.setImageResource(R.drawable.team_keyboard);
      Context context = this.activity.self;
      EditText editText = this.activity.mEditText;
      KeyBoardUtil.setKeyBoardInvisible(context, editText);
    }
  }
}
