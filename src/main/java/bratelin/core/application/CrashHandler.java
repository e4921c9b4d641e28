package bratelin.core.application;

/**
 * Prints any uncaught throwable's stack trace, then has ErrorApplication finish its activities and
 * kill the process.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
	final ErrorApplication app;

	CrashHandler(ErrorApplication app) {
		this.app = app;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		throwable.printStackTrace();
		app.handleCrash();
	}
}
