package bratelin.core.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TeamChatActivity$21
  implements View.OnTouchListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$21(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    switch (paramMotionEvent.getAction())
    {
    case 1: 
      int faceVisibility = this.this$0.faceView.getVisibility();
      if (faceVisibility == 0) {
        this.this$0.faceView.setVisibility(8);
      }
      int pictureVisibility = this.this$0.pictureView.getVisibility();
      if (pictureVisibility == 0) {
        this.this$0.pictureView.setVisibility(8);
      }
      InputMethodManager localInputMethodManager = (InputMethodManager)this.this$0.getSystemService("input_method");
      localInputMethodManager.hideSoftInputFromWindow(this.this$0.mEditText.getWindowToken(), 0);
      break;
    default: 
      break;
    }
    // Returning false lets the list still handle scrolling and clicks.
    return false;
  }
}
