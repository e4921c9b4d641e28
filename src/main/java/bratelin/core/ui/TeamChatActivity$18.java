package bratelin.core.ui;

import android.text.Editable;
import android.text.TextWatcher;

import bratelin.core.util.StringUtil;

class TeamChatActivity$18
  implements TextWatcher
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$18(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void afterTextChanged(Editable paramEditable) {}
  
  @Override
  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {}
  
  @Override
  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3)
  {
    // Whitespace-only text counts as empty, so the send button appears only for real content.
    String text = this.this$0.mEditText.getText().toString().trim();
    boolean empty = StringUtil.isNullOrEmpty(text);
    if (empty)
    {
      this.this$0.selectPictureButton.setVisibility(0);
      this.this$0.sendButton.setVisibility(8);
    }
    else
    {
      this.this$0.sendButton.setVisibility(0);
      this.this$0.selectPictureButton.setVisibility(8);
    }
  }
}
