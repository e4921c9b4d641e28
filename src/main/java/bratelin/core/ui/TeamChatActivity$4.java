package bratelin.core.ui;

import bratelin.core.util.MLog;

class TeamChatActivity$4
  implements Runnable
{
  final TeamChatActivity this$0;
  
  TeamChatActivity$4(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public void run()
  {
    // maxVoice keeps the highest amplitude seen; zero at release means silence and the recording
    // is not sent.
    int amplitude = this.this$0.mp3Recorder.getAmplitude();
    int maxVoice = this.this$0.maxVoice;
    if (amplitude > maxVoice) {
      this.this$0.maxVoice = amplitude;
    }
    MLog.v("signalEMA=>" + amplitude);
    this.this$0.updateDisplay_2(amplitude);
    // Re-posts itself every 300 ms until removed from mHandler.
    this.this$0.mHandler.postDelayed(this.this$0.mPollTask, 300L);
  }
}
