/*
 * Paged response for the followed-people lists. body holds a FocusPersonListVo, which is also
 * returned as the CommonResultList for paging.
 */
package com.fendetra.shaking.vo.focusvo;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

/**
 * 关注的人列表返回（F00.00.01.92 / .95，分页）。
 */
public class FocusPersonListBody extends CommonResultListBody {

	private FocusPersonListVo body;

	@Override
	public FocusPersonListVo getBody() {
		return body;
	}

	public void setBody(FocusPersonListVo body) {
		this.body = body;
	}

	/**
	 * Returns the body field itself, so typed access and paging share one object, and null comes
	 * back while body is unset.
	 */
	@Override
	public CommonResultList getCommonResultList() {
		return this.body;
	}
}
