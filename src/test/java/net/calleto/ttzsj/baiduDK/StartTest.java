/*
 * Launches the app through Start under Robolectric and checks each start-up path: the update check
 * against a local HTTP server, the game activity's links to the engine helper, SDK and push
 * service, and the notification a push broadcast raises. updateServer listens on the port named in
 * R.string.update_url, so the app's own request reaches this JVM. It is stopped in finally so the
 * port is free again for the next test.
 */
package net.calleto.ttzsj.baiduDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bridetra.platform.DkPlatform;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import net.calleto.Start;
import net.calleto.common.GameHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/** 在本机端口上应答 body，把收到的请求体记到 received。 */
	public static HttpServer server(int port, String body, StringBuilder received) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			received.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1));
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not body.length(): 更新 is 2 chars but 6 bytes.
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return server;
	}

	static HttpServer updateServer(int versionCode) throws IOException {
		int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.update_url)).getPort();
		return server(port, "{\"versionCode\":" + versionCode + ",\"url\":\"http://localhost/new.apk\"}", new StringBuilder());
	}

	@Test
	public void splashOpensGameWhenNoNewerVersionOrCheckFails() throws Exception {
		HttpServer server = updateServer(1);
		try {
			assertTrue(Start.boot() instanceof pinball);
		} finally {
			// Once the server is stopped, the next boot's check finds nothing on the port and must
			// still open the game.
			server.stop(0);
		}
		// 没有更新服务器
		assertTrue(Start.boot() instanceof pinball);
		assertTrue(mainActivity.ctx.isFinishing());
	}

	@Test
	public void newerVersionOffersUpdateOrLater() throws Exception {
		HttpServer server = updateServer(2);
		try {
			assertTrue(Start.boot() instanceof mainActivity);
			Start.play("tap 以后再说");
			Start.settle();
			assertTrue(Start.top() instanceof pinball);

			Start.boot();
			Start.play("tap 更新");
			Start.settle();
			// Choosing 更新 must hand the server's url to an outside app and leave no activity of
			// ours on top.
			assertEquals("http://localhost/new.apk", String.valueOf(Start.lastExternal.getData()));
			assertTrue(Start.top() == null);
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void gameStartJoinsEngineSdkAndPush() throws Exception {
		pinball game = (pinball) Start.boot();
		assertSame(game, GameHelper.getGameActivity());
		assertTrue(game.getLinearLayout().getParent() != null);
		// The stub keeps the settings given to init, so this reads back the app id the game set.
		assertEquals("YOUR_DK_APPID", DkPlatform.settings.getAppid());
		assertTrue(DkPlatform.suspendWindowCallBack != null);
		// The JPush stub hands out a non-empty ID only after init, so this shows init ran.
		assertNotEquals("", JPushInterface.getRegistrationID(game));
		assertTrue(pinball.m_shakeDetector != null);
	}

	@Test
	public void pushMessageNotifiesAndItsTapOpensGame() throws Exception {
		pinball game = (pinball) Start.boot();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(pinball.MESSAGE_RECEIVED_ACTION)
				.putExtra(pinball.KEY_TITLE, "标题").putExtra(pinball.KEY_MESSAGE, "一条消息"));
		Start.settle();
		NotificationManager nm = (NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric gives null for an id that was never posted, so a different id makes the next
		// line fail.
		Notification notification = shadowOf(nm).getNotification(1234);
		assertEquals("一条消息", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Start.play("tap 标题");
		Start.settle();
		assertTrue(mainActivity.ctx instanceof main2Activity);
		// The tap must go through main2Activity and open a new pinball rather than return to the
		// first one.
		assertTrue(Start.top() instanceof pinball && Start.top() != game);
	}
}
