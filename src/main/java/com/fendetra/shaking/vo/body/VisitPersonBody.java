/*
 * Response wrapper for the recent-visitors list. It extends the plain CommonResultBody rather than
 * CommonResultListBody and only carries the VisitPersonListVo in body.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.VisitPersonListVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 最近来访列表返回（F00.00.01.29）。
 */
public class VisitPersonBody extends CommonResultBody {

	private VisitPersonListVo body;

	public VisitPersonListVo getBody() {
		return body;
	}

	public void setBody(VisitPersonListVo body) {
		this.body = body;
	}
}
