package bratelin.core.ui;

class TeamChatActivity$23$1
  implements Runnable
{
  final TeamChatActivity$23 this$1;
  
  TeamChatActivity$23$1(TeamChatActivity$23 paramListener)
  {
    this.this$1 = paramListener;
  }
  
  @Override
  public void run()
  {
    // Delayed hide of the popup after the too-short notice has been shown.
    this.this$1.this$0.recordPopLayout.setVisibility(4);
  }
}
