/*
 * Shows a splash screen, and one second later builds an UpdateManager to check for an update;
 * initSDK then starts the pinball game activity and closes this one. The static ctx points at the
 * most recently created instance, and initSDK starts and finishes through it.
 */
package net.calleto.ttzsj.baiduDK;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;

import net.calleto.common.GameHelper;
import net.calleto.common.UpdateManager;

public class mainActivity extends Activity  {

	public static mainActivity ctx;
	private static String m_strJPushRegisterationID = "";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ctx = this;

		GameHelper.setMainActivity(ctx);
		
		setContentView(R.layout.splashscreen);
		
		Runnable run = new Runnable() {
			@Override
			public void run() {
				// The Handler was created on the UI thread in onCreate, so this runnable also runs
				// on the UI thread once the 1000 ms delay has passed.
				UpdateManager manager = new UpdateManager(mainActivity.this);
				// 检查软件更新
				manager.checkUpdate();
							
			}
		};
		new Handler().postDelayed(run, 1000);
		 
		
		
	}
	
	
	public static final String getJPushRegisterationID() {
		// The ID is fetched from the running pinball activity only while the cache is empty, so
		// pinball's onCreate must already have run. An empty registration ID is fetched again on
		// every call.
		if (m_strJPushRegisterationID.equals("")) {
			m_strJPushRegisterationID = ((pinball)pinball.getJavaActivity()).getJPushRegId();
		}
		
		return m_strJPushRegisterationID;
	}
	
	// 启动游戏主界面并关闭当前界面
	public void initSDK() {
		Intent intent = new Intent(ctx, pinball.class);

		ctx.startActivity(intent);
		ctx.finish();
	}
	
	@Override
	protected void onResume() {

		super.onResume();
		JPushInterface.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

}
