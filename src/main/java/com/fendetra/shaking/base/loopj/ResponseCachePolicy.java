/*
 * Tells the inherited response cache where to store a response and which responses to keep,
 * through one lazily created shared instance.
 */
package com.fendetra.shaking.base.loopj;

import com.fendetra.shaking.global.Global;
import com.fendetra.shaking.utils.Md5Encode;
import com.fendetra.shaking.utils.StringUtil;
import com.garrilix.androidnetwork.jsoncache.ResponseCachePolicyBase;

import java.io.File;

public class ResponseCachePolicy extends ResponseCachePolicyBase {

	private static ResponseCachePolicy responseCachePolicy;
	
	public static ResponseCachePolicy getInstance(){
		
		if (responseCachePolicy == null) {
			responseCachePolicy = new ResponseCachePolicy();
		}
		return responseCachePolicy;
	}
	
	@Override
	protected String getCacheFilePath(String requestUrl, int page) {
		// The file name is the MD5 of the request URL with the page number appended, so each page
		// of a request gets its own file in the cache directory.
		return Global.CACHE_DIR + File.separator + Md5Encode.getMD5(requestUrl + page);
	}

	// Only the first page of these request types is cached
	@Override
	protected boolean isNeedCache(String requestUrl, int page) {
		return StringUtil.isEmpty(requestUrl) == false && page == 1
				&& ("F00.00.01.98".equals(requestUrl) || "F00.00.01.67".equals(requestUrl)
						|| "F00.00.01.91".equals(requestUrl) || "F00.00.01.79".equals(requestUrl));
	}
}
