/*
 * Starts or stops a repeating wakeup alarm whose broadcast, action_start_service,
 * StartServiceReceiver answers by starting MessageService.
 */
package bratelin.core.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("AlarmReceiver=>" + intent.getAction());
		// 启动服务的定时器
		if (intent.getAction().equals("action_start_alarm")) {
			Intent i = new Intent("action_start_service");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			long firstTime = SystemClock.elapsedRealtime();
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// Fires at once, since firstTime is the current elapsed time, then every 5 * 1000 =
			// 5000 ms, waking the device if it is asleep.
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 5 * 1000, pendingIntent);
		} else if (intent.getAction().equals("action_stop_alarm")) {
			Intent i = new Intent("action_start_service");
			// Rebuilt with the same action and request code 0 so that cancel matches the
			// PendingIntent the start branch scheduled.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, i, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pendingIntent);
		}
	}
}
