// Stand-in for the UMeng social SDK (com.umeng.socialize): only the members the app calls.
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.RequestType;

import java.util.HashMap;
import java.util.Map;

/**
 * One service per descriptor, as the SDK does.
 */
public class UMServiceFactory {
	private static final Map<String, UMSocialService> services = new HashMap<String, UMSocialService>();

	public static synchronized UMSocialService getUMSocialService(String descriptor, RequestType requestType) {
		UMSocialService service = services.get(descriptor);
		if (service == null) {
			service = new UMSocialService(descriptor, requestType);
			services.put(descriptor, service);
		}
		return service;
	}
}
