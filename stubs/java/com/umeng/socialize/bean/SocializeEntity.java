// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.bean;

/**
 * The service descriptor a share belongs to; handed to SnsPostListener.onComplete.
 */
public class SocializeEntity {
	private final String descriptor;
	private final RequestType requestType;

	public SocializeEntity(String descriptor, RequestType requestType) {
		this.descriptor = descriptor;
		this.requestType = requestType;
	}

}
