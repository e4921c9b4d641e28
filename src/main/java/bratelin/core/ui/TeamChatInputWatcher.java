/*
 * Swaps the picture and send buttons as the text changes, so exactly one of the two is visible.
 * The picture button shows while the field is empty, and the send button once it holds text.
 */
package bratelin.core.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import bratelin.core.util.StringUtil;

class TeamChatInputWatcher
  implements TextWatcher
{
  final TeamChatActivity activity;
  
  TeamChatInputWatcher(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void afterTextChanged(Editable editable) {}
  
  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
  
  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
    // This reads mEditText rather than s and trims it, so text of only spaces reaches the check as
    // an empty string.
    String text = this.activity.mEditText.getText().toString().trim();
    boolean empty = StringUtil.isNullOrEmpty(text);
    if (empty)
    {
      this.activity.selectPictureButton.setVisibility(View.VISIBLE);
      this.activity.sendButton.setVisibility(View.GONE);
    }
    else
    {
      this.activity.sendButton.setVisibility(View.VISIBLE);
      this.activity.selectPictureButton.setVisibility(View.GONE);
    }
  }
}
