package bratelin.core.ui;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.SoundMeter;

import java.io.File;

/**
 * Hold-to-talk button: press starts recording, move over the popup toggles cancel, release sends,
 * discards or reports too short.
 */
class TeamChatActivity$23
  implements View.OnTouchListener
{
  long startTime;
  final TeamChatActivity this$0;
  boolean isCancel = false;
  
  TeamChatActivity$23(TeamChatActivity paramTeamChatActivity)
  {
    this.this$0 = paramTeamChatActivity;
  }
  
  @Override
  public boolean onTouch(View paramView, MotionEvent paramMotionEvent)
  {
    // With low SD space only the press reports the error; move and release are ignored so no
    // recording starts.
    long freeSize = SDDataUtil.getSDFreeSize();
    if (freeSize < 5L)
    {
      int action = paramMotionEvent.getAction();
      if (action == 0) {
        this.this$0.showToastForLong("SD卡已满！");
      }
    }
    else
    {
      int action = paramMotionEvent.getAction();
      switch (action)
      {
      default: 
        break;
      case 0: 
        String downLog = "---------->ACTION_DOWN";
        System.out.println(downLog);
        // Stops any playing audio and animation so they do not mix with the new recording.
        SoundMeter.getInstance().stopPlayAudio();
        AnimationUtil.getInstance().stop();
        long freeSizeNow = SDDataUtil.getSDFreeSize();
        if (freeSizeNow < 5L)
        {
          this.this$0.showToastForLong("SD卡已满！");
        }
        else
        {
          this.isCancel = false;
          this.this$0.isStopRecord = false;
          this.this$0.recordPopLayout.setVisibility(0);
          this.this$0.preloadingLayout.setVisibility(0);
          this.this$0.recorcingLayout.setVisibility(4);
          this.this$0.cancelLayout.setVisibility(4);
          this.this$0.tooShortLayout.setVisibility(4);
          long now = System.currentTimeMillis();
          this.startTime = now;
          TeamChatActivity activity = this.this$0;
          TeamChatActivity context = (TeamChatActivity) this.this$0.self;
          String audioPath = SDDataUtil.getAudioPath(context);
          activity.voicePath = audioPath;
          // Clears a pending start before scheduling, so quick repeated presses queue only one;
          // the recorder starts 1 s later.
          this.this$0.voiceHandler.removeMessages(0);
          Handler voiceHandler = this.this$0.voiceHandler;
          long startDelay = 1000L;
          voiceHandler.sendEmptyMessageDelayed(0, startDelay);
          // Hard limit: 61 s after the press, the 1 s start delay plus 60 s of recording, the
          // limit handler stops and sends.
          this.this$0.mHandler.sendEmptyMessageDelayed(0, 61000L);
          Message localMessage = new Message();
          int what = 0;
          localMessage.what = what;
          int seconds = 10;
          localMessage.arg1 = seconds;
          Handler timeHandler = this.this$0.timeReordHandler;
          // At 50 s the 10-second countdown begins, ending together with the 61 s limit.
          long warnDelay = 50000L;
          timeHandler.sendMessageDelayed(localMessage, warnDelay);
        }
        break;
      case 1: 
        String upLog = "---------->ACTION_UP";
        System.out.println(upLog);
        // If the time limit already stopped and sent the recording, release only hides the popup
        // and clears pending timers.
        boolean stopped = this.this$0.isStopRecord;
        if (stopped)
        {
          this.this$0.recordPopLayout.setVisibility(4);
          this.this$0.mHandler.removeMessages(0);
          this.this$0.timeReordHandler.removeMessages(0);
        }
        else
        {
          long now = System.currentTimeMillis();
          // E.g. release 1250 ms after the press gives 0.25 s recorded, under the 0.3 s minimum.
          long elapsed = now - this.startTime;
          // recording starts one second after the press
          float recordMillis = (float)(elapsed - 1000L);
          float millisPerSecond = 1000L;
          float recordSeconds = recordMillis / millisPerSecond;
          this.this$0.stop();
          this.this$0.mHandler.removeMessages(0);
          this.this$0.timeReordHandler.removeMessages(0);
          if (recordSeconds < 0.3D)
          {
            // Too short: shows the too-short notice unless the cancel view is up, hides it after
            // 300 ms and deletes the file.
            this.this$0.recorcingLayout.setVisibility(4);
            int cancelVisibility = this.this$0.cancelLayout.getVisibility();
            if (cancelVisibility != 0)
            {
              this.this$0.tooShortLayout.setVisibility(0);
              this.this$0.preloadingLayout.setVisibility(4);
            }
            Handler localHandler = this.this$0.mHandler;
            Runnable hideTask = new TeamChatActivity$23$1(this);
            long hideDelay = 300L;
            localHandler.postDelayed(hideTask, hideDelay);
            String path = this.this$0.voicePath;
            File localFile = new File(path);
            boolean exists = localFile.exists();
            if (exists)
            {
              localFile.delete();
            }
          }
          else
          {
            this.this$0.recordPopLayout.setVisibility(4);
            boolean cancelled = this.isCancel;
            if (!cancelled)
            {
              File voiceFile = new File(this.this$0.voicePath);
              boolean exists = voiceFile.exists();
              // Sends only if the file exists and some nonzero amplitude was seen; otherwise a
              // string resource is shown as a toast.
              if ((exists) && (this.this$0.maxVoice != 0))
              {
                ChatBean localChatBean = this.this$0.createChatItem(MediaTypeEnum.Audio, this.this$0.voicePath);
                TeamChatActivity.AsyncTaskSendFile localAsyncTaskSendFile = this.this$0.new AsyncTaskSendFile(localChatBean);
                Integer[] arrayOfInteger = new Integer[0];
                localAsyncTaskSendFile.execute(arrayOfInteger);
              }
              else
              {
                this.this$0.showToastForLong(2131230783);
              }
            }
            else
            {
              // Released while cancelling: the recording is discarded.
              String path = this.this$0.voicePath;
              File localFile = new File(path);
              boolean exists = localFile.exists();
              if (exists)
              {
                localFile.delete();
              }
            }
          }
        }
        break;
      case 2: 
        String moveLog = "---------->ACTION_MOVE";
        System.out.println(moveLog);
        float rawX = paramMotionEvent.getRawX();
        float rawY = paramMotionEvent.getRawY();
        int preloadVisibility = this.this$0.preloadingLayout.getVisibility();
        // During the 1 s preload, moves have no effect on cancel state.
        if (preloadVisibility == 0)
        {
          this.this$0.recorcingLayout.setVisibility(4);
        }
        else
        {
          // site holds the popup's screen position, captured when recording began.
          float left = this.this$0.site[0];
          float right = this.this$0.site[0] + this.this$0.recordPopLayout.getWidth();
          float top = this.this$0.site[1];
          float bottom = this.this$0.site[1] + this.this$0.recordPopLayout.getHeight();
          // moving onto the popup area cancels the recording
          if ((rawX > left) && (rawX < right) && (rawY > top) && (rawY < bottom))
          {
            this.this$0.recorcingLayout.setVisibility(4);
            this.this$0.tooShortLayout.setVisibility(8);
            this.this$0.cancelLayout.setVisibility(0);
            this.isCancel = true;
          }
          else
          {
            this.isCancel = false;
            this.this$0.recorcingLayout.setVisibility(0);
            this.this$0.cancelLayout.setVisibility(4);
          }
        }
        break;
      }
    }
    // Returning false leaves the button's own press handling intact.
    return false;
  }
}
