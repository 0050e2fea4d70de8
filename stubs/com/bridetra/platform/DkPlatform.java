package com.bridetra.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 替身：登录与支付 SDK 的入口。保存 init 的设置和上下文、悬浮窗回调，以及最后一次
 * invokeActivity 的回调；页面的应答由启动程序的 sdk / suspend 行给出。
 */
public class DkPlatform {
	public static Context context;
	public static DkPlatformSettings settings;
	public static IDKSDKCallBack suspendWindowCallBack;
	public static IDKSDKCallBack callBack;

	public static void init(Activity activity, DkPlatformSettings appInfo) {
		context = activity.getApplicationContext();
		settings = appInfo;
	}

	public static void setDKSuspendWindowCallBack(IDKSDKCallBack callback) {
		suspendWindowCallBack = callback;
	}

	public static void invokeActivity(Context ctx, Intent intent, IDKSDKCallBack callback) {
		callBack = callback;
		ctx.startActivity(intent);
	}

	public static void destroy(Activity activity) {
	}
}
