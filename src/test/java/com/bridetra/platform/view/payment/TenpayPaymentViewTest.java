/*
 * Robolectric tests for the Tenpay channel in the pay center. They are driven through Start, so
 * the whole app runs as it would on a device. Before each test the app boots and Lua asks to pay
 * 600, which puts a TenpayPaymentView first in the top activity's content. Order requests are
 * checked as HttpManager log entries, compared with lines built by order(); dialogs and toasts are
 * read through Robolectric shadows. The tests also cover how login and suspend-window answers
 * become Lua calls.
 */
package com.bridetra.platform.view.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.response.GetTokenIdResponse;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.DKPaycenterActivity;
import com.bridetra.platform.util.PayStateManager;
import com.tenpay.android.service.TenpayServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.calleto.Start;
import net.calleto.common.GameHelper;

import org.cocos2dx.lib.ShadowGameHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TenpayPaymentViewTest {
	/**
	 * Every logged order request starts with this prefix, and the JSON body follows directly.
	 */
	private static final String ORDER_URL = "42 https://gamesdk.m.bridetra.com/gamesdk/payOrderAndToken ";
	private TenpayPaymentView view;

	@Before
	public void openPayCenter() throws Exception {
		// 600 becomes the cp_amount extra of the pay center intent, and order1 appears in the
		// Tenpay row text.
		GameHelper.onLuaCallFunc(Start.boot(), "ret_plat_pay", "[600,10,\"gold\",\"order1\"]");
		Start.settle();
		// The payment view must be the first child of the top activity's content frame.
		view = (TenpayPaymentView) ((ViewGroup) Start.top().findViewById(android.R.id.content)).getChildAt(0);
	}

	private List<String> orders() {
		List<String> orders = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpManager")) {
			orders.add(item.msg);
		}
		return orders;
	}

	private String order(String productCode, String buyNum, String userID) {
		// Compared by string equality, so field order and spelling must match the logged body
		// exactly; productID 102 is also the Tenpay row's view id.
		return ORDER_URL + "{\"gameid\":\"YOUR_DK_APPID\",\"buyNum\":\"" + buyNum + "\",\"productCode\":\"" + productCode
				+ "\",\"productID\":\"102\",\"userID\":\"" + userID + "\",\"reserve1\":\"\",\"reserve2\":\"\","
				+ "\"submitOpenID\":\"\",\"productType\":\"酷币充值\"}";
	}

	private String latestDialog() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		// Puts closed in front when the dialog is no longer showing, so one string shows both the
		// text and whether it was dismissed.
		return (dialog.isShowing() ? "" : "closed ") + shadow.getTitle() + " / " + shadow.getMessage();
	}

	@Test
	public void loginAnswersBecomeLuaCalls() throws Exception {
		// Five answers give four calls. 1021 gives the user and session ids; 1106 and text that is
		// not JSON each give a fail; 1004 gives off; state 7 gives no call.
		List<String> expected = Arrays.asList("plat_login_result [\"u1\",\"s1\"]", "plat_login_fail []", "plat_login_fail []",
				"plat_login_off []");
		for (String answer : new String[] { "{\"state_code\":1021,\"user_id\":\"u1\",\"user_sessionid\":\"s1\"}",
				"{\"state_code\":1106}", "not json", "{\"state_code\":1004}", "{\"state_code\":7}" }) {
			GameHelper.onLuaCallFunc(GameHelper.getGameActivity(), "req_plat_login", "[]");
			Start.settle();
			// Each login request must open the SDK screen with function_code 1001 before the
			// answer is played.
			assertEquals(1001, Start.top().getIntent().getIntExtra("function_code", 0));
			Start.play("sdk " + answer);
			Start.settle();
		}
		assertEquals(expected, ShadowGameHelper.calls);
		ShadowGameHelper.calls.clear();
		Start.play("suspend {\"state_code\":2005}");
		Start.play("suspend {\"state_code\":2001}");
		Start.settle();
		// Of the two suspend answers, only 2001 gives a Lua call; 2005 gives none.
		assertEquals(Arrays.asList("plat_login_off []"), ShadowGameHelper.calls);
	}

	@Test
	public void payCenterShowsTenpayRowAndTapPaysValidOrderOnce() throws Exception {
		assertEquals("600", Start.top().getIntent().getStringExtra("cp_amount"));
		assertEquals("财付通\norder1", ((TextView) view.findViewById(102)).getText().toString());
		view.findViewById(102).performClick();
		// A second click while the first order is still pending must not log another request.
		view.findViewById(102).performClick();
		// The default order sends productCode 0, buyNum 0 and the amount 600 in the userID field.
		assertEquals(Arrays.asList(order("0", "0", "600")), orders());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);

		// Once orderInfo is set, a click sends no new request, even after a second of main-looper
		// time.
		view.orderInfo = new PaymentChannelView.OrderInfo("0", "order1");
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		view.findViewById(102).performClick();
		assertEquals(1, orders().size());
	}

	@Test
	public void kubiModePaysAtOnceWithBalanceParameters() throws Exception {
		view.isKubi = true;
		view.rechargeAmount = "30";
		view.showTenCard(null);
		view.balance = true;
		view.startPay();
		// In kubi mode with recharge amount 30, showTenCard sends an order with buyNum 1 at once.
		// startPay with balance set sends a second one with buyNum 2.
		assertEquals(Arrays.asList(order("30", "1", "30"), order("30", "2", "30")), orders());
	}

	@Test
	public void startPayStopsWhilePayingMissingOrLocked() throws Exception {
		PayStateManager.getInstance().paying = true;
		// Three guards are tried in turn: a pay already in progress, payLocked, and Tenpay not
		// installed. The final count proves none of them sent an order.
		view.startPay();
		PayStateManager.getInstance().paying = false;
		view.payLocked = true;
		view.startPay();
		Start.settle();
		assertEquals("提示 / 支付已被锁定，请稍后再试", latestDialog());
		shadowOf(view.getContext().getPackageManager()).deletePackage(TenpayServiceHelper.PACKAGE_NAME);
		view.startPay();
		Start.settle();
		// With the Tenpay package removed, the user is sent to its market page.
		assertEquals("market://details?id=" + TenpayServiceHelper.PACKAGE_NAME, Start.lastExternal.getDataString());
		assertEquals(0, orders().size());
	}

	@Test
	public void requestFailuresShowTheirTips() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) view.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Without an active network, startPay shows the network tip, and the retry button is
		// pressed by its text.
		shadowOf(cm).setActiveNetworkInfo(null);
		view.startPay();
		Start.settle();
		assertEquals("提示 / 网络连接失败，请检查网络", latestDialog());
		Start.play("tap 重试");
		Start.settle();
		assertEquals(2, orders().size());

		String[] tips = { "提示 / server says no", "提示 / 网络超时，请稍后再试", "提示 / 获取支付凭证失败", "提示 / 获取支付凭证失败" };
		// 1001 shows the server's own message, 504 shows the timeout tip, and 1088 or any other
		// code, such as 9, shows the token failure tip.
		int[] codes = { 1001, 504, 1088, 9 };
		shadowOf(cm).setActiveNetworkInfo(online);
		for (int i = 0; i < codes.length; i++) {
			int shown = ShadowDialog.getShownDialogs().size();
			view.dialog.showProgress("wait", false);
			Dialog progress = ShadowDialog.getLatestDialog();
			view.onRequestFailed(0, 42, codes[i], "server says no");
			assertTrue(!progress.isShowing());
			// Two more shown dialogs: the progress dialog opened above and the tip, with the
			// progress one already closed.
			assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
			assertEquals(tips[i], latestDialog());
		}
		// Code 1004 ends with DKContainerActivity on top.
		view.onRequestFailed(0, 42, 1004, "");
		Start.settle();
		assertTrue(Start.top() instanceof DKContainerActivity);
	}

	@Test
	public void tokenGoesToTenpayWhoseAnswerIsNotified() throws Exception {
		List<String> answers = new ArrayList<String>();
		// Collects every platform callback answer in order.
		DkPlatform.callBack = answers::add;
		view.startPay();
		Start.settle();
		// startPay records pay_state 1 in dk_pref_, shows 未支付 and finishes the pay center.
		assertEquals("1", view.getContext().getSharedPreferences("dk_pref_", Context.MODE_PRIVATE).getString("pay_state", null));
		assertEquals("未支付", ShadowToast.getTextOfLatestToast());
		assertTrue(((DKPaycenterActivity) view.context).isFinishing());

		view.onResponse(42, new GetTokenIdResponse("t", "b"), 0);
		// statusCode 0 from Tenpay counts as success: it shows 支付成功 and adds paid true after the
		// earlier paid false.
		view.onTenpayResult(Message.obtain(null, 0, "{\"statusCode\":0,\"info\":\"success\",\"result\":\"\"}"));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("{\"paid\":false}", "{\"paid\":true}"), answers);
	}
}
