package com.bridetra.platform.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridetra.platform.DkPlatform;

/**
 * 替身：SDK 按用户保存的偏好设置。
 */
public class PreferenceUtil {
	private final SharedPreferences mPref;

	private PreferenceUtil(SharedPreferences pref) {
		mPref = pref;
	}

	public static PreferenceUtil getInstance(String uid) {
		return new PreferenceUtil(DkPlatform.context.getSharedPreferences("dk_pref_" + uid, Context.MODE_PRIVATE));
	}

	public void putString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}
}
