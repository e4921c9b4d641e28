/*
 * Answers AlarmReceiver's 5-second action_start_service broadcasts by starting MessageService.
 */
package bratelin.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bratelin.socket.MessageService;

public class StartServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("action_start_service")) {
			System.out.println("StartServiceReceiver=>startService");
			// Skipping the call while self is set keeps each alarm tick from sending another start
			// command.
			if (MessageService.self == null) {
				Intent i = new Intent(context, MessageService.class);
				context.startService(i);
			}
		}
	}
}
