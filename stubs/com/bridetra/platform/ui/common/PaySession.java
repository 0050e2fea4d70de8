package com.bridetra.platform.ui.common;

import com.bridetra.platform.DkPlatform;

/**
 * 替身：SDK 的支付会话。游戏 ID 取自 init 的设置，openId 是普通状态。
 */
public class PaySession {
	private static final PaySession sInstance = new PaySession();
	private String mOpenId = "";

	public static PaySession getInstance() {
		return sInstance;
	}

	public String getGameId() {
		return DkPlatform.settings.getAppid();
	}

	public String getOpenId() {
		return mOpenId;
	}
}
