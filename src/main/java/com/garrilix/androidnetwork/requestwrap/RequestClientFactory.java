package com.garrilix.androidnetwork.requestwrap;

import com.loopj.android.http.AsyncHttpClient;

/**
 * 全局共用的 loopj AsyncHttpClient。
 */
public class RequestClientFactory {

	// 连接与读取超时（毫秒）
	private static final int TIMEOUT = 20 * 1000;

	private static AsyncHttpClient asyncHttpClient;

	public static synchronized AsyncHttpClient getInstance() {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.setTimeout(TIMEOUT);
		}
		return asyncHttpClient;
	}
}
