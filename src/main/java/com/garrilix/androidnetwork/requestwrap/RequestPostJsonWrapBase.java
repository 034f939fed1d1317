/*
 * Provides Gson helpers that turn string maps into JSON objects and place them under the top-level
 * "header", "body" and optional "pager" keys of a request.
 */
package com.garrilix.androidnetwork.requestwrap;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求 JSON 的组装：{"header":{..},"body":{..},"pager":{..}}，所有值都是字符串。
 */
public class RequestPostJsonWrapBase {

	/**
	 * map 转为 JSON 对象；map 为 null 时得到空对象 {}，值为 null 的键不写入
	 */
	protected static JsonObject generateRequestPartJson(HashMap<String, String> params) {
		JsonObject partJson = new JsonObject();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Entries with a null key are skipped as well.
				if (entry.getKey() != null && entry.getValue() != null) {
					partJson.addProperty(entry.getKey(), entry.getValue());
				}
			}
		}
		return partJson;
	}

	/**
	 * 组装整个请求：header 与 body 总在（null 时为 {}），分页信息不为 null 时放在顶层的 "pager"
	 */
	protected static JsonObject generateRequestPostJson(JsonObject header, JsonObject body, JsonObject pager) {
		JsonObject postJson = new JsonObject();
		// For header {"a":"1"}, body null and pager null the result is
		// {"header":{"a":"1"},"body":{}}.
		postJson.add("header", header == null ? new JsonObject() : header);
		postJson.add("body", body == null ? new JsonObject() : body);
		if (pager != null) {
			postJson.add("pager", pager);
		}
		return postJson;
	}
}
