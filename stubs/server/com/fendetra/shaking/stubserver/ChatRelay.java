/*
 * Part of the replacement for the app's backend (for tests and the start command): relays chat
 * messages (request F00.00.01.14) to <userid>@<domain> over XMPP with smack 3.2.1, as one account
 * of the server's own that it registers in-band on first use.
 */
package com.fendetra.shaking.stubserver;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

class ChatRelay {

	private static final String USER = "yoyo_relay", PASS = "yoyo_relay_pw";
	private final String host, domain;
	private final int port;
	private XMPPConnection conn;

	ChatRelay(String host, int port, String domain) {
		this.host = host;
		this.port = port;
		this.domain = domain;
	}

	/** Sends the JSON body as a chat message to the user; connects (and registers) when needed. */
	synchronized void send(String userId, String json) throws XMPPException {
		if (conn == null || !conn.isConnected() || !conn.isAuthenticated())
			connect();
		Message m = new Message(userId + "@" + domain, Message.Type.chat);
		m.setBody(json);
		conn.sendPacket(m);
	}

	private XMPPConnection open() throws XMPPException {
		ConnectionConfiguration cc = new ConnectionConfiguration(host, port, domain);
		cc.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		cc.setReconnectionAllowed(false);
		XMPPConnection c = new XMPPConnection(cc);
		c.connect();
		return c;
	}

	private void connect() throws XMPPException {
		close();
		XMPPConnection c = open();
		try {
			c.login(USER, PASS, "relay");
		} catch (XMPPException e) {
			c.disconnect();
			c = open();
			new AccountManager(c).createAccount(USER, PASS);
			c.disconnect();
			c = open();
			c.login(USER, PASS, "relay");
		}
		conn = c;
	}

	synchronized void close() {
		if (conn != null)
			conn.disconnect();
		conn = null;
	}
}
