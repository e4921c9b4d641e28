/*
 * Cancels the chat screen's countdown toast, reached through the handler that posted this
 * runnable.
 */
package bratelin.core.ui;

class TeamChatCountdownToastCancel
  implements Runnable
{
  final TeamChatCountdownHandler countdownHandler;
  
  TeamChatCountdownToastCancel(TeamChatCountdownHandler countdownHandler)
  {
    this.countdownHandler = countdownHandler;
  }
  
  @Override
  public void run()
  {
    this.countdownHandler.activity.mToast.cancel();
  }
}
