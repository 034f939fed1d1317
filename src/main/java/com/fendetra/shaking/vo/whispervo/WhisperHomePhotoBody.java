/*
 * Carries a WhisperHomePhotoListVo as the body of a list response, and getBody narrows the
 * inherited return type to it.
 */
package com.fendetra.shaking.vo.whispervo;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

public class WhisperHomePhotoBody extends CommonResultListBody {

	private WhisperHomePhotoListVo body;

	@Override
	public WhisperHomePhotoListVo getBody() {
		return body;
	}

	public void setBody(WhisperHomePhotoListVo body) {
		this.body = body;
	}

	/**
	 * Returns the same object as getBody, typed as its CommonResultList base for shared list
	 * handling.
	 */
	@Override
	public CommonResultList getCommonResultList() {
		return this.body;
	}

}
