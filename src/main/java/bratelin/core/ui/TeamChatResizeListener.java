/*
 * Re-measures the input method height through the activity when the view's height changes while
 * neither the face panel nor the picture panel is showing.
 */
package bratelin.core.ui;

import android.view.View;

import bratelin.core.view.ResizeListener;

class TeamChatResizeListener
  implements ResizeListener
{
  final TeamChatActivity activity;
  
  TeamChatResizeListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void OnResize(int w, int h, int oldw, int oldh)
  {
    int gone = View.GONE;
    int faceVisibility = this.activity.faceView.getVisibility();
    if (faceVisibility == gone)
    {
      int pictureVisibility = this.activity.pictureView.getVisibility();
      if (pictureVisibility == gone) {
        // For example, a height change from 1200 to 700 pixels triggers it, while a width-only
        // change does not.
        if (h != oldh) {
          this.activity.getInputMethodHeight();
        }
      }
    }
  }
}
