package com.bridetra.platform.net;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bridetra.platform.response.GetTokenIdResponse;
import com.bridetra.platform.ui.common.PaySession;
import com.bridetra.platform.view.payment.PaymentChannelView;

import java.util.UUID;

/**
 * 替身：SDK 的网络层和它的下单服务器。不连网络：断网时报 1001，否则在主线程应答
 * 一个为该订单生成的支付凭证。
 */
public class HttpManager {
	private static final HttpManager sInstance = new HttpManager();

	public static HttpManager getInstance() {
		return sInstance;
	}

	public void sendRequest(String url, final int requestId, String params, final PaymentChannelView listener) {
		Log.i("HttpManager", requestId + " " + url + " " + params);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!NetworkUtil.isNetworkAvailable()) {
					listener.onRequestFailed(0, requestId, 1001, "network unavailable");
					return;
				}
				listener.onResponse(requestId, new GetTokenIdResponse(UUID.randomUUID().toString(),
						PaySession.getInstance().getGameId()), 0);
			}
		});
	}
}
