/*
 * Response wrapper for registration. It carries one RegistResultVo in body alongside the
 * CommonResultBody fields.
 */
package com.fendetra.shaking.vo.body;

import com.fendetra.shaking.vo.RegistResultVo;
import com.fendetra.shaking.vo.base.CommonResultBody;

/**
 * 注册返回（F00.00.01.03）。
 */
public class RegistResultBody extends CommonResultBody {

	private RegistResultVo body;

	public RegistResultVo getBody() {
		return body;
	}

	public void setBody(RegistResultVo body) {
		this.body = body;
	}
}
