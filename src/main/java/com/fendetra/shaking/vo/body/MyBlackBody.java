/*
 * Paged response for the block list. body holds a MyBlackListVo, and the same object also serves
 * as the page data.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.MyBlackListVo;
import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

/**
 * 黑名单列表返回（F00.00.01.34，分页）。
 */
public class MyBlackBody extends CommonResultListBody {

	private MyBlackListVo body;

	@Override
	public MyBlackListVo getBody() {
		return body;
	}

	public void setBody(MyBlackListVo body) {
		this.body = body;
	}

	/**
	 * Returns the very object in body, so paging and getBody see one instance, and a null body
	 * yields null here as well.
	 */
	@Override
	public CommonResultList getCommonResultList() {
		return this.body;
	}
}
