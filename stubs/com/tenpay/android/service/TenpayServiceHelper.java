package com.tenpay.android.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;

import java.util.Map;

/**
 * 替身：财付通支付服务。本机装有它的包时算已安装；pay 总是通过 handler 应答未支付。
 */
public class TenpayServiceHelper {
	public static final String PACKAGE_NAME = "com.tenpay.android.service";
	private final Context mContext;

	public TenpayServiceHelper(Context context) {
		mContext = context;
	}

	public void setLogEnabled(boolean enabled) {
	}

	public boolean isTenpayServiceInstalled() {
		try {
			mContext.getPackageManager().getPackageInfo(PACKAGE_NAME, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 打开财付通服务的安装页面
	public void installTenpayService() {
		mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + PACKAGE_NAME)));
	}

	public void pay(Map<String, String> params, Handler handler, int what) {
		handler.obtainMessage(what, "{\"statusCode\":1,\"info\":\"unpaid\",\"result\":\"\"}").sendToTarget();
	}
}
