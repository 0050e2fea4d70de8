package com.bridetra.platform.ui.common;

import android.os.SystemClock;

/**
 * 替身：SDK 的防重复点击。500 毫秒内的第二次点击算快速重复点击。
 */
public class ClickUtil {
	private static long sLastClickTime;

	public static boolean isFastDoubleClick() {
		long now = SystemClock.uptimeMillis();
		boolean fast = now - sLastClickTime < 500;
		sLastClickTime = now;
		return fast;
	}
}
