// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * WeChat handler; setToCircle(true) makes it the Moments variant.
 */
public class UMWXHandler extends UMSsoHandler {
	public static final int REQUEST_CODE_FRIEND = 10086;
	public static final int REQUEST_CODE_CIRCLE = 10087;

	private boolean toCircle;

	public UMWXHandler(Context context, String appId) {
		super(appId, null);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	public int getRequestCode() {
		return toCircle ? REQUEST_CODE_CIRCLE : REQUEST_CODE_FRIEND;
	}
}
