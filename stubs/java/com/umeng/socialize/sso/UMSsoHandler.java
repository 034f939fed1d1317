// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.sso;

import android.content.Intent;
import android.util.Log;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * A platform login handler. There is no platform login here: the authorisation result is only
 * logged.
 */
public abstract class UMSsoHandler {
	protected final String appId;
	protected final String appKey;

	protected UMSsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public abstract int getRequestCode();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * Ignores requestCode and data, whereas UMeng's handler uses them to finish the platform
	 * login.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.d("UMSsoHandler", getClass().getSimpleName() + " authorize result " + resultCode);
	}
}
