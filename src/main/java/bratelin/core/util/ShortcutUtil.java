/*
 * Builds a home-screen shortcut that opens MainActivity, named and iconed after the app, and asks
 * the launcher to add it by broadcast; the class is a lazily created singleton with no state of
 * its own.
 */
package bratelin.core.util;

import android.content.Context;
import android.content.Intent;

import bratelin.core.ui.MainActivity;

/**
 * 桌面快捷方式
 */
public class ShortcutUtil {

	private static ShortcutUtil instance;

	private ShortcutUtil() {
	}

	/**
	 * synchronized keeps two threads calling this at the same time from each creating an instance.
	 */
	public static synchronized ShortcutUtil getInstance() {
		if (instance == null) {
			instance = new ShortcutUtil();
		}
		return instance;
	}

	/**
	 * 通过桌面的 INSTALL_SHORTCUT 广播添加启动应用（MainActivity）的快捷方式，名称和图标为应用的名称和图标
	 * 
	 * @param context
	 *            Context
	 */
	public void addShortcut(Context context) {
		// ACTION_MAIN with CATEGORY_LAUNCHER is the same intent the launcher uses to start an app,
		// and setClass pins it to MainActivity.
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(context, MainActivity.class);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
		// false asks the launcher not to add another copy when a shortcut with this name already
		// exists.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(context, context.getApplicationInfo().icon));
		// Nothing reports back; whether the shortcut appears depends on the launcher that receives
		// the broadcast.
		context.sendBroadcast(shortcut);
	}
}
