/*
 * Response wrapper for follow and unfollow. body holds a FocusActionVo with the resulting
 * relation.
 */
package com.fendetra.shaking.vo.focusvo;

import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 关注/取消关注返回（F00.00.01.59）。
 */
public class FocusActionBody extends CommonResultBody {

	private FocusActionVo body;

	public FocusActionVo getBody() {
		return body;
	}

	public void setBody(FocusActionVo body) {
		this.body = body;
	}
}
