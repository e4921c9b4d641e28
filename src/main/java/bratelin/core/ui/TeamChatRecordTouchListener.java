/*
 * Drives hold-to-talk voice recording. A press prepares the popup and arms three delayed handler
 * messages. Dragging onto the popup marks the take as cancelled. Release then sends, discards or
 * rejects the recording. The listener shares state with TeamChatActivity: the popup layouts,
 * voicePath, isStopRecord and the handlers all live there.
 */
package bratelin.core.ui;

import android.content.Context;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import bratelin.core.R;
import bratelin.core.bean.ChatBean;
import bratelin.core.tunynetenum.MediaTypeEnum;
import bratelin.core.util.AnimationUtil;
import bratelin.core.util.SDDataUtil;
import bratelin.core.util.SoundMeter;

import java.io.File;

class TeamChatRecordTouchListener
  implements View.OnTouchListener
{
  /**
   * Press time in milliseconds, set on ACTION_DOWN and read on ACTION_UP to measure the take.
   */
  long startTime;
  final TeamChatActivity activity;
  /**
   * Set while the finger is over the popup during a move; on release it decides between sending
   * and deleting the file.
   */
  boolean isCancel = false;
  
  TeamChatRecordTouchListener(TeamChatActivity chatActivity)
  {
    this.activity = chatActivity;
  }
  
  @Override
  public boolean onTouch(View view, MotionEvent event)
  {
    long freeSize = SDDataUtil.getSDFreeSize();
    // When free space is low, every action is ignored, and only a fresh press shows the toast.
    if (freeSize < 5L)
    {
      int action = event.getAction();
      if (action == MotionEvent.ACTION_DOWN) {
        this.activity.showToastForLong("SD卡已满！");
      }
    }
    else
    {
      int action = event.getAction();
      switch (action)
      {
      default: 
        break;
      case MotionEvent.ACTION_DOWN: 
        System.out.println("---------->ACTION_DOWN");
        SoundMeter.getInstance().stopPlayAudio();
        AnimationUtil.getInstance().stop();
        // Free space is checked again here even though the outer branch already passed.
        long freeSizeNow = SDDataUtil.getSDFreeSize();
        if (freeSizeNow < 5L)
        {
          this.activity.showToastForLong("SD卡已满！");
        }
        else
        {
          // These flags reset on each press, so the result of the previous take cannot carry over.
          this.isCancel = false;
          this.activity.isStopRecord = false;
          this.activity.recordPopLayout.setVisibility(View.VISIBLE);
          this.activity.preloadingLayout.setVisibility(View.VISIBLE);
          this.activity.recorcingLayout.setVisibility(View.INVISIBLE);
          this.activity.cancelLayout.setVisibility(View.INVISIBLE);
          this.activity.tooShortLayout.setVisibility(View.INVISIBLE);
          this.startTime = System.currentTimeMillis();
          Context context = this.activity.self;
          String audioPath = SDDataUtil.getAudioPath(context);
          this.activity.voicePath = audioPath;
          // Any pending voiceHandler message is removed before re-arming, so a quick second press
          // leaves only one message queued.
          this.activity.voiceHandler.removeMessages(0);
          this.activity.voiceHandler.sendEmptyMessageDelayed(0, 1000L);
          // The delays differ: mHandler fires 61 s after the press and timeReordHandler fires 50 s
          // after it with arg1 10; both are removed on release.
          this.activity.mHandler.sendEmptyMessageDelayed(0, 61000L);
          Message countdown = new Message();
          countdown.what = 0;
          countdown.arg1 = 10;
          this.activity.timeReordHandler.sendMessageDelayed(countdown, 50000L);
        }
        break;
      case MotionEvent.ACTION_UP: 
        System.out.println("---------->ACTION_UP");
        boolean stopped = this.activity.isStopRecord;
        // If the activity has already stopped the recording, release only hides the popup and
        // clears the pending messages.
        if (stopped)
        {
          this.activity.recordPopLayout.setVisibility(View.INVISIBLE);
          this.activity.mHandler.removeMessages(0);
          this.activity.timeReordHandler.removeMessages(0);
        }
        else
        {
          long now = System.currentTimeMillis();
          long elapsed = now - this.startTime;
          // recording starts one second after the press
          float recordMillis = (float)(elapsed - 1000L);
          // With a release at 1200 ms, recordSeconds is (1200 - 1000) / 1000 = 0.2, below the 0.3
          // limit; a release before 1 s gives a negative value, which also counts as too short.
          float millisPerSecond = 1000L;
          float recordSeconds = recordMillis / millisPerSecond;
          this.activity.stop();
          this.activity.mHandler.removeMessages(0);
          this.activity.timeReordHandler.removeMessages(0);
          if (recordSeconds < 0.3D)
          {
            this.activity.recorcingLayout.setVisibility(View.INVISIBLE);
            int cancelVisibility = this.activity.cancelLayout.getVisibility();
            // The too-short layout appears only if the cancel layout is not already showing.
            if (cancelVisibility != View.VISIBLE)
            {
              this.activity.tooShortLayout.setVisibility(View.VISIBLE);
              this.activity.preloadingLayout.setVisibility(View.INVISIBLE);
            }
            // Unlike the other branches, the popup stays up for 300 ms so the message can be seen
            // before TeamChatRecordPopupHider runs.
            this.activity.mHandler.postDelayed(new TeamChatRecordPopupHider(this), 300L);
            String path = this.activity.voicePath;
            File file = new File(path);
            boolean exists = file.exists();
            if (exists)
            {
              file.delete();
            }
          }
          else
          {
            this.activity.recordPopLayout.setVisibility(View.INVISIBLE);
            boolean cancelled = this.isCancel;
            if (!cancelled)
            {
              File voiceFile = new File(this.activity.voicePath);
              boolean exists = voiceFile.exists();
              // A take is sent only if its file exists and the activity's maxVoice is nonzero;
              // otherwise the error toast is shown.
              if ((exists) && (this.activity.maxVoice != 0))
              {
                ChatBean audioBean = this.activity.createChatItem(MediaTypeEnum.Audio, this.activity.voicePath);
                // The file is uploaded through an inner AsyncTask of the activity, created with
                // the audio ChatBean built just before.
                TeamChatActivity.AsyncTaskSendFile sendTask = this.activity.new AsyncTaskSendFile(audioBean);
                sendTask.execute();
              }
              else
              {
                this.activity.showToastForLong(R.string.tap_audio_error);
              }
            }
            else
            {
              String path = this.activity.voicePath;
              File file = new File(path);
              boolean exists = file.exists();
              if (exists)
              {
                file.delete();
              }
            }
          }
        }
        break;
      // While the preloading layout is visible, moves cannot toggle cancel; they only keep the
      // recording layout hidden.
      case MotionEvent.ACTION_MOVE: 
        System.out.println("---------->ACTION_MOVE");
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        int preloadVisibility = this.activity.preloadingLayout.getVisibility();
        if (preloadVisibility == View.VISIBLE)
        {
          this.activity.recorcingLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
          // The popup rectangle is built from site, with x at index 0 and y at index 1, plus the
          // popup's size, and compared with the screen-relative raw touch coordinates.
          float left = this.activity.site[0];
          float right = this.activity.site[0] + this.activity.recordPopLayout.getWidth();
          float top = this.activity.site[1];
          float bottom = this.activity.site[1] + this.activity.recordPopLayout.getHeight();
          // moving onto the popup area cancels the recording
          if ((rawX > left) && (rawX < right) && (rawY > top) && (rawY < bottom))
          {
            this.activity.recorcingLayout.setVisibility(View.INVISIBLE);
            this.activity.tooShortLayout.setVisibility(View.GONE);
            this.activity.cancelLayout.setVisibility(View.VISIBLE);
            this.isCancel = true;
          }
          else
          {
            this.isCancel = false;
            this.activity.recorcingLayout.setVisibility(View.VISIBLE);
            this.activity.cancelLayout.setVisibility(View.INVISIBLE);
          }
        }
        break;
      }
    }
    // Returning false leaves the event unconsumed, so the view's own touch handling still runs.
    return false;
  }
}
