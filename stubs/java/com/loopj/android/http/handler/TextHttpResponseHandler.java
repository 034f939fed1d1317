/*
 * Stand-in for the loopj android-async-http fork that the app was built against: the fork adds this
 * package and the cacheHttpResponseText(byte[]) hook. It is written on loopj 1.4.5 (on the class
 * path) and offers only the members the app uses.
 */
package com.loopj.android.http.handler;

import org.apache.http.Header;

/**
 * Hands the response body over as text (decoded with the handler's charset, UTF-8 by default).
 * Before onSuccess(int, Header[], String) it passes the raw bytes to cacheHttpResponseText, which a
 * subclass may override to keep a copy of the reply.
 */
public abstract class TextHttpResponseHandler extends AsyncHttpResponseHandler {

	public TextHttpResponseHandler() {
		this(DEFAULT_CHARSET);
	}

	public TextHttpResponseHandler(String encoding) {
		super();
		setCharset(encoding);
	}

	public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

	public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

	/**
	 * Called with the raw body of a successful reply, before onSuccess. Does nothing here.
	 */
	public void cacheHttpResponseText(byte[] responseBytes) {
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
		cacheHttpResponseText(responseBytes);
		onSuccess(statusCode, headers, com.loopj.android.http.TextHttpResponseHandler.getResponseString(responseBytes, getCharset()));
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
		onFailure(statusCode, headers, com.loopj.android.http.TextHttpResponseHandler.getResponseString(responseBytes, getCharset()), throwable);
	}
}
