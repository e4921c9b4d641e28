/*
 * Toggles the picture panel on click, always hiding the face panel first. A visible picture panel
 * is simply closed. Otherwise the keyboard is hidden, the panel is shown and focused, and the
 * voice layout is swapped back for the text field.
 */
package bratelin.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import bratelin.core.R;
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
    this.activity.faceView.setVisibility(View.GONE);
    int visibility = this.activity.pictureView.getVisibility();
    if (visibility == View.VISIBLE) {
      this.activity.pictureView.setVisibility(View.GONE);
    }
    else
    {
      Context context = this.activity.self;
      EditText editText = this.activity.mEditText;
      KeyBoardUtil.setKeyBoardInvisible(context, editText);
      this.activity.pictureView.setVisibility(View.VISIBLE);
      this.activity.pictureView.requestFocus();
      this.activity.voiceLayout.setVisibility(View.GONE);
      // The voice button returns to its team_voice icon, matching the text-input mode restored on
      // the next line.
      this.activity.voiceButton.setImageResource(R.drawable.team_voice);
      this.activity.mEditText.setVisibility(View.VISIBLE);
    }
  }
}
