/*
 * Response wrapper for the shake action. body holds the matched ShakingUserVo and stays null until
 * setBody is called.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.ShakingUserVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 摇一摇返回（F00.00.01.06）。
 */
public class ShakingResultBody extends CommonResultBody {

	private ShakingUserVo body;

	public ShakingUserVo getBody() {
		return body;
	}

	public void setBody(ShakingUserVo body) {
		this.body = body;
	}
}
