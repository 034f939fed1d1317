/*
 * Wraps a FriendStatusVo as the body of a CommonResultBody response, through one getter and setter
 * pair.
 */
package com.fendetra.shaking.vo.user;

import com.fendetra.shaking.vo.base.CommonResultBody;

public class FriendStatusBody extends CommonResultBody {
	
	private FriendStatusVo body;

	public FriendStatusVo getBody() {
		return body;
	}

	public void setBody(FriendStatusVo body) {
		this.body = body;
	}

	
	
	
}
