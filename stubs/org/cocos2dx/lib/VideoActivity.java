package org.cocos2dx.lib;

import android.app.Activity;

/**
 * 替身：引擎的视频播放界面。只保存要播放的文件和屏幕方向，不播放任何东西。
 */
public class VideoActivity extends Activity {
	public static String ms_strVideoFile;
	public static String ms_strOrientation;
}
