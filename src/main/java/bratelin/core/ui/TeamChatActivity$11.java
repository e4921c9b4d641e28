package bratelin.core.ui;

import android.view.View;
import android.widget.EditText;

import bratelin.core.util.KeyBoardUtil;

/**
 * Back arrow: hides the soft keyboard first so it does not linger over the previous screen.
 */
class TeamChatActivity$11
  implements View.OnClickListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$11(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void onClick(View paramView)
  {
    TeamChatActivity context = (TeamChatActivity) this.this$0.self;
    EditText editText = this.this$0.mEditText;
    KeyBoardUtil.setKeyBoardInvisible(context, editText);
    TeamChatActivity activity = this.this$0;
    activity.onBackPressed();
  }
}
