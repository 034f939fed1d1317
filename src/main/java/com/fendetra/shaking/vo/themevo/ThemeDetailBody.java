/*
 * Carries a ThemeDetailListVo as the body of a list response, and getBody narrows the inherited
 * return type to it.
 */
package com.fendetra.shaking.vo.themevo;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

public class ThemeDetailBody extends CommonResultListBody {

	private ThemeDetailListVo body;

	@Override
	public ThemeDetailListVo getBody() {
		return body;
	}

	public void setBody(ThemeDetailListVo body) {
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
