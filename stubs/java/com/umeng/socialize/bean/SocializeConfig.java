// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Keeps the SSO handlers that addToSocialSDK registered, by their request code.
 */
public class SocializeConfig {
	private static final SocializeConfig INSTANCE = new SocializeConfig();

	private final SparseArray<UMSsoHandler> ssoHandlers = new SparseArray<UMSsoHandler>();

	public static SocializeConfig getSocializeConfig() {
		return INSTANCE;
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		ssoHandlers.put(handler.getRequestCode(), handler);
	}

	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return ssoHandlers.get(requestCode);
	}
}
