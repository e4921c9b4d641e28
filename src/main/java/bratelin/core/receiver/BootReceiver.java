/*
 * On broadcast, caches the stored user and starts MessageService when MessageService.self is null.
 */
package bratelin.core.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bratelin.core.user.UserCache;
import bratelin.core.util.UserContext;
import bratelin.socket.MessageService;

public class BootReceiver extends BroadcastReceiver {

	/**
	 * Reset to false on each broadcast and set true only if that broadcast started the service.
	 */
	public static boolean serviceStarted;

	@Override
	public void onReceive(Context context, Intent intent) {
		serviceStarted = false;
		// 开机启动通信服务
		if (MessageService.self == null) {
			UserCache.getInstance(context).putUser(UserContext.getUserBean(context));
			Intent i = new Intent(context, MessageService.class);
			context.startService(i);
			serviceStarted = true;
		}
	}
}
