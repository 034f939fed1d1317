/*
 * Builds the POST body for a paging request. The page number, page size and total row count become
 * string values in a pager part. The base class helpers combine that part with the header and body
 * parts, and the result is wrapped as a UTF-8 JSON entity.
 */
package com.garrilix.androidcommonpaginglibrary.loopj;

import com.garrilix.androidnetwork.requestwrap.RequestPostJsonWrapBase;
import com.google.gson.JsonObject;

import java.util.HashMap;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * 分页请求实体：{"header":{..},"body":{..},"pager":{"currentPage":"2","pagesize":"12","totalRows":"30"}}。
 */
public class PagingRequestPostJsonWrap extends RequestPostJsonWrapBase {

	/**
	 * 生成分页请求的实体；bodyMap 可以为 null（body 为 {}）。字符集不可用时返回 null
	 */
	public static StringEntity generateCommonPostEntity(HashMap<String, String> headerMap, int currentPage,
			int pageSize, int totalRows, HashMap<String, String> bodyMap) {
		HashMap<String, String> pagerMap = new HashMap<String, String>();
		// Numbers are sent as strings; for example, page 2 becomes "2", matching the string fields
		// of PagerVo.
		pagerMap.put("currentPage", String.valueOf(currentPage));
		pagerMap.put("pagesize", String.valueOf(pageSize));
		pagerMap.put("totalRows", String.valueOf(totalRows));

		JsonObject headerJson = generateRequestPartJson(headerMap);
		JsonObject bodyJson = generateRequestPartJson(bodyMap);
		JsonObject pagerJson = generateRequestPartJson(pagerMap);
		JsonObject postJson = generateRequestPostJson(headerJson, bodyJson, pagerJson);

		StringEntity stringEntity = null;
		try {
			stringEntity = new StringEntity(postJson.toString(), "UTF-8");
			stringEntity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stringEntity;
	}
}
