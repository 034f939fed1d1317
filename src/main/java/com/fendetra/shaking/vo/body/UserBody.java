/*
 * Response wrapper for login. body holds the logged-in UserVo beside the CommonResultBody fields.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.UserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 登录返回（F00.00.01.04 / .51）。
 */
public class UserBody extends CommonResultBody {

	private UserVo body;

	public UserVo getBody() {
		return body;
	}

	public void setBody(UserVo body) {
		this.body = body;
	}
}
