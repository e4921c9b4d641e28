package bratelin.core.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

class TeamChatListTouchListener
  implements View.OnTouchListener
{
  final TeamChatActivity activity;
  
  TeamChatListTouchListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    switch (event.getAction())
    {
    case 1: 
      int faceVisibility = this.activity.faceView.getVisibility();
      if (faceVisibility == 0) {
        this.activity.faceView.setVisibility(8);
      }
      int pictureVisibility = this.activity.pictureView.getVisibility();
      if (pictureVisibility == 0) {
        this.activity.pictureView.setVisibility(8);
      }
      InputMethodManager inputManager = (InputMethodManager)this.activity.getSystemService("input_method");
      inputManager.hideSoftInputFromWindow(this.activity.mEditText.getWindowToken(), 0);
      break;
    default: 
      break;
    }
    // Returning false lets the list still handle scrolling and clicks.
    return false;
  }
}
