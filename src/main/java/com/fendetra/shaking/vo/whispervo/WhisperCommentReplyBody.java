/*
 * Wraps a WhisperCommentReplyVo as the body of a CommonResultBody response, through one getter and
 * setter pair.
 */
package com.fendetra.shaking.vo.whispervo;

import com.fendetra.shaking.vo.base.CommonResultBody;

public class WhisperCommentReplyBody extends CommonResultBody {

	private WhisperCommentReplyVo body;

	public WhisperCommentReplyVo getBody() {
		return body;
	}

	public void setBody(WhisperCommentReplyVo body) {
		this.body = body;
	}

}
