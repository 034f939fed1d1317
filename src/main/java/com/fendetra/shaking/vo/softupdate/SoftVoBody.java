/*
 * Wraps a SoftVo as the body of a CommonResultBody response through a getter and setter.
 */
package com.fendetra.shaking.vo.softupdate;

import com.fendetra.shaking.vo.base.CommonResultBody;

public class SoftVoBody extends CommonResultBody {

	private SoftVo body;

	public SoftVo getBody() {
		return body;
	}

	public void setBody(SoftVo body) {
		this.body = body;
	}

}
