/*
 * Drives the Tenpay payment channel from its entry in the channel list to the final result.
 * showTenCard either pays at once when isKubi is set or registers channel 102 with a click
 * listener that calls startPay. startPay checks the shared paying state and the lock, shows
 * progress and posts an order request with this view as the listener. onResponse hands the
 * returned token to the Tenpay helper created in startPay, and onTenpayResult turns the helper's
 * JSON reply into notifyPayResult. tenpayHelper starts as null and is set only in startPay, so
 * onResponse must follow a startPay call on the same instance.
 */
package com.bridetra.platform.view.payment;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.bridetra.platform.net.HttpManager;
import com.bridetra.platform.net.NetworkUtil;
import com.bridetra.platform.net.SsoManager;
import com.bridetra.platform.request.RequestParamsBuilder;
import com.bridetra.platform.response.BaseResponse;
import com.bridetra.platform.response.GetTokenIdResponse;
import com.bridetra.platform.ui.common.ClickUtil;
import com.bridetra.platform.ui.common.PayDialog;
import com.bridetra.platform.ui.common.PaySession;
import com.bridetra.platform.ui.data.PayChannelInfo;
import com.bridetra.platform.util.PayStateManager;
import com.bridetra.platform.util.PreferenceUtil;
import com.bridetra.platform.util.ResourceUtil;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayPaymentView extends PaymentChannelView {

    /**
     * Created anew by each startPay call that gets past the paying check, and used later by
     * onResponse to launch the payment.
     */
    private TenpayServiceHelper tenpayHelper = null;
    public TenpayPaymentView(Activity context) {
        super(context);
    }

    /**
     * When isKubi is set, no entry is built and payment starts at once; otherwise the entry gets
     * id 102, the localized label and the tip from payData, and tapping it runs startPay.
     */
    public void showTenCard(PayChannelInfo payData) {
        if (isKubi) {
            startPay();
        } else {
            String tenCardText = context.getString(ResourceUtil.getStringId(context, "dk_ten_card"));
            // 财付通
            tenCardClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 防止快速重复点击
                    if (ClickUtil.isFastDoubleClick()) {
                        return;
                    }

                    // Taps made while the order is not valid are ignored, and no message is shown.
                    if (orderInfo.isValid()) {
                        startPay();
                    }
                }
            };
            initChannel(102, tenCardText, payData.getTip());
        }
    }

    /**
     * Returns without doing anything while PayStateManager reports a payment in progress, so
     * repeated calls do not start a second order.
     */
    public void startPay() {
        if (PayStateManager
                .getInstance().isPaying()) {
            return;
        }

        tenpayHelper = new TenpayServiceHelper(context);
        tenpayHelper.setLogEnabled(false);
        // If the Tenpay service is missing, only the install flow starts and no order is
        // requested, so the user has to start payment again afterwards.
        if (!tenpayHelper.isTenpayServiceInstalled()) {
            tenpayHelper.installTenpayService();
        } else {
            // 支付被锁定时给出提示
            if (isPayLocked()) {
                String titleMsg = "";
                if (isKubi) {
                    titleMsg = context
                            .getString(ResourceUtil
                                    .getStringId(context,
                                            "dk_tip_payment_fail"));
                } else {
                    titleMsg = context
                            .getString(ResourceUtil
                                    .getStringId(context,
                                            "dk_dialog_string_next_title"));
                }
                dialog.showTipDialog(
                        true, titleMsg,
                        context.getString(ResourceUtil.getStringId(context, "dk_tip_lock_pay_info")), null);
                return;
            }

            // The progress dialog stays up until onRequestFailed or onTenpayResult dismisses it.
            dialog.showProgress(
                    context.getString(ResourceUtil
                            .getStringId(context, "dk_tip_progress_pay_info")),
                    false);
            // Arguments map by position to requestPayOrder. In the isKubi case, rechargeAmount
            // fills both productCode and userID, and buyNum is "2" when hasBalance() is true and
            // "1" otherwise. The other branch sends "0" for productCode and buyNum and the order
            // amount as userID. Every branch sends "102" as productID.
            if (isKubi) {
                if (hasBalance()) {
                    requestPayOrder(context, PaySession.getInstance().getGameId(),
                            rechargeAmount,
                            "2", PaySession.getInstance()
                                    .getOpenId(),
                            rechargeAmount,
                            String.valueOf(102),
                            context.getString(ResourceUtil.getStringId(context, "dk_kubi_recharge_desc")));
                } else {
                    requestPayOrder(context, PaySession.getInstance().getGameId(),
                            rechargeAmount,
                            "1", PaySession.getInstance()
                                    .getOpenId(),
                            rechargeAmount,
                            String.valueOf(102),context.getString(ResourceUtil.getStringId(context, "dk_kubi_recharge_desc")));
                }
            } else {
                requestPayOrder(context, PaySession.getInstance().getGameId(), "0", "0", PaySession
                        .getInstance().getOpenId(), String.valueOf(orderInfo.getAmount()), String.valueOf(102),
                        context.getString(ResourceUtil.getStringId(context, "dk_kubi_recharge_desc")));
            }
        }
    }

    /**
     * The builder takes buyNum before productCode and productID before userID, an order that
     * differs from this signature, and activity is not used. The request carries transaction id 42
     * with this view as listener, so onResponse or onRequestFailed receives the outcome.
     */
    public void requestPayOrder(Activity activity, String gameid, String productCode,
            String buyNum, String submitOpenID, String userID, String productID,
            String productType) {
        String params = RequestParamsBuilder.getInstance().buildPayOrderParams(gameid, buyNum, productCode,
                productID, userID, "", "", submitOpenID, productType);
        HttpManager.getInstance().sendRequest(
                "https://gamesdk.m.bridetra.com/gamesdk/payOrderAndToken",
                42, params, this);
    }

    /**
     * First dismisses the progress shown by startPay, then chooses the dialog by status code; the
     * title depends on isKubi in the same way as the lock tip.
     */
    @Override
    public void onRequestFailed(int serviceId, int transactionId, int dkSdkStatusCode, String errMsg) {
        dialog.dismissProgress();

        String errTitle = "";
        if (isKubi) {
            errTitle = context
                    .getString(ResourceUtil
                            .getStringId(context,
                                    "dk_tip_payment_fail"));
        } else {
            errTitle = context
                    .getString(ResourceUtil
                            .getStringId(context,
                                    "dk_dialog_string_next_title"));
        }
        switch (dkSdkStatusCode) {
            case 1001:// 网络断开
                // Code 1001 offers a retry only when the device has no network; if the network is
                // up, the errMsg passed in is shown as a plain tip instead.
                if (!NetworkUtil.isNetworkAvailable()) {
                    String notice1 = context
                            .getString(ResourceUtil
                                    .getStringId(context,
                                            "dk_tip_payment_network_error"));
                    String buttonText1 = "";
                    if (isKubi) {
                        buttonText1 = context
                                .getString(ResourceUtil
                                        .getStringId(context,
                                                "dk_btn_string_repay"));
                    } else {
                        buttonText1 = context
                                .getString(ResourceUtil
                                        .getStringId(context,
                                                "dk_dialog_string_next_left"));
                    }
                    dialog.showRetryDialog(
                            errTitle, notice1, buttonText1);
                    // The listener is attached after the dialog is shown; a retry reruns all of
                    // startPay, including the paying and lock checks.
                    dialog.retryListener = new PayDialog.OnRetryListener() {
                        @Override
                        public void onRetry() {
                            startPay();
                        }
                    };

                } else {
                    dialog.showTipDialog(
                            false,
                            errTitle, errMsg, null);
                }
                break;

            case 504:// 网络超时
                // The resource is used as a format pattern whose first argument is an empty
                // string.
                String errMsgNew = String.format(context.getString(ResourceUtil
                        .getStringId(context,
                                "dk_tip_payment_network_time_out")), "");
                dialog.showTipDialog(false,
                        errTitle, errMsgNew, null);
                break;

            case 1004:
                dialog.showLogin();
                break;

            // Code 1088 and every code not listed show the same token failure message under the
            // title chosen above.
            case 1088:// 认证失败
                String tokenIdFailedMsg = context.getString(ResourceUtil
                        .getStringId(context,
                                "dk_tokenid_failed"));
                dialog.showTipDialog(false, errTitle,
                        tokenIdFailedMsg, null);
                break;

            default: {
                dialog.showTipDialog(false,
                        errTitle, context.getString(ResourceUtil
                                .getStringId(context,
                                        "dk_tokenid_failed")), null);
            }
            break;
        }
    }

    @Override
    public void onResponse(int taskId, BaseResponse mDkBaseResponse, int responseInfoType) {
        // The cast expects every response routed here to be a GetTokenIdResponse; any other type
        // throws ClassCastException.
        GetTokenIdResponse dkGetTokenIDResponse = (GetTokenIdResponse) mDkBaseResponse;
        String tokenID = dkGetTokenIDResponse.getTokenId();
        String bargainorId = dkGetTokenIDResponse.getBargainorId();
        HashMap<String, String> mapParam = new HashMap<String, String>();
        mapParam.put("token_id", tokenID);
        mapParam.put("caller", "com.bridetra.platform.ui.DKPaymentCenterActivity");
        mapParam.put("bargainor_id", bargainorId);
        // Needs tenpayHelper from the startPay call that sent this request; payCallback and the
        // flag 0 go to the helper unchanged.
        tenpayHelper.pay(mapParam, payCallback, 0);
        // pay_state is set to "1" in the preferences for uid after pay() returns.
        PreferenceUtil.getInstance(uid).putString("pay_state",
                "1");
    }

    @Override
    public void onProgress(long arg0, long arg1, int arg2) {
    }

    @Override
    public void onSsoStatusChanged(SsoManager.CookieData mKssoCookieData, int latestSsoStatus) {
    }

    @Override
    public void onTenpayResult(Message msg) {
        // Only the info field decides the result. A parse error, or a missing statusCode or info
        // key, leaves info null and reports failure. Only info equal to "success" reports success.
        dialog.dismissProgress();
        String result = (String) msg.obj;
        String info = null;
        try {
            JSONObject payResult = new JSONObject(result);
            if (payResult != null) {
                int statusCode = payResult.getInt("statusCode");
                info = payResult.getString("info");
                String authStr = payResult.getString("result");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if ("success".equals(info)) {
            notifyPayResult(true, true);
            return;
        }
        notifyPayResult(false, true);
    }
}
