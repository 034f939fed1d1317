/*
 * Carries a WhisperPhotoCommentListVo as the body of a list response, and getBody narrows the
 * inherited return type to it.
 */
package com.fendetra.shaking.vo.whispervo;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

public class WhisperPhotoCommentBody extends CommonResultListBody {

	private WhisperPhotoCommentListVo body;

	@Override
	public WhisperPhotoCommentListVo getBody() {
		return body;
	}

	public void setBody(WhisperPhotoCommentListVo body) {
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
