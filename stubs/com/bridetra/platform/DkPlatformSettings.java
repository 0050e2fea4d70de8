package com.bridetra.platform;

/**
 * 替身：登录与支付 SDK 的初始化设置。
 */
public class DkPlatformSettings {
	public enum GameCategory { ONLINE_Game }

	public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

	private GameCategory mCategory;
	private String mAppid;
	private String mAppkey;
	private int mOrient;

	public void setGameCategory(GameCategory category) {
		mCategory = category;
	}

	public void setAppid(String appid) {
		mAppid = appid;
	}

	public void setAppkey(String appkey) {
		mAppkey = appkey;
	}

	public void setOrient(int orient) {
		mOrient = orient;
	}

	public String getAppid() {
		return mAppid;
	}
}
