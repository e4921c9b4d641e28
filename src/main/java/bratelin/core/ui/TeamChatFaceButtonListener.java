/*
 * Opens the face panel on click. It hides the soft keyboard for mEditText, shows faceView and
 * hides the picture panel and voice layout. It also resets the voice button icon and makes the
 * text field visible again, leaving text input with faces on screen.
 */
package bratelin.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import bratelin.core.R;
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
    Context context = this.activity.self;
    EditText editText = this.activity.mEditText;
    KeyBoardUtil.setKeyBoardInvisible(context, editText);
    this.activity.faceView.setVisibility(View.VISIBLE);
    this.activity.pictureView.setVisibility(View.GONE);
    this.activity.voiceLayout.setVisibility(View.GONE);
    this.activity.voiceButton.setImageResource(R.drawable.team_voice);
    this.activity.mEditText.setVisibility(View.VISIBLE);
  }
}
