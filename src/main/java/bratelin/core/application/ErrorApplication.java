package bratelin.core.application;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Installs CrashHandler as the default uncaught exception handler at startup and keeps a static
 * list of activities that register themselves. On a crash or an explicit exit, each registered
 * non-null activity is finished and then the process is killed.
 */
public class ErrorApplication extends Application {
	private static List<Activity> activities = new ArrayList<Activity>();
	private Thread.UncaughtExceptionHandler exceptionHandler = new CrashHandler(
			this);

	@Override
	public void onCreate() {
		super.onCreate();
		Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
	}

	public void handleCrash() {
		exitApp();
	}

	public static void registerActivity(Activity activity) {
		activities.add(activity);
	}

	public static void unregisterActivity(Activity activity) {
		activities.remove(activity);
	}

	public void exitApp() {
		for (Activity activity : activities) {
			if(activity!=null){
				activity.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
