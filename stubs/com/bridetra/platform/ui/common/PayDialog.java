package com.bridetra.platform.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.bridetra.platform.ui.DKContainerActivity;

/**
 * 替身：SDK 支付中心的提示框、进度框和重试框。
 */
public class PayDialog {
	public interface OnRetryListener {
		void onRetry();
	}

	public OnRetryListener retryListener;
	private final Activity mActivity;
	private ProgressDialog mProgress;

	public PayDialog(Activity activity) {
		mActivity = activity;
	}

	public void showTipDialog(boolean cancelable, String title, String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message).setCancelable(cancelable)
				.setPositiveButton(android.R.string.ok, listener).show();
	}

	public void showRetryDialog(String title, String message, String buttonText) {
		new AlertDialog.Builder(mActivity).setTitle(title).setMessage(message)
				.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						retryListener.onRetry();
					}
				}).show();
	}

	public void showProgress(String message, boolean cancelable) {
		mProgress = ProgressDialog.show(mActivity, null, message, true, cancelable);
	}

	public void dismissProgress() {
		if (mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	// 打开登录页面
	public void showLogin() {
		mActivity.startActivity(new Intent(mActivity, DKContainerActivity.class).putExtra("function_code", 1001));
	}
}
