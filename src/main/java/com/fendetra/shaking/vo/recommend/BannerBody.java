/*
 * Carries a BannerListVo as the body of a CommonResultBody response, through one getter and setter
 * pair.
 */
package com.fendetra.shaking.vo.recommend;

import com.fendetra.shaking.vo.base.CommonResultBody;

public class BannerBody extends CommonResultBody {

	private BannerListVo body;

	public BannerListVo getBody() {
		return body;
	}

	public void setBody(BannerListVo body) {
		this.body = body;
	}
	
	
	
}
