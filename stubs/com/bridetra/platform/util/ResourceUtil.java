package com.bridetra.platform.util;

import android.content.Context;

/**
 * 替身：SDK 按名字查资源 ID。
 */
public class ResourceUtil {
	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
