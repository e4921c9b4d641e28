package com.umeng.update;

/**
 * Stand-in for the Umeng SDK's update description (com.umeng.update.UpdateResponse): the newer
 * version and its change log.
 */
public class UpdateResponse {
	public boolean hasUpdate;
	public String version;
	public String updateLog;
}
