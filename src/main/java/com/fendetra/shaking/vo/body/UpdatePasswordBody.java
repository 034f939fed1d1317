/*
 * Response wrapper for changing the password. body holds an UpdatePasswordVo beside the
 * CommonResultBody fields and is null until set.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.UpdatePasswordVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 修改密码返回（F00.00.01.17）。
 */
public class UpdatePasswordBody extends CommonResultBody {

	private UpdatePasswordVo body;

	public UpdatePasswordVo getBody() {
		return body;
	}

	public void setBody(UpdatePasswordVo body) {
		this.body = body;
	}
}
