/*
 * Handles a click by calling the activity's getInputMethodHeight, hiding the face and picture
 * panels and, when mList holds messages, making the message list follow new items.
 */
package bratelin.core.ui;

import android.view.View;
import android.widget.AbsListView;

class TeamChatEditTextClickListener
  implements View.OnClickListener
{
  final TeamChatActivity activity;
  
  TeamChatEditTextClickListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void onClick(View view)
  {
    this.activity.getInputMethodHeight();
    // 8 is View.GONE, so both panels are hidden and give up their layout space.
    this.activity.faceView.setVisibility(8);
    this.activity.pictureView.setVisibility(8);
    if (this.activity.mList != null)
    {
      int size = this.activity.mList.size();
      if (size > 0) {
        // This runs only when mList is non-null and non-empty. TRANSCRIPT_MODE_ALWAYS_SCROLL makes
        // the list scroll to its bottom whenever its data changes.
        this.activity.mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
      }
    }
  }
}
