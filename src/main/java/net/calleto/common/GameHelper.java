/*
 * Static bridge between the Cocos2d-x game and Android. Lua calls arrive in onLuaCallFunc as a
 * function name plus a JSON array string, and are dispatched to device queries, the browser,
 * video, sensors or SDK login and pay. Answers go back through the native javaCallLuaFunc, either
 * on the calling thread or posted to the GL thread. Brightness, Wi-Fi and vibration calls are
 * forwarded to Hardware. Many methods use the static GAME_ACTIVITY without a null check, so
 * setGameActivity has to run first. The WebView methods are instance methods that keep their view
 * in that activity, so displayWebView has to run before updateURL or removeWebView.
 */
package net.calleto.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

import net.calleto.ttzsj.baiduDK.mainActivity;
import net.calleto.ttzsj.baiduDK.pinball;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.VideoActivity;
import org.json.JSONArray;
import org.json.JSONException;

public class GameHelper {
	/**
	 * Set through setGameActivity with a cast to pinball, so passing any other Cocos2dxActivity
	 * throws ClassCastException.
	 */
	private static pinball GAME_ACTIVITY;
	/**
	 * Set through setMainActivity with a cast to mainActivity; here only its getter reads it.
	 */
	private static mainActivity MAIN_ACTIVITY;
	
	public static void setGameActivity(Cocos2dxActivity activity) {
		GAME_ACTIVITY = (pinball) activity;
	}
	
	public static pinball getGameActivity() {
		return GAME_ACTIVITY;
	}
	
	public static void setMainActivity(Activity activity) {
		MAIN_ACTIVITY = (mainActivity) activity;
	}
	
	public static mainActivity getMainActivity() {
		return MAIN_ACTIVITY;
	}
	
	//判断是否开启了自动亮度调节 
	public static boolean isAutoBrightness() {
        return Hardware.isAutoBrightness();
	}

	//获取屏幕的亮度 
	public static float getScreenBrightness() {
		return Hardware.getScreenBrightness();
    }
	
	//设置亮度
	public static void setBrightness(int brightness)
	{
		Hardware.setBrightness(brightness);
	}
	
	//停止自动亮度调节
	public static void stopAutoBrightness() {
		Hardware.stopAutoBrightness();
	}

	//开启亮度自动调节
	public static void startAutoBrightness() {
		Hardware.startAutoBrightness();
	}

	//保存亮度设置状态 
	public static void saveBrightness(int brightness) {
		Hardware.saveBrightness(brightness);
	}

	public static boolean isWiFiActive()
	{
		return Hardware.isWiFiActive();
	}
	

	public static String getWiFiScanList()
	{
		return Hardware.getWiFiScanList();
	}
	
	public static void vibrate(int milliseconds) {
		Hardware.vibrate(milliseconds);
	}

	/**
	 * Returns the same object as getGameActivity, typed as Object.
	 */
	public static Object getJavaActivity() {
		return GAME_ACTIVITY;
	}
	
    // PlayVideo是播放视频
	public static void PlayVideo(String file, String orientation) 
    {
		// The file and orientation reach VideoActivity through its static fields rather than
		// intent extras, so they are set before the start; a later call overwrites them.
		VideoActivity.ms_strVideoFile = file;
        VideoActivity.ms_strOrientation = orientation;
       
        Intent intent = new Intent(pinball.getContext(), VideoActivity.class);
        GAME_ACTIVITY.startActivity(intent);
    }


    /**
     * 打开本机内置的浏览器
     * @param	activityObj		调用来源
     * @param	url				网址
     */
    public static void openUrl(Object activityObj, String url) {
        // activityObj is not used. ACTION_VIEW lets the system pick whichever app handles the URI.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        GAME_ACTIVITY.startActivity(intent);
    }
    
