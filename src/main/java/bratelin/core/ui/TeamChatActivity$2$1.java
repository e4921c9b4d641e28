package bratelin.core.ui;

class TeamChatActivity$2$1
  implements Runnable
{
  final TeamChatActivity$2 this$1;
  
  TeamChatActivity$2$1(TeamChatActivity$2 paramHandler)
  {
    this.this$1 = paramHandler;
  }
  
  @Override
  public void run()
  {
    // Hides the countdown toast shortly after it is shown.
    this.this$1.this$0.mToast.cancel();
  }
}
