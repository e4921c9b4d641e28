package bratelin.core.ui;

import bratelin.core.view.ResizeListener;

class TeamChatActivity$6
  implements ResizeListener
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$6(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void OnResize(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Re-measures keyboard height only when both panels are closed and the height changed, so
    // panel toggles are not mistaken for the keyboard.
    int gone = 8;
    int faceVisibility = this.this$0.faceView.getVisibility();
    if (faceVisibility == gone)
    {
      int pictureVisibility = this.this$0.pictureView.getVisibility();
      if (pictureVisibility == gone) {
        if (paramInt2 != paramInt4) {
          this.this$0.getInputMethodHeight();
        }
      }
    }
  }
}
