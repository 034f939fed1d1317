/*
 * Carries a ThemeListVo as the body of a list response, and getBody narrows the inherited return
 * type to it.
 */
package com.fendetra.shaking.vo.themevo;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

public class ThemeListBody extends CommonResultListBody {

	private ThemeListVo body;

	@Override
	public ThemeListVo getBody() {
		return body;
	}

	public void setBody(ThemeListVo body) {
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
