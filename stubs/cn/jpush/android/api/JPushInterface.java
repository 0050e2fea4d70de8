package cn.jpush.android.api;

import android.content.Context;

import java.util.UUID;

/**
 * 替身：极光推送服务。init 给本机一个随机的注册 ID 并保存；其余调用什么也不做。
 */
public class JPushInterface {
	private static String sRegistrationID = "";

	public static void init(Context context) {
		if (sRegistrationID.equals("")) {
			// Real JPush gets this ID from its server; here it is a UUID made at once.
			sRegistrationID = UUID.randomUUID().toString();
		}
	}

	public static String getRegistrationID(Context context) {
		return sRegistrationID;
	}

	public static void setDebugMode(boolean debug) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
