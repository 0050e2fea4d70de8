package com.umeng.analytics;

import android.content.Context;

/**
 * 替身：友盟统计。什么也不做。
 */
public class MobclickAgent {
	/**
	 * These are empty, unlike Umeng, which reports sessions to its servers.
	 */
	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
