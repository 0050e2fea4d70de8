package com.bridetra.platform.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bridetra.platform.ui.data.PayChannelInfo;
import com.bridetra.platform.view.payment.PaymentChannelView;
import com.bridetra.platform.view.payment.TenpayPaymentView;

/**
 * 替身：SDK 的支付中心。按 intent 的 cp_* 参数建立订单，只承载财付通渠道。
 */
public class DKPaycenterActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TenpayPaymentView view = new TenpayPaymentView(this);
		view.orderInfo = new PaymentChannelView.OrderInfo(intent.getStringExtra("cp_amount"),
				intent.getStringExtra("cp_order_id"));
		setContentView(view);
		view.showTenCard(new PayChannelInfo(intent.getStringExtra("cp_pay_desc")));
	}
}
