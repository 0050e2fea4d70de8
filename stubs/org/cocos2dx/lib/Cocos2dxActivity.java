package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * 替身：Cocos2d-x 引擎的 Activity。引擎视图只是一个空白布局；没有 GL 线程，
 * runOnGLThread 投递到主线程。
 */
public class Cocos2dxActivity extends Activity {
	private static Context sContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;
		setContentView(new FrameLayout(this));
	}

	public static Context getContext() {
		return sContext;
	}

	public void runOnGLThread(Runnable runnable) {
		// Real Cocos2d-x queues this on the GL thread; here it goes to the main looper.
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
