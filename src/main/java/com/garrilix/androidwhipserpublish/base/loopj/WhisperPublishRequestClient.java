/*
 * Thin static wrappers that send POST requests through the shared client from
 * RequestClientFactory.getInstance(), with responses going to the caller's handler.
 */
package com.garrilix.androidwhipserpublish.base.loopj;

import android.content.Context;

import com.garrilix.androidnetwork.requestwrap.RequestClientFactory;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.handler.AsyncHttpResponseHandler;

import org.apache.http.HttpEntity;

public class WhisperPublishRequestClient {

    /**
     * The Context is not used here; the form params and handler go straight to the shared client.
     */
    public static void post(final Context mContext, final RequestParams params, final String url,
            final AsyncHttpResponseHandler responseHandler) {
        RequestClientFactory.getInstance().post(url, params, responseHandler);
    }

    /**
     * The content type is fixed to application/json, matching the entities built by
     * RequestPostJsonWrap.generateCommonPostEntity.
     */
    public static void post(final Context mContext, String url, HttpEntity entity,
            final ResponseHandlerInterface responseHandler) {
        RequestClientFactory.getInstance().post(mContext, url, entity, "application/json", responseHandler);
    }
}
