package com.bridetra.platform.util;

/**
 * 替身：SDK 的支付状态，是否正在支付只是普通状态。
 */
public class PayStateManager {
	private static final PayStateManager sInstance = new PayStateManager();
	public boolean paying;

	public static PayStateManager getInstance() {
		return sInstance;
	}

	public boolean isPaying() {
		return paying;
	}
}
