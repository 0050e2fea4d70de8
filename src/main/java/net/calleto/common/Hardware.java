/*
 * Static device helpers for the game: read and change screen brightness and its automatic mode,
 * check the Wi-Fi connection, list Wi-Fi scan results and vibrate. The brightness methods use the
 * activity from GameHelper.getGameActivity, so setGameActivity must have run. The Wi-Fi and
 * vibration methods use pinball.actInstance instead. The methods that change brightness post their
 * work to that activity's UI thread and return before it runs.
 */
package net.calleto.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;

import net.calleto.ttzsj.baiduDK.pinball;

public class Hardware {

	/**
	 * 判断当前是否为自动亮度模式
	 */
	public static boolean isAutoBrightness() {
		ContentResolver aContentResolver = GameHelper.getGameActivity().getContentResolver();
		// Stays false when the mode setting does not exist.
		boolean automaticBrightness = false;
		try {
			automaticBrightness = Settings.System.getInt(aContentResolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE) ==
					Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
        return automaticBrightness;
	}

	/**
	 * 获取屏幕的亮度
	 */
	public static float getScreenBrightness() {
        Activity activity = GameHelper.getGameActivity();
        // The system setting is returned as a float, or 0 if it cannot be read.
        int nowBrightnessValue = 0;
        ContentResolver contentResolver = activity.getContentResolver();
        try {
        	nowBrightnessValue = Settings.System.getInt(
                    contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return nowBrightnessValue;
	}
	
	
	/**
	 * 设置亮度 
	 */
	public static void setBrightness(final int brightness) {
		Activity activity = GameHelper.getGameActivity();
        //根据当前进度改变亮度  
        activity.runOnUiThread(new Runnable() {
            public void run() {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();  
                
                // Scales a value from 0 to 255 into the window's range of 0.0 to 1.0: 255 gives
                // 1.0 and 128 gives about 0.502. Only this window changes; the system setting does
                // not.
                lp.screenBrightness = Float.valueOf(brightness) * (1f / 255f);  
                activity.getWindow().setAttributes(lp);
            }
        });
	}
	
	
	// 停止自动亮度调节  
	public static void stopAutoBrightness() {
		Activity activity = GameHelper.getGameActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                // This changes the system-wide setting, and writing system settings requires the
                // WRITE_SETTINGS permission.
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
        });
	}
	
	// 开启亮度自动调节  
	public static void startAutoBrightness() {
		Activity activity = GameHelper.getGameActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
                Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,  
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);  
            }
        });
	}
	
	
	// 保存亮度设置状态  
	public static void saveBrightness(final int brightness) {
		Activity activity = GameHelper.getGameActivity();
        activity.runOnUiThread(new Runnable() {
            public void run() {
            	ContentResolver resolver = GameHelper.getGameActivity().getContentResolver();
            	Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            	// Stores the raw value in the system setting, then notifies observers of that
            	// setting's URI so they pick up the change.
            	Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
            	resolver.notifyChange(uri , null);
           }
        });
	}

	

	/**
	 * 判断WIFI是否已连接
	 */
	public static boolean isWiFiActive()
	{
		boolean connected = false;
		ConnectivityManager connectivity = (ConnectivityManager) pinball.actInstance.getApplicationContext().getSystemService(
			Context.CONNECTIVITY_SERVICE);
		
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					// Matches on the type name "WIFI" and stops at the first connected entry; the
					// result stays false when the manager or its list is null.
					if (info[i].getTypeName().equals("WIFI") &&
						info[i].isConnected())
					{
						connected = true;
						break;
					}
				}
			}
		}

		return connected;
	}

	/**
	 * 获取WIFI的情况
	 * @return	wifi列表
	 */
	public static String getWiFiScanList()
	{
		String strResult = "";

		WifiManager wifiManager = (WifiManager) pinball.actInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// The result is "wifi disabled" when Wi-Fi is off. It is an empty string when Wi-Fi is on
		// but there are no results. Otherwise it holds one line per ScanResult.toString(), each
		// ending in a newline.
		if (!wifiManager.isWifiEnabled())
		{
			strResult = "wifi disabled";
		}
		else
		{
			List<ScanResult> wifiResults = wifiManager.getScanResults();
			if ((wifiResults != null) && (wifiResults.size() != 0))
			{
				for (int i = 0; i < wifiResults.size(); ++i)
				{
					ScanResult wifi = wifiResults.get(i);
					strResult = strResult + wifi.toString() + "\n";
				}
			}
		}

		return strResult;
	}


	/**
	 * 震动手机
	 * @param	milliseconds	持续的毫秒数
	 */
	public static void vibrate(int milliseconds)
	{
		Vibrator vib = (Vibrator) pinball.actInstance.getSystemService(Context.VIBRATOR_SERVICE);
		// The duration is passed straight to Vibrator, and zero or negative values are not checked
		// here.
		vib.vibrate(milliseconds);
	}
}
