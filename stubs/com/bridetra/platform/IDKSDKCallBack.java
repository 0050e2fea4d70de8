package com.bridetra.platform;

/**
 * 替身：登录与支付 SDK 的回调接口，参数为 JSON 文本。
 */
public interface IDKSDKCallBack {
	void onResponse(String paramString);
}
