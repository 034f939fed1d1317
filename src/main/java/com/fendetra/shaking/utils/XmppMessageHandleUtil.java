/*
 * Turns chat messages pushed over XMPP into local records. handleXmppMessage keeps only chat
 * messages. It then either writes the sender and the message to the database through DataManager,
 * or, for an unknown sender on a non-first chat, hands the push to a service that fetches the
 * sender first. updateLocalDatabase stores the friend before the message, sets the red indicator,
 * and then broadcasts MESSAGE_ARRIVED and notifies the event handler.
 */
package com.fendetra.shaking.utils;

import android.content.Context;
import android.content.Intent;

import com.fendetra.shaking.base.YoYoMessageEventHandle;
import com.fendetra.shaking.dao.DataManager;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.vo.chatvo.ChatFriendVo;
import com.fendetra.shaking.vo.chatvo.MessageVo;
import com.fendetra.shaking.vo.push.XmppMessageVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 处理Xmpp服务器推送过来的聊天信息
 */
public class XmppMessageHandleUtil {

	/**
	 * 从push消息类中获取所需聊天信息
	 **/
	private static MessageVo generateMessageVoFromUnread(XmppMessageVo msgVo,String currentUserId, Context context) {
		String content = msgVo.getContent();
		String timeStr = msgVo.getCreatetime();
		MessageVo mo = new MessageVo();
		mo.setContent(content);
		// The pushed createtime must match this pattern. On a ParseException the trace is printed
		// and the timestamp stays unset, while recvTime still records local arrival.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",Locale.CHINA);
		try {
			Date createTime = formatter.parse(timeStr);
			mo.setTimestamp(createTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mo.setRecvTime(new Date());
		// Direction 1 marks an incoming message. It is addressed to the saved access id only when
		// one is present.
		mo.setDirection(1);
		if (!StringUtil.isEmpty(currentUserId))
			mo.setToId(currentUserId);
		mo.setFromId(msgVo.getUserid());
		mo.setUnread(true);

		// Runs before processMessage stores the message, refreshing the sender's last message time
		// from the parsed timestamp.
		saveMessageToDb(mo, context);
		return mo;
	}

	/**
	 * 更新数据库中该好友的最后消息时间（好友存在时）
	 **/
	private static void saveMessageToDb(MessageVo mo, Context context) {
		ChatFriendVo cfv = new ChatFriendVo();
		cfv.setLastMsgTime(mo.getTimestamp());
		cfv.setUserid(mo.getFromId());
		DataManager dm = DataManager.getInstance(context);

		// Only a friend row already present is updated, which is why updateLocalDatabase saves the
		// friend info first.
		dm.updateFriendIfExist(cfv);
	}
	public static void processMessage(XmppMessageVo msgVo,
			Context context,UserInfoPreUtil userInfoPreUtil) {
		String currentUserId = userInfoPreUtil.getSpUserAccessId();
		MessageVo mo = generateMessageVoFromUnread(msgVo, currentUserId,
				context);
		DataManager dm = DataManager.getInstance(context);
		if (mo != null && dm != null)
			dm.putMessage(mo);
	}

	/** 从PUSH推送过来的XmppMessageVo中获取ChatFriendVo中的信息 **/
	private static ChatFriendVo generateChatFriendVo(XmppMessageVo msgVo) {
		ChatFriendVo cfvNew = new ChatFriendVo();
		cfvNew.setUserid(msgVo.getUserid());
		cfvNew.setNickname(msgVo.getNickname());
		cfvNew.setCity_1(msgVo.getCity_1());
		cfvNew.setCity_2(msgVo.getCity_2());
		cfvNew.setAvatarUrl(msgVo.getPhoto());
		cfvNew.setAge(msgVo.getAge());
		cfvNew.setSex(msgVo.getSex());
		cfvNew.setLevel(msgVo.getFollow());
		int isFirst = 0;
		// A missing or non-numeric isfirst leaves isFirst at 0, so the friend is not flagged as
		// new; only "1" gives true.
		try {
			isFirst = Integer.parseInt(msgVo.getIsfirst());
		} catch (Exception e) {
		}
		cfvNew.setNewFriend(isFirst == 1 ? true
				: false);
		return cfvNew;
	}

	/** 处理聊天XMPP过来的好友信息，存入或更新到数据库 **/
	private static void processFriendInfo(XmppMessageVo msgVo,
			Context context,UserInfoPreUtil userInfoPreUtil) {
		// 解析xmpp包,取得朋友的信息
		ChatFriendVo cfvNew = generateChatFriendVo(msgVo);
		DataManager dm = DataManager.getInstance(context);
		if (dm != null && cfvNew != null)
			dm.putOrUpdateFriend(cfvNew);
	}

	/**
	 * 处理服务器推送过来的XmppMessageVo
	 **/
	public static void handleXmppMessage(XmppMessageVo msgVo,
			Context context,UserInfoPreUtil userInfoPreUtil) {

		// 1：聊天消息
		if ("1".equals(msgVo.getType())) {
			// 1：首次聊天 0非首次聊天
			if ("1".equals(msgVo.getIsfirst())) {
				updateLocalDatabase(msgVo,context,userInfoPreUtil);
			} else { //非首次聊天
				DataManager dm = DataManager.getInstance(context);
				
				if (dm.isFriendExit(msgVo.getUserid())) {

					updateLocalDatabase(msgVo,context,userInfoPreUtil);
				} else {
					// 准备启动Service来获取好友信息和新message
					Intent intent = new Intent(
							context, com.fendetra.shaking.service.LoadPushUserDetailService.class);

					// The whole push is passed as an extra so the service can load the sender's
					// details and then store the message. This requires XmppMessageVo to be
					// Serializable or Parcelable.
					intent.putExtra("msgVo", msgVo);
					context.startService(intent);
				}
			}
		}
	}
	
	public static void updateLocalDatabase(XmppMessageVo msgVo,
			Context context,UserInfoPreUtil userInfoPreUtil) {
		// A follow value of "0" sets the friend-list red indicator that getShowRedIndicator reads.
		if ("0".equals(msgVo.getFollow())) {
			userInfoPreUtil.setSpShowRedIndicator("1");
		}
		// 处理用户信息 无论有无聊天信息，用户信息都得处理
		processFriendInfo(msgVo,context,userInfoPreUtil);

		// 处理聊天信息
		processMessage(msgVo,context,userInfoPreUtil);
				
		// The broadcast and notification come last, so listeners find the friend and the message
		// already in the database.
		Intent intent = new Intent();
		intent.setAction(Global.MESSAGE_ARRIVED);
		context.sendBroadcast(intent);
		
		YoYoMessageEventHandle handle =
				YoYoMessageEventHandle.getInstance(context);
		handle.notifiUserMsgArrived();
	}
}
