/*
 * Polls the recorder's volume level, keeps the highest value seen in maxVoice, logs the level and
 * updates the display.
 */
package bratelin.core.ui;

import bratelin.core.util.MLog;

class TeamChatVolumePollTask
  implements Runnable
{
  final TeamChatActivity activity;
  
  TeamChatVolumePollTask(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public void run()
  {
    int amplitude = this.activity.mp3Recorder.getAmplitude();
    int maxVoice = this.activity.maxVoice;
    if (amplitude > maxVoice) {
      this.activity.maxVoice = amplitude;
    }
    MLog.v("signalEMA=>" + amplitude);
    this.activity.updateDisplay_2(amplitude);
    // Reposts mPollTask every 300 ms, so the loop runs until that callback is removed from
    // mHandler.
    this.activity.mHandler.postDelayed(this.activity.mPollTask, 300L);
  }
}
