package com.bridetra.platform.view.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.net.SsoManager;
import com.bridetra.platform.response.BaseResponse;
import com.bridetra.platform.ui.common.PayDialog;
import com.bridetra.platform.ui.common.PaySession;

/**
 * 替身：SDK 支付中心里一个支付渠道的基类。支付锁定、余额和酷币模式只是普通状态。
 */
public abstract class PaymentChannelView extends LinearLayout {
	protected Activity context;
	protected PayDialog dialog;
	protected String uid;
	protected boolean isKubi;
	protected String rechargeAmount;
	protected boolean payLocked;
	protected boolean balance;
	protected View.OnClickListener tenCardClickListener;
	public OrderInfo orderInfo;

	// 把财付通的应答交给 onTenpayResult
	protected Handler payCallback = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			onTenpayResult(msg);
		}
	};

	public PaymentChannelView(Activity context) {
		super(context);
		setOrientation(VERTICAL);
		this.context = context;
		dialog = new PayDialog(context);
		uid = PaySession.getInstance().getOpenId();
	}

	// 添加一行渠道：文字和提示，点击时调用渠道的监听
	protected void initChannel(int channelId, String text, String tip) {
		TextView row = new TextView(context);
		row.setId(channelId);
		row.setText(text + "\n" + tip);
		row.setOnClickListener(tenCardClickListener);
		addView(row);
	}

	protected boolean isPayLocked() {
		return payLocked;
	}

	protected boolean hasBalance() {
		return balance;
	}

	// 把支付结果告诉调用 invokeActivity 的一方，并关闭支付中心
	protected void notifyPayResult(boolean paid, boolean finish) {
		Toast.makeText(context, paid ? "支付成功" : "未支付", Toast.LENGTH_SHORT).show();
		DkPlatform.callBack.onResponse("{\"paid\":" + paid + "}");
		if (finish) {
			context.finish();
		}
	}

	public abstract void onRequestFailed(int serviceId, int transactionId, int dkSdkStatusCode, String errMsg);

	public abstract void onResponse(int taskId, BaseResponse mDkBaseResponse, int responseInfoType);

	public abstract void onProgress(long arg0, long arg1, int arg2);

	public abstract void onSsoStatusChanged(SsoManager.CookieData mKssoCookieData, int latestSsoStatus);

	public abstract void onTenpayResult(Message msg);

	public static class OrderInfo {
		private final String mAmount;
		private final String mOrderId;

		public OrderInfo(String amount, String orderId) {
			mAmount = amount;
			mOrderId = orderId;
		}

		// 金额为正整数、订单号不为空时订单有效
		public boolean isValid() {
			try {
				return getAmount() > 0 && mOrderId != null && !mOrderId.equals("");
			} catch (NumberFormatException e) {
				return false;
			}
		}

		public int getAmount() {
			return Integer.parseInt(mAmount);
		}
	}
}
