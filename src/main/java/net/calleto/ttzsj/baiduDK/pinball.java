/*
 * Hosts the Cocos2d-x game and links Lua script calls to Java. GameHelper is given this activity,
 * and SDK results go back to Lua by naming Lua functions through GameHelper.callLuaFunc. onCreate
 * must run first: it sets the static actInstance and mContext that the other methods and
 * getJavaActivity read, initialises DkPlatform, registers the push receiver and creates the shake
 * detector. Login and payment build Intents whose extras carry a function code, and hand them to
 * DkPlatform.invokeActivity on the UI thread. onDestroy undoes the receiver registration and the
 * SDK setup.
 */
package net.calleto.ttzsj.baiduDK;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.bridetra.platform.DkPlatform;
import com.bridetra.platform.DkPlatformSettings;
import com.bridetra.platform.IDKSDKCallBack;
import com.bridetra.platform.ui.DKContainerActivity;
import com.bridetra.platform.ui.DKPaycenterActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.calleto.common.GPSTracker;
import net.calleto.common.GameHelper;
import net.calleto.common.MyReceiver;
import net.calleto.common.ShakeDetector;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pinball extends Cocos2dxActivity  {
	/**
	 * Only broadcasts with exactly this action string pass the filter built in
	 * registerMessageReceiver.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	
	/**
	 * Static so other classes can reach the activity through getJavaActivity; each onCreate
	 * overwrites it.
	 */
	public static  Cocos2dxActivity actInstance;
	private WebView m_webView;
	private LinearLayout m_webLayout;
	private static Context mContext;
	
	public static ShakeDetector m_shakeDetector;
	
	static {
        // The static initializer runs when the class is first loaded, so the native game library
        // is loaded before any instance can call into it.
        System.loadLibrary("game");
    }
	private MyReceiver m_myReceiver;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actInstance = this;
		mContext = this.getContext();
		
		m_webLayout = new LinearLayout(this);     
        // An empty, full-size LinearLayout is laid over the game view, and getLinearLayout exposes
        // it so a WebView can be attached later.
        actInstance.addContentView(m_webLayout,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		
		// 将自身的java接口传到lua中
		GameHelper.setGameActivity(actInstance);

		// 多酷sdk初始化        
		initSdk();
		
		setDkSuspendWindowCallBack();
		
		// 初始化友盟
        MobclickAgent.updateOnlineConfig(mContext);
        // 初始化极光
        JPushInterface.setDebugMode(false);
        
        // The registration made here is undone in onDestroy. The two calls must stay paired,
        // because unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        registerMessageReceiver();
        JPushInterface.init(getApplicationContext());
        
        // Until this line runs the field is null, so startSensor and endSensor must not be called
        // before onCreate.
        m_shakeDetector = new ShakeDetector(mContext);
	}
	

	
	public void startSensor(int deltaThreshold) {
		m_shakeDetector.start(deltaThreshold);
	}
	
	public void endSensor() {
		m_shakeDetector.stop();
	}
	
	// 获取极光推送的注册ID
	public String getJPushRegId() {
		return JPushInterface.getRegistrationID(getApplicationContext());
	}
	
	// 注册极光推送事件的监听
	public void registerMessageReceiver() {
        m_myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(MESSAGE_RECEIVED_ACTION);
        // A high priority means this receiver gets ordered broadcasts before receivers with lower
        // priority.
        filter.setPriority(1000);
        registerReceiver(m_myReceiver, filter);
	}
	
	// 接收到通知之后发送给系统，确保可以显示在通知栏
	public static void AddNotification(Context context, String strTitle, String strMsg, boolean bOpenNewAppWhenClicked) {
		// 创建一个NotificationManager的引用
		NotificationManager notificationManager = (NotificationManager)
			    context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// 定义Notification的各种属性
		Notification notification =new Notification();
		// 设置开启震动
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		// 设置声音
		notification.defaults |= Notification.DEFAULT_SOUND;

		
		int icon = R.drawable.icon;		//通知图标
		CharSequence tickerText = strMsg;	//状态栏显示的通知文本提示
		long when = System.currentTimeMillis();	//通知产生的时间，会在通知信息里显示
		notification.icon = icon;
		notification.tickerText = tickerText;
		notification.when = when;
		//点击后自动取消通知
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		  //创建一个启动其他Activity的Intent
		Intent notificationIntent;
		if (bOpenNewAppWhenClicked) {
			notificationIntent = new Intent(context, main2Activity.class);
			// FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a context that
			// is not an Activity, and the context passed in may be one.
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
		}
		else {
			notificationIntent = new Intent(context, main2Activity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Because the request code is 0 and FLAG_UPDATE_CURRENT is set, each call reuses the same
		// PendingIntent and updates it instead of creating a new one.
		PendingIntent intent = PendingIntent.getActivity(context, 0,
			notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		//设置该通知的具体信息
		notification.setLatestEventInfo(context, strTitle, strMsg, intent);
		//最后一个步骤是发出这个通知
		int ID = 1234;
		// The ID is fixed, so each notification replaces the previous one in the status bar rather
		// than adding another.
		notificationManager.notify(ID, notification);
	}
	

	
	public void initSdk() {		
		DkPlatformSettings appInfo = new DkPlatformSettings();
		
		//设置开发者所属类别
		appInfo.setGameCategory(
				DkPlatformSettings.GameCategory.ONLINE_Game
		);
		
		appInfo.setAppid("YOUR_DK_APPID");
		appInfo.setAppkey("YOUR_DK_APPKEY");
		appInfo.setOrient(DkPlatformSettings.SCREEN_ORIENTATION_PORTRAIT);
		 
		// Initialisation uses actInstance, so this must run after onCreate has assigned it.
		DkPlatform.init(actInstance, appInfo);
	}
	
	
	
	
	/**
	 * @brief 设置悬浮窗回调
	 * */
	private void setDkSuspendWindowCallBack() {
		DkPlatform.setDKSuspendWindowCallBack(new IDKSDKCallBack() {
			@Override
			public void onResponse(String paramString) {					
				// If parsing fails or state_code is absent, _stateCode stays 0 and the switch does
				// nothing. Only 2005 is handled: it calls the Lua function plat_login_off with an
				// empty argument list.
				int _stateCode = 0 ;
				try {
					JSONObject _jo = new JSONObject(paramString);
					_stateCode = _jo.getInt("state_code") ;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// 处理相应的业务逻辑
				switch(_stateCode){
				// 退出账号
				case 2005:
					// 刷新游戏中的 登录状态
					// 调用游戏逻辑
					ArrayList args1 = new ArrayList();
					GameHelper.callLuaFunc("plat_login_off", args1);
					break ;
				}
		}});
	}
	
	/**
	 * @brief 初始化登陆数据包
	 * */
	public Intent getLoginIntent() {
		Bundle bundle = new Bundle() ;
		// 登陆业务ID
		bundle.putInt("function_code" , 1001);
		
		Intent intent = new Intent(this, DKContainerActivity.class);
		intent.putExtras(bundle);

		return intent;
	}
	
	
	/**
	 * @brief 调起多酷登陆界面，并把登陆结果回调给 lua
	 * */
	public void sdkLogin() {
		// Posting to the UI thread lets callers on any thread start the login activity.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 直接调起登陆界面
				DkPlatform.invokeActivity(mContext, getLoginIntent(),new IDKSDKCallBack() {					
					@Override
					public void onResponse(String paramString) {		
						JSONObject jo = null;
						ArrayList args = new ArrayList();
						// Trace: state 1021 sends user_id and then the session id to
						// plat_login_result. State 1106, or any JSONException, calls
						// plat_login_fail with an empty list. State 1004 calls plat_login_off, and
						// any other code calls nothing. If user_id or user_sessionid is missing,
						// JSONException is thrown, which also ends in plat_login_fail.
						int _loginState = -1 ;
						String _userId = "" ;
						
						try {
							jo = new JSONObject(paramString);
							_loginState = jo.getInt("state_code");
							
							
							if (1021 == _loginState){
								_userId = jo.getString("user_id");
								String userSessionId = jo.getString("user_sessionid");
								args.add(0, _userId);
								args.add(1, userSessionId);
								GameHelper.callLuaFunc("plat_login_result", args);
							}
							else if(1106 == _loginState)
							{
								GameHelper.callLuaFunc("plat_login_fail", args);
							}
							else if(1004 == _loginState)
				            {
								GameHelper.callLuaFunc("plat_login_off", args);
				            }
						} catch (JSONException e) {
							e.printStackTrace();
							GameHelper.callLuaFunc("plat_login_fail", args);
						}
					}
				});
			}
		});
	}
	
	
	/**
	 * @brief 初始化支付中心数据包
	 * */	
	private Intent getRechargeIntent(int nAmount, int nExchange, String strGameName,
			String strOrderId, String strPayDesc) {

		Bundle bundle = new Bundle() ;
		
		bundle.putInt("function_code", 2001);
		// The numbers are stored as strings, so nAmount 10 is put as "10".
		bundle.putString("cp_amount", nAmount + "");
		bundle.putString("cp_exchange_ratio", nExchange + "");
		bundle.putString("cp_order_id", strOrderId);
		bundle.putString("cp_pay_desc", strPayDesc);
		bundle.putString("cp_gamebi_name", strGameName);

		Intent intent = new Intent(this, DKPaycenterActivity.class);
		intent.putExtras(bundle);
		
		return intent;
	}
	
	/**
	 * @brief 调起多酷支付中心
	 * */
	public void sdkPay(JSONArray json) {

		actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// 四个参数分别为：金额、比例、游戏币名称、订单号
					int nAmount = json.getInt(0);
					int nExchange = json.getInt(1);
					String strGameName = json.getString(2);
					String strOrderId = json.getString(3);						

					// The response callback is empty, so this method reports no payment result
					// back to Lua.
					DkPlatform.invokeActivity(mContext, getRechargeIntent(nAmount, nExchange, strGameName, strOrderId, strOrderId), new IDKSDKCallBack() {				
						@Override
						public void onResponse(String paramString) {		
						}
					});
					
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
		});
		
	}
	
	
	/**
	 * Returns null before any onCreate has run. Callers cast the result, as mainActivity does.
	 */
	public static Object getJavaActivity() {
		return actInstance;
	}
	
	public WebView getWebView() {
		return m_webView;
	}
	
	public void setWebView(WebView webView) {
		m_webView = webView;
	}
	
	public LinearLayout getLinearLayout() {
		return m_webLayout;
	}
	
	public void setLinearLayout(LinearLayout linearlayout) {
		m_webLayout = linearlayout;
	}
	
	// 第三方回调返回值
	public void cb_getGpsPosition(double latitude, double longitude) {
		ArrayList list = new ArrayList();
        // For example, latitude 31.2 and longitude 121.5 become the single Lua argument
        // "31.2,121.5".
        String gpsPos = latitude + "," + longitude;
        list.add(0, gpsPos);
        GameHelper.callLuaFunc("sendGpsPosition", list);
	}
	
	public void getGpsPosition() {

		actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GPSTracker mGPS = new GPSTracker(mContext);
				// Only the case where no location is available calls back, with 0.0, 0.0. When a
				// location is available, this method reports nothing itself.
				if (!mGPS.canGetLocation) {
					// 返回0值，表示，系统没有开启位置，或则根本没有GPS模块
					cb_getGpsPosition(0.0, 0.0);
				}
			}
		});
	}
	
	public void ToastMsg(String msg) 
	{  
	    //获取Toast对象   
		actInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The runnable captures msg, so the toast shows the text as passed, for the long
				// duration.
				Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
			    //显示Toast消息框   
			    toast.show();  
			}
		});
	} 
	
	// 友盟开始统计
	@Override
	protected void onResume() {

		super.onResume();
		// Every resume and pause is passed to both the push library and the analytics library, so
		// their sessions start and stop with this activity.
		JPushInterface.onResume(actInstance);
		MobclickAgent.onResume(actInstance);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(actInstance);
		MobclickAgent.onPause(actInstance);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy, and removes the receiver registered in onCreate before the
		// SDK is destroyed.
		unregisterReceiver(m_myReceiver);
				
		// 销毁多酷
		DkPlatform.destroy(actInstance);
	}

}
