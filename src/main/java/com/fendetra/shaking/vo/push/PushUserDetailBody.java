/*
 * Wraps an XmppMessageVo as the body of a CommonResultBody response, read and written through one
 * getter and setter.
 */
package com.fendetra.shaking.vo.push;

import com.fendetra.shaking.vo.base.CommonResultBody;

public class PushUserDetailBody extends CommonResultBody {

	private XmppMessageVo body;

	public XmppMessageVo getBody() {
		return body;
	}

	public void setBody(XmppMessageVo body) {
		this.body = body;
	}

}
