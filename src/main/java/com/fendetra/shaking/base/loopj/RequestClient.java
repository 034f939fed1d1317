/*
 * Holds the fixed base addresses and forwards posts to the shared client from
 * RequestClientFactory. JSON entities go to the data address. Parameter posts go to the image
 * address with a query string appended.
 */
package com.fendetra.shaking.base.loopj;

import android.content.Context;

import com.garrilix.androidnetwork.requestwrap.RequestClientFactory;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.handler.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;

public class RequestClient {

	/** 数据交互接口地址 */
	private static final String BASE_DATA_INTERFACE_URL = "http://app.example/openapi";

	/** 图片地址 */
	private static final String BASE_IMG_INTERFACE_URL  = "http://app.example/img";

	/** 分享地址 */
	private static final String BASE_SHARE_URL		  = "http://links.example:8099";

	/**
	 * The context argument is not used. The target is the image base, then "?", then the
	 * already-encoded params, so params "uid=5" give base?uid=5.
	 */
	public static void post(Context context, RequestParams params, String urlParams,
			AsyncHttpResponseHandler responseHandler) {
		RequestClientFactory.getInstance().post(
				getBaseImgInterfaceUrlWithParams(urlParams), params, responseHandler);
	}

	public static void post(Context context, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		// The content type is declared as application/json to match the entity that
		// RequestPostJsonWrap builds.
		RequestClientFactory.getInstance().post(context, getBaseDataInterfaceUrl(), entity,
				"application/json", responseHandler);
	}

	public static String getBaseDataInterfaceUrl() {
		return BASE_DATA_INTERFACE_URL;
	}

	public static String getBaseImgInterfaceUrl() {
		return BASE_IMG_INTERFACE_URL;
	}

	public static String getBaseShareInterfaceUrl() {
		return BASE_SHARE_URL;
	}

	private static String getBaseImgInterfaceUrlWithParams(String urlParams) {
		return BASE_IMG_INTERFACE_URL + "?" + urlParams;
	}
}
