package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the Umeng SDK's usage-statistics agent (com.umeng.analytics.MobclickAgent). The
 * real agent reports page visits to Umeng's servers; here nothing is sent, so both calls do
 * nothing.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
