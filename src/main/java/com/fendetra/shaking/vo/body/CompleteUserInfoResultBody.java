/*
 * Response wrapper for completing the user profile. On top of the shared CommonResultBody fields
 * it holds one CompleteUserInfoResultVo in body, which stays null until setBody runs.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.CompleteUserInfoResultVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 完善资料返回（F00.00.01.05）。
 */
public class CompleteUserInfoResultBody extends CommonResultBody {

	private CompleteUserInfoResultVo body;

	public CompleteUserInfoResultVo getBody() {
		return body;
	}

	public void setBody(CompleteUserInfoResultVo body) {
		this.body = body;
	}
}