    public static void onFaceDialogResult(final int retCode, final String filename, final String url) {
    	// Posted to the GL thread, so the native faceDialogResult runs there and not on the
    	// caller's thread.
    	GAME_ACTIVITY.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				faceDialogResult(retCode, filename, url);
			}
    	});
    }

    public static native void faceDialogResult(int retCode, String filename, String t_url);

    /**
     * 获取机型
     */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getUDID()
	{
		// udid is a local that starts as null, so both null checks always pass and every call
		// takes the lock on pinball.class; the saved preference serves as the cache.
		String udid = null;

		if (udid == null)
		{
			synchronized (pinball.class)
			{
				if (udid == null)
				{
					String tmDevice, wifiMac = null;

					TelephonyManager tm = (TelephonyManager)pinball.getContext().
						getSystemService(Context.TELEPHONY_SERVICE); 
					SharedPreferences mPref = pinball.getContext().
						getSharedPreferences("gank_device_id.xml", Context.MODE_PRIVATE);
					udid = mPref.getString("gank_device_id", null);
					if (udid != null)
					{
						return udid;
					}
					// With nothing saved yet, the id joins the telephony device id and the Wi-Fi
					// MAC. Device id D and MAC M give "D-M", only M gives "-M", only D gives "D",
					// and if neither exists a random UUID is used.
					tmDevice = tm.getDeviceId();

					try
					{
						WifiManager wifi = (WifiManager)pinball.getContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = wifi.getConnectionInfo();
						wifiMac = info.getMacAddress();
					}
					catch (Exception ex)
					{
						// 取不到 MAC 地址时不拼接
					}

					udid = "";
					if (tmDevice != null)
						udid = udid + tmDevice;
					if (wifiMac != null)
						udid = udid + "-" + wifiMac;
					if (udid.equals(""))
						udid = UUID.randomUUID().toString();
					// commit writes synchronously, so the id is stored before this returns and
					// later calls read the same value back.
					mPref.edit().putString("gank_device_id", udid).commit();
				}
			}
		}

		return udid;
	}

	
	
	// Java 调用 Lua 函数
	public static native void javaCallLuaFunc(String func, String dataArgs);


	// 子函数名
	// func	funcArgs多个参数，以Json格式保存，每个参数之间用逗号分隔
 	public static void onLuaCallFunc(Object activityObj, String func, String funcArgs) {
		 try {
			 // funcArgs is parsed before the name is checked, so every command needs a valid JSON
			 // array string, even one that takes no arguments. A parse failure or a missing array
			 // element is caught below, and the call then stops. Unknown names are ignored.
			 JSONArray rootObj = new JSONArray(funcArgs);
			 if (func.equals("callJavaOpenURL")) {
				// 打开网页
				String url = rootObj.get(0).toString(); 
				GameHelper.openUrl(activityObj, url);
			 } else if (func.equals("getDeviceString")) {
				// 获取设备标识
				ArrayList<String> funcArgs2 = new ArrayList<String>();
				// Replies go back through callLuaFuncNow on the thread that made this call.
				String udid = GameHelper.getUDID();
				funcArgs2.add(0, udid);
				GameHelper.callLuaFuncNow("sendDeviceString", funcArgs2);
			} else if (func.equals("getPhoneModel")) {
				// 获取手机型号
				ArrayList<String> funcArgs2 = new ArrayList<String>();
				String model = GameHelper.getPhoneModel();
				funcArgs2.add(0, model);
				GameHelper.callLuaFuncNow("sendPhoneModel", funcArgs2);
			} else if (func.equals("getGpsPosition")) {
				// 获取gps位置
				GAME_ACTIVITY.getGpsPosition();
			} else if (func.equals("getPushRegisterationID")) {
				// 获取推送id
				ArrayList<String> funcArgs2 = new ArrayList<String>();
				String strResult = mainActivity.getJPushRegisterationID();
				funcArgs2.add(0, strResult);
				GameHelper.callLuaFuncNow("sendPushRegisterationID", funcArgs2);
			} else if ( func.equals("playVideo") ) {
				// 播放视频，参数为视频路径和屏幕方向
				String strFileName = rootObj.get(0).toString();
				// playVideo needs two elements: the file path first, then the orientation.
				String strOrientation = rootObj.get(1).toString();
				GameHelper.PlayVideo(strFileName, strOrientation);
			} else if ( func.equals("startSensor") ) {
				// 开启摇动传感器
				int deltaThreshold = Integer.parseInt(rootObj.get(0).toString());
			    ((pinball)pinball.getJavaActivity()).startSensor(deltaThreshold);
			} else if( func.equals("endSensor")) {
				// 结束摇动传感器
				((pinball)pinball.getJavaActivity()).endSensor(); 
			} else if( func.equals("getPackageVersion")) {
				// 获取apk的版本号
				   try {
					    // If the package info cannot be read, the error is logged and no reply is
					    // sent to Lua.
					    PackageInfo  pkgInfo = GAME_ACTIVITY.getPackageManager().getPackageInfo(GAME_ACTIVITY.getPackageName(), 0);
					    String  version = pkgInfo.versionName;   //版本名称
					    ArrayList<String> funcArgs2 = new ArrayList<String>();
					    funcArgs2.add(0, version);
					    GameHelper.callLuaFuncNow("sendPackageVersion", funcArgs2);
				   } catch(Exception e) {
					   e.printStackTrace();
				   }
			} else if ( func.equals("req_plat_login") ) {
					GAME_ACTIVITY.sdkLogin();
			} else if ( func.equals("ret_plat_pay") ) {
					GAME_ACTIVITY.sdkPay(rootObj);
			}
		  } catch (JSONException e) {
			e.printStackTrace(System.err);
		  }
	}



	/**
	 * Returns an empty string when the package info cannot be read.
	 */
	public static String getPackageVersion() {
		String version = "";
		 try {
				PackageInfo  pkgInfo;
				pkgInfo = ((pinball)pinball.getJavaActivity()).getPackageManager().getPackageInfo(
						((pinball)pinball.getJavaActivity()).getPackageName(), 0);
				version = pkgInfo.versionName;   //版本名称
			} catch (Exception e) {
				e.printStackTrace();
			} 
		return version;
	}
 	
	/**
	 * The list is turned into JSON only when the runnable runs on the GL thread, so changes made
	 * to funcArgs before then are included.
	 */
	public static void callLuaFunc(final String func, final ArrayList<?> funcArgs) {
		GAME_ACTIVITY.runOnGLThread( new Runnable() {
			@Override
			public void run() {
				JSONArray jsonArray = new JSONArray(funcArgs);
				GameHelper.javaCallLuaFunc(func, jsonArray.toString());
			} 	
		});
	}


	/**
	 * Does the same conversion as callLuaFunc, but calls Lua right away on the current thread
	 * instead of posting.
	 */
	public static void callLuaFuncNow(final String func, final ArrayList<?> funcArgs) {
		JSONArray jsonArray = new JSONArray(funcArgs);
		GameHelper.javaCallLuaFunc(func, jsonArray.toString());
	}



	///////////////////////////////////////////////////////////////////////////////////
	// Webview 区域

	//在网页的指定区域显示一个网页
	public void displayWebView(final int x, final int y,final int width, final int height) {
		// All view work is posted to the UI thread. Each call adds a new WebView and replaces the
		// one stored on the activity, which updateURL and removeWebView then use.
		GAME_ACTIVITY.runOnUiThread(new Runnable() {
            @SuppressLint("SetJavaScriptEnabled") @Override
            public void run() {
    			WebView m_webView = new WebView(pinball.getContext());
    			GAME_ACTIVITY.getLinearLayout().addView(m_webView);
    			GAME_ACTIVITY.setWebView(m_webView);
    			// The params are read after addView, once the LinearLayout has supplied
    			// LinearLayout.LayoutParams. The margins place the view at x,y, and width and
    			// height give its size in pixels.
    			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) m_webView.getLayoutParams();


    			linearParams.leftMargin = x ;
    			linearParams.topMargin = y ;
    			linearParams.width = width ;
    			linearParams.height  = height ;
                m_webView.setLayoutParams(linearParams);
                // Color 0 is fully transparent, so the game shows through until the page draws.
                m_webView.setBackgroundColor(0);


                WebSettings webSettings = m_webView.getSettings();
				// Caching is off, so every load fetches the page again.
				webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
				webSettings.setAppCacheEnabled(false);
                // web视图支持的功能设置
                m_webView.getSettings().setJavaScriptEnabled(true);
                m_webView.getSettings().setSupportZoom(true);
                m_webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
                m_webView.getSettings().setBuiltInZoomControls(true);
                m_webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                m_webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Returning false makes this WebView load clicked links itself rather than
						// passing them to another app.
						return false;
                    }
                });
            }
        });
	}

	//更新指定区域的网页
	public void updateURL(final String url) {
		GAME_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Loads into whichever WebView displayWebView stored last.
				GAME_ACTIVITY.getWebView().loadUrl(url);
			}
		});
	}

	//移除掉原来覆盖在上面的网页
	public void removeWebView() {
		GAME_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removes the stored view from the layout, then destroys it; the reference the
				// activity holds is not cleared here.
				GAME_ACTIVITY.getLinearLayout().removeView(GAME_ACTIVITY.getWebView());
				GAME_ACTIVITY.getWebView().destroy();
			}
		});
	}

	//用 Toast 显示消息
	public void showSysMsgBox(final String msg) {
		GAME_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(pinball.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	public static void showFaceDialog(final String uploadUrl, final String userName) {
		GAME_ACTIVITY.runOnUiThread(new Runnable() {
			@Override
			public void run() {
                // The upload URL and user name are passed as the extras "url" and "username".
                Intent intent = new Intent(GAME_ACTIVITY, FaceUtil.class);
                intent.putExtra("url", uploadUrl);
                intent.putExtra("username", userName);
                GAME_ACTIVITY.startActivity(intent);
            }
		});
	} 
}
