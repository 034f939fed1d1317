/*
 * Carries a RecommendTagListVo as the body of a list response, and getBody narrows the inherited
 * return type to it.
 */
package com.fendetra.shaking.vo.recommend;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

public class RecommendTagBody extends CommonResultListBody {

	private RecommendTagListVo body;

	@Override
	public RecommendTagListVo getBody() {
		return body;
	}

	public void setBody(RecommendTagListVo body) {
		this.body = body;
	}

	/**
	 * Returns the same object as getBody, typed as its CommonResultList base for shared list
	 * handling.
	 */
	@Override
	public CommonResultList getCommonResultList() {
		return this.body;
	}

}
