/*
 * Builds JSON POST bodies for server requests and wraps them in a UTF-8 StringEntity marked
 * application/json. Each body combines a header object (request type, channel code, optional
 * token, app version) with pager and body parts built from string maps by helpers inherited from
 * RequestPostJsonWrapBase. The paged overload turns page number, page size and total count into
 * the pager map before delegating. A separate method formats a map as a URL-encoded string for
 * photo upload requests.
 */
package com.garrilix.androidwhipserpublish.base.loopj;

import android.content.Context;

import com.google.gson.JsonObject;
import com.garrilix.androidnetwork.requestwrap.RequestPostJsonWrapBase;
import com.garrilix.androidnetwork.util.ChannelCode;
import com.garrilix.androidnetwork.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class RequestPostJsonWrap extends RequestPostJsonWrapBase {

    /**
     * Numbers are sent as strings: page 2, size 20, total 0 gives pager
     * {"currentPage":"2","pagesize":"20","totalRows":"0"}.
     */
    public static StringEntity generateCommonPostEntity(Context cxt, String requestType, String token,
            int currentPageNo, int loadPageSize, int totalSize, HashMap<String, String> bodyParams) {
        HashMap<String, String> pagerParams = new HashMap<String, String>();
        pagerParams.put("currentPage", String.valueOf(currentPageNo));
        pagerParams.put("pagesize", String.valueOf(loadPageSize));
        pagerParams.put("totalRows", String.valueOf(totalSize));
        return generateCommonPostEntity(cxt, requestType, token, pagerParams, bodyParams);
    }

    /**
     * 获取request post实体
     */
    public static StringEntity generateCommonPostEntity(Context cxt, String requestType, String token,
            HashMap<String, String> pagerParams, HashMap<String, String> bodyParams) {
        JsonObject headerJson = generateCommonRequestHeader(requestType, cxt, token);
        // pagerParams
        JsonObject pagerJson = generateRequestPartJson(pagerParams);
        // bodyParams
        JsonObject bodyJson = generateRequestPartJson(bodyParams);
        // post
        JsonObject postJson = generateRequestPostJson(headerJson, bodyJson, pagerJson);
        return generateRequestEntity(postJson);
    }

    private static JsonObject generateCommonRequestHeader(String request_type, Context context, String token) {
        JsonObject headerJson = new JsonObject();
        // request_type
        headerJson.addProperty("request_type", request_type);
        String src = ChannelCode.getChannelCode(context);
        headerJson.addProperty("src", src);
        // An empty token leaves the key out entirely, so such requests carry no token field at all
        // rather than an empty one.
        if (!StringUtil.isEmpty(token)) {
            headerJson.addProperty("token", token);
        }
        headerJson.addProperty("version", StringUtil.getVersionName(context));
        return headerJson;
    }

    /**
     * 包装成stringEntity 形式
     */
    private static StringEntity generateRequestEntity(JsonObject returnJson) {
        StringEntity postEntity = null;
        try {
            // Naming the charset makes non-ASCII text such as Chinese content go out as UTF-8
            // bytes.
            postEntity = new StringEntity(returnJson.toString(), "UTF-8");
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        // The Content-Type is set on the entity itself, so it travels with the body to whichever
        // client sends it.
        postEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
        return postEntity;
    }

    /**
     * Pair order follows HashMap iteration, not insertion order. Keys and values are form-encoded
     * in UTF-8, so a=1 and b="x y" give something like "a=1&b=x+y".
     */
    public static String generateUploadPicRequestParams(HashMap<String, String> requestParams) {
        ArrayList<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
        for (Map.Entry<String, String> entry : requestParams.entrySet()) {
            nameValuePairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return URLEncodedUtils.format(nameValuePairs, "UTF-8");
    }
}
