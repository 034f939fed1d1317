/*
 * Holds one lazily created AsyncHttpClient for the whole process, with a fixed timeout and a
 * per-request HttpContext so concurrent requests do not share context state.
 */
package com.garrilix.androidnetwork.requestwrap;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 全局共用的 loopj AsyncHttpClient。
 */
public class RequestClientFactory {

	// 连接与读取超时（毫秒）
	private static final int TIMEOUT = 20 * 1000;

	private static AsyncHttpClient asyncHttpClient;

	/**
	 * Synchronized so two first calls cannot each build their own client.
	 */
	public static synchronized AsyncHttpClient getInstance() {
		if (asyncHttpClient == null) {
			asyncHttpClient = new AsyncHttpClient() {
				// 同时进行的请求共用一个 HttpContext 时，会读到另一个请求刚释放的连接而失败：每个请求用自己的子 context
				@Override
				protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext,
						HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface responseHandler, Context context) {
					// The child BasicHttpContext stores its own attributes but still looks up
					// missing ones, such as a cookie store, in the shared parent.
					return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext), uriRequest, contentType,
							responseHandler, context);
				}
			};
			asyncHttpClient.setTimeout(TIMEOUT);
		}
		return asyncHttpClient;
	}
}
