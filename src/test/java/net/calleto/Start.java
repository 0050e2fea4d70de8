/*
 * Runs the whole app under Robolectric so a script can play the engine's Lua side and the outside
 * world. boot prepares the device and launches mainActivity. play reads one command per line from
 * standard input, echoes it, carries it out and settles. settle runs the main looper and prints
 * each new activity, dialog, toast and notification once. stack holds the hosted activities in
 * launch order, and host decides whether a started intent runs here or is only printed. Tests
 * reuse boot, play, settle, top and lastExternal.
 */
package net.calleto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridetra.platform.DkPlatform;
import com.tenpay.android.service.TenpayServiceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.calleto.common.GameHelper;
import net.calleto.ttzsj.baiduDK.mainActivity;
import net.calleto.ttzsj.baiduDK.pinball;

import org.cocos2dx.lib.ShadowGameHelper;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 启动程序：在 Robolectric 里像 Android 一样启动 mainActivity，再从标准输入逐行扮演引擎的 Lua 一侧
 * 和设备、服务的输入，打印用户看到的新东西。它不含应用的逻辑；测试也用它来启动应用。
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/**
	 * Hosted activities with the newest on top; step removes finished ones and brings back the one
	 * below.
	 */
	public static final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Keyed by identity, so equal but distinct dialogs or notifications are each printed. Entries
	 * are never removed, so each object is reported once for the whole run.
	 */
	static final Map<Object, Boolean> seen = new IdentityHashMap<Object, Boolean>();
	/**
	 * Controllers paused and stopped because another activity started over them; step restarts
	 * only these when they return to the top.
	 */
	static final List<Object> stopped = new ArrayList<Object>();
	/**
	 * Latest intent without a component. pick answers it, and tests read it to see what was opened
	 * outside the app.
	 */
	public static Intent lastExternal;
	/**
	 * Number of toasts already printed, so step prints only the newest one.
	 */
	static int toasts;

	public static void main(String[] args) {
		// Autoflushed UTF-8 output, so Chinese text is readable and each line appears as soon as
		// it is printed.
		System.setOut(new PrintStream(System.out, true, StandardCharsets.UTF_8));
		// Runs play as a JUnit test so the Robolectric runner sets up Android first; the exit code
		// is 0 only if it passes.
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void play() throws Exception {
		boot();
		System.out.println("ready");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null; ) {
			// Blank lines are skipped without being echoed.
			if (line.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + line.trim());
			try {
				play(line.trim());
			} catch (Throwable e) {
				// Reflection wraps method errors, so the cause is printed when there is one. The
				// loop goes on, and settle runs even after an error.
				System.out.println("error: " + (e.getCause() != null ? e.getCause() : e));
			}
			settle();
		}
	}

	/** 装上财付通和加速度传感器，启动 mainActivity，走过启动画面和更新检查。 */
	public static Activity boot() throws Exception {
		stack.clear();
		stopped.clear();
		// Counts only toasts shown after this boot.
		toasts = ShadowToast.shownToastCount();
		ShadowGameHelper.calls.clear();
		Context app = RuntimeEnvironment.getApplication();
		PackageInfo tenpay = new PackageInfo();
		tenpay.packageName = TenpayServiceHelper.PACKAGE_NAME;
		shadowOf(app.getPackageManager()).installPackage(tenpay);
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		// 网络类型名和真机一样
		for (NetworkInfo info : ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo()) {
			// Every type other than Wi-Fi gets the name MOBILE.
			ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		}
		host(new Intent(Intent.ACTION_MAIN).setClass(app, mainActivity.class));
		// Moves the clock forward a second so delayed work queued by the first screen runs before
		// settling.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		return top();
	}

	public static Activity top() {
		// Null when nothing is hosted.
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	public static void play(String line) throws Exception {
		// The first word picks the command; the rest keeps its inner spaces.
		String[] words = line.split(" ", 2);
		String rest = words.length > 1 ? words[1] : "";
		Context app = RuntimeEnvironment.getApplication();
		if (words[0].equals("sdk")) {
			// Answers the platform's pending callback. If DKContainerActivity is on top, it is
			// finished so control goes back to the caller.
			DkPlatform.callBack.onResponse(rest);
			if (top().getClass().getSimpleName().equals("DKContainerActivity")) {
				top().finish();
			}
		} else if (words[0].equals("suspend")) {
			DkPlatform.suspendWindowCallBack.onResponse(rest);
		} else if (words[0].equals("push")) {
			// "push Hi there you" gives the title Hi and the message "there you"; a single word
			// gives an empty message.
			String[] tm = rest.split(" ", 2);
			app.sendBroadcast(new Intent(pinball.MESSAGE_RECEIVED_ACTION).putExtra(pinball.KEY_TITLE, tm[0])
					.putExtra(pinball.KEY_MESSAGE, tm.length > 1 ? tm[1] : ""));
		} else if (words[0].equals("gps")) {
			String[] ll = rest.split(" ");
			Location location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(Double.parseDouble(ll[0]));
			location.setLongitude(Double.parseDouble(ll[1]));
			location.setTime(System.currentTimeMillis());
			LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			// Enabling GPS also makes the next GPSTracker choose it.
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			shadowOf(lm).simulateLocation(location);
		} else if (words[0].equals("shake")) {
			String[] xyz = rest.split(" ");
			SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
			// x, y and z are raw accelerometer values, so "shake 0 0 30" gives a vector length of
			// 30.
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setTimestamp(System.nanoTime())
					.setValues(new float[] { Float.parseFloat(xyz[0]), Float.parseFloat(xyz[1]), Float.parseFloat(xyz[2]) }).build());
		} else if (words[0].equals("pick")) {
			// pick with a path answers the last external request with OK and that file's URI; a
			// bare pick answers with cancelled and no data.
			Intent picked = rest.isEmpty() ? null : new Intent().setData(Uri.fromFile(new File(rest).getAbsoluteFile()));
			shadowOf(top()).receiveResult(lastExternal, rest.isEmpty() ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
		} else if (words[0].equals("tap")) {
			tap(rest);
		} else if (words[0].equals("back")) {
			top().onBackPressed();
		} else {
			// Any other first word is taken as a method name.
			call(words[0], rest);
		}
	}

	// 像引擎的 Java 桥一样按名字调用 GameHelper（没有时调用 pinball）的方法
	static void call(String name, String rest) throws Exception {
		// GameHelper is searched first, on a fresh instance. If the name is not there, pinball's
		// public methods are called on the game activity.
		Class<?> owner = GameHelper.class;
		Object target = new GameHelper();
		Method method = find(owner, name);
		if (method == null) {
			owner = pinball.class;
			target = GameHelper.getGameActivity();
			method = find(owner, name);
		}
		Class<?>[] types = method.getParameterTypes();
		int strings = 0;
		for (Class<?> type : types) {
			// Object parameters get the game activity rather than text, so only the other
			// parameters use up words.
			strings += type == Object.class ? 0 : 1;
		}
		// The last text parameter takes the rest of the line: for two String parameters, "hello
		// big world" gives "hello" and "big world".
		String[] parts = strings == 0 ? new String[0] : rest.split(" ", strings);
		Object[] values = new Object[types.length];
		for (int i = 0, j = 0; i < types.length; i++) {
			if (types[i] == Object.class) {
				values[i] = GameHelper.getGameActivity();
			} else if (types[i] == int.class) {
				// int parameters are parsed; every other type gets the word as a String.
				values[i] = Integer.parseInt(parts[j++]);
			} else {
				values[i] = parts[j++];
			}
		}
		// Static methods are called with a null target.
		Object result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target, values);
		if (method.getReturnType() != void.class) {
			System.out.println("-> " + result);
		}
	}

	static Method find(Class<?> owner, String name) {
		// Searches only methods declared on the class itself. The first public one with the name
		// wins, in whatever order reflection lists them.
		for (Method method : owner.getDeclaredMethods()) {
			if (method.getName().equals(name) && Modifier.isPublic(method.getModifiers())) {
				return method;
			}
		}
		return null;
	}

	// 点击显示这段文字的对话框按钮、界面上的视图或通知
	static void tap(String text) throws Exception {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		// Newest dialogs first, so the topmost matching button is clicked.
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i) instanceof AlertDialog) {
				// -3 to -1 are AlertDialog's neutral, negative and positive buttons; the button
				// text must match exactly.
				for (int which = -3; which <= -1; which++) {
					View button = ((AlertDialog) dialogs.get(i)).getButton(which);
					if (button != null && button.getVisibility() == View.VISIBLE && text.equals(((TextView) button).getText().toString())) {
						button.performClick();
						return;
					}
				}
			}
		}
		// Views match when their text contains the words, unlike buttons, which need an exact
		// match.
		View view = find(top().getWindow().getDecorView(), text);
		if (view != null) {
			view.performClick();
			return;
		}
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			// A notification matches on its exact title. Sending its content intent does what
			// tapping it would do.
			if (text.equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				notification.contentIntent.send();
				return;
			}
		}
		// A miss is printed, not thrown, so the script goes on.
		System.out.println("nothing shows " + text);
	}

	static View find(View view, String text) {
		// Depth-first, so the first match in child order wins.
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	// 开始一个界面：本应用的界面在这里运行，其他的只打印
	static void host(Intent intent) {
		String extras = intent.getExtras() == null ? "" : " " + intent.getExtras();
		if (intent.getComponent() == null) {
			// An intent without a component is meant for another app: it is only printed and kept
			// in lastExternal so pick can answer it.
			lastExternal = intent;
			System.out.println("started " + intent.getAction() + " " + (intent.getData() != null ? intent.getData() : intent.getType()) + extras);
			return;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			// The current top is paused, stopped and recorded in stopped, unless it is already
			// finishing, in which case step tears it down.
			if (top() != null && !top().isFinishing()) {
				stopped.add(stack.get(stack.size() - 1).pause().stop());
			}
			System.out.println("activity " + cls.getSimpleName() + extras);
			// setup runs create, start and resume on the new activity.
			stack.add(Robolectric.buildActivity(cls, intent).setup());
		} catch (ClassNotFoundException e) {
			// A component whose class cannot be loaded here is only printed as started.
			System.out.println("started " + intent.getComponent() + extras);
		}
	}

	// 运行主线程直到一段时间没有新东西，打印新出现的界面、提示、对话框和通知
	public static void settle() throws Exception {
		long start = System.currentTimeMillis(), quiet = start;
		// Ends after 200 ms with no change, or after 10 s in all even if changes continue. The
		// real sleep gives background threads time to post their results.
		while (System.currentTimeMillis() - quiet < 200 && System.currentTimeMillis() - start < 10000) {
			if (step()) {
				quiet = System.currentTimeMillis();
			}
			Thread.sleep(10);
		}
	}

	static boolean step() {
		Context app = RuntimeEnvironment.getApplication();
		boolean changed = false;
		// Each step moves the main looper clock forward 100 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			host(next);
			changed = true;
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// put returns null only the first time an object is seen.
			if (seen.put(dialog, true) == null) {
				System.out.println("dialog: " + describe(dialog));
				changed = true;
			}
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification notification : shadowOf(nm).getAllNotifications()) {
			if (seen.put(notification, true) == null) {
				System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
				changed = true;
			}
		}
		// Removes every finishing activity from the top. One that was never stopped is paused and
		// stopped first, so the lifecycle order holds before destroy.
		while (top() != null && top().isFinishing()) {
			ActivityController<? extends Activity> closed = stack.remove(stack.size() - 1);
			System.out.println("closed " + closed.get().getClass().getSimpleName());
			if (!stopped.remove(closed)) {
				closed.pause().stop();
			}
			closed.destroy();
			// The activity now on top is restarted and resumed only if it was stopped when it was
			// covered.
			if (top() != null && stopped.remove(stack.get(stack.size() - 1))) {
				stack.get(stack.size() - 1).restart().resume();
			}
			changed = true;
		}
		return changed;
	}

	static String describe(Dialog dialog) {
		StringBuilder text = new StringBuilder();
		if (dialog instanceof AlertDialog) {
			text.append(shadowOf((AlertDialog) dialog).getTitle()).append(" / ").append(shadowOf((AlertDialog) dialog).getMessage());
			// Buttons are listed positive, negative, then neutral.
			for (int which = -1; which >= -3; which--) {
				View button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getVisibility() == View.VISIBLE) {
					text.append(" [").append(((TextView) button).getText()).append("]");
				}
			}
		}
		return text.toString();
	}
}
