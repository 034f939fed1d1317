/*
 * Starts and stops the single XmppManager held in a static field. Both operations lock on the
 * class, so a start never overlaps a stop. Starting again disconnects the existing manager before
 * replacing it.
 */
package com.fendetra.shaking.xmpp;

import android.content.Context;

/**
 * 启动/停止聊天长连接。整个应用只有一个连接（XmppManager），
 * 它在后台线程中连接、注册和登录。
 */
public class ServiceManager {

	/**
	 * Static, so every ServiceManager instance shares the same connection.
	 */
	private static XmppManager xmppManager;

	private final Context context;

	public ServiceManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/**
	 * 按当前登录用户建立连接；已有连接时先断开再重连
	 */
	public void startService() {
		synchronized (ServiceManager.class) {
			if (xmppManager != null) {
				xmppManager.disconnect();
			}
			xmppManager = new XmppManager(context);
			xmppManager.connect();
		}
	}

	public void stopService() {
		synchronized (ServiceManager.class) {
			if (xmppManager != null) {
				xmppManager.disconnect();
				xmppManager = null;
			}
		}
	}
}
