/*
 * Wraps a WhisperCommentVo as the body of a CommonResultBody response, through one getter and
 * setter pair.
 */
package com.fendetra.shaking.vo.whispervo;

import com.fendetra.shaking.vo.base.CommonResultBody;

public class WhisperCommentBody extends CommonResultBody {

	private WhisperCommentVo body;

	public WhisperCommentVo getBody() {
		return body;
	}

	public void setBody(WhisperCommentVo body) {
		this.body = body;
	}

}
