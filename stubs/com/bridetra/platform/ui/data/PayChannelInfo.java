package com.bridetra.platform.ui.data;

/**
 * 替身：SDK 的支付渠道信息。
 */
public class PayChannelInfo {
	private final String mTip;

	public PayChannelInfo(String tip) {
		mTip = tip;
	}

	public String getTip() {
		return mTip;
	}
}
