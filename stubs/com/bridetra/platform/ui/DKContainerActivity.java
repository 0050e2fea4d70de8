package com.bridetra.platform.ui;

import android.app.Activity;

/**
 * 替身：SDK 的登录页面（空白页面），应答由启动程序的 sdk 行给出。
 */
public class DKContainerActivity extends Activity {
}
