/*
 * Alerts the user to a new message with a short vibration, the default notification sound, or
 * both, each chosen by a flag; every getSystemManage call wraps the given Context in a new
 * instance.
 */
package bratelin.core.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * 新消息的震动和提示音
 */
public class SystemManage {

	private Context context;

	private SystemManage(Context context) {
		this.context = context;
	}

	public static SystemManage getSystemManage(Context context) {
		return new SystemManage(context);
	}

	/**
	 * 按设置震动和/或播放系统默认的通知提示音
	 * 
	 * @param shake
	 *            是否震动
	 * @param voice
	 *            是否播放提示音
	 */
	public void setVibrator(boolean shake, boolean voice) {
		if (shake) {
			Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// The pattern waits 0 ms, vibrates 200, pauses 100 and vibrates 200; repeat index -1
			// plays it once.
			vibrator.vibrate(new long[] { 0, 200, 100, 200 }, -1);
		}
		if (voice) {
			Ringtone ringtone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null when no notification sound can be loaded, and then
			// nothing plays.
			if (ringtone != null) {
				ringtone.play();
			}
		}
	}
}
