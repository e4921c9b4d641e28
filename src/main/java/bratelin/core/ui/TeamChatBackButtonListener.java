/*
 * Handles the chat screen's back button by hiding the soft keyboard from the message input and
 * then running the activity's normal back navigation.
 */
package bratelin.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

class TeamChatBackButtonListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatBackButtonListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    // The activity's self field supplies the Context that the keyboard helper needs.
    Context context = this.activity.self;
    EditText editText = this.activity.mEditText;
    KeyBoardUtil.setKeyBoardInvisible(context, editText);
    this.activity.onBackPressed();
  }
}
