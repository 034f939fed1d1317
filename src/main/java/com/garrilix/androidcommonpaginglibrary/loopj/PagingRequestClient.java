/*
 * Sends a paging request as a JSON POST through the shared client from RequestClientFactory and
 * delivers the response to the given handler.
 */
package com.garrilix.androidcommonpaginglibrary.loopj;

import android.content.Context;

import com.garrilix.androidnetwork.requestwrap.RequestClientFactory;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * 分页列表的请求：把 JSON 实体 POST 到给定的地址，走共用的 AsyncHttpClient。
 */
public class PagingRequestClient {

	public static void post(Context context, String url, HttpEntity entity, ResponseHandlerInterface responseHandler) {
		// context 一并传入，cancelRequests(context) 可以取消该页面发起的请求
		RequestClientFactory.getInstance().post(context, url, entity, "application/json", responseHandler);
	}
}
