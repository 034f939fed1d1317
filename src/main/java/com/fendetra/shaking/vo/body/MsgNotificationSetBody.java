/*
 * Response wrapper for reading the message notification settings. It adds one MsgNotificationSetVo
 * payload, held in body and null until set.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.MsgNotificationSetVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 查询消息通知设置返回（F00.00.01.36）。
 */
public class MsgNotificationSetBody extends CommonResultBody {

	private MsgNotificationSetVo body;

	public MsgNotificationSetVo getBody() {
		return body;
	}

	public void setBody(MsgNotificationSetVo body) {
		this.body = body;
	}
}
