package com.bridetra.platform.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bridetra.platform.DkPlatform;

/**
 * 替身：SDK 的网络状态查询。
 */
public class NetworkUtil {
	public static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) DkPlatform.context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
