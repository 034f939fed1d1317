/*
 * A text response handler that remembers a request key and page, and passes the raw response bytes
 * to the shared ResponseCachePolicy under that key and page. Subclasses implement returnCacheJson
 * to receive cached text.
 */
package com.fendetra.shaking.base.loopj;

import com.loopj.android.http.handler.TextHttpResponseHandler;

public abstract class TextHttpResponseCacheHandler extends TextHttpResponseHandler {

	private String			requestUrl;

	private int			   page;

	public String getRequestUrl() {
		return requestUrl;
	}

	public int getPage() {
		return page;
	}

	public TextHttpResponseCacheHandler(String requestUrl, int page) {
		// Response text is decoded as UTF-8.
		super("UTF-8");
		this.requestUrl = requestUrl;
		this.page = page;
	}

	@Override
	public void cacheHttpResponseText(byte[] responseBytes) {
		ResponseCachePolicy responseCachePolicy = ResponseCachePolicy.getInstance();
		responseCachePolicy.cacheResponseData(requestUrl, page, responseBytes);
	}

	public abstract void returnCacheJson(String cacheJson);
}
