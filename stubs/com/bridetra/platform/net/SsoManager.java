package com.bridetra.platform.net;

/**
 * 替身：SDK 的单点登录管理，只有回调里用到的 Cookie 数据类型。
 */
public class SsoManager {
	public static class CookieData {
	}
}
