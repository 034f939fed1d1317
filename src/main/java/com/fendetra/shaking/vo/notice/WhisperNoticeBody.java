/*
 * Paged response for the notification list. body holds a WhisperNoticeListVo, which is also
 * returned as the CommonResultList for paging.
 */
package com.fendetra.shaking.vo.notice;

import com.fendetra.shaking.vo.base.CommonResultList;
import com.fendetra.shaking.vo.base.CommonResultListBody;

/**
 * 通知列表返回（F00.00.01.83，分页）。
 */
public class WhisperNoticeBody extends CommonResultListBody {

	private WhisperNoticeListVo body;

	@Override
	public WhisperNoticeListVo getBody() {
		return body;
	}

	public void setBody(WhisperNoticeListVo body) {
		this.body = body;
	}

	/**
	 * Returns the body field itself, so it is null while body is unset.
	 */
	@Override
	public CommonResultList getCommonResultList() {
		return this.body;
	}
}
