/*
 * Paged response for the follow feed. body holds a FocusTrendsListVo, which is also returned as
 * the CommonResultList for paging.
 */
package com.fendetra.shaking.vo.focusvo;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

/**
 * 关注动态列表返回（F00.00.01.91，分页）。
 */
public class FocusTrendsBody extends CommonResultListBody {

	private FocusTrendsListVo body;

	@Override
	public FocusTrendsListVo getBody() {
		return body;
	}

	public void setBody(FocusTrendsListVo body) {
		this.body = body;
	}

	/**
	 * Returns the body field itself, so it is null while body is unset.
	 */
	@Override
	public CommonResultList getCommonResultList() {
		return this.body;
	}
}
