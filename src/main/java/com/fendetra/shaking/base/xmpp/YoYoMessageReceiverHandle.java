/*
 * Wraps one dynamically registered receiver for the Global.MESSAGE_ARRIVED broadcast and passes
 * each broadcast on to a MessageArrivedListener. The receiver field also records whether it is
 * registered, so repeated register or unregister calls do nothing.
 */
package com.fendetra.shaking.base.xmpp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.fendetra.shaking.global.Global;

/**
 * 新消息到达（聊天或推送）的广播监听：
 * 收到 Global.MESSAGE_ARRIVED 广播时通知监听者更新未读提示
 */
public class YoYoMessageReceiverHandle {

	private MessageArrivedListener messageArrivedListener;
	private BroadcastReceiver msgArrivedReceiver;

	public interface MessageArrivedListener {
		void onNewMessageArrived();
	}

	public YoYoMessageReceiverHandle(MessageArrivedListener messageArrivedListener) {
		this.messageArrivedListener = messageArrivedListener;
	}

	/**
	 * Returns at once if a receiver is already held, so calling this twice never registers a
	 * second receiver or fires the listener twice.
	 */
	public void registMsgArrivedReceiver(Context context) {
		if (msgArrivedReceiver != null) {
			return;
		}
		msgArrivedReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (messageArrivedListener != null) {
					messageArrivedListener.onNewMessageArrived();
				}
			}
		};
		IntentFilter filter = new IntentFilter(Global.MESSAGE_ARRIVED);
		// 广播只来自本应用
		context.registerReceiver(msgArrivedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	public void unregistMsgArrivedReceiver(Context context) {
		if (msgArrivedReceiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(msgArrivedReceiver);
		} catch (IllegalArgumentException e) {
			// 已注销
		}
		// Cleared even when the context reported it was not registered, so a later
		// registMsgArrivedReceiver call can register again.
		msgArrivedReceiver = null;
	}
}
