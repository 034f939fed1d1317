// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): only the members the app calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * Base of the app's push receiver. It takes the broadcasts of ACTION_RECEIVE_MESSAGE:
 * <ul>
 * <li>a pass-through message: the string extra EXTRA_CONTENT (what a push would carry) goes to
 * onReceiveMessage;</li>
 * <li>a command result: the string extra EXTRA_COMMAND, the string-list extra
 * EXTRA_COMMAND_ARGUMENTS and the long extra EXTRA_RESULT_CODE go to onCommandResult
 * (MiPushClient sends these).</li>
 * </ul>
 * The manifest declares the subclass as a receiver, with an intent filter for ACTION_RECEIVE_MESSAGE.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
	public static final String EXTRA_CONTENT = "mipush_content";
	public static final String EXTRA_COMMAND = "mipush_command";
	public static final String EXTRA_COMMAND_ARGUMENTS = "mipush_command_arguments";
	public static final String EXTRA_RESULT_CODE = "mipush_result_code";

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}
		String command = intent.getStringExtra(EXTRA_COMMAND);
		if (command != null) {
			ArrayList<String> args = intent.getStringArrayListExtra(EXTRA_COMMAND_ARGUMENTS);
			long resultCode = intent.getLongExtra(EXTRA_RESULT_CODE, 0L);
			onCommandResult(context, new MiPushCommandMessage(command, resultCode, args));
		} else if (intent.hasExtra(EXTRA_CONTENT)) {
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
		}
	}

	/**
	 * 透传消息
	 */
	public void onReceiveMessage(Context context, MiPushMessage message) {
	}

	/**
	 * 命令结果
	 */
	public void onCommandResult(Context context, MiPushCommandMessage message) {
	}
}
