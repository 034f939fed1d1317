/*
 * Receives XMPP packets and passes each Message whose body parses into an XmppMessageVo on to
 * XmppMessageHandleUtil, together with the manager's context and a user-preferences helper.
 */
package com.fendetra.shaking.xmpp.listener;

import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.utils.XmppMessageHandleUtil;
import com.fendetra.shaking.vo.push.XmppMessageVo;
import com.fendetra.shaking.xmpp.XmppManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * 长连接消息监听者
 */
public class NotificationPacketListener implements PacketListener {

	private final XmppManager xmppManager;
	private UserInfoPreUtil prefUtil;

	public NotificationPacketListener(XmppManager xmppManager) {
		this.xmppManager = xmppManager;
	}

	public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			Message m = (Message) packet;

			String msgJson = m.getBody();

			// Non-Message packets and Message packets with an empty body are dropped without any
			// handling.
			if (StringUtil.isEmpty(msgJson))
				return;

			XmppMessageVo xmppMsgVo = InterfaceResultParser.getXmppMessageVoFromJson(msgJson);

			// A null parse result is ignored.
			if (xmppMsgVo != null) {
				// The preferences helper is created from the manager's context on the first parsed
				// message and reused for every later one.
				if (prefUtil == null)
                    prefUtil = UserInfoPreUtil.getInstance(xmppManager.getContext());

				XmppMessageHandleUtil.handleXmppMessage(xmppMsgVo, xmppManager.getContext(), prefUtil);
			}
		}

	}

}
