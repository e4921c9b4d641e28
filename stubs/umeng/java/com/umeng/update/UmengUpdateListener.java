package com.umeng.update;

/**
 * Stand-in for the Umeng SDK's update-check callback (com.umeng.update.UmengUpdateListener).
 * updateStatus: 0 = update available, 1 = no update, 2 = no wifi, 3 = timeout.
 */
public interface UmengUpdateListener {
	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
