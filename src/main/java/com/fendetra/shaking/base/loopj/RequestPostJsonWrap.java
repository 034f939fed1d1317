/*
 * Turns string maps into request payloads: a JSON envelope of header and body parts for the data
 * endpoint, and a URL-encoded query string for picture uploads. generateCommonPostEntity converts
 * each map with the inherited helpers and joins them with no third part. It then wraps the JSON
 * text as a UTF-8 StringEntity.
 */
package com.fendetra.shaking.base.loopj;

import com.google.gson.JsonObject;
import com.garrilix.androidnetwork.requestwrap.RequestPostJsonWrapBase;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestPostJsonWrap extends RequestPostJsonWrapBase{

	public static StringEntity generateCommonPostEntity(HashMap<String, String> headerMap,
			HashMap<String, String> bodyMap) {

		JsonObject headerJson = generateRequestPartJson(headerMap);
		JsonObject bodyJson = generateRequestPartJson(bodyMap);

		JsonObject postBody = generateRequestPostJson(headerJson, bodyJson, null);

		return generateRequestEntity(postBody);
	}

	private static StringEntity generateRequestEntity(JsonObject postJson) {

		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(postJson.toString(), "UTF-8");
		} catch (java.nio.charset.UnsupportedCharsetException e) {
			e.printStackTrace();
		}
		// Sets the Content-Type header explicitly so the entity declares itself as JSON.
		stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));

		return stringEntity;
	}

	public static String generateUploadPicRequestParams(HashMap<String, String> requestParams) {

		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		for (Map.Entry<String, String> entry : requestParams.entrySet()) {
			params.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}

		// Form-encodes each entry as key=value, joined by "&" in the map's iteration order. For
		// example, entries a=1 and b="x y" may become a=1&b=x+y.
		return URLEncodedUtils.format(params, "UTF-8");
	}
}
