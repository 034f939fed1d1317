/*
 * Response wrapper for viewing another user's profile. It carries one OtherUserVo in body
 * alongside the CommonResultBody fields.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.OtherUserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 查看其他用户资料返回（F00.00.01.08）。
 */
public class OtherUserBody extends CommonResultBody {

	private OtherUserVo body;

	public OtherUserVo getBody() {
		return body;
	}

	public void setBody(OtherUserVo body) {
		this.body = body;
	}
}
