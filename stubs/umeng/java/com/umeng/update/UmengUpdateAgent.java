package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Umeng SDK's update agent (com.umeng.update.UmengUpdateAgent). There is no
 * update server, so every check answers "no update" (status 1) on the main thread.
 */
public class UmengUpdateAgent {
	/** Status passed to the listener when no newer version exists. */
	public static final int STATUS_NO_UPDATE = 1;

	private static boolean updateAutoPopup = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/**
	 * Checks for an update and tells the listener the result. The answer is always "no update",
	 * so with auto popup on there is never a dialog to show.
	 */
	public static void forceUpdate(final Context context) {
		final UpdateResponse response = new UpdateResponse();
		response.hasUpdate = false;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (updateListener != null) {
					updateListener.onUpdateReturned(STATUS_NO_UPDATE, response);
				} else if (updateAutoPopup && response.hasUpdate) {
					showUpdateDialog(context, response);
				}
			}
		});
	}

	/**
	 * Shows the version and change log of an available update.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		if (updateInfo == null || !updateInfo.hasUpdate) {
			return;
		}
		// Only an OK button is offered, so nothing is downloaded or installed, unlike the Umeng
		// dialog, which offers the update.
		new AlertDialog.Builder(context)
				.setTitle(updateInfo.version)
				.setMessage(updateInfo.updateLog)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}
}
