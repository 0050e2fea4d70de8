package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import net.calleto.common.GameHelper;

/**
 * 替身：引擎的 Lua 一侧（GameHelper 的两个 native 方法的 Robolectric shadow）。
 * 打印每次调用，并记在 calls 里供测试读取。
 */
@Implements(GameHelper.class)
public class ShadowGameHelper {
	public static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void javaCallLuaFunc(String func, String dataArgs) {
		received(func + " " + dataArgs);
	}

	@Implementation
	protected static void faceDialogResult(int retCode, String filename, String t_url) {
		received("faceDialogResult [" + retCode + ", " + filename + ", " + t_url + "]");
	}

	private static void received(String call) {
		calls.add(call);
		System.out.println("lua <- " + call);
	}
}
