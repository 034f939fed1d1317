/*
 * Keeps a chat connection open for the user id stored in preferences. connect starts a daemon
 * thread that connects without encryption to the saved host and port, registers the account in
 * band if needed, logs in and publishes the connection; failures are retried with doubling waits.
 * Incoming Message packets are reposted to the main thread and passed to the notification listener
 * only while running is true. disconnect clears running, interrupts the loop and closes the
 * published connection on a separate thread, so main-thread callers never block on network I/O.
 */
package com.fendetra.shaking.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.fendetra.shaking.utils.Md5Encode;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.xmpp.config.LogUtil;
import com.fendetra.shaking.xmpp.listener.NotificationPacketListener;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.XMPPError;

/**
 * 聊天长连接（XMPP，smack）：
 * 连接登录时保存的服务器（XMPP_HOST/XMPP_PORT），不加密；
 * 以当前用户id为帐号，第一次使用时带内注册，然后登录；
 * 收到的Message交给NotificationPacketListener（在主线程处理）。
 * 连接在后台线程进行，失败时逐步加长间隔重试，直到stop。
 */
public class XmppManager {

	private static final String LOGTAG = LogUtil.makeLogTag(XmppManager.class);

	private static final String XMPP_RESOURCE_NAME = "yoyo";
	/**
	 * Caps the retry wait: the waits go 2, 4, 8, 16 and 32 seconds, then 60 seconds for every
	 * later attempt.
	 */
	private static final long MAX_RETRY_WAIT_MILLIS = 60 * 1000L;

	private final Context context;
	private final Handler mainHandler;
	private final PacketListener packetListener;

	/**
	 * These fields are volatile because the connect thread, the main-thread packet runnables and
	 * disconnect all read or write them without sharing a lock.
	 */
	private volatile boolean running;
	private volatile XMPPConnection connection;
	private Thread connectThread;

	public XmppManager(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.mainHandler = new Handler(Looper.getMainLooper());
		this.packetListener = new NotificationPacketListener(this);
	}

	public Context getContext() {
		return context;
	}

	public boolean isConnected() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected();
	}

	public boolean isAuthenticated() {
		XMPPConnection conn = connection;
		return conn != null && conn.isConnected() && conn.isAuthenticated();
	}

	public synchronized void connect() {
		// A second connect while running does nothing; after disconnect, a new call starts a fresh
		// thread.
		if (running) {
			return;
		}
		running = true;
		connectThread = new Thread(new Runnable() {
			@Override
			public void run() {
				connectLoop();
			}
		}, "XmppConnect");
		connectThread.setDaemon(true);
		connectThread.start();
	}

	public synchronized void disconnect() {
		running = false;
		if (connectThread != null) {
			connectThread.interrupt();
			connectThread = null;
		}
		final XMPPConnection conn = connection;
		connection = null;
		if (conn != null) {
			// 断开会发送数据，不放在调用者（可能是主线程）上做
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						conn.disconnect();
					} catch (Exception e) {
						Log.w(LOGTAG, "disconnect", e);
					}
				}
			}, "XmppDisconnect").start();
		}
	}

	private void connectLoop() {
		long wait = 2000L;
		while (running) {
			try {
				// true ends the loop after a login, or after finding running set to false. false
				// means there is no user id, so retrying would not help.
				if (connectAndLogin()) {
					return;
				}
				// 未登录（没有用户id），不再尝试
				running = false;
				return;
			} catch (Exception e) {
				Log.w(LOGTAG, "xmpp connect failed: " + e.getMessage());
			}
			try {
				// disconnect interrupts this sleep, so the thread exits without waiting out the
				// delay.
				Thread.sleep(wait);
			} catch (InterruptedException e) {
				return;
			}
			wait = Math.min(wait * 2, MAX_RETRY_WAIT_MILLIS);
		}
	}

	/**
	 * @return false 表示没有可用的帐号（未登录）
	 */
	private boolean connectAndLogin() throws XMPPException {
		UserInfoPreUtil prefUtil = UserInfoPreUtil.getInstance(context);
		String username = prefUtil.getSpUserAccessId();
		if (StringUtil.isEmpty(username)) {
			return false;
		}
		String host = prefUtil.getSpXmppHost();
		int port = prefUtil.getSpXmppPort();
		String password = getXmppPassword(username);

		ConnectionConfiguration config = new ConnectionConfiguration(host, port);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		config.setCompressionEnabled(false);
		config.setReconnectionAllowed(true);
		config.setSendPresence(true);

		XMPPConnection conn = new XMPPConnection(config);
		conn.connect();
		// 先挂上监听，登录后服务器投递的离线消息也能收到
		conn.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(final Packet packet) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (running) {
							packetListener.processPacket(packet);
						}
					}
				});
			}
		}, new PacketTypeFilter(Message.class));

		try {
			registerIfNeeded(conn, username, password);
			// Registration runs before every login; registerIfNeeded treats an existing account as
			// success.
			conn.login(username, password, XMPP_RESOURCE_NAME);
		} catch (XMPPException e) {
			// Closes the half-open connection before rethrowing, so a failed attempt does not
			// leave a socket open across retries.
			conn.disconnect();
			throw e;
		}

		// disconnect may have run during login without seeing this connection. In that case the
		// connection is closed here instead of published.
		if (!running) {
			conn.disconnect();
			return true;
		}
		connection = conn;
		Log.i(LOGTAG, "xmpp logged in as " + username + "@" + conn.getServiceName());
		return true;
	}

	/**
	 * 带内注册；帐号已存在（conflict）时直接登录
	 */
	private void registerIfNeeded(XMPPConnection conn, String username, String password) throws XMPPException {
		AccountManager accountManager = conn.getAccountManager();
		try {
			accountManager.createAccount(username, password);
		} catch (XMPPException e) {
			XMPPError error = e.getXMPPError();
			// Code 409 or the conflict condition means the account already exists. Any other
			// error, or a missing error, propagates and fails this attempt.
			if (error == null || (error.getCode() != 409 && !"conflict".equals(error.getCondition()))) {
				throw e;
			}
		}
	}

	/**
	 * 聊天帐号的密码由用户id生成，同一用户在各设备上一致
	 */
	private static String getXmppPassword(String username) {
		// The password comes from the user id alone, so every device computes the same value
		// without storing it.
		return Md5Encode.getMD5("yoyo_xmpp_" + username);
	}
}
