/*
 * Handles MiPush SDK callbacks for the app. Pass-through messages are parsed into a PushMessageVo,
 * and their numeric type decides which fields are copied into a WhisperHomePhotoVo. Both objects
 * then go to ShakingApplication.pushMessage, and a MESSAGE_ARRIVED broadcast follows. On a
 * successful registration result, the stored access id, if present, becomes the alias and the
 * device subscribes to the topic, then Global.isMiPushStart is set. A nested Handler shows a
 * String carried in a Message as a long Toast.
 */
package com.fendetra.shaking.base.mipush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fendetra.shaking.ShakingApplication;
import com.fendetra.shaking.base.jsonparser.InterfaceResultParser;
import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.StringUtil;
import com.fendetra.shaking.utils.UserInfoPreUtil;
import com.fendetra.shaking.vo.push.PushMessageVo;
import com.fendetra.shaking.vo.whispervo.WhisperHomePhotoVo;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * 小米推送消息接受器
 * 
 */
public class YoYoMessageReceiver extends PushMessageReceiver {
	/**
	 * Holds the content of the latest pass-through message and is overwritten on every
	 * onReceiveMessage call.
	 */
	private String mMessage;

	/**
	 * 处理透传消息
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		mMessage = message.getContent();

		// Null or empty content ends handling here, so nothing is forwarded or broadcast.
		if (!StringUtil.isEmpty(mMessage)) {
			// 解析消息体
			PushMessageVo pushMessageVo = InterfaceResultParser.getPushMessageVoFromJson(mMessage);
			// If the parser returns null, the message is dropped with no broadcast.
			if (pushMessageVo != null) {
				int pushType = 0;// 推送类型
				// A missing or non-numeric type is caught and leaves pushType at 0. That value
				// matches no branch, so an empty WhisperHomePhotoVo is still forwarded and
				// broadcast.
				try {
					pushType = Integer.parseInt(pushMessageVo.getType());
				} catch (Exception e) {
				}

				// 公共属性
				WhisperHomePhotoVo whisperVo = new WhisperHomePhotoVo();
				// Type 8 copies the fullest field set. The image URL is built by putting getP2
				// into a fixed pattern, so a P2 of "a.jpg" gives a URL ending in /img/a.jpg.
				if (pushType == 8) {// 新悠悠话消息推送
					whisperVo.setWuid(pushMessageVo.getP1());
					whisperVo.setWid(pushMessageVo.getP4());
					whisperVo.setCity_1(pushMessageVo.getP5());
					whisperVo.setCity_2(pushMessageVo.getP11());
					whisperVo.setContent(pushMessageVo.getP10());
					whisperVo.setMyopt1(pushMessageVo.getP8());
					whisperVo.setMyopt3(pushMessageVo.getP9());
					whisperVo.setNickname(pushMessageVo.getP3());
					whisperVo.setOpt1(pushMessageVo.getP6());
					whisperVo.setOpt2(pushMessageVo.getP17());
					whisperVo.setOpt3(pushMessageVo.getP7());
					whisperVo.setVersion(pushMessageVo.getP15());
					whisperVo.setCreatetime(pushMessageVo.getP13());
					whisperVo.setUrl(String.format("http://img.photos.example/img/%s", pushMessageVo.getP2()));
				} else if (pushType == 11) {// 收到评论
					whisperVo.setWuid(pushMessageVo.getP1());
					whisperVo.setWid(pushMessageVo.getP4());
					whisperVo.setNickname(pushMessageVo.getP3());
				} else if (pushType == 12) {// 收到@消息

				} else if (pushType == 13) {// 反馈
					// Type 13 takes the user id from P16 rather than P1.
					whisperVo.setWuid(pushMessageVo.getP16());
				}
				// This runs for every parsed message, whatever its type, before the broadcast.
				ShakingApplication.getInstance().pushMessage(pushMessageVo, whisperVo, pushType);

				// 发出悠悠话广播
				Intent msgArrivedIntent = new Intent();
				msgArrivedIntent.setAction(Global.MESSAGE_ARRIVED);
				// The broadcast carries only the action and no extras.
				context.sendBroadcast(msgArrivedIntent);
			}
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// When arguments is null, every branch is skipped and isMiPushStart stays unchanged.
		if (arguments != null) {
			// Registration is acted on only when exactly one argument comes back.
			if (MiPushClient.COMMAND_REGISTER.equals(command) && arguments.size() == 1) {
				// 订阅悠悠话推送
				UserInfoPreUtil userInfoPreUtil = UserInfoPreUtil.getInstance(context);
				String account_id = userInfoPreUtil.getSpUserAccessId();
				// Without a stored access id, no alias or topic is set, but isMiPushStart is still
				// set to true below.
				if (!StringUtil.isEmpty(account_id)) {
					MiPushClient.setAlias(context, account_id, null);// 设置别名
					MiPushClient.subscribe(context, "yoyo001", null);// 订阅topic
				}
				Global.isMiPushStart = true;
			} else if ((MiPushClient.COMMAND_SET_ALIAS.equals(command) || MiPushClient.COMMAND_UNSET_ALIAS.equals(command)) && arguments.size() == 1) {
				// 无需处理
			} else if ((MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command) || MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) && arguments.size() == 1) {
				// 无需处理
			} else if ("accept-time".equals(command)) {
			}
		}
	}

	/**
	 * handleMessage casts msg.obj to String, so a Message carrying any other object type throws
	 * ClassCastException.
	 */
	public static class YoYoMessageHandler extends Handler {
		private Context context;

		public YoYoMessageHandler(Context context) {
			this.context = context;
		}

		@Override
		public void handleMessage(Message msg) {
			String s = (String) msg.obj;
			Toast.makeText(context, s, Toast.LENGTH_LONG).show();
		}
	}
}
