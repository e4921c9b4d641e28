/*
 * On each finger lift over the watched view, closes any open face or picture panel and hides the
 * soft keyboard for mEditText. Other touch actions pass through untouched.
 */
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
    case MotionEvent.ACTION_UP: 
      int faceVisibility = this.activity.faceView.getVisibility();
      if (faceVisibility == View.VISIBLE) {
        this.activity.faceView.setVisibility(View.GONE);
      }
      int pictureVisibility = this.activity.pictureView.getVisibility();
      if (pictureVisibility == View.VISIBLE) {
        this.activity.pictureView.setVisibility(View.GONE);
      }
      // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
      InputMethodManager inputManager = (InputMethodManager)this.activity.getSystemService("input_method");
      inputManager.hideSoftInputFromWindow(this.activity.mEditText.getWindowToken(), 0);
      break;
    default: 
      break;
    }
    // Returning false leaves the touch unconsumed, so the view still scrolls and handles its own
    // clicks.
    return false;
  }
}
