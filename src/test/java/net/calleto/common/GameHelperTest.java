package net.calleto.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Vibrator;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import net.calleto.Start;
import net.calleto.ttzsj.baiduDK.StartTest;
import net.calleto.ttzsj.baiduDK.pinball;

import org.cocos2dx.lib.ShadowGameHelper;
import org.cocos2dx.lib.VideoActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class GameHelperTest {
	private pinball game;
	private final List<String> lua = ShadowGameHelper.calls;

	@Before
	public void launch() throws Exception {
		game = (pinball) Start.boot();
	}

	private void call(String func, String args) throws Exception {
		GameHelper.onLuaCallFunc(game, func, args);
		Start.settle();
	}

	private void expect(String... calls) {
		assertEquals(Arrays.asList(calls), lua);
		lua.clear();
	}

	@Test
	public void luaCallsAnswerDeviceAndAppFacts() throws Exception {
		call("getPhoneModel", "[]");
		expect("sendPhoneModel [\"" + Build.MODEL + "\"]");
		call("getPackageVersion", "[]");
		expect("sendPackageVersion [\"1.0\"]");
		call("getPushRegisterationID", "[]");
		expect("sendPushRegisterationID [\"" + JPushInterface.getRegistrationID(game) + "\"]");
		assertNotEquals("", JPushInterface.getRegistrationID(game));
	}

	@Test
	public void deviceIdIsMadeOnceAndThenReadFromStore() throws Exception {
		call("getDeviceString", "[]");
		String id = GameHelper.getUDID();
		expect("sendDeviceString [\"" + id + "\"]");
		assertEquals(id, game.getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE).getString("gank_device_id", null));
		game.getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE).edit().putString("gank_device_id", "stored").commit();
		call("getDeviceString", "[]");
		expect("sendDeviceString [\"stored\"]");
	}

	@Test
	public void gpsPositionComesFromFixOrIsZeroWithoutProvider() throws Exception {
		call("getGpsPosition", "[]");
		Start.play("gps 31.2 121.5");
		Start.settle();
		expect("sendGpsPosition [\"31.2,121.5\"]");
		LocationManager lm = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		call("getGpsPosition", "[]");
		expect("sendGpsPosition [\"0.0,0.0\"]");
	}

	@Test
	public void shakeAboveThresholdReachesLuaUntilEndSensor() throws Exception {
		call("startSensor", "[5]");
		Start.play("shake 0 0 9.8");
		Start.play("shake 0 0 30");
		Start.play("shake 0 0 32");
		Start.settle();
		assertEquals(1, lua.size());
		assertTrue(lua.get(0).startsWith("sendShake [20."));
		lua.clear();
		call("endSensor", "[]");
		Start.play("shake 0 0 90");
		Start.settle();
		expect();
	}

	@Test
	public void activitiesOpenForUrlAndVideo() throws Exception {
		call("callJavaOpenURL", "[\"http://example.com/a\"]");
		assertEquals("http://example.com/a", Start.lastExternal.getDataString());
		call("playVideo", "[\"intro.mp4\",\"portrait\"]");
		assertTrue(Start.top() instanceof VideoActivity);
		assertEquals("intro.mp4 portrait", VideoActivity.ms_strVideoFile + " " + VideoActivity.ms_strOrientation);
	}

	@Test
	public void mistakesDoNothing() throws Exception {
		call("getPhoneModel", "[");
		call("playVideo", "[\"intro.mp4\"]");
		call("noSuchFunc", "[]");
		expect();
		assertTrue(Start.top() == game);
	}

	@Test
	public void directCallsAnswerAsLuaCalls() throws Exception {
		assertEquals(Build.MODEL, GameHelper.getPhoneModel());
		assertEquals("1.0", GameHelper.getPackageVersion());
		assertEquals(GameHelper.getUDID(), GameHelper.getUDID());
		GameHelper.PlayVideo("a.mp4", "landscape");
		GameHelper.openUrl(game, "http://example.org");
		Start.settle();
		assertEquals("http://example.org", Start.lastExternal.getDataString());
		assertEquals("a.mp4", VideoActivity.ms_strVideoFile);
	}

	@Test
	public void brightnessWindowAndSystemValues() throws Exception {
		GameHelper.setBrightness(255);
		GameHelper.saveBrightness(100);
		GameHelper.stopAutoBrightness();
		Start.settle();
		assertEquals(1f, game.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals(100f, GameHelper.getScreenBrightness(), 0f);
		assertTrue(!GameHelper.isAutoBrightness());
		GameHelper.startAutoBrightness();
		Start.settle();
		assertTrue(GameHelper.isAutoBrightness());
	}

	@Test
	public void wifiStateAndScanList() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		assertTrue(!GameHelper.isWiFiActive());
		shadowOf(cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)).setConnectionStatus(true);
		assertTrue(GameHelper.isWiFiActive());

		WifiManager wifi = (WifiManager) game.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(false);
		assertEquals("wifi disabled", GameHelper.getWiFiScanList());
		wifi.setWifiEnabled(true);
		assertEquals("", GameHelper.getWiFiScanList());
		ScanResult home = ShadowScanResult.newInstance("home", "aa:bb", "", -50, 2412);
		shadowOf(wifi).setScanResults(Arrays.asList(home, home));
		assertEquals(home + "\n" + home + "\n", GameHelper.getWiFiScanList());
	}

	@Test
	public void vibrateWebOverlayAndToasts() throws Exception {
		GameHelper.vibrate(200);
		Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(200, shadowOf(vibrator).getMilliseconds());

		GameHelper helper = new GameHelper();
		helper.displayWebView(10, 20, 300, 400);
		Start.settle();
		WebView web = game.getWebView();
		assertTrue(web.getParent() == game.getLinearLayout());
		assertEquals(300, web.getLayoutParams().width);
		helper.updateURL("http://example.com/news");
		Start.settle();
		assertEquals("http://example.com/news", shadowOf(web).getLastLoadedUrl());
		helper.removeWebView();
		Start.settle();
		assertEquals(0, game.getLinearLayout().getChildCount());

		helper.showSysMsgBox("hello");
		Start.settle();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		game.ToastMsg("hi");
		Start.settle();
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void faceDialogUploadsPickedPictureOrReportsCancel() throws Exception {
		StringBuilder received = new StringBuilder();
		HttpServer server = StartTest.server(0, "ok", received);
		String url = "http://localhost:" + server.getAddress().getPort() + "/upload";
		File picture = File.createTempFile("face", ".png");
		Files.write(picture.toPath(), new byte[] { 'P', 'N', 'G', 7 });
		try {
			GameHelper.showFaceDialog(url, "tom");
			Start.settle();
			assertTrue(Start.top() instanceof FaceUtil);
			Start.play("pick " + picture);
			Start.settle();
			expect("faceDialogResult [0, tom.jpg, " + url + "]");
			assertTrue(received.toString().contains("tom") && received.toString().contains("PNG\u0007"));

			GameHelper.showFaceDialog(url, "tom");
			Start.settle();
			Start.play("pick");
			Start.settle();
			expect("faceDialogResult [1, , " + url + "]");
		} finally {
			server.stop(0);
		}
	}
}
