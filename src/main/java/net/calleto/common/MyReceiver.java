/*
 * Turns a broadcast with pinball's message action into a notification, using its title and message
 * extras; broadcasts with any other action are ignored.
 */
package net.calleto.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.calleto.ttzsj.baiduDK.pinball;

/**
 * 接收极光推送的自定义消息，发到通知栏。
 */
public class MyReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (pinball.MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
			pinball.AddNotification(context, intent.getStringExtra(pinball.KEY_TITLE),
					intent.getStringExtra(pinball.KEY_MESSAGE), false);
		}
	}
}
