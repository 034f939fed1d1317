/*
 * Stand-in for the loopj android-async-http fork that the app was built against: the fork adds this
 * package. It is written on loopj 1.4.5 (on the class path) and offers only the members the app uses.
 */
package com.loopj.android.http.handler;

/**
 * The fork's response handler base: loopj 1.4.5's AsyncHttpResponseHandler, so it is a
 * ResponseHandlerInterface that the 1.4.5 AsyncHttpClient accepts.
 */
public abstract class AsyncHttpResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	public AsyncHttpResponseHandler() {
		super();
	}
}
